package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

import me.elrania.app.im.manager.DTApplication;

/**
 * The server-corrected clock, and the one-off flags of the app kept across restarts: first
 * connection, first paid call logged, launcher shortcut made, install source reported, favorites
 * list version, private numbers already reported, and whether the old ping folder was cleared
 * after an upgrade. Everything is stored in the "clock_util" preferences.
 */
public class ClockUtil {
    private static final ClockUtil INSTANCE = new ClockUtil();
    private static final String PREFS = "clock_util";

    private static final String KEY_RUNNING = "running";
    private static final String KEY_FIRST_CONNECT = "first_connect";
    private static final String KEY_FIRST_LOGIN = "first_login";
    private static final String KEY_SHORTCUT_CREATED = "shortcut_created";
    private static final String KEY_REPORT_DOWN_FROM_MARKET = "need_report_down_from_market";
    private static final String KEY_PENDING_FRIEND = "pending_friend_flag";
    private static final String KEY_VERSION = "favorite_version";
    private static final String KEY_REPORTED = "reported_numbers";
    private static final String KEY_CLEARED_PING_DIR = "cleared_ping_dir";

    /** server time minus local time, refreshed by refreshClock */
    private volatile long serverOffset;

    public static ClockUtil getInstance() {
        return INSTANCE;
    }

    private ClockUtil() {
        serverOffset = LocalInfoPrefs.getServerTimeOffset();
    }

    private static SharedPreferences prefs() {
        return DTApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    // ------------------------------------------------------------ clock

    /** Now, in milliseconds, on the server's clock. */
    public long getTimeMillis() {
        return System.currentTimeMillis() + serverOffset;
    }

    /** Takes up the latest server time offset (the alarm calls this periodically). */
    public void refreshClock() {
        serverOffset = LocalInfoPrefs.getServerTimeOffset();
    }

    // ------------------------------------------------------------ flags

    /** True until the first paid call has been logged. */
    public boolean isRunning() {
        return prefs().getBoolean(KEY_RUNNING, true);
    }

    public void setRunning(boolean running) {
        prefs().edit().putBoolean(KEY_RUNNING, running).apply();
    }

    public boolean isFirstConnect() {
        return prefs().getBoolean(KEY_FIRST_CONNECT, true);
    }

    public void setFirstConnect(boolean first) {
        prefs().edit().putBoolean(KEY_FIRST_CONNECT, first).apply();
    }

    public boolean isFirstLogin() {
        return prefs().getBoolean(KEY_FIRST_LOGIN, true);
    }

    public void setFirstLogin(boolean first) {
        prefs().edit().putBoolean(KEY_FIRST_LOGIN, first).apply();
    }

    public boolean isShortcutCreated() {
        return prefs().getBoolean(KEY_SHORTCUT_CREATED, false);
    }

    public void setShortcutCreated(boolean created) {
        prefs().edit().putBoolean(KEY_SHORTCUT_CREATED, created).apply();
    }

    /** True until the install source has been reported once. */
    public boolean isNeedReportDownFromMarket() {
        return prefs().getBoolean(KEY_REPORT_DOWN_FROM_MARKET, true);
    }

    public void setNeedReportDownFromMarket(boolean need) {
        prefs().edit().putBoolean(KEY_REPORT_DOWN_FROM_MARKET, need).apply();
    }

    /** Set while friend requests wait for the friend list to arrive. */
    public boolean hasPendingFriendFlag() {
        return prefs().getBoolean(KEY_PENDING_FRIEND, false);
    }

    public void setPendingFriendFlag(boolean pending) {
        prefs().edit().putBoolean(KEY_PENDING_FRIEND, pending).apply();
    }

    /** The version of the favorites list last received from the server. */
    public int getVersion() {
        return prefs().getInt(KEY_VERSION, 0);
    }

    public void setVersion(int version) {
        prefs().edit().putInt(KEY_VERSION, version).apply();
    }

    /** Whether the private number was already reported. */
    public boolean hasReported(String number) {
        return number != null && prefs().getStringSet(KEY_REPORTED, new HashSet<String>()).contains(number);
    }

    public void markReported(String number) {
        if (number == null) {
            return;
        }
        Set<String> reported = new HashSet<>(prefs().getStringSet(KEY_REPORTED, new HashSet<String>()));
        reported.add(number);
        prefs().edit().putStringSet(KEY_REPORTED, reported).apply();
    }

    public static boolean hasClearedPingDir() {
        return prefs().getBoolean(KEY_CLEARED_PING_DIR, false);
    }

    public static void setClearedPingDir(boolean cleared) {
        prefs().edit().putBoolean(KEY_CLEARED_PING_DIR, cleared).apply();
    }
}
