package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

/**
 * Buys one call recording.
 */
public class DTBuyUserCallRecordingCmd extends DTRestCallBase {
    public String recordID;
}
