package me.elrania.app.im.tp;

import android.Manifest;
import android.net.Uri;
import android.os.Build;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import app.restcall.CommonRestCallManager;
import app.telos.convert.ResponseConvertersKt;
import app.telos.convert.TelosUrls;
import app.telos.galderia.GaldeRiaHelper;
import app.galrivan.FailedMessageStore;
import app.galrivan.GalriVanHandler;
import app.core.AppInfo;
import app.util.TimeUtils;
import app.util.PermissionHelper;
import app.util.KeyboardUtil;
import app.util.ServicePolicyPrefs;
import app.billing2.BillingManager;
import app.settings.AppConstants;
import app.cache.callback.ResponseCallback;
import java.util.ArrayList;
import java.util.List;

import me.elrania.app.im.datatype.DTGetCouponListCmd;
import me.elrania.app.im.datatype.DTGetDeviceConfigCmd;
import me.elrania.app.im.datatype.DTGetElraniaProductListCmd;
import me.elrania.app.im.datatype.DTGetDoDailyCheckinCmd;
import me.elrania.app.im.datatype.DTGetDoDailyCheckinResponse;
import me.elrania.app.im.datatype.DTGetFollowListInfoCmd;
import me.elrania.app.im.datatype.DTGetGroupHdImageCmd;
import me.elrania.app.im.datatype.DTGetGroupOwnerCmd;
import me.elrania.app.im.datatype.DTGetGroupServiceCmd;
import me.elrania.app.im.datatype.DTGetGwebInfoBusCmd;
import me.elrania.app.im.datatype.DTGetInviteLinkCmd;
import me.elrania.app.im.datatype.DTGetMyBalanceCmd;
import me.elrania.app.im.datatype.DTGetNameListForCheckCompletedOfferCmd;
import me.elrania.app.im.datatype.DTGetNetworkStats;
import me.elrania.app.im.datatype.DTGetNewOfferDetailInfoCmd;
import me.elrania.app.im.datatype.DTGetNewProductOrderCmd;
import me.elrania.app.im.datatype.DTGetOWTipConfigCmd;
import me.elrania.app.im.datatype.DTGetOfferNamelistCmd;
import me.elrania.app.im.datatype.DTGetPaypalPurchaseQuotaCmd;
import me.elrania.app.im.datatype.DTGetPstnInfoBusCmd;
import me.elrania.app.im.datatype.DTGetSMSGatewayCmd;
import me.elrania.app.im.datatype.DTGetSMSGatewayExCmd;
import me.elrania.app.im.datatype.DTGetSpaceUrlCmd;
import me.elrania.app.im.datatype.DTGetLorviLorAppIDConfigListCmd;
import me.elrania.app.im.datatype.DTGetUserCallRecordingsCmd;
import me.elrania.app.im.datatype.DTGetUserHdImageCmd;
import me.elrania.app.im.datatype.DTGetVirtualProductListCmd;
import me.elrania.app.im.datatype.DTGiftSendCmd;
import me.elrania.app.im.datatype.DTInteTopupCheckCountryCmd;
import me.elrania.app.im.datatype.DTInteTopupCheckUserEnableCmd;
import me.elrania.app.im.datatype.DTInteTopupChooseProductCmd;
import me.elrania.app.im.datatype.DTInteTopupGetChargeHistoryCmd;
import me.elrania.app.im.datatype.DTInteTopupGetProductListCmd;
import me.elrania.app.im.datatype.DTInteTopupReportFailedCardInfoCmd;
import me.elrania.app.im.datatype.DTRequestFriendListCmd;
import me.elrania.app.im.datatype.GetUserSettingCmd;
import me.elrania.app.im.datatype.enum_elrania_product_type;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.telos.model.DeviceAppVersionOfUsersResponse;
import me.elrania.app.im.telos.model.DoDailyCheckInResponse;
import me.elrania.app.im.util.DTSystemContext;
import me.elrania.app.im.util.DTTimer;
import me.elrania.app.im.util.DtUtil;
import me.syvovik.app.im.datatype.DTGetDeviceAppVersionOfUsersResponse;
import me.syvovik.app.im.datatype.DTGetNewOfferConversationRateCmd;
import me.syvovik.app.im.datatype.DTGetOfferPackageNameCmd;
import me.syvovik.app.im.datatype.DTGetPurchaseQuotaCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.tp.TpClientForJNI;
import me.syvovik.im.core.edgehttp.DtHttpUtil;
import me.syvovik.im.core.edgehttp.DtRequestParams;

/**
 * Java face of the native client. Most requests pass the native pointer and a numeric command code
 * to nativeRestCall. Others go through CommonRestCallManager, or over HTTP through DtHttpUtil with
 * the reply converted before it reaches mGalriVanHandler. mDeviceId and mNetworkId cache values
 * read from native code.
 */
public class TpClient implements DTTimer.OnTimerListener, TpClientForJNI.NativeCallback {
    public static String tag = "TpClient";
    public static Boolean isLoaded;
    public TpClientForJNI tpClientJNI = TpClientForJNI.INSTANCE;
    public String mNetworkId;
    public GalriVanHandler mGalriVanHandler = DTApplication.getInstance().getGalriVanManager().getGalriVanHandler();
    public String mDeviceId;
    public FailedMessageStore mMessageDeliverMgr = new FailedMessageStore();

    public int getConnectedEdgeZoneID() {
        return tpClientJNI.nativeGetConnectedEdgeZoneID(tpClientJNI.getmPtr());
    }

    public final void getCouponList(DTGetCouponListCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 1285, cmd);
    }

    public final void getDailyCheckinUserInfo() {
        DTRestCallBase cmd = new DTRestCallBase();
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2128, cmd);
    }

    /**
     * The user ids are sent as one JSON array and the reply comes back through the callback.
     * cookie and tag are not passed on.
     */
    public final void getDeviceAppVersionOfUsers(ArrayList<Long> userIds, int cookie, int tag) {
        TZLog.d(TpClient.tag, "getDeviceAppVersionOfUsers size=" + userIds.size());
        JsonArray ids = new JsonArray();
        for (Long id : userIds) {
            ids.add(id);
        }

        // For ids 5 and 7 the body is {"UserId":[5,7]}. It is URL-encoded into the single "json"
        // parameter.
        JsonObject content = new JsonObject();
        content.add("UserId",ids);

        DtRequestParams params = new DtRequestParams();
        params.putParam("json", Uri.encode(content.toString()));

        DtHttpUtil.instance.enqueueRequest(TelosUrls.devicesAppVersionPath, params, new ResponseCallback<DeviceAppVersionOfUsersResponse>() {
            @Override
            public void onSuccess(DeviceAppVersionOfUsersResponse response) {
                TZLog.i(TpClient.tag, "deviceAppVersionOfUsersResponse = " + response);
                List<DeviceAppVersionOfUsersResponse.User> users = response.getUser();
                // A reply with no user list is dropped, so the handler is not called at all.
                if(users == null) {
                    return;
                }

                for (DeviceAppVersionOfUsersResponse.User user:users){
                    // Users with no device list keep their entry in the response, only without an
                    // app type.
                    if(user.getDevice() == null){
                        continue;
                    }
                    // When several devices carry an app type, the last non-null one in list order
                    // wins.
                    for(DeviceAppVersionOfUsersResponse.User.Device device : user.getDevice()){
                        if(device.getAppType() != null) {
                            user.setAppType(device.getAppType());
                        }
                    }
                }

                // Conversion runs after the app types are filled in, so the converted response
                // sees them.
                DTGetDeviceAppVersionOfUsersResponse deviceResponse = ResponseConvertersKt.toDeviceAppVersionResponse(response);
                mGalriVanHandler.onGetDeviceAppVersionOfUsersResponse(deviceResponse);
            }
        });
    }

    public final void getDeviceConfig(DTGetDeviceConfigCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 556, cmd);
    }

    /**
     * The device id is fetched from native code until a non-empty value comes back. After that it
     * is served from the field.
     */
    public final String getDeviceId() {
        if (mDeviceId == null || "".equals(mDeviceId)) {
            mDeviceId = tpClientJNI.nativeGetDeviceId(tpClientJNI.getmPtr());
        }
        return mDeviceId;
    }

    public final void getDeviceList() {
        DTRestCallBase cmd = new DTRestCallBase();
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 1027, cmd);
    }

    public final void getElraniaProductList(int productType) {
        DTGetElraniaProductListCmd cmd = new DTGetElraniaProductListCmd();
        cmd.appId = "com.example.messenger";
        cmd.bid = AppConstants.packageName;
        cmd.appVersion = DtUtil.getAppVersionName();
        cmd.productType = productType;
        cmd.storeType = enum_elrania_product_type.enum_elrania_product_type_android_google_play;
        // Only calling code 86 gives "CN". Any other code, such as 1 or 44, is sent as "US".
        boolean isCNCode = DTSystemContext.getCountryCode() == 86;
        cmd.isoCountryCode = isCNCode ? "CN" : "US";
        cmd.clientInfo = BillingManager.makeClientInfo();
        TZLog.d(tag, "getElraniaProductList cmd = " + cmd.toString() + " clientInfo = " + cmd.clientInfo);
        CommonRestCallManager.sendCommonRestCall(102, cmd);
    }

    /**
     * The flag and mode are turned into strings with "" + value, because the request parameters
     * are strings.
     */
    public final void getDoDailyCheckin(DTGetDoDailyCheckinCmd cmd) {
        DtRequestParams params = new DtRequestParams();
        params.putParam("tz", cmd.timeZone);
        params.putParam("auto", "" + cmd.autoFlag);
        params.putParam("mode", "" + cmd.mode);
        // Only onSuccess is overridden here. A failed request never reaches
        // onGetDoDailyCheckinResponse through this callback.
        DtHttpUtil.instance.enqueueRequest(TelosUrls.checkInPath, params, new ResponseCallback<DoDailyCheckInResponse>() {
            @Override
            public void onSuccess(DoDailyCheckInResponse response) {
                DTGetDoDailyCheckinResponse dtGetDoDailyCheckinResponse = ResponseConvertersKt.toDailyCheckinResponse(response);
                TZLog.i(TpClient.tag, "getDoDailyCheckin onRequestSuccessful dtGetDoDailyCheckinResponse = " + dtGetDoDailyCheckinResponse);
                mGalriVanHandler.onGetDoDailyCheckinResponse(dtGetDoDailyCheckinResponse);
            }
        });
    }

    public final void getFollowListInfo(DTGetFollowListInfoCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 1030, cmd);
    }

    public final void getFriendList(DTRequestFriendListCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 259, cmd);
    }

    public final void getGPPurchaseQuota() {
        TZLog.i(TpClient.tag, "getGPPurchaseQuota");
        DTRestCallBase cmd = new DTGetPurchaseQuotaCmd();
        cmd.setCommandTag(2);
        ((DTGetPurchaseQuotaCmd) cmd).types.add(Integer.valueOf(2));
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 546, cmd);
    }

    public final void getGroupHdImage(DTGetGroupHdImageCmd cmd) {
        CommonRestCallManager.sendCommonRestCall(303, cmd);
    }

    public final void getGroupOwner(DTGetGroupOwnerCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 280, cmd);
    }

    /**
     * Packs cookie, tag and type into a command and passes it to the command overload.
     */
    public void getGroupService(int cookie, int tag, int groupServiceType) {
        TZLog.i(TpClient.tag, "getGroupService groupType is " + groupServiceType);
        DTGetGroupServiceCmd cmd = new DTGetGroupServiceCmd();
        cmd.setCommandCookie(cookie);
        cmd.setCommandTag(tag);
        cmd.groupServiceType = groupServiceType;
        getGroupService(cmd);
    }

    public final void getGwebInfoBus() {
        DTGetGwebInfoBusCmd cmd = new DTGetGwebInfoBusCmd();
        cmd.appId = AppConstants.shortPrefix;
        cmd.storeId = 2;
        cmd.countryCode = DTSystemContext.getCountryCode();
        cmd.clientVersion = DtUtil.getAppVersionName();
        CommonRestCallManager.sendCommonRestCall(105, cmd);
    }

    public final void getInviteLink(DTGetInviteLinkCmd cmd) {
        TZLog.i(TpClient.tag, "getInviteLink ");
        CommonRestCallManager.sendCommonRestCall(2, cmd);
    }

    public final String getLoginToken() {
        return tpClientJNI.nativeGetLoginToken(tpClientJNI.getmPtr());
    }

    public final void getMyBalance() {
        DTGetMyBalanceCmd cmd = new DTGetMyBalanceCmd();
        getMyBalance(cmd);
    }

    public final void getNameListForCheckCompletedOffer(DTGetNameListForCheckCompletedOfferCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2085, cmd);
    }

    public final long getNativeClientPtr() {
        return tpClientJNI.getmPtr();
    }

    /**
     * The network id is read from native code once. Any non-null result is kept for the life of
     * this object.
     */
    public String getNetworkID() {
        if (mNetworkId == null) {
            mNetworkId = tpClientJNI.nativeGetNetworkID(tpClientJNI.getmPtr());
        }
        return mNetworkId;
    }

    public final void getNetworkUsage(DTGetNetworkStats ev) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 771, ev);
    }

    public void getNewOfferConversationRate(DTGetNewOfferConversationRateCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2101, cmd);
    }

    public void getNewOfferDetailInfo(DTGetNewOfferDetailInfoCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2099, cmd);
    }

    public final void getNewProductOrder(DTGetNewProductOrderCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 1281, cmd);
    }

    public final void getOfferNamelist(DTGetOfferNamelistCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2080, cmd);
    }

    public void getOfferPackageName(DTGetOfferPackageNameCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2137, cmd);
    }

    public final void getOfferWallTipConfig() {
        DTGetOWTipConfigCmd cmd = new DTGetOWTipConfigCmd();
        cmd.appVersion = KeyboardUtil.getAppVersion();
        cmd.registerCountryCode = AppInfo.getInstance().getPinnedFlag();
        cmd.locateCountryCode = DtUtil.getADCountryCode();
        cmd.osVersion = android.os.Build.VERSION.RELEASE;
        cmd.timeZone = TimeUtils.getTimezoneOffsetHours();
        cmd.lang = DtUtil.getLocaleInfo();
        cmd.md5Key = AppInfo.getInstance().getSignature();
        TZLog.d(tag, "getOfferWallTipConfig, cmd info:" + cmd.toString());
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 555, cmd);
    }

    public final void getPaypalPurchaseQuota(int cookie, int tag) {
        TZLog.i(TpClient.tag, "getPaypalPurchaseQuota");
        DTRestCallBase cmd = new DTGetPaypalPurchaseQuotaCmd();
        cmd.setCommandCookie(cookie);
        cmd.setCommandTag(tag);
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 539, cmd);
    }

    public void getPhoneNumberPriceList() {
        GaldeRiaHelper.refreshCredits();
    }

    public final void getPstnInfoBus() {
        DTGetPstnInfoBusCmd cmd = new DTGetPstnInfoBusCmd();
        // This may trigger the first native network-id lookup.
        cmd.networkId = this.getNetworkID();
        cmd.clientVersion = DtUtil.getAppVersionName();
        CommonRestCallManager.sendCommonRestCall(107, cmd);
    }

    public final void getSMSGateway(ArrayList<String> phoneNumList, final int cookie, final int tag) {
        DTGetSMSGatewayCmd cmd = new DTGetSMSGatewayCmd();
        cmd.phoneNumberList = phoneNumList;
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 796, cmd);
    }

    public final void getSMSGatewayEx(DTGetSMSGatewayExCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 560, cmd);
    }

    public final String getSignedUrl(String url) {
        // The timestamp is in whole seconds plus a fixed 38000. For example, 1700000000000 ms
        // gives "1700038000".
        String timeStamp = (System.currentTimeMillis() / 1000 + 38000) + "";
        String signedUrl = tpClientJNI.nativeGetSignedUrl(tpClientJNI.getmPtr(), "GET", url, timeStamp);
        return signedUrl;
    }

    public void getSpaceUrl(DTGetSpaceUrlCmd cmd) {
        CommonRestCallManager.sendCommonRestCall(702, cmd);
    }

    public final void getLorviLorAppIDConfigList(DTGetLorviLorAppIDConfigListCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2087, cmd);
    }

    public final void getUserCallRecordings() {
        DTGetUserCallRecordingsCmd cmd = new DTGetUserCallRecordingsCmd();
        cmd.type = DTGetUserCallRecordingsCmd.RECORDING_TYPE_CALLRECORDING;
        // The command tag is set to the recording type, so the tag sent out equals cmd.type.
        cmd.setCommandTag(cmd.type);
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 1536, cmd);
    }

    public final void getUserHdImage(DTGetUserHdImageCmd cmd) {
        CommonRestCallManager.sendCommonRestCall(304, cmd);
    }

    public void getUserSetting(GetUserSettingCmd cmd) {
        CommonRestCallManager.sendCommonRestCall(654, cmd);
    }

    public final void getVirtualProductList(int virtualProductType) {
        DTGetVirtualProductListCmd cmd = new DTGetVirtualProductListCmd();
        cmd.virtualProductType = virtualProductType;
        cmd.productType = enum_elrania_product_type.enum_elrania_product_type_android_google_play;
        cmd.isoCountryCode = DTSystemContext.getISOCode();
        cmd.clientInfo = BillingManager.makeClientInfo();
        // requireGP is true only when the step index is exactly 1.
        cmd.requireGP = AppInfo.getInstance().getStepIndex() == 1;
        TZLog.d(tag, "getVirtualProductList cmd = " + cmd.toString() + " clientInfo = " + cmd.clientInfo + " requireGP = " + cmd.requireGP);

        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 1296, cmd);
    }

    public final void getWebOfflineMessage(DTRestCallBase cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 1792, cmd);
    }

    public final String getXipAddress() {
        String xipAddress = tpClientJNI.nativeGetXipAddress(tpClientJNI.getmPtr());
        TZLog.d(tag, " getXipAddress xip = " + xipAddress);
        return xipAddress;
    }

    public FailedMessageStore getmMessageDeliverMgr() {
        return mMessageDeliverMgr;
    }

    public final void giftSend(DTGiftSendCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 1287, cmd);
    }

    public final void handleAppEnterBackground() {
        tpClientJNI.nativeHandleAppEnterBackground(tpClientJNI.getmPtr());
    }

    public final void handleAppEnterForeground() {
        tpClientJNI.nativeHandleAppEnterForeground(tpClientJNI.getmPtr());
    }

    /**
     * The message goes straight to onMessageIn. Nothing is stored or filtered here.
     */
    public final void handleOfflineMessage(DTMessage msg) {
        mGalriVanHandler.onMessageIn(msg);
    }

    public void informMySpecificDeviceDeactivation(String token) {
        TZLog.i(TpClient.tag, "informMySpecificDeviceDeactivation deviceId = " + token);
        // The token string itself is the payload, not a command object.
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2151, token);
    }

    /**
     * This does nothing unless isLoaded() reports the native side as available. In that case none
     * of the steps below run.
     */
    public final void init(String rootDir) {
        if (!TpClient.isLoaded()) {
            return;
        }
        // Old ping data is cleared and the root directory set before the core config file is
        // checked.
        clearOldPingDir();
        setRootDir(rootDir);
        checkJuCoreConfigFile();
        // The device id is read only after the service policy is agreed and READ_PHONE_STATE is
        // granted. Otherwise getDeviceId() fetches it on first use later.
        if (ServicePolicyPrefs.isPolicyAgreed() && PermissionHelper.hasPermissions(Manifest.permission.READ_PHONE_STATE)) {
            getDeviceId();
        }
        int type = getBuildType();
        String dbg = "buildType " + type;
        // The build type is stored as the sort index. Type 1 also turns on debug logging, matching
        // isDevMode().
        AppInfo.getInstance().setSortIndex(type);
        if (type == 1)
            TZLog.setDbg(true);
    }

    public void inteTopupCheckCountry(DTInteTopupCheckCountryCmd cmd) {
        CommonRestCallManager.sendCommonRestCall(500, cmd);
    }

    public void inteTopupCheckUserEnable(DTInteTopupCheckUserEnableCmd cmd) {
        CommonRestCallManager.sendCommonRestCall(506, cmd);
    }

    public void inteTopupChooseProduct(DTInteTopupChooseProductCmd cmd) {
        CommonRestCallManager.sendCommonRestCall(502, cmd);
    }

    public void inteTopupGetChargeHistory(DTInteTopupGetChargeHistoryCmd cmd) {
        CommonRestCallManager.sendCommonRestCall(505, cmd);
    }

    public void inteTopupGetProductList(DTInteTopupGetProductListCmd cmd) {

        CommonRestCallManager.sendCommonRestCall(501, cmd);
    }

    public void inteTopupGetPromotionCountryList() {
        CommonRestCallManager.sendCommonRestCall(508, new DTRestCallBase());
    }

    public void inteTopupReportFailedCardInfo(DTInteTopupReportFailedCardInfoCmd cmd) {
        CommonRestCallManager.sendCommonRestCall(507, cmd);
    }

    public boolean isClientMcsRUDPEnabled() {
        boolean enabled = tpClientJNI.nativeIsClientMcsRUDPEnabled(tpClientJNI.getmPtr());
        TZLog.d(tag, "isClientMcsRUDPEnabled = " + enabled);
        return enabled;
    }

    public boolean isClientSecureSocketEnabled() {
        return tpClientJNI.nativeIsClientSecureSokcetEnabled(tpClientJNI.getmPtr());
    }

    /**
     * True only for build type 1, the same value that enables debug logging in init.
     */
    public final boolean isDevMode() {
        int buildType = getBuildType();
        if (buildType == 1) {
            return true;
        }
        return false;
    }

    public boolean isSocketAntiDPIEnabled() {
        return tpClientJNI.nativeIsSocketAntiDPIEnabled(tpClientJNI.getmPtr());
    }
}
