/*
 * Holds process-wide static state: the feature list loaded from disk when the class is first used,
 * and a `UserDeviceAppInfoManager` of per-user device app versions. Server responses update this
 * state. A feature-list response replaces the version code and entries and saves them in the
 * background, and a device-version response adds each user entry to the manager and saves it. Each
 * feature check goes in three steps: `getAppTypeOfUser` picks the app type, `AppFeatureList` gives
 * the least iOS and Android versions, and `isAppVersionOfUserSupportTheFeature` tests the user's
 * devices against them. `checkAppFeatureListVersion` asks `TpClient` for a new list only when the
 * server's code is higher than the stored one.
 */
package me.elrania.app.im.appfeature;

import java.util.ArrayList;
import java.util.Locale;

import app.util.DebugLogger;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.DtUtil;
import me.elrania.app.im.appfeature.DeviceAppInfo;
import me.elrania.app.im.appfeature.UserDeviceAppInfo;
import me.syvovik.app.im.datatype.DTGetAppFeatureListResponse;
import me.syvovik.app.im.datatype.DTGetDeviceAppVersionOfUsersResponse;
import me.syvovik.app.im.log.TZLog;

/**
 * manage info about app features and devices app versions
 */
public class AppFeatureManager {
    public static final String tag = "AppFeatureManager" ;
    public static AppFeatureList sAppFeatureList;
    public static UserDeviceAppInfoManager sDeviceAppInfoManager;
    static {
        initialize();
    }

    public static void initialize() {
        sAppFeatureList = AppFeatureList.loadAppFeatureList();
        // `loadAppFeatureList` returns null on malformed JSON. This fallback keeps
        // `sAppFeatureList` non-null after `initialize`, which the instance calls below depend on.
        if (sAppFeatureList == null) {
            sAppFeatureList = new AppFeatureList();
        }
        sDeviceAppInfoManager = new UserDeviceAppInfoManager();
    }

    public static void onGetAppFeatureListResponse(DTGetAppFeatureListResponse response) {
        // A non-zero error code leaves the stored list and file untouched.
        if (response.getErrCode() == 0) {
            sAppFeatureList.setFeatureListVersionCode(response.featureListVersionCode);
            // Stores the response's own list object as the entries, then persists the whole
            // instance in the background.
            sAppFeatureList.setAppFeatureInfos(response.appFeatureInfoList);
            AppFeatureList.saveAsync(sAppFeatureList);
        }
    }

    public static void checkAppFeatureListVersion(int versionCodeServer) {
        TZLog.i(tag, "checkAppFeatureListVersion versionCodeServer=" + versionCodeServer + " currentAppFeatureListVersionCode=" + getAppFeatureListVersionCode());
        // For example, a stored -1 (no file yet) against a server value of 5 triggers a request,
        // while a stored 5 against 5 does not.
        if (versionCodeServer > getAppFeatureListVersionCode()) {
            TpClient.getInstance().getAppFeaturelist(0, versionCodeServer);
        }
    }

    public static void setAppFeatureList(AppFeatureList appFeatureList) {
        sAppFeatureList = appFeatureList;
    }
    
    public static AppFeatureList getAppFeatureList() {
        return sAppFeatureList;
    }

    public static int getAppFeatureListVersionCode() {
        return sAppFeatureList.getFeatureListVersionCode();
    }

    /**
     * A null least version means no entry exists for that OS. In that case devices on that OS
     * never qualify, so the result is false unless the user's device list is empty.
     */
    public static boolean isUserSupportTalk(long userId) {
        boolean supported = false;
        int appType = getAppTypeOfUser(userId);
        String leastIosSupportTalkVersion = sAppFeatureList.getLeastIosSupportTalkVersion(appType);
        String leastAndroidSupportTalkVersion = sAppFeatureList.getLeastAndroidSupportTalkVersion(appType);
        TZLog.d(tag, "isUserSupportTalk least Ios support version=" + leastIosSupportTalkVersion + " least Android support version=" + leastAndroidSupportTalkVersion);
        supported = isAppVersionOfUserSupportTheFeature(userId, leastIosSupportTalkVersion, leastAndroidSupportTalkVersion);
        TZLog.d(tag, "isUserSupportTalk supported=" + supported);
        return supported;
    }

    public static boolean isUserSupportGiftSend(long userId) {
        boolean supported = false;
        int appType = getAppTypeOfUser(userId);
        String leastIosSupportTalkVersion = sAppFeatureList.getLeastIosSupportGiftSendVersion(appType);
        String leastAndroidSupportTalkVersion = sAppFeatureList.getLeastAndroidSupportGiftSendVersion(appType);
        TZLog.d(tag, "isUserSupportGiftSend least Ios support version=" + leastIosSupportTalkVersion + " least Android support version=" + leastAndroidSupportTalkVersion);

        // Unlike talk and new group, gift sending falls back to "1.0.0" when no entry exists. A
        // device then qualifies whenever its version does not compare below "1.0.0".
        leastIosSupportTalkVersion = leastIosSupportTalkVersion==null?"1.0.0":leastIosSupportTalkVersion ;
        leastAndroidSupportTalkVersion = leastAndroidSupportTalkVersion==null?"1.0.0":leastAndroidSupportTalkVersion;
        supported = isAppVersionOfUserSupportTheFeature(userId, leastIosSupportTalkVersion, leastAndroidSupportTalkVersion);
        TZLog.d(tag, "isUserSupportGiftSend supported=" + supported);
        return supported;
    }

    public static boolean isUserSupportNewGroup(long userId) {
        boolean supported = false;
        int appType = getAppTypeOfUser(userId);
        String leastIosSupportTalkVersion = sAppFeatureList.getLeastIosSupportNewGroupVersion(appType);
        String leastAndroidSupportTalkVersion = sAppFeatureList.getLeastAndroidSupportNewGroupVersion(appType);
        TZLog.i(tag, "isUserSupportNewGroup least Ios support version=" + leastIosSupportTalkVersion + " least Android support version=" + leastAndroidSupportTalkVersion);
        supported = isAppVersionOfUserSupportTheFeature(userId, leastIosSupportTalkVersion, leastAndroidSupportTalkVersion);
        TZLog.i(tag, "isUserSupportNewGroup supported=" + supported);
        return supported;
    }

    /**
     * Returns false when the user has no stored info or a null device list, and true when that
     * list is empty. Otherwise it returns true as soon as one device meets the least version for
     * its OS, and false when none does.
     */
    public static boolean isAppVersionOfUserSupportTheFeature(long userId, String leastIosVersion, String leastAndroidVersion) {
        boolean supported = false;
        UserDeviceAppInfo userDeviceAppInfo = sDeviceAppInfoManager.getUserDeviceAppInfo(userId);
        if (userDeviceAppInfo == null) {
            TZLog.e(tag, "Can't find userDeviceAppInfo of userId=" + userId);
            return false;
        } else {
            if (userDeviceAppInfo.getDeviceAppInfoList() == null) {
                TZLog.e(tag, "deviceAppInfoList is null");
                return false;
            } else if (userDeviceAppInfo.getDeviceAppInfoList().size() > 0) {
                for (int i = 0; i < userDeviceAppInfo.getDeviceAppInfoList().size(); i++) {
                    DeviceAppInfo deviceAppInfo = (DeviceAppInfo) userDeviceAppInfo.getDeviceAppInfoList().get(i);
                    TZLog.i(tag, "deviceAppInfo = " + deviceAppInfo.toString());
                    // Device ids that start with neither "ios" nor "and" are treated as Android
                    // here.
                    int osType = getOsTypeByDeviceId(deviceAppInfo.getDeviceId());
                    if (osType == 1) {
                        // A null least version skips the comparison, so this device cannot make
                        // the user supported.
                        if (leastIosVersion != null && DtUtil.compareVersion(deviceAppInfo.getAppVersion(), leastIosVersion) >= 0) {
                            supported = true;
                            break;
                        }
                    } else if (osType == 2) {
                        if (leastAndroidVersion != null && DtUtil.compareVersion(deviceAppInfo.getAppVersion(), leastAndroidVersion) >= 0) {
                            supported = true;
                            break;
                        }
                    }
                }
            } else {
                TZLog.i(tag, "user has not device ");
                // a user without any known device is treated as supported
                supported = true;
            }
        }
        TZLog.i(tag, "isAppVersionOfUserSupportTheFeature supported=" + supported);
        return supported;
    }

    /**
     * Returns -1 when the user has no info or a null device list. The feature lookups then match
     * only entries whose app type is -1.
     */
    public static int getAppTypeOfUser(long userId) {
        int appType = -1;
        UserDeviceAppInfo userDeviceAppInfo = sDeviceAppInfoManager.getUserDeviceAppInfo(userId);
        if (userDeviceAppInfo == null) {
            TZLog.e(tag, "Can't find userDeviceAppInfo of userId=" + userId);
            return appType;
        } else {
            if (userDeviceAppInfo.getDeviceAppInfoList() == null) {
                TZLog.e(tag, "deviceAppInfoList is null");
                return appType;
            } else {
                appType = userDeviceAppInfo.getAppType();
            }
        }
        return appType;
    }

    // returns 1 for iOS devices, 2 for Android and unknown devices
    public static int getOsTypeByDeviceId(String deviceId) {
        int osType = 2;
        // Lowercasing with `Locale.US` lets ids such as "IOS…" or "Android…" match the prefixes
        // regardless of the device's default locale. `deviceId` must be non-null, or `toLowerCase`
        // throws `NullPointerException`.
        deviceId = deviceId.toLowerCase(Locale.US);
        if (deviceId.startsWith("ios")) {
            osType = 1;
        } else if (deviceId.startsWith("and")) {
            osType = 2;
        } else {
            TZLog.e(tag, "unknow deviceId");
            osType = 2;
        }

        return osType;
    }

    public static void onGetDeviceAppVersionOfUsersResponse(DTGetDeviceAppVersionOfUsersResponse response) {
        TZLog.i(tag, "onGetDeviceAppVersionOfUsersResponse errCode=" + response.getErrCode() + " cookie=" + response.getCommandCookie());
        // On a non-zero error code the manager is left unchanged and the error is only logged.
        if (response.getErrCode() == 0) {
            ArrayList<UserDeviceAppInfo> userDeviceAppInfoList = new ArrayList<UserDeviceAppInfo>();
            for (int i = 0; i < response.userDeviceAppInfoList.size(); i++) {
                UserDeviceAppInfo info = response.userDeviceAppInfoList.get(i);
                DebugLogger.logFlag(" user id should not be 0", (info.getUserId() > 0));
                sDeviceAppInfoManager.addUserDeviceAppInfo(response.userDeviceAppInfoList.get(i));
            }
            // Persists the entries from this response in the background, after each one has been
            // added to the in-memory manager.
            sDeviceAppInfoManager.saveAsync(response.userDeviceAppInfoList);
        } else {
            TZLog.e(tag, "onGetDeviceAppVersionOfUsersResponse error code=" + response.getErrCode());
        }
    }

    /**
     * Hands off to the manager, which decides what to check and update.
     */
    public static void checkAndUpdateUserDeviceAppInfo() {
        TZLog.d(tag, "checkAndUpdateUserDeviceAppInfo");
        sDeviceAppInfoManager.checkAndUpdateUserDeviceAppInfo();
    }

}
