package me.syvovik.app.im.datatype.message;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import me.elrania.app.im.datatype.message.DTBroadcastReadUserInfo;

/**
 * Base of every chat and signalling message: ids, conversation, sender, content, times and the
 * read, state and sync flags stored with it.
 */
public class DTMessage implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    /** Message types from this value up are local tips, never sent to the server. */
    public static final int TIP_MESSAGE_TYPE_BASE = 0x100000;

    private int msgSqlId;
    private String msgId;
    private int msgType;
    private String senderId;
    private int msgSenderType;
    private String conversationId;
    private String conversationUserId;
    private int conversationType;
    private boolean groupChat;
    private int groupVersion;
    private String content;
    private long msgTimestamp;
    private long msgTime;
    private long msgReadTime;
    private int isRead;
    private boolean readNotifySent;
    private int msgState;
    private int msgFlag;
    private int msgIsSync;
    private boolean offline;
    private boolean atUser;
    private boolean deleteForever;
    private int pushMsgType;
    private DtMessageSenderInfo messageSenderInfo;

    /** Members of a broadcast group who have read this message; kept in the reserved5 column. */
    public transient ArrayList<DTBroadcastReadUserInfo> broadcastReadUsers;

    public DTMessage() {
    }

    public int getMsgSqlId() {
        return msgSqlId;
    }

    public void setMsgSqlId(int msgSqlId) {
        this.msgSqlId = msgSqlId;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public int getMsgSenderType() {
        return msgSenderType;
    }

    public void setMsgSenderType(int msgSenderType) {
        this.msgSenderType = msgSenderType;
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getConversationUserId() {
        return conversationUserId;
    }

    public void setConversationUserId(String conversationUserId) {
        this.conversationUserId = conversationUserId;
    }

    public int getConversationType() {
        return conversationType;
    }

    public void setConversationType(int conversationType) {
        this.conversationType = conversationType;
    }

    public boolean isGroupChat() {
        return groupChat;
    }

    public void setGroupChat(boolean groupChat) {
        this.groupChat = groupChat;
    }

    public int getGroupVersion() {
        return groupVersion;
    }

    public void setGroupVersion(int groupVersion) {
        this.groupVersion = groupVersion;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getMsgTimestamp() {
        return msgTimestamp;
    }

    public void setMsgTimestamp(long msgTimestamp) {
        this.msgTimestamp = msgTimestamp;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public long getMsgReadTime() {
        return msgReadTime;
    }

    public void setMsgReadTime(long msgReadTime) {
        this.msgReadTime = msgReadTime;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    /** The read flag as stored in the isRead column. */
    public int getIsReadFlag() {
        return isRead;
    }

    public void setIsReadFlag(int isReadFlag) {
        this.isRead = isReadFlag;
    }

    public boolean isReadNotifySent() {
        return readNotifySent;
    }

    public void setReadNotifySent(boolean readNotifySent) {
        this.readNotifySent = readNotifySent;
    }

    public int getMsgState() {
        return msgState;
    }

    public void setMsgState(int msgState) {
        this.msgState = msgState;
    }

    public int getMsgFlag() {
        return msgFlag;
    }

    public void setMsgFlag(int msgFlag) {
        this.msgFlag = msgFlag;
    }

    public int getMsgIsSync() {
        return msgIsSync;
    }

    public void setMsgIsSync(int msgIsSync) {
        this.msgIsSync = msgIsSync;
    }

    public boolean isOffline() {
        return offline;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    public boolean isOnlineMessage() {
        return !offline;
    }

    public boolean isAtUser() {
        return atUser;
    }

    public void setAtUser(boolean atUser) {
        this.atUser = atUser;
    }

    public boolean isDeleteForever() {
        return deleteForever;
    }

    public void setDeleteForever(boolean deleteForever) {
        this.deleteForever = deleteForever;
    }

    /** The load hint (1048589) or unread hint (1048590) the chat list puts over the messages it loaded. */
    public boolean isUnloadMSG() {
        return msgType == 1048589 || msgType == 1048590;
    }

    /** The kind of push notification the message is sent with. */
    public int getPushMsgType() {
        return pushMsgType;
    }

    public void setPushMsgType(int pushMsgType) {
        this.pushMsgType = pushMsgType;
    }

    public DtMessageSenderInfo getMessageSenderInfo() {
        return messageSenderInfo;
    }

    public void setMessageSenderInfo(DtMessageSenderInfo messageSenderInfo) {
        this.messageSenderInfo = messageSenderInfo;
    }

    public boolean isTipMessage() {
        return msgType >= TIP_MESSAGE_TYPE_BASE;
    }

    /** A message that fails to deliver is queued to be sent again; local tips are not. */
    public boolean needResentIfDeliverFailed() {
        return !isTipMessage();
    }

    /** True when the sender is this user, given as user number or as a second id of the user. */
    public boolean isSentMsg(String userId, String otherId) {
        return senderId != null && (senderId.equals(userId) || senderId.equals(otherId));
    }

    public boolean isSentBySelf(String userId, String otherId) {
        return isSentMsg(userId, otherId);
    }

    /** Tip messages are made on this device; they are not synced to other devices. */
    public boolean isSentByLocal() {
        return isTipMessage();
    }

    /** JSON array of the readers, as kept in the reserved5 column; null when there are none. */
    public String broadcastReadUserToString() {
        if (broadcastReadUsers == null || broadcastReadUsers.isEmpty()) {
            return null;
        }
        JSONArray array = new JSONArray();
        try {
            for (DTBroadcastReadUserInfo info : broadcastReadUsers) {
                array.put(info.toJson());
            }
        } catch (JSONException e) {
            return null;
        }
        return array.toString();
    }

    /** Reads the readers back from the text broadcastReadUserToString wrote. */
    public void buildBroadcastReadUsers(String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        try {
            JSONArray array = new JSONArray(text);
            ArrayList<DTBroadcastReadUserInfo> users = new ArrayList<DTBroadcastReadUserInfo>();
            for (int i = 0; i < array.length(); i++) {
                users.add(DTBroadcastReadUserInfo.fromJson(array.getJSONObject(i)));
            }
            broadcastReadUsers = users;
        } catch (JSONException e) {
            broadcastReadUsers = null;
        }
    }

    /** A shallow copy, for handling a message as another kind of the same message. */
    @Override
    public DTMessage clone() {
        try {
            return (DTMessage) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /** Two messages are the same message when sender and message id match. */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DTMessage)) {
            return false;
        }
        DTMessage other = (DTMessage) o;
        return msgId != null && msgId.equals(other.msgId)
                && (senderId == null ? other.senderId == null : senderId.equals(other.senderId));
    }

    @Override
    public int hashCode() {
        int h = msgId == null ? 0 : msgId.hashCode();
        return 31 * h + (senderId == null ? 0 : senderId.hashCode());
    }

    @Override
    public String toString() {
        return "msgType=" + msgType + " msgId=" + msgId + " senderId=" + senderId
                + " conversationId=" + conversationId + " conversationUserId=" + conversationUserId
                + " conversationType=" + conversationType + " groupChat=" + groupChat
                + " msgTimestamp=" + msgTimestamp + " msgState=" + msgState + " isRead=" + isRead
                + " msgFlag=" + msgFlag + " offline=" + offline;
    }
}
