package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTActivateFacebookCmd extends DTRestCallBase {
    public int countryCode;
    public String devicePushMsgToken;
    public int pushServerProviderType;
    public int osType;
    public String deviceModel;
    public String deviceName;
    public String deviceOSVer;
    public String facebookId;
    public String facebookAppUserToken;
    public String facebookName;
    public String facebookEmail;
    public String simCC;
    public boolean isSimulator;
    public int isRooted;
    public String clientInfo;

    /**
     * The Facebook token, push token and clientInfo are not printed.
     */
    public String toString() {
        String str = "";
        str += " countryCode : " + countryCode;
        str += " osType : " + osType;
        str += " pushServerProviderType : " + pushServerProviderType;
        str += " facebookId : " + facebookId;
        str += " facebookName : " + facebookName;
        return str;
    }
}
