package app.ads;

import android.app.Activity;
import android.content.Context;

import ads.region.RegionConfig;
import app.settings.AppConstants;
import app.core.AppInfo;
import app.lorvilor.OfferHelper;

import java.util.ArrayList;
import java.util.HashMap;

import me.elrania.app.im.adinterface.FlurryNativeAdFetchEvent;
import me.elrania.app.im.adinterface.NativeAd;
import me.elrania.app.im.adinterface.NativeAdInfo;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.DTTimer;
import me.syvovik.app.im.log.TZLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Feeds type 22 native ads to one AdLoadListener. showedAds holds ads already displayed, counted
 * as duplicates by formatted title, and is the fallback when a fetch fails or times out.
 */
public class FlurryNativeManager implements AdDisplayCallback, DTTimer.OnTimerListener {
    public HashMap<String, String> adParams = new HashMap<>();
    public AdLoadListener listener;
    public boolean initialized = false;
    public NativeAd nativeAd;
    /**
     * Starts true so that fetch events arriving before showAd has asked for anything are ignored
     * by onEventMainThread.
     */
    public boolean fetched = true;
    public boolean adShown = false;
    public Context context;
    public ArrayList<NativeAdInfo> showedAds = new ArrayList<>();
    public DTTimer timer;

    public FlurryNativeManager(Context context) {
        this.context = context;
    }

    public static String getAdUserId() {
        String adUserId = "And." + AppInfo.getInstance().getUserNumber() + "-" + TpClient.getInstance().getDeviceId();
        TZLog.i("FlurryNativeManager", "FlurryNativeManager getAdUserId = " + adUserId);
        return adUserId;
    }

    @Override
    public void onAdEvent(AdLoadListener li) {
        TZLog.i("FlurryNativeManager", "FlurryNativeManager set ad listener");
        this.listener = li;
    }

    /**
     * Duplicates are judged by formatted title, not by identity, so two info objects with the same
     * title count as one.
     */
    public void addShowedAd(NativeAdInfo ad) {
        if (indexOfShowedAd(ad) < 0) {
            this.showedAds.add(ad);
        }
    }

    public final void resetNativeAds(Activity activity) {
        this.nativeAd.resetNativeAds(activity, null);
    }

    /**
     * Returns the first showed ad whose formatted title differs from the given ad's. With a null
     * argument it returns the first showed ad. Returns null when the list is empty or every entry
     * matches.
     */
    public NativeAdInfo findAlternativeAd(NativeAdInfo filteroutAd) {
        String title;
        NativeAdInfo firstShowedAd = null;
        if (this.showedAds != null) {
            if (!this.showedAds.isEmpty()) {
                boolean filterOut = filteroutAd != null;
                if (filterOut) {
                    title = OfferHelper.formatOfferTitle(filteroutAd.title);
                } else {
                    title = null;
                }
                for (int i = 0; i < this.showedAds.size(); i++) {
                    firstShowedAd = this.showedAds.get(i);
                    String curTitle = OfferHelper.formatOfferTitle(firstShowedAd.title);
                    if (!filterOut || !curTitle.equals(title)) {
                        return firstShowedAd;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Position of the first showed ad with the same formatted title, or -1 when there is none.
     */
    public final int indexOfShowedAd(NativeAdInfo ad) {
        int index = -1;
        String filteredTitle = OfferHelper.formatOfferTitle(ad.title);
        for (int i = 0; i < this.showedAds.size(); i++) {
            if (OfferHelper.formatOfferTitle(this.showedAds.get(i).title).equals(filteredTitle)) {
                return i;
            }
        }
        return index;
    }

    /**
     * Runs once per instance. initialized is set even when no NativeAd component is found, so a
     * later call does not look it up again.
     */
    public void init() {
        TZLog.i("FlurryNativeManager", "jdoe ad init FlurryNativeManager init begin");
        if (!this.initialized) {
            this.initialized = true;
            if (this.nativeAd == null) {
                this.nativeAd = (NativeAd) RegionConfig.getInstance().getAdCom(3);
            }
            if (this.nativeAd != null) {
                TZLog.i("FlurryNativeManager", "FlurryNativeManager init set key");
                this.adParams.put("apiKey", AppConstants.flurryApiKey);
                this.adParams.put("nativeAdSpace", AppConstants.streamAdSpaceName);
            }
            // Without this registration onEventMainThread never receives fetch events.
            EventBus.getDefault().register(this);
            TZLog.i("FlurryNativeManager", "FlurryNativeManager init end");
        }
    }

    public void removeShowedAd(NativeAdInfo ad) {
        int index = indexOfShowedAd(ad);
        if (index >= 0) {
            this.showedAds.remove(index);
        }
    }

    /**
     * A clicked ad is not offered again: it leaves the showed list that findAlternativeAd and
     * handleFetchedAd fall back on (its title is kept as clicked by the view).
     */
    public void addClickedAdInfo(NativeAdInfo ad) {
        removeShowedAd(ad);
    }

    /**
     * Hands an ad to the listener, skipping ones already clicked. Returns false only after
     * reporting failure. With no listener set it does nothing and returns true.
     */
    public final boolean handleFetchedAd(NativeAdInfo ad) {
        if (this.listener != null) {
            TZLog.i("FlurryNativeManager", "responseFetchedAds adInfo = " + ad.toString());
            // skip ads the user already clicked, at most 10 times
            int curLoop = 0;
            // At most 10 clicked candidates are skipped. After that the first showed ad is used,
            // or failure is reported if the list is empty.
            while (curLoop < 10) {
                if (ad == null) {
                    // Substituting the first showed ad here does not count toward the 10 tries.
                    if (this.showedAds.size() > 0) {
                        ad = this.showedAds.get(0);
                        TZLog.i("FlurryNativeManager", "ad info is null from sdk, use showed ad in showedList, ad info: " + ad);
                        continue;
                    }
                    TZLog.i("FlurryNativeManager", "adInfo is null");
                    this.listener.onFailure(22);
                    return false;
                }
                if (!ShowcaseAdDisplayManager.getInstance().hasClicked(ad.title, 22)) {
                    break;
                }
                TZLog.i("FlurryNativeManager", "adInfo is clicked title is " + ad.title);
                if (this.nativeAd != null) {
                    ad = this.nativeAd.getNextAdInfo();
                }
                curLoop++;
            }
            if (curLoop >= 10) {
                if (this.showedAds.size() > 0) {
                    ad = this.showedAds.get(0);
                    TZLog.i("FlurryNativeManager", "adInfo is 10 clicked, use showed ad in showedList, ad info: " + ad);
                } else {
                    TZLog.i("FlurryNativeManager", "adInfo is 10 clicked");
                    this.listener.onFailure(22);
                    return false;
                }
            }
            if (this.nativeAd != null) {
                FlurryNativeAdView view2 = new FlurryNativeAdView(this.context, this.nativeAd);
                view2.bindAd(ad);
                view2.setType(22);
                this.listener.onLoaded(view2);
            }
        }
        return true;
    }

    /**
     * Restarts a one-shot 10-second timeout. Any earlier timer is stopped and replaced.
     */
    public void startTimer() {
        stopTimer();
        if (this.timer == null) {
            this.timer = new DTTimer(10000L, false, this);
        }
        this.timer.start();
    }

    public void stopTimer() {
        if (this.timer != null) {
            this.timer.stop();
            this.timer = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FlurryNativeAdFetchEvent event) {
        TZLog.i("FlurryNativeManager", "FlurryNativeManager onEventMainThread Native AD info is fetched  mIsFetched " + this.fetched);
        // Acts only while a fetch is outstanding. Setting fetched and clearing the fetch listener
        // first keeps a second event from handling the same fetch.
        if (this.nativeAd != null && !this.fetched) {
            stopTimer();
            NativeAdInfo adInfo = this.nativeAd.getNextAdInfo();
            this.fetched = true;
            this.nativeAd.setNativeAdFetchListener(null);
            if (adInfo != null) {
                // fetched ends up false only if handleFetchedAd reported failure.
                this.fetched = handleFetchedAd(adInfo);
            } else if (this.listener != null) {
                this.listener.onFailure(22);
                this.listener = null;
            }
        }
    }

    @Override
    public void onTimer(DTTimer timer) {
        TZLog.i("FlurryNativeManager", "FlurryNativeManager request ad timeout");
        stopTimer();
        if (this.showedAds.size() > 0) {
            handleFetchedAd(this.showedAds.get(0));
        } else if (this.listener != null) {
            this.listener.onFailure(22);
            this.listener = null;
        }
    }

    @Override
    public void showAd(Activity activity) {
        TZLog.i("FlurryNativeManager", "FlurryNativeManager show ad");
        if (this.nativeAd == null) {
            if (this.listener != null) {
                this.listener.onFailure(22);
                this.listener = null;
            }
            return;
        }
        // The SDK is initialised and reset only on the first showAd call. Later calls just read
        // the next cached ad.
        if (!this.adShown) {
            this.adShown = true;
            if (this.nativeAd != null) {
                this.nativeAd.init(activity, FlurryNativeManager.getAdUserId(), null, this.adParams);
                this.fetched = false;
                resetNativeAds(activity);
            }
        }
        if (this.nativeAd != null) {
            NativeAdInfo adInfo = this.nativeAd.getNextAdInfo();
            if (adInfo != null) {
                handleFetchedAd(adInfo);
            } else {
                // No ad is ready yet. This marks a fetch as outstanding so the fetch event is
                // handled, and the timer bounds the wait.
                this.fetched = false;
                startTimer();
            }
        }
    }
}
