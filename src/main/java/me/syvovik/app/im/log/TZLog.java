package me.syvovik.app.im.log;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The app's logger. Every line goes to android.util.Log; once initLog has named a log directory,
 * each line is also appended, with a time stamp, to the current log file in that directory. A file
 * that grows past MAX_LOG_FILE_SIZE is closed and a new one begun (checkLogFileSize), and older
 * files can be packed into zip archives beside them (zipPreviousLogs).
 */
public class TZLog {
    private static final long MAX_LOG_FILE_SIZE = 5L * 1024 * 1024;
    private static final Object lock = new Object();

    private static volatile boolean dbg = false;
    private static String logDirPath = "";
    private static String logFilePath = "";
    private static FileWriter logWriter;

    public static void initLog(String logDir, boolean debug) {
        synchronized (lock) {
            dbg = dbg || debug;
            if (logDir == null) {
                return;
            }
            logDirPath = logDir.endsWith(File.separator) ? logDir : logDir + File.separator;
            new File(logDirPath).mkdirs();
            openNewLogFile();
        }
    }

    public static boolean isDbg() {
        return dbg;
    }

    public static void setDbg(boolean debug) {
        dbg = debug;
    }

    public static String getLogDirPath() {
        return logDirPath;
    }

    public static String getLogFilePath() {
        return logFilePath;
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
        write("V", tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
        write("D", tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
        write("I", tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
        write("W", tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
        write("E", tag, msg);
    }

    /** Starts a new log file when the current one has grown past MAX_LOG_FILE_SIZE. */
    public static void checkLogFileSize() {
        synchronized (lock) {
            if (logFilePath.isEmpty()) {
                return;
            }
            if (new File(logFilePath).length() > MAX_LOG_FILE_SIZE) {
                openNewLogFile();
            }
        }
    }

    /**
     * Packs each ".log" file in logDir into "name.log.zip" and removes the plain file. The file
     * being written now is left alone unless includeCurrent is set; keepOriginal keeps the plain
     * files beside their archives.
     */
    public static void zipPreviousLogs(String logDir, boolean includeCurrent, boolean keepOriginal) {
        if (logDir == null) {
            return;
        }
        File[] files = new File(logDir).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (!file.isFile() || !file.getName().endsWith(".log")) {
                continue;
            }
            boolean current = file.getAbsolutePath().equals(new File(logFilePath).getAbsolutePath());
            if (current && !includeCurrent) {
                continue;
            }
            synchronized (lock) {
                if (current) {
                    closeWriter();
                }
                if (zipFile(file, new File(file.getAbsolutePath() + ".zip")) && !keepOriginal) {
                    file.delete();
                }
                if (current) {
                    openNewLogFile();
                }
            }
        }
    }

    private static boolean zipFile(File src, File dest) {
        byte[] buffer = new byte[8192];
        try (InputStream in = new FileInputStream(src);
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(dest))) {
            out.putNextEntry(new ZipEntry(src.getName()));
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            out.closeEntry();
            return true;
        } catch (IOException e) {
            Log.e("TZLog", "zip " + src + " failed: " + e);
            return false;
        }
    }

    private static void openNewLogFile() {
        closeWriter();
        String name = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(new Date()) + ".log";
        File file = new File(logDirPath + name);
        try {
            logWriter = new FileWriter(file, true);
            logFilePath = file.getAbsolutePath();
        } catch (IOException e) {
            logWriter = null;
            Log.e("TZLog", "open log file " + file + " failed: " + e);
        }
    }

    private static void closeWriter() {
        if (logWriter != null) {
            try {
                logWriter.close();
            } catch (IOException ignored) {
            }
            logWriter = null;
        }
    }

    private static void write(String level, String tag, String msg) {
        if (logWriter == null) {
            return;
        }
        String stamp = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        synchronized (lock) {
            if (logWriter == null) {
                return;
            }
            try {
                logWriter.write(stamp + " " + level + "/" + tag + ": " + msg + "\n");
                logWriter.flush();
            } catch (IOException e) {
                closeWriter();
            }
        }
    }
}
