package app.im.base.core.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.callhistory.db.DatabaseHelper;
import app.callhistory.db.DbMessageManager;

import java.util.ArrayList;

import me.syvovik.app.im.datatype.message.DTMessage;

/**
 * Reads all stored messages of one kind across conversations, for the storage screen: photo
 * messages (types 2, 17 and 91), video messages (6, 19 and 92) and voice messages (9 and 336).
 * Must run off the main thread; the list is empty when nothing matches.
 */
public class MessageQueryUtil {
    public static final int[] PHOTO_TYPES = {2, 17, 91};
    public static final int[] VIDEO_TYPES = {6, 19, 92};
    public static final int[] VOICE_TYPES = {9, 336};

    public static ArrayList<DTMessage> getPhotoMessages() {
        return getMessagesOfTypes(PHOTO_TYPES);
    }

    public static ArrayList<DTMessage> getVideoMessages() {
        return getMessagesOfTypes(VIDEO_TYPES);
    }

    public static ArrayList<DTMessage> getVoiceMessages() {
        return getMessagesOfTypes(VOICE_TYPES);
    }

    public static ArrayList<DTMessage> getMessagesOfTypes(int[] types) {
        ArrayList<DTMessage> messages = new ArrayList<DTMessage>();
        StringBuilder sql = new StringBuilder("select * from dt_message where type in (");
        String[] args = new String[types.length];
        for (int i = 0; i < types.length; i++) {
            sql.append(i == 0 ? "?" : ",?");
            args[i] = String.valueOf(types[i]);
        }
        sql.append(")");
        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        Cursor cursor = db.rawQuery(sql.toString(), args);
        if (cursor == null) {
            return messages;
        }
        try {
            while (cursor.moveToNext()) {
                messages.add(DbMessageManager.createMessageFromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return messages;
    }
}
