package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import app.core.ClientInfoCollector;
import app.core.ClientInfoValue;

import java.util.Calendar;

import me.elrania.app.im.datatype.DTAntiClientInfoCmd;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.log.TZLog;

/**
 * Uploads the collected client information (compressed and encrypted by ClientInfoCollector) at
 * most once a calendar day. The time of the last successful upload is stored when the server
 * answers with success (ConfigRefreshResponseHandler calls markUploadTime).
 */
public class ClientInfoUploader {
    public static final String TAG = "ClientInfoUploader";
    public static final String PREFS_NAME = "client_info_upload";
    public static final String KEY_UPLOAD_TIME = "last_upload_time";

    public static SharedPreferences getPrefs() {
        return DTApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static long getUploadTime() {
        return getPrefs().getLong(KEY_UPLOAD_TIME, 0L);
    }

    public static void markUploadTime() {
        getPrefs().edit().putLong(KEY_UPLOAD_TIME, System.currentTimeMillis()).apply();
    }

    /**
     * True when the last successful upload fell on today's local calendar day.
     */
    public static boolean isUploadedToday() {
        long last = getUploadTime();
        if (last <= 0) {
            return false;
        }
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(last);
        Calendar now = Calendar.getInstance();
        return then.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Collects and packs the client information off the calling thread, then sends it through the
     * common rest call "ucInfo". Nothing is sent when packing fails.
     */
    public static void collectClientInfo() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ClientInfoValue value = new ClientInfoValue();
                ClientInfoCollector.compressAndEncrypt(value);
                String packed = value.getKey();
                // compressAndEncrypt marks a packed value with the "2." prefix.
                if (packed == null || !packed.startsWith("2.")) {
                    TZLog.i(TAG, "collectClientInfo nothing packed");
                    return;
                }
                DTAntiClientInfoCmd cmd = new DTAntiClientInfoCmd();
                cmd.setClientInfo(packed);
                TpClient.getInstance().uploadClientInfo(cmd);
            }
        });
    }
}
