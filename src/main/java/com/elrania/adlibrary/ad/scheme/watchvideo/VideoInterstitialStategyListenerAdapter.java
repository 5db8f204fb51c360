/*
 * Implements every VideoInterstitialStategyListener callback with an empty body, so a subclass can
 * override only the events it needs.
 */
package com.elrania.adlibrary.ad.scheme.watchvideo;

import ads.config.AdInstanceConfiguration;

public class VideoInterstitialStategyListenerAdapter implements VideoInterstitialStategyListener {


    /**
     * Each override returns without doing anything, so events that a subclass does not override
     * are dropped rather than forwarded.
     */
    @Override
    public void onAdAllStartLoading() {

    }

    @Override
    public void onAdCached(AdInstanceConfiguration adInstanceConfiguration) {

    }

    @Override
    public void onAdLoadError(AdInstanceConfiguration adInstanceConfiguration) {

    }

    @Override
    public void onAdStartLoading(AdInstanceConfiguration adInstanceConfiguration) {

    }

    @Override
    public void onAdAllFailed() {

    }

    @Override
    public void onAdShowing(AdInstanceConfiguration adInstanceConfiguration) {

    }

    @Override
    public void onAdClick(AdInstanceConfiguration adInstanceConfiguration) {

    }

    @Override
    public void onAdClosed(AdInstanceConfiguration adInstanceConfiguration) {

    }

    @Override
    public void onAdComplete(AdInstanceConfiguration adInstanceConfiguration) {

    }

    @Override
    public void onAdPlayError(AdInstanceConfiguration apply) {

    }

}
