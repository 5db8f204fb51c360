package app.conversation;

import java.util.Iterator;
import java.util.LinkedHashMap;

import me.elrania.app.im.datatype.message.DTCallSignalMessage;

/**
 * Process-wide record of sender:msgId keys, capped at 50. The LinkedHashMap keeps insertion order,
 * so the first key is always the oldest.
 */
public class SignalDedupCache {

    public LinkedHashMap<String, String> seenKeys;

    private SignalDedupCache() {
    }

    public static SignalDedupCache getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void addSignal(DTCallSignalMessage message) {
        // The map is created lazily, and contains() treats a null map as empty.
        if (seenKeys == null) {
            seenKeys = new LinkedHashMap<>();
        }
        if (contains(message.getSenderId(), message.getMsgId())) {
            return;
        }
        // keep at most 50 keys, dropping the oldest one first
        if (seenKeys.size() >= 50) {
            evictOldest();
        }
        String key = buildKey(message.getSenderId(), message.getMsgId());
        seenKeys.put(key, key);
    }

    public void addIfTracked(String senderId, String msgId, int contentType) {
        if (seenKeys == null) {
            seenKeys = new LinkedHashMap<>();
        }
        switch (contentType) {
            // Only these content types are recorded. Any other type returns without adding a key.
            case 1: case 2: case 3: case 5: case 6: case 9:
            case 17: case 18: case 19: case 2513: case 91: case 92: case 93: case 94:
                break;
            default:
                return;
        }
        if (contains(senderId, msgId)) {
            return;
        }
        if (seenKeys.size() >= 50) {
            evictOldest();
        }
        String key = buildKey(senderId, msgId);
        seenKeys.put(key, key);
    }

    /**
     * Example: sender "a" and message "7" give the key "a:7".
     */
    public final String buildKey(String senderId, String msgId) {
        return senderId + ":" + msgId;
    }

    public boolean contains(String senderId, String msgId) {
        if (seenKeys == null) {
            return false;
        }
        String key = buildKey(senderId, msgId);
        return seenKeys.containsKey(key);
    }

    /**
     * Expects a non-empty map, because next() on an empty iterator throws NoSuchElementException.
     * Both callers reach it only when the size is at least 50.
     */
    public final void evictOldest() {
        Iterator<String> iterator = seenKeys.keySet().iterator();
        String oldest = iterator.next();
        seenKeys.remove(oldest);
    }

    /**
     * The singleton is built once, when this holder class is first loaded by getInstance().
     */
    public static class InstanceHolder {
        public static SignalDedupCache INSTANCE = new SignalDedupCache();
    }
}
