/*
 * Drives rewarded video playback through one shared AdProxyManager. init reads the per-position
 * video and interstitial provider lists from VideoInterstitialConfig, turns them into
 * AdInstanceConfiguration objects and starts loading. Later, loadAndPlay, playCachedVideo and
 * preCache hand that manager the playable video subset. Configurations are built type by type, and
 * a marker entry in the video list is expanded into the blacklist-filtered interstitial list. The
 * shared load and play listeners forward manager events to one registered
 * VideoInterstitialStategyListener, send analytics events and queue a new preload after a close.
 * State lives in the singleton's fields, so init has to run before the methods that use the
 * manager it creates.
 */
package com.elrania.adlibrary.ad.scheme.watchvideo;

import android.app.Activity;
import android.content.Context;

import com.elrania.adlibrary.utils.EventConstant;

import app.ad.base.AdLoadListenerAdapter;
import app.ad.base.AdPlayListenerAdapter;
import ad.instance.service.AdLoadListener;
import ad.instance.service.AdPlayListener;
import ad.manager.AdProxyManager;
import ads.manager.data.AdInstanceLoadAndPlayManagerData;
import ads.manager.data.VideoListLimitData;
import app.error.ErrorMsg;
import ads.config.AdInstanceConfiguration;
import ads.listener.AdInstanceLoadPlayListener;
import ads.listener.AdInstanceLoadPlayListenerAdapter;
import common.utils.core.base.check.BaseCheckUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.elrania.baseadlibrary.ad.data.EnumAdType;

/**
 * 受益型的视频观看策略管理类
 * 1.全部预缓存策略
 * 2.视频播放成功即缓存+播放策略
 */

public class WatchVideoStrategy implements IBaseStrategy {

    public static final String TAG = "WatchVideoStrategy";

    /**
     * Created by init or replaced by the resetConfigurations variants; it is null before init and
     * again after stopAll. loadAndPlay, playCachedVideo, preCache, playAll and loadAll call it
     * directly, so they need init to have run first.
     */
    public AdProxyManager adInstanceProxyIManagerService;

    /**
     * Only configurations built after this call pick up the flag, since generalCommonAdBuilder
     * copies mIsTestMode into each builder.
     */
    public void setTestMode(boolean testMode) {
        this.mIsTestMode = testMode;
    }

    /**
     * @param originalAdList 广告配置列表
     * @param blackAdList    广告黑名单配置列表
     * @return 处理完黑名单过滤的广告配置列表
     */
    public static List<Integer> filterAdListWithBlackList(List<Integer> originalAdList, List<Integer> blackAdList) {
        // Types are compared through getOriginalAdProviderType, so a blacklisted type removes
        // every type in its group. With original [3, 28, 4] and blacklist [33], both 3 and 33 map
        // to 3, so the result is [28, 4]. Order and duplicates of the original list are kept.
        List<Integer> resultAdList;
        List<Integer> originalInterstitialAdList = new ArrayList<>(originalAdList);

        // With an empty blacklist the result is the copy made above, so the caller never gets back
        // the list object it passed in.
        if (blackAdList.size() > 0) {
            resultAdList = new ArrayList<>();
            for (int originalInterstitialAdProviderType : originalInterstitialAdList) {
                boolean isFiltered = false;
                for (int blackAdProviderType : blackAdList) {
                    if (getOriginalAdProviderType(blackAdProviderType) == getOriginalAdProviderType(originalInterstitialAdProviderType)) {
                        isFiltered = true;
                        break;
                    }
                }
                if (!isFiltered) {
                    resultAdList.add(originalInterstitialAdProviderType);
                }
            }
        } else {
            resultAdList = originalInterstitialAdList;
        }

        String debugInfo = "filterAdListWithBlackList originalAdList = " + Arrays.toString(originalAdList.toArray())
                + "  blackAdList = " + Arrays.toString(blackAdList.toArray())
                + "  resultAdList = " + Arrays.toString(resultAdList.toArray());

        return resultAdList;
    }

    /**
     * Held weakly so the singleton does not keep an activity alive. The builders and
     * getVideoListLimitData read it, and get() returns null once the activity is collected.
     */
    public WeakReference<Activity> activityWeakReference;

    /**
     * Applied only to the interstitial list that the marker entry expands into in
     * initAdConfigurations; entries of the video list are not filtered by it.
     */
    public List<Integer> mFilterAdProviderTypes = new ArrayList<>();

    public List<Integer> mVideoAdList;
    public List<Integer> mInterstitialAdList;
    /**
     * 是否进行广告的初始化流程，
     * 否则就等到真正加载的时候再初始化
     */
    public boolean isFirstAdNeedInit = true;

    /**
     * Given in seconds and multiplied by 1000 in generalCommonAdBuilder. The initial 30 gives
     * 30000 ms; once resetConfig sets 2, every later configuration gets 2000 ms.
     */
    public int mLoadTimeOutSecond = WatchVideoStrategy.DEFAULT_PRECACHE_LOAD_TIMEOUT_TIME;// 加载广告超时时间
    public boolean mIsTestMode = false;//是否是Debug状态

    /**
     * Set by init, loadAndPlay and playCachedVideo. It selects the provider lists, the placement
     * ids and the analytics labels.
     */
    public int mAdPosition = 0;

    /**
     * When this is null, the shared listeners also skip their analytics events, the last-play
     * record and the re-preload after a close.
     */
    public VideoInterstitialStategyListener mWatchVideoStategyManagerListener;

    /**
     * Both onAdPlayStart and onAdPlaySucceeded forward to onAdShowing, so the registered listener
     * can receive onAdShowing from either callback.
     */
    public AdPlayListener adPlayCallbackListener = new AdPlayListener() {

        @Override
        public void onAdPlayStart(AdInstanceConfiguration adConfig) {
            String infoStr = "onAdPlayStart_adProviderType=" + adConfig.adProviderType;

            if (mWatchVideoStategyManagerListener != null) {
                mWatchVideoStategyManagerListener.onAdShowing(adConfig);
                EventConstant.event("videoCategory", "show_success", EventConstant.makeInterstitialLabel(adConfig.adProviderType, mAdPosition, adConfig.adPlacementId));

                // Recorded only when a listener is registered, because it sits inside the null
                // check.
                VideoInterstitialConfig.getInstance().addLastVideoPlayAd(new LastPlayAd(adConfig.adProviderType));
            }
        }

        @Override
        public void onAdPlaySucceeded(AdInstanceConfiguration adConfig) {
            String infoStr = "onAdPlaySucceeded_adProviderType=" + adConfig.adProviderType;

            if (mWatchVideoStategyManagerListener != null) {
                mWatchVideoStategyManagerListener.onAdShowing(adConfig);
            }
        }

        @Override
        public void onAdOpened(AdInstanceConfiguration adConfig) {
            String infoStr = "onAdOpened_adProviderType=" + adConfig.adProviderType;
        }

        @Override
        public void onAdClosed(AdInstanceConfiguration adConfig) {
            String infoStr = "onAdClosed_adProviderType=" + adConfig.adProviderType;
            infoStr = "onAdClosed hasAvailable = " + isCachedVideo();

            if (mWatchVideoStategyManagerListener != null) {
                mWatchVideoStategyManagerListener.onAdClosed(adConfig);
                EventConstant.event("videoCategory", "close", EventConstant.makeInterstitialLabel(adConfig.adProviderType, mAdPosition, adConfig.adPlacementId));

                // After a close, the playable video list is handed back to the manager through
                // setPriorityList, so that the next request can find a cached video.
                preCache(); // 开始预加载视频广告
            }
        }

        @Override
        public void onAdClick(AdInstanceConfiguration adConfig) {
            String infoStr = "onAdPlaySucceeded_adProviderType=" + adConfig.adProviderType;
            if (mWatchVideoStategyManagerListener != null) {
                mWatchVideoStategyManagerListener.onAdClick(adConfig);
                EventConstant.event("videoCategory", "click", EventConstant.makeInterstitialLabel(adConfig.adProviderType, mAdPosition, adConfig.adPlacementId));
            }
        }

        @Override
        public void onAdPlayError(ErrorMsg errorMsg) {
            String infoStr = "onAdPlayError_" + errorMsg.toString();
            if (mWatchVideoStategyManagerListener != null) {
                // Play errors and load errors both arrive at the listener's onAdPlayError with the
                // ErrorMsg's ad info, so the listener cannot tell them apart by method.
                mWatchVideoStategyManagerListener.onAdPlayError(errorMsg.getAdInfo());
            }
        }

        @Override
        public void onAdEnded(AdInstanceConfiguration adConfig) {
            String infoStr = "onAdEnded_adProviderType=" + adConfig.adProviderType;
            if (mWatchVideoStategyManagerListener != null) {
                // The end of playback is reported as onAdComplete, which is separate from
                // onAdClosed.
                mWatchVideoStategyManagerListener.onAdComplete(adConfig);
            }
        }
    };

    /**
     * A successful load is reported as onAdCached; onAdLoadReceived forwards nothing.
     */
    public AdLoadListener adLoadCallbackListener = new AdLoadListener() {

        @Override
        public void onAdLoadStart(AdInstanceConfiguration adConfig) {
            String infoStr = "onAdLoadStart_adProviderType=" + adConfig.adProviderType;
            if (mWatchVideoStategyManagerListener != null) {
                mWatchVideoStategyManagerListener.onAdStartLoading(adConfig);
            }
        }

        @Override
        public void onAdLoadError(ErrorMsg errorMsg) {
            String infoStr = "onAdLoadError=" + errorMsg.toString();

            if (mWatchVideoStategyManagerListener != null) {
                mWatchVideoStategyManagerListener.onAdPlayError(errorMsg.getAdInfo());
            }
        }

        @Override
        public void onAdLoadSucceeded(AdInstanceConfiguration adConfig) {
            String infoStr = "onAdLoadSucceeded_adProviderType=" + adConfig.adProviderType;

            if (mWatchVideoStategyManagerListener != null) {
                mWatchVideoStategyManagerListener.onAdCached(adConfig);
            }
        }

        @Override
        public void onAdLoadReceived(AdInstanceConfiguration adConfig) {
            String infoStr = "onAdLoadReceived_adProviderType=" + adConfig.adProviderType;
        }
    };

    /**
     * Default for mLoadTimeOutSecond, used by the configurations init builds before any play
     * request.
     */
    public static final int DEFAULT_PRECACHE_LOAD_TIMEOUT_TIME = 30;// 预加载超时时间

    /**
     * Shorter timeout that resetConfig switches to for the configurations it builds at play time.
     */
    public static final int DEFAULT_LOAD_TIMEOUT_TIME = 2;// 广告超时时间

    @Override
    public String getStrategyKeyName() {
        return "WatchVideoStrategy";
    }

    /**
     * Holder idiom: the JVM creates INSTANCE when WatchVideoStrategyHolder is first loaded, which
     * happens on the first getInstance call.
     */
    public static WatchVideoStrategy getInstance() {
        return WatchVideoStrategyHolder.INSTANCE;
    }

    public static final class WatchVideoStrategyHolder {
        public static WatchVideoStrategy INSTANCE = new WatchVideoStrategy();
    }

    public Context mContext;

    /**
     * 初始化并加载广告
     */
    public void init(Activity activity, int adPosition) {
        // The weak reference and the position are stored before any configuration is built,
        // because getVideoListLimitData and generalCommonAdBuilder read them.
        BaseCheckUtil.checkNotNull(activity);
        activityWeakReference = new WeakReference<Activity>(activity);

        BaseCheckUtil.checkNotNull(activity);
        Activity mActivity = activity;

        mAdPosition = adPosition;

        List<Integer> videoAdList = VideoInterstitialConfig.getInstance().getVideoAdListWithPosition(mAdPosition);
        List<Integer> interstitialAdList = VideoInterstitialConfig.getInstance().getInterstitialAdListWithPosition(mAdPosition);

        mVideoAdList = videoAdList;
        mInterstitialAdList = interstitialAdList;

        // The first call creates the manager from the application context, sets its video play
        // limit and starts loading. Later calls keep the existing manager and only push in
        // configurations rebuilt from the lists just read.
        if (adInstanceProxyIManagerService == null) {
            // mContext is assigned only here, and resetConfigurations(List) builds its new manager
            // from it, so that method needs an earlier init.
            mContext = mActivity.getApplicationContext();
            Context applicationContext = mActivity.getApplicationContext();
            adInstanceProxyIManagerService = new AdProxyManager(applicationContext, "LogWatchVideo");

            String videoListLimitDataStr = "init___videoListLimitData=" + getVideoListLimitData().toString();
            adInstanceProxyIManagerService.setVideoListLimit(getVideoListLimitData());

            adInstanceProxyIManagerService.loadAds(mContext, initAdConfigurations(mVideoAdList, mInterstitialAdList), adLoadCallbackListener, adPlayCallbackListener);
        } else {
            resetConfigurations();
        }

        String infoStr = "init adList = " + Arrays.toString(videoAdList.toArray()) + " interstitialAdList = " + Arrays.toString(interstitialAdList.toArray());
    }

    /**
     * Walks the video list in order and builds one configuration per accepted type, replacing an
     * entry of 98 with the filtered interstitial list. Types that getAdInstanceConfigurationByType
     * rejects are skipped. For example, video list [4, 98, 6] with interstitial list [28, 111] and
     * no blacklist gives the order 4, 28, 111, 6.
     */
    public List<AdInstanceConfiguration> initAdConfigurations(List<Integer> videoAdList, List<Integer> interstitialAdList) {
        List<AdInstanceConfiguration> adInstanceConfigurations = new ArrayList<>();
        // The flag starts true and flips after the first configuration is added. The builder reads
        // it before the flip, so only the first configuration gets setDelayInitUntilLoad(false)
        // and every later one delays its init until load.
        isFirstAdNeedInit = true;

        for (Integer adProviderType : videoAdList) {

            if (adProviderType == 98) { // 在此位置插入插屏广告列表
                // 按照黑名单进行过滤
                List<Integer> originalAdProviderTypeList = filterAdListWithBlackList(interstitialAdList, mFilterAdProviderTypes);

                for (int originalAdProviderType : originalAdProviderTypeList) {
                    AdInstanceConfiguration adInstanceConfiguration = getAdInstanceConfigurationByType(originalAdProviderType);
                    if (adInstanceConfiguration != null) {
                        adInstanceConfigurations.add(adInstanceConfiguration);
                        isFirstAdNeedInit = false;
                    }
                }
            } else {
                AdInstanceConfiguration adInstanceConfiguration = getAdInstanceConfigurationByType(adProviderType);
                if (adInstanceConfiguration != null) {
                    adInstanceConfigurations.add(adInstanceConfiguration);
                    isFirstAdNeedInit = false;
                }
            }
        }

        return adInstanceConfigurations;
    }

    /**
     * Collapses types into groups for blacklist comparison: 28 and 34 become 28; 3, 22 and 33
     * become 3; any other type stays itself.
     */
    public static int getOriginalAdProviderType(int adProviderType) {
        if (adProviderType == 28 || adProviderType == 34) {
            return 28;
        } else if (adProviderType == 3 || adProviderType == 22 || adProviderType == 33) {
            return 3;
        } else {
            return adProviderType;
        }
    }

    /**
     * 加载并播放视频广告
     */
    public void loadAndPlay(Activity activity, int adPosition) {
        // Uses the manager created by init. resetConfig rebuilds the configurations with the
        // 2-second timeout before the play request is made.
        activityWeakReference = new WeakReference<Activity>(activity);

        mAdPosition = adPosition;

        resetConfig();

        // First tries loadAdWithPositions with the playable video list. If that ends with zero
        // successful plays, it retries once with loadAdByTypeAndPositions on the same list, and
        // only when the retry also reports zero does the listener get onAdAllFailed.
        adInstanceProxyIManagerService.loadAdWithPositions(1, new AdInstanceLoadPlayListenerAdapter() {
            @Override
            public void onAdsPlayEnd(AdInstanceLoadAndPlayManagerData adsPlayResultManagerData) {
                if (adsPlayResultManagerData.getPlaySucceedTimes() == 0) {
                    adInstanceProxyIManagerService.loadAdByTypeAndPositions(1, new AdInstanceLoadPlayListenerAdapter() {
                        @Override
                        public void onAdsPlayEnd(AdInstanceLoadAndPlayManagerData playAdsData) {
                            String infoStr = "loadAndPlay onAdsPlayEnd playCachedVideo count = " + playAdsData.getPlaySucceedTimes();
                            if (playAdsData.getPlaySucceedTimes() == 0) {
                                if (mWatchVideoStategyManagerListener != null) {
                                    mWatchVideoStategyManagerListener.onAdAllFailed();
                                }
                            }
                        }
                    }, generalVideoAdList());
                }
            }
        }, generalVideoAdList());
    }

    /**
     * Makes the same first request as loadAndPlay, but its listener ignores every result, so
     * nothing falls back and no failure is reported. The activity reference is not refreshed, so
     * configurations use the activity from the last init or loadAndPlay.
     */
    public void playCachedVideo(int adPosition) {
        mAdPosition = adPosition;

        resetConfig();

        List<Integer> adList = generalVideoAdList();
        adInstanceProxyIManagerService.loadAdWithPositions(1, new AdInstanceLoadPlayListener() {
            @Override
            public void onAdsLoadEnd(AdInstanceLoadAndPlayManagerData adsLoadData) {
            }

            public void onAdsLoadStart() {
            }

            @Override
            public void onAdsPlayEnd(AdInstanceLoadAndPlayManagerData adsPlayData) {
            }

            public void onAdsPlayStart() {
            }
        }, adList);
    }

    /**
     * Re-reads both lists for the current position and lowers the timeout to
     * DEFAULT_LOAD_TIMEOUT_TIME. It then pushes rebuilt configurations into the existing manager
     * without creating a new one.
     */
    private void resetConfig() {
        List<Integer> videoAdList = VideoInterstitialConfig.getInstance().getVideoAdListWithPosition(mAdPosition);
        List<Integer> interstitialAdList = VideoInterstitialConfig.getInstance().getInterstitialAdListWithPosition(mAdPosition);
        mVideoAdList = videoAdList;
        mInterstitialAdList = interstitialAdList;
        mLoadTimeOutSecond = WatchVideoStrategy.DEFAULT_LOAD_TIMEOUT_TIME;

        adInstanceProxyIManagerService.updateAdConfigs(initAdConfigurations(mVideoAdList, mInterstitialAdList));
    }

    /**
     * Returns -1 when there is no manager; otherwise it returns whatever the manager reports as
     * the first ready video provider type.
     */
    public int getCachedVideoProviderType() {
        if (adInstanceProxyIManagerService == null) {
            return -1;
        }
        int hasAvailable = adInstanceProxyIManagerService.getFirstReadyProviderType(EnumAdType.AD_TYPE_VIDEO);

        return hasAvailable;
    }

    /**
     * Any non-negative provider type counts as cached, so the -1 returned when there is no manager
     * gives false.
     */
    public boolean isCachedVideo() {
        boolean isCached = getCachedVideoProviderType() >= 0;

        return isCached;
    }

    public boolean isInited() {
        return adInstanceProxyIManagerService != null;
    }

    /**
     * Reads the play limit through the application context of the weakly held activity, so
     * activityWeakReference has to be set first, as init and loadAndPlay do.
     */
    public VideoListLimitData getVideoListLimitData() {
        return new VideoListLimitData(VideoInterstitialConfig.getInstance().getVideoLimitPlayTimes(activityWeakReference.get().getApplicationContext()), this.getStrategyKeyName());
    }

    public AdInstanceConfiguration getAdInstanceConfigurationByType(int adProviderType) {
        String infoStr = "getAdInstanceConfigurationByType adType = " + adProviderType;

        // A type must be registered in AdInstanceClassMapManager and also appear in the switch
        // below to get a configuration.
        if (!AdInstanceClassMapManager.isSupportAdProviderType(adProviderType)) {
            return null;
        }

        // Each case group picks either the interstitial builder or the video builder. Types 22, 33
        // and 34, which getOriginalAdProviderType groups, fall to default and return null, as does
        // any unlisted type.
        switch (adProviderType) {
            case 28:
            case 111:
            case 130:
            case 326:
            case 1231:
            case 1236:
            case 1238:
            case 1239:
            case 1241:
            case 1246:
            case 1258:
                return generalInterstitialAdBuilder(adProviderType);

            case 3:
            case 4:
            case 6:
            case 36:
            case 110:
            case 118:
            case 120:
            case 327:
            case 1237:
            case 1242:
            case 1245:
            case 1257:

                return generalVideoAdBuilder(adProviderType);

            default:
                return null;

        }
    }

    /**
     * Holds the settings shared by both builders. The placement id set here comes from the
     * interstitial lookup, and generalVideoAdBuilder overwrites it with the video placement id.
     * The next-ad preload delay is fixed at 8000 ms.
     */
    private AdInstanceConfiguration.AdInstanceConfigurationBuilder generalCommonAdBuilder(int adProviderType) {
        AdInstanceConfiguration.AdInstanceConfigurationBuilder builder = new AdInstanceConfiguration.AdInstanceConfigurationBuilder();

        // If the activity has been collected, the builder receives the null that get() returns.
        builder.setActivity(activityWeakReference.get());
        builder.setKey(VideoInterstitialConfig.getInstance().getAppId(adProviderType));
        builder.setUserId(VideoInterstitialConfig.getInstance().getUserId());
        builder.setAdPlacementId(VideoInterstitialConfig.getInstance().getInterstitialPlacementId(adProviderType, mAdPosition));
        builder.setPosition(mAdPosition);
        builder.setLoadTimeoutMilliseconds(mLoadTimeOutSecond * 1000);
        builder.setAdProviderType(adProviderType);
        builder.setAllowPlayExceptionLimitTimes(VideoInterstitialConfig.getInstance().getAllowExceptionLimitTimes(adProviderType));
        builder.setAllowPlayMinDuration(VideoInterstitialConfig.getInstance().getAllowPlayMinDuration(adProviderType));
        builder.setPreLoadNextAdDelayMilliseconds(8000);
        builder.setExtraInputConfigurationMapData(VideoInterstitialConfig.getInstance().getExtraMap(adProviderType));
        // After a successful play the instance reloads itself and preloads the next ad, and after
        // a load error it reloads itself.
        builder.setPlaySuccessReloadSelf(true);
        builder.setPlaySuccessPreloadNext(true);
        builder.setLoadErrorReloadSelf(true);
        // Reads isFirstAdNeedInit as it stands when initAdConfigurations calls in, which decides
        // whether this instance initializes right away.
        builder.setDelayInitUntilLoad(!isFirstAdNeedInit);
        builder.setDebug(mIsTestMode);
        builder.setClazz(AdInstanceClassMapManager.getAdInstanceClassWithAdproviderType(adProviderType));

        return builder;
    }

    private AdInstanceConfiguration generalInterstitialAdBuilder(int adProviderType) {
        AdInstanceConfiguration.AdInstanceConfigurationBuilder builder =
                generalCommonAdBuilder(adProviderType);
        builder.setAdPlacementId(VideoInterstitialConfig.getInstance().getInterstitialPlacementId(adProviderType, mAdPosition));

        // Limits are looked up by the decimal string of the type, such as "28", and by type and
        // placement id joined with an underscore, such as "28_" followed by the placement id.
        builder.setPlayTimesByAdProviderType(VideoInterstitialConfig.getInstance().getInterstitialAdLimitWithAdProviderType("" + adProviderType));
        builder.setPlayTimesByAdPlacementId(VideoInterstitialConfig.getInstance().getInterstitialAdLimitWithPlacementId(adProviderType + "_" + VideoInterstitialConfig.getInstance().getInterstitialPlacementId(adProviderType, mAdPosition)));

        builder.setAdType(EnumAdType.AD_TYPE_INTERSTITIAL);

        return builder.build();
    }

    private AdInstanceConfiguration generalVideoAdBuilder(int adProviderType) {
        AdInstanceConfiguration.AdInstanceConfigurationBuilder builder =
                generalCommonAdBuilder(adProviderType);
        builder.setAdPlacementId(VideoInterstitialConfig.getInstance().getVideoPlacementId(adProviderType, mAdPosition));
        // Only video configurations carry per-type play-times data; the interstitial builder does
        // not set it.
        builder.setVideoAdPlayTimesData(VideoInterstitialConfig.getInstance().getVideoAdInstancePlayTimesData(adProviderType));

        builder.setPlayTimesByAdProviderType(VideoInterstitialConfig.getInstance().getVideoAdLimitWithAdProviderType("" + adProviderType));
        builder.setPlayTimesByAdPlacementId(VideoInterstitialConfig.getInstance().getVideoAdLimitWithPlacementId(adProviderType + "_" + VideoInterstitialConfig.getInstance().getVideoPlacementId(adProviderType, mAdPosition)));

        builder.setAdType(EnumAdType.AD_TYPE_VIDEO);

        return builder.build();
    }

    /**
     * Clears the ad cache of the shared manager.
     */
    public void playAll() {
        adInstanceProxyIManagerService.clearAdCache();
    }

    /**
     * Resets the ads held by the shared manager.
     */
    public void loadAll() {
        adInstanceProxyIManagerService.resetAds();
    }

    /**
     * 预加载操作
     */
    public void preCache() {
        // Passes only the playable video types, in configured order, to setPriorityList.
        // Interstitial types and the marker entry are dropped by generalVideoAdList.
        adInstanceProxyIManagerService.setPriorityList(2, generalVideoAdList());
    }

    /**
     * Replaces any earlier listener, since only one is kept.
     */
    public void registerWatchVideoStategyManagerListener(VideoInterstitialStategyListener listener) {
        mWatchVideoStategyManagerListener = listener;
    }

    public void unRegisterWatchVideoStrategyManagerListener() {
        mWatchVideoStategyManagerListener = null;
    }

    /**
     * 用单独的广告管理实例加载并播放指定类型的广告
     *
     * @param adProviderType      广告类型
     * @param callbackListener    播放结果回调
     */
    public void playRelative(int adProviderType, final VideoInterstitialStategyListener
            callbackListener) {
        // Uses a second manager, so the shared one and its listeners are left alone. If the
        // activity is gone, the method returns without calling callbackListener.
        String infoStr = "playRelative adType = " + adProviderType;

        Activity activity = activityWeakReference.get();

        if (activity == null) {
            return;
        }

        final AdProxyManager adInstanceProxyIManagerServiceAd = new AdProxyManager(activity.getApplicationContext(), "WatchVideoStrategy");

        String videoListLimitDataStr = "playRelative___videoListLimitData=" + getVideoListLimitData().toString();
        adInstanceProxyIManagerServiceAd.setVideoListLimit(getVideoListLimitData());
        // Goes through initAdConfigurations, which also resets isFirstAdNeedInit on the singleton.
        // Passing 98 here expands into the filtered interstitial list, as it does in init.
        List<Integer> adList = new ArrayList<>();
        adList.add(adProviderType);

        adInstanceProxyIManagerServiceAd.loadAds(activity.getApplicationContext(),
                initAdConfigurations(adList, mInterstitialAdList),
                new AdLoadListenerAdapter() {
                    @Override
                    public void onAdLoadError(ErrorMsg errorMsg) {
                        super.onAdLoadError(errorMsg);
                        callbackListener.onAdAllFailed();
                        // The temporary manager is released on a load error, on a close and on a
                        // play error, the paths that end this request.
                        adInstanceProxyIManagerServiceAd.release();
                    }

                    @Override
                    public void onAdLoadSucceeded(AdInstanceConfiguration adConfig) {
                        super.onAdLoadSucceeded(adConfig);
                    }
                },
                new AdPlayListenerAdapter() {

                    @Override
                    public void onAdPlayStart(AdInstanceConfiguration adConfig) {
                    }

                    @Override
                    public void onAdPlaySucceeded(AdInstanceConfiguration adConfig) {
                        callbackListener.onAdShowing(adConfig);
                        // Here showing is reported only on play success, unlike the shared
                        // listener, which also reports it at play start.
                        EventConstant.event("videoCategory", "show_success", EventConstant.makeInterstitialLabel(adConfig.adProviderType, mAdPosition, adConfig.adPlacementId));
                    }

                    @Override
                    public void onAdEnded(AdInstanceConfiguration adConfig) {
                    }

                    @Override
                    public void onAdClosed(AdInstanceConfiguration adConfig) {
                        callbackListener.onAdClosed(adConfig);
                        adInstanceProxyIManagerServiceAd.release();
                        EventConstant.event("videoCategory", "close", EventConstant.makeInterstitialLabel(adConfig.adProviderType, mAdPosition, adConfig.adPlacementId));
                    }

                    @Override
                    public void onAdPlayError(ErrorMsg errorMsg) {
                        callbackListener.onAdAllFailed();
                        adInstanceProxyIManagerServiceAd.release();
                    }

                    @Override
                    public void onAdOpened(AdInstanceConfiguration adConfig) {
                    }
                }
        );
        adInstanceProxyIManagerServiceAd.pauseAllAds();
    }

    /**
     * The reference is cleared after release, so isInited() returns false and a later init()
     * creates a new manager.
     */
    public void stopAll() {
        if (adInstanceProxyIManagerService == null) {
            return;
        }
        adInstanceProxyIManagerService.release();
        adInstanceProxyIManagerService = null;
    }

    /**
     * A null list is ignored and the previous blacklist stays. Otherwise the list is stored as
     * given and takes effect at the next initAdConfigurations call.
     */
    public void setFilterAdProviderTypes(List<Integer> list) {
        if (list == null) {
            return;
        }

        String infoStr = "setFilterAdProviderTypes filterAd = " + Arrays.toString(list.toArray());
        mFilterAdProviderTypes = list;
    }

    /**
     * Releases the old manager, creates a new one from mContext and loads the given configurations
     * with the shared listeners. The lists are refreshed for mAdPosition, but the passed
     * configurations are used as they are. Unlike init, no video list limit is set on the new
     * manager.
     */
    public void resetConfigurations(List<AdInstanceConfiguration> adInstanceConfigurations) {
        List<Integer> videoAdList = VideoInterstitialConfig.getInstance().getVideoAdListWithPosition(mAdPosition);
        List<Integer> interstitialAdList = VideoInterstitialConfig.getInstance().getInterstitialAdListWithPosition(mAdPosition);


        mVideoAdList = videoAdList;
        mInterstitialAdList = interstitialAdList;

        if (adInstanceProxyIManagerService != null) {
            adInstanceProxyIManagerService.release();
        }
        adInstanceProxyIManagerService = new AdProxyManager(mContext, "LogWatchVideo");
        adInstanceProxyIManagerService.loadAds(mContext, adInstanceConfigurations, adLoadCallbackListener, adPlayCallbackListener);

        String infoStr = "init adList = " + Arrays.toString(videoAdList.toArray()) + " interstitialAdList = " + Arrays.toString(interstitialAdList.toArray());
    }

    /**
     * Does nothing when there is no manager. Otherwise it rebuilds the configurations from the
     * stored lists without re-reading VideoInterstitialConfig; init calls it on repeat calls after
     * refreshing the lists itself.
     */
    public void resetConfigurations() {
        if (adInstanceProxyIManagerService == null) {
            return;
        }

        adInstanceProxyIManagerService.updateAdConfigs(initAdConfigurations(mVideoAdList, mInterstitialAdList));
    }

    /**
     * Works like the list variant, but takes its context from the given activity and attaches the
     * caller's listeners instead of the shared ones. The registered strategy listener therefore
     * gets no events from this manager, and mContext is left unchanged.
     */
    public void resetConfigurations(Activity activity, List<AdInstanceConfiguration> adInstanceConfigurations, AdLoadListenerAdapter adLoadCallbackListener, AdPlayListenerAdapter splashPlayAdListenerAdapter) {
        List<Integer> videoAdList = VideoInterstitialConfig.getInstance().getVideoAdListWithPosition(mAdPosition);
        List<Integer> interstitialAdList = VideoInterstitialConfig.getInstance().getInterstitialAdListWithPosition(mAdPosition);


        mVideoAdList = videoAdList;
        mInterstitialAdList = interstitialAdList;

        if (adInstanceProxyIManagerService != null) {
            adInstanceProxyIManagerService.release();
        }
        adInstanceProxyIManagerService = new AdProxyManager(activity.getApplicationContext(), "LogWatchVideo");
        adInstanceProxyIManagerService.loadAds(activity.getApplicationContext(), adInstanceConfigurations, adLoadCallbackListener, splashPlayAdListenerAdapter);

        String infoStr = "init adList = " + Arrays.toString(videoAdList.toArray()) + " interstitialAdList = " + Arrays.toString(interstitialAdList.toArray());
    }

    /**
     * Keeps, in order, only the 11 provider types tested below, and a null mVideoAdList yields an
     * empty list. Type 1237 builds a video configuration but is not in this set, so it never
     * reaches the play or preload lists.
     */
    private List<Integer> generalVideoAdList() {
        List<Integer> videoAdList = new ArrayList<>();

        if (mVideoAdList == null) {
            return videoAdList;
        }

        for (int adType : mVideoAdList) {
            if (adType == 3
                    || adType == 4
                    || adType == 6
                    || adType == 36
                    || adType == 110
                    || adType == 118
                    || adType == 120
                    || adType == 327
                    || adType == 1242
                    || adType == 1245
                    || adType == 1257
            ) {
                videoAdList.add(adType);
            }
        }

        String infoStr = "generalVideoAdList videoAdList = " + Arrays.toString(videoAdList.toArray());

        return videoAdList;
    }
}
