package me.syvovik.app.im.datatype.message;

/**
 * Announces that every voice object of a voice message has been stored, and how many there are.
 */
public class DtVoiceObjectEndMessage extends DTMessage {

    private static final long serialVersionUID = 1L;

    private long voiceMessageId;
    private int voiceObjectCount;

    public long getVoiceMessageId() {
        return voiceMessageId;
    }

    public void setVoiceMessageId(long voiceMessageId) {
        this.voiceMessageId = voiceMessageId;
    }

    public int getVoiceObjectCount() {
        return voiceObjectCount;
    }

    public void setVoiceObjectCount(int voiceObjectCount) {
        this.voiceObjectCount = voiceObjectCount;
    }

    @Override
    public String toString() {
        return super.toString() + " voiceMessageId=" + voiceMessageId + " voiceObjectCount=" + voiceObjectCount;
    }
}
