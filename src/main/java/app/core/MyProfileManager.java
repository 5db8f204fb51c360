/*
 * Caches the signed-in user's profile in one static field that every method reads or replaces.
 * getMyProfile loads the profile on demand: the stored row for the current user number, or a fresh
 * profile that has only a country. Each update method sets the user and account IDs and the
 * country from the device token. Some update methods also fill an empty name from the device
 * model, then save to the database and queue an upload; the others change only the in-memory copy.
 * uploadMyProfileIfNeeded retries an upload that an earlier failure flag recorded.
 */
package app.core;

import app.callhistory.db.DBContactManager;
import app.task.UploadMyProfileTask;
import app.util.CountryCodes;
import app.util.PreferenceStore;
import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.datatype.DTUserProfileInfo;
import me.syvovik.app.im.log.TZLog;

public class MyProfileManager {
    public static final String TAG = MyProfileManager.class.getSimpleName();
    /**
     * Null until loadMyProfile, an update method or setMyProfile assigns it.
     */
    public static DTUserProfileInfo myProfile;

    public static void uploadMyProfileIfNeeded() {
        boolean needToSaveAndUpload = PreferenceStore.isMyProfileUploadFailed();
        if(!needToSaveAndUpload) {
            return;
        }
        TZLog.i(TAG, "upload myprofile when last upload my profile failed.");
        // Long.parseLong throws NumberFormatException if the stored user number is null or not
        // numeric.
        DTUserProfileInfo profileInfo = DBContactManager.getUserProfile(Long.parseLong(AppInfo.getInstance().getUserNumber()));
        if (profileInfo != null) {
            TZLog.i(TAG, "upload myprofile = " + profileInfo.toString());
            setMyProfile(profileInfo);
            ContactManager.uploadMyProfile2();
            // The failure flag is cleared only when a stored profile was found. If no profile
            // exists, the flag stays set and the next call tries again.
            PreferenceStore.saveMyProfileUploadFailed(false);
        }
    }

    public static DTUserProfileInfo getMyProfile() {
        if(myProfile == null) {
            loadMyProfile();
        }
        return myProfile;
    }

    /**
     * The name is filled only when it is null or empty. For example, a profile with an empty name
     * on a device whose model is "X" gets fullName "X", but an existing name is kept. The country
     * is overwritten on every call.
     */
    public static void updateMyProfileAndUpload(long _userID, long _elraniaID, short login_actual_profile) {
        if (myProfile == null) {
            myProfile = new DTUserProfileInfo();
        }
        myProfile.userID = _userID;
        myProfile.elraniaID = _elraniaID;
        if (null == myProfile.getFullName() || "".equals(myProfile.getFullName())) {
            String name = AppInfo.getInstance().getDeviceModel();
            if(name != null && !"".equals(name)) {
                myProfile.fullName = name;
            }
        }
        myProfile.address_country = CountryCodes.getCountryNameForIso(AppInfo.getInstance().getDeviceToken());
        saveAndUploadMyProfile();
    }

    /**
     * Runs the same steps as updateMyProfileAndUpload, ending in a database save and a queued
     * upload.
     */
    public static void updateMyProfileWithDefaultName(long _userID, long _elraniaID, short login_actual_profile) {

        if (myProfile == null) {
            myProfile = new DTUserProfileInfo();
        }
        myProfile.userID = _userID;
        myProfile.elraniaID = _elraniaID;
        if (null == myProfile.getFullName() || "".equals(myProfile.getFullName())) {
            String name = AppInfo.getInstance().getDeviceModel();
            if(name != null && !"".equals(name)) {
                myProfile.fullName = name;
            }
        }
        myProfile.address_country = CountryCodes.getCountryNameForIso(AppInfo.getInstance().getDeviceToken());
        saveAndUploadMyProfile();
    }

    /**
     * Changes the in-memory profile only; nothing is saved or uploaded. updateMyProfileCountryOnly
     * and updateMyProfileCountryWithUser do the same steps.
     */
    public static void updateMyProfileCountry(long _userID, long _elraniaID, short login_actual_profile) {

        if (myProfile == null) {
            myProfile = new DTUserProfileInfo();
        }
        myProfile.userID = _userID;
        myProfile.elraniaID = _elraniaID;

        myProfile.address_country = CountryCodes.getCountryNameForIso(AppInfo.getInstance().getDeviceToken());
    }
    public static void updateMyProfileCountryOnly(long _userID, long _elraniaID, short login_actual_profile) {

        if (myProfile == null) {
            myProfile = new DTUserProfileInfo();
        }
        myProfile.userID = _userID;
        myProfile.elraniaID = _elraniaID;

        myProfile.address_country = CountryCodes.getCountryNameForIso(AppInfo.getInstance().getDeviceToken());
    }
    public static void updateMyProfileCountryWithUser(long _userID, long _elraniaID, short login_actual_profile) {

        if (myProfile == null) {
            myProfile = new DTUserProfileInfo();
        }
        myProfile.userID = _userID;
        myProfile.elraniaID = _elraniaID;

        myProfile.address_country = CountryCodes.getCountryNameForIso(AppInfo.getInstance().getDeviceToken());
    }

    public static void loadMyProfile() {
        if (myProfile == null) {
            myProfile = new DTUserProfileInfo();
        }
        // Both IDs come from AppInfo and go through Long.parseLong, which throws on a non-numeric
        // value.
        long userId = Long.parseLong(AppInfo.getInstance().getUserNumber());
        long elraniaId = Long.parseLong(AppInfo.getInstance().getAccountId());
        DTUserProfileInfo profile = DBContactManager.getUserProfile(userId);
        // With no stored row, the result is a fresh profile whose only field set here is the
        // country derived from the device token.
        if (profile == null) {
            String defaultCountry = CountryCodes.getCountryNameForIso(AppInfo.getInstance().getDeviceToken());
            profile = new DTUserProfileInfo();
            profile.address_country = defaultCountry;
        }
        myProfile = profile;
        // The IDs from AppInfo overwrite any IDs held in the stored row.
        myProfile.userID = userId;
        myProfile.elraniaID = elraniaId;
        setMyProfile(myProfile);
    }

    public static void saveAndUploadMyProfile() {
        TZLog.i(TAG, "saveAndUploadMyProfile function is invoked.");
        // getMyProfile loads the profile first if the field is null, so the save and the log line
        // below both see a non-null profile.
        DBContactManager.saveUserProfile(getMyProfile());
        TZLog.i(TAG, "start to upload my profile. MyProfile = " + myProfile.toString());
        UploadMyProfileTask uploadMyProfileTask = new UploadMyProfileTask();
        // The upload runs as a task through the application's network helper, not on the caller's
        // thread.
        DTApplication.getInstance().getNetworkHelper().execute(uploadMyProfileTask);
    }

    public static void setMyProfile(DTUserProfileInfo profile) {
        myProfile = profile;
    }
}
