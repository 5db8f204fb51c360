/*
 * Holds process-wide settings for choosing and limiting video and interstitial ads, reached
 * through getInstance as one shared instance. Placement ids, play-count limits and play periods
 * are first read from AdConfigManager, and an empty or zero answer falls back to a local map or a
 * class constant. For a play position, the ad order comes from a comma separated config string, or
 * from a fixed fallback list when that yields nothing. When the play interval is enabled,
 * sortAdList then moves ad types recorded through addLastVideoPlayAd or addLastInterstitialPlayAd
 * within that interval to the end. The public mutable fields are the state that every caller of
 * getInstance shares.
 */
package com.elrania.adlibrary.ad.scheme.watchvideo;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.elrania.adlibrary.ad.tool.ToolsForAd;
import com.elrania.adlibrary.adConfig.AdConfigManager;

import ads.config.VideoAdPlayTimesData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoInterstitialConfig {
    public static final int DEFAULT_ALLOW_PLAY_EXCEPTION_LIMIT_TIMES = 200;

    /**
     * Five seconds in milliseconds (5 * 1000 = 5000), returned by getAllowPlayMinDuration for ad
     * type 49 only.
     */
    public static final long DEFAULT_ALLOW_PLAY_MIN_DURATION = 5 * 1000; //ms

    public static final int DEFAULT_INTERSTITIAL_COUNT_LIMIT = 5;
    /**
     * Fallback for both video limit lookups when AdConfigManager answers 0; the interstitial
     * lookups use DEFAULT_INTERSTITIAL_COUNT_LIMIT instead, which is also 5.
     */
    public static final int DEFAULT_VIDEO_COUNT_LIMIT = 5;
    public static final String TAG = "AdConfigLog Config";

    private VideoInterstitialConfig() {
    }

    public static VideoInterstitialConfig getInstance() {
        return VideoInterstitialConfig.WatchVideoConfigHolder.INSTANCE;
    }

    /**
     * Period returned by getVideoLimitPeriod when videoLimitPeriodMap has no entry for the ad
     * type, whether the map was already filled or was just reloaded.
     */
    public int videoLimitPeriod = 18;
    /**
     * Maps ad type to period and is filled only by setVideoLimitPeriodMap, so getVideoLimitPeriod
     * never refreshes a non-empty map from AdConfigManager.
     */
    public HashMap<Integer, Integer> videoLimitPeriodMap = new HashMap<>();
    public String userId = "userId";
    public SparseArray<String> defaultAppIdMap = new SparseArray<>();

    public SparseArray<String> defaultPlacementId = new SparseArray<>();
    public SparseArray<Map<String, Object>> defaultExtraMapData = new SparseArray<>();

    /**
     * Stays Integer.MAX_VALUE unless a caller assigns the public field; getTotalLimit and
     * getVideoLimitPlayTimes both return it.
     */
    public int totalLimit = Integer.MAX_VALUE;

    /**
     * Passed to both placement-id lookups in AdConfigManager; it is changed through setTrackUser
     * or by direct assignment.
     */
    public boolean isTrackUser = false;
    /**
     * Recent plays, newest last, read by sortAdList only when the play interval is enabled; the
     * interstitial list plays the same role for getInterstitialAdListWithPosition.
     */
    public ArrayList<LastPlayAd> lastVideoPlayAds = new ArrayList<>();
    public ArrayList<LastPlayAd> lastInterstitialPlayAds = new ArrayList<>();

    /**
     * Removes the first entry with the same adType, then appends the new one. As long as entries
     * arrive only through this method, the list holds one entry per ad type and its last element
     * is the latest play. Example: [4, 6] plus a new 4 gives [6, 4].
     */
    public void addLastVideoPlayAd(LastPlayAd ad) {
        if (lastVideoPlayAds.size() > 0) {
            for (int i = 0; i < lastVideoPlayAds.size(); i++) {
                if (lastVideoPlayAds.get(i).adType == ad.adType) {
                    lastVideoPlayAds.remove(i);
                    break;
                }
            }
        }
        lastVideoPlayAds.add(ad);
    }

    public void addLastInterstitialPlayAd(LastPlayAd ad) {
        if (lastInterstitialPlayAds.size() > 0) {
            for (int i = 0; i < lastInterstitialPlayAds.size(); i++) {
                if (lastInterstitialPlayAds.get(i).adType == ad.adType) {
                    lastInterstitialPlayAds.remove(i);
                    break;
                }
            }
        }
        lastInterstitialPlayAds.add(ad);
    }

    public String getUserId() {
        return userId;
    }

    public void setDefaultAppIdMap(SparseArray<String> defaultAppIdMap) {
        this.defaultAppIdMap = defaultAppIdMap;
    }

    public void setDefaultPlacementId(SparseArray<String> defaultPlacementId) {
        this.defaultPlacementId = defaultPlacementId;
    }

    public void setTrackUser(boolean isTrackUser) {
        String logMessage = "setTrackUser = " + isTrackUser;
        this.isTrackUser = isTrackUser;
    }

    public String getVideoPlacementId(int adProviderType, int videoPlayCount) {
        String placementId;
        // The provider type becomes a String key through "" + adProviderType. If the config answer
        // is empty by ToolsForAd.isEmpty, the per-provider default is used instead.
        // SparseArray.get yields null when no default was set either, so the result can be null.
        placementId = AdConfigManager.Companion.getInstance().getVideoPlacementId("" + adProviderType, videoPlayCount, isTrackUser);
        if (ToolsForAd.isEmpty(placementId)) {
            placementId = defaultPlacementId.get(adProviderType);
        }
        String logMessage = "getVideoPlacementId   adProviderType = " + adProviderType + "  adPosition = " + videoPlayCount + "  placementId = " + placementId;
        return placementId;
    }

    public String getInterstitialPlacementId(int adProviderType, int adPosition) {
        String placementId;
        // Uses the same lookup-then-default order as getVideoPlacementId, but with the
        // interstitial entry of AdConfigManager.
        placementId = AdConfigManager.Companion.getInstance().getInterstitialPlacementId("" + adProviderType, adPosition, isTrackUser);
        if (ToolsForAd.isEmpty(placementId)) {
            placementId = defaultPlacementId.get(adProviderType);
        }
        String logMessage = "getInterstitialPlacementId   adProviderType = " + adProviderType + "  adPosition = " + adPosition + "  placementId = " + placementId;
        return placementId;
    }

    public String getAppId(int adProviderType) {
        // Read only from the local map set through setDefaultAppIdMap, with no AdConfigManager
        // lookup; the result is null when the provider type has no entry.
        return defaultAppIdMap.get(adProviderType);
    }

    public Map<String, Object> getExtraMap(int adProviderType) {
        return defaultExtraMapData.get(adProviderType);
    }

    /**
     * 获取视频广告播放总次数
     *
     * @return 广告总次数
     */
    public int getTotalLimit() {
        return totalLimit;
    }

    /**
     * Returns the configured period for the ad type; when no periods are loaded yet,
     * loads them from the server config and falls back to the default period.
     */
    private int getVideoLimitPeriod(int adType) {
        // Example: with the map {4=12}, adType 4 returns 12. adType 6 returns videoLimitPeriod (18
        // unless changed) without a reload, because the map is not empty.
        if (videoLimitPeriodMap.size() > 0){
            if (videoLimitPeriodMap.containsKey(adType)){
                return videoLimitPeriodMap.get(adType);
            }
        } else {
            // The freshly loaded map is read on this call too. An empty config string leaves
            // the map empty, so it is reloaded on every call.
            setVideoLimitPeriodMap(AdConfigManager.Companion.getInstance().getVideoLimitPeriodList());
            if (videoLimitPeriodMap.containsKey(adType)){
                return videoLimitPeriodMap.get(adType);
            }
        }
        String logMessage = "getVideoLimitPeriod adType =" + adType + " videoLimitPeriod = " + videoLimitPeriod;
        return videoLimitPeriod;
    }

    /**
     * 获取 AdInstance 初始化数据，主要是视频播放次数控制
     *
     * @return VideoAdPlayTimesData
     */
    public VideoAdPlayTimesData getVideoAdInstancePlayTimesData(int adType) {
        // getInstance() here is this same singleton. Example: adType 7 with no limit configured
        // (0) and no period entry gives new VideoAdPlayTimesData(5, 18).
        return new VideoAdPlayTimesData(getInstance().getVideoAdLimitWithAdProviderType( "" + adType), getVideoLimitPeriod(adType));
    }

    /**
     * Parses comma separated "adType-period" pairs into the period map.
     */
    public void setVideoLimitPeriodMap(String vPeriod) {
        String logMessage = "setVideoLimitPeriodMap = " + vPeriod;
        // A null or empty string returns before clear, so the previous map is kept.
        if (!TextUtils.isEmpty(vPeriod)) {
            videoLimitPeriodMap.clear();
            String[] array = vPeriod.split(",");
            for (String s : array) {
                // Example: "4-12,6-24,7" gives {4=12, 6=24}, and "7" is skipped because it splits
                // into one part. A repeated ad type keeps its later period. A part that is not an
                // integer makes Integer.parseInt throw NumberFormatException after the clear,
                // leaving the map partly filled.
                String[] split = s.split("-");
                if (split.length == 2) {
                    videoLimitPeriodMap.put(Integer.parseInt(split[0]), Integer.parseInt(split[1]));
                }
            }
        }
    }

    /**
     * @param context 未使用
     * @return 播放次数
     */
    public int getVideoLimitPlayTimes(Context context) {
        return getTotalLimit();
    }

    /**
     * 获取视频广告播放次数
     *
     * @param adProviderType 广告提供商 ID
     * @return 播放总次数
     */
    public int getVideoAdLimitWithAdProviderType(String adProviderType) {
        // The provider type string is the key for AdConfigManager's video limit lookup. Only 0
        // counts as not configured; any other value, negative included, is returned unchanged.
        int adLimit = AdConfigManager.Companion.getInstance().getVideoAdLimitWithPlacementId(adProviderType);
        if (adLimit == 0) {
            adLimit = DEFAULT_VIDEO_COUNT_LIMIT;
            String logMessage = "视频广告按广告商取广告次数 " + "暂未配置 用默认值 adProviderType ="
                    + adProviderType + " adLimit = " + DEFAULT_VIDEO_COUNT_LIMIT;
        } else {
            String logMessage = "视频广告按广告商取广告次数 getVideoAdLimitWithAdProviderType adProviderType ="
                    + adProviderType + " adLimit = " + adLimit;
        }
        return adLimit;
    }

    /**
     * 获取播放次数
     *
     * @return 单位时间内广告播放次数
     */
    public int getVideoAdLimitWithPlacementId(String placementId) {
        // Same rule as getVideoAdLimitWithAdProviderType: a 0 from the config becomes
        // DEFAULT_VIDEO_COUNT_LIMIT.
        int adLimit = AdConfigManager.Companion.getInstance().getVideoAdLimitWithPlacementId(placementId);
        if (adLimit == 0) {
            adLimit = DEFAULT_VIDEO_COUNT_LIMIT;
            String logMessage = "视频广告按placement id" + " 取广告次数 暂未配置 用默认值 placementId ="
                    + placementId + " adLimit = " + DEFAULT_VIDEO_COUNT_LIMIT;
        } else {
            String logMessage = "视频广告按placement id" + " 取广告次数getVideoAdLimitWithPlacementId placementId ="
                    + placementId + " adLimit = " + adLimit;
        }
        return adLimit;
    }

    /**
     * 获取播放次数
     *
     * @param adProviderType 广告提供商类型
     * @return 插屏广告播放次数
     */
    public int getInterstitialAdLimitWithAdProviderType(String adProviderType) {
        // Interstitial limits come from AdConfigManager.getAdLimitWithPlacementId, not from the
        // video lookup; a 0 becomes DEFAULT_INTERSTITIAL_COUNT_LIMIT.
        int adLimit = AdConfigManager.Companion.getInstance().getAdLimitWithPlacementId(adProviderType);
        if (adLimit == 0) {
            adLimit = DEFAULT_INTERSTITIAL_COUNT_LIMIT;
            String logMessage = "插屏广告按广告商取广告次数 " + "暂未配置 用默认值 adProviderType ="
                    + adProviderType + " adLimit = " + DEFAULT_INTERSTITIAL_COUNT_LIMIT;
        } else {
            String logMessage = "插屏广告按广告商取广告次数 getInterstitialAdLimitWithAdProviderType adProviderType ="
                    + adProviderType + " adLimit = " + adLimit;
        }
        return adLimit;
    }

    /**
     * 获取插屏广告播放次数，默认值为 5次
     *
     * @param placementId 广告位 ID
     * @return 插屏广告播放次数
     */
    public int getInterstitialAdLimitWithPlacementId(String placementId) {
        int adLimit = AdConfigManager.Companion.getInstance().getAdLimitWithPlacementId(placementId);
        if (adLimit == 0) {
            adLimit = DEFAULT_INTERSTITIAL_COUNT_LIMIT;
            String logMessage = "插屏广告按placementId取广告次数 " + "暂未配置 用默认值 placementId ="
                    + placementId + " adLimit = " + DEFAULT_INTERSTITIAL_COUNT_LIMIT;
        } else {
            String logMessage = "插屏广告按placementId取广告次数getInterstitialAdLimitWithPlacementId placementId ="
                    + placementId + " adLimit = " + adLimit;
        }
        return adLimit;
    }

    /**
     * 获取视频广告实例顺序
     *
     * @param rewardVideoPlayCount 广告位置
     * @return 广告队列
     */
    public List<Integer> getVideoAdListWithPosition(int rewardVideoPlayCount) {
        // An enable value of 0 returns an empty list before any parsing or sorting; any other
        // value continues.
        int videoAdEnable = AdConfigManager.Companion.getInstance().getVideoEnable();
        if (videoAdEnable == 0) {
            return new ArrayList<>();
        }
        // The position string and the fixed type "1" select the video list, while the interstitial
        // method passes "2".
        String adListString = AdConfigManager.Companion.getInstance().getAdList(rewardVideoPlayCount + "", "1");
        String listLog = "getVideoAdListWithPosition adListString = " + rewardVideoPlayCount + " adList = " + adListString;
        List<Integer> adList = getAdList(adListString);
        //默认广告列表
        if (adList.size() == 0) {
            adList.add(118);
            adList.add(110);
            adList.add(1257);
            adList.add(120);
            adList.add(36);
            adList.add(4);
            adList.add(6);
        }
        String beforeSortLog = "getVideoAdListWithPosition adPosition = " + rewardVideoPlayCount + " before adList = " + adList;

        // Reordering happens only when AdConfigManager enables the play interval; otherwise the
        // config or fallback order is returned as is.
        if (AdConfigManager.Companion.getInstance().isAdPlayIntervalEnable()) {
            sortAdList(adList, lastVideoPlayAds);
        }
        String afterSortLog = "getVideoAdListWithPosition adPosition = " + rewardVideoPlayCount + " after adList = " + adList;
        return adList;
    }

    /**
     * Moves ads that were played within the configured interval to the end of the list.
     */
    private void sortAdList(List<Integer> adList, ArrayList<LastPlayAd> lastPlayAds) {
        // Each recent play is checked in list order, and each match is moved to the end, so later
        // entries end up behind earlier ones. Example: adList [4, 6, 36] with lastPlayAds [4, 6],
        // both within the interval, becomes [6, 36, 4] after 4 and [36, 4, 6] after 6.
        if (!adList.isEmpty() && !lastPlayAds.isEmpty() ) {
            for (LastPlayAd item : lastPlayAds) {
                // Compares the milliseconds elapsed since the play with the configured interval,
                // which is reread for each entry. A play at or beyond the interval leaves the list
                // unchanged.
                if (System.currentTimeMillis() - item.playTimeMillis < AdConfigManager.Companion.getInstance().getAdPlayTimeInterval()) {

                    int indexOfItem = -1;
                    for (int j = 0; j < adList.size(); j++) {
                        if (adList.get(j) == item.adType) {
                            indexOfItem = j;
                            break;
                        }
                    }

                    // Only the first occurrence of a type is moved, and a type absent from adList
                    // is ignored.
                    if (indexOfItem > -1) {
                        Integer exist = adList.remove(indexOfItem);
                        adList.add(exist);
                    }
                }
            }
        }
    }

    /**
     * 获取插屏广告实例顺序
     *
     * @param playCount 广告位置
     * @return 广告队列
     */
    public List<Integer> getInterstitialAdListWithPosition(int playCount) {
        int adEnable = AdConfigManager.Companion.getInstance().getInterstitialAdEnable();
        if (adEnable == 0) {
            return new ArrayList<>();
        }
        String adListString = AdConfigManager.Companion.getInstance().getAdList(playCount + "", "2");
        String listLog = "getInterstitialAdListWithPosition adListString = " + playCount + " adList = " + adListString;

        List<Integer> adList = getAdList(adListString);
        //默认广告列表
        if (adList.size() == 0) {
            adList.add(28);
            adList.add(1258);
            adList.add(1238);
            adList.add(111);
            adList.add(1236);
            adList.add(130);
            adList.add(1239);
        }
        String beforeSortLog = "getInterstitialAdListWithPosition adPosition = " + playCount + " before sort adList = " + adList;

        if (AdConfigManager.Companion.getInstance().isAdPlayIntervalEnable()) {
            sortAdList(adList, lastInterstitialPlayAds);
        }
        String afterSortLog = "getInterstitialAdListWithPosition adPosition = " + playCount + " after sort adList = " + adList;
        return adList;
    }

    public List<Integer> getAdList(String adlist) {
        List<Integer> adList = new ArrayList<>();
        if (!ToolsForAd.isEmpty(adlist)) {
            // Example: "118,110" gives [118, 110]. Parts are not trimmed, so " 110" or the empty
            // part in "1,,2" makes Integer.parseInt throw NumberFormatException. Trailing commas
            // are dropped by String.split and cause no error.
            String[] s = adlist.split(",");
            for (String s1 : s) {
                adList.add(Integer.parseInt(s1));
            }
        }

        String logMessage = "getAdList = " + Arrays.toString(adList.toArray());
        return adList;
    }

    public int getAllowExceptionLimitTimes(int adType) {
        // Only ad type 49 gets a finite limit, 200; every other type gets Integer.MAX_VALUE.
        if (adType == 49) {
            return DEFAULT_ALLOW_PLAY_EXCEPTION_LIMIT_TIMES;
        }
        return Integer.MAX_VALUE;
    }

    public long getAllowPlayMinDuration(int adType) {
        // Only ad type 49 gets 5000 ms; every other type gets Long.MAX_VALUE.
        if (adType == 49) {
            return DEFAULT_ALLOW_PLAY_MIN_DURATION;
        }
        return Long.MAX_VALUE;
    }

    /**
     * The JVM initializes this holder, creating INSTANCE, when getInstance first reads the field,
     * so the config is built on first use.
     */
    public static class WatchVideoConfigHolder {
        public static VideoInterstitialConfig INSTANCE = new VideoInterstitialConfig();
    }
}
