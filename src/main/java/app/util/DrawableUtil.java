package app.util;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Sets drawables as view backgrounds.
 */
public class DrawableUtil {

    public static void setBackground(View view, Drawable drawable) {
        if (view == null) {
            return;
        }
        view.setBackground(drawable);
    }

    public static void setBackgroundDrawable(View view, Drawable drawable) {
        setBackground(view, drawable);
    }
}
