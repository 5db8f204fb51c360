package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

/**
 * Traffic counters of the native client for one network type; the native call fills the byte counts.
 */
public class DTGetNetworkStats extends DTRestCallBase {
    /** DTEnumNetWorkType */
    public int eType;
    public long nSentBytes;
    public long nReceivedBytes;
}
