package app.util;

import android.os.Build;

import java.io.File;

/**
 * Tells whether the device looks rooted, which activation reports to the server: a test-keys
 * build, or an su binary in one of the usual places. The answer is worked out once.
 */
public class RootDetector {
    public static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/su",
            "/system/bin/.ext/.su", "/system/usr/we-need-root/su-backup", "/system/xbin/mu",
            "/data/local/xbin/su", "/data/local/bin/su", "/data/local/su", "/su/bin/su"
    };

    public static Boolean rooted = null;

    public static synchronized boolean isRooted() {
        if (rooted == null) {
            rooted = checkRooted();
        }
        return rooted;
    }

    public static boolean checkRooted() {
        String tags = Build.TAGS;
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            try {
                if (new File(path).exists()) {
                    return true;
                }
            } catch (SecurityException e) {
                // unreadable path: not counted
            }
        }
        return false;
    }
}
