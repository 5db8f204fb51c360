package me.syvovik.app.im.datatype;

import java.io.Serializable;

/**
 * A dial-in number for calling in without data: the number, its country and area code and type.
 */
public class DTDialInNumberInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String phoneNumber;
    public int countryCode;
    public int areaCode;
    public int type;

    @Override
    public String toString() {
        return "DTDialInNumberInfo{" + "phoneNumber=" + phoneNumber + ", countryCode=" + countryCode
                + ", areaCode=" + areaCode + ", type=" + type + "}";
    }
}
