/*
 * Fills a caller-ID choice list, one row per number, showing for each number either the user's
 * calling plan or a per-minute rate fetched from RateManager, unless an international plan hides
 * that detail. Views are reused through a ViewHolder kept in the row's tag, and each row's plan
 * view is tagged with its number so that rate callbacks arriving after the row was recycled for
 * another number are ignored. The constructor also requests the rate for the caller's own number
 * and redraws the list once the first result arrives, and a matching row rate fills a shared fee
 * TextView outside the list.
 */
package app.telos.galderia;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.call.CallRateInfo;
import app.call.RateManager;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.util.CallRatesUtil;

import me.elrania.app.im.telos.model.PhoneNumberPlan;
import me.elrania.app.im.util.DtUtil;
import me.syvovik.app.im.log.TZLog;

public class CallerIdSelectAdapter extends BaseAdapter {

	public String[] numbers;
	public String callerNumber;
	public boolean hasInternationalPlan;
	public Context context;
	public CallRateInfo rate;

	public TextView feeView;
	
	/**
	 * Stores only the first non-null rate and redraws once; later results are ignored while rate
	 * is set.
	 */
	public RateManager.RateQueryCallback listener = new RateManager.RateQueryCallback() {
		
		@Override
		public void onRateResult(CallRateInfo rate) {
			if (CallerIdSelectAdapter.this.rate == null && rate != null) {
				CallerIdSelectAdapter.this.rate = rate;
				notifyDataSetChanged();
			}
		}
	};

	public CallerIdSelectAdapter(Context context, String[] numbers, String callerNumber, boolean hasInternationalPlan, TextView feeView) {
	    this.context = context;
	    this.numbers = numbers;
		this.callerNumber = callerNumber;
		this.hasInternationalPlan = hasInternationalPlan;
		
		// The returned rate can be null, in which case the listener fills it when a result
		// arrives.
		this.rate = RateManager.getInstance().queryCallRateByNumberWithCallback(callerNumber, listener);
		
		this.feeView = feeView;
    }
	
	@Override
	public int getCount() {
		return numbers.length;
	}

	/**
	 * getItem returns null and getItemId 0 for every position; rows are looked up by position in
	 * numbers instead.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * Holds a row's three TextViews so a recycled row skips findViewById.
	 */
	public static class ViewHolder {
		public TextView numberView;
		public TextView planView;
		public TextView feeStarView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context,
					LayoutRes2.alert_dialog_menu_list_layout_for_callerid_setting_telos, null);
			holder.numberView = (TextView) convertView.findViewById(IdRes.select_caller_number);
			holder.planView = (TextView) convertView.findViewById(IdRes.select_caller_plan);
			holder.feeStarView = (TextView) convertView.findViewById(IdRes.select_caller_connection_fee_star);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final String number = numbers[position];
		// The tag lets the async rate callback check the row still shows this number after
		// recycling.
		holder.planView.setTag(number);
		holder.numberView.setText(DtUtil.getFormatedGaldeRiaNumber(number));
		
		if (hasInternationalPlan) {
			holder.planView.setVisibility(View.GONE);
			holder.feeStarView.setVisibility(View.GONE);
			TZLog.d("Carrier", "SelectCallerAdapter:: hasValidInternationalPlan.");
		} else {
			holder.planView.setVisibility(View.VISIBLE);
			holder.feeStarView.setVisibility(View.GONE);
			boolean showRate = false;
			// Plan details are only looked up when the number is not the anonymous entry and has
			// the same country code as the caller's number; every other case falls through to
			// showing a rate.
			if (!context.getString(StringIds.callerid_setting_contact_anonymous_call).equals(number) && 
					DtUtil.getCountryCodeByPhoneNumber(callerNumber).equals(DtUtil.getCountryCodeByPhoneNumber(number))) {
				PhoneNumberPlan plan = GaldeRiaHelper.getPlanForNumber(number);
				if (plan != null) {
					int planType = plan.getType();
					// Type 3 shows unlimited; type 1 with minutes left shows the count with
					// singular or plural wording, so 1 gives the minute string and 5 the minutes
					// string.
					if (planType == 3) {					
						holder.planView.setText(context.getString(StringIds.telos_plan_unlimited));
						TZLog.d("Carrier", "SelectCallerAdapter:: Unlimited calling plan.");
					} else if (planType == 1 && plan.hasRemainingMinutes()) {
						int minutes = plan.getRemainingMinutes();
						holder.planView.setText(context.getString(StringIds.telos_plan_remaining_minutes) +
								minutes + context.getString(minutes == 1 ? StringIds.telos_plan_minute : StringIds.telos_plan_minutes));
						TZLog.d("Carrier", "SelectCallerAdapter:: has Remaining minutes.");
					} else {
						showRate = true;
					}
				} else {
					showRate = true;
				}
			} else {
				showRate = true;
			}

			// If the query returns null the plan view is hidden; the callback can still show it
			// later when a rate arrives for the same number.
			if (showRate && 
					RateManager.getInstance().queryCallRateWithCallback(number, callerNumber, new RateManager.RateQueryCallback() {
						
						@Override
						public void onRateResult(CallRateInfo rate) {
							if (rate != null && holder.planView.getTag().equals(number)) {
								holder.planView.setVisibility(View.VISIBLE);
								String value = CallRatesUtil.formatUnits(rate.getRate());
								holder.planView.setText(getContext(CallerIdSelectAdapter.this).getString(StringIds.telos_plan_fee) + value +
										getContext(CallerIdSelectAdapter.this).getString(StringIds.telos_plan_credits_m));
								
								float fee = rate.getConnectFee();		
								// The star appears only for a connection fee above 0.
								holder.feeStarView.setVisibility(rate.getConnectFee() > 0 ? View.VISIBLE : View.GONE);
								
								if (getFeeView(CallerIdSelectAdapter.this) != null) {
									getFeeView(CallerIdSelectAdapter.this).setVisibility(View.VISIBLE);
									// The fee is multiplied by 50 before formatting, so a
									// connection fee of 0.5 is shown as "25.0"; whichever row's
									// callback runs last sets this shared view.
									getFeeView(CallerIdSelectAdapter.this).setText(Html.fromHtml(getContext(CallerIdSelectAdapter.this).getString(StringIds.telos_connection_fee_select_caller,
											"" + (fee * 50))));
								}
								TZLog.d("Carrier", "SelectCallerAdapter:: show call rate.");
							}
						}
					}) == null) {
				holder.planView.setVisibility(View.GONE);				
				TZLog.d("Carrier", "SelectCallerAdapter:: call rate null.");
			}
		}

		return convertView;
	}

	/**
	 * Static accessors used from the anonymous callback; setRate returns the rate it stored.
	 */
	public static Context getContext(CallerIdSelectAdapter adapter) {
		return adapter.context;
	}

	public static TextView getFeeView(CallerIdSelectAdapter adapter) {
		return adapter.feeView;
	}

	public static CallRateInfo getRate(CallerIdSelectAdapter adapter) {
		return adapter.rate;
	}

	public static CallRateInfo setRate(CallerIdSelectAdapter adapter, CallRateInfo rate) {
		adapter.rate = rate;
		return rate;
	}
}
