/*
 * Adapts a MoPub native ad to AdInfo, and can also carry the stream ad placer set by the caller.
 * bind() reads the base ad as a StaticNativeAd to copy the title, the call-to-action and its flag,
 * and sets the type to 112.
 */
package ads.nativead.model;

import com.mopub.nativeads.MoPubStreamAdPlacer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.StaticNativeAd;

import ads.nativead.AdUtils;
import ads.view.render.MoPubAdViewFactory;

public class MopubAd extends AdInfo {

    /**
     * Stays null until setPlacer is called; nothing in this class sets it.
     */
    public MoPubStreamAdPlacer placer;

    public MopubAd(NativeAd nativeAd) {
        super(nativeAd);
    }

    @Override
    public void bind() {
        NativeAd mopub = getNativeAd();
        // The cast throws a ClassCastException when the base ad is not a StaticNativeAd.
        StaticNativeAd staticAd = (StaticNativeAd) mopub.getBaseNativeAd();
        title = staticAd.getTitle();
        String text = staticAd.getText();
        staticAd.getIconImageUrl();
        staticAd.getMainImageUrl();
        callToAction = staticAd.getCallToAction();
        flag = AdUtils.toFlag(callToAction);
        adType = 112;
    }

    @Override
    public Class getDetailClass() {
        return MoPubAdViewFactory.class;
    }

    @Override
    public NativeAd getNativeAd() {
        return (NativeAd) ad;
    }

    public MoPubStreamAdPlacer getPlacer() {
        return placer;
    }

    public void setPlacer(MoPubStreamAdPlacer placer) {
        this.placer = placer;
    }

    @Override
    public String getTitle() {
        // Returns a fixed label rather than the title field filled by bind().
        return "Mopub";
    }

    @Override
    public int getAdType() {
        return 112;
    }
}
