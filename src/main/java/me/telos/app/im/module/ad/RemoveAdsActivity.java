/*
 * Shows the user's current balance and lets them ask to remove ads, paid for from that balance.
 * Tapping the remove button checks that the balance, converted to units, is at least 600. If so,
 * it sends a plan sync request behind a waiting dialog that times out after 30 seconds. Results
 * for protocol 1301 arrive in onResultReceived: an error code of zero shows a success dialog that
 * closes the page, and any other code shows a failure dialog. The timeout uses that same failure
 * path, and the listener registered in onCreate is removed in onDestroy.
 */
package me.telos.app.im.module.ad;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.analytics.AnalyticsLogger;
import app.dialog2.CustomDialog;
import app.core.AppInfo;
import app.core.ChatEventDispatcher;
import app.core.ResponseCallback;
import app.telos.galderia.GaldeRiaHelper;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.StringIds;
import app.util.CallRatesUtil;
import app.telos.restcall.RestCallManager;

import me.elrania.app.im.activity.DTActivity;
import me.elrania.app.im.tp.TpClient;
import me.telos.app.im.config.base.BaseTelosActivity;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;

public class RemoveAdsActivity extends BaseTelosActivity implements View.OnClickListener, ResponseCallback {
    public TextView balanceView;
    public Button removeButton;
    /**
     * Read once in initViews and reused by startRemoveAds, so the threshold check uses the value
     * from when the page was built.
     */
    public float balance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_remove_ad);

        AnalyticsLogger.getInstance().logEvent("remove_ads", "remove_ads_enter_page");
        // Must be registered before the request can be sent, because the 1301 reply is delivered
        // only to registered listeners through onResultReceived.
        ChatEventDispatcher.getInstance().registerListener(1301, this);
        TZLog.d("Telos", "RemoveAds: ISO::" + AppInfo.getInstance().getStatusText());

        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ChatEventDispatcher.getInstance().unregisterListener(this);
    }

    @Override
    public void onResultReceived(int funcProtocol, Object result) {
        if (funcProtocol == 1301) {
            int resultCode = ((DTRestCallBase) result).getErrCode();
            if (resultCode == 0) {
                AnalyticsLogger.getInstance().logEvent("remove_ads", "remove_ads_success");
                // Closes the waiting dialog opened in startRemoveAds before the result dialog
                // replaces it.
                cancelPendingDialog();

                TpClient.getInstance().getPstnInfoBus();

                CustomDialog.createWithNoteAndPrimaryButton(this,
                        getString(StringIds.tip),
                        getString(StringIds.ad_remove_success),
                        null,
                        getString(StringIds.tip_sure),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Confirming the success dialog also finishes the activity, so the
                                // user is not left on a page whose action is done.
                                finish();
                            }
                        });

            } else {
                // The failing error code goes into the event label, so failures can be counted per
                // code.
                AnalyticsLogger.getInstance().logEventFull("remove_ads", "remove_ads_fail", String.valueOf(resultCode), 0L);
                showRequestFailed();
            }
        }
    }

    @Override
    public void onErrorReceived(int funcProtocol, Object result) {
    }

    public final void startRemoveAds() {
        AnalyticsLogger.getInstance().logEvent("remove_ads", "remove_ads_trigger");
        // For example, units that round to 450 fall below 600, so the low-balance dialog shows 450
        // and no request is sent.
        float units = CallRatesUtil.calcUnitsRounded(balance);
        if (units < 600.0F) {
            AnalyticsLogger.getInstance().logEvent("remove_ads", "remove_ads_low_balance");
            GaldeRiaHelper.createLowBalanceDialogWithTracking(this,
                    getString(StringIds.ad_remove_low_balance, Math.round(units)),
                    2
            );
            return;
        }

        // The dialog opens before the request, so either the 1301 reply or the 30000 ms timeout is
        // what closes it.
        showTimedDialogSimple(30000, StringIds.ad_removing, timeoutCallback);
        RestCallManager.getInstance().sendPlanSync();
    }

    public final void initViews() {
        initTitleBar();
        setTitleResource(StringIds.ad_remove_title, null);
        balanceView = (TextView) findViewById(IdRes.activity_remove_ad_balance);

        balance = AppInfo.getInstance().computeVolume();
        balanceView.setText(getString(StringIds.ad_remove_hint_1) + " " + CallRatesUtil.formatUnits(balance) + " " + getString(StringIds.ad_remove_hint_2));

        removeButton = (Button) findViewById(IdRes.activity_remove_ad_btn);
        removeButton.setOnClickListener(this);
    }

    /**
     * Shared by the non-zero reply and the timeout; it cancels any pending dialog first, and
     * confirming only dismisses, leaving the user on the page.
     */
    public final void showRequestFailed() {
        cancelPendingDialog();
        CustomDialog.createWithNoteAndPrimaryButton(this,
                getString(StringIds.tip),
                getString(StringIds.telos_restcall_fail),
                null,
                getString(StringIds.tip_sure),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Fires when no reply has closed the waiting dialog within its 30 second limit.
     */
    public DTActivity.TimeoutListener timeoutCallback = new DTActivity.TimeoutListener() {
        @Override
        public void onTimeout() {
            showRequestFailed();
        }
    };

    @Override
    public void onClick(View v) {
        if (v == removeButton) {
            startRemoveAds();
        }
    }
}
