package app.core;

import java.util.ArrayList;

import me.syvovik.app.im.datatype.message.DTMessage;

/**
 * What the photo gallery of a chat works on: the messages of the chat that is open (held by
 * ChatManager) and the message whose picture is on screen.
 */
public class ChatMessageManager {

    public DTMessage currentViewingMessage;

    private static class Holder {
        private static final ChatMessageManager INSTANCE = new ChatMessageManager();
    }

    public static ChatMessageManager getInstance() {
        return Holder.INSTANCE;
    }

    /** A copy of the open chat's message list. */
    public ArrayList<DTMessage> getCurrentChatMessages() {
        return new ArrayList<DTMessage>(ChatManager.getInstance().getMessages());
    }

    public DTMessage getCurrentViewingMessage() {
        return currentViewingMessage;
    }

    public void setCurrentViewingMessage(DTMessage message) {
        this.currentViewingMessage = message;
    }
}
