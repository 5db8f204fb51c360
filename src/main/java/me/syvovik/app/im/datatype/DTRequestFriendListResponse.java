package me.syvovik.app.im.datatype;

import java.util.ArrayList;

/**
 * The user's friend list.
 */
public class DTRequestFriendListResponse extends DTRestCallBase {

    public ArrayList<DTFriend> a_friend_list;

    @Override
    public String toString() {
        return "DTRequestFriendListResponse{" + "a_friend_list=" + a_friend_list
                + "}" + " " + super.toString();
    }
}
