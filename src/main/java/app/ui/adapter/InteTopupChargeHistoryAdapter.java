/*
 * Lists top-up charges as rows with a status icon, target phone number, price and date.
 * setChargeList sorts the caller's list by payTime, oldest first, and keeps every entry whose
 * status is not pending. getView then maps each kept model's status, customer and product onto the
 * row's views. Rows are ordered by payTime but display createTime.
 */
package app.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.activation.ActivationUtil;
import app.billing3.InteTopupManager;
import app.resources.AppResources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import me.elrania.app.im.datatype.InteTopupChargeModel;
import me.elrania.app.im.datatype.InteTopupProduct;
import me.elrania.app.im.intetopup.InteTopupCustomer;
import me.elrania.app.im.view.AlwaysMarqueeTextView;

public class InteTopupChargeHistoryAdapter extends BaseAdapter{

    public Activity activity;
    public ArrayList<InteTopupChargeModel> charges = new ArrayList<InteTopupChargeModel>();

    public InteTopupChargeHistoryAdapter(Activity activity, ArrayList<InteTopupChargeModel> charges) {
        this.activity = activity;
        this.setChargeList(charges);
    }

    @Override
    public int getCount() {
        return charges.size();
    }

    @Override
    public InteTopupChargeModel getItem(int position) {
        // Positions past the end yield null rather than throwing; getView reads the list directly
        // and does not go through this check.
        if(position < charges.size()){
            return charges.get(position);
        } 
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Sorts the passed list itself in place, so the caller also sees the new order. Pending
     * charges are dropped, so getView never meets that status.
     */
    public void setChargeList(ArrayList<InteTopupChargeModel> charges){
    	this.charges.clear();
    	Collections.sort(charges, new Comparator<InteTopupChargeModel>() {
			@Override
			public int compare(InteTopupChargeModel lhs, InteTopupChargeModel lbs) {
				// Long.compare keeps the order correct for any pair of times, where subtracting
				// and narrowing to int could overflow.
				return Long.compare(lhs.payTime, lbs.payTime);
			}
		});
    	
    	for(InteTopupChargeModel model : charges){
    		if(model.status != InteTopupChargeModel.STATUS_PENDDING){
    			this.charges.add(model);
    		}
    	}
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder viewHolder;
    	// When a row is recycled, the holder stored as its tag is reused; otherwise a new row is
    	// inflated and its views are looked up once.
    	if (null == convertView) {
    		convertView = LayoutInflater.from(activity).inflate(AppResources.LayoutRes2.activity_inte_topup_charge_history_item,null);
            viewHolder = new ViewHolder();
            viewHolder.statusIcon = (ImageView) convertView.findViewById(AppResources.IdRes.charge_history_status_icon);
            viewHolder.phoneNumber = (AlwaysMarqueeTextView) convertView.findViewById(AppResources.IdRes.charge_history_phone_number);
            viewHolder.price = (TextView) convertView.findViewById(AppResources.IdRes.charge_history_price);
            viewHolder.date = (TextView) convertView.findViewById(AppResources.IdRes.charge_history_date);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
    	
    	InteTopupChargeModel model = charges.get(position);
    	InteTopupCustomer customer = model.getCustomer();
    	
    	// A complete charge shows the ok icon, STATUS_PAYD shows the loading icon, and every other
    	// status shows the fail icon.
    	if(model.status == InteTopupChargeModel.STATUS_COMPLETE){
            viewHolder.statusIcon.setImageResource(AppResources.DrawableRes.icon_sendmoney_ok);
        } else if(model.status == InteTopupChargeModel.STATUS_PAYD) {
        	viewHolder.statusIcon.setImageResource(AppResources.DrawableRes.icon_sendmoney_loading);
        } else {
        	viewHolder.statusIcon.setImageResource(AppResources.DrawableRes.icon_sendmoney_fail);
        }
    	
    	String phoneNum = InteTopupManager.removePrefix(customer.getCountryCode(), customer.getTargetPhoneNumber());
    	// Only country code "1" goes through the USA formatter. Any other code shows "+", the
    	// code, a space and the number as returned by removePrefix; for example, code 44 gives
    	// "+44 " followed by the digits.
    	if("1".equals(customer.getCountryCode())){ // usa 号码格式化
    		viewHolder.phoneNumber.setText("+" + customer.getCountryCode() + " " + ActivationUtil.formatUsaPhoneNumber(phoneNum));
    	} else {
    		viewHolder.phoneNumber.setText("+" + customer.getCountryCode() + " " + phoneNum);
    	}
    	
    	InteTopupProduct product = model.getProduct();
    	String currency = InteTopupManager.currencySymbol(product.currencyCode);
    	// The price text is the currency symbol, a space, then the amount formatted by
    	// InteTopupManager.formatCurrency for the product's currency code.
    	String price = InteTopupManager.formatCurrency(product.currencyCode, product.amount, 2);
    	viewHolder.price.setText(currency + " " + price);
    	
    	long createTime = model.createTime;
    	String date = InteTopupManager.getInstance().formatDate(createTime);
    	viewHolder.date.setText(date);
    	
    	return convertView;
    }
    
    public static class ViewHolder {
        public ImageView statusIcon;
        public AlwaysMarqueeTextView phoneNumber;
        public TextView price;
        public TextView date;
    }
}
