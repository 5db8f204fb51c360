/*
 * Wraps Google Mobile Ads rewarded ads in the AbstractAdInstance lifecycle, with the same
 * status-guarded load and play flow as the interstitial wrapper plus reward handling. startLoad
 * loads a RewardedAd into mRewardedAd. startPlay attaches full-screen and paid-event callbacks,
 * then shows the ad with an AdRewardedAdListener. When the user earns the reward, that listener
 * reports complete and puts need_reward=true into the configuration's extra callback map, which is
 * how the reward reaches the caller. mRewardedAd is cleared as soon as the ad is on screen, so
 * each loaded ad is shown once.
 */
package com.elrania.adlibrary.ad.adinstance.admob;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.Objects;

import app.ad.base.AbstractAdInstance;

import java.util.HashMap;
import java.util.Map;

import me.elrania.baseadlibrary.ad.data.EnumAdStatus;

public class AdmobVideoServiceImpl extends AbstractAdInstance {
    public static final String AD_NAME = "AdConfigLog AdmobVideoServiceImpl";
    public static final String TAG = "AdmobVideoServiceImpl";

    /**
     * Key of the flag that doReward places in the extra callback map.
     */
    public static final String NEED_REWARD = "need_reward";

    public String mLastPlacement;


    public RewardedAd mRewardedAd;
    /**
     * Last paid-event value reported for a shown ad; set by the listener from setRewardAdListener
     * and not cleared by destroyInstance.
     */
    public AdValue mAdValue;
    public Activity mActivity;

    public static class AdmobServiceImplHolder {
        public static AdmobVideoServiceImpl INSTANCE = new AdmobVideoServiceImpl();
    }

    public static AdmobVideoServiceImpl getInstance() {
        return AdmobServiceImplHolder.INSTANCE;
    }

    @Override
    public String getAdName() {
        return AD_NAME;
    }

    @Override
    public void init() {
        Activity activity = getAdInstanceConfiguration().activity;
        // Throws NullPointerException with this message when no activity is configured; there is
        // no catch, so it reaches the caller of init or startLoad.
        Objects.requireNonNull(activity, "admob  rewarded activity cannot be null");
        mActivity = activity;

        //初始化广告平台
        mLastPlacement = getAdInstanceConfiguration().adPlacementId;
        String key = "admob key adPlacementId:" + mLastPlacement;

        MobileAds.initialize(mActivity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });
    }

    @Override
    public void startLoad() {
        // Loading and ready statuses short-circuit without a request; any other status starts a
        // new rewarded load.
        if (getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_START) {
            this.setAdStatus(EnumAdStatus.AD_STATUS_LOAD_IS_LOADING);
        } else if (getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_LOAD_READY) {
            this.setAdStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY);
        } else {

            if (!mLastPlacement.equals(getAdInstanceConfiguration().adPlacementId)) {
                String str = "update PlacementId = " + getAdInstanceConfiguration().adPlacementId;
                getAdName();
                init();
            }

            setAdStatus(EnumAdStatus.AD_STATUS_LOAD_START);
            AdRequest adRequest = new AdRequest.Builder().build();
            RewardedAd.load(mContext, getAdInstanceConfiguration().adPlacementId,
                    adRequest, new RewardedAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // Handle the error.
                            String str = loadAdError.getMessage();
                            // Clearing the ad on failure makes startPlay report
                            // AD_STATUS_PLAY_NOT_INIT.
                            mRewardedAd = null;
                            AdmobVideoServiceImpl.this.setAdStatus(EnumAdStatus.AD_STATUS_LOAD_FAIL);
                            ResponseInfo responseInfo = loadAdError.getResponseInfo();
                            if (responseInfo != null) {
                                str = "onAdFailedToLoad responseInfo " + responseInfo.toString();
                            }
                        }

                        @Override
                        public void onAdLoaded(RewardedAd rewardedAd) {
                            mRewardedAd = rewardedAd;
                            String str = "admob  rewarded  onRewardedVideoAdLoaded : " + mRewardedAd.getResponseInfo().getMediationAdapterClassName();

                            // Ready is reported only after mRewardedAd is set, so a startPlay
                            // reacting to the status change finds the ad.
                            AdmobVideoServiceImpl.this.setAdStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY);
                            ResponseInfo responseInfo = rewardedAd.getResponseInfo();
                            if (responseInfo != null) {
                                str = "onAdLoaded responseInfo " + responseInfo.toString();
                            }
                        }

                    });
        }
    }

    private void setRewardAdListener() {

        // Called from startPlay right before show, so both callbacks bind to the ad being shown.
        mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            //播放关闭
            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();

                // Dismissal reports only closed; complete comes from the reward listener, so a
                // user who closes without earning the reward gets no complete status.
                AdmobVideoServiceImpl.this.setAdStatus(EnumAdStatus.AD_STATUS_PLAY_CLOSED);
            }

            //播放失败
            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
                // A show failure is reported as a load failure, so the next startLoad loads again.
                AdmobVideoServiceImpl.this.setAdStatus(EnumAdStatus.AD_STATUS_LOAD_FAIL);
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

            //开始播放广告
            @Override
            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();

                // Cleared once on screen, so the same ad is not shown twice; the next startPlay
                // reports AD_STATUS_PLAY_NOT_INIT until a new load.
                mRewardedAd = null;
                AdmobVideoServiceImpl.this.setAdStatus(EnumAdStatus.AD_STATUS_PLAY_IS_PLAYING);
            }
        });

        // Records each revenue value reported for the displayed ad in mAdValue.
        mRewardedAd.setOnPaidEventListener(new OnPaidEventListener() {
            @Override
            public void onPaidEvent(@NonNull AdValue adValue) {
                mAdValue = adValue;
            }
        });
    }

    @Override
    public void startPlay() {
        if (mRewardedAd == null) {
            this.setAdStatus(EnumAdStatus.AD_STATUS_PLAY_NOT_INIT);
        } else if (getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_LOAD_READY) {
            setRewardAdListener();
            MobileAds.setAppMuted(false);
            // A new reward listener is made per show; it, not the dismissal callback, reports
            // completion.
            mRewardedAd.show(mActivity, new AdRewardedAdListener());
            AdmobVideoServiceImpl.this.setAdStatus(EnumAdStatus.AD_STATUS_PLAY_START);
        } else {
            this.setAdStatus(EnumAdStatus.AD_STATUS_PLAY_IS_NOT_READY);
        }
    }

    @Override
    public void destroyInstance() {
        // Only the reference is dropped; mAdValue and the status stay as they are.
        this.mRewardedAd = null;
    }


    /**
     * Builds a one-entry map and hands it to the configuration; an earned reward yields
     * {need_reward: true}.
     */
    private void doReward() {
        Map<String, Object> ret = new HashMap<>();
        ret.put(NEED_REWARD, true);
        getAdInstanceConfiguration().setExtraCallBackMapData(ret);
    }

    /**
     * An inner class so it can reach the outer setAdStatus and doReward; the amount and type in
     * rewardItem are not read.
     */
    public class AdRewardedAdListener implements OnUserEarnedRewardListener {

        @Override
        public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
            // Complete is reported before the reward flag is placed in the map.
            AdmobVideoServiceImpl.this.setAdStatus(EnumAdStatus.AD_STATUS_PLAY_COMPLETE);
            doReward();
        }
    }
}
