/*
 * Gives case numbers 1 to 4 to NotReachable, ReachableViaWifi, ReachableViaWWAN and
 * ReachableOtherWay; any other NetworkStatus ordinal reads 0.
 */
package app.cache.connect;

import me.syvovik.im.core.connect.NetworkStatus;

// Ordinal lookup table for switches over NetworkStatus.
public final class NetworkStatusSwitchMap {
  /**
   * Sized from values() at class load, so every ordinal is an index within bounds.
   */
  public static final int[] $SwitchMap$me$tzim$im$core$connect$NetworkStatus = new int[NetworkStatus.values().length];
  
  static {
    $SwitchMap$me$tzim$im$core$connect$NetworkStatus[NetworkStatus.NotReachable.ordinal()] = 1;
    $SwitchMap$me$tzim$im$core$connect$NetworkStatus[NetworkStatus.ReachableViaWifi.ordinal()] = 2;
    $SwitchMap$me$tzim$im$core$connect$NetworkStatus[NetworkStatus.ReachableViaWWAN.ordinal()] = 3;
    $SwitchMap$me$tzim$im$core$connect$NetworkStatus[NetworkStatus.ReachableOtherWay.ordinal()] = 4;
  }
}
