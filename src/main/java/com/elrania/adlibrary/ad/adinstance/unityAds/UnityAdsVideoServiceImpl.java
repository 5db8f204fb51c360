/*
 * Manages one Unity Ads video placement using load and play statuses kept by its inherited
 * AbstractAdInstance base. init reads the activity, key and placement from the shared
 * configuration and starts the SDK. startLoad decides, from the current status, whether to only
 * report, move forward or issue a real load. startPlay shows the ad on the UI thread once the
 * status is LOAD_READY. Load and show callbacks update the status only for the configured
 * placement, compared without case. Nothing happens in load or play until the SDK's initialization
 * callback has set isInited.
 */
package com.elrania.adlibrary.ad.adinstance.unityAds;

import android.app.Activity;

import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MetaData;

import app.ad.base.AbstractAdInstance;

import me.elrania.baseadlibrary.ad.data.EnumAdStatus;

public class UnityAdsVideoServiceImpl extends AbstractAdInstance {

    public static final String AD_NAME = "AdConfigLog UnityAdsVideo";
    public static final String TAG = "UnityAdVideoServiceImpl";

    /**
     * Stored by init and used later both for UI-thread scheduling and as the activity the ad is
     * shown on.
     */
    public Activity mActivity;
    /**
     * Placement id from the last init that got past initialize; a mismatch in startLoad triggers
     * init again.
     */
    public String mLastPlacement;
    /**
     * A single listener for all shows; being an inner class, it checks the placement configured at
     * callback time.
     */
    public final UnityAdsShowListener myAdsShowListener = new UnityAdsShowListener();
    /**
     * Written by the asynchronous initialization callback and by init's catch; load and play do
     * nothing while it is false.
     */
    public boolean isInited = false;

    /**
     * Returns the shared holder instance, created when the holder is first used, so all callers
     * share one status.
     */
    public static UnityAdsVideoServiceImpl newInstance() {
        return UnityAdsVideoServiceImpl.UnityAdsVideoServiceImplHolder.INSTANCE;
    }

    public static class UnityAdsVideoServiceImplHolder {
        public static UnityAdsVideoServiceImpl INSTANCE = new UnityAdsVideoServiceImpl();
    }

    @Override
    public void init() {
        String versionMessage = "init......" + "version:" + UnityAds.getVersion();

        try {
            // A null configuration or activity throws and is caught below, leaving isInited false.
            mActivity = getAdInstanceConfiguration().activity;

            final MetaData gdprMetaData = new MetaData(mActivity);
            gdprMetaData.set("privacy.mode", "none");
            gdprMetaData.commit();

            // Test mode is off (third argument); isInited is set later by the listener, not by
            // this call.
            UnityAds.initialize(mActivity.getApplicationContext(), getAdInstanceConfiguration().key, false, new IUnityAdsInitializationListener() {
                @Override
                public void onInitializationComplete() {
                    isInited = true;
                }

                @Override
                public void onInitializationFailed(final UnityAds.UnityAdsInitializationError error, final String message) {
                    isInited = false;
                }
            });


            // Not reached when an earlier step throws, so the old placement id stays.
            mLastPlacement = getAdInstanceConfiguration().adPlacementId;
        } catch (Exception e) {
            e.printStackTrace();
            getAdName();
            String errorMessage = " e = " + e.getMessage();
            // Marks the instance uninitialized so startLoad and startPlay return early.
            isInited = false;
        }
    }

    @Override
    public void startLoad() {
        // Until the SDK reports a successful initialization, calls neither change the status nor
        // load.
        if (!isInited) {
            return;
        }
        String statusMessage = "startLoad " + getAdStatus();

        if (getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_START) {//如果是初始状态，变成正在加载中状态
            setAdStatus(EnumAdStatus.AD_STATUS_LOAD_IS_LOADING);
        } else if (getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_LOAD_READY) {//如果是加载完成状态，就只是上报，不做处理
            setAdStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY);
        } else {

            // Reached from any status except LOAD_START and LOAD_READY. Starting at LOAD_START,
            // the first call only moves to IS_LOADING, and a second call lands here to load the
            // ad.
            try {
                // When the configured placement differs from the one last initialized, init runs
                // again and records the new id. Example: last id X, configured Y, so init runs and
                // mLastPlacement becomes Y.
                if (!mLastPlacement.equals(getAdInstanceConfiguration().adPlacementId)) {
                    getAdName();
                    String updateMessage = "update PlacementId = " + getAdInstanceConfiguration().adPlacementId;
                    init();
                }

                // Checks the SDK's own state just before loading; if it is not ready the status
                // becomes NOT_INIT and no load is sent.
                if (UnityAds.isInitialized()) {
                    // The status stays at LOAD_START until the SDK reports the ad as loaded.
                    setAdStatus(EnumAdStatus.AD_STATUS_LOAD_START);
                    UnityAds.load(getAdInstanceConfiguration().adPlacementId, new IUnityAdsLoadListener() {
                        @Override
                        public void onUnityAdsAdLoaded(String placementId) {
                            if (placementId.equalsIgnoreCase(getAdInstanceConfiguration().adPlacementId)) {
                                setAdStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY);
                            }
                        }

                        @Override
                        public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
                            if (placementId.equalsIgnoreCase(getAdInstanceConfiguration().adPlacementId)) {
                                // LOAD_FAIL lets the next startLoad go straight to this branch and
                                // retry.
                                setAdStatus(EnumAdStatus.AD_STATUS_LOAD_FAIL);
                            }
                        }
                    });
                } else {
                    setAdStatus(EnumAdStatus.AD_STATUS_LOAD_NOT_INIT);
                }
            } catch (Exception e) {
                // The status keeps whatever was set before the exception, such as LOAD_START.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void startPlay() {
        if (!isInited) {
            return;
        }
        String statusMessage = "startPlay " + getAdStatus();

        if (getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_LOAD_READY) {//加载完成状态才能播放
            String loadedMessage = "startPlay has loaded,start play getAdInstanceConfiguration().adPlacementId "
                    + getAdInstanceConfiguration().adPlacementId;
            // The status change and the show run in the posted runnable on the UI thread; a show
            // exception there is printed and leaves the status at PLAY_START.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        setAdStatus(EnumAdStatus.AD_STATUS_PLAY_START);
                        UnityAds.show(mActivity, getAdInstanceConfiguration().adPlacementId, myAdsShowListener);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } else {
            // Replaces the current load status, even IS_LOADING, so the next startLoad issues a
            // fresh load.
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


    /**
     * Turns SDK show events into play statuses, but only for the configured placement.
     */
    public class UnityAdsShowListener implements IUnityAdsShowListener {

        private UnityAdsShowListener() {
        }

        @Override
        public void onUnityAdsShowStart(final String placementId) {
            if (placementId.equalsIgnoreCase(getAdInstanceConfiguration().adPlacementId)) {
                setAdStatus(EnumAdStatus.AD_STATUS_PLAY_IS_PLAYING);
            }

        }

        @Override
        public void onUnityAdsShowClick(final String placementId) {
            if (placementId.equalsIgnoreCase(getAdInstanceConfiguration().adPlacementId)) {
                setAdStatus(EnumAdStatus.AD_STATUS_CLICK_AD);
            }


        }

        @Override
        public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
            String finishMessage = "onUnityAdsFinish message " + state.toString();

            if (placementId.equalsIgnoreCase(getAdInstanceConfiguration().adPlacementId)) {
                // Both statuses are emitted in this order, ending at COMPLETE, which makes the
                // next startLoad load a new ad.
                setAdStatus(EnumAdStatus.AD_STATUS_PLAY_CLOSED);
                setAdStatus(EnumAdStatus.AD_STATUS_PLAY_COMPLETE);
            }


        }

        @Override
        public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
            String errorMessage = "onUnityAdsError message " + message;

            if (placementId.equalsIgnoreCase(getAdInstanceConfiguration().adPlacementId)) {
                // After PLAY_ERROR, the next startLoad goes to the load branch.
                setAdStatus(EnumAdStatus.AD_STATUS_PLAY_PLAY_ERROR);
            }
        }
    }








}
