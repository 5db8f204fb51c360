package me.elrania.app.im.call;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;

import com.google.android.gms.common.annotation.KeepName;
import app.galrivan.RtcServerListManager;
import app.call.CallParticipantList;
import app.call.NoResponseTracker;
import app.call.CallEventListener;
import app.call.GroupCreatedListener;
import app.call.PrecallNetworkTest;
import app.core.AppInfo;
import app.core.ContactDataMgr;
import app.util.VoiceQualityPrefs;
import app.util.NetworkUtil;
import app.util.AudioPlayerManager;
import app.util.BroadcastActions;
import app.util.DialogUtil;
import app.util.DebugLogger;
import app.analytics.AnalyticsLogger;
import app.resources.RawResIds;
import app.deviceconfig.DeviceConfigManager;
import app.cache.store.CallHistoryManager;
import app.followlist.FollowListManager;
import app.invite.InviteFriendUtil;
import user.profile.UserProfileManager;
import app.ptt.PushToTalkManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import me.elrania.app.im.activity.DTActivity;
import me.elrania.app.im.entity.GroupModel;
import me.elrania.app.im.history.CallMotion;
import me.elrania.app.im.history.CallParticipantRecord;
import me.elrania.app.im.history.CallRecord;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.push.CoreService;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.DTSystemContext;
import me.elrania.app.im.util.DTTimer;
import me.elrania.app.im.util.DtUtil;
import me.syvovik.app.im.call.TZCallForJNI;
import me.syvovik.app.im.datatype.DTFollowerInfo;
import me.elrania.app.im.datatype.message.DTCallSignalMessage;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DTVoiceMailPickupCallMessage;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.im.core.connect.NetworkMonitor;
import org.json.JSONObject;

@KeepName
public class DTCall implements DTTimer.OnTimerListener, NoResponseTracker.TimeoutListener, GroupCreatedListener, ServiceConnection, TZCallForJNI.JniCallback {

    public static String tag = "DTCall";

    public static enum CallState {
        /**
         * Outgoing call, not accepted yet.
         */
        CALLING,
        /**
         * Incoming call received.
         */
        INCOMING,
        /**
         * Accepted call after received.
         */
        ANSWERING,
        /**
         * Call is established.
         */
        CONNECTED,
        /**
         * Call is on hold.
         */
        ONHOLD,
        WILL_END,
        /**
         * Call ended.
         */
        ENDED, DISCONNECTED, RECONNECTING
    }

    public ArrayList<CallEventListener> mCallListeners;
    public CallParticipantList mCallParticipantsMgr;
    public CallMotion mCallRecordType;
    public long mCallSessionId;
    public CallState mCallState;
    public ArrayList<NoResponseTracker> mCallingCommands;
    public DTTimer mCheckRecordVolumeTimer;
    public RtcServerListManager.BestServer mCurrentRtcServer;
    public long mGroupChatId;
    public DTCallSignalMessage mIncomingCallMsg;
    public DTTimer mRtcPingResultTimer;
    public DTTimer mSendPickupCallMessageTimer = null;
    public CoreService mService;
    public ArrayList<Long> mUsersInCall;
    public TZCallForJNI dtCallJNI;
    public long mCallEndTimeMillis;
    public Handler mHandler;
    public ArrayList<String> mAnswerCallUsers;
    public boolean mIsLeaveVoiceMessageEverPresented;
    public int mCallType;
    public boolean mForceUseTcp;
    public int mCorrectionPstnCallTime;
    public boolean isregisterReceiver;
    public BroadcastReceiver mBoradcastReceiver;

    private void resumeCall() {
        this.dtCallJNI.nativeResumeCall(dtCallJNI.getmPtr());
        // Resuming sets CONNECTED and fires the same onCallStarted callback as a new connection.
        mCallState = CallState.CONNECTED;
        for (CallEventListener listener : mCallListeners) {
            listener.onCallStarted(this);
        }
    }

    private void saveCallRecord() {
        // mCallRecordType must be set before saving, because toString is called on it.
        TZLog.d(tag, String.format("call record type(%s)", mCallRecordType.toString()));
        CallRecord record = getCallRecord();
        // A value of 0 means no end time was recorded for this call, so the record is closed at
        // the current time.
        if (mCallEndTimeMillis == 0) {
            record.setEndTime((new Date()).getTime());
        } else {
            record.setEndTime(mCallEndTimeMillis);
        }
        // mCorrectionPstnCallTime is in seconds and is added after the end time is chosen, so it
        // shifts either source of end time. For example, a correction of 5 moves the end time 5000
        // ms later, and a negative value moves it earlier.
        record.setEndTime(record.getEndTime() + mCorrectionPstnCallTime * 1000);
        record.setTransactionId(String.valueOf(getTransactionId()));
        if (this.isFreeElraniaCall()) {
            ArrayList<CallParticipantRecord> cprs = record.getCallParticipantRecords();
            if (cprs != null) {
                Date current = new Date();
                for (CallParticipantRecord crp : cprs) {
                    // Only participants whose leave time is still 0 get one. Anyone who left
                    // earlier keeps their own time. The fallback is the same as for the record's
                    // end time. This runs for free calls only.
                    if (crp.getLeaveCallTime() == 0)
                        if (mCallEndTimeMillis == 0)
                            crp.setLeaveCallTime(current.getTime());
                        else
                            crp.setLeaveCallTime(mCallEndTimeMillis);
                }
            }
        }
        CallHistoryManager.getInstance().addCallRecord(record);

    }


    private void sendCancelCallMessageToUsers(ArrayList<Long> callingUser) {
        // With a null or empty list, no message is built and nothing is sent.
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
        // Both numbers keep this default unless a value parses as a long. Parse failures are
        // swallowed, so a bad number is sent as the default rather than aborting the cancel.
        long callerPhoneLong = 99999999999l;
        long targetPhoneLong = 99999999999l;
        if (isPstnChangeToFreeCall()) {// PSTN call switched to a free call: send both phone numbers
            callSignalMsg.setFlag(32);
            String callerPhoneString = AppInfo.getInstance().getCallerId();
            // An "anonymous" or empty caller id keeps the default. getCallerId must not return
            // null, since equals is called on it.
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
        // One message instance, with one message id, is sent to every user. Only the conversation
        // user id changes between sends.
        for (Long userId : callingUser) {
            callSignalMsg.setConversationUserId(String.valueOf(userId));
            callSignalMsg.setGroupChat(false);
            TpClient.getInstance().sendMessage(callSignalMsg);
        }
    }

    private void sendGroupCreateMessage() {
        DTCallSignalMessage callSignalMsg = new DTCallSignalMessage();
        callSignalMsg.setSignalType(18);
        callSignalMsg.setSenderId(AppInfo.getInstance().getUserNumber());
        callSignalMsg.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));
        callSignalMsg.setSessionId(mCallSessionId);
        callSignalMsg.setGroupId(mGroupChatId);
        // As with cancel, one message and one message id go to every user in mUsersInCall.
        for (Long userId : mUsersInCall) {
            long id = userId;
            callSignalMsg.setGroupChat(false);
            callSignalMsg.setConversationUserId(String.valueOf(id));
            TpClient.getInstance().sendMessage(callSignalMsg);
        }
    }

    private void sendMyUserInfoToOther() {
        // Only free calls, or PSTN calls switched to free, send this info. Group calls never do.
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
            String netWorkStr = NetworkUtil.getNetworkDescription((DTApplication.getInstance().getApplicationContext()));
            obj.put("network", netWorkStr);
            boolean enable = TpClient.getInstance().isClientMcsRUDPEnabled();
            obj.put("ClientRUDPStatus", enable);
            obj.put("currentSessionId", String.valueOf(mCallSessionId));
            obj.put("OS", Build.VERSION.RELEASE);
            obj.put("countryIP", String.valueOf(AppInfo.getInstance().getOnlineStatus()));
            PrecallNetworkTest.NetworkQualityResult result = PrecallNetworkTest.getInstance().getCurrentQuality();
            if (result != null) {
                // The pretest and signal fields are added only when a pre-call test result exists.
                // Otherwise the JSON carries just the base fields.
                obj.put("pretest", "(quality: " + result.quality + " R: " + result.rttMs + " J: " + result.jitter + " L: " + result.lossRate + ")");
                String signalDescription = NetworkMonitor.companion.getInstance().getSignalDescription();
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

    private void sendDelineCallMessageToCaller() {
        TZLog.i(tag, "send decline call message");
        // The decline is addressed to the sender of the incoming call message, so without that
        // message nothing is sent.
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

    private void sendPickupCallMessage() {
        // Requires mIncomingCallMsg to be set, because its conversation user id is read here.
        DTMessage pickupMessage = new DTVoiceMailPickupCallMessage(mCallSessionId);
        pickupMessage.setConversationUserId(mIncomingCallMsg.getConversationUserId());
        pickupMessage.setGroupChat(false);
        pickupMessage.setMsgType(593);
        pickupMessage.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));
        pickupMessage.setSenderId(AppInfo.getInstance().getUserNumber());
        TpClient.getInstance().sendMessage(pickupMessage);
    }


    private void startLeaveVoiceMessage(Activity activity) {
        if (activity == null) {
            return;
        }

        if (activity.isFinishing()) {
            return;
        }

        // The leave-message dialog is shown at most once per call object. A null or finishing
        // activity does not set the flag, so a later call can still show it.
        if (this.mIsLeaveVoiceMessageEverPresented == false) {
            PushToTalkManager.getInstance().showLeaveVoiceMessageDialog(activity, this.getUserId());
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

    private void sendVoeLogToGA(final int streamType) {
        // The file read and the upload run off the calling thread.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                String stringJsonFromFile = "Detail : ";
                BufferedReader br = null;
                try {
                    String voeLogPathString = TZLog.getLogDirPath() + "voe.log";
                    File voeLog = new File(voeLogPathString);
                    // If the log file is missing, the method returns early and no analytics event
                    // is sent at all.
                    if (!voeLog.exists()) {
                        TZLog.e(tag, "readVoeLog file not exist");
                        return null;
                    }
                    br = new BufferedReader(new FileReader(voeLog));
                    String line;
                    while ((line = br.readLine()) != null) {
                        // Lines are joined with no separator.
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
                // Stream type 2 is reported as Play, and any other value as Record.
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

    private class RtcPingTimeout implements OnTimerListener {
        public void onTimer(DTTimer timer) {
            TZLog.i(tag, "RtcPingResult timeout ");
            handleRtcPingServreResult();
            stopRtcPingResultTimer();
        }
    }

    private void startRtcPingResultTimer() {
        // Stopping first keeps at most one ping timer alive, and a restart begins a fresh 4 s
        // window.
        stopRtcPingResultTimer();
        // This is a one-shot 4000 ms timer. When it fires, the ping result is handled with
        // whatever has arrived by then.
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

    private class SendPickupCallMessageTimeout implements OnTimerListener {
        public void onTimer(DTTimer timer) {
            TZLog.i(tag, "startSendPickupCallMessageTimer onTimer");
            sendPickupCallMessage();
            stopSendPickupCallMessageTimer();
        }
    }

    private void startSendPickupCallMessageTimer() {
        stopSendPickupCallMessageTimer();
        // This is a one-shot 10000 ms timer, and it sends the pickup message once. A restart
        // cancels any pending send.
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

    private void subscribeNetworkChangeEvent() {
        // One receiver is registered for five separate actions. isregisterReceiver records that it
        // must be unregistered later.
        DTApplication.getInstance().registerReceiver(mBoradcastReceiver, new IntentFilter(BroadcastActions.ACTION_NETWORK_CHANGED));
        DTApplication.getInstance().registerReceiver(mBoradcastReceiver, new IntentFilter(BroadcastActions.ACTION_NETWORK_CONNECTED));
        DTApplication.getInstance().registerReceiver(mBoradcastReceiver, new IntentFilter(BroadcastActions.ACTION_NETWORK_DISCONNECTED));
        DTApplication.getInstance().registerReceiver(mBoradcastReceiver, new IntentFilter(BroadcastActions.ACTION_NETWORK_TYPE_CHANGED));
        DTApplication.getInstance().registerReceiver(mBoradcastReceiver, new IntentFilter(BroadcastActions.ACTION_CONNECTION_LOST));
        isregisterReceiver = true;
    }

    private void tryToShowPoorQualityAlert() {
        // warn at most once a day
        if (!DtUtil.areSameDay(VoiceQualityPrefs.getLastPoorQualityAlertTime(DTApplication.getInstance().getApplicationContext()), System.currentTimeMillis())) {
            TZLog.i(tag, "warning user of poor signal level");
            TZLog.d(tag, "tryToShowPoorQualityAlert create MediaPlayer");
            AudioPlayerManager.getInstance().play(DTApplication.getInstance(), RawResIds.poor_call_quality);
            DTActivity activity = DTApplication.getInstance().getCurrentActivity();
            // The dialog needs a current activity and the app in the foreground. The sound plays
            // either way.
            if (activity != null && !DTApplication.getInstance().isAppInBackground()) {
                DialogUtil.showPoorCallQualityDialog(activity);
            }
            // The time is saved even when the dialog was skipped, so the day counts as warned.
            VoiceQualityPrefs.saveLastPoorQualityAlertTime(DTApplication.getInstance().getApplicationContext());
        } else {
            TZLog.d(tag, "Don't show the warning dialog/sound twice in a single day");
        }
    }

    private boolean shouldForceUseTcp() {
        boolean mobileEnabled = NetworkMonitor.companion.getInstance().isMobileDataEnabled();

        // With mobile data enabled, TCP is never forced, and this check comes before any feature
        // switch.
        if (mobileEnabled) {
            TZLog.i(tag, "shouldForceUseTcp is 2G network");
            return false;
        }
        boolean forceUseTcp;
        if (this.isFreeElraniaCall()) {
            // Free calls and other calls read separate feature switches.
            forceUseTcp = DeviceConfigManager.getInstance().isFeatureEnabled(2);
        } else {
            forceUseTcp = DeviceConfigManager.getInstance().isFeatureEnabled(1);
        }
        TZLog.i(tag, "shouldForceUseTcp forceUseTcp " + forceUseTcp + " callType " + mCallType);

        if (forceUseTcp) {
            // mForceUseTcp is only ever set to true in this method. Paths that return false leave
            // its earlier value unchanged.
            mForceUseTcp = true;
            return true;
        }
        if (!DtUtil.isMiddleEastUser()) {
            return false;
        }

        TZLog.i(tag, "shouldForceUseTcp is middle east user");
        PrecallNetworkTest.NetworkQualityResult result = PrecallNetworkTest.getInstance().getCurrentQuality();
        if (result != null) {
            // lossRate is a fraction, and the cast truncates. For example, 0.25 gives 25, which
            // forces the check. 0.209 gives 20, which does not pass the > 20 test.
            int packetLossRate = (int) (result.lossRate * 100);
            TZLog.i(tag, "shouldForceUseTcp quality = " + result.quality + " packetLossRate = " + packetLossRate);
            if (packetLossRate > 20) {
                // the pre-call test result counts only within 10 minutes and on the same network
                int currentNetworkType = NetworkMonitor.companion.getInstance().getNetworkType();
                int preCallTestFinishNetworkType = PrecallNetworkTest.getInstance().getNetworkType();

                // This gives elapsed seconds. The result is meaningful only if the test time was
                // taken with System.nanoTime.
                long deltaTime = (System.nanoTime() - PrecallNetworkTest.getInstance().getLastTestTime()) / 1000000000L;
                String currentlocalIp = DTSystemContext.getLocalIpAddress();
                String precallTestLocalIp = PrecallNetworkTest.getInstance().getLocalIp();

                TZLog.i(tag, "shouldForceUseTcp ellapsed time = " + deltaTime + " currentNetworkType = " + currentNetworkType + " precallTestFinishedNetworkType = " + preCallTestFinishNetworkType + " currentlocalIp = " + currentlocalIp + " precallTestFinishedIpAddress = " + precallTestLocalIp);

                // The window is strictly under 600 s, so 599 s passes and 600 s does not. The
                // network type must also match the one at test time.
                if (deltaTime < 60 * 10 &&
                        currentNetworkType == preCallTestFinishNetworkType) {
                    // If either local IP is unknown, the network is treated as unchanged and TCP
                    // is forced.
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

    public void RequestToBeActiveSpeaker() {
        this.dtCallJNI.nativeRequestToBeActiveSpeaker(dtCallJNI.getmPtr());
    }

    public void addCallListener(CallEventListener listener) {
        mCallListeners.add(listener);
    }

    public void addCallingCommand(NoResponseTracker command) {
        TZLog.d(tag, String.format("addCallingCommand"));
        // The list is created lazily on the first command.
        if (mCallingCommands == null) {
            mCallingCommands = new ArrayList<>();
        }
        mCallingCommands.add(command);
    }

    public void addNewElraniaFriendByCall(long userId) {
        // A user id of 0 is ignored.
        if (userId == 0) {
            return;
        }
        if (this.isFreeElraniaCall()) {
            if (isGroupCall()) {
                // In a free group call the id is a group id. It is replaced by the group owner's
                // id when the group is known.
                GroupModel group = ContactDataMgr.getInstance().getGroupModel(userId);
                if (group != null) {
                    userId = group.getGroupOwnerId();
                }
            }
            long elraniaId = UserProfileManager.getElraniaId(userId);
            if (elraniaId > 0) {
                InviteFriendUtil.addFriend(userId, elraniaId);
            }
            return;
        }
        // The PSTN path needs a positive id. An unknown follower gives a elrania id of 0, and
        // then no friend is added.
        if (isPstnChangeToFreeCall() && userId > 0) {
            TZLog.d(tag, "pstn change to free call and userid:" + userId);
            DTFollowerInfo followerInfo = FollowListManager.getInstance().getFollowerInfo(userId);
            long elraniaID;
            if (followerInfo != null) {
                elraniaID = followerInfo.elraniaID;
            } else {
                elraniaID = 0;
            }
            if (elraniaID > 0) {
                TZLog.i(tag, "pstn change to free call add follower as friend");
                InviteFriendUtil.addFriend(userId, elraniaID);
            }
        }
    }

    public void addUserIntoAnswerCallUserList(String userId) {
        // Duplicates are ignored, compared with String.equals.
        if (!mAnswerCallUsers.contains(userId)) {
            TZLog.d(tag, String.format("addUserIntoAnswerUserList %s", userId));
            mAnswerCallUsers.add(userId);
        }
    }

    public void addUserToCall(long userId) {
        // This places the call with type 3 and message id 0, and registers no no-response tracker,
        // unlike callUser(long).
        callUser(userId, 3, 0L);
    }

    public void bindCallService() {
        TZLog.i(tag, "bindCallService ");
        // The service is bound only while none is connected. Flag 1 is Context.BIND_AUTO_CREATE.
        if (mService == null) {
            Intent intent = new Intent(DTApplication.getInstance(), CoreService.class);
            DTApplication.getInstance().bindService(intent, this, 1);
        }
    }

    public void callDeclinedByUser(String userId) {
        TZLog.d(tag, String.format("callDeclinedByUser %s", userId));
        for (CallEventListener listener : mCallListeners) {
            listener.onCallDeclined(this, userId);
        }
        // userId must parse as a long. Otherwise this throws after the listeners have already been
        // notified.
        final long declinedUserId = Long.valueOf(userId);
        if (this.mCallParticipantsMgr != null) {
            this.mCallParticipantsMgr.setParticipantState(declinedUserId, CallParticipant.CallParticipantState.BUSY);
            // show the busy state for a moment, then reset it
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mCallParticipantsMgr.setParticipantState(declinedUserId, CallParticipant.CallParticipantState.INIT);
                }
            }, 3000);
        }
    }

    public void callUser(long userId) {
        // A native pointer of 0 means no native call exists. Nothing is tracked or sent in that
        // case.
        if (dtCallJNI.getmPtr() == 0) {
            TZLog.e(tag, "callUser error dtCallJNI.getmPtr() is 0. Please call createCall() first");
            return;
        }
        NoResponseTracker command = new NoResponseTracker();
        ArrayList<Long> userIds = new ArrayList<>();
        userIds.add(Long.valueOf(userId));
        command.setUserIds(userIds);
        command.setTimeoutListener(this);
        // The tracker and the call use the same message id.
        long msgId = command.messageId = TpClient.getInstance().allocMessageId();
        // The tracker is registered before the call is placed, so it already exists when the call
        // is sent.
        addCallingCommand(command);
        callUser(userId, 1, msgId);
        if (this.mCallParticipantsMgr != null) {
            this.mCallParticipantsMgr.setParticipantState(userId, CallParticipant.CallParticipantState.CALLING);
        }
    }
}
