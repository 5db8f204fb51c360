package app.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.elrania.app.im.imageutil.ImageCache;

/**
 * Shows images in ImageViews: an image found in the memory cache is set at once; any other is
 * made by the subclass (createImage) on a background thread, cached and then set, provided the
 * view still asks for the same image (list rows are reused). The cache key is the text form of
 * the request.
 */
public abstract class ImageWorker {
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);

    public Context context;
    public Resources resources;
    public ImageCache imageCache;
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    public ImageWorker(Context context) {
        this.context = context;
        this.resources = context.getResources();
    }

    /**
     * Makes the image for a request; runs off the UI thread. Null when it cannot be made.
     */
    public abstract Bitmap createImage(Object param);

    public void addImageCache(ImageCache.ImageCacheParams params) {
        imageCache = new ImageCache(params);
    }

    public ImageCache getImageCache() {
        return imageCache;
    }

    public void loadImage(final Object param, final ImageView view) {
        if (param == null || view == null) {
            return;
        }
        final String key = String.valueOf(param);
        BitmapDrawable cached = imageCache != null ? imageCache.getBitmapFromMemCache(key) : null;
        if (cached != null) {
            view.setTag(key);
            view.setImageDrawable(cached);
            return;
        }
        view.setTag(key);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = createImage(param);
                if (bitmap == null) {
                    return;
                }
                final BitmapDrawable drawable = new BitmapDrawable(resources, bitmap);
                if (imageCache != null) {
                    imageCache.addBitmapToCache(key, drawable);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (key.equals(view.getTag())) {
                            view.setImageDrawable(drawable);
                        }
                    }
                });
            }
        });
    }
}
