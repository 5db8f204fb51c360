package app.permission.overlay;

import android.os.Build;

import java.lang.reflect.Method;

/**
 * Tells which vendor system the phone runs, since before Android 6 each of them kept the
 * floating-window permission in its own settings screen: the ROM overlay branch (MIUI), the
 * system-alert branch (Flyme, whose own screen is used on every Android version), the float
 * window branch (EMUI) and the permission-guide branch (360 OS).
 */
public class OverlayVersionChecker {

    public static boolean isRomOverlay() {
        String name = getSystemProperty("ro.miui.ui.version.name");
        return name != null && name.length() > 0;
    }

    public static boolean isSystemAlert() {
        String display = Build.DISPLAY;
        return display != null && display.toLowerCase().contains("flyme");
    }

    public static boolean isFloatWindow() {
        String manufacturer = Build.MANUFACTURER;
        return manufacturer != null && manufacturer.toLowerCase().contains("huawei");
    }

    public static boolean isPermissionGuide() {
        String manufacturer = Build.MANUFACTURER;
        return manufacturer != null
                && (manufacturer.contains("QiKU") || manufacturer.contains("360"));
    }

    /**
     * android.os.SystemProperties is hidden, so it is read by reflection; null when it cannot be
     * read.
     */
    public static String getSystemProperty(String key) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * The overlay operation's state in AppOpsManager (operation 24), read by reflection as the
     * vendor screens write it; true when allowed, or when the state cannot be read.
     */
    public static boolean checkOverlayOp(android.content.Context context) {
        try {
            Object manager = context.getSystemService(android.content.Context.APP_OPS_SERVICE);
            if (manager == null) {
                return true;
            }
            Method checkOp = manager.getClass().getMethod("checkOp", int.class, int.class, String.class);
            int mode = (Integer) checkOp.invoke(manager, 24, android.os.Binder.getCallingUid(),
                    context.getPackageName());
            return mode == 0;
        } catch (Throwable t) {
            return true;
        }
    }

    /**
     * Starts the given screen from any context; false when no app takes it.
     */
    public static boolean startSettings(android.content.Context context, android.content.Intent intent) {
        intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * This app's page in the system settings, for when no vendor screen opens.
     */
    public static void openAppDetails(android.content.Context context) {
        android.content.Intent intent = new android.content.Intent(
                android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(android.net.Uri.parse("package:" + context.getPackageName()));
        startSettings(context, intent);
    }
}
