/*
 * Turns a text payload into an encrypted upload. compressAndEncrypt writes the text to a temporary
 * file in the app's files directory, zips it, reads the zip back, and passes the bytes to
 * DtUtil.encryptAESData. It stores the returned string, prefixed with "2.", back into the same
 * value's key. collectAndSend runs that pipeline on a fresh ClientInfoValue and hands the
 * resulting key to the upload command. The helpers share no state; the steps are linked only by
 * file paths built from the value's key, so each file must be written before it is read.
 */
package app.core;

import app.util.AppStorage;
import app.util.ZipUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.lang.exception.ExceptionUtils;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.util.DtUtil;
import me.syvovik.app.im.log.TZLog;

public class ClientInfoCollector {

    /**
     * Reads the whole file into a buffer sized from File.length(). Returns null when the file does
     * not exist, or when opening or reading throws anything, and logs the stack trace. The stream
     * is closed in the finally block on every path, and a failure to close is only printed.
     */
    public static byte[] readFileBytes(String zipFilePath) {
        File zip = new File(zipFilePath);
        if (!zip.exists()) {
            return null;
        }
        DataInputStream input = null;
        byte[] bytes = new byte[(int) zip.length()];

        try {
            input = new DataInputStream(new FileInputStream(zip));
            int l = input.read(bytes);
            TZLog.d("ClientInfoCollector", "getCompressedData data in bytes = " + l);
        } catch (Throwable e) {
            TZLog.e("ClientInfoCollector", "getCompressed zipFilePath = " + zipFilePath + " e = " + ExceptionUtils.getStackTrace(e));
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bytes;
    }

    public static String getFilesDirPath() {
        File dir = null;
        // Prefers the app-specific external files directory when storage is mounted. Any exception
        // from that lookup is swallowed and, like a null result, falls through to internal
        // storage, so null comes back only when both directories are unavailable.
        if (AppStorage.isStorageMounted()) {
            try {
                dir = DTApplication.getInstance().getExternalFilesDir(null);
            } catch (Exception e) {

            }
        }
        if (dir == null) {
            dir = DTApplication.getInstance().getFilesDir(); // internal storage
        }
        if (dir != null) {
            return dir.getAbsolutePath();
        }
        return null;
    }

    /**
     * Writes the string's bytes in the platform default charset, replacing any existing file.
     * Every failure is swallowed, so a caller learns of it only when a later step finds no file.
     */
    public static void writeStringToFile(String s, String fileName) {
        DataOutputStream out = null;
        try {
            out = new DataOutputStream(new FileOutputStream(fileName));
            byte[] bytes = s.getBytes();
            out.write(bytes);
            out.close();
        } catch (Throwable e) {

        }
    }

    /**
     *  value 中的key 为文件名，value为文件的内容
     */

    public static void compressAndEncrypt(NamedValue value) {
        if (value == null) {
            return;
        }
        // The text to compress comes from getName(), while getKey() supplies the file name and
        // later receives the result. Null or empty text ends the call with the value untouched.
        String content = value.getName();
        if (content == null || content.length() == 0) {
            return;
        }

        if (getFilesDirPath() == null) {
            return;
        }

        // With key "abc" and files directory "/data/files", these become "/data/files/abc.tmp" and
        // "/data/files/abc.zip".
        String filePath = getFilesDirPath() + "/" + value.getKey() + ".tmp";
        String zipFilePath = getFilesDirPath() + "/" + value.getKey() + ".zip";

        File file = new File(filePath);
        File zipFile = new File(zipFilePath);
        // Files left by an earlier run are removed first, so the zip holds only this run's
        // content.
        if (file.exists()) {
            file.delete();
        }
        if (zipFile.exists()) {
            zipFile.delete();
        }
        //变成字符串写到本地
        writeStringToFile(content, filePath);
        //压缩写到本地
        File srcFiles[] = new File[1];
        srcFiles[0] = new File(filePath);
        ZipUtils.zip(zipFilePath, srcFiles);
        //对得到的数据进行AES 加密，最后得到字符串，然后保存在对象中

        byte[] bytes = readFileBytes(zipFilePath);
        if (bytes != null) {
            String str = DtUtil.encryptAESData(bytes);
            if (str != null) {
                // The key is replaced only when both the read and the encryption return non-null.
                // Line breaks are stripped from the returned string so the "2."-prefixed value
                // stays on a single line.
                value.setKey(("2." + str).replaceAll("\n", ""));
            }
        }

        // Both working files are removed whether or not encryption succeeded.
        if (file.exists()) {
            file.delete();
        }
        if (zipFile.exists()) {
            zipFile.delete();
        }

    }

    public static void collectAndSend() {
        ClientInfoValue value = new ClientInfoValue();
        compressAndEncrypt(value);
        // Only an encrypted result is uploaded; a failed step leaves the plain key and sends nothing.
        if (value.isEncrypted()) {
            me.elrania.app.im.datatype.DTAntiClientInfoCmd cmd = new me.elrania.app.im.datatype.DTAntiClientInfoCmd();
            cmd.setClientInfo(value.getKey());
            me.elrania.app.im.tp.TpClient.getInstance().uploadClientInfo(cmd);
        }
    }
}
