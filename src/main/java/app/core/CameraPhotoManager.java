/*
 * Drives the profile-picture flow: a menu offers picking an existing image or taking a new photo,
 * and the matching system picker, camera or crop screen is started with a distinct request code. A
 * single shared instance keeps the current capture target in photoFile and photoPath. takePhoto
 * sets these fields, startClipCapturePhoto later reads them to crop, and the cleanup tasks clear
 * them on a background executor. The expected order is showChooser, then pickImage or takePhoto,
 * then cropping, then loadRotatedBitmap to decode the result and uploadHeadImage to send the
 * bytes. Upload outcomes are announced to other components as EventBus events posted by
 * uploadCallback.
 */
package app.core;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import app.data.setting.FlagTimeHolder;
import app.data.setting.ToggleCallback;
import app.dialog.MenuDialogs;
import app.resources.AppResources;
import app.util.AppStorage;
import app.util.FileUris;
import app.util.ImageTools;
import app.util.TaskExecutor;

import com.hjq.permissions.XXPermissions;
import com.hjq.permissions.OnPermissionCallback;

import java.io.File;
import java.util.List;

import me.elrania.app.im.activity.ImageCropActivity;
import me.elrania.app.im.headimg.HeadImgMgr;
import me.syvovik.app.im.log.TZLog;

/**
 * Used as a lazily created singleton, so the photo fields below are shared by every caller of
 * getInstance.
 */
public class CameraPhotoManager {
    /**
     * These three codes go to startActivityForResult, and the activity's result handler tells
     * camera, pick and crop results apart by them.
     */
    public static final int REQUEST_CODE_CAMERA = 6020;
    public static final int REQUEST_CODE_PICK_PHOTO = 6021;
    public static final int REQUEST_CODE_CLIP_PHOTO = 6022;
    public static String TAG = "CameraPhotoManager";
    /**
     * tempPath is the output target handed to the picker and the file deleteTempFile removes;
     * clipPath is where the crop screen writes its output.
     */
    public static final String tempPath = AppStorage.rootPath + "temp.jpg";
    public static final String clipPath = AppStorage.rootPath + "clip.jpg";
    public static final String photoDir = AppStorage.mediaPath;
    /**
     * Volatile so that the double-checked read in getInstance sees a fully constructed object.
     */
    public static volatile CameraPhotoManager instance;
    /**
     * Describes the most recent capture target; both fields are replaced together by
     * preparePhotoFile and generatePhotoPath.
     */
    public File photoFile;
    public String photoPath;
    /**
     * On completion the ringing flag is set only when the upload was not canceled, and a
     * FlagTimeHolder carrying the cancel state is posted either way; a cancellation posts a
     * ToggleCallback instead.
     */
    public HdImageManager.UploadCallback uploadCallback = new HdImageManager.UploadCallback() {
        public boolean canceled = false;

        @Override
        public void onUploadComplete(long userOrGroupId) {
            if (!this.isUploadCanceled()) {
                AppInfo.getInstance().setRinging(true);
            }
            FlagTimeHolder f = new FlagTimeHolder();
            f.setFlag(isUploadCanceled());
            org.greenrobot.eventbus.EventBus.getDefault().post(f);
        }

        @Override
        public boolean isUploadCanceled() {
            return this.canceled;
        }

        @Override
        public void onUploadCanceled(long userOrGroupId) {
            ToggleCallback event = new ToggleCallback();
            org.greenrobot.eventbus.EventBus.getDefault().post(event);
        }
    };

    /**
     * The first null check skips locking once the instance exists; the second, inside the lock,
     * stops two racing threads from each creating one.
     */
    public static CameraPhotoManager getInstance() {
        if (instance == null) {
            synchronized (CameraPhotoManager.class) {
                if (instance == null) {
                    instance = new CameraPhotoManager();
                }
            }
        }
        return instance;
    }

    /**
     * Only the media-images permission is requested here; the chooser opens from onGranted without
     * looking at the all flag.
     */
    public void requestPermissionAndShowChooser(final Activity activity) {
        XXPermissions request = XXPermissions.with(activity);
        request.permission("android.permission.READ_MEDIA_IMAGES");
        request.request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                CameraPhotoManager.this.showChooser(activity);
            }
        });
    }

    // Offers a choice between picking an existing image and taking a new photo.
    public final void showChooser(final Activity activity) {
        // Removes leftovers of an earlier attempt before a new one starts; the deletion is queued,
        // so it may finish after the menu is already shown.
        cleanupFiles();
        final String firstItem = activity.getResources().getString(AppResources.StringIds.messages_chat_choose_exist);
        final String secondItem = activity.getResources().getString(AppResources.StringIds.messages_chat_choose_photo_new);
        String[] items = new String[]{firstItem, secondItem};
        // The listener receives the labels themselves, because it matches the selection by text
        // rather than by position.
        MenuDialogs.showMenuDialog(activity, null, null, items, null,
                new ChooserCallback(this, items, firstItem, activity, secondItem));
    }

    /**
     * generatePhotoPath updates photoPath, and the missing parent directories are created so the
     * camera app has somewhere to write; the result of mkdirs is not checked.
     */
    public File preparePhotoFile() {
        this.photoFile = new File(this.generatePhotoPath());
        if (!this.photoFile.getParentFile().exists()) {
            this.photoFile.getParentFile().mkdirs();
        }

        return this.photoFile;
    }

    public String generatePhotoPath() {
        // ImageTools supplies a fresh file name on each call, so every capture gets its own path
        // under the media directory.
        this.photoPath = photoDir + ImageTools.generateImageFileName();
        return this.photoPath;
    }

    public File getPhotoFile() {
        return this.photoFile;
    }

    public String getPhotoPath() {
        return this.photoPath;
    }

    public void cleanupFiles() {
        this.deleteTakePhotoFile();
        this.deleteTempFile();
    }

    public void deleteTakePhotoFile() {
        TZLog.d(TAG, "deleteTakePhotoFile " + this.photoPath);
        // Captured before queueing so that the task deletes the file that was current at call
        // time, even if the fields change before it runs.
        final File oldFile = this.photoFile;
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Only a non-empty file is deleted; the fields are cleared unless a new photo
                // file has been prepared since this cleanup was queued.
                if (oldFile != null && oldFile.length() > 0L) {
                    oldFile.delete();
                }

                if (CameraPhotoManager.this.photoFile == oldFile) {
                    CameraPhotoManager.this.photoFile = null;
                    CameraPhotoManager.this.photoPath = null;
                }
            }
        });
    }

    public void deleteTempFile() {
        TZLog.d(TAG, "deleteTempFile ");
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The fixed tempPath is deleted whenever it exists, whatever its size.
                    File file = new File(CameraPhotoManager.tempPath);
                    if (file.exists()) {
                        file.delete();
                    }
                } catch (Exception e) {
                    TZLog.e(CameraPhotoManager.TAG, "initialize failed " + e.getMessage());
                }

            }
        });
    }

    public void pickImage(Activity activity) {
        if (!AppStorage.isStorageMounted()) {
            Toast.makeText(activity, activity.getResources().getString(AppResources.StringIds.no_sdcard), Toast.LENGTH_SHORT).show();
        } else {
            // The picker's output extra points at tempPath, the same file that deleteTempFile
            // later removes.
            File pickFile = new File(tempPath);
            Uri pickUri = FileUris.getFileUri(activity, pickFile);
            this.startPickActivity(activity, pickUri);
        }
    }

    public void startPickActivity(Activity activity, Uri pickUri) {
        try {
            Intent intent = new Intent("android.intent.action.PICK");
            intent.setType("image/*");
            intent.putExtra("output", pickUri);
            // Failures to launch, such as having no app that handles the intent, are only printed,
            // so the user sees nothing happen.
            activity.startActivityForResult(intent, REQUEST_CODE_PICK_PHOTO);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void takePhoto(Activity activity) {
        if (!AppStorage.isStorageMounted()) {
            Toast.makeText(activity, activity.getResources().getString(AppResources.StringIds.no_sdcard), Toast.LENGTH_SHORT).show();
        } else {
            // The capture target is replaced before the camera starts, which is what lets the
            // later crop step find this file through getPhotoFile.
            File photoFile = this.preparePhotoFile();
            this.startCameraIntent(activity, photoFile);
        }

    }

    public void startCameraIntent(Activity activity, File photoFile) {
        TZLog.d(TAG, "takePhoto  " + this.getPhotoPath());
        // The mount state is checked again because this public method can be called without going
        // through takePhoto.
        if (AppStorage.isStorageMounted()) {
            try {
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                intent.putExtra("android.intent.extra.sizeLimit", 1024);
                intent.putExtra("return-data", true);
                Uri uri = FileUris.getFileUri(activity, photoFile);
                intent.putExtra("output", uri);
                // Grant read and write access to the output URI
                intent.addFlags(1);
                intent.addFlags(2);

                activity.startActivityForResult(intent, REQUEST_CODE_CAMERA);
            } catch (Exception exception) {
                TZLog.i(TAG, "takePhoto, exception:" + exception.toString());
            }
        } else {
            TZLog.i(TAG, "takePhoto, sd card un mounted!");
        }

    }

    public void startClipCapturePhoto(Activity activity) {
        File file = this.getPhotoFile();
        // A capture that was abandoned leaves the file empty or missing, and File.length() returns
        // 0 for a missing file, so both cases are logged and skipped.
        if (file != null && file.length() > 0L) {
            Uri sourceUri = FileUris.getFileUri(activity, file);
            String path = this.getPhotoPath();
            startClipActivity(activity, sourceUri, path);
        } else {
            TZLog.e(TAG, " startClipCapturePhoto failed : " + this.getPhotoPath());
        }
    }

    public void startClipActivity(Activity activity, Uri sourceUri, String path) {
        // Any one of a null activity, a null URI, or a null or empty path stops the crop and only
        // logs.
        if (activity != null && sourceUri != null && !TextUtils.isEmpty(path)) {
            // The crop screen receives the source path along with clipPath as its output location.
            ImageCropActivity.startCropForResult(activity, REQUEST_CODE_CLIP_PHOTO, sourceUri.toString(), path, clipPath);
        } else {
            TZLog.e(TAG, " startClipPhoto failed : " + path);
        }
    }


    /**
     * The clipPath parameter shadows the static field. The image is decoded from clipPath, while
     * the rotation is read from the original path; a photo whose recorded degree is 90 is returned
     * turned by 90. A null decode is returned unrotated.
     */
    public static Bitmap loadRotatedBitmap(Activity activity, String clipPath, String path) {
        Uri recordFileUri = Uri.parse(clipPath);
        Bitmap bitmap = ImageTools.decodeUriAsBitmap(recordFileUri, activity);
        int degree = ImageTools.getBitmapDegree(path);
        if (bitmap != null) {
            bitmap = ImageTools.rotateBitmap(bitmap, degree);
        }
        return bitmap;
    }
    public void uploadHeadImage(byte[] photo) {
        // Uploads for the current user's number, and the outcome is reported through
        // uploadCallback's events.
        HeadImgMgr.getInstance().uploadHeadImg(AppInfo.getInstance().getUserNumberLong(), HeadImgMgr.HeaderType.Elrania, photo, 3, this.uploadCallback);
    }

}
