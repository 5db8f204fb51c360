/*
 * Contract for building ad views: each method takes a context and a loaded ad and returns an
 * inflated view for one placement kind, such as interstitial, banner, splash or loading.
 */
package ads.view.render;

import android.content.Context;
import android.view.View;

import ads.nativead.model.AdInfo;

public interface AdViewFactory {
    View createInterstitialView(Context context, AdInfo ad);

    View createVideoOfferView(Context context, AdInfo ad);

    View createLuckyBoxView(Context context, AdInfo ad);

    View createBannerView(Context context, AdInfo ad);

    View createSpecialOfferView(Context context, AdInfo ad);

    View createSplashView(Context context, AdInfo ad);

    View createInsSdkView(Context context, AdInfo ad);

    View createLoadingView(Context context, AdInfo ad);
}
