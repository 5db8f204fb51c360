/*
 * Downloads the one or two content clips of a shared message, small clip first, and keeps the
 * message state in the database in step. The constructor builds a DTContentDownloader for each
 * clip id that is set, and builds none for a clip whose local file is already full. startDownload
 * begins the small clip, and the small clip's completion callback starts the big one. Byte counts
 * from both clips, including bytes already on disk, feed one progress figure, and the whole
 * message counts as complete once that figure reaches the summed clip sizes.
 */
package app.transfer;

import app.callhistory.db.DatabaseHelper;
import app.util.KeyboardUtil;
import app.util.NetworkUtil;
import app.util.VariousStatusPrefs;

import java.io.File;
import java.io.FileNotFoundException;

import me.elrania.app.im.cdn.DTContentDownloader;
import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.datatype.message.DtSharingContentMessage;
import me.syvovik.app.im.log.TZLog;

public class MessageDownloader implements DTContentDownloader.ContentDownloaderListener {

    /**
     * Callbacks raised to the owner; each passes this downloader so one listener can serve many
     * messages.
     */
    public interface DownloadListener {
        public void onDownloadCancelled(MessageDownloader downloader);
        public void onDownloadProgress(MessageDownloader downloader, int progress);
        public void onDownloadFailed(MessageDownloader downloader);
        public void onAllClipsComplete(MessageDownloader downloader);
        public void onClipComplete(MessageDownloader downloader);
    }
    public DownloadListener listener;
    public DtSharingContentMessage message;

    /**
     * Each is null when its clip has no id, when its file is already complete on disk, or after it
     * has finished and been closed.
     */
    public DTContentDownloader smallClipDownloader;
    public DTContentDownloader bigClipDownloader;


    /**
     * Counts bytes found on disk at construction plus every received chunk, and is compared with
     * totalSize to decide completion.
     */
    public long downloadedSize;
    public long totalSize;


    public MessageDownloader(DtSharingContentMessage message) throws FileNotFoundException  {
        this.message = message;
        // Sizes come from the message; bytes already on disk are added to downloadedSize later by
        // the create methods.
        totalSize = this.message.getSmallClipSize() + this.message.getBigClipSize();
        downloadedSize = 0;
        TZLog.i("MessageDownloader", "MessageDownloader() smallClipSize = " + message.getSmallClipSize()
                + " smallClipId = " + message.getSmallClipId()
                + " bigClipSize = " + message.getBigClipSize()
                + " bigClipId = " + message.getBigClipId()
                + " msgId = " + message.getMsgId()
                + " senderId = " + message.getSenderId());
        // Only clips with a non-zero id get a downloader. With both ids zero nothing is created,
        // hasDownloader returns false and startDownload only logs.
        if (message.getBigClipId() != 0 && message.getSmallClipId() != 0) {
            createSmallClipDownloader();
            createBigClipDownloader();
        } else if (message.getSmallClipId() != 0 && message.getBigClipId() == 0) {
            createSmallClipDownloader();
        } else if (message.getBigClipId() != 0 && message.getSmallClipId() == 0) {
            createBigClipDownloader();
        }

    }

    @Override
    public void onDownloadComplete(long objectId) {
        TZLog.i("MessageDownloader", String.format("onDownloadComplete objectId(%d)", objectId));
        // Checks whether the finished object is the small clip; any other id, including the big
        // clip's, only reaches the isComplete check below.
        if (smallClipDownloader != null && smallClipDownloader.getObjectId() == objectId) {
            smallClipDownloader.closeDownload();
            smallClipDownloader = null;
            int msgType = this.message.getMsgType();
            // For message types 6 and 19, when VariousStatusPrefs.isReserved is false and the
            // network type is 0, the message is set to state 12 and persisted. That state also
            // keeps the big clip from starting below.
            if ((msgType == 6 || msgType == 19)
                    && !VariousStatusPrefs.isReserved() && NetworkUtil.getNetworkType(DTApplication.getInstance().getBaseContext()) == 0) {
                message.setMsgState(12);
                DatabaseHelper.getInstance().updateMessageStateBySender(message.getMsgId(), message.getSenderId(), message.getMsgState());
            }
            if (null != listener) {
                listener.onClipComplete(this);
            }
            // Chains the big clip after the small one, because startDownload only begins the small
            // clip when both exist.
            if (bigClipDownloader != null && message.getMsgState() != 12) {
                bigClipDownloader.startDownload();
            }
        }
        // Runs on every completion callback; the big clip downloader is closed only through this
        // branch.
        if (isComplete()) {
            TZLog.i("MessageDownloader", "Download complete");
            message.setMsgState(11);
            DatabaseHelper.getInstance().updateMessageStateBySender(message.getMsgId(), message.getSenderId(), message.getMsgState());
            if (listener != null) {
                listener.onAllClipsComplete(this);
            }
            if (bigClipDownloader != null) {
                bigClipDownloader.closeDownload();
                bigClipDownloader = null;
            }
        }
    }

    @Override
    public void onDownloadDataReceived(long objectId, int dataLength) {
        downloadedSize += dataLength;
        // Integer percentage of the summed clip sizes: 300 of 1200 bytes gives 25.
        int progress = (int)((float)downloadedSize / totalSize * 100);
        if (listener != null) {
            listener.onDownloadProgress(this, progress);
        }
        TZLog.d("MessageDownloader", String.format("onDownloadDataReceived progress(%d) downloadSize(%d) totalSize(%d)", progress, downloadedSize, totalSize));
    }

    @Override
    public void onDownloadFailed(long objectId) {
        TZLog.e("MessageDownloader", String.format("onDownloadFailed objectId(%d)", objectId));
        // A failure of either object marks the whole message as state 10; the other clip's
        // downloader is left as it is.
        message.setMsgState(10);
        DatabaseHelper.getInstance().updateMessageStateBySender(message.getMsgId(), message.getSenderId(), message.getMsgState());

        if (listener != null) {
            listener.onDownloadFailed(this);
        }
    }

    public void cancelDownload() {
        TZLog.d("MessageDownloader", "cancelDownload");
        if (smallClipDownloader != null) {
            smallClipDownloader.cancelDownload();
        }
        if (bigClipDownloader != null) {
            bigClipDownloader.cancelDownload();
        }
        // update states
        if (listener != null) {
            // The listener is called before the state changes, so it still sees the message's
            // previous state.
            listener.onDownloadCancelled(this);
        }
        message.setMsgState(9);
        DatabaseHelper.getInstance().updateMessageStateBySender(message.getMsgId(), message.getSenderId(), message.getMsgState());
    }

    public final void createBigClipDownloader() throws FileNotFoundException {
        message.getMsgType();
        // A missing or empty stored name means no file has been assigned yet. A new downloader
        // chooses the file path, and its chosen name is saved into the message and persisted
        // through updateMessageField, so the else branch can find the file on a later run.
        if ((message.getBigClipName()!=null && message.getBigClipName().length() == 0) || message.getBigClipName() == null) {
            bigClipDownloader = new DTContentDownloader(message.getBigClipId(),
                    message.getBigClipSize(),
                    KeyboardUtil.getDownloadDir(message.getConversationUserId()),
                    KeyboardUtil.getBigClipFilePath(message), false);
            bigClipDownloader.setListener(this);
            message.setBigClipName(bigClipDownloader.getFileName());
            DatabaseHelper.getInstance().updateMessageField(message, 5);
            TZLog.i("MessageDownloader", String.format("createBigClipDownloader clipId(%d)", message.getBigClipId()));
        } else {
            //check file exist
            String downloadFilePath = KeyboardUtil.getDownloadDir(message.getConversationUserId()) + message.getBigClipName();
            File f = new File(downloadFilePath);
            // Bytes already on disk count toward progress even when the download must continue: a
            // 1000-byte clip with 400 bytes present starts downloadedSize at 400, and a downloader
            // is still created because 400 < 1000.
            downloadedSize += f.length();
            // A file at least as long as the clip is treated as finished, so no downloader is kept
            // for that clip and startDownload skips it.
            if (f.length() >= message.getBigClipSize()) {
                TZLog.i("MessageDownloader", String.format("big clip download already"));
            } else {
                //start download
                bigClipDownloader = new DTContentDownloader(message.getBigClipId(),
                        message.getBigClipSize(),
                        KeyboardUtil.getDownloadDir(message.getConversationUserId()),
                        message.getBigClipName());
                bigClipDownloader.setListener(this);
                TZLog.i("MessageDownloader", String.format("createBigClipDownloader clipId(%d) clipName(%s)", message.getBigClipId(),  message.getBigClipName()));
            }
        }
    }

    public final void createSmallClipDownloader() throws FileNotFoundException {
        // Mirrors createBigClipDownloader for the small clip; here the persisted field argument is
        // 4 rather than 5.
        if ((message.getSmallClipName() != null && message.getSmallClipName().length() == 0) || message.getSmallClipName() == null) {
            smallClipDownloader = new DTContentDownloader(message.getSmallClipId(),
                    message.getSmallClipSize(),
                    KeyboardUtil.getDownloadDir(message.getConversationUserId()),
                    KeyboardUtil.getSmallClipFilePath(message), false);
            message.setSmallClipName(smallClipDownloader.getFileName());
            smallClipDownloader.setListener(this);
            TZLog.i("MessageDownloader", String.format("createSmallClipDownloader clipId(%d) clipName(%s)",
                    message.getSmallClipId(), message.getSmallClipName()));
            DatabaseHelper.getInstance().updateMessageField(message, 4);
        } else {
            //check file exist
            String downloadFilePath = KeyboardUtil.getDownloadDir(message.getConversationUserId()) + message.getSmallClipName();
            File f = new File(downloadFilePath);
            // Partial small-clip bytes on disk count toward progress just as they do for the big
            // clip.
            downloadedSize += f.length();
            if (f.length() >= message.getSmallClipSize()) {
                TZLog.i("MessageDownloader", String.format("small clip download already"));
            } else {
                //start download
                smallClipDownloader = new DTContentDownloader(message.getSmallClipId(),
                        message.getSmallClipSize(),
                        KeyboardUtil.getDownloadDir(message.getConversationUserId()),
                        message.getSmallClipName());
                smallClipDownloader.setListener(this);
                TZLog.i("MessageDownloader", String.format("createSmallClipDownloader clipId(%d) clipName(%s)", message.getSmallClipId(),  message.getSmallClipName()));
            }
        }
    }

    public DtSharingContentMessage getMessage() {
        return message;
    }

    /**
     * True once counted bytes reach the summed clip sizes; when every clip is already on disk,
     * this holds right after construction.
     */
    public boolean isComplete() {
        return downloadedSize >= totalSize;
    }

    public boolean hasDownloader() {
        return smallClipDownloader != null || bigClipDownloader != null;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * Starts only one clip; when both exist, the big clip is started from onDownloadComplete after
     * the small one finishes.
     */
    public void startDownload() {
        if (smallClipDownloader != null) { // start small clip
            smallClipDownloader.startDownload();
        } else if (bigClipDownloader != null) { //start big clip
            bigClipDownloader.startDownload();
        } else {
            TZLog.e("MessageDownloader", "small clip downloader and big clip downloader are null invliad");
        }
    }
}
