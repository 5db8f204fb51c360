package me.syvovik.app.im.datatype.message;

import me.elrania.app.im.datatype.message.DTGroupBaseMessage;

/**
 * Tells the members that a member who had left is back.
 */
public class DTGroupMemberComebackBroadcastMessage extends DTGroupBaseMessage {

    private static final long serialVersionUID = 1L;

    private String comebackMemberRawId;

    public String getComebackMemberRawId() {
        return comebackMemberRawId;
    }

    public void setComebackMemberRawId(String comebackMemberRawId) {
        this.comebackMemberRawId = comebackMemberRawId;
    }

    @Override
    public String toString() {
        return "DTGroupMemberComebackBroadcastMessage{" + "comebackMemberRawId=" + comebackMemberRawId
                + "}" + " " + super.toString();
    }
}
