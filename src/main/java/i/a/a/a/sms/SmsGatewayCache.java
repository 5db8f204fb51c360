/*
 * Keeps gateway entries in a HashMap backed by the sms_gateway_cache_ex table, keyed by target
 * number and galdeRia number joined with '-'. findItem reads the map first and, on a miss, loads
 * matching rows from the table into it. loadFirst seeds the map with one row once per instance,
 * guarded by loaded. saveItem updates the map at once and queues the table write on DbWriteThread,
 * where any row for the same pair is deleted before the insert. loadAll and getGatewayIds read the
 * whole table directly and leave the map untouched.
 */
package i.a.a.a.sms;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.callhistory.db.DatabaseHelper;
import app.callhistory.db.DbWriteThread;
import app.util.DebugLogger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import me.syvovik.app.im.log.TZLog;

public class SmsGatewayCache {

    /**
     * Filled through putItem, by loadFirst, loadFromDb and saveItem.
     */
    public HashMap<String, SmsGatewayEntry> cache;
    public boolean loaded = false;

    public SmsGatewayCache() {

        cache = new HashMap<String, SmsGatewayEntry>();
    }

    /**
     * Reads the cursor's current row into a new entry. isPrimary is an integer where any non-zero
     * value means true. The private flag is the string in reserved1, parsed so that only "true" in
     * any case gives true, and null gives false.
     */
    public final SmsGatewayEntry readItem(Cursor cursor) {
        String targetPhoneNumber = cursor.getString(cursor.getColumnIndex("targetPhoneNumber"));
        String galdeRiaNumber = cursor.getString(cursor.getColumnIndex("galdeRiaNumber"));
        long primaryGatewayId = cursor.getLong(cursor.getColumnIndex("primaryGatewayId"));
        String primaryGatewayPids = cursor.getString(cursor.getColumnIndex("primaryGatewayPids"));
        long backupGatewayId = cursor.getLong(cursor.getColumnIndex("backupGatewayId"));
        String backupGatewayPids = cursor.getString(cursor.getColumnIndex("backupGatewayPids"));
        float smsRate = cursor.getFloat(cursor.getColumnIndex("smsRate"));
        int primary = cursor.getInt(cursor.getColumnIndex("isPrimary"));

        boolean isPrimary = false;
        if (primary != 0) {
            isPrimary = true;
        }
        String isPrivateStr = cursor.getString(cursor.getColumnIndex("reserved1"));
        boolean isPrivate = Boolean.valueOf(isPrivateStr);

        SmsGatewayEntry item = new SmsGatewayEntry();
        item.phoneNumber = targetPhoneNumber;
        item.galdeRiaNumber = galdeRiaNumber;
        item.primaryGatewayId = primaryGatewayId;
        item.primaryGatewayPids = primaryGatewayPids;
        item.backupGatewayId = backupGatewayId;
        item.backupGatewayPids = backupGatewayPids;
        item.smsRate = smsRate;
        item.setPrimary(isPrimary);
        item.isPrivateNumber = isPrivate;
        TZLog.d("SMSGatewayCache", "phoneNumber = " + targetPhoneNumber + " primaryGatewayId = " + primaryGatewayId + " primaryGatewayPids = " + primaryGatewayPids + " backupGatewayId = " + backupGatewayId + " backupGatewayPids = "
                + backupGatewayPids + " smsRate = " + smsRate + " primary = " + isPrimary + " galdeRiaNumber = " + galdeRiaNumber + " isPrivateNumber:" + isPrivate);
        return item;
    }

    public final SmsGatewayEntry getItem(String key) {
        return cache.get(key);
    }

    /**
     * A null for either number returns null without touching the map or the table. On a miss,
     * loadFromDb may still find no row, and then the second lookup returns null.
     */
    public SmsGatewayEntry findItem(String phoneNumber, String galdeRiaNumber) {

        DebugLogger.logObject(" targetNumber should not be null", phoneNumber);
        DebugLogger.logObject(" galdeRiaNumber should not be null", galdeRiaNumber);

        if (phoneNumber == null) {
            return null;
        }
        if (galdeRiaNumber == null) {
            return null;
        }
        String key = buildKey(phoneNumber, galdeRiaNumber);
        SmsGatewayEntry item = getItem(key);
        if (item == null) {
            loadFromDb(phoneNumber, galdeRiaNumber);
            return getItem(key);
        } else {
            return item;
        }

    }

    /**
     * Collects the positive primary and backup ids across all table rows, and the set drops
     * duplicates. It returns null rather than an empty set when the table has no rows. Example:
     * rows with ids (5, 7) and (5, 0) give {5, 7}.
     */
    public HashSet<Long> getGatewayIds() {
        HashMap<String, SmsGatewayEntry> map = loadAll();
        if (map == null || map.size() == 0) {
            return null;
        }
        HashSet<Long> set = new HashSet<>();
        Iterator<Map.Entry<String, SmsGatewayEntry>> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, SmsGatewayEntry> entry = iterator.next();
            SmsGatewayEntry item = entry.getValue();
            if (item != null) {
                if (item.primaryGatewayId > 0) {
                    set.add(item.primaryGatewayId);
                }
                if (item.backupGatewayId > 0) {
                    set.add(item.backupGatewayId);
                }
            }

        }
        return set;
    }

    public final HashMap<String, SmsGatewayEntry> loadAll() {
        TZLog.d("SMSGatewayCache", "loadAllSMSGatewayItems");
        HashMap<String, SmsGatewayEntry> ret = new HashMap<>();
        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        String sql = "select * from sms_gateway_cache_ex";
        // Each row gets the same key as in the map, so a later row with the same pair replaces an
        // earlier one in the result.
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null) {

            while (cursor.moveToNext()) {

                SmsGatewayEntry item = readItem(cursor);
                String key = buildKey(item.phoneNumber, item.galdeRiaNumber);
                ret.put(key, item);

            }
            cursor.close();
        }
        TZLog.d("SMSGatewayCache", "loadAllSMSGatewayItems, item into memory end");
        return ret;
    }

    /**
     * HashMap iteration order is unspecified. Once other entries are cached, this returns some
     * entry that need not be the row loadFirst read; it returns null when the map is empty.
     */
    public SmsGatewayEntry getFirstItem() {
        loadFirst();
        Iterator<Map.Entry<String, SmsGatewayEntry>> iter = cache.entrySet().iterator();

        if (iter.hasNext()) {
            // 通过Map.entry遍历key和value
            Map.Entry<String, SmsGatewayEntry> entry = iter.next();
            return entry.getValue();
        }
        return null;
    }

    public final void loadFirst() {
        TZLog.d("SMSGatewayCache", "loadSMSGatewayItem 1 item into memory isLoaded = " + loaded);
        // loaded is set even when the table has no rows, so an empty table is queried only once
        // per instance.
        if (loaded) {
            return;
        }
        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        String sql = "select * from sms_gateway_cache_ex limit 1";
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null) {

            while (cursor.moveToNext()) {

                SmsGatewayEntry item = readItem(cursor);
                putItem(item);
            }
            cursor.close();
        }
        loaded = true;
        TZLog.d("SMSGatewayCache", "loadSMSGatewayItem 1 item into memory end");
    }

    /**
     * Copies rows that match both numbers into the map, building each entry the same way readItem
     * does.
     */
    public final void loadFromDb(String phoneNumber, String galdeRiaNumber) {
        TZLog.d("SMSGatewayCache", "loadSMSGatewayItemFromDB phoneNumber = " + phoneNumber + " galdeRiaNumber = " + galdeRiaNumber);
        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        String table = "sms_gateway_cache_ex";
        String whereClause = "targetPhoneNumber = ? and galdeRiaNumber = ?";
        String[] whereArgs = new String[]{phoneNumber, galdeRiaNumber};
        Cursor cursor = db.query(table, null, whereClause, whereArgs, null, null, null);
        if (cursor != null) {

            while (cursor.moveToNext()) {
                String targetPhoneNumber = cursor.getString(cursor.getColumnIndex("targetPhoneNumber"));
                String privateNumber = cursor.getString(cursor.getColumnIndex("galdeRiaNumber"));
                long primaryGatewayId = cursor.getLong(cursor.getColumnIndex("primaryGatewayId"));
                String primaryGatewayPids = cursor.getString(cursor.getColumnIndex("primaryGatewayPids"));
                long backupGatewayId = cursor.getLong(cursor.getColumnIndex("backupGatewayId"));
                String backupGatewayPids = cursor.getString(cursor.getColumnIndex("backupGatewayPids"));
                float smsRate = cursor.getFloat(cursor.getColumnIndex("smsRate"));
                int primary = cursor.getInt(cursor.getColumnIndex("isPrimary"));

                boolean isPrimary = false;
                if (primary != 0) {
                    isPrimary = true;
                }
                String isPrivateStr = cursor.getString(cursor.getColumnIndex("reserved1"));
                boolean isPrivate = Boolean.valueOf(isPrivateStr);

                SmsGatewayEntry item = new SmsGatewayEntry();
                item.phoneNumber = targetPhoneNumber;
                item.galdeRiaNumber = privateNumber;
                item.primaryGatewayId = primaryGatewayId;
                item.primaryGatewayPids = primaryGatewayPids;
                item.backupGatewayId = backupGatewayId;
                item.backupGatewayPids = backupGatewayPids;
                item.smsRate = smsRate;
                item.setPrimary(isPrimary);
                item.isPrivateNumber = isPrivate;
                putItem(item);
                TZLog.d("SMSGatewayCache", "phoneNumber = " + targetPhoneNumber + " primaryGatewayId = " + primaryGatewayId + " primaryGatewayPids = " + primaryGatewayPids + " backupGatewayId = " + backupGatewayId + " backupGatewayPids = "
                        + backupGatewayPids + " smsRate = " + smsRate + " primary = " + isPrimary + " privateNumber = " + privateNumber + " isPrivateNumber:" + isPrivate);
            }
            cursor.close();
        }
    }

    /**
     * Example: "555" and "777" give "555-777"; a null argument becomes the text "null" in the key.
     */
    public final String buildKey(String targetNumber, String privateNumber) {
        return targetNumber + "-" + privateNumber;
    }

    public final void putItem(SmsGatewayEntry item) {
        String key = buildKey(item.phoneNumber, item.galdeRiaNumber);
        cache.put(key, item);
    }

    /**
     * The map is updated even when saveToDb declines to write, so such an entry lives only in
     * memory.
     */
    public void saveItem(SmsGatewayEntry item) {
        putItem(item);
        saveToDb(item);
    }

    public void saveToDb(final SmsGatewayEntry item) {
        // Entries with either gateway id equal to 0 are not written to the table.
        if (item.primaryGatewayId == 0 || item.backupGatewayId == 0) {
            TZLog.i("SMSGatewayCache", "saveSMSGatewayItemToDB targetPhoneNumber " + item.phoneNumber + " privateNumber = " + item.galdeRiaNumber + " not supported");
            return;
        }
        // The write is queued, so a findItem right after saveItem is served from the map rather
        // than the table.
        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run() {

                SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
                ContentValues values = new ContentValues();
                values.put("targetPhoneNumber", item.phoneNumber);
                values.put("galdeRiaNumber", item.galdeRiaNumber);
                values.put("primaryGatewayId", item.primaryGatewayId);
                values.put("primaryGatewayPids", item.primaryGatewayPids);
                values.put("backupGatewayId", item.backupGatewayId);
                values.put("backupGatewayPids", item.backupGatewayPids);
                values.put("smsRate", item.smsRate);
                // The boolean is stored as 1 or 0, which readItem reads back with getInt and any
                // non-zero test.
                values.put("isPrimary", item.isPrimary());
                values.put("reserved1", String.valueOf(item.isPrivateNumber));


                // Deleting before inserting replaces any existing row for this pair. Both calls
                // run on DbWriteThread, in order with its other posted work.
                db.delete("sms_gateway_cache_ex", "targetPhoneNumber = ? and galdeRiaNumber =?", new String[]{item.phoneNumber, item.galdeRiaNumber});
                db.insert("sms_gateway_cache_ex", null, values);

            }
        });
    }
}
