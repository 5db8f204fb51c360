package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

/**
 * Activates the primary number registered with DTRegisterPrimaryPhoneNumberWithFacebookOrDevice;
 * verifyType 1 is a code by SMS, 2 a code read from an incoming call (callerPhoneNumber).
 */
public class DTActivatePrimaryPhoneNumberWithFacebookOrDevice extends DTRestCallBase {
    public int countryCode;
    public int areaCode;
    public String wholePhoneNumber;
    public int confirmCode;
    public int type;
    public int verifyType = 1;
    public String callerPhoneNumber;
    public int isRooted = BOOL.FALSE;
    public int isSimulator = BOOL.FALSE;
    public String simCC;

    public String toString() {
        String str = "";
        str += " wholePhoneNumber : " + wholePhoneNumber;
        str += " countryCode : " + countryCode;
        str += " areaCode : " + areaCode;
        str += " type : " + type;
        str += " verifyType : " + verifyType;
        return str;
    }
}
