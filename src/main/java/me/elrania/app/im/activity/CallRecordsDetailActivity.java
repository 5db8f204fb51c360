/*
 * Shows the call-record detail screen for one phone number and wires CallRecordDetailView to
 * contact lookup, block status and call recordings. onCreate reads the intent extras, loads
 * recordings from the database or the server when the screen was opened with recordings, then
 * builds the views and registers a broadcast receiver and an EventBus subscription; onDestroy
 * undoes both. The receiver turns invite results into toasts, handles private-number and
 * block-list changes, and forwards recording updates as RecordingUpdateEvent. onResume rebinds the
 * record and contact each time the screen comes to the front, and the volume keys act on
 * TpClient's volume stream.
 */
package me.elrania.app.im.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.call.recording.CallRecordingDataMgr;
import app.call.recording.CallRecordingMgr;
import app.call.recording.CallRecordingPlayMgr;
import app.core.AppInfo;
import app.core.ContactDataMgr;
import app.main.im.base.events.CallRecordRefreshEvent;
import app.data.setting.EmptyModelF;
import app.data.setting.RecordingUpdateEvent;
import app.galderia.GaldeRiaNumberManager;
import app.galderia.GaldeRiaUtil;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import i.a.a.a.sms.SmsManager;
import app.util.AudioUtility;
import app.util.BroadcastActions;
import app.util.NetworkUtil;

import java.util.ArrayList;

import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.history.CallRecord;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.DtUtil;
import me.elrania.app.im.view.CallRecordDetailView;
import me.syvovik.app.im.datatype.DTCallRecording;
import me.elrania.app.im.call.recording.CallRecordingItem;
import me.elrania.app.im.datatype.GaldeRiaItemOfMine;
import me.syvovik.app.im.log.TZLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CallRecordsDetailActivity  extends DTActivity implements View.OnClickListener {

	public CallRecordDetailView detailView;
	public TextView titleView;
	/**
	 * These fields are copied from the intent extras in onCreate; privateNumber, callType and
	 * thisMonth are only passed on to CallRecordsActivity, while callRecord and missed are bound
	 * to the view in onResume.
	 */
	public String privateNumber;
	public int callType;
	public boolean thisMonth;
 	public CallRecord callRecord;
 	public boolean missed;
 	public boolean hasRecording;
 	
	/**
	 * Read from the "RawPhoneNum" extra; it stays null when the intent has no extras and is then
	 * passed unchanged to the contact lookup and the number formatter.
	 */
	public String  rawPhoneNum = null;
	
	/**
	 * Needs setContentView and the extras read first, since it uses rawPhoneNum and callRecord;
	 * the title shows a fixed string for a known contact and the formatted number otherwise.
	 */
	public final void initViews() {
		detailView = (CallRecordDetailView) findViewById(IdRes.v_record_detail);
		
		View backView = findViewById(IdRes.v_back);
		View changeModeView = findViewById(IdRes.iv_change_mode);
		titleView = (TextView) findViewById(IdRes.tv_title);
		
		backView.setOnClickListener(this);
		changeModeView.setOnClickListener(this);
		
		ContactListItemModel model = ContactDataMgr.getInstance().findContactByPhone(rawPhoneNum);
		if (model != null) {
			titleView.setText(StringIds.record_title);
		} else {
			titleView.setText(DtUtil.getFormatedPhoneNumber(rawPhoneNum));
		}
		detailView.setActivity(this);

		detailView.setSystemContact(model);
		// callRecord can be null when no "CallRecord" extra was sent, in which case the mode
		// switch stays visible.
		if (callRecord != null && callRecord.getCallType() == 2) {
			changeModeView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Runs on PRIVATE_NUMBER_CHANGED: it dismisses the pending dialog, notifies SmsManager with
	 * the item for the view's number (possibly null) and then redraws the block status.
	 */
	public final void setPrivateNumber() {
		TZLog.i("CallRecordsDetailActivity", "SETTING_PRIVATE_NUMBER...ok");
		cancelPendingDialog();
		
		GaldeRiaItemOfMine item = GaldeRiaNumberManager.getInstance().getItemByNumber(detailView.getGaldeRia());
		
		SmsManager.getInstance().notifyGaldeRiaNumberSettingChanged(detailView.getGaldeRia(), 
				8, item);
		
		detailView.refreshBlockStatus();
	}
	
	/**
	 * Registered in onCreate for six actions and unregistered in onDestroy, so it only reacts
	 * while this activity exists.
	 */
	public BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(BroadcastActions.INVITE_USER_SUCCESS.equals(action)) {
				 String successText = context.getResources().getString(StringIds.invite_user_success);
				 Toast.makeText(context, successText, Toast.LENGTH_SHORT).show();
			}else if(BroadcastActions.INVITE_USER_FAILED.equals(action)) {
				 String failedText = context.getResources().getString(StringIds.invite_user_failed);
				 Toast.makeText(context, failedText, Toast.LENGTH_SHORT).show();
			}else if(BroadcastActions.PRIVATE_NUMBER_STATUS.equals(action)) {
				// a status change needs no handling here
			}else if(BroadcastActions.PRIVATE_NUMBER_BLOCK_CHANGED.equals(action)) {
				cancelPendingDialog();
				
				GaldeRiaUtil.showSetupResultToast(CallRecordsDetailActivity.this, false);
				
				GaldeRiaItemOfMine item = GaldeRiaNumberManager.getInstance().getItemByNumber(detailView.getGaldeRia());
				// When no item matches the number or its block list is null, nothing is added.
				if (item != null) {
					// The call id is added to the list when missing, and never
					// twice.
					ArrayList<String> blockList = item.getBlockNumberList();
					if (blockList != null) {
						boolean found = false;
						for (String blockPhone : blockList) {							
							if (blockPhone.equals(callRecord.getCallId())) {
								found = true;
								break;
							}
						}
						if (!found) {
							blockList.add(callRecord.getCallId());
						}
					}
				}
				
			}else if(BroadcastActions.PRIVATE_NUMBER_CHANGED.equals(action)) {
				setPrivateNumber();
			} else if (BroadcastActions.CALL_RECORDING_UPDATED.equals(action)) {
				// Recording updates are ignored unless the screen was opened with "hasRecording".
				if (!hasRecording) {
					return;
				}
				
				// A missing "ItemId" defaults to 0 and posts nothing; an id the data manager
				// doesn't know is still posted with transactionId 0, e.g. item 42 gives
				// RecordingUpdateEvent(42, 0).
				long itemId = intent.getLongExtra("ItemId", 0);
				if (itemId > 0) {
					CallRecordingItem cr = CallRecordingDataMgr.getInstance().getItemById(String.valueOf(itemId));
					long transactionId = 0;
					if (cr != null) {
						transactionId = cr.transactionId;
					}
					EventBus.getDefault().post(new RecordingUpdateEvent(itemId, transactionId));
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if ( id == IdRes.v_back) {
			this.finish();
		} else if (id == IdRes.iv_change_mode) {
			// Sends the same extras on, plus the month the view currently shows, so the list
			// screen opens on that month; this activity is not finished.
			Intent intentCallRecordsActivity = new Intent(this, CallRecordsActivity.class);
			intentCallRecordsActivity.putExtra("RawPhoneNum", rawPhoneNum);
			intentCallRecordsActivity.putExtra("callType", callType);
			intentCallRecordsActivity.putExtra("private_number", privateNumber);
			intentCallRecordsActivity.putExtra("this_month_or_last_month", thisMonth);
			intentCallRecordsActivity.putExtra("QueryMonth", detailView.getCurrentMonth());
			
			startActivity(intentCallRecordsActivity);
		}			
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(LayoutRes2.activity_call_record_detail);
		onActivityChanged(this);

		// Without extras every field keeps its default (null, 0, false), and no recordings are
		// loaded.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			rawPhoneNum = getIntent().getStringExtra("RawPhoneNum");
			
			callType = getIntent().getIntExtra("callType", 0);
			privateNumber = getIntent().getStringExtra("private_number");
			
			thisMonth = getIntent().getBooleanExtra("this_month_or_last_month", true);
			callRecord = (CallRecord) getIntent().getSerializableExtra("CallRecord");
			missed = getIntent().getBooleanExtra("isMissed", false);
			
			hasRecording = bundle.getBoolean("hasRecording");
			if (hasRecording) {
				boolean refresh = false;
				// fetch recordings from the server at most once every five minutes
				long timeCost = System.currentTimeMillis() - AppInfo.getInstance().getSequence();
				refresh = timeCost > 5 * 60 * 1000;
				if (!NetworkUtil.isNetworkAvailable() || !refresh) {
					CallRecordingDataMgr.getInstance().loadFromDb(1);				
				} else {	
					// The time is stamped before the request, so a failed fetch still blocks the
					// next one for five minutes.
					AppInfo.getInstance().setSequence(System.currentTimeMillis());
					TpClient.getInstance().getUserCallRecordings();
				}
			
				// The player is only created on this path, but onDestroy destroys it in every
				// case.
				CallRecordingPlayMgr.getInstance().initPlayer();
			}			
		}
		
		initViews();
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BroadcastActions.INVITE_USER_SUCCESS);
		intentFilter.addAction(BroadcastActions.INVITE_USER_FAILED);
		intentFilter.addAction(BroadcastActions.PRIVATE_NUMBER_STATUS);
		intentFilter.addAction(BroadcastActions.PRIVATE_NUMBER_BLOCK_CHANGED);
		intentFilter.addAction(BroadcastActions.PRIVATE_NUMBER_CHANGED);
		intentFilter.addAction(BroadcastActions.CALL_RECORDING_UPDATED);
		registerReceiver(receiver, intentFilter);
		EventBus.getDefault().register(this);
		// Routes the hardware volume keys to the same stream that onKeyDown adjusts.
		setVolumeControlStream(TpClient.getVolumeMode());
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		if (detailView != null) {
			detailView.release();
		}
		
		CallRecordingPlayMgr.getInstance().destroyPlayer();
		EventBus.getDefault().unregister(this);
		// Posted after unregistering, so only other subscribers receive it.
		EventBus.getDefault().post(new EmptyModelF());
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(CallRecordRefreshEvent event) {
		// Delivered on the main thread, so the list refresh can touch views directly.
		CallRecordingMgr.getInstance().parseRecordingUrl(0L);
		detailView.refreshLists();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Both volume keys are consumed here and show the system volume UI; all other keys go to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			AudioUtility.adjustVolume(TpClient.getVolumeMode(), AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			AudioUtility.adjustVolume(TpClient.getVolumeMode(), AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Repeats the lookup from initViews on every resume, so a contact added or removed
		// elsewhere updates the title and view.
		ContactListItemModel model = ContactDataMgr.getInstance().findContactByPhone(rawPhoneNum);
		if (model != null) {
			titleView.setText(StringIds.record_title);
		} else {
			titleView.setText(DtUtil.getFormatedPhoneNumber(rawPhoneNum));
		}
		detailView.setSystemContact(model);
		detailView.bindCallRecord(callRecord, missed);
		detailView.refreshBlockStatus();
	}
}
