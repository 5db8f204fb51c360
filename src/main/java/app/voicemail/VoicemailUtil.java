/*
 * Helpers for voicemail files. formatDuration renders seconds with minute and second marks.
 * getSaveFilePath builds the MP3 path for a number and a recording id, first making sure the
 * per-number directory from FilePathUtil exists.
 */
package app.voicemail;

import app.util.FilePathUtil;

import java.io.File;
import java.util.Locale;

import me.syvovik.app.im.log.TZLog;

public class VoicemailUtil {

    private static String tag = "VoicemailUtil";

    public static String formatDuration(int duration) {
        if (duration < 0) {
            duration = 0;
        }
        int seconds = duration % 60;
        // The % 60 drops whole hours: 125 gives "2'5''", 45 gives "45''", and 3725 also gives
        // "2'5''".
        int minutes = duration / 60 % 60;

        StringBuilder durationBuilder = new StringBuilder();
        if (minutes > 0) {
            return durationBuilder.append(String.format(Locale.US, "%d'%d''", minutes, seconds)).toString();
        } else {
            return durationBuilder.append(String.format(Locale.US, "%d''", seconds)).toString();
        }
    }

    public static String getDownloadPath(String encodedNumber, String billingNumber) {
        String path = FilePathUtil.getVoicemailDir(encodedNumber);
        File file = new File(path);
        // Errors while creating directories are only logged; the path is returned whether or not
        // the directory exists.
        if (!file.exists()) {
            TZLog.d(tag, "GetDownloadPathForVoicemail...!file.exists()");
            try {
                file.mkdirs();
            } catch (Exception e) {
                TZLog.e(tag, "GetDownloadPathForVoicemail Exception:" + e);
            }
        }

        if (!file.getParentFile().exists()) {
            TZLog.d(tag, "GetDownloadPathForVoicemail...!file.getParentFile().exists()");
            try {
                file.getParentFile().mkdirs();
            } catch (Exception e) {
                TZLog.e(tag, "GetDownloadPathForVoicemail Exception:" + e);
            }
        }

        return path;
    }

    public static String getSaveFilePath(String number, String recordingId) {
        if (number == null) {
            return null;
        }

        // Example: number "1|234" with id "77" gives the file name "1_234-77.mp3", which is
        // appended to the directory string with no separator added.
        String encodedNumber = number.replace("|", "_");
        String path = VoicemailUtil.getDownloadPath(encodedNumber, recordingId);
        String filePath = path + String.format("%s-%s", encodedNumber, recordingId) + ".mp3";
        TZLog.d(tag, "getSaveFilePathForVoicemail...fullPath=" + filePath);
        return filePath;
    }
}
