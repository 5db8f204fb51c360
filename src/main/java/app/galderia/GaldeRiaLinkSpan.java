package app.galderia;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * The "conditions" link inside a private number note: drawn blue and underlined, and a tap opens
 * the conditions screen for the given purchase type.
 */
public class GaldeRiaLinkSpan extends ClickableSpan {
    public Activity activity;
    public int type;

    public GaldeRiaLinkSpan(Activity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public void onClick(View widget) {
        if (activity != null && !activity.isFinishing()) {
            GaldeRiaDialog.openGaldeRiaConditions(activity, type);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(Color.parseColor("#008ef0"));
        ds.setUnderlineText(true);
    }
}
