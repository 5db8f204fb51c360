package me.syvovik.app.im.datatype;

import java.io.Serializable;

/**
 * A private number to query rates from.
 */
public class RateInfoGaldeRiaNumber implements Serializable {

    private static final long serialVersionUID = 1L;

    public String mPrivateNumber;
    public int mCountryCode;
    public int mAreaCode;
    public int mProviderId;
    public String mPackageServiceId;

    @Override
    public String toString() {
        return "RateInfoGaldeRiaNumber{" + "mPrivateNumber=" + mPrivateNumber
                + ", mCountryCode=" + mCountryCode + ", mAreaCode=" + mAreaCode
                + ", mProviderId=" + mProviderId + ", mPackageServiceId=" + mPackageServiceId + "}";
    }
}
