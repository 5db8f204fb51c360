package app.galderia;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.callhistory.db.DatabaseHelper;
import app.callhistory.db.DbWriteThread;
import app.core.AppInfo;
import me.elrania.app.im.datatype.DTGetPrivateNumberListCmd;
import me.elrania.app.im.datatype.GaldeRiaItemOfMine;
import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.log.TZLog;

/**
 * The user's private numbers in the private_phone table, one row per number (a number saved again
 * replaces its row), and the voicemail greeting of each number in private_phone_voicemail. The main
 * fields have their own columns; the whole item is also kept as JSON in reserved1, so every field
 * comes back as it was saved. Reads run on the calling thread, writes on DbWriteThread.
 */
public class GaldeRiaDbUtil {
    private static final String TAG = "GaldeRiaDbUtil";
    private static final String TABLE = "private_phone";
    private static final String VOICEMAIL_TABLE = "private_phone_voicemail";
    private static final Gson gson = new Gson();

    private static SQLiteDatabase db() {
        return DatabaseHelper.getInstance().getDatabase();
    }

    /** Every saved number, in the order saved. */
    public static ArrayList<GaldeRiaItemOfMine> getMyGaldeRiaList() {
        ArrayList<GaldeRiaItemOfMine> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db().rawQuery("select * from " + TABLE + " order by _id", null);
            while (cursor != null && cursor.moveToNext()) {
                GaldeRiaItemOfMine item = fromCursor(cursor);
                if (item != null) {
                    list.add(item);
                }
            }
        } catch (Exception e) {
            TZLog.e(TAG, "getMyGaldeRiaList " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    public static GaldeRiaItemOfMine getItem(String phoneNumber) {
        if (phoneNumber == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = db().rawQuery("select * from " + TABLE + " where phoneNumber = ?", new String[]{phoneNumber});
            if (cursor != null && cursor.moveToFirst()) {
                return fromCursor(cursor);
            }
        } catch (Exception e) {
            TZLog.e(TAG, "getItem " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /** Saves each number, replacing its earlier row; numbers not in the list are left alone. */
    public static void saveGaldeRiaList(final ArrayList<GaldeRiaItemOfMine> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        final ArrayList<ContentValues> rows = new ArrayList<>();
        for (GaldeRiaItemOfMine item : list) {
            if (item != null && item.getPhoneNumber() != null) {
                rows.add(toValues(item));
            }
        }
        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = db();
                db.beginTransaction();
                try {
                    for (ContentValues values : rows) {
                        db.insert(TABLE, null, values);
                    }
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    TZLog.e(TAG, "saveGaldeRiaList " + e);
                } finally {
                    db.endTransaction();
                }
            }
        });
    }

    public static void deleteByPhoneNumber(final String phoneNumber) {
        if (phoneNumber == null) {
            return;
        }
        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                db().delete(TABLE, "phoneNumber = ?", new String[]{phoneNumber});
            }
        });
    }

    public static void deleteItem(GaldeRiaItemOfMine item) {
        if (item != null) {
            deleteByPhoneNumber(item.getPhoneNumber());
        }
    }

    public static void deletePhoneList(ArrayList<GaldeRiaItemOfMine> list) {
        if (list == null) {
            return;
        }
        for (GaldeRiaItemOfMine item : list) {
            deleteItem(item);
        }
    }

    /** Stores what an order returned for the number. */
    public static void updateGaldeRia(final String phoneNumber, final int payType, final double gainTime,
                                      final double payTime, final double expireTime, final int provision) {
        updateItem(phoneNumber, new ItemChange() {
            @Override
            public void apply(GaldeRiaItemOfMine item) {
                item.payType = payType;
                item.gainTime = gainTime;
                item.payTime = payTime;
                item.expireTime = expireTime;
                item.provision = provision;
            }
        });
    }

    public static void updateAutoSuspend(String phoneNumber, final boolean autoSuspend) {
        updateItem(phoneNumber, new ItemChange() {
            @Override
            public void apply(GaldeRiaItemOfMine item) {
                item.mBAutoSuspend = autoSuspend;
            }
        });
    }

    private interface ItemChange {
        void apply(GaldeRiaItemOfMine item);
    }

    private static void updateItem(final String phoneNumber, final ItemChange change) {
        if (phoneNumber == null) {
            return;
        }
        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                GaldeRiaItemOfMine item = getItem(phoneNumber);
                if (item == null) {
                    TZLog.w(TAG, "updateItem no row for " + phoneNumber);
                    return;
                }
                change.apply(item);
                db().insert(TABLE, null, toValues(item));
            }
        });
    }

    /** Phone number to local greeting file path. */
    public static Map<String, String> getVoicemailGreetingMap() {
        HashMap<String, String> map = new HashMap<>();
        Cursor cursor = null;
        try {
            cursor = db().rawQuery("select phoneNumber, voicemailPath from " + VOICEMAIL_TABLE, null);
            while (cursor != null && cursor.moveToNext()) {
                String number = cursor.getString(0);
                String path = cursor.getString(1);
                if (number != null && path != null) {
                    map.put(number, path);
                }
            }
        } catch (Exception e) {
            TZLog.e(TAG, "getVoicemailGreetingMap " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return map;
    }

    /** Remembers the greeting of a number: its id (or URL) on the server and the local file. */
    public static void saveGreetingFile(String phoneNumber, String voicemailId, String path) {
        if (phoneNumber == null) {
            return;
        }
        final ContentValues values = new ContentValues();
        values.put("phoneNumber", phoneNumber);
        values.put("voicemailId", voicemailId);
        values.put("voicemailPath", path);
        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                db().insert(VOICEMAIL_TABLE, null, values);
            }
        });
    }

    /**
     * After login: asks the server for the user's numbers when none are saved here.
     */
    public static void requestGaldeRiaIfEmpty() {
        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                long count = 0;
                Cursor cursor = db().rawQuery("select count(*) from " + TABLE, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        count = cursor.getLong(0);
                    }
                    cursor.close();
                }
                if (count == 0 && AppInfo.getInstance().isActivated()) {
                    TZLog.i(TAG, "requestGaldeRiaIfEmpty requesting the number list");
                    TpClient.getInstance().GetPrivateNumberList(new DTGetPrivateNumberListCmd());
                }
            }
        });
    }

    private static ContentValues toValues(GaldeRiaItemOfMine item) {
        ContentValues values = new ContentValues();
        values.put("countryCode", item.countryCode);
        values.put("areaCode", item.areaCode);
        values.put("phoneNumber", item.phoneNumber);
        values.put("payType", item.payType);
        values.put("gainTime", (long) item.gainTime);
        values.put("payTime", (long) item.payTime);
        values.put("expireTime", (long) item.expireTime);
        values.put("displayName", item.displayName);
        values.put("primaryFlag", item.primaryFlag ? 1 : 0);
        values.put("silentFlag", item.silentFlag ? 1 : 0);
        values.put("suspendFlag", item.suspendFlag ? 1 : 0);
        values.put("callForwardFlag", item.callForwardFlag ? 1 : 0);
        values.put("forwardNumber", item.forwardNumber);
        values.put("forwardCountryCode", item.forwardCountryCode);
        values.put("forwardDestCode", item.forwardDestCode);
        values.put("provision", item.provision);
        values.put("isExpire", item.isExpire);
        values.put("number_index", item.userNumberIndex);
        values.put("reserved1", gson.toJson(item));
        return values;
    }

    private static GaldeRiaItemOfMine fromCursor(Cursor cursor) {
        String json = cursor.getString(cursor.getColumnIndex("reserved1"));
        if (json != null && !json.isEmpty()) {
            try {
                GaldeRiaItemOfMine item = gson.fromJson(json, GaldeRiaItemOfMine.class);
                if (item != null) {
                    return item;
                }
            } catch (Exception e) {
                TZLog.w(TAG, "fromCursor bad json " + e);
            }
        }
        GaldeRiaItemOfMine item = new GaldeRiaItemOfMine();
        item.countryCode = cursor.getInt(cursor.getColumnIndex("countryCode"));
        item.areaCode = cursor.getInt(cursor.getColumnIndex("areaCode"));
        item.phoneNumber = cursor.getString(cursor.getColumnIndex("phoneNumber"));
        item.payType = cursor.getInt(cursor.getColumnIndex("payType"));
        item.gainTime = cursor.getLong(cursor.getColumnIndex("gainTime"));
        item.payTime = cursor.getLong(cursor.getColumnIndex("payTime"));
        item.expireTime = cursor.getLong(cursor.getColumnIndex("expireTime"));
        item.displayName = cursor.getString(cursor.getColumnIndex("displayName"));
        item.primaryFlag = cursor.getInt(cursor.getColumnIndex("primaryFlag")) == 1;
        item.silentFlag = cursor.getInt(cursor.getColumnIndex("silentFlag")) == 1;
        item.suspendFlag = cursor.getInt(cursor.getColumnIndex("suspendFlag")) == 1;
        item.callForwardFlag = cursor.getInt(cursor.getColumnIndex("callForwardFlag")) == 1;
        item.forwardNumber = cursor.getString(cursor.getColumnIndex("forwardNumber"));
        item.forwardCountryCode = cursor.getInt(cursor.getColumnIndex("forwardCountryCode"));
        item.forwardDestCode = cursor.getInt(cursor.getColumnIndex("forwardDestCode"));
        item.provision = cursor.getInt(cursor.getColumnIndex("provision"));
        item.isExpire = cursor.getInt(cursor.getColumnIndex("isExpire"));
        item.userNumberIndex = cursor.getInt(cursor.getColumnIndex("number_index"));
        return item;
    }
}
