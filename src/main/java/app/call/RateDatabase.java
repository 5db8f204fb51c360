/*
 * Keeps call rates, SMS rates and international plans for an Android calling and texting app, in a
 * SQLite database and in two in-memory maps. The add* and insert* methods take a
 * DTQueryRateInfoResponse, build rate objects for the caller, fill the cache at once, and hand the
 * SQLite write to TaskExecutor as a Runnable. The get* methods read only the maps. The load*
 * methods query SQLite and, for single-number rates, put the row they find back into the maps.
 * Tables are created in the constructor, so the helper's onCreate and onUpgrade hooks do nothing.
 */
package app.call;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.util.DebugLogger;
import app.util.NumberParser;
import app.util.TaskExecutor;

import java.util.ArrayList;
import java.util.HashMap;

import me.elrania.app.im.call.CallUtil;
import me.elrania.app.im.datatype.DTQueryRateInfoResponse;
import me.elrania.app.im.telos.model.InternationalPlan;
import me.elrania.app.im.util.DTSystemContext;
import me.elrania.app.im.util.DtUtil;
import me.syvovik.app.im.datatype.RateCountryInfoItem;
import me.syvovik.app.im.datatype.RateInfoGaldeRiaNumber;
import me.elrania.app.im.datatype.RatePhoneInfoItem;
import me.elrania.app.im.datatype.RateSMSCountryInfoItem;
import me.syvovik.app.im.log.TZLog;

/**
 * The database name, factory and version come from the caller. The schema is fixed by
 * createTables, and the helper's version-based upgrade path is not used.
 */
public class RateDatabase extends SQLiteOpenHelper {
    private static final String TAG = "DTRateDB";
    /**
     * Holds two kinds of key in one map: number rates under "number.pgId" (makeCallKey) and
     * callback rates under "callback.target.pgId" (makeCallbackKey). The key with three parts has
     * more dots, so with plain digits the two kinds do not collide.
     */
    public HashMap<String, CallRateInfo> callRates = new HashMap<String, CallRateInfo>();
    /**
     * SMS rates, keyed by makeSmsKey as "from.to". Filled by insertSmsPhoneRates and loadSmsRate,
     * emptied by clearSmsRateData.
     */
    public HashMap<String, CallRateInfo> smsRates = new HashMap<String, CallRateInfo>();
    /**
     * Column projection for loadInterPlans. It names every column of dtRateInterPlan, in the order
     * of its create statement.
     */
    public final String[] interPlanColumns = new String[]{
            "product_type",
            "product_id",
            "total_texts",
            "total_minutes",
            "iso_cc",
            "product_name",
            "currency",
            "price"};

    /**
     * createTables opens the writable database, so the first open happens here rather than lazily.
     */
    public RateDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        // The first failure of createTables is swallowed. The thread sleeps for two seconds and
        // tries once more. A second failure is not caught, so it propagates out of the
        // constructor.
        try {
            createTables();
        } catch (Exception e) {
            // wait a moment and retry once
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            createTables();
        }

    }

    /**
     * Turns the response's SMS country list into CarrierRate objects (carrier and SMS rate only)
     * and returns them at once. Persisting to dtSmsCountryRate is queued on TaskExecutor. A null
     * or empty list returns an empty result, but the background insert still runs, so the old rows
     * for that country pair are still deleted.
     */
    public ArrayList<CarrierRate> addSmsCountryRates(final DTQueryRateInfoResponse response) {
        ArrayList<RateSMSCountryInfoItem> smsCountryRate = response.mCountrySMSRateList;
        ArrayList<CarrierRate> carrierRates = new ArrayList<CarrierRate>();
        if (smsCountryRate != null && smsCountryRate.size() > 0) {
            for (RateSMSCountryInfoItem rateSMSCountryInfoItem : smsCountryRate) {
                TZLog.d(TAG, "addSmsCountryRate rate = " + rateSMSCountryInfoItem.toString());
                CarrierRate rate = new CarrierRate();
                rate.setCarrier(rateSMSCountryInfoItem.mCarrier);
                rate.setRate(rateSMSCountryInfoItem.mSmsRate);
                carrierRates.add(rate);
            }
        }else{
            TZLog.e(TAG,"addSmsCountryRate sms rate size is 0");
        }
        // The response is captured by the Runnable, so it must not be changed after this call
        // until the insert has read it.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                insertSmsCountryRates(RateDatabase.this, response);
            }
        });
        return carrierRates;
    }

    /**
     * Only updates the cache. The SQLite row is written separately by insertSmsPhoneRates.
     */
    public void putSmsRate(String galdeRiaNumber, String toPhoneNumber, CallRateInfo callRateInfo) {
        String key = makeSmsKey(galdeRiaNumber, toPhoneNumber);
        smsRates.put(key, callRateInfo);
    }

    /**
     * Deletes every row of the four call-rate tables in one transaction. The SMS tables and
     * dtRateInterPlan are left alone. Returns true when all deletes succeed. On any exception it
     * logs the stack trace and returns false, and the finally block rolls the transaction back,
     * because it was never marked successful.
     */
    public final boolean clearCallRateDB() {
        TZLog.i(TAG, "clearCallRateDBData");
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.beginTransaction();
            db.delete("dtCallCountryRate", null, null);
            db.delete("dtCallNumRate", null, null);
            db.delete("dtCallNumCallbackRate", null, null);
            db.delete("dtCallCountryCallbackRate", null, null);
            // The return inside try still runs the finally block, so endTransaction commits before
            // the caller sees true.
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            String desc = org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e);
            TZLog.e(TAG, "clearCallRateDBData e = " + desc);
            DebugLogger.log("clearCallRateDBData exception " + desc, false);
        } finally {
            db.endTransaction();
        }
        return false;
    }

    /**
     * The cache is emptied synchronously on the calling thread. The table deletes and the version
     * update run later on TaskExecutor.
     */
    public void clearCallRateData(final int version) {
        TZLog.i(TAG, "clearCallRateData version " + version);
        callRates.clear();
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                clearCallRates(RateDatabase.this);
                // The call-rate version is stored whatever clearCallRates returned.
                // clearSmsRateData, by contrast, stores its version only after a successful clear.
                RateConfig.getInstance().setCallRateVersion(version);
                RateConfig.getInstance().save();
            }
        });
    }

    /**
     * The same pattern as clearCallRateDB, limited to dtSmsNumRate and dtSmsCountryRate.
     */
    public final boolean clearSmsRateDB() {
        TZLog.i(TAG, "clearSmsRateDBData");
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.beginTransaction();
            db.delete("dtSmsNumRate", null, null);
            db.delete("dtSmsCountryRate", null, null);
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            String desc = org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e);
            TZLog.e(TAG, "clearSmsRateDBData e = " + desc);
            DebugLogger.log("clearSmsRateDBData exception " + desc, false);
        } finally {
            db.endTransaction();
        }
        return false;
    }

    /**
     * The cache is cleared at once, and the database is cleared in the background. The SMS rate
     * version in RateConfig is saved only when the delete transaction commits, so a failed clear
     * leaves the stored version unchanged.
     */
    public void clearSmsRateData(final int version) {
        TZLog.i(TAG, "clearSmsRateData version " + version);
        smsRates.clear();
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (clearSmsRates(RateDatabase.this)) {
                    RateConfig.getInstance().setSmsRateVersion(version);
                    RateConfig.getInstance().save();
                }
            }
        });
    }

    /**
     * Counts the rows that match updateWhere. If there are any, all of them are updated with
     * values; if there are none, one new row is inserted. Returns the count found before the
     * write, so 0 means a row was inserted. Any exception, in the query or in the write, is
     * swallowed and also returns 0, so callers cannot tell a failed write from an insert. The
     * count and the write are separate statements with no transaction around them.
     */
    public final int upsertRow(ContentValues values, String table, String updateWhere, String[] args) {
        try {
            // With a null updateWhere the count covers the whole table. Any row at all then makes
            // update run with a null where clause, which updates every row.
            String sql = updateWhere == null ? "select count(*) from " + table : "select count(*) from " + table + " where " + updateWhere;
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(sql, args);
            int count = 0;
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    count = cursor.getInt(0);
                }
                cursor.close();
            }
            // Example: where "toNumber=? and PGId=?" with args {"123", "3"}. If two rows match,
            // both are updated and 2 is returned. If none match, values become a new row and 0 is
            // returned.
            if (count > 0) {
                db.update(table, values, updateWhere, args);
            } else {
                db.insert(table, null, values);
            }
            return count;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Every statement uses "if not exists", so calling this on each construction is harmless for
     * tables that already exist. Columns of an existing table are never changed here. The
     * reservedN text columns carry extra values: the insert methods store the rate level id in
     * reserved1 and, for dtCallNumRate, the per-second rate in reserved2.
     */
    public final void createTables() {
        TZLog.d(TAG, "Creating tables for DTRateInfoDB");
        // Opening the writable database here is what can fail and trigger the constructor's retry.
        SQLiteDatabase sqliteDB = this.getWritableDatabase();
        String sql = "create table if not exists dtCallCountryRate (_id integer primary key autoincrement not null,toCountryCode integer default 0,toCountryISOCC text,phoneType integer default 0,carrier text,connectFee float,rate float,pgId integer default 0,reserved1 text,reserved2 text,reserved3 text,reserved4 text,reserved5 text,reserved6 text,reserved7 text,reserved8 text,reserved9 text)";

        sqliteDB.execSQL(sql);
        sql = "create table if not exists dtCallCountryCallbackRate (_id integer primary key autoincrement not null,fromCountryCode integer default 0,toCountryCode integer default 0,toCountryISOCC text,phoneType integer default 0,carrier text,connectFee float,rate float,pgId integer default 0,reserved1 text,reserved2 text,reserved3 text,reserved4 text,reserved5 text,reserved6 text,reserved7 text,reserved8 text)";

        sqliteDB.execSQL(sql);

        sql = "create table if not exists dtSmsCountryRate (_id integer primary key autoincrement not null,fromIsoCC text,toCC integer default 0,toIsoCC text,carrier text,rate float,reserved1 text,reserved2 text,reserved3 text,reserved4 text,reserved5 text,reserved6 text,reserved7 text,reserved8 text)";

        sqliteDB.execSQL(sql);

        sql = "create table if not exists dtSmsNumRate (_id integer primary key autoincrement not null,fromNumber text,toNumber text,rate float,reserved1 text,reserved2 text,reserved3 text,reserved4 text,reserved5 text,reserved6 text,reserved7 text,reserved8 text)";

        sqliteDB.execSQL(sql);

        sql = "create table if not exists dtCallNumRate (_id integer primary key autoincrement not null,toNumber text,callType integer default 0,PGId integer default 0,rate float,connectFee float,reserved1 text,reserved2 text,reserved3 text,reserved4 text,reserved5 text,reserved6 text,reserved7 text,reserved8 text)";

        sqliteDB.execSQL(sql);

        sql = "create table if not exists dtCallNumCallbackRate (_id integer primary key autoincrement not null,fromNumber text,toNumber text,callType integer default 0,PGId integer default 0,rate float,connectFee float,callbackNumber text,reserved1 text,reserved2 text,reserved3 text,reserved4 text,reserved5 text,reserved6 text,reserved7 text,reserved8 text)";

        sqliteDB.execSQL(sql);

        // Unlike the other tables, dtRateInterPlan has no _id key. Rows are only told apart by
        // their column values and are replaced per country by delete and insert.
        sql = "CREATE TABLE if not exists dtRateInterPlan(product_type integer,product_id text,total_texts integer,total_minutes integer,iso_cc text,product_name text,currency text,price double)";
        sqliteDB.execSQL(sql);
    }

    /**
     * Left empty because createTables runs from the constructor on every open.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    /**
     * Left empty. Schema changes would have to be added to createTables, and "if not exists" there
     * does not alter a table that already exists.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * The cache entry is removed synchronously, so a getSmsRate right after this misses even
     * before the background delete reaches dtSmsNumRate.
     */
    public void removeSmsRate(final String galdeRiaNumber, final String toPhoneNumber) {
        removeSmsRateFromCache(galdeRiaNumber, toPhoneNumber);
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                deleteSmsRate(RateDatabase.this, galdeRiaNumber, toPhoneNumber);
            }
        });

    }

    /**
     * Deletes the rows with this exact sender and recipient. The number of deleted rows is only
     * logged.
     */
    public final void deleteSmsRateOfPhoneNumber(String fromPhoneNumber, String toPhoneNumber) {
        int numberOfRow = getWritableDatabase().delete("dtSmsNumRate", "fromNumber = ? and toNumber = ?", new String[]{fromPhoneNumber, toPhoneNumber});
        TZLog.i(TAG, "deleteSmsRateOfPhoneNumberFromDB fromPhoneNumber = " + fromPhoneNumber + " toPhoneNumber = " + toPhoneNumber + " numberOfRow = " + numberOfRow);

    }

    /**
     * Cache lookup only. A miss returns null without touching SQLite, and loadInternetCallRate is
     * the path that fills the entry from the database.
     */
    public CallRateInfo getCallNumRate(String galdeRiaNumber, int pgId) {
        CallRateInfo info = null;
        String callNumKey = makeCallKey(galdeRiaNumber, pgId);
        info = callRates.get(callNumKey);
        TZLog.d(TAG, "getCallNumRate, " + callNumKey + ":" + info);
        return info;
    }

    /**
     * Example: callback "100", target "200", pgId 4 give "100.200.4". A null callback number
     * becomes the text "null" through string concatenation.
     */
    public final String makeCallbackKey(String callbackPhoneNumber, String targetNumber, int pgId) {
        return callbackPhoneNumber + "." + targetNumber + "." + pgId;
    }

    /**
     * Cache lookup only; returns null on a miss. loadCallbackRate and insertCallRates (call type
     * 5) fill this entry.
     */
    public CallRateInfo getCallbackNumRate(String callbackPhoneNumber, String targetNumber, int pgId) {
        CallRateInfo info = null;
        String key = makeCallbackKey(callbackPhoneNumber, targetNumber, pgId);
        info = callRates.get(key);
        TZLog.d(TAG, "getCallbackNumRate, " + key + ":" + info);
        return info;
    }

    /**
     * Example: number "200" with pgId 4 gives "200.4". addCallNumRate builds its key the same way,
     * from the pgId stored in the CallRateInfo.
     */
    public final String makeCallKey(String galdeRiaNumber, int pgId) {
        return galdeRiaNumber + "." + pgId;
    }

    /**
     * Cache lookup only, with a key built the same way as in putSmsRate. Returns null on a miss.
     * loadSmsRate is the path that fills the cache from dtSmsNumRate.
     */
    public CallRateInfo getSmsRate(String galdeRiaNumber, String toPhoneNumber) {
        CallRateInfo info = null;
        String key = makeSmsKey(galdeRiaNumber, toPhoneNumber);
        info = smsRates.get(key);
        TZLog.d(TAG, "getSmsRate, " + key + ":" + info);
        return info;
    }

    /**
     * Example: sender "100" and recipient "200" give "100.200".
     */
    public final String makeSmsKey(String galdeRiaNumber, String toPhoneNumber) {
        return galdeRiaNumber + "." + toPhoneNumber;
    }

    // Items with rate level 1001 are not stored themselves; their rate becomes the
    // per-second rate of the number rates with the same call type.
    public static ArrayList<RatePhoneInfoItem> applyLevelRates(ArrayList<RatePhoneInfoItem> rates) {
        // The input list is not changed in size, but mCallRate_s is set on the number-rate items
        // themselves, so the caller's objects see the new per-second rate.
        ArrayList<RatePhoneInfoItem> numberRates = new ArrayList<RatePhoneInfoItem>();
        ArrayList<RatePhoneInfoItem> levelRates = new ArrayList<RatePhoneInfoItem>();
        ArrayList<RatePhoneInfoItem> filterRates = new ArrayList<RatePhoneInfoItem>();
        for (RatePhoneInfoItem item : rates) {
            if (item.mRateLevelId == 1001) {
                levelRates.add(item);
            } else {
                numberRates.add(item);
            }
        }
        // With no level items the number-rate list is returned as it is, with mCallRate_s left as
        // received.
        if (levelRates.size() == 0) {
            return numberRates;
        }
        // On the first level item each number rate is either given the matching rate and kept (the
        // break) or kept unchanged, so every non-level item ends up in filterRates in input order.
        // Example: [A type 2, L level 1001 type 2 rate 0.01, B type 5] gives level [L]. A matches
        // and gets mCallRate_s 0.01. B does not match and is kept as is. The result is [A, B].
        for (int i = 0; i < numberRates.size(); i++) {
            for (int j = 0; j < levelRates.size(); j++) {
                if (numberRates.get(i).mCallType == levelRates.get(j).mCallType) {
                    // This is reached when an earlier level item already placed the number rate in
                    // filterRates without matching. The later matching level item then sets the
                    // per-second rate. contains uses the item type's equals.
                    if (filterRates.contains(numberRates.get(i))) {
                        filterRates.get(i).mCallRate_s = levelRates.get(j).mCallRate;
                    } else {
                        numberRates.get(i).mCallRate_s = levelRates.get(j).mCallRate;
                        filterRates.add(numberRates.get(i));
                    }
                    break;
                } else {
                    if (!filterRates.contains(numberRates.get(i))) {
                        filterRates.add(numberRates.get(i));
                    }
                }
            }
        }
        // Level items themselves never appear in the result.
        return filterRates;
    }

    /**
     * Only number rates of call type 2 (to dtCallNumRate and the number-rate cache) and call type
     * 5 (to dtCallNumCallbackRate and the callback cache) are persisted. Items of other types
     * still go through applyLevelRates and are logged, but are dropped. For each kept item the
     * cache is updated at once, and the upsert is queued on TaskExecutor.
     */
    public void insertCallRates(DTQueryRateInfoResponse response) {
        ArrayList<RatePhoneInfoItem> numberRates = response.mNumberRateList;
        if (numberRates == null || numberRates.size() <= 0) {
            return;
        }

        // Level items are folded into mCallRate_s here, before any row or cache entry is built, so
        // only number rates are stored.
        numberRates = applyLevelRates(numberRates);
        for (RatePhoneInfoItem item : numberRates) {
            int callType = item.mCallType;
            int pgId = item.mPgID;
            String phoneNumber = item.mPhoneNumber;
            int rateLevelId = item.mRateLevelId;
            TZLog.d(TAG, "insertCallRateNumToDB callType = " + callType + " pgId = " + pgId
                    + " phoneNumber " + phoneNumber + "  rateLevelId =" + rateLevelId);
            ContentValues values;
            String key_where;
            CallRateInfo calleeRate = new CallRateInfo();
            calleeRate.setRate(item.mCallRate);
            calleeRate.setConnectFee(item.mConnectFee);
            calleeRate.setPgId(pgId);
            calleeRate.setCountryCode(item.mCountryCode);
            calleeRate.setRateLevelId(rateLevelId);
            calleeRate.setRatePerSecond(item.mCallRate_s);

            // CallRateInfo is built before the branch, but only the two handled call types use it.
            if (callType == 2) {
                values = new ContentValues();
                values.put("toNumber", phoneNumber);
                values.put("PGId", pgId);
                values.put("rate", item.mCallRate);
                values.put("connectFee", item.mConnectFee);
                values.put("callType", callType);
                // reserved1 is a text column. loadInternetCallRate parses it back with
                // parseIntSafely, and reserved2 with parseFloatSafely, to rebuild the level id and
                // the per-second rate.
                values.put("reserved1", rateLevelId);
                values.put("reserved2", item.mCallRate_s);
                key_where = "toNumber=? and PGId=?";
                final ContentValues value = values;
                final String where = key_where;
                // The pgId is sent as text to match the integer PGId column. SQLite's integer
                // column affinity converts the text argument before comparing.
                final String[] whereArgs = new String[]{phoneNumber, "" + pgId};
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        insertOrReplaceRow(RateDatabase.this, value, "dtCallNumRate", where, whereArgs);
                    }
                });
                // The cache key comes from the pgId already set on calleeRate, so it matches what
                // getCallNumRate builds from the same number and pgId.
                addCallNumRate(phoneNumber, calleeRate);
            } else if (callType == 5) {
                values = new ContentValues();
                DebugLogger.logObject(" callback phone number should not be null", response.mCallbackPhoneNumber);
                String callbackNumber = response.mCallbackPhoneNumber;
                values.put("fromNumber", callbackNumber);
                values.put("toNumber", phoneNumber);
                values.put("PGId", pgId);
                values.put("rate", item.mCallRate);
                values.put("connectFee", item.mConnectFee);
                values.put("callType", callType);
                values.put("reserved1", rateLevelId);
                ArrayList<String> whereArgList = new ArrayList<String>();
                // SQL "fromNumber = ?" never matches a NULL column, so a missing callback number
                // needs "is null" to find the row it wrote earlier.
                if (callbackNumber != null) {
                    key_where = "fromNumber=?";
                    whereArgList.add(callbackNumber);
                } else {
                    key_where = "fromNumber is null";
                }
                // callType is part of this key, unlike the dtCallNumRate key, which uses only
                // number and pgId.
                key_where += " and toNumber=? and callType=? and PGId=?";
                whereArgList.add(phoneNumber);
                whereArgList.add("" + callType);
                whereArgList.add("" + pgId);
                // An empty callback number is stored as "" in fromNumber but leaves callbackNumber
                // unset, so the where clause adds no callbackNumber test in that case.
                if (callbackNumber != null && callbackNumber.length() > 0) {
                    values.put("callbackNumber", callbackNumber);
                    key_where += " and callbackNumber=?";
                    whereArgList.add(callbackNumber);
                }
                final ContentValues value = values;
                final String where = key_where;
                final String[] whereArgs = whereArgList.toArray(new String[0]);
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        insertOrReplaceRow(RateDatabase.this, value, "dtCallNumCallbackRate", where, whereArgs);
                    }
                });
                DebugLogger.logObject(" callback number should not be null", response.mCallbackPhoneNumber);
                // The cache key uses the response's callback number directly. A null value becomes
                // the text "null" in the key.
                addCallbackRate(response.mCallbackPhoneNumber, phoneNumber, calleeRate);

            }
        }
    }

    /**
     * Replaces the callback country rates for one source country, destination ISO code and pgId in
     * a single transaction: delete the matching rows, then insert one row per list item. A null or
     * empty list still commits the delete. An exception is logged and the transaction rolls back,
     * so the old rows stay.
     */
    public final void insertCallbackCountryRateDB(DTQueryRateInfoResponse response, String fromCountryCode) {
        SQLiteDatabase dbService = this.getWritableDatabase();
        try {
            dbService.beginTransaction();
            // The delete key does not include toCountryCode, while loadCallbackCallCountryRates
            // filters on it too, so rows for every country code under this ISO code are replaced
            // together.
            int rowDelete = dbService.delete(
                    "dtCallCountryCallbackRate",
                    "fromCountryCode = ? and toCountryISOCC = ? and pgId = ?",
                    new String[]{"" + fromCountryCode, response.mToISOCC,
                            "" + response.mPGId});
            TZLog.d(TAG, "insertCountryRateCallbackToDB pgId = " + response.mPGId + " delete rows = " + rowDelete);

            ArrayList<RateCountryInfoItem> item = response.mCountryCallbackRateList;
            if (item != null && item.size() > 0) {
                for (RateCountryInfoItem i : item) {
                    ContentValues values = new ContentValues();
                    values.put("phoneType", i.mPhoneType);
                    values.put("carrier", i.mCarrier);
                    values.put("connectFee", i.mConnectFee);
                    values.put("rate", i.mRate);
                    values.put("pgId", response.mPGId);
                    values.put("fromCountryCode", fromCountryCode);
                    values.put("toCountryCode", i.mCountryCode);
                    // The destination ISO code comes from the response, not the item.
                    // insertCountryRateDB uses the item's own ISO code.
                    values.put("toCountryISOCC", response.mToISOCC);
                    values.put("reserved1", i.mRateLevelId);
                    dbService.insert("dtCallCountryCallbackRate", null, values);
                }
            }
            dbService.setTransactionSuccessful();
        } catch (Exception e) {
            DebugLogger.log("insertCountryRateCallbackToDB exception " + org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e), false);
        } finally {
            dbService.endTransaction();
        }
    }

    /**
     * Static wrappers like this one let the anonymous Runnables call the instance methods. Each
     * passes its arguments through unchanged.
     */
    public static void insertSmsCountryRates(RateDatabase galdeRiaDao, DTQueryRateInfoResponse response) {
        galdeRiaDao.insertSmsCountryRateDB(response);
    }

    /**
     * Returns the prior match count from upsertRow. The Runnables that call it ignore the result.
     */
    public static int insertOrReplaceRow(RateDatabase cls, ContentValues values, String tableName, String updateWhere, String[] args) {
        return cls.upsertRow(values, tableName, updateWhere, args);
    }

    public static void insertCallbackCountryRates(RateDatabase cls, DTQueryRateInfoResponse response, String fromCountryCode) {
        cls.insertCallbackCountryRateDB(response, fromCountryCode);
    }

    public static void insertCountryRates(RateDatabase cls, DTQueryRateInfoResponse response) {
        cls.insertCountryRateDB(response);

    }

    public static void deleteSmsRate(RateDatabase cls, String fromPhoneNumber, String toPhoneNumber) {
        cls.deleteSmsRateOfPhoneNumber(fromPhoneNumber, toPhoneNumber);

    }

    public static boolean clearCallRates(RateDatabase cls) {
        return cls.clearCallRateDB();
    }

    public static boolean clearSmsRates(RateDatabase cls) {
        return cls.clearSmsRateDB();
    }

    /**
     * Replaces the call country rates for the response's destination ISO code and pgId inside one
     * transaction. Delete and inserts commit together, or roll back together on any exception,
     * which is logged. A null or empty list commits just the delete.
     */
    public final void insertCountryRateDB(DTQueryRateInfoResponse response) {
        SQLiteDatabase dbService = this.getWritableDatabase();

        try {
            dbService.beginTransaction();
            // The delete key is the ISO code and pgId only. loadCallCountryRates also filters on
            // toCountryCode, so a row whose toCountryCode differs from the one queried is kept but
            // not returned.
            int numberOfRow = dbService.delete("dtCallCountryRate",
                    "toCountryISOCC = ? and pgId = ?",
                    new String[]{response.mToISOCC,
                            "" + response.mPGId});
            TZLog.i(TAG, "insertCountryRateToDB delete country rate of number " + response.mToCCode + " numberOfRow = " + numberOfRow);
            ArrayList<RateCountryInfoItem> rateItems = response.mCountryRateList;
            if (rateItems != null && rateItems.size() > 0) {
                TZLog.i(TAG, "insertCountryRateToDB size = " + rateItems.size());
                for (RateCountryInfoItem rateItem : rateItems) {
                    TZLog.d(TAG, "insertCountryRateToDB country rate = " + rateItem.toString());
                    ContentValues values = new ContentValues();
                    values.put("phoneType", rateItem.mPhoneType);
                    values.put("carrier", rateItem.mCarrier);
                    values.put("connectFee", rateItem.mConnectFee);
                    values.put("rate", rateItem.mRate);
                    values.put("pgId", response.mPGId);
                    values.put("toCountryCode", rateItem.mCountryCode);
                    // Each row takes the ISO code from its item. An item whose ISO code differs
                    // from mToISOCC falls outside the next delete for this response's ISO code.
                    values.put("toCountryISOCC", rateItem.mIsoCountryCode);
                    values.put("reserved1", rateItem.mRateLevelId);
                    dbService.insert("dtCallCountryRate", null, values);
                }
            }
            dbService.setTransactionSuccessful();
        } catch (Exception e) {
            TZLog.e(TAG, "insertCountryRateToDB exception e = " + org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e));
        } finally {
            dbService.endTransaction();
        }

    }

    /**
     * A null plan list returns without touching the table. An empty list deletes the destination's
     * plans and inserts none.
     */
    public void insertInternationalPlans(DTQueryRateInfoResponse response) {
        ArrayList<InternationalPlan> plans = response.mInternationalPlanList;
        if (plans == null) {
            return;
        }
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
        // There is no catch here, so a failing delete or insert rolls the transaction back and the
        // exception reaches the caller.
        db.delete("dtRateInterPlan", "iso_cc=?", new String[]{response.mToISOCC});
        for (InternationalPlan plan : plans) {
            ContentValues values = new ContentValues();
            values.put("product_type", plan.getProductType());
            values.put("product_id", plan.getProductId());
            values.put("total_texts", plan.getTotalTexts());
            values.put("total_minutes", plan.getTotalMinutes());
            // Rows keep each plan's own ISO code, while the delete uses response.mToISOCC.
            // loadInterPlans finds a row only under the code stored here.
            values.put("iso_cc", plan.getIsoCountryCode());
            values.put("product_name", plan.getPlanName());
            values.put("currency", plan.getCurrency());
            values.put("price", plan.getPrice());
            db.insert("dtRateInterPlan", null, values);
        }
        // The commit happens only on this path. endTransaction runs in the finally block.
        db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Replaces SMS country rates for one source ISO code, destination ISO code and destination
     * country code in one transaction, in the same delete-then-insert way as the call country
     * tables. Exceptions are logged, and the transaction rolls back.
     */
    public final void insertSmsCountryRateDB(DTQueryRateInfoResponse response) {
        SQLiteDatabase dbService = this.getWritableDatabase();
        try {
            dbService.beginTransaction();
            // The delete key has the same three columns as the loadSmsCountryRates query, so a
            // reload returns exactly the rows written here.
            int deleteRow = dbService
                    .delete("dtSmsCountryRate",
                            "fromIsoCC = ? and toIsoCC = ? and toCC = ?",
                            new String[]{response.mSmsFromISOCC,
                                    response.mToISOCC, "" + response.mToCCode});
            TZLog.i(TAG, "insertSmsCountryRateToDB fromIsoCC = " + response.mSmsFromISOCC + " toIsoCC = " + response.mToISOCC + " deleteRow = " + deleteRow);

            DebugLogger.logObject(" fromIsoCC should not be null", response.mSmsFromISOCC);
            DebugLogger.logObject(" toIsoCC shoudl not be null", response.mToISOCC);
            ArrayList<RateSMSCountryInfoItem> smsCountryRate = response.mCountrySMSRateList;
            if (smsCountryRate != null && smsCountryRate.size() > 0) {
                for (RateSMSCountryInfoItem smsCountryRateItem : smsCountryRate) {
                    ContentValues values = new ContentValues();
                    values.put("fromIsoCC", response.mSmsFromISOCC);
                    values.put("toIsoCC", response.mToISOCC);
                    values.put("toCC", response.mToCCode);
                    // A null or empty carrier leaves the column NULL. loadSmsCountryRates then
                    // returns a null carrier for that row.
                    if (smsCountryRateItem.mCarrier != null && smsCountryRateItem.mCarrier.length() > 0) {
                        values.put("carrier", smsCountryRateItem.mCarrier);
                    }
                    values.put("rate", smsCountryRateItem.mSmsRate);
                    dbService.insert("dtSmsCountryRate", null, values);
                }
            }else {
                TZLog.e(TAG, "insertSmsCountryRateToDB smsCountryRate size is 0");
            }
            dbService.setTransactionSuccessful();
        } catch (Exception e) {
            String desc = org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e);
            TZLog.e(TAG, "insertSmsCountryRateToDB desc = " + desc);
            DebugLogger.log("insertSmsCountryRateToDB e " + desc, false);
        } finally {
            dbService.endTransaction();
        }

    }

    /**
     * For each number rate, picks a sender number, queues an upsert of the SMS rate into
     * dtSmsNumRate, and caches a CallRateInfo under the same sender and recipient. Unlike
     * insertCallRates, items are not grouped by call type, and level rates are not applied.
     */
    public void insertSmsPhoneRates(DTQueryRateInfoResponse response) {
        ArrayList<RatePhoneInfoItem> numberRates = response.mNumberRateList;
        if (numberRates != null && numberRates.size() > 0) {
            for (RatePhoneInfoItem item : numberRates) {
                ContentValues values = new ContentValues();
                RateInfoGaldeRiaNumber privateNumberItem = response.mPrivateNumberItem;
                String fromNumber = null;
                if (privateNumberItem != null) {
                    fromNumber = privateNumberItem.mPrivateNumber;
                    // A private number with country code 0, area code 0 and no package service id
                    // is not used as the sender, so the fallback number below becomes the key
                    // instead.
                    if (privateNumberItem.mCountryCode == 0 && privateNumberItem.mAreaCode == 0) {
                        if (privateNumberItem.mPackageServiceId == null
                                || "".equals(privateNumberItem.mPackageServiceId)) {
                            fromNumber = null;
                            TZLog.i(TAG, "insertSmsPhoneRateToDB from hop number sms rate changed");
                        }
                    }
                }
                // fallback sender number used as the key when there is no private number
                if (fromNumber == null || "".equals(fromNumber)) {
                    fromNumber = "140800000000";
                }
                // The same fromNumber goes into the row, the where arguments and the cache key, so
                // loadSmsRate and getSmsRate must be called with it to find the entry.
                values.put("fromNumber", fromNumber);
                final String toPhoneNumber = item.mPhoneNumber;
                values.put("toNumber", toPhoneNumber);
                values.put("rate", item.mSmsRate);
                final ContentValues value = values;
                final String where = "fromNumber=? and toNumber=?";
                final String[] whereArgs = new String[]{fromNumber, toPhoneNumber};
                // Each item gets its own Runnable, so the rows are written one by one, without a
                // shared transaction.
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        insertOrReplaceRow(RateDatabase.this, value, "dtSmsNumRate", where, whereArgs);
                    }
                });

                // The cache entry also carries the call rate, connect fee, pgId and country code,
                // but only the SMS rate reaches dtSmsNumRate. An entry reloaded by loadSmsRate has
                // only the SMS rate.
                CallRateInfo info = new CallRateInfo();
                info.setRate(item.mCallRate);
                info.setConnectFee(item.mConnectFee);
                info.setPgId(item.mPgID);
                info.setCountryCode(item.mCountryCode);
                info.setSmsRate(item.mSmsRate);

                TZLog.d(TAG, "insertSmsPhoneRateToDB fromNumber = " + fromNumber + " targetNumber = " + item.mPhoneNumber + " smsRate = " + info.getSmsRate());
                putSmsRate(fromNumber, item.mPhoneNumber, info);
            }
        }
    }

    /**
     * pgId is taken as text here but as an int in the other loaders. All three filter values must
     * match for a row to be returned, and an empty list means no matching rows. The results are
     * not cached.
     */
    public ArrayList<CarrierRateInfo> loadCallCountryRates(String toCountryCode,
                                                           String toCountryISOCC, String pgId) {
        TZLog.d(TAG, "loadCallCountryRate toCC = " + toCountryCode + " toIsoCC = "
                + toCountryISOCC + " pgId = " + pgId);
        ArrayList<CarrierRateInfo> countryRates = new ArrayList<CarrierRateInfo>();
        SQLiteDatabase dbService = this.getWritableDatabase();
        Cursor c = dbService.query("dtCallCountryRate", null,
                "toCountryCode = ? and toCountryISOCC = ? and pgId = ?",
                new String[]{toCountryCode, toCountryISOCC,
                        "" + pgId}, null, null, null);

        if (c != null) {
            while (c.moveToNext()) {
                CarrierRateInfo item = new CarrierRateInfo();
                item.setCountryCode(c.getInt(c
                        .getColumnIndex("toCountryCode")));
                item.setPhoneType(c.getInt(c.getColumnIndex("phoneType")));
                item.setCarrier(c.getString(c.getColumnIndex("carrier")));
                item.setRate(c.getFloat(c.getColumnIndex("rate")));
                item.setConnectFee(c.getFloat(c.getColumnIndex("connectFee")));
                // reserved1 holds the level id written as text by insertCountryRateDB, so it is
                // read as a string and parsed.
                item.setRateLevelId(NumberParser.parseIntSafely(c.getString(c.getColumnIndex("reserved1"))));
                TZLog.d(TAG, "loadCallCountryRate countryRate ");
                countryRates.add(item);
            }
            c.close();
        }
        return countryRates;
    }

    /**
     * Returns every callback country row for the source country code, destination country code,
     * destination ISO code and pgId, without caching. The source code must match the one worked
     * out in addCallbackCallCountryRates, which is what the insert stores.
     */
    public ArrayList<CarrierRateInfo> loadCallbackCallCountryRates(String fromCC,
                                                                   String toCC, String toIsoCC, int pgId) {
        TZLog.d(TAG, "begin loadCallbackCallCountryRate  fromCC = " + fromCC + " toCC = " + toCC
                + " toIsoCC = " + toIsoCC + " pgId = " + pgId);
        ArrayList<CarrierRateInfo> countryRates = new ArrayList<CarrierRateInfo>();
        SQLiteDatabase dbService = this.getWritableDatabase();
        Cursor c = dbService.query("dtCallCountryCallbackRate", null,
                "fromCountryCode = ? and toCountryCode = ? and toCountryISOCC = ? and pgId = ?",
                new String[]{fromCC, toCC, toIsoCC,
                        "" + pgId}, null, null, null);

        if (c != null) {
            while (c.moveToNext()) {
                CarrierRateInfo item = new CarrierRateInfo();
                item.setCarrier(c.getString(c.getColumnIndex("carrier")));
                item.setConnectFee(c
                        .getFloat(c.getColumnIndex("connectFee")));
                item.setRate(c.getFloat(c.getColumnIndex("rate")));
                item.setPhoneType(c.getInt(c.getColumnIndex("phoneType")));
                item.setCountryCode(c.getInt(c
                        .getColumnIndex("toCountryCode")));
                String rateLevel = c.getString(c.getColumnIndex("reserved1"));
                item.setRateLevelId(NumberParser.parseIntSafely(rateLevel));
                TZLog.d(TAG, "loadCallbackCallCountryRate countryRate " + item
                        + " fromCC = " + fromCC + " toCC = " + toCC + " toIsoCC = " + toIsoCC);
                countryRates.add(item);
            }
            c.close();
        }
        return countryRates;
    }

    /**
     * Reads the first matching callback row into a CallRateInfo, caches it under makeCallbackKey,
     * and returns it, or null when there is no row. The where clause has no callType or
     * callbackNumber test, unlike the key insertCallRates writes with. A null callbackPhoneNumber
     * cannot match a NULL fromNumber through "= ?".
     */
    public CallRateInfo loadCallbackRate(String callbackPhoneNumber, String targetNumber, int pgId) {
        CallRateInfo item = null;
        SQLiteDatabase dbService = this.getWritableDatabase();
        Cursor c = dbService.query("dtCallNumCallbackRate", null,
                "fromNumber = ? and toNumber = ? and PGId = ?",
                new String[]{callbackPhoneNumber, targetNumber, "" + pgId},
                null, null, null);

        if (c != null) {
            // Only the first row is read. If more than one matches, the cursor's order decides
            // which.
            if (c.moveToNext()) {
                item = new CallRateInfo();

                item.setPgId(c.getInt(c.getColumnIndex("PGId")));
                item.setConnectFee(c
                        .getFloat(c.getColumnIndex("connectFee")));
                item.setRate(c.getFloat(c.getColumnIndex("rate")));
                item.setRateLevelId(NumberParser.parseIntSafely(c.getString(c.getColumnIndex("reserved1"))));
                // The cache key uses the pgId read from the row. That equals the pgId argument,
                // because the query filters on it.
                addCallbackRate(callbackPhoneNumber, targetNumber, item);
            }
            c.close();
        }
        TZLog.d(TAG, "loadCallbackRate callbackNumber = " + callbackPhoneNumber
                + " targetNumber = " + targetNumber + " pgId = " + pgId + " callRate = " + item);
        return item;
    }

    /**
     * Reads the first dtCallNumRate row for the number and pgId, restores the level id and
     * per-second rate from the reserved columns, caches it under makeCallKey, and returns it, or
     * null when there is no row.
     */
    public CallRateInfo loadInternetCallRate(String targetNumber, int pgId) {
        CallRateInfo item = null;
        SQLiteDatabase dbService = this.getWritableDatabase();
        Cursor c = dbService.query("dtCallNumRate", null,
                "toNumber = ? and PGId = ?", new String[]{targetNumber,
                        "" + pgId}, null, null, null);

        if (c != null) {
            if (c.moveToNext()) {
                item = new CallRateInfo();
                item.setPgId(c.getInt(c.getColumnIndex("PGId")));
                item.setConnectFee(c
                        .getFloat(c.getColumnIndex("connectFee")));
                item.setRate(c.getFloat(c.getColumnIndex("rate")));
                int levelId = NumberParser.parseIntSafely(
                        c.getString(c.getColumnIndex("reserved1")));
                item.setRateLevelId(levelId);
                // reserved2 is written only by insertCallRates for call type 2, so rows without it
                // rely on parseFloatSafely for a value.
                item.setRatePerSecond(NumberParser.parseFloatSafely(
                        c.getString(c.getColumnIndex("reserved2"))));
                addCallNumRate(targetNumber, item);
            }
            c.close();
        }
        TZLog.d(TAG, "loadInternetCallRate targetNumber = " + targetNumber + " pgId = " + pgId
                + " rate = " + item);
        return item;
    }

    /**
     * Returns one CarrierRate per stored row for the country pair, or an empty list. Nothing is
     * cached.
     */
    public ArrayList<CarrierRate> loadSmsCountryRates(String fromIsoCC, int toCC, String toIsoCC) {

        ArrayList<CarrierRate> carrierRates = new ArrayList<CarrierRate>();
        SQLiteDatabase dbService = this.getWritableDatabase();
        Cursor c = dbService
                .query("dtSmsCountryRate", null,
                        "fromIsoCC = ? and toIsoCC = ? and toCC = ?",
                        new String[]{fromIsoCC, toIsoCC,
                                "" + toCC}, null, null, null);
        if (c != null) {
            while (c.moveToNext()) {
                CarrierRate item = new CarrierRate();
                item.setRate(c.getFloat(c.getColumnIndex("rate")));
                item.setCarrier(c.getString(c.getColumnIndex("carrier")));
                carrierRates.add(item);
            }
            c.close();
        }
        return carrierRates;
    }

    /**
     * The returned list keeps only items whose country code equals mToCCode and that pass
     * StringUtils.equals. The background insert stores the full list.
     */
    public ArrayList<CarrierRateInfo> addCallCountryRates(
            final DTQueryRateInfoResponse response) {
        // Every item is converted, but only those whose country code and ISO code both match the
        // response's destination are kept in the result.
        ArrayList<CarrierRateInfo> carrierRates = new ArrayList<CarrierRateInfo>();
        ArrayList<RateCountryInfoItem> item = response.mCountryRateList;
        if (item != null && item.size() > 0) {
            for (RateCountryInfoItem i : item) {
                CarrierRateInfo rate = new CarrierRateInfo();
                rate.setCarrier(i.mCarrier);
                rate.setConnectFee(i.mConnectFee);
                rate.setRate(i.mRate);
                rate.setPhoneType(i.mPhoneType);
                // The currency field receives the item's ISO country code.
                rate.setCurrency(i.mIsoCountryCode);
                rate.setRateLevelId(i.mRateLevelId);
                // Items for other country codes are skipped here, but insertCountryRateDB still
                // stores them.
                if (response.mToCCode == i.mCountryCode) {
                    if (!org.apache.commons.lang.StringUtils.equals(response.mToISOCC, i.mIsoCountryCode)) {
                        continue;
                    }
                    carrierRates.add(rate);
                }
            }
            TZLog.d(TAG, "addCallCountryRate rate size = " + carrierRates.size());
        }else{
            TZLog.e(TAG,"addCallCountryRate countryCode rate size is 0");
        }
        // Queued after the list is built, so the caller gets the filtered rates at once while
        // SQLite catches up later.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                insertCountryRates(RateDatabase.this, response);
            }
        });
        return carrierRates;
    }

    /**
     * Reads the first dtSmsNumRate row for the pair into a CallRateInfo that carries only the SMS
     * rate, caches it, and returns it, or null if there is no row.
     */
    public CallRateInfo loadSmsRate(String galdeRiaNumber, String toPhoneNumber) {
        CallRateInfo item = null;
        SQLiteDatabase dbService = this.getWritableDatabase();
        Cursor c = dbService.query("dtSmsNumRate", null,
                "fromNumber = ? and toNumber = ?",
                new String[]{galdeRiaNumber, toPhoneNumber},
                null, null, null);

        if (c != null) {
            if (c.moveToNext()) {
                item = new CallRateInfo();
                item.setSmsRate(c.getFloat(c.getColumnIndex("rate")));
                putSmsRate(galdeRiaNumber, toPhoneNumber, item);
            }
            c.close();
        }
        TZLog.d(TAG, "loadSmsRate galdeRiaNumber = " + galdeRiaNumber + " toPhoneNumber = " + toPhoneNumber + " rate = " + item);
        return item;
    }

    /**
     * Uses a readable database and the fixed projection. Returns an empty list when no plan is
     * stored for the ISO code.
     */
    public ArrayList<InternationalPlan> loadInterPlans(String iso) {
        ArrayList<InternationalPlan> interPlans = new ArrayList<InternationalPlan>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.query("dtRateInterPlan", interPlanColumns, "iso_cc=?", new String[]{iso}, null, null, null);
        // The cursor is used without a null check, unlike the other loaders.
        while (c.moveToNext()) {
            InternationalPlan interPlan = new InternationalPlan();
            interPlan.setProductType(c.getInt(c.getColumnIndex("product_type")));
            interPlan.setProductId(c.getString(c.getColumnIndex("product_id")));
            interPlan.setTotalTexts(c.getInt(c.getColumnIndex("total_texts")));
            interPlan.setTotalMinutes(c.getInt(c.getColumnIndex("total_minutes")));
            // The ISO code comes from the argument rather than the iso_cc column. They are equal,
            // because the query filters on that column.
            interPlan.setIsoCountryCode(iso);
            interPlan.setPlanName(c.getString(c.getColumnIndex("product_name")));
            interPlan.setCurrency(c.getString(c.getColumnIndex("currency")));
            interPlan.setPrice(c.getDouble(c.getColumnIndex("price")));
            interPlans.add(interPlan);
        }
        c.close();
        return interPlans;
    }

    /**
     * The pgId in callRateInfo is part of the key, so it must be set before this is called.
     * insertCallRates and loadInternetCallRate both set it first.
     */
    public void addCallNumRate(String galdeRiaNumber, CallRateInfo callRateInfo) {
        String key = makeCallKey(galdeRiaNumber, callRateInfo.getPgId());
        callRates.put(key, callRateInfo);
        TZLog.d(TAG, "addCallNumRate, " + key + ":" + callRateInfo);
    }

    /**
     * Missing keys are ignored by HashMap.remove, so removing an absent pair does nothing.
     */
    public void removeSmsRateFromCache(String galdeRiaNumber, String toPhoneNumber) {
        String key = makeSmsKey(galdeRiaNumber, toPhoneNumber);
        smsRates.remove(key);
    }

    /**
     * Builds the filtered callback country rates the same way addCallCountryRates does. It first
     * works out the source country code that keys the stored rows: from the callback number when
     * one is set, otherwise from the system country code. That code is captured for the background
     * insert.
     */
    public ArrayList<CarrierRateInfo> addCallbackCallCountryRates(
            final DTQueryRateInfoResponse response) {
        ArrayList<CarrierRateInfo> carrierRates = new ArrayList<CarrierRateInfo>();
        ArrayList<RateCountryInfoItem> item = response.mCountryCallbackRateList;

        // The callback number is read when this is called, so a later change does not affect the
        // country code used by the queued insert.
        final String callbackNumber = CallUtil.getCallbackNumber();
        String fromCountryCode = null;
        if (callbackNumber != null && !"".equals(callbackNumber)) {
            fromCountryCode = DtUtil.getCountryCodeByPhoneNumber(callbackNumber);
        } else {
            fromCountryCode = String.valueOf(DTSystemContext.getCountryCode());
        }
        final String countryCode = fromCountryCode;
        TZLog.d(TAG, "addCallbackCallCountryRate callbackNumber = " + callbackNumber + " fromCountryCode = " + countryCode + " pgId = " + response.mPGId);

        if (item != null && item.size() > 0) {
            for (RateCountryInfoItem i : item) {
                CarrierRateInfo rate = new CarrierRateInfo();
                rate.setCarrier(i.mCarrier);
                rate.setConnectFee(i.mConnectFee);
                rate.setRate(i.mRate);
                rate.setPhoneType(i.mPhoneType);
                rate.setCurrency(i.mIsoCountryCode);
                rate.setRateLevelId(i.mRateLevelId);
                if (response.mToCCode == i.mCountryCode) {
                    if (!org.apache.commons.lang.StringUtils.equals(response.mToISOCC, i.mIsoCountryCode)) {
                        continue;
                    }
                    carrierRates.add(rate);
                }
            }
        }else{
            TZLog.e(TAG,"addCallbackCallCountryRate callback coutry rate size is 0");
        }
        // The Runnable stores the full callback list, including items the filter above left out of
        // the returned list.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                insertCallbackCountryRates(RateDatabase.this, response, countryCode);
            }
        });
        return carrierRates;

    }

    /**
     * Unlike addCallNumRate, this writes to the cache without logging.
     */
    public void addCallbackRate(String callbackPhoneNumber, String targetNumber, CallRateInfo callRateInfo) {
        String key = makeCallbackKey(callbackPhoneNumber, targetNumber, callRateInfo.getPgId());
        callRates.put(key, callRateInfo);
    }

}
