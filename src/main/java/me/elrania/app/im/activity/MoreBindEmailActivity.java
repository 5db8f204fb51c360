/*
 * Shows and manages the email linked to the account. updateEmailStatus picks one of three layouts
 * from AppInfo: a linked address stored as the device id, an address awaiting verification stored
 * as the push id, or a prompt to link one. It reruns on every onStart and on link or verify
 * broadcasts. The main row opens LinkEmailAddressActivity or asks before replacing; the remove row
 * asks, then sends an unregister command through TpClient while a timed dialog shows. The reply
 * arrives through ChatEventDispatcher under request type 782, and success clears the stored
 * address and refreshes the screen.
 */
package me.elrania.app.im.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.AppInfo;
import app.core.ChatEventDispatcher;
import app.core.DeactivateManager;
import app.core.ResponseCallback;
import app.dialog.MenuDialogs;
import app.dialog2.CustomDialog;
import app.resources.DrawableRes;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.util.BroadcastActions;
import app.util.ModeConstants;
import app.util.NetworkUtil;
import app.util.VariousStatusPrefs;

import me.elrania.app.im.datatype.DTUnregisterEmailCmd;
import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;

public class MoreBindEmailActivity extends DTActivity implements View.OnClickListener, ResponseCallback {

    public static String TAG = "MoreBindEmailActivity";

    public LinearLayout backButton;
    public LinearLayout linkOrReplaceLayout;
    public TextView titleView;
    public TextView actionButton;
    public ImageView iconView;

    public LinearLayout removeLayout;
    public TextView addressView;
    public TextView earnTextView;
    public TextView successTextView;
    public TextView addressTipsView;
    /**
     * Set from the intent in onNewIntent; switches the linked layout to its success title and
     * text.
     */
    public boolean isLinkSuccess = false;

    /**
     * Registered twice in onCreate, once per action, and unregistered once in onDestroy, which
     * removes both registrations. Either action rebuilds the screen.
     */
    public BroadcastReceiver emailChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BroadcastActions.ACTION_EMAIL_LINKED.equals(intent.getAction()) || BroadcastActions.ACTION_EMAIL_VERIFIED.equals(intent.getAction())) {
                updateEmailStatus();
            }
        }

    };

    /**
     * Decides whether the remove row is offered: never when getSipPort() returns 3, and otherwise
     * only when a VoIP number or a registration URL is present.
     */
    public final boolean hasBoundEmail() {
        if (AppInfo.getInstance().getSipPort() == 3) {
            return false;
        }

        if (AppInfo.getInstance().getVoipNumber() != null && !AppInfo.getInstance().getVoipNumber().isEmpty())
            return true;

        if (AppInfo.getInstance().getRegisterUrl() != null && !AppInfo.getInstance().getRegisterUrl().isEmpty())
            return true;

        return false;
    }

    public final void handleUnregisterResponse(DTRestCallBase resp) {
        TZLog.i(TAG, "handleUnregisterEmailResponse : " + resp.toString());

        cancelPendingDialog();

        // Only error code 0 changes state; any other code leaves the stored address and the screen
        // as they were.
        if (resp.getErrCode() == 0) {
            // 更新AppInfo
            AppInfo.getInstance().updateDeviceId("");
            updateEmailStatus();
            // With neither a VoIP number nor a registration URL left, the quota falls back to
            // modeTwo.
            if ((AppInfo.getInstance().getVoipNumber() == null || AppInfo.getInstance().getVoipNumber().isEmpty()) && (AppInfo.getInstance().getRegisterUrl() == null || AppInfo.getInstance().getRegisterUrl().isEmpty())) {
                AppInfo.getInstance().setQuota(ModeConstants.modeTwo);
            }

        }
    }

    @Override
    public void onResultReceived(int requestType, Object resp) {
        switch (requestType) {
            // The same request type registered with ChatEventDispatcher in onCreate.
            case 782: {
                handleUnregisterResponse((DTRestCallBase) resp);
                break;
            }
        }
    }

    @Override
    public void onErrorReceived(int requestType, Object resp) {

    }

    public final void bindViews() {
        backButton = (LinearLayout) findViewById(IdRes.bind_email_back);
        linkOrReplaceLayout = (LinearLayout) findViewById(IdRes.link_or_replace_layout);
        removeLayout = (LinearLayout) findViewById(IdRes.bind_email_remove);
        titleView = (TextView) findViewById(IdRes.bind_title);
        actionButton = (TextView) findViewById(IdRes.bind_email_button);
        iconView = (ImageView) findViewById(IdRes.icon_bind_email);
        addressView = (TextView) findViewById(IdRes.bind_email_address);
        earnTextView = (TextView) findViewById(IdRes.bind_email_earn_text);
        successTextView = (TextView) findViewById(IdRes.bind_email_success_text);
        addressTipsView = (TextView) findViewById(IdRes.bind_email_address_tips);
    }

    public final void openLinkEmailActivity() {
        Intent linkEmailIntent = new Intent(this, LinkEmailAddressActivity.class);
        startActivity(linkEmailIntent);
    }

    /**
     * A one-item menu; the chosen label is compared back to the remove label before unregistering,
     * so any other index does nothing.
     */
    public final void showRemoveEmailDialog() {
        final String label = getResources().getString(StringIds.email_remove);
        String[] labelArray = new String[]{label};
        String content = getResources().getString(StringIds.more_bind_email_content);
        MenuDialogs.showMenuDialog(MoreBindEmailActivity.this, getResources().getString(StringIds.warning), content, labelArray, null, new MenuDialogs.MenuSelectListener() {
            @Override
            public void onItemSelected(int index) {
                if (index < labelArray.length) {
                    if (labelArray[index].equals(label)) {
                        unregisterEmail2();
                    }

                }
            }
        });
    }

    /**
     * Same menu pattern as removal; confirming opens the link screen so a new address can be
     * entered.
     */
    public final void showReplaceEmailDialog() {
        final String label = getResources().getString(StringIds.email_replace);
        String[] labelArray = new String[]{label};
        String content = getResources().getString(StringIds.email_replace_text);
        MenuDialogs.showMenuDialog(MoreBindEmailActivity.this, getResources().getString(StringIds.warning), content, labelArray, null, new MenuDialogs.MenuSelectListener() {
            @Override
            public void onItemSelected(int index) {
                if (index < labelArray.length) {
                    if (labelArray[index].equals(label)) {
                        openLinkEmailActivity();
                    }

                }
            }
        });
    }

    /**
     * A non-empty device id means an address is linked. Otherwise a non-empty push id means one
     * awaits verification, and with neither the user is prompted to link. In the last two layouts,
     * the earn text shows only while the prefs say the email is unverified.
     */
    public final void updateEmailStatus() {

        if (AppInfo.getInstance().getDeviceId() != null && !AppInfo.getInstance().getDeviceId().isEmpty()) {
            if (isLinkSuccess) {
                titleView.setText(StringIds.email_link_successed);
            } else {
                titleView.setText(StringIds.bind_email_your_email_address);
            }
            // The remove row appears only when hasBoundEmail allows it.
            removeLayout.setVisibility(hasBoundEmail() ? View.VISIBLE : View.GONE);
            successTextView.setVisibility(isLinkSuccess ? View.VISIBLE : View.GONE);
            addressView.setText(AppInfo.getInstance().getDeviceId());
            addressView.setVisibility(View.VISIBLE);
            earnTextView.setVisibility(View.GONE);
            addressTipsView.setVisibility(View.GONE);
            actionButton.setText(StringIds.bind_email_alreay_replace);
            iconView.setImageResource(DrawableRes.icon_success_email);

        } else {

            boolean verified = VariousStatusPrefs.isUserVerifyEmail();
            if (AppInfo.getInstance().getPushId() != null && !AppInfo.getInstance().getPushId().isEmpty()) {
                titleView.setText(StringIds.more_veiry_email_address);
                removeLayout.setVisibility(View.GONE);
                successTextView.setVisibility(View.GONE);
                addressView.setText(AppInfo.getInstance().getPushId());
                addressView.setVisibility(View.VISIBLE);
                earnTextView.setVisibility(verified ? View.GONE : View.VISIBLE);
                addressTipsView.setVisibility(View.GONE);

                actionButton.setText(StringIds.email_verify_address);
                iconView.setImageResource(DrawableRes.icon_verify_email);
            } else {
                titleView.setText(StringIds.more_link_email_address);
                removeLayout.setVisibility(View.GONE);
                successTextView.setVisibility(View.GONE);
                addressView.setVisibility(View.GONE);
                earnTextView.setVisibility(verified ? View.GONE : View.VISIBLE);
                addressTipsView.setVisibility(View.VISIBLE);

                actionButton.setText(StringIds.email_link_address);
                iconView.setImageResource(DrawableRes.icon_verify_email);
            }
        }
    }

    /**
     * Besides wiring clicks, this refreshes the status. Because onStart calls it, the layout is
     * reapplied each time the screen returns, for example from LinkEmailAddressActivity.
     */
    public final void bindClickListeners() {
        backButton.setOnClickListener(this);
        linkOrReplaceLayout.setOnClickListener(this);
        removeLayout.setOnClickListener(this);
        updateEmailStatus();
    }

    /**
     * Uses a 30000 timeout. The timeout dialog's positive button calls unregisterEmail2 again,
     * which shows this dialog anew before resending.
     */
    public final void showDeactivatingDialog() {
        showTimedDialogSimple(30000, StringIds.deactivating, new TimeoutListener() {
            @Override
            public void onTimeout() {
                CustomDialog timeoutDialog = DeactivateManager.showDeactivateTimeoutDialog();
                if (timeoutDialog != null) {
                    timeoutDialog.getBuilder().getPositiveButtonView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            unregisterEmail2();
                        }
                    });
                }
            }
        });
    }

    /**
     * Returns quietly without a network. Otherwise it sends the stored device id as the address,
     * and the result comes back through onResultReceived.
     */
    public final void unregisterEmail2() {
        if (!NetworkUtil.checkNetwork(this)) {
            return;
        }

        showDeactivatingDialog();

        DTUnregisterEmailCmd cmd = new DTUnregisterEmailCmd();
        cmd.emailAddress = AppInfo.getInstance().getDeviceId();
        TpClient.getInstance().unregisterEmail(cmd);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == IdRes.bind_email_back) {
            finish();

        } else if (id == IdRes.link_or_replace_layout) {
            // With no linked address the user goes straight to linking; otherwise replacing is
            // confirmed first.
            if (AppInfo.getInstance().getDeviceId() == null || AppInfo.getInstance().getDeviceId().isEmpty()) {
                openLinkEmailActivity();
            } else {
                showReplaceEmailDialog();
            }
        } else if (id == IdRes.bind_email_remove) {
            showRemoveEmailDialog();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TZLog.i(TAG, "onCreate...");
        setContentView(LayoutRes2.more_myprofile_bind_email);
        // The listener and receivers are registered here; the first status render waits for
        // onStart, after bindViews has found the views.
        ChatEventDispatcher.getInstance().registerListener(782, this);
        registerReceiver(emailChangeReceiver, new IntentFilter(BroadcastActions.ACTION_EMAIL_LINKED));
        registerReceiver(emailChangeReceiver, new IntentFilter(BroadcastActions.ACTION_EMAIL_VERIFIED));
        bindViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TZLog.i(TAG, "onDestory...");
        ChatEventDispatcher.getInstance().unregisterListener(this);
        unregisterReceiver(emailChangeReceiver);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Only updates isLinkSuccess; the screen reflects it the next time updateEmailStatus runs.
        super.onNewIntent(intent);
        TZLog.i(TAG, "onNewIntent...");
        // get success status
        isLinkSuccess = intent.getBooleanExtra("isSuccess", false);
    }

    @Override
    public void onStart() {
        super.onStart();
        TZLog.i(TAG, "onStart...");
        // Runs every time the screen becomes visible, so the status is reread from AppInfo then.
        bindClickListeners();
    }
}
