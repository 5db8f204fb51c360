/*
 * Creates an ad view for a native ad. ViewRegistry.find picks an AdViewFactory by the ad's type
 * and position, and viewType selects which of its create methods builds the view. The result is
 * null when the context or ad is null, when no factory is registered, or when viewType matches
 * none of the constants.
 */
package app.ads.view;

import android.content.Context;
import android.view.View;

import ads.nativead.model.AdInfo;
import ads.view.render.AdViewFactory;

public class ViewFactory {

  /**
   * These values choose the create method in createView's switch.
   */
  public static final int BANNER_VIEW = 0;
  public static final int LOADING_VIEW = 1;
  public static final int INTERSTITIAL_VIEW = 2;
  public static final int INS_SDK_VIEW = 3;
  public static final int SPLASH_VIEW = 4;
  public static final int LUCKY_BOX_VIEW = 5;
  public static final int VIDEO_OFFER_VIEW = 6;
  public static final int SPECIAL_OFFER_VIEW = 7;
  public static final int SPECIAL_OFFER_VIEW_2x1 = 8;

  public static View createView(Context context, AdInfo nativeAd, int viewType) {
    if (null == context || null == nativeAd) {
      return null;
    }
    View adView = null;
    AdViewFactory viewFactory = ViewRegistry.find(nativeAd.getAdType(), nativeAd.getAdPosition());

    if (null == viewFactory) {
      return null;
    }

    // There is no default branch, so an unknown viewType leaves adView null.
    switch (viewType) {
      case BANNER_VIEW:
        adView = viewFactory.createBannerView(context, nativeAd);
        break;
      case LOADING_VIEW:
        adView = viewFactory.createLoadingView(context, nativeAd);
        break;
      case INTERSTITIAL_VIEW:
        adView = viewFactory.createInterstitialView(context, nativeAd);
        break;
      case INS_SDK_VIEW:
        adView = viewFactory.createInsSdkView(context, nativeAd);
        break;
      case SPLASH_VIEW:
        adView = viewFactory.createSplashView(context, nativeAd);
        break;
      case LUCKY_BOX_VIEW:
        adView = viewFactory.createLuckyBoxView(context, nativeAd);
        break;
      case VIDEO_OFFER_VIEW:
        adView = viewFactory.createVideoOfferView(context, nativeAd);
        break;
      case SPECIAL_OFFER_VIEW:
      // Both special-offer constants call the same method, so the 2x1 layout gets no separate
      // handling here.
      case SPECIAL_OFFER_VIEW_2x1:
        adView = viewFactory.createSpecialOfferView(context, nativeAd);
        break;
    }

    return adView;
  }
}
