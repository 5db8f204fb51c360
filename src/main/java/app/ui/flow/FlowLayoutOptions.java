/*
 * Holds the flow layout's orientation, gravity, layout direction, default weight and debug flag,
 * read from XML attributes in the constructor. Each value passes through its setter, so XML values
 * and later setter calls get the same normalization. The field assignments made before reading are
 * overwritten by those setter calls.
 */
package app.ui.flow;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import app.resources.DragTopLayoutStyleable;

public class FlowLayoutOptions {
    public int orientation;
    public boolean debugDraw;
    public float weightDefault;
    public int gravity;
    public int layoutDirection;


    public FlowLayoutOptions(Context context, AttributeSet attrs) {
        orientation = 0;
        debugDraw = false;
        weightDefault = 0f;
        gravity = Gravity.TOP | Gravity.LEFT;
        layoutDirection = 0;
        // The TypedArray is recycled in finally so it is released even if reading an attribute
        // throws.
        TypedArray a = context.obtainStyledAttributes(attrs, DragTopLayoutStyleable.FlowLayout);

        try {
            setOrientation(a.getInteger(DragTopLayoutStyleable.FlowLayout_android_orientation, 0));
            setDebugDraw(a.getBoolean(DragTopLayoutStyleable.FlowLayout_debugDraw, false));
            setWeightDefault(a.getFloat(DragTopLayoutStyleable.FlowLayout_weightDefault, 0.0f));
            setGravity(a.getInteger(DragTopLayoutStyleable.FlowLayout_android_gravity, 0));
            setLayoutDirection(a.getInteger(DragTopLayoutStyleable.FlowLayout_layoutDirection, 0));
        } finally {
            a.recycle();
        }
    }

    public int getGravity() {
        return this.gravity;
    }

    public int getLayoutDirection() {
        return this.layoutDirection;
    }

    public int getOrientation() {
        return this.orientation;
    }

    public float getWeightDefault() {
        return this.weightDefault;
    }

    public boolean isDebugDraw() {
        return this.debugDraw;
    }

    public void setDebugDraw(boolean debug) {
        this.debugDraw = debug;
    }

    /**
     * Fills in whichever axis is unset: the default 0 from the constructor becomes Gravity.LEFT |
     * Gravity.TOP, while Gravity.CENTER_VERTICAL alone gains only LEFT. 112 is 0x70, the value of
     * Gravity.VERTICAL_GRAVITY_MASK.
     */
    public void setGravity(int gravity) {
        if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == 0) {
            gravity |= Gravity.LEFT;
        }
        if ((gravity & 112) == 0) {
            gravity |= Gravity.TOP;
        }

        this.gravity = gravity;
    }

    public void setLayoutDirection(int layoutDirection) {
        // Only View.LAYOUT_DIRECTION_RTL is kept; every other value, including inherit and locale,
        // becomes LTR.
        if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            this.layoutDirection = layoutDirection;
        } else {
            this.layoutDirection = View.LAYOUT_DIRECTION_LTR;
        }
    }

    // 1 is vertical, anything else falls back to horizontal (0)
    public void setOrientation(int orientation) {
        if (orientation == 1) {
            this.orientation = orientation;
        } else {
            this.orientation = 0;
        }
    }

    public void setWeightDefault(float weightDefault) {
        // Negative weights are clamped to 0, so -1.5f becomes 0f.
        this.weightDefault = Math.max(0.0f, weightDefault);
    }
}
