/*
 * Works out which part of a native ad's layout a touch landed on and passes a short label for that
 * part to trackClick. trackTouch looks up child views by resource id in a fixed order: media or
 * main image, title, content, logo, then call to action. isTouchInside tests each one, and the
 * first hit reports its label and stops. Any exception during the lookup is logged instead of
 * thrown.
 */
package app.ads.track;

import android.view.MotionEvent;
import android.view.View;

import app.resources.R;

public class AdClickTracker {

  /**
   * Shared instance. trackTouch reports through getInstance(), which returns this same object.
   */
  public static final AdClickTracker instance = new AdClickTracker();

  public static AdClickTracker getInstance() {
    return instance;
  }


  public void trackTouch(View view, MotionEvent currentEvent) {

    if (view == null) {
      return;
    }

    try {
      // If areas overlap, the earlier checks win, so the media area takes priority over the text
      // areas.
      if (isTouchInside(view.findViewById(R.id.media_view), currentEvent)
          || isTouchInside(view.findViewById(R.id.native_main_image), currentEvent)) {
        AdClickTracker.getInstance().trackClick("media_view");
        return;
      }

      if (isTouchInside(view.findViewById(R.id.title), currentEvent)) {
        AdClickTracker.getInstance().trackClick("title");
        return;
      }

      if (isTouchInside(view.findViewById(R.id.content), currentEvent)) {
        AdClickTracker.getInstance().trackClick("content");
        return;
      }

      if (isTouchInside(view.findViewById(R.id.logo), currentEvent)) {
        AdClickTracker.getInstance().trackClick("icon");
        return;
      }

      if (isTouchInside(view.findViewById(R.id.call_to_action), currentEvent)) {
        AdClickTracker.getInstance().trackClick("call_to_action");
        return;
      }
    } catch (Exception e) {
      AdLog.info("AdClickTrackManager", "setOnTouchListener Exception " + e.getMessage());
    }

  }

  /**
   * Compares the event's raw screen coordinates with the view's on-screen box, built from
   * getLocationOnScreen plus the measured size, with all edges inclusive. For example, a 50x20
   * view at (100,200) spans x 100..150 and y 200..220, so a touch at (150,210) counts.
   */
  public final boolean isTouchInside(View view, MotionEvent event) {
    // a layout may lack some of the looked-up views
    if (view == null) {
      return false;
    }
    int eventX = (int) event.getRawX();
    int eventY = (int) event.getRawY();
    int[] location = new int[2];
    view.getLocationOnScreen(location);

    int left = location[0];
    int top = location[1];
    int right = left + view.getMeasuredWidth();
    int bottom = top + view.getMeasuredHeight();
    if (eventY >= top && eventY <= bottom && eventX >= left && eventX <= right) {
      return true;
    }
    return false;
  }

  public void trackClick(String name) {
  }
}
