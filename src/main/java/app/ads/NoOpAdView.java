/*
 * A ViewAd whose timer start and stop overrides do nothing.
 */
package app.ads;

public class NoOpAdView extends ViewAd {

    @Override
    public void startTimer() {

    }

    @Override
    public void stopTimer() {

    }
}
