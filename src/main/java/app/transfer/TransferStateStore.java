/*
 * Keeps a map from a sender-and-message key to an integer upload state and mirrors that map to a
 * file with Java serialization. The constructor loads the file if it exists, each setState or
 * removeState call rewrites the whole file, and getInstance returns one lazily built shared
 * instance.
 */
package app.transfer;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.datatype.message.DTMessage;

/**
 * Persisted upload state of messages.
 * sender id + msgid -> state
 */
public class TransferStateStore {
    /**
     * Kept in the app's private State directory so the states outlive the process.
     */
    public String filePath = DTApplication.getInstance().getDir("State", Context.MODE_PRIVATE).getAbsolutePath() + "/msgTransferState.out";
    public HashMap<String, Integer> stateMap;
    public final String messageKey(DTMessage msg) {
        // Concatenates the sender id and message id with no separator: sender 12 and message 345
        // give 12345.
        return String.format("%s%s", msg.getSenderId(), msg.getMsgId());
    }
    public static int STATE_NEW = 0;
    public static int STATE_SMALL_DONE = 1;
    public static class InstanceHolder {
        /**
         * Built on first use of the holder class; class initialisation ensures this creation
         * happens once, even across threads.
         */
        public static final TransferStateStore INSTANCE = new TransferStateStore();

        public static TransferStateStore getInstance() {
            return INSTANCE;
        }
    }

    public int getState(DTMessage msg) {
        Integer state = stateMap.get(messageKey(msg));
        // A message with no stored entry reads as STATE_NEW.
        return state != null ? state : STATE_NEW;
    }
    public void removeState(DTMessage msg) {
        String key = messageKey(msg);
        stateMap.remove(key);
        save();
    }

    public void save() {
        if (stateMap == null) {
            return;
        }
        ObjectOutputStream oos = null;
        try{
            // Overwrites the file with the full map; any failure is ignored, and the change then
            // exists only in memory.
            oos =    new ObjectOutputStream( new FileOutputStream(filePath));
            oos.writeObject(stateMap);
        } catch (Throwable t) {
        } finally {
            try {
                if (oos != null) oos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    public void setState(DTMessage msg, int state) {
        stateMap.put(messageKey(msg), new Integer(state));
        save();
    }

    public TransferStateStore() {
        File file  = new File(filePath);
        if (file.exists()) {
            ObjectInputStream ois = null;
            try{
                ois = new ObjectInputStream(new FileInputStream(filePath));
                // An unreadable or corrupt file leaves stateMap null, which falls through to a
                // fresh empty map below, so the earlier states are dropped.
                stateMap = (HashMap<String, Integer>) ois.readObject();

            } catch (Throwable t) {

            } finally {
                try {
                    if (ois != null) ois.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (stateMap == null) {
            stateMap = new HashMap<String, Integer>();
        }
    }

    public static final TransferStateStore getInstance() {
        return InstanceHolder.getInstance();
    }


}
