/*
 * Shows call minutes and message counts for either this month or last month, chosen with a
 * two-button segmented control, and opens call records for the chosen month. showThisMonth holds
 * the choice. showUsage sets it and fills four text views from NetUsageManager's current stats or
 * saved stats. setupViews refreshes usage and displays it once in onCreate. Each onResume checks
 * for a month change, rotating and saving the stats first when one is found, and then displays
 * usage again.
 */
package me.elrania.app.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.analytics.AnalyticsLogger;
import app.core.NetUsageStats;
import app.core.NetUsageManager;
import app.util.MoreUsagePrefs;
import app.resources.LayoutRes2;
import app.resources.IdRes;
import app.resources.ColorRes;

import java.util.Date;

import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.view.SegmentedGroup;
import me.syvovik.app.im.log.TZLog;

public class MoreSettingsUsageActivity extends DTActivity implements View.OnClickListener {
	
	public LinearLayout backLayout;
	public TextView callOutText;
	public TextView callInText;
	public RelativeLayout callRecordsLayout;
	public TextView msgSentText;
	public TextView msgReceivedText;
	public RadioButton thisMonthRadio;
	public RadioButton lastMonthRadio;
	/**
	 * Defaults to this month. It is also passed to CallRecordsActivity so the records match the
	 * month on screen.
	 */
	public boolean showThisMonth = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes2.more_first_usage);
		
		AnalyticsLogger.getInstance().logScreenView("more_usage");
			
		backLayout = (LinearLayout) findViewById(IdRes.usage_back);
		callOutText = (TextView) findViewById(IdRes.usage_call_out);
		callInText = (TextView) findViewById(IdRes.usage_call_in);
		callRecordsLayout = (RelativeLayout) findViewById(IdRes.more_call_records);
		msgSentText = (TextView) findViewById(IdRes.usage_msg_sent);
		msgReceivedText = (TextView) findViewById(IdRes.usage_msg_received);				
		
		SegmentedGroup segmentedGroup = (SegmentedGroup) findViewById(IdRes.more_usage_radio_group);
		thisMonthRadio = (RadioButton) findViewById(IdRes.more_usage_left_rb);
		lastMonthRadio = (RadioButton) findViewById(IdRes.more_usage_right_rb);
		segmentedGroup.setColors(getResources().getColor(ColorRes.app_theme_base_blue), getResources().getColor(ColorRes.white));
		// The left button selects this month and the right button selects last month. Each choice
		// logs an analytics event and then redraws through showUsage.
		segmentedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
			    if (checkedId == IdRes.more_usage_left_rb) {
			    	AnalyticsLogger.getInstance().logEventWithValue("moreTabView", "thisMonth", 0L);
			        showUsage(true);
			    }
			    else if (checkedId == IdRes.more_usage_right_rb) {
			    	AnalyticsLogger.getInstance().logEventWithValue("moreTabView", "lastMonth", 0L);
			        showUsage(false);
			    }
			}
		});
		// Checked after the listener is attached, so that the segmented control shows this month
		// as selected.
		thisMonthRadio.setChecked(true);
		
		setupViews();
	}
	
	public void checkUsageData() {
		// A new month starts: keep last month's numbers and reset the current ones
		if (NetUsageManager.getInstance().isNewMonth(new Date().getTime())) {
				TZLog.i("MoreSettingsUsageActivity", "checkUsageData :new month" + new Date().getMonth());        
				NetUsageManager.getInstance().rotateStats();
				NetUsageManager.getInstance().setCurrentMonth(new Date().getMonth());
				MoreUsagePrefs.saveUsage(DTApplication.getInstance());
        	}
		
		// Redisplays whichever month the user last chose, not always this month.
		showUsage(showThisMonth);
	}
	
	/**
	 * Both branches fill the same four views in the same way, and only the stats source differs.
	 * Call times go through formatUsageMinutes, and counts are turned into strings by
	 * concatenating them with an empty string.
	 */
	public final void showUsage(boolean isThisMonth) {
		showThisMonth = isThisMonth;
		NetUsageManager usageManager = NetUsageManager.getInstance();
		if (isThisMonth) {
			NetUsageStats stats = usageManager.getCurrentStats();
			callOutText.setText(NetUsageManager.formatUsageMinutes(stats.getOtherCallTime()));
			callInText.setText(NetUsageManager.formatUsageMinutes(stats.getMotionCallTime()));
			msgSentText.setText(stats.getTypeBMsgCount() + "");
			msgReceivedText.setText(stats.getTypeAMsgCount() + "");
		}else {
			NetUsageStats stats = usageManager.getSavedStats();
			callOutText.setText(NetUsageManager.formatUsageMinutes(stats.getOtherCallTime()));
			callInText.setText(NetUsageManager.formatUsageMinutes(stats.getMotionCallTime()));
			msgSentText.setText(stats.getTypeBMsgCount() + "");
			msgReceivedText.setText(stats.getTypeAMsgCount() + "");
		}
	}
	
	public final void setupViews() {
		backLayout.setOnClickListener(this);
		callRecordsLayout.setOnClickListener(this);		
		
		// Usage is updated before the first display, so the numbers shown on opening are current.
		NetUsageManager.getInstance().updateUsage();
		
		showUsage(showThisMonth);
	}

    @Override
    public void onClick(View v) {
        if (v.getId() == IdRes.usage_back) {
            finish();
        } else if (v.getId() == IdRes.more_call_records) {
        	AnalyticsLogger.getInstance().logEventWithValue("moreTabView", "callRecords", 0L);
        	Bundle bundle  = new Bundle();
        	// True means this month and false means last month, matching showThisMonth.
        	bundle.putBoolean("this_month_or_last_month", showThisMonth);
            Intent intent = new Intent(MoreSettingsUsageActivity.this, CallRecordsActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }
	
	@Override
	public void onDestroy() {
		super.onDestroy();		
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// onResume also runs right after onCreate, so the first display is followed by a
		// month-change check and a second showUsage.
		checkUsageData();
	}
}
