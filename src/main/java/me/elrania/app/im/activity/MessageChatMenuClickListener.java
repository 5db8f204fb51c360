/*
 * Handles a choice in a dialog of chat message actions: copy, forward, resend, save, recall,
 * multi-select and view info. The chosen entry's text is compared with each stored label in turn,
 * and the first equal label runs the matching MessageChatActivity action on the stored message.
 * Resend and multi-select also pass the stored position. Forward first runs the contacts guide
 * with a callback wrapping this listener, which forwards only when the guide reports a grant.
 */
package me.elrania.app.im.activity;

import android.content.DialogInterface;

import me.elrania.app.im.dialog.requestcontact.ContactsScene;
import me.elrania.app.im.dialog.requestcontact.RequestContactsUtilKt;
import me.syvovik.app.im.datatype.message.DTMessage;

public class MessageChatMenuClickListener
        implements DialogInterface.OnClickListener {
    public final MessageChatActivity activity;
    public final String[] items;
    public final String copyLabel;
    public final DTMessage message;
    public final String forwardLabel;
    public final String resendLabel;
    public final int position;
    public final String saveLabel;
    public final String recallLabel;
    public final String multiSelectLabel;
    public final String viewInfoLabel;

    public MessageChatMenuClickListener(MessageChatActivity activity, String[] items,
                                                String copyLabel, DTMessage message,
                                                String forwardLabel, String resendLabel,
                                                int position, String saveLabel,
                                                String recallLabel, String multiSelectLabel,
                                                String viewInfoLabel) {
        this.activity = activity;
        this.items = items;
        this.copyLabel = copyLabel;
        this.message = message;
        this.forwardLabel = forwardLabel;
        this.resendLabel = resendLabel;
        this.position = position;
        this.saveLabel = saveLabel;
        this.recallLabel = recallLabel;
        this.multiSelectLabel = multiSelectLabel;
        this.viewInfoLabel = viewInfoLabel;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which indexes items, and the label checks are plain text comparisons in a fixed order.
        // An entry matching no label is ignored, and when two labels are equal the earlier check,
        // such as copy before forward, takes the choice.
        String selectedItem = items[which];
        if (selectedItem.equals(copyLabel)) {
            MessageChatActivity.copyMessage(activity, message);
        } else if (selectedItem.equals(forwardLabel)) {
            // The forward itself runs later, in the callback, which reads this listener's activity
            // and message fields.
            RequestContactsUtilKt.requestContactsGuide(ContactsScene.ChatForward, new MessageChatForwardContactsCallback(this));
        } else if (selectedItem.equals(resendLabel)) {
            MessageChatActivity.resendMessage(activity, message, position);
        } else if (selectedItem.equals(saveLabel)) {
            MessageChatActivity.saveMessage(activity, message);
        } else if (selectedItem.equals(recallLabel)) {
            MessageChatActivity.recallMessage(activity, message);
        } else if (selectedItem.equals(multiSelectLabel)) {
            MessageChatActivity.multiSelectMessage(activity, message, position);
        } else if (selectedItem.equals(viewInfoLabel)){
            MessageChatActivity.viewMessageInfo(activity, message);
        }
    }
}
