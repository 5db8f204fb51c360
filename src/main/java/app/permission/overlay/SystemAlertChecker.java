package app.permission.overlay;

import android.content.Context;
import android.content.Intent;

/**
 * Floating-window permission on Flyme: checked in AppOpsManager, granted in the security app's
 * page for this app.
 */
public class SystemAlertChecker {

    public static boolean check(Context context) {
        return OverlayVersionChecker.checkOverlayOp(context);
    }

    public static void open(Context context) {
        Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
        intent.setClassName("com.meizu.safe", "com.meizu.safe.security.AppSecActivity");
        intent.putExtra("packageName", context.getPackageName());
        if (!OverlayVersionChecker.startSettings(context, intent)) {
            OverlayVersionChecker.openAppDetails(context);
        }
    }
}
