/*
 * Builds the settings menu, where each row opens another screen, a browser page or, for backup, a
 * guarded screen. The clear row's size label sums two parts: eventCacheSize, from CounterSet
 * events delivered on the main thread through EventBus, and taskCacheSize, measured by a
 * background task started from loadCacheSize. Either source may call updateClearSizeText first,
 * and each call redraws the label from both current values. onResume reloads the sizes, the two
 * badges and the call setting row each time the screen comes back to the front.
 */
package me.elrania.app.im.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.analytics.AnalyticsLogger;
import app.call.CallManager;
import app.core.AppInfo;
import app.dialog2.CustomDialog;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.data.setting.CounterSet;
import app.settings.AppConstants;
import app.util.AdsCacheCleaner;
import app.util.FilePathUtil;
import app.util.LocalInfoStore;
import app.util.MessageTools;
import app.util.NetworkUtil;

import me.elrania.app.im.util.DtUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MoreSettingsActivity extends DTActivity implements View.OnClickListener {

    public LinearLayout backView;
    public RelativeLayout  notificationView, usageView, chatSettingsView;
    public RelativeLayout accountSettingsView;
    public RelativeLayout privacyView;
    public RelativeLayout backupView;
    public RelativeLayout clearView;
    public RelativeLayout languageView, callSettingView;
    public View callSettingDivider;
    public TextView clearSizeText;
    public ImageView newBadge, backupNewFeatureBadge;

    /**
     * Sum of the four counters from the latest CounterSet event; each event replaces it rather
     * than adding to it.
     */
    public long eventCacheSize = 0;
    /**
     * Written on the AsyncTask's background thread and read on the main thread in
     * updateClearSizeText after onPostExecute.
     */
    public long taskCacheSize = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.more_settings_detail);
        AnalyticsLogger.getInstance().logScreenView("more_settings");
        backView = (LinearLayout) findViewById(IdRes.more_settings_back);
        accountSettingsView  = (RelativeLayout)findViewById(IdRes.myaccount_settings);
        privacyView = (RelativeLayout)findViewById(IdRes.more_settings_privacy);
        callSettingView = (RelativeLayout)findViewById(IdRes.more_settings_call_setting);
        callSettingDivider = findViewById(IdRes.more_settings_call_setting_div_line);
        chatSettingsView = (RelativeLayout)findViewById(IdRes.more_settings_chat_settings);
        notificationView = (RelativeLayout) findViewById(IdRes.more_settings_notification_first);
        findViewById(IdRes.more_settings_subscription).setOnClickListener(MoreSettingsActivity.this);
        usageView = (RelativeLayout) findViewById(IdRes.more_settings_usage);
        clearView = (RelativeLayout) findViewById(IdRes.more_settings_clear);
        backupView = (RelativeLayout) findViewById(IdRes.more_settings_backup);
        clearSizeText = (TextView) findViewById(IdRes.more_settings_clear_size);
        languageView = (RelativeLayout) findViewById(IdRes.more_settings_language);
        newBadge = (ImageView) findViewById(IdRes.more_myaccount_new_badge);
        backupNewFeatureBadge = (ImageView) findViewById(IdRes.more_settings_backup_new_feature);

        registerClickListeners();

        // Pairs with the unregister in onDestroy; between the two, the @Subscribe method receives
        // CounterSet posts.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy so no further CounterSet event reaches this activity
        // while it is torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, so views can be updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CounterSet counterSet) {
        // Counters 1000, 200, 0 and 0 with taskCacheSize 300 give a total of 1500, formatted by
        // FilePathUtil.formatFileSize.
        eventCacheSize = counterSet.firstValue + counterSet.secondValue + counterSet.thirdValue + counterSet.fourthValue;
        updateClearSizeText();
    }

    public final void updateClearSizeText() {
        long size = eventCacheSize + taskCacheSize;
        // A zero total hides the label instead of showing an empty size.
        if (size == 0) {
            clearSizeText.setVisibility(View.GONE);
        } else {
            if (clearSizeText != null) {
                clearSizeText.setVisibility(View.VISIBLE);
                clearSizeText.setText(FilePathUtil.formatFileSize(size));
            }
        }
    }

    public final void loadCacheSize() {
        // Storage stats are refreshed first; the ads cache size is read off the main thread in
        // doInBackground, and onPostExecute, which runs on the main thread, redraws the label.
        MessageTools.refreshStorageStats();
        new AsyncTask<Integer, Void, Void>() {
            @Override
            public Void doInBackground(Integer... params) {
                taskCacheSize = AdsCacheCleaner.getAdsCacheSize();
                return null;
            }

            @Override
            public void onPostExecute(Void bytes)    {
                super.onPostExecute(bytes);
                updateClearSizeText();
            }
        }.execute(null ,null ,null);
    }

    public final void refreshNewBadges() {
        long timeSinceJoined = System.currentTimeMillis() - AppInfo.getInstance().getJoinTime();
        // The new badge shows only when getSipPort returns 4, the join time is less than 3 * 24 *
        // 3600 * 1000 = 259,200,000 ms (three days) ago, and both the device id and the VoIP
        // number are null or empty; every other case hides it.
        if (AppInfo.getInstance().getSipPort() == 4
                && timeSinceJoined < 3 * 24 * 3600 * 1000l ) {
            if ((!(AppInfo.getInstance().getDeviceId() != null && !AppInfo.getInstance().getDeviceId().isEmpty()))
                    && (!(AppInfo.getInstance().getVoipNumber() != null && !AppInfo.getInstance().getVoipNumber().isEmpty()))) {
                newBadge.setVisibility(View.VISIBLE);
            } else {
                newBadge.setVisibility(View.GONE);
            }
        } else {
            newBadge.setVisibility(View.GONE);
        }
        // show_red_dot_new_backrestore_feature
        if (LocalInfoStore.isEnabled()) {
            // The backup badge is shown while LocalInfoStore.isEnabled returns false and hidden
            // once it returns true.
            backupNewFeatureBadge.setVisibility(View.GONE);
        } else {
            backupNewFeatureBadge.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The subscription row gets its listener in onCreate instead; all these rows are dispatched by
     * view id in onClick.
     */
    public final void registerClickListeners() {
        backView.setOnClickListener(MoreSettingsActivity.this);
        accountSettingsView.setOnClickListener(MoreSettingsActivity.this);
        privacyView.setOnClickListener(MoreSettingsActivity.this);
        callSettingView.setOnClickListener(MoreSettingsActivity.this);
        chatSettingsView.setOnClickListener(MoreSettingsActivity.this);
        notificationView.setOnClickListener(MoreSettingsActivity.this);
        usageView.setOnClickListener(MoreSettingsActivity.this);
        clearView.setOnClickListener(MoreSettingsActivity.this);
        languageView.setOnClickListener(MoreSettingsActivity.this);
        backupView.setOnClickListener(MoreSettingsActivity.this);
    }

    @Override
    public void onClick(View v) {
        // Each branch matches one view id; a view whose id matches none falls through with no
        // action.
        if (v.getId() == IdRes.more_settings_back) {
            finish();
        } else if (v.getId() == IdRes.more_settings_privacy) {
            Intent intent = new Intent(MoreSettingsActivity.this, MoreSettingsPrivacyActivity.class);
            startActivity(intent);
        } else if (v.getId() == IdRes.more_settings_call_setting) {
            Intent intent = new Intent(MoreSettingsActivity.this, MoreCallSettingActivity.class);
            startActivity(intent);
        } else if (v.getId() == IdRes.more_settings_chat_settings) {
            Intent intent = new Intent(MoreSettingsActivity.this, MoreSettingsGlobalChatSettingActivity.class);
            startActivity(intent);
        } else if (v.getId() == IdRes.more_settings_notification_first) {
            AnalyticsLogger.getInstance().logEventWithValue("moreTabView","notificationSetting",0L);
            Intent intent = new Intent(MoreSettingsActivity.this, NotificationSettingActivity.class);
            startActivity(intent);
        } else if (v.getId() == IdRes.more_settings_subscription) {
            DtUtil.gotoBrowser(this, AppConstants.subscriptionsUrl);
        } else if (v.getId() == IdRes.more_settings_usage) {
            AnalyticsLogger.getInstance().logEventWithValue("moreTabView","usage",0L);
            Intent intent = new Intent(MoreSettingsActivity.this, MoreSettingsUsageActivity.class);
            startActivity(intent);
        } else if (v.getId() == IdRes.more_settings_clear) {
            AnalyticsLogger.getInstance().logEventWithValue("moreTabView","clearHistory",0L);
            Intent intent = new Intent(MoreSettingsActivity.this, MoreSettingsClearActivity.class);
            startActivity(intent);
        } else if (v.getId() == IdRes.more_settings_language) {
            Intent intent = new Intent(MoreSettingsActivity.this, MoreSettingsLanguageActivity.class);
            startActivity(intent);
        } else if (v.getId() == IdRes.myaccount_settings) {
            AnalyticsLogger.getInstance().logEventWithValue("moreTabView","myAccount",0L);
            Intent intent = new Intent(MoreSettingsActivity.this, MoreMyAccountActivity.class);
            startActivity(intent);
        } else if (v.getId() == IdRes.more_settings_backup) {
            // Backup needs a ready network and no current call: without network the tap is
            // ignored, during a call a warning dialog is shown, otherwise the clicked flag is
            // stored before the backup screen starts.
            if (!NetworkUtil.isNetworkReady(this)) {
               return;
            }
            if (CallManager.getInstance().getCurrentCall() == null) {
                LocalInfoStore.setClickBackup(true);
                Intent intent = new Intent(MoreSettingsActivity.this, MoreSettingsBackupActivity.class);
                startActivity(intent);
            } else {
                String note = getString(StringIds.more_backup_can_not_backup_or_restore_in_call);
                CustomDialog.createWithNoteAndPrimaryButton(this, getString(StringIds.warning), note, null, getString(StringIds.ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume so sizes and badges are recomputed after returning from the screens
        // opened here.
        loadCacheSize();
        refreshNewBadges();

        // shouldShowCallSetting returns true, so the row and its divider are always made visible.
        if(shouldShowCallSetting()) {
            callSettingView.setVisibility(View.VISIBLE);
            callSettingDivider.setVisibility(View.VISIBLE);
        } else {
            callSettingView.setVisibility(View.GONE);
            callSettingDivider.setVisibility(View.GONE);
        }
    }

    public final boolean shouldShowCallSetting() {
        return true;
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
