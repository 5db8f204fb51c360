package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

/**
 * Confirms an email address registered later (or as a replacement) with the access code it got.
 */
public class DTActivateEmailLaterCmd extends DTRestCallBase {
    public String emailAddress;
    public int confirmCode;
    public int isRooted = BOOL.FALSE;
    public int isSimulator = BOOL.FALSE;
    public String simCC;

    /**
     * The access code, simCC, isRooted and isSimulator are not printed.
     */
    public String toString() {
        String str = "";
        str += " emailAddress : " + emailAddress;
        return str;
    }
}
