/*
 * Works out the app's storage directories once, when the class is first loaded, and offers small
 * file helpers that use them. The static block first picks a storage root from the external
 * storage state. It then builds a root directory from that, and every other path is that root plus
 * a subfolder name and a trailing slash. The directory helpers create these folders, check for
 * files and find parent paths. The text helpers read and write files inside defaultPath, so that
 * folder must exist before writing.
 */
package app.util;

import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import app.core.AppInfo;
import app.settings.AppConstants;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.util.DtUtil;
import me.syvovik.app.im.log.TZLog;

import org.apache.http.util.EncodingUtils;

public class AppStorage {
    public static String storageRoot;
    public static final String rootPath;
    public static final String flatPath;
    public static final String tempPhotoPath;
    public static String messagePath;
    public static String voicemailPath;
    public static String recordingPath;
    public static final String mediaPath;
    public static String defaultPath;

    public static String backupPath;

    static{
        // This must run before getRootPath, because the legacy branch of getRootPath concatenates
        // storageRoot. If the order were swapped, the root would begin with the text "null".
        storageRoot = getStorageRoot();
        rootPath = getRootPath();
        // rootPath always ends with "/", so plain concatenation gives a valid child path. For
        // example, "/x/files/" gives "/x/files/temp.jpg".
        tempPhotoPath = rootPath + "temp.jpg";

        messagePath = rootPath + "message/";
        voicemailPath = rootPath + "voicemail/";
        recordingPath = rootPath + "recording/";
        defaultPath = rootPath + "default/";
        flatPath = rootPath + "flat/";
        final String favoritePath = rootPath + "favorite/";
        mediaPath = rootPath + "media/";

        backupPath = rootPath + "backup/";
    }

    /**
     * judge whether a file exists at parentCatalog + fileName
     *
     * @param parentCatalog directory path, ending with a slash
     * @param fileName
     * @return true while exist;false while not exist
     */
    public static boolean fileExists(String parentCatalog, String fileName) {
        // The two parts are joined as plain strings, so a missing slash merges them. For example,
        // "/a/b" and "c.txt" checks "/a/bc.txt".
        File f = new File(parentCatalog + fileName);
        return f.exists();
    }

    /**
     * create the voicemail, default, log and message dirs
     */
    public static void createLogDirs() {
        // Each directory is created only when it is missing. Because mkdirs also creates missing
        // parents, the first call brings rootPath into existence as well.
        File file = null;
        file = new File(voicemailPath);
        if (!file.exists()) {
            try {
                file.mkdirs();
            } catch (Exception e) {
                String s = "initLog:" + e;
            }
        }
        file = new File(defaultPath);
        if (!file.exists()) {
            try {
                file.mkdirs();
            } catch (Exception e) {
                String s = "initLog:" + e;
            }
        }
        file = new File(TZLog.getLogDirPath());
        if (!file.exists()) {
            try {
                file.mkdirs();
            } catch (Exception e) {
                String s = "initLog:" + e;
            }
        }

        file = new File(messagePath);
        if (!file.exists()) {
            try {
                file.mkdirs();
            } catch (Exception e) {
                TZLog.e("Exception", "ImagePath...file.mkdirs():" + e);
            }
        }
    }

    /**
     * Takes the first "_"-separated token of the device brand name. One specific brand gets
     * "Camera"; every other case gets "DCIM/Camera", including a null name and an empty first
     * token such as "" or "_x".
     */
    public static String getCameraFolder() {
        String brandDeviceName = AppInfo.getInstance().getDeviceBrandName();
        if (brandDeviceName != null) {
            String[] brand_device = brandDeviceName.split("_");
            if (brand_device != null && brand_device[0] != null && !"".equals(brand_device[0])) {
                TZLog.i("CameraPath", String.format("devices[0] is %s", brand_device[0]));
                if ("Meizu".equals(brand_device[0])) {
                    return "Camera";
                }
            }
        }
        return "DCIM/Camera";
    }

    /**
     * Uses the same brand check as getCameraFolder, but that brand maps to "DCIM" here.
     */
    public static String getCameraRoot() {
        String brandDeviceName = AppInfo.getInstance().getDeviceBrandName();
        if (brandDeviceName != null) {
            String[] brand_device = brandDeviceName.split("_");
            if (brand_device != null && brand_device[0] != null && !"".equals(brand_device[0])) {
                TZLog.i("CameraPath", String.format("devices[0] is %s", brand_device[0]));
                if ("Meizu".equals(brand_device[0])) {
                    return "DCIM";
                }
            }
        }
        return "DCIM/Camera";
    }

    /**
     *  get the parent path from the path
     */
    public static String getParentPath(String path){
        // A null or empty path is returned unchanged. A path with no separator yields "".
        if(path == null || path.length() == 0){
            return path;
        }

        int index = path.lastIndexOf(File.separator);
        if(index == -1){
            return "";
        }

        // This keeps everything before the last separator. "/a/b/c.txt" gives "/a/b", "/a/b/"
        // gives "/a/b", and "/c.txt" gives "", because the index is 0.
        return path.substring(0, index);
    }


    /**
     * root directory of the app's files, ending with a slash
     */
    public static String getRootPath() {
        String root;
        // Under scoped storage the app-specific external files directory is used.
        // getExternalFilesDir returns null when shared storage is unavailable, and then internal
        // storage is used. Otherwise the root is a folder named by appShortName under storageRoot.
        if(usesScopedStorage()) {
            final File externalRoot = DTApplication.getInstance().getExternalFilesDir("");
            if (externalRoot != null) {
                root = externalRoot.getAbsolutePath() + "/";
            } else {
                root = DTApplication.getInstance().getFilesDir().getAbsolutePath() + "/";
            }
        } else {
            root = storageRoot + "/" + AppConstants.appShortName + "/";
        }

        String rootLog = "root path = " + root;
        return root;
    }

    public static String getStorageRoot() {
        try {
            // External storage is chosen when it is mounted or reported as not removable.
            // Otherwise the data directory is used, and any exception also falls back to the data
            // directory.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                    || !DtUtil.isExternalStorageRemovable()) {

                String externalStorage = Environment.getExternalStorageDirectory().toString();
                return externalStorage;
            } else {
                String dataStorage = Environment.getDataDirectory().toString();
                return dataStorage;
            }
        } catch (Exception e) {
            String dataStorage = Environment.getDataDirectory().toString();
            return dataStorage;
        }
    }

    public static boolean isStorageMounted() {
        boolean ret = false;
        try {
            // Uses the same condition as getStorageRoot, and gives false if the check throws.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                    || !DtUtil.isExternalStorageRemovable()) {
                ret = true;
            }

        } catch (Exception e) {
        }
        return ret;
    }


    /**
     * Creates the parent directory of the file path if it does not exist yet.
     */
    public static boolean ensureParentDir(String filePath){
        String pPath = getParentPath(filePath);
        // This is also false for a file directly under "/", because getParentPath gives "" there.
        if(pPath == null || pPath.length() == 0)
            return false;

        File file = new File(pPath);
        if(file.exists() && file.isDirectory()){
            return true;
        }else{
            // mkdirs returns false if it cannot create the directory, for example when a regular
            // file already has that name.
            return file.mkdirs();
        }
    }

    public static boolean usesScopedStorage() {
        // True only when external storage is mounted, the API level is 29 or higher, and the app
        // is not running in legacy storage mode.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
            && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
            && !Environment.isExternalStorageLegacy();
    }

    public static String readTextFile(String fileName) {
        String res="";
        // A null name gives "" and a missing file gives null. A read failure is printed and leaves
        // the result as "".
        if (fileName == null) {
            return "";
        }

        File file = new File(defaultPath, fileName);
        try{
            if(!file.exists()) {
                return null;
            }
            FileInputStream fin = new FileInputStream(file);
            try {
                int length = fin.available();
                byte [] buffer = new byte[length];
                fin.read(buffer);
                res = EncodingUtils.getString(buffer, "UFT-8");
            } finally {
                fin.close();
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return res;
    }

    public static void writeTextFile(String data, String fileName) {
        // The file is resolved under defaultPath. FileOutputStream without append replaces any
        // existing content. The text is encoded with the platform default charset. If defaultPath
        // does not exist, createNewFile throws and the error is only printed.
        File file = new File(defaultPath, fileName);
        try {
            if(!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream fout = new FileOutputStream(file);
            try {
                byte [] bytes = data.getBytes();
                fout.write(bytes);
            } finally {
                fout.close();
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }
}
