package me.elrania.app.im.datatype.backup;

import java.util.ArrayList;

import com.google.gson.Gson;

import app.conversation.ConversationMember;

/**
 * One conversation header with up to a chunk of its messages (each a MessageForBackup JSON text),
 * as written to a backup file.
 */
public class ConversationForBackup {
    public String conversation_type;
    public String is_invalid;
    public String is_group;
    public String user_count;
    public String group_version;
    public String my_number;
    public String other_number;
    public String user_id;
    public ArrayList<ConversationMember> buddys;
    public ArrayList<String> msgs;

    public String toJson() {
        return new Gson().toJson(this);
    }

    public void fromJson(String json) {
        ConversationForBackup o = new Gson().fromJson(json, ConversationForBackup.class);
        if (o == null) {
            return;
        }
        conversation_type = o.conversation_type;
        is_invalid = o.is_invalid;
        is_group = o.is_group;
        user_count = o.user_count;
        group_version = o.group_version;
        my_number = o.my_number;
        other_number = o.other_number;
        user_id = o.user_id;
        buddys = o.buddys;
        msgs = o.msgs;
    }

    @Override
    public String toString() {
        return "conversation_type=" + conversation_type + " is_group=" + is_group + " my_number=" + my_number
                + " other_number=" + other_number + " user_id=" + user_id
                + " msgs=" + (msgs == null ? 0 : msgs.size());
    }
}
