package me.syvovik.app.im.datatype.message;

/**
 * The call agent finished recording a post-call message, and how long the recording is.
 */
public class DTPostCallRecordEndNotifyMessage extends DTMessage {

    private static final long serialVersionUID = 1L;

    private long transactionId;
    private int recordTime;

    public long getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(long transactionId) {
        this.transactionId = transactionId;
    }

    public int getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(int recordTime) {
        this.recordTime = recordTime;
    }

    @Override
    public String toString() {
        return "DTPostCallRecordEndNotifyMessage{" + "transactionId=" + transactionId
                + ", recordTime=" + recordTime + "}" + " " + super.toString();
    }
}
