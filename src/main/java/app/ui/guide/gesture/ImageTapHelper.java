package app.ui.guide.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Reports single taps on an image view, with the tap position inside the view, to a TapListener.
 * Double taps and drags are not reported as taps.
 */
public class ImageTapHelper implements View.OnTouchListener {

    public interface TapListener {
        void onTap(View view, float x, float y);
    }

    public final ImageView imageView;
    public final GestureDetector gestureDetector;
    public TapListener tapListener;

    public ImageTapHelper(ImageView imageView) {
        this.imageView = imageView;
        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (tapListener != null) {
                    tapListener.onTap(ImageTapHelper.this.imageView, e.getX(), e.getY());
                    return true;
                }
                return false;
            }
        });
        imageView.setOnTouchListener(this);
    }

    public void setOnTapListener(TapListener listener) {
        this.tapListener = listener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }
}
