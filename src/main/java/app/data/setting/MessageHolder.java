/*
 * Subclass of MessageProvider that also holds one DTMessage, null until set.
 */
package app.data.setting;

import me.syvovik.app.im.datatype.message.DTMessage;

public class MessageHolder extends MessageProvider {

    /**
     * Public, so it can be read or replaced without the accessors.
     */
    public DTMessage message;

    public DTMessage getMessage() {
        return message;
    }

    public void setMessage(DTMessage message) {
        this.message = message;
    }
}
