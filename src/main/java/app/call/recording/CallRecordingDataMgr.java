/*
 * Keeps an in-memory cache of call recordings that mirrors a local database, and reconciles it
 * with the server's recording list. A load is posted to the database write thread, and the rows
 * are read there. They are then handed to the main thread, which empties the cache, drops expired
 * finished recordings and refills it. Last, it calls notifyDbTypeFinished with the caller's type
 * code. A server list response is written through insertIntoDb, which ends with type 3 and so
 * triggers a reload with type 2; that reload also schedules expiry reminders. The list and the id
 * map are shared state that main-thread callbacks rewrite, so they are changed only together.
 */
package app.call.recording;

import android.content.Intent;

import app.data.setting.CallRecordingListUpdatedEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.elrania.app.im.call.recording.CallRecordingItem;
import me.elrania.app.im.datatype.DTDeleteCallRecordingCmd;
import me.elrania.app.im.datatype.DTResignCallRecordingURLCmd;
import me.elrania.app.im.manager.AppConnectionManager;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.secretary.UtilSecretary;
import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.datatype.DTCallRecording;
import me.syvovik.app.im.datatype.DTGetUserCallRecordingsResponse;
import me.syvovik.app.im.log.TZLog;

import app.analytics.AnalyticsLogger;
import app.callhistory.db.DbWriteThread;
import app.util.BroadcastActions;

import org.greenrobot.eventbus.EventBus;

/**
 * Process-wide singleton reached through getInstance; all cache mutation shown here happens in
 * main-thread callbacks.
 */
public class CallRecordingDataMgr {

    public static String TAG = "CallRecordingDataMgr";

    /**
     * volatile is what lets the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    public static volatile CallRecordingDataMgr instance;
    /**
     * Holds items in load order; itemsById indexes the same objects by the decimal string of
     * recordingId, and addToList, removeItem and clearCache keep the two in step.
     */
    public ArrayList<CallRecordingItem> items = new ArrayList<>();
    public Map<String, CallRecordingItem> itemsById = new HashMap<>();

    public static String getTag() {
        return TAG;
    }

    /**
     * Double-checked locking: the unlocked check avoids synchronizing after creation, and the
     * locked re-check stops two threads from each creating an instance.
     */
    public static CallRecordingDataMgr getInstance() {
        if (null == instance) {
            synchronized (CallRecordingDataMgr.class) {
                if (null == instance) {
                    instance = new CallRecordingDataMgr();
                }
            }
        }
        return instance;
    }

    public CallRecordingItem getItemById(String id) {
        return itemsById.get(id);
    }

    /**
     * Returns the live list, not a copy, so callers see later reloads and any change they make
     * bypasses itemsById.
     */
    public ArrayList<CallRecordingItem> getItems() {
        return items;
    }

    /**
     * Only queues the read; the result arrives later on the main thread through LoadTableTask,
     * which passes type on to notifyDbTypeFinished.
     */
    public void loadFromDb(final int type) {
        TZLog.d(TAG, "readTable...start");
        DbWriteThread.getInstance().post(new LoadTableTask(this, type));
    }

    /**
     * Existing collections are cleared in place, so a list obtained earlier from getItems also
     * becomes empty.
     */
    public void clearCache() {
        if (items == null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }

        if (itemsById == null) {
            itemsById = new HashMap<>();
        } else {
            itemsById.clear();
        }
    }


    /**
     * A repeated recordingId adds a second list entry, while the map keeps only the newest item
     * for that id.
     */
    public void addToList(CallRecordingItem item) {
        TZLog.d(TAG, "addToList...id=" + item.recordingId + "; isPaid=" + item.isPaid + "; status=" + item.status);
        items.add(item);
        itemsById.put(String.valueOf(item.recordingId), item);
    }

    /**
     * List removal goes by object equality, map removal by id, so both must refer to the same
     * item.
     */
    public void removeItem(CallRecordingItem item) {
        items.remove(item);
        itemsById.remove(String.valueOf(item.recordingId));
    }

    // type: 1 读库完成, 2 读库完成并检查本地推送, 3 插入数据库完成, 4 向服务器请求录音列表
    public void notifyDbTypeFinished(final int type) {
        // Types 1 and 2 differ only in the broadcast action and in type 2 scheduling reminders
        // before the update event; values outside 1 to 4 do nothing.
        if (type == 1) {
            DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.CALL_RECORDING_READ_DB_FINISH));
            EventBus.getDefault().post(new CallRecordingListUpdatedEvent());
        } else if (type == 2) {
            DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.CALL_RECORDING_READ_DB_AND_CHECK_FINISH));
            scheduleExpiryPushes();
            EventBus.getDefault().post(new CallRecordingListUpdatedEvent());
        } else if (type == 3) {
            TZLog.i(TAG, "mBroadcastReceiver...INSERT_RECORDING_DB_FINISH");
            // After the bulk insert, the cache is rebuilt from the database with type 2, so
            // reminders are computed from the freshly stored rows.
            getInstance().loadFromDb(2);
        } else if (type == 4) {
            TZLog.i(TAG, "request user call recordings for login");
            TpClient.getInstance().getUserCallRecordings();
        }
    }

    /**
     * Remaining life is lifeTime seconds times 1000 minus the time elapsed since saveTime.
     * Example: lifeTime 604800 gives 604,800,000 ms; if the item was saved one day ago (86,400,000
     * ms), 518,400,000 ms remain, so an alarm is set with that delay. If it was saved six days
     * ago, 86,400,000 ms remain and the reminder fires at once.
     */
    public final void scheduleExpiryPushes() {
        ArrayList<CallRecordingItem> listData = getItems();
        if (listData == null || listData.size() <= 0) {
            TZLog.i(TAG, "checkListForSendLocalPush...NoData");
            return;
        }
        int size = listData.size();
        TZLog.i(TAG, "checkListForSendLocalPush...listData size=" + size);
        for (CallRecordingItem item : listData) {
            String id = String.valueOf(item.recordingId);
            // Paid items and items already flagged as reminded get neither an alarm nor a
            // reminder.
            if (item.isPaid || item.isSendedLocalPush()) {
                TZLog.d(TAG, "checkListForSendLocalPush...isPaid=true id=" + id);
                continue;
            }
            long saveTimeLong = item.getSaveTime();
            long lifeTimeLong = (long) item.lifeTime * 1000L;
            long nowTimeLong = System.currentTimeMillis();
            long temp = lifeTimeLong - (nowTimeLong - saveTimeLong);
            TZLog.d(TAG, "checkListForSendLocalPush...recordID=" + id + "; lifeTimeLong=" + lifeTimeLong + "; nowTimeLong=" + nowTimeLong + "; saveTimeLong=" + saveTimeLong + "; temp=" + temp);
            if (temp < 172800000L) {
                // 剩余有效期不足两天，立即提醒
                UtilSecretary.secretaryCallRecordingWillExpire();
                // Flagging the item both in memory and in the database stops the immediate
                // reminder from repeating; the return then ends the pass, so later items in the
                // list are not examined in this call.
                markLocalPushSent(item.recordingId);
                return;
            } else {
                CallRecordingExpireAlarm.getInstance().createAlarm(DTApplication.getInstance(), temp, item.recordingId);
            }
        }
    }

    /**
     * 检查录音是否还在有效期内
     */
    public boolean isLifeTimeValid(CallRecordingItem item) {
        if (item == null)
            return false;
        long saveTimeLong = item.getSaveTime();
        // A zero save time gives no starting point for elapsed time, so the item is treated as
        // expired.
        if (saveTimeLong == 0L) {
            TZLog.d(TAG, "isCanUseForLifeTime...item.getSaveTime() == 0");
            return false;
        }
        long lifeTimeLong = (long) item.lifeTime * 1000L;
        long nowTimeLong = System.currentTimeMillis();
        long temp = lifeTimeLong - (nowTimeLong - saveTimeLong);
        TZLog.d(TAG, "isCanUseForLifeTime...recordID=" + item.recordingId + "; lifeTimeLong=" + lifeTimeLong + "; nowTimeLong=" + nowTimeLong + "; saveTimeLong=" + saveTimeLong + "; temp=" + temp);
        // More than 30 s must remain. Example: lifeTime 3600 s on an item saved 3590 s ago leaves
        // 10,000 ms, so it returns false.
        return temp > 30000L;
    }

    /**
     * Same arithmetic as isLifeTimeValid but against signLifeTime, the validity of the signed URL;
     * when 30 s or less remain, it also asks the server for a fresh URL before returning false.
     */
    public static boolean isSignLifeTimeValid(CallRecordingItem item) {
        if (item == null)
            return false;
        boolean FLAG_IS_CAN_USE = true;
        long saveTimeLong = item.getSaveTime();
        if (saveTimeLong == 0L) {
            TZLog.d(TAG, "IsCanSignForSignLifeTime...item.getSaveTime() == 0");
            return false;
        }
        long signLifeTimeLong = (long) item.signLifeTime * 1000L;
        long nowTimeLong = System.currentTimeMillis();
        long temp = signLifeTimeLong - (nowTimeLong - saveTimeLong);
        TZLog.d(TAG, "IsCanSignForSignLifeTime...recordID=" + item.recordingId + "; signLifeTimeLong=" + signLifeTimeLong + "; nowTimeLong=" + nowTimeLong + "; saveTimeLong=" + saveTimeLong + "; temp=" + temp);
        if (temp > 30000L) {
            FLAG_IS_CAN_USE = true;
        } else {
            // 过期了，重新申请下url，但是不能显示
            FLAG_IS_CAN_USE = false;
            resignRecordingUrl(item.recordingId);
        }
        return FLAG_IS_CAN_USE;
    }

    /**
     * Id 0 is ignored; every cached item with the id is flagged, and the database row is updated
     * once per match.
     */
    public void markLocalPushSent(long recordID) {
        if (recordID == 0L) {
            return;
        }
        for (CallRecordingItem item : items) {
            if (item.recordingId == recordID) {
                item.setSendedLocalPush(true);
                TZLog.d(TAG, "updateItemSendedLocalPushForTrue...true");
                RecordingDao.setSendedLocalPush(String.valueOf(recordID));
            }
        }
    }

    public void onListResponse(DTGetUserCallRecordingsResponse response) {
        // A null response or a nonzero error code leaves the cache and database untouched.
        if (response != null && response.getErrCode() == 0) {
            ArrayList<DTCallRecording> lists = response.recordings;
            long userId = response.userId;
            if (lists != null) {
                TZLog.i(TAG, "ListResponse...size=" + lists.size());
                // One timestamp is shared by the whole batch, so every recording's life countdown
                // starts at the time the response was handled.
                long saveTimeLong = System.currentTimeMillis();
                getInstance().syncRecordings(lists, userId, saveTimeLong);
            } else {
                // 此时是没有录音了，清空数据
                TZLog.i(TAG, "ListResponse...lists == null");
                RecordingDao.deleteAll();
                CallRecordingDataMgr.getInstance().clearCache();
            }
        }
    }

    /**
     * A cached recording whose paid flag differs from the server's has its row deleted before the
     * bulk replace. An empty list posts nothing, so no reload follows.
     */
    public void syncRecordings(ArrayList<DTCallRecording> lists, long userId, long saveTimeLong) {
        for (DTCallRecording record : lists) {
            String recordId = String.valueOf(record.recordingId);
            CallRecordingItem old = itemsById.get(recordId);
            if (old != null && record.isPaid != old.isPaid) {
                RecordingDao.deleteRecording(recordId);
            }
        }
        insertIntoDb(lists, userId, saveTimeLong);
    }

    /**
     * Copies the server fields one to one; saveTime and userId come from the caller, not from the
     * recording.
     */
    public CallRecordingItem convertToItem(DTCallRecording dtCallRecording, long userId, long saveTimeLong) {
        CallRecordingItem item = new CallRecordingItem();
        item.recordingId = dtCallRecording.recordingId;
        item.setUserId(userId);
        item.anchorPoints = dtCallRecording.anchorPoints;
        item.phoneNum = dtCallRecording.phoneNum;
        item.setSaveTime(saveTimeLong);
        item.createTime = dtCallRecording.createTime;
        item.duration = dtCallRecording.duration;
        item.signLifeTime = dtCallRecording.signLifeTime;
        item.lifeTime = dtCallRecording.lifeTime;
        item.payTime = dtCallRecording.payTime;
        item.isPaid = dtCallRecording.isPaid;
        item.hasTrial = dtCallRecording.hasTrial;
        item.url = dtCallRecording.url;
        item.status = dtCallRecording.status;
        item.price = dtCallRecording.price;
        item.ccVersion = dtCallRecording.ccVersion;
        item.transactionId = dtCallRecording.transactionId;
        return item;
    }

    /**
     * The database replace runs on the write thread, and notification is posted back to the main
     * thread so the cache is only rewritten there.
     */
    public void insertIntoDb(final ArrayList<DTCallRecording> list, final long userId, final long saveTimeLong) {
        if (list == null || list.size() <= 0) {
            return;
        }
        TZLog.d(TAG, "insertDB...list...size=" + list.size());
        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                RecordingDao.replaceAllRecordings(list, userId, saveTimeLong);
                DTApplication.getInstance().postOnMain(new Runnable() {
                    @Override
                    public void run() {
                        notifyDbTypeFinished(3);
                    }
                });
            }
        });
    }

    /**
     * Unlike insertIntoDb, nothing is notified afterwards, so the cache shows this recording only
     * after the next load.
     */
    public void insertSingleIntoDb(final DTCallRecording recording, final long userId, final long saveTimeLong) {
        if (recording == null) {
            return;
        }
        TZLog.d(TAG, "insertDB...start");
        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                RecordingDao.insertRecording(recording, userId, saveTimeLong);
            }
        });
    }

    /**
     * When not connected, nothing is sent and nothing is queued for later.
     */
    public static void resignRecordingUrl(long recordId) {
        if (AppConnectionManager.getInstance().isConnected()) {
            TZLog.i(TAG, "resignCallRecordingURL...recordID=" + recordId);
            AnalyticsLogger.getInstance().logEventWithDetails("call_recordings", "call_recordings_resign_url", "recordID", recordId);
            DTResignCallRecordingURLCmd cmd = new DTResignCallRecordingURLCmd();
            cmd.recordID = String.valueOf(recordId);
            TpClient.getInstance().resignCallRecordingURL(cmd);
        }
    }

    /**
     * Reads all rows on the write thread, then does the clearing on the main thread, where the
     * cache lives.
     */
    public void clearAllRecordings() {
        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                final ArrayList<CallRecordingItem> recordings = RecordingDao.getAllRecordings();
                DTApplication.getInstance().postOnMain(new Runnable() {
                    @Override
                    public void run() {
                        clearRecordingDataForMoreClearHistory(recordings);
                    }
                });
            }
        });
    }

    private void clearRecordingDataForMoreClearHistory(ArrayList<CallRecordingItem> recordings) {
        clearCache();
        if (recordings != null) {
            int size = recordings.size();
            TZLog.i(TAG, "clearRecordingDataForMoreClearHistory...size=" + size);
            ArrayList<String> pathList = new ArrayList<>();
            // temp counts ids in the current batch and recordID collects them with a leading comma
            // that substring(1) strips. A batch is sent when temp passes 9 or at the last item, so
            // 23 recordings go out as batches of 10, 10 and 3.
            int temp = 0;
            String recordID = "";
            for (int i = 0; i < size; i++) {
                String id = String.valueOf(recordings.get(i).recordingId);
                pathList.add(id);
                temp = temp + 1;
                recordID = recordID + "," + id;
                TZLog.d(TAG, "clearRecordingDataForMoreClearHistory...i=" + i + "; temp=" + temp + "; recordID=" + recordID);
                if (i == size - 1 || temp > 9) {
                    // 最后一个了删一次，多少个id删一次
                    deleteRecordsOnServer(recordID.substring(1));
                    temp = 0;
                    recordID = "";
                }
            }
            // The database's list is emptied once its ids have been copied into pathList.
            recordings.clear();
            if (pathList.size() > 0) {
                new RecordingDirCleanupTask().execute(pathList, null, null);
            }
            RecordingDao.deleteAll();
        }
        // The finish broadcast is sent even when the database returned no list.
        DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.CALL_RECORDING_CLEAR_FINISH));
    }


    /**
     * Empty or null ids return null. An empty cache falls back to a database query; otherwise the
     * cache is filtered, and no match gives an empty list.
     */
    public ArrayList<CallRecordingItem> findByTransactionId(String transactionId) {
        if (transactionId == null || transactionId.isEmpty()) {
            return null;
        }
        if (items == null || items.isEmpty()) {
            return RecordingDao.getRecordingsByTransactionId(transactionId);
        }

        ArrayList<CallRecordingItem> orders = new ArrayList<>();
        for (CallRecordingItem item : items) {
            if (transactionId.equals(String.valueOf(item.transactionId))) {
                orders.add(item);
            }
        }
        return orders;
    }


    /**
     * recordID may be a single id or a comma-joined batch built by
     * clearRecordingDataForMoreClearHistory.
     */
    public void deleteRecordsOnServer(String recordID) {
        if (AppConnectionManager.getInstance().isConnected()) {
            AnalyticsLogger.getInstance().logEventWithDetails("call_recordings", "call_recordings_delete_record", null, 0L);
            DTDeleteCallRecordingCmd cmd = new DTDeleteCallRecordingCmd();
            cmd.recordID = recordID;
            TpClient.getInstance().deleteCallRecording(cmd);
        }
    }



    /**
     * Its run method executes on the database write thread; ReadTableCallback then rebuilds the
     * cache on the main thread.
     */
    private class LoadTableTask implements Runnable {
        private final CallRecordingDataMgr owner;
        private final int type;

        LoadTableTask(CallRecordingDataMgr owner, int type) {
            this.owner = owner;
            this.type = type;
        }

        @Override
        public void run() {
            final ArrayList<CallRecordingItem> list = RecordingDao.getAllRecordings();
            DTApplication.getInstance().postOnMain(
                    new ReadTableCallback(this, list));
        }

        private class ReadTableCallback implements Runnable {
            private final LoadTableTask task;
            private final ArrayList list;

            ReadTableCallback(LoadTableTask task, ArrayList list) {
                this.task = task;
                this.list = list;
            }

            @Override
            public void run() {
                // Clearing first makes a reload replace the cache rather than append to it.
                task.owner.clearCache();

                if (list != null) {
                    TZLog.d(TAG, "readTable...list.size()=" + list.size());
                    ArrayList<String> deleteIDList = new ArrayList<String>();
                    for (CallRecordingItem item : (ArrayList<CallRecordingItem>) list) {
                        // Only items with a positive status are checked for expiry; expired ones
                        // lose their database row and their files, and all other items are cached
                        // regardless of age.
                        if (item.status > 0) {
                            if (task.owner.isLifeTimeValid(item)) {
                                task.owner.addToList(item);
                            } else {
                                String recordID = String.valueOf(item.recordingId);
                                deleteIDList.add(recordID);
                                TZLog.d(TAG, "readTable...id=" + recordID + "; isCanUse=false");
                                RecordingDao.deleteRecording(recordID);
                            }
                        } else {
                            task.owner.addToList(item);
                        }
                    }
                    list.clear();
                    if (deleteIDList.size() > 0) {
                        new RecordingDirCleanupTask().execute(deleteIDList, null, null);
                    }
                }
                TZLog.d(TAG, "readTable ok...type=" + task.type);
                // The original type decides what follows; type 2 schedules reminders from the list
                // just built.
                task.owner.notifyDbTypeFinished(task.type);
            }
        }
    }
}
