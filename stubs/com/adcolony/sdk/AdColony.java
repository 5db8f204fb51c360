// Stand-in for the AdColony SDK: configuring succeeds locally, but no ad service is reachable, so every interstitial request reports "not filled" on the main looper.
package com.adcolony.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class AdColony {
    private static AdColonyRewardListener rewardListener;

    public static boolean configure(Activity activity, AdColonyAppOptions options, String appId, String... zoneIds) {
        return activity != null && appId != null;
    }

    public static boolean configure(Activity activity, String appId, String... zoneIds) {
        return configure(activity, null, appId, zoneIds);
    }

    public static boolean requestInterstitial(final String zoneId, final AdColonyInterstitialListener listener, AdColonyAdOptions options) {
        if (listener == null) {
            return false;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onRequestNotFilled(new AdColonyZone(zoneId));
            }
        });
        return true;
    }

    public static boolean setRewardListener(AdColonyRewardListener listener) {
        rewardListener = listener;
        return true;
    }
}
