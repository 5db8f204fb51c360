package app.ad.base;

import ad.instance.service.AdPlayListener;
import ads.config.AdInstanceConfiguration;
import app.error.ErrorMsg;

/**
 * Gives empty bodies so subclasses override only the play callbacks they need.
 */
public abstract class AdPlayListenerAdapter implements AdPlayListener {

    @Override
    public void onAdOpened(AdInstanceConfiguration config) {
        // do nothing
    }

    @Override
    public void onAdClosed(AdInstanceConfiguration config) {
        // do nothing
    }

    @Override
    public void onAdPlayStart(AdInstanceConfiguration config) {
        // do nothing
    }

    @Override
    public void onAdEnded(AdInstanceConfiguration config) {
        // do nothing
    }

    @Override
    public void onAdClick(AdInstanceConfiguration config) {
        // do nothing
    }

    @Override
    public void onAdPlaySucceeded(AdInstanceConfiguration config) {
        // do nothing
    }

    @Override
    public void onAdPlayError(ErrorMsg errorMsg) {
        // do nothing
    }
}
