package app.core;

import java.util.HashMap;

import app.callhistory.db.DatabaseHelper;
import app.transfer.MessageUploader;
import app.transfer.TransferStateStore;
import me.elrania.app.im.cdn.UploadCreateFailedException;
import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.datatype.message.DtSharingContentMessage;
import me.syvovik.app.im.log.TZLog;

/**
 * Runs the uploads of the clips (thumbnail and full file) of outgoing media messages, one
 * MessageUploader a message, kept under ChatManager.messageKey until it ends. When both clips are
 * stored the message is marked state 4 and sent through TpClient; progress and failures reach the
 * chat screen through ChatEventDispatcher.
 */
public class UploaderManager implements MessageUploader.UploadListener {
    private static final String TAG = "UploaderManager";

    /** The running uploaders by message key. */
    public static HashMap<String, MessageUploader> uploaders = new HashMap<String, MessageUploader>();

    private static class Holder {
        private static final UploaderManager INSTANCE = new UploaderManager();
    }

    public static UploaderManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Starts uploading the clips of message, unless an upload of it is running already. When the
     * files cannot be read the message is marked failed (state 3).
     */
    public void startUpload(DtSharingContentMessage message) {
        String key = ChatManager.messageKey(message);
        if (uploaders.get(key) != null) {
            TZLog.i(TAG, "startUpload uploader exists already msgId = " + message.getMsgId());
            return;
        }
        TZLog.i(TAG, "startUpload msgId = " + message.getMsgId() + " type = " + message.getMsgType());
        MessageUploader uploader = new MessageUploader(message);
        uploader.setListener(this);
        uploaders.put(key, uploader);
        try {
            uploader.startUploading();
        } catch (UploadCreateFailedException e) {
            TZLog.e(TAG, "startUpload create uploader failed msgId = " + message.getMsgId() + " " + e.getMessage());
            uploaders.remove(key);
            message.setMsgState(3);
            DatabaseHelper.getInstance().updateMessageStateBySender(message.getMsgId(), message.getSenderId(), message.getMsgState());
            ChatEventDispatcher.getInstance().notifyChatMessage(message.getConversationUserId(), message);
        }
    }

    @Override
    public void onUploadProgress(MessageUploader uploader, int progress) {
        DtSharingContentMessage message = uploader.getMessage();
        message.setProgressImg(progress);
        ChatEventDispatcher.getInstance().notifyChatMessage(message.getConversationUserId(), message);
    }

    @Override
    public void onUploadComplete(MessageUploader uploader) {
        if (uploader == null) {
            return;
        }
        DtSharingContentMessage message = uploader.getMessage();
        TZLog.i(TAG, "onUploadComplete msgId = " + message.getMsgId());
        message.setMsgState(4);
        DatabaseHelper.getInstance().updateMessageStateBySender(message.getMsgId(), message.getSenderId(), message.getMsgState());
        uploaders.remove(ChatManager.messageKey(message));
        TransferStateStore.getInstance().removeState(message);
        TpClient.getInstance().sendMessage(message);
        ChatEventDispatcher.getInstance().notifyChatMessage(message.getConversationUserId(), message);
    }

    @Override
    public void onUploadFailed(MessageUploader uploader) {
        if (uploader == null) {
            return;
        }
        DtSharingContentMessage message = uploader.getMessage();
        TZLog.e(TAG, "onUploadFailed msgId = " + message.getMsgId());
        uploaders.remove(ChatManager.messageKey(message));
        ChatEventDispatcher.getInstance().notifyChatMessage(message.getConversationUserId(), message);
    }
}
