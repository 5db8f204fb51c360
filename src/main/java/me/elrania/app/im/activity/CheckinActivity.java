/*
 * Runs the daily check-in screen: shows the user's star level, balance and a scrolling ranking,
 * sends the check-in request and reacts to its result. onCreate binds the views with findViews and
 * only then fills them with setupViews, starts the rank request and registers a broadcast
 * receiver, a MediabrixManager listener and an EventBus subscription, all of which onDestroy
 * undoes. After a check-in the result drives three things in turn: the level-change dialog, the
 * coupon or no-coupon panel, and an ad chain. When one ad source fails, the chain moves on through
 * a feed banner, an interstitial, a native interstitial and an offer-wall tip, ending with a VPN
 * tip. Level, level direction and the pending tip flag live in CheckinManager and are read again
 * each time the screen is built.
 */
package me.elrania.app.im.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ads.config.AdInstanceConfiguration;
import app.resources.R;
import app.ads.AdManager;
import app.ads.AdStrategyListener;
import app.ads.MediabrixManager;
import app.ads.WatchVideoController;
import app.analytics.AnalyticsLogger;
import app.callhistory.db.CallHistoryDb;
import app.core.AppConfig;
import app.core.AppInfo;
import app.checkin.CheckinPushManager;
import app.checkin.CouponBonusListWrapper;
import app.checkin.CouponManager;
import app.dialog2.CheckinAdDialog;
import app.dialog2.CheckinLevelChangeDialog;
import app.dialog2.CheckinLevelDialog;
import app.dialog2.CheckinLevelPopDialog;
import app.dialog2.OfferTipDialog;
import app.event.AdLoadingDismissEvent;
import app.event.AdPlayedEvent;
import app.data.setting.CheckinLevelEvent;
import app.event.ShareCancelledEvent;
import app.event.ShareCompletedEvent;
import app.facebook.FacebookManager;
import app.invite.InviteUtil;
import app.telos.galderia.GaldeRiaHelper;
import app.lorvilor.OfferTipManager;
import app.util.BroadcastActions;
import app.util.CallRatesUtil;
import app.checkin.CheckinManager;
import app.util.LocalInfoPrefs;
import app.util.NetworkUtil;
import app.util.TimeUtils;
import app.util.ToastUtil;
import i.a.a.a.wechat.WxManager;

import java.util.ArrayList;
import java.util.Date;

import me.elrania.app.im.ad.AdConfig;
import me.elrania.app.im.adinterface.NativeAd;
import me.elrania.app.im.adinterface.NativeAdEventListener;
import me.elrania.app.im.datatype.DTGetDoDailyCheckinResponse;
import me.elrania.app.im.datatype.DTShareElraniaToSocialCmd;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.lorvilor.DTLorviLorObject;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.DTSystemContext;
import me.elrania.app.im.util.VPNChecker;
import me.elrania.app.im.view.AlwaysMarqueeTextView;
import me.syvovik.app.im.datatype.DTCouponType;
import me.syvovik.app.im.datatype.DTGetDailyCheckinUserInfoResponse;
import me.syvovik.app.im.datatype.DailyCheckinUserInfo;
import me.syvovik.app.im.datatype.OfferTip;
import me.syvovik.app.im.datatype.UserCheckinLevelInfo;
import me.elrania.app.im.datatype.UserCheckinWindow;
import me.syvovik.app.im.log.TZLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Activity that also listens to MediabrixManager, so that when a video ad is dismissed or
 * unavailable it falls back to other ad types through showFallbackAd.
 */
public class CheckinActivity extends DTActivity implements View.OnClickListener, MediabrixManager.MediabrixListener {

    public LinearLayout mainLayout;
    public ImageView starOne;
    public ImageView starTwo;
    public ImageView starThree;
    public AlwaysMarqueeTextView rankTextView;
    public LinearLayout couponLayout;
    public LinearLayout backLayout;
    public LinearLayout levelLayout;
    public LinearLayout checkinButton;
    public TextView levelUpgradeTip;
    public TextView levelLostTip;
    public TextView levelUserText;
    public ImageView starOneTip;
    public ImageView starTwoTip;
    public ImageView starThreeTip;
    public RelativeLayout titleBarTip;
    public TextView detailHintText;
    public TextView accountBalanceText;
    public LinearLayout couponLayoutType1;
    public LinearLayout couponLayoutType2;
    public TextView couponTextType1;
    public TextView couponTextType2;
    public LinearLayout getCreditsApp1Layout;
    public LinearLayout getCreditsApp2Layout;
    public TextView couponTip;
    public ImageView watchVideoImage;
    public TextView app1Text;
    public TextView app2Text;

    public CheckBox remindCheckBox;
    public LinearLayout buttonRemindLayout;

    public CheckinAdDialog loadingDialog;

    /**
     * Set once handleLevelChange shows the level-change dialog and never cleared in this class;
     * while true, the post-check-in ad flow in doCheckin is skipped so the two dialogs do not
     * stack.
     */
    public boolean levelDialogShown = false;

    /**
     * Created lazily by showOfferWallTip and added to OfferTipManager; onDestroy removes it and
     * nulls it so the manager stops calling into a destroyed activity.
     */
    public OfferTipManager.TipListener tipListener = null;

    /**
     * Refreshes the balance text whenever a CHECKIN_REFRESH broadcast arrives; it is registered in
     * onCreate with a filter for only that action and unregistered in onDestroy.
     */
    public BroadcastReceiver checkinReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // The filter admits only CHECKIN_REFRESH, but the action is still compared before the
            // balance is updated.
            if (intent.getAction().equals(BroadcastActions.CHECKIN_REFRESH)) {
                updateBalance();
            }
        }

    };

    /**
     * Main-thread handler used only to hide the level tip banner after a delay.
     */
    public Handler handler = new Handler();
    public Runnable hideTipRunnable = new Runnable() {

        @Override
        public void run() {
            // Hides the title-bar tip without removing it, so the layout keeps its space.
            titleBarTip.setVisibility(View.INVISIBLE);
        }

    };
    /**
     * Stays null until showNoCouponView first inflates the no-coupon layout; after that, being
     * non-null means the layout is already in mainLayout and must not be inflated again.
     */
    public LinearLayout shareLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The content view must be set before findViews, because every view field is looked up
        // from it.
        setContentView(R.layout.activity_checkin);

        onActivityChanged(this);

        // Stores this activity in the shared field used by the ad and VPN callbacks; onDestroy
        // sets it back to null, which the interstitial fallback checks.
        activity = this;

        findViews();
        // setupViews reads the fields bound by findViews, so these two calls must stay in this
        // order.
        setupViews();
        loadRankInfo();

        IntentFilter statusIntentFilter = new IntentFilter(BroadcastActions.CHECKIN_REFRESH);
        registerReceiver(checkinReceiver, statusIntentFilter);

        // The listener is set before loadViews so that callbacks from the load reach onShowViews
        // and onAdDismissed.
        MediabrixManager.getSharedManager().setListener(this);
        // Views are preloaded only when the network type reported by DTSystemContext equals 16 and
        // AdConfig allows this ad for the check-in list.
        if (DTSystemContext.getNetworkType() == 16 && AdConfig.getInstance().canShowMediabrixAd(AdConfig.VIDEOLISTTYPE.CHECK_IN)) {
            AnalyticsLogger.getInstance().logEventWithDetails("get_credits", "mediabrix_load_views_checkin", null, 0);
            MediabrixManager.getSharedManager().loadViews(this);
        }
        OfferTipManager.getInstance().loadOfferTips();
        AdManager.getInstance().resetNativeAd(this);
        // Registers the @Subscribe handlers below; the matching unregister is the last step of
        // onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {

        // The receiver registered in onCreate must be unregistered here, otherwise the system
        // reports a leaked receiver.
        unregisterReceiver(checkinReceiver);
        super.onDestroy();
        // Drops the callbacks handed to CheckinManager by doCheckin and loadRankInfo, along with
        // the MediabrixManager listener set in onCreate.
        app.checkin.CheckinManager.clearCheckinCallback();
        app.checkin.CheckinManager.clearUserInfoCallback();
        MediabrixManager.getSharedManager().setListener(null);

        activity = null;
        AdManager.getInstance().clearInterstitialCallback();
        if (this.tipListener != null) {
            OfferTipManager.getInstance().removeListener(this.tipListener);
            this.tipListener = null;
        }

        if (AdManager.getInstance().getNativeAd() != null) {
            AdManager.getInstance().getNativeAd().setNativeAdFetchListener(null);
        }

        // Closes any ad loading dialog still on screen and removes the delayed watch-video
        // runnable queued on messageHandler by showAdLoadingDialog.
        dismissLoadingDialog();
        messageHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(CheckinActivity.this);
    }

    /**
     * Asks CheckinManager for check-in statistics and shows them in the marquee; a null response
     * leaves the rank text invisible as set in setupViews.
     */
    public final void loadRankInfo() {

        app.checkin.CheckinManager.requestUserInfo(new app.checkin.CheckinManager.UserInfoCallback()
        {

            @Override
            public void onResponse(DTGetDailyCheckinUserInfoResponse resp) {

              if (resp != null) {
                setBottomRankText(resp);
              }
            }
        });
    }

    /**
     * Sets the first visible state: coupons hidden, rank hidden until loadRankInfo answers, then
     * stars, first-run state, level tips and balance, all read from CheckinManager and AppInfo.
     */
    public final void setupViews() {

        couponLayout.setVisibility(View.GONE);
        rankTextView.setVisibility(View.INVISIBLE);
        updateStars();
        checkFirstTimeState();
        showLevelTips();
        updateBalance();

        // In the China region the link texts underlined by findViews are replaced with region
        // strings and the video icon is swapped.
        if (AppInfo.getInstance().isChinaRegion()) {
            watchVideoImage.setImageResource(R.drawable.icon_checkin_app);
            String appTextUnderLine1 = "<u>" + getResources().getString(R.string.checkin_app1_china) + "</u>";
            app1Text.setText(Html.fromHtml(appTextUnderLine1));
            String appTextUnderLine2 = "<u>" + getResources().getString(R.string.checkin_app2_china) + "</u>";
            app2Text.setText(Html.fromHtml(appTextUnderLine2));
        }
    }

    /**
     * Marks the first-time flag when the user is still at level 0 and the flag is not yet set,
     * then opens the reward pop-up if CheckinManager asks for it.
     */
    public final void checkFirstTimeState() {

        int level = CheckinManager.getLevel();
        boolean showRewardDialog = CheckinManager.shouldShowPopDialog();
        boolean firstTimeFlag = CheckinManager.hasFirstTimeFlag();
        if (level == 0 && !firstTimeFlag) {
            CheckinManager.setFirstTimeFlag(true);
        }
        if (showRewardDialog) {
            showRewardDialog();
        }
    }

    public final void showRewardDialog() {

        CheckinLevelPopDialog checkInLvlPopDialog = new CheckinLevelPopDialog(this, R.style.mydialog);
        checkInLvlPopDialog.show();
    }

    /**
     * Reads the current volume from AppInfo, clamps negative values to 0 so no negative balance is
     * shown, and formats it with the balance suffix string.
     */
    public final void updateBalance() {

        float volume = AppInfo.getInstance().computeVolume();
        if (volume < 0) {
            volume = 0;
        }

        String formatUnits = CallRatesUtil.formatUnits(volume);
        accountBalanceText.setText(formatUnits + " " + getString(R.string.checkin_acount_blance_number));
    }

    /**
     * Shows the level-change banner only once per pending tip: the pending flag is cleared at the
     * end, so a later rebuild of the screen does not show it again.
     */
    public final void showLevelTips() {

        int level = CheckinManager.getLevel();
        int changeDirection = CheckinManager.getLevelChangeDirection();
        boolean pendingTip = CheckinManager.hasPendingLevelTip();
        if (!pendingTip) {
            return;
        }

        // Direction 1 shows the upgrade text and -1 the lost text; any other value shows neither,
        // but the user text and stars below are still shown.
        if (changeDirection == 1 && pendingTip) {
            //level up
            levelUpgradeTip.setVisibility(View.VISIBLE);
        } else if (changeDirection == -1 && pendingTip) {
            //level down
            levelLostTip.setVisibility(View.VISIBLE);
        }
        levelUserText.setVisibility(View.VISIBLE);

        // One tip star per level, for levels 1 to 3; for any other level no tip star is made
        // visible.
        if (level == 1) {
            starOneTip.setVisibility(View.VISIBLE);
        } else if (level == 2) {
            starOneTip.setVisibility(View.VISIBLE);
            starTwoTip.setVisibility(View.VISIBLE);
        } else if (level == 3) {
            starOneTip.setVisibility(View.VISIBLE);
            starTwoTip.setVisibility(View.VISIBLE);
            starThreeTip.setVisibility(View.VISIBLE);
        }
        CheckinManager.setPendingLevelTip(false);

        // Hides the banner 5000 ms later through hideTipRunnable.
        handler.postDelayed(hideTipRunnable, 5000);
    }

    /**
     * Resets all three stars to the empty icon first, so that a level drop also clears stars that
     * were filled before; then fills as many stars as the level, e.g. level 2 fills the first two
     * and leaves the third empty.
     */
    public final void updateStars() {

        int level = CheckinManager.getLevel();

        starOne.setImageResource(R.drawable.icon_star_tip_no);
        starTwo.setImageResource(R.drawable.icon_star_tip_no);
        starThree.setImageResource(R.drawable.icon_star_tip_no);
        // A level outside 1 to 3 leaves all three stars empty.
        if (level == 1) {
            starOne.setImageResource(R.drawable.icon_star_tip);
        } else if (level == 2) {
            starOne.setImageResource(R.drawable.icon_star_tip);
            starTwo.setImageResource(R.drawable.icon_star_tip);
        } else if (level == 3) {
            starOne.setImageResource(R.drawable.icon_star_tip);
            starTwo.setImageResource(R.drawable.icon_star_tip);
            starThree.setImageResource(R.drawable.icon_star_tip);
        }
    }

    public final void findViews() {

        mainLayout = (LinearLayout) findViewById(R.id.checkin_main_linearlayout);
        starOne = (ImageView) findViewById(R.id.star_one);
        starTwo = (ImageView) findViewById(R.id.star_two);
        starThree = (ImageView) findViewById(R.id.star_three);
        rankTextView = (AlwaysMarqueeTextView) findViewById(R.id.checkin_rank);
        couponLayout = (LinearLayout) findViewById(R.id.checkin_coupon_layout);
        backLayout = (LinearLayout) findViewById(R.id.checkin_back);
        checkinButton = (LinearLayout) findViewById(R.id.checkin_button);
        levelLayout = (LinearLayout) findViewById(R.id.checkin_lvl);
        levelUpgradeTip = (TextView) findViewById(R.id.checkin_lvl_upgrade_tip);
        levelLostTip = (TextView) findViewById(R.id.checkin_lvl_lost_tip);
        levelUserText = (TextView) findViewById(R.id.checkin_level_user);
        starOneTip = (ImageView) findViewById(R.id.star_one_tip);
        starTwoTip = (ImageView) findViewById(R.id.star_two_tip);
        starThreeTip = (ImageView) findViewById(R.id.star_three_tip);
        titleBarTip = (RelativeLayout) findViewById(R.id.checkin_titlebar_tip);
        detailHintText = (TextView) findViewById(R.id.checkin_detailhint);
        accountBalanceText = (TextView) findViewById(R.id.checkin_account_blance);
        buttonRemindLayout = (LinearLayout) findViewById(R.id.checkin_button_remind_layout);
        couponLayoutType1 = (LinearLayout) findViewById(R.id.checkin_coupon_layout_type1);
        couponLayoutType2 = (LinearLayout) findViewById(R.id.checkin_coupon_layout_type2);
        couponTextType1 = (TextView) findViewById(R.id.checkin_coupon_text_type1);
        couponTextType2 = (TextView) findViewById(R.id.checkin_coupon_text_type2);
        getCreditsApp1Layout = (LinearLayout) findViewById(R.id.checkin_getcredits_app1);
        getCreditsApp2Layout = (LinearLayout) findViewById(R.id.checkin_getcredits_app2);
        couponTip = (TextView) findViewById(R.id.checkin_coupon_tip);
        watchVideoImage = (ImageView) findViewById(R.id.checkin_watchvidio_imageview);
        remindCheckBox = (CheckBox) findViewById(R.id.checkin_remind_checkbox);
        app1Text = (TextView) findViewById(R.id.checkin_textview_app1);
        app2Text = (TextView) findViewById(R.id.checkin_textview_app2);
        // Wraps the link labels in u tags and renders them with Html.fromHtml to show them
        // underlined; setupViews may replace them for the China region.
        String appTextUnderLine1 = "<u>" + getResources().getString(R.string.checkin_app1) + "</u>";
        app1Text.setText(Html.fromHtml(appTextUnderLine1));
        String appTextUnderLine2 = "<u>" + getResources().getString(R.string.checkin_app2) + "</u>";
        app2Text.setText(Html.fromHtml(appTextUnderLine2));


        checkinButton.setOnClickListener(this);
        levelLayout.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        getCreditsApp1Layout.setOnClickListener(this);
        getCreditsApp2Layout.setOnClickListener(this);
        couponLayoutType1.setOnClickListener(this);
        couponLayoutType2.setOnClickListener(this);

        // On the first visit the reminder defaults to on and is saved, and the first-visit flag is
        // cleared; on later visits the box reflects the stored setting.
        if (LocalInfoPrefs.isFirstTimeShowCheckin()) {
            remindCheckBox.setChecked(true);
            app.checkin.CheckinManager.setRemindCheckin(true);
            LocalInfoPrefs.saveFirstTimeShowCheckin(false);
        } else {
            remindCheckBox.setChecked(app.checkin.CheckinManager.isAutoRemind());
        }
        // The listener is attached after the initial setChecked, so setting the starting state
        // neither saves the setting again nor logs a click event.
        remindCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                app.checkin.CheckinManager.setRemindCheckin(isChecked);
                AnalyticsLogger.getInstance().logEventWithDetails("get_credits", "get_credits_checkin_click_remindme", "boolean:" + isChecked, 0);
            }
        });
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.checkin_back) {
            closePage();
        } else if (id == R.id.checkin_button) {
            // With no network the check-in tap is ignored and no request or wait dialog is
            // started.
            if (NetworkUtil.isNetworkAvailable(this)) {
                doCheckin();
            }
        } else if (id == R.id.checkin_lvl) {
            openLevelDialog();
        } else if (id == R.id.checkin_getcredits_app1) {
            onWatchVideoClick();
        } else if (id == R.id.checkin_getcredits_app2) {
            onOfferWallClick();
        } else if (id == R.id.checkin_coupon_layout_type1) {
            openVideoCoupon();
        } else if (id == R.id.checkin_coupon_layout_type2) {
            openOfferWallCoupon();
        }
    }

    /**
     * China region opens offer wall id 15 through AdManager; elsewhere it starts LorvilorActivity.
     */
    public final void openOfferWallCoupon() {
        if (AppInfo.getInstance().isChinaRegion()) {
            AdManager.getInstance().showSpecificOfferWall(15, this);
        } else {
            Intent intent = new Intent(this, LorvilorActivity.class);
            startActivity(intent);
        }
    }

    public final void openVideoCoupon() {
        GaldeRiaHelper.openCreditsPage(this, null, 0, null, null);
    }

    /**
     * Unlike openOfferWallCoupon, the China branch resets the default offer weights and opens the
     * general offer wall rather than a specific one.
     */
    public final void onOfferWallClick() {
        if (AppInfo.getInstance().isChinaRegion()) {
            AdManager.getInstance().resetDefaultOfferWeights();
            AdManager.getInstance().showOfferWall(this);
        } else {
            Intent intent = new Intent(this, LorvilorActivity.class);
            startActivity(intent);
        }
    }

    public final void onWatchVideoClick() {
        if (AppInfo.getInstance().isChinaRegion()) {
            AdManager.getInstance().showSpecificOfferWall(15, this);
        } else {
            GaldeRiaHelper.openSecretaryWatch(this, -1, "secretary_watch_vedio");
        }
    }

    public final void openLevelDialog() {

        showLevelDialog();
    }

    public final void showLevelDialog() {

        CheckinLevelDialog checkinLvlDialog = new CheckinLevelDialog(CheckinActivity.this, R.style.mydialog);
        checkinLvlDialog.show();
    }

    public final void closePage() {

        finish();
    }

    /**
     * Logs the tap with weekday and minute of day, shows a 15-second wait dialog whose timeout
     * toasts a network error, then sends the check-in through CheckinManager.
     */
    public final void doCheckin() {

            AnalyticsLogger.getInstance().logEventWithDetails("get_credits", "get_credits_checkin_click_checkin", "weekday:" + CheckinPushManager.getInstance().getDayOfWeek(), CheckinPushManager.getInstance().getNowMinutes());
            showTimedDialogSimple(15000, R.string.wait, new DTActivity.TimeoutListener() {

                        @Override
                        public void onTimeout() {

                            Toast.makeText(CheckinActivity.this, R.string.network_error_title, Toast.LENGTH_LONG).show();
                        }
                    });
            app.checkin.CheckinManager.doCheckinWithCallback(0, new app.checkin.CheckinManager.CheckinCallback()
                {

                        @Override
                        public void onResponse(DTGetDoDailyCheckinResponse resp) {

                            // A null response is only logged; the method returns before
                            // cancelPendingDialog, so the wait dialog runs until its 15-second
                            // timeout.
                            if (resp == null) {
                                TZLog.e("CheckinActivity", "checkin response is null");
                                return;
                            }

                            // A duplicated check-in only shows the repeat text; a new one shows
                            // the reward, stores the current time in AppInfo and may change the
                            // level.
                            if (resp.bDuplicated) {
                                showRepeatResult();
                            } else {
                                showCheckinResult(resp.rewardCredits);

                                AppInfo.getInstance().setTimeoutMs(new Date().getTime());

                                handleLevelChange(resp);
                            }
                            // Coupons are shown for both new and duplicated check-ins; the flag
                            // only changes the text shown when there are none.
                            showCoupons(resp.coupons, resp.bDuplicated);

                            buttonRemindLayout.setVisibility(View.GONE);

                            // The wait dialog is closed only after the result views are updated.
                            cancelPendingDialog();
                            if (!levelDialogShown) {

                                DTActivity activity = DTApplication.getInstance().getDtActivity();
                                // The ad step needs a foreground DTActivity from DTApplication;
                                // when the app is in the background the flow stops here.
                                if (activity == null || DTApplication.getInstance().isInBackground()) {
                                    return;
                                }
                                boolean adShown = AdManager.getInstance().showFeedBannerOffer(1, activity);
                                if (!adShown) {
                                    String message = DTApplication.getInstance().getString(R.string.load_ads_message_one);
                                    // The loading dialog message depends on whether credits were
                                    // earned: load_ads_message when rewardCredits is above 0,
                                    // load_ads_message_one otherwise.
                                    if (resp.rewardCredits > 0) {
                                        message = DTApplication.getInstance().getString(R.string.load_ads_message);
                                    }
                                    showAdLoadingDialog(message);
                                } else {
                                    TZLog.i("CheckinActivity", "show inhouse ad in checkin  feed first");
                                }
                            }
                        }
                    });

    }

    /**
     * Shows the ad loading dialog at once and starts the watch-video flow 5000 ms later on
     * messageHandler, so onDestroy can cancel it by clearing that handler.
     */
    public void showAdLoadingDialog(final String message) {
        showLoadingDialog(20, message);
        messageHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                WatchVideoController.getInstance().showWatchVideoFlow(CheckinActivity.this, 31, new AdStrategyListener() {

                    @Override
                    public void onAdStartLoading(AdInstanceConfiguration adConfig) {

                    }

                    @Override
                    public void onAdShowing(AdInstanceConfiguration adConfig) {
                        // The loading dialog is closed as soon as an ad is on screen.
                        dismissLoadingDialog();
                    }

                    @Override
                    public void onAdPlayError(AdInstanceConfiguration adConfig) {
                    }

                    @Override
                    public void onAdLoadError(AdInstanceConfiguration adConfig) {
                    }

                    @Override
                    public void onAdComplete(AdInstanceConfiguration adConfig) {
                    }

                    @Override
                    public void onAdClosed(AdInstanceConfiguration adConfig) {
                    }

                    @Override
                    public void onAdClick(AdInstanceConfiguration adConfig) {
                    }

                    @Override
                    public void onAdCached(AdInstanceConfiguration adConfig) {
                    }

                    @Override
                    public void onAdAllStartLoading() {
                    }

                    @Override
                    public void onAdAllFailed() {
                        // dismissLoadingDialog does nothing when the dialog exists but is not
                        // showing, so the extra check still dismisses it in that case.
                        dismissLoadingDialog();
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }
                });
            }
        }, 5000);
    }

    /**
     * Replaces loadingDialog with a new CheckinAdDialog for the given ad id; a dialog already held
     * in the field is not dismissed first.
     */
    public final void showLoadingDialog(int adId, String message) {

        loadingDialog = new CheckinAdDialog(CheckinActivity.this, R.style.mydialog,
                adId, message);
        loadingDialog.show();
    }

    /**
     * Dismisses and forgets the dialog only when it is showing; a dialog that is not showing is
     * left in the field.
     */
    public final void dismissLoadingDialog() {
        Dialog dialog = loadingDialog;
        if (dialog != null && dialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Saves the new level and its direction to CheckinManager when the server reports a level
     * change, then decides whether the level-change dialog should open.
     */
    public final void handleLevelChange(DTGetDoDailyCheckinResponse resp) {

        UserCheckinLevelInfo checkinLevelInfo = resp.checkinLevelInfo;
        boolean levelChange = checkinLevelInfo.levelChangeTriggered;
        int level = checkinLevelInfo.level;
        int oldLevel = checkinLevelInfo.lastLevel;
        UserCheckinWindow userCheckinWindow = resp.checkinWindow;
        boolean isLastDay = userCheckinWindow.isLastCheckin;
        int checkinTime = userCheckinWindow.checkinTimes;
        int upgradeCheckinTime = checkinLevelInfo.upgradeMinCheckinTimes;
        int stayCheckinTime = checkinLevelInfo.keepMinCheckinTimes;
        if (levelChange) {
            CheckinManager.setLevel(level);

            // Any change that is not an increase counts as a drop, so direction -1 is stored;
            // showLevelTips reads this value on a later visit.
            if (level > oldLevel) {
                //level up
                CheckinManager.setLevelChangeDirection(1);
            } else {
                //level down
                CheckinManager.setLevelChangeDirection(-1);
            }
            updateStars();
        }

        // The dialog opens on a level change; on the last day of the window when level is below 3
        // and check-ins exactly equal the upgrade minimum, e.g. level 2 with 5 of 5 needed; or on
        // the last day at level 1 when check-ins fall short of the keep minimum.
        if (levelChange
            || isLastDay && level < 3 && checkinTime == upgradeCheckinTime
            || level == 1 && checkinTime < stayCheckinTime && isLastDay
            ) {
            // Setting this flag stops doCheckin from starting the ad flow after the dialog opens.
            levelDialogShown = true;
            cancelPendingDialog();
            CheckinLevelChangeDialog dialog = new CheckinLevelChangeDialog(
                    CheckinActivity.this, R.style.mydialog, resp);
            dialog.show();
        }
    }

    public void showCheckinResult(int rewardCredits) {

        // Passes the reward count as a string into the result format string.
        detailHintText.setText(getString(R.string.checkin_result_ok, ""+rewardCredits));
    }

    public final void showRepeatResult() {

        detailHintText.setText(getString(R.string.checkin_result_repeat));
    }

    /**
     * Fills the two coupon slots from the response: basic coupons go to slot 1 and ad bonus
     * coupons to slot 2. When neither slot is filled, the no-coupon panel is shown instead.
     */
    public void showCoupons(ArrayList<DTCouponType> couponsArray, boolean isDuplicated) {

        if (couponsArray == null || couponsArray.size() <= 0) {
            showNoCouponView(isDuplicated);
            return;
        }
        // Both slots are hidden first so that only coupons accepted in this call become visible.
        couponLayoutType1.setVisibility(View.GONE);
        couponLayoutType2.setVisibility(View.GONE);
        int showNum = 0;
        for (DTCouponType couponType : couponsArray) {
            // Stamps each coupon with the time it was received, before its type is checked.
            couponType.getTimeLong = System.currentTimeMillis();
            boolean isBasic = "coupon_basic".equals(couponType.schema);
            boolean isAdBonus = "coupon_ad_bonus".equals(couponType.schema);
            if (isBasic && couponType.canUse()) {
                CouponBonusListWrapper wrapper = (CouponBonusListWrapper) CouponManager.parseCoupon(couponType);
                String couponTextStr = wrapper.toString();
                if (couponTextStr.length() > 0) {
                    // Newlines from the coupon text become br tags, because Html.fromHtml would
                    // otherwise collapse them.
                    couponTextStr = couponTextStr.replaceAll("\n", "<br>");
                    couponTextType1.setText(Html.fromHtml(couponTextStr));
                    showNum = showNum + 1;
                    couponLayoutType1.setVisibility(View.VISIBLE);
                    // Lifetime is rounded up to whole hours: 24 or more shows the one-day text,
                    // while e.g. 5 hours puts "5" into the purchase-special format.
                    if (TimeUtils.toHoursCeil(couponType.lifeTime) >= 24) {
                        couponTip.setText(R.string.more_get_credits_purchase_special_for_one_day);
                    } else {
                        couponTip.setText(String.format(getString(R.string.more_get_credits_purchase_special), String.valueOf(TimeUtils.toHoursCeil(couponType.lifeTime))));
                    }
                }
            } else if (isAdBonus && couponType.canUse()) {
                String adBonus = (String) CouponManager.parseCoupon(couponType);
                if (adBonus != null) {
                    try {
                        // The bonus string is a fraction: "0.25" becomes 25%, and the int cast
                        // truncates, so "0.155" gives 15%. A string that does not parse is logged
                        // and that slot stays hidden.
                        float adBonusPercent = Float.parseFloat(adBonus);
                        int add_credits_percent = (int)(adBonusPercent * 100);
                        couponTextType2.setText(getString(R.string.checkin_checkin_coupon_extra_credits2, add_credits_percent + "%"));
                        showNum = showNum + 1;
                        couponLayoutType2.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        TZLog.e("CheckinActivity", "error when handle ad coupon: Exception:" + e.toString());
                    }
                }
            }
        }

        // showNum counts the slots actually filled; coupons that cannot be used or have empty text
        // leave it at 0, and then the no-coupon panel is used.
        if (showNum > 0) {
            couponLayout.setVisibility(View.VISIBLE);
        } else {
            showNoCouponView(isDuplicated);
        }
    }

    /**
     * Adds the invite and share panel under the main layout, choosing which share entry stays
     * visible from the invite quotas and the region.
     */
    public void showNoCouponView(boolean isDuplicated) {
        if (isDuplicated) {
            detailHintText.setText(getString(R.string.checkin_result_nocoupon));
        }

        // With a root given, inflate attaches the layout and returns mainLayout, so both branches
        // search mainLayout; the null check only stops a second copy being inflated on later
        // calls.
        View noCouponView = shareLayout == null ? LayoutInflater.from(this).inflate(R.layout.layout_checkin_nocoupon, mainLayout) : mainLayout;
        LinearLayout inviteLayout = (LinearLayout) noCouponView
                .findViewById(R.id.layout_checkin_nocoupon_invite);
        shareLayout = (LinearLayout) noCouponView
                .findViewById(R.id.layout_checkin_nocoupon_share);
        ImageView shareImage = (ImageView) noCouponView
                .findViewById(R.id.imageview_checkin_nocoupon_share);
        TextView shareText = (TextView) noCouponView
                .findViewById(R.id.textview_checkin_nocoupon_share);

        inviteLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(CheckinActivity.this, InviteCreidtActivity.class);
                startActivity(intent);
            }
        });

        // The share entry is hidden unless InviteUtil reports the daily quota reached; in the
        // China region the secondary quota must also be reached.
        if (!InviteUtil.isDailyQuotaReached()) {
            shareLayout.setVisibility(View.GONE);
        }

        if (AppInfo.getInstance().isChinaRegion()) {
            shareImage.setImageResource(R.drawable.icon_invite_wechatgroup);
            if (!InviteUtil.isSecondaryQuotaReached()) {
                shareLayout.setVisibility(View.GONE);
            } else {
                shareText.setText(getString(R.string.checkin_earn_more_credits_share_inchina));
            }
        }

        shareLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // In the China region, sharing posts to a WeChat group, and only when WeChat is
                // installed; otherwise nothing happens.
                if (AppInfo.getInstance().isChinaRegion()) {
                    WxManager mgr = WxManager.create(CheckinActivity.this);
                    if (mgr.isWeChatInstalled()) {
                        AnalyticsLogger.getInstance().logEventFull("weixin", "weixin_post_start_by_checkin", null, 0);
                        mgr.postToGroup(false,true);
                    }
                } else {

                    // When invite-all-Facebook is on, the share runs here through FacebookManager,
                    // and only with a network; otherwise InviteActivity runs the Facebook invite.
                    if (AppConfig.getInstance().isInviteAllFacebook()) {
                        if (NetworkUtil.isNetworkAvailable(activity)) {
                            FacebookManager.getInstance().shareInvite(new FacebookManager.ShareCallback() {

                                @Override
                                public void onSuccess(String result) {
                                    TZLog.i("CheckinActivity", "sharing via facebook succeed, post ID: " + result);
                                    ToastUtil.showToast(DTApplication.getInstance().getBaseContext(), R.string.facebook_publish_succeed);

                                    // Timestamps, the monitor flag, the ShareCompletedEvent and
                                    // the server share command are all inside this check, so a
                                    // successful post while the quota is not reached only shows
                                    // the toast.
                                    if (InviteUtil.isDailyQuotaReached()) {
                                        TZLog.i("CheckinActivity", "facebook post earn 2 credit...");
                                        AppInfo.getInstance().setPingTime(new Date().getTime());

                                      //save facebook post time stamp
                                        LocalInfoPrefs.saveLastPostFacebookTime();

                                      AppInfo.getInstance().setMonitor(true);
                                      LocalInfoPrefs.saveFacebookPost();

                                    // Posting ShareCompletedEvent lets this activity's own
                                    // subscriber hide the share entry.
                                    EventBus.getDefault().post(new ShareCompletedEvent());
                                    DTShareElraniaToSocialCmd shareDingtonCmd2 = new DTShareElraniaToSocialCmd(1,
                                            AppInfo.getInstance().getRegisterUrl(), CallHistoryDb.getTodayDateString());
                                    TpClient.getInstance().shareElraniaToSocial(shareDingtonCmd2);
                                }
                              }

                                @Override
                                public void onError3(int error, String description) {
                                  TZLog.e("CheckinActivity", "sharing via facebook failed, code: " + error + ", message: " + description);
                                    ToastUtil.showToast(DTApplication.getInstance().getBaseContext(), R.string.facebook_publish_failed);
                                }
                            }, activity);
                            return;
                        }
                    } else {
                        InviteActivity.startInvite(CheckinActivity.this, InviteActivity.Type.FACEBOOK, false);
                    }
                }

            }
        });

    }

    @Override
    public void onStop() {

        super.onStop();
        // Any interstitial still in progress is cancelled when the screen is no longer visible.
        AdManager.getInstance().cancelInterstitial();
    }

    /**
     * Builds the marquee text from the totals and up to 10 users, each shown by the first four
     * characters of their id and their earned credits.
     */
    public void setBottomRankText(DTGetDailyCheckinUserInfoResponse resp) {

        if (resp == null) {
            TZLog.e("CheckinActivity", "setBottomRankTextView, DTGetDailyCheckinUserInfoResponse is null");
            return;
        }

        StringBuilder sb = new StringBuilder();
        // A run of leading spaces so that the marquee text starts scrolling in from blank space.
        String ending = "                         ";
        String str = getString(R.string.checkin_bottom_1, resp.totalDailyCheck) + " ";
        sb.append(ending);
        sb.append(str);

        str = getString(R.string.checkin_bottom_2, resp.totalEarnCount) + " ";
        sb.append(str);

        ArrayList<DailyCheckinUserInfo> userList = resp.checkUserInfo;
        // A null user list returns before setText, so the totals built so far are never shown and
        // the rank view stays invisible.
        if (userList == null) {
            TZLog.e("CheckinActivity", "setBottomRankTextView, ArrayList<DailyCheckinUserInfo> is null");
            return;
        }
        TZLog.d("CheckinActivity", "setBottomRankTextView, userList.size:" + userList.size());

        int showNum = 0;
        // The loop stops after 10 entries, so only the start of a longer list is shown.
        int MAX_SHOW = 10;
        for (DailyCheckinUserInfo userInfo : userList) {
            if (showNum >= MAX_SHOW) {
                break;
            }
            String elraniaId = userInfo.elraniaId + "";
            String noticeNameEnding = (elraniaId != null ? elraniaId.substring(0, 4) : "");
            sb.append(" ");
            String userInfoStr = getString(R.string.checkin_bottom_3, noticeNameEnding, userInfo.fEarnCredits + "");
            sb.append(userInfoStr);
            showNum += 1;
        }

        rankTextView.setText(sb);
        rankTextView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public void onShowViews() {
        dismissLoadingDialog();
    }

    /**
     * Called through MediabrixManager when its ad is dismissed; falls back to the next ad source.
     */
    @Override
    public void onAdDismissed() {
        TZLog.i("CheckinActivity", "onMediabrix");
        showFallbackAd();
    }

    @Override
    public void onAdCompleted() {
        dismissLoadingDialog();
    }

    @Override
    public void onAdRewardConfirmed(String developerPayload) {
    }

    @Override
    public void onAdUnavailableNotice() {
        TZLog.i("CheckinActivity", "onMediabrixAdUnvailable");
        showFallbackAd();
    }

    /**
     * Tries list type 98 as an interstitial first, then 22 as a native interstitial; when AdConfig
     * allows neither, nothing is shown.
     */
    public void showFallbackAd() {
        if (AdConfig.getInstance().canShowAdForListType(98, AdConfig.VIDEOLISTTYPE.CHECK_IN)) {
            showInterstitialAd();
        } else if (AdConfig.getInstance().canShowAdForListType(22, AdConfig.VIDEOLISTTYPE.CHECK_IN)) {
            showNativeInterstitial();
        }
    }

    /**
     * Created lazily by showNativeInterstitial and reused for every native ad request.
     */
    public NativeAdListener nativeAdListener;
    /**
     * Points to this activity between onCreate and onDestroy and is null after that; the ad and
     * VPN callbacks use it as their context.
     */
    public Activity activity;
    /**
     * Set by AdPlayedEvent; once true, showNativeInterstitial does nothing for the life of this
     * activity.
     */
    public boolean adPlayed;

    /**
     * Receives native ad events; when the ad is cancelled or unavailable it continues the fallback
     * chain with a feed banner, then an offer-wall tip.
     */
    public class NativeAdListener implements NativeAdEventListener {

        @Override
        public void onCollapsed() {
        }

        @Override
        public void onExpanded() {
        }

        @Override
        public void onShowFullscreen() {
        }

        @Override
        public void onCloseFullscreen() {
        }

        @Override
        public void onCancelled() {
            TZLog.i("CheckinActivity", "Flurry full-screen AD is cancelled.");
            // A feed banner is tried first, with -1 as its first argument; if it shows, the VPN
            // tip follows, and if not, the offer-wall tip takes over.
            boolean adShown = AdManager.getInstance().showFeedBannerOffer(-1, CheckinActivity.this);
            if (!adShown) {
                showOfferWallTip();
            } else {
                TZLog.i("CheckinActivity", "show inhouse ad in checkin  feed last");
                VPNChecker.getInstance().showVpnTip(activity,
                        VPNChecker.VPNPosition.VPN_CHECKIN);
            }
        }

        @Override
        public void onUnavailable() {
            TZLog.i("CheckinActivity", "Flurry native AD is not shown, showing offer tip...");
            boolean adShown = AdManager.getInstance().showFeedBannerOffer(-1, CheckinActivity.this);
            if (!adShown) {
                showOfferWallTip();
            } else {
                TZLog.i("CheckinActivity", "show inhouse ad in checkin  feed last");
                VPNChecker.getInstance().showVpnTip(activity,
                        VPNChecker.VPNPosition.VPN_CHECKIN);
            }
        }

        @Override
        public void onClicked() {
            TZLog.i("CheckinActivity", "Flurry full-screen AD is clicked on interstitial failed.");
        }
    }

    /**
     * The listener is created before the adPlayed check, so it exists even when this call returns
     * without showing anything.
     */
    public final void showNativeInterstitial() {
        if (nativeAdListener == null) {
            nativeAdListener = new NativeAdListener();
        }
        if (adPlayed) {
            return;
        }
        AdManager.getInstance().showNativeAd(activity, 22,
                NativeAd.NativeAdType.Interstitial, nativeAdListener);
    }

    public InterstitialCallback interstitialCallback;

    /**
     * Continues the chain when an interstitial fails, first closing any pending dialog.
     */
    public class InterstitialCallback implements AdManager.InterstitialListener {

        @Override
        public void onShowFailed() {
            CheckinActivity.this.cancelPendingDialog();
            // With type 28 blacklisted no further ads are tried; the loading dialog is closed only
            // if the VPN tip was actually shown.
            if (AdConfig.getInstance().isInBlackList(28)) {
                TZLog.d("CheckinActivity", "onInterstitialFailed admob is in black list, do not show any other ads");
                boolean isShow = VPNChecker.getInstance().showVpnTip(activity,
                        VPNChecker.VPNPosition.VPN_CHECKIN);
                if (isShow) {
                    dismissLoadingDialog();
                }
                return;
            }
            // The rest runs on the UI thread and first checks activity, which onDestroy sets to
            // null, so nothing is shown on a closed screen.
            CheckinActivity.this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    if (AdConfig.getInstance().canShowAdForListType(22,
                            AdConfig.VIDEOLISTTYPE.CHECK_IN)) {
                        showNativeInterstitial();
                    } else {
                        VPNChecker.getInstance().showVpnTip(activity,
                                VPNChecker.VPNPosition.VPN_CHECKIN);
                    }
                }
            });
        }

        @Override
        public void onShowSuccess(int interstitialType, int positionInList) {

        }
    }

    /**
     * Asks AdManager to show an interstitial and try the next source on failure, reporting failure
     * to the shared InterstitialCallback.
     */
    public final void showInterstitialAd() {
        if (interstitialCallback == null) {
            interstitialCallback = new InterstitialCallback();
        }
        AdManager.getInstance().showInterstitialAdAndTryNext(this,
                1, false, interstitialCallback, AdConfig.VIDEOLISTTYPE.CHECK_IN);
    }

    /**
     * Maps message codes to ad actions: 28 loads an interstitial of that type, 22 the native
     * interstitial, 98 the interstitial chain, and 17 shows views on the current DTActivity.
     */
    public Handler messageHandler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        switch (msg.what) {
        case 28:
            loadInterstitialAdAt(28);
            break;
        case 22:
            showNativeInterstitial();
            break;
        case 98:
            showInterstitialAd();
            break;
        case 17:
            MediabrixManager.getSharedManager()
            .showViews(DTApplication.getInstance().getDtActivity(), false);
            break;
        }
      }
    };

    /**
     * Like showInterstitialAd, but asks for one given interstitial type instead of the try-next
     * chain.
     */
    public final void loadInterstitialAdAt(int type) {
        if (interstitialCallback == null) {
            interstitialCallback = new InterstitialCallback();
        }
        AdManager.getInstance().showInterstitialAd(this, 1, type,
                interstitialCallback, AdConfig.VIDEOLISTTYPE.CHECK_IN);
    }

    /**
     * Registers the tip listener only once, then asks OfferTipManager for a type 1 tip; if no tip
     * is shown right away, the VPN tip is offered instead.
     */
    public final void showOfferWallTip() {
        if (this.tipListener == null) {
            this.tipListener = new OfferTipManager.TipListener()
            {

                @Override
                public void onTipReady(OfferTip tip, DTLorviLorObject existedObj) {
                    // Tips arriving later through the listener open a dialog only when they are
                    // flagged to show in check-in.
                    if (tip.isShowInCheckIn) {
                        new OfferTipDialog(CheckinActivity.this, R.style.dialog, tip, existedObj).showTip();
                    } else {
                        TZLog.i("CheckinActivity", "not show in check-in");
                    }
                }
            };
            OfferTipManager.getInstance().addListener(this.tipListener);
        }
        boolean shown = OfferTipManager.getInstance().showTipByType(this, 1, null);
        if (!shown) {
            VPNChecker.getInstance().showVpnTip(activity,
                    VPNChecker.VPNPosition.VPN_CHECKIN);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results so that FacebookManager can finish a share started from the
        // share entry.
        FacebookManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareCompletedEvent resp) {
        // shareLayout is null until the no-coupon panel exists, so these events may arrive before
        // there is anything to hide.
        if (shareLayout != null) {
            shareLayout.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareCancelledEvent resp) {
        if (shareLayout != null) {
            shareLayout.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AdLoadingDismissEvent event) {
        dismissLoadingDialog();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AdPlayedEvent event) {
        // Stops later native interstitials on this screen once any ad has played.
        adPlayed = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CheckinLevelEvent event) {
        // A level event restarts the ad loading flow that doCheckin skipped while the level dialog
        // was open, using the earned-credits message.
        showAdLoadingDialog(DTApplication.getInstance().getString(R.string.load_ads_message));
    }
}
