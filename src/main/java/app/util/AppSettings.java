package app.util;

import android.app.Activity;
import android.view.View;

import app.core.AppInfo;

/**
 * Small app-wide settings read by the main screens: whether first-start setup has run (kept in
 * AppInfo), and the height the keypad panel slides by when it hides or shows.
 */
public class AppSettings {

    public static boolean isInitialized() {
        return AppInfo.getInstance().isInitialized();
    }

    public static void setInitialized(boolean initialized) {
        AppInfo.getInstance().setInitialized(initialized);
    }

    /**
     * The height of the activity's window content, so the panel slides fully out of sight; the
     * screen height while the window is not laid out yet.
     */
    public static int getPanelHeight(Activity activity) {
        if (activity == null) {
            return 0;
        }
        View content = activity.getWindow() != null ? activity.getWindow().getDecorView() : null;
        if (content != null && content.getHeight() > 0) {
            return content.getHeight();
        }
        return activity.getResources().getDisplayMetrics().heightPixels;
    }
}
