package app.data.setting;

/**
 * Posted when a call recording's download link is on hand, so that its segments can be fetched.
 */
public class CallRecordingCanPlayEvent {
    public long recordingId;
    public long transactionId;

    public CallRecordingCanPlayEvent(long recordingId, long transactionId) {
        this.recordingId = recordingId;
        this.transactionId = transactionId;
    }

    public long getRecordingId() {
        return recordingId;
    }

    public long getTransactionId() {
        return transactionId;
    }
}
