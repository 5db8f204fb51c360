package me.syvovik.app.im.datatype;

/**
 * The answer to adding users to or removing them from a group: its new version and user count.
 */
public class DTUpdateGroupUsersResponse extends DTRestCallBase {

    public long groupID;
    public long groupVersion;
    public int userCount;

    @Override
    public String toString() {
        return "DTUpdateGroupUsersResponse{" + "groupID=" + groupID + ", groupVersion=" + groupVersion
                + ", userCount=" + userCount + "}" + " " + super.toString();
    }
}
