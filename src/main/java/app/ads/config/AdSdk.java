package app.ads.config;

/**
 * Settings of the native ad library shared by its parts, such as the tracker that ad events are
 * reported to. No tracker is set until the app sets one.
 */
public class AdSdk {

    /**
     * Receives ad events: the ad key, the action and its value.
     */
    public interface Tracker {
        void report(String adKey, String action, String value);
    }

    public Tracker tracker;

    public static final class SingletonHolder {
        public static final AdSdk INSTANCE = new AdSdk();
    }

    public static AdSdk getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public Tracker getTracker() {
        return tracker;
    }

    public void setTracker(Tracker tracker) {
        this.tracker = tracker;
    }
}
