package me.elrania.app.im.tp;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import com.google.gson.JsonObject;

import app.restcall.CommonRestCallManager;
import app.telos.galderia.RateResponseCallback;
import app.galrivan.GalriVanHandler;
import app.core.AppInfo;
import app.util.ClockUtil;
import app.util.FileUtil;
import tzim.cpp.CppModule;
import tzim.http.HttpResponseCallback;

import java.io.File;

import org.apache.commons.lang.StringUtils;
import me.elrania.app.im.datatype.BillingKeyInfoCmd;
import me.elrania.app.im.datatype.DTActivateEmailLaterCmd;
import me.elrania.app.im.datatype.DTActivateFacebookCmd;
import me.elrania.app.im.datatype.DTActivatePhoneNumberCmd;
import me.elrania.app.im.datatype.DTActivatePrimaryPhoneNumberWithFacebookOrDevice;
import me.elrania.app.im.datatype.DTActivateReplacePrimaryPhoneNumberCmd;
import me.elrania.app.im.datatype.DTActivationCmd;
import me.elrania.app.im.datatype.DTActivationEmailDirectlyCmd;
import me.elrania.app.im.datatype.DTActivationPasswardCmd;
import me.elrania.app.im.datatype.DTAddGroupCmd;
import me.elrania.app.im.datatype.DTAddToFriendListCmd;
import me.elrania.app.im.datatype.DTApplyPortoutNumberCmd;
import me.elrania.app.im.datatype.DTBindEmailWithFacebookCmd;
import me.elrania.app.im.datatype.DTBindSocialAccountCmd;
import me.elrania.app.im.datatype.DTBlockSearchMeCmd;
import me.elrania.app.im.datatype.DTBlockUserCmd;
import me.elrania.app.im.datatype.DTBrainTreePurchaseCmd;
import me.elrania.app.im.datatype.DTBuyUserCallRecordingCmd;
import me.elrania.app.im.datatype.DTCancelPortGoogleVoiceNumberCmd;
import me.elrania.app.im.datatype.DTChangeFreeSMSModeCmd;
import me.elrania.app.im.datatype.DTChangeFriendNicknameCmd;
import me.elrania.app.im.datatype.DTCheckActivatedUserCmd;
import me.elrania.app.im.datatype.DTCheckAdPlacementInfoCmd;
import me.elrania.app.im.datatype.DTCheckBLADTypesCmd;
import me.elrania.app.im.datatype.DTCheckGoogleVoiceNumberPortStatusCmd;
import me.elrania.app.im.datatype.DTCheckNumberStatusCmd;
import me.elrania.app.im.datatype.DTConferenceCallCancelCmd;
import me.elrania.app.im.datatype.DTGetPrivateNumberListCmd;
import me.elrania.app.im.datatype.DTPstnCallRequestCmd;
import me.elrania.app.im.datatype.DTSendToInviteeCmd;
import me.elrania.app.im.datatype.DTUploadAdDataCmd;
import me.elrania.app.im.datatype.DTUploadFacebookInfoCmd;
import me.elrania.app.im.datatype.DTUploadPackageInfoCmd;
import me.elrania.app.im.datatype.DTUploadSimInfoCmd;
import me.elrania.app.im.datatype.DTValidateInviteBonusCmd;
import me.elrania.app.im.datatype.RequestPhoneNumberInfoCmd;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.telos.model.PstnCallResponse;
import me.elrania.app.im.util.DTSystemContext;
import me.elrania.app.im.util.DTTimer;
import me.elrania.app.im.util.DtUtil;
import me.syvovik.app.im.datatype.DTAddFavoriteUserCmd;
import me.syvovik.app.im.datatype.DTDeleteFavoriteUserCmd;
import me.syvovik.app.im.datatype.DTGetFavoriteUserListCmd;
import me.syvovik.app.im.datatype.DTPstnCallRequestResponse;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.tp.TpClientForJNI;
import me.syvovik.im.core.edgehttp.DtHttpUtil;
import me.syvovik.im.core.edgehttp.DtRequestParams;

import app.invite.InviteFriendUtil;
import app.analytics.AnalyticsLogger;
import app.analytics.EventTracker;
import app.settings.AppConstants;
import app.telos.convert.ResponseConvertersKt;
import app.telos.convert.TelosUrls;
import app.telos.galderia.GaldeRiaHelper;
import app.galrivan.FailedMessageStore;

/**
 * Facade for client requests. Each call reaches the server one of three ways: through the native
 * layer with an integer command id, through CommonRestCallManager, or as a direct HTTP request.
 * The native layer reports back through the NativeCallback registered in the constructor.
 */
public class TpClient implements DTTimer.OnTimerListener, TpClientForJNI.NativeCallback {
    public static final int SAMPLE_RATE_HZ_16000 = 16000;
    public static final int SAMPLE_RATE_HZ_44100 = 44100;
    public static String tag = "TpClient";
    public TpClientForJNI tpClientJNI = TpClientForJNI.INSTANCE;
    public Context mContext;

    public DTTimer mConnectingTimer;
    public static RateResponseCallback mTelosInterface;
    public GalriVanHandler mGalriVanHandler;
    public FailedMessageStore mMessageDeliverMgr;

    public static int mAudioMethodMode;
    public String mDeviceId;
    public String mNetworkId;

    public static Boolean isLoaded = false;
    public static Boolean isLoaded() {
        return isLoaded;
    }

    /**
     * Double-checked locking. The field must stay volatile so that another thread never sees a
     * reference to a TpClient that is only partly constructed.
     */
    public static volatile TpClient sTpClient = null;
    public static TpClient getInstance() {
        if (sTpClient == null) {
            synchronized (TpClient.class) {
                if (sTpClient == null) {
                    sTpClient = new TpClient();
                }
            }
        }
        return sTpClient;
    }

    /**
     * DTApplication and its app state must already exist, because the event handler is read here.
     * The constructor also registers this instance as a native callback, so each extra instance
     * would add one more registration.
     */
    public TpClient() {
        mGalriVanHandler = DTApplication.getInstance().getAppState().getGalriVanHandler();
        mMessageDeliverMgr = new FailedMessageStore();
        tpClientJNI.addNativeCallback(this);
    }

    static {
        // This runs once, on first use of the class and before any constructor, so the native
        // module is initialized before any native call is made. isLoaded keeps the init result.
        isLoaded = CppModule.INSTANCE.init(DTApplication.getInstance());
    }

    public static int getAudioMethodMode() {
        return mAudioMethodMode;
    }

    /**
     * Mode 0 maps to 3, and every other mode maps to 2. For example, 0 gives 3 and 1 gives 2.
     */
    public static int getAudioMode() {
        return mAudioMethodMode == 0 ? 3 : 2;
    }

    public static int getBuildType() {
        return TpClientForJNI.nativeGetBuildType();
    }

    /**
     * Mode 0 maps to 3, and every other mode maps to 0.
     */
    public static int getVolumeMode() {
        return mAudioMethodMode == 0 ? 3 : 0;
    }

    // Restores the core config file from its backup when it is missing or empty
    private void checkJuCoreConfigFile(){
        // Nothing happens unless the reward flag is set. Any Throwable is caught and logged, so a
        // file error never reaches the caller.
        if (AppInfo.getInstance().getRewardFlag()) {
            String documentFolder = "";
            try {
                documentFolder = DTSystemContext.getDocumentHomeFolder();
                String juCoreConfigFile = documentFolder + "/coreconfigex.bin";
                String juCoreConfigFileBack = documentFolder + "/coreconfigexbackup";
                File ju_core_Back = new File(juCoreConfigFileBack);
                File ju_core_config = new File(juCoreConfigFile);
                // File.length() returns 0 for a missing file, so reading it before the exists()
                // check cannot throw.
                long configFileLength = ju_core_config.length();
                TZLog.i(tag, "checkJuCoreConfigFile when app is activated configFileLength = " + configFileLength);
                if (!ju_core_config.exists() || ju_core_config.length() == 0) {
                    TZLog.e(tag, "juCoreConfigFile is empty or length is 0");
                    // The backup is copied only when it exists and is non-empty. Otherwise the
                    // config file is left as it is.
                    if (ju_core_Back.exists() && ju_core_Back.length() > 0) {
                        FileUtil.copyFile(ju_core_Back, ju_core_config);
                    } else {
                        TZLog.e(tag, "back file length is 0");
                    }
                }
                TZLog.i(tag, "checkJuCoreConfigFile when app is activated end");
            } catch (Throwable e) {
                TZLog.e(tag, "exception e = " + org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e));
            }
        }
    }

    // Deletes the ping directory once after upgrading from an older app version
    private void clearOldPingDir(){
        // The value from getSessionToken is used as the last app version. If it is null or empty,
        // the whole cleanup is skipped.
        String lastAppVersion = AppInfo.getInstance().getSessionToken();
        if(lastAppVersion!=null && !"".equals(lastAppVersion)) {
            try {
                String pingDir = DTSystemContext.getDocumentHomeFolder() + "/ping";

                // Every non-digit becomes a dot so that compareVersion sees a dotted form. For
                // example, "5_2_1" becomes "5.2.1".
                lastAppVersion = lastAppVersion.replaceAll("[^\\d]", ".");
                String info = "clearOldPingDir lastAppVersion = "+lastAppVersion+" pingDir = "+pingDir;

                if (DtUtil.compareVersion(lastAppVersion, AppConstants.currentVersion) < 0) {
                    boolean flag = ClockUtil.hasClearedPingDir();
                    info = "clearOldPingDir the app is upgrade to "+AppConstants.currentVersion+" hasClearPingDir "+flag;
                    // The cleared flag is set only when the directory existed. If the directory is
                    // missing, the flag stays false and the check repeats on a later call.
                    if (!flag) {
                        File file = new File(pingDir);
                        if (file.exists()) {
                            info = "clearOldPingDir deleted " + FileUtil.deleteDirectory(pingDir);
                            // The flag is set whatever deleteDirectory returned, so a failed
                            // delete is not retried.
                            ClockUtil.setClearedPingDir(true);
                        }
                    }
                }

            } catch (Throwable e) {
                String info = "clearOldPingDir exceptoin "+org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e);
            }
        }
    }

    private boolean isDeviceUseJniMode(String manufacturer, String model) {
        String deviceManufacturer = Build.MANUFACTURER;
        String deviceModel = Build.MODEL;
        // This returns true only when e_2.e returns something other than -1 for both the
        // manufacturer and the model.
        return StringUtils.indexOf(deviceManufacturer, manufacturer) != -1 && StringUtils.indexOf(deviceModel, model) != -1;
    }

    private void scheduleConnectingTimer() {
        // Any earlier timer is stopped first, so at most one connecting timer is ever live. The
        // timeout is 60000 ms (60 s), and this instance receives the timer callback.
        destoryConnectingTimer();
        TZLog.d(tag, "scheduleConnectingTimer");
        mConnectingTimer = new DTTimer(60000L, false, this);
        mConnectingTimer.start();
    }

    private void destoryConnectingTimer() {
        // The null check lets this be called repeatedly and before any timer has been scheduled.
        if(mConnectingTimer != null) {
            TZLog.d(tag, "destoryConnectingTimer");
            mConnectingTimer.stop();
            mConnectingTimer = null;
        }
    }

    public final void ActivateReplacePrimaryPhoneNumber(DTActivateReplacePrimaryPhoneNumberCmd cmd) {
        // The integer selects the native command. It must match the id the native layer expects
        // for this command type.
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2131, cmd);
    }

    public void AddFavoriteDTUser(DTAddFavoriteUserCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2144, cmd);
    }

    public void DeleteFavoriteDTUser(DTDeleteFavoriteUserCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2145, cmd);
    }

    public void GetFavoriteUserList(DTGetFavoriteUserListCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2146, cmd);
    }

    /**
     * The command is not used. The call only refreshes plans.
     */
    public final void GetPrivateNumberList(DTGetPrivateNumberListCmd cmd) {
        TZLog.i(tag, "GetPrivateNumberList ");
        GaldeRiaHelper.refreshPlans();
    }

    public void RequestPhoneNumberInfo(RequestPhoneNumberInfoCmd cmd) {
        CommonRestCallManager.sendCommonRestCall(651, cmd);
    }

    public final void SendToInvitee(DTSendToInviteeCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 1034, cmd);
        EventTracker.getInstance().logEvent("invite");
    }

    public final void SetDataUsageMonitorNetworkType(int type) {
        tpClientJNI.nativeSetDataUsageMonitorNetworkType(tpClientJNI.getmPtr(), type);
    }

    public final void UploadAdData(DTUploadAdDataCmd cmd) {
        CommonRestCallManager.sendCommonRestCall(7, cmd);
    }

    public void UploadFacebookInfo(DTUploadFacebookInfoCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2148, cmd);
    }

    public void UploadPackageInfo(DTUploadPackageInfoCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2149, cmd);
    }

    public void UploadSimInfo(DTUploadSimInfoCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2147, cmd);
    }

    public final void ValidateInviteBonus(DTValidateInviteBonusCmd cmd) {
        // The bonus is recorded as pending before the request goes out, so it is already tracked
        // when the native response arrives.
        InviteFriendUtil.addPendingInviteBonus(cmd);
        TZLog.d(tag, "start validate invite bonus: " + cmd);
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 1286, cmd);
    }

    public final void activate(DTActivationCmd cmd) {
        String logString = String.format("confirm Code(%d)", cmd.confirmCode);
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 257, cmd);
    }

    public final void activateDevice(DTActivationCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 777, cmd);
    }

    public final void activateEmail(DTActivationCmd cmd) {
        TZLog.d(tag, "activateEmail : " + cmd.toString());
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 774, cmd);
    }

    public final void activateEmailDirectly(DTActivationEmailDirectlyCmd cmd) {
        TZLog.d(tag, "activateEmailDirectly : " + cmd.toString());
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 775, cmd);
    }

    public final void activateEmailLater(DTActivateEmailLaterCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 780, cmd);
    }

    public final void activateEmailReplace(DTActivateEmailLaterCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2153, cmd);
    }

    public final void activateFacebook(DTActivateFacebookCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 1024, cmd);
    }

    public final void activatePassword(DTActivationPasswardCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 565, cmd);
    }

    public final void activatePhoneNumber(DTActivatePhoneNumberCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 525, cmd);
    }

    public final void activatePrimaryPhoneNumberWithFacebookOrDevice(DTActivatePrimaryPhoneNumberWithFacebookOrDevice cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 1026, cmd);
    }

    public final void addGroup(DTAddGroupCmd groupCmd) {
        TZLog.d(tag, String.format("addGroup groupName(%s) publicKey(%s) groupType(%d)", groupCmd.groupName, groupCmd.publicKey, groupCmd.groupType));
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 261, groupCmd);
    }

    public final void addToFriendList(DTAddToFriendListCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 518, cmd);
    }

    /**
     * Message ids come from the native layer, not from Java.
     */
    public final long allocMessageId() {
        return tpClientJNI.nativeAllocMessageId(tpClientJNI.getmPtr());
    }

    public final long allocTrackCode(int cmd) {
        return tpClientJNI.nativeAllocTrackCode(tpClientJNI.getmPtr(), cmd);
    }

    public void applyPortoutNumber(DTApplyPortoutNumberCmd cmd) {
        CommonRestCallManager.sendCommonRestCall(700, cmd);
    }

    /**
     * This goes over HTTP instead of the native layer. Each field is turned into a string with +
     * "", so a null field is sent as the text "null".
     */
    public final void applyPstnCall(final DTPstnCallRequestCmd cmd) {

        DtRequestParams requestParams = new DtRequestParams();
        requestParams.putParam("callerId", cmd.callerId + "");
        requestParams.putParam("callType", cmd.callType + "");
        requestParams.putParam("callerESCloudId", cmd.callerESCloudId + "");
        requestParams.putParam("callerESId", cmd.callerESId + "");
        requestParams.putParam("networkId", cmd.networkId + "");
        requestParams.putParam("preferredPid", cmd.preferredPid + "");
        requestParams.putParam("callerPublicId", cmd.callerPublicId + "");
        requestParams.putParam("PGId", cmd.pgId + "");
        requestParams.putParam("from", cmd.fromCountryCode + "");
        requestParams.putParam("preferredPGId", cmd.preferredPGId + "");
        requestParams.putParam("version", cmd.version + "");
        requestParams.putParam("clientUserType", cmd.clientUserType + "");
        requestParams.putParam("rateLevelId", cmd.rateLevelId + "");
        // nonCli is always sent as 0.
        requestParams.putParam("nonCli", 0 + "");
        // clientInfo is URI-encoded before it is sent.
        requestParams.putParam("clientInfo", Uri.encode(cmd.clientInfo) + "");
        requestParams.putParam("appType", DTSystemContext.getAppType() + "");

        // Each phone number is sent as a JSON object, and only when it is non-null.
        if (cmd.targetPhoneNumber != null) {
            JsonObject targetJsonObject = new JsonObject();
            targetJsonObject.addProperty("countryCode", cmd.targetPhoneNumber.countryCode);
            targetJsonObject.addProperty("destCode", cmd.targetPhoneNumber.destCode);
            targetJsonObject.addProperty("remainNum", cmd.targetPhoneNumber.remainNum);
            targetJsonObject.addProperty("phoneType", cmd.targetPhoneNumber.phoneType);
            requestParams.putParam("targetPhoneNum", targetJsonObject.toString());
        }

        if (cmd.callerPhoneNumber != null) {
            JsonObject callerPhoneNum = new JsonObject();
            callerPhoneNum.addProperty("countryCode", cmd.callerPhoneNumber.countryCode);
            callerPhoneNum.addProperty("destCode", cmd.callerPhoneNumber.destCode);
            callerPhoneNum.addProperty("destCode", cmd.callerPhoneNumber.destCode);
            callerPhoneNum.addProperty("remainNum", cmd.callerPhoneNumber.remainNum);
            callerPhoneNum.addProperty("phoneType", cmd.callerPhoneNumber.phoneType);
            requestParams.putParam("callerPhoneNum", callerPhoneNum.toString());
        }

        // Only onSuccess is overridden, so the event handler receives nothing when the request
        // fails.
        DtHttpUtil.INSTANCE.enqueueRequest(TelosUrls.callApplyPath, requestParams, new HttpResponseCallback<PstnCallResponse>() {
            @Override
            public void onSuccess(PstnCallResponse returnData) {
                DTPstnCallRequestResponse response = ResponseConvertersKt.toPstnCallRequestResponse(returnData);
                // The response is given the request's command cookie, so the handler can match it
                // to the original command.
                response.setCommandCookie(cmd.getCommandCookie());
                TZLog.d(tag, "getCommandCookie = " + returnData.getCommandCookie());
                mGalriVanHandler.onPstnCallRequestResponse(response);
            }
        });
    }

    public void billingKeyInfo(BillingKeyInfoCmd cmd) {
        CommonRestCallManager.sendCommonRestCall(504, cmd);
    }

    public final void bindEmailWithFacebook(DTBindEmailWithFacebookCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 781, cmd);
    }

    public final void bindSocialAccount(DTBindSocialAccountCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 528, cmd);
    }

    /**
     * A fresh command is built here, and no cookie or tag is set on it.
     */
    public void blockSearchMe(boolean blocked) {
        DTBlockSearchMeCmd blockSearchMeCmd = new DTBlockSearchMeCmd();
        blockSearchMeCmd.blocked = blocked;
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 561, blockSearchMeCmd);
    }

    public final void blockUser(DTBlockUserCmd cmd) {
        TZLog.i(tag, "block user friendUserId = " + cmd.friendUserId);
        // This always overwrites whatever newVersionFlg the caller set.
        cmd.newVersionFlg = 3;
        CommonRestCallManager.sendCommonRestCall(305, cmd);
    }

    public void brainTreePurchase(final DTBrainTreePurchaseCmd cmd) {
        CommonRestCallManager.sendCommonRestCall(503, cmd);
    }

    public final void buyUserCallRecording(DTBuyUserCallRecordingCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 1537, cmd);
    }

    public final void cancelConferenceCall(DTConferenceCallCancelCmd cmd) {
        CommonRestCallManager.sendCommonRestCall(603, cmd);
    }

    public final void cancelPortGoogleVoiceNumber(String phoneNumber) {
        DTCancelPortGoogleVoiceNumberCmd cmd = new DTCancelPortGoogleVoiceNumberCmd();
        cmd.phoneNumber = phoneNumber;
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 550, cmd);
    }

    public final void changeFreeSMSMode(DTChangeFreeSMSModeCmd cmd) {
        // The target mode is logged as a string key before the request is sent.
        String key = "" + cmd.targetMode;
        AnalyticsLogger.getInstance().logEventWithDetails("free_sms", "free_sms_send_change_mode_request", key, 0L);

        CommonRestCallManager.sendCommonRestCall(101, cmd);
    }

    /**
     * The tag comes before the cookie here, but checkActivatedUser takes the cookie first. Check
     * the argument order at each call site.
     */
    public final void changeFriendNickname(int cmdTag, int cmdCookie, long friendUserId, String nickName) {
        AnalyticsLogger.getInstance().logEventWithDetails("contact", "change_friend_nick_name", null, 0L);

        DTChangeFriendNicknameCmd cmd = new DTChangeFriendNicknameCmd();
        cmd.setCommandCookie(cmdCookie);
        cmd.setCommandTag(cmdTag);
        cmd.friendUserId = friendUserId;
        cmd.friendNickname = nickName;
        TZLog.i(tag, "changeFriendNickname frinedUserId = " + cmd.friendUserId + " nickName = " + cmd.friendNickname);
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 535, cmd);
    }

    /**
     * The cookie comes before the tag here, the reverse of changeFriendNickname. The country code
     * comes from DTSystemContext, not from the caller.
     */
    public final void checkActivatedUser(int cmdCookie, int cmdTag, int type, String phoneNumber, String email, String publicId) {
        String jsonCondition = DTCheckActivatedUserCmd.toJsonRep(type, phoneNumber, email, publicId);
        DTCheckActivatedUserCmd cmd = new DTCheckActivatedUserCmd();
        cmd.setCommandCookie(cmdCookie);
        cmd.setCommandTag(cmdTag);
        cmd.jsonCondition = jsonCondition;
        cmd.countryCode = DTSystemContext.getCountryCode();
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 543, cmd);
    }

    public void checkAdPlacementInfo(DTCheckAdPlacementInfoCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2096, cmd);
    }

    public final void checkBLADTypes(DTCheckBLADTypesCmd cmd) {
        TZLog.i(tag, "checkBLADTypes ");
        CommonRestCallManager.sendCommonRestCall(106, cmd);
    }

    public final void checkGoogleVoiceNumber(String googleVoiceNumber) {
        // This passes 0 for both leading arguments of the three-argument overload.
        checkGoogleVoiceNumber(0, 0, googleVoiceNumber);
    }

    public final void checkGoogleVoiceNumberPortStatus(String phoneNumber) {
        DTCheckGoogleVoiceNumberPortStatusCmd cmd = new DTCheckGoogleVoiceNumberPortStatusCmd();
        cmd.phoneNumber = phoneNumber;
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 551, cmd);
    }

    public final void checkNumberStatus(DTCheckNumberStatusCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2053, cmd);
    }

}
