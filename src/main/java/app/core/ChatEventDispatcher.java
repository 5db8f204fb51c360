package app.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import me.elrania.app.im.util.DtUtil;
import me.syvovik.app.im.datatype.message.DTMessage;

/**
 * Routes chat events to a single listener per event type.
 */
public class ChatEventDispatcher {
    public static volatile ChatEventDispatcher instance;
    /**
     * Keys are Number, but dispatch looks up with an autoboxed int. Only Integer keys match: a
     * Long 288 is not equal to Integer 288.
     */
    public Map<Number, ChatEventListener> listeners = new HashMap<>();

    public static ChatEventDispatcher getInstance() {
        if (instance == null) {
            synchronized (ChatEventDispatcher.class) {
                if (instance == null) {
                    instance = new ChatEventDispatcher();
                }
            }
        }

        return instance;
    }

    /**
     * Result path: calls onResultReceived. dispatchEvent below uses onErrorReceived instead.
     */
    public void dispatchToListener(int eventType, Object param) {
        ChatEventListener listener = listeners.get(eventType);
        if (listener != null) {
            listener.onResultReceived(eventType, param);
        }
    }

    public void dispatchEvent(int eventType, Object param) {
        ChatEventListener listener = listeners.get(eventType);
        if (listener != null) {
            listener.onErrorReceived(eventType, param);
        }
    }

    public void registerListener(Number eventType, ChatEventListener listener) {
        // A second listener for the same type replaces the first.
        listeners.put(eventType, listener);
    }

    /**
     * Matches by identity and removes every type the listener holds. Keys are collected first so
     * the map is not changed while it is being iterated.
     */
    public void unregisterListener(ChatEventListener listener) {
        Iterator<Map.Entry<Number, ChatEventListener>> iterator = listeners.entrySet().iterator();
        List<Number> keys = new ArrayList<>();

        while (iterator.hasNext()) {
            Map.Entry<Number, ChatEventListener> item = iterator.next();
            if (item.getValue() == listener) {
                keys.add(item.getKey());
            }
        }

        for (Number type: keys) {
            listeners.remove(type);
        }
    }

    public void notifyChatEvent288(String phoneNumber) {
        // Dispatches only while the chat screen is current and showing this number's conversation.
        if(DtUtil.isCurrentActivityChat() && ChatManager.getInstance().getCurrentConversationUserId().equals(phoneNumber)){
            ChatEventDispatcher.getInstance().dispatchEvent(288, null);
        }
    }

    public void notifyChatEvent297(String phoneNumber) {
        if (DtUtil.isCurrentActivityChat() && ChatManager.getInstance().getCurrentConversationUserId().equals(phoneNumber)) {
            ChatEventDispatcher.getInstance().dispatchEvent(297, null);
        }
    }

    public void notifyChatMessage(String phoneNumber, DTMessage msg) {
        notifyChatMessage295(phoneNumber, msg);
    }

    public void notifyMessageChanged(String phoneNumber, DTMessage msg) {
        notifyChatMessage295(phoneNumber, msg);
    }

    public void notifyMessageUpdated(String phoneNumber, DTMessage msg) {
        notifyChatMessage295(phoneNumber, msg);
    }

    public void notifyChatMessage295(String phoneNumber, DTMessage msg) {
        if (DtUtil.isCurrentActivityChat() && ChatManager.getInstance().getCurrentConversationUserId().equals(phoneNumber)) {
            ChatEventDispatcher.getInstance().dispatchEvent(295, msg);
        }
    }

    /**
     * A message of the conversation arrived or changed: the open chat screen of that conversation
     * hears it as event 295, like notifyChatMessage295.
     */
    public void notifyChatMessage(String phoneNumber, DTMessage msg) {
        notifyChatMessage295(phoneNumber, msg);
    }

    public void notifyMessageUpdated(String phoneNumber, DTMessage msg) {
        notifyChatMessage295(phoneNumber, msg);
    }

    public void notifyMessageChanged(String phoneNumber, DTMessage msg) {
        notifyChatMessage295(phoneNumber, msg);
    }

    public void notifyMessageStateChanged(String phoneNumber, DTMessage msg) {
        notifyChatMessage295(phoneNumber, msg);
    }

}
