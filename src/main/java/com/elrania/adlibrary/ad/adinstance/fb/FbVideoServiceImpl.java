/*
 * Adapts the Facebook Audience Network rewarded video to the ad-instance lifecycle. init builds
 * the RewardedVideoAd from the configured key. startLoad uses the same three-way check as the
 * interstitial adapter. It reports IS_LOADING when a load has just started, READY when the SDK
 * already holds an ad, and otherwise loads on the calling thread. startPlay shows the ad only when
 * the SDK says it is loaded. FbVideoAdListener turns close, completion, error, load, click and
 * impression callbacks into statuses.
 */
package com.elrania.adlibrary.ad.adinstance.fb;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

import app.ad.base.AbstractAdInstance;
import app.ad.base.AdBase;

import me.elrania.baseadlibrary.ad.data.EnumAdStatus;

public class FbVideoServiceImpl extends AbstractAdInstance {
    public static final String TAG = "FbVideoServiceImpl";
    public static final String AD_NAME = "FbVideoServiceImpl";
    /**
     * Null before init and after destroyInstance; startLoad and startPlay report NOT_INIT in that
     * case.
     */
    public RewardedVideoAd rewardedVideoAd;


    public static class FbServiceImplHolder {
        public static FbVideoServiceImpl INSTANCE = new FbVideoServiceImpl();
    }

    public static FbVideoServiceImpl getInstance() {
        return FbServiceImplHolder.INSTANCE;
    }


    @Override
    public void destroyInstance() {
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy();
            rewardedVideoAd = null;
        }
    }

    @Override
    public void init() {
        String str = AD_NAME + " init key: " + getAdInstanceConfiguration().key;
        // The ad is identified by the config's key field, not by adPlacementId.
        rewardedVideoAd = new RewardedVideoAd(getAdInstanceConfiguration().context, getAdInstanceConfiguration().key);

    }

    @Override
    public void startLoad() {
        if (rewardedVideoAd == null) {
            setAdStatus(EnumAdStatus.AD_STATUS_LOAD_NOT_INIT);
            return;
        }

        // A call right after a load has started reports IS_LOADING rather than starting another
        // load.
        if (getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_START) {
            setAdStatus(EnumAdStatus.AD_STATUS_LOAD_IS_LOADING);
        } else {
            if (rewardedVideoAd.isAdLoaded()) {
                setAdStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY);

            } else {
                // This path marks the load as started; the next report comes from FbVideoAdListener.
                setAdStatus(EnumAdStatus.AD_STATUS_LOAD_START);
                RewardedVideoAd.RewardedVideoLoadAdConfig config = rewardedVideoAd.buildLoadAdConfig().withAdListener(new FbVideoAdListener()).build();
                rewardedVideoAd.loadAd(config);
            }
        }
    }

    @Override
    public void startPlay() {
        if (rewardedVideoAd == null) {
            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_NOT_INIT);
            return;
        }


        // Playback depends on the SDK's loaded flag, not on the stored status.
        if (rewardedVideoAd.isAdLoaded()) {
            if (rewardedVideoAd == null || !rewardedVideoAd.isAdLoaded()) {
                setAdStatus(EnumAdStatus.AD_STATUS_PLAY_IS_NOT_READY);
            } else {
                rewardedVideoAd.show();
                setAdStatus(EnumAdStatus.AD_STATUS_PLAY_START);
            }

        } else {
            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_IS_NOT_READY);
        }
    }

    @Override
    public String getAdName() {
        return AD_NAME;
    }

    /**
     * Completion and closing arrive as separate callbacks, so COMPLETE is reported only when the
     * video actually finishes.
     */
    public class FbVideoAdListener implements RewardedVideoAdListener {

        @Override
        public void onRewardedVideoClosed() {
            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_CLOSED);
        }

        @Override
        public void onRewardedVideoCompleted() {
            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_COMPLETE);
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            String str = AD_NAME + " onError " + adError.getErrorMessage();
            // Any SDK error is reported as a load failure, including one raised during display.
            setAdStatus(EnumAdStatus.AD_STATUS_LOAD_FAIL);
        }

        @Override
        public void onAdLoaded(Ad ad) {
            // Load success carries AD_CALL_BACK_LOAD_READY, unlike the READY set when startLoad
            // finds an ad already loaded.
            setAdStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY, AdBase.AD_CALL_BACK_LOAD_READY);
        }

        @Override
        public void onAdClicked(Ad ad) {
            setAdStatus(EnumAdStatus.AD_STATUS_CLICK_AD);
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_IS_PLAYING);
        }
    }

}
