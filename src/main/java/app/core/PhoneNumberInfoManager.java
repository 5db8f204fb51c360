/*
 * Answers whether a phone number needs a leading zero, using an in-memory cache keyed
 * "countryCode#phoneNumber", a phoneNumberInfo SQLite table and a remote lookup through TpClient.
 * isNeedZero returns a cached answer when there is one. On a miss it returns false and posts work
 * to DbWriteThread that loads the table into the cache and, if the number is still unknown, sends
 * a request. handleResponse stores the server's answer through saveNeedZero, which updates the
 * cache at once and writes the row on the db thread. needZeroCache is guarded by synchronizing on
 * itself, and loadState records whether the table load has run.
 */
package app.core;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

import app.callhistory.db.DatabaseHelper;
import app.callhistory.db.DbWriteThread;
import me.elrania.app.im.datatype.RequestPhoneNumberInfoCmd;
import me.elrania.app.im.datatype.RequestPhoneNumberInfoResponse;
import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;

public class PhoneNumberInfoManager {
    /**
     * A missing key means the answer is unknown, not false; every read and write here locks on the
     * map itself.
     */
    public HashMap<String, Boolean> needZeroCache = new HashMap<>();
    // 0 = not loaded, 1 = loading from db, 2 = loaded
    public volatile int loadState = 0;

    public PhoneNumberInfoManager() {
    }

    private Boolean getCached(String key) {
        synchronized (this.needZeroCache) {
            return this.needZeroCache.get(key);
        }
    }

    /**
     * The singleton is created when InstanceHolder is first initialized, which the JVM's class
     * initialization makes thread-safe without explicit locking.
     */
    public static class InstanceHolder {
        public static PhoneNumberInfoManager instance = new PhoneNumberInfoManager();

        public static PhoneNumberInfoManager getInstance() {
            return instance;
        }
    }

    public static PhoneNumberInfoManager getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * The cache is updated synchronously, so the next isNeedZero call sees the answer before the
     * database write runs. On the db thread, the check-then-update-or-insert keeps one row per
     * country code and number for writes posted here.
     */
    public void saveNeedZero(final String countryCode, final String phonenumber, final int isNeedZero) {
        synchronized (this.needZeroCache) {
            // Only 1 maps to true; any other value is stored as false.
            this.needZeroCache.put(buildKey(countryCode, phonenumber), Boolean.valueOf(isNeedZero == 1));
        }
        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (PhoneNumberInfoManager.this.existsRecord(countryCode, phonenumber)) {
                    PhoneNumberInfoManager.this.updateRecord(countryCode, phonenumber, isNeedZero);
                } else {
                    PhoneNumberInfoManager.this.insertRecord(countryCode, phonenumber, isNeedZero);
                }
            }
        });
    }

    public void updateRecord(String countryCode, String phonenumber, int isNeedZero) {
        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        ContentValues values = new ContentValues();
        values.put("isNeedZero", Integer.valueOf(isNeedZero));
        db.update("phoneNumberInfo", values, "countryCode=? and phonenumber=?", new String[]{countryCode, phonenumber});
        values.clear();
    }

    public boolean existsRecord(String countryCode, String phonenumber) {
        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        boolean result = false;
        // Every column is selected, but only the row count is used; the cursor is closed before
        // returning.
        Cursor c = db.rawQuery("select * from phoneNumberInfo where countryCode =? and phonenumber =?", new String[]{countryCode, phonenumber});
        if (c != null && c.getCount() != 0) {
            result = true;
        }
        if (c != null && !c.isClosed()) {
            c.close();
        }
        return result;
    }

    public final void insertRecord(String countryCode, String phoneNumber, int isNeedZero) {
        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        ContentValues values = new ContentValues();
        values.put("countryCode", countryCode);
        values.put("phonenumber", phoneNumber);
        values.put("isNeedZero", Integer.valueOf(isNeedZero));
        db.insert("phoneNumberInfo", null, values);
        values.clear();
    }

    /**
     * Runs only from state 0, and every call site shown posts it to DbWriteThread, so loads do not
     * overlap. loadState becomes 1 after the query and 2 at the end, even when the cursor is null.
     * Rows overwrite cache entries that have the same key.
     */
    public void loadAllRecords() {
        TZLog.d("PhoneNumberInfoManager", "read All Data in db");
        if (this.loadState != 0) {
            return;
        }
        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        Cursor cursor = db.rawQuery("select * from phoneNumberInfo;", null);
        this.loadState = 1;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String countryCode = cursor.getString(cursor.getColumnIndex("countryCode"));
                String phoneNumber = cursor.getString(cursor.getColumnIndex("phonenumber"));
                int isNeedZero = cursor.getInt(cursor.getColumnIndex("isNeedZero"));
                synchronized (this.needZeroCache) {
                    this.needZeroCache.put(buildKey(countryCode, phoneNumber), Boolean.valueOf(isNeedZero == 1));
                }
            }
            cursor.close();
        }
        this.loadState = 2;
        TZLog.d("PhoneNumberInfoManager", "read All Data in db finish");
    }

    public boolean isNeedZero(final String countryCode, final String phonenumber) {
        TZLog.i("PhoneNumberInfoManager", "isNeedZero countryCode " + countryCode + " phonenumber " + phonenumber);
        // A null countryCode throws NullPointerException here. Codes "86" and "1" always get
        // false, and "39" always gets true without touching the cache.
        if (!countryCode.equals("86") && !countryCode.equals("1")) {
            if (countryCode.equals("39")) {
                return true;
            }
            final String key = buildKey(countryCode, phonenumber);
            // Before any load, the call answers false and schedules the load. Example: ("44",
            // "5550100") returns false now; after the server's response is saved, the same call
            // returns the cached value.
            if (this.loadState == 0) {
                DbWriteThread.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        PhoneNumberInfoManager.this.loadAllRecords();
                        if (PhoneNumberInfoManager.this.getCached(key) == null) {
                            PhoneNumberInfoManager.this.requestPhoneNumberInfo(countryCode, phonenumber);
                        }
                    }
                });
                return false;
            } else if (getCached(key) != null) {
                return getCached(key).booleanValue();
            } else {
                // Loaded but not cached: the request is sent from the db thread after a re-check,
                // which skips it if an answer was cached in the meantime.
                DbWriteThread.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (PhoneNumberInfoManager.this.getCached(key) == null) {
                            PhoneNumberInfoManager.this.requestPhoneNumberInfo(countryCode, phonenumber);
                        }
                    }
                });
                return false;
            }
        }
        return false;
    }

    /**
     * Warms the cache ahead of the first lookup; it does nothing once a load has started or
     * finished.
     */
    public void preloadData() {
        if (this.loadState == 0) {
            DbWriteThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    PhoneNumberInfoManager.this.loadAllRecords();
                }
            });
        }
    }

    public void requestPhoneNumberInfo(String countrycode, String phoneNumber) {
        TZLog.d("PhoneNumberInfoManager", "requestPhoneNumberInfo countrycode:" + countrycode + " phoneNumber:" + phoneNumber);
        RequestPhoneNumberInfoCmd cmd = new RequestPhoneNumberInfoCmd();
        cmd.countryCode = countrycode;
        cmd.phoneNumber = phoneNumber;
        cmd.queryType = "1,7";
        TpClient.getInstance().RequestPhoneNumberInfo(cmd);
    }

    /**
     * Only errCode 0 is handled. The answer is stored under the response's own country code and
     * number, not the request's.
     */
    public void handleResponse(DTRestCallBase dtCmd) {
        TZLog.d("PhoneNumberInfoManager", "response errCode:" + dtCmd.getErrCode());
        if (dtCmd.getErrCode() == 0) {
            RequestPhoneNumberInfoResponse resp = (RequestPhoneNumberInfoResponse) dtCmd;
            TZLog.d("PhoneNumberInfoManager", "response :" + resp.toString());
            String countryCode = resp.countryCode;
            String phoneNumber = resp.phoneNumber;
            int isNeedZero = resp.isNeedZero;
            int isValid = resp.isValid;
            saveNeedZero(countryCode, phoneNumber, isNeedZero);
        }
    }

    /**
     * ("44", "5550100") gives "44#5550100". If either part is null the result is "", so all such
     * pairs share one key.
     */
    public final String buildKey(String countryCode, String phoneNumber) {
        if (countryCode != null && phoneNumber != null) {
            StringBuilder sb = new StringBuilder();
            sb.append(countryCode).append("#").append(phoneNumber);
            return sb.toString();
        }
        return "";
    }
}
