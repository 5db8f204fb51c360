package me.syvovik.app.im.datatype.message;

/**
 * Asks this user to call back into the call session given.
 */
public class DTAskMeCallMessage extends DTMessage {

    private static final long serialVersionUID = 1L;

    private long sessionId;

    public long getSessionId() {
        return sessionId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public String toString() {
        return "DTAskMeCallMessage{" + "sessionId=" + sessionId + "}" + " " + super.toString();
    }
}
