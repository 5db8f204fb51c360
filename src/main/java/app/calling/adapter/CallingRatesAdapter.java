/*
 * Feeds one list with two row kinds: carrier rate rows first, then international plan rows.
 * Positions past the rate count map into the plan list. getView inflates or reuses a row for its
 * type and hands the holder to bindRate or bindInterPlan. setRates copies the rates and rebuilds
 * rateIndexMap, which numbers each distinct positive connect fee so rate rows can show that number
 * as a marker.
 */
package app.calling.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.analytics.AnalyticsLogger;
import app.call.CarrierRateInfo;
import app.resources.ColorRes;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.settings.AppConstants;
import app.util.CallRatesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.elrania.app.im.telos.model.InternationalPlan;

public class CallingRatesAdapter extends BaseAdapter {
	public ArrayList<CarrierRateInfo> rates = new ArrayList<CarrierRateInfo>();
    public Activity activity;
	public ArrayList<InternationalPlan> interPlans = new ArrayList<InternationalPlan>();
	public int displayMode;
	public String defaultTitle;
	/**
	 * Maps a 1-based number to each distinct positive connect fee; buildRateIndex rebuilds it on
	 * each setRates call.
	 */
	public Map<Integer, Float> rateIndexMap = new HashMap<Integer, Float>();
	
	/**
	 * Caches a rate row's views; textStandard, starStandard and tag belong to the second-price
	 * line.
	 */
	public static class RateHolder {
		public RelativeLayout layout;
		public TextView title, text, star, textStandard, starStandard;
		public TextView tag;
	}
	
	public static class InterPlanHolder {
		public RelativeLayout layout;
		public TextView minutes, price, priceCredit;
		public TextView purchase;
	}
	
	public CallingRatesAdapter(Activity activity, String defaultTitle, ArrayList<CarrierRateInfo> rates, ArrayList<InternationalPlan> iPlans ) {
		this.activity = activity;
		this.defaultTitle = defaultTitle;
		this.setRates(rates);
		this.setInterPlans(iPlans);
	}
	
	/**
	 * Numbers distinct positive connect fees in order of first appearance, starting at 1, and
	 * repeats keep their first number. For fees 0, 0.5, 0.5, 1.0 the map becomes {1=0.5, 2=1.0}. A
	 * fresh map replaces the old one, so a map taken earlier from getRateIndexMap keeps the old
	 * numbering.
	 */
	public final void buildRateIndex() {
		rateIndexMap = new HashMap<Integer, Float>();
		int index = 0;
		for (CarrierRateInfo rate : rates) {
			float fee = rate.getConnectFee();
			if (fee > 0) {
				if (!rateIndexMap.containsValue(fee)) {
					index++;
					rateIndexMap.put(index, fee);
				}
			}
		}
	}
	
	public Map<Integer, Float> getRateIndexMap() {
		return rateIndexMap;
	}
	
	public final void bindRate(int position, RateHolder holder) {
		setRowBackground(position, holder.layout);

		CarrierRateInfo item = getItem(position);
		String phoneType = CallRatesUtil.getRateTypeName(item.getPhoneType()); 
		String carrier = CallRatesUtil.getCarrierName(item.getCarrier(), displayMode); 
		// With both names the title reads "type - carrier", with only a phone type it is that
		// type, and with neither it falls back to defaultTitle.
		if (phoneType != null) {
			if (carrier == null || "".equals(carrier)) {
				holder.title.setText(phoneType);
			} else {
				holder.title.setText(String.format("%s - %s", phoneType, carrier));
			}
		} else {
			if (carrier == null || "".equals(carrier)) {
				carrier = defaultTitle;
			}
			holder.title.setText(carrier);
		}
		String minRate = CallRatesUtil.formatUnits(item.getRate()) + " " + 
				activity.getString(StringIds.creidts_per_min);
		
		// A nonzero second rate shows the tag and a second price line, whose marker is a plain "*"
		// when getStarMask gives a positive level.
		if (item.getRateSecond() != 0) {
			String secondRate;
			holder.tag.setVisibility(View.VISIBLE);
			secondRate = CallRatesUtil.formatUnits(item.getRateSecond()) + " " + 
					activity.getString(StringIds.creidts_per_min);
			holder.textStandard.setText(secondRate);
			holder.textStandard.setVisibility(View.VISIBLE);
			if (AppConstants.showConnectFeeMarks && holder.starStandard != null) {
				int level = CallRatesUtil.getStarMask(item.getConnectFee());
				if (level > 0) {
					holder.starStandard.setText("*");
					holder.starStandard.setVisibility(View.VISIBLE);
				} else {
					holder.starStandard.setVisibility(View.GONE);
				}
			}
		} else {
			// Recycled rows may have shown a second rate, so these views must be hidden again
			// here.
			holder.textStandard.setVisibility(View.GONE);
			holder.starStandard.setVisibility(View.GONE);
			holder.tag.setVisibility(View.GONE);
		}
		
		holder.text.setText(minRate);	
		// Rows sharing a connect fee show the same number; a fee absent from the map gives 0 and
		// hides the marker.
		if (AppConstants.showConnectFeeMarks && holder.star != null) {
			int level = findRateIndex(item.getConnectFee());
			if (level > 0) {
				holder.star.setText(CallRatesUtil.formatUnitsAsInt(level));
				holder.star.setVisibility(View.VISIBLE);
			} else {
				holder.star.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Matches fees by exact equality; 0 means no match, since keys start at 1.
	 */
	public final int findRateIndex(float connectFee) {
		for (int level : rateIndexMap.keySet()) {
			float fee = rateIndexMap.get(level);
			if (connectFee == fee) {
				return level;
			}
		}
		return 0;
	}
	
	/**
	 * Rounds the price to one decimal: 4.99 becomes round(49.9)/10 = 5.0. The credits-per-minute
	 * figure is price*50/minutes, so 5.0 over 100 minutes shows 2.5.
	 */
	public final void bindInterPlan(int position, InterPlanHolder holder) {
		setRowBackground(position, holder.layout);

		final InternationalPlan plan = getInterPlan(position);
		final int min = plan.getTotalMinutes();
		double p = Math.round(plan.getPrice()*10);
		final double price = p/10;
		holder.minutes.setText(min + " " + activity.getString(StringIds.international_plan_minutes));
		holder.price.setText("$" + price);
		
		final int INTERNATIONAL_PLAN_RATE = 50;
		// Zero minutes shows 0 instead of dividing by zero.
		double rate = min > 0 ? price*INTERNATIONAL_PLAN_RATE/min : 0;
		double rateRound = Math.round(rate*10);
		rateRound = rateRound/10;
		holder.priceCredit.setText(rateRound + " " + activity.getString(StringIds.creidts_per_min)); 
		
		// The listener is replaced on each bind, so a recycled row logs the product id of the plan
		// it now shows.
		holder.purchase.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsLogger.getInstance().logEventFull("calling_rate", "calling_rate_buy_plan", plan.getProductId(), 0L);
			}
		});
	}
	
	public final void setRowBackground(int position, RelativeLayout layout) {
		if (position%2 == 0) {
			layout.setBackgroundResource(ColorRes.calling_rates_item_bg_one_color);
		} else {
			layout.setBackgroundResource(ColorRes.calling_rates_item_bg_two_color);
		}
	}
	
	/**
	 * Two view types make the list recycle rate and plan rows separately, which keeps the holder
	 * cast in getView matching the row.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Rates fill positions 0 to rates.size()-1; every later position is a plan.
		return position < rates.size() ? 0 : 1;
	}
	
	@Override
	public int getCount() {
		return  rates.size() + interPlans.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		RateHolder rateHolder = null;
		InterPlanHolder interPlanHolder = null;
		// New rows store their holder as the view tag; recycled rows read it back.
		if (convertView == null) {
			if (type == 0) {
				convertView = LayoutInflater.from(activity).inflate(LayoutRes2.list_rate_item, null);
				rateHolder = new RateHolder();
				rateHolder.layout = (RelativeLayout) convertView.findViewById(IdRes.calling_rates_item_text_layout);
				rateHolder.title = (TextView) convertView.findViewById(IdRes.calling_rates_item_text_title);
				rateHolder.text = (TextView) convertView.findViewById(IdRes.calling_rates_item_text_text);
				rateHolder.star = (TextView) convertView.findViewById(IdRes.calling_rates_item_text_star);
				rateHolder.textStandard = (TextView) convertView.findViewById(IdRes.calling_rates_item_text_text_standard);
				rateHolder.starStandard = (TextView) convertView.findViewById(IdRes.calling_rates_item_text_star_standard);
				rateHolder.tag = (TextView) convertView.findViewById(IdRes.calling_rates_item_text_text_tag);
				convertView.setTag(rateHolder);
			} else if (type == 1) {
				convertView = LayoutInflater.from(activity).inflate(LayoutRes2.list_rate_inter_plan_item, null);
				interPlanHolder = new InterPlanHolder();
				interPlanHolder.layout = (RelativeLayout) convertView.findViewById(IdRes.list_rate_inter_plan_parent);
				interPlanHolder.minutes = (TextView) convertView.findViewById(IdRes.list_rate_inter_plan_minutes);
				interPlanHolder.price = (TextView) convertView.findViewById(IdRes.list_rate_inter_plan_price);
				interPlanHolder.priceCredit = (TextView) convertView.findViewById(IdRes.list_rate_inter_plan_price_credit);
				interPlanHolder.purchase = (TextView) convertView.findViewById(IdRes.list_rate_inter_plan_purchase);
				convertView.setTag(interPlanHolder);
			}
		} else {
			if (type == 0) {
				rateHolder = (RateHolder) convertView.getTag();
			} else if (type == 1) {
				interPlanHolder = (InterPlanHolder) convertView.getTag();
			}
			
		}
		if (type == 0) {
			bindRate(position, rateHolder);
		} else if (type == 1) {
			bindInterPlan(position, interPlanHolder);
		}
		
		return convertView;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Valid only for rate positions; plan rows go through getInterPlan.
	 */
	@Override
	public CarrierRateInfo getItem(int position) {
		return rates.get(position);
	}
	
	/**
	 * With 3 rates, position 4 is plan 1; out-of-range positions yield an empty plan instead of an
	 * exception.
	 */
	public final InternationalPlan getInterPlan(int position) {
		int index = position - rates.size();
		if (index < 0 || index >= interPlans.size()) {
			return new InternationalPlan();
		}
		return interPlans.get(index);
	}
	
	public boolean hasExtraCharge() {
		for (CarrierRateInfo rate : rates) {
			if (rate.getRateSecond() != 0) {
				return true;
			}
		}
		return false;
	}
	
	public void setDisplayMode(int mode) {
		this.displayMode = mode;
	}

	public void setDefaultTitle(String defaultTitle) {
		this.defaultTitle = defaultTitle;
	}

	/**
	 * Copies into the adapter's own list and renumbers connect fees; any exception is logged with
	 * the current thread id instead of propagating.
	 */
	public void setRates(ArrayList<CarrierRateInfo> rates) {
		try {
			this.rates.clear();
			this.rates.addAll(rates);
			buildRateIndex();
		} catch (Exception e) {
			AnalyticsLogger.getInstance().logBooleanEvent("CallingRatesAdapter...setListData...Exception...Thread id =" + Thread.currentThread().getId(), false);
		}

	}
	
	/**
	 * Copies into the adapter's own list; exceptions are discarded.
	 */
	public void setInterPlans(ArrayList<InternationalPlan> iPlans) {
		try {
			this.interPlans.clear();
			this.interPlans.addAll(iPlans);
		} catch (Exception e) {
		}
	}

}
