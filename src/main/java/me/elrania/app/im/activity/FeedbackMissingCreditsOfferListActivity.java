/*
 * Lists the offers that LorviLorManager has cached so the user can report missing credits for one
 * of them. It uses the offer wall layout, changes the title and hides the help button. onCreate
 * sets the layout and runs initViews to bind the views. It then runs setupViews, which wires the
 * back button and calls showOfferList to choose between the list and the empty-state view, and
 * logs an analytics event on entry.
 */
package me.elrania.app.im.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.analytics.AnalyticsLogger;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.lorvilor.LorviLorManager;
import app.ui.adapter.MissingCreditsAdapter;

import java.util.ArrayList;

import me.syvovik.app.im.log.TZLog;

/**
 * Shows the offers already cached by LorviLorManager so the user can pick the one whose
 * credits are missing. It reuses the offer wall layout and relabels it.
 */
public class FeedbackMissingCreditsOfferListActivity extends DTActivity implements View.OnClickListener{
	
	public static String TAG = "FeedbackMissingCreditsOfferListActivity";
	
	public LinearLayout backButton;
	public LinearLayout helpButton;
	public TextView titleText;
	public RelativeLayout specialLayout;
	public TextView specialText; 
	public ListView offerList;
	public MissingCreditsAdapter adapter;
	public LinearLayout noDataLayout;
	
	/**
	 * Must run after setContentView, because every lookup reads from the activity_lorvilor
	 * layout.
	 */
	public void initViews() {
		backButton = (LinearLayout) findViewById(IdRes.offer_wall_back);
		helpButton = (LinearLayout) findViewById(IdRes.offer_wall_help);
		titleText = (TextView) findViewById(IdRes.offer_wall_title);
		specialLayout = (RelativeLayout) findViewById(IdRes.offer_wall_special_layout);
		specialText = (TextView) findViewById(IdRes.offer_wall_special_text);
		offerList = (ListView) findViewById(IdRes.offer_wall_list);
		noDataLayout = (LinearLayout) findViewById(IdRes.offer_wall_no_data);
	}
	
	public void setupViews() {
		backButton.setOnClickListener(this);
		helpButton.setVisibility(View.GONE);
		titleText.setText(StringIds.more_feedback_missing_credits_title);
		
		showOfferList();
	}
	
	/**
	 * A null or empty cache shows the no-data layout and hides both the list and the note banner.
	 * Otherwise the banner and the list are shown and a new adapter is built over the returned
	 * list. For example, three cached offers give a three-row list.
	 */
	public void showOfferList() {
    	
    	LorviLorManager lorviLorManager = LorviLorManager.getInstance();
		ArrayList cacheOffers = lorviLorManager.getCachedOffers();
		
		if (cacheOffers != null && cacheOffers.size() > 0) {
			TZLog.d(TAG, "show Missing credit offer list size = " + cacheOffers.size());
			noDataLayout.setVisibility(View.GONE);
			offerList.setVisibility(View.VISIBLE);
			specialLayout.setVisibility(View.VISIBLE);
			specialText.setText(StringIds.more_feedback_missing_credits_activity_text);
			adapter = new MissingCreditsAdapter(this, cacheOffers);
			offerList.setAdapter(adapter);
		} else {
			TZLog.d(TAG, "offerList == null || offerList.size() == 0...");
			noDataLayout.setVisibility(View.VISIBLE);
			offerList.setVisibility(View.GONE);
			specialLayout.setVisibility(View.GONE);
		}
    	
    }

	@Override
	public void onClick(View v) {
		// Only the back button gets this listener, so no other id reaches this method.
		if (v.getId() == IdRes.offer_wall_back) {
			finish();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		TZLog.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes2.activity_lorvilor);
		
		initViews();
		setupViews();
		
		// Logged once per creation, after the views are filled. Returning to an existing instance
		// does not log again.
		AnalyticsLogger.getInstance().logEventWithDetails("super_offerwall", "enter_missing_credit_view", null, 0);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		TZLog.i(TAG, "onDestory...");
	}
}
