package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTDelWebOfflineMessageByTimeCmd extends DTRestCallBase {
    /** offline web messages up to this time are deleted */
    public long timestamp;

    public DTDelWebOfflineMessageByTimeCmd(long timestamp) {
        this.timestamp = timestamp;
    }
}
