package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class RequestPhoneNumberInfoCmd extends DTRestCallBase {
    public String countryCode;
    public String phoneNumber;
    /** which facts to look up, e.g. "1,7" */
    public String queryType;
}
