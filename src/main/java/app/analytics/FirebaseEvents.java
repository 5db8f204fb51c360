/*
 * Sends named events with Bundle parameters to Firebase Analytics through one static
 * FirebaseAnalytics reference shared by all callers. init must run with a Context before events
 * are delivered; until then, or after setFirebaseAnalytics(null), logEvent drops them without
 * error. Each log method builds a fresh Bundle and hands it to logEvent, which is the only place
 * that calls the Firebase client.
 */
package app.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import kotlin.text.StringsKt;

public final class FirebaseEvents {
    public static final FirebaseEvents INSTANCE = new FirebaseEvents();
    /**
     * Static and public, so it is shared by every instance and can also be assigned directly,
     * bypassing init.
     */
    public static FirebaseAnalytics firebaseAnalytics;

    public final void init(Context context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /** Null until init has run. */
    public final FirebaseAnalytics getFirebaseAnalytics() {
        return firebaseAnalytics;
    }

    public final void setFirebaseAnalytics(FirebaseAnalytics analytics) {
        firebaseAnalytics = analytics;
    }


    public final void logChatGroupNotSupported() {
        logEvent("chat_group_not_support", new Bundle());
    }

    public final void logSelectContent(String type) {
        Bundle bundle = new Bundle();
        bundle.putString("content_type", type);
        logEvent("select_content", bundle);
    }


    public final void logAppOpen() {
        logEvent("app_open", new Bundle());
    }

    public final void logBeginCheckout(String productId, String price, String type) {
        Bundle bundle = new Bundle();
        bundle.putString("currency", "USD");
        bundle.putString("item_id", productId);
        // A price that doesn't parse as a number, for example "$4.99" or "", gives null here and
        // is logged as 0.0, so a bad price never stops the event; "4.99" logs 4.99.
        Double d2 = StringsKt.toDoubleOrNull(price);
        bundle.putDouble("value", d2 != null ? d2.doubleValue() : 0.0);
        bundle.putString("content_type", type);
        logEvent("begin_checkout", bundle);
    }

    public final void logPurchase(String productId, String price, String type) {
        Bundle bundle = new Bundle();
        bundle.putString("currency", "USD");
        bundle.putString("item_id", productId);
        // Same parsing and fallback to 0.0 as logBeginCheckout; only the event name differs.
        Double d2 = StringsKt.toDoubleOrNull(price);
        bundle.putDouble("value", d2 != null ? d2.doubleValue() : 0.0);
        bundle.putString("content_type", type);
        logEvent("ecommerce_purchase", bundle);
    }

    public final void logLogin(String loginMethod, boolean success) {
        Bundle bundle = new Bundle();
        bundle.putString("method", loginMethod);
        bundle.putBoolean("success", success);
        logEvent("login", bundle);
    }

    public final void logEvent(String eventName, Bundle bundle) {
        // Events fired before init are dropped here instead of failing.
        if (firebaseAnalytics != null) {
            firebaseAnalytics.logEvent(eventName, bundle);
        }
    }

}
