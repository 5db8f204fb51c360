// Stand-in for the PubNative SDK's NativeAd: the text and image fields of a native ad.
package net.pubnative.library.model.response;

public class NativeAd extends Ad {
    public String title;
    public String description;
    public String ctaText;
    public String iconUrl;
    public String storeId;
}
