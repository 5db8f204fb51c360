package app.dialin;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import app.permission.PermissionHelper;

import me.syvovik.app.im.log.TZLog;

/**
 * Hands dial-in calls to the phone's own dialer: a conference dial-in number followed by its
 * access code (pauses written as ","), which the app cannot place itself.
 */
public class AppIdManager {
    public static final String TAG = "AppIdManager";

    /**
     * Calls the tel: URI at once when the app may place calls, otherwise opens the dialer with it
     * filled in.
     */
    public static void dial(String telUri, Activity activity) {
        if (telUri == null || activity == null) {
            return;
        }
        String action = PermissionHelper.hasPermissions(Manifest.permission.CALL_PHONE)
                ? Intent.ACTION_CALL : Intent.ACTION_DIAL;
        start(activity, new Intent(action, Uri.parse(telUri.replace("#", Uri.encode("#")))));
    }

    /**
     * A call request this app received for a number with a dial-in code: the number and code are
     * put into the phone's dialer, from where the user places the call.
     */
    public static void handleCallData(String data, Activity activity) {
        if (data == null || activity == null) {
            return;
        }
        TZLog.i(TAG, "handleCallData " + data);
        String encoded = data.replace("#", Uri.encode("#"));
        Uri uri = encoded.startsWith("tel:") ? Uri.parse(encoded) : Uri.parse("tel:" + encoded);
        start(activity, new Intent(Intent.ACTION_DIAL, uri));
    }

    public static void start(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            TZLog.e(TAG, "no dialer: " + e.getMessage());
        } catch (SecurityException e) {
            TZLog.e(TAG, "call not allowed: " + e.getMessage());
        }
    }
}
