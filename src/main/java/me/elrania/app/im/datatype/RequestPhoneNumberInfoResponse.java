package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class RequestPhoneNumberInfoResponse extends DTRestCallBase {
    public String countryCode;
    public String phoneNumber;
    public int isNeedZero;
    public int isValid;

    public String toString() {
        return super.toString() + " countryCode=" + countryCode + " phoneNumber=" + phoneNumber
                + " isNeedZero=" + isNeedZero + " isValid=" + isValid;
    }
}
