package me.syvovik.app.im.datatype.message;

import me.elrania.app.im.datatype.message.DTGroupBaseMessage;

/**
 * The status of a group member changed (for instance it stopped or started taking SMS).
 */
public class DTGroupMemberStatusChangedNotifyMessage extends DTGroupBaseMessage {

    private static final long serialVersionUID = 1L;

    private String memberRawId;
    private int memberRawType;
    private int memberStatus;
    /** The user who reports the change. */
    private long memberUserId;

    public String getMemberRawId() {
        return memberRawId;
    }

    public void setMemberRawId(String memberRawId) {
        this.memberRawId = memberRawId;
    }

    public int getMemberRawType() {
        return memberRawType;
    }

    public void setMemberRawType(int memberRawType) {
        this.memberRawType = memberRawType;
    }

    public int getMemberStatus() {
        return memberStatus;
    }

    public void setMemberStatus(int memberStatus) {
        this.memberStatus = memberStatus;
    }

    public void setMemberUserId(long memberUserId) {
        this.memberUserId = memberUserId;
    }

    @Override
    public String toString() {
        return "DTGroupMemberStatusChangedNotifyMessage{" + "memberRawId=" + memberRawId
                + ", memberRawType=" + memberRawType + ", memberStatus=" + memberStatus + ", memberUserId=" + memberUserId
                + "}" + " " + super.toString();
    }
}
