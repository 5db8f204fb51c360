package app.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Whether runtime permissions are held, asked without showing anything. Before Android 6 every
 * permission in the manifest is granted at install time.
 */
public class PermissionCheck {

    public static boolean isGranted(Context context, String permission) {
        if (context == null || permission == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True only when every permission given is granted.
     */
    public static boolean areAllGranted(Context context, String... permissions) {
        if (permissions == null) {
            return false;
        }
        for (String permission : permissions) {
            if (!isGranted(context, permission)) {
                return false;
            }
        }
        return true;
    }
}
