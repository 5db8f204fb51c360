/*
 * Serves bytes from an in-memory array through DataSource by reading a buffered stream over a
 * window of that array; seek swaps in a fresh stream that starts at the new position.
 */
package app.transfer;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import me.syvovik.app.im.log.TZLog;

public class ByteArrayDataSource implements DataSource {

    public static String TAG = "DTByteArrayInputStream";
    public byte[] data;
    public int offset;
    public int length;
    public InputStream stream;

    /**
     * length acts as an end index rather than a count: 100 bytes with offset 10 and length 100
     * give a window over indexes 10 to 99.
     */
    public ByteArrayDataSource(byte[] data, int offset, int leng) {
        this.data = data;
        this.offset = offset;
        this.length = leng;
        stream  =new BufferedInputStream(new   ByteArrayInputStream(this.data, offset, length - offset));
    }

    @Override
    public void seek(int offset) {
        // A position at or past the end index is logged and ignored, and the current stream keeps
        // its place.
        if (offset >= length) {
            TZLog.e(TAG, String.format("seek offset(%d) > length(%d)", offset, length));
            return;
        }
        // the stream is never marked, so reset() cannot rewind it; a fresh stream is opened instead
        stream = new BufferedInputStream(new ByteArrayInputStream(this.data, offset, length - offset));
    }

    @Override
    public int read(byte[] buf, int bufOffset, int readLen) {
        int l = 0;
        try {
            // Yields -1 once the window is used up; an IOException leaves the result at 0.
            l = stream.read(buf, bufOffset, readLen);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return l;
    }

    @Override
    public long length() {
        return 0;
    }
}
