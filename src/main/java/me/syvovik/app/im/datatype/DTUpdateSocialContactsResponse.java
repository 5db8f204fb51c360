package me.syvovik.app.im.datatype;

import java.util.ArrayList;

/**
 * The answer to uploading Facebook friends: what was found for each, and the new version of the
 * friend list.
 */
public class DTUpdateSocialContactsResponse extends DTRestCallBase {

    public ArrayList<DTSocialContactElemementResponse> AddRequestResponse;
    public int friendListVersionCode;

    @Override
    public String toString() {
        return "DTUpdateSocialContactsResponse{" + "AddRequestResponse=" + AddRequestResponse
                + ", friendListVersionCode=" + friendListVersionCode + "}" + " " + super.toString();
    }
}
