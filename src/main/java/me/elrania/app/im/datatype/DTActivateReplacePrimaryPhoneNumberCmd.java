package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

/**
 * Activates the number that replaces oldWholePhoneNumber as the primary number.
 */
public class DTActivateReplacePrimaryPhoneNumberCmd extends DTRestCallBase {
    public int countryCode;
    public int areaCode;
    public String wholePhoneNumber;
    public String oldWholePhoneNumber;
    public int confirmCode;
    public int verifyType = 1;
    public String callerPhoneNumber;
    public int isRooted = BOOL.FALSE;
    public int isSimulator = BOOL.FALSE;
    public String simCC;

    public String toString() {
        String str = "";
        str += " wholePhoneNumber : " + wholePhoneNumber;
        str += " oldWholePhoneNumber : " + oldWholePhoneNumber;
        str += " countryCode : " + countryCode;
        str += " areaCode : " + areaCode;
        str += " verifyType : " + verifyType;
        return str;
    }
}
