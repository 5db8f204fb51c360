/*
 * Shows a set of invite channel rows, decides at construction which rows are visible from locale,
 * installed app packages and SIM or number state, and turns each row click into an invite launch
 * or share call carrying the current group id and name. SMS and email open the invite activity
 * directly, while every other channel first needs a reachable network and a logged-in connection.
 * A broadcast receiver, registered while the view lives and unregistered on detach or timeout,
 * shows success or failure toasts. A credit-start broadcast arms a ten-second timer that reports
 * failure if no result arrives first.
 */
package me.elrania.app.im.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.analytics.AnalyticsLogger;
import app.core.AppConfig;
import app.core.AppInfo;
import app.facebook.FacebookManager;
import app.invite.InviteUtil;
import app.galderia.GaldeRiaNumberManager;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.util.AndroidCompat;
import app.util.AppseeRecorder;
import app.util.BroadcastActions;
import app.util.DialogUtil;
import i.a.a.a.wechat.WxManager;

import me.elrania.app.im.activity.InviteActivity;
import me.elrania.app.im.manager.AppConnectionManager;
import me.elrania.app.im.util.DTTimer;
import me.elrania.app.im.util.DtUtil;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.im.core.connect.NetworkMonitor;

public class InviteFriendsView extends LinearLayout implements OnClickListener {
    public static final String TAG = InviteFriendsView.class.getSimpleName();
    public LinearLayout smsLayout;
    public LinearLayout emailLayout;
    public LinearLayout facebookLayout;
    public LinearLayout wechatFriendsLayout;
    public LinearLayout wechatPostGroupLayout;
    public LinearLayout whatsappLayout;
    public LinearLayout weiboLayout;
    public LinearLayout twitterLayout;
    public LinearLayout qqLayout;

    public View grayDividerOne;
    public View grayDividerTwo;
    public LinearLayout chinaUserLayout;

    /**
     * Non-null exactly while inviteReceiver is registered, so it doubles as the registration flag
     * that the attach, detach and timeout paths check before registering or unregistering.
     */
    public IntentFilter intentFilter = null;
    public Context context;
    /**
     * Created lazily by initWechatHelper and dropped on detach, so click handlers call
     * initWechatHelper again before using it.
     */
    public WxManager wechatHelper;
    /**
     * Null whenever no timeout is pending; stopCreditTimer clears it after stopping the timer.
     */
    public DTTimer creditTimer = null;
    /**
     * Group id and name forwarded with each invite; they stay 0 and null unless the setters run
     * before a click, because onClick reads them at click time.
     */
    public long mGroupId;
    public String mGroupName;

    /**
     * Order matters: initViews must inflate and bind the rows before setClickListeners touches
     * them, and registering the receiver here means broadcasts are handled even before the view is
     * attached.
     */
    public InviteFriendsView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        initViews();
        setClickListeners();
        registerInviteReceiver();
    }

    /**
     * Reuses an existing manager, so repeated calls from initViews and onClick share one instance
     * until onDetachedFromWindow clears it.
     */
    public final void initWechatHelper() {
        if (wechatHelper == null) {
            this.wechatHelper = WxManager.create(context);
        }
    }

    /**
     * Callers check intentFilter first so the same receiver is not registered twice; the filter
     * covers only the success, failure and credit-start actions.
     */
    public final void registerInviteReceiver() {
        intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastActions.INVITE_USER_SUCCESS);
        intentFilter.addAction(BroadcastActions.INVITE_USER_FAILED);
        intentFilter.addAction(BroadcastActions.INVITE_CREDIT_START);
        AndroidCompat.registerReceiverCompat(context, inviteReceiver, intentFilter);
    }

    /**
     * Inflates the layout into this view and sets each channel row's visibility; it must run
     * before setClickListeners because the row fields are null until here.
     */
    public void initViews() {
        LayoutInflater.from(context).inflate(LayoutRes2.invite_friends_view, this);
        this.smsLayout = (LinearLayout) findViewById(IdRes.invite_sms);
        this.emailLayout = (LinearLayout) findViewById(IdRes.invite_email);
        this.facebookLayout = (LinearLayout) findViewById(IdRes.invite_facebook);
        this.wechatFriendsLayout = (LinearLayout) findViewById(IdRes.invite_wechat_friends);
        this.wechatPostGroupLayout = (LinearLayout) findViewById(IdRes.invite_wechat_post_group);
        this.whatsappLayout = (LinearLayout) findViewById(IdRes.invite_whatsapp_friends);
        this.weiboLayout = (LinearLayout) findViewById(IdRes.invite_weibo_friends);
        this.twitterLayout = (LinearLayout) findViewById(IdRes.invite_twitter);
        this.qqLayout = (LinearLayout) findViewById(IdRes.invite_qq_friends);

        this.grayDividerOne = findViewById(IdRes.devider_gray_one);
        this.grayDividerTwo = findViewById(IdRes.devider_gray_two);

        this.chinaUserLayout = (LinearLayout) findViewById(IdRes.invite_china_user_layout);

        // The twitter row is shown only when isNotCnLocale is true and its app package is
        // installed; in every other case it is gone.
        if (AppInfo.getInstance().isNotCnLocale()){
            if (DtUtil.isPackageInstalled("com.twitter.android", context)) {
                this.twitterLayout.setVisibility(View.VISIBLE);
            } else {
                this.twitterLayout.setVisibility(View.GONE);
            }
        } else {
            this.twitterLayout.setVisibility(View.GONE);
        }

        // Facebook invite is always hidden
        this.facebookLayout.setVisibility(View.GONE);

        // Each of these rows follows whether its target app package is installed on the device.
        if (DtUtil.isPackageInstalled("com.whatsapp", context)) {
            this.whatsappLayout.setVisibility(View.VISIBLE);
        } else {
            this.whatsappLayout.setVisibility(View.GONE);
        }

        if (DtUtil.isPackageInstalled("com.tencent.mobileqq", context)) {
            this.qqLayout.setVisibility(View.VISIBLE);
        } else {
            this.qqLayout.setVisibility(View.GONE);
        }

        if (DtUtil.isPackageInstalled("com.sina.weibo", context)) {
            this.weiboLayout.setVisibility(View.VISIBLE);
        } else {
            this.weiboLayout.setVisibility(View.GONE);
        }

        initWechatHelper();
        if (!wechatHelper.isWeChatInstalled()) {
            this.wechatFriendsLayout.setVisibility(View.GONE);
            this.wechatPostGroupLayout.setVisibility(View.GONE);
        } else {
            this.wechatFriendsLayout.setVisibility(View.VISIBLE);
            this.wechatPostGroupLayout.setVisibility(View.VISIBLE);
        }

        if (wechatPostGroupLayout.getVisibility() == View.VISIBLE && weiboLayout.getVisibility() == View.VISIBLE) {
            grayDividerOne.setVisibility(View.VISIBLE);
        }

        if (weiboLayout.getVisibility() == View.VISIBLE && qqLayout.getVisibility() == View.VISIBLE) {
            grayDividerTwo.setVisibility(View.VISIBLE);
        }
        if (wechatPostGroupLayout.getVisibility() == View.VISIBLE && qqLayout.getVisibility() == View.VISIBLE) {
            grayDividerTwo.setVisibility(View.VISIBLE);
        }

        // SMS stays available if either a SIM is ready or a usable number exists, and is hidden
        // only with neither; for example, no SIM but a usable number keeps the row visible.
        if (!DtUtil.isSimReady(context) && GaldeRiaNumberManager.getInstance().getUsableNumber() == null) {
            this.smsLayout.setVisibility(View.GONE);
        }

        // WeChat, Weibo and QQ invites and their dividers are always hidden
        this.wechatFriendsLayout.setVisibility(View.GONE);
        this.wechatPostGroupLayout.setVisibility(View.GONE);
        this.weiboLayout.setVisibility(View.GONE);
        this.qqLayout.setVisibility(View.GONE);
        this.grayDividerOne.setVisibility(View.GONE);
        this.grayDividerTwo.setVisibility(View.GONE);
        View grayDividerThree = findViewById(IdRes.devider_gray_three);
        grayDividerThree.setVisibility(View.GONE);
        // With the rows above forced off, the twitter row alone decides whether the china-user
        // container stays visible.
        if (this.twitterLayout.getVisibility() != View.VISIBLE) {
            this.chinaUserLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Every row routes clicks to this view's onClick, which tells them apart by view id.
     */
    public void setClickListeners() {
        this.smsLayout.setOnClickListener(this);
        this.emailLayout.setOnClickListener(this);
        this.facebookLayout.setOnClickListener(this);
        this.wechatFriendsLayout.setOnClickListener(this);
        this.wechatPostGroupLayout.setOnClickListener(this);
        this.qqLayout.setOnClickListener(this);
        this.whatsappLayout.setOnClickListener(this);
        this.weiboLayout.setOnClickListener(this);
        this.twitterLayout.setOnClickListener(this);
    }

    /**
     * Called when a credit-start broadcast arrives. stopCreditTimer runs first and nulls the
     * field, so the null check always passes and each call builds a fresh timer, restarting the
     * ten-second window instead of stacking timers.
     */
    public void startCreditTimer() {
        TZLog.i(TAG, "invite creidt start timer");
        stopCreditTimer();
        if (creditTimer == null) {
            // Reports a failed invite if no result arrives within 10 seconds
            creditTimer = new DTTimer(10 * 1000, false, new DTTimer.OnTimerListener() {

                @Override
                public void onTimer(DTTimer timer) {
                    // On timeout the receiver is unregistered, so later result broadcasts are not
                    // received until onAttachedToWindow registers it again; the check avoids
                    // unregistering a receiver that is not registered.
                    if (intentFilter != null) {
                        context.unregisterReceiver(inviteReceiver);
                        intentFilter = null;
                    }
                    Toast.makeText(context, getResources().getString(StringIds.invite_user_failed), Toast.LENGTH_SHORT).show();
                }
            });
        }
        creditTimer.startTimer();
    }

    /**
     * Does nothing when no timer is pending; it runs on each result broadcast and on detach so a
     * pending timeout is stopped once the outcome is known.
     */
    public void stopCreditTimer() {
        TZLog.i(TAG, "invite creidt stop timer");
        if (creditTimer != null) {
            creditTimer.stopTimer();
            creditTimer = null;
        }
    }

    /**
     * Success and failure each show their toast and cancel the pending timeout, while credit start
     * arms or restarts it; the toast uses the view's context but reads strings through the
     * receiver's context.
     */
    public BroadcastReceiver inviteReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BroadcastActions.INVITE_USER_SUCCESS)) {
                Toast.makeText(InviteFriendsView.this.context, context.getResources().getString(StringIds.invite_user_success), Toast.LENGTH_SHORT).show();
                stopCreditTimer();
            } else if (intent.getAction().equals(BroadcastActions.INVITE_USER_FAILED)) {
                Toast.makeText(InviteFriendsView.this.context, context.getResources().getString(StringIds.invite_user_failed), Toast.LENGTH_SHORT).show();
                stopCreditTimer();
            } else if (intent.getAction().equals(BroadcastActions.INVITE_CREDIT_START)) {
                startCreditTimer();
            }
        }
    };

    @Override
    public void onAttachedToWindow() {
        TZLog.d(TAG, "invite Friend onAttachedToWindow");
        // Re-registers only after a detach or timeout has unregistered the receiver; on first
        // attach the constructor has already registered it.
        if (intentFilter == null) {
            registerInviteReceiver();
        }
        super.onAttachedToWindow();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == IdRes.invite_sms) {
            AppseeRecorder.logInviteSms();
            // add for analytics
            AnalyticsLogger.getInstance().logEvent("invite_friends", "click_invite_sms");
            // context is cast to Activity here and in the other branches, so this view must be
            // created with an Activity context or these clicks fail with a ClassCastException.
            InviteActivity.launchInvite((Activity) context, InviteActivity.Type.SMS, false, mGroupId, mGroupName);
        } else if (id == IdRes.invite_email) {
            AppseeRecorder.logInviteEmail();
            // add for analytics
            AnalyticsLogger.getInstance().logEvent("invite_friends", "click_invite_email");
            TZLog.d(TAG, "is invite all eamil" + AppConfig.getInstance().isInviteAllEmail() + ", groupId = "
                    + mGroupId);
            InviteActivity.launchInvite((Activity) context, InviteActivity.Type.EMAIL, false, mGroupId, mGroupName);
        } else {
            // Every channel except SMS and email needs a reachable network and a logged-in
            // connection; otherwise a network error dialog is shown and nothing is logged or
            // launched.
            if (!NetworkMonitor.Companion.getInstance().isReachable() || !AppConnectionManager.getInstance().isLogined()) {
                DialogUtil.showNetworkErrorDialog((Activity) context);
                return;
            }

            if (id == IdRes.invite_facebook) {
                AppseeRecorder.logInviteFacebook();
                // add for analytics
                AnalyticsLogger.getInstance().logEvent("invite_friends", "click_invite_facebook");
                TZLog.i(TAG, "invite facebook groupId = " + mGroupId);
                FacebookManager.getInstance().showAppInviteDialog((Activity) context, false, mGroupId, mGroupName);
            } else if (id == IdRes.invite_wechat_friends) {
                AppseeRecorder.logInviteWechat();
                // add for analytics
                AnalyticsLogger.getInstance().logEvent("invite_friends", "click_invite_wechat");
                // The helper may have been cleared by a detach, so it is recreated before checking
                // for WeChat; if WeChat is missing this branch does nothing further, whereas the
                // group-post branch shows a toast.
                initWechatHelper();
                if (this.wechatHelper.isWeChatInstalled()) {
                    TZLog.i(TAG, "invite wechat groupId = " + mGroupId);
                    wechatHelper.inviteWeChatFriendsWithBonus(false, mGroupId);
                }
            } else if (id == IdRes.invite_wechat_post_group) {
                AppseeRecorder.logInviteWechatGroup();
                // add for analytics
                AnalyticsLogger.getInstance().logEvent("invite_friends", "click_post_wechat");
                initWechatHelper();
                if (this.wechatHelper.isWeChatInstalled()) {
                    AnalyticsLogger.getInstance().logEventFull("weixin",
                            "weixin_post_start_by_invite_friend", null, 0L);
                    this.wechatHelper.postToGroup(false, false);
                } else {
                    Toast.makeText(this.context.getApplicationContext(),
                            getResources().getString(StringIds.no_app_found), Toast.LENGTH_LONG).show();
                }
            } else if (id == IdRes.invite_weibo_friends) {
                AppseeRecorder.logInviteWeibo();
                // add for analytics
                AnalyticsLogger.getInstance().logEvent("invite_friends", "click_invite_weibo");
                InviteUtil.shareToWeibo(false, (Activity) context);
            } else if (id == IdRes.invite_twitter) {
                AppseeRecorder.logInviteTwitter();
                // add for analytics
                AnalyticsLogger.getInstance().logEvent("invite_friends", "click_invite_twitter");
                InviteUtil.shareToTwitter(false, (Activity) context);

            } else if (id == IdRes.invite_qq_friends) {
                AppseeRecorder.logInviteQq();
                // add for analytics
                AnalyticsLogger.getInstance().logEvent("invite_friends", "click_invite_qq");
                InviteUtil.shareElraniaToQQ(false, (Activity) context);
            } else if (id == IdRes.invite_whatsapp_friends) {
                AppseeRecorder.logInviteWhatsapp();
                TZLog.i(TAG, "invite whatsapp groupId = " + mGroupId);
                // add for analytics
                AnalyticsLogger.getInstance().logEvent("invite_friends", "click_invite_whatsapp");
                InviteUtil.shareToWhatsAppWithParams((Activity) context, false, mGroupId, mGroupName);
            }

        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Releases the WeChat helper and the receiver and stops any pending timeout; if the view
        // is attached again, onAttachedToWindow and initWechatHelper rebuild them.
        if (wechatHelper != null) {
            wechatHelper.unregisterApp();
            wechatHelper = null;
        }

        if (intentFilter != null) {
            context.unregisterReceiver(inviteReceiver);
            intentFilter = null;
        }
        stopCreditTimer();
        super.onDetachedFromWindow();
    }

    public void setGroupIdForInvite(long groupId) {
        this.mGroupId = groupId;
    }

    public void setGroupNameForInvite(String groupName) {
        this.mGroupName = groupName;
    }

}
