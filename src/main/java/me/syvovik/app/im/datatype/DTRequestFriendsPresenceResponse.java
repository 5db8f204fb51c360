package me.syvovik.app.im.datatype;

import java.util.ArrayList;

/**
 * The presence of the user's friends.
 */
public class DTRequestFriendsPresenceResponse extends DTRestCallBase {

    public ArrayList<DTFriendPresence> friendPresencelist;

    @Override
    public String toString() {
        return "DTRequestFriendsPresenceResponse{" + "friendPresencelist=" + friendPresencelist
                + "}" + " " + super.toString();
    }
}
