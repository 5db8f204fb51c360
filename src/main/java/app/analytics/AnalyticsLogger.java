/*
 * A process-wide singleton facade for event logging in which every logging path ends in a method
 * with an empty body, so calls record nothing. The four-argument logEvent, logEventDetails,
 * sendEvent and trackEvent all forward unchanged to logEventFull. logCount forwards to
 * logEventWithValue, and the two-argument logEvent passes a null param and a value of 0.
 */
package app.analytics;

/**
 * 用来统计
 *
 */
public class AnalyticsLogger {
    /**
     * The single logger is built when Holder is first initialized. getInstance does that on its
     * first call, and class initialization runs only once, so concurrent first calls still share
     * one instance.
     */
    public static final class Holder {
        public static final AnalyticsLogger INSTANCE = new AnalyticsLogger();
    }

    /**
     * Private so that Holder.INSTANCE is the only instance.
     */
    private AnalyticsLogger() {
    }

    public static AnalyticsLogger getInstance() {
        return AnalyticsLogger.Holder.INSTANCE;
    }

    public void logBooleanEvent(String eventName, boolean eventValue) {
    }

    public void setUserId(String userId) {
    }
    
    public void logEvent(String eventName, String eventValue) {
        logEventFull(eventName, eventValue, null, 0);
    }

    public void logEvent(String eventName, String eventValue, String param, long value) {
        logEventFull(eventName, eventValue, param, value);
    }

    public void logEventDetails(String eventName, String eventValue, String param, long value) {
        logEventFull(eventName, eventValue, param, value);
    }

    public void sendEvent(String eventName, String eventValue, String param, long value) {
        logEventFull(eventName, eventValue, param, value);
    }

    public void trackEvent(String eventName, String eventValue, String param, long value) {
        logEventFull(eventName, eventValue, param, value);
    }

    public void logCount(String eventName, String eventValue, long value) {
        logEventWithValue(eventName, eventValue, value);
    }

    public void logEventWithValue(String eventName, String eventValue, long value) {
    }

    public void logEventWithDetails(String eventName, String eventValue, String param, long value) {
    }

    public void logEventFull(String eventName, String eventValue, String param, long value) {
    }

    public void logEventWithParams(String eventName, String eventValue, Object... params) {
    }

    public void logScreenView(String screenName) {
    }
}
