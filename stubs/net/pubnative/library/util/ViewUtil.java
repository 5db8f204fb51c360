// Stand-in for the PubNative SDK's ViewUtil: how much of a view is visible on screen, in percent.
package net.pubnative.library.util;

import android.graphics.Rect;
import android.view.View;

public class ViewUtil {
    public static int getVisiblePercent(View view) {
        if (view == null || !view.isShown()) {
            return 0;
        }
        int area = view.getWidth() * view.getHeight();
        if (area <= 0) {
            return 0;
        }
        Rect visible = new Rect();
        if (!view.getGlobalVisibleRect(visible)) {
            return 0;
        }
        return (int) (100L * visible.width() * visible.height() / area);
    }
}
