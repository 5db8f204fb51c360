/*
 * Adapts the AppLovin interstitial SDK to the library's ad-instance lifecycle. init must run
 * first: it starts the SDK and creates the dialog. Until then, startLoad and startPlay only report
 * PLAY_NOT_INIT. startLoad asks the SDK for the next ad in the configured zone and keeps the
 * result in currentAd. startPlay then shows that ad. Each SDK callback (receive, fail, display,
 * hide, click, video start) becomes one or more setAdStatus calls, so callers follow progress only
 * through the status.
 */
package com.elrania.adlibrary.ad.adinstance.applovin;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import app.ad.base.AbstractAdInstance;

import me.elrania.baseadlibrary.ad.data.EnumAdStatus;

/**
 * Every caller of newInstance shares one instance, so currentAd and the dialog are shared state
 * across all users of this adapter.
 */
public class AppLovinInterstitialServiceImpl extends AbstractAdInstance {
    public static final String TAG = "AppLovinInterstitial";
    public static final String AD_NAME = "AppLovin";

    /**
     * Stays null until init runs, and both startLoad and startPlay test it before doing anything
     * else.
     */
    public AppLovinInterstitialAdDialog interstitialAd;
    /**
     * Set only by a successful load callback; a later successful load replaces it.
     */
    public AppLovinAd currentAd;

    /**
     * The holder class is initialized by the JVM only on first access, so INSTANCE is built lazily
     * and exactly once.
     */
    public static class AppLovinInterstitialServiceImplHolder {
        public static AppLovinInterstitialServiceImpl INSTANCE = new AppLovinInterstitialServiceImpl();
    }

    public static AppLovinInterstitialServiceImpl newInstance() {
        return AppLovinInterstitialServiceImplHolder.INSTANCE;
    }

    @Override
    public void init() {
        AppLovinSdk.initializeSdk(getAdInstanceConfiguration().context);
        interstitialAd = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(getAdInstanceConfiguration().context),
                getAdInstanceConfiguration().context);
    }

    @Override
    public void startLoad() {
        if (interstitialAd == null) {
            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_NOT_INIT);
            return;
        }
        // An ad already marked ready is reported as ready again instead of requesting another one.
        if (getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_LOAD_READY) {
            setAdStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY);
        } else {
            setAdStatus(EnumAdStatus.AD_STATUS_LOAD_START);
            String adPlacementId = getAdInstanceConfiguration().adPlacementId;
            String s = "adPlacementId = " + adPlacementId;
            // The request runs asynchronously, and the outcome arrives later in adReceived or
            // failedToReceiveAd.
            AppLovinSdk.getInstance(getAdInstanceConfiguration().context.getApplicationContext()).
                    getAdService().loadNextAdForZoneId(adPlacementId, new AppLovinAdLoadListener() {
                @Override
                public void adReceived(AppLovinAd appLovinAd) {
                    currentAd = appLovinAd;
                    setAdStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY);
                }

                @Override
                public void failedToReceiveAd(int errorCode) {
                    String s = "errorCode =" + errorCode;
                    setAdStatus(EnumAdStatus.AD_STATUS_LOAD_FAIL);
                }
            });

        }
    }

    @Override
    public void startPlay() {
        if (interstitialAd == null) {
            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_NOT_INIT);
            return;
        }
        // Both conditions are required: the status must say ready and an ad must have been stored
        // by adReceived.
        if (getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_LOAD_READY && currentAd != null) {
            interstitialAd.showAndRender(currentAd);
            interstitialAd.setAdDisplayListener(new AppLovinAdDisplayListener() {
                @Override
                public void adDisplayed(AppLovinAd appLovinAd) {
                    // START and COMPLETE are sent back to back on display, so COMPLETE here means
                    // the ad was shown, not that a video finished.
                    setAdStatus(EnumAdStatus.AD_STATUS_PLAY_START);
                    setAdStatus(EnumAdStatus.AD_STATUS_PLAY_COMPLETE);
                }

                @Override
                public void adHidden(AppLovinAd appLovinAd) {
                    setAdStatus(EnumAdStatus.AD_STATUS_PLAY_CLOSED);
                }
            });
            interstitialAd.setAdClickListener(new AppLovinAdClickListener() {
                @Override
                public void adClicked(AppLovinAd appLovinAd) {
                    setAdStatus(EnumAdStatus.AD_STATUS_CLICK_AD);
                }
            });
            interstitialAd.setAdVideoPlaybackListener(new AppLovinAdVideoPlaybackListener() {
                @Override
                public void videoPlaybackBegan(AppLovinAd appLovinAd) {
                    setAdStatus(EnumAdStatus.AD_STATUS_PLAY_IS_PLAYING);
                }

                // The end of playback sends no status; closing is reported only through adHidden.
                @Override
                public void videoPlaybackEnded(AppLovinAd appLovinAd, double percentViewed, boolean fullyWatched) {

                }
            });
        } else {
            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_IS_NOT_READY);
        }

    }

    @Override
    public void destroyInstance() {

    }

    @Override
    public String getAdName() {
        return AD_NAME;
    }
}
