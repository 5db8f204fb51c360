/*
 * Provides helpers for the local copies of recordings. Each recording key gets a directory under
 * AppStorage.recordingPath; downloadMergeAndSave fetches a segment, decrypts it with AesDecryptor
 * and writes it through saveBytesToFile, and hasAllFilesDownloaded checks an item's models against
 * the files on disk. The remaining methods format durations as mm:ss and label a number with a
 * contact's display id.
 */
package app.call.recording;

import com.zhy.http.okhttp.OkHttpUtils;

import app.core.ContactIdCache;
import app.util.AppStorage;
import app.util.CallConfig;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.elrania.app.im.call.recording.CallRecordingItem;
import me.elrania.app.im.call.recording.RecordingModel;
import me.syvovik.app.im.log.TZLog;

public class RecordingFileUtil {

    public static String TAG = "RecordingUtil";

    /**
     * Minutes wrap at 60 and hours are dropped: 3725 s gives 62 min 5 s, shown as "02:05".
     * Negative input gives negative fields, which formatDurationOrZero avoids.
     */
    public static String formatDuration(int second) {
        int minute = second / 60;
        second = second % 60;
        minute = minute % 60;

        return String.format(Locale.US, "%02d:%02d", minute, second);
    }

    public static String formatDurationOrZero(int second) {
        if (second > 0) {
            return formatDuration(second);
        } else {
            return "00:00";
        }
    }

    /**
     * The returned path ends in '/', so file names can be appended directly. File.mkdirs reports
     * failure by returning false, which is ignored here, so the path is returned whether or not
     * the directory could be created.
     */
    public static String getDownloadPath(String url) {
        String path = AppStorage.recordingPath + url + "/";

        File file = new File(path);
        if (!file.exists()) {
            TZLog.d(TAG, "GetDownloadPathForVoice...!file.exists()");
            try {
                file.mkdirs();
            } catch (Exception e) {
                TZLog.e("Exception", "GetDownloadPathForVoice:" + e);
            }
        }

        if (!file.getParentFile().exists()) {
            TZLog.d(TAG, "GetDownloadPathForVoice...!file.getParentFile().exists()");
            try {
                file.getParentFile().mkdirs();
            } catch (Exception e) {
                TZLog.e("Exception", "GetDownloadPathForVoice:" + e);
            }
        }

        return path;
    }

    /**
     * Example: a cached display id "Sam" and number "+15550100" give "Sam(+15550100)"; with no
     * display id only the number is returned.
     */
    public static String formatNameWithContact(Long contactId, String targetPhoneNum) {
        String displayNumber = ContactIdCache.getInstance().getDisplayId(contactId);
        if (displayNumber == null || displayNumber.isEmpty()) {
            return targetPhoneNum;
        } else {
            return String.format("%s(%s)", displayNumber, targetPhoneNum);
        }
    }

    /**
     * 保存byte数组到文件
     */
    public static boolean saveBytesToFile(String path, byte[] data) {
        // Returns false for null data or any I/O error; otherwise any existing file at path is
        // replaced.
        boolean isSuccess = false;
        try {
            if (data == null) {
                TZLog.d(TAG, "SaveByteInFile...data == null");
                return isSuccess;
            }

            File file = new File(path);
            if (file.exists()) {
                TZLog.d(TAG, "SaveByteInFile...file.exists() true");
                file.delete();
            }

            file.createNewFile();
            TZLog.d(TAG, "SaveByteInFile...createNewFile ok");
            FileOutputStream output = new FileOutputStream(file);
            try {
                BufferedOutputStream bufferedOutput = new BufferedOutputStream(output);
                bufferedOutput.write(data);
                // Closing the buffered stream flushes its buffer into output before output is
                // closed in the finally block.
                bufferedOutput.close();
                output.flush();
            } finally {
                output.close();
            }
            isSuccess = true;
        } catch (FileNotFoundException e) {
            TZLog.e(TAG, "SaveByteInFile...FileNotFoundException...");
            e.printStackTrace();
        } catch (IOException e) {
            TZLog.e(TAG, "SaveByteInFile...IOException...");
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * 下载文件，用对应的key处理后保存
     */
    public static boolean downloadMergeAndSave(String urlString, String fullPath, byte[] key) {
        boolean isSuccess = false;

        try {
            InputStream is = OkHttpUtils.get()
                    .url(urlString)
                    .build()
                    .connTimeOut(CallConfig.connectTimeoutMs)
                    .readTimeOut(CallConfig.connectTimeoutMs)
                    .execute()
                    .body()
                    .byteStream();

            if (is != null) {
                // readAllBytes closes the stream whether or not the read succeeds.
                byte[] data = RecordingFileUtil.readAllBytes(is);
                TZLog.d(TAG, "SaveFileForUrl...data.length=" + data.length);
                byte[] result = AesDecryptor.decrypt(key, data);
                TZLog.d(TAG, "SaveFileForUrl...result.length=" + result.length);

                isSuccess = RecordingFileUtil.saveBytesToFile(fullPath, result);
            } else {
                TZLog.i(TAG, "SaveFileForUrl...stream==null");
            }
        } catch (Exception e) {
            TZLog.e(TAG, "SaveFileForUrl...Exception..." + org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e));
            e.printStackTrace();
        }

        return isSuccess;
    }

    /**
     * Example: url "abc", flag true and transaction id "42" give getDownloadPath("abc") +
     * "abc-1-42.mp3". Because the flag is part of the name, changing it changes the expected file
     * path.
     */
    public static String buildMp3Path(String url, boolean isSendedLocalPush, String transactionIdString) {
        int intIsSended = isSendedLocalPush ? 1 : 0;
        String fileName = String.format("%s-%s-%s", url, String.valueOf(intIsSended), transactionIdString);
        String fullPath = getDownloadPath(url) + fileName + ".mp3";

        return fullPath;
    }

    /**
     * Copies the stream in 100-byte chunks until read returns no bytes, closing the stream even if
     * a read throws.
     */
    public static byte[] readAllBytes(InputStream stream) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        byte[] buffer = new byte[100];
        int i = 0;
        try {
            while ((i = stream.read(buffer, 0, buffer.length)) > 0) {
                os.write(buffer, 0, i);
            }
        } finally {
            stream.close();
        }
        os.close();

        return os.toByteArray();
    }

    /**
     * Returns true only when the item has at least one model, every model has a non-empty file
     * path, and each of those files exists. Example: with 3 models, one of them lacking a path and
     * two files present, temp ends at 2 while size is 3, so the result is false.
     */
    public static boolean hasAllFilesDownloaded(CallRecordingItem item) {
        if (item == null) {
            TZLog.d(TAG, "isShowBtnLayout...item == null");
            return false;
        }

        List<RecordingModel> modelsTemp = new ArrayList<RecordingModel>();
        if (item.getModelList() == null || item.getModelList().size() == 0) {
        } else {
            synchronized (modelsTemp) {
                modelsTemp.addAll(item.getModelList());
            }
        }

        int size = modelsTemp.size();

        if (size == 0) {
            TZLog.d(TAG, "isShowBtnLayout...modelList size == 0");
            return false;
        }

        boolean isFilesAllExist = true;
        int temp = 0;
        for (RecordingModel model : modelsTemp) {
            String filePath = model.getFilePath();
            if (filePath == null || "".equals(filePath)) {
                continue;
            }
            File file = new File(filePath);
            if (!file.exists()) {
                isFilesAllExist = false;
                TZLog.d(TAG, "isShowBtnLayout...!file.exists()");
                break;
            }
            temp++;
        }

        if (isFilesAllExist) {
            // Catches the models skipped for an empty path: they are not counted, so the totals
            // differ.
            if (size != temp) {
                TZLog.d(TAG, "isShowBtnLayout...size=" + size + "; temp=" + temp);
                isFilesAllExist = false;
            }
        }

        return isFilesAllExist;
    }
}
