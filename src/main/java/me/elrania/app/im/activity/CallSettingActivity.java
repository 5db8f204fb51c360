/*
 * Shows call settings with three toggles and a server-address list, and applies changes straight
 * away. onCreate registers a finish receiver, reads the starting toggle values from the intent and
 * the last chosen server from ConnectConfigStore, then calls initViews before bindListeners,
 * because the listeners use the views it finds. The high-quality toggle writes CallFeatureFlags,
 * while the lossless and direct-connect toggles act only on the current call. Choosing a server,
 * or leaving with a different one selected, disconnects, stores the address and reconnects.
 */
package me.elrania.app.im.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.ui.adapter.ServerListAdapter;
import app.call.CallFeatureFlags;
import app.call.CallManager;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.util.BroadcastActions;
import app.util.ToggleButtonStyler;
import app.cache.connect.ConnectConfigStore;
import app.cache.connect.Connector;

import me.elrania.app.im.call.DTCall;
import me.elrania.app.im.manager.DTApplication;

public class CallSettingActivity extends DTActivity {
	
	public ToggleButton highQualityToggle;
	public ToggleButton losslessToggle;
	public ToggleButton directConnectToggle;
	/**
	 * Set from the intent extras; they only decide the toggles' starting state.
	 */
	public boolean losslessEnabled;
	public boolean directConnectEnabled;
	public LinearLayout callSettingBack;
	
	public ListView serverListView;
	public ServerListAdapter serverAdapter;
	/**
	 * lastServerIp is the address stored when the screen opened, and currentServerIp is the latest
	 * choice; the back handler compares them.
	 */
	public String lastServerIp;
	public String currentServerIp;
	
	public final void initViews() {
		callSettingBack = (LinearLayout)findViewById(IdRes.call_setting_back);
		highQualityToggle = (ToggleButton) findViewById(IdRes.call_setting_high_quality_toggleButton);
		losslessToggle = (ToggleButton) findViewById(IdRes.call_setting_lossless_packet_toggleButton);
		directConnectToggle = (ToggleButton) findViewById(IdRes.call_setting_direct_connection_toggleButton);
		// The checked states are set before bindListeners attaches listeners, so these calls
		// change neither CallFeatureFlags nor the current call. High quality always starts
		// checked, whatever the stored flag.
		highQualityToggle.setChecked(true);
		losslessToggle.setChecked(losslessEnabled);
		directConnectToggle.setChecked(directConnectEnabled);
		updateToggleState(highQualityToggle, true);
		updateToggleState(losslessToggle, losslessEnabled);
		updateToggleState(directConnectToggle, directConnectEnabled);
		

		serverListView = (ListView)findViewById(IdRes.call_setting_server_list);
		serverAdapter = new ServerListAdapter(this);
		serverAdapter.addServer(currentServerIp);
	}
	
	public final void bindListeners() {
		callSettingBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Returns RESULT_OK with an empty intent. Whenever the selection differs from
				// lastServerIp, applyServerIp runs again here, even if a list click has already
				// applied it.
				Intent intent = new Intent();
				CallSettingActivity.this.setResult(RESULT_OK, intent);
				CallSettingActivity.this.finish();
				System.out.println("last serverip:" + lastServerIp);
				System.out.println("after serverip:" + currentServerIp);
				if (!currentServerIp.equals(lastServerIp)) {
					applyServerIp(currentServerIp);
				}
			}
		});
		
		
		highQualityToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				updateToggleState(highQualityToggle, isChecked);
				CallFeatureFlags.setEnabled(isChecked);
			}
		});

		losslessToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				updateToggleState(losslessToggle, isChecked);
				// The toggle is always restyled, but with no active call the choice is not stored
				// anywhere.
				DTCall call = CallManager.getInstance().getCurrentCall();
				if (call == null) {
					return;
				}
				call.setLosslessPacketDelivery(isChecked);
			}
		});
		
		directConnectToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				updateToggleState(directConnectToggle, isChecked);
				DTCall call = CallManager.getInstance().getCurrentCall();
				if (call == null) {
					return;
				}
				call.setDirectConnect(isChecked);
			}
		});
		
		
		serverListView.setAdapter(serverAdapter);
		// Preselects the row whose address matches the stored one.
		serverAdapter.setSelectedPosition(serverAdapter.findPosition(currentServerIp));
		serverListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 1. 设置当前选中的服务器地址
                serverAdapter.setSelectedPosition(position);
                serverAdapter.notifyDataSetChanged();//重新刷新界面

                // 2. 获取用户选择的地址
                TextView textView = (TextView) view.findViewById(IdRes.tv_server_ip);
                // The address is taken from the row's text, not from the adapter's data.
                currentServerIp = textView.getText().toString();

                // 3. 断开旧连接 / 3. 应用新地址（设置新地址并触发重连）
                applyServerIp(currentServerIp);
            }
        });
		
	}
	/**
	 * Disconnects first and stores the new address before reconnectNow is called.
	 */
	public final void applyServerIp(String ip) {
		Connector.INSTANCE.disconnect();
		ConnectConfigStore.INSTANCE.setLastSelectedServerAddr(ip);
        DTApplication.reconnectNow();
	}
	
	/**
	 * Closes the screen on CALL_SETTING_FINISH; it is registered in onCreate and unregistered in
	 * onDestroy.
	 */
	public BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(BroadcastActions.CALL_SETTING_FINISH)) {
				CallSettingActivity.this.finish();
			}
		}
		
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		registerReceiver(finishReceiver, new IntentFilter(BroadcastActions.CALL_SETTING_FINISH));
		setContentView(LayoutRes2.activity_call_setting);
		Intent intent = getIntent();
		losslessEnabled = intent.getBooleanExtra("call_setting_lossless", false);
		directConnectEnabled = intent.getBooleanExtra("call_setting_connection", false);
		
		lastServerIp = ConnectConfigStore.INSTANCE.getLastSelectedServerAddr();
		// Both start equal, so leaving without choosing a server triggers no reconnect.
		currentServerIp = lastServerIp;
		initViews();
		bindListeners();
		
		
	}
	
	/**
	 * Only restyles the button; its checked state is left as it is.
	 */
	public void updateToggleState(ToggleButton button, boolean on) {		
		ToggleButtonStyler.applyToggleStyle(getResources(), button, on);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(finishReceiver);
	}
}
