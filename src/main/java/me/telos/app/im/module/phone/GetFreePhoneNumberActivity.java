/*
 * Lets the user claim a free phone number handed in by the caller. It shows the number with a
 * country flag and a conditions note, and on tap sends a number request while a progress dialog
 * runs. Results arrive through the chat event dispatcher as types 901, 1001 and 1102, registered
 * in onCreate and dropped in onDestroy. A 901 plan list starts a purchase with its first plan, a
 * successful 1001 asks for the private number list again, and 1102 closes the dialog, opens the
 * number manager screen and finishes. Failures are routed through the handler to showGetFailure,
 * which shows a dialog and finishes on OK.
 */
package me.telos.app.im.module.phone;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.dialog2.CustomDialog;
import app.core.ChatEventDispatcher;
import app.core.ResponseCallback;
import app.phone.model.PhoneItemSlot;
import app.galderia.GaldeRiaNumberManager;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.telos.numberlist.model.PlanGroupResponse;
import app.telos.plan.PlanDao;
import app.telos.plan.PhonePlanManager;
import app.telos.galderia.CallRateInfo;
import app.telos.galderia.GaldeRiaHelper;
import app.util.GaldeRiaConverter;
import app.util.ToastUtil;

import java.util.List;

import me.elrania.app.im.activity.DTActivity;
import me.elrania.app.im.activity.GaldeRiaConditionsActivity;
import me.elrania.app.im.activity.GaldeRiaMgrGetActivity;
import me.elrania.app.im.datatype.DTGetPrivateNumberListCmd;
import me.elrania.app.im.telos.model.PhoneNumberPlan;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.DtUtil;
import me.telos.app.im.config.base.BaseTelosActivity;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.elrania.app.im.datatype.GaldeRiaInfoCanApply;
import me.elrania.app.im.datatype.GaldeRiaItemOfMine;

public class GetFreePhoneNumberActivity extends BaseTelosActivity implements View.OnClickListener,
        ResponseCallback {

    /**
     * Number being claimed, read from the intent; every later step uses its phone number and
     * country data, so it must be set before the views are filled.
     */
    public GaldeRiaInfoCanApply applyInfo;
    /**
     * First plan from the latest non-empty 901 result; stays null until one arrives.
     */
    public PhoneNumberPlan numberPlan;

    public ImageView flagImage;
    public TextView numberText;
    public TextView descText;
    public Button getButton;

    // Message 1 reports a failed request, with the error code in arg1
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The handler belongs to the thread that built the activity, so failures posted from
            // result callbacks are shown there; other message codes are ignored.
            switch (msg.what) {
                case 1:
                    showGetFailure(msg.arg1);
                    break;
            }
            return false;
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.activity_get_free_phone_number);

        // These registrations match the three cases in onResultReceived; onDestroy drops them all
        // at once with unregisterListener(this).
        ChatEventDispatcher.getInstance().registerListener(901, this);
        ChatEventDispatcher.getInstance().registerListener(1102, this);
        ChatEventDispatcher.getInstance().registerListener(1001, this);

        initFreeNumberViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ChatEventDispatcher.getInstance().unregisterListener(this);
    }

    @Override
    public void onResultReceived(int type, Object result) {
        switch (type) {
            case 901:
                List<PhoneNumberPlan> groups = ((PlanGroupResponse) result).phoneNumberPlans;
                // A null or empty plan list counts as failure; sendEmptyMessage leaves arg1 at 0,
                // so showGetFailure shows the generic text.
                if (groups != null && groups.size() > 0) {
                    numberPlan = groups.get(0);
                    GaldeRiaHelper.startPurchase(1, applyInfo, null, false, numberPlan, 7);
                } else {
                    handler.sendEmptyMessage(1);
                }
                break;

            case 1001:
                // A result that is not a DTRestCallBase gets the generic failure; a nonzero code
                // is passed on so that 630 can get its own message.
                if (result != null && (result instanceof DTRestCallBase)) {
                    int errCode = ((DTRestCallBase) result).getErrCode();
                    if (errCode == 0) {
                        DTGetPrivateNumberListCmd cmd = new DTGetPrivateNumberListCmd();
                        // The pending dialog is not closed on this path; that happens for 1102 or
                        // in showGetFailure.
                        TpClient.getInstance().GetPrivateNumberList(cmd);
                        org.greenrobot.eventbus.EventBus.getDefault().post(new CallRateInfo(4));
                    } else {
                        sendHandlerMessage(handler, 1, errCode);
                    }
                } else {
                    handler.sendEmptyMessage(1);
                }
                break;

            case 1102:
                if (result != null && (result instanceof DTRestCallBase)) {
                    // Only a DTRestCallBase result closes the dialog and opens the manager screen;
                    // any other result still reaches finish below.
                    cancelPendingDialog();
                    if (((DTRestCallBase) result).getErrCode() == 0) {
                        GaldeRiaItemOfMine mine = GaldeRiaNumberManager.getInstance()
                                .getItemByNumber(applyInfo.phoneNumber);
                        PhoneNumberPlan plan = PlanDao.getPlanForPhoneNumber(mine);
                        // With both the owned item and its plan found, the manager screen gets
                        // them as extras; otherwise, as on error, it is launched with the number
                        // alone.
                        if (mine != null && plan != null) {
                            GaldeRiaMgrGetActivity.startWithExtras(this, applyInfo, mine,
                                    applyInfo.phoneNumber, plan, true);
                        } else {
                            GaldeRiaMgrGetActivity.launch(this, applyInfo, applyInfo.phoneNumber);
                        }
                    } else {
                        GaldeRiaMgrGetActivity.launch(this, applyInfo, applyInfo.phoneNumber);
                    }
                }
                finish();
                break;
        }
    }

    @Override
    public void onErrorReceived(int type, Object result) {
    }

    public final void initFreeNumberViews() {
        // The caller must put a GaldeRiaInfoCanApply under "phone"; the flag and number lines
        // below use it at once.
        applyInfo = (GaldeRiaInfoCanApply) getIntent().getSerializableExtra("phone");

        initViews();
        setTitleResource(StringIds.get_free_number_title, null);

        flagImage = (ImageView) findViewById(IdRes.activity_free_number_flag);
        numberText = (TextView) findViewById(IdRes.activity_free_number_num);
        descText = (TextView) findViewById(IdRes.activity_free_number_desc);
        getButton = (Button) findViewById(IdRes.activity_free_number_get);

        flagImage.setImageResource(PhonePlanManager.getFlagResourceByCode(
                applyInfo.countryCode, applyInfo.packageServiceId));
        numberText.setText(DtUtil.getFormatedPhoneNumber(applyInfo.phoneNumber));
        // The whole note is the click target for the conditions screen, not just the coloured
        // part.
        descText.setText(Html.fromHtml("Note:<br/>To keep this number, <font "
            + "color='#008ef0'>certain conditions apply.</font>"));

        descText.setOnClickListener(this);
        getButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == descText) {
            openConditions();
        } else if (v == getButton) {
            requestFreeNumber();
        }
    }

    public final void openConditions() {
        Intent i = new Intent(this, GaldeRiaConditionsActivity.class);

        // The conditions screen gets a fresh item with only payType set, not an item for this
        // number.
        GaldeRiaItemOfMine mine = new GaldeRiaItemOfMine();
        mine.payType = 3;
        i.putExtra("GaldeRiaItemOfMine", mine);

        startActivity(i);
    }

    public final void requestFreeNumber() {
        // The timeout listener here only shows a toast; the dialog is otherwise closed by the 1102
        // result or by showGetFailure.
        showDialogWithCallback(StringIds.get_free_number_getting, new DTActivity.TimeoutListener() {
            @Override
            public void onTimeout() {
                ToastUtil.showToast(GetFreePhoneNumberActivity.this,
                        StringIds.telos_restcall_timeout);
            }
        });

        // The ISO country code comes from applyInfo; the other two arguments are fixed values.
        String iso = GaldeRiaConverter.getIsoCountryCode(applyInfo);
        PhonePlanManager.sendUpdatePhoneRequest(iso, 303, -1);
    }

    public final void showGetFailure(int errCode) {
        cancelPendingDialog();

        String note = getString(StringIds.get_free_number_getting_fail);

        // Code 630, for example from a failed 1001 result, swaps the generic note for one naming
        // the formatted number; a 0 from sendEmptyMessage keeps the generic text.
        if (errCode == 630) {
            note = getString(StringIds.private_phone_dialog_unavailable_text,
                    DtUtil.getFormatedPhoneNumber(applyInfo.phoneNumber));
        }

        CustomDialog.createWithNoteAndPrimaryButton(this,
                getString(StringIds.private_phone_dialog_unavailable), note, null,
                getString(StringIds.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // The PhoneItemSlot(5) event is posted only when the user presses OK, and
                        // the screen then closes.
                        org.greenrobot.eventbus.EventBus.getDefault().post(new PhoneItemSlot(5));
                        GetFreePhoneNumberActivity.this.finish();
                    }
                });
    }

}
