/*
 * Draws a divider row with a label, an arrow icon and a bracketed count, but its child views are
 * created only when expand() inflates the layout into this view. Until then the setters just
 * record the text, icon and count, and refresh() replays those recorded values onto the new views.
 * Settings made either before or after expand therefore end up on screen.
 */
package app.ui.guide;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.resources.AppResources;

public class DividerView extends LinearLayout {
    public TextView dividerTextView;
    public Context context;
    public ImageView arrowView;

    public TextView countView;
    /**
     * -1 marks count, textResId and iconResId as unset; refresh skips such fields, so setCount(-1)
     * is not replayed after expand.
     */
    public int count = -1;

    public int textResId = -1;
    public int iconResId = -1;

    public boolean expanded = false;

    public DividerView(Context context) {
        super(context);
        this.context = context;
    }

    public void expand() {
        expanded = true;
        inflateLayout();
        refresh();
    }

    public final void inflateLayout() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(AppResources.LayoutRes2.elrania_devider_layout, this);
        arrowView = (ImageView) view.findViewById(AppResources.IdRes.elrania_devider_imageview);
        dividerTextView = (TextView) view.findViewById(AppResources.IdRes.elrania_devider_textview);
        countView = (TextView) view.findViewById(AppResources.IdRes.elrania_devider_count);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void showArrowDown() {
        setImageView(AppResources.DrawableRes.icon_devider_arrow_down);
    }

    public void showArrowUp() {
        setImageView(AppResources.DrawableRes.icon_devider_arrow_up);
    }


    /**
     * Must run after inflateLayout, since it writes to the child views without null checks.
     */
    public final void refresh() {
        if (textResId != -1) dividerTextView.setText(textResId);
        if (iconResId != -1) arrowView.setImageResource(iconResId);
        if (count != -1) countView.setText("(" + count + ")");
    }

    /**
     * Reads the label from the view itself, so expand() must have run first; leading and trailing
     * spaces are trimmed.
     */
    public String getDeviderText() {
        String str = dividerTextView.getText().toString();
        str = str.trim();
        return str;
    }

    public void setCount(int count) {
        this.count = count;
        if (countView != null) {
            // Example: setCount(5) shows "(5)".
            countView.setText("(" + count + ")");
        }
    }

    public void setDeviderText(int resId) {
        this.textResId = resId;
        if (dividerTextView != null) {
            dividerTextView.setText(resId);
        }
    }

    public void setImageView(int resId) {
        iconResId = resId;
        if (arrowView != null) {
            arrowView.setImageResource(resId);
        }
    }
}
