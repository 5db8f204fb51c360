package me.syvovik.app.im.datatype.message;

/**
 * Sharing message whose content is kept on S3.
 */
public class DtS3ImageMessage extends DtSharingContentMessage {

    private static final long serialVersionUID = 1L;

    public DtS3ImageMessage() {
        setMsgType(91);
    }
}
