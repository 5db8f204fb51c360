/*
 * Runs a rewarded-video request with a fallback chain for one ad position: video first, then an
 * interstitial when every video source fails, then a native ad shown in a dialog when every
 * interstitial fails. The single controller holds the caller's listener, a timeout timer and an
 * adShown flag, all shared by the video and interstitial callbacks. showWatchVideoFlow sets these
 * up in a fixed order before playback starts. The first ad that shows cancels the timeout and,
 * once per flow, posts "show ad success" on the default EventBus, while clicks and video closes
 * send reward commands through TpClient.
 */
package app.ads;

import android.app.Activity;
import android.view.View;

import com.elrania.adlibrary.ad.scheme.watchvideo.InterstitialStrategyManager;
import com.elrania.adlibrary.ad.scheme.watchvideo.VideoInterstitialStategyListener;
import com.elrania.adlibrary.ad.scheme.watchvideo.VideoInterstitialStategyListenerAdapter;
import com.elrania.adlibrary.ad.scheme.watchvideo.WatchVideoStrategy;
import com.elrania.adlibrary.adConfig.DTAdConfigManager;
import me.elrania.app.im.util.DTTimer;
import com.elrania.adlibrary.utils.EventConstant;

import app.core.AppInfo;
import app.dialog2.NativeInterstitialDialog;
import app.dialog2.NativeInterstitialListener;
import ads.config.AdInstanceConfiguration;
import ads.loader.AdLoader;
import ads.nativead.AdCallback;
import ads.nativead.AdItem;
import ads.nativead.model.AdInfo;

import java.util.UUID;

import me.elrania.ad.mylibrary.VideoInterstitialRewardManager;
import me.elrania.app.im.ad.AdConfig;
import me.elrania.app.im.datatype.DTAdRewardCmd;
import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.log.TZLog;

public class WatchVideoController {

    /**
     * At most one pending timeout at a time; startTimeout replaces it and cancelTimeout clears it.
     */
    public DTTimer timer;
    public AdStrategyListener listener;
    /**
     * Reset by showWatchVideoFlow and set by the first onAdShowing from either the video or the
     * interstitial stage, so the success event is posted once per flow.
     */
    public boolean adShown = false;

    /**
     * Holder idiom: the instance is created when getInstance first touches this class, with class
     * initialisation making that creation happen once.
     */
    public static final class InstanceHolder {
        public static WatchVideoController instance = new WatchVideoController();
    }

    public static WatchVideoController getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 初始化RewardVideoStrategy
     */
    public void initWatchVideo(Activity activity, int adPosition) {
        WatchVideoStrategy.getInstance().init(activity, adPosition);
    }

    /**
     * 加载并播放广告
     */
    public void loadAndPlayWatchVideo(Activity activity, int adPosition) {
        WatchVideoStrategy.getInstance().loadAndPlay(activity, adPosition);
    }

    /**
     * Order matters: the listener is registered and the timeout started before loadAndPlay, so
     * callbacks fired during play reach the caller and the showing callback has a timer to cancel.
     */
    public void showWatchVideoFlow(final Activity activity, final int adPosition, AdStrategyListener listener) {
        adShown = false;
        initWatchVideo(activity, adPosition);
        registerListener(activity, listener, adPosition);
        startTimeout();
        loadAndPlayWatchVideo(activity, adPosition);
    }

    /**
     * 预缓存激励视频
     */
    public void preCacheWatchVideo() {
        WatchVideoStrategy.getInstance().preCache();
    }

    /**
     * Initialises and pre-caches the video stage and loads interstitials for the position ahead of
     * time, without registering any listener or timer.
     */
    public void prepareAds(Activity activity, int adPosition) {
        initWatchVideo(activity, adPosition);
        preCacheWatchVideo();
        InterstitialStrategyManager.getInstance().init(activity, adPosition);
        InterstitialStrategyManager.getInstance().load(adPosition);
    }

    /**
     * The wrapper reads the listener field at callback time, so a later registerListener call
     * redirects forwarding, while activity and adPosition stay fixed at the values captured here.
     */
    public void registerListener(final Activity activity, AdStrategyListener listener, final int adPosition) {
        this.listener = listener;
        WatchVideoStrategy.getInstance().registerWatchVideoStategyManagerListener(new VideoInterstitialStategyListener() {
            @Override
            public void onAdAllFailed() {
                if (WatchVideoController.this.listener != null) {
                    WatchVideoController.this.listener.onAdAllFailed();
                }
                // The caller hears about the video failure before the interstitial fallback
                // starts, so its onAdAllFailed can arrive again from the fallback or from the
                // timeout.
                showInterstitialFallback(activity, adPosition);
            }

            @Override
            public void onAdAllStartLoading() {
                if (WatchVideoController.this.listener != null) {
                    WatchVideoController.this.listener.onAdAllStartLoading();
                }
            }

            @Override
            public void onAdCached(AdInstanceConfiguration instanceConfiguration) {
                if (WatchVideoController.this.listener != null) {
                    WatchVideoController.this.listener.onAdCached(instanceConfiguration);
                }
            }

            @Override
            public void onAdClick(AdInstanceConfiguration instanceConfiguration) {
                // Only when the reward manager reports a toast mode other than -1 does a click
                // count for a reward.
                if (VideoInterstitialRewardManager.getInstance().getCurrentShowToastMode() != -1) {
                    VideoInterstitialRewardManager.getInstance().clickVideoAd(instanceConfiguration.adProviderType, adPosition);
                    EventConstant.event("VideoInterstitialReward", "clickVideoAd", "adType = " + instanceConfiguration.adProviderType);
                    // Video clicks report reward type 5007, with the amount taken from the
                    // new-offer config's click value.
                    reportReward(instanceConfiguration.adProviderType, 5007,
                            DTAdConfigManager.Companion.getINSTANCE().getNewOfferConfig().getClickValue());
                }
            }

            @Override
            public void onAdClosed(AdInstanceConfiguration instanceConfiguration) {
                String logMessage = "onAdClosed adProviderType = " + instanceConfiguration.adProviderType;
                VideoInterstitialRewardManager.getInstance().cancelToast();

                DTAdRewardCmd cmd = new DTAdRewardCmd();
                // The five listed provider types share reward type 118; any other provider type is
                // sent as itself. Unlike the other callbacks, a close is not forwarded to the
                // caller's listener.
                if (instanceConfiguration.adProviderType == 118
                        || instanceConfiguration.adProviderType == 36
                        || instanceConfiguration.adProviderType == 4
                        || instanceConfiguration.adProviderType == 110
                        || instanceConfiguration.adProviderType == 1257) {
                    cmd.adType = 118;
                } else {
                    cmd.adType = instanceConfiguration.adProviderType;
                }

                cmd.amount = 0.5f;
                // The order id packs the user number, converted with Long.valueOf, as the UUID's
                // high 64 bits and the current time in milliseconds as the low 64 bits.
                cmd.orderId = new UUID(Long.valueOf(AppInfo.getInstance().getUserNumber()), System.currentTimeMillis()).toString();
                TpClient.getInstance().rewardAd(cmd);

            }

            @Override
            public void onAdComplete(AdInstanceConfiguration instanceConfiguration) {
                if (WatchVideoController.this.listener != null) {
                    WatchVideoController.this.listener.onAdComplete(instanceConfiguration);
                }
            }

            @Override
            public void onAdLoadError(AdInstanceConfiguration instanceConfiguration) {
                if (WatchVideoController.this.listener != null) {
                    WatchVideoController.this.listener.onAdLoadError(instanceConfiguration);
                }
            }

            @Override
            public void onAdPlayError(AdInstanceConfiguration instanceConfiguration) {
                if (WatchVideoController.this.listener != null) {
                    WatchVideoController.this.listener.onAdPlayError(instanceConfiguration);
                }
            }

            @Override
            public void onAdShowing(AdInstanceConfiguration adInstanceConfiguration) {
                if (WatchVideoController.this.listener != null) {
                    WatchVideoController.this.listener.onAdShowing(adInstanceConfiguration);
                }

                // Providers on the AdConfig blacklist show no reward toast, though the ad itself
                // still counts as shown.
                boolean isInBlackList = AdConfig.getInstance().isInBlackList(adInstanceConfiguration.adProviderType);
                if (!isInBlackList) {
                    VideoInterstitialRewardManager.getInstance().showToast(activity, adInstanceConfiguration.adProviderType);
                    EventConstant.event("VideoInterstitialReward", "showVideoToast", "adType = " + adInstanceConfiguration.adProviderType);
                }

                // A successful show ends the timeout so the caller does not later get
                // onAdAllFailed from the timer.
                cancelTimeout();

                String logInfo = "show ad success adInstanceConfiguration " + adInstanceConfiguration.adProviderType;
                if (!adShown) {
                    adShown = true;
                    org.greenrobot.eventbus.EventBus.getDefault().post("show ad success");
                }
            }

            @Override
            public void onAdStartLoading(AdInstanceConfiguration adInstanceConfiguration) {
                if (WatchVideoController.this.listener != null) {
                    WatchVideoController.this.listener.onAdStartLoading(adInstanceConfiguration);
                }
            }
        });
    }


    /**
     * 视频广告全部失败后调用此方法
     */
    public void showInterstitialFallback(final Activity activity, final int adPosition) {
        // Runs only after the video stage reports that every source failed; the interstitial stage
        // gets its own listener here rather than the caller's.
        InterstitialStrategyManager.getInstance().init(activity, adPosition);
        InterstitialStrategyManager.getInstance().setWatchVideoStategyManagerListener(new VideoInterstitialStategyListenerAdapter() {

            @Override
            public void onAdStartLoading(AdInstanceConfiguration adInstanceConfiguration) {

            }

            @Override
            public void onAdCached(AdInstanceConfiguration adInstanceConfiguration) {

                String logInfo = "showInterstitial onAdCached adProviderType = " + adInstanceConfiguration.adProviderType + "  adPosition = " + adPosition;

            }

            @Override
            public void onAdShowing(AdInstanceConfiguration adInstanceConfiguration) {
                String logInfo = "showInterstitial onAdShowing adProviderType = " + adInstanceConfiguration.adProviderType;
                // Same handling as a video show: timer cancelled, toast unless blacklisted,
                // success event shared with the video stage through adShown.
                cancelTimeout();

                boolean isInBlackList = AdConfig.getInstance().isInBlackList(adInstanceConfiguration.adProviderType);
                if (!isInBlackList) {
                    VideoInterstitialRewardManager.getInstance().showToast(activity, adInstanceConfiguration.adProviderType);
                    EventConstant.event("VideoInterstitialReward", "showInterstitialToast", "adType = " + adInstanceConfiguration.adProviderType);
                }

                if (!adShown) {
                    adShown = true;
                    org.greenrobot.eventbus.EventBus.getDefault().post("show ad success");
                }
            }

            @Override
            public void onAdAllStartLoading() {

            }

            @Override
            public void onAdAllFailed() {
                if (listener != null) {
                    listener.onAdAllFailed();
                }

                // Last step of the chain after the caller is told about the failure.
                showNativeAdDialog(adPosition, activity);
            }

            @Override
            public void onAdComplete(AdInstanceConfiguration adInstanceConfiguration) {
                String logInfo = "showInterstitial onAdComplete adProviderType = " + adInstanceConfiguration.adProviderType + "  adPosition = " + adPosition;
            }

            @Override
            public void onAdClick(AdInstanceConfiguration adInstanceConfiguration) {
                super.onAdClick(adInstanceConfiguration);
                if (VideoInterstitialRewardManager.getInstance().getCurrentShowToastMode() != -1) {
                    VideoInterstitialRewardManager.getInstance().clickInterstitialAd(adInstanceConfiguration.adProviderType, adPosition);
                    EventConstant.event("VideoInterstitialReward", "clickInterstitialAd", "adType = " + adInstanceConfiguration.adProviderType);
                    // Interstitial clicks report reward type 5005 with the same configured click
                    // value.
                    reportReward(adInstanceConfiguration.adProviderType, 5005, DTAdConfigManager.Companion.getINSTANCE().getNewOfferConfig().getClickValue());
                }
            }

            @Override
            public void onAdClosed(AdInstanceConfiguration adInstanceConfiguration) {
                String logInfo = "showInterstitial onAdClosed adProviderType = " + adInstanceConfiguration.adProviderType + "  adPosition = " + adPosition;
                VideoInterstitialRewardManager.getInstance().cancelToast();
            }
        });
        InterstitialStrategyManager.getInstance().loadAndPlay(adPosition);
    }

    /**
     * Logs the reward, records an analytics event, then sends a DTAdRewardCmd whose type and
     * command tag are both set to rewardtype, with an order id built the same way as in the video
     * close handler.
     */
    public static void reportReward(int adType, int rewardtype, float amount) {
        TZLog.i("AdConfigLogForReward", "reward adType = " + adType + " rewardType = " + rewardtype + " amount = " + amount);
        EventConstant.event("VideoInterstitialReward", "reward", "adType = " + adType + " rewardType = " + rewardtype + " amount = " + amount);
        DTAdRewardCmd cmd = new DTAdRewardCmd();
        cmd.adType = rewardtype;
        try {
            cmd.amount = amount;
        } catch (Exception e) {
            e.printStackTrace();
        }
        cmd.setCommandTag(rewardtype);
        cmd.orderId = new UUID(Long.valueOf(AppInfo.getInstance().getUserNumber()), System.currentTimeMillis()).toString();
        TpClient.getInstance().rewardAd(cmd);
    }

    /**
     * 显示原生广告dialog
     */
    public final void showNativeAdDialog(int adPosition, Activity mContext) {
        // Does nothing for a null or finishing activity, so no dialog is attached to a window that
        // is going away.
        if (mContext != null && !mContext.isFinishing()) {
            final NativeInterstitialDialog dialog = new NativeInterstitialDialog(mContext);
            dialog.setListener(new NativeInterstitialListener() {
                @Override
                public void onAdShown(int adType) {

                }

                @Override
                public void onAdClosed(int adType) {

                }
            });
            AdLoader adloader = new AdLoader();

            // The dialog exists before loading but is shown only once onAdViewBound supplies a
            // non-null view; load failures just leave it unshown.
            adloader.loadAd(mContext, adPosition, 2,
                    new AdCallback() {
                        @Override
                        public void onAdLoaded(AdItem adItem) {
                        }

                        @Override
                        public void onAdViewBound(AdInfo adInfo, View mAdView) {
                            if (mAdView == null) {
                                return;
                            }
                            try {
                                // Errors while attaching or showing the view are printed and
                                // swallowed, so the callback itself never throws.
                                dialog.setAdView(mAdView);
                                dialog.setAdType(adInfo.getAdType());
                                dialog.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onAdEvent(int i, AdInfo adInfo) {
                        }

                        @Override
                        public void onAdClicked(AdInfo adInfo) {
                        }

                        @Override
                        public void onAdClosed(AdItem adItem) {
                        }

                        @Override
                        public void onAdStatusChanged(int adStatus, AdInfo adInfo) {
                            // Every status change dismisses the dialog, whatever the status value.
                            dialog.dismiss();
                        }
                    });
        }
    }

    public void startTimeout() {
        // Clearing first keeps only one timer alive even if a flow restarts before the previous
        // timeout fires.
        cancelTimeout();
        // When it fires with interval 10000 it only notifies the listener; loading and playback
        // already under way are not stopped.
        timer = new DTTimer(10000L, false, new DTTimer.DTTimerListener() {
            @Override
            public void onTimer(DTTimer timer) {
                if (listener != null) {
                    listener.onAdAllFailed();
                }
                // Clears the fired timer so later cancelTimeout calls find nothing to stop.
                cancelTimeout();
            }
        });
        timer.startTimer();
    }

    public void cancelTimeout() {
        // Nulling the field after stopping makes repeat calls no-ops.
        if (timer != null) {
            timer.stopTimer();
            timer = null;
        }
    }
}
