/*
 * Wraps one Mobile Ads SDK interstitial behind the InterstitialAD interface and tracks a load
 * state and a pending show request. init stores the activity and the ad unit id from params and
 * starts SDK initialization. showInterstitial goes through showAd, which either starts a load or,
 * when preloading has already cached an ad, shows that ad at once. The load callback shows the ad
 * when preloading is off or a show was requested. The full-screen callback notifies the listener,
 * drops it and resets state, and reloads after a dismissal when needPreLoad is set. The canceled
 * flag, guarded by lock, stops a pending show.
 */
package app.ads;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.HashMap;

import me.elrania.app.im.adinterface.AdNotifier;
import me.elrania.app.im.adinterface.InterstitialAD;
import me.elrania.app.im.adinterface.InterstitialEventListener;
import me.syvovik.app.im.log.TZLog;

public class AdMobInterstitialManager implements InterstitialAD {
    /**
     * Ad unit id passed to InterstitialAd.load, taken from the "appId" entry of the init params;
     * it is null until init runs or when that key is absent.
     */
    public String adUnitId;
    /**
     * Last loaded ad: set in onAdLoaded and cleared on a load failure and in deInit. showAd and
     * setFullScreenCallback dereference it, so they need a prior successful load.
     */
    public InterstitialAd interstitialAd;
    /**
     * Single receiver of result callbacks; it is dropped after a close or a failure, so each show
     * needs a new setEventListener call to be notified.
     */
    public InterstitialEventListener eventListener;
    public Activity activity;
    /**
     * When true, a loaded ad is kept until showAd asks for it and a new load starts after each
     * dismissal; when false, every showAd starts a load that shows the ad when it arrives.
     */
    public boolean needPreLoad = false;

    private static final int AD_NOPREPARED = 0;
    private static final int AD_PREPARING = 1;
    private static final int AD_PREPARED = 2;
    private static final int AD_ERROR = 3;
    public int loadStatus = AD_NOPREPARED; // 0: not load, 1: loading, 2: success, 3: request failed, maybe no fill

    public AdRequest adRequest;

    /**
     * Guards only canceled; loadStatus and the other flags are read and written without it.
     */
    public Object lock = new Object();
    public boolean canceled = false;
    public boolean showing = false;
    /**
     * Set by showAd and cleared when the shown ad closes or fails to show, so with preloading on,
     * a load that finishes while it is true still shows the ad.
     */
    public boolean requestShowing = false;

    @Override
    public void cancel() {
        // Stops a show that a pending load or a cached ad would start; nothing here closes an ad
        // that is already on screen.
        setCanceled(true);
        showing = false;
    }

    @Override
    public void deInit(Activity act) {
        TZLog.i("AdMobIntersManager", "AdMobInterstitialManager deInit");
        // loadStatus, activity and adUnitId are left unchanged.
        adRequest = null;
        interstitialAd = null;
        eventListener = null;
    }

    @Override
    public void init(Activity act, String identifier, AdNotifier adNotifier, HashMap<String, String> params) {
        TZLog.i("AdMobIntersManager", "AdMobInterstitialManager init");
        // params must not be null, or this line throws a NullPointerException.
        adUnitId = params.get("appId");
        activity = act;

        // The request is built once and reused for every later load.
        if (adRequest == null) {
            adRequest = new AdRequest.Builder().build();
        }
        // The completion listener is empty, so loads issued before initialization finishes are not
        // held back here.
        MobileAds.initialize(activity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });

    }

    @Override
    public boolean isShowing() {
        return showing;
    }

    public final boolean isCanceledLocked() {
        synchronized (lock) {
            return canceled;
        }
    }

    public void loadAd() {
        // A cached ad is kept, so calling again while AD_PREPARED does nothing.
        if (loadStatus == AD_PREPARED) {
            return;
        }

        TZLog.i("AdMobIntersManager", "AdMobInterstitialManager loadAd mInterstitialAd = " + interstitialAd);
        // Without an activity no request is sent, yet loadStatus still becomes AD_PREPARING below.
        if (activity != null) {
            if (adRequest == null) {
                adRequest = new AdRequest.Builder().build();
            }
            InterstitialAd.load(activity, adUnitId, adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd ad) {
                    interstitialAd = ad;
                    TZLog.i("AdMobIntersManager", "AdMobInterstitialManager ad loaded mInterstitialAd = " + interstitialAd);
                    loadStatus = AD_PREPARED;
                    TZLog.i("AdMobIntersManager", "AdMobInterstitialManager onAdLoadad mIsRequestShowing = " + requestShowing);
                    // With preloading off the load came from a show request, so the ad shows at
                    // once; with preloading on it shows only if showAd asked during the load.
                    // Example: needPreLoad true and requestShowing false, so the ad is only cached
                    // as AD_PREPARED.
                    if (!needPreLoad || requestShowing) {
                        // A cancel that arrives during the load suppresses the show but leaves the
                        // ad cached as prepared.
                        if (isCanceledLocked()) {
                            return;
                        }
                        if (eventListener != null) {
                            eventListener.onResponseSuccessful(28);
                        }
                        // The callback is attached before show so that close and failure events
                        // reach the listener and reset state.
                        setFullScreenCallback();
                        interstitialAd.show(activity);
                    }
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                    TZLog.i("AdMobIntersManager", "AdMobInterstitialManager ad failed");
                    if (eventListener != null) {
                        eventListener.onResponseFailed(28);
                        eventListener = null;
                    }
                    interstitialAd = null;
                    loadStatus = AD_ERROR;

                }
            });

        }
        loadStatus = AD_PREPARING;
    }

    public final void setCanceled(boolean value) {
        synchronized (lock) {
            canceled = value;
        }
    }

    @Override
    public void reset() {
        setCanceled(false);
        showing = false;
    }

    @Override
    public void onStart(Activity act) {

    }

    @Override
    public void onPause(Activity act) {

    }

    @Override
    public void onResume(Activity act) {

    }

    @Override
    public void onStop(Activity act) {

    }

    @Override
    public void setAdNotifier(AdNotifier notifier) {

    }

    @Override
    public void setEventListener(InterstitialEventListener listener) {
        eventListener = listener;
    }

    @Override
    public void showInterstitial(Activity activity, int rewardId) {
        showAd();
    }

    @Override
    public boolean showOffers(Activity activity) {
        return false;
    }

    public final void showAd() {
        TZLog.i("AdMobIntersManager", "AdMobInterstitialManager showAd  mLoadStatus = " + loadStatus + "   mNeedPreLoad = " + needPreLoad);
        requestShowing = true;
        // With preloading off this always loads, and the ad shows from onAdLoaded; with preloading
        // on it loads when nothing is cached or the last attempt failed. Example: needPreLoad true
        // and loadStatus AD_PREPARED, so the cached ad shows at once.
        if (!needPreLoad || (loadStatus == AD_NOPREPARED || loadStatus == AD_ERROR)) {
            // if need preload, call loadad first, then , when onAdLoaded callback, call addshow
            TZLog.i("AdMobIntersManager", "AdMobInterstitialManager showAd need load");
            loadAd();
        } else if (loadStatus == AD_PREPARED) {
            // have loaded, so show the ad
            TZLog.i("AdMobIntersManager", "AdMobInterstitialManager showAd isCanceled = " + isCanceledLocked());
            if (isCanceledLocked()) {
                return;
            }
            // for ad show callback
            TZLog.i("AdMobIntersManager", "AdMobInterstitialManager showAd quickly");
            if (eventListener != null) {
                eventListener.onResponseSuccessful(28);
            }
            setFullScreenCallback();
            interstitialAd.show(activity);
        } else {
            // loading the ad ,just send request , to preload
            loadAd();
        }
    }

    public final void setFullScreenCallback(){
        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when fullscreen content is dismissed.
                super.onAdDismissedFullScreenContent();
                TZLog.i("AdMobIntersManager", "AdMobInterstitialManager ad closed" + needPreLoad);
                if (eventListener != null) {
                    eventListener.onAdClosed(28);
                    eventListener = null;
                }
                // Clearing requestShowing means the next preloaded ad is cached rather than shown
                // until showAd runs again.
                requestShowing = false;
                loadStatus = AD_NOPREPARED;
                // A replacement ad is requested right after the close, so the next showAd can
                // display it at once.
                if (needPreLoad) {
                    loadAd();
                }
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                // Called when fullscreen content failed to show.
                super.onAdFailedToShowFullScreenContent(adError);
                if (eventListener != null) {
                    eventListener.onResponseFailed(28);
                    eventListener = null;
                }
                requestShowing = false;
                // AD_ERROR makes the next showAd start a new load even with preloading on.
                loadStatus = AD_ERROR;
            }

            @Override
            public void onAdImpression() {
                // Called when an impression is recorded for an ad.
                super.onAdImpression();


            }

            @Override
            public void onAdShowedFullScreenContent() {
                // Called when fullscreen content is shown.
                super.onAdShowedFullScreenContent();
                TZLog.i("AdMobIntersManager", "AdMobInterstitialManager ad opened");
            }
        });
    }


    @Override
    public boolean isVideoAvailable() {
        return true;
    }

    @Override
    public boolean showVideo(Activity activity) {
        return false;
    }
}
