package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

/**
 * Applies to port a private number out to another carrier.
 */
public class DTApplyPortoutNumberCmd extends DTRestCallBase {
    public String deviceId;
    public int countryCode;
    public int areaCode;
    public String phoneNumber;
    public int providerId;
    public String packageServiceId;
    public String clientversion;
    public String portoutInfo;
}
