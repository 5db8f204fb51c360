/*
 * Keeps one preloaded native ad available for display. startShow initializes the preload manager
 * once, then requests a new ad when none is held or the held one has expired, or else reposts the
 * held ad on the EventBus. Results come back through the AdLoadListener callbacks, which store and
 * post the ad or retry the request after failures.
 */
package app.ads;

import app.data.setting.PayloadWrapper;

import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.log.TZLog;

import org.greenrobot.eventbus.EventBus;

public class FlurryNativeShowManager implements AdLoadListener {
    public AdTimerBase currentAd;
    public int failCount = 0;
    public boolean initialized = false;
    public long timeoutMillis = 30000L;

    public static class SingletonHolder {
        public static FlurryNativeShowManager instance = new FlurryNativeShowManager();
    }

    public static FlurryNativeShowManager getInstance() {
        return SingletonHolder.instance;
    }

    @Override
    public void onFailure(int type) {
        TZLog.d("FlurryNativeShowMgr", "onRequestFailed");
        // Retries after the first and second consecutive failures; the third resets the count to 0
        // and gives up, so one request gets at most two retries.
        int i = this.failCount + 1;
        this.failCount = i;
        if (i < 3) {
            DTApplication.getInstance().postDelayedOnMain(new Runnable() {
                @Override
                public void run() {
                    AdPreloadManager.getInstance().showAd(22, FlurryNativeShowManager.this, DTApplication.getInstance().getDtActivity());
                }
            }, 100L);
            return;
        }
        this.failCount = 0;
    }

    @Override
    public void onLoaded(AdTimerBase ad) {
        TZLog.d("FlurryNativeShowMgr", "onRequestSuccess show ad now");
        this.failCount = 0;
        this.currentAd = ad;
        // Applies the 30000 ms interval to the loaded ad before it is broadcast.
        ad.setInterval(this.timeoutMillis);
        EventBus.getDefault().post(new PayloadWrapper(ad));
    }

    public void startShow() {
        TZLog.d("FlurryNativeShowMgr", "start show flurry native");
        if (!this.initialized) {
            AdPreloadManager.getInstance().init(DTApplication.getInstance());
            this.initialized = true;
        }
        if (this.currentAd == null || this.currentAd.isExpired()) {
            AdPreloadManager.getInstance().showAd(22, this, DTApplication.getInstance().getDtActivity());
            return;
        }
        EventBus.getDefault().post(new PayloadWrapper(this.currentAd));
    }
}
