/*
 * Drives interstitial ads through one shared AdProxyManager. init builds the manager once from the
 * position's provider-type list in VideoInterstitialConfig, and load, loadAndPlay,
 * loadOneInterstitialAD and playCacheAd first rebuild the configuration list through resetConfig.
 * Provider types pass a blacklist filter that compares normalized types, and the remaining types
 * become AdInstanceConfiguration objects built from config lookups. Load and play callbacks from
 * the proxy are forwarded to the registered VideoInterstitialStategyListener and
 * InterstitialCacheListener, and a successful play records the ad and starts another load.
 * mAdPosition is shared state that those entry points overwrite, so the callbacks use the position
 * from the latest call.
 */
package com.elrania.adlibrary.ad.scheme.watchvideo;

import android.app.Activity;

import ads.listener.AdInstanceLoadPlayListenerAdapter;
import ads.config.AdInstanceConfiguration;
import app.error.ErrorMsg;
import app.ad.base.AdPlayListenerAdapter;
import ad.instance.service.AdInstanceService;
import ad.instance.service.AdLoadListener;
import ad.instance.service.AdPlayListener;
import ad.manager.AdProxyManager;
import ads.manager.data.AdInstanceLoadAndPlayManagerData;

import com.elrania.adlibrary.utils.EventConstant;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.elrania.baseadlibrary.ad.data.EnumAdType;

/**
 * 插页广告请求处理
 */

public class InterstitialStrategyManager {

    public static final String TAG = "InterstitialManager";
    /**
     * Provider types to exclude, where an empty list filters nothing; it is read again on every
     * configuration rebuild.
     */
    public List<Integer> mFilterAdProviderTypes = new ArrayList<>();
    /**
     * Null until init creates it; the methods that check for null either do nothing or report an
     * error while it is missing.
     */
    public AdProxyManager adInstanceProxyIManagerService;
    /**
     * Held weakly so this singleton does not keep the Activity alive; if the Activity is
     * collected, get() returns null and that null goes into new configurations.
     */
    public WeakReference<Activity> activityWeakReference;
    public VideoInterstitialStategyListener mWatchVideoStategyManagerListener;
    public InterstitialCacheListener mInterstitialCacheListener;

    /**
     * 广告位类型
     */
    public int mAdPosition;
    /**
     * Load timeout in milliseconds. It is applied only to configurations built after it is set, so
     * existing ones change on the next resetConfig or init.
     */
    public int mInterstitialTimeOutCount = 500;

    public void setInterstitialCacheListener(InterstitialCacheListener interstitialCacheListener) {
        mInterstitialCacheListener = interstitialCacheListener;
    }

    public void setInterstitialTimeOutCount(int result) {
        mInterstitialTimeOutCount = result;
    }

    /**
     * Holder idiom: INSTANCE is created when this nested class is first initialized, and JVM class
     * initialization makes that happen once.
     */
    public static class CheckinStrategyManagerHolder {

        public static InterstitialStrategyManager INSTANCE = new InterstitialStrategyManager();
    }

    public static InterstitialStrategyManager getInstance() {
        return CheckinStrategyManagerHolder.INSTANCE;

    }


    /**
     * Must run before the other entry points, because it sets activityWeakReference, which
     * generalCommonAdBuilder dereferences, and it creates the proxy. Only the first call creates
     * the proxy and loads ads; later calls replace the Activity reference and push rebuilt
     * configurations through resetConfig.
     */
    public void init(Activity activity, int position) {
        mAdPosition = position;
        List<Integer> adList = VideoInterstitialConfig.getInstance().getInterstitialAdListWithPosition(position);

        activityWeakReference = new WeakReference<>(activity);

        if (adInstanceProxyIManagerService == null) {
            adInstanceProxyIManagerService = new AdProxyManager(activity.getApplicationContext(), "LogInterstitial");
            adInstanceProxyIManagerService.loadAds(activity.getApplicationContext(), initAdConfigurations(adList), adLoadCallbackListener, adPlayCallbackListener);
        }

        resetConfig(mAdPosition);
    }

    /**
     * A null list is ignored and the previous blacklist is kept; the list is stored by reference,
     * so later changes the caller makes show up in the next rebuild.
     */
    public void setFilterAdProviderTypes(List<Integer> filterAdList) {
        if (null != filterAdList) {
            String debugStr = "setFilterAdProviderTypes filterAd = " + Arrays.toString(filterAdList.toArray());
            mFilterAdProviderTypes = filterAdList;
        }
    }

    /**
     * Rebuilds the list for adPosition and hands it to the proxy, and does nothing before init.
     * The builders read the mAdPosition field for placement ids, so callers set that field first.
     */
    public void resetConfig(int adPosition) {
        String debugStr = "resetConfig managerService = " + adInstanceProxyIManagerService;
        if (adInstanceProxyIManagerService != null) {
            List<Integer> adList = VideoInterstitialConfig.getInstance().getInterstitialAdListWithPosition(adPosition);
            adInstanceProxyIManagerService.updateAdConfigs(initAdConfigurations(adList));
        }
    }

    /**
     * Example: adList [28, 4, 130] with blacklist [34] drops 28, because both normalize to 28.
     * Then 4 yields no configuration and is skipped, which leaves only the configuration for 130.
     */
    private List<AdInstanceConfiguration> initAdConfigurations(List<Integer> adList) {
        List<AdInstanceConfiguration> adInstanceList = new ArrayList<>();

        List<Integer> list = filterAdListWithBlackList(adList, mFilterAdProviderTypes);

        for (int adType : list) {
            AdInstanceConfiguration adInstanceConfiguration = getAdInstanceConfigurationByType(adType);
            if (adInstanceConfiguration == null) {
                continue;
            }
            adInstanceList.add(adInstanceConfiguration);
        }
        return adInstanceList;
    }

    /**
     * Only the listed codes yield a configuration, and each is built as an interstitial; any other
     * code returns null.
     */
    private AdInstanceConfiguration getAdInstanceConfigurationByType(int adType) {
        String debugStr = "getAdInstanceConfigurationByType adType = " + adType;
        switch (adType) {
            //admob插屏广告
            case 28:
            case 111:
            case 130:
            case 326:
            case 1231:
            case 1236:
            case 1241:
            case 1246:
            case 1258:
            case 1238:
            case 1239:
                return generalInterstitialAdBuilder(adType);
            default:
                break;
        }

        return null;
    }

    /**
     * Sets the fields shared by every interstitial: app key, user id and placement id from
     * VideoInterstitialConfig, no automatic reload or preload, the current timeout and the
     * implementation class. That class is null for codes that AdInstanceClassMapManager does not
     * map.
     */
    private AdInstanceConfiguration.AdInstanceConfigurationBuilder generalCommonAdBuilder(int adProviderType) {
        AdInstanceConfiguration.AdInstanceConfigurationBuilder builder = new AdInstanceConfiguration.AdInstanceConfigurationBuilder();
        builder.setActivity(activityWeakReference.get());
        builder.setKey(VideoInterstitialConfig.getInstance().getAppId(adProviderType));
        builder.setUserId(VideoInterstitialConfig.getInstance().getUserId());
        builder.setAdPlacementId(VideoInterstitialConfig.getInstance().getInterstitialPlacementId(adProviderType, mAdPosition));
        builder.setPlaySuccessReloadSelf(false);
        builder.setPlaySuccessPreloadNext(false);
        builder.setLoadErrorReloadSelf(false);
        builder.setPosition(mAdPosition);
        builder.setDebug(true);
        builder.setLoadTimeoutMilliseconds(mInterstitialTimeOutCount);

        builder.setAdProviderType(adProviderType);
        // Provisional value; generalInterstitialAdBuilder overwrites it with the configured
        // placement limit.
        builder.setPlayTimesByAdPlacementId(3);
        builder.setKey(VideoInterstitialConfig.getInstance().getAppId(adProviderType));
        builder.setClazz(AdInstanceClassMapManager.getAdInstanceClassWithAdproviderType(adProviderType));

        return builder;
    }

    /**
     * Limits are looked up by string keys: for type 130 with placement id P, the provider key is
     * "130" and the placement key is "130_P".
     */
    private AdInstanceConfiguration generalInterstitialAdBuilder(int adProviderType) {
        AdInstanceConfiguration.AdInstanceConfigurationBuilder builder = generalCommonAdBuilder(adProviderType);
        builder.setPlayTimesByAdProviderType(VideoInterstitialConfig.getInstance().getInterstitialAdLimitWithAdProviderType("" + adProviderType));
        builder.setPlayTimesByAdPlacementId(VideoInterstitialConfig.getInstance().getInterstitialAdLimitWithPlacementId("" + adProviderType + "_" + VideoInterstitialConfig.getInstance().getInterstitialPlacementId(adProviderType, mAdPosition)));
        builder.setAdType(EnumAdType.AD_TYPE_INTERSTITIAL);

        return builder.build();
    }

    /**
     * Neither list may be null. An empty blacklist returns a plain copy of the original. Otherwise
     * order and duplicates of the kept entries are preserved, and an entry is dropped when any
     * blacklisted type has the same normalized type: for example, [28, 3, 5] with blacklist [34,
     * 22] gives [5].
     */
    public static List<Integer> filterAdListWithBlackList(List<Integer> originalAdList, List<Integer> blackAdList) {
        List<Integer> resultAdList = new ArrayList<>();
        resultAdList.addAll(originalAdList);
        if (blackAdList.size() > 0) {
            resultAdList.clear();
            for (int originalAdType : originalAdList) {
                boolean exist = false;
                for (int blackAdType : blackAdList) {
                    if (getOriginalAdProviderType(blackAdType) == getOriginalAdProviderType(originalAdType)) {
                        exist = true;
                        break;
                    }
                }
                if (!exist) {
                    resultAdList.add(originalAdType);
                }
            }
        }

        String debugStr = "filterAdListWithBlackList originalAdList = " + Arrays.toString(originalAdList.toArray())
                + "  blackAdList = " + Arrays.toString(blackAdList.toArray())
                + "  resultAdList = " + Arrays.toString(resultAdList.toArray());

        return resultAdList;
    }

    // 将相关的广告类型归为同一原始类型
    public static int getOriginalAdProviderType(int adProviderType) {
        // 34 folds into 28, and 22 and 33 fold into 3; every other code is compared as it is.
        switch (adProviderType) {
            case 28:
            case 34:
                return 28;
            case 3:
            case 22:
            case 33:
                return 3;
            default:
                return adProviderType;
        }
    }


    /**
     * 广告加载
     */
    public AdLoadListener adLoadCallbackListener = new AdLoadListener() {
        @Override
        public void onAdLoadReceived(AdInstanceConfiguration configuration) {
            String debugStr = "onAdLoadReceived_adProviderType=" + configuration.adProviderType;
        }

        // The two listeners are told independently, and either one may be unset.
        @Override
        public void onAdLoadSucceeded(AdInstanceConfiguration configuration) {
            String debugStr = "onAdLoadSucceeded_adProviderType=" + configuration.adProviderType;

            if (null != mWatchVideoStategyManagerListener) {
                mWatchVideoStategyManagerListener.onAdCached(configuration);
            }

            if (null != mInterstitialCacheListener) {
                mInterstitialCacheListener.onCache(configuration);
            }
        }

        @Override
        public void onAdLoadStart(AdInstanceConfiguration configuration) {
            String debugStr = "onAdLoadStart_adProviderType=" + configuration.adProviderType;
            if (mWatchVideoStategyManagerListener != null) {
                mWatchVideoStategyManagerListener.onAdStartLoading(configuration);
            }
        }

        @Override
        public void onAdLoadError(ErrorMsg errorInfo) {
            String debugStr = "onAdLoadError=" + errorInfo.toString();

            if (mWatchVideoStategyManagerListener != null) {
                mWatchVideoStategyManagerListener.onAdLoadError(errorInfo.getAdInfo());
            }
        }
    };

    /**
     * 广告播放
     */
    public AdPlayListener adPlayCallbackListener = new AdPlayListener() {
        @Override
        public void onAdPlayStart(AdInstanceConfiguration configuration) {
            String debugStr = "onAdPlayStart_adProviderType=" + configuration.adProviderType;
        }

        @Override
        public void onAdPlayError(ErrorMsg errorInfo) {
            String debugStr = "onAdPlayError_" + errorInfo.toString();
        }

        @Override
        public void onAdOpened(AdInstanceConfiguration configuration) {
            String debugStr = "onAdOpened_adProviderType=" + configuration.adProviderType;
        }

        @Override
        public void onAdPlaySucceeded(AdInstanceConfiguration configuration) {
            String debugStr = "onAdPlaySucceeded_adProviderType=" + configuration.adProviderType;

            // The event, the follow-up load for the current position and the LastPlayAd record all
            // sit inside this check, so a success with no strategy listener registered triggers
            // none of them.
            if (mWatchVideoStategyManagerListener != null) {
                mWatchVideoStategyManagerListener.onAdShowing(configuration);
                EventConstant.event("adInterstitialCategory", "show_success"
                        , EventConstant.makeInterstitialLabel(configuration.adProviderType, mAdPosition, configuration.adPlacementId));
                //预加载其他广告
                load(mAdPosition);
                LastPlayAd lastPlayAd = new LastPlayAd(configuration.adProviderType);
                VideoInterstitialConfig.getInstance().addLastInterstitialPlayAd(lastPlayAd);
            }
        }

        @Override
        public void onAdEnded(AdInstanceConfiguration configuration) {
            String debugStr = "onAdEnded_adProviderType=" + configuration.adProviderType;

            if (mWatchVideoStategyManagerListener != null) {
                mWatchVideoStategyManagerListener.onAdComplete(configuration);
            }
        }

        @Override
        public void onAdClosed(AdInstanceConfiguration configuration) {
            String debugStr = "onAdClosed_adProviderType=" + configuration.adProviderType;
            // The close and click events are also sent only while a strategy listener is
            // registered.
            if (mWatchVideoStategyManagerListener != null) {
                mWatchVideoStategyManagerListener.onAdClosed(configuration);
                EventConstant.event("adInterstitialCategory", "close"
                        , EventConstant.makeInterstitialLabel(configuration.adProviderType, mAdPosition, configuration.adPlacementId));
            }
        }

        @Override
        public void onAdClick(AdInstanceConfiguration configuration) {
            if (mWatchVideoStategyManagerListener != null) {
                mWatchVideoStategyManagerListener.onAdClick(configuration);
                EventConstant.event("adInterstitialCategory", "click"
                        , EventConstant.makeInterstitialLabel(configuration.adProviderType, mAdPosition, configuration.adPlacementId));
            }
        }
    };


    public void setWatchVideoStategyManagerListener(VideoInterstitialStategyListener listener) {
        mWatchVideoStategyManagerListener = listener;
    }

    /**
     * After this call, callbacks stop reaching the strategy listener, and a successful play no
     * longer starts a follow-up load.
     */
    public void unRegisterVideoInterstitialStategyListener() {
        mWatchVideoStategyManagerListener = null;
    }

    /**
     * Requires init to have run first, because the proxy is dereferenced here without a null
     * check.
     */
    public void loadOneInterstitialAD(int adPosition) {
        mAdPosition = adPosition;
        resetConfig(adPosition);

        adInstanceProxyIManagerService.setAdPosition(1);
    }

    /**
     * resetConfig is itself a no-op without the proxy, so calling this before init does nothing.
     */
    public void loadAndPlay(int position) {
        mAdPosition = position;
        resetConfig(mAdPosition);

        if (adInstanceProxyIManagerService == null) {
            return;
        }

        adInstanceProxyIManagerService.loadAdByType(1, new AdInstanceLoadPlayListenerAdapter() {

            @Override
            public void onAdsPlayEnd(AdInstanceLoadAndPlayManagerData data) {
                String debugStr = "loadAndPlay onAdsPlayEnd play count = " + data.getPlaySucceedTimes();
                if (data.getPlaySucceedTimes() == 0) {
                    if (mWatchVideoStategyManagerListener != null) {
                        mWatchVideoStategyManagerListener.onAdAllFailed();
                    }
                }
            }
        });
    }

    /**
     * Called directly, and also as the follow-up load after a successful play; it reports
     * onAdAllFailed when no instance loaded.
     */
    public void load(int position) {
        mAdPosition = position;
        resetConfig(mAdPosition);

        if (adInstanceProxyIManagerService == null) {
            return;
        }

        adInstanceProxyIManagerService.loadAdsWithList(1, VideoInterstitialConfig.getInstance().getInterstitialAdListWithPosition(mAdPosition), new AdInstanceLoadPlayListenerAdapter() {
            @Override
            public void onAdsLoadEnd(AdInstanceLoadAndPlayManagerData data) {
                String debugStr = "load onAdsLoadEnd load count = " + data.getLoadSucceedTimes();
                if (data.getLoadSucceedTimes() == 0) {
                    if (mWatchVideoStategyManagerListener != null) {
                        mWatchVideoStategyManagerListener.onAdAllFailed();
                    }
                }
            }
        });

    }

    /**
     * Ready when the proxy returns a non-negative result for the position's list; false before
     * init.
     */
    public boolean isAdLoaded() {
        boolean isAdLoaded = false;
        if (adInstanceProxyIManagerService != null) {
            generalInterstitialAdBuilder(28);
            int position = adInstanceProxyIManagerService.getReadyInterstitialProviderType(EnumAdType.AD_TYPE_INTERSTITIAL, VideoInterstitialConfig.getInstance().getInterstitialAdListWithPosition(mAdPosition));
            if (position >= 0) {
                isAdLoaded = true;
            }
        }
        return isAdLoaded;
    }

    /**
     * 缓存广告播放
     */
    public void playCacheAd(AdPlayListenerAdapter listener, int position) {

        mAdPosition = position;

        resetConfig(mAdPosition);

        // Plays the first ready interstitial. With no proxy or no ready ad, the listener gets
        // onAdPlayError with a new ErrorMsg, so listener must not be null.
        if (adInstanceProxyIManagerService != null) {
            AdInstanceService adService = adInstanceProxyIManagerService.getFirstReadyAd(EnumAdType.AD_TYPE_INTERSTITIAL);
            if (adService != null) {
                adInstanceProxyIManagerService.playAd(adService, listener);
            } else {
                ErrorMsg msg = new ErrorMsg();
                listener.onAdPlayError(msg);
            }
        } else {
            ErrorMsg msg = new ErrorMsg();
            listener.onAdPlayError(msg);
        }
    }

    /**
     * The field keeps its reference after release, so a later init skips creating and loading a
     * new proxy.
     */
    public void stopAll() {
        if (adInstanceProxyIManagerService != null) {
            adInstanceProxyIManagerService.release();
        }
    }

}
