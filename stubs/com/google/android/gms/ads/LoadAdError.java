// Stand-in for Google Mobile Ads' LoadAdError. The stand-in SDK only ever reports ERROR_CODE_NO_FILL.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    /** The code the SDK uses when no ad is available ("no fill"). */
    public static final int ERROR_CODE_NO_FILL = 3;
    public static final String ERROR_DOMAIN = "com.google.android.gms.ads";

    private final ResponseInfo responseInfo;

    public LoadAdError(int code, String message, String domain, AdError cause, ResponseInfo responseInfo) {
        super(code, message, domain);
        this.responseInfo = responseInfo;
    }

    /** The error every stand-in load reports. */
    static LoadAdError noFill() {
        return new LoadAdError(ERROR_CODE_NO_FILL, "No fill.", ERROR_DOMAIN, null, null);
    }

    /** Null when no ad network answered, as here. */
    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }
}
