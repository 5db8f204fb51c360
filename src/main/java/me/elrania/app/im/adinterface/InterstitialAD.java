package me.elrania.app.im.adinterface;

import android.app.Activity;

import java.util.HashMap;

/**
 * An interstitial ad provider: set up with an identifier and parameters, follows the activity
 * lifecycle, shows interstitials, offers and videos.
 */
public interface InterstitialAD {

    void init(Activity activity, String identifier, AdNotifier adNotifier, HashMap<String, String> params);

    void deInit(Activity activity);

    void onStart(Activity activity);

    void onPause(Activity activity);

    void onResume(Activity activity);

    void onStop(Activity activity);

    void setAdNotifier(AdNotifier notifier);

    void setEventListener(InterstitialEventListener listener);

    void showInterstitial(Activity activity, int rewardId);

    boolean showOffers(Activity activity);

    boolean isVideoAvailable();

    boolean showVideo(Activity activity);

    boolean isShowing();

    void cancel();

    void reset();
}
