/*
 * Records blocked inbound calls in the block_call table and shows them in call history as one
 * summary entry. Database writes run on DbWriteThread. The cached list and the summary item are
 * changed through postOnMain on the main thread. The reads in getBlockCallItems and loadBlockCalls
 * run on the calling thread. Reads keep only calls from the last 30 days and each save prunes
 * older rows. Changes are announced through broadcasts.
 */
package app.core;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.cache.store.CallHistoryManager;
import app.callhistory.db.DatabaseHelper;
import app.callhistory.db.DbWriteThread;
import app.util.BroadcastActions;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import me.elrania.app.im.datatype.DTBlockCallType;
import me.elrania.app.im.history.CallMotion;
import me.elrania.app.im.history.CallRecord;
import me.elrania.app.im.history.HistoryCallItem;
import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.datatype.message.DTBlockedInboundCallMessage;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;

public class BlockCallManager {

    /**
     * Set only by loadBlockCalls through the main thread and null until then; clearBlockCalls
     * empties it in place rather than replacing it.
     */
    public ArrayList<DTBlockCallType> blockCallList;
    /**
     * Summary history entry for all blocked calls. getBlockCallItems sets it, clearBlockCalls
     * resets it to null, and onReceiveBlockCallMessage updates it in place when present.
     */
    public HistoryCallItem blockCallHistoryItem;

    public static final class InstanceHolder {
        public static final BlockCallManager instance = new BlockCallManager();
    }

    public static BlockCallManager getInstance() {
        return InstanceHolder.instance;
    }

    public BlockCallManager() {

    }

    public void clearAllBlockCalls() {
        clearBlockCalls(true);
    }

    /**
     * Rows are deleted first on the write thread. The in-memory state is reset and the broadcasts
     * are sent afterwards on the main thread, so listeners see the update only after the table is
     * empty.
     */
    public void clearBlockCalls(final boolean syncToDevices) {
        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
                db.delete("block_call",null,null);
                DTApplication.getInstance().postOnMain(new Runnable() {
                    @Override
                    public void run() {
                        CallHistoryManager.getInstance().removeBlockCallItem();
                        setHistoryItem(null);
                        // The list is null until loadBlockCalls has published one, hence the check
                        // before clearing.
                        if (getListFrom(BlockCallManager.this) != null) {
                            getListFrom(BlockCallManager.this).clear();
                        }
                        if (syncToDevices) {
                            MultipleDeviceSyncManager.getInstance().synDelBlockCallHistory();
                        }

                        DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.ACTION_BLOCK_CALL_UPDATED));
                        DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.ACTION_CALL_HISTORY_UPDATED));
                    }
                });

            }
        });
    }

    public static ArrayList getListFrom(BlockCallManager manager) {
        return manager.blockCallList;
    }

    /**
     * Returns an empty map when no call falls in the window. Otherwise it returns a map with the
     * single key BlockCallKey whose item counts the calls and spans their times.
     */
    public HashMap<String, HistoryCallItem> getBlockCallItems() {
        TZLog.i("DTBlockCallManager", "getBlockCallItem");
        HashMap<String, HistoryCallItem> items = new HashMap<>();
        long endTime = new Date().getTime();
        // 30 days in milliseconds: 30*24*60*60 = 2,592,000 as an int, times 1000L gives
        // 2,592,000,000 as a long, which is above the int maximum of 2,147,483,647.
        long startTime = endTime - (long)(30 * 24 * 60 * 60 * 1000L);
        final HistoryCallItem insertItem = new HistoryCallItem();

        String sql = "SELECT * FROM block_call where callTime >" + startTime + " order by callTime desc;";
        Cursor c = DatabaseHelper.getInstance().getDatabase().rawQuery(sql, null);
        if (c == null || c.getCount() == 0) {
            if (c != null) {
                c.close();
            }
            return items;
        }

        insertItem.setSelected(false);
        insertItem.setEditing(false);
        insertItem.setCallCount(c.getCount());

        long firstTimeStamp = 0;
        long lastTimeStamp = 0;
        int index = 0;
        long callTimeStamp;
        // Rows come newest first, so firstTimeStamp ends as the latest call and lastTimeStamp as
        // the oldest. For example, times 300, 200 and 100 give a start of 300 and an end of 100.
        // With a single row both take that row's time.
        while (c.moveToNext()) {
            callTimeStamp = c.getLong(c.getColumnIndex("callTime"));
            if (index == 0) {
                firstTimeStamp = callTimeStamp;
            }
            if (index == c.getCount() -1) {
                lastTimeStamp = callTimeStamp;
            }
            index ++;
        }
        c.close();


        CallRecord callRecord = new CallRecord();
        // call type of a blocked call
        callRecord.setCallType(5);
        callRecord.setStartTime(firstTimeStamp);
        callRecord.setEndTime(lastTimeStamp);
        callRecord.setCallMotion(CallMotion.CALL_DECLINED);
        // A summary rebuilt from storage starts as read. Only a newly received block message marks
        // it unread.
        callRecord.setIsRead(1);
        insertItem.setCallRecord(callRecord);
        insertItem.setUnreadCount(0);
        items.put("BlockCallKey", insertItem);

        if (items.size() != 0) {
            // The item is stored later on the main thread, so blockCallHistoryItem can still hold
            // the old value just after this method returns.
            DTApplication.getInstance().postOnMain(new Runnable() {

                @Override
                public void run() {
                    setHistoryItem(insertItem);
                }
            });
        }
        return items;
    }

    public ArrayList<DTBlockCallType> getBlockCallList() {
        return blockCallList;
    }

    /**
     * On the write thread this first deletes rows older than 30 days. It then inserts the call
     * unless a row with the same blockCallId exists, so a message delivered twice is stored once.
     */
    public void saveBlockCall(final DTBlockCallType blockCallType) {
        if (blockCallType == null)
            return;

        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
                long endTime = new Date().getTime();
                long startTime = endTime - (long)(30 * 24 * 60 * 60 * 1000L);
                db.delete("block_call", "callTime<?", new String[]{String.valueOf(startTime)});
                ContentValues values = new ContentValues();
                values.put("blockCallId", blockCallType.getBlockCallId());
                values.put("reasonType", blockCallType.getReasonType());
                // The caller number is stored in column callId and the private number in
                // phoneNumber, and loadBlockCalls reads them back the same way.
                values.put("callId", blockCallType.getCallerNumber());
                values.put("phoneNumber", blockCallType.getPrivateNumber());
                values.put("callTime", blockCallType.getCallTime());

                String sql = "select * from block_call where "
                        + "blockCallId=?";
                Cursor cursor = db.rawQuery(sql, new String[] { blockCallType.getBlockCallId() });
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.close();
                    return;
                }
                if (cursor != null) {
                    cursor.close();
                }

                db.insert("block_call", null, values);
            }
        });
    }



    /**
     * The call is saved asynchronously, while call history is updated at once. If a summary item
     * exists, the new call time becomes its start time and it turns unread. Otherwise a fresh
     * unread summary is merged with equal start and end times.
     */
    public void onReceiveBlockCallMessage(DTMessage dtMessage) {
        if (dtMessage == null) {
            return;
        }

        TZLog.i("DTBlockCallManager", "onReceiveBlockCallMessage");
        // blocked inbound call message
        if (dtMessage.getMsgType() == 12545) {
            DTBlockedInboundCallMessage blockMsg = (DTBlockedInboundCallMessage) dtMessage;
            if (blockMsg == null) {
                return;
            }
            DTBlockCallType blockCallType = new DTBlockCallType();
            blockCallType.setBlockCallId(dtMessage.getMsgId());
            blockCallType.setReasonType(blockMsg.getReason());
            blockCallType.setCallerNumber(blockMsg.getCallerNumber());
            blockCallType.setPrivateNumber(blockMsg.getPrivateNumber());
            // A message delivered offline keeps its own time. A live one uses the current clock.
            blockCallType.setCallTime(dtMessage.isOffline() ? dtMessage.getMsgTime() : System.currentTimeMillis());
            saveBlockCall(blockCallType);
            if (blockCallHistoryItem != null) {
                CallRecord c = blockCallHistoryItem.getCallRecord();
                c.setStartTime(blockCallType.getCallTime());
                c.setIsRead(0);
                CallHistoryManager.getInstance().mergeHistoryItem(blockCallHistoryItem);
            } else {
                HistoryCallItem insertItem = new HistoryCallItem();
                insertItem.setSelected(false);
                insertItem.setEditing(false);
                CallRecord callRecord = new CallRecord();
                callRecord.setCallType(5);
                callRecord.setStartTime(blockCallType.getCallTime());
                callRecord.setEndTime(blockCallType.getCallTime());
                callRecord.setCallMotion(CallMotion.CALL_DECLINED);
                callRecord.setIsRead(0);
                insertItem.setCallRecord(callRecord);
               CallHistoryManager.getInstance().mergeHistoryItem(insertItem);
            }
            DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.ACTION_BLOCK_CALL_RECEIVED));
            DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.ACTION_BLOCK_CALL_UPDATED));
        }
    }

    /**
     * A null or empty cursor still publishes an empty list, not null, so getBlockCallList returns
     * a list once the main-thread post has run.
     */
    public void loadBlockCalls() {
        final ArrayList<DTBlockCallType> list = new ArrayList<DTBlockCallType>();
        long endTime = new Date().getTime();
        long startTime = endTime - (long)(30 * 24 * 60 * 60 * 1000L);
        String sql = "SELECT * FROM block_call where callTime >" + startTime + " order by callTime desc;";
        Cursor c = DatabaseHelper.getInstance().getDatabase().rawQuery(sql, null);
        if (c != null && c.getCount() != 0) {
            while (c.moveToNext()) {
                String blockCallId = c.getString(c.getColumnIndex("blockCallId"));
                int reasonType = c.getInt(c.getColumnIndex("reasonType"));
                long callTime = c.getLong(c.getColumnIndex("callTime"));
                String callerNumber = c.getString(c.getColumnIndex("callId"));
                String privateNumber = c.getString(c.getColumnIndex("phoneNumber"));
                DTBlockCallType type = new DTBlockCallType();
                type.setBlockCallId(blockCallId);
                type.setReasonType(reasonType);
                type.setCallTime(callTime);
                type.setCallerNumber(callerNumber);
                type.setPrivateNumber(privateNumber);
                list.add(type);
            }
        }
        if (c != null) {
            c.close();
        }

        DTApplication.getInstance().postOnMain(new Runnable() {
            @Override
            public void run() {
                setBlockCallList(list);
            }
        });
    }

    public void setHistoryItem(HistoryCallItem historyItem) {
        this.blockCallHistoryItem = historyItem;
    }

    public void setBlockCallList(ArrayList<DTBlockCallType> list) {
        blockCallList = list;
    }
}
