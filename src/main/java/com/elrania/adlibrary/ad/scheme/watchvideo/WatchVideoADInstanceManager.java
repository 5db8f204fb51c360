/*
 * Wraps one shared AdProxyManager behind a singleton for video and interstitial ads.
 * initWatchVideoADManager has to run first. It keeps the activity, creates the proxy from the
 * application context, builds three fixed ad configurations, and passes them to the proxy's
 * loadAds with the caller's load and play listeners. Every other instance method except
 * initAdConfigurations, changeinitAdConfigurations, isInited and getAdInstanceConfigurationList
 * forwards one call to the proxy. Before init, those methods throw NullPointerException on the
 * null proxy field. What each forwarding method does is decided by the proxy method it calls.
 */
package com.elrania.adlibrary.ad.scheme.watchvideo;

import android.app.Activity;

import com.elrania.adlibrary.ad.adinstance.mopub.MopubInterstitialServiceImpl;
import com.elrania.adlibrary.ad.adinstance.mopub.MopubVideoServiceImpl;

import app.ad.base.AdLoadListenerAdapter;
import app.ad.base.AdPlayListenerAdapter;
import ad.instance.service.AdInstanceService;
import ad.manager.AdProxyManager;
import ads.config.AdInstanceConfiguration;
import ads.listener.AdInstanceLoadPlayListener;

import java.util.ArrayList;
import java.util.List;

import me.elrania.baseadlibrary.ad.data.EnumAdType;

public class WatchVideoADInstanceManager {
    public static final String TAG = "WatchVideoADInstanceManager";
    public Activity mActivity;

    /**
     * holder of the singleton instance
     */
    public static class InterstitialManagerHolder {
        /**
         * Created when the holder class is first initialized, which happens on the first
         * newInstance call; later calls get this same object.
         */
        public static final WatchVideoADInstanceManager INSTANCE = new WatchVideoADInstanceManager();
    }

    /**
     * returns the singleton instance of this class
     */
    public static WatchVideoADInstanceManager newInstance() {
        return InterstitialManagerHolder.INSTANCE;
    }

    private WatchVideoADInstanceManager() {

    }

    /**
     * Null until initWatchVideoADManager assigns it, and each init call replaces it with a new
     * proxy.
     */
    public AdProxyManager adInstanceProxyIManagerService;

    /**
     * Empty until init replaces it with the list from initAdConfigurations;
     * getAdInstanceConfigurationList returns this same object.
     */
    public List<AdInstanceConfiguration> adInstanceConfigurationList = new ArrayList<>();

    /**
     * @param activity
     * @param vipListener
     * @param playListenerAdapter
     */
    public void initWatchVideoADManager(Activity activity, AdLoadListenerAdapter vipListener,
                                 AdPlayListenerAdapter playListenerAdapter) {
        // Must be set before initAdConfigurations runs, because two of the configurations take
        // mActivity through setActivity; isInited tests only this field.
        mActivity = activity;
        // The proxy gets the application context and a fixed string, while the activity itself
        // reaches only the configurations that call setActivity.
        adInstanceProxyIManagerService = new AdProxyManager(mActivity.getApplicationContext() , "哈哈哈哈");
        // initAdConfigurations returns the built configurations, which loadAds receives.
        adInstanceConfigurationList = initAdConfigurations();

        adInstanceProxyIManagerService.loadAds(mActivity.getApplicationContext(), adInstanceConfigurationList,
                vipListener, playListenerAdapter);

    }

    public boolean isInited() {
        return mActivity != null;
    }

    /**
     * Builds the ad configurations and adds each of them to the returned list.
     */
    public List<AdInstanceConfiguration> initAdConfigurations() {
        // Builds three configurations in order. The first is provider type 23 as a video ad with a
        // user id and no service class. The next two are types 6 and 7 with provider item "2" and
        // the MoPub interstitial and video service classes. All three turn off reloading
        // themselves and preloading the next ad after a successful play, allow 50 plays per
        // provider type and per placement, and time out loading after 3000 ms. A new list is built
        // on every call.
        List<AdInstanceConfiguration> adInstanceConfigurations = new ArrayList<>();
        int adProviderType = 23;
        String placementId =  "YOUR_VIDEO_PLACEMENT_ID";
        AdInstanceConfiguration.AdInstanceConfigurationBuilder builder = new AdInstanceConfiguration.AdInstanceConfigurationBuilder();
        builder.setAdPlacementId(placementId);
        builder.setAdType(EnumAdType.AD_TYPE_VIDEO);
        builder.setUserId("YOUR_USER_ID");
        builder.setAdProviderType(adProviderType);
        builder.setPlaySuccessReloadSelf(false);
        builder.setPlaySuccessPreloadNext(false);
        builder.setPlayTimesByAdProviderType(50);
        builder.setPlayTimesByAdPlacementId(50);
        builder.setLoadTimeoutMilliseconds(3000L);
        adInstanceConfigurations.add(builder.build());

        AdInstanceConfiguration.AdInstanceConfigurationBuilder builder2 = new AdInstanceConfiguration.AdInstanceConfigurationBuilder();
        builder2.setProviderItem("2");
        builder2.setAdProviderType(6);
        builder2.setPlaySuccessReloadSelf(false);
        builder2.setPlaySuccessPreloadNext(false);
        builder2.setAdPlacementId("YOUR_MOPUB_INTERSTITIAL_AD_UNIT_ID");
        builder2.setPlayTimesByAdProviderType(50);
        builder2.setPlayTimesByAdPlacementId(50);
        builder2.setLoadTimeoutMilliseconds(3000L);
        builder2.setClazz(MopubInterstitialServiceImpl.class);
        builder2.setActivity(mActivity);
        adInstanceConfigurations.add(builder2.build());

        AdInstanceConfiguration.AdInstanceConfigurationBuilder builder3 = new AdInstanceConfiguration.AdInstanceConfigurationBuilder();
        builder3.setProviderItem("2");
        builder3.setAdProviderType(7);
        builder3.setPlaySuccessReloadSelf(false);
        builder3.setPlaySuccessPreloadNext(false);
        builder3.setAdPlacementId("YOUR_MOPUB_VIDEO_AD_UNIT_ID");
        builder3.setUserId("aaa");
        builder3.setPlayTimesByAdProviderType(50);
        builder3.setPlayTimesByAdPlacementId(50);
        builder3.setLoadTimeoutMilliseconds(3000L);
        builder3.setClazz(MopubVideoServiceImpl.class);
        builder3.setActivity(mActivity);
        adInstanceConfigurations.add(builder3.build());

        return adInstanceConfigurations;
    }


    public List<AdInstanceConfiguration> changeinitAdConfigurations() {
        // Returns a new empty list on each call and reads or changes no state.
        return new ArrayList<>();
    }

    /**
     * @param adPosition
     */
    public void loadAllAds(final int adPosition) {

        // Only sets the proxy's ad position; no load call is made here.
        adInstanceProxyIManagerService.setAdPosition(adPosition);

    }

    /**
     * @param adLimit the single ad limit
     */
    public void loadOneAndPlayOne(int adLimit) {

        // Only passes adLimit to the proxy's setAdLimit.
        adInstanceProxyIManagerService.setAdLimit(adLimit);

    }

    /**
     * @param adType
     */
    public void playAllAds(int adType) {
        // Forwards the type to removeAdCache; nothing is played here.
        adInstanceProxyIManagerService.removeAdCache(adType);
    }

    /**
     * @param adType
     */
    public void playOneAndLoadNext(int adType) {
        // Forwards the type to the proxy's removeAdByType.
        adInstanceProxyIManagerService.removeAdByType(adType);
    }

    /**
     * Destroy all ads
     */
    public void destroyAllAds() {
        adInstanceProxyIManagerService.destroy();
    }


    public List<AdInstanceConfiguration> getAdInstanceConfigurationList() {
        return adInstanceConfigurationList;
    }

    /**
     * 播放广告
     *
     * @param instanceService
     */
    public void play(AdInstanceService instanceService) {
        // Hands the given service to the proxy's preloadAd.
        adInstanceProxyIManagerService.preloadAd(instanceService);
    }

    /**
     * @param adPosition
     * @param priorityList
     */
    public void loadAllAds(int adPosition, List<Integer> priorityList) {
        // Passes the position and priority order to the proxy's setPriorityList; nothing else is
        // loaded here.
        adInstanceProxyIManagerService.setPriorityList(adPosition, priorityList);

    }

    /**
     * @param adPosition
     * @param listener
     */
    public void playAllAds(int adPosition, AdInstanceLoadPlayListener listener) {
        // The only forwarding method that takes a listener; loadAdWithCallback receives both the
        // position and the listener.
        adInstanceProxyIManagerService.loadAdWithCallback(adPosition, listener);
    }

    public void loadAllAds() {
        // Forwards to resetAds and passes no arguments.
        adInstanceProxyIManagerService.resetAds();
    }

    public void playAllAds() {
        adInstanceProxyIManagerService.clearAdCache();
    }

    public void loadAllWithTheSameTime() {

        // Forwards to cancelAds and passes no arguments.
        adInstanceProxyIManagerService.cancelAds();
    }

    public void loadOneAndPlayOne() {

        adInstanceProxyIManagerService.pauseAllAds();
    }

    public void playOneAndLoadNext() {

        adInstanceProxyIManagerService.clearAllAds();
    }

    public void loadOneAd(AdInstanceService adInstanceService) {

        // Forwards the given service to the proxy's removeAd.
        adInstanceProxyIManagerService.removeAd(adInstanceService);
    }
}
