/*
 * Stand-in for the native content downloader: it reads content objects back from the same store
 * the uploader stand-in (TZContentUploaderForJNI) writes, cdn/&lt;objectId&gt; under the app's
 * document folder. A download starts at a given offset, so a broken-off download resumes; the
 * object's length and then its blocks come back through the registered NativeCallback on the main
 * looper, as the native downloader posts them. An object that is not in the store is reported as
 * failed.
 */
package me.syvovik.app.im.cdn;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.concurrent.atomic.AtomicLong;

public class TZContentDownloaderForJNI {
    private static final String TAG = "TZContentDownloaderForJNI";
    private static final int BLOCK_SIZE = 4 * 1024;
    private static final AtomicLong sNextPtr = new AtomicLong(1);

    public interface NativeCallback {
        /** opResult 0 with the object's whole length, or a negative result when it cannot be read. */
        void onStartDownload(int opResult, long contentLength);

        void onDownloadData(long offset, byte[] data, int size);

        /** All bytes from the start offset have been delivered. */
        void onDownloadFinished(long length);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private NativeCallback nativeCallback;
    private long mPtr;
    private long objectId;

    public void setNativeCallback(NativeCallback callback) {
        nativeCallback = callback;
    }

    public long getmPtr() {
        return mPtr;
    }

    public void cleanPtr() {
        mPtr = 0;
    }

    /** Opens the content object objectId for reading. */
    public void nativeCreateDownloader(long clientPtr, long objectId) {
        this.objectId = objectId;
        this.mPtr = sNextPtr.getAndIncrement();
    }

    /**
     * Delivers the object from offset on, one block per main-looper turn, until it ends or the
     * downloader is closed.
     */
    public void nativeStartDownload(final long ptr, final long offset) {
        final File file = TZContentUploaderForJNI.objectFile(objectId);
        if (ptr == 0 || ptr != mPtr || file == null || !file.isFile()) {
            Log.e(TAG, "content object " + objectId + " is not in the store");
            mainHandler.post(() -> {
                NativeCallback cb = nativeCallback;
                if (cb != null) {
                    cb.onStartDownload(-1, 0);
                }
            });
            return;
        }
        final long length = file.length();
        mainHandler.post(() -> {
            NativeCallback cb = nativeCallback;
            if (cb != null && ptr == mPtr) {
                cb.onStartDownload(0, length);
            }
        });
        postBlock(ptr, file, offset, length);
    }

    private void postBlock(final long ptr, final File file, final long offset, final long length) {
        mainHandler.post(() -> {
            NativeCallback cb = nativeCallback;
            if (cb == null || ptr != mPtr) {
                return;
            }
            if (offset >= length) {
                cb.onDownloadFinished(length);
                return;
            }
            int size = (int) Math.min(BLOCK_SIZE, length - offset);
            byte[] data = new byte[size];
            try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
                in.seek(offset);
                in.readFully(data, 0, size);
            } catch (Exception e) {
                Log.e(TAG, "read content object " + objectId + " failed: " + e);
                cb.onStartDownload(-1, length);
                return;
            }
            cb.onDownloadData(offset, data, size);
            postBlock(ptr, file, offset + size, length);
        });
    }

    public void nativeCloseDownloader(long ptr) {
        if (ptr == mPtr) {
            mPtr = 0;
        }
    }
}
