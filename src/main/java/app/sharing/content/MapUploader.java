/*
 * Uploader variant whose content step only logs and returns success, so only the thumbnail goes
 * through the base upload.
 */
package app.sharing.content;

import me.syvovik.app.im.datatype.message.DtSharingContentMessage;
import me.syvovik.app.im.log.TZLog;

public class MapUploader extends ContentUploader {
    public MapUploader(DtSharingContentMessage message) {
        super(message);
    }

    @Override
    protected boolean uploadContent() {
        TZLog.d("DtMessageMapUploader", "upload thumbnail");
        return true;
    }
}
