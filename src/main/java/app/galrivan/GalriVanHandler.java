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

    public void onAccountStateResponse(DTRestCallBase p0) {
        post("onAccountStateResponse", p0);
    }

    public void onActivateEmailLaterResponse(DTRestCallBase p0) {
        post("onActivateEmailLaterResponse", p0);
    }

    public void onActivateEmailReplaceResponse(DTRestCallBase p0) {
        post("onActivateEmailReplaceResponse", p0);
    }

    public void onActivateEmailResponse(DTActivationResponse p0) {
        post("onActivateEmailResponse", p0);
    }

    public void onActivatePasswordResponse(DTActivationResponse p0) {
        post("onActivatePasswordResponse", p0);
    }

    public void onActivatePhoneNumberResponse(DTRestCallBase p0) {
        post("onActivatePhoneNumberResponse", p0);
    }

    public void onActivatePrimaryPhoneNumberResponse(DTRestCallBase p0) {
        post("onActivatePrimaryPhoneNumberResponse", p0);
    }

    public void onActivateReplacePrimaryPhoneNumberResponse(DTRestCallBase p0) {
        post("onActivateReplacePrimaryPhoneNumberResponse", p0);
    }

    public void onActivatedUserChecked(DTCheckActivatedUserResponse p0) {
        post("onActivatedUserChecked", p0);
    }

    public void onActivationBaseResponse(DTRestCallBase p0) {
        post("onActivationBaseResponse", p0);
    }

    public void onActivationFacebookResponse(DTActivateFacebookResponse p0) {
        post("onActivationFacebookResponse", p0);
    }

    public void onActivationResponse(DTActivationResponse p0) {
        post("onActivationResponse", p0);
    }

    public void onAddFavoriteUserResponse(Object p0) {
        post("onAddFavoriteUserResponse", p0);
    }

    public void onAddGroupResponse(DTAddGroupResponse p0) {
        post("onAddGroupResponse", p0);
    }

    public void onAddToFriendListResponse(DTAddToFriendListResponse p0) {
        post("onAddToFriendListResponse", p0);
    }

    public void onAntiFraudResponse(DTAntiFraudResponse p0) {
        post("onAntiFraudResponse", p0);
    }

    public void onApplyPstnCallResponse(DTPstnCallRequestResponse p0) {
        post("onApplyPstnCallResponse", p0);
    }

    public void onBillingKeyInfoResponse(BillingKeyInfoResponse p0) {
        post("onBillingKeyInfoResponse", p0);
    }

    public void onBindSocialAccountResponse(DTRestCallBase p0) {
        post("onBindSocialAccountResponse", p0);
    }

    public void onBlockSearchMeResponse(DTRestCallBase p0) {
        post("onBlockSearchMeResponse", p0);
    }

    public void onBlockUnBlockUserResponse(DTBlockUserResponse p0) {
        post("onBlockUnBlockUserResponse", p0);
    }

    public void onBrainTreePurchaseResponse(DTBrainTreePurchaseResponse p0) {
        post("onBrainTreePurchaseResponse", p0);
    }

    public void onBuyUserCallRecordingResponse(DTBuyUserCallRecordingResponse p0) {
        post("onBuyUserCallRecordingResponse", p0);
    }

    public void onCancelPortGoogleVoiceNumberResponse(DTRestCallBase p0) {
        post("onCancelPortGoogleVoiceNumberResponse", p0);
    }

    public void onChangeFreeSMSModeResponse(DTFreeSMSInfoResponse p0) {
        post("onChangeFreeSMSModeResponse", p0);
    }

    public void onChangeFriendNicknameResponse(DTRestCallBase p0) {
        post("onChangeFriendNicknameResponse", p0);
    }

    public void onCheckActivatedUserResponse(DTCheckActivatedUserResponse p0) {
        post("onCheckActivatedUserResponse", p0);
    }

    public void onCheckAdPlacementInfoResponse(Object p0) {
        post("onCheckAdPlacementInfoResponse", p0);
    }

    public void onCheckCountryResponse(DTInteTopupCheckCountryResponse p0) {
        post("onCheckCountryResponse", p0);
    }

    public void onCheckGoogleVoiceNumberPortStatusResponse(DTCheckGoogleVoiceNumberPortStatusResponse p0) {
        post("onCheckGoogleVoiceNumberPortStatusResponse", p0);
    }

    public void onCheckGoogleVoiceNumberResponse(DTCheckGoogleVoiceNumberResponse p0) {
        post("onCheckGoogleVoiceNumberResponse", p0);
    }

    public void onCheckNumberStatusResponse(DTRestCallBase p0) {
        post("onCheckNumberStatusResponse", p0);
    }

    public void onCheckUserEnableResponse(DTInteTopupCheckUserEnableResponse p0) {
        post("onCheckUserEnableResponse", p0);
    }

    public void onChooseDialInNumberResponse(DTRestCallBase p0) {
        post("onChooseDialInNumberResponse", p0);
    }

    public void onChooseProductResponse(DTInteTopupChooseProductResponse p0) {
        post("onChooseProductResponse", p0);
    }

    public void onClaimMissingCreditResponse(DTRestCallBase p0) {
        post("onClaimMissingCreditResponse", p0);
    }

    public void onContentObjectCreate(int p0, long p1) {
        post("onContentObjectCreate", p0, p1);
    }

    public void onContentObjectDelete(int p0, long p1) {
        post("onContentObjectDelete", p0, p1);
    }

    public void onContentObjectUpdate(int p0, long p1, long p2) {
        post("onContentObjectUpdate", p0, p1, p2);
    }

    public void onCreateGPInAppOrderResponse(DTGPCreateInAppOrderResponse p0) {
        post("onCreateGPInAppOrderResponse", p0);
    }

    public void onDeactivateSpecifiedDeviceResponse(DTRestCallBase p0) {
        post("onDeactivateSpecifiedDeviceResponse", p0);
    }

    public void onDeactiveResponse(DTDeactivResponse p0) {
        post("onDeactiveResponse", p0);
    }

    public void onDeleteCallRecordingResponse(DTDeleteCallRecordingResponse p0) {
        post("onDeleteCallRecordingResponse", p0);
    }

    public void onDeleteContactResponse(DTRestCallBase p0) {
        post("onDeleteContactResponse", p0);
    }

    public void onDeleteFavoriteUserResponse(Object p0) {
        post("onDeleteFavoriteUserResponse", p0);
    }

    public void onDeleteFriendListResponse(DTRestCallBase p0) {
        post("onDeleteFriendListResponse", p0);
    }

    public void onDeleteFriendsResponse(DTDeleteFriendsResponse p0) {
        post("onDeleteFriendsResponse", p0);
    }

    public void onDeleteGroupResponse(DTDelGroupResponse p0) {
        post("onDeleteGroupResponse", p0);
    }

    public void onDeleteMyHeadImageResponse(DTDeleteMyHeadImgResponse p0) {
        post("onDeleteMyHeadImageResponse", p0);
    }

    public void onDeletePrivateNumberResponse(DTRestCallBase p0) {
        post("onDeletePrivateNumberResponse", p0);
    }

    public void onDeletePstnCallRecordResponse(DtPstnCallDeleteRecordResponse p0) {
        post("onDeletePstnCallRecordResponse", p0);
    }

    public void onDeleteWebOfflineMessageResponse(DTRestCallBase p0) {
        post("onDeleteWebOfflineMessageResponse", p0);
    }

    public void onDeliverGPPurchaseResponse(DTGPDeliverPurchaseResponse p0) {
        post("onDeliverGPPurchaseResponse", p0);
    }

    public void onDeviceActivation(String p0, String p1, long p2) {
        post("onDeviceActivation", p0, p1, p2);
    }

    public void onDeviceBindSocial(long p0, int p1, long p2, boolean p3) {
        post("onDeviceBindSocial", p0, p1, p2, p3);
    }

    public void onDeviceDeActive(String p0, String p1, int p2) {
        post("onDeviceDeActive", p0, p1, p2);
    }

    public void onDevicePresenceChanged(long p0, String p1, int p2, int p3) {
        post("onDevicePresenceChanged", p0, p1, p2, p3);
    }

    public void onDownloadGroupsResponse(DTDownloadGroupResponse p0) {
        post("onDownloadGroupsResponse", p0);
    }

    public void onDownloadHeadImgCmdResponse(DTDownloadHeadImgResponse p0) {
        post("onDownloadHeadImgCmdResponse", p0);
    }

    public void onDownloadProfileResponse(DTDownloadProfileResponse p0) {
        post("onDownloadProfileResponse", p0);
    }

    public void onEmailReplaceResponse(DTRestCallBase p0) {
        post("onEmailReplaceResponse", p0);
    }

    public void onFindNearbyFriendsResponse(DTFindNearbyFriendsResponse p0) {
        post("onFindNearbyFriendsResponse", p0);
    }

    public void onFindNearbyUsersResponse(DTFindNearbyUsersResponse p0) {
        post("onFindNearbyUsersResponse", p0);
    }

    public void onFollowerListIndication(short p0, short p1, short p2, int p3) {
        post("onFollowerListIndication", p0, p1, p2, p3);
    }

    public void onForwardCallRecordingResponse(DTForwardCallRecordingResponse p0) {
        post("onForwardCallRecordingResponse", p0);
    }

    public void onForwardedResponse(DTRestCallBase p0) {
        post("onForwardedResponse", p0);
    }

    public void onFriendActivation(long p0, String p1, String p2, boolean p3) {
        post("onFriendActivation", p0, p1, p2, p3);
    }

    public void onFriendBindSocial(long p0, long p1, int p2, String p3, boolean p4) {
        post("onFriendBindSocial", p0, p1, p2, p3, p4);
    }

    public void onGetAdListResponse(DTGetAdListResponse p0) {
        post("onGetAdListResponse", p0);
    }

    public void onGetAdOfferwallResponse(Object p0) {
        post("onGetAdOfferwallResponse", p0);
    }

    public void onGetAdPlacementInfoResponse(Object p0) {
        post("onGetAdPlacementInfoResponse", p0);
    }

    public void onGetAppFeatureListResponse(DTGetAppFeatureListResponse p0) {
        post("onGetAppFeatureListResponse", p0);
    }

    public void onGetAppIDConfigListResponse(Object p0) {
        post("onGetAppIDConfigListResponse", p0);
    }

    public void onGetAppUpgradeInfo(DTGetAppUpgradeInfoResponse p0) {
        post("onGetAppUpgradeInfo", p0);
    }

    public void onGetAutoLaunchOfferListResponse(DTGetAutoLaunchOfferListResponse p0) {
        post("onGetAutoLaunchOfferListResponse", p0);
    }

    public void onGetBlockUserListResponse(DTGetBlockUserListResponse p0) {
        post("onGetBlockUserListResponse", p0);
    }

    public void onGetBlockVersionCodeResponse(int p0, long p1) {
        post("onGetBlockVersionCodeResponse", p0, p1);
    }

    public void onGetChargeHistoryResponse(DTRestCallBase p0) {
        post("onGetChargeHistoryResponse", p0);
    }

    public void onGetCheckinLevelResponse(DTGetCheckinLevelResponse p0) {
        post("onGetCheckinLevelResponse", p0);
    }

    public void onGetConfigPropertyListResponse(DTGetConfigPropertyListResponse p0) {
        post("onGetConfigPropertyListResponse", p0);
    }

    public void onGetConfigVersionCodeListResponse(DTGetConfigVersionCodeListResponse p0) {
        post("onGetConfigVersionCodeListResponse", p0);
    }

    /** The coupon list also replaces the kept coupons (CouponManager), which tells the get-credits screen. */
    public void onGetCouponListResponse(DTGetCouponListResponse p0) {
        post("onGetCouponListResponse", p0);
        CouponManager.getInstance().onCouponListResponse(p0);
    }

    public void onGetDailyCheckinUserInfoResponse(DTGetDailyCheckinUserInfoResponse p0) {
        post("onGetDailyCheckinUserInfoResponse", p0);
    }

    public void onGetDeviceAppVersionOfUsersResponse(DTGetDeviceAppVersionOfUsersResponse p0) {
        post("onGetDeviceAppVersionOfUsersResponse", p0);
    }

    public void onGetDeviceConfigResponse(DTGetDeviceConfigResponse p0) {
        post("onGetDeviceConfigResponse", p0);
    }

    public void onGetDeviceListResponse(DTGetDeviceListResponse p0) {
        post("onGetDeviceListResponse", p0);
    }

    public void onGetDoDailyCheckinResponse(DTGetDoDailyCheckinResponse p0) {
        post("onGetDoDailyCheckinResponse", p0);
    }

    public void onGetElraniaProductListResponse(DTGetElraniaProductListResponse p0) {
        post("onGetElraniaProductListResponse", p0);
    }

    public void onGetFavoriteUserListResponse(Object p0) {
        post("onGetFavoriteUserListResponse", p0);
    }

    public void onGetFollowListInfoResponse(DTGetFollowListInfoResponse p0) {
        post("onGetFollowListInfoResponse", p0);
    }

    public void onGetGroupHdImageResponse(DTGetGroupHdImageResponse p0) {
        post("onGetGroupHdImageResponse", p0);
    }

    public void onGetGroupOwnerResponse(DTGetGroupOwnerResponse p0) {
        post("onGetGroupOwnerResponse", p0);
    }

    public void onGetGroupServiceResponse(DTGetGroupServiceResponse p0) {
        post("onGetGroupServiceResponse", p0);
    }

    public void onGetInviteLinkResponse(DTGetInviteLinkResponse p0) {
        post("onGetInviteLinkResponse", p0);
    }

    public void onGetMyBalanceResponse(DTGetMyBalanceResponse p0) {
        post("onGetMyBalanceResponse", p0);
    }

    public void onGetNameListForCheckCompletedOfferResponse(DTGetNameListForCheckCompletedOfferResponse p0) {
        post("onGetNameListForCheckCompletedOfferResponse", p0);
    }

    public void onGetNewOfferConversationRateResponse(Object p0) {
        post("onGetNewOfferConversationRateResponse", p0);
    }

    public void onGetNewOfferDetailInfoResponse(Object p0) {
        post("onGetNewOfferDetailInfoResponse", p0);
    }

    public void onGetNewProductOrderResponse(DTGetNewProductOrderResponse p0) {
        post("onGetNewProductOrderResponse", p0);
    }

    public void onGetOWTipConfigResponse(DTGetOWTipConfigResponse p0) {
        post("onGetOWTipConfigResponse", p0);
    }

    public void onGetOfferNameListResponse(DTGetOfferNameListResponse p0) {
        post("onGetOfferNameListResponse", p0);
    }

    public void onGetOfferPackageNameResponse(Object p0) {
        post("onGetOfferPackageNameResponse", p0);
    }

    public void onGetPaypalPurchaseQuotaResponse(DTGetPaypalPurchaseQuotaResponse p0) {
        post("onGetPaypalPurchaseQuotaResponse", p0);
    }

    public void onGetPhoneNumberPriceListResponse(DTGetPhoneNumberPriceListResponse p0) {
        post("onGetPhoneNumberPriceListResponse", p0);
    }

    public void onGetPrivateNumberListResponse(DTGetPrivateNumberListResponse p0) {
        post("onGetPrivateNumberListResponse", p0);
    }

    public void onGetProductListResponse(DTInteTopupGetProductListResponse p0) {
        post("onGetProductListResponse", p0);
    }

    public void onGetPromotionCountryListResponse(DTInteTopupGetPromotionCountryListResponse p0) {
        post("onGetPromotionCountryListResponse", p0);
    }

    public void onGetPurchaseQuotaResponse(DTGetPurchaseQuotaResponse p0) {
        post("onGetPurchaseQuotaResponse", p0);
    }

    public void onGetSMSGatewayExResponse(DTGetSMSGatewayExResponse p0) {
        post("onGetSMSGatewayExResponse", p0);
    }

    public void onGetSMSGatewayResponse(DTGetSMSGatewayResponse p0) {
        post("onGetSMSGatewayResponse", p0);
    }

    public void onGetUserCallRecordingsResponse(DTGetUserCallRecordingsResponse p0) {
        post("onGetUserCallRecordingsResponse", p0);
    }

    public void onGetUserCheckinHistoryResponse(DTGetUserCheckinHistoryResponse p0) {
        post("onGetUserCheckinHistoryResponse", p0);
    }

    public void onGetUserHdImageResponse(DTGetUserHdImageResponse p0) {
        post("onGetUserHdImageResponse", p0);
    }

    public void onGetUserSettingResponse(DTRestCallBase p0) {
        post("onGetUserSettingResponse", p0);
    }

    public void onGetVirtualProductListResponse(DTGetVirtualProductListResponse p0) {
        post("onGetVirtualProductListResponse", p0);
    }

    public void onGetWebOfflineMessageResponse(DTGetWebOfflineMessageResponse p0) {
        post("onGetWebOfflineMessageResponse", p0);
    }

    /** Also to ChatEventDispatcher under 1287, where the gift screen listens for it. */
    public void onGiftSendResponse(DTGiftSendResponse p0) {
        post("onGiftSendResponse", p0);
        ChatEventDispatcher.getInstance().dispatchToListener(1287, p0);
    }

    public void onGroupChangeIndication(long p0, int p1) {
        post("onGroupChangeIndication", p0, p1);
    }

    public void onLockSelectedNumberResponse(DTRestCallBase p0) {
        post("onLockSelectedNumberResponse", p0);
    }

    public void onLoginResponse(DTLoginResponse p0) {
        post("onLoginResponse", p0);
    }

    public void onMarkGoogleVoiceNumberUsedResponse(DTRestCallBase p0) {
        post("onMarkGoogleVoiceNumberUsedResponse", p0);
    }

    public void onMessageDelivered(long p0, boolean p1) {
        post("onMessageDelivered", p0, p1);
    }

    public void onMessageIn(DTMessage p0) {
        post("onMessageIn", p0);
    }

    public void onModifyPasswordResponse(DTModifyPasswordResponse p0) {
        post("onModifyPasswordResponse", p0);
    }

    public void onNotifyAdServerPrepareOfferwallResponse(Object p0) {
        post("onNotifyAdServerPrepareOfferwallResponse", p0);
    }

    public void onNotifyPaypalPurchaseResultResponse(DTNotifyPaypalPurchaseResultResponse p0) {
        post("onNotifyPaypalPurchaseResultResponse", p0);
    }

    public void onNotifyResponse(DTRestCallBase p0) {
        post("onNotifyResponse", p0);
    }

    public void onOrderPrivateNumberResponse(DTOrderPrivateNumberResponse p0) {
        post("onOrderPrivateNumberResponse", p0);
    }

    /** Also to ChatEventDispatcher under 1541, where the voicemail and mute screens listen for it. */
    public void onOrderVoicemailResponse(DTOrderVoicemailResponse p0) {
        post("onOrderVoicemailResponse", p0);
        ChatEventDispatcher.getInstance().dispatchToListener(1541, p0);
    }

    public void onPortGoogleVoiceNumberResponse(DTRestCallBase p0) {
        post("onPortGoogleVoiceNumberResponse", p0);
    }

    public void onPostMyPositionResponse(DTRestCallBase p0) {
        post("onPostMyPositionResponse", p0);
    }

    public void onPrepareAdPlacementInfoResponse(Object p0) {
        post("onPrepareAdPlacementInfoResponse", p0);
    }

    public void onPrepareLocalCallInfoResponse(DTPrepareLocalCallInfoResponse p0) {
        post("onPrepareLocalCallInfoResponse", p0);
    }

    /** Also to ChatEventDispatcher under 2052, where the number settings screens listen for it. */
    public void onPrivateNumberSettingResponse(DTRestCallBase p0) {
        post("onPrivateNumberSettingResponse", p0);
        ChatEventDispatcher.getInstance().dispatchToListener(2052, p0);
    }

    public void onPstnCallRequestResponse(DTPstnCallRequestResponse p0) {
        post("onPstnCallRequestResponse", p0);
    }

    public void onPurchaseAdvancedPlanProductResponse(DTPurchaseAdvancedPlanResponse p0) {
        post("onPurchaseAdvancedPlanProductResponse", p0);
    }

    public void onPurchaseFailedResponse(DTGPPurchaseFailedResponse p0) {
        post("onPurchaseFailedResponse", p0);
    }

    public void onQueryBindedEmailResponse(DTQueryBindedEmailResponse p0) {
        post("onQueryBindedEmailResponse", p0);
    }

    public void onQueryCallerNumberResponse(DTQueryCallerNumberResponse p0) {
        post("onQueryCallerNumberResponse", p0);
    }

    public void onQueryEmailValidatedResponse(DTQueryEmailValidatedResponse p0) {
        post("onQueryEmailValidatedResponse", p0);
    }

    /** Also to ChatEventDispatcher under 2134, where the get-credits screen listens for it. */
    public void onQueryHasMadeCallResponse(DTQueryHasMadeCallResponse p0) {
        post("onQueryHasMadeCallResponse", p0);
        ChatEventDispatcher.getInstance().dispatchToListener(2134, p0);
    }

    /** Also to ChatEventDispatcher under 2133, where the get-credits screen listens for it. */
    public void onQueryHasPurchasedCreditsResponse(DTQueryHasPurchasedCreditsResponse p0) {
        post("onQueryHasPurchasedCreditsResponse", p0);
        ChatEventDispatcher.getInstance().dispatchToListener(2133, p0);
    }

    public void onQueryPSTNCallRecordResponse(DTQueryPSTNCallRecordResponse p0) {
        post("onQueryPSTNCallRecordResponse", p0);
    }

    public void onQueryRateInfoResponse(DTQueryRateInfoResponse p0) {
        post("onQueryRateInfoResponse", p0);
    }

    public void onQueryRegistedPhoneNumberResponse(DTQueryRegistedPhoneNumberResponse p0) {
        post("onQueryRegistedPhoneNumberResponse", p0);
    }

    public void onQueryRtcServerListResponse(DTRestCallBase p0) {
        post("onQueryRtcServerListResponse", p0);
    }

    public void onQuerySocialContactsResponse(DTQuerySocialContactsResponse p0) {
        post("onQuerySocialContactsResponse", p0);
    }

    public void onQuerySystemContactsResponse(DTQuerySystemContactsResponse p0) {
        post("onQuerySystemContactsResponse", p0);
    }

    public void onQuitGroupResponse(DTQuitGroupResponse p0) {
        post("onQuitGroupResponse", p0);
    }

    public void onReactivateGoogleVoiceNumberResponse(DTRestCallBase p0) {
        post("onReactivateGoogleVoiceNumberResponse", p0);
    }

    public void onRecoverPasswordResponse(DTRecoverPasswordResponse p0) {
        post("onRecoverPasswordResponse", p0);
    }

    public void onRegisterEmailResponse(DTRestCallBase p0) {
        post("onRegisterEmailResponse", p0);
    }

    public void onRegisterPhoneNumberResponse(DTRegisterPhoneNumberResponse p0) {
        post("onRegisterPhoneNumberResponse", p0);
    }

    public void onRegisterPrimaryPhoneNumberResponse(DTRegisterPhoneNumberResponse p0) {
        post("onRegisterPrimaryPhoneNumberResponse", p0);
    }

    public void onRegisterPushTokenResponse(DTRestCallBase p0) {
        post("onRegisterPushTokenResponse", p0);
    }

    public void onRegisterResponse(DTRegisterResponse p0) {
        post("onRegisterResponse", p0);
    }

    public void onReplaceRegisterPrimaryPhoneNumberResponse(DTReplaceRegisterPrimaryPhoneNumberResponse p0) {
        post("onReplaceRegisterPrimaryPhoneNumberResponse", p0);
    }

    public void onRequestAllFriendsPresenceResponse(DTRequestFriendsPresenceResponse p0) {
        post("onRequestAllFriendsPresenceResponse", p0);
    }

    public void onRequestDialInNumberResponse(DTRequestDialInNumberResponse p0) {
        post("onRequestDialInNumberResponse", p0);
    }

    public void onRequestElraniaIDResponse(DTRequestElraniaIDResponse p0) {
        post("onRequestElraniaIDResponse", p0);
    }

    public void onRequestFreeSMSInfoResponse(DTFreeSMSInfoResponse p0) {
        post("onRequestFreeSMSInfoResponse", p0);
    }

    public void onRequestFriendListResponse(DTRequestFriendListResponse p0) {
        post("onRequestFriendListResponse", p0);
    }

    public void onRequestNXXListResponse(DTRequestNXXListResponse p0) {
        post("onRequestNXXListResponse", p0);
    }

    public void onRequestPrivateNumberResponse(DTRequestPrivateNumberResponse p0) {
        post("onRequestPrivateNumberResponse", p0);
    }

    public void onRequestSpecialNumberListResponse(DTRequestSpecialNumberListResponse p0) {
        post("onRequestSpecialNumberListResponse", p0);
    }

    public void onResignCallRecordURLResponse(DTResignCallRecordingURLResponse p0) {
        post("onResignCallRecordURLResponse", p0);
    }

    public void onRewardAdResponse(DTAdRewardResponse p0) {
        post("onRewardAdResponse", p0);
    }

    public void onRtcServerListRefreshed(DTRestCallBase p0) {
        post("onRtcServerListRefreshed", p0);
    }

    public void onSearchUserResponse(DTSearchUserResponse p0) {
        post("onSearchUserResponse", p0);
    }

    public void onSendEmailInviteResponse(DTRestCallBase p0) {
        post("onSendEmailInviteResponse", p0);
    }

    public void onSendLoveResponse(DTRestCallBase p0) {
        post("onSendLoveResponse", p0);
    }

    public void onSendToInviteeResponse(DTRestCallBase p0) {
        post("onSendToInviteeResponse", p0);
    }

    public void onSetGroupBackgroundImageUrlResponse(DTSetGroupBackgrounImageUrlResponse p0) {
        post("onSetGroupBackgroundImageUrlResponse", p0);
    }

    public void onSetPushNotificationSettingResponse(DTRestCallBase p0) {
        post("onSetPushNotificationSettingResponse", p0);
    }

    public void onSetupBuddyPairResponse(DTSetupBuddyPairResponse p0) {
        post("onSetupBuddyPairResponse", p0);
    }

    public void onSetupPasswordResponse(DTSetupPasswordResponse p0) {
        post("onSetupPasswordResponse", p0);
    }

    public void onShareElraniaToSocialResponse(DTRestCallBase p0) {
        post("onShareElraniaToSocialResponse", p0);
    }

    public void onSyncResponse(DTRestCallBase p0) {
        post("onSyncResponse", p0);
    }

    public void onTopupBaseResponse(DTRestCallBase p0) {
        post("onTopupBaseResponse", p0);
    }

    public void onUnbindFacebookAccountResponse(DTRestCallBase p0) {
        post("onUnbindFacebookAccountResponse", p0);
    }

    public void onUnregisterEmailResponse(DTRestCallBase p0) {
        post("onUnregisterEmailResponse", p0);
    }

    public void onUnregisterSecondPhoneNumberResponse(DTRestCallBase p0) {
        post("onUnregisterSecondPhoneNumberResponse", p0);
    }

    public void onUnusedEvent(int p0, int p1, String p2, int p3, String p4) {
        post("onUnusedEvent", p0, p1, p2, p3, p4);
    }

    public void onUpdateClientLinkResponse(DTUpdateClientLinkResponse p0) {
        post("onUpdateClientLinkResponse", p0);
    }

    public void onUpdateContactNameResponse(DTRestCallBase p0) {
        post("onUpdateContactNameResponse", p0);
    }

    public void onUpdateDeviceAppVersionResponse(DTRestCallBase p0) {
        post("onUpdateDeviceAppVersionResponse", p0);
    }

    public void onUpdateFriendNameResponse(DTRestCallBase p0) {
        post("onUpdateFriendNameResponse", p0);
    }

    public void onUpdateGroupHdImageResponse(DTUpdateGroupHdImageResponse p0) {
        post("onUpdateGroupHdImageResponse", p0);
    }

    public void onUpdateGroupNameResponse(DTUpdateGroupNameResponse p0) {
        post("onUpdateGroupNameResponse", p0);
    }

    public void onUpdateGroupUsersResponse(DTUpdateGroupUsersResponse p0) {
        post("onUpdateGroupUsersResponse", p0);
    }

    public void onUpdateMemberAddUserSettingResponse(Object p0) {
        post("onUpdateMemberAddUserSettingResponse", p0);
    }

    public void onUpdateMyHeadImgResponse(DTUpdateMyHeadImgResponse p0) {
        post("onUpdateMyHeadImgResponse", p0);
    }

    public void onUpdateMyNotificationSettingResponse(DTRestCallBase p0) {
        post("onUpdateMyNotificationSettingResponse", p0);
    }

    public void onUpdateSmsResponse(DTRestCallBase p0) {
        post("onUpdateSmsResponse", p0);
    }

    public void onUpdateSocialContactsResponse(DTUpdateSocialContactsResponse p0) {
        post("onUpdateSocialContactsResponse", p0);
    }

    public void onUpdateStatusResponse(DTRestCallBase p0) {
        post("onUpdateStatusResponse", p0);
    }

    public void onUpdateSystemContactsResponse(DTUpdateSystemContactsResponse p0) {
        post("onUpdateSystemContactsResponse", p0);
    }

    public void onUpdateUserHdImageResponse(DTUpdateUserHdImageResponse p0) {
        post("onUpdateUserHdImageResponse", p0);
    }

    public void onUploadAdDataResponse(DTUploadAdDataResponse p0) {
        post("onUploadAdDataResponse", p0);
    }

    public void onUploadCallAndSmsRecordsResponse(DTUploadCallAndSmsRecordsResponse p0) {
        post("onUploadCallAndSmsRecordsResponse", p0);
    }

    public void onUploadCallRecordResponse(DTRestCallBase p0) {
        post("onUploadCallRecordResponse", p0);
    }

    public void onUploadClickedOfferResponse(DTRestCallBase p0) {
        post("onUploadClickedOfferResponse", p0);
    }

    public void onUploadCompletedOffersResponse(DTRestCallBase p0) {
        post("onUploadCompletedOffersResponse", p0);
    }

    public void onUploadContactDataResponse(DTRestCallBase p0) {
        post("onUploadContactDataResponse", p0);
    }

    public void onUploadFacebookInfoResponse(DTRestCallBase p0) {
        post("onUploadFacebookInfoResponse", p0);
    }

    public void onUploadLocalLorviLorListResponse(DTUploadLocalLorviLorListResponse p0) {
        post("onUploadLocalLorviLorListResponse", p0);
    }

    public void onUploadMyProfileResponse(DTUploadMyProfileResponse p0) {
        post("onUploadMyProfileResponse", p0);
    }

    public void onUploadPackageInfoResponse(DTRestCallBase p0) {
        post("onUploadPackageInfoResponse", p0);
    }

    public void onUploadSimInfoResponse(DTRestCallBase p0) {
        post("onUploadSimInfoResponse", p0);
    }

    public void onUserPresenceChanged(long p0, int p1, String p2) {
        post("onUserPresenceChanged", p0, p1, p2);
    }

    public void onValidateInviteBonusResponse(DTValidateInviteBonusResponse p0) {
        post("onValidateInviteBonusResponse", p0);
    }

    public void onVerifyAccessCodeResponse(DTVerifyAccessCodeResponse p0) {
        post("onVerifyAccessCodeResponse", p0);
    }

    public void onVerifyPurchaseDataResponse(DTGPVerifyPurchaseDataResponse p0) {
        post("onVerifyPurchaseDataResponse", p0);
    }
}
