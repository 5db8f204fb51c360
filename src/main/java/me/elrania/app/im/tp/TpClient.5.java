package me.elrania.app.im.tp;

import app.analytics.AnalyticsLogger;
import app.conversation.ConversationManager;
import app.core.NetUsageManager;
import app.core.UnreadManager;
import app.data.setting.ConferenceCallDetailHolder;
import app.data.setting.ConferenceCallListHolder;
import app.data.setting.ConferenceCallModifyHolder;
import app.data.setting.ConferenceCallRemindHolder;
import app.data.setting.GetSpaceUrlHolder;
import app.galrivan.FailedMessageStore;
import app.galrivan.GalriVanHandler;
import me.elrania.app.im.datatype.DTConferenceCallDetailResponse;
import me.elrania.app.im.datatype.DTConferenceCallListResponse;
import me.elrania.app.im.datatype.DTConferenceCallModifyResponse;
import me.elrania.app.im.datatype.DTConferenceCallRemindResponse;
import me.elrania.app.im.datatype.DTFreeSMSInfoResponse;
import me.elrania.app.im.datatype.DTGPPurchaseFailedResponse;
import me.elrania.app.im.datatype.DTGetCheckinLevelResponse;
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
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.util.DTTimer;
import me.syvovik.app.im.datatype.DTAddFavoriteUserResponse;
import me.syvovik.app.im.datatype.DTBrainTreePurchaseResponse;
import me.syvovik.app.im.datatype.DTCheckActivatedUserResponse;
import me.syvovik.app.im.datatype.DTCheckAdPlacementInfoResponse;
import me.syvovik.app.im.datatype.DTCheckGoogleVoiceNumberPortStatusResponse;
import me.syvovik.app.im.datatype.DTCheckGoogleVoiceNumberResponse;
import me.syvovik.app.im.datatype.DTCommonRestCallResponse;
import me.syvovik.app.im.datatype.DTDeleteFavoriteUserResponse;
import me.syvovik.app.im.datatype.DTGetAdOfferwallResponse;
import me.syvovik.app.im.datatype.DTGetAdPlacementInfoResponse;
import me.syvovik.app.im.datatype.DTGetAppIDConfigListResponse;
import me.syvovik.app.im.datatype.DTGetAppUpgradeInfoResponse;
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
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.datatype.DTSetGroupBackgrounImageUrlResponse;
import me.syvovik.app.im.datatype.DTUpdateMemberAddUserSettingResponse;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.tp.TpClientForJNI;

/**
 * Receives every callback from TpClientForJNI and passes it on. Most go straight to
 * mGalriVanHandler. Conference and space-URL results are wrapped in holders instead. Message
 * delivery acks and login results also update the FailedMessageStore before the handler hears of
 * them.
 */
public class TpClient implements DTTimer.OnTimerListener, TpClientForJNI.Callback {
    
    public static String tag = "TpClient";

    /**
     * Read once, when this object is built, so DTApplication and its app state must already exist.
     * A handler swapped in later is never seen by this client.
     */
    public GalriVanHandler mGalriVanHandler = DTApplication.getInstance().getAppState().getEventHandler();
    /**
     * Owned by this client. It keeps messages still in flight and messages whose delivery failed.
     * The ack and login callbacks below are the ones that change it.
     */
    public FailedMessageStore mMessageDeliverMgr = new FailedMessageStore();

    @Override
    public final void onGetUserCallRecordingsResponse(DTGetUserCallRecordingsResponse response) {
    	mGalriVanHandler.onGetUserCallRecordingsResponse(response);
    }
    
    @Override
    public final void onGetVirtualProductListResponse(DTGetVirtualProductListResponse response) {
        mGalriVanHandler.onGetVirtualProductListResponse(response);
    }
    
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
	
	@Override
	public final void onPingRespond(int errorCode, int pingType, String pingHost, int pingPort, String fullUrl) {
		// Every ping result is passed to onUnusedEvent with all five values unchanged.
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
	
	public final void onModifyConferenceCall(DTConferenceCallModifyResponse response) {
		// The response must be non-null, because getErrCode is read before any check.
		TZLog.i(tag, "conference modify eoorCode..." + response.getErrCode());
		// Success needs both errCode 0 and result 1. An errCode of 0 with any other result falls
		// through to the generic failure branch and is logged with the label "0".
		if (response.getErrCode() == 0
				&& response.getResult() == 1) {
			// conference modify complete
			AnalyticsLogger.getInstance().logEvent("conference",
					"conference_modify_complete", null, 0L);
		} else if (response.getErrCode() == 2503) {
			// Error 2503 gets its own event name and no label, so it never appears under the
			// generic failure event.
			AnalyticsLogger.getInstance().logEvent("conference",
					"conference_modify_failed_max_attendees", null, 0L);
		} else {
			AnalyticsLogger.getInstance().logEvent("conference",
					"conference_modify_failed",
					String.valueOf(response.getErrCode()), 0L);
		}
		// The holder is posted for every outcome, and only after the analytics event has been
		// logged.
		ConferenceCallModifyHolder holder = new ConferenceCallModifyHolder();
		holder.setResponse(response);
		org.greenrobot.eventbus.EventBus.getDefault().post(holder);
	}
	
	public void onGetSpaceUrl(DTGetSpaceUrlResponse response) {
		GetSpaceUrlHolder holder = new GetSpaceUrlHolder();
		// Unlike the other holders, this one takes its response through a field rather than a
		// setter.
		holder.response = response;
		org.greenrobot.eventbus.EventBus.getDefault().post(holder);
	}
	
	@Override
	public final void onLoginResponse(DTLoginResponse response) {
		// This runs first on every login response, whether the login succeeded or not.
		destoryConnectingTimer();
		// Stored failed messages are resent only when login succeeds. After a failed login they
		// stay stored until a later successful one.
		if (response.errCode == 0) {
			mMessageDeliverMgr.resendDeliverFailedMessages();
		}
		// The handler is told about the login only after the resend has been started, and it is
		// told even when login failed.
		mGalriVanHandler.onLoginResponse(response);
	}

	@Override
	public final void onMessageDeliverAckConfirm(long Msgid, boolean isDelivered) {
		TZLog.i(tag, "onMessageDeliverAckConfirm messageId = " + Msgid + " delivered = " + isDelivered);
		// The store is keyed by the decimal string of the id, so id 42 is looked up as "42". The
		// in-flight list is checked first, and the failed list is checked only when the id is not
		// in flight.
		DTMessage message = mMessageDeliverMgr.findDeliveringMessage(String.valueOf(Msgid));
		if (message == null) {
			TZLog.d(tag, String.format("onMessageDeliverAckConfirm can't find delivering message msgId(%d) ", Msgid));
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
		// The message here may have come from either list. removeDeliveringMessage is called in
		// both cases, even when the id was found only in the failed list.
		if (message != null) {
			mMessageDeliverMgr.removeDeliveringMessage(String.valueOf(Msgid));
			// A resend happens only for negative acks on messages that ask for it. Other messages
			// are just taken off the in-flight list and reported as undelivered.
			if (!isDelivered && message.needResentIfDeliverFailed()) {
				TZLog.w(tag, String.format("onMessageDeliverAckConfirm deliver message type(%d) msgId(%s) failed", 
						message.getMsgType(), message.getMsgId()));
				// The resend is issued before the event handler hears of the failed ack.
				sendMessage(message);
			}
		}
		// An ack whose id matches no tracked message may belong to a recall. If
		// ConversationManager claims it, onMessageDelivered is not called at all.
		if (message == null) {
			if (ConversationManager.getInstance().handleSendRecallResult(String.valueOf(Msgid))) {
				return;
			}
		}
		
		// This is reached for every tracked message, delivered or not. It is also reached for
		// unknown ids that the recall handling did not claim.
		mGalriVanHandler.onMessageDelivered(Msgid, isDelivered);
	}
	
	@Override
	public final void onMessageIn(DTMessage message) {
	    // Offline messages timed strictly before the last clean time get read flag 3 before
	    // dispatch, so the handler already sees the flag. A message timed exactly at the clean
	    // time is not flagged.
	    if (message.isOffline() && message.getMsgTime() < UnreadManager.getInstance().getLastCleanTime()) {
            TZLog.d(tag, "set notify flag for message " + message.getMsgId());
            message.setIsReadFlag(3);
        }
		mGalriVanHandler.onMessageIn(message);
		// This counts every incoming message, online or offline, and only after the handler has
		// run.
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
	    // Null responses are dropped without any log or callback.
	    if(baseResponse == null) {
	        return;
	    }
	    
	    // Despite its name, errCode here picks the kind of response, which is why the log calls it
	    // a type.
	    TZLog.d(tag, "onRestCallResponse type " + errCode);
	    // Each code must arrive with its matching response subclass, or the cast throws
	    // ClassCastException. All codes below are distinct, so branch order does not matter now; a
	    // repeated code would be caught by the earlier branch only. Codes not listed are ignored
	    // silently.
	    if(errCode == 543) {
	        DTCheckActivatedUserResponse checkActivatedUserResponse = (DTCheckActivatedUserResponse) baseResponse;
	        mGalriVanHandler.onCheckActivatedUserResponse(checkActivatedUserResponse);
        } else if(errCode == 2132) {
            // Codes whose handler takes the base type are forwarded without a cast, so any
            // DTRestCallBase subclass is accepted for them.
            mGalriVanHandler.onDeletePrivateNumberResponse(baseResponse);
        } else if(544 == errCode) {
            mGalriVanHandler.onDeactivateSpecifiedDeviceResponse(baseResponse);
        } else if(545 == errCode) {
            DTBrainTreePurchaseResponse baseBraintreePurchaseResponse = (DTBrainTreePurchaseResponse) baseResponse;
            mGalriVanHandler.onBrainTreePurchaseResponse(baseBraintreePurchaseResponse);
        } else if(546 == errCode) {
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
            DTGetAppIDConfigListResponse getAppIDConfigListResponse = (DTGetAppIDConfigListResponse) baseResponse;
            mGalriVanHandler.onGetAppIDConfigListResponse(getAppIDConfigListResponse);
        } else if(555 == errCode) {
            DTGetOWTipConfigResponse getOWTipConfigResponse = (DTGetOWTipConfigResponse) baseResponse;
            mGalriVanHandler.onGetOWTipConfigResponse(getOWTipConfigResponse);
        } else if(556 == errCode) {
            DTGetDeviceConfigResponse getDeviceConfigResponse = (DTGetDeviceConfigResponse) baseResponse;
            mGalriVanHandler.onGetDeviceConfigResponse(getDeviceConfigResponse);
        } else if(557 == errCode) {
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
            // Code 2100 is forwarded uncast to onForwardedResponse.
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
            DTQueryRateInfoResponse response = (DTQueryRateInfoResponse) baseResponse;
            mGalriVanHandler.onQueryRateInfoResponse(response);
        } else if (2304 == errCode) {
            // Code 2304 is handled by onCommonRestCallResponse in this class, not directly by
            // mGalriVanHandler.
            DTCommonRestCallResponse response = (DTCommonRestCallResponse) baseResponse;
            onCommonRestCallResponse(response);
        } else if(566 == errCode) {
            // Codes 566 and 567 carry the same response type but go to different handlers.
            mGalriVanHandler.onRtcServerListRefreshed((DTQueryRtcServerListResponse) baseResponse);
        } else if(567 == errCode) {
            mGalriVanHandler.onQueryRtcServerListResponse((DTQueryRtcServerListResponse) baseResponse);
        }
	}
}
