/*
 * Shows a Tapjoy interstitial through the shared TapjoyAD held by AdManager, and lets AdConfig
 * decide whether one may be shown and record each one played. show reinitializes Tapjoy for the
 * activity. If the ad is already connected it shows immediately; otherwise it registers a one-shot
 * connect listener that shows on success. The pending listener holds the activity only weakly.
 * reset removes that pending listener, so a late connection shows nothing.
 */
package app.ads;

import android.app.Activity;

import java.lang.ref.WeakReference;

import me.elrania.app.im.ad.AdConfig;
import me.elrania.app.im.adinterface.ITapjoyListener;
import me.elrania.app.im.adinterface.InterstitialEventListener;
import me.elrania.app.im.adinterface.TapjoyAD;
import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.log.TZLog;

public class TapjoyAdManager  extends BaseInterstitialAd{
    public TapjoyAdManager(int showType) {
        super(showType);
    }

    @Override
    public boolean canShow(){
        return AdConfig.getInstance().canShowTapjoyInterstitial();
    }

    @Override
    public void onAdPlayed() {
        AdConfig.getInstance().recordTapjoyInterstitialPlayed();
    }

    @Override
    public void show(Activity activity, final int scene, final InterstitialEventListener listener) {
        TZLog.i("AdManager", " show tapjoy interstitial main activity = " + DTApplication.getInstance().getCurrentActivity());
        AdManager.getInstance().reInitTapjoy(activity);
        final TapjoyAD tapjoyAd  = AdManager.getInstance().getTapjoyAd();
        // With no Tapjoy instance, show returns without any callback to the event listener.
        if (tapjoyAd == null){
            return;
        }
        setAd(tapjoyAd);

        // The activity is held weakly so a pending connection does not keep it reachable; it is
        // cast back when used.
        final  WeakReference activityRef = new WeakReference(activity);
        if(!tapjoyAd.isConnected()) {
            tapjoyAd.setTapjoyListener(new ITapjoyListener() {
                @Override
                public void onConnectSuccess() {
                    TZLog.i("AdManager", "Tapjoy Interstitial connected success");
                    if (tapjoyAd != null) {
                        // The connect listener is cleared before showing, so a repeated connect
                        // callback cannot show the ad twice.
                        tapjoyAd.setTapjoyListener(null);
                        // If the activity has been collected by connect time, nothing is shown and
                        // the event listener is never attached.
                        if((activityRef.get() != null)) {
                            tapjoyAd.setEventListener(listener);
                            tapjoyAd.showInterstitial((Activity) activityRef.get(), scene);
                            AdConfig.getInstance().handleCacheTapjoy();
                        }
                    }
                }

                @Override
                public void onConnectFail() {
                    TZLog.i("AdManager", "Tapjoy Interstitial connected fail");
                    if (tapjoyAd != null) {
                        // A failed connection only clears the listener; the caller's event
                        // listener is not notified.
                        tapjoyAd.setTapjoyListener(null);
                    }
                }
            });
        }else {
            TZLog.i("AdManager", " show tapjoy interstitial tapjoy is connected");
            // The event listener is attached before showInterstitial, so events raised during the
            // show reach it.
            tapjoyAd.setEventListener(listener);
            tapjoyAd.showInterstitial(activity, scene);
            AdConfig.getInstance().handleCacheTapjoy();
        }
    }

    @Override
    public void reset() {
        TZLog.i("AdManager", "Tapjoy onInterstitialTimeout");
        TapjoyAD tapjoyAd  = AdManager.getInstance().getTapjoyAd();
        if (tapjoyAd != null) {
            tapjoyAd.setTapjoyListener(null);

        } else {
            TZLog.e("AdManager", "onInterstitialTimeout tapjoy instance is null");
        }
    }
}
