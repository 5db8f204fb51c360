package app.galrivan;

import app.checkin.CouponManager;
import app.core.ChatEventDispatcher;
import me.elrania.app.im.datatype.BillingKeyInfoResponse;
import me.elrania.app.im.datatype.DTAntiFraudResponse;
import me.elrania.app.im.datatype.DTBlockUserResponse;
import me.elrania.app.im.datatype.DTFreeSMSInfoResponse;
import me.elrania.app.im.datatype.DTGPCreateInAppOrderResponse;
import me.elrania.app.im.datatype.DTGPDeliverPurchaseResponse;
import me.elrania.app.im.datatype.DTGPPurchaseFailedResponse;
import me.elrania.app.im.datatype.DTGPVerifyPurchaseDataResponse;
import me.elrania.app.im.datatype.DTGetCheckinLevelResponse;
import me.elrania.app.im.datatype.DTGetDoDailyCheckinResponse;
import me.elrania.app.im.datatype.DTGetGroupHdImageResponse;
import me.elrania.app.im.datatype.DTGetPhoneNumberPriceListResponse;
import me.elrania.app.im.datatype.DTGetUserHdImageResponse;
import me.elrania.app.im.datatype.DTInteTopupCheckCountryResponse;
import me.elrania.app.im.datatype.DTInteTopupCheckUserEnableResponse;
import me.elrania.app.im.datatype.DTInteTopupChooseProductResponse;
import me.elrania.app.im.datatype.DTInteTopupGetProductListResponse;
import me.elrania.app.im.datatype.DTInteTopupGetPromotionCountryListResponse;
import me.elrania.app.im.datatype.DTModifyPasswordResponse;
import me.elrania.app.im.datatype.DTPurchaseAdvancedPlanResponse;
import me.elrania.app.im.datatype.DTQueryRateInfoResponse;
import me.elrania.app.im.datatype.DTRecoverPasswordResponse;
import me.elrania.app.im.datatype.DTSetupPasswordResponse;
import me.elrania.app.im.datatype.DTUpdateClientLinkResponse;
import me.elrania.app.im.datatype.DTUpdateGroupHdImageResponse;
import me.elrania.app.im.datatype.DTUpdateUserHdImageResponse;
import me.elrania.app.im.datatype.DTUploadAdDataResponse;
import me.elrania.app.im.datatype.DTUploadCallAndSmsRecordsResponse;
import me.elrania.app.im.datatype.DTVerifyAccessCodeResponse;
import me.syvovik.app.im.datatype.DTActivateFacebookResponse;
import me.syvovik.app.im.datatype.DTActivationResponse;
import me.syvovik.app.im.datatype.DTAdRewardResponse;
import me.syvovik.app.im.datatype.DTAddGroupResponse;
import me.syvovik.app.im.datatype.DTAddToFriendListResponse;
import me.syvovik.app.im.datatype.DTBrainTreePurchaseResponse;
import me.syvovik.app.im.datatype.DTBuyUserCallRecordingResponse;
import me.syvovik.app.im.datatype.DTCheckActivatedUserResponse;
import me.syvovik.app.im.datatype.DTCheckGoogleVoiceNumberPortStatusResponse;
import me.syvovik.app.im.datatype.DTCheckGoogleVoiceNumberResponse;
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
import me.syvovik.app.im.datatype.DTGetDeviceConfigResponse;
import me.syvovik.app.im.datatype.DTGetDeviceListResponse;
import me.syvovik.app.im.datatype.DTGetElraniaProductListResponse;
import me.syvovik.app.im.datatype.DTGetFollowListInfoResponse;
import me.syvovik.app.im.datatype.DTGetGroupOwnerResponse;
import me.syvovik.app.im.datatype.DTGetGroupServiceResponse;
import me.syvovik.app.im.datatype.DTGetInviteLinkResponse;
import me.syvovik.app.im.datatype.DTGetMyBalanceResponse;
import me.syvovik.app.im.datatype.DTGetNameListForCheckCompletedOfferResponse;
import me.syvovik.app.im.datatype.DTGetNewProductOrderResponse;
import me.syvovik.app.im.datatype.DTGetOWTipConfigResponse;
import me.syvovik.app.im.datatype.DTGetOfferNameListResponse;
import me.syvovik.app.im.datatype.DTGetPaypalPurchaseQuotaResponse;
import me.syvovik.app.im.datatype.DTGetPrivateNumberListResponse;
import me.syvovik.app.im.datatype.DTGetPurchaseQuotaResponse;
import me.syvovik.app.im.datatype.DTGetSMSGatewayExResponse;
import me.syvovik.app.im.datatype.DTGetSMSGatewayResponse;
import me.syvovik.app.im.datatype.DTGetUserCallRecordingsResponse;
import me.syvovik.app.im.datatype.DTGetUserCheckinHistoryResponse;
import me.syvovik.app.im.datatype.DTGetVirtualProductListResponse;
import me.syvovik.app.im.datatype.DTGetWebOfflineMessageResponse;
import me.syvovik.app.im.datatype.DTGiftSendResponse;
import me.syvovik.app.im.datatype.DTLoginResponse;
import me.syvovik.app.im.datatype.DTNotifyPaypalPurchaseResultResponse;
import me.syvovik.app.im.datatype.DTOrderPrivateNumberResponse;
import me.syvovik.app.im.datatype.DTOrderVoicemailResponse;
import me.syvovik.app.im.datatype.DTPrepareLocalCallInfoResponse;
import me.syvovik.app.im.datatype.DTPstnCallRequestResponse;
import me.syvovik.app.im.datatype.DTQueryBindedEmailResponse;
import me.syvovik.app.im.datatype.DTQueryCallerNumberResponse;
import me.syvovik.app.im.datatype.DTQueryEmailValidatedResponse;
import me.syvovik.app.im.datatype.DTQueryHasMadeCallResponse;
import me.syvovik.app.im.datatype.DTQueryHasPurchasedCreditsResponse;
import me.syvovik.app.im.datatype.DTQueryPSTNCallRecordResponse;
import me.syvovik.app.im.datatype.DTQueryRegistedPhoneNumberResponse;
import me.syvovik.app.im.datatype.DTQuerySocialContactsResponse;
import me.syvovik.app.im.datatype.DTQuerySystemContactsResponse;
import me.syvovik.app.im.datatype.DTQuitGroupResponse;
import me.syvovik.app.im.datatype.DTRegisterPhoneNumberResponse;
import me.syvovik.app.im.datatype.DTRegisterResponse;
import me.syvovik.app.im.datatype.DTReplaceRegisterPrimaryPhoneNumberResponse;
import me.syvovik.app.im.datatype.DTRequestDialInNumberResponse;
import me.syvovik.app.im.datatype.DTRequestElraniaIDResponse;
import me.syvovik.app.im.datatype.DTRequestFriendListResponse;
import me.syvovik.app.im.datatype.DTRequestFriendsPresenceResponse;
import me.syvovik.app.im.datatype.DTRequestNXXListResponse;
import me.syvovik.app.im.datatype.DTRequestPrivateNumberResponse;
import me.syvovik.app.im.datatype.DTRequestSpecialNumberListResponse;
import me.syvovik.app.im.datatype.DTResignCallRecordingURLResponse;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.datatype.DTSearchUserResponse;
import me.syvovik.app.im.datatype.DTSetGroupBackgrounImageUrlResponse;
import me.syvovik.app.im.datatype.DTSetupBuddyPairResponse;
import me.syvovik.app.im.datatype.DTUpdateGroupNameResponse;
import me.syvovik.app.im.datatype.DTUpdateGroupUsersResponse;
import me.syvovik.app.im.datatype.DTUpdateMyHeadImgResponse;
import me.syvovik.app.im.datatype.DTUpdateSocialContactsResponse;
import me.syvovik.app.im.datatype.DTUpdateSystemContactsResponse;
import me.syvovik.app.im.datatype.DTUploadLocalLorviLorListResponse;
import me.syvovik.app.im.datatype.DTUploadMyProfileResponse;
import me.syvovik.app.im.datatype.DTValidateInviteBonusResponse;
import me.syvovik.app.im.datatype.DtPstnCallDeleteRecordResponse;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;

/**
 * Where TpClient hands every answer and indication from the service. This base puts each callback
 * on the EventBus, as an {@link Event} naming the callback with its arguments, and also the
 * response object itself when the callback carries one, for any screen that subscribes.
 * GalriVanRouter, the handler TpClient uses, adds the routing to the managers that own each flow.
 * Each method's parameter names the service's answer; a few take the common base type where the
 * answer's own class is not in the build yet.
 */
public class GalriVanHandler {
    private static final String TAG = "GalriVanHandler";

    /** One callback from the service: its name and arguments. */
    public static class Event {
        public final String name;
        public final Object[] args;

        public Event(String name, Object[] args) {
            this.name = name;
            this.args = args;
        }

        public Object getArg(int index) {
            return args != null && index >= 0 && index < args.length ? args[index] : null;
        }

        @Override
        public String toString() {
            return "GalriVanHandler.Event{" + name + ", " + java.util.Arrays.toString(args) + "}";
        }
    }

    public GalriVanHandler() {
    }

    protected void post(String name, Object... args) {
        try {
            org.greenrobot.eventbus.EventBus bus = org.greenrobot.eventbus.EventBus.getDefault();
            bus.post(new Event(name, args));
            if (args != null && args.length == 1 && args[0] != null && !(args[0] instanceof String)
                    && !(args[0] instanceof Number) && !(args[0] instanceof Boolean)) {
                bus.post(args[0]);
            }
        } catch (RuntimeException e) {
            TZLog.e(TAG, name + " subscriber failed " + e);
        }
    }

    public void onAccountStateResponse(DTRestCallBase response) {
        post("onAccountStateResponse", response);
    }

    public void onActivateEmailLaterResponse(DTRestCallBase response) {
        post("onActivateEmailLaterResponse", response);
    }

    public void onActivateEmailReplaceResponse(DTRestCallBase response) {
        post("onActivateEmailReplaceResponse", response);
    }

    public void onActivateEmailResponse(DTActivationResponse response) {
        post("onActivateEmailResponse", response);
    }

    public void onActivatePasswordResponse(DTActivationResponse response) {
        post("onActivatePasswordResponse", response);
    }

    public void onActivatePhoneNumberResponse(DTRestCallBase response) {
        post("onActivatePhoneNumberResponse", response);
    }

    public void onActivatePrimaryPhoneNumberResponse(DTRestCallBase response) {
        post("onActivatePrimaryPhoneNumberResponse", response);
    }

    public void onActivateReplacePrimaryPhoneNumberResponse(DTRestCallBase response) {
        post("onActivateReplacePrimaryPhoneNumberResponse", response);
    }

    public void onActivatedUserChecked(DTCheckActivatedUserResponse response) {
        post("onActivatedUserChecked", response);
    }

    public void onActivationBaseResponse(DTRestCallBase response) {
        post("onActivationBaseResponse", response);
    }

    public void onActivationFacebookResponse(DTActivateFacebookResponse response) {
        post("onActivationFacebookResponse", response);
    }

    public void onActivationResponse(DTActivationResponse response) {
        post("onActivationResponse", response);
    }

    public void onAddFavoriteUserResponse(Object response) {
        post("onAddFavoriteUserResponse", response);
    }

    public void onAddGroupResponse(DTAddGroupResponse response) {
        post("onAddGroupResponse", response);
    }

    public void onAddToFriendListResponse(DTAddToFriendListResponse response) {
        post("onAddToFriendListResponse", response);
    }

    public void onAntiFraudResponse(DTAntiFraudResponse response) {
        post("onAntiFraudResponse", response);
    }

    public void onApplyPstnCallResponse(DTPstnCallRequestResponse response) {
        post("onApplyPstnCallResponse", response);
    }

    public void onBillingKeyInfoResponse(BillingKeyInfoResponse response) {
        post("onBillingKeyInfoResponse", response);
    }

    public void onBindSocialAccountResponse(DTRestCallBase response) {
        post("onBindSocialAccountResponse", response);
    }

    public void onBlockSearchMeResponse(DTRestCallBase response) {
        post("onBlockSearchMeResponse", response);
    }

    public void onBlockUnBlockUserResponse(DTBlockUserResponse response) {
        post("onBlockUnBlockUserResponse", response);
    }

    public void onBrainTreePurchaseResponse(DTBrainTreePurchaseResponse response) {
        post("onBrainTreePurchaseResponse", response);
    }

    public void onBuyUserCallRecordingResponse(DTBuyUserCallRecordingResponse response) {
        post("onBuyUserCallRecordingResponse", response);
    }

    public void onCancelPortGoogleVoiceNumberResponse(DTRestCallBase response) {
        post("onCancelPortGoogleVoiceNumberResponse", response);
    }

    public void onChangeFreeSMSModeResponse(DTFreeSMSInfoResponse response) {
        post("onChangeFreeSMSModeResponse", response);
    }

    public void onChangeFriendNicknameResponse(DTRestCallBase response) {
        post("onChangeFriendNicknameResponse", response);
    }

    public void onCheckActivatedUserResponse(DTCheckActivatedUserResponse response) {
        post("onCheckActivatedUserResponse", response);
    }

    public void onCheckAdPlacementInfoResponse(Object response) {
        post("onCheckAdPlacementInfoResponse", response);
    }

    public void onCheckCountryResponse(DTInteTopupCheckCountryResponse response) {
        post("onCheckCountryResponse", response);
    }

    public void onCheckGoogleVoiceNumberPortStatusResponse(DTCheckGoogleVoiceNumberPortStatusResponse response) {
        post("onCheckGoogleVoiceNumberPortStatusResponse", response);
    }

    public void onCheckGoogleVoiceNumberResponse(DTCheckGoogleVoiceNumberResponse response) {
        post("onCheckGoogleVoiceNumberResponse", response);
    }

    public void onCheckNumberStatusResponse(DTRestCallBase response) {
        post("onCheckNumberStatusResponse", response);
    }

    public void onCheckUserEnableResponse(DTInteTopupCheckUserEnableResponse response) {
        post("onCheckUserEnableResponse", response);
    }

    public void onChooseDialInNumberResponse(DTRestCallBase response) {
        post("onChooseDialInNumberResponse", response);
    }

    public void onChooseProductResponse(DTInteTopupChooseProductResponse response) {
        post("onChooseProductResponse", response);
    }

    public void onClaimMissingCreditResponse(DTRestCallBase response) {
        post("onClaimMissingCreditResponse", response);
    }

    public void onContentObjectCreate(int objectType, long objectId) {
        post("onContentObjectCreate", objectType, objectId);
    }

    public void onContentObjectDelete(int objectType, long objectId) {
        post("onContentObjectDelete", objectType, objectId);
    }

    public void onContentObjectUpdate(int pingCode, long sendTime, long recvTime) {
        post("onContentObjectUpdate", pingCode, sendTime, recvTime);
    }

    public void onCreateGPInAppOrderResponse(DTGPCreateInAppOrderResponse response) {
        post("onCreateGPInAppOrderResponse", response);
    }

    public void onDeactivateSpecifiedDeviceResponse(DTRestCallBase response) {
        post("onDeactivateSpecifiedDeviceResponse", response);
    }

    public void onDeactiveResponse(DTDeactivResponse response) {
        post("onDeactiveResponse", response);
    }

    public void onDeleteCallRecordingResponse(DTDeleteCallRecordingResponse response) {
        post("onDeleteCallRecordingResponse", response);
    }

    public void onDeleteContactResponse(DTRestCallBase response) {
        post("onDeleteContactResponse", response);
    }

    public void onDeleteFavoriteUserResponse(Object response) {
        post("onDeleteFavoriteUserResponse", response);
    }

    public void onDeleteFriendListResponse(DTRestCallBase response) {
        post("onDeleteFriendListResponse", response);
    }

    public void onDeleteFriendsResponse(DTDeleteFriendsResponse response) {
        post("onDeleteFriendsResponse", response);
    }

    public void onDeleteGroupResponse(DTDelGroupResponse response) {
        post("onDeleteGroupResponse", response);
    }

    public void onDeleteMyHeadImageResponse(DTDeleteMyHeadImgResponse response) {
        post("onDeleteMyHeadImageResponse", response);
    }

    public void onDeletePrivateNumberResponse(DTRestCallBase response) {
        post("onDeletePrivateNumberResponse", response);
    }

    public void onDeletePstnCallRecordResponse(DtPstnCallDeleteRecordResponse response) {
        post("onDeletePstnCallRecordResponse", response);
    }

    public void onDeleteWebOfflineMessageResponse(DTRestCallBase response) {
        post("onDeleteWebOfflineMessageResponse", response);
    }

    public void onDeliverGPPurchaseResponse(DTGPDeliverPurchaseResponse response) {
        post("onDeliverGPPurchaseResponse", response);
    }

    public void onDeviceActivation(String deviceId, String deviceName, long userId) {
        post("onDeviceActivation", deviceId, deviceName, userId);
    }

    public void onDeviceBindSocial(long userId, int socialType, long socialId, boolean bound) {
        post("onDeviceBindSocial", userId, socialType, socialId, bound);
    }

    public void onDeviceDeActive(String deviceId, String deviceName, int reason) {
        post("onDeviceDeActive", deviceId, deviceName, reason);
    }

    public void onDevicePresenceChanged(long userId, String deviceId, int presence, int status) {
        post("onDevicePresenceChanged", userId, deviceId, presence, status);
    }

    public void onDownloadGroupsResponse(DTDownloadGroupResponse response) {
        post("onDownloadGroupsResponse", response);
    }

    public void onDownloadHeadImgCmdResponse(DTDownloadHeadImgResponse response) {
        post("onDownloadHeadImgCmdResponse", response);
    }

    public void onDownloadProfileResponse(DTDownloadProfileResponse response) {
        post("onDownloadProfileResponse", response);
    }

    public void onEmailReplaceResponse(DTRestCallBase response) {
        post("onEmailReplaceResponse", response);
    }

    public void onFindNearbyFriendsResponse(DTFindNearbyFriendsResponse response) {
        post("onFindNearbyFriendsResponse", response);
    }

    public void onFindNearbyUsersResponse(DTFindNearbyUsersResponse response) {
        post("onFindNearbyUsersResponse", response);
    }

    public void onFollowerListIndication(short listType, short subType, short count, int version) {
        post("onFollowerListIndication", listType, subType, count, version);
    }

    public void onForwardCallRecordingResponse(DTForwardCallRecordingResponse response) {
        post("onForwardCallRecordingResponse", response);
    }

    public void onForwardedResponse(DTRestCallBase response) {
        post("onForwardedResponse", response);
    }

    public void onFriendActivation(long p0, String p1, String p2, boolean p3) {
        post("onFriendActivation", p0, p1, p2, p3);
    }

    public void onFriendBindSocial(long userId, long socialId, int socialType, String socialName, boolean bound) {
        post("onFriendBindSocial", userId, socialId, socialType, socialName, bound);
    }

    public void onGetAdListResponse(DTGetAdListResponse response) {
        post("onGetAdListResponse", response);
    }

    public void onGetAdOfferwallResponse(Object response) {
        post("onGetAdOfferwallResponse", response);
    }

    public void onGetAdPlacementInfoResponse(Object response) {
        post("onGetAdPlacementInfoResponse", response);
    }

    public void onGetAppFeatureListResponse(DTGetAppFeatureListResponse response) {
        post("onGetAppFeatureListResponse", response);
    }

    public void onGetAppIDConfigListResponse(Object response) {
        post("onGetAppIDConfigListResponse", response);
    }

    public void onGetAppUpgradeInfo(DTGetAppUpgradeInfoResponse response) {
        post("onGetAppUpgradeInfo", response);
    }

    public void onGetAutoLaunchOfferListResponse(DTGetAutoLaunchOfferListResponse response) {
        post("onGetAutoLaunchOfferListResponse", response);
    }

    public void onGetBlockUserListResponse(DTGetBlockUserListResponse response) {
        post("onGetBlockUserListResponse", response);
    }

    public void onGetBlockVersionCodeResponse(int errorCode, long blockVersionCode) {
        post("onGetBlockVersionCodeResponse", errorCode, blockVersionCode);
    }

    public void onGetChargeHistoryResponse(DTRestCallBase response) {
        post("onGetChargeHistoryResponse", response);
    }

    public void onGetCheckinLevelResponse(DTGetCheckinLevelResponse response) {
        post("onGetCheckinLevelResponse", response);
    }

    public void onGetConfigPropertyListResponse(DTGetConfigPropertyListResponse response) {
        post("onGetConfigPropertyListResponse", response);
    }

    public void onGetConfigVersionCodeListResponse(DTGetConfigVersionCodeListResponse response) {
        post("onGetConfigVersionCodeListResponse", response);
    }

    /** The coupon list also replaces the kept coupons (CouponManager), which tells the get-credits screen. */
    public void onGetCouponListResponse(DTGetCouponListResponse response) {
        post("onGetCouponListResponse", response);
        CouponManager.getInstance().onCouponListResponse(response);
    }

    public void onGetDailyCheckinUserInfoResponse(DTGetDailyCheckinUserInfoResponse response) {
        post("onGetDailyCheckinUserInfoResponse", response);
    }

    public void onGetDeviceAppVersionOfUsersResponse(DTGetDeviceAppVersionOfUsersResponse response) {
        post("onGetDeviceAppVersionOfUsersResponse", response);
    }

    public void onGetDeviceConfigResponse(DTGetDeviceConfigResponse response) {
        post("onGetDeviceConfigResponse", response);
    }

    public void onGetDeviceListResponse(DTGetDeviceListResponse response) {
        post("onGetDeviceListResponse", response);
    }

    public void onGetDoDailyCheckinResponse(DTGetDoDailyCheckinResponse response) {
        post("onGetDoDailyCheckinResponse", response);
    }

    public void onGetElraniaProductListResponse(DTGetElraniaProductListResponse response) {
        post("onGetElraniaProductListResponse", response);
    }

    public void onGetFavoriteUserListResponse(Object response) {
        post("onGetFavoriteUserListResponse", response);
    }

    public void onGetFollowListInfoResponse(DTGetFollowListInfoResponse response) {
        post("onGetFollowListInfoResponse", response);
    }

    public void onGetGroupHdImageResponse(DTGetGroupHdImageResponse response) {
        post("onGetGroupHdImageResponse", response);
    }

    public void onGetGroupOwnerResponse(DTGetGroupOwnerResponse response) {
        post("onGetGroupOwnerResponse", response);
    }

    public void onGetGroupServiceResponse(DTGetGroupServiceResponse response) {
        post("onGetGroupServiceResponse", response);
    }

    public void onGetInviteLinkResponse(DTGetInviteLinkResponse response) {
        post("onGetInviteLinkResponse", response);
    }

    public void onGetMyBalanceResponse(DTGetMyBalanceResponse response) {
        post("onGetMyBalanceResponse", response);
    }

    public void onGetNameListForCheckCompletedOfferResponse(DTGetNameListForCheckCompletedOfferResponse response) {
        post("onGetNameListForCheckCompletedOfferResponse", response);
    }

    public void onGetNewOfferConversationRateResponse(Object response) {
        post("onGetNewOfferConversationRateResponse", response);
    }

    public void onGetNewOfferDetailInfoResponse(Object response) {
        post("onGetNewOfferDetailInfoResponse", response);
    }

    public void onGetNewProductOrderResponse(DTGetNewProductOrderResponse response) {
        post("onGetNewProductOrderResponse", response);
    }

    public void onGetOWTipConfigResponse(DTGetOWTipConfigResponse response) {
        post("onGetOWTipConfigResponse", response);
    }

    public void onGetOfferNameListResponse(DTGetOfferNameListResponse response) {
        post("onGetOfferNameListResponse", response);
    }

    public void onGetOfferPackageNameResponse(Object response) {
        post("onGetOfferPackageNameResponse", response);
    }

    public void onGetPaypalPurchaseQuotaResponse(DTGetPaypalPurchaseQuotaResponse response) {
        post("onGetPaypalPurchaseQuotaResponse", response);
    }

    public void onGetPhoneNumberPriceListResponse(DTGetPhoneNumberPriceListResponse response) {
        post("onGetPhoneNumberPriceListResponse", response);
    }

    public void onGetPrivateNumberListResponse(DTGetPrivateNumberListResponse response) {
        post("onGetPrivateNumberListResponse", response);
    }

    public void onGetProductListResponse(DTInteTopupGetProductListResponse response) {
        post("onGetProductListResponse", response);
    }

    public void onGetPromotionCountryListResponse(DTInteTopupGetPromotionCountryListResponse response) {
        post("onGetPromotionCountryListResponse", response);
    }

    public void onGetPurchaseQuotaResponse(DTGetPurchaseQuotaResponse response) {
        post("onGetPurchaseQuotaResponse", response);
    }

    public void onGetSMSGatewayExResponse(DTGetSMSGatewayExResponse response) {
        post("onGetSMSGatewayExResponse", response);
    }

    public void onGetSMSGatewayResponse(DTGetSMSGatewayResponse response) {
        post("onGetSMSGatewayResponse", response);
    }

    public void onGetUserCallRecordingsResponse(DTGetUserCallRecordingsResponse response) {
        post("onGetUserCallRecordingsResponse", response);
    }

    public void onGetUserCheckinHistoryResponse(DTGetUserCheckinHistoryResponse response) {
        post("onGetUserCheckinHistoryResponse", response);
    }

    public void onGetUserHdImageResponse(DTGetUserHdImageResponse response) {
        post("onGetUserHdImageResponse", response);
    }

    public void onGetUserSettingResponse(DTRestCallBase response) {
        post("onGetUserSettingResponse", response);
    }

    public void onGetVirtualProductListResponse(DTGetVirtualProductListResponse response) {
        post("onGetVirtualProductListResponse", response);
    }

    public void onGetWebOfflineMessageResponse(DTGetWebOfflineMessageResponse response) {
        post("onGetWebOfflineMessageResponse", response);
    }

    /** Also to ChatEventDispatcher under 1287, where the gift screen listens for it. */
    public void onGiftSendResponse(DTGiftSendResponse response) {
        post("onGiftSendResponse", response);
        ChatEventDispatcher.getInstance().dispatchToListener(1287, response);
    }

    public void onGroupChangeIndication(long groupId, int indicationCode) {
        post("onGroupChangeIndication", groupId, indicationCode);
    }

    public void onLockSelectedNumberResponse(DTRestCallBase response) {
        post("onLockSelectedNumberResponse", response);
    }

    public void onLoginResponse(DTLoginResponse response) {
        post("onLoginResponse", response);
    }

    public void onMarkGoogleVoiceNumberUsedResponse(DTRestCallBase response) {
        post("onMarkGoogleVoiceNumberUsedResponse", response);
    }

    public void onMessageDelivered(long messageId, boolean delivered) {
        post("onMessageDelivered", messageId, delivered);
    }

    public void onMessageIn(DTMessage message) {
        post("onMessageIn", message);
    }

    public void onModifyPasswordResponse(DTModifyPasswordResponse response) {
        post("onModifyPasswordResponse", response);
    }

    public void onNotifyAdServerPrepareOfferwallResponse(Object response) {
        post("onNotifyAdServerPrepareOfferwallResponse", response);
    }

    public void onNotifyPaypalPurchaseResultResponse(DTNotifyPaypalPurchaseResultResponse response) {
        post("onNotifyPaypalPurchaseResultResponse", response);
    }

    public void onNotifyResponse(DTRestCallBase response) {
        post("onNotifyResponse", response);
    }

    public void onOrderPrivateNumberResponse(DTOrderPrivateNumberResponse response) {
        post("onOrderPrivateNumberResponse", response);
    }

    /** Also to ChatEventDispatcher under 1541, where the voicemail and mute screens listen for it. */
    public void onOrderVoicemailResponse(DTOrderVoicemailResponse response) {
        post("onOrderVoicemailResponse", response);
        ChatEventDispatcher.getInstance().dispatchToListener(1541, response);
    }

    public void onPortGoogleVoiceNumberResponse(DTRestCallBase response) {
        post("onPortGoogleVoiceNumberResponse", response);
    }

    public void onPostMyPositionResponse(DTRestCallBase response) {
        post("onPostMyPositionResponse", response);
    }

    public void onPrepareAdPlacementInfoResponse(Object response) {
        post("onPrepareAdPlacementInfoResponse", response);
    }

    public void onPrepareLocalCallInfoResponse(DTPrepareLocalCallInfoResponse response) {
        post("onPrepareLocalCallInfoResponse", response);
    }

    /** Also to ChatEventDispatcher under 2052, where the number settings screens listen for it. */
    public void onPrivateNumberSettingResponse(DTRestCallBase response) {
        post("onPrivateNumberSettingResponse", response);
        ChatEventDispatcher.getInstance().dispatchToListener(2052, response);
    }

    public void onPstnCallRequestResponse(DTPstnCallRequestResponse response) {
        post("onPstnCallRequestResponse", response);
    }

    public void onPurchaseAdvancedPlanProductResponse(DTPurchaseAdvancedPlanResponse response) {
        post("onPurchaseAdvancedPlanProductResponse", response);
    }

    public void onPurchaseFailedResponse(DTGPPurchaseFailedResponse response) {
        post("onPurchaseFailedResponse", response);
    }

    public void onQueryBindedEmailResponse(DTQueryBindedEmailResponse response) {
        post("onQueryBindedEmailResponse", response);
    }

    public void onQueryCallerNumberResponse(DTQueryCallerNumberResponse response) {
        post("onQueryCallerNumberResponse", response);
    }

    public void onQueryEmailValidatedResponse(DTQueryEmailValidatedResponse response) {
        post("onQueryEmailValidatedResponse", response);
    }

    /** Also to ChatEventDispatcher under 2134, where the get-credits screen listens for it. */
    public void onQueryHasMadeCallResponse(DTQueryHasMadeCallResponse response) {
        post("onQueryHasMadeCallResponse", response);
        ChatEventDispatcher.getInstance().dispatchToListener(2134, response);
    }

    /** Also to ChatEventDispatcher under 2133, where the get-credits screen listens for it. */
    public void onQueryHasPurchasedCreditsResponse(DTQueryHasPurchasedCreditsResponse response) {
        post("onQueryHasPurchasedCreditsResponse", response);
        ChatEventDispatcher.getInstance().dispatchToListener(2133, response);
    }

    public void onQueryPSTNCallRecordResponse(DTQueryPSTNCallRecordResponse response) {
        post("onQueryPSTNCallRecordResponse", response);
    }

    public void onQueryRateInfoResponse(DTQueryRateInfoResponse response) {
        post("onQueryRateInfoResponse", response);
    }

    public void onQueryRegistedPhoneNumberResponse(DTQueryRegistedPhoneNumberResponse response) {
        post("onQueryRegistedPhoneNumberResponse", response);
    }

    public void onQueryRtcServerListResponse(DTRestCallBase response) {
        post("onQueryRtcServerListResponse", response);
    }

    public void onQuerySocialContactsResponse(DTQuerySocialContactsResponse response) {
        post("onQuerySocialContactsResponse", response);
    }

    public void onQuerySystemContactsResponse(DTQuerySystemContactsResponse response) {
        post("onQuerySystemContactsResponse", response);
    }

    public void onQuitGroupResponse(DTQuitGroupResponse response) {
        post("onQuitGroupResponse", response);
    }

    public void onReactivateGoogleVoiceNumberResponse(DTRestCallBase response) {
        post("onReactivateGoogleVoiceNumberResponse", response);
    }

    public void onRecoverPasswordResponse(DTRecoverPasswordResponse response) {
        post("onRecoverPasswordResponse", response);
    }

    public void onRegisterEmailResponse(DTRestCallBase response) {
        post("onRegisterEmailResponse", response);
    }

    public void onRegisterPhoneNumberResponse(DTRegisterPhoneNumberResponse response) {
        post("onRegisterPhoneNumberResponse", response);
    }

    public void onRegisterPrimaryPhoneNumberResponse(DTRegisterPhoneNumberResponse response) {
        post("onRegisterPrimaryPhoneNumberResponse", response);
    }

    public void onRegisterPushTokenResponse(DTRestCallBase response) {
        post("onRegisterPushTokenResponse", response);
    }

    public void onRegisterResponse(DTRegisterResponse response) {
        post("onRegisterResponse", response);
    }

    public void onReplaceRegisterPrimaryPhoneNumberResponse(DTReplaceRegisterPrimaryPhoneNumberResponse response) {
        post("onReplaceRegisterPrimaryPhoneNumberResponse", response);
    }

    public void onRequestAllFriendsPresenceResponse(DTRequestFriendsPresenceResponse response) {
        post("onRequestAllFriendsPresenceResponse", response);
    }

    public void onRequestDialInNumberResponse(DTRequestDialInNumberResponse response) {
        post("onRequestDialInNumberResponse", response);
    }

    public void onRequestElraniaIDResponse(DTRequestElraniaIDResponse response) {
        post("onRequestElraniaIDResponse", response);
    }

    public void onRequestFreeSMSInfoResponse(DTFreeSMSInfoResponse response) {
        post("onRequestFreeSMSInfoResponse", response);
    }

    public void onRequestFriendListResponse(DTRequestFriendListResponse response) {
        post("onRequestFriendListResponse", response);
    }

    public void onRequestNXXListResponse(DTRequestNXXListResponse response) {
        post("onRequestNXXListResponse", response);
    }

    public void onRequestPrivateNumberResponse(DTRequestPrivateNumberResponse response) {
        post("onRequestPrivateNumberResponse", response);
    }

    public void onRequestSpecialNumberListResponse(DTRequestSpecialNumberListResponse response) {
        post("onRequestSpecialNumberListResponse", response);
    }

    public void onResignCallRecordURLResponse(DTResignCallRecordingURLResponse response) {
        post("onResignCallRecordURLResponse", response);
    }

    public void onRewardAdResponse(DTAdRewardResponse response) {
        post("onRewardAdResponse", response);
    }

    public void onRtcServerListRefreshed(DTRestCallBase response) {
        post("onRtcServerListRefreshed", response);
    }

    public void onSearchUserResponse(DTSearchUserResponse response) {
        post("onSearchUserResponse", response);
    }

    public void onSendEmailInviteResponse(DTRestCallBase response) {
        post("onSendEmailInviteResponse", response);
    }

    public void onSendLoveResponse(DTRestCallBase response) {
        post("onSendLoveResponse", response);
    }

    public void onSendToInviteeResponse(DTRestCallBase response) {
        post("onSendToInviteeResponse", response);
    }

    public void onSetGroupBackgroundImageUrlResponse(DTSetGroupBackgrounImageUrlResponse response) {
        post("onSetGroupBackgroundImageUrlResponse", response);
    }

    public void onSetPushNotificationSettingResponse(DTRestCallBase response) {
        post("onSetPushNotificationSettingResponse", response);
    }

    public void onSetupBuddyPairResponse(DTSetupBuddyPairResponse response) {
        post("onSetupBuddyPairResponse", response);
    }

    public void onSetupPasswordResponse(DTSetupPasswordResponse response) {
        post("onSetupPasswordResponse", response);
    }

    public void onShareElraniaToSocialResponse(DTRestCallBase response) {
        post("onShareElraniaToSocialResponse", response);
    }

    public void onSyncResponse(DTRestCallBase response) {
        post("onSyncResponse", response);
    }

    public void onTopupBaseResponse(DTRestCallBase response) {
        post("onTopupBaseResponse", response);
    }

    public void onUnbindFacebookAccountResponse(DTRestCallBase response) {
        post("onUnbindFacebookAccountResponse", response);
    }

    public void onUnregisterEmailResponse(DTRestCallBase response) {
        post("onUnregisterEmailResponse", response);
    }

    public void onUnregisterSecondPhoneNumberResponse(DTRestCallBase response) {
        post("onUnregisterSecondPhoneNumberResponse", response);
    }

    public void onUnusedEvent(int errorCode, int pingType, String pingHost, int pingPort, String fullUrl) {
        post("onUnusedEvent", errorCode, pingType, pingHost, pingPort, fullUrl);
    }

    public void onUpdateClientLinkResponse(DTUpdateClientLinkResponse response) {
        post("onUpdateClientLinkResponse", response);
    }

    public void onUpdateContactNameResponse(DTRestCallBase response) {
        post("onUpdateContactNameResponse", response);
    }

    public void onUpdateDeviceAppVersionResponse(DTRestCallBase response) {
        post("onUpdateDeviceAppVersionResponse", response);
    }

    public void onUpdateFriendNameResponse(DTRestCallBase response) {
        post("onUpdateFriendNameResponse", response);
    }

    public void onUpdateGroupHdImageResponse(DTUpdateGroupHdImageResponse response) {
        post("onUpdateGroupHdImageResponse", response);
    }

    public void onUpdateGroupNameResponse(DTUpdateGroupNameResponse response) {
        post("onUpdateGroupNameResponse", response);
    }

    public void onUpdateGroupUsersResponse(DTUpdateGroupUsersResponse response) {
        post("onUpdateGroupUsersResponse", response);
    }

    public void onUpdateMemberAddUserSettingResponse(Object response) {
        post("onUpdateMemberAddUserSettingResponse", response);
    }

    public void onUpdateMyHeadImgResponse(DTUpdateMyHeadImgResponse response) {
        post("onUpdateMyHeadImgResponse", response);
    }

    public void onUpdateMyNotificationSettingResponse(DTRestCallBase response) {
        post("onUpdateMyNotificationSettingResponse", response);
    }

    public void onUpdateSmsResponse(DTRestCallBase response) {
        post("onUpdateSmsResponse", response);
    }

    public void onUpdateSocialContactsResponse(DTUpdateSocialContactsResponse response) {
        post("onUpdateSocialContactsResponse", response);
    }

    public void onUpdateStatusResponse(DTRestCallBase response) {
        post("onUpdateStatusResponse", response);
    }

    public void onUpdateSystemContactsResponse(DTUpdateSystemContactsResponse response) {
        post("onUpdateSystemContactsResponse", response);
    }

    public void onUpdateUserHdImageResponse(DTUpdateUserHdImageResponse response) {
        post("onUpdateUserHdImageResponse", response);
    }

    public void onUploadAdDataResponse(DTUploadAdDataResponse response) {
        post("onUploadAdDataResponse", response);
    }

    public void onUploadCallAndSmsRecordsResponse(DTUploadCallAndSmsRecordsResponse response) {
        post("onUploadCallAndSmsRecordsResponse", response);
    }

    public void onUploadCallRecordResponse(DTRestCallBase response) {
        post("onUploadCallRecordResponse", response);
    }

    public void onUploadClickedOfferResponse(DTRestCallBase response) {
        post("onUploadClickedOfferResponse", response);
    }

    public void onUploadCompletedOffersResponse(DTRestCallBase response) {
        post("onUploadCompletedOffersResponse", response);
    }

    public void onUploadContactDataResponse(DTRestCallBase response) {
        post("onUploadContactDataResponse", response);
    }

    public void onUploadFacebookInfoResponse(DTRestCallBase response) {
        post("onUploadFacebookInfoResponse", response);
    }

    public void onUploadLocalLorviLorListResponse(DTUploadLocalLorviLorListResponse response) {
        post("onUploadLocalLorviLorListResponse", response);
    }

    public void onUploadMyProfileResponse(DTUploadMyProfileResponse response) {
        post("onUploadMyProfileResponse", response);
    }

    public void onUploadPackageInfoResponse(DTRestCallBase response) {
        post("onUploadPackageInfoResponse", response);
    }

    public void onUploadSimInfoResponse(DTRestCallBase response) {
        post("onUploadSimInfoResponse", response);
    }

    public void onUserPresenceChanged(long userId, int status, String statusText) {
        post("onUserPresenceChanged", userId, status, statusText);
    }

    public void onValidateInviteBonusResponse(DTValidateInviteBonusResponse response) {
        post("onValidateInviteBonusResponse", response);
    }

    public void onVerifyAccessCodeResponse(DTVerifyAccessCodeResponse response) {
        post("onVerifyAccessCodeResponse", response);
    }

    public void onVerifyPurchaseDataResponse(DTGPVerifyPurchaseDataResponse response) {
        post("onVerifyPurchaseDataResponse", response);
    }
}
