package app.core;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Calendar;

import app.util.PreferenceStore;

import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.log.TZLog;

/**
 * The limits on gifting credits to friends: one gift a day, and gifts to at most three different
 * friends. It keeps the time of the last gift, how many were sent that day and the ids of the
 * friends gifted so far, and stores them through PreferenceStore.saveGiftInfo.
 */
public class SmsSendLimiter {
    private static final String TAG = "SmsSendLimiter";
    public static final int MAX_TIMES_ONE_DAY = 1;
    public static final int MAX_FRIENDS = 3;

    private static final SmsSendLimiter instance = new SmsSendLimiter();

    public long lastSentTime;
    public int timesOneDay;
    public final ArrayList<String> sentUserIds = new ArrayList<>();

    public static SmsSendLimiter getInstance() {
        return instance;
    }

    /**
     * Reads the stored gift record back.
     */
    public synchronized void loadSentNumbers() {
        SharedPreferences prefs = DTApplication.getInstance().getSharedPreferences("local_info", 0);
        lastSentTime = prefs.getLong(PreferenceStore.giftTimeKey, 0);
        timesOneDay = prefs.getInt(PreferenceStore.giftTimesOneDayKey, 0);
        sentUserIds.clear();
        String ids = prefs.getString(PreferenceStore.giftUserIdsKey, "");
        if (ids != null && ids.length() > 0) {
            for (String id : ids.split(",")) {
                if (id.length() > 0 && !sentUserIds.contains(id)) {
                    sentUserIds.add(id);
                }
            }
        }
        TZLog.d(TAG, "loadSentNumbers time=" + lastSentTime + " times=" + timesOneDay + " users=" + sentUserIds);
    }

    /**
     * False once today's gift has been sent.
     */
    public synchronized boolean isDailyLimitOk() {
        if (!isSameDay(lastSentTime, System.currentTimeMillis())) {
            return true;
        }
        return timesOneDay < MAX_TIMES_ONE_DAY;
    }

    /**
     * A friend already gifted is always allowed; a new one only while fewer than three were
     * gifted.
     */
    public synchronized boolean isNumberAllowed(String userId) {
        return sentUserIds.contains(userId) || sentUserIds.size() < MAX_FRIENDS;
    }

    /**
     * Records a gift the server confirmed.
     */
    public synchronized void recordSent(String userId) {
        long now = System.currentTimeMillis();
        timesOneDay = isSameDay(lastSentTime, now) ? timesOneDay + 1 : 1;
        lastSentTime = now;
        if (userId != null && !sentUserIds.contains(userId)) {
            sentUserIds.add(userId);
        }
        StringBuilder ids = new StringBuilder();
        for (String id : sentUserIds) {
            if (ids.length() > 0) {
                ids.append(',');
            }
            ids.append(id);
        }
        PreferenceStore.saveGiftInfo(lastSentTime, timesOneDay, ids.toString());
    }

    private static boolean isSameDay(long a, long b) {
        if (a <= 0) {
            return false;
        }
        Calendar ca = Calendar.getInstance();
        ca.setTimeInMillis(a);
        Calendar cb = Calendar.getInstance();
        cb.setTimeInMillis(b);
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR) && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
    }
}
