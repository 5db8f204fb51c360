package me.elrania.app.im.adinterface;

import android.app.Activity;
import android.view.View;

import java.util.HashMap;

/**
 * A native ad provider: fetches ads, hands them out one at a time and tracks the views they are
 * shown in.
 */
public interface NativeAd {

    enum NativeAdType {
        Stream,
        Interstitial
    }

    /**
     * Told when ads were fetched; null removes the listener.
     */
    interface NativeAdFetchListener {
        void onNativeAdFetched();
    }

    void init(Activity activity, String userId, AdNotifier adNotifier, HashMap<String, String> params);

    /**
     * Drops the cached ads of the type (all types for null) and fetches again.
     */
    void resetNativeAds(Activity activity, NativeAdType type);

    /**
     * The next fetched ad, or null when none is ready.
     */
    NativeAdInfo getNextAdInfo();

    void setNativeAdFetchListener(NativeAdFetchListener listener);

    void setNativeAdEventListener(NativeAdEventListener listener);

    void setCollapsableTrackingView(View adView, View collapseView);

    void setExpandableTrackingView(View adView, View expandView);

    void removeTrackingView(View adView);
}
