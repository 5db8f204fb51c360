package app.data.setting;

/**
 * A call recording downloaded in full. Subscribers of DownloadFinishedEvent receive it too.
 */
public class CallRecordingDownloadedEvent extends DownloadFinishedEvent {
    public long transactionId;

    public CallRecordingDownloadedEvent(long recordingId, long transactionId) {
        super(recordingId);
        this.transactionId = transactionId;
    }

    public long getRecordingId() {
        return itemId;
    }

    public long getTransactionId() {
        return transactionId;
    }
}
