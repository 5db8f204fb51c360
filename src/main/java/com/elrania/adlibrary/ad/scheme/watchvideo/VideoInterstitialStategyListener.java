package com.elrania.adlibrary.ad.scheme.watchvideo;

import ads.config.AdInstanceConfiguration;

/**
 * Callbacks for loading and playing ads from an ordered list. Per-instance events carry the
 * AdInstanceConfiguration involved, and onAdAllFailed reports that no entry in the list succeeded.
 */
public interface VideoInterstitialStategyListener {
    void onAdAllStartLoading();

    /**
     * 广告缓存完成
     *
     * @param adInstanceConfiguration
     */
    void onAdCached(AdInstanceConfiguration adInstanceConfiguration);

    /**
     * 广告加载失败
     *
     * @param adInstanceConfiguration
     */
    void onAdLoadError(AdInstanceConfiguration adInstanceConfiguration);

    /**
     * 广告准备开始加载
     */
    void onAdStartLoading(AdInstanceConfiguration adInstanceConfiguration);

    /**
     * 广告列表中的广告，无一成功。
     */
    void onAdAllFailed();

    /**
     * play 播放开始
     *
     * @param adInstanceConfiguration
     */
    void onAdShowing(AdInstanceConfiguration adInstanceConfiguration);

    /**
     * the ad was clicked
     *
     * @param adInstanceConfiguration
     */
    void onAdClick(AdInstanceConfiguration adInstanceConfiguration);
    /**
     * the ad was closed
     *
     * @param adInstanceConfiguration
     */
    void onAdClosed(AdInstanceConfiguration adInstanceConfiguration);

    /**
     * video ad complete
     *
     * @param adInstanceConfiguration
     */
    void onAdComplete(AdInstanceConfiguration adInstanceConfiguration);

    /**
     * 广告播放中出错
     *
     * @param apply
     */
    void onAdPlayError(AdInstanceConfiguration apply);

}
