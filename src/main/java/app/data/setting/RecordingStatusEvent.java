package app.data.setting;

/**
 * Posted when a call recording's download task changes state; identifies the recording and the
 * call transaction it belongs to.
 */
public class RecordingStatusEvent {
    public long recordingId;
    public long transactionId;

    public RecordingStatusEvent(long recordingId, long transactionId) {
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
