/*
 * Builds timestamped log file names and chooses the directory that logging writes to.
 */
package tzim.cpp;

import android.content.Context;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class LogFileNames {
    public static final String createLogFileName(boolean createNewFile) {
        SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US);
        String dateStr = dt.format(new Date());
        // The name is the current local time in the pattern plus ".log", or plus "_0.log" when
        // createNewFile is true.
        return !createNewFile ? (dateStr + ".log") : (dateStr.toString() + "_0.log");
    }

    public static final String getLogDirectory(Context applicationContext) {
        String logDirectory;
        // External storage may give null, in which case the internal files directory is used; the
        // result always ends in "/log/".
        File filesDir = applicationContext.getExternalFilesDir(null);
        if (filesDir == null || (logDirectory = filesDir.getAbsolutePath()) == null) {
            logDirectory = applicationContext.getFilesDir().getAbsolutePath();
        }
        return logDirectory + "/log/";
    }
}
