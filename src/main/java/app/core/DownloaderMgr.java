/*
 * Tracks media downloads for shared-content messages, keyed by ChatManager.messageKey, and runs at
 * most four at a time with a first-in-first-out waiting queue. startDownload replaces any earlier
 * downloader for the same message, then starts the new one or queues it. The MessageDownloader
 * reports back through the listener callbacks below. Completion, failure and cancellation each
 * drop the entry and call startWaitingDownloads to fill the freed slots. downloadMap holds every
 * tracked downloader, whether running or waiting, and startDownload puts each new one into exactly
 * one of runningTasks or waitingTasks.
 */
package app.core;

import app.analytics.AnalyticsLogger;
import app.transfer.MessageDownloader;
import app.util.FilePathUtil;
import app.util.ImageTools;
import app.util.VariousStatusPrefs;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.elrania.app.im.datatype.message.DtImageMessage;
import me.elrania.app.im.datatype.message.DtVideoMessage;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtSharingContentMessage;
import me.syvovik.app.im.log.TZLog;

public class DownloaderMgr implements MessageDownloader.DownloadListener {
    public static String TAG = "DownloaderMgr";
    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * reference to a partly constructed manager.
     */
    public static volatile DownloaderMgr instance;
    public Map<String, MessageDownloader> downloadMap = new HashMap();
    // at most 4 downloads run at once, the rest wait in waitingTasks
    public List<MessageDownloader> runningTasks = new ArrayList();
    public List<MessageDownloader> waitingTasks = new ArrayList();

    /**
     * The first null check skips locking once the instance exists; the second, inside the lock,
     * stops two threads that both saw null from creating two managers.
     */
    public static DownloaderMgr getInstance() {
        if (instance == null) {
            synchronized (DownloaderMgr.class) {
                if (instance == null) {
                    instance = new DownloaderMgr();
                }
            }
        }
        return instance;
    }

    /**
     * True for queued downloads as well as running ones, because downloadMap holds both.
     */
    public boolean isDownloading(DTMessage message) {
        String key = ChatManager.messageKey(message);
        MessageDownloader down = this.downloadMap.get(key);
        return down != null;
    }

    public void startDownload(DtSharingContentMessage msg) {
        MessageDownloader down;
        // If constructing the downloader throws FileNotFoundException, the stack trace is logged
        // and sent as an analytics event, and nothing is tracked for the message.
        try {
            down = new MessageDownloader(msg);
        } catch (FileNotFoundException e) {
            String stackT = org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e);
            TZLog.e(TAG, "downloaderMessage exception=" + stackT);
            AnalyticsLogger.getInstance().logBooleanEvent(stackT, false);
            return;
        }
        // Callbacks go to the shared singleton, so they update the same maps and lists that
        // getInstance callers see.
        down.setListener(getInstance());
        String key = ChatManager.messageKey(msg);
        // Clears any previous downloader for this message, cancelling it if it was running, so
        // each key maps to a single downloader.
        removeDownload(key);
        if (this.downloadMap.containsKey(key)) {
            this.downloadMap.remove(key);
        }
        this.downloadMap.put(key, down);
        // A fifth request finds four running and waits; with three running, it is started
        // immediately.
        if (this.runningTasks.size() >= 4) {
            this.waitingTasks.add(down);
        } else {
            this.runningTasks.add(down);
            down.startDownload();
        }
        String str = TAG + "...downloaderMessage......";
        // A downloader with nothing to fetch gets state 11 and goes straight through the
        // completion path, which removes it from the map and lists and may promote a waiting task.
        if (!down.hasDownloader()) {
            msg.setMsgState(11);
            onAllClipsComplete(down);
        }
    }

    /**
     * Only cancels. The map and lists are left as they are here; onDownloadCancelled removes the
     * entry through removeDownload.
     */
    public boolean pauseDownload(DTMessage message) {
        boolean result = false;
        String key = ChatManager.messageKey(message);
        MessageDownloader downloader = this.downloadMap.get(key);
        if (downloader != null) {
            downloader.cancelDownload();
            result = true;
        }
        return result;
    }

    /**
     * Returns true when the key had a map entry, which is taken out of downloadMap. Only
     * running tasks are cancelled; waiting ones are just dequeued.
     */
    public final boolean removeDownload(String key) {
        boolean result = false;
        MessageDownloader down = this.downloadMap.remove(key);
        if (down != null) {
            String str = TAG + "...downloaderMessage......down != null";
            result = true;
            // Only a running task is active and needs cancelling; a waiting one has not been
            // started.
            if (this.runningTasks.contains(down)) {
                this.runningTasks.remove(down);
                down.cancelDownload();
            }
            if (this.waitingTasks.contains(down)) {
                this.waitingTasks.remove(down);
            }
        }
        return result;
    }

    @Override
    public void onDownloadCancelled(MessageDownloader task) {
        // Removing first frees a running slot, so startWaitingDownloads can promote the next
        // queued task.
        removeDownload(ChatManager.messageKey(task.getMessage()));
        startWaitingDownloads();
    }

    @Override
    public void onDownloadFailed(MessageDownloader task) {
        removeDownload(ChatManager.messageKey(task.getMessage()));
        startWaitingDownloads();
        // Unlike cancellation, a failure also notifies listeners so the message's displayed state
        // can refresh.
        ChatEventDispatcher.getInstance().notifyMessageUpdated(task.getMessage().getConversationUserId(), task.getMessage());
    }

    @Override
    public void onAllClipsComplete(MessageDownloader task) {
        // With auto-save on, the finished file is the conversation folder plus the big clip name.
        // Types 2 and 17 are saved as images and types 6 and 19 as videos, then media-scanned;
        // other types are not saved.
        if (VariousStatusPrefs.isAutoSaveIncomingMedia()) {
            String saveName = "";
            switch (task.getMessage().getMsgType()) {
                case 2:
                case 17:
                    saveName = FilePathUtil.getConversationFolder(task.getMessage().getConversationUserId()) + task.getMessage().getBigClipName();
                    ImageTools.saveImageToGalleryQuietly(saveName, null);
                    ImageTools.scanMediaFile(saveName);
                    break;
                case 6:
                case 19:
                    saveName = FilePathUtil.getConversationFolder(task.getMessage().getConversationUserId()) + task.getMessage().getBigClipName();
                    ImageTools.saveVideoToGallery(saveName, null);
                    ImageTools.scanMediaFile(saveName);
                    break;
            }
        }
        // Removed directly rather than through removeDownload, so the finished downloader is not
        // cancelled.
        this.runningTasks.remove(task);
        this.downloadMap.remove(ChatManager.messageKey(task.getMessage()));
        startWaitingDownloads();
        ChatEventDispatcher.getInstance().notifyMessageUpdated(task.getMessage().getConversationUserId(), task.getMessage());
    }

    @Override
    public void onClipComplete(MessageDownloader task) {
        DTMessage sharingMessage = task.getMessage();
        // For type 2, the stored copy of the message is marked read when it was received, not sent
        // by the current user, and is still unread.
        if (sharingMessage.getMsgType() == 2) {
            DtImageMessage message = (DtImageMessage) ChatManager.getInstance().getMessageByKey(ChatManager.messageKey(sharingMessage));
            if (message != null && !message.isSentMsg(AppInfo.getInstance().getUserNumber(), AppInfo.getInstance().getAccessTokenValue()) && message.getIsRead() == 0) {
                ChatManager.getInstance().markMessageRead(message);
            }
        }
        ChatEventDispatcher.getInstance().notifyMessageUpdated(task.getMessage().getConversationUserId(), task.getMessage());
    }

    @Override
    public void onDownloadProgress(MessageDownloader task, int progress) {
        DtSharingContentMessage message = task.getMessage();
        // Progress is written to the task's message only while ChatManager still holds a message
        // under its key. Types other than 2 and 6 store no progress, but listeners are notified
        // either way.
        switch (message.getMsgType()) {
            case 2:
                DtImageMessage m = (DtImageMessage) ChatManager.getInstance().getMessageByKey(ChatManager.messageKey(message));
                if (m != null) {
                    message.setProgressImg(progress);
                    break;
                }
                break;
            case 6:
                DtVideoMessage videoMessage = (DtVideoMessage) ChatManager.getInstance().getMessageByKey(ChatManager.messageKey(message));
                if (videoMessage != null) {
                    message.setProgressImg(progress);
                    break;
                }
                break;
        }
        ChatEventDispatcher.getInstance().notifyMessageUpdated(message.getConversationUserId(), message);
        TZLog.i(TAG, TAG + "...onUpdateDownloadingProgress...msgState=" + message.getMsgState() + ",conId=" + message.getConversationUserId());
    }

    /**
     * Promotes from the head of the queue until four are running. With two running and five
     * waiting, the first two waiting tasks start and three stay queued.
     */
    public final void startWaitingDownloads() {
        while (this.waitingTasks.size() > 0 && this.runningTasks.size() < 4) {
            MessageDownloader future = this.waitingTasks.get(0);
            this.runningTasks.add(future);
            this.waitingTasks.remove(0);
            future.startDownload();
        }
    }
}
