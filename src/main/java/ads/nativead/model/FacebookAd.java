/*
 * Adapts an Audience Network native ad to AdInfo. bind() fills the title from the advertiser name,
 * plus the call-to-action and its flag, and sets the type to 39, matching getAdType().
 */
package ads.nativead.model;

import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;

import ads.nativead.AdUtils;
import ads.view.render.FacebookAdViewFactory;

public class FacebookAd extends AdInfo {

    public FacebookAd(NativeAd nativeAd) {
        super(nativeAd);
    }

    @Override
    public void bind() {
        NativeAdBase fbNativeAd = getNativeAd();
        title = fbNativeAd.getAdvertiserName();
        String text = fbNativeAd.getAdBodyText();
        callToAction = fbNativeAd.getAdCallToAction();
        flag = AdUtils.toFlag(fbNativeAd.getAdCallToAction());
        adType = 39;
    }

    @Override
    public String getTitle() {
        // Unlike AdmobAd, this reads the advertiser name live with no fallback, so a null ad
        // throws here.
        return getNativeAd().getAdvertiserName();
    }

    @Override
    public Class getDetailClass() {
        return FacebookAdViewFactory.class;
    }

    @Override
    public NativeAd getNativeAd() {
        return (NativeAd) ad;
    }

    @Override
    public int getAdType() {
        return 39;
    }
}
