/*
 * Marker listener type that callers pass to WatchVideoController.
 */
package app.ads;

import com.elrania.adlibrary.ad.scheme.watchvideo.VideoInterstitialStategyListener;

public interface AdStrategyListener extends VideoInterstitialStategyListener {


}
