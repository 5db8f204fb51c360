/*
 * Downloads one image for a key on an AsyncTask and posts the outcome to a DownloadCallback
 * through a Handler. startDownload moves the state to PROCESSING and runs the task. On completion,
 * downloadImage stores the saved file's path on the conversation whose id is the key. setCallback
 * must be called before startDownload, since both outcomes of runDownloadAndNotify invoke the
 * callback.
 */
package app.util;

import android.os.AsyncTask;
import android.os.Handler;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.callhistory.db.DBContactManager;
import app.callhistory.db.DatabaseHelper;
import app.conversation.Conversation;
import app.conversation.ConversationManager;
import app.core.ChatSettingMgr;
import me.elrania.app.im.cdn.S3FileDownloader;
import me.syvovik.app.im.log.TZLog;

public class BackgroundImageDownloader {
	private static final String TAG = "BackGroundImageDownloader";
	public S3FileDownloader downloader;
	public String key;
	public String imageUrl;
	public DownloadCallback callback;
	public int downloadState = 0;
	/**
	 * Created on the constructing thread, so callbacks run on that thread's Looper; constructing
	 * on a thread without a Looper throws.
	 */
	public Handler handler = new Handler();
	public static final int PROCESSING = 1;
	public static final int SUCCEEDED = 3;
	
	public BackgroundImageDownloader(String key, String imageUrl){
		this.key = key;
		this.imageUrl = imageUrl;
	}
	
	public static interface DownloadCallback {
		void onDownloadFinished(String key);
	}
	
	public class DownloadTask extends AsyncTask<Void, Integer, Boolean> {

		@Override
		public Boolean doInBackground(Void... params) {
			return runDownloadAndNotify();
		}
	}
	
	/**
	 * A success posts the callback through notifyCallback. A refused or canceled download posts it
	 * too, without setting SUCCEEDED, so the manager frees its slot, and returns false.
	 */
	public final boolean runDownloadAndNotify() {
		if (downloadImage())
			notifyCallback();
		else {
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					callback.onDownloadFinished(key);
				}
			});
			return false;
		}
		return true;
	}
	
	public final boolean downloadImage()
	{
		if (imageUrl == null || "".equals(imageUrl))
			return false;
		// Only URLs beginning with "http" are fetched; any other value counts as a failed
		// download.
		if (!imageUrl.startsWith("http"))
			return false;
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd_HHmmss");
		String strTimeStamp = sdf.format(date);
		String backgroundPath = ChatSettingMgr.getInstance().getBackgroundPath(strTimeStamp);
		downloader = new S3FileDownloader(backgroundPath, imageUrl);
		downloader.setDownloaderListener(new S3FileDownloader.DownloaderListener() {
			
			@Override
			public void onDownloadProgress(int percent) {
			}
			
			@Override
			public void onDownloadComplete() {
				TZLog.d(TAG, "onDownload group bakcground image complete ");
				// The key is treated as a conversation id; if no conversation matches, the path is
				// recorded nowhere.
				Conversation conv = ConversationManager.getInstance().getConversationById(key);
				if (conv != null) {
					// For groups, the path is also stored on the group contact row, keyed by the
					// conversation's user id parsed as a long.
					if (conv.isGroup())
						DBContactManager.setGroupReserved1(Long.valueOf(conv.getUserId()), backgroundPath);
					conv.setExtraText(backgroundPath);
					DatabaseHelper.getInstance().updateConversationSettings(conv);
				}
			}
			
			@Override
			public void onDownloadCanceled() {
				TZLog.d(TAG, "onDownload group bakcground image canceled ");
			}
		});
		try {
			downloader.startDownload();
			// Success is read from isCanceled as soon as startDownload returns; the finally block
			// releases the downloader on every path, including exceptions.
			if (downloader.isCanceled()) {
				return false;
			} else {
				return true;
			}
		} finally {
			downloader.release();
			downloader = null;
		}
	}
	
	public final void notifyCallback() {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				callback.onDownloadFinished(key);
				// SUCCEEDED is set after the callback, so while the callback runs the state still
				// reads PROCESSING.
				setDownloadState(SUCCEEDED);
			}
		});
	}
	
	public final int getDownloadState()
	{
		return downloadState;
	}
	
	public final void setDownloadState(int state)
	{
		downloadState = state;
	}
	
	public void setCallback(DownloadCallback callback) {
		this.callback = callback;
	}
	
	public void startDownload() {
		TZLog.i(TAG, "startDownload downloadState = " +getDownloadState());
		// A downloader runs at most once: a failed run leaves PROCESSING set, so the same instance
		// cannot be restarted.
		if (getDownloadState() == PROCESSING || getDownloadState() == SUCCEEDED)
			return;
		setDownloadState(PROCESSING);
		new DownloadTask().execute();
	}

}
