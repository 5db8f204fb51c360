/*
 * Shows pending friend requests and reacts to request broadcasts and events while open. onCreate
 * attaches a FriendRequestAdapter, registers a receiver for four actions and an EventBus
 * subscription, then handles the launch intent, which may carry a request message and a
 * from-notification flag. An operation event starts a 15-second wait dialog. An accept success or
 * failure broadcast cancels that dialog and shows a toast, and success also updates the request
 * store, the follower record and the follow list. onDestroy clears the friend-request red tip and
 * unregisters both listeners.
 */
package me.elrania.app.im.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import app.core.ContactManager;
import app.event.FriendRequestOperationEvent;
import app.followlist.FollowListManager;
import app.followlist.FollowerDbHelper;
import app.invite.InviteFriendUtil;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.ui.adapter.FriendRequestAdapter;
import app.util.BroadcastActions;
import app.util.LocalInfoPrefs;

import java.lang.ref.WeakReference;
import java.util.HashSet;

import me.elrania.app.im.invite.InviteFriendMgr;
import me.elrania.app.im.layouts.LayoutContacts;
import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.datatype.DTFollowerInfo;
import me.syvovik.app.im.datatype.message.DtRequestToBeFriendMessage;
import me.syvovik.app.im.log.TZLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FriendRequestsActivity extends DTActivity implements View.OnClickListener {
	public static final String TAG = FriendRequestsActivity.class.getSimpleName();
	public ListView requestList;
	public FriendRequestAdapter requestsAdapter;
	/**
	 * Set from the launch intent. When true, closing this screen also starts MainElrania.
	 */
	public boolean fromNotification = false;
	public BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			TZLog.d(TAG, "receiver intent " + intent.getAction());
			if (intent.getAction().equals(BroadcastActions.FRIEND_REQUEST_LIST_CHANGED)) {
				requestsAdapter.reloadRequests();
				requestsAdapter.notifyDataSetChanged();
			} else if (BroadcastActions.REQUEST_TO_BE_FRIEND.equals(intent.getAction())) {
				handleFriendRequestMessage(intent);
			} else if (intent.getAction().equals(BroadcastActions.ACCEPT_FRIEND_SUCCESS)) {
				FriendRequestsActivity.this.cancelPendingDialog();
				ContactManager.requestFriendList();
				Toast.makeText(FriendRequestsActivity.this, StringIds.friend_accept_success, Toast.LENGTH_SHORT).show();
				// A missing extra gives 0, which skips every per-user update below, including the
				// list reload.
				long userId = intent.getLongExtra("extra_userid", 0L);
				if (userId != 0L) {
					InviteFriendUtil.ignoreMessage("");
					InviteFriendMgr.getInstance().removeFriendRequest(String.valueOf(userId));
					DTFollowerInfo info = FollowListManager.getInstance().findFollower(userId);
					if (info != null) {
						// Status 2 is written in the accept-success path and saved through
						// FollowerDbHelper.
						info.inviteStatus = 2;
						FollowerDbHelper.updateFollowerInfo(info);
					}
					requestsAdapter.reloadRequests();
					requestsAdapter.notifyDataSetChanged();
					// Sent from the application object so FOLLOW_LIST_CHANGED listeners elsewhere,
					// such as the follower list screen, refresh.
					DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.FOLLOW_LIST_CHANGED));
				}
			} else if (intent.getAction().equals(BroadcastActions.ACCEPT_FRIEND_FAILED)) {
				FriendRequestsActivity.this.cancelPendingDialog();
				Toast.makeText(FriendRequestsActivity.this, StringIds.friend_accept_failed, Toast.LENGTH_SHORT).show();
			}
		}
		
	};

	public final void closeActivity() {
		if (fromNotification) {
			startActivity(new Intent(this, MainElrania.class));
			finish();
		} else {
			finish();
		}
	}

	/**
	 * The flag is read only from the launch intent. The message handling is shared with the
	 * REQUEST_TO_BE_FRIEND broadcast, because both put the message under the same key.
	 */
	public final void handleIntent(Intent intent) {
		fromNotification = intent.getBooleanExtra("START_ACTIVITY_FROM_NOTIFICATION", false);
		handleFriendRequestMessage(intent);
	}

	public final void handleFriendRequestMessage(Intent intent) {
		DtRequestToBeFriendMessage message = (DtRequestToBeFriendMessage) intent.getSerializableExtra(BroadcastActions.REQUEST_TO_BE_FRIEND);
		if (message != null) {
			// The keys of the manager's request map are copied into a new set before the sender
			// lookup.
			HashSet<Long> senderIds = new HashSet<Long>(InviteFriendMgr.getInstance().mFriendRequest2FileMap.keySet());
			// only show the dialog for requests that are still pending
			if (senderIds != null && message.getSenderId() != null
					&& senderIds.contains(Long.valueOf(message.getSenderId()))) {
				InviteFriendUtil.showFriendRequestDialogFromMessage(new WeakReference<Activity>(this).get(), message);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// closeActivity runs after the default back handling, so the MainElrania launch still
		// happens on back when the screen was opened from a notification.
		super.onBackPressed();
		closeActivity();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == IdRes.activity_friend_request_back) {
			closeActivity();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes2.activity_friend_request);
		requestList = (ListView) findViewById(IdRes.activity_friend_request_lv);
		requestsAdapter = new FriendRequestAdapter(this);
		requestList.setAdapter(requestsAdapter);
		findViewById(IdRes.activity_friend_request_back).setOnClickListener(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(BroadcastActions.FRIEND_REQUEST_LIST_CHANGED);
		filter.addAction(BroadcastActions.REQUEST_TO_BE_FRIEND);
		filter.addAction(BroadcastActions.ACCEPT_FRIEND_SUCCESS);
		filter.addAction(BroadcastActions.ACCEPT_FRIEND_FAILED);
		registerReceiver(receiver, filter);
		EventBus.getDefault().register(this);
		handleIntent(getIntent());
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalInfoPrefs.saveBooleanByKey(LayoutContacts.friendRequestRedTipKey, false);
		EventBus.getDefault().unregister(this);
		unregisterReceiver(receiver);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(FriendRequestOperationEvent event) {
		// 15000 ms. If no accept result broadcast cancels the dialog first, the timeout cancels it
		// and shows the unreachable toast.
		showTimedDialog(15000, StringIds.wait, new DTActivity.TimeoutListener() {

			@Override
			public void onTimeout() {
				FriendRequestsActivity.this.cancelPendingDialog();
				Toast.makeText(FriendRequestsActivity.this, StringIds.server_response_unreached, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws from the adapter's current data on each return without reloading it. Reloads
		// happen only on FRIEND_REQUEST_LIST_CHANGED or on accept success.
		requestsAdapter.notifyDataSetChanged();
	}
	
}
