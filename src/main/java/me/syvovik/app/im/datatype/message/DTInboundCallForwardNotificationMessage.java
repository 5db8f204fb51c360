package me.syvovik.app.im.datatype.message;

/**
 * Tells that a call to one of the user's private numbers was forwarded to another number.
 */
public class DTInboundCallForwardNotificationMessage extends DTMessage {

    private static final long serialVersionUID = 1L;

    private long transactionId;
    private long sessionId;
    private String callerNumber;
    private String privateNumber;
    private String forwardNumber;

    public long getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(long transactionId) {
        this.transactionId = transactionId;
    }

    public long getSessionId() {
        return sessionId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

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

    public String getForwardNumber() {
        return forwardNumber;
    }

    public void setForwardNumber(String forwardNumber) {
        this.forwardNumber = forwardNumber;
    }

    @Override
    public String toString() {
        return "DTInboundCallForwardNotificationMessage{" + "transactionId=" + transactionId
                + ", sessionId=" + sessionId + ", callerNumber=" + callerNumber
                + ", privateNumber=" + privateNumber + ", forwardNumber=" + forwardNumber
                + "}" + " " + super.toString();
    }
}
