package app.ad.base;

import ad.instance.service.AdInstanceService;
import ads.config.AdInstanceConfiguration;

/**
 * Root of the ad instance templates: the service contract plus the calls without a listener, the
 * reconfiguration and the activity lifecycle hooks an instance may react to.
 */
public abstract class AdBase implements AdInstanceService {

    /**
     * Extra passed with AD_STATUS_LOAD_LOAD_READY when the SDK itself reported the ad as loaded.
     */
    public static final String AD_CALL_BACK_LOAD_READY = "ad_call_back_load_ready";

    public abstract void reInitializeConFig(AdInstanceConfiguration adInstanceConfiguration);

    public abstract void startLoadAD();

    public abstract void startPlayAD();

    public abstract void finishPlayAD();

    public void onStart() {
        // do nothing
    }

    public void onResume() {
        // do nothing
    }

    public void onPause() {
        // do nothing
    }

    public void onStop() {
        // do nothing
    }
}
