/*
 * Reads the app's requested manifest permissions once, when the class is first loaded, and offers
 * checks against them. The static initializer fills the permission list through
 * getManifestPermissions. It also builds a map from each requested dangerous permission to its
 * group, using the context that DTEventManager supplies. checkPermissions compares a caller's
 * permissions with that list. The install and overlay checks ask the system directly and report
 * true on versions before those permissions needed a runtime grant.
 */
package com.dt.client.android.analytics.permission;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Build;
import android.provider.Settings;

import com.dt.client.android.analytics.DTEventManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionUtils {
    public static List<String> sPermissionsList;
    /**
     * Keyed by permission name; the value is the group the system reports, which may be null.
     */
    public static Map<String,String> mPkgPermissionsGroup = new HashMap<>();

    static {
        sPermissionsList = PermissionUtils.getManifestPermissions(DTEventManager.getInstance().getContext());
        PackageManager packageManager = DTEventManager.getInstance().getContext().getPackageManager();
        PackageInfo packageInfo = null;
        try {
            // If this lookup fails, packageInfo stays null and the map simply stays empty.
            packageInfo = packageManager.getPackageInfo(DTEventManager.getInstance().getContext().getPackageName(),PackageManager.GET_PERMISSIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (packageInfo != null && packageInfo.requestedPermissions != null) {
            String[] permissions = packageInfo.requestedPermissions;
            for (String per : permissions) {
                try {
                    // A permission unknown to the system throws NameNotFoundException, which is
                    // ignored so the loop goes on with the rest.
                    PermissionInfo perminfo = packageManager.getPermissionInfo(per,PackageManager.GET_META_DATA);

                    if (perminfo != null) {
                        // only dangerous permissions are recorded with their group
                        if ((perminfo.protectionLevel & PermissionInfo.PROTECTION_DANGEROUS) != 0) {
                            mPkgPermissionsGroup.put(per,perminfo.group);
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {

                }
            }
        }


    }
    public static void  checkPermissions(List<String> permissions) {
        // With no manifest list, for instance when it could not be read, every check passes.
        if (sPermissionsList == null || sPermissionsList.size() == 0) {
            return;
        }

        for (String per:permissions) {
            if (!sPermissionsList.contains(per)) {
                throw new RuntimeException("you must add this permission:" + per + " to AndroidManifest");
            }
        }
    }

    public static List<String> getManifestPermissions(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            // An app that requests no permissions has a null array, so asList throws and the catch
            // returns null.
            return Arrays.asList(pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions);
        } catch (Exception e){
            return null;
        }
    }

    public static boolean isHasInstallPermission(Context context){
        // canRequestPackageInstalls exists only from API 26, hence the Oreo check.
        if(isOverOreo()){
            PackageManager pm = context.getPackageManager();
            return pm.canRequestPackageInstalls();
        }
        return true;
    }
    public static boolean isHasOverlaysPermission(Context context){
        if(isOverMarshmallow()){
            return Settings.canDrawOverlays(context);
        }
        return true;
    }
    public static boolean isOverMarshmallow(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isOverOreo(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
