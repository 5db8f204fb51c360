package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import me.elrania.app.im.manager.DTApplication;

/**
 * Times and flags of the activation call: when the verification call started and last ran, the
 * deadline for it, when the listener last waited, and the number the masked call goes to.
 */
public class CallPrefs {
    private static final String PREFS = "elrania_call_prefs";

    private static SharedPreferences prefs() {
        return DTApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void clearCallPrefs() {
        prefs().edit().clear().apply();
    }

    public static long getFirstTime() {
        return prefs().getLong("first_time", 0L);
    }

    public static void setFirstTime(long time) {
        prefs().edit().putLong("first_time", time).apply();
    }

    public static long getDeadline() {
        return prefs().getLong("deadline", 0L);
    }

    public static void setDeadline(long time) {
        prefs().edit().putLong("deadline", time).apply();
    }

    public static void setStartTime(long time) {
        prefs().edit().putLong("start_time", time).apply();
    }

    /** When the verification call started. */
    public static long getTime() {
        return prefs().getLong("start_time", 0L);
    }

    public static void setLastTime(long time) {
        prefs().edit().putLong("last_time", time).apply();
    }

    public static void setListenerTime(long time) {
        prefs().edit().putLong("listener_time", time).apply();
    }

    public static String getSavedPhoneNumber() {
        return prefs().getString("mask_call_number", null);
    }

    public static void saveMaskCallNumber(String number) {
        prefs().edit().putString("mask_call_number", number).apply();
    }

    /** True until the first masked call was made. */
    public static boolean getIsFirstMaskCall() {
        return !prefs().getBoolean("mask_call_done", false);
    }

    /** Whether the next masked call is the first: true when a new number is awaited, false once its call came. */
    public static void setMaskCallFlag(boolean isFirst) {
        prefs().edit().putBoolean("mask_call_done", !isFirst).apply();
    }
}
