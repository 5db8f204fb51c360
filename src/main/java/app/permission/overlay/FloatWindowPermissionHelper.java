package app.permission.overlay;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Floating-window permission on EMUI: checked in AppOpsManager, granted in the phone manager's
 * floating window list.
 */
public class FloatWindowPermissionHelper {

    public static boolean check(Context context) {
        return OverlayVersionChecker.checkOverlayOp(context);
    }

    public static void open(Context context) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.huawei.systemmanager",
                "com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity"));
        if (!OverlayVersionChecker.startSettings(context, intent)) {
            OverlayVersionChecker.openAppDetails(context);
        }
    }
}
