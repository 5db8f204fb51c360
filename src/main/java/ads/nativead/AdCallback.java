/*
 * Callback contract through which native-ad events reach a listener: loading, generic events,
 * clicks, view binding, status changes and closing.
 */
package ads.nativead;

import android.view.View;

import ads.nativead.model.AdInfo;

public interface AdCallback {
    void onAdLoaded(AdItem adItem);

    void onAdEvent(int event, AdInfo adInfo);

    void onAdClicked(AdInfo adInfo);

    void onAdViewBound(AdInfo adInfo, View view);

    void onAdStatusChanged(int status, AdInfo adInfo);

    void onAdClosed(AdItem adItem);
}
