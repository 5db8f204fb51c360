/*
 * Uploader variant whose thumbnail step only logs and returns success, so the base upload moves
 * straight on to the content step.
 */
package app.sharing.content;

import me.syvovik.app.im.datatype.message.DtSharingContentMessage;
import me.syvovik.app.im.log.TZLog;

public class ContactThumbnailUploader extends ContentUploader {
    public ContactThumbnailUploader(DtSharingContentMessage message) {
        super(message);
    }

    @Override
    protected boolean uploadThumbnail() {
        TZLog.d("DtMessageContactUploader", "upload thumbnail");
        return true;
    }
}
