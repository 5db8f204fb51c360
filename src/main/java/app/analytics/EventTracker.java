/*
 * Singleton tracker whose value-logging methods have empty bodies; the one-argument logEvent
 * forwards with the value "0". toRatio is a static helper that scales a float by dividing it by
 * 50.
 */
package app.analytics;

public class EventTracker{
    
    public static EventTracker getInstance(){
        return Holder.INSTANCE;
    }
    

    public static final class Holder {
        public static final EventTracker INSTANCE = new EventTracker();
    }

    public void logEvent(String key) {
        logEvent(key, "0");
    }

    /**
     * log event
     *
     * @param key   key
     * @param value value
     */
    public void logEvent(String key, String value) {
    }

    public void logDoubleEvent(String key, double value) {
    }

    public void logFloatEvent(String key, float value) {
    }

    public static float toRatio(float value) {
        // Example: 25f gives 0.5f and 50f gives 1f; there is no clamping, so inputs above 50 give
        // ratios above 1.
        return value / 50f;
    }


    /**
     * reset
     */
    public static void reset() {
    }

}
