package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTDownloadProfileCmd extends DTRestCallBase {
    public long userID;
    /** the profile version already held; 0 asks for the whole profile */
    public int requestVer;
    public long taskID;

    public String toString() {
        return super.toString() + " userID=" + userID + " requestVer=" + requestVer + " taskID=" + taskID;
    }
}
