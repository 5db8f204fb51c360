/*
 * Keeps a one-time flag in the private elrania_recall preferences: isFirstUse reports true until
 * markFirstUseDone has stored false under first_use_recall.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import me.elrania.app.im.manager.DTApplication;

public class RecallPrefs {
    public static boolean isFirstUse() {
        Context context = DTApplication.getInstance();
        SharedPreferences pref = context.getSharedPreferences("elrania_recall", context.MODE_PRIVATE);
        String key = "first_use_recall";

        // Defaults to true, so a fresh install or cleared app data counts as first use.
        return pref.getBoolean(key, true);
    }


    public static void markFirstUseDone() {
        Context context = DTApplication.getInstance();
        SharedPreferences pref = context.getSharedPreferences("elrania_recall", context.MODE_PRIVATE);

        String key = "first_use_recall";
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(key, false);
        // commit writes to disk before returning, blocking the calling thread.
        editor.commit();
    }
}
