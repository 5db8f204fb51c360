package me.elrania.app.im.antifraud;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import app.util.RootDetector;
import app.util.TelephonyUtil;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import me.elrania.app.im.datatype.DTAntiFraudDataCmd;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.DtUtil;
import me.syvovik.app.im.log.TZLog;

/**
 * Sends the server the device facts its fraud checks look at (model, system version, whether the
 * device is rooted or an emulator, SIM country, language and time zone) through the
 * "AFUserInfo" rest call. check() sends them at most once a day, startCollect() at once.
 */
public class AntiFraudMgr {
    public static final String TAG = "AntiFraudMgr";
    public static final String PREFS = "anti_fraud";
    public static final String KEY_LAST_UPLOAD = "last_upload_time";
    public static final long UPLOAD_INTERVAL = 24L * 60 * 60 * 1000;

    public static final class InstanceHolder {
        public static final AntiFraudMgr instance = new AntiFraudMgr();
    }

    public static AntiFraudMgr getInstance() {
        return InstanceHolder.instance;
    }

    public SharedPreferences getPrefs() {
        return DTApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Sends the device facts unless they were sent within the last day.
     */
    public void check() {
        long last = getPrefs().getLong(KEY_LAST_UPLOAD, 0L);
        if (System.currentTimeMillis() - last < UPLOAD_INTERVAL) {
            TZLog.d(TAG, "check: uploaded recently");
            return;
        }
        startCollect();
    }

    public void startCollect() {
        JSONObject info = collect();
        DTAntiFraudDataCmd cmd = new DTAntiFraudDataCmd();
        cmd.setJsonObject(info.toString());
        TZLog.i(TAG, "upload anti fraud data");
        TpClient.getInstance().uploadAntiFraudData(cmd);
        getPrefs().edit().putLong(KEY_LAST_UPLOAD, System.currentTimeMillis()).apply();
    }

    public JSONObject collect() {
        JSONObject info = new JSONObject();
        try {
            info.put("deviceModel", Build.MODEL);
            info.put("manufacturer", Build.MANUFACTURER);
            info.put("osVersion", Build.VERSION.RELEASE);
            info.put("sdkInt", Build.VERSION.SDK_INT);
            info.put("isRooted", RootDetector.isRooted() ? 1 : 0);
            info.put("isSimulator", DtUtil.isRunningOnEmulator() ? 1 : 0);
            info.put("simCC", TelephonyUtil.getIsoCountryCode());
            info.put("language", Locale.getDefault().toString());
            info.put("timeZone", TimeZone.getDefault().getID());
        } catch (JSONException e) {
            TZLog.e(TAG, "collect " + e.getMessage());
        }
        return info;
    }
}
