/*
 * Runs one voice call session by wrapping a native call object (TZCallForJNI), tracking the call's
 * state, participants, timers and call record, and reporting each change to a list of
 * CallEventListener objects. An outgoing call starts with the no-argument constructor and
 * createCall, which may first wait for an RTC server ping result. It then reaches
 * createNativeCall, and a delay timer invites the target user. An incoming call starts from the
 * message constructor and then joinCall. Native callbacks such as onCallCreated, onCallJoined,
 * onCallConnected, onUserJoined and onUserLeft move mCallState and start or stop the DTTimer
 * fields; most of those timers use this object as listener and are told apart in onTimer by
 * reference. End paths such as endCall release the timers, destroy the native object, save the
 * CallRecord, unregister the broadcast receiver and restore audio settings, while mHandler carries
 * delayed checks and native-callback follow-ups onto the constructing thread.
 */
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
import me.elrania.app.im.call.NetwrokStatistics;
import me.syvovik.app.im.call.QueryRoutePath;
import me.syvovik.app.im.call.TZCallForJNI;
import me.syvovik.app.im.contact.DTContact;
import me.elrania.app.im.datatype.message.DTCallSignalMessage;
import me.syvovik.app.im.datatype.message.DtPstnCallCommonMessage;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.im.core.connect.NetworkMonitor;
import android.os.Environment;
import android.view.View;
import app.analytics.AnalyticsLogger;
import app.call.CallManager;
import app.call.PstnCall;
import app.call.PstnCallManager;
import app.conversation.Conversation;
import app.core.NotificationSettings;
import app.core.UnknownUserManager;
import app.dialog2.TitleTextButtonDialog;
import app.group.GroupUtils;
import app.resources.RawResIds;
import app.resources.StringIds;
import app.util.DebugLogger;
import app.util.VoiceQualityPrefs;
import java.io.File;
import me.elrania.app.im.notification.AudioResourceForNotification;
import me.elrania.app.im.notification.CustomNotificationItem;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import app.call.PrecallNetworkTest;
import app.util.NetworkUtil;
import app.util.AudioPlayerManager;
import app.util.DialogUtil;
import app.cache.store.CallHistoryManager;
import app.followlist.FollowListManager;
import app.invite.InviteFriendUtil;
import user.profile.UserProfileManager;
import app.ptt.PushToTalkManager;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import me.elrania.app.im.history.CallParticipantRecord;
import me.syvovik.app.im.datatype.DTFollowerInfo;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DTVoiceMailPickupCallMessage;
import org.json.JSONObject;
import app.call.PstnCallInfo;
import app.util.AudioUtility;
import app.util.ToolsForNotification;
import org.greenrobot.eventbus.EventBus;
import me.elrania.app.im.manager.AppConnectionManager;
import app.callhistory.db.CallHistoryDb;
import app.call.recording.CallRecordingController;
import app.call.feedback.CallQualityFeedbackMgr;
import app.core.ChatManager;
import app.util.ClockUtil;
import app.util.MessageTools;
import app.util.LocalInfoPrefs;
import app.analytics.EventTracker;
import app.data.setting.CallStateHolder;
import app.galderia.GaldeRiaNumberManager;
import dialog.action.ShowNoticeDialogAction;
import dialog.action.DialogActionQueue;
import dialog.action.OpenConversationAction;
import dialog.action.ShowOtherDialogAction;
import me.elrania.app.im.datatype.BOOL;
import me.elrania.app.im.util.PhoneNumberParser;
import android.content.ComponentName;
import android.os.IBinder;
import app.data.setting.NamedCallbackHolder;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import app.conversation.ConversationUtil;
import app.util.VibratorHelper;

/**
 * One instance acts as the native call's callback target, the listener of its own timers and of
 * its NoResponseTracker invitations, the group-created listener of CallGroupHandler and the
 * ServiceConnection for CoreService. Several of these interfaces are reached through the same
 * methods, so a native event and a timer can both end up in onCallJoined, cancelCall or
 * endCallByUser. The object is also registered as an EventBus subscriber while createCall waits
 * for a ping result, and onCallEnded unregisters it.
 */
@KeepName
public class DTCall implements DTTimer.OnTimerListener, NoResponseTracker.TimeoutListener,
        GroupCreatedListener, ServiceConnection, TZCallForJNI.NativeCallback, TZCallForJNI.Listener,
        TZCallForJNI.JniCallback, TZCallForJNI.CallbackListener,
        TZCallForJNI.NativeCallListener {

    public static String tag = "DTCall";

    /**
     * createCall starts an outgoing call at CALLING and the message constructor starts an incoming
     * one at INCOMING. joinCall sets ANSWERING, onCallConnected sets CONNECTED, and holdCall and
     * resumeCall switch between ONHOLD and CONNECTED. handlePstnCallEnded sets WILL_END before a
     * delayed end, and a lost server link gives DISCONNECTED and then RECONNECTING once rejoinCall
     * runs. endCall and dimissIncomingCall finish at ENDED. isCallConnected accepts only CONNECTED
     * and ONHOLD, while isCallInProgress also accepts RECONNECTING and DISCONNECTED.
     */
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

    /**
     * Holds the remote user ids now in the call. Both onUserJoined overloads add to it without
     * duplicates, onUserLeft removes from it, and release and cleanUpCall clear it. The local user
     * is never in it, which is why getUserCountInCall adds one. When it reaches two entries,
     * mIsGroupCall is set and stays set.
     */
    public ArrayList<Long> mUsersInCall;

    /**
     * Several end paths (redial, endCurrentCallEndAnswerNewCall, cancelCall) clone or clear this
     * list around endCall, so the listeners miss endCall's own notifications and the list can be
     * restored afterwards. close() clears it too.
     */
    public ArrayList<CallEventListener> mCallListeners;
    public CallState mCallState;
    /**
     * Holds the target of an outgoing call, a user or group id for free calls. For PSTN calls it
     * stays 0 until handlePstnCallRequestSuccessful stores the id the server returned, and
     * isPstnCallRequestSuccessful tests just that; redial sets it back to 0 for PSTN calls.
     */
    public long mCallingUserId;
    public String mCallingPhoneNumber;
    /**
     * transferToVoiceMail sets this before joinCall, so nativeInit receives it. pickupCall acts
     * only while it is true and clears it afterwards.
     */
    public boolean mTransferToVoiceMail;
    /**
     * Keeps the raw JSON text from the peer's user-info message. mTargetCallUserCountryCode takes
     * that JSON's "from" field, or for inbound calls the country code of the caller's number
     * parsed in onCallEnded, and the free-call feedback decision reads it.
     */
    public String mTargetCallUserInfo;
    public String mTargetCallUserCountryCode;
    /**
     * Holds the server session id, 0 until one exists. Outgoing calls get it from a successful
     * onCallCreated and incoming calls from the message. A zero value gates createNativeCall,
     * handlePstnCallRequestSuccessful, onReceiveLoginSuccessNotification and
     * sendCancelCallMessage; redial and handlePstnCallResultFailed set it back to 0.
     */
    public long mCallSessionId;
    public String mCallId;
    /**
     * Holds one NoResponseTracker for each outstanding invitation. addCallingCommand creates the
     * list lazily, so both null and empty mean nobody is being called, and the getters treat them
     * differently: getCallingUsers returns null only when the list was never created. callUser
     * registers this object as each tracker's timeout listener, and onTimeToCancelCall then
     * cancels the invitation.
     */
    public ArrayList<NoResponseTracker> mCallingCommands;
    public DTCallSignalMessage mIncomingCallMsg;
    /**
     * isGroupCall is true when this flag is set (two or more remote users have joined) or when a
     * group chat id is known. The flag is never cleared in this class.
     */
    public boolean mIsGroupCall;
    public long mGroupChatId;
    public boolean isRecording = false;

    /**
     * These are the values of mCallType. The is*Call methods and several branches compare
     * mCallType with the literal numbers rather than with these names, so renumbering would have
     * to change both.
     */
    public static final int CALL_TYPE_FREE_ELRANIA_CALL = 0;
    public static final int CALL_TYPE_PSTN_CALL = 1;
    public static final int CALL_TYPE_INBOUND_CALL = 2;
    public static final int CALL_TYPE_PSTN_CHANGE_TO_FREECALL = 3;

    /**
     * isCalleedNeedRequestToActiveSpeaker uses the same bound as a literal 8 when it counts group
     * members against the users already in the call.
     */
    public static final int MAX_USERCOUNT_INCALL = 8;

    /**
     * onCallSessionClosed ignores a close with this reason by comparing the literal 4008, so such
     * a close leaves the state and the timers untouched.
     */
    public static final int SERVER_INTERCONNECTION_DISCONNECTED = 4008;

    /**
     * Holds the server chosen by the RTC ping, either the cached best server in createCall or the
     * one from onEventMainThread. endCall copies its ip and detail text into the PSTN result or
     * the FreeCallInfo report.
     */
    public RtcServerListManager.BestServer mCurrentRtcServer;
    /**
     * Holds the wall-clock time of a successful onCallCreated. cancelCall compares it with the
     * current time to offer a voice message after more than 10 seconds of ringing on a free call.
     */
    public long mStartCallingTime;
    /**
     * endCall builds this only for one-to-one free, PSTN-to-free or inbound calls that ran more
     * than 2 seconds. onCallEnded then either hands it to the notice dialog or reports its JSON
     * form to the server.
     */
    public FreeCallInfo mDTCallConnectedInfo;
    public CoreService mService;

    public DtCallStateBubbleMessage callStateMsg;
    /**
     * Holds the no-packet redial dialog while it is on screen. Each of its buttons, its dismiss
     * listener and onCallEnded set it back to null, so a non-null value means the dialog is still
     * showing.
     */
    public Dialog mRedialDialog;
    public DtPstnCallCommonMessage msgStartRecord = null;

    /**
     * getmPtr() returns 0 when no native call exists, and almost every native* method receives
     * that pointer. doEndCall, doExitCall and handlePstnCallResultFailed call nativeDestroy and
     * cleanPtr, which sets it back to 0, and that lets createNativeCall or joinCall run nativeInit
     * again on the same object.
     */
    public TZCallForJNI dtCallJNI;
    /**
     * These timers are one-shot unless noted: create call 20 s, join call 20 s, RTC ping 4 s, call
     * time 1 s repeating, dismiss incoming 60 s, pickup resend 10 s, delay before inviting
     * (mDealyMillisecondsTimeToCallUser), busy end 3 s, record volume 200 ms repeating, end call
     * 60 s, user-in-call check 10 s, and group join request 3 s. Each destroy or stop helper stops
     * its timer and sets the field to null, because onTimer finds the branch by comparing
     * references.
     */
    public DTTimer mCreateCallTimer;
    public DTTimer mJoinCallTimer;
    public DTTimer mRtcPingResultTimer;
    public DTTimer mUpdateCallTimeTimer;
    public DTTimer mDismissIncomingCallTimer;
    public DTTimer mSendPickupCallMessageTimer;
    public DTTimer mDelayCallUserTimer = null;
    public DTTimer mLeaveVoiceMessageTimer = null;
    public DTTimer mEndCallCauseOfBusyTimer = null;
    public DTTimer mCheckRecordVolumeTimer;
    public DTTimer mEndCallTimer = null;
    public DTTimer mCheckUserInCallTimer = null;
    public DTTimer mRequestToJoinGroupCallTimer = null;
    /* 通话开始时间: 收到第一个otheruserjoin的时刻 */
    public long mCallStartTimeMillis = 0;
    /* 通话结束时间 */
    public long mCallEndTimeMillis = 0;
    /**
     * saveCallRecord writes this into the record, and getCallRecord copies it for PSTN calls when
     * it is not 0.
     */
    public long mTransactionId = 0;

    /**
     * The Handler is bound to the looper of the thread that constructs the call, and the
     * no-argument constructor creates it again. Native callbacks post work to it, for example
     * handleCreateCallFailed and the rejoin steps, and so do the delayed checks of 3, 60 and 1
     * seconds.
     */
    public Handler mHandler = new Handler();

    /**
     * The contact overload of onUserJoined sets this to true, and onUserDisconnected sets it to
     * false for one-to-one calls. The 1 s call-time timer does nothing while it is false, so the
     * notification, listener ticks and quality checks pause while the peer is away.
     */
    public boolean mNeedUpdateCallTime = false;
    /**
     * setRemoteUserInAnotherCall sets this only for the one-to-one peer. release, rejoinCall and a
     * join in a group call clear it, and isRemoteUserInAnotherCall always reports false for group
     * calls.
     */
    public boolean mIsRemoteUserInAnotherCall = false;
    /**
     * Holds the ids, as strings, of users reported as having answered. Adding an id twice keeps
     * one entry, onUserLeft removes the id and onCallConnected clears the whole list.
     */
    public ArrayList<String> mAnswerCallUsers = new ArrayList<String>();

    /**
     * onCallConnected creates this counter only the first time, so a reconnect does not restart
     * the duration. getCallEllapsedTime returns 0 while it is null, and redial resets it and sets
     * it to null.
     */
    public ElapsedTimer mCallTickCount;

    /**
     * onCallConnected creates this only when this side is the host, seeding it with every user
     * already in the call. Without it, the participant updates in callUser, the cancel methods,
     * onUserJoined and onUserLeft are skipped.
     */
    public CallParticipantList mCallParticipantsMgr;
    /**
     * handleUserJoiningCall creates this lazily when a joining user has to be added to a group, or
     * when the host of a groupless group call creates one. Its group-created callback arrives at
     * onGroupCreated.
     */
    public CallGroupHandler mGroupHandler;
    public ContactListItemModel mContact;
    public DialtonePlayer mPstnCallDialtonePlayer;
    public AudioPlayer mAudioPlayer;
    public WakeLockHelper mProximity = null;

    public boolean mIsSelfMuted = false;
    public boolean mIsSpeakerOpened = false;
    /**
     * Holds the stream volume before checkCallVolume raised it, and -1 until then.
     * restoreCallVolume writes it back only when the current volume still equals the raised value.
     */
    public int mSavedVolume = -1;
    /**
     * onCallFailed sets this. onCallEnded then skips the PSTN and free-call feedback branches for
     * the failed call.
     */
    public boolean mIsCallFailed = false;
    /**
     * Counts the join attempts. joinCall and rejoinCall increment it, a successful onCallJoined
     * resets it to 0, and a failed onCallJoined gives up once it is 2 or more. Starting from
     * joinCall, the first failure finds 1 and rejoins (now 2), and the second failure finds 2 and
     * ends the call.
     */
    public int mRetryJoinCallTimes = 0;
    public boolean mIsLeaveVoiceMessageEverPresented = false;
    public String mCallerPhoneNumber = "";// PSTN
    /**
     * initWithIncomingCallMsg also sets 2 for isFromPgs messages and 3 for PSTN-to-free calls,
     * while setIsPstnCall only ever sets 1.
     */
    public int mCallType = 0;// 0 DTCall, 1 PstnCall
    /**
     * Marks a test call. It skips the PSTN dialtone, the service binding, the active-call
     * notification, the no-packet prompt and the whole dialog and feedback block of onCallEnded,
     * and endCallByUser saves the record only when this flag is false.
     */
    public boolean mIsPostCallTest = false;
    /**
     * Holds the highest record-stream volume sampled every 200 ms during PSTN calls. Sampling
     * stops once it exceeds 1, and onCallEnded logs a low-volume event when it is 1 or less.
     */
    public int mMaxVolume = 0;
    public boolean mForceUseTcp = false;
    /**
     * onCallCreated captures both values so that detectSignalStrength can compare the network type
     * and signal level at creation with the current ones.
     */
    public int mNetworkTypeOnCreate = 0;
    public int mSignalLevelOnCreate = 0;
    /**
     * Holds the chosen RTC server id. createCall clears it and adds a cached best server, and
     * onEventMainThread adds a ping result only while the list is empty, so it holds at most one
     * id. A non-empty list lets doCreateCall create the native call at once.
     */
    public ArrayList<Long> mRtcServerList = new ArrayList();
    public boolean isregisterReceiver = false;
    /**
     * Sends the five connection broadcasts registered in subscribeNetworkChangeEvent to the
     * matching private handlers. The no-argument constructor replaces this instance with an
     * equivalent one before commonInit registers it, while the message constructor registers this
     * one.
     */
    public BroadcastReceiver mBoradcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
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

    /**
     * Holds extra seconds added to the displayed and saved call length.
     * detectIsCorrectPstnCallTime sets it to 2 once if the call is connected while the call screen
     * is not in front, and endCall sets it back to 0 after the record is saved. For example, 30
     * ticked seconds are shown and saved as 32.
     */
    public int mCorrectionPstnCallTime = 0;
    public String mCallHostId;

    /**
     * Holds the motion copied into the CallRecord when getCallRecord first builds it. It stays
     * UNDEFINED until createCall (CALL_OUT), joinCall (CALL_IN) or cancelCall (CALL_CANCELED) sets
     * it.
     */
    public CallMotion mCallRecordType;
    public CallRecord mCallRecord;

    /**
     * Sets the delay in milliseconds between a successful onCallCreated and the first invitation.
     * It is 2000 by default, redial sets 5000 for PSTN calls, and onCallCreated forces 1000 for
     * group calls.
     */
    public int mDealyMillisecondsTimeToCallUser = 2000;

    /**
     * createCall sets this when the device config enables the rate dialog feature. doCreateCall
     * then waits for an RTC ping result, or the 4 s timeout, before it creates the native call.
     */
    public boolean mIsRtcServerPingEnabled = false;
    public boolean mIsHost;

    /**
     * createCheckPstnCallStreamVolumeTimer creates this 100 ms polling timer, which has its own
     * listener and so does not go through onTimer.
     */
    public DTTimer mCheckPstnStreamVolumeTimer;
    public boolean mIsSpeaker = true;

    /**
     * Builds an outgoing call object. It creates the native wrapper and registers this object as
     * its callback, resets every field, registers the connection receiver through commonInit and
     * marks the application as having an active call. No native call exists yet; createCall starts
     * one.
     */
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
                if (intent.getAction().equals(BroadcastActions.LOGIN_SUCCESS)) {
                    onReceiveLoginSuccessNotification();
                } else if (intent.getAction().equals(BroadcastActions.CONNECTED)) {
                    onReceiveConnectedWithServerNotification();
                } else if (intent.getAction().equals(BroadcastActions.DISCONNECTED)) {
                    onReceiveDisconnectedNotificaiton();
                } else if (intent.getAction().equals(BroadcastActions.CONNECT_FAILED)) {
                    onReceiveConnectedFailNotification();
                } else if (intent.getAction().equals(BroadcastActions.LOGIN_FAILED)) {
                    onReceiveLoginedFailNotification();
                }
            }
        };
        mIsHost = false;
        mCallStartTimeMillis = 0L;
        mCallEndTimeMillis = 0L;
        mCorrectionPstnCallTime = 0;
        setCallRecordType(CallMotion.UNDEFINED);
        // Must come after the receiver is reassigned above, because commonInit registers whatever
        // mBoradcastReceiver holds at that moment.
        commonInit();
        DTApplication.getInstance().setHasActiveCall(true);
    }

    /**
     * Sets the end time only while it is still 0, so the first of endCall, endCallByUser, redial
     * or endCurrentCallEndAnswerNewCall to run fixes it. redial and initWithIncomingCallMsg set it
     * back to 0 when a new session starts on the same object.
     */
    private void assignCallEndTime() {
        if (mCallEndTimeMillis == 0L) {
            mCallEndTimeMillis = new Date().getTime();
        }
    }

    /**
     * Clears the pending reminder flag the first time it finds it set, even when a bound number
     * exists, so the bind-phone secretary message is posted at most once per pending flag, and
     * only when no number is bound.
     */
    private void checkAndSendBindPhoneMessage() {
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
        // Saved before any change so that restoreCallVolume can put the original level back.
        mSavedVolume = curVolume;
        TZLog.i(tag, String.format("max volume(%d) curVolume(%d)", maxVolume, curVolume));
        // Integer division: a maximum of 15 gives 15/2 = 7, plus 1 = 8. A current volume of 5 is
        // raised to 8, while 8 or more is left alone. restoreCallVolume recomputes this same value
        // to tell whether the volume is still the raised one.
        int minVolume = maxVolume / 2 + 1;
        if (curVolume < minVolume) {
            audioManager.setStreamVolume(TpClient.getVolumeMode(), minVolume, 0);
        }
    }

    // Shows the Mediabrix ad every third call when the user has never purchased.
    private void checkIfNeedShowMediabrixAd() {
        // Returns unless the current network type equals 16 and the ad manager's US-user
        // eligibility check passes.
        if (DTSystemContext.getNetworkType() != 16) {
            return;
        }
        if (!MediabrixManager.isUsUserEligible()) {
            return;
        }
        long totalCallCount = AppInfo.getInstance().getFreeCallCount() + AppInfo.getInstance().getPstnCallCount();
        TZLog.d(tag, "checkIfNeedShowMediabrixAd Total call count = " + totalCallCount);
        // Zero is excluded, so counts of 3, 6 and 9 qualify while 0, 4 and 5 do not. The count
        // adds free and PSTN calls together.
        if (totalCallCount > 0 && totalCallCount % 3 == 0) {
            TZLog.d(tag, "is us user " + DtUtil.isUSUser() + " ever iap + " + AppInfo.getInstance().hasEverPurchased());
            if (!AppInfo.getInstance().hasEverPurchased()) {
                DTActivity activity = DTApplication.getInstance().getDtActivity();
                // Shows the ad at once only when a DTActivity is in front, the app is in the
                // foreground and that activity is not the call screen; otherwise the action is
                // queued. Both branches first return when ad blacklist entry 28 is set.
                if (activity != null && !DTApplication.getInstance().isInBackground()
                        && !(activity instanceof CallActivity)) {
                    if (AdConfig.getInstance().isInBlackList(28)) {
                        return;
                    }
                    MediabrixManager.getSharedManager().showViews(activity, false);
                } else {
                    TZLog.d(tag, "current is call activity");
                    if (AdConfig.getInstance().isInBlackList(28)) {
                        return;
                    }
                    // Show the ad once another activity is in front
                    DialogAction showAdAction = new DialogAction() {
                        @Override
                        public void show(Activity activity) {
                            MediabrixManager.getSharedManager().showViews(activity, false);
                        }
                    };
                    DialogActionQueue.getInstance().enqueue(showAdAction);
                }
            }
        }
    }

    /**
     * Both constructors call this. redial and endCurrentCallEndAnswerNewCall call
     * subscribeNetworkChangeEvent again themselves, because the close() inside endCall unregisters
     * the receiver.
     */
    private void commonInit() {

        mCallListeners = new ArrayList<CallEventListener>();
        mUsersInCall = new ArrayList<Long>();

        subscribeNetworkChangeEvent();
    }

    /**
     * Starts a 20 s one-shot timer. If no join result arrives, onTimer calls onCallJoined with -1,
     * so a silent join is handled like a failed one and goes through the same retry limit.
     */
    private void createJoinCallTimer() {
        mJoinCallTimer = new DTTimer(20000L, false, this);
        mJoinCallTimer.start();
    }

    // Creates the native call and starts the create-call timer.
    private void createNativeCall() {
        // Runs only when neither a native object nor a session exists. Repeated triggers (the
        // login broadcast, the ping result, the ping timeout, a PSTN request success) therefore
        // cannot create a second call; otherwise this only logs.
        if (dtCallJNI.getmPtr() == 0 && mCallSessionId == 0) {
            // Create RTC call
            TZLog.i(tag, "Begin createNativeCall isPstnCall=" + isPstnCall());
            // The setters that follow all pass getmPtr(), so they must run after nativeInit has
            // produced the pointer.
            dtCallJNI.nativeInit(TpClient.getInstance().getNativeClientPtr(), isPstnCall());
            checkIfEnableRudp();

            // shouldForceUseTcp also records its decision in mForceUseTcp, which endCall later
            // copies into the free-call report.
            if (shouldForceUseTcp()) {
                TZLog.i(tag, "Force using tcp");
                setLosslessPacketDelivery(true);
            }

            boolean UsingHighQualityVoice = false;
            // Codec versions 0 and 1 keep the standard voice. Only values above 1 switch to high
            // quality.
            if (AppInfo.getInstance().getCodecVersionCode() > 1) {
                TZLog.i(tag, "Using high quality voice codecVersionCode: " + AppInfo.getInstance().getCodecVersionCode());
                UsingHighQualityVoice = true;
            }

            setUsingHighQualityVoice(UsingHighQualityVoice);

            // For free calls the target may be a group; its id is passed to native, and its
            // conversation is loaded or built from the group model before the call, so later
            // lookups by id can find it.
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
                            GroupModel group = ContactDataMgr.getInstance().getGroupById
                                    (mCallingUserId);
                            ConversationManager.getInstance().getGroupConversationFromModel
                                    (String.valueOf(mCallingUserId), group);
                        } else {
                            ConversationManager.getInstance().getConversationOrLoad
                                    (String.valueOf(mCallingUserId));
                        }
                    }

                }
            }

            for (CallEventListener listener : mCallListeners) {
                listener.onCallVideoStarted(this);
            }

            // If onCallCreated does not arrive within 20 s, onTimer runs handleCreateCallFailed,
            // which notifies onCallBusy and cancels the call. onCallCreated destroys this timer as
            // soon as it arrives.
            mCreateCallTimer = new DTTimer(20000L, false, this);
            mCreateCallTimer.start();

            boolean enableVad = false;

            // Free and PSTN-to-free calls read device feature 2 and other calls read feature 1.
            // Native receives the negation as a "VAD disabled" flag, so an active feature turns
            // VAD on.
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
            // Capture is on only when the control flag has the value-2 bit set; the packets are
            // written under the log directory.
            boolean needCapture = needCaptureVoicePacket(AppConfig.getInstance().getCallCtrlFlag());
            TZLog.i(tag, " callCtrl flag = " + AppConfig.getInstance().getCallCtrlFlag() + " needCapture = "
                    + needCapture);
            if (needCapture) {
                String captureFilePath = TZLog.getLogDirPath() + "Elrania";
                dtCallJNI.nativeCaptureVoicePacket(dtCallJNI.getmPtr(), captureFilePath);
            }
            TZLog.i(tag, "End createNativeCall isPstnCall=" + isPstnCall());
        } else {
            TZLog.e(tag, String.format("dtCallJNI.getmPtr()(%d) or CallSessionId(%d) is not 0",
                    dtCallJNI.getmPtr(), mCallSessionId));
        }
    }

    /**
     * Each destroy helper here stops its timer and sets the field to null, and does nothing when
     * no timer exists, which lets release call them all unconditionally.
     */
    private void destroyRequestJoinGroupCallTimer() {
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

    /**
     * When mobile data is enabled, RUDP is turned off whatever the device config says; otherwise
     * DeviceConfigManager decides. The setting is applied to the shared TpClient instance.
     */
    private void checkIfEnableRudp() {
        if (NetworkMonitor.Companion.getInstance().isMobileDataEnabled()) {
            // RUDP is not used on 2G networks
            TZLog.i(tag, "checkIfEnableRudp is 2G network");
            TpClient.getInstance().setClientMcsRUDPEnabled(false);
        } else {
            boolean enableRudp = DeviceConfigManager.getInstance().isRudpEnabled();
            TpClient.getInstance().setClientMcsRUDPEnabled(enableRudp);
            TZLog.i(tag, "checkIfEnableRudp isRudpEnabled = " + enableRudp);
        }
    }

    /**
     * Unlike doEndCall, this neither destroys the native object nor clears the pointer, so
     * rejoinCall can pass the same pointer right after it. It also empties mUsersInCall, because
     * everyone rejoins.
     */
    private void cleanUpCall() {
        dtCallJNI.nativeCleanupCall(dtCallJNI.getmPtr());
        mUsersInCall.clear();
    }


    /**
     * Starts after the PSTN side sets its expected codec and polls the playback volume every 100
     * ms. The first sample of 1 or more, or an elapsed time over 80, stops the local dialtone and
     * the polling, so the dialtone plays until remote audio arrives. It returns early if polling
     * is already running.
     */
    private void createCheckPstnCallStreamVolumeTimer() {
        TZLog.d(tag, "createCheckPstnCallStreamVolumeTimer");
        if (null != mCheckPstnStreamVolumeTimer) {
            return;
        }
        mCheckPstnStreamVolumeTimer = new DTTimer(100, true, new DTTimer.OnTimerListener() {

            @Override
            public void onTimer(DTTimer timer) {
                int volPercent = dtCallJNI.nativeGetPlayStreamVolume(dtCallJNI.getmPtr());
                if (volPercent >= 1) {
                    TZLog.i(tag, "createCheckPstnCallStreamVolumeTimer volume >= 1");
                    destroyCheckPstnCallStreamVolumeTimer();
                    stopAudioPlayer();
                }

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
        // Statistics and the route path are read here, on the calling thread and through the
        // native pointer. Evaluation then runs on TaskExecutor, and the listener callbacks and any
        // dialog are posted back through mHandler.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (statistics != null) {
                    ArrayList<ServerAddress> serverList = null;
                    if (routePath != null && !routePath.getServerRoutePath().isEmpty()) {
                        serverList = CallUtil.parseServerRoutePath(routePath.getServerRoutePath());
                    }
                    // The count is read before this round's update, and the no-packet test runs
                    // only when that value is 10, 20 or 30. promptUserNoPacketsReceived still
                    // shows its dialog only once while isPromptPending is set.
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
        detectSignalStrength();
    }

    /**
     * Applies the correction only once, since it checks for 0 first, and only while the call is
     * connected with the app in the background or showing an activity other than CallActivity.
     * After that the value stays 2 until endCall resets it.
     */
    private void detectIsCorrectPstnCallTime() {
        if (mCorrectionPstnCallTime == 0) {
            boolean isInBackground = DTApplication.getInstance().isInBackground();
            boolean isCallActivity = DTApplication.getInstance().getCurrentActivity() instanceof CallActivity;
            if (isCallConnected() && (isInBackground || !isCallActivity)) {
                mCorrectionPstnCallTime = 2;
            }
        }
    }


    /**
     * release runs first so that no timer can fire into a half-destroyed call. The pointer check
     * makes a second call do nothing native, because cleanPtr sets the pointer to 0.
     */
    private void doEndCall() {
        release();
        if (dtCallJNI.getmPtr() != 0) {
            dtCallJNI.nativeEndCall(dtCallJNI.getmPtr());
            TZLog.d(tag, "destroy call object");
            dtCallJNI.nativeDestroy();
            dtCallJNI.cleanPtr();
        }
    }

    /**
     * Works like doEndCall but calls nativeExitCall instead of nativeEndCall; only
     * exitCallWithoutSavingRecord uses it.
     */
    private void doExitCall() {
        release();
        if (dtCallJNI.getmPtr() != 0) {
            dtCallJNI.nativeExitCall(dtCallJNI.getmPtr());
            dtCallJNI.nativeDestroy();
            dtCallJNI.cleanPtr();
        }

    }


    /**
     * Used by handleTelephonyCallConnected for a connected one-to-one call. Listeners are notified
     * through onCallHangup after the state is ONHOLD, and resumeCall reverses both.
     */
    private void holdCall() {
        dtCallJNI.nativeHoldCall(dtCallJNI.getmPtr());
        mCallState = CallState.ONHOLD;
        for (CallEventListener listener : mCallListeners) {
            listener.onCallHangup(this);
        }
    }


    /**
     * A device locale with country CN picks the zh-rCN file name. The directory is the external
     * ringtones folder, or the internal files folder when external storage is unavailable. The
     * path is passed to DialtonePlayer together with a raw resource id.
     */
    private String getDialgtonePath() {
        String country = DTApplication.getInstance().getResources().getConfiguration().locale.getCountry();
        TZLog.d(tag, "getDialgtonePath country = " + country);
        String filename;
        if (org.apache.commons.lang.StringUtils.equals(country, "CN")) {
            filename = "psntCallDialtone-zh-rCN.pcm";
        } else {
            filename = "psntCallDialtone.pcm";
        }
        File exDirPath = DTApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_RINGTONES);
        String internalPath = exDirPath == null ? DTApplication.getInstance().getFilesDir().getAbsolutePath() : exDirPath.getAbsolutePath();
        return internalPath + "/" + filename;
    }

    /**
     * PSTN calls use DialtonePlayer, skipped for test calls, while other calls loop an AudioPlayer
     * on the dialtone resource. stopAudioPlayer stops either one, and onCallConnected or the PSTN
     * volume poll call it.
     */
    private void playDialtone() {
        TZLog.d(tag, "Begin play dialtone");

        if (isPstnCall()) {
            if (!mIsPostCallTest) {
                mPstnCallDialtonePlayer = new DialtonePlayer(getDialgtonePath(), RawResIds.pstn_call_dialtone, 8);
                mPstnCallDialtonePlayer.play();
            }
        } else {
            TZLog.d(tag, "playDialtone create MediaPlayer");
            mAudioPlayer = new AudioPlayer(DTApplication.getInstance(), RawResIds.dialtone);
            mAudioPlayer.setLooping(true);
            mAudioPlayer.play(false);
        }

        TZLog.i(tag, "Play dialtone ");
    }

    /**
     * Creates a player only when none exists, so a repeated call logs "no_ringtone" and leaves the
     * current ringing alone. A system-ringtone setting plays its resource; otherwise the custom
     * file plays, falling back to the system resource of notification item type 3 when the file is
     * missing or is a directory.
     */
    private void playRingtonePhoneCall() {
        if (mAudioPlayer == null) {
            CustomNotificationItem customNotificationItem = NotificationSettings.getInstance().getCustomItem();

            if (customNotificationItem.audioResourceForNotification.mAudioResourcesType == AudioResourceForNotification.AudioResourcesType.SystemRingtone) {

                mAudioPlayer = new AudioPlayer(DTApplication.getInstance(),
                        customNotificationItem.audioResourceForNotification.mSystemAudioMetaData.res);
                mAudioPlayer.setLooping(true);
                mAudioPlayer.play(true);
                AnalyticsLogger.getInstance().logEventFull("ringtone", "sys_ringtone ", null, 0l);
            } else {

                File customRingTone = new File(customNotificationItem.audioResourceForNotification.mCustomAudioMetaData.path);
                if (!customRingTone.exists() || customRingTone.isDirectory()) {
                    mAudioPlayer = new AudioPlayer(DTApplication.getInstance(),
                            NotificationSettings.getInstance().getItemByType(3).audioResourceForNotification.mSystemAudioMetaData.res);
                    AnalyticsLogger.getInstance().logEventFull("ringtone", "default_ringtone ", null, 0l);
                } else {
                    mAudioPlayer = new AudioPlayer(DTApplication.getInstance(), customNotificationItem.audioResourceForNotification.mCustomAudioMetaData.path);
                    AnalyticsLogger.getInstance().logEventFull("ringtone", "custom_ringtone ", null, 0l);
                }
                mAudioPlayer.setLooping(true);
                mAudioPlayer.play(true);
            }
            TZLog.i(tag, "playRingtonePhoneCall create MediaPlayer");

        } else {
            AnalyticsLogger.getInstance().logEventFull("ringtone", "no_ringtone ", null, 0l);
        }
    }

    /**
     * Returns without a dialog for test calls, for non-PSTN calls, when a prompt is already
     * pending, or when the app is not in front. Once the dialog is shown, the pending flag is set
     * so later no-packet checks do not stack more dialogs.
     */
    private void promptUserNoPacketsReceived() {
        if (mIsPostCallTest) {
            return;
        }

        if (!isPstnCall()) {
            TZLog.d(tag, "promptUserNoPacketsReceived not pstn call and freedingtone call");
            return;
        }
        if (CallQualityStatisticMgr.getInstance().isPromptPending()) {
            TZLog.d(tag, "promptUserNoPacketsReceived is prompted");

            return;
        }
        Activity activity = DTApplication.getInstance().getDtActivity();

        if (activity != null && !DTApplication.getInstance().isInBackground()) {
            TZLog.i(tag, "show redial dialog to user");
            String message = activity.getResources().getString(StringIds.pstn_call_no_packet_hint);
            String redial = activity.getResources().getString(StringIds.pstn_call_redial);
            String continueStr = activity.getResources().getString(StringIds.btn_continue);
            String title = activity.getResources().getString(StringIds.warning);
            final TitleTextButtonDialog dlg = new TitleTextButtonDialog(activity,
                    title,
                    message,
                    redial,
                    continueStr);

            mRedialDialog = dlg;

            dlg.show();
            dlg.setDismissListener(new TitleTextButtonDialog.DismissListener() {
                @Override
                public void onDismiss(Dialog dialog) {
                    TZLog.i(tag, "on redial dialog stop");
                    mRedialDialog = null;
                }
            });

            String category = (isPstnCall() && isFreeElraniaCall()) ? "freecall" : "pstncall";

            // The left button redials, then dismisses. Every button and the dismiss listener set
            // mRedialDialog to null, so onCallEnded only dismisses a dialog that is still open.
            dlg.setLeftListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TZLog.d(tag, "redial ");
                    redial();
                    dlg.dismiss();
                    mRedialDialog = null;
                    AnalyticsLogger.getInstance().logEventWithDetails("pstn_call", "redial_dialog_redial", category, 0L);

                }
            });

            dlg.setRightListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsLogger.getInstance().logEventWithDetails("pstn_call", "redial_dialog_continue", category, 0L);
                    dlg.dismiss();
                    mRedialDialog = null;
                }
            });

            dlg.setCloseListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsLogger.getInstance().logEventWithDetails("pstn_call", "redial_dialog_close", category, 0L);
                    dlg.dismiss();
                    mRedialDialog = null;

                }
            });

            CallQualityStatisticMgr.getInstance().setPromptPending(true);
            AnalyticsLogger.getInstance().logEventWithDetails("pstn_call", "show_redial_dialog", category, 0L);
        }
    }


    /**
     * Restarts the call on the same object. It ends the old session while the listeners are set
     * aside, saves the old record, re-registers the receiver, and then runs createCall again and
     * brings the call screen forward if another activity is in front.
     */
    private void redial() {
        TZLog.i(tag, "begin redial isPstnCall = " + isPstnCall());
        if (isPstnCall()) {
            // The PSTN user id belongs to the old session. Setting it to 0 makes createCall store
            // 0, and the new native call waits for handlePstnCallRequestSuccessful after
            // pstnCall.redial().
            mCallingUserId = 0;
        }

        mCallSessionId = 0L;
        assignCallEndTime();
        if (mCallTickCount != null) {
            mCallTickCount.reset();
            mCallTickCount = null;
        }


        // Listeners see the local user leave (onParticipantLeft with the own number) before they
        // are detached from the list.
        for (CallEventListener listener : mCallListeners) {
            listener.onParticipantLeft(this, Long.valueOf(AppInfo.getInstance().getUserNumber()));
        }
        ArrayList<CallEventListener> listeners =
                (ArrayList<CallEventListener>) mCallListeners.clone();
        mCallListeners.clear();

        stopAudioPlayer();

        assignCallEndTime();
        // Uses the current trackers to cancel any users still ringing; removeAllCallingCommands
        // then stops their timeouts.
        sendCancelCallMessageToUsers(getCallingUsers());


        removeAllCallingCommands();
        // Must run before doEndCall, since getNetwrokStatistics reads through the native pointer
        // that doEndCall clears.
        CallQualityStatisticMgr.getInstance().endStatistic(getNetwrokStatistics());
        doEndCall();
        saveCallRecord();
        mCallListeners.addAll(listeners);
        subscribeNetworkChangeEvent();

        if (isPstnCall()) {
            PstnCall pstnCall = PstnCallManager.getInstance().getInternetCall();
            DebugLogger.logObject("pstnCall should not be null", pstnCall);
            if (pstnCall == null) {
                return;
            }
            pstnCall.redial();
            // The longer 5 s delay is read in onCallCreated, so the first invitation of the
            // redialed PSTN call goes out 5000 ms after the session is created.
            mDealyMillisecondsTimeToCallUser = 5 * 1000;
        }

        {
            // Start and end times are set back to 0 so that assignCallEndTime and
            // getCallDurationMillis measure the new session.
            mCallStartTimeMillis = 0;
            mCallEndTimeMillis = 0;

            createCall(mCallingUserId);
        }

        for (CallEventListener listener : mCallListeners) {
            listener.onCallDialing(this);
            listener.onCallVideoStarted(this);
        }
        DTActivity activity = DTApplication.getInstance().getDtActivity();
        if (activity != null) {
            if (!(activity instanceof CallActivity)) {
                CallManager.getInstance().startCallActivity();

            }


        }


        TZLog.i(tag, "begin redial");

    }


    /**
     * Rejoins on the existing native pointer, counts the attempt against the limit of 2 checked in
     * onCallJoined, and arms a new 20 s join timer. The peer's busy flag is cleared because the
     * peer may have changed state.
     */
    private void rejoinCall() {
        dtCallJNI.nativeRejoinCall(dtCallJNI.getmPtr());

        mRetryJoinCallTimes += 1;
        createJoinCallTimer();
        mIsRemoteUserInAnotherCall = false;

    }

    /**
     * PSTN invitations need the server-assigned user id that handlePstnCallRequestSuccessful
     * stores, so a nonzero value marks the request as accepted.
     */
    private boolean isPstnCallRequestSuccessful() {


        return mCallingUserId != 0;
    }


    /**
     * Acts only on free calls. The joining user is resolved from contacts, or through
     * UnknownUserManager when unknown. With a group id, group type bits 1 and 6 and other types
     * decide whether to add the user to that group. Without one, the host of a group call creates
     * a group from mUsersInCall on the first joiner and adds later joiners.
     */
    private void handleUserJoiningCall(DTContact user) {
        if (isFreeElraniaCall()) {

            DTContact contact = ContactUtil.lookupContact(user.getUserId());

            if (contact == null) {
                UnknownUserManager.getInstance().updateContact(user);
                contact = UnknownUserManager.getInstance().getContact(user.getUserId());
            }

            for (CallEventListener listener : mCallListeners) {
                listener.onParticipantMuted(this, contact.getUserId());
            }
            if (mGroupChatId != 0) {

                //add user to Group
                int groupType = GroupUtils.getGroupTypeBits(mGroupChatId);
                DTContact groupContact = ContactUtil.lookupContact(mGroupChatId);
                boolean isUserInGroup = ContactUtil.isUserInGroup(contact.getUserId(), groupContact);

                // Type 1 adds any non-member. Type 6 adds one only when the local user owns the
                // group. Other types also count the user as a member when the group conversation
                // lists them, which avoids a duplicate add.
                if (groupType == 1) {
                    if (groupContact != null && !isUserInGroup) {
                        TZLog.d(tag, String.format("Add user(%d into group ", contact.getUserId()));
                        if (mGroupHandler == null) {
                            mGroupHandler = new CallGroupHandler(mGroupChatId);
                            mGroupHandler.setListener(this);
                        }

                        mGroupHandler.addContactToGroup(contact);
                    }
                } else if (groupType == 6) {
                    if (groupContact != null && !isUserInGroup) {
                        GroupModel model = ContactDataMgr.getInstance().getGroupById(mGroupChatId);
                        if (model != null && model.getGroupOwnerId() == Long.valueOf(AppInfo.getInstance().getUserNumber()).longValue()) {//if protected group and current user is the group owner, add the user to the group
                            TZLog.d(tag, String.format("Add user(%d) into group protect new group ", contact.getUserId()));
                            if (mGroupHandler == null) {
                                mGroupHandler = new CallGroupHandler(mGroupChatId);
                                mGroupHandler.setListener(this);
                            }
                            mGroupHandler.addContactToGroup(contact);
                        }
                    }
                } else {
                    if (!isUserInGroup) {
                        Conversation con = ConversationManager.getInstance().getConversationById(String.valueOf(mGroupChatId));
                        if (con == null) {
                            TZLog.e(tag, "handleUserJoiningCall con is null");
                        } else {
                            isUserInGroup = con.hasMember(String.valueOf(contact.getUserId()));
                        }
                    }
                    if (!isUserInGroup) {
                        if (mGroupHandler == null) {
                            mGroupHandler = new CallGroupHandler(mGroupChatId);
                            mGroupHandler.setListener(this);
                        }
                        mGroupHandler.addContactToGroup(contact);
                    }
                }
            } else if (isGroupCallHost() && isGroupCall()) {
                if (mGroupHandler == null) {
                    mGroupHandler = new CallGroupHandler(0L);
                    mGroupHandler.setListener(this);
                    mGroupHandler.createCallGroup(mUsersInCall);
                } else {
                    mGroupHandler.addContactToGroup(contact);
                }
            }
        }
    }

    /**
     * Stops every timer that can fire into a live call, every invitation tracker and the call-time
     * timer, and forgets the remote users. The dismiss-incoming timer is not among them; the
     * incoming-call paths stop that one.
     */
    private void release() {
        stopRtcPingResultTimer();
        destroyEndCallTimer();
        destroyCheckUserInCallTimer();
        destroyCreateCallTimer();
        destroyJoinCallTimer();
        destroyDelayToCallTimer();
        destroyRequestJoinGroupCallTimer();
        destroyLeaveVoiceMessageTimer();
        destroyEndCallCauseOfBusyTimer();

        destroyCheckPstnCallStreamVolumeTimer();
        removeAllCallingCommands();
        stopCheckRecordVolumeTimer();

        stopSendPickupCallMessageTimer();


        if (mUpdateCallTimeTimer != null) {
            mUpdateCallTimeTimer.stop();
            mUpdateCallTimeTimer = null;
        }

        mUsersInCall.clear();
        mIsRemoteUserInAnotherCall = false;
    }


    private void onReceiveLoginedFailNotification() {
        TZLog.i(tag, String.format("onReceiveLoginedFailNotification"));
    }

    private void onReceiveConnectedFailNotification() {
        TZLog.i(tag, String.format("onReceiveConnectedFailNotification"));
    }

    /**
     * A fresh login cancels the 60 s end timer. A native call is created only when none exists, no
     * session exists and the call is not PSTN; PSTN calls wait for handlePstnCallRequestSuccessful
     * instead, and incoming calls already have a session id and are skipped.
     */
    private void onReceiveLoginSuccessNotification() {
        TZLog.i(tag, String.format("onReceiveLoginSuccessNotification state(%s) sessionId(%d) dtCallJNI.getmPtr()(%d)"
                , mCallState.toString(), mCallSessionId, dtCallJNI.getmPtr()));

        destroyEndCallTimer();


        if (dtCallJNI.getmPtr() == 0 && mCallSessionId == 0 && getCallType() != 1) {
            TZLog.i(tag, "onReceiveLoginSuccessNotification create native call object");
            doCreateCall();
        }
    }

    /**
     * Reconnecting to the server cancels the end timer. A DISCONNECTED call with a session rejoins
     * and becomes RECONNECTING. An ANSWERING call without a native object runs joinCall again,
     * because joinCall sets ANSWERING and then returns before nativeInit when the server is
     * unreachable.
     */
    private void onReceiveConnectedWithServerNotification() {
        TZLog.i(tag, String.format("onReceiveConnectedWithServerNotification state(%s) sessionId(%d)"
                , mCallState.toString(), mCallSessionId));
        destroyEndCallTimer();

        if (mCallSessionId > 0 && getCallState() == CallState.DISCONNECTED) {

            rejoinCall();
            setCallState(CallState.RECONNECTING);
        } else if (mCallSessionId > 0 && getCallState() == CallState.ANSWERING) {
            if (dtCallJNI.getmPtr() == 0) {
                joinCall();
            } else {
                TZLog.e(tag, String.format("dtCallJNI.getmPtr() is not 0"));
            }
        }
    }

    /**
     * Ignored while the call is still ringing (INCOMING), and when the network is reported
     * reachable. Otherwise pending checks stop and the state becomes DISCONNECTED. A call still
     * CALLING is cancelled outright; any other call is cleaned up natively and gets 60 s to see a
     * reconnect before onTimer ends it.
     */
    private void onReceiveDisconnectedNotificaiton() {
        TZLog.i(tag, String.format("onReceiveDisconnectedNotificaiton state(%s)"
                , mCallState.toString()));
        if (getCallState() != CallState.INCOMING) {

            if (!NetworkMonitor.Companion.getInstance().isReachable()) {
                TZLog.i(tag, "Call disconnected by network not reachable");
                destroyCheckUserInCallTimer();
                destroyJoinCallTimer();
                destroyDelayToCallTimer();
                destroyRequestJoinGroupCallTimer();
                CallState stateBeforeDisconnect = getCallState();
                setCallState(CallState.DISCONNECTED);
                for(CallEventListener listener : mCallListeners) {
                    listener.onCallResumed(this);
                }
                if (stateBeforeDisconnect == CallState.CALLING) {
                    cancelCall(false);
                } else {
                    cleanUpCall();
                    destroyEndCallTimer();
                    mEndCallTimer = new DTTimer(60 * 1000, false, this);
                    mEndCallTimer.start();
                }
            }
        }
    }

    private int getActiveSpeakerUserCount() {
        return mUsersInCall.size();
    }

    /**
     * Returns null when no PSTN call exists. The anonymous marker becomes eleven nines, and any
     * other number keeps only its digits; for example "+1 (212) 555-0100" becomes "12125550100".
     */
    private String generateCallerNumberFromPstnCall() {
        String callerNumber = null;
        PSTNCallBase pstnCall = PstnCallManager.getInstance().getInternetCall();
        if (pstnCall != null) {
            TZLog.d(tag, " generateCallerNumberFromPstnCall pstn is not null ");
            callerNumber = pstnCall.createCallerNumber();
            if ("9|9999999999".equals(callerNumber))
            {
                callerNumber = "99999999999";
            } else {
                callerNumber = callerNumber.replaceAll("[^\\d]*", "");
            }
        }

        TZLog.d(tag, " generateCallerNumberFromPstnCall callerNumber: " + callerNumber);
        return callerNumber;
    }

    /**
     * Listeners see onCallBusy first. Then cancelCall(false) takes its not-connected branch and
     * ends the call with a CALL_CANCELED record.
     */
    private void handleCreateCallFailed() {
        for (CallEventListener listener : mCallListeners) {
            listener.onCallBusy(this);
        }
        cancelCall(false);
    }

    /**
     * With pinging enabled and no server chosen yet, this waits up to 4 s for onEventMainThread.
     * Both the result and the timeout lead to handleRtcPingServreResult and then createNativeCall.
     */
    private void doCreateCall() {
        TZLog.i(tag, " doCreateCall isRtcPingEnabled " + mIsRtcServerPingEnabled + " serverListSize " + mRtcServerList.size());
        if (mIsRtcServerPingEnabled) {
            if (mRtcServerList.size() > 0) {
                createNativeCall();
            } else {
                TZLog.i(tag, "doCreateCall create a rtc ping result timer");
                startRtcPingResultTimer();
            }
        } else {

            createNativeCall();
        }

    }

    /**
     * A PSTN call creates its native call here only after the server accepted the request
     * (mCallingUserId not 0); otherwise handlePstnCallRequestSuccessful later calls doCreateCall.
     * If the ping timed out, the list is still empty and that later call starts another 4 s wait.
     */
    private void handleRtcPingServreResult() {
        if (isPstnCall()) {
            if (isPstnCallRequestSuccessful()) {
                TZLog.i(tag, " handleRtcPingServreResult pstn call request successful create native call");
                createNativeCall();
            } else {
                TZLog.i(tag, "handleRtcPingServreResult pstn call request is not successful");
            }

        } else {
            TZLog.i(tag, " handleRtcPingServreResult is free call crate native call");

            createNativeCall();
        }

    }

    /**
     * Asks the group, in the group conversation, for permission to join this session with signal
     * type 2. onTimer then waits 3 s on mRequestToJoinGroupCallTimer and invites mCallingUserId
     * directly if nothing stops the timer first.
     */
    private void requestToJoinGroupCall() {
        DTCallSignalMessage message = new DTCallSignalMessage();

        message.setMsgType(8);
        message.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));
        message.setSenderId(AppInfo.getInstance().getUserNumber());
        message.setSignalType(2);
        message.setSessionId(mCallSessionId);
        message.setGroupId(mGroupChatId);
        message.setConversationUserId(String.valueOf(mGroupChatId));
        message.setGroupChat(true);

        TpClient.getInstance().sendMessage(message);
        TZLog.d(tag, "send request join group call message");
    }

    /**
     * Restores the saved volume only if the current volume still equals the value checkCallVolume
     * would set. With a maximum of 15, a volume of 8 is restored, while a user who moved it to 10
     * keeps 10. Failures from setStreamVolume are ignored.
     */
    private void restoreCallVolume() {
        AudioManager am = (AudioManager) DTApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
        int currentVolume = am.getStreamVolume(TpClient.getVolumeMode());
        if (currentVolume == am.getStreamMaxVolume(TpClient.getVolumeMode()) / 2 + 1) {
            try {
                am.setStreamVolume(TpClient.getVolumeMode(), mSavedVolume, 0);
            } catch (Exception e) {
                //ignore it
            }
        }
    }

    /**
     * A known group contact counts its child users, and a known non-group contact counts 1. An
     * unknown id counts its conversation's members, or 0 without one. A host compares that count
     * plus the users in the call with 8 once connected, or the count alone with 8 before that.
     * Example: connected with 5 in the call, inviting a group of 4, gives 9 > 8, so a request is
     * needed. A non-host needs it only in a group call with more than 3 remote users.
     */
    private boolean isCalleedNeedRequestToActiveSpeaker(long calleeId) {
        int userCountInGroup = 1;

        DTContact contact = ContactUtil.lookupContact(calleeId);
        if (contact == null) {
            Conversation conversation = ConversationManager.getInstance().getConversationById(String.valueOf(calleeId));
            if (conversation != null && conversation.getMembers() != null) {
                userCountInGroup = conversation.getMembers().size();
            } else {
                userCountInGroup = 0;
            }
        } else {
            if (contact.isGroup() && contact.getChildUsers() != null) {
                userCountInGroup = contact.getChildUsers().size();
            }
        }

        boolean isNeedRequestToAS;
        if (isGroupCallHost()) {
            if (isCallConnected()) {
                isNeedRequestToAS = userCountInGroup + mUsersInCall.size() > 8;
            } else {
                isNeedRequestToAS = userCountInGroup >= 8;
            }
        } else {
            isNeedRequestToAS = isGroupCall() && mUsersInCall.size() > 3;
        }

        TZLog.i(tag, String.format("Is Callee need to request to be active speaker(%b)", isNeedRequestToAS));
        return isNeedRequestToAS;
    }

    /**
     * Called from detectCallQuality, so roughly once per ticking second. It warns only when the
     * call started and still runs on network type 16 and the signal level fell from 2 or more to 1
     * or less: 3 to 1 warns, 2 to 2 does not, and 1 to 0 does not because the call started below
     * 2.
     */
    private void detectSignalStrength() {
        // 16 is the Wi-Fi network type
        if (mNetworkTypeOnCreate != 16 ||
                NetworkMonitor.Companion.getInstance().getNetworkType() != 16) {
            return;
        }

        int currentSignalLevel = NetworkMonitor.Companion.getInstance().getSignalLevel();

        TZLog.d(tag, "DTCall.detectSignalStrength()" +
                " signal level on create=" + mSignalLevelOnCreate +
                ", current signal level=" + currentSignalLevel);

        if (mSignalLevelOnCreate >= 2 && currentSignalLevel <= 1) {
            TZLog.i(tag, "Wifi signal decreases from " + mSignalLevelOnCreate + " to " + currentSignalLevel);
            tryToShowPoorQualityAlert();
        }
    }


    /**
     * Returns the milliseconds between now and the stored reboot time; the microphone analytics
     * events attach this value.
     */
    private long nowIntervalTimeAfterReboot() {
        long rtime = VoiceQualityPrefs.getRebootTime(DTApplication.getInstance().getApplicationContext());
        long now = System.currentTimeMillis();
        return (now - rtime);

    }

    private String getConnectedTonePath() {
        File exDirPath = DTApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_RINGTONES);
        String internalPath = exDirPath == null ? DTApplication.getInstance().getFilesDir().getAbsolutePath() : exDirPath.getAbsolutePath();
        return internalPath + "/pstnCallConnected.pcm";
    }

    /**
     * Reverses holdCall. The state is set to CONNECTED directly and listeners get onCallStarted.
     */
    private void resumeCall() {
        this.dtCallJNI.nativeResumeCall(dtCallJNI.getmPtr());
        mCallState = CallState.CONNECTED;
        for (CallEventListener listener : mCallListeners) {
            listener.onCallStarted(this);
        }
    }

    /**
     * The end time is mCallEndTimeMillis, or now if that is still 0, plus the correction seconds
     * times 1000; a correction of 2 adds 2000 ms. For free calls, every participant without a
     * leave time gets that same end point before CallHistoryManager saves the record.
     */
    private void saveCallRecord() {
        TZLog.d(tag, String.format("call record type(%s)", mCallRecordType.toString()));
        CallRecord record = getCallRecord();
        if (mCallEndTimeMillis == 0) {
            record.setEndTime((new Date()).getTime());
        } else {
            record.setEndTime(mCallEndTimeMillis);
        }
        record.setEndTime(record.getEndTime() + mCorrectionPstnCallTime * 1000);
        record.setTransactionId(String.valueOf(getTransactionId()));
        if (this.isFreeElraniaCall()) {
            ArrayList<CallParticipantRecord> cprs = record.getCallParticipantRecords();
            if (cprs != null) {
                Date current = new Date();
                for (CallParticipantRecord crp : cprs) {
                    if (crp.getLeaveCallTime() == 0)
                        if (mCallEndTimeMillis == 0)
                            crp.setLeaveCallTime(current.getTime());
                        else
                            crp.setLeaveCallTime(mCallEndTimeMillis);
                }
            }
        }
        CallHistoryManager.getInstance().saveRecord(record);

    }


    /**
     * Does nothing for a null or empty list. One message object is reused and only its
     * conversation id changes before each send, so every user gets the same signal type 6 for this
     * session. PSTN-to-free calls add flag 32 and both numbers, using eleven nines for an
     * anonymous, empty or unparsable value.
     */
    private void sendCancelCallMessageToUsers(ArrayList<Long> callingUser) {
        if (callingUser == null || callingUser.size() == 0) {
            return;
        }
        TZLog.d(tag, "sendCancelCallMessageToUsers callType:" + mCallType + " callingUser:" + callingUser);
        DTCallSignalMessage callSignalMsg = new DTCallSignalMessage();
        callSignalMsg.setMsgType(8);
        callSignalMsg.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));
        callSignalMsg.setSenderId(AppInfo.getInstance().getUserNumber());
        callSignalMsg.setSignalType(6);
        callSignalMsg.setSessionId(mCallSessionId);
        long callerPhoneLong = 99999999999l;
        long targetPhoneLong = 99999999999l;
        if (isPstnChangeToFreeCall()) {// PSTN call switched to a free call: send both phone numbers
            callSignalMsg.setFlag(32);
            String callerPhoneString = AppInfo.getInstance().getCallerId();
            if (!callerPhoneString.equals("anonymous") && !callerPhoneString.isEmpty()) {
                try {
                    callerPhoneLong = Long.valueOf(callerPhoneString);
                } catch (Exception e) {
                }
            }
            String targetPhoneString = getCallingPhoneNumber();
            try {
                targetPhoneLong = Long.valueOf(targetPhoneString);
            } catch (Exception e) {
            }
            callSignalMsg.setTargetPhoneNumber(targetPhoneLong);
            callSignalMsg.setCallerPhoneNumber(callerPhoneLong);
        }
        for (Long userId : callingUser) {
            callSignalMsg.setConversationUserId(String.valueOf(userId));
            callSignalMsg.setGroupChat(false);
            TpClient.getInstance().sendMessage(callSignalMsg);
        }
    }

    /**
     * Sent after onGroupCreated, signal type 18 goes one-to-one to each remote user in the call,
     * carrying the new group id and this session.
     */
    private void sendGroupCreateMessage() {
        DTCallSignalMessage callSignalMsg = new DTCallSignalMessage();
        callSignalMsg.setSignalType(18);
        callSignalMsg.setSenderId(AppInfo.getInstance().getUserNumber());
        callSignalMsg.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));
        callSignalMsg.setSessionId(mCallSessionId);
        callSignalMsg.setGroupId(mGroupChatId);
        for (Long userId : mUsersInCall) {
            long id = userId;
            callSignalMsg.setGroupChat(false);
            callSignalMsg.setConversationUserId(String.valueOf(id));
            TpClient.getInstance().sendMessage(callSignalMsg);
        }
    }

    /**
     * Only one-to-one free and PSTN-to-free calls send this JSON, as message type 4101 to the
     * peer. The peer's onReceiveFreeCallUserInfoSyncMessage keeps the text and reads its "from"
     * field. The pre-call test fields are added only when a test result exists, and any exception
     * is only logged.
     */
    private void sendMyUserInfoToOther() {
        if (!isFreeElraniaCall() && !isPstnChangeToFreeCall()) {
            return;
        }
        if (isGroupCall()) {
            return;
        }
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("model", Build.MODEL);
            obj.put("manufacturer", Build.MANUFACTURER);
            obj.put("from", String.valueOf(DtUtil.getADCountryCode()));
            obj.put("AppVersion", DtUtil.getAppVersionCodeWithBuildNumber());
            obj.put("allowStreamVAD", getVADStatus() == 1);
            String netWorkStr = DTSystemContext.getNetworkTypeDesc();
            obj.put("network", netWorkStr);
            boolean enable = TpClient.getInstance().isClientMcsRUDPEnabled();
            obj.put("ClientRUDPStatus", enable);
            obj.put("currentSessionId", String.valueOf(mCallSessionId));
            obj.put("OS", Build.VERSION.RELEASE);
            obj.put("countryIP", String.valueOf(AppInfo.getInstance().getOnlineStatus()));
            PrecallNetworkTest.NetworkQualityResult result = PrecallNetworkTest.getInstance().getCurrentQuality();
            if (result != null) {
                obj.put("pretest", "(quality: " + result.quality + " R: " + result.rttMs + " J: " + result.jitter + " L: " + result.lossRate + ")");
                String signalDescription = NetworkMonitor.Companion.getInstance().getSignalDescription();
                PrecallNetworkTest.getInstance().getSignalLevel();
                obj.put("signal", signalDescription);
                obj.put("preCallTestSignal", PrecallNetworkTest.getInstance().getSignalLevel() + "");
            }
            String jsonRep = obj.toString();
            TZLog.d(tag, "sendMyUserInfoToOther jsonRep " + jsonRep);
            DTMessage infoMessage = new DTMessage();
            infoMessage.setMsgType(4101);
            infoMessage.setContent(jsonRep);
            infoMessage.setConversationUserId(getUserId());
            infoMessage.setGroupChat(false);
            infoMessage.setSenderId(AppInfo.getInstance().getUserNumber());
            infoMessage.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));
            TpClient.getInstance().sendMessage(infoMessage);
        } catch (Exception e) {
            DebugLogger.logFlag(" send user info message exception e" + e.getMessage(), false);
        }
    }

    /**
     * Does nothing without an incoming message, so it only sends for incoming calls. It sends
     * signal type 5 to the original sender; endCall calls it when the call never connected and
     * this side is not host.
     */
    private void sendDelineCallMessageToCaller() {
        TZLog.i(tag, "send decline call message");
        if (mIncomingCallMsg == null) {
            TZLog.e(tag, "mIncomingVoiceMessage is null");
            return;
        }
        DTCallSignalMessage callSignalMsg = new DTCallSignalMessage();
        callSignalMsg.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));
        callSignalMsg.setSenderId(AppInfo.getInstance().getUserNumber());
        callSignalMsg.setSignalType(5);
        callSignalMsg.setSessionId(mCallSessionId);
        callSignalMsg.setConversationUserId(mIncomingCallMsg.getSenderId());
        callSignalMsg.setGroupChat(false);

        TpClient.getInstance().sendMessage(callSignalMsg);
    }

    /**
     * Tells the incoming conversation, with message type 593, that this voicemail-transferred
     * session was picked up. pickupCall sends it at once, and the 10 s timer sends it once more.
     */
    private void sendPickupCallMessage() {
        DTMessage pickupMessage = new DTVoiceMailPickupCallMessage(mCallSessionId);
        pickupMessage.setConversationUserId(mIncomingCallMsg.getConversationUserId());
        pickupMessage.setGroupChat(false);
        pickupMessage.setMsgType(593);
        pickupMessage.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));
        pickupMessage.setSenderId(AppInfo.getInstance().getUserNumber());
        TpClient.getInstance().sendMessage(pickupMessage);
    }


    /**
     * Offers the voice message at most once per call, and never to a null or finishing activity.
     * cancelCall and the leave-voice-message timer branch both lead here.
     */
    private void startLeaveVoiceMessage(Activity activity) {
        if (activity == null) {
            return;
        }

        if (activity.isFinishing()) {
            return;
        }

        if (this.mIsLeaveVoiceMessageEverPresented == false) {
            PushToTalkManager.getInstance().leaveVoiceMessageToUser(activity, this.getUserId());
            this.mIsLeaveVoiceMessageEverPresented = true;
        }
    }

    private void stopCheckRecordVolumeTimer() {

        if (mCheckRecordVolumeTimer != null) {
            TZLog.d(tag, "stopCheckRecordVolumeTimer");
            mCheckRecordVolumeTimer.stop();
            mCheckRecordVolumeTimer = null;
        }

    }

    /**
     * Runs on an AsyncTask. It reads voe.log from the log directory, joining lines with no
     * separator, and logs one boolean analytics event that names the stream as Play for type 2 or
     * Record otherwise. If the file is missing it returns without logging anything.
     */
    private void sendVoeLogToGA(final int streamType) {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                String stringJsonFromFile = "Detail : ";
                BufferedReader br = null;
                try {
                    String voeLogPathString = TZLog.getLogDirPath() + "voe.log";
                    File voeLog = new File(voeLogPathString);
                    if (!voeLog.exists()) {
                        TZLog.e(tag, "readVoeLog file not exist");
                        return null;
                    }
                    br = new BufferedReader(new FileReader(voeLog));
                    String line;
                    while ((line = br.readLine()) != null) {
                        stringJsonFromFile += line;
                        TZLog.d(tag, "readVoeLog line = " + line + "");
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                } finally {
                    if (br != null) {
                        try {
                            br.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                String streamTypeStr;
                if (streamType == 2) {
                    streamTypeStr = "Play";
                } else {
                    streamTypeStr = "Record";
                }
                String deviceInfo = " Device Model: " + AppInfo.getInstance().getCountry() + " OS version: " + AppInfo.getInstance().getAppName() + " elraniaVer: " + DtUtil.getAppVersionCodeWithBuildNumber();

                AnalyticsLogger.getInstance().logBooleanEvent("Start stream failed stream type: " + streamTypeStr + deviceInfo + stringJsonFromFile, false);

                DtUtil.printProcessInfo();
                return null;
            }
        };
        task.execute();
    }

    private void setCurrentRtcServer(RtcServerListManager.BestServer server) {
        this.mCurrentRtcServer = server;
    }

    /**
     * Fires 4 s after startRtcPingResultTimer if onEventMainThread never stopped it. The call then
     * continues without a chosen server, because handleRtcPingServreResult runs with
     * mRtcServerList still empty.
     */
    private class RtcPingTimeout implements DTTimer.OnTimerListener {
        public void onTimer(DTTimer timer) {
            TZLog.i(tag, "RtcPingResult timeout ");
            handleRtcPingServreResult();
            stopRtcPingResultTimer();
        }
    }

    /**
     * Any pending ping timer is stopped first, so at most one 4 s wait is pending at a time.
     */
    private void startRtcPingResultTimer() {
        stopRtcPingResultTimer();
        mRtcPingResultTimer = new DTTimer(4000, false, new RtcPingTimeout());
        mRtcPingResultTimer.start();
        TZLog.i(tag, "startRtcPingResultTimer " + mRtcPingResultTimer);
    }

    private void stopRtcPingResultTimer() {
        if (mRtcPingResultTimer != null) {
            TZLog.i(tag, "stopRtcPingResultTimer " + mRtcPingResultTimer);
            mRtcPingResultTimer.stop();
            mRtcPingResultTimer = null;
        }
    }

    /**
     * The pickup timer is one-shot: it sends one more pickup message 10 s after pickupCall and
     * then stops itself. onPickupCall stops it earlier when the pickup is confirmed.
     */
    private class SendPickupCallMessageTimeout implements DTTimer.OnTimerListener {
        public void onTimer(DTTimer timer) {
            TZLog.i(tag, "startSendPickupCallMessageTimer onTimer");
            sendPickupCallMessage();
            stopSendPickupCallMessageTimer();
        }
    }

    private void startSendPickupCallMessageTimer() {
        stopSendPickupCallMessageTimer();
        mSendPickupCallMessageTimer = new DTTimer(10000, false, new SendPickupCallMessageTimeout());
        mSendPickupCallMessageTimer.start();
        TZLog.i(tag, "startSendPickupCallMessageTimer timer = " + mSendPickupCallMessageTimer);
    }

    private void stopSendPickupCallMessageTimer() {
        if (mSendPickupCallMessageTimer != null) {
            TZLog.i(tag, "stopSendPickupCallMessageTimer timer = " + mSendPickupCallMessageTimer);
            mSendPickupCallMessageTimer.stop();
            mSendPickupCallMessageTimer = null;
        }
    }

    /**
     * Registers the receiver for the five connection actions and records that fact, so that
     * close() unregisters it only once.
     */
    private void subscribeNetworkChangeEvent() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastActions.LOGIN_SUCCESS);
        filter.addAction(BroadcastActions.CONNECTED);
        filter.addAction(BroadcastActions.DISCONNECTED);
        filter.addAction(BroadcastActions.CONNECT_FAILED);
        filter.addAction(BroadcastActions.LOGIN_FAILED);
        DTApplication.getInstance().registerReceiver(mBoradcastReceiver, filter);
        isregisterReceiver = true;
    }

    private void tryToShowPoorQualityAlert() {
        // warn at most once a day
        if (!DtUtil.areSameDay(VoiceQualityPrefs.getBadQualityAlertTime(DTApplication.getInstance().getApplicationContext()), System.currentTimeMillis())) {
            TZLog.i(tag, "warning user of poor signal level");
            TZLog.d(tag, "tryToShowPoorQualityAlert create MediaPlayer");
            AudioPlayerManager.getInstance().playSound(DTApplication.getInstance(), RawResIds.poor_call_quality);
            DTActivity activity = DTApplication.getInstance().getDtActivity();
            if (activity != null && !DTApplication.getInstance().isInBackground()) {
                DialogUtil.showBadSignalWifiDialog(activity);
            }
            VoiceQualityPrefs.saveBadQualityAlertTime(DTApplication.getInstance().getApplicationContext());
        } else {
            TZLog.d(tag, "Don't show the warning dialog/sound twice in a single day");
        }
    }

    /**
     * Mobile data always gives false. Otherwise device feature 2 (free calls) or 1 (other calls)
     * forces TCP at once. Failing that, only a user in the region checked by isMiddleEastUser can
     * be forced, and only when the latest pre-call test lost more than 20 % of packets, is under
     * 600 s old, ran on the same network type, and either local IP is unknown or both IPs match.
     */
    private boolean shouldForceUseTcp() {
        boolean mobileEnabled = NetworkMonitor.Companion.getInstance().isMobileDataEnabled();

        if (mobileEnabled) {
            TZLog.i(tag, "shouldForceUseTcp is 2G network");
            return false;
        }
        boolean forceUseTcp;
        if (this.isFreeElraniaCall()) {
            forceUseTcp = DeviceConfigManager.getInstance().isFeatureEnabled(2);
        } else {
            forceUseTcp = DeviceConfigManager.getInstance().isFeatureEnabled(1);
        }
        TZLog.i(tag, "shouldForceUseTcp forceUseTcp " + forceUseTcp + " callType " + mCallType);

        if (forceUseTcp) {
            mForceUseTcp = true;
            return true;
        }
        if (!DtUtil.isMiddleEastUser()) {
            return false;
        }

        TZLog.i(tag, "shouldForceUseTcp is middle east user");
        PrecallNetworkTest.NetworkQualityResult result = PrecallNetworkTest.getInstance().getCurrentQuality();
        if (result != null) {
            // The loss rate is truncated to a whole percent: 0.25 gives 25, which exceeds 20,
            // while 0.205 gives 20, which does not.
            int packetLossRate = (int) (result.lossRate * 100);
            TZLog.i(tag, "shouldForceUseTcp quality = " + result.quality + " packetLossRate = " + packetLossRate);
            if (packetLossRate > 20) {
                // the pre-call test result counts only within 10 minutes and on the same network
                int currentNetworkType = NetworkMonitor.Companion.getInstance().getNetworkType();
                int preCallTestFinishNetworkType = PrecallNetworkTest.getInstance().getNetworkType();

                // The difference is taken against System.nanoTime and divided down to whole
                // seconds; 300 s (five minutes) passes the 600 s limit below.
                long deltaTime = (System.nanoTime() - PrecallNetworkTest.getInstance().getLastTestTime()) / 1000000000L;
                String currentlocalIp = DTSystemContext.getLocalIpAddress();
                String precallTestLocalIp = PrecallNetworkTest.getInstance().getLocalIp();

                TZLog.i(tag, "shouldForceUseTcp ellapsed time = " + deltaTime + " currentNetworkType = " + currentNetworkType + " precallTestFinishedNetworkType = " + preCallTestFinishNetworkType + " currentlocalIp = " + currentlocalIp + " precallTestFinishedIpAddress = " + precallTestLocalIp);

                if (deltaTime < 60 * 10 &&
                        currentNetworkType == preCallTestFinishNetworkType) {
                    if (currentlocalIp == null || precallTestLocalIp == null) {
                        mForceUseTcp = true;
                        AnalyticsLogger.getInstance().logEventWithDetails("pstn_call", "forceUseTcp", "" + DtUtil.getADCountryCode(), 0L);
                        return true;
                    }
                    if (currentlocalIp.equals(precallTestLocalIp)) {
                        mForceUseTcp = true;
                        AnalyticsLogger.getInstance().logEventWithDetails("pstn_call", "forceUseTcp", "" + DtUtil.getADCountryCode(), 0L);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * handleRequestToBeActiveSpeakerReslut receives the answer and sets mIsSpeaker to match.
     */
    public void RequestToBeActiveSpeaker() {
        this.dtCallJNI.nativeRequestToBeActiveSpeaker(dtCallJNI.getmPtr());
    }

    /**
     * No duplicate check is made, so a listener added twice gets every notification twice.
     */
    public void addCallListener(CallEventListener listener) {
        mCallListeners.add(listener);
    }

    public void addCallingCommand(NoResponseTracker command) {
        TZLog.d(tag, String.format("addCallingCommand"));
        if (mCallingCommands == null) {
            mCallingCommands = new ArrayList<>();
        }
        mCallingCommands.add(command);
    }

    /**
     * Does nothing for id 0. For a free group call, the group owner's id replaces the group id
     * before the lookup, and a request goes out only when that user has a positive contact id.
     */
    public void addNewElraniaFriendByCall(long userId) {
        if (userId == 0) {
            return;
        }
        if (this.isFreeElraniaCall()) {
            if (isGroupCall()) {
                GroupModel group = ContactDataMgr.getInstance().findGroupById(userId);
                if (group != null) {
                    userId = group.getGroupOwnerId();
                }
            }
            long elraniaId = InviteFriendUtil.getContactElraniaId(userId);
            if (elraniaId > 0) {
                InviteFriendUtil.sendFriendRequest(String.valueOf(userId), true, null);
            }
            return;
        }
        // The PSTN path needs a positive id. An unknown follower gives a elrania id of 0, and
        // then no friend is added.
        if (isPstnChangeToFreeCall() && userId > 0) {
            TZLog.d(tag, "pstn change to free call and userid:" + userId);
            DTFollowerInfo followerInfo = FollowListManager.getInstance().findFollower(userId);
            long elraniaID;
            if (followerInfo != null) {
                elraniaID = followerInfo.elraniaID;
            } else {
                elraniaID = 0;
            }
            if (elraniaID > 0) {
                TZLog.i(tag, "pstn change to free call add follower as friend");
                InviteFriendUtil.sendFriendRequest(String.valueOf(userId), true, null);
            }
        }
    }

    public void addUserIntoAnswerCallUserList(String userId) {
        if (!mAnswerCallUsers.contains(userId)) {
            TZLog.d(tag, String.format("addUserIntoAnswerUserList %s", userId));
            mAnswerCallUsers.add(userId);
        }
    }

    /**
     * Invites with mode 3 and message id 0, and creates no NoResponseTracker. Such a user
     * therefore has no no-response timeout and is not listed by getCallingUsers.
     */
    public void addUserToCall(long userId) {
        callUser(userId, 3, 0L);
    }

    /**
     * Binds at most once while mService is null; flag value 1 is Context.BIND_AUTO_CREATE.
     * onServiceConnected stores the service and starts the foreground notification.
     */
    public void bindCallService() {
        TZLog.i(tag, "bindCallService ");
        if (mService == null) {
            Intent intent = new Intent(DTApplication.getInstance(), CoreService.class);
            DTApplication.getInstance().bindService(intent, this, 1);
        }
    }

    /**
     * Listeners see the decline first. The participant row then shows BUSY and returns to INIT
     * after 3000 ms through mHandler.
     */
    public void callDeclinedByUser(String userId) {
        TZLog.d(tag, String.format("callDeclinedByUser %s", userId));
        for (CallEventListener listener : mCallListeners) {
            listener.onCallDeclined(this, userId);
        }
        final long declinedUserId = Long.valueOf(userId);
        if (this.mCallParticipantsMgr != null) {
            this.mCallParticipantsMgr.updateParticipant(declinedUserId, CallParticipant.CallParticipantState.BUSY);
            // show the busy state for a moment, then reset it
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mCallParticipantsMgr.updateParticipant(declinedUserId, CallParticipant.CallParticipantState.INIT);
                }
            }, 3000);
        }
    }

    /**
     * Requires the native call, so it only logs before createCall has one. The tracker's message
     * id is passed to the native invite and kept, so handleUserAskCallRequest can resend with the
     * same id. Mode 1 marks a normal invitation, and the participant row shows CALLING.
     */
    public void callUser(long userId) {
        if (dtCallJNI.getmPtr() == 0) {
            TZLog.e(tag, "callUser error dtCallJNI.getmPtr() is 0. Please call createCall() first");
            return;
        }
        NoResponseTracker command = new NoResponseTracker();
        ArrayList<Long> userIds = new ArrayList<>();
        userIds.add(Long.valueOf(userId));
        command.addUserIds(userIds);
        command.setTimeoutListener(this);
        long msgId = command.messageId = TpClient.getInstance().allocMessageId();
        addCallingCommand(command);
        callUser(userId, 1, msgId);
        if (this.mCallParticipantsMgr != null) {
            this.mCallParticipantsMgr.updateParticipant(userId, CallParticipant.CallParticipantState.CALLING);
        }
    }



    /**
     * Clears the listeners and unregisters the receiver at most once; the flag stops a second
     * unregister. redial and endCurrentCallEndAnswerNewCall register again themselves after
     * calling it.
     */
    public void close() {

        if (mCallListeners != null) {
            mCallListeners.clear();
        }

        if (isregisterReceiver) {
            DTApplication.getInstance().unregisterReceiver(mBoradcastReceiver);
            isregisterReceiver = false;
        }

    }

    /**
     * Listeners see onDemoteToListener before the native call demotes this side; promoteToSpeaker
     * reverses it.
     */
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

    /**
     * Ends the call; a second call after ENDED returns at once. Quality data is gathered while the
     * native object still exists. Then the call is declined or its invitations cancelled, sounds
     * stop, the end time is fixed, statistics end, the native call is destroyed and onCallEnded
     * runs. Finally the call is removed from CallManager, the record is optionally saved, the
     * state becomes ENDED, speaker routing and volume are restored, and the locks are released.
     */
    public void endCall(boolean needsaveCallRecord) {
        DTApplication.getInstance().onVisibilityHook(false);
        TZLog.i(tag, "endCall needsaveCallRecord = " + needsaveCallRecord + "callState = " + this.mCallState);


        if (mCallState == CallState.ENDED) {
            TZLog.w(tag, "Call endcall when call is ended already");
            return;
        }

        // Only PSTN calls that ticked more than 2 seconds get their PstnCallInfo filled.
        // getCallEllapsedTime returns 0 for calls that never connected, so those are skipped.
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

            // The host puts its own country code into the codec slot and leaves "to" empty, and a
            // guest does the reverse. Inbound calls get type "inbound" and no other-user id,
            // because getUserId is not parsed for them.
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

        // An incoming call refused before it connected gets a decline message to its caller.
        if (!isCallConnected() && !mIsHost) {
            sendDelineCallMessageToCaller();
        }

        stopAudioPlayer();

        assignCallEndTime();

        sendCancelCallMessageToUsers(getCallingUsers());

        removeAllCallingCommands();

        // Must come before doEndCall, since both getNetwrokStatistics here and queryRoutePath
        // above read through the native pointer that doEndCall clears.
        CallQualityStatisticMgr.getInstance().endStatistic(getNetwrokStatistics());


        // An empty string means no caller number was ever stored. It is filled from the PSTN call
        // before saveCallRecord and getCallRecord need it, and can become null when no PSTN call
        // exists.
        if ("".equals(mCallerPhoneNumber)) {
            setCallerPhoneNumber(generateCallerNumberFromPstnCall());
        }
        doEndCall();

        // onCallEnded runs before setCallState(ENDED), so isCallConnected still holds and
        // getCallEllapsedTime still includes the correction seconds inside it.
        onCallEnded();
        CallManager.getInstance().removeCall(this);

        if (needsaveCallRecord) {
            saveCallRecord();
        }

        setCallState(CallState.ENDED);

        // With no headset and the speaker off, the speaker is opened. With a wired or Bluetooth
        // headset and the speaker on, it is closed. Any other combination is left as it is.
        if (!AudioUtility.isWiredHeadsetOn() && !AudioUtility.isBluetoothHeadsetConnected() && !AudioUtility.isSpeakerOn()) {
            AudioUtility.openSpeaker();
        }else if ((AudioUtility.isWiredHeadsetOn() || AudioUtility.isBluetoothHeadsetConnected()) && AudioUtility.isSpeakerOn()) {
            AudioUtility.closeSpeaker();
        }

        DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.ACTION_CALL_ENDED));


        close();

        restoreCallVolume();

        // Reset only after saveCallRecord, so the saved end time still includes the correction.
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
            TZLog.e(tag, " endCall exception e = " + org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e));
        }

        WakeLockHelper.releaseAll();
    }

    /**
     * Listeners learn who ended the call and the end time is fixed before endCall. The record is
     * saved unless this is a test call, and the call-ended sound plays after the teardown.
     */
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

    /**
     * Ends this call while the listeners are detached and reuses the same object for the incoming
     * message. The close() inside endCall clears the list as well, so restoring the clone
     * afterwards is what keeps the UI attached. A new call id joins session, a dash, the sender id
     * and a random long with no separator: session 123, sender 456 and random 789 give
     * "123-456789".
     */
    public void endCurrentCallEndAnswerNewCall(DTCallSignalMessage msg, boolean needsaveCallRecord) {


        this.assignCallEndTime();

        if (needsaveCallRecord) {
            for (CallEventListener listener : mCallListeners) {
                listener.onCallEndedByUser(this, Long.valueOf(AppInfo.getInstance().getUserNumber()));
            }
        } else {
            for (CallEventListener listener : mCallListeners) {
                listener.onCallNotOnCall(this);
            }
        }


        ArrayList<CallEventListener> oldListener = (ArrayList<CallEventListener>) this.mCallListeners.clone();

        this.mCallListeners.clear();

        this.endCall(needsaveCallRecord);

        this.mCallListeners.addAll(oldListener);


        String callId = String.valueOf(msg.getSessionId()) + "-" + msg.getSenderId() + org.apache.commons.lang.math.RandomUtils.nextLong();
        this.setCallId(callId);

        CallManager.getInstance().addCall(this);

        this.initWithIncomingCallMsg(msg);

        for (CallEventListener listener : mCallListeners) {
            listener.onIncomingCallInitialized(this);
        }

        // Needed because the close() inside endCall unregistered the receiver; joinCall then
        // starts over with a new nativeInit, since doEndCall set the pointer to 0.
        subscribeNetworkChangeEvent();
        this.joinCall();

    }


    /**
     * Leaves through nativeExitCall without saving a record and without running onCallEnded, so
     * none of its dialogs, feedback or service unbinding happen here. The listeners get
     * onCallNotOnCall and close() detaches them.
     */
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
            listener.onCallNotOnCall(this);
        }
        this.close();
    }


    /**
     * On a connected call this cancels only the users still being invited, gives each a
     * participant record with equal join and leave times, and the call goes on. Otherwise the
     * whole call is cancelled: the original target gets a cancel message if trackers exist, the
     * motion becomes CALL_CANCELED, and the listeners get onCallClosed before being cleared, so
     * endCall notifies no one.
     */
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
                listener.onCallClosed(this, autoCancel);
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

    /**
     * Unlike cancelCall, the call itself continues; each user's tracker is removed, so their
     * no-response timeouts stop.
     */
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



    /**
     * Removes a ringing call without a missed-call record, without changing the state and without
     * unbinding the service, unlike dimissIncomingCall.
     */
    public void dismissIncomingCallWithoutSavingRecord() {
        destroyDismissCallTimer();

        for (int i = 0; i < mCallListeners.size(); i++) {
            mCallListeners.get(i).onIncomingCallRemoved(this);
        }

        stopAudioPlayer();
        CallManager.getInstance().removeCall(this);


        for (CallEventListener listener : mCallListeners) {
            listener.onCallNotOnCall(this);
        }

        close();

    }

    /**
     * Runs when the 60 s dismiss timer fires, or from outside. It saves a missed-call record from
     * the incoming message, stops the ringing, unbinds the service, clears the call notification,
     * detaches and sets ENDED.
     */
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

    /**
     * Creates the helper only once. The lock is taken at once only when the app is in front
     * showing the call screen; enableProximityDetector switches it later.
     */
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

    /**
     * Requires the incoming message, which the log line already reads. CallManager sends the
     * decline; the listeners and the receiver are not detached here.
     */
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

    /**
     * Marks this side as host and the motion CALL_OUT, and clears the server list. With pinging
     * enabled it subscribes to EventBus and uses a cached best server, or requests a server list
     * and waits for onEventMainThread. Only free and PSTN-to-free calls call doCreateCall here,
     * and only when logged in; PSTN calls wait for handlePstnCallRequestSuccessful, and a later
     * login broadcast covers the logged-out case.
     */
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
        // The id joins the target id and the current milliseconds with a dash, for example
        // "12345-" followed by the timestamp. A PSTN-to-free call keeps an existing id and uses
        // this one only when none is set.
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

        // A speaker the user did not open in this call is turned off for the in-call audio mode;
        // onCallConnected repeats this check.
        if (!isSpeakerOpen() && AudioUtility.isSpeakerOn()) {
            AudioUtility.closeSpeaker();

        }

        if (!isPstnChangeToFreeCall()) {
            playDialtone();
        }

        TZLog.i(tag, "create call app is logined " + AppConnectionManager.getInstance().isLogined() + " callType = " + mCallType);
        if (AppConnectionManager.getInstance().isLogined()) {
            if (isFreeElraniaCall() || isPstnChangeToFreeCall()) {
                TZLog.i(tag, "create call app is logined " + AppConnectionManager.getInstance().isLogined() + " callType = " + mCallType + " isRtcPingEnabled " + mIsRtcServerPingEnabled + " rtcServerList size " + mRtcServerList.size());
                doCreateCall();
            }
        }


        if (isFreeElraniaCall()) {
            AnalyticsLogger.getInstance().logEventWithDetails("free_call", "free_call_create", null, 0);
        }

    }

    /**
     * PSTN calls default to the primary number and return the PSTN caller number with digits only,
     * or the localized "anonymous" text for the marker. Inbound calls return the incoming
     * message's target number. PSTN-to-free calls return the stored caller number on the outgoing
     * side and the target number on the incoming side. Free calls and empty numbers give "".
     */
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
                // Removing the non-digit from the marker gives eleven nines, the same value
                // generateCallerNumberFromPstnCall stores for anonymous callers.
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

    /**
     * Returns 0 before the first join sets the start time; otherwise end minus start, which is
     * meaningful once assignCallEndTime has run. Start 1000 and end 61000 give 60000 ms.
     */
    public long getCallDurationMillis() {
        if (mCallStartTimeMillis == 0) {
            return 0;
        }
        return mCallEndTimeMillis - mCallStartTimeMillis;
    }

    /**
     * Returns whole seconds from the tick counter, and 0 before the first connect. Correction
     * seconds are added only while connected or on hold: 45 ticked seconds with correction 2 give
     * 47 when connected and 45 otherwise.
     */
    public int getCallEllapsedTime() {
        if (mCallTickCount == null) {
            return 0;
        }
        if (isCallConnected()) {
            return (int) mCallTickCount.getElapsedSeconds() + mCorrectionPstnCallTime;
        }
        return (int) mCallTickCount.getElapsedSeconds();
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
     * The group id wins when set. Otherwise the host gets the target id and a guest the incoming
     * sender id, so a guest call needs its incoming message.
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
     * Built once and cached. The motion, session id and start time are copied at that moment, so a
     * later change to mCallRecordType shows only if no record exists yet. PSTN records get type 1,
     * inbound records 4, PSTN-to-free records 4 when incoming and 1 otherwise, and free records 0
     * with either the group id or the peer id as call id.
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
            if ("".equals(mCallerPhoneNumber)) {
                TZLog.d(tag, "getCallRecord callerPhoneNumber is empty");
                setCallerPhoneNumber(generateCallerNumberFromPstnCall());
            }
            mCallRecord.setCallId(mCallingPhoneNumber);
            mCallRecord.setCallType(1);
            TZLog.d(tag, "getCallRecord mCallerPhoneNumber = " + mCallerPhoneNumber);
            mCallRecord.setToGaldeRiaNumber(mCallerPhoneNumber);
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

    /**
     * Returns the same flag as isHost; both read mIsHost.
     */
    public boolean isGroupCallHost() {
        return mIsHost;
    }

    /**
     * The local user is not in mUsersInCall, so one is added: two remote users give 3.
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
     * Returns null if no tracker was ever added and an empty list after removeAllCallingCommands.
     * sendCancelCallMessageToUsers accepts both.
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

    public boolean isCallInProgress() {
    	return mCallState == CallState.CONNECTED || mCallState == CallState.ONHOLD
                || mCallState == CallState.RECONNECTING || mCallState == CallState.DISCONNECTED;
    }

    public boolean isCallConnected() {
    	return mCallState == CallState.CONNECTED || mCallState == CallState.ONHOLD;
    }
    
	/**
	 * True only while the 3 s busy timer from scheduleTimerToEndCallCauseOfBusy is pending.
	 */
	public boolean isCallWillEnd() {
		return null != mEndCallCauseOfBusyTimer;
	}
	
	public boolean isHost() {
		return mIsHost;
	}
	
	/**
	 * The host counts as present. Otherwise the host id string is parsed and looked for among the
	 * remote users.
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
		return 0 != mGroupChatId || mIsGroupCall;
	}

	/**
	 * Returns the first tracker holding the user, or null when there is no list or no match.
	 */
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

    /**
     * Uses the contact's display name when a contact was set, and otherwise the formatted dialled
     * number; getHybridFreeCallDisplayName below does the same.
     */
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

    /**
     * An empty message ends the call at once. Otherwise the listeners show the message and hear
     * onCallWillEnd, the state becomes WILL_END and the end follows through mHandler.
     */
    public void handlePstnCallEnded(String message) {
        TZLog.d(tag, "handlePstnCallEnded message=" + message);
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

    /**
     * Forwards the expected codec only when a native call exists; otherwise it only logs a
     * warning.
     */
    public void handlePstnCallJoined(int expectedCodec) {
        TZLog.i(tag, "handlePstnCallJoined dtCallJNI.getmPtr()=" + dtCallJNI.getmPtr() + " expectedCodec = " + expectedCodec);
        if (dtCallJNI.getmPtr() != 0) {
            dtCallJNI.nativeHandlePstnCallJoined(dtCallJNI.getmPtr(), expectedCodec);
        } else {
            TZLog.w(tag, "handlePstnCallJoined dtCallJNI.getmPtr() is 0");
        }
    }

    /**
     * Stores the server's id for the PSTN target and creates the native call through doCreateCall,
     * unless a native object or session already exists. The DebugLogger lines only log their
     * conditions.
     */
    public void handlePstnCallRequestSuccessful(long pacUserId) {
        TZLog.i(tag, "handlePstnCallRequestSuccessful pacUserId=" + pacUserId);
        DebugLogger.logFlag("pacUserId is 0", pacUserId > 0);
        DebugLogger.logFlag("callingUserId is not 0", mCallingUserId == 0);
        DebugLogger.logFlag("isPstnCall is false", isPstnCall());
        mCallingUserId = pacUserId;
        DebugLogger.logFlag("dtCallJNI.getmPtr() is not 0", dtCallJNI.getmPtr() == 0);
        DebugLogger.logFlag("mCallSessionId is not 0", mCallSessionId == 0);
        if (dtCallJNI.getmPtr() == 0 && mCallSessionId == 0) {
            doCreateCall();
        } else {
            TZLog.e(tag, "mCallSessionId=" + mCallSessionId + " dtCallJNI.getmPtr()=" + dtCallJNI.getmPtr());
        }
    }

    /**
     * Tears down the native state but keeps the object, the listeners and the receiver. It sets
     * the session and user id back to 0, which lets a later handlePstnCallRequestSuccessful pass
     * its guard and create a new native call.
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

    /**
     * Listeners hear the outcome before native does: onBecomeActiveSpeaker on success,
     * onActiveSpeakerRequestRejected otherwise. mIsSpeaker follows the result.
     */
    public void handleRequestToBeActiveSpeakerReslut(boolean result) {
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

    /**
     * Only a connected one-to-one call is held when a cellular call connects. The peer gets
     * message type 264; handleTelephonyCallDisconnected resumes from ONHOLD and sends type 265.
     */
    public void handleTelephonyCallConnected() {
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

    /**
     * Re-sends the invitation with mode 24 and the tracker's original message id, but only while
     * calling or connected and only if a tracker still holds the user.
     */
    public void handleUserAskCallRequest(long userId) {
        CallState callState = getCallState();
        TZLog.i(tag, "handleUserAskCallRequest call state = " + callState);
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
     * Copies the session, group and host ids from the message and resets the timing and host flag.
     * isFromPgs messages make an inbound call and increment the stored PGS call count,
     * PSTN-to-free messages give type 3, and anything else is a free call.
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

    /**
     * ANSWERING is set before the connection check, so onReceiveConnectedWithServerNotification
     * can retry when the server was unreachable. On success it notifies the caller, marks CALL_IN,
     * becomes host if it owns the session, initialises native with the message and the voicemail
     * flag, applies the RUDP, TCP and codec settings, and arms the 20 s join timer.
     */
    public void joinCall() {
        TZLog.i(tag, "join call session id " + mCallSessionId);
        Long.valueOf(getUserId()).longValue();
        setCallState(CallState.ANSWERING);
        boolean connected = AppConnectionManager.getInstance().isConnected();
        boolean highQualityVoice = false;
        if (!connected) {
            TZLog.e(tag, String.format("Call join call when disconnected with server"));
            return;
        }
        sendStartJoiningCallMessage();
        setCallRecordType(CallMotion.CALL_IN);
        if (mIncomingCallMsg.getSessionOwnerId() == AppInfo.getInstance().getUserIdAsLong()) {
            mIsHost = true;
        }
        dtCallJNI.nativeInit(TpClient.getInstance().getNativeClientPtr(), mIncomingCallMsg, mTransferToVoiceMail);
        checkIfEnableRudp();
        if (shouldForceUseTcp()) {
            TZLog.i(tag, "Force using tcp");
            setLosslessPacketDelivery(true);
        }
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
        // The group id is set again here because setGroupId forwards to native only when a pointer
        // exists, and the assignment a few lines up only set the field.
        if (groupChatId != 0) {
            setGroupId(groupChatId);
        }
        mRetryJoinCallTimes++;
        createJoinCallTimer();
        TZLog.i(tag, "setFrame size=" + AppConfig.getInstance().getVoiceFrameSize() + " VADDisabled=" + AppConfig.getInstance().isPstnVadDisabled() + " FECEnabled=" + AppConfig.getInstance().isPstnFecEnabled());
        dtCallJNI.nativeSetRecordStreamFrameSize(dtCallJNI.getmPtr(), AppConfig.getInstance().getVoiceFrameSize());
        if (isFreeElraniaCall()) {
            AnalyticsLogger.getInstance().sendEvent("free_call", "free_call_join", null, 0L);
        }
    }

    /**
     * Sends signal type 8 for this session directly to the user to be removed.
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
        // Runs when the native call connects. The start time is kept from the first join, and the
        // tick counter is created only once, so a reconnect keeps the duration. It sets CONNECTED,
        // starts the 1 s timer that drives the notification, listener ticks and quality checks,
        // stops ringing and the dialtone, plays a short connected tone, broadcasts, raises the
        // volume and, for PSTN, samples the microphone volume every 200 ms.
        TZLog.i(tag, "onCallConnected");
        destroyCheckUserInCallTimer();
        this.createAndEnableProximityDetector();

        final CallRecord callRecord = getCallRecord();
        if (mCallStartTimeMillis == 0) {
            mCallStartTimeMillis = new Date().getTime();
        }
        if (callRecord.getStartTime() == 0) {
            callRecord.setStartTime(mCallStartTimeMillis);
        }

        // Only joinCall leaves the state at ANSWERING, so this check, made before CONNECTED is
        // set, picks out incoming calls for the analytics.
        if (this.getCallState() == CallState.ANSWERING) {
            if (this.isInboundCall()) {
                AnalyticsLogger.getInstance().logEventFull("inbound_call", "inbound_pstn_call_connected", null, 0);
            } else {
                AnalyticsLogger.getInstance().logEventFull("inbound_call", "inbound_free_call_connected", null, 0);
            }
        }

        setCallState(CallState.CONNECTED);

        if (mUpdateCallTimeTimer == null) {
            mUpdateCallTimeTimer = new DTTimer(1000, true, this);
        }
        mUpdateCallTimeTimer.start();

        CallQualityStatisticMgr.getInstance().startStatistic(isPstnCall(), mCallingPhoneNumber);

        if (mCallTickCount == null) {
            mCallTickCount = new ElapsedTimer();
            mCallTickCount.reset();
        }

        int i = 0;
        for (i = 0; i < mCallListeners.size(); ++i) {

            // Listeners get the first remote user, or 0 when nobody has joined yet.
            mCallListeners.get(i).onParticipantVideoOff(this, this.mUsersInCall.size() > 0 ? this.mUsersInCall.get(0) : 0);
        }


        //if phone is in other volume mode, change it to suitable mode
        stopAudioPlayer();

        int currentVolumeMode = AudioUtility.getAudioMode();
        if (currentVolumeMode != TpClient.getAudioMode()) {
            TZLog.i(tag, "audio mode is not mode in call : " + currentVolumeMode);
            AudioUtility.setAudioMode(TpClient.getAudioMode());
        }

        if (!isSpeakerOpen() && AudioUtility.isSpeakerOn()) {
            AudioUtility.closeSpeaker();
        }

        // Only a host keeps a participant list; it is seeded with everyone already in the call.
        if (mCallParticipantsMgr == null && isGroupCallHost()) {
            mCallParticipantsMgr = new CallParticipantList();

            for (Long who : mUsersInCall) {
                mCallParticipantsMgr.updateParticipant(who, CallParticipant.CallParticipantState.INCALL);
            }
        }

        final DialtonePlayer player = new DialtonePlayer(getConnectedTonePath(), RawResIds.call_connected, 1);
        player.play();
        // The connected tone is stopped and released 600 ms after it starts.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                player.stop();
                player.release();
            }
        }, 600);

        DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.CALL_CONNECTED));

        org.greenrobot.eventbus.EventBus.getDefault().post(new CallStateHolder());

        destroyLeaveVoiceMessageTimer();
        removeAnswerCallUserList();

        checkCallVolume();

        CallQualityFeedbackMgr.getInstance().resetQualitySamples();

        if(isPstnCall()) {
            stopCheckRecordVolumeTimer();
            mCheckRecordVolumeTimer = new DTTimer(200, true, DTCall.this);
            mCheckRecordVolumeTimer.start();
        }

        // If the last call marked the microphone as not opened, an analytics event records whether
        // this success follows a recent reboot or the second condition in the else branch; the
        // flag is then set to opened.
        boolean microphoneOpened = VoiceQualityPrefs.isMicrophoneOpened(DTApplication.getInstance().getApplicationContext());
        boolean rebootRecently = DialogUtil.isRecentReboot();
        if(microphoneOpened == false) {
            if(rebootRecently) {
                TZLog.i(tag, "onCallConnected, open microphone succeed after reboot");
                AnalyticsLogger.getInstance().logEventWithDetails("voice_quality", "open_microphone_succeed_after_reboot", "now_interval_time_after_reboot", nowIntervalTimeAfterReboot());
            } else if (VoiceQualityPrefs.hasMagicJack(DTApplication.getInstance().getApplicationContext()) &&  !DialogUtil.isMagicJackRunning()) {
                TZLog.i(tag, "onCallConnected, open microphone succeed after kill magicjack");
                AnalyticsLogger.getInstance().logEventWithDetails("voice_quality", "open_microphone_succeed_after_kill_magicjack", null, 0);
            }
        }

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
            // When weak-Wi-Fi support reads BOOL.FALSE, native gets packet loss recover mode 3.
            this.setPacketLossRecoverMode(3);
        }

    }

    //callback from c++ lib
    @Override
    public void onCallCreated(long sessionId, int callResult, long detailResult) {
        // On success it stores the session and start time and arms the delay timer once: 1000 ms
        // for group calls, else the current delay, so 5000 ms after a PSTN redial. It then binds
        // the service unless testing, prepares the proximity lock and records the network and
        // signal level. On failure it tells RtcServerListManager and posts handleCreateCallFailed
        // to mHandler.
        TZLog.i(tag, String.format("onCallCreated sessionId(%d) result(%d)", sessionId, callResult));

        destroyCreateCallTimer();
        if (callResult == 0) {
            this.mStartCallingTime = new Date().getTime();
            this.mCallSessionId = sessionId;

            if (mDelayCallUserTimer == null) {
                if (isGroupCall()) {
                    mDealyMillisecondsTimeToCallUser = 1000;
                }
                mDelayCallUserTimer = new DTTimer(mDealyMillisecondsTimeToCallUser, false, this);
                mDelayCallUserTimer.start();
            }
            if (!mIsPostCallTest) {
                bindCallService();
            }
            createAndEnableProximityDetector();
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

            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    handleCreateCallFailed();
                }
            });
        }
    }

    /**
     * endCall calls this directly after doEndCall, when the end time is already fixed and the
     * state is not yet ENDED. It drops the EventBus subscription, dismisses the redial dialog,
     * notifies and broadcasts, stores the PSTN duration, then runs the friend, feedback and notice
     * steps unless testing. Finally it handles the online flag, the balance refresh, recording and
     * audio mode, and unbinds the service.
     */
    @Override
    public void onCallEnded() {
        TZLog.i(tag, "onCallEnded() ");

        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);

        if (mRedialDialog != null) {
            TZLog.d(tag, "onCallended dismiss redial diallg");
            mRedialDialog.dismiss();
            mRedialDialog = null;
        }

        int i = 0;
        for (i = 0; i < mCallListeners.size(); ++i) {
            mCallListeners.get(i).onCallNotOnCall(this);
        }
        DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.CALL_ENDED));

        PstnCall currentPstnCall = PstnCallManager.getInstance().getInternetCall();
        if (currentPstnCall != null && currentPstnCall.getCallResult() != null) {
            // Whole seconds: a duration of 61500 ms is stored as 61.
            currentPstnCall.getCallResult().setCallDuration((int) (this.getCallDurationMillis() / 1000));
            TZLog.d(tag, "onCallEnded...currentPstnCall, duration=" + currentPstnCall.getCallResult().getCallDuration());
        } else {
            TZLog.d(tag, "onCallEnded...currentPstnCall null");
        }

        TZLog.d(tag, "onCallEnded, mIsPostCallTest:" + mIsPostCallTest);
        if (!mIsPostCallTest) {

            //step 1 show dialog to add friend (guest in free call)
            if(!this.isGroupCall() && this.getUserId() != null && !this.getUserId().isEmpty()) {
                if (this.isFreeElraniaCall() && !this.isHost() ) {
                    long userId = Long.valueOf(this.getUserId());

                    long elraniaId = InviteFriendUtil.getContactElraniaId(userId);
                    TZLog.d(tag, "onCallEnded, is free elrania call, userid:" + userId + "; elrania id:" + elraniaId);
                    DTFollowerInfo follower = FollowListManager.getInstance().findFollower(userId);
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

            // The dialog shows when the server config asks for it, or when the share dialog was
            // never shown and the call ran more than 180 s; a 200 s call with no share dialog
            // shows it. It is shown at once on a foreground, non-call DTActivity, queued when
            // another activity exists, and skipped when badges are enabled and nothing is pending.
            if (this.isPstnCall() && this.getCallEllapsedTime() > 2 && !mIsCallFailed) {
                checkAndSendBindPhoneMessage();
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
                    if (!NotificationSettings.getInstance().getBadgeEnabled() || DTApplication.getInstance().isNotifyPending()) {

                        ShowOtherDialogAction showOtherDialogAction = new ShowOtherDialogAction(true);
                        DebugLogger.logObject("currentPstnCall object shoule not be null", currentPstnCall);
                        if (currentPstnCall != null) {
                            showOtherDialogAction.setInfo(currentPstnCall.getCallResult());
                        }
                        DTActivity mActivity = DTApplication.getInstance().getDtActivity();
                        if (mActivity == null || DTApplication.getInstance().isInBackground() || (mActivity != null && mActivity instanceof CallActivity)) {
                            if (DTApplication.getInstance().getCurrentActivity() != null) {
                                DialogActionQueue.getInstance().enqueue(showOtherDialogAction);
                            }
                        } else {
                            showOtherDialogAction.show(mActivity);
                        }

                    }
                }

                // Logs the "pstncall" event only while the clock is running, then stops it, so the
                // event is sent once.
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
                    mTargetCallUserCountryCode = String.valueOf(PhoneNumberParser.getInstance().getCountryCode(mIncomingCallMsg.getMessageSenderInfo().getPhoneNumber()));
                }

                // Same rule as the PSTN branch, but using the peer's country code. When no dialog
                // is due, the FreeCallInfo JSON is reported to the server instead, provided
                // endCall built one.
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
                // Targets with country code 86 get the secretary notice when caller id for those
                // calls is disabled.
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

                // Increments the value read through getDeadline, which the log line labels the
                // outbound call count.
                long outBoundCallCount = AppInfo.getInstance().getDeadline();
                AppInfo.getInstance().setDeadline(outBoundCallCount + 1);
                TZLog.d(tag, "Outbount call count = " + outBoundCallCount);
            }

            // Inbound calls longer than 1 s trigger the bind reminder, mark the number used and
            // consider the ad.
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
                    // The value from getUptime decides the step: 1 runs the first-call secretary
                    // and 2 the second, with the inbound number; other values do nothing.
                    long receiveInboundCallCount = AppInfo.getInstance().getUptime();
                    if(receiveInboundCallCount == 1){
                        GaldeRiaNumberManager.getInstance().secretaryForFirstInboundCall(inboundDid);
                    }else if(receiveInboundCallCount == 2){
                        GaldeRiaNumberManager.getInstance().secretaryForSecondInboundCall(inboundDid, inboundNumber);
                    }
                }
            }

        }

        // PSTN and inbound calls longer than 60 s turn the online flag on. Calls of at least one
        // ticked second refresh the balance 3 s later on the main thread.
        if (isPstnCall() || isInboundCall()) {
            if (!AppInfo.getInstance().getOnline()) {
                if (this.getCallDurationMillis() > 60 * 1000) {
                    AppInfo.getInstance().setOnline(true);
                }
            }
            PstnCallManager.getInstance().handleElraniaCallEnded(this);
            if (this.getCallEllapsedTime() >= 1) {
                DTApplication.getInstance().postDelayedOnMain(new Runnable() {

                    @Override
                    public void run() {
                        TpClient.getInstance().getMyBalance();
                    }
                }, 3000);
            }
        }
        if (this.isRecording) {
            this.isRecording = false;
            CallRecordingController.stopRecording(this);
        }

        // restore the normal audio mode
        AudioUtility.setAudioMode(0);

        // Does the same as unbindCallService, so the foreground notification is removed whenever a
        // service was bound.
        if (mService != null) {


            DTApplication.getInstance().unbindService(this);
            mService.stopForeground(true);
            mService = null;
        }
    }

	/**
	 * The failed flag is set immediately, so the onCallEnded reached through endCallByUser skips
	 * the feedback branches. Reason 2 adds event 80004 and any other reason 80003 to the PSTN
	 * call; sendVoeLogToGA labels reason 2 as Play.
	 */
	@Override
	public void onCallFailed(final int reason) {
		TZLog.i(tag, "onCallFailed reason = " + reason);
		mIsCallFailed = true;
		mHandler.post(new Runnable() {
			@Override
			public void run() {

				if (isPstnCall()) {
					PSTNCallBase pstnCall = PstnCallManager.getInstance().getInternetCall();
					if (pstnCall != null) {
						TZLog.d(tag, " add play reocrd failed eventcreateCheckPstnCallStreamVolumeTimer into pstn call");
						if (reason == 2) {
							pstnCall.addEventId(80004);
						} else {
							pstnCall.addEventId(80003);
						}
					}
				}

				String callFuncType = "Free call";
				if (mCallType == 0) {
					callFuncType = "Free call";
				} else if (mCallType == 1) {
					callFuncType = "Pstn call";
				} else if (mCallType == 2) {
					callFuncType = "Inbound call";
				}

				String callInfo = "CallInfo: (callType: " + callFuncType + " sessionId: " + String.valueOf(mCallSessionId) + ")";

				// The call ends before the analytics and the microphone error dialog, so the
				// dialog appears over a finished call.
				DTCall.this.endCallByUser(AppInfo.getInstance().getUserNumberLong());
                AnalyticsLogger.getInstance().logEventWithDetails("voice_quality", "open_microphone_fail", null, 0L);
                boolean lastOpenMicrophoneState = VoiceQualityPrefs.isMicrophoneOpened(DTApplication.getInstance().getApplicationContext());
                boolean isReboot = DialogUtil.isRecentReboot();
                TZLog.i(tag, "lastOpenMicrophoneState:" + lastOpenMicrophoneState + ", isReboot:" + isReboot);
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

	/**
	 * A failure while RECONNECTING notifies the listeners, then the call either retries with
	 * cleanUpCall and rejoinCall or ends once mRetryJoinCallTimes reaches 2; all of this goes
	 * through mHandler. A success resets the counter, starts the 10 s user-in-call check for an
	 * answering call, and on reconnect re-invites a missing one-to-one peer after 3 s.
	 */
	@Override
	public void onCallJoined(long sessionId, int reason) {

		TZLog.i(DTCall.tag, String.format("onCallJoined state(%s) result(%d)", this.mCallState.toString(), reason));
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
			mCheckUserInCallTimer = new DTTimer(10 * 1000, false, this);
			mCheckUserInCallTimer.start();
			TZLog.i(DTCall.tag, "Start a check in user in call timer " + mCheckUserInCallTimer);
		}

		if (getCallState() == CallState.RECONNECTING) {
			if (!isGroupCall()) {
				// One-to-one only; getUserId gives the peer, or the target when this side is host.
				final long userId = Long.valueOf(getUserId());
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
					// If the PSTN call has no call result yet, the listeners are told the user
					// joined so the call screen can update.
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
	/**
	 * A roster entry stops the 10 s check that would otherwise end an answered call with nobody in
	 * it.
	 */
	@Override
	public void onCallNodeRosterAdd(long userId) {
		TZLog.i(DTCall.tag, String.format("onCallNodeRosterAdd userId(%d)", userId));
		destroyCheckUserInCallTimer();
	}

	/**
	 * Reason 4008 is ignored, and so is a second close while already DISCONNECTED. Otherwise the
	 * call becomes DISCONNECTED and rejoins through mHandler at once if the server link is up; if
	 * not, the later connected broadcast rejoins from DISCONNECTED.
	 */
	@Override
	public void onCallSessionClosed(int reason) {
		TZLog.e(tag, String.format("onCallSessionClosed reason(%d)", reason));
		if (reason == 4008) {
			return;
		}
		destroyCheckUserInCallTimer();
		if (this.getCallState() == CallState.DISCONNECTED) {
			TZLog.e(tag, "The state is disconnected when receive session closed");
			return;
		}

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

	/**
	 * Accepts a ping result only before the native call exists, only when the session type matches
	 * the call (1 for PSTN, 3 otherwise) and only if no server was chosen yet. It then stops the 4
	 * s wait and continues through handleRtcPingServreResult.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(NamedCallbackHolder serverHolder) {

		TZLog.i(tag, "Receive Best server selected event serverId " + serverHolder.callback.serverId);
		if (dtCallJNI.getmPtr() == 0) {
			TZLog.i(tag, "Call is not created isPstnCall " + this.isPstnCall() + " rtc server list size = " + mRtcServerList.size());
			//check whether the ping result belongs to this call's session type
			int sessionType = RtcServerListManager.getInstance().parseSessionType(serverHolder.name);
			boolean isServerResult = false;
			if (this.isPstnCall()) {
				isServerResult = (sessionType == 1);
			} else {
				isServerResult = (sessionType == 3);
			}
			TZLog.i(tag, " sessionType " + sessionType + " isRtcPingResultArrived " + isServerResult);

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


	/**
	 * CallGroupHandler calls this after creating a group; the group context is set up before the
	 * other users are told the new group id.
	 */
	@Override
	public void onGroupCreated(long groupId) {
		TZLog.d(tag, String.format("onGroupCreated %d", groupId));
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

	/**
	 * Keeps the peer's raw JSON even when parsing fails. A missing "from" key throws
	 * JSONException, which is caught, and the country code then keeps its old value.
	 */
	public void onReceiveFreeCallUserInfoSyncMessage(DTMessage message) {
		TZLog.i(tag, "set targetUserCallInfo: " + message.getContent());
		mTargetCallUserInfo = message.getContent();
		try {
			JSONObject freeCallUserInfo = new JSONObject(mTargetCallUserInfo);
			mTargetCallUserCountryCode = freeCallUserInfo.getString("from");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts the service in the foreground with notification id 1000000 and the call notification,
	 * which ensureCallNotification prepares first; failures are only logged.
	 */
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		TZLog.i(tag, "onServiceConnected name = " + name.getClassName());
		CoreService.LocalBinder binder = (CoreService.LocalBinder) service;
		mService = binder.getService();
		// Notify the user that UI call session started.
		ToolsForNotification.ensureCallNotification(DTApplication.getInstance()
				.getBaseContext(), this);
	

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

	/**
	 * Called when invited users do not respond. On a connected call only those users are
	 * cancelled; otherwise the whole call is cancelled with autoCancel true.
	 */
	@Override
	public void onTimeToCancelCall(final ArrayList<Long> userIds) {
		TZLog.d(tag, "onTimeToCancelCall");
		if (this.isCallConnected()) {
			this.cancelCallUsers(userIds);
		} else {
			this.cancelCall(true);
		}
	}

	@Override
	public void onTimer(DTTimer timer) {
		// Each timer is matched by reference, so only the timer still held in its field matches;
		// the destroy helpers set fields to null after firing.
		if (timer.equals(mUpdateCallTimeTimer)) {
			// The 1 s tick does nothing until a user joins and while a one-to-one peer is
			// disconnected.
			if (!mNeedUpdateCallTime) {
				return;
			}

			if (!mIsPostCallTest) {
				ToolsForNotification.updateActiveCallNotification(DTApplication.getInstance().getBaseContext(), DTCall.this);
			}

			this.detectIsCorrectPstnCallTime();

			for (int i = 0; i < mCallListeners.size(); i++) {
				// Listeners get this timer's own elapsed seconds plus the correction: 59 elapsed
				// seconds with correction 2 show 61.
				mCallListeners.get(i).onCallQualityChanged(this, (int) timer.getElapsedSeconds() + mCorrectionPstnCallTime);
			}

			this.detectCallQuality();

		} else if (timer.equals(mDismissIncomingCallTimer)) {
			TZLog.i(tag, String.format("Time to dismiss incoming call"));
			this.dimissIncomingCall();
			this.destroyDismissCallTimer();
		} else if (timer.equals(mEndCallTimer)) {
			TZLog.i(tag, "After 60 seconds has not recieve the connected with server notificaiton");
			// After 60 s the call ends only if the server link is still down; either way the timer
			// is cleared.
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
			// A silent join is handled as a failed join with reason -1, which goes through the
			// retry limit in onCallJoined.
			this.onCallJoined(mCallSessionId, -1);
		} else if (timer.equals(mCreateCallTimer)) {
			TZLog.i(DTCall.tag, "Create call timeout");
			this.handleCreateCallFailed();
			this.destroyCreateCallTimer();
		} else if (timer.equals(mDelayCallUserTimer)) {
			TZLog.i(DTCall.tag, "Delay to call user time out");
			// Group calls first ask the group to join and wait 3 s for the group-created exchange
			// before inviting directly; one-to-one calls invite at once.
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
			// Tracks the peak microphone volume; sampling stops once it exceeds 1, and PSTN calls
			// copy the peak into the call result on every tick.
			int currentVolume = dtCallJNI.nativeGetRecordStreamVolume(dtCallJNI.getmPtr());
			if (currentVolume > mMaxVolume) {
				mMaxVolume = currentVolume;
			}

			if (mMaxVolume > 1) {
				this.stopCheckRecordVolumeTimer();
			}

			if (this.isPstnCall()) {
				PstnCall pstnCall = PstnCallManager.getInstance().getInternetCall();
				if (pstnCall != null) {
					PstnCallInfo callInfo = pstnCall.getCallResult();
					if (callInfo != null) {
						callInfo.setMaxRecordVolume(mMaxVolume);
					}
				}

			}
		}
	}

	/**
	 * Acts only on free calls and handles the user as having left. In a one-to-one call the time
	 * updates pause and the call ends after 60 s unless the user rejoined or the call is no longer
	 * connected.
	 */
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
			mHandler.postDelayed(task, 60 * 1000);

		}
	}

	/**
	 * Stops the 10 s check, resumes time updates and drops the user's invitation tracker. The user
	 * is added to mUsersInCall once, making this a group call at two users. Free calls also get a
	 * participant record with join time now and leave time 0. It then runs the group bookkeeping
	 * and marks the participant INCALL.
	 */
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
		if (!mUsersInCall.contains(userId)) {
			mUsersInCall.add(userId);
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

	/**
	 * A long argument cannot become an int index, so remove(Object) removes the boxed id. Free
	 * calls also set the participant's leave time, and the user is dropped from the answered list.
	 */
	@Override
	public void onUserLeft(long userId) {
		TZLog.d(tag, String.format("onUserLeft %d", userId));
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

	/**
	 * Acts only while transferred to voicemail: it sends the pickup message, schedules one resend
	 * 10 s later, picks up natively and clears the flag, so a second call does nothing.
	 */
	public void pickupCall() {
		TZLog.i(tag, "pickup call mTransferToVoiceMail = " + mTransferToVoiceMail);
		DebugLogger.logObject("mIncomingCallMsg should not be null", mIncomingCallMsg);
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

    public void setCallingCotnact(ContactListItemModel contact) {
        mContact = contact;
    }

    public void setDirectConnect(boolean direct) {
        dtCallJNI.nativeSetDirectConnect(dtCallJNI.getmPtr(), direct);
    }

    public void setPstnCorrectTime(int pstnCorrectTime) {
        mCorrectionPstnCallTime = pstnCorrectTime;
    }

    /**
     * Unlike the contact overload, this sets the call start time on the first join and adds a
     * participant record for every call type, then notifies the listeners through
     * onParticipantMuted with the joined id.
     */
    @Override
    public void onUserJoined(long joinedUserId) {
        TZLog.d(tag, String.format("onUserJoined %d", joinedUserId));

        removeCallingCommandByUserId(joinedUserId);

        if (!mUsersInCall.contains(joinedUserId)) {
            mUsersInCall.add(joinedUserId);
            if (mUsersInCall.size() >= 2) {
                mIsGroupCall = true;
            }
        } else {
            TZLog.e(tag, String.format("onUserJoin user(%d) already in this list", joinedUserId));
        }
        Date date = new Date();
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

    /**
     * setGroupId forwards the id to native. An existing record becomes a group record. A missing
     * conversation is created with room for everyone in the call plus this user, and holds those
     * users found in contacts.
     */
    public void prepareGroupContext(long groupId) {
        setGroupId(groupId);
        if (mCallRecord != null) {
            mCallRecord.setGroupCall(true);
            mCallRecord.setCallId(String.valueOf(mGroupChatId));
        }
        Conversation conversation = ConversationManager.getInstance().getConversationById(String.valueOf(mGroupChatId));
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

    /**
     * Builds an incoming call from its signal message and starts ringing at INCOMING, with a 60 s
     * timer after which onTimer dismisses the call as missed. The visibility hook turned on here
     * is turned off by endCall and endCallByUser.
     */
    public DTCall(DTCallSignalMessage msg) {
        dtCallJNI = new TZCallForJNI();
        dtCallJNI.setNativeCallback(this);
        initWithIncomingCallMsg(msg);
        commonInit();

        setCallState(CallState.INCOMING);
        setCallRecordType(CallMotion.UNDEFINED);

        if (msg.isPstnChangeToFreecall()) {
            setCallType(3);
        }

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

    /**
     * Only assigns the state and notifies no one; callers notify the listeners themselves.
     */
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

    /**
     * Forwards to native only when a native call exists, which is why joinCall calls it again
     * after nativeInit.
     */
    public void setGroupId(long groupId) {
        mGroupChatId = groupId;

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

    /**
     * Only true changes the type; false leaves the current type alone.
     */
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

    /**
     * The flag must be set before joinCall, because nativeInit receives it there. The record is
     * then marked as voicemail.
     */
    public void transferToVoiceMail() {
        TZLog.i(tag, "transferToVoiceMail ");
        mTransferToVoiceMail = true;
        joinCall();
        CallRecord cr = getCallRecord();
        if (cr != null) {
            cr.setVoiceMail(true);
        }
    }

    /**
     * The second parameter is the invite mode (1 normal, 3 added user, 24 re-ask) and the third
     * the tracker's message id (0 for addUserToCall). A target equal to the group id is invited as
     * a group. PSTN-to-free calls also send both numbers, falling back to eleven nines for
     * anonymous, empty or unparsable values, and the formatted caller number as name.
     */
    private void callUser(long calledID, int callerSession, long callSessionId) {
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

    /**
     * Does nothing before a session exists. Otherwise it sends signal type 6 to the original
     * target, marked as group chat for group calls; PSTN-to-free calls add flag 32 and the two
     * numbers.
     */
    public void sendCancelCallMessage() {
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
     * Tells the original caller, with signal type 21 and the incoming session id, that this side
     * started joining; joinCall sends it before nativeInit.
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
        // Tests the value-2 bit: flags 2, 3 and 6 return true, while 0, 1 and 4 return false.
        if ((flag & 2) != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Restarts the 3 s timer if one is pending. isCallWillEnd reports true meanwhile, and onTimer
     * then ends the call with a saved record.
     */
    public void scheduleTimerToEndCallCauseOfBusy() {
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

    /**
     * Stops both the ring or dial AudioPlayer and the PSTN dialtone and cancels vibration. It can
     * be called repeatedly, because each player is set to null once stopped.
     */
    public void stopAudioPlayer() {
        if (mAudioPlayer != null) {
            TZLog.d(tag, "XXXX stop audio player");
            mAudioPlayer.stop();
            mAudioPlayer.release();
            mAudioPlayer = null;
        }
        VibratorHelper.cancelVibration();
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

        tracker.stopTimer();
        mCallingCommands.remove(tracker);
    }

    /**
     * Removes only the first tracker holding the user. The loop breaks right after the removal, so
     * the iterator is not used once the list has changed.
     */
    public void removeCallingCommandByUserId(long userId) {
        TZLog.d(tag, String.format("removeCallingCommandByUserId %d", userId));

        if (mCallingCommands == null) {
            TZLog.e(tag, "removeCallingCommandByUserId callingCommands is null");
            return;
        }

        for (NoResponseTracker tracker : mCallingCommands) {
            if (tracker.containsUser(userId)) {
                tracker.stopTimer();
                mCallingCommands.remove(tracker);
                break;
            }
        }
    }

    /**
     * Stops every tracker's timer before clearing, so no timeout fires later. The list object
     * stays, so isCallingUser turns false and getCallingUsers returns an empty list.
     */
    public void removeAllCallingCommands() {
        if (mCallingCommands == null) {
            TZLog.e(tag, "callingCommands is null");
            return;
        }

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
        if (mService != null) {
            DTApplication.getInstance().unbindService(this);
            mService.stopForeground(true);
            mService = null;
        }
    }

    /**
     * Only the one-to-one peer's report counts; group calls and other user ids are ignored.
     * Listeners get the new busy flag through onNetworkStateChanged.
     */
    public void setRemoteUserInAnotherCall(String userId, boolean isInAnotherCall) {
        String.format("Remote use is another call(%s) isInAnotherCall(%b)", userId, isInAnotherCall);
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
