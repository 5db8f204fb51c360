package app.data.setting;

/**
 * Posted when the delivery result of a sent SMS arrives: the result code, the sender id of the
 * original message and the id the server gave the message.
 */
public class SmsResultEvent {
    public int result;
    public String senderId;
    public String returnMsgId;

    public SmsResultEvent(int result, String senderId, String returnMsgId) {
        this.result = result;
        this.senderId = senderId;
        this.returnMsgId = returnMsgId;
    }

    public int getResult() {
        return result;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getReturnMsgId() {
        return returnMsgId;
    }
}
