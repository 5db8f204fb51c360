package me.elrania.app.im.activity;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;

/**
 * Group-menu counterpart of the forward callback. It forwards only on true; a null argument would
 * throw on unboxing.
 */
public class MessageChatActivity$GroupMenuClickListener$GroupForwardContactsCallback implements Function1<Boolean, Unit> {
    public final MessageChatActivity$GroupMenuClickListener groupMenuClickListener;

    public MessageChatActivity$GroupMenuClickListener$GroupForwardContactsCallback(MessageChatActivity$GroupMenuClickListener groupMenuClickListener) {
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
