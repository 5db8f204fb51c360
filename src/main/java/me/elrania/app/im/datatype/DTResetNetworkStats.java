package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

/**
 * Clears the native client's traffic counters for one network type.
 */
public class DTResetNetworkStats extends DTRestCallBase {
    /** DTEnumNetWorkType */
    public int eType;
}
