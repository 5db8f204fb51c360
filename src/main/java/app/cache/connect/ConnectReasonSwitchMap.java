/*
 * Maps ConnectReason ordinals for switches: Redirect becomes 1, Specified becomes 2, and every
 * other constant keeps the default 0.
 */
package app.cache.connect;

import me.syvovik.im.core.connect.ConnectReason;

// Ordinal lookup table for switches over ConnectReason.
public final class ConnectReasonSwitchMap {
  public static final int[] $SwitchMap$me$tzim$im$core$connect$ConnectReason = new int[ConnectReason.values().length];
  
  static {
    $SwitchMap$me$tzim$im$core$connect$ConnectReason[ConnectReason.Redirect.ordinal()] = 1;
    $SwitchMap$me$tzim$im$core$connect$ConnectReason[ConnectReason.Specified.ordinal()] = 2;
  }
}
