/*
 * Coordinates push-to-talk voice messages for the whole app as a lazily created singleton:
 * outgoing talks, incoming voice messages, their playback and the one voice-message dialog.
 * Outgoing audio goes through a PttSender built per talk on a reused recording DTPttSession.
 * Incoming voice messages are routed by type in dispatchVoiceMessage into DTPttReceiver objects
 * kept in `receivers`, which is written to a file after adds and removes. Live audio flows through
 * one DTPttSession per sender in `sessions`; downloaded audio plays through `voicePlayers` or the
 * single `voiceFilePlayer`. Broadcasts for headsets, bluetooth, calls, screen-on and connectivity
 * arrive through the two registered receivers, and `receivers` must be loaded by initReceiverMap
 * before any of this runs.
 */
package app.ptt;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.PowerManager;
import android.widget.Toast;

import app.analytics.AnalyticsLogger;
import app.call.CallManager;
import app.callhistory.db.DbMessageManager;
import app.conversation.Conversation;
import app.conversation.ConversationManager;
import app.core.AppInfo;
import app.core.ChatManager;
import app.core.DeviceManager;
import app.core.NotificationSettings;
import app.dialog2.CustomDialog;
import app.dialog2.MessageVoiceMsgCallback;
import app.resources.RawResIds;
import app.resources.StringIds;
import app.talk.TalkManager;
import app.util.AudioPlayerManager;
import app.util.AudioUtility;
import app.util.BroadcastActions;
import app.util.DebugLogger;
import app.voicemail.VoicemailPlayMgr;

import lib.util.ExceptionUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import me.elrania.app.im.activity.DTActivity;
import me.elrania.app.im.call.DTCall;
import me.elrania.app.im.datatype.message.DTMessageFactory;
import me.elrania.app.im.dialog.MessageVoiceMsgDialog;
import me.elrania.app.im.manager.AppConnectionManager;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.ptt.DTPttReceiver;
import me.elrania.app.im.ptt.DTPttSession;
import me.elrania.app.im.ptt.DTVoiceFilePlayer;
import me.elrania.app.im.ptt.DTVoicePlayer;
import me.elrania.app.im.ptt.DTVoicePlayer.VoicePlayerState;
import me.elrania.app.im.ptt.VoiceMessageAudioRouteSetting;
import me.elrania.app.im.talk.TalkSoundType;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.DTSystemContext;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtVoiceCancelMessage;
import me.syvovik.app.im.datatype.message.DtVoiceEndMessage;
import me.syvovik.app.im.datatype.message.DtVoiceMessage;
import me.syvovik.app.im.datatype.message.DtVoiceObjectEndMessage;
import me.syvovik.app.im.datatype.message.DtVoiceObjectMessage;
import me.syvovik.app.im.log.TZLog;

public class PushToTalkManager implements PttSenderListener, PttSessionHandler, VoicePlayerListener, VoiceDownloadListener,
        MessageVoiceMsgCallback {

    /**
     * Holder idiom: the JVM initializes this nested class, and so builds the instance, once and
     * only when getInstance first reads the field, so construction is lazy and runs a single time
     * even with concurrent first calls.
     */
    public static final class InstanceHolder {
        public static final PushToTalkManager instance = new PushToTalkManager();
    }

    public static PushToTalkManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Non-null exactly while a talk is in progress: startTalk sets it and stopTalk clears it, and
     * isSpeakerActive, getSpeakerUserId and the listening-message handlers all test it.
     */
    public PttSender speakerSession = null;
    /**
     * Shared by successive talks. startTalk creates it only when null; onSendFailed,
     * onSessionClosed (when it is this object) and handleAppDisconnected release it and set it
     * back to null so the next talk builds a fresh one.
     */
    public DTPttSession recordingSession = null;

    /**
     * Single UI callback, set through setListener. It may be null, so every notification below
     * checks it before calling.
     */
    public VoiceMessageCallback listener = null;
    /**
     * Incoming voice messages still being received or played, keyed by buildKey(msgId, senderId).
     * It stays null until initReceiverMap runs, and addReceiver and removeReceiver rewrite
     * receiverMapFile after each change so the map survives a restart.
     */
    public HashMap<String, DTPttReceiver> receivers = null;
    /**
     * Live sessions keyed by the sender id string alone, not by buildKey, so a sender has at most
     * one session here at a time; joinOrCreateSession replaces it when the session id changes.
     */
    public HashMap<String, DTPttSession> sessions = new HashMap<String, DTPttSession>();

    public String receiverMapFile = null;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the singleton;
     * onSenderStopped posts to it so listener calls run on that thread.
     */
    public Handler handler = new Handler();
    /**
     * Talk generation counter: startTalk increments it, and onSenderStopped compares a captured
     * copy against it to drop callbacks from a talk that a newer one has replaced.
     */
    public int voiceIndex = 0;

    // Key of the receiver and player maps
    public static String buildKey(String msgId, String senderId) {
        // Example: msgId "42" and senderId "7" give "42-7". The same key indexes both `receivers`
        // and `voicePlayers`, so a receiver and its downloaded-data player share one key.
        return msgId + "-" + senderId;
    }

    /**
     * Field initializers, including the two BroadcastReceiver fields declared below, run before
     * this body, so both receivers are non-null when registered. initReceiverMap must come first
     * because handleAppConnected at the end iterates `receivers`.
     */
    public PushToTalkManager() {
        receiverMapFile = DTSystemContext.getDocumentHomeFolder() + "/pttreceivermap.out";
        initReceiverMap();
        // This is the only assignment of voicePlayers; the field below has no initializer.
        voicePlayers = new HashMap<String, DTVoicePlayer>();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastActions.INCOMING_CALL);
        filter.addAction(BroadcastActions.SCREEN_ON);
        filter.addAction(BroadcastActions.APP_DISCONNECTED);
        filter.addAction(BroadcastActions.APP_CONNECTED);
        filter.addAction(BroadcastActions.CALL_DISCONNECTED);
        filter.addAction(BroadcastActions.CALL_FINISHED);
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        // Registered on the application object, so the registration is not tied to any activity's
        // lifetime.
        DTApplication.getInstance().registerReceiver(headsetAndCallReceiver, filter);

        IntentFilter btIntentFilter = new IntentFilter();
        btIntentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        btIntentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        btIntentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        DTApplication.getInstance().registerReceiver(bluetoothReceiver, btIntentFilter);
        // When the connection already exists at construction time, downloads restart and live
        // sessions are rejoined now instead of waiting for an APP_CONNECTED broadcast.
        if (AppConnectionManager.getInstance().isConnected()) {
            handleAppConnected();
        }
    }

    /**
     * An ACL link to a bluetooth device is treated like a headset plug-in or plug-out, and the SCO
     * override flag follows the link state.
     */
    public BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
                // A wired headset takes precedence: with one plugged in, bluetooth events change
                // only the SCO override flag and leave the route handling alone.
                if (!AudioUtility.isWiredHeadsetOn()) {
                    handleHeadsetPlugIn();
                }
                AudioUtility.setBtScoOverride(true);
                TZLog.d("PushToTalk", String.format("bluetooth phone plug in"));
            }
            // A disconnect request is handled the same as a completed disconnect, so the route
            // switches back as soon as the link starts going down.
            if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED) || action.equals(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED)) {
                if (!AudioUtility.isWiredHeadsetOn()) {
                    handleHeadsetPlugOut();
                }
                AudioUtility.setBtScoOverride(false);
                TZLog.d("PushToTalk", String.format("bluetooth phone plug out"));
            }
        }
    };

    public BroadcastReceiver headsetAndCallReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                // The platform reports 0 for unplugged and 1 for plugged. The fallback 4, used
                // when the extra is missing, matches neither branch, so such an intent changes
                // nothing.
                int headSetState = intent.getIntExtra("state", 4);
                if (headSetState == 0) {
                    TZLog.d("PushToTalk", String.format("headset plug out"));
                    handleHeadsetPlugOut();
                } else if (headSetState == 1) {
                    TZLog.d("PushToTalk", String.format("headset plug in"));
                    handleHeadsetPlugIn();
                }
            } else if (intent.getAction().equals(BroadcastActions.INCOMING_CALL)) {
                TZLog.d("PushToTalk", "Receive incoming call notificaiton");
                incomingCallReceived(PushToTalkManager.this);
            } else if (intent.getAction().equals(BroadcastActions.SCREEN_ON)) {
                screenOnReceived(PushToTalkManager.this);
            } else if (intent.getAction().equals(BroadcastActions.APP_DISCONNECTED)) {
                appDisconnectedReceived(PushToTalkManager.this);
            } else if (intent.getAction().equals(BroadcastActions.APP_CONNECTED)) {
                appConnectedReceived(PushToTalkManager.this);
            } else if (intent.getAction().equals(BroadcastActions.CALL_DISCONNECTED)) {
                callDisconnectedReceived(PushToTalkManager.this);
            } else if (intent.getAction().equals(BroadcastActions.CALL_FINISHED)) {
                callFinishedReceived(PushToTalkManager.this);
            }
        }
    };

    /**
     * These static helpers only forward to instance methods on the manager passed in; the
     * anonymous receiver passes PushToTalkManager.this.
     */
    public static void incomingCallReceived(PushToTalkManager manager) {
        manager.stopTalkForIncomingCall();
    }

    public static void screenOnReceived(PushToTalkManager manager) {
        manager.handleScreenOn();
    }

    public static void appDisconnectedReceived(PushToTalkManager manager) {
        manager.handleAppDisconnected();
    }

    public static void appConnectedReceived(PushToTalkManager manager) {
        manager.handleAppConnected();
    }

    public final void onCallDisconnected() {
        dismissIdleVoiceDialog();
    }

    public static void callDisconnectedReceived(PushToTalkManager manager) {
        manager.onCallDisconnected();
    }

    public static void callFinishedReceived(PushToTalkManager manager) {
        manager.onCallFinished();
    }

    public static int getVoiceIndex(PushToTalkManager manager) {
        return manager.voiceIndex;
    }

    public static VoiceMessageCallback getListener(PushToTalkManager manager) {
        return manager.listener;
    }

    public final void onCallFinished() {
        dismissIdleVoiceDialog();
    }

    /**
     * Only the LEAVE_VOICE_MESSAGE and RECORDING dialog types are closed; a dialog showing someone
     * else's message stays up. stopTalk runs before dismissVoiceDialog because stopTalk tells the
     * still-present dialog to stop recording.
     */
    public final void dismissIdleVoiceDialog() {
        if (voiceMsgDialog == null)
            return;

        if (voiceMsgDialog.getDialogType() == MessageVoiceMsgDialog.VoiceMsgDialogType.LEAVE_VOICE_MESSAGE
                || voiceMsgDialog.getDialogType() == MessageVoiceMsgDialog.VoiceMsgDialogType.RECORDING) {
            if (isSpeakerActive()) {
                stopTalk();
            }
            dismissVoiceDialog();
        }
    }

    /**
     * Starts an outgoing talk to chatId: it switches this chat's receivers to live audio, silences
     * other playback, starts recording, then adjusts listening notices for receivers in other
     * conversations and in this one.
     */
    public void startTalk(final long chatId, final boolean isGroup) {
        TZLog.i("PushToTalk", String.format("startTalk userId(%d) isGroup(%b)", chatId, isGroup));
        // Incremented before the canStartTalk check, so even a refused attempt makes any pending
        // onSenderStopped callback from the previous talk stale.
        voiceIndex++;

        // Only group chats can refuse here, when four or more receivers of that group already play
        // live audio.
        if (!canStartTalk(chatId, isGroup)) {
            return;
        }
        // Receivers of this chat whose sender is still speaking and that play downloaded data are
        // switched to live playback, so the chat being talked in hears the stream as it arrives.
        Set<Map.Entry<String, DTPttReceiver>> entries = receivers.entrySet();
        for (Map.Entry<String, DTPttReceiver> entry : entries) {
            DTPttReceiver receiver = entry.getValue();
            if (receiver.getConversationUserId().equals(String.valueOf(chatId)) && receiver.isSenderSpeaking() && receiver.isPlaying()
                    && !receiver.isRealtimePlaying()) {
                TZLog.d("PushToTalk", String.format("switch to realtime palying"));
                receiver.switchToRealtimePlaying();
            }
        }
        // File and downloaded-data players stop; for each one stopped, a still-speaking sender
        // gets an end-listening notice.
        stopAllVoicePlayers();

        entries = receivers.entrySet();
        if (recordingSession == null) {
            recordingSession = new DTPttSession();
        }
        // A new PttSender is built for every talk on the shared recording session; registering
        // this manager as its listener routes failure, progress and stop callbacks back here.
        speakerSession = new PttSender(chatId, isGroup, recordingSession);
        speakerSession.setListener(this);
        speakerSession.startRecording();
        // Second pass: receivers in other conversations go through unmuteReceiver, and their
        // still-speaking senders get an end-listening notice. Live receivers of this chat that are
        // muted are unmuted, and their speaking senders get a start-listening notice.
        for (Map.Entry<String, DTPttReceiver> entry : entries) {
            DTPttReceiver receiver = entry.getValue();
            if (!receiver.getConversationUserId().equals(String.valueOf(chatId))) {
                unmuteReceiver(receiver);
                if (receiver.isSenderSpeaking()) {
                    sendEndListeningMessage(receiver.getVoiceMessage());
                }
            } else if (receiver.isRealtimePlaying() && receiver.isRealtimePlayerMuted()) {
                receiver.unmuteRealtimePlay();
                if (receiver.isSenderSpeaking()) {
                    sendStartListeningMessage(receiver.getVoiceMessage());
                }
            }
        }
    }

    /**
     * Does nothing when no receiver exists for the message's key.
     */
    public void joinSessionForMessage(DtVoiceMessage message) {
        DTPttReceiver receiver = receivers.get(buildKey(message.getMsgId(), message.getSenderId()));
        if (receiver != null) {
            joinOrCreateSession(receiver, message.getSessionId());
        }
    }

    /**
     * Binds the receiver to the sender's live session: it creates one when the sender has none,
     * reuses it when the id matches, and replaces it when the id differs. The receiver joins the
     * resulting session in every case.
     */
    public final void joinOrCreateSession(DTPttReceiver receiver, long sessionId) {
        DTPttSession session = sessions.get(receiver.getSenderId());
        if (session == null) {
            session = new DTPttSession(sessionId, Long.valueOf(receiver.getSenderId()).longValue());
            sessions.put(receiver.getSenderId(), session);
        } else {
            TZLog.d("PushToTalk", String.format("Find the exist voice session(%d)", sessionId));
            // Same id: the session object is kept, and the first receiver found holding it is
            // stopped so the new receiver can take it over; the loop ends at that first match.
            if (session.getSessionId() == sessionId) {
                // Session id is same
                Set<Map.Entry<String, DTPttReceiver>> entries = receivers.entrySet();
                for (Map.Entry<String, DTPttReceiver> entry : entries) {
                    DTPttReceiver senderReceiver = entry.getValue();
                    if (senderReceiver.getPttSession() == session) {
                        TZLog.d("PushToTalk", String.format("Stop the previous ptt session senderId(%s)", receiver.getSenderId()));
                        // stop the receiver that holds the session
                        senderReceiver.stopVoiceSession();
                        break;
                    }
                }
            } else {
                // Session id is different
                TZLog.i("PushToTalk", String.format("The session of user(%s) changed from sessionId(%d) to sessionId(%d)",
                        receiver.getSenderId(), session.getSessionId(), sessionId));
                sessions.remove(receiver.getSenderId());
                session.release();
                session = new DTPttSession(sessionId, Long.valueOf(receiver.getSenderId()).longValue());
                sessions.put(receiver.getSenderId(), session);
            }
        }
        // Join the session
        receiver.joinVoiceSession(session);
    }

    /**
     * Requires a logged-in connection and a foreground app; any open dialog is closed before the
     * new LEAVE_VOICE_MESSAGE dialog is shown for the conversation.
     */
    public void leaveVoiceMessageToUser(Activity activity, String conversationId) {
        if (!AppConnectionManager.getInstance().isLogined()) {
            return;
        }
        if (DTApplication.getInstance().isInBackground()) {
            return;
        }
        dismissVoiceDialog();
        TZLog.d("PushToTalk", "leaveVoiceMessageToUser");
        voiceMsgDialog = new MessageVoiceMsgDialog(activity, MessageVoiceMsgDialog.VoiceMsgDialogType.LEAVE_VOICE_MESSAGE);
        voiceMsgDialog.setConversationId(conversationId);
        voiceMsgDialog.setVoiceMessageManager(this);
        voiceMsgDialog.show();
    }

    public boolean isSpeakerActive() {
        return speakerSession != null;
    }

    /**
     * When no talk is active this only logs. Otherwise the dialog, if present, is told to stop
     * recording for the chat id as a string, the sender stops, and clearing the field ends
     * isSpeakerActive.
     */
    public void stopTalk() {
        TZLog.d("PushToTalk", "Stop talk");

        if (speakerSession != null) {
            if (voiceMsgDialog != null) {
                voiceMsgDialog.stopRecording(String.valueOf(speakerSession.getChatId()));
            }
            speakerSession.stopTalking();
            speakerSession = null;
        }
    }

    /**
     * Returns 0 when no talk is active; canReceiveVoice and handleUserDeactivation compare this
     * value with parsed conversation ids.
     */
    public long getSpeakerUserId() {
        return speakerSession != null ? speakerSession.getChatId() : 0;
    }

    /**
     * Returns -1 both when no talk is active and when the talk has not yet produced its voice
     * message.
     */
    public int getSpeakerDuration() {
        if (speakerSession != null && speakerSession.getVoiceMessage() != null) {
            return speakerSession.getVoiceMessage().getDuration();
        }
        return -1;
    }

    /**
     * An incoming call ends the talk, stops every receiver and the file player through
     * stopAllPlaying, and closes the dialog of any type.
     */
    public final void stopTalkForIncomingCall() {
        if (isSpeakerActive()) {
            stopTalk();
        }
        stopAllPlaying();
        dismissVoiceDialog();
    }

    /**
     * Each receiver whose sender is still speaking: its sender is told we listen again.
     */
    public final void sendStartListeningToAll() {
        Set<Map.Entry<String, DTPttReceiver>> entries = receivers.entrySet();
        for (Map.Entry<String, DTPttReceiver> entry : entries) {
            DTPttReceiver receiver = entry.getValue();
            if (receiver.isSenderSpeaking()) {
                sendStartListeningMessage(receiver.getVoiceMessage());
            }
        }
    }

    /**
     * Talk stops, and the sender of each receiver still speaking is told we stopped listening.
     */
    public final void handleAppBackground() {
        if (isSpeakerActive()) {
            stopTalk();
        }
        Set<Map.Entry<String, DTPttReceiver>> entries = receivers.entrySet();
        for (Map.Entry<String, DTPttReceiver> entry : entries) {
            DTPttReceiver receiver = entry.getValue();
            if (receiver.isSenderSpeaking()) {
                sendEndListeningMessage(receiver.getVoiceMessage());
            }
        }
    }

    /**
     * Each receiver restarts its download. A receiver whose message belongs to the currently
     * playing talk and whose end message has not arrived also rejoins its live session and
     * switches to live playback.
     */
    public final void handleAppConnected() {
        TZLog.d("PushToTalk", "handleAppConnected");

        Set<Map.Entry<String, DTPttReceiver>> entries = receivers.entrySet();
        for (Map.Entry<String, DTPttReceiver> entry : entries) {
            DTPttReceiver receiver = entry.getValue();
            receiver.startDownload();
            if (receiver.getVoiceMessage() != null && TalkManager.getInstance().isTalkPlaying(receiver.getVoiceMessage())
                    && !receiver.isVoiceEndMessageReceived()) {
                TZLog.i("PushToTalk", "handleAppConnected join session " + receiver.getVoiceMessage().getSessionId() + " in talk "
                        + TalkManager.getInstance().getCurrentTalk().getSessionId());
                joinOrCreateSession(receiver, receiver.getVoiceMessage().getSessionId());
                receiver.switchToRealtimePlaying();
            }
        }
    }

    /**
     * Tears down in order: the talk, each receiver's session and download, every sender session,
     * and then the recording session and dialog. Receivers stay in the map and the file, so
     * handleAppConnected can restart their downloads.
     */
    public final void handleAppDisconnected() {
        TZLog.d("PushToTalk", "handleAppDisconnected");

        if (isSpeakerActive()) {
            stopTalk();
        }

        Set<Map.Entry<String, DTPttReceiver>> entries = receivers.entrySet();
        for (Map.Entry<String, DTPttReceiver> entry : entries) {
            DTPttReceiver receiver = entry.getValue();
            receiver.stopVoiceSession();
            receiver.stopDownload();
        }

        Set<Map.Entry<String, DTPttSession>> setEntries = sessions.entrySet();
        for (Map.Entry<String, DTPttSession> entry : setEntries) {
            entry.getValue().release();
        }
        // Clearing after releasing means joinOrCreateSession builds fresh sessions after
        // reconnecting instead of reusing released ones.
        sessions.clear();
        if (recordingSession != null) {
            recordingSession.release();
            recordingSession = null;
        }
        dismissVoiceDialog();
    }

    /**
     * Stops the file player and each downloaded-data player that is not already stopped, telling
     * the dialog each one finished. Stopped players stay in voicePlayers; onPlayerCompleted is
     * what removes entries.
     */
    public void stopAllVoicePlayers() {
        if (voiceFilePlayer != null) {
            if (voiceFilePlayer.getVoicePlayerState() != VoicePlayerState.STOP) {
                voiceFilePlayer.stop();
                if (voiceMsgDialog != null) {
                    voiceMsgDialog.handleListeningFinished(voiceFilePlayer.getVoiceMessageId(), voiceFilePlayer.getVoiceSenderId());
                }
            }
        }

        Set<Entry<String, DTVoicePlayer>> entries = voicePlayers.entrySet();
        for (Entry<String, DTVoicePlayer> entry : entries) {
            DTVoicePlayer voicePlayer = entry.getValue();
            if (voicePlayer.getVoicePlayerState() != VoicePlayerState.STOP) {
                voicePlayer.stop();

                if (voiceMsgDialog != null) {
                    voiceMsgDialog.handleListeningFinished(voicePlayer.getVoiceMessageId(), voicePlayer.getVoiceSenderId());
                }

                // A player stopped here may belong to a receiver whose sender is still speaking,
                // and that sender is told we stopped listening.
                DTPttReceiver receiver = findReceiver(voicePlayer.getVoiceMessageId(), voicePlayer.getVoiceSenderId());
                if (receiver != null) {
                    if (receiver.isSenderSpeaking()) {
                        sendEndListeningMessage(receiver.getVoiceMessage());
                    }
                }
            }
        }
    }

    /**
     * Walks every receiver in the map, not only one conversation. Live receivers are muted so
     * their session keeps running, while the others stop their player; the dialog is told each
     * message stopped.
     */
    public void stopAllVoicePlayersForConversation() {
        Set<Map.Entry<String, DTPttReceiver>> entries = receivers.entrySet();
        for (Map.Entry<String, DTPttReceiver> entry : entries) {
            DTPttReceiver receiver = entry.getValue();
            if (receiver.isSenderSpeaking()) {
                sendEndListeningMessage(receiver.getVoiceMessage());
            }
            if (receiver.isRealtimePlaying()) {
                receiver.muteRealtimePlay();
                if (listener != null) {
                    listener.onPlayPaused(receiver.getMessageId(), receiver.getSenderId());
                }
            } else {
                receiver.stopVoicePlayer();
            }
            if (voiceMsgDialog != null) {
                voiceMsgDialog.onVoiceMessageStopped(receiver.getMessageId(), receiver.getSenderId());
            }
        }

        // An active talk is interrupted as well: the note is shown first, then the talk stops.
        if (isSpeakerActive()) {
            showInterruptedDialog();
            stopTalk();
        }

    }

    /**
     * Shows a note with one button only when the app is in the foreground and an activity exists;
     * the button just dismisses the note.
     */
    public final void showInterruptedDialog() {
        if (!DTApplication.getInstance().isInBackground()) {
            DTActivity currentActivity = DTApplication.getInstance().getDtActivity();
            if (currentActivity != null) {
                CustomDialog.createWithNoteAndPrimaryButton(currentActivity,
                        DTApplication.getInstance().getString(StringIds.error),
                        DTApplication.getInstance().getString(StringIds.messages_walkie_talkie_push_to_talk_interrupt), null,
                        DTApplication.getInstance().getString(StringIds.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
            }
        }
    }

    /**
     * Returns the earliest message among receivers whose sender is still speaking, that have a
     * message and that do not belong to the chat on screen. With notification preview enabled, a
     * receiver must also play live audio. Returns null when nothing qualifies.
     */
    @Override
    public DtVoiceMessage getCurrentVoiceMessage() {
        ArrayList<DtVoiceMessage> voiceList = new ArrayList<DtVoiceMessage>();
        Set<Map.Entry<String, DTPttReceiver>> entries = receivers.entrySet();
        for (Map.Entry<String, DTPttReceiver> entry : entries) {
            DTPttReceiver receiver = entry.getValue();
            if (!receiver.isSenderSpeaking()) {
                continue;
            }

            DTMessage voiceMessage = receiver.getVoiceMessage();
            if (voiceMessage == null) {
                // real time receiver cannot find voice message
                TZLog.d("PushToTalk", String.format("Voice message is null"));
                continue;
            }

            if (ChatManager.getInstance().isCurrentChatConversation(voiceMessage.getConversationUserId())) {
                // skip the conversation that is currently shown
                continue;
            }

            if (NotificationSettings.getInstance().getNotifyPreview() && !receiver.isRealtimePlaying()) {
                continue;
            }

            voiceList.add((DtVoiceMessage)voiceMessage);
        }

        // Ascending by timestamp, so index 0 is the oldest. Example: messages stamped 500 and 300
        // sort as 300, 500, and the one stamped 300 is returned.
        Collections.sort(voiceList, new Comparator<DtVoiceMessage>(){
            @Override
            public int compare(DtVoiceMessage l, DtVoiceMessage r) {
                return (int) (l.getMsgTimestamp() - r.getMsgTimestamp());
            }
        });

        if (voiceList.size() > 0) {
            return voiceList.get(0);
        }

        return null;
    }

    /**
     * Decides how an incoming voice message is shown. Own messages, a background app or a missing
     * activity stop it early. An open leave-message dialog is either closed or reused; otherwise
     * the message passes the call, talk and player-limit gates before TalkManager shows it.
     */
    public final void presentVoiceMessageDialog(DtVoiceMessage message) {
        if (message.isSentBySelf(AppInfo.getInstance().getUserNumber(), AppInfo.getInstance().getAccessTokenValue())) {
            return;
        }

        if (DTApplication.getInstance().isInBackground()) {
            TZLog.d("PushToTalk", String.format("presentWalkieTalkieViewByVoiceMessage app in background"));
            return;
        }

        if (DTApplication.getInstance().getDtActivity() == null) {
            TZLog.e("PushToTalk", "current Activity is null");
            return;
        }

        boolean isCurrentChat = ChatManager.getInstance().isCurrentChatConversation(message.getConversationUserId());

        // With a leave-message dialog open: if the sender's chat is on screen, the dialog closes
        // and handling continues; otherwise, outside a call, the same dialog is reused for this
        // message, typed by the notification-preview setting, and handling stops.
        if (voiceMsgDialog != null && voiceMsgDialog.getDialogType() == MessageVoiceMsgDialog.VoiceMsgDialogType.LEAVE_VOICE_MESSAGE) {
            if (isCurrentChat) {
                dismissVoiceDialog();
            } else if (CallManager.getInstance().getCurrentCall() == null) {
                voiceMsgDialog.setMessage(message);
                if (NotificationSettings.getInstance().getNotifyPreview()) {
                    voiceMsgDialog.changeDialogType(MessageVoiceMsgDialog.VoiceMsgDialogType.OTHER_ISSPEAKING);
                } else {
                    voiceMsgDialog.changeDialogType(MessageVoiceMsgDialog.VoiceMsgDialogType.OTHER_ISSPEAKING_WALKIEOFF);
                }
                return;
            }
        }

        // If user is in the chat of sender return
        if (isCurrentChat) {
            TZLog.d("PushToTalk", "presentVoiceMsgDialogByVoiceMessage in chat ui return");
            // Recording to the sender's conversation while its chat is open closes the recording
            // dialog and tells the listener to stop.
            if (isRecordingForUser(message.getConversationUserId())) {
                dismissVoiceDialog();
                if (listener != null) {
                    listener.onStop();
                }
            }
            return;
        }

        if (!canReceiveVoice(message)) {
            return;
        }

        boolean isTalkPlaying = TalkManager.getInstance().isTalkPlaying(message);
        if (isTalkPlaying) {
            // Once four receivers play live audio, a talk-playing message is dropped unless it is
            // already among them.
            if (isRealtimeLimitReached() && !isPlayingForMessage(message.getMsgId(), message.getSenderId())) {
                return;
            }
        }

        // Messages outside the playing talk are limited by the broader count, which also includes
        // downloaded-data playback and the file player.
        if (!isTalkPlaying) {
            if (isMaxPlayingReached()) {
                return;
            }
        }

        // The last step shows the message only when the talk is on for this sender; otherwise
        // nothing is shown.
        if (TalkManager.getInstance().isTalkOnForSender(message.getSenderId())) {
            TalkManager.getInstance().showTalkVoiceMessage(message);
        }
    }

    /**
     * False during a telephony call or an app call. While talking, it is also false for any other
     * conversation: talking to 7 and receiving in conversation 9 gives false, while conversation 7
     * gives true. The conversation id is parsed with Long.valueOf.
     */
    public boolean canReceiveVoice(DtVoiceMessage message) {
        if (CallManager.isTelephonyCallActive()) {
            return false;
        }

        if (CallManager.getInstance().getCurrentCall() != null) {
            return false;
        }

        if (isSpeakerActive()) {
            if (getSpeakerUserId() != Long.valueOf(message.getConversationUserId())) {
                return false;
            }
        }

        return true;
    }

    public void setListener(VoiceMessageCallback l) {
        listener = l;
    }

    public final DTPttReceiver findReceiver(String voiceMsgId, String senderId) {
        String key = buildKey(voiceMsgId, senderId);
        return receivers.get(key);
    }

    /**
     * Builds a receiver from ids alone, with no message attached, and persists the map.
     * handleVoiceEndMessage uses it when an online end message arrives before its voice message.
     */
    public final DTPttReceiver addReceiverByInfo(String voiceMsgId, String senderId, String conversationUserId, boolean isGroup) {
        TZLog.i("PushToTalk",
                String.format("createPttReceiver voeMsgId(%s) senderId(%s) convUserId(%s) isGroup(%b)", voiceMsgId, senderId, conversationUserId, isGroup));
        DTPttReceiver receiver = new DTPttReceiver(voiceMsgId, senderId, conversationUserId, isGroup);
        String key = buildKey(voiceMsgId, senderId);
        receiver.setListener(this);
        addReceiver(key, receiver);
        return receiver;
    }

    /**
     * Live receivers of the conversation are muted first, then its file and downloaded-data
     * players stop.
     */
    public void stopPlayingForUser(String conversationId) {
        muteRealtimeForUser(conversationId);
        stopVoicePlayersForUser(conversationId);
    }

    /**
     * Every receiver stops playing; those playing live also produce a finished notice, and
     * speaking senders get an end-listening notice. The file player is stopped but kept and not
     * released.
     */
    public final void stopAllPlaying() {
        Set<Map.Entry<String, DTPttReceiver>> entries = receivers.entrySet();
        for (Map.Entry<String, DTPttReceiver> entry : entries) {
            DTPttReceiver receiver = entry.getValue();
            if (receiver.isSenderSpeaking()) {
                sendEndListeningMessage(receiver.getVoiceMessage());
            }
            if (receiver.isRealtimePlaying()) {
                if (listener != null) {
                    listener.onRecordFinished(receiver.getMessageId(), receiver.getSenderId());
                }
            }
            receiver.stopPlay();
        }

        if (voiceFilePlayer != null) {
            voiceFilePlayer.stop();
        }
    }

    // Check if it reaches the max number of cdn player or realtime player
    public boolean isMaxPlayingReached() {
        int playingCount = countPlayingReceivers();
        if (playingCount >= 4) {
            return true;
        }

        return false;
    }

    /**
     * One-to-one chats always pass. For a group, four or more live receivers in that group block a
     * new talk and show a toast.
     */
    public boolean canStartTalk(long chatId, boolean isGroup) {
        Set<Map.Entry<String, DTPttReceiver>> entries = receivers.entrySet();

        if (isGroup) {
            int count = 0;
            for (Map.Entry<String, DTPttReceiver> entry : entries) {
                DTPttReceiver receiver = entry.getValue();
                if (receiver.getConversationUserId().equals(String.valueOf(chatId))) {
                    if (receiver.isRealtimePlaying()) {
                        ++count;
                    }
                }
            }

            if (count >= 4) {
                Toast.makeText(DTApplication.getInstance(), StringIds.messages_walkie_talkie_cant_start_talk, Toast.LENGTH_LONG).show();
                return false;
            }
        }

        return true;
    }

    // Check if it reaches the max number of realtime players
    public boolean isRealtimeLimitReached() {
        int playingCount = countRealtimePlayingReceivers();
        if (playingCount >= 4) {
            return true;
        }

        return false;
    }

    /**
     * Entries in voicePlayers are not counted here, only receivers and the file player.
     */
    public int countPlayingReceivers() {
        int count = 0;
        Set<Map.Entry<String, DTPttReceiver>> entries = receivers.entrySet();
        for (Map.Entry<String, DTPttReceiver> entry : entries) {
            DTPttReceiver receiver = entry.getValue();
            if (receiver.isPlaying()) {
                ++count;
            }
        }

        if (voiceFilePlayer != null && voiceFilePlayer.getVoicePlayerState() == VoicePlayerState.PLAY) {
            ++count;
        }
        return count;
    }

    public int countRealtimePlayingReceivers() {
        int count = 0;
        Set<Map.Entry<String, DTPttReceiver>> entries = receivers.entrySet();
        for (Map.Entry<String, DTPttReceiver> entry : entries) {
            DTPttReceiver receiver = entry.getValue();
            if (receiver.isRealtimePlaying()) {
                ++count;
            }
        }

        return count;
    }

    /**
     * Checks three sources in order: the receiver for the key, the file player matched by ids, and
     * the downloaded-data player for the key. Only the PLAY state counts for the two players.
     */
    public boolean isVoiceMessagePlaying(String voiceMsgId, String senderId) {
        String key = buildKey(voiceMsgId, senderId);
        DTPttReceiver receiver = receivers.get(key);
        if (receiver != null) {
            if (receiver.isPlaying()) {
                return true;
            }
        }

        if (voiceFilePlayer != null && voiceFilePlayer.getVoiceMessageId().equals(voiceMsgId) && voiceFilePlayer.getVoiceSenderId().equals(senderId)) {
            if (voiceFilePlayer.getVoicePlayerState() == VoicePlayerState.PLAY) {
                return true;
            }
        }

        DTVoicePlayer dtVoicePlayer = voicePlayers.get(key);

        if (dtVoicePlayer != null) {
            if (dtVoicePlayer.getVoiceMessageId().equals(voiceMsgId) && dtVoicePlayer.getVoiceSenderId().equals(senderId)) {
                if (dtVoicePlayer.getVoicePlayerState() == VoicePlayerState.PLAY) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns false for an unknown message, the same as for a receiver that does not take its data
     * from the CDN.
     */
    public boolean isCdnVoiceData(String msgId, String senderId) {
        DTPttReceiver receiver = findReceiver(msgId, senderId);
        if (receiver != null) {
            return receiver.isGetVoiceDataFromCdn();
        }

        return false;
    }

    /**
     * Each type code is routed to the handler that casts the message to its class; any other type
     * is ignored. The cast relies on the type code matching the object's class.
     */
    public void dispatchVoiceMessage(DTMessage message) {
        if (message.getMsgType() == 9) {
            handleVoiceMessage((DtVoiceMessage)message);
        } else if (message.getMsgType() == 278) {
            handleVoiceCancelMessage((DtVoiceCancelMessage)message);
        } else if (message.getMsgType() == 279) {
            handleVoiceEndMessage((DtVoiceEndMessage)message);
        } else if (message.getMsgType() == 273) {
            handleVoiceObjectMessage((DtVoiceObjectMessage)message);
        } else if (message.getMsgType() == 274) {
            handleVoiceObjectEndMessage((DtVoiceObjectEndMessage)message);
        } else if (message.getMsgType() == 275) {
            handleStartListeningMessage(message);
        } else if (message.getMsgType() == 276) {
            handleEndListeningMessage(message);
        } else if (message.getMsgType() == 293) {
            handleSwitchToWalkieTalkie(message);
        }
    }

    /**
     * Ends the talk, clears the listener's state, and closes a RECORDING dialog only when it
     * belongs to the failed sender's chat. Releasing the recording session makes the next
     * startTalk build a new one.
     */
    @Override
    public void onSendFailed(PttSender sender) {
        TZLog.d("PushToTalk", "onPttSpeakerFailedToStartRecording");

        stopTalk();

        if (listener != null) {
            listener.onClear();
        }

        // The conversation id is null-checked before parsing, because Long.valueOf(null) throws
        // NumberFormatException.
        if (voiceMsgDialog != null
                && voiceMsgDialog.getDialogType() == MessageVoiceMsgDialog.VoiceMsgDialogType.RECORDING
                && voiceMsgDialog.getConversationId() != null
                && sender.getChatId() == Long.valueOf(voiceMsgDialog.getConversationId()).longValue()) {
            dismissVoiceDialog();
        }

        if (recordingSession != null) {
            recordingSession.release();
            recordingSession = null;
        }
    }

    @Override
    public void onRecordingDataArrived() {
        TZLog.d("PushToTalk", String.format("onPttSpeakerRecordingStart"));
        if (listener != null) {
            listener.onResume();
        }
    }

    /**
     * Captures voiceIndex now and compares it on the handler thread. Example: talk 5 stops and 5
     * is captured; if a new talk starts before the post runs, voiceIndex is 6 and the callback is
     * dropped. The listener is read again inside the runnable.
     */
    @Override
    public void onSenderStopped(final PttSender sender) {
        TZLog.d("PushToTalk", "onPttSpeakerRecordingStop");
        if (listener != null) {
            final int index = voiceIndex;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    TZLog.d("PushToTalk", "onPttSpeakerRecordingStop... index = " + index + ", voiceIndex = " + getVoiceIndex(PushToTalkManager.this));
                    // a newer talk has started since this one stopped
                    if (index != getVoiceIndex(PushToTalkManager.this)) {
                        return;
                    }
                    getListener(PushToTalkManager.this).onAutoPlayChanged(sender.isDurationReached());
                    if (sender.getVoiceMessage() != null) {
                        getListener(PushToTalkManager.this).onMessageReceived(sender.getVoiceMessage());
                    }
                }
            });
        }
    }

    /**
     * The recorded duration goes both to the listener and to the dialog's recording timer.
     */
    @Override
    public void onDurationProgress(int duration) {
        if (listener != null) {
            listener.onDownloadProgress(duration);
        }

        // Also update the dialog
        if (voiceMsgDialog != null) {
            voiceMsgDialog.updateRecordingTime(duration);
        }
    }

    @Override
    public void onVolumeChanged(int volume) {
        if (listener != null) {
            listener.onRecordingVolumeChanged(volume);
        }

        if (voiceMsgDialog != null) {
            voiceMsgDialog.updateAudioLevel(volume);
        }
    }

    /**
     * The talk's voice message went out once enough was recorded: the listener keeps it as a sent
     * message of its chat.
     */
    @Override
    public void onVoiceMessageReady(DtVoiceMessage message) {
        if (listener != null) {
            listener.onMessagePlayed(message);
        }
    }

    /**
     * Reaching the maximum duration simply ends the talk as if the user had stopped.
     */
    @Override
    public void onMaxDurationReached(PttSender sender) {
        stopTalk();
    }

    /**
     * Only a toast; the talk state is left to the sender's own stop path.
     */
    @Override
    public void onSendCancelled(PttSender sender) {
        Toast.makeText(DTApplication.getInstance(), StringIds.messages_chat_voice_too_short, Toast.LENGTH_LONG).show();
    }

    /**
     * The talk stops, but the recording session is released only when the closed session is that
     * same object, so a stale close leaves a newer session alone.
     */
    @Override
    public void onSessionClosed(DTPttSession session) {
        TZLog.d("PushToTalk", String.format("onPttSpeakerRecordingSessionClosed sessionId(%d)", session.getSessionId()));

        stopTalk();
        if (recordingSession == session) {
            recordingSession.release();
            recordingSession = null;
        }
    }

    /**
     * The closed session is released and dropped from sessions under its owner id formatted with
     * String.valueOf, the same string key joinOrCreateSession used when it was created.
     */
    @Override
    public void onSessionBound(DTPttSession session) {
        TZLog.w("PushToTalk", String.format("onPttReceiverSessionClosed sessionId(%d)", session.getSessionId()));
        session.release();
        long userId = session.getSessionOwnerId();
        sessions.remove(String.valueOf(userId));
    }

    /**
     * Single player for messages with no receiver, built from the message's file path.
     * playVoiceMessage replaces it for each new such message, and it may be in STOP state while
     * still non-null.
     */
    public DTVoiceFilePlayer voiceFilePlayer;

    /**
     * Players for receivers' downloaded data, keyed by buildKey; entries are added by
     * playVoiceMessage and removed and released in onPlayerCompleted.
     */
    public HashMap<String, DTVoicePlayer> voicePlayers;

    /**
     * Works as a play/pause toggle over three paths: the file player already holding this message,
     * a receiver still receiving it, and a stored message with no receiver.
     */
    public void playVoiceMessage(DtVoiceMessage message) {
        TZLog.d("PushToTalk",
                String.format("PlayVoiceMessage path(%s) msgId(%s) senderId(%s)", message.getVoiceFilePath(), message.getMsgId(), message.getSenderId()));

        // Same message on the file player: pause resumes and play pauses. A stopped file player
        // falls through and the message is started again.
        if (voiceFilePlayer != null && voiceFilePlayer.getVoiceMessageId().equals(message.getMsgId()) && voiceFilePlayer.getVoiceSenderId().equals(message.getSenderId())) {
            TZLog.d("PushToTalk", String.format("The voice message player is exist"));

            if (voiceFilePlayer.getVoicePlayerState() != VoicePlayerState.STOP) {
                if (voiceFilePlayer.getVoicePlayerState() == VoicePlayerState.PAUSE) {
                    voiceFilePlayer.resume();
                    return;
                } else if (voiceFilePlayer.getVoicePlayerState() == VoicePlayerState.PLAY) {
                    voiceFilePlayer.pause();
                    return;
                }
            }
        }

        // Find the receiver
        String key = buildKey(message.getMsgId(), message.getSenderId());
        DTPttReceiver receiver = receivers.get(key);
        if (receiver != null) {
            TZLog.d("PushToTalk", String.format("The voice message is still in receiveing voice data"));

            // Receiver path: the file player stops first so two sources never play at once.
            if (voiceFilePlayer != null) {
                voiceFilePlayer.stop();
            }

            // Live playback toggles mute. Unmuting sends a start-listening notice and muting sends
            // an end-listening notice, so the sender's listener count follows what is heard.
            if (receiver.isRealtimePlaying()) {
                TZLog.d("PushToTalk", String.format("voice message is realtime playing"));
                if (receiver.isRealtimePlayerMuted()) {
                    unmuteReceiver(receiver);
                    if (listener != null) {
                        listener.onPlayResumed(message.getMsgId(), message.getSenderId());
                    }
                    sendStartListeningMessage(message);
                } else {
                    receiver.muteRealtimePlay();
                    if (listener != null) {
                        listener.onPlayPaused(message.getMsgId(), message.getSenderId());
                    }
                    sendEndListeningMessage(message);
                }
            } else {
                key = buildKey(message.getMsgId(), message.getSenderId());
                DTVoicePlayer voicePlayer = voicePlayers.get(key);
                // A player is needed: the four-player limit is checked first. The receiver's own
                // player is reused when it has one; otherwise the receiver creates a file player,
                // and this manager also listens to it.
                if (voicePlayer == null) {
                    if (isMaxPlayingReached()) {
                        if (listener != null) {
                            listener.onMaxPlayingReached();
                        }
                        return;
                    }
                    voicePlayer = receiver.getVoicePlayer();
                    if (voicePlayer == null) {
                        DTVoiceFilePlayer filePlayer = receiver.createVoicePlayer();
                        voicePlayer = filePlayer;
                        filePlayer.setDTVoiceFilePlayerListener(this);
                    }
                    voicePlayers.put(key, voicePlayer);
                }
                voicePlayer.setListener(this);

                // PLAY pauses and PAUSE resumes, each with the matching listening notice to a
                // still-speaking sender. STOP pauses every other downloaded-data player and then
                // starts this one.
                if (voicePlayer.getVoicePlayerState() == VoicePlayerState.PLAY) {
                    if (receiver.isSenderSpeaking()) {
                        sendEndListeningMessage(receiver.getVoiceMessage());
                    }
                    voicePlayer.pause();
                } else if (voicePlayer.getVoicePlayerState() == VoicePlayerState.PAUSE) {
                    if (receiver.isSenderSpeaking()) {
                        sendStartListeningMessage(receiver.getVoiceMessage());
                    }
                    voicePlayer.resume();
                } else if (voicePlayer.getVoicePlayerState() == VoicePlayerState.STOP) {
                    Set<Entry<String, DTVoicePlayer>> entries = voicePlayers.entrySet();
                    for (Entry<String, DTVoicePlayer> entry : entries) {
                        String tempKey = entry.getKey();
                        DTVoicePlayer tempPlayer = entry.getValue();
                        if (!tempKey.equals(key)) {
                            tempPlayer.pause();
                        }
                    }

                    if (receiver.isSenderSpeaking()) {
                        sendStartListeningMessage(receiver.getVoiceMessage());
                    }
                    startVoicePlayer(voicePlayer);
                }
            }
        } else {
            // cdn
            String playerKey = buildKey(message.getMsgId(), message.getSenderId());
            // An existing player for the key toggles pause and resume. Otherwise every
            // downloaded-data player stops, the old file player is stopped and released, and a new
            // file player is built from the message's path and duration.
            DTVoicePlayer player = voicePlayers.get(playerKey);
            if (player != null) {
                TZLog.d("PushToTalk", String.format("The cdn player is exist"));

                if (player.getVoicePlayerState() == VoicePlayerState.PAUSE) {
                    player.resume();
                    return;
                } else if (player.getVoicePlayerState() == VoicePlayerState.PLAY) {
                    player.pause();
                    return;
                }
            }

            // stop all the other player
            for (Entry<String, DTVoicePlayer> entry : voicePlayers.entrySet()) {
                entry.getValue().stop();
            }
            if (voiceFilePlayer != null) {
                voiceFilePlayer.stop();
                voiceFilePlayer.release();
            }
            voiceFilePlayer = new DTVoiceFilePlayer(message.getVoiceFilePath(), message.getDuration(), message.getMsgId(), message.getSenderId(),
                    message.getConversationUserId());
            voiceFilePlayer.setListener(this);
            voiceFilePlayer.setDTVoiceFilePlayerListener(this);
            startVoicePlayer(voiceFilePlayer);
        }
    }

    /**
     * Stops and releases the file player and drops the reference, so the next play of a stored
     * message builds a new one.
     */
    public void releaseVoicePlayer() {
        if (voiceFilePlayer != null) {
            voiceFilePlayer.stop();
            voiceFilePlayer.release();
            voiceFilePlayer = null;
        }
    }

    /**
     * Matches players by conversation user id. The dialog is told the file player finished even
     * when it was already stopped; downloaded-data players are handled only when not stopped, with
     * an end-listening notice to a speaking sender.
     */
    public void stopVoicePlayersForUser(String conversationUserId) {
        if (voiceFilePlayer != null && voiceFilePlayer.getConversaitonUsreId().equals(conversationUserId)) {
            if (voiceFilePlayer.getVoicePlayerState() != VoicePlayerState.STOP) {
                voiceFilePlayer.stop();
            }
            if (voiceMsgDialog != null) {
                voiceMsgDialog.handleListeningFinished(voiceFilePlayer.getVoiceMessageId(), voiceFilePlayer.getVoiceSenderId());
            }
        }

        Set<Entry<String, DTVoicePlayer>> entries = voicePlayers.entrySet();
        for (Entry<String, DTVoicePlayer> entry : entries) {
            DTVoicePlayer voicePlayer = entry.getValue();
            if (voicePlayer.getConversaitonUsreId().equals(conversationUserId)
                    && voicePlayer.getVoicePlayerState() != VoicePlayerState.STOP) {
                voicePlayer.stop();
                if (voiceMsgDialog != null) {
                    voiceMsgDialog.handleListeningFinished(voicePlayer.getVoiceMessageId(), voicePlayer.getVoiceSenderId());
                }

                DTPttReceiver pttReceiver = findReceiver(voicePlayer.getVoiceMessageId(), voicePlayer.getVoiceSenderId());
                if (pttReceiver != null && pttReceiver.isSenderSpeaking()) {

                    sendEndListeningMessage(pttReceiver.getVoiceMessage());
                }
            }
        }
    }

    /**
     * Only the file player is stopped here. If the dialog shows this exact message it is told
     * listening finished, and it closes unless a talk is active.
     */
    public final void stopVoicePlayerOfMessage(String voiceMsgId, String senderId) {
        TZLog.i("PushToTalk", "stopVoicePlayerOfMessage msgId = " + voiceMsgId + " senderId = " + senderId);
        if (voiceFilePlayer != null && voiceFilePlayer.getVoiceMessageId().equals(voiceMsgId) && voiceFilePlayer.getVoiceSenderId().equals(senderId)) {
            TZLog.i("PushToTalk", "stopVoicePlayerOfMessage found the player");
            voiceFilePlayer.stop();
        }

        if (voiceMsgDialog != null) {
            DTMessage message = voiceMsgDialog.getMessage();
            if (message != null) {
                TZLog.i("PushToTalk",
                        "stopVoicePlayerOfMessage dialog incoming message msgId:" + message.getMsgId() + " senderId:" + message.getSenderId());
                if (message.getMsgId().equals(voiceMsgId) && message.getSenderId().equals(senderId)) {
                    voiceMsgDialog.handleListeningFinished(voiceMsgId, senderId);
                    if (!isSpeakerActive()) {
                        dismissVoiceDialog();
                    }
                }
            } else {
                TZLog.i("PushToTalk", "stopVoicePlayerOfMessage dialog incoming message is null");
            }
        }
    }

    /**
     * A live receiver is only muted and the call returns, leaving players untouched. Otherwise the
     * downloaded-data player for the key and a matching file player are stopped but not released.
     */
    public final void stopPlayVoiceMessage(String msgId, String senderId) {
        TZLog.d("PushToTalk", String.format("stop play voice message msgId(%s) senderId(%s)", msgId, senderId));
        String key = buildKey(msgId, senderId);
        DTPttReceiver receiver = receivers.get(key);
        if (receiver != null && receiver.isRealtimePlaying()) {
            receiver.muteRealtimePlay();
            if (listener != null) {
                listener.onPlayPaused(msgId, senderId);
            }
            return;
        }

        DTVoicePlayer voicePlayer = voicePlayers.get(key);
        if (voicePlayer != null) {
            voicePlayer.stop();
        }

        if (voiceFilePlayer != null && voiceFilePlayer.getVoiceMessageId().equals(msgId) && voiceFilePlayer.getVoiceSenderId().equals(senderId)) {
            voiceFilePlayer.stop();
        }
    }

    /**
     * Order: cancel, stop download, stop playing, remove from the map (persisted), then tell the
     * listener the message is gone. stopVoicePlayerOfMessage runs at the end whether or not a
     * receiver was found.
     */
    public void recallVoiceMessage(String msgId, String senderId) {
        TZLog.i("PushToTalk", String.format("recallVoiceMessage msgId(%s) senderId(%s)", msgId, senderId));
        String key = buildKey(msgId, senderId);
        DTPttReceiver receiver = receivers.get(key);
        if (receiver != null) {
            receiver.cancel();
            receiver.stopDownload();
            receiver.stopPlay();
            removeReceiver(key);

            if (listener != null) {
                listener.onMessageDeleted(receiver.getVoiceMessage());
            }
            if (voiceMsgDialog != null) {
                DTMessage voiceMsg = voiceMsgDialog.getMessage();
                DebugLogger.logObject("recallVoiceMessage voiceMsg should not be null", voiceMsg);
                if (voiceMsg != null) {
                    DebugLogger.logObject("recallVoiceMessage voiceMsg.senderId should not be null", voiceMsg.getSenderId());
                    DebugLogger.logObject("recallVoiceMessage voiceMsg.msgId should not be null", voiceMsg.getMsgId());
                }

                // Returning here when the dialog has no message also skips the
                // stopVoicePlayerOfMessage call at the end.
                if (voiceMsg == null) {
                    return;
                }

                try {
                    if (voiceMsg.getMsgId().equals(receiver.getMessageId()) && voiceMsg.getSenderId().equals(receiver.getSenderId())) {
                        voiceMsgDialog.handleSpeakingFinished(voiceMsg.getMsgId(), voiceMsg.getSenderId());
                        // The dialog closes only when no other still-speaking message remains for
                        // it to show.
                        if (getCurrentVoiceMessage() == null) {
                            dismissVoiceDialog();
                        }
                    }
                } catch (Exception e) {
                    TZLog.e("PushToTalk", "recallVoiceMessage exception=" + ExceptionUtil.getStackTrace(e));
                }
            }
        } else {
            TZLog.e("PushToTalk", String.format("recallVoiceMessage Can't find the ptt receiver object voiceMsgId=", msgId));
        }
        stopVoicePlayerOfMessage(msgId, senderId);
    }

    /**
     * Each live receiver gets a start-listening notice and is unmuted, and the dialog is told that
     * message started.
     */
    public void clearVoicePlayersForMessage() {
        Set<Entry<String, DTPttReceiver>> entries = receivers.entrySet();
        for (Entry<String, DTPttReceiver> entry : entries) {
            DTPttReceiver receiver = entry.getValue();
            if (receiver.isRealtimePlaying()) {
                sendStartListeningMessage(receiver.getVoiceMessage());
                unmuteReceiver(receiver);
                if (voiceMsgDialog != null) {
                    voiceMsgDialog.onVoiceMessageStarted(receiver.getMessageId(), receiver.getSenderId());
                }
            }
        }
    }

    /**
     * A downloaded-data player counts while in any state other than STOP, so a paused one counts;
     * the file player counts only in PLAY.
     */
    public final boolean isAnyPlaying() {
        Set<Entry<String, DTPttReceiver>> entries = receivers.entrySet();
        for (Entry<String, DTPttReceiver> entry : entries) {
            DTPttReceiver receiver = entry.getValue();
            if (receiver.isPlaying()) {
                return true;
            }
        }

        Set<Entry<String, DTVoicePlayer>> cdnEntries = voicePlayers.entrySet();
        for (Entry<String, DTVoicePlayer> entry : cdnEntries) {
            DTVoicePlayer player = entry.getValue();
            if (player.getVoicePlayerState() != VoicePlayerState.STOP) {
                return true;
            }
        }

        if (voiceFilePlayer != null && voiceFilePlayer.getVoicePlayerState() == VoicePlayerState.PLAY) {
            return true;
        }

        return false;
    }

    public boolean isAnyRealtimePlaying() {
        Set<Entry<String, DTPttReceiver>> entries = receivers.entrySet();
        for (Entry<String, DTPttReceiver> entry : entries) {
            DTPttReceiver receiver = entry.getValue();
            if (receiver.isRealtimePlaying()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Only live receivers of the conversation are muted, and their speaking senders get an
     * end-listening notice.
     */
    public void muteRealtimeForUser(String conversationId) {
        Set<Entry<String, DTPttReceiver>> entries = receivers.entrySet();
        for (Entry<String, DTPttReceiver> entry : entries) {
            DTPttReceiver receiver = entry.getValue();
            if (receiver.getConversationUserId().equals(conversationId) && receiver.isRealtimePlaying()) {
                receiver.muteRealtimePlay();
                if (receiver.isSenderSpeaking()) {
                    sendEndListeningMessage(receiver.getVoiceMessage());
                }
            }
        }
    }

    /**
     * Aligns the audio mode with TpClient's first. The route is toggled only when nothing plays
     * and no talk plays this message; otherwise it is synced so an ongoing route is not flipped
     * under other audio.
     */
    public final void unmuteReceiver(DTPttReceiver receiver) {
        if (AudioUtility.getAudioMode() != TpClient.getAudioMode()) {
            AudioUtility.setAudioMode(TpClient.getAudioMode());
        }
        // do toggle if no talk or other incoming voice message are playing
        boolean anyPlaying = isAnyPlaying();
        boolean isTalkPlaying = TalkManager.getInstance().isTalkPlaying(receiver.getVoiceMessage());
        if (!anyPlaying && !isTalkPlaying) {
            AudioRouteHelper.toggleAudioRoute();
        } else {
            AudioRouteHelper.syncAudioRoute();
        }

        receiver.unmuteRealtimePlay();
    }

    /**
     * True only for live playback; a receiver playing downloaded data gives false.
     */
    public boolean isPlayingForMessage(String msgId, String senderId) {
        String key = buildKey(msgId, senderId);
        DTPttReceiver receiver = receivers.get(key);
        if (receiver != null) {
            return receiver.isRealtimePlaying();
        }
        return false;
    }

    /**
     * Receivers are matched by conversation; the file player counts only while in PLAY for the
     * same conversation.
     */
    public boolean isPlayingForUser(String userId) {
        Set<Map.Entry<String, DTPttReceiver>> entries = receivers.entrySet();
        for (Map.Entry<String, DTPttReceiver> entry : entries) {
            DTPttReceiver receiver = entry.getValue();
            if (receiver.isPlaying() && receiver.getConversationUserId().equals(userId)) {
                return true;
            }
        }

        return voiceFilePlayer != null && voiceFilePlayer.getVoicePlayerState() == VoicePlayerState.PLAY
                && voiceFilePlayer.getConversaitonUsreId().equals(userId);
    }

    public boolean isReceiverMuted(String msgId, String senderId) {
        String key = buildKey(msgId, senderId);
        DTPttReceiver receiver = receivers.get(key);
        if (receiver != null) {
            return receiver.isMuted();
        }
        return false;
    }

    /**
     * True only for a RECORDING dialog whose conversation id is non-null and equal to the given
     * one.
     */
    public boolean isRecordingForUser(String conversationId) {
        return (voiceMsgDialog != null && voiceMsgDialog.getDialogType() == MessageVoiceMsgDialog.VoiceMsgDialogType.RECORDING && (voiceMsgDialog
                .getConversationId() != null && voiceMsgDialog.getConversationId().equals(conversationId)));
    }

    public boolean isRecordingDialogActive() {
        if (isSpeakerActive()) {
            if (voiceMsgDialog != null && voiceMsgDialog.getDialogType() == MessageVoiceMsgDialog.VoiceMsgDialogType.RECORDING) {
                return true;
            }
        }
        return false;
    }

    /**
     * When the RECORDING or LEAVE_VOICE_MESSAGE dialog's host is no longer the current activity, a
     * dialog of the same type is rebuilt on the current activity, carrying only the conversation
     * id. With no current activity, the dialog stays dismissed and null.
     */
    public void refreshDialogForActivity() {
        if (voiceMsgDialog != null && voiceMsgDialog.getDialogType() == MessageVoiceMsgDialog.VoiceMsgDialogType.RECORDING) {
            if (voiceMsgDialog.getHostActivity() != DTApplication.getInstance().getCurrentActivity()) {
                String conversationId = voiceMsgDialog.getConversationId();
                dismissVoiceDialog();
                if (DTApplication.getInstance().getCurrentActivity() == null) {
                    return;
                }
                voiceMsgDialog = new MessageVoiceMsgDialog(DTApplication.getInstance().getCurrentActivity(), MessageVoiceMsgDialog.VoiceMsgDialogType.RECORDING);
                voiceMsgDialog.setConversationId(conversationId);
                voiceMsgDialog.setVoiceMessageManager(this);
                voiceMsgDialog.show();
            }
        } else if (voiceMsgDialog != null && voiceMsgDialog.getDialogType() == MessageVoiceMsgDialog.VoiceMsgDialogType.LEAVE_VOICE_MESSAGE) {
            if (voiceMsgDialog.getHostActivity() != DTApplication.getInstance().getCurrentActivity()) {
                String conversationId = voiceMsgDialog.getConversationId();
                dismissVoiceDialog();
                if (DTApplication.getInstance().getCurrentActivity() == null) {
                    return;
                }
                voiceMsgDialog = new MessageVoiceMsgDialog(DTApplication.getInstance().getCurrentActivity(),
                        MessageVoiceMsgDialog.VoiceMsgDialogType.LEAVE_VOICE_MESSAGE);
                voiceMsgDialog.setConversationId(conversationId);
                voiceMsgDialog.setVoiceMessageManager(this);
                voiceMsgDialog.show();
            }
        }
    }

    /**
     * The user id is parsed as a long for the talk comparison, then live playback and players of
     * that conversation stop.
     */
    public void handleUserDeactivation(String userId) {
        TZLog.i("PushToTalk", String.format("handleUserDeactivation %s", userId));
        if (speakerSession != null && getSpeakerUserId() == Long.valueOf(userId).longValue()) {
            stopTalk();
        }

        if (hasRealtimeReceiverForUser(userId)) {
            muteRealtimeForUser(userId);
            stopVoicePlayersForUser(userId);
        }

        // Dialogs showing a message are matched on its sender; recording and leave-message dialogs
        // are matched on their conversation id.
        if (voiceMsgDialog != null) {
            if (voiceMsgDialog.getDialogType() != MessageVoiceMsgDialog.VoiceMsgDialogType.LEAVE_VOICE_MESSAGE
                    && voiceMsgDialog.getDialogType() != MessageVoiceMsgDialog.VoiceMsgDialogType.RECORDING) {
                if (voiceMsgDialog.getMessage() != null && voiceMsgDialog.getMessage().getSenderId().equals(userId)) {
                    dismissVoiceDialog();
                }
            } else if (voiceMsgDialog.getConversationId().equals(userId)) {
                dismissVoiceDialog();
            }
        }
    }

    /**
     * The session callbacks below only forward to the listener under differently named methods, so
     * the listener's method names do not mirror the event.
     */
    @Override
    public void onSessionInfo(String msgId, String senderId) {
        if (listener != null) {
            listener.onPlayStarted(msgId, senderId);
        }
    }

    @Override
    public void onSessionProgress(String msgId, String senderId, int percentage) {
        if (listener != null) {
            listener.onSendProgress(msgId, senderId, percentage);
        }
    }

    @Override
    public void onSessionError(String msgId, String senderId) {
        if (listener != null) {
            listener.onRecordFinished(msgId, senderId);
        }
    }

    @Override
    public void onReceiverVoiceMessageChanged(DtVoiceMessage message) {
        if (listener != null) {
            listener.onVoiceMessageChanged(message);
        }
    }

    /**
     * Tells the listener and dialog, then releases the finished player, removes it from
     * voicePlayers and informs its receiver. When nothing else plays, the audio mode returns to 0.
     */
    @Override
    public void onPlayerCompleted(DTVoicePlayer player) {
        if (listener != null) {
            listener.onRecordFinished(player.getVoiceMessageId(), player.getVoiceSenderId());
        }

        if (voiceMsgDialog != null) {
            voiceMsgDialog.handleListeningFinished(player.getVoiceMessageId(), player.getVoiceSenderId());
        }

        String key = buildKey(player.getVoiceMessageId(), player.getVoiceSenderId());
        DTVoicePlayer voicePlayer = voicePlayers.get(key);
        if (voicePlayer != null) {
            TZLog.d("PushToTalk", "Find player in voice player map");
            voicePlayer.release();
            voicePlayers.remove(key);
            DTPttReceiver receiver = findReceiver(player.getVoiceMessageId(), player.getVoiceSenderId());
            if (receiver != null) {
                receiver.onVoicePlayerDestroyed(voicePlayer);
            }
        }
        int audioModeInfo = AudioUtility.getAudioMode();
        boolean isPlayingVoice = isAnyPlaying();
        TZLog.i("PushToTalk", "voice player stop set mode : " + audioModeInfo + "isPlaying voice: " + isPlayingVoice);
        if (audioModeInfo != 0 && !isPlayingVoice) {
            AudioUtility.setAudioMode(0);
        }
    }

    @Override
    public void onPlayerStopped(DTVoicePlayer player) {
        if (listener != null) {
            listener.onPlayStopped(player.getVoiceMessageId(), player.getVoiceSenderId());
        }
    }

    @Override
    public void onPlayerError(DTVoicePlayer player) {
        if (listener != null) {
            listener.onPlayFailed(player.getVoiceMessageId(), player.getVoiceSenderId());
        }
    }

    @Override
    public void onPlayerPaused(DTVoicePlayer player) {
        if (listener != null) {
            listener.onPlayPaused(player.getVoiceMessageId(), player.getVoiceSenderId());
        }

    }

    @Override
    public void onTalkbackLevelChanged(int level) {
        if (voiceMsgDialog != null) {
            voiceMsgDialog.updateTalkbackLevel(level);
        }
    }

    @Override
    public void onDownloadResult(final int errcode, final String messageId, final String senderId) {
        if (listener != null) {
            listener.onPlayError(errcode, messageId, senderId);
        }
    }

    /**
     * The receiver has all its data: the dialog is told speaking finished, the receiver leaves the
     * map (persisted), and the listener gets its message. An unknown key does nothing beyond the
     * debug log.
     */
    @Override
    public void onDownloadResultSession(String downloadPath, int errcode, String msgId, String senderId) {
        TZLog.i("PushToTalk", String.format("onPttReceiverVoiceDataDownloaded msgId(%s) senderId(%s)", msgId, senderId));

        String key = buildKey(msgId, senderId);
        DTPttReceiver receiver = receivers.get(key);
        DebugLogger.logObject("pttReceiver should not be null", receiver);

        if (receiver == null) {
            return;
        }
        if (voiceMsgDialog != null) {
            voiceMsgDialog.handleSpeakingFinished(msgId, senderId);
        }

        removeReceiver(key);

        if (listener != null) {
            listener.onMessageReceived(receiver.getVoiceMessage());
        }
    }

    /**
     * Forwards to the active sender as a minimum record duration; ignored when no talk is active.
     */
    public void setSpeakerPosition(int duration) {
        if (speakerSession != null) {
            speakerSession.setMinRecordDuration(duration);
        }
    }

    /**
     * Any Throwable while reading is swallowed and leaves receivers unchanged, null on first load.
     * Closing the ObjectInputStream also closes the file stream under it, so only one of the two
     * is closed.
     */
    @SuppressWarnings("unchecked")
    public final void loadReceiverMap() {
        // Read the persisted receiver map
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = new FileInputStream(receiverMapFile);
            ois = new ObjectInputStream(fis);
            receivers = (HashMap<String, DTPttReceiver>)ois.readObject();
        } catch (Throwable e) {
        } finally {
            try {
                if (ois != null) {
                    ois.close();
                } else if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs only while the map is null. A restored receiver gets this manager as listener again,
     * has its message reloaded from the database when it is of type 9, and has its
     * speaking-finished timer rescheduled.
     */
    public final void initReceiverMap() {
        if (receivers == null) {
            TZLog.i("PushToTalk", String.format("begin initialize ptt receiver maps filePath(%s)", receiverMapFile));

            File file = new File(receiverMapFile);
            if (file.exists()) {
                loadReceiverMap();
                if (receivers != null) {
                    TZLog.d("PushToTalk", String.format("init recevier map form file envy count(%d)", receivers.size()));

                    Set<Entry<String, DTPttReceiver>> entries = receivers.entrySet();
                    for (Entry<String, DTPttReceiver> entry : entries) {
                        DTPttReceiver receiver = entry.getValue();
                        receiver.setListener(this);
                        DTMessage message = DbMessageManager.getMessageBySenderAndMsgId(receiver.getSenderId(), receiver.getMessageId());
                        if (message != null) {
                            if (message.getMsgType() == 9) {
                                receiver.setVoiceMessage((DtVoiceMessage)message);
                            }
                        } else {
                            TZLog.w("PushToTalk", String.format("initPttReceiverMap cannot found voice message"));
                        }
                        receiver.scheduleSpeakingFinishedTimer();
                    }
                }
            }

            // Falls back to an empty map when the file is absent or unreadable, so later iteration
            // and lookups do not hit null.
            if (receivers == null) {
                receivers = new HashMap<String, DTPttReceiver>();
            }
        }
    }

    /**
     * Rewrites the whole map to the file on each call. Write failures are swallowed, leaving the
     * in-memory map as the only current copy until the next successful save.
     */
    public final void saveReceiverMap() {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(receiverMapFile);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(receivers);
            oos.close();
        } catch (Throwable t) {
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Every add and remove persists immediately, so the file follows the map after each change.
     */
    public final void addReceiver(String key, DTPttReceiver receiver) {
        receivers.put(key, receiver);
        saveReceiverMap();
    }

    public final void removeReceiver(String key) {
        receivers.remove(key);
        saveReceiverMap();
    }

    /**
     * Uses the same audio-mode and route rule as unmuteReceiver. isAnyPlaying is checked before
     * play, so the first player toggles the route and later ones only sync it.
     */
    public final void startVoicePlayer(DTVoicePlayer player) {
        int audioModeInfo = AudioUtility.getAudioMode();
        if (audioModeInfo != TpClient.getAudioMode()) {
            AudioUtility.setAudioMode(TpClient.getAudioMode());
        }

        if (isAnyPlaying()) {
            AudioRouteHelper.syncAudioRoute();
        } else {
            AudioRouteHelper.toggleAudioRoute();
        }
        player.play();
    }

    /**
     * Ignored while talking, in the background or without an activity; otherwise opens the
     * walkie-talkie for the message's conversation id.
     */
    public final void handleSwitchToWalkieTalkie(DTMessage message) {
        TZLog.d("PushToTalk", "onReceiveSwithToWalkieTalkieMessage");

        if (isSpeakerActive()) {
            return;
        }

        if (DTApplication.getInstance().isInBackground()) {
            return;
        }

        if (DTApplication.getInstance().getDtActivity() == null) {
            return;
        }
        DeviceManager.getInstance().openWalkieTalkie(Long.valueOf(message.getConversationUserId()), false, DTApplication.getInstance().getDtActivity());
    }

    /**
     * Skips null and self-sent messages. The notice goes to the sender id with the voice message
     * id as content, which the receiving side's handleStartListeningMessage compares against its
     * current talk's message id.
     */
    public final void sendStartListeningMessage(DtVoiceMessage message) {
        if (message == null) {
            TZLog.e("PushToTalk", "sendStartListeningMessageToSenderOfVoiceMessage param is null");
            return;
        }

        if (message.isSentBySelf(AppInfo.getInstance().getUserNumber(), AppInfo.getInstance().getAccessTokenValue())) {
            return;
        }

        // 275: start listening notification
        DTMessage startListenMessage = DTMessageFactory.createMessage(275,
                Long.valueOf(message.getSenderId()), false);
        startListenMessage.setContent(message.getMsgId());
        TpClient.getInstance().sendMessage(startListenMessage);
    }

    /**
     * Mirror of sendStartListeningMessage for the end notice; it logs the same text on null.
     */
    public final void sendEndListeningMessage(DtVoiceMessage message) {
        if (message == null) {
            TZLog.e("PushToTalk", "sendStartListeningMessageToSenderOfVoiceMessage param is null");
            return;
        }

        if (message.isSentBySelf(AppInfo.getInstance().getUserNumber(), AppInfo.getInstance().getAccessTokenValue())) {
            return;
        }

        // 276: end listening notification
        DTMessage endListeningMessage = DTMessageFactory.createMessage(276,
                Long.valueOf(message.getSenderId()), false);
        endListeningMessage.setContent(message.getMsgId());
        TpClient.getInstance().sendMessage(endListeningMessage);
    }

    /**
     * Ignored unless a talk is active and its message id equals the notice content, so late
     * notices for an earlier talk change nothing.
     */
    public final void handleStartListeningMessage(DTMessage message) {
        TZLog.d("PushToTalk", String.format("onReceiveStartListeningMessage voiceMsgId(%s)", message.getContent()));

        if (speakerSession == null || speakerSession.getVoiceMessage() == null || speakerSession.getVoiceMessage().getMsgId() == null
                || !speakerSession.getVoiceMessage().getMsgId().equals(message.getContent())) {
            TZLog.d("PushToTalk", String.format("The user listening the voice message is not current speaking msg"));
            return;
        }

        speakerSession.onSenderStartListening(message.getSenderId());
        notifySpeakerState();
    }

    /**
     * Expects a non-null speakerSession; both callers check it. Example: 2 listeners give
     * onSeek(2), 1 gives onListenerChanged with that id, and 0 or fewer give onPause.
     */
    public void notifySpeakerState() {
        if (speakerSession.getListenerCount() > 1) {
            if (listener != null) {
                listener.onSeek(speakerSession.getListenerCount());
            }
        } else if (speakerSession.getListenerCount() == 1) {
            if (listener != null) {
                listener.onListenerChanged(speakerSession.getListenerId());
            }
        } else if (speakerSession.getListenerCount() <= 0) {
            if (listener != null) {
                listener.onPause();
            }
        }
    }

    public final void handleEndListeningMessage(DTMessage message) {
        TZLog.d("PushToTalk", String.format("onReceiveEndListeningMessage voiceMsgId(%s)", message.getContent()));

        if (speakerSession == null || speakerSession.getVoiceMessage() == null || speakerSession.getVoiceMessage().getMsgId() == null
                || !speakerSession.getVoiceMessage().getMsgId().equals(message.getContent())) {
            TZLog.d("PushToTalk", String.format("The user listening the voice message is not current speaking msg"));
            return;
        }

        speakerSession.onSenderStopListening(message.getSenderId());
        notifySpeakerState();
    }

    /**
     * A message from others that is online and not forwarded first plays a chime, through the talk
     * when one plays this message. A new receiver is then created and persisted, or an existing
     * one is updated for offline delivery.
     */
    public final void handleVoiceMessage(final DtVoiceMessage message) {
        TZLog.i("PushToTalk",
                String.format("receive a voice message sessionId(%d) streamId(%d) msgId(%s) objectId(%d) timestamp(%d)", message.getSessionId(),
                        message.getStreamId(), message.getMsgId(), message.getVoiceObjectId(), message.getMsgTimestamp()));

        if (!message.isSentBySelf(AppInfo.getInstance().getUserNumber(), AppInfo.getInstance().getAccessTokenValue()) && message.isOnlineMessage()
                && !message.getIsForwarded()) {
            TZLog.d("PushToTalk", "onReceiveVoiceMessage create MediaPlayer");

            if (!TalkManager.getInstance().isTalkPlaying(message)) {
                AudioPlayerManager.getInstance().playSound(DTApplication.getInstance(), RawResIds.walkie);
            } else {
                TalkManager.getInstance().playTalkSound(TalkSoundType.TALK_SOUND_VOICE_MESSAGE);
            }
        }

        DTPttReceiver receiver = receivers.get(buildKey(message.getMsgId(), message.getSenderId()));
        if (receiver == null) {
            TZLog.i("PushToTalk", String.format("Create a new ptt receiver object msgId(%s) senderId(%s)", message.getMsgId(), message.getSenderId()));

            receiver = new DTPttReceiver(message);
            receiver.setListener(this);
            addReceiver(buildKey(message.getMsgId(), message.getSenderId()), receiver);

            // Online and forwarded: only download. Online and live: join the sender's session,
            // possibly start live playback, and present the dialog.
            if (message.isOnlineMessage()) {
                TZLog.d("PushToTalk", String.format("Receive a online voice message msgId(%s) senderid(%s)", message.getMsgId(), message.getSenderId()));

                if (message.getIsForwarded()) {
                    TZLog.d("PushToTalk", String.format("Playing voice message reach the limit. isForwarded(%b)", message.getIsForwarded()));

                    receiver.startDownload();
                } else {
                    TZLog.i("PushToTalk", "Receive online message");
                    joinOrCreateSession(receiver, message.getSessionId());
                    boolean bCurrentChat = ChatManager.getInstance().isCurrentChatConversation(message.getConversationUserId())
                            && !DTApplication.getInstance().isInBackground();
                    boolean isTalkPlaying = TalkManager.getInstance().isTalkPlaying(message);

                    // Live audio starts automatically only when the chat is on screen in the
                    // foreground, a talk plays this message, or we are recording to its
                    // conversation, and it must also pass canReceiveVoice and the live limit.
                    if (bCurrentChat || isTalkPlaying || isRecordingForUser(message.getConversationUserId())) {
                        TZLog.i("PushToTalk", String
                                .format("unmute the realtime play sessionId(%d)", receiver.getPttSession().getSessionId()));
                        if (canReceiveVoice(message) && !message.isSentBySelf(AppInfo.getInstance().getUserNumber(), AppInfo.getInstance().getAccessTokenValue())
                                && !isRealtimeLimitReached()) {
                            // Other playback stops before unmuting so the live stream is the only
                            // audio, then the sender is told we listen.
                            stopAllVoicePlayers();
                            unmuteReceiver(receiver);
                            if (listener != null) {
                                listener.onPlayStarted(message.getMsgId(), message.getSenderId());
                            }
                            sendStartListeningMessage(message);
                            TalkManager.getInstance().onRealtimeVoicePlaying(message);
                        }
                    }

                    presentVoiceMessageDialog(message);
                }
            } else if (message.isOffline()) {
                TZLog.i("PushToTalk", String.format("Receive offline message msgId(%s) senderId(%s)", message.getMsgId(), message.getSenderId()));

                receiver.startDownload();
                TalkManager.getInstance().onOfflineVoiceMessage(message);
            }
        } else {
            // A receiver already exists: an offline copy updates it and restarts the download.
            if (message.isOffline()) {
                TZLog.i("PushToTalk", String.format("Receive offline message msgId(%s) senderId(%s)", message.getMsgId(), message.getSenderId()));

                receiver.handleReceiveVoiceMessage(message);
                receiver.startDownload();
                TalkManager.getInstance().onOfflineVoiceMessage(message);
            } else {
                // Won't come here
                TZLog.e("PushToTalk", String.format("Can't go here"));
            }
        }
    }

    /**
     * Like recallVoiceMessage but without stopping the download or playback and without
     * stopVoicePlayerOfMessage. The receiver is cancelled and removed, the listener is told, and
     * the dialog closes when nothing else is speaking.
     */
    public final void handleVoiceCancelMessage(DtVoiceCancelMessage message) {
        TZLog.i("PushToTalk",
                String.format("onReceiveVoiceCancelMessage msgId(%s) senderId(%s)", message.getMsgId(), message.getSenderId()));

        String key = buildKey(String.valueOf(message.getVoiceMessageId()), message.getSenderId());
        DTPttReceiver receiver = receivers.get(key);
        if (receiver != null) {
            receiver.cancel();
            removeReceiver(key);

            if (listener != null) {
                listener.onMessageDeleted(receiver.getVoiceMessage());
            }
            if (voiceMsgDialog != null) {
                DTMessage voiceMsg = voiceMsgDialog.getMessage();
                DebugLogger.logObject("voiceMsg should not be null", voiceMsg);
                if (voiceMsg != null) {
                    DebugLogger.logObject("voiceMsg.senderId should not be null", voiceMsg.getSenderId());
                    DebugLogger.logObject("voiceMsg.msgId should not be null", voiceMsg.getMsgId());

                }

                if (voiceMsg == null) {
                    return;
                }

                try {
                    if (voiceMsg.getMsgId().equals(receiver.getMessageId()) && voiceMsg.getSenderId().equals(receiver.getSenderId())) {
                        voiceMsgDialog.handleSpeakingFinished(voiceMsg.getMsgId(), voiceMsg.getSenderId());
                        if (getCurrentVoiceMessage() == null) {
                            dismissVoiceDialog();
                        }
                    }
                } catch (Exception e) {
                    // Exceptions from the dialog match are logged and reported with the dialog
                    // message appended instead of propagating.
                    String stackTrace = ExceptionUtil.getStackTrace(e);
                    TZLog.e("PushToTalk", "onReceiveVoiceCancelMessage exception=" + stackTrace);
                    AnalyticsLogger.getInstance().logBooleanEvent(stackTrace + "voiceMsg=" + voiceMsg, false);
                }
            }
        } else {
            TZLog.e("PushToTalk", String.format("Can't find the ptt receiver object voiceMsgId(%d)", message.getVoiceMessageId()));
        }
    }

    /**
     * A repeated end message for a receiver already marked ended returns early. With no receiver:
     * data already stored does nothing, an online end creates a receiver from ids, and an offline
     * end with no receiver does nothing.
     */
    public final void handleVoiceEndMessage(DtVoiceEndMessage message) {
        TZLog.i("PushToTalk",
                String.format("onReceiveVoiceEndMessage msgId(%s) senderId(%s) voiceMsgId(%d) duration(%d)", message.getMsgId(), message.getSenderId(),
                        message.getVoiceMessageId(), message.getDuration()));

        String key = buildKey(String.valueOf(message.getVoiceMessageId()), message.getSenderId());
        DTPttReceiver receiver = receivers.get(key);
        if (receiver == null) {
            TZLog.e("PushToTalk", "onReceiveVoiceEndMessage There's no ptt receiver object");
            DtVoiceMessage voiceMessage = (DtVoiceMessage)DbMessageManager.getMessageBySenderAndMsgId(message.getSenderId(), String.valueOf(message.getVoiceMessageId()));
            if (voiceMessage != null && voiceMessage.isVoiceMessageDataReady()) {
                TZLog.e("PushToTalk", String.format("onReceiveVoiceEndMessage voice message data is ready"));
                return;
            }

            if (message.isOnlineMessage()) {
                TZLog.i(key, "onReceiveVoiceEndMessage Receive online voice end message first. should request the previous voice message ");
                receiver = addReceiverByInfo(String.valueOf(message.getVoiceMessageId()), message.getSenderId(),
                        message.getConversationUserId(), message.isGroupChat());
            }
        } else {
            if (receiver.isVoiceEndMessageReceived()) {
                TZLog.i("PushToTalk", "voice end message is duplicated msgId = " + message.getMsgId() + " senderId= " + message.getSenderId());
                return;
            }
        }

        if (receiver == null) {
            TZLog.d("PushToTalk", "onReceiveVoiceEndMessage pptReceiver is null");
            return;
        }
        // Records the final duration, tells listeners of live playback it finished, stops the
        // session, persists the map and tells TalkManager whether the end came offline.
        receiver.handleSenderFinishedSpeakering(message.getDuration());
        if (receiver.getPttSession() != null) {
            if (receiver.isRealtimePlaying()) {
                if (listener != null) {
                    listener.onRecordFinished(receiver.getMessageId(), receiver.getSenderId());
                }
            }
            receiver.stopVoiceSession();
        }

        saveReceiverMap();
        DtVoiceMessage dtVoiceMsg = receiver.getVoiceMessage();
        if (dtVoiceMsg != null) {
            TalkManager.getInstance().onVoiceMessageFinished(dtVoiceMsg, message.isOffline());
        }
    }

    /**
     * The receiver records the object id; the map is saved even when no receiver matched.
     */
    public final void handleVoiceObjectMessage(DtVoiceObjectMessage message) {
        TZLog.i("PushToTalk", String.format("onReceiveVoiceObjectMessage msgId(%s) senderId(%s) voiceMsgId(%d) objectId(%d)", message.getMsgId(),
                message.getSenderId(), message.getVoiceMessageId(), message.getVoiceObjectId()));

        DTPttReceiver receiver = receivers.get(buildKey(String.valueOf(message.getVoiceMessageId()), message.getSenderId()));
        if (receiver != null) {
            receiver.handleReceiveVoiceObject(message.getVoiceObjectId());
        }

        saveReceiverMap();
    }

    /**
     * Only logged; object counts are not used.
     */
    public final void handleVoiceObjectEndMessage(DtVoiceObjectEndMessage message) {
        TZLog.i("PushToTalk",
                String.format("onReceiveVoiceObjectEndMessage msgId(%s) senderId(%s) voiceMsgId(%d) count(%d)", message.getMsgId(), message.getSenderId(),
                        message.getVoiceMessageId(), message.getVoiceObjectCount()));
    }

    /**
     * The route setting becomes the earphone and the listener is told for each playing message.
     * The speaker closes when voice or voicemail plays. During a call, a speaker that was on is
     * closed and its call session id saved, otherwise 0 is saved.
     */
    public void handleHeadsetPlugIn() {
        VoiceMessageAudioRouteSetting.getInstance().setAudioRoute(VoiceMessageAudioRouteSetting.VoiceMessageAudioRoute.EARPHONE);
        Set<Entry<String, DTPttReceiver>> entries = receivers.entrySet();
        for (Entry<String, DTPttReceiver> entry : entries) {
            DTPttReceiver receiver = entry.getValue();
            if (receiver.isPlaying() && listener != null) {
                listener.onRouteToEarphone(receiver.getMessageId(), receiver.getSenderId());
            }
        }

        if (voiceFilePlayer != null && voiceFilePlayer.getVoicePlayerState() == VoicePlayerState.PLAY && listener != null) {
            listener.onRouteToEarphone(voiceFilePlayer.getVoiceMessageId(), voiceFilePlayer.getVoiceSenderId());
        }
        if (isAnyPlaying() || VoicemailPlayMgr.getInstance().isActive()) {
            TZLog.d("PushToTalk", "handleHeadsetPlugin, will close speaker.");
            if (AudioUtility.isSpeakerOn()) {
                AudioUtility.closeSpeaker();
            }
        }
        DTCall currentCall = CallManager.getInstance().getCurrentCall();
        if (currentCall != null) {
            if (AudioUtility.isSpeakerOn()) {
                AudioUtility.closeSpeaker();
                savedCallSessionId = currentCall.getCallSessionId();
            } else {
                savedCallSessionId = 0;
            }
        }
    }

    /**
     * Holds the call whose speaker was closed by a plug-in. Example: call 55 with the speaker on,
     * plug in saves 55; unplugging during call 55 reopens the speaker, while 0 or another call
     * leaves it.
     */
    public long savedCallSessionId;
    /**
     * During a call only the saved call's speaker is restored. Outside a call, the speaker opens
     * if something plays, the route setting becomes the speaker and the listener gets a finished
     * notice for each playing message; Throwables are swallowed.
     */
    public void handleHeadsetPlugOut() {
        DTCall currentCall = CallManager.getInstance().getCurrentCall();
        if (currentCall != null) {
            if (savedCallSessionId == currentCall.getCallSessionId()) {
                if (!AudioUtility.isSpeakerOn()) {
                    AudioUtility.openSpeaker();
                }
            }
        } else {
            try {
                if (isAnyPlaying() || VoicemailPlayMgr.getInstance().isActive()) {
                    if (!AudioUtility.isSpeakerOn()) {
                        AudioUtility.openSpeaker();
                    }
                }
                VoiceMessageAudioRouteSetting.getInstance().setAudioRoute(VoiceMessageAudioRouteSetting.VoiceMessageAudioRoute.SPEAKER);
                Set<Entry<String, DTPttReceiver>> entries = receivers.entrySet();
                for (Entry<String, DTPttReceiver> entry : entries) {
                    DTPttReceiver receiver = entry.getValue();
                    if (receiver.isPlaying() && listener != null) {
                        listener.onPlayFinished(receiver.getMessageId(), receiver.getSenderId());
                    }
                }

                if (voiceFilePlayer != null && voiceFilePlayer.getVoicePlayerState() == VoicePlayerState.PLAY && listener != null) {
                    listener.onPlayFinished(voiceFilePlayer.getVoiceMessageId(), voiceFilePlayer.getVoiceSenderId());
                }
            } catch (Throwable t) {
            }
        }
    }

    /**
     * When the screen is on, downloaded-data and file players stop and the map is saved; live
     * receivers are not touched.
     */
    public final void handleScreenOn() {
        PowerManager pm = (PowerManager)DTApplication.getInstance().getSystemService(Context.POWER_SERVICE);
        if (pm.isScreenOn()) {
            stopAllVoicePlayers();
            saveReceiverMap();
            return;
        }
    }

    public final boolean hasRealtimeReceiverForUser(String conversationId) {
        Set<Map.Entry<String, DTPttReceiver>> entries = receivers.entrySet();
        for (Map.Entry<String, DTPttReceiver> entry : entries) {
            DTPttReceiver receiver = entry.getValue();
            if (receiver.getConversationUserId().equals(conversationId) && receiver.isRealtimePlaying()) {
                return true;
            }
        }

        return false;
    }

    public boolean hasRealtimeReceiverForConversation(String conversationId) {
        Set<Map.Entry<String, DTPttReceiver>> entries = receivers.entrySet();
        for (Map.Entry<String, DTPttReceiver> entry : entries) {
            DTPttReceiver receiver = entry.getValue();
            if (receiver.isRealtimePlaying() && receiver.getConversationUserId().equals(conversationId)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean isVoiceMessageValid(DtVoiceMessage voiceMsg) {
        return canReceiveVoice(voiceMsg);
    }

    @Override
    public boolean isMessageSenderSpeaking(DtVoiceMessage voiceMsg) {
        return isSenderSpeaking(voiceMsg.getMsgId(), voiceMsg.getSenderId());
    }

    /**
     * Cancels a still-CALLING outgoing call to the dialog's user, finds the conversation for its
     * group flag, checks AudioRouteHelper and starts the talk. Returns true only when startTalk
     * was called.
     */
    @Override
    public boolean shouldInterceptBack(MessageVoiceMsgDialog messageVoiceMsgDialog) {
        if (messageVoiceMsgDialog.getConversationId() == null) {
            TZLog.e("PushToTalk", "recording user is is null");
            return false;
        }

        DTCall currentCall = CallManager.getInstance().getCurrentCall();
        if (currentCall != null && currentCall.getUserId().equals(messageVoiceMsgDialog.getConversationId())) {
            if (currentCall.getCallState() == DTCall.CallState.CALLING) {
                boolean fromNotification = false;
                currentCall.cancelCall(fromNotification);
            }
        }

        Conversation converation = ConversationManager.getInstance().getConversationById(messageVoiceMsgDialog.getConversationId());
        DebugLogger.logObject("onVoiceMessageDialogRecord conversation should not be null", converation);

        if (converation == null) {
            AnalyticsLogger.getInstance().logBooleanEvent("onVoiceMessageDialogRecord conversation object is null", false);
            return false;
        }

        boolean isGroup = converation.isGroup();

        if (!AudioRouteHelper.canStartPushToTalk()) {
            return false;
        }

        startTalk(Long.valueOf(messageVoiceMsgDialog.getConversationId()), isGroup);
        return true;
    }

    /**
     * Mutes the live playback of the dialog's message and sends the end-listening notice while its
     * sender speaks.
     */
    @Override
    public void onPlayStarted(MessageVoiceMsgDialog messageVoiceMsgDialog) {
        DTMessage voiceMsg = messageVoiceMsgDialog.getMessage();
        if (voiceMsg == null) {
            TZLog.e("PushToTalk", "onVoiceMessageDialogMute voiceMsg is null");
            return;
        }

        DTPttReceiver ptReceiver = findReceiver(voiceMsg.getMsgId(), voiceMsg.getSenderId());
        if (ptReceiver != null) {
            ptReceiver.muteRealtimePlay();

            if (ptReceiver.isSenderSpeaking()) {
                sendEndListeningMessage(ptReceiver.getVoiceMessage());
            }
        }
    }

    @Override
    public void onSeekStarted(MessageVoiceMsgDialog messageVoiceMsgDialog) {
        if (isSpeakerActive()) {
            stopTalk();
        }
    }

    /**
     * Hands the dialog's message to playVoiceMessage, which toggles or starts it.
     */
    @Override
    public void onSeekCompleted(MessageVoiceMsgDialog messageVoiceMsgDialog) {
        DtVoiceMessage voiceMsg = messageVoiceMsgDialog.getMessage();
        if (voiceMsg == null) {
            TZLog.e("PushToTalk", "onVoiceMessageDialogListen voiceMsg is null");
            return;
        }

        playVoiceMessage(voiceMsg);
    }

    /**
     * Stops playback of the message and, while the sender still speaks, sends the end-listening
     * notice.
     */
    @Override
    public void onPlayCompleted(MessageVoiceMsgDialog messageVoiceMsgDialog) {
        DtVoiceMessage voiceMsg = messageVoiceMsgDialog.getMessage();
        if (voiceMsg == null) {
            TZLog.e("PushToTalk", "onVoiceMessageDialogStopListening voice object is null");
            return;
        }

        stopPlayVoiceMessage(voiceMsg.getMsgId(), voiceMsg.getSenderId());
        if (isSenderSpeaking(voiceMsg.getMsgId(), voiceMsg.getSenderId())) {
            sendEndListeningMessage(voiceMsg);
        }
    }

    /**
     * A known receiver reports its own flag. Otherwise the message counts as speaking only when it
     * is the active talk's own message, matched on both ids.
     */
    public boolean isSenderSpeaking(String msgId, String senderId) {
        String key = buildKey(msgId, senderId);
        DTPttReceiver receiver = receivers.get(key);
        if (receiver != null) {
            return receiver.isSenderSpeaking();
        } else {
            if (speakerSession != null) {
                if (speakerSession.getVoiceMessage() == null) {
                    return false;
                }

                if (speakerSession.getVoiceMessage().getSenderId().equals(senderId)
                        && speakerSession.getVoiceMessage().getMsgId().equals(msgId)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * At most one dialog is tracked; several paths set it to null, so readers must check it each
     * time.
     */
    public MessageVoiceMsgDialog voiceMsgDialog;

    /**
     * The field is cleared in both the try and the finally, so even a failing dismiss leaves no
     * stale dialog reference.
     */
    public final void dismissVoiceDialog() {
        try {
            if (voiceMsgDialog != null) {
                if (voiceMsgDialog.isShowing()) {
                    voiceMsgDialog.dismiss();
                }
            }
            voiceMsgDialog = null;
        } catch (Exception e) {
            String stackTrace = ExceptionUtil.getStackTrace(e);
            TZLog.e("PushToTalk", "dismissVocieMsgDialog exception");
            AnalyticsLogger.getInstance().logBooleanEvent(stackTrace, false);
        } finally {
            voiceMsgDialog = null;
        }
    }

    /**
     * Starts a talk to the dialog message's conversation, using its group flag, so the dialog must
     * carry a message.
     */
    @Override
    public void onDialogShown(MessageVoiceMsgDialog messageVoiceMsgDialog) {
        DTMessage voiceMsg = messageVoiceMsgDialog.getMessage();
        startTalk(Long.valueOf(voiceMsg.getConversationUserId()), voiceMsg.isGroupChat());
    }

    @Override
    public boolean hasRealtimePlaying() {
        return isAnyRealtimePlaying();
    }

    /**
     * Mirror of onPlayStarted: unmutes the live receiver and sends the start-listening notice
     * while its sender speaks.
     */
    @Override
    public void onDialogDismissed(MessageVoiceMsgDialog messageVoiceMsgDialog) {
        DTMessage voiceMsg = messageVoiceMsgDialog.getMessage();
        if (voiceMsg == null) {
            TZLog.e("PushToTalk", "onVoiceMessageDialogUnmute voiceMsg is null");
            return;
        }

        DTPttReceiver ptReceiver = findReceiver(voiceMsg.getMsgId(), voiceMsg.getSenderId());
        if (ptReceiver != null) {
            unmuteReceiver(ptReceiver);

            if (ptReceiver.isSenderSpeaking()) {
                sendStartListeningMessage(ptReceiver.getVoiceMessage());
            }
        }
    }

    /**
     * Needs a current activity; otherwise nothing changes and the old dialog stays.
     */
    public void showRecordingDialog(String conversationId) {
        if (DTApplication.getInstance().getDtActivity() != null) {
            dismissVoiceDialog();
            voiceMsgDialog = new MessageVoiceMsgDialog(DTApplication.getInstance().getDtActivity(), MessageVoiceMsgDialog.VoiceMsgDialogType.RECORDING);
            voiceMsgDialog.setConversationId(conversationId);
            voiceMsgDialog.setVoiceMessageManager(this);
            voiceMsgDialog.show();
        }
    }

    /**
     * Dismisses the given dialog and clears the field even when it holds a different dialog.
     */
    @Override
    public void onPlayPaused(MessageVoiceMsgDialog messageVoiceMsgDialog) {
        TZLog.d("PushToTalk", String.format("onVoiceMessageDialogClose is showing(%b)", messageVoiceMsgDialog.isShowing()));
        if (messageVoiceMsgDialog.isShowing()) {
            messageVoiceMsgDialog.dismiss();
        }
        TZLog.d("PushToTalk", String.format("onVoiceMessageDialogClose is showing(%b)", messageVoiceMsgDialog.isShowing()));

        voiceMsgDialog = null;
    }

    /**
     * Clears the field only when the dismissed dialog is the tracked one, so a late dismissal of
     * an old dialog keeps the newer one.
     */
    @Override
    public void onDialogDismissedWith(MessageVoiceMsgDialog messageVoiceMsgDialog) {
        if (voiceMsgDialog == null) {
            return;
        }
        if (messageVoiceMsgDialog != voiceMsgDialog) {
            return;
        }

        voiceMsgDialog = null;
    }

    /**
     * Navigates to the dialog's chat. A recording dialog for the chat already on screen stays and
     * nothing happens; other dialog types are dismissed.
     */
    @Override
    public void onPlayResumed(MessageVoiceMsgDialog messageVoiceMsgDialog) {
        if (messageVoiceMsgDialog == null) {
            return;
        }
        if (voiceMsgDialog == null) {
            return;
        }
        DtVoiceMessage voiceMsg = messageVoiceMsgDialog.getMessage();

        boolean isRecording = false;
        if (messageVoiceMsgDialog != null && messageVoiceMsgDialog.getDialogType() == MessageVoiceMsgDialog.VoiceMsgDialogType.RECORDING) {
            isRecording = true;
        }
        if (isRecording) {
            if (ChatManager.getInstance().isCurrentChatConversation(messageVoiceMsgDialog.getConversationId())) {
                return;
            }
        } else {
            if (messageVoiceMsgDialog.isShowing()) {
                messageVoiceMsgDialog.dismiss();
            }
        }

        // Already in a chat screen and talking to the message's conversation, the listener is told
        // to stop.
        if (ChatManager.getInstance().isCurrentChatActivity()) {
            if (voiceMsg != null && isSpeakerActive() && speakerSession.getChatId() == Long.valueOf(voiceMsg.getConversationUserId())) {
                if (listener != null) {
                    listener.onStop();
                }
            }
        }

        // Recording and leave-message dialogs target their conversation id; a dialog showing a
        // message targets the message's conversation.
        String toConversationId = messageVoiceMsgDialog.getDialogType() == MessageVoiceMsgDialog.VoiceMsgDialogType.LEAVE_VOICE_MESSAGE
                || messageVoiceMsgDialog.getDialogType() == MessageVoiceMsgDialog.VoiceMsgDialogType.RECORDING ? messageVoiceMsgDialog.getConversationId()
                : voiceMsg.getConversationUserId();
        // A recording dialog stays tracked so it remains over the chat while recording continues.
        if (!isRecording) {
            voiceMsgDialog = null;
        }

        ChatManager.getInstance().changeViewToChat(toConversationId, DTApplication.getInstance().getCurrentActivity());
    }

}
