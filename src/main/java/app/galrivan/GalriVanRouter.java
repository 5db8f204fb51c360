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
    public void onActivateEmailResponse(DTActivationResponse response) {
        ActivationManager.getInstance().onActivateEmail(response);
        super.onActivateEmailResponse(response);
    }

    /** The devices screen waits for the device list (1027) and the deactivation (512) by their codes. */
    @Override
    public void onGetDeviceListResponse(DTGetDeviceListResponse response) {
        dispatch(1027, response);
        super.onGetDeviceListResponse(response);
    }

    @Override
    public void onDeactiveResponse(DTDeactivResponse response) {
        dispatch(512, response);
        super.onDeactiveResponse(response);
    }

    /** Linking an email: the answers of its register (779 later, 773, 2152 replace), code and check steps. */
    @Override
    public void onActivationBaseResponse(DTRestCallBase response) {
        ActivationManager.getInstance().onRegisterEmailLater(response);
        super.onActivationBaseResponse(response);
    }

    @Override
    public void onRegisterEmailResponse(DTRestCallBase response) {
        ActivationManager.getInstance().onRegisterEmail(response);
        super.onRegisterEmailResponse(response);
    }

    @Override
    public void onEmailReplaceResponse(DTRestCallBase response) {
        ActivationManager.getInstance().onRegisterEmailReplace(response);
        super.onEmailReplaceResponse(response);
    }

    @Override
    public void onActivateEmailLaterResponse(DTRestCallBase response) {
        ActivationManager.getInstance().onActivateEmailLater(response);
        super.onActivateEmailLaterResponse(response);
    }

    /** Replacing the linked email (2153) is the email-later activation sent to the replace endpoint. */
    @Override
    public void onActivateEmailReplaceResponse(DTRestCallBase response) {
        ActivationManager.getInstance().onActivateEmailLater(response);
        super.onActivateEmailReplaceResponse(response);
    }

    /** The bind screen waits for the removal of the linked email (782), failures included. */
    @Override
    public void onUnregisterEmailResponse(DTRestCallBase response) {
        ChatEventDispatcher.getInstance().dispatchToListener(782, response);
        super.onUnregisterEmailResponse(response);
    }

    @Override
    public void onQueryEmailValidatedResponse(DTQueryEmailValidatedResponse response) {
        ActivationManager.getInstance().onQueryEmailValidated(response);
        super.onQueryEmailValidatedResponse(response);
    }

    /**
     * Linking a phone number: the register and code answers of the primary number (1025, 1026),
     * a second number (524, 525) and a replaced primary number (2130, 2131).
     */
    @Override
    public void onRegisterPrimaryPhoneNumberResponse(DTRegisterPhoneNumberResponse response) {
        ActivationManager.getInstance().onRegisterPhoneNumberLater(response);
        super.onRegisterPrimaryPhoneNumberResponse(response);
    }

    @Override
    public void onActivatePrimaryPhoneNumberResponse(DTRestCallBase response) {
        ActivationManager.getInstance().onActivatePhoneNumberLater(response);
        super.onActivatePrimaryPhoneNumberResponse(response);
    }

    @Override
    public void onRegisterPhoneNumberResponse(DTRegisterPhoneNumberResponse response) {
        ActivationManager.getInstance().onRegisterSecondPhoneNumber(response);
        super.onRegisterPhoneNumberResponse(response);
    }

    @Override
    public void onActivatePhoneNumberResponse(DTRestCallBase response) {
        ActivationManager.getInstance().onActivateSecondPhoneNumber(response);
        super.onActivatePhoneNumberResponse(response);
    }

    @Override
    public void onReplaceRegisterPrimaryPhoneNumberResponse(DTReplaceRegisterPrimaryPhoneNumberResponse response) {
        ActivationManager.getInstance().onRegisterPhoneNumberChange(response);
        super.onReplaceRegisterPrimaryPhoneNumberResponse(response);
    }

    @Override
    public void onActivateReplacePrimaryPhoneNumberResponse(DTRestCallBase response) {
        ActivationManager.getInstance().onActivatePhoneNumberChange(response);
        super.onActivateReplacePrimaryPhoneNumberResponse(response);
    }

    /** The password screens wait for the answer in its holder, as the conference screens do. */
    @Override
    public void onSetupPasswordResponse(DTSetupPasswordResponse response) {
        PasswordSetupHolder holder = new PasswordSetupHolder();
        holder.setResponse(response);
        EventBus.getDefault().post(holder);
        super.onSetupPasswordResponse(response);
    }

    @Override
    public void onModifyPasswordResponse(DTModifyPasswordResponse response) {
        PasswordChangeResult holder = new PasswordChangeResult();
        holder.setResponse(response);
        EventBus.getDefault().post(holder);
        super.onModifyPasswordResponse(response);
    }

    @Override
    public void onRecoverPasswordResponse(DTRecoverPasswordResponse response) {
        PasswordRecoverHolder holder = new PasswordRecoverHolder();
        holder.setResponse(response);
        EventBus.getDefault().post(holder);
        super.onRecoverPasswordResponse(response);
    }

    /** The access code screens of password recovery (email and phone) wait for the code's check in its holder. */
    @Override
    public void onVerifyAccessCodeResponse(DTVerifyAccessCodeResponse response) {
        VerifyAccessCodeHolder holder = new VerifyAccessCodeHolder();
        holder.setResponse(response);
        EventBus.getDefault().post(holder);
        super.onVerifyAccessCodeResponse(response);
    }

    @Override
    public void onActivatePasswordResponse(DTActivationResponse response) {
        ActivationManager.getInstance().onActivatePassword(response);
        super.onActivatePasswordResponse(response);
    }

    @Override
    public void onActivationResponse(DTActivationResponse response) {
        ActivationManager.getInstance().onActivate(response);
        super.onActivationResponse(response);
    }

    @Override
    public void onAddGroupResponse(DTAddGroupResponse response) {
        GroupManager.getInstance().onAddGroupResponse(response);
        super.onAddGroupResponse(response);
    }

    @Override
    public void onAddToFriendListResponse(DTAddToFriendListResponse response) {
        dispatch(518, response);
        super.onAddToFriendListResponse(response);
    }

    /**
     * A buddy pair set up (an agreed friend request): the friend list is asked again, as after an
     * add (518), and the screens that accept requests hear whether it succeeded, and with whom
     * (extra_userid, which they read to drop the request and the follower).
     */
    @Override
    public void onSetupBuddyPairResponse(DTSetupBuddyPairResponse response) {
        if (response != null && response.getErrCode() == 0) {
            ContactManager.requestFriendList();
            DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.ACCEPT_FRIEND_SUCCESS).putExtra("extra_userid", response.friendUserId));
        } else if (response != null) {
            DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.ACCEPT_FRIEND_FAILED));
        }
        super.onSetupBuddyPairResponse(response);
    }

    @Override
    public void onApplyPstnCallResponse(DTPstnCallRequestResponse response) {
        PstnCallManager.getInstance().onApplyPstnCallResponse(response);
        super.onApplyPstnCallResponse(response);
    }

    @Override
    public void onBindSocialAccountResponse(DTRestCallBase response) {
        dispatch(528, response);
        super.onBindSocialAccountResponse(response);
    }

    @Override
    public void onBlockUnBlockUserResponse(DTBlockUserResponse response) {
        UnblockUserManager.getInstance().dispatchBlockResponse(response);
        super.onBlockUnBlockUserResponse(response);
    }

    @Override
    public void onCancelPortGoogleVoiceNumberResponse(DTRestCallBase response) {
        TransferGVManager.getInstance().onCancelResponse(response);
        super.onCancelPortGoogleVoiceNumberResponse(response);
    }

    @Override
    public void onChangeFreeSMSModeResponse(DTFreeSMSInfoResponse response) {
        FreeSmsManager.getInstance().onFreeSmsInfoResponse(response);
        super.onChangeFreeSMSModeResponse(response);
    }

    @Override
    public void onCheckActivatedUserResponse(DTCheckActivatedUserResponse response) {
        ActivationManager.getInstance().onCheckActivatedUser(response);
        super.onCheckActivatedUserResponse(response);
    }

    @Override
    public void onCheckGoogleVoiceNumberPortStatusResponse(DTCheckGoogleVoiceNumberPortStatusResponse response) {
        TransferGVManager.getInstance().onPortStatusResponse(response);
        super.onCheckGoogleVoiceNumberPortStatusResponse(response);
    }

    @Override
    public void onCheckGoogleVoiceNumberResponse(DTCheckGoogleVoiceNumberResponse response) {
        TransferGVManager.getInstance().onCheckResponse(response);
        super.onCheckGoogleVoiceNumberResponse(response);
    }

    /** A content object the service created (a voice stream's store) goes to the one who asked for it. */
    @Override
    public void onContentObjectCreate(int objectType, long objectId) {
        ContentObjectManager.getInstance().onContentObjectCreate(objectType, objectId);
        super.onContentObjectCreate(objectType, objectId);
    }

    @Override
    public void onDeleteGroupResponse(DTDelGroupResponse response) {
        GroupManager.getInstance().onDeleteGroupResponse(response);
        super.onDeleteGroupResponse(response);
    }

    @Override
    public void onDeletePrivateNumberResponse(DTRestCallBase response) {
        GaldeRiaNumberManager.getInstance().onDeletePrivateNumberResponse(response);
        super.onDeletePrivateNumberResponse(response);
    }

    @Override
    public void onDownloadGroupsResponse(DTDownloadGroupResponse response) {
        GroupManager.getInstance().onDownloadGroupResponse(response);
        dispatch(270, response);
        super.onDownloadGroupsResponse(response);
    }

    @Override
    public void onDownloadHeadImgCmdResponse(DTDownloadHeadImgResponse response) {
        DTApplication.getInstance().getNetworkHelper().finishCommand(response.getCommandCookie(), response.getErrCode() == 0);
        ContactManager.onDownloadHeadImageResponse(response);
        dispatch(275, response);
        super.onDownloadHeadImgCmdResponse(response);
    }

    /** Profiles asked for the block list (UnblockUserManager's tag) go to UnblockUserManager too. */
    @Override
    public void onDownloadProfileResponse(DTDownloadProfileResponse response) {
        InviteFriendManager.getInstance().onDownloadProfileResponse(response);
        if (response.getCommandTag() == UnblockUserManager.downloadCommandTag) {
            UnblockUserManager.getInstance().onDownloadProfileResponse(response, false);
        }
        super.onDownloadProfileResponse(response);
    }

    @Override
    public void onFriendActivation(long p0, String p1, String p2, boolean p3) {
        ContactManager.onFriendActivation(p0, p1, p2, p3);
        super.onFriendActivation(p0, p1, p2, p3);
    }

    @Override
    public void onGetAppFeatureListResponse(DTGetAppFeatureListResponse response) {
        AppFeatureManager.onGetAppFeatureListResponse(response);
        super.onGetAppFeatureListResponse(response);
    }

    @Override
    public void onGetBlockUserListResponse(DTGetBlockUserListResponse response) {
        UnblockUserManager.getInstance().onGetUnblockUserResponse(response);
        super.onGetBlockUserListResponse(response);
    }

    @Override
    public void onGetBlockVersionCodeResponse(int errorCode, long blockVersionCode) {
        UnblockUserManager.getInstance().onGetBlockVersionResponse(errorCode, blockVersionCode);
        super.onGetBlockVersionCodeResponse(errorCode, blockVersionCode);
    }

    @Override
    public void onGetCheckinLevelResponse(DTGetCheckinLevelResponse response) {
        CheckinManager.onCheckinLevelResponse(response);
        super.onGetCheckinLevelResponse(response);
    }

    @Override
    public void onGetDailyCheckinUserInfoResponse(DTGetDailyCheckinUserInfoResponse response) {
        CheckinManager.onUserInfoResponse(response);
        super.onGetDailyCheckinUserInfoResponse(response);
    }

    @Override
    public void onGetDeviceAppVersionOfUsersResponse(DTGetDeviceAppVersionOfUsersResponse response) {
        AppFeatureManager.onGetDeviceAppVersionOfUsersResponse(response);
        super.onGetDeviceAppVersionOfUsersResponse(response);
    }

    @Override
    public void onGetDoDailyCheckinResponse(DTGetDoDailyCheckinResponse response) {
        CheckinManager.onCheckinResponse(response);
        super.onGetDoDailyCheckinResponse(response);
    }

    @Override
    public void onGetFollowListInfoResponse(DTGetFollowListInfoResponse response) {
        dispatch(1030, response);
        super.onGetFollowListInfoResponse(response);
    }

    @Override
    public void onGetGroupHdImageResponse(DTGetGroupHdImageResponse response) {
        HdImageManager.getInstance().onGetGroupHdImage(response);
        super.onGetGroupHdImageResponse(response);
    }

    @Override
    public void onGetInviteLinkResponse(DTGetInviteLinkResponse response) {
        InviteUtil.onGetInviteLinkResponse(response);
        super.onGetInviteLinkResponse(response);
    }

    @Override
    public void onGetMyBalanceResponse(DTGetMyBalanceResponse response) {
        BillingManager.getInstance().onGetMyBalanceResponse(response);
        super.onGetMyBalanceResponse(response);
    }

    @Override
    public void onGetPrivateNumberListResponse(DTGetPrivateNumberListResponse response) {
        GaldeRiaNumberManager.getInstance().onGetGaldeRiaListFromServer(response);
        super.onGetPrivateNumberListResponse(response);
    }

    @Override
    public void onGetPurchaseQuotaResponse(DTGetPurchaseQuotaResponse response) {
        BillingManager.getInstance().onGetPurchaseQuotaResponse(response);
        super.onGetPurchaseQuotaResponse(response);
    }

    @Override
    public void onGetSMSGatewayExResponse(DTGetSMSGatewayExResponse response) {
        SmsManager.getInstance().onGetSMSGatewayExResponse(response);
        super.onGetSMSGatewayExResponse(response);
    }

    @Override
    public void onGetSMSGatewayResponse(DTGetSMSGatewayResponse response) {
        SmsManager.getInstance().onGetSMSGatewayResponse(response);
        super.onGetSMSGatewayResponse(response);
    }

    @Override
    public void onGetUserCheckinHistoryResponse(DTGetUserCheckinHistoryResponse response) {
        CheckinManager.onCheckinHistoryResponse(response);
        super.onGetUserCheckinHistoryResponse(response);
    }

    @Override
    public void onGetUserHdImageResponse(DTGetUserHdImageResponse response) {
        HdImageManager.getInstance().onGetUserHdImage(response);
        super.onGetUserHdImageResponse(response);
    }

    @Override
    public void onGetUserSettingResponse(DTRestCallBase response) {
        UserSettingManager.getInstance().onGetUserSettingResponse(response);
        super.onGetUserSettingResponse(response);
    }

    @Override
    public void onUnregisterSecondPhoneNumberResponse(DTRestCallBase response) {
        dispatch(526, response);
        super.onUnregisterSecondPhoneNumberResponse(response);
    }

    /** A UDP ping's confirm: the ping number in the low 16 bits, then its send and confirm times. */
    @Override
    public void onContentObjectUpdate(int pingCode, long sendTime, long recvTime) {
        NetworkQualityMonitor.getInstance().onUdpPingConfirm(pingCode & 0xFFFF, sendTime, recvTime);
        super.onContentObjectUpdate(pingCode, sendTime, recvTime);
    }

    /** TpClient hands the answer to a user setting the app set (653) on as the sync answer. */
    @Override
    public void onSyncResponse(DTRestCallBase response) {
        UserSettingManager.getInstance().onSetUserSettingResponse(response);
        super.onSyncResponse(response);
    }

    @Override
    public void onGetVirtualProductListResponse(DTGetVirtualProductListResponse response) {
        dispatch(1296, response);
        super.onGetVirtualProductListResponse(response);
    }

    /** The web messages the service kept for the account (1792, asked at login): UtilSecretary acts on each and has them deleted. */
    @Override
    public void onGetWebOfflineMessageResponse(DTGetWebOfflineMessageResponse response) {
        UtilSecretary.handleGetWebofflineMessage(response);
        super.onGetWebOfflineMessageResponse(response);
    }

    @Override
    public void onLoginResponse(DTLoginResponse response) {
        onLogin(response);
        dispatch(258, response);
        super.onLoginResponse(response);
    }

    @Override
    public void onRequestDialInNumberResponse(DTRequestDialInNumberResponse response) {
        DialInNumberManager.onRequestDialInNumResponse(response);
        super.onRequestDialInNumberResponse(response);
    }

    @Override
    public void onChooseDialInNumberResponse(DTRestCallBase response) {
        DialInNumberManager.onChooseDialInNumResponse(response);
        super.onChooseDialInNumberResponse(response);
    }

    @Override
    public void onMessageDelivered(long messageId, boolean delivered) {
        ConversationManager.getInstance().handleMessageStatus(AppInfo.getInstance().getUserNumber(), messageId, delivered);
        super.onMessageDelivered(messageId, delivered);
    }

    @Override
    public void onMessageIn(DTMessage message) {
        deliverMessage(message);
        super.onMessageIn(message);
    }

    @Override
    public void onOrderPrivateNumberResponse(DTOrderPrivateNumberResponse response) {
        GaldeRiaNumberManager.getInstance().onOrderPrivateNumberResponse(response);
        ChatEventDispatcher.getInstance().dispatchToListener(2050, response);
        super.onOrderPrivateNumberResponse(response);
    }

    @Override
    public void onPortGoogleVoiceNumberResponse(DTRestCallBase response) {
        TransferGVManager.getInstance().onPortResponse(response);
        super.onPortGoogleVoiceNumberResponse(response);
    }

    @Override
    public void onPstnCallRequestResponse(DTPstnCallRequestResponse response) {
        PstnCallManager.getInstance().onApplyPstnCallResponse(response);
        super.onPstnCallRequestResponse(response);
    }

    @Override
    public void onQueryRateInfoResponse(DTQueryRateInfoResponse response) {
        RateManager.getInstance().onQueryRateInfoResponse(response);
        super.onQueryRateInfoResponse(response);
    }

    @Override
    public void onQueryRtcServerListResponse(DTRestCallBase response) {
        if (response instanceof DTQueryRtcServerListResponse) {
            RtcServerListManager.getInstance().onQueryRtcServerListResponse((DTQueryRtcServerListResponse) response);
        }
        super.onQueryRtcServerListResponse(response);
    }

    @Override
    public void onQuitGroupResponse(DTQuitGroupResponse response) {
        GroupManager.getInstance().onQuitGroupResponse(response);
        super.onQuitGroupResponse(response);
    }

    @Override
    public void onRegisterResponse(DTRegisterResponse response) {
        ActivationManager.getInstance().onRegisterResponse(response);
        super.onRegisterResponse(response);
    }

    @Override
    public void onRequestFreeSMSInfoResponse(DTFreeSMSInfoResponse response) {
        FreeSmsManager.getInstance().onFreeSmsInfoResponse(response);
        super.onRequestFreeSMSInfoResponse(response);
    }

    /** The number and user search screens read the error code themselves, in onResultReceived. */
    @Override
    public void onRequestPrivateNumberResponse(DTRequestPrivateNumberResponse response) {
        ChatEventDispatcher.getInstance().dispatchToListener(2048, response);
        super.onRequestPrivateNumberResponse(response);
    }

    /** The premium number screen's area code search (537) and number search (538), read in its onResultReceived. */
    @Override
    public void onRequestNXXListResponse(DTRequestNXXListResponse response) {
        ChatEventDispatcher.getInstance().dispatchToListener(537, response);
        super.onRequestNXXListResponse(response);
    }

    @Override
    public void onRequestSpecialNumberListResponse(DTRequestSpecialNumberListResponse response) {
        ChatEventDispatcher.getInstance().dispatchToListener(538, response);
        super.onRequestSpecialNumberListResponse(response);
    }

    @Override
    public void onSearchUserResponse(DTSearchUserResponse response) {
        ChatEventDispatcher.getInstance().dispatchToListener(516, response);
        super.onSearchUserResponse(response);
    }

    @Override
    public void onRequestFriendListResponse(DTRequestFriendListResponse response) {
        dispatch(259, response);
        super.onRequestFriendListResponse(response);
    }

    @Override
    public void onSetGroupBackgroundImageUrlResponse(DTSetGroupBackgrounImageUrlResponse response) {
        ContactManager.onSetGroupBackgroundResponse(response);
        super.onSetGroupBackgroundImageUrlResponse(response);
    }

    @Override
    public void onUpdateGroupHdImageResponse(DTUpdateGroupHdImageResponse response) {
        HdImageManager.getInstance().onUpdateGroupHdImage(response);
        super.onUpdateGroupHdImageResponse(response);
    }

    @Override
    public void onUpdateGroupNameResponse(DTUpdateGroupNameResponse response) {
        GroupManager.getInstance().onUpdateGroupNameResponse(response);
        super.onUpdateGroupNameResponse(response);
    }

    /** Tag 1 marks a removal of members (GroupManager's delete request), any other an addition. */
    @Override
    public void onUpdateGroupUsersResponse(DTUpdateGroupUsersResponse response) {
        if (response.getCommandTag() == 1) {
            GroupManager.getInstance().onDeleteGroupUserResponse(response);
        } else {
            GroupManager.getInstance().onAddGroupUserResponse(response);
        }
        super.onUpdateGroupUsersResponse(response);
    }

    @Override
    public void onUpdateUserHdImageResponse(DTUpdateUserHdImageResponse response) {
        HdImageManager.getInstance().onUpdateUserHdImage(response);
        super.onUpdateUserHdImageResponse(response);
    }

    @Override
    public void onUpdateMyHeadImgResponse(DTUpdateMyHeadImgResponse response) {
        dispatch(514, response);
        super.onUpdateMyHeadImgResponse(response);
    }

    @Override
    public void onUpdateSocialContactsResponse(DTUpdateSocialContactsResponse response) {
        dispatch(272, response);
        super.onUpdateSocialContactsResponse(response);
    }

    @Override
    public void onUpdateSystemContactsResponse(DTUpdateSystemContactsResponse response) {
        dispatch(273, response);
        super.onUpdateSystemContactsResponse(response);
    }

    @Override
    public void onUploadMyProfileResponse(DTUploadMyProfileResponse response) {
        dispatch(274, response);
        super.onUploadMyProfileResponse(response);
    }

    @Override
    public void onGetUserCallRecordingsResponse(DTGetUserCallRecordingsResponse response) {
        // The recordings' manager keeps and downloads the list; the screen reloads from it.
        CallRecordingDataMgr.getInstance().onListResponse(response);
        dispatch(1536, response);
        super.onGetUserCallRecordingsResponse(response);
    }

    /** A recording bought: a refusal (431, too few credits) too reaches the screen's onResultReceived, which reads it. */
    @Override
    public void onBuyUserCallRecordingResponse(DTBuyUserCallRecordingResponse response) {
        ChatEventDispatcher.getInstance().dispatchToListener(1537, response);
        super.onBuyUserCallRecordingResponse(response);
    }

    @Override
    public void onResignCallRecordURLResponse(DTResignCallRecordingURLResponse response) {
        dispatch(1538, response);
        super.onResignCallRecordURLResponse(response);
    }

    @Override
    public void onQueryPSTNCallRecordResponse(DTQueryPSTNCallRecordResponse response) {
        dispatch(1032, response);
        super.onQueryPSTNCallRecordResponse(response);
    }

    @Override
    public void onUserPresenceChanged(long userId, int status, String statusText) {
        ContactManager.onUserPresenceChanged(userId, status, statusText);
        super.onUserPresenceChanged(userId, status, statusText);
    }
}
