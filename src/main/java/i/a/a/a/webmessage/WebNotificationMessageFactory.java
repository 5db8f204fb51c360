/*
 * Maps a type value to a message object: type 1 yields a WebNotificationMessage built from the
 * DtWebMessage, and any other type returns null.
 */
package i.a.a.a.webmessage;

import me.syvovik.app.im.datatype.DtWebMessage;

public class WebNotificationMessageFactory {
    public static WebNotificationMessage create(int type, DtWebMessage message)
    {
        WebNotificationMessage v = null;
        switch (type)
        {
            case 1:
                v = new WebNotificationMessage(message.msgId, message.msgContent, message.msgMeta);
                break;
        }
        return v;
    }
}
