/*
 * Runs the daily check-in flow as a set of static calls. Check-in, history, level and user-info
 * requests go out through TpClient, and each reply comes back through the matching onXxxResponse
 * method to a callback held in one static slot per request type. Each check-in request also passes
 * the current moment to CheckinPushManager, which learns the usual check-in time and manages
 * reminders. The star level and level-dialog flags live in a separate preferences file, which
 * clearCheckinData wipes along with every pending callback. A callback is stored before its
 * request is sent because a reply goes to whatever the slot holds and then empties it.
 */
package app.checkin;

import android.content.SharedPreferences;

import app.util.PreferenceStore;

import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import me.elrania.app.im.datatype.BOOL;
import me.elrania.app.im.datatype.DTGetCheckinLevelResponse;
import me.elrania.app.im.datatype.DTGetDoDailyCheckinCmd;
import me.elrania.app.im.datatype.DTGetDoDailyCheckinResponse;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.DtUtil;
import me.syvovik.app.im.datatype.DTGetDailyCheckinUserInfoResponse;
import me.syvovik.app.im.datatype.DTGetUserCheckinHistoryResponse;
import me.syvovik.app.im.log.TZLog;

public final class CheckinManager {

    /**
     * check in
     */
    public static void doCheckin(final int autoFlag) {
        // The zone is sent as its short US-locale standard-time name, cut to six characters, so a
        // name such as GMT+05:30 goes out as GMT+05.
        String timezone = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT, Locale.US);
        if (timezone != null && timezone.length() > 6) {
            timezone = timezone.substring(0, 6);
        }
        TZLog.i("CheckinManager", "doCheckin is called!  timeZone ixd =" + timezone);

        DTGetDoDailyCheckinCmd cmd = new DTGetDoDailyCheckinCmd();
        cmd.timeZone = timezone;
        cmd.autoFlag = autoFlag;
        // This is mode 1; feelingLucky sends the same command with mode 2 and autoFlag FALSE.
        cmd.mode = 1;
        // The check-in time is recorded right after the request is sent, not when the reply
        // arrives, so the learned time counts this attempt whatever the reply turns out to be.
        TpClient.getInstance().getDoDailyCheckin(cmd);

        //timer and push

        CheckinPushManager.getInstance().newCheckinTimeRecord();
    }

    /**
     * Uses the single check-in slot, so a second call before the reply replaces the first
     * callback. onCheckinResponse delivers to it only when the reply's autoFlag is false.
     */
    public static void doCheckinWithCallback(final int autoFlag, final CheckinCallback callback) {
        CheckinManager.checkinCallback = callback;
        doCheckin(autoFlag);
    }

    /**
     * Reschedules rather than cancels: schedulePushDelayed replaces the pending reminder with one
     * for tomorrow at the learned time, and does nothing while auto remind is on.
     */
    public static void cancelRemind() {
        //set for next day.
        CheckinPushManager.getInstance().schedulePushDelayed();
    }

    /**
     * Shares the check-in slot with doCheckinWithCallback, so whichever was called last gets the
     * next non-auto reply. Unlike doCheckin, it records no check-in time.
     */
    public static void feelingLucky(final CheckinCallback callback) {
        CheckinManager.checkinCallback = callback;
        String timezone = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT, Locale.US);
        if (timezone != null && timezone.length() > 6) {
            timezone = timezone.substring(0, 6);
        }
        TZLog.i("CheckinManager", "feelingLucky timeZone ixd =" + timezone);

        DTGetDoDailyCheckinCmd cmd = new DTGetDoDailyCheckinCmd();
        cmd.timeZone = timezone;
        cmd.autoFlag = BOOL.FALSE;
        cmd.mode = 2;
        TpClient.getInstance().getDoDailyCheckin(cmd);
    }

    /**
     * Returns true when DtUtil.areSameDay says now and the stored last-shown time fall on
     * different days and now is later, or when the stored availability flag is set. With the
     * default last-shown time of 0, the first call takes the different-day branch.
     */
    public static boolean isFeelingLuckyAvailable() {
        long currentTime = System.currentTimeMillis();
        long lastShowTime = PreferenceStore.getFeelingLuckyLastShownTime(0L);
        Date currentDate = new Date(currentTime);
        Date lastdate = new Date(lastShowTime);
        TZLog.d("CheckinManager", "Feeling lucky - current: " + currentDate + ", last shown: " + lastdate);
        if (!DtUtil.areSameDay(currentDate, lastdate) && currentTime > lastShowTime) {
            TZLog.i("CheckinManager", "Feeling lucky is available - different day");
            return true;
        }
        if (PreferenceStore.getFeelingLuckyAvailable(false) == true) {
            TZLog.i("CheckinManager", "Feeling lucky is available - got AD credits in 120 seconds");
            return true;
        }
        // Within 120,000 ms of the stored time, in either direction, the stored time is pushed
        // back by that amount: a time stored at 10:00:30 becomes 09:58:30. The method still
        // returns false.
        if (Math.abs(currentTime - lastShowTime) < 120000) {
            TZLog.i("CheckinManager", "Feeling lucky - come back tomorrow is shown in 120 seconds");
            PreferenceStore.saveFeelingLuckyLastShownTime(lastShowTime - 120000);
        }
        TZLog.i("CheckinManager", "Feeling lucky unavailable");
        return false;
    }

    /**
     * Each request method stores its callback, replacing any pending one, and then asks TpClient;
     * the matching response method calls the callback once and empties the slot.
     */
    public static void requestCheckinHistory(HistoryCallback callback) {
        historyCallback = callback;
        TpClient.getInstance().getCheckinHistory();

    }

    public static void requestCheckinLevel(LevelCallback callback) {
        levelCallback = callback;
        TpClient.getInstance().getCheckinLevel();
    }

    public static void requestUserInfo(UserInfoCallback callback) {
        userInfoCallback = callback;
        TpClient.getInstance().getDailyCheckinUserInfo();

    }

    public static boolean isAutoRemind() {
        return CheckinPushManager.getInstance().isRemindAuto();
    }
    /**
     * Auto check-in replies skip the callback and leave it in place for the next manual reply.
     * Every non-null reply, auto or not, still goes to CouponManager and triggers a balance
     * refresh.
     */
    public static void onCheckinResponse(final DTGetDoDailyCheckinResponse res) {
        if (res == null) {
            TZLog.e("CheckinManager", "onCheckinResponse is called,response is null!");
            return;
        }
        TZLog.i("CheckinManager", "onCheckinResponse is called" + ",coupons==null??" + (res.coupons == null)
                + "~~~isDuplicated?" + res.bDuplicated + "~~reward credits?"
                + res.rewardCredits + "~~autoFlag:" + res.autoFlag + " mode = " + res.mode);
        TZLog.d("CheckinManager", "onCheckinResponse " + res.toString());
        if (checkinCallback != null && !res.autoFlag) {
            checkinCallback.onResponse(res);
            checkinCallback = null;
        }
        CouponManager.getInstance().onDailyCheckinResponse(res);
        TpClient.getInstance().getMyBalance();
    }

    public static void onCheckinHistoryResponse(final DTGetUserCheckinHistoryResponse res) {
        TZLog.d("CheckinManager", "onGetCheckinHistoryResponse " + res.toString());
        if (historyCallback != null) {
            historyCallback.onResponse(res);
            historyCallback = null;
        }
    }

    public static void onCheckinLevelResponse(final DTGetCheckinLevelResponse res) {
        TZLog.d("CheckinManager", " onGetCheckinLevelResponse " + res.toString());
        if (levelCallback != null) {
            levelCallback.onResponse(res);
            levelCallback = null;
        }
    }

    public static void onUserInfoResponse(final DTGetDailyCheckinUserInfoResponse res) {
        if (userInfoCallback != null) {
            userInfoCallback.onResponse(res);
            userInfoCallback = null;
        }
    }

    /**
     * The clear methods drop a pending callback, so a later reply reaches no listener.
     */
    public static void clearHistoryCallback() {
        historyCallback = null;
    }

    public static void clearLevelCallback() {
        levelCallback = null;
    }

    public static void clearCheckinCallback() {
        checkinCallback = null;
    }

    public static void clearUserInfoCallback() {
        userInfoCallback = null;
    }

    public static void setRemindCheckin(final boolean autoRemind) {
        TZLog.i("CheckinManager", "setRemindCheckin is called!  isChecked =" + autoRemind);
        CheckinPushManager.getInstance().setRemindAuto(autoRemind);
    }

    // The user's star level and the level-change state shown by CheckinActivity and the level
    // dialogs. Kept in their own preferences file, so clearCheckinData can drop them at once.
    private static SharedPreferences levelPrefs() {
        // Mode 0 is Context.MODE_PRIVATE.
        return DTApplication.getInstance().getSharedPreferences("checkin_level", 0);
    }

    /**
     * Returns 0 until a level has been stored.
     */
    public static int getLevel() {
        return levelPrefs().getInt("level", 0);
    }

    public static void setLevel(int level) {
        levelPrefs().edit().putInt("level", level).apply();
    }

    /** 1 after a level upgrade, -1 after a level loss, 0 before any change. */
    public static int getLevelChangeDirection() {
        return levelPrefs().getInt("levelChangeDirection", 0);
    }

    public static void setLevelChangeDirection(int direction) {
        levelPrefs().edit().putInt("levelChangeDirection", direction).apply();
    }

    public static boolean hasPendingLevelTip() {
        return levelPrefs().getBoolean("pendingLevelTip", false);
    }

    public static void setPendingLevelTip(boolean pending) {
        levelPrefs().edit().putBoolean("pendingLevelTip", pending).apply();
    }

    public static boolean hasFirstTimeFlag() {
        return levelPrefs().getBoolean("firstTimeFlag", false);
    }

    public static void setFirstTimeFlag(boolean flag) {
        levelPrefs().edit().putBoolean("firstTimeFlag", flag).apply();
    }

    public static boolean isFirstStarReached() {
        return levelPrefs().getBoolean("firstStarReached", false);
    }

    public static void setFirstStarReached(boolean reached) {
        levelPrefs().edit().putBoolean("firstStarReached", reached).apply();
    }

    public static void setLevelDialogShowing(boolean showing) {
        levelPrefs().edit().putBoolean("levelDialogShowing", showing).apply();
    }

    /** Set once CheckinLevelPopDialog has been shown. */
    public static void setLevelPopupShowing(boolean showing) {
        levelPrefs().edit().putBoolean("levelPopupShowing", showing).apply();
    }

    /** The level pop dialog is shown until it has been shown once. */
    public static boolean shouldShowPopDialog() {
        return !levelPrefs().getBoolean("levelPopupShowing", false);
    }

    /** Drops the stored level state and any pending callbacks, e.g. on deactivation. */
    public static void clearCheckinData() {
        // clear() removes every key in the checkin_level file only. The feeling-lucky and
        // check-in-record values kept through PreferenceStore are left as they are.
        levelPrefs().edit().clear().apply();
        clearCheckinCallback();
        clearHistoryCallback();
        clearLevelCallback();
        clearUserInfoCallback();
    }

    /**
     * Each slot holds at most one listener at a time.
     */
    public static  CheckinCallback checkinCallback;
    public static LevelCallback levelCallback;
    public static HistoryCallback historyCallback;
    public static UserInfoCallback userInfoCallback;

    public interface CheckinCallback {
        void onResponse(DTGetDoDailyCheckinResponse res);
    }
    public interface LevelCallback {
        void  onResponse(DTGetCheckinLevelResponse res);
    }
    public interface HistoryCallback {
       void onResponse(DTGetUserCheckinHistoryResponse res);
    }
    public interface UserInfoCallback {
        void onResponse(DTGetDailyCheckinUserInfoResponse res);
    }

}
