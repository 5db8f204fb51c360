/*
 * Schedules recording items through shared static state: two pending lists are drained from the
 * head into activeTasks, with at most 4 active at a time. processQueue skips the item whose id is
 * currentRecordingId, while processQueueById starts only the item matching pendingRecordingId. An
 * item with a status above 0 is handed to CallRecordingMgr.parseUrlForTask. If that succeeds, the
 * item takes an active slot; if it fails, or the status is 0 or less, a RecordingStatusEvent is
 * posted. When a task finishes, the onItemFinished methods free its slot and refill from the
 * matching queue.
 */
package app.util;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import app.call.recording.CallRecordingMgr;
import app.call.recording.RecordingFileUtil;
import app.data.setting.RecordingStatusEvent;
import me.elrania.app.im.call.recording.CallRecordingItem;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.im.core.connect.NetworkMonitor;

public class CallRecordingPool {
    /**
     * processQueue discards the pending item whose recordingId equals this value.
     */
    public static long currentRecordingId;
    /**
     * processQueueById starts only the item with this recordingId. It drains and drops every other
     * item in pendingIdQueue.
     */
    public static long pendingRecordingId;
    public static ArrayList<CallRecordingItem> pendingQueue = new ArrayList<CallRecordingItem>();
    public static ArrayList<CallRecordingItem> pendingIdQueue = new ArrayList<CallRecordingItem>();
    /**
     * Copy-on-write, so the for-each loops can remove a matched task while iterating without a
     * ConcurrentModificationException.
     */
    public static CopyOnWriteArrayList<CallRecordingItem> activeTasks = new CopyOnWriteArrayList<CallRecordingItem>();

    /**
     * Matches by recordingId rather than by identity, so a different object with the same id also
     * frees the slot.
     */
    public static void onItemFinishedById(CallRecordingItem item) {
        for (CallRecordingItem task : activeTasks) {
            if (task.recordingId == item.recordingId) {
                activeTasks.remove(task);
                break;
            }
        }
        processQueueById();
    }

    public static void onItemFinished(CallRecordingItem item) {
        for (CallRecordingItem task : activeTasks) {
            if (task.recordingId == item.recordingId) {
                activeTasks.remove(task);
                break;
            }
        }
        processQueue();
    }


    public static void processQueue() {
        TZLog.d("CallRecordingDownloadPool", "thread id =" + Thread.currentThread().getId());
        // When the network is unreachable, it returns with the queue untouched so a later call can
        // pick up the same items.
        if (!NetworkMonitor.Companion.getInstance().isReachable()) {
            return;
        }
        // 最多同时处理4个任务
        while (activeTasks.size() < 4) {
            if (pendingQueue == null || pendingQueue.size() == 0) {
                break;
            }
            CallRecordingItem item = pendingQueue.get(0);
            pendingQueue.remove(0);
            // Items that are already fully downloaded, or whose id equals currentRecordingId,
            // leave the queue without any event or task.
            if (!RecordingFileUtil.hasAllFilesDownloaded(item)
                    && currentRecordingId != item.recordingId) {
                TZLog.i("CallRecordingDownloadPool", "parseRecordingUrl...status=" + item.status);
                if (item.status > 0) {
                    TZLog.i("CallRecordingDownloadPool", "toNextParseURLForTask...id=" + item.recordingId);
                    if (!CallRecordingMgr.getInstance().parseUrlForTask( item)) {
                        // Drops any active entry with the same recordingId before posting, so
                        // listeners get an event for an item that holds no slot.
                        removeActiveItem(item);
                        org.greenrobot.eventbus.EventBus.getDefault().post(new RecordingStatusEvent(item.recordingId, item.transactionId));
                        continue;
                    } else {
                        activeTasks.add(item);
                        continue;
                    }
                } else {
                    removeActiveItem(item);
                    org.greenrobot.eventbus.EventBus.getDefault().post(new RecordingStatusEvent(item.recordingId, item.transactionId));
                    continue;
                }
            }
        }
    }

    public static void processQueueById() {
        if (!NetworkMonitor.Companion.getInstance().isReachable()) {
            return;
        }
        while (activeTasks.size() < 4) {
            if (pendingIdQueue == null || pendingIdQueue.size() <= 0) {
                break;
            }
            CallRecordingItem item = pendingIdQueue.get(0);
            pendingIdQueue.remove(0);
            // Only the item matching pendingRecordingId passes. Other items are removed from
            // pendingIdQueue with no event.
            if (!RecordingFileUtil.hasAllFilesDownloaded(item)
                    && pendingRecordingId == item.recordingId) {
                TZLog.i("CallRecordingDownloadPool", "parseRecordingUrlById...status=" + item.status);
                if (item.status > 0) {
                    TZLog.i("CallRecordingDownloadPool", "toNextParseURLForTask...id=" + item.recordingId);
                    if (!CallRecordingMgr.getInstance().parseUrlForTask( item)) {
                        removeActiveItem(item);
                        org.greenrobot.eventbus.EventBus.getDefault().post(new RecordingStatusEvent(item.recordingId, item.transactionId));
                        continue;
                    } else {
                        activeTasks.add(item);
                        continue;
                    }
                } else {
                    removeActiveItem(item);
                    org.greenrobot.eventbus.EventBus.getDefault().post(new RecordingStatusEvent(item.recordingId, item.transactionId));
                    continue;
                }
            }
        }
    }

    /**
     * Removes only the first active entry with the same recordingId. It does nothing if there is
     * none.
     */
    public static void removeActiveItem(CallRecordingItem item) {
        for (CallRecordingItem task : activeTasks) {
            if (task.recordingId == item.recordingId) {
                activeTasks.remove(task);
                break;
            }
        }
    }

    /**
     * Copies the items into the existing list, so later changes to the caller's list don't reach
     * the queue. It doesn't start processing; call processQueue afterwards.
     */
    public static void setPendingQueue(ArrayList<CallRecordingItem> items){
        pendingQueue.clear();
        pendingQueue.addAll(items);
    }


    public static void setPendingIdQueue(ArrayList<CallRecordingItem> items){
        pendingIdQueue.clear();
        pendingIdQueue.addAll(items);
    }

    public static void setCurrentRecordingId(long currentRecordingId) {
        CallRecordingPool.currentRecordingId = currentRecordingId;
    }

    public static void setPendingRecordingId(long pendingRecordingId) {
        CallRecordingPool.pendingRecordingId = pendingRecordingId;
    }

}
