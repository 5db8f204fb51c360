/*
 * Styles a ToggleButton by its state. Checked gives white text with right padding; unchecked gives
 * gray text with left padding. Both use the same dimension resource. A null Resources or button is
 * ignored.
 */
package app.util;

import android.content.res.Resources;
import android.widget.ToggleButton;

import app.resources.ColorRes;
import app.resources.Dimens;

public class ToggleButtonStyler {
    public static void applyToggleStyle(Resources r, ToggleButton button, boolean isChecked) {
        if (r == null || button == null) {
            return;
        }
        int paddingPixel = (int) r.getDimension(Dimens.ToggleButton_padding);
        if (isChecked) {
            button.setTextColor(r.getColor(ColorRes.white));
            button.setPadding(0, 0, paddingPixel, 0);
        } else {
            button.setTextColor(r.getColor(ColorRes.toggle_button_off_gray));
            button.setPadding(paddingPixel, 0, 0, 0);
        }
    }
}
