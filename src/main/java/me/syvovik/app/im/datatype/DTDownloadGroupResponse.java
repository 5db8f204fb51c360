package me.syvovik.app.im.datatype;

import java.util.ArrayList;

/**
 * A group downloaded from the server: its id, name, owner, version, background and members.
 */
public class DTDownloadGroupResponse extends DTRestCallBase {

    public long groupID;
    public String groupName;
    public long groupOwnerId;
    public int verCode;
    public String backgroundImageUrl;
    public boolean memberAddUserDisabled;
    public ArrayList<DTGroupContact> childUsers;

    @Override
    public String toString() {
        return "DTDownloadGroupResponse{" + "groupID=" + groupID + ", groupName=" + groupName
                + ", groupOwnerId=" + groupOwnerId + ", verCode=" + verCode
                + ", backgroundImageUrl=" + backgroundImageUrl
                + ", memberAddUserDisabled=" + memberAddUserDisabled + ", childUsers=" + childUsers
                + "}" + " " + super.toString();
    }
}
