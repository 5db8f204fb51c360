package me.syvovik.app.im.datatype.message;

/**
 * Sharing message whose content is kept on S3.
 */
public class DtS3ContactMessage extends DtSharingContentMessage {

    private static final long serialVersionUID = 1L;

    public DtS3ContactMessage() {
        setMsgType(94);
    }
}
