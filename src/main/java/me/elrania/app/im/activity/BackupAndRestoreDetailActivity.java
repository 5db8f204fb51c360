/*
 * Runs one backup or restore of chat history and call records on a worker thread and shows
 * progress on a round progress bar. For a backup, BackupThread collects conversations and call
 * records and writes them as marker-separated JSON files. It then copies the referenced files,
 * zips everything into one archive named by backupTime, splits it into 500 KB parts and uploads
 * the files whose names contain that time, followed by a marker file. For a restore, RestoreThread
 * lists and downloads the files under restoreDir, joins them, unzips and imports conversations,
 * messages and call records. The threads and the UI share the running, interrupted and exiting
 * flags and LocalInfoStore keys that hold the resume state and next file index, so a stop caused
 * by network loss, a call or a cancel can be resumed later; worker progress reaches the UI only
 * through handler messages.
 */
package me.elrania.app.im.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.cache.store.CallHistoryManager;
import app.call.CallManager;
import app.callhistory.db.CallHistoryDb;
import app.callhistory.db.DatabaseHelper;
import app.callhistory.db.DbWriteThread;
import app.conversation.Conversation;
import app.conversation.ConversationManager2;
import app.conversation.ConversationMember;
import app.core.AppInfo;
import app.data.setting.Offset;
import app.data.setting.SpaceUrlSetHolder;
import app.dialog2.CustomDialog;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.util.AppStorage;
import app.util.BackupUtil;
import app.util.BroadcastActions;
import app.util.FileUtil;
import app.util.LocalInfoStore;
import app.util.NetworkUtil;
import app.util.TimeUtils;
import app.util.ZipUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Iterator;

import me.elrania.app.im.cdn.NewS3FileUploader;
import me.elrania.app.im.cdn.S3FileDownloader;
import me.elrania.app.im.datatype.backup.CallForBackup;
import me.elrania.app.im.datatype.backup.ConversationForBackup;
import me.elrania.app.im.datatype.backup.MessageForBackup;
import me.elrania.app.im.history.CallRecord;
import me.elrania.app.im.manager.AppConnectionManager;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.DtUtil;
import me.elrania.app.im.view.RoundProgressBar;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.datatype.backup.BackupFileInfo;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.im.core.connect.NetworkMonitor;

import net.lingala.zip4j.exception.ZipException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackupAndRestoreDetailActivity extends DTActivity implements Handler.Callback, View.OnClickListener{
	
	private static final String TAG = "BackupAndRestoreDetailActivity";
	/**
	 * Values compared against the start_type extra; any other value starts no thread.
	 */
	private static final String START_FOR_BACKUP = "start_for_backup";
	private static final String START_FOR_RESTORE = "start_for_restore";
	/**
	 * Intermediate files in the backup directory: deleteUnusedBackupFiles removes them before
	 * upload, and the import methods read them after unzip.
	 */
	private static final String MESSAGE_BACKUP_FILE = "messages_backup.dat";
	private static final String CALLRECORD_BACKUP_FILE = "call_records_backup.dat";
	/**
	 * Storage root passed to every uploader, downloader and list or delete request; it comes from
	 * the root_url extra.
	 */
	public String rootUrl;
	public String startType;
	/**
	 * Start time in milliseconds of the current backup. It names the archive, filters the upload
	 * files and forms the remote prefix, and it is stored as backup_time so a resumed upload
	 * reuses it.
	 */
	public long backupTime;
	/**
	 * Uploader of the file now in transfer, kept so stopTransfers can stop it; cleared when its
	 * upload is cancelled.
	 */
	public NewS3FileUploader uploader;
	public CustomDialog dialog;
	/**
	 * Space size from LocalInfoStore, shown in the note text, which is hidden when the value is
	 * negative.
	 */
	public int noteCount;
	public Toast toast;
	/**
	 * Remote prefix to restore from, of the form dir/timestamp/. Its second slash-separated
	 * segment is parsed as a long, so "a/1700/" yields 1700.
	 */
	public String restoreDir;
	
	public TextView contentText;
	public TextView noteText;
	public TextView cancelText;
	public TextView backTitle;
	public TextView tipText;
	public LinearLayout noteLayout;
	public LinearLayout backButton;
	public LinearLayout cancelLayout;
	public RoundProgressBar progressBar;
	
	/**
	 * True while a worker thread runs. It prevents a second thread from starting and decides
	 * whether back and cancel ask for confirmation.
	 */
	public boolean running = false;
	/**
	 * Set by onStop when an active call interrupts the transfer, so that onRestart offers to
	 * resume.
	 */
	public boolean pendingRestart = false;
	/**
	 * Set on network loss, a cancelled transfer, markFailed or an active call. The upload and
	 * download loops check it and stop before the next file.
	 */
	public boolean interrupted;
	/**
	 * When false, a restore ignores saved resume state and starts at the first file of restoreDir
	 * from the intent.
	 */
	public boolean needToResume = true;
	/**
	 * Set only when the user confirms the cancel dialog. Most steps check it and return early;
	 * onDestroy then clears resume state and, for a backup that is still running, deletes the
	 * remote prefix.
	 */
	public boolean exiting;
	
	/**
	 * Number of entries in the backup directory when the upload starts, including files the upload
	 * skips. It bounds the upload loop and divides the 90 percent upload share of the bar.
	 */
	public int fileCount = 0;
	public S3FileDownloader downloader;
	
	/**
	 * Reacts to login and disconnect broadcasts to pause or resume the transfer; the connectivity
	 * and Wi-Fi actions are received but change nothing.
	 */
	public BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			TZLog.d(TAG, "receive action is " + intent.getAction());
			
			// After a reconnect, an interrupted transfer resumes from saved state with
			// needToResume forced on; a new thread starts only if the old one has already ended.
			if (intent.getAction().equals(BroadcastActions.LOGIN_SUCCESS)) {	
				if (interrupted){
					interrupted = false;
					needToResume = true;
					 if (!running){
						 checkNetworkAndStart();
					 }
				}
				TZLog.d(TAG, "login success");
			}else if (intent.getAction().equals(BroadcastActions.NETWORK_DISCONNECT)){
				TZLog.d(TAG, "network disconnect");
				// Setting interrupted makes the running loops stop at their next check. As on
				// LOGIN_SUCCESS, a new thread starts only when none is running.
				interrupted = true;
				if (!running){
					checkNetworkAndStart();
				}
			}else if (intent.getAction().equals(BroadcastActions.CONNECTIVITY_CHANGE)){
			
			}else if (intent.getAction().equals(BroadcastActions.WIFI_STATE_CHANGE)){
			}
			
			
		}
	}; 
	
	/**
	 * Filled by BackupUtil.conversationToJson while messages are written, then read by
	 * copyReferencedFiles to copy those files into the backup directory.
	 */
	public ArrayList<String> messageFilePaths = new ArrayList<String>();
	public ArrayList<String> messageFileDirs = new ArrayList<String>();
	public ArrayList<Conversation> conversations = new ArrayList<Conversation>();
	public ArrayList<CallRecord> callRecords = new ArrayList<CallRecord>();
	/**
	 * Receives messages from the worker threads and applies them on the main thread through
	 * handleMessage.
	 */
	public Handler handler = new Handler(this);
	
	public PowerManager powerManager = null;
	/**
	 * Screen-dim wake lock, held only while the activity is in the foreground.
	 */
	public WakeLock wakeLock = null;
	
	/**
	 * Dismisses the pending dialog and logs the space URL result, treating a result of 1 as
	 * success.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(SpaceUrlSetHolder holder){
		DTRestCallBase response = holder.response;
		cancelPendingDialog();
		if (response.getResult() == 1){
			TZLog.d(TAG, "set url success...");
		}else {
			TZLog.d(TAG, "set url failed...");
		}
	}
	
	/**
	 * Removes the local hybrid key named by the event's offset value.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(Offset offset){
		LocalInfoStore.removeHybridKey(String.valueOf(offset.offset));
	}
	
	/**
	 * Builds the backup in this order: collect data, write the two JSON files, copy referenced
	 * files, zip, split, prune, then upload. The build steps return early only on exiting; an
	 * interrupted flag set by markFailed takes effect at the upload loop, which returns before
	 * sending a file. A resumed start skips the whole build and only uploads.
	 */
	public class BackupThread extends Thread{
		@Override
		public void run() {
			running = true;
			// A fresh backup when no resume is pending: a new backupTime is stamped and persisted
			// before anything is built.
			if (!LocalInfoStore.getBoolean("back_resume")){
				backupTime = System.currentTimeMillis();
				LocalInfoStore.putLong("backup_time", backupTime);
				
				callRecords = CallHistoryDb.getAllCallRecords();
				conversations = BackupUtil.getBackupConversations();
				// With nothing to back up, the thread returns before any file is created or
				// uploaded.
				if (callRecords.size() == 0 && conversations.size() == 0){
					return;
				}
				
				// Leftovers are deleted first because appendToFile extends existing files, and old
				// content would otherwise end up in the new backup.
				createBackupDir();
				deleteAllBackupFiles();
				createMessagesFile();
				createCallRecordsFile();
				
				backupMessages();
				backupCallRecords();
				
				copyReferencedFiles();

				packBackupFiles();
				trimBackupFile();
				// Afterwards the remaining .dat files are the archive or its parts, which is what
				// the upload filter by backupTime expects to find.
				deleteUnusedBackupFiles();
			}else {
				// On resume the stored time is reused, so the upload filter and remote prefix
				// match the files already on disk and in storage.
				backupTime = LocalInfoStore.getLong("backup_time");
			}
			
			// The flag is set before uploading, so an interrupted upload resumes with the same
			// backupTime and the packed files on disk instead of rebuilding them. After a cancel it
			// stays as onDestroy cleared it.
			if (!exiting){
				LocalInfoStore.putBoolean("back_resume", true);
			}
			uploadBackupFiles();
			
			// On cancel or pause the resume flag and saved index are left as they are, so after a
			// pause the next start continues the upload.
			if (exiting || interrupted){
				TZLog.d(TAG, "backup Thread ended because cancel or pause....");
				running = false;
				return;
			}

			// Success: the resume flag and index are cleared and local files dropped before
			// completion is reported and the backup time recorded.
			LocalInfoStore.putBoolean("back_resume", false);
			LocalInfoStore.putInt("backup", 0);
			deleteAllBackupFiles();
			running = false;
			if (!interrupted && !exiting){
				handler.sendEmptyMessage(REFRESH_UI_UPLOAD_COMPLETED);	
			}
			
			LocalInfoStore.putLongEntry("recent_backup_time", backupTime);
			TZLog.d(TAG, "backup Thread ended....");
		}
	};
	
	/**
	 * Downloads into the backup directory, joins and unzips, then imports. restore_resume is set
	 * first, so an interrupted restore continues from the saved index on the next start.
	 */
	public class RestoreThread extends Thread{
		@Override
		public void run() {
			TZLog.i(TAG, "RestoreDataThread start ...");
			running = true;
			LocalInfoStore.putBoolean("restore_resume", true);
			downloadBackupFiles(rootUrl);
			
			if (exiting || interrupted){
				TZLog.d(TAG, "restore Thread ended because cancel or pause....");
				running = false;
				return;
			}
			
			// Every listed file has been downloaded, so the saved index and flag are cleared
			// before the local steps.
			LocalInfoStore.putInt("restore", 0);
			LocalInfoStore.putBoolean("restore_resume", false);
			zipBackupFiles();
			ArrayList<File> backupFilesList = BackupUtil.listFilesWithSuffix(AppStorage.backupPath, ".dat");
			String filePath = "";
			// Chooses the archive: with several .dat parts, the joined backup.zip; with one .dat,
			// that file; with none, the first .zip present. If there is no candidate, the thread
			// ends without importing.
			if (backupFilesList.size() > 1){
				filePath = AppStorage.backupPath + "backup.zip";
			}else if(backupFilesList.size() == 1){
				filePath = backupFilesList.get(0).getAbsolutePath();
			}else if (backupFilesList.size() == 0){
				if (BackupUtil.listFilesWithSuffix(AppStorage.backupPath, ".zip").size() > 0){
					filePath = BackupUtil.listFilesWithSuffix(AppStorage.backupPath, ".zip").get(0).getAbsolutePath();
				}
			}
			
			if (filePath == null || filePath.isEmpty()) {
				running = false;
				return;
			}

			unzipBackup(filePath);
			importMessages();
			importCallRecords();
			deleteAllBackupFiles();
			running = false;
			if (!interrupted && !exiting){
				handler.sendEmptyMessage(REFRESH_UI_DOWNLOAD_COMPLETED);
			}
			
			// Records the restored backup's timestamp, taken from the second segment of
			// restoreDir, for example 1700 from "a/1700/".
			LocalInfoStore.putLongEntry("recent_restore_time", Long.parseLong(restoreDir.split("\\/")[1]));
			TZLog.d(TAG, "restore Thread ended....");
		}
	};
	
	/**
	 * Registers for the login, disconnect, connectivity and Wi-Fi actions handled by receiver;
	 * onDestroy unregisters it.
	 */
	public final void registerNetworkReceiver(){
		IntentFilter filter = new IntentFilter();
		filter.addAction(BroadcastActions.LOGIN_SUCCESS);
		filter.addAction(BroadcastActions.NETWORK_DISCONNECT);
		filter.addAction(BroadcastActions.CONNECTIVITY_CHANGE);
		filter.addAction(BroadcastActions.WIFI_STATE_CHANGE);
		registerReceiver(receiver, filter);
	}
	
	public final void checkNetworkAndStart(){
		// On a reachable connection that is not Wi-Fi the user must confirm first. Otherwise the
		// transfer starts only when a network is connected; with none, it is marked interrupted
		// and nothing starts until LOGIN_SUCCESS.
		if (!NetworkMonitor.Companion.getInstance().isReachableViaWifi() && NetworkMonitor.Companion.getInstance().isReachable()) {
			String message = "";
			if (startType.equals(START_FOR_BACKUP)){
				message = getString(StringIds.more_backup_network_not_wifi_backup);
			}else if (startType.equals(START_FOR_RESTORE)){
				message = getString(StringIds.more_backup_network_not_wifi_restore);
			}
			
			// A dialog that is already showing is reused, so repeated calls from the receiver do
			// not stack prompts.
			if (dialog == null || !dialog.isShowing()){
				dialog = CustomDialog.createWithNoteAndTwoButtons(this, getString(StringIds.warning), message, null, getString(StringIds.yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The connection is checked again at confirm time, and interrupted is
						// cleared so the new thread's loops are not stopped at once.
						if (NetworkUtil.isNetworkConnected(BackupAndRestoreDetailActivity.this)) {
							interrupted = false;
							if (startType.equals(START_FOR_BACKUP)){// start upload thread
								new BackupThread().start();
							}else if (startType.equals(START_FOR_RESTORE)){ // start download thread
								new RestoreThread().start();
							}
						}
					}
				}, getString(StringIds.no), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Declining to use mobile data closes the screen without starting a
						// thread.
						dialog.dismiss();
						BackupAndRestoreDetailActivity.this.finish();
					}
				});
			}
			
		}else{
			if (NetworkUtil.isNetworkConnected(this)) {
				if (startType.equals(START_FOR_BACKUP)){// start upload thread
					new BackupThread().start();
				}else if (startType.equals(START_FOR_RESTORE)){ // start download thread
					new RestoreThread().start();
				}
			}else {
				interrupted = true;
			}
		}
	}

	/**
	 * Joins the .dat files of the backup directory into backup.zip, passing 500 KB to FileUtil. On
	 * an I/O error a low-disk toast appears when free space is under 500 KB, and the restore still
	 * continues to the archive choice.
	 */
	public final void zipBackupFiles(){
		try {
			FileUtil.concatFilesParallel(AppStorage.backupPath, ".dat", 1024 * 500, AppStorage.backupPath + "backup.zip");
		} catch (IOException e) {
			if (DtUtil.getSDFreeSize() < 1024 * 500) {
				DTApplication.getInstance().postOnMain(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(BackupAndRestoreDetailActivity.this, StringIds.more_backup_no_free_disk_size, Toast.LENGTH_SHORT).show();
					}
				});
			}
			e.printStackTrace();
		}
	}
	
	/**
	 * Unzips the chosen archive with the user number, the same value packBackupFiles passes when
	 * zipping. On failure it shows an error toast, plus a low-disk toast when under 500 KB is
	 * free, and calls markFailed; the imports after it check only exiting, so they still run.
	 */
	public final void unzipBackup(final String zipsDir){
		if (exiting) {
			return;
		}
		try {
			ZipUtils.unzipFile(zipsDir, AppInfo.getInstance().getUserNumber());
		} catch (ZipException e) {
			DTApplication.getInstance().postOnMain(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(BackupAndRestoreDetailActivity.this, StringIds.more_backup_unzip_error, Toast.LENGTH_SHORT).show();
				}
			});
			
			if (DtUtil.getSDFreeSize() < 1024 * 500) {
				DTApplication.getInstance().postOnMain(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(BackupAndRestoreDetailActivity.this, StringIds.more_backup_no_free_disk_size, Toast.LENGTH_SHORT).show();
					}
				});
			}
			markFailed();
			e.printStackTrace();
		}
	}
	
	/**
	 * Uploads, in directory-listing order, the files whose names contain backupTime, starting at
	 * the saved index. The index is saved before each upload, so a resumed run sends the
	 * interrupted file again.
	 */
	public final void uploadBackupFiles(){
		
		final File dir = new File(AppStorage.backupPath);
		if (dir.listFiles() == null) { 
			return;
		}
		fileCount = dir.listFiles().length;

		int startIndex = LocalInfoStore.getInt("backup");
		for (int i = startIndex; i < fileCount; i++) {
			// The directory is listed again on each pass, so the index always refers to the
			// current listing.
			final File f = dir.listFiles()[i];
			if (!f.getName().contains(String.valueOf(backupTime))) {
				continue;
			}

			final int progressIndex = i + 1;
			// Stops before the next file; the saved index stays at the file started last.
			if (exiting || isFinishing() || interrupted) {
				return;
			}

			LocalInfoStore.putInt("backup", i);
			// The remote key is BACKUP_DIR + backupTime + "/" + file name, so all parts share one
			// prefix, and each object gets a lifecycle of 7.
			NewS3FileUploader fileUploader = new NewS3FileUploader(f.getAbsolutePath(), rootUrl, BackupUtil.BACKUP_DIR + backupTime + "/" + f.getName(), AppInfo.getInstance().getUserNumber(), false);
			uploader = fileUploader;
			fileUploader.setObjectLifecycle(7);
			fileUploader.SetS3FileUploaderListener(new NewS3FileUploader.S3UploadListener() {
				@Override
				public void onProgress(int progress) {
					TZLog.d(TAG, f.getName() + " : progress..." + progress);
					Message message = handler.obtainMessage();
					message.what = REFRESH_UI_UPLOAD;
					message.arg1 = progressIndex;
					message.arg2 = progress;
					handler.sendMessage(message);
				}

				@Override
				public void onComplete(String url) {
					TZLog.d(TAG, f.getName() + " : onComplete url..." + url);
					Message message = handler.obtainMessage();
					message.what = REFRESH_UI_UPLOAD;
					message.arg1 = progressIndex;
					// Completion maps to 98 percent of this file's share. For example, with
					// fileCount 3 and arg1 2, the bar shows 30 * 0.98 + 10 + 30, which is 69.
					message.arg2 = 98;
					handler.sendMessage(message);
				}

				@Override
				public void onCanceled() {
					TZLog.d(TAG, f.getName() + " : onCancel...");
					// A cancelled upload sets interrupted so the loop stops before the next file.
					interrupted = true;
					uploader = null;
				}
			});

			fileUploader.startUpload();
			// The listener is detached and the uploader closed after startUpload returns and
			// before the next file begins.
			fileUploader.SetS3FileUploaderListener(null);
			fileUploader.close();
		}
		// The marker is sent only when the loop finishes without an early return.
		uploadMarkerFile();
	}
	
	/**
	 * Writes a .DS file containing "flag" if it is absent and uploads it under the same prefix as
	 * the parts. downloadBackupFiles skips keys containing .DS, so it is listed but never
	 * downloaded.
	 */
	public final void uploadMarkerFile(){
		if (exiting) {
			return;
		}

		final File signFile = new File(AppStorage.backupPath + ".DS");
		if (!signFile.exists()) {
			try {
				signFile.createNewFile();
				FileWriter fw = new FileWriter(signFile);
				fw.append("flag");
				fw.flush();
				fw.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		NewS3FileUploader markerUploader = new NewS3FileUploader(signFile.getAbsolutePath(), rootUrl, BackupUtil.BACKUP_DIR + backupTime + File.separator + signFile.getName(), AppInfo.getInstance().getUserNumber(), false);
		markerUploader.setObjectLifecycle(7);
		markerUploader.startUpload();
		markerUploader.SetS3FileUploaderListener(null);
	}

	/**
	 * Builds one string of all conversation JSON and appends it in a single write at the end, so
	 * an exit midway writes nothing. Each conversation sends a local progress message with its
	 * index; importMessages later imports only text that is followed by the <!--!> marker.
	 */
	public final void backupMessages(){
		if (exiting) {
			return;
		}
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < conversations.size(); i++){
			if (exiting) {
				return;
			}
			Conversation c = conversations.get(i);
			String json = BackupUtil.conversationToJson(c, messageFilePaths, messageFileDirs);
			Message message = handler.obtainMessage();
			message.what = REFRESH_UI_LOCAL;
			message.arg1 = i;
			handler.sendMessage(message);
	
			if (json != null){
				builder.append(json);
			}
		}
		appendToFile(AppStorage.backupPath + MESSAGE_BACKUP_FILE , builder.toString());
	}
	
	/**
	 * Writes call records as JSON arrays of up to 50 entries, each full array followed by <!--!>,
	 * and the remainder as a last array without the marker. For example, 120 records give two
	 * marked arrays of 50 and a final array of 20; the last comma before each closing bracket is
	 * removed.
	 */
	public final void backupCallRecords(){
		if (exiting) {
			return;
		}
		
		int progressIndex = 0;
		StringBuilder builder = new StringBuilder();
		builder.append("[");
		int callRecordsCount = 0;
		for (int i = 0; i < callRecords.size(); i++){
			if (exiting) {
				return;
			}
 			CallRecord record = callRecords.get(i);
			String jsonString = BackupUtil.callRecordToJson(record);
			// The progress index continues after the conversations, so one bar covers both lists.
			progressIndex = conversations.size() + i;
			Message msg = handler.obtainMessage();
			msg.what = REFRESH_UI_LOCAL;
			msg.arg1 = progressIndex;
			handler.sendMessage(msg);
			
			if (jsonString != null){
				callRecordsCount++;
				builder.append(jsonString);
				if (callRecordsCount % 50 == 0){ //append per 50 records
					builder.deleteCharAt(builder.toString().lastIndexOf(","));
					builder.append("]<!--!>");
					appendToFile(AppStorage.backupPath + CALLRECORD_BACKUP_FILE, builder.toString());
					builder.setLength(0);
					builder.append("[");
				}
			}
		}
		
        Message msg = handler.obtainMessage();
        msg.what = REFRESH_UI_LOCAL;
        // Final local progress: arg1 equals the total, which puts the bar at 10.
        msg.arg1 = conversations.size()+ callRecords.size();
        handler.sendMessage(msg);
		
		// If the last chunk is empty, the builder holds only "[", so "[]" is written, which
		// imports as an empty array.
		if (builder.toString().lastIndexOf(",") > 0){
			builder.deleteCharAt(builder.toString().lastIndexOf(","));
		}
		appendToFile(AppStorage.backupPath + CALLRECORD_BACKUP_FILE, builder + "]");
	}
	
	/**
	 * If BackupUtil allows the size, zips every file of the backup directory into backupTime.dat
	 * with the user number. The listing is taken before zipping, so a newly created archive is not
	 * in it. The first zip failure calls markFailed and stops. Over the limit, a warning with 200
	 * as its argument is shown on the main thread and the transfer is marked failed.
	 */
	public final void packBackupFiles(){
		if (exiting) {
			return;
		}
		
		if (BackupUtil.isBackupSizeUnderLimit()){
			final File dir = new File(AppStorage.backupPath);
			File[] files = dir.listFiles();
					
			if (files == null){
				return;
			}
			
			for (File file : files) {
				if (exiting) {
					return;
				}
				if (!ZipUtils.zipFile(file.getAbsolutePath(), AppStorage.backupPath + backupTime + ".dat", AppInfo.getInstance().getUserNumber())) {
					markFailed();
					return;
				}
			}
		}else {
			DTApplication.getInstance().postOnMain(new Runnable() {
				@Override
				public void run() {
					CustomDialog.createWithNoteAndPrimaryButton(BackupAndRestoreDetailActivity.this, getString(StringIds.warning), getString(StringIds.more_backup_max_file_size, 200), null, getString(StringIds.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
				}
			});
			markFailed();
		}
		
	}
	
	/**
	 * Splits an archive larger than 500 KB into parts with FileUtil.splitFile and deletes the
	 * whole archive; an archive of 500 KB or less is uploaded as it is.
	 */
	public final void trimBackupFile(){
		if (exiting) {
			return;
		}
		try {
			File backupFile = new File(AppStorage.backupPath + backupTime + ".dat");
			long size = backupFile.length();
			if (size > 1024 * 500) {
				FileUtil.splitFile(AppStorage.backupPath + backupTime + ".dat", 1024 * 500);
				backupFile.delete();
			}
		} catch (IOException e) {
			if (DtUtil.getSDFreeSize() < 1024 * 500) {
				DTApplication.getInstance().postOnMain(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(BackupAndRestoreDetailActivity.this, StringIds.more_backup_no_free_disk_size, Toast.LENGTH_SHORT).show();
					}
				});
			}
			// The archive and the parts made so far are not uploaded.
			markFailed();
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads the messages file one character at a time and keeps the last six in buf; when they
	 * spell <!--!>, the text so far, minus the marker, is imported. Text after the last marker is
	 * not imported, and a missing file is only logged.
	 */
	public final void importMessages(){
		File file = new File(AppStorage.backupPath + MESSAGE_BACKUP_FILE);
		FileInputStream fis = null;
		InputStreamReader isr = null;
		char[] buf = new char[6];
		int temp;
		try {
			fis = new FileInputStream(file);
			isr = new InputStreamReader(fis);
			StringBuilder builder = new StringBuilder();
			while ((temp = isr.read()) != -1){
				if (exiting) {
					break;
				}
				shiftCharBuffer(buf, (char)temp);
				builder.append((char)temp);
				// each conversation chunk ends with the <!--!> marker
				if (buf[0] == '<' && buf[1] == '!'&&buf[2] == '-' && buf[3] == '-'&& buf[4] == '!' && buf[5] == '>'){
					
					String jsonString = builder.toString();
					jsonString = jsonString.replace("<!--!>", "");
					importMessageJson(jsonString);
					
					builder.setLength(0);
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			try {
				if (isr != null) {
					isr.close();
				}
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Parses one conversation after stripping newlines, updates it if it already exists or inserts
	 * it, and inserts only members not already stored. It then saves each message under the
	 * conversation's id and asks ConversationManager2, on the DB write thread, to load it. A
	 * JSONException drops the rest of this conversation only.
	 */
	public final void importMessageJson(String jsonString){
		TZLog.i(TAG, "message json..." + jsonString);
	
		if (exiting) {
			return;
		}
		jsonString = jsonString.replace("\n", "");
		try {
			ConversationForBackup cb = new ConversationForBackup();
			cb.fromJson(jsonString);
			final Conversation conversation = BackupUtil.conversationFromBackup(cb);
			
			TZLog.d(TAG, "conversationId..." + conversation.getConversationId());
			if (BackupUtil.conversationExists(conversation)) {
				DatabaseHelper.getInstance().updateConversationGroup(conversation);
			}else {
				DatabaseHelper.getInstance().insertConversation(conversation);
			} 
			
			if (conversation.getMembers() != null && conversation.getMembers().size() > 0) {
				Iterator<ConversationMember> it = conversation.getMembers().iterator();
				while (it.hasNext()) {
					ConversationMember m = it.next();
					if (!BackupUtil.conversationMemberExists(m)) {
						DatabaseHelper.getInstance().insertConversationManager(m);
					}
				}
			}
			
			if (cb.msgs != null) {
				for (int i = 0; i < cb.msgs.size(); i++) {
					if (exiting) {
						return;
					}
					JSONObject obj = new JSONObject(cb.msgs.get(i));
					MessageForBackup mb = new MessageForBackup();
					mb.fromJson(obj.toString());
					
					DTMessage message = BackupUtil.messageFromBackup(mb, conversation.getConversationId());
					DatabaseHelper.getInstance().saveMessage(message);
				}
			}
			
			DbWriteThread.getInstance().post(new Runnable() {
				@Override
				public void run() {
					ConversationManager2.getInstance().loadConversation(conversation.getConversationId());
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Uses the same marker scan as importMessages, but also imports the text after the last
	 * marker, which matches the unmarked last array from backupCallRecords. Exiting returns
	 * without importing that remainder.
	 */
	public final void importCallRecords(){
		File file = new File(AppStorage.backupPath + CALLRECORD_BACKUP_FILE);
		FileInputStream fis = null;
		InputStreamReader isr = null;
		char[] buf = new char[6];
		int temp;
		try {
			fis = new FileInputStream(file);
			isr = new InputStreamReader(fis);
			StringBuilder builder = new StringBuilder();
			while ((temp = isr.read()) != -1){
				if (exiting) {
					return;
				}
				shiftCharBuffer(buf, (char)temp);
				builder.append((char)temp);
				if (buf[0] == '<' && buf[1] == '!'&&buf[2] == '-' && buf[3] == '-'&& buf[4] == '!' && buf[5] == '>'){
					
					String jsonString = builder.toString();
					jsonString = jsonString.replace("<!--!>", "");
					importCallRecordJson(jsonString);
					
					builder.setLength(0);
				}
			}
			importCallRecordJson(builder.toString()); //import the last chunk, which has no end marker
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			try {
				if (isr != null) {
					isr.close();
				}
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Parses one array and saves each record through CallHistoryManager without sync, skipping
	 * records that already exist. A JSONException ends this array but not the file scan.
	 */
	public final void importCallRecordJson(String jsonString){
		TZLog.i(TAG, "call json..." + jsonString);
		
		if (exiting) {
			return;
		}
		jsonString = jsonString.replace("\n", "");
		try {
			JSONArray array = new JSONArray(jsonString);
			for (int i = 0; i < array.length(); i++){
				if (exiting) {
					return;
				}
				JSONObject obj = array.getJSONObject(i);
				CallForBackup cb = new CallForBackup();
				cb.fromJson(obj.toString());
				
				CallRecord record = BackupUtil.callRecordFromBackup(cb);
				TZLog.d(TAG, record.jsonRepresentation().toString());
				
				
				if (!BackupUtil.callRecordExists(record)) {	
					CallHistoryManager.getInstance().saveRecordWithoutSync(record);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Lists the files under restoreDir and downloads them in list order from the start index. A
	 * null list returns with no state changed; the index is saved before each file, and .DS keys
	 * are skipped.
	 */
	public final void downloadBackupFiles(String rootUrl){
		
		int startIndex = 0;
		boolean backResume = LocalInfoStore.getBoolean("restore_resume");
		
		if (backResume && needToResume ){
			// On an allowed resume, restoreDir is rebuilt from the stored time, replacing the one
			// from the intent, and the saved index is used.
			long restoreTime = LocalInfoStore.getLong("restore_time");
			restoreDir = BackupUtil.BACKUP_DIR + String.valueOf(restoreTime) + "/";
			startIndex = LocalInfoStore.getInt("restore");
		}

        BackupFileInfo[] backupFiles =  TpClient.getInstance().createListRequest(AppInfo.getInstance().getUserNumber(), rootUrl, restoreDir);

		if (backupFiles == null) {
			return;
		}

		// Persists the timestamp parsed from restoreDir so a later resume can rebuild the same
		// prefix.
		LocalInfoStore.putLong("restore_time", Long.parseLong(restoreDir.split("\\/")[1]));
		// The sizes of all listed files, including the marker, feed the overall progress total.
		int[] sizeArray = new int[backupFiles.length];
		for (int i = 0; i < backupFiles.length; i++){
			sizeArray[i] = backupFiles[i].size;
		}
		
		for (int i = startIndex; i < backupFiles.length; i++){
			BackupFileInfo fileInfo = backupFiles[i];
			TZLog.i(TAG, "backup file info..." + fileInfo.toString());
			String[] s = fileInfo.key.split("\\/");
			String fileName = s[s.length - 1];
			if (exiting || interrupted) {
				break;
			}
			LocalInfoStore.putInt("restore", i);
			if (!fileInfo.key.contains(".DS")){
				downloadBackupFile(fileName, this.rootUrl, fileInfo.key, AppInfo.getInstance().getUserNumber(), sizeArray, i);
			}
		}
    }
	
	/**
	 * Makes sure the directory and an empty target file exist, then downloads one key into it.
	 * Progress uses a bar maximum of the total size plus 1000, so the bar stays short of full
	 * until the completion message.
	 */
	public final void downloadBackupFile(final String fileName, String rootUrl, String s3key, String userNumber, final int[] sizeArray, final int index){
		if (exiting) {
			return;
		}
		File file = new File(AppStorage.backupPath);
		if (!file.exists()) {
			file.mkdirs();
		}
		
		File file2 = new File(AppStorage.backupPath + fileName);
		if (!file2.exists()) {
			try {
				file2.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		S3FileDownloader fileDownloader = new S3FileDownloader(AppStorage.backupPath + fileName, rootUrl, s3key, userNumber);
		downloader = fileDownloader;
		int totalSize = 0;
		for (int i : sizeArray){
			totalSize += i;
		}
		int currentSize = 0;
		for (int i = 0; i < index; i++){
			currentSize += sizeArray[i];
		}
		final int finalTotalSize = totalSize;
		final int finalCurrentSize = currentSize;
		fileDownloader.setDownloaderListener(new S3FileDownloader.DownloaderListener() {
			@Override
			public void onDownloadProgress(int progress) {
				TZLog.d(TAG, fileName + " : progress..." + progress);
				Message msg = handler.obtainMessage();
				msg.what = REFRESH_UI_PROGRESSBAR;
				// For example, sizes 100, 200 and 300 with index 1 at 50 percent give a maximum of
				// 1600 and a progress of 100 + 100 = 200.
				msg.arg1 = finalTotalSize + 1000;
				msg.arg2 = finalCurrentSize + (int)(progress/100f*sizeArray[index]);
				handler.sendMessage(msg);
			}
			@Override
			public void onDownloadComplete() {
				TZLog.d(TAG, fileName + " : onComplete...");
				Message msg = handler.obtainMessage();
				msg.what = REFRESH_UI_PROGRESSBAR;
				msg.arg1 = finalTotalSize + 1000;
				msg.arg2 = finalCurrentSize + sizeArray[index];
				handler.sendMessage(msg);
			}
			@Override
			public void onDownloadCanceled() {
				TZLog.d(TAG, fileName + " : onCancel...");
				// A cancelled download sets interrupted, so the loop in downloadBackupFiles breaks
				// before the next file.
				interrupted = true;
				downloader = null;
			}
		});
		
		fileDownloader.startDownload();
		// The downloader is released and its listener detached after startDownload returns.
		fileDownloader.release();
		fileDownloader.setDownloaderListener(null);
	}
	
	/**
	 * Deletes the remote prefix of the current backupTime, and only when logged in; onDestroy runs
	 * it on a new thread after a confirmed cancel.
	 */
	public final void deleteRemoteBackup(){
		if (AppConnectionManager.getInstance().isLogined()){
			TpClient.getInstance().deleteStorageFiles(AppInfo.getInstance().getUserNumber(), rootUrl, BackupUtil.BACKUP_DIR + backupTime + "/");
		}
	}
	
	public final void createBackupDir(){
		if (exiting) {
			return;
		}
		
		File file = new File(AppStorage.backupPath);
		if (!file.exists()) {
			file.mkdirs();
		}
	}
	
	/**
	 * Creates the empty file that appendToFile later extends; a creation failure is only logged.
	 */
	public final void createMessagesFile(){
		if (exiting) {
			return;
		}
		
		File file = new File(AppStorage.backupPath + MESSAGE_BACKUP_FILE);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public final void createCallRecordsFile(){
		if (exiting) {
			return;
		}
		File file = new File(AppStorage.backupPath + CALLRECORD_BACKUP_FILE);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Always appends at the current end of the file. On an I/O error the backup is marked failed,
	 * with a toast on low disk, so nothing with missing content is uploaded.
	 */
	public final void appendToFile(String fileName, String content){
		if (exiting) {
			return;
		}
		
		RandomAccessFile randomFile = null;
		try {
			// 打开一个随机访问文件流，按读写方式
			randomFile = new RandomAccessFile(fileName, "rw");
			long fileLength = randomFile.length();
			// 将写文件指针移到文件尾。
			randomFile.seek(fileLength);
			randomFile.write(content.getBytes("utf-8"));
			randomFile.close();
		} catch (IOException e) {
			if (DtUtil.getSDFreeSize() < 1024 * 500) {
				DTApplication.getInstance().postOnMain(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(BackupAndRestoreDetailActivity.this, StringIds.more_backup_no_free_disk_size, Toast.LENGTH_SHORT).show();
					}
				});
			}
			markFailed();
			e.printStackTrace();
		}
	}
	
	/**
	 * Can be called from worker threads: it sets interrupted and posts REFRESH_UI_EXCEPTION, whose
	 * handler shows the failed text and stops active transfers.
	 */
	public final void markFailed(){
		interrupted = true;
		Message message = handler.obtainMessage();
		message.what = REFRESH_UI_EXCEPTION;
		handler.sendMessage(message);
	}
	
	/**
	 * Copies each existing file from both reference lists into the backup directory under its own
	 * name. A name already present is not copied again, so two sources with the same name yield
	 * one copy.
	 */
	public final void copyReferencedFiles(){
		if (exiting) {
			return;
		}
		
		for (String filePath : messageFilePaths){
			if (exiting) {
				return;
			}
			
			File file = new File(filePath);
			if (!file.exists()){ // skip referenced files that no longer exist
				continue;
			}
			File newFile = new File(AppStorage.backupPath + file.getName());
			if (!newFile.exists()){
				BackupUtil.copyFile(file, newFile);
			}
		}
		
		for (String filePath : messageFileDirs){
			if (exiting) {
				return;
			}
			File file = new File(filePath);
			if (!file.exists()){ // skip referenced files that no longer exist
				continue;
			}
			File newFile = new File(AppStorage.backupPath + file.getName());
			if (!newFile.exists()){
				BackupUtil.copyFile(file, newFile);
			}
		}
	}
	
	/**
	 * Deletes each direct entry of the backup directory. It is called before a fresh backup, after
	 * a completed transfer, and in onDestroy when no thread runs.
	 */
	public final void deleteAllBackupFiles(){
		File file = new File(AppStorage.backupPath);
		File[] list = file.listFiles();
		if (list == null) {
			return;
		}
		for (File f : list) {
			f.delete();
		}
	}
	
	/**
	 * Deletes every file that does not end in .dat, as well as the two intermediate JSON files.
	 */
	public final void deleteUnusedBackupFiles(){
		if (exiting) {
			return;
		}
		File file = new File(AppStorage.backupPath);
		File[] listFiles = file.listFiles();
		if (listFiles == null) {
			return;
		}
	
		for (File f : listFiles) {
			if (!f.getName().endsWith(".dat")) {
				f.delete();
			}else if (f.getName().equals(MESSAGE_BACKUP_FILE) || f.getName().equals(CALLRECORD_BACKUP_FILE)){
				f.delete();
			}
		}
	}
	
	/**
	 * Message codes sent from the worker threads to handleMessage.
	 */
	private static final int REFRESH_UI_LOCAL = 1;
	private static final int REFRESH_UI_UPLOAD = 2;
	private static final int REFRESH_UI_PROGRESSBAR = 3;
	private static final int REFRESH_UI_UPLOAD_COMPLETED = 4;
	private static final int REFRESH_UI_DOWNLOAD_COMPLETED = 5;
	private static final int REFRESH_UI_EXCEPTION = 6;

	/**
	 * Runs on the main thread. For a backup, local preparation fills 0 to 10 on the bar and the
	 * upload 10 to 100; a restore uses raw byte counts instead. Returning false lets Handler also
	 * run its own handleMessage.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case REFRESH_UI_LOCAL:
			progressBar.setMax(100);
			// For example, with 4 conversations and 16 records, index 10 gives 10 * 10 / 20 = 5.
			int progress = msg.arg1 * 10/(callRecords.size() + conversations.size());
			TZLog.d(TAG, "REFRESH_UI_LOCAL pgs..." + progress);
			progressBar.setProgress(progress);
			break;
		case REFRESH_UI_UPLOAD:{
			progressBar.setMax(100);
			float progressRate = 90/(float) fileCount;
			
			// Each file gets 90 / fileCount percent after the first 10. For example, fileCount 4,
			// arg1 3 and arg2 40 give 22.5 * 0.4 + 10 + 45 = 64.
			progress = (int)(progressRate*(msg.arg2/100f) + 10 + progressRate*(msg.arg1 - 1));
			TZLog.d(TAG, "REFRESH_UI_UPLOAD pgs..." + progress);
			progressBar.setProgress(progress);
		}break;	
		case REFRESH_UI_PROGRESSBAR:
			// Download progress arrives as summed byte counts against a byte total.
			progressBar.setMax(msg.arg1);
			progressBar.setProgress(msg.arg2);
			break;	
		case REFRESH_UI_UPLOAD_COMPLETED:
			progressBar.setProgress(100);
			toast = Toast.makeText(BackupAndRestoreDetailActivity.this, StringIds.more_backup_upload_complete, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			cancelLayout.setVisibility(View.INVISIBLE);
			break;
		case REFRESH_UI_DOWNLOAD_COMPLETED:
			// The maximum is reset because the download messages set it to a byte total.
			progressBar.setMax(100);
			progressBar.setProgress(100);
			toast = Toast.makeText(BackupAndRestoreDetailActivity.this, StringIds.more_backup_download_complete, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			cancelLayout.setVisibility(View.INVISIBLE);
			break;
		case REFRESH_UI_EXCEPTION:
			// Shows the failed text and stops any running uploader or downloader.
			progressBar.setText(getString(StringIds.failed));
			stopTransfers();
			break;
		default:
			break;
		}
		return false;
	}
	
	/**
	 * Reads start_type, root_url, restore_dir and need_to_resume, which defaults to true.
	 */
	public final void readIntentExtras(){
		Intent intent = getIntent();
		startType = intent.getStringExtra("start_type");
		rootUrl = intent.getStringExtra("root_url");
		restoreDir = intent.getStringExtra("restore_dir");
		needToResume = intent.getBooleanExtra("need_to_resume", true);
		noteCount = LocalInfoStore.getSpaceSize();
	}
	
	public final void initViews(){
		backButton = (LinearLayout) findViewById(IdRes.backup_and_restore_detail_back);
		backButton.setOnClickListener(this);
		noteLayout = (LinearLayout) findViewById(IdRes.backup_and_restore_detail_note_layout);
	
		tipText = (TextView) findViewById(IdRes.backup_and_restore_detail_tip);
		contentText = (TextView) findViewById(IdRes.backup_and_restore_detail_content);
		backTitle = (TextView) findViewById(IdRes.backup_and_restore_detail_back_title);
		progressBar = (RoundProgressBar) findViewById(IdRes.backup_and_restore_detail_progress);
		
		cancelLayout = (LinearLayout) findViewById(IdRes.backup_and_restore_detail_cancel_layout);
		cancelLayout.setOnClickListener(this);
		cancelText = (TextView) findViewById(IdRes.backup_and_restore_detail_cancel_text);
		noteText = (TextView) findViewById(IdRes.more_backup_note3);
		noteText.setText(getString(StringIds.more_backup_note3, noteCount));
		if (noteCount >= 0) {
			noteText.setVisibility(View.VISIBLE);
		}else {
			noteText.setVisibility(View.GONE);
		}
		
		if (startType.equals(START_FOR_RESTORE)){
			noteLayout.setVisibility(View.GONE);
			
			String tipTextStr = "";
			String timeStamp = "";
			if (restoreDir != null){
				// For example, "a/1700/b" gives timestamp 1700 and restoreDir "a/1700/", because
				// the prefix is cut at the last slash and one slash is added back.
				timeStamp = restoreDir.split("\\/")[1];
				restoreDir = restoreDir.substring(0, restoreDir.lastIndexOf("/")) + "/";
				String ts = TimeUtils.formatDateTimeLong(Long.parseLong(timeStamp));
				tipTextStr = getString(StringIds.more_backup_restore_chat_history_tip, ts);
				tipText.setText(tipTextStr);
			}else {
				// Without a prefix from the intent, the tip shows the stored restore_time instead.
				long restoreTime = LocalInfoStore.getLong("restore_time");
				tipTextStr = getString(StringIds.more_backup_restore_chat_history_tip, TimeUtils.formatDateTimeLong(restoreTime));
				tipText.setText(tipTextStr);
			}
			
			backTitle.setText(StringIds.more_backup_restore_chat_history);
			contentText.setText(StringIds.more_backup_restore_chat_history_contect);
		}
	}
	
	/**
	 * Confirming sets exiting before finish, so onDestroy treats the stop as a cancel.
	 */
	public final void showCancelDialog(){
		String dialogMessage = "";
		if (startType.equals(START_FOR_RESTORE)){
			dialogMessage = getString(StringIds.more_backup_cancel_restore_dialog_message);
		}else if (startType.equals(START_FOR_BACKUP)){
			dialogMessage = getString(StringIds.more_backup_cancel_backup_dialog_message);
		}
		
		CustomDialog.createWithNoteAndTwoButtons(this, getString(StringIds.warning), dialogMessage, null, getString(StringIds.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				exiting = true;
				finish();
			}
		}, getString(StringIds.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes2.activity_backup_and_restore_detail);
		// Extras must be read before initViews and checkNetworkAndStart, because both use
		// startType.
		readIntentExtras();
		initViews();
		
		EventBus.getDefault().register(this);
		registerNetworkReceiver();
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// The lock is created here but acquired only in onResume.
		wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Lock");
		checkNetworkAndStart();
	}
	
	/**
	 * Unregisters, stops transfers, then cleans up. Local files are deleted only when no thread
	 * runs; a running backup cancelled by the user also loses its remote prefix; and any cancel or
	 * interruption clears the resume flag for the current type.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().unregister(this);
		}
		
		unregisterReceiver(receiver);
		stopTransfers();
		if (!running){ // if restore or backup thread is not in running, delete all backup files.
			deleteAllBackupFiles();
		}
		
		if (startType.equals(START_FOR_BACKUP) && running && exiting){
			new Thread(){
				@Override
				public void run() {
					deleteRemoteBackup();
				}
			}.start();
		}
		
		if (exiting || interrupted) { // clear the resume flag after a cancel or interruption
			if (startType.equals(START_FOR_BACKUP)) {
				LocalInfoStore.putBoolean("back_resume", false);
			} else {
				LocalInfoStore.putBoolean("restore_resume", false);
			}
		}
	}

	/**
	 * Stops the current uploader and downloader unless they are already cancelled, then detaches
	 * their listeners so no further progress reaches the handler from them.
	 */
	public final void stopTransfers()
	{
		if (uploader != null) {
			if (!uploader.isCanceled()) { 
				uploader.stopUpload();
			}
			uploader.SetS3FileUploaderListener(null);
		}
		
		if (downloader != null) {
			if (!downloader.isCanceled()) {
				downloader.stopDownload();
			}
			downloader.setDownloaderListener(null);
		}
	}
	
	//press back, stop backup confirm by dialog
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (running){
				showCancelDialog();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Slides a six-character window by dropping the oldest character and appending c; the import
	 * scans compare it with <!--!>.
	 */
	public final void shiftCharBuffer(char[] buf, char c){
		buf[0] = buf[1];
		buf[1] = buf[2];
		buf[2] = buf[3];
		buf[3] = buf[4];
		buf[4] = buf[5];
		buf[5] = c;
	}
	
	/**
	 * If a call is active when the screen stops, the transfer is interrupted and marked for a
	 * restart prompt.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (CallManager.getInstance().getCurrentCall() != null) {
			interrupted = true;
			stopTransfers();
			pendingRestart = true;
		}
	}
	
	/**
	 * On return after such a call, the flags are cleared; resuming is offered only if the old
	 * thread has ended, and the user chooses between resuming and closing.
	 */
	@Override
	public void onRestart() {
		super.onRestart();
		if (interrupted && pendingRestart){
			interrupted = false;
			pendingRestart = false;
			if (!running){
				String message = "";
				if (startType.equals(START_FOR_BACKUP)){
					message = getString(StringIds.more_backup_upload_notify);
				}else if (startType.equals(START_FOR_RESTORE)){
					message = getString(StringIds.more_backup_download_notify);
				}
				CustomDialog.createWithNoteAndTwoButtons(this, getString(StringIds.warning), message, null, getString(StringIds.yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (startType.equals(START_FOR_BACKUP)){
							new BackupThread().start();
						}else if (startType.equals(START_FOR_RESTORE)){
							new RestoreThread().start();
						}
					}
				}, getString(StringIds.no), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						BackupAndRestoreDetailActivity.this.finish();
					}
				});
			}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// The wake lock is released while the activity is in the background and acquired again in
		// onResume.
		if (wakeLock != null) {
			wakeLock.release();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (wakeLock != null) {
			wakeLock.acquire();
		}
	}

	/**
	 * Back and cancel both ask for confirmation while a thread runs and close the screen directly
	 * otherwise.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == IdRes.backup_and_restore_detail_back){
			if (running){
				showCancelDialog();
			}else {
				finish();
			}
		}else if (id == IdRes.backup_and_restore_detail_cancel_layout){
			if (running){
				showCancelDialog();
			}else {
				finish();
			}
		}
	}
}
