package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

/**
 * Activates this device for an existing account with its password.
 */
public class DTActivationPasswardCmd extends DTRestCallBase {
    public int countryCode;
    public String pushMessageToken;
    public int pushProviderType;
    public String deviceModel;
    public long userId;
    public String deviceName;
    public String deviceOsVersion;
    public int osType;
    public String password;
    public String urlEncodedPwd;
    public int isPrivateNumber;
    public String clientInfo;

    /**
     * The password, its encoded form, the push token and clientInfo are not printed.
     */
    public String toString() {
        String str = "";
        str += " userId : " + userId;
        str += " countryCode : " + countryCode;
        str += " osType : " + osType;
        str += " isPrivateNumber : " + isPrivateNumber;
        return str;
    }
}
