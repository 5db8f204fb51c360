/*
 * Holds two ordinal tables over ConnectStatus, each marking one constant with 1: the first marks
 * ConnectFailed and the second ConnectSuccess, while every other ordinal reads 0.
 */
package app.cache.connect;

import me.syvovik.im.core.connect.ConnectStatus;

// Ordinal lookup tables for switches over ConnectStatus.
public final class ConnectFailureSwitchMap {
  public static final int[] $SwitchMap$me$tzim$im$core$connect$ConnectStatus = new int[ConnectStatus.values().length];
  
  /**
   * Final but assigned in the static block, after the first table is filled.
   */
  public static final int[] $SwitchMap$me$tzim$im$core$connect$ConnectStatus$;
  
  static {
    $SwitchMap$me$tzim$im$core$connect$ConnectStatus[ConnectStatus.ConnectFailed.ordinal()] = 1;
    $SwitchMap$me$tzim$im$core$connect$ConnectStatus$ = new int[ConnectStatus.values().length];
    $SwitchMap$me$tzim$im$core$connect$ConnectStatus$[ConnectStatus.ConnectSuccess.ordinal()] = 1;
  }
}
