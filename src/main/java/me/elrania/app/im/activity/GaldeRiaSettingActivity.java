/*
 * Shows and edits the settings of one owned number, which arrives as the "GaldeRiaItemOfMine"
 * intent extra. onCreate reads that item, decides whether the suspend toggle is locked, snapshots
 * its flags, looks up the views and then fills them through bindItem. Toggles, the name editor and
 * the sub-screens for forwarding, voicemail, mute and portout all write into the shared phoneItem.
 * Back or the back row calls saveSettingsAndExit, which compares phoneItem with the snapshot and
 * either leaves or sends the item to GaldeRiaNumberManager.updateNumberSetting. It then waits for
 * command 2052 in onResultReceived, which posts to updateHandler to show a toast and leave;
 * broadcasts and EventBus events refresh phoneItem meanwhile.
 */
package me.elrania.app.im.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.analytics.AnalyticsLogger;
import app.core.AppInfo;
import app.core.ChatEventDispatcher;
import app.core.ResponseCallback;
import app.data.setting.GaldeRiaChangedEvent;
import app.dialog2.CustomDialog;
import app.galderia.PortoutManager;
import app.galderia.GaldeRiaNumberManager;
import app.galderia.GaldeRiaDataManager;
import app.galderia.GaldeRiaDbUtil;
import app.galderia.GaldeRiaDialog;
import app.galderia.GaldeRiaUtil;
import app.galderia.VoicemailUtils;
import app.resources.R;
import i.a.a.a.sms.SmsManager;
import app.util.BroadcastActions;
import app.util.DialogUtil;
import app.util.InputValidator;
import app.util.KeyboardUtil;
import app.util.ModeConstants;
import app.util.NameTextUtil;
import app.util.TimeUtils;
import app.util.ToggleButtonStyler;

import org.apache.commons.lang.StringUtils;

import me.elrania.app.im.datatype.DTApplyPortoutNumberResponse;
import me.elrania.app.im.manager.AppConnectionManager;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.util.DTSystemContext;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.elrania.app.im.datatype.GaldeRiaItemOfMine;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.im.core.connect.NetworkMonitor;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the click listener for most rows and, between onStart and onDestroy, as the
 * ResponseCallback registered for command 2052, which carries the result of a settings save.
 */
public class GaldeRiaSettingActivity extends DTActivity implements ResponseCallback, View.OnClickListener{
	public static String TAG = "GaldeRiaSettingActivity";
	
	public LinearLayout backLayout;
	
	public EditText nameEditText;
	public TextView nameText;
	public TextView nameEditView;
	
	public RelativeLayout muteLayout;
	public RelativeLayout forwardDisplayLayout;
	
	public TextView phoneText;
	public TextView phoneChangeView;

	/**最上面一行的标题*/
	public TextView titleView;

	/** suspend条目的容器界面 */
	public LinearLayout suspendLayout;

	/** suspend条目上到期时间显示控件 */
	public TextView suspendExpireDateText;

	/** suspend条目上suspend原因显示控件 */
	public TextView suspendReasonText;

	/** suspend条目上reactive按钮控件 */
	public Button suspendReactiveButton;

	public LinearLayout operateLayout;

	public LinearLayout primaryLayout;
	public ToggleButton primaryToggle;

	public RelativeLayout autoRenewLayout;
	public ToggleButton autoRenewToggle;

	public LinearLayout runningOperatorLayout;
	
	public ToggleButton suspendToggle;
	
	public ToggleButton forwardToggle;
	public LinearLayout forwardPhoneLayout;
	public TextView forwardPhoneText;
	public TextView forwardPhoneEditView;
	public TextView forwardPhoneEmptyView;
	
	public LinearLayout willExpireLayout;
	public TextView willExpireDaysText;
	public TextView willExpireRenewText;
	public TextView unbindTipsText;

	public LinearLayout voiceMailLayout;

	public LinearLayout purchaseLayout;

	public LinearLayout noteLayout;
	public TextView noteTipText;

	public RelativeLayout deleteNumberLayout;

	/** 波特业务布局 */
	public LinearLayout portoutLayout;
	
	// tag to indicate open this view from private phone manager view, 
	// used when this view is closed, return to manager view
	public boolean fromManagerView = false;
	/**
	 * Set by name edits, forward-number results and sub-screen results. When true,
	 * saveSettingsAndExit saves even if the four snapshot flags all still match.
	 */
	public boolean settingUpdated = false;
    /**
     * Read by updateHandler and the wait-dialog timeout so that late callbacks skip toasts,
     * dialogs and finishing once onDestroy has run.
     */
    public int activityStatus = 0; // 0 started, 1 destroyed

	/**
	 * Computed in onCreate before bindViews runs, because bindViews disables suspendToggle when
	 * this is true.
	 */
	public boolean suspendLocked = false; // 挂起号码锁定标记
	
	//from private phone expired dialog
	public boolean fromExpiredDialog = false;
	/**
	 * The name shown at bind time; updateDisplayName saves a name only when it differs from this
	 * value.
	 */
	public String originalName;
	/**
	 * Captured when editing starts and restored if the user confirms an empty name.
	 */
	public String nameBeforeEdit;
	public Activity activity;
    public Resources resources;
	/**
	 * Working copy that every toggle listener mutates directly. The broadcast receiver and the
	 * voicemail and mute results can replace it with a new instance.
	 */
	public GaldeRiaItemOfMine phoneItem;
	public GaldeRiaItemOfMine updatedItem;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TZLog.i(TAG, "onCreate...");
		setContentView(R.layout.activity_private_phone_setting);
        activity = this;
        resources = this.getResources();

		AnalyticsLogger.getInstance().logScreenView("private_phone_mgr");
		AnalyticsLogger.getInstance().logEventWithDetails("private_phone", "private_phone_mgr_setting_view", null, 0L);
        AnalyticsLogger.getInstance().logEventWithValue(
                "GaldeRia",
                "private_phone_mgr_setting_view", 0L);
		// Registered before the intent is checked. onDestroy unregisters it, and onDestroy still
		// runs when onCreate finishes early.
		registerReceiver(itemUpdateReceiver, new IntentFilter(BroadcastActions.PRIVATE_PHONE_CHANGED));
				
		Intent intent = getIntent();
		if(intent != null){
			phoneItem = (GaldeRiaItemOfMine)intent.getSerializableExtra("GaldeRiaItemOfMine");
			intent.getIntExtra("position", 0);
			fromManagerView = intent.getBooleanExtra("FromManagerGetView", false);
			fromExpiredDialog = intent.getBooleanExtra("from_phone_expired_dialog", false);
			if (phoneItem != null) {
				// In this mode, suspendToggle is locked once the number has been held for a day,
				// counting ahead by getUnitType() seconds. For example, with gainTime 20 hours ago
				// and a unit of 14400 s (4 h), laterTime minus gainTime is exactly 24 h, so the
				// toggle locks.
				if (AppInfo.getInstance().getQuota() == ModeConstants.modeTwo) {
					long gainTime = (long) phoneItem.getGainTime();
					// The factor of 1000 turns the unit into milliseconds so it can be added to
					// currentTimeMillis and compared with gainTime.
					long unitType = AppInfo.getInstance().getUnitType() * 1000;
					long now = System.currentTimeMillis();
					long laterTime = now + unitType;
					if (laterTime - gainTime >= 24 * 60 *60 * 1000L) {
						suspendLocked = true;
					}

                    // A number the system suspended by itself also stays locked, whatever its age.
                    if(phoneItem.isSuspendFlag() && phoneItem.mBAutoSuspend) {
                        suspendLocked = true;
                    }
				}
				// The snapshot must be taken before bindItem attaches the listeners that change
				// phoneItem, or isChanged would compare edits with themselves.
				saveOriginalState(phoneItem);
				// bindViews must come before bindItem, because bindItem dereferences every view
				// field that bindViews assigns.
				bindViews();
				bindItem();
				updateCallBlockIcons(phoneItem);
			}else{
				TZLog.e(TAG, "onCreate GaldeRiaItemOfMine == null");
				// Without an item there is nothing to show, so control returns to the manager
				// screen or the activity closes.
				gotoManagerOrFinish();
			}
		}else{
			TZLog.e(TAG, "onCreate intent == null");
			finish();
		}
		// Registration happens even on the paths that have just called finish; onDestroy
		// unregisters it in every case.
		EventBus.getDefault().register(this);
	}

	/**
	 * Only looks up view references and applies the suspend lock; all data binding happens in
	 * bindItem.
	 */
	public final void bindViews() {
		titleView = (TextView) findViewById(R.id.private_setting_title);
		backLayout = (LinearLayout)findViewById(R.id.private_setting_back);

		autoRenewLayout = (RelativeLayout) findViewById(R.id.private_setting_auto_renew_layout);
		autoRenewToggle = (ToggleButton) findViewById(R.id.private_setting_auto_renew_toggle);

		willExpireLayout = (LinearLayout)findViewById(R.id.private_setting_will_expire);
		willExpireDaysText = (TextView)findViewById(R.id.private_setting_will_expire_days);
		willExpireRenewText = (TextView)findViewById(R.id.private_setting_will_expire_renew);
		unbindTipsText = (TextView)findViewById(R.id.private_setting_unbind_user_tips_tv);
		
		// Hidden here; updateRenewLayout later decides whether any expiry banner applies.
		willExpireLayout.setVisibility(View.GONE);

		nameEditText = (EditText)findViewById(R.id.private_setting_name_et);
		nameText = (TextView)findViewById(R.id.private_setting_name_tv);
		nameEditView = (TextView)findViewById(R.id.private_setting_name_edit);
		
		phoneText = (TextView)findViewById(R.id.private_setting_phone);
		phoneChangeView = (TextView) findViewById(R.id.private_setting_phone_change);

		suspendLayout = (LinearLayout) findViewById(R.id.gv_suspend_layout);
		operateLayout = (LinearLayout)findViewById(R.id.private_setting_operate);

		primaryLayout = (LinearLayout) findViewById(R.id.private_setting_primary_layout);
		primaryToggle = (ToggleButton)findViewById(R.id.private_setting_primary_toggle);

		runningOperatorLayout = (LinearLayout)findViewById(R.id.private_setting_runing_operator);
		
		muteLayout = (RelativeLayout) findViewById(R.id.private_setting_mute_layout);
		suspendToggle = (ToggleButton) findViewById(R.id.private_setting_suspend_toggle);
		if (suspendLocked) {
			suspendToggle.setEnabled(false);
		}
		forwardToggle = (ToggleButton) findViewById(R.id.private_setting_forward_toggle);
		forwardPhoneLayout = (LinearLayout)findViewById(R.id.private_setting_forward_phone_layout);
		forwardDisplayLayout = (RelativeLayout)findViewById(R.id.private_setting_forward_display_layout);
		forwardPhoneText = (TextView)findViewById(R.id.private_setting_forward_phone);
		forwardPhoneEditView = (TextView)findViewById(R.id.private_setting_forward_phone_edit);
		forwardPhoneEmptyView = (TextView)findViewById(R.id.private_setting_forward_phone_edit_whennonumber);

		voiceMailLayout = (LinearLayout) findViewById(R.id.private_voice_mail_layout);

		purchaseLayout = (LinearLayout) findViewById(R.id.private_purchase_layout);

		noteLayout = (LinearLayout) findViewById(R.id.private_setting_note_layout);
		noteTipText = (TextView) findViewById(R.id.private_setting_note_tip);

		suspendReasonText = (TextView) findViewById(R.id.gv_suspend_reason);
		suspendExpireDateText = (TextView) findViewById(R.id.gv_suspend_expire_date);
		suspendReactiveButton = (Button) findViewById(R.id.gv_suspend_reactive);

		muteStateIcon = (ImageView) findViewById(R.id.mute_state_icon);
		voiceMailIcon = (ImageView) findViewById(R.id.voice_mail_icon);

		deleteNumberLayout = (RelativeLayout) findViewById(R.id.private_delete_number_layout);

		portoutLayout = (LinearLayout) findViewById(R.id.private_setting_portout_layout);
	}

	public BroadcastReceiver itemUpdateReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && BroadcastActions.PRIVATE_PHONE_CHANGED.equals(intent.getAction())) {
				// The item is reloaded from GaldeRiaNumberManager and the snapshot is retaken, so
				// on-screen edits made before this broadcast stop counting as changes.
				GaldeRiaItemOfMine changedItem = GaldeRiaNumberManager.getInstance().getGoogleVoiceNumber();
				// Only a reload whose phone number equals the number on screen is applied. If
				// either item or number is null, the broadcast is ignored.
				if (changedItem != null && phoneItem != null && changedItem.getPhoneNumber() != null
						&& changedItem.getPhoneNumber().equals(phoneItem.getPhoneNumber())) {
					phoneItem = changedItem;
					saveOriginalState(phoneItem);
					bindItem();
				}
			}
		}
	};
	
	/**
	 * Called again each time the number becomes unsuspended; setting the same listener again just
	 * replaces it.
	 */
	public final void showMuteLayout() {
		muteLayout.setVisibility(View.VISIBLE);
		muteLayout.setOnClickListener(GaldeRiaSettingActivity.this);
	}

	public final void showVoiceMailLayout() {
		voiceMailLayout.setVisibility(View.VISIBLE);
		voiceMailLayout.setOnClickListener(GaldeRiaSettingActivity.this);
	}

	/**
	 * Snapshot of phoneItem flags at bind time, used by isChanged; saveOriginalState refreshes it
	 * after reloads and sub-screen changes.
	 */
	public boolean originalPrimary = false;
	public boolean originalSuspend = false;
	public boolean originalCallForward = false;
	public boolean originalAutoRenew = false;

	/**
	 * Called from onCreate, the broadcast receiver and applyChangedItem. A null item leaves the
	 * previous snapshot in place.
	 */
	public final void saveOriginalState(GaldeRiaItemOfMine phone) {
		if (phone == null) {
			return;
		}

		originalPrimary = phone.primaryFlag;
		originalSuspend = phone.isSuspendFlag();
		originalCallForward = phone.callForwardFlag;
		originalAutoRenew = phone.isAutoRenew();
	}

	/**
	 * Compares phoneItem fields, which the toggle listeners keep in step, with the snapshot. The
	 * toggle states are only logged. Auto-renew is checked, and its analytics event sent, only
	 * when the other three flags are unchanged.
	 */
	public final boolean isChanged() {
		boolean isChanged = false;
		TZLog.d(TAG, "isChanged; isPrimary:" + originalPrimary + "; view:" + primaryToggle.isChecked());
		TZLog.d(TAG, "isChanged; isPrimary:" + originalSuspend + "; view:" + suspendToggle.isChecked());
		TZLog.d(TAG, "isChanged; isPrimary:" + originalCallForward + "; view:" + forwardToggle.isChecked());
		TZLog.d(TAG, "isChanged; isAutoRenew:" + originalAutoRenew + "; view:" + phoneItem.isAutoRenew());

		// Forwarding switched on without any number is reset first. So a user who turns forwarding
		// on, from an original false, but never enters a number produces no change.
		if (phoneItem.callForwardFlag) {
			String fwdNum = phoneItem.getForwardNumber();
			if (null == fwdNum || fwdNum.isEmpty()) {
				phoneItem.callForwardFlag = false;
			}
		}

		if ((phoneItem.primaryFlag != originalPrimary)
				|| (phoneItem.isSuspendFlag() != originalSuspend)
				|| (phoneItem.callForwardFlag!= originalCallForward)) {
			isChanged = true;
		} else {
			if (phoneItem.isAutoRenew() != originalAutoRenew) {
				isChanged = true;
				// Analytics value is 1 when auto-renew is now on and 0 when it is off.
				long isOpen = phoneItem.isAutoRenew() ? 1 : 0;
				AnalyticsLogger.getInstance().logEventWithDetails(
						"private_phone",
						"private_phone_mgr_setting_autorenew",
						"auto_renew", isOpen);
			}
		}

		return isChanged;
	}

	/**
	 * Used by the suspend toggle listener, directly or after its confirm dialog. Hides or restores
	 * the operation rows and stores the flag in phoneItem.
	 */
	public final void applySuspendFlag(boolean isSuspend) {
		updateToggleStyle(suspendToggle, isSuspend);
		updateOperateLayout(isSuspend);
		phoneItem.suspendFlag = isSuspend;

		// if the number is suspended, the number will never be primary
		if (isSuspend && phoneItem.primaryFlag) {
			phoneItem.primaryFlag = false;
		}
	}

	/**
	 * When unsuspended, the forward toggle and forward row are rebuilt from phoneItem, so they
	 * reflect the item's current forward state.
	 */
	public final void updateOperateLayout(boolean isSuspend) {
		if (isSuspend) {
			runningOperatorLayout.setVisibility(View.GONE);
		} else {
			runningOperatorLayout.setVisibility(View.VISIBLE);
			showMuteLayout();
			initForwardToggle();
			refreshForwardLayout();
			showVoiceMailLayout();
		}
	}

	/**
	 * Falls back to the given name when the display name is null or empty; the shown value also
	 * becomes originalName.
	 */
	public final void setDisplayName() {
		TZLog.d(TAG, "setListener...name=" + phoneItem.displayName);
		String displayName = phoneItem.displayName;
		if (displayName == null || "".equals(displayName)) {
			displayName = phoneItem.getGivenName();
		}
		nameText.setText(displayName);
		nameEditText.setText(displayName);
		originalName = displayName;
	}

	/**
	 * 更新号码显示名称
	 */
	public final void updateDisplayName() {
		// Reads the edit field at exit time, whether or not the user pressed Done. Input that is
		// empty after trimming reverts to originalName. For example, "  Work " against an
		// originalName of "Work" trims to equal, so nothing is marked as changed.
		if(nameEditText != null && phoneItem != null){
			String inputName = nameEditText.getText().toString().trim();
			if(inputName.isEmpty()){
				inputName = originalName;
			}
			if(!inputName.equals(originalName)){
				settingUpdated = true;
				phoneItem.displayName = inputName;
			}
		}
	}

	public void updateToggleStyle(ToggleButton toggle, boolean isChecked) {
		ToggleButtonStyler.applyToggleStyle(getResources(), toggle, isChecked);
	}

	/**
	 * Dispatches on view id. Screens opened for a result use request codes 0 (forward number), 12
	 * (voicemail), 13 (mute) and 100 (portout), and onActivityResult handles each one.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.private_setting_back:
			saveSettingsAndExit();
			break;
		// Swaps the label for the edit field and seeds the field with the current label text.
		case R.id.private_setting_name_edit:
			nameBeforeEdit = nameText.getText().toString().trim();
			nameEditView.setVisibility(View.GONE);
			nameText.setVisibility(View.GONE);
			nameEditText.setVisibility(View.VISIBLE);
			nameEditText.setText(nameBeforeEdit);
			nameEditText.setEnabled(true);
			nameEditText.setOnEditorActionListener(editorActionListener);
			nameEditText.setFocusable(true);
			nameEditText.requestFocus();
			nameEditText.setSelection(nameEditText.getText().toString().trim().length());
			// Removing the watcher before adding it stops repeated taps on edit from stacking
			// duplicate watchers.
			nameEditText.removeTextChangedListener(nameTextWatcher);
			nameEditText.addTextChangedListener(nameTextWatcher);
			// Focus and the keyboard are requested again after a delay, because an immediate
			// request can come before the field is ready.
			focusEditTextDelayed(nameEditText);
			break;

		case R.id.private_setting_phone_change:
			GaldeRiaDialog.showChangePhoneNumDialog(this , phoneItem,null);
			break;
		case R.id.private_setting_forward_phone_edit:
			int forwardCountryCode = phoneItem.forwardCountryCode;
			String forwardNumber = phoneItem.getForwardNumber();
			// The same call appears under the empty-number view below. onActivityResult treats
			// request code 0 as a forward-number result carrying "country_code" and "phone_num".
			GaldeRiaForwardNumActivity.start(this, forwardNumber, forwardCountryCode, 0);
			break;
		case R.id.private_setting_forward_phone_edit_whennonumber:
			forwardCountryCode = phoneItem.forwardCountryCode;
			forwardNumber = phoneItem.getForwardNumber();
			GaldeRiaForwardNumActivity.start(this, forwardNumber, forwardCountryCode, 0);
			break;
		case R.id.private_voice_mail_layout:
			Intent voiceIntent = new Intent(GaldeRiaSettingActivity.this,
					GaldeRiaVoiceMailActivity.class);
			voiceIntent.putExtra("GaldeRiaItemOfMine", phoneItem);
			startActivityForResult(voiceIntent, 12);
			break;
		case R.id.private_setting_mute_layout:
			Intent intent = new Intent(GaldeRiaSettingActivity.this,
					GaldeRiaSettingMuteActivity.class);
			intent.putExtra("GaldeRiaItemOfMine", phoneItem);
			startActivityForResult(intent, 13);
			break;
            case R.id.private_purchase_layout:
			TZLog.i(TAG, "keep your phone, click item.");
			// An order price of 0 falls back to the manager's credit price for the dialog text.
			int price = phoneItem.getOrderPrice();
			if (price == 0) {
				price = GaldeRiaNumberManager.getInstance()
						.getBuyWithCreditPrice();
			}

			// Only the yes button continues, opening the buy screen with the
			// TransferGiftToOfficial flag and a UI type derived from the pay type.
			CustomDialog.createWithNoteAndTwoButtons(activity,
					resources.getString(R.string.private_phone_renew_phone_num),
					resources.getString(R.string.private_setting_gift_to_official, price),
					null,
					resources.getString(R.string.no),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							TZLog.i(TAG, "keep your phone, click no.");
							dialog.dismiss();
						}
					},
					resources.getString(R.string.yes),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							//1.确认赠送
							dialog.dismiss();
							TZLog.i(TAG, "keep your phone, click yes.");
							int uiType = GaldeRiaUtil.getUiTypeForExpired(phoneItem.getPayType());
							Intent intentBuy = new Intent(activity,GaldeRiaBuyActivity.class);
							intentBuy.putExtra("GaldeRiaItemOfMine", phoneItem);
							intentBuy.putExtra("TypeUI", uiType);
							intentBuy.putExtra("TransferGiftToOfficial", true);
							activity.startActivity(intentBuy);
						}
					});
			break;
		case R.id.private_delete_number_layout:
			showDeleteConfirmDialog();
			break;
		case R.id.private_setting_portout_layout:
			AnalyticsLogger.getInstance().logEventFull("port_out",
					"click_port_out_entrance", null, 0L);
			// The request code 100 is sent both as an extra and as the result code that
			// onActivityResult uses to copy back the zip code.
			Intent i = new Intent(activity, ApplyPortoutNumberActivity.class);
			i.putExtra("GaldeRiaItemOfMine", phoneItem);
			i.putExtra("requestCode", 100);
			activity.startActivityForResult(i, 100);
			break;
		}
	}

    /**
     * Only the yes button proceeds to deleteNumber; no and dismiss leave everything as it was.
     */
    public final void showDeleteConfirmDialog() {
        TZLog.i(TAG, "showDialogDeleteConfirm");
                CustomDialog.createWithNoteAndTwoButtons(activity,
                        resources.getString(R.string.delete_private_number_deletePhoneNumber_title),
                        resources.getString(R.string.delete_private_number_deletePhoneNumber_text),
                        null,
                        resources.getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //1.确认删除
                                dialog.dismiss();
                                deleteNumber();
                            }
                        },
                        resources.getString(R.string.no),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //2.结束对话框
                                dialog.dismiss();
                            }
                        });
            }

	/**
	 * updateDisplayName runs first so that a name edit sets settingUpdated. isChanged runs second
	 * and may clear callForwardFlag as a side effect before the decision is made.
	 */
	public final void saveSettingsAndExit() {
		// 名称如果没有修改，并且也不存在额外的设置更改，则不调用软交换相关协议
		updateDisplayName();
		boolean settingChanged = isChanged();

		TZLog.d(TAG, "saveGaldeRiaSetting, isUpdateSetting:" + settingUpdated + "; isChanged:" + settingChanged);
		// Nothing to send means the screen leaves at once. The two dialog branches below also
		// leave once OK is pressed, and they discard the edits.
		if (phoneItem == null || (!settingUpdated && !settingChanged)) {
			gotoManagerOrFinish();
		} else if (!NetworkMonitor.Companion.getInstance().isReachable()){
			Dialog dlg = CustomDialog.createWithNoteAndPrimaryButton(this, getResources().getString(R.string.network_no_data_title),
					getResources().getString(R.string.network_no_data_text), null,
					getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							gotoManagerOrFinish();
						}
					});
			if (dlg != null) {
                dlg.setCanceledOnTouchOutside(false);
            }
		} else if(!AppConnectionManager.getInstance().isLogined()) {
			Dialog dlg = CustomDialog.createWithNoteAndPrimaryButton(this, getResources().getString(R.string.network_error_title),
					getResources().getString(R.string.network_error_text), null,
					getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							gotoManagerOrFinish();
						}
					});
			if (dlg != null) {
                dlg.setCanceledOnTouchOutside(false);
            }
		} else {
			// mark to show wait dialog
			showWaitForSave();
			// The wait dialog stays until onResultReceived cancels it for command 2052 or its
			// 30-second timeout fires. The activity does not leave from here.
			GaldeRiaNumberManager.getInstance().updateNumberSetting(phoneItem);
		}
	}

	/**
	 * Handles results from the forward-number (0), voicemail (12), mute (13) and portout (100)
	 * screens opened by this activity.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		TZLog.d(TAG,"resultCode"+resultCode);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				String countryCode = intent.getStringExtra("country_code");
				String phoneNumber = intent.getStringExtra("phone_num");
				TZLog.d(TAG,"country code:"+countryCode);
				TZLog.d(TAG,"phoneNumber:"+phoneNumber);
				// Both extras must be non-empty. countryCode is parsed with Integer.valueOf, so it
				// must be a decimal integer string or a NumberFormatException is thrown.
				if (null != countryCode && !countryCode.isEmpty() && null != phoneNumber && !phoneNumber.isEmpty()) {
					if (phoneItem.forwardCountryCode != Integer.valueOf(countryCode)) {
						settingUpdated = true;
						phoneItem.forwardCountryCode = Integer.valueOf(countryCode);
					}
					if (!phoneNumber.equals(phoneItem.getForwardNumber())) {
						settingUpdated = true;
						phoneItem.forwardNumber = phoneNumber;
					}
					// 一旦转寄号码被收回/设置，需要将显示的国家码加以更新
					if (settingUpdated) {
						phoneItem.forwardDestCode = Integer.valueOf(countryCode);
						refreshForwardLayout();
					}
				}
				break;
			case 12:
			case 13:
				if (phoneItem == null) {
					gotoManagerOrFinish();
				}
				// The returned item only replaces phoneItem through applyChangedItem, and only
				// when voicemail or block settings differ.
				GaldeRiaItemOfMine itemUpdated = (GaldeRiaItemOfMine) intent.getSerializableExtra("GaldeRiaItemOfMine");
				updatedItem = itemUpdated;
				if( updatedItem != null ){
					applyChangedItem(phoneItem, updatedItem);
				}
				break;
			case 100: /** 波特申请返回，同步邮编 */
				GaldeRiaItemOfMine newItem = (GaldeRiaItemOfMine) intent.getSerializableExtra("GaldeRiaItemOfMine");
				if(null != phoneItem && null != newItem) {
					// Only the zip code is copied back from the portout screen; the other portout
					// fields come through onEventMainThread.
					phoneItem.zipCode = newItem.zipCode;
				}
				break;
			}
		} else if (requestCode == 0) {
			// On cancel from the forward-number screen, the toggle is rebuilt from
			// phoneItem.callForwardFlag. If forwarding was switched on with no number, isChanged
			// clears the flag later, at save time.
			initForwardToggle();
		}
	}
	
	/**
	 * Voicemail changes are checked first, and block settings are compared only when voicemail is
	 * unchanged. On any change the returned item replaces phoneItem and the snapshot is retaken.
	 * Earlier toggle edits then no longer count in isChanged, so settingUpdated=true is what
	 * forces the save.
	 */
	public final void applyChangedItem(GaldeRiaItemOfMine originItem,GaldeRiaItemOfMine updatedItem){
		boolean voiceMailChanged = VoicemailUtils.hasVoicemailChanged(originItem, updatedItem);
		boolean muteSettingChanged = false;
		if(!voiceMailChanged){
			muteSettingChanged = GaldeRiaUtil.isBlockSettingChanged(originItem, updatedItem);
		}
		if(voiceMailChanged || muteSettingChanged){
			// A non-zero block setting with handle 1 or 2 forces useVoicemail to 1 before the
			// icons are redrawn.
			if(updatedItem.getCallBlockSetting() != 0
					&& (updatedItem.getCallBlockHandle() == 1
							|| updatedItem.getCallBlockHandle() == 2)){
				updatedItem.useVoicemail = 1;
			}
			phoneItem = updatedItem;
			updateCallBlockIcons(phoneItem);
			saveOriginalState(phoneItem);
			settingUpdated = true;
		}
	}

	/**
	 * Only IME_ACTION_DONE is consumed. It writes only to the views; the name reaches phoneItem
	 * later, when updateDisplayName reads the field at exit.
	 */
	public TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean result = false;
			switch (actionId) {
			case EditorInfo.IME_ACTION_DONE:
				if (nameEditText != null) {
					KeyboardUtil.hideKeyboard(GaldeRiaSettingActivity.this, nameEditText);
					nameEditView.setVisibility(View.VISIBLE);
					String nameStr = nameEditText.getText().toString().trim();
					// An empty confirmed name restores the text captured when editing began.
					if(nameStr.isEmpty()){
						nameEditText.setText(nameBeforeEdit);
						nameText.setText(nameBeforeEdit);
					}else{
						nameEditText.setText(nameStr);
						nameText.setText(nameStr);
					}
					nameEditText.setEnabled(false);
				}
				result = true;
				break;
			default:
				break;
			}
			return result;
		}
	};
	
	@Override
	public void onDestroy() {
        // Set before anything else so that handler messages or dialog timeouts arriving during
        // teardown skip their UI work.
        activityStatus = 1;
        super.onDestroy();
		TZLog.i(TAG, "onDestory...");
		ChatEventDispatcher.getInstance().unregisterListener(this);
		KeyboardUtil.hideKeyboard(this, nameEditText);
        unregisterReceiver(itemUpdateReceiver);

		EventBus.getDefault().unregister(this);
	}

	/**
	 * Copies the portout details into phoneItem only on error code 0. These fields change neither
	 * the snapshot nor settingUpdated.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(DTApplyPortoutNumberResponse response) {
		if (response.getErrCode() == 0) {
			if (null == phoneItem) {
				return;
			}
			phoneItem.subscriberName = response.subscriberName;
			phoneItem.zipCode = response.zipCode;
			phoneItem.accountNumber = response.accountNumber;
			phoneItem.pin = response.pin;
			phoneItem.portoutExpireTime = response.portoutExpireTime;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back is consumed and routed through the save path instead of closing the screen
		// directly.
		case KeyEvent.KEYCODE_BACK:
			saveSettingsAndExit();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// 只刷新转寄号码显示
		refreshForwardLayout();
	}

	@Override
	public void onStart() {
        // Marks the screen active again; the 2052 listener is registered on every start.
        activityStatus = 0;
		super.onStart();
		TZLog.i(TAG, "onStart...");
		ChatEventDispatcher.getInstance().registerListener(2052, this);
	}

	/**
	 * A successful take-back or renewal hides the expiry banner without rebuilding the rest of the
	 * screen.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onTakeBackOrRenewSuccessEvent(GaldeRiaChangedEvent event) {
		if (willExpireLayout != null) {
			willExpireLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResultReceived(int commandId, Object result) {
		switch(commandId) {
		case 2052: // SETTING_PRIVATE_NUMBER
			TZLog.i(TAG, "SETTING_PRIVATE_NUMBER...");
			cancelPendingDialog();
			DTRestCallBase baseResponse = ((DTRestCallBase) result);
			if (baseResponse != null && baseResponse.getErrCode() == 0) {
				// In this mode, a successful save of a suspended number records it as not
				// auto-suspended in both the data manager and the database. onCreate reads that
				// flag to decide whether suspend is locked.
				if (AppInfo.getInstance().getQuota() == ModeConstants.modeTwo) {
					if (phoneItem != null && phoneItem.isSuspendFlag()) {
						// suspend了，算非自动suspend，给保存到数据库里面
						GaldeRiaDataManager.getInstance().updateAutoSuspend(phoneItem.getPhoneNumber(), false);
						GaldeRiaDbUtil.updateAutoSuspend(phoneItem.getPhoneNumber(), false);
					}
				}
				TZLog.d(TAG, "handleEvent, update private phone setting ok, "
							+ "filter setting:" + phoneItem.getFilterSetting());
				// 通知相对应的号码对话框更新显示
				SmsManager.getInstance().notifyGaldeRiaNumberSettingChanged(
						phoneItem.getPhoneNumber(), 
						8,
						phoneItem);

				// The toast and exit are posted to updateHandler so they run on its thread and are
				// gated on activityStatus.
				updateHandler.sendEmptyMessage(2);
			} else {
				TZLog.i(TAG, "SETTING_PRIVATE_NUMBER...err");
				updateHandler.sendEmptyMessage(3);
			}
			break;
		}
	}

	@Override
	public void onErrorReceived(int commandId, Object errResult) {
	}
	
	/**
	 * Created without an explicit Looper during activity construction, so it runs on the main
	 * thread. Messages 2 and 3 show the success or failure toast and leave, but only while
	 * activityStatus is 0.
	 */
	public Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:
                if (activityStatus == 0) {
                    GaldeRiaUtil.showSetupResultToast(DTApplication.getInstance(), true);
                    gotoManagerOrFinish();
                }
				break;
			case 3:
                if (activityStatus == 0) {
                    GaldeRiaUtil.showSetupResultToast(DTApplication.getInstance(), false);
                    gotoManagerOrFinish();
                }
				break;
			}
		}
	};
	
	/**
	 * Skipped once the activity is destroyed. The 30-second timeout shows a network error but does
	 * not close the screen.
	 */
	public final void showWaitForSave() {
        TZLog.d(TAG, "activityStatus:" + activityStatus);
        if (activityStatus == 0) {
            showTimedDialogSimple(30 * 1000, R.string.wait,
                    new TimeoutListener() {
                        @Override
                        public void onTimeout() {
                            if (activityStatus == 0) {
                                DialogUtil.showNetworkHttpErrorDialog();
                            }
                        }
                    });
        }
	}
	
	/**
	 * 注意：回到管理页面是先显示管理页面，然后再finish当前页面
	 * 避免出现回不到manager view 的情况
	 */
	public void gotoManagerOrFinish(){
		// The manager screen is reopened only when this screen came from the manager and not from
		// the expired-number dialog; otherwise it just finishes.
		TZLog.d(TAG, "gotoGaldeRiaMgrViewOrFinish...isFromManagerGetView = " + fromManagerView);
		if(fromManagerView && !fromExpiredDialog){
			startActivity(new Intent(GaldeRiaSettingActivity.this, GaldeRiaMgrActivity.class));
			finish();
		}else{
			finish();
		}
	}

	/**
	 * A null item is only logged. Otherwise a 15-second wait dialog covers the delete request.
	 */
	public final void deleteNumber() {
		TZLog.i(TAG, "handleDeleteNumber");
		if (phoneItem == null) {
			TZLog.e(TAG, "privateNumber instance is null!");
			return;
		}
		showTimedDialogSimple(15*1000, R.string.wait, new TimeoutListener() {
			@Override
			public void onTimeout() {
				// Unchecking fires the suspend listener, and with it applySuspendFlag(false), only
				// if the toggle was checked.
				suspendToggle.setChecked(false);
            }
		});
		
		// The callback goes to onDeleteDone, which cancels the wait dialog and leaves the screen.
		GaldeRiaNumberManager.getInstance().deletePrivateNumber2(phoneItem.getPhoneNumber(), new GaldeRiaNumberManager.DeleteCallback() {
            @Override
            public void onDeleteComplete() {
                onDeleteDone();
            }
        });
	}

	public final void onDeleteDone() {
		cancelPendingDialog();
		gotoManagerOrFinish();
	}

	/**
	 * 等待系统键盘弹出
	 * */
	public void focusEditTextDelayed(final EditText editText) {
		// Posts through updateHandler so the keyboard and focus request run on the main thread 300
		// ms later.
		if (editText != null && updateHandler != null) {
			updateHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					KeyboardUtil.showKeyboard(GaldeRiaSettingActivity.this);
					if (editText != null) {
						editText.requestFocus();
					}
				}
			}, 300);
		}
	}

	public ImageView muteStateIcon;
	public ImageView voiceMailIcon;

	/**
	 * A single instance, so the edit handler can remove it before adding it again.
	 */
	private final NameTextWatcher nameTextWatcher = new NameTextWatcher();

	/**
	 * The voicemail icon shows when useVoicemail is 1. The mute icon uses the reject image for
	 * setting 1 with handle 3, and the silent image for any non-zero setting with handle 2. For
	 * example, setting 2 with handle 3 shows no mute icon.
	 */
	public final void updateCallBlockIcons(GaldeRiaItemOfMine item){
		voiceMailIcon.setVisibility(item.getUseVoicemail()==1?View.VISIBLE:View.GONE);
		muteStateIcon.setVisibility(View.GONE);
		if(item.getCallBlockSetting()==1
				&& item.getCallBlockHandle()==3) {
			muteStateIcon.setVisibility(View.VISIBLE);
			muteStateIcon.setImageResource(R.drawable.icon_phonenumber_rejectcalls);
		}
		if(item.getCallBlockSetting()!=0
				&& item.getCallBlockHandle()==2) {
			muteStateIcon.setVisibility(View.VISIBLE);
			muteStateIcon.setImageResource(R.drawable.icon_phonenumber_silent);
		}
	}

	/**
	 * Also called again by the broadcast receiver, so every listener here is reassigned rather
	 * than added. Renew layout, name and phone come first. The pay-type 7 branch with gvSuspend 1
	 * replaces the operation rows with the suspend panel.
	 */
	public final void bindItem(){
		backLayout.setOnClickListener(this);

		updateRenewLayout();
		setDisplayName();
		nameEditView.setOnClickListener(this);

		phoneText.setText(GaldeRiaUtil.getFormattedNumber(phoneItem));
		TZLog.i(TAG, "setListener, phone paytype:" + phoneItem.getPayType());
		// The change-number action is hidden for pay types 5, 6 and 7 and shown for every other
		// pay type.
		if(phoneItem.getPayType() != 5
				&& phoneItem.getPayType() != 6
				&& phoneItem.getPayType() != 7){
            phoneChangeView.setVisibility(View.VISIBLE);
            phoneChangeView.setOnClickListener(this);
		} else {
			phoneChangeView.setVisibility(View.GONE);
		}
		
        if (phoneItem.getPayType() == 3) {
            purchaseLayout.setVisibility(View.VISIBLE);
            purchaseLayout.setOnClickListener(this);
        } else {
            purchaseLayout.setVisibility(View.GONE);
        }

		updatePrimaryToggle();

		// Sets row visibility for the current suspend state before initSuspendToggle checks the
		// toggle and attaches its listener.
		updateOperateLayout(phoneItem.isSuspendFlag());
		initSuspendToggle();

		// google voice 特殊处理
        if (phoneItem.getPayType() == 7
				&& phoneItem.gvSuspend == 1) {
			// suspend 状态
			titleView.setText(R.string.porting_gv_pending_title);
			willExpireLayout.setVisibility(View.GONE);  // 到期信息不显示
			nameEditView.setVisibility(View.GONE);  // name编辑不显示

			suspendLayout.setVisibility(View.VISIBLE);  // suspend 控件显示
			operateLayout.setVisibility(View.GONE);  // 操作条目不显示

			noteTipText.setText(R.string.gv_number_suspended_reactive_note);

			// init data for suspend
			String reason = String.format(getString(R.string.gv_number_suspended_reason),
					String.format("<font color=\"#ff0000\">%1$s</font>",
							getString(R.string.gv_number_suspended_reason_days)));
			suspendReasonText.setText(Html.fromHtml(reason));

			// expireTime is treated as a timestamp and shown as a short date in the cancellation
			// text.
			String date = TimeUtils.formatDateShort(TimeUtils.toDate((long) phoneItem.expireTime));
			suspendExpireDateText.setText(getString(R.string.gv_number_suspended_canceled, String.format("%s", date)));

			suspendReactiveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					GaldeRiaNumberManager.getInstance().showGvSuspendedReactivateDialog();
				}
			});
		} else {
			titleView.setText(R.string.private_phone_mgr);
			nameEditView.setVisibility(View.VISIBLE);  // name编辑显示

			suspendLayout.setVisibility(View.GONE);  // suspend 控件不显示
			operateLayout.setVisibility(View.VISIBLE);  // 操作条目显示

			int type = GaldeRiaUtil.getGaldeRiaUiType(phoneItem);
			showNoteForType(type);
		}

		updatePortoutVisibility();
	}


	/** 如果能申波特，则设置条目 */
	public final void updatePortoutVisibility() {
		portoutLayout.setVisibility(View.GONE);
		boolean isGv = phoneItem.providerId == 2000;
		boolean isPortoutVisible = PortoutManager.getInstance().canApplyPortout() && isGv
				&& phoneItem.isValid();
		if(isPortoutVisible) {
            boolean isPortoutExpired = GaldeRiaNumberManager.getInstance().isInRenewWindow(phoneItem);
            //续费窗后，过期的号码未填写过波特信息，则不显示波特
            if (isPortoutExpired && (StringUtils.isEmpty(phoneItem.subscriberName)
                    || StringUtils.isEmpty(phoneItem.zipCode))) {
                isPortoutVisible = false;
            }
            if(isPortoutVisible) {
                portoutLayout.setVisibility(View.VISIBLE);
                portoutLayout.setOnClickListener(this);
            }
		}
	}


	/**
	 * Also wires the delete row. The toggle state is set from phoneItem before this call attaches
	 * the new listener.
	 */
	public final void initSuspendToggle() {
		deleteNumberLayout.setOnClickListener(this);
		suspendToggle.setChecked(phoneItem.isSuspendFlag());
		updateToggleStyle(suspendToggle, phoneItem.isSuspendFlag());
		suspendToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, final boolean isSuspend) {
				updateToggleStyle(suspendToggle, isSuspend);
				// Turning suspend on for pay type 7 applies at once; other pay types must confirm
				// first. Cancel or back-out sets the toggle to false, which runs this listener
				// again with false.
				if(isSuspend){
                    if (phoneItem.getPayType() == 7) {
                        applySuspendFlag(isSuspend);
                    } else {
					CustomDialog.createWithNoteAndTwoButtons(activity,
							resources.getString(R.string.delete_private_number_deleteorsuspend_title),
							resources.getString(R.string.delete_private_number_deleteorsuspend_text),
							null,
							resources.getString(R.string.suspend),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									//1.确认挂起
									dialog.dismiss();
									applySuspendFlag(isSuspend);
								}
							},
							resources.getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									//2.结束对话框
									dialog.dismiss();
									suspendToggle.setChecked(false);
								}
							})
							.setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									suspendToggle.setChecked(false);
								}
							});
                    }
				}else{
					applySuspendFlag(isSuspend);
				}
			}
		});
	}

	/**
	 * Builds the note with a highlighted tip. If setSpanOnText returns null, it falls back to an
	 * underlined HTML tip and a row-wide click. Both routes open openRenewOrConditions.
	 */
	public final void showNoteForType(int type) {
		noteLayout.setVisibility(View.VISIBLE);
		String fullString = getString(R.string.private_phone_setting_note);
		String highLight = getString(R.string.private_phone_setting_note_tip);
		String text = String.format(fullString, highLight);
		GaldeRiaItemSpan galdeRiaItemSpan = new  GaldeRiaItemSpan(activity, phoneItem);
		SpannableString spText = GaldeRiaUtil.setSpanOnText(galdeRiaItemSpan,
				text, highLight);
		if (spText == null) {
			String warningString = String.format(fullString, 
					String.format("<font color=\"#008ef0\" style=\"TEXT-DECORATION: underline\">%1$s</font>", highLight));
			noteTipText.setText(Html.fromHtml(warningString));
			noteLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					GaldeRiaDialog.openRenewOrConditions(activity, phoneItem);
				}
			});
		} else {
			noteTipText.setText(spText);
			// A transparent highlight hides the tap colour on the span, and LinkMovementMethod is
			// what makes the ClickableSpan respond.
			noteTipText.setHighlightColor(Color.TRANSPARENT);
			noteTipText.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}

	/**
	 * The row is hidden when the number is already primary or is suspended. Otherwise switching
	 * the toggle writes primaryFlag into phoneItem.
	 */
	public final void updatePrimaryToggle() {
		if(phoneItem.primaryFlag){
			primaryLayout.setVisibility(View.GONE);
		}else{
			if(!phoneItem.isSuspendFlag()){
				primaryLayout.setVisibility(View.VISIBLE);
				primaryToggle.setChecked(phoneItem.primaryFlag);
				updateToggleStyle(primaryToggle, phoneItem.primaryFlag);
				primaryToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, final boolean isPrimary) {
						updateToggleStyle(primaryToggle, isPrimary);
						phoneItem.primaryFlag = isPrimary;
					}
				});
			}else{
				primaryLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Starts with all three banner parts hidden, then branches on pay type. Type 1 warns within a
	 * week only when the balance is below trilGiftBalance. Type 3 warns within a week and shows
	 * the renew link only on low balance. Types 5, 6, and 2 with phone type 1 use a two-week
	 * warning.
	 */
	public final void updateRenewLayout(){
		willExpireLayout.setVisibility(View.GONE);
		autoRenewLayout.setVisibility(View.GONE);
		unbindTipsText.setVisibility(View.GONE);

		GaldeRiaNumberManager priPhoneDao = GaldeRiaNumberManager.getInstance();
		float balance = priPhoneDao.getBalanceInDollars();
		boolean isExpiredInWeek = priPhoneDao.isExpiringWithinOneWeek(phoneItem);
		boolean isExpiredInTwoWeek = priPhoneDao.isExpireWithinTwoWeeks(phoneItem);
		// The renew link always opens the buy screen with UI type 7, whichever branch shows it.
		willExpireRenewText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GaldeRiaUtil.gotoBuyActivity(activity, 7, phoneItem);
			}
		});
		int payType = phoneItem.getPayType();
		if (payType == 1) {
			// The float balance is compared with an int threshold; for example, 0.99 against 1
			// counts as lacking balance.
			boolean isLackBalance = balance < GaldeRiaNumberManager.trilGiftBalance;
			if (isExpiredInWeek && isLackBalance) {
				int days = priPhoneDao.getDaysUntilExpire(phoneItem);
				String unit = "";
				int price = GaldeRiaNumberManager.trilGiftBalance;
				showExpireWarning(unit, days, price);
			}
		} else if (payType == 3) {
			boolean isLackBalance = balance < GaldeRiaNumberManager.defaultLimit;
			if (isExpiredInWeek) {
				int days = priPhoneDao.getDaysUntilExpire(phoneItem);
				String unit = "";
				int price = GaldeRiaNumberManager.defaultLimit;
				showExpireWarning(unit, days, price);
				// showExpireWarning has just made the link visible, so this line decides the final
				// visibility.
				if (isLackBalance) {
					willExpireRenewText.setVisibility(View.VISIBLE);
				} else {
					willExpireRenewText.setVisibility(View.GONE);
				}
			}
		} else if (payType != 5 && payType != 6
				&& (payType != 2 || priPhoneDao.getPhoneTypeForMine(phoneItem) != 1)) {
			if (payType == 2) {
				int phoneType = priPhoneDao.getPhoneTypeForMine(phoneItem);
				if (phoneType == 3 || phoneType == 2 || phoneType == 5 || phoneType == 7 || phoneType == 8
						|| phoneType == 6 || phoneType == 9 || phoneType == 10 || phoneType == 11) {
					boolean isExpiredInBuffer = priPhoneDao.isInRenewWindow(phoneItem);
					if (isExpiredInWeek) {
						showAutoRenewLayout();
						int days = priPhoneDao.getDaysUntilExpire(phoneItem);
						String unit = "";
						int price = phoneItem.getOrderPrice();
						showExpireWarning(unit, days, price);
					} else if (isExpiredInBuffer) {// 展示续费
						showAutoRenewLayout();
						int remaining = priPhoneDao.getRemainingDays(phoneItem);
						int price = phoneItem.getOrderPrice();
						showBufferExpireTip(remaining, price);
					}
				}
			}
		} else {
            boolean isExpiredInBuffer = priPhoneDao.isInRenewWindow(phoneItem);
            if (isExpiredInTwoWeek) {
                showAutoRenewLayout();
                int days = priPhoneDao.getDaysUntilExpire(phoneItem);
                String unit = "";
                int price = phoneItem.getOrderPrice();
                showExpireWarning(unit, days, price);
			} else if (isExpiredInBuffer) {// 展示续费
                showAutoRenewLayout();
                int remaining = priPhoneDao.getRemainingDays(phoneItem);
                int price = phoneItem.getOrderPrice();
                showBufferExpireTip(remaining, price);
            }
		}

		// In this mode, any banner chosen above is overridden: it stays visible but shows only the
		// unbind tip. The tip text depends on whether the number has been held for over a day.
		if(AppInfo.getInstance().getQuota() == ModeConstants.modeTwo){
			willExpireLayout.setVisibility(View.VISIBLE);
			willExpireDaysText.setVisibility(View.GONE);
			willExpireRenewText.setVisibility(View.GONE);
			unbindTipsText.setVisibility(View.VISIBLE);
			unbindTipsText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity,MoreMyAccountActivity.class);
					activity.startActivity(intent);
				}
			});

			boolean isExpired = priPhoneDao.isGainedOverOneDay(phoneItem.getPhoneNumber());
			if (isExpired) {
				String text = getString(R.string.private_setting_unbind_user_tips_after24hour);
				unbindTipsText.setText(Html.fromHtml(text));
			} else {
				String text = getString(R.string.private_setting_unbind_user_tips);
				unbindTipsText.setText(Html.fromHtml(text));
			}
		}
	}

	/**
	 * A remaining count above 1 uses the plural days string; 1 or 0 use one_day. For example, 3
	 * gives a red "3" followed by the days text. Newlines become br tags because Html.fromHtml
	 * does not keep raw newlines.
	 */
	public final void showBufferExpireTip(int remaining, int price) {
		willExpireLayout.setVisibility(View.VISIBLE);
		String day = String.format("<font color=\"#ff0000\">%1$s</font>",
				remaining);
		day += remaining > 1 ? DTApplication.getInstance().getString(R.string.days)
				: DTApplication.getInstance().getString(R.string.one_day);
		String numPrice = price + "";
		String text = activity.getString(R.string.private_phone_setting_expiring_buffer_tip, day, numPrice);
		text = text.replaceAll("\n", "<br>");
		willExpireDaysText.setText(Html.fromHtml(text));
		willExpireRenewText.setText(activity.getString(R.string.take_it_back));
		willExpireRenewText.setVisibility(View.VISIBLE);
		// setFlags replaces every paint flag, so anti-aliasing is set again right after.
		willExpireRenewText.getPaint()
				.setFlags(Paint.UNDERLINE_TEXT_FLAG);
		willExpireRenewText.getPaint()
				.setAntiAlias(true);
	}

	/**
	 * The toggle writes isAutoRenew into phoneItem, and isChanged compares it with the snapshot
	 * when saving.
	 */
	public final void showAutoRenewLayout() {
		TZLog.i(TAG, "showAutoRenewLayout, autoRenew:" + phoneItem.isAutoRenew());
		willExpireLayout.setVisibility(View.VISIBLE);
		autoRenewLayout.setVisibility(View.VISIBLE);
		autoRenewToggle.setChecked(phoneItem.isAutoRenew());
		autoRenewToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				phoneItem.setAutoRenew(isChecked);
				TZLog.i(TAG, "showAutoRenewLayout, click toggle, autoRenew:" + phoneItem.isAutoRenew());
			}
		});
	}

	/**
	 * Every caller in this class passes an empty unit. The price string fills two placeholders in
	 * the warning text.
	 */
	public final void showExpireWarning(String unit, int days, int price) {
		willExpireLayout.setVisibility(View.VISIBLE);
		String day = String.format("<font color=\"#ff0000\">%1$s</font>",
				days);
		day = day
				+ (days > 1 ? DTApplication.getInstance().getString(R.string.days)
				: DTApplication.getInstance().getString(R.string.one_day));
		String numPrice = price + "";
		String text = activity.getString(
				R.string.private_phone_specific_will_expire, unit, day,
				numPrice, numPrice);
		text = text.replaceAll("\n", "<br>");
		willExpireDaysText.setText(Html.fromHtml(text));
		willExpireRenewText.setText(activity.getString(R.string.private_phone_expire_will_expire_renew));
		willExpireRenewText.setVisibility(View.VISIBLE);
		willExpireRenewText.getPaint()
				.setFlags(Paint.UNDERLINE_TEXT_FLAG);
		willExpireRenewText.getPaint()
				.setAntiAlias(true);
	}

	/**
	 * Switching on refreshes the row and opens the forward-number screen with the current number.
	 * Switching off only hides the row, and the stored number stays in phoneItem.
	 */
	public final void initForwardToggle() {
		forwardToggle.setChecked(phoneItem.callForwardFlag);
		updateToggleStyle(forwardToggle, phoneItem.callForwardFlag);
		forwardToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isForward) {
				updateToggleStyle(forwardToggle, isForward);
				phoneItem.callForwardFlag = isForward;
				if(isForward){
					refreshForwardLayout();
					GaldeRiaForwardNumActivity.start(GaldeRiaSettingActivity.this, phoneItem.getForwardNumber(), phoneItem.forwardCountryCode, 0);
					AnalyticsLogger.getInstance()
							.logEventWithDetails("private_phone",
									"private_phone_mgr_setting_forward_enable", null, 0L);
				}else{
					forwardPhoneLayout.setVisibility(View.GONE);
					AnalyticsLogger.getInstance().logEventWithDetails(
							"private_phone",
							"private_phone_mgr_setting_forward_disable", null, 0L);
				}
			}
		});
	}

	/**
	 * Called from onResume, after forward results and from the toggle; it only displays data and
	 * never changes phoneItem.
	 */
	public final void refreshForwardLayout() {
		TZLog.d(TAG,"setForwardPhoneLayoutVisible called=====");
		TZLog.d(TAG,"item details:"+"isForwardFlag :"+ phoneItem.callForwardFlag );
		TZLog.d(TAG,"item details: :" + phoneItem.forwardCountryCode);
		TZLog.d(TAG,"item details: :"+phoneItem.forwardDestCode);
		TZLog.d(TAG,"item details: :"+phoneItem.getForwardNumber());
		TZLog.d(TAG,"item details: :"+"suspend??" + phoneItem.isSuspendFlag() );
		if(phoneItem.callForwardFlag){
			forwardPhoneLayout.setVisibility(View.VISIBLE);
			int displayCountryCode = phoneItem.forwardCountryCode;
			String displayForward = phoneItem.getForwardNumber();
			if(null != displayForward && !displayForward.isEmpty()){
				forwardDisplayLayout.setVisibility(View.VISIBLE);
				forwardPhoneEmptyView.setVisibility(View.GONE);
				// For code 1 the number is formatted and gets a "+1 " prefix unless the device
				// country code is also 1. For another code, a number starting with that code is
				// split: code 44 and "4412345" show as "+44 12345". A number that does not start
				// with its code is shown as "+" plus the raw number.
				if (displayCountryCode == 1) {
					displayForward = InputValidator.formatForDisplay(phoneItem.getForwardNumber());
					if (DTSystemContext.getCountryCode() == 1) {
						forwardPhoneText.setText(displayForward);
					} else {
						forwardPhoneText.setText("+1 " + displayForward);
					}
				} else {
					if (displayForward.startsWith("" + displayCountryCode)) {
						displayForward = displayForward.replaceFirst("" + displayCountryCode, "");
						forwardPhoneText.setText("+" + displayCountryCode + " " + displayForward);
					} else {
						forwardPhoneText.setText("+" + phoneItem.getForwardNumber());
					}
				}
			}else{
				forwardDisplayLayout.setVisibility(View.GONE);
				forwardPhoneEmptyView.setVisibility(View.VISIBLE);
			}
			// Both the edit and empty-number views open the forward-number screen through onClick.
			forwardPhoneEditView.setOnClickListener(this);
			forwardPhoneEmptyView.setOnClickListener(this);
		}else{
			forwardPhoneLayout.setVisibility(View.GONE);
		}
	}
	
	public class NameTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {

		}

		/**
		 * Runs on every change, including the setText from its own dialog. Once the cleaned text
		 * has no special characters, no further dialog appears.
		 */
		@Override
		public void onTextChanged(final CharSequence s, final int start, int before, final int count) {
			if (NameTextUtil.containsSpecialChars(s.toString())) {
				DialogUtil.showGroupNameSpecialCharDialog(activity, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The changed range (start, count) goes to removeSpecialChars, and the
						// cursor then moves to the end of the result.
						String name = NameTextUtil.removeSpecialChars(s.toString(), start, count);
						nameEditText.setText(name);
						nameEditText.setSelection(name.length());
					}
				});
			}
		}
	}

	/**
	 * Keeps the activity and the item it was given at bind time. A later replacement of phoneItem
	 * reaches the span only after showNoteForType runs again.
	 */
	public class GaldeRiaItemSpan extends ClickableSpan {

		public Activity activity;
		public GaldeRiaItemOfMine item;
		public GaldeRiaItemSpan(Activity activity,
				GaldeRiaItemOfMine item) {
			this.activity = activity;
			this.item = item;
		}

		@Override
		public void onClick(View widget) {
			if (null == item) {
				return;
			}
                GaldeRiaDialog.openRenewOrConditions(activity,
                        item);
			}

	}

}
