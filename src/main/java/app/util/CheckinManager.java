package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import me.elrania.app.im.manager.DTApplication;

/**
 * The user's check-in level and the flags around it, kept in one SharedPreferences file: the
 * level (0 to 3), the direction of the last level change (1 up, -1 down, 0 none), whether that
 * change still has to be shown on the check-in screen, how many upgrades were pushed, and the
 * flags of the first visit and of the level dialogs. Deactivation clears it all.
 */
public class CheckinManager {
    private static final String PREFS_NAME = "checkin_level_info";
    private static final String KEY_LEVEL = "level";
    private static final String KEY_DIRECTION = "level_change_direction";
    private static final String KEY_PENDING_TIP = "level_change_pending";
    private static final String KEY_COUNT = "level_upgrade_count";
    private static final String KEY_FIRST_TIME = "first_time_flag";
    private static final String KEY_FIRST_STAR = "first_star_reached";
    private static final String KEY_LEVEL_DIALOG = "level_dialog_pending";
    private static final String KEY_LEVEL_POPUP = "level_popup_shown";

    private static SharedPreferences prefs() {
        return DTApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static int getLevel() {
        return prefs().getInt(KEY_LEVEL, 0);
    }

    public static int getCheckinLevel() {
        return getLevel();
    }

    public static void setLevel(int level) {
        prefs().edit().putInt(KEY_LEVEL, level).apply();
    }

    /**
     * 1 for a level gained, -1 for a level lost. A change also leaves a pending tip for the
     * check-in screen.
     */
    public static void setLevelChangeDirection(int direction) {
        prefs().edit().putInt(KEY_DIRECTION, direction).putBoolean(KEY_PENDING_TIP, direction != 0).apply();
    }

    public static int getLevelChangeDirection() {
        return prefs().getInt(KEY_DIRECTION, 0);
    }

    /**
     * Set by the level change dialog once it showed the change.
     */
    public static void setLevelChangeFlag(int direction) {
        prefs().edit().putInt(KEY_DIRECTION, direction).apply();
    }

    /**
     * Set from a level push (2301 up, 2302 down).
     */
    public static void setStatus(int direction) {
        prefs().edit().putInt(KEY_DIRECTION, direction).apply();
    }

    public static void setChanged(boolean changed) {
        setPendingLevelTip(changed);
    }

    public static boolean hasPendingLevelTip() {
        return prefs().getBoolean(KEY_PENDING_TIP, false);
    }

    public static void setPendingLevelTip(boolean pending) {
        prefs().edit().putBoolean(KEY_PENDING_TIP, pending).apply();
    }

    public static int getCount() {
        return prefs().getInt(KEY_COUNT, 0);
    }

    public static void setCount(int count) {
        prefs().edit().putInt(KEY_COUNT, count).apply();
    }

    public static boolean hasFirstTimeFlag() {
        return prefs().getBoolean(KEY_FIRST_TIME, false);
    }

    public static void setFirstTimeFlag(boolean flag) {
        prefs().edit().putBoolean(KEY_FIRST_TIME, flag).apply();
    }

    public static boolean isFirstStarReached() {
        return prefs().getBoolean(KEY_FIRST_STAR, false);
    }

    public static void setFirstStarReached(boolean reached) {
        prefs().edit().putBoolean(KEY_FIRST_STAR, reached).apply();
    }

    public static void setLevelDialogShowing(boolean showing) {
        prefs().edit().putBoolean(KEY_LEVEL_DIALOG, showing).apply();
    }

    public static void setLevelPopupShowing(boolean shown) {
        prefs().edit().putBoolean(KEY_LEVEL_POPUP, shown).apply();
    }

    /**
     * The level pop dialog explains the levels once: after the first-time flag (or a pending
     * level dialog) and before the pop dialog has been shown.
     */
    public static boolean shouldShowPopDialog() {
        SharedPreferences p = prefs();
        boolean wanted = p.getBoolean(KEY_FIRST_TIME, false) || p.getBoolean(KEY_LEVEL_DIALOG, false);
        return wanted && !p.getBoolean(KEY_LEVEL_POPUP, false);
    }

    public static void clearCheckinData() {
        prefs().edit().clear().apply();
    }
}
