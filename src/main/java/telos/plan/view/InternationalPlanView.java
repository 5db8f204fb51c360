/*
 * Collapsible row for one country that shows its flag, its name, a grid of international plans and
 * a hint with the plan period. The constructor inflates the layout and looks up the child views.
 * bind then fills them and attaches the click listener that toggles the content open or shut. The
 * callback is static, so every instance reports to whichever callback was passed to create last.
 * Each instance reports the index set through setIndex when it expands.
 */
package telos.plan.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.resources.DrawableRes;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;

import app.calling.adapter.InternationalPlanGridAdapter;
import app.telos.plan.PhonePlanManager;
import app.telos.plan.PlanUtils;

import java.util.List;

import me.elrania.app.im.telos.model.InternationalPlan;
import me.telos.app.im.manager.view.CompatibleHeightGridView;

public class InternationalPlanView extends LinearLayout {
    public String countryCode;
    public List<InternationalPlan> plans;
    public RelativeLayout topLayout;
    public LinearLayout contentLayout;
    public ImageView arrowView;
    public CompatibleHeightGridView planList;
    public ImageView flagView;
    public TextView countryView;
    public TextView hintView;
    public View dividerView;
    public int index;
    /**
     * Shared by all instances; each create call replaces it for views already on screen as well.
     */
    public static Callback2 callback;

    public InternationalPlanView(Context context) {
        super(context);
        initViews();
    }

    public static InternationalPlanView create(Context context, String countryCode, List<InternationalPlan> plans, Callback2 callback) {
        // bind runs before the callback is stored, and that is safe because the callback is used
        // only by expand.
        InternationalPlanView view = new InternationalPlanView(context);
        view.bind(countryCode, plans);
        InternationalPlanView.callback = callback;
        return view;
    }

    /**
     * Takes the period of the first plan, or 180 when the list is null or empty; an empty list
     * makes the hint show 180.
     */
    private int getPeriod() {
        int period = 180;
        if (plans != null && plans.size() != 0) {
            period = plans.get(0).getPeriod();
        }
        return period;
    }

    public final void expand() {
        // onExpanded fires before the content is shown, and onIndexSelected fires after it; the
        // divider stays hidden while the row is open.
        if (callback != null)
            callback.onExpanded();
        contentLayout.setVisibility(View.VISIBLE);
        arrowView.setImageResource(DrawableRes.icon_up);
        dividerView.setVisibility(GONE);
        if(callback != null) {
            callback.onIndexSelected(index);
        }
    }

    public void collapse() {
        // Collapsing notifies no callback.
        contentLayout.setVisibility(View.GONE);
        arrowView.setImageResource(DrawableRes.icon_down);
        dividerView.setVisibility(VISIBLE);
    }

    /**
     * Must run before bind, which writes into these views; the layout is attached directly to this
     * view.
     */
    public final void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = inflater.inflate(LayoutRes2.public_inter_plan_layout, this, true);

        topLayout = (RelativeLayout) convertView.findViewById(IdRes.inter_plan_top_layout);
        flagView = (ImageView) convertView.findViewById(IdRes.inter_plan_flag);
        countryView = (TextView) convertView.findViewById(IdRes.inter_plan_country);
        arrowView = (ImageView) convertView.findViewById(IdRes.inter_plan_arrow);
        contentLayout = (LinearLayout) convertView.findViewById(IdRes.inter_plan_content_layout);
        planList = (CompatibleHeightGridView) convertView.findViewById(IdRes.inter_plan_list);
        hintView = (TextView) convertView.findViewById(IdRes.inter_plan_hint);
        dividerView = (View) convertView.findViewById(IdRes.inter_plan_divider);

    }

    public void bind(String countryCode, List<InternationalPlan> plans) {
        this.countryCode = countryCode;
        this.plans = plans;
        flagView.setImageResource(PhonePlanManager.getFlagResource(countryCode));
        countryView.setText(PlanUtils.getCountryName(getContext(), this.countryCode));
        planList.setAdapter(new InternationalPlanGridAdapter(getContext(), this.plans));
        hintView.setText(getContext().getString(StringIds.international_plan_desc, getPeriod()));
        // The toggle only becomes active once bind has run.
        topLayout.setOnClickListener(toggleClickListener);
    }

    public OnClickListener toggleClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            synchronized (InternationalPlanView.class) {
                // The current visibility of the content decides the action, so each tap flips the
                // state.
                if (contentLayout.getVisibility() == View.VISIBLE) {
                    collapse();
                } else {
                    expand();
                }
            }
        }
    };

    public interface Callback2 {
        void onIndexSelected(int index);
        void onExpanded();
    }

    /**
     * This value is passed to onIndexSelected; it stays 0 until set.
     */
    public void setIndex(int index) {
        this.index = index;
    }
}
