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
import app.http.HttpResponseCallback;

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
import app.client.core.main.galderia.config.ApiPaths;
import app.telos.galderia.GaldeRiaHelper;
import app.galrivan.FailedMessageStore;
import app.util.DebugLogger;
import app.deviceconfig.DeviceConfigManager;
import app.util2.AbiUtilsKt;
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
import me.elrania.app.im.lorvilor.DTLorviLorObject;
import me.elrania.app.im.telos.model.CheckInLevelResponse;
import me.elrania.app.im.telos.model.TelosBaseResponse;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTDeleteContactCmd;
import me.syvovik.app.im.datatype.DTGetPurchaseQuotaCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.datatype.backup.BackupFileInfo;
import android.Manifest;
import com.google.gson.JsonArray;
import app.util.TimeUtils;
import app.permission.PermissionHelper;
import app.util.KeyboardUtil;
import app.util.ServicePolicyPrefs;
import app.billing2.BillingManager;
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
import me.elrania.app.im.telos.model.DeviceAppVersionOfUsersResponse;
import me.elrania.app.im.telos.model.DoDailyCheckInResponse;
import me.syvovik.app.im.datatype.DTGetDeviceAppVersionOfUsersResponse;
import me.syvovik.app.im.datatype.DTGetNewOfferConversationRateCmd;
import me.syvovik.app.im.datatype.DTGetOfferPackageNameCmd;
import me.syvovik.app.im.datatype.message.DTMessage;
import app.data.setting.ConferenceCallDeleteHolder;
import app.data.setting.ConferenceCancelHolder;
import app.data.setting.ConferenceCreateHolder;
import app.util.VariousStatusPrefs;
import app.galderia.PortoutManager;
import app.galderia.GaldeRiaNumberManager;
import app.core.UserSettingManager;
import app.telos.galderia.CallRateInfo;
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
import me.syvovik.app.im.datatype.DtPstnCallDeleteRecordResponse;
import app.conversation.ConversationManager;
import app.core.NetUsageManager;
import app.core.UnreadManager;
import app.data.setting.ConferenceCallDetailHolder;
import app.data.setting.ConferenceCallListHolder;
import app.data.setting.ConferenceCallModifyHolder;
import app.data.setting.ConferenceCallRemindHolder;
import app.data.setting.GetSpaceUrlHolder;
import me.elrania.app.im.datatype.DTConferenceCallDetailResponse;
import me.elrania.app.im.datatype.DTConferenceCallListResponse;
import me.elrania.app.im.datatype.DTConferenceCallModifyResponse;
import me.elrania.app.im.datatype.DTConferenceCallRemindResponse;
import me.elrania.app.im.datatype.DTGPPurchaseFailedResponse;
import me.elrania.app.im.datatype.DTGetPhoneNumberPriceListResponse;
import me.elrania.app.im.datatype.DTGetSpaceUrlResponse;
import me.elrania.app.im.datatype.DTGetUserHdImageResponse;
import me.elrania.app.im.datatype.DTInteTopupCheckCountryResponse;
import me.elrania.app.im.datatype.DTInteTopupCheckUserEnableResponse;
import me.elrania.app.im.datatype.DTInteTopupChooseProductResponse;
import me.elrania.app.im.datatype.DTInteTopupGetChargeHistoryResponse;
import me.elrania.app.im.datatype.DTInteTopupGetProductListResponse;
import me.elrania.app.im.datatype.DTModifyPasswordResponse;
import me.elrania.app.im.datatype.DTPurchaseAdvancedPlanResponse;
import me.elrania.app.im.datatype.DTQueryRateInfoResponse;
import me.elrania.app.im.datatype.DTRecoverPasswordResponse;
import me.syvovik.app.im.datatype.DTAddFavoriteUserResponse;
import me.syvovik.app.im.datatype.DTCheckAdPlacementInfoResponse;
import me.syvovik.app.im.datatype.DTCheckGoogleVoiceNumberPortStatusResponse;
import me.syvovik.app.im.datatype.DTCheckGoogleVoiceNumberResponse;
import me.syvovik.app.im.datatype.DTDeleteFavoriteUserResponse;
import me.syvovik.app.im.datatype.DTGetAdOfferwallResponse;
import me.syvovik.app.im.datatype.DTGetAdPlacementInfoResponse;
import me.syvovik.app.im.datatype.DTGetAppIDConfigListResponse;
import me.syvovik.app.im.datatype.DTGetDeviceConfigResponse;
import me.syvovik.app.im.datatype.DTGetFavoriteUserListResponse;
import me.syvovik.app.im.datatype.DTGetGroupServiceResponse;
import me.syvovik.app.im.datatype.DTGetNewOfferConversationRateResponse;
import me.syvovik.app.im.datatype.DTGetNewOfferDetailInfoResponse;
import me.syvovik.app.im.datatype.DTGetOWTipConfigResponse;
import me.syvovik.app.im.datatype.DTGetOfferPackageNameResponse;
import me.syvovik.app.im.datatype.DTGetPurchaseQuotaResponse;
import me.syvovik.app.im.datatype.DTGetSMSGatewayExResponse;
import me.syvovik.app.im.datatype.DTGetUserCallRecordingsResponse;
import me.syvovik.app.im.datatype.DTGetUserCheckinHistoryResponse;
import me.syvovik.app.im.datatype.DTGetVirtualProductListResponse;
import me.syvovik.app.im.datatype.DTGetWebOfflineMessageResponse;
import me.syvovik.app.im.datatype.DTGiftSendResponse;
import me.syvovik.app.im.datatype.DTLoginResponse;
import me.syvovik.app.im.datatype.DTNotifyAdServerPrepareOfferwallResponse;
import me.syvovik.app.im.datatype.DTNotifyPaypalPurchaseResultResponse;
import me.syvovik.app.im.datatype.DTPrepareAdPlacementInfoResponse;
import me.syvovik.app.im.datatype.DTPrepareLocalCallInfoResponse;
import me.syvovik.app.im.datatype.DTQueryBindedEmailResponse;
import me.syvovik.app.im.datatype.DTQueryCallerNumberResponse;
import me.syvovik.app.im.datatype.DTQueryEmailValidatedResponse;
import me.syvovik.app.im.datatype.DTQueryHasMadeCallResponse;
import me.syvovik.app.im.datatype.DTQueryHasPurchasedCreditsResponse;
import me.syvovik.app.im.datatype.DTQueryPSTNCallRecordResponse;
import me.syvovik.app.im.datatype.DTQueryRegistedPhoneNumberResponse;
import me.syvovik.app.im.datatype.DTQueryRtcServerListResponse;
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
import me.syvovik.app.im.datatype.DTSetGroupBackgrounImageUrlResponse;
import me.syvovik.app.im.datatype.DTUpdateMemberAddUserSettingResponse;
import android.text.TextUtils;
import app.util.TelephonyUtil;
import app.data.setting.SpaceUrlSetHolder;
import app.cache.request.RequestCallback;
import i.a.a.a.webmessage.WebNotificationMessageManager;
import me.elrania.app.im.datatype.DTAntiFraudResponse;
import me.elrania.app.im.datatype.DTConferenceCallDetailCmd;
import me.elrania.app.im.datatype.DTConferenceCallListCmd;
import me.elrania.app.im.datatype.DTGPVerifyPurchaseDataResponse;
import me.elrania.app.im.datatype.DTInteTopupGetPromotionCountryListResponse;
import me.elrania.app.im.datatype.DTOrderPrivateNumberCmd;
import me.elrania.app.im.datatype.DTOrderVoiceMailCmd;
import me.elrania.app.im.datatype.DTPortGoogleVoiceNumberCmd;
import me.elrania.app.im.datatype.DTPostMyPositonCmd;
import me.elrania.app.im.datatype.DTPrepareAdPlacementInfoCmd;
import me.elrania.app.im.datatype.DTPrepareLocalCallInfoCmd;
import me.elrania.app.im.datatype.DTPrivateNumberSettingCmd;
import me.elrania.app.im.datatype.DTPurchaseAdvancedPlanProductCmd;
import me.elrania.app.im.datatype.DTQueryBindedEmailCmd;
import me.elrania.app.im.datatype.DTQueryEmailValidatedCmd;
import me.elrania.app.im.datatype.DTQueryPSTNCallRecordCmd;
import me.elrania.app.im.datatype.DTSetSpaceUrlResponse;
import me.elrania.app.im.datatype.DTSetupPasswordResponse;
import me.elrania.app.im.datatype.DTUpdateClientLinkResponse;
import me.elrania.app.im.datatype.DTUpdateGroupHdImageResponse;
import me.elrania.app.im.datatype.DTUpdateUserHdImageResponse;
import me.elrania.app.im.datatype.DTUploadAdDataResponse;
import me.elrania.app.im.datatype.DTUploadCallAndSmsRecordsResponse;
import me.elrania.app.im.datatype.DTVerifyAccessCodeResponse;
import me.elrania.app.im.manager.AppConnectionManager;
import me.elrania.app.im.telos.model.OrderPrivateNumberResponse;
import me.elrania.app.im.telos.model.RateInfoResponse;
import me.syvovik.app.im.datatype.DTAdRewardResponse;
import me.syvovik.app.im.datatype.DTOrderPrivateNumberResponse;
import me.syvovik.app.im.datatype.DTOrderVoicemailResponse;
import me.syvovik.app.im.datatype.DTQueryRateInfoCmd;
import me.syvovik.app.im.datatype.DTSearchUserResponse;
import me.syvovik.app.im.datatype.DTSetupBuddyPairResponse;
import me.syvovik.app.im.datatype.DTUpdateGroupNameResponse;
import me.syvovik.app.im.datatype.DTUpdateGroupUsersResponse;
import me.syvovik.app.im.datatype.DTUpdateMyHeadImgResponse;
import me.syvovik.app.im.datatype.DTUpdateSocialContactsResponse;
import me.syvovik.app.im.datatype.DTUpdateSystemContactsResponse;
import me.syvovik.app.im.datatype.DTUploadLocalLorviLorListResponse;
import me.syvovik.app.im.datatype.DTUploadMyProfileResponse;
import me.syvovik.app.im.datatype.DTValidateInviteBonusResponse;
import me.syvovik.app.im.datatype.DtWebMessage;
import me.syvovik.app.im.datatype.RateInfoTargetPhoneNumber;
import app.talk.TalkManager;
import app.core.MessageTimeoutManager;
import app.core.MessageUtil;
import app.util.LocalInfoPrefs;
import java.util.Locale;
import java.util.TimeZone;
import me.elrania.app.im.datatype.DTAdRewardCmd;
import me.elrania.app.im.datatype.DTConferenceCallNotifyPushCmd;
import me.elrania.app.im.datatype.DTConferenceCallRemindCmd;
import me.elrania.app.im.datatype.DTGPPurchaseFailedCmd;
import me.elrania.app.im.datatype.DTPSTNEndCallReportCmd;
import me.elrania.app.im.datatype.DTQueryRegistedPhoneNumberCmd;
import me.elrania.app.im.datatype.DTQueryRtcServerListCmd;
import me.elrania.app.im.datatype.DTQuerySocialContactsCmd;
import me.elrania.app.im.datatype.DTQuerySystemContactsCmd;
import me.elrania.app.im.datatype.DTQuitGroupCmd;
import me.elrania.app.im.datatype.DTReactivateGoogleVoiceNumberCmd;
import me.elrania.app.im.datatype.DTRecoverPasswordCmd;
import me.elrania.app.im.datatype.DTRegisterCmd;
import me.elrania.app.im.datatype.DTRegisterEmailCmd;
import me.elrania.app.im.datatype.DTRegisterEmailLaterCmd;
import me.elrania.app.im.datatype.DTRegisterPhoneNumberCmd;
import me.elrania.app.im.datatype.DTRegisterPrimaryPhoneNumberWithFacebookOrDevice;
import me.elrania.app.im.datatype.DTRegisterPushToken;
import me.elrania.app.im.datatype.DTReplaceRegisterPrimaryPhoneNumberCmd;
import me.elrania.app.im.datatype.DTRequestDialInNumberCmd;
import me.elrania.app.im.datatype.DTRequestElraniaID;
import me.elrania.app.im.datatype.DTRequestFreeSMSInfoCmd;
import me.elrania.app.im.datatype.DTRequestFriendsPresenceCmd;
import me.elrania.app.im.datatype.DTRequestNXXListCmd;
import me.elrania.app.im.datatype.DTRequestPrivateNumberCmd;
import me.elrania.app.im.datatype.DTRequestSpecialNumberListCmd;
import me.elrania.app.im.datatype.DTResetNetworkStats;
import me.elrania.app.im.datatype.DTResignCallRecordingURLCmd;
import me.elrania.app.im.datatype.DTSMSReportCmd;
import me.elrania.app.im.datatype.DTSearchUsersCmd;
import me.elrania.app.im.datatype.DTSendEmailInviteCmd;
import me.elrania.app.im.datatype.DTSendLoveCmd;
import me.elrania.app.im.datatype.MultiRatesGetRateLevelAreaCmd;
import me.elrania.app.im.datatype.ReportDataOfKiipCmd;
import me.elrania.app.im.telos.model.SpecialNumberResponse;
import me.elrania.app.im.datatype.message.DTGroupBaseMessage;
import app.util.AppStorage;
import app.invite.InviteUtil;
import me.elrania.app.im.datatype.DTAntiClientInfoCmd;
import me.elrania.app.im.datatype.DTAntiFraudDataCmd;
import me.elrania.app.im.datatype.DTCheckGoogleVoiceNumberCmd;
import me.elrania.app.im.datatype.DTGPVerifyPurchaseDataCmd;
import me.elrania.app.im.datatype.DTSetGroupBackgroudImageUrlCmd;
import me.elrania.app.im.datatype.DTSetPresenceCmd;
import me.elrania.app.im.datatype.DTSetPushNotificationSettingCmd;
import me.elrania.app.im.datatype.DTSetSpaceUrlCmd;
import me.elrania.app.im.datatype.DTSetupBuddyPairCmd;
import me.elrania.app.im.datatype.DTSetupPasswordCmd;
import me.elrania.app.im.datatype.DTShareElraniaToSocialCmd;
import me.elrania.app.im.datatype.DTUnbindFacebookAccountCmd;
import me.elrania.app.im.datatype.DTUnregisterEmailCmd;
import me.elrania.app.im.datatype.DTUnregisterSecondPhoneNumberCmd;
import me.elrania.app.im.datatype.DTUpdateClientLinkCmd;
import me.elrania.app.im.datatype.DTUpdateContactName;
import me.elrania.app.im.datatype.DTUpdateFriendName;
import me.elrania.app.im.datatype.DTUpdateGroupHdImageCmd;
import me.elrania.app.im.datatype.DTUpdateGroupNameCmd;
import me.elrania.app.im.datatype.DTUpdateGroupUsersCmd;
import me.elrania.app.im.datatype.DTUpdateMemberAddUserSettingCmd;
import me.elrania.app.im.datatype.DTUpdateMyHeadImgCmd;
import me.elrania.app.im.datatype.DTUpdateMyNotificationSettingCmd;
import me.elrania.app.im.datatype.DTUpdateSocialContactsCmd;
import me.elrania.app.im.datatype.DTUpdateSystemContactsCmd;
import me.elrania.app.im.datatype.DTUpdateUserHdImageCmd;
import me.elrania.app.im.datatype.DTUploadCallAndSmsRecordsCmd;
import me.elrania.app.im.datatype.DTUploadClickedOfferCmd;
import me.elrania.app.im.datatype.DTUploadCompletedOffersCmd;
import me.elrania.app.im.datatype.DTUploadContactDataCmd;
import me.elrania.app.im.datatype.DTUploadLocalLorviLorListCmd;
import me.elrania.app.im.datatype.DTUploadMyProfileCmd;
import me.elrania.app.im.datatype.DTVerifyAccessCodeCmd;
import me.elrania.app.im.datatype.SetUserSettingCmd;
import me.syvovik.app.im.datatype.DTActivateAccountKitResponse;
import me.syvovik.app.im.datatype.DTActivateWeChatResponse;
import me.syvovik.app.im.datatype.DTNotifyAlTZPayPurchaseResultResponse;
import me.syvovik.app.im.datatype.DTQueryAlTZPayOrderResponse;
import me.syvovik.im.core.connect.NetworkMonitor;

/**
 * Implements the timer listener and five TpClientForJNI callback interfaces, so the native layer
 * and the connecting timer call straight back into this object. The constructor registers it with
 * addNativeCallback before getInstance hands it out.
 */
public class TpClient implements DTTimer.OnTimerListener, TpClientForJNI.NativeCallback, TpClientForJNI.JniCallback,
        TpClientForJNI.Callback, TpClientForJNI.JNICallback, TpClientForJNI.GalriVanCallbackListener {
    public static final int SAMPLE_RATE_HZ_16000 = 16000;
    public static final int SAMPLE_RATE_HZ_44100 = 44100;
    /**
     * Log tag shared by every log call in this class; it is static and not final, so reassigning
     * it changes the tag for all of them.
     */
    public static String tag = "TpClient";
    /**
     * Every native call below passes tpClientJNI.getmPtr() as its first argument; that value
     * identifies the native client and is also what getNativeClientPtr returns. setRootDir and
     * setLogPath are the exceptions and pass no handle.
     */
    public TpClientForJNI tpClientJNI = TpClientForJNI.INSTANCE;
    public Context mContext;

    /**
     * Holds the single pending connect/login timer. It is non-null only between
     * scheduleConnectingTimer and destoryConnectingTimer, and onTimer compares against it with
     * equals, so a timer that has already been replaced is ignored.
     */
    public DTTimer mConnectingTimer;
    /**
     * Static, so one value is shared by every TpClient. When non-null, onCommonRestCallResponse
     * hands replies here instead of to CommonRestCallManager, and the two receivers never both get
     * the same reply. Set through setTelosInterface and tested by isTelosInterfaceNull.
     */
    public static RateResponseCallback mTelosInterface;
    /**
     * Receiver for almost every reply and server event. The callbacks below mostly forward to it
     * one to one, sometimes under a differently named handler method.
     */
    public GalriVanHandler mGalriVanHandler;
    /**
     * Tracks outgoing messages in two sets used below: delivering messages waiting for a native
     * ack, and deliver-failed messages that were parked or reported undelivered. sendMessage,
     * onMessageDeliverAckConfirm and onLoginResponse all read or change it.
     */
    public FailedMessageStore mMessageDeliverMgr;

    /**
     * Audio path chosen by setCallInfo: 1 when checkUseJNI picked the JNI path, 0 for the native
     * path. It keeps its default 0 until a setCallInfo call whose native result is 0, so before
     * then getAudioMode and getVolumeMode both return 3.
     */
    public static int mAudioMethodMode;
    /**
     * Cache for getDeviceId; refilled from native whenever it is null or empty.
     */
    public String mDeviceId;
    /**
     * Cache for getNetworkID; filled from native only while it is null, so an empty string
     * returned by native stays cached.
     */
    public String mNetworkId;

    /**
     * Result of loading the native module in the static initializer. init returns at once while
     * this is false, leaving the root dir, config restore and device id untouched.
     */
    public static Boolean isLoaded = false;
    public static Boolean isLoaded() {
        return isLoaded;
    }

    /**
     * Volatile so that a thread seeing a non-null value also sees the fully constructed client;
     * getInstance relies on this for its unlocked first check.
     */
    public static volatile TpClient sTpClient = null;
    public static TpClient getInstance() {
        // Double-checked creation: the unlocked test skips locking once the instance exists, and
        // the second test inside the class lock stops two threads that both saw null from building
        // two clients. The constructor is public, so only callers going through here share the
        // instance.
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
     * Builds the router that receives forwarded replies and the message tracking store, then
     * registers this object as the native callback target. Both fields are assigned before
     * registration, so callbacks arriving after registration find them set.
     */
    public TpClient() {
        // The router: every callback reaches its manager and the EventBus.
        mGalriVanHandler = new app.galrivan.GalriVanRouter();
        mMessageDeliverMgr = new FailedMessageStore();
        tpClientJNI.addNativeCallback(this);
    }

    static {
        // Runs once when the class is first initialized, before any instance exists.
        // CppModule.init receives the application object and its boolean result becomes isLoaded.
        isLoaded = CppModule.INSTANCE.init(DTApplication.getInstance());
    }

    public static int getAudioMethodMode() {
        return mAudioMethodMode;
    }

    /**
     * Maps the stored audio method to a mode value: 0 (native path) gives 3, any other value gives
     * 2. Example: after a successful setCallInfo on the JNI path, mAudioMethodMode is 1 and this
     * returns 2.
     */
    public static int getAudioMode() {
        return mAudioMethodMode == 0 ? 3 : 2;
    }

    /**
     * Read from native on every call, not cached. init stores it in AppInfo and turns on debug
     * logging when it is 1, and isDevMode also treats 1 as development.
     */
    public static int getBuildType() {
        return TpClientForJNI.nativeGetBuildType();
    }

    /**
     * Same input as getAudioMode but a different mapping: 0 gives 3 and any other mode gives 0.
     */
    public static int getVolumeMode() {
        return mAudioMethodMode == 0 ? 3 : 0;
    }

    // Restores the core config file from its backup when it is missing or empty
    private void checkJuCoreConfigFile(){
        // Runs only when AppInfo's reward flag is set; otherwise the method does nothing and a
        // missing config file stays missing.
        if (AppInfo.getInstance().getRewardFlag()) {
            String documentFolder = "";
            try {
                documentFolder = DTSystemContext.getDocumentHomeFolder();
                // Both files live in the document home folder: the live file coreconfigex.bin and
                // its copy coreconfigexbackup.
                String juCoreConfigFile = documentFolder + "/coreconfigex.bin";
                String juCoreConfigFileBack = documentFolder + "/coreconfigexbackup";
                File ju_core_Back = new File(juCoreConfigFileBack);
                File ju_core_config = new File(juCoreConfigFile);
                // File.length returns 0 for a file that does not exist, so the logged length is 0
                // whether the file is missing or empty, and the test below treats both cases the
                // same.
                long configFileLength = ju_core_config.length();
                TZLog.i(tag, "checkJuCoreConfigFile when app is activated configFileLength = " + configFileLength);
                if (!ju_core_config.exists() || ju_core_config.length() == 0) {
                    TZLog.e(tag, "juCoreConfigFile is empty or length is 0");
                    // The copy is made only from a backup that exists and is non-empty. With no
                    // usable backup, the live file stays missing or empty and only an error is
                    // logged.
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
        // The session token is read here as the app version from the previous run. When it is null
        // or empty there is nothing to compare, and the ping directory is left alone.
        String lastAppVersion = AppInfo.getInstance().getSessionToken();
        if(lastAppVersion!=null && !"".equals(lastAppVersion)) {
            try {
                String pingDir = DTSystemContext.getDocumentHomeFolder() + "/ping";

                // Every non-digit becomes a dot, so the text can be compared as a dotted version.
                // Example: 5-2-1 becomes 5.2.1, and 5_10 becomes 5.10.
                lastAppVersion = lastAppVersion.replaceAll("[^\\d]", ".");
                String info = "clearOldPingDir lastAppVersion = "+lastAppVersion+" pingDir = "+pingDir;

                // Acts only when the previous version is lower than AppConstants.currentVersion,
                // that is, on runs after an upgrade. A start on the same version or after a
                // downgrade leaves the directory alone.
                if (DtUtil.compareVersion(lastAppVersion, AppConstants.currentVersion) < 0) {
                    boolean flag = ClockUtil.hasClearedPingDir();
                    info = "clearOldPingDir the app is upgrade to "+AppConstants.currentVersion+" hasClearPingDir "+flag;
                    // The cleared flag makes the deletion happen once. The flag is set only after
                    // a delete attempt on a directory that exists, so while the ping directory is
                    // absent the flag stays unset.
                    if (!flag) {
                        File file = new File(pingDir);
                        if (file.exists()) {
                            info = "clearOldPingDir deleted " + FileUtil.deleteDirectory(pingDir);
                            ClockUtil.setClearedPingDir(true);
                        }
                    }
                }

            } catch (Throwable e) {
                String info = "clearOldPingDir exceptoin "+org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e);
            }
        }
    }

    /**
     * Does a substring match on both fields, so an entry also matches longer names. Example: an
     * entry AB-12 matches model AB-123 as well as AB-12. StringUtils.indexOf returns -1 when
     * either string is null, which makes the result false.
     */
    private boolean isDeviceUseJniMode(String manufacturer, String model) {
        String deviceManufacturer = Build.MANUFACTURER;
        String deviceModel = Build.MODEL;
        // This returns true only when StringUtils.indexOf returns something other than -1 for both the
        // manufacturer and the model.
        return StringUtils.indexOf(deviceManufacturer, manufacturer) != -1 && StringUtils.indexOf(deviceModel, model) != -1;
    }

    /**
     * Stops any previous timer first, so at most one connecting timer is live. The new timer fires
     * after 60000 ms (60 s) unless onLoginResponse destroys it earlier.
     */
    private void scheduleConnectingTimer() {
        destoryConnectingTimer();
        TZLog.d(tag, "scheduleConnectingTimer");
        mConnectingTimer = new DTTimer(60000L, false, this);
        mConnectingTimer.start();
    }

    /**
     * Does nothing when no timer exists. Otherwise it stops the timer and clears the field, so
     * onTimer no longer matches it.
     */
    private void destoryConnectingTimer() {
        if(mConnectingTimer != null) {
            TZLog.d(tag, "destoryConnectingTimer");
            mConnectingTimer.stop();
            mConnectingTimer = null;
        }
    }

    /**
     * Like most request methods here, this is a one-line pass-through. The command object and a
     * fixed command code go to nativeRestCall with the client handle, and the reply arrives later
     * on one of the callbacks, so the method returns before any result exists.
     */
    public final void ActivateReplacePrimaryPhoneNumber(DTActivateReplacePrimaryPhoneNumberCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2131, cmd);
    }

    /**
     * Codes 2144, 2145 and 2146 come back through onRestCallResponse under the same numbers, where
     * each reply is cast to the matching favorite-user response type.
     */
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
     * The command argument is ignored. The list is refreshed by GaldeRiaHelper.refreshPlans
     * instead of a rest call.
     */
    public final void GetPrivateNumberList(DTGetPrivateNumberListCmd cmd) {
        TZLog.i(tag, "GetPrivateNumberList ");
        GaldeRiaHelper.refreshPlans();
    }

    /**
     * This method uses the second transport, CommonRestCallManager.sendCommonRestCall, which takes
     * its own command number together with the command object.
     */
    public void RequestPhoneNumberInfo(RequestPhoneNumberInfoCmd cmd) {
        CommonRestCallManager.sendCommonRestCall(651, cmd);
    }

    /**
     * The invite event is logged right after the request is queued and before any reply, so it
     * counts attempts whatever the server answers. sendEmailInvite does the same.
     */
    public final void SendToInvitee(DTSendToInviteeCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 1034, cmd);
        EventTracker.getInstance().logEvent("invite");
    }

    /**
     * Sets a native setting directly rather than sending a rest call.
     */
    public final void SetDataUsageMonitorNetworkType(int type) {
        tpClientJNI.nativeSetDataUsageMonitorNetworkType(tpClientJNI.getmPtr(), type);
    }

    public final void UploadAdData(DTUploadAdDataCmd cmd) {
        CommonRestCallManager.sendCommonRestCall(7, cmd);
    }

    /**
     * Replies to codes 2148, 2149 and 2147 are routed in onRestCallResponse to the matching upload
     * handler without a cast.
     */
    public void UploadFacebookInfo(DTUploadFacebookInfoCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2148, cmd);
    }

    public void UploadPackageInfo(DTUploadPackageInfoCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2149, cmd);
    }

    public void UploadSimInfo(DTUploadSimInfoCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2147, cmd);
    }

    /**
     * The command is recorded as a pending invite bonus before the request goes out, so the record
     * already exists when a reply comes back.
     */
    public final void ValidateInviteBonus(DTValidateInviteBonusCmd cmd) {
        InviteFriendUtil.addPendingInviteBonus(cmd);
        TZLog.d(tag, "start validate invite bonus: " + cmd);
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 1286, cmd);
    }

    public final void activate(DTActivationCmd cmd) {
        String logString = String.format("confirm Code(%d)", cmd.confirmCode);
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 257, cmd);
    }

    /**
     * activate, activateDevice and activateEmail all send a DTActivationCmd, and only the code
     * (257, 777, 774) selects the server operation. Calling the wrong method sends the same data
     * to a different operation.
     */
    public final void activateDevice(DTActivationCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 777, cmd);
    }

    /**
     * Both email activations log the full command text before sending: activateEmail uses code 774
     * and activateEmailDirectly uses 775.
     */
    public final void activateEmail(DTActivationCmd cmd) {
        TZLog.d(tag, "activateEmail : " + cmd.toString());
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 774, cmd);
    }

    public final void activateEmailDirectly(DTActivationEmailDirectlyCmd cmd) {
        TZLog.d(tag, "activateEmailDirectly : " + cmd.toString());
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 775, cmd);
    }

    /**
     * activateEmailLater (780) and activateEmailReplace (2153) take the same command type; only
     * the code differs.
     */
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

    /**
     * Code 525. registerPhoneNumber sends 524 and unregisterSecondPhoneNumber sends 526 for the
     * neighbouring phone-number operations.
     */
    public final void activatePhoneNumber(DTActivatePhoneNumberCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 525, cmd);
    }

    public final void activatePrimaryPhoneNumberWithFacebookOrDevice(DTActivatePrimaryPhoneNumberWithFacebookOrDevice cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 1026, cmd);
    }

    /**
     * Logs the group name, public key and type, then sends code 261.
     */
    public final void addGroup(DTAddGroupCmd groupCmd) {
        TZLog.d(tag, String.format("addGroup groupName(%s) publicKey(%s) groupType(%d)", groupCmd.groupName, groupCmd.publicKey, groupCmd.groupType));
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 261, groupCmd);
    }

    /**
     * Code 518. deleteContact uses 519 and deleteFriendList uses 521.
     */
    public final void addToFriendList(DTAddToFriendListCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 518, cmd);
    }

    /**
     * Asks the native client for a new message id; nothing is cached on the Java side.
     */
    public final long allocMessageId() {
        return tpClientJNI.nativeAllocMessageId(tpClientJNI.getmPtr());
    }

    /**
     * Track codes are allocated per command value passed in.
     */
    public final long allocTrackCode(int cmd) {
        return tpClientJNI.nativeAllocTrackCode(tpClientJNI.getmPtr(), cmd);
    }

    /**
     * Sent as common call 700. onApplyPortoutNumber further down hands
     * DTApplyPortoutNumberResponse objects to PortoutManager rather than to mGalriVanHandler.
     */
    public void applyPortoutNumber(DTApplyPortoutNumberCmd cmd) {
        CommonRestCallManager.sendCommonRestCall(700, cmd);
    }

    /**
     * Sends the call request over HTTP rather than through nativeRestCall. Every scalar field of
     * the command is added as text, and only onSuccess is overridden here, so other outcomes are
     * left to HttpResponseCallback's own handling.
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
        // nonCli is always sent as 0 from this method, whatever the command holds.
        requestParams.putParam("nonCli", 0 + "");
        // clientInfo is URI-encoded before it is added, unlike the other fields, which are added
        // as plain strings.
        requestParams.putParam("clientInfo", Uri.encode(cmd.clientInfo) + "");
        requestParams.putParam("appType", DTSystemContext.getAppType() + "");

        // targetPhoneNum is a JSON object with countryCode, destCode, remainNum and phoneType.
        // When targetPhoneNumber is null the parameter is left out entirely rather than sent
        // empty.
        if (cmd.targetPhoneNumber != null) {
            JsonObject targetJsonObject = new JsonObject();
            targetJsonObject.addProperty("countryCode", cmd.targetPhoneNumber.countryCode);
            targetJsonObject.addProperty("destCode", cmd.targetPhoneNumber.destCode);
            targetJsonObject.addProperty("remainNum", cmd.targetPhoneNumber.remainNum);
            targetJsonObject.addProperty("phoneType", cmd.targetPhoneNumber.phoneType);
            requestParams.putParam("targetPhoneNum", targetJsonObject.toString());
        }

        // callerPhoneNum has the same shape and follows the same rule: it is left out when
        // callerPhoneNumber is null.
        if (cmd.callerPhoneNumber != null) {
            JsonObject callerPhoneNum = new JsonObject();
            callerPhoneNum.addProperty("countryCode", cmd.callerPhoneNumber.countryCode);
            callerPhoneNum.addProperty("destCode", cmd.callerPhoneNumber.destCode);
            callerPhoneNum.addProperty("destCode", cmd.callerPhoneNumber.destCode);
            callerPhoneNum.addProperty("remainNum", cmd.callerPhoneNumber.remainNum);
            callerPhoneNum.addProperty("phoneType", cmd.callerPhoneNumber.phoneType);
            requestParams.putParam("callerPhoneNum", callerPhoneNum.toString());
        }

        DtHttpUtil.INSTANCE.enqueueRequest(ApiPaths.callApplyPath, requestParams, new HttpResponseCallback<PstnCallResponse>() {
            @Override
            public void onSuccess(PstnCallResponse returnData) {
                DTPstnCallRequestResponse response = ResponseConvertersKt.toPstnCallRequestResponse(returnData);
                // The converted response gets the request's command cookie, so whoever receives it
                // can match this reply to the command that started it.
                response.setCommandCookie(cmd.getCommandCookie());
                TZLog.d(tag, "getCommandCookie = " + returnData.getCommandCookie());
                // Delivered to onPstnCallRequestResponse. The native callback
                // onApplyPstnCallResponse further down forwards to a different handler method.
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
     * Builds its own command from the flag and sends code 561. onRestCallResponse routes 561
     * replies to onBlockSearchMeResponse.
     */
    public void blockSearchMe(boolean blocked) {
        DTBlockSearchMeCmd blockSearchMeCmd = new DTBlockSearchMeCmd();
        blockSearchMeCmd.blocked = blocked;
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 561, blockSearchMeCmd);
    }

    /**
     * blockUser, unBlockUser and deleteFriendRelationship all send a DTBlockUserCmd as common call
     * 305 and differ only in newVersionFlg: 3 here, 2 in unBlockUser and 1 in
     * deleteFriendRelationship. The flag is written onto the caller's command object.
     */
    public final void blockUser(DTBlockUserCmd cmd) {
        TZLog.i(tag, "block user friendUserId = " + cmd.friendUserId);
        cmd.newVersionFlg = 3;
        CommonRestCallManager.sendCommonRestCall(305, cmd);
    }

    /**
     * This purchase request uses common call 503. A second purchase method near the end sends the
     * same command type as native code 545, and the 545 reply branch in onRestCallResponse reaches
     * the same handler method as this class's common-call purchase callback.
     */
    public void brainTreePurchase(final DTBrainTreePurchaseCmd cmd) {
        CommonRestCallManager.sendCommonRestCall(503, cmd);
    }

    public final void buyUserCallRecording(DTBuyUserCallRecordingCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 1537, cmd);
    }

    /**
     * Conference operations go through common calls 600 to 608, with 603 for cancel. The
     * conference callbacks further down post their responses on EventBus instead of calling
     * mGalriVanHandler.
     */
    public final void cancelConferenceCall(DTConferenceCallCancelCmd cmd) {
        CommonRestCallManager.sendCommonRestCall(603, cmd);
    }

    /**
     * Builds the command from the number alone and sends code 550. onRestCallResponse forwards 550
     * replies without a cast.
     */
    public final void cancelPortGoogleVoiceNumber(String phoneNumber) {
        DTCancelPortGoogleVoiceNumberCmd cmd = new DTCancelPortGoogleVoiceNumberCmd();
        cmd.phoneNumber = phoneNumber;
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 550, cmd);
    }

    /**
     * The target mode is logged as the event label before the request goes out. Example:
     * targetMode 2 logs the label 2.
     */
    public final void changeFreeSMSMode(DTChangeFreeSMSModeCmd cmd) {
        String key = "" + cmd.targetMode;
        AnalyticsLogger.getInstance().logEventWithDetails("free_sms", "free_sms_send_change_mode_request", key, 0L);

        CommonRestCallManager.sendCommonRestCall(101, cmd);
    }

    /**
     * Builds the command from its arguments, including the caller's tag and cookie, and logs an
     * analytics event before sending code 535.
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
     * The query condition is a JSON string built by DTCheckActivatedUserCmd.toJsonRep from the
     * four inputs. The country code always comes from DTSystemContext, not from the caller. Code
     * 543 is the one onRestCallResponse casts to DTCheckActivatedUserResponse.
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

    /**
     * onRestCallResponse casts replies to code 2096 to DTCheckAdPlacementInfoResponse. The prepare
     * request (2097) and the get request (2098) follow the same pattern.
     */
    public void checkAdPlacementInfo(DTCheckAdPlacementInfoCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2096, cmd);
    }

    /**
     * Common call 106. onCheckBLADTypesResponse below overwrites AdConfig's ad black list with the
     * list from the matching response type.
     */
    public final void checkBLADTypes(DTCheckBLADTypesCmd cmd) {
        TZLog.i(tag, "checkBLADTypes ");
        CommonRestCallManager.sendCommonRestCall(106, cmd);
    }

    /**
     * Shortcut to the three-argument overload with tag and cookie both 0.
     */
    public final void checkGoogleVoiceNumber(String googleVoiceNumber) {
        checkGoogleVoiceNumber(0, 0, googleVoiceNumber);
    }

    /**
     * Number porting uses native codes 548 to 553, and unbinding uses 554. onRestCallResponse
     * routes each reply by its code and casts only 548 and 551.
     */
    public final void checkGoogleVoiceNumberPortStatus(String phoneNumber) {
        DTCheckGoogleVoiceNumberPortStatusCmd cmd = new DTCheckGoogleVoiceNumberPortStatusCmd();
        cmd.phoneNumber = phoneNumber;
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 551, cmd);
    }

    /**
     * Code 2053. onCheckNumberStatusResponse logs the result before forwarding it.
     */
    public final void checkNumberStatus(DTCheckNumberStatusCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2053, cmd);
    }


    /**
     * Releases the native client when the object is collected; the finally block makes
     * Object.finalize run even if nativeDestroy throws. While sTpClient refers to an instance,
     * that instance stays reachable and is not finalized.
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
     * Decides whether calls use the JNI audio path. On a 64-bit device the answer is always false.
     * Otherwise the result starts from the voip dialog setting in device config, is forced true
     * for two built-in manufacturer/model pairs, and, only while the voip config has not arrived,
     * is forced true for any pair in a longer built-in list.
     */
    public final boolean checkUseJNI() {
        if (!AbiUtilsKt.is64BitDevice()) {
            String device_manufacturer = Build.MANUFACTURER;
            String decice_mode = Build.MODEL;
            boolean result = false;
            TZLog.i(tag, "TpClient checkUseJNI, device_manufacturer:" + device_manufacturer + ", decice_mode:" + decice_mode);
            // This is the result when no listed device matches. Once the voip config is ready, it
            // is the only input apart from the two pairs checked next.
            result = DeviceConfigManager.getInstance().isVoipDialogEnabled();
            // These two pairs are checked before the readiness test, so they force the JNI path
            // whatever the downloaded config says.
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
                // Checks run in order and return on the first match, before the summary log at the
                // end. Only devices that match no entry produce that final log line. Because
                // matching is by substring, a model can be caught by more than one entry.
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
            // Reached only when no pair matched; the result is then the voip dialog setting alone.
            TZLog.i(tag, "TpClient setCallInfo, device_manufacturer:" + device_manufacturer + ", decice_mode:" + decice_mode + ", result:" + result);
            return result;
        } else {
            // 64-bit devices never take the JNI path, whatever the device list or config says.
            return false;
        }
    }

    /**
     * Sends call-quality feedback over HTTP. The caller id, the network id and five location-style
     * fields are read from AppInfo and this client at send time; only the feedback text comes from
     * the command.
     */
    public final void feedbackPstnCallQuality(DTPstnCallQualityFeedbackCmd cmdFeedback) {
        DtRequestParams params = new DtRequestParams();
        params.putParam("callerId", AppInfo.getInstance().getUserNumber());
        // Uses the cached network id, so the native lookup happens at most once while it is
        // non-null.
        params.putParam("networkId", getNetworkID());
        params.putParam("clientIP", AppInfo.getInstance().getLanguageCode());
        params.putParam("ipCountry", AppInfo.getInstance().getStatusText());
        params.putParam("ipRegion", AppInfo.getInstance().getCarrier());
        params.putParam("ipCity", AppInfo.getInstance().getInviteCode());
        params.putParam("ipISP", AppInfo.getInstance().getFeatureTag());
        params.putParam("ipContinent", AppInfo.getInstance().getPromoCode());
        // caller is fixed at 1 here, while reportCallQualityInfo sends 1 or 0 from its isCaller
        // argument.
        params.putParam("caller", 1);
        // The quality info is URI-encoded before it is added as the json parameter.
        params.putParam("json", Uri.encode(cmdFeedback.pstnCallQualityInfo));


        // The response is only logged. Nothing is forwarded to mGalriVanHandler, so callers get no
        // result back.
        DtHttpUtil.INSTANCE.enqueueRequest(ApiPaths.feedbackPath, params, new HttpResponseCallback<TelosBaseResponse>() {
            @Override
            public void onResponse(TelosBaseResponse response) {
                TZLog.i(tag, "feedbackPstnCallQuality response = " + response);
            }
        });


    }


    /**
     * Asks native to drop the connection. onClientDisconnected has an empty body, so this class
     * keeps no record of the disconnect.
     */
    public final void disconnect() {
        this.tpClientJNI.nativeDisconnect(this.tpClientJNI.getmPtr());
    }

    public final void enableSpeaker(boolean enable) {
        this.tpClientJNI.nativeEnableSpeaker(this.tpClientJNI.getmPtr(), enable);
    }

    /**
     * Sends a bare DTRestCallBase as code 2084 with no tag or cookie set.
     */
    public final void getConfigVersionCodeList() {
        DTRestCallBase cmd = new DTRestCallBase();
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2084, cmd);
    }


    /**
     * offset and count go into the command constructor together with the property name. The client
     * version is the app version name at the time of the call, and the request goes out as code
     * 789.
     */
    public final void getConfigPropertyList(String propertyName, int offset, int count) {
        final DTGetConfigPropertyListCmd dtGetConfigPropertyListCmd = new DTGetConfigPropertyListCmd(propertyName, offset, count);
        String clientVersion = DtUtil.getAppVersionName();
        dtGetConfigPropertyListCmd.setClientVersion(clientVersion);
        dtGetConfigPropertyListCmd.setCountryCode(String.valueOf(AppInfo.getInstance().getOnlineStatus()));
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 789, dtGetConfigPropertyListCmd);
    }


    /**
     * Sends a bare command as code 2136. onRestCallResponse casts 2136 replies to
     * DTGetUserCheckinHistoryResponse.
     */
    public void getCheckinHistory() {
        DTRestCallBase cmd = new DTRestCallBase();
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2136, cmd);
    }

    /**
     * Logs the chosen number, then copies it, its type and the caller's tag and cookie into a new
     * command sent as code 793.
     */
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

    /**
     * vpnConnected is 1 when a VPN interface is found and 0 otherwise, and the country code is the
     * ad country code converted to text. The overload near the end takes the country code and a
     * cookie from the caller instead.
     */
    public final void getAdList() {
        TZLog.i(tag, "getAdList ");
        DTGetAdListCmd cmd = new DTGetAdListCmd();
        cmd.countryCode = String.valueOf(DtUtil.getADCountryCode());
        cmd.clientVersion = DtUtil.getAppVersionName();
        if (DtUtil.checkVPNConnectionByNetworkInterface()) {
            cmd.vpnConnected = 1;
        } else {
            cmd.vpnConnected = 0;
        }
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 788, cmd);
        TZLog.d(tag, "getAdList cmd = " + cmd.toString());
    }

    /**
     * Fetched over HTTP with no parameters. A null response is ignored; otherwise it is converted
     * and passed to onGetCheckinLevelResponse, the same handler method the 2135 branch of
     * onRestCallResponse uses.
     */
    public void getCheckinLevel() {
        DtRequestParams params = new DtRequestParams();
        DtHttpUtil.INSTANCE.enqueueRequest(ApiPaths.checkInLevelPath, params, new HttpResponseCallback<CheckInLevelResponse>() {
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
     * Common call 602. The callbacks for create, cancel and delete post holder objects on
     * EventBus.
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

    /**
     * deleteFriends (262) and deleteFriendList (521) are separate operations with separate command
     * types.
     */
    public final void deleteFriends(DTDeleteFriends cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 262, cmd);
    }


    public final void deleteFriendList(DTDeleteFriendList cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 521, cmd);
    }

    /**
     * Uses the block-user command and common call 305 with newVersionFlg 1, the same channel as
     * blockUser (3) and unBlockUser (2). The analytics event is logged before sending.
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

    /**
     * Code 270, logged on every call.
     */
    public final void downloadGroup(DTDownloadGroupCmd cmd) {
        TZLog.i(tag, "downloadGroup is called");
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 270, cmd);
    }

    /**
     * Code 275, with the user id logged.
     */
    public final void downloadHeadImg(DTDownloadHeadImgCmd cmd) {
        TZLog.d(tag, "downloadHeadImg userId = " + cmd.userID);
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 275, cmd);
    }

    /**
     * Code 276. The user id, requested version and task id are logged so that a single download
     * can be traced.
     */
    public final void downloadProfile(DTDownloadProfileCmd cmd) {
        TZLog.i(tag, "downloadProfile userId = " + cmd.userID
                + " requestVersion = " + cmd.requestVer + " taskId = " + cmd.taskID);
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 276, cmd);
    }

    /**
     * Common call 201.
     */
    public final void checkUserActivate(DTCheckUserActivateCmd cmd) {
        CommonRestCallManager.sendCommonRestCall(201, cmd);
    }

    /**
     * The in-app purchase steps in this class use common calls 3 (create order), 4 (verify), 5
     * (report failure) and 6 (deliver).
     */
    public void createGPInAppOrder(DTGPCreateInAppOrderCmd cmd) {
        CommonRestCallManager.sendCommonRestCall(3, cmd);
    }

    public void deliverGPPurchase(DTGPDeliverPurchaseCmd cmd) {
        CommonRestCallManager.sendCommonRestCall(6, cmd);
    }


    /**
     * Wraps the cookie and tag in a bare command for common call 205. The argument order is
     * cookie, then tag.
     */
    public final void getAppFeaturelist(int commandCookie, int commandTag) {
        TZLog.i(tag, "getAppFeatureList cookie " + commandCookie + " tag " + commandTag);
        DTRestCallBase cmd = new DTRestCallBase();
        cmd.setCommandCookie(commandCookie);
        cmd.setCommandTag(commandTag);
        CommonRestCallManager.sendCommonRestCall(205, cmd);
    }

    /**
     * Returns the native call's boolean directly; unlike the rest calls, it gives its result
     * synchronously.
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
     * DTClaimMissingCreditCmd.toJsonRep turns the object into JSON, and only that text is sent, as
     * code 2086.
     */
    public final void claimMissingCredit(DTLorviLorObject cmd) {
        String jsonStr = DTClaimMissingCreditCmd.toJsonRep(cmd);

        DTClaimMissingCreditCmd dtClaimMissingCreditCmd = new DTClaimMissingCreditCmd();
        dtClaimMissingCreditCmd.jsonRep = jsonStr;

        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2086, dtClaimMissingCreditCmd);
    }

    /**
     * Goes through the generic restCall helper, which makes the same nativeRestCall.
     * onRestCallResponse routes replies to 2132 to onDeletePrivateNumberResponse.
     */
    public final void deletePrivateNumber(DTDeletePrivateNumberCmd cmd) {
        restCall(2132, cmd);
    }

    public void cleanClickedOffer(DTCleanClickedOfferCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2100, cmd);
    }

    /**
     * Code 2304 carries generic commands identified by getApiName. onRestCallResponse routes 2304
     * replies to onCommonRestCallResponse in this class.
     */
    public void commonRestCall(DTCommonRestCallCmd cmd) {
        TZLog.d(tag, "commonRestCall: " + cmd.getApiName() + ", tpClientJNI.getmPtr()=" + this.tpClientJNI.getmPtr());
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2304, cmd);
    }

    /**
     * Bare command carrying the caller's cookie and tag, sent as code 542.
     */
    public final void getAutoLaunchOfferList(int commandCookie, int commandTag) {
        DTRestCallBase cmd = new DTRestCallBase();
        cmd.setCommandCookie(commandCookie);
        cmd.setCommandTag(commandTag);
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 542, cmd);
    }

    /**
     * The argument order here is tag, then cookie, the reverse of getAutoLaunchOfferList above.
     */
    public final void getBlockUserList(int commandTag, int commandCookie) {
        DTRestCallBase cmd = new DTRestCallBase();
        cmd.setCommandCookie(commandCookie);
        cmd.setCommandTag(commandTag);
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 540, cmd);
    }

    /**
     * Logs the transaction id list through DebugLogger before sending code 786.
     */
    public final void deletePstnCallRecord(DTDeletePstnCallRecordCmd cmd) {
        DebugLogger.logObject("delete Transaction list should not be null", cmd.cdrTransactionIdList);
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 786, cmd);
    }

    /**
     * Three quota requests in this class use code 546 and differ only in the requested type and
     * the tag: 8 here, 2 and 6 in the other two. In each, the tag is set equal to the type.
     */
    public final void getBrainTreePurchaseQuota() {
        TZLog.i(tag, "getBrainTreePurchaseQuota");
        DTGetPurchaseQuotaCmd cmd = new DTGetPurchaseQuotaCmd();
        cmd.setCommandTag(8);
        cmd.types.add(Integer.valueOf(8));
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 546, cmd);
    }

    /**
     * The call recording operations form one block of codes: 1536 list, 1537 buy, 1538 resign URL,
     * 1539 delete and 1540 forward.
     */
    public final void deleteCallRecording(DTDeleteCallRecordingCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 1539, cmd);
    }

    public final void forwardCallRecording(DTForwardCallRecordingCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 1540, cmd);
    }

    /**
     * Code 544. onRestCallResponse forwards 544 replies to onDeactivateSpecifiedDeviceResponse.
     */
    public final void deactivateSpecifiedDevice(int commandCookie, int commandTag, String deviceId) {
        DTDeactivateSpecifiedDeviceCmd cmd = new DTDeactivateSpecifiedDeviceCmd();
        cmd.setCommandCookie(commandCookie);
        cmd.setCommandTag(commandTag);
        cmd.deviceId = deviceId;
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 544, cmd);
    }

    /**
     * deactiveOthers (513) and deactiveSelf (512) take ready-made commands.
     */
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
     * Unlike the rest calls, these storage helpers return their results synchronously from native.
     */
    public BackupFileInfo[] createListRequest(String userId, String rootUrl, String path) {
        return tpClientJNI.nativeCreateListRequest(tpClientJNI.getmPtr(), userId, rootUrl, path);
    }

    public boolean deleteStorageFiles(String storageFilePostfix, String userId, String rootUrl) {
        return tpClientJNI.nativeDeleteStorageFiles(tpClientJNI.getmPtr(), storageFilePostfix, userId, rootUrl);
    }

    public String createStorageSpaceRootUrl(String userId) {
        return tpClientJNI.nativeCreateStorageSpaceRootUrl(tpClientJNI.getmPtr(), userId);
    }

    public int getConnectedEdgeZoneID() {
        return tpClientJNI.nativeGetConnectedEdgeZoneID(tpClientJNI.getmPtr());
    }

    public final void getCouponList(DTGetCouponListCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 1285, cmd);
    }

    /**
     * Bare command sent as code 2128.
     */
    public final void getDailyCheckinUserInfo() {
        DTRestCallBase cmd = new DTRestCallBase();
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2128, cmd);
    }

    /**
     * Builds a JSON body of the form {UserId: [ids]} and queries over HTTP. Example: ids 7 and 9
     * give {"UserId":[7,9]}, which is URI-encoded into the json parameter. The list must not be
     * null, because its size is logged first.
     */
    public final void getDeviceAppVersionOfUsers(ArrayList<Long> userIds, int cookie, int tag) {
        TZLog.d(TpClient.tag, "getDeviceAppVersionOfUsers size=" + userIds.size());
        JsonArray ids = new JsonArray();
        for (Long id : userIds) {
            ids.add(id);
        }

        JsonObject content = new JsonObject();
        content.add("UserId",ids);

        DtRequestParams params = new DtRequestParams();
        params.putParam("json", Uri.encode(content.toString()));

        DtHttpUtil.INSTANCE.enqueueRequest(ApiPaths.devicesAppVersionPath, params, new HttpResponseCallback<DeviceAppVersionOfUsersResponse>() {
            @Override
            public void onSuccess(DeviceAppVersionOfUsersResponse response) {
                TZLog.i(TpClient.tag, "deviceAppVersionOfUsersResponse = " + response);
                // A response without a user list is dropped without notifying mGalriVanHandler.
                List<DeviceAppVersionOfUsersResponse.User> users = response.getUser();
                if(users == null) {
                    return;
                }

                // Users without devices are skipped and keep their own appType.
                for (DeviceAppVersionOfUsersResponse.User user:users){
                    if(user.getDevice() == null){
                        continue;
                    }
                    // Every device with a non-null appType overwrites the user's value, so the
                    // last such device wins. Example: devices with appType 1, null and 2 leave the
                    // user with 2.
                    for(DeviceAppVersionOfUsersResponse.User.Device device : user.getDevice()){
                        if(device.getAppType() != null) {
                            user.setAppType(device.getAppType());
                        }
                    }
                }

                // Converted after the appType pass, then forwarded.
                DTGetDeviceAppVersionOfUsersResponse deviceResponse = ResponseConvertersKt.toDeviceAppVersionResponse(response);
                mGalriVanHandler.onGetDeviceAppVersionOfUsersResponse(deviceResponse);
            }
        });
    }

    public final void getDeviceConfig(DTGetDeviceConfigCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 556, cmd);
    }

    /**
     * Lazy lookup: native is asked only while the cached id is null or empty, so an empty answer
     * is retried on the next call. init calls this early only when the service policy is agreed
     * and the phone state permission is held.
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

    /**
     * Fills the product-list command from app constants, the version name and billing client info,
     * then sends it as common call 102.
     */
    public final void getElraniaProductList(int productType) {
        DTGetElraniaProductListCmd cmd = new DTGetElraniaProductListCmd();
        cmd.appId = "com.example.messenger";
        cmd.bid = AppConstants.packageName;
        cmd.appVersion = DtUtil.getAppVersionName();
        cmd.productType = productType;
        cmd.storeType = enum_elrania_product_type.enum_elrania_product_type_android_google_play;
        // Country code 86 selects CN; every other code, including 0, selects US.
        boolean isCNCode = DTSystemContext.getCountryCode() == 86;
        cmd.isoCountryCode = isCNCode ? "CN" : "US";
        cmd.clientInfo = BillingManager.makeClientInfo();
        TZLog.d(tag, "getElraniaProductList cmd = " + cmd.toString() + " clientInfo = " + cmd.clientInfo);
        CommonRestCallManager.sendCommonRestCall(102, cmd);
    }

    /**
     * Daily check-in over HTTP with the tz, auto and mode parameters. The interface method
     * onGetDoDailyCheckinResponse in this class has an empty body, so this success callback is the
     * path that forwards to the handler.
     */
    public final void getDoDailyCheckin(DTGetDoDailyCheckinCmd cmd) {
        DtRequestParams params = new DtRequestParams();
        params.putParam("tz", cmd.timeZone);
        params.putParam("auto", "" + cmd.autoFlag);
        params.putParam("mode", "" + cmd.mode);
        DtHttpUtil.INSTANCE.enqueueRequest(ApiPaths.checkInPath, params, new HttpResponseCallback<DoDailyCheckInResponse>() {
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

    /**
     * Same 546 request with type and tag 2. The variable is declared as DTRestCallBase, which is
     * why a cast is needed to reach the types list.
     */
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
     * Builds the command and delegates to getGroupService(DTGetGroupServiceCmd), which sends code
     * 558. onRestCallResponse routes 558 replies to onGetGroupServiceResponse.
     */
    public void getGroupService(int cookie, int tag, int groupServiceType) {
        TZLog.i(TpClient.tag, "getGroupService groupType is " + groupServiceType);
        DTGetGroupServiceCmd cmd = new DTGetGroupServiceCmd();
        cmd.setCommandCookie(cookie);
        cmd.setCommandTag(tag);
        cmd.groupServiceType = groupServiceType;
        getGroupService(cmd);
    }

    /**
     * Common call 105 with store id 2 and the current country code and version.
     * onGetGwebInfoBusResponse below unpacks the matching response type.
     */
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

    /**
     * Read from native on every call, with no caching.
     */
    public final String getLoginToken() {
        return tpClientJNI.nativeGetLoginToken(tpClientJNI.getmPtr());
    }

    /**
     * Convenience form that sends an empty balance command through
     * getMyBalance(DTGetMyBalanceCmd).
     */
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
     * Only null triggers a native read, so unlike getDeviceId an empty string is kept. Request
     * builders such as feedbackPstnCallQuality, getPstnInfoBus and queryRateInfo use this value.
     */
    public String getNetworkID() {
        if (mNetworkId == null) {
            mNetworkId = tpClientJNI.nativeGetNetworkID(tpClientJNI.getmPtr());
        }
        return mNetworkId;
    }

    /**
     * Network usage counters: code 771 reads them and resetNetworkUsage sends 772.
     */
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

    /**
     * Fills the tip-config command from the app version, AppInfo, the locale, the time zone offset
     * and the OS release before sending code 555. The overload near the end sends a command built
     * by the caller with the same code.
     */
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

    /**
     * This overload sends code 539 with its own command type and the caller's cookie and tag. The
     * no-argument overload near the end sends code 546 instead.
     */
    public final void getPaypalPurchaseQuota(int cookie, int tag) {
        TZLog.i(TpClient.tag, "getPaypalPurchaseQuota");
        DTRestCallBase cmd = new DTGetPaypalPurchaseQuotaCmd();
        cmd.setCommandCookie(cookie);
        cmd.setCommandTag(tag);
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 539, cmd);
    }

    /**
     * No rest call is made; the price list is refreshed through GaldeRiaHelper.refreshCredits.
     */
    public void getPhoneNumberPriceList() {
        GaldeRiaHelper.refreshCredits();
    }

    /**
     * Common call 107 with the cached network id. onGetPstnInfoResponse below fans out the
     * matching response type.
     */
    public final void getPstnInfoBus() {
        DTGetPstnInfoBusCmd cmd = new DTGetPstnInfoBusCmd();
        cmd.networkId = this.getNetworkID();
        cmd.clientVersion = DtUtil.getAppVersionName();
        CommonRestCallManager.sendCommonRestCall(107, cmd);
    }

    /**
     * The phone numbers, cookie and tag go into the command for code 796. getSMSGatewayEx (560)
     * takes a ready-made command instead.
     */
    public final void getSMSGateway(ArrayList<String> phoneNumList, final int cookie, final int tag) {
        DTGetSMSGatewayCmd cmd = new DTGetSMSGatewayCmd();
        cmd.setCommandCookie(cookie);
        cmd.setCommandTag(tag);
        cmd.phoneNumberList = phoneNumList;
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 796, cmd);
    }

    public final void getSMSGatewayEx(DTGetSMSGatewayExCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 560, cmd);
    }

    /**
     * Asks native to sign a GET of the given URL with a timestamp in Unix seconds shifted forward
     * by 38000. Example: at 1,000,000,000,000 ms the timestamp string is 1000038000.
     */
    public final String getSignedUrl(String url) {
        String timeStamp = (System.currentTimeMillis() / 1000 + 38000) + "";
        return tpClientJNI.nativeGetSignedUrl(tpClientJNI.getmPtr(), "GET", url, timeStamp);
    }

    public void getSpaceUrl(DTGetSpaceUrlCmd cmd) {
        CommonRestCallManager.sendCommonRestCall(702, cmd);
    }

    public final void getLorviLorAppIDConfigList(DTGetLorviLorAppIDConfigListCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2087, cmd);
    }

    /**
     * Sets the tag to the recording type before sending code 1536.
     */
    public final void getUserCallRecordings() {
        DTGetUserCallRecordingsCmd cmd = new DTGetUserCallRecordingsCmd();
        cmd.type = DTGetUserCallRecordingsCmd.RECORDING_TYPE_CALLRECORDING;
        cmd.setCommandTag(cmd.type);
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 1536, cmd);
    }

    public final void getUserHdImage(DTGetUserHdImageCmd cmd) {
        CommonRestCallManager.sendCommonRestCall(304, cmd);
    }

    public void getUserSetting(GetUserSettingCmd cmd) {
        CommonRestCallManager.sendCommonRestCall(654, cmd);
    }

    /**
     * requireGP is true only when AppInfo's step index is exactly 1, and the ISO country comes
     * from DTSystemContext. Sent as code 1296.
     */
    public final void getVirtualProductList(int virtualProductType) {
        DTGetVirtualProductListCmd cmd = new DTGetVirtualProductListCmd();
        cmd.virtualProductType = virtualProductType;
        cmd.productType = enum_elrania_product_type.enum_elrania_product_type_android_google_play;
        cmd.isoCountryCode = DTSystemContext.getISOCode();
        cmd.clientInfo = BillingManager.makeClientInfo();
        cmd.requireGP = AppInfo.getInstance().getStepIndex() == 1;
        TZLog.d(tag, "getVirtualProductList cmd = " + cmd.toString() + " clientInfo = " + cmd.clientInfo + " requireGP = " + cmd.requireGP);

        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 1296, cmd);
    }

    public final void getWebOfflineMessage(DTRestCallBase cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 1792, cmd);
    }

    /**
     * Read from native and logged on every call.
     */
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
     * Goes straight to mGalriVanHandler, skipping the read-flag adjustment and the network usage
     * count that onMessageIn applies.
     */
    public final void handleOfflineMessage(DTMessage msg) {
        mGalriVanHandler.onMessageIn(msg);
    }

    /**
     * Sends the token string itself as the payload of code 2151, not a command object.
     */
    public void informMySpecificDeviceDeactivation(String token) {
        TZLog.i(TpClient.tag, "informMySpecificDeviceDeactivation deviceId = " + token);
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2151, token);
    }

    /**
     * Call once with the root document directory, after the native module has loaded. The steps
     * run in this order: ping directory removal after an upgrade, native root dir, config file
     * restore from backup, device id fetch when allowed, and recording of the build type.
     */
    public final void init(String rootDir) {
        if (!TpClient.isLoaded()) {
            return;
        }
        clearOldPingDir();
        setRootDir(rootDir);
        checkJuCoreConfigFile();
        // The device id is fetched here only when the service policy is agreed and
        // READ_PHONE_STATE is granted; otherwise getDeviceId fetches it on first use.
        if (ServicePolicyPrefs.isPolicyAgreed() && PermissionHelper.hasPermissions(Manifest.permission.READ_PHONE_STATE)) {
            getDeviceId();
        }
        // The build type goes into AppInfo's sort index. Type 1 also switches TZLog debug output
        // on, matching isDevMode.
        int type = getBuildType();
        String dbg = "buildType " + type;
        AppInfo.getInstance().setSortIndex(type);
        if (type == 1)
            TZLog.setDbg(true);
    }

    /**
     * Top-up requests use common calls 500 to 508: 500 check country, 501 product list, 502 choose
     * product, 505 charge history, 506 user enable, 507 failed card report and 508 promotion
     * countries.
     */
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

    /**
     * Sends a bare DTRestCallBase because there is nothing to configure.
     */
    public void inteTopupGetPromotionCountryList() {
        CommonRestCallManager.sendCommonRestCall(508, new DTRestCallBase());
    }

    public void inteTopupReportFailedCardInfo(DTInteTopupReportFailedCardInfoCmd cmd) {
        CommonRestCallManager.sendCommonRestCall(507, cmd);
    }

    /**
     * Reads the flag from native and logs it on every call.
     */
    public boolean isClientMcsRUDPEnabled() {
        boolean enabled = tpClientJNI.nativeIsClientMcsRUDPEnabled(tpClientJNI.getmPtr());
        TZLog.d(tag, "isClientMcsRUDPEnabled = " + enabled);
        return enabled;
    }

    public boolean isClientSecureSocketEnabled() {
        return tpClientJNI.nativeIsClientSecureSokcetEnabled(tpClientJNI.getmPtr());
    }

    /**
     * True only for build type 1.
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

    public boolean isTelosInterfaceNull() {
        return mTelosInterface == null;
    }

    /**
     * The timer is armed before the request, so it already exists when onLoginResponse destroys
     * it. If no reply comes within 60 s, onTimer reports a connect failure or a login failure
     * depending on the connection state.
     */
    public void login(DTLoginCmd cmd) {
        scheduleConnectingTimer();
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 258, cmd);
    }

    public final void markGoogleVoiceNumberUsed(DTMarkGoogleVoiceNumberUsedCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 553, cmd);
    }


    /**
     * Two analytics events are logged before code 2049 is sent.
     */
    public final void lockSelectedNumber(DTLockSelectedNumberCmd cmd) {
        AnalyticsLogger.getInstance().logEventWithDetails("private_phone", "private_phone_lock_select_number_cmd", null, 0L);
        AnalyticsLogger.getInstance().logEventWithValue("GaldeRia", "private_phone_lock_select_number_cmd", 0L);
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2049, cmd);
    }

    /**
     * Common call 605. onModifyConferenceCall further down handles the matching response type.
     */
    public final void modifyConferenceCall(DTConferenceCallModifyCmd cmd) {
        AnalyticsLogger.getInstance().logEventFull("conference", "conference_modify", null, 0L);
        CommonRestCallManager.sendCommonRestCall(605, cmd);
    }

    public final void notifyPaypalPurchaseResult(DTNotifyPaypalPurchaseResultCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 1284, cmd);
    }

    public final void modifyPassword(DTModifyPasswordCmd cmd) {
        CommonRestCallManager.sendCommonRestCall(204, cmd);
    }

    public void notifyAdServerPrepareOfferwall(DTNotifyAdserverPrepareOfferwallCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2088, cmd);
    }

    /**
     * Portout replies go to PortoutManager.onSubmitResponse, not to mGalriVanHandler.
     */
    public void onApplyPortoutNumber(DTApplyPortoutNumberResponse response) {
        PortoutManager.getInstance().onSubmitResponse(response);
    }

    /**
     * From here on, most callbacks forward the response unchanged to a handler method with the
     * same or a similar name; the ones that differ are noted where they occur.
     */
    @Override
    public final void onActivationResponse(DTActivationResponse response) {
        mGalriVanHandler.onActivationResponse(response);
    }

    /**
     * Activated-user replies reach the handler through three paths. This one calls
     * onActivatedUserChecked, while onCheckActivatedUserResponse and the 543 branch of
     * onRestCallResponse both call onCheckActivatedUserResponse.
     */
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

    /**
     * Forwarded under the handler name onDeleteWebOfflineMessageResponse.
     */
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

    /**
     * Overwrites AdConfig.adBlackList with the reply's list. onGetGwebInfoBusResponse writes the
     * same field, so whichever response arrives last wins.
     */
    public final void onCheckBLADTypesResponse(DTCheckBLADTypesResponse response) {
        TZLog.i(tag, "onCheckBLADTypes " + response.toString());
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

    /**
     * Bound-email replies are forwarded as an account state change through onAccountStateResponse.
     */
    @Override
    public final void onBindEmailWithFacebookResponse(DTRestCallBase response) {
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


    /**
     * Logged at debug level, then forwarded.
     */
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
     * Unpacks the combined reply. Free SMS info and group service info are forwarded only when
     * present, the supported country list is passed on even when null, a newer user-setting
     * version triggers a settings request, and a CallRateInfo event is posted every time.
     */
    public final void onGetPstnInfoResponse(DTGetPstnInfoBusResponse response) {
        TZLog.i(tag, "onGetPstnInfoResponse ");

        // freeSMSInfoResponse may be null
        if (response.freeSMSInfoResponse != null) {
            TZLog.i(tag, "onGetPstnInfoResponse freeSMSInfoResponse " + response.freeSMSInfoResponse.toString());

            TZLog.d("Telos","TpClient GetPstnInfo Response showAd: " + response.freeSMSInfoResponse.canShowAd);

            mGalriVanHandler.onRequestFreeSMSInfoResponse(response.freeSMSInfoResponse);
        }

        // Reaches the same onGetGroupServiceResponse as the 558 branch of onRestCallResponse.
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
            // Compared with the locally stored version: a server version of 5 against a local 4
            // requests the settings, while an equal or lower server version does nothing.
            UserSettingManager.getInstance().requestUserSetting();
        }

        // Posted after all sub-responses have been forwarded, whichever parts were present.
        EventBus.getDefault().post(new CallRateInfo(6));

    }

    /**
     * Sets the ad black list first, then unpacks nested replies, forwards the block version code,
     * and logs analytics for known black-listed ad types.
     */
    public final void onGetGwebInfoBusResponse(DTGetGwebInfoBusResponse response) {
        AdConfig.getInstance().adBlackList = response.blackAdTypes;
       /*--- Inner restcalls response from Gweb-info-bus--*/
        DTGetAppUpgradeInfoResponse getAppUpgradeInfoResponse = response.getAppUpgradeInfoResponse;
        // Nested upgrade info is fed through onRestCallResponse as code 557, so it reaches the
        // same onGetAppUpgradeInfo branch that a native 557 reply would.
        if (getAppUpgradeInfoResponse != null) {
            onRestCallResponse(557, getAppUpgradeInfoResponse);

        }

        DTGetConfigVersionCodeListResponse getConfigVersionCodeListResponse = response.getConfigVersionCodeListResponse;
        if (getConfigVersionCodeListResponse != null) {
            // Forwarded through this class's own callback, the same path a native config version
            // reply takes.
            onGetConfigVersionCodeListResponse(getConfigVersionCodeListResponse);
        }

        // Always forwarded with the outer errCode, even when the other nested parts are absent.
        mGalriVanHandler.onGetBlockVersionCodeResponse(response.getErrCode(),response.blockVersionCode);

        // A null or empty black list skips the logging loop.
        if (response.blackAdTypes != null && response.blackAdTypes.length > 0){
            for (int i = 0; i < response.blackAdTypes.length; i++) {
                int adType = response.blackAdTypes[i];
                TZLog.i(tag, "ad type is " + adType);
                String blackEvent = null;
                // Only three type values map to named events; every other value is logged locally
                // and produces no analytics event. Example: a list [28, 5] gives one named
                // analytics event and two local log lines.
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
                    default:
                        break;
                }

                if (blackEvent != null) {
                    AnalyticsLogger.getInstance().logEventWithDetails("ad_black_list", blackEvent, null, 0L);
                }

            }
        }


    }

    /**
     * Reached both from native and from onGetGwebInfoBusResponse.
     */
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

    /**
     * The 545 branch of onRestCallResponse forwards to this same handler method, so native and
     * common-call purchase replies end in the same place.
     */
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
     * Each common reply goes to exactly one receiver: the static interface if one is set,
     * otherwise CommonRestCallManager.
     */
    public void onCommonRestCallResponse(DTCommonRestCallResponse response) {
        TZLog.i(tag, "onCommonRestCallResponse " + response.toString());
        // The static field is read once into a local, so the null test and the call use the same
        // value even if setTelosInterface runs in between.
        RateResponseCallback telosInterface = TpClient.mTelosInterface;
        if (telosInterface != null) {
            telosInterface.onResponse(response);
        } else {
            CommonRestCallManager.onCommonRestCallResponse(response);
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

    /**
     * Only logged at error level; not forwarded to mGalriVanHandler.
     */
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

    @Override
    public final void onGetUserCallRecordingsResponse(DTGetUserCallRecordingsResponse response) {
    	mGalriVanHandler.onGetUserCallRecordingsResponse(response);
    }
    
    @Override
    public final void onGetVirtualProductListResponse(DTGetVirtualProductListResponse response) {
        mGalriVanHandler.onGetVirtualProductListResponse(response);
    }
    
    /**
     * Email replace replies are forwarded as onEmailReplaceResponse.
     */
    @Override
    public final void onRegisterEmailReplaceResponse(DTRestCallBase response) {
    	mGalriVanHandler.onEmailReplaceResponse(response);
    }
    
    @Override
    public final void onQueryBindedEmailResponse(DTQueryBindedEmailResponse response) {
    	mGalriVanHandler.onQueryBindedEmailResponse(response);
    }
    
    @Override
    public final void onLockSelectedNumberResponse(DTRestCallBase response) {
    	mGalriVanHandler.onLockSelectedNumberResponse(response);
    }
    
	@Override
	public final void onRegisterEmailResponse(DTRestCallBase response) {
		mGalriVanHandler.onRegisterEmailResponse(response);
	}

	@Override
	public final void onQueryEmailValidatedResponse(DTQueryEmailValidatedResponse response) {
		mGalriVanHandler.onQueryEmailValidatedResponse(response);
	}

	/**
	 * Forwarded to the generic onActivationBaseResponse, not to an email-specific handler method.
	 */
	@Override
	public final void onRegisterEmailLaterResponse(DTRestCallBase response) {
		mGalriVanHandler.onActivationBaseResponse(response);
	}

	@Override
	public final void onRegisterPrimaryPhoneNumberResponse(DTRegisterPhoneNumberResponse response) {
		mGalriVanHandler.onRegisterPrimaryPhoneNumberResponse(response);
	}

	@Override
	public final void onRegisterPhoneNumberResponse(DTRegisterPhoneNumberResponse response) {
		mGalriVanHandler.onRegisterPhoneNumberResponse(response);
	}

	@Override
	public final void onRegisterResponse(DTRegisterResponse response) {
		mGalriVanHandler.onRegisterResponse(response);
	}

	@Override
	public final void onReplaceRegisterPrimaryPhoneNumberResponse(DTReplaceRegisterPrimaryPhoneNumberResponse response) {
		mGalriVanHandler.onReplaceRegisterPrimaryPhoneNumberResponse(response);
	}

	@Override
	public final void onPrivateNumberSettingResponse(DTRestCallBase response) {
		mGalriVanHandler.onPrivateNumberSettingResponse(response);
	}

	@Override
	public final void onResignCallRecordURLResponse(DTResignCallRecordingURLResponse response) {
		mGalriVanHandler.onResignCallRecordURLResponse(response);
	}

	/**
	 * This only logs and is never forwarded to mGalriVanHandler. The error type and text go into
	 * the event name itself, so each distinct pair shows up as its own event.
	 */
	@Override
	public void onReportVoiceEngineErrorInfo(int errorType, String errorInfo) {
	    TZLog.i(tag, "onReportErrorInfo errorType = " + errorType + " errorInfo = " + errorInfo);
	    AnalyticsLogger.getInstance().logBooleanEvent("Voice engine report error type = " + errorType + " errorInfo = " + errorInfo, false);
	}
	
	/**
	 * Ping results are forwarded to onUnusedEvent with all five values.
	 */
	@Override
	public final void onPingRespond(int errorCode, int pingType, String pingHost, int pingPort, String fullUrl) {
		mGalriVanHandler.onUnusedEvent(errorCode, pingType, pingHost, pingPort, fullUrl);
	}

	 public final void onReportGPPurchaseFailedResponse(DTGPPurchaseFailedResponse response) {
	     mGalriVanHandler.onPurchaseFailedResponse(response);
	 }
	
	 @Override
	 public final void onQuitGroupResponse(DTQuitGroupResponse response) {
		 mGalriVanHandler.onQuitGroupResponse(response);
	 }
	 
	 @Override
	 public final void onRequestNXXList(DTRequestNXXListResponse response) {
		 mGalriVanHandler.onRequestNXXListResponse(response);
	 }
	    
	@Override
	public final void onRequestDialInNumberResponse(DTRequestDialInNumberResponse response) {
		mGalriVanHandler.onRequestDialInNumberResponse(response);
	}
	
	@Override
	public final void onRequestPrivateNumberResponse(DTRequestPrivateNumberResponse response) {
		mGalriVanHandler.onRequestPrivateNumberResponse(response);
	}
	
	@Override
	public final void onPostMyPositonResponse(DTRestCallBase response) {
		mGalriVanHandler.onPostMyPositionResponse(response);
	}
	
	@Override
	public final void onPrepareLocalCallInfoResponse(DTPrepareLocalCallInfoResponse response) {
		mGalriVanHandler.onPrepareLocalCallInfoResponse(response);
	}
	
	@Override
	public final void onQueryCallerNumberResponse(DTQueryCallerNumberResponse response) {
		mGalriVanHandler.onQueryCallerNumberResponse(response);
	}
	
	@Override
	public final void onRequestFriendListResponse(DTRequestFriendListResponse response) {
		mGalriVanHandler.onRequestFriendListResponse(response);
	}
	
	@Override
	public final void onRequestElraniaIDResponse(DTRequestElraniaIDResponse response) {
		mGalriVanHandler.onRequestElraniaIDResponse(response);
	}
	
	@Override
	public final void onGiftSendResponse(DTGiftSendResponse response) {
		mGalriVanHandler.onGiftSendResponse(response);
	}

	@Override
	public final void onQuerySystemContactsResponse(DTQuerySystemContactsResponse response) {
		mGalriVanHandler.onQuerySystemContactsResponse(response);
	}
	
	@Override
	public final void onQuerySocialContactsResponse(DTQuerySocialContactsResponse response) {
		mGalriVanHandler.onQuerySocialContactsResponse(response);
	}
	
	@Override
	public final void onQueryRegistedPhoneNumberResponse(DTQueryRegistedPhoneNumberResponse response) {
		mGalriVanHandler.onQueryRegistedPhoneNumberResponse(response);
	}
	
	@Override
	public final void onQueryPSTNCallRecordResponse(DTQueryPSTNCallRecordResponse response) {
		mGalriVanHandler.onQueryPSTNCallRecordResponse(response);
	}

    public void onReportDataOfKiipResponse(DTRestCallBase response) {
        mGalriVanHandler.onUploadCallRecordResponse(response);
    }

    public void onRequestMultiRatesRateLevelAreaResponse(DTRestCallBase response) {
        mGalriVanHandler.onNotifyResponse(response);
    }

    public void onRequestPhoneNumberInfoResponse(DTRestCallBase response) {
        mGalriVanHandler.onUpdateStatusResponse(response);
    }
    
    public final void onModifyPassword(DTModifyPasswordResponse response) {
    	mGalriVanHandler.onModifyPasswordResponse(response);
    }

    public final void onRecoverPassword(DTRecoverPasswordResponse response) {
    	mGalriVanHandler.onRecoverPasswordResponse(response);
    }

	@Override
	public final void onGroupChangeIndication(long groupId, int indictionCode) {
		mGalriVanHandler.onGroupChangeIndication(groupId, indictionCode);
	}

	@Override
	public final void onNotifyPaypalPurchaseResultResponse(
			DTNotifyPaypalPurchaseResultResponse response) {
		mGalriVanHandler.onNotifyPaypalPurchaseResultResponse(response);
	}
	
	@Override
	public final void onGetWebOfflineMessage(DTGetWebOfflineMessageResponse response) {
		mGalriVanHandler.onGetWebOfflineMessageResponse(response);
	}
	
	public void onInteTopupCheckUserEnableResponse(DTInteTopupCheckUserEnableResponse response) {
		mGalriVanHandler.onCheckUserEnableResponse(response);
    }

    public void onInteTopupCheckCountryResponse(DTInteTopupCheckCountryResponse response) {
    	mGalriVanHandler.onCheckCountryResponse(response);
    }

    public void onInteTopupGetChargeHistoryResponse(DTInteTopupGetChargeHistoryResponse response) {
    	mGalriVanHandler.onGetChargeHistoryResponse(response);
    }
	
	public void onInteTopupChooseProductResponse(DTInteTopupChooseProductResponse response) {
		mGalriVanHandler.onChooseProductResponse(response);
	}

	public void onInteTopupGetProductListResponse(DTInteTopupGetProductListResponse response) {
		mGalriVanHandler.onGetProductListResponse(response);
	}

	public void onInteTopupReportFailedCardInfoResponse(DTRestCallBase response) {
		mGalriVanHandler.onTopupBaseResponse(response);
	}
	
	public void onGetUserSettingResponse(DTRestCallBase response){
		mGalriVanHandler.onGetUserSettingResponse(response);
	}
	
	/**
	 * Conference list, detail and remind results skip mGalriVanHandler. Each response goes into a
	 * new holder, which is handed to EventBus.getDefault().post.
	 */
	public final void onQueryConferenceCallList(DTConferenceCallListResponse response) {
		ConferenceCallListHolder holder = new ConferenceCallListHolder();
		holder.setResponse(response);
		org.greenrobot.eventbus.EventBus.getDefault().post(holder);
	}
	
	public final void onQueryConferenceCallDetail(DTConferenceCallDetailResponse response) {
		ConferenceCallDetailHolder holder = new ConferenceCallDetailHolder();
		holder.setResponse(response);
		org.greenrobot.eventbus.EventBus.getDefault().post(holder);
	}
	
	public final void onRemindConferenceCallUsers(DTConferenceCallRemindResponse response) {
		ConferenceCallRemindHolder holder = new ConferenceCallRemindHolder();
		holder.setResponse(response);
		org.greenrobot.eventbus.EventBus.getDefault().post(holder);
	}
	
	/**
	 * Logs one of three analytics outcomes, then always posts a ConferenceCallModifyHolder on
	 * EventBus, so subscribers see failures as well as successes.
	 */
	public final void onModifyConferenceCall(DTConferenceCallModifyResponse response) {
		TZLog.i(tag, "conference modify eoorCode..." + response.getErrCode());
		// Success needs both errCode 0 and result 1. errCode 0 with any other result falls into
		// the generic failure event with the label 0.
		if (response.getErrCode() == 0
				&& response.getResult() == 1) {
			// conference modify complete
			AnalyticsLogger.getInstance().logEvent("conference",
					"conference_modify_complete", null, 0L);
		} else if (response.getErrCode() == 2503) {
			AnalyticsLogger.getInstance().logEvent("conference",
					"conference_modify_failed_max_attendees", null, 0L);
		} else {
			// The failure event carries the error code as its label; for example, errCode 2501 is
			// logged as the text 2501.
			AnalyticsLogger.getInstance().logEvent("conference",
					"conference_modify_failed",
					String.valueOf(response.getErrCode()), 0L);
		}
		ConferenceCallModifyHolder holder = new ConferenceCallModifyHolder();
		holder.setResponse(response);
		org.greenrobot.eventbus.EventBus.getDefault().post(holder);
	}
	
	/**
	 * Unlike the conference holders, this holder gets its response by direct assignment to the
	 * public field.
	 */
	public void onGetSpaceUrl(DTGetSpaceUrlResponse response) {
		GetSpaceUrlHolder holder = new GetSpaceUrlHolder();
		holder.response = response;
		org.greenrobot.eventbus.EventBus.getDefault().post(holder);
	}
	
	@Override
	public final void onLoginResponse(DTLoginResponse response) {
		// Cancels the connecting timer first, so it does not fire a timeout for a login that has
		// already answered.
		destoryConnectingTimer();
		// Parked messages are handed for resending only after a successful login (errCode 0); a
		// failed login leaves them parked.
		if (response.errCode == 0) {
			mMessageDeliverMgr.resendDeliverFailedMessages();
		}
		// Forwarded for every errCode, after the resend has been started.
		mGalriVanHandler.onLoginResponse(response);
	}

	/**
	 * Handles the native ack for a message id. It looks in the delivering set, then in the
	 * deliver-failed set, clears the entry, resends undelivered messages that ask for it, and lets
	 * ConversationManager claim acks for ids found in neither set.
	 */
	@Override
	public final void onMessageDeliverAckConfirm(long Msgid, boolean isDelivered) {
		TZLog.i(tag, "onMessageDeliverAckConfirm messageId = " + Msgid + " delivered = " + isDelivered);
		// The store is keyed by the id written as a decimal string.
		DTMessage message = mMessageDeliverMgr.findDeliveringMessage(String.valueOf(Msgid));
		if (message == null) {
			TZLog.d(tag, String.format("onMessageDeliverAckConfirm can't find delivering message msgId(%d) ", Msgid));
			// Fallback for messages that were parked or reported failed earlier: a positive ack
			// removes them from the failed set, while a negative ack leaves them there.
			message = mMessageDeliverMgr.findDeliverFailedMessage(String.valueOf(Msgid));
			if (message != null) {
				// delivery failed message sent succ then remove it from list
				if (isDelivered) {
					mMessageDeliverMgr.removeDeliverFailedMessage(String.valueOf(Msgid));
				}
			} else {
				TZLog.e(tag, "onMessageDeliverAckConfirm can't found in deliver failed message");
			}
		}
		if (message != null) {
			mMessageDeliverMgr.removeDeliveringMessage(String.valueOf(Msgid));
			// A negative ack calls sendMessage again for messages whose needResentIfDeliverFailed
			// is true. sendMessage puts them back in the delivering set, or parks them if the app
			// is not logged in. Other messages are only dropped from tracking.
			if (!isDelivered && message.needResentIfDeliverFailed()) {
				TZLog.w(tag, String.format("onMessageDeliverAckConfirm deliver message type(%d) msgId(%s) failed", 
						message.getMsgType(), message.getMsgId()));
				sendMessage(message);
			}
		}
		// An id found in neither set may belong to a recall. When ConversationManager reports that
		// it handled the id, the handler is not told about the delivery.
		if (message == null) {
			if (ConversationManager.getInstance().handleSendRecallResult(String.valueOf(Msgid))) {
				return;
			}
		}
		
		// In every other case, whether the message was found or not, onMessageDelivered receives
		// the raw ack.
		mGalriVanHandler.onMessageDelivered(Msgid, isDelivered);
	}
	
	/**
	 * For incoming messages, offline ones older than UnreadManager's last clean time get read flag
	 * 3 before forwarding, and every message is then counted for network usage.
	 */
	@Override
	public final void onMessageIn(DTMessage message) {
	    // Both conditions must hold: an online message, or an offline one at or after the clean
	    // time, keeps its flag. Example: with a clean time of 1000, an offline message at 900 gets
	    // flag 3 and one at 1000 does not.
	    if (message.isOffline() && message.getMsgTime() < UnreadManager.getInstance().getLastCleanTime()) {
            TZLog.d(tag, "set notify flag for message " + message.getMsgId());
            message.setIsReadFlag(3);
        }
		mGalriVanHandler.onMessageIn(message);
		// Counted after forwarding, whatever the handler did with the message.
		NetUsageManager.getInstance().countSentMessage(message);
	}
	
	@Override
	public final void onRegisterPushToken(DTRestCallBase response) {
		mGalriVanHandler.onRegisterPushTokenResponse(response);
	}
	public final void onGetUserHdImageResponse(DTGetUserHdImageResponse response) {
		mGalriVanHandler.onGetUserHdImageResponse(response);
	}

	@Override
	public final void onRequestAllFriendsPresnece(DTRequestFriendsPresenceResponse response) {
		mGalriVanHandler.onRequestAllFriendsPresenceResponse(response);
	}

	public final void onRequestFreeSMSInfoResponse(DTFreeSMSInfoResponse response) {
	    mGalriVanHandler.onRequestFreeSMSInfoResponse(response);
	}
	
	public final void onPurchaseAdvancedPlanProductResponse(DTPurchaseAdvancedPlanResponse response) {
	    mGalriVanHandler.onPurchaseAdvancedPlanProductResponse(response);
	}

    @Override
    public final void onRequestSpecialNumberList(DTRequestSpecialNumberListResponse response) {
        mGalriVanHandler.onRequestSpecialNumberListResponse(response);
    }

	// dispatches a rest call response by its type
	@Override
	public final void onRestCallResponse(int errCode, DTRestCallBase baseResponse) {
	    // A null reply is dropped before anything is logged.
	    if(baseResponse == null) {
	        return;
	    }
	    
	    TZLog.d(tag, "onRestCallResponse type " + errCode);
	    // Despite its name, the first argument is the command code of the request, matched against
	    // the codes the senders above use: 543 is checkActivatedUser, 2132 deletePrivateNumber and
	    // 544 deactivateSpecifiedDevice. Each cast assumes native built the response subclass for
	    // that code, and a mismatch throws ClassCastException. A code with no branch falls through
	    // and the reply is dropped.
	    if(errCode == 543) {
	        DTCheckActivatedUserResponse checkActivatedUserResponse = (DTCheckActivatedUserResponse) baseResponse;
	        mGalriVanHandler.onCheckActivatedUserResponse(checkActivatedUserResponse);
        } else if(errCode == 2132) {
            mGalriVanHandler.onDeletePrivateNumberResponse(baseResponse);
        } else if(544 == errCode) {
            mGalriVanHandler.onDeactivateSpecifiedDeviceResponse(baseResponse);
        } else if(545 == errCode) {
            // 545 replies end at the same handler method as the common-call purchase callback
            // above.
            DTBrainTreePurchaseResponse baseBraintreePurchaseResponse = (DTBrainTreePurchaseResponse) baseResponse;
            mGalriVanHandler.onBrainTreePurchaseResponse(baseBraintreePurchaseResponse);
        } else if(546 == errCode) {
            // All three 546 quota requests arrive here with the same reply type.
            DTGetPurchaseQuotaResponse baseGetPurchaseQuotaResponse = (DTGetPurchaseQuotaResponse) baseResponse;
            mGalriVanHandler.onGetPurchaseQuotaResponse(baseGetPurchaseQuotaResponse);
        } else if(547 == errCode) {
            DTUpdateMemberAddUserSettingResponse baseUpdateMemberAddUserSettingResponse = (DTUpdateMemberAddUserSettingResponse) baseResponse;
            mGalriVanHandler.onUpdateMemberAddUserSettingResponse(baseUpdateMemberAddUserSettingResponse);
        } else if(548 == errCode) {
            DTCheckGoogleVoiceNumberResponse baseCheckNumberResponse = (DTCheckGoogleVoiceNumberResponse) baseResponse;
            mGalriVanHandler.onCheckGoogleVoiceNumberResponse(baseCheckNumberResponse);
        } else if(549 == errCode) {
            mGalriVanHandler.onPortGoogleVoiceNumberResponse(baseResponse);
        } else if(550 == errCode) {
            mGalriVanHandler.onCancelPortGoogleVoiceNumberResponse(baseResponse);
        } else if(551 == errCode) {
            DTCheckGoogleVoiceNumberPortStatusResponse baseCheckPortStatusResponse = (DTCheckGoogleVoiceNumberPortStatusResponse) baseResponse;
            mGalriVanHandler.onCheckGoogleVoiceNumberPortStatusResponse(baseCheckPortStatusResponse);
        } else if(552 == errCode) {
            mGalriVanHandler.onReactivateGoogleVoiceNumberResponse(baseResponse);
        } else if(553 == errCode) {
            mGalriVanHandler.onMarkGoogleVoiceNumberUsedResponse(baseResponse);
        } else if(554 == errCode) {
            mGalriVanHandler.onUnbindFacebookAccountResponse(baseResponse);
        } else if(2087 == errCode) {
            // 2087 is the reply to getLorviLorAppIDConfigList.
            DTGetAppIDConfigListResponse getAppIDConfigListResponse = (DTGetAppIDConfigListResponse) baseResponse;
            mGalriVanHandler.onGetAppIDConfigListResponse(getAppIDConfigListResponse);
        } else if(555 == errCode) {
            DTGetOWTipConfigResponse getOWTipConfigResponse = (DTGetOWTipConfigResponse) baseResponse;
            mGalriVanHandler.onGetOWTipConfigResponse(getOWTipConfigResponse);
        } else if(556 == errCode) {
            DTGetDeviceConfigResponse getDeviceConfigResponse = (DTGetDeviceConfigResponse) baseResponse;
            mGalriVanHandler.onGetDeviceConfigResponse(getDeviceConfigResponse);
        } else if(557 == errCode) {
            // Also reached from onGetGwebInfoBusResponse with nested upgrade info.
            DTGetAppUpgradeInfoResponse getAppUpgradeResponse = (DTGetAppUpgradeInfoResponse) baseResponse;
            mGalriVanHandler.onGetAppUpgradeInfo(getAppUpgradeResponse);
        } else if (2133 == errCode) {
            DTQueryHasPurchasedCreditsResponse queryHasPurchasedCreditsResponse = (DTQueryHasPurchasedCreditsResponse) baseResponse;
            mGalriVanHandler.onQueryHasPurchasedCreditsResponse(queryHasPurchasedCreditsResponse);
        } else if (2134 == errCode) {
            DTQueryHasMadeCallResponse queryHasMadeCallResponse = (DTQueryHasMadeCallResponse) baseResponse;
            mGalriVanHandler.onQueryHasMadeCallResponse(queryHasMadeCallResponse);
        } else if (558 == errCode) {
            DTGetGroupServiceResponse  getGroupServiceResponse= (DTGetGroupServiceResponse) baseResponse;
            mGalriVanHandler.onGetGroupServiceResponse(getGroupServiceResponse);
        } else if (560 == errCode) {
            DTGetSMSGatewayExResponse  getSMSGatewayExResponse= (DTGetSMSGatewayExResponse) baseResponse;
            mGalriVanHandler.onGetSMSGatewayExResponse(getSMSGatewayExResponse);
        } else if (2135 == errCode) {
            // 2135 replies use the same handler method as the HTTP path in getCheckinLevel.
            DTGetCheckinLevelResponse  getCheckinLevelResponse= (DTGetCheckinLevelResponse) baseResponse;
            mGalriVanHandler.onGetCheckinLevelResponse(getCheckinLevelResponse);
        } else if (2136 == errCode) {
            DTGetUserCheckinHistoryResponse  getUserCheckinHistoryResponse= (DTGetUserCheckinHistoryResponse) baseResponse;
            mGalriVanHandler.onGetUserCheckinHistoryResponse(getUserCheckinHistoryResponse);
        } else if (2088 == errCode) {
            DTNotifyAdServerPrepareOfferwallResponse  notifyAdServerPrepareOfferwallResponse= (DTNotifyAdServerPrepareOfferwallResponse) baseResponse;
            mGalriVanHandler.onNotifyAdServerPrepareOfferwallResponse(notifyAdServerPrepareOfferwallResponse);
        } else if (2089 == errCode) {
            DTGetAdOfferwallResponse  getAdOfferwallResponse= (DTGetAdOfferwallResponse) baseResponse;
            mGalriVanHandler.onGetAdOfferwallResponse(getAdOfferwallResponse);
        } else if (2096 == errCode) {
            DTCheckAdPlacementInfoResponse Response= (DTCheckAdPlacementInfoResponse) baseResponse;
            mGalriVanHandler.onCheckAdPlacementInfoResponse(Response);
        } else if (2097 == errCode) {
            DTPrepareAdPlacementInfoResponse Response= (DTPrepareAdPlacementInfoResponse) baseResponse;
            mGalriVanHandler.onPrepareAdPlacementInfoResponse(Response);
        } else if (2098 == errCode) {
            DTGetAdPlacementInfoResponse Response= (DTGetAdPlacementInfoResponse) baseResponse;
            mGalriVanHandler.onGetAdPlacementInfoResponse(Response);
        }  else if (2099 == errCode) {
            DTGetNewOfferDetailInfoResponse Response= (DTGetNewOfferDetailInfoResponse) baseResponse;
            mGalriVanHandler.onGetNewOfferDetailInfoResponse(Response);
        } else if (2100 == errCode) {
            // 2100 replies (cleanClickedOffer) are forwarded uncast to onForwardedResponse.
            mGalriVanHandler.onForwardedResponse(baseResponse);
        }
        else if (2137 == errCode) {
            DTGetOfferPackageNameResponse response= (DTGetOfferPackageNameResponse) baseResponse;
            mGalriVanHandler.onGetOfferPackageNameResponse(response);
        }else if (2101 == errCode) {
            DTGetNewOfferConversationRateResponse Response= (DTGetNewOfferConversationRateResponse) baseResponse;
            mGalriVanHandler.onGetNewOfferConversationRateResponse(Response);
        } else if (561 == errCode) {
            mGalriVanHandler.onBlockSearchMeResponse(baseResponse);
        } else if (2144 == errCode) {
            DTAddFavoriteUserResponse response = (DTAddFavoriteUserResponse) baseResponse;
            mGalriVanHandler.onAddFavoriteUserResponse(response);
        } else if (2145 == errCode) {
            DTDeleteFavoriteUserResponse response = (DTDeleteFavoriteUserResponse) baseResponse;
            mGalriVanHandler.onDeleteFavoriteUserResponse(response);
        } else if (2146 == errCode) {
            DTGetFavoriteUserListResponse response = (DTGetFavoriteUserListResponse) baseResponse;
            mGalriVanHandler.onGetFavoriteUserListResponse(response);
        } else if (2147 == errCode) {
            mGalriVanHandler.onUploadSimInfoResponse(baseResponse);
        } else if (2148 == errCode) {
            mGalriVanHandler.onUploadFacebookInfoResponse(baseResponse);
        } else if (2149 == errCode) {
            mGalriVanHandler.onUploadPackageInfoResponse(baseResponse);
        } else if(563 == errCode) {
            DTGetPhoneNumberPriceListResponse response = (DTGetPhoneNumberPriceListResponse) baseResponse;
            mGalriVanHandler.onGetPhoneNumberPriceListResponse(response);
        } else if (564 == errCode) {
            DTSetGroupBackgrounImageUrlResponse response = (DTSetGroupBackgrounImageUrlResponse) baseResponse;
            mGalriVanHandler.onSetGroupBackgroundImageUrlResponse(response);
        } else if (2150 == errCode) {
            // Same handler method as the HTTP success path in queryRateInfo.
            DTQueryRateInfoResponse response = (DTQueryRateInfoResponse) baseResponse;
            mGalriVanHandler.onQueryRateInfoResponse(response);
        } else if (2304 == errCode) {
            // Code 2304 is handled by onCommonRestCallResponse in this class, not directly by
            // mGalriVanHandler.
            DTCommonRestCallResponse response = (DTCommonRestCallResponse) baseResponse;
            onCommonRestCallResponse(response);
        } else if(566 == errCode) {
            // 566 and 567 carry the same response type but reach different handler methods: 566
            // from queryRtcServerList is treated as a refresh, 567 from queryRtcServerListEx as a
            // query result.
            mGalriVanHandler.onRtcServerListRefreshed((DTQueryRtcServerListResponse) baseResponse);
        } else if(567 == errCode) {
            mGalriVanHandler.onQueryRtcServerListResponse((DTQueryRtcServerListResponse) baseResponse);
        }
	}

    @Override
    public final void onRewardAd(DTAdRewardResponse dtResponse) {
        mGalriVanHandler.onRewardAdResponse(dtResponse);
    }

    @Override
    public final void onSearchUserResponse(DTSearchUserResponse response) {
        mGalriVanHandler.onSearchUserResponse(response);
    }

    @Override
    public final void onSendEmailInviteResponse(DTRestCallBase response) {
        mGalriVanHandler.onSendEmailInviteResponse(response);
    }

    /**
     * The handler is called before logging, and the analytics event uses the error code as its
     * label.
     */
    public final void onSendLoveResponse(DTRestCallBase response) {
        mGalriVanHandler.onSendLoveResponse(response);
        TZLog.i(tag, "send love send_love_response errorcode: " + response.getErrCode() + "reson" + response.getReason());
        AnalyticsLogger.getInstance().sendEvent("send_love_by_new_dialog", "send_love_response", "" + response.getErrCode(), 0L);
    }

    @Override
    public final void onSendToInviteeResponse(DTRestCallBase response) {
        mGalriVanHandler.onSendToInviteeResponse(response);
    }

    @Override
    public final void onSetPushNotificationSettingResponse(DTRestCallBase response) {
        mGalriVanHandler.onSetPushNotificationSettingResponse(response);
    }

    /**
     * This reply bypasses mGalriVanHandler. A fresh holder is posted on the default EventBus, so
     * only subscribers of SpaceUrlSetHolder receive it.
     */
    public void onSetSpaceUrl(DTSetSpaceUrlResponse response) {
        SpaceUrlSetHolder urlSetHolder = new SpaceUrlSetHolder();
        urlSetHolder.response = response;
        EventBus.getDefault().post(urlSetHolder);
    }

    /**
     * User-setting replies are forwarded as onSyncResponse.
     */
    public void onSetUserSettingResponse(DTRestCallBase response) {
        mGalriVanHandler.onSyncResponse(response);
    }

    @Override
    public final void onSetupBuddyPairResponse(DTSetupBuddyPairResponse response) {
        mGalriVanHandler.onSetupBuddyPairResponse(response);
    }

    public final void onSetupPassword(DTSetupPasswordResponse response) {
        mGalriVanHandler.onSetupPasswordResponse(response);
    }

    @Override
    public final void onShareElraniaToSocial(DTRestCallBase response) {
        mGalriVanHandler.onShareElraniaToSocialResponse(response);
    }

    public final void onSMSReportResponse(DTRestCallBase response) {
        mGalriVanHandler.onUpdateSmsResponse(response);
    }

    @Override
    public final void onSystemContactUpdateResponse(DTUpdateSystemContactsResponse response) {
        mGalriVanHandler.onUpdateSystemContactsResponse(response);
    }


    @Override
    public final void onUDPPingConfirm(int seq, int error, long uint64_PingMourServerID, long uint64_ConfirmedMobileOnMourServerID) {
        // Only confirmations whose upper 16 bits of error are zero reach the handler, and the full
        // error value is passed on. Example: error 0x00010005 gives confirm code 1 and is dropped,
        // while error 0x00000007 gives 0 and is forwarded with 7.
        int confirmErrCode = (error >> 16) & 0xFFFF;
        if (confirmErrCode == 0) {
            mGalriVanHandler.onContentObjectUpdate(error, uint64_PingMourServerID, uint64_ConfirmedMobileOnMourServerID);
        }
    }

    @Override
    public final void onUnregisterEmailResponse(DTRestCallBase response) {
        mGalriVanHandler.onUnregisterEmailResponse(response);
    }

    @Override
    public final void onUnregisterSecondPhoneNumberResponse(DTRestCallBase response) {
        mGalriVanHandler.onUnregisterSecondPhoneNumberResponse(response);
    }

    public final void onUpdateClientLink(DTUpdateClientLinkResponse response) {
        mGalriVanHandler.onUpdateClientLinkResponse(response);
    }

    @Override
    public final void onUpdateContactNameResponse(DTRestCallBase response) {
        mGalriVanHandler.onUpdateContactNameResponse(response);
    }

    @Override
    public final void onUpdateDeviceAppVerionResponse(DTRestCallBase response) {
        mGalriVanHandler.onUpdateDeviceAppVersionResponse(response);
    }

    @Override
    public final void onUpdateFriendNameResponse(DTRestCallBase response) {
        mGalriVanHandler.onUpdateFriendNameResponse(response);
    }

    public final void onUpdateGroupHdImageResponse(DTUpdateGroupHdImageResponse response) {
        mGalriVanHandler.onUpdateGroupHdImageResponse(response);
    }

    @Override
    public final void onUpdateGroupNameResponse(DTUpdateGroupNameResponse response) {
        mGalriVanHandler.onUpdateGroupNameResponse(response);
    }

    @Override
    public final void onUpdateGroupUsersResponse(DTUpdateGroupUsersResponse response) {
        mGalriVanHandler.onUpdateGroupUsersResponse(response);
    }

    @Override
    public final void onUpdateMyHeadImgResponse(DTUpdateMyHeadImgResponse response) {
        mGalriVanHandler.onUpdateMyHeadImgResponse(response);
    }

    @Override
    public final void onUpdateMyNotificationSettingResponse(DTRestCallBase response) {
        mGalriVanHandler.onUpdateMyNotificationSettingResponse(response);
    }

    @Override
    public final void onUpdateSocialContactsResponse(DTUpdateSocialContactsResponse response) {
        mGalriVanHandler.onUpdateSocialContactsResponse(response);
    }

    public final void onUpdateUserHdImageResponse(DTUpdateUserHdImageResponse response) {
        mGalriVanHandler.onUpdateUserHdImageResponse(response);
    }

    public final void onUploadAdData(DTUploadAdDataResponse response) {
        mGalriVanHandler.onUploadAdDataResponse(response);
    }

    public final void onUploadAntiFraudData(DTAntiFraudResponse response) {
        mGalriVanHandler.onAntiFraudResponse(response);
    }

    public final void onUploadCallAndSmsRecords(DTUploadCallAndSmsRecordsResponse response) {
        mGalriVanHandler.onUploadCallAndSmsRecordsResponse(response);
    }

    @Override
    public final void onUploadClickedOfferResponse(DTRestCallBase response) {
        mGalriVanHandler.onUploadClickedOfferResponse(response);
    }

    @Override
    public final void onUploadCompletedOffersResponse(DTRestCallBase response) {
        mGalriVanHandler.onUploadCompletedOffersResponse(response);
    }

    @Override
    public final void onUploadContactData(DTRestCallBase response) {
        mGalriVanHandler.onUploadContactDataResponse(response);
    }

    @Override
    public final void onUploadLocalLorviLorListResponse(DTUploadLocalLorviLorListResponse response) {
        mGalriVanHandler.onUploadLocalLorviLorListResponse(response);
    }

    @Override
    public final void onUploadMyProfileResponse(DTUploadMyProfileResponse response) {
        mGalriVanHandler.onUploadMyProfileResponse(response);
    }

    @Override
    public final void onValidateInviteBonusResponse(DTValidateInviteBonusResponse response) {
        mGalriVanHandler.onValidateInviteBonusResponse(response);
    }

    public final void onVerifyAccessCode(DTVerifyAccessCodeResponse verifyAccessCodeResponse) {
        mGalriVanHandler.onVerifyAccessCodeResponse(verifyAccessCodeResponse);
    }

    public final void onVerifyGPPurchaseDataResponse(DTGPVerifyPurchaseDataResponse response) {
        mGalriVanHandler.onVerifyPurchaseDataResponse(response);
    }

    public void oninteTopupGetPromotionCountryListResponse(DTInteTopupGetPromotionCountryListResponse dtResponse) {
        mGalriVanHandler.onGetPromotionCountryListResponse(dtResponse);
    }

    /**
     * Code 549; onRestCallResponse forwards its reply uncast.
     */
    public final void portGoogleVoiceNumber(DTPortGoogleVoiceNumberCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 549, cmd);
    }

    public final void postMyPositon(DTPostMyPositonCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 530, cmd);
    }

    public void prepareAdPlacementInfo(DTPrepareAdPlacementInfoCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2097, cmd);
    }

    /**
     * makeJsonRep packs the six call details into one JSON string, which is sent as code 794.
     */
    public final void prepareLocalCallInfo(int localCallId, String number, int countryCode, int areaCode, int callDirection, String ext) {
        DTPrepareLocalCallInfoCmd cmd = new DTPrepareLocalCallInfoCmd();
        cmd.localCallInfo = DTPrepareLocalCallInfoCmd.makeJsonRep(localCallId, number, countryCode, areaCode, callDirection, ext);
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 794, cmd);
    }

    /**
     * Bare command sent as code 795.
     */
    public final void queryCallerNumber() {
        DTRestCallBase queryCallerNumberCmd = new DTRestCallBase();

        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 795, queryCallerNumberCmd);
    }


    /**
     * Acts only for the connecting timer. If the app is still connecting, the connection is marked
     * failed and reconnecting starts. If it is logging in, a login reply with errCode -3 goes
     * straight to the handler. Any other status is left alone.
     */
    @Override
    public void onTimer(DTTimer timer) {
        if (timer.equals(mConnectingTimer)) {
            Enum connectionStatus = AppConnectionManager.getInstance().getConnectionStatus();
            TZLog.d(tag, String.format("connecting time out connect status(%s)", connectionStatus.toString()));
            if (connectionStatus == AppConnectionManager.ConnectionStatus.CONNECTING) {
                AppConnectionManager.getInstance().onConnectFailed();
                AppConnectionManager.getInstance().startReconnecting();
            } else if (connectionStatus == AppConnectionManager.ConnectionStatus.LOGING) {
                DTLoginResponse loginResponse = new DTLoginResponse();
                loginResponse.errCode = -3;
                // This synthetic reply bypasses onLoginResponse, so no resend is started and
                // mConnectingTimer is not cleared here.
                mGalriVanHandler.onLoginResponse(loginResponse);
            }
        }
    }


    @Override
    public void onWebNotificationMessageIn(DtWebMessage message) {
        // Web notification messages go to WebNotificationMessageManager instead of
        // mGalriVanHandler.
        WebNotificationMessageManager.handleMessage(message);
    }

    /**
     * Orders a number over HTTP after logging two analytics events. The optional fields (coupon,
     * provider, package service) are added only when non-empty, and payFlag decides between a JSON
     * block and simple parameters.
     */
    public final void orderPrivateNumber(DTOrderPrivateNumberCmd dtOrderPrivateNumberCmd) {
        AnalyticsLogger.getInstance().logEventWithDetails("private_phone", "private_phone_buy_order_private_number_cmd", null, 0L);
        AnalyticsLogger.getInstance().logEventWithValue("GaldeRia", "private_phone_buy_order_private_number_cmd", 0L);

        DtRequestParams params = new DtRequestParams();
        params.putParam("countryCode", "" + dtOrderPrivateNumberCmd.countryCode);
        params.putParam("areaCode", "" + dtOrderPrivateNumberCmd.areaCode);
        params.putParam("phoneNumber", "" + dtOrderPrivateNumberCmd.phoneNumber);
        params.putParam("type", "" + dtOrderPrivateNumberCmd.phoneType);
        params.putParam("payFlag", "" + dtOrderPrivateNumberCmd.payFlag);
        params.putParam("payYears", "" + dtOrderPrivateNumberCmd.payYears);
        if (!TextUtils.isEmpty(dtOrderPrivateNumberCmd.coupon)) {
            params.putParam("coupon", dtOrderPrivateNumberCmd.coupon);
        }
        // The boolean is sent as 1 or 0.
        if (dtOrderPrivateNumberCmd.isSpecialNumber) {
            params.putParam("specialNumber", "1");
        } else {
            params.putParam("specialNumber", "0");
        }
        params.putParam("callplanId", "" + dtOrderPrivateNumberCmd.callPlanId);
        if (!TextUtils.isEmpty(dtOrderPrivateNumberCmd.providerId)) {
            params.putParam("providerId", dtOrderPrivateNumberCmd.providerId);
        }
        if (!TextUtils.isEmpty(dtOrderPrivateNumberCmd.packageServiceId)) {
            params.putParam("packageServiceId", dtOrderPrivateNumberCmd.packageServiceId);
        }

        // The SIM ISO country and an emulator flag (1 or 0) are always attached.
        params.putParam("simCC", "" + TelephonyUtil.getIsoCountryCode());
        if (DtUtil.isRunningOnEmulator()) {
            params.putParam("simu", "1");
        } else {
            params.putParam("simu", "0");
        }
        // payFlag 6 sends the number's settings as one JSON parameter
        if (dtOrderPrivateNumberCmd.payFlag == 6) {
            // Keys are sent exactly as written here, including slientFlag, so changing a key
            // changes what the server receives. The object is URI-encoded into the json parameter.
            JsonObject changeCarrierJson = new JsonObject();
            changeCarrierJson.addProperty("formerPhoneNumber", dtOrderPrivateNumberCmd.formerPhoneNumber);
            changeCarrierJson.addProperty("displayName", dtOrderPrivateNumberCmd.displayName);
            changeCarrierJson.addProperty("primaryFlag", dtOrderPrivateNumberCmd.primaryFlag);
            changeCarrierJson.addProperty("slientFlag", dtOrderPrivateNumberCmd.silentFlag);
            changeCarrierJson.addProperty("suspendFlag", dtOrderPrivateNumberCmd.suspendFlag);
            changeCarrierJson.addProperty("callForwardFlag", dtOrderPrivateNumberCmd.callForwardFlag);
            changeCarrierJson.addProperty("forwardNumber", dtOrderPrivateNumberCmd.forwardNumber);
            changeCarrierJson.addProperty("forwardCountryCode", dtOrderPrivateNumberCmd.forwardCountryCode);
            changeCarrierJson.addProperty("forwardDestCode", dtOrderPrivateNumberCmd.forwardDestCode);

            params.putParam("json", Uri.encode(changeCarrierJson.toString()));
        } else {
            // Any other payFlag sends oldPhoneNum when a former number is set, and
            // extraChargeMonthsCount otherwise. Example: payFlag 1 with an empty formerPhoneNumber
            // and extraChargeMonthsCount 3 adds extraChargeMonthsCount=3 and no oldPhoneNum.
            if (!TextUtils.isEmpty(dtOrderPrivateNumberCmd.formerPhoneNumber)) {
                params.putParam("oldPhoneNum", dtOrderPrivateNumberCmd.formerPhoneNumber);
            } else {
                params.putParam("extraChargeMonthsCount", "" + dtOrderPrivateNumberCmd.extraChargeMonthsCount);
            }
        }

        // The full query string, including the ordered number, is logged.
        TZLog.i(tag, "orderPrivateNumber request params = " + params.buildQueryString());

        // The native callback onOrderPrivateNumberResponse in this class is empty, so this success
        // callback is the path that reaches mGalriVanHandler.
        DtHttpUtil.INSTANCE.enqueueRequest(ApiPaths.privateNumberOrderPath, params, new RequestCallback<OrderPrivateNumberResponse>() {
            @Override
            public void onSuccess(OrderPrivateNumberResponse response) {
                DTOrderPrivateNumberResponse dtOrderPrivateNumberResponse = ResponseConvertersKt.toOrderPrivateNumberResponse(response);
                TZLog.i(tag, "dtOrderPrivateNumberResponse = " + dtOrderPrivateNumberResponse);
                TextUtils.isEmpty(response.getPhoneNumber());
                mGalriVanHandler.onOrderPrivateNumberResponse(dtOrderPrivateNumberResponse);
            }
        });
    }

    /**
     * Same pattern as orderPrivateNumber: four parameters over HTTP, and because
     * onOrderVoicemailResponse is empty, this success callback is the one that forwards.
     */
    public final void orderVoiceMail(DTOrderVoiceMailCmd cmd) {
        DtRequestParams params = new DtRequestParams();
        params.putParam("countryCode", "" + cmd.countryCode);
        params.putParam("areaCode", "" + cmd.areaCode);
        params.putParam("phoneNumber", cmd.phoneNumber);
        params.putParam("payYears", "" + cmd.payYears);
        DtHttpUtil.INSTANCE.enqueueRequest(ApiPaths.voiceMailOrderPath, params, new RequestCallback<DTOrderVoicemailResponse>() {
            @Override
            public void onSuccess(DTOrderVoicemailResponse response) {
                TZLog.i(tag, "response = " + response);
                mGalriVanHandler.onOrderVoicemailResponse(response);
            }
        });

    }

    public final void queryConferenceCallDetail(DTConferenceCallDetailCmd cmd) {
        CommonRestCallManager.sendCommonRestCall(
                601,
                cmd);
    }

    public final void queryConferenceCallList(DTConferenceCallListCmd cmd) {
        CommonRestCallManager.sendCommonRestCall(
                600,
                cmd);
    }

    /**
     * Common call 103, after a free SMS analytics event.
     */
    public final void purchaseAdvancedPlanProduct(DTPurchaseAdvancedPlanProductCmd cpmd) {
        AnalyticsLogger.getInstance().logEventWithDetails("free_sms", "free_sms_send_purchase_unlimited_text_plan_request", null, 0L);

        CommonRestCallManager.sendCommonRestCall(
                103,
                cpmd);
    }

    /**
     * Native code 545; replies come back through onRestCallResponse.
     */
    public final void purchaseByBrainTree(DTBrainTreePurchaseCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 545, cmd);
    }

    /**
     * Two analytics events, then code 2052.
     */
    public final void privateNumberSetting(DTPrivateNumberSettingCmd cmd) {
        AnalyticsLogger.getInstance().logEventWithDetails("private_phone", "private_phone_mgr_setting_cmd", null, 0L);
        AnalyticsLogger.getInstance().logEventWithValue("GaldeRia", "private_phone_mgr_setting_cmd", 0L);

        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2052, cmd);
    }

    /**
     * Code 2134. onRestCallResponse casts the replies to DTQueryHasMadeCallResponse.
     */
    public final void queryHasMadePstnCall() {
        DTRestCallBase queryHasMadeCallById = new DTRestCallBase();

        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2134, queryHasMadeCallById);
    }


    /**
     * query call record from server
     *
     * @param cmd DTQueryPSTNCallRecordCmd
     */
    public final void queryPSTNCallRecord(DTQueryPSTNCallRecordCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 1032, cmd);
    }

    public final void queryEmailValidated(DTQueryEmailValidatedCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 778, cmd);
    }

    public final void queryBindedEmail(DTQueryBindedEmailCmd cmd) {
        TZLog.i(tag, "queryBindedEmail ");
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 1029, cmd);
    }


    /**
     * Code 2133. onRestCallResponse casts the replies to DTQueryHasPurchasedCreditsResponse.
     */
    public final void queryHasPurchasedCredits() {
        TZLog.i(tag, "queryHasPurchasedCredits");
        DTRestCallBase cpmd = new DTRestCallBase();

        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2133, cpmd);
    }

    /**
     * Builds one JSON object with optional privateNum, callbackNum and targetNums parts plus five
     * fields that are always present, then posts it over HTTP with the network id and the
     * command's user type and rate level.
     */
    public void queryRateInfo(final DTQueryRateInfoCmd cmd) {
        JsonObject rootObj = new JsonObject();
        {
            // privateNum is included only when the command has a number object.
            if (cmd.mGaldeRiaNumber != null) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("pid", cmd.mGaldeRiaNumber.mProviderId);
                jsonObject.addProperty("areaCode", cmd.mGaldeRiaNumber.mAreaCode);
                jsonObject.addProperty("phoneNumber", cmd.mGaldeRiaNumber.mPrivateNumber);
                jsonObject.addProperty("countryCode", cmd.mGaldeRiaNumber.mCountryCode);
                jsonObject.addProperty("packageServiceId", cmd.mGaldeRiaNumber.mPackageServiceId);
                rootObj.add("privateNum", jsonObject);
            }
        }
        {
            // callbackNum is included only for a non-empty callback number; null and empty both
            // leave it out.
            if (!TextUtils.isEmpty(cmd.mCallbackPhoneNumber)) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("countryCode", cmd.mCallbackCC);
                jsonObject.addProperty("phoneNumber", cmd.mCallbackPhoneNumber);
                rootObj.add("callbackNum", jsonObject);
            }
        }
        {
            // targetNums is left out for a null or empty list and is never sent as an empty array.
            // Example: two targets produce a two-element array, each element with phoneNumber,
            // countryCode, callType and PGId.
            if (cmd.mTargetPhoneNumberList != null && cmd.mTargetPhoneNumberList.size() > 0) {
                JsonArray jsonArray = new JsonArray();
                for (RateInfoTargetPhoneNumber targetNum : cmd.mTargetPhoneNumberList) {
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("phoneNumber", targetNum.mPhoneNumber);
                    jsonObject.addProperty("countryCode", targetNum.mCountryCode);
                    jsonObject.addProperty("callType", targetNum.mCallType);
                    jsonObject.addProperty("PGId", targetNum.mPGId);
                    jsonArray.add(jsonObject);
                }
                rootObj.add("targetNums", jsonArray);
            }
        }
        {
            // These five fields are always sent, converted to strings.
            rootObj.addProperty("smsFromISOCC", "" + cmd.mSmsFromISOCC);
            rootObj.addProperty("callFrom", "" + cmd.mCallFromCC);
            rootObj.addProperty("toCCode", "" + cmd.mToCCode);
            rootObj.addProperty("toISOCC", "" + cmd.mToISOCC);
            rootObj.addProperty("PGId", "" + cmd.mPGId);
        }

        DtRequestParams params = new DtRequestParams();
        // The whole object is URI-encoded into a single json parameter.
        params.putParam("json", Uri.encode(rootObj.toString()));
        params.putParam("appType", "" + DTSystemContext.getAppType());
        params.putParam("domainId", "me.elrania.im");
        params.putParam("networkId", getNetworkID());
        params.putParam("clientUserType", "" + cmd.mClientUserType);
        params.putParam("rateLevelId", "" + cmd.mRateLevelId);


        TZLog.i(tag, "rootObj = " + rootObj);
        DtHttpUtil.INSTANCE.enqueueRequest(ApiPaths.rateQueryPath, params, new RequestCallback<RateInfoResponse>() {
            @Override
            public void onSuccess(RateInfoResponse response) {
                DTQueryRateInfoResponse dtQueryRateInfoResponse = ResponseConvertersKt.toRateInfoResponse(response);
                // The converted reply gets the request's tag and cookie before it is forwarded, so
                // receivers can tell which query it answers.
                dtQueryRateInfoResponse.setCommandTag(cmd.getCommandTag());
                dtQueryRateInfoResponse.setCommandCookie(cmd.getCommandCookie());
                TZLog.i(tag, "queryRateInfo onRequestSuccessful dtQueryRateInfoResponse = " + dtQueryRateInfoResponse);
                mGalriVanHandler.onQueryRateInfoResponse(dtQueryRateInfoResponse);
            }
        });

    }

    @Override
    public final void onUserPresenceChanged(long userId, int status, String statusText) {
        mGalriVanHandler.onUserPresenceChanged(userId, status, statusText);
    }
    

    /**
     * Logs everything, then packs the area data and the caller's tag and cookie into a command
     * sent as code 792.
     */
    public final void requestDialInNumber(String countryCode, String areaCode, String npanxx, String nearbyAreaCodeList,
                                     int commandTag, int commandCookie){
        TZLog.i(tag, "requestDialInNumber countryCode = " + countryCode + " areaCode = " + areaCode
                + " npanxx = " + npanxx + " commandTag = " + commandTag + " commandCookie = " + commandCookie);
        DTRequestDialInNumberCmd cmd = new DTRequestDialInNumberCmd();
        cmd.countryCode = countryCode;
        cmd.areaCode = areaCode;
        cmd.nearbyAreaCodeList = nearbyAreaCodeList;
        cmd.npanxx = npanxx;
        cmd.setCommandTag(commandTag);
        cmd.setCommandCookie(commandCookie);
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 792, cmd);
    }


    public final void rewardAd(DTAdRewardCmd cmd) {
        // This is the short, standard-time display name in US English, for example PST for a
        // Pacific zone.
        cmd.timeZone = TimeZone.getDefault().getDisplayName(false, 0, Locale.US);
        String logText = "rewardAd timeZone = " + cmd.timeZone;
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 541, cmd);
    }

    public final void queryRegistedPhoneNumber(DTQueryRegistedPhoneNumberCmd value) {
        TZLog.i(tag, "queryRegistedPhoneNumber ");
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 527, value);
    }


    public final void replaceRegisterPrimaryPhoneNumber(DTReplaceRegisterPrimaryPhoneNumberCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2130, cmd);
    }

    public final void sendEmailInvite(DTSendEmailInviteCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 1289, cmd);
        EventTracker.getInstance().logEvent("invite");
    }

    /**
     * Triggers a native fetch; nothing is returned here.
     */
    public final void requestAllOfflineMessage() {
        tpClientJNI.nativeRequestAllOfflineMessage(tpClientJNI.getmPtr());
    }

    /**
     * Same gating as sendMessage. When the app is not logged in, the message is parked as
     * deliver-failed and nothing is sent; otherwise it is put in the delivering set before native
     * sends it, so the ack callback can find it.
     */
    public final void sendSecondNumActivateMsgToFollowers(DTMessage message) {
        if (!AppConnectionManager.getInstance().isLogined()) {
            TZLog.e(tag, String.format("send message type(%d) msgId(%s) when app is not logined", message.getMsgType(), message.getMsgId()));
            mMessageDeliverMgr.addDeliverFailedMessage(message);
            return;
        }
        mMessageDeliverMgr.addDeliveringMessage(message);
        
        tpClientJNI.nativeSendSecondNumActivateMsgToFollowers(tpClientJNI.getmPtr(), message);
    }

    /**
     * registerDevice (776) and register (256) take the same command type; only the code differs.
     */
    public final void registerDevice(DTRegisterCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 776, cmd);
    }

    public final void requestAllFriendsPresence(DTRequestFriendsPresenceCmd value) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 279, value);
    }

    public final void querySocialContact(DTQuerySocialContactsCmd value) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 271, value);
    }

    public final void registerEmailLater(DTRegisterEmailLaterCmd value) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 779, value);

    }

    /**
     * Common call 607, after two analytics events.
     */
    public final void requestPrivateNumber(DTRequestPrivateNumberCmd cmd) {
        AnalyticsLogger.getInstance().logEventWithDetails("private_phone", "private_phone_choose_request_private_number_cmd", null, 0L);
        AnalyticsLogger.getInstance().logEventWithValue("GaldeRia", "private_phone_choose_request_private_number_cmd", 0L);
        CommonRestCallManager.sendCommonRestCall(607, cmd);
    }

    public void sendConferenceCallNotityPush(DTConferenceCallNotifyPushCmd cmd) {
        CommonRestCallManager.sendCommonRestCall(608, cmd);
    }

    public final void remindConferenceCallUsers(DTConferenceCallRemindCmd cmd) {
        AnalyticsLogger.getInstance().trackEvent("conference", "conference_remind_user", null, 0L);
        CommonRestCallManager.sendCommonRestCall(606, cmd);
    }

    /**
     * Fills country and state from AppInfo, uses the session type as the tag and sends code 566.
     * queryRtcServerListEx does the same with target session 0 and code 567, and the two replies
     * reach different handler methods.
     */
    public void queryRtcServerList(int sessionType, long targetSession) {
        DTQueryRtcServerListCmd cmd=new DTQueryRtcServerListCmd();
        String carrier=AppInfo.getInstance().getStatusText();
        String languageCode = AppInfo.getInstance().getCarrier();
        cmd.isoCountryCode = carrier;
        cmd.countryState = languageCode;
        cmd.sessionType = sessionType;
        cmd.targetSession = targetSession;
        cmd.setCommandTag(sessionType);

        TZLog.i(TpClient.tag, "queryRtcServerList sessionType = " + sessionType +
                " isCountryCode = " + carrier + " countryState = " + languageCode);
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 566, cmd);
    }

    public void queryRtcServerListEx(int sessionType) {
        DTQueryRtcServerListCmd cmd=new DTQueryRtcServerListCmd();
        String carrier=AppInfo.getInstance().getStatusText();
        String languageCode = AppInfo.getInstance().getCarrier();
        cmd.isoCountryCode = carrier;
        cmd.countryState = languageCode;
        cmd.sessionType = sessionType;
        cmd.targetSession = 0L;
        cmd.setCommandTag(sessionType);

        TZLog.i(TpClient.tag, "queryRtcServerListEx sessionType = " + sessionType +
                " isCountryCode = " + carrier + " countryState = " + languageCode);
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 567, cmd);
    }

    public final void sendLove(DTSendLoveCmd cmd) {
        CommonRestCallManager.sendCommonRestCall(705, cmd);
    }

    public final void requestNXXList(DTRequestNXXListCmd value) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 537, value);
    }

    /**
     * The group send helpers skip the login check, delivery tracking and timeouts; only
     * sendMessage and the activate-message senders do that bookkeeping.
     */
    public void sendMessageToGroup(DTMessage message) {
        tpClientJNI.nativeSendMessage(tpClientJNI.getmPtr(), message);
    }

    public void sendMessageToGroupExceptUser(DTMessage message, long uid) {
        tpClientJNI.nativeSendMessageToGroupExceptUser(tpClientJNI.getmPtr(), message, uid);
    }

    public void sendMessageToGroupTargetUser(DTMessage message, long uid) {
        tpClientJNI.nativeSendMessageToGroupTargetUser(tpClientJNI.getmPtr(), message, uid);
    }

    // For SMS group
    public void sendSMSGroupMessage(DTGroupBaseMessage message) {
        tpClientJNI.nativeSendSMSGroupMessage(tpClientJNI.getmPtr(), message);
    }

    public final void requestSpecialNumberList(DTRequestSpecialNumberListCmd cmd) {
        DtRequestParams requestParams = new DtRequestParams();
        // countryCode, tollfree and balance are converted to text, and input is passed as given.
        requestParams.putParam("countryCode", "" + cmd.countryCode);
        requestParams.putParam("input", cmd.input);
        requestParams.putParam("tollfree", "" + cmd.isTollFreeNumber);
        requestParams.putParam("balance", "" + cmd.balance);
        // This request goes over HTTP, not through the native rest call. Only onRequestSuccessful
        // is overridden here, so mGalriVanHandler is called only on success.
        DtHttpUtil.INSTANCE.enqueueRequest(ApiPaths.specialNumberListPath, requestParams, new RequestCallback<SpecialNumberResponse>() {
            @Override
            public void onRequestSuccessful(SpecialNumberResponse response) {
                TZLog.i(TpClient.tag, "requestSpecialNumberList onRequestSuccessful response =" + response);
                DTRequestSpecialNumberListResponse tpResponse = ResponseConvertersKt.toSpecialNumberListResponse(response);
                mGalriVanHandler.onRequestSpecialNumberListResponse(tpResponse);
            }
        });
    }

    public final void registerEmail(DTRegisterEmailCmd cmd) {
        TZLog.d(TpClient.tag, "register email: " + cmd.toString());
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 773, cmd);
    }

    /**
     * Builds a JSON report from the call details plus the account id and five location-style
     * fields read from AppInfo, then posts it URI-encoded. The response is only logged.
     */
    public final void reportCallQualityInfo(int Duration, String ServerIP, long OtherElraniaId, String CallInfo, boolean isCaller) {
        JsonObject j = new JsonObject();

        String clientIP = AppInfo.getInstance().getLanguageCode();
        String ipCountry = AppInfo.getInstance().getStatusText();
        String ipRegion = AppInfo.getInstance().getCarrier();
        String ipCity = AppInfo.getInstance().getInviteCode();
        String ipISP = AppInfo.getInstance().getFeatureTag();
        String ipContinent = AppInfo.getInstance().getPromoCode();

        j.addProperty("Duration", Duration);
        j.addProperty("ElraniaId", AppInfo.getInstance().getAccountId());
        j.addProperty("OtherElraniaId", OtherElraniaId);
        j.addProperty("ServerIP", ServerIP);
        j.addProperty("CallInfo", CallInfo);
        j.addProperty("clientIP", clientIP);
        j.addProperty("ipCountry", ipCountry);
        j.addProperty("ipRegion", ipRegion);
        j.addProperty("ipCity", ipCity);
        j.addProperty("ipISP", ipISP);
        j.addProperty("ipContinent", ipContinent);
        // isCaller is sent as 1 or 0.
        j.addProperty("caller", isCaller ? 1 : 0);

        DtRequestParams requestParams = new DtRequestParams();
        requestParams.putParam("json", Uri.encode(j.toString()));
        DtHttpUtil.INSTANCE.enqueueRequest(ApiPaths.callQualityUploadPath, requestParams, new RequestCallback<TelosBaseResponse>() {
            @Override
            public void onRequestSuccessful(TelosBaseResponse response) {
                TZLog.i(TpClient.tag, "reportCallQualityInfo response = " + response);
            }
        });
    }

    public final void searchUsers(DTSearchUsersCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 516, cmd);
    }

    public final void requestFreeSMSInfo(DTRequestFreeSMSInfoCmd cmd) {
        CommonRestCallManager.sendCommonRestCall(100, cmd);
    }

    public final void quitGroup(DTQuitGroupCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 292, cmd);
    }

    public final void resetNetworkUsage(DTResetNetworkStats cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 772, cmd);

    }

    public final void requestElraniaID(DTRequestElraniaID cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 517, cmd);
    }

    public final void registerPushToken(DTRegisterPushToken cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 770, cmd);

    }

    public final void resignCallRecordingURL(DTResignCallRecordingURLCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 1538, cmd);
    }

    public final void recoverPassword(DTRecoverPasswordCmd cmd) {
        CommonRestCallManager.sendCommonRestCall(202, cmd);
    }

    public final void reactivateGoogleVoiceNumber(DTReactivateGoogleVoiceNumberCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 552, cmd);
    }

    public void reportDataOfKiip(ReportDataOfKiipCmd cmd) {
        CommonRestCallManager.sendCommonRestCall(650, cmd);
    }

    public void requestMultiRatesRateLevelArea(MultiRatesGetRateLevelAreaCmd cmd) {
        CommonRestCallManager.sendCommonRestCall(652, cmd);
    }

    /**
     * Uses the same command type as registerEmailLater (779) but code 2152.
     */
    public final void registerEmailReplace(DTRegisterEmailLaterCmd value) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2152, value);
    }

    public final void registerPrimaryPhoneNumberWithFacebookOrDevice(DTRegisterPrimaryPhoneNumberWithFacebookOrDevice cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 1025, cmd);
    }

    public void reportGPPurchaseFailed(DTGPPurchaseFailedCmd cmd) {
        CommonRestCallManager.sendCommonRestCall(5, cmd);
    }

    public final void reportBlockInboundSMS(DTSMSReportCmd cmd) {
        CommonRestCallManager.sendCommonRestCall(108, cmd);
    }


    /**
     * Same login gating and delivering-set tracking as sendMessage, without the type-based
     * timeouts.
     */
    public final void sendActivateMsgToFristFollowers(DTMessage message) {
        if (!AppConnectionManager.getInstance().isLogined()) {
            TZLog.e(tag, String.format("send message type(%d) msgId(%s) when app is not logined", message.getMsgType(), message.getMsgId()));
            mMessageDeliverMgr.addDeliverFailedMessage(message);
            return;
        }
        mMessageDeliverMgr.addDeliveringMessage(message);
//DT tzim/cpp 发送激活消息
        tpClientJNI.nativeSendActivateMsgToFristFollowers(tpClientJNI.getmPtr(), message);
    }


    /**
     * Sent directly, with no login check and no delivery tracking.
     */
    public final void sendEmailActivatedMessageToFollwer(DTMessage message) {
        tpClientJNI.nativeSendEmailActivateMsgToFollowers(tpClientJNI.getmPtr(), message);
    }

    /**
     * 上报PSTN结束原因
     */
    public final void reportPstnCallEndStatusCode(DTPSTNEndCallReportCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 785, cmd);
    }

    public final void sendUDPPingRequest(String ip, int port) {
        tpClientJNI.nativeSendUDPPingRequest(tpClientJNI.getmPtr(), ip, port);
    }

    public final void registerPhoneNumber(DTRegisterPhoneNumberCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 524, cmd);
    }

    /**
     * Sent directly, with no tracking.
     */
    public final void sendMessageToFollowers(DTMessage message) {
        tpClientJNI.nativeSendMsgToFollowers(tpClientJNI.getmPtr(), message);
    }

    public final void querySystemContact(DTQuerySystemContactsCmd value) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 260, value);
    }

    /**
     * Code 256; registerDevice sends the same command type as 776.
     */
    public final void register(DTRegisterCmd cmd) {
        String d = String.format("OsVersion %s deviceModel(%s)", cmd.deviceOSVer, cmd.deviceModel);
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 256, cmd);
    }
//----------- send message -------------

//Java层：发送一条消息到服务器
    public void sendMessage(DTMessage message) {
        // A null message is only logged.
        if (message == null) {
            TZLog.d(tag, "sendMessage msg is null");
            return;
        }
        
        // When not logged in, the message is parked in the deliver-failed set, where
        // onLoginResponse's resend call picks it up after a successful login.
        if (!AppConnectionManager.getInstance().isLogined()) {
            TZLog.e(tag, String.format("send message type(%d) msgId(%s) when app is not logined", message.getMsgType(), message.getMsgId()));
            mMessageDeliverMgr.addDeliverFailedMessage(message);
            return;
        }
        // Put in the delivering set before sending, so an ack that arrives quickly still finds it.
        mMessageDeliverMgr.addDeliveringMessage(message);

        // Types 1, 2, 3, 5, 6, 9 and 91 to 94 get a delivery timeout and record that an app-to-app
        // message has been sent; type 14 only gets the timeout; all other types get neither.
        switch (message.getMsgType()) {
            case 1:
            case 2:
            case 3:
            case 5:
            case 6:
            case 9:
            case 91:
            case 92:
            case 93:
            case 94:
                MessageTimeoutManager.addTimeout(message.getSenderId(), message.getMsgId());
                // The flag is set and saved once, on the first such message; later sends skip this
                // block.
                if (!AppInfo.getInstance().getCallback()) {
                    TZLog.i(tag, " send free app messag has sent true") ;
                    AppInfo.getInstance().setCallback(true);
                    LocalInfoPrefs.saveHasSentAppToAppMessage();
                }


                if (message.getMsgType() == 9) {
                    // A type 9 message sent into the currently active talk session gets push type
                    // 17. The active check runs first, so getCurrentTalk is not called when no
                    // talk is active.
                    if (TalkManager.getInstance().isTalkActive() && message.getConversationId().equals(TalkManager.getInstance().getCurrentTalk().getSessionId())) {
                        message.setPushMsgType(17);
                    }
                }
                break;
            case 14:
                MessageTimeoutManager.addTimeout(message.getSenderId(), message.getMsgId());
                break;
            default:
                break;
        }

        // Group sharing messages go through MessageUtil instead of native, and all others use
        // nativeSendMessage. In both cases the message stays in the delivering set.
        if (message.isGroupChat() && MessageUtil.isSharingMessage(message)){
            TZLog.d(tag, " send elrania group message") ;
            MessageUtil.sendGroupMessage(message);
        } else {
            tpClientJNI.nativeSendMessage(tpClientJNI.getmPtr(), message);
        }
    }

    /**
     * Adds a timeout and sends directly, with no login check and no delivering-set entry. Acks for
     * ids found in neither set are offered to ConversationManager.handleSendRecallResult.
     */
    public void sendRecallMessage(DTMessage msg) {
        MessageTimeoutManager.addTimeout(msg.getSenderId(), msg.getMsgId());
        TZLog.i(tag, "sendRecallMessage content:" + msg.getContent());
        tpClientJNI.nativeSendMessage(tpClientJNI.getmPtr(), msg);
    }

    //发送请求到TP
    public final void restCall(int cmd, Object params) {
        // Generic pass-through used by deletePrivateNumber; any code and payload go straight to
        // native.
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), cmd, params);
    }


    public void verifyGPPurchaseData(DTGPVerifyPurchaseDataCmd cmd) {
        //验证购买票据
        CommonRestCallManager.sendCommonRestCall(4, cmd);
    }

    /**
     * Chooses the audio path, sample rate and noise setting and passes them to native together
     * with the log directory. mAudioMethodMode changes only when native reports success.
     */
    public void setCallInfo() {

        int tempMode = 0;

        if(true == checkUseJNI()){
        	//use JNI
            tempMode = 1;
            TZLog.i(tag, "TpClient setCallInfo, JNI mode, tempMode:" + tempMode);
        }else{
        	//use native code
            tempMode = 0;
            TZLog.i(tag, "TpClient setCallInfo, Native mode, mAudioMethodMode:" + tempMode);
        }
        // The rate is 16000 Hz unless device config asks for 44 kHz, in which case the device's
        // own output rate is used, whatever its value.
        int sampleRate = 16000;
        if (DeviceConfigManager.getInstance().isUse44kSampleRate()) {
            sampleRate = DeviceConfigManager.getInstance().getOutputSampleRate();
        }
        TZLog.i(tag, "setCallInfo sample rate = " + sampleRate);
        // The weak-wifi status value is passed as the static noise limit without conversion.
        int staticNoiseLimit = DeviceConfigManager.getInstance().getWeakWifiEnableStatus();
        TZLog.i(tag, "setCallInfo static noise limit = " + staticNoiseLimit);
        // The log path is AppStorage.rootPath with log appended directly. Example: a rootPath of
        // /data/app/ gives /data/app/log, so rootPath must end with a separator for log to be a
        // subfolder.
        int result = tpClientJNI.nativeSetCallInfo(AppStorage.rootPath + "log", tempMode, sampleRate, staticNoiseLimit);

        // On a non-zero result the previous mode is kept. Example: if the first call fails, the
        // mode stays 0 and getAudioMode keeps returning 3.
        if(result == 0 ){

            TZLog.i(tag,"TpClient setCallInfo success! tempMode:"+tempMode +",result:"+result);

            mAudioMethodMode = tempMode;
        }else{
            TZLog.e(tag,"TpClient setCallInfo Error! tempMode:"+tempMode +",result:"+result);
        }
    }

    /**
     * Called through the class rather than the instance, unlike the two setters below; it still
     * receives the same handle argument.
     */
    public void setClientMcsRUDPEnabled(boolean enabled) {
        TpClientForJNI.nativeSetClientMcsRUDPEnabled(tpClientJNI.getmPtr(), enabled);
    }

    public void setClientSecureSocketEnabled(boolean enabled) {
        tpClientJNI.nativeSetClientSecureSocketEnabled(tpClientJNI.getmPtr(), enabled);
    }

    public void setSocketAntiDPIEnabled(boolean enabled) {
        tpClientJNI.nativeSetSocketAntiDPIEnabled(tpClientJNI.getmPtr(), enabled);
    }

    /**
     * Applies the audio info first, then the three socket flags from device config. A Throwable
     * from any setter ends the block and is discarded, so the setters after it are not called.
     */
    public final void setDeviceAudioMode() {
        setCallInfo();

        boolean isRupEnabled = DeviceConfigManager.getInstance().isRudpEnabled();
        boolean isClientSecureSocketEnabled = DeviceConfigManager.getInstance().isSocketSecureEnabled();
        boolean antiDPIEnabled =  DeviceConfigManager.getInstance().isAntiDPIEnabled();

        TZLog.i(tag, "TpClient setCallInfo isRupEnabled = " + isRupEnabled + " isClientSecureSocketEnabled = " + isClientSecureSocketEnabled + " antiDPIEnabled = " + antiDPIEnabled);

        try {
            // RUDP is only configured when not on mobile data
            if (!NetworkMonitor.Companion.getInstance().isMobileDataEnabled()) {
                TZLog.i(tag, "setDeviceAudioMode set rudp " + isRupEnabled);
                setClientMcsRUDPEnabled(isRupEnabled);
            }
            // Anti-DPI and secure socket are set on every network type, in this order.
            setSocketAntiDPIEnabled(antiDPIEnabled);
            setClientSecureSocketEnabled(isClientSecureSocketEnabled);
        } catch (Throwable e) {
        }
    }

    /**
     * setLogPath and setRootDir pass no client handle.
     */
    public final void setLogPath(String logpath) {
        tpClientJNI.nativeSetLogPath(logpath);
    }

    public final void setRootDir(String filepath) {
        tpClientJNI.nativeSetRootDocumentDir(filepath);
    }

    /**
     * Passes the identity the native client uses: user id, device id, token and account id.
     */
    public void setMyInfo(String userId, String deviceId, String token, long elraniaId) {
        tpClientJNI.nativeSetMyInfo(tpClientJNI.getmPtr(), userId, deviceId, token, elraniaId);
    }

    /**
     * Code 562, carrying the presence status and message.
     */
    public void setPresence(int presenceStatus, String presenceMessage) {
        DTSetPresenceCmd cmd = new DTSetPresenceCmd();
        cmd.presenceStatus = presenceStatus;
        cmd.presenceMessage = presenceMessage;
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 562, cmd);
    }

    public final void setPushNotificationSetting(DTSetPushNotificationSettingCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 1028, cmd);
    }

    public void setSpaceUrl(DTSetSpaceUrlCmd cmd) {
        CommonRestCallManager.sendCommonRestCall(701, cmd);
    }

    /**
     * Writes the static field, so it changes the receiver for every instance.
     */
    public void setTelosInterface(RateResponseCallback telosInterface) {
        TpClient.mTelosInterface = telosInterface;
    }

    /**
     * The analytics event name is prefixed with the network name from InviteUtil.getSnsName and an
     * underscore, then code 1288 is sent.
     */
    public final void shareElraniaToSocial(DTShareElraniaToSocialCmd cmd) {
        String prefix = InviteUtil.getSnsName(cmd.shareType) + "_";
        AnalyticsLogger.getInstance().logEventFull("invite_friends", prefix + "share_to_social", null, 0L);
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 1288, cmd);
    }

    /**
     * Same channel as blockUser, with newVersionFlg 2; the log text is the same as blockUser's.
     */
    public final void unBlockUser(DTBlockUserCmd cmd) {
        TZLog.i(tag, "block user friendUserId = " + cmd.friendUserId);
        cmd.newVersionFlg = 2;
        CommonRestCallManager.sendCommonRestCall(305, cmd);
    }

    /**
     * The argument order is tag, cookie, then data; sent as code 536.
     */
    public final void uploadContactData(int tag, int cookie, String contactData) {
        //上传通讯录
        DTUploadContactDataCmd cmd = new DTUploadContactDataCmd();
        cmd.setCommandCookie(cookie);
        cmd.setCommandTag(tag);
        cmd.contactData = contactData;

        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 536, cmd);
    }

    /**
     * Code 548. onRestCallResponse casts the replies to the check response type.
     */
    public final void checkGoogleVoiceNumber(int tag, int cookie, String number) {
        //检查号码
        DTCheckGoogleVoiceNumberCmd cmd = new DTCheckGoogleVoiceNumberCmd();
        cmd.setCommandCookie(cookie);
        cmd.setCommandTag(tag);
        cmd.phoneNumber = number;
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 548, cmd);
    }

    public final void setupBuddyPair(DTSetupBuddyPairCmd cmd) {
        //设置辅助号码
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 529, cmd);
    }

    public final void verifyAccessCode(DTVerifyAccessCodeCmd cmd) {
        //验证邀请码
        CommonRestCallManager.sendCommonRestCall(203, cmd);

    }

    public final void setupPassword(DTSetupPasswordCmd cmd) {
        //设置密码
        CommonRestCallManager.sendCommonRestCall(200, cmd);
    }
    
    public final void unregisterSecondPhoneNumber(DTUnregisterSecondPhoneNumberCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 526, cmd);
    }
    
    public final void updateDeviceAppVersion(DTRestCallBase cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 783, cmd);
    }

    public final void unbindFacebookAccount(DTUnbindFacebookAccountCmd cmd) {
        //解除facebook号码绑定关系
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 554, cmd);
    }
    
    public final void unregisterEmail(DTUnregisterEmailCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 782, cmd);
        
    }

    public final void updateContactName(DTUpdateContactName cmd) {
        //更新朋友号码名字
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 520, cmd);
    }

    public final void updateFriendName(DTUpdateFriendName cmd) {
        //修改朋友名字
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 522, cmd);
    }
    
    public final void updateMyNotificationSetting(DTUpdateMyNotificationSettingCmd cmd) {
        //更新通知设置
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 523, cmd);
    }

    public final void updateMyHeadImg(DTUpdateMyHeadImgCmd cmd) {
        //更新用户头像
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 514, cmd);
    }

    public final void updateGroupName(DTUpdateGroupNameCmd cmd) {
        //修改群组名字
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 268, cmd);
    }

    public final void updateGroupUsers(DTUpdateGroupUsersCmd cmd) {
        //修改群组用户
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 269, cmd);
    }

    /**
     * Sends code 274 only when the profile has a non-empty full name; otherwise it returns after
     * the two log lines. myProfile must be non-null, because its fields are read first.
     */
    public final void uploadMyProfile(DTUploadMyProfileCmd cmd) {
        //上传用户信息
        String fullname = cmd.myProfile.getFullName();
        
        TZLog.d(tag, "uploadMyprofile fullname is " + fullname);
        
        TZLog.d(tag, "uploadMyprofile facebook is " + cmd.myProfile.facebookName);
        // "".endsWith(x) is true only when x is empty, so this tests for an empty name. Example:
        // Ann gives false and the profile is sent, while an empty name returns without sending.
        if (fullname == null || "".endsWith(fullname)) {
            return;
        }
        
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 274, cmd);

    }

    public void uploadClientInfo(DTAntiClientInfoCmd cmd) {
        // 终端用户对反欺诈信息上传。
        CommonRestCallManager.sendCommonRestCall(9, cmd);
    }

    public final void uploadCallAndSmsRecords(DTUploadCallAndSmsRecordsCmd cmd) {

       CommonRestCallManager.sendCommonRestCall(400, cmd);
    }
    
    public final void updateClientLink(DTUpdateClientLinkCmd cmd) {
        CommonRestCallManager.sendCommonRestCall(401, cmd);
    }
    
	  
    /**
     * Same 546 request, with type and tag 6.
     */
    public final void getPaypalPurchaseQuota() {
        TZLog.i(tag, "getPaypalPurchaseQuota");

        DTGetPurchaseQuotaCmd cmd = new DTGetPurchaseQuotaCmd();
        cmd.setCommandTag(6);
        cmd.types.add(6);//取6为paypal

        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 546, cmd);
        
    }

    /**
     * Code 558.
     */
    public void getGroupService(DTGetGroupServiceCmd cmd) {
        // 获取群套餐信息
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 558, cmd);
    }

    /**
     * An analytics event is logged before common call 104. The no-argument overload reaches this
     * same path.
     */
    public final void getMyBalance(DTGetMyBalanceCmd cmd) {
        TZLog.i(tag, "getMyBalance ");
        AnalyticsLogger.getInstance().logEventFull("cloud_front", "balance_start_request", null, 0L);
        CommonRestCallManager.sendCommonRestCall(104, cmd);
    }
    
    /**
     * The caller supplies the country code and a cookie, and the tag is left unset. Uses the same
     * code 788 and VPN flag as the no-argument version.
     */
    public final void getAdList(String countryCode, int cookie) {
        TZLog.i(tag, "getAdList() ");
        DTGetAdListCmd cmd = new DTGetAdListCmd();

        cmd.countryCode = countryCode;        
        cmd.clientVersion = DtUtil.getAppVersionName();

        boolean bVPNConnected = DtUtil.checkVPNConnectionByNetworkInterface();
        if (bVPNConnected) {
            cmd.vpnConnected = 1;
        } else {
            cmd.vpnConnected = 0;
        }
        
        cmd.setCommandCookie(cookie);
        
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 788, cmd);
    }
    
    
    
    /**
     * Offer upload codes: 2081 local list, 2082 clicked offer, 2083 completed offers.
     */
    public final void uploadLocalLorviLorList(DTUploadLocalLorviLorListCmd cmd) {
    	tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2081, cmd);
    }
    
    public final void uploadClickedOffer(DTUploadClickedOfferCmd cmd) {
    	tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2082, cmd);
    }
    
    public final void uploadCompletedOffers(DTUploadCompletedOffersCmd cmd) {
    	tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2083, cmd);
    }

    /**
     * Contact updates: 273 for system contacts, 272 for social contacts.
     */
    public final void updateSystemContacts(DTUpdateSystemContactsCmd cmd ) {
        //修改系统通讯录
        TZLog.i(tag, "updateSystemContacts " );
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 273, cmd);
    }
 
    
    public final void updateSocialContacts(DTUpdateSocialContactsCmd cmd ) {
        //修改social通讯录
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 272, cmd);
    }
    
    
    public final void getOfferWallTipConfig(DTGetOWTipConfigCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 555, cmd);
    }
    
    
    /**
     * Common call 8; uploadClientInfo uses common call 9.
     */
    public final void uploadAntiFraudData(DTAntiFraudDataCmd cmd) {
        CommonRestCallManager.sendCommonRestCall(8, cmd);
    }
    
   
    
    /**
     * HD image updates use 302 for the user and 301 for a group, and the matching getters use 304
     * and 303.
     */
    public final void updateUserHdImage(DTUpdateUserHdImageCmd cmd) {
        CommonRestCallManager.sendCommonRestCall(302, cmd);
    }
    
    public final void updateGroupHdImage(DTUpdateGroupHdImageCmd cmd) {
        CommonRestCallManager.sendCommonRestCall(301, cmd);
    }
    
    /**
     * Code 564. onRestCallResponse casts 564 replies to the group background response.
     */
    public void setGroupBackgrounImageUrl(DTSetGroupBackgroudImageUrlCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 564, cmd);
    }
    
    /**
     * Fills in the network id from the shared instance before common call 653; getUserSetting uses
     * 654.
     */
    public void setUserSetting(SetUserSettingCmd cmd) {
        cmd.networkId = TpClient.getInstance().getNetworkID();
        CommonRestCallManager.sendCommonRestCall(653, cmd);
    }
    
    /**
     * Calls the full overload with tag and cookie 0.
     */
    public void updateGroupMemberAddUserSetting(long groupId, boolean disabled) {
        updateGroupMemberAddUserSetting(0, 0, groupId, disabled);
    }

    /**
     * Code 547. onRestCallResponse casts the replies to the member-add setting response.
     */
    public final void updateGroupMemberAddUserSetting(int cookie, int tag, long groupId, boolean memberAddUserDisabled) {
        DTUpdateMemberAddUserSettingCmd cmd = new DTUpdateMemberAddUserSettingCmd();
        cmd.setCommandCookie(cookie);
        cmd.setCommandTag(tag);
        cmd.groupId = groupId;
        cmd.memberAddUserDisabled = memberAddUserDisabled;
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 547, cmd);
    }

    /**
     * Has no body, so network type changes are not acted on here; SetDataUsageMonitorNetworkType
     * is the method that passes a type to native.
     */
    public final void changeNetworkType(int networkType, int networkSubtype) {
    }

    /**
     * This callback and the three that follow have empty bodies, so those replies are accepted and
     * dropped.
     */
    @Override
    public void onActivationWeChatResponse(DTActivateWeChatResponse response) {
    }

    @Override
    public void onQueryAlTZPayOrderResponse(DTQueryAlTZPayOrderResponse response) {
    }

    @Override
    public void onNotifyAlTZPayPurchaseResultResponse(DTNotifyAlTZPayPurchaseResultResponse response) {
    }

    @Override
    public void onActivationAccountKitResponse(DTActivateAccountKitResponse response) {
    }

    /**
     * Connection and disconnection events are received but not acted on; elsewhere this class
     * reads connection state from AppConnectionManager.
     */
    @Override
    public final void onClientConnected(long nNetworkID, int nClientStatus, long nUserID, int nServerID, String sServerIP, int nPort) {
    }

    @Override
    public final void onClientDisconnected(int nClientStatus) {
    }

    /**
     * Empty. Order replies reach the handler from the HTTP callbacks in orderVoiceMail and
     * orderPrivateNumber.
     */
    @Override
    public final void onOrderVoicemailResponse(DTOrderVoicemailResponse response) {
    }

    @Override
    public final void onOrderPrivateNumberResponse(DTOrderPrivateNumberResponse response) {
    }

    /**
     * Empty. getDoDailyCheckin forwards the result from its own HTTP callback.
     */
    @Override
    public final void onGetDoDailyCheckinResponse(DTGetDoDailyCheckinResponse cmd) {

    }
}
