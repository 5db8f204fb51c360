/*
 * Callbacks that report an ad load's progress with the instance configuration; errors arrive as an
 * ErrorMsg.
 */
package ad.instance.service;

import app.error.ErrorMsg;
import ads.config.AdInstanceConfiguration;

public interface AdLoadListener {

    void onAdLoadReceived(AdInstanceConfiguration config);

    void onAdLoadStart(AdInstanceConfiguration config);

    void onAdLoadSucceeded(AdInstanceConfiguration config);

    void onAdLoadError(ErrorMsg errorMsg);
}
