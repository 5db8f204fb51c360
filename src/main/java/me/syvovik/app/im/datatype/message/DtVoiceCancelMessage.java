package me.syvovik.app.im.datatype.message;

/**
 * Tells the receivers that the speaker cancelled the voice message being recorded.
 */
public class DtVoiceCancelMessage extends DTMessage {

    private static final long serialVersionUID = 1L;

    private long sessionId;
    private long streamId;
    private long voiceMessageId;

    public DtVoiceCancelMessage() {
        setMsgType(278);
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

    public long getVoiceMessageId() {
        return voiceMessageId;
    }

    public void setVoiceMessageId(long voiceMessageId) {
        this.voiceMessageId = voiceMessageId;
    }

    @Override
    public String toString() {
        return super.toString() + " sessionId=" + sessionId + " streamId=" + streamId + " voiceMessageId=" + voiceMessageId;
    }
}
