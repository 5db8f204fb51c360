/*
 * Single-choice list of phone numbers that can be applied for, each row showing a radio button,
 * the formatted number and a city. selectedPosition, where -1 means nothing is selected, decides
 * which row is checked and drawn in the light blue color and which item getSelectedNumber returns.
 * Changing the selection does not refresh the list, so the caller must notify the adapter.
 */
package app.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import app.resources.IdRes;
import app.resources.ColorRes;
import app.resources.LayoutRes2;
import app.util.FilePathUtil;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import me.elrania.app.im.util.DtUtil;
import me.elrania.app.im.datatype.GaldeRiaInfoCanApply;
import me.syvovik.app.im.log.TZLog;

public class PrivateNumberAdapter extends BaseAdapter {
	public ArrayList<GaldeRiaInfoCanApply> numbers = new ArrayList<GaldeRiaInfoCanApply>();
	public Activity activity;
	/**
	 * -1 means no selection; any other value must be a valid index into numbers.
	 */
	public int selectedPosition = -1;
	
	public PrivateNumberAdapter(Activity activity, ArrayList<GaldeRiaInfoCanApply> numbers) {
		this.activity = activity;
		setNumbers(numbers);
	}

	/**
	 * Not range-checked and not refreshed; the checked radio moves only on the next getView.
	 */
	public void setSelectedPosition(int position) {
		this.selectedPosition = position;
	}
	
	public int getSelectedPosition() {
		return selectedPosition;
	}
	
	public GaldeRiaInfoCanApply getSelectedNumber() {
		// Any non-negative selection is read directly, so it must be below numbers.size() or get
		// throws.
		if(selectedPosition > -1)
			return numbers.get(selectedPosition);
		
		return null;
	}

	@Override
	public int getCount() {
		return numbers.size();
	}

	@Override
	public GaldeRiaInfoCanApply getItem(int position) {
		return numbers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public static class PrivateNumberHolder{
		public RadioButton radioButton;
		public TextView numView;
		public TextView cityView;
		public View divider;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		PrivateNumberHolder holder = null;
		if (convertView == null) {
			view = LayoutInflater.from(activity).inflate(LayoutRes2.layout_search_apply_phone_number, null);
			holder = new PrivateNumberHolder();
			holder.divider = view.findViewById(IdRes.item_top_mid_divider);
			holder.radioButton = (RadioButton) view.findViewById(IdRes.item_radio);
			holder.numView = (TextView) view.findViewById(IdRes.item_num);
			holder.cityView = (TextView) view.findViewById(IdRes.item_city);
			view.setTag(holder);
		}else{
			view = convertView;
			holder = (PrivateNumberHolder)view.getTag();
		}
		
		holder.radioButton.setVisibility(View.VISIBLE);
		// The color is reset to black before the selection check because a recycled row may still
		// be blue.
		holder.numView.setTextColor(activity.getResources().getColor(ColorRes.black));
		if(selectedPosition == position){
			holder.radioButton.setChecked(true);
			holder.numView.setTextColor(activity.getResources().getColor(ColorRes.blue_light));
		}else{
			holder.radioButton.setChecked(false);
		}
		GaldeRiaInfoCanApply number = getItem(position);
		TZLog.d("SearchApplyPhoneNumberAdapter", "getView, number:" + number.phoneNumber+", iso:"+number.isoCountryCode+", cityName:"+number.cityName);
		String cityName = number.cityName;
		// US cities are reformatted by FilePathUtil.formatCity and other cities are shown as
		// given. An empty name clears text that a recycled row may still hold.
		if (!StringUtils.isEmpty(cityName)) {
			if (StringUtils.equals("US", number.isoCountryCode)) {
				holder.cityView.setText(FilePathUtil.formatCity(cityName));
			} else {
				holder.cityView.setText(cityName);
			}
		}else{
			holder.cityView.setText("");
		}
		holder.radioButton.setVisibility(View.VISIBLE);
		holder.numView.setText(DtUtil.getFormatedGaldeRiaNumber(number.phoneNumber));
		
		// The top divider is hidden only on the first row.
		if(position == 0){
			holder.divider.setVisibility(View.GONE);
		}else{
			holder.divider.setVisibility(View.VISIBLE);
		}
			
		return view;
	}

	/**
	 * The contents are replaced in place; a null argument throws at addAll.
	 */
	public void setNumbers(ArrayList<GaldeRiaInfoCanApply> numbers) {
		this.numbers.clear();
		this.numbers.addAll(numbers);
	}
	
}
