package app.dialog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import me.syvovik.app.im.log.TZLog;

/**
 * Star codes (anything containing "*", such as carrier or device service codes) cannot be placed
 * as app calls. They are handed to the phone's own dialer, with "#" encoded so the dialer gets the
 * code whole.
 */
public class SpecialCodeDialer {
    private static final String TAG = "SpecialCodeDialer";

    public static void dial(Activity activity, String code) {
        if (activity == null || code == null || code.isEmpty()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(code)));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            TZLog.e(TAG, "no dialer for code " + code);
        }
    }
}
