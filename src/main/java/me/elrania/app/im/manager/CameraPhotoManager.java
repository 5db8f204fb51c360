/*
 * Gets a head image either by camera capture into a newly named file under the photo directory, or
 * by a gallery pick aimed at a fixed temp file. It then crops the image into a fixed clip file and
 * uploads the bytes through HeadImgMgr. A single shared instance holds photoFile and photoFileName
 * between starting the camera and handling its result. createPhotoFile must run before takePhoto,
 * and clipCapturedPhoto reads what it stored. The choose dialog first clears files left by earlier
 * runs.
 */
package me.elrania.app.im.manager;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import lib.app.core.im.dialog.DialogUtil;
import im.core.app.shared.manager.BalanceManager;
import lib.app.core.im.manager.ChoosePhotoDialogListener;
import lib.app.core.im.manager.DeleteTakePhotoFileTask;
import lib.app.core.im.manager.DeleteTempFileTask;
import lib.app.core.im.manager.HeadImageUploadCallback;
import lib.app.core.im.manager.ImageUploader;
import app.resources.StringIds;
import lib.app.core.im.util.FileProviderUtil;
import lib.app.core.im.util.ImageUtil;
import lib.app.core.im.util.StorageUtil;
import app.util.TaskExecutor;

import static app.core.CameraPhotoManager.REQUEST_CODE_CAMERA;
import static app.core.CameraPhotoManager.REQUEST_CODE_CLIP_PHOTO;
import static app.core.CameraPhotoManager.REQUEST_CODE_PICK_PHOTO;

import java.io.File;

import me.elrania.app.im.activity.ImageCropActivity;
import me.elrania.app.im.baselib.permission.annotation.CheckPermission;
import me.elrania.app.im.headimg.HeadImgMgr;
import me.syvovik.app.im.log.TZLog;

public class CameraPhotoManager {
    /**
     * Fixed path, so every gallery pick reuses the same file and overwrites the previous one.
     */
    public static final String tempPhotoPath = StorageUtil.IMAGE_DIR + "temp.jpg";
    /**
     * Output path handed to ImageCropActivity for every crop, whatever the source.
     */
    public static final String clipPhotoPath = StorageUtil.IMAGE_DIR + "clip.jpg";
    public static final String photoDir = StorageUtil.PHOTO_DIR;
    /**
     * Holds the full path (photoDir plus generated name), not a bare name; it is rewritten by each
     * generatePhotoPath call.
     */
    public String photoFileName;
    /**
     * Null until createPhotoFile first runs; clipCapturedPhoto treats null as a failed capture.
     */
    public File photoFile;
    public static volatile CameraPhotoManager instance;
    public static String logTag = "CameraPhotoManager";

    /**
     * Bound to this instance and reused for every uploadHeadImage call.
     */
    public ImageUploader.UploadCallback uploadCallback = new HeadImageUploadCallback(this);

    /**
     * Double-checked locking: the volatile field lets the unsynchronized first check see a fully
     * built instance, and the lock keeps two threads from both creating one.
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
     * 删除拍照产生的原始图片
     */
    public void deleteTakePhotoFile() {
        TZLog.d(logTag, "deleteTakePhotoFile " + photoFileName);
        // Deletion runs on TaskExecutor, so the file may still exist when this method returns.
        TaskExecutor.getInstance().execute(new DeleteTakePhotoFileTask(this));
    }

    /**
     * 删除临时拍照产生的图片
     */
    public void deleteTempFile() {
        TZLog.d(logTag, "deleteTempFile ");
        TaskExecutor.getInstance().execute(new DeleteTempFileTask(this));
    }

    /**
     * 创建一个拍照后存放图片信息的文件File
     */
    public File createPhotoFile() {
        // Each call generates a fresh path and replaces both fields, so any earlier capture path
        // is no longer tracked here.
        photoFile = new File(generatePhotoPath());
        // Missing directories are created; the result of mkdirs is not checked.
        if (!photoFile.getParentFile().exists()) {
            photoFile.getParentFile().mkdirs();
        }
        return photoFile;
    }

    /**
     * 生成图片的地址
     */
    public String generatePhotoPath() {
        photoFileName = photoDir + ImageUtil.createPhotoFileName();
        return photoFileName;
    }

    public File getPhotoFile() {
        return photoFile;
    }

    public String getPhotoPath() {
        return photoFileName;
    }

    public void clearTempFiles() {
        //删除已经拍照生成的图片
        deleteTakePhotoFile();
        deleteTempFile();
    }

    /**
     * 拍照过后的截图
     */
    public void clipCapturedPhoto(final Activity activity) {
        final File photo = getPhotoFile();
        // A missing or zero-length file means no capture was started or the camera wrote nothing,
        // so cropping is skipped and only logged.
        if (photo != null && photo.length() > 0) {
            // The crop reads from the content URI; the plain path goes along as strPicPath.
            clipPhoto(activity, FileProviderUtil.getUriForFile(activity, photo), getPhotoPath());
        } else {
            TZLog.e(logTag, " startClipCapturePhoto failed : " + getPhotoPath());
        }
    }

    /**
     * 直接调用拍照的功能
     *
     */
    @CheckPermission(permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    public void startCapturePhotos(Activity activity) {
        takePhotoIfSdCard(this, activity);
    }

    /**
     * 弹出拍照对话框，拍照或者从本地图库里选取
     */

    @CheckPermission(permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    public void createChoosePhotoView(Activity activity) {
        showChooseDialog(this, activity);
    }

    /**
     * 拍照功能
     *
     * @param photoFile
     *            保存图片对应的File
     */
    public void takePhoto(Activity activity, File photoFile) {
        TZLog.d(logTag, "takePhoto  " + getPhotoPath());
        // Unlike takePhotoIfSdCard, both failure paths here only log and show the user nothing.
        if (StorageUtil.isSdCardAvailable() == true) {
            try {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 1024);
                intent.putExtra("return-data", true);
                // The camera app writes to this FileProvider URI; the read and write grant flags
                // let it open the file.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProviderUtil.getUriForFile(activity, photoFile));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                activity.startActivityForResult(intent, REQUEST_CODE_CAMERA);

            } catch (Exception e) {
                TZLog.i(logTag, "takePhoto, exception:" + e.toString());
            }
        } else {
            TZLog.i(logTag, "takePhoto, sd card un mounted!");
        }
    }

    /**
     * 从图库选取图片，输出到临时文件
     */
    public void takePhotoToTemp(Activity activity) {
        if (!StorageUtil.isSdCardAvailable()) {
            Toast.makeText(activity, activity.getResources().getString(StringIds.no_sdcard), Toast.LENGTH_SHORT).show();
            return;
        }
        // The temp file is not created here; only its URI is passed as the pick output.
        File tempFile = new File(tempPhotoPath);
        pickPhoto(activity, FileProviderUtil.getUriForFile(activity, tempFile));
    }

    public void pickPhoto(Activity activity, Uri imgUri) {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
            activity.startActivityForResult(intent, REQUEST_CODE_PICK_PHOTO);
        } catch (Exception e1) {
            // Pick failures are only printed, so the caller gets no result or error.
            e1.printStackTrace();
        }
    }

    public void clipPhoto(Activity context, Uri uri, String strPicPath) {
        // Context, URI and a non-empty path are all required; otherwise the crop is not started
        // and only a log line is written.
        if (context != null && uri != null && !TextUtils.isEmpty(strPicPath)) {
            ImageCropActivity.startForResult(context, REQUEST_CODE_CLIP_PHOTO, uri.toString(), strPicPath, clipPhotoPath);
        } else {
            TZLog.e(logTag, " startClipPhoto failed : " + strPicPath);
        }
    }

    private static void takePhotoIfSdCard(CameraPhotoManager cropController, Activity activity) {
        if (!StorageUtil.isSdCardAvailable()) {
            Toast.makeText(activity, activity.getResources().getString(StringIds.no_sdcard), Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        // Storage is checked before a photo file is created, so nothing is written when storage is
        // unavailable.
        cropController.takePhoto(activity, cropController.createPhotoFile());
    }

    private static void showChooseDialog(CameraPhotoManager cropController, final Activity activity) {
        // Earlier capture and temp files are queued for deletion before the user picks a new
        // source.
        cropController.clearTempFiles();
        final String strExist = activity.getResources().getString(StringIds.messages_chat_choose_exist);
        final String strNew = activity.getResources().getString(StringIds.messages_chat_choose_photo_new);
        // The listener receives these labels along with the array, so it can tell which entry was
        // chosen by its text.
        String[] actions = new String[]{strExist, strNew};
        DialogUtil.showListDialog(activity, null, null, actions, null, new ChoosePhotoDialogListener(cropController, actions, strExist, activity, strNew));
    }

    public static Bitmap loadRotatedBitmap(Activity context, String filePath, String thumbPath) {
        // The bitmap is decoded from filePath, but the rotation angle is read from thumbPath, so
        // both must refer to the same image. A null bitmap is returned as is, without rotation.
        Bitmap photo = ImageUtil.decodeBitmap(Uri.parse(filePath), context);
        int degree = ImageUtil.readPictureDegree(thumbPath);
        if (photo != null) {
            photo = ImageUtil.rotateBitmap(photo, degree);
        }
        return photo;
    }


    public void uploadHeadImage(byte[] uploadImg) {
        // Uploads for the current user id with header type Elrania and the fixed argument 3; the
        // result is reported to uploadCallback.
        HeadImgMgr.getInstance().uploadHeadImage(BalanceManager.getInstance().getUserId(), HeadImgMgr.HeaderType.Elrania, uploadImg, 3, this.uploadCallback);
    }
}
