package app.data.setting;

/**
 * Posted when the voice message of this sender and message id stops playing.
 */
public class VoicePlayStoppedEvent {
    public String senderId;
    public String messageId;

    public VoicePlayStoppedEvent(String senderId, String messageId) {
        this.senderId = senderId;
        this.messageId = messageId;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getMessageId() {
        return messageId;
    }
}
