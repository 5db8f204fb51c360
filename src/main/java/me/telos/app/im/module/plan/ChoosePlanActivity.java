/*
 * Lets the user pick a calling plan for a phone number, either when adding a number (entry 1) or
 * when changing the plan of an existing one (entries 2 and 3). onCreate reads the number, flags
 * and current plan from the intent, picks the free-trial or normal layout, registers with the chat
 * event dispatcher and EventBus, and requests the plan list. Event 901 delivers that list: it is
 * filtered, shown, and its pay product ids are handed to the Google Play billing manager as
 * subscriptions. Picking a plan leads through a conflict check and a payment chooser into a Play
 * purchase, and once Play acknowledges it the token goes to the server, whose answer comes back as
 * event 1202 or 902. The fields selectedPlan, purchasing and changing carry state across these
 * asynchronous steps.
 */
package me.telos.app.im.module.plan;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import app.analytics.AnalyticsLogger;
import app.analytics.EventTracker;
import app.analytics.FirebaseEvents;
import app.billing.GooglePlayBillingManager;
import app.dialog2.CustomDialog;
import app.core.ChatEventDispatcher;
import app.core.ChatEventListener;
import app.galderia.GaldeRiaNumberManager;
import app.telos.galderia.CallRateInfo;
import app.telos.galderia.GaldeRiaHelper;
import app.billing2.BillingManager;
import app.billing2.GooglePlayQuota;
import app.billing2.PurchaseQuota;
import app.resources.ColorRes;
import app.resources.DrawableRes;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.util.AppseeRecorder;
import app.util.CallConfig;
import app.util.GaldeRiaConverter;
import app.calling.adapter.PhoneNumberPlanAdapter;
import app.telos.numberlist.model.PlanGroupResponse;
import app.telos.restcall.RestCallManager;
import app.util.KeyboardUtil;
import app.telos.plan.PhonePlanManager;
import app.telos.plan.PlanDao;
import app.phone.model.PhoneItemSlot;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import me.elrania.app.im.activity.DTActivity;
import me.elrania.app.im.activity.FeedbackForMoreActivity;
import me.elrania.app.im.activity.WebViewActivity;
import me.elrania.app.im.datatype.DTGetPrivateNumberListCmd;
import me.elrania.app.im.telos.model.InternationalPlan;
import me.elrania.app.im.telos.model.PhoneNumberPlan;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.DtUtil;
import me.telos.app.im.config.base.BaseTelosActivity;
import me.telos.app.im.module.credit.GetTelosCreditsActivity;
import me.syvovik.app.im.datatype.DTGPInAppProduct;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.elrania.app.im.datatype.DTVirtualProduct;
import me.elrania.app.im.datatype.GaldeRiaInfoCanApply;
import me.elrania.app.im.datatype.GaldeRiaItemOfMine;
import me.syvovik.app.im.log.TZLog;

/**
 * Serves as its own plan-select listener for the adapter, its own dispatcher listener for server
 * results, and the click listener for the conditions footer.
 */
public class ChoosePlanActivity extends BaseTelosActivity implements PhoneNumberPlanAdapter.PlanSelectListener, ChatEventListener, View.OnClickListener {
    private static final String TAG = "ChoosePlanActivity";

    /**
     * Found only in the free-trial layout and null otherwise, so it is touched only behind the
     * same isUsFreeTrial() check that chose that layout.
     */
    public LinearLayout freeTrialLayout;
    public TextView introInfoView;
    public TextView topTipView;
    public TextView phoneNumberView;
    public ImageView flagView;
    public TextView midTipView;
    /**
     * Lives in the list footer that setupFooter inflates, not in the content layout, so it is
     * looked up on the footer view.
     */
    public TextView certainConditionsView;
    public ListView planListView;
    public PhoneNumberPlanAdapter planAdapter;
    /**
     * Initialized with the plan products in case 901; its connection is closed in onDestroy.
     */
    public final GooglePlayBillingManager googlePlayBilling = new GooglePlayBillingManager();

    /**
     * Can be null if the intent has no "phone" extra; onCreate, refreshPhoneHeader and
     * onBackPressed check for that.
     */
    public GaldeRiaInfoCanApply phoneInfo;
    /**
     * The plan being replaced in change modes; displayPlanList uses it to drop that plan from the
     * list, and it is passed to both change calls.
     */
    public PhoneNumberPlan currentPlan;
    /**
     * 1 adds a number, 2 and 3 change a plan, and 2 also asks for confirmation first; a missing
     * extra defaults to 1.
     */
    public int entryMode;
    /**
     * premium and tollFree choose the plan group in requestPlanList, where premium is checked
     * first, and both are forwarded with the purchase request.
     */
    public boolean premium;
    public boolean tollFree;
    /**
     * Set to true just before a change request is sent, so the slot 7 EventBus event does not
     * close the page in the middle of a change.
     */
    public boolean changing;
    /**
     * Passed to and replaced by GaldeRiaHelper.handlePayAsYouGoResult on every result, and set to
     * true after a verified purchase or change.
     */
    public boolean hasPurchased;
    /**
     * Set when the purchase request goes out in entry mode 1, so the type 4 CallRateInfo event
     * does not close the page.
     */
    public boolean purchasing;
    /**
     * Recorded by onPlanChosen and read later by the billing callbacks and the 637 error message,
     * after Play has returned.
     */
    public PhoneNumberPlan selectedPlan;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before setupViews looks up views, and the listeners are registered
        // before setupViews sends the plan list request, so the 901 reply has a listener waiting
        // for it.
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        entryMode = intent.getIntExtra("entry", 1);
        phoneInfo = (GaldeRiaInfoCanApply) intent.getSerializableExtra("phone");
        premium = intent.getBooleanExtra("is_premium", false);
        tollFree = intent.getBooleanExtra("is_tollfree", false);
        currentPlan = (PhoneNumberPlan) intent.getSerializableExtra("current_plan");

        if (phoneInfo != null) {
            TZLog.i("Telos", "CallPlan, Phone Plan isoCountryCode=" + phoneInfo.isoCountryCode + " phoneNumber=" + phoneInfo.phoneNumber);
            AnalyticsLogger.getInstance().logEventFull("choose_number", "choose_number_enter_choose_plan_page", phoneInfo.packageServiceId, 0L);
        }

        // 如果是免费试用
        if (isUsFreeTrial()) {
            // Only this layout holds the intro views looked up just below.
            setContentView(LayoutRes2.activity_choose_plan_free_trial);
            freeTrialLayout = (LinearLayout) findViewById(IdRes.ll_intro);
            introInfoView = (TextView) findViewById(IdRes.tv_intro_info);

            // Add record for us free trial
            AppseeRecorder.logCallPlanTrial();
        } else {
            setContentView(LayoutRes2.activity_choose_plan);
        }

        // These ids cover the results handled by the switch in onResultReceived (901, 1202, 902)
        // and the ones handed to handlePayAsYouGoResult.
        ChatEventDispatcher.getInstance().registerListener(901, this);
        ChatEventDispatcher.getInstance().registerListener(1201, this);
        ChatEventDispatcher.getInstance().registerListener(1202, this);
        ChatEventDispatcher.getInstance().registerListener(1102, this);
        ChatEventDispatcher.getInstance().registerListener(902, this);
        // Turns on the two onEvent subscribers below; onDestroy undoes it.
        EventBus.getDefault().register(this);

        setupViews();

        FirebaseEvents.INSTANCE.logSelectContent("phoneNumber");
    }

    @Override
    public void onDestroy() {
        // Unregisters from both buses so neither keeps calling into the finished activity, and
        // closes the billing connection opened in case 901.
        super.onDestroy();

        ChatEventDispatcher.getInstance().unregisterListener(this);
        EventBus.getDefault().unregister(this);
        googlePlayBilling.endConnection();
    }

    @org.greenrobot.eventbus.Subscribe
    public void onEvent(CallRateInfo info) {
        // Type 4 is the same value case 1202 passes to EventBus.getDefault().post after a successful purchase. While
        // purchasing is true, this page stays open on that event.
        if (info.getType() == 4 && !purchasing) {
            finish();
        }
    }

    @org.greenrobot.eventbus.Subscribe
    public void onEvent(PhoneItemSlot phoneSlot){
        // Slots 5 and 6 close the page whatever the state; finishListener posts slot 6 itself, and
        // this subscriber receives that post as well. Any other index is ignored.
        switch (phoneSlot.getIndex()) {
            case 5:
            case 6:
                finish();
                break;
            // Slot 7 is what case 902 passes to EventBus.getDefault().post. changing is set to true before that
            // request is sent, so a slot 7 event that arrives while a change is in progress does
            // not close the page.
            case 7:
                if(!changing) {
                    finish();
                }
                break;
        }
    }

    // entries 2 and 3 both change the plan of an existing number
    public final boolean isChangePlan() {
        return entryMode == 2
                || entryMode == 3;
    }


    /**
     * In change mode at most one entry is removed: the first that is either a type 2 plan while
     * the current plan is also type 2, or has the current plan's product id. The loop breaks right
     * after the removal, so the shifted indexes never matter. Example: with a current type 2 plan,
     * [monthly, pay-as-you-go, yearly] becomes [monthly, yearly].
     */
    public final void displayPlanList(List<PhoneNumberPlan> planList) {
        if (isChangePlan() && currentPlan != null) {
            int type = currentPlan.getType();
            String productId = currentPlan.getProductId();
            int size = planList.size();
            for (int i=0; i<size; i++) {
                PhoneNumberPlan phoneNumberPlan = planList.get(i);
                if (type == 2 && phoneNumberPlan.getType() == 2) {
                    TZLog.i("Telos", "CallPlan, displayPlanList isChangePlan remove pay as you go productId=" + phoneNumberPlan.getProductId());
                    planList.remove(i);
                    break;
                } else if (!TextUtils.isEmpty(productId) && productId.equals(phoneNumberPlan.getProductId())) {
                    TZLog.i("Telos", "CallPlan, displayPlanList isChangePlan remove same productId=" + phoneNumberPlan.getProductId());
                    planList.remove(i);
                    break;

                }
            }
        }

        if (isUsFreeTrial()) {
            // Every type 2 plan goes in the free trial; removing through the iterator keeps the
            // traversal valid while the list shrinks.
            Iterator<PhoneNumberPlan> iterator = planList.iterator();
            while (iterator.hasNext()) {
                PhoneNumberPlan phoneNumberPlan = iterator.next();
                if (phoneNumberPlan.getType() == 2) {
                    TZLog.i("Telos", "CallPlan, displayPlanList isFreeTrial remove pay as you go productId=" + phoneNumberPlan.getProductId());
                    iterator.remove();
                }
            }
        }

        TZLog.i("queryPurchases filter", "CallPlan, queryPurchases filter planList = " + planList.toString());

        // planList is changed in place, and case 901 builds its billing products from this same
        // list afterwards, so removed plans are not sent to billing either.
        planAdapter = new PhoneNumberPlanAdapter(this, planList, this, isUsFreeTrial());
        planListView.setAdapter(planAdapter);
        // The conditions link is shown and made clickable only when the adapter reports a paid
        // plan; otherwise it keeps its layout default.
        if (planAdapter.hasPaidPlan()) {
            certainConditionsView.setVisibility(View.VISIBLE);
            certainConditionsView.setOnClickListener(this);
        }
    }

    public final boolean isUsFreeTrial() {
        // The free trial applies only when adding a number whose ISO code is exactly "US"; CA
        // numbers do not qualify here, even though checkPlanConflict and setupFooter group CA with
        // US.
        if (isChangePlan()) {
            return false;
        }

        String isoCountryCode = GaldeRiaConverter.getIsoCountryCode(phoneInfo);
        return !TextUtils.isEmpty(isoCountryCode) && isoCountryCode.equals("US");
    }

    public final void setupViews() {
        // The view lookups come before setupFooter, which needs planListView, and before
        // updateTitleAndHint and refreshPhoneHeader, which need the header views. requestPlanList
        // runs last, once the list and footer exist.
        initViews();

        topTipView          = (TextView)   findViewById(IdRes.activity_choose_plan_top_tip);
        phoneNumberView     = (TextView)   findViewById(IdRes.activity_choose_plan_phone_number);
        flagView            = (ImageView)  findViewById(IdRes.activity_choose_plan_flag);
        midTipView          = (TextView)   findViewById(IdRes.activity_choose_plan_mid_tip);
        planListView        = (ListView)   findViewById(IdRes.activity_choose_plan_list);

        AnalyticsLogger.getInstance().logEventFull("choose_plan", "choose_plan_enter_page", String.valueOf(entryMode), entryMode);
        setupFooter();
        updateTitleAndHint();
        refreshPhoneHeader();

        requestPlanList();
    }

    /**
     * 切换号码不能选择随便付
     * 免费试用也不能选择随便付
     * */
    @Override
    public void onPlanSelected(final PhoneNumberPlan plan) {
        if (plan == null) {
            return;
        }
        if (entryMode == 1) {
            AnalyticsLogger.getInstance().logEventFull("choose_plan", "choose_plan_select_plan", plan.getPayProductId(), 0L);
            onPlanChosen(plan);

        } else if (entryMode == 2) {
            AnalyticsLogger.getInstance().logEventFull("change_plan", "change_plan_choose_new_plan", plan.getProductId(), 0L);
            CustomDialog.createWithNoteAndTwoButtons(
                    this,
                    getString(StringIds.plan_change_tip),
                    getString(StringIds.plan_change_message),
                    null,
                    getString(StringIds.tip_sure),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onPlanChosen(plan);
                        }
                    },
                    getString(StringIds.tip_cancel),
                    new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                }
                    });

        } else if (entryMode == 3) {
            AnalyticsLogger.getInstance().logEventFull("change_plan", "change_plan_choose_new_plan", plan.getProductId(), 0L);
            onPlanChosen(plan);
        }
    }

    @Override
    public void onResultReceived(int event, Object obj) {
        // Every event first goes through handlePayAsYouGoResult, whose return value replaces
        // hasPurchased, before the switch handles its own ids; the cases below can then set it to
        // true again.
        hasPurchased = GaldeRiaHelper.handlePayAsYouGoResult(event, obj, this, phoneInfo, hasPurchased, isChangePlan());
        switch (event) {
            // plan list loaded
            case 901:
                PlanGroupResponse response = (PlanGroupResponse) obj;
                List<PhoneNumberPlan> planList = response.phoneNumberPlans;
                // On an empty or missing list, the wait dialog is hidden and the toast is shown.
                if (planList == null || planList.size() == 0) {
                    AnalyticsLogger.getInstance().logEventFull("choose_plan", "choose_plan_display_list_fail", String.valueOf(entryMode), response.getErrCode());
                    hideWaitDialog();
                    showToast(StringIds.telos_restcall_fail);
                } else {
                    AnalyticsLogger.getInstance().logEventFull("choose_plan", "choose_plan_display_list_success", String.valueOf(entryMode), 0L);
                    hideWaitDialog();
                    displayPlanList(planList);

                    // Each remaining plan becomes a billing product keyed by its pay product id,
                    // so prices are asked only for the listed plans; onProductsLoaded then pushes
                    // them into the adapter.
                    ArrayList<DTGPInAppProduct> productList = new ArrayList<DTGPInAppProduct>();
                    for (PhoneNumberPlan plan : planList) {
                        DTGPInAppProduct product = new DTGPInAppProduct();
                        product.setProductId(plan.getPayProductId());
                        product.gpProductId = plan.getPayProductId();
                        productList.add(product);
                    }

                    // "subs" asks billing for these products as subscriptions.
                    googlePlayBilling.initialize(this, "subs", productList, billingListener);
                }
                break;

            // purchase of a new plan verified by the server
            case 1202:
                DTRestCallBase purchaseResult = (DTRestCallBase) obj;
                TZLog.i(TAG, "Google play 处理验证Google Play订阅接口的返回值 " + purchaseResult.toString());
                if (purchaseResult.getErrCode() == 0) {
                    // Logs 70 percent of the amount stored by startPaymentByGooglePlay; for a plan
                    // priced 10.0 the event carries 7.0.
                    EventTracker.getInstance().logDoubleEvent("pay_by_google_play", RestCallManager.getInstance().getAmountForAppFlyer() * 0.7d);
                    TZLog.i("AppFlyer", "pay_by_google_play price =" + RestCallManager.getInstance().getAmountForAppFlyer() * 0.7d);
                    AnalyticsLogger.getInstance().logEvent("purchase_plan", "purchase_plan_google_play_buy_success");
                    // Fetches the private number list again after a verified purchase.
                    TpClient.getInstance().GetPrivateNumberList(new DTGetPrivateNumberListCmd());
                    EventBus.getDefault().post(new CallRateInfo(4));

                    hasPurchased = true;
                    TpClient.getInstance().getPstnInfoBus();
                } else {
                    // showBuyFailure's dialog buttons finish the page, unlike showPurchaseError
                    // used for changes in case 902.
                    showBuyFailure(purchaseResult.getErrCode());
                }
                break;

            // plan change verified by the server
            case 902:
                DTRestCallBase changePlanResult = (DTRestCallBase) obj;
                int errorCode = changePlanResult.getErrCode();
                TZLog.i(TAG, "Google play 处理验证Google Play订阅接口的返回值 " + changePlanResult.toString());
                if (errorCode == 0) {
                    EventTracker.getInstance().logDoubleEvent("pay_by_google_play", RestCallManager.getInstance().getAmountForAppFlyer() * 0.7d);
                    TZLog.i(TAG, "pay_by_google_play price =" + RestCallManager.getInstance().getAmountForAppFlyer() * 0.7d);
                    AnalyticsLogger.getInstance().logEvent("change_plan", "change_plan_google_play_success");
                    // Only the phone number is filled into the posted slot item.
                    PhoneItemSlot phoneSlot = new PhoneItemSlot(7);
                    GaldeRiaItemOfMine phone = new GaldeRiaItemOfMine();
                    phone.phoneNumber = phoneInfo.phoneNumber;
                    phoneSlot.setPhoneItem(phone);
                    EventBus.getDefault().post(phoneSlot);
                    TpClient.getInstance().GetPrivateNumberList(new DTGetPrivateNumberListCmd());
                    hasPurchased = true;

                    TpClient.getInstance().getPstnInfoBus();
                } else {
                    AnalyticsLogger.getInstance().logEventFull("change_plan", "change_plan_google_play_fail", String.valueOf(changePlanResult.getErrCode()), 0L);
                    // Unlike showBuyFailure, this dialog only dismisses, leaving the user on the
                    // list.
                    showPurchaseError(errorCode);
                }
                break;
        }
    }

    @Override
    public void onErrorReceived(int event, Object obj) {

    }

    /**
     * Starts from the generic failure text, then code 630 names the unavailable number and 637
     * names the selected plan and the number; PhonePlanManager builds the final text from that
     * message. onPurchaseFailed passes -1, which matches neither code and keeps the generic text.
     * Codes 89999 and 89998 add a report button, and the cancel button of every variant runs
     * finishListener, which closes the page.
     */
    public final void showBuyFailure(int errorCode) {
        hideWaitDialog();

        if (entryMode == 1) {
            AnalyticsLogger.getInstance().logEventFull("purchase_plan", "purchase_plan_google_play_buy_fail", String.valueOf(errorCode), 0L);
        } else if (isChangePlan()) {
            AnalyticsLogger.getInstance().logEventFull("change_plan", "change_plan_google_play_fail", String.valueOf(errorCode), 0L);
        }

        String message = getString(StringIds.pay_as_you_go_purchase_fail);
        if(errorCode == 630) {
            message = getString(StringIds.private_phone_dialog_unavailable_text, DtUtil.getFormatedPhoneNumber(phoneInfo.phoneNumber));
        } else if (errorCode == 637) {
            message = getString(StringIds.plan_phone_pick_another_hint, selectedPlan.getPlanName(), DtUtil.getFormatedPhoneNumber(phoneInfo.phoneNumber));
        }

        String messageShow = PhonePlanManager.getPurchaseErrorMessage(this, errorCode, message, getString(StringIds.telos_pay_google_play));
        // The report button opens the feedback page without closing this one.
        if (errorCode == 89999 || errorCode == 89998) {
            CustomDialog.createWithNoteAndTwoButtons(ChoosePlanActivity.this,
                    getString(StringIds.tip),
                    messageShow,
                    null,
                    getString(StringIds.plan_purchase_report_now),
                    reportListener,
                    getString(StringIds.cancel),
                    finishListener);
        } else {
            CustomDialog.createWithNoteAndPrimaryButton(this,
                    getString(StringIds.tip),
                    messageShow,
                    null,
                    getString(StringIds.cancel),
                    finishListener);
        }
    }

    /**
     * Reports a failed plan change, starting from the plan-change failure text. Its buttons only
     * dismiss, so the user can pick another plan.
     */
    public final void showPurchaseError(int errorCode) {
        hideWaitDialog();

        String message = PhonePlanManager.getPurchaseErrorMessage(this, errorCode, getString(StringIds.plan_change_fail), getString(StringIds.telos_pay_google_play));
        DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };

        if (errorCode == 89999 || errorCode == 89998) {
            CustomDialog.createWithNoteAndTwoButtons(ChoosePlanActivity.this,
                    getString(StringIds.tip),
                    message,
                    null,
                    getString(StringIds.plan_purchase_report_now),
                    reportListener,
                    getString(StringIds.cancel),
                    dialogListener);
        } else {
            CustomDialog.createWithNoteAndPrimaryButton(ChoosePlanActivity.this,
                    getString(StringIds.tip),
                    message,
                    null,
                    getString(StringIds.cancel),
                    dialogListener);
        }

    }

    /**
     * The group is 304 for premium, 306 for toll-free and 301 otherwise, checked in that order, so
     * premium wins when both flags are set. In change modes the number's userNumberIndex is sent
     * as the index to replace; when adding, the value stays -1. The reply arrives as event 901,
     * which hides this wait dialog.
     */
    public final void requestPlanList() {
        showDialogWithCallback(StringIds.choose_plan_getting_list, new DTActivity.TimeoutListener() {
            @Override
            public void onTimeout() {
                showToast(StringIds.telos_restcall_timeout);
            }
        });

        int groupId;

        if (premium) {
            groupId = 304;
        } else if (tollFree) {
            groupId = 306;
        } else {
            groupId = 301;
        }

        int replaceIndex = -1;
        if (isChangePlan()) {
            replaceIndex = phoneInfo.userNumberIndex;
        }

        PhonePlanManager.sendUpdatePhoneRequest(GaldeRiaConverter.getIsoCountryCode(phoneInfo), groupId, replaceIndex);
    }

    public DialogInterface.OnClickListener reportListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            startActivity(new Intent(ChoosePlanActivity.this, FeedbackForMoreActivity.class));
        }
    };

    /**
     * Posts slot 6 before finishing, so every subscriber to that slot hears of it; this page's own
     * subscriber also reacts to it by finishing.
     */
    public DialogInterface.OnClickListener finishListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            EventBus.getDefault().post(new PhoneItemSlot(6));
            ChoosePlanActivity.this.finish();
        }
    };

    /**
     * A one-button tip whose button only dismisses it.
     */
    public final void showErrorTip(String message) {
        CustomDialog.createWithNoteAndPrimaryButton(
                this,
                getString(StringIds.tip),
                message,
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
     * Pay product ids ending in "_free" skip the chooser and go straight to
     * startGooglePlayPurchase. Otherwise PhonePlanManager supplies the payment names, and only the
     * entry whose text equals the pay_google_play string starts a purchase; any other choice just
     * closes the dialog.
     */
    public final void showPaymentChooseDialog(final PhoneNumberPlan plan) {
        if (plan == null) {
            return;
        }

        // 免费试用产品直接走Google Play
        if (plan.getPayProductId().endsWith("_free")) {
            TZLog.i("Telos", "CallPlan, showPaymentChooseDialog free trial product id=" + plan.getPayProductId());
            startGooglePlayPurchase(plan);
            return;
        }

        final String[] paymentArray = PhonePlanManager.getPaymentTypeNames(this, plan);

        TZLog.i("Telos", "CallPlan, showPaymentChooseDialog, paymentArray filter: " + Arrays.toString(paymentArray));

        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(getString(StringIds.pay_choose_payment_title));
        builder.setItems(paymentArray, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                String method = paymentArray[which];
                // An empty name in the array is ignored after the dialog closes.
                if (TextUtils.isEmpty(method)) {
                    return;
                }

                if (method.equals(getString(StringIds.pay_google_play))) {
                    startGooglePlayPurchase(plan);
                }
            }
        });
        // A tap outside the dialog cancels the choice.
        builder.showDialog().setCanceledOnTouchOutside(true);
    }

    public final void onPlanChosen(PhoneNumberPlan plan) {
        // Recorded first because the billing callbacks and error dialogs read selectedPlan after
        // Play returns. Type 2 plans skip the conflict check and payment chooser; all others go
        // through them.
        selectedPlan = plan;

        if (plan.getType() != 2) {
            checkPlanConflict(plan);
        } else {
            purchasePlan(plan);
        }
    }

    /**
     * Only type 2 plans get here. Entry 1 attaches the number to the plan and opens the
     * pay-as-you-go detail page. Change modes compare the dollar balance with
     * getCountryNumberLength for the country: when short, the credits page opens with the gap cut
     * to an int, e.g. 5.0 against 2.5 gives 2; otherwise the change is sent with no Play purchase.
     */
    public final void purchasePlan(PhoneNumberPlan plan) {
        if (entryMode == 1) {
            plan.setPhoneNumber(phoneInfo.phoneNumber);
            boolean underTz = premium || tollFree;
            PayAsYouGoDetailActivity.launch(this, phoneInfo, plan, underTz);

        } else if (isChangePlan()) {
            float balanceInDollars = GaldeRiaNumberManager.getInstance().getBalanceInDollars();
            String isoCountryCode = GaldeRiaConverter.getIsoCountryCode(phoneInfo);
            float countryNumberLength = PhonePlanManager.getCountryNumberLength(isoCountryCode);
            if (balanceInDollars < countryNumberLength) {
                int quota = (int) (countryNumberLength - balanceInDollars);
                GetTelosCreditsActivity.launch(this, plan, quota);
            } else {
                // Set before sending, so the slot 7 event that follows a change does not close the
                // page.
                changing = true;
                GaldeRiaHelper.changePlanSimple(this, currentPlan, plan, isoCountryCode);
            }
        }
    }

    /**
     * Only entry 1 is checked. If PlanDao holds any international plans for the number's country,
     * a dialog shows the number and the first plan's price; Cancel stops there and Sure opens the
     * payment chooser. An empty or null result, or a change mode, goes straight to the chooser.
     */
    public final void checkPlanConflict(final PhoneNumberPlan plan) {
        if (entryMode == 1) {
            String isoCountryCode = GaldeRiaConverter.getIsoCountryCode(phoneInfo);

            // CA numbers are looked up with the US plans
            if ("CA".equals(isoCountryCode)) {
                isoCountryCode = "US";
            }

            ArrayList<InternationalPlan> internationalPlans = PlanDao.getInternationalPlansByCountry(isoCountryCode);
            if (null != internationalPlans && internationalPlans.size() > 0) {
                AnalyticsLogger.getInstance().logEventFull("purchase_plan", "purchase_plan_conflict", isoCountryCode, 0L);
                final String phoneNumber = DtUtil.getFormatedPhoneNumber(phoneInfo.phoneNumber);

                InternationalPlan internationalPlan = internationalPlans.get(0);
                String planPrice = GaldeRiaHelper.formatPlanPrice(this, (float) internationalPlan.getPrice(), internationalPlan.getIsoCountryCode());
                CustomDialog.createWithNoteAndTwoButtons(this,
                        getString(StringIds.tip),
                        getString(StringIds.plan_conflict, phoneNumber, planPrice),
                        null,
                        getString(StringIds.tip_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AnalyticsLogger.getInstance().logEvent("purchase_plan", "purchase_plan_conflict_cancel");
                                dialog.dismiss();
                            }
                        },
                        getString(StringIds.tip_sure),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AnalyticsLogger.getInstance().logEvent("purchase_plan", "purchase_plan_conflict_continue");
                                dialog.dismiss();
                                showPaymentChooseDialog(plan);
                            }
                        });

                // Without this return the chooser would open at once as well as from the dialog.
                return;
            }
        }

        showPaymentChooseDialog(plan);
    }


    /**
     * The setup, delivery and purchase query callbacks do nothing; loaded prices, purchase
     * updates, acknowledgements and failures are acted on.
     */
    public final GooglePlayBillingManager.PurchaseCallback billingListener = new GooglePlayBillingManager.PurchaseCallback() {

        @Override
        public void onSetupSuccess() {

        }

        @Override
        public void onDeliverSuccess() {

        }

        @Override
        public void onDeliverFailed(int errCode, int subscriptionType, String message) {

        }

        @Override
        public void onProductsLoaded(String skuType, Map<String, ProductDetails> productDetails) {
            // The adapter is created in displayPlanList before billing is initialized in case 901,
            // so the prices normally have an adapter to land on.
            if (planAdapter != null) {
                planAdapter.refreshPrices(productDetails);
            }
        }

        @Override
        public void onPurchasesQueried(@Nullable List<Purchase> purchases) {
        }

        @Override
        public void onPurchaseUpdated(Purchase purchase) {
            // 设置了firebase上报打点
            String price = (selectedPlan != null) ? String.valueOf(selectedPlan.getPrice()) : "";
            FirebaseEvents.INSTANCE.logPurchase(purchase.getProducts().get(0), price, "phoneNumber");
        }

        @Override
        public void onPurchaseAcknowledged(Purchase purchase) {
           if (entryMode == 1) {

                TZLog.i(TAG, "purchase plan");

                showWaitingDialog(StringIds.plan_purchasing);
                // Set before the request goes out, so the CallRateInfo type 4 post from case 1202
                // does not close the page.
                purchasing = true;
                if (selectedPlan != null) {
                    PhonePlanManager.sendPurchaseRequest(phoneInfo, selectedPlan, purchase.getPurchaseToken(), premium, tollFree, purchase.getOrderId());
                } else {
                    Toast.makeText(ChoosePlanActivity.this, "no plan applied , pls check !", Toast.LENGTH_SHORT).show();
                }

            } else if (isChangePlan()) {

                TZLog.i(TAG, "change plan");
                changing = true;
                GaldeRiaHelper.changePlanWithPayment(ChoosePlanActivity.this, currentPlan, selectedPlan, purchase.getPurchaseToken(), GaldeRiaConverter.getIsoCountryCode(phoneInfo));
            }
        }

        @Override
        public void onPurchaseFailed(int errorCode, String message, boolean cancel) {
            if (cancel) {
                return;
            }

            showBuyFailure(-1);
        }
    };

    public final void updateTitleAndHint() {
        // Entry 1 gets the add title and the top tip; change modes get the change title and no top
        // tip.
        boolean addPhone = entryMode == 1;

        int titleResource = addPhone ? StringIds.choose_plan_title : StringIds.choose_plan_title_change;
        setTitleResource(titleResource, null);
        topTipView.setVisibility(addPhone ? View.VISIBLE : View.GONE);

        // 如果是免费试用
        if (isUsFreeTrial()) {
            midTipView.setVisibility(View.GONE);
            freeTrialLayout.setVisibility(View.VISIBLE);

            // Three spaces are appended and the image span replaces only the last, leaving two
            // spaces before the flag. For text "abc", str is "abc   " of length 6 and the span
            // covers index 5 alone.
            ImageSpan imageSpan = new ImageSpan(this, DrawableRes.call_plan_country_us_ca_icon);
            String str = getString(StringIds.telos_subscribe_free_trial_plan_unlimited) + "   ";
            SpannableString spanStr = new SpannableString(str);
            spanStr.setSpan(imageSpan, str.length() - 1, str.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            introInfoView.setText(spanStr);
        } else {
            midTipView.setVisibility(View.VISIBLE);
            midTipView.setText(addPhone ? StringIds.choose_plan_hint_choose : StringIds.choose_plan_hint_change);
        }
    }

    public final void refreshPhoneHeader() {
        if (phoneInfo != null) {
            // The flag comes from both the country code and the package service id.
            flagView.setImageResource(PhonePlanManager.getFlagResourceByCode(phoneInfo.countryCode, phoneInfo.packageServiceId));
            phoneNumberView.setText(DtUtil.getFormatedPhoneNumber(phoneInfo.phoneNumber));
        }
    }

    public final void startGooglePlayPurchase(final PhoneNumberPlan plan) {
        AnalyticsLogger.getInstance().logEvent("purchase_plan", "purchase_plan_show_google_play");

        // The analytics choice events are logged after the flow has been started.
        startPaymentByGooglePlay(plan);
        if (entryMode == 1) {
            AnalyticsLogger.getInstance().logEvent("purchase_plan", "purchase_plan_google_play_choose");
        } else if (isChangePlan()) {
            AnalyticsLogger.getInstance().logEvent("change_plan", "change_plan_google_play_choose");
        }
    }

    /**
     * An empty pay product id shows a not-found dialog and stops. Otherwise a one-unit product is
     * built from the plan, with price and priceUSD both set to the plan price, and that price is
     * stored for the 70 percent success events in cases 1202 and 902. An expired Play quota is
     * refreshed first, and the purchase resumes only if the refresh succeeds.
     */
    public final void startPaymentByGooglePlay(final PhoneNumberPlan plan) {
        String payProductId = plan.getPayProductId();
        StringBuilder builderc = new StringBuilder();
        builderc.append("CallPlan, startPaymentByGooglePlay payProductId=").append(payProductId);
        TZLog.i("Telos", builderc.toString());
        if (TextUtils.isEmpty(payProductId)) {
            if (entryMode == 1) {
                AnalyticsLogger.getInstance().logEvent("purchase_plan", "purchase_plan_google_play_product_not_found");
            } else if (isChangePlan()) {
                AnalyticsLogger.getInstance().logEvent("change_plan", "change_plan_google_play_product_not_found");
            }
            CustomDialog.createWithNoteAndPrimaryButton(this,
                    getString(StringIds.tip),
                    getString(StringIds.choose_plan_google_play_product_not_enough),
                    null,
                    getString(StringIds.tip_sure),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        } else {
            final DTVirtualProduct product = new DTVirtualProduct();
            product.setProductId(plan.getPayProductId());
            product.isoCountryCode = phoneInfo.isoCountryCode;
            product.amount = 1L;
            product.subject = plan.getPlanName();
            product.description = plan.getPlanDesc();
            product.currency = plan.getCurrency();
            product.price = (float) plan.getPrice();
            product.priceUSD = (float) plan.getPrice();
            RestCallManager.getInstance().setAmountForAppFlyer(product.price);
            GooglePlayQuota quotaManager = GooglePlayQuota.getInstance();
            if (quotaManager.isQuotaExpired()) {
                TZLog.i("Telos", "Google Play Quota Expired.");
                // continue the purchase once the quota has been refreshed
                quotaManager.setListener(new PurchaseQuota.QuotaCallback() {
                    @Override
                    public void onResult(boolean success) {
                        hideWaitDialog();
                        if (success) {
                            purchaseVirtualProduct(product);
                        }
                        GooglePlayQuota.getInstance().setListener(null);
                    }
                });
                showTimedDialogSimple(CallConfig.connectTimeoutMs,
                        StringIds.wait, new DTActivity.TimeoutListener() {
                            @Override
                            public void onTimeout() {
                            }
                        });
                quotaManager.refreshQuotaIfExpired();
            } else {
                purchaseVirtualProduct(product);
            }
        }
    }

    /**
     * Stops with an error tip when billing is not ready or no product details are found for the
     * id. Otherwise the product is stored in BillingManager as the last pay product and the flow
     * launches; its outcome returns through billingListener.
     */
    public final void launchGooglePlayBilling(DTVirtualProduct product) {
        TZLog.i("Telos", "ChoosePlanActivity onClickGooglePlay");
        if (!GooglePlayBillingManager.isBillingReady()) {
            String okButtonText = getString(StringIds.plan_google_play_not_support);
            showErrorTip(okButtonText);
            return;
        }

        ProductDetails skuDetail = googlePlayBilling.findProductDetails(product.getProductId());
        if (skuDetail == null) {
            TZLog.i("Telos", "ChoosePlan SkuDetail is Null!");
            showErrorTip(getString(StringIds.plan_google_play_product_not_found));
            return;
        }

        TZLog.i("Telos", "ChoosePlan SkuDetail: " + skuDetail);
        BillingManager.getInstance().setLastPayProduct(product);

        // 设置firebase上报
        FirebaseEvents.INSTANCE.logBeginCheckout(skuDetail.getProductId(), String.valueOf(product.priceUSD), "phoneNumber");
        googlePlayBilling.launchPurchaseFlow(this, skuDetail.getProductId(), null);
    }

    public final void purchaseVirtualProduct(final DTVirtualProduct product) {
        if (product == null) {
            return;
        }

        // amount is always 1 from startPaymentByGooglePlay, so canBuy is asked about one unit, not
        // the price, despite the variable name.
        int productPrice = (int) product.amount;
        GooglePlayQuota quotaManager = GooglePlayQuota.getInstance();

        if (quotaManager.canBuy(productPrice)) {
            launchGooglePlayBilling(product);
        } else {
            // When the quota is used up, the dialog is given the maximum quota and the amount
            // already bought.
            BillingManager.getInstance().showQuotaNotEnoughDialog(this, quotaManager.getMaxQuota(), quotaManager.getPurchasedAmount());
        }
    }

    /**
     * The footer is added to planListView during setupViews, before displayPlanList sets the
     * adapter; on older Android versions addFooterView has to come before setAdapter.
     */
    public final void setupFooter() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View footerView = inflater.inflate(LayoutRes2.activity_choose_plan_footer, null);
        certainConditionsView = (TextView) footerView.findViewById(IdRes.activity_choose_plan_footer_certain_conditions);
        String isoCountryCode = GaldeRiaConverter.getIsoCountryCode(phoneInfo);
        // The isEmpty test runs first, so a null code never reaches the equals calls in the later
        // branches. Empty, US and CA share the default text, UK and GB get the UK text, and every
        // other code gets the generic text.
        if (TextUtils.isEmpty(isoCountryCode) || isoCountryCode.equals("US") || isoCountryCode.equals("CA")) {
            certainConditionsView.setText(Html.fromHtml(getString(StringIds.choose_plan_footer_certain_conditions)));

            // 如果是美国免费试用，加下划线
            if (isUsFreeTrial()) {
                // Reading the text back as a plain string drops the spans from the first
                // Html.fromHtml, so only the underline is left.
                String us = certainConditionsView.getText().toString();
                certainConditionsView.setText(Html.fromHtml("<u>" + us + "</u>"));
                certainConditionsView.setTextColor(ContextCompat.getColor(this, ColorRes.gray_888888));
                certainConditionsView.setGravity(Gravity.CENTER_HORIZONTAL);
                certainConditionsView.setBackgroundColor(ContextCompat.getColor(this, ColorRes.white));
                certainConditionsView.setPadding(certainConditionsView.getPaddingLeft(),
                        KeyboardUtil.dpToPx(this, 10.0F), certainConditionsView.getPaddingRight(),
                        certainConditionsView.getPaddingBottom());
            }
        } else if (isoCountryCode.equals("UK") || isoCountryCode.equals("GB")) {
            certainConditionsView.setText(Html.fromHtml(getString(StringIds.choose_plan_footer_certain_conditions_uk)));
        } else {
            certainConditionsView.setText(Html.fromHtml(getString(StringIds.choose_plan_footer_certain_conditions_other)));
        }

        planListView.addFooterView(footerView);
    }

    @Override
    public void onBackPressed() {
        // Leaving is logged only when a number was passed in.
        super.onBackPressed();
        if (phoneInfo != null) {
            AnalyticsLogger.getInstance().logEventFull("choose_number", "choose_number_quit_choose_plan_page", phoneInfo.packageServiceId, 0L);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the footer link has this activity as its click listener; it opens the fair-use page
        // for the number's country.
        if (v == certainConditionsView) {
            WebViewActivity.launch(this, getString(StringIds.choose_plan_certain_conditions), PhonePlanManager.getFairUseUrl(GaldeRiaConverter.getIsoCountryCode(phoneInfo)));

        }
    }
}
