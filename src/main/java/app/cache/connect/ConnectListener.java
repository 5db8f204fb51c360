/*
 * Callbacks that ConnectionManager invokes, one for each connection status it reports.
 */
package app.cache.connect;

import me.syvovik.im.core.connect.DisconnectedExtCode;

public interface ConnectListener {
  void onConnectFailed(int result);
  
  void onConnected();
  
  void onConnecting();
  
  void onDisconnected(int result, DisconnectedExtCode extCode);
}
