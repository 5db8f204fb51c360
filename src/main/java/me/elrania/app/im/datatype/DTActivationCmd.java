package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

/**
 * Activates the device or account with the access code; the push token goes along so that the
 * server can reach the device.
 */
public class DTActivationCmd extends DTRestCallBase {
    public int confirmCode;
    public String pushMsgToken;
    public int pushServerProviderType;
    public int verifyType = 1;
    public String callerPhoneNumber;
    public String simCC;
    public boolean isSimulator;
    public int isRooted;
    public String clientInfo;

    public DTActivationCmd() {
    }

    public DTActivationCmd(int confirmCode, String pushMsgToken) {
        this.confirmCode = confirmCode;
        this.pushMsgToken = pushMsgToken;
    }

    /**
     * The access code, push token and clientInfo are not printed.
     */
    public String toString() {
        String str = "";
        str += " pushServerProviderType : " + pushServerProviderType;
        str += " verifyType : " + verifyType;
        str += " callerPhoneNumber : " + callerPhoneNumber;
        return str;
    }
}
