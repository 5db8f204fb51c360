package me.syvovik.app.im.datatype.message;

/**
 * The information of a chat group: its id, owner, member count and whether the owner sent it.
 */
public class DtGroupInfoMessage extends DTMessage {

    private static final long serialVersionUID = 1L;

    private long groupId;
    private long groupOwnerId;
    private int groupUserCount;
    private boolean isFromOwner;

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public long getGroupOwnerId() {
        return groupOwnerId;
    }

    public void setGroupOwnerId(long groupOwnerId) {
        this.groupOwnerId = groupOwnerId;
    }

    public int getGroupUserCount() {
        return groupUserCount;
    }

    public void setGroupUserCount(int groupUserCount) {
        this.groupUserCount = groupUserCount;
    }

    public boolean getIsFromOwner() {
        return isFromOwner;
    }

    public void setIsFromOwner(boolean isFromOwner) {
        this.isFromOwner = isFromOwner;
    }

    @Override
    public String toString() {
        return "DtGroupInfoMessage{" + "groupId=" + groupId + ", groupOwnerId=" + groupOwnerId
                + ", groupUserCount=" + groupUserCount + ", isFromOwner=" + isFromOwner
                + "}" + " " + super.toString();
    }
}
