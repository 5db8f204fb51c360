/*
 * Applies a successful login answer from the server to the client's stored state and starts the
 * follow-up work a fresh session needs. onLoginSuccess first runs checkAppUpdate, which uses
 * compareAppVersion and may open the forced-update dialog. A relogin then only notifies the
 * connection manager. A normal login copies the response into the AppInfo singleton, runs
 * handleBindInfo to settle phone, email and Facebook binding, and then fires a long series of
 * requests through TpClient and other managers. onQueryRegistedPhoneNumber stores a
 * registered-phone-number answer into AppInfo and LocalInfoPrefs. The static loginCount and
 * balanceRequested fields persist across logins for as long as the class stays loaded.
 */
package app.core;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import alarm.OpenAppAlarmMgr;
import app.ads.AdManager;
import app.analytics.EventTracker;
import app.billing2.BillingManager;
import app.billing3.InteTopupManager;
import app.callhistory.db.FavoriteManager;
import app.checkin.CheckinManager;
import app.dialog2.CustomDialog;
import app.facebook.FacebookManager;
import app.invite.InviteFriendUtil;
import app.invite.InviteManager;
import app.galderia.GaldeRiaDbUtil;
import app.galderia.GaldeRiaNumberManager;
import app.push.PushManager;
import app.resources.StringIds;
import app.settings.AppConstants;
import app.lorvilor.OfferConfig;
import app.lorvilor.LorviLorManager;
import app.talk.TalkManager;
import app.galrivan.RtcServerListManager;
import app.util.BackupUtil;
import app.util.BroadcastActions;
import app.util.LocalInfoPrefs;
import app.util.ModeConstants;
import app.util.MoreSettingsStore;
import app.util.RefreshPreferences;
import app.util.TimeUtils;

import java.util.ArrayList;
import java.util.Arrays;

import me.elrania.app.im.activity.MainElrania;
import me.elrania.app.im.appfeature.AppFeatureManager;
import me.elrania.app.im.datatype.BOOL;
import me.elrania.app.im.datatype.DTGetInviteLinkCmd;
import me.elrania.app.im.datatype.DTGetMyBalanceCmd;
import me.elrania.app.im.datatype.DTQueryBindedEmailCmd;
import me.elrania.app.im.datatype.DTQueryRegistedPhoneNumberCmd;
import me.elrania.app.im.manager.ActivationManager;
import me.elrania.app.im.manager.AppConnectionManager;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.DtUtil;
import me.elrania.app.im.util.PhoneNumberParser;
import me.elrania.app.im.util.VPNChecker;
import me.syvovik.app.im.datatype.DTLoginResponse;
import me.syvovik.app.im.datatype.DTQueryRegistedPhoneNumberResponse;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;

/**
 * Every member is static, so the counters below are shared by all callers rather than kept per
 * instance.
 */
public class LoginManager2{
    public static String logTag = "LoginMgr";

    // 将当前App版本和最新版本做比较
    // versions are "major-middle-minor"
    // return 0 : both versions are equal, or they can not be compared
    // return 1 : local major.middle version is bigger than the server's
    // return 2 : local major.middle version is lower than the server's
    // return 3 : same major.middle version, but the local minor version is bigger
    // return 4 : same major.middle version, but the local minor version is lower
    public static int compareAppVersion(String appVersion, String newVersion){
        // A null argument, a part that is not a number, or a part beyond int range throws
        // here and is caught. Every such case returns 0, just like equal versions.
        try{
            // Both strings are split on "-", so "3-9-2" gives the three parts 3, 9 and 2, while a
            // dotted "3.9.2" gives a single part.
            String[] versionCurrents = appVersion.split("-");
            String[] newVersions = newVersion.split("-");

            // The equality test is on the raw text, so "3-9-02" against "3-9-2" is not caught
            // here; it goes on to parsing, every part compares equal, and it ends at the final
            // return 0.
            if(appVersion.equals(newVersion)){
                return 0;
            }

            // Any other part count, such as the single part from "3.9.2", skips all comparisons
            // and returns 0.
            if(versionCurrents.length == 3 && newVersions.length == 3){
                // The first parts are compared as integers; when they are equal the second parts
                // are compared instead. The third part is compared only when both are equal.
                int appMajor = Integer.parseInt(versionCurrents[0]);
                int  newMajor = Integer.parseInt(newVersions[0]);
                // When the first parts match, the same two variables are reused for the second
                // parts. For "3-10-2" against "3-9-5", 3 equals 3, then 10 is greater than 9, so
                // the result is 1 and the third parts are never read.
                if(appMajor == newMajor){
                    appMajor = Integer.parseInt(versionCurrents[1]);
                    newMajor = Integer.parseInt(newVersions[1]);
                }
                if(appMajor < newMajor){
                    TZLog.i(logTag, "local major verson is low than server major verson");
                    return 2;
                } else if(appMajor > newMajor){
                    TZLog.i(logTag, "local major verson is bigger than server major verson");
                    return 1;
                }

                // This point is reached only when the first two parts are equal. For "3-9-2"
                // against "3-9-5", 2 is less than 5, so the result is 4.
                int  appSmall= Integer.parseInt(versionCurrents[2]);
                int  newSmall = Integer.parseInt(newVersions[2]);
                if(appSmall < newSmall){
                    TZLog.i(logTag, "local major verson is equal server major verson, but its small version is low than server's");
                    return 4;
                } else if (appSmall > newSmall){
                    TZLog.i(logTag, "local major verson is equal server major verson, but its small version is bigger than server's");
                    return 3;
                }

            }

        }catch (Exception e){
        }

        // Reached when all three parsed parts are equal, when either string does not have exactly
        // three parts, or after a swallowed exception.
        return 0;
    }

    /**
     * Counts normal, non-relogin successful logins since the class was loaded. Values above 1
     * allow the country-code change check in onLoginSuccess.
     */
    public static int loginCount = 0;
    /**
     * Set to true after the first balance request, so later logins skip it; nothing in this class
     * sets it back to false.
     */
    public static boolean balanceRequested = false;

    /**
     * Entry point after the server accepts a login. The update check and the connection-manager
     * notice run for every login, while the long setup branch runs only when isRelogin is false.
     */
    public static void onLoginSuccess(DTLoginResponse response, boolean isRelogin) {

        TZLog.i(logTag, String.format("login success"));

        EventTracker.getInstance().logEvent("login");

        AppConnectionManager.getInstance().onLoggedIn();

        // This runs before the relogin split, so the update check happens on both paths; on a
        // relogin it only arms the optional-update flag.
        checkAppUpdate(response, isRelogin);

        if (isRelogin) {
            TZLog.i(logTag, "OnLoginSuccess force update ");
            AppConnectionManager.getInstance().onRelogin();
        } else {
            // Only normal logins are counted, which keeps loginCount at 1 through the first
            // session's relogins.
            ++loginCount;
            AppConnectionManager.getInstance().onNormalLogin();
            OpenAppAlarmMgr.getInstance().start();
            long currentTime = System.currentTimeMillis();

            // The checkin is tried only for accounts with no number and caller type 0. A stored
            // last-checkin time of 0 fails the second condition, so an account with no recorded
            // checkin is skipped. The threshold 2592000000 ms equals 30 × 24 × 3600 × 1000.
            if (!GaldeRiaNumberManager.getInstance().hasAnyNumber()) {
                if (AppInfo.getInstance().getCallerType() == 0) {
                    TZLog.d(logTag, "OnLoginSuccess...caller type = 0");
                    /* It check user checkin or not every time of login success */
                    long lastCheckinTime = AppInfo.getInstance().getLastCheckinTime();
                    // 30 days
                    if ((currentTime - lastCheckinTime) >= 2592000000L && lastCheckinTime > 0) {
                        CheckinManager.doCheckin(1);
                    }
                }
            }
            AppInfo.getInstance().setRiskRegionOfAPR(response.isRiskRegionOfAPR);
            AppInfo.getInstance().setAP(response.bAP);
            AppInfo.getInstance().setClientIp(response.clientIp);
            AppInfo.getInstance().setCountryIPRegion(response.countryIPRegion);
            AppInfo.getInstance().setLoginTime(currentTime);
            AppInfo.getInstance().setIpCity(response.ipCity);
            AppInfo.getInstance().setIpContinent(response.ipContinent);
            AppInfo.getInstance().setIpISP(response.ipISP);

            NotificationSettings.getInstance().setSoundPath(response.password);

            MoreSettingsStore.saveSettings(DTApplication.getInstance());

            TZLog.d(logTag, "OnLoginSuccess...password received");

            // This must run before the getBindMode check further down, because handleBindInfo is
            // what sets bind mode from this response.
            handleBindInfo(response);

            // A text the server put in its login answer is kept for the main screen's dialog.
            AppConnectionManager.getInstance().setServerCallbackMessage(response.getReason());

            MessageHandler.checkDeactivation();
            ContactManager.onLoginSuccess(response);

            // Clearing the local registration before checkRegistration means the check sees the
            // cleared state instead of the stale registration when the server says it holds no
            // token.
            if (response.pushTokenEmpty == BOOL.TRUE) {
                boolean wasRegistered = PushManager.getInstance().isRegistered();
                TZLog.i(logTag, "Push token is empty push token registered = " + wasRegistered);
                if (PushManager.getInstance().isRegistered()) {
                    PushManager.getInstance().clearRegisteredInfo();
                }
            }
            PushManager.getInstance().checkRegistration();
            OfflineMessageManager.getInstance().handleLogin();
            TpClient.getInstance().requestAllOfflineMessage();

            int codecVersionCode = response.codecVersionCode;
            TZLog.i(logTag, "codec version code: " + codecVersionCode);

            AppInfo.getInstance().setCodecVersionCode(codecVersionCode);

            String currentVersion = AppInfo.getInstance().getCurrentAppVersion();
            String lastAppVersion = AppInfo.getInstance().getLastAppVersion();

            TZLog.i(logTag, "currentVersion " + currentVersion + " lastAppVersion " + lastAppVersion);

            // Runs once for each version change: after this branch, the current version differs
            // from the stored last version only if something else leaves them unequal. The device
            // version is reported and the ad list is fetched again.
            if (!currentVersion.equals(lastAppVersion)){
                AppInfo.getInstance().setAppVersionChanged(true);
                TZLog.i(logTag, "updateDeviceAppVersion to verstion: "+ currentVersion);
                TpClient.getInstance().updateDeviceAppVersion(new DTRestCallBase());
                TpClient.getInstance().getAdList();
                if (null != lastAppVersion && !lastAppVersion.isEmpty()) {
                    // Every non-digit becomes a dot, so a stored "2-2-5" becomes "2.2.5" before it
                    // is compared with AppConstants.legacyVersion.
                    lastAppVersion = lastAppVersion.replaceAll("[^\\d]", ".");
                    int ret = DtUtil.compareVersion(lastAppVersion, AppConstants.legacyVersion);
                    // A negative result means the previous install was older than the legacy
                    // version, so offer uploads switch to sending no identifier and the setting is
                    // saved.
                    if (ret < 0) {
                        TZLog.i(logTag, "appversion < 2.3.0 super offerwall multiple app id should upload no identify" + AppConstants.legacyVersion);
                        OfferConfig.getInstance().setUploadIdentifier(false);
                        OfferConfig.getInstance().save();
                    }
                }
            }
            //check if need tp to get app feature list
            AppFeatureManager.checkAppFeatureListVersion(response.featureListVersionCode);

            TZLog.i(logTag, "check if need getConfigPropertyList currentVersionCode=" +
                    AppConfig.getInstance().getVersionCode() + " ConfigVesionCode in server=" + response.configVersionCode);
            TZLog.i(logTag, "need to getBalance " + balanceRequested);
            // The balance is fetched on the first normal login only, guarded by the static flag.
            if(!balanceRequested){
                DTGetMyBalanceCmd cmd = new DTGetMyBalanceCmd();
                TpClient.getInstance().getMyBalance(cmd);
                balanceRequested = true;
            }
            // The invite link is requested from the server only when no invite info is cached;
            // otherwise the cached values are copied into settings.
            if (RefreshPreferences.isInviteInfoEmpty()) {
                TpClient.getInstance().getInviteLink(new DTGetInviteLinkCmd());
            } else {
                RefreshPreferences.syncToSettings();
            }

            GaldeRiaDbUtil.requestGaldeRiaIfEmpty();

            // Web offline messages are pulled only when the server reports a positive count.
            if (response.user_offlineMsgCount > 0){
                TpClient.getInstance().getWebOfflineMessage(new DTRestCallBase());
            }

            ContactDataUploader.getInstance().startCollectAndUpload();

            OrderPriceManager.getInstance().handleLoginPriceVersion(response);
            TpClient.getInstance().getGwebInfoBus();
            TpClient.getInstance().getPstnInfoBus();

            TZLog.i(logTag, " onLogin resposne countryCode = " + response.countryCode + " isoCountryCode = " + response.isoCountryCode);
            // The stored country code is compared before the setter below overwrites it, so this
            // order matters. On the first login (count 1) no reset happens even if the code
            // differs.
            if(loginCount > 1 ){
				/*when the country code is changed, the offer wall list should be updated.*/
                if(response.countryCode != AppInfo.getInstance().getCountryCode()){
                    LorviLorManager.getInstance().resetBusinessVersion();
                }
            }
            AppInfo.getInstance().setCountryCode(response.countryCode);
            AppInfo.getInstance().setIsoCountryCode(response.isoCountryCode);
            LocalInfoPrefs.saveCcAndIsoCc();

            LorviLorManager.getInstance().requestOfferList();

            AdManager.getInstance().loadAdConfig();
            BillingManager.getInstance().requestProductList(null);
            FavoriteManager.getInstance().onLoginResponse(response);
            UnreadManager.getInstance().onLoginResponse(response);
            InviteManager.getInstance().resetLastQueryTime();
            InviteManager.getInstance().queryInviteInfo();
            FreeSmsManager.getInstance().refresh();
            // set time difference
            long currentServerTime = response.currentServerTime;

            // A positive offset means the server clock is ahead. For example, server time
            // 1000005000 ms against local 1000000000 ms gives 5 seconds, and a −1500 ms gap
            // truncates toward zero to −1.
            int timecheckSeconds = (int)((currentServerTime - System.currentTimeMillis()) / 1000L);
            TZLog.i(logTag, " Server to local offset " + timecheckSeconds + " seconds");
            AppInfo.getInstance().setServerTimeOffset(timecheckSeconds);

            // modeTwo is the value handleBindInfo sets when the response shows no bound number,
            // email or Facebook id.
            if( AppInfo.getInstance().getBindMode() == ModeConstants.modeTwo){
                TZLog.i(logTag, "OnLoginSuccess not bind we trigger suspendPrivateNumberWhenNotBind");
                DtUtil.suspendPrivateNumberWhenNotBind(DTApplication.getInstance().getApplicationContext());
            }

            RtcServerListManager.getInstance().requestRtcServerList();

            MyProfileManager.uploadMyProfileIfNeeded();

            InteTopupManager.getInstance().requestTopupInfo();

            // The backup check runs only when MainElrania is in the foreground.
            if( DTApplication.getInstance().getForegroundActivity() instanceof MainElrania)
                BackupUtil.promptResumeTransfer();
            VPNChecker.getInstance().reportVpnUsage();
            TalkManager.getInstance().refresh();
            InviteFriendUtil.loadPendingInviteBonuses();
            // A one-shot flag: it is cleared, then the current time is saved, so later logins do
            // not overwrite the recorded time.
            if (LocalInfoPrefs.needRecordLoginTime()){
                LocalInfoPrefs.setNeedRecordLoginTime(false);
                LocalInfoPrefs.setRecordedLoginTime(System.currentTimeMillis());
            }
        }
    }

    /**
     * Reconciles local binding data with the counts in the login response. It may send a
     * registered-number query, a bound-email query, a Facebook email bind, an unverified-email
     * query, or a deactivate or clear-account call, depending on the checks below.
     */
    public static void handleBindInfo(DTLoginResponse response) {
        //check my phone number registerd info
        boolean activateFacebook = (AppInfo.getInstance().getActivationType() == 2);
        boolean activateDevice = (AppInfo.getInstance().getActivationType() == 4);
        boolean activateEmail = (AppInfo.getInstance().getActivationType() == 3);
        int bindNumber = response.aBindMultipleNumbers;
        int bindEmailCount = response.bindedEmailCount;
        long bindedFacebookId = response.facebookId;

        // Bind mode is modeTwo only when all three server values are zero; any bound number, email
        // or Facebook id gives modeOne.
        if (bindNumber == 0 && bindEmailCount == 0 && bindedFacebookId == 0) {
            AppInfo.getInstance().setBindMode(ModeConstants.modeTwo);
        } else {
            AppInfo.getInstance().setBindMode(ModeConstants.modeOne);
        }
        String accountId = AppInfo.getInstance().getAccountId();
        String tel = AppInfo.getInstance().getPhoneNumber();

        String aPhoneNumberForCompare = AppInfo.getInstance().getPhoneNumberForCompare();
        TZLog.i(logTag, "OnLoginSuccessForBind bind number  " + bindNumber + " activateFacebook " + activateFacebook + " activateDevice " + activateDevice + " activatedEmail " + activateEmail);

        // With several bound numbers, the list is fetched only when no compare number is stored
        // locally.
        if (bindNumber > 1) {
            if (aPhoneNumberForCompare == null || aPhoneNumberForCompare.length() == 0) {
                DTQueryRegistedPhoneNumberCmd cmd = new DTQueryRegistedPhoneNumberCmd();
                TpClient.getInstance().queryRegistedPhoneNumber(cmd);
            }
        } else {
            // This branch also covers zero bound numbers. With exactly one bound number, the list
            // is queried only when the local phone number is missing.
            if (bindNumber == 1 && (tel == null || tel.length() == 0)) {
                DTQueryRegistedPhoneNumberCmd cmd = new DTQueryRegistedPhoneNumberCmd();
                TpClient.getInstance().queryRegistedPhoneNumber(cmd);
            }
            // When the stored compare number equals the account id and the activation type is
            // neither Facebook nor email, deactivateMyself is called; otherwise every
            // second-number field is reset in memory and in prefs.
            if (aPhoneNumberForCompare != null && aPhoneNumberForCompare.length() > 0
                    && aPhoneNumberForCompare.equals(accountId) && !activateFacebook && !activateEmail) {
                DeactivateManager.deactivateMyself();
            } else {
                AppInfo.getInstance().setSecondPhoneNumber("");
                AppInfo.getInstance().setSecondCountryCode((short) 0);
                AppInfo.getInstance().setSecondAreaCode(0);
                LocalInfoPrefs.clearSecondPhoneInfo();
            }
        }
        TZLog.i(logTag, "OnLoginSuccessForBind activateEmail " + AppInfo.getInstance().getActivatedEmail() + " bindEmailCount " + response.bindedEmailCount + " unverifiedEmail " + AppInfo.getInstance().getUnverifiedEmail());
        // Exactly one bound email triggers a lookup only when no activated email is stored
        // locally.
        if (response.bindedEmailCount == 1) {
            if (AppInfo.getInstance().getActivatedEmail() == null || "".equals(AppInfo.getInstance().getActivatedEmail())) {
                TZLog.i(logTag, "queryBinderEmail ");
                DTQueryBindedEmailCmd cmd2 = new DTQueryBindedEmailCmd();
                TpClient.getInstance().queryBindedEmail(cmd2);
            }
        } else {
            // binded via facebook but email not verified
            boolean isFacebookActivation = AppInfo.getInstance().isFacebookActivation();
            // Reached when the server reports zero or several bound emails.
            boolean isEmailVerified = AppInfo.getInstance().getActivatedEmail().isEmpty() == false;
            String accountEmail = AppInfo.getInstance().getAccountEmail();

            // The Facebook email bind runs only when the activation type is Facebook, the
            // isFacebookActivation flag is false, no activated email exists locally, and an
            // account email is present.
            if (!isFacebookActivation  && activateFacebook  && !isEmailVerified && !(accountEmail == null || accountEmail.isEmpty())) {
                String facebookAccessToken = FacebookManager.getInstance().getAccessToken();
                TZLog.i(logTag, "onLoginResponse bind facebook email " + accountEmail);
                ActivationManager.getInstance().bindEmailWithFacebook2(AppInfo.getInstance().getAccountEmail(), AppInfo.getInstance().getFacebookUserId(), facebookAccessToken);
            }
        }

        TZLog.i(logTag, "Facebook onLoginResponse facebook facebook id = " + response.facebookId + " bindfacebookId = " + AppInfo.getInstance().getBindFacebookId());
        // The server id is copied into both the bind id and the user id, as a decimal string, only
        // when no bind id is stored. A differing non-empty local id is left as it is.
        if (response.facebookId != 0){
            if("".equals(AppInfo.getInstance().getBindFacebookId())){
                AppInfo.getInstance().setBindFacebookId(response.facebookId + "");
                AppInfo.getInstance().setFacebookUserId(response.facebookId + "");
                AppInfo.getInstance().setFacebookBound(true); //bind success!
                LocalInfoPrefs.saveFacebookBindInfo();
            }
        } else {
            //we didn't bind facebook
            if (!"".equals(AppInfo.getInstance().getBindFacebookId())){
                ActivationManager.getInstance().clearAccountData();
            }
        }
        
        // query for an unverified email
        if(AppInfo.getInstance().getActivatedEmail().isEmpty()) {
            if(response.bindedEmailCount == 0 && !AppInfo.getInstance().getUnverifiedEmail().isEmpty()) {
                ActivationManager.getInstance().queryUnverifiedEmailAfterActivated();
            }
        }
    }

    /**
     * Decides whether to arm the update prompts. The store version from the response is formatted
     * as "major-middle-minor" so that compareAppVersion can parse it with the client's version.
     */
    public static void checkAppUpdate(DTLoginResponse response, boolean isRelogin) {
        int forceFlag = 0;

        long lastLoginTime = AppInfo.getInstance().getLastLoginTime();
        long currentTime = System.currentTimeMillis();

        boolean bDate = TimeUtils.isSameCalendarDay(lastLoginTime, currentTime);
        TZLog.d(logTag, "login time " + lastLoginTime + "now time " + currentTime + "bDate " + bDate);

        String apStoreVerCode = String.format("%d-%d-%d", response.latestProductMajorVer, response.latestProductMiddleVer, response.latestProductMinorVer);
        String clientVerCode = AppInfo.getInstance().getCurrentAppVersion();
        TZLog.i(logTag, String.format("lastversion = %s, current version = %s, my user Id=%s", apStoreVerCode ,clientVerCode, AppInfo.getInstance().getUserId()));
        // && binds tighter than ||, so forceFlag stays 0 when an earlier login happened on the
        // same calendar day, or when the store version exactly equals the client version.
        if (lastLoginTime != 0 && bDate || apStoreVerCode.equals(clientVerCode)) {
            forceFlag = 0;
        } else {
            forceFlag = 1;
        }

        int buildType = TpClient.getBuildType();
        // A relogin never shows the forced dialog. It records the check time for build types 2 and
        // 3, then always sets the optional-update flag, whatever forceFlag is.
        if (isRelogin) {
            if(3 == buildType) {
                AppInfo.getInstance().setUpdateCheckTime(currentTime);
            } else if (2 == buildType) {
                AppInfo.getInstance().setUpdateCheckTime(currentTime);
            }

            AppInfo.getInstance().setShowOptionalUpdate(true);
        } else {
            if (forceFlag == 1) {

                // The distribution version is built only for the log line below and plays no part
                // in the decision.
                String inhouseVer = String.format("%d.%d.%d", response.latestDistributionMajorVer, response.latestDistributionMiddleVer, response.latestDistributionMinorVer);

                TZLog.i(logTag, String.format("inhouseVer = %s, appStoreVerCode=%s,ClientVerCode=%s,buidltype=%d", inhouseVer, apStoreVerCode,
                        clientVerCode, buildType));

                // Results 2 and 4 are merged, so an older middle version counts the same as an
                // older minor version. For example, client "3-9-2" against store "3-10-0" gives 2,
                // becomes 4, and the dialog is shown. Results 0, 1 and 3 show nothing.
                int ret = compareAppVersion(clientVerCode, apStoreVerCode);
                if( ret == 4 || ret == 2){
                    // a lower major or minor version both count as outdated
                    ret = 4;
                }
                if( ret == 4){
                    AppInfo.getInstance().setUpdateCheckTime(currentTime);
                    TZLog.d(logTag, "show update dialog");
                    // The flag is set before the dialog call. showForcedUpdateDialog clears it
                    // only if it actually builds the dialog, so it stays true when the app is in
                    // the background.
                    AppInfo.getInstance().setShowForcedUpdate(true);
                    showForcedUpdateDialog();
                }
            }
        }
    }

    /**
     * Stores a registered-number answer. An error code other than 0 is only logged. Any exception,
     * such as Short.parseShort failing on a country code that is not numeric or is out of range,
     * is swallowed, and the remaining saves and broadcasts are skipped.
     */
    public static void onQueryRegistedPhoneNumber(DTQueryRegistedPhoneNumberResponse response ) {
        try
        {
            if(response.getErrCode() == 0) {
                ArrayList<String> list = null;
                // Entries that are empty or contain only whitespace are dropped, so the size
                // checks below count only real numbers.
                if (response.aRawWholePhoneNumbers != null) {
                    list = new ArrayList<String>();
                    for (String phoneNumber : response.aRawWholePhoneNumbers) {
                        if(!phoneNumber.trim().isEmpty()){
                            list.add(phoneNumber);
                        }
                    }
                }

                if(list != null){
                    TZLog.i(logTag, "OnQueryRegistedPhoneNumberResponse " + Arrays.toString(list.toArray()));
                    // 如果列表中有两个号码，第一个是main，第二个为second
                    if (list.size()==2) {
                        String mainPhoneNn = list.get(0);
                        String mainCountryCode = DtUtil.getCountryCodeByPhoneNumber(mainPhoneNn);
                        AppInfo.getInstance().setMainPhoneNumber(mainPhoneNn);
                        AppInfo.getInstance().setMainCountryCode(Short.parseShort(mainCountryCode));
                        int mainAreaCode = PhoneNumberParser.getAreaCodeByPhoneNumber(mainPhoneNn);
                        AppInfo.getInstance().setMainAreaCode(mainAreaCode);

                        String secondPhoneNn = list.get(1);
                        if (secondPhoneNn != null && !secondPhoneNn.isEmpty()) {
                            String secondCountryCode = DtUtil.getCountryCodeByPhoneNumber(secondPhoneNn);
                            AppInfo.getInstance().setSecondPhoneNumber(secondPhoneNn);
                            AppInfo.getInstance().setSecondCountryCode(Short.parseShort(secondCountryCode));
                            int secondAreaCode = PhoneNumberParser.getAreaCodeByPhoneNumber(secondPhoneNn);
                            AppInfo.getInstance().setSecondAreaCode(secondAreaCode);
                            TZLog.i(logTag, "secondCountryCode = " + secondCountryCode + " secondAreaCode = " + secondAreaCode);
                        }

                        TZLog.i(logTag, "OnQueryRegistedPhoneNumberResponse  mainCountry code = " + mainCountryCode + " areaCode = " + mainAreaCode);
                    } else if (list.size()==0) {
                        TZLog.i(logTag, "OnQueryRegistedPhoneNumberResponse phone number list size is 0");
                        AppInfo.getInstance().setMainPhoneNumber("");
                        AppInfo.getInstance().setSecondPhoneNumber("");
                        AppInfo.getInstance().setMainCountryCode((short)0);
                        AppInfo.getInstance().setSecondCountryCode((short)0);
                    } else if(list.size() == 1){
                        String mainPhoneNn = list.get(0);
                        String mainCountryCode = DtUtil.getCountryCodeByPhoneNumber(mainPhoneNn);
                        AppInfo.getInstance().setMainPhoneNumber(mainPhoneNn);
                        AppInfo.getInstance().setMainCountryCode(Short.parseShort(mainCountryCode));
                        int mainAreaCode = PhoneNumberParser.getAreaCodeByPhoneNumber(mainPhoneNn);
                        AppInfo.getInstance().setMainAreaCode(mainAreaCode);
                        TZLog.i(logTag, "OnQueryRegistedPhoneNumberResponse list size 1 mainCountry code = " + mainCountryCode + " areaCode = " + mainAreaCode);
                        AppInfo.getInstance().setSecondPhoneNumber("");
                        AppInfo.getInstance().setSecondCountryCode((short)0);
                        AppInfo.getInstance().setSecondAreaCode(0);
                    }

                    // This broadcast is sent only when the answer carried a list, even an empty
                    // one.
                    Intent intent = new Intent();
                    intent.setAction(BroadcastActions.PHONE_NUMBER_LIST_UPDATED);
                    DTApplication.getInstance().sendBroadcast(intent);
                }else {
                    TZLog.i(logTag, "OnQueryRegistedPhoneNumberResponse list is null");
                    AppInfo.getInstance().setMainPhoneNumber("");
                    AppInfo.getInstance().setSecondPhoneNumber("");
                    AppInfo.getInstance().setMainCountryCode((short)0);
                    AppInfo.getInstance().setSecondCountryCode((short)0);
                    AppInfo.getInstance().setMainAreaCode(0);
                    AppInfo.getInstance().setSecondAreaCode(0);
                }

                // The in-memory values are saved to prefs before the final broadcast, so receivers
                // of that broadcast can read the updated prefs.
                LocalInfoPrefs.saveMainPhoneInfo(DTApplication.getInstance());
                LocalInfoPrefs.saveSecondPhoneInfo(DTApplication.getInstance());

                Intent intent = new Intent();
                intent.setAction(BroadcastActions.REGISTERED_PHONE_NUMBER_QUERIED);
                DTApplication.getInstance().sendBroadcast(intent);

            } else {
                TZLog.e(logTag, String.format("OnQueryRegistedPhoneNumberResponse get error return(%d)", response.getErrCode()));
            }
        }
        catch (Exception e) {
        }
    }

    /**
     * Reads the normal-login counter described above.
     */
    public static int getLoginCount(){
        return loginCount;
    }

    /**
     * Shows the optional-update prompt on the current activity. "Download" opens the web page
     * through UrlOpener, and cancel only dismisses the dialog.
     */
    public static void showOptionalUpdateDialog() {
        Activity activity = DTApplication.getInstance().getCurrentActivity();
        // If the app is in the background or has no current activity, the method returns early
        // without showing a dialog, and the optional flag stays set.
        if(DTApplication.getInstance().isInBackground() || activity == null){
            return ;
        }

        CustomDialog.createWithNoteAndTwoButtons(activity,
                activity.getResources().getString(StringIds.update_dialog_title),
                activity.getResources().getString(StringIds.update_dialog_text_app),
                null,
                activity.getResources().getString(StringIds.update_dialog_btn_download), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        UrlOpener.openWebPage();
                    }
                },
                activity.getResources().getString(StringIds.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }
        );
        // The flag is cleared only after the dialog is built, so an early return leaves it true.
        AppInfo.getInstance().setShowOptionalUpdate(false);
    }

    /**
     * Same two-button dialog as the optional prompt, but with the update_dialog_text message.
     * Cancel still dismisses it.
     */
    public static void showForcedUpdateDialog() {
        Activity activity = DTApplication.getInstance().getCurrentActivity();
        // An early return here leaves showForcedUpdate as checkAppUpdate set it.
        if(DTApplication.getInstance().isInBackground() || activity == null){
            return ;
        }

        CustomDialog.createWithNoteAndTwoButtons(activity,
                activity.getResources().getString(StringIds.update_dialog_title),
                activity.getResources().getString(StringIds.update_dialog_text),
                null,
                activity.getResources().getString(StringIds.update_dialog_btn_download), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        UrlOpener.openWebPage();
                    }
                },
                activity.getResources().getString(StringIds.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }
        );
        // Cleared only when the dialog was actually built.
        AppInfo.getInstance().setShowForcedUpdate(false);
    }

}
