package me.syvovik.app.im.datatype.message;

/**
 * Announces one stored voice object of a voice message.
 */
public class DtVoiceObjectMessage extends DTMessage {

    private static final long serialVersionUID = 1L;

    private long voiceMessageId;
    private long voiceObjectId;

    public long getVoiceMessageId() {
        return voiceMessageId;
    }

    public void setVoiceMessageId(long voiceMessageId) {
        this.voiceMessageId = voiceMessageId;
    }

    public long getVoiceObjectId() {
        return voiceObjectId;
    }

    public void setVoiceObjectId(long voiceObjectId) {
        this.voiceObjectId = voiceObjectId;
    }

    @Override
    public String toString() {
        return super.toString() + " voiceMessageId=" + voiceMessageId + " voiceObjectId=" + voiceObjectId;
    }
}
