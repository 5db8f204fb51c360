package app.cache.store;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Map;

import app.callhistory.db.CallHistoryDb;
import app.callhistory.db.DatabaseHelper;
import app.callhistory.db.DbWriteThread;
import app.core.MultipleDeviceSyncManager;
import app.data.setting.EmptyModelJ;
import app.util.BroadcastActions;
import app.util.MessageTools;
import app.util.ToolsForNotification;
import me.elrania.app.im.activity.HistoryItemDetailActivity;
import me.elrania.app.im.chat.voicemail.DtSmsVoicemailMessage;
import me.elrania.app.im.history.CallRecord;
import me.elrania.app.im.chat.voicemail.DtSmsVoicemailMessage;
import me.elrania.app.im.history.HistoryCallItem;
import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.log.TZLog;
import org.greenrobot.eventbus.EventBus;

/**
 * The call history in memory: one HistoryCallItem per person, direction, kind and day (keyed by
 * buildKey), read from the database a few days at a time going back (loadHistoryFromDb), plus the
 * plain list of all call records. It saves and deletes calls in the database (through
 * DatabaseHelper, on the database thread), counts unread missed calls, and opens a row's detail.
 */
public class CallHistoryManager {
    private static final String TAG = "CallHistoryManager";
    /** How many rows a load aims for before it stops going back in time. */
    private static final int LOAD_PAGE_ITEMS = 30;
    /** The call type of the row that sums up the blocked calls. */
    private static final int CALL_TYPE_BLOCKED = 5;

    private static final CallHistoryManager INSTANCE = new CallHistoryManager();

    private final HashMap<String, HistoryCallItem> historyItems = new HashMap<String, HistoryCallItem>();
    private final ArrayList<CallRecord> callRecords = new ArrayList<CallRecord>();
    /** The next day to load ends before this time; Long.MAX_VALUE before the first load. */
    private long nextLoadBefore = Long.MAX_VALUE;
    private boolean loadCompleted;
    private boolean dataLoaded;
    private boolean messageSyncEnabled = true;

    public static CallHistoryManager getInstance() {
        return INSTANCE;
    }

    // ---------------------------------------------------------------- keys

    /** The key of one history row: day, person, direction, call type and private number. */
    public String buildKey(boolean incoming, String dateString, String callId, int callType, String privateNumber) {
        return dateString + "|" + callId + "|" + (incoming ? "in" : "out") + "|" + callType + "|"
                + (privateNumber == null ? "" : privateNumber);
    }

    public String buildItemKey(CallRecord record) {
        return buildKey(CallHistoryDb.isIncomingMotion(record.getCallMotion()), CallHistoryDb.formatDateKey(record.getStartTime()),
                record.getCallId(), record.getCallType(), record.getToGaldeRiaNumber());
    }

    // ---------------------------------------------------------------- loading

    public synchronized HashMap<String, HistoryCallItem> getHistoryItems() {
        return historyItems;
    }

    /** Starts the next load from today again. */
    public synchronized void setIsFirstLoad(boolean firstLoad) {
        if (firstLoad) {
            nextLoadBefore = Long.MAX_VALUE;
            loadCompleted = false;
        }
    }

    public synchronized boolean isLoadCompleted() {
        return loadCompleted;
    }

    public synchronized boolean isDataLoaded() {
        return dataLoaded;
    }

    /**
     * Reads the next days of history (going back in time) until about LOAD_PAGE_ITEMS rows or the
     * oldest call; runs on the database thread. The rows read are returned for addHistoryItems.
     */
    public HashMap<String, HistoryCallItem> loadHistoryFromDb() {
        HashMap<String, HistoryCallItem> loaded = new HashMap<String, HistoryCallItem>();
        long before;
        synchronized (this) {
            before = nextLoadBefore;
        }
        while (loaded.size() < LOAD_PAGE_ITEMS) {
            long latest = before == Long.MAX_VALUE ? CallHistoryDb.getLatestCallTime(0, false)
                    : CallHistoryDb.getLatestCallTime(before, true);
            if (latest <= 0) {
                synchronized (this) {
                    loadCompleted = true;
                }
                break;
            }
            long dayStart = CallHistoryDb.getStartOfDayMillis(latest);
            long dayEnd = CallHistoryDb.getEndOfDayMillis(latest);
            HashMap<String, HistoryCallItem> day = CallHistoryDb.loadDayCallItems(dayStart, dayEnd, false);
            if (day != null) {
                loaded.putAll(day);
            }
            before = dayStart;
        }
        synchronized (this) {
            nextLoadBefore = before;
            dataLoaded = true;
        }
        return loaded;
    }

    public synchronized void addHistoryItems(HashMap<String, HistoryCallItem> items) {
        if (items != null) {
            historyItems.putAll(items);
        }
    }

    public synchronized void putHistoryItem(HistoryCallItem item) {
        if (item == null) {
            return;
        }
        String key = item.getItemKey();
        if (key == null && item.getCallRecord() != null) {
            key = buildItemKey(item.getCallRecord());
            item.setItemKey(key);
        }
        if (key != null) {
            historyItems.put(key, item);
        }
    }

    public void addHistoryItem(HistoryCallItem item) {
        mergeHistoryItem(item);
    }

    /** Reads the next days of history on the database thread and adds them. */
    public void loadHistory() {
        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                HashMap<String, HistoryCallItem> loaded = loadHistoryFromDb();
                addHistoryItems(loaded);
                DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.HISTORY_UPDATED_ACTION));
            }
        });
    }

    public boolean isAllHistoryLoaded() {
        return isLoadCompleted();
    }

    /** The user looks at the history: the missed-call notice goes away. */
    public void onHistoryShown() {
        ToolsForNotification.cancelMissedCallNotification();
    }

    /** Puts the row in (replacing the one of its key) and tells the history screen. */
    public void mergeHistoryItem(HistoryCallItem item) {
        putHistoryItem(item);
        DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.CALL_HISTORY_CHANGED));
    }

    /**
     * Reads the list of all call records again, on the database thread; the first time, the first
     * days of history too, and then tells the history's adapter that it is loaded (EmptyModelJ).
     */
    public void reloadRecordListAsync() {
        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (!isDataLoaded()) {
                    addHistoryItems(loadHistoryFromDb());
                    EventBus.getDefault().post(new EmptyModelJ());
                }
                ArrayList<CallRecord> all = CallHistoryDb.getAllCallRecords();
                synchronized (CallHistoryManager.this) {
                    callRecords.clear();
                    for (CallRecord record : all) {
                        if (record != null) {
                            callRecords.add(record);
                        }
                    }
                }
                DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.CALL_HISTORY_CHANGED));
            }
        });
    }

    public synchronized ArrayList<CallRecord> getCallRecords() {
        return new ArrayList<CallRecord>(callRecords);
    }

    public synchronized void clearRecordList() {
        callRecords.clear();
    }

    /** Gives each call row the name of its person as the contacts and friends know it now. */
    public synchronized void refreshTitles() {
        for (HistoryCallItem item : historyItems.values()) {
            CallRecord record = item.getCallRecord();
            if (record == null || record.getCallId() == null || item.isChatItem()) {
                continue;
            }
            // Only an app-to-app call (type 0) has a user id as its call id; a phone call's id is
            // the number, which is the row's title as it stands.
            if (record.getCallType() != 0) {
                continue;
            }
            try {
                item.setDisplayName(MessageTools.getNameForUserId(Long.parseLong(record.getCallId())));
            } catch (NumberFormatException e) {
                item.setDisplayName(record.getCallId());
            }
        }
    }

    // ---------------------------------------------------------------- saving

    /** Stores a finished call and puts it into its history row. */
    public void saveRecord(CallRecord record) {
        if (record == null) {
            return;
        }
        DatabaseHelper.getInstance().insertCallRecord(record);
        synchronized (this) {
            callRecords.add(record);
            String key = buildItemKey(record);
            HistoryCallItem item = historyItems.get(key);
            if (item == null) {
                item = new HistoryCallItem();
                item.setItemKey(key);
                item.setCallCount(0);
                historyItems.put(key, item);
            }
            item.setCallRecord(record);
            item.setCallCount(item.getCallCount() + 1);
            if (record.getIsRead() == 0 && CallHistoryDb.isMissedCall(record.getCallMotion())) {
                item.setMissedReadCount(item.getMissedCount() + 1);
            }
            if (record.hasVoiceMail()) {
                item.setHasVoiceMail(true);
            }
        }
        DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.CALL_HISTORY_CHANGED));
    }

    /** A call just ended: stored and shown like any saved record. */
    public void addCallRecord(CallRecord record) {
        saveRecord(record);
    }

    /**
     * A voicemail arrived for the call with this session id: the call's record and its history row
     * are marked as having one (and unread when isNew), so the history shows the voicemail icon.
     */
    public void onVoiceMailReceived(String callSessionId, boolean isNew, DtSmsVoicemailMessage message) {
        if (callSessionId == null) {
            return;
        }
        boolean changed = false;
        synchronized (this) {
            for (CallRecord record : callRecords) {
                if (callSessionId.equals(record.getCallSessionId())) {
                    record.setVoiceMail(true);
                    record.setVoicemailMessage(message);
                    if (isNew) {
                        record.setIsRead(0);
                    }
                    HistoryCallItem item = historyItems.get(buildItemKey(record));
                    if (item != null) {
                        item.setHasVoiceMail(true);
                    }
                    changed = true;
                }
            }
        }
        if (changed) {
            DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.CALL_HISTORY_CHANGED));
        }
    }

    /** Stores a call restored from a backup. */
    public void saveRecordWithoutSync(CallRecord record) {
        saveRecord(record);
    }

    // ---------------------------------------------------------------- deleting

    /** Deletes one row's calls of its day; sync tells the user's other devices to do the same. */
    public void deleteOneDayCallRecord(HistoryCallItem item, boolean sync) {
        CallRecord record = item == null ? null : item.getCallRecord();
        if (record == null) {
            return;
        }
        ArrayList<String> sessions = CallHistoryDb.getSessionIdsForCall(record.getCallId(), record.getStartTime());
        DatabaseHelper.getInstance().deleteCallRecord(record, false);
        if (sessions != null && !sessions.isEmpty()) {
            DatabaseHelper.getInstance().deleteCallParticipantsBySessions(sessions);
        }
        synchronized (this) {
            String key = item.getItemKey() != null ? item.getItemKey() : buildItemKey(record);
            historyItems.remove(key);
        }
        if (sync) {
            MultipleDeviceSyncManager.getInstance().syncDeleteCallHistoryItem(record, sessions,
                    CallHistoryDb.isMissedCall(record.getCallMotion()));
        }
    }

    public void deleteHistoryItem(HistoryCallItem item, boolean sync) {
        deleteOneDayCallRecord(item, sync);
    }

    /** One recording of the call with this transaction id was deleted. */
    public synchronized void decrementRecordingCount(String transactionId) {
        if (transactionId == null) {
            return;
        }
        Set<CallRecord> done = Collections.newSetFromMap(new IdentityHashMap<CallRecord, Boolean>());
        for (CallRecord record : callRecords) {
            if (transactionId.equals(record.getTransactionId()) && record.getRecordingCount() > 0) {
                record.setRecordingCount(record.getRecordingCount() - 1);
                done.add(record);
                DatabaseHelper.getInstance().updateRecordingCountByTransactionId(record.getRecordingCount(), transactionId);
            }
        }
        for (HistoryCallItem item : historyItems.values()) {
            CallRecord record = item.getCallRecord();
            if (record != null && transactionId.equals(record.getTransactionId())
                    && (done.contains(record) || record.getRecordingCount() > 0)) {
                if (!done.contains(record)) {
                    record.setRecordingCount(record.getRecordingCount() - 1);
                }
                item.setHasRecording(record.getRecordingCount() > 0);
            }
        }
    }

    /** Another device deleted calls of a day: the same calls go here. */
    public void deleteCallHistory(boolean callIn, boolean missed, long start, long end, ArrayList<String> sessionIds,
                                  String callId, String privateNumber, int callType) {
        CallRecord record = new CallRecord();
        record.setCallId(callId);
        record.setStartTime(start);
        record.setEndTime(end);
        record.setCallType(callType);
        record.setToGaldeRiaNumber(privateNumber);
        DatabaseHelper.getInstance().deleteCallRecord(record, false);
        if (sessionIds != null && !sessionIds.isEmpty()) {
            DatabaseHelper.getInstance().deleteCallParticipantsBySessions(sessionIds);
        }
        synchronized (this) {
            historyItems.remove(buildKey(callIn, CallHistoryDb.formatDateKey(start), callId, callType, privateNumber));
        }
        DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.HISTORY_UPDATED_ACTION));
    }

    /** Deletes all calls with a user (e.g. a deleted friend). */
    public void deleteHistoryById(long userId) {
        DatabaseHelper.getInstance().deleteCallHistoryByCallId(userId);
        removeItems(String.valueOf(userId), null);
    }

    /** Deletes all calls made to or from a private number (e.g. one given up). */
    public void deleteHistoryByNumber(String privateNumber) {
        DatabaseHelper.getInstance().deleteCallHistoryByPrivateNumber(privateNumber);
        removeItems(null, privateNumber);
    }

    private synchronized void removeItems(String callId, String privateNumber) {
        for (Iterator<Map.Entry<String, HistoryCallItem>> it = historyItems.entrySet().iterator(); it.hasNext(); ) {
            CallRecord record = it.next().getValue().getCallRecord();
            if (record == null) {
                continue;
            }
            boolean match = callId != null ? callId.equals(record.getCallId())
                    : privateNumber != null && privateNumber.equals(record.getToGaldeRiaNumber());
            if (match) {
                it.remove();
            }
        }
        for (Iterator<CallRecord> it = callRecords.iterator(); it.hasNext(); ) {
            CallRecord record = it.next();
            boolean match = callId != null ? callId.equals(record.getCallId())
                    : privateNumber != null && privateNumber.equals(record.getToGaldeRiaNumber());
            if (match) {
                it.remove();
            }
        }
    }

    /** Deletes the call history (only the missed calls when missedOnly). */
    public void clearHistory(boolean missedOnly) {
        DatabaseHelper.getInstance().deleteCallHistory(missedOnly);
        synchronized (this) {
            if (!missedOnly) {
                historyItems.clear();
                callRecords.clear();
            } else {
                for (Iterator<HistoryCallItem> it = historyItems.values().iterator(); it.hasNext(); ) {
                    HistoryCallItem item = it.next();
                    if (item.getCallRecord() != null && CallHistoryDb.isMissedCall(item.getCallRecord().getCallMotion())) {
                        it.remove();
                    }
                }
                for (Iterator<CallRecord> it = callRecords.iterator(); it.hasNext(); ) {
                    if (CallHistoryDb.isMissedCall(it.next().getCallMotion())) {
                        it.remove();
                    }
                }
            }
        }
        DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.CALL_HISTORY_CLEARED));
    }

    /** Drops the chat rows shown among the calls. */
    public synchronized void clearMessageRecords() {
        for (Iterator<HistoryCallItem> it = historyItems.values().iterator(); it.hasNext(); ) {
            if (it.next().isChatItem()) {
                it.remove();
            }
        }
    }

    /** Drops the row that sums up the blocked calls. */
    public synchronized void removeBlockCallItem() {
        for (Iterator<HistoryCallItem> it = historyItems.values().iterator(); it.hasNext(); ) {
            CallRecord record = it.next().getCallRecord();
            if (record != null && record.getCallType() == CALL_TYPE_BLOCKED) {
                it.remove();
            }
        }
    }

    /** Whether chat messages are shown and synced in the call history. */
    public synchronized void setMessageSyncEnabled(boolean enabled) {
        this.messageSyncEnabled = enabled;
    }

    // ---------------------------------------------------------------- unread missed calls

    public synchronized int getMissedCallCount() {
        int count = 0;
        for (HistoryCallItem item : historyItems.values()) {
            CallRecord record = item.getCallRecord();
            if (record != null && record.getIsRead() == 0 && CallHistoryDb.isMissedCall(record.getCallMotion())) {
                count += Math.max(1, item.getMissedCount());
            }
        }
        return count;
    }

    /** The unread calls the history tab's badge shows. */
    public int getTotalUnreadCount() {
        return getMissedCallCount();
    }

    /** Unread missed calls from one user. */
    public synchronized int getUnreadCountOfUser(String userId) {
        int count = 0;
        for (HistoryCallItem item : historyItems.values()) {
            CallRecord record = item.getCallRecord();
            if (record != null && userId != null && userId.equals(record.getCallId()) && record.getIsRead() == 0
                    && CallHistoryDb.isMissedCall(record.getCallMotion())) {
                count += Math.max(1, item.getMissedCount());
            }
        }
        return count;
    }

    /** Marks the missed calls from callerNumber to the private number ownNumber read. */
    public synchronized void markMissedCallReadByNumber(String callerNumber, String ownNumber) {
        for (HistoryCallItem item : historyItems.values()) {
            CallRecord record = item.getCallRecord();
            if (record != null && callerNumber != null && callerNumber.equals(record.getCallId())
                    && (ownNumber == null || ownNumber.equals(record.getToGaldeRiaNumber()))) {
                record.setIsRead(1);
                item.setMissedReadCount(0);
            }
        }
    }

    /** Marks every missed call read, here and in the database. */
    public void markAllMissedCallsRead() {
        DatabaseHelper.getInstance().markAllCallsRead();
        synchronized (this) {
            for (HistoryCallItem item : historyItems.values()) {
                if (item.getCallRecord() != null) {
                    item.getCallRecord().setIsRead(1);
                }
                item.setMissedReadCount(0);
            }
        }
    }

    // ---------------------------------------------------------------- detail

    /** Opens the detail of a row; its calls count as read from then on. */
    public void openHistoryDetail(HistoryCallItem item, Activity activity) {
        CallRecord record = item == null ? null : item.getCallRecord();
        if (record == null || activity == null) {
            return;
        }
        boolean missed = CallHistoryDb.isMissedCall(record.getCallMotion()) && record.getIsRead() == 0;
        if (record.getIsRead() == 0) {
            record.setIsRead(1);
            item.setMissedReadCount(0);
            DatabaseHelper.getInstance().updateCallIsRead(record);
        }
        Intent intent = new Intent(activity, HistoryItemDetailActivity.class);
        intent.putExtra("callrecord", record);
        intent.putExtra("ismissed", missed);
        intent.putExtra("title", item.getTitle());
        activity.startActivity(intent);
        TZLog.d(TAG, "openHistoryDetail " + record.getCallId());
    }
}
