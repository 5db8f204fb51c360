/*
 * Lists standard per-text carrier rates with a single row type, reusing the calling-rate row
 * layout. getView inflates or reuses a holder, shades rows alternately by position, titles each
 * row by carrier name and shows the formatted rate. The marker and the extra layout section are
 * hidden on every row.
 */
package app.calling.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.call.CarrierRate;
import app.resources.ColorRes;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.util.CallRatesUtil;

import java.util.ArrayList;

public class StandardRatesAdapter extends BaseAdapter{
	public ArrayList<CarrierRate> rates = new ArrayList<CarrierRate>();
    public Activity activity;
	public int displayMode;
	
	/**
	 * Holds views from the shared rate layout; star and standardLayout are found only so they can
	 * be hidden.
	 */
	public static class ViewHolder {
		public LinearLayout standardLayout;
		public RelativeLayout layout;
		public TextView title, text, star;
	}
	
	public StandardRatesAdapter(Activity activity, ArrayList<CarrierRate> rates, int mode) {
		this.activity = activity;
		this.displayMode = mode;
		this.setRates(rates);
	}
	
	@Override
	public int getCount() {
		return rates.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(LayoutRes2.list_rate_item, null);
			holder = new ViewHolder();
			holder.layout = (RelativeLayout) convertView.findViewById(IdRes.calling_rates_item_text_layout);
			holder.title = (TextView) convertView.findViewById(IdRes.calling_rates_item_text_title);
			holder.text = (TextView) convertView.findViewById(IdRes.calling_rates_item_text_text);
			holder.star = (TextView) convertView.findViewById(IdRes.calling_rates_item_text_star);			
			holder.standardLayout = (LinearLayout) convertView.findViewById(IdRes.calling_rate_Standardll);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// alternate row background colors
		if (position%2 == 0) {
			holder.layout.setBackgroundResource(ColorRes.calling_rates_item_bg_one_color);
		} else {
			holder.layout.setBackgroundResource(ColorRes.calling_rates_item_bg_two_color);
		}
		
		CarrierRate item = getItem(position);
		
		// displayMode selects how getCarrierName presents the carrier; a null or empty name falls
		// back to the Other label, passed as a string resource id.
		String carrier = CallRatesUtil.getCarrierName(item.getCarrier(), displayMode); 
		if (carrier == null || "".equals(carrier)) {
			holder.title.setText(StringIds.calling_rates_type_Other);
		} else {
			holder.title.setText(carrier);
		}
		
		String minRate = CallRatesUtil.formatUnits(item.getRate()) + " " + 
				activity.getString(StringIds.creidts_per_text); 
		
		holder.text.setText(minRate);
		
		// Hidden on every bind because this list never shows them, while the same layout shows
		// them in CallingRatesAdapter rows.
		holder.star.setVisibility(View.GONE);
		holder.standardLayout.setVisibility(View.GONE);
		
		return convertView;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public CarrierRate getItem(int position) {
		return rates.get(position);
	}
	
	public void setDisplayMode(int mode) {
		this.displayMode = mode;
	}

	/**
	 * Copies into the adapter's own list, so later changes to r do not alter the rows; the list is
	 * not notified here.
	 */
	public void setRates(ArrayList<CarrierRate> r) {
		this.rates.clear();
		this.rates.addAll(r);
	}
}
