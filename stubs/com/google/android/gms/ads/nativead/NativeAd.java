// Stand-in for Google Mobile Ads' NativeAd: the assets of a native ad. The stand-in SDK never loads one.
package com.google.android.gms.ads.nativead;

import android.net.Uri;

import java.util.List;

public abstract class NativeAd {
    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();

    public abstract List<Image> getImages();

    public abstract static class Image {
        public abstract Uri getUri();
    }
}
