package app.transfer.pdu;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import me.syvovik.app.im.log.TZLog;

/**
 * Opens a data transfer: how many files will follow. After its command (6, read by the caller)
 * the body is the count (int).
 */
public class PduFileCount {
    public static final short CMD = 6;

    public int fileCount;

    public int getFileCount() {
        return fileCount;
    }

    /** Reads the body; false when the stream ends or fails. */
    public boolean readFrom(InputStream is) {
        try {
            fileCount = new DataInputStream(is).readInt();
            return true;
        } catch (IOException e) {
            TZLog.e("PduFileCount", "read failed " + e);
            return false;
        }
    }
}
