/*
 * Single callback that receives the configuration of a cached ad.
 */
package com.elrania.adlibrary.ad.scheme.watchvideo;

import ads.config.AdInstanceConfiguration;

public interface InterstitialCacheListener {
    public void onCache(AdInstanceConfiguration adInstanceConfiguration);
}
