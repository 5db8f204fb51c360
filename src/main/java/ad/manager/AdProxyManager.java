/*
 * Wraps an ad controller built by createProxyListener and adds play-count limits to it. The
 * controller's load and play checks consult four rules (provider type, placement id, video list
 * and ad position). Each rule compares a count read through SPOneDayLimitTimesUtils with a limit
 * from the ad's configuration. recordAdPlay runs when a played ad closes and increments the same
 * counters, and logIntercept reports each blocked check as a tracker event. The other public
 * methods scan the controller's ad queue for a ready ad or pass calls straight to the controller.
 */
package ad.manager;

import android.content.Context;
import android.os.CountDownTimer;

import app.ad.base.AdPlayListenerAdapter;
import ad.instance.service.AdInstanceService;
import ad.instance.service.AdLoadListener;
import ad.instance.service.AdPlayListener;
import ads.manager.data.AdInstanceLoadAndPlayManagerData;
import ads.manager.data.VideoListLimitData;
import ads.config.AdInstanceConfiguration;
import ads.listener.AdInstanceLoadPlayListener;
import app.network.EventTracker;
import app.network.NetworkUtils;

import java.util.List;
import java.util.Queue;

import lib.common.base.util.check.CheckUtils;

import me.elrania.baseadlibrary.ad.data.EnumAdStatus;
import me.elrania.baseadlibrary.ad.data.EnumAdType;
import me.elrania.baseadlibrary.utils.SPOneDayLimitTimesUtils;

public class AdProxyManager {
    /**
     * The constructor replaces this default, and the controller gets the same name as its tag.
     */
    public String serviceName = "ProxyManagerService";

    public Context context;

    /**
     * Optional video-list rule; while it is null, video ads are neither checked nor counted
     * against a list total.
     */
    public VideoListLimitData videoListLimit;

    /**
     * 广告适配控制器
     */
    public BaseAdManager adController;


    /**
     * The context must be non-null because every counter read and write in this class passes it.
     */
    public AdProxyManager(Context context, String serviceName) {
        CheckUtils.requireNonNull(context);
        this.context = context;
        this.serviceName = serviceName;
        adController = createProxyListener(serviceName);
    }


    /**
     * desc:创建callbackListener 回调对象处理程序
     * @return BaseAdManager
     */
    public final BaseAdManager createProxyListener(String serviceName) {
        // Anonymous controller whose hooks route back into this proxy: a closed play is recorded,
        // and both interception checks use the limit methods below.
        BaseAdManager listener = new BaseAdManager() {
            @Override
            public void onPlayClosed(AdInstanceService adInstanceService) {
                // recordAdPlay is called only from here in this class, so counts grow only when
                // the controller reports a closed play.
                recordAdPlay(adInstanceService);
            }

            /**
             * desc:非插屏广告在指定的毫秒数之后预加载下一个广告
             */
            @Override
            public void onPreloadNext(long milliseconds, AdInstanceService adInstanceService) {
                super.onPreloadNext(milliseconds, adInstanceService);
                getTag();
                String logMessage = "special Preload NextAd,milliseconds=" + milliseconds + ",adProviderType="
                        + adInstanceService.getAdInstanceConfiguration().adProviderType;
                // A reload is scheduled only for a non-negative delay and a non-interstitial ad.
                // For example, 3000 with a video ad reloads the same instance after about three
                // seconds, while -1, or any interstitial, schedules nothing.
                if (milliseconds >= 0L && adInstanceService.getAdInstanceConfiguration().adType != EnumAdType.AD_TYPE_INTERSTITIAL) {
                    // The 50 ms interval only drives the empty onTick; the reload happens in
                    // onFinish.
                    new CountDownTimer(milliseconds, 50L) {
                        @Override
                        public void onFinish() {
                            getTag();
                            // loadOneAd resolves to the controller's own method and reloads the
                            // instance whose play just ended.
                            loadOneAd(adInstanceService);
                        }

                        @Override
                        public void onTick(long millisUntilFinished) {}
                    }.start();
                } else {
                    getTag();
                }
            }

            public boolean isProviderTypeIntercepted(AdInstanceService adInstanceService) {
                return isInterceptedByProviderType(adInstanceService);
            }

            public boolean isPlacementIdIntercepted(AdInstanceService adInstanceService) {
                return isInterceptedByPlacementId(adInstanceService);
            }

            public boolean isAdPositionIntercepted(AdInstanceService adInstanceService) {
                return isInterceptedByAdPosition(adInstanceService);
            }

            public boolean isVideoListIntercepted(AdInstanceService adInstanceService) {
                return isInterceptedByVideoList(adInstanceService);
            }

            @Override
            public String getTag() {
                return serviceName;
            }

            // The || chain stops at the first rule that blocks, so the later rules are neither
            // evaluated nor logged. The order is provider type, placement id, video list, then ad
            // position.
            @Override
            public boolean isLoadIntercepted(AdInstanceService adInstanceService) {
                return isProviderTypeIntercepted(adInstanceService)
                        || isPlacementIdIntercepted(adInstanceService)
                        || isVideoListIntercepted(adInstanceService)
                        || isAdPositionIntercepted(adInstanceService);

            }

            // Same rules in the same order as the load check, so an ad blocked for loading is also
            // blocked for playing.
            @Override
            public boolean isPlayIntercepted(AdInstanceService adInstanceService) {
                return isProviderTypeIntercepted(adInstanceService)
                        || isPlacementIdIntercepted(adInstanceService)
                        || isVideoListIntercepted(adInstanceService)
                        || isAdPositionIntercepted(adInstanceService);
            }
        };
        return listener;
    }

    /**
     * desc:拦截当前的广告请求通过广告商的类型
     *
     * @return boolean
     */
    public final boolean isInterceptedByProviderType(AdInstanceService adInstanceService) {
        CheckUtils.checkNotNull(adInstanceService, "adInstanceService can not be null");
        AdInstanceConfiguration config = adInstanceService.getAdInstanceConfiguration();
        // getAlreadyPlayTimes counts only video and interstitial ads and gives 0 for other types,
        // so for them a limit of 0 always blocks and a positive limit never does. Example: 5 video
        // plays against a limit of 5 gives 5 >= 5, which blocks.
        int aDAlreadyPlayTimes = getAlreadyPlayTimes(adInstanceService);
        int limitPlayTimes = config.playTimesByAdProviderType;
        boolean result = aDAlreadyPlayTimes >= limitPlayTimes;

        String logMessage = "AdConfigLog 广告商播放总次数 defaultInterceptByAdProviderType " +
                "adProviderType=" + config.adProviderType
                + "_aDAlreadyPlayTimes=" + aDAlreadyPlayTimes
                + "_limitPlayTimes=" + limitPlayTimes
                + " 是否禁止播放 " + result;

        logIntercept(result, config, "exceed_play_times_by_ad_provider_type", config.adProviderType + "");

        return result;
    }

    /**
     * desc:拦截当前的广告请求通过广告的 id
     * @param adInstanceService 广告的配置
     * @return boolean
     */
    public final boolean isInterceptedByPlacementId(AdInstanceService adInstanceService) {
        CheckUtils.checkNotNull(adInstanceService, "adInstanceService can not be null");
        AdInstanceConfiguration adInstanceConfiguration = adInstanceService.getAdInstanceConfiguration();
        //广告总的播放数据
        int aDAlreadyPlayTimes = SPOneDayLimitTimesUtils.getPlayTimes(context, adInstanceConfiguration.adPlacementId + "place_ment_one_day_play");
        int limitPlayTimes = adInstanceConfiguration.playTimesByAdPlacementId;
        // Placement p1 reads key p1place_ment_one_day_play. recordAdPlay increments that key only
        // when isAddPlayTimesByAdPlacementId is set, but this check runs for every ad.
        boolean result = aDAlreadyPlayTimes >= limitPlayTimes;

        String logMessage = "AdConfigLog 广告商单个placement id 播放总次数" +
                "defaultInterceptByPlacementId " +
                "adProviderType=" + adInstanceConfiguration.adProviderType
                + "_adPlacementId=" + adInstanceConfiguration.adPlacementId
                + "_aDAlreadyPlayTimes=" + aDAlreadyPlayTimes
                + "_limitPlayTimes=" + limitPlayTimes + " 是否禁止播放 " + result;
        logIntercept(result, adInstanceConfiguration, "exceed_play_times_by_ad_placement_id", adInstanceConfiguration.adPlacementId + "");
        return result;
    }

    /**
     * desc:拦截当前的广告商位置播放总数的次数问题
     * @param adInstanceService  广告的配置
     * @return boolean
     */
    public final boolean isInterceptedByAdPosition(AdInstanceService adInstanceService) {
        CheckUtils.checkNotNull(adInstanceService, "adInstanceService can not be null");
        AdInstanceConfiguration adInstanceConfiguration = adInstanceService.getAdInstanceConfiguration();
        int adPosition = adInstanceConfiguration.position;
        //广告总的播放数据
        int aDAlreadyPlayTimes = SPOneDayLimitTimesUtils.getPlayTimes(context, adPosition + "ad_play_by_position");
        int limitPlayTimes = adInstanceConfiguration.playTimesByAdPosition;
        // Position 2 reads key 2ad_play_by_position, which recordAdPlay increments only when
        // isAddPlayTimesByAdPosition is true.
        boolean result = aDAlreadyPlayTimes >= limitPlayTimes;

        String logMessage = "defaultInterceptByAdPosition " +
                "adProviderType=" + adInstanceConfiguration.adProviderType
                + "_adPosition=" + adPosition
                + "_aDAlreadyPlayTimes=" + aDAlreadyPlayTimes
                + "_limitPlayTimes=" + limitPlayTimes;
        logIntercept(result, adInstanceConfiguration, "exceed_play_times_by_ad_position", adInstanceConfiguration.position + "");
        return result;
    }

    /**
     * desc:按视频列表的播放次数拦截该广告请求
     * @param adInstanceService 广告的配置
     * @return boolean
     */
    public final boolean isInterceptedByVideoList(AdInstanceService adInstanceService) {
        CheckUtils.checkNotNull(adInstanceService, "adInstanceService can not be null");
        AdInstanceConfiguration adInstanceConfiguration = adInstanceService.getAdInstanceConfiguration();
        boolean result = false;
        // A non-video ad, or no list rule, returns false without logging.
        if (videoListLimit != null) {
            if (adInstanceService.getAdInstanceConfiguration().adType == EnumAdType.AD_TYPE_VIDEO) {
                // One count is shared by every video ad under the same list key name, whatever its
                // provider or placement, and is compared with the list's total.
                int aDAlreadyPlayTimes = SPOneDayLimitTimesUtils.getPlayTimes(context, videoListLimit.getVideoListKeyName() + "ad_play_by_list_name");
                int limitPlayTimes = videoListLimit.getTotalLimit();
                result = (aDAlreadyPlayTimes >= limitPlayTimes);

                String logMessage = "defaultInterceptByVideoListName " +
                        "adProviderType=" + adInstanceConfiguration.adProviderType
                        + "_videoListLimitData.getVideoListName()=" + videoListLimit.getVideoListKeyName()
                        + "_aDAlreadyPlayTimes=" + aDAlreadyPlayTimes
                        + "_limitPlayTimes=" + limitPlayTimes;
                logIntercept(result, adInstanceConfiguration, "exceed_play_times_by_ad_videoStrategy", videoListLimit.getVideoListKeyName());
            }
        }
        return result;
    }

    /**
     * Tears down through destroyAllAds, while release below calls clearAdData instead.
     */
    public void destroy() {
        adController.destroyAllAds();
    }

    public AdInstanceLoadAndPlayManagerData getAdList() {
        return adController.getAdLoadPlayData();
    }

    /**
     * Walks the collection that CheckUtils.copyOf returns for the controller's queue and returns
     * the first ad of the requested type that is load-ready and passes the controller's play
     * check. Returns null when no ad qualifies.
     */
    public AdInstanceService getFirstReadyAd(EnumAdType adType) {
        AdInstanceLoadAndPlayManagerData adLoadPlayData = getAdList();
        Queue<AdInstanceService> adsListQueue = adLoadPlayData.getAdQueue();
        Queue<AdInstanceService> backupAdsListQueue = CheckUtils.copyOf(adsListQueue);
        for (AdInstanceService adInstanceService : backupAdsListQueue) {
            // Type and status are tested first, so only matching ready ads reach the play check
            // and can log intercept events.
            if (adInstanceService.getAdInstanceConfiguration().adType == adType &&
                    adInstanceService.getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_LOAD_READY
                    && !AdProxyManager.this.adController.isPlayIntercepted(adInstanceService)) {
                return adInstanceService;
            }
        }
        return null;
    }

    /**
     * Same scan as getFirstReadyAd, but it returns the provider type, or -1 when no ad qualifies.
     */
    public int getFirstReadyProviderType(EnumAdType adType) {
        AdInstanceLoadAndPlayManagerData adLoadPlayData = getAdList();
        Queue<AdInstanceService> adsListQueue = adLoadPlayData.getAdQueue();
        Queue<AdInstanceService> backupAdsListQueue = CheckUtils.copyOf(adsListQueue);
        for (AdInstanceService adInstanceService : backupAdsListQueue) {
            if (adInstanceService.getAdInstanceConfiguration().adType == adType &&
                    adInstanceService.getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_LOAD_READY
                    && !AdProxyManager.this.adController.isPlayIntercepted(adInstanceService)) {
                return adInstanceService.getAdInstanceConfiguration().adProviderType;
            }
        }
        return -1;
    }


    /**
     * desc:插屏广告的时候获取到到缓存好的广告列表
     * @param adType 判断的是否是指定类型到广告
     * @return int
     */
    public int getReadyInterstitialProviderType(EnumAdType adType, List<Integer> nterstitialAdList) {
        AdInstanceLoadAndPlayManagerData adLoadPlayData = getAdList();
        Queue<AdInstanceService> adsListQueue = adLoadPlayData.getAdQueue();
        Queue<AdInstanceService> backupAdsListQueue = CheckUtils.copyOf(adsListQueue);
        for (AdInstanceService adInstanceService : backupAdsListQueue) {
            // Unlike the scans above, this calls the four limit methods directly, in the order
            // provider type, ad position, placement id, video list, instead of using the
            // controller's play check.
            if (adInstanceService.getAdInstanceConfiguration().adType == adType
                    && adInstanceService.getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_LOAD_READY
                    && !isInterceptedByProviderType(adInstanceService)
                    && !isInterceptedByAdPosition(adInstanceService)
                    && !isInterceptedByPlacementId(adInstanceService)
                    && !isInterceptedByVideoList(adInstanceService)) {
                String logMessage = " nterstitialAdList " + nterstitialAdList.toString();
                logMessage = "has cache " + adInstanceService.getAdInstanceConfiguration().adProviderType;

                // A passing ad counts only if its provider type is in the list; otherwise the scan
                // continues. Example: list [1, 3] with ready ads of providers 2 then 3 returns 3.
                // A null list throws NullPointerException at the first passing ad.
                if (nterstitialAdList.contains(adInstanceService.getAdInstanceConfiguration().adProviderType)) {
                    return adInstanceService.getAdInstanceConfiguration().adProviderType;
                }
            }
        }
        return -1;
    }


    /**
     * This method and the next reach loadOneAndPlayOne with a type and listener; the second also
     * passes a priority list.
     */
    public void loadAdByType(int adType, AdInstanceLoadPlayListener loadListener) {
        adController.loadOneAndPlayOne(adType, loadListener);
    }

    public void loadAdByTypeAndPositions(int adType, AdInstanceLoadPlayListener loadListener, List<Integer> priorities) {
        adController.loadOneAndPlayOne(adType, loadListener, priorities);
    }


    /**
     * Passes the instance to playAdInstance without a listener; playAd adds a listener adapter.
     */
    public void preloadAd(AdInstanceService adService) {
        adController.playAdInstance(adService);
    }

    public void playAd(AdInstanceService adService, AdPlayListenerAdapter playListenerAdapter) {
        adController.playAdInstance(adService, playListenerAdapter);
    }

    /**
     * This method and the next three call the playAllAds overloads, adding an ad type, then a
     * load-play listener, then a priority list.
     */
    public void clearAdCache() {
        adController.playAllAds();
    }

    public void removeAdCache(int adType) {
        adController.playAllAds(adType);
    }

    public void loadAdWithCallback(int adType, AdInstanceLoadPlayListener loadListener) {
        adController.playAllAds(adType, loadListener);
    }

    public void loadAdWithPositions(int adType, AdInstanceLoadPlayListener loadListener, List<Integer> priorities) {
        adController.playAllAds(adType, loadListener, priorities);
    }

    /**
     * Both call playOneAndLoadNext, with or without an ad type.
     */
    public void clearAllAds() {
        adController.playOneAndLoadNext();
    }

    public void removeAdByType(int adType) {
        adController.playOneAndLoadNext(adType);
    }


    /**
     * Hands the new list to resetConfigurations.
     */
    public void updateAdConfigs(List<AdInstanceConfiguration> newConfigs) {
        adController.resetConfigurations(newConfigs);
    }

    /**
     * desc:记录广告播放的次数
     * @param adInstanceService 广告service
     */
    public final void recordAdPlay(AdInstanceService adInstanceService) {
        // Each increment mirrors a read in the limit checks. Video plays go to the per-provider
        // video counter and interstitial plays to the provider key with the ad_offer_install
        // suffix, and both feed the provider-type rule. Other ad types add nothing to that rule.
        AdInstanceConfiguration adInstanceConfiguration = adInstanceService.getAdInstanceConfiguration();
        EnumAdType adType = adInstanceConfiguration.adType;
        if (adType == EnumAdType.AD_TYPE_VIDEO) {
            SPOneDayLimitTimesUtils.addVideoPlayTimes(context, adInstanceConfiguration.adProviderType, adInstanceConfiguration.videoAdPlayTimesData.playTimes);
        } else if (adType == EnumAdType.AD_TYPE_INTERSTITIAL) {
            SPOneDayLimitTimesUtils.addPlayTimes(context, adInstanceConfiguration.adProviderType + "ad_offer_install");
        }
        // Placement and position counts grow only when the configuration asks for it.
        if (adInstanceConfiguration.isAddPlayTimesByAdPlacementId) {
            SPOneDayLimitTimesUtils.addPlayTimes(context, adInstanceConfiguration.adPlacementId + "place_ment_one_day_play");
        }

        if (adInstanceConfiguration.isAddPlayTimesByAdPosition) {
            SPOneDayLimitTimesUtils.addPlayTimes(context, adInstanceConfiguration.position + "ad_play_by_position");
        }

        // Counted only for video ads while a list rule is set, the same cases
        // isInterceptedByVideoList checks.
        if (videoListLimit != null) {
            if (adInstanceService.getAdInstanceConfiguration().adType == EnumAdType.AD_TYPE_VIDEO) {
                SPOneDayLimitTimesUtils.addPlayTimes(context, videoListLimit.getVideoListKeyName() + "ad_play_by_list_name");
            }
        }


    }

    /**
     * desc:获取得到当前的广告已经播放的次数
     * @param adInstanceService 广告的控制器
     * @return int
     */
    public final int getAlreadyPlayTimes(AdInstanceService adInstanceService) {
        // Video counts are read with the provider type and videoAdPlayTimesData.playTimes, the
        // same pair that recordAdPlay passes when it adds.
        int aDAlreadyPlayTimes = 0;
        AdInstanceConfiguration adInstanceConfiguration = adInstanceService.getAdInstanceConfiguration();
        EnumAdType adType = adInstanceConfiguration.adType;
        if (adType == EnumAdType.AD_TYPE_VIDEO) {
            aDAlreadyPlayTimes = SPOneDayLimitTimesUtils.getVideoPlayTimes(context, adInstanceConfiguration.adProviderType, adInstanceConfiguration.videoAdPlayTimesData.playTimes);
        } else if (adType == EnumAdType.AD_TYPE_INTERSTITIAL) {
            aDAlreadyPlayTimes = SPOneDayLimitTimesUtils.getPlayTimes(context, adInstanceConfiguration.adProviderType + "ad_offer_install");
        }
        return aDAlreadyPlayTimes;

    }

    /**
     * Does nothing for an allowed ad. For a blocked ad it sends an event named ad_instance_ plus
     * the provider type, with the rule as type and the id as detail, and appends _VPN to the id
     * when NetworkUtils.isConnected returns true. Example: provider 3 blocked by placement p1
     * while connected gives ad_instance_3, exceed_play_times_by_ad_placement_id, p1_VPN.
     */
    public final void logIntercept(boolean isIntercept, AdInstanceConfiguration adInstanceConfiguration, String type, String id) {
        if (!isIntercept) {
            return;
        }
        boolean isVpnOn = NetworkUtils.isConnected(context.getApplicationContext());
        String idWithVPN = isVpnOn ? id + "_VPN" : id;
        EventTracker.getInstance().logEventWithDetail("ad_instance_" + adInstanceConfiguration.adProviderType, type, idWithVPN);

    }

    /**
     * desc:记录广告的播放策略
     * @param videoListLimit 策略对象
     */
    public void setVideoListLimit(VideoListLimitData videoListLimit) {
        // Applies to the next check or recorded play; null turns the video-list rule off.
        this.videoListLimit = videoListLimit;
    }

    public void release() {
        adController.clearAdData();
    }

    /**
     * This context goes only to the controller's initialize; the counters keep using the field set
     * by the constructor.
     */
    public void loadAds(Context context, List<AdInstanceConfiguration> adConfigs, AdLoadListener loadListener, AdPlayListener playListener) {
        adController.initialize(context, adConfigs, loadListener, playListener);
    }


    /**
     * This method and the next two call the loadAllAds overloads with no argument, one int, then
     * an ad type with a priority list.
     */
    public void resetAds() {
        adController.loadAllAds();
    }

    public void setAdPosition(int position) {
        adController.loadAllAds(position);
    }


    public void setPriorityList(int adType, List<Integer> priorities) {
        adController.loadAllAds(adType, priorities);
    }

    /**
     * Same loadAllAds family, with a listener after the priority list.
     */
    public void loadAdsWithList(int adType, List<Integer> priorities, AdInstanceLoadPlayListener loadListener) {
        adController.loadAllAds(adType, priorities, loadListener);
    }


    public void cancelAds() {
        adController.loadAllAdInstances();
    }


    /**
     * Calls loadOneAd, the same call the preload timer makes.
     */
    public void removeAd(AdInstanceService adInstanceService) {
        adController.loadOneAd(adInstanceService);
    }

    /**
     * This method and setAdLimit call loadOneAndPlayOne with no argument or with one int.
     */
    public void pauseAllAds() {
        adController.loadOneAndPlayOne();
    }


    public void setAdLimit(int limit) {
        adController.loadOneAndPlayOne(limit);
    }
}
