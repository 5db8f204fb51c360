package me.syvovik.app.im.datatype;

/**
 * A notification message from the web service: id, type, title, content and metadata in JSON.
 */
public class DtWebMessage {

    public long msgId;
    public int msgType;
    public String msgTitle;
    public String msgContent;
    public String msgMeta;
    public String msgSenderID;
    public long msgTimeStamp;

    @Override
    public String toString() {
        return "DtWebMessage{" + "msgId=" + msgId + ", msgType=" + msgType + ", msgTitle=" + msgTitle
                + ", msgContent=" + msgContent + ", msgMeta=" + msgMeta + ", msgSenderID=" + msgSenderID
                + ", msgTimeStamp=" + msgTimeStamp + "}";
    }
}
