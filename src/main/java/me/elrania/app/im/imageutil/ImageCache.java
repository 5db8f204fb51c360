package me.elrania.app.im.imageutil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

/**
 * Memory cache for images shown in lists, keyed by text and bounded by size in bytes (a share of
 * the app's memory). The parameters also describe an on-disk cache; only the memory cache is
 * kept here, so a disabled disk cache changes nothing.
 */
public class ImageCache {

    public static class ImageCacheParams {
        public Context context;
        public String uniqueName;
        public int memCacheSize = 5 * 1024 * 1024;
        public Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
        public boolean diskCacheEnabled = true;

        public ImageCacheParams(Context context, String uniqueName) {
            this.context = context;
            this.uniqueName = uniqueName;
        }

        /**
         * The share of the runtime's maximum memory, between 0.01 and 0.8, given to the cache.
         */
        public void setMemCacheSizePercent(float percent) {
            if (percent < 0.01f || percent > 0.8f) {
                throw new IllegalArgumentException("setMemCacheSizePercent - percent must be between 0.01 and 0.8 (inclusive)");
            }
            memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory());
        }
    }

    public ImageCacheParams params;
    public LruCache<String, BitmapDrawable> memoryCache;

    public ImageCache(ImageCacheParams params) {
        this.params = params;
        memoryCache = new LruCache<String, BitmapDrawable>(Math.max(1, params.memCacheSize)) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                Bitmap bitmap = value.getBitmap();
                return bitmap == null ? 1 : Math.max(1, bitmap.getByteCount());
            }
        };
    }

    public void addBitmapToCache(String key, BitmapDrawable drawable) {
        if (key == null || drawable == null) {
            return;
        }
        memoryCache.put(key, drawable);
    }

    public BitmapDrawable getBitmapFromMemCache(String key) {
        if (key == null) {
            return null;
        }
        return memoryCache.get(key);
    }

    public void clearCache() {
        memoryCache.evictAll();
    }
}
