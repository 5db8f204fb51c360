package app.transfer.pdu;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.log.TZLog;

/**
 * One file of the data transfer. After its command (2, read by the caller) the body is the file's
 * path relative to the app's data folder (modified UTF-8, as DataOutputStream.writeUTF writes
 * it), its length (long) and its bytes. The file is written to the same place in this
 * installation's data folder, replacing what is there.
 */
public class PduFile {
    public static final short CMD = 2;

    public String relativePath;
    public long length;
    public File file;

    public File getFile() {
        return file;
    }

    /** Reads the body and stores the file; false when the stream ends or the file cannot be written. */
    public boolean readFrom(InputStream is) {
        DataInputStream in = new DataInputStream(is);
        FileOutputStream out = null;
        try {
            relativePath = in.readUTF();
            length = in.readLong();
            File dataDir = new File(DTApplication.getInstance().getApplicationInfo().dataDir);
            file = new File(dataDir, relativePath);
            if (!file.getCanonicalPath().startsWith(dataDir.getCanonicalPath() + File.separator)) {
                TZLog.e("PduFile", "path outside data folder " + relativePath);
                return false;
            }
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8 * 1024];
            long left = length;
            while (left > 0) {
                int read = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                if (read < 0) {
                    TZLog.e("PduFile", "stream ended with " + left + " bytes of " + relativePath + " missing");
                    return false;
                }
                out.write(buffer, 0, read);
                left -= read;
            }
            return true;
        } catch (IOException e) {
            TZLog.e("PduFile", "read failed " + e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    TZLog.e("PduFile", "close failed " + e);
                }
            }
        }
    }
}
