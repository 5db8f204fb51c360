/*
 * Uploads the three parts of a media message to S3 storage through NewS3FileUploader and records
 * each returned URL on the message and in the database. The parts are the small clip, the big clip
 * and an HTML page built from a bundled template. startUpload runs doUpload on an AsyncTask
 * background thread. doUpload sums the sizes, then calls uploadThumbnail, uploadContent and
 * uploadHtml in that order and stops at the first one that returns false. Progress, cancel and
 * success callbacks are posted through a Handler made in the constructor, so they run on the
 * thread that built the uploader. uploadState keeps a run from starting twice, and cancelUpload
 * stops whichever uploader is active.
 */
package i.a.a.a.sms;

import android.os.AsyncTask;
import android.os.Handler;

import app.core.AppInfo;
import app.core.MyProfileManager;
import app.resources.StringIds;
import app.settings.AppConstants;
import app.util.AppStorage;
import app.util.DebugLogger;
import app.callhistory.db.DatabaseHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Locale;

import me.elrania.app.im.cdn.NewS3FileUploader;
import me.elrania.app.im.datatype.message.DTSmsMmsMessage;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.log.TZLog;

public class SmsContentUploader {

    private static final String TAG = "SMSContentUploader";
    public DTSmsMmsMessage message;
    public Handler handler;

    /**
     * uploadState moves from INIT to UPLOADING in startUpload. It becomes FINISH or CANCELED only
     * inside the posted listener callbacks, and only when a listener is set.
     */
    public int uploadState = UPLOAD_STATE_INIT;

    /**
     * Holds the uploader of the step in progress. Each step assigns it before startUpload and sets
     * it to null in a finally block, so it is null between steps and after the run.
     */
    public NewS3FileUploader uploader;
    public UploadListener listener;

    private static final int UPLOAD_STATE_INIT = 0;
    private static final int UPLOAD_STATE_UPLOADING = 1;
    private static final int UPLOAD_STATE_CANCELED = 2;
    private static final int UPLOAD_STATE_FINISH = 3;
    /**
     * Byte total of both clips plus the template asset, computed in doUpload. Every progress
     * callback divides by it to give one 0–100 figure across all three steps.
     */
    public int totalSize;

    /**
     * Size of the template asset as reported by available(). It stays 0 if the asset cannot be
     * opened, and then the HTML step adds nothing to progress.
     */
    public int templateSize = 0;

    /**
     * new Handler() binds to the calling thread's Looper, so the constructor must run on a thread
     * that has one. All listener callbacks are delivered on that thread.
     */
    public SmsContentUploader(DTSmsMmsMessage message) {
        handler = new Handler();
        setMessage(message);
    }

    public void startUpload() {
        TZLog.i(TAG, "start upload messageId = " + message.getMsgId() + " user = " + message.getConversationUserId() + " type = " + message.getMsgType() + " uploadState = " + getUploadState());
        // Returns early while uploading or finished. From INIT or CANCELED a new run starts, and
        // each step skips its part when that part's URL is already non-empty, so a retry resumes
        // after the last completed part.
        if (getUploadState() == UPLOAD_STATE_UPLOADING || getUploadState() == UPLOAD_STATE_FINISH) {
            return;
        }
        setUploadState(UPLOAD_STATE_UPLOADING);
        UploadTask task = new UploadTask();
        task.execute();
        TZLog.i(TAG, "finish upload");
    }

    public void cancelUpload() {
        TZLog.i(TAG, "cancelUpload messageId = " + message.getMsgId() + " user = " + message.getConversationUserId() + " type = " + message.getMsgType());
        // The field is copied to a local because the background thread sets uploader to null in
        // each step's finally block. Reading the field twice could pass the null check and then
        // dereference null. The cancel shows up as isCanceled() in the running step, which returns
        // false and leads doUpload to notifyCanceled.
        NewS3FileUploader current = uploader;
        if (current != null) {
            current.stopUpload();
        }
    }

    /**
     * Callbacks arrive on the Handler's thread. onProgress gets the overall percentage, onCancel
     * comes when any step returns false, and onSuccess comes after all three steps succeed.
     */
    public interface UploadListener {
        void onProgress(DTSmsMmsMessage message, int progress);
        void onCancel(DTSmsMmsMessage message);
        void onSuccess(DTSmsMmsMessage message);
    }

    public void setListener(UploadListener listener) {
        this.listener = listener;
    }

    /**
     * Runs doUpload off the calling thread. Outcomes reach the listener through the Handler posts
     * in doUpload rather than through the task's Boolean result.
     */
    public class UploadTask extends AsyncTask<Void, Integer, Boolean> {

        @Override
        public Boolean doInBackground(Void... params) {
            return doUpload();
        }
    }

    public final boolean doUpload() {
        TZLog.i(TAG, "Begin doUpload");
        // Example: clips of 200 and 700 bytes plus a 100-byte template give totalSize 1000. The
        // thumbnail then spans 0–20%, the content 20–90% and the HTML 90–100%.
        totalSize = message.getSmallClipSize() + message.getBigClipSize();

        String templateFileName = getTemplateName(message.getMsgType());
        // The asset is opened here only to measure it. An IOException leaves templateSize at 0 and
        // the run continues; uploadHtml opens the same asset again and returns false if that open
        // throws.
        try {
            InputStream is = DTApplication.getInstance().getAssets().open("sms_template/" + templateFileName);
            templateSize = is.available();
            totalSize += templateSize;
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        TZLog.d(TAG, "upload total size = " + totalSize);
        boolean ret;
        // The order is fixed because the progress offsets assume it: content adds the small clip
        // size, and HTML adds both clip sizes as already done. Any false return ends the run
        // through notifyCanceled.
        ret = uploadThumbnail();
        if (!ret) {
            notifyCanceled();
            return false;
        }

        ret = uploadContent();
        if (!ret) {
            notifyCanceled();
            return false;
        }

        ret = uploadHtml();
        if (!ret) {
            notifyCanceled();
            return false;
        }

        // Success is posted only after all three steps return true. The state changes to FINISH
        // inside the callback, so it stays UPLOADING when no listener is set.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSuccess(message);
                    setUploadState(UPLOAD_STATE_FINISH);
                }
            }
        });

        TZLog.i(TAG, "End doUpload");
        return true;
    }

    public final void notifyCanceled() {
        TZLog.d(TAG, "notify upload canceled");
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onCancel(message);
                    setUploadState(UPLOAD_STATE_CANCELED);
                }
            }
        });
    }

    /**
     * progress is already the overall percentage. It is final so the posted Runnable sends the
     * value passed at call time.
     */
    public final void updateProgress(final int progress) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onProgress(message, progress);
                }
            }
        });
    }

    public DTSmsMmsMessage getMessage() {
        return message;
    }

    public void setMessage(DTSmsMmsMessage message) {
        this.message = message;
    }

    /**
     * Returns true without uploading when the message already has a thumbnail URL. Otherwise it
     * uploads the small clip under the message key plus "_0", and onComplete stores the URL on the
     * message and in the database.
     */
    public boolean uploadThumbnail() {
        TZLog.i(TAG, "begin upload thumbnail url = " + message.getThumbnailUrl());

        if (message.getThumbnailUrl().isEmpty()) {
            TZLog.i(TAG, "doUpload start upload thumbnail path = " + message.getSmallClipPath());
            uploader = new NewS3FileUploader(message.getSmallClipPath(), false);
            String fileName = SmsUtil.getMessageKey(message) + "_0";
            uploader.setS3FileName(fileName);
            uploader.setObjectDomain(32);
            uploader.setObjectLifecycle(6);
            uploader.SetS3FileUploaderListener(new NewS3FileUploader.S3UploadListener() {
                @Override
                public void onProgress(int progress) {
                    TZLog.d(TAG, "onUpdateProgress thumbnial progress = " + progress);
                    // Maps this file's percentage onto the whole run. Progress 50 of a 200-byte
                    // clip is 100 bytes, and with totalSize 1000 that reports 10.
                    int fileProgress = (int)(progress / 100.0 * message.getSmallClipSize());
                    int realProgress = (int)((fileProgress / (float)totalSize) * 100);
                    updateProgress(realProgress);
                }

                @Override
                public void onComplete(String url) {
                    TZLog.i(TAG, "onComplete thumbnail url = " + url);
                    message.setThumbnailUrl(url);
                    DatabaseHelper.getInstance().updateMmsMessageUrls(message);
                }

                @Override
                public void onCanceled() {
                    TZLog.i(TAG, "onCanceled thumbnial canceled");
                }
            });
            try {
                // The cancel check follows startUpload. A canceled upload returns false, while the
                // finally block still closes and clears uploader.
                uploader.startUpload();
                if (uploader.isCanceled()) {
                    TZLog.i(TAG, "User canceled upload thumbnail");
                    return false;
                }
            } finally {
                uploader.close();
                uploader = null;
            }

            TZLog.i(TAG, "doUpload end upload thumbnail ");
        }
        TZLog.i(TAG, "end upload thumbnail url = " + message.getThumbnailUrl());
        return true;
    }

    /**
     * Same flow as uploadThumbnail, but for the big clip with the key suffix "_1". onComplete also
     * passes the message through an SmsUtil step before saving, so the stored URL is the processed
     * one.
     */
    public boolean uploadContent() {
        TZLog.i(TAG, "begin upload content url = " + message.getContentUrl());
        if (message.getContentUrl().isEmpty()) {
            TZLog.i(TAG, "doUpload start upload content path = " + message.getBigClipPath());
            uploader = new NewS3FileUploader(message.getBigClipPath(), false);
            String fileName = SmsUtil.getMessageKey(message) + "_1";
            uploader.setS3FileName(fileName);
            uploader.setObjectDomain(32);
            uploader.setObjectLifecycle(6);
            uploader.SetS3FileUploaderListener(new NewS3FileUploader.S3UploadListener() {
                @Override
                public void onProgress(int progress) {
                    TZLog.d(TAG, "onUpdateProgress content progress = " + progress);
                    // Offsets by the small clip, which has already been sent. 50% of 700 bytes is
                    // 350, plus 200 gives 550 of 1000, reported as 55.
                    int fileProgress = (int)(progress / 100.0 * message.getBigClipSize());
                    fileProgress += message.getSmallClipSize();
                    int realProgress = (int)((fileProgress / (float)totalSize) * 100);
                    updateProgress(realProgress);
                }

                @Override
                public void onComplete(String url) {
                    TZLog.i(TAG, "onComplete content url = " + url);
                    message.setContentUrl(url);
                    SmsUtil.obfuscateContentUrl(message);
                    DatabaseHelper.getInstance().updateMmsMessageUrls(message);
                }

                @Override
                public void onCanceled() {
                    TZLog.i(TAG, "onCanceled content canceled");
                }
            });
            try {
                uploader.startUpload();
                if (uploader.isCanceled()) {
                    TZLog.i(TAG, "User canceled upload content");
                    return false;
                }
            } finally {
                uploader.close();
                uploader = null;
            }
        }
        TZLog.i(TAG, "end upload content url = " + message.getContentUrl());
        return true;
    }

    /**
     * Builds the HTML page from the template asset into a timestamped temporary file under
     * getStoragePath, then uploads it with its own file name, domain and lifecycle. Any error
     * while building the file returns false, which doUpload treats like a cancel.
     */
    public final boolean uploadHtml() {
        TZLog.i(TAG, "begin upload html file url = " + message.getHtmlfileUrl());

        if (message.getHtmlfileUrl().isEmpty()) {
            TZLog.i(TAG, "start upload html ");
            String templateFileName = getTemplateName(message.getMsgType());
            String tempFileName = getStoragePath() + "/" + System.currentTimeMillis() + "_" + templateFileName;
            BufferedReader reader = null;
            BufferedWriter writer = null;
            try {
                InputStream is = DTApplication.getInstance().getAssets().open("sms_template/" + templateFileName);
                // available() can return 0, and a zero-length buffer would make read return 0
                // forever instead of -1, so the size is kept at least 1. The loop reads the whole
                // asset whatever the buffer size.
                char[] buffer = new char[Math.max(is.available(), 1)];

                reader = new BufferedReader(new InputStreamReader(is));
                StringBuilder sb = new StringBuilder();
                int n;
                while ((n = reader.read(buffer)) != -1) {
                    sb.append(buffer, 0, n);
                }
                String content = sb.toString();

                writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tempFileName)));

                // The text is written with the platform default charset, the same one the
                // InputStreamReader used to decode it.
                writer.write(fillTemplate(content).toCharArray());
                writer.close();

            }catch (Throwable e) {
                // Because the catch takes Throwable, any failure while building the file,
                // including a format error in fillTemplate, ends the step before any upload.
                TZLog.e(TAG, "generate template file exception = " + org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e));
                return false;
            }
            finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            TZLog.i(TAG, "begin upload html template file " + tempFileName);

            uploader = new NewS3FileUploader(tempFileName, false);
            String fileName = SmsUtil.generateHtmlFileName();
            uploader.setS3FileName(fileName);
            uploader.setObjectDomain(1);
            uploader.setObjectLifecycle(1);
            uploader.SetS3FileUploaderListener(new NewS3FileUploader.S3UploadListener() {
                @Override
                public void onProgress(int progress) {
                    TZLog.d(TAG, "on update html file progress = " + progress);
                    // Offsets by both clips. 50% of a 100-byte template is 50, plus 900 gives 950
                    // of 1000, reported as 95.
                    int fileProgress = (int)(progress / 100.0 * templateSize);
                    fileProgress += (message.getSmallClipSize() + message.getBigClipSize());
                    int realProgress = (int)((fileProgress / (float)totalSize) * 100);
                    updateProgress(realProgress);
                }

                @Override
                public void onComplete(String url) {
                    TZLog.i(TAG, "on complete upload html file url = " + url);
                    // A fixed host name in the returned URL is swapped for another before the URL
                    // is stored.
                    if (url.contains("files.old-host.example")) {
                        url = url.replace("files.old-host.example", "files.new-host.example");
                    }
                    TZLog.i(TAG, "on complete after replace upload html file url = " + url);
                    message.setHtmlfileUrl(url);
                    DatabaseHelper.getInstance().updateMmsMessageUrls(message);
                    try {

                        // The temporary file is deleted only here, after a completed upload.
                        new File(tempFileName).delete();
                    } catch (Throwable e) {
                        DebugLogger.logFlag("delete file failed " + tempFileName, false);
                    }
                }

                @Override
                public void onCanceled() {
                    TZLog.i(TAG, "on canceled upload html file canceled");
                }
            });
            try {
                uploader.startUpload();
                if (uploader.isCanceled()) {
                    TZLog.i(TAG, "User canceled upload html file");
                    return false;
                }
            } finally {
                uploader.close();
                uploader = null;
            }
            TZLog.i(TAG, "end upload html template file ");
        }
        TZLog.i(TAG, "end upload template url = " + message.getHtmlfileUrl());
        return true;
    }

    /**
     * Maps the message type to a template asset name. Types 17, 19, 18 and 336 select the image,
     * video, map and voice templates; any other type is logged and gets an empty name.
     */
    public final String getTemplateName(int msgType) {
        String templateName = "";
        if (msgType == 17) {
            templateName = "sms_image_template.html";
        } else if (msgType == 19) {
            templateName = "sms_video_template.html";
        } else if (msgType == 18) {
            templateName = "sms_map_template.html";
        } else if (msgType == 336) {
            templateName = "sms_voice_template.html";
        } else {
            DebugLogger.logFlag("unknown msg type", false);
        }
        return templateName;
    }

    /**
     * Fills the template's positional format arguments in this order: type code, profile name,
     * timestamp, first content URL, latitude, longitude, token, build flag and app scheme.
     * Latitude and longitude are the fourth and fifth '#'-separated fields of the content when it
     * has at least five fields, otherwise "0". For "a#b#c#12.5#-3.1" they are 12.5 and -3.1.
     */
    public String fillTemplate(String templateContent) {
        String cList[] = message.getContent().split("#");
        String latitude = "0";
        String longitude = "0";
        if (cList.length >= 5) {
            latitude = cList[3];
            longitude = cList[4];
        }


        int mmsType = SmsUtil.mapMsgTypeToCode(message.getMsgType());
        String mmsRecipientName = MyProfileManager.getMyProfile().getFullName();
        // A null or empty profile name falls back to a string resource followed by the account id.
        if (mmsRecipientName == null || mmsRecipientName.isEmpty()) {
            mmsRecipientName = DTApplication.getInstance().getResources().getString(StringIds.elrania_id) + AppInfo.getInstance().getAccountId();
        }

        String mmsOriginalUrl = SmsUtil.getFirstContentUrl(message);
        String mmsLaunchFlag = getBuildFlag();
        String serverUrl = SmsUtil.getServerUrl();
        String mmsToken = SmsUtil.getConversationKey(message);
        // the mms token is left empty for this sender number
        if("140800000000".equals(message.getFromPhoneNumber())){
        	mmsToken="";
        }

        // Formatting runs before {SERVER} is replaced, so a '%' in the server URL is never read as
        // a format specifier.
        templateContent = String.format(Locale.US, templateContent, "" + mmsType, mmsRecipientName, "" + message.getMsgTimestamp(),
                mmsOriginalUrl, latitude, longitude, mmsToken, mmsLaunchFlag, AppConstants.appScheme);

        templateContent = templateContent.replace("{SERVER}", serverUrl);
        // The token placed in the page is also stored on the message, including when it is empty.
        message.setMmsToken(mmsToken);
        return templateContent;
    }

    /**
     * Uses the app's external files directory when storage is mounted and that call returns a
     * directory. Otherwise it uses the internal files directory.
     */
    public final String getStoragePath() {
        File dir = null;
       if (AppStorage.isStorageMounted()) {
            dir = DTApplication.getInstance().getExternalFilesDir(null);
       }
        if (dir == null) {
            dir = DTApplication.getInstance().getFilesDir();
        }
        return dir.getAbsolutePath();
    }

    /**
     * Build type 1 yields "0" and any other type yields "1". The flag fills the eighth template
     * argument.
     */
    public String getBuildFlag() {
        int buildType = TpClient.getBuildType();
        String flag = "0";
        if(buildType == 1){
            flag = "0";
        }else{
            flag = "1";
        }
        return flag;
    }

    public final int getUploadState() {
        return uploadState;
    }

    public final void setUploadState(int uploadState) {
        this.uploadState = uploadState;
    }
}
