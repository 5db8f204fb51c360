package ads.view.render;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAd;

import ads.nativead.model.AdInfo;
import ads.nativead.model.AdmobAd;

/**
 * Builds the views of AdMob native ads: headline, body and call-to-action button in a vertical
 * layout. There is no AdMob splash view, so createSplashView returns null. Every AdInfo passed in
 * must be an AdmobAd.
 */
public class AdmobDetail implements AdViewFactory {

    @Override
    public View createInterstitialView(Context context, AdInfo ad) {
        return createAdView(context, ad);
    }

    @Override
    public View createVideoOfferView(Context context, AdInfo ad) {
        return createAdView(context, ad);
    }

    @Override
    public View createLuckyBoxView(Context context, AdInfo ad) {
        return createAdView(context, ad);
    }

    @Override
    public View createBannerView(Context context, AdInfo ad) {
        return createAdView(context, ad);
    }

    @Override
    public View createSpecialOfferView(Context context, AdInfo ad) {
        return createAdView(context, ad);
    }

    @Override
    public View createSplashView(Context context, AdInfo ad) {
        return null;
    }

    @Override
    public View createInsSdkView(Context context, AdInfo ad) {
        return createAdView(context, ad);
    }

    @Override
    public View createLoadingView(Context context, AdInfo ad) {
        return createAdView(context, ad);
    }

    public final View createAdView(Context context, AdInfo ad) {
        NativeAd nativeAd = ((AdmobAd) ad).getNativeAd();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(context);
        title.setText(nativeAd.getHeadline());
        TextView content = new TextView(context);
        content.setText(nativeAd.getBody());
        Button callToAction = new Button(context);
        callToAction.setText(nativeAd.getCallToAction());
        layout.addView(title);
        layout.addView(content);
        layout.addView(callToAction);
        return layout;
    }
}
