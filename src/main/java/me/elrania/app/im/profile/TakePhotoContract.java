package me.elrania.app.im.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.activity.result.contract.ActivityResultContract;

import app.core.CameraPhotoManager;
import app.util.FileUris;

import java.io.File;

import kotlin.Unit;

/**
 * Takes a photo with the camera app into a new file from CameraPhotoManager. The result is that
 * file's Uri, or null when the user cancelled or the camera wrote nothing.
 */
public class TakePhotoContract extends ActivityResultContract<Unit, Uri> {
    public File photoFile;

    @Override
    public Intent createIntent(Context context, Unit input) {
        photoFile = CameraPhotoManager.getInstance().preparePhotoFile();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUris.getFileUri(context, photoFile));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    @Override
    public Uri parseResult(int resultCode, Intent intent) {
        if (resultCode != Activity.RESULT_OK || photoFile == null || !photoFile.exists() || photoFile.length() == 0) {
            return null;
        }
        return Uri.fromFile(photoFile);
    }
}
