package me.elrania.app.im.datatype.message;

import me.syvovik.app.im.datatype.message.DTMessage;

/**
 * The bubble a call leaves in a chat (type 263): which call, what happened to it, and how long it
 * lasted in milliseconds.
 */
public class DtCallStateBubbleMessage extends DTMessage {

    private static final long serialVersionUID = 1L;

    private String callId;
    private int callState;
    private long callDuration;

    public DtCallStateBubbleMessage() {
        setMsgType(263);
    }

    public String getCallId() {
        return callId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public int getCallState() {
        return callState;
    }

    public void setCallState(int callState) {
        this.callState = callState;
    }

    public long getCallDuration() {
        return callDuration;
    }

    public void setCallDuration(long callDuration) {
        this.callDuration = callDuration;
    }

    @Override
    public String toString() {
        return super.toString() + " callId=" + callId + " callState=" + callState + " callDuration=" + callDuration;
    }
}
