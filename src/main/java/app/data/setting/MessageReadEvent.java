package app.data.setting;

import me.syvovik.app.im.datatype.message.DTMessage;

/**
 * Posted when the peer has read one of our messages; carries that message, already marked read.
 */
public class MessageReadEvent {
    public DTMessage message;

    public DTMessage getMessage() {
        return message;
    }

    public void setMessage(DTMessage message) {
        this.message = message;
    }
}
