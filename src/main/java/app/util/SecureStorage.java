package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.util.DtUtil;

/**
 * Values the app keeps encrypted with the device's key (see DtUtil.encryptText).
 */
public class SecureStorage {
    static final String PREFS = "elrania_secure";

    static SharedPreferences prefs() {
        return DTApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void putSecureString(String key, String value) {
        prefs().edit().putString(key, value == null ? "" : DtUtil.encryptText(value)).apply();
    }

    /** The value stored under key, "" when there is none. */
    public static String getSecureString(String key) {
        return DtUtil.decryptText(prefs().getString(key, ""));
    }
}
