/*
 * Checks whether permissions are granted and which Android version is running, maps the app's
 * requested dangerous permissions to their groups, and builds a comma-joined list of display names
 * for denied permissions. It also shows non-cancellable dialogs that send the user to the app
 * details page or the notification settings. showPermissionRationale passes the denied permissions
 * to buildPermissionNames, which calls getPermissionGroups once for each permission key. Both
 * dialogs attach to the activity returned by DTApplication's getDtActivity and show nothing while
 * that is null. A single shared instance is reached through getInstance.
 */
package app.permission;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.KeyEvent;

import androidx.core.content.ContextCompat;

import app.resources.ArrayResIds;
import app.resources.StringIds;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.elrania.app.im.manager.DTApplication;

/**
 * PermissionHelper guides users to the application settings page when permissions are
 * rejected and provide explanatory text for the permissions.
 *
 * 1. Singleton form
 * 2. Customize the style of dialogs
 */
public class PermissionHelper {

    /**
     * Holds the shared instance, which is created when this nested class is first initialized,
     * normally on the first getInstance call.
     */
    public static class SingletonHolder {
        public static final PermissionHelper INSTANCE = new PermissionHelper();

        public static PermissionHelper getInstance() {
            return INSTANCE;
        }
    }

    public static PermissionHelper getInstance() {
        return SingletonHolder.getInstance();
    }

    /**
     * Returns true if the permission list contains ACCESS_FINE_LOCATION and the device is
     * running Android 12 or above.
     *
     * @param permissions A list of permissions that the app needs to request
     * @return true if the permission list contains ACCESS_FINE_LOCATION and the device is running
     *     Android 12 or above, false otherwise
     */
    public static boolean needsPreciseLocation(List<String> permissions) {
        // The version test runs first, so below Android 12 the result is false even for a null
        // list.
        if (!isAndroid12OrLater()) {
            return false;
        }

        // A null or empty list means there is nothing to request, so no precise-location guide is
        // needed.
        if (permissions == null || permissions.size() == 0) {
            return false;
        }

        return permissions.contains(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * True when every given permission is granted to this app.
     */
    public static boolean hasPermissions(String... permissions) {
        // Uses the application instance as context, so no activity is needed. With no arguments
        // the loop does not run and the result is true.
        Context context = DTApplication.getInstance();
        for (String permission : permissions) {
            // The first permission that is not granted ends the check with false, and the rest are
            // not examined.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same as hasPermissions called with exactly one permission.
     */
    public static boolean isGranted(String permission) {
        return hasPermissions(permission);
    }

    public static boolean isAndroid12OrLater() {
        // Build.VERSION_CODES.S is API level 31, which is Android 12.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }

    /**
     * Get a mapping of each dangerous permission the app requests to its PermissionGroup.
     */
    public final Map<String, String> getPermissionGroups(Context context) {
        PackageManager pm = context.getPackageManager();
        
        Map<String, PermissionInfo> permissionInfoMap = new HashMap<>();
        Map<String, String> permissionGroupMap = new HashMap<>();

        PackageInfo packageInfo = null;

        try {
            // The GET_PERMISSIONS flag makes PackageInfo include requestedPermissions. Any failure
            // is logged, and the null check below then returns an empty map.
            packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // When the package or its requested list cannot be read, the result is an empty map, not
        // null.
        if (packageInfo == null || packageInfo.requestedPermissions == null) {
            return permissionGroupMap;
        }

        for (String permission : packageInfo.requestedPermissions) {
            try {
                // A name the system does not know throws NameNotFoundException, and that
                // permission is skipped silently.
                PermissionInfo permInfo = pm.getPermissionInfo(permission, PackageManager.GET_META_DATA);
                // Keeps only permissions whose protectionLevel has the dangerous bit set. The
                // group may be null, but the key is still stored, so containsKey still reports it.
                if (permInfo != null && (permInfo.protectionLevel & PermissionInfo.PROTECTION_DANGEROUS) != 0) {
                    permissionInfoMap.put(permission, permInfo);
                    permissionGroupMap.put(permission, permInfo.group);
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }

        // Keys are full permission strings, such as android.permission.CAMERA, and values are
        // their group names.
        return permissionGroupMap;
    }

    /**
     * Opens the app settings page.
     *
     * @param dialogActivity context to start the settings activity
     */
    public void openAppSettings(Context dialogActivity) {
        Intent settingIntent = new Intent();
        
        settingIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI points the details screen at this app, not at the settings list.
        settingIntent.setData(Uri.fromParts("package", dialogActivity.getPackageName(), null));
        dialogActivity.startActivity(settingIntent);
    }

    /**
     * For each key that getPermissionGroups reports as a requested dangerous permission, picks the
     * first suffix in namesKey that the permission string ends with. It then appends the label at
     * the same index of permissionNames. For example, android.permission.CAMERA ends with CAMERA
     * at index 4, so permissionNames[4] is added. permissionNames must therefore be ordered like
     * namesKey.
     */
    public final String buildPermissionNames(Context dialogActivity, String[] permissionNames, String[] permissonNamesKeys) {
        // Suffix table whose index positions pair with the permission_setting_names string array.
        // READ_EXTERNAL_STORAGE matches STORAGE at index 0, and ACCESS_FINE_LOCATION matches
        // LOCATION at index 1.
        String[] namesKey = {"STORAGE", "LOCATION", "RECORD_AUDIO", "PHONE", "CAMERA", "SMS", "CONTACTS", "MEDIA_IMAGES", "MEDIA_VIDEO", "MEDIA_AUDIO"};
        StringBuffer names = new StringBuffer();

        if (permissonNamesKeys != null && permissonNamesKeys.length > 0) {
            for (String perm : permissonNamesKeys) {
                Map<String, String> permissionGroupList = getPermissionGroups(DTApplication.getInstance());

                // Keys that are not requested dangerous permissions of this app contribute no
                // label.
                if (permissionGroupList.containsKey(perm)) {
                    // Only the first matching suffix is used, because the break below stops the
                    // scan.
                    for (int i= 0;i<10;i++) {
                        if (perm.endsWith(namesKey[i])) {
                            // Stops a label from repeating when several permissions share a
                            // suffix. For example, coarse and fine location both map to index 1,
                            // so the location label is added once.
                            if (!names.toString().contains(permissionNames[i])) {
                                if (names.length() > 0) {
                                    // Labels are separated by a full-width comma.
                                    names.append("，");
                                }
                                // On Android 12 and above, fine location gets the precise-location
                                // label instead of the generic location label.
                                if (isAndroid12OrLater()  &&
                                        perm.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                                    names.append(dialogActivity.getString(StringIds.permission_dialog_op_open_location));
                                } else {
                                    names.append(permissionNames[i]);
                                }
                            }
                            break;
                        }
                    }
                }
            }
        }

        // Returns an empty string when no key matched, and the caller then skips bolding the
        // permission list.
        if (names.length() > 0) {
            return names.toString();
        } else {
            return "";
        }
    }

    /**
     * Shows the permission rationale to guide the user to the app settings page.
     *
     * @param dialogActivity context to show the permission rationale dialog
     * @param permissions permission list
     */
    public void showPermissionRationale(final Context dialogActivity, final String[] permissions) {

        // Looks up the app_name string by name at runtime. getIdentifier returns 0 when it is
        // absent, and a fixed fallback name is used instead.
        int appNameResId = dialogActivity.getResources().getIdentifier(
                "app_name", "string", dialogActivity.getPackageName());
        String appName = appNameResId > 0
                ? dialogActivity.getString(appNameResId)
                : "Telos";
        // Display labels indexed in parallel with namesKey in buildPermissionNames.
        String[] permissionNames = dialogActivity.getResources().getStringArray(ArrayResIds.permission_setting_names);

        // The denied permissions serve as the keys, so only the labels of denied permissions
        // appear in the message.
        String permissionGroup = buildPermissionNames(dialogActivity ,permissionNames , permissions);
        String newP = dialogActivity.getString(StringIds.permission_dialog_des_permission);
        // The format receives four values: the app name, the label list, the emphasis text, and
        // the label list again.
        String message = dialogActivity.getString(StringIds.permission_dialog_des_open, appName,
                permissionGroup, newP, permissionGroup);

        SpannableString spannableString = SpannableString.valueOf(message);
        // Bolds the emphasis text at its last occurrence in the message. An empty string is
        // skipped, so an empty range is never set.
        if (newP.length() > 0) {
            int index = message.lastIndexOf(newP);
            StyleSpan bold = new StyleSpan(Typeface.BOLD);
            int spanFlags = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE;
            spannableString.setSpan(bold, index, index + newP.length(), spanFlags);
        }
        if (permissionGroup.length() > 0) {
            // When the label list appears twice in the message, lastIndexOf picks the later copy,
            // so only that copy is bold.
            int index = message.lastIndexOf(permissionGroup);
            StyleSpan bold = new StyleSpan(Typeface.BOLD);
            int spanFlags = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE;
            spannableString.setSpan(bold, index, index + permissionGroup.length(), spanFlags);
        }

        // The dialog is built on the activity from DTApplication, not on the passed context. When
        // that is null, no dialog appears and settings are never opened.
        final Context activity = DTApplication.getInstance().getDtActivity();
        if (activity != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Light_Dialog);
            // setCancelable(false) blocks outside taps and the default back handling. The key
            // listener below restores back-to-dismiss without opening settings.
            builder.setTitle(StringIds.permission_dialog_des_title)
                    .setMessage(spannableString)
                    .setCancelable(false)
                    .setNegativeButton(StringIds.permission_dialog_op_open, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The single button opens this app's details page, where the
                            // permissions can be switched on.
                            openAppSettings(activity);
                        }
                    })
                    .setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            // Back closes the dialog and consumes the key. Every other key is left
                            // to default handling.
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                dialog.dismiss();
                                return true;
                            }
                            return false;
                        }
                    }).show();
        }
    }

    /**
     * Show rationale dialog about denied notification permission
     *
     * @param dialogActivity current activity
     */
    public void showNotificationRationale(final Context dialogActivity) {

        int appNameResId = dialogActivity.getResources().getIdentifier(
                "app_name", "string", dialogActivity.getPackageName());
        String appName = appNameResId > 0
                ? dialogActivity.getString(appNameResId)
                : "Telos";

        // Notifications have one fixed label, so no permission list has to be built.
        String permissionGroup = dialogActivity.getResources()
                .getString(StringIds.permission_setting_names_notifications);
        // The format receives the app name and then the notification label twice.
        String message = dialogActivity.getString(StringIds.permission_dialog_des_open_notifications,
                appName, permissionGroup, permissionGroup);

        SpannableString spannableString = SpannableString.valueOf(message);

        if (permissionGroup.length() > 0) {
            // Only the last occurrence of the label is bolded.
            int index = message.lastIndexOf(permissionGroup);
            StyleSpan bold = new StyleSpan(Typeface.BOLD);
            int spanFlags = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE;
            spannableString.setSpan(bold, index, index + permissionGroup.length(), spanFlags);
        }

        // Same rule as in showPermissionRationale: with no current activity from DTApplication,
        // nothing is shown.
        final Context activity = DTApplication.getInstance().getDtActivity();
        if (activity != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Light_Dialog);
            builder.setTitle(StringIds.permission_dialog_des_title)
                    .setMessage(spannableString)
                    .setCancelable(false)
                    .setNegativeButton(StringIds.permission_dialog_op_open, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Goes to the notification settings, with the app details page as the
                            // fallback.
                            openNotificationSettings(activity);
                        }
                    })
                    .setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                dialog.dismiss();
                                return true;
                            }
                            return false;
                        }
                    }).show();
        }
    }

    /**
     * Opens the app's notification settings, falling back to the app details page on failure.
     */
    public static void openNotificationSettings(Context context) {
        // Any exception while building or starting the intent, such as no screen handling the
        // action, switches to the app details page in the catch block.
        try {
            final String SETTINGS_ACTION = "android.settings.APP_NOTIFICATION_SETTINGS";

            Intent intent = new Intent();
            intent.setAction(SETTINGS_ACTION);

            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, context.getApplicationInfo().uid);

            // Plain string keys are set next to the Settings constants, so a settings screen that
            // reads either set of keys finds the package and uid.
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);

            context.startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
            // Same intent as openAppSettings. If this start also fails, the exception propagates
            // to the caller.
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
            context.startActivity(intent);
        }
    }

}
