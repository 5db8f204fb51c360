/*
 * Stand-in for the native content uploader and the content store behind it. A content object is
 * a file under the app's document folder, cdn/&lt;objectId&gt;; each block is written at its offset
 * and confirmed, so an upload that breaks off resumes from the bytes already stored. Results come
 * back through the registered NativeCallback on the main looper, as the native uploader posts
 * them.
 */
package me.syvovik.app.im.cdn;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.concurrent.atomic.AtomicLong;

import me.syvovik.app.im.util.TZSystemContextForJNI;

public class TZContentUploaderForJNI {
    private static final String TAG = "TZContentUploaderForJNI";
    private static final AtomicLong sNextPtr = new AtomicLong(1);
    private static final AtomicLong sLastObjectId = new AtomicLong(0);

    public interface NativeCallback {
        void onCloseUpload(long transerPos, long length);

        void onCreateObject(int opResult, long currObjectId);

        void onStartUpload(int opResult, long ackedLength, String errMsg);

        void onUploadConfirm(long offset, long ackdSize);

        void onUploadReady();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private NativeCallback nativeCallback;
    private long mPtr;
    private long objectId;
    private long contentLength;

    public void setNativeCallback(NativeCallback callback) {
        nativeCallback = callback;
    }

    public long getmPtr() {
        return mPtr;
    }

    public void cleanPtr() {
        mPtr = 0;
    }

    /**
     * Creates a new content object of the given length.
     */
    public void nativeCreateUploader(long clientPtr, long contentLength) {
        File folder = contentFolder();
        if (folder == null) {
            Log.e(TAG, "no document folder registered, content object not created");
            post(cb -> cb.onCreateObject(-1, 0));
            return;
        }
        final long id = newObjectId();
        try {
            new File(folder, String.valueOf(id)).createNewFile();
        } catch (Exception e) {
            Log.e(TAG, "create content object " + id + " failed: " + e);
            post(cb -> cb.onCreateObject(-1, 0));
            return;
        }
        this.objectId = id;
        this.contentLength = contentLength;
        this.mPtr = sNextPtr.getAndIncrement();
        post(cb -> cb.onCreateObject(0, id));
    }

    /**
     * Reopens a content object created earlier, to go on with its upload.
     */
    public void nativeCreateUploader(long clientPtr, final long objectId, long contentLength) {
        File file = objectFile(objectId);
        if (file == null || !file.exists()) {
            Log.e(TAG, "content object " + objectId + " is not in the store");
            post(cb -> cb.onCreateObject(-1, objectId));
            return;
        }
        this.objectId = objectId;
        this.contentLength = contentLength;
        this.mPtr = sNextPtr.getAndIncrement();
        post(NativeCallback::onUploadReady);
    }

    /**
     * Reports how many bytes of the object the store already holds.
     */
    public void nativeStartUpload(long ptr) {
        if (ptr == 0 || ptr != mPtr) {
            post(cb -> cb.onStartUpload(-1, 0, "uploader closed"));
            return;
        }
        final long stored = storedLength();
        post(cb -> cb.onStartUpload(0, stored, ""));
    }

    /**
     * Writes one block at its offset and confirms it. Returns the bytes taken, or -1 when the
     * uploader is closed or the store cannot be written.
     */
    public int nativeUploadData(long ptr, final int offset, byte[] data, final int size) {
        if (ptr == 0 || ptr != mPtr || data == null || size <= 0) {
            return -1;
        }
        File file = objectFile(objectId);
        if (file == null) {
            return -1;
        }
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.seek(offset);
            out.write(data, 0, size);
        } catch (Exception e) {
            Log.e(TAG, "write content object " + objectId + " failed: " + e);
            return -1;
        }
        post(cb -> cb.onUploadConfirm(offset, size));
        return size;
    }

    public void nativeCloseUploader(long ptr) {
        if (ptr == 0 || ptr != mPtr) {
            return;
        }
        final long stored = storedLength();
        final long length = contentLength;
        post(cb -> cb.onCloseUpload(stored, length));
    }

    private long storedLength() {
        File file = objectFile(objectId);
        return file == null ? 0 : file.length();
    }

    private void post(final Event event) {
        mainHandler.post(() -> {
            NativeCallback cb = nativeCallback;
            if (cb != null) {
                event.deliver(cb);
            }
        });
    }

    private interface Event {
        void deliver(NativeCallback cb);
    }

    private static long newObjectId() {
        long now = System.currentTimeMillis();
        while (true) {
            long last = sLastObjectId.get();
            long next = Math.max(now, last + 1);
            if (sLastObjectId.compareAndSet(last, next)) {
                return next;
            }
        }
    }

    /**
     * The store's folder, cdn/ under the document folder the app registered with the system
     * context, or null while none is registered.
     */
    static File contentFolder() {
        TZSystemContextForJNI.NativeCallback context = TZSystemContextForJNI.getNativeCallback();
        String home = context == null ? null : context.getDocumentHomeFolder();
        if (home == null || home.isEmpty()) {
            return null;
        }
        File folder = new File(home, "cdn");
        if (!folder.isDirectory() && !folder.mkdirs()) {
            return null;
        }
        return folder;
    }

    static File objectFile(long objectId) {
        File folder = contentFolder();
        return folder == null ? null : new File(folder, String.valueOf(objectId));
    }
}
