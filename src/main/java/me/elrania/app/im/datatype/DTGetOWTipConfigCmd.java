package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTGetOWTipConfigCmd extends DTRestCallBase {
    public String appVersion;
    public int registerCountryCode;
    public int locateCountryCode;
    public String osVersion;
    public float timeZone;
    public String lang;
    public String md5Key;

    public String toString() {
        return super.toString() + " appVersion=" + appVersion + " registerCountryCode=" + registerCountryCode
                + " locateCountryCode=" + locateCountryCode + " osVersion=" + osVersion + " timeZone=" + timeZone
                + " lang=" + lang;
    }
}
