/*
 * Lists the user's numbers and opens the right screen for the number tapped, based on its state.
 * onCreate registers broadcasts and the command listeners, asks the server for the list when
 * connected, and finds views. onResume finishes if the local list is empty, then binds clicks and
 * fills the list from the sorted local data. Broadcasts post to the handler: 3 refreshes the list
 * and 5 enables or disables the new-number button by connectivity. onStart posts 8, which suspends
 * or unsuspends numbers depending on the quota mode.
 */
package me.elrania.app.im.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.analytics.AnalyticsLogger;
import app.core.AppInfo;
import app.core.ChatEventDispatcher;
import app.core.ChatEventListener;
import app.resources.R;
import app.galderia.GaldeRiaDataManager;
import app.galderia.GaldeRiaDialog;
import app.galderia.GaldeRiaNumberManager;
import app.galderia.GaldeRiaUtil;
import app.ui.adapter.GaldeRiaAdapter;
import app.util.BroadcastActions;
import app.util.DialogUtil;
import app.util.ModeConstants;
import app.util.NetworkUtil;

import java.util.ArrayList;

import me.elrania.app.im.datatype.DTGetPrivateNumberListCmd;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.DtUtil;
import me.syvovik.app.im.datatype.DTGetPrivateNumberListResponse;
import me.elrania.app.im.datatype.GaldeRiaItemOfMine;
import me.syvovik.app.im.log.TZLog;

public class GaldeRiaMgrActivity extends DTActivity implements ChatEventListener, View.OnClickListener {
	public static String TAG = GaldeRiaMgrActivity.class.getSimpleName();
	public LinearLayout backLayout;
	public TextView countText;
	public Button newButton;
	public ListView listView;
	public GaldeRiaAdapter adapter;
	/**
	 * Set in onCreate and cleared in onDestroy; used as the context for the update dialog and for
	 * suspending numbers.
	 */
	public DTActivity activity = null;
	
    @Override
    public void onErrorReceived(int commandId, Object command) {
    }

    /**
     * Only command 2051 is handled. Error code 0 is just logged, a nonzero code is also sent to
     * analytics, and a null response is ignored. Views are not refreshed here; that comes from the
     * list broadcasts.
     */
    @Override
    public void onResultReceived(int commandId, Object command) {
		if (commandId == 2051) {
			TZLog.i(TAG, "GET_PRIVATE_NUMBER_LIST...");
			DTGetPrivateNumberListResponse response = (DTGetPrivateNumberListResponse) command;
			if (response != null && response.getErrCode() == 0) {
				TZLog.i(TAG, "GET_PRIVATE_NUMBER_LIST...ok");
			} else if (response != null){
				TZLog.i(TAG, "GET_PRIVATE_NUMBER_LIST...errCode=" + response.getErrCode());
				AnalyticsLogger.getInstance().logEventWithDetails("private_phone", "private_phone_mgr_get_list_error",
						"Error", response.getErrCode());
				AnalyticsLogger.getInstance().logEventWithValue("GaldeRia", "private_phone_mgr_get_list_error", response.getErrCode());
			}
		}
	}

	/**
	 * True only for pay type 7 with port status 2 or 0; for example, pay type 7 with status 1
	 * gives false, so the settings screen opens. The logged AppInfo value has no effect on the
	 * result.
	 */
	public boolean isGvPortInProgress(final GaldeRiaItemOfMine item) {
		TZLog.d(TAG, "enterGVState, isShowedPortSucceed:" + AppInfo.getInstance().isShowedPortSucceed());
		return item.getPayType() == 7
				&& (item.getPortStatus() == 2 || item.getPortStatus() == 0);
	}

	/**
	 * Sends the request only when connected; offline nothing is sent, and the screen shows
	 * whatever local data holds.
	 */
	public void requestPrivateNumberList() {
		// make sure telos is available.
		if (NetworkUtil.isConnected()) {
			DTGetPrivateNumberListCmd cmd = new DTGetPrivateNumberListCmd();
			TpClient.getInstance().GetPrivateNumberList(cmd);
		}
	}
	
	public void findViews() {
		backLayout = (LinearLayout)findViewById(R.id.private_mgr_back);
		countText = (TextView)findViewById(R.id.private_mgr_num_text);
		newButton = (Button)findViewById(R.id.private_mgr_new_btn);
		listView = (ListView)findViewById(R.id.private_mgr_listview);
	}

	public void updateNewButton() {
		if (NetworkUtil.isConnected()) {
			enableNewButton();
		} else {
			disableNewButton();
		}
	}
	
	/**
	 * The count shows as "(3)" for three items. The adapter is created once and afterwards just
	 * given new data, and the item listener is set again on each refresh. A null or empty list
	 * clears the count and hides the list. The new button's visibility depends only on
	 * canBuyMoreNumbers, not on connectivity.
	 */
	public void refreshList() {
		if (listView != null) {
			ArrayList<GaldeRiaItemOfMine> list = GaldeRiaDataManager.getInstance().getSortedLocalList();
			if (list != null && list.size() > 0) {
				countText.setText("(" + list.size() + ")");
				listView.setVisibility(View.VISIBLE);
				if (adapter == null) {
					adapter = new GaldeRiaAdapter(this, list);
					listView.setAdapter(adapter);
				} else {
					adapter.setListData(list);
					adapter.notifyDataSetChanged();
				}
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
						GaldeRiaItemOfMine item = adapter.getItem(position);
						if (item != null) {
							if (!GaldeRiaNumberManager.getInstance().isPayTypeKnown(item)) {
								DialogUtil.showGaldeRiaUpdateDialog(activity, item.getPhoneNumber());
							} else if (item.portouted) {
								Intent intent = new Intent(GaldeRiaMgrActivity.this, GaldeRiaBuyActivity.class);
								intent.putExtra("TypeUI", 14);
								intent.putExtra("GaldeRiaItemOfMine", item);
								startActivity(intent);
							} else if (item.getIsExpire() == 1) {//expired phone number
								int typeUi = GaldeRiaUtil.getUiTypeForExpired(item.getPayType());
								// If no UI type maps to this pay type (0), UI type 12 is used
								// instead.
								if (typeUi == 0) {
									typeUi = 12;
								}
								Intent intent = new Intent(GaldeRiaMgrActivity.this, GaldeRiaBuyActivity.class);
								intent.putExtra("TypeUI", typeUi);
								intent.putExtra("GaldeRiaItemOfMine", item);
								startActivity(intent);
							} else {
								Intent intent;

								TZLog.d(TAG, "getPortStatus:" + item.getPortStatus());
								if (isGvPortInProgress(item)) {
									intent = new Intent(GaldeRiaMgrActivity.this, TransferGVNumberStateActivity.class);
									intent.putExtra("GaldeRiaItemOfMine", item);
									startActivity(intent);
								} else {
									intent = new Intent(GaldeRiaMgrActivity.this, GaldeRiaSettingActivity.class);
									intent.putExtra("position", position);
									intent.putExtra("GaldeRiaItemOfMine", item);
									startActivity(intent);
								}
							}
						}
					}
				});
			} else {
				countText.setText("");
				listView.setVisibility(View.GONE);
			}
			if(GaldeRiaNumberManager.getInstance().canBuyMoreNumbers()) {
				newButton.setVisibility(View.VISIBLE);
			}
			else {
				newButton.setVisibility(View.GONE);
			}
		} else {
			TZLog.e(TAG, "refreshList...mListView == null");
		}
	}

	/**
	 * Removing the listener as well as disabling the button means taps do nothing while offline.
	 */
	public void disableNewButton() {
		if (newButton != null) {
			newButton.setEnabled(false);
			newButton.setOnClickListener(null);
		}
	}
	
	public void enableNewButton() {
		if (newButton != null) {
			newButton.setEnabled(true);
			newButton.setOnClickListener(this);
		}
	}
	
	/**
	 * Runs on every onResume and attaches the new-button listener unconditionally; later
	 * connectivity broadcasts change it through updateNewButton.
	 */
	public void bindView() {
		backLayout.setOnClickListener(this);
		newButton.setOnClickListener(this);
		refreshList();
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.private_mgr_back) {
			finish();
		} else if (id == R.id.private_mgr_new_btn) {
			if (NetworkUtil.checkNetwork(this)) {
				if (GaldeRiaNumberManager.getInstance().isGoogleVoiceActive() && !GaldeRiaNumberManager.getInstance().hasNoTrilNumber()) {
	    			GaldeRiaDialog.showApplyingDialog(this);
	    		} else {
	    			GaldeRiaGetActivity.start(this);
	    		}
			}
		}
	}
	
	public BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Connect and disconnect both post 5, so updateNewButton re-reads the current
			// connection state rather than trusting which action arrived.
			if (intent.getAction().equals(BroadcastActions.ACTION_CONNECTED)) {
				handler.sendEmptyMessage(5);
			} else if (intent.getAction().equals(BroadcastActions.ACTION_DISCONNECTED)) {
				handler.sendEmptyMessage(5);
			} else if (intent.getAction().equals(BroadcastActions.ACTION_PRIVATE_NUMBER_LIST_UPDATED) 
					|| intent.getAction().equals(BroadcastActions.ACTION_PRIVATE_NUMBER_UPDATED) 
					|| intent.getAction().equals(BroadcastActions.ACTION_PRIVATE_NUMBER_STATUS_CHANGED)) {
				TZLog.d(TAG, "onReceive, intent action:" + intent.getAction());
				handler.sendEmptyMessage(3);
			}
		}
	};
	
	public Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 3:
				refreshList();
				break;
			case 5:
				updateNewButton();
				break;
			case 8:
				// Quota mode modeOne unsuspends all numbers; any other mode suspends them through
				// the activity context.
				if (AppInfo.getInstance().getQuota() == ModeConstants.modeOne) {
					TZLog.i(TAG, "bind REFRESH_LIST_AUTOSUSPEND");
					DtUtil.unSuspendAllPrivateNumberWhenBinded();
				} else {
					TZLog.i(TAG, "unbind REFRESH_LIST_AUTOSUSPEND");
					DtUtil.suspendPrivateNumberWhenNotBind(activity);
				}
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_private_phone_mgr);
		AnalyticsLogger.getInstance().logScreenView("private_phone_mgr");
		AnalyticsLogger.getInstance().logEventWithDetails("private_phone", "private_phone_mgr_view", null, 0L);
		AnalyticsLogger.getInstance().logEventWithValue("GaldeRia", "private_phone_mgr_view", 0L);
		// One receiver is registered for five actions, and a single unregisterReceiver in
		// onDestroy removes all of them.
		registerReceiver(receiver, new IntentFilter(BroadcastActions.ACTION_CONNECTED));
		registerReceiver(receiver, new IntentFilter(BroadcastActions.ACTION_DISCONNECTED));
		registerReceiver(receiver, new IntentFilter(BroadcastActions.ACTION_PRIVATE_NUMBER_LIST_UPDATED));
		registerReceiver(receiver, new IntentFilter(BroadcastActions.ACTION_PRIVATE_NUMBER_UPDATED));
		registerReceiver(receiver, new IntentFilter(BroadcastActions.ACTION_PRIVATE_NUMBER_STATUS_CHANGED));
		// Listens for commands 2051 and 2052, though onResultReceived acts only on 2051.
		ChatEventDispatcher.getInstance().registerListener(2051, this);
		ChatEventDispatcher.getInstance().registerListener(2052, this);
		requestPrivateNumberList();
		findViews();
		activity = this;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops pending refresh messages so refreshList does not run after the screen is
		// destroyed.
		handler.removeMessages(3);
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		ChatEventDispatcher.getInstance().unregisterListener(this);
		activity = null;
	}
	
	@Override
	public void onRestart() {
		super.onRestart();
	}

	/**
	 * finish does not return early, so super.onResume and bindView still run even when the empty
	 * list triggers finish.
	 */
	@Override
	public void onResume() {
		if (GaldeRiaDataManager.getInstance().getLocalListSize() == 0) {
			finish();
		}
		
		super.onResume();
		bindView();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// Runs the suspend-or-unsuspend step each time the screen becomes visible.
		handler.sendEmptyMessage(8);
	}
}
