// Stand-in for DroidParts' ViewUtils: shows or hides views (INVISIBLE keeps their space).
package org.droidparts.util.ui;

import android.view.View;

public final class ViewUtils {
    private ViewUtils() {
    }

    public static void setInvisible(boolean invisible, View... views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(invisible ? View.INVISIBLE : View.VISIBLE);
            }
        }
    }
}
