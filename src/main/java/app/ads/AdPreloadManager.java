/*
 * Creates four ad loaders once, then routes show requests to them by ad type. init sets up the
 * loaders in a fixed order (banner, interstitial, native, reward) behind a flag, so repeated calls
 * do nothing. showAd maps a numeric type to one loader and passes it to showLoadedAd. showLoadedAd
 * attaches the caller's listener before asking the loader to show, or reports failure for that
 * type when the loader is missing.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;

public class AdPreloadManager {
    public AmazonManager bannerLoader;
    public AdMobManager interstitialLoader;
    public PubNativeManager nativeLoader;
    public FlurryNativeManager rewardLoader;
    public boolean initialized = false;

    /**
     * The shared instance is built when InstanceHolder is first initialized, which the JVM does
     * once without extra locking.
     */
    public static AdPreloadManager getInstance() {
        return InstanceHolder.instance;
    }

    public static class InstanceHolder {
        public static AdPreloadManager instance = new AdPreloadManager();
    }

    public void init(Context context) {
        if(!initialized) {
            // The flag is set before any loader is created, so a later call returns at once even
            // while this one is still running.
            initialized = true;

            initBannerLoader();
            initInterstitialLoader(context);
            initNativeLoader(context);
            initRewardLoader(context);
        }
    }

    public void initInterstitialLoader(Context context) {
        if(interstitialLoader == null)
            interstitialLoader = new AdMobManager(context);
        if(interstitialLoader != null)
            interstitialLoader.initRequest();
    }

    public void initBannerLoader() {
        if(bannerLoader == null)
            bannerLoader = new AmazonManager();
        if(bannerLoader != null)
            bannerLoader.init();
    }

    public void initRewardLoader(Context context) {
        if(rewardLoader == null)
            rewardLoader = new FlurryNativeManager(context);
        if(rewardLoader != null)
            rewardLoader.init();
    }

    public void initNativeLoader(Context context) {
        if(nativeLoader == null)
            nativeLoader = new PubNativeManager(context);
        if(nativeLoader != null)
            nativeLoader.initRequest();
    }

    /**
     * Type values other than 22, 26, 27 and 28 match no case, so nothing is shown and the listener
     * is not called.
     */
    public void showAd(int adType, AdLoadListener listener, Activity activity) {
        switch (adType) {
            case 22:
                showLoadedAd(rewardLoader, listener, activity, adType);
                break;
            case 27:
                showLoadedAd(nativeLoader, listener, activity, adType);
                break;
            case 28:
                showLoadedAd(interstitialLoader, listener, activity, adType);
                break;
            case 26:
                showLoadedAd(bannerLoader, listener, activity, adType);
                break;
        }
    }

    public void showLoadedAd(AdDisplayCallback manager, AdLoadListener listener, Activity activity, int adType) {
        if(manager != null) {
            manager.onAdEvent(listener);
            manager.showAd(activity);
        } else {
            // A type whose loader was never created ends here; for example, showAd(28, …) before
            // init calls onFailure(28).
            listener.onFailure(adType);
        }
    }

}
