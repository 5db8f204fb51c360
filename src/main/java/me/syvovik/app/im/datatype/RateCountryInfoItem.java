package me.syvovik.app.im.datatype;

import java.io.Serializable;

/**
 * The rate of calls to a country (and carrier), as the rate query returns it.
 */
public class RateCountryInfoItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public int mCountryCode;
    public String mIsoCountryCode;
    public String mCarrier;
    public int mPhoneType;
    public float mRate;
    public float mConnectFee;
    public int mRateLevelId;

    @Override
    public String toString() {
        return "RateCountryInfoItem{" + "mCountryCode=" + mCountryCode
                + ", mIsoCountryCode=" + mIsoCountryCode + ", mCarrier=" + mCarrier
                + ", mPhoneType=" + mPhoneType + ", mRate=" + mRate + ", mConnectFee=" + mConnectFee
                + ", mRateLevelId=" + mRateLevelId + "}";
    }
}
