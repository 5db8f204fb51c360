// Stand-in for the Vungle SDK: no ad service is reachable here; init reports NO_SERVE on the main looper, nothing is ever initialized, loaded or played.
package com.vungle.warren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.vungle.warren.error.VungleException;

public final class Vungle {
    private Vungle() {
    }

    public static void init(String appId, Context context, final InitCallback callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onError(new VungleException(VungleException.NO_SERVE));
            }
        });
    }

    public static boolean isInitialized() {
        return false;
    }

    public static void loadAd(final String placementId, final LoadAdCallback callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onError(placementId, new VungleException(VungleException.NO_SERVE));
            }
        });
    }

    public static boolean canPlayAd(String placementId) {
        return false;
    }

    public static void playAd(final String placementId, AdConfig settings, final PlayAdCallback callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onError(placementId, new VungleException(VungleException.NO_SERVE));
            }
        });
    }
}
