package me.elrania.app.im.tp;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import app.restcall.CommonRestCallManager;
import app.galrivan.GalriVanHandler;
import app.util.TelephonyUtil;
import app.data.setting.SpaceUrlSetHolder;
import app.analytics.AnalyticsLogger;
import app.telos.convert.ResponseConvertersKt;
import app.telos.convert.TelosUrls;
import app.cache.callback.RequestCallback;
import i.a.a.a.webmessage.WebNotificationMessageManager;
import org.greenrobot.eventbus.EventBus;
import me.elrania.app.im.datatype.DTAntiFraudResponse;
import me.elrania.app.im.datatype.DTBrainTreePurchaseCmd;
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
import me.elrania.app.im.datatype.DTQueryRateInfoResponse;
import me.elrania.app.im.datatype.DTSetSpaceUrlResponse;
import me.elrania.app.im.datatype.DTSetupPasswordResponse;
import me.elrania.app.im.datatype.DTUpdateClientLinkResponse;
import me.elrania.app.im.datatype.DTUpdateGroupHdImageResponse;
import me.elrania.app.im.datatype.DTUpdateUserHdImageResponse;
import me.elrania.app.im.datatype.DTUploadAdDataResponse;
import me.elrania.app.im.datatype.DTUploadCallAndSmsRecordsResponse;
import me.elrania.app.im.datatype.DTVerifyAccessCodeResponse;
import me.elrania.app.im.manager.AppConnectionManager;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.telos.model.OrderPrivateNumberResponse;
import me.elrania.app.im.telos.model.RateInfoResponse;
import me.elrania.app.im.util.DTSystemContext;
import me.elrania.app.im.util.DTTimer;
import me.elrania.app.im.util.DtUtil;
import me.syvovik.app.im.datatype.DTAdRewardResponse;
import me.syvovik.app.im.datatype.DTLoginResponse;
import me.syvovik.app.im.datatype.DTOrderPrivateNumberResponse;
import me.syvovik.app.im.datatype.DTOrderVoicemailResponse;
import me.syvovik.app.im.datatype.DTQueryRateInfoCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;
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
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.tp.TpClientForJNI;
import me.syvovik.im.core.edgehttp.DtHttpUtil;
import me.syvovik.im.core.edgehttp.DtRequestParams;

/**
 * Bridges the native client and the app: callbacks from TpClientForJNI are mostly forwarded
 * one-to-one to mGalriVanHandler, and requests leave through the native rest call with a numeric
 * command id, through CommonRestCallManager, or over HTTP through DtHttpUtil.
 */
public class TpClient implements TpClientForJNI.JNICallback, DTTimer.OnTimerListener {
    public static String tag = "TpClient";

    /**
     * onTimer acts only when the timer that fired equals this field.
     */
    public DTTimer mConnectingTimer;
    /**
     * The handler is fetched once, when the object is constructed, so DTApplication and its
     * handler provider must already exist at that point. Later changes to the provider are not
     * picked up.
     */
    public GalriVanHandler mGalriVanHandler = DTApplication.getInstance().getGalriVanHandlerProvider().getGalriVanHandler();
    /**
     * Every native call passes this singleton's getmPtr() along with the command id and the
     * command object.
     */
    public TpClientForJNI tpClientJNI = TpClientForJNI.INSTANCE;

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
     * The handler runs first; logging and analytics follow, with the error code as the event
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
     * User-setting replies are routed to the handler's sync callback, not to a setting-specific
     * one.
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

    /**
     * SMS report replies are delivered as SMS update responses.
     */
    public final void onSMSReportResponse(DTRestCallBase response) {
        mGalriVanHandler.onUpdateSmsResponse(response);
    }

    @Override
    public final void onSystemContactUpdateResponse(DTUpdateSystemContactsResponse response) {
        mGalriVanHandler.onUpdateSystemContactsResponse(response);
    }


    @Override
    public final void onUDPPingConfirm(int seq, int error, long uint64_PingMourServerID, long uint64_ConfirmedMobileOnMourServerID) {
        // The confirm code sits in the upper 16 bits of error, and the mask drops the sign bits an
        // arithmetic shift copies in. For example, 0x00000005 gives 0 and is forwarded, 0x00010005
        // gives 1 and is dropped, and a negative error such as 0xFFFF0000 gives 0xFFFF and is
        // dropped. The handler receives the full, unshifted error.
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

    public final void portGoogleVoiceNumber(DTPortGoogleVoiceNumberCmd cmd) {
        // Each native request method sends its own fixed command id, and that id must match the
        // one the native side expects for this command type.
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 549, cmd);
    }

    public final void postMyPositon(DTPostMyPositonCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 530, cmd);
    }

    public void prepareAdPlacementInfo(DTPrepareAdPlacementInfoCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2097, cmd);
    }

    public final void prepareLocalCallInfo(int localCallId, String number, int countryCode, int areaCode, int callDirection, String ext) {
        DTPrepareLocalCallInfoCmd cmd = new DTPrepareLocalCallInfoCmd();
        // The call details are packed into one JSON representation on the command before it is
        // sent.
        cmd.localCallInfo = DTPrepareLocalCallInfoCmd.makeJsonRep(localCallId, number, countryCode, areaCode, callDirection, ext);
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 794, cmd);
    }

    public final void queryCallerNumber() {
        // This request and the other bare query methods send an empty DTRestCallBase; the command
        // id alone selects the query.
        DTRestCallBase queryCallerNumberCmd = new DTRestCallBase();

        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 795, queryCallerNumberCmd);
    }


    @Override
    public void onTimer(DTTimer timer) {
        // Only the connecting timer is handled here; any other timer that fires is ignored. While
        // mConnectingTimer is null, equals never matches, so nothing happens.
        if (timer.equals(mConnectingTimer)) {
            Enum connectionStatus = AppConnectionManager.getInstance().getConnectionStatus();
            TZLog.d(tag, String.format("connecting time out connect status(%s)", connectionStatus.toString()));
            // A timeout while still connecting is reported as a failed connect first, and then a
            // reconnect is started. Any status other than CONNECTING or LOGING is left alone.
            if (connectionStatus == AppConnectionManager.ConnectionStatus.CONNECTING) {
                AppConnectionManager.getInstance().onConnectFailed();
                AppConnectionManager.getInstance().startReconnecting();
            } else if (connectionStatus == AppConnectionManager.ConnectionStatus.LOGING) {
                // A timeout during login is delivered through the same handler call as a server
                // login reply, so login listeners see it with errCode -3 and no other fields set.
                DTLoginResponse loginResponse = new DTLoginResponse();
                loginResponse.errCode = -3;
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

    public final void orderPrivateNumber(DTOrderPrivateNumberCmd dtOrderPrivateNumberCmd) {
        AnalyticsLogger.getInstance().logEventWithDetails("private_phone", "private_phone_buy_order_private_number_cmd", null, 0L);
        AnalyticsLogger.getInstance().logEventWithValue("GaldeRia", "private_phone_buy_order_private_number_cmd", 0L);

        DtRequestParams params = new DtRequestParams();
        // String concatenation turns numbers into their decimal text, and it turns a null
        // reference into the text "null".
        params.putParam("countryCode", "" + dtOrderPrivateNumberCmd.countryCode);
        params.putParam("areaCode", "" + dtOrderPrivateNumberCmd.areaCode);
        params.putParam("phoneNumber", "" + dtOrderPrivateNumberCmd.phoneNumber);
        params.putParam("type", "" + dtOrderPrivateNumberCmd.phoneType);
        params.putParam("payFlag", "" + dtOrderPrivateNumberCmd.payFlag);
        params.putParam("payYears", "" + dtOrderPrivateNumberCmd.payYears);
        // Optional string fields such as coupon, providerId and packageServiceId are omitted when
        // they are null or empty, because TextUtils.isEmpty treats both the same way.
        if (!TextUtils.isEmpty(dtOrderPrivateNumberCmd.coupon)) {
            params.putParam("coupon", dtOrderPrivateNumberCmd.coupon);
        }
        // specialNumber is always sent, as "1" or "0".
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

        // The SIM country and an emulator flag ("1" or "0") are attached to every order.
        params.putParam("simCC", "" + TelephonyUtil.getIsoCountryCode());
        if (DtUtil.isRunningOnEmulator()) {
            params.putParam("simu", "1");
        } else {
            params.putParam("simu", "0");
        }
        // payFlag 6 sends the number's settings as one JSON parameter
        if (dtOrderPrivateNumberCmd.payFlag == 6) {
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

            // The JSON is URI-encoded before it is added, so the parameter carries encoded text
            // rather than raw braces and quotes.
            params.putParam("json", Uri.encode(changeCarrierJson.toString()));
        } else {
            // These two parameters never appear together: oldPhoneNum is sent when a former number
            // is present, and extraChargeMonthsCount is sent otherwise.
            if (!TextUtils.isEmpty(dtOrderPrivateNumberCmd.formerPhoneNumber)) {
                params.putParam("oldPhoneNum", dtOrderPrivateNumberCmd.formerPhoneNumber);
            } else {
                params.putParam("extraChargeMonthsCount", "" + dtOrderPrivateNumberCmd.extraChargeMonthsCount);
            }
        }

        // The full query string, including the phone number and coupon, goes to the info log.
        TZLog.i(tag, "orderPrivateNumber request params = " + params.buildQueryString());

        // Only onSuccess is overridden here, and it is the only path that reaches
        // onOrderPrivateNumberResponse.
        DtHttpUtil.instance.enqueueRequest(TelosUrls.PRIVATE_NUMBER_ORDER_PATH, params, new RequestCallback<OrderPrivateNumberResponse>() {
            @Override
            public void onSuccess(OrderPrivateNumberResponse response) {
                // The HTTP model is converted into the DT response type that the event handler
                // expects.
                DTOrderPrivateNumberResponse dtOrderPrivateNumberResponse = ResponseConvertersKt.toOrderPrivateNumberResponse(response);
                TZLog.i(tag, "dtOrderPrivateNumberResponse = " + dtOrderPrivateNumberResponse);
                TextUtils.isEmpty(response.getPhoneNumber());
                mGalriVanHandler.onOrderPrivateNumberResponse(dtOrderPrivateNumberResponse);
            }
        });
    }

    /**
     * Unlike the native calls, this request goes over HTTP, and the reply is passed to the handler
     * without conversion.
     */
    public final void orderVoiceMail(DTOrderVoiceMailCmd cmd) {
        DtRequestParams params = new DtRequestParams();
        params.putParam("countryCode", "" + cmd.countryCode);
        params.putParam("areaCode", "" + cmd.areaCode);
        params.putParam("phoneNumber", cmd.phoneNumber);
        params.putParam("payYears", "" + cmd.payYears);
        DtHttpUtil.instance.enqueueRequest(TelosUrls.VOICE_MAIL_ORDER_PATH, params, new RequestCallback<DTOrderVoicemailResponse>() {
            @Override
            public void onSuccess(DTOrderVoicemailResponse response) {
                TZLog.i(tag, "response = " + response);
                mGalriVanHandler.onOrderVoicemailResponse(response);
            }
        });

    }

    /**
     * Conference queries go through CommonRestCallManager with their own ids, 601 for detail and
     * 600 for list.
     */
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

    public final void purchaseAdvancedPlanProduct(DTPurchaseAdvancedPlanProductCmd cpmd) {
        // The analytics event is logged before the request is sent, so it is counted whether or
        // not a reply arrives.
        AnalyticsLogger.getInstance().logEventWithDetails("free_sms", "free_sms_send_purchase_unlimited_text_plan_request", null, 0L);

        CommonRestCallManager.sendCommonRestCall(
                103,
                cpmd);
    }

    public final void purchaseByBrainTree(DTBrainTreePurchaseCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 545, cmd);
    }

    public final void privateNumberSetting(DTPrivateNumberSettingCmd cmd) {
        // Both analytics calls run before the native request on every call.
        AnalyticsLogger.getInstance().logEventWithDetails("private_phone", "private_phone_mgr_setting_cmd", null, 0L);
        AnalyticsLogger.getInstance().logEventWithValue("GaldeRia", "private_phone_mgr_setting_cmd", 0L);

        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2052, cmd);
    }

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


    public final void queryHasPurchasedCredits() {
        TZLog.i(tag, "queryHasPurchasedCredits");
        DTRestCallBase cpmd = new DTRestCallBase();

        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2133, cpmd);
    }

    /**
     * Builds one JSON body in which each nested block is optional and the scalar fields are always
     * present. cmd is final because the success callback reads its tag and cookie later.
     */
    public void queryRateInfo(final DTQueryRateInfoCmd cmd) {
        JsonObject rootObj = new JsonObject();
        {
            // privateNum is added only when a private number is set.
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
            // callbackNum is added only when the callback number is non-empty.
            if (!TextUtils.isEmpty(cmd.mCallbackPhoneNumber)) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("countryCode", cmd.mCallbackCC);
                jsonObject.addProperty("phoneNumber", cmd.mCallbackPhoneNumber);
                rootObj.add("callbackNum", jsonObject);
            }
        }
        {
            // targetNums is added only for a non-null, non-empty list, so an empty list and null
            // produce the same body.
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
            // These five fields are always sent as strings. For example, a code of 1 becomes "1",
            // and a null field becomes "null".
            rootObj.addProperty("smsFromISOCC", "" + cmd.mSmsFromISOCC);
            rootObj.addProperty("callFrom", "" + cmd.mCallFromCC);
            rootObj.addProperty("toCCode", "" + cmd.mToCCode);
            rootObj.addProperty("toISOCC", "" + cmd.mToISOCC);
            rootObj.addProperty("PGId", "" + cmd.mPGId);
        }

        DtRequestParams params = new DtRequestParams();
        // The body is URI-encoded in the same way as the private-number JSON parameter.
        params.putParam("json", Uri.encode(rootObj.toString()));
        params.putParam("appType", "" + DTSystemContext.getAppType());
        params.putParam("domainId", "me.elrania.im");
        params.putParam("networkId", getNetworkID());
        params.putParam("clientUserType", "" + cmd.mClientUserType);
        params.putParam("rateLevelId", "" + cmd.mRateLevelId);


        TZLog.i(tag, "rootObj = " + rootObj);
        DtHttpUtil.instance.enqueueRequest(TelosUrls.RATE_QUERY_PATH, params, new RequestCallback<RateInfoResponse>() {
            @Override
            public void onSuccess(RateInfoResponse response) {
                DTQueryRateInfoResponse dtQueryRateInfoResponse = ResponseConvertersKt.toRateInfoResponse(response);
                // Tag and cookie are copied from the request so the handler can match this reply
                // to the command that produced it.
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
}
