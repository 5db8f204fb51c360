package app.callhistory.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import me.elrania.app.im.datatype.PSTNCallRecord;
import me.elrania.app.im.datatype.QueryPSTNCallRecordResponse;
import me.syvovik.app.im.log.TZLog;

/**
 * Reads and deletes the phone call records kept in the "pstn_call_records" table, where
 * DatabaseHelper.insertPstnCallRecords stores each month's server answer. reserved1 holds the
 * caller number and reserved2 the call type.
 */
public class PstnCallRecordDao {
    private static final String TAG = "PstnCallRecordDao";
    private static final String TABLE = "pstn_call_records";

    /**
     * The stored records of the month, of calls to or from phoneNumber when one is given. Returns
     * null when the month has never been stored; a month stored without records gives an empty
     * list.
     */
    public static QueryPSTNCallRecordResponse queryCallRecords(String month, String phoneNumber) {
        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE, null, "month = ?", new String[]{month}, null, null, "starttime DESC");
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            QueryPSTNCallRecordResponse response = new QueryPSTNCallRecordResponse();
            response.month = month;
            response.callRecordList = new ArrayList<PSTNCallRecord>();
            do {
                response.creditExchangeRatio = parseFloat(cursor.getString(cursor.getColumnIndex("creditExchangeRatio")));
                long transactionId = parseLong(cursor.getString(cursor.getColumnIndex("transactionId")));
                if (transactionId == 0) {
                    // The row that marks a month stored without records.
                    continue;
                }
                PSTNCallRecord record = new PSTNCallRecord();
                record.transactionId = transactionId;
                record.targetPhoneNum = cursor.getString(cursor.getColumnIndex("targetPhoneNum"));
                record.startTime = cursor.getLong(cursor.getColumnIndex("starttime"));
                record.duration = (int) parseLong(cursor.getString(cursor.getColumnIndex("duration")));
                record.rate = parseFloat(cursor.getString(cursor.getColumnIndex("rate")));
                record.connectFee = parseFloat(cursor.getString(cursor.getColumnIndex("connectFee")));
                record.cost = parseFloat(cursor.getString(cursor.getColumnIndex("cost")));
                record.bAborted = (int) parseLong(cursor.getString(cursor.getColumnIndex("isAborted")));
                record.callerPhoneNumber = cursor.getString(cursor.getColumnIndex("reserved1"));
                record.callType = (int) parseLong(cursor.getString(cursor.getColumnIndex("reserved2")));
                record.creditExchangeRatio = response.creditExchangeRatio;
                if (phoneNumber == null || phoneNumber.isEmpty()
                        || phoneNumber.equals(record.targetPhoneNum) || phoneNumber.equals(record.callerPhoneNumber)) {
                    response.callRecordList.add(record);
                }
            } while (cursor.moveToNext());
            return response;
        } catch (Exception e) {
            TZLog.e(TAG, "queryCallRecords failed " + e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static void deleteByTransactionId(final long transactionId) {
        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
                int rows = db.delete(TABLE, "transactionId = ?", new String[]{String.valueOf(transactionId)});
                TZLog.d(TAG, "deleteByTransactionId " + transactionId + " rows=" + rows);
            }
        });
    }

    private static long parseLong(String value) {
        if (value == null || value.isEmpty()) {
            return 0;
        }
        try {
            return (long) Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static float parseFloat(String value) {
        if (value == null || value.isEmpty()) {
            return 0;
        }
        try {
            return Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
