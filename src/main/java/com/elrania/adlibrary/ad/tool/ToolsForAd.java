package com.elrania.adlibrary.ad.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Small helpers of the ad library: the cached ad config and the fetch-thread switch, both kept in
 * the library's SharedPreferences.
 */
public class ToolsForAd {

    public static final String SP_NAME = "ad_library_tools";
    public static final String KEY_AD_CONFIG = "ad_config";
    public static final String KEY_FETCH_AD_USE_THREAD = "fetch_ad_use_thread";

    public static SharedPreferences getSp(Context context) {
        return context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * True for null, "" and the text "null".
     */
    public static boolean isEmpty(String value) {
        return TextUtils.isEmpty(value) || "null".equalsIgnoreCase(value);
    }

    public static void saveAdConfig(Context context, String adConfig) {
        getSp(context).edit().putString(KEY_AD_CONFIG, adConfig).apply();
    }

    /**
     * The config saved by saveAdConfig, or "" before the first save.
     */
    public static String getAdConfig(Context context) {
        return getSp(context).getString(KEY_AD_CONFIG, "");
    }

    /**
     * 1 fetches on the calling thread; any other value (0 until set) on a handler thread.
     */
    public static int getValueForFetchAdUseThread(Context context) {
        return getSp(context).getInt(KEY_FETCH_AD_USE_THREAD, 0);
    }

    public static void setValueForFetchAdUseThread(Context context, int value) {
        getSp(context).edit().putInt(KEY_FETCH_AD_USE_THREAD, value).apply();
    }
}
