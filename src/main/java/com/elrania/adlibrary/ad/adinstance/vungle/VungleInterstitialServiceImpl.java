package com.elrania.adlibrary.ad.adinstance.vungle;

import android.app.Activity;

import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

import app.ad.base.AdBase;
import app.ad.base.TimedAdBase;

import me.elrania.baseadlibrary.ad.data.EnumAdStatus;

/**
 * Vungle interstitial ad instance. There is one shared object per process, and it reports its
 * state through setAdStatus.
 */
public class VungleInterstitialServiceImpl extends TimedAdBase {
    public static final String TAG = "VungleInterImpl";

    public static final String AD_NAME = "Vungle";

    /**
     * Always returns the same instance. The JVM initializes the holder class on first access, so
     * the instance is created lazily and only once.
     */
    public static VungleInterstitialServiceImpl newInstance() {
        return VungleVideoServiceImplHolder.INSTANCE;
    }

    public static class VungleVideoServiceImplHolder {
        public static VungleInterstitialServiceImpl INSTANCE = new VungleInterstitialServiceImpl();
    }

    public Activity mActivity;
    public String mLastPlacement;

    /**
     * Override this method to execute initial logic for your SDK
     */
    @Override
    public void init() {
        // Kept for startPlay and the play callbacks, which post status changes onto this
        // activity's UI thread.
        mActivity = getAdInstanceConfiguration().activity;
        // Remembered so that startLoad can run init again when the configured placement changes.
        mLastPlacement = getAdInstanceConfiguration().adPlacementId;
        Vungle.init(getAdInstanceConfiguration().key, getAdInstanceConfiguration().activity.getApplication(), new InitCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(VungleException throwable) {
                setAdStatus(EnumAdStatus.AD_STATUS_LOAD_NOT_INIT);
                try {
                    setAdStatus(EnumAdStatus.AD_STATUS_LOAD_NOT_INIT);
                    // retry initialization for this error code
                    if (throwable.getExceptionCode() == 9) {
                        init();
                    }
                } catch (ClassCastException e) {
                    e.getMessage();
                }
            }

            @Override
            public void onAutoCacheAdAvailable(String placementId) {

            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Override this method and start the load operation for this AD
     */
    @Override
    public void startLoad() {
        try {
            // A second call while a load is pending only moves the status to IS_LOADING. No
            // further loadAd is issued.
            if (this.getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_START) {
                setAdStatus(EnumAdStatus.AD_STATUS_LOAD_IS_LOADING);
            } else if (getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_LOAD_READY) {
                // An ad that is already cached stays READY, and nothing is requested again.
                setAdStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY);
            } else {
                // mLastPlacement is set only by init(), so init() must run before the first load.
                // A different placement id triggers a fresh init.
                if (!mLastPlacement.equals(getAdInstanceConfiguration().adPlacementId)) {
                    init();
                }
                // Vungle.init reports through a callback, so this can still be false right after a
                // re-init. The status then becomes LOAD_NOT_INIT, and a later startLoad has to try
                // again.
                if (Vungle.isInitialized()) {
                    Vungle.loadAd(getAdInstanceConfiguration().adPlacementId, vungleLoadAdCallback);
                    setAdStatus(EnumAdStatus.AD_STATUS_LOAD_START);
                } else {
                    setAdStatus(EnumAdStatus.AD_STATUS_LOAD_NOT_INIT);
                }
            }
        } catch (Exception e) {
            // Any exception here is only logged, and the status stays as it was.
            e.printStackTrace();
        }
    }
    /**
     * On success, READY also fires AD_CALL_BACK_LOAD_READY. On failure, LOAD_FAIL lets the next
     * startLoad request again.
     */
    public final LoadAdCallback vungleLoadAdCallback = new LoadAdCallback() {
        @Override
        public void onAdLoad(String placementId) {
            // a video is ready to be displayed
            setAdStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY, AdBase.AD_CALL_BACK_LOAD_READY);
        }

        @Override
        public void onError(String placementId, VungleException throwable) {
            // an error occurs, no ads are cached.
            setAdStatus(EnumAdStatus.AD_STATUS_LOAD_FAIL);
        }
    };

    /**
     * Override this method and start the play ad the  operation for this AD
     */
    @Override
    public void startPlay() {
        // Play is attempted only from LOAD_LOAD_READY. Every other state reports PLAY_IS_NOT_READY
        // without calling the SDK.
        if (getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_LOAD_READY) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the UI thread. If the SDK has no playable ad for this
                    // placement, the status becomes PLAY_IS_NOT_READY.
                    if (Vungle.canPlayAd(getAdInstanceConfiguration().adPlacementId)) {
                        // Set before playAd, so the start, end and error callbacks overwrite it.
                        setAdStatus(EnumAdStatus.AD_STATUS_PLAY_START);
                        Vungle.playAd(getAdInstanceConfiguration().adPlacementId, null, vunglePlayAdCallback);
                    } else {
                        setAdStatus(EnumAdStatus.AD_STATUS_PLAY_IS_NOT_READY);
                    }
                }
            });

        } else {
            //didn't reloading,noplay
            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_IS_NOT_READY);
        }
    }

    public final PlayAdCallback vunglePlayAdCallback = new PlayAdCallback() {

        @Override
        public void onAdStart(String placementId) {
            // Ad has started playing
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The status ends at PLAY_COMPLETE once the start is reported. PLAY_IS_PLAYING
                    // is only passed through.
                    setAdStatus(EnumAdStatus.AD_STATUS_PLAY_IS_PLAYING);
                    setAdStatus(EnumAdStatus.AD_STATUS_PLAY_COMPLETE);
                }
            });
        }

        @Override
        public void onAdEnd(String placementId, boolean completed, boolean isCTAClicked) {
            // Ad has finished. If the event is Rewarded, you should give reward if completed param is true
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setAdStatus(EnumAdStatus.AD_STATUS_PLAY_CLOSED);
                }
            });

            // Preloads the next ad as soon as this one ends. The status is no longer START or
            // READY here, so startLoad issues a new loadAd.
            startLoad();
        }

        @Override
        public void onAdEnd(String placementId) {
            // Ad has finished. If the event is Rewarded, you should give reward if completed param is true
        }

        @Override
        public void onAdClick(String placementId) {
            // Ad has been clicked
            setAdStatus(EnumAdStatus.AD_STATUS_CLICK_AD);

        }

        @Override
        public void onAdRewarded(String placementId) {
            // User earned a reward. Give reward to user if onAdEnd is also called with completed = true
        }

        @Override
        public void onAdLeftApplication(String placementId) {
            // Ad caused the user to leave application
        }

        @Override
        public void creativeId(String creativeId) {
            // Creative ID associated with ads
        }

        @Override
        public void onAdViewed(String placementId) {
            // Count an ad as viewed when an ad's impression is logged
            // This may not happen immediately after an ad starts playing
        }

        @Override
        public void onError(String placementId, VungleException throwable) {
            // Ad playback failed
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setAdStatus(EnumAdStatus.AD_STATUS_LOAD_FAIL);
                }
            });
        }
    };

    /**
     * Override this method and destroy release the resources
     */
    @Override
    public void destroyInstance() {

    }

    @Override
    public String getAdName() {
        return AD_NAME;
    }
}
