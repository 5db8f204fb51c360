package app.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import me.syvovik.app.im.log.TZLog;

/**
 * Zip archives: packing files (for logs and reports), unpacking assets, and the backup archives,
 * whose entries are encrypted with a key made from the owner's password (AES, a random IV in
 * front of each entry) so that only the same account restores them.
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
     * Adds the file, encrypted with password, to the backup archive at zipPath (made when it does
     * not exist yet; the entries already in it are kept).
     */
    public static void zipFile(String srcPath, String zipPath, String password) {
        File src = new File(srcPath);
        if (!src.isFile()) {
            return;
        }
        File zip = new File(zipPath);
        File tmp = new File(zipPath + ".tmp");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(tmp))) {
            if (zip.isFile()) {
                try (ZipFile old = new ZipFile(zip)) {
                    java.util.Enumeration<? extends ZipEntry> entries = old.entries();
                    while (entries.hasMoreElements()) {
                        ZipEntry e = entries.nextElement();
                        if (e.getName().equals(src.getName())) {
                            continue;
                        }
                        out.putNextEntry(new ZipEntry(e.getName()));
                        copy(old.getInputStream(e), out, true);
                        out.closeEntry();
                    }
                }
            }
            out.putNextEntry(new ZipEntry(src.getName()));
            out.write(crypt(Cipher.ENCRYPT_MODE, readAll(new FileInputStream(src)), password));
            out.closeEntry();
        } catch (Exception e) {
            TZLog.e(TAG, "zipFile " + srcPath + ": " + e);
            tmp.delete();
            return;
        }
        if (zip.exists()) {
            zip.delete();
        }
        tmp.renameTo(zip);
    }

    /**
     * Unpacks backup archives (the one at path, or every .dat archive in the folder at path) into
     * the folder they are in, decrypting with password.
     */
    public static void unzipFile(String path, String password) throws ZipException {
        File base = new File(path);
        File[] archives = base.isDirectory() ? base.listFiles() : new File[]{base};
        if (archives == null) {
            throw new ZipException("no backup archive at " + path);
        }
        for (File archive : archives) {
            if (!archive.isFile() || (base.isDirectory() && !archive.getName().endsWith(".dat"))) {
                continue;
            }
            File target = archive.getParentFile();
            try (ZipFile zip = new ZipFile(archive)) {
                java.util.Enumeration<? extends ZipEntry> entries = zip.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry e = entries.nextElement();
                    if (e.isDirectory()) {
                        continue;
                    }
                    byte[] plain = crypt(Cipher.DECRYPT_MODE, readAll(zip.getInputStream(e)), password);
                    try (OutputStream os = new FileOutputStream(safeFile(target, e.getName()))) {
                        os.write(plain);
                    }
                }
            } catch (ZipException e) {
                throw e;
            } catch (Exception e) {
                throw new ZipException("cannot restore " + archive + ": " + e);
            }
        }
    }

    private static File safeFile(File dir, String name) throws IOException {
        File file = new File(dir, name);
        String dirPath = dir.getCanonicalPath() + File.separator;
        if (!file.getCanonicalPath().startsWith(dirPath)) {
            throw new ZipException("entry outside the target folder: " + name);
        }
        return file;
    }

    private static byte[] crypt(int mode, byte[] data, String password) throws Exception {
        byte[] key = MessageDigest.getInstance("SHA-256").digest((password == null ? "" : password).getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        SecretKeySpec spec = new SecretKeySpec(key, 0, 16, "AES");
        if (mode == Cipher.ENCRYPT_MODE) {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            cipher.init(mode, spec, new IvParameterSpec(iv));
            byte[] enc = cipher.doFinal(data);
            byte[] out = new byte[16 + enc.length];
            System.arraycopy(iv, 0, out, 0, 16);
            System.arraycopy(enc, 0, out, 16, enc.length);
            return out;
        }
        if (data.length < 16) {
            throw new ZipException("broken backup entry");
        }
        cipher.init(mode, spec, new IvParameterSpec(data, 0, 16));
        return cipher.doFinal(data, 16, data.length - 16);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out, true);
        return out.toByteArray();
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
