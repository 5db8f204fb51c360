package me.elrania.app.im.tp;

import app.analytics.AnalyticsLogger;
import app.data.setting.ConferenceCallDeleteHolder;
import app.data.setting.ConferenceCancelHolder;
import app.data.setting.ConferenceCreateHolder;
import app.util.VariousStatusPrefs;
import app.galderia.PortoutManager;
import app.galderia.GaldeRiaNumberManager;
import app.restcall.CommonRestCallManager;
import app.core.UserSettingManager;
import app.telos.galderia.CallRateInfo;
import app.telos.galderia.RateResponseCallback;
import app.galrivan.GalriVanHandler;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import me.elrania.app.im.ad.AdConfig;
import me.elrania.app.im.datatype.BillingKeyInfoResponse;
import me.elrania.app.im.datatype.DTApplyPortoutNumberResponse;
import me.elrania.app.im.datatype.DTBlockUserResponse;
import me.elrania.app.im.datatype.DTCheckBLADTypesResponse;
import me.elrania.app.im.datatype.DTConferenceCallCancelResponse;
import me.elrania.app.im.datatype.DTConferenceCallCreateResponse;
import me.elrania.app.im.datatype.DTConferenceCallDeleteResponse;
import me.elrania.app.im.datatype.DTConferenceCallModifyCmd;
import me.elrania.app.im.datatype.DTFreeSMSInfoResponse;
import me.elrania.app.im.datatype.DTGPCreateInAppOrderResponse;
import me.elrania.app.im.datatype.DTGPDeliverPurchaseResponse;
import me.elrania.app.im.datatype.DTGetGroupHdImageResponse;
import me.elrania.app.im.datatype.DTGetGwebInfoBusResponse;
import me.elrania.app.im.datatype.DTGetPstnInfoBusResponse;
import me.elrania.app.im.datatype.DTLockSelectedNumberCmd;
import me.elrania.app.im.datatype.DTMarkGoogleVoiceNumberUsedCmd;
import me.elrania.app.im.datatype.DTModifyPasswordCmd;
import me.elrania.app.im.datatype.DTNotifyAdserverPrepareOfferwallCmd;
import me.elrania.app.im.datatype.DTNotifyPaypalPurchaseResultCmd;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.util.DTTimer;
import me.syvovik.app.im.datatype.DTActivateFacebookResponse;
import me.syvovik.app.im.datatype.DTActivationResponse;
import me.syvovik.app.im.datatype.DTAddGroupResponse;
import me.syvovik.app.im.datatype.DTAddToFriendListResponse;
import me.syvovik.app.im.datatype.DTBrainTreePurchaseResponse;
import me.syvovik.app.im.datatype.DTBuyUserCallRecordingResponse;
import me.syvovik.app.im.datatype.DTCheckActivatedUserResponse;
import me.syvovik.app.im.datatype.DTCommonRestCallResponse;
import me.syvovik.app.im.datatype.DTDeactivResponse;
import me.syvovik.app.im.datatype.DTDelGroupResponse;
import me.syvovik.app.im.datatype.DTDeleteCallRecordingResponse;
import me.syvovik.app.im.datatype.DTDeleteFriendsResponse;
import me.syvovik.app.im.datatype.DTDeleteMyHeadImgResponse;
import me.syvovik.app.im.datatype.DTDownloadGroupResponse;
import me.syvovik.app.im.datatype.DTDownloadHeadImgResponse;
import me.syvovik.app.im.datatype.DTDownloadProfileResponse;
import me.syvovik.app.im.datatype.DTFindNearbyFriendsResponse;
import me.syvovik.app.im.datatype.DTFindNearbyUsersResponse;
import me.syvovik.app.im.datatype.DTForwardCallRecordingResponse;
import me.syvovik.app.im.datatype.DTGetAdListResponse;
import me.syvovik.app.im.datatype.DTGetAppFeatureListResponse;
import me.syvovik.app.im.datatype.DTGetAppUpgradeInfoResponse;
import me.syvovik.app.im.datatype.DTGetAutoLaunchOfferListResponse;
import me.syvovik.app.im.datatype.DTGetBlockUserListResponse;
import me.syvovik.app.im.datatype.DTGetConfigPropertyListResponse;
import me.syvovik.app.im.datatype.DTGetConfigVersionCodeListResponse;
import me.syvovik.app.im.datatype.DTGetCouponListResponse;
import me.syvovik.app.im.datatype.DTGetDailyCheckinUserInfoResponse;
import me.syvovik.app.im.datatype.DTGetDeviceAppVersionOfUsersResponse;
import me.syvovik.app.im.datatype.DTGetDeviceListResponse;
import me.syvovik.app.im.datatype.DTGetElraniaProductListResponse;
import me.syvovik.app.im.datatype.DTGetFollowListInfoResponse;
import me.syvovik.app.im.datatype.DTGetGroupOwnerResponse;
import me.syvovik.app.im.datatype.DTGetInviteLinkResponse;
import me.syvovik.app.im.datatype.DTGetMyBalanceResponse;
import me.syvovik.app.im.datatype.DTGetNameListForCheckCompletedOfferResponse;
import me.syvovik.app.im.datatype.DTGetNewProductOrderResponse;
import me.syvovik.app.im.datatype.DTGetOfferNameListResponse;
import me.syvovik.app.im.datatype.DTGetPaypalPurchaseQuotaResponse;
import me.syvovik.app.im.datatype.DTGetPrivateNumberListResponse;
import me.syvovik.app.im.datatype.DTGetSMSGatewayResponse;
import me.syvovik.app.im.datatype.DTLoginCmd;
import me.syvovik.app.im.datatype.DTPstnCallRequestResponse;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.datatype.DtPstnCallDeleteRecordResponse;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.tp.TpClientForJNI;

/**
 * Bridges the native client and the app. Requests go out either through the JNI pointer with a
 * numeric command code or through CommonRestCallManager. Native callbacks are mostly forwarded
 * unchanged to mGalriVanHandler, with a few exceptions that post to EventBus or update AdConfig
 * directly.
 */
public class TpClient implements DTTimer.OnTimerListener, TpClientForJNI.JniCallback {
    public static String tag = "TpClient";

    public TpClientForJNI tpClientJNI = TpClientForJNI.INSTANCE;


    /**
     * Resolved once, when the object is constructed, so the application state must already hold
     * its GalriVanHandler by then. A handler replaced later is not picked up.
     */
    public GalriVanHandler mGalriVanHandler = DTApplication.getInstance().getAppState().getGalriVanHandler();

    /**
     * Static, so one callback is shared by every TpClient instance. While it is set, it takes over
     * all common rest call responses (see onCommonRestCallResponse).
     */
    public static RateResponseCallback mTelosInterface;

    public boolean isTelosInterfaceNull() {
        return mTelosInterface == null;
    }

    public void login(DTLoginCmd cmd) {
        // The connecting timer is armed before the request is sent, so it already covers the whole
        // wait for the login response.
        scheduleConnectingTimer();
        // The native pointer is fetched on every call rather than cached, so each request uses
        // whatever native instance is current.
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 258, cmd);
    }

    public final void markGoogleVoiceNumberUsed(DTMarkGoogleVoiceNumberUsedCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 553, cmd);
    }


    public final void lockSelectedNumber(DTLockSelectedNumberCmd cmd) {
        // Two analytics events are logged under different categories, both with value 0, before
        // the lock request is sent.
        AnalyticsLogger.getInstance().logEventWithDetails("private_phone", "private_phone_lock_select_number_cmd", null, 0L);
        AnalyticsLogger.getInstance().logEventWithValue("GaldeRia", "private_phone_lock_select_number_cmd", 0L);
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2049, cmd);
    }

    public final void modifyConferenceCall(DTConferenceCallModifyCmd cmd) {
        AnalyticsLogger.getInstance().logEventFull("conference", "conference_modify", null, 0L);
        // Unlike the JNI calls above, this goes through CommonRestCallManager with its own command
        // code and no native pointer.
        CommonRestCallManager.sendCommonRestCall(605, cmd);
    }

    public final void notifyPaypalPurchaseResult(DTNotifyPaypalPurchaseResultCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 1284, cmd);
    }

    public final void modifyPassword(DTModifyPasswordCmd cmd) {
        // Sent through the common rest call path, like modifyConferenceCall.
        CommonRestCallManager.sendCommonRestCall(204, cmd);
    }

    public void notifyAdServerPrepareOfferwall(DTNotifyAdserverPrepareOfferwallCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2088, cmd);
    }

    public void onApplyPortoutNumber(DTApplyPortoutNumberResponse response) {
        PortoutManager.getInstance().onSubmitResponse(response);
    }

    @Override
    public final void onActivationResponse(DTActivationResponse response) {
        mGalriVanHandler.onActivationResponse(response);
    }

    public final void onCheckUserActivate(DTCheckActivatedUserResponse response) {
        mGalriVanHandler.onActivatedUserChecked(response);
    }

    @Override
    public final void onActivateEmailResponse(DTActivationResponse response) {
        mGalriVanHandler.onActivateEmailResponse(response);
    }

    @Override
    public final void onActivateEmailReplaceResponse(DTRestCallBase response) {
        mGalriVanHandler.onActivateEmailReplaceResponse(response);
    }

    @Override
    public final void onActivatePasswordResponse(DTActivationResponse response) {
        mGalriVanHandler.onActivatePasswordResponse(response);
    }

    @Override
    public final void onActivationFacebookResponse(DTActivateFacebookResponse response) {
        mGalriVanHandler.onActivationFacebookResponse(response);
    }

    @Override
    public final void onApplyPstnCallResponse(DTPstnCallRequestResponse response) {
        mGalriVanHandler.onApplyPstnCallResponse(response);
    }

    public final void onCheckActivatedUserResponse(DTCheckActivatedUserResponse response) {
        mGalriVanHandler.onCheckActivatedUserResponse(response);
    }

    @Override
    public final void onDeactiveResponse(DTDeactivResponse response) {
        mGalriVanHandler.onDeactiveResponse(response);
    }

    /**
     * The three conference callbacks bypass mGalriVanHandler. Each wraps the response in a new
     * holder and posts it on the default EventBus, so only subscribers to that holder type see it.
     */
    public final void onCreateConferenceCall(DTConferenceCallCreateResponse response) {
        ConferenceCreateHolder conferenceCreateHolder = new ConferenceCreateHolder();
        conferenceCreateHolder.setResponse(response);
        EventBus.getDefault().post(conferenceCreateHolder);
    }

    public final void onCancelConferenceCall(DTConferenceCallCancelResponse response) {
        ConferenceCancelHolder conferenceCancelHolder = new ConferenceCancelHolder();
        conferenceCancelHolder.setResponse(response);
        EventBus.getDefault().post(conferenceCancelHolder);
    }

    public final void onDeleteConferenceCall(DTConferenceCallDeleteResponse response) {
        ConferenceCallDeleteHolder conferenceCallDeleteHolder = new ConferenceCallDeleteHolder();
        conferenceCallDeleteHolder.setResponse(response);
        EventBus.getDefault().post(conferenceCallDeleteHolder);
    }

    @Override
    public final void onDelWebOfflineMessage(DTRestCallBase restCallBase) {
        mGalriVanHandler.onDeleteWebOfflineMessageResponse(restCallBase);

    }

    @Override
    public final void onDeleteGroupResponse(DTDelGroupResponse response) {
        mGalriVanHandler.onDeleteGroupResponse(response);
    }

    @Override
    public final void onDownloadProfileResponse(DTDownloadProfileResponse response) {
        mGalriVanHandler.onDownloadProfileResponse(response);
    }

    @Override
    public final void onGetMyBalanceResponse(DTGetMyBalanceResponse response) {
        mGalriVanHandler.onGetMyBalanceResponse(response);
    }

    public final void onCheckBLADTypesResponse(DTCheckBLADTypesResponse response) {
        // The response must be non-null, because toString() is called on it before anything else.
        TZLog.i(tag, "onCheckBLADTypes " + response.toString());
        // Replaces the whole ad black list with the server's array rather than merging. A null
        // array leaves the list null.
        AdConfig.getInstance().adBlackList = response.blackAdTypes;
    }

    @Override
    public final void onGetInviteLinkResponse(DTGetInviteLinkResponse response) {
        mGalriVanHandler.onGetInviteLinkResponse(response);
    }

    @Override
    public final void onGetCouponListResponse(DTGetCouponListResponse response) {
        mGalriVanHandler.onGetCouponListResponse(response);
    }

    @Override
    public final void onGetNewProductOrderResponse(DTGetNewProductOrderResponse response) {
        mGalriVanHandler.onGetNewProductOrderResponse(response);
    }

    @Override
    public final void onBindEmailWithFacebookResponse(DTRestCallBase response) {
        // Routed to the generic account state handler, not to a handler named after email or
        // Facebook binding.
        mGalriVanHandler.onAccountStateResponse(response);
    }

    @Override
    public final void onBuyUserCallRecordingResponse(DTBuyUserCallRecordingResponse response) {
        mGalriVanHandler.onBuyUserCallRecordingResponse(response);
    }

    @Override
    public final void onForwardCallRecordingResponse(DTForwardCallRecordingResponse response) {
        mGalriVanHandler.onForwardCallRecordingResponse(response);
    }

    @Override
    public final void onDeleteCallRecordingResponse(DTDeleteCallRecordingResponse response) {
        mGalriVanHandler.onDeleteCallRecordingResponse(response);
    }

    @Override
    public final void onDeleteMyHeadImageResponse(DTDeleteMyHeadImgResponse response) {
        mGalriVanHandler.onDeleteMyHeadImageResponse(response);
    }

    public final void onGetGroupHdImageResponse(DTGetGroupHdImageResponse response) {
        mGalriVanHandler.onGetGroupHdImageResponse(response);
    }

    @Override
    public final void onBindSocialAccountResponse(DTRestCallBase response) {
        mGalriVanHandler.onBindSocialAccountResponse(response);
    }

    @Override
    public final void onDeleteContactResponse(DTRestCallBase response) {
        mGalriVanHandler.onDeleteContactResponse(response);
    }

    @Override
    public final void onDeleteFriendListResponse(DTRestCallBase response) {
        mGalriVanHandler.onDeleteFriendListResponse(response);
    }


    @Override
    public final void onCheckNumberStatusResponse(DTRestCallBase response) {
        TZLog.d(tag, "checkNumberStatus Result: " + response);
        mGalriVanHandler.onCheckNumberStatusResponse(response);
    }

    @Override
    public final void onChangeFriendNickname(DTRestCallBase response) {
        mGalriVanHandler.onChangeFriendNicknameResponse(response);

    }

    @Override
    public final void onGetDeviceListResponse(DTGetDeviceListResponse response) {
        mGalriVanHandler.onGetDeviceListResponse(response);
    }

    /**
     * Each inner response is optional and handled on its own. The country list and the final
     * CallRateInfo post run whether or not the inner responses are present.
     */
    public final void onGetPstnInfoResponse(DTGetPstnInfoBusResponse response) {
        TZLog.i(tag, "onGetPstnInfoResponse ");

        // freeSMSInfoResponse may be null
        if (response.freeSMSInfoResponse != null) {
            TZLog.i(tag, "onGetPstnInfoResponse freeSMSInfoResponse " + response.freeSMSInfoResponse.toString());

            TZLog.d("Telos","TpClient GetPstnInfo Response showAd: " + response.freeSMSInfoResponse.canShowAd);

            mGalriVanHandler.onRequestFreeSMSInfoResponse(response.freeSMSInfoResponse);
        }

        if (response.getGroupServiceResponse != null) {
            TZLog.i(tag, "onGetPstnInfoResponse getGroupServiceResponse " + response.getGroupServiceResponse.toString());
            mGalriVanHandler.onGetGroupServiceResponse(response.getGroupServiceResponse);
        }

        // Passed to GaldeRiaNumberManager even when null. Only the log line depends on the
        // null check.
        ArrayList supportCountries = response.supportBicsCountryList;
        GaldeRiaNumberManager.getInstance().setSupportBicsCountries(supportCountries);
        if (supportCountries != null) {
            TZLog.i(tag, "onGetPstnInfoResponse supportBicsCountryList:" + supportCountries.toString());
        } else {
            TZLog.i(tag, "onGetPstnInfoResponse supportBicsCountryList: null.");
        }

        // the server has a newer user setting version, request the user setting
        if (response.userSettingVersionId > VariousStatusPrefs.getUserSettingVersion()){
            UserSettingManager.getInstance().requestUserSetting();
        }

        // Posted on every response, after all the handlers above have run, so subscribers can rely
        // on that state being updated.
        EventBus.getDefault().post(new CallRateInfo(6));

    }

    /**
     * Ad black list, inner responses, block version code and analytics are processed in that
     * order. adBlackList is set first, so the inner handlers already see the new list.
     */
    public final void onGetGwebInfoBusResponse(DTGetGwebInfoBusResponse response) {
        // Overwrites the list with the server array. A null array sets it to null.
        AdConfig.getInstance().adBlackList = response.blackAdTypes;
       /*--- Inner restcalls response from Gweb-info-bus--*/
        DTGetAppUpgradeInfoResponse getAppUpgradeInfoResponse = response.getAppUpgradeInfoResponse;
        if (getAppUpgradeInfoResponse != null) {
            // The upgrade info response is not handled here. It is re-dispatched through the
            // generic onRestCallResponse with command code 557, as if it had arrived as its own
            // call.
            onRestCallResponse(557, getAppUpgradeInfoResponse);

        }

        DTGetConfigVersionCodeListResponse getConfigVersionCodeListResponse = response.getConfigVersionCodeListResponse;
        if (getConfigVersionCodeListResponse != null) {
            // Shares the same handler as a standalone config version code response, so changes to
            // onGetConfigVersionCodeListResponse affect both paths.
            onGetConfigVersionCodeListResponse(getConfigVersionCodeListResponse);
        }

        // Always forwarded together with the response error code, even when an error is set, so
        // the handler must check the code before trusting blockVersionCode.
        mGalriVanHandler.onGetBlockVersionCodeResponse(response.getErrCode(),response.blockVersionCode);

        // The null and length checks only guard the analytics loop. The black list itself was
        // already assigned above.
        if (response.blackAdTypes != null && response.blackAdTypes.length > 0){
            for (int i = 0; i < response.blackAdTypes.length; i++) {
                int adType = response.blackAdTypes[i];
                TZLog.i(tag, "ad type is " + adType);
                String blackEvent = null;
                switch (adType) {
                    case 28:
                        blackEvent = "black_ad_admob";
                        break;
                    case 22:
                        blackEvent = "black_ad_flurry_native";
                        break;
                    case 17:
                        blackEvent = "black_ad_mediabrix";
                        break;
                    // Every type is logged, but only the three listed types produce an analytics
                    // event. Any other type is skipped silently.
                    default:
                        break;
                }

                // One event is logged per matching entry, so a type repeated in the array is
                // counted more than once.
                if (blackEvent != null) {
                    AnalyticsLogger.getInstance().logEventWithDetails("ad_black_list", blackEvent, null, 0L);
                }

            }
        }


    }

    @Override
    public final void onGetConfigVersionCodeListResponse(DTGetConfigVersionCodeListResponse response) {
        mGalriVanHandler.onGetConfigVersionCodeListResponse(response);
    }

    @Override
    public final void onGetPrivateNumberListResponse(DTGetPrivateNumberListResponse response) {
        mGalriVanHandler.onGetPrivateNumberListResponse(response);
    }

    @Override
    public final void onGetNameListForCheckCompletedOfferResponse(DTGetNameListForCheckCompletedOfferResponse response) {
        mGalriVanHandler.onGetNameListForCheckCompletedOfferResponse(response);
    }

    @Override
    public final void onFindNearbyUsersResponse(DTFindNearbyUsersResponse response) {
        mGalriVanHandler.onFindNearbyUsersResponse(response);
    }

    public final void onBlockUnBlockUserResponse(DTBlockUserResponse response) {
        mGalriVanHandler.onBlockUnBlockUserResponse(response);
    }

    @Override
    public final void onGetBlockUserList(DTGetBlockUserListResponse response){
        mGalriVanHandler.onGetBlockUserListResponse(response);
    }

    @Override
    public final void onGetAppFeatureListResponse(DTGetAppFeatureListResponse response){
        mGalriVanHandler.onGetAppFeatureListResponse(response);
    }

    @Override
    public final void onGetPaypalPurchaseQuota(DTGetPaypalPurchaseQuotaResponse response){
        mGalriVanHandler.onGetPaypalPurchaseQuotaResponse(response);
    }

    @Override
    public final void onGetElraniaProductListResponse(DTGetElraniaProductListResponse response){
        mGalriVanHandler.onGetElraniaProductListResponse(response);
    }

    /**
     * Get whether the offers which can be auto launched list from the web server.
     */
    @Override
    public final void onGetAutoLaunchOfferList(DTGetAutoLaunchOfferListResponse response){
        mGalriVanHandler.onGetAutoLaunchOfferListResponse(response);
    }

    /**
     * Get the offer name list from web server.
     */
    @Override
    public final void onGetOfferNameListResponse(DTGetOfferNameListResponse response){
        mGalriVanHandler.onGetOfferNameListResponse(response);
    }

    public void onBillingKeyInfoResponse(BillingKeyInfoResponse response){
        mGalriVanHandler.onBillingKeyInfoResponse(response);
    }

    @Override
    public final void onActivateEmailLaterResponse(DTRestCallBase base) {
        mGalriVanHandler.onActivateEmailLaterResponse(base);
    }

    @Override
    public final void onActivatePhoneNumberResponse(DTRestCallBase base) {
        mGalriVanHandler.onActivatePhoneNumberResponse(base);
    }

    @Override
    public final void onActivatePrimaryPhoneNumberResponse(DTRestCallBase base) {
        mGalriVanHandler.onActivatePrimaryPhoneNumberResponse(base);
    }

    @Override
    public final void onActivateReplacePrimaryPhoneNumberResponse(DTRestCallBase base) {
        mGalriVanHandler.onActivateReplacePrimaryPhoneNumberResponse(base);
    }

    @Override
    public final void onAddGroupResponse(DTAddGroupResponse response) {
        mGalriVanHandler.onAddGroupResponse(response);
    }

    @Override
    public final void onAddToFriendListResponse(DTAddToFriendListResponse response) {
        mGalriVanHandler.onAddToFriendListResponse(response);
    }

    public void onBrainTreePurchaseResponse(DTBrainTreePurchaseResponse response) {
        mGalriVanHandler.onBrainTreePurchaseResponse(response);
    }

    public final void onChangeFreeSMSMode(DTFreeSMSInfoResponse response) {
        mGalriVanHandler.onChangeFreeSMSModeResponse(response);
    }

    @Override
    public final void onChooseDialInNumberResponse(DTRestCallBase base) {
        mGalriVanHandler.onChooseDialInNumberResponse(base);
    }

    @Override
    public final void onClaimMissingCredit(DTRestCallBase base) {
        mGalriVanHandler.onClaimMissingCreditResponse(base);
    }

    /**
     * Responses are routed to exactly one receiver. Either the Telos callback handles them or
     * CommonRestCallManager does, never both.
     */
    public void onCommonRestCallResponse(DTCommonRestCallResponse response) {
        TZLog.i(tag, "onCommonRestCallResponse " + response.toString());
        // The static field is read into a local once, so the null check and the call use the same
        // reference even if mTelosInterface is reassigned meanwhile.
        RateResponseCallback telosInterface = TpClient.mTelosInterface;
        if (telosInterface != null) {
            telosInterface.onCommonRestCallResponse(response);
        } else {
            CommonRestCallManager.dispatchCommonRestCallResponse(response);
        }
    }

    @Override
    public final void onContentObjectCreate(int objectType, long objectId) {
        mGalriVanHandler.onContentObjectCreate(objectType, objectId);
    }

    @Override
    public final void onContentObjectDelete(int objectType, long objectId) {
        mGalriVanHandler.onContentObjectDelete(objectType, objectId);
    }

    public final void onCreateGPInAppOrderResponse(DTGPCreateInAppOrderResponse response) {
        mGalriVanHandler.onCreateGPInAppOrderResponse(response);
    }

    @Override
    public final void onDeleteFriendRelationship(DTRestCallBase base) {
        TZLog.e(tag, "onDeleteFriendRelationship");
    }

    @Override
    public final void onDeleteFriendsResponse(DTDeleteFriendsResponse response) {
        mGalriVanHandler.onDeleteFriendsResponse(response);
    }

    @Override
    public final void onDeletePstnCallRecordResponse(DtPstnCallDeleteRecordResponse response) {
        mGalriVanHandler.onDeletePstnCallRecordResponse(response);
    }

    public final void onDeliverGPPurchaseResponse(DTGPDeliverPurchaseResponse response) {
        mGalriVanHandler.onDeliverGPPurchaseResponse(response);
    }

    @Override
    public final void onDeviceActivation(String deviceId, String deviceName, long userId) {
        mGalriVanHandler.onDeviceActivation(deviceId, deviceName, userId);
    }

    @Override
    public final void onDeviceBindSocial(long userId, int socialType, long socialId, boolean bound) {
        mGalriVanHandler.onDeviceBindSocial(userId, socialType, socialId, bound);
    }

    @Override
    public final void onDeviceDeActive(String deviceId, String deviceName, int reason) {
        mGalriVanHandler.onDeviceDeActive(deviceId, deviceName, reason);
    }

    @Override
    public final void onDevicePresenceChanged(long userId, String deviceId, int presence, int status) {
        mGalriVanHandler.onDevicePresenceChanged(userId, deviceId, presence, status);
    }

    @Override
    public final void onDownloadGroupResponse(DTDownloadGroupResponse response) {
        mGalriVanHandler.onDownloadGroupsResponse(response);
    }

    @Override
    public final void onDownloadHeadImgCmdResponse(DTDownloadHeadImgResponse response) {
        mGalriVanHandler.onDownloadHeadImgCmdResponse(response);
    }

    @Override
    public final void onFindNearbyFriendsResponse(DTFindNearbyFriendsResponse response) {
        mGalriVanHandler.onFindNearbyFriendsResponse(response);
    }

    @Override
    public final void onFollowerListIndication(short listType, short subType, short count, int version) {
        mGalriVanHandler.onFollowerListIndication(listType, subType, count, version);
    }

    @Override
    public final void onFriendActivation(long userId, String displayName, String address, boolean activated) {
        mGalriVanHandler.onFriendActivation(userId, displayName, address, activated);
    }

    @Override
    public final void onFriendBindSocial(long userId, long socialId, int socialType, String socialName, boolean bound) {
        mGalriVanHandler.onFriendBindSocial(userId, socialId, socialType, socialName, bound);
    }

    @Override
    public final void onGetAdListResponse(DTGetAdListResponse response) {
        mGalriVanHandler.onGetAdListResponse(response);
    }

    @Override
    public final void onGetConfigPropertyListResponse(DTGetConfigPropertyListResponse response) {
        mGalriVanHandler.onGetConfigPropertyListResponse(response);
    }

    @Override
    public final void onGetDailyCheckinUserInfoResponse(DTGetDailyCheckinUserInfoResponse response) {
        mGalriVanHandler.onGetDailyCheckinUserInfoResponse(response);
    }

    @Override
    public final void onGetDeviceAppVersionOfUsersResponse(DTGetDeviceAppVersionOfUsersResponse response) {
        mGalriVanHandler.onGetDeviceAppVersionOfUsersResponse(response);
    }

    @Override
    public final void onGetFollowListInfoResponse(DTGetFollowListInfoResponse response) {
        mGalriVanHandler.onGetFollowListInfoResponse(response);
    }

    @Override
    public final void onGetGroupOwnerResponse(DTGetGroupOwnerResponse response) {
        mGalriVanHandler.onGetGroupOwnerResponse(response);
    }

    @Override
    public final void onGetSMSGatewayResponse(DTGetSMSGatewayResponse response) {
        mGalriVanHandler.onGetSMSGatewayResponse(response);
    }

}
