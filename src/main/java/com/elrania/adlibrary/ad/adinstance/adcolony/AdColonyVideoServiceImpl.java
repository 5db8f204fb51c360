/*
 * Wraps AdColony ads in the AbstractAdInstance lifecycle, reporting progress as EnumAdStatus
 * values, with confirmation and results dialogs turned off. The constructor builds one listener
 * that every request reuses; it stores the filled ad in adColonyInterstitial and maps open, click
 * and close events onto statuses. init configures the SDK with the configured user id, builds
 * ad_options for requests and expiry re-requests, and sets isInited, which gates startLoad and
 * startPlay. Both load and play decisions are made from the current status rather than from the
 * held ad.
 */
package com.elrania.adlibrary.ad.adinstance.adcolony;

import android.app.Activity;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;
import java.util.Objects;

import app.ad.base.AdBase;
import app.ad.base.AbstractAdInstance;

import me.elrania.baseadlibrary.ad.data.EnumAdStatus;

public class AdColonyVideoServiceImpl extends AbstractAdInstance {
    public static final String TAG = "AdColonyVideo";
    public static final String ZON_ID = "zonId";
    public Activity mActivity;
    public String mUserId;

    public AdColonyInterstitialListener listener;
    public AdColonyInterstitial adColonyInterstitial;

    public String mLastPlacement;
    /**
     * Built in init with the confirmation and results dialogs disabled; null until init has run
     * successfully.
     */
    public AdColonyAdOptions ad_options;
    public boolean isInited;

    public AdColonyVideoServiceImpl() {
        isInited = false;
        // A single listener serves every request, including re-requests from onExpiring, so it is
        // built once here.
        listener = new AdColonyInterstitialListener() {
            @Override
            public void onRequestFilled(AdColonyInterstitial ad) {
                adColonyInterstitial = ad;
                // Passes AdBase.AD_CALL_BACK_LOAD_READY as a second argument, unlike every other
                // status update in this listener.
                AdColonyVideoServiceImpl.this.setAdStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY, AdBase.AD_CALL_BACK_LOAD_READY);

            }

            @Override
            public void onRequestNotFilled(AdColonyZone zoneRequest) {
                //failure
                AdColonyVideoServiceImpl.this.setAdStatus(EnumAdStatus.AD_STATUS_LOAD_FAIL);
            }

            @Override
            public void onOpened(AdColonyInterstitial ad) {
                // Opening reports playing and then complete at once; onClosed reports closed
                // later.
                AdColonyVideoServiceImpl.this.setAdStatus(EnumAdStatus.AD_STATUS_PLAY_IS_PLAYING);
                AdColonyVideoServiceImpl.this.setAdStatus(EnumAdStatus.AD_STATUS_PLAY_COMPLETE);
            }

            @Override
            public void onExpiring(AdColonyInterstitial ad) {
                // An expiring ad triggers a new request for the configured placement with the same
                // listener and ad_options.
                AdColony.requestInterstitial(getAdInstanceConfiguration().adPlacementId, this, ad_options);
            }

            @Override
            public void onLeftApplication(AdColonyInterstitial ad) {
            }

            @Override
            public void onClicked(AdColonyInterstitial ad) {
                AdColonyVideoServiceImpl.this.setAdStatus(EnumAdStatus.AD_STATUS_CLICK_AD);
            }


            @Override
            public void onClosed(AdColonyInterstitial ad) {
                AdColonyVideoServiceImpl.this.setAdStatus(EnumAdStatus.AD_STATUS_PLAY_CLOSED);
            }
        };
    }

    public static class AdColonyInterstitialHolder {
        public static AdColonyVideoServiceImpl INSTANCE = new AdColonyVideoServiceImpl();
    }

    public static AdColonyVideoServiceImpl getInstance() {
        return AdColonyVideoServiceImpl.AdColonyInterstitialHolder.INSTANCE;
    }

    @Override
    public void init() {
        try {
            Activity activity = getAdInstanceConfiguration().activity;
            // A missing activity or userId throws here, and the catch below leaves isInited false.
            Objects.requireNonNull(activity);
            mActivity = activity;
            String userId = getAdInstanceConfiguration().userId;
            Objects.requireNonNull(userId);
            mUserId = userId;

            AdColonyAppOptions app_options = new AdColonyAppOptions();
            app_options.setUserID(mUserId);
            AdColonyAdOptions ad_options = new AdColonyAdOptions();
            ad_options.enableConfirmationDialog(false);
            ad_options.enableResultsDialog(false);
            this.ad_options = ad_options;
            // The user id reaches AdColony through the app options passed to configure.
            AdColony.configure(mActivity, app_options, getAdInstanceConfiguration().key, getAdInstanceConfiguration().adPlacementId);
            //初始化广告平台
            mLastPlacement = getAdInstanceConfiguration().adPlacementId;

            String str = " PlacementId = " + getAdInstanceConfiguration().adPlacementId;
            getAdName();

            // Reward events are received here but do not change the ad status.
            AdColony.setRewardListener(new AdColonyRewardListener() {
                @Override
                public void onReward(AdColonyReward reward) {

                    String str = "onReward reward" + reward.getRewardAmount();

                }
            });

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
        // A call while a request is outstanding only reports loading, and a call while ready
        // reports ready again, so neither case sends a second request; any other status starts a
        // new one.
        if (getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_START) {
            this.setAdStatus(EnumAdStatus.AD_STATUS_LOAD_IS_LOADING);
        } else if (getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_LOAD_READY) {
            this.setAdStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY);
        } else {
            try {
                // A changed placement re-runs init, rebuilding ad_options and reconfiguring
                // AdColony before the request.
                if (!mLastPlacement.equals(getAdInstanceConfiguration().adPlacementId)) {
                    String str = "update PlacementId = " + getAdInstanceConfiguration().adPlacementId;
                    getAdName();
                    init();
                }
                this.setAdStatus(EnumAdStatus.AD_STATUS_LOAD_START);
                AdColony.requestInterstitial(getAdInstanceConfiguration().adPlacementId, listener, ad_options);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    public void startPlay() {
        if(!isInited)
            return;

        // Readiness is judged by status alone; the held adColonyInterstitial is shown once the
        // status says ready.
        if (getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_LOAD_READY) {
            adColonyInterstitial.show();
            this.setAdStatus(EnumAdStatus.AD_STATUS_PLAY_START);
        } else {
            this.setAdStatus(EnumAdStatus.AD_STATUS_PLAY_IS_NOT_READY);
        }
    }

    @Override
    public void destroyInstance() {

    }

    @Override
    public String getAdName() {
        return TAG;
    }

}
