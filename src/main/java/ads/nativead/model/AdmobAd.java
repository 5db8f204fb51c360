/*
 * Wraps an AdMob NativeAd as an AdInfo. bind() copies the headline, the call-to-action and the
 * flag derived from it into the inherited fields, and sets the type to 34. The getters read the
 * wrapped ad directly instead of those fields.
 */
package ads.nativead.model;

import android.net.Uri;

import com.google.android.gms.ads.nativead.NativeAd;

import ads.nativead.AdUtils;
import ads.view.render.AdmobDetail;

public class AdmobAd extends AdInfo {

    public AdmobAd(NativeAd nativeAd) {
        super(nativeAd);
    }

    @Override
    public void bind() {
        // A null wrapped ad makes this method throw a NullPointerException on the first getter
        // call.
        NativeAd adMob = getNativeAd();
        title = adMob.getHeadline();
        String text = adMob.getBody();
        if (adMob.getImages() != null && adMob.getImages().size() > 0) {
            NativeAd.Image image = adMob.getImages().get(0);
            Uri imageUrl = image.getUri();
            if (imageUrl != null) {
                imageUrl.toString();
            }
        }
        callToAction = adMob.getCallToAction();
        // The flag comes from the same call-to-action text stored just above, so the two stay
        // consistent.
        flag = AdUtils.toFlag(adMob.getCallToAction());
        adType = 34;
    }

    @Override
    public String getTitle() {
        // Returns "AdMob" when no ad is wrapped or the ad has no headline.
        if (ad != null) {
            String headline = getNativeAd().getHeadline();
            if (headline != null) return headline;
        }
        return "AdMob";
    }

    @Override
    public Class getDetailClass() {
        return AdmobDetail.class;
    }

    @Override
    public NativeAd getNativeAd() {
        return (NativeAd) ad;
    }

    @Override
    public int getAdType() {
        return 34;
    }
}
