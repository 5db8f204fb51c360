/*
 * Wraps PubNative native ad requests as provider type 27. showAd starts a GetAdsTask for up to 10
 * ads and arms a 10-second DTTimer. The listener passed to onAdEvent then gets at most one
 * onLoaded or onFailure and is cleared afterwards, so each request needs onAdEvent again to get
 * callbacks. Every request gets a new id, and responses from older requests are ignored. showAd
 * relies on adRequest having been built by initRequest or createAdRequest.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;

import me.elrania.app.im.util.DTTimer;
import me.syvovik.app.im.log.TZLog;

import net.pubnative.library.model.AdFormat;
import net.pubnative.library.model.request.AdRequest;
import net.pubnative.library.model.response.Ad;
import net.pubnative.library.task.GetAdsTask;

import org.droidparts.concurrent.task.AsyncTaskResultListener;

public class PubNativeManager implements AdDisplayCallback, DTTimer.OnTimerListener {
    private Context context;
    private AdLoadListener adListener;
    private AdRequest adRequest;
    private DTTimer timer;
    /**
     * This becomes false only when building the request threw. In that case showAd reports failure
     * at once without starting a task.
     */
    private boolean adReady = true;
    /**
     * Incremented for each result listener created. It identifies the newest request in flight.
     */
    private int requestId;

    public PubNativeManager(Context context) {
        this.context = context;
    }

    @Override
    public void onAdEvent(AdLoadListener callback) {
        TZLog.i("PubNativeManager", "PubNativeManager set ad listener");
        this.adListener = callback;
    }

    public void initRequest() {
        TZLog.d("PubNativeManager", "PubNativeManager init");
        createAdRequest();
    }

    public void createAdRequest() {
        try {
            adRequest = new AdRequest("YOUR_PUBNATIVE_APP_TOKEN", AdFormat.NATIVE);
            adRequest.fillInDefaults(context);
            adRequest.setAdCount(10);
            adReady = true;
        } catch (Throwable th) {
            // Any Throwable while building the request, including one from fillInDefaults, marks
            // the manager as not ready.
            TZLog.i("PubNativeManager", "init adRequest throwable exception");
            adReady = false;
        }
    }

    @Override
    public void showAd(Activity activity) {
        TZLog.i("PubNativeManager", "PubNativeManager request ad begin " + adReady);
        if (adReady) {
            startTimeout();
            new GetAdsTask(context, adRequest, createResultListener()).execute();
        } else {
            if (adListener != null) {
                adListener.onFailure(27);
            }
        }
    }

    private <T extends Ad> AsyncTaskResultListener<ArrayList<Ad>> createResultListener() {
        // The id is captured per request. If requests 1 and 2 are both in flight, a late result
        // for 1 sees requestId 2 and is dropped.
        final int id = ++requestId;
        return new AsyncTaskResultListener<ArrayList<Ad>>() {
            @Override
            public void onAsyncTaskFailure(Exception e) {
                TZLog.i("PubNativeManager", "PubNativeManager onAsyncTaskFailure");
                if (id != requestId) {
                    return;
                }
                cancelTimeout();
                if (adListener != null) {
                    adListener.onFailure(27);
                    adListener = null;
                }
            }

            @Override
            public void onAsyncTaskSuccess(ArrayList<Ad> ads) {
                TZLog.i("PubNativeManager", "PubNativeManager onAsyncTaskSuccess");
                if (id != requestId) {
                    return;
                }
                cancelTimeout();
                ShowcaseMultiAdView adView = new ShowcaseMultiAdView();
                // An empty result is reported as a failure rather than as a load with no ads.
                if (ads.isEmpty()) {
                    TZLog.i("PubNativeManager", "PubNativeManager onAsyncTaskSuccess adResult is empty");
                    if (adListener != null) {
                        adListener.onFailure(27);
                        adListener = null;
                    }
                    return;
                } else {
                    TZLog.i("PubNativeManager", "PubNativeManager onAsyncTaskSuccess adResult size is " + ads.size());
                    adView.setAds(ads, context);
                    if (adListener != null) {
                        TZLog.i("PubNativeManager", "PubNativeManager onAsyncTaskSuccess requestSuccess");
                        // The type is set before onLoaded so NonincentiveAdShowManager can match
                        // this ad against its currentAdType.
                        adView.setType(27);
                        adListener.onLoaded(adView);
                        adListener = null;
                    }
                }
            }
        };
    }

    /**
     * cancelTimeout nulls the timer, so every call creates and starts a fresh 10-second timer.
     */
    public void startTimeout() {
        cancelTimeout();
        if (timer == null) {
            timer = new DTTimer(10 * 1000, false, this);
        }
        timer.start();
    }

    public void cancelTimeout() {
        if (timer != null) {
            timer.stop();
            timer = null;
        }
    }

    @Override
    public void onTimer(DTTimer timer) {
        TZLog.i("PubNativeManager", "PubNativeManager request ad timeout");
        cancelTimeout();
        if (adListener != null) {
            adListener.onFailure(27);
            adListener = null;
        }
    }
}
