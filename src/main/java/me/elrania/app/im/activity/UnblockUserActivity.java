/*
 * Lists users that can be unblocked. onCreate asks the UnblockUserManager singleton for the list
 * and then waits for one of two broadcasts: finishBroadcastAction, after which the loaded profiles
 * are read from the manager, or emptyBroadcastAction. A DTTimer of CallConfig.connectTimeoutMs
 * runs while it waits. Any broadcast stops and drops the timer, and if the timer fires first the
 * spinner is hidden and a network error toast is shown. The static accessors let the anonymous
 * receiver and the timer listener reach the activity's fields.
 */
package me.elrania.app.im.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.adapter.UnblockUserAdapter;
import app.core.UnblockUserManager;
import app.util.CallConfig;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;

import java.util.ArrayList;

import me.elrania.app.im.util.DTTimer;
import me.elrania.app.im.util.DTTimer.OnTimerListener;
import me.syvovik.app.im.datatype.DTUserProfileInfo;
import me.syvovik.app.im.log.TZLog;

public class UnblockUserActivity extends DTActivity {
	public ListView unblockListView;
	public LinearLayout backLayout;
	public ProgressBar progressBar;
	public UnblockUserAdapter unblockAdapter;
	public TextView noResultText;
	public DTTimer timeoutTimer;

	public BroadcastReceiver unblockReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			TZLog.i("UnblockUserActivity", "unblock receiver is received,"
					+ "action is:" + intent.getAction());
			// Any reply, even an empty one, ends the wait, so the timer is stopped and cleared
			// here and onDestroy then skips it.
			if (getTimeoutTimer(UnblockUserActivity.this) != null) {
				getTimeoutTimer(UnblockUserActivity.this).stop();
				
				setTimeoutTimer(UnblockUserActivity.this, null);
			}
			if (UnblockUserManager.finishBroadcastAction.equals(intent.getAction())) {
				ArrayList<DTUserProfileInfo> infos = UnblockUserManager.getInstance().getProfileInfos();
				// A finish broadcast whose list is null or empty is handled like the empty
				// broadcast: the list is hidden and the no-result text is shown.
				if(infos != null && infos.size() > 0){
					setUnblockAdapter(UnblockUserActivity.this, new UnblockUserAdapter(UnblockUserActivity.this, infos));
					getUnblockListView(UnblockUserActivity.this).setAdapter(getUnblockAdapter(UnblockUserActivity.this));
				}else{
					getUnblockListView(UnblockUserActivity.this).setVisibility(View.GONE);
					getNoResultText(UnblockUserActivity.this).setVisibility(View.VISIBLE);
				}
				getProgressBar(UnblockUserActivity.this).setVisibility(View.GONE);
			} else if (UnblockUserManager.emptyBroadcastAction.equals(intent
					.getAction())) {
				getProgressBar(UnblockUserActivity.this).setVisibility(View.GONE);
				getUnblockListView(UnblockUserActivity.this).setVisibility(View.GONE);
				getNoResultText(UnblockUserActivity.this).setVisibility(View.VISIBLE);
			}
		}
	};

	public static DTTimer getTimeoutTimer(UnblockUserActivity activity) {
		return activity.timeoutTimer;
	}

	public static DTTimer setTimeoutTimer(UnblockUserActivity activity,
			DTTimer timer) {
		activity.timeoutTimer = timer;
		return activity.timeoutTimer;
	}

	public static UnblockUserAdapter getUnblockAdapter(UnblockUserActivity activity) {
		return activity.unblockAdapter;
	}

	public static UnblockUserAdapter setUnblockAdapter(
			UnblockUserActivity activity, UnblockUserAdapter adapter) {
		activity.unblockAdapter = adapter;
		return activity.unblockAdapter;
	}

	public static ListView getUnblockListView(UnblockUserActivity activity) {
		return activity.unblockListView;
	}

	public static TextView getNoResultText(UnblockUserActivity activity) {
		return activity.noResultText;
	}

	public static ProgressBar getProgressBar(UnblockUserActivity activity) {
		return activity.progressBar;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TZLog.d("unblock", "UnblockUserActivity created");
		// The request goes out before the receivers and views are set up. Receivers registered
		// this way run on the main thread, so no reply is handled before onCreate returns and the
		// views below are assigned.
		UnblockUserManager.getInstance().requestUnblockUserList();
		// One receiver covers both actions, and the single unregisterReceiver call in onDestroy
		// removes both registrations.
		registerReceiver(unblockReceiver, new IntentFilter(UnblockUserManager.finishBroadcastAction));
		registerReceiver(unblockReceiver, new IntentFilter(UnblockUserManager.emptyBroadcastAction));
		setContentView(LayoutRes2.activity_unblock_user);
		unblockListView = (ListView) findViewById(IdRes.listview_unblock_activity);
		backLayout = (LinearLayout) findViewById(IdRes.back_unblock_activity);
		progressBar = (ProgressBar) findViewById(IdRes.progressBarUnblock);
		noResultText = (TextView) findViewById(IdRes.textViewUnblockNoResult);
		
		backLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UnblockUserActivity.this.finish();
			}
		});
		
		// On timeout, only the spinner is hidden and the toast is shown. The list and the
		// no-result text are left as they were.
		timeoutTimer = new DTTimer(CallConfig.connectTimeoutMs, false,
				new OnTimerListener() {

					@Override
					public void onTimer(DTTimer timer) {
						getProgressBar(UnblockUserActivity.this).setVisibility(View.GONE);
						String errMessage = UnblockUserActivity.this.getString(StringIds.network_error_text);
						Toast.makeText(UnblockUserActivity.this, errMessage, Toast.LENGTH_LONG).show();
					}
		});
		timeoutTimer.start();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Null here when a broadcast has already stopped and cleared the timer.
		if(timeoutTimer != null){
			timeoutTimer.stop();
			timeoutTimer = null;
		}
		unregisterReceiver(unblockReceiver);
	}
}
