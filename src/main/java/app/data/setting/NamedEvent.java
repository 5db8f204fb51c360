/*
 * Bundles a name, a long timestamp and an int count, all given at construction.
 */
package app.data.setting;

public class NamedEvent {
    public String name;
    public long timestamp;
    public int count;

    /**
     * Arguments are stored unchanged; the fields stay public, so callers may still modify them
     * afterwards.
     */
    public NamedEvent(String name, long timestamp, int count) {
        this.name = name;
        this.timestamp = timestamp;
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getCount() {
        return count;
    }
}
