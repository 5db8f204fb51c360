/*
 * Presents a post-call feedback dialog offering a store rating, an invite-credit flow and social
 * sharing rows. onCreate binds the rows to onClick and clears the per-day share flags in AppInfo
 * whose timestamps fall on a different calendar day than the dialog's creation. It then picks
 * which rows show and what their labels say, by locale and by those flags. onClick dispatches on
 * view id, and most actions end by dismissing the dialog, which also clears the static WeChat
 * helper. A successful Facebook share can record a ping time and set the monitor flag, and
 * canShareFacebook reads both back on the same day.
 */
package app.dialog2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.analytics.AnalyticsLogger;
import app.history.ui.DoneCallback;
import app.callhistory.db.CallHistoryDb;
import app.core.AppChannelConfig;
import app.core.AppInfo;
import app.core.MyProfileManager;
import app.facebook.FacebookManager;
import app.invite.InviteFriendUtil;
import app.invite.InviteUtil;
import app.resources.AppResources;
import app.util.LocalInfoPrefs;
import app.util.NetworkUtil;
import app.util.TimeUtils;
import app.util.ToastUtil;
import i.a.a.a.wechat.WxManager;

import java.util.Date;

import me.elrania.app.im.activity.InviteCreidtActivity;
import me.elrania.app.im.activity.MainElrania;
import me.elrania.app.im.datatype.DTShareElraniaToSocialCmd;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.log.TZLog;

public class CallQualityFeedbackDialog extends BaseDialog implements View.OnClickListener {

    /**
     * The constructor casts its context to this type, so passing a non-Activity context throws
     * ClassCastException there.
     */
    public Activity activity;

    public ImageView closeView;
    public LinearLayout appLayout;
    public LinearLayout inviteLayout;
    public LinearLayout facebookLayout;
    public LinearLayout weixinLayout;
    public LinearLayout weiboLayout;
    public LinearLayout twitterLayout;
    public LinearLayout qqLayout;

    /**
     * Creation time in epoch milliseconds. The same-day checks in onCreate, canShareWeixin and
     * canShareFacebook compare stored times against it, not against the time of the check.
     */
    public long startTime;
    /**
     * Static, but created again from the current dialog's activity for each share and cleared
     * when the dialog is dismissed.
     */
    public static WxManager shareHelper = null;

    public CallQualityFeedbackDialog(Context context, int theme) {
        super(context, theme);

        activity = (Activity)context;
        startTime = new Date().getTime();
    }

    /**
     * Replaces the static helper with one bound to this dialog's activity. It is called on every
     * WeChat click, so a helper from an earlier dialog is never reused.
     */
    public final void initShareHelper() {
        shareHelper = WxManager.create(activity);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == AppResources.IdRes.iv_close) {
            dismiss();
        } else if (id == AppResources.IdRes.ll_app) {
            dismiss();
            openMarket();
        } else if (id == AppResources.IdRes.ll_invite) {
            // This branch assumes the current activity is MainElrania; the cast throws otherwise.
            // With no current activity, nothing happens and the dialog stays open.
            final MainElrania mainActivity = (MainElrania)DTApplication.getInstance().getCurrentActivity();
            if (mainActivity != null) {
                // With no full name on the profile, the name prompt runs first. The dialog is
                // dismissed and the invite screen launched only from its onConfirmed callback.
                if (MyProfileManager.getMyProfile().getFullName().isEmpty()) {
                    InviteFriendUtil.showNameInputDialog(mainActivity, new DoneCallback() {
                        @Override
                        public void onConfirmed() {
                            dismiss();
                            InviteCreidtActivity.launch(mainActivity);
                        }
                    });
                } else {
                    dismiss();
                    InviteCreidtActivity.launch(mainActivity);
                }
            }
        } else if (id == AppResources.IdRes.ll_facebook) {
            // Without a network the click does nothing and the dialog stays open. Otherwise the
            // share starts and the dialog is dismissed at once, before the callback reports.
            if (NetworkUtil.checkNetwork(activity)) {
                final FacebookManager.ShareCallback callback = new FacebookManager.ShareCallback() {
                    @Override
                    public void onSuccess(String postId) {
                        String TAG = "CallQualityFeedbackAboveGoodDialog";

                        TZLog.i(TAG, "sharing via facebook succeed, post ID: " + postId);
                        ToastUtil.showToast(DTApplication.getInstance().getBaseContext(),
                                AppResources.StringIds.facebook_publish_succeed);

                        // Bookkeeping runs only when isDailyQuotaReached returns true. It stamps
                        // the ping time and sets the monitor flag, saving each, then reports the
                        // share to the server with today's date string. Together the stamp and the
                        // flag make canShareFacebook true for the rest of that calendar day.
                        if (InviteUtil.isDailyQuotaReached()) {
                            TZLog.i(TAG, "facebook post earn 2 credit...");
                            AppInfo.getInstance().setPingTime(new Date().getTime());
                            LocalInfoPrefs.saveLastPostFacebookTime();
                            AppInfo.getInstance().setMonitor(true);
                            LocalInfoPrefs.saveFacebookPost();

                            TpClient.getInstance().shareElraniaToSocial(
                                    new DTShareElraniaToSocialCmd(1, AppInfo.getInstance().getRegisterUrl(), CallHistoryDb.getTodayDateString()));

                        }
                    }

                    @Override
                    public void onError3(int errorCode, String errorMsg) {
                        TZLog.e("CallQualityFeedbackAboveGoodDialog", "sharing via facebook failed, code: " + errorCode + ", message: " + errorMsg);
                        ToastUtil.showToast(DTApplication.getInstance().getBaseContext(),
                                AppResources.StringIds.facebook_publish_failed);
                    }
                };

                FacebookManager.getInstance().shareInvite(callback, activity);
                dismiss();
            }
        } else if (id == AppResources.IdRes.ll_weixin) {
            // The helper is created even when WeChat is missing, and the dialog is dismissed
            // either way; posting and its analytics event happen only when WeChat is installed.
            initShareHelper();
            if (shareHelper.isWeChatInstalled()) {
                AnalyticsLogger.getInstance().logEventFull("weixin", "weixin_post_start_by_dialog", null, 0);
                shareHelper.postToGroup(false, true);
            }
            dismiss();
        } else if (id == AppResources.IdRes.ll_weibosina) {
            // Weibo, Twitter and QQ each hand off to InviteUtil with the activity and always
            // dismiss afterwards, whatever the share outcome.
            InviteUtil.shareToWeibo(true, activity);
            dismiss();
        } else if (id == AppResources.IdRes.ll_twitter) {
            InviteUtil.shareToTwitter(true, activity);
            dismiss();
        } else if (id == AppResources.IdRes.ll_qq) {
            InviteUtil.shareElraniaToQQ(true, activity);
            dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(AppResources.LayoutRes2.call_quality_feedback_above_good_dialog);

        closeView = (ImageView)findViewById(AppResources.IdRes.iv_close);
        appLayout = (LinearLayout)findViewById(AppResources.IdRes.ll_app);
        inviteLayout = (LinearLayout)findViewById(AppResources.IdRes.ll_invite);
        facebookLayout = (LinearLayout)findViewById(AppResources.IdRes.ll_facebook);
        weixinLayout = (LinearLayout)findViewById(AppResources.IdRes.ll_weixin);
        weiboLayout = (LinearLayout)findViewById(AppResources.IdRes.ll_weibosina);
        twitterLayout = (LinearLayout)findViewById(AppResources.IdRes.ll_twitter);
        qqLayout = (LinearLayout)findViewById(AppResources.IdRes.ll_qq);

        closeView.setOnClickListener(this);
        appLayout.setOnClickListener(this);
        inviteLayout.setOnClickListener(this);
        facebookLayout.setOnClickListener(this);
        weixinLayout.setOnClickListener(this);
        qqLayout.setOnClickListener(this);
        weiboLayout.setOnClickListener(this);
        twitterLayout.setOnClickListener(this);

        // A ping time on another calendar day than startTime marks the Facebook flag as stale, so
        // the flag is cleared and saved before the labels below are chosen.
        if (!TimeUtils.isSameCalendarDay(AppInfo.getInstance().getPingTime(), startTime)) {
            AppInfo.getInstance().setMonitor(false);
            LocalInfoPrefs.saveFacebookPost();
        }

        // The same daily reset for the WeChat side: a last sync time from another day clears the
        // sound-on flag, saved through saveWexinPost.
        if (!TimeUtils.isSameCalendarDay(AppInfo.getInstance().getLastSyncTime(), startTime)) {
            AppInfo.getInstance().setSoundOn(false);
            LocalInfoPrefs.saveWexinPost();
        }

        TZLog.d("CallQualityFeedbackAboveGoodDialog", "check visibility");
        // Outside the CN locale the Facebook and Twitter rows are shown; otherwise the WeChat, QQ
        // and Weibo rows are. Each shown row's label depends on its own flag check or cooldown
        // check.
        if (AppInfo.getInstance().isNotCnLocale()) {
            TZLog.d("CallQualityFeedbackAboveGoodDialog", "check visibility002");
            facebookLayout.setVisibility(View.VISIBLE);
            twitterLayout.setVisibility(View.VISIBLE);
            weixinLayout.setVisibility(View.GONE);
            qqLayout.setVisibility(View.GONE);
            weiboLayout.setVisibility(View.GONE);

            TextView text = (TextView) findViewById(AppResources.IdRes.tv_facebook);
            // True only when the monitor flag is set and the ping time falls on the same calendar
            // day as startTime.
            if (canShareFacebook()) {
                text.setText(DTApplication.getInstance().getString(AppResources.StringIds.call_quality_feedback_above_good_one_day));
            } else {
                text.setText(activity.getString(AppResources.StringIds.call_quality_feedback_above_good_facebook_detail));
            }

            text = (TextView) findViewById(AppResources.IdRes.tv_twitter);
            // Each share row has its own cooldown id: 2 here for Twitter, 1 for Weibo and 3 for QQ
            // below.
            if (InviteUtil.isShareCooldownOver(2)) {
                text.setText(DTApplication.getInstance().getString(AppResources.StringIds.call_quality_feedback_above_good_weixin_detail));
            } else {
                text.setText(activity.getString(AppResources.StringIds.call_quality_feedback_above_good_one_day));
            }
        } else {
            TZLog.d("CallQualityFeedbackAboveGoodDialog", "check visibility001");
            facebookLayout.setVisibility(View.GONE);
            twitterLayout.setVisibility(View.GONE);
            weixinLayout.setVisibility(View.VISIBLE);
            qqLayout.setVisibility(View.VISIBLE);
            weiboLayout.setVisibility(View.VISIBLE);

            TextView text = (TextView) findViewById(AppResources.IdRes.tv_weixin);
            if (canShareWeixin()) {
                text.setText(DTApplication.getInstance().getString(AppResources.StringIds.call_quality_feedback_above_good_one_day));
            } else {
                text.setText(activity.getString(AppResources.StringIds.call_quality_feedback_above_good_weixin_detail));
            }

            // Weibo sina
            text = (TextView) findViewById(AppResources.IdRes.tv_weibo_sian);
            if (InviteUtil.isShareCooldownOver(1)) {
                text.setText(DTApplication.getInstance().getString(AppResources.StringIds.call_quality_feedback_above_good_weixin_detail));
            } else {
                text.setText(activity.getString(AppResources.StringIds.call_quality_feedback_above_good_one_day));
            }

            // QQ
            text = (TextView) findViewById(AppResources.IdRes.tv_qq_tip);
            if (InviteUtil.isShareCooldownOver(3)) {
                text.setText(DTApplication.getInstance().getString(AppResources.StringIds.call_quality_feedback_above_good_weixin_detail));
            } else {
                text.setText(activity.getString(AppResources.StringIds.call_quality_feedback_above_good_one_day));
            }
        }

        // This runs after either branch, so the WeChat, QQ and Weibo rows always end hidden,
        // although the CN branch still sets their labels.
        weixinLayout.setVisibility(View.GONE);
        qqLayout.setVisibility(View.GONE);
        weiboLayout.setVisibility(View.GONE);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears whatever toast ToastUtil is currently tracking whenever the dialog stops.
        ToastUtil.clearCurrentToast();
    }

    /**
     * Both conditions must hold. A flag left set from an earlier day still yields false, because
     * the last sync time fails the same-day test against startTime.
     */
    public final boolean canShareWeixin() {
        return AppInfo.getInstance().getSoundOn() && TimeUtils.isSameCalendarDay(
                AppInfo.getInstance().getLastSyncTime(), startTime);
    }

    public final boolean canShareFacebook() {
        return AppInfo.getInstance().getMonitor() && TimeUtils.isSameCalendarDay(
                AppInfo.getInstance().getPingTime(), startTime);
    }

    /**
     * A non-empty channel rate URL is used; a null or empty one falls back to the store details
     * URI. Any exception, including having no app for the URI, is swallowed, so the click can end
     * with nothing opened.
     */
    public final void openMarket() {
        try {
            Uri uri = null;
            String rateUrl = AppChannelConfig.getRateUrl();
            if (rateUrl != null && !rateUrl.isEmpty()) {
                uri = Uri.parse(AppChannelConfig.getRateUrl());
            } else {
                uri = Uri.parse("market://details?id=com.example.app");
            }

            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(goToMarket);
        } catch (Exception exception) {
            // ignore it
        }
    }

    /**
     * Runs on every dismissal, including those that follow share clicks, so the static helper no
     * longer refers to this dialog's activity afterwards.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        shareHelper = null;
    }
}
