package me.elrania.app.im.datatype.backup;

import java.util.ArrayList;

import com.google.gson.Gson;

import me.elrania.app.im.history.CallParticipantRecord;

/**
 * One call record as written to a backup file; every value is kept as text.
 */
public class CallForBackup {
    public String call_record_type;
    public String phone_type;
    public String caller_id;
    public String target_id;
    public String call_session_id;
    public String start_time;
    public String end_time;
    public String is_group_call;
    public String is_read;
    public String transaction_id;
    public String has_voicemail;
    public String recording_count;
    public ArrayList<CallParticipantRecord> participaints;

    public String toJson() {
        return new Gson().toJson(this);
    }

    public void fromJson(String json) {
        CallForBackup o = new Gson().fromJson(json, CallForBackup.class);
        if (o == null) {
            return;
        }
        call_record_type = o.call_record_type;
        phone_type = o.phone_type;
        caller_id = o.caller_id;
        target_id = o.target_id;
        call_session_id = o.call_session_id;
        start_time = o.start_time;
        end_time = o.end_time;
        is_group_call = o.is_group_call;
        is_read = o.is_read;
        transaction_id = o.transaction_id;
        has_voicemail = o.has_voicemail;
        recording_count = o.recording_count;
        participaints = o.participaints;
    }

    @Override
    public String toString() {
        return toJson();
    }
}
