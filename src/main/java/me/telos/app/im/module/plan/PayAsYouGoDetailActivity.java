/*
 * Shows the details of a pay-as-you-go plan for a phone number the user can apply for, and lets
 * them buy it. launch puts the number info, plan and special flag into the intent; initViews13
 * reads them back, shows the flag and the formatted number, lists the plan's call and SMS rates,
 * and sends an apply request behind a waiting dialog. Results for commands 1103, 1001 and 1102
 * come back through onResultReceived. There, the shared helper updates ratesLoaded, and a 1103
 * status also sets the monthly fee on the plan and on screen. The get button hands the purchase to
 * PhonePlanManager.
 */
package me.telos.app.im.module.plan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.analytics.AnalyticsLogger;
import app.calling.adapter.PublicPlanAdapter;
import app.core.ChatEventDispatcher;
import app.core.ResponseCallback;
import app.plan.price.PayAsYouGoPlan;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.telos.numberlist.model.CommandStatusResponse;
import app.telos.plan.PhonePlanManager;
import app.telos.galderia.GaldeRiaHelper;
import app.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import me.elrania.app.im.activity.DTActivity;
import me.elrania.app.im.telos.model.PhoneNumberPlan;
import me.elrania.app.im.util.DtUtil;
import me.telos.app.im.config.base.BaseTelosActivity;
import me.elrania.app.im.datatype.GaldeRiaInfoCanApply;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayAsYouGoDetailActivity extends BaseTelosActivity implements View.OnClickListener, ResponseCallback {
    public GaldeRiaInfoCanApply phoneInfo;
    public boolean isSpecial;
    public PhoneNumberPlan plan;

    public TextView phoneNumberText;
    public ImageView flagImage;
    public View feeLayout;
    public TextView feeText;
    public ListView rateList;
    public Button getButton;

    /**
     * Carries state between callbacks: every result passes the current value to GaldeRiaHelper and
     * stores what it returns.
     */
    public boolean ratesLoaded;

    public static void launch(Activity activity, GaldeRiaInfoCanApply phoneInfo, PhoneNumberPlan plan, boolean isSpecial) {
        // A null activity makes the call do nothing instead of failing.
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, PayAsYouGoDetailActivity.class);
        intent.putExtra("phone", phoneInfo);
        intent.putExtra("plan", plan);
        intent.putExtra("is_special", isSpecial);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.activity_payasyougo);
        AnalyticsLogger.getInstance().logEvent("purchase_plan", "purchase_plan_pay_as_you_go_enter_detail");
        // All three command results go through GaldeRiaHelper.handlePayAsYouGoResult. Only
        // 1103 is also handled here.
        ChatEventDispatcher.getInstance().registerListener(1103, this);
        ChatEventDispatcher.getInstance().registerListener(1001, this);
        ChatEventDispatcher.getInstance().registerListener(1102, this);
        initViews13();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ChatEventDispatcher.getInstance().unregisterListener(this);
    }

    public final void initViews13() {
        Intent intent = getIntent();
        // The extras are read before any view work because the flag, the number, the rates and the
        // apply request all use phoneInfo, plan and isSpecial.
        phoneInfo = (GaldeRiaInfoCanApply) intent.getSerializableExtra("phone");
        plan = (PhoneNumberPlan) intent.getSerializableExtra("plan");
        isSpecial = intent.getBooleanExtra("is_special", false);

        initViews();

        setTitleResource(StringIds.choose_plan_pay_as_you_go, null);

        phoneNumberText = (TextView) findViewById(IdRes.activity_payasyougo_phone_number);
        flagImage = (ImageView) findViewById(IdRes.activity_payasyougo_flag);
        feeLayout = findViewById(IdRes.activity_payasyougo_number_fee_layout);
        feeText = (TextView) findViewById(IdRes.activity_payasyougo_number_fee);
        rateList = (ListView) findViewById(IdRes.activity_payasyougo_plan_detail_list);
        getButton = (Button) findViewById(IdRes.activity_payasyougo_btn_get);

        flagImage.setImageResource(PhonePlanManager.getFlagResourceByCode(phoneInfo.countryCode, phoneInfo.packageServiceId));
        phoneNumberText.setText(DtUtil.getFormatedPhoneNumber(phoneInfo.phoneNumber));

        getButton.setOnClickListener(this);

        displayRates();
        requestRate();
    }

    /**
     * Parses the plan's used-hint JSON into rate rows: "call" entries become type 1 and "sms"
     * entries type 2, with calls listed first. For example, {"call":[a,b],"sms":[c]} gives three
     * rows in the order a, b, c. A missing array is skipped, and any parse failure is logged and
     * leaves the list without an adapter.
     */
    public final void displayRates() {
        String ratesJson = plan.getUsedHint();

        try {
            JSONObject rates = new JSONObject(ratesJson);
            List<PayAsYouGoPlan> plans = new ArrayList<>();
            JSONArray calls = rates.optJSONArray("call");
            if (calls != null) {
                for (int i = 0, len = calls.length(); i < len; ++i) {
                    plans.add(PayAsYouGoPlan.fromJson(calls.optJSONObject(i), 1));
                }
            }

            JSONArray msgs = rates.optJSONArray("sms");
            if (msgs != null) {
                for (int i = 0, len = msgs.length(); i < len; ++i) {
                    plans.add(PayAsYouGoPlan.fromJson(msgs.optJSONObject(i), 2));
                }
            }

            rateList.setAdapter(new PublicPlanAdapter(this, plans));
        } catch (Throwable e) {
            TZLog.e("Telos", "PayAsYouGoDetaiLActivity displayRate Error");
        }
    }

    public final void requestRate() {
        // If no reply dismisses the dialog before it times out, a timeout toast is shown.
        showDialogWithCallback(StringIds.pay_as_you_go_getting_rate, new DTActivity.TimeoutListener() {
            @Override
            public void onTimeout() {
                ToastUtil.showToast(PayAsYouGoDetailActivity.this, StringIds.telos_restcall_timeout);
            }
        });
        PhonePlanManager.sendApplyRequest(phoneInfo, isSpecial);
    }

    @Override
    public void onClick(View v) {
        if (v == getButton) {
            PhonePlanManager.purchasePayAsYouGo(this, phoneInfo, plan, isSpecial);
        }
    }

    @Override
    public void onResultReceived(int cmdId, Object param1) {
        // The helper runs for every command id, before the 1103-specific handling below.
        ratesLoaded = GaldeRiaHelper.handlePayAsYouGoResult(cmdId, param1, this, phoneInfo, ratesLoaded, false);
        if (cmdId == 1103 && param1 != null && param1 instanceof CommandStatusResponse) {
            CommandStatusResponse response = (CommandStatusResponse) param1;
            if (response.getErrCode() == 0) {
                cancelPendingDialog();
                // On success the status field holds the fee. It is stored as the plan's price, and
                // a positive fee is shown, for example 5 as "5 " plus the per-month credits text;
                // a fee of zero or less hides the whole fee row.
                int fee = response.status;
                plan.setPrice(fee);
                if (fee > 0) {
                    feeText.setText(fee + " " + getString(StringIds.pay_as_you_go_credits_per_month));
                } else {
                    feeLayout.setVisibility(View.GONE);
                }
            } else {
                // On an error code a failure toast is shown, and the fee text is built from
                // PhonePlanManager.getApplyNumberLength followed directly by the per-month text,
                // with no space between them.
                showToast(StringIds.telos_restcall_fail);
                feeText.setText(PhonePlanManager.getApplyNumberLength(phoneInfo) + getString(StringIds.pay_as_you_go_credits_per_month));
            }
        }
    }

    @Override
    public void onErrorReceived(int i, Object o) {

    }
}
