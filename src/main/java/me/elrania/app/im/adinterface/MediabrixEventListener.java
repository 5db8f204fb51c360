package me.elrania.app.im.adinterface;

/**
 * Events of the Mediabrix provider; target names the ad zone.
 */
public interface MediabrixEventListener {

    void onStarted(String target);

    void onAdReady(String target);

    void onAdUnavailable(String target);

    void onAdRewardConfirmation(String target);

    void onAdClosed(String target);
}
