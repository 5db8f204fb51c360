package app.util;

import android.app.Activity;

/**
 * Checks on activities before work is done on them.
 */
public class ActivityUtil {

    /**
     * True when the activity exists and is neither finishing nor destroyed, so dialogs and new
     * screens may still be started from it.
     */
    public static boolean isActivityUsable(Activity activity) {
        if (activity == null) {
            return false;
        }
        return !activity.isFinishing() && !activity.isDestroyed();
    }
}
