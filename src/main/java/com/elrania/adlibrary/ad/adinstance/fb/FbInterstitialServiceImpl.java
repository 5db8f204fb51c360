/*
 * Adapts the Facebook Audience Network interstitial to the timed ad-instance lifecycle. init
 * builds an InterstitialAd for the configured placement and remembers that placement. startLoad
 * reports READY or IS_LOADING without fetching when it can. If the configured placement has
 * changed, it rebuilds the ad before fetching. fetchAd picks between loading directly on the
 * calling thread and posting a delayed message to a background HandlerThread. Both paths end in
 * realFetchAd, which attaches FbAdListener; that listener turns SDK callbacks into statuses.
 */
package com.elrania.adlibrary.ad.adinstance.fb;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.elrania.adlibrary.ad.tool.ToolsForAd;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import app.ad.base.AdBase;
import app.ad.base.TimedAdBase;

import me.elrania.baseadlibrary.ad.data.EnumAdStatus;

public class FbInterstitialServiceImpl extends TimedAdBase {
    public static final String TAG = "FbInterstitialImpl";
    public static final String AD_NAME = "FbInterstitialServiceImpl";
    /**
     * Null before init and after destroyInstance; the load and play entry points check for that.
     */
    public InterstitialAd interstitialAd;
    /**
     * The placement the current interstitialAd was built with, compared on each fetch to spot
     * config changes.
     */
    public String mLastPlacement;


    public static class FbServiceImplHolder {
        public static FbInterstitialServiceImpl INSTANCE = new FbInterstitialServiceImpl();
    }

    public static FbInterstitialServiceImpl getInstance() {
        return FbServiceImplHolder.INSTANCE;
    }


    @Override
    public void destroyInstance() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
    }

    @Override
    public void init() {
        interstitialAd = new InterstitialAd(getAdInstanceConfiguration().context, getAdInstanceConfiguration().adPlacementId);
        String str = getAdName() + " Key = " + getAdInstanceConfiguration().key;
        str = getAdName() + " PlacementId = " + getAdInstanceConfiguration().adPlacementId;
        mLastPlacement = getAdInstanceConfiguration().adPlacementId;
    }

    @Override
    public void startLoad() {
        if (interstitialAd == null) {
            setAdStatus(EnumAdStatus.AD_STATUS_LOAD_NOT_INIT);
            return;
        }
        // A second call while a load has just started reports IS_LOADING and issues no new
        // request.
        if (getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_START) {
            setAdStatus(EnumAdStatus.AD_STATUS_LOAD_IS_LOADING);
        } else {
            if (interstitialAd.isAdLoaded()) {
                setAdStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY);
            } else {
                // Example: built for placement "A" but config now says "B", so destroyInstance
                // nulls the ad, init rebuilds it for "B", and mLastPlacement becomes "B" before
                // the fetch.
                if (!mLastPlacement.equals(getAdInstanceConfiguration().adPlacementId)) {
                    String s = getAdName() + "update PlacementId = " + getAdInstanceConfiguration().adPlacementId;
                    destroyInstance();
                    init();
                }
                fetchAd();
                // START is set after the fetch has been requested, on both the direct and the
                // delayed path.
                setAdStatus(EnumAdStatus.AD_STATUS_LOAD_START);
            }
        }
    }

    /**
     * 配置值为1时直接加载，否则通过HandlerThread延迟加载
     */
    private synchronized void fetchAd() {
        // A value of exactly 1 loads on the calling thread; any other value goes through the
        // handler with a 500 ms delay.
        int valueForFetchAdUseThread = ToolsForAd.getValueForFetchAdUseThread(mContext);
        if (valueForFetchAdUseThread == 1) {
            fetchAdInMainThread();
        } else {
            fetchAdByHandlerThread();
        }
    }

    /**
     * The handler and its thread are created together on the first handler-path fetch and reused
     * by later fetches.
     */
    public Handler fetchAdHandler;
    public HandlerThread mHandlerThread;

    private void fetchAdByHandlerThread() {
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread("fetchAd");
            mHandlerThread.start();
            fetchAdHandler = new Handler(mHandlerThread.getLooper(), new FetchAdHandler());
        }
        // The message code is ignored by FetchAdHandler, which always runs realFetchAd.
        fetchAdHandler.sendEmptyMessageDelayed(1, 500);
    }

    private void fetchAdInMainThread() {
        realFetchAd();
    }

    public class FetchAdHandler implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            String str = "fetchAd currentThread " + Thread.currentThread().getName();
            realFetchAd();
            // Returning false lets the Handler's own handleMessage also run after this callback.
            return false;
        }
    }

    /**
     * Synchronized on the same monitor as fetchAd. The null check matters because a delayed
     * message can run after destroyInstance has cleared the ad.
     */
    private synchronized void realFetchAd() {
        if (interstitialAd != null) {
            InterstitialAd.InterstitialLoadAdConfig interstitialLoadAdConfig = interstitialAd.buildLoadAdConfig().withAdListener(new FbAdListener()).build();
            interstitialAd.loadAd(interstitialLoadAdConfig);
            AdSettings.addTestDevice("TEST_DEVICE_HASH_PLACEHOLDER");
        }
    }

    @Override
    public void startPlay() {
        if (interstitialAd == null) {
            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_NOT_INIT);
            return;
        }
        // Play starts only when the SDK reports the ad loaded; otherwise the status is
        // IS_NOT_READY.
        if (interstitialAd.isAdLoaded()) {
            if (interstitialAd != null && interstitialAd.isAdLoaded()) {

                interstitialAd.show();
                setAdStatus(EnumAdStatus.AD_STATUS_PLAY_START);
            } else {
                setAdStatus(EnumAdStatus.AD_STATUS_PLAY_IS_NOT_READY);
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
     * Maps each SDK callback to a status. onError reports LOAD_FAIL whatever the phase of the
     * failure.
     */
    public class FbAdListener implements InterstitialAdListener {

        @Override
        public void onInterstitialDisplayed(Ad ad) {
            // START and COMPLETE are sent together on display, so COMPLETE means shown, not
            // watched.
            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_START);
            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_COMPLETE);
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_CLOSED);
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            String str = AD_NAME + " onError adError " + adError.getErrorMessage();
            setAdStatus(EnumAdStatus.AD_STATUS_LOAD_FAIL);
        }

        @Override
        public void onAdLoaded(Ad ad) {
            setAdStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY, AdBase.AD_CALL_BACK_LOAD_READY);
        }

        @Override
        public void onAdClicked(Ad ad) {
            setAdStatus(EnumAdStatus.AD_STATUS_CLICK_AD);
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            // The impression callback is what reports IS_PLAYING for this interstitial.
            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_IS_PLAYING);
        }
    }

}
