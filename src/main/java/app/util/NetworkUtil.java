package app.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import me.elrania.app.im.manager.AppConnectionManager;
import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.log.TZLog;

/**
 * Asks the system whether the device is online and by which network. The check* methods also
 * tell the user, with the network error dialog, when it is not.
 */
public class NetworkUtil {
    private static final String TAG = "NetworkUtil";

    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            context = DTApplication.getInstance();
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Throwable e) {
            TZLog.e(TAG, "activeNetwork: " + e);
            return null;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable() {
        return isNetworkAvailable(DTApplication.getInstance());
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isNetworkConnected() {
        return isNetworkAvailable();
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isConnected() {
        return isNetworkAvailable();
    }

    public static boolean isNetworkReachable() {
        return isNetworkAvailable();
    }

    /** The ConnectivityManager type of the active network (TYPE_MOBILE 0, TYPE_WIFI 1), -1 when offline. */
    public static int getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() ? info.getType() : -1;
    }

    /**
     * The active network for logs and call reports: "wifi", "offline", or the mobile kind with
     * its subtype, e.g. "mobile LTE".
     */
    public static String getNetworkDescription(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return "offline";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            String sub = info.getSubtypeName();
            return sub == null || sub.isEmpty() ? "mobile" : "mobile " + sub;
        }
        return info.getTypeName() == null ? "other" : info.getTypeName().toLowerCase(java.util.Locale.US);
    }

    public static boolean isRoaming() {
        NetworkInfo info = activeNetwork(DTApplication.getInstance());
        if (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE && info.isRoaming()) {
            return true;
        }
        TelephonyManager tm = (TelephonyManager) DTApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && tm.isNetworkRoaming();
    }

    /** True when online; otherwise shows the network error dialog and returns false. */
    public static boolean checkNetwork(Activity activity) {
        if (isNetworkAvailable(activity)) {
            return true;
        }
        DialogUtil.showNetworkErrorDialog(activity);
        return false;
    }

    public static boolean checkNetworkAvailable(Activity activity) {
        return checkNetwork(activity);
    }

    public static boolean isNetworkReady(Activity activity) {
        return checkNetwork(activity);
    }

    /** Tells the user, when a screen starts, that the device is offline. */
    public static void checkNetworkState(Activity activity) {
        checkNetwork(activity);
    }

    public static void bindToContext(Activity activity) {
        checkNetworkState(activity);
    }

    /**
     * True when the app is connected to its server; otherwise shows the network error dialog and
     * returns false.
     */
    public static boolean isConnectedToServer(Activity activity) {
        if (Boolean.TRUE.equals(AppConnectionManager.getInstance().isConnected())) {
            return true;
        }
        DialogUtil.showNetworkErrorDialog(activity);
        return false;
    }

    /** True when the window does not pan for the keyboard yet and should be switched to it. */
    public static boolean shouldAdjustPan(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return false;
        }
        int adjust = activity.getWindow().getAttributes().softInputMode
                & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST;
        return adjust != WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
    }
}
