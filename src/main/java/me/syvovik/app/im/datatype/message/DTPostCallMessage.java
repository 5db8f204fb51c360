package me.syvovik.app.im.datatype.message;

/**
 * A request of the post-call recording exchange with the call agent (record, play, stop, ...),
 * for the transaction of the call; the message type says which one.
 */
public class DTPostCallMessage extends DTMessage {

    private static final long serialVersionUID = 1L;

    private long transactionId;

    public long getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(long transactionId) {
        this.transactionId = transactionId;
    }

    public DTPostCallMessage(int msgType) {
        setMsgType(msgType);
    }

    @Override
    public String toString() {
        return "DTPostCallMessage{" + "transactionId=" + transactionId + "}" + " " + super.toString();
    }
}
