package app.galrivan;

import android.content.Intent;
import app.util.BroadcastActions;
import app.billing2.BillingManager;
import app.data.setting.PasswordChangeResult;
import app.data.setting.PasswordRecoverHolder;
import app.data.setting.PasswordSetupHolder;
import app.data.setting.VerifyAccessCodeHolder;
import me.elrania.app.im.datatype.DTVerifyAccessCodeResponse;
import me.elrania.app.im.datatype.DTModifyPasswordResponse;
import me.elrania.app.im.datatype.DTRecoverPasswordResponse;
import me.elrania.app.im.datatype.DTSetupPasswordResponse;
import app.events.ClientDisconnectedEvent;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import app.call.CallManager;
import call.dialin.DialInNumberManager;
import app.call.PstnCallManager;
import app.call.RateManager;
import app.call.recording.CallRecordingDataMgr;
import app.checkin.CheckinManager;
import app.conversation.ConversationManager;
import app.core.AppInfo;
import app.core.BlockCallManager;
import app.core.ChatEventDispatcher;
import app.core.ContactManager;
import app.core.ContentObjectManager;
import app.core.FreeSmsManager;
import app.core.GroupManager;
import app.core.HdImageManager;
import app.core.InviteFriendManager;
import app.core.LoginManager2;
import app.core.MessageHandler;
import app.core.NetworkQualityMonitor;
import app.core.TransferGVManager;
import app.core.UnknownUserManager;
import app.core.UnblockUserManager;
import app.core.UserSettingManager;
import app.galderia.GaldeRiaNumberManager;
import app.invite.InviteFriendUtil;
import app.invite.InviteUtil;
import app.ptt.PushToTalkManager;
import i.a.a.a.sms.SmsManager;
import me.elrania.app.im.appfeature.AppFeatureManager;
import me.elrania.app.im.datatype.DTBlockUserResponse;
import me.elrania.app.im.datatype.DTFreeSMSInfoResponse;
import me.elrania.app.im.datatype.DTGetCheckinLevelResponse;
import me.elrania.app.im.datatype.DTGetDoDailyCheckinResponse;
import me.elrania.app.im.datatype.DTGetGroupHdImageResponse;
import me.elrania.app.im.datatype.DTGetUserHdImageResponse;
import me.elrania.app.im.datatype.DTUpdateGroupHdImageResponse;
import me.elrania.app.im.datatype.DTUpdateUserHdImageResponse;
import me.elrania.app.im.datatype.DTQueryRateInfoResponse;
import me.elrania.app.im.manager.ActivationManager;
import me.elrania.app.im.secretary.UtilSecretary;
import me.syvovik.app.im.datatype.DTActivationResponse;
import me.syvovik.app.im.datatype.DTAddGroupResponse;
import me.syvovik.app.im.datatype.DTAddToFriendListResponse;
import me.syvovik.app.im.datatype.DTBuyUserCallRecordingResponse;
import me.syvovik.app.im.datatype.DTCheckActivatedUserResponse;
import me.syvovik.app.im.datatype.DTCheckGoogleVoiceNumberPortStatusResponse;
import me.syvovik.app.im.datatype.DTCheckGoogleVoiceNumberResponse;
import me.syvovik.app.im.datatype.DTDelGroupResponse;
import me.syvovik.app.im.datatype.DTDownloadGroupResponse;
import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.datatype.DTDownloadHeadImgResponse;
import me.syvovik.app.im.datatype.DTDownloadProfileResponse;
import me.syvovik.app.im.datatype.DTGetAppFeatureListResponse;
import me.syvovik.app.im.datatype.DTGetBlockUserListResponse;
import me.syvovik.app.im.datatype.DTGetDailyCheckinUserInfoResponse;
import me.syvovik.app.im.datatype.DTGetDeviceAppVersionOfUsersResponse;
import me.syvovik.app.im.datatype.DTGetFollowListInfoResponse;
import me.syvovik.app.im.datatype.DTGetInviteLinkResponse;
import me.syvovik.app.im.datatype.DTGetMyBalanceResponse;
import me.syvovik.app.im.datatype.DTGetPrivateNumberListResponse;
import me.syvovik.app.im.datatype.DTGetPurchaseQuotaResponse;
import me.syvovik.app.im.datatype.DTGetSMSGatewayExResponse;
import me.syvovik.app.im.datatype.DTGetSMSGatewayResponse;
import me.syvovik.app.im.datatype.DTGetUserCallRecordingsResponse;
import me.syvovik.app.im.datatype.DTGetUserCheckinHistoryResponse;
import me.syvovik.app.im.datatype.DTGetVirtualProductListResponse;
import me.syvovik.app.im.datatype.DTGetWebOfflineMessageResponse;
import me.syvovik.app.im.datatype.DTLoginResponse;
import me.syvovik.app.im.datatype.DTQueryRtcServerListResponse;
import me.syvovik.app.im.datatype.DTResignCallRecordingURLResponse;
import me.syvovik.app.im.datatype.DTOrderPrivateNumberResponse;
import me.syvovik.app.im.datatype.DTPstnCallRequestResponse;
import me.syvovik.app.im.datatype.DTQueryPSTNCallRecordResponse;
import me.syvovik.app.im.datatype.DTQuitGroupResponse;
import me.syvovik.app.im.datatype.DTRegisterResponse;
import me.syvovik.app.im.datatype.DTRequestFriendListResponse;
import me.syvovik.app.im.datatype.DTQueryEmailValidatedResponse;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.datatype.DTReplaceRegisterPrimaryPhoneNumberResponse;
import me.syvovik.app.im.datatype.DTRegisterPhoneNumberResponse;
import me.syvovik.app.im.datatype.DTDeactivResponse;
import me.syvovik.app.im.datatype.DTGetDeviceListResponse;
import me.syvovik.app.im.datatype.DTUpdateGroupNameResponse;
import me.syvovik.app.im.datatype.DTUpdateGroupUsersResponse;
import me.syvovik.app.im.datatype.DTUpdateMyHeadImgResponse;
import me.syvovik.app.im.datatype.DTUpdateSocialContactsResponse;
import me.syvovik.app.im.datatype.DTUpdateSystemContactsResponse;
import me.syvovik.app.im.datatype.DTUploadMyProfileResponse;
import me.syvovik.app.im.datatype.DTRequestDialInNumberResponse;
import me.syvovik.app.im.datatype.DTRequestNXXListResponse;
import me.syvovik.app.im.datatype.DTRequestPrivateNumberResponse;
import me.syvovik.app.im.datatype.DTRequestSpecialNumberListResponse;
import me.syvovik.app.im.datatype.DTSearchUserResponse;
import me.syvovik.app.im.datatype.DTSetupBuddyPairResponse;
import me.syvovik.app.im.datatype.DTSetGroupBackgrounImageUrlResponse;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtAgreeToBeFriendMessage;
import me.syvovik.app.im.datatype.message.DtRequestToBeFriendMessage;
import me.syvovik.app.im.log.TZLog;

/**
 * The GalriVanHandler TpClient uses: before a callback goes on the EventBus (the base class), it
 * is routed
 * <ul>
 * <li>to the manager that owns the flow (incoming messages to MessageHandler, SmsManager, the walkie-talkie,
 * UnknownUserManager, CallManager and ConversationManager, friend requests and agreements to
 * InviteFriendUtil and ContactManager; delivery acks to ConversationManager; created content
 * objects to ContentObjectManager;
 * login to LoginManager2; groups, private and dial-in numbers, activation, free SMS, head images,
 * blocking, Google Voice porting, check-in, rates, SMS gateways, app features and so on);</li>
 * <li>to ChatEventDispatcher under the service's command code for the answers screens and the
 * contact handlers register for (258 login, 259 friend list, 270 groups, 272 and 273 contact
 * uploads, 274 profile, 275 a user's head image, 514 head image, 516 user search, 518 add friend, 528 social bind, 1030
 * follow list, 1032 phone call records, 1536-1538 call recordings, 2048 and 2050 private number search
 * and order; 782 email removal, whose failures too reach onResultReceived):
 * onResultReceived on success, onErrorReceived on failure.</li>
 * </ul>
 */
public class GalriVanRouter extends GalriVanHandler {
    private static final String TAG = "GalriVanRouter";

    /** A successful login already happened on this connection; a later one on it is a relogin. */
    private boolean loggedInBefore;

    public GalriVanRouter() {
        EventBus.getDefault().register(this);
    }

    /** A dropped connection ends it: the login on the next one is a normal login. */
    @Subscribe
    public void onClientDisconnected(ClientDisconnectedEvent event) {
        loggedInBefore = false;
    }

    private void dispatch(int commandCode, DTRestCallBase response) {
        if (response == null) {
            return;
        }
        if (response.getErrCode() == 0) {
            ChatEventDispatcher.getInstance().dispatchToListener(commandCode, response);
        } else {
            ChatEventDispatcher.getInstance().dispatchEvent(commandCode, response);
        }
    }

    /**
     * Chat content and call signals (8) go through UnknownUserManager.handleMessage2, the other
     * call types to CallManager; the SMS module's types (560-563: SMS in, their deliver results)
     * to SmsManager; a blocked inbound call (12545) to BlockCallManager; voice and walkie-talkie
     * types to PushToTalkManager; the rest to
     * ConversationManager. A friend's agreement goes to ContactManager and a friend request to
     * InviteFriendUtil (the first commit routes neither; the client hands them over by their class).
     */
    private void deliverMessage(DTMessage message) {
        if (message == null) {
            return;
        }
        if (message instanceof DtAgreeToBeFriendMessage) {
            ContactManager.onAgreeToBeFriend(message);
            return;
        }
        if (message instanceof DtRequestToBeFriendMessage) {
            InviteFriendUtil.onReceiveFriendRequest(message);
            return;
        }
        int type = message.getMsgType();
        MessageHandler.dispatchMessage(message);
        if (type >= 560 && type <= 563) {
            SmsManager.getInstance().onReceiveSmsMessage(message);
            return;
        }
        if (type == 12545) {
            BlockCallManager.getInstance().onReceiveBlockCallMessage(message);
            return;
        }
        if (type == 8 || (type >= 1 && type <= 6 && type != 4) || (type >= 91 && type <= 94)) {
            UnknownUserManager.getInstance().handleMessage2(message);
            return;
        }
        if (type == 4101 || type == 566 || type == 594 || type == 264 || type == 265) {
            CallManager.getInstance().handleCallMessage(message);
            return;
        }
        boolean talkOnly = (type >= 273 && type <= 279) || type == 293;
        if (type == 9 || talkOnly) {
            try {
                PushToTalkManager.getInstance().dispatchVoiceMessage(message);
            } catch (ClassCastException e) {
                TZLog.e(TAG, "voice message of unexpected class " + message.getClass().getSimpleName());
            }
        }
        if (!talkOnly) {
            ConversationManager.getInstance().handleMessage(message);
        }
    }

    private void onLogin(DTLoginResponse response) {
        if (response == null || response.getErrCode() != 0) {
            TZLog.w(TAG, "login failed " + (response == null ? "null" : response.getErrCode()));
            return;
        }
        boolean relogin = loggedInBefore;
        loggedInBefore = true;
        LoginManager2.onLoginSuccess(response, relogin);
    }

    @Override
    public void onActivateEmailResponse(DTActivationResponse p0) {
        ActivationManager.getInstance().onActivateEmail(p0);
        super.onActivateEmailResponse(p0);
    }

    /** The devices screen waits for the device list (1027) and the deactivation (512) by their codes. */
    @Override
    public void onGetDeviceListResponse(DTGetDeviceListResponse p0) {
        dispatch(1027, p0);
        super.onGetDeviceListResponse(p0);
    }

    @Override
    public void onDeactiveResponse(DTDeactivResponse p0) {
        dispatch(512, p0);
        super.onDeactiveResponse(p0);
    }

    /** Linking an email: the answers of its register (779 later, 773, 2152 replace), code and check steps. */
    @Override
    public void onActivationBaseResponse(DTRestCallBase p0) {
        ActivationManager.getInstance().onRegisterEmailLater(p0);
        super.onActivationBaseResponse(p0);
    }

    @Override
    public void onRegisterEmailResponse(DTRestCallBase p0) {
        ActivationManager.getInstance().onRegisterEmail(p0);
        super.onRegisterEmailResponse(p0);
    }

    @Override
    public void onEmailReplaceResponse(DTRestCallBase p0) {
        ActivationManager.getInstance().onRegisterEmailReplace(p0);
        super.onEmailReplaceResponse(p0);
    }

    @Override
    public void onActivateEmailLaterResponse(DTRestCallBase p0) {
        ActivationManager.getInstance().onActivateEmailLater(p0);
        super.onActivateEmailLaterResponse(p0);
    }

    /** Replacing the linked email (2153) is the email-later activation sent to the replace endpoint. */
    @Override
    public void onActivateEmailReplaceResponse(DTRestCallBase p0) {
        ActivationManager.getInstance().onActivateEmailLater(p0);
        super.onActivateEmailReplaceResponse(p0);
    }

    /** The bind screen waits for the removal of the linked email (782), failures included. */
    @Override
    public void onUnregisterEmailResponse(DTRestCallBase p0) {
        ChatEventDispatcher.getInstance().dispatchToListener(782, p0);
        super.onUnregisterEmailResponse(p0);
    }

    @Override
    public void onQueryEmailValidatedResponse(DTQueryEmailValidatedResponse p0) {
        ActivationManager.getInstance().onQueryEmailValidated(p0);
        super.onQueryEmailValidatedResponse(p0);
    }

    /**
     * Linking a phone number: the register and code answers of the primary number (1025, 1026),
     * a second number (524, 525) and a replaced primary number (2130, 2131).
     */
    @Override
    public void onRegisterPrimaryPhoneNumberResponse(DTRegisterPhoneNumberResponse p0) {
        ActivationManager.getInstance().onRegisterPhoneNumberLater(p0);
        super.onRegisterPrimaryPhoneNumberResponse(p0);
    }

    @Override
    public void onActivatePrimaryPhoneNumberResponse(DTRestCallBase p0) {
        ActivationManager.getInstance().onActivatePhoneNumberLater(p0);
        super.onActivatePrimaryPhoneNumberResponse(p0);
    }

    @Override
    public void onRegisterPhoneNumberResponse(DTRegisterPhoneNumberResponse p0) {
        ActivationManager.getInstance().onRegisterSecondPhoneNumber(p0);
        super.onRegisterPhoneNumberResponse(p0);
    }

    @Override
    public void onActivatePhoneNumberResponse(DTRestCallBase p0) {
        ActivationManager.getInstance().onActivateSecondPhoneNumber(p0);
        super.onActivatePhoneNumberResponse(p0);
    }

    @Override
    public void onReplaceRegisterPrimaryPhoneNumberResponse(DTReplaceRegisterPrimaryPhoneNumberResponse p0) {
        ActivationManager.getInstance().onRegisterPhoneNumberChange(p0);
        super.onReplaceRegisterPrimaryPhoneNumberResponse(p0);
    }

    @Override
    public void onActivateReplacePrimaryPhoneNumberResponse(DTRestCallBase p0) {
        ActivationManager.getInstance().onActivatePhoneNumberChange(p0);
        super.onActivateReplacePrimaryPhoneNumberResponse(p0);
    }

    /** The password screens wait for the answer in its holder, as the conference screens do. */
    @Override
    public void onSetupPasswordResponse(DTSetupPasswordResponse p0) {
        PasswordSetupHolder holder = new PasswordSetupHolder();
        holder.setResponse(p0);
        EventBus.getDefault().post(holder);
        super.onSetupPasswordResponse(p0);
    }

    @Override
    public void onModifyPasswordResponse(DTModifyPasswordResponse p0) {
        PasswordChangeResult holder = new PasswordChangeResult();
        holder.setResponse(p0);
        EventBus.getDefault().post(holder);
        super.onModifyPasswordResponse(p0);
    }

    @Override
    public void onRecoverPasswordResponse(DTRecoverPasswordResponse p0) {
        PasswordRecoverHolder holder = new PasswordRecoverHolder();
        holder.setResponse(p0);
        EventBus.getDefault().post(holder);
        super.onRecoverPasswordResponse(p0);
    }

    /** The access code screens of password recovery (email and phone) wait for the code's check in its holder. */
    @Override
    public void onVerifyAccessCodeResponse(DTVerifyAccessCodeResponse p0) {
        VerifyAccessCodeHolder holder = new VerifyAccessCodeHolder();
        holder.setResponse(p0);
        EventBus.getDefault().post(holder);
        super.onVerifyAccessCodeResponse(p0);
    }

    @Override
    public void onActivatePasswordResponse(DTActivationResponse p0) {
        ActivationManager.getInstance().onActivatePassword(p0);
        super.onActivatePasswordResponse(p0);
    }

    @Override
    public void onActivationResponse(DTActivationResponse p0) {
        ActivationManager.getInstance().onActivate(p0);
        super.onActivationResponse(p0);
    }

    @Override
    public void onAddGroupResponse(DTAddGroupResponse p0) {
        GroupManager.getInstance().onAddGroupResponse(p0);
        super.onAddGroupResponse(p0);
    }

    @Override
    public void onAddToFriendListResponse(DTAddToFriendListResponse p0) {
        dispatch(518, p0);
        super.onAddToFriendListResponse(p0);
    }

    /**
     * A buddy pair set up (an agreed friend request): the friend list is asked again, as after an
     * add (518), and the screens that accept requests hear whether it succeeded, and with whom
     * (extra_userid, which they read to drop the request and the follower).
     */
    @Override
    public void onSetupBuddyPairResponse(DTSetupBuddyPairResponse p0) {
        if (p0 != null && p0.getErrCode() == 0) {
            ContactManager.requestFriendList();
            DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.ACCEPT_FRIEND_SUCCESS).putExtra("extra_userid", p0.friendUserId));
        } else if (p0 != null) {
            DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.ACCEPT_FRIEND_FAILED));
        }
        super.onSetupBuddyPairResponse(p0);
    }

    @Override
    public void onApplyPstnCallResponse(DTPstnCallRequestResponse p0) {
        PstnCallManager.getInstance().onApplyPstnCallResponse(p0);
        super.onApplyPstnCallResponse(p0);
    }

    @Override
    public void onBindSocialAccountResponse(DTRestCallBase p0) {
        dispatch(528, p0);
        super.onBindSocialAccountResponse(p0);
    }

    @Override
    public void onBlockUnBlockUserResponse(DTBlockUserResponse p0) {
        UnblockUserManager.getInstance().dispatchBlockResponse(p0);
        super.onBlockUnBlockUserResponse(p0);
    }

    @Override
    public void onCancelPortGoogleVoiceNumberResponse(DTRestCallBase p0) {
        TransferGVManager.getInstance().onCancelResponse(p0);
        super.onCancelPortGoogleVoiceNumberResponse(p0);
    }

    @Override
    public void onChangeFreeSMSModeResponse(DTFreeSMSInfoResponse p0) {
        FreeSmsManager.getInstance().onFreeSmsInfoResponse(p0);
        super.onChangeFreeSMSModeResponse(p0);
    }

    @Override
    public void onCheckActivatedUserResponse(DTCheckActivatedUserResponse p0) {
        ActivationManager.getInstance().onCheckActivatedUser(p0);
        super.onCheckActivatedUserResponse(p0);
    }

    @Override
    public void onCheckGoogleVoiceNumberPortStatusResponse(DTCheckGoogleVoiceNumberPortStatusResponse p0) {
        TransferGVManager.getInstance().onPortStatusResponse(p0);
        super.onCheckGoogleVoiceNumberPortStatusResponse(p0);
    }

    @Override
    public void onCheckGoogleVoiceNumberResponse(DTCheckGoogleVoiceNumberResponse p0) {
        TransferGVManager.getInstance().onCheckResponse(p0);
        super.onCheckGoogleVoiceNumberResponse(p0);
    }

    /** A content object the service created (a voice stream's store) goes to the one who asked for it. */
    @Override
    public void onContentObjectCreate(int p0, long p1) {
        ContentObjectManager.getInstance().onContentObjectCreate(p0, p1);
        super.onContentObjectCreate(p0, p1);
    }

    @Override
    public void onDeleteGroupResponse(DTDelGroupResponse p0) {
        GroupManager.getInstance().onDeleteGroupResponse(p0);
        super.onDeleteGroupResponse(p0);
    }

    @Override
    public void onDeletePrivateNumberResponse(DTRestCallBase p0) {
        GaldeRiaNumberManager.getInstance().onDeletePrivateNumberResponse(p0);
        super.onDeletePrivateNumberResponse(p0);
    }

    @Override
    public void onDownloadGroupsResponse(DTDownloadGroupResponse p0) {
        GroupManager.getInstance().onDownloadGroupResponse(p0);
        dispatch(270, p0);
        super.onDownloadGroupsResponse(p0);
    }

    @Override
    public void onDownloadHeadImgCmdResponse(DTDownloadHeadImgResponse p0) {
        DTApplication.getInstance().getNetworkHelper().finishCommand(p0.getCommandCookie(), p0.getErrCode() == 0);
        ContactManager.onDownloadHeadImageResponse(p0);
        dispatch(275, p0);
        super.onDownloadHeadImgCmdResponse(p0);
    }

    /** Profiles asked for the block list (UnblockUserManager's tag) go to UnblockUserManager too. */
    @Override
    public void onDownloadProfileResponse(DTDownloadProfileResponse p0) {
        InviteFriendManager.getInstance().onDownloadProfileResponse(p0);
        if (p0.getCommandTag() == UnblockUserManager.downloadCommandTag) {
            UnblockUserManager.getInstance().onDownloadProfileResponse(p0, false);
        }
        super.onDownloadProfileResponse(p0);
    }

    @Override
    public void onFriendActivation(long p0, String p1, String p2, boolean p3) {
        ContactManager.onFriendActivation(p0, p1, p2, p3);
        super.onFriendActivation(p0, p1, p2, p3);
    }

    @Override
    public void onGetAppFeatureListResponse(DTGetAppFeatureListResponse p0) {
        AppFeatureManager.onGetAppFeatureListResponse(p0);
        super.onGetAppFeatureListResponse(p0);
    }

    @Override
    public void onGetBlockUserListResponse(DTGetBlockUserListResponse p0) {
        UnblockUserManager.getInstance().onGetUnblockUserResponse(p0);
        super.onGetBlockUserListResponse(p0);
    }

    @Override
    public void onGetBlockVersionCodeResponse(int p0, long p1) {
        UnblockUserManager.getInstance().onGetBlockVersionResponse(p0, p1);
        super.onGetBlockVersionCodeResponse(p0, p1);
    }

    @Override
    public void onGetCheckinLevelResponse(DTGetCheckinLevelResponse p0) {
        CheckinManager.onCheckinLevelResponse(p0);
        super.onGetCheckinLevelResponse(p0);
    }

    @Override
    public void onGetDailyCheckinUserInfoResponse(DTGetDailyCheckinUserInfoResponse p0) {
        CheckinManager.onUserInfoResponse(p0);
        super.onGetDailyCheckinUserInfoResponse(p0);
    }

    @Override
    public void onGetDeviceAppVersionOfUsersResponse(DTGetDeviceAppVersionOfUsersResponse p0) {
        AppFeatureManager.onGetDeviceAppVersionOfUsersResponse(p0);
        super.onGetDeviceAppVersionOfUsersResponse(p0);
    }

    @Override
    public void onGetDoDailyCheckinResponse(DTGetDoDailyCheckinResponse p0) {
        CheckinManager.onCheckinResponse(p0);
        super.onGetDoDailyCheckinResponse(p0);
    }

    @Override
    public void onGetFollowListInfoResponse(DTGetFollowListInfoResponse p0) {
        dispatch(1030, p0);
        super.onGetFollowListInfoResponse(p0);
    }

    @Override
    public void onGetGroupHdImageResponse(DTGetGroupHdImageResponse p0) {
        HdImageManager.getInstance().onGetGroupHdImage(p0);
        super.onGetGroupHdImageResponse(p0);
    }

    @Override
    public void onGetInviteLinkResponse(DTGetInviteLinkResponse p0) {
        InviteUtil.onGetInviteLinkResponse(p0);
        super.onGetInviteLinkResponse(p0);
    }

    @Override
    public void onGetMyBalanceResponse(DTGetMyBalanceResponse p0) {
        BillingManager.getInstance().onGetMyBalanceResponse(p0);
        super.onGetMyBalanceResponse(p0);
    }

    @Override
    public void onGetPrivateNumberListResponse(DTGetPrivateNumberListResponse p0) {
        GaldeRiaNumberManager.getInstance().onGetGaldeRiaListFromServer(p0);
        super.onGetPrivateNumberListResponse(p0);
    }

    @Override
    public void onGetPurchaseQuotaResponse(DTGetPurchaseQuotaResponse p0) {
        BillingManager.getInstance().onGetPurchaseQuotaResponse(p0);
        super.onGetPurchaseQuotaResponse(p0);
    }

    @Override
    public void onGetSMSGatewayExResponse(DTGetSMSGatewayExResponse p0) {
        SmsManager.getInstance().onGetSMSGatewayExResponse(p0);
        super.onGetSMSGatewayExResponse(p0);
    }

    @Override
    public void onGetSMSGatewayResponse(DTGetSMSGatewayResponse p0) {
        SmsManager.getInstance().onGetSMSGatewayResponse(p0);
        super.onGetSMSGatewayResponse(p0);
    }

    @Override
    public void onGetUserCheckinHistoryResponse(DTGetUserCheckinHistoryResponse p0) {
        CheckinManager.onCheckinHistoryResponse(p0);
        super.onGetUserCheckinHistoryResponse(p0);
    }

    @Override
    public void onGetUserHdImageResponse(DTGetUserHdImageResponse p0) {
        HdImageManager.getInstance().onGetUserHdImage(p0);
        super.onGetUserHdImageResponse(p0);
    }

    @Override
    public void onGetUserSettingResponse(DTRestCallBase p0) {
        UserSettingManager.getInstance().onGetUserSettingResponse(p0);
        super.onGetUserSettingResponse(p0);
    }

    @Override
    public void onUnregisterSecondPhoneNumberResponse(DTRestCallBase p0) {
        dispatch(526, p0);
        super.onUnregisterSecondPhoneNumberResponse(p0);
    }

    /** A UDP ping's confirm: the ping number in the low 16 bits, then its send and confirm times. */
    @Override
    public void onContentObjectUpdate(int p0, long p1, long p2) {
        NetworkQualityMonitor.getInstance().onUdpPingConfirm(p0 & 0xFFFF, p1, p2);
        super.onContentObjectUpdate(p0, p1, p2);
    }

    /** TpClient hands the answer to a user setting the app set (653) on as the sync answer. */
    @Override
    public void onSyncResponse(DTRestCallBase p0) {
        UserSettingManager.getInstance().onSetUserSettingResponse(p0);
        super.onSyncResponse(p0);
    }

    @Override
    public void onGetVirtualProductListResponse(DTGetVirtualProductListResponse p0) {
        dispatch(1296, p0);
        super.onGetVirtualProductListResponse(p0);
    }

    /** The web messages the service kept for the account (1792, asked at login): UtilSecretary acts on each and has them deleted. */
    @Override
    public void onGetWebOfflineMessageResponse(DTGetWebOfflineMessageResponse p0) {
        UtilSecretary.handleGetWebofflineMessage(p0);
        super.onGetWebOfflineMessageResponse(p0);
    }

    @Override
    public void onLoginResponse(DTLoginResponse p0) {
        onLogin(p0);
        dispatch(258, p0);
        super.onLoginResponse(p0);
    }

    @Override
    public void onRequestDialInNumberResponse(DTRequestDialInNumberResponse p0) {
        DialInNumberManager.onRequestDialInNumResponse(p0);
        super.onRequestDialInNumberResponse(p0);
    }

    @Override
    public void onChooseDialInNumberResponse(DTRestCallBase p0) {
        DialInNumberManager.onChooseDialInNumResponse(p0);
        super.onChooseDialInNumberResponse(p0);
    }

    @Override
    public void onMessageDelivered(long p0, boolean p1) {
        ConversationManager.getInstance().handleMessageStatus(AppInfo.getInstance().getUserNumber(), p0, p1);
        super.onMessageDelivered(p0, p1);
    }

    @Override
    public void onMessageIn(DTMessage p0) {
        deliverMessage(p0);
        super.onMessageIn(p0);
    }

    @Override
    public void onOrderPrivateNumberResponse(DTOrderPrivateNumberResponse p0) {
        GaldeRiaNumberManager.getInstance().onOrderPrivateNumberResponse(p0);
        ChatEventDispatcher.getInstance().dispatchToListener(2050, p0);
        super.onOrderPrivateNumberResponse(p0);
    }

    @Override
    public void onPortGoogleVoiceNumberResponse(DTRestCallBase p0) {
        TransferGVManager.getInstance().onPortResponse(p0);
        super.onPortGoogleVoiceNumberResponse(p0);
    }

    @Override
    public void onPstnCallRequestResponse(DTPstnCallRequestResponse p0) {
        PstnCallManager.getInstance().onApplyPstnCallResponse(p0);
        super.onPstnCallRequestResponse(p0);
    }

    @Override
    public void onQueryRateInfoResponse(DTQueryRateInfoResponse p0) {
        RateManager.getInstance().onQueryRateInfoResponse(p0);
        super.onQueryRateInfoResponse(p0);
    }

    @Override
    public void onQueryRtcServerListResponse(DTRestCallBase p0) {
        if (p0 instanceof DTQueryRtcServerListResponse) {
            RtcServerListManager.getInstance().onQueryRtcServerListResponse((DTQueryRtcServerListResponse) p0);
        }
        super.onQueryRtcServerListResponse(p0);
    }

    @Override
    public void onQuitGroupResponse(DTQuitGroupResponse p0) {
        GroupManager.getInstance().onQuitGroupResponse(p0);
        super.onQuitGroupResponse(p0);
    }

    @Override
    public void onRegisterResponse(DTRegisterResponse p0) {
        ActivationManager.getInstance().onRegisterResponse(p0);
        super.onRegisterResponse(p0);
    }

    @Override
    public void onRequestFreeSMSInfoResponse(DTFreeSMSInfoResponse p0) {
        FreeSmsManager.getInstance().onFreeSmsInfoResponse(p0);
        super.onRequestFreeSMSInfoResponse(p0);
    }

    /** The number and user search screens read the error code themselves, in onResultReceived. */
    @Override
    public void onRequestPrivateNumberResponse(DTRequestPrivateNumberResponse p0) {
        ChatEventDispatcher.getInstance().dispatchToListener(2048, p0);
        super.onRequestPrivateNumberResponse(p0);
    }

    /** The premium number screen's area code search (537) and number search (538), read in its onResultReceived. */
    @Override
    public void onRequestNXXListResponse(DTRequestNXXListResponse p0) {
        ChatEventDispatcher.getInstance().dispatchToListener(537, p0);
        super.onRequestNXXListResponse(p0);
    }

    @Override
    public void onRequestSpecialNumberListResponse(DTRequestSpecialNumberListResponse p0) {
        ChatEventDispatcher.getInstance().dispatchToListener(538, p0);
        super.onRequestSpecialNumberListResponse(p0);
    }

    @Override
    public void onSearchUserResponse(DTSearchUserResponse p0) {
        ChatEventDispatcher.getInstance().dispatchToListener(516, p0);
        super.onSearchUserResponse(p0);
    }

    @Override
    public void onRequestFriendListResponse(DTRequestFriendListResponse p0) {
        dispatch(259, p0);
        super.onRequestFriendListResponse(p0);
    }

    @Override
    public void onSetGroupBackgroundImageUrlResponse(DTSetGroupBackgrounImageUrlResponse p0) {
        ContactManager.onSetGroupBackgroundResponse(p0);
        super.onSetGroupBackgroundImageUrlResponse(p0);
    }

    @Override
    public void onUpdateGroupHdImageResponse(DTUpdateGroupHdImageResponse p0) {
        HdImageManager.getInstance().onUpdateGroupHdImage(p0);
        super.onUpdateGroupHdImageResponse(p0);
    }

    @Override
    public void onUpdateGroupNameResponse(DTUpdateGroupNameResponse p0) {
        GroupManager.getInstance().onUpdateGroupNameResponse(p0);
        super.onUpdateGroupNameResponse(p0);
    }

    /** Tag 1 marks a removal of members (GroupManager's delete request), any other an addition. */
    @Override
    public void onUpdateGroupUsersResponse(DTUpdateGroupUsersResponse p0) {
        if (p0.getCommandTag() == 1) {
            GroupManager.getInstance().onDeleteGroupUserResponse(p0);
        } else {
            GroupManager.getInstance().onAddGroupUserResponse(p0);
        }
        super.onUpdateGroupUsersResponse(p0);
    }

    @Override
    public void onUpdateUserHdImageResponse(DTUpdateUserHdImageResponse p0) {
        HdImageManager.getInstance().onUpdateUserHdImage(p0);
        super.onUpdateUserHdImageResponse(p0);
    }

    @Override
    public void onUpdateMyHeadImgResponse(DTUpdateMyHeadImgResponse p0) {
        dispatch(514, p0);
        super.onUpdateMyHeadImgResponse(p0);
    }

    @Override
    public void onUpdateSocialContactsResponse(DTUpdateSocialContactsResponse p0) {
        dispatch(272, p0);
        super.onUpdateSocialContactsResponse(p0);
    }

    @Override
    public void onUpdateSystemContactsResponse(DTUpdateSystemContactsResponse p0) {
        dispatch(273, p0);
        super.onUpdateSystemContactsResponse(p0);
    }

    @Override
    public void onUploadMyProfileResponse(DTUploadMyProfileResponse p0) {
        dispatch(274, p0);
        super.onUploadMyProfileResponse(p0);
    }

    @Override
    public void onGetUserCallRecordingsResponse(DTGetUserCallRecordingsResponse p0) {
        // The recordings' manager keeps and downloads the list; the screen reloads from it.
        CallRecordingDataMgr.getInstance().onListResponse(p0);
        dispatch(1536, p0);
        super.onGetUserCallRecordingsResponse(p0);
    }

    /** A recording bought: a refusal (431, too few credits) too reaches the screen's onResultReceived, which reads it. */
    @Override
    public void onBuyUserCallRecordingResponse(DTBuyUserCallRecordingResponse p0) {
        ChatEventDispatcher.getInstance().dispatchToListener(1537, p0);
        super.onBuyUserCallRecordingResponse(p0);
    }

    @Override
    public void onResignCallRecordURLResponse(DTResignCallRecordingURLResponse p0) {
        dispatch(1538, p0);
        super.onResignCallRecordURLResponse(p0);
    }

    @Override
    public void onQueryPSTNCallRecordResponse(DTQueryPSTNCallRecordResponse p0) {
        dispatch(1032, p0);
        super.onQueryPSTNCallRecordResponse(p0);
    }

    @Override
    public void onUserPresenceChanged(long p0, int p1, String p2) {
        ContactManager.onUserPresenceChanged(p0, p1, p2);
        super.onUserPresenceChanged(p0, p1, p2);
    }
}
