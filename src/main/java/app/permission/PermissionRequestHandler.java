package app.permission;

import android.Manifest;
import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hjq.permissions.IPermissionInterceptor;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.PermissionFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * PermissionRequestHandler is inherited IPermissionInterceptor to customize the authorization dialog.
 */
public class PermissionRequestHandler implements IPermissionInterceptor {

    /**
     * Launches the permission request. When ACCESS_FINE_LOCATION is needed on Android 12 or above,
     * the precise location guide dialog is shown first and the request is launched only after the
     * user allows or skips it.
     */
    @Override
    public void launchPermissionRequest(@NonNull final Activity activity, @NonNull final List<String> permissions,
            @Nullable final OnPermissionCallback finalCallback) {

        // False below Android 12 or for an empty list.
        boolean needsPreciseLocation = PermissionHelper.needsPreciseLocation(permissions);

        // Here the request waits for the guide dialog and is launched from onAllow or onSkip.
        if (needsPreciseLocation) {
            PreciseLocationDialog dialog = new PreciseLocationDialog(
                    activity, new PreciseLocationDialog.GuideListener() {
                @Override
                public void onAllow() {
                    // Launch the request once the user taps allow in the guide dialog
                    PermissionFragment.launch(activity,
                            new ArrayList<>(permissions),
                            PermissionRequestHandler.this,
                            finalCallback);
                }

                @Override
                public void onSkip() {
                    // Skipping the guide still asks the system, where the user may allow approximate location
                    PermissionFragment.launch(activity,
                            new ArrayList<>(permissions),
                            PermissionRequestHandler.this,
                            finalCallback);
                }
            });

            dialog.show();
        } else {
            // A new ArrayList copy is passed, so PermissionFragment.launch works on its own list rather than the
            // caller's.
            PermissionFragment.launch(activity,
                    new ArrayList<>(permissions),
                    PermissionRequestHandler.this,
                    finalCallback);
        }

    }

    /**
     * Shows a dialog guiding the user to the settings page for the denied permissions.
     */
    @Override
    public void deniedPermissionRequest(@NonNull final Activity activity, @NonNull final List<String> allPermissions,
            @NonNull final List<String> deniedList, final boolean isAllGranted, @Nullable final OnPermissionCallback finalCallback) {
        // Notify the callback of the denial through the default handling.
        IPermissionInterceptor.super.deniedPermissionRequest(activity, allPermissions, deniedList, isAllGranted, finalCallback);

        // The settings guide is shown only when isAllGranted is true. Otherwise this returns
        // without a dialog.
        if (!isAllGranted) {
            return;
        }

        // Only a denied list holding exactly POST_NOTIFICATIONS gets the notification dialog. Any
        // mix that includes it goes to the general dialog.
        if (deniedList.size() == 1
                && deniedList.get(0).equals(Manifest.permission.POST_NOTIFICATIONS)) {
            // Guide the user to the notification settings if only notification is missing.
            PermissionHelper.getInstance().showNotificationRationale(activity);
        } else {
            // Guide the user to the app settings if other dangerous permissions are missing.
            PermissionHelper.getInstance().showPermissionRationale(activity, deniedList.toArray(new String[0]));
        }
    }

    /**
     * Falls back to the default handling.
     */
    @Override
    public void grantedPermissionRequest(@NonNull final Activity activity, @NonNull final List<String> permissions,
            @NonNull final List<String> grantedList, final boolean isAllGranted, @Nullable final OnPermissionCallback finalCallback) {
        // Passes all arguments on to the default grantedPermissionRequest unchanged.
        IPermissionInterceptor.super.grantedPermissionRequest(activity, permissions, grantedList, isAllGranted, finalCallback);
    }

    /**
     * Falls back to the default handling.
     */
    @Override
    public void finishPermissionRequest(@NonNull final Activity activity, @NonNull final List<String> permissions,
            final boolean isAllGranted, @Nullable final OnPermissionCallback finalCallback) {

        // Passes all arguments on to the default finishPermissionRequest unchanged.
        IPermissionInterceptor.super.finishPermissionRequest(activity, permissions, isAllGranted, finalCallback);
    }
}
