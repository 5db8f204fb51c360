/*
 * Handles a choice in a dialog of group chat message actions. The chosen entry's text is compared
 * with each stored label in turn, and the first equal label picks a MessageChatActivity action for
 * the stored message and position. Forward first runs the contacts guide and hands it a callback
 * wrapping this listener, which forwards only when the guide reports a grant.
 */
package me.elrania.app.im.activity;

import android.content.DialogInterface;

import me.elrania.app.im.dialog.requestcontact.ContactsScene;
import me.elrania.app.im.dialog.requestcontact.RequestContactsUtilKt;
import me.syvovik.app.im.datatype.message.DTMessage;

public class MessageChatGroupMenuClickListener
        implements DialogInterface.OnClickListener {
    public final MessageChatActivity activity;
    public final String[] items;
    public final String forwardLabel;
    public final DTMessage message;
    public final String resendLabel;
    public final int position;
    public final String saveLabel;
    public final String viewInfoLabel;
    public final String multiSelectLabel;

    public MessageChatGroupMenuClickListener(MessageChatActivity activity,
                                                     String[] items, String forwardLabel,
                                                     DTMessage message, String resendLabel,
                                                     int position, String saveLabel,
                                                     String viewInfoLabel, String multiSelectLabel) {
        this.activity = activity;
        this.items = items;
        this.forwardLabel = forwardLabel;
        this.message = message;
        this.resendLabel = resendLabel;
        this.position = position;
        this.saveLabel = saveLabel;
        this.viewInfoLabel = viewInfoLabel;
        this.multiSelectLabel = multiSelectLabel;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Entries are matched by text, not by index, so the order of items does not matter. An
        // entry equal to no label does nothing. If two labels share a text, the earlier branch
        // wins.
        String selectedItem = items[which];

        if (selectedItem.equals(forwardLabel)) {
            // The forward runs later, from the callback, using this listener's activity and
            // message fields.
            RequestContactsUtilKt.requestContactsGuide(ContactsScene.ChatForward, new MessageChatGroupForwardContactsCallback(this));
        } else if (selectedItem.equals(resendLabel)) {
            MessageChatActivity.resendMessage(activity, message, position);
        } else if (selectedItem.equals(saveLabel)) {
            MessageChatActivity.saveMessage(activity, message);
        } else if(selectedItem.equals(viewInfoLabel)){
            MessageChatActivity.viewMessageInfo(activity, message);
        } else if (selectedItem.equals(multiSelectLabel)) {
            MessageChatActivity.multiSelectMessage(activity, message, position);
        }
    }
}
