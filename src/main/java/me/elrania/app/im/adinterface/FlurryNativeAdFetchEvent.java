package me.elrania.app.im.adinterface;

/**
 * Posted on the EventBus when the native ad provider has fetched ads; receivers then read them
 * with NativeAd.getNextAdInfo.
 */
public class FlurryNativeAdFetchEvent {
}
