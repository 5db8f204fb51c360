package com.elrania.adlibrary.ad.scheme.watchvideo;

/**
 * One play of a provider type and when it happened; VideoInterstitialConfig moves recently played
 * types to the end of the ad lists.
 */
public class LastPlayAd {
    public int adType;
    public long playTimeMillis;

    public LastPlayAd(int adType) {
        this.adType = adType;
        this.playTimeMillis = System.currentTimeMillis();
    }

    @Override
    public String toString() {
        return "LastPlayAd{" + "adType=" + adType + ", playTimeMillis=" + playTimeMillis + '}';
    }
}
