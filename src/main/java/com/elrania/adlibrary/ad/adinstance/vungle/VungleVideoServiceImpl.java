package com.elrania.adlibrary.ad.adinstance.vungle;

import android.app.Activity;

import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

import app.ad.base.AdBase;
import app.ad.base.AbstractAdInstance;

import me.elrania.baseadlibrary.ad.data.EnumAdStatus;

/**
 * Vungle 视频广告
 */
public class VungleVideoServiceImpl extends AbstractAdInstance {
    /**
     * Vungle video ad instance. There is one shared object per process.
     */
    public static final String TAG = "VungleVideoServiceImpl";

    public static final String AD_NAME = "Vungle ss";

    public static VungleVideoServiceImpl newInstance() {
        // Always returns the same instance, created lazily on first access to the holder class.
        return VungleVideoServiceImplHolder.INSTANCE;
    }

    public static class VungleVideoServiceImplHolder {
        public static VungleVideoServiceImpl INSTANCE = new VungleVideoServiceImpl();
    }

    public Activity mActivity;
    public String mLastPlacement;

    /**
     * Override this method to execute initial logic for your SDK
     */
    @Override
    public void init() {
        // Kept for startPlay and the play callbacks, which post status changes onto its UI thread.
        mActivity = getAdInstanceConfiguration().activity;
        // Compared in startLoad to detect a placement change.
        mLastPlacement = getAdInstanceConfiguration().adPlacementId;
        Vungle.init(getAdInstanceConfiguration().key, getAdInstanceConfiguration().activity.getApplication(), new InitCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(VungleException throwable) {
                setAdStatus(EnumAdStatus.AD_STATUS_LOAD_NOT_INIT);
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
            if (this.getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_START) {
                // A repeated call during a pending load only moves the status to IS_LOADING. No
                // second loadAd is sent.
                setAdStatus(EnumAdStatus.AD_STATUS_LOAD_IS_LOADING);
            } else if (getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_LOAD_READY) {
                setAdStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY);
            } else {
                // init() must have run first, because it sets mLastPlacement. A changed placement
                // id re-runs init.
                if (!mLastPlacement.equals(getAdInstanceConfiguration().adPlacementId)) {
                    init();
                }
                // Init completes through a callback, so this may be false right after a re-init.
                // The status then becomes LOAD_NOT_INIT.
                if (Vungle.isInitialized()) {
                    // Set before loadAd, so a result delivered during the call replaces LOAD_START
                    // instead of being overwritten by it.
                    setAdStatus(EnumAdStatus.AD_STATUS_LOAD_START);
                    Vungle.loadAd(getAdInstanceConfiguration().adPlacementId, vungleLoadAdCallback);
                } else {
                    setAdStatus(EnumAdStatus.AD_STATUS_LOAD_NOT_INIT);
                }
            }
        } catch (Exception e) {
            // Exceptions are only logged, and the status stays unchanged.
            e.printStackTrace();
        }
    }

    /**
     * READY also fires AD_CALL_BACK_LOAD_READY. LOAD_FAIL lets the next startLoad request again.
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
        // Only READY leads to playback. Other states report PLAY_IS_NOT_READY.
        if (getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_LOAD_READY) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The SDK must also confirm a playable ad for this placement at the moment of
                    // play.
                    if (Vungle.canPlayAd(getAdInstanceConfiguration().adPlacementId)) {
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
                    // The status rests at PLAY_IS_PLAYING until the SDK reports the end.
                    setAdStatus(EnumAdStatus.AD_STATUS_PLAY_IS_PLAYING);
                }
            });
        }

        @Override
        public void onAdEnd(String placementId, boolean completed, boolean isCTAClicked) {
            // Ad has finished. If the event is Rewarded, you should give reward if completed param is true
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setAdStatus(EnumAdStatus.AD_STATUS_PLAY_COMPLETE);
                    setAdStatus(EnumAdStatus.AD_STATUS_PLAY_CLOSED);
                }
            });

            // Starts loading the next ad right after this one ends, so a later startPlay can find
            // READY.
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
