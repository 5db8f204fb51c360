/*
 * Collects a feedback message with a chosen type and an optional log attachment, then sends it
 * from a background task. onCreate loads two parallel string arrays, one shown in the type picker
 * and one holding the names used for the email, and starts a thread that may insert a
 * delete-calling-plan entry into both. Picking a type in showTypeDialog records the label and
 * email name at the same index and lets openFeedbackType route to another screen or back to the
 * text field. Submitting runs ordered checks in submitFeedback before SendFeedbackTask builds and
 * sends the report; once it completes, the next onStop closes the activity.
 */
package me.elrania.app.im.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import app.call.quality.CallQualityStatisticMgr;
import app.core.AppInfo;
import app.dialog2.CustomDialog;
import app.phone.model.EmptyPhoneItemTag;
import app.telos.plan.PlanDao;
import app.galderia.GaldeRiaDataManager;
import app.resources.ArrayResIds;
import app.resources.ColorRes;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.settings.AppConstants;
import app.util.DialogUtil;
import app.util.KeyboardUtil;
import app.util.TextHelper;
import app.util.ToolsForEmail;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.elrania.app.im.manager.DTApplication;
import me.telos.app.im.module.phone.FeedBackDeleteCallingPlanActivity;
import me.syvovik.app.im.log.TZLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FeedbackForMoreActivity extends DTActivity implements View.OnClickListener {

	private View backButton;
	private Button submitButton;
	private EditText contentEdit;
	private TextView typeText;
	private RadioButton logCheck;
	private Activity activity;
	private String[] typeOptions;
	private String[] emailOptions;
	private Dialog typeDialog;
	/**
	 * Position of the picked entry in typeOptions and emailOptions; stays -1 until the user picks
	 * a type.
	 */
	private int selectedIndex = -1;
	/**
	 * Set when SendFeedbackTask finishes; onStop then finishes the activity.
	 */
	private boolean isReaded = false;

	private boolean hasCallingPlan = false;
	/**
	 * Entry from emailOptions at the picked index; it is what the email receives and what the
	 * submit button compares against.
	 */
	private String selectedTypeName = "";

	/**
	 * Returns a copy of origin with eigenvalue placed just before its last element, e.g. [A, B, C]
	 * with X gives [A, B, X, C]. Arrays of length 0 or 1 come back with the same content, since
	 * the insert needs at least two elements.
	 */
	private String[] insertOption(String[] origin, String eigenvalue) {
		List<String> optionsList = new ArrayList<String>();
		for (int i = 0; i < origin.length; i++) {
			optionsList.add(origin[i]);
		}

		// Insert the extra option right before the last one
		if ((origin.length - 1) > 0) {
			optionsList.add(origin.length - 1, eigenvalue);
		}

		return (String[]) optionsList.toArray(new String[optionsList.size()]);
	}

	private void loadCallingPlanOptions() {
		new Thread() {

			@Override
			public void run() {
				// Both arrays get the same string inserted at the same relative spot while the
				// class lock is held, so the dialog can read typeOptions[which] and
				// emailOptions[which] as a pair.
				synchronized (FeedbackForMoreActivity.class) {
					if (PlanDao.hasPlanForPhoneNumbers(GaldeRiaDataManager.getInstance().getSortedLocalList())) {
						typeOptions = insertOption(typeOptions, getResources().getString(StringIds.delete_calling_plan));
						emailOptions = insertOption(emailOptions, getResources().getString(StringIds.delete_calling_plan));
						// hasCallingPlan decides the index 18 branch in openFeedbackType.
						hasCallingPlan = true;
					}
				}
			}
		}.start();
	}

	private void showTypeDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(getResources().getString(StringIds.more_feedback_type));
		builder.setSingleChoiceItems(typeOptions, selectedIndex, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				typeText.setText(typeOptions[which]);
				selectedTypeName = emailOptions[which];

				// Once a type is chosen, submit becomes clickable and its text turns white.
				submitButton.setClickable(true);
				submitButton.setTextColor(activity.getResources().getColor(ColorRes.white));

				selectedIndex = which;
				openFeedbackType(which);
			}
		});
		typeDialog = builder.showDialog();
	}

	private void openMissingCredits() {
		Intent intent = new Intent(this, FeedbackMissingCreditsActivity.class);
		startActivity(intent);
	}

	/**
	 * Routes by position in the options: 2 opens a web page titled with entry 2 of more_feedback,
	 * a fixed set of indices open FeedbackAnswerActivity with the index, 16 opens the
	 * missing-credits screen and locks the text field, 17 replaces this screen with the top-up
	 * feedback screen, 18 opens the delete-calling-plan screen when a plan was found, and every
	 * other index focuses the text field and shows the keyboard.
	 */
	private void openFeedbackType(int idx) {
		contentEdit.setEnabled(true);

		if (idx == 2) {
			String[] titles = getResources().getStringArray(ArrayResIds.more_feedback);
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("title_text", titles[2]);
			intent.putExtra("URL", AppConstants.FEEDBACK_WEB_URL);
			startActivity(intent);
		} else if (idx == 1 || idx == 3 || idx == 4 || idx == 6 || idx == 10 || idx == 14 || idx == 15) {
			Intent data = new Intent(this, FeedbackAnswerActivity.class);
			data.putExtra("extra_which", idx);
			startActivity(data);
		} else if (idx == 16) {
			openMissingCredits();
			// A disabled field also keeps onResume from reopening the keyboard when the user
			// returns.
			contentEdit.setEnabled(false);
		} else if (idx == 17) {
			Intent intent = new Intent(activity, InteTopupFeedbackActivity.class);
			activity.startActivity(intent);
			// Finishing here means going back from the top-up screen does not return to this form.
			activity.finish();
		} else if (idx == 18) {
			if (hasCallingPlan) {
				FeedBackDeleteCallingPlanActivity.launch(FeedbackForMoreActivity.this, logCheck.isChecked(), selectedTypeName, contentEdit.getText().toString());
			} else {
				contentEdit.requestFocus();
				KeyboardUtil.showKeyboard(activity);
			}
		} else {
			contentEdit.requestFocus();
			KeyboardUtil.showKeyboard(activity);
		}

	}

	protected void initViews() {
		backButton = findViewById(IdRes.more_feedback_back);
		submitButton = (Button) findViewById(IdRes.more_feedback_submit);
		contentEdit = (EditText) findViewById(IdRes.more_feedback_content);
		typeText = (TextView) findViewById(IdRes.more_type_select);
		View typeLayout = findViewById(IdRes.more_linearlayout_type);

		logCheck = (RadioButton) findViewById(IdRes.radio_more_feedback_log);

		View logOptionView = findViewById(IdRes.linear_more_feedback_log_option);

		backButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		typeLayout.setOnClickListener(this);

		logOptionView.setOnClickListener(this);
	}

	private void submitFeedback() {
		// Checks run in order: a missing-credits type label opens that screen; empty text shows a
		// note and refocuses the field on OK; the placeholder type label with text present asks
		// for a type; only after all three pass is the waiting dialog shown and the send task
		// started.
		if (typeText.getText().equals(DTApplication.getInstance().getResources().getString(StringIds.more_feedback_type_select_miss_credits))) {
			openMissingCredits();
			return;
		} else if ("".equals(contentEdit.getText().toString())) {
			CustomDialog.createWithNoteAndPrimaryButton(FeedbackForMoreActivity.this, getResources().getString(StringIds.info), getResources().getString(
					StringIds.feedback_no_content_tip), null, getResources().getString(StringIds.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					contentEdit.requestFocus();
					KeyboardUtil.showKeyboard(FeedbackForMoreActivity.this);
				}
			});
			return;
		} else if (typeText.getText().equals(DTApplication.getInstance().getResources().getString(StringIds.more_feedback_type_select)) && !contentEdit.getText().toString().equals("")) {
			DialogUtil.showFeedbackTypeDialog(activity);
			return;
		}
		showWaitingDialog(StringIds.wait);
		new SendFeedbackTask().execute();
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == IdRes.more_feedback_back) {
			finish();
		} else if (viewId == IdRes.more_feedback_submit) {

			// selectedTypeName comes from emailOptions, where insertOption placed this same
			// delete_calling_plan string, so picking that entry sends submit to the
			// delete-calling-plan screen instead of the email path.
			if (selectedTypeName.equals(getString(StringIds.delete_calling_plan))) {
				FeedBackDeleteCallingPlanActivity.launch(FeedbackForMoreActivity.this, logCheck.isChecked(), selectedTypeName, contentEdit.getText().toString());
				
			} else if ("@devtools".equals(contentEdit.getText().toString())) {
				// Hidden code that opens the call settings screen
				Intent intent = new Intent(FeedbackForMoreActivity.this, CallSettingActivity.class);
				// Passes the current uplinkTcp and p2pMode values of CallQualityStatisticMgr as
				// extras, with request code 5200.
				intent.putExtra("call_setting_lossless", CallQualityStatisticMgr.uplinkTcp);
				intent.putExtra("call_setting_connection", CallQualityStatisticMgr.p2pMode);
				startActivityForResult(intent, 5200);
			} else {
				submitFeedback();
			}
		} else if (viewId == IdRes.more_linearlayout_type) {
			showTypeDialog();
		}else if (viewId == IdRes.linear_more_feedback_log_option) {
			boolean isChecked = logCheck.isChecked();
			// Tapping the whole option row flips the radio button, which a direct tap can check
			// but not uncheck.
			logCheck.setChecked(isChecked?false:true);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes2.more_first_feedback_issue);
		activity = this;

		typeOptions = getResources().getStringArray(ArrayResIds.more_feedback);
		emailOptions = getResources().getStringArray(ArrayResIds.more_feedback_for_email);

		loadCallingPlanOptions();

		initViews();
		getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		EventBus.getDefault().register(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(EmptyPhoneItemTag event) {
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reopens the keyboard on return unless the field was disabled by the missing-credits
		// choice or the type picker is on screen.
		if (contentEdit.isEnabled()) {
			if (typeDialog == null || !typeDialog.isShowing()) {
				contentEdit.requestFocus();
				KeyboardUtil.showKeyboard(activity);
			}

		}
	}

	@Override
	public void onStop() {
		super.onStop();
		TZLog.i("FeedbackForMoreActivity", "onStop");
		// After a send has completed, leaving the screen finishes it, so returning to the app does
		// not show the already sent form.
		if (isReaded) {
			finish();
		}
	}

	class SendFeedbackTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			TZLog.i("FeedbackForMoreActivity", "SendEmailTaskForZipLogTask");
			// Log files are prepared and earlier logs zipped on every send, whether or not the log
			// option is ticked; ToolsForEmail receives the checkbox state.
			KeyboardUtil.prepareLogDir();
			KeyboardUtil.prepareLogFiles();
			TZLog.zipPreviousLogs(TZLog.getLogDirPath(), false, false);
			Date time = new Date();

			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Subject is the account id, a space, then the local time formatted as yyyy-MM-dd
			// HH:mm:ss.
			String subject = AppInfo.getInstance().getAccountId() + " " + dateFormat.format(time);
			String content = contentEdit.getText().toString();

			String encodeContent;
			// Text is URL-encoded as UTF-8 and passed to TextHelper.normalize; if normalize
			// returns null, or encoding throws, the raw text is sent. Java always supports UTF-8,
			// so the catch branch is not expected to run.
			if (content != null && !content.isEmpty()) {
				try {
					encodeContent = URLEncoder.encode(content, "UTF-8");
					String tmp = TextHelper.normalize(encodeContent);
					if (null != tmp) {
						content = tmp;
					} else {
						TZLog.i("FeedbackForMoreActivity", "not translate");
					}
				} catch (UnsupportedEncodingException e) {
					TZLog.i("FeedbackForMoreActivity", "UnsupportedEncodingException auto translate");
					e.printStackTrace();
				}
			}
			ToolsForEmail.sendLogReportEmail(activity, subject, "Feedback or issue:" + content, logCheck.isChecked(), selectedTypeName);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs on the main thread: dismisses the waiting dialog shown by submitFeedback and
			// lets onStop close the screen.
			cancelPendingDialog();
			isReaded = true;
		}
	}
}
