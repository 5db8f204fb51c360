package me.elrania.app.im.call;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;

import com.google.android.gms.common.annotation.KeepName;

import app.galrivan.RtcServerListManager;
import app.call.CallParticipantList;
import app.call.NoResponseTracker;
import app.call.CallEventListener;
import app.call.GroupCreatedListener;
import app.call.PstnCall;
import app.call.PstnCallInfo;
import app.call.PstnCallManager;
import app.core.NotificationSettings;
import app.core.AppInfo;
import app.util.ToolsForNotification;
import app.util.DebugLogger;
import app.util.AudioUtility;
import app.util.VoiceQualityPrefs;
import app.util.DialogUtil;
import app.analytics.AnalyticsLogger;
import app.data.setting.NamedCallbackHolder;
import java.util.ArrayList;
import java.util.Date;
import me.elrania.app.im.history.CallParticipantRecord;
import me.elrania.app.im.manager.AppConnectionManager;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.push.CoreService;
import me.elrania.app.im.util.DTTimer;
import me.syvovik.app.im.call.TZCallForJNI;
import me.syvovik.app.im.contact.DTContact;
import me.elrania.app.im.datatype.message.DTCallSignalMessage;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One call session that receives timer, no-response timeout, group creation, service binding and
 * native call callbacks.
 */
@KeepName
public class DTCall implements DTTimer.OnTimerListener, NoResponseTracker.TimeoutListener, GroupCreatedListener,
		ServiceConnection, TZCallForJNI.NativeCallListener {
	public static String tag = "DTCall";

	public static enum CallState {
		CALLING, INCOMING, ANSWERING, CONNECTED, ONHOLD, WILL_END, ENDED, DISCONNECTED, RECONNECTING;
	}

	// --------------------------------- Defined member variables
	public int mCallType;
	public Handler mHandler;
	public TZCallForJNI dtCallJNI; // wrap the JNI for calling functionality
	public CallState mCallState;

	public CallParticipantList mCallParticipantsMgr; // manages the other call participants
	public ArrayList<CallEventListener> mCallListeners;

	public CoreService mService;
	public long mCallingUserId;
	public ArrayList<String> mAnswerCallUsers;

	public ArrayList<Long> mUsersInCall;

	public DTTimer mJoinCallTimer;
	public int mRetryJoinCallTimes;

	public DTTimer mDismissIncomingCallTimer;
	public DTTimer mEndCallTimer;
	public DTTimer mEndCallCauseOfBusyTimer;
	public DTTimer mCheckUserInCallTimer;
    public DTTimer mLeaveVoiceMessageTimer;

	public long mCallSessionId;
	public boolean mNeedUpdateCallTime;
	public boolean mIsGroupCall; // whether or not is group call
	
	// set when the remote user is in another call
	public boolean mIsRemoteUserInAnotherCall; 

	public DTTimer mUpdateCallTimeTimer;
	public DTTimer mCreateCallTimer;
	public DTTimer mDelayCallUserTimer;  //delay to call the user
	public DTTimer mRequestToJoinGroupCallTimer;
	public DTCallSignalMessage mIncomingCallMsg;
	public boolean mTransferToVoiceMail;

	public String mTargetCallUserInfo;
	public String mTargetCallUserCountryCode;

	public ArrayList<Long> mRtcServerList;

	public DTTimer mCheckRecordVolumeTimer;
	public boolean mIsPostCallTest;
	public int mMaxVolume;
	public boolean mIsCallFailed;
	public int mCorrectionPstnCallTime;

	@Override
	public void onCallFailed(final int reason) {
		TZLog.i(tag, "onCallFailed reason = " + reason);
		// The flag is set at once, before the posted work runs on the handler thread.
		mIsCallFailed = true;
		mHandler.post(new Runnable() {
			@Override
			public void run() {

				if (isPstnCall()) {
					PSTNCallBase pstnCall = PstnCallManager.getInstance().getInternetCall();
					if (pstnCall != null) {
						TZLog.d(tag, " add play reocrd failed eventcreateCheckPstnCallStreamVolumeTimer into pstn call");
						// Reason 2 records a different PSTN event id from all other reasons.
						if (reason == 2) {
							pstnCall.addEventId(80004);
						} else {
							pstnCall.addEventId(80003);
						}
					}
				}

				// Call types other than 0, 1 and 2 are labelled as a free call.
				String callFuncType = "Free call";
				if (mCallType == 0) {
					callFuncType = "Free call";
				} else if (mCallType == 1) {
					callFuncType = "Pstn call";
				} else if (mCallType == 2) {
					callFuncType = "Inbound call";
				}

				String callInfo = "CallInfo: (callType: " + callFuncType + " sessionId: " + String.valueOf(mCallSessionId) + ")";

				// The call is ended as the local user before the analytics and the error dialog.
				DTCall.this.endCallByUser(AppInfo.getInstance().getUserNumberLong());
                AnalyticsLogger.getInstance().logEventWithDetails("voice_quality", "open_microphone_fail", null, 0L);
                boolean lastOpenMicrophoneState = VoiceQualityPrefs.isMicrophoneOpened(DTApplication.getInstance().getApplicationContext());
                boolean isReboot = DialogUtil.isRebooted();
                TZLog.i(tag, "lastOpenMicrophoneState:" + lastOpenMicrophoneState + ", isReboot:" + isReboot);
                // The reboot and other-app checks run only when the microphone was not recorded as
                // opened before.
                if (!lastOpenMicrophoneState) {
                    if (isReboot) {
                        TZLog.i(tag, "OPEN_MICROPHONE_FAIL_AFTER_REBOOT");
                        AnalyticsLogger.getInstance().logEventWithDetails("voice_quality",
                                "open_microphone_fail_after_reboot", "now_interval_time_after_reboot",
                                nowIntervalTimeAfterReboot());
                    } else {
                        if (VoiceQualityPrefs.hasMagicJack(DTApplication.getInstance().getApplicationContext())
                                && !DialogUtil.isMagicJackRunning()) {
                            TZLog.i(tag, "OPEN_MICROPHONE_FAIL_AFTER_KILL_MAGICJACK");
                            AnalyticsLogger.getInstance().logEventWithDetails("voice_quality",
                                    "open_microphone_fail_after_kill_magicjack", null, 0L);
                        }
                    }
                }
				DialogUtil.showMicrophoneErrorDuringCallDialog(callInfo);
				sendVoeLogToGA(reason);
			}
		});
	}

	@Override
	public void onCallJoined(long sessionId, int reason) {

		TZLog.i(DTCall.tag, String.format("onCallJoined state(%s) result(%d)", this.mCallState.toString(), reason));
		// The join timer is destroyed first because its timeout calls this method with -1, which
		// would otherwise run the failure path a second time.
		destroyJoinCallTimer();

		if (reason != 0) {
			if (isFreeElraniaCall()) {
				AnalyticsLogger.getInstance().logEventWithDetails("free_call", "free_call_join_failed", null, 0L);
			}

			if (getCallState() == CallState.RECONNECTING) {
				for (CallEventListener listener : mCallListeners) {
					listener.onCallTimeout(this);
				}

				for (CallEventListener listener : mCallListeners) {
					listener.onCallResumed(this);
				}
			}

			//retry to rejoin the call
			if (mRetryJoinCallTimes >= 2) {
				TZLog.i(DTCall.tag, "restry joining call times great than 2");
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						for (CallEventListener listener : mCallListeners) {
							listener.onCallUpdated(DTCall.this);
						}
						DTCall.this.endCallByUser(Long.valueOf(AppInfo.getInstance().getUserNumber()));
					}
				});
			} else {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						cleanUpCall();
						rejoinCall();
					}
				});
			}
			return;
		}
		mRetryJoinCallTimes = 0;

		if (this.getCallState() == CallState.ANSWERING) {
			// If no roster add or user join arrives within 10 seconds, onTimer ends the call.
			mCheckUserInCallTimer = new DTTimer(10 * 1000, false, this);
			mCheckUserInCallTimer.start();
			TZLog.i(DTCall.tag, "Start a check in user in call timer " + mCheckUserInCallTimer);
		}

		if (getCallState() == CallState.RECONNECTING) {
			if (!isGroupCall()) {
				final long userId = Long.valueOf(getUserId());
				// After a reconnect in a one-to-one call, the other user is invited again if still
				// absent 3 seconds later.
				mHandler.postDelayed(new Runnable() {
					public void run() {
						if(!isUserInCall(userId)){
							TZLog.i(tag,String.format("Reinvite user to join call userId " + userId));
							DTCall.this.callUser(userId);	
							for (CallEventListener listener : mCallListeners) {
								listener.onParticipantJoined(DTCall.this, userId);
							}
						}
					}
				}, 3 * 1000);

				//for pstn call, check whether the pstn call is connected
				if (DTCall.this.isPstnCall()) {
					PstnCall pstnCall = PstnCallManager.getInstance().getInternetCall();
					if (pstnCall != null) {
						if (!pstnCall.isCallResultReceived()) {
							TZLog.i(DTCall.tag, " current pstn call is not connected");
							for (CallEventListener listener : mCallListeners) {
								listener.onParticipantJoined(DTCall.this, userId);
							}
						} 
					}

				}

			}

		}
	}
	@Override
	public void onCallNodeRosterAdd(long userId) {
		TZLog.i(DTCall.tag, String.format("onCallNodeRosterAdd userId(%d)", userId));
		destroyCheckUserInCallTimer();
	}

	@Override
	public void onCallSessionClosed(int reason) {
		TZLog.e(tag, String.format("onCallSessionClosed reason(%d)", reason));
		// Reason 4008 is ignored completely and leaves the check timer and state untouched.
		if (reason == 4008) {
			return;
		}
		destroyCheckUserInCallTimer();
		// Returning here keeps a second close event from starting another rejoin.
		if (this.getCallState() == CallState.DISCONNECTED) {
			TZLog.e(tag, "The state is disconnected when receive session closed");
			return;
		}

		// The state goes to DISCONNECTED at once; RECONNECTING is set only after a rejoin starts,
		// so without a server connection the call stays DISCONNECTED.
		setCallState(CallState.DISCONNECTED);
		for (CallEventListener listener : mCallListeners) {
			listener.onCallResumed(this);
		}

		//retry to re-join the call
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				cleanUpCall();
				if (AppConnectionManager.getInstance().isConnected()) {
					TZLog.i(DTCall.tag, "rejoin call");
					rejoinCall();
					setCallState(CallState.RECONNECTING);
				}
			}
		});
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(NamedCallbackHolder serverHolder) {

		TZLog.i(tag, "Receive Best server selected event serverId " + serverHolder.callback.serverId);
		// A zero native pointer means the call is not created yet; once it exists, late server
		// results are ignored.
		if (dtCallJNI.getmPtr() == 0) {
			TZLog.i(tag, "Call is not created isPstnCall " + this.isPstnCall() + " rtc server list size = " + mRtcServerList.size());
			//check whether the ping result belongs to this call's session type
			int sessionType = RtcServerListManager.getInstance().parseSessionType(serverHolder.name);
			boolean isServerResult = false;
			if (this.isPstnCall()) {
				// PSTN calls accept only session type 1 and all other calls only type 3, so a
				// result for the other kind of session is dropped.
				isServerResult = (sessionType == 1);
			} else {
				isServerResult = (sessionType == 3);
			}
			TZLog.i(tag, " sessionType " + sessionType + " isRtcPingResultArrived " + isServerResult);

			// Only the first ping result of the matching session type is taken; adding its server
			// to mRtcServerList makes every later result skip this block.
			if (mRtcServerList.size() == 0 && isServerResult) {
				TZLog.i(tag, "Current call has the Rtc ping result server " + serverHolder.callback.serverId
						+ " serverIp " + serverHolder.callback.serverIp);
				this.setCurrentRtcServer(serverHolder.callback);
				this.stopRtcPingResultTimer();
				mRtcServerList.add(Long.valueOf(serverHolder.callback.serverId));
				this.handleRtcPingServreResult();
			}
		} else {
			TZLog.i(tag, "Call is already created");
		}
	}


	@Override
	public void onGroupCreated(long groupId) {
		TZLog.d(tag, String.format("onGroupCreated %d", groupId));
		// The group context is prepared before the group create message is sent.
		this.prepareGroupContext(groupId);
		this.sendGroupCreateMessage();
	}

	public void onPickupCall() {
		TZLog.i(tag, "onPickupCall ");
		this.stopSendPickupCallMessageTimer();
	}

	@Override
	public void onPstnCallSetExpectedCodec() {
		TZLog.i(tag, "onPstnCallSetExpectedCodec sessionId=" + mCallSessionId);
		createCheckPstnCallStreamVolumeTimer();
	}

	public void onReceiveFreeCallUserInfoSyncMessage(DTMessage message) {
		TZLog.i(tag, "set targetUserCallInfo: " + message.getContent());
		mTargetCallUserInfo = message.getContent();
		// mTargetCallUserInfo is kept even when parsing fails; a missing "from" key throws and
		// leaves the old country code.
		try {
			JSONObject freeCallUserInfo = new JSONObject(mTargetCallUserInfo);
			mTargetCallUserCountryCode = freeCallUserInfo.getString("from");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		TZLog.i(tag, "onServiceConnected name = " + name.getClassName());
		// This cast assumes the bound service is CoreService; any other binder throws
		// ClassCastException.
		CoreService.LocalBinder binder = (CoreService.LocalBinder) service;
		mService = binder.getService();
		// Notify the user that UI call session started.
		ToolsForNotification.ensureCallNotification(DTApplication.getInstance()
				.getBaseContext(), this);
	

		// A failing startForeground is only logged; the call goes on.
		try {
			mService.startForeground(1000000,
					ToolsForNotification.notificationBuilder.build());
		} catch (Exception e) {
			TZLog.e(tag, "onServiceConnected err : " + e.getLocalizedMessage());
		}

	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		TZLog.i(tag, "onServiceDisconnected");
	}

	@Override
	public void onTimeToCancelCall(final ArrayList<Long> userIds) {
		TZLog.d(tag, "onTimeToCancelCall");
		// A connected call cancels only the given users; otherwise the whole call is cancelled.
		if (this.isCallConnected()) {
			this.cancelCallUsers(userIds);
		} else {
			this.cancelCall(true);
		}
	}

	@Override
	public void onTimer(DTTimer timer) {
		if (timer.equals(mUpdateCallTimeTimer)) {
			// Updates pause while mNeedUpdateCallTime is false, which onUserDisconnected sets and
			// onUserJoined clears.
			if (!mNeedUpdateCallTime) {
				return;
			}

			if (!mIsPostCallTest) {
				ToolsForNotification.updateActiveCallNotification(DTApplication.getInstance().getBaseContext(), DTCall.this);
			}

			this.detectIsCorrectPstnCallTime();

			for (int i = 0; i < mCallListeners.size(); i++) {
				// The reported time adds the PSTN correction to the timer, so 30 elapsed seconds
				// with a correction of 5 report 35.
				mCallListeners.get(i).onCallQualityChanged(this, (int) timer.getElapsedSeconds() + mCorrectionPstnCallTime);
			}

			this.detectCallQuality();

		} else if (timer.equals(mDismissIncomingCallTimer)) {
			TZLog.i(tag, String.format("Time to dismiss incoming call"));
			this.dimissIncomingCall();
			this.destroyDismissCallTimer();
		} else if (timer.equals(mEndCallTimer)) {
			TZLog.i(tag, "After 60 seconds has not recieve the connected with server notificaiton");
			// The call ends only if the server connection is still down; the timer is destroyed
			// either way.
			if (!AppConnectionManager.getInstance().isConnected()) {
				this.endCallByUser(Long.valueOf(AppInfo.getInstance().getUserNumber()));
			}
			this.destroyEndCallTimer();

		} else if (timer.equals(mCheckUserInCallTimer)) {
			TZLog.i(DTCall.tag, "check user in call timerout");
			endCallByUser(Long.valueOf(AppInfo.getInstance().getUserNumber()));
			this.destroyCheckUserInCallTimer();
		} else if (timer.equals(mJoinCallTimer)) {
			TZLog.i(DTCall.tag, "Join call timeout");
			// The join timer is not destroyed here; onCallJoined destroys it on entry.
			this.onCallJoined(mCallSessionId, -1);
		} else if (timer.equals(mCreateCallTimer)) {
			TZLog.i(DTCall.tag, "Create call timeout");
			this.handleCreateCallFailed();
			this.destroyCreateCallTimer();
		} else if (timer.equals(mDelayCallUserTimer)) {
			TZLog.i(DTCall.tag, "Delay to call user time out");
			if (this.isGroupCall()) {
				this.requestToJoinGroupCall();
				// Wait here to see whether or not receive the group created message
				if (mRequestToJoinGroupCallTimer == null) {
					mRequestToJoinGroupCallTimer = new DTTimer(3 * 1000, false, this);
					mRequestToJoinGroupCallTimer.start();
				}
			} else {
				this.callUser(mCallingUserId);
			}
			this.destroyDelayToCallTimer();
		} else if (timer.equals(mRequestToJoinGroupCallTimer)) {
			TZLog.i(tag, "Request to join group call timer time out");
			this.callUser(mCallingUserId);
			this.destroyRequestJoinGroupCallTimer();
		} else if (timer.equals(mLeaveVoiceMessageTimer)) {
            TZLog.d(tag, "leaveVoiceMessageToUser in timer");
            startLeaveVoiceMessage(DTApplication.getInstance().getDtActivity());
            destroyLeaveVoiceMessageTimer();
        } else if (timer.equals(mEndCallCauseOfBusyTimer)) {
			TZLog.i(tag, "timer to end call cuase of busy");
			this.endCall(true);
			this.destroyEndCallCauseOfBusyTimer();
		} else if (timer.equals(mCheckRecordVolumeTimer)) {
			int currentVolume = dtCallJNI.nativeGetRecordStreamVolume(dtCallJNI.getmPtr());
			if (currentVolume > mMaxVolume) {
				mMaxVolume = currentVolume;
			}

			// Sampling stops once any reading above 1 is seen; for samples 0, 0, 3 the max becomes
			// 3 and the timer stops.
			if (mMaxVolume > 1) {
				this.stopCheckRecordVolumeTimer();
			}

			if (this.isPstnCall()) {
				PstnCall pstnCall = PstnCallManager.getInstance().getInternetCall();
				if (pstnCall != null) {
					PstnCallInfo callInfo = pstnCall.getCallResult();
					if (callInfo != null) {
						// For PSTN calls the highest volume so far is written into the call result
						// on every tick.
						callInfo.setMaxRecordVolume(mMaxVolume);
					}
				}

			}
		}
	}

	@Override
	public void onUserDisconnected(long userId) {
		TZLog.i(tag, String.format("onUserDisconnected uid(%d)", userId));

		//Only care about the free call event
		if (!isFreeElraniaCall()) {
			return;
		}

		this.onUserLeft(userId);
		//Still wait for the user to rejoin the call
		if (!isGroupCall()) {
			mNeedUpdateCallTime = false;
			for (CallEventListener listener : mCallListeners) {
				listener.onParticipantVideoOn(this, userId);
			}

			final long finalUserId = userId;
			//wait sixty seconds to end the call
			Runnable task = new Runnable() {
				@Override
				public void run() {
					if (!isCallConnected()) {
						return;
					}

					if (!DTCall.this.isUserInCall(finalUserId)) {
						TZLog.i(tag, "User has not rejoin the call after 60 seconds");
						DTCall.this.endCallByUser(Long.valueOf(AppInfo.getInstance().getUserNumber()));
					}
				}
			};
			// For a one-to-one free call the call time stops, and the call ends 60 seconds later
			// only if it is still connected and the user has not come back.
			mHandler.postDelayed(task, 60 * 1000);

		}
	}

	@Override
	public void onUserJoined(DTContact contact) {
		TZLog.i(tag, String.format(
				"onUserJoined userId(%d) elraniaId(%d) phoneNumber(%s) ",
				contact.getUserId(), contact.getElraniaId(),
				contact.getPhoneNumber()));
		this.destroyCheckUserInCallTimer();
		mNeedUpdateCallTime = true;
		// Add this user into the mUsersInCall list by this userId

		long userId = contact.getUserId();
		this.removeCallingCommandByUserId(userId);
		// A user who joins twice is logged and kept once in mUsersInCall.
		if (!mUsersInCall.contains(userId)) {
			mUsersInCall.add(userId);
			// Two or more other users in the call turn it into a group call.
			if (mUsersInCall.size() >= 2) {
			    mIsGroupCall = true;
            }
		} else {
			TZLog.e(tag, String.format(
					"onUserJoin user(%d) already in this list", userId));
		}

		Date now = new Date();
		if (this.isFreeElraniaCall()) {
			CallParticipantRecord record = new CallParticipantRecord(String.valueOf(userId),
					String.valueOf(mCallSessionId), now.getTime(), 0L, 2);
			this.getCallRecord().addCallParticipantRecord(record);
		}

		if (this.isGroupCall() && mIsRemoteUserInAnotherCall) {
		    mIsRemoteUserInAnotherCall = false;
		}

		this.handleUserJoiningCall(contact);
		if (this.mCallParticipantsMgr != null) {
			this.mCallParticipantsMgr.updateParticipant(userId,
					CallParticipant.CallParticipantState.INCALL);
		}
	}

	@Override
	public void onUserLeft(long userId) {
		TZLog.d(tag, String.format("onUserLeft %d", userId));
		// The long argument boxes to Long, so this removes the user by value, not by index.
		mUsersInCall.remove(userId);

		if (this.isFreeElraniaCall()) {
			CallParticipantRecord record = this.getCallRecord().getCallParticipantRecordByUserId(userId);
			if (record == null) {
				TZLog.e(tag, String.format("Can't find the participant record of user(%d)", userId));
			} else {
				record.setLeaveCallTime(new Date().getTime());
			}
		}

		for (CallEventListener listener : mCallListeners) {
			listener.onParticipantAdded(this, userId);
		}
		if (this.mCallParticipantsMgr != null) {
			this.mCallParticipantsMgr.updateParticipant(userId,
					CallParticipant.CallParticipantState.INIT);
		}
		
		// Answering users are stored by their string id, so the id is converted before removal.
		mAnswerCallUsers.remove(String.valueOf(userId));
	}

	@Override
	public void onUserMuted(long userId) {
		TZLog.d(tag, String.format("onUserMuted (%d)", userId));
		if (this.mCallParticipantsMgr != null) {
			this.mCallParticipantsMgr.notifyListener();
		}
	}

	@Override
	public void onUserUnmuted(long userId) {
		TZLog.d(tag, String.format("onuserUnmuted(%d)", userId));
		if (this.mCallParticipantsMgr != null) {
			this.mCallParticipantsMgr.notifyListener();
		}
	}

	public void pickupCall() {
		TZLog.i(tag, "pickup call mTransferToVoiceMail = " + mTransferToVoiceMail);
		DebugLogger.logObject("mIncomingCallMsg should not be null", mIncomingCallMsg);
		// Pickup acts only after a transfer to voice mail and clears the flag, so a second call
		// does nothing.
		if (mTransferToVoiceMail) {  //Only when transferred to voice mail, send a pickup call message
			if (mIncomingCallMsg != null) {
				this.sendPickupCallMessage();
			} else {
				TZLog.e(tag, "pickupCall mIncomingCallMsg is null");
			}
			//keep resending the pickup call message until onPickupCall stops the timer
			startSendPickupCallMessageTimer();

			dtCallJNI.nativePickupCall(dtCallJNI.getmPtr());
			mTransferToVoiceMail = false;
		}
	}

	//------------------------------------- Ringtone operations
	public void playRingtone(boolean useDefaultRing) {
        int ringMode = AudioUtility.getRingerMode();
        TZLog.i(DTCall.tag, "RingMode:" + ringMode + " inComingCallRingtone:" + NotificationSettings.getInstance().getOfflineNotify());
        AnalyticsLogger.getInstance().logEventFull("ringtone", "play_ringtone", "" + ringMode, 0L);
		this.playRingtonePhoneCall();
	}
}
