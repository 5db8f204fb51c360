package app.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;


import me.syvovik.app.im.log.TZLog;

import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.AesKeyStrength;
import net.lingala.zip4j.model.enums.EncryptionMethod;

/**
 * Zip archives: packing files (for logs and reports), unpacking assets, and the backup archives,
 * which zip4j writes with AES-encrypted entries under the owner's password, so that only the same
 * account restores them.
 */
public class ZipUtils {
    private static final String TAG = "ZipUtils";

    /** Packs files into a new archive at zipPath; false when it cannot be written. */
    public static boolean zip(String zipPath, File[] files) {
        return zipFiles(zipPath, files);
    }

    public static boolean zipFiles(String zipPath, File[] files) {
        if (zipPath == null || files == null) {
            return false;
        }
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath))) {
            for (File file : files) {
                if (file == null || !file.isFile()) {
                    continue;
                }
                out.putNextEntry(new ZipEntry(file.getName()));
                copy(new FileInputStream(file), out, true);
                out.closeEntry();
            }
            return true;
        } catch (IOException e) {
            TZLog.e(TAG, "zip " + zipPath + ": " + e);
            return false;
        }
    }

    /** Unpacks an archive stream into dir (closing the stream). */
    public static void unzip(InputStream in, String dir) throws IOException {
        File target = new File(dir);
        target.mkdirs();
        try (ZipInputStream zin = new ZipInputStream(in)) {
            ZipEntry entry;
            while ((entry = zin.getNextEntry()) != null) {
                File out = safeFile(target, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                if (out.getParentFile() != null) {
                    out.getParentFile().mkdirs();
                }
                try (OutputStream os = new FileOutputStream(out)) {
                    copy(zin, os, false);
                }
            }
        }
    }

    /**
     * Adds the file, encrypted (AES) with password, to the backup archive at zipPath (made when it
     * does not exist yet; the entries already in it are kept, one of the same name is replaced);
     * false when it cannot be written.
     */
    public static boolean zipFile(String srcPath, String zipPath, String password) {
        File src = new File(srcPath);
        if (!src.isFile()) {
            return true;
        }
        ZipParameters parameters = new ZipParameters();
        parameters.setEncryptFiles(true);
        parameters.setEncryptionMethod(EncryptionMethod.AES);
        parameters.setAesKeyStrength(AesKeyStrength.KEY_STRENGTH_256);
        try (net.lingala.zip4j.ZipFile zip = new net.lingala.zip4j.ZipFile(zipPath, passwordChars(password))) {
            zip.addFile(src, parameters);
            return true;
        } catch (IOException e) {
            TZLog.e(TAG, "zipFile " + srcPath + ": " + e);
            return false;
        }
    }

    /**
     * Unpacks backup archives (the one at path, or every .dat archive in the folder at path) into
     * the folder they are in, decrypting with password.
     */
    public static void unzipFile(String path, String password) throws net.lingala.zip4j.exception.ZipException {
        File base = new File(path);
        File[] archives = base.isDirectory() ? base.listFiles() : new File[]{base};
        if (archives == null) {
            throw new net.lingala.zip4j.exception.ZipException("no backup archive at " + path);
        }
        for (File archive : archives) {
            if (!archive.isFile() || (base.isDirectory() && !archive.getName().endsWith(".dat"))) {
                continue;
            }
            try (net.lingala.zip4j.ZipFile zip = new net.lingala.zip4j.ZipFile(archive, passwordChars(password))) {
                zip.extractAll(archive.getParentFile().getAbsolutePath());
            } catch (net.lingala.zip4j.exception.ZipException e) {
                throw e;
            } catch (IOException e) {
                throw new net.lingala.zip4j.exception.ZipException("cannot restore " + archive + ": " + e);
            }
        }
    }

    private static char[] passwordChars(String password) {
        return (password == null ? "" : password).toCharArray();
    }

    private static File safeFile(File dir, String name) throws IOException {
        File file = new File(dir, name);
        String dirPath = dir.getCanonicalPath() + File.separator;
        if (!file.getCanonicalPath().startsWith(dirPath)) {
            throw new ZipException("entry outside the target folder: " + name);
        }
        return file;
    }

    private static void copy(InputStream in, OutputStream out, boolean closeIn) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            if (closeIn) {
                in.close();
            }
        }
    }
}
