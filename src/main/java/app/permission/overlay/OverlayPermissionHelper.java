/*
 * Decides whether the app may draw over other apps, and opens the screen where the user can grant
 * that. Below API 23 it asks OverlayVersionChecker which vendor scheme applies and hands off to
 * that helper's check or open. From API 23 on it uses Settings.canDrawOverlays and the system
 * overlay settings screen. When isSystemAlert is true, SystemAlertChecker is used instead.
 */
package app.permission.overlay;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.lang.reflect.Field;

public class OverlayPermissionHelper {

    public static void openOverlaySettings(Context context) throws NoSuchFieldException, IllegalAccessException {
        Class clazz = Settings.class;
        // The action constant is looked up by name, so NoSuchFieldException is thrown if the
        // running platform lacks it; showOverlayGuide catches and logs that.
        Field field = clazz.getDeclaredField("ACTION_MANAGE_OVERLAY_PERMISSION"); //设置中请求应用悬浮窗权限Intent
        Intent intent = new Intent(field.get(null).toString());
        // The context may not be an Activity, and starting an activity from a non-Activity context
        // needs NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent);
    }

    /**
     * Volatile with the double null check means at most one instance is published, and other
     * threads see it fully built.
     */
    public static volatile OverlayPermissionHelper instance;

    public static OverlayPermissionHelper getInstance() {
        if (instance == null) {
            synchronized(OverlayPermissionHelper.class) {
                if (instance == null) {
                    instance = new OverlayPermissionHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Below API 23 at most one vendor screen opens, tried in the same order as
     * hasOverlayPermission; otherwise showOverlayGuide runs.
     */
    public void requestOverlayPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (OverlayVersionChecker.isRomOverlay()) {
                openRomOverlaySettings(context);
            } else if (OverlayVersionChecker.isSystemAlert()) {
                openSystemAlertSettings(context);
            } else if (OverlayVersionChecker.isFloatWindow()) {
                openFloatWindowSettings(context);
            } else if (OverlayVersionChecker.isPermissionGuide()) {
                openPermissionGuide(context);
            } else {
                showOverlayGuide(context);
            }
        } else {
            showOverlayGuide(context);
        }
    }

    /**
     * The checks run in the same order as requestOverlayPermission, and the first match decides.
     * Below API 23 with no vendor match, canDrawOverlay returns true.
     */
    public boolean hasOverlayPermission(Context ctx) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (OverlayVersionChecker.isRomOverlay()) {
                return checkRomOverlayPermission(ctx);
            }
            if (OverlayVersionChecker.isSystemAlert()) {
                return checkSystemAlertPermission(ctx);
            }
            if (OverlayVersionChecker.isFloatWindow()) {
                return checkFloatWindowPermission(ctx);
            }
            if (OverlayVersionChecker.isPermissionGuide()) {
                return checkPermissionGuide(ctx);
            }
        }
        return canDrawOverlay(ctx);
    }

    /**
     * isSystemAlert wins on every API level. Below API 23 without it, nothing opens.
     */
    public final void showOverlayGuide(Context context) {
        if (OverlayVersionChecker.isSystemAlert()) {
            openSystemAlertSettings(context);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                OverlayPermissionHelper.openOverlaySettings(context);
            } catch (Exception e) {
                Log.e("OverlayPermissionHelper", "Failed to open overlay settings", e);
            }
        }
    }

    /**
     * Below API 23 without a system-alert scheme, the permission counts as granted.
     */
    public final boolean canDrawOverlay(Context ctx) {
        if (OverlayVersionChecker.isSystemAlert()) {
            return checkSystemAlertPermission(ctx);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(ctx);
        }
        return true;
    }

    public final boolean checkFloatWindowPermission(Context context) {
        return FloatWindowPermissionHelper.check(context);
    }

    public final void openFloatWindowSettings(Context context) {
        FloatWindowPermissionHelper.open(context);
    }

    public final boolean checkSystemAlertPermission(Context context) {
        return SystemAlertChecker.check(context);
    }

    public final void openSystemAlertSettings(Context context) {
        SystemAlertChecker.open(context);
    }

    public final boolean checkRomOverlayPermission(Context context) {
        return RomOverlayHelper.check(context);
    }

    public final void openRomOverlaySettings(Context context) {
        RomOverlayHelper.open(context);
    }

    public final void openPermissionGuide(Context context) {
        PermissionGuideHelper.open(context);
    }

    public final boolean checkPermissionGuide(Context context) {
        return PermissionGuideHelper.check(context);
    }
}
