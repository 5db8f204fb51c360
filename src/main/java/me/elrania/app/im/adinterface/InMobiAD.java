package me.elrania.app.im.adinterface;

/**
 * The InMobi interstitial and reward provider.
 */
public interface InMobiAD extends InterstitialAD {
}
