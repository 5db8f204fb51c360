package me.telos.app.im.manager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that takes the full height of all its rows, so it can sit inside a ScrollView or
 * another list without scrolling on its own.
 */
public class CompatibleHeightGridView extends GridView {
    public CompatibleHeightGridView(Context context) {
        super(context);
    }

    public CompatibleHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CompatibleHeightGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
