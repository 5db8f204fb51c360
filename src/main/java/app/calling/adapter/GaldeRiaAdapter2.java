/*
 * Lists one row per phone number plan and pairs the plan at each position with the owned number at
 * the same position. When no owned number exists there, the row shows the plan's country flag and
 * a prompt to choose a number. getView builds or reuses a ViewHolder and passes both objects to
 * bindView, which leaves flag, usage text, provision, expiry and status icons to PhonePlanManager.
 * setData replaces both lists and redraws.
 */
package app.calling.adapter;

import android.content.Context;
import android.text.Html;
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

import java.util.ArrayList;
import java.util.List;

import me.elrania.app.im.telos.model.PhoneNumberPlan;
import me.elrania.app.im.util.DtUtil;
import me.elrania.app.im.datatype.GaldeRiaItemOfMine;

public class GaldeRiaAdapter2 extends BaseListAdapter<GaldeRiaItemOfMine> {

	/**
	 * Drives the row count; when null the list shows no rows.
	 */
	public List<PhoneNumberPlan> plans;

	public class ViewHolder {
		public ImageView flag;

		public LinearLayout iconLayout;

		public TextView number;
		

		public TextView displayName;

		public TextView planName;

		public TextView provision;

		public TextView expireInfo;
		
		public TextView monthlyHint;

	}

	public GaldeRiaAdapter2(Context context, List<GaldeRiaItemOfMine> list, List<PhoneNumberPlan> plans) {
		super(context, list);
		this.plans = plans;
	}
	
	/**
	 * item is null for rows past the owned numbers, and the PhonePlanManager calls receive it as
	 * is. plan is not null here because getPlan substitutes an empty plan.
	 */
	public final void bindView(ViewHolder holder, GaldeRiaItemOfMine item, PhoneNumberPlan plan) {
		if(item != null) {
			holder.flag.setImageResource(PhonePlanManager.getMineFlagResource(item));
		} else {
			holder.flag.setImageResource(PhonePlanManager.getFlagResource(plan.getIsoCountryCode()));
		}
		
		if(item != null) {
			holder.number.setText(DtUtil.getFormatedGaldeRiaNumber(item.getPhoneNumber()));
		} else {
			holder.number.setText(Html.fromHtml(context.getString(StringIds.manage_choose_number)));
		}
		
		if(item != null) {
			// A blank name hides the view, so a recycled row does not keep the previous name.
			String displayName = item.displayName;
			if(TextUtils.isEmpty(displayName)) {
				holder.displayName.setVisibility(View.GONE);
			} else {
				holder.displayName.setVisibility(View.VISIBLE);
				holder.displayName.setText(displayName);
			}
		} else {
			holder.displayName.setVisibility(View.GONE);
		}

		String desc = PhonePlanManager.getUsageDescription(context, item, plan);
		holder.planName.setText(desc);

		// plan type 1 shows the monthly hint
		holder.monthlyHint.setVisibility(plan.getType() == 1 ? View.VISIBLE : View.GONE);
		PhonePlanManager.showProvisionText(context, item, holder.provision);
		PhonePlanManager.updateExpireText(context, holder.expireInfo, item, plan);
		PhonePlanManager.showStatusIcons(context, holder.iconLayout, item);
	}
	

	/**
	 * Returns null instead of throwing for positions outside the inherited items list, and
	 * bindView then draws an unclaimed plan row.
	 */
	public GaldeRiaItemOfMine getPhoneItem(int position) {
		if (items == null || (position < 0) || (position >= items.size())) {
			return null;
		}
		return items.get(position);
	}
	
	public PhoneNumberPlan getPlan(int position) {
		if(plans == null || (position < 0) || (position >= plans.size())) {
			return new PhoneNumberPlan();
		}
		return plans.get(position);
	}
	
	/**
	 * Counts plans, not items, so plans without an owned number still get rows.
	 */
	@Override
	public int getCount() {
		if(plans != null) {
			return plans.size();
		}
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(LayoutRes2.list_phone_item, null);
			holder = new ViewHolder();
			holder.flag = (ImageView) convertView.findViewById(IdRes.list_phone_item_flag);
			holder.iconLayout = (LinearLayout) convertView.findViewById(IdRes.list_phone_item_icon_layout);
			holder.number = (TextView) convertView.findViewById(IdRes.list_phone_item_number);
			holder.displayName = (TextView) convertView.findViewById(IdRes.list_phone_item_display_name);
			holder.planName = (TextView) convertView.findViewById(IdRes.list_phone_item_plan_name);
			holder.provision = (TextView) convertView.findViewById(IdRes.list_phone_item_provision);
			holder.expireInfo = (TextView) convertView.findViewById(IdRes.list_phone_item_expire_info);
			holder.monthlyHint = (TextView) convertView.findViewById(IdRes.list_phone_item_monthly_hint);
			convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		GaldeRiaItemOfMine item = getPhoneItem(position);
		PhoneNumberPlan plan = getPlan(position);
		bindView(holder, item, plan);
		
		return convertView;
	}

	/**
	 * The identity checks matter because clearing a list and then adding from that same list would
	 * empty it. When no plans were held, a copy is made, or null is kept. Otherwise the existing
	 * list is cleared and refilled. notifyDataSetChanged then redraws the rows.
	 */
	public void setData(List<GaldeRiaItemOfMine> list, List<PhoneNumberPlan> plans) {
		if (list != items) {
			items.clear();
			items.addAll(list);
		}
		if (this.plans == null) {
			this.plans = plans == null ? null : new ArrayList<PhoneNumberPlan>(plans);
		} else if (plans != this.plans) {
			this.plans.clear();
			if (plans != null) {
				this.plans.addAll(plans);
			}
		}
		this.notifyDataSetChanged();
	}

	
}
