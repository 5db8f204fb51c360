package app.data.setting;

/**
 * Posted when a call recording's download has ended without all of its segments; the item id is
 * the recording's id.
 */
public class RecordingUpdatedEvent {
    public long itemId;

    public RecordingUpdatedEvent(long itemId) {
        this.itemId = itemId;
    }

    public long getItemId() {
        return itemId;
    }
}
