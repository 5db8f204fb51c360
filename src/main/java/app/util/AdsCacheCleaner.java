package app.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.File;
import java.util.ArrayList;

import me.elrania.app.im.ad.HandleCachedNewOfferService;
import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.log.TZLog;

/**
 * Keeps the space ad SDKs and old logs take in check. The ad cache is the app's cache directory
 * (where the ad SDKs keep images, videos and web caches) plus the app's own "ads/" folder; it is
 * emptied at most once a day, or whenever asked with force, and also by an alarm a while after the
 * app went to the background (HandleCachedNewOfferService, action "actionClearAdCache"). Log files
 * older than a week are removed; the file being written is always kept.
 */
public class AdsCacheCleaner {
    private static final String TAG = "AdsCacheCleaner";
    public static final String ACTION_CLEAR_AD_CACHE = "actionClearAdCache";

    private static final String PREFS = "ads_cache_cleaner";
    private static final String KEY_LAST_CLEAN = "last_clean_time";
    private static final long CLEAN_INTERVAL = 24L * 60 * 60 * 1000;
    /** how long after going to the background the alarm cleans the cache */
    private static final long ALARM_DELAY = 2L * 60 * 60 * 1000;
    private static final long LOG_KEEP_TIME = 7L * 24 * 60 * 60 * 1000;
    private static final int REQUEST_CODE_CLEAR = 0x7ad;

    public static File[] getAdsCacheDirs() {
        Context context = DTApplication.getInstance();
        return new File[]{context.getCacheDir(), new File(AppStorage.rootPath + "ads/")};
    }

    /**
     * Cleans on a background thread unless it was done within the last day; force cleans anyway.
     */
    public static void clearAdsCacheAsync(final boolean force) {
        final long now = System.currentTimeMillis();
        long last = prefs().getLong(KEY_LAST_CLEAN, 0);
        if (!force && last > 0 && now >= last && now - last < CLEAN_INTERVAL) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                cleanAdsCache();
            }
        }, TAG).start();
    }

    /**
     * Deletes the contents of the ad cache folders, on the calling thread.
     */
    public static void cleanAdsCache() {
        long freed = 0;
        for (File dir : getAdsCacheDirs()) {
            freed += deleteContents(dir);
        }
        prefs().edit().putLong(KEY_LAST_CLEAN, System.currentTimeMillis()).apply();
        TZLog.i(TAG, "cleanAdsCache freed " + freed + " bytes");
    }

    /**
     * Bytes the ad cache folders hold now.
     */
    public static long getAdsCacheSize() {
        long size = 0;
        for (File dir : getAdsCacheDirs()) {
            size += sizeOf(dir);
        }
        return size;
    }

    public static void createAlarmForClearAdsCache(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + ALARM_DELAY, clearIntent(context));
    }

    public static void cancelAlarmForClearAdsCache(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(clearIntent(context));
        }
    }

    private static PendingIntent clearIntent(Context context) {
        Intent intent = new Intent(context, HandleCachedNewOfferService.class);
        intent.setAction(ACTION_CLEAR_AD_CACHE);
        return PendingIntent.getService(context, REQUEST_CODE_CLEAR, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntentFlags.getImmutableFlag());
    }

    /**
     * Removes log files older than a week from the log folder on a background thread; with
     * keepCurrent false the file being written goes too.
     */
    public static void removeLogsAsync(final boolean keepCurrent) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                removeLogs(keepCurrent);
            }
        }, TAG + "-logs").start();
    }

    public static int removeLogs(boolean keepCurrent) {
        String dirPath = TZLog.getLogDirPath();
        if (dirPath == null || dirPath.isEmpty()) {
            return 0;
        }
        File[] files = new File(dirPath).listFiles();
        if (files == null) {
            return 0;
        }
        String current = TZLog.getLogFilePath();
        long limit = System.currentTimeMillis() - LOG_KEEP_TIME;
        int removed = 0;
        for (File file : files) {
            if (!file.isFile()) {
                continue;
            }
            boolean isCurrent = current != null && file.getAbsolutePath().equals(new File(current).getAbsolutePath());
            if (isCurrent && keepCurrent) {
                continue;
            }
            if ((isCurrent || file.lastModified() < limit) && file.delete()) {
                removed++;
            }
        }
        TZLog.i(TAG, "removeLogs removed " + removed);
        return removed;
    }

    /**
     * Full paths of the files directly in dir whose names contain the text, or an empty list.
     */
    public static ArrayList<String> listFilesContaining(String dir, String text) {
        ArrayList<String> paths = new ArrayList<>();
        if (dir == null || text == null) {
            return paths;
        }
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return paths;
        }
        for (File file : files) {
            if (file.isFile() && file.getName().contains(text)) {
                paths.add(file.getAbsolutePath());
            }
        }
        return paths;
    }

    private static long deleteContents(File dir) {
        long freed = 0;
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return 0;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                freed += deleteContents(file);
                file.delete();
            } else {
                long length = file.length();
                if (file.delete()) {
                    freed += length;
                }
            }
        }
        return freed;
    }

    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private static SharedPreferences prefs() {
        return DTApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
