/*
 * Holds one process-wide set of server-driven settings and mirrors them in a private preferences
 * file named by APPCONFIG. The single instance is built lazily through a holder class, and its
 * constructor calls loadConfig, which fills each persisted field from the file or from a per-key
 * default. Setters change memory only, so a caller must call saveConfig afterwards for the values
 * to survive a restart. checkConfigVersion compares the stored version code with the server's and
 * asks TpClient for a fresh property list when the local copy is older or the report rates were
 * never received. The common-config JSON is kept in memory and parsed on demand under the instance
 * lock.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.google.gson.Gson;

import app.util.AppseeRecorder;
import app.util.LocalInfoPrefs;
import me.elrania.app.im.entity.AppCommonConfig;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.datatype.DTGetConfigVersionCodeListResponse;
import me.syvovik.app.im.log.TZLog;

public class AppConfig {
    /**
     * Name of the preferences file read and written by every method below, also used as the log
     * tag.
     */
    private static final String APPCONFIG = "AppConfig";
    private static final String VERSION_CODE = "verCode";
    private static final String INVITE_ALL_FACEBOOK = "ivtAllFb";
    private static final String INVITE_ALL_EMAIL = "ivtAllEml";
    private static final String RING_TONE_FLAG = "rtHdFlg";
    private static final String AST_FRAME_SIZE = "voeFrmSz";
    private static final String PSTN_VAD = "pstnVad";
    private static final String PSTN_FEC = "pstnFec";
    private static final String UPLOAD_CONTACT_DATA="uploadContactData";
    private static final String CALL_CTRL = "callCtrlFlag";
    private static final String SHOW_DOWNLOAD_OFFER_COUNT = "showDwnOfferCnt";
    private static final String AUTO_LAUNCH_OFFER_ENABLE = "autoLaunchOfferEanbled";
    private static final String AUTO_LAUNCH_OFFER_PERCENT = "autoLaunchOfferPercent";
    private static final String NOTIFY_PGS_BALANCE_CHANGE_TYPE = "notifyPgsBalanceChangeType";
    private static final String MEDIABRIX_ENABLE = "mediabrixEnabled";
    private static final String INTERSTITIAL_ENABLE = "interstitialEnabled";
    private static final String SUPERSONICADS_PERCENT = "supersonicadsPercent";
    private static final String FREECALL_FEEDBACK_ENABLE = "freecallFeedbackEnabled";
    private static final String FREECALL_REPORT_RATE = "freeCallReportRate";
    private static final String PSTNCALL_REPORT_RATE = "pstnCallReportRate";
    private static final String CLOSE_KEYBOARD_WAIT_TIME = "closeKeyboardWaitTime";
    private static final String SHOW_FLURRY_IN_MSG_LIST_ENABLE = "showFlurryInMsgListEnable";
    private static final String KIIP_REWARD = "kiipReward";
    private static final String BLOCKED_LANGUAGE_LIST = "blockedLanguageList";
    private static final String APPSEE_PERCENT = "AppseePercent";
    private static final String GDT_PLACEMENT_ID = "gdtPlacementId";
    private static final String GDT_APP_ID = "gdtAppId";
    private static final String GA_SAMPLE_RATE = "gaSampleRate";
    private static final String NEW_PING_ENABLED = "newPingEnabled";
    private static final String VPN_COUNTRY_LIST = "VPNCountryList";
    private static final String DING_CREDIT_CONFIG = "dingCreditConfig";
    private static final String REPORT_KIIP = "reportKiip";
    private static final String CHECK_GOOGLE_PLAY_PRODUCT_ENABLE = "checkGooglePlayProductEnable";
    private static final String PORTOUT_ENABLE = "portoutEnable";
    private static final String S_3_TRANSFORM_ENABLED = "s3TransformEnabled";

    /*default value if not set*/
    private int versionCode;
    /**
     * Each of the following fields has a preferences key above; loadConfig overwrites its
     * initializer with the stored value or the default passed to the getter there.
     */
    private boolean inviteAllFacebook;
    private boolean inviteAllEmail;
    private int ringtoneHandleFlag;
    private int voiceFrameSize;
    private boolean pstnVadDisabled;
    private boolean pstnFecEnabled;
    /**
     * Raw JSON held only in memory: loadConfig and saveConfig never touch it, so it must be set
     * again after each process start.
     */
    private String appCommonConfigJson;
    /**
     * Parsed form of appCommonConfigJson, cached; null means it has not been parsed since the JSON
     * was last set.
     */
    private AppCommonConfig appCommonConfig;
    /**
     * Replaced in the constructor by loadConfig, whose default for a missing key is false, so true
     * holds only until the constructor finishes.
     */
    private boolean uploadContactData=true;
    private int showDownloadOfferCount = 40;
    private boolean autoLaunchOfferEnabled = false;
    /**
     * Replaced by loadConfig with a stored default of 0, which makes shouldAutoLaunchOffer return
     * false until a percent has been saved.
     */
    private float autoLaunchOfferPercent = 1.0f;
    private int notifyPgsBalanceChangeType;
    private boolean mediabrixEnabled = true;
    private boolean interstitialEnabled = false;
    private int supersonicadsPercent = 100;
    private boolean freecallFeedbackEnabled = false;
    /**
     * -1 marks a rate that has not been received; checkConfigVersion refetches the config while
     * either rate is still -1.
     */
    private int freeCallReportRate = -1;
    private int pstnCallReportRate = -1;
    private int closeKeyboardWaitTime = 10;
    private boolean showFlurryInMsgListEnabled = false;
    private int kiipReward = 5;
    private int callCtrlFlag;
    private String blockedLanguageList;
    private int appseePercent;
    /**
     * Set by setAppseePercent to the size of the latest increase; -1 until an increase happens,
     * and never persisted.
     */
    private int pendingAppseeDelta = -1;
    private int gaSampleRate;
    private String gdtPlacementId = "";
    private String gdtAppId = "";

    private boolean newPingEnabled;
    private String vpnCountryList = "";
    private String dingCreditConfig = "";
    private boolean reportKiip;
    private boolean checkGooglePlayProductEnable;
    private boolean portoutEnabled;
    private boolean s3TransformEnabled;

    /**
     * Reading preferences through DTApplication.getInstance() means the application object must
     * exist before the first getInstance call.
     */
    private AppConfig() {
        appCommonConfig = null;
        loadConfig();
    }

    /**
     * The holder class is initialized by the JVM only on first access, so the instance and its
     * preference read are created once, on the first getInstance call.
     */
    private static final class AppConfigHolder {
        public static AppConfig getInstance() {
            return instance;
        }
        private static final AppConfig instance = new AppConfig();
    }

    public static AppConfig getInstance() {
        return AppConfigHolder.getInstance();
    }

    public boolean isUploadContactData() {
		return uploadContactData;
	}

    /**
     * Re-reading replaces every persisted field, so any setter changes not yet written with
     * saveConfig are lost.
     */
    public void loadConfig() {
        SharedPreferences sharedPreferences = DTApplication.getInstance().getSharedPreferences(APPCONFIG, Context.MODE_PRIVATE);
        versionCode = sharedPreferences.getInt(VERSION_CODE, 0);
        inviteAllFacebook = sharedPreferences.getBoolean(INVITE_ALL_FACEBOOK, false);
        inviteAllEmail = sharedPreferences.getBoolean(INVITE_ALL_EMAIL, false);
        ringtoneHandleFlag = sharedPreferences.getInt(RING_TONE_FLAG, 0);
        voiceFrameSize = sharedPreferences.getInt(AST_FRAME_SIZE, 20);
        pstnVadDisabled = sharedPreferences.getBoolean(PSTN_VAD, false);
        pstnFecEnabled = sharedPreferences.getBoolean(PSTN_FEC, false);
        uploadContactData = sharedPreferences.getBoolean(UPLOAD_CONTACT_DATA, false);
        callCtrlFlag = sharedPreferences.getInt(CALL_CTRL, 0);
        showDownloadOfferCount = sharedPreferences.getInt(SHOW_DOWNLOAD_OFFER_COUNT, 40);
        autoLaunchOfferEnabled = sharedPreferences.getBoolean(AUTO_LAUNCH_OFFER_ENABLE, false);
        autoLaunchOfferPercent = sharedPreferences.getFloat(AUTO_LAUNCH_OFFER_PERCENT, 0);
        notifyPgsBalanceChangeType = sharedPreferences.getInt(NOTIFY_PGS_BALANCE_CHANGE_TYPE, 0);
        mediabrixEnabled = sharedPreferences.getBoolean(MEDIABRIX_ENABLE, true);
        interstitialEnabled = sharedPreferences.getBoolean(INTERSTITIAL_ENABLE, false);
        supersonicadsPercent = sharedPreferences.getInt(SUPERSONICADS_PERCENT, 100);
        freecallFeedbackEnabled = sharedPreferences.getBoolean(FREECALL_FEEDBACK_ENABLE, false);
        freeCallReportRate = sharedPreferences.getInt(FREECALL_REPORT_RATE, -1);
        pstnCallReportRate = sharedPreferences.getInt(PSTNCALL_REPORT_RATE, -1);
        closeKeyboardWaitTime = sharedPreferences.getInt(CLOSE_KEYBOARD_WAIT_TIME, 10);
        showFlurryInMsgListEnabled = sharedPreferences.getBoolean(SHOW_FLURRY_IN_MSG_LIST_ENABLE, false);
        kiipReward = sharedPreferences.getInt(KIIP_REWARD, 5);
        blockedLanguageList = sharedPreferences.getString(BLOCKED_LANGUAGE_LIST, "");
        // Default 2 when never stored; setAppseePercent only accepts values larger than this.
        appseePercent = sharedPreferences.getInt(APPSEE_PERCENT, 2);
        gaSampleRate = sharedPreferences.getInt(GA_SAMPLE_RATE, 100);
        gdtPlacementId = sharedPreferences.getString(GDT_PLACEMENT_ID, "");
        gdtAppId = sharedPreferences.getString(GDT_APP_ID, "");
        newPingEnabled = sharedPreferences.getBoolean(NEW_PING_ENABLED, false);
        vpnCountryList = sharedPreferences.getString(VPN_COUNTRY_LIST, "");
        dingCreditConfig = sharedPreferences.getString(DING_CREDIT_CONFIG, "");
        reportKiip = sharedPreferences.getBoolean(REPORT_KIIP, false);
        // Unlike the other flags this one defaults to true when the key is absent.
        checkGooglePlayProductEnable = sharedPreferences.getBoolean(CHECK_GOOGLE_PLAY_PRODUCT_ENABLE, true);
        portoutEnabled = sharedPreferences.getBoolean(PORTOUT_ENABLE, false);
        s3TransformEnabled = sharedPreferences.getBoolean(S_3_TRANSFORM_ENABLED, false);

        // Logs through toString, which covers only part of the fields.
        TZLog.d(APPCONFIG, "readConfig " + toString());
    }

    /**
     * Writes the fields in one editor and finishes with apply, so the write reaches disk
     * asynchronously and the method returns before it completes.
     */
    public void saveConfig() {
        SharedPreferences sharedPreferences = DTApplication.getInstance().getSharedPreferences(APPCONFIG, Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putInt(VERSION_CODE, versionCode);
        editor.putBoolean(INVITE_ALL_FACEBOOK, inviteAllFacebook);
        editor.putBoolean(INVITE_ALL_EMAIL, inviteAllEmail);
        editor.putInt(RING_TONE_FLAG, ringtoneHandleFlag);
        editor.putInt(AST_FRAME_SIZE, voiceFrameSize);
        editor.putBoolean(PSTN_VAD, pstnVadDisabled);
        editor.putBoolean(PSTN_FEC, pstnFecEnabled);
        editor.putBoolean(UPLOAD_CONTACT_DATA, uploadContactData);
        editor.putInt(CALL_CTRL, callCtrlFlag);
        editor.putInt(SHOW_DOWNLOAD_OFFER_COUNT, showDownloadOfferCount);
        editor.putBoolean(AUTO_LAUNCH_OFFER_ENABLE, autoLaunchOfferEnabled);
        editor.putFloat(AUTO_LAUNCH_OFFER_PERCENT, autoLaunchOfferPercent);
        editor.putInt(NOTIFY_PGS_BALANCE_CHANGE_TYPE, notifyPgsBalanceChangeType);
        editor.putBoolean(MEDIABRIX_ENABLE, mediabrixEnabled);
        editor.putBoolean(INTERSTITIAL_ENABLE, interstitialEnabled);
        editor.putInt(SUPERSONICADS_PERCENT,supersonicadsPercent);
        editor.putBoolean(FREECALL_FEEDBACK_ENABLE, freecallFeedbackEnabled);
        editor.putInt(FREECALL_REPORT_RATE, freeCallReportRate);
        editor.putInt(PSTNCALL_REPORT_RATE,pstnCallReportRate);
        editor.putInt(CLOSE_KEYBOARD_WAIT_TIME, closeKeyboardWaitTime);
        editor.putBoolean(SHOW_FLURRY_IN_MSG_LIST_ENABLE, showFlurryInMsgListEnabled);
        editor.putInt(KIIP_REWARD, kiipReward);
        editor.putString(BLOCKED_LANGUAGE_LIST, blockedLanguageList);
        editor.putInt(APPSEE_PERCENT, appseePercent);
        editor.putInt(GA_SAMPLE_RATE, gaSampleRate);
        editor.putString(GDT_PLACEMENT_ID, gdtPlacementId);
        editor.putString(GDT_APP_ID, gdtAppId);
        editor.putBoolean(NEW_PING_ENABLED, newPingEnabled);
        // The two settable strings are stored as empty when null, so a later load reads back ""
        // rather than the default.
        editor.putString(VPN_COUNTRY_LIST, vpnCountryList == null ? "" : vpnCountryList);
        editor.putString(DING_CREDIT_CONFIG, dingCreditConfig == null ? "" : dingCreditConfig);
        editor.putBoolean(REPORT_KIIP, reportKiip);
        editor.putBoolean(CHECK_GOOGLE_PLAY_PRODUCT_ENABLE, checkGooglePlayProductEnable);
        editor.putBoolean(PORTOUT_ENABLE, portoutEnabled);
        editor.putBoolean(S_3_TRANSFORM_ENABLED,s3TransformEnabled);
        editor.apply();
    }

    /**
     * Clearing the cached bean under the same lock as getAppCommonConfig makes the next read parse
     * the new JSON instead of returning the old object.
     */
    public void setAppCommonConfigJson(String appCommonConfigJson) {
        synchronized (this) {
            this.appCommonConfigJson = appCommonConfigJson;
            appCommonConfig=null;
        }
    }

    public void setPendingAppseeDelta(int pendingAppseeDelta) {
        this.pendingAppseeDelta = pendingAppseeDelta;
    }

    /**
     * Only raises the percent: a value equal to or below the current one is ignored. Example:
     * current 2, new 10 gives a pending delta of 8 and a percent of 10. The new value is kept in
     * memory until saveConfig runs.
     */
    public void setAppseePercent(int appseePercent) {
        TZLog.i("AppConfig", "setAppseePercent new appseePercent"+appseePercent + " default percent = "
        + this.appseePercent + " app see enable = " + LocalInfoPrefs.getAppseeEnableUser());
        if (this.appseePercent < appseePercent) {
            this.setPendingAppseeDelta(appseePercent - this.appseePercent);
            this.appseePercent = appseePercent;
            // Unless the stored user flag is exactly 1, the flag is reset to -1 and the recorder's
            // check is cleared before recording is started again.
            if(LocalInfoPrefs.getAppseeEnableUser() != 1) {
                LocalInfoPrefs.saveAppseeEnableUser(-1);
                AppseeRecorder.setRecordingChecked(false);
                AppseeRecorder.startRecording();
            }
        }
    }

    public void setAutoLaunchOfferEnabled(boolean autoLaunchOfferEnabled) {
        this.autoLaunchOfferEnabled = autoLaunchOfferEnabled;
    }

    public void setAutoLaunchOfferPercent(float autoLaunchOfferPercent) {
        this.autoLaunchOfferPercent = autoLaunchOfferPercent;
    }

    public void setBlockedLanguageList(String blockedLanguageList) {
        this.blockedLanguageList = blockedLanguageList;
    }

    public void setCallCtrlFlag(int callCtrlFlag) {
        this.callCtrlFlag = callCtrlFlag;
    }

    public void setCloseKeyboardWaitTime(int closeKeyboardWaitTime) {
        this.closeKeyboardWaitTime = closeKeyboardWaitTime;
    }

    public void setDingCreditConfig(String dingCreditConfig) {
        this.dingCreditConfig = dingCreditConfig;
    }

    public void setFreecallFeedbackEnabled(boolean freecallFeedbackEnabled) {
        this.freecallFeedbackEnabled = freecallFeedbackEnabled;
    }

    public void setFreeCallReportRate(int freeCallReportRate) {
        this.freeCallReportRate = freeCallReportRate;
    }

    public void setGaSampleRate(int gaSampleRate) {
        this.gaSampleRate = gaSampleRate;
    }

    public void setGdtAppId(String gdtAppId) {
        this.gdtAppId = gdtAppId;
    }

    public void setGdtPlacementId(String gdtPlacementId) {
        this.gdtPlacementId = gdtPlacementId;
    }

    public void setInterstitialEnabled(boolean interstitialEnabled) {
        this.interstitialEnabled = interstitialEnabled;
    }

    public void setInviteAllEmail(boolean inviteAllEmail) {
        this.inviteAllEmail = inviteAllEmail;
    }

    public void setInviteAllFacebook(boolean inviteAllFacebook) {
        this.inviteAllFacebook = inviteAllFacebook;
    }

    public void setKiipReward(int kiipReward) {
        this.kiipReward = kiipReward;
    }

    public void setMediabrixEnabled(boolean mediabrixEnabled) {
        this.mediabrixEnabled = mediabrixEnabled;
    }

    public void setNewPingEnabled(boolean newPingEnabled) {
        this.newPingEnabled = newPingEnabled;
    }

    public void setNotifyPgsBalanceChangeType(int notifyPgsBalanceChangeType) {
        this.notifyPgsBalanceChangeType = notifyPgsBalanceChangeType;
    }

    public void setPortoutEnabled(boolean portoutEnabled) {
        this.portoutEnabled = portoutEnabled;
    }

    public void setPstnCallReportRate(int pstnCallReportRate) {
        this.pstnCallReportRate = pstnCallReportRate;
    }

    /**
     * Whether the user closed the keypad's free-credit hint; kept in the same preferences file.
     */
    public boolean isFreeCreditHintClosed() {
        return DTApplication.getInstance().getSharedPreferences(APPCONFIG, Context.MODE_PRIVATE)
                .getBoolean("free_credit_hint_closed", false);
    }

    /**
     * Written straight to the same file with apply, independent of saveConfig, so it persists
     * without a full save.
     */
    public void setFreeCreditHintClosed(boolean closed) {
        DTApplication.getInstance().getSharedPreferences(APPCONFIG, Context.MODE_PRIVATE).edit()
                .putBoolean("free_credit_hint_closed", closed).apply();
    }

    /**
     * commit clears the file synchronously, including the free-credit hint flag; in-memory fields
     * keep their values until loadConfig is called again.
     */
    public void clearPreferences() {
        SharedPreferences sharedPreferences = DTApplication.getInstance().getSharedPreferences(APPCONFIG, Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.commit();
    }

    public void setPstnFecEnabled(boolean pstnFecEnabled) {
        this.pstnFecEnabled = pstnFecEnabled;
    }

    /**
     * Parses lazily and caches the result. Empty or null JSON yields a new default
     * AppCommonConfig. If Gson throws, the error is logged, null is returned, and the next call
     * tries to parse again because the cache is still null.
     */
    public AppCommonConfig getAppCommonConfig() {
        synchronized (this) {
            if(appCommonConfig==null) {
                if(!TextUtils.isEmpty(appCommonConfigJson)) {
                    try {
                        appCommonConfig = new Gson().fromJson(appCommonConfigJson, AppCommonConfig.class);
                    }catch(Exception e){
                        TZLog.i("AppConfig", "parse appCommonConfig to bean error");
                    }
                }else {
                    appCommonConfig = new AppCommonConfig();
                }
            }
            return appCommonConfig;
        }
    }

    public void setPstnVadDisabled(boolean pstnVadDisabled) {
        this.pstnVadDisabled = pstnVadDisabled;
    }

    public int getPendingAppseeDelta() {
        return pendingAppseeDelta;
    }

    public void setRingtoneHandleFlag(int ringtoneHandleFlag) {
        this.ringtoneHandleFlag = ringtoneHandleFlag;
    }

    public int getAppseePercent() {
        return appseePercent;
    }

    public void setS3TransformEnabled(boolean s3TransformEnabled) {
        this.s3TransformEnabled = s3TransformEnabled;
    }

    public String getBlockedLanguageList() {
        return blockedLanguageList;
    }

    public void setShowDownloadOfferCount(int showDownloadOfferCount) {
        this.showDownloadOfferCount = showDownloadOfferCount;
    }

    public int getCallCtrlFlag() {
        return callCtrlFlag;
    }

    public void setShowFlurryInMsgListEnabled(boolean showFlurryInMsgListEnabled) {
        this.showFlurryInMsgListEnabled = showFlurryInMsgListEnabled;
    }

    public int getCloseKeyboardWaitTime() {
        return closeKeyboardWaitTime;
    }

    public void setSupersonicadsPercent(int supersonicadsPercent) {
        this.supersonicadsPercent = supersonicadsPercent;
    }

    public String getDingCreditConfig() {
        return dingCreditConfig;
    }

    public void setUploadContactData(boolean uploadContactData) {
        this.uploadContactData = uploadContactData;
    }

    public void setVpnCountryList(String vpnCountryList) {
        this.vpnCountryList = vpnCountryList;
    }

    public int getNotifyPgsBalanceChangeType() {
        return notifyPgsBalanceChangeType;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public boolean isPortoutEnabled() {
        return portoutEnabled;
    }

    public void setVoiceFrameSize(int voiceFrameSize) {
        this.voiceFrameSize = voiceFrameSize;
    }

    public boolean isS3TransformEnabled() {
        return s3TransformEnabled;
    }

    public String getVpnCountryList() {
        return vpnCountryList;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public int getVoiceFrameSize() {
        return voiceFrameSize;
    }

    /**
     * Does nothing unless the response error code is 0. Example: stored version 3, server version
     * 5 triggers a fetch. With equal versions a fetch still happens while either report rate is -1
     * or AppInfo reports the preloaded flag. Both branches request with the server's version code
     * and a last argument of 0.
     */
    public void checkConfigVersion(DTGetConfigVersionCodeListResponse resp) {
        if (resp.getErrCode() == 0) {
            TZLog.i(APPCONFIG, "check if need getConfigPropertyList currentVersionCode=" + getVersionCode() +" ConfigVesionCode in server="+resp.configVerCode);
            if (getVersionCode() < resp.configVerCode) {
                TpClient.getInstance().getConfigPropertyList("VersionCode.Config", resp.configVerCode, 0);
            } else if(pstnCallReportRate==-1||freeCallReportRate==-1
                    ||AppInfo.getInstance().getPreloaded()) {
                TZLog.i(APPCONFIG, "pstnCall rate = "+pstnCallReportRate+" freeCallReportRate = "
                        +freeCallReportRate
                        +", isVersionUpdate = "+AppInfo.getInstance().getPreloaded());
                TpClient.getInstance().getConfigPropertyList("VersionCode.Config", resp.configVerCode, 0);
            }
        }
    }

    /**
     * Picks a stable subset of accounts: the percent is turned into a divider, and an account
     * qualifies when its id is a multiple of it. Example: percent 0.25 gives divider 4, so ids 8
     * and 12 qualify and 9 does not; percent 1.0 gives divider 1, which accepts every id.
     */
    public boolean shouldAutoLaunchOffer() {
        if(!autoLaunchOfferEnabled) {
            return false;
        }

        // A percent of exactly 0 returns here, before 1 / 0 would produce infinity.
        if(Float.compare(0, autoLaunchOfferPercent) == 0) {
            return false;
        }

        // The cast truncates, so any percent above 1.0 (e.g. 2.0 gives 0.5) becomes 0 and is
        // rejected by the next check.
        int divider = (int) (1 / autoLaunchOfferPercent);
        if(divider == 0) {
            return false;
        }

        boolean result = false;
        Long accountId = Long.valueOf(AppInfo.getInstance().getAccountId());
        int remainder = (int) (accountId.longValue() % divider);
        TZLog.d(APPCONFIG, "isAutoLaunchOfferEanbled remainder = "+remainder + " divider = "+ divider + " accountid = "+accountId);
        if (remainder == 0) {
            result = true;
        }

        return result;
    }

    public boolean isInterstitialEnabled() {
        return interstitialEnabled;
    }

    public boolean isInviteAllEmail() {
        return inviteAllEmail;
    }

    public boolean isInviteAllFacebook() {
        return inviteAllFacebook;
    }

    /**
     * Covers only part of the fields; for example appseePercent, gaSampleRate, the gdt ids and
     * s3TransformEnabled are not listed.
     */
    @Override
    public String toString() {
        String retStr = " versionCode = " + versionCode;
        retStr += " inviteAllFacebook = " + inviteAllFacebook;
        retStr += " inviteAllEmail = " + inviteAllEmail;
        retStr += " ringtoneHandleFlag = " + ringtoneHandleFlag;
        retStr += " voiceFrameSize = " + voiceFrameSize;
        retStr += " pstnVADDisabled = " + pstnVadDisabled;
        retStr += " pstnFECEnabled = " + pstnFecEnabled;
        retStr += " callCtrlFlag = " + callCtrlFlag;
        retStr += " uploadContactData = "+ uploadContactData;
        retStr += " showDownloadOfferCount =" + showDownloadOfferCount;
        retStr += " autoLaunchOfferPercent = " + autoLaunchOfferPercent;
        retStr += " notifyPgsBalanceChangeType = " + notifyPgsBalanceChangeType;
        retStr += " mediabrixEnabled = " + mediabrixEnabled;
        retStr += " interstitialADEnabled = " + interstitialEnabled;
        retStr += " supersonicadsPercent = " + supersonicadsPercent;
        retStr += " freecallFeedbackEnabled = " + freecallFeedbackEnabled;
        retStr += " freeCallReportRate = " + freeCallReportRate;
        retStr += " pstnCallReportRate = " + pstnCallReportRate;
        retStr += " closeKeyboardWaitTime = " + closeKeyboardWaitTime;
        retStr += " showFlurryInMsgListEnable = " + showFlurryInMsgListEnabled;
        retStr += " kiipReward = " + kiipReward;
        retStr += " blockedLanguageList = " + blockedLanguageList;
        retStr += " reportKiip = " + reportKiip;
        retStr += " VPNCCList = " + vpnCountryList;
        retStr += " dingCreditConfig = " + dingCreditConfig;
        retStr += " portoutEnable = " + portoutEnabled;
        return retStr;
    }

	public boolean isMediabrixEnabled() {
        return mediabrixEnabled;
    }

    public boolean isNewPingEnabled() {
        return newPingEnabled;
    }

    public boolean isPstnFecEnabled() {
        return pstnFecEnabled;
    }

    public boolean isPstnVadDisabled() {
        return pstnVadDisabled;
    }

    public boolean isShowFlurryInMsgListEnabled() {
        return showFlurryInMsgListEnabled;
    }

    /**
     * Returns a constant true and reads no field.
     */
    public boolean isEnabledByDefault() {
        return true;
    }
}
