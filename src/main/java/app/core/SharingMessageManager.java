/*
 * Coordinates media upload and download for sharing-content messages, keyed by message id and
 * sender. Downloads are capped at maxConcurrentDownloads. Requests beyond the cap wait in
 * pendingMessages and are started one at a time as download callbacks free a slot. Sends pick an
 * uploader by message type, or skip the upload when the remote URLs are already set. Once a
 * message is ready, it goes to the registered MessageListener for conversation type 7 and to
 * TpClient otherwise. Every callback writes the new message state to the database and notifies
 * ChatEventDispatcher.
 */
package app.core;

import app.callhistory.db.DatabaseHelper;
import app.sharing.content.ContentDownloader;
import app.sharing.content.ContentDownloader.DownloadListener;
import app.sharing.content.ContactThumbnailUploader;
import app.sharing.content.ContentUploader;
import app.sharing.content.ContentUploader.UploadListener;
import app.sharing.content.MapUploader;
import app.util.ImageTools;
import app.util.VariousStatusPrefs;

import java.util.ArrayList;
import java.util.HashMap;

import me.elrania.app.im.manager.AppConnectionManager;
import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.datatype.message.DtSharingContentMessage;
import me.syvovik.app.im.log.TZLog;

public class SharingMessageManager implements UploadListener, DownloadListener {
	
	/**
	 * Active uploads by messageKey. Entries are removed only in onComplete and onCanceled.
	 */
	private HashMap<String, ContentUploader> uploaders = new HashMap<String, ContentUploader>();
	private HashMap<String, ContentDownloader> downloaders = new HashMap<String, ContentDownloader>();
	/**
	 * Download requests waiting for a free slot, in arrival order; downloadPendingMessages always
	 * takes index 0.
	 */
	private ArrayList<DtSharingContentMessage> pendingMessages = new ArrayList<DtSharingContentMessage>();
	/**
	 * At most this many entries are kept in downloaders; the fifth request made while four are
	 * active goes to pendingMessages instead.
	 */
	private static int maxConcurrentDownloads = 4;
	private MessageListener listener;
	
	private SharingMessageManager() {}
	
	public static SharingMessageManager getInstance() {
		return SingletonHolder.getInstance();
	}
	
	/**
	 * Holder class whose static field is initialized when the class is first used, which gives one
	 * shared instance without explicit locking.
	 */
	private static class SingletonHolder {
		private static SharingMessageManager INSTANCE = new SharingMessageManager();
		public static SharingMessageManager getInstance() {
			return INSTANCE;
		}
	}
	
	public void setListener(MessageListener listener) {
		TZLog.d("NewDtMessageMgr", "setListener listener:" + listener);
		this.listener = listener;
	}
	
	public void downloadContent(DtSharingContentMessage msg) {
		// A message that already has an active downloader is ignored, so repeated taps do not
		// start a second download.
		if (hasDownloader(msg)) {
			TZLog.d("NewDtMessageMgr", "The downloader object already exist of this message + msgId = " + msg.getMsgId() + 
					" conversationId = " + msg.getConversationId() + " type = " + msg.getMsgType());
			return;
		}
		TZLog.i("NewDtMessageMgr", "downloadCotnentOfNewDtMessage msgId = " + msg.getMsgId() +
				" conversationId = " + msg.getConversationId() + " type = "+ msg.getMsgType());
		TZLog.d("NewDtMessageMgr", "download msg thumbnail url:" + msg.getS3ThumbnailUrl() + 
				" contenturl:" + msg.getS3ContentUrl());
		
		DtSharingContentMessage targetMessage = null;
		// Pending entries match on id, type and sender. The match is removed before the capacity
		// check, so a re-request moves to the end of the queue if no slot is free, or starts at
		// once if one is free.
		for (DtSharingContentMessage m : pendingMessages) {
			if (m.getMsgId().equals(msg.getMsgId()) && 
					m.getMsgType() == msg.getMsgType() &&
					m.getSenderId().equals(msg.getSenderId())) {
				TZLog.i("NewDtMessageMgr", "found the duplicate msg in pending download message list");
				targetMessage = m;
				break;
			}
		}
		
		if (targetMessage != null) {
			pendingMessages.remove(targetMessage);
		}
		
		if (downloaders.size() >= maxConcurrentDownloads) {
			TZLog.i("NewDtMessageMgr", "downloadCotnentOfSmsMmsMessage reaches the max download message count");
			pendingMessages.add(msg);
		} else {
			ContentDownloader downloader = new ContentDownloader(msg);
			downloader.setListener(this);
			downloader.startDownload();
			
			// Registered under messageKey so the completion and cancel callbacks can find and
			// remove this entry.
			downloaders.put(messageKey(msg), downloader);
		}
	}
	
	public void sendMessage(DtSharingContentMessage msg) {
		TZLog.i("NewDtMessageMgr", "sendSmsMessage msgId = " + msg.getMsgId() +
				" conversationId = " + msg.getConversationId() + " type = " + msg.getMsgType());
		// An upload already in flight for this key makes the call a no-op.
		if (hasUploader(msg) ) {
			TZLog.i("NewDtMessageMgr", "sendSmsMessage msgId = " + msg.getMsgId() +
					" conversationId = " + msg.getConversationId() + " type = " + msg.getMsgType() + " has exist");
			return;
		}			
		if (msg.getMsgType() == 93) {
			sendWithThumbnailUpload(msg);
		} else if (msg.getMsgType() == 94) {
			sendWithContentUpload(msg);
		} else {
			
			String thumbnailUrl = msg.getS3ThumbnailUrl();
			String contenturl = msg.getS3ContentUrl();
			TZLog.d("NewDtMessageMgr", "sendNewDtMessage thumbnail Url = " + thumbnailUrl + " contentUrl = " + contenturl);
			// A generic upload is started if either URL is empty. If both are set, the message is
			// sent without uploading.
			if (thumbnailUrl.isEmpty() || contenturl.isEmpty()) {
				ContentUploader uploader = new ContentUploader(msg);
				uploader.setListener(this);
				uploader.startUpload();
				uploaders.put(messageKey(msg), uploader);
			} else {
				
				TZLog.i("NewDtMessageMgr", "upload has completed msgId = " + msg.getMsgId() + 
						" type = " + msg.getMsgType());
				// Conversation type 7 with a listener set goes to the listener. Otherwise,
				// including when no listener is set, the message goes straight to TpClient.
				if (listener != null && msg.getConversationType() == 7) {
					listener.onMessageReady(msg);
				} else {
					TpClient.getInstance().sendMessage(msg);
				}
			}
		}
	}
	
	private void sendWithContentUpload(DtSharingContentMessage msg) {
		// This path checks only the content URL, and an empty one selects
		// ContactThumbnailUploader.
		String thumbnailUrl = msg.getS3ContentUrl();
		TZLog.d("NewDtMessageMgr", "sendSmsMapMessage thumbnail Url = " + thumbnailUrl);
		if (thumbnailUrl.isEmpty()) {
			ContentUploader uploader = new ContactThumbnailUploader(msg);
			uploader.setListener(this);
			uploader.startUpload();
			
			uploaders.put(messageKey(msg), uploader);
		} else {
			
			TZLog.i("NewDtMessageMgr", "sendContactMessage upload has completed msgId = " + msg.getMsgId() + " type = "
					+ msg.getMsgType());
			
			if (listener != null && msg.getConversationType() == 7) {
				listener.onMessageReady(msg);
			} else {
				TpClient.getInstance().sendMessage(msg);
			}
		}
	}
	
	private void sendWithThumbnailUpload(DtSharingContentMessage msg) {
		// This path checks only the thumbnail URL, and an empty one selects MapUploader.
		String thumbnailUrl = msg.getS3ThumbnailUrl();
		TZLog.d("NewDtMessageMgr", "sendSmsMapMessage thumbnail Url = " + thumbnailUrl);
		if (thumbnailUrl.isEmpty()) {
			ContentUploader uploader = new MapUploader(msg);
			uploader.setListener(this);
			uploader.startUpload();
			
			uploaders.put(messageKey(msg), uploader);
		} else {
			
			TZLog.i("NewDtMessageMgr", "upload has completed msgId = " + msg.getMsgId() + " type = "
					+ msg.getMsgType());
			
			if (listener != null && msg.getConversationType() == 7) {
				listener.onMessageReady(msg);
			} else {
				TpClient.getInstance().sendMessage(msg);
			}
		}
	}
	
	/**
	 * cancel the mms message media content upload 
	 */
	public void cancelUpload(DtSharingContentMessage msg) {
		TZLog.i("NewDtMessageMgr", "cancelSendSmsMmsMessage msgId = " + msg.getMsgId() +
				" conversationId = " + msg.getConversationId() + " type = " + msg.getMsgType());
		
		// A message with no active upload is ignored. The map entry is not removed here.
		ContentUploader uploader = uploaders.get(messageKey(msg));
		if (uploader != null) {
			uploader.cancelUpload();
		}
	}
	
	/**
	 * cancel the mms message media content download
	 */
	public void cancelDownload(DtSharingContentMessage msg) {
		TZLog.i("NewDtMessageMgr", "cancelDownloadSmsMmsMessageContent msgId = " + msg.getMsgId() +
				" conversationId = " + msg.getConversationId() + " type = " + msg.getMsgType());
		
		ContentDownloader downloader = downloaders.get(messageKey(msg));
		if (downloader != null) {
			downloader.cancelDownload();
		} else {
			// A queued message has no downloader to call back, so it is removed here and given the
			// same state 9 that onSmsContentCanceled writes.
			DtSharingContentMessage queued = null;
			for (DtSharingContentMessage m : pendingMessages) {
				if (messageKey(m).equals(messageKey(msg))) {
					queued = m;
					break;
				}
			}
			if (queued != null) {
				pendingMessages.remove(queued);
				msg.setMsgState(9);
				DatabaseHelper.getInstance().updateMessageStateBySender(msg.getMsgId(), msg.getSenderId(), msg.getMsgState());
				ChatEventDispatcher.getInstance().notifyChatMessage(msg.getConversationUserId(), msg);
			}
		}
	}
	
	/**
	 * Message id and sender joined by a dash; id "123" from sender "456" gives "123-456".
	 */
	public String messageKey(DtSharingContentMessage msg) {
		String key = msg.getMsgId() + "-" + msg.getSenderId();
		return key;
	}
	
	public boolean hasUploader(DtSharingContentMessage msg) {
		ContentUploader uploader = uploaders.get(messageKey(msg));
		return (uploader != null);
	}
	
	private boolean hasDownloader(DtSharingContentMessage msg) {
		ContentDownloader downloader = downloaders.get(messageKey(msg));
		return (downloader != null);
	}
	
	private void downloadPendingMessages() {
		TZLog.i("NewDtMessageMgr", "startDownloadPendingMmsMessageContent msg count = " + pendingMessages.size());
		// Empty queue: nothing to start.
		if (pendingMessages.size() <= 0) {
			return;
		}
		
		// When logged out, the whole queue is dropped instead of being started.
		if (!AppConnectionManager.getInstance().isLogined()) {
			TZLog.i("NewDtMessageMgr", "startDownloadPendingMmsMessageContent app is not logined");
			pendingMessages.clear();
			return;
		}
		
		// Called after a downloader is removed, so a slot is free. downloadContent then removes
		// this head entry from the queue and starts it.
		DtSharingContentMessage msg = pendingMessages.get(0);
		downloadContent(msg);
	}
	
	public static interface MessageListener {
		void onMessageReady(DtSharingContentMessage msg);
	}
	
	@Override
	public void onProgress(DtSharingContentMessage msg, final int progress) {
		TZLog.d("NewDtMessageMgr", "onProgress progress = " + progress + " msgId = "+ msg.getMsgId());
		msg.setProgressImg(progress);
		ChatEventDispatcher.getInstance().notifyChatMessage(msg.getConversationUserId(), msg);
	}

	@Override
	public void onSmsContentDownloadProgress(DtSharingContentMessage msg, final int progress) {
		TZLog.d("NewDtMessageMgr", "onSMSContentDownloadProgress progress = " + progress + " msgId = " + msg.getMsgId());
		msg.setProgressImg(progress);
		ChatEventDispatcher.getInstance().notifyChatMessage(msg.getConversationUserId(), msg);
	}

	@Override
	public void onSmsContentDownloadComplete(DtSharingContentMessage msg) {
		TZLog.i("NewDtMessageMgr", "onSMSContentDownloadComplete msgId = " + msg.getMsgId());
		// Ignores a completion for a key that has no registered downloader, so a repeated or
		// unexpected callback changes no state.
		ContentDownloader downloader = downloaders.get(messageKey(msg));
		if (downloader == null) {
			return;
		}
		
		msg.setMsgState(11);
		DatabaseHelper.getInstance().updateMessageStateBySender(msg.getMsgId(), msg.getSenderId(), msg.getMsgState());
		ChatEventDispatcher.getInstance().notifyChatMessage(msg.getConversationUserId(), msg);
		
		// The slot is freed before downloadPendingMessages, which relies on the free slot to start
		// the next queued message instead of re-queuing it.
		downloaders.remove(messageKey(msg));
		
		downloadPendingMessages();
		
		// Auto-save runs only for types 91 (image) and 92 (video), using the downloaded file path.
		if (VariousStatusPrefs.isAutoSaveIncomingMedia()) {
			switch (msg.getMsgType()) {
			case 91:
				ImageTools.saveImageToGalleryQuietly(msg.getBigClipPath(), null);
				break;
			case 92:
				ImageTools.saveVideoToGallery(msg.getBigClipPath(), null);
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public void onSmsContentCanceled(DtSharingContentMessage msg) {
		TZLog.i("NewDtMessageMgr", "onSMSContentCanceled msgId = " + msg.getMsgId());
		
		// Unlike the completion handler, this callback has no guard for a missing downloader
		// entry.
		msg.setMsgState(9);
		DatabaseHelper.getInstance().updateMessageStateBySender(msg.getMsgId(), msg.getSenderId(), msg.getMsgState());
		ChatEventDispatcher.getInstance().notifyChatMessage(msg.getConversationUserId(), msg);
		
		downloaders.remove(messageKey(msg));
		downloadPendingMessages();
	}
	
	@Override
	public void onSmsContentDownloadForbiddenBy3G(DtSharingContentMessage msg) {
		TZLog.i("NewDtMessageMgr", "onSMSContentDownloadForbiddenBy3G msgId = " + msg.getMsgId());
		// The slot is freed here too, so the next pending download can start.
		downloaders.remove(messageKey(msg));
		msg.setMsgState(12);
		DatabaseHelper.getInstance().updateMessageStateBySender(msg.getMsgId(), msg.getSenderId(), msg.getMsgState());
		ChatEventDispatcher.getInstance().notifyChatMessage(msg.getConversationUserId(), msg);
		downloadPendingMessages();
	}
	
	@Override
	public void onComplete(DtSharingContentMessage msg) {
		TZLog.i("NewDtMessageMgr", "onComplete msgId = " + msg.getMsgId());
		// A completion for a key with no registered uploader is ignored.
		ContentUploader tmp = uploaders.get(messageKey(msg));
		if (null == tmp) {
			return;
		}
		msg.setMsgState(4);
		DatabaseHelper.getInstance().updateMessageStateBySender(msg.getMsgId(), msg.getSenderId(), msg.getMsgState());
		// Same routing rule as a send whose URLs are already set: conversation type 7 with a
		// listener goes to the listener, everything else to TpClient.
		if (listener != null && msg.getConversationType() == 7) {
			TZLog.d("NewDtMessageMgr", "onComplete mListener not null");
			listener.onMessageReady(msg);
		} else {
			TZLog.d("NewDtMessageMgr", "onComplete mListener is null");
			TpClient.getInstance().sendMessage(msg);
		}
		ChatEventDispatcher.getInstance().notifyChatMessage(msg.getConversationUserId(), msg);
		uploaders.remove(messageKey(msg));
		
		TZLog.d("NewDtMessageMgr", "send msg thumbnail url:" + msg.getS3ThumbnailUrl() + " contenturl:" + msg.getS3ContentUrl());
	}

	@Override
	public void onCanceled(DtSharingContentMessage msg) {
		TZLog.i("NewDtMessageMgr", "onCanceled msgId = " + msg.getMsgId());
		// A canceled upload frees its key, so a later sendMessage for the same message can start a
		// new upload.
		msg.setMsgState(2);
		DatabaseHelper.getInstance().updateMessageStateBySender(msg.getMsgId(), msg.getSenderId(), msg.getMsgState());
		ChatEventDispatcher.getInstance().notifyChatMessage(msg.getConversationUserId(), msg);
		uploaders.remove(messageKey(msg));
	}
	
}
