/*
 * Adapts AppLovin's rewarded (incentivized) interstitial to the ad-instance lifecycle. init stores
 * the configured user id, starts the SDK and creates the incentivized interstitial tagged with
 * that id. startLoad preloads an ad and reports readiness with the extra AD_CALL_BACK_LOAD_READY
 * argument. startPlay checks readiness with the SDK itself rather than the stored status. It
 * builds four listeners, shows the ad, and reports PLAY_START right after the show call. The
 * reward callbacks set no status, so reward outcomes are not passed on by this class.
 */
package com.elrania.adlibrary.ad.adinstance.applovin;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import lib.util.crypto.aes.core.AesCipher;

import app.ad.base.AbstractAdInstance;
import app.ad.base.AdBase;

import java.util.Map;

import me.elrania.baseadlibrary.ad.data.EnumAdStatus;

/**
 * 奖励视频
 */

public class AppLovinVideoServiceImpl extends AbstractAdInstance {
    public static final String TAG = "AppLovinVideo";
    public static final String AD_NAME = "AppLovin";

    public AppLovinIncentivizedInterstitial incentivizedInterstitial;
    /**
     * Copy of the configured user id, kept after init and handed to the SDK as the user
     * identifier.
     */
    public String mUserId;

    public static class AppLovinVideoServiceImplHolder {
        public static AppLovinVideoServiceImpl INSTANCE = new AppLovinVideoServiceImpl();
    }

    public static AppLovinVideoServiceImpl newInstance() {
        return AppLovinVideoServiceImplHolder.INSTANCE;
    }


    @Override
    public void init() {
        String userId = getAdInstanceConfiguration().userId;
        // The id goes through AesCipher.validate before it is stored or passed to the SDK.
        AesCipher.validate(userId);
        mUserId = userId;
        AppLovinSdk.initializeSdk(getAdInstanceConfiguration().context);
        // Built from the application context, unlike show, which later receives the configured
        // context.
        incentivizedInterstitial = AppLovinIncentivizedInterstitial.create(getAdInstanceConfiguration().context.getApplicationContext());
        incentivizedInterstitial.setUserIdentifier(mUserId);

    }

    @Override
    public void startLoad() {
        // A repeated call while ready only re-reports ready and starts no new preload.
        if (getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_LOAD_READY) {
            setAdStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY);
        } else {
            setAdStatus(EnumAdStatus.AD_STATUS_LOAD_START);
            incentivizedInterstitial.preload(new AppLovinAdLoadListener() {
                @Override
                public void adReceived(AppLovinAd appLovinAd) {
                    // The success path passes AD_CALL_BACK_LOAD_READY, while the already-ready
                    // branch above sets READY without it.
                    setAdStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY, AdBase.AD_CALL_BACK_LOAD_READY);
                }

                @Override
                public void failedToReceiveAd(int errorCode) {
                    String s = "Rewarded video failed to load with error code " + errorCode;
                    setAdStatus(EnumAdStatus.AD_STATUS_LOAD_FAIL);
                }
            });
        }
    }

    @Override
    public void startPlay() {
        if (incentivizedInterstitial == null) {
            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_NOT_INIT);
            return;
        }
        // Readiness comes from the SDK object, so a READY status alone does not allow playback.
        if (incentivizedInterstitial.isAdReadyToDisplay()) {

            // Every reward callback is empty: verification, quota, rejection, failed validation
            // and the user declining all leave the status unchanged.
            AppLovinAdRewardListener rewardListener = new AppLovinAdRewardListener() {
                @Override
                public void userRewardVerified(AppLovinAd appLovinAd, Map<String, String> map) {
                    //用户获得奖励
                }

                @Override
                public void userOverQuota(AppLovinAd appLovinAd, Map<String, String> map) {

                }

                @Override
                public void userRewardRejected(AppLovinAd appLovinAd, Map<String, String> map) {

                }

                @Override
                public void validationRequestFailed(AppLovinAd appLovinAd, int responseCode) {

                }

                @Override
                public void userDeclinedToViewAd(AppLovinAd appLovinAd) {

                }
            };

            AppLovinAdVideoPlaybackListener playbackListener = new AppLovinAdVideoPlaybackListener() {
                @Override
                public void videoPlaybackBegan(AppLovinAd appLovinAd) {
                    setAdStatus(EnumAdStatus.AD_STATUS_PLAY_IS_PLAYING);
                }

                @Override
                public void videoPlaybackEnded(AppLovinAd appLovinAd, double percentViewed, boolean fullyWatched) {

                }
            };

            AppLovinAdDisplayListener displayListener = new AppLovinAdDisplayListener() {
                @Override
                public void adDisplayed(AppLovinAd appLovinAd) {
                    // Display maps to COMPLETE here, while PLAY_START is set after the show call,
                    // so the order of the two reports depends on when the SDK delivers
                    // adDisplayed.
                    setAdStatus(EnumAdStatus.AD_STATUS_PLAY_COMPLETE);
                }

                @Override
                public void adHidden(AppLovinAd appLovinAd) {
                    setAdStatus(EnumAdStatus.AD_STATUS_PLAY_CLOSED);
                }
            };

            AppLovinAdClickListener clickListener = new AppLovinAdClickListener() {
                @Override
                public void adClicked(AppLovinAd appLovinAd) {
                    setAdStatus(EnumAdStatus.AD_STATUS_CLICK_AD);
                }
            };
            // Display, click and playback listeners are supplied per show call rather than kept on
            // the object.
            incentivizedInterstitial.show(getAdInstanceConfiguration().context, rewardListener, playbackListener, displayListener, clickListener);
            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_START);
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
