package me.syvovik.app.im.datatype.message;

import me.syvovik.app.im.datatype.enums.VoiceMessageWaveState;

/**
 * A push-to-talk voice message: the talk session and stream it is recorded in, the voice object on
 * the server, the local file, its length in milliseconds and how far it has arrived.
 */
public class DtVoiceMessage extends DTMessage {

    private static final long serialVersionUID = 1L;

    /** Voice message state once every voice object has arrived and the file is complete. */
    public static final int VOICE_MESSAGE_STATE_DATA_READY = 2;

    private long sessionId;
    private long streamId;
    private long voiceObjectId;
    private String voiceFilePath;
    private int duration;
    private int voiceMessageState;
    private boolean isForwarded;
    private int remainPlayingTime;
    private VoiceMessageWaveState voiceMessageWaveState;

    public DtVoiceMessage() {
        setMsgType(9);
    }

    public long getSessionId() {
        return sessionId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public long getStreamId() {
        return streamId;
    }

    public void setStreamId(long streamId) {
        this.streamId = streamId;
    }

    public long getVoiceObjectId() {
        return voiceObjectId;
    }

    public void setVoiceObjectId(long voiceObjectId) {
        this.voiceObjectId = voiceObjectId;
    }

    public String getVoiceFilePath() {
        return voiceFilePath;
    }

    public void setVoiceFilePath(String voiceFilePath) {
        this.voiceFilePath = voiceFilePath;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getVoiceMessageState() {
        return voiceMessageState;
    }

    public void setVoiceMessageState(int voiceMessageState) {
        this.voiceMessageState = voiceMessageState;
    }

    public boolean isVoiceMessageDataReady() {
        return voiceMessageState == VOICE_MESSAGE_STATE_DATA_READY;
    }

    public boolean getIsForwarded() {
        return isForwarded;
    }

    public void setIsForwarded(boolean isForwarded) {
        this.isForwarded = isForwarded;
    }

    /** Time left to play; the whole duration until playing has started. */
    public int getRemainPlayingTime() {
        return remainPlayingTime > 0 ? remainPlayingTime : duration;
    }

    public void setRemainPlayingTime(int remainPlayingTime) {
        this.remainPlayingTime = remainPlayingTime;
    }

    public VoiceMessageWaveState getVoiceMessageWaveState() {
        return voiceMessageWaveState;
    }

    public void setVoiceMessageWaveState(VoiceMessageWaveState voiceMessageWaveState) {
        this.voiceMessageWaveState = voiceMessageWaveState;
    }

    @Override
    public String toString() {
        return super.toString() + " sessionId=" + sessionId + " streamId=" + streamId + " voiceObjectId="
                + voiceObjectId + " voiceFilePath=" + voiceFilePath + " duration=" + duration
                + " voiceMessageState=" + voiceMessageState + " isForwarded=" + isForwarded;
    }
}
