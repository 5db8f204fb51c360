/*
 * Keeps the app's calls in an ordered list whose last entry is treated as the active call, plus
 * one slot for a second incoming call that arrives while another call is already in progress.
 * Signaling messages enter through handleCallMessage, which dispatches by message type and signal
 * type to the onReceive handlers. Most handlers find the target call by session id and then
 * forward to a DTCall method, send a decline, or write a call history record. Outgoing calls go
 * through createCall, which appends to the list, and the call screen is always opened for the last
 * call. A system telephony listener, pre-call checks and foreground-only dialogs decide when a new
 * call may start.
 */
package app.call;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import app.analytics.AnalyticsLogger;
import app.cache.store.CallHistoryManager;
import app.callhistory.db.HandledMessagesTable;
import app.conversation.SignalDedupCache;
import app.core.AppInfo;
import app.core.ChatManager;
import app.core.ContactUtil;
import app.dialog2.CustomDialog;
import app.ptt.PushToTalkManager;
import app.resources.RawResIds;
import app.resources.StringIds;
import app.telos.galderia.GaldeRiaHelper;
import app.util.AppseeRecorder;
import app.util.AudioPlayerManager;
import app.util.AudioUtility;
import app.util.BroadcastActions;
import app.util.DebugLogger;
import app.util.DialogUtil;
import app.permission.PermissionHelper;
import app.util.TelephonyUtil;
import app.util.ToolsForNotification;

import java.util.ArrayList;
import java.util.Date;

import me.elrania.app.im.activity.CallActivity;
import me.elrania.app.im.activity.CallActivity.CallType;
import me.elrania.app.im.activity.NewIncomingCallActivity;
import me.elrania.app.im.activity.NewIncomingCallActivity.NewIncomingCallUIType;
import me.elrania.app.im.call.DTCall;
import me.elrania.app.im.call.DTCall.CallState;
import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.history.CallMotion;
import me.elrania.app.im.history.CallRecord;
import me.elrania.app.im.manager.AppConnectionManager;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.DtUtil;
import me.syvovik.app.im.contact.DTContact;
import me.syvovik.app.im.datatype.message.DTAskMeCallMessage;
import me.elrania.app.im.datatype.message.DTCallSignalMessage;
import me.syvovik.app.im.datatype.message.DTInboundCallForwardNotificationMessage;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DTVoiceMailPickupCallMessage;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.im.core.connect.NetworkMonitor;
import me.syvovik.im.core.connect.NetworkStatus;

import org.json.JSONObject;

public class CallManager {

    public static String TAG = "DTCallManager";

    /**
     * Delegates to CallManagerHolder, whose static INSTANCE is built when the JVM first
     * initializes that holder class. The JVM does that once, so the constructor's telephony
     * registration runs on the first call here.
     */
    public static final CallManager getInstance() {
        return CallManagerHolder.getInstance();
    }
    
    /**
     * getCurrentCall treats the last element as the active call, so the order of addCall calls
     * decides which call the UI, the telephony listener and the current-call handlers act on. A
     * second incoming call stored in incomingCall is not placed in this list.
     */
    public ArrayList<DTCall> calls = new ArrayList<DTCall>();
    /**
     * Holds a second incoming call that waits for the user's choice while another call is active.
     * onReceiveIncomingCall stores the call here and does not add it to calls, so
     * findCallBySessionId cannot see it, and several handlers check this slot separately. The
     * answer, decline, add and dismiss helpers set it back to null.
     */
    public DTCall incomingCall = null;
    
    public DTCall getIncomingCall() {
        return incomingCall;
    }

    public void setIncomingCall(DTCall incomingCall) {
        this.incomingCall = incomingCall;
    }

    /**
     * Idle hands off to handleTelephonyDisconnected and restarts push-to-talk listening. Off-hook
     * and ringing both count as an active cellular call, so the app call is held, cancelled or
     * declined and push-to-talk is treated as backgrounded. Any other state value is ignored.
     */
    public PhoneStateListener phoneStateListener = new PhoneStateListener(){
        @Override
        public void onCallStateChanged(int state,String incomingNumber){
            TZLog.i(TAG, String.format("onCall state change state(%d) incomingNumber(%s)", state, incomingNumber));
            switch(state){
            case TelephonyManager.CALL_STATE_IDLE:
                handleTelephonyDisconnected();
                PushToTalkManager.getInstance().sendStartListeningToAll();
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
            case TelephonyManager.CALL_STATE_RINGING:
                handleTelephonyActive();
                PushToTalkManager.getInstance().handleAppBackground();
                break;
            }
        }
    };
    
    
    /**
     * Reopens the call screen only when the last call is still ringing (INCOMING). With an empty
     * list, or with the last call in any other state, nothing happens.
     */
    public void resumeIncomingCall(){
        DTCall dtCall = getCurrentCall();
        if (dtCall != null) {
            if (dtCall.getCallState() == CallState.INCOMING) {
                startCallActivity();
            }
        }
    }
    
    /**
     * Registers phoneStateListener for call-state changes when the manager is built. The system
     * service may be missing and listen may throw. Any Throwable is swallowed, so the manager
     * still works but gets no cellular call events.
     */
    public CallManager() {
        // create PhoneStateListener
        TelephonyManager telephonyManager = (TelephonyManager) DTApplication
                .getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        
        if (telephonyManager != null) {
            try {
                telephonyManager.listen(phoneStateListener,
                        PhoneStateListener.LISTEN_CALL_STATE);
            } catch (Throwable e) {
            }
            
        }
    }
    
    /**
     * Each guard returns silently: the app is in the background, there is no current activity, or
     * that activity is finishing. A dialog needs a live activity window. handleCallMessage calls
     * this for signal type 16 just before the call is told that its speaker request failed.
     */
    public final void showListenerAlert(){
        if (DTApplication.getInstance().isInBackground()) {
            return;
        }
        Activity activity = DTApplication.getInstance().getDtActivity();
        if (activity == null) {
            return;
        }
        
        if (activity.isFinishing()) {
            return;
        }
        CustomDialog.createWithNoteAndPrimaryButton(
                activity,
                activity.getString(StringIds.info),
                activity.getString(StringIds.call_as_a_listener_alert),
                null,
                activity.getString(StringIds.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }
    
    /**
     * Appending makes the call the current one, because getCurrentCall reads the last element.
     */
    public void addCall(DTCall call) {
        calls.add(call);
    }
    
    /**
     * Removes the first entry equal to the argument. If that entry was the last one, the entry
     * before it becomes the current call. For example, with [A, B], removing B makes A current.
     */
    public void removeCall(DTCall call) {
        calls.remove(call);
        
    }
    
    /**
     * Creates a PSTN call with user id 0. The call screen is skipped while the chat activity is in
     * front, but CALL_STARTED is broadcast either way. The returned call is already in the list
     * and is the current call.
     */
    public DTCall startPstnCall() {
        TZLog.i(TAG, String.format("startPstnCall"));
        DTCall call = createCall(0,true);
        if (!DtUtil.isCurrentActivityChat()) {
            startCallActivity();
        }
        DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.CALL_STARTED));
        return call;
    }
    
    /**
     * Proceeds only for a user found by ContactUtil; otherwise it logs and returns without
     * creating a call or broadcasting anything. Unlike startPstnCall, it opens the call screen
     * whatever activity is in front.
     */
    public void startElraniaCall(long userId) {
        TZLog.i(TAG, "Begin startVocaloCall userId = " + userId);
        DTContact contact = ContactUtil.findContact(userId);
        if (contact == null) {
            TZLog.e(TAG, String.format("startVocaloCall userId(%d) can't found the user", userId));
            return;
        }
        createCall(userId,false);
        startCallActivity();
        DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.CALL_STARTED));
        TZLog.d(TAG, "End startVocaloCall userId = " + userId);
    }
    
    /**
     * The PSTN flag and the ChatManager listener are set before the call is added and before
     * dtCall.createCall runs. Events raised during createCall therefore reach the listener, and
     * getCurrentCall already returns this call.
     */
    public DTCall createCall(long userId, boolean isPstnCall) {
        TZLog.i(TAG, String.format("Begin createCall with user %d isPstnCall(%b)", userId, isPstnCall));
        DTCall dtCall = new DTCall();
        dtCall.setIsPstnCall(isPstnCall);   
        dtCall.addCallListener(ChatManager.getInstance());

        addCall(dtCall);
        
        dtCall.createCall(userId);
        TZLog.i(TAG, String.format("End createCall with user %d isPstnCall(%b)", userId, isPstnCall));
        return dtCall;
    }
    
    /**
     * If ActivityTracker has an active conference, the conference screen opens instead and this
     * method stops. Otherwise CallActivity opens for the last call with CallType.OUT, including
     * incoming calls that arrive here from setupIncomingCall and resumeIncomingCall.
     */
    public void startCallActivity() {
        if((ActivityTracker.getInstance().getCurrentConference() != null) && (ActivityTracker.getInstance().getCurrentConference()).isConferenceActive()){
            startConferenceCallActivity(ActivityTracker.getInstance().getCurrentConference().getAccessCode(), ActivityTracker.getInstance().getCurrentConference().getConferenceId());
            return;
        }
        TZLog.d(TAG, "Begin startCallActivity");
        DTCall dtCall = getCurrentCall();
        // With no current call, the problem is reported to DebugLogger and AnalyticsLogger and no
        // activity starts.
        DebugLogger.logObject("startCallActivity current call should not be null", dtCall);
        if(dtCall == null){
            AnalyticsLogger.getInstance().logBooleanEvent("startCallActivity current call is null", false);
            return;
        }
        Intent intent = new Intent(DTApplication.getInstance(), CallActivity.class);
        intent.putExtra("CallId", dtCall.getCallId());
        intent.putExtra("CallType", CallType.OUT);
        // The activity is started from the application context and not from an activity, so
        // Android requires FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        DTApplication.getInstance().startActivity(intent);
        TZLog.d(TAG, "End startCallActivity");
    }
    
    /**
     * Matches startCallActivity but adds the conference flag, access code and conference id as
     * extras. It has the same null-call handling and does not check ActivityTracker again.
     */
    public void startConferenceCallActivity(String accessCode, String conferenceId) {
        TZLog.d(TAG, "Begin startCallActivity");
        DTCall dtCall = getCurrentCall();
        DebugLogger.logObject("startCallActivity current call should not be null", dtCall);
        if (dtCall == null) {
            AnalyticsLogger.getInstance().logBooleanEvent("startCallActivity current call is null", false);
            return;
        }
        Intent intent = new Intent(DTApplication.getInstance(), CallActivity.class);
        intent.putExtra("CallId", dtCall.getCallId());
        intent.putExtra("CallType", CallType.OUT);
        intent.putExtra("conference", true);
        intent.putExtra("access_code", accessCode);
        intent.putExtra("conference_id", conferenceId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        DTApplication.getInstance().startActivity(intent);
        TZLog.d(TAG, "End startCallActivity");
    }
    
    /**
     * Returns the last element, or null when the list is empty. For example, after addCall(A) and
     * then addCall(B) this returns B.
     */
    public DTCall getCurrentCall() {
        if (calls.size() > 0) {
            return calls.get(calls.size()-1);
        }
        return null;
    }
    
    /**
     * Linear scan that returns the first call whose session id equals the argument, or null. A
     * call held only in the incomingCall slot is never found here.
     */
    public DTCall findCallBySessionId(long sessionId) {
        DTCall dtCall = null;
        for (int i=0; i<calls.size(); ++i) {
            dtCall = calls.get(i);
            if ((dtCall.getCallSessionId() == sessionId)) {
                return dtCall;
            }
        }
        return null;
    }
    
    /**
     * A call whose id is null is skipped, so a null callId argument matches nothing. Ids built in
     * onReceiveIncomingCall take the form session-id, a hyphen, then sender-id.
     */
    public DTCall findCallById(String callId) {
        for (DTCall dtCall : calls) {
            DebugLogger.logObject("call id should not be null", dtCall.getCallId());
            if (dtCall != null && dtCall.getCallId() != null) {
            	if (dtCall.getCallId().equals(callId)) {
                    return dtCall;
                }
            }
        }
        return null;
    }
    
    /**
     * Compares each call's user id string with the argument using equals and returns the first
     * match, or null.
     */
    public DTCall findCallByUserId(String userId) {
        for (DTCall dtCall : calls) {
            if (dtCall.getUserId().equals(userId)) {
                return dtCall;
            }
            
        }
        return null;
    }
    
    /**
     * The second-call slot wins over the list. Otherwise it returns the first listed call that is
     * INCOMING or ANSWERING. onReceiveIncomingCall uses a non-null result to refuse to start
     * ringing for another call.
     */
    public DTCall findPendingIncomingCall() {
        if (incomingCall != null) {
            return incomingCall;
        }
        for (DTCall dtCall : calls) {
            if (dtCall.getCallState() == CallState.INCOMING
                    || dtCall.getCallState()==CallState.ANSWERING) {
                return dtCall;
            }
        }
        return null;
    }
    
    /**
     * Does nothing when no second call is waiting; otherwise it dismisses that call and clears the
     * slot.
     */
    public final void dismissPendingIncomingCall() {
        if (getIncomingCall() != null) {
            getIncomingCall().dimissIncomingCall();
            setIncomingCall(null);
        }
    }
    
    /**
     * Type 8 messages are cast to DTCallSignalMessage and routed by signal type; signal types not
     * listed are dropped. Types 4101, 566, 594, 264 and 265 have their own handling below, and
     * every other type is ignored.
     */
    public void handleCallMessage(DTMessage msg) {
        if (msg.getMsgType() == 8) {
            
            DTCallSignalMessage dtCallSignalMsg = (DTCallSignalMessage) msg;
            
            int signalType = dtCallSignalMsg.getSignalType();
            if (signalType == 1) {
                onReceiveIncomingCall(dtCallSignalMsg);
            } else if (signalType == 6) {
                onReceiveCancelCall(dtCallSignalMsg);
            } else if (signalType == 7) {
                onReceiveEndCall(dtCallSignalMsg);
            } else if (signalType == 5) {
                onReceiveDeclineCall(dtCallSignalMsg);
            }else if (signalType == 18) {
                onReceiveGroupCreate(dtCallSignalMsg);
            }else if (signalType == 3) {
                onReceiveJoinCallAutomatically(dtCallSignalMsg);
            }else if (signalType == 8) {
                onReceiveRemoveFromCall(dtCallSignalMsg);
            }else if (signalType == 14) {
                onReceiveRequestActiveSpeaker(dtCallSignalMsg);
            }else if (signalType == 15) {
                onReceiveRequestActiveSpeakerSuccess(dtCallSignalMsg);
            }else if (signalType == 16) {
                // The alert appears only in the foreground, and the failure is forwarded to the
                // call even when no dialog could be shown.
                showListenerAlert();
                onReceiveRequestActiveSpeakerFailed(dtCallSignalMsg);
            }else if (signalType == 25) {
                onReceivePromoteToSpeaker(dtCallSignalMsg);
            }else if (signalType == 26){
                onReceiveDemoteToListener(dtCallSignalMsg);
            }else if (signalType == 19){
                onReceiveDeviceJoinAllowed(dtCallSignalMsg);
            }else if (signalType == 22){
                onReceiveDeviceJoinNotAllowed(dtCallSignalMsg);
            }else if (signalType == 21){
                onReceiveStartJoiningCall(dtCallSignalMsg);
            }else if(signalType == 4){
                onReceiveAnswerCall(dtCallSignalMsg);
            }else if (signalType == 2){
                onReceiveRequestJoinGroup(dtCallSignalMsg);
            }
        }else if (msg.getMsgType() == 4101) {
            onReceiveFreeCallUserInfoSync(msg);
        }else if(msg.getMsgType() == 566){
            onReceiveAskMeCall((DTAskMeCallMessage)msg);
        }else if (msg.getMsgType() == 594) {
            // The pickup applies only to the current (last) call and only when its session id
            // equals the message's. Otherwise it is just logged.
            DTVoiceMailPickupCallMessage voiceMailPickMessage = (DTVoiceMailPickupCallMessage) msg;
            DTCall curCall = getCurrentCall();
            if (curCall != null) {
                TZLog.i(TAG, "receive voice mail pickup call message current call sessionId = " +
                        curCall.getCallSessionId() + " session id of message = " + voiceMailPickMessage.getCallSessionId());
                if (curCall.getCallSessionId() == voiceMailPickMessage.getCallSessionId()) {
                    curCall.onPickupCall();
                }
            }else {
                TZLog.i(TAG, "receive voice mail pickup call  message curCall is null");
            }
        }else if(msg.getMsgType() == 264){
            // Types 264 and 265 set and clear the sender's in-another-call flag on the current
            // call, without checking the session.
            DTCall curCall = getCurrentCall();
            if(curCall != null){
                curCall.setRemoteUserInAnotherCall(msg.getSenderId(), true);
            }
        }else if(msg.getMsgType() == 265){
            DTCall curCall = getCurrentCall();
            if (curCall != null) {
                curCall.setRemoteUserInAnotherCall(msg.getSenderId(), false);
            }
        }
    }
    
    /**
     * Conference form of startPstnCall, with the same order: create the call, open the screen
     * unless chat is in front, then broadcast.
     */
    public DTCall startPstnCallForConference(String accessCode, String conferenceId) {
        TZLog.i(TAG, String.format("startPstnCallForConference"));
        DTCall call = createCall(0, true);
        if (!DtUtil.isCurrentActivityChat()) {
            startConferenceCallActivity(accessCode, conferenceId);
        }
        DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.CALL_STARTED));
        return call;
    }

    /**
     * Messages that isSentBySelf reports for this user number and access token are ignored. A
     * listed call that is still ringing is dismissed without a history record. A joined call whose
     * node id differs from the message's exits without a record, and a call on the same node keeps
     * going. If the session is not in the list, a matching call in the second-call slot is
     * dismissed and the slot is cleared.
     */
    public final void onReceiveDeviceJoinAllowed(DTCallSignalMessage message) {
        TZLog.i(TAG, String.format("onReceiveDeviceJoinTheCallAllowedMessage senderId(%s) sessionId(%d) nodeId(%d) deviceId(%s)",
                message.getSenderId(), message.getSessionId(), message.getNodeId(), message.getDeviceId()));
        if (message.isSentBySelf(AppInfo.getInstance().getUserNumber(), AppInfo.getInstance().getAccessTokenValue())) {
            return;
        }
        DTCall currentCall = findCallBySessionId(message.getSessionId());
        if (currentCall != null) {
            if (currentCall.getCallState() == CallState.INCOMING) {
                TZLog.i(TAG, String.format("onReceiveDeviceJoinTheCallAllowedMessage dismiss incoming call"));
                currentCall.dismissIncomingCallWithoutSavingRecord();
            }else if(currentCall.getNodeId() != message.getNodeId()){
                TZLog.i(TAG, String.format("onReceiveDeviceJoinTheCallAllowedMessage exit current call"));
                currentCall.exitCallWithoutSavingRecord();
            }
        }else {
            DTCall secondIncomingCall = getIncomingCall();
            if (secondIncomingCall != null && secondIncomingCall.getCallSessionId() == message.getSessionId()) {
                TZLog.i(TAG, String.format("onReceiveDeviceJoinTheCallAllowedMessage dismiss second incoming call"));
                secondIncomingCall.dismissIncomingCallWithoutSavingRecord();
                setIncomingCall(null);
            }
        }
        
    }
    
    /**
     * Ringing calls are left alone here. Only a call on the same node id as the message exits,
     * without saving a record; calls on other nodes continue.
     */
    public final void onReceiveDeviceJoinNotAllowed(DTCallSignalMessage message) {
        TZLog.i(TAG, String.format("onReceiveDeviceJoinTheCallNotAllowedMessage senderId(%s) sessionId(%d) nodeId(%d) deviceId(%s)",
                message.getSenderId(), message.getSessionId(), message.getNodeId(), message.getDeviceId()));
        if (message.isSentBySelf(AppInfo.getInstance().getUserNumber(), AppInfo.getInstance().getAccessTokenValue())) {
            return;
        }
        DTCall currentCall = findCallBySessionId(message.getSessionId());
        if (currentCall != null) {
            if (currentCall.getCallState() == CallState.INCOMING) {
                return;
            }
            if(currentCall.getNodeId() == message.getNodeId()){
                TZLog.i(TAG, String.format("onReceiveDeviceJoinTheCallNotAllowedMessage exit current call"));
                currentCall.exitCallWithoutSavingRecord();
            }
        }
    }
    
    /**
     * The first three filters drop the invite without any record or decline: an offline copy, a
     * message sent from this user's own number, and a target number in no-disturb mode. The
     * background flag is stored next so that playRingtone in setupIncomingCall can use it.
     */
    public final void onReceiveIncomingCall(DTCallSignalMessage msg) {
        TZLog.i(TAG, String.format("onReceiveIncomingCallMessage senterUserId(%s) msgId(%s) callSessionId(%d) flag(%d) fromPgs(%b)",
                msg.getSenderId(), msg.getMsgId(), msg.getSessionId(), msg.getFlag(), msg.isFromPgs()));
        if (msg.isOffline()) {
            TZLog.i(TAG, String.format("receive offline call message"));
            return;
        }
        if (msg.getSenderId().equals(AppInfo.getInstance()
                .getUserNumber())) {
            TZLog.i(TAG,"Receive incoming call message from other device with same user id");
            return;
        }
        TZLog.e(TAG, "DTCallManager onReceiveIncomingCall callerNumber " + msg.getTargetPhoneNumber());

        if (GaldeRiaHelper.isNoDisturbEnabled(msg.getTargetPhoneNumber())) {
            TZLog.e(TAG, "DTCallManager onReceiveIncomingCall callerNumber " + msg.getTargetPhoneNumber()
                            + " in no disturb Mode!!!!!");
            return;
        }
        if (DTApplication.getInstance().isInBackground()) {
            msg.setComeFromBackground(true);
        } else {
            msg.setComeFromBackground(false);
        }

        // When a call is already ringing, a new invite from a different sender is declined, which
        // sends a decline signal and saves a declined record. A repeat from the same sender is
        // only logged, so a duplicate invite does not decline anyone.
        DTCall currentCall = findPendingIncomingCall();
        if (currentCall != null) {
            TZLog.i(TAG, String.format(
                    "onReceiveIncomingCallMessage there have incoming call msgId(%s) callSessionId(%d) need to handle",
                    currentCall.getIncomingCallMsg().getMsgId(),
                    currentCall.getIncomingCallMsg().getSessionId()));
            if (currentCall.getIncomingCallMsg().getSenderId()
                    .equals(msg.getSenderId())) {
                TZLog.w(TAG, String.format(
                        "Receive a call from same user(%s) before join call",
                        msg.getSenderId()));
            } else {
                declineCall(msg);
            }
            return;
        }
        
        // A session already in the list is never rung again. Another sender in the same session is
        // declined; the same sender, or a call with no incoming message, is ignored.
        currentCall = findCallBySessionId(msg.getSessionId());
        if (currentCall != null) {
            TZLog.i(TAG, String.format("Receive the call from the save session "));
            if (currentCall != null && currentCall.getIncomingCallMsg() != null &&
                    (!currentCall.getIncomingCallMsg().getSenderId().equals(msg.getSenderId()))) {
                // same session but a different sender
               declineCall(msg);
            }
            return;
        }
            
        // While the current call is a PSTN call, any new invite is declined immediately.
        final DTCall oldCall = getCurrentCall();
        if(oldCall != null && oldCall.isPstnCall()){
            declineCall(msg);
            return;
        }
        DTCall tmpCurrentCall = oldCall;
        // A call that is about to end is ended now and treated as absent, so the new invite rings
        // as the primary call and not as a second call.
        if (tmpCurrentCall != null && tmpCurrentCall.isCallWillEnd()) {
            // the current call is about to end, drop it
            tmpCurrentCall.endCall(true);
            tmpCurrentCall = null;
        }
        // A CALLING call and a connected call each get a chance to take in the invite by rejoining
        // or merging; a true result ends processing. A connected call whose helper returns false
        // falls through to the second-call path.
        if (tmpCurrentCall != null && tmpCurrentCall.getCallState() == CallState.CALLING) {
            if (handleCallWhileCalling(tmpCurrentCall, msg)) {
                return;
            }
        } else if (tmpCurrentCall != null && tmpCurrentCall.isCallConnected()
                && handleSameUserCall(tmpCurrentCall, msg)) {
            return;
        }
        // Sent before the DTCall is built, for both primary and second incoming calls.
        DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.INCOMING_CALL_RECEIVED));
        
        currentCall = new DTCall(msg);
        currentCall.addCallListener(ChatManager.getInstance());
        // For example, session 42 from sender "1001" gives the id "42-1001", which findCallById
        // can match later.
        currentCall.setCallId(String.valueOf(msg.getSessionId()) + "-" + msg.getSenderId());
        // The call rings as the primary call when there is no remaining current call, or when that
        // call is neither connected nor calling. It then gets one of four analytics labels chosen
        // by isInboundCall and fromPush, binds its service and goes through setupIncomingCall.
        // Otherwise it waits only in the second-call slot, not in the list, and
        // handleIncomingCallWhileInCall picks the screen to show.
        if (tmpCurrentCall == null || (!tmpCurrentCall.isCallConnected() && tmpCurrentCall.getCallState() != CallState.CALLING)) {
            if (currentCall.isInboundCall()) {
                if (msg.fromPush) {
                    AnalyticsLogger.getInstance()
                    .logEventFull(
                            "inbound_call",
                            "inbound_pstn_call_offline", null, 0);
                } else {
                    AnalyticsLogger.getInstance()
                    .logEventFull(
                            "inbound_call",
                            "inbound_pstn_call_online", null, 0);
                }
                AppseeRecorder.logInboundCall();
            }else {
                if (msg.fromPush) {
                    AnalyticsLogger.getInstance()
                    .logEventFull(
                            "inbound_call",
                            "inbound_free_call_offline", null, 0);
                } else {
                    AnalyticsLogger.getInstance()
                    .logEventFull(
                            "inbound_call",
                            "inbound_free_call_online", null, 0);
                }
                AppseeRecorder.logInboundFreeCall();
            }
            currentCall.bindCallService();
            setupIncomingCall(currentCall);
        } else {
            setIncomingCall(currentCall);
            handleIncomingCallWhileInCall(msg);
        }
    }
    
    /**
     * Routes the ring: without a wired or Bluetooth headset the speaker is turned on. With a
     * headset the speaker is turned off, and when only Bluetooth is connected the audio mode is
     * taken from TpClient.
     */
    public final void setupIncomingCall(DTCall dtCall) {
        if (!AudioUtility.isWiredHeadsetOn() && !AudioUtility.isBluetoothHeadsetConnected()) {
            if (!AudioUtility.isSpeakerOn()) {
                AudioUtility.openSpeaker();
            }
        } else if (AudioUtility.isWiredHeadsetOn()
                || AudioUtility.isBluetoothHeadsetConnected()) {
            if (AudioUtility.isSpeakerOn()) {
                AudioUtility.closeSpeaker();

                if (AudioUtility.isBluetoothHeadsetConnected()
                        && !AudioUtility.isWiredHeadsetOn()) {
                    AudioUtility.setAudioMode(TpClient.getAudioMode());
                }
            }
        }

        // Added before startCallActivity runs, because that method opens the screen for
        // getCurrentCall.
        addCall(dtCall);
        ChatManager.getInstance().onCallDialing(dtCall);
        DTCallSignalMessage msg = dtCall.getIncomingCallMsg();
        // Stays false in the background, so the call screen always opens there. In the foreground
        // a group invite is matched to its group conversation and a direct call to the sender's
        // conversation. The screen is skipped if the user is already viewing that conversation.
        boolean isCurrentConversation = false;
        if (!DTApplication.getInstance().isInBackground()) {
            if (msg.getGroupId() != 0) {
                isCurrentConversation = ChatManager.getInstance()
                        .isCurrentChatConversation(String.valueOf(msg.getGroupId()));
            } else {
                isCurrentConversation = ChatManager.getInstance()
                        .isCurrentChatConversation(msg.getSenderId());
            }
        }
        AudioUtility.setAudioMode(1);
        dtCall.playRingtone(msg.isComeFromBackground());

        if (!isCurrentConversation) {
            startCallActivity();
        }
    }

    /**
     * The handled-messages table makes repeated deliveries of a forward notice do nothing. A new
     * notice is inserted as handled first, then saved as an unread CALL_FORWARD record whose start
     * and end are both the current time. A history-changed broadcast and a notification follow.
     * All of this runs in the query callback, not in the caller.
     */
    public void handleInBoundCallForwardMessage(final DTInboundCallForwardNotificationMessage message) {
        HandledMessagesTable.queryMessageIsHandledAsync(message, new HandledMessagesTable.QueryCallback() {

            @Override
            public void onResult(boolean queryValue) {
                TZLog.d(TAG, "onMessageQueryed handled = " + queryValue);
                if (queryValue) {
                    return;
                }
                HandledMessagesTable.insertMessageAsync(message);
                TZLog.i(TAG, "handleInBoundCallForwardMessage transaction:" + message.getTransactionId() +
                        " sessionId:" + message.getSessionId() + " callerNumber:" + message.getCallerNumber() +
                        " privateNumber:" + message.getPrivateNumber() + " forwardNumber:" + message.getForwardNumber());

                CallRecord callRecord = new CallRecord();

                callRecord.setCallMotion(CallMotion.CALL_FORWARD);
                callRecord.setTransactionId(String.valueOf(message.getTransactionId()));
                callRecord.setCallSessionId(String.valueOf(message.getSessionId()));
                callRecord.setStartTime(new Date().getTime());
                callRecord.setEndTime(new Date().getTime());
                callRecord.setCallType(6);
                callRecord.setCallId(message.getCallerNumber());
                callRecord.setToGaldeRiaNumber(message.getPrivateNumber());
                callRecord.setForwardCallToNumber(message.getForwardNumber());
                callRecord.setIsRead(0);

                CallHistoryManager.getInstance().saveRecord(callRecord);

                DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.CALL_HISTORY_CHANGED));
                ToolsForNotification.showCallForwardNotification(message);
            }
        });
    }

    /**
     * End signals are ignored for PSTN calls. A call that is still ringing is handled as a cancel,
     * and any other call is ended with the sender as the party who ended it. Any second call
     * waiting in the slot is also dismissed.
     */
    public final void onReceiveEndCall(DTCallSignalMessage msg) {
        TZLog.i(TAG, String.format("onReceiveEndCallMessage senterUserId(%s) msgId(%s) callSessionId(%d)",
                msg.getSenderId(), msg.getMsgId(), msg.getSessionId()));

        DTCall call = findCallBySessionId(msg.getSessionId());
        if (call != null) {
            if (call.isPstnCall()) {
                return;
            }
            if (call.getCallState() == CallState.INCOMING) {
                TZLog.i(TAG, String.format(
                        "onReceiveEndCallMessage receive end call message when in incoming call state"));
                // handle it as a cancel signal
                DTCallSignalMessage callSignalMsg = (DTCallSignalMessage) msg.clone();
                // The message is cloned so the caller's copy keeps its signal type. The cancel
                // path then also applies its dedupe, no-disturb and missed-call handling.
                callSignalMsg.setSignalType(6);
                onReceiveCancelCall(callSignalMsg);
                return;
            }

            call.endCallByUser(Long.valueOf(msg.getSenderId()));
            dismissPendingIncomingCall();
        } else {
            TZLog.i(TAG, "onReceiveEndCallMessage Can't find vocalo call object");
        }
    }
    
    /**
     * Hands the waiting call's message to the current call, which ends itself and answers. The
     * slot is cleared even when there is no current call.
     */
    public void endCurrentCallForIncoming() {
        DTCall dtCall = getIncomingCall();
        if (dtCall != null) {
            DTCall currentCall = getCurrentCall();
            if (currentCall != null) {
                currentCall.endCurrentCallEndAnswerNewCall(dtCall.getIncomingCallMsg(), true);
            }
            setIncomingCall(null);
        }
    }

    /**
     * declineCall sends the decline and saves a declined record; the slot is then cleared. It does
     * nothing when no call is waiting.
     */
    public void declineIncomingCall() {
        DTCall dtCall = getIncomingCall();
        if (dtCall != null) {
            declineCall(dtCall.getIncomingCallMsg());
            setIncomingCall(null);
        }
    }
    
    /**
     * The content must be JSON with a currentSessionId string holding a number. A parse error, a
     * missing key or a non-numeric value is caught and logged through DebugLogger, and no call is
     * updated.
     */
    public final void onReceiveFreeCallUserInfoSync(DTMessage msg) {
        TZLog.i(TAG, "onReceiveFreeCallUserInfoSyncMessage " + msg.getContent());
        try {
            JSONObject obj = new JSONObject(msg.getContent());
            String sessionId = obj.getString("currentSessionId");
            DTCall dtCall = findCallBySessionId(Long.valueOf(sessionId));
            if (dtCall != null) {
                dtCall.onReceiveFreeCallUserInfoSyncMessage(msg);
            }else {
                TZLog.i(TAG, "onReceiveFreeCallUserInfoSyncMessage can't find the call");
            }
        } catch (Throwable e) {
            DebugLogger.logFlag("onReceiveFreeCalluserInfo e " + e.getMessage(), false);
        }
    }
    
    /**
     * Cancels from this user's own sender identity are ignored. SignalDedupCache is keyed by
     * sender and message id, so a cancel delivered twice is handled once. In no-disturb mode a
     * missed record is saved and the signal is cached, but no notification is shown.
     */
    public final void onReceiveCancelCall(DTCallSignalMessage msg) {
        TZLog.i(TAG, String.format("onReceiveCancelCallMessage senterUserId(%s) msgId(%s) callSessionId(%d) flag(%d)",
                msg.getSenderId(), msg.getMsgId(), msg.getSessionId(), msg.getFlag()));
        if (msg.isSentBySelf(AppInfo.getInstance().getUserNumber(), AppInfo.getInstance().getAccessTokenValue())) {
            return;
        }
        if (SignalDedupCache.getInstance().contains(msg.getSenderId(), msg.getMsgId())) {
            TZLog.e(TAG, "onReceiveCancelCallMessage cancel call msg is received ever");
            return;
        }
        TZLog.d(TAG, "DTCallManager onReceiveCancelCallMessage callerNumber:: " + msg.getTargetPhoneNumber());
        if (GaldeRiaHelper.isNoDisturbEnabled(msg.getTargetPhoneNumber())) {
            saveMissedCallRecord(msg);
            SignalDedupCache.getInstance().addSignal(msg);
            TZLog.e(TAG, "DTCallManager onReceiveCancelCallMessage callerNumber " + msg.getTargetPhoneNumber() + " in no disturb Mode!!!!");
            return;
        }
        // Cached before the lookup, so a repeat of this cancel is dropped even when no call
        // matches.
        SignalDedupCache.getInstance().addSignal(msg);
        DTCall call = findCallBySessionId(msg.getSessionId());
        // No listed call: a pending call with the same session and sender is dismissed and the
        // slot cleared; otherwise a missed record is saved. A missed-call notification is shown in
        // both cases.
        if (call == null) {
            TZLog.i(TAG, "onReceiveCancelCallMessage can't find call object");
            DTCall tmpCall = findPendingIncomingCall();
            if (tmpCall != null && tmpCall.getIncomingCallMsg().getSessionId() == msg.getSessionId()
                    && (tmpCall.getIncomingCallMsg().getSenderId().equals(msg.getSenderId()))) {
                // the cancelled call is the pending incoming call, dismiss it
                tmpCall.dimissIncomingCall();
                setIncomingCall(null);
            }else {
                saveMissedCallRecord(msg);
            }
            ToolsForNotification.showMissedCallNotification(msg);
            return;
        }
        // A listed call that is still ringing is dismissed and a missed-call notification is
        // shown. A call in any other state is ended.
        if (call.getCallState() == CallState.INCOMING) {
            TZLog.i(TAG, "onReceiveCancelCallMessage dtcall state is incoming");
            call.dimissIncomingCall();
            
            ToolsForNotification.showMissedCallNotification(msg);
        } else {
            call.endCall(true);
        }
    }
    
    /**
     * The lookup happens before the self check because both paths need it. A decline from this
     * user's own identity dismisses, without saving records, either the ringing listed call or the
     * matching call in the second-call slot, which is then cleared.
     */
    public final void onReceiveDeclineCall(DTCallSignalMessage msg) {
        TZLog.i(TAG, String.format("onReceiveDeclineCallMessage senterUserId(%s) msgId(%s) callSessionId(%d)",
                msg.getSenderId(), msg.getMsgId(), msg.getSessionId()));
        final DTCall dtCall = findCallBySessionId(msg.getSessionId());
        
        if (msg.isSentBySelf(AppInfo.getInstance().getUserNumber(), AppInfo.getInstance().getAccessTokenValue())) {
            if (dtCall != null && dtCall.getCallState() == CallState.INCOMING) {
                TZLog.d(TAG, String.format("onReceiveDeclineCallMessage receive decline message of myself dismiss incomng call"));
                dtCall.dismissIncomingCallWithoutSavingRecord();
            }else {
                if (getIncomingCall() != null && getIncomingCall().getCallSessionId() == msg.getSessionId()) {
                    TZLog.d(TAG, String.format("onReceiveDeclineCallMessage receive decline message of myself dismiss new incoming call"));
                    if (dtCall != null) {
                        dtCall.dismissIncomingCallWithoutSavingRecord();
                    }else {
                        TZLog.e(TAG, "onReceiveDeclineCallMessage dtCall is null new IncomingCall is not null");
                        getIncomingCall().dismissIncomingCallWithoutSavingRecord();
                    }
                    setIncomingCall(null);
                }
            }
            return;
            
        }
        if (dtCall == null) {
            TZLog.i(TAG, "Can't find dt call");
            return;
        }
        // A decline from a user who has already answered is ignored.
        if (dtCall.isUserAnsweredTheCall(msg.getSenderId())) {
            TZLog.d(TAG, String.format("onReceiveDeclineCallMessage other device has answered the call first"));
            return;
        }
        // With no tracker for the sender, a one-to-one call ends as if this user ended it, and a
        // group call carries on. Otherwise the tracker's count is decremented and the tracker is
        // removed at zero. For example, count 1 becomes 0, so the tracker is removed and busy
        // handling may follow.
        NoResponseTracker callCmd = dtCall.getCallingCommandByUserId(Long.valueOf(msg
                .getSenderId()));
        if (callCmd == null) {
            TZLog.i(TAG, "onReceiveDeclineCallMessage callCmd is null");
            if (!dtCall.isGroupCall()) {
                dtCall.endCallByUser(AppInfo.getInstance().getUserNumberLong());
            }
        } else {
            callCmd.decrementCount();
            if (callCmd.getNoResponseCount() == 0) {
                dtCall.removeCallingCommand(callCmd);
            }
            dtCall.callDeclinedByUser(msg.getSenderId());
            // Busy handling runs when the count is zero and isCallingUser is false: audio stops,
            // the busy state shows, and the busy tone plays with 2 loops.
            if (callCmd.getNoResponseCount() == 0 && !dtCall.isCallingUser()) {
                TZLog.i(TAG, "Show call busy state");
                dtCall.stopAudioPlayer();
                dtCall.showBusyState();
                TZLog.d(TAG, "onReceiveDeclineCallMessage create MediaPlayer");
                AudioPlayerManager.getInstance().playSoundWithLoops(DTApplication.getInstance(), RawResIds.ctbusy, 2);
                
                final DTCall tmpCall = dtCall;
                // A connected call returns to its connected view after 3000 ms. A call that never
                // connected is marked CALLEE_BUSY, the second-call slot is dismissed, an end timer
                // is scheduled and CALLEE_BUSY is broadcast.
                if (tmpCall.isCallConnected()) {
                    DTApplication.getInstance().postDelayedOnMain(new Runnable() {
                        @Override
                        public void run() {
                            tmpCall.switchToCallConnectedState();
                        }
                    }, 3000);
                } else {
                    dtCall.setCallRecordType(CallMotion.CALLEE_BUSY);
                    dismissPendingIncomingCall();
                    dtCall.scheduleTimerToEndCallCauseOfBusy();
                    DTApplication.getInstance().sendBroadcast(
                            new Intent(BroadcastActions.CALLEE_BUSY));
                }
            }
        }
    }
    
    public final void onReceiveAnswerCall(DTCallSignalMessage msg){
        TZLog.i(TAG, String.format("onReceiveAnswerCallMessage senderId(%s) sessionId(%d)",msg.getSenderId(), msg.getSessionId()));
        
        
        // Forwarded only to the call with the same session; answers for unknown sessions are
        // dropped.
        DTCall currentCall = findCallBySessionId(msg.getSessionId());
        if (currentCall!=null) {
            currentCall.handleAnswerCallMessage(msg);
        }
    }
    
    /**
     * Messages from this user's own number, or for the current call's own session, are ignored. A
     * current call that is not CALLING ends and answers the new call. A CALLING call acts only if
     * it is the group host: it cancels its invitations and rejoins. Non-hosts ignore the message.
     */
    public final void onReceiveJoinCallAutomatically(DTCallSignalMessage msg){
        TZLog.i(TAG, String.format("onReceiveJoinCallAutomaticallyMessage senderId(%s) sessionId(%d)",msg.getSenderId(), msg.getSessionId()));
        
    	if (msg.getSenderId().equals(AppInfo.getInstance().getUserNumber())) {
            return;
        }
    	DTCall dtCall = getCurrentCall();
    	if (dtCall == null) {
    		return;
    	}
    	if (dtCall.getCallSessionId() == msg.getSessionId()) {
            TZLog.i(TAG, String.format("Receive from call from the same call"));
            return;
        }
        
        if (dtCall.getCallState() != CallState.CALLING) {
            dtCall.endCurrentCallEndAnswerNewCall(msg, true);
        }else if(dtCall.getCallState() == CallState.CALLING){
            if(dtCall.isGroupCallHost()){
                dtCall.sendCancelCallMessage();
                rejoinNewCall(dtCall, msg);
            }
        }
        
    }
    
    public final void onReceiveGroupCreate(DTCallSignalMessage msg){
        TZLog.i(TAG, String.format("onReceiveGroupCreateMessage groupId(%d) sessionId(%d)", msg.getGroupId(), msg.getSessionId()));
        // Only the call with the message's session gets the group id; nothing happens otherwise.
        DTCall dtCall = getInstance().findCallBySessionId(msg.getSessionId());
        
        if (dtCall != null) {
            dtCall.prepareGroupContext(msg.getGroupId());
        }
    }
    
    /**
     * This handler and the four below forward to the call with the message's session and do
     * nothing if none is found. This one parses the sender id as a long, which Long.valueOf
     * rejects by throwing if it is not numeric.
     */
    public final void onReceiveRequestActiveSpeaker(DTCallSignalMessage msg) {
        TZLog.i(TAG, String.format("onReceiveRequestActiveSpeakerMessage senderId(%s) sessionid(%d)", msg.getSenderId(), msg.getSessionId()));
        DTCall dtCall = findCallBySessionId(msg.getSessionId());
        if (dtCall != null) {
            dtCall.handleToBeActiveSpeakerRequest(Long.valueOf(msg.getSenderId()));
        }    
    }
    
    /**
     * Success and failure differ only in the boolean passed to the call.
     */
    public final void onReceiveRequestActiveSpeakerSuccess(DTCallSignalMessage msg) {
        TZLog.i(TAG, String.format("onReceiveRequestActiveSpeakerSucessMessage senderId(%s) sessionid(%d)", msg.getSenderId(), msg.getSessionId()));
        DTCall dtCall = findCallBySessionId(msg.getSessionId());
        if (dtCall != null) {
            dtCall.handleRequestToBeActiveSpeakerReslut(true);
        }    
    }
    
    public final void onReceiveRequestActiveSpeakerFailed(DTCallSignalMessage msg) {
        TZLog.i(TAG, String.format("onReceiveRequestActiveSpeakerFailedMessage senderId(%s) sessionid(%d)", msg.getSenderId(), msg.getSessionId()));
        DTCall dtCall = findCallBySessionId(msg.getSessionId());
        if (dtCall != null) {
            dtCall.handleRequestToBeActiveSpeakerReslut(false);
        }   
    }
    
    /**
     * Promote and demote change the local role of the call found by session; the sender is not
     * checked.
     */
    public final void onReceivePromoteToSpeaker(DTCallSignalMessage msg) {
        TZLog.i(TAG, String.format("onReceivePromoteToSpeakerMessage senderId(%s) sessionid(%d)", msg.getSenderId(), msg.getSessionId()));
        DTCall dtCall = findCallBySessionId(msg.getSessionId());
        if (dtCall != null) {
            dtCall.promoteToSpeaker();
        }   
    }
    
    public final void onReceiveDemoteToListener(DTCallSignalMessage msg) {
        TZLog.i(TAG, String.format("onReceiveDemoteToListenerMessage senderId(%s) sessionid(%d)", msg.getSenderId(), msg.getSessionId()));
        DTCall dtCall = findCallBySessionId(msg.getSessionId());
        if (dtCall != null) {
            dtCall.demoteToListener();
        }   
    }
    
    /**
     * The sender id is parsed as a long and passed as the party who ended the call.
     */
    public final void onReceiveRemoveFromCall(DTCallSignalMessage msg){
        TZLog.i(TAG, String.format("onReceiveRemoveFromCallMessage sessionId(%d) sender(%s)", msg.getSessionId(), msg.getSenderId()));
        DTCall dtCall = findCallBySessionId(msg.getSessionId());
        if (dtCall != null) {
            dtCall.endCallByUser(Long.valueOf(msg.getSenderId()));
        }
        
    }
    
    /**
     * Acts only on the current call. It must not be ringing, it must be a group call, and the
     * message's group id must be positive and equal to the call's. For example, with call group 77
     * a request for group 77 adds the sender, while group 0 is ignored.
     */
    public final void onReceiveRequestJoinGroup(DTCallSignalMessage msg){
        TZLog.i(TAG, String.format("onReceiveRequestJoinGroupMessage senderId(%s) sessionId(%d)", msg.getSenderId(), msg.getSessionId()));
        DTCall dtCall = getCurrentCall();
        if (dtCall == null) {
            return;
        }
        if (dtCall.getCallState() != CallState.INCOMING
                && dtCall.isGroupCall() && msg.getGroupId() > 0
                && msg.getGroupId() == dtCall.getGroupId()) {
            // add the user to the current call.
            TZLog.i(TAG, String.format("onReceiveRequestJoinGroupMessage add user(%s) into call", msg.getSenderId()));
            dtCall.addUserToCall(Long.valueOf(msg.getSenderId()));
        }
    }
    
    /**
     * A start-joining signal from this user's own identity dismisses a ringing call without a
     * record. From anyone else, the sender is marked as answering only when the call still has a
     * tracker for that sender.
     */
    public final void onReceiveStartJoiningCall(DTCallSignalMessage msg){
        TZLog.i(TAG, String.format("onReceiveStartJoiningCallMessage senderId(%s) sessionId(%d)", msg.getSenderId(), msg.getSessionId()));
        DTCall dtCall = findCallBySessionId(msg.getSessionId());
        if (dtCall == null) {
            TZLog.i(TAG, "onReceiveStartJoiningCallMessage dtCall null");
            return;
        }
        if (msg.isSentBySelf(AppInfo.getInstance().getUserNumber(), AppInfo.getInstance().getAccessTokenValue())) {
            TZLog.i(TAG, "onReceiveStartJoiningCallMessage callState = " + dtCall.getCallState());
            if (dtCall.getCallState() == CallState.INCOMING) {
                dtCall.dismissIncomingCallWithoutSavingRecord();
            }
            return;
        }
        if (dtCall != null) {
            NoResponseTracker cmd = dtCall.getCallingCommandByUserId(Long.valueOf(msg.getSenderId()));
            TZLog.i(TAG, "onReceiveStartJoiningCallMessage cmd  null");
            if (cmd != null) {
                dtCall.addUserIntoAnswerCallUserList(msg.getSenderId());
            }
        }
    }
    
    /**
     * A non-numeric sender id is logged through DebugLogger and the call is left unchanged;
     * unknown sessions are ignored.
     */
    public final void onReceiveAskMeCall(DTAskMeCallMessage msg){
        TZLog.i(TAG, "onReceveAskMeCallMessage sessionId = " + msg.getSessionId());
        DTCall dtCall = findCallBySessionId(msg.getSessionId());
        if (dtCall != null) {
            try {
                dtCall.handleUserAskCallRequest(Long.valueOf(msg.getSenderId()));
            } catch (NumberFormatException e) {
                DebugLogger.logFlag("should not occured number format exception  sendId = " + msg.getSenderId(), false);
            }
        }
    }
    
    /**
     * Acts only on the last call and leaves the second-call slot alone. CONNECTED hands off to the
     * call, CALLING cancels, INCOMING declines, and any other state does nothing.
     */
    public final void handleTelephonyActive() {
        DTCall currentCall = getCurrentCall();
        if (currentCall == null) {
            return;
        }

        if (currentCall.getCallState() == CallState.CONNECTED) {
            currentCall.handleTelephonyCallConnected();
        } else if (currentCall.getCallState() == CallState.CALLING) {
            currentCall.cancelCall(false);
        } else if (currentCall.getCallState() == CallState.INCOMING) {
            currentCall.declineCall();
        }

    }
    
    /**
     * Whatever its state, the last call is told that the cellular call ended.
     */
    public final void handleTelephonyDisconnected(){
        DTCall currentCall = getCurrentCall();
        if (currentCall == null) {
            return;
        }
        
        currentCall.handleTelephonyCallDisconnected();
    }
    
    /**
     * A null message is logged and nothing is sent. Otherwise a new signal with signal type 5 goes
     * to the original sender over TpClient with the original session and group id, and its
     * group-chat flag is false even for group invites.
     */
    public void declineCall(DTCallSignalMessage callMsg) {
        if (callMsg == null) {
            TZLog.e(TAG, "msg object is Null");
            return;
        }
        TZLog.i(TAG, String.format("declineCall msgId(%s) senderId(%s) sessionId(%d)", callMsg.getMsgId(), callMsg.getSenderId(), callMsg.getSessionId()));
        
        DTCallSignalMessage msg = new DTCallSignalMessage();
        msg.setMsgType(8);
        msg.setConversationUserId(callMsg.getSenderId());
        msg.setSenderId(AppInfo.getInstance().getUserNumber());
        
        msg.setGroupChat(false);
        msg.setSignalType(5);
        msg.setSessionId(callMsg.getSessionId());
        msg.setGroupId(callMsg.getGroupId());
        
        TpClient.getInstance().sendMessage(msg);
        
        // The declined record is marked read and has the same start and end time. Its call id is
        // the sender's phone number for PGS and PSTN-changed calls, the group id for group
        // invites, and the sender id otherwise.
        CallRecord callRecord = new CallRecord();
        callRecord.setCallSessionId(String.valueOf(callMsg.getSessionId()));
        callRecord.setCallMotion(CallMotion.CALL_DECLINED);
        callRecord.setStartTime(new Date().getTime());
        callRecord.setEndTime(callRecord.getStartTime());
        callRecord.setIsRead(1);
        
        if(callMsg.isFromPgs()){
            callRecord.setCallType(4);
            callRecord.setToGaldeRiaNumber(String.valueOf(callMsg.getMessageSenderInfo().getElraniaId()));
            callRecord.setCallId(callMsg.getMessageSenderInfo().getPhoneNumber());

        } else if(callMsg.isPstnChangeToFreecall()) {
            callRecord.setCallType(4);
            callRecord.setToGaldeRiaNumber(callMsg.getTargetPhoneNumber());
            callRecord.setCallId(callMsg.getMessageSenderInfo().getPhoneNumber());
        }else if (callMsg.getGroupId() != 0) {
            callRecord.setGroupCall(true);
            callRecord.setCallId(String.valueOf(callMsg.getGroupId()));
        }else {
            callRecord.setGroupCall(false);
            callRecord.setCallId(callMsg.getSenderId());
        }
        CallHistoryManager.getInstance().saveRecord(callRecord);
    }
    
    /**
     * Only creates and lists the call: no contact check, no call screen and no broadcast, unlike
     * startElraniaCall.
     */
    public void startDirectCall(long userId) {
        getInstance().createCall(userId,false);
    }
    
    /**
     * Without READ_PHONE_STATE it reports false and does not query. Off-hook and ringing return
     * true; idle, unknown states and a missing service return false.
     */
    public static boolean isTelephonyCallActive() {
        if (!PermissionHelper.hasPermissions(Manifest.permission.READ_PHONE_STATE)) {
            return false;
        }
        TelephonyManager tManager = (TelephonyManager) DTApplication
                .getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        if (tManager != null) {
            switch (tManager.getCallState()) {
            case TelephonyManager.CALL_STATE_OFFHOOK:
            case TelephonyManager.CALL_STATE_RINGING: {
                return true;
            }
            case TelephonyManager.CALL_STATE_IDLE:
            default: {
                return false;
            }
            }
        }

        return false;
    }
    
    /**
     * Same foreground guards as showListenerAlert. canCallUser and canCallNumber show this when
     * TelephonyUtil reports a cellular call.
     */
    public static void showTelephonyCallAlert() {
        if (DTApplication.getInstance().isInBackground()) {
            return;
        }
        Activity activity = DTApplication.getInstance().getDtActivity();
        if (activity == null) {
            return;
        }

        if (activity.isFinishing()) {
            return;
        }
        CustomDialog.createWithNoteAndPrimaryButton(
                activity,
                activity.getString(StringIds.warning),
                activity.getString(StringIds.call_telephonycall_ongoing_alert),
                null,
                activity.getString(StringIds.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }
    
    /**
     * Shown by the pre-call checks when another app call is active and is not a ringing one.
     */
    public static void showCallInProgressAlert() {
        if (DTApplication.getInstance().isInBackground()) {
            return;
        }
        Activity activity = DTApplication.getInstance().getDtActivity();
        if (activity == null) {
            return;
        }

        if (activity.isFinishing()) {
            return;
        }
        CustomDialog.createWithNoteAndPrimaryButton(
                activity,
                activity.getString(StringIds.warning),
                activity.getString(StringIds.call_call_inprogress_alert_when_new_call),
                null,
                activity.getString(StringIds.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }
    
    /**
     * Shown by the pre-call checks when the current call is still ringing in.
     */
    public static void showIncomingCallBusyAlert() {
        if (DTApplication.getInstance().isInBackground()) {
            return;
        }
        Activity activity = DTApplication.getInstance().getDtActivity();
        if (activity == null) {
            return;
        }
        
        if (activity.isFinishing()) {
            return;
        }
        CustomDialog.createWithNoteAndPrimaryButton(
                activity,
                activity.getString(StringIds.warning),
                activity.getString(StringIds.call_new_call_not_allowed_when_have_incoming_call),
                null,
                activity.getString(StringIds.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }
    
    /**
     * The UI type extra tells NewIncomingCallActivity which choices to offer. NEW_TASK is needed
     * because the application context starts it.
     */
    public final void startNewIncomingCallActivity(
            NewIncomingCallUIType type) {
        Intent intent = new Intent(DTApplication.getInstance(), NewIncomingCallActivity.class);
        intent.putExtra("type", type);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        DTApplication.getInstance().startActivity(intent);
    }
    
    /**
     * Checks run in this order: logged in (network dialog only in the foreground), no cellular
     * call, contact found, network reachable, no app call. It returns true only when all pass. Any
     * existing call blocks a new one; if it is to the same user and in progress or calling, the
     * call screen reopens instead. For example, CALLING "1001" with userId 1001 reopens the
     * screen.
     */
    public boolean canCallUser(long userId) {
        if (!AppConnectionManager.getInstance().isLogined()) {
            if (!DTApplication.getInstance().isInBackground()
                    && DTApplication.getInstance().getDtActivity() != null) {
                DialogUtil.showNetworkErrorDialog(
                        DTApplication.getInstance().getDtActivity());
            }
            return false;
        }

        if (TelephonyUtil.isInCall()) {
            showTelephonyCallAlert();
            return false;
        }

        DTContact contact = ContactUtil.findContact(userId);
        if (contact == null) {
            TZLog.e(TAG, String.format("canCallUser can't find the user(%d)", userId));
            return false;
        }
        // Offline, the user is offered a regular phone call if the device has a number and the
        // contact is not a group; otherwise a plain alert is shown.
        if (NetworkMonitor.Companion.getInstance().getNetworkStatus() == NetworkStatus.NotReachable) {
            if (TelephonyUtil.hasPhoneNumber() && !contact.isGroup()) {
                showFreeCallUnavailableDialog(contact);
            } else {
                showFreeCallUnavailableAlert();
            }

            return false;
        }

        DTCall currentCall = getCurrentCall();
        if (currentCall != null) {
            if (((currentCall.isCallInProgress() || 
                    currentCall.getCallState() == CallState.CALLING) 
                    && Long.valueOf(currentCall.getUserId()) == userId)) {
                startCallActivity();
                return false;
            } else {
                if (currentCall.getCallState() == CallState.INCOMING) {
                    showIncomingCallBusyAlert();
                } else {
                    showCallInProgressAlert();
                }

                return false;
            }
        }

        return true;
    }

    /**
     * Checks the cellular call before login, the reverse of canCallUser, and skips the contact and
     * network checks. It matches an existing call by equal calling phone number instead of user
     * id.
     */
    public boolean canCallNumber(ContactListItemModel contactListItemModel, String nativeNumber) {
        if (TelephonyUtil.isInCall()) {
            showTelephonyCallAlert();
            return false;
        }

        if (!AppConnectionManager.getInstance().isLogined()) {
            if (!DTApplication.getInstance().isInBackground()
                    && DTApplication.getInstance().getDtActivity() != null) {
                DialogUtil.showNetworkErrorDialog(
                        DTApplication.getInstance().getDtActivity());
            }
            return false;
        }

        DTCall currentCall = getCurrentCall();
        if (currentCall != null) {
            if (((currentCall.isCallInProgress() || 
                    currentCall.getCallState() == CallState.CALLING) 
                    && (nativeNumber.equals(currentCall.getCallingPhoneNumber())))) {
                startCallActivity();
                return false;
            } else {
                if (currentCall.getCallState() == CallState.INCOMING) {
                    showIncomingCallBusyAlert();
                } else {
                    showCallInProgressAlert();
                }

                return false;
            }
        }

        return true;
    }
    
    /**
     * Same foreground guards. Cancel only dismisses, and the regular-call button starts
     * ACTION_CALL with a tel: URI for the contact's number through the current activity, if one is
     * still present.
     */
    public final void showFreeCallUnavailableDialog(final DTContact contact) {
        if (DTApplication.getInstance().isInBackground()) {
            return;
        }
        Activity activity = DTApplication.getInstance().getDtActivity();
        if (activity == null) {
            return;
        }

        if (activity.isFinishing()) {
            return;
        }
        CustomDialog.createWithNoteAndTwoButtons(
                activity,
                activity.getString(StringIds.warning),
                activity.getString(StringIds.call_freecall_unavailable_using_phone_call),
                null, activity.getString(StringIds.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                },
                activity.getString(StringIds.call_regular_call),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                        callIntent.setData(Uri.parse("tel:" + contact.getPhoneNumber()));
                        if (DTApplication.getInstance().getDtActivity() != null) {
                            DTApplication.getInstance().getDtActivity().startActivity(callIntent);
                        }
                    }
                });
    }
    
    /**
     * Single-button version used when offline and no regular call can be offered.
     */
    public final void showFreeCallUnavailableAlert() {
        if (DTApplication.getInstance().isInBackground()) {
            return;
        }
        Activity activity = DTApplication.getInstance().getDtActivity();
        if (activity == null) {
            return;
        }

        if (activity.isFinishing()) {
            return;

        }
        CustomDialog.createWithNoteAndPrimaryButton(
                activity,
                activity.getString(StringIds.warning),
                activity.getString(StringIds.call_freecall_unavailable),
                null,
                activity.getString(StringIds.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    // Exits the current call and rejoins the call of the given message.
    public final void rejoinNewCall(DTCall currentCall, DTCallSignalMessage msg) {
        // True whenever the current call is not CALLING. While CALLING, a group call compares its
        // user id with the message's group id; a one-to-one call checks for a group invite or a
        // different sender. For example, CALLING "1001" and an invite from "1001" gives false; an
        // invite from "1002" gives true.
        boolean shouldAddToCall = currentCall.getCallState() != CallState.CALLING 
                || 
                (currentCall.isGroupCall() ? 
                            (Long.valueOf(currentCall.getUserId()) != msg.getGroupId())
                            : 
                            (msg.isGroupCallInvitation() || !currentCall.getUserId().equals(msg.getSenderId())));
        currentCall.exitCurrentCallAndRejoinNewCall(msg, shouldAddToCall);
    }
    
    /**
     * For a connected one-to-one call with the same sender, a tracker means both sides invited
     * each other. The lower own number rejoins the sender's call, while the other side adds the
     * sender: own 1001 and sender 1002 means this side rejoins. Without a tracker the call rejoins
     * unless the sender is already in it. It returns true in every same-sender case, and otherwise
     * only when the sender is already in the call.
     */
    public final boolean handleSameUserCall(DTCall currentCall, DTCallSignalMessage msg) {
        if (!currentCall.isGroupCall() && currentCall.getUserId().equals(msg.getSenderId())) {
            NoResponseTracker callCommand = currentCall.getCallingCommandByUserId(Long.valueOf(msg.getSenderId()));
            if (callCommand != null) {
                if (Long.valueOf(AppInfo.getInstance().getUserNumber()) <
                        Long.valueOf(msg.getSenderId())) {
                    TZLog.i(TAG,"callCmd is not null and user will exit from current call and jon new call");
                    rejoinNewCall(currentCall, msg);
                }else {
                    TZLog.i(TAG,String.format("Will add user(%s) into current call", msg.getSenderId()));
                    currentCall.addUserToCall(Long.valueOf(msg.getSenderId()));
                }
                
            } else {
                if (currentCall.isUserInCall(Long.valueOf(msg.getSenderId()))) {
                    TZLog.i(TAG,String.format("The user(%s) is in the call already", msg.getSenderId()));
                } else {
                    rejoinNewCall(currentCall, msg);
                }
               
            }
            return true;
        }else {
            if (currentCall.isUserInCall(Long.valueOf(msg.getSenderId()))) {
                TZLog.i(TAG,String.format("User(%s) alerady in the call", msg.getSenderId()));
                return true;
            }
        }
        return false;
    }
    /**
     * For a one-to-one outgoing call and a one-to-one invite, if a tracker exists and the sender's
     * number is lower than this user's, this side rejoins; otherwise it adds the sender. With no
     * tracker, a matching callee still causes a rejoin. An outgoing group call adds a tracked
     * sender.
     */
    public final boolean handleCallWhileCalling(DTCall currentCall,DTCallSignalMessage msg){
        TZLog.i(TAG, String.format("DTCallManager: receive another incoming call when calling user(%s)",currentCall.getUserId()));
        if(!currentCall.isGroupCall() && !msg.isGroupCallInvitation()){
            TZLog.i(TAG, String.format("DTCallManager: current call is 1-1 call, receive 1-1 call form user(%s)", msg.getSenderId()));
            NoResponseTracker callCommand = currentCall.getCallingCommandByUserId(Long
                  .valueOf(msg.getSenderId()));
            if(callCommand != null){
                if(Long.valueOf(msg.getSenderId()) < Long.valueOf(AppInfo.getInstance().getUserNumber())){
                  rejoinNewCall(currentCall, msg);
              }else{
                  currentCall.addUserToCall(Long.valueOf(msg.getSenderId()));
              }
              return true;
            }else{
                TZLog.e(TAG, "Calling command is null");
                if (currentCall.getUserId().equals(msg.getSenderId())) {
                    rejoinNewCall(currentCall, msg);
                    return true;
                }
            }
        }else if(currentCall.isGroupCall() && !msg.isGroupCallInvitation()){
            NoResponseTracker callCommand = currentCall.getCallingCommandByUserId(Long
                .valueOf(msg.getSenderId()));
            if(callCommand != null){
                currentCall.addUserToCall(Long.valueOf(msg.getSenderId()));
                return true;
            }else{
                TZLog.e(TAG, "Call command is null");
            }
        }else if(!currentCall.isGroupCall() && msg.isGroupCallInvitation()){
            NoResponseTracker callCommand = currentCall.getCallingCommandByUserId(Long
                    .valueOf(msg.getSenderId()));
            if(callCommand != null){
                return true;
            }else{
                 if (currentCall.getUserId().equals(msg.getSenderId())) {
                     // same user as the current 1-1 call
                     return true;
                 }
            }
        }
        
        return false;
    }
    
    /**
     * Runs after the new call is in the second-call slot. A CALLING current call gets the
     * calling-variant screen. Connected calls use the PGS, inbound and PSTN-changed checks below,
     * and a current call that is neither connected nor calling gets no screen.
     */
    public final void handleIncomingCallWhileInCall(DTCallSignalMessage msg) {
        TZLog.d(TAG,"handleIncomingCallWhileInCall senderId = " + msg.getSenderId() + " sessionId = " + msg.getSessionId() + " fromPgs = " + msg.isFromPgs());
        DTCall currentCall = getCurrentCall();
        if (currentCall.getCallState() == CallState.CALLING) {
            startNewIncomingCallActivity(NewIncomingCallUIType.IGNORE_ENDANDANSWER_CALLING);
            return;
        }
        if(currentCall.isCallConnected()){
            if(msg.isFromPgs()) {
                startNewIncomingCallActivity(NewIncomingCallUIType.IGNORE_ENDANDANSWER);
                return;
            } else {
                if(currentCall.isInboundCall()){
                    startNewIncomingCallActivity(NewIncomingCallUIType.IGNORE_ENDANDANSWER);
                }else if(currentCall.isPstnChangeToFreeCall() || msg.isPstnChangeToFreecall()) {
                    // pstn call changed to free call
                    startNewIncomingCallActivity(NewIncomingCallUIType.IGNORE_ENDANDANSWER);
                    return;
                } else{
                    if(msg.isGroupCallInvitation()){
                        // For the same group, the user is added when fewer than 8 are in the call.
                        // At 8 or more the invite is declined unless this device is not the host
                        // and the sender is the host. For example, with 7 users the sender is
                        // added.
                        if(Long.valueOf(currentCall.getUserId())	== msg.getGroupId()) {
                            //it is the same group call
                            // add the incoming user to the call if the call has not
                            // reach the max allowed user count
                            if (currentCall.getUserCountInCall() < 8) {
                                addIncomingUserToCurrentCall();
                            } else {
                                if (currentCall.isGroupCallHost()
                                        || !currentCall
                                        .getCallHostId()
                                        .equals(msg.getSenderId())) {
                                    // decline the call unless it comes from the host.
                                    declineCall(msg);
                                    setIncomingCall(null);
                                } else {
                                    addIncomingUserToCurrentCall();
                                }
                            }
                        }else { // invitation to a different group call
                            startNewIncomingCallActivity(NewIncomingCallUIType.IGNORE_ENDANDANSWER);
                            return;
                    	}
                    }else {// new incoming call for 1-1 call
                        TZLog.d(TAG,String.format("Receive a 1-1 call"));
                        // For a one-to-one invite during a group call with room, the host is added
                        // directly. Other senders get the add-to-group option only if ContactUtil
                        // links them to the call's group. A full call offers only ignore or
                        // end-and-answer.
                        if(currentCall.isGroupCall()){
                            TZLog.d(TAG,"Current call is a group call");
                            
                            if (currentCall.getUserCountInCall() < 8) {
                                if(currentCall.getCallHostId().equals(msg.getSenderId())){
                                    addIncomingUserToCurrentCall();
                                }else {
                                    long groupId = currentCall.getGroupId();
                                    if (ContactUtil.isUserInContactOrGroup(Long.valueOf(msg.getSenderId()), groupId)) {
                                        startNewIncomingCallActivity(NewIncomingCallUIType.IGNORE_ADDTOGROUPCALL_ENDANDANSWER);
                                    }else {
                                        startNewIncomingCallActivity(NewIncomingCallUIType.IGNORE_ENDANDANSWER);
                                    }
                                }
                                
                            }else {
                                startNewIncomingCallActivity(NewIncomingCallUIType.IGNORE_ENDANDANSWER);
                            }
                            return;
                        } else {
                            // During a one-to-one call, a call from the same user is merged; a
                            // different user gets the screen with the add-to-current-call option.
                            if (currentCall.getUserId().equals(msg.getSenderId())) {
                                addIncomingUserToCurrentCall();
                            }else {
                               startNewIncomingCallActivity(NewIncomingCallUIType.IGNORE_ANSWERADDTOCURRENTCALL_ENDANDANSWER);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds the waiting call's sender to the last call and clears the slot, even when there is no
     * current call. An empty slot is only logged.
     */
    public void addIncomingUserToCurrentCall() {
        DTCall incomingCall = getIncomingCall();
        if (incomingCall != null) {
            DTCall currentCall = getCurrentCall();
            if (currentCall != null) {
                currentCall.addUserToCall(Long.valueOf(incomingCall
                        .getIncomingCallMsg().getSenderId()));
            }
            setIncomingCall(null);
        } else {
            TZLog.e(TAG, "Incoming call object is null");
        }
    }
    
    /**
     * Acts only when the last call's user id equals the argument: a CALLING call is cancelled, and
     * any other state ends as if this user ended it.
     */
    public void endCallForUser(String userId) {
        DTCall call = getCurrentCall();
        
        if (call == null) {
            return;
        }
        
        if (call.getUserId().equals(userId)) {
            if (call.getCallState() == CallState.CALLING) {
                call.cancelCall(false);
            } else {
                call.endCallByUser(AppInfo.getInstance().getUserNumberLong());
                
            }
        } 
    }
    
    /**
     * Saves a missed record whose start and end are both the current time, marked non-group unless
     * a non-zero group id says otherwise. PGS and PSTN-changed calls prefer the caller and target
     * numbers, then fall back to sender info. If both are missing, no call id is set. A group
     * invite with group id 0 falls back to the sender id.
     */
    public void saveMissedCallRecord(DTCallSignalMessage msg) {
        TZLog.i(TAG, "saveMissedCallRecord msgId = " + msg.getMsgId());
        CallRecord callRecord = new CallRecord();
        callRecord.setCallMotion(CallMotion.CALL_MISSED);
        Date curDate = new Date();
        callRecord.setStartTime(curDate.getTime());
        callRecord.setEndTime(curDate.getTime());
        callRecord.setGroupCall(false);
        if (msg.isFromPgs()) {
            TZLog.i(TAG, "saveMissedCallRecord caller number = " + msg.getCallerPhoneNumber());
            callRecord.setCallType(4);
            if (msg.getCallerPhoneNumber() != null) {
                TZLog.i(TAG, "caller phoneNumber = " + msg.getCallerPhoneNumber()
                        + " targetPhoneNumber = " + msg.getTargetPhoneNumber());
                callRecord.setCallId(msg.getCallerPhoneNumber());
                callRecord.setToGaldeRiaNumber(msg.getTargetPhoneNumber());
            }else {
                DebugLogger.logObject("senderInfo should not be null", msg.getMessageSenderInfo());
                if (msg.getMessageSenderInfo() != null) {
                    callRecord.setToGaldeRiaNumber(String.valueOf(msg.getMessageSenderInfo().getElraniaId()));
                    callRecord.setCallId(msg.getMessageSenderInfo().getPhoneNumber());
                }
            }
        } else if(msg.isPstnChangeToFreecall()){
            TZLog.i(TAG, "from pstn change to free call phone number = "
                    + (msg.getMessageSenderInfo() != null ? msg.getMessageSenderInfo().getPhoneNumber() : null));
            callRecord.setCallType(4);
            if (msg.getCallerPhoneNumber() != null) {
                TZLog.d(TAG, "caller phoneNumber = " + msg.getCallerPhoneNumber()
                                + " targetPhoneNumber = " + msg.getTargetPhoneNumber());
                callRecord.setCallId(msg.getCallerPhoneNumber());
                callRecord.setToGaldeRiaNumber(msg.getTargetPhoneNumber());
            } else {
                DebugLogger.logObject("senderInfo should not be null",msg.getMessageSenderInfo());
                if (msg.getMessageSenderInfo() != null) {
                    callRecord.setToGaldeRiaNumber(String.valueOf(msg.getMessageSenderInfo().getElraniaId()));
                    callRecord.setCallId(msg.getMessageSenderInfo().getPhoneNumber());
                }
            }
        }else if (msg.isGroupCallInvitation()) {
            if (msg.getGroupId() == 0) {
                TZLog.e(TAG, String.format("saveMissedCallRecord groupId is 0"));
                callRecord.setCallId(msg.getSenderId());
            }else {
                callRecord.setCallId(String.valueOf(msg.getGroupId()));
                callRecord.setGroupCall(true);
            }
        }else {
            callRecord.setCallId(msg.getSenderId());
        }
        
        callRecord.setCallSessionId(String.valueOf(msg.getSessionId()));
        CallHistoryManager.getInstance().saveRecord(callRecord);
    }
    
    /**
     * Static holder for the shared instance; INSTANCE is built when this class is first
     * initialized, normally through getInstance.
     */
    public static class CallManagerHolder {
        public static final CallManager INSTANCE = new CallManager();
        /**
         * Get the singleton CallManager.
         * 
         * @return the singleton CallManager.
         */
        public static CallManager getInstance() {
            return INSTANCE;
        }
    }
}
