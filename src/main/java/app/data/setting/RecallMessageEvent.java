package app.data.setting;

/**
 * Posted when a message has been recalled by its sender: the recalled message's id and the id of
 * the user who recalled it.
 */
public class RecallMessageEvent {
    public String messageId;
    public String fromId;

    public RecallMessageEvent(String messageId, String fromId) {
        this.messageId = messageId;
        this.fromId = fromId;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getFromId() {
        return fromId;
    }
}
