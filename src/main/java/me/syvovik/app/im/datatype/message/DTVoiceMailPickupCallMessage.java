package me.syvovik.app.im.datatype.message;

/**
 * The voicemail of a private number picked up the call with the session id given.
 */
public class DTVoiceMailPickupCallMessage extends DTMessage {

    private static final long serialVersionUID = 1L;

    private long callSessionId;

    public long getCallSessionId() {
        return callSessionId;
    }

    public void setCallSessionId(long callSessionId) {
        this.callSessionId = callSessionId;
    }

    public DTVoiceMailPickupCallMessage(long callSessionId) {
        this.callSessionId = callSessionId;
    }

    @Override
    public String toString() {
        return "DTVoiceMailPickupCallMessage{" + "callSessionId=" + callSessionId
                + "}" + " " + super.toString();
    }
}
