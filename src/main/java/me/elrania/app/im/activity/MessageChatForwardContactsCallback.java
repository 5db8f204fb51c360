/*
 * Receives the result of the contacts guide opened from the chat message menu. When the result is
 * true, it forwards that menu's message from the menu's activity; otherwise it does nothing.
 */
package me.elrania.app.im.activity;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public class MessageChatForwardContactsCallback implements Function1<Boolean, Unit> {

    public final MessageChatMenuClickListener menuClickListener;

    public MessageChatForwardContactsCallback(MessageChatMenuClickListener menuClickListener) {
        this.menuClickListener = menuClickListener;
    }

    @Override
    public Unit invoke(Boolean isGranted) {
        if (isGranted){
            MessageChatActivity.forwardMessage(menuClickListener.activity, menuClickListener.message);
        }
        return null;
    }
}
