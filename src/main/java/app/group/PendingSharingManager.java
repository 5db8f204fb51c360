/*
 * Tracks sharing uploads in the inherited uploaders map, keyed by ChatManager.messageKey, and
 * notifies a single listener. On completion the message gets state 4, is persisted, and loses its
 * uploader entry and transfer state before onSharingSent runs; cancelPending and isPending look up
 * the same key.
 */
package app.group;

import app.callhistory.db.DatabaseHelper;
import app.core.ChatManager;
import app.core.UploaderManager;
import app.transfer.MessageUploader;
import app.transfer.TransferStateStore;

import me.syvovik.app.im.datatype.message.DtSharingContentMessage;

public class PendingSharingManager extends UploaderManager {

    /**
     * Holder class, so the instance is created when getInstance2 first reads it.
     */
    public static class SingletonHolder {
        public static PendingSharingManager instance = new PendingSharingManager();
    }

    public static PendingSharingManager getInstance2() {
        return SingletonHolder.instance;
    }

    /**
     * One listener only; setListener replaces it.
     */
    public SharingListener listener;

    @Override
    public void onUploadComplete(MessageUploader uploader) {
        if (uploader != null) {
            DtSharingContentMessage message = uploader.getMessage();
            message.setMsgState(4);
            DatabaseHelper.getInstance().updateMessageStateBySender(message.getMsgId(), message.getSenderId(), message.getMsgState());
            String key = ChatManager.messageKey(message);
            // Removed before the listener runs, so isPending returns false during the callback.
            uploaders.remove(key);

            TransferStateStore.getInstance().removeState(message);

            if (listener != null) {
                listener.onSharingSent(message);
            }
        }
    }

    public void cancelPending(DtSharingContentMessage msg) {
        String uploaderKey = ChatManager.messageKey(msg);
        MessageUploader pendingUploader = uploaders.get(uploaderKey);
        // With no registered uploader the cancel does nothing.
        if (pendingUploader != null) {
            pendingUploader.cancelUpload();
        }
    }

    public boolean isPending(DtSharingContentMessage msg) {
        String uploaderKey = ChatManager.messageKey(msg);
        return uploaders.get(uploaderKey) != null;
    }

    public void setListener(SharingListener listener) {
        this.listener = listener;
    }

    public interface SharingListener {
        void onSharingSent(DtSharingContentMessage sharingMessage);
    }

}
