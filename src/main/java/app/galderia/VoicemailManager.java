/*
 * Manages voicemail greetings for private phone numbers: ordering voicemail service, saving
 * recorded greetings, and finding or downloading greeting audio files. Greeting file paths are
 * kept in greetingPaths, a synchronized map keyed by phone number plus the file name taken from
 * the greeting URL. The UI-facing methods read that map, and DownloadGreetingTask writes to it
 * from a background thread. The check methods look first at a path cached on the item, then at the
 * map, then on disk. checkRecordGreetingStatus and checkDefaultGreetingExists start an AsyncTask
 * download when a file is missing, and the result is posted to the default EventBus as a
 * GreetingResult or DefaultDownloadEvent.
 */
package app.galderia;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;

import app.core.AppInfo;
import app.util.AppStorage;
import app.util.BroadcastActions;
import app.util.ImageTools;
import app.util.KeyboardUtil;
import app.util.NetworkUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import me.elrania.app.im.datatype.DTOrderVoiceMailCmd;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.secretary.SecretaryDataMgr;
import me.elrania.app.im.secretary.UtilSecretary;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.datatype.GaldeRiaItemOfMine;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONObject;

import app.analytics.AnalyticsLogger;

public class VoicemailManager {

	public static String TAG = "VoicemailMgr";

	/**
	 * volatile, so the double-checked locking in getInstance gives other threads a fully
	 * constructed instance.
	 */
	public static volatile VoicemailManager instance = null;

	/**
	 * The outer test skips locking once the instance exists; the second test inside the lock stops
	 * two racing threads from each creating one.
	 */
	public static VoicemailManager getInstance() {
		if (instance == null) {
			synchronized (VoicemailManager.class) {
				if (instance == null) {
					instance = new VoicemailManager();
				}
			}
		}

		return instance;
	}
	
	public static String getTag() {
		return TAG;
	}

	/**
	 * Default greetings come as two URL and local-path pairs; getDefaultUrl and
	 * getDefaultLocalPath pick one pair according to getPinnedFlag().
	 */
	public static String defaultUrlEn = "http://voicemail-cdn.example/10000/vm_default_greeting_EN_1.mp3";
	public static String defaultLocalPathEn = AppStorage.voicemailPath + "/vm_default_greeting_EN_1.mp3";

	public static String defaultUrlCn = "http://voicemail-cdn.example/10000/vm_default_greeting_CN_1.mp3";
	public static String defaultLocalPathCn = AppStorage.voicemailPath + "/vm_default_greeting_CN_1.mp3";

	// 以号码地址作为key,存储每个号码对于的path地址
	public Map<String, String> greetingPaths = Collections.synchronizedMap(new HashMap<String, String>());

	/**
	 * Returns an empty string, not null, when VoicemailJson cannot build an object.
	 */
	public String toJson(GaldeRiaItemOfMine item) {
		JSONObject resultObject = VoicemailJson.toJson(item);
		return (null == resultObject) ? "" : resultObject.toString();
	}

	public void orderVoicemail(Activity activity, GaldeRiaItemOfMine item) {
		if (item == null) {
			return;
		}

		// With no network the order is dropped silently, before the begin broadcast, so listeners
		// never see it start.
		if (!NetworkUtil.checkNetwork(activity)) {

			return;
		}

		TZLog.i(TAG, "orderVoiceMail...PhoneNumber=" + item.getPhoneNumber());
		String eventName = "private_phone_voicemail_order_cmd";
		AnalyticsLogger.getInstance().logEventWithDetails("private_phone", eventName, null, 0L);
		AnalyticsLogger.getInstance().logEventWithValue("GaldeRia", eventName, 0L);

		Intent ii = new Intent(BroadcastActions.BROADCAST_ACTION_VOICEMAIL_ORDER_BEGIN);
		DTApplication.getInstance().sendBroadcast(ii);

		DTOrderVoiceMailCmd orderInfo = new DTOrderVoiceMailCmd();
		orderInfo.phoneNumber = item.getPhoneNumber();
		orderInfo.countryCode = item.getCountryCode();
		orderInfo.areaCode = item.getAreaCode();
		// Orders one year of service.
		orderInfo.payYears = 1;
		TpClient.getInstance().orderVoiceMail(orderInfo);

		// After the command is sent, a credit-deduction entry is created under a key derived from
		// the phone number; the "100" and 10024 arguments are passed through as given.
		String key = SecretaryDataMgr.getInstance().getMapKeyForDeductedCreditsEnableVoicemail(item.getPhoneNumber());
		UtilSecretary.createSecretaryForDeductedCredits(key, "100", 10024);
	}

	/**
	 * Copies the raw recording to the number's fixed record-ok path and then deletes the raw file.
	 * The target path is returned even when the copy throws; null is returned only when an
	 * argument is null.
	 */
	public String saveRecordedGreeting(String recordedPath, String phoneNumber) {
		if (recordedPath == null || phoneNumber == null) {
			return null;
		}
		File rawFile = new File(recordedPath);
		String okPath = getRecordOkPath(phoneNumber);
		File formattedfile = new File(okPath);
		// The old file is deleted first so that createNewFile and the copy start from an empty
		// file.
		if (formattedfile.exists()) {
			formattedfile.delete();
		}
		try {
			formattedfile.createNewFile();
			KeyboardUtil.copyFile(rawFile, formattedfile);
			if (rawFile.exists()) {
				rawFile.delete();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return okPath;
	}

	public boolean isDefaultGreeting(GaldeRiaItemOfMine item) {
		// A null item counts as using the default greeting.
		if (item == null) { return true; }

		if (VoicemailUtils.hasDuration(item.defaultGreetings)) { return true; }

		return false;
	}

	/**
	 * Return the voicemail greeting path stored for the private phone number,
	 * or null if there is none.
	 */
	public String getPathFromMap(String phoneNumber, String voicemailId) {
		// An empty voicemailId makes buildKey return "", so the lookup can only match an entry
		// stored under the empty key.
		String key = buildKey(phoneNumber, voicemailId);
		String value = greetingPaths.get(key);
		return value;
	}

	/**
	 * Entries are copied as given, so their keys must already be in buildKey's phone#fileName form
	 * for getPathFromMap to find them.
	 */
	public void putAllGreetingPaths(Map<String, String> paths) {
		greetingPaths.putAll(paths);
	}

	public void putGreetingPath(String phoneNumber, String voicemailUrl, String path) {
		String key = buildKey(phoneNumber, voicemailUrl);
		greetingPaths.put(key, path);
	}

	/**
	 * Reports whether a recorded greeting file is on disk and never downloads. A null item, a null
	 * id or the default URL gives false. When the path comes from the map, it is cached on the
	 * item.
	 */
	public boolean checkRecordGreetingExists(GaldeRiaItemOfMine item) {
		if (item == null) {
			TZLog.i(TAG, "getRecordImgStatus...item == null");
			return false;
		}

		String voiceId = item.getVoicemailId();
		if (voiceId == null) {
			TZLog.i(TAG, "getRecordImgStatus...voiceId == null");
			return false;
		}

		if (voiceId.equals(getDefaultUrl())) {
			TZLog.i(TAG, "getRecordImgStatus...voiceId equals DefaultEnUrl");
			return false;
		}

		String path = item.voicemailGreetingPath;
		if (path == null) {
			path = getPathFromMap(item.getPhoneNumber(), item.getVoicemailId());
			TZLog.i(TAG, "getRecordImgStatus...getPathFormUrlMap...path=" + path);
			if (path == null) { return false; }
			item.voicemailGreetingPath = path;
		}

		TZLog.i(TAG, "getRecordImgStatus...path=" + path);
		boolean isExist = fileExists(path);

		TZLog.i(TAG, "getRecordImgStatus...isExist=" + isExist);
		return isExist;
	}

	/**
	 * Does the same lookup as checkRecordGreetingExists, but a missing file starts
	 * downloadGreetingAsync into the number's record-ok path. The return value shows the state
	 * before that download; the outcome comes later as a GreetingResult event.
	 */
	public boolean checkRecordGreetingStatus(GaldeRiaItemOfMine item) {
		if (item == null) {
			TZLog.i(TAG, "getRecordImgStatus Callback...item == null");
			return false;
		}

		String voiceId = item.getVoicemailId();
		if (voiceId == null) {
			TZLog.i(TAG, "getRecordImgStatus Callback...voiceId == null");
			return false;
		}

		if (voiceId.equals(getDefaultUrl())) {
			TZLog.i(TAG, "getRecordImgStatus Callback...voiceId equals DefaultEnUrl");
			return false;
		}

		String path = item.voicemailGreetingPath;
		if (path == null) {
			path = getPathFromMap(item.getPhoneNumber(), item.getVoicemailId());
			TZLog.i(TAG, "getRecordImgStatus Callback...getPathFormUrlMap...path=" + path);
			// Unlike the exists check, a map miss does not return early: path stays null,
			// fileExists(null) is false, and the download branch runs.
			if (path != null) { item.voicemailGreetingPath = path; }
		}

		TZLog.i(TAG, "getRecordImgStatus Callback...path=" + path);
		boolean isExist = fileExists(path);

		if (!isExist && item.getVoicemailId() != null) {
			TZLog.i(TAG, "getRecordImgStatus Callback...!isExist");
			String downloadPath = getRecordOkPath(item.getPhoneNumber());
			if (downloadPath != null && !downloadPath.isEmpty()) {
				downloadGreetingAsync(item, downloadPath);
			}
		}

		return isExist;
	}

	/**
	 * Returns whether the default greeting existed at call time, and starts an async download if
	 * the file is missing or shorter than 8000 ms.
	 */
	public boolean checkDefaultGreetingExists() {
		String downloadPath = getDefaultLocalPath();
		TZLog.d(TAG, "getDefaultImgStatus, localSavePath:" + downloadPath);
		boolean idDefaultExist = fileExists(downloadPath);
		TZLog.i(TAG, "getDefaultImgStatus, isDefaultExist:" + idDefaultExist);

		// Starts as true so that a missing file gets fetched.
		boolean downloadFile = true;
		if (idDefaultExist) {
			MediaPlayer player = new MediaPlayer();
			try {
				player.setDataSource(downloadPath);
				player.prepare();
				int duration = player.getDuration();
				TZLog.d(TAG, "getDefaultImgStatus, duration:" + duration);
				// getDuration is in milliseconds: a 5000 ms file is downloaded again, while a 9000
				// ms file is kept.
				downloadFile = duration < 8000 ? true : false;
			} catch (Exception e) {
				e.printStackTrace();
				// A file the player cannot read is not downloaded again.
				downloadFile = false;
			} finally {
				// Releasing in finally frees the native player whether prepare succeeded or not.
				player.release();
			}
		}

		TZLog.i(TAG, "getDefaultImgStatus, downloadFile:" + downloadFile);
		if (downloadFile) {
			downloadDefaultGreeting(getDefaultUrl(), downloadPath);
		}
		return idDefaultExist;
	}

	/**
	 * Decides whether the default option starts selected. It is true for a null item, a default
	 * greeting with a duration, no voicemail id, or an id equal to the current default URL; it is
	 * false only when a different greeting id is set.
	 */
	public boolean isDefaultRadioChecked(GaldeRiaItemOfMine item) {
		if (item == null) {
			TZLog.i(TAG, "getDefaultRadioCheckedInit...item == null");
			return true;
		}

		if (VoicemailUtils.hasDuration(item.defaultGreetings)) {
			TZLog.d(TAG, "getDefaultRadioCheckedInit...isDefault == true");
			return true;
		}

		String voicemailId = item.getVoicemailId();
		if (voicemailId == null) {
			TZLog.d(TAG, "getDefaultRadioCheckedInit...voicemailId == null");
			return true;
		}

		if (voicemailId.equals(getDefaultUrl())) {
			TZLog.d(TAG, "getDefaultRadioCheckedInit...voicemailId equals DefaultEnUrl");
			return true;
		}

		TZLog.d(TAG, "getDefaultRadioCheckedInit...voicemailId !equals DefaultEnUrl");
		return false;
	}

	/**
	 * Picks the path the same way as getDefaultLocalPath and checks it on disk without starting
	 * any download.
	 */
	public boolean isDefaultGreetingPresent() {
		boolean isCN = AppInfo.getInstance().getPinnedFlag() == 86 ? true : false;
		String defaultGreetingPath = isCN ? defaultLocalPathCn : defaultLocalPathEn;

		if (fileExists(defaultGreetingPath)) { return true; }
		return false;
	}

	public boolean fileExists(String path) {
		if (path == null || path.isEmpty()) { return false; }

		File file = new File(path);
		if (!file.exists()) { return false; }

		return true;
	}

	// The task receives "phoneNumber#voicemailId" and the local save path.
	public void downloadGreetingAsync(GaldeRiaItemOfMine item, String downloadPath) {
		TZLog.d(TAG, "downloadVoicemailGreetingFileAsync...start");
		if (item == null || item.getPhoneNumber() == null || item.getVoicemailId() == null || downloadPath == null
				|| downloadPath.isEmpty()) { return; }

		// The voicemailId is used as the download URL; packing it with the number into one string
		// lets the task recover both from params[0].
		String id = item.getPhoneNumber() + "#" + item.getVoicemailId();
		DownloadGreetingTask downloadImgTask  = new DownloadGreetingTask();
		downloadImgTask.execute(new String[] {id, downloadPath });
	}

	public void downloadDefaultGreeting(String url, String localSavePath) {
		// The task posts a DefaultDownloadEvent whether or not the fetch succeeds.
		new DownloadDefaultTask(url, localSavePath).execute();
	}

	// Path where the greeting is recorded for the item's phone number.
	public String getRecordingFilePath(GaldeRiaItemOfMine item) {
		if (item == null) {
			TZLog.i(TAG, "getRecordingFilePath...item == null");
			return null;
		}

		String phoneNumber = item.getPhoneNumber();
		if (phoneNumber == null || phoneNumber.isEmpty()) { return null; }
		// The raw recording and the saved copy have different suffixes, so saveRecordedGreeting
		// never overwrites its own source.
		return AppStorage.voicemailPath + phoneNumber + "_voicemail_record.pcm";
	}

	public String getRecordOkPath(String phoneNumber) {
		if (phoneNumber == null || phoneNumber.isEmpty()) { return null; }
		return AppStorage.voicemailPath + phoneNumber + "_voicemail_record_ok.pcm";
	}

	public String buildKey(String phoneNumber, String voicemailId) {
		TZLog.d(TAG, "getKey...phoneNumber=" + phoneNumber + "; voicemailId=" + voicemailId);
		if (voicemailId == null || voicemailId.isEmpty()) { return ""; }

		String voiceId = getFileNameFromUrl(voicemailId);
		TZLog.i(TAG, "getKey...phoneNumber=" + phoneNumber + "; voiceId=" + voiceId);
		return phoneNumber + "#" + voiceId;
	}

	/**
	 * @param filePath
	 *            : the url
	 */
	public String getFileNameFromUrl(String filePath) {
		if (filePath == null || filePath.isEmpty()) { return ""; }

		String fileName = "";
		// Takes the text after the last slash and before the last question mark. With no slash,
		// index is -1, so the name starts at position 0.
		int index = filePath.lastIndexOf("/");
		int indexTail = filePath.length();
		if (filePath.contains("?")) {
			indexTail = filePath.lastIndexOf("?");
		}

		// Handles a last ? that comes before the last /, as in a?b/c, where 1 <= 3 gives "".
		if (indexTail <= index) { return ""; }

		fileName = filePath.substring(index + 1, indexTail);
		TZLog.d(TAG, "fileNameInTheUrl fileName = " + fileName);

		return fileName;
	}

	public String getDefaultLocalPath() {
		boolean isCN = AppInfo.getInstance().getPinnedFlag() == 86 ? true : false;
		return isCN ? defaultLocalPathCn : defaultLocalPathEn;
	}

	public String getDefaultUrl() {
		boolean isCN = AppInfo.getInstance().getPinnedFlag() == 86 ? true : false;
		return isCN ? defaultUrlCn : defaultUrlEn;
	}

	/**
	 * Replaces filePath with the whole of is, copied in 1024-byte chunks. It returns false for a
	 * null or empty path, a failed create or any exception. The stream is not closed here; each
	 * task closes it in its finally block.
	 */
	public static boolean writeStreamToFile(String filePath, InputStream is) {
		if (filePath == null || filePath.length() < 1) { return false; }
		try {
			File outFile = new File(filePath);
			if (outFile.exists()) {
				outFile.delete();
			}
			if (!outFile.createNewFile()) { return false; }
			FileOutputStream fos = new FileOutputStream(outFile);
			try {
				byte[] buff = new byte[1024];
				int numread = is.read(buff);
				// read returns -1 at the end of the stream; a 0-byte read just loops again.
				while (-1 != numread) {
					fos.write(buff, 0, numread);
					numread = is.read(buff);
				}
				fos.flush();
			} finally {
				fos.close();
			}
			return true;
		} catch (Exception e) {
			TZLog.e(TAG, "writeFile:" + e.toString());
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Fetches url into localPath on a worker thread; onPostExecute runs on the main thread and
	 * posts the outcome.
	 */
	public class DownloadDefaultTask extends AsyncTask<Void, Void, Boolean> {
		public String url;
		public String localPath;

		public DownloadDefaultTask(String url, String localPath) {
			this.url = url;
			this.localPath = localPath;
		}

		@Override
		public Boolean doInBackground(Void... params) {
			TZLog.d(getTag(), "DownloadVoicemailDefaultFileAsyncTask, begin download.");
			InputStream is = null;
			try {
				is = ImageTools.getStreamFromUrl(url);
				// The task result is the boolean from writeStreamToFile; a null stream or an
				// exception gives false.
				if (is != null) { return writeStreamToFile(localPath, is); }
				TZLog.i(getTag(), "DownloadVoicemailDefaultFileAsyncTask...InputStream==null");
			} catch (Exception e) {
				TZLog.i(getTag(), "DownloadVoicemailDefaultFileAsyncTask...Exception...");
				e.printStackTrace();
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			return false;
		}

		@Override
		public void onPostExecute(Boolean result) {

			TZLog.d(getTag(), "DownloadVoicemailDefaultFileAsyncTask...exit");
			DefaultDownloadEvent event = new DefaultDownloadEvent();
			event.setSuccess(result);
			// Posted for both success and failure; subscribers check isSuccess.
			org.greenrobot.eventbus.EventBus.getDefault().post(event);
		}
	}

	/**
	 * Event telling whether the default greeting download wrote its file.
	 */
	public static class DefaultDownloadEvent {
		public boolean success;

		public boolean isSuccess() {
			return success;
		}

		public void setSuccess(boolean success) {
			this.success = success;
		}
	}

	// download file asynchronously.
	public class DownloadGreetingTask extends AsyncTask<String, String, String> {
		@Override
		public String doInBackground(String... params) {
			InputStream is = null;
			try {
				// params[0] is phone#url from downloadGreetingAsync, and params[1] is the target
				// path.
				String combineKey = params[0];
				if (combineKey == null) { return null; }
				// Splitting on # gives the phone number at index 0 and the URL at index 1.
				String[] comb = combineKey.split("#");
				String phoneNumber = comb[0];
				String url = comb[1];

				String path = params[1];
				TZLog.d(getTag(), "url=" + url + "...path" + path);
				is = ImageTools.getStreamFromUrl(url);
				if (is != null) {
					boolean result = writeStreamToFile(path, is);
					if (result) {
						// On success the path is recorded both in greetingPaths, which is written
						// here from a worker thread and so is a synchronized map, and in the
						// database through GaldeRiaDbUtil.
						putGreetingPath(phoneNumber, url, path);
						GaldeRiaDbUtil.saveGreetingFile(phoneNumber, url, path);
						return path;
					} else { return null; }
				} else {
					TZLog.i(getTag(), "DownloadVoicemailGreetingFileAsyncTask...InputStream==null");
				}
			} catch (Exception e) {
				TZLog.i(getTag(), "DownloadVoicemailGreetingFileAsyncTask...Exception...");
				e.printStackTrace();
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			return null;
		}

		@Override
		public void onPostExecute(String result) {
			// result is the saved path, or null on any failure, and is posted unchanged.
			TZLog.d(getTag(), "DownloadVoicemailGreetingFileAsyncTask...exit...result=" + result);
			GreetingResult event = new GreetingResult();
			event.setValue(result);
			org.greenrobot.eventbus.EventBus.getDefault().post(event);
		}
	}

	/**
	 * Event carrying the saved greeting path, or null when the download failed.
	 */
	public static class GreetingResult {
		public String value;

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}
}
