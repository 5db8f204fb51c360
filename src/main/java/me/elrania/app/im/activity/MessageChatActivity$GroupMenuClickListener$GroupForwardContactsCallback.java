package me.elrania.app.im.activity;

import g.a0.b.l_2;
import g.r;

/**
 * Group-menu counterpart of the forward callback. It forwards only on true; a null argument would
 * throw on unboxing.
 */
public class MessageChatActivity$GroupMenuClickListener$GroupForwardContactsCallback implements l_2<Boolean, r> {
    public final MessageChatActivity$GroupMenuClickListener groupMenuClickListener;

    public MessageChatActivity$GroupMenuClickListener$GroupForwardContactsCallback(MessageChatActivity$GroupMenuClickListener groupMenuClickListener) {
        this.groupMenuClickListener = groupMenuClickListener;
    }

    @Override
    public r invoke(Boolean isGranted) {
        if (isGranted){
            MessageChatActivity.forwardMessage(groupMenuClickListener.activity,groupMenuClickListener.message);
        }
        return null;
    }
}
