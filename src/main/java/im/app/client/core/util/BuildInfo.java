package im.app.client.core.util;

import android.os.Build;

import me.elrania.app.im.util.DtUtil;

/**
 * One-line description of the app build and the device, for the log.
 */
public class BuildInfo {

    public static String getSummary() {
        return "app version=" + DtUtil.getAppVersionName()
                + " device=" + Build.MANUFACTURER + " " + Build.MODEL
                + " android=" + Build.VERSION.RELEASE + " (sdk " + Build.VERSION.SDK_INT + ")";
    }
}
