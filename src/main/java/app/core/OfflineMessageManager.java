package app.core;

import java.util.HashSet;

import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;

/**
 * Tracks the offline messages fetched after each login: handleLogin starts a new round (called
 * just before TpClient.requestAllOfflineMessage), and each message that arrives in the round is
 * checked against the ones already seen, so a message delivered twice is handled once.
 */
public class OfflineMessageManager {
    private static final String TAG = "OfflineMessageManager";
    private static final OfflineMessageManager INSTANCE = new OfflineMessageManager();
    /** Seen ids are kept across rounds but the set is bounded. */
    private static final int MAX_SEEN = 2000;

    private final HashSet<String> seenMessageKeys = new HashSet<>();
    private long lastLoginTime;
    private int receivedCount;
    private boolean requesting;

    public static OfflineMessageManager getInstance() {
        return INSTANCE;
    }

    private OfflineMessageManager() {
    }

    public synchronized void handleLogin() {
        lastLoginTime = System.currentTimeMillis();
        receivedCount = 0;
        requesting = true;
        if (seenMessageKeys.size() > MAX_SEEN) {
            seenMessageKeys.clear();
        }
        TZLog.i(TAG, "handleLogin, requesting offline messages");
    }

    /**
     * Returns true the first time a message (by sender and message id) is seen.
     */
    public synchronized boolean onOfflineMessage(DTMessage message) {
        if (message == null) {
            return false;
        }
        String key = message.getSenderId() + "_" + message.getMsgId();
        if (!seenMessageKeys.add(key)) {
            TZLog.d(TAG, "onOfflineMessage duplicate " + key);
            return false;
        }
        receivedCount++;
        return true;
    }

    /** Ends the round once the server reports no more offline messages. */
    public synchronized void onAllOfflineMessageReceived() {
        requesting = false;
        TZLog.i(TAG, "offline messages received: " + receivedCount);
    }

    public synchronized boolean isRequesting() {
        return requesting;
    }

    public synchronized int getReceivedCount() {
        return receivedCount;
    }

    public synchronized long getLastLoginTime() {
        return lastLoginTime;
    }
}
