/*
 * Styles the visible radio buttons of a RadioGroup as one segmented control. updateButtonStyles
 * picks a checked and an unchecked shape resource for each button, by its position among the
 * visible children and by orientation. applyButtonStyle then recolours mutated copies of those
 * shapes and builds the text colour states. Styling runs after inflation and again when a colour
 * setter runs; buttons added or shown later keep their old look until updateButtonStyles is called
 * again.
 */
package me.elrania.app.im.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import app.resources.ColorRes;
import app.resources.DrawableRes;

import java.util.ArrayList;

public class SegmentedGroup extends RadioGroup {
    /**
     * checkedColor fills checked buttons, outlines unchecked ones and colours unchecked text;
     * checkedTextColor colours the text of the checked button.
     */
    public int checkedColor;
    public int checkedTextColor;
    public int strokeWidth;
    public Resources resources;

    public SegmentedGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        resources = getResources();

        checkedColor = resources.getColor(ColorRes.segmented_radio_button_selected_color);
        checkedTextColor = resources.getColor(ColorRes.segmented_radio_button_selected_text_color);
        // One density-independent pixel in screen pixels, for example 3 at density 3.0. It is used
        // both as the border width and as the overlap between neighbouring buttons.
        strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, resources.getDisplayMetrics());


    }

    /**
     * INVISIBLE and GONE children are left out, so the first and last visible buttons get the end
     * shapes even when outer children are hidden.
     */
    private ArrayList<View> getVisibilityChildViews() {
        ArrayList<View> children = new ArrayList<View>();
        int childCnt = super.getChildCount();
        for (int i = 0; i < childCnt ; i++) {
            View view = getChildAt(i);
            if (null != view && view.getVisibility() == View.VISIBLE) {
                children.add(view);
            }

        }

       return children;

    }

    public void setColors(int checkedColor, int checkedTextColor) {
        this.checkedColor = checkedColor;
        this.checkedTextColor = checkedTextColor;
        updateButtonStyles();
    }

    /**
     * Casts each child's LayoutParams to RadioGroup.LayoutParams. With no visible children,
     * neither branch runs and nothing is changed.
     */
    public void updateButtonStyles() {
        ArrayList<View> children = getVisibilityChildViews();
        int childCount = children.size();

        // Change corners of first and last button from each group
        if (childCount > 1) {
            // Each button gets fresh LayoutParams built only from its width, height and weight, so
            // any other margin it had is replaced by the one set below.
            RadioGroup.LayoutParams params;
            View view = children.get(0);
            params = (RadioGroup.LayoutParams) view.getLayoutParams();
            RadioGroup.LayoutParams newParams = new RadioGroup.LayoutParams(params.width, params.height, params.weight);

            // Overlap the borders of adjacent buttons
            if (getOrientation() == HORIZONTAL) {
                newParams.setMargins(0, 0, -strokeWidth, 0);
            } else {
                newParams.setMargins(0, 0, 0, -strokeWidth);
            }

            view.setLayoutParams(newParams);

            if (getOrientation() == HORIZONTAL) {
                // Below API level 12, the left and right ends use separate _v11 drawable
                // resources.
                if (Build.VERSION.SDK_INT < 12) {
                    applyButtonStyle(
                            view,
                            DrawableRes.segmented_radio_checked_left_v11,
                            DrawableRes.segmented_radio_unchecked_left_v11);
                } else {
                    applyButtonStyle(
                            view,
                            DrawableRes.segmented_radio_checked_left,
                            DrawableRes.segmented_radio_unchecked_left);
                }
            } else {
                applyButtonStyle(
                        view,
                        DrawableRes.segmented_radio_checked_top,
                        DrawableRes.segmented_radio_unchecked_top);
            }

            // Middle buttons run from index 1 to childCount - 2, so with two visible children this
            // loop does nothing.
            for (int i = 1; i < childCount - 1; i++) {

                if (getOrientation() == HORIZONTAL) {
                    applyButtonStyle(
                            children.get(i),
                            DrawableRes.segmented_radio_checked_middle,
                            DrawableRes.segmented_radio_unchecked_middle);
                } else {
                    applyButtonStyle(
                            children.get(i),
                            DrawableRes.segmented_radio_checked_middle,
                            DrawableRes.segmented_radio_unchecked_middle_vertical);
                }

                view = children.get(i);
                params = (RadioGroup.LayoutParams) view.getLayoutParams();
                newParams = new RadioGroup.LayoutParams( params.width, params.height, params.weight);

                // Overlap the borders of adjacent buttons
                if (getOrientation() == HORIZONTAL) {
                    newParams.setMargins(0, 0, -strokeWidth, 0);
                } else {
                    newParams.setMargins(0, 0, 0, -strokeWidth);
                }

                view.setLayoutParams(newParams);
            }

            // The last button keeps its existing LayoutParams, since no button follows it to
            // overlap.
            if (getOrientation() == HORIZONTAL) {

                if (Build.VERSION.SDK_INT < 12) {
                    applyButtonStyle(
                            children.get(childCount - 1),
                            DrawableRes.segmented_radio_checked_right_v11,
                            DrawableRes.segmented_radio_unchecked_right_v11);
                } else {
                    applyButtonStyle(
                            children.get(childCount - 1),
                            DrawableRes.segmented_radio_checked_right,
                            DrawableRes.segmented_radio_unchecked_right);
                }
            } else {
                applyButtonStyle(
                        children.get(childCount - 1),
                        DrawableRes.segmented_radio_checked_bottom,
                        DrawableRes.segmented_radio_unchecked_bottom);
            }
        } else if (childCount == 1) {
            // We have only one child
            applyButtonStyle(
                    children.get(0),
                    DrawableRes.segmented_radio_checked_default,
                    DrawableRes.segmented_radio_unchecked_default);
        }
    }

    /**
     * Sets background for button
     */
    public final void applyButtonStyle(View view, int checked, int unchecked) {

        // Set text color for radio button
        int[][] states = new int[][]{{android.R.attr.state_pressed}, {-android.R.attr.state_pressed, -android.R.attr.state_checked}, {-android.R.attr.state_pressed, android.R.attr.state_checked},};
        // ColorStateList takes the first matching state set. Pressed text is gray whether or not
        // the button is checked, idle unchecked text is checkedColor, and idle checked text is
        // checkedTextColor.
        int[] colors = new int[]{Color.GRAY, checkedColor, checkedTextColor,};
        ColorStateList textColors = new ColorStateList(states, colors);
        ((Button) view).setTextColor(textColors);

        // Create shape drawable for radio buttons
        Drawable checkedDrawable = resources.getDrawable(checked).mutate();
        // mutate gives each drawable its own state, so the colour set next does not spread to
        // other drawables from the same resource. The casts need shape resources here and a Button
        // view above.
        Drawable uncheckedDrawable = resources.getDrawable(unchecked).mutate();
        ((GradientDrawable) checkedDrawable).setColor(checkedColor);
        ((GradientDrawable) uncheckedDrawable).setStroke(strokeWidth, checkedColor);

        // Create drawable for radio button
        StateListDrawable stateListDrawable = new StateListDrawable();
        // The two state sets exclude each other, so addState order does not matter: a checked
        // button shows the filled shape and an unchecked one the outlined shape.
        stateListDrawable.addState(new int[]{-android.R.attr.state_checked}, uncheckedDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_checked}, checkedDrawable);

        // Set new background for radio button
        if (Build.VERSION.SDK_INT >= 16) {
            // setBackground exists from API level 16; older versions take the same drawable
            // through setBackgroundDrawable.
            view.setBackground(stateListDrawable);
        } else {
            view.setBackgroundDrawable(stateListDrawable);
        }
    }

    /**
     * Runs after the XML children are attached, so the first styling pass sees them.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        updateButtonStyles();
    }

    /**
     * Sets color for check button
     * @param color Color for radio button in state checked
     * */
    public void setTintColor(int color){
        checkedColor = color;
        updateButtonStyles();
    }

}
