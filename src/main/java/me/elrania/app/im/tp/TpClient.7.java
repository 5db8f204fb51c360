package me.elrania.app.im.tp;
import android.net.Uri;
import com.google.gson.JsonObject;

import app.restcall.CommonRestCallManager;
import app.telos.convert.ResponseConvertersKt;
import app.telos.convert.TelosUrls;
import app.talk.TalkManager;
import app.analytics.AnalyticsLogger;
import app.analytics.EventTracker;
import app.cache.callback.RequestCallback;
import app.core.AppInfo;
import app.core.MessageTimeoutManager;
import app.core.MessageUtil;
import app.galrivan.FailedMessageStore;
import app.galrivan.GalriVanHandler;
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
import me.elrania.app.im.manager.AppConnectionManager;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.telos.model.SpecialNumberResponse;
import me.elrania.app.im.telos.model.TelosBaseResponse;
import me.elrania.app.im.util.DTTimer;
import me.syvovik.app.im.datatype.DTRequestSpecialNumberListResponse;
import me.elrania.app.im.datatype.message.DTGroupBaseMessage;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.tp.TpClientForJNI;
import me.syvovik.im.core.edgehttp.DtHttpUtil;
import me.syvovik.im.core.edgehttp.DtRequestParams;

/**
 * TpClient 通过 TpClientForJNI 把 Java 端的业务请求和消息交给 CPP 层处理。
 */
public class TpClient implements DTTimer.OnTimerListener, TpClientForJNI.GalriVanCallbackListener {

    public static String tag = "TpClient";
    /**
     * Both fields below are set when TpClient is constructed. The event handler is read from
     * DTApplication at that moment, so the application instance and its app state must already
     * exist.
     */
    public TpClientForJNI tpClientJNI = TpClientForJNI.INSTANCE;
    public GalriVanHandler mGalriVanHandler = DTApplication.getInstance().getAppState().getGalriVanHandler();
    public FailedMessageStore mMessageDeliverMgr = new FailedMessageStore();
    

    public final void requestDialInNumber(String countryCode, String areaCode, String npanxx, String nearbyAreaCodeList,
                                     int commandTag, int commandCookie){
        TZLog.i(tag, "requestDialInNumber countryCode = " + countryCode + " areaCode = " + areaCode
                + " npanxx = " + npanxx + " commandTag = " + commandTag + " commandCookie = " + commandCookie);
        DTRequestDialInNumberCmd cmd = new DTRequestDialInNumberCmd();
        cmd.countryCode = countryCode;
        cmd.areaCode = areaCode;
        cmd.nearbyAreaCodeList = nearbyAreaCodeList;
        cmd.npanxx = npanxx;
        // Tag and cookie come from the caller and travel on the command unchanged.
        cmd.setCommandTag(commandTag);
        cmd.setCommandCookie(commandCookie);
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 792, cmd);
    }


    public final void rewardAd(DTAdRewardCmd cmd) {
        // The zone name is the short, standard-time form in the US locale. For example,
        // America/Los_Angeles gives "PST" all year, even while daylight time is in effect.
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
        // The event is logged as soon as the call is handed to the native layer. It is not logged
        // on a server reply.
        EventTracker.getInstance().logEvent("invite");
    }

    /**
     * This passes only the native pointer; it takes no parameters.
     */
    public final void requestAllOfflineMessage() {
        tpClientJNI.nativeRequestAllOfflineMessage(tpClientJNI.getmPtr());
    }

    /**
     * This uses the same login gate as sendMessage: the message is stored as failed or as
     * delivering before the native call. Unlike sendMessage, it starts no timeout.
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

    public final void requestPrivateNumber(DTRequestPrivateNumberCmd cmd) {
        // Both analytics events are logged before the request is sent, whatever its result.
        AnalyticsLogger.getInstance().logEventWithDetails("private_phone", "private_phone_choose_request_private_number_cmd", null, 0L);
        AnalyticsLogger.getInstance().logEventWithValue("GaldeRia", "private_phone_choose_request_private_number_cmd", 0L);
        // This goes through CommonRestCallManager, not nativeRestCall. The same split applies to
        // the other sendCommonRestCall methods in this class.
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
     * The session type is also set as the command tag on the command. targetSession is passed
     * through as given.
     */
    public void queryRtcServerList(int sessionType, long targetSession) {
        DTQueryRtcServerListCmd cmd=new DTQueryRtcServerListCmd();
        String carrier=AppInfo.getInstance().getStatusText();
        String languageCode = AppInfo.getInstance().getCarrier();
        cmd.isoCountryCode = carrier;
        cmd.countryState = languageCode;
        cmd.sessionType = sessionType;
        cmd.targetSession = targetSession;
        // The command tag carries the session type, not a caller-supplied tag.
        cmd.setCommandTag(sessionType);

        TZLog.i(TpClient.tag, "queryRtcServerList sessionType = " + sessionType +
                " isCountryCode = " + carrier + " countryState = " + languageCode);
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 566, cmd);
    }

    /**
     * Unlike queryRtcServerList, this always sends targetSession as 0 and uses its own command
     * code.
     */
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
     * This method does not use the login gate, the store or the timeouts that sendMessage applies.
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
        // The group message is handed to the native layer without the login gate or the delivering
        // store.
        tpClientJNI.nativeSendSMSGroupMessage(tpClientJNI.getmPtr(), message);
    }

    public final void requestSpecialNumberList(DTRequestSpecialNumberListCmd cmd) {
        DtRequestParams requestParams = new DtRequestParams();
        // Concatenating with "" turns each non-string field into its String form for the request
        // parameters.
        requestParams.putParam("countryCode", "" + cmd.countryCode);
        requestParams.putParam("input", cmd.input);
        requestParams.putParam("tollfree", "" + cmd.isTollFreeNumber);
        requestParams.putParam("balance", "" + cmd.balance);
        // This request goes over HTTP, not through the native rest call. Only onRequestSuccessful
        // is overridden here, so mGalriVanHandler is called only on success.
        DtHttpUtil.INSTANCE.enqueueRequest(TelosUrls.specialNumberListPath, requestParams, new RequestCallback<SpecialNumberResponse>() {
            @Override
            public void onRequestSuccessful(SpecialNumberResponse response) {
                TZLog.i(TpClient.tag, "requestSpecialNumberList onRequestSuccessful response =" + response);
                // The HTTP model is converted to the DTRequestSpecialNumberListResponse form, so
                // the handler gets the same type it would get from the native path.
                DTRequestSpecialNumberListResponse tpResponse = ResponseConvertersKt.toSpecialNumberListResponse(response);
                mGalriVanHandler.onRequestSpecialNumberListResponse(tpResponse);
            }
        });
    }

    public final void registerEmail(DTRegisterEmailCmd cmd) {
        TZLog.d(TpClient.tag, "register email: " + cmd.toString());
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 773, cmd);
    }

    public final void reportCallQualityInfo(int Duration, String ServerIP, long OtherElraniaId, String CallInfo, boolean isCaller) {
        JsonObject j = new JsonObject();

        String clientIP = AppInfo.getInstance().getLanguageCode();
        String ipCountry = AppInfo.getInstance().getStatusText();
        String ipRegion = AppInfo.getInstance().getCarrier();
        String ipCity = AppInfo.getInstance().getInviteCode();
        String ipISP = AppInfo.getInstance().getFeatureTag();
        String ipContinent = AppInfo.getInstance().getPromoCode();

        // The keys and their case are written exactly as sent in the JSON.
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
        // The boolean is sent as the number 1 or 0, not as true or false.
        j.addProperty("caller", isCaller ? 1 : 0);

        DtRequestParams requestParams = new DtRequestParams();
        // The whole JSON object is sent URL-encoded as one "json" parameter. For example,
        // {"caller":1} becomes %7B%22caller%22%3A1%7D.
        requestParams.putParam("json", Uri.encode(j.toString()));
        DtHttpUtil.INSTANCE.enqueueRequest(TelosUrls.callQualityUploadPath, requestParams, new RequestCallback<TelosBaseResponse>() {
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
     * This takes the same command type as registerEmailLater but sends it under a different
     * command code.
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
     * This is the same login gate and store order as sendSecondNumActivateMsgToFollowers. No
     * timeout is started.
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
     * This has no login check and no delivering entry; the message goes straight to the native
     * layer.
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
        // The ip and port are passed to the native layer as given.
        tpClientJNI.nativeSendUDPPingRequest(tpClientJNI.getmPtr(), ip, port);
    }

    public final void registerPhoneNumber(DTRegisterPhoneNumberCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 524, cmd);
    }

    /**
     * This has no login check and no delivering entry.
     */
    public final void sendMessageToFollowers(DTMessage message) {
        tpClientJNI.nativeSendMsgToFollowers(tpClientJNI.getmPtr(), message);
    }

    public final void querySystemContact(DTQuerySystemContactsCmd value) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 260, value);
    }

    public final void register(DTRegisterCmd cmd) {
        String d = String.format("OsVersion %s deviceModel(%s)", cmd.deviceOSVer, cmd.deviceModel);
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 256, cmd);
    }
//----------- send message -------------

//Java层：发送一条消息到服务器
    public void sendMessage(DTMessage message) {
        // A null message is only logged at debug level. It is not stored as failed or delivering,
        // and no timeout is started.
        if (message == null) {
            TZLog.d(tag, "sendMessage msg is null");
            return;
        }
        
        // A message is stored in mMessageDeliverMgr on both paths. It goes in as failed when not
        // logged in, and nothing is sent. Otherwise it is added as delivering before any send
        // call, so the store already holds it when the native layer is asked to send.
        if (!AppConnectionManager.getInstance().isLogined()) {
            TZLog.e(tag, String.format("send message type(%d) msgId(%s) when app is not logined", message.getMsgType(), message.getMsgId()));
            mMessageDeliverMgr.addDeliverFailedMessage(message);
            return;
        }
        mMessageDeliverMgr.addDeliveringMessage(message);

        // Only the listed message types start a timeout in MessageTimeoutManager, keyed by sender
        // id and message id. Type 14 gets the timeout alone. Every other type is sent without one.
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
                // The flag is set and saved to LocalInfoPrefs only the first time one of these
                // types is sent. After that getCallback returns true and this block is skipped.
                if (!AppInfo.getInstance().getCallback()) {
                    TZLog.i(tag, " send free app messag has sent true") ;
                    AppInfo.getInstance().setCallback(true);
                    LocalInfoPrefs.saveHasSentAppToAppMessage();
                }


                // Type 9 gets push type 17 only when a talk is active and its conversation id
                // equals this message's. The isTalkActive check comes first, so getCurrentTalk is
                // called only while a talk is active.
                if (message.getMsgType() == 9) {
                    if (TalkManager.getInstance().isTalkActive() && message.getConversationId().equals(TalkManager.getInstance().getCurrentTalk().getConversationId())) {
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

        // Group sharing messages go through MessageUtil.sendGroupMessage instead of the native
        // send. The timeout and delivering entry above are already in place for them.
        if (message.isGroupChat() && MessageUtil.isSharingMessage(message)){
            TZLog.d(tag, " send elrania group message") ;
            MessageUtil.sendGroupMessage(message);
        } else {
            tpClientJNI.nativeSendMessage(tpClientJNI.getmPtr(), message);
        }
    }

    /**
     * This path has no login check and no delivering or failed entry. It only starts a timeout and
     * sends.
     */
    public void sendRecallMessage(DTMessage msg) {
        MessageTimeoutManager.addTimeout(msg.getSenderId(), msg.getMsgId());
        TZLog.i(tag, "sendRecallMessage content:" + msg.getContent());
        tpClientJNI.nativeSendMessage(tpClientJNI.getmPtr(), msg);
    }

    //发送请求到TP
    public final void restCall(int cmd, Object params) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), cmd, params);
    }
}
