/*
 * Follower list screen that refreshes itself when follow data changes. onCreate registers one
 * receiver for the FOLLOW_LIST_CHANGED and FOLLOW_USERS_UPDATED actions, binds the views and calls
 * refreshList. The receiver calls refreshList again on either action, and onDestroy unregisters
 * the receiver.
 */
package me.elrania.app.im.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.ui.adapter.FollowerListAdapter;
import app.util.BroadcastActions;

public class FollowUsersActivity extends DTActivity implements View.OnClickListener {
	public Activity activity;
	public LinearLayout backButton;
	public ListView followList;
	
	public FollowerListAdapter adapter;
	
	public final void initViews()
	{
		backButton = (LinearLayout)findViewById(IdRes.follow_users_back);
		followList = (ListView)findViewById(IdRes.follow_users_list);
	}
	
	/**
	 * The first call creates the adapter and attaches it. Later calls keep that adapter, reload
	 * its follower data and notify the list. The back listener is set again on every call.
	 */
	public final void refreshList()
	{
		backButton.setOnClickListener(this);
		if (adapter == null) {
			adapter = new FollowerListAdapter(this);
			followList.setAdapter(adapter);
		} else {
			adapter.reloadFollowers();
			adapter.notifyDataSetChanged();
		}
	}
	
	public BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (BroadcastActions.FOLLOW_LIST_CHANGED.equals(intent.getAction()) ||
					BroadcastActions.FOLLOW_USERS_UPDATED.equals(intent.getAction())) {
				FollowUsersActivity.this.refreshList();
			}
		}
		
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes2.activity_follow_users);
		activity = this;
		// The same receiver is registered twice, once per filter. The single unregisterReceiver in
		// onDestroy removes both registrations.
		this.registerReceiver(receiver, new IntentFilter(BroadcastActions.FOLLOW_LIST_CHANGED));
		this.registerReceiver(receiver, new IntentFilter(BroadcastActions.FOLLOW_USERS_UPDATED));
		
		initViews();
		refreshList();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(receiver);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == IdRes.follow_users_back){
			finish();
		}
	}

}
