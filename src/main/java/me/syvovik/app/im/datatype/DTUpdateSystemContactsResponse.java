package me.syvovik.app.im.datatype;

import java.util.ArrayList;

/**
 * The answer to uploading address book contacts: what was found for each, and the new version of
 * the friend list.
 */
public class DTUpdateSystemContactsResponse extends DTRestCallBase {

    public ArrayList<DTSystemContactElemementResponse> AddRequestResponse;
    public int friendListVersionCode;

    @Override
    public String toString() {
        return "DTUpdateSystemContactsResponse{" + "AddRequestResponse=" + AddRequestResponse
                + ", friendListVersionCode=" + friendListVersionCode + "}" + " " + super.toString();
    }
}
