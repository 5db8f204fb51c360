package me.elrania.app.im.imageutil.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;

import app.ui.guide.zoom.ImageZoomHelper;
import im.app.base.common.event.ClickEvent;
import me.syvovik.app.im.log.TZLog;

/**
 * An image that can be zoomed and moved with the fingers. A single tap posts a ClickEvent, which
 * the screen showing the image answers by closing. Inside a ClipImageLayout it also cuts out the
 * square the layout's frame marks.
 */
public class ClipZoomImageView extends ImageView implements ImageZoomHelper.OnTapListener {
    private static final String TAG = "ClipZoomImageView";
    /** Images are decoded no larger than this on either side. */
    private static final int MAX_DECODE_SIZE = 2048;

    public ImageZoomHelper zoomHelper;

    public ClipZoomImageView(Context context) {
        this(context, null);
    }

    public ClipZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        zoomHelper = new ImageZoomHelper(this);
        zoomHelper.attach(this);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        if (zoomHelper != null) {
            zoomHelper.update();
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        if (zoomHelper != null) {
            zoomHelper.update();
        }
    }

    /**
     * Decodes the image at uri scaled down to a size the view can show, so a large photo does not
     * run out of memory the way setImageURI can.
     */
    public void loadImageURI(Uri uri) {
        if (uri == null) {
            return;
        }
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            InputStream in = getContext().getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, bounds);
            if (in != null) {
                in.close();
            }
            int sample = 1;
            while (bounds.outWidth / sample > MAX_DECODE_SIZE || bounds.outHeight / sample > MAX_DECODE_SIZE) {
                sample *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            in = getContext().getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            if (in != null) {
                in.close();
            }
            if (bitmap != null) {
                setImageBitmap(bitmap);
            } else {
                setImageURI(uri);
            }
        } catch (Exception e) {
            TZLog.e(TAG, "loadImageURI failed " + uri + " " + e);
        }
    }

    /**
     * What the view shows inside frame (in view coordinates), as a bitmap of the frame's size.
     */
    public Bitmap clip(Rect frame) {
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0 || frame.width() <= 0 || frame.height() <= 0) {
            return null;
        }
        Bitmap whole = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        draw(new Canvas(whole));
        return Bitmap.createBitmap(whole, frame.left, frame.top, frame.width(), frame.height());
    }

    @Override
    public void onViewTap(View view, float x, float y) {
        org.greenrobot.eventbus.EventBus.getDefault().post(new ClickEvent());
    }
}
