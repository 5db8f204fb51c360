/*
 * Singleton holding pending preview items in three concurrent maps, all keyed by buildKey's
 * senderId#msgId form. LinkPreviewManager adds to memoryItems and checks containsItem, which looks
 * only at memoryItems. getPendingItem reads only pendingItems, filled by putPendingItem, and
 * lookupItems is only cleared here.
 */
package i.a.a.a.linkpreview;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class PendingItemCache {
  
  public ConcurrentMap<String, PendingItem> memoryItems = new ConcurrentHashMap<String, PendingItem>();
  public ConcurrentMap<String, PendingItem> lookupItems = new ConcurrentHashMap<String, PendingItem>();
  public ConcurrentMap<String, PendingItem> pendingItems = new ConcurrentHashMap<String, PendingItem>();
  
  private PendingItemCache() {
    
  }
  
  public static class Holder {
    public static final PendingItemCache instance = new PendingItemCache();
  }

  public static PendingItemCache getInstance() {
    return Holder.instance;
  }
  
  public void clearAll() {
    memoryItems.clear();
    lookupItems.clear();
    pendingItems.clear();
  }
  public PendingItem getPendingItem(String key) {
    return pendingItems.get(key);
  }
  /**
   * Example: sender 42 and message 7 give key 42#7.
   */
  public PendingItem getPendingItem(String senderId, String msgId) {
    String key = buildKey(senderId, msgId);
    return pendingItems.get(key);
  }
  public ConcurrentMap<String, PendingItem> getMemoryItems() {
    return memoryItems;
  }

  public boolean containsItem(String senderId, String msgId) {
    String key = buildKey(senderId, msgId);
    if (memoryItems.containsKey(key)) {
      return true;
    }
    return false;
  }
  public String buildKey(String senderId, String msgId) {
    return senderId + "#" + msgId;
  }
  public String buildKey(PendingItem item) {
    return item.senderId + "#" + item.msgId;
  }

  public void putPendingItem(PendingItem item) {
    pendingItems.put(buildKey(item), item);
  }
  public void putMemoryItem(PendingItem item) {
    memoryItems.put(buildKey(item), item);
  }
}
