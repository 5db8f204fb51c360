package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.datatype.DTCreditBonus;

/**
 * The credits about to expire that the user is reminded of, and when the last reminder was shown.
 */
public class CreditsRemindStore {
    private static final String PREFS = "elrania_credits_remind";

    private static SharedPreferences prefs() {
        return DTApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Keeps the credits that expire next (their type, amounts and expiry time). */
    public static void saveExpiredCreditsBonus(DTCreditBonus bonus) {
        if (bonus == null) {
            return;
        }
        prefs().edit()
                .putInt("type", bonus.theType)
                .putString("remain", String.valueOf(bonus.remainCredits))
                .putString("original", String.valueOf(bonus.originalCredits))
                .putString("expired_time", String.valueOf(bonus.expiredTime))
                .apply();
    }

    /** No credits are about to expire any more. */
    public static void clearExpiredCreditsRemind() {
        prefs().edit().remove("type").remove("remain").remove("original").remove("expired_time").apply();
    }

    public static long getRemindTime() {
        return prefs().getLong("remind_time", 0L);
    }

    public static void saveRemindTime(long time) {
        prefs().edit().putLong("remind_time", time).apply();
    }
}
