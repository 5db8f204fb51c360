package me.elrania.app.im.imageutil.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * The crop screen's picture area: a zoomable image under a square frame. The frame spans the
 * width less a margin on each side and is centred; the parts outside it are darkened. clip()
 * returns the part of the image inside the frame.
 */
public class ClipImageLayout extends RelativeLayout {
    /** The frame's margin to the left and right edge, in dp. */
    private static final int HORIZONTAL_PADDING_DP = 20;

    public ClipZoomImageView zoomImageView;
    public FrameView frameView;
    public int horizontalPadding;

    public ClipImageLayout(Context context) {
        this(context, null);
    }

    public ClipImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        horizontalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, HORIZONTAL_PADDING_DP,
                getResources().getDisplayMetrics());
        zoomImageView = new ClipZoomImageView(context);
        frameView = new FrameView(context);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(zoomImageView, params);
        addView(frameView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setBitmap(Bitmap bitmap) {
        zoomImageView.setImageBitmap(bitmap);
    }

    public void setImageByUri(Uri uri) {
        zoomImageView.loadImageURI(uri);
    }

    /** The square the frame marks, in the image view's coordinates. */
    public Rect getFrame() {
        int width = getWidth();
        int height = getHeight();
        int side = Math.min(width - 2 * horizontalPadding, height);
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }

    /** The part of the image inside the frame, or null before the layout has a size. */
    public Bitmap clip() {
        return zoomImageView.clip(getFrame());
    }

    /** Darkens everything outside the frame and draws the frame's border. */
    public class FrameView extends View {
        public final Paint shadePaint = new Paint();
        public final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public FrameView(Context context) {
            super(context);
            shadePaint.setColor(Color.argb(0xAA, 0, 0, 0));
            borderPaint.setColor(Color.WHITE);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            Rect frame = getFrame();
            int width = getWidth();
            int height = getHeight();
            canvas.drawRect(0, 0, width, frame.top, shadePaint);
            canvas.drawRect(0, frame.bottom, width, height, shadePaint);
            canvas.drawRect(0, frame.top, frame.left, frame.bottom, shadePaint);
            canvas.drawRect(frame.right, frame.top, width, frame.bottom, shadePaint);
            canvas.drawRect(frame, borderPaint);
        }
    }
}
