/*
 * Maps call-recording metadata between the SQLite table pstn_call_recordings and
 * CallRecordingItem, plus each recording's segment rows in pstn_call_recording_anchors, which are
 * read back as RecordingModel lists. Reads run synchronously on the caller's thread, as do
 * insertRecording, deleteAllSync and replaceAllRecordings; the other writes are posted as
 * Runnables to DbWriteThread. The reserved columns carry fixed meanings in both directions:
 * reserved1 is the local-push flag, reserved2 the ccVersion and reserved3 the transaction id
 * stored as text. Each item read also triggers an anchors query, so loading a list issues one
 * extra query per row.
 */
package app.call.recording;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.callhistory.db.DatabaseHelper;
import app.callhistory.db.DbWriteThread;

import java.util.ArrayList;
import java.util.List;

import me.elrania.app.im.call.recording.CallRecordingItem;
import me.elrania.app.im.call.recording.RecordingModel;
import me.syvovik.app.im.datatype.DTCallRecording;
import me.syvovik.app.im.log.TZLog;

public class RecordingDao {

    /**
     * Reads only the cursor's current row and never moves it; the caller does the iteration. A row
     * whose recordingId is 0 or less gives null, and both list readers skip nulls.
     */
    public static CallRecordingItem readRecordingItem(Cursor cursor) {
        long recordingId = cursor.getLong(cursor.getColumnIndex("recordingId"));
        long userId = cursor.getLong(cursor.getColumnIndex("userId"));
        String anchorPoints = cursor.getString(cursor.getColumnIndex("anchorPoints"));
        String targetPhoneNum = cursor.getString(cursor.getColumnIndex("targetPhoneNum"));
        long saveTime = cursor.getLong(cursor.getColumnIndex("saveTime"));
        long createTime = cursor.getLong(cursor.getColumnIndex("createTime"));
        long duration = cursor.getLong(cursor.getColumnIndex("duration"));
        int signLifeTime = cursor.getInt(cursor.getColumnIndex("signLifeTime"));
        int lifetime = cursor.getInt(cursor.getColumnIndex("lifeTime"));
        long payTime = cursor.getLong(cursor.getColumnIndex("payTime"));
        int paidFlag = cursor.getInt(cursor.getColumnIndex("isPaid"));
        int trialFlag = cursor.getInt(cursor.getColumnIndex("hasTrial"));
        String url = cursor.getString(cursor.getColumnIndex("url"));
        int status = cursor.getInt(cursor.getColumnIndex("status"));
        float price = cursor.getFloat(cursor.getColumnIndex("price"));
        int reserved1 = cursor.getInt(cursor.getColumnIndex("reserved1"));
        int reserved2 = cursor.getInt(cursor.getColumnIndex("reserved2"));
        String reserved3 = cursor.getString(cursor.getColumnIndex("reserved3"));

        if (recordingId > 0) {
            CallRecordingItem item = new CallRecordingItem();
            item.recordingId = recordingId;
            item.setUserId(userId);
            item.anchorPoints = anchorPoints;
            item.phoneNum = targetPhoneNum;
            item.setSaveTime(saveTime);
            item.createTime = createTime;
            item.duration = duration;
            item.signLifeTime = signLifeTime;
            item.lifeTime = lifetime;
            item.payTime = payTime;
            // Any nonzero integer counts as true, matching the 1/0 that the writers store.
            boolean bIsPaid = paidFlag == 0 ? false : true;
            item.isPaid = bIsPaid;
            item.hasTrial = trialFlag == 0 ? false : true;
            item.url = url;
            item.status = status;
            item.price = price;
            // reserved2 holds the ccVersion, reserved1 the local push flag, reserved3 the transaction id
            item.ccVersion = reserved2;
            boolean bIsSended = reserved1 == 0 ? false : true;
            item.setSendedLocalPush(bIsSended);
            // Writers store String.valueOf(transactionId), so a null or empty value maps to 0; any
            // non-numeric text throws NumberFormatException out to the caller.
            item.transactionId = reserved3 == null || reserved3.isEmpty() ? 0 : Long.parseLong(reserved3);
            // Runs a nested query on the same database; an item without anchor rows gets a null
            // model list.
            item.setModelList(RecordingDao.getRecordingModels(item));

            return item;
        } else {
            return null;
        }
    }

    /**
     * Returns null rather than an empty list when the table has no rows; items come back with the
     * highest recordingId first.
     */
    public static ArrayList<CallRecordingItem> getAllRecordings() {
        ArrayList<CallRecordingItem> itemList = null;

        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM pstn_call_recordings order by recordingId desc;", null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                itemList = new ArrayList<CallRecordingItem>();

                while (cursor.moveToNext()) {
                    CallRecordingItem item = RecordingDao.readRecordingItem(cursor);
                    if (item != null) {
                        itemList.add(item);
                    }
                }
            }
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return itemList;
    }

    /**
     * Compares the id as text against reserved3. A null argument becomes the string "null" and
     * matches nothing the writers store. Returns null when nothing matches.
     */
    public static ArrayList<CallRecordingItem> getRecordingsByTransactionId(String transactionId) {
        ArrayList<CallRecordingItem> itemList = null;

        String sql = "SELECT * FROM pstn_call_recordings where reserved3 = ? order by recordingId desc";

        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();

        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(transactionId)});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                itemList = new ArrayList<CallRecordingItem>();
                while (cursor.moveToNext()) {
                    CallRecordingItem item = RecordingDao.readRecordingItem(cursor);
                    if (item != null) {
                        itemList.add(item);
                    }
                }
            }
            cursor.close();
        }

        return itemList;
    }

    /**
     * Runs at once on the caller's thread and clears only the recordings table, leaving anchor
     * rows in place.
     */
    public static void deleteAllSync() {
        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        db.execSQL("delete from pstn_call_recordings;");
    }

    /**
     * Unlike deleteAllSync, this one is queued on the write thread and also clears every anchor
     * row.
     */
    public static void deleteAll() {
        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
                db.execSQL("delete from pstn_call_recordings;");
                db.execSQL("delete from pstn_call_recording_anchors;");
            }
        });
    }

    /**
     * Removes the recording row and its anchor rows, both matched on the same id string.
     */
    public static void deleteRecording(final String recordingId) {
        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();

                db.execSQL("delete from pstn_call_recordings where recordingId = ?;", new String[]{recordingId});
                db.execSQL("delete from pstn_call_recording_anchors where recordingId = ?;", new String[]{recordingId});
            }
        });
    }

    /**
     * Clears the table and reinserts every recording on the caller's thread, so the table holds
     * exactly the given list afterwards; anchor rows are kept. A null or empty list just leaves
     * the table empty.
     */
    public static void replaceAllRecordings(ArrayList<DTCallRecording> recordingsInfo, long userId, long now) {
        RecordingDao.deleteAllSync();

        if(recordingsInfo != null && recordingsInfo.size() > 0) {
            for(DTCallRecording recording : recordingsInfo) {
                insertRecording(recording, userId, now);
            }
        }
    }

    /**
     * Queued write that sets reserved1 to 1 for one recording, the flag that readRecordingItem
     * turns into isSendedLocalPush.
     */
    public static void setSendedLocalPush(final String key) {
        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
                ContentValues values = new ContentValues();
                values.put("reserved1", 1);
                db.update("pstn_call_recordings", values, "recordingId = ?",
                        new String[]{ key });
            }
        });
    }

    /**
     * Inserts synchronously. Because replaceAllRecordings deletes rows first, reserved1 is copied
     * from the in-memory item held by CallRecordingDataMgr, so the local-push flag survives a
     * delete and reinsert; an id with no in-memory item starts at 0.
     */
    public static void insertRecording(DTCallRecording recordingInfo, long userId, long now) {
        if(recordingInfo != null) {
            SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();

            ContentValues values = new ContentValues();
            values.put("recordingId", recordingInfo.recordingId);
            values.put("userId", userId);
            values.put("anchorPoints", recordingInfo.anchorPoints);
            values.put("targetPhoneNum", recordingInfo.phoneNum);
            values.put("saveTime", now);
            values.put("createTime", recordingInfo.createTime);
            values.put("duration", recordingInfo.duration);
            values.put("signLifeTime", recordingInfo.signLifeTime);
            values.put("lifeTime", recordingInfo.lifeTime);
            values.put("payTime", recordingInfo.payTime);
            values.put("isPaid", recordingInfo.isPaid ? 1 : 0);
            values.put("hasTrial", recordingInfo.hasTrial ? 1 : 0);
            values.put("url", recordingInfo.url);
            values.put("status", recordingInfo.status);
            values.put("price", recordingInfo.price);

            values.put("reserved2", recordingInfo.ccVersion);
            values.put("reserved3", String.valueOf(recordingInfo.transactionId));

            CallRecordingItem item = CallRecordingDataMgr.getInstance().getItemById(String.valueOf(recordingInfo.recordingId));
            if (item != null) {
                values.put("reserved1", item.isSendedLocalPush() ? 1 : 0);
                TZLog.d("CallRecordingsActivity", "insertDBCallRecordingsData...isSendedLocalPush=" + item.isSendedLocalPush());
            } else {
                TZLog.i("CallRecordingsActivity", "insertDBCallRecordingsData...item = null");
                values.put("reserved1", 0);
            }

            // SQLiteDatabase.insert returns -1 on failure; the result is only logged.
            long rowId = db.insert("pstn_call_recordings", null, values);
            TZLog.d("CallRecordingsActivity", "insertDBCallRecordingsData...row=" + rowId);
        }
    }

    /**
     * Only position, file path and duration are restored, so keyUrl and mp3Url stay unset on these
     * models. With no ORDER BY, row order is not guaranteed; position is stored so
     * RecordingPositionComparator can restore segment order.
     */
    public static ArrayList<RecordingModel> getRecordingModels(CallRecordingItem item) {
        ArrayList<RecordingModel> modelList = null;

        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();

        Cursor cursor = db.rawQuery("select * from pstn_call_recording_anchors where recordingId=?;",
                new String[] { String.valueOf(item.recordingId) });
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                modelList = new ArrayList<RecordingModel>();

                while (cursor.moveToNext()) {
                    int position = cursor.getInt(cursor.getColumnIndex("position"));
                    String filePath = cursor.getString(cursor.getColumnIndex("filePath"));
                    int duration = cursor.getInt(cursor.getColumnIndex("duration"));

                    RecordingModel model = new RecordingModel();
                    model.setPosition(position);
                    model.setFilePath(filePath);
                    model.setDuration(duration);

                    modelList.add(model);
                }
            }
        }

        if (null != cursor && !cursor.isClosed()) {
            cursor.close();
        }

        return modelList;
    }

    public static void insertAnchors(List<RecordingModel> modelList, long recordingId) {
        // The list is copied on the caller's thread before posting, so adding or removing entries
        // in modelList afterwards does not change which rows get written; the model objects
        // themselves are shared.
        ArrayList<RecordingModel> temp = new ArrayList<RecordingModel>(modelList);
        if (modelList != null && modelList.size() > 0) {
            DbWriteThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // Writes one anchor row per model, each with the same recordingId.
                    for (RecordingModel model : temp) {
                        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();

                        ContentValues values = new ContentValues();
                        values.put("recordingId", recordingId);
                        values.put("position", model.getPosition());
                        values.put("filePath", model.getFilePath());
                        values.put("duration", model.getDuration());

                        db.insert("pstn_call_recording_anchors", null, values);
                    }
                }
            });
        }
    }

    /**
     * Queued write that sets status to 1 for the given recording id.
     */
    public static void updateStatus(final String key) {
        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
                ContentValues values = new ContentValues();
                values.put("status", 1);
                db.update("pstn_call_recordings", values, "recordingId = ?",
                        new String[]{ key });
            }
        });
    }

    /**
     * Rewrites every column except reserved1, so the stored local-push flag is kept. It only
     * updates: if no row has this id, nothing is inserted.
     */
    public static void updateRecording(DTCallRecording recordingInfo, long userId, long now) {
        if (recordingInfo == null)
            return;

        // Final copies let the anonymous Runnable capture the arguments. The DTCallRecording
        // object is still shared, so changes made to it before the write thread runs are what get
        // saved.
        final DTCallRecording localRecordingInfo = recordingInfo;
        final long localUserId = userId;
        final long localNow = now;

        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();

                ContentValues values = new ContentValues();
                values.put("recordingId", localRecordingInfo.recordingId);
                values.put("userId", localUserId);
                values.put("anchorPoints", localRecordingInfo.anchorPoints);
                values.put("targetPhoneNum", localRecordingInfo.phoneNum);
                values.put("saveTime", localNow);
                values.put("createTime", localRecordingInfo.createTime);
                values.put("duration", localRecordingInfo.duration);
                values.put("signLifeTime", localRecordingInfo.signLifeTime);
                values.put("lifeTime", localRecordingInfo.lifeTime);
                values.put("payTime", localRecordingInfo.payTime);
                values.put("isPaid", localRecordingInfo.isPaid ? 1 : 0);
                values.put("hasTrial", localRecordingInfo.hasTrial ? 1 : 0);
                values.put("url", localRecordingInfo.url);
                values.put("status", localRecordingInfo.status);
                values.put("price", localRecordingInfo.price);

                values.put("reserved2", localRecordingInfo.ccVersion);
                values.put("reserved3", String.valueOf(localRecordingInfo.transactionId));

                // update returns the number of rows changed rather than a row id, so the log shows
                // 0 when the recording is not in the table.
                long rowId = db.update("pstn_call_recordings", values, "recordingId = ?",
                        new String[]{ String.valueOf(localRecordingInfo.recordingId) });
                TZLog.d("CallRecordingsActivity", "UpdatePSTNCallRecording...row=" + rowId);
            }
        });
    }

}
