package app.transfer.pdu;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import me.syvovik.app.im.log.TZLog;

/**
 * The first unit of the data transfer between the app's old and new installation: the receiving
 * side's signing information, so the sending side can check it is talking to the same app.
 * On the wire: command 1 (short), the length of the text in bytes (int), the text in UTF-8.
 */
public class PduKeyInfo {
    public static final short CMD = 1;

    public String signInfo;

    public PduKeyInfo(String signInfo) {
        this.signInfo = signInfo == null ? "" : signInfo;
    }

    public String getSignInfo() {
        return signInfo;
    }

    /** Writes the unit; false when the stream cannot be written. */
    public boolean send(OutputStream os) {
        try {
            DataOutputStream out = new DataOutputStream(os);
            byte[] bytes = signInfo.getBytes(StandardCharsets.UTF_8);
            out.writeShort(CMD);
            out.writeInt(bytes.length);
            out.write(bytes);
            out.flush();
            return true;
        } catch (IOException e) {
            TZLog.e("PduKeyInfo", "send failed " + e);
            return false;
        }
    }
}
