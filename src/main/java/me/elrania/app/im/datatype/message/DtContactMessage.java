package me.elrania.app.im.datatype.message;

import me.syvovik.app.im.datatype.message.DtSharingContentMessage;

/**
 * A shared contact card (type 5).
 */
public class DtContactMessage extends DtSharingContentMessage {

    private static final long serialVersionUID = 1L;

    public DtContactMessage() {
        setMsgType(5);
    }
}
