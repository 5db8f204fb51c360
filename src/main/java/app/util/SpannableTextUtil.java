/*
 * Makes chosen substrings of a TextView's text clickable, with a given color and an underline or
 * none. Each substring is paired with the listener at the same array index. getListSize gives a
 * size that treats null as empty.
 */
package app.util;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.util.List;

import me.syvovik.app.im.log.TZLog;

public class SpannableTextUtil {

    public static void setClickableSpans(final TextView textView, String fullStr,
                                         final String[] partToSpan, final @ColorRes int color,
                                         final boolean underline,
                                         final View.OnClickListener[] listeners) {
        // An empty string returns before the TextView is changed, so it keeps its earlier text.
        if(TextUtils.isEmpty(fullStr)) return;

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(fullStr);

        for (int i = 0; i < partToSpan.length; i++) {
            // The anonymous span needs a final copy of i to know which listener it belongs to.
            final int keywordIndex = i;
            // Only the first occurrence of each part gets a span.
            int startIndex = fullStr.indexOf(partToSpan[i]);
            if (startIndex < 0) {
                // A missing part stops the loop, so no later part is spanned. For example, with
                // parts ["Terms","Privacy"] and no "Terms" in the text, neither part becomes
                // clickable.
                break;
            }
            int endIndex = startIndex + partToSpan[i].length();
            TZLog.d("StrUtils", "startIndex = " + startIndex + ", endIndex = " + endIndex);
            ssb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    // A listeners array that is null, too short or holds a null entry makes that
                    // span's click do nothing.
                    if (listeners != null && listeners.length > keywordIndex && listeners[keywordIndex] != null) {
                        listeners[keywordIndex].onClick(widget);
                    }
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    //change color of the text spanned
                    ds.setColor(ContextCompat.getColor(textView.getContext(), color));

                    //to underline spanned text or not
                    if (underline) {
                        ds.setUnderlineText(true);
                    } else {
                        ds.setUnderlineText(false);
                    }
                }
            }, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // ClickableSpan receives clicks only through LinkMovementMethod. The transparent highlight
        // hides the background shown while a span is pressed.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(Color.TRANSPARENT);
        textView.setText(ssb);
    }

    public static int getListSize(List list) {
        // Returns 0 for a null or empty list.
        return list != null && list.size() > 0 ? list.size() : 0;
    }
}
