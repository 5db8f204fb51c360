/*
 * Reads and writes connection settings in the shared KvStore, each under its own fixed key
 * starting ConnectModule_; the getters return 0, an empty string or 0L when nothing is stored, and
 * a getter and setter share data only when their key strings match exactly.
 */
package app.cache.connect;

import app.storage.KvStore;

public final class ConnectConfigStore {
  public static final ConnectConfigStore INSTANCE = new ConnectConfigStore();
  
  public final int getConnectedServerEdgeId() {
    return KvStore.getInstance().getInt("ConnectModule_connectedServerEdgeId", 0);
  }
  
  public final String getLastSelectedServerAddr() {
    return KvStore.getInstance().getString("ConnectModule_lastSelectedServerAddr", "");
  }
  
  public final long getUserId() {
    return KvStore.getInstance().getLong("ConnectModule_userId", 0L);
  }
  
  public final void setIpToIsoCountryCode(String value) {
    KvStore.getInstance().put("ConnectModule_ipToIsoCountryCode", value);
  }
  
  public final void setLastSelectedServerAddr(String value) {
    KvStore.getInstance().put("ConnectModule_lastSelectedServerAddr", value);
  }
  
  /**
   * LoginResponseHandler calls this after a successful login with a nonzero id; getUserId reads
   * the same key back.
   */
  public final void setUserId(long userId) {
    KvStore.getInstance().put("ConnectModule_userId", userId);
  }
}
