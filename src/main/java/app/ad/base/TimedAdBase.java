package app.ad.base;

/**
 * Template for the interstitial instances: the load timeout of AbstractAdInstance applies to them
 * as to the video instances.
 */
public abstract class TimedAdBase extends AbstractAdInstance {
}
