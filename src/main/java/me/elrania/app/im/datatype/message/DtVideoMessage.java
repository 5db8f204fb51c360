package me.elrania.app.im.datatype.message;

import me.syvovik.app.im.datatype.message.DtSharingContentMessage;

/**
 * A shared video (type 6): a thumbnail and the video file.
 */
public class DtVideoMessage extends DtSharingContentMessage {

    private static final long serialVersionUID = 1L;

    public DtVideoMessage() {
        setMsgType(6);
    }
}
