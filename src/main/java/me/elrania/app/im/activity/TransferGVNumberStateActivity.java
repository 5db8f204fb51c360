/*
 * Shows the porting state of one number that arrives in the "GaldeRiaItemOfMine" extra. The state
 * is pending, complete or failed, picked in onCreate from the item's port status (0, 1 or 2) and
 * switched later by the PORT_GV_NUMBER_COMPLETE and PORT_GV_NUMBER_FAIL broadcasts. Each state
 * inflates its own layout through TabSwitcher, records it in layoutMap, and then looks up that
 * layout's views and routes their clicks to onClick. The activity registers itself with the
 * TransferGVManager singleton as listener and current activity, and undoes this together with the
 * receiver in onDestroy. Cancel and give-up go through confirmation dialogs, and most button
 * actions log an analytics event.
 */
package me.elrania.app.im.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.analytics.AnalyticsLogger;
import app.core.AppInfo;
import app.core.TransferGVListener;
import app.core.TransferGVManager;
import app.util.BroadcastActions;
import app.util.KeyboardUtil;
import app.util.TabSwitcher;
import app.resources.ColorRes;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.galderia.GaldeRiaNumberManager;
import app.dialog2.CustomDialog;

import java.util.HashMap;
import java.util.Map;

import me.elrania.app.im.util.DtUtil;
import me.elrania.app.im.datatype.GaldeRiaItemOfMine;
import me.syvovik.app.im.log.TZLog;

public class TransferGVNumberStateActivity extends DTActivity implements OnClickListener, TransferGVListener {
	/**
	 * Passed to TabSwitcher.pushLayout along with each state layout. It is created if needed and
	 * cleared in onCreate before the first state is shown.
	 */
	public Map<Integer, LinearLayout> layoutMap;
	public LinearLayout stateLayout;
	public LinearLayout backLayout;
	public GaldeRiaItemOfMine galdeRiaItem;

	public TextView numberText;
	public TextView waitingTimeText;
	public TextView instructionText;

	public Button cancelRequestButton;

	public TextView failReasonView;
	public Button retryButton;
	public Button giveUpButton;

	/**
	 * The raw number, used for the cancel request and the retry extra. phoneNumberOfDisplay is the
	 * formatted form shown in the number text views.
	 */
	public String phoneNumber;
	public String phoneNumberOfDisplay;
	/**
	 * Set to this in onCreate and set to null in onDestroy. Both dialogs use it for their context
	 * and their strings.
	 */
	public Activity hostActivity;
	/**
	 * Only one dialog is tracked at a time, and each show method dismisses the current one before
	 * it creates a new one.
	 */
	public Dialog dialog;

	public BroadcastReceiver portStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			TZLog.d("TransferGVNumberStateActivity", "onReceive:" + intent.getAction());
			// One receiver serves both port actions, and any other action is ignored.
			if (intent != null) {
				if (BroadcastActions.PORT_GV_NUMBER_FAIL.equals(intent.getAction())) {
					showPortFailed(TransferGVNumberStateActivity.this);
				} else if(BroadcastActions.PORT_GV_NUMBER_COMPLETE.equals(intent.getAction())){
					showPortComplete(TransferGVNumberStateActivity.this);
				}
			}
		}
	};

	/**
	 * Static bridges that let the receiver, the span and the touch and dialog listeners reach this
	 * activity's members.
	 */
	public static void showPortFailed(TransferGVNumberStateActivity activity) {
		activity.showPortFailedState();
	}

	public static void showPortComplete(TransferGVNumberStateActivity activity) {
		activity.showPortCompleteState();
	}

	public static TextView getInstructionText(TransferGVNumberStateActivity activity) {
		return activity.instructionText;
	}

	public static String getPhoneNumber(TransferGVNumberStateActivity activity) {
		return activity.phoneNumber;
	}

	// Returns null when the link text is not part of the text.
	public static SpannableString createLinkSpan(ClickableSpan span, String text, String linkText) {
		SpannableString spannableString;
		if (text.contains(linkText)) {
			spannableString = new SpannableString(text);
			// Only the first occurrence of linkText is spanned. For text "Tap here now" and
			// linkText "here", start is 4 and the span covers [4, 8).
			int start = text.indexOf(linkText);
			spannableString.setSpan(span, start, linkText.length() + start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			spannableString = null;
		}
		return spannableString;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(LayoutRes2.transfer_gv_number_state);
		this.hostActivity = this;
		// The same receiver is registered twice, with one filter per action. The single
		// unregisterReceiver call in onDestroy removes both registrations.
		this.registerReceiver(this.portStateReceiver, new IntentFilter(
				BroadcastActions.PORT_GV_NUMBER_COMPLETE));
		this.registerReceiver(this.portStateReceiver, new IntentFilter(
				BroadcastActions.PORT_GV_NUMBER_FAIL));
		if (layoutMap == null) {
			layoutMap = new HashMap<>();
		}
		layoutMap.clear();
		Intent it = this.getIntent();
		if (it != null) {
			GaldeRiaItemOfMine extra = (GaldeRiaItemOfMine) it
					.getSerializableExtra("GaldeRiaItemOfMine");
			galdeRiaItem = extra;
		}
		// Without an item there is nothing to show, so the activity finishes. A status other than
		// 0, 1 or 2 shows no state layout at all.
		if (galdeRiaItem != null) {
			phoneNumber = galdeRiaItem.getPhoneNumber();
			phoneNumberOfDisplay = DtUtil.getFormatedGaldeRiaNumber(galdeRiaItem.getPhoneNumber());
			String displayName = galdeRiaItem.displayName;
			if(galdeRiaItem.getPortStatus()== 0){
				showPortPendingState();
			}else if(galdeRiaItem.getPortStatus()== 1){
				showPortCompleteState();
			}else if(galdeRiaItem.getPortStatus()== 2){
				showPortFailedState();
			}
		} else {
			this.finish();
		}
		// This runs even when the activity is finishing early, and onDestroy removes the listener
		// and clears the activity again.
		TransferGVManager.getInstance().addListener(this);
		TransferGVManager.getInstance().setActivity(this);
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.hostActivity = null;
        unregisterReceiver(this.portStateReceiver);
        TransferGVManager.getInstance().removeListener(this);
        TransferGVManager.getInstance().clearActivity(this);
        KeyboardUtil.hideSoftInput(this);
    }

	public final void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Returns a SpannableString whose link part opens the unlock instructions, or the plain String
	 * when the link text does not occur in the message. The return type is Object, so
	 * showPortFailedState tells the two cases apart with instanceof.
	 */
	public final Object createFailReasonText() {
		String originString = getResources().getString(
				StringIds.porting_gv_fail_reason1);
		String linkString = getResources().getString(
				StringIds.porting_gv_fail_reason1_link);
		ClickableSpan span = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				onUnlockLinkClicked(TransferGVNumberStateActivity.this);
			}
		};
		SpannableString spannableString = createLinkSpan(span, originString, linkString);
		if (spannableString != null) {
			return spannableString;
		} else {
			return originString;
		}
	}

	public static void onUnlockLinkClicked(TransferGVNumberStateActivity activity) {
		activity.openUnlockInstructions();
	}

	/**
	 * Opens the unlock instructions page in WebViewActivity, using a fixed address and the
	 * transfer_gv_unlock_instruction title resource.
	 */
	public final void openUnlockInstructions() {
		String url = "https://support.google.com/voice/answer/1316844?ref_topic=1708124";
		int resId = StringIds.transfer_gv_unlock_instruction;
		openWebPage(resId, url);
	}

	/**
	 * The title goes in as a resource id under "Title" and the page under "URL", both in one
	 * Bundle of extras.
	 */
	public final void openWebPage(int resId,String url) {
		Bundle b = new Bundle();
		b.putInt("Title", resId);
		b.putString("URL", url);
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtras(b);
		startActivity(intent);
	}

	/**
	 * Each show*State method first inflates its layout into the container with the given id and
	 * pushes it to layoutMap, and only then binds views, so the later findViewById calls depend on
	 * that inflation. Showing this state also marks the port as succeeded in AppInfo, both from
	 * onCreate for status 1 and from the complete broadcast.
	 */
	public final void showPortCompleteState() {
		TabSwitcher.inflateIntoGroup(this, IdRes.transfer_gv_number_complete, LayoutRes2.activity_porting_gv_number_complete);
		stateLayout = (LinearLayout) this.findViewById(IdRes.transfer_gv_number_complete);
		TabSwitcher.pushLayout(layoutMap, stateLayout);
		AppInfo.getInstance().setPortSucceeded(true);
		numberText = (TextView) this
				.findViewById(IdRes.porting_gv_complete_number);
		numberText.setText(phoneNumberOfDisplay);
		Button configureButton = (Button) this
				.findViewById(IdRes.porting_gv_complete_configure);
		configureButton.setOnClickListener(this);
	}

	public final void showPortFailedState() {
		TabSwitcher.inflateIntoGroup(this, IdRes.transfer_gv_number_fail, LayoutRes2.activity_porting_gv_number_fail);
		stateLayout = (LinearLayout) this.findViewById(IdRes.transfer_gv_number_fail);
		TabSwitcher.pushLayout(layoutMap, stateLayout);
		backLayout = (LinearLayout) this.findViewById(IdRes.porting_gv_fail_back);
		numberText = (TextView) this.findViewById(IdRes.porting_gv_fail_number);
		numberText.setText(phoneNumberOfDisplay);
		failReasonView = (TextView) this
				.findViewById(IdRes.porting_gv_fail_reason1);
		Object failReasonText = createFailReasonText();
		if (failReasonText instanceof SpannableString) {
			failReasonView.setText((SpannableString) failReasonText);
		} else {
			failReasonView.setText((String) failReasonText);
		}
		// LinkMovementMethod makes the ClickableSpan react to taps, and the transparent highlight
		// stops the pressed link from being drawn with a selection color.
		failReasonView.setHighlightColor(Color.TRANSPARENT);
		failReasonView.setMovementMethod(LinkMovementMethod.getInstance());
		retryButton = (Button) this
				.findViewById(IdRes.porting_gv_fail_retry);
		giveUpButton = (Button) this
				.findViewById(IdRes.porting_gv_fail_give_up);
		// Must come after the lookups above, because it binds backLayout, retryButton and
		// giveUpButton from the fail layout.
		setFailClickListeners();
	}

	public final void showPortPendingState() {
		TabSwitcher.inflateIntoGroup(this, IdRes.transfer_gv_number_pending, LayoutRes2.activity_porting_gv_number_pending);
		stateLayout = (LinearLayout) this.findViewById(IdRes.transfer_gv_number_pending);
		TabSwitcher.pushLayout(layoutMap, stateLayout);
		backLayout = (LinearLayout) this
				.findViewById(IdRes.porting_gv_pending_back);
		numberText = (TextView) this
				.findViewById(IdRes.porting_gv_pending_number);
		waitingTimeText = (TextView) this
				.findViewById(IdRes.porting_gv_pending_waiting_time);
		instructionText = (TextView) this
				.findViewById(IdRes.porting_gv_pending_instruction);
		// setFlags replaces all paint flags with underline alone, so anti-aliasing is switched
		// back on right after.
		instructionText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		instructionText.getPaint().setAntiAlias(true);
		cancelRequestButton = (Button) this
				.findViewById(IdRes.porting_gv_pending_cancel_request);
		numberText.setText(phoneNumberOfDisplay);
		// The 10-60 range is a fixed literal, and only the unit word comes from resources.
		waitingTimeText.setText("10-60 "
				+ getResources().getString(StringIds.porting_gv_pending_minutes));
		setPendingClickListeners();
	}

	public final void setFailClickListeners() {
		backLayout.setOnClickListener(this);
		retryButton.setOnClickListener(this);
		giveUpButton.setOnClickListener(this);
	}

	public final void setPendingClickListeners() {
		cancelRequestButton.setOnClickListener(this);
		backLayout.setOnClickListener(this);
		// Makes the instruction text act as a link: it turns black while pressed and light blue on
		// release, and the release also opens the unlock instructions. Returning true consumes
		// each touch event on this view.
		instructionText.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					getInstructionText(TransferGVNumberStateActivity.this)
							.setTextColor(getResources().getColor(
									ColorRes.black));
					break;
				case MotionEvent.ACTION_UP:
					getInstructionText(TransferGVNumberStateActivity.this)
							.setTextColor(getResources().getColor(
									ColorRes.blue_light));
					onUnlockLinkClicked(TransferGVNumberStateActivity.this);
					break;
				}
				return true;
			}
		});
	}

	/**
	 * Yes logs the event and asks TransferGVManager to cancel the port-in for the raw number. The
	 * outcome comes back later through onCancelResult, which finishes the screen on success. No
	 * only logs.
	 */
	public final void showCancelPortDialog() {	
		dismissDialog();
		dialog = CustomDialog.createWithNoteAndTwoButtons(
				hostActivity,
				hostActivity.getResources().getString(
						StringIds.gv_number_cancel_portin_number_dialog_title),
				hostActivity.getResources().getString(
						StringIds.gv_number_cancel_portin_number_dialog_message),
				null,
				hostActivity.getResources().getString(
						StringIds.yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						AnalyticsLogger.getInstance().logEventWithDetails(
								"google_voice_number",
								"google_voice_number_port_gv_pending_cancel_ok",
								null, 0L);
						TransferGVManager.getInstance().cancelPortIn(getPhoneNumber(TransferGVNumberStateActivity.this));
					}
				},
				hostActivity.getResources().getString(
						StringIds.no),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						AnalyticsLogger
								.getInstance()
								.logEventWithDetails(
										"google_voice_number",
										"google_voice_number_port_gv_pending_cancel_cancel",
										null, 0L);
					}
				});		
	}

	/**
	 * Uses the same title and message strings as the cancel dialog. Yes clears the stored port
	 * state through TransferGVManager and closes this screen, while No only logs.
	 */
	public final void showGiveUpDialog() {
		dismissDialog();
		dialog = CustomDialog.createWithNoteAndTwoButtons(
				hostActivity,
				hostActivity.getResources().getString(
						StringIds.gv_number_cancel_portin_number_dialog_title),
				hostActivity.getResources().getString(
						StringIds.gv_number_cancel_portin_number_dialog_message),
				null,
				hostActivity.getResources().getString(
						StringIds.yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						AnalyticsLogger.getInstance().logEventWithDetails(
								"google_voice_number",
								"google_voice_number_port_gv_fail_giveup_ok",
								null, 0L);
						TransferGVManager.getInstance().clearPortState();
						TransferGVNumberStateActivity.this.finish();
					}
				},
				hostActivity.getResources().getString(
						StringIds.no),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						AnalyticsLogger
								.getInstance()
								.logEventWithDetails(
										"google_voice_number",
										"google_voice_number_port_gv_fail_giveup_cancel",
										null, 0L);
					}
				});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Any of the back views closes the screen without logging.
		if (id == IdRes.gv_transfer_confirm_back || id == IdRes.porting_gv_fail_back || id == IdRes.porting_gv_pending_back) {
			this.finish();
		} else if (id == IdRes.porting_gv_pending_cancel_request) {
			AnalyticsLogger.getInstance().logEventWithDetails(
					"google_voice_number",
					"google_voice_number_port_gv_pending_cancel", null, 0L);
			showCancelPortDialog();
		} else if (id == IdRes.porting_gv_complete_configure) {
			AnalyticsLogger.getInstance().logEventWithDetails(
					"google_voice_number",
					"google_voice_number_port_gv_ok_configure", null,
					0L);
			// Passes the same item on to the settings screen and finishes, so pressing back there
			// does not return to this state screen.
			Intent intent = new Intent(this,
					GaldeRiaSettingActivity.class);
			intent.putExtra("GaldeRiaItemOfMine", galdeRiaItem);
			startActivity(intent);
			finish();
		} else if (id == IdRes.porting_gv_fail_retry) {
			AnalyticsLogger.getInstance().logEventWithDetails(
					"google_voice_number",
					"google_voice_number_port_gv_fail_retry", null, 0L);
			// Retry restarts the transfer flow with the raw number under "retryGVNumber" and
			// closes this screen.
			Intent retryIntent = new Intent(this, TransferGVNumberActivity.class);
			retryIntent.putExtra("retryGVNumber", phoneNumber);
			startActivity(retryIntent);	
			finish();
		} else if (id == IdRes.porting_gv_fail_give_up) {
			AnalyticsLogger.getInstance().logEventWithDetails(
					"google_voice_number",
					"google_voice_number_port_gv_fail_giveup", null, 0L);
			showGiveUpDialog();
		} else if (id == IdRes.gv_suspend_reactive) {
			GaldeRiaNumberManager.getInstance().showGvSuspendedReactivateDialog();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes directly and consumes the event instead of using the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onCheckResult(boolean canTransfer) {
		
	}

	@Override
	public void onPortResult(boolean result) {
		TZLog.i("TransferGVNumberStateActivity", "onPortGoogleVoiceNumber");
		// Only a successful port result closes the screen, and a failed result leaves the current
		// state on screen.
		if(result){
			finish();
		}
	}

	@Override
	public void onCancelResult(boolean result) {
		// A successful cancel closes the pending screen. A failed cancel keeps the screen and only
		// logs the failure.
		if(result){
			TZLog.i("TransferGVNumberStateActivity", "onCancelPortGoogleVoiceNumber, cancel succeed");
			AnalyticsLogger
					.getInstance()
					.logEventWithDetails(
							"google_voice_number",
							"google_voice_number_port_gv_pending_cancel_cancel_complete",
							null, 0L);
			finish();
		}else{
			AnalyticsLogger
			.getInstance()
			.logEventWithDetails(
					"google_voice_number",
					"google_voice_number_port_gv_pending_cancel_cancel_fail",
					null, 0L);
		}
	}
}
