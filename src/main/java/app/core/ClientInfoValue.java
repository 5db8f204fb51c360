package app.core;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;
import java.util.TimeZone;

import app.util.NetworkUtil;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.util.DtUtil;
import me.syvovik.app.im.log.TZLog;

/**
 * The client description uploaded for fraud checks (ClientInfoCollector): its name is a JSON of
 * the device and app (maker, model, Android version, screen, language, time zone, network type,
 * app version, rooted or not); its key starts as the file name "clientinfo" and is replaced by the
 * encrypted, zipped JSON. Nothing personal (contacts, messages, accounts) is included.
 */
public class ClientInfoValue implements NamedValue {
    private static final String TAG = "ClientInfoValue";

    private String key = "clientinfo";
    private final String name;

    public ClientInfoValue() {
        this.name = collect(DTApplication.getInstance());
    }

    public static String collect(Context context) {
        JSONObject json = new JSONObject();
        try {
            json.put("manufacturer", Build.MANUFACTURER);
            json.put("brand", Build.BRAND);
            json.put("model", Build.MODEL);
            json.put("device", Build.DEVICE);
            json.put("osVersion", Build.VERSION.RELEASE);
            json.put("sdk", Build.VERSION.SDK_INT);
            json.put("language", Locale.getDefault().toString());
            json.put("timezone", TimeZone.getDefault().getID());
            json.put("appVersion", DtUtil.getAppVersionName());
            json.put("rooted", im.app.core.base.util.RootChecker.isRooted() ? 1 : 0);
            if (context != null) {
                DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                json.put("screen", metrics.widthPixels + "x" + metrics.heightPixels);
                json.put("density", metrics.densityDpi);
                json.put("networkType", NetworkUtil.getNetworkType(context));
            }
        } catch (JSONException e) {
            TZLog.e(TAG, "collect " + e);
        } catch (RuntimeException e) {
            TZLog.e(TAG, "collect " + e);
        }
        return json.toString();
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public String getName() {
        return name;
    }

    /** True once compressAndEncrypt has replaced the key with the encrypted data. */
    public boolean isEncrypted() {
        return key != null && key.startsWith("2.");
    }
}
