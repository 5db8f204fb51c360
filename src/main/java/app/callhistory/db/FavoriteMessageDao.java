package app.callhistory.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import me.elrania.app.im.datatype.FavoriteMessage;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;

/**
 * Stores favorite messages in their own table, dt_favorite_message: the message's sender and id
 * (which find it in dt_message) and when it was marked. Callers run it on DbWriteThread.
 */
public class FavoriteMessageDao {
    private static final String TAG = "FavoriteMessageDao";
    private static final String TABLE = "dt_favorite_message";
    private static final FavoriteMessageDao INSTANCE = new FavoriteMessageDao();

    private boolean tableReady;

    public static FavoriteMessageDao getInstance() {
        return INSTANCE;
    }

    private FavoriteMessageDao() {
    }

    private synchronized SQLiteDatabase db() {
        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        if (!tableReady) {
            db.execSQL("create table if not exists " + TABLE + " (_id integer primary key autoincrement not null,"
                    + "msgId text,"
                    + "senderId text,"
                    + "timestamp integer default 0,"
                    + "unique (msgId, senderId) on conflict replace)");
            tableReady = true;
        }
        return db;
    }

    /**
     * The favorites, newest first. A favorite whose message is no longer in dt_message is dropped
     * from the table.
     */
    public ArrayList<FavoriteMessage> getFavorites() {
        ArrayList<FavoriteMessage> list = new ArrayList<>();
        ArrayList<String[]> gone = new ArrayList<>();
        SQLiteDatabase db = db();
        Cursor cursor = db.rawQuery("select msgId, senderId, timestamp from " + TABLE + " order by timestamp desc", null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String msgId = cursor.getString(0);
                    String senderId = cursor.getString(1);
                    DTMessage msg = DbMessageManager.getMessageBySenderAndMsgId(senderId, msgId);
                    if (msg == null) {
                        gone.add(new String[]{msgId, senderId});
                        continue;
                    }
                    FavoriteMessage favorite = new FavoriteMessage();
                    favorite.msg = msg;
                    favorite.timestamp = cursor.getLong(2);
                    list.add(favorite);
                }
            } finally {
                cursor.close();
            }
        }
        for (String[] key : gone) {
            db.delete(TABLE, "msgId = ? and senderId = ?", key);
        }
        TZLog.d(TAG, "getFavorites size = " + list.size() + " removed = " + gone.size());
        return list;
    }

    public void saveFavorite(FavoriteMessage favorite) {
        if (favorite == null || favorite.msg == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("msgId", favorite.msg.getMsgId());
        values.put("senderId", favorite.msg.getSenderId());
        values.put("timestamp", favorite.timestamp);
        db().insert(TABLE, null, values);
    }

    public void removeFavorites(ArrayList<FavoriteMessage> favorites) {
        if (favorites == null || favorites.isEmpty()) {
            return;
        }
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (FavoriteMessage favorite : favorites) {
                if (favorite == null || favorite.msg == null) {
                    continue;
                }
                db.delete(TABLE, "msgId = ? and senderId = ?",
                        new String[]{favorite.msg.getMsgId(), favorite.msg.getSenderId()});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public boolean isFavorite(DTMessage msg) {
        if (msg == null) {
            return false;
        }
        Cursor cursor = db().rawQuery("select count(*) from " + TABLE + " where msgId = ? and senderId = ?",
                new String[]{msg.getMsgId(), msg.getSenderId()});
        boolean found = false;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                found = cursor.getInt(0) > 0;
            }
            cursor.close();
        }
        return found;
    }
}
