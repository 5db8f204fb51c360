package me.elrania.app.im.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.KeyboardUtil;

/**
 * The tip banner over a top-up page: a line of text and, at its end, an icon (e.g. a close cross
 * or an arrow) with its own click listener. The views are made here, so a layout only places the
 * banner.
 */
public class InteTopupBannerTipView extends LinearLayout {
    public TextView tipText;
    public ImageView iconView;

    public InteTopupBannerTipView(Context context) {
        super(context);
        init(context);
    }

    public InteTopupBannerTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = KeyboardUtil.dpToPx(context, 10);
        setPadding(padding, padding / 2, padding, padding / 2);

        tipText = new TextView(context);
        addView(tipText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        iconView = new ImageView(context);
        int iconSize = KeyboardUtil.dpToPx(context, 20);
        LayoutParams iconParams = new LayoutParams(iconSize, iconSize);
        iconParams.leftMargin = padding;
        addView(iconView, iconParams);
        iconView.setVisibility(View.GONE);
    }

    public void setTipText(CharSequence text) {
        tipText.setText(text);
    }

    public void setIcon(int resId) {
        iconView.setImageResource(resId);
        iconView.setVisibility(View.VISIBLE);
    }

    public void setIconVisibility(int visibility) {
        iconView.setVisibility(visibility);
    }

    public void setIconListener(View.OnClickListener listener) {
        iconView.setOnClickListener(listener);
    }
}
