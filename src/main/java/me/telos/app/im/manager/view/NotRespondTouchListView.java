package me.telos.app.im.manager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A ListView inside a scrolling page: it shows all its rows at full height and does not scroll by
 * itself, so a drag over it scrolls the page; taps still reach its rows.
 */
public class NotRespondTouchListView extends ListView {
    public NotRespondTouchListView(Context context) {
        super(context);
    }

    public NotRespondTouchListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NotRespondTouchListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
