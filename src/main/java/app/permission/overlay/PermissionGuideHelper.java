package app.permission.overlay;

import android.content.Context;
import android.content.Intent;

/**
 * Floating-window permission on 360 OS: checked in AppOpsManager, granted in the system's
 * permission guide for this app.
 */
public class PermissionGuideHelper {

    public static boolean check(Context context) {
        return OverlayVersionChecker.checkOverlayOp(context);
    }

    public static void open(Context context) {
        Intent intent = new Intent();
        intent.setClassName("com.android.settings", "com.android.settings.Settings$OverlaySettingsActivity");
        if (!OverlayVersionChecker.startSettings(context, intent)) {
            OverlayVersionChecker.openAppDetails(context);
        }
    }
}
