/*
 * Lists the user's past top-up charges from InteTopupManager and returns the tapped one to the
 * caller as the "rechargeItem" extra with RESULT_OK. The "showReportTip" extra only decides
 * whether the tip text is shown. With no history it shows the no-data view and never builds the
 * adapter or the item listener.
 */
package me.elrania.app.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.billing3.InteTopupManager;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.settings.AppConstants;
import app.ui.adapter.InteTopupChargeHistoryAdapter;

import java.util.ArrayList;

import me.elrania.app.im.datatype.InteTopupChargeModel;

public class InteTopupSelectRechargeActivity extends DTActivity{

	public boolean showReportTip;
	public ArrayList<InteTopupChargeModel> charges;
	public InteTopupChargeHistoryAdapter adapter;
	
	public View backView;
	public LinearLayout helpLayout;
	public LinearLayout contentLayout;
	public ListView listView;
	public TextView titleView;
	public TextView tipView;
	public TextView noDataView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes2.activity_inte_topup_select_recharge);
		
		Intent in = getIntent();
		if (in != null) {
			// A missing intent or extra leaves the tip hidden, which is what launchForResult
			// gives, since it sets no extra.
			this.showReportTip = in.getBooleanExtra("showReportTip", false);
		}
		
		bindViews();
		
		if(showReportTip){
			tipView.setVisibility(View.VISIBLE);
		}else{
			tipView.setVisibility(View.GONE);
		}
		
		// Read once per creation; a null or empty list is handled just below.
		charges = InteTopupManager.getInstance().getChargeHistory();
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing without setResult gives the caller a cancelled result, so the caller
				// keeps any earlier selection.
				InteTopupSelectRechargeActivity.this.finish();
			}
		});
		
		if(charges == null || charges.size() == 0){
			noDataView.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.GONE);
			return;
		}
		
		noDataView.setVisibility(View.GONE);
		contentLayout.setVisibility(View.VISIBLE);
		adapter = new InteTopupChargeHistoryAdapter(this, charges);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter maps the row position to its charge. The caller reads it back under
				// the same key.
				InteTopupChargeModel item = adapter.getItem(position);
				Intent i = new Intent();
				i.putExtra("rechargeItem", item);
				setResult(RESULT_OK, i);
				finish();
			}
		});
	}
	
	private void bindViews() {
		backView = findViewById(IdRes.topup_select_recharge_back);
		helpLayout = (LinearLayout) findViewById(IdRes.topup_select_recharge_help);
		helpLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The help row opens the send-money history help page through InteTopupManager.
				InteTopupManager.getInstance().openWebHelp(InteTopupSelectRechargeActivity.this, StringIds.inte_topup_help_title, AppConstants.sendMoneyHistoryUrl);
			}
		});
		contentLayout = (LinearLayout) findViewById(IdRes.topup_select_recharge_content);
		listView = (ListView) findViewById(IdRes.topup_select_recharge_list);
		titleView = (TextView) findViewById(IdRes.topup_select_recharge_title);
		tipView = (TextView) findViewById(IdRes.topup_select_recharge_tip);
		noDataView = (TextView) findViewById(IdRes.topup_select_recharge_no_data);
	}
	
	public static void launchForResult(Activity activity, int requestCode){
		Intent i = new Intent(activity, InteTopupSelectRechargeActivity.class);
		activity.startActivityForResult(i, requestCode);
	}

}
