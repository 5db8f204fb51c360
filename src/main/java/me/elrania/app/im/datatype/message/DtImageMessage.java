package me.elrania.app.im.datatype.message;

import me.syvovik.app.im.datatype.message.DtSharingContentMessage;

/**
 * A shared picture (type 2): a thumbnail and the full image.
 */
public class DtImageMessage extends DtSharingContentMessage {

    private static final long serialVersionUID = 1L;

    public DtImageMessage() {
        setMsgType(2);
    }
}
