/*
 * Keeps the app's settings in one private SharedPreferences file named local_info and moves them
 * between that file and the in-memory AppInfo singleton, plus a few manager objects. Small typed
 * getters and savers wrap single keys. loadLocalProperties reads a long list of keys into AppInfo,
 * GaldeRiaDataManager, GaldeRiaNumberManager and InteTopupManager in one pass. Many savers take no
 * arguments and copy one AppInfo field back under the key the loader reads it from. Every write
 * goes through an editor finished with apply(), so the in-memory map changes at once and the disk
 * write follows in the background.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import app.core.AppInfo;
import app.billing3.InteTopupManager;
import app.galderia.GaldeRiaDataManager;
import app.galderia.GaldeRiaNumberManager;
import me.elrania.app.im.layouts.LayoutContacts;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.util.VPNChecker;
import me.syvovik.app.im.datatype.DTDialInNumberInfo;
import me.syvovik.app.im.log.TZLog;

/**
 * Every member is static and every method opens the same file by name, so the class keeps no state
 * beyond the key-name fields. Each key string is the name under which values already sit on disk.
 * Changing a string leaves earlier data stranded under the old name, and getters then return their
 * defaults until something is saved again.
 */
public class PreferenceStore {

	/**
	 * The main, second and activate key groups each hold a country code, area code, local number
	 * length and whole number. saveAccountInfoToPrefs, saveRegionInfoToPrefs and
	 * saveCountryAreaInfo write these groups, and loadLocalProperties reads all of them back.
	 */
	public static  String mainAreaCodeKey = "MainAreaCode";
	/**
	 * These setup-password keys round-trip through AppInfo. saveMessageFirstShowSetupPasswordTime
	 * stores getBalance and saveMessageSecondShowSetupPasswordTime stores getExpireTime, and the
	 * loader puts them back with setBalance and setExpireTime. The need-to-show flag has a default
	 * of true on load.
	 */
	public static  String messageFirstShowSetupPasswordTimeKey="messageFirstShowSetupPasswordTime";
	public static  String mainLocalNumLenKey = "MainLocalNumLen";
	public static  String messageSecondShowSetupPasswordTimeKey="messageSecondShowSetupPasswordTime";
	public static  String mainWholePhoneNumKey = "MainWholePhoneNum";
	public static  String isMessageSetupPasswordNeedToShowKey="isMessageSetupPasswordNeedToShow";
	public static  String isAllowedAddressBookKey = "isAllowedAddressBook";
	/**
	 * The two email bind times are written together with the shared notify counter by
	 * saveFirstShowBindTime and saveSecondShowBindTime. On load they go to setTotalDuration and
	 * setLastLoginTime.
	 */
	public static  String emailFirstShowBindTimeKey ="emailFirstShowBindTime";
	public static String secondCountryCodeKey = "SecondCountryCode";
	public static  String emailSecondShowBindTimeKey="emailSecondShowBindTime";
	public static String secondAreaCodeKey = "SecondAreaCode";
	/**
	 * Each pop key holds an int copied from an AppInfo getter by its save method, and each loads
	 * back with a default of 0. In this class, popChatCallKey and popCreateGroupKey are only read,
	 * never written.
	 */
	public static  String popChatKey = "PopChat";
    public static String secondLocalNumLenKey = "SecondLocalNumLen";
	public static  String popChatPushKey = "PopChatPush";
	public static  String popChatCallKey = "PopChatCall";
	public static String secondWholePhoneNumKey = "SecondWholePhoneNum";
	public static  String popChatMoreKey = "PopChatMore";
	/**
	 * The upgrade keys (need-upgrade flag, URL, remote version code, title, message, download id
	 * and install path) are only read here, in loadLocalProperties. Strings default to "" and
	 * numbers to 0.
	 */
	public static  String isNeedUpgradeKey = "isNeedUpgrade";
	public static  String popChatMenuKey = "PopChatMenu";
	public static  String upgradeUrlKey = "upgradeUrl";
	public static  String popCreateGroupKey = "PopCreateGroup";
	public static  String remoteVersionCodeKey = "remoteVersionCode";
	public static  String popGroupCallOwnerKey = "PopGroupCallOwner";
	public static  String upgradeTitleKey = "upgradeTitle";
	public static  String popGroupCallOwnerShowKey = "PopGroupCallOwnerShow";
	public static  String upgradeMessageKey = "upgradeMessage";
	public static  String downloadIdKey = "downloadId";
	public static  String popWelcomeShowKey = "PopWelcomeShow";
	public static  String appInstallPathKey = "appInstallPath";
	public static  String popWelcomePhoneShowKey = "PopWelcomePhoneShow";
	public static  String callbackCallerWholePhoneNumKey="callbackCallerWholePhoneNum";
	public static  String popWelcomeEmailFacebookShowKey = "PopWelcomeEmailFacebookShow";
	public static  String activateFacebookIdKey = "ActivateFacebookID";
	public static  String allSettingBgPositionKey = "AllSettingBgPosition";
	public static  String activateFacebookNameKey = "ActivateFacebookName";
	public static  String allSettingBgPathKey = "AllSettingBgPath";
	public static  String activateFbEmailKey = "ActivateFbEmail";
	public static  String allSettingFontSizeKey = "AllSettingFontSize";
	public static  String bindFacebookIdKey = "BindFacebookID";
	public static  String allSettingLandscapingKey = "AllSettingLandscaping";
	public static  String bindFacebookNameKey = "BindFacebookName";
	public static  String lastAppVerKey = "lastAppVer";
	public static  String isAllFacebookFriendUploadedKey = "isAllFacebookFriendUploaded";
	public static  String introducingOutCallKey = "introducingElraniaOutCall";
	public static  String ip2CtryCdKey = "ip2CtryCd";
	/**
	 * These four balance keys are written as one set by saveBalances. On load the three balances
	 * default to 0.0f, but the exchange ratio defaults to Float.MAX_VALUE.
	 */
	public static  String myBalanceKey = "MyBalanceKey";
	public static String activateTypeKey = "ActivateType";
	public static  String myGiftBalanceKey = "MyGiftBalanceKey";
	public static String deviceOtherNamesKey = "DeviceOtherNames";
	public static  String myAdEarnBalanceKey = "MyAdEarnBalanceKey";
	public static String deviceCountsKey = "DeviceCounts";
	public static String myAdEarnBalanceLastKey = "MyAdEarnBalanceLastKey";
	public static String userIdKey = "UserID";
	public static String devicesDialogActionKey = "DevicesDilogAction";
	public static  String myCreditExchangeRatioKey = "MyCreditExchangeRatioKey";
	public static String deviceModelKey = "DeviceModel";
	public static  String isActivateDevicesDialogActionDoneKey = "IsActivateDevicesDialogActionDone";
	public static  String isInputMyNameKey = "m_isInputMyNameKey";
	public static String deviceNameKey = "DeviceName";
	public static  String flagOfSentActivedMsgToFollowersKey = "FlagOfSentActivedMsgToFollowers";
	public static  String autoInviteFailedUrlKey = "m_autoInviteFailedUrlKey";
	public static String deviceOsVerKey = "DeiveOSVer";
	public static  String flagOfSentSecondActivedMsgToFollowersKey = "FlagOfSentSecondActivedMsgToFollowersKey";
	public static  String giftTimeKey = "GiftTimeKey";
	/**
	 * The stored value "ElraniaID" is the key on disk. Like userIdKey, it loads with the string
	 * "0" as its default rather than "".
	 */
	public static  String accountIdKey = "ElraniaID";
	public static  String flagOfSentEmailActivedMsgToFollowersKey = "FlagOfSentEmailActivedMsgToFollowersKey";
	public static  String giftTimesOneDayKey = "GiftTimesOneDayKey";
	public static  String isActivatedKey = "isActivated";
	public static  String flagOfSentFacebookActivedMsgToUsersKey = "FlagOfSentFacebookActivedMsgToUsersKey";
	public static  String giftUserIdsKey = "GiftUserIDsKey";
	public static  String loginTimeKey = "LoginTime";
	public static  String sentFirstNumberChangedToFollowerKey = "sentFirstNumberChangedToFollwer";
	public static  String isCanRecordingKey = "IsCanRecordingKey";
	public static  String loginLastTimeKey = "LoginLastTime";
	public static  String takenActionOnAskUploadKey = "takenActionOnAskUpload";
	public static  String isShowedGaldeRiaGetDialogForCallEndKey = "IsShowedGaldeRiaGetDialogForCallEndKey";
	/**
	 * This key contains spaces, and that exact text is the name on disk.
	 * saveInternationalCountryCode writes it only for positive codes, and
	 * getUserSelectedCountryCode reads it with a default of 0.
	 */
	public static  String userSelectedCountryCodeKey = "User Selected CountryCode";
	public static  String localFollowListVersionKey = "localFollowListVersion";
	public static  String galdeRiaCouponKey = "GaldeRiaCouponKey";
	/**
	 * Holds a country index saved by saveUserSelectedCountry. getUserSelectedCountry reads it back
	 * and returns -1 when nothing was saved.
	 */
	public static  String userSelectedCountryKey = "User Selected Country";
	public static  String unverifiedPhoneKey = "unverifiedPhone";
	public static  String galdeRiaCouponExpireTimeKey = "GaldeRiaCouponExpireTimeKey";
	public static  String isNeedShowPostCallTestDialogKey = "isNeedShowPostCallTestDialogKey";
	public static  String unverifiedEmailKey = "unverifiedEmail";
	public static  String galdeRiaFreeChanceKey = "GaldeRiaFreeChanceKey";
	public static  String servicePorviderKey = "servicePorivider";
	/**
	 * This one counter is shared by saveFirstShowBindTime, saveSecondShowBindTime and
	 * saveUnverifiedEmailNotifyTimes, so the value written last wins. The loader passes it to
	 * setMessageCount.
	 */
	public static  String unverifiedEmailNotifyTimesKey = "unverifiedEmailNotifyTimes";
	public static  String feeTypeKey = "feetypekey";
	public static  String localFriendVersionCodeKey = "LocalFriendVersionCode";
	public static  String activatedDeviceIdKey = "activatedDeviceIdKey";
	public static  String requireGpKey = "requireGP";
	public static  String localProfileVersionCodeKey = "LocalProfileVersionCode";
	public static  String activatedDeviceIdTimeKey = "activatedDeviceIdTimeKey";
	public static  String isShowedSendLoveDialogKey = "isShowedSendLoveDialog";
	public static  String activateCountryIsoCodeKey = "ActivateCountryIsoCode";
	public static  String activatedEmailKey = "activatedEmailKey";
	public static  String isNewUserKey = "isNewUser";
	public static  String activateCountryCodeKey = "ActivateCountryCode";
	/**
	 * saveActivatedEmail writes this name key only when AppInfo's device model is non-empty, so an
	 * earlier name survives a save made without one. On load it feeds setDeviceModel.
	 */
	public static  String activatedEmailNameKey = "activatedEmailNameKey";
	public static  String newUserFirstLoginTimeKey = "newUserFirstLoginTime";
	public static  String activateAreaCodeKey = "ActivateAreaCode";
	public static  String isFbEmailBindedKey = "isFbEmailBindedKey";
	public static  String activateLocalNumLenKey = "ActivateLocalNumLen";
	public static  String isFirstCallKey = "isFirstCall";
	public static  String activateWholePhoneNumKey = "ActivateWholePhoneNum";
	/**
	 * The data-transfer keys are copied from AppInfo getters by their savers. On load they go to
	 * setNotified, setLimited, setRegisterCode and setPaused. isNeedDataTransferKey has no saver
	 * in this class.
	 */
	public static String isDataTransferedToOtherAppKey = "isDataTransferedToOtherApp";
	public static  String dialInPhoneNumberKey = "DialInPhoneNumber";
	public static String isDataTransferCompletedKey = "isDataTransferCompleted";
	public static  String dialInTypeKey = "DialInType";
	public static String isNeedDataTransferKey = "isNeedDataTransfer";
	public static String dialInCountryCodeKey = "DialInCountryCode";
	public static String dataTransferWebUrlKey = "dataTransferWebUrl";
	public static  String dialInAreaCodeKey = "DialInAreaCode";
	public static  String isAllAnonymousKey = "isAllAnonymous";
	/**
	 * Both first-time keys read as true until their clear methods store false. No method here sets
	 * them back to true; only clearAll restores the default, by removing the key.
	 */
	public static  String isFirstTimeSwitchKey = "IsFirstTimeSwitch";
	/**
	 * These keys round-trip with AppInfo's end time, start time and open flag through the
	 * saveHistroy methods and loadLocalProperties. The flag has a default of true on load.
	 */
	public static  String histroyFirstShowBindTimeKey = "histroyFirstShowBindTime";
	public static  String isFirstTimeForwardKey = "IsFirstTimeForward";
	public static  String histroySecondShowBindTimeKey = "histroySecondShowBindTime";
	public static  String mainCountryCodeKey = "MainCountryCode";
	public static  String isHistroyBindNeedToShowKey = "isHistroyBindNeedToShow";

	/**
	 * Returns defaultValue only when the key is absent. If the key holds a value of another type,
	 * SharedPreferences throws ClassCastException instead of returning the default.
	 */
	public static String getStringByKeyWithDefault(String key, String defaultValue) {
        return DTApplication.getInstance().getSharedPreferences("local_info", 0).getString(key, defaultValue);
    }

    /**
     * Returns null for an absent key, unlike the many literal "" defaults elsewhere in this class,
     * so callers must handle null.
     */
    public static String getStringByKey(String key) {
        return DTApplication.getInstance().getSharedPreferences("local_info", 0).getString(key, null);
    }

    /**
     * A stored value always wins over defaultValue, even when it is 0.
     */
    public static long getLongByKeyWithDefault(String key, long defaultValue) {
        return DTApplication.getInstance().getSharedPreferences("local_info", 0).getLong(key, defaultValue);
    }

    /**
     * Absent keys read as 0, so a stored 0 cannot be told apart from a key that was never written.
     */
    public static long getLongByKey(String key) {
        return DTApplication.getInstance().getSharedPreferences("local_info", 0).getLong(key, 0);
    }

    /**
     * Absent keys read as -1, not 0. getVpnShowCount and resetReportRechargeFailedCount test for
     * this sentinel, and the VPN and record-count getters return it unchanged.
     */
    public static int getIntByKey(String key) {
        return DTApplication.getInstance().getSharedPreferences("local_info", 0).getInt(key, -1);
    }

    public static boolean getLocalBooleanWithDefault(String key, boolean defaultValue) {
        return DTApplication.getInstance().getSharedPreferences("local_info", 0).getBoolean(key, defaultValue);
    }

    /**
     * Absent keys read as false. Use getLocalBooleanWithDefault for flags whose unset state should
     * mean true.
     */
    public static boolean getLocalBoolean(String key) {
        return DTApplication.getInstance().getSharedPreferences("local_info", 0).getBoolean(key, false);
    }

    /**
     * Only strictly positive codes are stored, and the short is widened to int. A code of 1 is
     * saved, while 0 or any negative value is dropped and the previous stored value remains.
     */
    public static void saveInternationalCountryCode(short countryCode) {
        if (countryCode > (short) 0) {
            saveIntByKey(userSelectedCountryCodeKey, countryCode);
        }
    }

    /**
     * Copies AppInfo's end time under the first bind-time key. loadLocalProperties restores it
     * with setEndTime, so the field and the key mirror each other across restarts.
     */
    public static void saveHistroyFirstShowBindTime() {
        saveLongByKey(histroyFirstShowBindTimeKey, AppInfo.getInstance().getEndTime());
    }

    public static void saveHistroySecondShowBindTime() {
        saveLongByKey(histroySecondShowBindTimeKey, AppInfo.getInstance().getStartTime());
    }

    /**
     * Saves AppInfo's open flag. Because the loader's default is true, the prompt counts as
     * needing display until this stores false.
     */
    public static void saveHistroyBindNeedToShow() {
        saveBooleanByKey(isHistroyBindNeedToShowKey, AppInfo.getInstance().getOpen());
    }

    /**
     * Behaves the same as saveIntByKey: it puts one int and calls apply. Both names are used by
     * callers in this class.
     */
    public static void saveIntByKeyValue(String key, int value) {
        SharedPreferences.Editor edit = DTApplication.getInstance().getSharedPreferences("local_info", 0).edit();
        edit.putInt(key, value);
        edit.apply();
    }

    /**
     * A null value is treated by SharedPreferences as removing the key, so later reads return each
     * getter's default.
     */
    public static void saveStringByKey(String key, String value) {
        SharedPreferences.Editor edit = DTApplication.getInstance().getSharedPreferences("local_info", 0).edit();
        edit.putString(key, value);
        edit.apply();
    }

    /**
     * apply() updates the in-memory map at once, so an immediate read sees the new value even
     * before the disk write finishes.
     */
    public static void saveBooleanByKey(String key, boolean value) {
        SharedPreferences.Editor edit = DTApplication.getInstance().getSharedPreferences("local_info", 0).edit();
        edit.putBoolean(key, value);
        edit.apply();
    }

    /**
     * Identical in effect to saveBooleanByKey. The activation-message flag savers and
     * data-transfer savers go through this name.
     */
    public static void saveBooleanByKeyValue(String key, boolean value) {
        SharedPreferences.Editor edit = DTApplication.getInstance().getSharedPreferences("local_info", 0).edit();
        edit.putBoolean(key, value);
        edit.apply();
    }

    public static void saveIntByKey(String key, int value) {
        SharedPreferences.Editor edit = DTApplication.getInstance().getSharedPreferences("local_info", 0).edit();
        edit.putInt(key, value);
        edit.apply();
    }

    /**
     * The long is stored as is. Readers of keys saved here must use getLong, or SharedPreferences
     * throws ClassCastException.
     */
    public static void saveLongByKey(String key, long value) {
        SharedPreferences.Editor edit = DTApplication.getInstance().getSharedPreferences("local_info", 0).edit();
        edit.putLong(key, value);
        edit.apply();
    }

    public static void saveFloatByKey(String key, float value) {
        SharedPreferences.Editor edit = DTApplication.getInstance().getSharedPreferences("local_info", 0).edit();
        edit.putFloat(key, value);
        edit.apply();
    }

    /**
     * The key is made per callee. For example, calleeId "1001" gives
     * "talk_ringtone_position_1001". A null id is concatenated as the text "null", so all null
     * callees share one key.
     */
    public static void saveTalkRingtonePosition(String calleeId, int position) {
        saveIntByKey("talk_ringtone_position_" + calleeId, position);
    }

    /**
     * Returns -1 from getIntByKey when no position was saved for this callee.
     */
    public static int getTalkRingtonePosition(String calleeId) {
        return getIntByKey("talk_ringtone_position_" + calleeId);
    }

    /**
     * The start time is kept as free text and is not parsed here. When unset it returns "22:00",
     * and the saver accepts any string.
     */
    public static String getTalkDontRemindStartTime() {
        return getStringByKeyWithDefault("talk_dont_remind_start_time", "22:00");
    }

    public static void saveTalkDontRemindStartTime(String dontRemindStartTime) {
        saveStringByKey("talk_dont_remind_start_time", dontRemindStartTime);
    }

    /**
     * When unset it returns "6:16". saveTalkDontRemindEndTime stores the replacement text
     * unchanged.
     */
    public static String getTalkDontRemindEndTime() {
        return getStringByKeyWithDefault("talk_dont_remind_end_time", "6:16");
    }

    /**
     * Defaults to true, so background mode counts as on until false is saved.
     */
    public static boolean isTalkBackgroundMode() {
        return getLocalBooleanWithDefault("talk_background_mode", true);
    }

    public static void saveTalkBackgroundMode(boolean onOff) {
        saveBooleanByKey("talk_background_mode", onOff);
    }

    /**
     * Like the background-mode flag, the night setting reads as on until a false value is stored.
     */
    public static boolean isTalkBackgroundModeNightOn() {
        return getLocalBooleanWithDefault("talk_background_mode_night_on", true);
    }

    public static void saveTalkBackgroundModeNightOn(boolean onOff) {
        saveBooleanByKey("talk_background_mode_night_on", onOff);
    }

    public static void saveTalkDontRemindEndTime(String dontRemindEndTime) {
        saveStringByKey("talk_dont_remind_end_time", dontRemindEndTime);
    }

    /**
     * Uses its own per-callee prefix, so paths and positions for the same callee never collide.
     * This class has no getter for the path.
     */
    public static void saveTalkRingtonePath(String calleeId, String fileName) {
        saveStringByKey("talk_ringtone_file_path_" + calleeId, fileName);
    }

    /**
     * The key literal differs from the method name, so the getter and saver must keep sharing the
     * same string. An unset key reads as 0.
     */
    public static long getLastTimeUpdateNewOffer() {
        return DTApplication.getInstance().getSharedPreferences("local_info", 0).getLong("lastTimeUpdateNewOfferInSecretary", 0);
    }

    public static void saveLastTimeUpdateNewOffer(long lastTimeUpdateNewOffer) {
        SharedPreferences.Editor editor = DTApplication.getInstance().getSharedPreferences("local_info", 0).edit();
        editor.putLong("lastTimeUpdateNewOfferInSecretary", lastTimeUpdateNewOffer);
        editor.apply();
    }

    public static long getLastDownloadAppTime() {
        return DTApplication.getInstance().getSharedPreferences("local_info", 0).getLong("lastDownloadAppTime", 0);
    }

    public static void saveLastDownloadAppTime(long lastDownloadAppTime) {
        SharedPreferences.Editor editor = DTApplication.getInstance().getSharedPreferences("local_info", 0).edit();
        editor.putLong("lastDownloadAppTime", lastDownloadAppTime);
        editor.apply();
    }

    /**
     * An unset key reads as false, so an install counts as a new user only after
     * saveIsNewUser(true) has run.
     */
    public static boolean isNewUser() {
        return getLocalBooleanWithDefault(isNewUserKey, false);
    }

    public static void saveIsNewUser(boolean onOff) {
        saveBooleanByKey(isNewUserKey, onOff);
    }

    /**
     * A value of 0 means saveNewUserFirstLoginTime has never run.
     */
    public static long getNewUserFirstLoginTime() {
        return getLongByKeyWithDefault(newUserFirstLoginTimeKey, 0);
    }

    /**
     * Defaults to index 1, not 0, when nothing has been saved.
     */
    public static int getLastBottomLayoutIndex() {
        return DTApplication.getInstance().getSharedPreferences("local_info", 0).getInt("lastBottomLayoutIndex", 1);
    }

    public static void saveLastBottomLayoutIndex(int index) {
        SharedPreferences.Editor editor = DTApplication.getInstance().getSharedPreferences("local_info", 0).edit();
        editor.putInt("lastBottomLayoutIndex", index);
        editor.apply();
    }

    public static boolean isSendLoveFinished() {
        return getLocalBooleanWithDefault("send_love_finished", false);
    }

    public static void saveSendLoveFinished(boolean onOff) {
        saveBooleanByKey("send_love_finished", onOff);
    }

    public static void saveIsEarnCreditByAd(boolean onOff) {
        saveBooleanByKey("isEarnCreditByAd", onOff);
    }

    public static void saveIsFirstGoIntoGetCreditView(boolean onOff) {
        saveBooleanByKey("isFirstGoIntoGetCreditView", onOff);
    }

    /**
     * The caller's index is returned only when the key is absent. Once saveFeelingLuckyTitleIndex
     * has run, the stored value is always used.
     */
    public static int getFeelingLuckyTitleIndex(int index) {
        return DTApplication.getInstance().getSharedPreferences("local_info", 0).getInt("feelingLuckyTitleIndex", index);
    }

    public static void saveFeelingLuckyTitleIndex(int index) {
        SharedPreferences.Editor editor = DTApplication.getInstance().getSharedPreferences("local_info", 0).edit();
        editor.putInt("feelingLuckyTitleIndex", index);
        editor.apply();
    }

    /**
     * lastTime acts only as the fallback for an absent key. It is not compared with the stored
     * time.
     */
    public static long getFeelingLuckyLastShownTime(long lastTime) {
        return DTApplication.getInstance().getSharedPreferences("local_info", 0).getLong("feelingLuckyLastShownTime", lastTime);
    }

    public static void saveFeelingLuckyLastShownTime(long lastTime) {
        SharedPreferences.Editor editor = DTApplication.getInstance().getSharedPreferences("local_info", 0).edit();
        editor.putLong("feelingLuckyLastShownTime", lastTime);
        editor.apply();
    }

    /**
     * Same pattern as the feeling-lucky time: the argument is returned only when no reward time
     * has been saved.
     */
    public static long getFlurryNativeLastRewardTime(long lastTime) {
        return DTApplication.getInstance().getSharedPreferences("local_info", 0).getLong("flurryNativeLastRewardTime", lastTime);
    }

    public static void saveFlurryNativeLastRewardTime(long lastTime) {
        SharedPreferences.Editor editor = DTApplication.getInstance().getSharedPreferences("local_info", 0).edit();
        editor.putLong("flurryNativeLastRewardTime", lastTime);
        editor.apply();
    }

    /**
     * Stores AppInfo's session token under lastAppVerKey. loadLocalProperties reads that key back
     * through setSessionToken, so the two sides must keep using the same key.
     */
    public static void saveLastAppVersion() {
        saveStringByKey(lastAppVerKey, AppInfo.getInstance().getSessionToken());
    }

    /**
     * The getter and saver share the literal "feelingLuckyAvailaible". Editing either string alone
     * splits them onto different keys.
     */
    public static boolean getFeelingLuckyAvailable(boolean defaultAvailable) {
        return DTApplication.getInstance().getSharedPreferences("local_info", 0).getBoolean("feelingLuckyAvailaible", defaultAvailable);
    }

    public static void saveFeelingLuckyAvailable(boolean available) {
        SharedPreferences.Editor editor = DTApplication.getInstance().getSharedPreferences("local_info", 0).edit();
        editor.putBoolean("feelingLuckyAvailaible", available);
        editor.apply();
    }

    public static long getLastUploadAntiFraudTime() {
        return DTApplication.getInstance().getSharedPreferences("local_info", 0).getLong("last_upload_anti_fraud_time", 0);
    }

    public static void saveLastUploadAntiFraudTime(long time) {
        SharedPreferences.Editor editor = DTApplication.getInstance().getSharedPreferences("local_info", 0).edit();
        editor.putLong("last_upload_anti_fraud_time", time);
        editor.apply();
    }

    /**
     * Reads true until saveFirstTimeShowCheckin(false) is called, or again after clearAll.
     */
    public static boolean isFirstTimeShowCheckin() {
        return DTApplication.getInstance().getSharedPreferences("local_info", 0).getBoolean("isFirstTimeShowCheckin", true);
    }

    public static void saveFirstTimeShowCheckin(boolean isFirstTime) {
        saveBooleanByKey("isFirstTimeShowCheckin", isFirstTime);
    }

    /**
     * The key literal "shouldRemindCHeckin" is shared with saveShouldRemindCheckin and must match
     * it exactly.
     */
    public static boolean shouldRemindCheckin() {
        return DTApplication.getInstance().getSharedPreferences("local_info", 0).getBoolean("shouldRemindCHeckin", false);
    }

    public static void saveShouldRemindCheckin(boolean shouldRemind) {
        saveBooleanByKey("shouldRemindCHeckin", shouldRemind);
    }

    /**
     * Returns "" rather than null when no record data is stored.
     */
    public static String getCheckInRecordData() {
        return DTApplication.getInstance().getSharedPreferences("local_info", 0).getString("checkInRecordData", "");
    }

    public static void saveCheckInRecordData(String data) {
        saveStringByKey("checkInRecordData", data);
    }

    public static long getOverlayDialogHistoryTime() {
        return getLongByKeyWithDefault("show_overlay_dlg_history_time", 0);
    }

    /**
     * Stamps the current wall-clock time in epoch milliseconds. The getter returns 0 until the
     * first stamp.
     */
    public static void saveOverlayDialogHistoryTime() {
        saveLongByKey("show_overlay_dlg_history_time", System.currentTimeMillis());
    }

    public static boolean isOverlayDialogCallEndShown() {
        return getLocalBooleanWithDefault("has_show_overlay_dlg_call_end", false);
    }

    /**
     * Only ever stores true. The flag resets only through clearAll.
     */
    public static void markOverlayDialogCallEndShown() {
        saveBooleanByKey("has_show_overlay_dlg_call_end", true);
    }

    public static boolean isUpgraderFirstUse() {
        return DTApplication.getInstance().getSharedPreferences("local_info", 0).getBoolean("upgrader_first_use", true);
    }

    public static void saveUpgraderFirstUse(boolean isFirstUse) {
        SharedPreferences.Editor editor = DTApplication.getInstance().getSharedPreferences("local_info", 0).edit();
        editor.putBoolean("upgrader_first_use", isFirstUse);
        editor.apply();
    }

    /**
     * The key name comes from LayoutContacts, and an unset key reads as enabled.
     */
    public static boolean isContactsPopEnabled() {
        return DTApplication.getInstance().getSharedPreferences("local_info", 0).getBoolean(LayoutContacts.contactsPopKey, true);
    }

    public static String getSponsorpaySupportUrl() {
        return DTApplication.getInstance().getSharedPreferences("local_info", 0).getString("sponsorpaySupportUrl", "");
    }

    public static void saveSponsorpaySupportUrl(String sponsorpaySupportUrl) {
        saveStringByKey("sponsorpaySupportUrl", sponsorpaySupportUrl);
    }

    public static boolean isFirstTimeForward() {
        return DTApplication.getInstance().getSharedPreferences("local_info", 0).getBoolean(isFirstTimeForwardKey, true);
    }

    public static void clearIsFirstTimeForward() {
        saveBooleanByKey(isFirstTimeForwardKey, false);
    }

    public static boolean isFirstTimeSwitch() {
        return DTApplication.getInstance().getSharedPreferences("local_info", 0).getBoolean(isFirstTimeSwitchKey, true);
    }

    public static void clearIsFirstTimeSwitch() {
        saveBooleanByKey(isFirstTimeSwitchKey, false);
    }

    /**
     * The notify count and the first bind time go into one edit, so they become visible together.
     * The count key is the same one the second bind-time saver writes.
     */
    public static void saveFirstShowBindTime(int times, long date) {
        saveIntAndLong(unverifiedEmailNotifyTimesKey, times, emailFirstShowBindTimeKey, date);
    }

    public static void saveSecondShowBindTime(int times, long date) {
        saveIntAndLong(unverifiedEmailNotifyTimesKey, times, emailSecondShowBindTimeKey, date);
    }

    /**
     * Stored as a long with a default of 0 in getAmericanUserFirstFreeNumberTime, so 0 means no
     * attempt was recorded.
     */
    public static void saveAmericanUserFirstFreeNumberTime(long amUserFirstFreeNumTime) {
        SharedPreferences.Editor editor = DTApplication.getInstance().getSharedPreferences("local_info", 0).edit();
        editor.putLong("american_user_first_try_get_free_number_time", amUserFirstFreeNumTime);
        editor.apply();
    }

    /**
     * Stored as an int count. getAmericanUserVerifyTipsCount returns 0 when unset, not the -1
     * sentinel of getIntByKey.
     */
    public static void saveAmericanUserStartVerifyPhoneEmailTips(int time) {
        SharedPreferences.Editor editor = DTApplication.getInstance().getSharedPreferences("local_info", 0).edit();
        editor.putInt("american_user_verify_phone_email_tips_count", time);
        editor.apply();
    }

    public static void saveCanCollectAppsInfo(boolean ok) {
        saveBooleanByKey("can_collect_apps_info", ok);
    }

    public static void savePstnNotFeeTip(boolean fees) {
        SharedPreferences.Editor editor = DTApplication.getInstance().getSharedPreferences("local_info", 0).edit();
        editor.putBoolean("pstn_not_fee_tip", fees);
        editor.apply();
    }

    /**
     * Defaults to true, so the tip counts as pending until false is saved.
     */
    public static boolean isPstnNotFeeTip() {
        return DTApplication.getInstance().getSharedPreferences("local_info", 0).getBoolean("pstn_not_fee_tip", true);
    }

    public static void saveAmericanUserClickedGetNumber(boolean isClicked) {
        SharedPreferences.Editor editor = DTApplication.getInstance().getSharedPreferences("local_info", 0).edit();
        editor.putBoolean("americanUserClickGetAElraniaPhoneNumber", isClicked);
        editor.apply();
    }

    public static boolean isAmericanUserClickedGetNumber() {
        return DTApplication.getInstance().getSharedPreferences("local_info", 0).getBoolean("americanUserClickGetAElraniaPhoneNumber", false);
    }

    public static long getAmericanUserFirstFreeNumberTime() {
        return DTApplication.getInstance().getSharedPreferences("local_info", 0).getLong("american_user_first_try_get_free_number_time", 0);
    }

    public static int getAmericanUserVerifyTipsCount() {
        return DTApplication.getInstance().getSharedPreferences("local_info", 0).getInt("american_user_verify_phone_email_tips_count", 0);
    }

    /**
     * An unset flag reads as true, so the profile is treated as failed to upload until
     * saveMyProfileUploadFailed(false) runs.
     */
    public static boolean isMyProfileUploadFailed() {
        return DTApplication.getInstance().getSharedPreferences("local_info", 0).getBoolean("my_profile_upload_failed_flag", true);
    }

    public static void saveMyProfileUploadFailed(boolean failed) {
        saveBooleanByKey("my_profile_upload_failed_flag", failed);
    }

    public static void saveShowNewCallRecordingRateTip(boolean isShow) {
        saveBooleanByKey("show_new_callrecording_rate_tip", isShow);
    }

    /**
     * Copies AppInfo's monitor flag. The loader restores it with setMonitor from the same key, so
     * the saver and loader pair must change together.
     */
    public static void saveFacebookPost() {
        saveBooleanByKey("facebook_post", AppInfo.getInstance().getMonitor());
    }

    /**
     * Copies AppInfo's sound-on flag. The loader reads it back with setSoundOn.
     */
    public static void saveWexinPost() {
        saveBooleanByKey("wexin_post", AppInfo.getInstance().getSoundOn());
    }

    /**
     * The last post times are copied from getLastSyncTime and getPingTime here and restored to
     * setLastSyncTime and setPingTime on load.
     */
    public static void saveLastPostWeixinTime() {
        saveLongByKey("lastPostWeixinTime", AppInfo.getInstance().getLastSyncTime());
    }

    public static void saveLastPostFacebookTime() {
        saveLongByKey("lastPostFacebookTime", AppInfo.getInstance().getPingTime());
    }

    /**
     * Defaults to 0, not -1, because it reads the key directly instead of going through
     * getIntByKey.
     */
    public static int getIsUserUpgrader() {
        return DTApplication.getInstance().getSharedPreferences("local_info", 0).getInt("is_user_upgrader", 0);
    }

    public static void saveIsUserUpgrader(int ver) {
        SharedPreferences.Editor editor = DTApplication.getInstance().getSharedPreferences("local_info", 0).edit();
        editor.putInt("is_user_upgrader", ver);
        editor.apply();
    }

    /**
     * The VPN int keys are all read through getIntByKey, so each getter returns -1 until its saver
     * runs.
     */
    public static void saveVpnFirstInstall(int value) {
        saveIntByKey("vpn_first_install", value);
    }

    public static int getVpnFirstInstall() {
        return getIntByKey("vpn_first_install");
    }

    /**
     * Always writes 1, so getVpnFirstLogin returns either -1 (never saved) or 1.
     */
    public static void saveVpnFirstLogin() {
        saveIntByKey("vpn_first_login", 1);
    }

    public static int getVpnFirstLogin() {
        return getIntByKey("vpn_first_login");
    }

    public static void saveVpnUseWithoutTip() {
        saveIntByKey("vpn_use_without_tip", 1);
    }

    public static int getVpnUseWithoutTip() {
        return getIntByKey("vpn_use_without_tip");
    }

    /**
     * A null list is turned into "" before saving, so the key is written rather than removed.
     * loadLocalProperties passes it to GaldeRiaNumberManager.parseBicsCountryList, also with "" as
     * its default.
     */
    public static void saveSupportBicsCountryList(String list) {
        if (list == null) {
            list = "";
        }
        saveStringByKey("support_bics_country_list", list);
    }

    public static void saveVpnFirstShow(int value) {
        saveIntByKey("vpn_first_show", value);
    }

    public static int getVpnFirstShow() {
        return getIntByKey("vpn_first_show");
    }

    /**
     * The key adds the string form of position, giving one timestamp per position. The getter
     * builds the key the same way and returns 0 when unset.
     */
    public static void saveVpnShowTime(VPNChecker.VPNPosition position, long date) {
        saveLongByKey("vpn_show_time_" + position, date);
    }

    public static long getVpnShowTime(VPNChecker.VPNPosition position) {
        return getLongByKeyWithDefault("vpn_show_time_" + position, 0);
    }

    /**
     * One count per position, using the same string-form suffix as the show-time key.
     */
    public static void saveVpnShowCount(VPNChecker.VPNPosition position, int count) {
        saveIntByKey("vpn_show_count_" + position, count);
    }

    /**
     * Any negative stored value, including the -1 that getIntByKey returns for an absent key,
     * comes back as 0. A stored 3 comes back as 3.
     */
    public static int getVpnShowCount(VPNChecker.VPNPosition position) {
        int times = getIntByKey("vpn_show_count_" + position);
        if (times < 0) {
            return 0;
        }
        return times;
    }

    /**
     * A single timestamp for all positions. Its getter returns 0 when unset.
     */
    public static void saveVpnDisableShowTime(long date) {
        saveLongByKey("vpn_disable_show_time", date);
    }

    public static long getVpnDisableShowTime() {
        return getLongByKeyWithDefault("vpn_disable_show_time", 0);
    }

    /**
     * The getter isFressSmsOver reads the same "fress_sms_over" literal, and the two must stay
     * matched.
     */
    public static void saveFreeSmsOver(boolean isOver) {
        SharedPreferences.Editor editor = DTApplication.getInstance().getSharedPreferences("local_info", 0).edit();
        editor.putBoolean("fress_sms_over", isOver);
        editor.apply();
    }

    public static boolean isFressSmsOver() {
        return DTApplication.getInstance().getSharedPreferences("local_info", 0).getBoolean("fress_sms_over", false);
    }

    /**
     * The group free-SMS flags live under separate keys, and both read false when unset.
     */
    public static void saveGroupFreeSmsOverRunout(boolean isOver) {
        SharedPreferences.Editor editor = DTApplication.getInstance().getSharedPreferences("local_info", 0).edit();
        editor.putBoolean("group_free_sms_over_runout", isOver);
        editor.apply();
    }

    public static boolean isGroupFreeSmsOverRunout() {
        return DTApplication.getInstance().getSharedPreferences("local_info", 0).getBoolean("group_free_sms_over_runout", false);
    }

    public static void saveGroupFreeSmsRunout(boolean isRunout) {
        SharedPreferences.Editor editor = DTApplication.getInstance().getSharedPreferences("local_info", 0).edit();
        editor.putBoolean("group_free_sms_runout", isRunout);
        editor.apply();
    }

    public static boolean isGroupFreeSmsRunout() {
        return DTApplication.getInstance().getSharedPreferences("local_info", 0).getBoolean("group_free_sms_runout", false);
    }

    /**
     * Stores AppInfo's language code under "lastCountryCode", and the loader puts it back with
     * setLanguageCode.
     */
    public static void saveLastCountryCode() {
        saveStringByKey("lastCountryCode", AppInfo.getInstance().getLanguageCode());
    }

    /**
     * Saves AppInfo's dirty count. On load the same key feeds setDirtyCount.
     */
    public static void saveLastAdVerCode() {
        saveIntByKeyValue("lastAdVerCode", AppInfo.getInstance().getDirtyCount());
    }

    /**
     * Stores AppInfo's user agent under "currentPrimaryNumber", and loadLocalProperties restores
     * it with setUserAgent.
     */
    public static void saveCurrentPrimaryNumber() {
        saveStringByKey("currentPrimaryNumber", AppInfo.getInstance().getUserAgent());
    }

    public static void saveIsCallerIdPrimary() {
        saveBooleanByKey("isCallerIdPrimary", AppInfo.getInstance().getPaid());
    }

    public static void saveFbFriendsDownloaded() {
        saveBooleanByKey("fbFriendsDownloaded", AppInfo.getInstance().getWaiting());
    }

    public static void saveCurrentGoogleVoiceNumber() {
        saveStringByKey("currentGoogleVoiceNumber", AppInfo.getInstance().getBannerUrl());
    }

    public static void saveIsShowedPortSucceed() {
        saveBooleanByKey("isShowedPortSucceed", AppInfo.getInstance().getPortSucceeded());
    }

    public static void saveIsSetGoogleVoicePrimary() {
        saveBooleanByKey("isSetedGoogleVoicePrimary", AppInfo.getInstance().getRecording());
    }

    public static void saveGoogleVoiceNumberInfo() {
        saveStringByKey("googleVoiceNumberInfo", AppInfo.getInstance().getPortalUrl());
    }

    public static void saveIsPstnCalledOneMinuteDuration(boolean isPstnCalled) {
        saveBooleanByKey("isPstnCalledOneMinuteDuration", isPstnCalled);
    }

    public static void saveIsServerMadePstnCall(boolean isMadePstnCall) {
        saveBooleanByKey("isServerMadePstnCall", isMadePstnCall);
    }

    public static void saveIsServerPurchasedCredits(boolean isPurchasedCredits) {
        saveBooleanByKey("isServerPurchasedCredits", isPurchasedCredits);
    }

    public static void saveQueryLastTimeForPstnCall(long queryLastTimeForPstnCall) {
        saveLongByKey("queryLastTimeForPstnCall", queryLastTimeForPstnCall);
    }

    public static void saveQueryLastTimeForPurchasedCredits(long queryLastTimeForPurchasedCredits) {
        saveLongByKey("queryLastTimeForPurchasedCredits", queryLastTimeForPurchasedCredits);
    }

    public static void saveGotCTSW(boolean gotCTSW) {
        saveBooleanByKey("gotCTSW", gotCTSW);
    }

    public static void saveInteTopupEnable(boolean isEnable) {
        saveBooleanByKey("inte_topup_enable", isEnable);
    }

    /**
     * Both server values are saved in one edit. The int comes from getOnlineStatus and the string
     * from getStatusText, and the loader restores both.
     */
    public static void saveCcAndIsoCc() {
        SharedPreferences.Editor editor = DTApplication.getInstance().getSharedPreferences("local_info", 0).edit();
        editor.putInt("ccFromServer", AppInfo.getInstance().getOnlineStatus());
        editor.putString("isoCCFromServer", AppInfo.getInstance().getStatusText());
        editor.apply();
    }

    /**
     * Reads "ccFromServer" with a default of 1. loadLocalProperties reads the same key with a
     * default of 0, so an unset key gives different values through the two paths.
     */
    public static int getCcFromServer() {
        return DTApplication.getInstance().getSharedPreferences("local_info", 0).getInt("ccFromServer", 1);
    }

    public static void saveTimeMarkGiftPhoneUsed(long time) {
        saveLongByKey("time_mark_gift_phone_used", time);
    }

    public static long getTimeMarkGiftPhoneUsed() {
        return getLongByKeyWithDefault("time_mark_gift_phone_used", 0);
    }

    /**
     * This method and saveIncomingInboundCallCount both write "IncomingInboundCallNum", so
     * whichever runs last wins. The loader passes the value to setUptime.
     */
    public static void saveIncomingInboundCallNum(long num) {
        saveLongByKey("IncomingInboundCallNum", num);
    }

    public static void saveIncomingInboundCallCount(long num) {
        saveLongByKey("IncomingInboundCallNum", num);
    }

    public static void saveIp2CountryCode(String code) {
        saveStringByKey(ip2CtryCdKey, code);
    }

    public static void saveClientInfoUploadTime(long time) {
        saveLongByKey("client_info_upload_time", time);
    }

    public static long getClientInfoUploadTime() {
        return getLongByKeyWithDefault("client_info_upload_time", 0);
    }

    /**
     * The version is stored as a long, and the loader restores it through setServerOffset.
     */
    public static void saveBlockListVersion(long ver) {
        saveLongByKey("block_list_version", ver);
    }

    /**
     * Each pop saver copies one AppInfo int under its pop key. For example, getSampleCount goes to
     * popChatKey, and loadLocalProperties returns it to setSampleCount.
     */
    public static void savePopChat() {
        saveIntByKey(popChatKey, AppInfo.getInstance().getSampleCount());
    }

    public static void savePopChatPush() {
        saveIntByKey(popChatPushKey, AppInfo.getInstance().getNetworkType());
    }

    public static void savePopChatMore() {
        saveIntByKey(popChatMoreKey, AppInfo.getInstance().getCacheSize());
    }

    public static void savePopChatMenu() {
        saveIntByKey(popChatMenuKey, AppInfo.getInstance().getSampleRate());
    }

    public static void savePopGroupCallOwner() {
        saveIntByKey(popGroupCallOwnerKey, AppInfo.getInstance().getVibrateMode());
    }

    public static void savePopGroupCallOwnerShow() {
        saveIntByKey(popGroupCallOwnerShowKey, AppInfo.getInstance().getLaunchCount());
    }

    public static void savePopWelcomeShow() {
        saveIntByKey(popWelcomeShowKey, AppInfo.getInstance().getUnreadCount());
    }

    public static void savePopWelcomePhoneShow() {
        saveIntByKey(popWelcomePhoneShowKey, AppInfo.getInstance().getCountryId());
    }

    public static void savePopWelcomeEmailFacebookShow() {
        saveIntByKey(popWelcomeEmailFacebookShowKey, AppInfo.getInstance().getHangupCount());
    }

    /**
     * The Boolean is unboxed when passed on, so a null argument throws NullPointerException before
     * anything is written.
     */
    public static void saveIsAllowedAddressBook(Boolean isAllowedAddressBook) {
        saveBooleanByKey(isAllowedAddressBookKey, isAllowedAddressBook);
    }

    /**
     * This number goes through SecureStorage, not the local_info editor. loadLocalProperties reads
     * it back with SecureStorage.getSecureString.
     */
    public static void saveCallbackCallerNumber() {
        SecureStorage.putSecureString(callbackCallerWholePhoneNumKey, AppInfo.getInstance().getGroupName());
    }

    /**
     * On load the call-setting type restores AppInfo's call state, and syncEnabled is then derived
     * as true only when that state is 0.
     */
    public static void saveCallSettingType() {
        saveIntByKey("callSettingType", AppInfo.getInstance().getCallState());
    }

    /**
     * The caller ID is written to SecureStorage. loadLocalProperties falls back to the older plain
     * key only when the secure value is empty.
     */
    public static void saveCalleridPhoneNumber() {
        SecureStorage.putSecureString("calleridPhonenumber", AppInfo.getInstance().getCallerId());
    }

    public static void saveIsFirstClickCallerid() {
        saveBooleanByKey("isFirstClickCallerid", AppInfo.getInstance().getVip());
    }

    public static void saveCalleridChinaPostSecretaryTimes() {
        saveIntByKey("calleridChinaPostSecretaryTimes", AppInfo.getInstance().getVoiceLevel());
    }

    public static void saveCalleridIsFirstApplyPrivatenumber() {
        saveBooleanByKey("calleridIsFirstApplyPrivatenumber", AppInfo.getInstance().getShowTip());
    }

    /**
     * The contacts, SIM and other upload-completed flags copy getPrivate, getActive and
     * getPlaying. The loader restores each with a default of false.
     */
    public static void saveUploadContactsDataCompleted() {
        saveBooleanByKey("uploadContactsDataCompleted", AppInfo.getInstance().getPrivate());
    }

    public static void saveUploadSimDataCompleted() {
        SharedPreferences.Editor editor = DTApplication.getInstance().getSharedPreferences("local_info", 0).edit();
        editor.putBoolean("uploadSimDataCompleted", AppInfo.getInstance().getActive());
        editor.apply();
    }

    public static void saveUploadFacebookDataCompleted() {
        SharedPreferences.Editor editor = DTApplication.getInstance().getSharedPreferences("local_info", 0).edit();
        editor.putBoolean("uploadFacebookDataCompleted", AppInfo.getInstance().getPlaying());
        editor.apply();
    }

    /**
     * Written longhand, but with the same effect as saveLongByKey. On load the value goes to
     * AppInfo.syncLastSeen.
     */
    public static void saveUploadPackageInfoLastTime(long date) {
        SharedPreferences.Editor editor = DTApplication.getInstance().getSharedPreferences("local_info", 0).edit();
        editor.putLong("uploadPackageInfoLastTime", date);
        editor.apply();
    }

    public static void saveActivatedDeviceId(String deviceId) {
        saveStringByKey(activatedDeviceIdKey, deviceId);
    }

    public static void saveActivatedDeviceIdTime(long activateTime) {
        saveLongByKey(activatedDeviceIdTimeKey, activateTime);
    }

    /**
     * The email and optional name share one edit. The name key is written only when AppInfo's
     * device model is neither null nor "", otherwise the stored name is left unchanged.
     */
    public static void saveActivatedEmail(String email) {
        SharedPreferences.Editor editor = DTApplication.getInstance().getSharedPreferences("local_info", 0).edit();
        editor.putString(activatedEmailKey, email);
        if (AppInfo.getInstance().getDeviceModel() != null && !"".equals(AppInfo.getInstance().getDeviceModel())) {
            editor.putString(activatedEmailNameKey, AppInfo.getInstance().getDeviceModel());
        }
        editor.apply();
    }

    public static void saveHasShowAfterCallShareDialog(boolean show) {
        saveBooleanByKey("hasShowAfterCallShareDialog", show);
    }

    public static boolean isShowAfterCallShareDialog() {
        return DTApplication.getInstance().getSharedPreferences("local_info", 0).getBoolean("hasShowAfterCallShareDialog", false);
    }

    /**
     * This mark copies AppInfo's callback flag rather than writing a constant true, so it can also
     * store false.
     */
    public static void markHasSentAppToAppMessage() {
        saveBooleanByKey("hasSentAppToAppMessage", AppInfo.getInstance().getCallback());
    }

    /**
     * Stores whatever getHasPermission returns. The loader reads the key back into
     * setHasPermission.
     */
    public static void markHasSentSms() {
        saveBooleanByKey("hasSentSms", AppInfo.getInstance().getHasPermission());
    }

    public static void saveInviteParam() {
        saveStringByKey("invite_param", AppInfo.getInstance().getTempText());
    }

    /**
     * Unlike the neighbouring marks, this one always stores true. The loader restores it with
     * setAnswered.
     */
    public static void markEnteredMsgTab() {
        saveBooleanByKey("hasEnteredMsgTab", true);
    }

    /**
     * The tip-shown flags each have a save-and-is pair on their own key, and all read false until
     * saved.
     */
    public static void saveHasSmsBroadcastTipShowed(boolean show) {
        SharedPreferences.Editor editor = DTApplication.getInstance().getSharedPreferences("local_info", 0).edit();
        editor.putBoolean("has_sms_broadcast_tip_showed", show);
        editor.apply();
    }

    public static boolean isSmsBroadcastTipShowed() {
        return DTApplication.getInstance().getSharedPreferences("local_info", 0).getBoolean("has_sms_broadcast_tip_showed", false);
    }

    public static void saveHasSmsGroupTipShowed(boolean show) {
        SharedPreferences.Editor editor = DTApplication.getInstance().getSharedPreferences("local_info", 0).edit();
        editor.putBoolean("has_sms_group_tip_showed", show);
        editor.apply();
    }

    public static boolean isSmsGroupTipShowed() {
        return DTApplication.getInstance().getSharedPreferences("local_info", 0).getBoolean("has_sms_group_tip_showed", false);
    }

    public static void saveHasAppGroupTipShowed(boolean show) {
        SharedPreferences.Editor editor = DTApplication.getInstance().getSharedPreferences("local_info", 0).edit();
        editor.putBoolean("has_elrania_group_tip_showed", show);
        editor.apply();
    }

    public static boolean isAppGroupTipShowed() {
        return DTApplication.getInstance().getSharedPreferences("local_info", 0).getBoolean("has_elrania_group_tip_showed", false);
    }

    public static void saveHasInappBroadcastTipShowed(boolean show) {
        SharedPreferences.Editor editor = DTApplication.getInstance().getSharedPreferences("local_info", 0).edit();
        editor.putBoolean("has_inapp_broadcast_tip_showed", show);
        editor.apply();
    }

    public static boolean isInappBroadcastTipShowed() {
        return DTApplication.getInstance().getSharedPreferences("local_info", 0).getBoolean("has_inapp_broadcast_tip_showed", false);
    }

    public static void saveCheckedInTime(long intime) {
        saveLongByKey("checkedInTime", intime);
    }

    /**
     * The expiry is truncated to a long by the cast, so 1234.9 becomes 1234. NaN becomes 0, and
     * values beyond the long range clamp to its limits. The number and expiry are applied in one
     * edit.
     */
    public static void saveGaldeRiaCoupon(String phone, double expiredTime) {
        SharedPreferences.Editor editor = DTApplication.getInstance().getSharedPreferences("local_info", 0).edit();
        editor.putString(galdeRiaCouponKey, phone);
        editor.putLong(galdeRiaCouponExpireTimeKey, (long) expiredTime);
        editor.apply();
    }

    public static void saveGaldeRiaFreeChance(int chance) {
        saveIntByKey(galdeRiaFreeChanceKey, chance);
    }

    public static void saveClickedCheckInIconTime(long time) {
        saveLongByKey("clickedCheckInIconTime", time);
    }

    /**
     * The offer show times come from getLastPaymentTime and getLastCheckTime, and on load they
     * return to the matching setters.
     */
    public static void saveNewOfferPushShowTime() {
        saveLongByKey("newOfferPushShowTime", AppInfo.getInstance().getLastPaymentTime());
    }

    public static void saveNewOfferDialogShowTimeInApp() {
        saveLongByKey("newOfferDialogShowTimeInApp", AppInfo.getInstance().getLastCheckTime());
    }

    public static void saveIsCanRecording(boolean isCanRecording) {
        saveBooleanByKey(isCanRecordingKey, isCanRecording);
    }

    /**
     * Stores false. The loader's default is true, so the introduction counts as pending until this
     * runs.
     */
    public static void clearIntroducingOutCall() {
        saveBooleanByKey(introducingOutCallKey, false);
    }

    public static void saveAutoInviteFailedUrl() {
        saveStringByKey(autoInviteFailedUrlKey, AppInfo.getInstance().getMediaText());
    }

    /**
     * Both recommend flags default to true in the loader, and these clear methods are the only way
     * this class sets them to false.
     */
    public static void clearNeedShowDinRecommend() {
        saveBooleanByKey("needShowDinRecommend", false);
    }

    public static void clearNeedShowCallbackRecommend() {
        saveBooleanByKey("needShowCALLBACKRecommend", false);
    }

    public static void saveLastShowReportCallQualityDialogTime(long time) {
        saveLongByKey("lastShowReportCallQualityDialogTime", time);
    }

    public static void saveLastFreeCallReportQualityDialogTime(long time) {
        saveLongByKey("lastFreeCallReportQualityDialogTime", time);
    }

    public static void saveLastAdCacheClearTime(long time) {
        saveLongByKey("lastAdCacheClearTime", time);
    }

    /**
     * Written longhand with its own editor, but with the same effect as saveLongByKey on
     * "lastAdCreditTime".
     */
    public static void saveLastAdCreditTime(long time) {
        SharedPreferences.Editor editor = DTApplication.getInstance().getSharedPreferences("local_info", 0).edit();
        editor.putLong("lastAdCreditTime", time);
        editor.apply();
    }

    public static void saveNewUserFirstLoginTime(long time) {
        saveLongByKey(newUserFirstLoginTimeKey, time);
    }

    public static void saveNeedShowCallTestForPlaceCallDialog(boolean needed) {
        saveBooleanByKey("needShowCallTestForPlaceCallDialog", needed);
    }

    public static void saveUnverifiedPhone(String phone) {
        saveStringByKey(unverifiedPhoneKey, phone);
    }

    public static void saveUnverifiedEmail(String email) {
        saveStringByKey(unverifiedEmailKey, email);
    }

    /**
     * Writes the shared notify counter alone, without touching either bind-time key.
     */
    public static void saveUnverifiedEmailNotifyTimes(int times) {
        saveIntByKeyValue(unverifiedEmailNotifyTimesKey, times);
    }

    /**
     * Copies AppInfo's login type. The loader restores it with setLoginType, defaulting to 0.
     */
    public static void saveDevicesDialogAction() {
        saveIntByKey(devicesDialogActionKey, AppInfo.getInstance().getLoginType());
    }

    public static void saveIsActivateDevicesDialogActionDone() {
        saveBooleanByKey(isActivateDevicesDialogActionDoneKey, AppInfo.getInstance().getDefaultFlag());
    }

    public static void saveLoginTime(long time) {
        saveLongByKey(loginTimeKey, time);
    }

    public static void saveLastLoginTime(long time) {
        saveLongByKey(loginLastTimeKey, time);
    }

    /**
     * "isNeedShow" is a bare literal shared with the loader, which passes it to setConfirmed.
     */
    public static void saveIsNeedShow() {
        saveBooleanByKey("isNeedShow", AppInfo.getInstance().getConfirmed());
    }

    public static void saveFeeTypeKey() {
        saveIntByKey(feeTypeKey, AppInfo.getInstance().getPollInterval());
    }

    public static void saveIsAllFacebookFriendUploaded(boolean isAlled) {
        saveBooleanByKey(isAllFacebookFriendUploadedKey, isAlled);
    }

    /**
     * Reads false until saveCanCollectAppsInfo(true) has been called.
     */
    public static boolean isCanCollectAppsInfo() {
        return getLocalBoolean("can_collect_apps_info");
    }

    /**
     * The name and id are applied together. On load the name feeds setServerNote and the id feeds
     * setAccessToken.
     */
    public static void saveNameAndFbId(String name, String fbId) {
        SharedPreferences.Editor editor = DTApplication.getInstance().getSharedPreferences("local_info", 0).edit();
        editor.putString(bindFacebookNameKey, name);
        editor.putString(bindFacebookIdKey, fbId);
        editor.apply();
    }

    public static void saveLocalFollowListVersion(int version) {
        saveIntByKey(localFollowListVersionKey, version);
    }

    public static void saveLocalFriendVersionCode() {
        saveIntByKey(localFriendVersionCodeKey, AppInfo.getInstance().getCardType());
    }

    public static void saveLocalProfileVersionCode() {
        saveIntByKey(localProfileVersionCodeKey, AppInfo.getInstance().getMaxContacts());
    }

    public static void saveIsNeedShowPostCallTestDialog(boolean needed) {
        saveBooleanByKey(isNeedShowPostCallTestDialogKey, needed);
    }

    /**
     * The activation-message flags are all stored through saveBooleanByKeyValue. On load they map
     * to setAutoRenew, setPremium, setHasNewMsg, setVipFlag and setReady.
     */
    public static void saveFlagSentActivedMsgToFollowers(boolean isBoolean) {
        saveBooleanByKeyValue(flagOfSentActivedMsgToFollowersKey, isBoolean);
    }

    public static void saveFlagSentEmailActivedMsg(boolean isBoolean) {
        saveBooleanByKeyValue(flagOfSentEmailActivedMsgToFollowersKey, isBoolean);
    }

    public static void saveFlagSentFacebookActivedMsg(boolean isBoolean) {
        saveBooleanByKeyValue(flagOfSentFacebookActivedMsgToUsersKey, isBoolean);
    }

    public static void saveFlagSentSecondActivedMsg(boolean isBoolean) {
        saveBooleanByKeyValue(flagOfSentSecondActivedMsgToFollowersKey, isBoolean);
    }

    public static void saveFlagSentFollowerNumberChanged(boolean isBoolean) {
        saveBooleanByKeyValue(sentFirstNumberChangedToFollowerKey, isBoolean);
    }

    /**
     * Stores AppInfo's step index under requireGpKey, and the loader returns it with setStepIndex.
     */
    public static void saveRequireGp() {
        saveIntByKey(requireGpKey, AppInfo.getInstance().getStepIndex());
    }

    public static void saveIsShowedSendLoveDialog(boolean isShowed) {
        saveBooleanByKey(isShowedSendLoveDialogKey, isShowed);
    }

    public static boolean isShowedSendLoveDialog() {
        return getLocalBooleanWithDefault(isShowedSendLoveDialogKey, false);
    }

    public static void saveIsFbEmailBinded(boolean isBinded) {
        saveBooleanByKey(isFbEmailBindedKey, isBinded);
    }

    public static void saveIsAllAnonymous() {
        saveBooleanByKey(isAllAnonymousKey, AppInfo.getInstance().getMuted());
    }

    /**
     * Only delegates to saveLongByKey.
     */
    public static void saveLongByKeyValue(String key, long value) {
        saveLongByKey(key, value);
    }

    /**
     * Both values go into one edit and one apply, so other readers in the process see both or
     * neither.
     */
    public static void saveIntAndLong(String key1, int value1, String key2, long value2) {
        SharedPreferences.Editor editor = DTApplication.getInstance().getSharedPreferences("local_info", 0).edit();
        editor.putInt(key1, value1);
        editor.putLong(key2, value2);
        editor.apply();
    }

    /**
     * All four floats land in one apply. Readers see the whole balance set change at once rather
     * than one field at a time.
     */
    public static void saveBalances(float myBalanceValue, float myGiftBalanceValue, float myAdEarnBalanceValue, float myExchangeRatioValue) {
        SharedPreferences.Editor editor = DTApplication.getInstance().getSharedPreferences("local_info", 0).edit();
        editor.putFloat(myBalanceKey, myBalanceValue);
        editor.putFloat(myGiftBalanceKey, myGiftBalanceValue);
        editor.putFloat(myAdEarnBalanceKey, myAdEarnBalanceValue);
        editor.putFloat(myCreditExchangeRatioKey, myExchangeRatioValue);
        editor.apply();
    }

    public static void saveMyAdEarnBalanceLastValue(float value) {
        saveFloatByKey(myAdEarnBalanceLastKey, value);
    }

    /**
     * AppInfo is updated before the file, and the fields of info are read directly, so info must
     * not be null.
     */
    public static void saveDialInNumberInfo(DTDialInNumberInfo info) {
        AppInfo.getInstance().setDialInInfo(info);
        SharedPreferences.Editor editor = DTApplication.getInstance().getSharedPreferences("local_info", 0).edit();
        editor.putString(dialInPhoneNumberKey, info.phoneNumber);
        editor.putInt(dialInTypeKey, info.type);
        editor.putInt(dialInCountryCodeKey, info.countryCode);
        editor.putInt(dialInAreaCodeKey, info.areaCode);
        editor.apply();
    }

    /**
     * Builds a fresh object even when nothing is stored, with phone "" and type, country and area
     * code 0, and always replaces AppInfo's dial-in info.
     */
    public static void loadDialInNumberInfo() {
        SharedPreferences prefs = DTApplication.getInstance().getSharedPreferences("local_info", 0);
        DTDialInNumberInfo info = new DTDialInNumberInfo();
        info.phoneNumber = prefs.getString(dialInPhoneNumberKey, "");
        info.type = prefs.getInt(dialInTypeKey, 0);
        info.countryCode = prefs.getInt(dialInCountryCodeKey, 0);
        info.areaCode = prefs.getInt(dialInAreaCodeKey, 0);
        AppInfo.getInstance().setDialInInfo(info);
    }

	/**
	 * Fills AppInfo and the managers from local_info, and is the read side of most savers in this
	 * class. Missing keys take the literal defaults in each call, so a fresh install gets a
	 * complete but default state. A few defaults are true, -1, "0", "CN", 86 or Float.MAX_VALUE
	 * rather than false, 0 or "".
	 */
	public static void loadLocalProperties() {
        // The debug lines bracket the whole load, so a missing end line in the log shows the load
        // stopped partway.
        TZLog.d("Config", "Begin ReadLocalPropties");
        SharedPreferences prefs = DTApplication.getInstance().getSharedPreferences("local_info", 0);
        AppInfo.getInstance().setLocalNumber(prefs.getString(servicePorviderKey, ""));
        AppInfo.getInstance().setAppName(prefs.getString(deviceOsVerKey, ""));
        AppInfo.getInstance().setCountry(prefs.getString(deviceModelKey, ""));
        AppInfo.getInstance().setLocale(prefs.getString(deviceNameKey, ""));
        AppInfo.getInstance().setUserNumber(prefs.getString(userIdKey, "0"));
        AppInfo.getInstance().setAccountId(prefs.getString(accountIdKey, "0"));
        // With no activation saved, the ISO code defaults to "CN" and the country code to 86.
        AppInfo.getInstance().setDeviceToken(prefs.getString(activateCountryIsoCodeKey, "CN"));
        // The int is narrowed to short, so only its low 16 bits are kept. A stored 70000 becomes
        // 4464, since 70000 minus 65536 is 4464.
        AppInfo.getInstance().setLanguageId((short) prefs.getInt(activateCountryCodeKey, 86));
        AppInfo.getInstance().setMsgLimit(prefs.getInt(activateAreaCodeKey, 0));
        AppInfo.getInstance().setFlagValue((short) prefs.getInt(activateLocalNumLenKey, 0));
        AppInfo.getInstance().setUserIdentity(prefs.getString(activateWholePhoneNumKey, ""));
        AppInfo.getInstance().setPinnedFlag((short) prefs.getInt(mainCountryCodeKey, 0));
        AppInfo.getInstance().setDialMode(prefs.getInt(mainAreaCodeKey, 0));
        AppInfo.getInstance().setPriorityLevel((short) prefs.getInt(mainLocalNumLenKey, 0));
        AppInfo.getInstance().setVoipNumber(prefs.getString(mainWholePhoneNumKey, ""));
        AppInfo.getInstance().setRingtoneId((short) prefs.getInt(secondCountryCodeKey, 0));
        AppInfo.getInstance().setRetryDelay(prefs.getInt(secondAreaCodeKey, 0));
        AppInfo.getInstance().setBadgeCount((short) prefs.getInt(secondLocalNumLenKey, 0));
        AppInfo.getInstance().setLastMessage(prefs.getString(secondWholePhoneNumKey, ""));
        // The callback number comes from SecureStorage, not from prefs, matching
        // saveCallbackCallerNumber.
        AppInfo.getInstance().setGroupName(SecureStorage.getSecureString(callbackCallerWholePhoneNumKey));
        AppInfo.getInstance().setRewardFlag(prefs.getBoolean(isActivatedKey, false));
        AppInfo.getInstance().setRechargeTime(prefs.getLong(loginTimeKey, 0));
        AppInfo.getInstance().setCredit(prefs.getLong(loginLastTimeKey, 0));
        AppInfo.getInstance().setDisplayed(prefs.getBoolean(isNeedShowPostCallTestDialogKey, true));
        // The friend version code defaults to -1, unlike the profile version code on the next
        // line, which defaults to 0.
        AppInfo.getInstance().setCardType(prefs.getInt(localFriendVersionCodeKey, -1));
        AppInfo.getInstance().setMaxContacts(prefs.getInt(localProfileVersionCodeKey, 0));
        AppInfo.getInstance().setRegisterUrl(prefs.getString(activateFacebookIdKey, ""));
        AppInfo.getInstance().setChannelName(prefs.getString(activateFacebookNameKey, ""));
        AppInfo.getInstance().setRegionCode(prefs.getString(activateFbEmailKey, ""));
        AppInfo.getInstance().setAccessToken(prefs.getString(bindFacebookIdKey, ""));
        AppInfo.getInstance().setServerNote(prefs.getString(bindFacebookNameKey, ""));
        AppInfo.getInstance().setDebug(prefs.getBoolean(isAllFacebookFriendUploadedKey, false));
        AppInfo.getInstance().setRawAddress(prefs.getString(ip2CtryCdKey, ""));
        AppInfo.getInstance().setSipPort(prefs.getInt(activateTypeKey, 1));
        AppInfo.getInstance().setTheme(prefs.getString(deviceOtherNamesKey, ""));
        AppInfo.getInstance().setGender(prefs.getInt(deviceCountsKey, 0));
        AppInfo.getInstance().setLoginType(prefs.getInt(devicesDialogActionKey, 0));
        AppInfo.getInstance().setDefaultFlag(prefs.getBoolean(isActivateDevicesDialogActionDoneKey, false));
        AppInfo.getInstance().setAutoRenew(prefs.getBoolean(flagOfSentActivedMsgToFollowersKey, false));
        AppInfo.getInstance().setPremium(prefs.getBoolean(flagOfSentEmailActivedMsgToFollowersKey, false));
        AppInfo.getInstance().setHasNewMsg(prefs.getBoolean(flagOfSentFacebookActivedMsgToUsersKey, false));
        AppInfo.getInstance().setVipFlag(prefs.getBoolean(flagOfSentSecondActivedMsgToFollowersKey, false));
        AppInfo.getInstance().setReady(prefs.getBoolean(sentFirstNumberChangedToFollowerKey, false));
        AppInfo.getInstance().setSync(prefs.getBoolean(introducingOutCallKey, true));
        AppInfo.getInstance().setSampleCount(prefs.getInt(popChatKey, 0));
        AppInfo.getInstance().setNetworkType(prefs.getInt(popChatPushKey, 0));
        AppInfo.getInstance().setPopChatCall(prefs.getInt(popChatCallKey, 0));
        AppInfo.getInstance().setCacheSize(prefs.getInt(popChatMoreKey, 0));
        AppInfo.getInstance().setSampleRate(prefs.getInt(popChatMenuKey, 0));
        AppInfo.getInstance().setPopCreateGroup(prefs.getInt(popCreateGroupKey, 0));
        AppInfo.getInstance().setVibrateMode(prefs.getInt(popGroupCallOwnerKey, 0));
        AppInfo.getInstance().setLaunchCount(prefs.getInt(popGroupCallOwnerShowKey, 0));
        AppInfo.getInstance().setUnreadCount(prefs.getInt(popWelcomeShowKey, 0));
        AppInfo.getInstance().setCountryId(prefs.getInt(popWelcomePhoneShowKey, 0));
        AppInfo.getInstance().setHangupCount(prefs.getInt(popWelcomeEmailFacebookShowKey, 0));
        AppInfo.getInstance().setAllowedAddressBook(prefs.getBoolean(isAllowedAddressBookKey, false));
        AppInfo.getInstance().setTakenActionOnAskUpload(prefs.getBoolean(takenActionOnAskUploadKey, false));
        AppInfo.getInstance().setLocalFollowListVersion(prefs.getInt(localFollowListVersionKey, 0));
        AppInfo.getInstance().setNickName(prefs.getString(unverifiedPhoneKey, ""));
        AppInfo.getInstance().setPushId(prefs.getString(unverifiedEmailKey, ""));
        AppInfo.getInstance().setSessionId(prefs.getString(activatedDeviceIdKey, ""));
        AppInfo.getInstance().setDeviceId(prefs.getString(activatedEmailKey, ""));
        AppInfo.getInstance().setDeviceModel(prefs.getString(activatedEmailNameKey, ""));
        AppInfo.getInstance().setAcceptCall(prefs.getBoolean(isFbEmailBindedKey, false));
        // The background position defaults to -1, and the other three all-setting values default
        // to "", 0.0f and 0.
        AppInfo.getInstance().setState(prefs.getInt(allSettingBgPositionKey, -1));
        AppInfo.getInstance().setUsername(prefs.getString(allSettingBgPathKey, ""));
        AppInfo.getInstance().setGain(prefs.getFloat(allSettingFontSizeKey, 0.0f));
        AppInfo.getInstance().setMode(prefs.getInt(allSettingLandscapingKey, 0));
        AppInfo.getInstance().setSessionToken(prefs.getString(lastAppVerKey, ""));
        AppInfo.getInstance().setVolume(prefs.getFloat(myBalanceKey, 0.0f));
        AppInfo.getInstance().setScale(prefs.getFloat(myGiftBalanceKey, 0.0f));
        AppInfo.getInstance().setSpeed(prefs.getFloat(myAdEarnBalanceKey, 0.0f));
        AppInfo.getInstance().setRatio(prefs.getFloat(myAdEarnBalanceLastKey, 0.0f));
        // The exchange ratio defaults to Float.MAX_VALUE when no balances were ever saved.
        AppInfo.getInstance().setBrightness(prefs.getFloat(myCreditExchangeRatioKey, Float.MAX_VALUE));
        AppInfo.getInstance().setLoaded(prefs.getBoolean(isInputMyNameKey, false));
        AppInfo.getInstance().setMediaText(prefs.getString(autoInviteFailedUrlKey, ""));
        AppInfo.getInstance().setDurationMs(prefs.getLong(giftTimeKey, 0));
        AppInfo.getInstance().setCount(prefs.getInt(giftTimesOneDayKey, 0));
        AppInfo.getInstance().setName(prefs.getString(giftUserIdsKey, ""));
        AppInfo.getInstance().setDirty(prefs.getBoolean(isCanRecordingKey, false));
        // The stored dialog flag drives GaldeRiaNumberManager's enabled state.
        GaldeRiaNumberManager.getInstance().setEnabled(prefs.getBoolean(isShowedGaldeRiaGetDialogForCallEndKey, false));
        // The coupon number, expiry and free-chance count go to GaldeRiaDataManager rather
        // than AppInfo.
        GaldeRiaDataManager.getInstance().setSelectedNumber(prefs.getString(galdeRiaCouponKey, ""));
        GaldeRiaDataManager.getInstance().setSelectedTime(prefs.getLong(galdeRiaCouponExpireTimeKey, 0));
        GaldeRiaDataManager.getInstance().setSelectedType(prefs.getInt(galdeRiaFreeChanceKey, 0));
        AppInfo.getInstance().setPollInterval(prefs.getInt(feeTypeKey, 0));
        AppInfo.getInstance().setConfirmed(prefs.getBoolean("isNeedShow", false));
        AppInfo.getInstance().setLastSyncTime(prefs.getLong("lastPostWeixinTime", 0));
        AppInfo.getInstance().setPingTime(prefs.getLong("lastPostFacebookTime", 0));
        AppInfo.getInstance().setSoundOn(prefs.getBoolean("wexin_post", false));
        AppInfo.getInstance().setMonitor(prefs.getBoolean("facebook_post", false));
        // Re-opens the same file but reads only the four dial-in keys, so its place in this
        // sequence does not affect the other values.
        loadDialInNumberInfo();
        AppInfo.getInstance().setSendFacebookTimes(prefs.getInt("send_facebook_times", 0));
        AppInfo.getInstance().setZoomScale(prefs.getFloat("max_paypal_deal", 0.0f));
        AppInfo.getInstance().setInCall(prefs.getBoolean("facebook_logout", true));
        AppInfo.getInstance().setAutoSave(prefs.getBoolean("needShowDinRecommend", true));
        AppInfo.getInstance().setAllowed(prefs.getBoolean("needShowCALLBACKRecommend", true));
        AppInfo.getInstance().setCallState(prefs.getInt("callSettingType", 0));
        // Move a caller ID number still kept in plain preferences into secure storage
        String calleridPhonenumber = SecureStorage.getSecureString("calleridPhonenumber");
        // When the secure value is empty, the plain value, or "" if absent, is copied into secure
        // storage. The plain key is not removed, and with both empty the copy runs again on every
        // load.
        if (calleridPhonenumber.isEmpty()) {
            calleridPhonenumber = prefs.getString("calleridPhonenumber", "");
            SecureStorage.putSecureString("calleridPhonenumber", calleridPhonenumber);
        }
        // The caller ID is taken from whichever source the migration step settled on.
        AppInfo.getInstance().setCallerId(calleridPhonenumber);
        AppInfo.getInstance().setTrial(prefs.getBoolean("calleridChina", false));
        AppInfo.getInstance().setVip(prefs.getBoolean("isFirstClickCallerid", true));
        // syncEnabled depends on the call state set a few lines earlier. Moving this line above
        // that read would base it on AppInfo's previous value.
        AppInfo.getInstance().setSyncEnabled(AppInfo.getInstance().getCallState() == 0);
        AppInfo.getInstance().setVoiceLevel(prefs.getInt("calleridChinaPostSecretaryTimes", 0));
        AppInfo.getInstance().setShowTip(prefs.getBoolean("calleridIsFirstApplyPrivatenumber", true));
        AppInfo.getInstance().setPrivate(prefs.getBoolean("uploadContactsDataCompleted", false));
        AppInfo.getInstance().setActive(prefs.getBoolean("uploadSimDataCompleted", false));
        AppInfo.getInstance().setPlaying(prefs.getBoolean("uploadFacebookDataCompleted", false));
        // The sync methods receive the stored times in the same way as the setters. A missing key
        // passes 0.
        AppInfo.getInstance().syncLastSeen(prefs.getLong("uploadPackageInfoLastTime", 0));
        AppInfo.getInstance().setLastPaypalDeal(prefs.getLong("lastPaypalDeal", 0));
        AppInfo.getInstance().setTotalPaypalDeal(prefs.getFloat("totalPaypalDeal ", 0.0f));
        AppInfo.getInstance().setThisMonthPaypalDealTime(prefs.getLong("thisMonthPaypalDealTime", 0));
        AppInfo.getInstance().setDirtyCount(prefs.getInt("lastAdVerCode", 0));
        AppInfo.getInstance().setLastConfigVerCode(prefs.getInt("lastConfigVerCode", 0));
        AppInfo.getInstance().setLanguageCode(prefs.getString("lastCountryCode", ""));
        AppInfo.getInstance().setDisplayName(prefs.getString("lastOfferwallCountryCode", ""));
        AppInfo.getInstance().setSessionCount(prefs.getInt("lastOfferwallAdVerCode", 0));
        AppInfo.getInstance().setBound(prefs.getBoolean("purchased1000Credits", false));
        AppInfo.getInstance().setLocked(prefs.getBoolean("gotCTSW", false));
        AppInfo.getInstance().setOnlineStatus(prefs.getInt("ccFromServer", 0));
        AppInfo.getInstance().setStatusText(prefs.getString("isoCCFromServer", ""));
        AppInfo.getInstance().setUptime(prefs.getLong("IncomingInboundCallNum", 0));
        AppInfo.getInstance().setDeadline(prefs.getLong("outboundCallNum", 0));
        AppInfo.getInstance().setPaid(prefs.getBoolean("isCallerIdPrimary", false));
        AppInfo.getInstance().setUserAgent(prefs.getString("currentPrimaryNumber", ""));
        AppInfo.getInstance().setWaiting(prefs.getBoolean("fbFriendsDownloaded", false));
        AppInfo.getInstance().setBannerUrl(prefs.getString("currentGoogleVoiceNumber", ""));
        AppInfo.getInstance().setPortalUrl(prefs.getString("googleVoiceNumberInfo", ""));
        AppInfo.getInstance().setPortSucceeded(prefs.getBoolean("isShowedPortSucceed", false));
        AppInfo.getInstance().setRecording(prefs.getBoolean("isSetedGoogleVoicePrimary", false));
        AppInfo.getInstance().setOnline(prefs.getBoolean("isPstnCalledOneMinuteDuration", false));
        AppInfo.getInstance().setTopChat(prefs.getBoolean("isServerMadePstnCall", false));
        AppInfo.getInstance().setForeground(prefs.getBoolean("isServerPurchasedCredits", false));
        AppInfo.getInstance().setHeartbeatTime(prefs.getLong("queryLastTimeForPstnCall", 0));
        AppInfo.getInstance().setLastRunTime(prefs.getLong("queryLastTimeForPurchasedCredits", 0));
        AppInfo.getInstance().setAutoLogin(prefs.getBoolean("isEarnCreditByAd", false));
        // The key "isFirstGoIntoGetCreditView" defaults to true here and feeds setActivated.
        AppInfo.getInstance().setActivated(prefs.getBoolean("isFirstGoIntoGetCreditView", true));
        AppInfo.getInstance().setCreateTime(prefs.getLong("clickedCheckInIconTime", 0));
        AppInfo.getInstance().setTimeoutMs(prefs.getLong("checkedInTime", 0));
        AppInfo.getInstance().setLastPaymentTime(prefs.getLong("newOfferPushShowTime", 0));
        AppInfo.getInstance().setLastCheckTime(prefs.getLong("newOfferDialogShowTimeInApp", 0));
        AppInfo.getInstance().setAutoUpdate(prefs.getBoolean("needShowCallTestForPlaceCallDialog", true));
        AppInfo.getInstance().syncDuration(prefs.getLong("lastShowReportCallQualityDialogTime", 0));
        AppInfo.getInstance().syncLastLogin(prefs.getLong("lastFreeCallReportQualityDialogTime", 0));
        AppInfo.getInstance().syncCreateTime(prefs.getLong("lastAdCacheClearTime", 0));
        AppInfo.getInstance().setPageCount(prefs.getInt("lastMsgReceiverTab", 0));
        AppInfo.getInstance().setHasPermission(prefs.getBoolean("hasSentSms", false));
        AppInfo.getInstance().setCallback(prefs.getBoolean("hasSentAppToAppMessage", false));
        AppInfo.getInstance().setAnswered(prefs.getBoolean("hasEnteredMsgTab", false));
        AppInfo.getInstance().setTempText(prefs.getString("invite_param", ""));
        AppInfo.getInstance().setSkipped(prefs.getBoolean("login_default_callid_flag", false));
        AppInfo.getInstance().setMessageCount(prefs.getInt(unverifiedEmailNotifyTimesKey, 0));
        AppInfo.getInstance().setJoinTime(prefs.getLong(activatedDeviceIdTimeKey, 0));
        // isFirstCallKey defaults to true and feeds setEnabled, which saveIsFirstCall later writes
        // back.
        AppInfo.getInstance().setEnabled(prefs.getBoolean(isFirstCallKey, true));
        AppInfo.getInstance().setEndTime(prefs.getLong(histroyFirstShowBindTimeKey, 0));
        AppInfo.getInstance().setStartTime(prefs.getLong(histroySecondShowBindTimeKey, 0));
        AppInfo.getInstance().setOpen(prefs.getBoolean(isHistroyBindNeedToShowKey, true));
        AppInfo.getInstance().setStepIndex(prefs.getInt(requireGpKey, 0));
        AppInfo.getInstance().setTotalDuration(prefs.getLong(emailFirstShowBindTimeKey, 0));
        AppInfo.getInstance().setLastLoginTime(prefs.getLong(emailSecondShowBindTimeKey, 0));
        AppInfo.getInstance().setNeedUpgrade(prefs.getBoolean(isNeedUpgradeKey, false));
        AppInfo.getInstance().setUpgradeUrl(prefs.getString(upgradeUrlKey, ""));
        AppInfo.getInstance().setRemoteVersionCode(prefs.getInt(remoteVersionCodeKey, 0));
        AppInfo.getInstance().setUpgradeTitle(prefs.getString(upgradeTitleKey, ""));
        AppInfo.getInstance().setUpgradeMessage(prefs.getString(upgradeMessageKey, ""));
        AppInfo.getInstance().setDownloadId(prefs.getLong(downloadIdKey, 0));
        AppInfo.getInstance().setAppInstallPath(prefs.getString(appInstallPathKey, ""));
        AppInfo.getInstance().setNotified(prefs.getBoolean(isDataTransferedToOtherAppKey, false));
        AppInfo.getInstance().setLimited(prefs.getBoolean(isDataTransferCompletedKey, false));
        AppInfo.getInstance().setRegisterCode(prefs.getString(dataTransferWebUrlKey, ""));
        AppInfo.getInstance().setPaused(prefs.getBoolean(isNeedDataTransferKey, false));
        AppInfo.getInstance().setServerOffset(prefs.getLong("block_list_version", 0));
        AppInfo.getInstance().setAppLastRunningDialogTime(prefs.getLong("app_last_running_dialog_time", 0));
        AppInfo.getInstance().setMuted(prefs.getBoolean(isAllAnonymousKey, false));
        AppInfo.getInstance().setDemo(prefs.getBoolean("show_new_callrecording_rate_tip", false));
        // Hands the saved country list to GaldeRiaNumberManager for parsing. An empty string is
        // passed when the list was never saved.
        GaldeRiaNumberManager.getInstance().parseBicsCountryList(prefs.getString("support_bics_country_list", ""));
        InteTopupManager.getInstance().setUserEnable(prefs.getBoolean("inte_topup_enable", false));
        AppInfo.getInstance().setEventSent(prefs.getBoolean("enter_send_money", false));
        AppInfo.getInstance().setBalance(prefs.getLong(messageFirstShowSetupPasswordTimeKey, 0));
        AppInfo.getInstance().setExpireTime(prefs.getLong(messageSecondShowSetupPasswordTimeKey, 0));
        AppInfo.getInstance().setPushEnabled(prefs.getBoolean(isMessageSetupPasswordNeedToShowKey, true));
        // "is_first_conference" defaults to true and sets canRetry, the same field
        // saveIsFirstConference stores.
        AppInfo.getInstance().setCanRetry(prefs.getBoolean("is_first_conference", true));
        TZLog.d("Config", "End ReadLocalPropties");
    }

    /**
     * Takes a Context but opens the same per-app local_info file as the rest of the class. The
     * four all-setting values are applied together.
     */
    public static void saveLocalPropertiesToPrefs(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("local_info", 0).edit();
        editor.putInt(allSettingBgPositionKey, AppInfo.getInstance().getState());
        editor.putString(allSettingBgPathKey, AppInfo.getInstance().getUsername());
        editor.putFloat(allSettingFontSizeKey, AppInfo.getInstance().getGain());
        editor.putInt(allSettingLandscapingKey, AppInfo.getInstance().getMode());
        editor.apply();
    }

    /**
     * Writes the second-number group as one edit, widening its short values to int. The loader
     * narrows them back to short.
     */
    public static void saveCountryAreaInfo(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("local_info", 0).edit();
        editor.putInt(secondCountryCodeKey, AppInfo.getInstance().getRingtoneId());
        editor.putInt(secondAreaCodeKey, AppInfo.getInstance().getRetryDelay());
        editor.putInt(secondLocalNumLenKey, AppInfo.getInstance().getBadgeCount());
        editor.putString(secondWholePhoneNumKey, AppInfo.getInstance().getLastMessage());
        editor.apply();
    }

    /**
     * Rewrites only the second whole number, without the other three second-group keys.
     */
    public static void saveSecondWholePhoneNum() {
        saveStringByKey(secondWholePhoneNumKey, AppInfo.getInstance().getLastMessage());
    }

    /**
     * activateTypeKey is also written by saveAccountInfoToPrefs from the same AppInfo getter, so
     * either save leaves it with the current value.
     */
    public static void saveDeviceInfo(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("local_info", 0).edit();
        editor.putInt(activateTypeKey, AppInfo.getInstance().getSipPort());
        editor.putString(deviceOtherNamesKey, AppInfo.getInstance().getDeviceOtherNames());
        editor.putInt(deviceCountsKey, AppInfo.getInstance().getGender());
        editor.apply();
    }

    /**
     * This is the write side of the first block of loadLocalProperties, covering account, device,
     * activate and main keys plus some further account keys. Short values are widened to int and
     * narrowed back on load, and everything lands in one apply.
     */
    public static void saveAccountInfoToPrefs(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("local_info", 0).edit();
        editor.putString(servicePorviderKey, AppInfo.getInstance().getLocalNumber());
        editor.putString(userIdKey, AppInfo.getInstance().getUserNumber());
        editor.putString(deviceModelKey, AppInfo.getInstance().getCountry());
        editor.putString(deviceNameKey, AppInfo.getInstance().getLocale());
        editor.putString(deviceOsVerKey, AppInfo.getInstance().getAppName());
        editor.putString(accountIdKey, AppInfo.getInstance().getAccountId());
        editor.putString(activateCountryIsoCodeKey, AppInfo.getInstance().getDeviceToken());
        editor.putInt(activateCountryCodeKey, AppInfo.getInstance().getLanguageId());
        editor.putInt(activateAreaCodeKey, AppInfo.getInstance().getMsgLimit());
        editor.putInt(activateLocalNumLenKey, AppInfo.getInstance().getFlagValue());
        editor.putString(activateWholePhoneNumKey, AppInfo.getInstance().getUserIdentity());
        editor.putInt(mainCountryCodeKey, AppInfo.getInstance().getPinnedFlag());
        editor.putInt(mainAreaCodeKey, AppInfo.getInstance().getDialMode());
        editor.putInt(mainLocalNumLenKey, AppInfo.getInstance().getPriorityLevel());
        editor.putString(mainWholePhoneNumKey, AppInfo.getInstance().getVoipNumber());
        editor.putBoolean(isActivatedKey, AppInfo.getInstance().getRewardFlag());
        editor.putInt(localFriendVersionCodeKey, AppInfo.getInstance().getCardType());
        editor.putString(activateFacebookIdKey, AppInfo.getInstance().getRegisterUrl());
        editor.putString(activateFacebookNameKey, AppInfo.getInstance().getChannelName());
        editor.putString(activateFbEmailKey, AppInfo.getInstance().getRegionCode());
        editor.putString(bindFacebookIdKey, AppInfo.getInstance().getAccessToken());
        editor.putString(bindFacebookNameKey, AppInfo.getInstance().getServerNote());
        editor.putInt(activateTypeKey, AppInfo.getInstance().getSipPort());
        editor.apply();
    }

    /**
     * Writes just the main-number group, a subset of what saveAccountInfoToPrefs writes.
     */
    public static void saveRegionInfoToPrefs(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("local_info", 0).edit();
        editor.putInt(mainCountryCodeKey, AppInfo.getInstance().getPinnedFlag());
        editor.putInt(mainAreaCodeKey, AppInfo.getInstance().getDialMode());
        editor.putInt(mainLocalNumLenKey, AppInfo.getInstance().getPriorityLevel());
        editor.putString(mainWholePhoneNumKey, AppInfo.getInstance().getVoipNumber());
        editor.apply();
    }

    /**
     * The offerwall pair stores getSessionCount and getDisplayName, which the loader restores with
     * setSessionCount and setDisplayName.
     */
    public static void saveLastOfferwallAdVerCode() {
        saveIntByKey("lastOfferwallAdVerCode", AppInfo.getInstance().getSessionCount());
    }

    public static void saveLastOfferwallCountryCode() {
        saveStringByKey("lastOfferwallCountryCode", AppInfo.getInstance().getDisplayName());
    }

    public static void noOp(Context context) {
    }

    public static void saveUserSelectedCountry(int countryIndex) {
        saveIntByKey(userSelectedCountryKey, countryIndex);
    }

    /**
     * Returns -1 when no country index has been saved.
     */
    public static int getUserSelectedCountry(Context context) {
        return context.getSharedPreferences("local_info", 0).getInt(userSelectedCountryKey, -1);
    }

    /**
     * Returns 0 when unset. Through saveInternationalCountryCode only positive codes arrive, so 0
     * means nothing was chosen that way.
     */
    public static int getUserSelectedCountryCode(Context context) {
        return context.getSharedPreferences("local_info", 0).getInt(userSelectedCountryCodeKey, 0);
    }

    public static void saveRecodeEnterLayoutMoreCount(int value) {
        saveIntByKey("recode_enter_layoutmore_count", value);
    }

    /**
     * Goes through getIntByKey, so it returns -1 before the first save.
     */
    public static int getRecodeEnterLayoutMoreCount() {
        return getIntByKey("recode_enter_layoutmore_count");
    }

    public static void saveAppseeFirstDayTime(long firstTime) {
        SharedPreferences.Editor editor = DTApplication.getInstance().getSharedPreferences("local_info", 0).edit();
        editor.putLong("appsee_firstday_time", firstTime);
        editor.apply();
    }

    public static void saveAppseeSecondDayTime(long secondTime) {
        SharedPreferences.Editor editor = DTApplication.getInstance().getSharedPreferences("local_info", 0).edit();
        editor.putLong("appsee_secondday_time", secondTime);
        editor.apply();
    }

    public static void saveAppseeEnableUser(int enableUser) {
        SharedPreferences.Editor editor = DTApplication.getInstance().getSharedPreferences("local_info", 0).edit();
        editor.putInt("appsee_enable_user", enableUser);
        editor.apply();
    }

    public static long getAppseeFirstDayTime() {
        return DTApplication.getInstance().getSharedPreferences("local_info", 0).getLong("appsee_firstday_time", 0);
    }

    public static long getAppseeSecondDayTime() {
        return DTApplication.getInstance().getSharedPreferences("local_info", 0).getLong("appsee_secondday_time", 0);
    }

    /**
     * The enable-user flag reads -1 when unset, which is distinct from any value saved through
     * saveAppseeEnableUser.
     */
    public static int getAppseeEnableUser() {
        return DTApplication.getInstance().getSharedPreferences("local_info", 0).getInt("appsee_enable_user", -1);
    }

    /**
     * Always writes 1 to record a successful report.
     */
    public static void saveRechargeFailedReportOk() {
        saveIntByKey("report_recharge_failed_cardinfo_ok", 1);
    }

    /**
     * The -1 sentinel for an absent key is turned into a stored 0, while an existing count is
     * written back unchanged.
     */
    public static void resetReportRechargeFailedCount() {
        int count = getIntByKey("report_recharge_failed_cardinfo_failed");
        if (count == -1) {
            count = 0;
        }
        saveIntByKey("report_recharge_failed_cardinfo_failed", count);
    }

    public static boolean isForceSetChinaRegion() {
        return getLocalBoolean("is_force_set_china_region");
    }

    public static void saveLastMsgReceiverTab(int tab) {
        saveIntByKey("lastMsgReceiverTab", tab);
    }

    /**
     * Reads true until saveIsFirstIn(false) runs, and again after clearAll.
     */
    public static boolean isFirstIn() {
        return DTApplication.getInstance().getSharedPreferences("local_info", 0).getBoolean("is_first_in", true);
    }

    public static void saveIsFirstIn(boolean isFirstIn) {
        SharedPreferences.Editor editor = DTApplication.getInstance().getSharedPreferences("local_info", 0).edit();
        editor.putBoolean("is_first_in", isFirstIn);
        editor.apply();
    }

    /**
     * The loader passes this flag to setSkipped, with a default of false.
     */
    public static void saveLoginDefaultCallidFlag(boolean flag) {
        saveBooleanByKey("login_default_callid_flag", flag);
    }

    public static void saveIsDataTransferCompleted() {
        saveBooleanByKeyValue(isDataTransferCompletedKey, AppInfo.getInstance().getDataTransferCompleted());
    }

    public static void saveIsDataTransferedToOtherApp() {
        saveBooleanByKeyValue(isDataTransferedToOtherAppKey, AppInfo.getInstance().getDataTransferedToOtherApp());
    }

    public static void saveDataTransferWebUrl() {
        saveStringByKey(dataTransferWebUrlKey, AppInfo.getInstance().getDataTransferWebUrl());
    }

    public static void saveIsFirstConference() {
        saveBooleanByKey("is_first_conference", AppInfo.getInstance().getCanRetry());
    }

    public static void saveIsInputMyName() {
        saveBooleanByKey(isInputMyNameKey, AppInfo.getInstance().getLoaded());
    }

    public static void clearGetUserDeviceInfoFlag() {
        saveBooleanByKey("get_user_device_info_flag", false);
    }

    public static boolean isGetUserDeviceInfoFlag() {
        return getLocalBooleanWithDefault("get_user_device_info_flag", true);
    }

    /**
     * The gift time, daily count and user id list are applied together. The loader restores them
     * through setDurationMs, setCount and setName.
     */
    public static void saveGiftInfo(long time, int timesOneDay, String userIds) {
        SharedPreferences.Editor editor = DTApplication.getInstance().getSharedPreferences("local_info", 0).edit();
        editor.putLong(giftTimeKey, time);
        editor.putInt(giftTimesOneDayKey, timesOneDay);
        editor.putString(giftUserIdsKey, userIds);
        editor.apply();
    }

    public static void saveIsMessageSetupPasswordNeedToShow() {
        saveBooleanByKey(isMessageSetupPasswordNeedToShowKey, AppInfo.getInstance().getPushEnabled());
    }

    public static void saveMessageFirstShowSetupPasswordTime() {
        saveLongByKey(messageFirstShowSetupPasswordTimeKey, AppInfo.getInstance().getBalance());
    }

    public static void saveMessageSecondShowSetupPasswordTime() {
        saveLongByKey(messageSecondShowSetupPasswordTimeKey, AppInfo.getInstance().getExpireTime());
    }

    public static void saveFacebookLogout() {
        saveBooleanByKey("facebook_logout", AppInfo.getInstance().getInCall());
    }

    /**
     * loadLocalProperties passes this flag to GaldeRiaNumberManager.setEnabled, defaulting to
     * false.
     */
    public static void saveIsShowedGaldeRiaGetDialogForCallEnd(boolean isShowed) {
        saveBooleanByKey(isShowedGaldeRiaGetDialogForCallEndKey, isShowed);
    }

    public static void saveIsFirstCall() {
        saveBooleanByKey(isFirstCallKey, AppInfo.getInstance().getEnabled());
    }

    public static void saveTakenActionOnAskUpload(boolean taken) {
        saveBooleanByKey(takenActionOnAskUploadKey, taken);
    }

    /**
     * Removes every key in local_info in one apply. Afterwards each getter returns its default,
     * for example true for isFirstIn, and loadLocalProperties rebuilds the default state.
     */
    public static void clearAll() {
        SharedPreferences.Editor editor = DTApplication.getInstance().getSharedPreferences("local_info", 0).edit();
        editor.clear();
        editor.apply();
    }
	

}
