package app.conversation;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

import app.callhistory.db.DatabaseHelper;
import app.callhistory.db.DbWriteThread;
import app.core.ChatManager;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;

/**
 * In-memory map from conversationId to its close-ad and private-number-SMS flags, mirrored in
 * privatenumber_sms_close_ad_table. Getters read only the map. Setters change the map at once and
 * post the row change to DbWriteThread, so the table can lag the map.
 */
public class PrivateNumberSmsCloseAdCache {
    public HashMap<String, CloseAdEntry> cache;

    private PrivateNumberSmsCloseAdCache() {
        cache = new HashMap<>();
    }

    public static PrivateNumberSmsCloseAdCache getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * The entry leaves the map immediately, but the row is deleted later on the write thread.
     */
    public void remove(final String conversationId) {
        cache.remove(conversationId);
        deleteFromDb(conversationId);
    }

    public void deleteFromDb(final String conversationId) {
        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                DatabaseHelper dbHelper = DatabaseHelper.getInstance();
                SQLiteDatabase db = dbHelper.getDatabase();
                String whereClause = "conversationId = ?";
                String[] whereArgs = { conversationId };
                db.delete("privatenumber_sms_close_ad_table", whereClause, whereArgs);
            }
        });
    }

    /**
     * Runs synchronously on the caller's thread, unlike the writes. If a conversationId appears in
     * more than one row, the last row read wins.
     */
    public HashMap<String, CloseAdEntry> loadAllFromDb() {
        HashMap<String, CloseAdEntry> result = new HashMap<>();
        DatabaseHelper dh = DatabaseHelper.getInstance();
        SQLiteDatabase db = dh.getDatabase();
        String sql = "select * from privatenumber_sms_close_ad_table";
        Cursor cur = db.rawQuery(sql, null);
        if (cur != null) {
            while (cur.moveToNext()) {
                final String conversationId = cur.getString(cur.getColumnIndex("conversationId"));
                long isCloseAd = cur.getLong(cur.getColumnIndex("isclosead"));
                long isPrivateNumberSms = cur.getLong(cur.getColumnIndex("isprivatenumbersms"));
                CloseAdEntry entry = new CloseAdEntry();
                entry.isCloseAd = isCloseAd;
                entry.isPrivateNumberSms = isPrivateNumberSms;
                result.put(conversationId, entry);
            }
            if (!cur.isClosed()) {
                cur.close();
            }
        }
        return result;
    }

    /**
     * A conversation with no entry reads as 0, the same as a stored 0.
     */
    public long getCloseAd(final String conversationId) {
        CloseAdEntry entry = cache.get(conversationId);
        if (entry != null) {
            return entry.isCloseAd;
        } else {
            return 0;
        }
    }

    public long getPrivateNumberSms(final String conversationId) {
        CloseAdEntry entry = cache.get(conversationId);
        if (entry != null) {
            return entry.isPrivateNumberSms;
        } else {
            return 0;
        }
    }

    /**
     * The first delivery result for a message in a non-group conversation of type 3 marks that
     * conversation as private-number SMS. A missing id, an unknown message or an unknown
     * conversation ends the call silently.
     */
    public void handleDeliverResult(final String destinationId, final String messaageId) {
        if (destinationId == null || destinationId.isEmpty()) {
            return;
        }
        if (messaageId == null || messaageId.isEmpty()) {
            return;
        }
        DTMessage message = ChatManager.getInstance().getMessageBySenderAndId(destinationId, messaageId);
        if (message == null) {
            return;
        }
        String conversationId = message.getConversationId();
        TZLog.d("ConversationPrivateNumberSMSCloseAdCache",
            "handlePrivateNumberDeliverResult senderid:" + destinationId + "msgId:" + messaageId + " conversationId:"
                + conversationId);
        if (conversationId == null || conversationId.isEmpty()) {
            return;
        }
        if (getPrivateNumberSms(conversationId) == 1) {
            // Do not run those operations if conversation already set
            return;
        }

        if (conversationId == null || conversationId.isEmpty()) {
            return;
        }
        Conversation conversation = ConversationManager.getInstance().getConversationById(conversationId);
        if (conversation == null || conversation.isGroup()) {
            return;
        }
        int conversationType = conversation.getConversationType();
        if (conversationType != 3) {
            return;
        }
        // After this the flag is 1, so later delivery results return early at the check above.
        setPrivateNumberSms(conversationId, 1);

    }

    /**
     * The setters call this only when the map has no entry. The table therefore holds one row per
     * conversationId as long as the map and the table stay in step.
     */
    public void insertRow(final String conversationId, final CloseAdEntry entry) {
        if (conversationId == null || conversationId.isEmpty()) {
            return;
        }
        if (entry == null) {
            return;
        }
        // The task reads entry's fields when it runs, not when it is posted. A change made to the
        // same entry in between is written too.
        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                DatabaseHelper dbHelper = DatabaseHelper.getInstance();
                SQLiteDatabase db = dbHelper.getDatabase();
                ContentValues values = new ContentValues();
                values.put("conversationId", conversationId);
                values.put("isprivatenumbersms", entry.isPrivateNumberSms);
                values.put("isclosead", entry.isCloseAd);
                db.insert("privatenumber_sms_close_ad_table", null, values);
            }
        });

    }

    /**
     * Replaces the whole map with the table's contents. Writes still queued on DbWriteThread may
     * be missing from the result.
     */
    public void reload() {
        cache = loadAllFromDb();
    }

    /**
     * A new entry created here sets isPrivateNumberSms to 1, so closing ads on an unknown
     * conversation also marks it as private-number SMS.
     */
    public void setCloseAd(final String conversationId, final long isCloseAd) {
        CloseAdEntry entry = cache.get(conversationId);
        if (entry != null) {
            entry.isCloseAd = isCloseAd;
            updateRow(conversationId, entry);
        } else {
            CloseAdEntry entry2 = new CloseAdEntry();
            entry2.isCloseAd = isCloseAd;
            entry2.isPrivateNumberSms = 1;
            cache.put(conversationId, entry2);
            insertRow(conversationId, entry2);
        }
    }

    /**
     * A new entry created here sets isCloseAd to 0.
     */
    public void setPrivateNumberSms(final String conversationId, final long isPrivateNumberSms) {
        CloseAdEntry entry = cache.get(conversationId);
        if (entry != null) {
            entry.isPrivateNumberSms = isPrivateNumberSms;
            updateRow(conversationId, entry);
        } else {
            CloseAdEntry entry2 = new CloseAdEntry();
            entry2.isPrivateNumberSms = isPrivateNumberSms;
            entry2.isCloseAd = 0;
            cache.put(conversationId, entry2);
            insertRow(conversationId, entry2);
        }
    }

    /**
     * Only changes an existing row. If no row matches, the update affects nothing and the value
     * lives only in the map.
     */
    public void updateRow(final String conversationId, final CloseAdEntry entry) {
        if (conversationId == null || conversationId.isEmpty()) {
            return;
        }
        if (entry == null) {
            return;
        }
        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                DatabaseHelper dbHelper = DatabaseHelper.getInstance();
                SQLiteDatabase db = dbHelper.getDatabase();
                ContentValues values = new ContentValues();
                values.put("isprivatenumbersms", entry.isPrivateNumberSms);
                values.put("isclosead", entry.isCloseAd);
                String selection = "conversationId=?";
                String[] selectionArgs = { conversationId };
                db.update("privatenumber_sms_close_ad_table", values, selection, selectionArgs);
            }
        });
    }

    /**
     * A non-static inner class, so each entry holds a reference to the cache. The flags are longs
     * that callers compare against 1.
     */
    public class CloseAdEntry {
        public long isCloseAd;
        public long isPrivateNumberSms;
    }

    public static final class InstanceHolder {
        public static final PrivateNumberSmsCloseAdCache INSTANCE = new PrivateNumberSmsCloseAdCache();

        public static PrivateNumberSmsCloseAdCache getInstance() {
            return INSTANCE;
        }
    }
}
