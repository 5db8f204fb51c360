package app.data.setting;

/**
 * Posted when every segment of a call recording has been downloaded; the item id is the
 * recording's id.
 */
public class DownloadFinishedEvent {
    public long itemId;

    public DownloadFinishedEvent(long itemId) {
        this.itemId = itemId;
    }

    public long getItemId() {
        return itemId;
    }
}
