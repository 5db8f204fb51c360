package me.syvovik.app.im.datatype.message;

import me.elrania.app.im.datatype.message.DTGroupBaseMessage;

/**
 * Tells the members that a member left the group.
 */
public class DTGroupMemberLeaveBroadcastMessage extends DTGroupBaseMessage {

    private static final long serialVersionUID = 1L;

    private String leaveMemberRawId;

    public String getLeaveMemberRawId() {
        return leaveMemberRawId;
    }

    public void setLeaveMemberRawId(String leaveMemberRawId) {
        this.leaveMemberRawId = leaveMemberRawId;
    }

    @Override
    public String toString() {
        return "DTGroupMemberLeaveBroadcastMessage{" + "leaveMemberRawId=" + leaveMemberRawId
                + "}" + " " + super.toString();
    }
}
