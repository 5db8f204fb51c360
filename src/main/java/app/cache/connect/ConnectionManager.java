/*
 * Keeps a process-wide list of ConnectListener objects and sends each connection status out to
 * them. addConnectListener adds a listener unless an equal one is already present;
 * notifyConnectStatus hands off to notifyGlobalConnectListeners, which walks the list under its
 * lock and calls the callback that matches the status. A result missing from the Connection
 * becomes Integer.MIN_VALUE, and a missing extension code becomes DisconnectedExtCode.Unknown. The
 * class also holds a main-looper Handler and a shared counter.
 */
package app.cache.connect;

import android.os.Handler;
import android.os.Looper;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import kotlin.jvm.internal.Intrinsics;

import me.syvovik.app.im.log.TZLog;
import me.syvovik.im.core.connect.ConnectStatus;
import me.syvovik.im.core.connect.Connection;
import me.syvovik.im.core.connect.DisconnectedExtCode;

public final class ConnectionManager {
  /**
   * Shared counter that starts at zero in the static block and is read through getConnectCounter.
   */
  public static final AtomicLong connectCounter;
  
  /**
   * Both methods below lock on this list object, so any other code that touches it must
   * synchronize on the same instance.
   */
  public static List<ConnectListener> connectListeners = new LinkedList<ConnectListener>();
  
  public static Handler mainHandler;
  
  static {
    // Bound to the main looper, so work posted through this handler runs on the main thread.
    mainHandler = new Handler(Looper.getMainLooper());
    connectCounter = new AtomicLong(0L);
  }
  
  public static final AtomicLong getConnectCounter() {
    return connectCounter;
  }
  
  public static final Handler getMainHandler() {
    return mainHandler;
  }
  
  public static final void notifyConnectStatus(Connection connection, ConnectStatus status) {
    notifyGlobalConnectListeners(connection, status);
  }
  
  public static final void notifyGlobalConnectListeners(Connection connection, ConnectStatus status) {
    TZLog.i("ConnectModule.ConnectionManager.notifyGlobalConnectListeners", "bgn . listeners num = " + connectListeners.size() + ", nowConnectStatus=" + status + ", connection=" + connection);
    // Callbacks run on the caller's thread while the lock is held, so a callback must not add a
    // new listener, because the open iterator would then throw ConcurrentModificationException.
    synchronized (connectListeners) {
      Iterator<ConnectListener> iterator = connectListeners.iterator();
      while (iterator.hasNext()) {
        ConnectListener connectListener = iterator.next();
        switch (status) {
          case Connecting:
            connectListener.onConnecting();
            break;
          case ConnectSuccess:
            connectListener.onConnected();
            break;
          case Disconnected: {
            // Integer.MIN_VALUE marks a disconnect with no recorded result; connection must be
            // non-null here and in the ConnectFailed branch.
            int result = Integer.MIN_VALUE;
            Connection.DisconnectedResult disconnectedResult = connection.getDisconnectedResult();
            if (disconnectedResult != null)
              result = disconnectedResult.getResult(); 
            disconnectedResult = connection.getDisconnectedResult();
            DisconnectedExtCode disconnectedExtCode;
            if (disconnectedResult == null || (disconnectedExtCode = disconnectedResult.getExtCode()) == null)
              disconnectedExtCode = DisconnectedExtCode.Unknown; 
            connectListener.onDisconnected(result, disconnectedExtCode);
            break;
          }
          case ConnectFailed: {
            int result = Integer.MIN_VALUE;
            Connection.ConnectedResult connectedResult = connection.getConnectedResult();
            if (connectedResult != null)
              result = connectedResult.getResult(); 
            connectListener.onConnectFailed(result);
            break;
          }
          default:
            break;
        } 
      } 
    } 
    TZLog.i("ConnectModule.ConnectionManager.notifyGlobalConnectListeners", "end . listeners num = " + connectListeners.size() + ", connection=" + connection);
  }
  
  public static final void addConnectListener(ConnectListener connectListener) {
    synchronized (connectListeners) {
      boolean alreadyAdded = false;
      Iterator<ConnectListener> iterator = connectListeners.iterator();
      while (iterator.hasNext()) {
        // Compares with null-safe equals, and the scan always runs to the end instead of stopping
        // at the first match.
        if (Intrinsics.areEqual(iterator.next(), connectListener))
          alreadyAdded = true; 
      } 
      if (!alreadyAdded)
        connectListeners.add(connectListener); 
    } 
  }
}
