/*
 * Lets the user report a problem with a top-up: they pick one issue reason, type a message and
 * submit, which builds a report in a background task and passes it to
 * ToolsForEmail.sendLogReportEmail. Tapping a reason row goes through onClick to selectReason. For
 * the not-received reason, selectReason asks InteTopupSelectRechargeActivity for a past charge
 * under request code 1, and onActivityResult shows the picked charge through showChargeHistory.
 * The picked charge is kept in chargeModel and read again by the submit task. When the task
 * finishes, finishPending makes onStop close the screen.
 */
package me.elrania.app.im.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import app.activation.ActivationUtil;
import app.billing3.InteTopupManager;
import app.core.AppInfo;
import app.dialog2.CustomDialog;
import app.resources.DrawableRes;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.util.DialogUtil;
import app.util.KeyboardUtil;
import app.util.TextHelper;
import app.util.TimeUtils;
import app.util.ToolsForEmail;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import me.elrania.app.im.datatype.InteTopupChargeModel;
import me.elrania.app.im.datatype.InteTopupProduct;
import me.elrania.app.im.intetopup.InteTopupCustomer;
import me.elrania.app.im.view.AlwaysMarqueeTextView;
import me.syvovik.app.im.log.TZLog;

public class InteTopupFeedbackActivity extends DTActivity implements View.OnClickListener{
	
	public static String TAG = "InteTopupFeedbackActivity";
	/**
	 * Set to this in onCreate and cleared in onDestroy. The handler, the submit task and the
	 * helpers reach the activity through it, so it is null after destroy.
	 */
	public Activity activity;
	
	public View backView;
	public LinearLayout submitLayout;
	public Button submitButton;
	public LinearLayout notReceiverLayout;
	public LinearLayout otherIssuesLayout;
	public LinearLayout whyPendingLayout;
	public LinearLayout notSupportLayout;
	public LinearLayout reportHistoryLayout;
	
	public EditText contentEdit;
	
	public RadioButton notReceiverRadio;
	public RadioButton otherIssuesRadio;
	public RadioButton whyPendingRadio;
	public RadioButton notSupportRadio;
	public RadioButton logRadio;
	
	/**
	 * Issue subject built by submitFeedback just before the task starts. The task passes it as the
	 * last argument to sendLogReportEmail.
	 */
	public String subject;
	
	/**
	 * Set by the submit task when it completes. onStop then finishes the activity, so the screen
	 * closes the next time it is stopped rather than right away.
	 */
	public boolean finishPending = false;
	
	/**
	 * Charge picked in the recharge list. It stays set even when another reason is chosen later,
	 * but the task adds its details only while the not-received reason is checked.
	 */
	public InteTopupChargeModel chargeModel;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes2.activity_inte_topup_feedback);
		activity = this;
		bindViews();
		bindClickListeners();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		activity = null;
	}

	private void bindViews() {
		backView = findViewById(IdRes.feedback_topup_back);
		submitLayout = (LinearLayout)findViewById(IdRes.feedback_topup_submit_layout);
		submitButton = (Button)findViewById(IdRes.feedback_topup_submit);
		notReceiverLayout = (LinearLayout)findViewById(IdRes.feedback_topup_not_receiver_layout);
		otherIssuesLayout = (LinearLayout)findViewById(IdRes.feedback_topup_other_issues_layout);
		whyPendingLayout = (LinearLayout)findViewById(IdRes.feedback_topup_why_pending_layout);
		notSupportLayout = (LinearLayout)findViewById(IdRes.feedback_topup_not_support_layout);
		notReceiverRadio = (RadioButton)findViewById(IdRes.feedback_topup_not_receiver_rb);
		otherIssuesRadio = (RadioButton)findViewById(IdRes.feedback_other_issues_rb);
		whyPendingRadio = (RadioButton)findViewById(IdRes.feedback_topup_why_pending_rb);
		notSupportRadio = (RadioButton)findViewById(IdRes.feedback_topup_not_support_rb);
		reportHistoryLayout = (LinearLayout)findViewById(IdRes.feedback_topup_report_history);
		contentEdit = (EditText)findViewById(IdRes.feedback_topup_content);
		logRadio = (RadioButton)findViewById(IdRes.feedback_topup_log_rb);
	}
	
	/**
	 * Listeners go only on the row layouts and the back, submit and history views. The radio
	 * buttons themselves change only through selectReason.
	 */
	public final void bindClickListeners() {
		backView.setOnClickListener(this);
		submitLayout.setOnClickListener(this);
		notReceiverLayout.setOnClickListener(this);
		otherIssuesLayout.setOnClickListener(this);
		whyPendingLayout.setOnClickListener(this);
		notSupportLayout.setOnClickListener(this);
		reportHistoryLayout.setOnClickListener(this);
		submitButton.setOnClickListener(this);
	}
	
	
	/**
	 * Request code 1 must match the check in onActivityResult. The showReportTip extra makes the
	 * list screen show its tip.
	 */
	public final void openRechargeSelection(){
		Intent i = new Intent(InteTopupFeedbackActivity.this, InteTopupSelectRechargeActivity.class);
		i.putExtra("showReportTip", true);
		startActivityForResult(i, 1);
	}

	/**
	 * Unchecks the four reason radios by hand so that at most one stays checked; logRadio is not
	 * in this group and keeps its own state. Choosing not-received with no charge yet opens the
	 * picker, and with a charge it redraws the card. Any other reason hides the card.
	 */
	public final void selectReason(RadioButton rb) {
		notReceiverRadio.setChecked(false);
		otherIssuesRadio.setChecked(false);
		whyPendingRadio.setChecked(false);
		notSupportRadio.setChecked(false);
		rb.setChecked(true);
		
		if(rb.getId() == IdRes.feedback_topup_not_receiver_rb){
			if(chargeModel == null){
				openRechargeSelection();
			}else {
				showChargeHistory(chargeModel);
			}
		}else {
			reportHistoryLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == IdRes.feedback_topup_back) {
			finish();
		} else if(viewId == IdRes.feedback_topup_submit_layout || viewId == IdRes.feedback_topup_submit){
			submitFeedback();
		} else if (viewId == IdRes.feedback_topup_not_receiver_layout) {
			selectReason(notReceiverRadio);
		} else if(viewId == IdRes.feedback_topup_report_history){
			openRechargeSelection();
		} else if(viewId == IdRes.feedback_topup_why_pending_layout){
			selectReason(whyPendingRadio);
		} else if(viewId == IdRes.feedback_topup_not_support_layout){
			selectReason(notSupportRadio);
		} else if(viewId == IdRes.feedback_topup_other_issues_layout){
			selectReason(otherIssuesRadio);
		}
	}
	
	/**
	 * An empty or whitespace-only message shows a note and stops. If there is text but no reason
	 * is checked, DialogUtil.showFeedbackTypeDialog is shown instead. Reasons are tested in a
	 * fixed order, so the first checked one wins.
	 */
	public final void submitFeedback() {
		String msg = contentEdit.getText().toString().trim();
		if("".equals(msg)){
			CustomDialog.createWithNoteAndPrimaryButton(this, getResources().getString(StringIds.info), getResources().getString(StringIds.feedback_no_content_tip), null, getResources().getString(StringIds.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					contentEdit.requestFocus();
					// Message 0, sent 200 ms after the dialog closes, makes the handler hide the
					// keyboard.
					handler.sendEmptyMessageDelayed(0, 200); 
				}
			});
		} else {
			boolean selected = false;
			int strId = 0;
			if (notSupportRadio.isChecked()) {
				selected = true;
				strId = StringIds.inte_topup_feedback_not_support;
			} else if(notReceiverRadio.isChecked()){
				selected = true;
				strId = StringIds.inte_topup_feedback_not_receiver;
			} else if(whyPendingRadio.isChecked()){
				selected = true;
				strId = StringIds.inte_topup_feedback_why_pending;
			} else if (otherIssuesRadio.isChecked()) {
				selected = true;
				strId = StringIds.inte_topup_feedback_other_issues;
			}
			
			if (selected) {
				// Both strings are read with Locale.US, so the subject does not follow the device
				// language. With send-money text A and issue text B, the subject is "A - B".
				String issueType = getStringInLocale(activity, Locale.US, strId);
				subject = getStringInLocale(activity, Locale.US, StringIds.inte_topup_send_money) + " - " + issueType;
				// The waiting dialog is closed in onPostExecute once the task ends.
				showWaitingDialog(StringIds.wait);
				new FeedbackSubmitTask().execute();
			} else {
				DialogUtil.showFeedbackTypeDialog(activity);
			}
		}
	}
	
	/**
	 * Only message code 0 is acted on; any other code is ignored.
	 */
	public Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			if (msg.what == 0) {
				KeyboardUtil.hideKeyboard(activity);
			}
		}
	};
	
	/**
	 * Reads one string resource under locale l by switching the shared resource configuration,
	 * reading, then restoring a copy of the earlier locale. The copy is taken first because
	 * conf.locale is overwritten. A null l reads in the current locale.
	 */
	public final String getStringInLocale(Activity activity, Locale l, int id) {
		Configuration conf = activity.getResources().getConfiguration();
		Locale savedLocale = new Locale(conf.locale.getLanguage(),
				conf.locale.getCountry(), conf.locale.getVariant());

		if (l != null) {
			conf.locale = l;
			activity.getResources().updateConfiguration(conf, null);
		}

		String value = activity.getResources().getString(id);

		conf.locale = savedLocale;
		activity.getResources().updateConfiguration(conf, null);

		return value;
	}

	public class FeedbackSubmitTask extends AsyncTask<Void, Void, Void> {
		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}
		
		/**
		 * Runs off the main thread. It prepares and prunes logs and zips earlier logs, then builds
		 * the subject and body and hands them to sendLogReportEmail together with whether logRadio
		 * is checked.
		 */
		@Override
		public Void doInBackground(Void... params) {
			KeyboardUtil.prepareLogFiles();
			KeyboardUtil.clearOldLogs();
			// no matter check or not, zip previous logs
			TZLog.zipPreviousLogs(TZLog.getLogDirPath(), false, false);

			Date now = new Date();
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// The account id, a space, then the current time in yyyy-MM-dd HH:mm:ss form.
			String emailSubject = AppInfo.getInstance().getAccountId() + " " + formatter.format(now);

			String emailBody = "";
			String contentBody = contentEdit.getText().toString().trim();

			if (contentBody != null && !contentBody.isEmpty()) {
				try {
					// The trimmed text is URL-encoded as UTF-8 and passed to TextHelper.normalize.
					// The result replaces the body only when it is non-null; otherwise the raw
					// trimmed text is kept, as it also is if encoding throws.
					String text = URLEncoder.encode(contentBody, "UTF-8");
					String translation = TextHelper.normalize(text);
					if (translation != null) {
						contentBody = translation;
					} else {
						TZLog.i(TAG, "not translate");
					}
				} catch (UnsupportedEncodingException e) {
					TZLog.i(TAG, "UnsupportedEncodingException auto translate");
					e.printStackTrace();
				}
			}
			
			String orderInfo = "";
			
			// Order lines are added only for the not-received reason with a picked charge. Each
			// line ends with a newline, and the amount is "$" followed by the product amount, so
			// an amount of 10 reads "$10".
			if(notReceiverRadio.isChecked() && chargeModel != null){
				String rechargeId = chargeModel.transactionId;
				
				String targetPhone = chargeModel.customer.getTargetPhoneNumber();
				
				String date = InteTopupManager.getInstance().formatDate(chargeModel.payTime) + "  " + TimeUtils.formatTimeOfDay(chargeModel.payTime);
				String amount = "$" + chargeModel.getProduct().amount;
				
				orderInfo = "Recharge Id: " + rechargeId + "\n";
				orderInfo = orderInfo + "TargetNumber: " + targetPhone + "\n";
				orderInfo = orderInfo + "Recharge Date: " + date + "\n";
				orderInfo = orderInfo + "Recharge Info: " + amount + "\n";
			}

			// With no order info, the body is just the prefix and the message plus a trailing
			// newline.
			emailBody = "Feedback or issue:" + contentBody + "\n" + orderInfo;
			ToolsForEmail.sendLogReportEmail(activity, emailSubject, emailBody, logRadio.isChecked(), subject);
			
			return null;
		}
		
		@Override
		public void onPostExecute(Void result) {
			super.onPostExecute(result);
			cancelPendingDialog();
			finishPending = true;
		}
		
	}
	
	@Override
	public void onStop() {
		super.onStop();
		if(finishPending){
			this.finish();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A picker closed without a choice returns a non-OK code, so the current charge is kept.
		if(resultCode == RESULT_OK){
			if(requestCode == 1){
				InteTopupChargeModel chargeModel = (InteTopupChargeModel)data.getSerializableExtra("rechargeItem");
				this.chargeModel = chargeModel;
				showChargeHistory(chargeModel);
			}
		}
	}
	
	/**
	 * Does nothing when the charge or its customer is null. Otherwise it clears the history layout
	 * and inflates a single item row, so at most one card is shown.
	 */
	public final void showChargeHistory(InteTopupChargeModel chargeModel){
		if(chargeModel != null && chargeModel.getCustomer() != null){
			reportHistoryLayout.setVisibility(View.VISIBLE);
			reportHistoryLayout.removeAllViews();
			
			View view = LayoutInflater.from(activity).inflate(LayoutRes2.activity_inte_topup_charge_history_item, null);
			//init item view
			ImageView statusIcon = (ImageView)view.findViewById(IdRes.charge_history_status_icon);
			TextView phoneNo = (AlwaysMarqueeTextView)view.findViewById(IdRes.charge_history_phone_number);
			TextView priceInfo = (TextView) view.findViewById(IdRes.charge_history_price);
			TextView dateInfo = (TextView) view.findViewById(IdRes.charge_history_date);
			
			//set text
			InteTopupCustomer customer = chargeModel.getCustomer();
			String prefixPhone = InteTopupManager.removePrefix(customer.getCountryCode(), customer.getTargetPhoneNumber());
			// Numbers with country code "1" go through ActivationUtil.formatUsaPhoneNumber after
			// the prefix is removed. Other codes show the stripped number as it is, as "+" + code
			// + " " + number.
			if ("1".equals(customer.getCountryCode())) {
				phoneNo.setText("+" + customer.getCountryCode() + " " + ActivationUtil.formatUsaPhoneNumber(prefixPhone));
			} else {
				phoneNo.setText("+" + customer.getCountryCode() + " " + prefixPhone);
			}
			InteTopupProduct product = chargeModel.getProduct();
			int status = chargeModel.status;
			// STATUS_COMPLETE shows the ok icon and STATUS_PAYD shows the loading icon. Every
			// other status shows the fail icon.
			if (status == InteTopupChargeModel.STATUS_COMPLETE) {
				statusIcon.setImageResource(DrawableRes.icon_sendmoney_ok);
			} else if (status == InteTopupChargeModel.STATUS_PAYD) {
				statusIcon.setImageResource(DrawableRes.icon_sendmoney_loading);
			} else {
				statusIcon.setImageResource(DrawableRes.icon_sendmoney_fail);
			}
            String amount = InteTopupManager.formatCurrency(product.currencyCode, product.amount, 2);
			priceInfo.setText(InteTopupManager.currencySymbol(product.currencyCode)+" "+amount);
            dateInfo.setText(InteTopupManager.getInstance().formatDate(chargeModel.payTime));
			//set text complete
			
			reportHistoryLayout.addView(view);
		}
	}
}
