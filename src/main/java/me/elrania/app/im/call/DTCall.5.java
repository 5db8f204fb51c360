package me.elrania.app.im.call;

import android.content.ServiceConnection;
import android.os.Handler;

import com.google.android.gms.common.annotation.KeepName;

import app.analytics.AnalyticsLogger;
import app.call.CallEventListener;
import app.call.FreeCallInfo;
import app.call.GroupCreatedListener;
import app.call.NoResponseTracker;
import app.callhistory.db.CallHistoryDb;
import app.core.AppConfig;
import app.core.AppInfo;
import app.galrivan.RtcServerListManager;
import app.util.DebugLogger;
import java.util.ArrayList;
import java.util.Date;
import me.elrania.app.im.datatype.message.DtCallStateBubbleMessage;
import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.history.CallMotion;
import me.elrania.app.im.history.CallRecord;
import me.elrania.app.im.manager.AppConnectionManager;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.DTTimer;
import me.elrania.app.im.util.DtUtil;
import me.syvovik.app.im.call.NetwrokStatistics;
import me.syvovik.app.im.call.TZCallForJNI;
import me.elrania.app.im.datatype.message.DTCallSignalMessage;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtPstnCallCommonMessage;
import me.syvovik.app.im.log.TZLog;

/**
 * One call session on this side. Native call code reports back through
 * TZCallForJNI.NativeCallback, and the calls that reach native code pass dtCallJNI.getmPtr().
 */
@KeepName
public class DTCall implements DTTimer.OnTimerListener, NoResponseTracker.TimeoutListener, GroupCreatedListener, ServiceConnection, TZCallForJNI.NativeCallback {
    //flag to indicate if this side is the host of the call
    public boolean mIsHost;
    //join call attempts
    public int mRetryJoinCallTimes;
    public CallState mCallState;
    //users in current call
    public ArrayList<Long> mUsersInCall;
    /**
     * May be null. getCallingUsers, isCallingUser and getCallingCommandByUserId each check for
     * that separately.
     */
    public ArrayList<NoResponseTracker> mCallingCommands;
    public DTCallSignalMessage mIncomingCallMsg; //message for incoming call
    //the call session id
    public long mCallSessionId;
    
    //the call transaction id
    public long mTransactionId;
    //the group chat id
    public long mGroupChatId;
    public long mCallingUserId;
    public String mCallingPhoneNumber;
    public String mCallerPhoneNumber;

    /**
     * 0 is a free call, 1 a PSTN call, 2 an inbound call and 3 a PSTN call changed to a free call,
     * as read by the isXxx methods below.
     */
    public int mCallType;
    public CallRecord mCallRecord;
    public CallMotion mCallRecordType;
    
    public ArrayList<CallEventListener> mCallListeners;
    public DtCallStateBubbleMessage callStateMsg;
    public DTTimer mEndCallCauseOfBusyTimer;
    public Handler mHandler;
    public boolean mIsRemoteUserInAnotherCall;
    public ArrayList<String> mAnswerCallUsers;
    public static String tag = "DTCall";
    public long mCallStartTimeMillis;
    public long mCallEndTimeMillis;
    public String mCallHostId;
    public boolean mIsSelfMuted;
    public boolean mIsSpeaker;
    public boolean mIsGroupCall;
    public boolean mTransferToVoiceMail;
    public TZCallForJNI dtCallJNI;
    public boolean mForceUseTcp;
    public ContactListItemModel mContact;
    public int mCorrectionPstnCallTime = 0;
    public RtcServerListManager.BestServer mCurrentRtcServer;
    public FreeCallInfo mDTCallConnectedInfo;
    public DtPstnCallCommonMessage msgStartRecord;
    public boolean isRecording;
    public boolean mIsSpeakerOpened;

    public static enum CallState {
        CALLING, INCOMING, //Incoming state
        ANSWERING, //trying to join the call
        CONNECTED, //call connected
        ONHOLD,    //call on hold during a telephony call
        WILL_END, //call about to end
        ENDED, //call ended
        DISCONNECTED,
        RECONNECTING
    }
    
    public boolean isFreeElraniaCall() {
        return mCallType == 0;
    }
    
    public boolean isInboundCall() {
        return 2 == mCallType;
    }

    public boolean isPstnCall() {
        return 1 == mCallType;
    }

    public boolean isPstnChangeToFreeCall() {
        return 3 == mCallType;
    }
    
    public DTCallSignalMessage getIncomingCallMsg() {
        return mIncomingCallMsg;
    }

    public long getCallSessionId() {
        return mCallSessionId;
    }
    
    public long getGroupId() {
        return mGroupChatId;
    }
   
    /**
     * A group call is keyed by its group id. A one-to-one call is keyed by the callee when this
     * side is the host, and otherwise by the sender of mIncomingCallMsg, which must then be set.
     */
    public String getUserId() {
        if (0 != mGroupChatId){
            return String.valueOf(mGroupChatId);
        } else {
            if (mIsHost) {
                return String.valueOf(mCallingUserId);
            } else {
                return mIncomingCallMsg.getSenderId();
            }
        }
    }

    public CallState getCallState() {
        return mCallState;
    }

    /**
     * The record is built once and cached. The end time is fixed at the first call, so later calls
     * return the same times. A start time of 0 means the call never started, and "now" is used
     * instead.
     */
    public CallRecord getCallRecord() {
        if (mCallRecord != null) {
            return mCallRecord;
        }

        TZLog.d(tag, " getCallRecord ");

        mCallRecord = new CallRecord();
        mCallRecord.setCallMotion(mCallRecordType);
        mCallRecord.setCallSessionId(String.valueOf(mCallSessionId));
        if (mCallStartTimeMillis == 0) {
            mCallRecord.setStartTime(new Date().getTime());
        } else {
            mCallRecord.setStartTime(mCallStartTimeMillis);
        }
        mCallRecord.setEndTime(new Date().getTime());

        if (isPstnCall()) {
            DebugLogger.logFlag("calingPhoneNumber not null", null != mCallingPhoneNumber);
            // Only an empty string triggers regeneration, so a null caller number is kept as null.
            if ("".equals(mCallerPhoneNumber)) {
                TZLog.d(tag, "getCallRecord callerPhoneNumber is empty");
                setCallerPhoneNumber(generateCallerNumberFromPstnCall());
            }
            mCallRecord.setCallId(mCallingPhoneNumber);
            // In the record, PSTN is type 1, inbound is type 4 and a free call is type 0. A
            // changed-to-free call uses 4 or 1 depending on whether the motion is incoming.
            mCallRecord.setCallType(1);
            TZLog.d(tag, "getCallRecord mCallerPhoneNumber = " + mCallerPhoneNumber);
            mCallRecord.setToGaldeRiaNumber(mCallerPhoneNumber);
            // A transaction id of 0 counts as none and is left out of the record.
            if (getTransactionId() != 0) {
                mCallRecord.setTransactionId(String.valueOf(getTransactionId()));
            }
        } else if (isInboundCall()) {

            mCallRecord.setCallType(4);
            mCallRecord.setCallId(mIncomingCallMsg.getMessageSenderInfo().getPhoneNumber());
            mCallRecord.setToGaldeRiaNumber(String.valueOf(mIncomingCallMsg.getMessageSenderInfo().getElraniaId()));
        } else if (isPstnChangeToFreeCall()) {
            if (CallHistoryDb.isIncomingMotion(mCallRecordType)) {
                mCallRecord.setCallType(4);
                mCallRecord.setCallId(mIncomingCallMsg.getMessageSenderInfo().getPhoneNumber());
                mCallRecord.setToGaldeRiaNumber(String.valueOf(mIncomingCallMsg.getTargetPhoneNumber()));
            } else {
                mCallRecord.setCallId(mCallingPhoneNumber);
                mCallRecord.setCallType(1);
                mCallRecord.setToGaldeRiaNumber(mCallerPhoneNumber);
            }
        } else {

            mCallRecord.setCallType(0);
            if(0 == mGroupChatId) {
                mCallRecord.setGroupCall(false);
                if(mIsHost){
                    mCallRecord.setCallId(String.valueOf(mCallingUserId));
                }else{
                    mCallRecord.setCallId(mIncomingCallMsg.getSenderId());
                }
            } else {
                mCallRecord.setGroupCall(true);
                mCallRecord.setCallId(String.valueOf(mGroupChatId));
            }
        }

        return mCallRecord;
    }

    public long getTransactionId() {
        return mTransactionId;
    }

    public boolean isSpeakerOpen() {
        return mIsSpeakerOpened;
    }

    public boolean isGroupCallHost() {
        return mIsHost;
    }

    /**
     * This is one more than the list size. For example, two entries give 3.
     */
    public int getUserCountInCall() {
        return mUsersInCall.size() + 1;
    }

    public ArrayList<Long> getUsersInCall() {
        return mUsersInCall;
    }

    public boolean isRemoteUserInAnotherCall() {
        if(isGroupCall()) {
            return false;
        }//group call is never reported as busy
        return mIsRemoteUserInAnotherCall;
    }

    public boolean isUserAnsweredTheCall(String remoteUser) {
        if (mAnswerCallUsers.contains(remoteUser)) {
            return true;
        }
        return false;
    }
    
    public boolean isUserInCall(long userId) {
        for (Long user : mUsersInCall) {
            // The Long is unboxed, so values are compared rather than references. A null entry
            // would throw.
            if (user == userId) {
                return true;
            }
        }
        
        return false;
    }


    public boolean isTransferingToVoiceMail() {
        return mTransferToVoiceMail;
    }

    public String getCallerPhoneNumber() {
       return mCallerPhoneNumber;
    }

    public String getCallingPhoneNumber() {
        return mCallingPhoneNumber;
     }

    public FreeCallInfo getmConnectedInfo() {
        return mDTCallConnectedInfo;
    }

    /**
     * Returns null when there is no tracker list, and an empty list when no trackers exist. A user
     * who is held by several trackers appears more than once.
     */
    public ArrayList<Long> getCallingUsers() {
        if (mCallingCommands == null) {
            return null;
        }

        ArrayList<Long> users = new ArrayList<Long>();
        for (NoResponseTracker commandTracker : mCallingCommands){
            users.addAll(commandTracker.getUserIds());
        }

        return users;
    }

    public boolean isCallingUser() {
        if (mCallingCommands == null) {
            return false;
        }
        
        return mCallingCommands.size() <= 0 ? false : true;
    }

    /**
     * DISCONNECTED and RECONNECTING still count as in progress, unlike isCallConnected.
     */
    public boolean isCallInProgress() {
    	return mCallState == CallState.CONNECTED || mCallState == CallState.ONHOLD
                || mCallState == CallState.RECONNECTING || mCallState == CallState.DISCONNECTED;
    }

    public boolean isCallConnected() {
    	return mCallState == CallState.CONNECTED || mCallState == CallState.ONHOLD;
    }
    
	public boolean isCallWillEnd() {
		// This tests only whether the busy end timer exists, not whether mCallState is WILL_END.
		return null != mEndCallCauseOfBusyTimer;
	}
	
	public boolean isHost() {
		return mIsHost;
	}
	
	/**
	 * mCallHostId is parsed on each pass. A null or non-numeric value throws NumberFormatException
	 * once the list is not empty.
	 */
	public boolean isHostInCall() {
		if(isGroupCallHost()) return true;
		
		for(Long u : mUsersInCall){
			if(u.equals(Long.valueOf(mCallHostId))){
				return true;
			}
		}
		
		return false;
	}

	public boolean isMuted() {
		return mIsSelfMuted;
	}

	public boolean isGroupCall() {
		// Either a non-zero group chat id or the explicit flag makes the call a group call.
		return 0 != mGroupChatId || mIsGroupCall;
	}

	public NoResponseTracker getCallingCommandByUserId(long userId) {
	    if (mCallingCommands == null) {
	        TZLog.e(tag, "getCallingCommandByUserId callingCommands is null");
	        return null;
	    }
	    
	    for (int i = 0; i < mCallingCommands.size(); i++) {
            NoResponseTracker command = mCallingCommands.get(i);
            if (command.containsUser(userId)) {
                return command;
            }
        }
	    return null;
	}

    public boolean isUserMuted(long userId) {
        return dtCallJNI.nativeIsUserMuted(dtCallJNI.getmPtr(), userId);
    }

    public NetwrokStatistics getNetwrokStatistics() {
        return dtCallJNI.nativeGetNetworkStatistics(dtCallJNI.getmPtr());
    }

    public int getVADStatus() {
         return dtCallJNI.nativeGetVADStatus(dtCallJNI.getmPtr());
    }

    public int getNodeId() {

    	return dtCallJNI.nativeGetNodeId(dtCallJNI.getmPtr());
	}
    
    public RtcServerListManager.BestServer getCurrentRtcServer() {
        return mCurrentRtcServer;
    }

    public int getPstnCorrectTime() {
        return mCorrectionPstnCallTime;
    }

    public String getPstnCallDisplayName() {
        return mContact != null ? mContact.getContactNameForUI() : DtUtil.getFormatedPhoneNumber(mCallingPhoneNumber);
    }

    public String getHybridFreeCallDisplayName() {
        return mContact != null ? mContact.getContactNameForUI() : DtUtil.getFormatedPhoneNumber(mCallingPhoneNumber);
    }

    public boolean isSpeaker() {
        return this.mIsSpeaker;
    }

    public boolean isRecording() {
        return isRecording;
    }
    
    public DtPstnCallCommonMessage getMsgStartRecord() {
        return msgStartRecord;
    }

    public DtCallStateBubbleMessage getCallStateMsg() {
        return callStateMsg;
    }

    public int getCallType() {
        return mCallType;
    }

    public boolean isForceUsingTcp() {
        return mForceUseTcp;
    }

    public void handleAnswerCallMessage(DTCallSignalMessage message) {
        dtCallJNI.nativeHandleAnswerCallMessage(dtCallJNI.getmPtr(), message);
    }

    public void handlePstnCallEnded(String message) {
        TZLog.d(tag, "handlePstnCallEnded message=" + message);
        // A null message throws here. An empty message ends the call at once. Otherwise listeners
        // get the text, the state becomes WILL_END, and the call ends 1000 ms later on mHandler.
        if (message.isEmpty()) {
            endCallByUser(AppInfo.getInstance().getUserIdAsLong());
        } else {
            for (CallEventListener listener : mCallListeners) {
                listener.onCallEndMessage(message);
                listener.onCallWillEnd(this);
            }
            setCallState(CallState.WILL_END);
            // end the call a second after the listeners were told
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DTCall.this.endCallByUser(AppInfo.getInstance().getUserIdAsLong());
                }
            }, 1000L);
        }
    }

    public void handlePstnCallJoined(int expectedCodec) {
        TZLog.i(tag, "handlePstnCallJoined dtCallJNI.getmPtr()=" + dtCallJNI.getmPtr() + " expectedCodec = " + expectedCodec);
        // Unlike the other native forwards, this one is skipped when the pointer is 0.
        if (dtCallJNI.getmPtr() != 0) {
            dtCallJNI.nativeHandlePstnCallJoined(dtCallJNI.getmPtr(), expectedCodec);
        } else {
            TZLog.w(tag, "handlePstnCallJoined dtCallJNI.getmPtr() is 0");
        }
    }

    public void handlePstnCallRequestSuccessful(long pacUserId) {
        TZLog.i(tag, "handlePstnCallRequestSuccessful pacUserId=" + pacUserId);
        DebugLogger.logFlag("pacUserId is 0", pacUserId > 0);
        DebugLogger.logFlag("callingUserId is not 0", mCallingUserId == 0);
        DebugLogger.logFlag("isPstnCall is false", isPstnCall());
        mCallingUserId = pacUserId;
        DebugLogger.logFlag("dtCallJNI.getmPtr() is not 0", dtCallJNI.getmPtr() == 0);
        DebugLogger.logFlag("mCallSessionId is not 0", mCallSessionId == 0);
        // A call is created only while neither a native pointer nor a session exists, so a
        // repeated success does not create a second call.
        if (dtCallJNI.getmPtr() == 0 && mCallSessionId == 0) {
            doCreateCall();
        } else {
            TZLog.e(tag, "mCallSessionId=" + mCallSessionId + " dtCallJNI.getmPtr()=" + dtCallJNI.getmPtr());
        }
    }

    /**
     * The native side is destroyed and the ids are reset to 0, which lets a later request success
     * pass the check in handlePstnCallRequestSuccessful and create a new call.
     */
    public void handlePstnCallResultFailed() {
        TZLog.i(tag, "handlePstnCallResultFailed currentState=" + mCallState);
        stopAudioPlayer();
        release();
        cleanUpCall();
        dtCallJNI.nativeDestroy();
        dtCallJNI.cleanPtr();
        mCallSessionId = 0;
        mCallingUserId = 0;
    }

    public void handlePstnCallRingNotificaitonWithExpectedCodec(int codec) {
        TZLog.i(tag, "handlePstnCallRingNotificaitonWithExpectedCodec codec=" + codec);
        dtCallJNI.nativeHandlePstnCallRingNotificaitonWithExpectedCodec(dtCallJNI.getmPtr(), codec);
    }

    public void handleRequestToBeActiveSpeakerReslut(boolean result) {
        // Listeners are told before mIsSpeaker changes, and the native side is told last.
        if (result) {
            for (CallEventListener listener : mCallListeners) {
                listener.onBecomeActiveSpeaker(this, false);
            }
            mIsSpeaker = true;
        } else {
            for (CallEventListener listener : mCallListeners) {
                listener.onActiveSpeakerRequestRejected(this);
            }
            mIsSpeaker = false;
        }
        dtCallJNI.nativeHandleRequestToBeActiveSpeakerResult(dtCallJNI.getmPtr(), result);
    }

    public void handleTelephonyCallConnected() {
        // Group calls are never put on hold, and a one-to-one call is held only from CONNECTED.
        // The peer is sent type 264, which pairs with the 265 sent on resume.
        if (isGroupCall()) {
            return;
        }
        CallState callState = mCallState;
        if (callState != CallState.CONNECTED) {
            TZLog.e(tag, String.format("Try to hold call when call is in state(%s)", callState.toString()));
            return;
        }
        TZLog.d(tag, String.format("handleTelephonyCallConnected"));
        holdCall();
        DTMessage message = new DTMessage();
        message.setMsgType(264);
        message.setConversationUserId(getUserId());
        message.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));
        message.setSenderId(AppInfo.getInstance().getUserId());
        message.setGroupChat(false);
        TpClient.getInstance().sendMessage(message);
    }

    public void handleTelephonyCallDisconnected() {
        CallState callState = mCallState;
        // Only a call held by handleTelephonyCallConnected is resumed.
        if (callState != CallState.ONHOLD) {
            TZLog.i(tag, String.format("try to resume call when call is in state(%s)", callState.toString()));
            return;
        }
        TZLog.d(tag, "handleTelephonyCallDisconnected");
        resumeCall();
        DTMessage message = new DTMessage();
        message.setMsgType(265);
        message.setConversationUserId(getUserId());
        message.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));
        message.setSenderId(AppInfo.getInstance().getUserId());
        message.setGroupChat(false);
        TpClient.getInstance().sendMessage(message);
    }

    public void handleToBeActiveSpeakerRequest(long userId) {
        dtCallJNI.nativeHandleToBeActiveSpeakerRequest(dtCallJNI.getmPtr(), userId);
    }

    public void handleUserAskCallRequest(long userId) {
        CallState callState = getCallState();
        TZLog.i(tag, "handleUserAskCallRequest call state = " + callState);
        // The call is re-sent only while CALLING or CONNECTED. It reuses the tracker's message id,
        // so the resend matches the original request.
        if (callState == CallState.CALLING || callState == CallState.CONNECTED) {
            NoResponseTracker command = getCallingCommandByUserId(userId);
            if (command != null) {
                TZLog.i(tag, "handleUserAskCallRequest call user = " + userId + " messageId = " + command.messageId);
                callUser(userId, 24, command.messageId);
            } else {
                TZLog.e(tag, "handleUserAskCallRequest can't find calling command");
            }
        }
    }

    /**
     * Resets the times and marks this side as non-host. The host flag may be raised later in
     * joinCall.
     */
    public void initWithIncomingCallMsg(DTCallSignalMessage incomingCallMsg) {
        mCallStartTimeMillis = 0;
        mCallEndTimeMillis = 0;
        mIsHost = false;
        mIncomingCallMsg = incomingCallMsg;
        mCallSessionId = incomingCallMsg.getSessionId();
        mGroupChatId = incomingCallMsg.getGroupId();
        mCallHostId = String.valueOf(incomingCallMsg.getSessionOwnerId());
        if (incomingCallMsg.isFromPgs()) {
            setCallType(2);
            // The PGS call counter is bumped once per incoming PGS call message.
            long pgsCallCount = AppInfo.getInstance().getPgsCallCount() + 1;
            AppInfo.getInstance().setPgsCallCount(pgsCallCount);
        } else if (incomingCallMsg.isPstnChangeToFreecall()) {
            setCallType(3);
        } else {
            setCallType(0);
        }
        TZLog.i(tag,
                String.format("initWithIncomingCallMsg Call host id(%s) isFromPgs(%b)", mCallHostId,
                Boolean.valueOf(incomingCallMsg.isFromPgs())));
    }

    public void joinCall() {
        TZLog.i(tag, "join call session id " + mCallSessionId);
        Long.valueOf(getUserId()).longValue();
        // The state becomes ANSWERING even when the connection check below returns early.
        setCallState(CallState.ANSWERING);
        boolean connected = AppConnectionManager.getInstance().isConnected();
        boolean highQualityVoice = false;
        if (!connected) {
            TZLog.e(tag, String.format("Call join call when disconnected with server"));
            return;
        }
        sendStartJoiningCallMessage();
        setCallRecordType(CallMotion.CALL_IN);
        // The receiving side becomes host when it owns the session.
        if (mIncomingCallMsg.getSessionOwnerId() == AppInfo.getInstance().getUserIdAsLong()) {
            mIsHost = true;
        }
        // Runs before every step below that passes dtCallJNI.getmPtr().
        dtCallJNI.nativeInit(TpClient.getInstance().getNativeClientPtr(), mIncomingCallMsg, mTransferToVoiceMail);
        checkIfEnableRudp();
        if (shouldForceUseTcp()) {
            TZLog.i(tag, "Force using tcp");
            setLosslessPacketDelivery(true);
        }
        // High quality voice is used only for codec versions above 1. For example, version 2
        // enables it and version 1 does not.
        if (AppInfo.getInstance().getCodecVersionCode() > 1) {
            TZLog.d(tag, "Using high quality voice codecVersionCode: " + AppInfo.getInstance().getCodecVersionCode());
            highQualityVoice = true;
        }
        setUsingHighQualityVoice(highQualityVoice);
        mGroupChatId = mIncomingCallMsg.getGroupId();
        destroyDismissCallTimer();
        for (CallEventListener listener : mCallListeners) {
            listener.onJoiningCall(this);
        }
        long groupChatId = mGroupChatId;
        if (groupChatId != 0) {
            setGroupId(groupChatId);
        }
        // Counts only the join attempts that got past the connection check.
        mRetryJoinCallTimes++;
        createJoinCallTimer();
        TZLog.i(tag, "setFrame size=" + AppConfig.getInstance().getFrameSize() + " VADDisabled=" + AppConfig.getInstance().isVADDisabled() + " FECEnabled=" + AppConfig.getInstance().isFECEnabled());
        dtCallJNI.nativeSetRecordStreamFrameSize(dtCallJNI.getmPtr(), AppConfig.getInstance().getFrameSize());
        if (isFreeElraniaCall()) {
            AnalyticsLogger.getInstance().sendEvent("free_call", "free_call_join", null, 0L);
        }
    }

    /**
     * Sent as a one-to-one signal to the removed user, carrying the current session id.
     */
    public void kickoffUserFromCall(long userId) {
        DTCallSignalMessage message = new DTCallSignalMessage();
        message.setConversationUserId(String.valueOf(userId));
        message.setSenderId(AppInfo.getInstance().getUserId());
        message.setGroupChat(false);
        message.setSignalType(8);
        message.setSessionId(mCallSessionId);
        TpClient.getInstance().sendMessage(message);
    }

}
