/*
 * Collects log files and packs them into a zip archive. checkLogFile lists a directory's files
 * whose names end with a suffix and orders them newest first. zipFiles writes each file of an
 * array as one entry of a new archive at a given path, giving the two current log files timestamp
 * names and keeping each entry's modification time. I/O failures in zipFiles are logged under the
 * ZipUtil tag, not thrown, so a failed call can leave a partial archive behind.
 */
package app.util2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import me.syvovik.app.im.log.TZLog;

public class LogZipUtil {
    /**
     * Returns null when the path is not a directory or when listFiles fails, and an empty array
     * when no name matches.
     */
    public static File[] checkLogFile(String path, final String suffix) {
        File[] listFiles;
        File dir = new File(path);
        if (dir.isDirectory() && (listFiles = dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File file, String str) {
                // Matches on the name alone and is case-sensitive; an empty suffix accepts every
                // entry, subdirectories included.
                return str.endsWith(suffix);
            }
        })) != null) {
            File[] fileArr = listFiles;
            // The legacy merge sort is requested before sorting
            System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
            // Any sort failure is swallowed, e.g. an inconsistent comparator when lastModified
            // values change mid-sort, and the array is returned in whatever order it reached; the
            // property set above applies to the whole process and stays set.
            try {
                Arrays.sort(fileArr, new Comparator<File>() {
                    @Override
                    public int compare(File file, File file2) {
                        // Orders by modification time, descending, so the newest files come first.
                        return Long.compare(file2.lastModified(), file.lastModified());
                    }
                });
            } catch (Exception unused) {
            }
            return fileArr;
        }
        return null;
    }

    /**
     * Replaces the archive at str: a regular file there is deleted first, while a directory at
     * that path makes the FileOutputStream fail, and that error is only logged.
     */
    public static void zipFiles(String
                                        str, File[] fileArr) {
        File file = new File(str);
        if (file.exists() && file.isFile()) {
            file.delete();
        }
        ZipOutputStream zipOutputStream = null;
        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            // One 1024-byte buffer is reused for every file; e.g. a 2500-byte log is copied in
            // reads of 1024, 1024 and 452 bytes before read returns -1.
            byte[] bArr = new byte[1024];
            FileOutputStream fileOutputStream2 = new FileOutputStream(str);
            try {
                zipOutputStream = new ZipOutputStream(fileOutputStream2);
                // Entries are written in array order; two files with the same entry name make
                // putNextEntry throw a ZipException, which the IOException branch below handles.
                for (int i = 0; i < fileArr.length; i++) {
                    fileInputStream = new FileInputStream(fileArr[i]);
                    String name = fileArr[i].getName();
                    // Current log files get a timestamped entry name
                    if ("elrania.log".equals(fileArr[i].getName())) {
                        // Each name takes its own new Date, so the two files can carry different
                        // seconds.
                        name = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(new Date()) + ".log";
                    } else if ("elrania-2.log".equals(fileArr[i].getName())) {
                        name = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(new Date()) + "-2.log";
                    }
                    ZipEntry zipEntry = new ZipEntry(name);
                    zipEntry.setTime(fileArr[i].lastModified());
                    zipOutputStream.putNextEntry(zipEntry);
                    while (true) {
                        int read = fileInputStream.read(bArr);
                        if (read <= 0) {
                            break;
                        }
                        zipOutputStream.write(bArr, 0, read);
                    }
                    zipOutputStream.closeEntry();
                    fileInputStream.close();
                }
                zipOutputStream.close();
                try {
                    zipOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    fileOutputStream2.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
                if (fileInputStream == null) {
                    return;
                }
                try {
                    fileInputStream.close();
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
            } catch (IOException e4) {
                // Storing the stream in the outer variable lets the cleanup below close it; the
                // method then returns normally, keeping whatever was already written.
                fileOutputStream = fileOutputStream2;
                TZLog.e("ZipUtil", e4 + " " + Arrays.toString(e4.getStackTrace()));
                if (zipOutputStream != null) {
                    try {
                        zipOutputStream.close();
                    } catch (IOException e5) {
                        e5.printStackTrace();
                    }
                }
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e6) {
                        e6.printStackTrace();
                    }
                }
                if (fileInputStream == null) {
                    return;
                }
                try {
                    fileInputStream.close();
                } catch (IOException e7) {
                    e7.printStackTrace();
                }
            } catch (Throwable th) {
                // Any other throwable, such as a NullPointerException from a null fileArr, closes
                // the streams and is rethrown to the caller.
                fileOutputStream = fileOutputStream2;
                if (zipOutputStream != null) {
                    try {
                        zipOutputStream.close();
                    } catch (IOException e8) {
                        e8.printStackTrace();
                    }
                }
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e9) {
                        e9.printStackTrace();
                    }
                }
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e10) {
                        e10.printStackTrace();
                    }
                }
                throw th;
            }
        } catch (IOException e11) {
            // Reached when the output stream cannot be opened, e.g. a missing parent directory;
            // the error is only logged.
            TZLog.e("ZipUtil", e11 + " " + Arrays.toString(e11.getStackTrace()));
        }
    }
}
