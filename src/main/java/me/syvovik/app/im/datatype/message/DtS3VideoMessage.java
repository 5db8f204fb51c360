package me.syvovik.app.im.datatype.message;

/**
 * Sharing message whose content is kept on S3.
 */
public class DtS3VideoMessage extends DtSharingContentMessage {

    private static final long serialVersionUID = 1L;

    /** Whether the video may go on downloading over a mobile network. */
    private boolean bContinueBy3G;

    public DtS3VideoMessage() {
        setMsgType(92);
    }

    public boolean getBContinueBy3G() {
        return bContinueBy3G;
    }

    public void setBContinueBy3G(boolean bContinueBy3G) {
        this.bContinueBy3G = bContinueBy3G;
    }
}
