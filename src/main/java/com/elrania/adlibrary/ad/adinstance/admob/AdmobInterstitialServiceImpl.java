/*
 * Wraps Google Mobile Ads interstitials in the TimedAdBase lifecycle, reporting progress as
 * EnumAdStatus values. init remembers the activity and placement and starts MobileAds
 * initialization. startLoad loads an InterstitialAd into mInterstitialAd, guarded by the current
 * status so a repeat call does not start a second load. startPlay attaches a full-screen callback
 * just before showing; that callback drives the play statuses and clears mInterstitialAd once the
 * ad is on screen, so each loaded ad is shown once. getInstance returns one shared instance.
 */
package com.elrania.adlibrary.ad.adinstance.admob;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.Objects;

import app.ad.base.TimedAdBase;

import me.elrania.baseadlibrary.ad.data.EnumAdStatus;

public class AdmobInterstitialServiceImpl extends TimedAdBase {
    public static final String AD_NAME = "AdConfigLog AdmobInterstitialServiceImpl";
    public static final String TAG = "AdmobIntersServiceImpl";
    public Activity mActivity;
    /**
     * Placement used at the last init; a different configured placement makes startLoad run init
     * again.
     */
    public String mLastPlacement;

    /**
     * Non-null from a successful load until the ad is shown on screen, fails to load, or
     * destroyInstance runs.
     */
    public InterstitialAd mInterstitialAd;


    public static class AdmobServiceImplHolder {
        public static AdmobInterstitialServiceImpl INSTANCE = new AdmobInterstitialServiceImpl();
    }

    public static AdmobInterstitialServiceImpl getInstance() {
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
        Objects.requireNonNull(activity, "admob interstitial activity cannot be null");
        mActivity = activity;

        //初始化广告平台
        mLastPlacement = getAdInstanceConfiguration().adPlacementId;
        String key = "Admob key " + mLastPlacement;

        // Nothing waits on this completion callback; startLoad may run before it fires.
        MobileAds.initialize(mActivity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });
    }

    @Override
    public void startLoad() {
        // While a load is outstanding a repeat call only reports loading, and when ready it
        // reports ready again; any other status, such as failed or closed, starts a new load.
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
            this.setAdStatus(EnumAdStatus.AD_STATUS_LOAD_START);
            AdRequest adRequest = new AdRequest.Builder().build();
            // Loading uses the base-class mContext, while showing uses mActivity.
            InterstitialAd.load(mContext, getAdInstanceConfiguration().adPlacementId, adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    // Handle the error
                    String error = loadAdError.toString();
                    // Clearing the ad on failure makes startPlay report AD_STATUS_PLAY_NOT_INIT
                    // until a later load succeeds.
                    mInterstitialAd = null;
                    AdmobInterstitialServiceImpl.this.setAdStatus(EnumAdStatus.AD_STATUS_LOAD_FAIL);

                    ResponseInfo responseInfo = loadAdError.getResponseInfo();
                    if (responseInfo != null) {
                        String str = "onAdFailedToLoad responseInfo " + responseInfo.toString();
                    }
                }

                @Override
                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                    mInterstitialAd = interstitialAd;
                    AdmobInterstitialServiceImpl.this.setAdStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY);

                    ResponseInfo responseInfo = mInterstitialAd.getResponseInfo();
                    if (responseInfo != null) {
                        String str = "onAdLoaded responseInfo " + responseInfo.toString();
                    }
                }
            });
        }
    }

    private void setInterstitialAdListener() {

        // Attached in startPlay right before show, so the callback is bound to the ad about to be
        // displayed.
        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            //播放关闭
            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();

                // Dismissal reports complete and then closed, in that order.
                AdmobInterstitialServiceImpl.this.setAdStatus(EnumAdStatus.AD_STATUS_PLAY_COMPLETE);
                AdmobInterstitialServiceImpl.this.setAdStatus(EnumAdStatus.AD_STATUS_PLAY_CLOSED);
            }

            //播放失败
            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);

                // A show failure is reported as a load failure, so the next startLoad does not
                // short-circuit and loads again.
                AdmobInterstitialServiceImpl.this.setAdStatus(EnumAdStatus.AD_STATUS_LOAD_FAIL);
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

            //开始播放广告
            @Override
            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();

                // Clearing the field once the ad is on screen means a later startPlay reports
                // AD_STATUS_PLAY_NOT_INIT until the next load.
                mInterstitialAd = null;
                AdmobInterstitialServiceImpl.this.setAdStatus(EnumAdStatus.AD_STATUS_PLAY_IS_PLAYING);
            }
        });
    }

    @Override
    public void startPlay() {
        // The null check comes first; a held ad is shown only while the status is still ready.
        if (mInterstitialAd == null) {
            this.setAdStatus(EnumAdStatus.AD_STATUS_PLAY_NOT_INIT);
        } else if (getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_LOAD_READY) {
            setInterstitialAdListener();
            MobileAds.setAppMuted(false);
            mInterstitialAd.show(mActivity);

            AdmobInterstitialServiceImpl.this.setAdStatus(EnumAdStatus.AD_STATUS_PLAY_START);
        } else {
            this.setAdStatus(EnumAdStatus.AD_STATUS_PLAY_IS_NOT_READY);
        }
    }

    @Override
    public void destroyInstance() {
        // Only the reference is dropped; the status is left as it is.
        this.mInterstitialAd = null;
    }
}
