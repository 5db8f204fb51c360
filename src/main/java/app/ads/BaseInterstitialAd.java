/*
 * Common base for interstitial ad sources: each subclass decides whether it may play, shows the ad
 * and records plays, while the base keeps the wrapped ad that setAd stores.
 */
package app.ads;

import android.app.Activity;

import app.util.DebugLogger;

import me.elrania.app.im.adinterface.InterstitialAD;
import me.elrania.app.im.adinterface.InterstitialEventListener;
import me.syvovik.app.im.log.TZLog;

public abstract class BaseInterstitialAd {
  public InterstitialAD ad;
  public int type;

  public BaseInterstitialAd(int type) {
    this.type = type;
  }

  public int getType() {
    return type;
  }

  //each source impl!
  public abstract boolean canShow();
  public abstract void show(Activity activity, int fullPlacementId, final InterstitialEventListener callback);

  public abstract void onAdPlayed();

  public void reset() {
  }

  /**
   * Reports false and logs an error when no ad has been stored yet, so callers can poll before any
   * show has happened.
   */
  public boolean isShowing() {
    DebugLogger.logObject(" Interstitial ad should not be null type = " + type, this.ad);
    if(null != ad) {
      return ad.isShowing();
    }

    TZLog.e("AdManager", " isShowing interstitial ad is null");
    return false;
  }

  public void setAd(InterstitialAD ad) {
    this.ad = ad;
  }

}
