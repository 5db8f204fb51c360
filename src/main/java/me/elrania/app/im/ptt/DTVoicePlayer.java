package me.elrania.app.im.ptt;

import android.media.AudioManager;
import android.media.MediaPlayer;

import app.ptt.VoicePlayerListener;
import app.util.AudioUtility;
import me.syvovik.app.im.log.TZLog;

/**
 * Plays one voice message's file and keeps its play state. The listener hears pauses, stops and
 * errors; a playback that runs to its end is reported through onPlaybackCompleted.
 */
public class DTVoicePlayer {
    private static final String TAG = "DTVoicePlayer";

    public enum VoicePlayerState {
        PLAY,
        PAUSE,
        STOP
    }

    public String filePath;
    public int duration;
    public String voiceMessageId;
    public String voiceSenderId;
    public String conversationUserId;
    public VoicePlayerState state = VoicePlayerState.STOP;
    public VoicePlayerListener listener;
    public MediaPlayer mediaPlayer;

    public DTVoicePlayer(String filePath, int duration, String voiceMessageId, String voiceSenderId,
                         String conversationUserId) {
        this.filePath = filePath;
        this.duration = duration;
        this.voiceMessageId = voiceMessageId;
        this.voiceSenderId = voiceSenderId;
        this.conversationUserId = conversationUserId;
    }

    public void setListener(VoicePlayerListener listener) {
        this.listener = listener;
    }

    public VoicePlayerState getVoicePlayerState() {
        return state;
    }

    public String getVoiceMessageId() {
        return voiceMessageId;
    }

    public String getVoiceSenderId() {
        return voiceSenderId;
    }

    public String getConversaitonUsreId() {
        return conversationUserId;
    }

    /** Starts from the beginning of the file. */
    public void play() {
        releaseMediaPlayer();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioUtility.isSpeakerOn() ? AudioManager.STREAM_MUSIC : AudioManager.STREAM_VOICE_CALL);
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    state = VoicePlayerState.STOP;
                    releaseMediaPlayer();
                    onPlaybackCompleted();
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    TZLog.e(TAG, "play error what=" + what + " extra=" + extra + " file=" + filePath);
                    state = VoicePlayerState.STOP;
                    releaseMediaPlayer();
                    if (listener != null) {
                        listener.onPlayerError(DTVoicePlayer.this);
                    }
                    return true;
                }
            });
            mediaPlayer.prepare();
            mediaPlayer.start();
            state = VoicePlayerState.PLAY;
        } catch (Exception e) {
            TZLog.e(TAG, "play failed file=" + filePath + " " + e);
            state = VoicePlayerState.STOP;
            releaseMediaPlayer();
            if (listener != null) {
                listener.onPlayerError(this);
            }
        }
    }

    public void pause() {
        if (state != VoicePlayerState.PLAY) {
            return;
        }
        if (mediaPlayer != null) {
            try {
                mediaPlayer.pause();
            } catch (IllegalStateException e) {
                TZLog.e(TAG, "pause failed " + e);
            }
        }
        state = VoicePlayerState.PAUSE;
        if (listener != null) {
            listener.onPlayerPaused(this);
        }
    }

    public void resume() {
        if (state != VoicePlayerState.PAUSE) {
            return;
        }
        if (mediaPlayer == null) {
            play();
            return;
        }
        try {
            mediaPlayer.start();
            state = VoicePlayerState.PLAY;
        } catch (IllegalStateException e) {
            TZLog.e(TAG, "resume failed " + e);
            play();
        }
    }

    public void stop() {
        if (state == VoicePlayerState.STOP) {
            return;
        }
        state = VoicePlayerState.STOP;
        releaseMediaPlayer();
        if (listener != null) {
            listener.onPlayerStopped(this);
        }
    }

    public void release() {
        state = VoicePlayerState.STOP;
        releaseMediaPlayer();
        listener = null;
    }

    /** The file was played to its end. */
    protected void onPlaybackCompleted() {
        if (listener != null) {
            listener.onPlayerStopped(this);
        }
    }

    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.release();
            } catch (Exception e) {
                TZLog.e(TAG, "release failed " + e);
            }
            mediaPlayer = null;
        }
    }
}
