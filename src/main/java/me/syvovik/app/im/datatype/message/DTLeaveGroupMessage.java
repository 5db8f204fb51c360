package me.syvovik.app.im.datatype.message;

import me.elrania.app.im.datatype.message.DTGroupBaseMessage;

/**
 * Leaves a group.
 */
public class DTLeaveGroupMessage extends DTGroupBaseMessage {

    private static final long serialVersionUID = 1L;

    private String leaveReason;

    public String getLeaveReason() {
        return leaveReason;
    }

    public void setLeaveReason(String leaveReason) {
        this.leaveReason = leaveReason;
    }

    @Override
    public String toString() {
        return "DTLeaveGroupMessage{" + "leaveReason=" + leaveReason + "}" + " " + super.toString();
    }
}
