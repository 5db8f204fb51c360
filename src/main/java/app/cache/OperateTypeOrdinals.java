/*
 * Maps the ordinal of each of six OperateType constants to a case number from 1 to 6, filled once
 * in the static initializer; a switch indexes the array with a constant's ordinal.
 */
package app.cache;

import me.syvovik.im.core.OperateType;

// Ordinal lookup table for switches over OperateType.
public final class OperateTypeOrdinals {
  /**
   * Sized by values().length, so every ordinal is a valid index; constants not listed keep 0.
   */
  public static final int[] $SwitchMap$me$tzim$im$core$OperateType = new int[OperateType.values().length];
  
  static {
    $SwitchMap$me$tzim$im$core$OperateType[OperateType.PUT.ordinal()] = 1;
    $SwitchMap$me$tzim$im$core$OperateType[OperateType.GET.ordinal()] = 2;
    $SwitchMap$me$tzim$im$core$OperateType[OperateType.RMV.ordinal()] = 3;
    $SwitchMap$me$tzim$im$core$OperateType[OperateType.CLEAR.ordinal()] = 4;
    $SwitchMap$me$tzim$im$core$OperateType[OperateType.CONTAINS.ordinal()] = 5;
    $SwitchMap$me$tzim$im$core$OperateType[OperateType.SET_IF_NOT_EXIST.ordinal()] = 6;
  }
}
