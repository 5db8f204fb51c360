package app.dialog2;

/**
 * Told when the native interstitial dialog shows its ad and when it closes.
 */
public interface NativeInterstitialListener {

    void onAdShown(int adType);

    void onAdClosed(int adType);
}
