package me.elrania.app.im.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import app.analytics.AnalyticsLogger;
import app.call.CallEventListener;
import app.call.CallManager;
import app.call.CallParticipantList;
import app.call.FreeCallInfo;
import app.call.GroupCallCreator;
import app.call.PstnCall;
import app.call.PstnCallInfo;
import app.call.PstnCallManager;
import app.call.TimeoutListener;
import app.call.quality.CallQualityStatisticMgr;
import app.core.AppInfo;
import app.deviceconfig.DeviceConfigManager;
import app.resources.RawResIds;
import app.resources.StringIds;
import app.galrivan.RtcServerListManager;
import app.util.AudioPlayerManager;
import app.util.AudioUtility;
import app.util.BroadcastActions;
import app.util.ElapsedTimer;
import app.util.ToolsForNotification;
import app.util.WakeLockHelper;

import com.google.android.gms.common.annotation.KeepName;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Date;

import me.elrania.app.im.activity.CallActivity;
import me.elrania.app.im.history.CallMotion;
import me.elrania.app.im.history.CallParticipantRecord;
import me.elrania.app.im.manager.AppConnectionManager;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.DTSystemContext;
import me.elrania.app.im.util.DTTimer;
import me.syvovik.app.im.call.NetwrokStatistics;
import me.syvovik.app.im.call.QueryRoutePath;
import me.syvovik.app.im.call.TZCallForJNI;
import me.elrania.app.im.datatype.message.DTCallSignalMessage;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.im.core.connect.NetworkMonitor;

@KeepName
public class DTCall implements DTTimer.OnTimerListener, GroupCallCreator.GroupCreatedListener, TimeoutListener, ServiceConnection, TZCallForJNI.JniCallback {

    public long mCallSessionId;
    public String mCallId;
    public CallState mCallState;
    public int mCallType;
    public String mCallHostId;
    public boolean mIsHost;

    public ArrayList<CallEventListener> mCallListeners;


    public TZCallForJNI dtCallJNI;

    public long mCallStartTimeMillis;
    public long mCallEndTimeMillis;

    public long mStartCallingTime;

    public ElapsedTimer mCallTickCount;

    public DTCallSignalMessage mIncomingCallMsg;

    public CallParticipantList mCallParticipantsMgr;
    public String mCallerPhoneNumber;


    public long mCallingUserId;
    public static String tag = "DTCall";

    public int mCorrectionPstnCallTime;

    public String mTargetCallUserInfo;

    public ArrayList<Long> mRtcServerList;
    public RtcServerListManager.BestServer mCurrentRtcServer;
    public boolean mIsRtcServerPingEnabled;

    public FreeCallInfo mDTCallConnectedInfo;

    public BroadcastReceiver mBoradcastReceiver;
    public boolean isregisterReceiver;

    public boolean mIsPostCallTest;


    public WakeLockHelper mProximity;

    public boolean mIsSpeaker;
    public DTTimer mEndCallCauseOfBusyTimer;

    public enum CallState{
        CALLING,
        INCOMING,
        ANSWERING,
        CONNECTED,
        ONHOLD,
        WILL_END,
        ENDED,
        DISCONNECTED,
        RECONNECTING;

        CallState(){
        }
    }



    public void close() {

        if (mCallListeners != null) {
            mCallListeners.clear();
        }

        if (isregisterReceiver) {
            DTApplication.getInstance().unregisterReceiver(mBoradcastReceiver);
            isregisterReceiver = false;
        }

    }

    public void demoteToListener(){
        mIsSpeaker = false;
        for (CallEventListener listener : mCallListeners) {
            listener.onDemoteToListener(this);
        }
        dtCallJNI.nativeDemoteToListener(dtCallJNI.getmPtr());

    }

    public void exitCurrentCallAndRejoinNewCall(DTCallSignalMessage msg, boolean needSave) {
        endCurrentCallEndAnswerNewCall(msg, needSave);
    }

    public void endCall(boolean needsaveCallRecord) {
        DTApplication.getInstance().onVisibilityHook(false);
        TZLog.i(tag, "endCall needsaveCallRecord = " + needsaveCallRecord + "callState = " + this.mCallState);


        if (mCallState == CallState.ENDED) {
            TZLog.w(tag, "Call endcall when call is ended already");
            return;
        }

        if(isPstnCall() && getCallEllapsedTime() > 2){
            PstnCall pstnCallInfo = PstnCallManager.getInstance().getInternetCall();
            if(pstnCallInfo != null){
                PstnCallInfo pstnCallPMS = pstnCallInfo.getCallResult();
                if(pstnCallPMS != null){
                    pstnCallPMS.setVadStatus(getVADStatus());
                    pstnCallPMS.setMaxSendoutJitter(CallQualityStatisticMgr.getInstance().getMaxReceivedJitter());
                    QueryRoutePath routepath = queryRoutePath();
                    pstnCallPMS.setRoutePath(routepath!=null ? routepath.getServerRoutePath() : "");
                    NetwrokStatistics networkStatus = getNetwrokStatistics();
                    if(networkStatus != null){
                        pstnCallPMS.setQualityInfo(networkStatus.toString());
                        pstnCallPMS.setCallInfo(networkStatus!=null ? networkStatus.toString(): "");
                    }
                    if (this.mCurrentRtcServer != null) {
                        pstnCallPMS.setSignalTag("BestServerIP " + this.mCurrentRtcServer.serverIp + " detail " + mCurrentRtcServer.detailInfo);
                    }
                }
            }

        }else if ((isFreeElraniaCall() || isPstnChangeToFreeCall() || isInboundCall()) && !isGroupCall() && getCallEllapsedTime() > 2) {

            mDTCallConnectedInfo = new FreeCallInfo();
            mDTCallConnectedInfo.setSessionId(getCallSessionId());
            mDTCallConnectedInfo.setDuration(getCallEllapsedTime());
            if (isHost()) {
                mDTCallConnectedInfo.setCodec("" + (int) DTSystemContext.getCountryCode());
                mDTCallConnectedInfo.setTo("");
            } else {
                mDTCallConnectedInfo.setCodec("");
                mDTCallConnectedInfo.setTo("" + (int) DTSystemContext.getCountryCode());
            }
            QueryRoutePath routepath = queryRoutePath();
            mDTCallConnectedInfo.setRoutePath(routepath!=null ? routepath.getServerRoutePath() : "");
            mDTCallConnectedInfo.setHost(isHost());
            mDTCallConnectedInfo.setMyElraniaId(AppInfo.getInstance().getAccountId());


            if (!isInboundCall()) {
                mDTCallConnectedInfo.setCallType("free");
                mDTCallConnectedInfo.setOtherUserId(Long.parseLong(getUserId()));
            } else {
                mDTCallConnectedInfo.setCallType("inbound");
            }

            mDTCallConnectedInfo.setNetInfo(NetworkMonitor.Companion.getInstance().getSignalDescription());
            mDTCallConnectedInfo.setClientRudpStatus(TpClient.getInstance().isClientMcsRUDPEnabled());
            mDTCallConnectedInfo.setAllowStreamVad(getVADStatus()==1);
            mDTCallConnectedInfo.setForceUseTcp(isForceUsingTcp());
            mDTCallConnectedInfo.setAudioMethodMode(TpClient.getAudioMethodMode());
            NetwrokStatistics networkStatus = getNetwrokStatistics();
            mDTCallConnectedInfo.setQualityInfo(networkStatus!=null ? networkStatus.toString() : "");
            mDTCallConnectedInfo.setTargetCallInfo(mTargetCallUserInfo);
            int max_jitter = CallQualityStatisticMgr.getInstance().getMaxReceivedJitter();
            mDTCallConnectedInfo.setGlobalMaxSendoutJitter(max_jitter);
            if (this.mCurrentRtcServer != null) {
                mDTCallConnectedInfo.setExtraData("BestServerIP " + this.mCurrentRtcServer.serverIp +" detail " + mCurrentRtcServer.detailInfo);
            }
        } else if (isPstnChangeToFreeCall()) {
            getCallEllapsedTime();
        }

        if (!isCallConnected() && !mIsHost) {
            sendDelineCallMessageToCaller();
        }

        stopAudioPlayer();

        assignCallEndTime();

        sendCancelCallMessageToUsers(getCallingUsers());

        removeAllCallingCommands();

        CallQualityStatisticMgr.getInstance().endStatistic(getNetwrokStatistics());


        if ("".equals(mCallerPhoneNumber)) {
            setCallerPhoneNumber(generateCallerNumberFromPstnCall());
        }
        doEndCall();

        onCallEnded();
        CallManager.getInstance().removeCall(this);

        if (needsaveCallRecord) {
            saveCallRecord();
        }

        setCallState(CallState.ENDED);

        if (!AudioUtility.isWiredHeadsetOn() && !AudioUtility.isBluetoothHeadsetConnected() && !AudioUtility.isSpeakerOn()) {
            AudioUtility.openSpeaker();
        }else if ((AudioUtility.isWiredHeadsetOn() || AudioUtility.isBluetoothHeadsetConnected()) && AudioUtility.isSpeakerOn()) {
            AudioUtility.closeSpeaker();
        }

        DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.ACTION_CALL_ENDED));


        close();

        restoreCallVolume();

        mCorrectionPstnCallTime = 0;

        if(!mIsPostCallTest){
            ToolsForNotification.updateActiveCallNotification(DTApplication.getInstance().getBaseContext(), null);
        }

        try {
            if (this.mProximity != null) {
                this.mProximity.release();
                mProximity = null;
            }
        } catch (Exception e) {
            TZLog.e(tag, " endCall exception e = " + l.a.a.a.h.a.l(e));
        }

        WakeLockHelper.releaseAll();
    }

    public void endCallByUser(long userId) {
        DTApplication.getInstance().onVisibilityHook(false);
        TZLog.i(tag, "endCallByUser callState = " + this.mCallState.toString() + " userId = " + userId);


        this.assignCallEndTime();

        for (CallEventListener listener : mCallListeners) {
            listener.onCallEndedByUser(this, userId);
        }


        endCall(!this.mIsPostCallTest);

        TZLog.d(tag, "endCallByUser create MediaPlayer ");
        AudioPlayerManager.getInstance().playSound(DTApplication.getInstance(), RawResIds.callended);

    }

    public void endCurrentCallEndAnswerNewCall(DTCallSignalMessage msg, boolean needsaveCallRecord) {


        this.assignCallEndTime();

        if (needsaveCallRecord) {
            for (CallEventListener listener : mCallListeners) {
                listener.onCallEndedByUser(this, Long.valueOf(AppInfo.getInstance().getUserNumber()));
            }
        } else {
            for (CallEventListener listener : mCallListeners) {
                listener.onCallExited(this);
            }
        }


        ArrayList<CallEventListener> oldListener = (ArrayList<CallEventListener>) this.mCallListeners.clone();

        this.mCallListeners.clear();

        this.endCall(needsaveCallRecord);

        this.mCallListeners.addAll(oldListener);


        String callId = String.valueOf(msg.getSessionId()) + "-" + msg.getSenderId() + l.a.a.a.i.b.c();
        this.setCallId(callId);

        CallManager.getInstance().addCall(this);

        this.initWithIncomingCallMsg(msg);

        for (CallEventListener listener : mCallListeners) {
            listener.onIncomingCallInitialized(this);
        }

        subscribeNetworkChangeEvent();
        this.joinCall();

    }


    public void exitCallWithoutSavingRecord() {
        TZLog.d(tag, "exitCallWithoutSavingRecord");
        this.removeAllCallingCommands();
        this.doExitCall();
        CallManager.getInstance().removeCall(this);

        this.setCallState(CallState.ENDED);

        if (!AudioUtility.isWiredHeadsetOn() && !AudioUtility.isBluetoothHeadsetConnected() && !AudioUtility.isSpeakerOn()) {
            AudioUtility.openSpeaker();
        } else if ((AudioUtility.isWiredHeadsetOn() || AudioUtility.isBluetoothHeadsetConnected()) && AudioUtility.isSpeakerOn()) {
            AudioUtility.closeSpeaker();
        }

        DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.ACTION_CALL_ENDED));

        this.stopAudioPlayer();

        for (CallEventListener listener : mCallListeners) {
            listener.onCallExited(this);
        }
        this.close();
    }


    public void cancelCall(boolean autoCancel) {

        TZLog.i(tag, "cancelCall sessionId = " + mCallSessionId + " isTimeoutToCancel = " + autoCancel + " isCallConnected = " + isCallConnected());
        if (isCallConnected()) {

            ArrayList<Long> userlist = this.getCallingUsers();

            sendCancelCallMessageToUsers(userlist);

            removeAllCallingCommands();


            if (isFreeElraniaCall()) {
                Date ndate = new Date();
                for (Long userId : userlist) {
                    CallParticipantRecord record = new CallParticipantRecord(String.valueOf(userId), String.valueOf(mCallSessionId), ndate.getTime(), ndate.getTime(), 1);
                    getCallRecord().addCallParticipantRecord(record);
                }

            }


            for (CallEventListener listener : mCallListeners) {
                listener.onCallUsersCanceled(this, userlist);
            }

            if (mCallParticipantsMgr != null) {
                for (Long userId : userlist) {
                    mCallParticipantsMgr.updateParticipant(userId, CallParticipant.CallParticipantState.INIT);
                }
            }

        } else {

            if (isCallingUser()) {
                sendCancelCallMessage();
            }

            removeAllCallingCommands();

            stopAudioPlayer();
            setCallRecordType(CallMotion.CALL_CANCELED);

            for (CallEventListener listener : mCallListeners) {
                listener.onCallCanceled(this, autoCancel);
            }
            mCallListeners.clear();

            endCall(true);

            Date date = new Date();
            long now = date.getTime();
            // Offer a voice message once the free call has rung for more than 10 seconds
            if (isFreeElraniaCall() && mStartCallingTime > 0 && ((now - mStartCallingTime) > 10 * 1000)) {
                TZLog.i(tag, "leaveVoiceMessageToUser in cancel");

                startLeaveVoiceMessage(DTApplication.getInstance().getCurrentActivity());
            }

        }
    }

    public void cancelCallUsers(ArrayList<Long> userlist) {
        sendCancelCallMessageToUsers(userlist);
        for (Long userId : userlist) {
            removeCallingCommandByUserId(userId);
        }
        for (CallEventListener listener : mCallListeners) {
            listener.onCallUsersCanceled(this, userlist);
        }

        if (mCallParticipantsMgr != null) {
            for (Long userId : userlist) {
                this.mCallParticipantsMgr.updateParticipant(userId, CallParticipant.CallParticipantState.INIT);
            }
        }
    }

    public void cancelCallUser(long userId) {
        ArrayList<Long> userlist = new ArrayList<Long>();
        userlist.add(userId);

        sendCancelCallMessageToUsers(userlist);

        removeCallingCommandByUserId(userId);

        for (CallEventListener listener : mCallListeners) {
            listener.onCallUsersCanceled(this, userlist);
        }

        if (mCallParticipantsMgr != null) {
            mCallParticipantsMgr.updateParticipant(userId, CallParticipant.CallParticipantState.INIT);
        }
    }

    public void clearCallListeners() {
        mCallListeners.clear();
    }



    public void dismissIncomingCallWithoutSavingRecord() {
        destroyDismissCallTimer();

        for (int i = 0; i < mCallListeners.size(); i++) {
            mCallListeners.get(i).onIncomingCallRemoved(this);
        }

        stopAudioPlayer();
        CallManager.getInstance().removeCall(this);


        for (CallEventListener listener : mCallListeners) {
            listener.onCallExited(this);
        }

        close();

    }

    public void dimissIncomingCall() {

        if (mIncomingCallMsg != null) {
            TZLog.i(tag, "dimissIncomingCall msgId = " + mIncomingCallMsg.getMsgId() + " sessionId " + mIncomingCallMsg.getSessionId());
        }
        CallManager.getInstance().saveMissedCallRecord(mIncomingCallMsg);
        destroyDismissCallTimer();

        for (int i = 0; i < mCallListeners.size(); i++) {
            mCallListeners.get(i).onIncomingCallDismissed(this);
        }

        stopAudioPlayer();
        CallManager.getInstance().removeCall(this);
        unbindCallService();

        ToolsForNotification.updateActiveCallNotification(DTApplication.getInstance().getBaseContext(), null);


        close();

        setCallState(CallState.ENDED);

    }

    public void enableProximityDetector(boolean enable) {
        if (this.mProximity != null) {
            if (enable) {
                this.mProximity.acquire();
            } else {
                this.mProximity.release();
            }
        }
    }

    public void createAndEnableProximityDetector() {
        if (mProximity == null) {
            mProximity = new WakeLockHelper();

            boolean appInBackground = DTApplication.getInstance().isInBackground();
            boolean isCallActivity = DTApplication.getInstance().getDtActivity() instanceof CallActivity;

            TZLog.d(tag, "isBackground=" + appInBackground + " isCallactivity=" + isCallActivity);
            if (!appInBackground && isCallActivity) {
                this.mProximity.acquire();
            }
        }
    }

    public void declineCall() {
        TZLog.i(tag, String.format("declineCall msgId(%s) callSessionid(%d)", getIncomingCallMsg().getMsgId(), getIncomingCallMsg().getSessionId()));


        destroyDismissCallTimer();

        for (CallEventListener listener : mCallListeners) {
            listener.onCallDeclined(this);
        }

        CallManager.getInstance().declineCall(getIncomingCallMsg());

        stopAudioPlayer();
        CallManager.getInstance().removeCall(this);
        unbindCallService();
    }

    public void destroyEndCallCauseOfBusyTimer() {
        if (mEndCallCauseOfBusyTimer != null) {
            mEndCallCauseOfBusyTimer.stopTimer();
            mEndCallCauseOfBusyTimer = null;
        }
    }

    public void createCall(long callingUserId) {
        TZLog.i(tag, "createCall, calling user id:" + callingUserId + " calltype = " + this.getCallType());
        this.mCallingUserId = callingUserId;
        this.setCallState(CallState.CALLING);
        mIsHost = true;
        mCallHostId = AppInfo.getInstance().getUserNumber();
        setCallRecordType(CallMotion.CALL_OUT);
        mRtcServerList.clear();
        boolean isRtcPingEnabled = DeviceConfigManager.getInstance().isMultiRatesDialogEnabled();
        if (isRtcPingEnabled) {
            TZLog.i(tag, "createCall rtc ping is enalbed");
            mIsRtcServerPingEnabled = true;
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            if (isPstnCall()) {
                RtcServerListManager.BestServer server = RtcServerListManager.getInstance().getBestPstnServer();
                boolean hasGetServerList = true;
                if (server != null) {
                    TZLog.i(tag, "createCall find the best pstn call serverId " + server.serverId + " serverIp = " + server.serverIp);
                    setCurrentRtcServer(server);
                    mRtcServerList.add(server.serverId);
                } else {
                    RtcServerListManager.getInstance().requestPstnCallRtcServerList();
                    hasGetServerList = false;
                }
                AnalyticsLogger.getInstance().logEventFull("rtcping", "create_call", hasGetServerList + "", 0);
            } else {
                RtcServerListManager.BestServer server = RtcServerListManager.getInstance().getBestAppToAppServer();
                boolean hasGetServerList = true;
                if (server != null) {
                    TZLog.i(tag, "createCall find the best app to app call serverId " + server.serverId + " serverIp " + server.serverIp);
                    setCurrentRtcServer(server);
                    mRtcServerList.add(server.serverId);
                } else {
                    RtcServerListManager.getInstance().requestAppToAppCallRtcServerList();
                    hasGetServerList = false;
                }
                AnalyticsLogger.getInstance().logEventFull("rtcping", "create_freecall", hasGetServerList + "", 0);
            }
        }
        String callId = String.valueOf(callingUserId) + "-" + (new Date()).getTime();

        if (!isPstnChangeToFreeCall()) {
            setCallId(callId);
        } else {
            TZLog.i(tag, "create pstn to free call callId = " + callId);
            if (getCallId() == null || "".equals(getCallId())) {
                setCallId(callId);
            }
        }

        final int audioMode = AudioUtility.getAudioMode();
        TZLog.i(tag, "create call with user " + callingUserId + " audio mode = " + audioMode);
        AudioUtility.setAudioMode(TpClient.getAudioMode());

        if (!isSpeakerOpen() && AudioUtility.isSpeakerOn()) {
            AudioUtility.closeSpeaker();

        }

        if (!isPstnChangeToFreeCall()) {
            playDialtone();
        }

        TZLog.i(tag, "create call app is logined " + AppConnectionManager.getInstance().isLoggedIn() + " callType = " + mCallType);
        if (AppConnectionManager.getInstance().isLoggedIn()) {
            if (isFreeElraniaCall() || isPstnChangeToFreeCall()) {
                TZLog.i(tag, "create call app is logined " + AppConnectionManager.getInstance().isLoggedIn() + " callType = " + mCallType + " isRtcPingEnabled " + mIsRtcServerPingEnabled + " rtcServerList size " + mRtcServerList.size());
                doCreateCall();
            }
        }


        if (isFreeElraniaCall()) {
            AnalyticsLogger.getInstance().logEventWithDetails("free_call", "free_call_create", null, 0);
        }

    }

    public String generateCallerNumber(Context context) {
        int callType = getCallType();
        String callerNumber = "";
        String number;
        if (callType == 1) {
            callerNumber = AppInfo.getInstance().getPrimaryPhoneNumber();
            PSTNCallBase pstnCall = PstnCallManager.getInstance().getInternetCall();
            if (pstnCall == null) {
                return callerNumber;
            }
            String pstnCallerNumber = pstnCall.createCallerNumber();
            // "9|9999999999" marks an anonymous caller
            if ("9|9999999999".equals(pstnCallerNumber)) {
                number = context.getString(StringIds.anonymous);
            } else {
                number = pstnCallerNumber.replaceAll("[^\\d]*", "");
            }
        } else if (getCallType() == 2) {
            number = getIncomingCallMsg().getTargetPhoneNumber();
            if (number == null || number.isEmpty()) {
                return callerNumber;
            }
        } else {
            if (getCallType() != 3) {
                return callerNumber;
            }
            if (getCallState() != CallState.INCOMING && getIncomingCallMsg() == null) {
                String anonymousNumber = "9|9999999999".replaceAll("[^\\d]*", "");
                callerNumber = getCallerPhoneNumber();
                if (anonymousNumber.equals(callerNumber)) {
                    callerNumber = context.getString(StringIds.anonymous);
                }
                return callerNumber;
            }
            number = getIncomingCallMsg().getTargetPhoneNumber();
            if (number == null || number.isEmpty()) {
                return callerNumber;
            }
        }
        callerNumber = number;
        return callerNumber;
    }

    public int getActiveSpeakerCount() {
        return dtCallJNI.nativeGetActiveSpeakerCount(dtCallJNI.getmPtr());
    }

    public long getCallDurationMillis() {
        if (mCallStartTimeMillis == 0) {
            return 0;
        }
        return mCallEndTimeMillis - mCallStartTimeMillis;
    }

    public int getCallEllapsedTime() {
        if (mCallTickCount == null) {
            return 0;
        }
        if (isCallConnected()) {
            return (int) mCallTickCount.getElapsedTime() + mCorrectionPstnCallTime;
        }
        return (int) mCallTickCount.getElapsedTime();
    }

    public String getCallId() {
        return mCallId;
    }

    public String getCallHostId() {
        return mCallHostId;
    }

    public CallParticipantList getCallParticipantsManager() {
        return mCallParticipantsMgr;
    }

}
