/*
 * Lists pay-as-you-go rates, one row per plan with its display name and credit cost. getView
 * reuses rows through PublicPlanViewHolder and passes the item at the position to bindPublicPlan.
 * bindPublicPlan adds a per-text or per-minute label to the plan's amount, depending on its
 * category.
 */
package app.calling.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.plan.price.PayAsYouGoPlan;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import ui.adapter.base.BaseListAdapter;

import java.util.List;

/**
 * Public plan adapter
 */
public class PublicPlanAdapter extends BaseListAdapter<PayAsYouGoPlan> {


    public PublicPlanAdapter(Context context, List<PayAsYouGoPlan> items) {
        super(context, items);
    }


    /**
     * publicPlan must not be null. getItem returns null for out-of-range positions, and this
     * method uses publicPlan straight away.
     */
    public final void bindPublicPlan(PayAsYouGoPlan publicPlan, PublicPlanViewHolder viewHolder) {
        viewHolder.titleView.setText(publicPlan.getDisplayName(context));
        // category 2 is priced per text, others per minute
        if (publicPlan.getCategory() == 2) {
            // For example, an amount of 2 in category 2 reads 2 followed by the per-text label.
            viewHolder.priceView.setText(publicPlan.getAmount() + " " + getStringById(StringIds.pay_as_you_go_credits_per_text));
        } else {
            viewHolder.priceView.setText(publicPlan.getAmount() + " " + getStringById(StringIds.pay_as_you_go_credits_per_minute));
        }
    }


    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        PublicPlanViewHolder viewHolder = null;
        if (convertView == null) {
            // Inflated only when there is no view to recycle. The holder is kept in the tag for
            // reuse.
            convertView = LayoutInflater.from(context).inflate(LayoutRes2.public_plan_item, null);

            viewHolder = new PublicPlanViewHolder();
            viewHolder.titleView = (TextView) convertView.findViewById(IdRes.public_plan_item_title);
            viewHolder.priceView = (TextView) convertView.findViewById(IdRes.public_plan_item_price);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PublicPlanViewHolder) convertView.getTag();
        }

        PayAsYouGoPlan publicPlan = getItem(position);
        bindPublicPlan(publicPlan, viewHolder);

        return convertView;
    }

    public class PublicPlanViewHolder {
        public TextView titleView;
        public TextView priceView;
    }
}
