/*
 * Decides whether to show a timed reward toast for a video or interstitial ad, and records ad
 * clicks as offers. showToast(activity, adType) runs canShowToast, then picks a click-only or a
 * click-and-install message and keeps that pick in mCurrentShowToastMode for callers to read. The
 * timed showToast shows one StyleableToast again on each two-second tick until its CountDownTimer
 * finishes. clickVideoAd and clickInterstitialAd save an OfferInfo through Utils and update the
 * click quota for that ad type. All thresholds and values come from the NewOfferConfig returned by
 * DTAdConfigManager.
 */
package me.elrania.ad.mylibrary;

import app.resources.R;
import android.app.Activity;
import android.os.CountDownTimer;

import com.elrania.adlibrary.adConfig.DTAdConfigManager;

import me.elrania.ad.mylibrary.util.StyleableToast;
import me.elrania.ad.mylibrary.util.Utils;

public class VideoInterstitialRewardManager {
    public static final String TAG = "AdConfigLogForReward";

    //点击视频点击奖励类型
    public static final int VIDEO_CLICK_REWARD_TYPE = 5005;
    //点击视频安装奖励类型
    public static final int VIDEO_INSTALL_REWARD_TYPE = 5006;
    //点击插屏点击奖励类型
    public static final int INTERSTITIAL_CLICK_REWARD_TYPE = 5007;
    //点击插屏安装奖励类型
    public static final int INTERSTITIAL_INSTALL_REWARD_TYPE = 5008;

    /**
     * Values stored in mCurrentShowToastMode; -1 means no toast was chosen.
     */
    public static final int showClickToast = 1;
    public static final int showClickAndInstallToast = 2;
    public static final VideoInterstitialRewardManager ourInstance = new VideoInterstitialRewardManager();
    /**
     * Drawn once, when the singleton is created: truncating Math.random()*100+0.5 gives 0 to 100,
     * with 0 and 100 each half as likely as the other values. The draw is never redrawn, so the
     * ratio checks give the same answer for the whole process; e.g. a draw of 40 with ratio 50 and
     * clickRatio 30 passes canShowToast every time and always gets the click-and-install toast.
     */
    public int randomRadio = (int) (Math.random() * 100 + 0.5);
    public StyleableToast mToastToShow;
    public CountDownTimer toastCountDown;
    public int mCurrentShowToastMode = -1;

    // 根据开关、不开启列表、额度和随机概率判断是否显示奖励提示
    private boolean canShowToast(int adType) {
        // The checks run in order and the first failing one returns false, so the quota lookups in
        // Utils are skipped when the switch is off or the type is excluded.
        if (DTAdConfigManager.Companion.getINSTANCE().getNewOfferConfig().getEnable() == 0) {
            return false;
        }
        if (DTAdConfigManager.Companion.getINSTANCE().getNewOfferConfig().getNotEnableAdList().contains(adType)) {
            return false;
        }
        if (Utils.isOfferQuotaFullWithAdType(adType)) {
            return false;
        }
        if (Utils.isOfferClickQuotaFullWithAdType(adType)) {
            return false;
        }
        // The draw passes when it is at or below ratio: ratio 100 lets every draw through, and
        // ratio 0 lets only a draw of 0 through.
        if (randomRadio > DTAdConfigManager.Companion.getINSTANCE().getNewOfferConfig().getRatio()) {
            return false;
        }
        return true;
    }

    public static VideoInterstitialRewardManager getInstance() {
        return ourInstance;
    }

    private int getShowToastMode() {
        // Uses the same stored draw as canShowToast. A draw of 20 with clickRatio 50 gives
        // showClickToast; a draw of 70 gives showClickAndInstallToast.
        if (randomRadio <= DTAdConfigManager.Companion.getINSTANCE().getNewOfferConfig().getClickRatio()) {
            return showClickToast;
        } else {
            return showClickAndInstallToast;
        }
    }

    /**
     * The null checks cover calls made before any timed toast has been created.
     */
    public void cancelToast() {
        if (mToastToShow != null) {
            mToastToShow.cancel();
        }
        if (toastCountDown != null) {
            toastCountDown.cancel();
        }
    }

    /**
     * Stores the install reward type, not the click one, with the current click time, then updates
     * the per-type click quota that canShowToast checks later.
     */
    public void clickVideoAd(int adType, int adPosition) {
        saveOfferInfo(adType, VIDEO_INSTALL_REWARD_TYPE, adPosition);
        Utils.updateOfferClickQuotaFullWithAdType(adType);
    }

    /**
     * Same steps as clickVideoAd, with the interstitial install reward type.
     */
    public void clickInterstitialAd(int adType, int adPosition) {
        saveOfferInfo(adType, INTERSTITIAL_INSTALL_REWARD_TYPE, adPosition);
        Utils.updateOfferClickQuotaFullWithAdType(adType);
    }

    public int getCurrentShowToastMode() {
        return mCurrentShowToastMode;
    }

    public void saveOfferInfo(int adType, int clickRewardType, int adPosition) {
        OfferInfo offerInfo = new OfferInfo();
        offerInfo.setAdPosition(adPosition);
        offerInfo.setAdType(adType);
        offerInfo.setRewardType(clickRewardType);
        offerInfo.setClickTime(System.currentTimeMillis());
        Utils.saveOfferInfo(offerInfo);
    }


    /**
     * One-shot static toast; it never touches mToastToShow or toastCountDown, so cancelToast
     * cannot stop it.
     */
    public static void showToast(Activity activity, String msg) {
        StyleableToast toast = StyleableToast.makeText(activity, msg, R.style.ToastStyles);
        toast.show();
    }



    /**
     * Cancels any earlier toast and timer first, so only one timed toast is alive at a time. The
     * toast is shown at once and again on each 2000 ms tick, then cancelled when totalDuration
     * ends.
     */
    public void showToast(Activity activity, String msg, long totalDuration) {
        cancelToast();
        mToastToShow = StyleableToast.makeText(activity, msg, R.style.ToastStyles);
        toastCountDown = new CountDownTimer(totalDuration, 2000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mToastToShow.show();
            }

            @Override
            public void onFinish() {
                mToastToShow.cancel();
            }
        };
        mToastToShow.show();
        toastCountDown.start();
    }

    public void showToast(Activity activity, int adType) {
        // Reset first, so getCurrentShowToastMode returns -1 whenever canShowToast refuses.
        mCurrentShowToastMode = -1;
        if (!canShowToast(adType)) {
            return;
        }

        mCurrentShowToastMode = getShowToastMode();

        if (mCurrentShowToastMode == showClickToast) {
            // The click and install values are floats, so concatenating them with "" yields text
            // such as 1.0 rather than 1.
            showToast(activity, activity.getResources().getString(R.string.toast_click_reward, DTAdConfigManager.Companion.getINSTANCE().getNewOfferConfig().getClickValue() + "", activity.getResources().getString(R.string.credit)), 5000);
        } else {
            showToast(activity, activity.getResources().getString(R.string.toast_click_or_install_reward, DTAdConfigManager.Companion.getINSTANCE().getNewOfferConfig().getClickValue() + "", DTAdConfigManager.Companion.getINSTANCE().getNewOfferConfig().getInstallValue() + "", activity.getResources().getString(R.string.credit)), 5000);
        }
    }


}
