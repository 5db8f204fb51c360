/*
 * Records processed incoming messages in handled_messages, keyed by sender id, message id and
 * type, so a repeated message can be recognized. An insert checks for an existing row first, adds
 * one, then trims the table to the 200 rows with the highest _id. Type 584 messages use a
 * caller-and-number key instead of the sender id, built the same way for insert and lookup so the
 * two match. The async variants reject empty ids, do the work through DbWriteThread, and the query
 * variant posts its result to the main thread.
 */
package app.callhistory.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.util.DebugLogger;

import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtSilenceMissedCallNotifyMessage;
import me.syvovik.app.im.log.TZLog;

public class HandledMessagesTable {

    /**
     * Synchronous; the database work runs on the calling thread.
     */
    public static void saveHandledMessage(DTMessage dtMessage) {
        insertHandledMessage(dtMessage);
    }

    public static boolean isMessageHandled(DTMessage dtMessage) {
        return checkMessageHandled(dtMessage);
    }

    /**
     * Rows are ranked by _id, so the rows kept are those with the 200 highest _id values.
     */
    public static void deleteOldMessages() {
        TZLog.d("HandledMessagesTable", "deleteOldMessages ");
        // keep only the newest 200 rows
        String deleteSql = "delete from handled_messages where _id not in (select _id from handled_messages order by _id desc limit 200)";

        DatabaseHelper.getInstance().getDatabase().execSQL(deleteSql);
    }

    /**
     * The duplicate check stops the same key from being stored twice, and trimming after each
     * insert keeps the table bounded. Database exceptions are logged and swallowed.
     */
    public static void insertHandledMessage(DTMessage dtMessage) {
        TZLog.d("HandledMessagesTable", "doInsertMessage msgId = " + dtMessage.getMsgId() + " senderId = " + dtMessage.getSenderId() +
                                         " type = " + dtMessage.getMsgType());

        boolean isHandled = checkMessageHandled(dtMessage);
        if (isHandled) {
            return;
        }

        String senderId = dtMessage.getSenderId();
        // silence missed-call notices are keyed by caller and private number
        if (dtMessage.getMsgType() == 584) {
            // The cast requires every type-584 message to be a DtSilenceMissedCallNotifyMessage.
            // It runs before the try, so a ClassCastException here reaches the caller.
            DtSilenceMissedCallNotifyMessage msg = (DtSilenceMissedCallNotifyMessage) dtMessage;
            senderId = msg.getCallerPhoneNumber() + "-" + msg.getGaldeRiaNumber();
        }

        try {
            SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
            ContentValues values = new ContentValues();
            values.put("senderId", senderId);
            values.put("msgId", dtMessage.getMsgId());
            values.put("msgType", dtMessage.getMsgType());
            long rowId = db.insert("handled_messages", null, values);
            if (rowId == -1) {
                TZLog.e("HandledMessagesTable", "insert row failed");
            }

            deleteOldMessages();
        } catch (Exception e) {
            TZLog.e("HandledMessagesTable", "doInsertMessage exception e = " + org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * Messages with a null or empty sender or message id are logged and dropped before anything is
     * queued.
     */
    public static void insertMessageAsync(final DTMessage dtMessage) {
        DebugLogger.logObject("sender id should not be null", dtMessage.getSenderId());
        DebugLogger.logObject("msg id should not be null", dtMessage.getMsgId());

        if (dtMessage.getSenderId() == null || dtMessage.getSenderId().isEmpty()) {
            TZLog.e("HandledMessagesTable", "insertMessage sender id is null");
            return;
        }

        if (dtMessage.getMsgId() == null || dtMessage.getMsgId().isEmpty()) {
            TZLog.e("HandledMessagesTable", "insertMessage msg id is null");
            return;
        }

        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                saveHandledMessage(dtMessage);
            }
        });
    }

    /**
     * The key must be built exactly as in insertHandledMessage, or a stored type-584 row is never
     * found. count(*) always returns one row, so moveToNext is not checked. Any exception in the
     * query block returns false, so the message counts as not handled.
     */
    public static boolean checkMessageHandled(DTMessage dtMessage) {
        String senderId = dtMessage.getSenderId();
        if (dtMessage.getMsgType() == 584) {
            DtSilenceMissedCallNotifyMessage msg = (DtSilenceMissedCallNotifyMessage) dtMessage;
            senderId = msg.getCallerPhoneNumber() + "-" + msg.getGaldeRiaNumber();
        }

        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        String[] queryArgs = new String[3];
        queryArgs[0] = senderId;
        queryArgs[1] = dtMessage.getMsgId();
        queryArgs[2] = dtMessage.getMsgType() + "";
        int msgNum = 0;
        try {
            String sql = "select count(*) from handled_messages where senderId=? and msgId = ? and msgType = ?";
            Cursor cursor = db.rawQuery(sql, queryArgs);
            if (cursor != null) {
                cursor.moveToNext();
                msgNum = cursor.getInt(0);
                cursor.close();
            }

            TZLog.d("HandledMessagesTable", "isMessageHandled msgId = " + dtMessage.getMsgId() + " senderId = " + dtMessage.getSenderId() +
                    " type = " + dtMessage.getMsgType() + " msgNum = " + msgNum);
            return msgNum > 0;
        } catch (Exception e) {
            TZLog.e("HandledMessagesTable", "isMessageHandled exception e = " + org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e));
        }

        return false;
    }

    public interface QueryCallback {
        void onResult(boolean isHandled);
    }

    /**
     * Wraps the callback in a runnable for the main thread; used by the two invalid-id exits
     * below.
     */
    private static void postResult(final QueryCallback callback, final boolean isHandled) {
        DTApplication.getInstance().postOnMain(new Runnable() {
            @Override
            public void run() {
                callback.onResult(isHandled);
            }
        });
    }

    public static void queryMessageIsHandledAsync(final DTMessage dtMessage, final QueryCallback callback) {
        DebugLogger.logObject("sender id should not be null", dtMessage.getSenderId());
        DebugLogger.logObject("msg id should not be null", dtMessage.getMsgId());

        // On an invalid id the method reports "not handled" without querying. The result
        // is delivered on the main thread.
        if (dtMessage.getSenderId() == null || dtMessage.getSenderId().isEmpty()) {
            TZLog.e("HandledMessagesTable", "queryMessageIsHandledAsync sender id is null");
            postResult(callback, false);
            return;
        }

        if (dtMessage.getMsgId() == null || dtMessage.getMsgId().isEmpty()) {
            TZLog.e("HandledMessagesTable", "queryMessageIsHandledAsync msg id is null");
            postResult(callback, false);
            return;
        }

        // The lookup runs through DbWriteThread, and its result is then posted back to the main
        // thread for the callback.
        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                final boolean handled = isMessageHandled(dtMessage);
                DTApplication.getInstance().postOnMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(handled);
                    }
                });
            }
        });
    }
}
