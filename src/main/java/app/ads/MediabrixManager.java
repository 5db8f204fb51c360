/*
 * Runs two rewarded video ad placements, "views" and "rewards", for eligible users. Each placement
 * moves through idle, loading, ready, showing and rewarded states. Public load and show calls ask
 * the IMediabrixAd instance to fetch or play an ad. The provider's callbacks (onAdReady,
 * onAdClosed, onAdUnavailable, onAdRewardConfirmation) move the states on, notify an optional
 * MediabrixListener, and can auto-show a ready ad when the current screen allows it. A reward
 * confirmation sends a credit command to the server; if the user is not logged in, or the wait
 * dialog times out first, the command is queued and resent one per second after login. initAd must
 * run first, because every load and show does nothing while mediabrixAd is null.
 */
package app.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.Toast;

import ads.region.RegionConfig;

import app.analytics.AnalyticsEvents;
import app.analytics.AnalyticsLogger;
import app.call.CallManager;
import app.conversation.Conversation;
import app.core.AppConfig;
import app.core.AppInfo;
import app.core.ChatManager;
import app.resources.StringIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import me.elrania.app.im.activity.CallActivity;
import me.elrania.app.im.activity.DTActivity;
import me.telos.app.im.module.credit.PurchaseCreditsActivity;
import me.elrania.app.im.activity.MainElrania;
import me.elrania.app.im.activity.MessageChatActivity;
import me.elrania.app.im.activity.LorvilorActivity;
import me.elrania.app.im.ad.AdConfig;
import me.elrania.app.im.adinterface.IMediabrixAd;
import me.elrania.app.im.adinterface.MediabrixEventListener;
import me.elrania.app.im.datatype.DTAdRewardCmd;
import me.elrania.app.im.datatype.DTGetMyBalanceCmd;
import me.elrania.app.im.manager.AppConnectionManager;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.DTTimer;
import me.elrania.app.im.util.DtUtil;
import me.syvovik.app.im.datatype.DTAdRewardResponse;
import me.syvovik.app.im.log.TZLog;

/**
 * Passes itself to the ad's init call as the MediabrixEventListener, so the provider's callbacks
 * land on the single shared instance and change its fields.
 */
public class MediabrixManager  implements MediabrixEventListener {
    /**
     * Stays null until initAd gets an ad object from RegionConfig; load and show calls check it
     * before doing anything.
     */
    private IMediabrixAd mediabrixAd;
    /**
     * Set by onStarted and reset by initAd; here it is only written into log lines.
     */
    private boolean started = false;
    /**
     * Set when a caller explicitly asks to show a placement. It lets onAdReady play the ad without
     * asking canShowAdView, and makes timeouts and unavailability notify the listener. Cleared on
     * close, unavailable, or a wait timeout for that placement.
     */
    private boolean isShowingViews = false;
    private boolean isShowingRewards = false;
    /**
     * Holds one of the STATE_ values below for each placement; they are compared by value, so the
     * numbers must stay distinct.
     */
    private int viewsState = STATE_IDLE;
    private int rewardsState = STATE_IDLE;
    /**
     * Cycle: IDLE to LOADING on load, READY on onAdReady, SHOWING on show, REWARDED on reward
     * confirmation, and back to IDLE in onAdClosed. onAdUnavailable and a wait-dialog timeout also
     * force IDLE.
     */
    private static int STATE_IDLE = 0;
    private static int STATE_LOADING = 1;
    private static int STATE_READY = 2;
    private static int STATE_SHOWING = 3;
    private static int STATE_REWARDED = 4;
    /**
     * Tells waitForAdTarget which placement to reset when its wait dialog times out.
     */
    private static int VIEWS_TARGET = 1;
    private static int REWARDS_TARGET = 2;
    /**
     * Makes initAd run its body once; it is never cleared.
     */
    private boolean initialized = false;
    /**
     * Reward commands waiting to be resent. They are added when the user is logged out or the
     * server reply times out, and drained one per tick by the pending-reward timer.
     */
    private ArrayList<DTAdRewardCmd> pendingRewardCmds = new ArrayList<DTAdRewardCmd>();
    private DTTimer pendingRewardTimer;
    private MediabrixListener listener;
    /**
     * Private, so the holder below creates the only instance.
     */
    private MediabrixManager() {
    }
    /**
     * The JVM creates the nested holder's instance when the holder class is first initialized,
     * which happens on the first getSharedManager call.
     */
    private static class SingletonHolder{
        private static MediabrixManager instance = new MediabrixManager();
        public static MediabrixManager getInstance() {
            return instance;
        }
    }
    /**
     * Both the config switch and the US-user check must hold; the load, show, init and login entry
     * points all return early otherwise.
     */
    public static boolean isUsUserEligible() {
        return AppConfig.getInstance().isMediabrixEnabled() && DtUtil.isUSUser();
    }
    public static MediabrixManager getSharedManager() {
        return SingletonHolder.getInstance();
    }
    public void setListener(MediabrixListener listener) {
        this.listener = listener;
    }
    /**
     * Decides whether an ad that became ready without an explicit show request may be auto-shown.
     * Blockers are checked in order and the first match returns false. Only the two true paths
     * record the mediate-request analytics event. A chat screen returns before the background
     * check, so for chat only the conversation type decides.
     */
    private boolean canShowAdView() {
        DTActivity activity = DTApplication.getInstance().getDtActivity();
        if (activity == null) {
            TZLog.i("MediabrixManager", "isShowAdView...activity == null");
            return false;
        }

        if (activity instanceof MainElrania){
            MainElrania main = (MainElrania)DTApplication.getInstance().getCurrentActivity();
            if (main == null) {
                TZLog.i("MediabrixManager", "isShowAdView...main == null");
                return false;
            }
            // On the main screen, the ad is held back while the contacts tab is shown or the
            // keypad is refreshable.
            if (main.isContactsTabShown() || main.isKeypadRefreshable()) {
                TZLog.i("MediabrixManager", "isShowAdView...main.isRefreshContactView() || main.isRefreshKeypadView()");
                return false;
            }
        }
        if (activity instanceof LorvilorActivity) {
            TZLog.i("MediabrixManager", "isShowAdView...LorvilorActivity");
            return false;
        }
        if (activity instanceof PurchaseCreditsActivity) {
            TZLog.i("MediabrixManager", "isShowAdView...GetCreditsActivity");
            return false;
        }
        if (activity instanceof CallActivity) {
            TZLog.i("MediabrixManager", "isShowAdView...CallActivity");
            return false;
        }
        // An available interstitial from AdManager blocks this ad, so the two do not compete.
        if (AdManager.getInstance().hasInterstitialAvailable()) {
            TZLog.i("MediabrixManager", "isShowAdView interstitial is showing return");
            return false;
        }
        if (CallManager.getInstance().getCurrentCall() != null) {
            TZLog.i("MediabrixManager", "isShowAdView...getCurrentCall != null");
            return false;
        }
        // A native ad dialog that is currently on screen also blocks the auto-show.
        Dialog dialog = AdManager.getInstance().getNativeAdDialog();
        if (dialog != null && dialog.isShowing()) {
            return false;
        }
        if (activity instanceof MessageChatActivity) {
            Conversation con = ChatManager.getInstance().getCurrentConversation();
            // type 4 is the secretary conversation
            if (con != null && con.getConversationType() == 4) {
                TZLog.i("MediabrixManager", "isShowAdView...con != null && conType == secretary");
                recordAdEvent();
                return true;
            } else {
                TZLog.i("MediabrixManager", "isShowAdView...con == null || conType != secretary");
                return false;
            }
        }
        if (DTApplication.getInstance().isInBackground()) {
            TZLog.i("MediabrixManager", "isShowAdView...isAppInBackground = true");
            return false;
        }
        TZLog.i("MediabrixManager", "isShowAdView...end...true");
        recordAdEvent();
        return true;
    }
    /**
     * Logs the same event name twice, once through the details call and once through the value
     * call.
     */
    private void recordAdEvent() {
        AnalyticsLogger.getInstance().logEventWithDetails("MediabrixAd", AnalyticsEvents.ME_AD_MEDIATE_REQUEST, null, 0);
        AnalyticsLogger.getInstance().logEventWithValue("MediabrixAd", AnalyticsEvents.ME_AD_MEDIATE_REQUEST, 0);
    }


    /**
     * Starts a load only from IDLE; in any other state the call does nothing, so repeated calls
     * never stack requests. The outcome arrives later through onAdReady or onAdUnavailable.
     */
    public void loadViews(Activity activity) {
        if (!isUsUserEligible()) {
            return;
        }
        if (!AdConfig.getInstance().canShowMediabrixAd(AdConfig.VIDEOLISTTYPE.DEFAULT)) {
            return;
        }
        TZLog.i("MediabrixManager", "loadViews isStarted = " + started + " adState = " + viewsState);
        if (mediabrixAd != null) {
            if (viewsState == STATE_IDLE) {
                viewsState = STATE_LOADING;
                mediabrixAd.loadViews(activity);
                AnalyticsLogger.getInstance().logEventWithDetails("get_credits", "mediabrix_load_views", null, 0);
            }
        }
    }
    /**
     * True only between onAdReady and the start of showViews; once showing starts, the state is
     * SHOWING.
     */
    public boolean isViewsReady() {
        if (viewsState == STATE_READY) {
            return true;
        } else {
            return false;
        }
    }

    public void loadRewards(Activity activity) {
        if (!isUsUserEligible()) {
            return;
        }
        if (!AdConfig.getInstance().canShowMediabrixAd(AdConfig.VIDEOLISTTYPE.DEFAULT)) {
            return;
        }
        TZLog.i("MediabrixManager", "loadRewards isStarted = " + started + " adState = " + rewardsState);
        if (mediabrixAd != null) {
            if (rewardsState == STATE_IDLE) {
                rewardsState = STATE_LOADING;
                mediabrixAd.loadRewards(activity);
                AnalyticsLogger.getInstance().logEventWithDetails("get_credits", "mediabrix_load_rewards", null, 0);
            }
        }
    }

    /**
     * Sets the intent flag and can put up a 60-second wait dialog. If the placement is READY it
     * plays now. If it is IDLE it starts a load, and onAdReady then calls back in with showLoading
     * false to play it. While LOADING, SHOWING or REWARDED, only the flag and dialog change.
     */
    public void showViews(Activity activity, boolean showLoading) {
        if (!isUsUserEligible()) {
            return;
        }
        if (!AdConfig.getInstance().canShowMediabrixAd(AdConfig.VIDEOLISTTYPE.DEFAULT)) {
            TZLog.d("MediabrixManager", "showViews can't show mediabrix");
            return;
        }
        TZLog.i("MediabrixManager", "showViews isStarted = " + started + " adState = " + viewsState);
        if (mediabrixAd != null) {
            isShowingViews = true;

            if (showLoading) {
                // The wait text falls back to the plain loading string when native ads are
                // blocked.
                int messageId = StringIds.kiip_loading_reward;
                if (AdConfig.getInstance().isNativeAdBlocked()) {
                    messageId = StringIds.loading;
                }
                waitForAdTarget(VIEWS_TARGET, messageId);
            }

            if (viewsState == STATE_READY) {
                viewsState = STATE_SHOWING;
                // Tells the listener just before playback; the rewards path has no matching
                // callback.
                if (listener != null) {
                    listener.onShowViews();
                }
                mediabrixAd.showViews(activity);
                AnalyticsLogger.getInstance().logEventWithDetails("get_credits", "mediabrix_show_views", null, 0);
            } else if (viewsState == STATE_IDLE) {
                loadViews(activity);
            }
        }
    }

    /**
     * Same flow as showViews, for the rewards placement and its own state and flag, without the
     * onShowViews notification.
     */
    public void showRewards(Activity activity, boolean showLoading) {
        if (!isUsUserEligible()) {
            return;
        }
        if (!AdConfig.getInstance().canShowMediabrixAd(AdConfig.VIDEOLISTTYPE.DEFAULT)) {
            TZLog.i("MediabrixManager", "showViews can't show mediabrix");
            return;
        }
        TZLog.i("MediabrixManager", "showRewards isStarted = " + started + " mAdRewardState = " + rewardsState);
        if (mediabrixAd != null) {
            isShowingRewards = true;
            if (showLoading) {
                int messageId = StringIds.kiip_loading_reward;
                if (AdConfig.getInstance().isNativeAdBlocked()) {
                    messageId = StringIds.loading;
                }
                waitForAdTarget(REWARDS_TARGET, messageId);
            }

            if (rewardsState == STATE_READY) {
                rewardsState = STATE_SHOWING;
                mediabrixAd.showRewards(activity);
                AnalyticsLogger.getInstance().logEventWithDetails("get_credits", "mediabrix_show_rewards", null, 0);
            } else if (rewardsState == STATE_IDLE) {
                loadRewards(activity);
            }
        }
    }

    /**
     * Shows a dialog for 60*1000 = 60000 ms with the given message and runs the callback only if
     * that time runs out. With no current DTActivity, neither the dialog nor the callback happens.
     */
    private void runWithTimeout(int messageId, final Runnable callback) {
        DTActivity activity = DTApplication.getInstance().getDtActivity();
        if (activity != null) {
            activity.showTimedDialogSimple(60*1000,
                    messageId,
                    new DTActivity.TimeoutListener() {
            @Override
            public void onTimeout() {
                if (callback != null) {
                    callback.run();
                }
            }
        });
        }
    }

    /**
     * On timeout, the listener is told if either placement is still flagged as showing, and only
     * the named placement is reset. Example: showRewards(a, true) while rewards are LOADING, and
     * no onAdReady within 60 s, leaves rewardsState IDLE and isShowingRewards false, so the next
     * loadRewards can start a fresh load.
     */
    private void waitForAdTarget(final int target, int messageId) {
        runWithTimeout(messageId, new Runnable(){
            @Override
            public void run() {
                if (listener != null && (isShowingViews || isShowingRewards)) {
                    listener.onAdUnavailableNotice();
                }
                if (target == VIEWS_TARGET) {
                    isShowingViews = false;
                    viewsState = STATE_IDLE;
                } else if (target == REWARDS_TARGET) {
                    isShowingRewards = false;
                    rewardsState = STATE_IDLE;
                }
            }
        });
    }

    /**
     * Cancels the wait dialog on the current activity. It is called when an ad closes without a
     * reward, when an ad is unavailable, and when a reward response arrives.
     */
    private void hideAdLoading() {
        DTActivity activity = DTApplication.getInstance().getDtActivity();
        if (activity != null) {
            activity.cancelPendingDialog();
        }
    }

    /**
     * Both toast helpers do nothing when there is no current DTActivity.
     */
    public void toastString(int StringId) {
        DTActivity activity = DTApplication.getInstance().getDtActivity();
        if (activity != null) {
            Toast t = Toast.makeText(activity, activity.getString(StringId), Toast.LENGTH_LONG);
            t.show();
        }
    }
    public void toastFormat(int StringId, Object... args) {
        DTActivity activity = DTApplication.getInstance().getDtActivity();
        if (activity != null) {
            // Formats the string resource with args; onRewardResponse passes the credit count this
            // way.
            Toast t = Toast.makeText(activity, activity.getString(StringId, args), Toast.LENGTH_LONG);
            t.show();
        }
    }

    /**
     * The target strings must match the placement names in buildManifestParams. REWARDED at close
     * means the confirmation came first, so the listener hears onAdCompleted. Otherwise the ad
     * counts as dismissed and the wait dialog is removed. Either way the placement returns to
     * IDLE; any other target is ignored.
     */
    @Override
    public void onAdClosed(String target) {
        if ("Android_Views".equals(target)) {
            TZLog.i("MediabrixManager", "onAdClosed target = View adState = " + viewsState);
            isShowingViews = false;
            if (viewsState != STATE_REWARDED) {
                if (listener != null) {
                    listener.onAdDismissed();
                }
                hideAdLoading();
            } else {
                if (listener != null) {
                    listener.onAdCompleted();
                }
            }
            viewsState = STATE_IDLE;
        } else if ("Android_Rewards".equals(target)) {
            TZLog.i("MediabrixManager", "onAdClosed target = Rewards adState = " + viewsState);
            isShowingRewards = false;
            if (rewardsState != STATE_REWARDED) {
                if (listener != null) {
                    listener.onAdDismissed();
                }
                hideAdLoading();
            } else {
                if (listener != null) {
                    listener.onAdCompleted();
                }
            }
            rewardsState = STATE_IDLE;
        }
    }

    /**
     * The placement names set here are the target strings that every callback compares against
     * literally, so renaming one means changing those comparisons too.
     */
    private HashMap<String, String> buildManifestParams() {
        HashMap<String, String> manifestParams = new HashMap<String, String>();
        manifestParams.put("baseUrl", "https://mobile.mediabrix.com/v2/manifest");

        manifestParams.put("appId", "YOUR_MEDIABRIX_APP_ID");
        manifestParams.put("flex", "Android_Flex");
        manifestParams.put("views", "Android_Views");
        manifestParams.put("rewards", "Android_Rewards");

        return manifestParams;
    }

    /**
     * Marks the placement REWARDED so that onAdClosed later reports completion. The listener's
     * onAdRewardConfirmed fires only for views. The server reward request is sent for any target,
     * including unrecognized ones.
     */
    @Override
    public void onAdRewardConfirmation(String target) {
        TZLog.i("MediabrixManager", "onAdRewardConfirmation target = " + target);
        if ("Android_Views".equals(target)) {
            viewsState = STATE_REWARDED;
            AnalyticsLogger.getInstance().logEventWithDetails("get_credits", "mediabrix_reward_confirm_views", null, 0);
            if (listener != null) {
                listener.onAdRewardConfirmed(target);
            }
        } else if ("Android_Rewards".equals(target)) {
            rewardsState = STATE_REWARDED;
            AnalyticsLogger.getInstance().logEventWithDetails("get_credits", "mediabrix_reward_confirm_rewards", null, 0);
        }
        // The amount sent to the server; onRewardResponse toasts its own literal 5, not this
        // value.
        final int adReward = 5;
        // The order id is a UUID with the user number as its high 64 bits and the current millis
        // as its low 64 bits. Rewards from one user share the high half and differ by time.
        rewardMediabrix(new UUID(Long.valueOf(AppInfo.getInstance().getUserNumber()), System.currentTimeMillis()).toString(), adReward);
    }

    /**
     * Removes the wait dialog, notifies the listener only if a show had been requested, and resets
     * the named placement to IDLE so a later load is allowed.
     */
    @Override
    public void onAdUnavailable(String target) {
        TZLog.i("MediabrixManager", "onAdUnavailable target = " + target);

        hideAdLoading();

        if (listener != null && (isShowingViews || isShowingRewards)) {
            listener.onAdUnavailableNotice();
        }

        if ("Android_Views".equals(target)) {
            viewsState = STATE_IDLE;
            isShowingViews = false;
        } else if ("Android_Rewards".equals(target)) {
            rewardsState = STATE_IDLE;
            isShowingRewards = false;
        }
        AnalyticsLogger.getInstance().logEventWithDetails("get_credits", "mediabrix_ad_unvailable", target, 0);
    }

    /**
     * Acts only on a placement that is LOADING; a ready callback in any other state changes
     * nothing. An ad can auto-play when a show was requested or canShowAdView allows it.
     */
    @Override
    public void onAdReady(String target) {
        if (mediabrixAd == null) {
            return;
        }
        if ("Android_Views".equals(target)) {
            TZLog.i("MediabrixManager", "onAdReady target = " + target + " adState = " + viewsState + " isShowingAd = " + isShowingViews);
            if (viewsState == STATE_LOADING) {
                AnalyticsLogger.getInstance().logEventWithDetails("get_credits", "mediabrix_ad_ready_views", null, 0);
                viewsState = STATE_READY;

                // When isShowingViews is true, the || skips canShowAdView, so its screen checks
                // and analytics event do not run.
                if (isShowingViews || canShowAdView()) {
                    DTActivity activity = DTApplication.getInstance().getDtActivity();
                    if (activity != null) {
                        // Returning here leaves the state READY, so a later showViews plays the ad
                        // at once.
                        if (AdConfig.getInstance().isNativeAdBlocked()) {
                            TZLog.d("MediabrixManager", "AD_PROVIDER_TYPE_ADMOB or AD_PROVIDER_TYPE_FLURRY_NATIVE is inBlackList");
                            return;
                        }
                        // Passes false because any wait dialog is already up from the original
                        // show request.
                        showViews(activity, false);


                    } else {
                        TZLog.e("MediabrixManager", "onAdReady activity is null");
                    }
                }
            }
        } else if ("Android_Rewards".equals(target)) {
            // This log line prints viewsState, not rewardsState.
            TZLog.i("MediabrixManager", "onAdReady target = " + target + " adState = " + viewsState + " isShowingAd = " + isShowingRewards);
            if (rewardsState == STATE_LOADING) {
                AnalyticsLogger.getInstance().logEventWithDetails("get_credits", "mediabrix_ad_ready_rewards", null, 0);
                rewardsState = STATE_READY;
                if (isShowingRewards || canShowAdView()) {
                    DTActivity activity = DTApplication.getInstance().getDtActivity();
                    if (activity != null) {
                        if (AdConfig.getInstance().isNativeAdBlocked()) {
                            TZLog.d("MediabrixManager", "AD_PROVIDER_TYPE_ADMOB or AD_PROVIDER_TYPE_FLURRY_NATIVE is inBlackList");
                            return;
                        }
                        showRewards(activity, false);

                    } else {
                        TZLog.e("MediabrixManager", "onAdReady activity is null");
                    }
                }
            }
        }
    }

    @Override
    public void onStarted(String target) {
        TZLog.i("MediabrixManager", "onStarted status = " + target);
        // Only flips the flag and logs; loads do not wait for it.
        started = true;
        AnalyticsLogger.getInstance().logEventWithDetails("get_credits", "mediabrix_started", target, 0);
    }

    /**
     * Handles the server's reply to a reward command, and removes the wait dialog in every case.
     * Error code 0 stores and saves the credit time, toasts the amount and asks for a fresh
     * balance. Any other code toasts a failure and logs the code.
     */
    public void onRewardResponse(DTAdRewardResponse response) {
        TZLog.i("MediabrixManager", "onRewardMediabrix response = " + response.toString());
        hideAdLoading();

        if (response.getErrCode() == 0) {
            AdConfig.getInstance().setMediabrixCreditTime(System.currentTimeMillis());
            AdConfig.getInstance().savePreferences();

            int credits = 5;
            toastFormat(StringIds.mediabrix_redeem_reward_success, credits);

            DTGetMyBalanceCmd cmd = new DTGetMyBalanceCmd();
            TpClient.getInstance().getMyBalance(cmd);
            AnalyticsLogger.getInstance().logEventWithDetails("get_credits", "mediabrix_redeem_success", AppInfo.getInstance().getAccountId(), 0);
        } else {
            toastString(StringIds.kiip_redeem_failed);
            AnalyticsLogger.getInstance().logEventWithDetails("get_credits", "mediabrix_redeem_failed", response.getErrCode() + "", 0);
        }
    }

    /**
     * Builds the command. When logged in, it sends the command and starts a 60-second wait; if
     * that wait times out, the same command object is queued. When logged out, it queues the
     * command at once. Resending a queued command keeps its orderId.
     */
    private void rewardMediabrix(String orderId, float credit) {
        TZLog.i("MediabrixManager", "rewardMeidabrix orderId = " + orderId + " credit = " + credit);
        final DTAdRewardCmd cmd = new DTAdRewardCmd();
        cmd.setCommandTag(2);
        cmd.adType = 17;
        cmd.amount = credit;
        cmd.orderId = orderId;
        if (AppConnectionManager.getInstance().isLogined()) {
            AnalyticsLogger.getInstance().logEventWithDetails("get_credits", "mediabrix_redeem_request", AppInfo.getInstance().getAccountId(), (long)credit);
            TpClient.getInstance().rewardAd(cmd);
            runWithTimeout(StringIds.kiip_redeem_reward, new Runnable() {
                @Override
                public void run() {
                    TZLog.i("MediabrixManager", "redeem timeout");
                    pendingRewardCmds.add(cmd);
                    AnalyticsLogger.getInstance().logEventWithDetails("get_credits", "mediabrix_redeem_timeout", null, 0);
                }
            });
        } else {
           // Logged out: the command waits in the queue and any resend timer stops; onLoginSuccess
           // starts it again.
           TZLog.i("MediabrixManager", "rewardKiip not logined ");
           pendingRewardCmds.add(cmd);
           stopPendingRewardTimer();
        }
    }

    /**
     * Each 1000 ms tick resends the head of the queue through rewardMediabrix and then removes it,
     * stopping once the queue is empty. Example: three queued commands go out on ticks one, two
     * and three, and the timer stops on tick three.
     */
    private void startPendingRewardTimer() {
        // Stopping first ensures only one resend timer runs at a time.
        stopPendingRewardTimer();
        pendingRewardTimer = new DTTimer(1000L, true, new DTTimer.OnTimerListener() {
            @Override
            public void onTimer(DTTimer timer) {
                if (pendingRewardCmds.size() > 0) {
                    DTAdRewardCmd cmd = pendingRewardCmds.get(0);
                    rewardMediabrix(cmd.orderId, cmd.amount);
                    pendingRewardCmds.remove(cmd);
                }
                if (pendingRewardCmds.size() == 0) {
                    TZLog.i("MediabrixManager", "finish send pending ad reward cmd");
                    stopPendingRewardTimer();
                }
            }
        });
        pendingRewardTimer.startTimer();
        TZLog.i("MediabrixManager","startSendPendingAdRewardCmdTimer " + pendingRewardTimer);
    }
    /**
     * Calling this twice is harmless; the field is set to null after the timer stops.
     */
    private void stopPendingRewardTimer() {
        if (pendingRewardTimer != null) {
            TZLog.i("MediabrixManager","stopSendPendingAdRewardCmdTimer " + pendingRewardTimer);
            pendingRewardTimer.stopTimer();
            pendingRewardTimer = null;
        }
    }

    /**
     * Runs only for eligible users and only once. It gets the ad object from RegionConfig, which
     * may return null, then initializes it with the manifest params and this instance as the event
     * listener. A Throwable while doing so is caught, and the init analytics event is logged
     * either way.
     */
    public void initAd(Context context) {
        TZLog.i("MediabrixManager", "initAd is us user = " + DtUtil.isUSUser());
        if (!isUsUserEligible()) {
            TZLog.i("MediabrixManager", "not init");
            return;
        }
        if (initialized) {
            TZLog.e("MediabrixManager", "duplicate initialize");
            return;
        }

        // Set before the attempt, so a later call returns at the duplicate check even if
        // initialization threw.
        initialized = true;
        started = false;
        try {
            mediabrixAd = RegionConfig.getInstance().getMediabrixAd();
            if (mediabrixAd != null) {
                HashMap<String, String> manifestParams = buildManifestParams();
                System.nanoTime();
                mediabrixAd.initizlie(context, manifestParams, this);
            }
        } catch (Throwable error) {
        }
        AnalyticsLogger.getInstance().logEventWithDetails("get_credits", AnalyticsEvents.ME_MEDIABRIX_INITIALIZE, null, 0);
    }

    /**
     * UI callbacks from the manager; each call site checks for a null listener first, so setting
     * one is optional.
     */
    public interface MediabrixListener {
        void onAdCompleted();
        void onAdDismissed();
        void onShowViews();
        void onAdRewardConfirmed(String target);
        void onAdUnavailableNotice();
    }

    //listen on login success
    public void onLoginSuccess() {
        // Starts draining the pending reward queue once the user is logged in, but only for
        // eligible users with at least one queued command.
        if (!isUsUserEligible()) {
            return;
        }
        TZLog.i("MediabrixManager", "onLoginSucess size = " + pendingRewardCmds.size());
        if (pendingRewardCmds.size() > 0) {
            startPendingRewardTimer();
        }
    }
}
