package com.elrania.adlibrary.ad.adinstance.mopub;

import android.os.Handler;
import android.os.Looper;

import app.ad.base.AbstractAdInstance;

import me.elrania.baseadlibrary.ad.data.EnumAdStatus;

/**
 * Rewarded-video instance of a provider whose SDK is not part of this build. It holds no SDK ad, so every
 * load ends, on the main looper, as a load failure (no fill) and play reports not ready; the
 * strategies then move on to the next provider in their list.
 */
public class MopubVideoServiceImpl extends AbstractAdInstance {
    public static final String TAG = "MopubVideoServiceImpl";
    public static final String AD_NAME = "MopubVideoServiceImpl";

    public String mLastPlacement;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static class MopubVideoServiceImplHolder {
        public static MopubVideoServiceImpl INSTANCE = new MopubVideoServiceImpl();
    }

    public static MopubVideoServiceImpl getInstance() {
        return MopubVideoServiceImplHolder.INSTANCE;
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
