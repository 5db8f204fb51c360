/*
 * Shows details of a previously activated account passed in by the caller and lets the user switch
 * to it through a deactivation flow. start() passes the activation type, account, ID, display name
 * and access code as intent extras. onCreate reads them, asks TpClient for the device list and
 * shows the first page. Continue pushes a second page, whose continue button checks the network,
 * any ongoing call, the device count and AppInfo values, ending in a refusal dialog, a one-step
 * warning or a two-step warning with confirmation. Accepting calls switchElraniaAccount, which
 * re-runs activation through ActivationManager by type, and the success callbacks show a final
 * dialog that exits the app.
 */
package me.elrania.app.im.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.analytics.AnalyticsLogger;
import app.call.CallManager;
import app.core.ActivationListener;
import app.core.AppInfo;
import app.core.ChatEventDispatcher;
import app.core.DeactivateManager;
import app.core.ResponseCallback;
import app.dialog2.CustomDialog;
import app.facebook.FacebookManager;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.util.AppIconBadger;
import app.util.NetworkUtil;
import app.util.TabSwitcher;
import app.util.VariousStatusPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.elrania.app.im.manager.ActivationManager;
import me.elrania.app.im.manager.ActivationManager.ActivationType;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.secretary.UtilSecretary;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.DtUtil;
import me.syvovik.app.im.datatype.DTActivateFacebookResponse;
import me.syvovik.app.im.datatype.DTActivationResponse;
import me.syvovik.app.im.datatype.DTCheckActivatedUserResponse;
import me.syvovik.app.im.datatype.DTDeviceElement;
import me.syvovik.app.im.datatype.DTGetDeviceListResponse;
import me.syvovik.app.im.datatype.DTRegisterPhoneNumberResponse;
import me.syvovik.app.im.datatype.DTReplaceRegisterPrimaryPhoneNumberResponse;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;

public class DeactivatePreviousAccountActivity extends DTActivity implements ResponseCallback, View.OnClickListener, ActivationListener {
    public LinearLayout currentLayout;
    public LinearLayout backButton;
    public Button continueButton;
    /**
     * Static, so every instance shares it. Each onCreate replaces it with a new map, and the page
     * layouts are pushed onto it.
     */
    public static Map<Integer, LinearLayout> pageLayouts;
    /**
     * The map this instance created, kept so onDestroy clears its own map even if a later instance
     * has replaced pageLayouts.
     */
    private Map<Integer, LinearLayout> ownLayouts;
    public String previousAccount;
    public String previousElraniaId;
    public String displayName;
    public String accessCode;
    public TextView boundPhoneText;
    public TextView previousElraniaIdText;
    public TextView previousDisplayNameText;
    public Intent intent;
    /**
     * Stays 0 until a 1027 result with a non-null list arrives, so 0 covers both "not loaded yet"
     * and "no devices".
     */
    public int deviceCount;
    /**
     * Read from the "activationType" extra; it picks the text in initLoginPreviousAccountView and
     * the branch in switchElraniaAccount.
     */
    public ActivationManager.ActivationType activationType;

    /**
     * Inflates the second page into its container and pushes it onto pageLayouts, so the back
     * button's popToRoot returns to the first page. backButton and continueButton now point at
     * this page's views, and onClick tells the pages apart by view id, not by these fields.
     */
    public final void initDeactivatedAccountView() {
        TZLog.i("DeactivatePreviousAccountActivity", "initDeactivatedCurrentAccount");
        TabSwitcher.inflateIntoGroup(this, IdRes.activated_account_layout,LayoutRes2.deactivate_current_account);

        currentLayout = (LinearLayout) findViewById(IdRes.activated_account_layout);
        TabSwitcher.pushLayout(pageLayouts, currentLayout);
        backButton = (LinearLayout) currentLayout.findViewById(IdRes.deactivate_account_back);
        continueButton = (Button) currentLayout.findViewById(IdRes.deactivate_account_continue);

        backButton.setOnClickListener(this);
        continueButton.setOnClickListener(this);
    }

    public final void initLoginPreviousAccountView() {
        TZLog.i("DeactivatePreviousAccountActivity", "initLoginPreviousAccount");

        TabSwitcher.inflateIntoGroup(this, IdRes.login_account_layout, LayoutRes2.login_previous_account);
        currentLayout = (LinearLayout) findViewById(IdRes.login_account_layout);
        TabSwitcher.pushLayout(pageLayouts, currentLayout);

        backButton = (LinearLayout) currentLayout.findViewById(IdRes.previous_account_back);
        continueButton = (Button) currentLayout.findViewById(IdRes.previous_account_continue);
        boundPhoneText = (TextView) currentLayout.findViewById(IdRes.bind_phone_activated_text);
        String boundPhoneString;
        // EMAIL_LATER and FACEBOOK have their own wording. Every other type, including both phone
        // types, uses the phone wording, and each string is formatted with previousAccount.
        if (activationType == ActivationType.EMAIL_LATER) {
            boundPhoneString = getString(StringIds.rebind_email_activated_account, previousAccount);
        } else if (activationType == ActivationType.FACEBOOK) {
            boundPhoneString = getString(StringIds.rebind_facebook_activated_account, previousAccount);
        } else {
            boundPhoneString = getString(StringIds.rebind_phone_activated_account, previousAccount);
        }
        boundPhoneText.setText(boundPhoneString);
        previousElraniaIdText = (TextView) currentLayout.findViewById(IdRes.previous_account_elrania_id);
        previousDisplayNameText = (TextView) currentLayout.findViewById(IdRes.previous_account_display_name);

        previousElraniaIdText.setText(previousElraniaId);
        previousDisplayNameText.setText(displayName);

        backButton.setOnClickListener(this);
        continueButton.setOnClickListener(this);
    }

    /**
     * Second step of the two-step path. Nothing is shown when checkNetwork fails or the app is in
     * the background, and Yes goes to switchElraniaAccount.
     */
    public final void showDeactivateConfirmDialog() {
        if (NetworkUtil.checkNetwork(DeactivatePreviousAccountActivity.this)) {
            if (DTApplication.getInstance().isInBackground()) {
                return;
            }

            CustomDialog.createWithNoteAndTwoButtons(DeactivatePreviousAccountActivity.this, getString(StringIds.more_warning_deactivate_confirm_title), getString(StringIds.more_warning_deactivate_confirm)
                    , null, getString(StringIds.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            //switch account
                            switchElraniaAccount();
                        }
                    }, getString(StringIds.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        }
    }

    @Override
    public void onResultReceived(int requestCode, Object result) {
        // 1027: device list query
        if (requestCode == 1027) {
            DTGetDeviceListResponse response = (DTGetDeviceListResponse) result;
            ArrayList<DTDeviceElement> devicesList = response.aDevicesAlreadyActived;
            // A null list leaves deviceCount as it was, which is 0 if no earlier result came.
            if (devicesList != null) {
                deviceCount = devicesList.size();
            }
        }
        TZLog.i("DeactivatePreviousAccountActivity", "-- handleEvent, mDeviceCount = " + deviceCount);
    }

    // Pop a dialog to notify the user the deactivation is completed
    public final void showDeactivateOkDialog() {
        if (!DTApplication.getInstance().isInBackground()) {
            // Credit is set to the current time in milliseconds and the reward flag is raised
            // before the dialog appears, so both happen even if the dialog is never dismissed. In
            // the background neither is set.
            AppInfo.getInstance().setCredit(System.currentTimeMillis());
            AppInfo.getInstance().setRewardFlag(true);

            CustomDialog.createWithNoteAndPrimaryButton(DeactivatePreviousAccountActivity.this, getString(StringIds.warning), getString(StringIds.deactivate_ok_cove_elrania),
                    null, getString(StringIds.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Clears the launcher badge count to 0 before exiting.
                            AppIconBadger.applyCount(DeactivatePreviousAccountActivity.this, 0);
                            DtUtil.exit();
                        }
                    });

        }
    }

    // Pop a dialog to let the user to decide wether deactivate or not
    public final void showDeactivateWarning() {
        if (NetworkUtil.checkNetwork(DeactivatePreviousAccountActivity.this)) {
            if (DTApplication.getInstance().isInBackground()) {
                return;
            }

            CustomDialog.createWithNoteAndTwoButtons(DeactivatePreviousAccountActivity.this, getString(StringIds.warning), getString(StringIds.more_warning_deactivate),
                    null, getString(StringIds.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // OK leads to the confirm dialog, so this path needs two acceptances
                            // before switching.
                            showDeactivateConfirmDialog();
                        }
                    }, getString(StringIds.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        }
    }

    /**
     * One-step path: OK calls switchElraniaAccount directly. Like the other dialogs, it is skipped
     * without a network or while the app is in the background.
     */
    public final void showNotLastDeviceWarning() {
        if (NetworkUtil.checkNetwork(DeactivatePreviousAccountActivity.this)) {
            if (DTApplication.getInstance().isInBackground()) {
                return;
            }

            CustomDialog.createWithNoteAndTwoButtons(DeactivatePreviousAccountActivity.this, getString(StringIds.warning), getString(StringIds.deactive_not_last_content),
                    null, getString(StringIds.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            switchElraniaAccount();
                        }
                    }, getString(StringIds.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        }
    }

    /**
     * The switching flag is set first, whatever the type. Both phone types activate with their own
     * type and accessCode parsed by Integer.valueOf, so the code must be a decimal int or a
     * NumberFormatException is thrown; for example, "004512" becomes 4512. EMAIL_LATER activates
     * as EMAIL, FACEBOOK goes through activateFacebookAccount with the type set to
     * FISRT_PHONENUMBER_CHANGE, and any other type sets only the flag.
     */
    public final void switchElraniaAccount() {
        TZLog.i("DeactivatePreviousAccountActivity", "switchElraniaAccount, type:" + activationType.toString());
        ActivationManager.getInstance().setSwitchingAccount(true);
        if(activationType == ActivationManager.ActivationType.FIRST_PHONENUMBER) {
            ActivationManager.getInstance().setActivationType(ActivationManager.ActivationType.FIRST_PHONENUMBER);
            ActivationManager.getInstance().activate2(Integer.valueOf(accessCode));
        } else  if (activationType == ActivationManager.ActivationType.FISRT_PHONENUMBER_CHANGE) {
            ActivationManager.getInstance().setActivationType(ActivationManager.ActivationType.FISRT_PHONENUMBER_CHANGE);
            ActivationManager.getInstance().activate2(Integer.valueOf(accessCode));
        } else if (activationType == ActivationManager.ActivationType.EMAIL_LATER) {
            ActivationManager.getInstance().setActivationType(ActivationManager.ActivationType.EMAIL);
            // A non-empty value from getLastError replaces the intent's access code before
            // parsing; null or "" keeps the original.
            String access = AppInfo.getInstance().getLastError();
            if (access!= null && !"".equals(access)) {
                accessCode = access;
            }
            ActivationManager.getInstance().activateEmail2(previousAccount, Integer.valueOf(accessCode));
        } else if (activationType == ActivationManager.ActivationType.FACEBOOK) {
            ActivationManager.getInstance().setActivationType(ActivationManager.ActivationType.FISRT_PHONENUMBER_CHANGE);
            activateFacebookAccount();
        }
    }

    /**
     * Does nothing for a null or finishing activity. The extra keys, including "priviousAccount"
     * as spelled, must match the ones onCreate reads.
     */
    public static void start(Activity activity, ActivationType type, String account, String elraniaId,
            String displayName, String accessCode) {
        if (activity == null || activity.isFinishing()) {

        } else {
            Intent i = new Intent();
            i.setClass(activity, DeactivatePreviousAccountActivity.class);
            i.putExtra("activationType", type);
            i.putExtra("priviousAccount", account);
            i.putExtra("elraniaID", elraniaId);
            i.putExtra("displayName", displayName);
            i.putExtra("accessCode", accessCode);
            activity.startActivity(i);
        }
    }

    public final void activateFacebookAccount() {
        // Without a logged-in Facebook session, nothing is activated and no analytics event is
        // logged.
        if(FacebookManager.getInstance().isLoggedIn()) {
            ActivationManager.getInstance().activateFacebook2(FacebookManager.getInstance().getUserId(), FacebookManager.getInstance().getUserName(),
                    FacebookManager.getInstance().getAccessToken());

            String eventValues = "activate";
            String eventName = "activate";
            AnalyticsLogger.getInstance().logEvent(eventName, eventValues);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The 1027 listener is registered before the device list is requested, so the reply
        // reaches onResultReceived.
        ChatEventDispatcher.getInstance().registerListener(1027, this);
        TpClient.getInstance().getDeviceList();
        setContentView(LayoutRes2.rebind_activated_account);

        intent = getIntent();
        activationType=(ActivationType) intent.getSerializableExtra("activationType");
        previousAccount = intent.getStringExtra("priviousAccount");
        previousElraniaId = intent.getStringExtra("elraniaID");
        displayName = intent.getStringExtra("displayName");
        // Only an empty name is replaced with the unset text; a missing extra leaves displayName
        // null.
        if ("".equals(displayName)) {
            displayName = getResources().getString(StringIds.activated_account_elrania_name_unset);
        }
        accessCode=intent.getStringExtra("accessCode");
        // The map must exist before initLoginPreviousAccountView pushes the first page onto it.
        pageLayouts = new HashMap<Integer, LinearLayout>();
        ownLayouts = pageLayouts;
        initLoginPreviousAccountView();

        // ActivationManager delivers the activation callbacks below to this screen; onDestroy
        // removes the listener and detaches the activity.
        ActivationManager.getInstance().addListener(this);
        ActivationManager.getInstance().attachActivity(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ActivationManager.getInstance().removeListener(this);
        ChatEventDispatcher.getInstance().unregisterListener(this);
        ActivationManager.getInstance().detachActivity(this);
        if (ownLayouts != null) {
            ownLayouts.clear();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == IdRes.previous_account_back) {
            finish();
        } else if (v.getId() == IdRes.deactivate_account_back) {
            TabSwitcher.popToRoot(pageLayouts, this);
        } else if (v.getId() == IdRes.previous_account_continue) {
            initDeactivatedAccountView();
        } else if (v.getId() == IdRes.deactivate_account_continue) {
            // Without a network nothing happens, and an ongoing call shows the in-call dialog.
            // With deviceCount 0, a getGender() of 2 or more gives the one-step warning, 1 runs
            // the balance check, and any other value falls through to the two-step warning. A
            // deviceCount of 1 runs the balance check.
            if (NetworkUtil.checkNetwork(DeactivatePreviousAccountActivity.this)) {
                if (CallManager.getInstance().getCurrentCall() != null) {
                    DeactivateManager.showDeactivateInCallDialog(this);
                    return;
                }
                if (deviceCount == 0) {
                    if (AppInfo.getInstance().getGender() >= 2) {
                        showNotLastDeviceWarning();
                        return;
                    } else if (AppInfo.getInstance().getGender() == 1) {
                        float volume = AppInfo.getInstance().computeVolume();
                        float brightness = AppInfo.getInstance().getBrightness();
                        // The ratio is truncated down to two decimals. For example, 31 / 2 = 15.5
                        // exceeds 15 and shows the refusal dialog, while 30 / 2 = 15.0, or 15.004
                        // truncated to 15.00, does not. A brightness of 0 gives Infinity or NaN,
                        // and Float.compare ranks both above 15, so both refuse.
                        float balance = volume / brightness;
                        TZLog.d("DeactivatePreviousAccountActivity", "balance=" + balance);
                        balance = (float) Math.floor(balance * 100) / 100;
                        if (Float.compare(balance, 15) > 0) {
                            DeactivateManager.showDeactiveNoDialog(this);
                            return;
                        }
                    }
                } else if (deviceCount >= 2) {
                    // The not-last warning leads straight to switchElraniaAccount, skipping the
                    // confirm dialog that showDeactivateWarning adds.
                    showNotLastDeviceWarning();
                    return;
                } else if (deviceCount == 1) {
                    float volume = AppInfo.getInstance().computeVolume();
                    float brightness = AppInfo.getInstance().getBrightness();
                    // Same check as in the getGender() == 1 branch: anything above 15.00 after
                    // truncation refuses, and anything else goes on to the two-step warning.
                    float balance = volume / brightness;
                    TZLog.d("DeactivatePreviousAccountActivity", "balance=" + balance);
                    balance = (float) Math.floor(balance * 100) / 100;
                    if (Float.compare(balance, 15) > 0) {
                        DeactivateManager.showDeactiveNoDialog(this);
                        return;
                    }
                }
                // Reached only when no check above returned, leading to the warning and then the
                // confirm dialog.
                showDeactivateWarning();
            }
        }
    }

    @Override
    public void onActivationCodeSent(DTActivationResponse response) {
        TZLog.i("DeactivatePreviousAccountActivity", "onActivatePhoneNumber, response:" + response.toString());
        // Only error code 0 is handled; other codes are ignored. The welcome step is skipped for a
        // newly registered user, and onActivated and onFacebookActivated follow the same pattern.
        if (response.getErrCode() == 0) {
            if(!VariousStatusPrefs.isUserNewRegister()){
                UtilSecretary.secretaryWelcomeActivation();
            }
            showDeactivateOkDialog();
        }
    }

    /**
     * These callbacks take no action here, so a failure reported through them leaves the current
     * page and dialogs as they are.
     */
    @Override
    public void onVerifyResult(boolean ok) {

    }

    @Override
    public void onActivatedUsersLoaded(int count, ArrayList<DTCheckActivatedUserResponse.ActivatedUser> activatedUsers) {

    }

    @Override
    public void onNetworkError(DTRestCallBase response) {

    }

    @Override
    public void onCheckFailed(DTRestCallBase response) {

    }

    @Override
    public void onStatusChanged(boolean isRegister) {

    }

    @Override
    public void onRegisterFailed(DTRestCallBase response){

    }

    @Override
    public void onActivationResponse(DTActivationResponse response) {

    }

    @Override
    public void onActivationFailed(DTRestCallBase response) {

    }

    @Override
    public void onActivated(DTActivationResponse response) {
        TZLog.i("DeactivatePreviousAccountActivity", "onActivateEmail, response:" + response.toString());
        // Same handling as onActivationCodeSent: success shows the final dialog, and non-zero
        // codes do nothing.
        if (response.getErrCode() == 0) {
            if(!VariousStatusPrefs.isUserNewRegister()){
                UtilSecretary.secretaryWelcomeActivation();
            }
            showDeactivateOkDialog();
        }
    }

    @Override
    public void onErrorReceived(int requestType, Object errObject) {

    }

    @Override
    public void onPhoneNumberRegistered(DTRegisterPhoneNumberResponse response) {
    }

    @Override
    public void onPrimaryNumberReplaced(DTReplaceRegisterPrimaryPhoneNumberResponse response) {
    }

    @Override
    public void onFacebookActivated(DTActivateFacebookResponse response) {
        TZLog.i("DeactivatePreviousAccountActivity", "onActivateFacebook, response:" + response.toString());
        if (response.getErrCode() == 0) {
            if(!VariousStatusPrefs.isUserNewRegister()){
                UtilSecretary.secretaryWelcomeActivation();
            }
            showDeactivateOkDialog();
        }
    }

    @Override
    public void onVerifyFailed(DTRestCallBase response) { }
}
