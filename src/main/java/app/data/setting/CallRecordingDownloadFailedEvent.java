package app.data.setting;

/**
 * A call recording whose link or segments could not be fetched. Subscribers of
 * RecordingUpdatedEvent receive it too.
 */
public class CallRecordingDownloadFailedEvent extends RecordingUpdatedEvent {
    public long transactionId;

    public CallRecordingDownloadFailedEvent(long recordingId, long transactionId) {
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
