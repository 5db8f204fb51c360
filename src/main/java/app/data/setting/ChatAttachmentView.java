package app.data.setting;

/**
 * Playback tick of a voice message: the seconds played so far, and whose message it is.
 */
public class ChatAttachmentView {
    public int duration;
    public String senderId;
    public String messageId;

    public ChatAttachmentView(int duration, String senderId, String messageId) {
        this.duration = duration;
        this.senderId = senderId;
        this.messageId = messageId;
    }

    public int getDuration() {
        return duration;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getMessageId() {
        return messageId;
    }

    /** A tick is only sent while the message plays. */
    public boolean isPlaying() {
        return true;
    }

    /** Ticks are never sent for a message queued to play next. */
    public boolean isPlayNext() {
        return false;
    }
}
