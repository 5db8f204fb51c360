/*
 * Holds a phone number registration request. A fresh object already has osType 2, zero-fee
 * activation BOOL.TRUE, rooted and simulator BOOL.FALSE and re-ask 0, so the caller fills only the
 * number, the codes and the options, and the defaults stay unless overwritten.
 */
package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTRegisterPhoneNumberCmd extends DTRestCallBase {
    public int countryCode;
    public int areaCode;
    public String wholephoneNum;
    public int reaskActiveCode = 0;
    public int accessCodeLanguage;
    public int osType = 2;
    public int isZeroFeeActivationSuppted = BOOL.TRUE;
    public int isRooted = BOOL.FALSE;
    public int isSimulator = BOOL.FALSE;
    public int howToGetCode;
    public String simCC;
    public int isLoalPhone;
    public int actionType;

    public DTRegisterPhoneNumberCmd() {

    }

    /**
     * The log line leaves out osType, isRooted, isSimulator and simCC, so those defaults never
     * show up in it.
     */
    public String toString() {
        String str = "";
        str += " wholePhoneNum : " + wholephoneNum;
        str += " countryCode : " + countryCode;
        str += " areaCode : " + areaCode;
        str += " reaskActiveCode : " + reaskActiveCode;
        str += " accessCodeLanguage : " + accessCodeLanguage;
        str += " hwoToGetCode : " + howToGetCode;
        str += " isLoalPhone : " + isLoalPhone;
        str += " isZeroFeeActivationSuppted : " + isZeroFeeActivationSuppted;
        str += " actionType : " + actionType;

        return str;
    }
}
