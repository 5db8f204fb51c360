package me.syvovik.app.im.datatype;

import java.io.Serializable;

/**
 * A phone number split into country code, destination code and the digits after them.
 */
public class PstnPhoneNumber implements Serializable {

    private static final long serialVersionUID = 1L;

    public String countryCode;
    public String destCode;
    public String remainNum;
    public String fullNumber;
    public int phoneType;
    public boolean international;

    @Override
    public String toString() {
        return "PstnPhoneNumber{" + "countryCode=" + countryCode + ", destCode=" + destCode
                + ", remainNum=" + remainNum + ", fullNumber=" + fullNumber + ", phoneType=" + phoneType
                + ", international=" + international + "}";
    }
}
