/*
 * Callbacks for an ad's display lifecycle, from opening and playback through click and close. Each
 * passes the configuration, except errors, which pass an ErrorMsg.
 */
package ad.instance.service;

import app.error.ErrorMsg;
import ads.config.AdInstanceConfiguration;

public interface AdPlayListener {

    void onAdOpened(AdInstanceConfiguration config);

    void onAdClosed(AdInstanceConfiguration config);

    void onAdPlayStart(AdInstanceConfiguration config);

    void onAdEnded(AdInstanceConfiguration config);

    void onAdClick(AdInstanceConfiguration config);

    void onAdPlaySucceeded(AdInstanceConfiguration config);

    void onAdPlayError(ErrorMsg errorMsg);
}
