/*
 * Singleton facade that turns tracking calls into category/action/label/value events and hands
 * them to EventDispatcher.INSTANCE. The ProgramAction, ServerResponse and Status helpers build
 * labels with appendSuffix, wrapBrackets or joinValues and send them through sendGaEvent with
 * value 0. Most other overloads end in the four-argument trackEvent, which logs the call and drops
 * events that have a null category or action. trackEventRouted drops a null or empty category
 * instead, and sends the "watchvideo" category to onWatchVideo rather than to the dispatcher.
 */
package app.analytics2;

import android.text.TextUtils;

import event.dispatch.EventDispatcher;
import me.syvovik.app.im.log.TZLog;

@Deprecated
public class AnalyticsTracker {
    /**
     * Returns the holder's single instance, which is built when the holder class is first
     * initialized; the public constructor still lets callers make other instances.
     */
    public static AnalyticsTracker getInstance() {
        return AnalyticsTrackerHolder.INSTANCE;
    }

    public AnalyticsTracker() {
    }

    /**
     * Puts each value in brackets with no separator between them; a null array gives "", and a
     * null element becomes "[null]" through string concatenation.
     */
    public final String wrapBrackets(String... strArr) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (strArr != null) {
            for (int i = 0; i < strArr.length; i++) {
                stringBuilder.append("[" + strArr[i] + "]");
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Concatenates the values with no separator, e.g. ("a", "b") gives "ab"; a null array gives
     * "", and a null element is appended as "null".
     */
    public final String joinValues(String... strArr) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (strArr != null) {
            for (String append : strArr) {
                stringBuilder.append(append);
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Adds the double-underscore separator only to a non-empty prefix, so a null or empty prefix
     * leaves just the bracketed values, e.g. null with "ok" gives "[ok]".
     */
    public final String appendSuffix(String str) {
        return !TextUtils.isEmpty(str) ? str + "__" : "";
    }

    /**
     * Label example: labelPrefix "login" with "ok", "200" gives "login__[ok][200]".
     */
    public void trackProgramAction(String category, String labelPrefix, String... values) {
        sendGaEvent(category, "ProgramAction", appendSuffix(labelPrefix) + wrapBrackets(values), 0L);
    }

    public void trackServerResponse(String category, String labelPrefix, String... values) {
        sendGaEvent(category, "ServerResponse", appendSuffix(labelPrefix) + wrapBrackets(values), 0L);
    }

    public void trackStatus(String category, String... values) {
        sendGaEvent(category, "Status", joinValues(values), 0L);
    }

    /**
     * Logs every call, including rejected ones, then forwards only when both category and action
     * are non-null; a null label is passed on unchanged.
     */
    public void trackEvent(String category, String action, String label, long value) {
        TZLog.i("GATracker", "category:" + category + " action: " + action + " label: " + label);
        if (category != null && action != null) {
            EventDispatcher.INSTANCE.onEvent(category, action, label, value);
        }
    }

    public void trackEvent(String category, String action) {
        trackEvent(category, action, null, 0L);
    }

    public void trackEvent(String category, String action, String label) {
        trackEvent(category, action, label, 0L);
    }

    public void trackEvent(String category, String action, long value) {
        trackEvent(category, action, null, value);
    }

    public void trackEventWithLabel(String category, String action, String label, long value) {
        trackEvent(category, action, label, value);
    }

    public void trackLabeledEvent(String category, String action, String label, long value) {
        trackEvent(category, action, label, value);
    }

    /** A failure is sent with its reason as the label. */
    public void trackFailureEvent(String category, String action, String reason) {
        trackEvent(category, action, reason, 0L);
    }

    /** A screen shown is sent under the "Screen" action with the screen's name as the label. */
    public void trackScreen(String screenName) {
        trackEvent(screenName, "Screen", screenName, 0L);
    }

    public void sendEvent(String category, String action, long value) {
        trackEvent(category, action, null, value);
    }

    public void sendEvent(String category, String action, String label, long value) {
        trackEvent(category, action, label, value);
    }

    /** Events of the secure connection; routed like any other event. */
    public void sendSslEvent(String category, String action, String label, long value) {
        // Goes through trackEventRouted, so a null or empty category is dropped and the
        // "watchvideo" category goes to onWatchVideo, not to the dispatcher.
        trackEventRouted(category, action, label, value);
    }

    /** Sent at once, with the extra text joined to the label. */
    public void trackEventRealtime(String category, String action, String label, String extra) {
        // A null extra leaves the label as it is; otherwise a space joins them, e.g. "err" and
        // "42" give "err 42", and a null label gives "null 42".
        trackEvent(category, action, extra == null ? label : label + " " + extra, 0L);
    }

    /**
     * Unlike trackEvent, only the category is checked here, so a null action is still forwarded.
     */
    public void trackEventRouted(String category, String action, String label, long value) {
        TZLog.i("GATracker", "category:" + category + " action: " + action + " label: " + label);
        if (!TextUtils.isEmpty(category)) {
            if ("watchvideo".equals(category)) {
                onWatchVideo(category, action, label, value);
            } else {
                EventDispatcher.INSTANCE.onEvent(category, action, label, value);
            }
        }
    }

    /**
     * Forwards with no null checks and no logging; the boxed value is passed through as given.
     */
    public final void sendGaEvent(String category, String action, String label, Long value) {
        EventDispatcher.INSTANCE.onEvent(category, action, label, value);
    }

    /**
     * Empty hook: watchvideo events from trackEventRouted end here and are discarded unless a
     * subclass overrides this method.
     */
    public void onWatchVideo(String category, String action, String label, long value) {
    }

    /**
     * Empty; both arguments are ignored.
     */
    public void onOptChange(String str, boolean z) {
    }

    /**
     * INSTANCE is built when this class is first accessed, and the JVM runs that class
     * initialization thread-safely.
     */
    public static final class AnalyticsTrackerHolder {
        public static final AnalyticsTracker INSTANCE = new AnalyticsTracker();
    }
}
