/*
 * Builds and drives the "more" tab panel of the main activity. initViews inflates a ViewStub,
 * pushes the first page onto TabSwitcher's find stack, looks up every row, registers on the
 * default EventBus and calls setListeners. setListeners requests the balance at most once per 5
 * seconds, binds click handlers and recomputes the credit text, GaldeRia alert and conference
 * badges. onClick dispatches on the view id to activities, dialogs or helpers. A send-love flow
 * shows a one-time dialog, then uses a DTTimer that is armed only while the app is in the
 * background. Two pre-draw listeners share idWidth and two pending flags to cap the profile name's
 * width.
 */
package app.history.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.analytics.AnalyticsLogger;
import app.billing3.InteTopupManager;
import app.callhistory.db.CallHistoryDb;
import app.callhistory.db.DBContactManager;
import app.core.AppInfo;
import app.core.FreeSmsManager;
import app.core.NetUsageManager;
import app.core.ResponseCallback;
import app.core.MyProfileManager;
import app.data.setting.ConferenceCallListHolder;
import app.data.setting.NameRecord;
import app.dialog.MenuDialogs;
import app.dialog2.CustomDialog;
import app.invite.InviteFriendUtil;
import app.galderia.GaldeRiaDataManager;
import app.galderia.GaldeRiaNavigator;
import app.galderia.GaldeRiaNumberManager;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.telos.galderia.CallRateInfo;
import app.telos.galderia.GaldeRiaHelper;
import app.ui.guide.CountdownProgressDialog;
import app.util.VariousStatusPrefs;
import app.util.CallConfig;
import app.util.CallRatesUtil;
import app.util.ConferenceStore;
import app.util.CountryCodes;
import app.util.DialogUtil;
import app.util.LocalInfoPrefs;
import app.util.ModeConstants;
import app.util.MoreSettingsStore;
import app.util.MoreUsagePrefs;
import app.util.RefreshPreferences;
import app.util.TabSwitcher;
import app.util.TimeUtils;

import java.util.Date;
import java.util.Map;

import me.elrania.app.im.activity.CallRecordingsActivity;
import me.elrania.app.im.activity.CallRecordsActivity;
import me.elrania.app.im.activity.ConferenceListActivity;
import me.elrania.app.im.activity.ConferenceStartActivity;
import me.telos.app.im.module.credit.PurchaseCreditsActivity;
import me.elrania.app.im.activity.InteTopupSendMoneyActivity;
import me.elrania.app.im.activity.InviteFirstActivity;
import me.elrania.app.im.activity.MainElrania;
import me.elrania.app.im.activity.MoreHelpAndAboutUsActivity;
import me.elrania.app.im.activity.MoreSettingsActivity;
import me.elrania.app.im.activity.ProfileActivity;
import me.elrania.app.im.datatype.DTConferenceCallListCmd;
import me.elrania.app.im.datatype.DTConferenceCallListResponse;
import me.elrania.app.im.datatype.DTGetMyBalanceCmd;
import me.elrania.app.im.datatype.DTSendLoveCmd;
import me.elrania.app.im.headimg.HeadImgMgr;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.notification.MoreNotificationRingtoneMgr;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.DTTimer;
import me.elrania.app.im.util.DtUtil;
import me.syvovik.app.im.datatype.DTUserProfileInfo;
import me.elrania.app.im.datatype.GaldeRiaItemOfMine;
import me.syvovik.app.im.log.TZLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreTabView implements MainPanel, View.OnClickListener, ResponseCallback {
    private static final String TAG = "LayoutMore";
    /**
     * Minimum gap, in milliseconds, between balance requests in setListeners. It is checked
     * against the refresh time saved in RefreshPreferences.
     */
    private static final int TIME_EXPIRED_MS = 5000;
    /**
     * The page currently on top of the tab. onClick and onBackPressed replace it with the result
     * of popLayout, and refresh and reloadGaldeRiaItem act only while its id is more_first.
     */
    public LinearLayout moreFirst;
    public ViewGroup container;

    public ImageView settingsNewBadge;
    public ImageView settingsNewFeature;
    public ImageView galdeRiaExpiringAlert;
    public RelativeLayout rateLayout;
    public RelativeLayout inviteLayout;
    public RelativeLayout getCreditsLayout;
    public LinearLayout creditsLayout;
    public RelativeLayout earnFreeCreditsLayout;
    public RelativeLayout purchaseCreditsLayout;
    public RelativeLayout removeAdsLayout;
    public TextView getCreditsText;
    public TextView creditsAccount;
    public LinearLayout galdeRiaLayout;
    public LinearLayout galdeRiaBottom;
    public TextView galdeRiaText;
    public TextView galdeRiaTextMain;
    public TextView galdeRiaNum;
    public ImageView galdeRiaImage;
    public FrameLayout telosPhoneLayout;
    public RelativeLayout settingsLayout;
    public RelativeLayout helpAndAboutLayout;
    public Button sendMoneyNewFeature;
    public Button conferenceCallNewFeature;
    public TextView conferenceCallUnread;
    public TextView conferenceCallNotifyTime;

    public MainElrania activity;
    /**
     * Starts as true and is passed under the this_month_or_last_month extra whenever
     * CallRecordsActivity is opened.
     */
    public boolean thisMonthOrLastMonth = true;
    public Dialog loveDialog;
    /**
     * showSendLoveDialog returns at once while this is true.
     */
    public boolean dialogShowing = false;
    public CountdownProgressDialog progressDialog;
    /**
     * A non-null value marks a pending conference list request. The ConferenceCallListHolder
     * handler ignores responses while it is null and clears it on the first response it handles.
     */
    public DTConferenceCallListCmd conferenceListCmd;

    public RelativeLayout profileLayout;
    public ImageView profilePhoto;
    public TextView profileName;
    public TextView elraniaId;
    public DTTimer sendLoveTimer;
    /**
     * Set when the user taps the send-love dialog's button. startSendLoveTimer does nothing unless
     * it is true, and onDetach clears it.
     */
    public boolean sendLoveWaiting = false;
    /**
     * Running sum of the widths added by the two pre-draw listeners in refreshProfileData. That
     * method resets it to 0 before adding the listeners.
     */
    public int idWidth = 0;
    /**
     * Each pending flag lets its own pre-draw listener add a width only once per
     * refreshProfileData call. setPendingFlags arms both flags.
     */
    public boolean idWidthPending;
    public int profilePhotoWidth = 0;
    public boolean profilePhotoPending;

    /**
     * initViews must run first: it inflates the stub and looks up profilePhoto, profileName and
     * elraniaId, and refreshProfile writes to all three. The profile refresh runs here only when
     * the reward flag is set.
     */
    public MoreTabView(MainElrania activity) {
        this.activity = activity;
        activity.getResources();
        initViews();
        // Created here so showProgressWaitDialog only rebuilds it when the field has been set to
        // null.
        progressDialog = new CountdownProgressDialog(this.activity);
        progressDialog.setMessage(this.activity.getResources().getString(StringIds.retrieve_access_code_btn_text_calling));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        MoreNotificationRingtoneMgr.getInstance().loadSystemRingtones();
        if (AppInfo.getInstance().getRewardFlag()) {
            refreshProfile();
        }
    }

    /**
     * Re-arms the timer only while send-love is unfinished and the user has already gone to the
     * store. startSendLoveTimer adds its own background check.
     */
    public void resumeSendLoveTimer() {
        if (!LocalInfoPrefs.isSendLoveFinished()) {
            if (sendLoveWaiting) {
                startSendLoveTimer();
            }
        }
    }

    /**
     * Works from a stored count of visits to this tab. A stored -1 becomes 1 and shows nothing.
     * Any other value below 2 is raised to 2. After that the dialog shows only when
     * isSendLoveEligible passes and the count equals 2. For example, first visit: -1 goes to 1.
     * Second visit: 1 goes to 2, and the dialog shows if the user is eligible. Later visits keep 2
     * and are stopped by the shown flag at the top.
     */
    public void checkSendLovePrompt() {
        if (LocalInfoPrefs.isShowedSendLoveDialog()) {
            return;
        }
        TZLog.i(TAG, "send love recordEnterMoreLayoutCount SharedPreferencesUtil.getRecodeEnterLayoutmoreCount()" + LocalInfoPrefs.getRecodeEnterLayoutMoreCount());
        if (LocalInfoPrefs.getRecodeEnterLayoutMoreCount() == -1) {
            LocalInfoPrefs.saveRecodeEnterLayoutMoreCount(1);
        } else {
            if (LocalInfoPrefs.getRecodeEnterLayoutMoreCount() < 2) {
                LocalInfoPrefs.saveRecodeEnterLayoutMoreCount(2);
            }
            if (isSendLoveEligible()) {
                if (LocalInfoPrefs.getRecodeEnterLayoutMoreCount() == 2) {
                    showSendLoveDialog();
                }
            }
        }
    }

    /**
     * The L suffix keeps 3 * 24 * 60 * 60 * 1000 = 259,200,000 in long arithmetic, so it compares
     * cleanly with the millisecond difference registerTime.
     */
    public void updateNewBadges() {
        long joinTime = AppInfo.getInstance().getJoinTime();
        long currentTime = System.currentTimeMillis();
        long registerTime = currentTime - joinTime;
        if (AppInfo.getInstance().getSipPort() == 4 && registerTime < 3 * 24 * 60 * 60 * 1000L && (AppInfo.getInstance().getDeviceId() == null || AppInfo.getInstance().getDeviceId().isEmpty()) && (AppInfo.getInstance().getVoipNumber() == null || AppInfo.getInstance().getVoipNumber().isEmpty())) {
            // new badge only within 3 days of joining and while both values are still empty
            settingsNewBadge.setVisibility(View.VISIBLE);
        } else {
            settingsNewBadge.setVisibility(View.GONE);
        }
        // The badge takes priority, so the two settings icons are never visible together after
        // this method runs.
        if (settingsNewBadge.getVisibility() == View.VISIBLE) {
            settingsNewFeature.setVisibility(View.GONE);
        } else {
            if (shouldShowSettingsFeature()) {
                settingsNewFeature.setVisibility(View.VISIBLE);
            } else {
                settingsNewFeature.setVisibility(View.GONE);
            }
        }
    }

    public void refreshProfilePhoto() {
        HeadImgMgr.getInstance().displayHeadImageWithName(MyProfileManager.getMyProfile().getUserID(),
                HeadImgMgr.HeaderType.Elrania, profilePhoto, MyProfileManager.getMyProfile().getFullName());
    }

    /**
     * Both listeners in refreshProfileData check their flag and clear it. Without this call,
     * neither listener would add its width.
     */
    public final void setPendingFlags() {
        idWidthPending = true;
        profilePhotoPending = true;
    }

    /**
     * Hands the array to ConferenceStore.saveConferences. It is called with the local cache from a
     * successful list response.
     */
    public final void removeConferenceCache(String[] localCache) {
        ConferenceStore.saveConferences(localCache);
    }

    public void sendLove2() {
        DTSendLoveCmd cmd = new DTSendLoveCmd();
        // The date string is parsed as a long, so a value that is not all digits throws
        // NumberFormatException before anything is sent.
        cmd.mDate = Long.parseLong(CallHistoryDb.getTodayDateString());
        cmd.mType = 15;
        TpClient.getInstance().sendLove(cmd);
    }

    /**
     * Despite its name, this drives conferenceCallNewFeature: the button is visible exactly when
     * AppInfo's getCanRetry is true.
     */
    public final void updateSendMoneyFeature() {
        if (conferenceCallNewFeature != null) {
            conferenceCallNewFeature.setVisibility(
                    AppInfo.getInstance().getCanRetry() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The time shows only when the conference new-feature button is gone, so that button takes
     * priority. When it is visible, the time is hidden.
     */
    public final void updateConferenceNotifyTime() {
        if (conferenceCallNewFeature == null || conferenceCallNewFeature.getVisibility() != View.GONE
                || conferenceCallNotifyTime == null) {
            conferenceCallNotifyTime.setVisibility(View.GONE);
            return;
        }

        // A result of 0 means no pending conference starts later today within the next two hours.
        long nextConfTime = findNextConferenceTime();
        if (nextConfTime <= 0) {
            conferenceCallNotifyTime.setVisibility(View.GONE);
            return;
        }

        conferenceCallNotifyTime.setVisibility(View.VISIBLE);

        String timeText = TimeUtils.formatLocalDateTime(new Date(nextConfTime), true);
        conferenceCallNotifyTime.setText(timeText);
    }

    /**
     * The unread marker is the lowest priority: it shows only when both the new-feature button and
     * the notify time are gone, and ConferenceStore reports at least one unread entry.
     */
    public final void updateConferenceUnread() {
        if (conferenceCallNewFeature == null || conferenceCallNewFeature.getVisibility() != View.GONE
                || conferenceCallNotifyTime == null || conferenceCallNotifyTime.getVisibility() != View.GONE
                || conferenceCallUnread == null) {
            conferenceCallUnread.setVisibility(View.GONE);
            return;
        }

        boolean hasUnreadConf = ConferenceStore.getAllUnread().size() > 0;
        if (!hasUnreadConf) {
            conferenceCallUnread.setVisibility(View.GONE);
            return;
        }

        conferenceCallUnread.setVisibility(View.VISIBLE);
    }

    /**
     * Applies the same rule as updateNewBadges: the new-feature icon is considered only once the
     * badge is hidden.
     */
    public void setSettingsBadgeVisible(boolean visible) {
        if (visible) {
            settingsNewBadge.setVisibility(View.VISIBLE);
        } else {
            settingsNewBadge.setVisibility(View.GONE);
            if (shouldShowSettingsFeature()) {
                settingsNewFeature.setVisibility(View.VISIBLE);
            } else {
                settingsNewFeature.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Can only turn the alert on. Callers must reset it first, as setListeners does. It needs
     * quota mode one, ad country code 1, no local GaldeRia numbers and no earlier click on the
     * private-phone row.
     */
    public final void updateGaldeRiaAlert() {
        if ((AppInfo.getInstance().getQuota() == ModeConstants.modeOne && DtUtil.getADCountryCode() == 1)
                && GaldeRiaDataManager.getInstance().getSortedLocalList().size() == 0 && !LocalInfoPrefs.isAmericanUserClickedGetNumber()) {
            galdeRiaExpiringAlert.setVisibility(View.VISIBLE);
        }
    }

    public void setListeners() {
        TZLog.d("LayoutMore", "setMoreListener");
        // The refresh time is saved only when a request is sent, so repeated calls within 5000 ms
        // after a request send nothing.
        if (RefreshPreferences.isTimeExpired(RefreshPreferences.getBalanceRefreshTime(), TIME_EXPIRED_MS)) {
            TpClient.getInstance().getMyBalance(new DTGetMyBalanceCmd());
            RefreshPreferences.setBalanceRefreshTime(System.currentTimeMillis());
        }
        rateLayout.setOnClickListener(this);
        inviteLayout.setOnClickListener(this);
        getCreditsLayout.setOnClickListener(this);
        earnFreeCreditsLayout.setOnClickListener(this);
        purchaseCreditsLayout.setOnClickListener(this);
        settingsLayout.setOnClickListener(this);
        helpAndAboutLayout.setOnClickListener(this);

        TZLog.d("yy", "isShowCallerid...");
        updateCreditsText();
        // Reset first, because updateGaldeRiaAlert below can only turn the alert on.
        galdeRiaExpiringAlert.setVisibility(View.GONE);
        // The event is posted before the alert check. Both run on every setListeners call, so the
        // private-number row and alert are rebuilt each time the tab rebinds.
        publishPrivateNumberEvent();
        updateGaldeRiaAlert();

        // The send-money new-feature marker shows only for top-up users, and only until AppInfo's
        // getEventSent returns true.
        if (InteTopupManager.getInstance().isUserEnabled() && sendMoneyNewFeature != null) {
            sendMoneyNewFeature.setVisibility(AppInfo.getInstance().getEventSent() ? View.GONE : View.VISIBLE);
        }

        updateConferenceViews();
    }

    /**
     * Order matters: updateConferenceNotifyTime reads the visibility set by
     * updateSendMoneyFeature, and updateConferenceUnread reads both. Running them in another order
     * would use stale visibilities.
     */
    public final void updateConferenceViews() {
        updateSendMoneyFeature();
        updateConferenceNotifyTime();
        updateConferenceUnread();
    }

    public final void showSendLoveDialog() {
        if (dialogShowing) {
            return;
        }
        // The dialog is skipped while the app is in the background. The shown flag is not saved in
        // that case, so a later visit can still show it.
        if (DTApplication.getInstance().isInBackground()) {
            return;
        }
        AnalyticsLogger.getInstance().logEventFull("send_love_by_new_dialog", "show_dialog", null, 0);
        // Tapping the button dismisses the dialog, marks the flow as waiting and opens the app
        // store. Once the app is in the background, startSendLoveTimer can arm the reward timer.
        loveDialog = MenuDialogs.showSendLoveDialog(activity, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loveDialog.dismiss();
                sendLoveWaiting = true;
                DtUtil.gotoAppStore(activity);
                AnalyticsLogger.getInstance().logEventFull("send_love_by_new_dialog", "go_google_paly", null, 0);

            }
        });
        // Saved right after showing, which makes checkSendLovePrompt return early and
        // isSendLoveEligible return false from then on.
        LocalInfoPrefs.saveIsShowedSendLoveDialog(true);
    }

    /**
     * Rebuilds the dialog with the same message and non-cancelable settings if the field was
     * cleared, then shows it.
     */
    public void showProgressWaitDialog() {
        if (progressDialog == null) {
            TZLog.i(TAG, "showProgressWaitDialog...null");
            progressDialog = new CountdownProgressDialog(this.activity);
            progressDialog.setMessage(this.activity.getResources().getString(StringIds.retrieve_access_code_btn_text_calling));
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        } else {
            TZLog.i(TAG, "showProgressWaitDialog...!= null");
        }
        progressDialog.show();
    }

    @Override
    public void setPanelVisibility(int visible) {
        container.setVisibility(visible);
    }

    /**
     * Responses from ResponseCallback are ignored by this panel. Both handlers are empty.
     */
    @Override
    public void onErrorReceived(int arg0, Object arg1) {
    }

    @Override
    public void onResultReceived(int arg0, Object arg1) {
    }


    /**
     * Listeners are rebound only when the first page is on top. This is how returning from a
     * sub-page restores the first page's state.
     */
    @Override
    public void refresh() {
        TZLog.d("LayoutMore", "rebindListeners");
        if (moreFirst != null && moreFirst.getId() == IdRes.more_first) {
            setListeners();
        }
    }

    public final void openConferenceStart(boolean needQueryList) {
        Intent intent = new Intent(activity, ConferenceStartActivity.class);
        // Passes whether the start screen should query the conference list itself.
        intent.putExtra("need_query_list", needQueryList);
        activity.startActivity(intent);
    }

    public final void openConferenceList(String[] info, boolean needRefresh) {
        Intent intent = new Intent(activity, ConferenceListActivity.class);
        intent.putExtra("conference_info", info);
        intent.putExtra("need_refresh", needRefresh);
        activity.startActivity(intent);
    }

    /**
     * Arms the timer only when the user went to the store and the app is now in the background.
     * Any earlier timer is cancelled first, so at most one is held. The delay is 25 * 1000 =
     * 25,000 ms, after which SendLoveTimerTask runs.
     */
    public void startSendLoveTimer() {
        if (!sendLoveWaiting) {
            return;
        }
        if (DTApplication.getInstance().isInBackground()) {
            TZLog.i(TAG, "send love startSendLoveBackgroundTimer");
            cancelSendLoveTimer();
            SendLoveTimerTask task = new SendLoveTimerTask();
            sendLoveTimer = new DTTimer(25 * 1000, false, task);
            sendLoveTimer.start();
        }
    }

    /**
     * The field is nulled after stopping, so a second cancel does nothing.
     */
    public final void cancelSendLoveTimer() {
        if (sendLoveTimer != null) {
            sendLoveTimer.stop();
            sendLoveTimer = null;
        }
    }

    /**
     * The isRegistered check lets this run more than once, for example from onStop, without
     * unregistering a subscriber that is not registered.
     */
    public void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void publishPrivateNumberEvent() {
        TZLog.d(TAG, "setPrivateNumberItemLayout");
        EventBus.getDefault().post(new CallRateInfo(1));
    }

    /**
     * The click listener is attached only when the row is shown. That requires the status text to
     * equal "US" and FreeSmsManager to allow ads.
     */
    public void updateRemoveAdsVisibility() {
        if (removeAdsLayout == null) {
            return;
        }

        if ("US".equals(AppInfo.getInstance().getStatusText()) && FreeSmsManager.getInstance().canShowAd()) {
            removeAdsLayout.setVisibility(View.VISIBLE);
            removeAdsLayout.setOnClickListener(this);
        } else {
            removeAdsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Passing false keeps profilePhoto's tag, so a head image already drawn is not drawn again.
     */
    public void refreshProfile() {
        refreshProfileData(false);
    }

    /**
     * profilePhoto's tag marks that the head image has been drawn. clearPhoto removes the marker
     * so the image is drawn again. idWidth is reset and both flags are re-armed so the width
     * listeners recompute from scratch.
     */
    public void refreshProfileData(boolean clearPhoto) {
        idWidth = 0;
        setPendingFlags();
        if (clearPhoto) {
            profilePhoto.setTag(null);
        }

        // Both ids are stored as strings in AppInfo. Long.parseLong throws NumberFormatException
        // if either is empty or not numeric.
        long userId = Long.parseLong(AppInfo.getInstance().getUserNumber());
        long myElraniaId = Long.parseLong(AppInfo.getInstance().getAccountId());
        // The photo bytes are loaded from the database once and kept in the static
        // CallConfig.dataBuffer. Later calls reuse them, and the head image is drawn only when
        // they are present.
        if (CallConfig.dataBuffer == null) {
            CallConfig.dataBuffer = DBContactManager.getUserPhoto(userId);
        }
        TZLog.d(TAG, " set my photo " + CallConfig.dataBuffer + " profilePhoto tag = " + profilePhoto.getTag());
        // With no cached profile, one is read from the database or created with only a country
        // name. The ids are then set, and the result is installed as the current profile. Only the
        // id text is set in this branch; profileName is left unchanged.
        if (MyProfileManager.getMyProfile() == null) {
            TZLog.d(TAG, "setProfile, my profile is null");
            DTUserProfileInfo myProfile = DBContactManager.getUserProfile(userId);
            if (myProfile == null) {
                myProfile = new DTUserProfileInfo();
                String countryName = CountryCodes.getCountryNameForIso(AppInfo.getInstance().getDeviceToken());
                myProfile.address_country = countryName;
            }
            myProfile.userID = userId;
            myProfile.elraniaID = myElraniaId;
            MyProfileManager.setMyProfile(myProfile);
            String myDElraniaID = activity.getResources().getString(StringIds.elrania_id_id);
            this.elraniaId.setText(myDElraniaID + " " + String.valueOf(myElraniaId));
        } else {
            TZLog.d(TAG, "setProfile, my profile is not null");
            TZLog.d(TAG, "setProfile, my profile info:" + MyProfileManager.getMyProfile().getFullName() + "; " + MyProfileManager.getMyProfile().elraniaID);
            String myDElraniaID = activity.getResources().getString(StringIds.elrania_id_id);
            // In this branch the id text comes from AppInfo's account id string, not from the
            // profile's elraniaID field.
            this.elraniaId.setText(myDElraniaID + " " + AppInfo.getInstance().getAccountId());
            // Only an empty name falls back to the "me" string resource. Any other value,
            // including null, goes to setText.
            if ("".equals(MyProfileManager.getMyProfile().getFullName())) {
                profileName.setText(StringIds.me);
            } else {
                profileName.setText(MyProfileManager.getMyProfile().getFullName());
            }
        }
        if (CallConfig.dataBuffer != null) {
            TZLog.d(TAG, "setProfile set My Head Image");
            // Catching any Throwable here lets the method continue to register the width listeners
            // below, even when drawing the image fails.
            try {
                if (profilePhoto.getTag() == null) {
                    HeadImgMgr.getInstance().displayHeadImage(MyProfileManager.getMyProfile().getUserID(),
                            HeadImgMgr.HeaderType.Elrania, profilePhoto);
                    profilePhoto.setTag(new Object());
                }
            } catch (Throwable e) {

            }
        }

        // The primary number is only formatted and logged. No view is updated from it here.
        GaldeRiaItemOfMine section = GaldeRiaNumberManager.getInstance().getPrimaryNumber();
        if (section != null) {
            String formatNumber = DtUtil.getFormatedGaldeRiaNumber(section.getPhoneNumber());
            TZLog.d("shine2", "formatnumber:" + formatNumber);
        } else {
            TZLog.d("shine2", "phoneNumberItem is null");
        }

        // When elraniaId is gone, its listener is never added, so idWidth ends up holding only
        // the photo width.
        if (elraniaId.getVisibility() != View.GONE) {
            elraniaId.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                @Override
                public boolean onPreDraw() {
                    if (idWidthPending) {
                        idWidthPending = false;
                        // profilePhotoWidth holds the text width of elraniaId here, measured with
                        // that view's text size.
                        profilePhotoWidth = (int) DtUtil.getStringWidth(elraniaId.getText().toString(), elraniaId.getTextSize());
                        idWidth += profilePhotoWidth;
                        TZLog.i(TAG, "idWidth total:" + idWidth);
                        // Each listener applies the same cap with the running sum, so the listener
                        // that fires last sets the final width. For example, with mode 1080 and
                        // ratio 3, the text width 300 gives 1080 - 300 - 159 = 621. A photo width
                        // of 150 then raises idWidth to 450, giving 1080 - 450 - 159 = 471.
                        profileName.setMaxWidth(CallConfig.mode - idWidth - (int) (CallConfig.ratio * 53));
                    }
                    // The listener detaches on its first pre-draw, whether or not it consumed the
                    // flag. Returning true lets the draw go ahead.
                    elraniaId.getViewTreeObserver().removeOnPreDrawListener(this);
                    return true;
                }
            });
        }
        // This listener is always added, and it detaches itself on its first pre-draw, like the
        // one above.
        profilePhoto.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                if (profilePhotoPending) {
                    profilePhotoPending = false;
                    idWidth += profilePhoto.getMeasuredWidth();
                    TZLog.i(TAG, "mProfilePhoto total:" + idWidth);
                    profileName.setMaxWidth(CallConfig.mode - idWidth - (int) (CallConfig.ratio * 53));
                }
                profilePhoto.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
    }

    /**
     * The order is fixed: the stub is inflated and the first page is placed before any lookup. The
     * two settings icons are found before updateNewBadges uses them. setListeners runs only after
     * every row it binds has been found.
     */
    public final void initViews() {
        AnalyticsLogger.getInstance().logScreenView("more");

        ViewStub mainStub = (ViewStub) activity.findViewById(IdRes.main_more);

        container = (ViewGroup) mainStub.inflate();

        TabSwitcher.inflateIntoGroup(activity, IdRes.more_first, LayoutRes2.more_first);
        moreFirst = (LinearLayout) container.findViewById(IdRes.more_first);
        settingsNewBadge = (ImageView) moreFirst.findViewById(IdRes.more_settings_new_badge);
        settingsNewFeature = (ImageView) moreFirst.findViewById(IdRes.more_settings_new_feature);
        updateNewBadges();
        // The first page becomes the base of the find stack. onBackPressed pops only while the
        // stack holds more than one page.
        TabSwitcher.pushLayout(TabSwitcher.findStack, moreFirst);

        MoreSettingsStore.loadSettings();
        profileLayout = (RelativeLayout) moreFirst.findViewById(IdRes.contacts_elrania_profile_layout);
        profileLayout.setOnClickListener(this);
        profilePhoto = (ImageView) moreFirst.findViewById(IdRes.contacts_elrania_profile_photo);
        profilePhoto.setOnClickListener(this);
        profileName = (TextView) moreFirst.findViewById(IdRes.contacts_elrania_profile_name);
        elraniaId = (TextView) moreFirst.findViewById(IdRes.contacts_elrania_profile_elrania_id);

        rateLayout = (RelativeLayout) moreFirst.findViewById(IdRes.more_rate);
        inviteLayout = (RelativeLayout) moreFirst.findViewById(IdRes.more_invite);
        getCreditsLayout = (RelativeLayout) moreFirst.findViewById(IdRes.more_get_credits);
        getCreditsText = (TextView) moreFirst.findViewById(IdRes.more_get_credits_text);
        creditsLayout = (LinearLayout) moreFirst.findViewById(IdRes.more_telos_credits_layout);
        creditsAccount = (TextView) moreFirst.findViewById(IdRes.more_telos_credits_account);
        earnFreeCreditsLayout = (RelativeLayout) moreFirst.findViewById(IdRes.more_telos_earn_free_credits);
        purchaseCreditsLayout = (RelativeLayout) moreFirst.findViewById(IdRes.more_telos_purchase_credits);
        removeAdsLayout = (RelativeLayout) moreFirst.findViewById(IdRes.more_telos_remove_adds);
        telosPhoneLayout = (FrameLayout) moreFirst.findViewById(IdRes.more_telos_phone_layout);
        galdeRiaLayout = (LinearLayout) moreFirst.findViewById(IdRes.more_private_phone);
        galdeRiaLayout.setOnClickListener(this);
        galdeRiaText = (TextView) moreFirst.findViewById(IdRes.more_private_phone_text);
        galdeRiaTextMain = (TextView) moreFirst.findViewById(IdRes.more_private_phone_text_main);
        galdeRiaNum = (TextView) moreFirst.findViewById(IdRes.more_private_phone_num);
        galdeRiaImage = (ImageView) moreFirst.findViewById(IdRes.more_private_phone_image);
        galdeRiaExpiringAlert = (ImageView) moreFirst.findViewById(IdRes.more_private_phone_expiring_alert);

        galdeRiaBottom = (LinearLayout) moreFirst.findViewById(IdRes.more_private_phone_bottom);

        settingsLayout = (RelativeLayout) moreFirst.findViewById(IdRes.more_settings);
        helpAndAboutLayout = (RelativeLayout) moreFirst.findViewById(IdRes.more_help_and_about);
        sendMoneyNewFeature = (Button) moreFirst.findViewById(IdRes.more_send_money_new_feature);
        conferenceCallNewFeature = (Button) moreFirst.findViewById(IdRes.more_conference_call_new_feature);
        conferenceCallUnread = (TextView) moreFirst.findViewById(IdRes.more_conference_call_unread);
        conferenceCallNotifyTime = (TextView) moreFirst.findViewById(IdRes.more_conference_call_notify_time);

        {
            // The phone layout is shown and the private-phone row hidden. The fragment from
            // GaldeRiaHelper is placed into the phone layout, and commitAllowingStateLoss lets
            // this commit proceed even after the activity has saved its state.
            telosPhoneLayout.setVisibility(View.VISIBLE);
            galdeRiaLayout.setVisibility(View.GONE);

            activity.getSupportFragmentManager().beginTransaction()
                    .replace(IdRes.more_telos_phone_layout, GaldeRiaHelper.getFragment()).commitAllowingStateLoss();

            // The credits balance row replaces the get-credits row.
            getCreditsLayout.setVisibility(View.GONE);
            creditsLayout.setVisibility(View.VISIBLE);
        }
        updateRemoveAdsVisibility();

        // register on the event bus
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setListeners();

        if (InteTopupManager.getInstance().isUserEnabled()) {
            // Charge history is read asynchronously with a null callback, so no result comes back
            // to this panel.
            InteTopupManager.getInstance().readChargeHistoryAsync(null);

            if (sendMoneyNewFeature != null) {
                sendMoneyNewFeature.setVisibility(AppInfo.getInstance().getEventSent() ? View.GONE : View.VISIBLE);
            }
        }

        updateConferenceViews();
        // The head image with name is drawn only when a profile is already loaded. Otherwise
        // refreshProfileData builds the profile later.
        if (MyProfileManager.getMyProfile() != null) {
            HeadImgMgr.getInstance().displayHeadImageWithName(MyProfileManager.getMyProfile().getUserID(),
                    HeadImgMgr.HeaderType.Elrania, profilePhoto, MyProfileManager.getMyProfile().getFullName());
        }
    }

    /**
     * Returns true only when the dialog has never been shown, a first-login time is recorded
     * (non-zero), and at least 2 * 24 * 3600 * 1000 = 172,800,000 ms have passed. For example, one
     * day after first login gives 86,400,000, which is too early and returns false.
     */
    public final boolean isSendLoveEligible() {
        if (!LocalInfoPrefs.isShowedSendLoveDialog()) {
            long firstLoginTime = LocalInfoPrefs.getNewUserFirstLoginTime();
            if (firstLoginTime != 0) {
                TZLog.i(TAG, "send love isNewUser");
                long nowTime = System.currentTimeMillis();
                if (nowTime - firstLoginTime >= 2 * 24 * 3600 * 1000) {
                    TZLog.i(TAG, "send love isNewUser true");
                    return true;
                }
            }
        }
        TZLog.i(TAG, "send love isNewUser false");
        return false;
    }

    @Override
    public void onClick(View v) {
        // Each branch compares the clicked view's id, so one listener instance serves every row
        // bound in setListeners and initViews.
        int id = v.getId();
        if (id == IdRes.more_rate) {
            AnalyticsLogger.getInstance().logEventWithValue("moreTabView", "sendLove", 0);
            CustomDialog.createWithNoteAndPrimaryButton(activity,
                    activity.getString(StringIds.more_rate_thanks),
                    activity.getString(StringIds.more_rate_content2),
                    activity.getString(StringIds.more_rate_content3),
                    activity.getString(StringIds.more_rate_write_review),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            DtUtil.gotoAppStore(activity);
                        }
                    });
        } else if (id == IdRes.more_invite) {
            AnalyticsLogger.getInstance().logEventWithValue("moreTabView", "inviteFriends", 0);
            // A null or empty name first opens the name dialog, and the invite screen launches
            // only from its confirmation callback.
            if (MyProfileManager.getMyProfile().getFullName() == null || MyProfileManager.getMyProfile().getFullName().isEmpty()) {
                InviteFriendUtil.showNameInputDialog(activity, new DoneCallback() {
                    @Override
                    public void onConfirmed() {
                        InviteFirstActivity.launch(activity);
                    }
                });
            } else {
                InviteFirstActivity.launch(activity);
            }
        } else if (id == IdRes.contacts_elrania_profile_layout || id == IdRes.contacts_elrania_profile_photo) {
            AnalyticsLogger.getInstance().logEventWithValue("moreTabView", "myProfile", 0);
            ProfileActivity.launch(activity, 2);
        } else if (id == IdRes.more_private_phone) {
            GaldeRiaNavigator.openGaldeRiaFromProfile(activity);
            // Recording this click keeps updateGaldeRiaAlert from showing the alert again. The
            // bottom entry below opens the same screen without saving the flag.
            LocalInfoPrefs.saveAmericanUserClickedGetNumber(true);
            AnalyticsLogger.getInstance().logEventFull("private_phone", "more_first_get_elrania_phone_number_item_click", null, 0);
        } else if (id == IdRes.more_private_phone_bottom) {
            GaldeRiaNavigator.openGaldeRiaFromProfile(activity);
            AnalyticsLogger.getInstance().logEventFull("private_phone", "more_first_get_elrania_phone_number_item_click", null, 0);
        } else if (id == IdRes.more_get_credits) {
            AnalyticsLogger.getInstance().logEventWithValue("moreTabView", "getCredits", 0);
            Intent intent = new Intent(activity, PurchaseCreditsActivity.class);
            activity.startActivity(intent);
        } else if (id == IdRes.more_international_calling_plans) {

        } else if (id == IdRes.more_calling_rates) {
            AnalyticsLogger.getInstance().logEventWithValue("moreTabView", "callRates", 0);
        } else if (id == IdRes.more_call_recording) {
            AnalyticsLogger.getInstance().logEventWithValue("moreTabView", "callRecording", 0);
            Intent intent = new Intent(activity, CallRecordingsActivity.class);
            activity.startActivity(intent);
        } else if (id == IdRes.more_settings) {
            Intent intent = new Intent(activity, MoreSettingsActivity.class);
            activity.startActivity(intent);
        } else if (id == IdRes.more_help_and_about) {
            AnalyticsLogger.getInstance().logEventWithValue("moreTabView", "HelpAndAboutMe", 0);
            Intent intent = new Intent(activity, MoreHelpAndAboutUsActivity.class);
            activity.startActivity(intent);
        } else if (id == IdRes.more_notification_ringtone_back) {
            // Popping a sub-page replaces moreFirst, and refresh then rebinds listeners if the
            // first page is back on top.
            moreFirst = TabSwitcher.popLayout(TabSwitcher.findStack, moreFirst, activity);
            refresh();
        } else if (id == IdRes.more_notification_back) {
            moreFirst = TabSwitcher.popLayout(TabSwitcher.findStack, moreFirst, activity);
            refresh();
        } else if (id == IdRes.more_call_records) {
            AnalyticsLogger.getInstance().logEventWithValue("moreTabView", "callRecords", 0);
            Bundle mBundle = new Bundle();
            mBundle.putBoolean("this_month_or_last_month", thisMonthOrLastMonth);
            Intent callRecordIntent = new Intent(activity, CallRecordsActivity.class);
            callRecordIntent.putExtras(mBundle);
            activity.startActivity(callRecordIntent);

        } else if (id == IdRes.more_send_money) {
            if (!DialogUtil.showTopUpMustBindDialog(activity)) {
                Intent intent = new Intent(activity, InteTopupSendMoneyActivity.class);
                activity.startActivity(intent);
                AnalyticsLogger.getInstance().logEventFull("inte_topup", "topup_entrance_main", null, 0);
            }
        } else if (id == IdRes.more_conference_call) {
            AnalyticsLogger.getInstance().logEventFull("conference", "conference_start", null, 0);
            Map<String, ?> map = ConferenceStore.getAllConferences();

            // Each stored value is decrypted into the array in map iteration order. Any stored
            // conference opens the list with a refresh. With none stored, the start screen opens
            // and is told to query when AppInfo's getInit is true.
            if (map.size() > 0) {
                String[] info = new String[map.size()];
                int count = 0;
                for (Map.Entry<String, ?> entry : map.entrySet()) {
                    String temp = DtUtil.decryptText((String) entry.getValue());
                    info[count] = temp;
                    count++;
                }
                openConferenceList(info, true);
            } else {
                if (AppInfo.getInstance().getInit()) {
                    openConferenceStart(true);
                } else {
                    openConferenceStart(false);
                }
            }
        } else if (id == IdRes.more_telos_earn_free_credits) {
            GaldeRiaHelper.openSecretaryWatch(activity, -1, null);

        } else if (id == IdRes.more_telos_purchase_credits) {
            GaldeRiaHelper.openCreditsPage(activity, null, 0, null, null);
        } else if (id == IdRes.more_telos_remove_adds) {
            GaldeRiaHelper.openMainActivity(activity);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * Returns false after popping a sub-page. At the base page it marks the app as backgrounded,
     * moves the task to the back and returns true.
     */
    @Override
    public boolean onBackPressed() {
        if (TabSwitcher.findStack.size() > 1) {
            moreFirst = TabSwitcher.popLayout(TabSwitcher.findStack, moreFirst, activity);
            refresh();
            return false;
        } else {
            DTApplication.getInstance().setInBackground(true);
            activity.moveTaskToBack(true);
            return true;
        }
    }

    /**
     * Runs when the send-love timer fires. It sends the command and saves the finished flag, so
     * resumeSendLoveTimer will not re-arm the timer afterwards.
     */
    public class SendLoveTimerTask implements DTTimer.OnTimerListener {

        @Override
        public void onTimer(DTTimer timer) {
            TZLog.i(TAG, "sendLove");
            sendLove2();
            LocalInfoPrefs.saveSendLoveFinished(true);
            AnalyticsLogger.getInstance().logEventFull("send_love_by_new_dialog", "send_love_success_get_credit", null, 0);
        }
    }

    public void dismissProgressWaitDialog() {
        if (progressDialog != null) {
            TZLog.i(TAG, "dismissProgressWaitDialog...!= null");
            progressDialog.dismiss();
        } else {
            TZLog.i(TAG, "dismissProgressWaitDialog...null");
        }
    }

    /**
     * Returns the earliest planTime, converted from seconds to milliseconds, among conferences
     * with status 0 on today's date and strictly within the next 2 hours (7,200,000 ms). It
     * returns 0 when none qualify. For example, at 10:00 with plans at 10:30, 11:15 and 13:00, the
     * 13:00 plan is skipped and 10:30 wins. optInt yields 0 when status is absent, so such entries
     * count as pending. An entry that fails JSON parsing is skipped without stopping the loop.
     */
    public final long findNextConferenceTime() {
        long nextConfTime = 0;
        Map<String, ?> map = ConferenceStore.getAllConferences();
        if (map.size() > 0) {
            long currentTime = System.currentTimeMillis();
            for (Map.Entry<String, ?> entry : map.entrySet()) {
                try {
                    String data = DtUtil.decryptText((String) entry.getValue());
                    JSONObject confData = new JSONObject(data);
                    long nextTime = confData.optLong("planTime") * 1000;
                    int status = confData.optInt("status");
                    if (status != 0) {
                        continue;
                        //处于非待开始状态，跳过
                    }

                    if (!TimeUtils.isSameDateString(nextTime, currentTime)) {
                        //不在同一天，跳过
                        continue;
                    }
                    long delta = nextTime - currentTime;
                    if (delta >= 2 * 60 * 60 * 1000 || delta <= 0) {
                        //时间间隔不在0~2小时之间，跳过
                        continue;
                    }
                    if (nextConfTime == 0 || nextTime < nextConfTime) {
                        nextConfTime = nextTime;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return nextConfTime;
    }

    /**
     * Posts the private-number event only while the first page is on top.
     */
    public void reloadGaldeRiaItem() {
        if (moreFirst != null && moreFirst.getId() == IdRes.more_first) {
            publishPrivateNumberEvent();
        }
    }

    /**
     * Runs on the main thread because it changes view visibility.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NameRecord name) {
        updateConferenceUnread();
    }

    /**
     * Stops the pending send-love timer. sendLoveWaiting is kept, so resumeSendLoveTimer can arm
     * the timer again.
     */
    public void onPause() {
        cancelSendLoveTimer();
    }

    public void onStop() {
        unregisterEventBus();
    }

    /**
     * Re-registers on the bus, refreshes the conference markers and ends the send-love wait,
     * cancelling any pending timer.
     */
    public void onDetach() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        updateConferenceViews();

        sendLoveWaiting = false;
        cancelSendLoveTimer();
    }

    public void updateCreditsText() {
        // Negative balances are clamped to zero before formatting. For example, -2.5 is shown as
        // formatUnits(0) followed by the credits label.
        float computeVolume = AppInfo.getInstance().computeVolume();
        if (computeVolume < 0) {
            computeVolume = 0;
        }

        String unit = CallRatesUtil.formatUnits(computeVolume);
        String creditText = unit + " " + activity.getString(StringIds.credit_credits);
        creditsAccount.setText(creditText);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ConferenceCallListHolder holder) {
        // Any pending dialog is cancelled before the pending-request check, so it is dismissed
        // even when the response is ignored.
        activity.cancelPendingDialog();

        if (conferenceListCmd == null) {
            return;
        }

        // Clearing the command before reading the response means a second delivery of the event is
        // ignored.
        conferenceListCmd = null;
        DTConferenceCallListResponse resp = holder.getResponse();
        // Success requires error code 0 and result 1. On success the init flag is cleared, and the
        // list screen opens without another refresh or the start screen opens without another
        // query.
        if (resp.getErrCode() == 0 && resp.getResult() == 1) {
            AppInfo.getInstance().setInit(false);
            String[] conferenceCache = resp.localCache;
            if (conferenceCache.length > 0) {
                removeConferenceCache(conferenceCache);
                openConferenceList(resp.localCache, false);
            } else {
                openConferenceStart(false);
            }
        } else {
            Toast.makeText(activity, StringIds.conference_call_get_list_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The settings new-feature icon is wanted while the user's email is not verified.
     */
    public boolean shouldShowSettingsFeature() {
        boolean isShow = !VariousStatusPrefs.isUserVerifyEmail();
        return isShow;
    }
    /**
     * On a new month, the stats are rotated, the month is stored and usage is saved. Date.getMonth
     * is zero-based, so January is stored as 0.
     */
    public void checkUsageData() {
        long now = new Date().getTime();
        boolean isNew = NetUsageManager.getInstance().isNewMonth(now);
        if (isNew) {
            TZLog.i(TAG, "checkUsageData :new month" + new Date().getMonth());
            NetUsageManager.getInstance().rotateStats();
            NetUsageManager.getInstance().setCurrentMonth(new Date().getMonth());
            MoreUsagePrefs.saveUsage(DTApplication.getInstance());
        }
    }
}
