/*
 * Tracks outgoing messages that may need resending: messages in flight sit in an in-memory list,
 * and messages that failed, or were in flight when the client disconnected, move to a failed list.
 * The failed list is loaded from a serialized file at construction. archive rewrites that file and
 * also folds in the in-flight messages so they survive a restart. resendDeliverFailedMessages
 * drains the failed list on the main looper, one message per second, while the connection manager
 * reports a login. Both lists are plain ArrayLists with no locking, and the resend runnables touch
 * the failed list from the main thread.
 */
package app.galrivan;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;

import me.elrania.app.im.manager.AppConnectionManager;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.DTSystemContext;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;

public class FailedMessageStore {
    public String archivePath;

    /**
     * Bound to the main looper, so every resend runnable runs on the main thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Null until init runs, and init always leaves it non-null. unarchive may replace it wholesale
     * with the list read from disk.
     */
    public ArrayList<DTMessage> deliverFailedMessages;

    /**
     * Never written to disk on its own; archive merges it into the file after the failed messages.
     */
    public ArrayList<DTMessage> deliveringMessages = new ArrayList<>();

    public FailedMessageStore() {
        // The path must be set before init, because init and archive both read it.
        archivePath = DTSystemContext.getDocumentHomeFolder()+"/deliverfailedmessages.out";
        init();
    }

    public void addDeliveringMessage(DTMessage msg) {
        // Only conversation types 0 and 4 are tracked; any other message is ignored without a log.
        if (msg.getConversationType() != 0 &&
                msg.getConversationType() != 4) {
            return;
        }
        // ArrayList.contains uses DTMessage.equals, so duplicates are judged by that method, not
        // by msgId.
        if (!deliveringMessages.contains(msg)) {
            // The "Add" line is logged before the resend check, so it also appears for messages
            // that are then not added.
            TZLog.d("TpClient", String.format("Add msg type(%d) msgId(%s) into delivering messages array", msg.getMsgType(), msg.getMsgId()));
            if (msg.needResentIfDeliverFailed()) {
                deliveringMessages.add(msg);
            }
        } else {
            TZLog.d("TpClient", String.format("This msg type(%d) msgId(%s) is in  delivering messages array already", msg.getMsgType(), msg.getMsgId()));
        }
    }

    public void addDeliverFailedMessage(DTMessage msg) {
        // Stricter than addDeliveringMessage: type 4 messages are never added here, though
        // handleClientDisconnected can still move them into the failed list.
        if (msg.getConversationType() != 0) {
            return;
        }
        if (!msg.needResentIfDeliverFailed()) {
            return;
        }
        if (!deliverFailedMessages.contains(msg)) {
            deliverFailedMessages.add(msg);
            TZLog.d("TpClient", String.format("Add msg type(%d) msgId(%s) into deliver failed array", msg.getMsgType(), msg.getMsgId()));
        } else {
            TZLog.d("TpClient", String.format("This msg type(%d) msgId(%s) is in  deliver failed array already", msg.getMsgType(), msg.getMsgId()));
        }
        // Archives even when the message was already present, so the file reflects both lists
        // after this call.
        archive();
    }

    public void removeDeliveringMessage(String msgId) {
        DTMessage msg =  findDeliveringMessage(msgId);
        if (msg != null) {
            deliveringMessages.remove(msg);
        }
    }

    public void removeDeliverFailedMessage(String msgId) {
        DTMessage msg =  findDeliverFailedMessage(msgId);
        if (msg != null) {
            // Neither remove method archives, so the file keeps the removed message until the next
            // archive call.
            deliverFailedMessages.remove(msg);
        }
    }

    public void init() {
        TZLog.d("TpClient", "initDeliverFailedMessages ");
        if (deliverFailedMessages == null) {
            File listFile = new File(archivePath);
            if (listFile.exists()) {
                // If the file exists but cannot be read, unarchive leaves the list null. The block
                // below then creates an empty list and overwrites the file with it.
                unarchive();
                if (deliverFailedMessages != null) {
                    TZLog.d("TpClient", String.format("initDeliverFailedMessages count(%d)", deliverFailedMessages.size()));
                } else {
                    TZLog.e("TpClient", "mDeliverFailedMessage is null");
                }
            } else {
                // With no file, an empty list is used without writing one; the file first appears
                // at the next archive.
                deliverFailedMessages = new ArrayList<DTMessage>();
            }
        }
        if (deliverFailedMessages == null) {
            deliverFailedMessages = new ArrayList<DTMessage>();
            archive();
        }
    }

    public void handleClientDisconnected() {
        TZLog.d("TpClient", String.format("handleClientDisconnected"));
        // Every in-flight message is moved across regardless of conversation type, since filtering
        // happened when it was added. Messages already present by equality are skipped.
        Iterator<DTMessage> iterator =  deliveringMessages.iterator();
        while(iterator.hasNext()) {
            DTMessage msg = iterator.next();
            if (!deliverFailedMessages.contains(msg)) {
                deliverFailedMessages.add(msg);
            }
        }
        deliveringMessages.clear();
        archive();
    }

    public DTMessage findDeliverFailedMessage(String msgId) {
        // A linear scan that returns the first message whose id equals msgId; a null msgId finds
        // nothing.
        Iterator<DTMessage> iterator = deliverFailedMessages.iterator();
        while(iterator.hasNext()) {
            DTMessage msg = iterator.next();
            if (msg.getMsgId().equals(msgId)) {
                return msg;
            }
        }
        return null;
    }

    public DTMessage findDeliveringMessage(String msgId) {
        Iterator<DTMessage> iterator = deliveringMessages.iterator();
        while(iterator.hasNext()) {
            DTMessage msg = iterator.next();
            if (msg.getMsgId().equals(msgId)) {
                return msg;
            }
        }
        return null;
    }

    public void unarchive() {
        TZLog.d("TpClient", String.format("unarchivedDeliverFailedMessages %s", archivePath));
        ObjectInputStream inputStream = null;
        FileInputStream fileIn = null;
        try {
            fileIn = new FileInputStream(archivePath);
            inputStream = new ObjectInputStream(fileIn);
            // On success the field is replaced by the deserialized list. On any Throwable it keeps
            // its previous value, and init relies on that to detect failure.
            deliverFailedMessages = (ArrayList<DTMessage>)inputStream.readObject();
        } catch (Throwable e) {
            String err = org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e);
            TZLog.e("TpClient", "unarchivedDeliverFailedMessages mDeliverFailedMessagesPath="+this.archivePath+" exception= "+err);
        } finally {
            // Closing the ObjectInputStream also closes the wrapped FileInputStream, so the raw
            // stream is closed directly only when the wrapper was never built.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (fileIn != null) {
                try {
                    fileIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void archive() {
        TZLog.d("TpClient", "archiveDeliverFailedMessages");
        // Example: failed [A, B] and delivering [B, C] are written as [A, B, C], failed ones
        // first, with duplicates dropped by equality. If the failed list is null, an empty list is
        // written and the in-flight messages are left out as well.
        ArrayList<DTMessage> allMessages = new ArrayList<DTMessage>();
        if (deliverFailedMessages != null) {
            for(DTMessage msg : deliverFailedMessages) {
                if (!allMessages.contains(msg)) {
                    allMessages.add(msg);
                }
            }
            for(DTMessage msg : deliveringMessages) {
                if (!allMessages.contains(msg)) {
                    allMessages.add(msg);
                }
            }
        }
        ObjectOutputStream out = null;
        FileOutputStream fileOut = null;
        try {
            fileOut = new FileOutputStream(archivePath);
            out = new ObjectOutputStream(fileOut);
            out.writeObject(allMessages);
            out.close();
        } catch (Throwable e) {
            TZLog.e("TpClient", "archiveDeliverFailedMessages fileNotFound exception e = " + org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e));
        } finally {
            if (fileOut != null) {
                try {
                    fileOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void resendDeliverFailedMessages() {
        if (deliverFailedMessages == null) {
            TZLog.e("TpClient", "resendDeliverFailedMessages mDeliverFailedMessages is null");
            return;
        }
        TZLog.d("TpClient", String.format("resendDeliverFailedMessages count(%d)", deliverFailedMessages.size()));
        // Each run sends at most the head of the list, then calls this method again while messages
        // remain and the login holds. Three queued messages therefore go out about 1, 2 and 3
        // seconds after the call. If there is no login at run time, nothing is sent and the chain
        // stops until the next call.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (deliverFailedMessages.size() > 0) {
                    DTMessage msg = deliverFailedMessages.get(0);
                    if (AppConnectionManager.getInstance().isLogined()) {
                        TZLog.d("TpClient", String.format("resend deliver failed message msgId(%s) type(%d)", msg.getMsgId(), msg.getMsgType()));
                        TpClient.getInstance().sendMessage(msg);
                        // Removed right after sendMessage without archiving, so the file still
                        // lists it until the next archive.
                        deliverFailedMessages.remove(msg);
                    }
                    if (deliverFailedMessages.size() > 0 &&
                            AppConnectionManager.getInstance().isLogined()) {
                        resendDeliverFailedMessages();
                    }
                }
            }
        }, 1000);
    }

    /**
     * Returns the live list, not a copy; a caller's changes affect the store directly and are not
     * archived.
     */
    public static  ArrayList getDeliverFailedMessages(FailedMessageStore failedMessageStore) {
        return failedMessageStore.deliverFailedMessages;
    }
}
