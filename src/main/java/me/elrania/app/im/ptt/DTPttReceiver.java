package me.elrania.app.im.ptt;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import app.callhistory.db.DatabaseHelper;
import app.ptt.PttSessionHandler;
import app.ptt.VoiceDownloadListener;
import me.elrania.app.im.util.DTSystemContext;
import me.syvovik.app.im.datatype.message.DtVoiceMessage;
import me.syvovik.app.im.log.TZLog;

/**
 * Receives one voice message from another user: it listens to the sender's live session while the
 * sender speaks, and downloads the whole stream from the message's content object once it is
 * known. The manager keeps receivers in a map it writes to disk, so the ids and the download state
 * are kept; the message, the listener, the session and the player are set again after loading.
 */
public class DTPttReceiver implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final String TAG = "DTPttReceiver";
    /** Longest voice message; a sender not heard from for this long has finished speaking. */
    private static final long MAX_SPEAKING_MS = 300 * 1000L;
    /** Download result: the voice data could not be fetched. */
    public static final int DOWNLOAD_FAILED = -1;

    private final String messageId;
    private final String senderId;
    private final String conversationUserId;
    private final boolean isGroup;
    private long voiceObjectId;
    private boolean senderSpeaking = true;
    private boolean voiceEndMessageReceived;
    private int senderDuration;
    private boolean downloaded;
    private boolean downloadRequested;
    private long createTime = System.currentTimeMillis();

    private transient PttSessionHandler listener;
    private transient DtVoiceMessage voiceMessage;
    private transient DTPttSession pttSession;
    private transient boolean realtimePlaying;
    private transient boolean realtimeMuted = true;
    private transient DTVoiceFilePlayer voicePlayer;
    private transient volatile boolean downloading;
    private transient Handler handler;
    private transient Runnable speakingFinishedTask;

    public DTPttReceiver(DtVoiceMessage message) {
        this(message.getMsgId(), message.getSenderId(), message.getConversationUserId(), message.isGroupChat());
        this.voiceMessage = message;
        this.voiceObjectId = message.getVoiceObjectId();
    }

    public DTPttReceiver(String voiceMsgId, String senderId, String conversationUserId, boolean isGroup) {
        this.messageId = voiceMsgId;
        this.senderId = senderId;
        this.conversationUserId = conversationUserId;
        this.isGroup = isGroup;
    }

    public void setListener(PttSessionHandler listener) {
        this.listener = listener;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getConversationUserId() {
        return conversationUserId;
    }

    public boolean isGroup() {
        return isGroup;
    }

    public DtVoiceMessage getVoiceMessage() {
        return voiceMessage;
    }

    public void setVoiceMessage(DtVoiceMessage message) {
        this.voiceMessage = message;
        if (message != null && message.getVoiceObjectId() != 0) {
            voiceObjectId = message.getVoiceObjectId();
        }
        if (listener != null && message != null) {
            listener.onReceiverVoiceMessageChanged(message);
        }
    }

    // ------------------------------------------------------------------ live session

    public void joinVoiceSession(DTPttSession session) {
        this.pttSession = session;
        this.realtimePlaying = session != null;
        this.realtimeMuted = true;
        TZLog.i(TAG, "join session " + (session != null ? session.getSessionId() : 0) + " msgId=" + messageId);
    }

    public DTPttSession getPttSession() {
        return pttSession;
    }

    /** Leaves the sender's session; the session itself stays with the manager. */
    public void stopVoiceSession() {
        realtimePlaying = false;
        realtimeMuted = true;
        pttSession = null;
    }

    public boolean isRealtimePlaying() {
        return realtimePlaying;
    }

    public boolean isRealtimePlayerMuted() {
        return realtimeMuted;
    }

    public boolean isMuted() {
        return realtimeMuted;
    }

    public void muteRealtimePlay() {
        realtimeMuted = true;
    }

    public void unmuteRealtimePlay() {
        if (realtimePlaying) {
            realtimeMuted = false;
            if (listener != null) {
                listener.onSessionInfo(messageId, senderId);
            }
        }
    }

    /** Stops the file player and listens to the live session again. */
    public void switchToRealtimePlaying() {
        stopVoicePlayer();
        if (pttSession != null) {
            realtimePlaying = true;
            realtimeMuted = false;
        }
    }

    public boolean isPlaying() {
        if (realtimePlaying && !realtimeMuted) {
            return true;
        }
        return voicePlayer != null && voicePlayer.getVoicePlayerState() == DTVoicePlayer.VoicePlayerState.PLAY;
    }

    public boolean isSenderSpeaking() {
        return senderSpeaking;
    }

    public boolean isVoiceEndMessageReceived() {
        return voiceEndMessageReceived;
    }

    /** The data comes from the content object, not from a live session. */
    public boolean isGetVoiceDataFromCdn() {
        return pttSession == null;
    }

    // ------------------------------------------------------------------ messages from the sender

    public void handleReceiveVoiceMessage(DtVoiceMessage message) {
        setVoiceMessage(message);
    }

    public void handleReceiveVoiceObject(long objectId) {
        voiceObjectId = objectId;
        if (voiceMessage != null) {
            voiceMessage.setVoiceObjectId(objectId);
        }
        if (downloadRequested && !downloaded) {
            startDownload();
        }
    }

    public void handleSenderFinishedSpeakering(int duration) {
        senderSpeaking = false;
        voiceEndMessageReceived = true;
        senderDuration = duration;
        cancelSpeakingFinishedTimer();
        if (voiceMessage != null && duration > 0) {
            voiceMessage.setDuration(duration);
        }
        if (!downloaded) {
            startDownload();
        }
    }

    /**
     * A sender still speaking after the longest message time has finished without telling: the
     * receiver then ends the message itself.
     */
    public void scheduleSpeakingFinishedTimer() {
        if (!senderSpeaking) {
            return;
        }
        cancelSpeakingFinishedTimer();
        long delay = Math.max(0, createTime + MAX_SPEAKING_MS - System.currentTimeMillis());
        speakingFinishedTask = new Runnable() {
            @Override
            public void run() {
                speakingFinishedTask = null;
                if (senderSpeaking) {
                    TZLog.i(TAG, "sender speaking time over msgId=" + messageId);
                    handleSenderFinishedSpeakering(senderDuration);
                }
            }
        };
        getHandler().postDelayed(speakingFinishedTask, delay);
    }

    private void cancelSpeakingFinishedTimer() {
        if (speakingFinishedTask != null) {
            getHandler().removeCallbacks(speakingFinishedTask);
            speakingFinishedTask = null;
        }
    }

    /** The sender withdrew the message. */
    public void cancel() {
        senderSpeaking = false;
        cancelSpeakingFinishedTimer();
        stopDownload();
        stopVoiceSession();
        stopPlay();
    }

    // ------------------------------------------------------------------ download

    /**
     * Fetches the stream from the message's content object into the voice file. Without an object
     * id yet it waits for handleReceiveVoiceObject.
     */
    public void startDownload() {
        downloadRequested = true;
        if (downloaded || downloading) {
            return;
        }
        if (voiceObjectId == 0) {
            TZLog.i(TAG, "startDownload waits for the voice object msgId=" + messageId);
            return;
        }
        downloading = true;
        final long objectId = voiceObjectId;
        final String target = getDownloadPath();
        new Thread("ptt-download") {
            @Override
            public void run() {
                final boolean ok = copy(DTPttSession.getCdnFile(objectId), new File(target));
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        onDownloadFinished(ok, target);
                    }
                });
            }
        }.start();
    }

    public void stopDownload() {
        downloadRequested = false;
        downloading = false;
    }

    private void onDownloadFinished(boolean ok, String path) {
        if (!downloading) {
            return;
        }
        downloading = false;
        if (!ok) {
            TZLog.e(TAG, "download failed msgId=" + messageId + " objectId=" + voiceObjectId);
            if (listener instanceof VoiceDownloadListener) {
                ((VoiceDownloadListener) listener).onDownloadResult(DOWNLOAD_FAILED, messageId, senderId);
            }
            return;
        }
        downloaded = true;
        if (voiceMessage != null) {
            voiceMessage.setVoiceFilePath(path);
            voiceMessage.setVoiceMessageState(DtVoiceMessage.VOICE_MESSAGE_STATE_DATA_READY);
            DatabaseHelper.getInstance().updateVoiceMessage(voiceMessage);
        }
        if (listener != null) {
            if (voiceMessage != null) {
                listener.onReceiverVoiceMessageChanged(voiceMessage);
            }
            listener.onDownloadResultSession(path, 0, messageId, senderId);
        }
    }

    private String getDownloadPath() {
        if (voiceMessage != null && voiceMessage.getVoiceFilePath() != null && voiceMessage.getVoiceFilePath().length() > 0) {
            return voiceMessage.getVoiceFilePath();
        }
        File dir = new File(DTSystemContext.getDocumentHomeFolder(), "voice");
        return new File(dir, senderId + "-" + messageId + "-voe-msg.tmp").getAbsolutePath();
    }

    private static boolean copy(File from, File to) {
        if (!from.exists()) {
            return false;
        }
        if (to.getParentFile() != null) {
            to.getParentFile().mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(from);
            out = new FileOutputStream(to);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            TZLog.e(TAG, "copy voice data failed " + e);
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                TZLog.e(TAG, "close failed " + e);
            }
        }
    }

    // ------------------------------------------------------------------ file player

    public DTVoiceFilePlayer getVoicePlayer() {
        return voicePlayer;
    }

    /** A player of the message's file as far as it has been received. */
    public DTVoiceFilePlayer createVoicePlayer() {
        String path = getDownloadPath();
        int duration = voiceMessage != null ? voiceMessage.getDuration() : senderDuration;
        voicePlayer = new DTVoiceFilePlayer(path, duration, messageId, senderId, conversationUserId);
        return voicePlayer;
    }

    public void stopVoicePlayer() {
        if (voicePlayer != null) {
            voicePlayer.stop();
            voicePlayer.release();
            voicePlayer = null;
        }
    }

    public void onVoicePlayerDestroyed(DTVoicePlayer player) {
        if (voicePlayer == player) {
            voicePlayer = null;
        }
    }

    /** Stops whatever of this message is heard. */
    public void stopPlay() {
        muteRealtimePlay();
        stopVoicePlayer();
    }

    private Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }
}
