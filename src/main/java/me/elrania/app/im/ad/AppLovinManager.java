/*
 * Runs AppLovin rewarded video ads through one process-wide singleton. init stores the notifier,
 * builds a reward identifier from the account user id and device id, and creates the incentivized
 * interstitial once. showVideo checks AdConfig availability, preloads an ad, and when it loads
 * plays it through playRewardVideo, reporting each stage to the AdNotifier and to analytics. A
 * cancel flag guarded by a lock decides whether late load callbacks still notify the caller or
 * only log an overtime event. init must run before showVideo or playRewardVideo, since both use
 * the interstitial it creates.
 */
package me.elrania.app.im.ad;

import android.app.Activity;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.Map;

import app.analytics.AnalyticsLogger;
import me.elrania.app.im.activity.ActionReporter;
import me.elrania.app.im.adinterface.AdNotifier;
import me.elrania.app.im.log.DTLog;
import me.elrania.app.im.manager.AccountManager;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.DTSystemContext;

public class AppLovinManager {
    private static final String TAG = "AppLovinManager";
    private String userId;
    private String deviceId;
    private String rewardId;
    private AppLovinIncentivizedInterstitial incentivizedInterstitial;
    private AdNotifier mAdNotifier;
    /**
     * Set by cancel and cleared only by init; while it is true, the preload callbacks log overtime
     * events instead of notifying mAdNotifier.
     */
    private boolean mCanceled = false;
    private Object mLock = new Object();

    /**
     * Holder idiom: the JVM creates INSTANCE lazily on the first getInstance call, and class
     * initialization is thread-safe.
     */
    private static final class InstanceHolder {
        private static final AppLovinManager INSTANCE = new AppLovinManager();
    }

    public static AppLovinManager getInstance() {
        return AppLovinManager.InstanceHolder.INSTANCE;
    }

    public void init(Activity activity, AdNotifier listener) {
        this.mAdNotifier = listener;
        userId = AccountManager.getInstance().getUserId();
        deviceId = TpClient.getInstance().getDeviceId();
        // Recomputed on every init, but passed to the SDK below only when the interstitial is
        // first created, so a later user or device change does not reach it.
        rewardId = getRewardId(userId, deviceId);
        if (incentivizedInterstitial == null) {
            DTLog.i(TAG, "incentivizedInterstitial init");
            AppLovinSdk.initializeSdk(DTApplication.getInstance().getApplicationContext());
            incentivizedInterstitial = AppLovinIncentivizedInterstitial.create(DTApplication.getInstance().getApplicationContext());
            incentivizedInterstitial.setUserIdentifier(rewardId);
        }
        // Clears a cancel left from an earlier request so that new load callbacks reach the
        // notifier again.
        setCanceled(false);
    }

    public void deinit() {
        // Only drops the notifier; the interstitial and the cancel flag persist, and every
        // callback checks mAdNotifier for null before using it.
        mAdNotifier = null;
    }

    /**
     * Returns true on every path, so callers learn of a failure only through onStartVideoFailed on
     * the notifier.
     */
    public boolean showVideo() {
        DTLog.i(TAG, "showVideo");
        // When AdConfig reports no AppLovin video available, fails at once without preloading or
        // logging a show request.
        if (!AdConfig.getInstance().isAppLovinVideoAvailable()) {
            if (null != mAdNotifier) {
                mAdNotifier.onStartVideoFailed(36);
            }
            return true;
        }
        AnalyticsLogger.getInstance().logEventWithDetails("Applovin_Video", "applovin_video_show", null, 0L);
        ActionReporter.reportAction("video", "requestShow", "Applovin", null, null, null, null);

        // The result arrives through callbacks, and each one checks isCanceled because the caller
        // may have cancelled while the load was pending.
        incentivizedInterstitial.preload(new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd ad) {
                DTLog.i(TAG, "Rewarded video loaded.");
                if (!isCanceled()) {
                    AnalyticsLogger.getInstance().logEventWithDetails("Applovin_Video", "applovin_video_show_success", null, 0L);
                    if (null != mAdNotifier) {
                        mAdNotifier.onPlayingVideo(36);
                    }

                    // The play counters below are recorded right after this call, even when
                    // playRewardVideo finds no ad ready and shows nothing.
                    playRewardVideo();

                    AdConfig.getInstance().recordVideoPlayed();

                    AdConfig.getInstance().recordAppLovinVideoPlayed();
                } else {
                    AnalyticsLogger.getInstance().logEventWithDetails("Applovin_Video", "applovin_video_show_overtime_success", null, 0L);
                }
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                DTLog.i(TAG, "Rewarded video failed to load with error code " + errorCode);
                if (!isCanceled()) {
                    AnalyticsLogger.getInstance().logEventWithDetails("Applovin_Video", "applovin_video_show_server_failed", null, 0L);
                    if (null != mAdNotifier) {
                        mAdNotifier.onStartVideoFailed(36);
                    }
                } else {
                    AnalyticsLogger.getInstance().logEventWithDetails("Applovin_Video", "applovin_video_show_server_overtime_failed", null, 0L);
                }

            }
        });
        return true;
    }

    public void playRewardVideo() {
        // When no ad is ready this method returns without showing anything and without any
        // notifier call.
        if (incentivizedInterstitial.isAdReadyToDisplay()) {
            ActionReporter.reportAction("video", "show", "Applovin", Boolean.valueOf(true), null, null, null);
            AppLovinAdRewardListener rewardListener = new AppLovinAdRewardListener() {
                public void userRewardVerified(AppLovinAd ad, Map response) {
                    // Both response values are cast to String and only logged; no reward is
                    // granted in this listener.
                    String currencyName = (String) response.get("currency");
                    String amountGivenString = (String) response.get("amount");
                    DTLog.i(TAG, "Rewarded " + amountGivenString + " " + currencyName);
                }

                @Override
                public void validationRequestFailed(AppLovinAd appLovinAd, int responseCode) {

                }

                @Override
                public void userDeclinedToViewAd(AppLovinAd appLovinAd) {

                }

                @Override
                public void userRewardRejected(AppLovinAd appLovinAd, Map<String, String> map) {

                }

                @Override
                public void userOverQuota(AppLovinAd appLovinAd, Map<String, String> map) {

                }

            };

            AppLovinAdVideoPlaybackListener videoPlaybackListener = new AppLovinAdVideoPlaybackListener() {
                @Override
                public void videoPlaybackBegan(AppLovinAd ad) {
                    DTLog.i(TAG, "Video Started");
                    AnalyticsLogger.getInstance().logEventWithDetails("Applovin_Video", "applovin_video_show_start", null, 0L);
                }

                @Override
                public void videoPlaybackEnded(AppLovinAd appLovinAd, double percentViewed, boolean fullyWatched) {
                    DTLog.i(TAG, "Video Ended");
                    // The end event carries value 1 while the other events pass 0; percentViewed
                    // and fullyWatched are not used.
                    AnalyticsLogger.getInstance().logEventWithDetails("Applovin_Video", "applovin_video_show_end", null, 1L);
                }
            };

            AppLovinAdDisplayListener displayListener = new AppLovinAdDisplayListener() {
                @Override
                public void adDisplayed(AppLovinAd appLovinAd) {
                    DTLog.i(TAG, "Ad Displayed");
                }

                @Override
                public void adHidden(AppLovinAd appLovinAd) {
                    DTLog.i(TAG, "Ad Dismissed");
                    AnalyticsLogger.getInstance().logEventWithDetails("Applovin_Video", "applovin_video_show_close", null, 0L);
                    if (null != mAdNotifier) {
                        mAdNotifier.adViewDidClose(36);
                    }

                    // on network type 16, cancel the pending request and request a new video
                    if (DTSystemContext.getNetworkType() == 16) {
                        // showVideo runs here while the flag set by cancel is still true, so the
                        // new preload's callbacks take the overtime branches until init clears it.
                        cancel();
                        showVideo();
                    }

                }
            };

            AppLovinAdClickListener clickListener = new AppLovinAdClickListener() {
                @Override
                public void adClicked(AppLovinAd appLovinAd) {
                    DTLog.i(TAG, "Ad Click");
                }
            };
            // The ad is shown on the application's current activity, not on the Activity given to
            // init.
            incentivizedInterstitial.show(DTApplication.getInstance().getCurrentActivity(), rewardListener, videoPlaybackListener, displayListener, clickListener);
        }
    }


    /**
     * Only sets the flag and makes no SDK call, so a pending preload's callbacks still run and
     * take the overtime branches.
     */
    public void cancel() {
        setCanceled(true);
    }

    private void setCanceled(boolean canceled) {
        // Reads and writes of mCanceled both go through mLock, so a change made by one thread is
        // seen by the callbacks.
        synchronized (mLock) {
            mCanceled = canceled;
        }
    }

    private boolean isCanceled() {
        synchronized (mLock) {
            return mCanceled;
        }
    }

    /**
     * Null inputs become empty strings, so the result is always shaped And.<user>-<device>; for
     * example userId 42 and deviceId null give And.42-.
     */
    public String getRewardId(String userId, String deviceId) {
        if (userId == null) {
            userId = "";
        }
        if (deviceId == null) {
            deviceId = "";
        }
        StringBuffer sb = new StringBuffer();
        sb.append("And.").append(userId).append("-").append(deviceId);
        return sb.toString();
    }
}
