package me.syvovik.app.im.datatype.message;

/**
 * Tells the receivers that the voice message is complete and how long it is, in milliseconds.
 */
public class DtVoiceEndMessage extends DTMessage {

    private static final long serialVersionUID = 1L;

    private long voiceMessageId;
    private int voiceDuration;

    public DtVoiceEndMessage() {
        setMsgType(279);
    }

    public long getVoiceMessageId() {
        return voiceMessageId;
    }

    public void setVoiceMessageId(long voiceMessageId) {
        this.voiceMessageId = voiceMessageId;
    }

    public int getDuration() {
        return voiceDuration;
    }

    public void setVoiceDuration(int voiceDuration) {
        this.voiceDuration = voiceDuration;
    }

    @Override
    public String toString() {
        return super.toString() + " voiceMessageId=" + voiceMessageId + " voiceDuration=" + voiceDuration;
    }
}
