package me.telos.app.im.manager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that takes the full height of all its rows, so several of them can sit in one
 * ScrollView (the rates screen shows call rates, SMS rates and plans one below the other).
 */
public class CompatibleHeightListView extends ListView {
    public CompatibleHeightListView(Context context) {
        super(context);
    }

    public CompatibleHeightListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CompatibleHeightListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
