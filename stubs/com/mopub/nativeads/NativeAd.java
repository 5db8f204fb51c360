// Stand-in for the MoPub SDK's NativeAd: wraps the base ad a renderer draws.
package com.mopub.nativeads;

public class NativeAd {
    private final BaseNativeAd baseNativeAd;

    public NativeAd(BaseNativeAd baseNativeAd) {
        this.baseNativeAd = baseNativeAd;
    }

    public BaseNativeAd getBaseNativeAd() {
        return baseNativeAd;
    }
}
