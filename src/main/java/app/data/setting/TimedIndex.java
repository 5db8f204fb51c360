/*
 * Pairs a long timestamp with an int index, both set at construction.
 */
package app.data.setting;

public class TimedIndex {
    public long timestamp;
    public int index;

    /**
     * Values are stored as given; the fields stay public and can be changed later.
     */
    public TimedIndex(long timestamp, int index) {
        this.timestamp = timestamp;
        this.index = index;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getIndex() {
        return index;
    }
}
