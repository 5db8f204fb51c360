/*
 * Builds an account settings screen with rows for profile, devices, phone, email and Facebook
 * linking, and password setup; tapping a row opens another activity. Texts and visibility come
 * from the AppInfo, NotificationSettings, FacebookManager and MyProfileManager singletons, and
 * they are read again at each lifecycle step. onCreate binds the views and registers two broadcast
 * receivers and an EventBus subscription. onStart fills the texts and attaches listeners, and
 * onResume refreshes the password rows and the phone badge. Broadcasts then refresh the texts, or
 * grey out the linking rows while the connection is down.
 */
package me.elrania.app.im.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.resources.AppResources;
import app.analytics.AnalyticsLogger;
import app.core.AppInfo;
import app.core.MyProfileManager;
import app.core.NotificationSettings;
import app.data.setting.BaseModel;
import app.dialog2.CustomDialog;
import app.facebook.FacebookManager;
import app.util.BroadcastActions;
import app.util.ModeConstants;
import app.util.MoreSettingsStore;

import me.elrania.app.im.headimg.HeadImgMgr;
import me.elrania.app.im.headimg.HeadImgMgr.HeaderType;
import me.elrania.app.im.layouts.ReconnectingLayout.ReconnectingLayoutState;
import me.elrania.app.im.manager.ActivationManager;
import me.elrania.app.im.manager.AppConnectionManager;
import me.syvovik.app.im.log.TZLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MoreMyAccountActivity extends DTActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    public static String TAG = "MoreMyAccountActivity";

    public LinearLayout backLayout;
    public RelativeLayout profileLayout2;
    public ImageView profileIcon2;
    public RelativeLayout profileLayout;
    public RelativeLayout deviceLayout;
    public RelativeLayout bindPhoneLayout;
    public RelativeLayout bindEmailLayout;
    public RelativeLayout bindFacebookLayout;
    public RelativeLayout setupPasswordLayout;
    public RelativeLayout passwordProtectionLayout;
    public ToggleButton passwordProtectionButton;
    public TextView bindPhoneText;
    public TextView linkEmailText;
    public TextView linkFacebookText;
    public TextView linkEmailMoneySymbolText;
    public TextView setupPasswordText;
    public ImageView bindPhoneNewBadge;
    public View setupPasswordDivider;
    /**
     * Set to this in onCreate; it holds the same instance as the activity itself.
     */
    public DTActivity activity;

    /**
     * Registered in onCreate and removed in onDestroy, so it only updates views while the activity
     * exists; each action is routed to one of the update methods below.
     */
    public BroadcastReceiver accountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The two binding actions are handled the same way: both re-read the phone and email
            // texts.
            if (intent.getAction().equals(BroadcastActions.ACCOUNT_BINDING_UPDATED)) {
                refreshPhoneAndEmail();
            } else if (intent.getAction().equals(BroadcastActions.ACCOUNT_BINDING_CHANGED)) {
                refreshPhoneAndEmail();
            } else if (intent.getAction().equals(BroadcastActions.EMAIL_STATE_CHANGED)) {
                // This branch can only show the money symbol; hiding it is left to updateEmailText
                // once a non-empty device id is present.
                if (AppInfo.getInstance().getDeviceId() == null || AppInfo.getInstance().getDeviceId().length() == 0) {
                    MoreMyAccountActivity.this.linkEmailMoneySymbolText.setVisibility(View.VISIBLE);
                }
            } else if (BroadcastActions.PHONE_STATE_CHANGED.equals(intent.getAction())) {
                updatePhoneText();
            } else if (BroadcastActions.FACEBOOK_STATE_CHANGED.equals(intent.getAction())) {
                updateFacebookText();
            }
        }
    };
    /**
     * Maps connection broadcasts onto updateConnectionState; any other state is never passed from
     * here.
     */
    public BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BroadcastActions.CONNECTION_CONNECTED)) {
                updateConnectionState(ReconnectingLayoutState.CONNECTED);
            } else if (intent.getAction().equals(BroadcastActions.CONNECTION_DISCONNECTED)) {
                updateConnectionState(ReconnectingLayoutState.DISCONNECTED);
            }
        }
    };

    /**
     * Returns true exactly when NotificationSettings reports a non-null, non-empty sound path. It
     * is the same test updatePasswordViews makes, so the dialog choice and the row visibility stay
     * in step.
     */
    public final boolean hasPassword() {
        boolean isModify = false;

        String filePath = NotificationSettings.getInstance().getSoundPath();
        if (filePath != null && filePath.isEmpty() == false) {
            isModify = true;
        }

        return isModify;
    }

    /**
     * Switches between two layouts of the password rows. With a value present, the protection row
     * and divider are shown and the toggle mirrors getBadgeEnabled. Without one, the toggle is
     * forced off and disabled and both views are GONE.
     */
    public final void updatePasswordViews() {
        String filePath = NotificationSettings.getInstance().getSoundPath();
        if (filePath != null && filePath.isEmpty() == false) {
            passwordProtectionLayout.setVisibility(View.VISIBLE);
            setupPasswordDivider.setVisibility(View.VISIBLE);
            passwordProtectionButton.setEnabled(true);
            if (NotificationSettings.getInstance().getBadgeEnabled()) {
                passwordProtectionButton.setChecked(true);
            } else {
                passwordProtectionButton.setChecked(false);
            }

            // The setup row's label also follows the same test: "modify" wording when a value
            // exists, "setup" wording otherwise.
            setupPasswordText.setText(AppResources.StringIds.modify_password);
        } else {
            passwordProtectionButton.setChecked(false);
            passwordProtectionButton.setEnabled(false);
            passwordProtectionLayout.setVisibility(View.GONE);
            setupPasswordDivider.setVisibility(View.GONE);

            setupPasswordText.setText(AppResources.StringIds.more_setup_password);
        }
    }

    /**
     * Must run after setContentView. Every view field is null until it does, which is why the
     * update*Text methods check for null before touching their TextView.
     */
    public final void initViews() {
        // initialize views
        backLayout = (LinearLayout) this.findViewById(AppResources.IdRes.more_myaccount_back);
        profileLayout2 = (RelativeLayout) this.findViewById(AppResources.IdRes.more_my_profile2);
        profileIcon2 = (ImageView) this.findViewById(AppResources.IdRes.more_my_profile_icon2);
        profileLayout = (RelativeLayout) this.findViewById(AppResources.IdRes.more_my_profile);
        deviceLayout = (RelativeLayout) this.findViewById(AppResources.IdRes.more_my_device);
        bindPhoneLayout = (RelativeLayout) this.findViewById(AppResources.IdRes.more_bind_phone);
        bindEmailLayout = (RelativeLayout) this.findViewById(AppResources.IdRes.more_bind_email);
        bindPhoneText = (TextView) this.findViewById(AppResources.IdRes.more_bind_phone_text);
        linkEmailText = (TextView) this.findViewById(AppResources.IdRes.more_link_email_text);
        linkEmailMoneySymbolText = (TextView) this.findViewById(AppResources.IdRes.more_link_email_text_money_symbol);
        bindFacebookLayout = (RelativeLayout) this.findViewById(AppResources.IdRes.more_bind_facebook);
        linkFacebookText = (TextView) this.findViewById(AppResources.IdRes.more_link_facebook_text);
        setupPasswordLayout = (RelativeLayout) this.findViewById(AppResources.IdRes.more_setup_password);
        setupPasswordText = (TextView) this.findViewById(AppResources.IdRes.more_setup_password_text);
        passwordProtectionButton = (ToggleButton) this.findViewById(AppResources.IdRes.more_password_protection_button);
        passwordProtectionLayout = (RelativeLayout) this.findViewById(AppResources.IdRes.more_password_protection);
        bindPhoneNewBadge = (ImageView)this.findViewById(AppResources.IdRes.more_bind_phone_new_badge);
        setupPasswordDivider = this.findViewById(AppResources.IdRes.more_setup_password_devider);
        // The badge is computed as soon as its view is bound; onResume repeats the check.
        updatePhoneBadge();
    }

    /**
     * Without a profile it returns early and the icon keeps whatever the layout shows. Otherwise
     * the user id and full name are handed to HeadImgMgr to draw into profileIcon2.
     */
    public final void loadProfileIcon(){

        if (MyProfileManager.getMyProfile() == null) {
            return;
        }

        HeadImgMgr.getInstance().displayHeadImage(MyProfileManager.getMyProfile().getUserID(), HeaderType.Elrania, this.profileIcon2 , MyProfileManager.getMyProfile().getFullName());
    }
    public final void openBindEmail() {
        Intent bind = new Intent(this, MoreBindEmailActivity.class);
        startActivity(bind);
    }

    public final void openBindFacebook() {
        Intent bind = new Intent(this, BindFacebookAccountActivity.class);
        startActivity(bind);
    }

    /**
     * An empty voip number opens LinkSecondPhoneActivity with TypeLinkPhone set to 1; any other
     * value opens MoreBindSecondPhoneNumActivity.
     */
    public final void openBindPhone() {
        String vn = AppInfo.getInstance().getVoipNumber();
        if (vn.isEmpty()) {
            Bundle bundle = new Bundle();
            bundle.putInt("TypeLinkPhone", 1);
            Intent linkSecondPhone = new Intent(MoreMyAccountActivity.this, LinkSecondPhoneActivity.class);
            linkSecondPhone.putExtras(bundle);
            startActivity(linkSecondPhone);
        } else {
            Intent bind = new Intent(this, MoreBindSecondPhoneNumActivity.class);
            startActivity(bind);
        }
    }

    public final void handleSetupPassword() {
        // When the quota equals ModeConstants.modeTwo, only an informational dialog is shown and
        // no password screen is opened.
        if (AppInfo.getInstance().getQuota() == ModeConstants.modeTwo) {
            showSetupPasswordTip();
        } else {
            // hasPassword picks the "type" extra: "modify" when a value exists, "setup" otherwise.
            if (hasPassword()) {
                startSetupPassword("modify");
            } else {
                startSetupPassword("setup");
            }
        }
    }

    /**
     * Shows the new badge only when all four conditions hold. Example: an account joined two days
     * ago with SIP port 4 and no device id or voip number gets the badge. If a voip number is set,
     * or five days have passed, the badge is hidden.
     */
    public final void updatePhoneBadge() {
        long now = System.currentTimeMillis();
        long joinTime = AppInfo.getInstance().getJoinTime();
        long period = now - joinTime;
        // 3*24*60*60*1000 is 259,200,000 ms, which is three days and still within int range before
        // widening to long.
        if ((AppInfo.getInstance().getSipPort() == 4) && period < 3 * 24 * 60 * 60 * 1000
                && (AppInfo.getInstance().getDeviceId() == null || AppInfo.getInstance().getDeviceId().isEmpty())
                && (AppInfo.getInstance().getVoipNumber() == null || AppInfo.getInstance().getVoipNumber().isEmpty())) {
            bindPhoneNewBadge.setVisibility(View.VISIBLE);
        } else {
            bindPhoneNewBadge.setVisibility(View.GONE);
        }
    }

    public final void updateFacebookText() {
        if(linkFacebookText == null)
            return ;
        // An empty access token or an empty display name both fall back to the prompt text, so the
        // name is shown only when both are present.
        if(("").equals(AppInfo.getInstance().getAccessTokenValue()) || FacebookManager.getInstance().getDisplayName().isEmpty()){
            linkFacebookText.setText(AppResources.StringIds.more_link_facebook_account);
        }else{
            linkFacebookText.setText(FacebookManager.getInstance().getDisplayName());
        }
    }

    public final void updatePhoneText() {
        if(bindPhoneText == null)
            return ;
        // A non-empty nickname takes priority and shows the verify prompt, even if a voip number
        // is also set.
        if (!AppInfo.getInstance().getNickName().isEmpty()) {
            bindPhoneText.setText(AppResources.StringIds.more_verify_your_phone_number);
        } else
        if (AppInfo.getInstance().getVoipNumber().isEmpty()) {
            bindPhoneText.setText(AppResources.StringIds.more_link_your_phone_number);
        } else {
            bindPhoneText.setText(AppInfo.getInstance().getVoipNumber());
        }
    }

    public final void updateEmailText() {
        if(linkEmailText == null)
            return ;

        // With no device id, the push id decides between the "link" and "verify" prompts. A
        // non-empty device id is displayed directly as the text.
        if (AppInfo.getInstance().getDeviceId() == null || AppInfo.getInstance().getDeviceId().equals("")) {
            if (AppInfo.getInstance().getPushId().isEmpty()) {
                linkEmailText.setText(AppResources.StringIds.more_link_email_address);
            } else {
                linkEmailText.setText(AppResources.StringIds.more_veiry_email_address);
            }
        } else {
            linkEmailText.setText(AppInfo.getInstance().getDeviceId());
        }
        // The money symbol is only ever hidden here; making it visible happens in accountReceiver.
        if (AppInfo.getInstance().getDeviceId() != null && AppInfo.getInstance().getDeviceId().length() > 0) {
            linkEmailMoneySymbolText.setVisibility(View.GONE);
        }
    }

    /**
     * Called from onStart, so it runs each time the screen becomes visible: texts are re-read,
     * listeners are reattached and the unverified-email query is repeated.
     */
    public final void initData() {
        // initialize datas
        updatePhoneText();
        updateEmailText();
        updateFacebookText();

        // set click listener
        this.backLayout.setOnClickListener(this);
        this.profileLayout2.setOnClickListener(this);
        this.profileLayout.setOnClickListener(this);
        this.deviceLayout.setOnClickListener(this);
        this.bindPhoneLayout.setOnClickListener(this);
        this.bindEmailLayout.setOnClickListener(this);
        this.bindFacebookLayout.setOnClickListener(this);
        this.setupPasswordLayout.setOnClickListener(this);
        // From here on, programmatic setChecked calls that change the toggle, such as those in
        // updatePasswordViews from onResume, also reach onCheckedChanged.
        this.passwordProtectionButton.setOnCheckedChangeListener(this);
        ActivationManager.getInstance().queryUnverifiedEmailAfterActivated();
        // Only the disconnected case needs applying here, because the listeners above already left
        // the rows clickable at full opacity.
        if (!AppConnectionManager.getInstance().isConnected()) {
            updateConnectionState(ReconnectingLayoutState.DISCONNECTED);
        }
    }

    /**
     * DISCONNECTED makes the four linking and password rows unclickable and dims three backgrounds
     * to alpha 100 of 255, about 39% opacity. CONNECTED restores both. The password row's
     * background is never dimmed, and any other state changes nothing. Each row needs a non-null
     * background.
     */
    public void updateConnectionState(ReconnectingLayoutState state) {
        if (state == ReconnectingLayoutState.DISCONNECTED) {
            //disable click event
            bindPhoneLayout.setClickable(false);
            bindEmailLayout.setClickable(false);
            bindFacebookLayout.setClickable(false);
            setupPasswordLayout.setClickable(false);
            bindPhoneLayout.getBackground().setAlpha(100);
            bindEmailLayout.getBackground().setAlpha(100);
            bindFacebookLayout.getBackground().setAlpha(100);
        } else if (state == ReconnectingLayoutState.CONNECTED) {
            //enable click event
            bindPhoneLayout.setClickable(true);
            bindEmailLayout.setClickable(true);
            bindFacebookLayout.setClickable(true);
            setupPasswordLayout.setClickable(true);
            bindPhoneLayout.getBackground().setAlpha(255);
            bindEmailLayout.getBackground().setAlpha(255);
            bindFacebookLayout.getBackground().setAlpha(255);
        }
    }

    /**
     * Shows a one-button dialog with the setup title and bind tip; the button only dismisses it.
     */
    public final void showSetupPasswordTip() {
        String title = this.getResources().getString(AppResources.StringIds.more_setup_password);
        String message = this.getResources().getString(AppResources.StringIds.more_setup_password_bind_tip);
        String buttonName = this.getResources().getString(AppResources.StringIds.ok);
        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };


        CustomDialog.createWithNoteAndPrimaryButton(this, title, message, null, buttonName, okListener);
    }

    /**
     * Starts MoreSetupPasswordActivity with the given string under the "type" extra. It is called
     * from handleSetupPassword with "modify" or "setup".
     */
    public final void startSetupPassword(String type) {
        try {
            Intent setup = new Intent(this, MoreSetupPasswordActivity.class);
            setup.putExtra("type", type);
            startActivity(setup);
            return;
        } catch (Throwable ex) {
        }
    }

    /**
     * Used by both binding broadcasts; the Facebook text is left alone.
     */
    public void refreshPhoneAndEmail(){
        updatePhoneText();
        updateEmailText();
    }
    
    /**
     * Writes the toggle state into NotificationSettings, logs an open or close analytics event,
     * and persists the settings on every change, including changes made by setChecked in
     * updatePasswordViews.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            NotificationSettings.getInstance().setBadgeEnabled(true);
            AnalyticsLogger.getInstance().logEventWithDetails("password_protection", "open_password_protection", null, 0l);
        } else {
            NotificationSettings.getInstance().setBadgeEnabled(false);
            AnalyticsLogger.getInstance().logEventWithDetails("password_protection", "close_password_protection", null, 0l);
        }
        MoreSettingsStore.saveSettings(this);
    }

    @Override
    public void onClick(View param) {
        // Dispatches on view id; both profile rows lead to the same profile screen.
        int id = param.getId();
        if (id == AppResources.IdRes.more_myaccount_back) {
            this.finish();
        } else if (id == AppResources.IdRes.more_my_profile || id == AppResources.IdRes.more_my_profile2) {
            AnalyticsLogger.getInstance().logEventWithValue("moreTabView", "myProfile", 0l);
            ProfileActivity.launch(this,2);
        } else if (id == AppResources.IdRes.more_my_device) {
            AnalyticsLogger.getInstance().logEventWithValue("moreTabView", "myDevice", 0l);
            Intent setupDevice = new Intent(MoreMyAccountActivity.this, MoreMyDevicesActivity.class);
            startActivity(setupDevice);
        } else if (id == AppResources.IdRes.more_bind_phone) {
            AnalyticsLogger.getInstance().logEventWithValue("moreTabView", "linkSecondPhone", 0l);
            // The row stays unclickable until initData runs again in onStart or a CONNECTED
            // broadcast arrives. This keeps further taps from launching the link screen a second
            // time.
            bindPhoneLayout.setClickable(false);
            this.openBindPhone();
        } else if (id == AppResources.IdRes.more_bind_email) {
            AnalyticsLogger.getInstance().logEventWithValue("moreTabView", "linkEmail", 0l);
            // Same pattern as the phone row: disabled here and re-enabled by onStart or
            // reconnection.
            bindEmailLayout.setClickable(false);
            this.openBindEmail();
        } else if (id == AppResources.IdRes.more_bind_facebook) {
            AnalyticsLogger.getInstance().logEventWithValue("moreTabView", "linkFacebook", 0l);
            // Same pattern again for the Facebook row.
            bindFacebookLayout.setClickable(false);
            this.openBindFacebook();
        } else if (id == AppResources.IdRes.more_setup_password) {
            AnalyticsLogger.getInstance().logEventWithValue("moreTabView", "setupPassword", 0l);
            // Unlike the linking rows, this row is not disabled, because it may only open a
            // dialog.
            this.handleSetupPassword();
        }
    }

    @Override
    public void onCreate(Bundle param) {
        super.onCreate(param);
        AnalyticsLogger.getInstance().logScreenView("more_myaccount");
        setContentView(AppResources.LayoutRes2.more_my_account);
		// Registration must stay paired with the unregister in onDestroy; otherwise events keep
		// reaching a destroyed activity.
		EventBus.getDefault().register(this);
        activity = this;

        IntentFilter filter;
        filter = new IntentFilter();
        filter.addAction(BroadcastActions.ACCOUNT_BINDING_UPDATED);
        filter.addAction(BroadcastActions.ACCOUNT_BINDING_CHANGED);
        filter.addAction(BroadcastActions.EMAIL_STATE_CHANGED);
        filter.addAction(BroadcastActions.PHONE_STATE_CHANGED);
        filter.addAction(BroadcastActions.FACEBOOK_STATE_CHANGED);
        // The receiver is registered before initViews, but broadcasts are delivered on the main
        // thread only after onCreate returns, so the views are bound by then.
        registerReceiver(accountReceiver, filter);

        IntentFilter connectionfilter = new IntentFilter();
        connectionfilter.addAction(BroadcastActions.CONNECTION_CONNECTED);
        connectionfilter.addAction(BroadcastActions.CONNECTION_DISCONNECTED);

        // Both filters are registered here and both are removed in onDestroy. Unregistering a
        // receiver that was never registered throws IllegalArgumentException, so the two places
        // must change together.
        registerReceiver(connectionReceiver, connectionfilter);

        // initialize views
        this.initViews();

        this.getResources();
        // Drawn once here and again in onStart after a possible profile upload.
        loadProfileIcon();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
		// Releases the EventBus subscription and both receivers taken in onCreate.
		EventBus.getDefault().unregister(this);
        this.unregisterReceiver(accountReceiver);
        this.unregisterReceiver(connectionReceiver);
    }

	/**
	 * Any BaseModel posted on the default EventBus hides the phone badge on the main thread. The
	 * view already exists because initViews runs in onCreate before registration could deliver
	 * events.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(BaseModel baseModel)
	{
        TZLog.i(TAG, "onEventMainThread message data changed");
        bindPhoneNewBadge.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-reads the password rows each time the screen resumes, so returning from
        // MoreSetupPasswordActivity shows the current state.
        this.updatePasswordViews();
        // The badge depends on the current time, so it is rechecked on every resume, not only
        // once.
        this.updatePhoneBadge();
    }

    @Override
    public void onStart() {
        super.onStart();

        // set datas to views
        this.initData();

        // Runs before the icon is drawn, so the icon is requested after any needed upload has been
        // started.
        MyProfileManager.uploadMyProfileIfNeeded();
        this.loadProfileIcon();
    }
}
