/*
 * Tracks voicemail messages and starts their download. An incoming notification builds a
 * DtSmsVoicemailMessage, passes it to the conversation and call-history managers, and requests its
 * download. downloadVoicemail validates the message, skips ids already pending in requestingIds,
 * stores the message, and asks the server to re-sign the recording URL. The reply clears the
 * pending id, sets the fresh URL on the stored message, and starts the playlist stage with a
 * VoicemailCallback. A 60-second timer per request also clears the pending id and posts a
 * VoicemailHolder event, whether or not a reply came.
 */
package app.voicemail;

import app.analytics.AnalyticsLogger;
import app.cache.store.CallHistoryManager;
import app.conversation.Conversation;
import app.conversation.ConversationManager;
import app.data.setting.VoicemailHolder;
import app.util.DebugLogger;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import me.elrania.app.im.chat.voicemail.DtSmsVoicemailMessage;
import me.elrania.app.im.datatype.DTGetUserCallRecordingsCmd;
import me.elrania.app.im.datatype.DTResignCallRecordingURLCmd;
import me.elrania.app.im.manager.AppConnectionManager;
import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.datatype.DTCallRecording;
import me.syvovik.app.im.datatype.DTResignCallRecordingURLResponse;
import me.syvovik.app.im.datatype.message.DTVoiceMailRecordNotifyMessage;
import me.syvovik.app.im.log.TZLog;

/**
 * Single instance manage chat voicemail message
 */
public class VoicemailMgr {
    /**
     * Keyed by caller number and recording id, so a message with the same pair replaces the older
     * one.
     */
    private Map<String, DtSmsVoicemailMessage> messages = new HashMap<>();
    /**
     * Recording ids of requests sent and not yet answered, held as decimal strings. Adds and
     * removes both use String.valueOf, so remove(Object) matches by string equality.
     */
    private ArrayList<String> requestingIds = new ArrayList<>();

    private VoicemailMgr() {
    }

    /**
     * Caller "123" with recording id 45 gives "123#45". getMessage builds the same format by hand.
     */
    public static String buildKey(DtSmsVoicemailMessage voicemailMsg) {
        return voicemailMsg.getCallerNumber() + "#" + voicemailMsg.getRecordingId();
    }

    public void putMessage(DtSmsVoicemailMessage voicemailMsg) {
        messages.put(buildKey(voicemailMsg), voicemailMsg);
    }

    public DtSmsVoicemailMessage getMessage(String fromPhoneNum, long recordingId) {
        String key = fromPhoneNum + "#" + recordingId;
        return messages.get(key);
    }

    /**
     * Linear scan in hash order; if two callers share a recording id, whichever is met first is
     * returned.
     */
    private DtSmsVoicemailMessage findMessageByRecordingId(long recordingId) {
        for (DtSmsVoicemailMessage msg : messages.values()) {
            if (msg.getRecordingId() == recordingId) {
                return msg;
            }
        }
        return null;
    }

    private static final class VoicemailMgrHolder {
        private static final VoicemailMgr INSTANCE = new VoicemailMgr();

        public static VoicemailMgr getInstance() {
            return INSTANCE;
        }
    }

    public static VoicemailMgr getInstance() {
        return VoicemailMgrHolder.getInstance();
    }

    /**
     * Synchronized on this manager, the same lock the timer and the response handler take for
     * requestingIds. Returns false for null, a type other than 592, state 2, or id 0, and true
     * when a request was started or is already pending.
     */
    public synchronized boolean downloadVoicemail(DtSmsVoicemailMessage voicemailMsg) {
        if (voicemailMsg == null) {
            TZLog.e("ChatVoicemailMgr", "gotoDownloadVoiceMail...msg == null");
            return false;
        }

        if (voicemailMsg.getMsgType() != 592) {
            TZLog.e("ChatVoicemailMgr", "gotoDownloadVoiceMail...type err:=" + voicemailMsg.getMsgType());
            return false;
        }

        // State 2 is what the callback sets once a file is saved, so messages that are already
        // downloaded are not fetched again.
        if (voicemailMsg.getMsgState() == 2) {
            TZLog.e("ChatVoicemailMgr", "gotoDownloadVoiceMail...MsgState err:=" + voicemailMsg.getMsgState());
            return false;
        }

        final long recordingId = voicemailMsg.getRecordingId();
        if (recordingId == 0) {
            TZLog.e("ChatVoicemailMgr", "gotoDownloadVoiceMail...recordingId == 0");
            return false;
        }

        if (requestingIds == null) {
            requestingIds = new ArrayList<>();
        }
        // A repeat call while the id is pending sends nothing, yet still returns true.
        if (requestingIds.contains(String.valueOf(recordingId))) {
            TZLog.i("ChatVoicemailMgr", "is requesting object:"+ recordingId);
        } else {
            requestingIds.add(String.valueOf(recordingId));

            // Each request gets its own Timer thread; cancel() inside run ends that thread after
            // its single firing.
            Timer timer = new Timer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    // Takes the same monitor as downloadVoicemail, because this runs on the
                    // timer's thread.
                    synchronized (VoicemailMgr.this) {
                        requestingIds.remove(String.valueOf(recordingId));
                    }
                    org.greenrobot.eventbus.EventBus.getDefault().post(new VoicemailHolder(voicemailMsg));
                    timer.cancel();
                }
            };
            timer.schedule(timerTask, 60 * 1000L);

            // Stored before the request is sent, so the response can find the message by recording
            // id.
            putMessage(voicemailMsg);
            // If not connected, nothing is sent and the id stays pending until the timer removes
            // it, so a retry is possible only after 60 seconds.
            resignRecordingUrl(recordingId);
        }

        return true;
    }

    public void onReceiveVoiceMailMessage(DTVoiceMailRecordNotifyMessage cmd) {
        if (cmd == null) {
            return;
        }

        if (cmd.getMsgType() != 592) {
            TZLog.e("ChatVoicemailMgr", "onReceiveVoiceMailMessage...type err:=" + cmd.getMsgType());
            return;
        }

        String fromPhoneNum = cmd.getmCallerNumber();
        String myPhoneNum = cmd.getmPrivateNumber();
        long objectId = cmd.getmObjectID();
        TZLog.d("ChatVoicemailMgr", "onReceiveVoiceMailMessage fromPhoneNum = " + fromPhoneNum + " privateNumber = " + myPhoneNum + " msgId = " + cmd.getMsgId());
        // Looked up by own number and caller number; the result is used without a null check on
        // the next lines.
        Conversation sc = ConversationManager.getInstance().getSmsConversation(myPhoneNum, fromPhoneNum);
        DebugLogger.logObject("smsCon shold not be null", sc);
        DtSmsVoicemailMessage msg = new DtSmsVoicemailMessage();
        msg.setMsgId(cmd.getMsgId());
        msg.setGroupChat(false);
        msg.setConversationId(sc.getConversationId());
        msg.setConversationUserId(sc.getConversationId());
        msg.setIsRead(0);
        msg.setSenderId(fromPhoneNum);
        // The timestamp is the local receipt time, while msgTime comes from the server
        // notification.
        msg.setMsgTimestamp(new Date().getTime());
        msg.setMsgTime(cmd.getMsgTime());
        msg.setMsgFlag(cmd.getMsgFlag());
        msg.setCallerNumber(fromPhoneNum);
        msg.setPrivateNumber(myPhoneNum);
        msg.setRecordingId(objectId);
        // State 1 marks a message not yet downloaded; the callback later sets 2 or 3.
        msg.setMsgState(1);

        msg.setCallSessionId(String.valueOf(cmd.getSessionId()));
        msg.setConversationType(3);
        // The conversation gets the message before the download starts; call history is told
        // afterwards.
        ConversationManager.getInstance().handleMessage(msg);
        downloadVoicemail(msg);
        CallHistoryManager.getInstance().onVoiceMailReceived(msg.getCallSessionId(), true, msg);
    }

    public static void resignRecordingUrl(long id) {
        AppConnectionManager connectionManager = AppConnectionManager.getInstance();

        if (connectionManager.isConnected()) {
            TZLog.i("ChatVoicemailMgr", "resignVoicemailRecordingURL...recordID=" + id);
            AnalyticsLogger.getInstance().logEventWithDetails("chat_voicemail",
                    "chat_voicemail_resign_url", "recordID", id);
            DTResignCallRecordingURLCmd cmd = new DTResignCallRecordingURLCmd();
            cmd.recordID = String.valueOf(id);
            TpClient.getInstance().resignCallRecordingURL(cmd);
        }
    }

    public void onResignRecordingUrlResponse(DTResignCallRecordingURLResponse response) {
        if (response == null) {
            return;
        }

        // Only error code 0 proceeds. Codes 501 and 1 are logged, and any other code is ignored.
        if (response.getErrCode() == 0) {
            DTCallRecording recordInfo = response.recordInfo;
            if (recordInfo != null) {
                // Recordings of any other type are dropped without touching requestingIds, so
                // their pending id is cleared only by the timer.
                if (recordInfo.recordType != DTGetUserCallRecordingsCmd.RECORDING_VOICE_MAIL) {
                    return;
                }

                // The stored message is looked up by recording id. receiver is only logged and
                // null-checked.
                final String sender = recordInfo.callerName;
                final String receiver = String.format("%s%s%s",
                        recordInfo.callerNumberCC,
                        recordInfo.callerNumberAC,
                        recordInfo.callerNumberRM);
                final long objectId = recordInfo.recordingId;
                final String url = recordInfo.url;

                TZLog.i("ChatVoicemailMgr",
                        String.format("get voice mail,sender:%s,receiver:%s,objectId:%d", sender, receiver, objectId));

                // An objectId of 0 is treated as an error reply.
                if (sender != null && receiver != null && objectId != 0) {
                    synchronized (this) {
                        requestingIds.remove(String.valueOf(objectId));
                    }

                    // If no stored message matches, parseM3u8 receives null and returns at once,
                    // so nothing is downloaded.
                    DtSmsVoicemailMessage voicemailMsg = findMessageByRecordingId(objectId);
                    if (voicemailMsg != null) {
                        voicemailMsg.setUrl(url);
                    }

                    VoicemailCallback callback = new VoicemailCallback();
                    VoicemailM3u8Manager.getInstance().parseM3u8(voicemailMsg, callback);
                } else {
                    TZLog.e("ChatVoicemailMgr", "onResignVoicemailRecordURLResponse...response error.");
                }
            } else {
                TZLog.i("ChatVoicemailMgr", "onResignVoicemailRecordURLResponse...recordInfo == null");
            }
        } else if (response.getErrCode() == 501) {
            TZLog.e("ChatVoicemailMgr", "onResignVoicemailRecordURLResponse...recording not found.");
        } else if (response.getErrCode() == 1) {
            TZLog.e("ChatVoicemailMgr", "onResignVoicemailRecordURLResponse...parameter invalid");
        }
    }
}
