/*
 * Holds a primary phone number registration request. It has the same defaults as the plain phone
 * registration command (osType 2, zero-fee BOOL.TRUE, rooted and simulator BOOL.FALSE, re-ask 0)
 * and adds an int type and a localNumber beside the whole number.
 */
package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTRegisterPrimaryPhoneNumberWithFacebookOrDevice extends DTRestCallBase {

    public int countryCode;
    public int areaCode;
    public int accessCodeLanguage;
    public int osType = 2;
    public int isZeroFeeActivationSuppted = BOOL.TRUE;
    public int isRooted = BOOL.FALSE;
    public int isSimulator = BOOL.FALSE;
    public int howToGetCode;
    public int reaskActiveCode = 0;
    public String simCC;
    public int isLoalPhone;
    public int type;
    public String localNumber;
    public int actionType;
    public String wholePhoneNumber;


    /**
     * With no explicit constructor, the field initializers are the only setup. This log line
     * leaves out localNumber, osType, isRooted, isSimulator and simCC.
     */
    public String toString() {
        String str = "";
        str += " wholePhoneNumber : " + wholePhoneNumber;
        str += " countyCode : " + countryCode;
        str += " areaCode : " + areaCode;
        str += " reaskActiveCode : " + reaskActiveCode;
        str += " type : " + type;
        str += " accessCodeLanguage : " + accessCodeLanguage;
        str += " howGetcode : " + howToGetCode;
        str += " isLoalPhone : " + isLoalPhone;
        str += " isZeroFeeActivationSuppted : " + isZeroFeeActivationSuppted;
        str += " actionType : " + actionType;

        return str;
    }

}
