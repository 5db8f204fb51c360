/*
 * Interstitial source backed by the InMobi ad that InMobiRewardManager holds, with show permission
 * and play counting delegated to AdConfig.
 */
package app.ads;

import android.app.Activity;

import me.elrania.app.im.ad.AdConfig;
import me.elrania.app.im.adinterface.InterstitialEventListener;

public class InMobiInterstitialAd extends BaseInterstitialAd {
  public InMobiInterstitialAd(int type) {
    super(type);
  }

  @Override
  public boolean canShow() {
    return AdConfig.getInstance().canShowInmobiInterstitial();
  }

  @Override
  public void onAdPlayed() {
    AdConfig.getInstance().recordInmobiInterstitialPlayed();
  }

  @Override
  public void show(Activity activity, int fullPlacementId, final InterstitialEventListener callback) {
    // Runs the InMobi setup first; if the manager still holds no ad afterwards, nothing is shown
    // and the callback is not attached.
    AdManager.getInstance().initInmobiReward(activity);
    if(null != InMobiRewardManager.getInstance().getInterstitialAd()) {
      // Storing the ad lets the base isShowing answer for it.
      setAd(InMobiRewardManager.getInstance().getInterstitialAd());
      InMobiRewardManager.getInstance().getInterstitialAd().setEventListener(callback);
      InMobiRewardManager.getInstance().getInterstitialAd().showInterstitial(activity, fullPlacementId);
      AdConfig.getInstance().handleCacheInmobi();
    }
  }
}
