package me.elrania.app.im.datatype.backup;

import com.google.gson.Gson;

/**
 * One message as written to a backup file; every value is kept as text.
 */
public class MessageForBackup {
    public String msg_type;
    public String chat_type;
    public String target_user_id;
    public String sequence_id;
    public String conversation_type;
    public String create_time;
    public String read_time;
    public String msg_id;
    public String text;
    public String sent_user_id;
    public String is_sync;
    public String is_read;
    public String msg_state;
    public String broadcast_receive_info;
    public String is_group;
    public String to_number;
    public String from_number;
    public String small_clip_object_id;
    public String small_clip_object_path;
    public String small_clip_object_size;
    public String big_clip_object_id;
    public String big_clip_object_path;
    public String big_clip_object_size;
    public String sms_html_link_url;
    public String sms_content_url;
    public String sms_thumbnail_url;
    public String voice_mail_call_session_id;
    public String voice_msg_object_id;
    public String voice_duration;

    public String toJson() {
        return new Gson().toJson(this);
    }

    public void fromJson(String json) {
        MessageForBackup o = new Gson().fromJson(json, MessageForBackup.class);
        if (o == null) {
            return;
        }
        msg_type = o.msg_type;
        chat_type = o.chat_type;
        target_user_id = o.target_user_id;
        sequence_id = o.sequence_id;
        conversation_type = o.conversation_type;
        create_time = o.create_time;
        read_time = o.read_time;
        msg_id = o.msg_id;
        text = o.text;
        sent_user_id = o.sent_user_id;
        is_sync = o.is_sync;
        is_read = o.is_read;
        msg_state = o.msg_state;
        broadcast_receive_info = o.broadcast_receive_info;
        is_group = o.is_group;
        to_number = o.to_number;
        from_number = o.from_number;
        small_clip_object_id = o.small_clip_object_id;
        small_clip_object_path = o.small_clip_object_path;
        small_clip_object_size = o.small_clip_object_size;
        big_clip_object_id = o.big_clip_object_id;
        big_clip_object_path = o.big_clip_object_path;
        big_clip_object_size = o.big_clip_object_size;
        sms_html_link_url = o.sms_html_link_url;
        sms_content_url = o.sms_content_url;
        sms_thumbnail_url = o.sms_thumbnail_url;
        voice_mail_call_session_id = o.voice_mail_call_session_id;
        voice_msg_object_id = o.voice_msg_object_id;
        voice_duration = o.voice_duration;
    }

    @Override
    public String toString() {
        return toJson();
    }
}
