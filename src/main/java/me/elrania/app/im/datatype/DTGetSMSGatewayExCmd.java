package me.elrania.app.im.datatype;

import java.util.ArrayList;

import me.syvovik.app.im.datatype.SmsTargetPhoneNumber;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTGetSMSGatewayExCmd extends DTRestCallBase {
    public ArrayList<SmsTargetPhoneNumber> targetPhoneNumberList;
    /** set when sending from the app's own number rather than a private number */
    public String fromISOCC;
    public String galdeRiaNumber;
    public int countryCode;
    public int areaCode;
    public int providerId;
    public String packageServiceId;
}
