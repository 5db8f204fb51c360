package me.syvovik.app.im.datatype.message;

/**
 * Tells that a call to one of the user's private numbers was blocked, and why.
 */
public class DTBlockedInboundCallMessage extends DTMessage {

    private static final long serialVersionUID = 1L;

    private String callerNumber;
    private String privateNumber;
    private int reason;

    public String getCallerNumber() {
        return callerNumber;
    }

    public void setCallerNumber(String callerNumber) {
        this.callerNumber = callerNumber;
    }

    public String getPrivateNumber() {
        return privateNumber;
    }

    public void setPrivateNumber(String privateNumber) {
        this.privateNumber = privateNumber;
    }

    public int getReason() {
        return reason;
    }

    public void setReason(int reason) {
        this.reason = reason;
    }

    @Override
    public String toString() {
        return "DTBlockedInboundCallMessage{" + "callerNumber=" + callerNumber
                + ", privateNumber=" + privateNumber + ", reason=" + reason + "}" + " " + super.toString();
    }
}
