package me.elrania.ad.mylibrary.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A toast whose text view takes its look (text color, size, background, padding) from a style
 * resource.
 */
public class StyleableToast {
    public final Toast toast;

    public StyleableToast(Context context, String text, int styleRes) {
        TextView textView = new TextView(context, null, 0, styleRes);
        textView.setText(text);
        textView.setGravity(Gravity.CENTER);
        toast = new Toast(context.getApplicationContext());
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(textView);
    }

    public static StyleableToast makeText(Context context, String text, int styleRes) {
        return new StyleableToast(context, text, styleRes);
    }

    public void show() {
        toast.show();
    }

    public void cancel() {
        toast.cancel();
    }
}
