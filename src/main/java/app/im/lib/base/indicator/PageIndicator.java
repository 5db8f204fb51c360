package app.im.lib.base.indicator;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.resources.DrawableRes;

/**
 * Builds the row of dots under an intro pager: one dot per page, the first one highlighted. The
 * screen's page change listener switches the highlight as pages turn (icon_chat_dot_blue for the
 * current page, icon_chat_dot for the rest).
 */
public class PageIndicator {
    /** space on each side of a dot */
    private static final int DOT_MARGIN_DP = 4;

    private final Context context;
    private int count;
    private ImageView[] indicators = new ImageView[0];

    public PageIndicator(Context context) {
        this.context = context;
    }

    public void setCount(int count) {
        this.count = Math.max(0, count);
        indicators = new ImageView[this.count];
    }

    public int getCount() {
        return count;
    }

    /**
     * The dot of one page; the first page's dot starts highlighted.
     */
    public ImageView createIndicator(int position) {
        ImageView dot = new ImageView(context);
        dot.setBackgroundResource(position == 0 ? DrawableRes.icon_chat_dot_blue : DrawableRes.icon_chat_dot);
        if (position >= 0 && position < indicators.length) {
            indicators[position] = dot;
        }
        return dot;
    }

    public ImageView createDot(int position) {
        return createIndicator(position);
    }

    /**
     * Wraps a dot so it is widthDp x heightDp with a little space on each side, ready to add to
     * the row.
     */
    public View wrapIndicator(ImageView indicator, int widthDp, int heightDp) {
        LinearLayout wrapper = new LinearLayout(context);
        wrapper.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(dp(widthDp), dp(heightDp));
        dotParams.leftMargin = dp(DOT_MARGIN_DP);
        dotParams.rightMargin = dp(DOT_MARGIN_DP);
        wrapper.addView(indicator, dotParams);
        return wrapper;
    }

    public View createDotView(ImageView dot, int widthDp, int heightDp) {
        return wrapIndicator(dot, widthDp, heightDp);
    }

    /**
     * Highlights the dot of the given page.
     */
    public void setCurrent(int position) {
        for (int i = 0; i < indicators.length; i++) {
            if (indicators[i] != null) {
                indicators[i].setBackgroundResource(i == position ? DrawableRes.icon_chat_dot_blue : DrawableRes.icon_chat_dot);
            }
        }
    }

    private int dp(int value) {
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
