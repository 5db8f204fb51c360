package app.ads.config;

import android.content.Context;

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
    public Context context;
    public String countryCode;
    public String appKey;
    public boolean debug;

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

    /**
     * Sets up the library once at start: the application context, the country the ads are for, the
     * app's key and whether it logs for debugging.
     */
    public static final class Builder {
        private final AdSdk sdk = getInstance();

        public Builder(Context context) {
            sdk.context = context.getApplicationContext();
        }

        public Builder setCountryCode(String countryCode) {
            sdk.countryCode = countryCode;
            return this;
        }

        public Builder setAppKey(String appKey) {
            sdk.appKey = appKey;
            return this;
        }

        public Builder setDebug(boolean debug) {
            sdk.debug = debug;
            return this;
        }

        public AdSdk build() {
            return sdk;
        }
    }
}
