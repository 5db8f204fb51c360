package me.elrania.app.im.call;
import android.app.Dialog;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;

import com.google.android.gms.common.annotation.KeepName;

import app.galrivan.RtcServerListManager;
import app.call.CallParticipantList;
import app.call.NoResponseTracker;
import app.call.FreeCallInfo;
import app.call.CallEventListener;
import app.call.GroupCreatedListener;
import app.call.PstnCall;
import app.call.DialtonePlayer;
import app.call.PstnCallManager;
import app.call.recording.CallRecordingController;
import app.call.feedback.CallQualityFeedbackMgr;
import app.call.quality.CallQualityStatisticMgr;
import app.core.NotificationSettings;
import app.core.AppInfo;
import app.core.ChatManager;
import app.util.ClockUtil;
import app.util.MessageTools;
import app.util.ElapsedTimer;
import app.util.LocalInfoPrefs;
import app.util.VoiceQualityPrefs;
import app.util.AudioUtility;
import app.util.DialogUtil;
import app.util.DebugLogger;
import app.util.BroadcastActions;
import app.resources.RawResIds;
import app.resources.StringIds;
import app.analytics.EventTracker;
import app.analytics.AnalyticsLogger;
import app.data.setting.CallConnectedEvent;
import app.followlist.FollowListManager;
import app.deviceconfig.DeviceConfigManager;
import app.invite.InviteFriendUtil;
import app.galderia.GaldeRiaNumberManager;
import dialog.action.ShowNoticeDialogAction;
import dialog.action.DialogActionQueue;
import dialog.action.OpenConversationAction;
import dialog.action.ShowOtherDialogAction;
import java.util.ArrayList;
import java.util.Date;

import me.elrania.app.im.activity.CallActivity;
import me.elrania.app.im.activity.DTActivity;
import me.elrania.app.im.datatype.BOOL;
import me.elrania.app.im.history.CallRecord;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.push.CoreService;
import me.elrania.app.im.secretary.UtilSecretary;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.DTTimer;
import me.elrania.app.im.util.DtUtil;
import me.elrania.app.im.util.PhoneNumberParser;
import me.syvovik.app.im.call.TZCallForJNI;
import me.syvovik.app.im.datatype.DTFollowerInfo;
import me.elrania.app.im.datatype.message.DTCallSignalMessage;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.im.core.connect.NetworkMonitor;

/**
 * Holds the state of one call and handles the native call callbacks. It is also the listener for
 * its own timers and for the call service binding.
 */
@KeepName
public class DTCall implements DTTimer.OnTimerListener, NoResponseTracker.TimeoutListener, GroupCreatedListener, ServiceConnection, TZCallForJNI.CallbackListener {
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

    public static String tag = "DTCall";

    public TZCallForJNI dtCallJNI;
    public ArrayList<Long> mUsersInCall;
    public long mCallStartTimeMillis;
    public long mCallSessionId;
    public boolean mIsPostCallTest;
    public String mTargetCallUserCountryCode;
    public long mStartCallingTime;
    public boolean isRecording;
    public ElapsedTimer mCallTickCount;

    public ArrayList<CallEventListener> mCallListeners;

    public DTTimer mUpdateCallTimeTimer;//call time: 00:00:01, 00:00:02 ...

    public CallParticipantList mCallParticipantsMgr;

    public int mNetworkTypeOnCreate;
    public int mSignalLevelOnCreate;

    public boolean mIsSelfMuted;

    public boolean mIsCallFailed;
    public DTTimer mDelayCallUserTimer;
    public Handler mHandler;

    public int mDealyMillisecondsTimeToCallUser;

    public FreeCallInfo mDTCallConnectedInfo;
    public Dialog mRedialDialog;

    public DTCallSignalMessage mIncomingCallMsg;
    public String mCallingPhoneNumber;

    public boolean mIsRtcServerPingEnabled;

    public CoreService mService;

    //for audio
    public int mMaxVolume;
    public DTTimer mCheckRecordVolumeTimer;

    public void mute() {
        mIsSelfMuted = true;
        dtCallJNI.nativeMute(dtCallJNI.getmPtr());
    }

    public void muteUser(long whichUser) {
        this.dtCallJNI.nativeMuteUser(this.dtCallJNI.getmPtr(), whichUser);
    }

    public void notifyCallingState() {
        if (mCallListeners != null) {
            for (CallEventListener listener : mCallListeners) {
                listener.onCallVideoStarted(this);
            }
        }
    }

    //callback from c++ lib
    @Override
    public void onCallConnected() {
        TZLog.i(tag, "onCallConnected");
        destroyCheckUserInCallTimer();
        this.createAndEnableProximityDetector();

        final CallRecord callRecord = getCallRecord();
        // The start time is set only when still zero, so a second onCallConnected (for example
        // after reconnecting) keeps the first connect time and the call duration is not reset. The
        // record's start time follows the same once-only rule.
        if (mCallStartTimeMillis == 0) {
            mCallStartTimeMillis = new Date().getTime();
        }
        if (callRecord.getStartTime() == 0) {
            callRecord.setStartTime(mCallStartTimeMillis);
        }

        // This must read the state before setCallState(CONNECTED) below. If the order is swapped,
        // the answering branch never matches and the inbound connected events are lost.
        if (this.getCallState() == CallState.ANSWERING) {
            if (this.isInboundCall()) {
                AnalyticsLogger.getInstance().logEventFull("inbound_call", "inbound_pstn_call_connected", null, 0);
            } else {
                AnalyticsLogger.getInstance().logEventFull("inbound_call", "inbound_free_call_connected", null, 0);
            }
        }

        setCallState(CallState.CONNECTED);

        // The repeating 1000 ms timer is created once and reused. start() runs on every connect.
        if (mUpdateCallTimeTimer == null) {
            mUpdateCallTimeTimer = new DTTimer(1000, true, this);
        }
        mUpdateCallTimeTimer.start();

        CallQualityStatisticMgr.getInstance().startStatistic(isPstnCall(), mCallingPhoneNumber);

        // The tick count is created and reset only on the first connect, so elapsed time keeps
        // counting across later connects.
        if (mCallTickCount == null) {
            mCallTickCount = new ElapsedTimer();
            mCallTickCount.reset();
        }

        int i = 0;
        for (i = 0; i < mCallListeners.size(); ++i) {

            // Passes the first user in the call, or 0 when the list is empty.
            mCallListeners.get(i).onParticipantVideoOff(this, this.mUsersInCall.size() > 0 ? this.mUsersInCall.get(0) : 0);
        }


        //if phone is in other volume mode, change it to suitable mode
        stopAudioPlayer();

        int currentVolumeMode = AudioUtility.getAudioMode();
        if (currentVolumeMode != TpClient.getAudioMode()) {
            TZLog.i(tag, "audio mode is not mode in call : " + currentVolumeMode);
            AudioUtility.setAudioMode(TpClient.getAudioMode());
        }

        // The device speaker is closed only when it is on while this call has not opened it.
        if (!isSpeakerOpen() && AudioUtility.isSpeakerOn()) {
            AudioUtility.closeSpeaker();
        }

        // Only a group call host builds the participant list, and only once. Every user already in
        // the call starts as INCALL.
        if (mCallParticipantsMgr == null && isGroupCallHost()) {
            mCallParticipantsMgr = new CallParticipantList();

            for (Long who : mUsersInCall) {
                mCallParticipantsMgr.updateParticipant(who, CallParticipant.CallParticipantState.INCALL);
            }
        }

        // The connect tone plays once. The player is final so the delayed runnable can stop and
        // release it 600 ms later on mHandler.
        final DialtonePlayer player = new DialtonePlayer(getConnectedTonePath(), RawResIds.call_connected, 1);
        player.play2();
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                player.stop2();
                player.release2();
            }
        }, 600);

        DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.CALL_CONNECTED));

        l.c.a.c.c().l(new CallConnectedEvent());

        destroyLeaveVoiceMessageTimer();
        removeAnswerCallUserList();

        checkCallVolume();

        CallQualityFeedbackMgr.getInstance().resetQualitySamples();

        // The record volume timer runs every 200 ms for PSTN calls only. Any earlier timer is
        // stopped first, so a repeated connect never leaves two timers firing.
        if(isPstnCall()) {
            stopCheckRecordVolumeTimer();
            mCheckRecordVolumeTimer = new DTTimer(200, true, DTCall.this);
            mCheckRecordVolumeTimer.start();
        }

        boolean microphoneOpened = VoiceQualityPrefs.isMicrophoneOpened(DTApplication.getInstance().getApplicationContext());
        boolean rebootRecently = DialogUtil.isRebootRecently();
        // These events fire only on the first successful connect after the flag was false. The
        // reboot cause is checked first, so a call soon after a reboot is never counted under the
        // other cause.
        if(microphoneOpened == false) {
            if(rebootRecently) {
                TZLog.i(tag, "onCallConnected, open microphone succeed after reboot");
                AnalyticsLogger.getInstance().logEventWithDetails("voice_quality", "open_microphone_succeed_after_reboot", "now_interval_time_after_reboot", nowIntervalTimeAfterReboot());
            } else if (VoiceQualityPrefs.hasMagicJack(DTApplication.getInstance().getApplicationContext()) &&  !DialogUtil.isMagicJackRunning()) {
                TZLog.i(tag, "onCallConnected, open microphone succeed after kill magicjack");
                AnalyticsLogger.getInstance().logEventWithDetails("voice_quality", "open_microphone_succeed_after_kill_magicjack", null, 0);
            }
        }

        // Set after the checks above, so later calls skip the microphone events until the flag is
        // cleared elsewhere.
        VoiceQualityPrefs.setMicrophoneOpened(DTApplication.getInstance().getApplicationContext(), true);

        this.sendMyUserInfoToOther();

        if (isFreeElraniaCall()) {
            AnalyticsLogger.getInstance().logEventWithDetails("free_call", "free_call_connected", null, 0);
        }

        if(mIsRtcServerPingEnabled) {
            if(isPstnCall()) {
                AnalyticsLogger.getInstance().logEventFull("rtcping", "pstncall_connected", null, 0);
            } else {
                AnalyticsLogger.getInstance().logEventFull("rtcping", "freecall_connected", null, 0);
            }
        }

        // set packet lose recover mode
        if (DeviceConfigManager.getInstance().getWeakWifiEnableStatus() == BOOL.FALSE) {
            this.setPacketLossRecoverMode(3);
        }

    }

    //callback from c++ lib
    @Override
    public void onCallCreated(long sessionId, int callResult, long detailResult) {
        TZLog.i(tag, String.format("onCallCreated sessionId(%d) result(%d)", sessionId, callResult));

        // The create-call timer is destroyed on both success and failure.
        destroyCreateCallTimer();
        // A callResult of 0 means the session was created. Any other value takes the failure path.
        if (callResult == 0) {
            this.mStartCallingTime = new Date().getTime();
            this.mCallSessionId = sessionId;

            // The delay timer is one-shot and created only once per call. Group calls always wait
            // 1000 ms; other calls use whatever delay is already in
            // mDealyMillisecondsTimeToCallUser.
            if (mDelayCallUserTimer == null) {
                if (isGroupCall()) {
                    mDealyMillisecondsTimeToCallUser = 1000;
                }
                mDelayCallUserTimer = new DTTimer(mDealyMillisecondsTimeToCallUser, false, this);
                mDelayCallUserTimer.start();
            }
            // Post-call tests never bind the call service.
            if (!mIsPostCallTest) {
                bindCallService();
            }
            createAndEnableProximityDetector();
            // The network type and signal level are captured at creation so they can be compared
            // later in the call.
            mNetworkTypeOnCreate = NetworkMonitor.Companion.getInstance().getNetworkType();
            mSignalLevelOnCreate =  NetworkMonitor.Companion.getInstance().getSignalLevel();
        } else {
            if (this.isFreeElraniaCall()) {
                AnalyticsLogger.getInstance().logEventWithDetails("free_call", "free_call_create_failed", null, 0);
            }
            if(this.isPstnCall()) {
                PSTNCallBase currentPstnCall = PstnCallManager.getInstance().getInternetCall();
                if(currentPstnCall != null) {
                    TZLog.d(tag," add create session failed event");
                    currentPstnCall.addEventId(80002);
                }
                RtcServerListManager.getInstance().handleCreatePstnCallFailed();
            } else {
                RtcServerListManager.getInstance().handleCreateAppToAppCallFailed();
            }

            // Failure handling is posted to mHandler instead of running inside this native
            // callback.
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    handleCreateCallFailed();
                }
            });
        }
    }

    @Override
    public void onCallEnded() {
        TZLog.i(tag, "onCallEnded() ");

        l.c.a.c.c().r(this);

        // The dialog is dismissed and the reference cleared, so a repeated end does not touch it
        // again.
        if (mRedialDialog != null) {
            TZLog.d(tag, "onCallended dismiss redial diallg");
            mRedialDialog.dismiss();
            mRedialDialog = null;
        }

        int i = 0;
        for (i = 0; i < mCallListeners.size(); ++i) {
            mCallListeners.get(i).onCallStatsUpdated(this);
        }
        DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.CALL_ENDED));

        PstnCall currentPstnCall = PstnCallManager.getInstance().getInternetCall();
        if (currentPstnCall != null && currentPstnCall.getCallResult() != null) {
            // Duration is stored in whole seconds and truncated: 59999 ms becomes 59.
            currentPstnCall.getCallResult().setDuration((int) (this.getCallDurationMillis() / 1000));
            TZLog.d(tag, "onCallEnded...currentPstnCall, duration=" + currentPstnCall.getCallResult().getDuration());
        } else {
            TZLog.d(tag, "onCallEnded...currentPstnCall null");
        }

        TZLog.d(tag, "onCallEnded, mIsPostCallTest:" + mIsPostCallTest);
        // Post-call tests skip every dialog, feedback step, counter and secretary step in this
        // block. The balance refresh, recording stop, audio mode restore and service release below
        // still run.
        if (!mIsPostCallTest) {

            //step 1 show dialog to add friend (guest in free call)
            if(!this.isGroupCall() && this.getUserId() != null && !this.getUserId().isEmpty()) {
                if (this.isFreeElraniaCall() && !this.isHost() ) {
                    long userId = Long.valueOf(this.getUserId());

                    long elraniaId = InviteFriendUtil.getContactElraniaId(userId);
                    TZLog.d(tag, "onCallEnded, is free elrania call, userid:" + userId + "; elrania id:" + elraniaId);
                    DTFollowerInfo follower = FollowListManager.getInstance().findFollower(userId);
                    // The add-friend prompt is queued only when the caller has a contact id above
                    // 0 or is a follower.
                    if (elraniaId > 0 || follower != null) {

                        String nameOrNumber = MessageTools.getCallTitle(userId);
                        String contentWording = DTApplication.getInstance().getString(StringIds.add_friend_when_receive_call, nameOrNumber);

                        OpenConversationAction openConversationAction = new OpenConversationAction();
                        openConversationAction.setUserId(userId);
                        openConversationAction.setDisplayName(contentWording);
                        DialogActionQueue.getInstance().enqueue(openConversationAction);
                    }
                }
            }

            //step 2: show quality feedback dialog
            TZLog.d(tag, "onCallEnded, isPstnCall:" + this.isPstnCall() + "; CallEllapsedTime:" + this.getCallEllapsedTime());
            if (this.getCallEllapsedTime() > 2) {
                CallQualityFeedbackMgr.getInstance().recordPhoneCall();
            }

            if (!this.isGroupCall() && CallQualityFeedbackMgr.getInstance().getCallQualityLevel() == 2) {
                ChatManager.getInstance().getMsgKeys().add(this.getCallId());
            }

            // PSTN feedback requires elapsed time above 2 and a call that did not fail.
            if (this.isPstnCall() && this.getCallEllapsedTime() > 2 && !mIsCallFailed) {
                checkAndSendBindPhoneMessage();
                // Config decides first. If it says no, the dialog is still forced when the share
                // dialog has never been shown and elapsed time is above 180. For example, 200
                // shows it and 150 does not.
                boolean isShowFeedbackDlg = CallQualityFeedbackMgr.getInstance().shouldFeedbackPstnCall(currentPstnCall);
                TZLog.i(tag, "onCallEnded, pstn call, show quality dialog by boss config:" + isShowFeedbackDlg);
                if (!isShowFeedbackDlg) {
                    boolean hasShowShareDialog = LocalInfoPrefs.isShowAfterCallShareDialog();
                    TZLog.i(tag, "onCallEnded, pstn call, has show share dialog:" + hasShowShareDialog);
                    if (!hasShowShareDialog) {
                        TZLog.i(tag, "onCallEnded, pstn call, call ellapsed time:" + this.getCallEllapsedTime());
                        if (this.getCallEllapsedTime() > 180) {
                            isShowFeedbackDlg = true;
                        }
                    }
                }
                TZLog.i(tag, "onCallEnded, pstn call, show quality dialog:" + isShowFeedbackDlg);
                if (isShowFeedbackDlg) {
                    // The dialog is offered only when badges are disabled or a notification is
                    // pending.
                    if (!NotificationSettings.getInstance().getBadgeEnabled() || DTApplication.getInstance().isNotifyPending()) {

                        ShowOtherDialogAction showOtherDialogAction = new ShowOtherDialogAction(true);
                        DebugLogger.logObject("currentPstnCall object shoule not be null", currentPstnCall);
                        if (currentPstnCall != null) {
                            showOtherDialogAction.setInfo(currentPstnCall.getCallResult());
                        }
                        DTActivity mActivity = DTApplication.getInstance().getDtActivity();
                        // With no activity, the app in the background, or the call screen in
                        // front, the dialog is queued. If there is no current activity either, it
                        // is dropped. Otherwise it is shown at once.
                        if (mActivity == null || DTApplication.getInstance().isInBackground() || (mActivity != null && mActivity instanceof CallActivity)) {
                            if (DTApplication.getInstance().getCurrentActivity() != null) {
                                DialogActionQueue.getInstance().enqueue(showOtherDialogAction);
                            }
                        } else {
                            showOtherDialogAction.show(mActivity);
                        }

                    }
                }

                // The pstncall event is logged once per running clock, and then the clock is
                // marked stopped.
                if (ClockUtil.getInstance().isRunning()) {
                    EventTracker.getInstance().logEvent("pstncall");
                    ClockUtil.getInstance().setRunning(false);
                }
            } else if ((this.isFreeElraniaCall() || this.isPstnChangeToFreeCall() || this.isInboundCall())
                    && this.getCallEllapsedTime() > 2 && !mIsCallFailed && !this.isGroupCall()) {

                //secretary operation for pstn to free Call
                if (this.isPstnChangeToFreeCall()) {
                    checkAndSendBindPhoneMessage();
                }

                //for inbound call, use number country
                if (this.isInboundCall()) {
                    // For inbound calls, the target country code is replaced by the caller
                    // number's country code before the feedback check.
                    mTargetCallUserCountryCode = String.valueOf(PhoneNumberParser.getInstance().getCountryCode(mIncomingCallMsg.getMessageSenderInfo().getPhoneNumber()));
                }

                // Same rule as the PSTN branch: config first, then forced above 180 when the share
                // dialog has never been shown.
                boolean isShowFeedbackDlg = CallQualityFeedbackMgr.getInstance().shouldFeedbackFreecall(mTargetCallUserCountryCode);
                TZLog.i(tag, "onCallEnded, free call, show quality dialog by boss config:" + isShowFeedbackDlg);
                if (!isShowFeedbackDlg) {
                    boolean hasShowShareDialog = LocalInfoPrefs.isShowAfterCallShareDialog();
                    TZLog.i(tag, "onCallEnded, free call, has show share dialog:" + hasShowShareDialog);
                    if (!hasShowShareDialog) {
                        TZLog.i(tag, "onCallEnded, free call, call ellapsed time:" + this.getCallEllapsedTime());
                        if (this.getCallEllapsedTime() > 180) {
                            isShowFeedbackDlg = true;
                        }
                    }
                }
                TZLog.i(tag, "onCallEnded, free call, show quality dialog:" + isShowFeedbackDlg);
                if (isShowFeedbackDlg) {
                    if (!NotificationSettings.getInstance().getBadgeEnabled() || DTApplication.getInstance().isNotifyPending()) {
                        ShowNoticeDialogAction showNoticeDialogAction = new ShowNoticeDialogAction(true);
                        showNoticeDialogAction.setNoticeInfo(mDTCallConnectedInfo);
                        DTActivity mActivity = DTApplication.getInstance().getDtActivity();
                        if (mActivity == null || DTApplication.getInstance().isInBackground() || (mActivity != null && mActivity instanceof CallActivity)) {
                            if (DTApplication.getInstance().getCurrentActivity() != null) {
                                DialogActionQueue.getInstance().enqueue(showNoticeDialogAction);
                            }
                        } else {
                            showNoticeDialogAction.show(mActivity);
                        }
                    }
                } else {
                    //report free call quality feedback to server
                    if (mDTCallConnectedInfo != null) {
                        // When no dialog is shown, the connected info is reported directly. This
                        // needs both the info and its JSON to be non-null.
                        String jsonString = mDTCallConnectedInfo.toJsonString();
                        TZLog.i(tag, "reportFreeCallQualityFeedback, jsonRep:" + jsonString);
                        if (jsonString != null) {
                            TpClient.getInstance().reportCallQualityInfo(mDTCallConnectedInfo.getDuration(), mDTCallConnectedInfo.getExtraInfo(), mDTCallConnectedInfo.getOtherUserId(), jsonString, mDTCallConnectedInfo.isHost());
                        }
                    }
                }
            }

            //step 3: secretary, show dialog to tell user
            if (this.isPstnCall() && this.getCallEllapsedTime() > 2) {

                //SecretaryForChinaDialChina

                String targetNumber = mCallingPhoneNumber;
                // targetNumber is checked for null before its country code is looked up.
                if (targetNumber != null && "86".equals(DtUtil.getCountryCodeByPhoneNumber(targetNumber)) && DtUtil.isCallerIdForCallingChinaDisabled()) {
                    //disable calling china country, show dialog to tell user
                    UtilSecretary.secretaryChianDialChina();
                }

                if (currentPstnCall != null && currentPstnCall.getCallResult() != null) {
                    GaldeRiaNumberManager.getInstance().checkAndMarkPhoneNumberUsed();
                }

                //for audio track
                if(this.mMaxVolume <= 1) {
                    PSTNCallBase internetCall = PstnCallManager.getInstance().getInternetCall();
                    long transactionId = 0;
                    if(internetCall != null) {
                        transactionId = internetCall.getTransactionId();
                    }

                    String detailInfo = " Device Model: "+ AppInfo.getInstance().getCountry() + " OS version: " + AppInfo.getInstance().getAppName() + " elraniaVer: " + DtUtil.getAppVersionCodeWithBuildNumber() + " trasactionId: " + transactionId;
                    TZLog.d(tag, "call detail info = " + detailInfo);
                    AnalyticsLogger.getInstance().logBooleanEvent("PSTNCall low record volume : " + mMaxVolume + detailInfo, false);
                }

                // This counter grows by one for each PSTN call with elapsed time above 2.
                long outBoundCallCount = AppInfo.getInstance().getDeadline();
                AppInfo.getInstance().setDeadline(outBoundCallCount + 1);
                TZLog.d(tag, "Outbount call count = " + outBoundCallCount);
            }

            // The inbound threshold is elapsed time above 1, lower than the PSTN threshold of 2.
            if (this.isInboundCall() && this.getCallEllapsedTime() > 1) {
                checkAndSendBindPhoneMessage();

                if (mIncomingCallMsg != null && mIncomingCallMsg.getMessageSenderInfo() != null) {
                    String elraniaId = String.valueOf(mIncomingCallMsg.getMessageSenderInfo().getElraniaId());
                    TZLog.d(tag, "DTCall, end call then check expire time:" + elraniaId);

                    GaldeRiaNumberManager.getInstance().checkAndMarkPhoneNumberUsed();

                }

                checkIfNeedShowMediabrixAd();

            }

            //PstnSecretary
            if(this.isInboundCall()) {
                if(mIncomingCallMsg != null && mIncomingCallMsg.getMessageSenderInfo() != null){
                    String inboundDid = String.valueOf(mIncomingCallMsg.getMessageSenderInfo().getElraniaId());
                    String inboundNumber = mIncomingCallMsg.getMessageSenderInfo().getPhoneNumber();
                    long receiveInboundCallCount = AppInfo.getInstance().getUptime();
                    // Only counts of exactly 1 or 2 trigger a secretary message. Any other count
                    // does nothing.
                    if(receiveInboundCallCount == 1){
                        GaldeRiaNumberManager.getInstance().secretaryForFirstInboundCall(inboundDid);
                    }else if(receiveInboundCallCount == 2){
                        GaldeRiaNumberManager.getInstance().secretaryForSecondInboundCall(inboundDid, inboundNumber);
                    }
                }
            }

        }

        if (isPstnCall() || isInboundCall()) {
            if (!AppInfo.getInstance().getOnline()) {
                // The online flag is turned on once a PSTN or inbound call lasts over 60000 ms. It
                // is never turned off here.
                if (this.getCallDurationMillis() > 60 * 1000) {
                    AppInfo.getInstance().setOnline(true);
                }
            }
            PstnCallManager.getInstance().handleElraniaCallEnded(this);
            // The balance is refreshed 3000 ms after any PSTN or inbound call with elapsed time of
            // at least 1.
            if (this.getCallEllapsedTime() >= 1) {
                DTApplication.getInstance().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        TpClient.getInstance().getMyBalance();
                    }
                }, 3000);
            }
        }
        // The flag is cleared before stopRecording, so a second end does not stop the recording
        // again.
        if (this.isRecording) {
            this.isRecording = false;
            CallRecordingController.stopRecording(this);
        }

        // restore the normal audio mode
        AudioUtility.setAudioMode(0);

        // The service is unbound and taken out of the foreground only while it is held. Clearing
        // it makes a repeated end skip this block.
        if (mService != null) {


            DTApplication.getInstance().unbindService(this);
            mService.stopForeground(true);
            mService = null;
        }
    }

}
