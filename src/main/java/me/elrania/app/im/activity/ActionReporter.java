package me.elrania.app.im.activity;

import app.analytics.AnalyticsLogger;

/**
 * Reports a user-visible ad action (request, show, ...) of a provider. Unset parts are left out
 * of the reported detail.
 */
public class ActionReporter {

    public static void reportAction(String category, String action, String provider, Boolean success,
                                    String reason, Integer adType, Long value) {
        StringBuilder detail = new StringBuilder();
        if (provider != null) {
            detail.append(provider);
        }
        if (success != null) {
            detail.append("_success=").append(success);
        }
        if (reason != null) {
            detail.append("_reason=").append(reason);
        }
        if (adType != null) {
            detail.append("_adType=").append(adType);
        }
        AnalyticsLogger.getInstance().logEventWithDetails(category, action, detail.toString(), value == null ? 0L : value);
    }
}
