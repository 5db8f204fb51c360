package me.elrania.app.im.history;

import java.io.Serializable;
import java.util.ArrayList;

import app.conversation.Conversation;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtVoiceMessage;

/**
 * One row of the history list: the latest call with a person on one day (its record, with the
 * day's calls counted), or a chat message shown among the calls.
 */
public class HistoryCallItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private CallRecord callRecord;
    private ArrayList<CallRecord> callRecords;
    private transient DTMessage message;
    private transient Conversation conversation;
    private String itemKey;
    private String displayName;
    private String title;
    private int callCount;
    private int totalCount;
    private int unreadCount;
    private int missedCount;
    private boolean hasVoiceMail;
    private boolean hasRecording;
    private boolean selected;
    private boolean editing;

    public CallRecord getCallRecord() {
        return callRecord;
    }

    public void setCallRecord(CallRecord callRecord) {
        this.callRecord = callRecord;
    }

    public ArrayList<CallRecord> getCallRecords() {
        return callRecords;
    }

    public void setCallRecords(ArrayList<CallRecord> callRecords) {
        this.callRecords = callRecords;
    }

    public DTMessage getMessage() {
        return message;
    }

    public void setMessage(DTMessage message) {
        this.message = message;
    }

    public DTMessage getChatMessage() {
        return message;
    }

    public boolean isChatItem() {
        return message != null;
    }

    public boolean isVoiceMessage() {
        return message instanceof DtVoiceMessage;
    }

    public Conversation getConversation() {
        return conversation;
    }

    public void setConversation(Conversation conversation) {
        this.conversation = conversation;
    }

    public boolean hasConversation() {
        return conversation != null;
    }

    public String getItemKey() {
        return itemKey;
    }

    public void setItemKey(String itemKey) {
        this.itemKey = itemKey;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /** The title shown for the row: its own title, else the name, else the call id. */
    public String getTitle() {
        if (title != null && !title.isEmpty()) {
            return title;
        }
        if (displayName != null && !displayName.isEmpty()) {
            return displayName;
        }
        return callRecord == null ? "" : callRecord.getCallId();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getCallCount() {
        return callCount;
    }

    public void setCallCount(int callCount) {
        this.callCount = callCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    /** The unread missed calls of the row. */
    public int getMissedCount() {
        return missedCount;
    }

    public void setMissedReadCount(int missedCount) {
        this.missedCount = missedCount;
    }

    public boolean hasVoiceMail() {
        return hasVoiceMail;
    }

    public boolean hasVoicemail() {
        return hasVoiceMail;
    }

    public void setHasVoiceMail(boolean hasVoiceMail) {
        this.hasVoiceMail = hasVoiceMail;
    }

    public boolean hasRecording() {
        return hasRecording;
    }

    public void setHasRecording(boolean hasRecording) {
        this.hasRecording = hasRecording;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isEditing() {
        return editing;
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    public int getCallType() {
        return callRecord == null ? 0 : callRecord.getCallType();
    }

    public boolean isGroupCall() {
        return callRecord != null && callRecord.isGroupCall();
    }

    public CallMotion getCallMotion() {
        return callRecord == null ? CallMotion.UNDEFINED : callRecord.getCallMotion();
    }
}
