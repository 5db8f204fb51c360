/*
 * Turns a chooser menu choice into an action by matching the selected label: the existing-image
 * label starts the picker, and the new-photo label requests camera and media permissions before
 * capturing.
 */
package app.core;

import android.app.Activity;

import app.dialog.MenuDialogs;

import com.hjq.permissions.XXPermissions;

public class ChooserCallback implements MenuDialogs.MenuSelectListener {
    public final String[] options;
    public final String existLabel;
    public final String newLabel;
    public final Activity activity;
    public final CameraPhotoManager manager;

    public ChooserCallback(CameraPhotoManager manager, String[] options, String existLabel, Activity activity, String newLabel) {
        this.manager = manager;
        this.options = options;
        this.existLabel = existLabel;
        this.activity = activity;
        this.newLabel = newLabel;
    }

    @Override
    public void onItemSelected(int which) {
        // An index at or beyond the number of options is ignored.
        if (which >= options.length) return;
        String item = options[which];
        // The existing-image label is checked first, so if both labels had the same text, picking
        // would win.
        if (item.equals(existLabel)) {
            manager.pickImage(activity);
            return;
        }
        if (item.equals(newLabel)) {
            XXPermissions request = XXPermissions.with(activity);
            request.permission(
                    "android.permission.CAMERA",
                    "android.permission.READ_MEDIA_IMAGES"
            );
            request.request(new ChooserPermissionListener(this));
        }
    }
}
