/*
 * Contract for showing an ad and passing ad events to a listener.
 */
package app.ads;

import android.app.Activity;

public interface AdDisplayCallback {
    void showAd(Activity activity);
    void onAdEvent(AdLoadListener doneCallback);
}
