package me.elrania.app.im.history;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

import me.elrania.app.im.call.recording.CallRecordingItem;
import me.elrania.app.im.chat.voicemail.DtSmsVoicemailMessage;

/**
 * One call of the call history: with whom (the call id, a user id or a phone number), when and
 * how long, its kind and motion, the private number it went to, whether it was read, and its
 * voicemail, recordings and group participants.
 */
public class CallRecord implements Serializable {
    private static final long serialVersionUID = 1L;

    private String callId;
    private String callSessionId;
    private String transactionId;
    private String toGaldeRiaNumber;
    private String forwardCallToNumber;
    private CallMotion callMotion = CallMotion.UNDEFINED;
    private int callType;
    private long startTime;
    private long endTime;
    private long durationTime;
    private int isRead;
    private boolean groupCall;
    private boolean voiceMail;
    private int recordingCount;
    /** The phone-book type of the number (home, mobile, ...), 0 when not known yet. */
    private int phoneType;
    private transient DtSmsVoicemailMessage voicemailMessage;
    private ArrayList<CallParticipantRecord> callParticipantRecords;
    private ArrayList<CallRecordingItem> callRecordingItemList;

    public String getCallId() {
        return callId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public String getCallSessionId() {
        return callSessionId;
    }

    public void setCallSessionId(String callSessionId) {
        this.callSessionId = callSessionId;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getToGaldeRiaNumber() {
        return toGaldeRiaNumber;
    }

    public void setToGaldeRiaNumber(String toGaldeRiaNumber) {
        this.toGaldeRiaNumber = toGaldeRiaNumber;
    }

    public String getForwardCallToNumber() {
        return forwardCallToNumber;
    }

    public void setForwardCallToNumber(String forwardCallToNumber) {
        this.forwardCallToNumber = forwardCallToNumber;
    }

    public CallMotion getCallMotion() {
        return callMotion;
    }

    public void setCallMotion(CallMotion callMotion) {
        this.callMotion = callMotion;
    }

    public int getCallType() {
        return callType;
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /** The call's length in seconds. */
    public long getDurationTime() {
        return durationTime;
    }

    public void setDurationTime(Long durationTime) {
        this.durationTime = durationTime == null ? 0 : durationTime;
    }

    /** 1 once the user has seen the call, 0 before. */
    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public boolean isGroupCall() {
        return groupCall;
    }

    public void setGroupCall(boolean groupCall) {
        this.groupCall = groupCall;
    }

    public boolean hasVoiceMail() {
        return voiceMail;
    }

    public void setVoiceMail(boolean voiceMail) {
        this.voiceMail = voiceMail;
    }

    public int getRecordingCount() {
        return recordingCount;
    }

    public void setRecordingCount(int recordingCount) {
        this.recordingCount = recordingCount;
    }

    public int getPhoneType() {
        return phoneType;
    }

    public void setPhoneType(int phoneType) {
        this.phoneType = phoneType;
    }

    public DtSmsVoicemailMessage getVoicemailMessage() {
        return voicemailMessage;
    }

    public void setVoicemailMessage(DtSmsVoicemailMessage voicemailMessage) {
        this.voicemailMessage = voicemailMessage;
    }

    public ArrayList<CallParticipantRecord> getCallParticipantRecords() {
        return callParticipantRecords;
    }

    public void setmCallParticipantRecords(ArrayList<CallParticipantRecord> records) {
        this.callParticipantRecords = records;
    }

    public void addCallParticipantRecord(CallParticipantRecord record) {
        if (callParticipantRecords == null) {
            callParticipantRecords = new ArrayList<CallParticipantRecord>();
        }
        callParticipantRecords.add(record);
    }

    /** The newest record of the user's joining, or null when the user never joined. */
    public CallParticipantRecord getCallParticipantRecordByUserId(long userId) {
        if (callParticipantRecords == null) {
            return null;
        }
        String id = String.valueOf(userId);
        for (int i = callParticipantRecords.size() - 1; i >= 0; i--) {
            if (id.equals(callParticipantRecords.get(i).getUserId())) {
                return callParticipantRecords.get(i);
            }
        }
        return null;
    }

    public ArrayList<CallRecordingItem> getCallRecordingItemList() {
        return callRecordingItemList;
    }

    public void setCallRecordingItemList(ArrayList<CallRecordingItem> list) {
        this.callRecordingItemList = list;
    }

    /** The record as JSON, as backups carry it. */
    public JSONObject jsonRepresentation() {
        JSONObject json = new JSONObject();
        try {
            json.put("callId", callId);
            json.put("callSessionId", callSessionId);
            json.put("transactionId", transactionId);
            json.put("toGaldeRiaNumber", toGaldeRiaNumber);
            json.put("forwardCallToNumber", forwardCallToNumber);
            json.put("callMotion", callMotion == null ? CallMotion.UNDEFINED.ordinal() : callMotion.ordinal());
            json.put("callType", callType);
            json.put("startTime", startTime);
            json.put("endTime", endTime);
            json.put("durationTime", durationTime);
            json.put("isRead", isRead);
            json.put("groupCall", groupCall);
            json.put("voiceMail", voiceMail);
            json.put("recordingCount", recordingCount);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    @Override
    public String toString() {
        return jsonRepresentation().toString();
    }

    /** Adds one participant's join and leave times to a group call's record. */
    public void addCallParticipantRecord(CallParticipantRecord record) {
        if (record == null) {
            return;
        }
        if (callParticipantRecords == null) {
            callParticipantRecords = new ArrayList<CallParticipantRecord>();
        }
        callParticipantRecords.add(record);
    }

    /** The latest record of the participant, or null. */
    public CallParticipantRecord getCallParticipantRecordByUserId(long userId) {
        if (callParticipantRecords == null) {
            return null;
        }
        String id = String.valueOf(userId);
        for (int i = callParticipantRecords.size() - 1; i >= 0; i--) {
            CallParticipantRecord record = callParticipantRecords.get(i);
            if (record != null && id.equals(record.getUserId())) {
                return record;
            }
        }
        return null;
    }
}
