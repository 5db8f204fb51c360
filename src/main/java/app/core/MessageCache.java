/*
 * Keeps an in-memory list of messages from conversation types 0 and 4 and finds one by id with a
 * linear scan. A single instance comes from a nested holder class.
 */
package app.core;

import java.util.ArrayList;

import me.syvovik.app.im.datatype.message.DTMessage;

public class MessageCache {

    public ArrayList<DTMessage> messages = new ArrayList<>();

    public static MessageCache getInstance() {
        return MessageCacheHolder.getInstance();
    }

    public static final class MessageCacheHolder {
        public static MessageCache instance = new MessageCache();

        public static MessageCache getInstance() {
            return instance;
        }
    }

    public void addMessage(DTMessage message) {
        int conversationType = message.getConversationType();
        if (!(conversationType == 0
                || conversationType == 4)) {
            return;
        }

        // The duplicate check relies on DTMessage.equals.
        if (!messages.contains(message)) {
            messages.add(message);
        }
    }

    /**
     * Returns the first message whose id matches, or null if none does.
     */
    public DTMessage findMessageById(String msgId) {
        DTMessage msg = null;
        for (DTMessage message : messages) {
            if (message.getMsgId().equals(msgId)) {
                msg = message;
                break;
            }
        }
        return msg;
    }
}
