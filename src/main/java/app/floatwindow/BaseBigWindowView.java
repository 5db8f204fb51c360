/*
 * A LinearLayout subclass adding nothing beyond a protected constructor.
 */
package app.floatwindow;

import android.widget.LinearLayout;

/**
 * 类  名: BaseBigWindowView.
 *
 */
public class BaseBigWindowView extends LinearLayout {
    protected BaseBigWindowView() {
        super(null);
    }
}
