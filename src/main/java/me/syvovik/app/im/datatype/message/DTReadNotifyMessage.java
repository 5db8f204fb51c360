package me.syvovik.app.im.datatype.message;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Tells the sender of messages that they were read: one entry for each message.
 */
public class DTReadNotifyMessage extends DTMessage {

    private static final long serialVersionUID = 1L;

    private ArrayList<MsgReadNotifyInfo> msgReadNofityInfoList;

    public ArrayList<MsgReadNotifyInfo> getMsgReadNofityInfoList() {
        return msgReadNofityInfoList;
    }

    public void setMsgReadNofityInfoList(ArrayList<MsgReadNotifyInfo> msgReadNofityInfoList) {
        this.msgReadNofityInfoList = msgReadNofityInfoList;
    }

    /**
     * A message that was read: its id and its sender.
     */
    public static class MsgReadNotifyInfo implements Serializable {

        private static final long serialVersionUID = 1L;

        private String msgId;
        private String senderId;

        public String getMsgId() {
            return msgId;
        }

        public void setMsgId(String msgId) {
            this.msgId = msgId;
        }

        public String getSenderId() {
            return senderId;
        }

        public void setSenderId(String senderId) {
            this.senderId = senderId;
        }

        @Override
        public String toString() {
            return "MsgReadNotifyInfo{" + "msgId=" + msgId + ", senderId=" + senderId + "}";
        }
    }

    @Override
    public String toString() {
        return "DTReadNotifyMessage{" + "msgReadNofityInfoList=" + msgReadNofityInfoList
                + "}" + " " + super.toString();
    }
}
