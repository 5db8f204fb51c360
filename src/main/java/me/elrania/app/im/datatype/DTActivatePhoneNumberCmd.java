package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

/**
 * Activates a second phone number with the code from DTRegisterPhoneNumberCmd; verifyType 1 is a
 * code by SMS, 2 a code read from an incoming call (callerPhoneNumber).
 */
public class DTActivatePhoneNumberCmd extends DTRestCallBase {
    public int countryCode;
    public int areaCode;
    public String wholephoneNum;
    public int confirmCode;
    public int verifyType = 1;
    public String callerPhoneNumber;
    public int isRooted = BOOL.FALSE;
    public int isSimulator = BOOL.FALSE;
    public String simCC;

    public String toString() {
        String str = "";
        str += " wholephoneNum : " + wholephoneNum;
        str += " countryCode : " + countryCode;
        str += " areaCode : " + areaCode;
        str += " verifyType : " + verifyType;
        return str;
    }
}
