package app.callhistory.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

import me.syvovik.app.im.contact.DTContact;
import me.syvovik.app.im.log.TZLog;

/**
 * Reads the users who wrote to us without being friends from dt_unknown_user, which
 * DatabaseHelper.saveUnknownUser writes (reserved1 holds the display name).
 */
public class UnknownUserDao {
    private static final String TAG = "UnknownUserDao";

    /**
     * Every row, keyed by user id. Never null.
     */
    public static Map<Long, DTContact> getAll() {
        HashMap<Long, DTContact> map = new HashMap<>();
        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select userId, elraniaId, countryCode, phoneNum, reserved1 from dt_unknown_user", null);
            while (cursor != null && cursor.moveToNext()) {
                DTContact contact = fromCursor(cursor);
                map.put(contact.getUserId(), contact);
            }
        } catch (Exception e) {
            TZLog.e(TAG, "getAll " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return map;
    }

    /**
     * The row of one user, or null.
     */
    public static DTContact getByUserId(long userId) {
        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select userId, elraniaId, countryCode, phoneNum, reserved1 from dt_unknown_user where userId = ?",
                    new String[]{String.valueOf(userId)});
            if (cursor != null && cursor.moveToFirst()) {
                return fromCursor(cursor);
            }
        } catch (Exception e) {
            TZLog.e(TAG, "getByUserId " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private static DTContact fromCursor(Cursor cursor) {
        DTContact contact = new DTContact();
        contact.setUserId(cursor.getLong(0));
        contact.setElraniaId(cursor.getLong(1));
        contact.setCountryCode(cursor.getInt(2));
        contact.setPhoneNumber(cursor.getString(3));
        contact.setDisplayName(cursor.getString(4));
        return contact;
    }
}
