package me.elrania.app.im.call;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Environment;
import android.view.View;

import com.google.android.gms.common.annotation.KeepName;
import app.analytics.AnalyticsLogger;
import app.call.CallEventListener;
import app.call.CallGroupHandler;
import app.call.CallManager;
import app.call.DialtonePlayer;
import app.call.GroupCreatedListener;
import app.call.NoResponseTracker;
import app.call.PstnCall;
import app.call.PstnCallManager;
import app.call.quality.CallQualityStatisticMgr;
import app.conversation.Conversation;
import app.conversation.ConversationManager;
import app.core.AppInfo;
import app.core.ContactDataMgr;
import app.core.ContactUtil;
import app.core.NotificationSettings;
import app.core.UnknownUserManager;
import app.dialog2.TitleTextButtonDialog;
import app.group.GroupUtils;
import app.resources.RawResIds;
import app.resources.StringIds;
import app.util.AudioPlayer;
import app.util.DebugLogger;
import app.util.ElapsedTimer;
import app.util.VoiceQualityPrefs;
import java.io.File;
import java.util.ArrayList;

import me.elrania.app.im.activity.CallActivity;
import me.elrania.app.im.activity.DTActivity;
import me.elrania.app.im.entity.GroupModel;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.notification.AudioResourceForNotification;
import me.elrania.app.im.notification.CustomNotificationItem;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.DTTimer;
import me.syvovik.app.im.call.TZCallForJNI;
import me.syvovik.app.im.contact.DTContact;
import me.elrania.app.im.datatype.message.DTCallSignalMessage;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.im.core.connect.NetworkMonitor;

@KeepName
public class DTCall implements DTTimer.OnTimerListener, NoResponseTracker.TimeoutListener, GroupCreatedListener, ServiceConnection, TZCallForJNI.Listener {
    public static String tag = "DTCall";
    /**
     * A native pointer of 0 means no native call object exists. Create, join and teardown all
     * branch on it.
     */
    public TZCallForJNI dtCallJNI;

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

    public long mCallingUserId;
    public long mCallSessionId;

    public CallState mCallState;
    public ElapsedTimer mCallTickCount;
    public long mCallStartTimeMillis;
    public long mCallEndTimeMillis;
    public DialtonePlayer mPstnCallDialtonePlayer;
    public DTTimer mEndCallTimer;

    public int mRetryJoinCallTimes;
    public Dialog mRedialDialog;
    public boolean mIsPostCallTest;

    public DTTimer mUpdateCallTimeTimer;

    public CallGroupHandler mGroupHandler;

    public ArrayList<CallEventListener> mCallListeners;

    public boolean mIsRemoteUserInAnotherCall;
    public int mSavedVolume;
    public AudioPlayer mAudioPlayer;
    public int mDealyMillisecondsTimeToCallUser;

    public int mNetworkTypeOnCreate;
    public int mSignalLevelOnCreate;
    public ArrayList<Long> mUsersInCall;
    public long mGroupChatId;


    /**
     * release runs first so no timer fires during teardown. The native call is ended, then
     * destroyed, then its pointer cleared. A cleared pointer of 0 makes later end, exit or create
     * paths skip the native side.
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
     * Same teardown as doEndCall, but leaves the call with nativeExitCall instead of ending it.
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
     * The state becomes ONHOLD only after the native hold is requested, and listeners are told
     * afterwards.
     */
    private void holdCall() {
        dtCallJNI.nativeHoldCall(dtCallJNI.getmPtr());
        mCallState = CallState.ONHOLD;
        for (CallEventListener listener : mCallListeners) {
            listener.onCallHangup(this);
        }
    }


    private String getDialgtonePath() {
        String country = DTApplication.getInstance().getResources().getConfiguration().locale.getCountry();
        TZLog.d(tag, "getDialgtonePath country = " + country);
        String filename;
        if (l.a.a.a.e_2.c(country, "cn")) {
            filename = "psntCallDialtone-zh-rCN.pcm";
        } else {
            filename = "psntCallDialtone.pcm";
        }
        File exDirPath = DTApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_RINGTONES);
        // getExternalFilesDir returns null when shared storage is unavailable, so the app's
        // internal files directory is used instead.
        String internalPath = exDirPath == null ? DTApplication.getInstance().getFilesDir().getAbsolutePath() : exDirPath.getAbsolutePath();
        String dialtonePath = internalPath + "/" + filename;
        return dialtonePath;
    }

    /**
     * A PSTN dialtone is not played during a post-call test. Other calls loop the raw dialtone.
     */
    private void playDialtone() {
        TZLog.d(tag, "Begin play dialtone");

        if (isPstnCall()) {
            if (!mIsPostCallTest) {
                mPstnCallDialtonePlayer = new DialtonePlayer(getDialgtonePath(), RawResIds.pstn_call_dialtone, 8);
                mPstnCallDialtonePlayer.play2();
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
     * A ringtone starts only when no player exists yet. A custom file that is missing or is a
     * directory falls back to the system ringtone of notification item type 3.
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
     * Shown at most once while the prompt is pending, and only for real PSTN calls with an
     * activity in the foreground. Every button and the dismiss listener clear mRedialDialog.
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

            // The category is fixed when the dialog is shown and reused by all button handlers.
            String category = (isPstnCall() && isFreeElraniaCall()) ? "freecall" : "pstncall";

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

            // Marks the prompt pending so that later no-packet events return early above.
            CallQualityStatisticMgr.getInstance().setPromptPending(true);
            AnalyticsLogger.getInstance().logEventWithDetails("pstn_call", "show_redial_dialog", category, 0L);
        }
    }


    /**
     * Tears the current call down completely and starts a fresh one to the same user. If no
     * internet PSTN call exists, it returns after teardown with the listeners already restored and
     * no new call created.
     */
    private void redial() {
        TZLog.i(tag, "begin redial isPstnCall = " + isPstnCall());
        if (isPstnCall()) {
            // Zeroing the calling user id makes isPstnCallRequestSuccessful false until a new PSTN
            // request assigns one, so an RTC ping result arriving in between does not create a
            // native call.
            mCallingUserId = 0;
        }

        mCallSessionId = 0L;
        assignCallEndTime();
        if (mCallTickCount != null) {
            mCallTickCount.reset();
            mCallTickCount = null;
        }


        for (CallEventListener listener : mCallListeners) {
            listener.onParticipantLeft(this, Long.valueOf(AppInfo.getInstance().getUserNumber()));
        }
        // Copy the listeners before clearing the list, so the cancel message, native teardown and
        // call record below reach no listener. They are restored before the new call is created.
        ArrayList<CallEventListener> listeners =
                (ArrayList<CallEventListener>) mCallListeners.clone();
        mCallListeners.clear();

        stopAudioPlayer();

        assignCallEndTime();
        sendCancelCallMessageToUsers(getCallingUsers());


        removeAllCallingCommands();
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
            // The next call to the user is delayed by 5 * 1000 = 5000 ms.
            mDealyMillisecondsTimeToCallUser = 5 * 1000;
        }

        {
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
     * Each rejoin increments the retry count and starts a new join timer.
     */
    private void rejoinCall() {
        dtCallJNI.nativeRejoinCall(dtCallJNI.getmPtr());

        mRetryJoinCallTimes += 1;
        createJoinCallTimer();
        mIsRemoteUserInAnotherCall = false;

    }

    /**
     * The PSTN request counts as successful once a calling user id has been assigned.
     */
    private boolean isPstnCallRequestSuccessful() {


        return mCallingUserId != 0;
    }


    /**
     * Only free calls are handled. An unknown joining user is first stored in UnknownUserManager
     * so that a contact is available below.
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
                    // For other group types, conversation membership is checked as a second source
                    // before adding the user.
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
     * Stops every timer and pending calling command and empties the users in call. It is run
     * before each native teardown.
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

    private void onReceiveLoginSuccessNotification() {
        TZLog.i(tag, String.format("onReceiveLoginSuccessNotification state(%s) sessionId(%d) dtCallJNI.getmPtr()(%d)"
                , mCallState.toString(), mCallSessionId, dtCallJNI.getmPtr()));

        destroyEndCallTimer();


        // Creates the native call object only when none exists, no session id has been assigned
        // yet and the call type is not 1. This keeps a repeated login notification from creating a
        // second native object.
        if (dtCallJNI.getmPtr() == 0 && mCallSessionId == 0 && getCallType() != 1) {
            TZLog.i(tag, "onReceiveLoginSuccessNotification create native call object");
            doCreateCall();
        }
    }

    private void onReceiveConnectedWithServerNotification() {
        TZLog.i(tag, String.format("onReceiveConnectedWithServerNotification state(%s) sessionId(%d)"
                , mCallState.toString(), mCallSessionId));
        destroyEndCallTimer();

        // With a session id, a DISCONNECTED call is rejoined and marked RECONNECTING. An ANSWERING
        // call with no native object joins instead.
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

    private void onReceiveDisconnectedNotificaiton() {
        TZLog.i(tag, String.format("onReceiveDisconnectedNotificaiton state(%s)"
                , mCallState.toString()));
        // Incoming calls are left alone, and nothing happens while the network is still reachable.
        if (getCallState() != CallState.INCOMING) {

            if (!NetworkMonitor.companion.getInstance().isReachable()) {
                TZLog.i(tag, "Call disconnected by network not reachable");
                destroyCheckUserInCallTimer();
                destroyJoinCallTimer();
                destroyDelayToCallTimer();
                destroyRequestJoinGroupCallTimer();
                setCallState(CallState.DISCONNECTED);
                for(CallEventListener listener : mCallListeners) {
                    listener.onCallResumed(this);
                }
                if (getCallState() == CallState.CALLING) {
                    cancelCall(false);
                } else {
                    cleanUpCall();
                    destroyEndCallTimer();
                    // One timer of 60 * 1000 = 60000 ms, replacing any earlier one. Login or
                    // server reconnection destroys it before it fires.
                    mEndCallTimer = new DTTimer(60 * 1000, false, this);
                    mEndCallTimer.start();
                }
            }
        }
    }

    /**
     * The count becomes 0 after release, which clears the list.
     */
    private int getActiveSpeakerUserCount() {
        return mUsersInCall.size();
    }

    private String generateCallerNumberFromPstnCall() {
        String callerNumber = null;
        PSTNCallBase pstnCall = PstnCallManager.getInstance().getInternetCall();
        if (pstnCall != null) {
            TZLog.d(tag, " generateCallerNumberFromPstnCall pstn is not null ");
            callerNumber = pstnCall.createCallerNumber();
            // One exact value is mapped to a fixed number. Any other value has every non-digit
            // removed, so "+1 (555) 010-0000" becomes "15550100000". Without an internet PSTN call
            // the result is null.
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

    private void handleCreateCallFailed() {
        for (CallEventListener listener : mCallListeners) {
            listener.onCallBusy(this);
        }
        cancelCall(false);
    }

    /**
     * With RTC ping enabled but no server list yet, creation waits for the ping result timer, and
     * handleRtcPingServreResult creates the call later.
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

    private void handleRtcPingServreResult() {
        if (isPstnCall()) {
            // A PSTN call waits for its request to succeed first. If it has not, nothing is
            // created here.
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
     * A group-chat signal message for the current session, sent to the group conversation.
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
     * Restores the saved volume only when the current level equals max / 2 + 1, for example 15 / 2
     * + 1 = 8 on a stream with maximum 15. Any other level is left unchanged, and a failure to set
     * the volume is ignored.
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
     * Group size is 1 for a known non-group contact and the child-user count for a known group.
     * For an unknown id it is the conversation's member count, or 0 without a conversation.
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
                // Example: 5 group members plus 4 users already in call gives 9, above 8, so the
                // callee must request to be active speaker.
                isNeedRequestToAS = userCountInGroup + mUsersInCall.size() > 8;
            } else {
                isNeedRequestToAS = userCountInGroup >= 8;
            }
        } else {
            // A non-host only needs the request in a group call with more than 3 users already in
            // it.
            isNeedRequestToAS = isGroupCall() && mUsersInCall.size() > 3;
        }

        TZLog.i(tag, String.format("Is Callee need to request to be active speaker(%b)", isNeedRequestToAS));
        return isNeedRequestToAS;
    }

    /**
     * Checked only when the network was Wi-Fi both at creation and now. A drop from level 2 or
     * higher to level 1 or lower triggers the poor quality alert.
     */
    private void detectSignalStrength() {
        // 16 is the Wi-Fi network type
        if (mNetworkTypeOnCreate != 16 ||
                NetworkMonitor.companion.getInstance().getNetworkType() != 16) {
            return;
        }

        int currentSignalLevel = NetworkMonitor.companion.getInstance().getSignalLevel();

        TZLog.d(tag, "DTCall.detectSignalStrength()" +
                " signal level on create=" + mSignalLevelOnCreate +
                ", current signal level=" + currentSignalLevel);

        if (mSignalLevelOnCreate >= 2 && currentSignalLevel <= 1) {
            TZLog.i(tag, "Wifi signal decreases from " + mSignalLevelOnCreate + " to " + currentSignalLevel);
            tryToShowPoorQualityAlert();
        }
    }


    /**
     * Wall-clock time in ms since the stored reboot time, so a change of the system clock shifts
     * the result.
     */
    private long nowIntervalTimeAfterReboot() {
        long rtime = VoiceQualityPrefs.getRebootTime(DTApplication.getInstance().getApplicationContext());
        long now = System.currentTimeMillis();
        return (now - rtime);

    }

    private String getConnectedTonePath() {
        File exDirPath = DTApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_RINGTONES);
        String internalPath = exDirPath == null ? DTApplication.getInstance().getFilesDir().getAbsolutePath() : exDirPath.getAbsolutePath();
        String connectedTonePath = internalPath + "/pstnCallConnected.pcm";
        return connectedTonePath;
    }

    public boolean mIsRtcServerPingEnabled;
    public ArrayList<Long> mRtcServerList;
}
