/*
 * Stores blocked users in the dt_block_user table of the shared call-history database, with one
 * row per userId holding that user's elraniaId and display name. loadBlockUsers reads every row
 * into an in-memory map keyed by userId. saveBlockUser inserts a new row or updates an existing
 * one, and deleteBlockUser removes one.
 */
package app.blockuser;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.callhistory.db.DatabaseHelper;

import java.util.HashMap;
import java.util.Map;

import me.elrania.app.im.datatype.DTBlockUser;
import me.syvovik.app.im.log.TZLog;

public class BlockUserStorage {
    private static final String TAG = "UnBlockUserStorage";


    /**
     * 加载所有被拉黑的人的缓存
     */
    public static Map<Long, DTBlockUser> loadBlockUsers() {
        // Keyed by userID, so if several rows share a userId, the row read last replaces the
        // earlier ones.
        Map<Long, DTBlockUser> map = new HashMap<Long, DTBlockUser>();

        String[] columns = {"userId", "elraniaId", "displayName"};
        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        // A null selection returns every row, and cursor indexes 0 to 2 follow the order of the
        // columns array.
        Cursor cursor = db.query("dt_block_user", columns, null, null, null, null, null);
        if (null != cursor) {
            while (cursor.moveToNext()) {
                long userId = cursor.getLong(0);
                long elraniaId = cursor.getLong(1);
                String displayName = cursor.getString(2);

                DTBlockUser item = new DTBlockUser();
                item.userID = userId;
                item.elraniaID = elraniaId;
                item.displayName = displayName;

                map.put(item.userID, item);
            }
            cursor.close();
        }
        return map;
    }

    public static void deleteBlockUser(long userId) {
        TZLog.d(TAG, "deleteBlockUser : " + userId);

        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        // The id is passed as a bound string argument, and an id with no row deletes nothing.
        db.delete("dt_block_user", "userId =?", new String[]{"" + userId});
    }

    public static void saveBlockUser(long userId, long elraniaId, String displayName) {
        TZLog.d(TAG, " doSaveBlockUser userId " + userId);

        // count stays 0 when the cursor is null, which sends the save down the insert path.
        int count = 0;
        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        String sql = "select count(*) from dt_block_user where userId=? ";
        Cursor c = db.rawQuery(sql, new String[] {String.valueOf(userId)});
        if(c != null){
            // count(*) always yields exactly one row, so the step to the first row is not checked.
            c.moveToNext();
            count = c.getInt(0);
            c.close();
        }

        ContentValues values = new ContentValues();
        values.put("userId", userId);
        values.put("elraniaId", elraniaId);
        values.put("displayName", displayName);

        // Acts as an upsert on userId: with an existing row it rewrites all three columns,
        // otherwise it adds a row.
        if(count > 0) {
            db.update("dt_block_user", values, "userId = ?", new String[]{"" + userId});
        }else{
            db.insert("dt_block_user", null, values);
        }
    }
}
