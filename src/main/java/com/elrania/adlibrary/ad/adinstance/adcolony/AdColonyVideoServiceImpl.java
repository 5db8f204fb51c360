package com.elrania.adlibrary.ad.adinstance.adcolony;

import android.app.Activity;

import e.a.a.b;
import e.a.a.c;
import e.a.a.g_2;
import e.a.a.k_2;
import e.a.a.l_2;
import e.a.a.m;
import e.a.a.n;
import e.a.a.p;
import e.j.a.a.c.a;

import app.ad.base.AdBase;
import app.ad.base.AbstractAdInstance;

import me.elrania.baseadlibrary.ad.data.EnumAdStatus;

/**
 * Singleton. Unlike the interstitial, one listener is made in the constructor and reused for every
 * request, including repeats from onExpiring.
 */
public class AdColonyVideoServiceImpl extends AbstractAdInstance {
    public static final String TAG = "AdColonyVideo";
    public static final String ZON_ID = "zonId";
    public Activity mActivity;
    public String mUserId;

    public l_2 listener;
    public k_2 adColonyInterstitial;

    public String mLastPlacement;
    public c ad_options;
    public boolean isInited;

    public AdColonyVideoServiceImpl() {
        isInited = false;
        listener = new l_2() {
            @Override
            public void onRequestFilled(k_2 ad) {
                adColonyInterstitial = ad;
                AdColonyVideoServiceImpl.this.setAdStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY, AdBase.AD_CALL_BACK_LOAD_READY);

            }

            @Override
            public void onRequestNotFilled(p zoneRequest) {
                //failure
                AdColonyVideoServiceImpl.this.setAdStatus(EnumAdStatus.AD_STATUS_LOAD_FAIL);
            }

            @Override
            public void onOpened(k_2 ad) {
                AdColonyVideoServiceImpl.this.setAdStatus(EnumAdStatus.AD_STATUS_PLAY_IS_PLAYING);
                AdColonyVideoServiceImpl.this.setAdStatus(EnumAdStatus.AD_STATUS_PLAY_COMPLETE);
            }

            @Override
            public void onExpiring(k_2 ad) {
                // Repeats the request with the shared listener and the options stored by init.
                b.C(getAdInstanceConfiguration().c, this, ad_options);
            }

            @Override
            public void onLeftApplication(k_2 ad) {
            }

            @Override
            public void onClicked(k_2 ad) {
                AdColonyVideoServiceImpl.this.setAdStatus(EnumAdStatus.AD_STATUS_CLICK_AD);
            }


            @Override
            public void onClosed(k_2 ad) {
                // Close is reported on its own, after the playing and complete statuses sent from
                // onOpened.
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
            Activity activity = getAdInstanceConfiguration().A;
            a.b(activity);
            mActivity = (Activity) activity;
            String userId = getAdInstanceConfiguration().f;
            a.b(userId);
            mUserId = (String) userId;

            g_2 app_options = new g_2();
            app_options.x(mUserId);
            // The options are kept in a field so that startLoad and onExpiring send the same
            // settings. Until init succeeds, ad_options stays null.
            c ad_options = new c();
            ad_options.a(false);
            ad_options.b(false);
            this.ad_options = ad_options;
            b.p(mActivity, app_options, getAdInstanceConfiguration().e, getAdInstanceConfiguration().c);
            //初始化广告平台
            mLastPlacement = getAdInstanceConfiguration().c;

            String str = " PlacementId = " + getAdInstanceConfiguration().c;
            getAdName();

            b.E(new n() {
                @Override
                public void onReward(m reward) {

                    String str = "onReward reward" + reward.a();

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
        // Requests are gated by status. A second call during LOAD_START moves to LOAD_IS_LOADING
        // and sends no duplicate request, and LOAD_READY is only re-announced.
        if (getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_START) {
            this.setAdStatus(EnumAdStatus.AD_STATUS_LOAD_IS_LOADING);
        } else if (getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_LOAD_READY) {
            this.setAdStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY);
        } else {
            try {
                if (!mLastPlacement.equals(getAdInstanceConfiguration().c)) {
                    String str = "update PlacementId = " + getAdInstanceConfiguration().c;
                    getAdName();
                    init();
                }
                // LOAD_START is recorded before the request, so the listener's ready or fail
                // status replaces it.
                this.setAdStatus(EnumAdStatus.AD_STATUS_LOAD_START);
                b.C(getAdInstanceConfiguration().c, listener, ad_options);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    public void startPlay() {
        if(!isInited)
            return;

        // Readiness is judged by status alone. onRequestFilled sets adColonyInterstitial just
        // before it sets LOAD_READY.
        if (getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_LOAD_READY) {
            adColonyInterstitial.y();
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
