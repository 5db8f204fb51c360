/*
 * Loads a full-width Google Mobile Ads banner and reports the outcome to a registered
 * AdLoadListener. initRequest must run first to build adRequest. showAd then starts a timeout,
 * gets or rebuilds the AdView for the calling activity, and loads it. The inner AdMobListener and
 * the timer race each other: the normal success, failure and timeout paths each cancel the timer,
 * report with source 28 and clear the listener, so a later event finds no listener. A load failure
 * that arrives with no listener is posted on the EventBus as IndexHolder(28) instead.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import androidx.annotation.NonNull;

import app.data.setting.IndexHolder;
import app.data.setting.ProgressCallback;
import app.util.DebugLogger;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import me.elrania.app.im.util.DTTimer;
import me.syvovik.app.im.log.TZLog;

public class AdMobManager implements AdDisplayCallback, DTTimer.OnTimerListener {
    public AdRequest adRequest;
    /**
     * Set by onAdEvent and cleared after the first reported outcome, so each registration gets at
     * most one onLoaded or onFailure through the paths that clear it.
     */
    public AdLoadListener listener;
    public AdView adView = null;
    public DTTimer timeoutTimer;
    /**
     * Updated only when an existing view is rebuilt, not on first creation. So the first getAdView
     * call after creation with a non-null activity compares against null and -1 and rebuilds once.
     */
    public String lastActivityName = null;
    public int lastOrientation = -1;

   public AdMobManager(Context context) {
   }

    @Override
    public void onAdEvent(AdLoadListener adLoadListener) {
        this.listener = adLoadListener;
    }

    /**
     * Returns the current view unchanged when the activity is null. Otherwise the banner is
     * rebuilt whenever the activity class or its orientation differs from the last recorded pair.
     */
    public final AdView getAdView(Activity activity) {
        if (adView == null) {
             createAdView(activity);
        } else {
            if (activity != null ) {
                String activityName = activity.getClass().getName();
                int orientation = activity.getResources().getConfiguration().orientation;

                // recreate the banner when the host activity or its orientation changed
                if (!activityName.equals(this.lastActivityName) || orientation != this.lastOrientation) {
                    this.lastActivityName = activityName;
                    this.lastOrientation = orientation;

                    // The old banner is destroyed before the reference is replaced; dropping it
                    // without destroy would leave it undestroyed.
                    adView.destroy();
                    adView = null;
                    createAdView(activity);
                }
            }
        }
        return adView;
    }

    public void initRequest() {
        TZLog.i("AdMobManager", "AdMobManager init");
        adRequest = new AdRequest.Builder().build();
    }

    public final void createAdView(Activity activity) {
        adView = new AdView(activity);
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        adView.setAdListener(new AdMobListener());

        // Fills the available width while keeping the standard banner height.
        AdSize adSize = new AdSize(AdSize.FULL_WIDTH, AdSize.BANNER.getHeight());
        adView.setAdSize(adSize);
    }


    public void startTimeout() {
        // cancelTimer nulls timeoutTimer, so the null check below always holds and each call
        // starts a new timer instead of restarting the old one.
        cancelTimer();
        if(timeoutTimer == null) {
            timeoutTimer = new DTTimer(10 * 1000, false, this);
        }
        timeoutTimer.start();

    }

    public void cancelTimer() {
        if(timeoutTimer != null) {
            timeoutTimer.stop();
            timeoutTimer = null;
        }
    }

    /**
     * Reports a timeout only if no load callback has already consumed the listener; otherwise it
     * just logs.
     */
    @Override
    public void onTimer(DTTimer timer) {
        TZLog.i("AdMobManager", "AdMobManager request ad timeout");
        cancelTimer();
        if (this.listener != null) {
            this.listener.onFailure(28);
            this.listener = null;
        }
    }

    @Override
    public void showAd(Activity activity) {
        TZLog.i("AdMobManager", "AdMobManager showAd");
        // The timer is armed before the load starts, so a load that never calls back still ends in
        // onFailure(28).
        startTimeout();
        AdView view = getAdView(activity);
        if (view != null) {
            view.loadAd(this.adRequest);
        }
    }


    /**
     * Receives the AdView's load events; it reads and clears the outer listener field directly,
     * which is the state it shares with onTimer.
     */
    public class AdMobListener extends AdListener {
        @Override
        public void onAdClosed() {
            super.onAdClosed();
            TZLog.i("AdMobManager", "AdMobManager Ad closed");
        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError adError) {
            super.onAdFailedToLoad(adError);
            TZLog.i("AdMobManager", "AdMobManager Ad onload failed");
            cancelTimer();
            if (AdMobManager.this.listener != null) {
                AdMobManager.this.listener.onFailure(28);
                AdMobManager.this.listener = null;
            } else {
                // With no listener waiting, for example after a timeout already reported, the
                // failure is broadcast as IndexHolder(28) instead of being dropped.
                org.greenrobot.eventbus.EventBus.getDefault().post(new IndexHolder(28));
            }
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            DebugLogger.logObject("adView should not be null", adView);
            // Checks that the callback runs on the main thread by comparing the main looper's
            // thread id with the current thread id.
            DebugLogger.logFlag("should not be called in background thread", Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId());
            TZLog.i("AdMobManager", "AdMobManager Ad onload success");
            cancelTimer();
            // The failure is reported here, but the listener is not cleared on this path.
            if (adView == null) {
                TZLog.e("AdMobManager", "adView is null!");
                if (AdMobManager.this.listener != null) {
                    AdMobManager.this.listener.onFailure(28);
                }
                return;
            }

            if (AdMobManager.this.listener != null) {
                // Wraps the loaded banner in an item tagged with source 28 for the listener.
                NoOpAdView adItem = new NoOpAdView();
                adItem.setView(adView);
                adItem.setType(28);
                AdMobManager.this.listener.onLoaded(adItem);
                AdMobManager.this.listener = null;
            }
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            TZLog.i("AdMobManager", "AdMobManager Ad opened");
            // Announces that the ad opened by posting a ProgressCallback carrying 28 on the
            // EventBus.
            ProgressCallback callback = new ProgressCallback();
            callback.onProgress(28);
            org.greenrobot.eventbus.EventBus.getDefault().post(callback);
        }
    }
}
