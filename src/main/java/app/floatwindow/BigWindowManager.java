/*
 * Shows one of two floating overlay windows centred on the screen and removes them, keeping the
 * views, the WindowManager and one layout params object in static fields shared by all calls. Each
 * show call removes any attached window, builds its view, and then adds it. The view's constructor
 * sets the static size that the centring code reads. Each removal clears its field so that a later
 * show adds a fresh view.
 */
package app.floatwindow;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import me.syvovik.app.im.log.TZLog;

/**
 * 类  名: BigWindowManager.
 *
 */
public class BigWindowManager {
    /**
     * Fetched once from the first context passed to getWindowManager and reused after that.
     */
    public static WindowManager windowManager;
    public static BigWindowView bigWindow;
    /**
     * Shared by both window kinds; after a show it holds the size and position of the window just
     * added.
     */
    public static WindowManager.LayoutParams layoutParams;
    public static BaseBigWindowView baseWindow;
    public static NewOfferBigWindowView newOfferWindow;

    /**
     * @param context
     * @param title
     * @param text
     * @param buttonText
     * @param mainButtonListener
     */
    public static void showBigWindow(Context context, String title, String text, String buttonText, View.OnClickListener mainButtonListener) {
        // Clears all windows first so only the new one stays attached. With a null context nothing
        // is removed, and a big window that is still held makes the check below skip the show.
        removeAllWindows(context);
        WindowManager windowManager = getWindowManager(context);
        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        int screenHeight = windowManager.getDefaultDisplay().getHeight();
        if (bigWindow == null) {
            // Must run before the size check, because this constructor sets
            // BigWindowView.windowWidth and windowHeight.
            bigWindow = new BigWindowView(context, title, text, buttonText);
            // layoutParams is shared by both window kinds. It is rebuilt whenever the shown kind's
            // size differs from the size it currently holds.
            if (layoutParams == null || layoutParams.width != BigWindowView.windowWidth
                    || layoutParams.height != BigWindowView.windowHeight) {
                layoutParams = new WindowManager.LayoutParams();
                // Centring offsets are measured from the top-left corner, given LEFT|TOP gravity.
                // A 1080x1920 screen with a 600x400 window gives x = 540 - 300 = 240 and y = 960 -
                // 200 = 760.
                layoutParams.x = screenWidth / 2 - BigWindowView.windowWidth / 2;
                layoutParams.y = screenHeight / 2 - BigWindowView.windowHeight / 2;
                layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                layoutParams.format = 1;
                layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
                layoutParams.width = BigWindowView.windowWidth;
                layoutParams.height = BigWindowView.windowHeight;
            }
            // Only the main button gets this listener; the close image already removes the window
            // itself.
            bigWindow.setMainBtnOnClickListener(mainButtonListener);
            windowManager.addView(bigWindow, layoutParams);
        }
    }

    /**
     * @param context
     * @param offerCode
     * @param offerTitle
     * @param offerKind
     * @param clickListener
     * @param clickListener2
     * @param closeClickListener
     */
    public static void showNewOfferWindow(Context context, String offerCode, String offerTitle, int offerKind, 
    		View.OnClickListener clickListener, View.OnClickListener clickListener2, View.OnClickListener closeClickListener) {
        removeAllWindows(context);
        TZLog.d("NewOfferManager", "createBigWindowNewOffer");
        WindowManager windowManager = getWindowManager(context);
        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        int screenHeight = windowManager.getDefaultDisplay().getHeight();
        if (newOfferWindow == null) {
            // Same ordering rule: the constructor fills the static size fields before they are
            // compared.
            newOfferWindow = new NewOfferBigWindowView(context, offerCode, offerTitle, offerKind, clickListener, clickListener2, closeClickListener);
            // This is the same shared layoutParams; it is rebuilt when it holds another window's
            // size.
            if (layoutParams == null || layoutParams.width != NewOfferBigWindowView.windowWidth
                    || layoutParams.height != NewOfferBigWindowView.windowHeight) {
                layoutParams = new WindowManager.LayoutParams();
                layoutParams.x = screenWidth / 2 - NewOfferBigWindowView.windowWidth / 2;
                layoutParams.y = screenHeight / 2 - NewOfferBigWindowView.windowHeight / 2;
                layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                layoutParams.format = 1;
                layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
                layoutParams.width = NewOfferBigWindowView.windowWidth;
                layoutParams.height = NewOfferBigWindowView.windowHeight;
            }
            // The offer view has no built-in close action, so it stays attached until a removal
            // method here runs.
            windowManager.addView(newOfferWindow, layoutParams);
        }
    }

    /**
     * @param context
     */
    public static WindowManager getWindowManager(Context context) {
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        return windowManager;
    }

    /**
     * @param context
     */
    public static void removeAllWindows(Context context) {
        removeBigWindow(context);
        removeBaseWindow(context);
        removeNewOfferWindow(context);
    }

    /**
     * @param context
     */
    public static void removeBigWindow(Context context) {
        // Needs both a held view and a non-null context; otherwise nothing happens and the field
        // keeps its value.
        if (bigWindow != null && context != null) {
            WindowManager windowManager = getWindowManager(context);
            windowManager.removeView(bigWindow);
            bigWindow = null;
        }
    }

    /**
     * @param context
     */
    public static void removeBaseWindow(Context context) {
        TZLog.i("MyWindowManager", "removeBigWindowFlurry flurryWindow = " + baseWindow);
        if (baseWindow != null && context != null) {
            WindowManager windowManager = getWindowManager(context);
            windowManager.removeView(baseWindow);
            baseWindow = null;
        }
    }

    public static void removeNewOfferWindow(Context context) {
        if (newOfferWindow != null && context != null) {
            WindowManager windowManager = getWindowManager(context);
            windowManager.removeView(newOfferWindow);
            newOfferWindow = null;
        }
    }
}
