/*
 * Fills grid cells for buying international plan minutes. Each cell shows the plan's minute count
 * and a dollar price. getView reuses cells through GridViewHolder and hands the item at the
 * position to bindGridItem. bindGridItem attaches one click listener to both the whole cell and
 * its purchase label. A click only logs a start-buy analytics event carrying the plan's product
 * id.
 */
package app.calling.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.analytics.AnalyticsLogger;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import ui.adapter.base.BaseListAdapter;

import java.util.List;

import me.elrania.app.im.telos.model.InternationalPlan;

/**
 * Grid adapter for international Plan buy items
 */

public class InternationalPlanGridAdapter extends BaseListAdapter<InternationalPlan> {

    public InternationalPlanGridAdapter(Context context, List<InternationalPlan> items) {
        super(context, items);
    }


    public final void bindGridItem(GridViewHolder viewHolder, final InternationalPlan plan) {
        viewHolder.titleView.setText(plan.getTotalMinutes() + " " + context.getString(StringIds.international_plan_minutes));
        // The dollar sign is fixed text. The price is shown as the plan returns it, with no local
        // currency formatting.
        viewHolder.priceView.setText("$" + plan.getPrice());

        // Made on each bind and holding plan, so a recycled cell logs the product id of the plan
        // it now shows. 0L is the event's numeric value.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.getInstance().logEventFull("international_plan", "international_plan_start_buy", plan.getProductId(), 0L);
            }
        };

        viewHolder.parentLayout.setOnClickListener(listener);
        // Tapping the cell or the purchase label has the same effect.
        viewHolder.purchaseView.setOnClickListener(listener);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        GridViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(LayoutRes2.list_international_plan_grid, null);
            viewHolder = new GridViewHolder();
            viewHolder.parentLayout = (LinearLayout) convertView.findViewById(IdRes.list_international_plan_grid_parent_layout);
            viewHolder.titleView = (TextView) convertView.findViewById(IdRes.list_international_plan_grid_title);
            viewHolder.priceView = (TextView) convertView.findViewById(IdRes.list_international_plan_grid_price);
            viewHolder.purchaseView = (TextView) convertView.findViewById(IdRes.list_international_plan_grid_purchase);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GridViewHolder) convertView.getTag();
        }

        bindGridItem(viewHolder, getItem(position));

        return convertView;
    }


    public class GridViewHolder {
        public LinearLayout parentLayout;
        public TextView titleView;
        public TextView priceView;
        public TextView purchaseView;
    }


}
