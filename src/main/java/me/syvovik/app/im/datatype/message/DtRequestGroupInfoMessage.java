package me.syvovik.app.im.datatype.message;

/**
 * Asks a group's owner for the information of the group.
 */
public class DtRequestGroupInfoMessage extends DTMessage {

    private static final long serialVersionUID = 1L;

    private long groupId;

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    @Override
    public String toString() {
        return "DtRequestGroupInfoMessage{" + "groupId=" + groupId + "}" + " " + super.toString();
    }
}
