/*
 * Adapts the interstitial held by AdManager to BaseInterstitialAd: canShow and onAdPlayed hand the
 * frequency check and play recording to AdConfig. show initializes the interstitial, records it
 * with setAd, attaches the caller's listener, starts display and then calls handleCacheAdMob.
 */
package app.ads;

import android.app.Activity;

import me.elrania.app.im.ad.AdConfig;
import me.elrania.app.im.adinterface.InterstitialEventListener;
import me.syvovik.app.im.log.TZLog;

public class AdConfigInterstitial extends BaseInterstitialAd {

    public AdConfigInterstitial(int type) {
        super(type);
    }

    @Override
    public boolean canShow() {
        return AdConfig.getInstance().canShowAdmobInterstitial();
    }
    @Override
    public void onAdPlayed() {
        AdConfig.getInstance().recordAdmobInterstitialPlayed();
    }

    @Override
    public void show(Activity activity, int rewardId, InterstitialEventListener listener) {
        TZLog.i("AdManager", "AdMob showInterstitial");
        AdManager.getInstance().initAdMobInterstitial(activity);
        // If no instance exists after initialization, nothing is shown and the listener gets no
        // call from here.
        if (AdManager.getInstance().getAdMobInterstitial() != null) {
            setAd(AdManager.getInstance().getAdMobInterstitial());
            AdManager.getInstance().getAdMobInterstitial().setEventListener(listener);
            AdManager.getInstance().getAdMobInterstitial().showInterstitial(activity, rewardId);
            AdConfig.getInstance().handleCacheAdMob();
        }
    }

}
