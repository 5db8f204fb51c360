package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTRegisterEmailCmd extends DTRestCallBase {
    public int countryCode;
    public String email;
    public int osType;
    public String deviceModel;
    public String deviceName;
    public String deviceOSVer;
    public int reaskActiveCode;
    public int activeLanguageId;
    /** 1 asks the server to show the access code */
    public int showAccessCode;
    public String simCC;
    public int isRooted;
    public boolean isSimulator;
    public String clientInfo;

    /**
     * simCC, isRooted, isSimulator and clientInfo are not printed.
     */
    public String toString() {
        String str = "";
        str += " email : " + email;
        str += " countryCode : " + countryCode;
        str += " osType : " + osType;
        str += " deviceModel : " + deviceModel;
        str += " deviceOSVer : " + deviceOSVer;
        str += " deviceName : " + deviceName;
        str += " reaskActiveCode : " + reaskActiveCode;
        str += " activeLanguageId : " + activeLanguageId;
        str += " showAccessCode : " + showAccessCode;
        return str;
    }
}
