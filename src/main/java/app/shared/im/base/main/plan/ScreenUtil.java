package app.shared.im.base.main.plan;

import android.content.Context;

import app.util.KeyboardUtil;

/**
 * Screen sizes for laying out the plan and number screens.
 */
public class ScreenUtil {

    /**
     * The width of the screen in pixels.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dpToPx(Context context, float dp) {
        return KeyboardUtil.dpToPx(context, dp);
    }
}
