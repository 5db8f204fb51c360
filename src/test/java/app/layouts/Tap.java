package app.layouts;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import me.elrania.app.im.TestApp;

/** A finger's tap on what a screen shows: it lands on whatever holds the spot there. */
public final class Tap {

    public static void word(View screen, String word) {
        TextView shown = find(screen.getRootView(), word);
        assertNotNull("\"" + word + "\" is not shown", shown);
        view(shown);
    }

    /**
     * Touches the middle of the part of {@code target} that the window shows, as a finger does: a
     * view that is hidden, has no size or is clipped away by its parents or the window is refused.
     */
    public static void view(View target) {
        View window = target.getRootView();
        frame(window); // what the window shows now
        String name = target.toString(); // its class, place and id name
        assertTrue(name + " is not shown", target.isShown());
        assertTrue(name + " has no size", target.getWidth() > 0 && target.getHeight() > 0);
        Rect shown = new Rect();
        assertTrue(name + " lies outside the window", target.getGlobalVisibleRect(shown) && !shown.isEmpty());
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, shown.exactCenterX(), shown.exactCenterY(), 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, shown.exactCenterX(), shown.exactCenterY(), 0));
        drawn(window);
    }

    /** Whether the window shows the view whole: shown, sized, and clipped by neither its parents nor the window. */
    public static boolean whole(View view) {
        Rect shown = new Rect();
        return view != null && view.isShown() && view.getWidth() > 0 && view.getHeight() > 0 && view.getGlobalVisibleRect(shown)
                && shown.width() == view.getWidth() && shown.height() == view.getHeight();
    }

    /** Whether both views show in the window and the first stands above the second: its bottom at or over the other's top. */
    public static boolean above(View upper, View lower) {
        Rect up = new Rect(), low = new Rect();
        return upper.getGlobalVisibleRect(up) && lower.getGlobalVisibleRect(low) && up.bottom <= low.top;
    }

    /** Scrolls the view into the window, as a user's swipe does, and touches it where it shows. */
    public static void scrolledTo(View view) {
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        view(view);
    }

    /** A second of the window's life, drawn as a device draws it: a slide or a pager moves only as it is drawn. */
    public static void drawn(View window) {
        frame(window);
        TestApp.idle(1);
        frame(window);
    }

    private static void frame(View window) {
        if (window.getWidth() > 0 && window.getHeight() > 0) {
            window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    public static TextView find(View view, String word) {
        if (view instanceof TextView && view.isShown() && word.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), word);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
