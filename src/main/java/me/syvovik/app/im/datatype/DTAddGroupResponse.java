package me.syvovik.app.im.datatype;

/**
 * The answer to creating a group: its id, Elrania id, version and user count.
 */
public class DTAddGroupResponse extends DTRestCallBase {

    public long groupID;
    public long elraniaID;
    public long groupVersion;
    public int userCount;

    @Override
    public String toString() {
        return "DTAddGroupResponse{" + "groupID=" + groupID + ", elraniaID=" + elraniaID
                + ", groupVersion=" + groupVersion + ", userCount=" + userCount + "}" + " " + super.toString();
    }
}
