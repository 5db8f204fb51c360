package im.app.client.core.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Inflates a layout into a parent view.
 */
public class ViewInflater {

    /**
     * Inflates layoutId with parent's layout parameters, adds it to parent and returns the new
     * view itself (not the parent).
     */
    public static View inflate(Context context, int layoutId, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        parent.addView(view);
        return view;
    }
}
