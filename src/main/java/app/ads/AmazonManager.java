/*
 * Adapts a region-supplied IAmazonAD to the same load-and-report contract, using source code 26,
 * and acts as that ad's own callback listener. init must run first: it fetches the ad from
 * RegionConfig and registers this object. showAd then shows the ad and arms a timeout, or fails at
 * once when no ad exists. Loaded, failed and timeout results are delivered to the listener once,
 * after which it is cleared. A load failure with no listener is broadcast as IndexHolder(26).
 */
package app.ads;

import android.app.Activity;
import android.view.View;

import app.data.setting.IndexHolder;
import ads.region.RegionConfig;

import me.elrania.app.im.adinterface.AmazonADListener;
import me.elrania.app.im.adinterface.IAmazonAD;
import me.elrania.app.im.util.DTTimer;
import me.syvovik.app.im.log.TZLog;

public class AmazonManager implements AdDisplayCallback, DTTimer.OnTimerListener,
        AmazonADListener {
    public IAmazonAD amazonAd;
    public AdLoadListener listener;
    public DTTimer timer;

    @Override
    public void onAdEvent(AdLoadListener adLoadListener) {
        this.listener = adLoadListener;
    }

    public void init() {
        TZLog.i("AmazonManager", "AmazonManager init");
        // May return null; in that case no listener is registered, and every later showAd fails
        // immediately.
        amazonAd = RegionConfig.getInstance().getAmazonAd();
        if (amazonAd != null) {
            amazonAd.setListener(this);
            amazonAd.init();
        }
    }

    public void startTimeout() {
        // cancelTimer leaves timer null, so a new timer is always created here.
        cancelTimer();
        if (timer == null) {
            timer = new DTTimer(10 * 1000, false, this);
        }
        timer.start();

    }

    public void cancelTimer() {
        if (timer != null) {
            timer.stop();
            timer = null;
        }
    }

    @Override
    public void onAdFailedToLoad() {
        TZLog.i("AmazonManager", "AmazonManager onAdFailedToLoad");
        // A failure with no listener, for example after a timeout already reported, is posted on
        // the EventBus rather than lost.
        cancelTimer();
        if (listener != null) {
            listener.onFailure(26);
            listener = null;
        } else {
            org.greenrobot.eventbus.EventBus.getDefault().post(new IndexHolder(26));
        }

    }

    @Override
    public void onAdLoaded(View adWebView) {
        cancelTimer();
        TZLog.i("AmazonManager", "AmazonManager onAdLoaded");
        if (this.listener != null) {
            // Wraps the delivered view in an item tagged with source 26.
            TimedAdStub adItem = new TimedAdStub();
            adItem.setView(adWebView);
            adItem.setType(26);
            listener.onLoaded(adItem);
            listener = null;
        }
    }

    @Override
    public void onTimer(DTTimer timer) {
        TZLog.i("AmazonManager", "AmazonManager request ad timeout");
        cancelTimer();
        // Silent when a load result has already consumed the listener.
        if (this.listener != null) {
            this.listener.onFailure(26);
            this.listener = null;
        }
    }

    @Override
    public void showAd(Activity activity) {
        TZLog.i("AmazonManager", "AmazonManager showAd");
        if (amazonAd != null) {
            amazonAd.showAd(activity);
            // The timer starts after showAd returns. If the ad reported synchronously inside
            // showAd, the timer would still start, and its later timeout would find no listener
            // and only log.
            startTimeout();
        } else if (listener != null) {
            listener.onFailure(26);
            listener = null;
        }

    }
}
