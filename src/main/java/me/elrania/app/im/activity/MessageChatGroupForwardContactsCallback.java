/*
 * Receives the result of the contacts guide opened from the group chat message menu. Only a true
 * result forwards the listener's message through MessageChatActivity.forwardMessage; other results
 * are ignored.
 */
package me.elrania.app.im.activity;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public class MessageChatGroupForwardContactsCallback implements Function1<Boolean, Unit> {
    public final MessageChatGroupMenuClickListener groupMenuClickListener;

    public MessageChatGroupForwardContactsCallback(MessageChatGroupMenuClickListener groupMenuClickListener) {
        this.groupMenuClickListener = groupMenuClickListener;
    }

    @Override
    public Unit invoke(Boolean isGranted) {
        if (isGranted){
            MessageChatActivity.forwardMessage(groupMenuClickListener.activity,groupMenuClickListener.message);
        }
        return null;
    }
}
