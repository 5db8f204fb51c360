package me.elrania.app.im.adinterface;

/**
 * Outcome of one interstitial request of the given provider type.
 */
public interface InterstitialEventListener {

    void onResponseSuccessful(int adType);

    void onResponseFailed(int adType);

    void onAdClosed(int adType);
}
