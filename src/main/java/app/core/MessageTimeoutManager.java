package app.core;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

import app.conversation.ConversationManager;
import me.syvovik.app.im.log.TZLog;

/**
 * Gives each sent message a deadline for its delivery status. TpClient adds a timeout when it
 * sends; ConversationManager.handleMessageStatus removes it when the status arrives. A message still
 * waiting when its timeout fires is reported as not delivered through the same
 * handleMessageStatus, which marks it failed. Timeouts are keyed by sender id and message id.
 */
public class MessageTimeoutManager {
    private static final String TAG = "MessageTimeoutManager";
    /** How long a message may wait for its status. */
    public static final long MESSAGE_TIMEOUT_MS = 60 * 1000;

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final HashMap<String, Runnable> timeouts = new HashMap<>();

    private static String key(String senderId, String msgId) {
        return senderId + "_" + msgId;
    }

    /**
     * Starts (or restarts) the timeout of one message.
     */
    public static void addTimeout(final String senderId, final String msgId) {
        if (senderId == null || msgId == null) {
            return;
        }
        final String key = key(senderId, msgId);
        Runnable task = new Runnable() {
            @Override
            public void run() {
                synchronized (timeouts) {
                    if (timeouts.get(key) != this) {
                        return;
                    }
                    timeouts.remove(key);
                }
                onTimeout(senderId, msgId);
            }
        };
        synchronized (timeouts) {
            Runnable old = timeouts.put(key, task);
            if (old != null) {
                handler.removeCallbacks(old);
            }
        }
        handler.postDelayed(task, MESSAGE_TIMEOUT_MS);
    }

    public static void removeTimeout(String senderId, String msgId) {
        Runnable task;
        synchronized (timeouts) {
            task = timeouts.remove(key(senderId, msgId));
        }
        if (task != null) {
            handler.removeCallbacks(task);
        }
    }

    public static boolean hasTimeout(String senderId, String msgId) {
        synchronized (timeouts) {
            return timeouts.containsKey(key(senderId, msgId));
        }
    }

    public static void clearAll() {
        synchronized (timeouts) {
            for (Runnable task : timeouts.values()) {
                handler.removeCallbacks(task);
            }
            timeouts.clear();
        }
    }

    private static void onTimeout(String senderId, String msgId) {
        TZLog.i(TAG, "message timeout sender = " + senderId + " msgId = " + msgId);
        long id;
        try {
            id = Long.parseLong(msgId);
        } catch (NumberFormatException e) {
            TZLog.e(TAG, "onTimeout msgId is not a number " + msgId);
            return;
        }
        ConversationManager.getInstance().handleMessageStatus(senderId, id, false);
    }
}
