/*
 * List view whose measured height is capped at maxHeight pixels, defaulting to 300 scaled by
 * CallConfig.ratio.
 */
package me.elrania.app.im.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import app.util.CallConfig;

public class MaxHeightListView extends ListView {

    public int maxHeight = (int) (CallConfig.ratio * 300);

    public MaxHeightListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = heightMeasureSpec;

        // Any value of -1 or less keeps the parent's spec; otherwise AT_MOST lets the list be
        // shorter but never taller than the cap.
        if (maxHeight > - 1) {
            height = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        }

        super.onMeasure(widthMeasureSpec, height);
    }

    public void setListViewHeight(int height) {
        maxHeight = height;
    }

    public int getListViewHeight() {
        return maxHeight;
    }

}
