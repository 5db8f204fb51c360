package me.elrania.app.im.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;

import app.call.CallEventListener;
import app.call.DialtonePlayer;
import app.call.FreeCallInfo;
import app.call.GroupCreatedListener;
import app.call.NoResponseTracker;
import app.conversation.Conversation;
import app.conversation.ConversationManager;
import app.conversation.ConversationUtil;
import app.core.AppInfo;
import app.core.ContactUtil;
import app.util.AudioPlayer;
import app.util.BroadcastActions;
import app.util.VibratorHelper;
import app.util.WakeLockHelper;
import com.google.android.gms.common.annotation.KeepName;
import java.util.ArrayList;
import java.util.Date;
import me.elrania.app.im.datatype.message.DtCallStateBubbleMessage;
import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.history.CallMotion;
import me.elrania.app.im.history.CallParticipantRecord;
import me.elrania.app.im.history.CallRecord;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.push.CoreService;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.DTTimer;
import me.elrania.app.im.util.DtUtil;
import me.syvovik.app.im.call.QueryRoutePath;
import me.syvovik.app.im.call.TZCallForJNI;
import me.syvovik.app.im.contact.DTContact;
import me.elrania.app.im.datatype.message.DTCallSignalMessage;
import me.syvovik.app.im.datatype.message.DtPstnCallCommonMessage;
import me.syvovik.app.im.log.TZLog;

@KeepName
public class DTCall implements DTTimer.OnTimerListener, NoResponseTracker.TimeoutListener, GroupCreatedListener, ServiceConnection,
        TZCallForJNI.NativeCallback {
    public static String tag = "DTCall";

    public CoreService mService;

    public ArrayList<CallEventListener> mCallListeners;
    public ContactListItemModel mContact;

    public String mCallId;
    public DTCallSignalMessage mIncomingCallMsg;

    public CallState mCallState;

    /**
     * 0 means no call session yet; sendCancelCallMessage sends nothing in that case.
     */
    public long mCallSessionId;
    public long mCallingUserId;
    public String mCallingPhoneNumber;

    public ArrayList<Long> mUsersInCall;
    public ArrayList<NoResponseTracker> mCallingCommands;

    public CallMotion mCallRecordType;
    public CallRecord mCallRecord;

    public DialtonePlayer mPstnCallDialtonePlayer;

    public boolean mIsGroupCall;
    public boolean mTransferToVoiceMail;
    public DtCallStateBubbleMessage callStateMsg;

    public TZCallForJNI dtCallJNI;
    public DtPstnCallCommonMessage msgStartRecord = null;
    public boolean isRecording = false;

    /* 通话开始时间: 收到第一个otheruserjoin的时刻 */
    public long mCallStartTimeMillis = 0;

    /* 通话结束时间 */
    public long mCallEndTimeMillis = 0;

    public FreeCallInfo mDTCallConnectedInfo;
    public long mTransactionId = 0;
    public Handler mHandler = new Handler();

    public DTTimer mEndCallTimer = null;
    public int mRetryJoinCallTimes = 0;

    public DTTimer mCheckUserInCallTimer = null;
    public boolean mNeedUpdateCallTime = false;

    public boolean mIsRemoteUserInAnotherCall = false;
    public ArrayList<String> mAnswerCallUsers = new ArrayList<String>();
    public DTTimer mDelayCallUserTimer = null;
    public DTTimer mRequestToJoinGroupCallTimer = null;

    public DTTimer mLeaveVoiceMessageTimer = null;
    public boolean mIsLeaveVoiceMessageEverPresented = false;

    public int mSavedVolume = -1;
    public AudioPlayer mAudioPlayer;

    public long mGroupChatId;

    public DTTimer mEndCallCauseOfBusyTimer = null;

    public boolean mIsSelfMuted = false;
    public boolean mIsSpeakerOpened = false;
    public WakeLockHelper mProximity = null;

    public String mCallerPhoneNumber = "";// PSTN

    public boolean mIsSpeaker = true;
    public int mCallType = 0;// 0 DTCall, 1 PstnCall

    public boolean mIsCallFailed = false;
    public boolean mIsPostCallTest = false;
    public int mMaxVolume = 0;
    public boolean mForceUseTcp = false;
    /**
     * Delay in milliseconds, 2000 = 2 s.
     */
    public int mDealyMillisecondsTimeToCallUser = 2000;
    public int mNetworkTypeOnCreate = 0;
    public int mSignalLevelOnCreate = 0;

    public int mCorrectionPstnCallTime = 0;

    public ArrayList<Long> mRtcServerList = new ArrayList();
    public boolean mIsRtcServerPingEnabled = false;

    public boolean isregisterReceiver = false;

    public DTTimer mDismissIncomingCallTimer;

    public void setCallingCotnact(ContactListItemModel contact) {
        mContact = contact;
    }

    public void setDirectConnect(boolean direct) {
        dtCallJNI.nativeSetDirectConnect(dtCallJNI.getmPtr(), direct);
    }

    public void setPstnCorrectTime(int pstnCorrectTime) {
        mCorrectionPstnCallTime = pstnCorrectTime;
    }

    @Override
    public void onUserJoined(long joinedUserId) {
        TZLog.d(tag, String.format("onUserJoined %d", joinedUserId));

        removeCallingCommandByUserId(joinedUserId);

        // A duplicate join is only logged. The participant record below is still added and
        // listeners are still notified.
        if (!mUsersInCall.contains(joinedUserId)) {
            mUsersInCall.add(joinedUserId);
            // Once the list holds two users the call is flagged as a group call; this method never
            // clears the flag.
            if (mUsersInCall.size() >= 2) {
                mIsGroupCall = true;
            }
        } else {
            TZLog.e(tag, String.format("onUserJoin user(%d) already in this list", joinedUserId));
        }
        Date date = new Date();
        // Only the first joiner sets the start time. Later joins keep it, so the call time counts
        // from the first user who joined.
        if (mCallStartTimeMillis == 0) {
            mCallStartTimeMillis = date.getTime();
        }
        CallParticipantRecord participantRecord = new CallParticipantRecord(String.valueOf(joinedUserId), String.valueOf(mCallSessionId),
                date.getTime(), 0, 2);
        getCallRecord().addCallParticipantRecord(participantRecord);

        for (CallEventListener listener : mCallListeners) {
            listener.onParticipantMuted(this, joinedUserId);
        }
    }

    public void prepareGroupContext(long groupId) {
        // The group id is stored first because the call record and the conversation lookup below
        // read mGroupChatId.
        setGroupId(groupId);
        if (mCallRecord != null) {
            mCallRecord.setGroupCall(true);
            mCallRecord.setCallId(String.valueOf(mGroupChatId));
        }
        Conversation conversation = ConversationManager.getInstance().getConversationById(String.valueOf(mGroupChatId));
        // The conversation is created only if missing. Its member count is mUsersInCall.size() +
        // 1, and users with no known contact are left out of the saved member list.
        if (conversation == null) {
            TZLog.d(tag, String.format("create conversation for gorup(%d)", mGroupChatId));
            conversation =
                    ConversationUtil.createGroupConversation(String.valueOf(mGroupChatId), "", mUsersInCall.size() + 1,
                            1);
            ArrayList<ContactListItemModel> contactList = new ArrayList<ContactListItemModel>();
            for (Long userId : mUsersInCall) {
                DTContact contact = ContactUtil.lookupContact(userId);
                if (contact != null) {
                    ContactListItemModel item = new ContactListItemModel();
                    item.setContactId(contact.getContactId());
                    item.setElraniaId(contact.getElraniaId());
                    item.setUserId(contact.getUserId());
                    item.setContactName(contact.getDisplayName());
                    contactList.add(item);
                }
            }
            ConversationUtil.saveConversationMembers(conversation, contactList);
        }

        for (CallEventListener listener : mCallListeners) {
            listener.onGroupCallPrepared(this);
        }
    }

    public DTCall(DTCallSignalMessage msg) {
        // The native wrapper is created and its callback registered before the incoming message is
        // processed, so native events are delivered to this object.
        dtCallJNI = new TZCallForJNI();
        dtCallJNI.setNativeCallback(this);
        initWithIncomingCallMsg(msg);
        commonInit();

        setCallState(CallState.INCOMING);
        setCallRecordType(CallMotion.UNDEFINED);

        // A free call that came from PSTN overrides the call type with 3 after the common setup.
        if (msg.isPstnChangeToFreecall()) {
            setCallType(3);
        }

        // The incoming call gets a one-shot 60,000 ms (60 s) timer with this object as its
        // listener.
        mDismissIncomingCallTimer = new DTTimer(60 * 1000, false, this);
        mDismissIncomingCallTimer.start();

        DTApplication.getInstance().onVisibilityHook(true);
    }

    public void removeCallListener(CallEventListener callListener) {
        mCallListeners.remove(callListener);
    }

    public void setCallStateMsg(DtCallStateBubbleMessage callStateMsg) {
        this.callStateMsg = callStateMsg;
    }

    public void setCallId(String callId) {
        TZLog.d(tag, "setCallId callId = " + callId);
        mCallId = callId;
    }

    public void setCallState(CallState state) {
        this.mCallState = state;
    }

    public void setCallRecordType(CallMotion recordType) {
        this.mCallRecordType = recordType;
    }

    public void setSpeakerOpened(boolean open) {
        mIsSpeakerOpened = open;
    }

    public void setRecording(boolean recording) {
        this.isRecording = recording;
    }

    public void setMsgStartRecord(DtPstnCallCommonMessage msgStartRecord) {
        this.msgStartRecord = msgStartRecord;
    }

    public void setGroupId(long groupId) {
        mGroupChatId = groupId;

        // A pointer of 0 means no native call object exists; the id is then only kept in
        // mGroupChatId.
        if (dtCallJNI.getmPtr() != 0) {
            dtCallJNI.nativeSetGroupId(dtCallJNI.getmPtr(), mGroupChatId);
        }
    }

    public void setLosslessPacketDelivery(boolean isLossless) {
        dtCallJNI.nativeSetLosslessPacketDelivery(dtCallJNI.getmPtr(), isLossless);
    }

    public void setPacketLossRecoverMode(int mode) {
        TZLog.i(tag, "setPacketLossRecoverMode mode = " + mode);
        dtCallJNI.nativeSetPacketLossRecoverMode(dtCallJNI.getmPtr(), mode);
    }

    public void setUsingHighQualityVoice(boolean isHighQuality) {
        dtCallJNI.nativeSetUsingHighQualityVoice(dtCallJNI.getmPtr(), isHighQuality);
    }

    public QueryRoutePath queryRoutePath() {
        return dtCallJNI.nativeQueryRoutePath(dtCallJNI.getmPtr());
    }

    public void setIsPstnCall(boolean isPstnCall) {
        if (isPstnCall) {
            setCallType(1);
        }
    }

    public void promoteToSpeaker() {
        mIsSpeaker = true;
        for (CallEventListener listener : mCallListeners) {
            listener.onSpeakingChanged(this, true);
        }
        dtCallJNI.nativePromoteToSpeaker(dtCallJNI.getmPtr());
    }

    public void unmute() {
        mIsSelfMuted = false;
        dtCallJNI.nativeUnmute(dtCallJNI.getmPtr());
    }

    public void unmuteUser(long userId) {
        dtCallJNI.nativeUnmuteUser(dtCallJNI.getmPtr(), userId);
    }

    public void setmConnectedInfo(FreeCallInfo mDTCallConnectedInfo) {
        this.mDTCallConnectedInfo = mDTCallConnectedInfo;
    }

    public void transferToVoiceMail() {
        TZLog.i(tag, "transferToVoiceMail ");
        mTransferToVoiceMail = true;
        joinCall();
        CallRecord cr = getCallRecord();
        // The record is marked as voice mail only when one exists. mTransferToVoiceMail is already
        // set when joinCall runs.
        if (cr != null) {
            cr.setVoiceMail(true);
        }
    }

    private void callUser(long calledID, int callerSession, long callSessionId) {
        // A called id equal to the group chat id means the whole group is being called rather than
        // one user.
        boolean isCalledGroup = (calledID == mGroupChatId);
        boolean isCalledNeedRequestToActiveSpeaker = isCalleedNeedRequestToActiveSpeaker(calledID);

        DTContact contactByUserId = ContactUtil.buildGroupContact(calledID);
        // The number is shown when no group contact is found or its contact id is not negative.
        // Free Elrania calls always hide it.
        boolean showPhoneNumber = contactByUserId == null || contactByUserId.getContactId() >= 0;

        if (isFreeElraniaCall()) {
            showPhoneNumber = false;
        }

        TZLog.d(tag, String.format(
                "call user(%d) isGroupCall(%b), isNeedRequestToActiveSpeaker(%b), groupChatId(%d) showPhoenNumber(%b)",
                calledID, isGroupCall(), isCalledNeedRequestToActiveSpeaker, mGroupChatId, showPhoneNumber));
        long callerPhoneNum = 99999999999L;
        long calleePhoneNum = 99999999999L;
        if (isPstnChangeToFreeCall()) {
            String callerNumber = getCallerPhoneNumber();
            // Anonymous, empty or unparsable numbers all go to native code as 99999999999L.
            // Long.valueOf throws NumberFormatException on text such as "12-34", hence the catch.
            if (callerNumber.equals("99999999999") || callerNumber.isEmpty()) {//匿名
                callerPhoneNum = 99999999999L;
            } else {
                try {
                    callerPhoneNum = Long.valueOf(callerNumber);
                } catch (Exception e) {
                    callerPhoneNum = 99999999999L;
                }
            }
            String calledNumber = getCallingPhoneNumber();
            try {
                calleePhoneNum = Long.valueOf(calledNumber);
            } catch (Exception e) {
                calleePhoneNum = 99999999999L;
            }
            String getCallerName = DtUtil.getFormatedPhoneNumber(callerNumber);
            dtCallJNI.nativeCallUser(dtCallJNI.getmPtr(), calledID, isCalledGroup, isGroupCall(), isCalledNeedRequestToActiveSpeaker, mGroupChatId, callSessionId, callerSession, showPhoneNumber
                    , callerPhoneNum, calleePhoneNum, getCallerName);
        } else {
            // Calls that are not PSTN-to-free-call pass 0 for both numbers and a null caller name.
            dtCallJNI.nativeCallUser(dtCallJNI.getmPtr(), calledID, isCalledGroup, isGroupCall(), isCalledNeedRequestToActiveSpeaker, mGroupChatId, callSessionId, callerSession, showPhoneNumber
                    , 0, 0, null);
        }

    }

    public void setCallType(int callType) {
        mCallType = callType;
    }

    public void setCallerPhoneNumber(String callerPhoneNumber) {
        mCallerPhoneNumber = callerPhoneNumber;
    }

    public void setCallingPhoneNumber(String callingPhoneNumber) {
        mCallingPhoneNumber = callingPhoneNumber;
    }

    public enum CallState {
        CALLING,
        INCOMING,
        ANSWERING,
        CONNECTED,
        ONHOLD,
        WILL_END,
        ENDED,
        DISCONNECTED,
        RECONNECTING
    }

    public void sendCancelCallMessage() {
        // A session id of 0 means no session was set up, so there is nothing to cancel and no
        // message is sent.
        if (0 == mCallSessionId) {
            return;
        }

        TZLog.d(tag, "sendCancelCallMessageToUsers callType:" + mCallType);

        DTCallSignalMessage message = new DTCallSignalMessage();
        message.setMsgType(8);
        message.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));
        message.setSenderId(AppInfo.getInstance().getUserNumber());
        message.setSignalType(6);
        message.setSessionId(mCallSessionId);

        // Only PSTN-to-free-call cancels carry flag 32 and both phone numbers. A caller id that is
        // "anonymous", empty or unparsable becomes 99999999999L.
        if (isPstnChangeToFreeCall()) {
            message.setFlag(32);
            String getCallerId = AppInfo.getInstance().getCallerId();
            long phoneNum;
            long targetPhoneNum;
            if (getCallerId.equals("anonymous") || getCallerId.isEmpty()) {
                phoneNum = 99999999999L;
            } else {
                try {
                    phoneNum = Long.valueOf(getCallerId);
                } catch (Exception e) {
                    phoneNum = 99999999999L;
                }
            }
            String targetNumber = getCallingPhoneNumber();
            try {
                targetPhoneNum = Long.valueOf(targetNumber);
            } catch (Exception e) {
                targetPhoneNum = 99999999999L;
            }

            message.setTargetPhoneNumber(targetPhoneNum);
            message.setCallerPhoneNumber(phoneNum);
        }

        // Both branches address mCallingUserId; only the group-chat flag differs.
        if (isGroupCall()) {
            message.setConversationUserId(String.valueOf(mCallingUserId));
            message.setGroupChat(true);
        } else {
            message.setConversationUserId(String.valueOf(mCallingUserId));
            message.setGroupChat(false);
        }

        TpClient.getInstance().sendMessage(message);
    }

    /**
     * Needs mIncomingCallMsg to be set. The message goes to the incoming call's sender within that
     * call's session.
     */
    public void sendStartJoiningCallMessage() {
        DTCallSignalMessage message = new DTCallSignalMessage();
        message.setConversationUserId(mIncomingCallMsg.getSenderId());
        message.setSenderId(AppInfo.getInstance().getUserNumber());
        message.setGroupChat(false);
        message.setSignalType(21);
        message.setSessionId(mIncomingCallMsg.getSessionId());
        TpClient.getInstance().sendMessage(message);
    }

    // bit 2 of the signal flag asks for voice packet capture
    private boolean needCaptureVoicePacket(int flag) {
        // Tests the bit with value 2, e.g. flag 3 gives true and flag 4 gives false.
        if ((flag & 2) != 0) {
            return true;
        } else {
            return false;
        }
    }

    public void scheduleTimerToEndCallCauseOfBusy() {
        // Any earlier busy timer is destroyed first so only one is pending. The new one fires once
        // after 3000 ms through this object's timer callback.
        destroyEndCallCauseOfBusyTimer();
        mEndCallCauseOfBusyTimer = new DTTimer(3000, false, this);
        mEndCallCauseOfBusyTimer.start();
    }

    public void showBusyState() {
        for (int i = 0; i < mCallListeners.size(); i++) {
            CallEventListener listener = mCallListeners.get(i);
            listener.onCallHold(this);
        }
    }

    public void stopAudioPlayer() {
        // Each player is stopped, released and nulled, so a second call skips it. The vibrator is
        // stopped every time.
        if (mAudioPlayer != null) {
            TZLog.d(tag, "XXXX stop audio player");
            mAudioPlayer.stop();
            mAudioPlayer.release();
            mAudioPlayer = null;
        }
        VibratorHelper.stop();
        if (mPstnCallDialtonePlayer != null) {
            TZLog.d(tag, "Stop pstn dialtone player");
            mPstnCallDialtonePlayer.stop();
            mPstnCallDialtonePlayer.release();
            mPstnCallDialtonePlayer = null;
        }
    }

    public void switchToCallConnectedState() {
        for (CallEventListener listener : mCallListeners) {
            listener.onCallConnected(this);
        }
    }

    public void removeCallingCommand(NoResponseTracker tracker) {
        TZLog.d(tag, String.format("removeCallingCommand"));

        if (mCallingCommands == null) {
            TZLog.e(tag, "removeCallingCommand callingCommands is null");
            return;
        }

        // The timer is stopped before removal so the dropped tracker no longer times out. If the
        // list is null nothing is stopped.
        tracker.stopTimer();
        mCallingCommands.remove(tracker);
    }

    public void removeCallingCommandByUserId(long userId) {
        TZLog.d(tag, String.format("removeCallingCommandByUserId %d", userId));

        if (mCallingCommands == null) {
            TZLog.e(tag, "removeCallingCommandByUserId callingCommands is null");
            return;
        }

        for (NoResponseTracker tracker : mCallingCommands) {
            if (tracker.containsUser(userId)) {
                tracker.stopTimer();
                // The break right after remove is required: going on with the for-each over
                // mCallingCommands after removing from it would throw
                // ConcurrentModificationException. Only the first tracker that holds the user is
                // stopped and removed.
                mCallingCommands.remove(tracker);
                break;
            }
        }
    }

    public void removeAllCallingCommands() {
        if (mCallingCommands == null) {
            TZLog.e(tag, "callingCommands is null");
            return;
        }

        // Every tracker's timer is stopped before the list is cleared.
        for (int i = 0; i < mCallingCommands.size(); i++) {
            NoResponseTracker command = mCallingCommands.get(i);
            command.stopTimer();
        }

        mCallingCommands.clear();
    }

    public void removeAnswerCallUserList() {
        mAnswerCallUsers.clear();
    }

    public void setTransactionId(long transactionId) {
        this.mTransactionId = transactionId;
    }

    public void unbindCallService() {
        TZLog.i(tag, "unbindCallService");
        // Guarded by mService, so repeated calls unbind only once. stopForeground(true) also
        // removes the service's notification.
        if (mService != null) {
            DTApplication.getInstance().unbindService(this);
            mService.stopForeground(true);
            mService = null;
        }
    }

    public BroadcastReceiver mBoradcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Actions other than the five listed are ignored.
            if (intent.getAction().equals(BroadcastActions.LOGIN_SUCCESS)) {
                // login success
                DTCall.this.onReceiveLoginSuccessNotification();
            } else if (intent.getAction().equals(BroadcastActions.CONNECTED)) {
                // connected success
                DTCall.this.onReceiveConnectedWithServerNotification();
            } else if (intent.getAction().equals(BroadcastActions.DISCONNECTED)) {
                // disconected with server
                DTCall.this.onReceiveDisconnectedNotificaiton();
            } else if (intent.getAction().equals(BroadcastActions.CONNECT_FAILED)) {
                // connected with server fail
                DTCall.this.onReceiveConnectedFailNotification();
            } else if (intent.getAction().equals(BroadcastActions.LOGIN_FAILED)) {
                // login fail
                DTCall.this.onReceiveLoginedFailNotification();
            }
        }
    };

    public void setRemoteUserInAnotherCall(String userId, boolean isInAnotherCall) {
        String.format("Remote use is another call(%s) isInAnotherCall(%b)", userId, isInAnotherCall);
        // Ignored in group calls and for any user other than the one returned by getUserId().
        // Listeners only hear about changes for that user.
        if (isGroupCall()) {
            return;
        }

        if (!getUserId().equals(userId)) {
            return;
        }

        mIsRemoteUserInAnotherCall = isInAnotherCall;
        for (int i = 0; i < mCallListeners.size(); i++) {
            CallEventListener listener = mCallListeners.get(i);
            listener.onNetworkStateChanged(mIsRemoteUserInAnotherCall);
        }
    }

    public void setIsTestCall(boolean isTest) {
        this.mIsPostCallTest = isTest;
    }
}
