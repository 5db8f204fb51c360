/*
 * Lists international calling plans, one row each, showing the country, the days left or an
 * expired mark, the minutes left against the total, and a buy button. getView reuses rows through
 * PlanViewHolder and calls bindPlanItem with the item at the position. bindPlanItem decides expiry
 * once from the plan's end time. It then uses that one flag for the visible views, the button
 * label and the BuyClickListener it attaches. updatePlans replaces the data and redraws the list.
 */
package app.calling.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.analytics.AnalyticsLogger;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.telos.plan.PhonePlanManager;
import app.telos.plan.PlanUtils;
import ui.adapter.base.BaseListAdapter;

import java.util.List;

import me.elrania.app.im.telos.model.InternationalPlan;

/**
 * international plan adapter
 */

public class InternationalPlanAdapter extends BaseListAdapter<InternationalPlan> {


    public InternationalPlanAdapter(Context context, List<InternationalPlan> items) {
        super(context, items);
    }


    public final void bindPlanItem(int position, PlanViewHolder viewHolder, final InternationalPlan plan) {
        viewHolder.flagView.setImageResource(PhonePlanManager.getFlagResource(plan.getIsoCountryCode()));
        viewHolder.countryNameView.setText(PlanUtils.getCountryName(context, plan.getIsoCountryCode()));

        // getEndTime is in seconds. Multiplying by the long 1000L gives milliseconds as a long,
        // which is then compared with currentTimeMillis.
        boolean expire = (plan.getEndTime() * 1000L) < System.currentTimeMillis();
        if (expire) {
            viewHolder.validDaysView.setVisibility(View.GONE);
            viewHolder.expiredView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.validDaysView.setVisibility(View.VISIBLE);
            viewHolder.expiredView.setVisibility(View.GONE);
            // Counts whole days left, rounded down, plus one, so a plan ending later today shows
            // 1. For example, 36 hours left is 129600000 / 86400000 = 1, plus 1 gives 2 days.
            long remainingDays = (plan.getEndTime() * 1000L - System.currentTimeMillis()) / (24 * 60 * 60 * 1000L) + 1;
            viewHolder.validDaysView.setText(remainingDays + " " + context.getString(StringIds.international_plan_days));
        }

        // Builds two lines, the total first and then what is left. With 100 total and 30 used out
        // it reads 100 and the minutes label, then the remaining label, 70 and the minutes label.
        String text = plan.getTotalMinutes() + " " + context.getString(StringIds.international_plan_minutes) + "\n" +
                context.getString(StringIds.international_plan_remaining) + " " +
                (plan.getTotalMinutes() - plan.getUsedMinutesOut()) + " " + context.getString(StringIds.international_plan_minutes);
        viewHolder.remainingView.setText(text);

        // Expired plans are offered a purchase and active ones a refill.
        if (expire) {
            viewHolder.operationView.setText(context.getString(StringIds.international_plan_purchase));
        } else {
            viewHolder.operationView.setText(context.getString(StringIds.international_plan_refill));
        }
        // A new listener is made on each bind, so a recycled row reports the expiry of the plan it
        // now shows.
        viewHolder.operationView.setOnClickListener(new BuyClickListener(plan, expire));

        // Hides the divider under the last row only: with 4 plans that is position 3.
        viewHolder.dividerView.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
    }


    /**
     * When a list already exists it is emptied and refilled in place, keeping the same list
     * object. Otherwise the given list is taken by reference. notifyDataSetChanged then makes the
     * list redraw with the new count.
     */
    public void updatePlans(List<InternationalPlan> plans) {
        if (items != null) {
            items.clear();
            items.addAll(plans);
        } else {
            items = plans;
        }

        notifyDataSetChanged();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        PlanViewHolder viewHolder;
        // The holder's views are looked up once per inflated row and kept in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(LayoutRes2.list_international_plan_item, null);
            viewHolder = new PlanViewHolder();
            viewHolder.flagView = (ImageView) convertView.findViewById(IdRes.list_international_plan_flag);
            viewHolder.countryNameView = (TextView) convertView.findViewById(IdRes.list_international_plan_country_name);
            viewHolder.validDaysView = (TextView) convertView.findViewById(IdRes.list_international_plan_valid_days);
            viewHolder.remainingView = (TextView) convertView.findViewById(IdRes.list_international_plan_remaining);
            viewHolder.expiredView = (TextView) convertView.findViewById(IdRes.list_international_plan_expire);
            viewHolder.operationView = (TextView) convertView.findViewById(IdRes.list_international_plan_ope);
            viewHolder.dividerView = convertView.findViewById(IdRes.list_international_plan_divider);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PlanViewHolder) convertView.getTag();
        }

        bindPlanItem(position, viewHolder, getItem(position));

        return convertView;
    }

    public class PlanViewHolder {
        public ImageView flagView;
        public TextView countryNameView;
        public TextView validDaysView;
        public TextView remainingView;
        public TextView expiredView;
        public TextView operationView;
        public View dividerView;
    }

    /**
     * Only logs an analytics event that says whether the purchase started from an expired plan or
     * from a refill.
     */
    public class BuyClickListener implements View.OnClickListener {
        public boolean isExpired;

        public BuyClickListener(InternationalPlan plan, boolean isExpired) {
            this.isExpired = isExpired;
        }

        @Override
        public void onClick(View v) {
            if(isExpired){
                AnalyticsLogger.getInstance().logEvent("international_plan", "international_plan_start_buy_from_expired");
            }else{
                AnalyticsLogger.getInstance().logEvent("international_plan", "international_plan_start_buy_from_refill");
            }
        }
    }

}
