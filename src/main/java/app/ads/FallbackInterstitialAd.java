/*
 * Placeholder interstitial source whose show and onAdPlayed do nothing, while canShow returns
 * whatever AdConfig reports for ads being disabled.
 */
package app.ads;

import android.app.Activity;

import me.elrania.app.im.ad.AdConfig;
import me.elrania.app.im.adinterface.InterstitialEventListener;

public class FallbackInterstitialAd extends BaseInterstitialAd {
  public FallbackInterstitialAd(int type) {
    super(type);
  }

  @Override
  public boolean canShow() {
    return AdConfig.getInstance().isAdDisabled();
  }

  @Override
  public void onAdPlayed() {
  }

  @Override
  public void show(Activity activity, int fullPlacementId, final InterstitialEventListener callback) {
    //fallback mode do nothing!
  }
}
