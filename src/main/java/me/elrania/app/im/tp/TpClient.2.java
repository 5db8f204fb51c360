package me.elrania.app.im.tp;
import android.net.Uri;
import android.os.Build;

import app.restcall.CommonRestCallManager;
import app.galrivan.GalriVanHandler;
import app.core.AppInfo;
import app.util.DebugLogger;
import app.analytics.AnalyticsLogger;
import app.deviceconfig.DeviceConfigManager;
import app.util2.AbiUtilsKt;
import app.telos.convert.ResponseConvertersKt;
import app.telos.convert.TelosUrls;
import app.cache.callback.ResponseCallback;
import me.elrania.app.im.datatype.DTBlockUserCmd;
import me.elrania.app.im.datatype.DTCheckUserActivateCmd;
import me.elrania.app.im.datatype.DTChooseDialInNumberCmd;
import me.elrania.app.im.datatype.DTClaimMissingCreditCmd;
import me.elrania.app.im.datatype.DTCleanClickedOfferCmd;
import me.elrania.app.im.datatype.DTConferenceCallCreateCmd;
import me.elrania.app.im.datatype.DTConferenceCallDeleteCmd;
import me.elrania.app.im.datatype.DTDeactivateSpecifiedDeviceCmd;
import me.elrania.app.im.datatype.DTDeactiveOthers;
import me.elrania.app.im.datatype.DTDeactiveSelf;
import me.elrania.app.im.datatype.DTDelGroupCmd;
import me.elrania.app.im.datatype.DTDelWebOfflineMessageByTimeCmd;
import me.elrania.app.im.datatype.DTDeleteCallRecordingCmd;
import me.elrania.app.im.datatype.DTDeleteFriendList;
import me.elrania.app.im.datatype.DTDeleteFriends;
import me.elrania.app.im.datatype.DTDeleteMyHeadImgCmd;
import me.elrania.app.im.datatype.DTDeletePrivateNumberCmd;
import me.elrania.app.im.datatype.DTDeletePstnCallRecordCmd;
import me.elrania.app.im.datatype.DTDownloadGroupCmd;
import me.elrania.app.im.datatype.DTDownloadHeadImgCmd;
import me.elrania.app.im.datatype.DTDownloadProfileCmd;
import me.elrania.app.im.datatype.DTFindNearbyFriendsCmd;
import me.elrania.app.im.datatype.DTFindNearbyUsersCmd;
import me.elrania.app.im.datatype.DTForwardCallRecordingCmd;
import me.elrania.app.im.datatype.DTGPCreateInAppOrderCmd;
import me.elrania.app.im.datatype.DTGPDeliverPurchaseCmd;
import me.elrania.app.im.datatype.DTGetAdListCmd;
import me.elrania.app.im.datatype.DTGetAdOfferwallCmd;
import me.elrania.app.im.datatype.DTGetAdPlacementInfoCmd;
import me.elrania.app.im.datatype.DTGetCheckinLevelResponse;
import me.elrania.app.im.datatype.DTGetConfigPropertyListCmd;
import me.elrania.app.im.datatype.DTPstnCallQualityFeedbackCmd;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.lorvilor.DTLorviLorObject;
import me.elrania.app.im.telos.model.CheckInLevelResponse;
import me.elrania.app.im.telos.model.TelosBaseResponse;
import me.elrania.app.im.util.DTTimer;
import me.elrania.app.im.util.DtUtil;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTDeleteContactCmd;
import me.syvovik.app.im.datatype.DTGetPurchaseQuotaCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.datatype.backup.BackupFileInfo;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.tp.TpClientForJNI;
import me.syvovik.im.core.edgehttp.DtHttpUtil;
import me.syvovik.im.core.edgehttp.DtRequestParams;

/**
 * Bridges app requests to three transports: the shared native client via nativeRestCall with the
 * current getmPtr(), CommonRestCallManager, and DtHttpUtil for the HTTP endpoints. Each native
 * call reads getmPtr() at call time rather than caching it.
 */
public class TpClient implements DTTimer.OnTimerListener, TpClientForJNI.NativeCallback {
    public static String tag = "TpClient";
    /**
     * This is a shared singleton, so every TpClient instance drives the same native client.
     */
    public TpClientForJNI tpClientJNI = TpClientForJNI.INSTANCE;

    /**
     * Read once at construction, so DTApplication and its app state must already be set up before
     * a TpClient is created.
     */
    public GalriVanHandler mGalriVanHandler = DTApplication.getInstance().getAppState().getGalriVanHandler();

    /**
     * Tears down the native side when this object is collected. super.finalize() sits in finally
     * so it still runs if nativeDestroy throws.
     */
    @Override
    public void finalize() throws Throwable {
        try {
            this.tpClientJNI.nativeDestroy();
        } finally {
            super.finalize();
        }
    }

    /**
     * Decides whether the JNI mode is used. On 64-bit devices the answer is always false. On
     * 32-bit devices the result starts from the device config's VoIP dialog flag. Only a matching
     * device in the built-in list can turn it to true.
     */
    public final boolean checkUseJNI() {
        if (!AbiUtilsKt.is64BitDevice()) {
            String device_manufacturer = Build.MANUFACTURER;
            String decice_mode = Build.MODEL;
            boolean result = false;
            TZLog.i(tag, "TpClient checkUseJNI, device_manufacturer:" + device_manufacturer + ", decice_mode:" + decice_mode);
            result = DeviceConfigManager.getInstance().isVoipDialogEnabled();
            // These two models return true whether or not the VoIP config has arrived, so they
            // override a false config flag.
            if (isDeviceUseJniMode("samsung", "T599")) {
                result = true;
                return result;
            }

            if (isDeviceUseJniMode("LG", "D801")) {
                result = true;
                return result;
            }

            // Until the voip config has arrived, fall back to the built-in device list
            if (!DeviceConfigManager.getInstance().isVoipConfigDataReady()) {
                TZLog.i(tag, "Voip config data not ready ");
                if (isDeviceUseJniMode("samsung", "SM-T210R")) {
                    result = true;
                    return result;
                }
                if (isDeviceUseJniMode("TCT", "ALCATEL ONE TOUCH Fierce")) {
                    result = true;
                    return result;
                }
                if (isDeviceUseJniMode("TCT", "ALCATEL ONE TOUCH 5020T")) {
                    result = true;
                    return result;
                }
                if (isDeviceUseJniMode("samsung", "SPH-M840")) {
                    result = true;
                    return result;
                }
                if (isDeviceUseJniMode("samsung", "SPH-M830")) {
                    result = true;
                    return result;
                }
                if (isDeviceUseJniMode("samsung", "SPH-L720")) {
                    result = true;
                    return result;
                }
                if (isDeviceUseJniMode("samsung", "SPH-L710")) {
                    result = true;
                    return result;
                }
                if (isDeviceUseJniMode("samsung", "SM-T217S")) {
                    result = true;
                    return result;
                }
                if (isDeviceUseJniMode("samsung", "SM-T210")) {
                    result = true;
                    return result;
                }
                if (isDeviceUseJniMode("samsung", "SM-N900T")) {
                    result = true;
                    return result;
                }
                if (isDeviceUseJniMode("samsung", "SM-N900P")) {
                    result = true;
                    return result;
                }
                if (isDeviceUseJniMode("samsung", "SM-N9005")) {
                    result = true;
                    return result;
                }
                if (isDeviceUseJniMode("samsung", "SM-N900")) {
                    result = true;
                    return result;
                }
                if (isDeviceUseJniMode("samsung", "SGH-T999")) {
                    result = true;
                    return result;
                }

                if (isDeviceUseJniMode("samsung", "SGH-M919")) {
                    result = true;
                    return result;
                }
                if (isDeviceUseJniMode("samsung", "SM-N900T")) {
                    result = true;
                    return result;
                }
                if (isDeviceUseJniMode("samsung", "SCH-R740C")) {
                    result = true;
                    return result;
                }
                if (isDeviceUseJniMode("samsung", "SCH-I545")) {
                    result = true;
                    return result;
                }
                if (isDeviceUseJniMode("samsung", "SCH-I535")) {
                    result = true;
                    return result;
                }
                if (isDeviceUseJniMode("samsung", "SGH-I747")) {
                    result = true;
                    return result;
                }
                if (isDeviceUseJniMode("motorola", "XT1080")) {
                    result = true;
                    return result;
                }
                if (isDeviceUseJniMode("motorola", "XT1056")) {
                    result = true;
                    return result;
                }
                if (isDeviceUseJniMode("LGE", "VS415PP")) {
                    result = true;
                    return result;
                }
                if (isDeviceUseJniMode("LGE", "LG-VS450PP")) {
                    result = true;
                    return result;
                }

                if (isDeviceUseJniMode("LGE", "LG-P769")) {
                    result = true;
                    return result;
                }
                if (isDeviceUseJniMode("LGE", "LG-MS770")) {
                    result = true;
                    return result;
                }
                if (isDeviceUseJniMode("LGE", "LGMS769")) {
                    result = true;
                    return result;
                }
                if (isDeviceUseJniMode("LGE", "LG-LS980")) {
                    result = true;
                    return result;
                }
                if (isDeviceUseJniMode("LGE", "LG-LG730")) {
                    result = true;
                    return result;
                }
                if (isDeviceUseJniMode("LGE", "LG-D415")) {
                    result = true;
                    return result;
                }
                if (isDeviceUseJniMode("kyocera", "Event")) {
                    result = true;
                    return result;
                }
                if (isDeviceUseJniMode("kyocera", "C6522N")) {
                    result = true;
                    return result;
                }
                if (isDeviceUseJniMode("kyocera", "C5170")) {
                    result = true;
                    return result;
                }
            }
            // Reached only when no listed device matched, so the result is the config flag
            // unchanged.
            TZLog.i(tag, "TpClient setCallInfo, device_manufacturer:" + device_manufacturer + ", decice_mode:" + decice_mode + ", result:" + result);
            return result;
        } else {
            return false;
        }
    }

    /**
     * Sends the call quality report over HTTP instead of the native client. The reply is only
     * logged and nothing is reported back to the caller, so a failed send goes unnoticed here.
     */
    public final void feedbackPstnCallQuality(DTPstnCallQualityFeedbackCmd cmdFeedback) {
        DtRequestParams params = new DtRequestParams();
        params.putParam("callerId", AppInfo.getInstance().getUserNumber());
        params.putParam("networkId", getNetworkID());
        params.putParam("clientIP", AppInfo.getInstance().getLanguageCode());
        params.putParam("ipCountry", AppInfo.getInstance().getStatusText());
        params.putParam("ipRegion", AppInfo.getInstance().getCarrier());
        params.putParam("ipCity", AppInfo.getInstance().getInviteCode());
        params.putParam("ipISP", AppInfo.getInstance().getFeatureTag());
        params.putParam("ipContinent", AppInfo.getInstance().getPromoCode());
        // Sent as the constant 1 for every report from this method.
        params.putParam("caller", 1);
        // URI-encoded because raw JSON is put into a request parameter.
        params.putParam("json", Uri.encode(cmdFeedback.pstnCallQualityInfo));


        DtHttpUtil.INSTANCE.enqueueRequest(TelosUrls.feedbackPath, params, new ResponseCallback<TelosBaseResponse>() {
            @Override
            public void onResponse(TelosBaseResponse response) {
                TZLog.i(tag, "feedbackPstnCallQuality response = " + response);
            }
        });


    }


    public final void disconnect() {
        this.tpClientJNI.nativeDisconnect(this.tpClientJNI.getmPtr());
    }

    public final void enableSpeaker(boolean enable) {
        this.tpClientJNI.nativeEnableSpeaker(this.tpClientJNI.getmPtr(), enable);
    }

    /**
     * Sends an empty base command. The request type alone selects the operation.
     */
    public final void getConfigVersionCodeList() {
        DTRestCallBase cmd = new DTRestCallBase();
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2084, cmd);
    }


    /**
     * offset and count are passed through unchanged for paging, for example offset 0 and count 20
     * for the first page. They are not checked here.
     */
    public final void getConfigPropertyList(String propertyName, int offset, int count) {
        final DTGetConfigPropertyListCmd dtGetConfigPropertyListCmd = new DTGetConfigPropertyListCmd(propertyName, offset, count);
        String clientVersion = DtUtil.getAppVersionName();
        dtGetConfigPropertyListCmd.setClientVersion(clientVersion);
        dtGetConfigPropertyListCmd.setCountryCode(String.valueOf(AppInfo.getInstance().getOnlineStatus()));
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 789, dtGetConfigPropertyListCmd);
    }


    public void getCheckinHistory() {
        DTRestCallBase cmd = new DTRestCallBase();
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2136, cmd);
    }

    public final void chooseDialInNumber(String countryCode, String areCode, String callingNumber, int phoneType,
                                    int commandTag, int commandCookie) {
        TZLog.d(tag, "chooseDialInNumber "
                + "countryCode = " + countryCode
                + " areaCode = " + areCode
                + " phoneNumber = " + callingNumber);
        DTChooseDialInNumberCmd cmd = new DTChooseDialInNumberCmd();
        cmd.setCommandTag(commandTag);
        cmd.setCommandCookie(commandCookie);
        cmd.countryCode = countryCode;
        cmd.areaCode = areCode;
        cmd.phoneNumber = callingNumber;
        cmd.phoneType = phoneType;
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 793, cmd);
    }

    public final void getAdList() {
        TZLog.i(tag, "getAdList ");
        DTGetAdListCmd cmd = new DTGetAdListCmd();
        cmd.countryCode = String.valueOf(DtUtil.getADCountryCode());
        cmd.clientVersion = DtUtil.getAppVersionName();
        // Sent as 1 or 0 rather than a boolean, matching the command's int field.
        if (DtUtil.checkVPNConnectionByNetworkInterface()) {
            cmd.vpnConnected = 1;
        } else {
            cmd.vpnConnected = 0;
        }
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 788, cmd);
        // Logged after the call is submitted, so this shows the fields as sent.
        TZLog.d(tag, "getAdList cmd = " + cmd.toString());
    }

    /**
     * The request carries no parameters. A null response is dropped silently and the event handler
     * is never notified, so callers waiting on onGetCheckinLevelResponse get nothing.
     */
    public void getCheckinLevel() {
        DtRequestParams params = new DtRequestParams();
        DtHttpUtil.INSTANCE.enqueueRequest(TelosUrls.checkInLevelPath, params, new ResponseCallback<CheckInLevelResponse>() {
            @Override
            public void onResponse(CheckInLevelResponse response) {
                if (response != null) {
                    DTGetCheckinLevelResponse dtGetCheckinLevelResponse = ResponseConvertersKt.toCheckinLevelResponse(response);
                    TZLog.i(tag, "onRequestSuccessful dtGetCheckinLevelResponse " + dtGetCheckinLevelResponse);
                    mGalriVanHandler.onGetCheckinLevelResponse(dtGetCheckinLevelResponse);
                }
            }
        });
    }

    /**
     * Goes through CommonRestCallManager rather than the native client, as does
     * deleteConferenceCall.
     */
    public final void createConferenceCall(DTConferenceCallCreateCmd cmd) {
        CommonRestCallManager.sendCommonRestCall(602, cmd);
    }

    public final void deleteConferenceCall(DTConferenceCallDeleteCmd cmd) {
        CommonRestCallManager.sendCommonRestCall(604, cmd);
    }

    public final void deleteContact(DTDeleteContactCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 519, cmd);
    }

    public final void deleteGroup(DTDelGroupCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 263, cmd);
    }

    public final void deleteFriends(DTDeleteFriends cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 262, cmd);
    }


    public final void deleteFriendList(DTDeleteFriendList cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 521, cmd);
    }

    /**
     * Sends a DTBlockUserCmd with newVersionFlg set to 1 through CommonRestCallManager. Only the
     * cookie is copied onto the command, so commandTag does not reach the request.
     */
    public final void deleteFriendRelationship(int commandTag, int commandCookie, long friendUserId) {
        AnalyticsLogger.getInstance().logEventWithDetails("contact", "delete_friend_relationship", null, 0L);
        TZLog.i(tag, "deleteFriendRelationship friendUserId = " + friendUserId);
        DTBlockUserCmd cmd = new DTBlockUserCmd();
        cmd.setCommandCookie(commandCookie);
        cmd.friendUserId = friendUserId;
        cmd.newVersionFlg = 1;

        CommonRestCallManager.sendCommonRestCall(305, cmd);

    }

    public final void downloadGroup(DTDownloadGroupCmd cmd) {
        TZLog.i(tag, "downloadGroup is called");
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 270, cmd);
    }

    public final void downloadHeadImg(DTDownloadHeadImgCmd cmd) {
        TZLog.d(tag, "downloadHeadImg userId = " + cmd.userID);
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 275, cmd);
    }

    public final void downloadProfile(DTDownloadProfileCmd cmd) {
        TZLog.i(tag, "downloadProfile userId = " + cmd.userID
                + " requestVersion = " + cmd.requestVer + " taskId = " + cmd.taskID);
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 276, cmd);
    }

    public final void checkUserActivate(DTCheckUserActivateCmd cmd) {
        CommonRestCallManager.sendCommonRestCall(201, cmd);
    }

    public void createGPInAppOrder(DTGPCreateInAppOrderCmd cmd) {
        CommonRestCallManager.sendCommonRestCall(3, cmd);
    }

    public void deliverGPPurchase(DTGPDeliverPurchaseCmd cmd) {
        CommonRestCallManager.sendCommonRestCall(6, cmd);
    }


    /**
     * The parameter order here is cookie, then tag. getBlockUserList takes tag first, so callers
     * must match each signature.
     */
    public final void getAppFeaturelist(int commandCookie, int commandTag) {
        TZLog.i(tag, "getAppFeatureList cookie " + commandCookie + " tag " + commandTag);
        DTRestCallBase cmd = new DTRestCallBase();
        cmd.setCommandCookie(commandCookie);
        cmd.setCommandTag(commandTag);
        CommonRestCallManager.sendCommonRestCall(205, cmd);
    }

    /**
     * Returns the native result directly. False comes from the native side and is not turned into
     * an exception.
     */
    public final boolean createContentContentObject(int commandTag, int param1, int param2) {
        return tpClientJNI.nativeCreateContentObject(this.tpClientJNI.getmPtr(), commandTag,
                param1, param2);
    }

    public final boolean deleteContentObject(long id) {
        return tpClientJNI.nativeDeleteContentObject(this.tpClientJNI.getmPtr(), id);
    }

    public void getAdOfferWall(DTGetAdOfferwallCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2089, cmd);
    }

    public void getAdPlacementInfo(DTGetAdPlacementInfoCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2098, cmd);
    }

    /**
     * The offer object is serialised to JSON and wrapped, because the native call takes a command
     * whose jsonRep carries the payload.
     */
    public final void claimMissingCredit(DTLorviLorObject cmd) {
        String jsonStr = DTClaimMissingCreditCmd.toJsonRep(cmd);

        DTClaimMissingCreditCmd dtClaimMissingCreditCmd = new DTClaimMissingCreditCmd();
        dtClaimMissingCreditCmd.jsonRep = jsonStr;

        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2086, dtClaimMissingCreditCmd);
    }

    public final void deletePrivateNumber(DTDeletePrivateNumberCmd cmd) {
        restCall(2132, cmd);
    }

    public void cleanClickedOffer(DTCleanClickedOfferCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2100, cmd);
    }

    /**
     * Generic channel: the API name travels inside the command, so one request type covers many
     * endpoints.
     */
    public void commonRestCall(DTCommonRestCallCmd cmd) {
        TZLog.d(tag, "commonRestCall: " + cmd.getApiName() + ", tpClientJNI.getmPtr()=" + this.tpClientJNI.getmPtr());
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2304, cmd);
    }

    public final void getAutoLaunchOfferList(int commandCookie, int commandTag) {
        DTRestCallBase cmd = new DTRestCallBase();
        cmd.setCommandCookie(commandCookie);
        cmd.setCommandTag(commandTag);
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 542, cmd);
    }

    public final void getBlockUserList(int commandTag, int commandCookie) {
        DTRestCallBase cmd = new DTRestCallBase();
        cmd.setCommandCookie(commandCookie);
        cmd.setCommandTag(commandTag);
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 540, cmd);
    }

    public final void deletePstnCallRecord(DTDeletePstnCallRecordCmd cmd) {
        // Only logs a diagnostic about the transaction list. The request is still sent whatever
        // the list holds.
        DebugLogger.logObject("delete Transaction list should not be null", cmd.cdrTransactionIdList);
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 786, cmd);
    }

    /**
     * The command tag and the single requested quota type are both 8, so the response comes back
     * under tag 8.
     */
    public final void getBrainTreePurchaseQuota() {
        TZLog.i(tag, "getBrainTreePurchaseQuota");
        DTGetPurchaseQuotaCmd cmd = new DTGetPurchaseQuotaCmd();
        cmd.setCommandTag(8);
        cmd.types.add(Integer.valueOf(8));
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 546, cmd);
    }

    public final void deleteCallRecording(DTDeleteCallRecordingCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 1539, cmd);
    }

    public final void forwardCallRecording(DTForwardCallRecordingCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 1540, cmd);
    }

    /**
     * The device to deactivate is given by deviceId. deactiveSelf and deactiveOthers take prebuilt
     * commands instead.
     */
    public final void deactivateSpecifiedDevice(int commandCookie, int commandTag, String deviceId) {
        DTDeactivateSpecifiedDeviceCmd cmd = new DTDeactivateSpecifiedDeviceCmd();
        cmd.setCommandCookie(commandCookie);
        cmd.setCommandTag(commandTag);
        cmd.deviceId = deviceId;
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 544, cmd);
    }

    public final void deactiveOthers(DTDeactiveOthers cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 513, cmd);
    }

    public final void deactiveSelf(DTDeactiveSelf cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 512, cmd);
    }

    public final void delWebOfflineMessageByTime(DTDelWebOfflineMessageByTimeCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 1793, cmd);
    }

    public final void deleteMyHeadImg(DTDeleteMyHeadImgCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 533, cmd);
    }

    public final void findNearbyUsers(DTFindNearbyUsersCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 532, cmd);
    }

    public final void findNearbyFriends(DTFindNearbyFriendsCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 531, cmd);
    }

    /**
     * Runs synchronously through the native client and returns its array directly.
     */
    public BackupFileInfo[] createListRequest(String userId, String rootUrl, String path) {
        return tpClientJNI.nativeCreateListRequest(tpClientJNI.getmPtr(), userId, rootUrl, path);
    }

    /**
     * Synchronous native call. The boolean is the native result, not checked here.
     */
    public boolean deleteStorageFiles(String storageFilePostfix, String userId, String rootUrl) {
        return tpClientJNI.nativeDeleteStorageFiles(tpClientJNI.getmPtr(), storageFilePostfix, userId, rootUrl);
    }

    public String createStorageSpaceRootUrl(String userId) {
        return tpClientJNI.nativeCreateStorageSpaceRootUrl(tpClientJNI.getmPtr(), userId);
    }
}
