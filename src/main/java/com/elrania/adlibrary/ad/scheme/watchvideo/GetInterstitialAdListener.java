/*
 * Callback contract with one method for a cached ad and one for a timeout.
 */
package com.elrania.adlibrary.ad.scheme.watchvideo;

import ads.config.AdInstanceConfiguration;

public interface GetInterstitialAdListener {

    /**
     * 广告请求响应
     */
    public void onCache(AdInstanceConfiguration adInstanceConfiguration);


    public void onTimeout();
}
