package me.elrania.app.im.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.activity.result.contract.ActivityResultContract;

import app.core.CameraPhotoManager;
import app.util.FileUris;
import app.util.PreferenceStore;

import java.io.File;

import kotlin.Unit;

/**
 * Takes a photo with the camera app into a new file from CameraPhotoManager. The result is that
 * file's Uri, or null when the user cancelled or the camera wrote nothing.
 */
public class TakePhotoContract extends ActivityResultContract<Unit, Uri> {
    public File photoFile;
    /** Keeps the file's path for a contract made again after the process was killed behind the camera. */
    private static final String PHOTO_PATH_KEY = "takePhotoPath";

    @Override
    public Intent createIntent(Context context, Unit input) {
        photoFile = CameraPhotoManager.getInstance().preparePhotoFile();
        PreferenceStore.saveStringByKey(PHOTO_PATH_KEY, photoFile.getPath());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUris.getFileUri(context, photoFile));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    @Override
    public Uri parseResult(int resultCode, Intent intent) {
        if (photoFile == null && PreferenceStore.getStringByKey(PHOTO_PATH_KEY) != null) {
            photoFile = new File(PreferenceStore.getStringByKey(PHOTO_PATH_KEY));
        }
        if (resultCode != Activity.RESULT_OK || photoFile == null || !photoFile.exists() || photoFile.length() == 0) {
            return null;
        }
        return Uri.fromFile(photoFile);
    }
}
