package me.elrania.baseadlibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Daily play counters kept in SharedPreferences. A plain counter belongs to the day it was last
 * raised and reads 0 on any later day. A video counter is kept per provider type and counts the
 * plays inside the last {@code periodHours} hours.
 */
public class SPOneDayLimitTimesUtils {

    public static final String SP_NAME = "sp_one_day_limit_times";
    public static final String SUFFIX_DAY = "_day";
    public static final String VIDEO_PLAY_KEY = "video_play_times_";

    public static SharedPreferences getSp(Context context) {
        return context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    /**
     * Plays counted today under key; 0 when the counter belongs to an earlier day.
     */
    public static synchronized int getPlayTimes(Context context, String key) {
        SharedPreferences sp = getSp(context);
        if (!today().equals(sp.getString(key + SUFFIX_DAY, ""))) {
            return 0;
        }
        return sp.getInt(key, 0);
    }

    /**
     * Adds one to today's counter under key.
     */
    public static synchronized void addPlayTimes(Context context, String key) {
        int times = getPlayTimes(context, key) + 1;
        getSp(context).edit().putInt(key, times).putString(key + SUFFIX_DAY, today()).apply();
    }

    /**
     * Plays of this provider type inside the last periodHours hours.
     */
    public static synchronized int getVideoPlayTimes(Context context, int adProviderType, int periodHours) {
        String stored = getSp(context).getString(VIDEO_PLAY_KEY + adProviderType, "");
        long since = System.currentTimeMillis() - periodHours * 3600L * 1000L;
        int count = 0;
        for (String item : stored.split(",")) {
            if (item.length() > 0 && Long.parseLong(item) >= since) {
                count++;
            }
        }
        return count;
    }

    /**
     * Records one play of this provider type now; plays older than periodHours are dropped.
     */
    public static synchronized void addVideoPlayTimes(Context context, int adProviderType, int periodHours) {
        String key = VIDEO_PLAY_KEY + adProviderType;
        String stored = getSp(context).getString(key, "");
        long now = System.currentTimeMillis();
        long since = now - periodHours * 3600L * 1000L;
        StringBuilder kept = new StringBuilder();
        for (String item : stored.split(",")) {
            if (item.length() > 0 && Long.parseLong(item) >= since) {
                kept.append(item).append(',');
            }
        }
        kept.append(now);
        getSp(context).edit().putString(key, kept.toString()).apply();
    }
}
