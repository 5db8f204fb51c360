package im.app.core.lib.util;

import android.app.Activity;
import android.widget.EditText;

import app.util.AppStorage;
import app.util.ImageTools;
import app.util.KeyboardUtil;

import java.io.File;

/**
 * Small helpers for the map and search screens: a new image file path in the app's message
 * folder, and showing the keyboard for an edit field.
 */
public class AppUtil {

    /**
     * A not yet existing picture path in the message folder; the folder is created when missing.
     */
    public static String generateFilePath() {
        String dir = AppStorage.messagePath;
        if (dir == null || dir.isEmpty()) {
            dir = AppStorage.getRootPath();
        }
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        String name = ImageTools.generateImageFileName();
        File file = new File(folder, name);
        int n = 1;
        while (file.exists()) {
            file = new File(folder, name.replace(".jpg", "_" + n + ".jpg"));
            n++;
        }
        return file.getAbsolutePath();
    }

    public static void showKeyboard(Activity activity, EditText editText) {
        KeyboardUtil.showKeyboard(activity, editText);
    }
}
