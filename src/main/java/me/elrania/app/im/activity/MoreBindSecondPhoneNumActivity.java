/*
 * Shows the account's main number and its linked second number, and lets the user change the main
 * one, link a second one, or remove or replace the linked one. Remove and replace both go through
 * unregisterSecondPhone, which sends command 526 through TpClient under a 30-second deactivating
 * dialog. The result arrives in onResultReceived, which closes that dialog, updates the stored
 * numbers and, for replace, opens the linking screen. A PHONE_NUMBER_CHANGED broadcast and a
 * successful result both re-render the two number texts. The listener and receiver registered in
 * onCreate are released in onDestroy.
 */
package me.elrania.app.im.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.DeactivateManager;
import app.core.AppInfo;
import app.core.ResponseCallback;
import app.core.ChatEventDispatcher;
import app.util.BroadcastActions;
import app.util.DialogUtil;
import app.util.NetworkUtil;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.dialog2.CustomDialog;

import me.elrania.app.im.datatype.DTUnregisterSecondPhoneNumberCmd;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;

public class MoreBindSecondPhoneNumActivity extends DTActivity implements View.OnClickListener, ResponseCallback {
	
	public static String TAG = "MoreBindSecondPhoneNumActivity";
	public LinearLayout backLayout;
	public RelativeLayout mainLayout;
	public RelativeLayout addLayout;
	public TextView mainPhoneText;
	public TextView addText;
	
	/**
	 * The remove and replace buttons set this just before unregisterSecondPhone, and
	 * onResultReceived reads it to decide whether to open the linking screen after success.
	 */
	public int actionType = TYPE_REMOVE;
	public static int TYPE_REMOVE = 1; 
	public static int TYPE_REPLACE = 2;
	public BroadcastReceiver phoneNumChangeReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			if(BroadcastActions.PHONE_NUMBER_CHANGED.equals(intent.getAction())) {
				refreshPhoneNumbers();
			}
		}
		
	};
	/**
	 * Set in unregisterSecondPhone when the number being removed equals the caller id; on a
	 * successful result it makes the main number become the caller id.
	 */
	public boolean removingMainPhone = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes2.more_first_bind);
		// Routes results for command 526 to onResultReceived; this must be registered before any
		// unregister command is sent.
		ChatEventDispatcher.getInstance().registerListener(526, this);
		registerReceiver(phoneNumChangeReceiver, new IntentFilter(BroadcastActions.PHONE_NUMBER_CHANGED));
		initViews();
		setListeners();
	}
	
	public final void initViews(){
		backLayout = (LinearLayout) findViewById(IdRes.bind_back);
		mainPhoneText = (TextView) findViewById(IdRes.bind_main_phone_tv);
		mainLayout = (RelativeLayout) findViewById(IdRes.bind_first_main_layout);
		addLayout = (RelativeLayout) findViewById(IdRes.bind_first_add_layout);
		addText = (TextView) findViewById(IdRes.bind_first_add_tv);
	}
	
	public final void setListeners(){
		backLayout.setOnClickListener(this);
		mainLayout.setOnClickListener(this);
		addLayout.setOnClickListener(this);
		// Runs after initViews because it writes into mainPhoneText and addText, which are null
		// until found.
		refreshPhoneNumbers();
	}
	
	public void refreshPhoneNumbers(){
		mainPhoneText.setText("+" + AppInfo.getInstance().getVoipNumber());
		// An empty stored second number shows the add prompt; otherwise the number gets a plus
		// sign, so a stored value of 12345 is shown as +12345.
		if("".equals(AppInfo.getInstance().getLastMessage())){
			String string = getString(StringIds.more_bind_first_add);
			addText.setText(string);
		}else{
			addText.setText("+" + AppInfo.getInstance().getLastMessage());
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == IdRes.bind_back) {
			finish();
		}else if(id == IdRes.bind_first_main_layout) {
			String voipNUmStr = AppInfo.getInstance().getVoipNumber();
			// A null or empty main number makes the click do nothing.
			if(voipNUmStr != null && !voipNUmStr.isEmpty()) {
				DialogUtil.showChangeLinkPhoneDialog(this, voipNUmStr, true);
			}
		}else if (id == IdRes.bind_first_add_layout) {
			onAddSecondPhoneClicked();
		}
	}
	
	public final void onAddSecondPhoneClicked(){
		String secondPhone = AppInfo.getInstance().getLastMessage();
		// With no second number linked, the row opens LinkSecondPhoneActivity with TypeLinkPhone 2
		// and closes this screen; otherwise it offers remove, replace or cancel.
		if("".equals(secondPhone)) {
			Bundle extras = new Bundle();
			extras.putInt("TypeLinkPhone", 2);
			Intent intent = new Intent(this,LinkSecondPhoneActivity.class);
			intent.putExtras(extras);
			startActivity(intent);
			finish();
		}else {
			Activity topAct = DTApplication.getInstance().getCurrentActivity();
			// The dialog is built on the current top activity, and it is skipped entirely while
			// the app is in the background or no activity is known.
			if(DTApplication.getInstance().isInBackground() || topAct == null){
				return;
			}
			CustomDialog.createWithNoteAndThreeButtons(topAct, topAct.getResources().getString(StringIds.warning),
					topAct.getResources().getString(StringIds.linkphone_second_bind_warning_remove_text, AppInfo.getInstance().getLastMessage()),
					null, topAct.getResources().getString(StringIds.linkphone_second_bind_warning_remove_btn_remove), 
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							actionType = TYPE_REMOVE;
							unregisterSecondPhone();
						}
					}, topAct.getResources().getString(StringIds.linkphone_second_bind_warning_remove_btn_replace), 
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							actionType = TYPE_REPLACE;
                            unregisterSecondPhone();
						}
					}, topAct.getResources().getString(StringIds.cancel), 
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
		}
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		TZLog.i(TAG, "onDestory...");
		ChatEventDispatcher.getInstance().unregisterListener(this);
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(phoneNumChangeReceiver);
	}

	@Override
	public void onResultReceived(int cmdId, Object resultDesp) {
		// 526: response to the unregister second phone number command
		if (cmdId == 526) {
			cancelPendingDialog();
			// The result is cast to DTRestCallBase; any non-zero error code only dismisses the
			// pending dialog.
			if (((DTRestCallBase) resultDesp).getErrCode() == 0) {	
				String card1Num = AppInfo.getInstance().getVoipNumber();
				AppInfo.getInstance().updateGroupName(card1Num);
				if(removingMainPhone && card1Num != null) {
					AppInfo.getInstance().setCallerId(card1Num);
				}
				
				refreshPhoneNumbers();
				// For replace, the linking screen is opened without the TypeLinkPhone extra, and
				// this screen closes.
				if(actionType == TYPE_REPLACE){
					Intent intent = new Intent(this,LinkSecondPhoneActivity.class);
					startActivity(intent);
					this.finish();
				}
			}
			
		}
	}

	@Override
	public void onErrorReceived(int cmdId, Object resultDesp) {
	}

	public final void unregisterSecondPhone(){
		// Without a network connection, nothing is sent and no dialog is shown.
		if(NetworkUtil.checkNetworkAvailable(this)){
			String secondPhone = AppInfo.getInstance().getLastMessage();
			String card1Num = AppInfo.getInstance().getCallerId();
			
			// the number being removed is the current caller id
            if(secondPhone != null && secondPhone.equals(card1Num)) {
            	removingMainPhone = true;
			}
			
			showDeactivating();
			DTUnregisterSecondPhoneNumberCmd unregisterCmd = new DTUnregisterSecondPhoneNumberCmd();
            // The number to unregister is read from AppInfo again at send time, so it matches what
            // the user was shown unless it changed in between.
            unregisterCmd.wholePhoneNumber = AppInfo.getInstance().getLastMessage();
			TpClient.getInstance().unregisterSecondPhoneNumber(unregisterCmd);
		}
	}
	
	public final void showDeactivating() {
		// The dialog lasts 30000 ms, or 30 seconds. On timeout, the deactivate timeout dialog's
		// positive button calls unregisterSecondPhone again, reusing the actionType that is
		// already set.
		showTimedDialogSimple(30000, StringIds.deactivating,
				new TimeoutListener() {

					@Override
					public void onTimeout() {
						CustomDialog d = DeactivateManager.showDeactivateTimeoutDialog();

						if (d != null) {
							d.getBuilder().getPositiveButtonView().setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									unregisterSecondPhone();
								}
							});
						}
					}
				});
	}
}
