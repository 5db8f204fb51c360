package me.syvovik.app.im.datatype;

import java.io.Serializable;

/**
 * A number to send an SMS to, with its country code.
 */
public class SmsTargetPhoneNumber implements Serializable {

    private static final long serialVersionUID = 1L;

    public String targetPhoneNumber;
    public int targetCountryCode;

    @Override
    public String toString() {
        return "SmsTargetPhoneNumber{" + "targetPhoneNumber=" + targetPhoneNumber
                + ", targetCountryCode=" + targetCountryCode + "}";
    }
}
