/*
 * Gives case numbers 1 to 4 to the ConnectStatus constants Connecting, ConnectSuccess,
 * Disconnected and ConnectFailed, in that order; constants not listed keep 0 and match no numbered
 * case.
 */
package app.cache.connect;

import me.syvovik.im.core.connect.ConnectStatus;

// Ordinal lookup table for switches over ConnectStatus.
public final class ConnectStatusSwitchMap {
  public static final int[] $SwitchMap$me$tzim$im$core$connect$ConnectStatus = new int[ConnectStatus.values().length];
  
  static {
    $SwitchMap$me$tzim$im$core$connect$ConnectStatus[ConnectStatus.Connecting.ordinal()] = 1;
    $SwitchMap$me$tzim$im$core$connect$ConnectStatus[ConnectStatus.ConnectSuccess.ordinal()] = 2;
    $SwitchMap$me$tzim$im$core$connect$ConnectStatus[ConnectStatus.Disconnected.ordinal()] = 3;
    $SwitchMap$me$tzim$im$core$connect$ConnectStatus[ConnectStatus.ConnectFailed.ordinal()] = 4;
  }
}
