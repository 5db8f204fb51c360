/*
 * Owns the single InMobi ad object and the credit rewards earned from it. initInmobi replaces any
 * current ad with a fresh one from RegionConfig and initializes it with the app id and type.
 * rewardUser sends a reward command to the server when logged in or queues it otherwise, and after
 * login a timer drains that queue. onRewardInMobi handles the server's answer by showing a toast,
 * refreshing the balance and updating the reward records in AdConfig.
 */
package app.ads;

import android.app.Activity;
import android.widget.Toast;

import ads.region.RegionConfig;
import app.analytics.AnalyticsLogger;
import app.resources.StringIds;

import java.util.ArrayList;
import java.util.HashMap;

import me.elrania.app.im.ad.AdConfig;
import me.elrania.app.im.adinterface.InMobiAD;
import me.elrania.app.im.adinterface.InterstitialAD;
import me.elrania.app.im.datatype.DTAdRewardCmd;
import me.elrania.app.im.datatype.DTGetMyBalanceCmd;
import me.elrania.app.im.manager.AppConnectionManager;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.DTTimer;
import me.syvovik.app.im.datatype.DTAdRewardResponse;
import me.syvovik.app.im.log.TZLog;

public class InMobiRewardManager {
    public InMobiAD inMobiAd;
    /**
     * Reward commands held back while not logged in, oldest first; drained by
     * startPendingRewardTimer.
     */
    public ArrayList<DTAdRewardCmd> pendingRewards = new ArrayList<>();
    public DTTimer sendTimer;
    /**
     * Credits of the most recent rewardUser call, shown in the success toast of the next reward
     * response.
     */
    public int lastCredits = 0;

    public static final class SingletonHolder {
        public static InMobiRewardManager instance = new InMobiRewardManager();
    }

    public static InMobiRewardManager getInstance() {
        return SingletonHolder.instance;
    }

    public void onPause(Activity activity) {
        if (inMobiAd != null) {
            inMobiAd.cancel();
            inMobiAd.onStop(activity);
        }
    }

    public void release(Activity activity) {
        if (inMobiAd != null) {
            inMobiAd.deInit(activity);
            inMobiAd = null;
        }
    }

    public InterstitialAD getInterstitialAd() {
        return inMobiAd;
    }

    public void initInmobi(Activity activity, String accountId, String type, AdManager.AdNotifierProxy adNotifierProxy) {
        TZLog.i("InMobiRewardManager", "initInmobi mInmobiAd = " + inMobiAd);

        // Any existing ad is de-initialized and dropped first, so each call ends with a newly
        // fetched instance or none.
        if (inMobiAd != null){
            inMobiAd.deInit(activity);
            inMobiAd = null;
        }
        if (inMobiAd == null){
            inMobiAd = (InMobiAD) RegionConfig.getInstance().getInterstitialAd();
        }
        if (inMobiAd != null) {
            HashMap<String, String> adParams = new HashMap<>();
            adParams.put("appId", accountId);
            adParams.put("type", type);

            inMobiAd.init(activity, AdManager.getAdUserId(), adNotifierProxy, adParams);

            // A type of "0" is logged as reward initialization; any other value, including null,
            // is logged as interstitial initialization.
            if (String.valueOf(0).equals(type)) {
                AnalyticsLogger.getInstance().logEventWithDetails("get_credits", "inmobi_reward_initialize", null, 0L);
            } else {
                AnalyticsLogger.getInstance().logEventWithDetails("get_credits", "interstitial_init_inmobi", null, 0L);
            }
        } else {
            TZLog.e("InMobiRewardManager", "Failed to initilize InmobiManager!");
        }
    }

    public void onLoginSuccess() {
        TZLog.i("InMobiRewardManager", "onLoginSuccess");
        // Draining starts only when rewards are queued; otherwise no timer is created.
        if (pendingRewards.size() > 0) {
            startPendingRewardTimer();
        }
    }

    public void onRewardInMobi(DTAdRewardResponse response) {
        TZLog.i("InMobiRewardManager", "onRewardInMobi response = " + response.toString());

        AnalyticsLogger.getInstance().logEventWithDetails("get_credits", "inmobi_reward_credits", response.getErrCode() + "", 0L);
        // Error code 0 with maxLimited 0 is a granted reward: toast the credits, refresh the
        // balance and record it. A nonzero maxLimited means the cap was hit, so only the limit is
        // recorded. Any other error code shows the failure toast.
        if (response.getErrCode() == 0) {
            if(response.maxLimited == 0) {
                showToast(StringIds.inmobi_redeem_reward_success, lastCredits);
                TpClient.getInstance().getMyBalance(new DTGetMyBalanceCmd());
                AdConfig.getInstance().recordInmobiRewarded();
            } else {
                TZLog.i("InMobiRewardManager", "onRewardInMobi maxLimited = " + response.maxLimited);
                AdConfig.getInstance().markInmobiRewardLimitReached();
                AnalyticsLogger.getInstance().logEventWithDetails("get_credits", "inmobi_max_reward_reached", null, 0L);
            }
        } else {
            showToast(StringIds.inmobi_redeem_failed);
        }
    }

    public final void startPendingRewardTimer() {
        // Stopping first keeps at most one timer running if this is called again.
        stopPendingRewardTimer();
        sendTimer = new DTTimer(1000L, true, new DTTimer.OnTimerListener() {
            @Override
            public void onTimer(DTTimer timer) {
                // Each tick resends only the oldest queued command, then removes it; once the
                // queue is empty the timer stops itself.
                if(pendingRewards.size() > 0) {
                    DTAdRewardCmd cmd = pendingRewards.get(0);
                    rewardUser(cmd.orderId, cmd.amount);
                    pendingRewards.remove(cmd);
                }

                if (pendingRewards.size() == 0) {
                    TZLog.d("InMobiRewardManager", "finish send pending ad reward cmd");
                    stopPendingRewardTimer();
                }
            }
        });
        sendTimer.start();
    }

    public final void stopPendingRewardTimer() {
        if (sendTimer != null) {
            TZLog.d("InMobiRewardManager", "stopSendPendingAdRewardCmdTimer " + sendTimer);
            sendTimer.stop();
            sendTimer = null;
        }
    }

    public void resetAd() {
        if(inMobiAd != null ) {
            // Resets the ad through its interstitial interface; does nothing when no ad is held.
            InterstitialAD interstitialAd = inMobiAd;
            interstitialAd.reset();
        }
    }

    public final void rewardUser(String orderNo, float credits) {
        TZLog.i("InMobiRewardManager", "rewarding user orderId = " + orderNo + ", credits = " + credits);
        // The cast truncates, e.g. 2.9 credits becomes 2 for the toast, while the command keeps
        // the full float.
        lastCredits = (int) credits;
        DTAdRewardCmd cmd = new DTAdRewardCmd();
        cmd.setCommandTag(4);
        cmd.adType = 24;
        cmd.amount = credits;
        cmd.orderId = orderNo;

        // When logged out the command joins the queue for onLoginSuccess to resend.
        if (AppConnectionManager.getInstance().isLogined()) {
            AnalyticsLogger.getInstance().logEventWithDetails("get_credits", "inmobi_reward_credits", orderNo, (long) credits);
            TpClient.getInstance().rewardAd(cmd);
        } else {
            TZLog.d("InMobiRewardManager", "rewardInMobi not logined ");
            pendingRewards.add(cmd);
            stopPendingRewardTimer();
        }
    }

    public final void showToast(int strId, Object... params) {
        DTApplication app = DTApplication.getInstance();
        Activity activity = app.getDtActivity();

        // Without a current activity the toast is skipped silently.
        if (activity != null) {
            Toast.makeText(activity, activity.getString(strId, params), Toast.LENGTH_LONG).show();
        }
    }
}
