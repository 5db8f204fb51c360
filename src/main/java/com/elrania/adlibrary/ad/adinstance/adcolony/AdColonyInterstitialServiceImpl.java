package com.elrania.adlibrary.ad.adinstance.adcolony;

import android.app.Activity;

import e.a.a.b;
import e.a.a.c;
import e.a.a.k_2;
import e.a.a.l_2;
import e.a.a.p;
import e.j.a.a.c.a;

import app.ad.base.TimedAdBase;

import me.elrania.baseadlibrary.ad.data.EnumAdStatus;

/**
 * Process-wide singleton: every caller of getInstance() shares listener, ad, mLastPlacement and
 * isInited.
 */
public class AdColonyInterstitialServiceImpl extends TimedAdBase {
    public static final String AD_NAME = "AdColonyInterstitialServiceImpl";
    public static final String TAG = AD_NAME;

    public l_2 listener;
    public k_2 ad;

    public String mLastPlacement;
    public Activity mActivity;
    public boolean isInited;

    public AdColonyInterstitialServiceImpl() {
        isInited = false;

    }

    /**
     * The holder class is initialized only on first use of getInstance(), so the JVM creates
     * INSTANCE exactly once.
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
        // Any exception leaves isInited false, and then startLoad and startPlay return at once.
        try {
            Activity activity = getAdInstanceConfiguration().A;
            a.b(activity);
            mActivity = (Activity) activity;
            b.q(mActivity, getAdInstanceConfiguration().e, getAdInstanceConfiguration().c);
            //初始化广告平台
            mLastPlacement = getAdInstanceConfiguration().c;

            String str = " PlacementId = " + getAdInstanceConfiguration().c;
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
        // If an ad is held and v() returns false, ready is reported again and no new request is
        // sent.
        if (ad != null && !ad.v()) {
            this.setAdStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY);
        } else {
            try {
                // A changed placement re-runs init first, so the request below uses the new
                // placement's setup.
                if (!mLastPlacement.equals(getAdInstanceConfiguration().c)) {
                    String str = "update PlacementId = " + getAdInstanceConfiguration().c;
                    getAdName();
                    init();
                }
                this.setAdStatus(EnumAdStatus.AD_STATUS_LOAD_START);
                b.C(getAdInstanceConfiguration().c, setInterstitialAdListener(), new c());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A new listener is built on every load and stored in listener, so each request gets its own
     * callback object.
     */
    private l_2 setInterstitialAdListener() {
        listener = new l_2() {
            @Override
            public void onRequestFilled(k_2 ad) {
                AdColonyInterstitialServiceImpl.this.ad = ad;
                AdColonyInterstitialServiceImpl.this.setAdStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY);
            }

            @Override
            public void onRequestNotFilled(p zoneRequest) {
                //failure
                AdColonyInterstitialServiceImpl.this.setAdStatus(EnumAdStatus.AD_STATUS_LOAD_FAIL);
            }

            @Override
            public void onOpened(k_2 ad) {
                // Open is reported as playing and then complete; no close callback is handled
                // here.
                AdColonyInterstitialServiceImpl.this.setAdStatus(EnumAdStatus.AD_STATUS_PLAY_IS_PLAYING);
                AdColonyInterstitialServiceImpl.this.setAdStatus(EnumAdStatus.AD_STATUS_PLAY_COMPLETE);
            }

            @Override
            public void onExpiring(k_2 ad) {
                // The repeat request reuses this same listener, so a replacement ad lands in
                // onRequestFilled above.
                b.C(getAdInstanceConfiguration().c, this, new c());
            }

            @Override
            public void onClicked(k_2 ad) {
                AdColonyInterstitialServiceImpl.this.setAdStatus(EnumAdStatus.AD_STATUS_CLICK_AD);
            }

        };
        return listener;
    }

    @Override
    public void startPlay() {
        if(!isInited)
            return;
        // A null ad gives PLAY_NOT_INIT, and a held ad whose v() is true gives PLAY_IS_NOT_READY.
        if (ad == null) {
            this.setAdStatus(EnumAdStatus.AD_STATUS_PLAY_NOT_INIT);
        } else if (!ad.v()) {
            ad.y();
            this.setAdStatus(EnumAdStatus.AD_STATUS_PLAY_START);
        } else {
            this.setAdStatus(EnumAdStatus.AD_STATUS_PLAY_IS_NOT_READY);
        }
    }

    @Override
    public void destroyInstance() {
        // The null check and the reset to null let repeated calls pass without touching the old
        // ad.
        if (ad != null) {
            ad.n();
            ad.p();
            ad = null;
        }
    }
}
