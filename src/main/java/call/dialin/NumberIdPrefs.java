/*
 * Keeps integer ids and a bound flag per key in one private SharedPreferences file. A key's int is
 * stored under the key itself and its flag under the key plus "bind". Each write uses commit,
 * which writes synchronously.
 */
package call.dialin;

import android.content.Context;
import android.content.SharedPreferences;

import me.elrania.app.im.manager.DTApplication;

public class NumberIdPrefs {
    public static void clearAll() {
        // Uses the same file name as PREF_PHONE_ID, so this clears both the ids and the bound
        // flags.
        final SharedPreferences preferences = DTApplication.getInstance().getSharedPreferences("number_id_used_independent", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.commit();
    }

    private static final String PREF_PHONE_ID = "number_id_used_independent";

    public static boolean isIdStored(String key) {
        // Checks only the int entry, so a key that is marked bound but has no stored int returns
        // false.
        return DTApplication.getInstance().getSharedPreferences(PREF_PHONE_ID, Context.MODE_PRIVATE).contains(key);
    }

    public static boolean isBound(String key) {
        return DTApplication.getInstance().getSharedPreferences(PREF_PHONE_ID, Context.MODE_PRIVATE).getBoolean(key+"bind", false);
    }

    public static int getStoredInt(String key) {
        // Returns -1 when the key has no stored int.
        return DTApplication.getInstance().getSharedPreferences(PREF_PHONE_ID, Context.MODE_PRIVATE).getInt(key, -1);
    }



    public static void markBound(String key) {
        SharedPreferences preferences = DTApplication.getInstance().getSharedPreferences(PREF_PHONE_ID, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // For key "abc" the flag is stored as "abcbind", alongside the int stored under "abc".
        editor.putBoolean(key+"bind", true);
        editor.commit();
    }

    public static void putIdValue(String key, int value) {
        SharedPreferences preferences = DTApplication.getInstance().getSharedPreferences(PREF_PHONE_ID, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }
}
