/*
 * Soft reference to a bitmap that remembers its cache key, so a cleared reference taken off the
 * queue can be removed from the table.
 */
package app.imagecache;

import android.graphics.Bitmap;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;

public class BitmapRef extends SoftReference<Bitmap> {
    public String key;

    public BitmapRef(Bitmap referent, ReferenceQueue<Bitmap> q, String key) {
        super(referent, q);
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
