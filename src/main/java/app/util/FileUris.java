package app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.log.TZLog;

/**
 * Content URIs for the app's files, to hand to other apps (camera, crop, mail, player). From
 * Android 7 a file:// URI may not leave the app, so the app's FileProvider (authority
 * "&lt;package&gt;.fileprovider") is used there; a file the provider does not cover, or an older
 * Android, gets a plain file URI.
 */
public class FileUris {
    private static final String TAG = "FileUris";

    public static String getAuthority(Context context) {
        return context.getPackageName() + ".fileprovider";
    }

    public static Uri getFileUri(Context context, File file) {
        if (file == null) {
            return null;
        }
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return Uri.fromFile(file);
        }
        try {
            return FileProvider.getUriForFile(context, getAuthority(context), file);
        } catch (IllegalArgumentException e) {
            TZLog.w(TAG, "getFileUri not shared by the provider: " + file.getAbsolutePath());
            return Uri.fromFile(file);
        }
    }

    /**
     * The same, through the application context.
     */
    public static Uri getAppFileUri(File file) {
        return getFileUri(DTApplication.getInstance(), file);
    }

    /**
     * Sets the file as the intent's data with the MIME type and lets the receiving app read it.
     * Returns the same intent.
     */
    public static Intent attachFileToIntent(Context context, File file, Intent intent, String mimeType) {
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW);
        }
        Uri uri = getFileUri(context, file);
        intent.setDataAndType(uri, mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }
}
