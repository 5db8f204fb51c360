/*
 * Tracks in-flight content uploads and downloads for SMS/MMS messages, keyed by message id plus
 * sender id, and serves as the callback target for both SmsContentUploader and
 * SmsContentDownloader. Sending picks an uploader subclass by message type, or skips the upload
 * and goes straight to the UploadCompleteListener when the needed URLs are already set. Callbacks
 * store the new message state through DatabaseHelper, notify ChatEventDispatcher and drop the map
 * entry. Downloads are capped at maxConcurrentDownloads; extra requests wait in pendingDownloads
 * and are started one at a time as downloads succeed, fail or pause.
 */
package i.a.a.a.sms;

import app.core.AppInfo;
import app.core.ChatEventDispatcher;
import app.core.ChatManager;
import app.util.ImageTools;
import app.util.VariousStatusPrefs;
import app.callhistory.db.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;

import me.elrania.app.im.datatype.message.DTSmsMmsMessage;
import me.elrania.app.im.manager.AppConnectionManager;
import me.syvovik.app.im.log.TZLog;

public class SmsMmsMessageManager implements SmsContentUploader.UploadListener, SmsContentDownloader.DownloadCallback {
    public interface UploadCompleteListener {
        void onMessageReady(DTSmsMmsMessage message);
    }

    /**
     * Active uploaders keyed by messageKey. An entry is added right after startUpload, removed in
     * onSuccess or onCancel, and read by isUploading and cancelSend.
     */
    public HashMap<String, SmsContentUploader> uploaders;
    public HashMap<String, SmsContentDownloader> downloaders;
    /**
     * Messages waiting for a download slot, in arrival order; startPendingDownloads always takes
     * the head.
     */
    public ArrayList<DTSmsMmsMessage> pendingDownloads;
    public UploadCompleteListener listener;
    /**
     * This is static, so the cap is shared by every instance. With the default of 4, a fifth
     * downloadContent call while four downloaders are active goes to pendingDownloads.
     */
    public static int maxConcurrentDownloads = 4;

    public SmsMmsMessageManager() {
        uploaders = new HashMap<>();
        downloaders = new HashMap<>();
        pendingDownloads = new ArrayList<>();
    }

    public void setListener(UploadCompleteListener listener) {
        this.listener = listener;
    }

    /**
     * Message id and sender id together form the key, so the same id from two senders gets
     * separate entries; id "12" from sender "7" gives "12-7".
     */
    public final String messageKey(DTSmsMmsMessage message) {
        return message.getMsgId() + "-" + message.getSenderId();
    }

    public void sendSmsMessage(DTSmsMmsMessage message) {
        TZLog.i("SMSMmsMessageMgr", "sendSmsMessage msgId = " + message.getMsgId() + " conversationId = " + message.getConversationId() + " type = " + message.getMsgType());
        // Type 18 goes to the map uploader and type 336 to the voice uploader. Every other type
        // needs all three URLs set before it counts as already uploaded.
        if (message.getMsgType() == 18) {
            sendSmsMapMessage(message);
        } else if (message.getMsgType() == 336) {
            sendSmsMapContentMessage(message);
        } else {
            String smallClipUrl = message.getThumbnailUrl();
            String bigClipUrl = message.getContentUrl();
            String htmlFileUrl = message.getHtmlfileUrl();
            TZLog.d("SMSMmsMessageMgr", "sendSmsMmsMessage thumbnail Url = " + smallClipUrl + " contentUrl = " + bigClipUrl + " htmlFileUrl = " + htmlFileUrl);
            // The URLs must be non-null, since isEmpty is called on each; an empty string marks a
            // part not yet uploaded.
            if (!smallClipUrl.isEmpty() && !bigClipUrl.isEmpty() && !htmlFileUrl.isEmpty()) {
                /*upload has completed*/
                TZLog.i("SMSMmsMessageMgr", "upload has completed msgId = " + message.getMsgId() + " type = " + message.getMsgType());
                if (listener != null) {
                    listener.onMessageReady(message);
                }
            } else {
                // No check against uploaders happens first, so a second call for the same message
                // puts a new uploader under the same key.
                SmsContentUploader uploader = new SmsContentUploader(message);
                uploader.setListener(this);
                uploader.startUpload();
                uploaders.put(messageKey(message), uploader);
            }
        }
    }

    public final void sendSmsMapMessage(DTSmsMmsMessage message) {
        String smallClipUrl = message.getThumbnailUrl();
        String htmlFileUrl = message.getHtmlfileUrl();
        TZLog.d("SMSMmsMessageMgr", "sendSmsMapMessage thumbnail Url = " + smallClipUrl +  " htmlFileUrl = " + htmlFileUrl);
        // Map messages need only the thumbnail and HTML file URLs; the content URL is not checked.
        if (!smallClipUrl.isEmpty() && !htmlFileUrl.isEmpty()) {
            /*upload has completed*/
            TZLog.i("SMSMmsMessageMgr", "upload has completed msgId = " + message.getMsgId() + " type = " + message.getMsgType());
            if (listener != null) {
                listener.onMessageReady(message);
            }
        } else {
            SmsContentUploader uploader = new SmsMapUploader(message);
            uploader.setListener(this);
            uploader.startUpload();
            uploaders.put(messageKey(message), uploader);
        }
    }

    public final void sendSmsMapContentMessage(DTSmsMmsMessage message) {
        String mediaClipUrl = message.getContentUrl();
        String htmlFileUrl = message.getHtmlfileUrl();
        TZLog.d("SMSMmsMessageMgr", "sendSmsMapMessage contentUrl Url = " + mediaClipUrl +  " htmlFileUrl = " + htmlFileUrl);
        // Here the content URL and the HTML file URL are required, and the thumbnail is not
        // checked.
        if (!mediaClipUrl.isEmpty() && !htmlFileUrl.isEmpty()) {
            /*upload has completed*/
            TZLog.i("SMSMmsMessageMgr", "upload has completed msgId = " + message.getMsgId() + " type = " + message.getMsgType());
            if (listener != null) {
                listener.onMessageReady(message);
            }
        } else{
            SmsContentUploader uploader = new SmsVoiceUploader(message);
            uploader.setListener(this);
            uploader.startUpload();
            uploaders.put(messageKey(message), uploader);
        }
    }

    /**
     * Acts only for a key this manager registered, and ignores a success for any other message.
     * State 4 is saved before the listener runs, and the map entry is removed last.
     */
    @Override
    public void onSuccess(DTSmsMmsMessage message) {
        TZLog.i("SMSMmsMessageMgr", "onComplete msgId = " + message.getMsgId());
        SmsContentUploader mgr = uploaders.get(messageKey(message));
        if (mgr != null) {
            message.setMsgState(4);
            DatabaseHelper.getInstance().updateMessageStateBySender(message.getMsgId(), message.getSenderId(), message.getMsgState());
            if (listener != null) {
                listener.onMessageReady(message);
            }

            ChatEventDispatcher.getInstance().notifyMessageChanged(message.getConversationUserId(), message);
            uploaders.remove(messageKey(message));
        }
    }

    @Override
    public void onProgress(DTSmsMmsMessage message, int progress) {
        TZLog.d("SMSMmsMessageMgr", "onProgress progress = " + progress + " msgId = " + message.getMsgId());
        message.setProgressImg(progress);
        ChatEventDispatcher.getInstance().notifyMessageChanged(message.getConversationUserId(), message);
    }

    /**
     * Unlike onSuccess, this does not check the map first. It stores state 2 and does not call the
     * listener.
     */
    @Override
    public void onCancel(DTSmsMmsMessage message) {
        TZLog.i("SMSMmsMessageMgr", "onCanceled msgId = " + message.getMsgId());
        message.setMsgState(2);
        DatabaseHelper.getInstance().updateMessageStateBySender(message.getMsgId(), message.getSenderId(), message.getMsgState());
        ChatEventDispatcher.getInstance().notifyMessageChanged(message.getConversationUserId(), message);
        uploaders.remove(messageKey(message));
    }

    /**
     * Only asks the uploader to cancel; removing the map entry is left to onCancel. A message with
     * no active uploader is ignored.
     */
    public void cancelSend(DTSmsMmsMessage message) {
        TZLog.i("SMSMmsMessageMgr", "cancelSendSmsMmsMessage msgId = " + message.getMsgId() + " conversationId = " + message.getConversationId() + " type = " + message.getMsgType());
        SmsContentUploader uploader = uploaders.get(messageKey(message));
        if (uploader != null) {
            uploader.cancelUpload();
        }
    }

    public boolean isUploading(DTSmsMmsMessage message) {
        return uploaders.get(messageKey(message)) != null;
    }

    /* SMS Download related methods */

    public void downloadContent(DTSmsMmsMessage message) {
        // A message that is already downloading is neither restarted nor queued again.
        if (isDownloading(message)) {
            TZLog.d("SMSMmsMessageMgr", "The downloader object already exist of this message + msgId = " + message.getMsgId() + " conversationId = " + message.getConversationId() + " type = " + message.getMsgType());
            return;
        }
        TZLog.i("SMSMmsMessageMgr", "downloadCotnentOfSmsMmsMessage msgId = " + message.getMsgId() + " conversationId = " + message.getConversationId() + " type = " + message.getMsgType());
        DTSmsMmsMessage existMsg = null;
        // A queued copy matching id, type and sender is removed first, so a re-requested message
        // is never listed twice. The type check here is stricter than messageKey, which ignores
        // type.
        for (DTSmsMmsMessage msg: pendingDownloads) {
            if (msg.getMsgId().equals(message.getMsgId()) && msg.getMsgType() == message.getMsgType() && msg.getSenderId().equals(message.getSenderId())) {
                TZLog.i("SMSMmsMessageMgr", "found the duplicate msg in pending download message list");
                existMsg = msg;
                break;
            }
        }
        if (existMsg != null) {
            pendingDownloads.remove(existMsg);
        }
        // Once the limit is reached the message is appended to the queue; otherwise its downloader
        // starts at once and takes a slot.
        if (downloaders.size() >= maxConcurrentDownloads) {
            TZLog.i("SMSMmsMessageMgr", "downloadCotnentOfSmsMmsMessage reaches the max download message count");
            pendingDownloads.add(message);
        } else {
            SmsContentDownloader downloader = new SmsContentDownloader(message);
            downloader.setCallback(this);
            downloader.startDownload();
            downloaders.put(messageKey(message), downloader);
        }
    }

    public final boolean isDownloading(DTSmsMmsMessage message) {
        return (downloaders.get(messageKey(message)) != null);
    }

    public void cancelDownload(DTSmsMmsMessage message) {
        TZLog.i("SMSMmsMessageMgr", "cancelDownloadSmsMmsMessageContent msgId = " + message.getMsgId() + " conversationId = " + message.getConversationId() + " type = " + message.getMsgType());
        SmsContentDownloader downloader = downloaders.get(messageKey(message));
        if (downloader != null) {
            downloader.cancelDownload();
        }
    }

    /**
     * State 11 is stored and the slot is freed before startPendingDownloads, so the next queued
     * message can take it. An incoming unread message of type 0x0011 is then marked read. When
     * auto-save is on, types 0x0011 and 0x0002 are saved as images and types 0x0013 and 0x0006 as
     * videos.
     */
    @Override
    public void onDownloadSuccess(DTSmsMmsMessage message) {
        TZLog.i("SMSMmsMessageMgr", "onSMSContentDownloadComplete msgId = " + message.getMsgId());
        SmsContentDownloader downloader = downloaders.get(messageKey(message));
        if (downloader != null) {
            message.setMsgState(11);
            DatabaseHelper.getInstance().updateMessageStateBySender(message.getMsgId(), message.getSenderId(), message.getMsgState());
            ChatEventDispatcher.getInstance().notifyMessageChanged(message.getConversationUserId(), message);
            downloaders.remove(messageKey(message));
            startPendingDownloads();

            if (message != null
                    && !message.isSentMsg(AppInfo.getInstance().getUserNumber(), AppInfo.getInstance().getAccessTokenValue())
                    && message.getIsRead() == 0 /*unread msg*/
                    && message.getMsgType() == 0x0011) {
                ChatManager.getInstance().markMessageRead(message);
            }

            if (VariousStatusPrefs.isAutoSaveIncomingMedia()) {
                // Other message types are not saved.
                switch (message.getMsgType()) {
                    case 0x0011:
                    case 0x0002:
                        ImageTools.saveImageToGalleryQuietly(message.getBigClipPath(), null);
                        break;
                    case 0x0013:
                    case 0x0006:
                        ImageTools.saveVideoToGallery(message.getBigClipPath(), null);
                        break;
                }
            }
        }
    }

    @Override
    public void onDownloadProgress(DTSmsMmsMessage message, int progress) {
        TZLog.d("SMSMmsMessageMgr", "onSMSContentDownloadProgress progress = " + progress + " msgId = " + message.getMsgId());
        message.setProgressImg(progress);
        ChatEventDispatcher.getInstance().notifyMessageChanged(message.getConversationUserId(), message);
    }

    /**
     * Unlike onDownloadSuccess, this does not check that a downloader exists. It stores state 9
     * and frees the slot in every case.
     */
    @Override
    public void onDownloadFailed(DTSmsMmsMessage message) {
        TZLog.i("SMSMmsMessageMgr", "onSMSContentCanceled msgId = " + message.getMsgId());
        message.setMsgState(9);
        DatabaseHelper.getInstance().updateMessageStateBySender(message.getMsgId(), message.getSenderId(), message.getMsgState());
        ChatEventDispatcher.getInstance().notifyMessageChanged(message.getConversationUserId(), message);
        downloaders.remove(messageKey(message));
        startPendingDownloads();
    }

    /**
     * Freeing the slot comes first. The message is not re-queued, so it stays at state 12 until
     * downloadContent is called for it again.
     */
    @Override
    public void onDownloadPaused(DTSmsMmsMessage message) {
        TZLog.i("SMSMmsMessageMgr", "onSMSContentDownloadForbiddenBy3G msgId = " + message.getMsgId());
        downloaders.remove(messageKey(message));
        /*set state to 12, while WLAN changes to 3G*/
        message.setMsgState(12);
        DatabaseHelper.getInstance().updateMessageStateBySender(message.getMsgId(), message.getSenderId(), message.getMsgState());
        ChatEventDispatcher.getInstance().notifyMessageChanged(message.getConversationUserId(), message);
        startPendingDownloads();
    }

    /**
     * Starts only the queue head. downloadContent removes that head through its duplicate scan,
     * and each finished download calls back here, so the queue drains by one message per freed
     * slot. When the app is not logged in, the whole queue is discarded rather than kept.
     */
    public final void startPendingDownloads() {
        TZLog.i("SMSMmsMessageMgr", "startDownloadPendingMmsMessageContent msg count = " + pendingDownloads.size());
        if (pendingDownloads.size() <= 0) return;

        if (!AppConnectionManager.getInstance().isLogined()) {
            TZLog.i("SMSMmsMessageMgr", "startDownloadPendingMmsMessageContent app is not logined");
            pendingDownloads.clear();
            return;
        }

        downloadContent(pendingDownloads.get(0));
    }
}
