package me.elrania.app.im.activity;

import g.a0.b.l_2;
import g.r;

/**
 * Callback for the contacts guide. It forwards the menu's message only when the guide passes true;
 * a null argument would throw on unboxing.
 */
public class MessageChatActivity$MenuClickListener$ForwardContactsCallback implements l_2<Boolean, r> {

    public final MessageChatActivity$MenuClickListener menuClickListener;

    public MessageChatActivity$MenuClickListener$ForwardContactsCallback(MessageChatActivity$MenuClickListener menuClickListener) {
        this.menuClickListener = menuClickListener;
    }

    @Override
    public r invoke(Boolean isGranted) {
        if (isGranted){
            MessageChatActivity.forwardMessage(menuClickListener.activity, menuClickListener.message);
        }
        return null;
    }
}
