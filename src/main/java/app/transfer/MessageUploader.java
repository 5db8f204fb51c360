/*
 * Uploads the small and big clip files of a shared message, small clip first, and records how far
 * it got so that an interrupted upload can resume. Each clip goes through a DTContentUploader. A
 * clip without an object id first gets an object, and onObjectCreated stores that id in the
 * message before the upload starts; a clip that already has an id starts at once. When the small
 * clip finishes and the message names a big clip, the progress state is persisted through
 * TransferStateStore and the big clip uploader is created. Sizes read from the files at
 * construction give the total used for percentage progress.
 */
package app.transfer;

import app.callhistory.db.DatabaseHelper;
import app.core.ChatEventDispatcher;

import java.io.File;

import me.elrania.app.im.cdn.DTContentUploader;
import me.elrania.app.im.cdn.UploadCreateFailedException;
import me.syvovik.app.im.datatype.message.DtSharingContentMessage;
import me.syvovik.app.im.log.TZLog;

public class MessageUploader implements DTContentUploader.ContentUploaderListener {
    public  static String TAG = "MessageUploader";

    public interface UploadListener {
        public void onUploadProgress(MessageUploader uploader, int progress);
        public void onUploadComplete(MessageUploader uploader);
        public void onUploadFailed(MessageUploader uploader);
    }

    public DTContentUploader smallClipUploader;
    public DTContentUploader bigClipUploader;
    /**
     * Mirror of this message's TransferStateStore entry; it is changed through setUploadState so
     * that both stay in step.
     */
    public int uploadState;
    public long uploadedSize;
    public long totalSize;
    public UploadListener listener;
    public DtSharingContentMessage message;


    public MessageUploader(DtSharingContentMessage message) {
        this.message = message;
        uploadState = TransferStateStore.getInstance().getState(message);
        totalSize = 0;
        // Clip sizes are read from the files on disk and written back into the message, replacing
        // any stored sizes; a missing file has length 0.
        if (this.message.getSmallClipPath() != null) {
            File f = new File(this.message.getSmallClipPath());
            this.message.setSmallClipSize((int) f.length());
            totalSize += this.message.getSmallClipSize();
        }
        if (this.message.getBigClipPath() != null) {
            File f = new File(this.message.getBigClipPath());
            this.message.setBigClipSize((int) f.length());
            totalSize += this.message.getBigClipSize();
        }

        uploadedSize = 0;
        TZLog.i(TAG, String.format("MessageUploader totalSize(%d)", totalSize));
    }


    public DtSharingContentMessage getMessage() {
        return message;
    }
    public final int getUploadState() {
        return uploadState;
    }

    public void setListener(UploadListener listener) {
        this.listener = listener;
    }

    public final void setUploadState(int state) {
        TZLog.d(TAG, String.format("setUploadState %d", state));
        this.uploadState = state;
        TransferStateStore.getInstance().setState(message, state);
    }

    public void startUploading() throws UploadCreateFailedException {
        TZLog.i(TAG, String.format("start uploading messageId(%s)", message.getMsgId()));
        // With both clips present, the persisted state picks the starting point. STATE_NEW begins
        // with the small clip, STATE_SMALL_DONE counts the small clip as uploaded and goes
        // straight to the big one, and any other value is only logged.
        if (message.getSmallClipPath() != null && message.getBigClipPath() != null) {
            if (getUploadState() == TransferStateStore.STATE_NEW) {
                createSmallClipUploader();
            } else if (getUploadState() == TransferStateStore.STATE_SMALL_DONE) {
                // Counting the small size up front keeps the percentage right: with clips of 200
                // and 800 bytes, progress starts at 20.
                uploadedSize = message.getSmallClipSize();
                createBigClipUploader();
            } else {
                TZLog.e(TAG, String.format("unknown state(%d)", getUploadState()));
            }
        } else if (message.getSmallClipPath() != null && message.getBigClipPath() == null){
            // With a single clip, the state check is skipped and that clip uploads directly.
            createSmallClipUploader();
        } else if (message.getSmallClipPath() == null && message.getBigClipPath() != null) {
            createBigClipUploader();
        }
    }


    @Override
    public void onUploadConfirm(long objectId, long speed) {
        // The confirmed amount is added to the byte counter and the percentage is recomputed
        // against totalSize: 500 of 1000 gives 50.
        uploadedSize += speed;


        int progress = (int)((float)uploadedSize / totalSize * 100);
        if (listener != null) {
            listener.onUploadProgress(this, progress);
        }
    }

    @Override
    public void onObjectCreated(long objectId) {
        TZLog.i(TAG, String.format("onCreateContentUploader objectId(%d)", objectId));
        // The new object's id is saved to the message and persisted before the upload starts, so a
        // later createSmallClipUploader or createBigClipUploader takes the branch that reuses this
        // id.
        if (smallClipUploader != null && smallClipUploader.getObjectId() == objectId) {
            TZLog.d(TAG, "small clip object created");
            message.setSmallClipId(objectId);
            //save to database
            DatabaseHelper.getInstance().updateMessageField(message, 2);
            smallClipUploader.startUpload();
        } else if (bigClipUploader != null && bigClipUploader.getObjectId() == objectId) {
            TZLog.d(TAG, "big clip ojbect created");
            message.setBigClipId(objectId);
            DatabaseHelper.getInstance().updateMessageField(message, 3);
            bigClipUploader.startUpload();
        }
    }

    @Override
    public void onUploadStarted(long objectId, long totalSpeed) {
        // Adds the starting amount to the counter without reporting progress; the next
        // onUploadConfirm includes it.
        uploadedSize += totalSpeed;
    }

    @Override
    public void onUploadCompleted(long objectId) {
        if (smallClipUploader != null && smallClipUploader.getObjectId() == objectId) {
            // Whether a big clip follows is judged from the big clip name, not from its path.
            TZLog.d(TAG, String.format("small clip object finished uploading id(%d)", objectId));
            // do we have big clip
            if (message.getBigClipName() == null || message.getBigClipName().length() == 0) {  // 只有小图
                // this is a small clip message
                if (listener != null) {
                    listener.onUploadComplete(this);
                }

                // The listener is notified before the uploader is closed and cleared.
                smallClipUploader.closeUpload();
                smallClipUploader = null;
            } else {
                // there is a big clip message waiting for uploading
                smallClipUploader.closeUpload();
                smallClipUploader = null;
                // Persisting STATE_SMALL_DONE before the big clip starts lets startUploading skip
                // the small clip after an interruption.
                setUploadState(TransferStateStore.STATE_SMALL_DONE);
                // start uploading big clip message
                try {
                    createBigClipUploader();
                } catch (UploadCreateFailedException e) {
                    e.printStackTrace();
                    // A failure to create the big uploader is reported through the same path as a
                    // failed transfer.
                    onUploadFailed(objectId);
                }
            }
        } else if (bigClipUploader != null && bigClipUploader.getObjectId() == objectId) {
            TZLog.d(TAG, String.format("big clip object upload complete %d", objectId));
            if (listener != null) {
                listener.onUploadComplete(this);
            }

            bigClipUploader.closeUpload();
            bigClipUploader = null;
        }
    }

    @Override
    public void onUploadFailed(long objectId) {
        TZLog.i(TAG, " onUpload failed objectId = " + objectId
                + " msgType = " + message.getMsgType() + " msgid = " + message.getMsgId());
        // A failure on either clip cancels both uploaders and persists state 3 for the message
        // before the listener is told.
        if (smallClipUploader != null) {
            smallClipUploader.cancelUpload();
        }
        if (bigClipUploader != null) {
            bigClipUploader.cancelUpload();
        }
        message.setMsgState(3);
        DatabaseHelper.getInstance().updateMessageStateBySender(message.getMsgId(), message.getSenderId(), message.getMsgState());

        if (listener != null) {
            listener.onUploadFailed(this);
        }
    }

    public void cancelUpload() {
        if (smallClipUploader != null) {
            smallClipUploader.cancelUpload();
        }
        if (bigClipUploader != null) {
            bigClipUploader.cancelUpload();
        }
        // Unlike onUploadFailed, cancelling notifies no UploadListener; the new state 2 is
        // announced through ChatEventDispatcher instead.
        message.setMsgState(2);
        DatabaseHelper.getInstance().updateMessageStateBySender(message.getMsgId(), message.getSenderId(), message.getMsgState());
        ChatEventDispatcher.getInstance().notifyMessageStateChanged(message.getConversationUserId(), this.message);
    }

    public final void createBigClipUploader() throws UploadCreateFailedException {
        TZLog.i(TAG, String.format("createBigClipUploader big clipId(%d)", message.getBigClipId()));
        // An id of 0 means no server object exists yet. The uploader is only created here, and it
        // starts in onObjectCreated once the object id arrives.
        if (message.getBigClipId() == 0) {
            bigClipUploader = new DTContentUploader(message.getBigClipPath());
            bigClipUploader.setUploaderListener(this);

        } else {
            // A known id is reused, so the upload starts at once without waiting for
            // onObjectCreated.
            bigClipUploader = new DTContentUploader(message.getBigClipPath(), message.getBigClipId());
            bigClipUploader.setUploaderListener(this);
            bigClipUploader.startUpload();
        }

    }

    public final void createSmallClipUploader() throws UploadCreateFailedException {
        TZLog.i(TAG, String.format("createSmallClipUploader sSclipId(%d)", message.getSmallClipId()));
        // Takes the same two paths as createBigClipUploader, applied to the small clip.
        if (message.getSmallClipId() == 0) {
            smallClipUploader = new DTContentUploader(message.getSmallClipPath());
            smallClipUploader.setUploaderListener(this);
        } else {
            smallClipUploader = new DTContentUploader(message.getSmallClipPath(), message.getSmallClipId());
            smallClipUploader.setUploaderListener(this);
            smallClipUploader.startUpload();
        }
    }
}
