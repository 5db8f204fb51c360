package lib.app.core.im.util;

import android.os.Environment;

import app.util.AppStorage;

/**
 * Where the app keeps files on shared storage, and whether that storage can be used now. The
 * folders sit under the app's storage root (AppStorage) and end with "/".
 */
public class StorageUtil {
    public static String externalStoragePath = AppStorage.getRootPath();
    public static String IMAGE_DIR = externalStoragePath + "image/";
    public static String PHOTO_DIR = externalStoragePath + "photo/";

    public static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isSdCardAvailable() {
        return AppStorage.isStorageMounted();
    }
}
