/*
 * Shows one list row per phone number plan and pairs the plan at each position with the owned
 * phone at the same position. getView inflates or reuses a row, then hands the holder, the owned
 * phone and the plan to bindPhoneItem. bindPhoneItem picks the row's text, flag and click behavior
 * from the plan's status. getOwnedPhone and getPlan return fresh empty objects for positions
 * outside their lists, so binding never receives null. Depending on the status, a tap goes either
 * to the listener given at construction or to the plan screen through PhonePlanManager.
 */
package app.calling.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.telos.plan.PhonePlanManager;
import ui.adapter.base.BaseListAdapter;

import java.util.List;

import me.elrania.app.im.telos.model.PhoneNumberPlan;
import me.elrania.app.im.util.DtUtil;
import me.elrania.app.im.datatype.GaldeRiaItemOfMine;

/**
 * adapter for GaldeRia items
 */

public class GaldeRiaAdapter extends BaseListAdapter<GaldeRiaItemOfMine> {


    /**
     * Callback for rows of status 1. It takes no argument, so the receiver cannot tell which row
     * was tapped.
     */
    public interface PhoneItemActionListener {
        void onActionRequested();
    }

    /**
     * May be null. clickListener checks it on every tap, so it can be replaced or cleared after
     * construction.
     */
    public PhoneItemActionListener actionListener;


    /**
     * One instance is shared by every status-1 row, which is why it reads actionListener at click
     * time instead of holding on to a row.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (actionListener != null) {
                actionListener.onActionRequested();
            }
        }
    };


    /**
     * Sets the row count (see getCount). It is held by reference, so the caller's later changes to
     * the list count here too.
     */
    public List<PhoneNumberPlan> phonePlans;

    public GaldeRiaAdapter(Context context, List<GaldeRiaItemOfMine> privatePhones, List<PhoneNumberPlan> phonePlans, PhoneItemActionListener listener) {
        super(context, privatePhones);
        this.phonePlans = phonePlans;
        this.actionListener = listener;
    }


    /**
     * A new instance is made for each status-4 row, so each row opens the screen for its own plan
     * even after views are recycled.
     */
    public class PhonePlanClickListener implements View.OnClickListener {
        public PhoneNumberPlan plan;

        public PhonePlanClickListener(PhoneNumberPlan plan) {
            this.plan = plan;
        }

        @Override
        public void onClick(View v) {
            PhonePlanManager.openPlanActivity(context, plan);
        }
    }

    /**
     * position is used only for the divider. The phone and the plan come from getOwnedPhone and
     * getPlan, so neither is null.
     */
    public final void bindPhoneItem(final PhoneItemViewHolder itemViewHolder, int position, final GaldeRiaItemOfMine galdeRia, final PhoneNumberPlan phonePlan) {
        itemViewHolder.planNameView.setText(PhonePlanManager.getUsageSummary(context, galdeRia, phonePlan));

        // Statuses 1 and 4 set the listener, flag and number. Any other status clears them.
        switch (phonePlan.getStatus()) {
            case 1:
                itemViewHolder.parentLayout.setOnClickListener(clickListener);
                itemViewHolder.flagView.setImageResource(PhonePlanManager.getMineFlagResource(galdeRia));
                // The owned phone's number is used first. The plan's number is the fallback when
                // the owned number is null or empty.
                String phoneNumber = TextUtils.isEmpty(galdeRia.phoneNumber) ? phonePlan.getPhoneNumber() : galdeRia.phoneNumber;
                itemViewHolder.numberView.setText(DtUtil.getFormatedGaldeRiaNumber(phoneNumber));

                PhonePlanManager.showProvisionText(context, galdeRia, itemViewHolder.provisionView);

                PhonePlanManager.updateExpireText(context, itemViewHolder.expireInfoView, galdeRia, phonePlan);
                PhonePlanManager.showStatusIcons(context, itemViewHolder.iconLayout, galdeRia);
                break;
            // Status 4 rows have no number yet: the flag comes from the plan's country code and
            // the icon, provision and expiry views are hidden.
            case 4:
                itemViewHolder.parentLayout.setOnClickListener(new PhonePlanClickListener(phonePlan));
                itemViewHolder.flagView.setImageResource(PhonePlanManager.getFlagResource(phonePlan.getIsoCountryCode()));
                itemViewHolder.numberView.setText(getStringById(StringIds.plan_has_no_number));
                itemViewHolder.iconLayout.setVisibility(View.GONE);
                itemViewHolder.provisionView.setVisibility(View.GONE);
                itemViewHolder.expireInfoView.setVisibility(View.GONE);
                break;
            default:
                itemViewHolder.parentLayout.setOnClickListener(null);
                itemViewHolder.flagView.setImageDrawable(null);
                itemViewHolder.numberView.setText("");
                break;
        }

        //only the last number should not display the divider line
        itemViewHolder.dividerView.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
    }

    /**
     * The row count follows phonePlans, not the owned phones. Rows past the owned list get an
     * empty GaldeRiaItemOfMine.
     */
    @Override
    public int getCount() {
        return (phonePlans != null) ? phonePlans.size() : 0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // A row is inflated only when the list offers no view to recycle. The holder is stored as
        // the view's tag, so later calls skip the findViewById lookups.
        PhoneItemViewHolder itemViewHolder = null;
        if (convertView == null) {
            // Inflated with no parent, so the root element's layout attributes from the XML are
            // not applied.
            convertView = LayoutInflater.from(context).inflate(LayoutRes2.list_more_phone_item, null);

            itemViewHolder = new PhoneItemViewHolder();
            itemViewHolder.parentLayout = (LinearLayout) convertView.findViewById(IdRes.list_more_phone_item_parent);
            itemViewHolder.flagView = (ImageView) convertView.findViewById(IdRes.list_more_phone_item_flag);
            itemViewHolder.iconLayout = (LinearLayout) convertView.findViewById(IdRes.list_more_phone_item_icon_layout);
            itemViewHolder.numberView = (TextView) convertView.findViewById(IdRes.list_more_phone_item_number);
            itemViewHolder.planNameView = (TextView) convertView.findViewById(IdRes.list_more_phone_item_plan_name);
            itemViewHolder.provisionView = (TextView) convertView.findViewById(IdRes.list_more_phone_item_provision);
            itemViewHolder.expireInfoView = (TextView) convertView.findViewById(IdRes.list_more_phone_item_expire_info);
            itemViewHolder.dividerView = (TextView) convertView.findViewById(IdRes.list_more_phone_item_divider);
            convertView.setTag(itemViewHolder);
        } else {
            itemViewHolder = (PhoneItemViewHolder) convertView.getTag();
        }

        // Both getters take the same position, so the n-th plan is paired with the n-th owned
        // phone.
        bindPhoneItem(itemViewHolder, position, getOwnedPhone(position), getPlan(position));
        return convertView;
    }


    public class PhoneItemViewHolder {
        public LinearLayout parentLayout;
        public ImageView flagView;
        public LinearLayout iconLayout;
        public TextView numberView;
        public TextView planNameView;
        public TextView provisionView;
        public TextView expireInfoView;
        public TextView dividerView;
    }


    /**
     * Counts owned phones only, which can differ from getCount, the plan count.
     */
    public int getOwnedPhoneCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Out-of-range positions get a new empty item instead of an exception: for example position 3
     * when there are three owned phones and five plans.
     */
    public final GaldeRiaItemOfMine getOwnedPhone(int position) {
        if (items != null && position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return new GaldeRiaItemOfMine();
    }

    /**
     * A null phonePlans or an out-of-range position gives a new empty plan, so bindPhoneItem can
     * call getStatus without a null check.
     */
    public final PhoneNumberPlan getPlan(int position) {
        if (phonePlans != null && position >= 0 && position < phonePlans.size()) {
            return phonePlans.get(position);
        }
        return new PhoneNumberPlan();
    }

}
