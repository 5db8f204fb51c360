/*
 * Lets the user manage one private number and its plan, both passed in the launch intent. The user
 * can change the number, port it out, suspend or reactivate it, and delete it or cancel its
 * service. Taps go through onClick to a confirmation dialog or another activity. A confirmed
 * action shows a wait dialog and sends a request, and results come back in onResultReceived for
 * the codes registered in onCreate. Success updates local storage and posts PhoneItemSlot events
 * for GaldeRiaFragment, while failure posts to the handler, which reverts the toggle or shows a
 * toast. privateNumber is edited in place and is the state all these steps share.
 */
package me.telos.app.im.module.phone;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.analytics.AnalyticsLogger;
import app.core.AppInfo;
import app.core.ChatEventDispatcher;
import app.core.ResponseCallback;
import app.dialog2.CustomDialog;
import app.telos.galderia.CallRateInfo;
import app.galderia.GaldeRiaDataManager;
import app.galderia.GaldeRiaDbUtil;
import app.galderia.GaldeRiaDialog;
import app.galderia.GaldeRiaNumberManager;
import app.galderia.GaldeRiaUtil;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import i.a.a.a.sms.SmsManager;
import app.util.ModeConstants;
import app.util.GaldeRiaConverter;
import app.util.ToastUtil;
import app.util.ToggleButtonStyler;
import app.phone.model.PhoneItemSlot;
import app.telos.plan.PhonePlanManager;
import app.telos.plan.PlanDao;

import me.elrania.app.im.activity.ApplyPortoutNumberActivity;
import me.elrania.app.im.activity.DTActivity;
import me.elrania.app.im.activity.GaldeRiaGetActivity;
import me.elrania.app.im.telos.model.PhoneNumberPlan;
import me.telos.app.im.config.base.BaseTelosActivity;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.elrania.app.im.datatype.GaldeRiaItemOfMine;
import me.syvovik.app.im.log.TZLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ManageNumberActivity extends BaseTelosActivity implements View.OnClickListener, ResponseCallback {
    public ImageView flagImage;
    public TextView phoneText;
    public RelativeLayout changeLayout;
    public RelativeLayout portOutLayout;
    public View portOutDivider;
    public TextView deleteButton;
    public ToggleButton suspendToggle;

    /**
     * Read from the launch extras in setupViews. Most later methods use them without null checks,
     * so a launch must supply both.
     */
    public GaldeRiaItemOfMine privateNumber;
    public PhoneNumberPlan planInfo;


    /**
     * Both objects go in as Serializable extras under the keys that setupViews reads back. A null
     * activity makes this a no-op.
     */
    public static void launch(Activity activity, GaldeRiaItemOfMine privateNumber, PhoneNumberPlan plan) {
        if (activity != null) {
            Intent intent = new Intent(activity, ManageNumberActivity.class);
            intent.putExtra("field_phone", privateNumber);
            intent.putExtra("field_plan", plan);
            activity.startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.activity_private_phone_telos_manage);
        // Registers this for three result codes, which onResultReceived tells apart; onDestroy
        // undoes the registration.
        ChatEventDispatcher.getInstance().registerListener(2052, this);
        ChatEventDispatcher.getInstance().registerListener(1101, this);
        ChatEventDispatcher.getInstance().registerListener(1203, this);
        // Needed for the CallRateInfo subscriber that swaps in a changed number.
        EventBus.getDefault().register(this);
        setupViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ChatEventDispatcher.getInstance().unregisterListener(this);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResultReceived(final int eventType, Object event) {
        // Cancels the wait dialog first for every result, success or failure.
        cancelPendingDialog();
        // 1101 and 1203 report the result of removing the number, 2052 the result of a setting change
        if (eventType == 1101 || eventType == 1203) {
            final DTRestCallBase requestCmd = (DTRestCallBase) event;
            if (requestCmd != null && requestCmd.getErrCode() == 0) {
                AnalyticsLogger.getInstance().logEvent("delete_number", "delete_number_success");
                ToastUtil.showToast(this, StringIds.manage_delete_successfully);
                // On success, the listeners are notified, the number is dropped from the manager
                // and the delete message is sent. Its plan is then removed before other screens
                // are told, so the emptiness check below sees the count after the delete.
                SmsManager.getInstance().notifyGaldeRiaNumberChanged();
                GaldeRiaNumberManager.removeNumber(privateNumber);
                GaldeRiaNumberManager.sendDeleteMessage(privateNumber.getPhoneNumber());

                PlanDao.deletePlanByPhoneNumber(privateNumber.getPhoneNumber());
                PhoneItemSlot slot = new PhoneItemSlot(2);
                slot.setPhoneItem(privateNumber);
                // Index 2 makes GaldeRiaFragment request the number list again.
                EventBus.getDefault().post(slot);
                // When no numbers and no stored plans remain, slot 9 is posted and the get-number
                // screen opens. Example: deleting the only number, which had the only plan, gives
                // 0 + 0 = 0.
                if (GaldeRiaDataManager.getInstance().getSortedLocalList().size() + PlanDao.getPhoneNumberPlans().size() == 0) {
                    EventBus.getDefault().post(new PhoneItemSlot(9));
                    Intent intentPhone = new Intent(this, GaldeRiaGetActivity.class);
                    startActivity(intentPhone);
                }
                // Closes this screen after every successful delete, whether or not the get-number
                // screen was opened.
                finish();
            } else {
                // A null result is logged with error code 0.
                AnalyticsLogger.getInstance().logEventFull("delete_number", "delete_number_fail", String.valueOf(requestCmd != null ? requestCmd.getErrCode() : 0), 0L);
                // Message 3 shows the failure toast on the handler's thread.
                handler.sendEmptyMessage(3);
            }
        } else if (eventType == 2052) {
            final DTRestCallBase requestCmd = (DTRestCallBase) event;
            if (requestCmd != null && requestCmd.getErrCode() == 0) {
                // In quota mode modeTwo, a successful change clears auto-suspend in both the
                // in-memory list and the database, but only when the number is flagged suspended.
                if (AppInfo.getInstance().getQuota() == ModeConstants.modeTwo) {
                    if (privateNumber != null && privateNumber.isSuspendFlag()) {
                        GaldeRiaDataManager.getInstance().updateAutoSuspend(privateNumber.getPhoneNumber(), false);
                        GaldeRiaDbUtil.updateAutoSuspend(privateNumber.getPhoneNumber(), false);
                    }
                }
                SmsManager.getInstance().notifyGaldeRiaNumberSettingChanged(privateNumber.getPhoneNumber(), 8, privateNumber);
                handler.sendEmptyMessage(1);
                // Slot index 1 carries the changed number to listeners; GaldeRiaFragment acts only
                // on indices 2, 3 and 4.
                PhoneItemSlot slot = new PhoneItemSlot(1);
                slot.setPhoneItem(privateNumber);
                EventBus.getDefault().post(slot);
                // Index 3 makes GaldeRiaFragment request the number list again.
                EventBus.getDefault().post(new PhoneItemSlot(3));
            } else {
                // A failed setting change reverts the toggle and flag through message 2.
                handler.sendEmptyMessage(2);
            }
        }
    }

    @Override
    public void onErrorReceived(int i, Object o) {

    }

    /**
     * Runs on the thread that created the activity. Message 3 shows a toast and message 2 reverts
     * the suspend toggle and flag; message 1 falls through to return false.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // toggleSuspend flips the checked state and the flag back, then the toggle is
                // restyled from the flag. This undoes the change applied in confirmSuspend.
                case 2:
                    toggleSuspend();
                    updateToggle(suspendToggle, privateNumber.isSuspendFlag());
                    break;
                case 3:
                    ToastUtil.showToast(ManageNumberActivity.this, StringIds.manage_delete_fail);
                    break;
            }
            return false;
        }
    });

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CallRateInfo rateInfo) {
        // Type 2 carries a new number in its description. The plan stored under the old number is
        // deleted, the number object takes the new value and the label is redrawn. An empty
        // description changes nothing.
        if (rateInfo.getType() == 2) {
            String newPhoneNumber = rateInfo.getDescription();
            if (TextUtils.isEmpty(newPhoneNumber))
                return;
            PlanDao.deletePlanByPhoneNumber(privateNumber.phoneNumber);
            privateNumber.phoneNumber = newPhoneNumber;
            phoneText.setText(GaldeRiaUtil.getFormattedNumber(privateNumber));
        }
    }

    /**
     * Copies the formatted number, its flag and its suspend state into the views; setupViews calls
     * it as its last step.
     */
    public final void refreshView() {
        phoneText.setText(GaldeRiaUtil.getFormattedNumber(privateNumber));
        flagImage.setImageResource(PhonePlanManager.getMineFlagResource(privateNumber));
        suspendToggle.setChecked(privateNumber.isSuspendFlag());
    }

    /**
     * Returns without a request when there is no number. Otherwise it shows a timed wait dialog
     * with a timeout of 15000, then picks the request by plan type: type 2 sets a call plan by
     * plan id, and other types send a subscription receipt. On timeout the toggle is reset from
     * the stored suspend flag.
     */
    public final void requestDelete() {
        if (privateNumber == null) {
            TZLog.e("Telos", "privateNumber instance is null!");
            return;
        }
        showTimedDialogSimple(15000, StringIds.wait, new DTActivity.TimeoutListener() {

            @Override
            public void onTimeout() {
                getSuspendToggle(ManageNumberActivity.this).setChecked(getPrivateNumber(ManageNumberActivity.this).isSuspendFlag());
            }
        });
        if (planInfo.getType() == 2) {
            PhonePlanManager.sendSetCallPlanRequest(privateNumber.getPhoneNumber(), planInfo.getPlanId());
        } else {
            PhonePlanManager.sendSubscriptionReceipt(privateNumber, planInfo);
        }
    }

    /**
     * Restyles the toggle and writes the flag, but does not call setChecked, because the toggle's
     * own click has already changed the checked state. Suspending also clears the primary flag,
     * while reactivating leaves it as it is.
     */
    public final void setSuspendFlag(boolean suspendFlag) {
        updateToggle(suspendToggle, suspendFlag);
        privateNumber.suspendFlag = suspendFlag;
        if (suspendFlag && privateNumber.primaryFlag) {
            privateNumber.primaryFlag = false;
        }
    }

    public final void setupViews() {
        initViews();
        setTitleResource(StringIds.private_phone_your_phone_number, null);

        flagImage = (ImageView) findViewById(IdRes.private_manage_flag);
        phoneText = (TextView) findViewById(IdRes.private_manage_phone);

        changeLayout = (RelativeLayout) findViewById(IdRes.private_manage_change);
        portOutLayout = (RelativeLayout) findViewById(IdRes.private_manage_port_out);
        portOutDivider = findViewById(IdRes.private_manage_port_out_divider);
        suspendToggle = (ToggleButton) findViewById(IdRes.private_manage_suspend_toggle);
        deleteButton = (TextView) findViewById(IdRes.private_manage_delete);
        changeLayout.setOnClickListener(this);
        portOutLayout.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        suspendToggle.setOnClickListener(this);
        Intent intent = getIntent();
        privateNumber = (GaldeRiaItemOfMine) intent.getSerializableExtra("field_phone");
        planInfo = (PhoneNumberPlan) intent.getSerializableExtra("field_plan");
        // Logging reads planInfo right away, so the plan extra must be present.
        TZLog.d("Telos", "ManageNumber Plan Id: planId=" + planInfo.getPlanId() + ", productId=" + planInfo.getProductId()
                + ", type=" + planInfo.getType());
        String iso = GaldeRiaConverter.resolveIsoCountryCode(privateNumber);
        // port-out is only offered for US numbers
        if (!"US".equals(iso)) {
            portOutDivider.setVisibility(View.GONE);
            portOutLayout.setVisibility(View.GONE);
        }
        // Type 2 plans show a delete label. Other plans hide the button, although its text is
        // still set to the cancel-service label.
        if (planInfo.getType() == 2) {
            deleteButton.setText(getString(StringIds.private_phone_delete_this_number));
        } else {
            deleteButton.setVisibility(View.GONE);
            deleteButton.setText(getString(StringIds.private_phone_cancel_service));
        }
        refreshView();
    }

    /**
     * Inverts the toggle's checked state and copies it into the flag. The suspend dialog's cancel
     * button and handler message 2 both use it to undo the toggle.
     */
    public final void toggleSuspend() {
        boolean suspendFlag = !suspendToggle.isChecked();
        suspendToggle.setChecked(suspendFlag);
        privateNumber.suspendFlag = suspendFlag;
    }

    /**
     * Request code 1 is the one onActivityResult checks before copying back the zip code.
     */
    public final void openPortOut() {
        Intent intent = new Intent(this, ApplyPortoutNumberActivity.class);
        intent.putExtra("GaldeRiaItemOfMine", privateNumber);
        intent.putExtra("requestCode", 1);
        startActivityForResult(intent, 1);
    }

    /**
     * Only restyles; the checked state is left to the caller.
     */
    public void updateToggle(ToggleButton toggleButton, boolean check) {
        ToggleButtonStyler.applyToggleStyle(getResources(), toggleButton, check);
    }

    /**
     * Both branches share the same yes and no listeners, and only the title and text depend on
     * plan type. Each choice is logged, and yes dismisses the dialog and calls requestDelete.
     */
    public final void confirmDelete() {
        AnalyticsLogger.getInstance().logEvent("delete_number", "delete_number_trigger");
        final DialogInterface.OnClickListener confirmlistener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                AnalyticsLogger.getInstance().logEvent("delete_number", "delete_number_dialog_yes");
                dialog.dismiss();
                requestDelete(ManageNumberActivity.this);
            }
        };
        final DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                AnalyticsLogger.getInstance().logEvent("delete_number", "delete_number_dialog_no");
                dialog.dismiss();
            }
        };
        if (planInfo.getType() == 2) {
            CustomDialog.createWithNoteAndTwoButtons(this, getString(StringIds.delete_private_number_deletePhoneNumber_title), getString(StringIds.delete_private_number_deletePhoneNumber_text), null,
                    getString(StringIds.yes), confirmlistener, getString(StringIds.no), cancelListener);
        } else {
            // The hint is formatted with the payment platform name for the plan's payment type.
            String message = getString(StringIds.private_phone_cancel_service_hint, PhonePlanManager.getPaymentPlatformName(this, planInfo.getPaymentType()));
            CustomDialog.createWithNoteAndTwoButtons(this, getString(StringIds.private_phone_cancel_service), message, null,
                    getString(StringIds.yes), confirmlistener, getString(StringIds.no), cancelListener);
        }
    }

    public final void confirmSuspend() {
        // Read after the tap has already flipped the toggle, so it is the state the user asked
        // for. Confirming applies it, and cancelling flips it back.
        final boolean suspendFlag = suspendToggle.isChecked();
        final DialogInterface.OnClickListener confirmlistener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The wait dialog goes up before the flag is applied and the setting is sent. Its
                // timeout reverts through message 2, the same path a failed result takes.
                showDialogWithCallback(StringIds.wait, new DTActivity.TimeoutListener() {

                    @Override
                    public void onTimeout() {
                        dialog.dismiss();
                        handler.sendEmptyMessage(2);
                    }
                });
                // The number object is changed before updateNumberSetting receives it, so the
                // request carries the new suspend flag and any cleared primary flag.
                applySuspendFlag(ManageNumberActivity.this, suspendFlag);
                GaldeRiaNumberManager.getInstance().updateNumberSetting(getPrivateNumber(ManageNumberActivity.this));
            }
        };
        final DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                toggleSuspendFromDialog(ManageNumberActivity.this);
            }
        };
        String note, hint;
        // The texts and the confirm label follow the requested state: suspend wording when turning
        // on, reactivate wording when turning off.
        if (suspendFlag) {
            note = getString(StringIds.delete_private_number_deleteorsuspend_title);
            hint = getString(StringIds.delete_private_number_deleteorsuspend_text);
        } else {
            note = getString(StringIds.manage_reactive_title);
            hint = getString(StringIds.manage_reactive_hint);
        }
        CustomDialog.createWithNoteAndTwoButtons(this, note, hint, null, getString(suspendFlag ? StringIds.suspend : StringIds.manage_reactive),
                confirmlistener, getString(StringIds.cancel), cancelListener).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // result of the port-out request started in openPortOut
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                GaldeRiaItemOfMine number = (GaldeRiaItemOfMine) data.getSerializableExtra("GaldeRiaItemOfMine");
                if (privateNumber != null && number != null)
                    privateNumber.zipCode = number.zipCode;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each tappable view maps to one action. The change flow is handed to a dialog that gets
        // the number and its plan.
        if (v == changeLayout) {
            AnalyticsLogger.getInstance().logEvent("change_number", "change_number_trigger");
            GaldeRiaDialog.showChangePhoneNumDialog(ManageNumberActivity.this, privateNumber, planInfo);
        } else if (v == suspendToggle) {
            confirmSuspend();
        } else if (v == portOutLayout) {
            openPortOut();
        } else if (v == deleteButton) {
            confirmDelete();
        }
    }

    /**
     * These static bridges let the anonymous listeners reach the instance; each one forwards to
     * the matching member.
     */
    public static void applySuspendFlag(ManageNumberActivity activity, boolean suspendFlag) {
        activity.setSuspendFlag(suspendFlag);
    }

    public static GaldeRiaItemOfMine getPrivateNumber(ManageNumberActivity activity) {
        return activity.privateNumber;
    }

    public static void toggleSuspendFromDialog(ManageNumberActivity activity) {
        activity.toggleSuspend();
    }

    public static void requestDelete(ManageNumberActivity activity) {
        activity.requestDelete();
    }

    public static ToggleButton getSuspendToggle(ManageNumberActivity activity) {
        return activity.suspendToggle;
    }

}
