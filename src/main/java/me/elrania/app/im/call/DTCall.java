package me.elrania.app.im.call;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Handler;

import com.google.android.gms.common.annotation.KeepName;

import app.ads.MediabrixManager;
import dialog.action.DialogAction;
import app.dialog.action.DialogActionManager;
import app.galrivan.RtcServerListManager;
import app.call.CallParticipantList;
import app.call.NoResponseTracker;
import app.call.FreeCallInfo;
import app.call.CallEventListener;
import app.call.CallGroupHandler;
import app.call.GroupCreatedListener;
import app.call.DialtonePlayer;
import app.call.ServerAddress;
import app.call.quality.CallQualityStatisticMgr;
import app.core.AppConfig;
import app.core.AppInfo;
import app.core.ContactDataMgr;
import app.core.ContactUtil;
import app.util.ElapsedTimer;
import app.util.WakeLockHelper;
import app.util.AudioPlayer;
import app.util.TaskExecutor;
import app.util.BroadcastActions;
import app.conversation.ConversationManager;
import app.deviceconfig.DeviceConfigManager;
import java.util.ArrayList;
import java.util.Date;

import me.elrania.app.im.activity.CallActivity;
import me.elrania.app.im.activity.DTActivity;
import me.elrania.app.im.ad.AdConfig;
import me.elrania.app.im.datatype.message.DtCallStateBubbleMessage;
import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.entity.GroupModel;
import me.elrania.app.im.history.CallMotion;
import me.elrania.app.im.history.CallRecord;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.push.CoreService;
import me.elrania.app.im.secretary.UtilSecretary;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.DTSystemContext;
import me.elrania.app.im.util.DTTimer;
import me.elrania.app.im.util.DtUtil;
import me.syvovik.app.im.call.NetwrokStatistics;
import me.syvovik.app.im.call.QueryRoutePath;
import me.syvovik.app.im.call.TZCallForJNI;
import me.syvovik.app.im.contact.DTContact;
import me.elrania.app.im.datatype.message.DTCallSignalMessage;
import me.syvovik.app.im.datatype.message.DtPstnCallCommonMessage;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.im.core.connect.NetworkMonitor;

@KeepName
public class DTCall implements DTTimer.OnTimerListener, NoResponseTracker.TimeoutListener,
        GroupCreatedListener, ServiceConnection, TZCallForJNI.NativeCallback {

    public static String tag = "DTCall";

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

    public ArrayList<Long> mUsersInCall;

    public ArrayList<CallEventListener> mCallListeners;
    public CallState mCallState;
    public long mCallingUserId;
    public String mCallingPhoneNumber;
    public boolean mTransferToVoiceMail;
    public String mTargetCallUserInfo;
    public String mTargetCallUserCountryCode;
    public long mCallSessionId;
    public String mCallId;
    public ArrayList<NoResponseTracker> mCallingCommands;
    public DTCallSignalMessage mIncomingCallMsg;
    public boolean mIsGroupCall;
    public long mGroupChatId;
    public boolean isRecording;

    public static final int CALL_TYPE_FREE_ELRANIA_CALL = 0;
    public static final int CALL_TYPE_PSTN_CALL = 1;
    public static final int CALL_TYPE_INBOUND_CALL = 2;
    public static final int CALL_TYPE_PSTN_CHANGE_TO_FREECALL = 3;

    public static final int MAX_USERCOUNT_INCALL = 8;

    public static final int SERVER_INTERCONNECTION_DISCONNECTED = 4008;

    public RtcServerListManager.BestServer mCurrentRtcServer;
    public long mStartCallingTime;
    public FreeCallInfo mDTCallConnectedInfo;
    public CoreService mService;

    public DtCallStateBubbleMessage callStateMsg;
    public Dialog mRedialDialog;
    public DtPstnCallCommonMessage msgStartRecord;

    public TZCallForJNI dtCallJNI;
    public DTTimer mCreateCallTimer;
    public DTTimer mJoinCallTimer;
    public DTTimer mRtcPingResultTimer;
    public DTTimer mUpdateCallTimeTimer;
    public DTTimer mDismissIncomingCallTimer;
    public DTTimer mSendPickupCallMessageTimer;
    public DTTimer mDelayCallUserTimer;
    public DTTimer mLeaveVoiceMessageTimer;
    public DTTimer mEndCallCauseOfBusyTimer;
    public DTTimer mCheckRecordVolumeTimer;
    public DTTimer mEndCallTimer;
    public DTTimer mCheckUserInCallTimer;
    public DTTimer mRequestToJoinGroupCallTimer;
    public long mCallStartTimeMillis;
    public long mCallEndTimeMillis;
    public long mTransactionId;

    public Handler mHandler;

    public boolean mNeedUpdateCallTime;
    public boolean mIsRemoteUserInAnotherCall;
    public ArrayList<String> mAnswerCallUsers;

    public ElapsedTimer mCallTickCount;

    public CallParticipantList mCallParticipantsMgr;
    public CallGroupHandler mGroupHandler;
    public ContactListItemModel mContact;
    public DialtonePlayer mPstnCallDialtonePlayer;
    public AudioPlayer mAudioPlayer;
    public WakeLockHelper mProximity;

    public boolean mIsSelfMuted;
    public boolean mIsSpeakerOpened;
    public int mSavedVolume;
    public boolean mIsCallFailed;
    public int mRetryJoinCallTimes;
    public boolean mIsLeaveVoiceMessageEverPresented;
    public String mCallerPhoneNumber;
    public int mCallType;
    public boolean mIsPostCallTest;
    public int mMaxVolume;
    public boolean mForceUseTcp;
    public int mNetworkTypeOnCreate;
    public int mSignalLevelOnCreate;
    public ArrayList<Long> mRtcServerList;
    public boolean isregisterReceiver;
    public BroadcastReceiver mBoradcastReceiver;

    public int mCorrectionPstnCallTime;
    public String mCallHostId;

    public CallMotion mCallRecordType;
    public CallRecord mCallRecord;

    public int mDealyMillisecondsTimeToCallUser;

    public boolean mIsRtcServerPingEnabled;
    public boolean mIsHost;

    public DTTimer mCheckPstnStreamVolumeTimer;
    public boolean mIsSpeaker;

    public DTCall() {
        dtCallJNI = new TZCallForJNI();
        dtCallJNI.setNativeCallback(this);
        msgStartRecord = null;
        isRecording = false;
        mCallStartTimeMillis = 0L;
        mCallEndTimeMillis = 0L;
        mTransactionId = 0L;
        mHandler = new Handler();
        mEndCallTimer = null;
        mRetryJoinCallTimes = 0;
        mCheckUserInCallTimer = null;
        mNeedUpdateCallTime = false;
        mIsRemoteUserInAnotherCall = false;
        mAnswerCallUsers = new ArrayList<String>();
        mDelayCallUserTimer = null;
        mRequestToJoinGroupCallTimer = null;
        mLeaveVoiceMessageTimer = null;
        mIsLeaveVoiceMessageEverPresented = false;
        // -1 means no volume has been saved yet. checkCallVolume replaces it with the level found.
        mSavedVolume = -1;
        mEndCallCauseOfBusyTimer = null;
        mIsSelfMuted = false;
        mIsSpeakerOpened = false;
        mProximity = null;
        mCallerPhoneNumber = "";
        mIsSpeaker = true;
        // 0 is CALL_TYPE_FREE_ELRANIA_CALL, the default type until one is assigned.
        mCallType = 0;
        mIsCallFailed = false;
        mIsPostCallTest = false;
        mMaxVolume = 0;
        mForceUseTcp = false;
        // Delay before calling the user, in milliseconds.
        mDealyMillisecondsTimeToCallUser = 2000;
        mNetworkTypeOnCreate = 0;
        mSignalLevelOnCreate = 0;
        mCorrectionPstnCallTime = 0;
        mRtcServerList = new ArrayList<Long>();
        mIsRtcServerPingEnabled = false;
        isregisterReceiver = false;
        mBoradcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(BroadcastActions.ACTION_LOGIN_SUCCESS)) {
                    onReceiveLoginSuccessNotification();
                } else if (intent.getAction().equals(BroadcastActions.ACTION_CONNECTED)) {
                    onReceiveConnectedWithServerNotification();
                } else if (intent.getAction().equals(BroadcastActions.ACTION_DISCONNECTED)) {
                    onReceiveDisconnectedNotificaiton();
                } else if (intent.getAction().equals(BroadcastActions.ACTION_CONNECT_FAILED)) {
                    onReceiveConnectedFailNotification();
                } else if (intent.getAction().equals(BroadcastActions.ACTION_LOGIN_FAILED)) {
                    onReceiveLoginedFailNotification();
                }
            }
        };
        mIsHost = false;
        mCallStartTimeMillis = 0L;
        mCallEndTimeMillis = 0L;
        mCorrectionPstnCallTime = 0;
        setCallRecordType(CallMotion.UNDEFINED);
        // This must run before any use of the listener and user lists, which commonInit creates.
        commonInit();
        // The application is marked as having an active call only after the object is set up.
        DTApplication.getInstance().setHasActiveCall(true);
    }

    private void assignCallEndTime() {
        // Only the first call records the end time. Later calls keep that first value.
        if (mCallEndTimeMillis == 0L) {
            mCallEndTimeMillis = new Date().getTime();
        }
    }

    private void checkAndSendBindPhoneMessage() {
        // The pending flag is cleared before the bound-number check, so the reminder is considered
        // at most once per pending flag, even when a number is already bound.
        if (AppInfo.getInstance().isBindPhoneReminderPending()) {
            AppInfo.getInstance().setBindPhoneReminderPending(false);
            if (AppInfo.getInstance().getBoundPhoneNumber() == null
                    || AppInfo.getInstance().getBoundPhoneNumber().isEmpty()) {
                UtilSecretary.secretaryBindPhone();
            }
        }
    }

    // Raises the call volume to just over half of the maximum if it is lower.
    private void checkCallVolume() {
        AudioManager audioManager = (AudioManager) DTApplication.getInstance().getSystemService("audio");
        int maxVolume = audioManager.getStreamMaxVolume(TpClient.getVolumeMode());
        int curVolume = audioManager.getStreamVolume(TpClient.getVolumeMode());
        // The level found before any change is kept, even when no change is made.
        mSavedVolume = curVolume;
        TZLog.i(tag, String.format("max volume(%d) curVolume(%d)", maxVolume, curVolume));
        // Example: with a maximum of 15, minVolume is 8, so a level of 5 is raised to 8 and a
        // level of 10 is left alone.
        int minVolume = maxVolume / 2 + 1;
        if (curVolume < minVolume) {
            // Flags 0 sets the volume without showing the system volume UI.
            audioManager.setStreamVolume(TpClient.getVolumeMode(), minVolume, 0);
        }
    }

    // Shows the Mediabrix ad every third call when the user has never purchased.
    private void checkIfNeedShowMediabrixAd() {
        if (DTSystemContext.getNetworkType() != 16) {
            return;
        }
        if (!MediabrixManager.isEnabled()) {
            return;
        }
        long totalCallCount = AppInfo.getInstance().getFreeCallCount() + AppInfo.getInstance().getPstnCallCount();
        TZLog.d(tag, "checkIfNeedShowMediabrixAd Total call count = " + totalCallCount);
        // The check fires when the combined free and PSTN call count is 3, 6, 9 and so on. A count
        // of 0 never fires it.
        if (totalCallCount > 0 && totalCallCount % 3 == 0) {
            TZLog.d(tag, "is us user " + DtUtil.isUSUser() + " ever iap + " + AppInfo.getInstance().hasEverPurchased());
            if (!AppInfo.getInstance().hasEverPurchased()) {
                DTActivity activity = DTApplication.getInstance().getCurrentActivity();
                if (activity != null && !DTApplication.getInstance().isInBackground()
                        && !(activity instanceof CallActivity)) {
                    // The ad-disabled check is repeated in each branch, so a disabled ad is
                    // neither shown nor queued.
                    if (AdConfig.getInstance().isAdDisabled(28)) {
                        return;
                    }
                    MediabrixManager.getInstance().showAd(activity, false);
                } else {
                    // This branch also covers no current activity and the app in background, not
                    // just the call screen.
                    TZLog.d(tag, "current is call activity");
                    if (AdConfig.getInstance().isAdDisabled(28)) {
                        return;
                    }
                    // Show the ad once another activity is in front
                    DialogAction showAdAction = new DialogAction() {
                        @Override
                        public void execute(Activity activity) {
                            MediabrixManager.getInstance().showAd(activity, false);
                        }
                    };
                    DialogActionManager.getInstance().add(showAdAction);
                }
            }
        }
    }

    private void commonInit() {

        mCallListeners = new ArrayList<CallEventListener>();
        mUsersInCall = new ArrayList<Long>();

        subscribeNetworkChangeEvent();
    }

    private void createJoinCallTimer() {
        mJoinCallTimer = new DTTimer(20000L, false, this);
        mJoinCallTimer.start();
    }

    // Creates the native call and starts the create-call timer.
    private void createNativeCall() {
        // The native call is built only once: if a native pointer or a session id already exists,
        // this only logs an error and changes nothing.
        if (dtCallJNI.getmPtr() == 0 && mCallSessionId == 0) {
            // Create RTC call
            TZLog.i(tag, "Begin createNativeCall isPstnCall=" + isPstnCall());
            // nativeInit must come first, because every later native setter takes the pointer
            // returned by getmPtr().
            dtCallJNI.nativeInit(TpClient.getInstance().getNativeClientPtr(), isPstnCall());
            checkIfEnableRudp();

            if (shouldForceUseTcp()) {
                TZLog.i(tag, "Force using tcp");
                setLosslessPacketDelivery(true);
            }

            boolean UsingHighQualityVoice = false;
            // Token types 0 and 1 keep the standard voice. Only values above 1 switch to high
            // quality.
            if (AppInfo.getInstance().getTokenType() > 1) {
                TZLog.i(tag, "Using high quality voice codecVersionCode: " + AppInfo.getInstance().getTokenType());
                UsingHighQualityVoice = true;
            }

            setUsingHighQualityVoice(UsingHighQualityVoice);

            // For free calls the conversation is loaded or built before the call goes on. An
            // unknown contact skips this, and the group id is set only for group contacts.
            if (isFreeElraniaCall()) {
                DTContact contact = ContactUtil.findContact(mCallingUserId);
                if (null != contact) {
                    if (contact.isGroup()) {
                        setGroupId(mCallingUserId);
                    }

                    if (null == ConversationManager.getInstance().getConversationById
                            (String.valueOf(mCallingUserId))) {
                        TZLog.d(tag, String.format("DTCall createNativeCall conversaiton is " +
                                "null"));

                        if (contact.isGroup()) {
                            GroupModel g = ContactDataMgr.getInstance().getGroupById
                                    (mCallingUserId);
                            ConversationManager.getInstance().getGroupConversationFromModel
                                    (String.valueOf(mCallingUserId), g);
                        } else {
                            ConversationManager.getInstance().getConversationOrLoad
                                    (String.valueOf(mCallingUserId));
                        }
                    }

                }
            }

            // mCallListeners must already exist here, which is why the constructor runs commonInit
            // before anything can reach this method.
            for (CallEventListener listener : mCallListeners) {
                listener.onCallVideoStarted(this);
            }

            // The create-call timer reports back to this object's onTimer, with the same 20000
            // period as the join-call timer.
            mCreateCallTimer = new DTTimer(20000L, false, this);
            mCreateCallTimer.start();

            boolean enableVad = false;

            // Free calls, and PSTN calls changed to free calls, read feature 2. All other calls
            // read feature 1. The native setter takes a "disabled" flag, so the value is negated.
            if (isFreeElraniaCall() || isPstnChangeToFreeCall()) {
                enableVad = DeviceConfigManager.getInstance().isFeatureActive(2);
            } else {
                enableVad = DeviceConfigManager.getInstance().isFeatureActive(1);
            }
            TZLog.i(tag, "setFrame size=" + AppConfig.getInstance().getVoiceFrameSize()
                    + " VADDisabled=" + !enableVad
                    + " FECEnabled=" + AppConfig.getInstance().isPstnFecEnabled());
            dtCallJNI.nativeSetRecordStreamFrameSize(dtCallJNI.getmPtr(), AppConfig.getInstance().getVoiceFrameSize());
            dtCallJNI.nativeSetVADDisalbed(dtCallJNI.getmPtr(), !enableVad);
            dtCallJNI.nativeSetFECEnabled(dtCallJNI.getmPtr(), AppConfig.getInstance().isPstnFecEnabled());

            dtCallJNI.nativeSetCallCtrlFlag(dtCallJNI.getmPtr(), AppConfig.getInstance().getCallCtrlFlag());
            boolean needCapture = needCaptureVoicePacket(AppConfig.getInstance().getCallCtrlFlag());
            TZLog.i(tag, " callCtrl flag = " + AppConfig.getInstance().getCallCtrlFlag() + " needCapture = "
                    + needCapture);
            if (needCapture) {
                // The file name is added to the log directory path as it is, with no separator
                // inserted.
                String captureFilePath = TZLog.getLogDirPath() + "Elrania";
                dtCallJNI.nativeCaptureVoicePacket(dtCallJNI.getmPtr(), captureFilePath);
            }
            TZLog.i(tag, "End createNativeCall isPstnCall=" + isPstnCall());
        } else {
            TZLog.e(tag, String.format("dtCallJNI.getmPtr()(%d) or CallSessionId(%d) is not 0",
                    dtCallJNI.getmPtr(), mCallSessionId));
        }
    }

    private void destroyRequestJoinGroupCallTimer() {
        // Stop and null keep the timer fields in step, so repeated destroy calls do nothing and a
        // later create starts fresh.
        if (mRequestToJoinGroupCallTimer != null) {
            mRequestToJoinGroupCallTimer.stop();
            mRequestToJoinGroupCallTimer = null;
        }
    }

    private void destroyJoinCallTimer() {
        TZLog.d(tag, "try to destroy join call timer");
        if (mJoinCallTimer != null) {
            TZLog.i(tag, "destroy join call timer");
            mJoinCallTimer.stop();
            mJoinCallTimer = null;
        }
    }

    private void destroyCheckUserInCallTimer() {
        if (mCheckUserInCallTimer != null) {
            TZLog.i(tag, "destroyCheckUserInCallTimer " + mCheckUserInCallTimer);
            mCheckUserInCallTimer.stop();
            mCheckUserInCallTimer = null;
        }
    }

    private void destroyCreateCallTimer() {
        if (mCreateCallTimer != null) {
            mCreateCallTimer.stop();
            mCreateCallTimer = null;
        }
    }

    private void destroyDelayToCallTimer() {
        if (mDelayCallUserTimer != null) {
            mDelayCallUserTimer.stop();
            mDelayCallUserTimer = null;
        }
    }

    private void destroyDismissCallTimer() {
        if (mDismissIncomingCallTimer != null) {
            mDismissIncomingCallTimer.stop();
            mDismissIncomingCallTimer = null;
        }
    }

    private void destroyEndCallTimer() {
        if (mEndCallTimer != null) {
            mEndCallTimer.stop();
            mEndCallTimer = null;
        }
    }

    private void destroyLeaveVoiceMessageTimer() {
        if (mLeaveVoiceMessageTimer != null) {
            mLeaveVoiceMessageTimer.stop();
            mLeaveVoiceMessageTimer = null;
        }
    }

    private void checkIfEnableRudp() {
        if (NetworkMonitor.companion.getInstance().isMobileDataEnabled()) {
            // RUDP is not used on 2G networks
            TZLog.i(tag, "checkIfEnableRudp is 2G network");
            TpClient.getInstance().setClientMcsRUDPEnabled(false);
        } else {
            boolean enableRudp = DeviceConfigManager.getInstance().isRudpEnabled();
            TpClient.getInstance().setClientMcsRUDPEnabled(enableRudp);
            TZLog.i(tag, "checkIfEnableRudp isRudpEnabled = " + enableRudp);
        }
    }

    private void cleanUpCall() {
        // The native call is cleaned up before the participant list is cleared. The pointer itself
        // is not reset here.
        dtCallJNI.nativeCleanupCall(dtCallJNI.getmPtr());
        mUsersInCall.clear();
    }


    private void createCheckPstnCallStreamVolumeTimer() {
        TZLog.d(tag, "createCheckPstnCallStreamVolumeTimer");
        // Only one polling timer exists at a time. A second request is ignored while one is
        // running.
        if (null != mCheckPstnStreamVolumeTimer) {
            return;
        }
        mCheckPstnStreamVolumeTimer = new DTTimer(100, true, new DTTimer.OnTimerListener() {

            @Override
            public void onTimer(DTTimer timer) {
                // The loop polls until the native play stream shows any volume (1 or more), then
                // stops the audio player. It also gives up once the elapsed time passes 80.
                int volPercent = dtCallJNI.nativeGetPlayStreamVolume(dtCallJNI.getmPtr());
                if (volPercent >= 1) {
                    TZLog.i(tag, "createCheckPstnCallStreamVolumeTimer volume >= 1");
                    destroyCheckPstnCallStreamVolumeTimer();
                    stopAudioPlayer();
                }

                // Both checks can pass on the same tick. The second destroy is then a no-op
                // because the field is already null.
                if (timer.getElapsedTime() > 80) {
                    TZLog.e(tag, "createCheckPstnCallStreamVolumeTimer there's no pstn voice data yet after 80 seconds");
                    stopAudioPlayer();
                    destroyCheckPstnCallStreamVolumeTimer();
                }
            }

        });
        mCheckPstnStreamVolumeTimer.start();
    }

    private void destroyCheckPstnCallStreamVolumeTimer() {
        if (mCheckPstnStreamVolumeTimer != null) {
            mCheckPstnStreamVolumeTimer.stop();
            mCheckPstnStreamVolumeTimer = null;
        }
    }

    // Evaluates the call statistics in the background and reports the route path to the listeners.
    private void detectCallQuality() {
        final NetwrokStatistics statistics = getNetwrokStatistics();
        final QueryRoutePath routePath = queryRoutePath();
        // Statistics and the route path are sampled on the calling thread. Only the evaluation
        // runs on the executor.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // With null statistics, nothing is evaluated and no listener is notified.
                if (statistics != null) {
                    ArrayList<ServerAddress> serverList = null;
                    if (routePath != null && !routePath.getServerRoutePath().isEmpty()) {
                        serverList = CallUtil.parseServerRoutePath(routePath.getServerRoutePath());
                    }
                    // The count is read before this round's update, so the checks below use the
                    // value from before this sample.
                    int checkCount = CallQualityStatisticMgr.getInstance().getCheckCount();
                    CallQualityStatisticMgr.getInstance().updateStatistics(DTCall.this, statistics);
                    CallQualityStatisticMgr.getInstance().evaluate(DTCall.this, statistics);
                    boolean noPacketReceived = false;
                    if (checkCount == 10) {
                        noPacketReceived = CallQualityStatisticMgr.getInstance().isNoPacketReceived();
                    } else if (checkCount == 20) {
                        noPacketReceived = CallQualityStatisticMgr.getInstance().isNoPacketReceived();
                    } else if (checkCount == 30) {
                        noPacketReceived = CallQualityStatisticMgr.getInstance().isNoPacketReceived();
                    }
                    final ArrayList<ServerAddress> routeServerList = serverList;
                    final boolean promptNoPacket = noPacketReceived;
                    // Listeners are notified through mHandler, which belongs to the thread that
                    // constructed this call, not the executor thread.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < mCallListeners.size(); i++) {
                                mCallListeners.get(i).onServerRoutePathDetected(routeServerList);
                            }
                            if (promptNoPacket) {
                                TZLog.i(tag, "no packet received");
                                promptUserNoPacketsReceived();
                            }
                        }
                    });
                }
            }
        });
        // This runs at once and does not wait for the background evaluation.
        detectSignalStrength();
    }

    private void detectIsCorrectPstnCallTime() {
        // The correction is decided once. After it becomes 2, later calls change nothing.
        if (mCorrectionPstnCallTime == 0) {
            boolean isInBackground = DTApplication.getInstance().isInBackground();
            boolean isCallActivity = DTApplication.getInstance().getCurrentActivity() instanceof CallActivity;
            // It is set only for a connected call while the user is not looking at the call
            // screen.
            if (isCallConnected() && (isInBackground || !isCallActivity)) {
                mCorrectionPstnCallTime = 2;
            }
        }
    }
}
