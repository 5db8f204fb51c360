/*
 * Holds one long timestamp, set by the constructor and read through getTimestamp.
 */
package app.data.setting;

public class Timestamp {

    public long timestamp;

    public Timestamp(long timestamp) {

        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
