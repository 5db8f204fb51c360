/*
 * Holds a request to replace the registered primary phone number. Its defaults are activeFlag 1,
 * lanCode 0, re-ask 0, osType 2, zero-fee BOOL.TRUE, and rooted and simulator BOOL.FALSE. A new
 * object is complete once the number fields, simCC, isLoalPhone and actionType are filled.
 */
package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTReplaceRegisterPrimaryPhoneNumberCmd extends DTRestCallBase {
    public int countryCode;
    public int areaCode;
    public String localNumber;
    public String wholePhoneNumber;
    public int activeFlag = 1;
    public int lanCode = 0;
    public int reaskActiveCode = 0;
    public int osType = 2;
    public int isZeroFeeActivationSuppted = BOOL.TRUE;
    public int isRooted = BOOL.FALSE;
    public int isSimulator = BOOL.FALSE;
    public String simCC;
    public int isLoalPhone;
    public int actionType;

    public DTReplaceRegisterPrimaryPhoneNumberCmd() {

    }

    /**
     * Unlike the other registration logs, this one includes activeFlag and lanCode; it still
     * leaves out osType, isRooted, isSimulator and simCC.
     */
    public String toString() {
        String str = "";
        str += " wholePhoneNumber : " + wholePhoneNumber;
        str += " countryCode : " + countryCode;
        str += " areaCode : " + areaCode;
        str += " localNumber : " + localNumber;
        str += " reaskActiveCode : " + reaskActiveCode;
        str += " activeFlag : " + activeFlag;
        str += " lanCode : " + lanCode;
        str += " isLoalPhone : " + isLoalPhone;
        str += " isZeroFeeActivationSuppted : " + isZeroFeeActivationSuppted;
        str += " actionType : " + actionType;

        return str;
    }
}
