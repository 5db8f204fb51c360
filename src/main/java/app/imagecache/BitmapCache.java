/*
 * Loads images from file paths or raw bytes, resizes, rotates and optionally rounds them through
 * ImageTools, and keeps the results under their path in a table of soft references. The shared
 * instance from getInstance owns that table and its reference queue. When the garbage collector
 * clears a bitmap, its BitmapRef lands on the queue, and removeCollectedRefs drops the stale key
 * before every store and on clear. getBitmapForPath and getBitmapForContact try the table first
 * and decode only on a miss, while getZoomedBitmapForPath always decodes and never stores. The
 * static tables and map at the top are separate from the soft-reference table.
 */
package app.imagecache;

import android.graphics.Bitmap;

import app.util.CallConfig;
import app.util.ImageTools;

import java.lang.ref.ReferenceQueue;
import java.util.HashMap;
import java.util.Hashtable;

import me.syvovik.app.im.log.TZLog;

public class BitmapCache {
    /**
     * Maps each path key to its soft reference. A key that is present can still yield null from
     * get() once its bitmap is collected, so callers must check the referent and not just the key.
     */
    public Hashtable<String, BitmapRef> refs;
    /**
     * Receives each BitmapRef whose bitmap the collector has cleared. removeCollectedRefs drains
     * it.
     */
    public ReferenceQueue<Bitmap> refQueue;
    /**
     * Created lazily on the first getInstance call. The public constructor still allows separate
     * caches, each with its own table and queue.
     */
    public static BitmapCache instance = null;

    /**
     * Emoji tables read by EmojiUtils, parallel arrays sharing one index: the four-char name
     * (e[0-9]{2}[a-z0-9], also the DrawableRes field of its image), the trailing surrogate of the
     * emoji character (-1 when it has none), its text code and a text alias. The emoji images are
     * not among the app's resources, so the tables are empty and emoji stay plain text.
     */
    public static String[] emojiNames = new String[0];
    public static int[] emojiCodes = new int[0];
    public static String[] textCodes = new String[0];
    public static String[] textAliases = new String[0];

    /**
     * Decoded expression and emoji images by resource id (ExpressionUtil, EmojiUtils), decoded
     * once and kept for the life of the process.
     */
    public static HashMap<Integer, Bitmap> cache = new HashMap<Integer, Bitmap>();


    public static BitmapCache getInstance() {
        if (instance == null) {
            instance = new BitmapCache();
        }
        return instance;
    }

    public BitmapCache() {
        refs = new Hashtable<String, BitmapRef>();
        refQueue = new ReferenceQueue<Bitmap>();
    }

    /**
     * Removes the key of every cleared reference waiting on the queue. poll does not block, so
     * this returns at once when nothing was collected.
     */
    public final void removeCollectedRefs() {
        BitmapRef toBeRemoved;
        while ((toBeRemoved = (BitmapRef) refQueue.poll()) != null) {
            refs.remove(toBeRemoved.getKey());
        }
    }

    /**
     * Drains the queue before emptying refs so that no already-cleared reference is left waiting
     * on it.
     */
    public void clear() {
        removeCollectedRefs();
        refs.clear();
    }

    /**
     * Replaces any earlier reference under the same key. Stale entries are purged first so the
     * table does not keep growing with collected bitmaps.
     */
    public final void cacheBitmap(Bitmap bmp, String key) {

        removeCollectedRefs();

        BitmapRef bmpRef = new BitmapRef(bmp, refQueue, key);
        refs.put(key, bmpRef);
    }

    /**
     * On a miss, decodes the file, resizes it to width by height, rotates it by the file's degree,
     * optionally rounds its corners by 5 scaled by CallConfig.ratio, and caches it under path. The
     * key is the path alone, so a later call with other sizes or rounding gets the first stored
     * version. Returns null when the file cannot be decoded or a step throws an Exception.
     */
    public Bitmap getBitmapForPath(String path, int width, int height, boolean isRounded) {
        Bitmap bmp = null;
        String bmpKey = path;

        BitmapRef bmpRef;

        if (refs.containsKey(bmpKey)) {
            bmpRef = (BitmapRef) refs.get(bmpKey);
            bmp = (Bitmap) bmpRef.get();
        }

        // Covers both a key that was never stored and a key whose bitmap was already collected.
        if (bmp == null) {
            TZLog.d("BitmapCache", "getBitmapForPath...bmp == null");
            //need to load image from file
           int reqWidth = width;
           int reqHeight = height;
            bmp = ImageTools.getBitmapFromFile(path);
            if (bmp == null) {
                TZLog.e("BitmapCache",
                         "getBitmapForPath...GetPicFromFile...bmp == null");
            } else {
                try {
                    bmp = ImageTools.resizeBitmap(bmp, reqWidth, reqHeight);
                    TZLog.i("BitmapCache",
                             "getBitmapForPath...ReSizeBitmap...bmp w="
                                     + bmp.getWidth() + ",h=" + bmp.getHeight());
                    // The degree is read from the file at path, not from the resized bitmap, and
                    // rotation runs only when it is nonzero.
                    int b = ImageTools.getBitmapDegree(path);
                    if (b != 0) {
                        bmp = ImageTools.rotateBitmap(bmp, b);
                    }
                    if (isRounded) {
                        bmp = ImageTools
                                .getRoundedCornerBitmap(bmp,
                                        5.0f * CallConfig.ratio);
                    }
                    // Only the fully processed bitmap is stored, so a later hit needs no resizing,
                    // rotation or rounding.
                    cacheBitmap(bmp, bmpKey);
                } catch (Exception e) {
                    TZLog.e("BitmapCache",
                             "getBitmapForPath...ReSizeBitmap...Exception");
                    e.printStackTrace();
                    bmp = null;
                } catch (OutOfMemoryError e) {
                    TZLog.e("BitmapCache",
                             "getBitmapForPath...ReSizeBitmap...OutOfMemoryError...");
                    e.printStackTrace();
                }
            }
        }
        return bmp;
    }

    /**
     * Decodes path on every call, without reading or filling the cache. Passes newWidth and
     * minHeight to ImageTools.zoomBitmap, then applies the same rotation and optional rounding as
     * getBitmapForPath. Returns null when decoding fails or a step throws an Exception.
     */
    public Bitmap getZoomedBitmapForPath(String path, int newWidth,
                                         int minHeight, boolean isRounded) {
        Bitmap bmp = null;

        int b = 0;

        //need to load image from file
        bmp = ImageTools.getBitmapFromFile(path);
            if (bmp == null) {
                TZLog.e("BitmapCache",
                         "getBitmapForPath...GetPicFromFile...bmp == null");
            } else {
                try {
                    TZLog.i("BitmapCache", "newWidth = " + newWidth
                            + ",minHeight = " + minHeight);
                    bmp = ImageTools.zoomBitmap(bmp, newWidth, minHeight);
                    // The degree comes from the file itself, so zooming first does not change it.
                    b = ImageTools.getBitmapDegree(path);

                    if (b != 0) {
                        bmp = ImageTools.rotateBitmap(bmp, b);
                    }
                    if (isRounded) {
                        bmp = ImageTools
                                .getRoundedCornerBitmap(bmp,
                                        5.0f * CallConfig.ratio);
                    }

                    TZLog.i("BitmapCache", "bitmapDegree = " + b + " bmp w="
                            + bmp.getWidth() + ",h=" + bmp.getHeight());
                } catch (Exception e) {
                    TZLog.e("BitmapCache",
                             "getBitmapForPath...zoomBitmap...Exception");
                    e.printStackTrace();
                    bmp = null;
                } catch (OutOfMemoryError e) {
                    TZLog.e("BitmapCache",
                             "getBitmapForPath...zoomBitmap...OutOfMemoryError...");
                    e.printStackTrace();
                }
            }
        return bmp;
    }

    /**
     * Here path serves only as the cache key. On a miss, the image is decoded from fileData
     * instead of from disk, passed through getRoundedCornerBitmap with radius 0, and stored under
     * path. Whether fileData matches path is left to the caller.
     */
    public Bitmap getBitmapForContact(String path, byte[] fileData) {
        Bitmap bmp = null;
        String bmpKey = path;

        BitmapRef bmpRef;

        if (refs.containsKey(bmpKey)) {
            bmpRef = (BitmapRef) refs.get(bmpKey);
            bmp = (Bitmap) bmpRef.get();
            TZLog.d("BitmapCache",
                     "getBitmapForPathForContact...hashRefs.containsKey(pathKey)");
        }

        if (bmp == null) {
            TZLog.d("BitmapCache",
                     "getBitmapForPathForContact...bmp == null");
            // need to load image from file

            bmp = ImageTools.getBitmapFromBytes(fileData);

            if (bmp == null) {
                TZLog.e("BitmapCache",
                         "getBitmapForPathForContact...GetPicFromBytes...bmp == null");
            } else {
                bmp = ImageTools.getRoundedCornerBitmap(bmp, 0.0f);
                cacheBitmap(bmp, bmpKey);
            }
        }
        return bmp;
    }
}
