/*
 * LinearLayout whose touch delivery can be switched off: while mDispatchEnabled is false,
 * dispatchTouchEvent reports each event as handled without passing it on, so neither the layout
 * nor its children respond.
 */
package me.elrania.app.im.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class DispatchTouchEventLinearLayout extends LinearLayout {

    public boolean mDispatchEnabled = true;

    public DispatchTouchEventLinearLayout(Context context, AttributeSet attrs) {

        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mDispatchEnabled) {
            return super.dispatchTouchEvent(ev);
        } else {
            return true;
        }
    }

    public void setDispatchTouchEvent(boolean enabled) {
        mDispatchEnabled = enabled;

    }

}
