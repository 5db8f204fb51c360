/*
 * Wraps AdColony interstitials in the TimedAdBase lifecycle, reporting progress as EnumAdStatus
 * values. init configures the SDK from the ad instance configuration and sets isInited, which
 * gates startLoad and startPlay. startLoad requests an ad through a newly built listener, which
 * stores the fill in the ad field. startPlay shows that ad only while it has not expired, and
 * destroyInstance releases it. getInstance returns one shared instance.
 */
package com.elrania.adlibrary.ad.adinstance.adcolony;

import android.app.Activity;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;
import java.util.Objects;

import app.ad.base.TimedAdBase;

import me.elrania.baseadlibrary.ad.data.EnumAdStatus;

public class AdColonyInterstitialServiceImpl extends TimedAdBase {
    public static final String AD_NAME = "AdColonyInterstitialServiceImpl";
    public static final String TAG = AD_NAME;

    public AdColonyInterstitialListener listener;
    public AdColonyInterstitial ad;

    /**
     * Placement passed to the last configure; startLoad compares it with the current configuration
     * to decide whether init must run again.
     */
    public String mLastPlacement;
    public Activity mActivity;
    /**
     * Set only by init; while false, startLoad and startPlay return without touching the status.
     */
    public boolean isInited;

    public AdColonyInterstitialServiceImpl() {
        isInited = false;

    }

    /**
     * The shared instance is created when this holder class is first loaded, which is on the first
     * getInstance call.
     */
    public static class AdColonyServiceImplHolder {
        public static AdColonyInterstitialServiceImpl INSTANCE = new AdColonyInterstitialServiceImpl();
    }

    public static AdColonyInterstitialServiceImpl getInstance() {
        return AdColonyInterstitialServiceImpl.AdColonyServiceImplHolder.INSTANCE;
    }

    @Override
    public String getAdName() {
        return AD_NAME;
    }

    @Override
    public void init() {
        // Any exception, including the one from requireNonNull when no activity is configured,
        // leaves isInited false.
        try {
            Activity activity = getAdInstanceConfiguration().activity;
            Objects.requireNonNull(activity);
            mActivity = activity;
            AdColony.configure(mActivity, getAdInstanceConfiguration().key, getAdInstanceConfiguration().adPlacementId);
            //初始化广告平台
            mLastPlacement = getAdInstanceConfiguration().adPlacementId;

            String str = " PlacementId = " + getAdInstanceConfiguration().adPlacementId;
            getAdName();
            isInited = true;
        } catch (Exception e) {
            e.printStackTrace();
            isInited = false;
        }
    }

    @Override
    public void startLoad() {
        if(!isInited)
            return;
        // An unexpired ad already held is reported ready again without a new request.
        if (ad != null && !ad.isExpired()) {
            this.setAdStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY);
        } else {
            try {
                // A changed placement re-runs init before the request: with last "A" and
                // configured "B", AdColony is configured for "B" and mLastPlacement becomes "B".
                if (!mLastPlacement.equals(getAdInstanceConfiguration().adPlacementId)) {
                    String str = "update PlacementId = " + getAdInstanceConfiguration().adPlacementId;
                    getAdName();
                    init();
                }
                this.setAdStatus(EnumAdStatus.AD_STATUS_LOAD_START);
                AdColony.requestInterstitial(getAdInstanceConfiguration().adPlacementId, setInterstitialAdListener(), new AdColonyAdOptions());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private AdColonyInterstitialListener setInterstitialAdListener() {
        listener = new AdColonyInterstitialListener() {
            @Override
            public void onRequestFilled(AdColonyInterstitial ad) {
                AdColonyInterstitialServiceImpl.this.ad = ad;
                AdColonyInterstitialServiceImpl.this.setAdStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY);
            }

            @Override
            public void onRequestNotFilled(AdColonyZone zoneRequest) {
                //failure
                AdColonyInterstitialServiceImpl.this.setAdStatus(EnumAdStatus.AD_STATUS_LOAD_FAIL);
            }

            @Override
            public void onOpened(AdColonyInterstitial ad) {
                // Opening reports playing and then complete at once; no close callback is handled
                // in this listener.
                AdColonyInterstitialServiceImpl.this.setAdStatus(EnumAdStatus.AD_STATUS_PLAY_IS_PLAYING);
                AdColonyInterstitialServiceImpl.this.setAdStatus(EnumAdStatus.AD_STATUS_PLAY_COMPLETE);
            }

            @Override
            public void onExpiring(AdColonyInterstitial ad) {
                // An expiring ad triggers a fresh request with this same listener, whose fill then
                // replaces the ad field.
                AdColony.requestInterstitial(getAdInstanceConfiguration().adPlacementId, this, new AdColonyAdOptions());
            }

            @Override
            public void onClicked(AdColonyInterstitial ad) {
                AdColonyInterstitialServiceImpl.this.setAdStatus(EnumAdStatus.AD_STATUS_CLICK_AD);
            }

        };
        return listener;
    }

    @Override
    public void startPlay() {
        if(!isInited)
            return;
        if (ad == null) {
            this.setAdStatus(EnumAdStatus.AD_STATUS_PLAY_NOT_INIT);
        } else if (!ad.isExpired()) {
            ad.show();
            this.setAdStatus(EnumAdStatus.AD_STATUS_PLAY_START);
        } else {
            this.setAdStatus(EnumAdStatus.AD_STATUS_PLAY_IS_NOT_READY);
        }
    }

    @Override
    public void destroyInstance() {
        // Clearing the field after cancel and destroy makes the next startLoad request a new ad.
        if (ad != null) {
            ad.cancel();
            ad.destroy();
            ad = null;
        }
    }
}
