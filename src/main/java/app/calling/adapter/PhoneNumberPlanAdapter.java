/*
 * Lists phone number plans in one of two layouts, chosen by freeTrialMode at construction: a free
 * trial offer layout or a regular plan layout. getView inflates the matching layout and keeps only
 * that layout's views in PlanItemViewHolder. bindPlanItem then fills the title and price for the
 * mode and sends a tap to planListener with the row's plan. refreshPrices replaces prices with
 * store-formatted ones from billing product details and redraws the list. hasPaidPlan reports
 * whether any plan's type is not 2.
 */
package app.calling.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.billingclient.api.ProductDetails;

import app.billing.ProductDetailsHelper;
import app.resources.ColorRes;
import app.resources.DrawableRes;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.telos.plan.PhonePlanManager;
import ui.adapter.base.BaseListAdapter;

import java.util.List;
import java.util.Map;

import me.elrania.app.im.telos.model.PhoneNumberPlan;
import me.syvovik.app.im.log.TZLog;

/**
 * plan items adapter
 */

public class PhoneNumberPlanAdapter extends BaseListAdapter<PhoneNumberPlan> {
    /**
     * Holds the same context the base class keeps in context. It is used for the color lookups.
     */
    public Context context4;
    /**
     * Must stay as set at construction. Recycled rows hold only the views of the layout they were
     * inflated with, so switching modes would hand bindPlanItem null views.
     */
    public boolean freeTrialMode;

    /**
     * Starts true. While true, the trial row shows the subscription line and the after-trial
     * price; otherwise it shows a notice text instead.
     */
    public boolean trialNoticeShown;

    public PlanSelectListener planListener;
    public interface PlanSelectListener {
        void onPlanSelected(PhoneNumberPlan plan);
    }


    public PhoneNumberPlanAdapter(Context context, List<PhoneNumberPlan> internationalPlanList, PlanSelectListener listener, boolean freeTrialMode) {
        super(context, internationalPlanList);

        this.planListener = listener;
        this.context4 = context;
        this.freeTrialMode = freeTrialMode;

        trialNoticeShown = true;
    }

    /**
     * Type 2 counts as not paid here, matching bindPlanItem, which hides the price of type 2
     * plans. items must be non-null, since the loop does not check it.
     */
    public boolean hasPaidPlan(){
        for(PhoneNumberPlan plan : items){
            if(plan.getType() != 2){
                return true;
            }
        }

        return  false;
    }


    /**
     * Returns early when getItem gives null for an out-of-range position.
     */
    public final void bindPlanItem(int position, PlanItemViewHolder viewHolder) {
        final PhoneNumberPlan plan = getItem(position);
        if (plan == null) {
            return;
        }

        if (freeTrialMode) {
            // Hidden first so that only a trial row can show it. This is needed because rows are
            // recycled.
            viewHolder.subscriptionView.setVisibility(View.GONE);
            // Trial products are recognized by a pay product id ending in _free. getPayProductId
            // must not return null here.
            if (plan.getPayProductId().endsWith("_free")) {
                String titleText = getStringById(StringIds.telos_subscribe_free_trial_3_day) + " >>";
                viewHolder.titleView.setText(titleText);
                if (trialNoticeShown) {
                    viewHolder.subscriptionView.setVisibility(View.VISIBLE);
                    String priceText = getStringById(StringIds.telos_subscribe_after_trial) + " " + PhonePlanManager.getPriceText(context, plan, false);
                    viewHolder.priceView.setText(priceText);
                } else {
                    viewHolder.priceView.setText(getStringById(StringIds.telos_subscribe_free_trial_desc_notice));
                }
            } else {
                // Plans that are not trials show the price as the title and a one-month
                // description below it.
                viewHolder.titleView.setText(PhonePlanManager.getPriceText(context, plan, false));
                viewHolder.priceView.setText(getStringById(StringIds.telos_subscribe_free_trial_desc_one_month));
            }

            // The first row is styled as the highlighted choice. Both branches set the colors and
            // the background, so a recycled row does not keep another row's style.
            if (position == 0) {
                viewHolder.titleView.setTextColor(ContextCompat.getColor(context4, ColorRes.white));
                viewHolder.priceView.setTextColor(ContextCompat.getColor(context4, ColorRes.white));
                viewHolder.parentLayout.setBackgroundResource(DrawableRes.bg_call_plan_blue);
            } else {
                viewHolder.titleView.setTextColor(ContextCompat.getColor(context4, ColorRes.app_theme_base_blue));
                viewHolder.priceView.setTextColor(ContextCompat.getColor(context4, ColorRes.app_theme_base_blue));
                viewHolder.parentLayout.setBackgroundResource(DrawableRes.bg_call_plan_white);
            }

            viewHolder.parentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(planListener != null){
                        planListener.onPlanSelected(plan);
                    }
                }
            });

        } else {
            // The regular title is HTML built by PhonePlanManager and parsed by Html.fromHtml.
            viewHolder.titleView.setText(Html.fromHtml(PhonePlanManager.getUsageHtml(context, plan)));
            viewHolder.monthlyHintView.setVisibility(plan.getType() == 1 ? View.VISIBLE : View.GONE);

            // Types 1 and 3 show the price and type 2 hides it. Any other type leaves the price
            // view's text and visibility as the last binding set them.
            switch (plan.getType()) {
                case 1:
                    viewHolder.priceView.setVisibility(View.VISIBLE);
                    viewHolder.priceView.setText(PhonePlanManager.getPriceText(context, plan, false));
                    break;
                case 3:
                    viewHolder.priceView.setVisibility(View.VISIBLE);
                    viewHolder.priceView.setText(PhonePlanManager.getPriceText(context, plan, false));
                    break;
                case 2:
                    viewHolder.priceView.setVisibility(View.GONE);
                    break;
            }

            // In this layout the root is a RelativeLayout with the same id that the trial layout
            // gives its LinearLayout.
            viewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(planListener != null){
                        planListener.onPlanSelected(plan);
                    }
                }
            });
        }


    }


    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View returnView = convertView;
        PlanItemViewHolder viewHolder = null;
        if (returnView == null) {
            viewHolder = new PlanItemViewHolder();
            // Only the chosen layout's own views are looked up. subscriptionView and parentLayout
            // stay null in regular mode, and monthlyHintView and rootLayout stay null in trial
            // mode.
            if (freeTrialMode) {
                returnView = LayoutInflater.from(context).inflate(LayoutRes2.list_plan_free_trial_item, null);
                viewHolder.parentLayout = (LinearLayout) returnView.findViewById(IdRes.list_plan_item_parent);
                viewHolder.subscriptionView = (TextView) returnView.findViewById(IdRes.tv_subscription);
            } else {
                returnView = LayoutInflater.from(context).inflate(LayoutRes2.list_plan_item, null);
                viewHolder.monthlyHintView = (TextView) returnView.findViewById(IdRes.list_plan_item_monthly_hint);
                viewHolder.rootLayout = (RelativeLayout) returnView.findViewById(IdRes.list_plan_item_parent);
            }

            // The title and price views share their ids across both layouts.
            viewHolder.titleView = (TextView) returnView.findViewById(IdRes.list_plan_item_title);
            viewHolder.priceView = (TextView) returnView.findViewById(IdRes.list_plan_item_price);

            returnView.setTag(viewHolder);
        } else {
            viewHolder = (PlanItemViewHolder) returnView.getTag();
        }

        bindPlanItem(position, viewHolder);

        return returnView;
    }




    public class PlanItemViewHolder {
        public RelativeLayout rootLayout;
        public TextView  titleView;
        public TextView  priceView;
        public TextView monthlyHintView;

        public TextView subscriptionView;
        public LinearLayout parentLayout;
    }


    /**
     * refresh the local price of each plan from the given product details
     * @param skuDetailsList product details keyed by pay product id
     */
    public void refreshPrices(Map<String, ProductDetails> skuDetailsList) {
        // A null map leaves the prices and the list untouched.
        if (skuDetailsList == null) {
            TZLog.i("Telos", "CallPlan, PhoneNumberPlanAdapter refreshListData:: inAppProducts Null.");
            return;
        }
        TZLog.i("Telos", "CallPlan, PhoneNumberPlanAdapter refreshListData:: " + skuDetailsList.size());

        // Plans that have no product details under their pay product id keep their current local
        // price.
        for (PhoneNumberPlan phoneNumberPlan : items) {
            ProductDetails skuDetails = skuDetailsList.get(phoneNumberPlan.getPayProductId());
            if (skuDetails == null) {
                continue;
            }

            List<ProductDetails.PricingPhase> pricingPhases = ProductDetailsHelper.getPricingPhases(skuDetails);
            if (!pricingPhases.isEmpty()) {
                // Both branches take the last phase in the list from ProductDetailsHelper. With
                // phases of a trial followed by a monthly price, the monthly price is shown.
                ProductDetails.PricingPhase pricingPhase = (pricingPhases.size() == 1) ?
                    pricingPhases.get(0) : pricingPhases.get(pricingPhases.size()-1);
                phoneNumberPlan.setLocalPrice(pricingPhase.getFormattedPrice());
            }
        }

        // Redraws once, after every plan has been updated.
        notifyDataSetChanged();
    }
}
