/*
 * Binds a list of CarrierRate entries to rows that show a carrier title and a price line. Each
 * row's child views are cached in a holder stored in the row's tag, so recycled rows skip
 * inflation and lookups. The rate type, set at construction or through setRateType, is passed to
 * CallRatesUtil when the carrier name is resolved. Row backgrounds alternate by position parity.
 */
package app.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.call.CarrierRate;
import app.resources.AppResources;
import app.util.CallRatesUtil;

import java.util.ArrayList;

public class CallingRatesAdapter2 extends BaseAdapter {

	public Activity activity;
	/**
	 * Passed to CallRatesUtil.getCarrierName for every bound row. setRateType only stores it, so
	 * rows already on screen keep their old titles until they are bound again.
	 */
	public int rateType;
	public static class RateViewHolder{
		public RelativeLayout layoutView;
    	public TextView titleView;
    	public TextView textView;
    }
	
	/**
	 * The adapter owns this list. setRates copies entries into it, so later changes to the
	 * caller's list do not show here.
	 */
	public ArrayList<CarrierRate> rates = new ArrayList<CarrierRate>();

	public CallingRatesAdapter2(Activity activity, ArrayList<CarrierRate> rates, int rateType){
		this.activity = activity;
		this.rateType = rateType;
		this.setRates(rates);
	}
	
	@Override
	public CarrierRate getItem(int position) {
		return rates.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row index, so ids do not follow a rate when setRates reorders the list.
		return position;
	}
	
	public void setRateType(int rateType){
		this.rateType = rateType;
	}

	/**
	 * Clears and then copies without notifying observers, so a list view sees the new data only
	 * after notifyDataSetChanged.
	 */
	public void setRates(ArrayList<CarrierRate> rates) {
		this.rates.clear();
		this.rates.addAll(rates);
	}
	
	@Override
	public int getCount() {
		return rates.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView;
		RateViewHolder holder;
		// A null convertView means a fresh row to inflate and cache. Otherwise the holder saved in
		// the tag is reused.
		if(convertView == null){
			itemView = LayoutInflater.from(activity).inflate(AppResources.LayoutRes2.activity_calling_rates_item, null);
			holder = new RateViewHolder();
			holder.layoutView = (RelativeLayout) itemView.findViewById(AppResources.IdRes.calling_rates_item_text_layout);
			holder.titleView = (TextView) itemView.findViewById(AppResources.IdRes.calling_rates_item_text_title);
			holder.textView = (TextView) itemView.findViewById(AppResources.IdRes.calling_rates_item_text_text);
			itemView.setTag(holder);
		} else{
			itemView = convertView;
			holder = (RateViewHolder) convertView.getTag();
		}
		
		// Even positions use the first color and odd positions use the second, so rows 0, 1 and 2
		// get one, two and one.
		if(position % 2 == 0){
			holder.layoutView.setBackgroundResource(AppResources.ColorRes.calling_rates_item_bg_one_color);
		} else {
			holder.layoutView.setBackgroundResource(AppResources.ColorRes.calling_rates_item_bg_two_color);
		}
		
		CarrierRate rate = getItem(position);
		
		//display title
		String carrierName = CallRatesUtil.getCarrierName(rate.getCarrier(), rateType);
		// A null or empty carrier name falls back to the "Other" string resource.
		if(carrierName == null || "".equals(carrierName)){
			holder.titleView.setText(AppResources.StringIds.calling_rates_type_Other);
		} else {
			holder.titleView.setText(carrierName);
		}
		
		//display price
		String ratesString = CallRatesUtil.formatUnits(rate.getRate());
		// The price line is the formatted units, a space, then the credits-per text.
		String dispString = ratesString + " " + activity.getString(AppResources.StringIds.creidts_per_text);
		holder.textView.setText(dispString);
		
		return itemView;
	}
}
