package app.dialog;

import android.content.Context;
import android.content.SharedPreferences;

import me.elrania.app.im.manager.DTApplication;

/**
 * The hint that points the user from the keypad to the call history. Opening the history once
 * hides it for good; the fact is kept in its own preferences file.
 */
public class KeypadHistoryTip {
    private static final String PREFS = "keypad_history_tip";
    private static final String KEY_HIDDEN = "hidden";

    public static boolean isHidden() {
        return prefs().getBoolean(KEY_HIDDEN, false);
    }

    public static void hide() {
        if (!isHidden()) {
            prefs().edit().putBoolean(KEY_HIDDEN, true).apply();
        }
    }

    private static SharedPreferences prefs() {
        return DTApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
