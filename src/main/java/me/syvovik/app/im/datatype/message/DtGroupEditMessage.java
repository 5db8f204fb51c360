package me.syvovik.app.im.datatype.message;

/**
 * Tells a user that it was added to or removed from a group.
 */
public class DtGroupEditMessage extends DTMessage {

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
        return "DtGroupEditMessage{" + "groupId=" + groupId + "}" + " " + super.toString();
    }
}
