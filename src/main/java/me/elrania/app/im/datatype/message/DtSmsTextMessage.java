package me.elrania.app.im.datatype.message;

import me.syvovik.app.im.datatype.message.DTMessage;

/**
 * A text SMS exchanged with a phone number (type 1); conversationPhoneNumber is the other party's
 * number.
 */
public class DtSmsTextMessage extends DTMessage {

    private static final long serialVersionUID = 1L;

    private String conversationPhoneNumber;

    public DtSmsTextMessage() {
        setMsgType(1);
    }

    public String getConversationPhoneNumber() {
        return conversationPhoneNumber;
    }

    public void setConversationPhoneNumber(String conversationPhoneNumber) {
        this.conversationPhoneNumber = conversationPhoneNumber;
    }

    @Override
    public String toString() {
        return super.toString() + " conversationPhoneNumber=" + conversationPhoneNumber;
    }
}
