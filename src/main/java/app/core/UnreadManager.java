package app.core;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import app.cache.store.CallHistoryManager;
import app.util.BroadcastActions;
import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.datatype.DTLoginResponse;
import me.syvovik.app.im.log.TZLog;

/**
 * Counts the unread messages (and among them the voice messages) of each conversation, and the
 * time each conversation was last read. The counts of conversations whose alerts are off are kept
 * but left out of the total (the conversation only gets a "new" mark). The counts survive restarts
 * in SharedPreferences; the callers announce changes with UNREAD_COUNT_CHANGED.
 */
public class UnreadManager {
    private static final String TAG = "UnreadManager";
    private static final String PREFS = "elrania_unread";
    /** The message type of voice messages. */
    private static final int MSG_TYPE_VOICE = 592;

    private static final UnreadManager INSTANCE = new UnreadManager();

    private final HashMap<String, Integer> unreadNums = new HashMap<String, Integer>();
    private final HashMap<String, Integer> voiceNums = new HashMap<String, Integer>();
    private final HashMap<String, Long> readTimes = new HashMap<String, Long>();
    private final HashSet<String> unalerted = new HashSet<String>();
    private long lastCleanTime;
    private boolean loaded;

    public static UnreadManager getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs() {
        return DTApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    // ---------------------------------------------------------------- counts

    public synchronized void addUnreadNum(String conversationId, int count) {
        ensureLoaded();
        if (conversationId == null) {
            return;
        }
        unreadNums.put(conversationId, getUnreadNum(conversationId) + Math.max(0, count));
        changed();
    }

    /** Adds count unread messages of msgType; voice messages are counted apart as well. */
    public synchronized void addUnreadNumByType(String conversationId, int count, int msgType) {
        addUnreadNum(conversationId, count);
        if (msgType == MSG_TYPE_VOICE && conversationId != null) {
            voiceNums.put(conversationId, getVoiceNum(conversationId) + Math.max(0, count));
            changed();
        }
    }

    /** Sets the unread count of a conversation (0 when it was read). */
    public synchronized void putUnreadNum(String conversationId, int count) {
        ensureLoaded();
        if (conversationId == null) {
            return;
        }
        if (count <= 0) {
            unreadNums.remove(conversationId);
            voiceNums.remove(conversationId);
        } else {
            unreadNums.put(conversationId, count);
        }
        changed();
    }

    public synchronized void deleteUnreadMsgNum(String conversationId, int count) {
        ensureLoaded();
        if (conversationId == null) {
            return;
        }
        int left = getUnreadNum(conversationId) - Math.max(0, count);
        if (left <= 0) {
            unreadNums.remove(conversationId);
        } else {
            unreadNums.put(conversationId, left);
        }
        changed();
    }

    public synchronized void deleteUnreadMsgNum(String conversationId, Integer count) {
        deleteUnreadMsgNum(conversationId, count == null ? 0 : count.intValue());
    }

    public synchronized void deleteVoiceNum(String conversationId, int count) {
        ensureLoaded();
        if (conversationId == null) {
            return;
        }
        int left = getVoiceNum(conversationId) - Math.max(0, count);
        if (left <= 0) {
            voiceNums.remove(conversationId);
        } else {
            voiceNums.put(conversationId, left);
        }
        changed();
    }

    public synchronized void deleteVoiceNum(String conversationId, Integer count) {
        deleteVoiceNum(conversationId, count == null ? 0 : count.intValue());
    }

    public synchronized int getUnreadNum(String conversationId) {
        ensureLoaded();
        Integer n = conversationId == null ? null : unreadNums.get(conversationId);
        return n == null ? 0 : n;
    }

    private int getVoiceNum(String conversationId) {
        Integer n = voiceNums.get(conversationId);
        return n == null ? 0 : n;
    }

    /** The unread messages of all conversations whose alerts are on. */
    public synchronized int getUnreadCount() {
        ensureLoaded();
        int total = 0;
        for (Map.Entry<String, Integer> entry : unreadNums.entrySet()) {
            if (!unalerted.contains(entry.getKey())) {
                total += entry.getValue();
            }
        }
        return total;
    }

    /** A conversation with alerts off that received messages since it was read. */
    public synchronized boolean hasNewMessage(String conversationId) {
        return unalerted.contains(conversationId) && getUnreadNum(conversationId) > 0;
    }

    /** The conversation's unread messages no longer count toward the total. */
    public synchronized void convertAlertToUnalert(String conversationId) {
        ensureLoaded();
        if (conversationId != null) {
            unalerted.add(conversationId);
            changed();
        }
    }

    /** The conversation's unread messages count toward the total again. */
    public synchronized void restoreToTotal(String conversationId) {
        ensureLoaded();
        if (conversationId != null) {
            unalerted.remove(conversationId);
            changed();
        }
    }

    public synchronized void updateReadTime(String conversationId, long time) {
        ensureLoaded();
        if (conversationId != null) {
            readTimes.put(conversationId, time);
            save();
        }
    }

    /** When all unread counts were last cleared; offline messages before it count as read. */
    public synchronized long getLastCleanTime() {
        ensureLoaded();
        return lastCleanTime;
    }

    /** Clears every count, e.g. after all messages were deleted. */
    public synchronized void resetCounts() {
        ensureLoaded();
        unreadNums.clear();
        voiceNums.clear();
        lastCleanTime = System.currentTimeMillis();
        changed();
    }

    // ---------------------------------------------------------------- missed calls

    /** Marks all missed calls read. */
    public void clearMissedCalls() {
        CallHistoryManager.getInstance().markAllMissedCallsRead();
        DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.UNREAD_COUNT_CHANGED));
    }

    /** Another device read the missed calls from callId to privateNumber: they are read here too. */
    public void updateDraft(String callId, String privateNumber) {
        app.callhistory.db.DatabaseHelper.getInstance().updateMissedVoiceMailCallIsRead(callId, privateNumber);
        CallHistoryManager.getInstance().markMissedCallReadByNumber(callId, privateNumber);
        DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.UNREAD_COUNT_CHANGED));
    }

    // ---------------------------------------------------------------- loading

    /** Reads the stored counts again and announces them. */
    public synchronized void syncUnread() {
        loaded = false;
        ensureLoaded();
        DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.UNREAD_COUNT_CHANGED));
    }

    /** After a login the counts are announced again so the badges show them. */
    public void onLoginResponse(DTLoginResponse response) {
        syncUnread();
    }

    private void ensureLoaded() {
        if (loaded) {
            return;
        }
        loaded = true;
        SharedPreferences prefs = prefs();
        lastCleanTime = prefs.getLong("last_clean_time", 0L);
        readMap(prefs.getString("unread", null), unreadNums);
        readMap(prefs.getString("voice", null), voiceNums);
        HashMap<String, Integer> muted = new HashMap<String, Integer>();
        readMap(prefs.getString("unalerted", null), muted);
        unalerted.clear();
        unalerted.addAll(muted.keySet());
        readTimes.clear();
        String times = prefs.getString("read_times", null);
        if (times != null) {
            try {
                JSONObject json = new JSONObject(times);
                for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                    String key = it.next();
                    readTimes.put(key, json.getLong(key));
                }
            } catch (JSONException e) {
                TZLog.e(TAG, "read times: " + e);
            }
        }
    }

    private static void readMap(String text, HashMap<String, Integer> into) {
        into.clear();
        if (text == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(text);
            for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                String key = it.next();
                into.put(key, json.getInt(key));
            }
        } catch (JSONException e) {
            TZLog.e(TAG, "unread counts: " + e);
        }
    }

    private void changed() {
        save();
    }

    private void save() {
        JSONObject unread = new JSONObject(unreadNums);
        JSONObject voice = new JSONObject(voiceNums);
        JSONObject times = new JSONObject(readTimes);
        JSONObject muted = new JSONObject();
        Set<String> keys = new HashSet<String>(unalerted);
        try {
            for (String key : keys) {
                muted.put(key, 1);
            }
        } catch (JSONException e) {
            TZLog.e(TAG, "save: " + e);
        }
        prefs().edit()
                .putString("unread", unread.toString())
                .putString("voice", voice.toString())
                .putString("read_times", times.toString())
                .putString("unalerted", muted.toString())
                .putLong("last_clean_time", lastCleanTime)
                .apply();
    }
}
