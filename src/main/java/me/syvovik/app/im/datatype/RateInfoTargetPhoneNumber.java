package me.syvovik.app.im.datatype;

import java.io.Serializable;

/**
 * A number to query the rate of a call to, with the call type and the gateway to use.
 */
public class RateInfoTargetPhoneNumber implements Serializable {

    private static final long serialVersionUID = 1L;

    public String mPhoneNumber;
    public int mCountryCode;
    public int mCallType;
    public int mPGId;

    @Override
    public String toString() {
        return "RateInfoTargetPhoneNumber{" + "mPhoneNumber=" + mPhoneNumber
                + ", mCountryCode=" + mCountryCode + ", mCallType=" + mCallType + ", mPGId=" + mPGId + "}";
    }
}
