/*
 * Keeps caller IDs in the private preferences file local_info_callerid, keyed by a time string,
 * passing values through DtUtil.encryptText on write and decryptText on read.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.util.DtUtil;

public class CallerIdStore {
    public static String getCallerId(String key) {
        SharedPreferences infoSP = DTApplication.getInstance().getSharedPreferences("local_info_callerid", Context.MODE_PRIVATE);
        // A missing key passes an empty string to decryptText.
        return DtUtil.decryptText(infoSP.getString(key, ""));
    }

    public static void clearAll() {
        SharedPreferences infoSP = DTApplication.getInstance().getSharedPreferences("local_info_callerid", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = infoSP.edit();
        editor.clear();
        // commit writes synchronously; its success flag is ignored.
        editor.commit();
    }

    public static void putCallerId(String sysTime, String callerId) {
        SharedPreferences infoSP = DTApplication.getInstance().getSharedPreferences("local_info_callerid", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = infoSP.edit();
        editor.putString(sysTime, DtUtil.encryptText(callerId));
        editor.commit();
    }
}
