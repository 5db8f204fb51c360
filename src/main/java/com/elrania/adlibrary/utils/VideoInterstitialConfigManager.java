package com.elrania.adlibrary.utils;

import android.content.Context;

import com.elrania.adlibrary.ad.scheme.watchvideo.VideoInterstitialConfig;
import com.elrania.adlibrary.adConfig.AdConfigManager;

/**
 * Start-up entry of the ad library's video and interstitial settings: loads the ad config for the
 * user's country (the cached copy at once, then the server's), and hands the video limit periods
 * from it to VideoInterstitialConfig.
 */
public class VideoInterstitialConfigManager {

    public static void initVideoInterstitialConfig(String countryCode, Context context, boolean isDebug) {
        AdConfigManager adConfigManager = AdConfigManager.Companion.getInstance();
        adConfigManager.initAdConfig(context, countryCode, isDebug);
        String periods = adConfigManager.getVideoLimitPeriodList();
        if (periods != null && periods.length() > 0) {
            VideoInterstitialConfig.getInstance().setVideoLimitPeriodMap(periods);
        }
    }
}
