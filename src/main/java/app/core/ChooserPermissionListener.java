/*
 * Starts the camera capture through the chooser's manager and activity once a permission request
 * reports success.
 */
package app.core;

import com.hjq.permissions.OnPermissionCallback;

import java.util.List;

public class ChooserPermissionListener implements OnPermissionCallback {

    public final ChooserCallback callback;

    public ChooserPermissionListener(ChooserCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onGranted(List<String> permissions, boolean all) {
        // When only some of the requested permissions are granted, nothing happens here.
        if (!all) return;
        callback.manager.takePhoto(callback.activity);
    }

}
