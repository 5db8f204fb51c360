package me.syvovik.app.im.datatype;

import java.util.ArrayList;

/**
 * The users who follow this user, and the version of that list.
 */
public class DTGetFollowListInfoResponse extends DTRestCallBase {

    public int followListVersion;
    public ArrayList<DTFollowerInfo> followList;

    @Override
    public String toString() {
        return "DTGetFollowListInfoResponse{" + "followListVersion=" + followListVersion
                + ", followList=" + followList + "}" + " " + super.toString();
    }
}
