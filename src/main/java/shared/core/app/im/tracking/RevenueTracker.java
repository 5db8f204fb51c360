package shared.core.app.im.tracking;

import app.analytics2.AnalyticsTracker;

import me.syvovik.app.im.log.TZLog;

/**
 * Reports the revenue of a completed purchase (the event name and the amount in dollars) to the
 * analytics, as an event whose value is the amount in cents.
 */
public class RevenueTracker {
    private static final RevenueTracker instance = new RevenueTracker();

    public static RevenueTracker getInstance() {
        return instance;
    }

    public void trackRevenue(String eventName, double revenue) {
        TZLog.i("RevenueTracker", "trackRevenue " + eventName + " revenue = " + revenue);
        AnalyticsTracker.getInstance().trackEvent("revenue", eventName, String.valueOf(revenue), Math.round(revenue * 100));
    }
}
