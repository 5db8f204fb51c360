/*
 * Holds one DTMessage, null until setMessage or direct assignment.
 */
package app.data.setting;

import me.syvovik.app.im.datatype.message.DTMessage;

public class MessageSlot {
    public DTMessage message;

    public DTMessage getMessage() {
        return message;
    }

    public void setMessage(DTMessage message) {
        this.message = message;
    }
}
