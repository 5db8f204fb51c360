package com.elrania.adlibrary.ad.adinstance.ironSource;

import android.os.Handler;
import android.os.Looper;

import app.ad.base.TimedAdBase;

import me.elrania.baseadlibrary.ad.data.EnumAdStatus;

/**
 * Interstitial instance of a provider whose SDK is not part of this build. It holds no SDK ad, so every
 * load ends, on the main looper, as a load failure (no fill) and play reports not ready; the
 * strategies then move on to the next provider in their list.
 */
public class IronSourceInterstitialServiceImpl extends TimedAdBase {
    public static final String TAG = "IronSourceInterstitialServiceImpl";
    public static final String AD_NAME = "IronSourceInterstitialServiceImpl";

    public String mLastPlacement;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static class IronSourceInterstitialServiceImplHolder {
        public static IronSourceInterstitialServiceImpl INSTANCE = new IronSourceInterstitialServiceImpl();
    }

    public static IronSourceInterstitialServiceImpl getInstance() {
        return IronSourceInterstitialServiceImplHolder.INSTANCE;
    }

    @Override
    public String getAdName() {
        return AD_NAME;
    }

    @Override
    public void init() {
        mLastPlacement = getAdInstanceConfiguration().adPlacementId;
    }

    @Override
    public void startLoad() {
        if (getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_START) {
            setAdStatus(EnumAdStatus.AD_STATUS_LOAD_IS_LOADING);
            return;
        }
        setAdStatus(EnumAdStatus.AD_STATUS_LOAD_START);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getAdInstanceConfiguration() != null) {
                    setAdStatus(EnumAdStatus.AD_STATUS_LOAD_FAIL, "no fill");
                }
            }
        });
    }

    @Override
    public void startPlay() {
        setAdStatus(EnumAdStatus.AD_STATUS_PLAY_IS_NOT_READY);
    }

    @Override
    public void destroyInstance() {
        mainHandler.removeCallbacksAndMessages(null);
    }
}
