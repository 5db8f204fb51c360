/*
 * Downloads a message's thumbnail and then its main content file into the conversation directory,
 * recording the saved names and paths on the message and in the database. startDownload sets the
 * state to 1 and runs doDownload on an AsyncTask worker thread. Each step keeps its transfer in
 * the downloader field so cancelDownload can stop whichever one is running. Results reach the
 * DownloadCallback through mainHandler, and each posted runnable also records the final state. A
 * type 19 message can stop before its content step under the network condition checked in
 * doDownload.
 */
package i.a.a.a.sms;

import android.os.AsyncTask;
import android.os.Handler;

import app.util.VariousStatusPrefs;
import app.util.FilePathUtil;
import app.util.NetworkUtil;
import app.callhistory.db.DatabaseHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import me.elrania.app.im.cdn.S3FileDownloader;
import me.elrania.app.im.datatype.message.DTSmsMmsMessage;
import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.log.TZLog;

public class SmsContentDownloader {
	/**
	 * All four methods are called on mainHandler's thread. A callback must be set before
	 * startDownload, because the posted runnables call it without a null check.
	 */
	public interface DownloadCallback {
		void onDownloadSuccess(final DTSmsMmsMessage message);

		void onDownloadPaused(final DTSmsMmsMessage message);

		void onDownloadProgress(final DTSmsMmsMessage message, int progress);

		void onDownloadFailed(final DTSmsMmsMessage message);
	}

	/**
	 * Holds the transfer in progress, or null between steps. It is written on the worker thread
	 * and read by cancelDownload from any thread.
	 */
	public S3FileDownloader downloader;
	public DownloadCallback callback;
	public DTSmsMmsMessage message;

	/**
	 * Changes only through setDownloadState: startDownload sets 1, and the posted runnables set
	 * the final value.
	 */
	public int downloadState = 0;
	public Handler mainHandler;

	public SmsContentDownloader(final DTSmsMmsMessage message) {
		// A no-argument Handler binds to the constructing thread's Looper, so this object must be
		// created on a thread that has one.
		mainHandler = new Handler();
		setMessage(message);
	}

	public void setCallback(final DownloadCallback cb) {
		callback = cb;
	}

	public void setMessage(final DTSmsMmsMessage message) {
		this.message = message;
	}

	public void startDownload() {
		TZLog.i("SMSContentDownloader", "startDownload downloadState = "
				+ getDownloadState());

		// A download that is running (1) or finished (3) is not restarted. Failed (2), paused (4)
		// or never started (0) may run again.
		if (getDownloadState() == 1 || getDownloadState() == 3)
			return;

		setDownloadState(1);
		new DownloadTask().execute();

	}

	public void cancelDownload() {
		TZLog.i("SMSContentDownloader", "cancelDownload ");
		// Copying the field first means a concurrent reset to null between the check and the call
		// cannot cause a null dereference.
		final S3FileDownloader current = downloader;
		if (current != null)
			current.stopDownload();
	}

	/*
	 * 0: not started 1: started 2: failed 3: success 4: paused
	 */

	public int getDownloadState() {
		return downloadState;
	}

	public void setDownloadState(int newState) {
		this.downloadState = newState;
	}

	public class DownloadTask extends AsyncTask<Void, Integer, Boolean> {

		@Override
		public Boolean doInBackground(Void... args) {
			return doDownload();
		}
	}

	/**
	 * The thumbnail comes first. A failed or cancelled thumbnail ends with state 2 and the content
	 * step is never attempted.
	 */
	public boolean doDownload() {
		TZLog.i("SMSContentDownloader", "doDownload begin");
		if (!downloadThumbnail()) {
			postFailure();
			return false;
		}

		// The pause happens only after the thumbnail step has finished, so a later restart skips
		// the thumbnail, whose name is already recorded.
		if (!VariousStatusPrefs.isReserved() && NetworkUtil.getNetworkType(DTApplication.getInstance()
				.getBaseContext()) == 0) {
			// check content disabled/ enable; message type 19 is a video
			if (message != null && !message.getBContinueBy3G()
					&& message.getMsgType() == 19) {
				postPaused();
				return false;
			}
		}

		if (!downloadContent()) {
			postFailure();
			return false;
		}
		postSuccess();
		TZLog.i("SMSContentDownloader", "doDownload end");
		return true;
	}

	public boolean downloadThumbnail() {
		String dumpPath;
		String dumpName;
		String downloadFileUrl;
		String downloadFilePath;

		TZLog.i("SMSContentDownloader", "downloadThumbnail begin thumbnail url = " + message.getThumbnailUrl());

		if (message.getThumbnailUrl() == null) {
			return true;
		}

		if (message.getThumbnailUrl().isEmpty()) {
			return true;
		}

		// A recorded clip name means this file was fetched before, so the step counts as done
		// without a download.
		if (message.getSmallClipName() != null && !message.getSmallClipName().isEmpty()) {
			return true;
		}

		downloadFileUrl = message.getThumbnailUrl();
		dumpName = buildFilePath("_s.jpg");
		TZLog.d("SMSContentDownloader", "downloadThumbnail downloadFilePath " + dumpName);

		downloadFilePath = FilePathUtil.getConversationDir(message.getConversationId()) + dumpName;
		dumpPath = downloadFilePath;

		downloader = new S3FileDownloader(downloadFilePath, downloadFileUrl);
		downloader.setDownloaderListener(new S3FileDownloader.DownloaderListener() {

			@Override
			public void onDownloadComplete() {
				TZLog.d("SMSContentDownloader", "onDownload thumbnail complete ");
				message.setSmallClipPath(dumpPath);
				message.setSmallClipName(dumpName);

				DatabaseHelper.getInstance().updateMessageField(message, 4);
			}

			@Override
			public void onDownloadProgress(int progress) {

			}

			@Override
			public void onDownloadCanceled() {
				TZLog.d("SMSContentDownloader", "onDownload thumbnail canceled ");
			}
		});

		try {
			downloader.startDownload();
			// A cancelled transfer reports false, which leads to postFailure. The finally block
			// releases the downloader and clears the field even if startDownload throws.
			if (downloader.isCanceled()) {
				return false;
			}
		} finally {
			TZLog.d("SMSContentDownloader", "release thumbnail downloader obj");
			downloader.release();
			downloader = null;
		}
		return true;
	}

	public boolean downloadContent() {
		String dumpPathContent;
		String dumpContentName;
		String downloadFileUrl;
		String downloadFilePath;

		TZLog.i("SMSContentDownloader", "downloadContent begin content url = " + message.getContentUrl());
		if (message.getContentUrl() == null) {
			return true;
		}
		if (message.getContentUrl().isEmpty()) {
			return true;
		}
		if (message.getBigClipName() != null && !message.getBigClipName().isEmpty()) {
			return true;
		}

		String fileNameSuffix = "_b.jpg";

		// 19: video message
		if (message.getMsgType() == 19) {
			fileNameSuffix = "_b.mp4";
		}
		// 336: voice message
		if (message.getMsgType() == 336) {
			fileNameSuffix = "_b.mp3";
		}
		downloadFileUrl = message.getContentUrl();
		dumpContentName = buildFilePath(fileNameSuffix);
		downloadFilePath = FilePathUtil.getConversationDir(message.getConversationId()) + dumpContentName;
		dumpPathContent = downloadFilePath;
		TZLog.d("SMSContentDownloader", "downloadContent downloadFilePath " + downloadFilePath);

		downloader = new S3FileDownloader(downloadFilePath, downloadFileUrl);
		downloader.setDownloaderListener(new S3FileDownloader.DownloaderListener() {

			public void onDownloadComplete() {
				TZLog.d("SMSContentDownloader", "onDownload content complete ");
				message.setBigClipPath(dumpPathContent);
				message.setBigClipName(dumpContentName);

				// Voice messages also record the file as their voice path and use a different
				// field code for the database update.
				if (message.getMsgType() == 336) {
					message.setVoicePath(dumpPathContent);
					DatabaseHelper.getInstance().updateMessageField(message, 6);
				} else {
					DatabaseHelper.getInstance().updateMessageField(message, 5);
				}
			}

			public void onDownloadProgress(int progress) {

				postProgress(progress);
			}

			@Override
			public void onDownloadCanceled() {
				TZLog.d("SMSContentDownloader", "onDownload content canceled ");
			}

		});

		try {
			downloader.startDownload();
			if (downloader.isCanceled()) {
				return false;
			}
		} finally {
			TZLog.d("SMSContentDownloader", "release content downloader obj");
			downloader.release();
			downloader = null;
		}
		return true;
	}

	/**
	 * The name is built from the message id, a dash, the current time to the second, and the
	 * suffix. Two names made in the same second for one message and suffix would be identical.
	 */
	public String buildFilePath(String fileNameSuffix) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US);
		Date date = new Date();
		String dateString = dateFormat.format(date);

		String dumpContentName = message.getMsgId() + "-" + dateString;
		dumpContentName += fileNameSuffix;

		return dumpContentName;
	}

	/**
	 * The callback runs before the state changes, so inside onDownloadFailed getDownloadState
	 * still returns 1 and a startDownload call made there is ignored.
	 */
	public void postFailure() {
		mainHandler.post(new Runnable() {
			public void run() {
				callback.onDownloadFailed(message);
				setDownloadState(2);
			}
		});
	}

	public void postSuccess() {
		mainHandler.post(new Runnable() {
			public void run() {
				callback.onDownloadSuccess(message);
				setDownloadState(3);
			}
		});
	}

	public void postPaused() {
		mainHandler.post(new Runnable() {
			public void run() {
				callback.onDownloadPaused(message);
				setDownloadState(4);
			}
		});
	}

	public void postProgress(final int progress) {
		mainHandler.post(new Runnable() {
			public void run() {
				callback.onDownloadProgress(message, progress);
			}
		});
	}
}
