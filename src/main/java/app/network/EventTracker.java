/*
 * Hands out one shared EventTracker held in the nested Holder class, whose static field the JVM
 * initializes on Holder's first use, such as the first getInstance call, without explicit locking.
 */
package app.network;

public class EventTracker {


    public EventTracker() {
    }

    public static final class Holder {
        public static final EventTracker instance = new EventTracker();
    }

    public static EventTracker getInstance() {
        return Holder.instance;
    }

    public void logEvent(String category, String action) {
    }

    public void logEventWithDetail(String category, String action, String labelWithData) {
    }

    public void logTimedEvent(String category, String action, String label, long length) {
    }
}
