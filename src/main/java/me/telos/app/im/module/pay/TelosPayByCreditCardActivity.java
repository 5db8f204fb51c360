/*
 * A card-payment screen for either a phone-number plan or an international plan, chosen by the
 * integer entry. The two static launchers write the intent extras, and onCreate reads them back in
 * loadIntentExtras before updatePriceLabels uses them. openConfirmActivity copies the validated
 * card fields and plan data into an intent for TelosPayByCreditCardConfirmActivity. PaymentEvent
 * codes 6 and 8 close the screen. Device collector callbacks record FINISHED or FAILED in the
 * inherited collectorState and send analytics.
 */
package me.telos.app.im.module.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import shared.core.app.im.manager.BrainTreePurchaser;
import app.analytics2.AnalyticsTracker;
import shared.feature.app.im.module.event.PaymentEvent;
import shared.module.app.im.pay.pricing.InternationalPlanPricing;
import shared.module.app.im.pay.pricing.PhoneNumberPricing;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import me.elrania.app.im.activity.PayByCreditCardActivity;
import me.elrania.app.im.braintree.ICollectListener;
import me.elrania.app.im.telos.model.InternationalPlan;
import me.elrania.app.im.telos.model.PhoneNumberPlan;
import me.elrania.app.im.datatype.DTVirtualProduct;
import me.elrania.app.im.datatype.GaldeRiaInfoCanApply;
import me.syvovik.app.im.log.TZLog;

/**
 * Card payment screen for phone-number or international plans. It listens on EventBus.getDefault() between
 * onCreate and onDestroy.
 */
public class TelosPayByCreditCardActivity
        extends PayByCreditCardActivity
        implements View.OnClickListener, BrainTreePurchaser.BrainTreePurchaseListener, ICollectListener
{
  public PhoneNumberPlan plan;
  public InternationalPlan internationalPlan;
  public PhoneNumberPlan currentPlan;
  public GaldeRiaInfoCanApply phone;
  public boolean isPremium;
  public boolean isTollFree;
  /**
   * 3 selects the international plan, 4 leaves the price and product labels unchanged, and any
   * other value uses the phone-number plan. It defaults to 1 when the extra is absent.
   */
  public int entry;

  private void loadIntentExtras()
  {
    Intent intent = getIntent();
    // finish only schedules closing, so the return is what stops the extras being read from a null
    // intent.
    if (intent == null) {
      finish();
      TZLog.e("Telos", "no intent data");
      return;
    }
    // Extras the launcher did not set come back null or false. After launchWithInternationalPlan,
    // phone, plan and currentPlan are all null.
    this.phone = ((GaldeRiaInfoCanApply)intent.getSerializableExtra("phone"));
    this.plan = ((PhoneNumberPlan)intent.getSerializableExtra("plan"));
    this.currentPlan = ((PhoneNumberPlan)intent.getSerializableExtra("current_plan"));
    this.isPremium = intent.getBooleanExtra("is_premium", false);
    this.isTollFree = intent.getBooleanExtra("is_toll_free", false);
    this.entry = intent.getIntExtra("entry", 1);
    this.internationalPlan = ((InternationalPlan)intent.getSerializableExtra("international_plan"));
  }

  public static void launch(Activity activity, int entry, DTVirtualProduct product, GaldeRiaInfoCanApply phone, PhoneNumberPlan currentPlan, PhoneNumberPlan plan, String localPrice, boolean isPremium, boolean isTollFree)
  {
    if (activity != null)
    {
      Intent intent = new Intent(activity, TelosPayByCreditCardActivity.class);
      intent.putExtra("entry", entry);
      intent.putExtra("phone", phone);
      intent.putExtra("current_plan", currentPlan);
      intent.putExtra("plan", plan);
      intent.putExtra("localPrice", localPrice);
      intent.putExtra("is_premium", isPremium);
      intent.putExtra("is_toll_free", isTollFree);
      Bundle bundle = new Bundle();
      bundle.putSerializable("product", product);
      intent.putExtra("bundle", bundle);
      activity.startActivity(intent);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // The subscription is paired with the unregister in onDestroy, so the default bus is not left
    // holding this activity.
    EventBus.getDefault().register(this);
    loadIntentExtras();
    // This must run after loadIntentExtras, since the labels depend on entry and the plan fields.
    updatePriceLabels();
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  @Subscribe
  public void onEvent(PaymentEvent event)
  {
    // Any other code is ignored.
    if ((event.getCode() == 8) || (event.getCode() == 6))
      finish();
  }

  public final void updatePriceLabels()
  {
    // For example, entry 3 sets both views from internationalPlan, entry 1 sets both from plan,
    // and entry 4 touches neither.
    if (this.entry == 3) {
      this.priceView.setText(InternationalPlanPricing.getPrice(this, this.internationalPlan));
    }
    else if (this.entry != 4) {
      this.priceView.setText(PhoneNumberPricing.getPrice(this, this.plan, true));
    }

    if (this.entry == 3) {
      this.productNameView.setText(InternationalPlanPricing.getAmount(this, this.internationalPlan));
    }
    else if (this.entry != 4) {
      this.productNameView.setText(PhoneNumberPricing.getAmount(this, this.plan));
    }
  }

  @Override
  public void openConfirmActivity()
  {
    // checkValidInput comes from the superclass; when it fails, the screen stays open and no
    // intent is built.
    if (!checkValidInput()) {
      return;
    }

    Intent intent = new Intent(this, TelosPayByCreditCardConfirmActivity.class);

    intent.putExtra("cardNumber", this.cardNumberInput.getText().toString());
    intent.putExtra("cvv", this.cvvInput.getText().toString());
    intent.putExtra("mm", this.expireMonthInput.getText().toString());
    intent.putExtra("yy", this.expireYearInput.getText().toString());
    intent.putExtra("cardholderName", this.cardholderNameInput.getText().toString());
    intent.putExtra("postCode", this.postCodeInput.getText().toString());
    intent.putExtra("country_name", this.countryView.getText().toString());
    // The country code is read from the view's tag, which must be a String or the cast throws.
    intent.putExtra("country_code", (String)this.countryView.getTag());
    intent.putExtra("cardHolderAddress", this.streetInput.getText().toString());
    intent.putExtra("cardHolderCity", this.cityInput.getText().toString());

    String amount;
    // This follows the same branches as updatePriceLabels. For entry 4 it falls back to whatever
    // text the product name view already shows, which this class never sets.
    if (this.entry == 3)
      amount = InternationalPlanPricing.getAmount(this, this.internationalPlan);
    else if (this.entry != 4)
      amount = PhoneNumberPricing.getAmount(this, this.plan);
    else
      amount = this.productNameView.getText().toString();
    intent.putExtra("amount", amount);
    // The price is whatever the label displays, so for entry 4 it is text this class never set.
    intent.putExtra("price", this.priceView.getText().toString());
    intent.putExtra("entry", this.entry);
    intent.putExtra("phone", this.phone);
    intent.putExtra("current_plan", this.currentPlan);
    intent.putExtra("plan", this.plan);
    intent.putExtra("international_plan", this.internationalPlan);
    intent.putExtra("is_premium", this.isPremium);
    intent.putExtra("is_toll_free", this.isTollFree);
    // virtualProduct, action and couponId are inherited from PayByCreditCardActivity.
    intent.putExtra("product_item", this.virtualProduct);
    intent.putExtra("action", this.action);
    intent.putExtra("coupon", this.couponId);
    startActivity(intent);
  }

  @Override
  public void onCollectorStart()
  {
  }

  @Override
  public void onCollectorSuccess()
  {
    this.collectorState = PayByCreditCardActivity.DeviceCollectorState.FINISHED;
    AnalyticsTracker.getInstance().trackEvent("get_credits", "brain_tree_device_collector_success", null, 0L);
  }

  @Override
  public void onCollectorError(Exception e)
  {
    // A null exception skips the log and analytics, but the state is still marked FAILED below.
    if (e != null) {
      TZLog.i("Telos", "onCollectorError " + " exception e = " + e.getMessage() + " mNeedSubmitPurchaseRequest =" + this.needSubmitPurchase);
      AnalyticsTracker.getInstance().trackEvent("get_credits", "brain_tree_device_collector_failed", e.getMessage(), 0L);
    }

    this.collectorState = PayByCreditCardActivity.DeviceCollectorState.FAILED;
  }

  /**
   * Only entry and international_plan are set, and the labels use internationalPlan only when
   * entry is 3.
   */
  public static void launchWithInternationalPlan(Activity activity, int entry, DTVirtualProduct product, InternationalPlan internationalPlan)
  {
    if (activity != null)
    {
      Intent intent = new Intent(activity, TelosPayByCreditCardActivity.class);
      intent.putExtra("entry", entry);
      intent.putExtra("international_plan", internationalPlan);
      Bundle bundle = new Bundle();
      bundle.putSerializable("product", product);
      intent.putExtra("bundle", bundle);
      activity.startActivity(intent);
    }
  }
}
