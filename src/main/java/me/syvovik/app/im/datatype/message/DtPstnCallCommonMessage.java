package me.syvovik.app.im.datatype.message;

/**
 * Base of the messages exchanged with a PSTN gateway about one call transaction.
 */
public class DtPstnCallCommonMessage extends DTMessage {

    private static final long serialVersionUID = 1L;

    private long transactionId;
    private long sessionId;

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

    @Override
    public String toString() {
        return "DtPstnCallCommonMessage{" + "transactionId=" + transactionId + ", sessionId=" + sessionId
                + "}" + " " + super.toString();
    }
}
