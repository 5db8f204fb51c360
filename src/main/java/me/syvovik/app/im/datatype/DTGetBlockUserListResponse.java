package me.syvovik.app.im.datatype;

import java.util.ArrayList;

/**
 * The users the user has blocked, and the version of that list.
 */
public class DTGetBlockUserListResponse extends DTRestCallBase {

    public ArrayList<Long> blockUserList;
    public long blockUserListVersionCode;

    @Override
    public String toString() {
        return "DTGetBlockUserListResponse{" + "blockUserList=" + blockUserList
                + ", blockUserListVersionCode=" + blockUserListVersionCode + "}" + " " + super.toString();
    }
}
