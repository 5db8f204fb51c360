package app.permission.overlay;

import android.content.Context;
import android.content.Intent;

/**
 * Floating-window permission on MIUI: checked in AppOpsManager, granted in the security center's
 * permission editor for this app.
 */
public class RomOverlayHelper {

    public static boolean check(Context context) {
        return OverlayVersionChecker.checkOverlayOp(context);
    }

    public static void open(Context context) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.putExtra("extra_pkgname", context.getPackageName());
        if (!OverlayVersionChecker.startSettings(context, intent)) {
            OverlayVersionChecker.openAppDetails(context);
        }
    }
}
