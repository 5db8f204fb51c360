/*
 * Confirms a credit-card purchase, submits it, and turns the server's answer into navigation,
 * dialogs, analytics and revenue tracking. onCreate registers the activity with
 * ChatEventDispatcher for four request ids, takes the Braintree object from BrainTreeProvider and
 * reads the purchase context from the launching Intent. purchase() uses entry to pick one of four
 * command builders; each builder copies the inherited card form fields, most of them through
 * getEncryptString, into a request sent via RestCallManager or BrainTreePurchaser. Plan results
 * come back through onResultReceived and credit results through onBrainTreeResponse. The
 * purchaseSucceeded flag ties a successful plan result to the later number-list result that
 * decides where to navigate.
 */
package me.telos.app.im.module.pay;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import im.core.app.shared.manager.BalanceManager;
import shared.core.app.im.manager.BrainTreePurchaser;
import shared.core.app.im.manager.BrainTreePurchaser.BrainTreePurchaseListener;
import app.core.ChatEventDispatcher;
import app.core.ResponseCallback;
import client.app.core.lib.privatephone.PrivatePhoneManager;
import app.billing2.BraintreeAccount;
import app.billing2.BillingManager;
import shared.core.app.im.billing.card.BrainTreeProvider;
import shared.core.app.im.billing.card.CardInfoUploader;
import shared.core.app.im.billing.UiRefreshEvent;
import app.analytics2.AnalyticsTracker;
import shared.core.app.im.tracking.RevenueTracker;
import client.app.core.lib.util.CreditRefresher;
import shared.core.app.im.util.PhoneInfoConverter;
import app.util.ToolsForNotification;
import app.util.ToastUtil;
import app.conversation.ConversationManager;
import app.resources.StringIds;
import shared.core.app.im.dialog.DialogHelper;
import shared.feature.app.im.module.event.PaymentEvent;
import shared.feature.app.im.module.purchase.cmd.ChangePlanPurchaseCmd;
import shared.feature.app.im.module.purchase.cmd.InternationalPurchaseCmd;
import shared.feature.app.im.module.purchase.cmd.PrivatePhonePurchaseCmd;
import app.telos.restcall.RestCallManager;
import shared.module.app.im.pay.pricing.PhoneNumberPricing;
import shared.feature.app.im.ui.pay.BlacklistClickListener;
import shared.feature.app.im.ui.pay.BlockedClickListener;
import shared.feature.app.im.ui.pay.CancelClickListener;
import shared.feature.app.im.ui.pay.CloseClickListener;
import shared.feature.app.im.ui.pay.ConfirmClickListener;
import shared.feature.app.im.ui.pay.OkClickListener;
import shared.feature.app.im.ui.pay.PendingClickListener;
import shared.feature.app.im.ui.pay.PrivatePhoneSettingDelayTask;
import shared.feature.app.im.ui.pay.ReportClickListener;
import shared.feature.app.im.ui.pay.SuccessClickListener;
import shared.feature.app.im.ui.pay.ThirdPartyErrorClickListener;

import org.greenrobot.eventbus.EventBus;

import me.elrania.app.im.activity.PayByCreditCardActivity;
import me.elrania.app.im.activity.PayByCreditCardConfirmActivity;
import me.elrania.app.im.activity.GaldeRiaMgrGetActivity;
import me.elrania.app.im.braintree.IBraintree;
import me.elrania.app.im.datatype.DTBrainTreePurchaseCmd;
import me.elrania.app.im.datatype.DTGetPrivateNumberListCmd;
import me.elrania.app.im.secretary.UtilSecretary;
import me.elrania.app.im.telos.model.InternationalPlan;
import me.elrania.app.im.telos.model.PhoneNumberPlan;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.DtUtil;
import me.telos.app.im.module.phone.TelosGaldeRiaActivity;
import me.telos.app.im.module.phone.TelosGaldeRiaSettingActivity;
import me.syvovik.app.im.datatype.DTBrainTreePurchaseResponse;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.elrania.app.im.datatype.DTVirtualProduct;
import me.elrania.app.im.datatype.GaldeRiaInfoCanApply;
import me.elrania.app.im.datatype.GaldeRiaItemOfMine;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONObject;

/**
 * 初始化IBraintree，用于加密卡信息
 * */
public class TelosPayByCreditCardConfirmActivity extends PayByCreditCardConfirmActivity implements ResponseCallback, BrainTreePurchaseListener
{
    /**
     * Chooses the phone type in buildNewPlanCmd and is checked before isTollFree, so premium wins
     * when both flags are set.
     */
    public boolean isPremium;
    public boolean isTollFree;
    /**
     * Passed unchanged into the credit purchase command. It stays null when the Intent has no
     * "action" extra.
     */
    public String action;
    /**
     * Coupon id for credit purchases. It defaults to 0 when the Intent has no "coupon" extra.
     */
    public int couponId;

    /**
     * Set only by the success branches of cases 902 and 1201. While it is false, case 1102 returns
     * at once, so a number-list reply that arrives before a plan purchase succeeds causes no
     * navigation.
     */
    public boolean purchaseSucceeded = false;
    /**
     * Read from the "entry" extra with a default of 1. purchase() uses it to pick the command, and
     * goToGaldeRia uses it to pick the target screen.
     */
    public int entry;

    /**
     * The number being bought or changed. The new-plan and change-plan builders, the 630/637 error
     * texts and case 1102's lookup all dereference it.
     */
    public GaldeRiaInfoCanApply galdeRiaInfo;
    public PhoneNumberPlan plan;
    /**
     * The plan being replaced. Only buildChangePlanCmd reads it.
     */
    public PhoneNumberPlan currentPlan;
    /**
     * Needed by buildInternationalPlanCmd and by the conflict lookup in case 1204.
     */
    public InternationalPlan internationalPlan;
    /**
     * Credit product for entry 4. buildPurchaseCmd reads its id, country, price and currency.
     */
    public DTVirtualProduct productItem;

    /**
     * Set in onCreate. While it is null, getEncryptString returns null, so every card field that
     * goes through it is sent as null.
     */
    public IBraintree braintree;

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        // super.onCreate runs first because confirmButton, used below, is an inherited field.
        super.onCreate(savedInstanceState);

        // Registers for four result ids; onResultReceived handles all four. onDestroy removes this
        // registration.
        ChatEventDispatcher.getInstance().registerListener(Integer.valueOf(1201), this);
        ChatEventDispatcher.getInstance().registerListener(Integer.valueOf(1102), this);
        ChatEventDispatcher.getInstance().registerListener(Integer.valueOf(902), this);
        ChatEventDispatcher.getInstance().registerListener(Integer.valueOf(1204), this);

        // Taken before any command is built. getEncryptString depends on it being non-null.
        braintree = BrainTreeProvider.getInstance().getBraintree();

        readIntentExtras2();

        // The listener is built around this activity and is assigned here, after the Intent extras
        // are read, so a tap can only happen once the purchase context is loaded.
        confirmButton.setOnClickListener(confirmClickListener);
    }

    @Override
    public void onDestroy() 
    {
        super.onDestroy();
        // Unregisters after super.onDestroy, so dispatcher results stop being sent to this
        // finished activity.
        ChatEventDispatcher.getInstance().unregisterListener(this);
    }

    /**
     * Copies the launch extras into fields. Extras that are missing give false, 0, 1 for entry, or
     * null for the strings and serialized objects, and later steps dereference those objects
     * without checks.
     */
    public final void readIntentExtras2()
    {
        Intent intent = this.getIntent();

        entry = intent.getIntExtra("entry", 1);

        isPremium = intent.getBooleanExtra("is_premium", false);
        isTollFree = intent.getBooleanExtra("is_toll_free", false);
        action = intent.getStringExtra("action");
        couponId = intent.getIntExtra("coupon", 0);

        galdeRiaInfo =(GaldeRiaInfoCanApply)intent.getSerializableExtra("phone");
        currentPlan = (PhoneNumberPlan)intent.getSerializableExtra("current_plan");
        plan = (PhoneNumberPlan)intent.getSerializableExtra("plan");
        internationalPlan = (InternationalPlan)intent.getSerializableExtra("international_plan");
        productItem = (DTVirtualProduct) intent.getSerializableExtra("product_item");
    }

    //BrainTree分配的客户ID
    public final String getBraintreeCustomerId()
    {
        // The returned cecKey is the first argument that getEncryptString passes to braintree.
        BraintreeAccount account = BillingManager.getInstance().getBraintreeAccount();
        return account.cecKey;
    }

    /**
     * Returns null, and logs which input was missing, when src or braintree is null or when
     * BillingManager has no Braintree account. Otherwise it returns
     * braintree.getEncryptString(cecKey, src), so every builder can call it per field and get null
     * instead of an exception.
     */
    public final String getEncryptString(String src)
    {
        if ((src != null) && (this.braintree != null))
        {
            BraintreeAccount account = BillingManager.getInstance().getBraintreeAccount();
            if(account == null)
            {
                TZLog.e("Telos", "TelosPayByCreditCardActivity -- getEncryptString:: BrainTree Account is Null.");
                return null;
            }

            TZLog.i("Telos", "BrainTree Account: " + account.toString());
            return this.braintree.getEncryptString(getBraintreeCustomerId(), src);
        }
        else
        {
            TZLog.e("Telos", "TelosPayByCreditCardActivity -- getEncryptString:: BrainTree is Null." + (src == null) + ", " + (this.braintree == null));
        }
        return null;
    }

    /**
     * Builds the entry-4 credit purchase from productItem, the coupon, the action and the card
     * form. Number, CVV, month, year, name, address and city go through getEncryptString; postcode
     * and country are copied as they are. makeBuyInfo is called last so that it sees every field
     * already filled.
     */
    public final DTBrainTreePurchaseCmd buildPurchaseCmd()
    {
        DTBrainTreePurchaseCmd cmd = new DTBrainTreePurchaseCmd();
        cmd.productId = this.productItem.getProductId();
        cmd.isoCountryCode = this.productItem.isoCountryCode;
        cmd.amount = this.productItem.price;
        cmd.currency = this.productItem.currency;
        cmd.couponId = this.couponId;
        cmd.action = this.action;

        cmd.number = getEncryptString(this.cardNumber);
        cmd.cvv = getEncryptString(this.cvv);
        cmd.month = getEncryptString(this.expirationMonth);
        cmd.year = getEncryptString(this.expirationYear);
        cmd.cardholderName = getEncryptString(this.cardholderName);
        cmd.cardholderAddress = getEncryptString(this.cardHolderAddress);
        cmd.cardCity = getEncryptString(this.cardHolderCity);
        cmd.cardPostCode = this.postCode;
        // An empty or null country falls back to "US". For example, a form with countryCode ""
        // sends cardCountry "US".
        cmd.cardCountry = TextUtils.isEmpty(this.countryCode) ? "US" : this.countryCode;

        // deviceData is a static on PayByCreditCardActivity, so the value comes from the
        // card-entry screen, not from this activity.
        cmd.deviceData = PayByCreditCardActivity.deviceData;
        cmd.makeBuyInfo();
        return cmd;
    }

    // entry: 1 new number plan, 2 change plan, 3 international plan, 4 credits
    public final void purchase()
    {
        // Each branch sends its request, logs a start event and stores the price on
        // RestCallManager. The success handlers later read that price back and track 90% of it as
        // revenue. An entry outside 1–4 sends nothing.
        if (entry == 1)
        {
            RestCallManager.getInstance().sendCreateSubscription(buildNewPlanCmd());
            AnalyticsTracker.getInstance().trackEvent("purchase_plan", "purchase_plan_credit_card_start_buy");
            // The builder above has already dereferenced plan, so this check only guards the price
            // being stored.
            if(plan != null)
                RestCallManager.getInstance().setAmountForAppFlyer(plan.getPrice());
        }
        else if (entry == 2)
        {
            RestCallManager.getInstance().sendCallbackSetting(buildChangePlanCmd());
            AnalyticsTracker.getInstance().trackEvent("change_plan", "change_plan_credit_card_start_buy");
            if(plan != null)
                RestCallManager.getInstance().setAmountForAppFlyer(plan.getPrice());
        }
        else if (entry == 3)
        {
            RestCallManager.getInstance().sendInternationalPlanPurchase(buildInternationalPlanCmd());
            AnalyticsTracker.getInstance().trackEvent("international_plan", "international_plan_submit_buy_request");
            if(internationalPlan != null)
                RestCallManager.getInstance().setAmountForAppFlyer(internationalPlan.getPrice());
        }
        else if(entry == 4)
        {
            // This is the only branch that does not go through RestCallManager. Its reply arrives
            // in onBrainTreeResponse through this listener, not in onResultReceived.
            BrainTreePurchaser.getInstance().requestPurchase(buildPurchaseCmd(), this);
            AnalyticsTracker.getInstance().trackEvent("buy_credits", "get_telos_credits_credit_card_start_buy");
            if(productItem != null)
                RestCallManager.getInstance().setAmountForAppFlyer(productItem.price);
        }
    }

    /**
     * Copies the product fields of internationalPlan and adds the card fields, most of them
     * through getEncryptString. A missing currency is logged and replaced with "USD".
     */
    public final InternationalPurchaseCmd buildInternationalPlanCmd()
    {
        InternationalPurchaseCmd internationalPlanPurchaseCmd = new InternationalPurchaseCmd();
        internationalPlanPurchaseCmd.productType = internationalPlan.getProductType();
        internationalPlanPurchaseCmd.productId = internationalPlan.getProductId();
        internationalPlanPurchaseCmd.isoCountryCode = internationalPlan.getIsoCountryCode();
        internationalPlanPurchaseCmd.price = internationalPlan.getPrice();
        internationalPlanPurchaseCmd.currency = internationalPlan.getCurrency();
        if(TextUtils.isEmpty(internationalPlanPurchaseCmd.currency))
        {
            TZLog.e("Telos", "International Plan Currency NULL!! Set as USD.");
            internationalPlanPurchaseCmd.currency = "USD";
        }

        internationalPlanPurchaseCmd.number = getEncryptString(this.cardNumber);
        internationalPlanPurchaseCmd.year = getEncryptString(this.expirationYear);
        internationalPlanPurchaseCmd.month = getEncryptString(this.expirationMonth);
        internationalPlanPurchaseCmd.cvv = getEncryptString(this.cvv);
        internationalPlanPurchaseCmd.cardholderName = getEncryptString(this.cardholderName);
        internationalPlanPurchaseCmd.cardholderAddress = getEncryptString(this.cardHolderAddress);
        internationalPlanPurchaseCmd.cardCity = getEncryptString(this.cardHolderCity);
        internationalPlanPurchaseCmd.cardPostCode = this.postCode;
        internationalPlanPurchaseCmd.cardCountry = TextUtils.isEmpty(this.countryCode) ? "US" : this.countryCode;

        internationalPlanPurchaseCmd.deviceData = PayByCreditCardActivity.deviceData;

        return internationalPlanPurchaseCmd;
    }

    /**
     * Builds a new-number subscription from galdeRiaInfo and plan. Both productId and
     * subscriptionProductId take the plan's product id.
     */
    public final PrivatePhonePurchaseCmd buildNewPlanCmd()
    {
        PrivatePhonePurchaseCmd purchaseCmd = new PrivatePhonePurchaseCmd();
        purchaseCmd.phoneNumber = galdeRiaInfo.phoneNumber;
        // Premium gives 2, otherwise toll-free gives 3, otherwise 1. With isPremium=false and
        // isTollFree=true the type is 3; with both true it is 2.
        purchaseCmd.phoneType = (isPremium ? 2 : isTollFree ? 3 : 1);
        purchaseCmd.countryCode = galdeRiaInfo.countryCode;
        purchaseCmd.areaCode = galdeRiaInfo.areaCode;
        purchaseCmd.providerId = galdeRiaInfo.providerId;
        purchaseCmd.packageServiceId = galdeRiaInfo.packageServiceId;
        purchaseCmd.isoCountryCode = galdeRiaInfo.isoCountryCode;
        purchaseCmd.productId = plan.getProductId();
        purchaseCmd.subscriptionProductId = plan.getProductId();

        purchaseCmd.number = getEncryptString(this.cardNumber);
        purchaseCmd.year = getEncryptString(this.expirationYear);
        purchaseCmd.month = getEncryptString(this.expirationMonth);
        purchaseCmd.cvv = getEncryptString(this.cvv);
        purchaseCmd.cardholderName = getEncryptString(this.cardholderName);
        purchaseCmd.cardholderAddress = getEncryptString(this.cardHolderAddress);
        purchaseCmd.cardCity = getEncryptString(this.cardHolderCity);
        purchaseCmd.cardPostCode = this.postCode;
        purchaseCmd.cardCountry = TextUtils.isEmpty(this.countryCode) ? "US" : this.countryCode;

        purchaseCmd.deviceData = PayByCreditCardActivity.deviceData;

        purchaseCmd.currency = this.plan.getCurrency();
        // Side effect: it records the chosen plan id in a static on PhoneNumberPricing, so
        // building this command changes shared state even if it is never sent.
        PhoneNumberPricing.selectedPlanId = this.plan.getPlanId();

        return purchaseCmd;
    }

    /**
     * Describes the switch from currentPlan to plan for the same number. It carries the current
     * plan's type, id, product id and subscription receipt, the new plan's type and product id,
     * the converted phone info and the card fields. It needs currentPlan, plan and galdeRiaInfo to
     * be non-null.
     */
    public final ChangePlanPurchaseCmd buildChangePlanCmd()
    {
        ChangePlanPurchaseCmd planPurchaseCmd = new ChangePlanPurchaseCmd(2);
        planPurchaseCmd.phoneNumber = this.galdeRiaInfo.phoneNumber;
        planPurchaseCmd.currentPlanType = currentPlan.getType();
        planPurchaseCmd.currentPlanId = currentPlan.getPlanId();
        planPurchaseCmd.currentProductId = currentPlan.getProductId();
        planPurchaseCmd.subscriptionReceipt = currentPlan.getSubscriptionReceipt();

        planPurchaseCmd.newPlanType = plan.getType();
        planPurchaseCmd.newProductId = plan.getProductId();
        planPurchaseCmd.newSubscriptionProductId = plan.getProductId();

        planPurchaseCmd.payType = 8;
        // PhoneInfoConverter turns the applied-number info into the form the change command
        // carries.
        planPurchaseCmd.phoneInfo = PhoneInfoConverter.convert(galdeRiaInfo);
        planPurchaseCmd.currency = plan.getCurrency();

        planPurchaseCmd.number = getEncryptString(this.cardNumber);
        planPurchaseCmd.year = getEncryptString(this.expirationYear);
        planPurchaseCmd.month = getEncryptString(this.expirationMonth);
        planPurchaseCmd.cvv = getEncryptString(this.cvv);
        planPurchaseCmd.cardholderName = getEncryptString(this.cardholderName);
        planPurchaseCmd.cardholderAddress = getEncryptString(this.cardHolderAddress);
        planPurchaseCmd.cardCity = getEncryptString(this.cardHolderCity);
        planPurchaseCmd.cardPostCode = this.postCode;
        planPurchaseCmd.cardCountry = TextUtils.isEmpty(this.countryCode) ? "US" : this.countryCode;
        planPurchaseCmd.deviceData = PayByCreditCardActivity.deviceData;

        return planPurchaseCmd;
    }

    /**
     * These listeners are created when the instance is constructed, before onCreate. They receive
     * this activity, and reportClickListener and cancelClickListener are reused by every error
     * dialog below.
     */
    public View.OnClickListener confirmClickListener = new ConfirmClickListener(this);

    public DialogInterface.OnClickListener cancelClickListener = new CancelClickListener(this);

    public DialogInterface.OnClickListener reportClickListener = new ReportClickListener(this);

    @Override
    public void onResultReceived(int requestId, Object object)
    {
        // Request ids other than the four below fall through the switch without any effect.
        switch (requestId)
        {
            // On success it tracks 90% of the stored price (a 10.0 price records 9.0), asks
            // TpClient for the number list, sets purchaseSucceeded so case 1102 will act, posts
            // payment events 7 and 8, and saves the card form. On failure it closes the pending
            // dialog and shows the plan-change error.
            case 902:
                DTRestCallBase response = (DTRestCallBase)object;
                int errorCode = response.getErrCode();
                if (errorCode == 0)
                {
                    AnalyticsTracker.getInstance().trackEvent("change_plan", "change_plan_credit_card_success");
                    RevenueTracker.getInstance().trackRevenue("change_meal", RestCallManager.getInstance().getAmountForAppFlyer() * 0.9D);
                    TZLog.i("AppFlyer", "change_meal price =" + RestCallManager.getInstance().getAmountForAppFlyer() * 0.9D);

                    // This request has to be made after success because its reply, handled in case
                    // 1102, decides where the user is taken next.
                    TpClient.getInstance().GetPrivateNumberList(new DTGetPrivateNumberListCmd());
                    // Set right after the request call, before this method returns, so the flag is
                    // already true when case 1102 handles the reply.
                    this.purchaseSucceeded = true;

                    EventBus.getDefault().post(new PaymentEvent(7));
                    EventBus.getDefault().post(new PaymentEvent(8));

                    uploadCardInfo();

                    TpClient.getInstance().getPstnInfoBus();
                }
                else
                {
                    AnalyticsTracker.getInstance().trackEventWithLabel("change_plan", "change_plan_credit_card_fail", String.valueOf(errorCode), errorCode);
                    cancelPendingDialog();
                    // The error dialog also saves the card form, because
                    // showPurchaseErrorWithCenter calls uploadCardInfo first.
                    showPurchaseErrorWithCenter(errorCode, getString(StringIds.plan_change_fail), getString(StringIds.telos_pay_credit_card_center));
                }
                break;
            case 1102:
                // Ignores number-list replies that were not triggered by a successful purchase on
                // this screen.
                if (!this.purchaseSucceeded) {
                    return;
                }

                DTRestCallBase getPrivateNumberListResponse = (DTRestCallBase)object;
                if (getPrivateNumberListResponse.getErrCode() == 0)
                {
                    // If the bought number is already in the manager's list, its settings screen
                    // opens after 1.5 seconds through PrivatePhoneSettingDelayTask. If the number
                    // is missing, or the list request failed, goToGaldeRia runs and finishes the
                    // activity.
                    GaldeRiaItemOfMine galdeRiaItemOfMine = PrivatePhoneManager.getInstance().findByPhoneNumber(this.galdeRiaInfo.phoneNumber);
                    if (galdeRiaItemOfMine != null)
                    {
                        Handler handler = new Handler();
                        handler.postDelayed(new PrivatePhoneSettingDelayTask(this, galdeRiaItemOfMine), 1500L);
                    } else {
                        goToGaldeRia();
                    }
                }
                else {
                    goToGaldeRia();
                }
                break;
            // The success path matches case 902's but tracks under purchase_plan and posts
            // UiRefreshEvent 4 instead of payment event 7. The failure path saves the card form,
            // closes the pending dialog and shows a tip dialog whose message depends on the error
            // code.
            case 1201:
                DTRestCallBase getGaldeRiaListResponse = (DTRestCallBase)object;
                errorCode = getGaldeRiaListResponse.getErrCode();
                if (errorCode == 0)
                {
                    AnalyticsTracker.getInstance().trackEvent("purchase_plan", "purchase_plan_credit_card_buy_success");
                    RevenueTracker.getInstance().trackRevenue("pay_by_card", RestCallManager.getInstance().getAmountForAppFlyer() * 0.9D);
                    TZLog.i("AppFlyer", "pay_by_card price =" + RestCallManager.getInstance().getAmountForAppFlyer() * 0.9D);

                    TpClient.getInstance().GetPrivateNumberList(new DTGetPrivateNumberListCmd());
                    this.purchaseSucceeded = true;

                    EventBus.getDefault().post(new UiRefreshEvent(4));
                    EventBus.getDefault().post(new PaymentEvent(8));

                    uploadCardInfo();

                    TpClient.getInstance().getPstnInfoBus();
                }
                else
                {
                    // The server reason is only logged. The reason shown to the user is
                    // overwritten just below.
                    String reason = getGaldeRiaListResponse.getReason();
                    TZLog.i("TelosPayByCreditCardConfirmActivity", "credit card response reason=" + reason);

                    AnalyticsTracker.getInstance().trackEventWithLabel("purchase_plan", "purchase_plan_credit_card_buy_fail", String.valueOf(errorCode), 0L);

                    uploadCardInfo();

                    cancelPendingDialog();

                    reason = getString(StringIds.pay_as_you_go_purchase_fail);
                    // 630 names the number as unavailable, and 637 names the plan and the number
                    // with a hint to pick another one. Any other code keeps the generic
                    // pay-as-you-go failure text.
                    if (errorCode == 630) {
                        reason = getString(StringIds.private_phone_dialog_unavailable_text, DtUtil.getFormatedPhoneNumber(galdeRiaInfo.phoneNumber));
                    } else if (errorCode == 637) {
                        reason = getString(StringIds.plan_phone_pick_another_hint, plan.getPlanName(), DtUtil.getFormatedPhoneNumber(galdeRiaInfo.phoneNumber));
                    }

                    String msg = PhoneNumberPricing.buildErrorMessage(this, errorCode, reason, getString(StringIds.telos_pay_credit_card_center));

                    // Only 89999 and 89998 add a report button next to cancel. This is the same
                    // branching as in showPurchaseErrorWithCenter, repeated here with a message
                    // built from the per-code reason.
                    if ((errorCode == 89999) || (errorCode == 89998)) {
                        DialogHelper.showTwoButtonDialog(this, 
                                getString(StringIds.tip),
                                msg, null, 
                                getString(StringIds.plan_purchase_report_now), reportClickListener, 
                                getString(StringIds.cancel), cancelClickListener);
                    } else {
                        DialogHelper.showDialog(this, 
                                getString(StringIds.tip), 
                                msg, null, 
                                getString(StringIds.cancel), cancelClickListener);
                    }
                }
                break;
            // On success it tracks revenue, posts payment event 8, shows a toast, saves the card
            // form and finishes the activity, without waiting for a number-list reply.
            case 1204:
                DTRestCallBase getInternationalResp = (DTRestCallBase)object;
                errorCode = getInternationalResp.getErrCode();
                if(errorCode == 0)
                {
                    AnalyticsTracker.getInstance().trackEvent("international_plan", "international_plan_buy_success");
                    RevenueTracker.getInstance().trackRevenue("international_meal", RestCallManager.getInstance().getAmountForAppFlyer() * 0.9D);
                    TZLog.i("AppFlyer", "international_meal price =" + RestCallManager.getInstance().getAmountForAppFlyer() * 0.9D);

                    EventBus.getDefault().post(new PaymentEvent(8));

                    ToastUtil.showToast(this, StringIds.telos_purchase_inter_plan_success);
                    uploadCardInfo();
                    finish();
                }
                else
                {
                    AnalyticsTracker.getInstance().trackEventWithLabel("international_plan", "international_plan_buy_fail", String.valueOf(errorCode), 0L);
                    cancelPendingDialog();
                    // A conflict is explained with the number the user already owns in the plan's
                    // country. When no owned number with a non-empty phone number is found, the
                    // code falls through to the generic failure text.
                    if(errorCode == InternationalPurchaseCmd.CONFLICT_ERROR_CODE)
                    {
                        GaldeRiaItemOfMine number = PrivatePhoneManager.getInstance().findByIsoCountryCode(internationalPlan.getIsoCountryCode());
                        if(number != null && !TextUtils.isEmpty(number.phoneNumber))
                        {
                            String context = getString(StringIds.international_plan_conflict, DtUtil.getFormatedPhoneNumber(number.phoneNumber));
                            showPurchaseError(errorCode, context);
                            // The return skips the generic error dialog below, so only one dialog
                            // appears.
                            return;
                        }
                    }
                    showPurchaseError(errorCode, getString(StringIds.telos_purchase_inter_plan_fail));
                }
                break;
        }
    }

    /**
     * A static entry point that starts purchase() on the given activity.
     */
    public static void startPurchase(TelosPayByCreditCardConfirmActivity activity)
    {
        activity.purchase();
    }

    /**
     * Entry 2 (change plan) returns to the number list. Every other entry opens the number screen
     * for galdeRiaInfo, so galdeRiaInfo must be non-null there. In both cases the activity
     * finishes afterwards.
     */
    public final void goToGaldeRia()
    {
        if (entry == 2) {
            Intent intent = new Intent(this, TelosGaldeRiaActivity.class);
            startActivity(intent);
        }
        else
        {
            GaldeRiaInfoCanApply canApplyPhone = this.galdeRiaInfo;
            GaldeRiaMgrGetActivity.launch(this, canApplyPhone, canApplyPhone.phoneNumber);
        }

        finish();
    }

    /**
     * Collects the inherited card form fields into a JSON string and hands it to CardInfoUploader
     * under the key from PayByCreditCardActivity. A JSON or save exception is swallowed, so
     * callers keep going whatever the result.
     */
    public void uploadCardInfo()
    {
        try
        {
            JSONObject o = new JSONObject();
            o.put("card_number", this.cardNumber);
            o.put("card_expire_year", this.expirationYear);
            o.put("card_expire_month", this.expirationMonth);
            o.put("card_holder", this.cardholderName);
            o.put("card_postcode", this.postCode);
            o.put("card_country_name", this.countryName);
            o.put("card_country_iso", this.countryCode);
            o.put("card_holder_address", this.cardHolderAddress);
            o.put("card_holder_city", this.cardHolderCity);
            CardInfoUploader.getInstance().save(PayByCreditCardActivity.getCardPrefKey(), o.toString());
        }
        catch (Exception localException)
        {
            return;
        }


    }

    /**
     * Creates a message with the fixed sender id 10000, passes it to ConversationManager, and
     * shows a notification with that same id and the success summary.
     */
    public final void showSecretaryMessage()
    {
        DTMessage message = UtilSecretary.createSecretaryMessage(10000, "pay_creditscar success");
        ConversationManager.getInstance().handleMessage(message);
        String summary = getString(StringIds.pay_creditcard_success_notification);
        ToolsForNotification.showNotification(this, 10000, summary, message);
    }

    /**
     * amount is the total credit, bonus included. The close button uses SuccessClickListener, and
     * the dialog cannot be dismissed by back or by an outside tap, so closing it takes that
     * button.
     */
    public final void showSuccessDialog(int amount)
    {
        String text = getString(StringIds.pay_creditcard_result_text_success, new Object[] { amount + "" });

        Dialog dialog = DialogHelper.showDialog(this, getString(StringIds.pay_creditcard_result_title_success), text, null, getString(StringIds.close), new SuccessClickListener(this));
        
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        showSecretaryMessage();
    }

    /**
     * Used for error code 7. All four values go into the pending text, with numbers turned to
     * strings, so a 0 amount or "" transaction id is shown as it is.
     */
    public final void showPendingDialog(float amount, String currency, float price, String transactionNumber)
    {
        String text = getString(StringIds.pay_creditcard_result_text_pending, amount + "", currency, price + "", transactionNumber);

        DialogHelper.showDialog(this, getString(StringIds.pay_creditcard_result_title_pending), text, null, getString(StringIds.close), new PendingClickListener(this));
    }

    /**
     * Adds the error code to the blocked text, unlike showBlockedDialog, and uses a separate
     * listener.
     */
    public final void showBlacklistError(int errorCode)
    {
        String text = getString(StringIds.pay_creditcard_result_blocked) + " " + getString(StringIds.pay_creditcard_error_code, new Object[] { errorCode + "" });

        DialogHelper.showDialog(this, getString(StringIds.error), text, null, getString(StringIds.close), new BlacklistClickListener(this));
    }

    public final void showBlockedDialog()
    {
        String text = getString(StringIds.pay_creditcard_result_blocked);

        DialogHelper.showDialog(this, getString(StringIds.error), text, null, getString(StringIds.close), new BlockedClickListener(this));
    }

    public final void showThirdPartyError(String errorText)
    {
        DialogHelper.showDialog(this, getString(StringIds.error), errorText, null, getString(StringIds.close), new ThirdPartyErrorClickListener(this));
    }

    /**
     * Formats the code and the server reason into the other-error text. A null or empty reason is
     * passed into the format in the same way.
     */
    public final void showOtherError(int error, String reason)
    {
        String errorText;
        if ((reason == null) || ("".equals(reason))) {
            errorText = getString(StringIds.pay_creditcard_result_text_other_error_reason, new Object[] { Integer.valueOf(error), reason });
        } else {
            errorText = getString(StringIds.pay_creditcard_result_text_other_error_reason, new Object[] { Integer.valueOf(error), reason });
        }

        DialogHelper.showDialog(this, getString(StringIds.error), errorText, null, getString(StringIds.close), new CloseClickListener(this));
    }

    /**
     * Only records analytics. A null response counts as a failure without a label, 0 as success,
     * and any other code as a failure labelled with the reason and the code.
     */
    public final void reportBrainTreeResult(DTBrainTreePurchaseResponse response)
    {
        if (response == null) {
            AnalyticsTracker.getInstance().trackEvent("buy_credits", "get_telos_credits_credit_card_buy_fail");
        } else if (response.getErrCode() == 0) {
            AnalyticsTracker.getInstance().trackEvent("buy_credits", "get_telos_credits_credit_card_buy_success");
        } else {
            AnalyticsTracker.getInstance().trackEventWithLabel("buy_credits", "get_telos_credits_credit_card_buy_fail", response.getReason(), response.getErrCode());
        }
    }

    /**
     * 87001 replaces the caller's text with the too-frequent message. Any other code shows reason
     * unchanged in a tip dialog with an OK button.
     */
    public final void showPurchaseError(int error, String reason)
    {
        String errorText;
        if (error == 87001)
            errorText = getString(StringIds.plan_purchase_fail_too_frequent);
        else
            errorText = reason;

        DialogHelper.showDialog(this, getString(StringIds.tip), errorText, null, getString(StringIds.ok), new OkClickListener(this));
    }

    /**
     * Saves the card form before building the message. Codes 89999 and 89998 get a report button
     * as well as cancel; every other code gets cancel only.
     */
    public final void showPurchaseErrorWithCenter(int error, String reason, String center) {
        uploadCardInfo();
        String errorText = PhoneNumberPricing.buildErrorMessage(this, error, reason, center);
        if ((error == 89999) || (error == 89998)) {
            DialogHelper.showTwoButtonDialog(this, 
                    getString(StringIds.tip), 
                    errorText, null, 
                    getString(StringIds.plan_purchase_report_now), reportClickListener, 
                    getString(StringIds.cancel), cancelClickListener);
        } else {
            DialogHelper.showDialog(this, 
                    getString(StringIds.tip), 
                    errorText, null, 
                    getString(StringIds.cancel), cancelClickListener);
        }
    }

    /**
     * Left empty, so error callbacks for the registered ids show no dialog here.
     */
    @Override
    public void onErrorReceived(int requestId, Object arg1) 
    {

    }

    @Override
    public void onBrainTreeResponse(DTBrainTreePurchaseResponse response)
    {
        // Analytics are recorded before the null check, so a null response is still counted as a
        // failure even though no dialog is shown for it.
        reportBrainTreeResult(response);

        if (response == null) {
            return;
        }

        TZLog.d("Telos", "TelosPayByCreditCardConfirmActivity onResponse:: " + response);

        // The pending dialog is closed for every non-null code before the branch-specific dialog
        // opens.
        cancelPendingDialog();
        int amount;
        String currency;
        float price;
        String transactionId;

        int code = response.getErrCode();
        if (code == 0) {
            // Success sets balance state 2 and refreshes credits before showing the total.
            BalanceManager.getInstance().setBalanceState(2);

            CreditRefresher.refresh();

            uploadCardInfo();

            amount = 0;
            int bonus = 0;
            // Each read is in a try block, so a missing purchase, product or coupon leaves the
            // defaults in place. If the amount reads as 100 and coupon is null, bonus stays 0 and
            // the dialog shows 100. With bonus 20.9 it casts to 20 and shows 120. A negative bonus
            // is clamped to 0.
            try {
                amount = response.purchase.product.amount;
                bonus = (int)response.coupon.bonus;
                if (bonus < 0) {
                    bonus = 0;
                }
            } catch (Exception localException) {
            }
            showSuccessDialog(amount + bonus);
            AnalyticsTracker.getInstance().trackEventWithLabel("get_credits", "brain_tree_purchase_succeed", null, 0L);

            EventBus.getDefault().post(new PaymentEvent(8));

            uploadCardInfo();
        } else if (code == 7) {
            // Code 7 is reported as pending. It reads amount and bonus like the success branch,
            // plus currency, price (clamped to 0 when negative) and transaction id, each in its
            // own try block so that one missing field does not reset the others.
            amount = 0;
            int bonus = 0;
            try {
                amount = response.purchase.product.amount;
                bonus = (int)response.coupon.bonus;
                if (bonus < 0) {
                    bonus = 0;
                }
            } catch (Exception localException) {
            }
            currency = "";
            try {
                currency = response.purchase.product.currency;
            } catch (Exception localException) {
            }
            price = 0.0F;
            try {
                price = response.purchase.product.price;
                if (price < 0.0F) {
                    price = 0.0F;
                }
            } catch (Exception localException) {
            }
            transactionId = "";
            try {
                transactionId = response.purchase.transactionId;
            } catch (Exception localException) {
            }
            showPendingDialog(amount + bonus, currency, price, transactionId);
            AnalyticsTracker.getInstance().trackEventWithLabel("get_credits", "brain_tree_purchase_pending", response.getReason(), 0L);
        } else if (code == 63) {
            showThirdPartyError(getString(StringIds.pay_creditcard_result_title_thirdError) + " " + getString(StringIds.pay_creditcard_result_text_third_error_63));
            AnalyticsTracker.getInstance().trackEventWithLabel("get_credits", "brain_tree_purchase_failed_63", response.getReason(), 0L);
        } else if (code == 9002) {
            showBlacklistError(code);
            AnalyticsTracker.getInstance().trackEventWithLabel("get_credits", "brain_tree_purchase_blacklist", null, 0L);
        } else if (code == 9001) {
            showBlockedDialog();
            AnalyticsTracker.getInstance().trackEventWithLabel("get_credits", "brain_tree_purchase_blocked", null, 0L);
        } else {
            showOtherError(code, response.getReason());
            AnalyticsTracker.getInstance().trackEventWithLabel("get_credits", "brain_tree_purchase_failed", response.getReason(), 0L);
        }
    }

    /**
     * With both a number and a plan it opens that number's settings. If either is null it opens
     * the number list instead. This activity is not finished here.
     */
    public final void openGaldeRiaSetting(GaldeRiaItemOfMine number, PhoneNumberPlan realPlan) {
        if ((number == null) || (realPlan == null)) {
            Intent intent = new Intent(this, TelosGaldeRiaActivity.class);
            startActivity(intent);
        } else {
            TelosGaldeRiaSettingActivity.startSettingActivity(this, number, realPlan);
        }
    }

    /**
     * Static forwarder to the instance method, taking the activity explicitly.
     */
    public static void openGaldeRiaSetting(TelosPayByCreditCardConfirmActivity activity, GaldeRiaItemOfMine number, PhoneNumberPlan plan) {
        activity.openGaldeRiaSetting(number, plan);
    }

    /**
     * Static read access to entry for code that only holds an activity reference.
     */
    public static int getEntry(TelosPayByCreditCardConfirmActivity activity) {
        return activity.entry;
    }

    public static GaldeRiaInfoCanApply getGaldeRiaInfo(TelosPayByCreditCardConfirmActivity activity) {
        return activity.galdeRiaInfo;
    }

    /**
     * Static forwarder to goToGaldeRia, so it shares the same finish() side effect.
     */
    public static void navigateToGaldeRia(TelosPayByCreditCardConfirmActivity activity) {
        activity.goToGaldeRia();
    }
}
