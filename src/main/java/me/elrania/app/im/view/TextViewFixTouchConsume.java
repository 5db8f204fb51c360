/*
 * A TextView with links that, while consumeTouch is on, reports a touch as handled only if it hit
 * a link, leaving other touches to parent views. The nested ConsumingLinkMovementMethod runs the
 * hit test inside TextView.onTouchEvent and marks the view through linkClicked.
 */
package me.elrania.app.im.view;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.Toast;

import app.resources.StringIds;

import me.elrania.app.im.manager.DTApplication;

public class TextViewFixTouchConsume extends TextView {

    // When set, the view only consumes touches that hit a link
    public boolean consumeTouch = true;

    public TextViewFixTouchConsume(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean linkClicked;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Cleared before super runs, so the flag reflects only this event. Without this movement
        // method installed, the flag stays false.
        linkClicked = false;

        boolean result = super.onTouchEvent(event);

        if (consumeTouch) {
            return linkClicked;
        } else {
            return result;
        }
    }

    public static class ConsumingLinkMovementMethod extends LinkMovementMethod {
        public static ConsumingLinkMovementMethod instance;

        /**
         * Created on the first call and then shared by all callers.
         */
        public static ConsumingLinkMovementMethod getInstance() {
            if (instance == null)
                instance = new ConsumingLinkMovementMethod();
            return instance;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer,
                MotionEvent event) {
            int action = event.getAction();

            if (action == MotionEvent.ACTION_UP ||
                action == MotionEvent.ACTION_DOWN) {
                // Maps the touch into layout coordinates: a tap at x=50 with 16 px left padding
                // and a 10 px horizontal scroll gives layout x 44.
                int x = (int) event.getX();
                int y = (int) event.getY();

                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                // Finds the spans that cover the touched character; only the first one is used.
                ClickableSpan[] link = buffer.getSpans(off, off,
                        ClickableSpan.class);

                if (link.length != 0) {
                    if (action == MotionEvent.ACTION_UP) {
                        try {
                            link[0].onClick(widget);
                        } catch (Exception e) {
                            // Any exception from the click is caught and shown as a short toast
                            // with the no_app_found text instead of propagating.
                            Toast.makeText(DTApplication.getInstance(), DTApplication.getInstance().getResources().getString(StringIds.no_app_found), Toast.LENGTH_SHORT).show();
                        }
                    } else if (action == MotionEvent.ACTION_DOWN) {
                        Selection.setSelection(buffer,
                                buffer.getSpanStart(link[0]),
                                buffer.getSpanEnd(link[0]));
                    }

                    if (widget instanceof TextViewFixTouchConsume) {
                        ((TextViewFixTouchConsume) widget).linkClicked = true;
                    }

                    return true;
                } else {
                    // Off a link, the selection is cleared and Touch still scrolls, but returning
                    // false leaves linkClicked unset.
                    Selection.removeSelection(buffer);
                    Touch.onTouchEvent(widget, buffer, event);

                    return false;
                }
            }
            // Other actions, such as moves, go to Touch alone.
            return Touch.onTouchEvent(widget, buffer, event);
        }
    }

    /**
     * Always reports that it has no focusable content, whatever its focus settings.
     */
    @Override
    public boolean hasFocusable() {
        return false;
    }

}
