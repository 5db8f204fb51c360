/*
 * No-op base for the listener, so subclasses override only what they need; the two start methods
 * are not in the interface and need the adapter type to call.
 */
package ads.listener;

import ads.manager.data.AdInstanceLoadAndPlayManagerData;

public abstract class AdInstanceLoadPlayListenerAdapter implements AdInstanceLoadPlayListener {
	public void onAdsLoadStart() {
		// do nothing
	}

	@Override
	public void onAdsLoadEnd(AdInstanceLoadAndPlayManagerData adInstanceLoadAndPlayManagerData) {
		// do nothing
	}

	public void onAdsPlayStart() {
		// do nothing
	}

	@Override
	public void onAdsPlayEnd(AdInstanceLoadAndPlayManagerData adInstanceLoadAndPlayManagerData) {
		// do nothing
	}
}
