package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import app.core.AppInfo;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.util.VPNChecker;

/**
 * The app's local settings, kept in one SharedPreferences file. It persists the AppInfo
 * properties that must outlive the process (each under "appinfo." and the field name, written by
 * the save methods AppInfo and the screens call after changing a property, and read back by
 * loadLocalProperties), and the flags, counters and times of the guides, tips, dialogs and
 * checks that only this class keeps.
 */
public class LocalInfoPrefs {
    private static final String PREFS_NAME = "elrania_local_info";

    private static SharedPreferences prefs() {
        return DTApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static void putBoolean0(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    private static void putInt0(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    private static void putLong0(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    private static void putString0(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    // ---- generic keys ----

    public static boolean getBoolean(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        putBoolean0(key, value);
    }

    public static boolean getFlag(String key) {
        return prefs().getBoolean(key, false);
    }

    public static String getString(String key) {
        return prefs().getString(key, "");
    }

    public static boolean getLocalBoolean(String key) {
        return prefs().getBoolean(key, false);
    }

    public static boolean getLocalBooleanWithDefault(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    public static void saveBooleanByKey(String key, boolean value) {
        putBoolean0(key, value);
    }

    public static long getLongByKey(String key) {
        return prefs().getLong(key, 0L);
    }

    public static void saveLongByKeyValue(String key, long value) {
        putLong0(key, value);
    }

    // ---- whole sets ----

    /** Removes every stored value, e.g. when the account is deactivated. */
    public static void clearLocalPreferences() {
        prefs().edit().clear().commit();
    }

    /** Writes all AppInfo properties this class keeps. */
    public static void save() {
        saveAllAppInfo();
    }

    public static void saveLocalPropertiesToPrefs(Context context) {
        saveAllAppInfo();
    }

    public static void saveAccountInfoToPrefs(Context context) {
        saveAllAppInfo();
    }

    /** After a login the account's AppInfo properties are written out again. */
    public static void refreshOnLogin(Context context) {
        saveAllAppInfo();
    }

    /** Persists the device choice (AppInfo.theme, AppInfo.gender) made in the devices dialog. */
    public static void saveDeviceInfo(Activity activity) {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putString("appinfo.theme", AppInfo.getInstance().theme);
        editor.putInt("appinfo.gender", AppInfo.getInstance().gender);
        editor.apply();
    }

    public static void clearSecondPhoneInfo() {
        prefs().edit().remove("appinfo.secondPhoneNumber").remove("appinfo.secondCountryCode")
                .remove("appinfo.secondAreaCode").apply();
    }

    /** Whether the user's caller ID is the primary number (no other number chosen). */
    public static void saveIsCallerIdPrimary() {
        String callerId = AppInfo.getInstance().callerId;
        putBoolean0("callerid_is_primary", callerId == null || callerId.isEmpty());
    }

    // ---- server time ----

    /** Keeps the difference between the server's clock (serverTime, ms) and the device clock. */
    public static void saveServerTime(long serverTime) {
        putLong0("server_time_offset", serverTime <= 0 ? 0 : serverTime - System.currentTimeMillis());
    }

    public static long getServerTimeOffset() {
        return prefs().getLong("server_time_offset", 0L);
    }

    // ---- times and values written once ----

    public static void saveLastShowReportCallQualityDialogTime(long time) {
        putLong0("last_show_report_call_quality_time", time);
    }

    public static void saveLastAdCacheClearTime(long time) {
        putLong0("last_ad_cache_clear_time", time);
    }

    public static void saveInstallTime(long time) {
        putLong0("install_time", time);
    }

    public static void saveReportTime(long time) {
        putLong0("report_time", time);
    }

    public static void saveBlockListVersion(long version) {
        putLong0("block_list_version", version);
    }

    public static void saveFeelingLuckyAvailable(boolean available) {
        putBoolean0("feeling_lucky_available", available);
    }

    public static void saveFlurryNativeLastRewardTime(long time) {
        putLong0("flurry_native_last_reward_time", time);
    }

    public static void saveGaldeRiaCoupon(String number, double time) {
        prefs().edit().putString("galderia_coupon_number", number)
                .putString("galderia_coupon_time", String.valueOf(time)).apply();
    }

    public static void saveGaldeRiaFreeChance(int type) {
        putInt0("galderia_free_chance", type);
    }

    public static void saveInteTopupEnable(boolean enable) {
        putBoolean0("inte_topup_enable", enable);
    }

    public static void saveIsAllowedAddressBook(boolean allowed) {
        putBoolean0("allowed_address_book", allowed);
    }

    public static void saveTakenActionOnAskUpload(boolean taken) {
        putBoolean0("taken_action_on_ask_upload", taken);
    }

    public static void saveIsShowedGaldeRiaGetDialogForCallEnd(boolean showed) {
        putBoolean0("showed_galderia_get_dialog_call_end", showed);
    }

    public static void saveLastAdCreditTime(long time) {
        putLong0("last_ad_credit_time", time);
    }

    public static void saveLastDownloadAppTime(long time) {
        putLong0("last_download_app_time", time);
    }

    public static void saveMyAdEarnBalanceLastValue(float value) {
        prefs().edit().putFloat("my_ad_earn_balance_last", value).apply();
    }

    public static void saveSupportBicsCountryList(String json) {
        putString0("support_bics_country_list", json);
    }

    public static void saveGotCTSW(boolean got) {
        putBoolean0("got_ctsw", got);
    }

    public static void setFailCardInfoReported() {
        putBoolean0("fail_card_info_reported", true);
    }

    public static void setTaggedFailCardInfoReported() {
        putBoolean0("tagged_fail_card_info_reported", true);
    }

    public static void setRecordedLoginTime(long time) {
        putLong0("recorded_login_time", time);
    }

    // ---- flags read back by the screens ----

    public static boolean needRecordLoginTime() {
        return prefs().getBoolean("need_record_login_time", true);
    }

    public static void setNeedRecordLoginTime(boolean need) {
        putBoolean0("need_record_login_time", need);
    }

    /** Marks a new user; the time of this first login is kept for getNewUserFirstLoginTime. */
    public static void saveIsNewUser(boolean newUser) {
        SharedPreferences.Editor editor = prefs().edit().putBoolean("is_new_user", newUser);
        if (newUser) {
            editor.putLong("new_user_first_login_time", System.currentTimeMillis());
        } else {
            editor.remove("new_user_first_login_time");
        }
        editor.apply();
    }

    public static long getNewUserFirstLoginTime() {
        return prefs().getLong("new_user_first_login_time", 0L);
    }

    public static boolean isFirstIn() {
        return prefs().getBoolean("first_in", true);
    }

    public static void saveIsFirstIn(boolean firstIn) {
        putBoolean0("first_in", firstIn);
    }

    public static boolean isFirstTimeShowCheckin() {
        return prefs().getBoolean("first_time_show_checkin", true);
    }

    public static void saveFirstTimeShowCheckin(boolean first) {
        putBoolean0("first_time_show_checkin", first);
    }

    public static boolean isFirstTimeForward() {
        return prefs().getBoolean("first_time_forward", true);
    }

    public static void clearIsFirstTimeForward() {
        putBoolean0("first_time_forward", false);
    }

    public static boolean isFirstLocalCallSwitch() {
        return prefs().getBoolean("first_local_call_switch", true);
    }

    public static void setLocalCallIntroShown() {
        putBoolean0("first_local_call_switch", false);
    }

    public static void markCallIntroShown() {
        putBoolean0("call_intro_shown", true);
    }

    public static boolean isGetUserDeviceInfoFlag() {
        return prefs().getBoolean("get_user_device_info", true);
    }

    public static void clearGetUserDeviceInfoFlag() {
        putBoolean0("get_user_device_info", false);
    }

    /** Installed apps are looked at only after this was allowed; nothing allows it yet. */
    public static boolean isCanCollectAppsInfo() {
        return prefs().getBoolean("can_collect_apps_info", false);
    }

    public static boolean isClickGetPhoneNumber() {
        return prefs().getBoolean("click_get_phone_number", false);
    }

    /**
     * Whether the friends section of the contacts screen is expanded; LayoutContacts saves it under
     * its elraniaDividerKey ("DEVIDER_STATUS_ELRANIA") when the divider is toggled.
     */
    public static boolean isContactsPopEnabled() {
        return prefs().getBoolean("DEVIDER_STATUS_ELRANIA", true);
    }

    public static boolean isAmericanUserClickedGetNumber() {
        return prefs().getBoolean("american_user_clicked_get_number", false);
    }

    public static void saveAmericanUserClickedGetNumber(boolean clicked) {
        putBoolean0("american_user_clicked_get_number", clicked);
    }

    public static boolean isElraniaGroupTipShowed() {
        return prefs().getBoolean("elrania_group_tip_showed", false);
    }

    public static void saveHasElraniaGroupTipShowed(boolean showed) {
        putBoolean0("elrania_group_tip_showed", showed);
    }

    public static boolean isInappBroadcastTipShowed() {
        return prefs().getBoolean("inapp_broadcast_tip_showed", false);
    }

    public static void saveHasInappBroadcastTipShowed(boolean showed) {
        putBoolean0("inapp_broadcast_tip_showed", showed);
    }

    public static boolean isSmsBroadcastTipShowed() {
        return prefs().getBoolean("sms_broadcast_tip_showed", false);
    }

    public static void saveHasSmsBroadcastTipShowed(boolean showed) {
        putBoolean0("sms_broadcast_tip_showed", showed);
    }

    public static boolean isSmsGroupTipShowed() {
        return prefs().getBoolean("sms_group_tip_showed", false);
    }

    public static void saveHasSmsGroupTipShowed(boolean showed) {
        putBoolean0("sms_group_tip_showed", showed);
    }

    public static boolean isShowAfterCallShareDialog() {
        return prefs().getBoolean("after_call_share_dialog_shown", false);
    }

    public static void saveHasShowAfterCallShareDialog(boolean shown) {
        putBoolean0("after_call_share_dialog_shown", shown);
    }

    public static boolean isShowedSendLoveDialog() {
        return prefs().getBoolean("send_love_dialog_showed", false);
    }

    public static void saveIsShowedSendLoveDialog(boolean showed) {
        putBoolean0("send_love_dialog_showed", showed);
    }

    public static boolean isSendLoveFinished() {
        return prefs().getBoolean("send_love_finished", false);
    }

    public static void saveSendLoveFinished(boolean finished) {
        putBoolean0("send_love_finished", finished);
    }

    public static boolean isMyProfileUploadFailed() {
        return prefs().getBoolean("my_profile_upload_failed", false);
    }

    public static void saveMyProfileUploadFailed(boolean failed) {
        putBoolean0("my_profile_upload_failed", failed);
    }

    public static boolean isUpgraderFirstUse() {
        return prefs().getBoolean("upgrader_first_use", true);
    }

    public static void saveUpgraderFirstUse(boolean first) {
        putBoolean0("upgrader_first_use", first);
    }

    public static boolean isOverlayDialogCallEndShown() {
        return prefs().getBoolean("overlay_dialog_call_end_shown", false);
    }

    public static void markOverlayDialogCallEndShown() {
        putBoolean0("overlay_dialog_call_end_shown", true);
    }

    public static long getOverlayDialogHistoryTime() {
        return prefs().getLong("overlay_dialog_history_time", 0L);
    }

    public static void saveOverlayDialogHistoryTime() {
        putLong0("overlay_dialog_history_time", System.currentTimeMillis());
    }

    // ---- counters, indexes and times ----

    public static int getAppseeEnableUser() {
        return prefs().getInt("appsee_enable_user", 0);
    }

    public static void saveAppseeEnableUser(int value) {
        putInt0("appsee_enable_user", value);
    }

    public static long getAppseeFirstDayTime() {
        return prefs().getLong("appsee_first_day_time", 0L);
    }

    public static void saveAppseeFirstDayTime(long time) {
        putLong0("appsee_first_day_time", time);
    }

    public static long getAppseeSecondDayTime() {
        return prefs().getLong("appsee_second_day_time", 0L);
    }

    public static void saveAppseeSecondDayTime(long time) {
        putLong0("appsee_second_day_time", time);
    }

    public static int getIsUserUpgrader() {
        return prefs().getInt("is_user_upgrader", 0);
    }

    public static void saveIsUserUpgrader(int value) {
        putInt0("is_user_upgrader", value);
    }

    public static long getFeelingLuckyLastShownTime(long defaultValue) {
        return prefs().getLong("feeling_lucky_last_shown_time", defaultValue);
    }

    public static void saveFeelingLuckyLastShownTime(long time) {
        putLong0("feeling_lucky_last_shown_time", time);
    }

    public static int getFeelingLuckyTitleIndex(int defaultValue) {
        return prefs().getInt("feeling_lucky_title_index", defaultValue);
    }

    public static void saveFeelingLuckyTitleIndex(int index) {
        putInt0("feeling_lucky_title_index", index);
    }

    public static int getLastTabIndex() {
        return prefs().getInt("last_tab_index", 0);
    }

    public static void saveLastTabIndex(int index) {
        putInt0("last_tab_index", index);
    }

    public static int getRecodeEnterLayoutMoreCount() {
        return prefs().getInt("enter_layout_more_count", 0);
    }

    public static void saveRecodeEnterLayoutMoreCount(int count) {
        putInt0("enter_layout_more_count", count);
    }

    public static long getTimeMarkGiftPhoneUsed() {
        return prefs().getLong("time_mark_gift_phone_used", 0L);
    }

    public static void saveTimeMarkGiftPhoneUsed(long time) {
        putLong0("time_mark_gift_phone_used", time);
    }

    public static long getTryFreeNumberTime() {
        return prefs().getLong("try_free_number_time", 0L);
    }

    public static void setTryFreeNumberTime(long time) {
        putLong0("try_free_number_time", time);
    }

    public static int getVerifyTipCount() {
        return prefs().getInt("verify_tip_count", 0);
    }

    public static void setVerifyTipCount(int count) {
        putInt0("verify_tip_count", count);
    }

    /** The country code last chosen on the keypad, 0 when none was. */
    public static int getLastCountryCode(Activity activity) {
        return prefs().getInt("last_country_code", 0);
    }

    public static void setLastCountryCode(short code) {
        putInt0("last_country_code", code);
    }

    public static void setLastCountryIso(String iso) {
        putString0("last_country_iso", iso);
    }

    /** Position of the last chosen country (by its ISO code) in CountryCodes, -1 when unknown. */
    public static int getLastCountryIndex(Activity activity) {
        String iso = prefs().getString("last_country_iso", null);
        if (iso == null || CountryCodes.countryIsoCodes == null) {
            return -1;
        }
        return CountryCodes.countryIsoCodes.indexOf(iso);
    }

    // ---- VPN tips ----

    public static long getVpnDisableShowTime() {
        return prefs().getLong("vpn_disable_show_time", 0L);
    }

    public static void saveVpnDisableShowTime(long time) {
        putLong0("vpn_disable_show_time", time);
    }

    public static int getVpnFirstInstall() {
        return prefs().getInt("vpn_first_install", 0);
    }

    public static void saveVpnFirstInstall(int value) {
        putInt0("vpn_first_install", value);
    }

    /** -1 until the first login's VPN state has been recorded. */
    public static int getVpnFirstLogin() {
        return prefs().getInt("vpn_first_login", -1);
    }

    public static void saveVpnFirstLogin() {
        putInt0("vpn_first_login", 1);
    }

    public static int getVpnFirstShow() {
        return prefs().getInt("vpn_first_show", 0);
    }

    public static void saveVpnFirstShow(int value) {
        putInt0("vpn_first_show", value);
    }

    public static int getVpnUseWithoutTip() {
        return prefs().getInt("vpn_use_without_tip", 0);
    }

    public static void saveVpnUseWithoutTip() {
        putInt0("vpn_use_without_tip", 1);
    }

    public static int getVpnShowCount(VPNChecker.VPNPosition position) {
        return prefs().getInt("vpn_show_count_" + position, 0);
    }

    public static void saveVpnShowCount(VPNChecker.VPNPosition position, int count) {
        putInt0("vpn_show_count_" + position, count);
    }

    public static long getVpnShowTime(VPNChecker.VPNPosition position) {
        return prefs().getLong("vpn_show_time_" + position, 0L);
    }

    public static void saveVpnShowTime(VPNChecker.VPNPosition position, long time) {
        putLong0("vpn_show_time_" + position, time);
    }

    // ---- AppInfo properties ----

    /** Persists AppInfo.active. */
    public static void saveActive() {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putBoolean("appinfo.active", AppInfo.getInstance().active);
        editor.apply();
    }

    /** Persists AppInfo.allowed. */
    public static void saveAllowed() {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putBoolean("appinfo.allowed", AppInfo.getInstance().allowed);
        editor.apply();
    }

    /** Persists AppInfo.stepIndex. */
    public static void saveAppseeFirstDayTime() {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putInt("appinfo.stepIndex", AppInfo.getInstance().stepIndex);
        editor.apply();
    }

    /** Persists AppInfo.askPerm. */
    public static void saveAskPerm() {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putBoolean("appinfo.askPerm", AppInfo.getInstance().askPerm);
        editor.apply();
    }

    /** Persists AppInfo.autoUpdate. */
    public static void saveAutoUpdateDisabled() {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putBoolean("appinfo.autoUpdate", AppInfo.getInstance().autoUpdate);
        editor.apply();
    }

    /** Persists AppInfo.bannerUrl. */
    public static void saveBannerUrl() {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putString("appinfo.bannerUrl", AppInfo.getInstance().bannerUrl);
        editor.apply();
    }

    /** Persists AppInfo.callState, AppInfo.syncEnabled. */
    public static void saveCallSettingType() {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putInt("appinfo.callState", AppInfo.getInstance().callState);
        editor.putBoolean("appinfo.syncEnabled", AppInfo.getInstance().syncEnabled);
        editor.apply();
    }

    /** Persists AppInfo.callerId. */
    public static void saveCallerId() {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putString("appinfo.callerId", AppInfo.getInstance().callerId);
        editor.apply();
    }

    /** Persists AppInfo.voiceLevel. */
    public static void saveCalleridChinaPostSecretaryTimes() {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putInt("appinfo.voiceLevel", AppInfo.getInstance().voiceLevel);
        editor.apply();
    }

    /** Persists AppInfo.showTip. */
    public static void saveCalleridIsFirstApplyPrivatenumber() {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putBoolean("appinfo.showTip", AppInfo.getInstance().showTip);
        editor.apply();
    }

    /** Persists AppInfo.callerId, AppInfo.userAgent. */
    public static void saveCalleridPhoneNumber() {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putString("appinfo.callerId", AppInfo.getInstance().callerId);
        editor.putString("appinfo.userAgent", AppInfo.getInstance().userAgent);
        editor.apply();
    }

    /** Persists AppInfo.countryCode, AppInfo.isoCountryCode. */
    public static void saveCcAndIsoCc() {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putInt("appinfo.countryCode", AppInfo.getInstance().countryCode);
        editor.putString("appinfo.isoCountryCode", AppInfo.getInstance().isoCountryCode);
        editor.apply();
    }

    /** Persists AppInfo.callerId, AppInfo.userAgent. */
    public static void saveCurrentPrimaryNumber() {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putString("appinfo.callerId", AppInfo.getInstance().callerId);
        editor.putString("appinfo.userAgent", AppInfo.getInstance().userAgent);
        editor.apply();
    }

    /** Persists AppInfo.dataSyncTimestamp. */
    public static void saveDataSyncTimestamp() {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putLong("appinfo.dataSyncTimestamp", AppInfo.getInstance().dataSyncTimestamp);
        editor.apply();
    }

    /** Persists AppInfo.loginType. */
    public static void saveDevicesDialogAction() {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putInt("appinfo.loginType", AppInfo.getInstance().loginType);
        editor.apply();
    }

    /** Persists AppInfo.displayed. */
    public static void saveDisplayed() {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putBoolean("appinfo.displayed", AppInfo.getInstance().displayed);
        editor.apply();
    }

    /** Persists AppInfo.bindFacebookId, AppInfo.facebookUserId, AppInfo.facebookBound. */
    public static void saveFacebookBindInfo() {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putString("appinfo.bindFacebookId", AppInfo.getInstance().bindFacebookId);
        editor.putString("appinfo.facebookUserId", AppInfo.getInstance().facebookUserId);
        editor.putBoolean("appinfo.facebookBound", AppInfo.getInstance().facebookBound);
        editor.apply();
    }

    /** Persists AppInfo.monitor. */
    public static void saveFacebookPost() {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putBoolean("appinfo.monitor", AppInfo.getInstance().monitor);
        editor.apply();
    }

    /** Persists AppInfo.waiting. */
    public static void saveFbFriendsDownloaded() {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putBoolean("appinfo.waiting", AppInfo.getInstance().waiting);
        editor.apply();
    }

    /** Persists AppInfo.pollInterval. */
    public static void saveFeeTypeKey() {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putInt("appinfo.pollInterval", AppInfo.getInstance().pollInterval);
        editor.apply();
    }

    /** Persists AppInfo.firstRecordTime. */
    public static void saveFirstRecordTime() {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putLong("appinfo.firstRecordTime", AppInfo.getInstance().firstRecordTime);
        editor.apply();
    }

    /** Persists AppInfo.hasApplied. */
    public static void saveHasApplied() {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putBoolean("appinfo.hasApplied", AppInfo.getInstance().hasApplied);
        editor.apply();
    }

    /** Persists AppInfo.callback. */
    public static void saveHasSentAppToAppMessage() {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putBoolean("appinfo.callback", AppInfo.getInstance().callback);
        editor.apply();
    }

    /** Persists AppInfo.hasPermission. */
    public static void saveHasSentSms() {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putBoolean("appinfo.hasPermission", AppInfo.getInstance().hasPermission);
        editor.apply();
    }

    /** Persists AppInfo.tempText. */
    public static void saveInviteParam() {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putString("appinfo.tempText", AppInfo.getInstance().tempText);
        editor.apply();
    }

    /** Persists AppInfo.defaultFlag. */
    public static void saveIsActivateDevicesDialogActionDone() {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putBoolean("appinfo.defaultFlag", Boolean.TRUE.equals(AppInfo.getInstance().defaultFlag));
        editor.apply();
    }

    /** Persists AppInfo.vip. */
    public static void saveIsFirstClickCallerid() {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putBoolean("appinfo.vip", AppInfo.getInstance().vip);
        editor.apply();
    }

    /** Persists AppInfo.loaded. */
    public static void saveIsInputMyName() {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putBoolean("appinfo.loaded", AppInfo.getInstance().loaded);
        editor.apply();
    }

    /** Persists AppInfo.confirmed. */
    public static void saveIsNeedShow() {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putBoolean("appinfo.confirmed", AppInfo.getInstance().confirmed);
        editor.apply();
    }

    /** Persists AppInfo.pingTime. */
    public static void saveLastPostFacebookTime() {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putLong("appinfo.pingTime", AppInfo.getInstance().pingTime);
        editor.apply();
    }

    /** Persists AppInfo.lastSyncTime. */
    public static void saveLastPostWeixinTime() {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putLong("appinfo.lastSyncTime", AppInfo.getInstance().lastSyncTime);
        editor.apply();
    }

    /** Persists AppInfo.lastRecordTime. */
    public static void saveLastRecordTime() {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putLong("appinfo.lastRecordTime", AppInfo.getInstance().lastRecordTime);
        editor.apply();
    }

    /** Persists AppInfo.lastSyncTime. */
    public static void saveLastSyncTime() {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putLong("appinfo.lastSyncTime", AppInfo.getInstance().lastSyncTime);
        editor.apply();
    }

    /** Persists AppInfo.lastUpdateTime. */
    public static void saveLastUpdateTime() {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putLong("appinfo.lastUpdateTime", AppInfo.getInstance().lastUpdateTime);
        editor.apply();
    }

    /** Persists AppInfo.cardType. */
    public static void saveLocalFriendVersionCode() {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putInt("appinfo.cardType", AppInfo.getInstance().cardType);
        editor.apply();
    }

    /** Persists AppInfo.maxContacts. */
    public static void saveLocalProfileVersionCode() {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putInt("appinfo.maxContacts", AppInfo.getInstance().maxContacts);
        editor.apply();
    }

    /** Persists AppInfo.monitor. */
    public static void saveMonitor() {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putBoolean("appinfo.monitor", AppInfo.getInstance().monitor);
        editor.apply();
    }

    /** Persists AppInfo.needStartAccount. */
    public static void saveNeedStartAccount() {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putBoolean("appinfo.needStartAccount", AppInfo.getInstance().needStartAccount);
        editor.apply();
    }

    /** Persists AppInfo.needSyncFD. */
    public static void saveNeedSyncFD() {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putBoolean("appinfo.needSyncFD", AppInfo.getInstance().needSyncFD);
        editor.apply();
    }

    /** Persists AppInfo.needUpdate. */
    public static void saveNeedUpdate() {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putBoolean("appinfo.needUpdate", AppInfo.getInstance().needUpdate);
        editor.apply();
    }

    /** Persists AppInfo.phoneVerified. */
    public static void savePhoneVerified() {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putBoolean("appinfo.phoneVerified", AppInfo.getInstance().phoneVerified);
        editor.apply();
    }

    /** Persists AppInfo.vibrateMode. */
    public static void savePopGroupCallOwner() {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putInt("appinfo.vibrateMode", AppInfo.getInstance().vibrateMode);
        editor.apply();
    }

    /** Persists AppInfo.launchCount. */
    public static void savePopGroupCallOwnerShow() {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putInt("appinfo.launchCount", AppInfo.getInstance().launchCount);
        editor.apply();
    }

    /** Persists AppInfo.pushId. */
    public static void savePushId() {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putString("appinfo.pushId", AppInfo.getInstance().pushId);
        editor.apply();
    }

    /** Persists AppInfo.lastMessage. */
    public static void saveSecondWholePhoneNum() {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putString("appinfo.lastMessage", AppInfo.getInstance().lastMessage);
        editor.apply();
    }

    /** Persists AppInfo.serverNote. */
    public static void saveServerNote() {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putString("appinfo.serverNote", AppInfo.getInstance().serverNote);
        editor.apply();
    }

    /** Persists AppInfo.sessionToken. */
    public static void saveSessionToken() {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putString("appinfo.sessionToken", AppInfo.getInstance().sessionToken);
        editor.apply();
    }

    /** Persists AppInfo.showedPortSucceed. */
    public static void saveShowedPortSucceed() {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putBoolean("appinfo.showedPortSucceed", AppInfo.getInstance().showedPortSucceed);
        editor.apply();
    }

    /** Persists AppInfo.suggestCC. */
    public static void saveSuggestCC() {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putBoolean("appinfo.suggestCC", AppInfo.getInstance().suggestCC);
        editor.apply();
    }

    /** Persists AppInfo.syncEnabled. */
    public static void saveSyncDisabled() {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putBoolean("appinfo.syncEnabled", AppInfo.getInstance().syncEnabled);
        editor.apply();
    }

    /** Persists AppInfo.uploadFinishTime. */
    public static void saveUploadFinishTime() {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putLong("appinfo.uploadFinishTime", AppInfo.getInstance().uploadFinishTime);
        editor.apply();
    }

    /** Persists AppInfo.mediaText. */
    public static void saveAutoInviteFailedUrl() {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putString("appinfo.mediaText", AppInfo.getInstance().mediaText);
        editor.apply();
    }

    /** Persists AppInfo.soundOn. */
    public static void saveWexinPost() {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putBoolean("appinfo.soundOn", AppInfo.getInstance().soundOn);
        editor.apply();
    }

    /** Forgets the stored AppInfo.sync flag. */
    public static void clearIntroducingOutCall() {
        prefs().edit().remove("appinfo.sync").apply();
    }

    /** Forgets the stored AppInfo.sync flag. */
    public static void clearOutCallIntroduction() {
        prefs().edit().remove("appinfo.sync").apply();
    }

    /** Persists AppInfo.soundOn. */
    public static void saveSoundOn(boolean value) {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putBoolean("appinfo.soundOn", value);
        editor.apply();
    }

    /** Persists AppInfo.loggedIn. */
    public static void saveLoggedIn(boolean value) {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putBoolean("appinfo.loggedIn", value);
        editor.apply();
    }

    /** Persists AppInfo.uptime. */
    public static void saveUptime(long value) {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putLong("appinfo.uptime", value);
        editor.apply();
    }

    /** Persists AppInfo.expireTime. */
    public static void saveExpireTime(long value0) {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putLong("appinfo.expireTime", value0);
        editor.apply();
    }

    /** Persists AppInfo.promptCount. */
    public static void savePromptCount(int value) {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putInt("appinfo.promptCount", value);
        editor.apply();
    }

    /** Persists AppInfo.messageCount. */
    public static void saveMessageCount(int value) {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putInt("appinfo.messageCount", value);
        editor.apply();
    }

    /** Persists AppInfo.messageCount, AppInfo.lastLoginTime. */
    public static void saveSecondShowBindTime(int messageCount, long lastLoginTime) {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putInt("appinfo.messageCount", messageCount);
        editor.putLong("appinfo.lastLoginTime", lastLoginTime);
        editor.apply();
    }

    /** Persists AppInfo.callback. */
    public static void saveCallback(boolean value) {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putBoolean("appinfo.callback", value);
        editor.apply();
    }

    /** Persists AppInfo.messageCount, AppInfo.totalDuration. */
    public static void saveFirstShowBindTime(int messageCount, long totalDuration) {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putInt("appinfo.messageCount", messageCount);
        editor.putLong("appinfo.totalDuration", totalDuration);
        editor.apply();
    }

    /** Persists AppInfo.vipFlag. */
    public static void saveVipFlag(Boolean value0) {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putBoolean("appinfo.vipFlag", Boolean.TRUE.equals(value0));
        editor.apply();
    }

    /** Persists AppInfo.hasNewMsg. */
    public static void saveHasNewMsg(Boolean value) {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putBoolean("appinfo.hasNewMsg", Boolean.TRUE.equals(value));
        editor.apply();
    }

    /** Persists AppInfo.marketNumber. */
    public static void saveMarketNumber(String value) {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putString("appinfo.marketNumber", value);
        editor.apply();
    }

    /** Persists AppInfo.autoRenew. */
    public static void saveAutoRenew(Boolean value0) {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putBoolean("appinfo.autoRenew", Boolean.TRUE.equals(value0));
        editor.apply();
    }

    /** Persists AppInfo.initialized. */
    public static void saveInitialized(boolean value) {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putBoolean("appinfo.initialized", value);
        editor.apply();
    }

    /** Persists AppInfo.userNumber. */
    public static void saveUserNumber(String value) {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putString("appinfo.userNumber", value);
        editor.apply();
    }

    /** Persists AppInfo.notificationEnabled. */
    public static void saveNotificationEnabled(boolean value) {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putBoolean("appinfo.notificationEnabled", value);
        editor.apply();
    }

    /** Persists AppInfo.activated. */
    public static void saveActivated(boolean value) {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putBoolean("appinfo.activated", value);
        editor.apply();
    }

    /** Persists AppInfo.premiumVerified. */
    public static void savePremiumVerified(Boolean value0) {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putBoolean("appinfo.premiumVerified", Boolean.TRUE.equals(value0));
        editor.apply();
    }

    /** Persists AppInfo.syncTimestamp. */
    public static void saveSyncTimestamp(long value) {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putLong("appinfo.syncTimestamp", value);
        editor.apply();
    }

    /** Persists AppInfo.useCellularData. */
    public static void saveUseCellularData(boolean value) {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putBoolean("appinfo.useCellularData", value);
        editor.apply();
    }

    /** Persists AppInfo.connected. */
    public static void saveConnected(boolean value) {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putBoolean("appinfo.connected", value);
        editor.apply();
    }

    /** Persists AppInfo.autoSave. */
    public static void saveAutoSave(boolean value) {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putBoolean("appinfo.autoSave", value);
        editor.apply();
    }

    /** Persists AppInfo.networkChanged. */
    public static void saveNetworkChanged(boolean value) {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putBoolean("appinfo.networkChanged", value);
        editor.apply();
    }

    /** Persists AppInfo.credit. */
    public static void saveCredit(long value) {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putLong("appinfo.credit", value);
        editor.apply();
    }

    /** Persists AppInfo.unitBalance. */
    public static void saveUnitBalance(long value) {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putLong("appinfo.unitBalance", value);
        editor.apply();
    }

    /** Persists AppInfo.privateMode. */
    public static void savePrivateMode(boolean value) {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putBoolean("appinfo.privateMode", value);
        editor.apply();
    }

    /** Persists AppInfo.nickName. */
    public static void saveIsFirstIn(String value) {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putString("appinfo.nickName", value);
        editor.apply();
    }

    /** Persists AppInfo.endTime. */
    public static void saveEndTime(long value0) {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putLong("appinfo.endTime", value0);
        editor.apply();
    }

    /** Persists AppInfo.lastCheckTime. */
    public static void saveLastCheckTime(long value0) {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putLong("appinfo.lastCheckTime", value0);
        editor.apply();
    }

    /** Persists AppInfo.cookie. */
    public static void saveCookie(String value) {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putString("appinfo.cookie", value);
        editor.apply();
    }

    /** Persists AppInfo.balance. */
    public static void saveBalance(long value) {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putLong("appinfo.balance", value);
        editor.apply();
    }

    /** Persists AppInfo.deviceId. */
    public static void saveDeviceId(String value) {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putString("appinfo.deviceId", value);
        editor.apply();
    }

    /** Persists AppInfo.canRetry. */
    public static void saveNeedShowPostCallTestDialog(boolean value) {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putBoolean("appinfo.canRetry", value);
        editor.apply();
    }

    /** Persists AppInfo.bitrate. */
    public static void saveLocalFollowListVersion(long value) {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putLong("appinfo.bitrate", value);
        editor.apply();
    }

    /** Persists AppInfo.mainPhoneNumber, AppInfo.mainCountryCode, AppInfo.mainAreaCode. */
    public static void saveMainPhoneInfo(Context context) {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putString("appinfo.mainPhoneNumber", AppInfo.getInstance().mainPhoneNumber);
        editor.putInt("appinfo.mainCountryCode", AppInfo.getInstance().mainCountryCode);
        editor.putInt("appinfo.mainAreaCode", AppInfo.getInstance().mainAreaCode);
        editor.apply();
    }

    /** Persists AppInfo.secondPhoneNumber, AppInfo.secondCountryCode, AppInfo.secondAreaCode. */
    public static void saveSecondPhoneInfo(Context context) {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putString("appinfo.secondPhoneNumber", AppInfo.getInstance().secondPhoneNumber);
        editor.putInt("appinfo.secondCountryCode", AppInfo.getInstance().secondCountryCode);
        editor.putInt("appinfo.secondAreaCode", AppInfo.getInstance().secondAreaCode);
        editor.apply();
    }

    /** Persists AppInfo.countryCode, AppInfo.isoCountryCode, AppInfo.areaCode. */
    public static void saveCountryAreaInfo(Context context) {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putInt("appinfo.countryCode", AppInfo.getInstance().countryCode);
        editor.putString("appinfo.isoCountryCode", AppInfo.getInstance().isoCountryCode);
        editor.putInt("appinfo.areaCode", AppInfo.getInstance().areaCode);
        editor.apply();
    }

    /** Writes every AppInfo property this class keeps. */
    private static void saveAllAppInfo() {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putBoolean("appinfo.active", AppInfo.getInstance().active);
        editor.putBoolean("appinfo.allowed", AppInfo.getInstance().allowed);
        editor.putInt("appinfo.stepIndex", AppInfo.getInstance().stepIndex);
        editor.putBoolean("appinfo.askPerm", AppInfo.getInstance().askPerm);
        editor.putBoolean("appinfo.autoUpdate", AppInfo.getInstance().autoUpdate);
        editor.putString("appinfo.bannerUrl", AppInfo.getInstance().bannerUrl);
        editor.putInt("appinfo.callState", AppInfo.getInstance().callState);
        editor.putBoolean("appinfo.syncEnabled", AppInfo.getInstance().syncEnabled);
        editor.putString("appinfo.callerId", AppInfo.getInstance().callerId);
        editor.putInt("appinfo.voiceLevel", AppInfo.getInstance().voiceLevel);
        editor.putBoolean("appinfo.showTip", AppInfo.getInstance().showTip);
        editor.putString("appinfo.userAgent", AppInfo.getInstance().userAgent);
        editor.putInt("appinfo.countryCode", AppInfo.getInstance().countryCode);
        editor.putString("appinfo.isoCountryCode", AppInfo.getInstance().isoCountryCode);
        editor.putLong("appinfo.dataSyncTimestamp", AppInfo.getInstance().dataSyncTimestamp);
        editor.putInt("appinfo.loginType", AppInfo.getInstance().loginType);
        editor.putBoolean("appinfo.displayed", AppInfo.getInstance().displayed);
        editor.putString("appinfo.bindFacebookId", AppInfo.getInstance().bindFacebookId);
        editor.putString("appinfo.facebookUserId", AppInfo.getInstance().facebookUserId);
        editor.putBoolean("appinfo.facebookBound", AppInfo.getInstance().facebookBound);
        editor.putBoolean("appinfo.monitor", AppInfo.getInstance().monitor);
        editor.putBoolean("appinfo.waiting", AppInfo.getInstance().waiting);
        editor.putInt("appinfo.pollInterval", AppInfo.getInstance().pollInterval);
        editor.putLong("appinfo.firstRecordTime", AppInfo.getInstance().firstRecordTime);
        editor.putBoolean("appinfo.hasApplied", AppInfo.getInstance().hasApplied);
        editor.putBoolean("appinfo.callback", AppInfo.getInstance().callback);
        editor.putBoolean("appinfo.hasPermission", AppInfo.getInstance().hasPermission);
        editor.putString("appinfo.tempText", AppInfo.getInstance().tempText);
        editor.putBoolean("appinfo.defaultFlag", Boolean.TRUE.equals(AppInfo.getInstance().defaultFlag));
        editor.putBoolean("appinfo.vip", AppInfo.getInstance().vip);
        editor.putBoolean("appinfo.loaded", AppInfo.getInstance().loaded);
        editor.putBoolean("appinfo.confirmed", AppInfo.getInstance().confirmed);
        editor.putLong("appinfo.pingTime", AppInfo.getInstance().pingTime);
        editor.putLong("appinfo.lastSyncTime", AppInfo.getInstance().lastSyncTime);
        editor.putLong("appinfo.lastRecordTime", AppInfo.getInstance().lastRecordTime);
        editor.putLong("appinfo.lastUpdateTime", AppInfo.getInstance().lastUpdateTime);
        editor.putInt("appinfo.cardType", AppInfo.getInstance().cardType);
        editor.putInt("appinfo.maxContacts", AppInfo.getInstance().maxContacts);
        editor.putBoolean("appinfo.needStartAccount", AppInfo.getInstance().needStartAccount);
        editor.putBoolean("appinfo.needSyncFD", AppInfo.getInstance().needSyncFD);
        editor.putBoolean("appinfo.needUpdate", AppInfo.getInstance().needUpdate);
        editor.putBoolean("appinfo.phoneVerified", AppInfo.getInstance().phoneVerified);
        editor.putInt("appinfo.vibrateMode", AppInfo.getInstance().vibrateMode);
        editor.putInt("appinfo.launchCount", AppInfo.getInstance().launchCount);
        editor.putString("appinfo.pushId", AppInfo.getInstance().pushId);
        editor.putString("appinfo.lastMessage", AppInfo.getInstance().lastMessage);
        editor.putString("appinfo.serverNote", AppInfo.getInstance().serverNote);
        editor.putString("appinfo.sessionToken", AppInfo.getInstance().sessionToken);
        editor.putBoolean("appinfo.showedPortSucceed", AppInfo.getInstance().showedPortSucceed);
        editor.putBoolean("appinfo.suggestCC", AppInfo.getInstance().suggestCC);
        editor.putLong("appinfo.uploadFinishTime", AppInfo.getInstance().uploadFinishTime);
        editor.putString("appinfo.mediaText", AppInfo.getInstance().mediaText);
        editor.putBoolean("appinfo.soundOn", AppInfo.getInstance().soundOn);
        editor.putBoolean("appinfo.sync", AppInfo.getInstance().sync);
        editor.putBoolean("appinfo.loggedIn", AppInfo.getInstance().loggedIn);
        editor.putLong("appinfo.uptime", AppInfo.getInstance().uptime);
        editor.putLong("appinfo.expireTime", AppInfo.getInstance().expireTime);
        editor.putInt("appinfo.promptCount", AppInfo.getInstance().promptCount);
        editor.putInt("appinfo.messageCount", AppInfo.getInstance().messageCount);
        editor.putLong("appinfo.lastLoginTime", AppInfo.getInstance().lastLoginTime);
        editor.putLong("appinfo.totalDuration", AppInfo.getInstance().totalDuration);
        editor.putBoolean("appinfo.vipFlag", Boolean.TRUE.equals(AppInfo.getInstance().vipFlag));
        editor.putBoolean("appinfo.hasNewMsg", Boolean.TRUE.equals(AppInfo.getInstance().hasNewMsg));
        editor.putString("appinfo.marketNumber", AppInfo.getInstance().marketNumber);
        editor.putBoolean("appinfo.autoRenew", Boolean.TRUE.equals(AppInfo.getInstance().autoRenew));
        editor.putBoolean("appinfo.initialized", AppInfo.getInstance().initialized);
        editor.putString("appinfo.userNumber", AppInfo.getInstance().userNumber);
        editor.putBoolean("appinfo.notificationEnabled", AppInfo.getInstance().notificationEnabled);
        editor.putBoolean("appinfo.activated", AppInfo.getInstance().activated);
        editor.putBoolean("appinfo.premiumVerified", Boolean.TRUE.equals(AppInfo.getInstance().premiumVerified));
        editor.putLong("appinfo.syncTimestamp", AppInfo.getInstance().syncTimestamp);
        editor.putBoolean("appinfo.useCellularData", AppInfo.getInstance().useCellularData);
        editor.putBoolean("appinfo.connected", AppInfo.getInstance().connected);
        editor.putBoolean("appinfo.autoSave", AppInfo.getInstance().autoSave);
        editor.putBoolean("appinfo.networkChanged", AppInfo.getInstance().networkChanged);
        editor.putLong("appinfo.credit", AppInfo.getInstance().credit);
        editor.putLong("appinfo.unitBalance", AppInfo.getInstance().unitBalance);
        editor.putBoolean("appinfo.privateMode", AppInfo.getInstance().privateMode);
        editor.putString("appinfo.nickName", AppInfo.getInstance().nickName);
        editor.putLong("appinfo.endTime", AppInfo.getInstance().endTime);
        editor.putLong("appinfo.lastCheckTime", AppInfo.getInstance().lastCheckTime);
        editor.putString("appinfo.cookie", AppInfo.getInstance().cookie);
        editor.putLong("appinfo.balance", AppInfo.getInstance().balance);
        editor.putString("appinfo.deviceId", AppInfo.getInstance().deviceId);
        editor.putBoolean("appinfo.canRetry", AppInfo.getInstance().canRetry);
        editor.putInt("appinfo.bitrate", AppInfo.getInstance().bitrate);
        editor.putString("appinfo.mainPhoneNumber", AppInfo.getInstance().mainPhoneNumber);
        editor.putInt("appinfo.mainCountryCode", AppInfo.getInstance().mainCountryCode);
        editor.putInt("appinfo.mainAreaCode", AppInfo.getInstance().mainAreaCode);
        editor.putString("appinfo.secondPhoneNumber", AppInfo.getInstance().secondPhoneNumber);
        editor.putInt("appinfo.secondCountryCode", AppInfo.getInstance().secondCountryCode);
        editor.putInt("appinfo.secondAreaCode", AppInfo.getInstance().secondAreaCode);
        editor.putInt("appinfo.areaCode", AppInfo.getInstance().areaCode);
        editor.apply();
    }

    /** Reads every stored AppInfo property back into AppInfo; properties never stored keep their value. */
    public static void loadLocalProperties() {
        // the account properties PreferenceStore keeps (numbers, email, names; empty until set)
        PreferenceStore.loadLocalProperties();
        SharedPreferences prefs = prefs();
        AppInfo info = AppInfo.getInstance();
        if (prefs.contains("appinfo.active")) {
            info.active = prefs.getBoolean("appinfo.active", false);
        }
        if (prefs.contains("appinfo.allowed")) {
            info.allowed = prefs.getBoolean("appinfo.allowed", false);
        }
        if (prefs.contains("appinfo.stepIndex")) {
            info.stepIndex = prefs.getInt("appinfo.stepIndex", 0);
        }
        if (prefs.contains("appinfo.askPerm")) {
            info.askPerm = prefs.getBoolean("appinfo.askPerm", false);
        }
        if (prefs.contains("appinfo.autoUpdate")) {
            info.autoUpdate = prefs.getBoolean("appinfo.autoUpdate", false);
        }
        if (prefs.contains("appinfo.bannerUrl")) {
            info.bannerUrl = prefs.getString("appinfo.bannerUrl", null);
        }
        if (prefs.contains("appinfo.callState")) {
            info.callState = prefs.getInt("appinfo.callState", 0);
        }
        if (prefs.contains("appinfo.syncEnabled")) {
            info.syncEnabled = prefs.getBoolean("appinfo.syncEnabled", false);
        }
        if (prefs.contains("appinfo.callerId")) {
            info.callerId = prefs.getString("appinfo.callerId", null);
        }
        if (prefs.contains("appinfo.voiceLevel")) {
            info.voiceLevel = prefs.getInt("appinfo.voiceLevel", 0);
        }
        if (prefs.contains("appinfo.showTip")) {
            info.showTip = prefs.getBoolean("appinfo.showTip", false);
        }
        if (prefs.contains("appinfo.userAgent")) {
            info.userAgent = prefs.getString("appinfo.userAgent", null);
        }
        if (prefs.contains("appinfo.countryCode")) {
            info.countryCode = (short) prefs.getInt("appinfo.countryCode", 0);
        }
        if (prefs.contains("appinfo.isoCountryCode")) {
            info.isoCountryCode = prefs.getString("appinfo.isoCountryCode", null);
        }
        if (prefs.contains("appinfo.dataSyncTimestamp")) {
            info.dataSyncTimestamp = prefs.getLong("appinfo.dataSyncTimestamp", 0L);
        }
        if (prefs.contains("appinfo.loginType")) {
            info.loginType = prefs.getInt("appinfo.loginType", 0);
        }
        if (prefs.contains("appinfo.displayed")) {
            info.displayed = prefs.getBoolean("appinfo.displayed", false);
        }
        if (prefs.contains("appinfo.bindFacebookId")) {
            info.bindFacebookId = prefs.getString("appinfo.bindFacebookId", null);
        }
        if (prefs.contains("appinfo.facebookUserId")) {
            info.facebookUserId = prefs.getString("appinfo.facebookUserId", null);
        }
        if (prefs.contains("appinfo.facebookBound")) {
            info.facebookBound = prefs.getBoolean("appinfo.facebookBound", false);
        }
        if (prefs.contains("appinfo.monitor")) {
            info.monitor = prefs.getBoolean("appinfo.monitor", false);
        }
        if (prefs.contains("appinfo.waiting")) {
            info.waiting = prefs.getBoolean("appinfo.waiting", false);
        }
        if (prefs.contains("appinfo.pollInterval")) {
            info.pollInterval = prefs.getInt("appinfo.pollInterval", 0);
        }
        if (prefs.contains("appinfo.firstRecordTime")) {
            info.firstRecordTime = prefs.getLong("appinfo.firstRecordTime", 0L);
        }
        if (prefs.contains("appinfo.hasApplied")) {
            info.hasApplied = prefs.getBoolean("appinfo.hasApplied", false);
        }
        if (prefs.contains("appinfo.callback")) {
            info.callback = prefs.getBoolean("appinfo.callback", false);
        }
        if (prefs.contains("appinfo.hasPermission")) {
            info.hasPermission = prefs.getBoolean("appinfo.hasPermission", false);
        }
        if (prefs.contains("appinfo.tempText")) {
            info.tempText = prefs.getString("appinfo.tempText", null);
        }
        if (prefs.contains("appinfo.defaultFlag")) {
            info.defaultFlag = prefs.getBoolean("appinfo.defaultFlag", false);
        }
        if (prefs.contains("appinfo.vip")) {
            info.vip = prefs.getBoolean("appinfo.vip", false);
        }
        if (prefs.contains("appinfo.loaded")) {
            info.loaded = prefs.getBoolean("appinfo.loaded", false);
        }
        if (prefs.contains("appinfo.confirmed")) {
            info.confirmed = prefs.getBoolean("appinfo.confirmed", false);
        }
        if (prefs.contains("appinfo.pingTime")) {
            info.pingTime = prefs.getLong("appinfo.pingTime", 0L);
        }
        if (prefs.contains("appinfo.lastSyncTime")) {
            info.lastSyncTime = prefs.getLong("appinfo.lastSyncTime", 0L);
        }
        if (prefs.contains("appinfo.lastRecordTime")) {
            info.lastRecordTime = prefs.getLong("appinfo.lastRecordTime", 0L);
        }
        if (prefs.contains("appinfo.lastUpdateTime")) {
            info.lastUpdateTime = prefs.getLong("appinfo.lastUpdateTime", 0L);
        }
        if (prefs.contains("appinfo.cardType")) {
            info.cardType = prefs.getInt("appinfo.cardType", 0);
        }
        if (prefs.contains("appinfo.maxContacts")) {
            info.maxContacts = prefs.getInt("appinfo.maxContacts", 0);
        }
        if (prefs.contains("appinfo.needStartAccount")) {
            info.needStartAccount = prefs.getBoolean("appinfo.needStartAccount", false);
        }
        if (prefs.contains("appinfo.needSyncFD")) {
            info.needSyncFD = prefs.getBoolean("appinfo.needSyncFD", false);
        }
        if (prefs.contains("appinfo.needUpdate")) {
            info.needUpdate = prefs.getBoolean("appinfo.needUpdate", false);
        }
        if (prefs.contains("appinfo.phoneVerified")) {
            info.phoneVerified = prefs.getBoolean("appinfo.phoneVerified", false);
        }
        if (prefs.contains("appinfo.vibrateMode")) {
            info.vibrateMode = prefs.getInt("appinfo.vibrateMode", 0);
        }
        if (prefs.contains("appinfo.launchCount")) {
            info.launchCount = prefs.getInt("appinfo.launchCount", 0);
        }
        if (prefs.contains("appinfo.pushId")) {
            info.pushId = prefs.getString("appinfo.pushId", null);
        }
        if (prefs.contains("appinfo.lastMessage")) {
            info.lastMessage = prefs.getString("appinfo.lastMessage", null);
        }
        if (prefs.contains("appinfo.serverNote")) {
            info.serverNote = prefs.getString("appinfo.serverNote", null);
        }
        if (prefs.contains("appinfo.sessionToken")) {
            info.sessionToken = prefs.getString("appinfo.sessionToken", null);
        }
        if (prefs.contains("appinfo.showedPortSucceed")) {
            info.showedPortSucceed = prefs.getBoolean("appinfo.showedPortSucceed", false);
        }
        if (prefs.contains("appinfo.suggestCC")) {
            info.suggestCC = prefs.getBoolean("appinfo.suggestCC", false);
        }
        if (prefs.contains("appinfo.uploadFinishTime")) {
            info.uploadFinishTime = prefs.getLong("appinfo.uploadFinishTime", 0L);
        }
        if (prefs.contains("appinfo.mediaText")) {
            info.mediaText = prefs.getString("appinfo.mediaText", null);
        }
        if (prefs.contains("appinfo.soundOn")) {
            info.soundOn = prefs.getBoolean("appinfo.soundOn", false);
        }
        if (prefs.contains("appinfo.sync")) {
            info.sync = prefs.getBoolean("appinfo.sync", false);
        }
        if (prefs.contains("appinfo.loggedIn")) {
            info.loggedIn = prefs.getBoolean("appinfo.loggedIn", false);
        }
        if (prefs.contains("appinfo.uptime")) {
            info.uptime = prefs.getLong("appinfo.uptime", 0L);
        }
        if (prefs.contains("appinfo.expireTime")) {
            info.expireTime = prefs.getLong("appinfo.expireTime", 0L);
        }
        if (prefs.contains("appinfo.promptCount")) {
            info.promptCount = prefs.getInt("appinfo.promptCount", 0);
        }
        if (prefs.contains("appinfo.messageCount")) {
            info.messageCount = prefs.getInt("appinfo.messageCount", 0);
        }
        if (prefs.contains("appinfo.lastLoginTime")) {
            info.lastLoginTime = prefs.getLong("appinfo.lastLoginTime", 0L);
        }
        if (prefs.contains("appinfo.totalDuration")) {
            info.totalDuration = prefs.getLong("appinfo.totalDuration", 0L);
        }
        if (prefs.contains("appinfo.vipFlag")) {
            info.vipFlag = prefs.getBoolean("appinfo.vipFlag", false);
        }
        if (prefs.contains("appinfo.hasNewMsg")) {
            info.hasNewMsg = prefs.getBoolean("appinfo.hasNewMsg", false);
        }
        if (prefs.contains("appinfo.marketNumber")) {
            info.marketNumber = prefs.getString("appinfo.marketNumber", null);
        }
        if (prefs.contains("appinfo.autoRenew")) {
            info.autoRenew = prefs.getBoolean("appinfo.autoRenew", false);
        }
        if (prefs.contains("appinfo.initialized")) {
            info.initialized = prefs.getBoolean("appinfo.initialized", false);
        }
        if (prefs.contains("appinfo.userNumber")) {
            info.userNumber = prefs.getString("appinfo.userNumber", null);
        }
        if (prefs.contains("appinfo.notificationEnabled")) {
            info.notificationEnabled = prefs.getBoolean("appinfo.notificationEnabled", false);
        }
        if (prefs.contains("appinfo.activated")) {
            info.activated = prefs.getBoolean("appinfo.activated", false);
        }
        if (prefs.contains("appinfo.premiumVerified")) {
            info.premiumVerified = prefs.getBoolean("appinfo.premiumVerified", false);
        }
        if (prefs.contains("appinfo.syncTimestamp")) {
            info.syncTimestamp = prefs.getLong("appinfo.syncTimestamp", 0L);
        }
        if (prefs.contains("appinfo.useCellularData")) {
            info.useCellularData = prefs.getBoolean("appinfo.useCellularData", false);
        }
        if (prefs.contains("appinfo.connected")) {
            info.connected = prefs.getBoolean("appinfo.connected", false);
        }
        if (prefs.contains("appinfo.autoSave")) {
            info.autoSave = prefs.getBoolean("appinfo.autoSave", false);
        }
        if (prefs.contains("appinfo.networkChanged")) {
            info.networkChanged = prefs.getBoolean("appinfo.networkChanged", false);
        }
        if (prefs.contains("appinfo.credit")) {
            info.credit = prefs.getLong("appinfo.credit", 0L);
        }
        if (prefs.contains("appinfo.unitBalance")) {
            info.unitBalance = prefs.getLong("appinfo.unitBalance", 0L);
        }
        if (prefs.contains("appinfo.privateMode")) {
            info.privateMode = prefs.getBoolean("appinfo.privateMode", false);
        }
        if (prefs.contains("appinfo.nickName")) {
            info.nickName = prefs.getString("appinfo.nickName", null);
        }
        if (prefs.contains("appinfo.endTime")) {
            info.endTime = prefs.getLong("appinfo.endTime", 0L);
        }
        if (prefs.contains("appinfo.lastCheckTime")) {
            info.lastCheckTime = prefs.getLong("appinfo.lastCheckTime", 0L);
        }
        if (prefs.contains("appinfo.cookie")) {
            info.cookie = prefs.getString("appinfo.cookie", null);
        }
        if (prefs.contains("appinfo.balance")) {
            info.balance = prefs.getLong("appinfo.balance", 0L);
        }
        if (prefs.contains("appinfo.deviceId")) {
            info.deviceId = prefs.getString("appinfo.deviceId", null);
        }
        if (prefs.contains("appinfo.canRetry")) {
            info.canRetry = prefs.getBoolean("appinfo.canRetry", false);
        }
        if (prefs.contains("appinfo.bitrate")) {
            info.bitrate = ((Number) prefs.getAll().get("appinfo.bitrate")).intValue();
        }
        if (prefs.contains("appinfo.mainPhoneNumber")) {
            info.mainPhoneNumber = prefs.getString("appinfo.mainPhoneNumber", null);
        }
        if (prefs.contains("appinfo.mainCountryCode")) {
            info.mainCountryCode = (short) prefs.getInt("appinfo.mainCountryCode", 0);
        }
        if (prefs.contains("appinfo.mainAreaCode")) {
            info.mainAreaCode = prefs.getInt("appinfo.mainAreaCode", 0);
        }
        if (prefs.contains("appinfo.secondPhoneNumber")) {
            info.secondPhoneNumber = prefs.getString("appinfo.secondPhoneNumber", null);
        }
        if (prefs.contains("appinfo.secondCountryCode")) {
            info.secondCountryCode = (short) prefs.getInt("appinfo.secondCountryCode", 0);
        }
        if (prefs.contains("appinfo.secondAreaCode")) {
            info.secondAreaCode = prefs.getInt("appinfo.secondAreaCode", 0);
        }
        if (prefs.contains("appinfo.areaCode")) {
            info.areaCode = prefs.getInt("appinfo.areaCode", 0);
        }
        if (prefs.contains("appinfo.theme")) {
            info.theme = prefs.getString("appinfo.theme", null);
        }
        if (prefs.contains("appinfo.gender")) {
            info.gender = prefs.getInt("appinfo.gender", 0);
        }
    }
}
