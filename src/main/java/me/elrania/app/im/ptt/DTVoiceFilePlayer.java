package me.elrania.app.im.ptt;

import app.ptt.VoicePlayerListener;

/**
 * Player of a voice message whose whole file is on the device. Besides the state listener it has a
 * completion listener, told when the file has been played to its end.
 */
public class DTVoiceFilePlayer extends DTVoicePlayer {
    public VoicePlayerListener filePlayerListener;

    public DTVoiceFilePlayer(String filePath, int duration, String voiceMessageId, String voiceSenderId,
                             String conversationUserId) {
        super(filePath, duration, voiceMessageId, voiceSenderId, conversationUserId);
    }

    public void setDTVoiceFilePlayerListener(VoicePlayerListener listener) {
        this.filePlayerListener = listener;
    }

    @Override
    protected void onPlaybackCompleted() {
        VoicePlayerListener listener = filePlayerListener;
        super.onPlaybackCompleted();
        if (listener != null) {
            listener.onPlayerCompleted(this);
        }
    }

    @Override
    public void release() {
        super.release();
        filePlayerListener = null;
    }
}
