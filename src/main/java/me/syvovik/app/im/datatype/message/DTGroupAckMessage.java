package me.syvovik.app.im.datatype.message;

import me.elrania.app.im.datatype.message.DTGroupBaseMessage;

/**
 * The group service's answer to a group request: the id of the request message and its result
 * (0 on success).
 */
public class DTGroupAckMessage extends DTGroupBaseMessage {

    private static final long serialVersionUID = 1L;

    private long requestMessageId;
    private long result;

    public long getRequestMessageId() {
        return requestMessageId;
    }

    public void setRequestMessageId(long requestMessageId) {
        this.requestMessageId = requestMessageId;
    }

    public long getResult() {
        return result;
    }

    public void setResult(long result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "DTGroupAckMessage{" + "requestMessageId=" + requestMessageId + ", result=" + result
                + "}" + " " + super.toString();
    }
}
