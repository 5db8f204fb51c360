package app.transfer.pdu;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import me.syvovik.app.im.log.TZLog;

/**
 * Tells the other side of the data transfer that it may exit: command 3 (short), no body. The
 * other side sends the same command to tell this side to exit.
 */
public class PduExit {
    public static final short CMD = 3;

    /** Writes the unit; false when the stream cannot be written. */
    public boolean send(OutputStream os) {
        try {
            DataOutputStream out = new DataOutputStream(os);
            out.writeShort(CMD);
            out.flush();
            return true;
        } catch (IOException e) {
            TZLog.e("PduExit", "send failed " + e);
            return false;
        }
    }
}
