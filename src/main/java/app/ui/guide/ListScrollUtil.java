package app.ui.guide;

import android.view.View;
import android.widget.AbsListView;

/**
 * Scroll position checks for lists placed under a drag-down header.
 */
public class ListScrollUtil {

    /**
     * True when the list shows its first row with that row's top edge at the list's top padding,
     * or when the list is empty. Only then may a header above it be dragged open.
     */
    public static boolean isAtTop(AbsListView listView) {
        if (listView == null) {
            return false;
        }
        if (listView.getCount() == 0) {
            return true;
        }
        if (listView.getFirstVisiblePosition() != 0) {
            return false;
        }
        View first = listView.getChildAt(0);
        return first == null || first.getTop() >= listView.getPaddingTop();
    }
}
