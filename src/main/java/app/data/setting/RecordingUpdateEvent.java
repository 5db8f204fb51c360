package app.data.setting;

/**
 * Posted when a call recording of a history row changed; listeners identify it by class, and the
 * ids name the recording and its call.
 */
public class RecordingUpdateEvent {
    public long itemId;
    public long transactionId;

    public RecordingUpdateEvent(long itemId, long transactionId) {
        this.itemId = itemId;
        this.transactionId = transactionId;
    }
}
