package app.ad.base;

import ad.instance.service.AdLoadListener;
import ads.config.AdInstanceConfiguration;
import app.error.ErrorMsg;

/**
 * Gives empty bodies so subclasses override only the load callbacks they need.
 */
public abstract class AdLoadListenerAdapter implements AdLoadListener {

    @Override
    public void onAdLoadReceived(AdInstanceConfiguration config) {
        // do nothing
    }

    @Override
    public void onAdLoadStart(AdInstanceConfiguration config) {
        // do nothing
    }

    @Override
    public void onAdLoadSucceeded(AdInstanceConfiguration config) {
        // do nothing
    }

    @Override
    public void onAdLoadError(ErrorMsg errorMsg) {
        // do nothing
    }
}
