/*
 * Collects a free-text call-quality report and a send-log choice, then sends them on submit.
 * Submit dismisses the dialog and runs SendReportTask. The task shows a waiting dialog,
 * URL-encodes the text off the main thread, and passes subject, body and log flag to
 * ToolsForEmail. The subject depends on which info was set: PSTN info wins, then free-call info,
 * otherwise a generic subject with the account id. When needChangeSoftInput is set, the host
 * window uses adjust-pan while the dialog is up and adjust-resize after dismissal.
 */
package app.dialog2;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import app.resources.AppResources;
import app.call.FreeCallInfo;
import app.call.PstnCallInfo;
import app.core.AppInfo;
import app.settings.AppConstants;
import app.util.TextHelper;
import app.util.ToolsForEmail;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import me.elrania.app.im.activity.DTActivity;
import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.log.TZLog;

public class ReportCallQualityDialog extends BaseDialog implements View.OnClickListener{

	public Activity activity;
	public ImageView closeButton;
	public Button submitButton;
	public LinearLayout sendLogLayout;
	public RadioButton sendLogRadio;
	public EditText reportEditText;
	/**
	 * Mirrors the radio. It starts from the radio's state in onCreate and flips on each click of
	 * the row or the radio.
	 */
	public boolean sendLog;
	public PstnCallInfo callInfo;
	public FreeCallInfo freeCallInfo;
	public boolean needChangeSoftInput = false;

    private static final String TAG = "ReportCallQualityDialog";
	
	/**
	 * Non-static, so it reads the outer dialog's reportEditText, callInfo, freeCallInfo and
	 * sendLog when it runs, not when it is created.
	 */
	public class SendReportTask extends AsyncTask<Void, Void, Void> {
		public String subject = "";
		public Activity activity = null;
		public String content ="";
		public String[] recipients = {AppConstants.supportEmail};

		public SendReportTask(Activity activity) {
			this.activity = activity;
		}
		
		@Override
		public Void doInBackground(Void... params) {
			// execute is called with an empty array, which is non-null, so this return is not
			// taken from onClick.
			if (params == null) {
				return null;
			}
			
			// The trimmed text is URL-encoded as UTF-8 and then passed through
			// TextHelper.normalize. For example, "no sound" encodes to "no+sound" before
			// normalizing. If normalize returns null, the trimmed raw text is kept.
			content = reportEditText.getText().toString().trim();
			if (content != null && !content.isEmpty()) {
				try {
					String encodedUrl = TextHelper.normalize(URLEncoder.encode(content, "UTF-8"));
					if (encodedUrl != null) {
						content = encodedUrl;
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} 
			}
			return null;
		}
		
		@Override
		public void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Without a current DTActivity nothing is sent. showWaitingDialog also returns early
			// in that case, so no waiting dialog was shown.
			DTActivity dtActivity  = DTApplication.getInstance().getDtActivity();
			if (dtActivity == null)  {
				return;
			}
			
			// Removes the waiting dialog shown in onPreExecute before the email is composed.
			dtActivity.cancelPendingDialog();
			if (activity != null) {
				// PSTN info takes precedence when both kinds of call info were set.
				if (callInfo != null) {
					subject = activity.getString(AppResources.StringIds.report_pstn_call_quality_subject, callInfo.getCallingPhoneNumber());
					ToolsForEmail.sendCallReportEmail(activity, recipients, subject, content, sendLog, callInfo);
				} else if (freeCallInfo != null) {
					subject = activity.getString(AppResources.StringIds.report_free_call_quality_subject, freeCallInfo.getMyElraniaId());
					// Inbound free calls get "(Inbound)" appended to the subject.
					if ("inbound".equals(freeCallInfo.getCallType())) {
						subject = subject + "(Inbound)";
					}
					ToolsForEmail.sendFreeCallReportEmail(activity, recipients, subject, content, sendLog, freeCallInfo);
				} else {
					subject = activity.getString(AppResources.StringIds.report_call_quality_send_email_subject) + " " + AppInfo.getInstance().getAccountId();
					ToolsForEmail.sendCallReportEmail(activity, recipients, subject, content, sendLog, null);
				}
			}
		}
		
		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// Times out after 20000 ms. The listener passed in showWaitingDialog does nothing on
			// timeout.
			showWaitingDialog(AppResources.StringIds.report_call_quality_send_email_prepare, 20000);
		}
		
	}
	
	public ReportCallQualityDialog(Context context, int theme) {
		super(context, theme);
		activity = (Activity) context;
	}
	
	/**
	 * Static, and it uses the app's current DTActivity rather than this dialog's activity; it
	 * returns silently if there is none.
	 */
	public static void showWaitingDialog(int msgId, int timeout) {
		final DTActivity dtActivity  = DTApplication.getInstance().getDtActivity();
		if (dtActivity == null)  {
			return;
		}

		dtActivity.showTimedDialogSimple(timeout, msgId, new DTActivity.TimeoutListener() {
			@Override
			public void onTimeout() {

			}
		});
	}
	
	public void setCallInfo(PstnCallInfo callInfo) {
		this.callInfo = callInfo;
	}
	
	public void setFreeCallInfo(FreeCallInfo freeCallInfo) {
		this.freeCallInfo = freeCallInfo;
	}
	
	/**
	 * Read in onCreate and again on dismissal, so it must be set before the dialog is first shown.
	 */
	public void setNeedChangeSoftInput(boolean isNeedChangeInput) {
		TZLog.i(TAG, "setmNeedChangeSoftInputMode = " + isNeedChangeInput);
		needChangeSoftInput = isNeedChangeInput;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == AppResources.IdRes.iv_close) {
			dismiss();
		} else if (v.getId() == AppResources.IdRes.rd_send_log || v.getId() == AppResources.IdRes.ll_send_log) {
			sendLog = !sendLog;
			sendLogRadio.setChecked(sendLog);
		} else if (v.getId() == AppResources.IdRes.btn_submit) {
			dismiss();
			// The task is created after dismissal; it still reads the report text from the
			// dismissed dialog's EditText.
			new SendReportTask(activity).execute(new Void[0]);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResources.LayoutRes2.report_call_quality_dialog);
		closeButton = (ImageView) findViewById(AppResources.IdRes.iv_close);
		
		sendLogLayout = (LinearLayout) findViewById(AppResources.IdRes.ll_send_log);
		submitButton = (Button) findViewById(AppResources.IdRes.btn_submit);
		reportEditText = (EditText) findViewById(AppResources.IdRes.et_user_report);
		sendLogRadio = (RadioButton) findViewById(AppResources.IdRes.rd_send_log);
		sendLog = sendLogRadio.isChecked();
		closeButton.setOnClickListener(this);
		sendLogLayout.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		sendLogRadio.setOnClickListener(this);
		
		// Applied here and undone in the dismiss listener below. Both places check the same flag,
		// so the window mode is changed only when it is set.
		if (needChangeSoftInput) {
			TZLog.i(TAG, "before show dialog, change soft input mode to SOFT_INPUT_ADJUST_PAN|SOFT_INPUT_STATE_ALWAYS_HIDDEN.");
			activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN|WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
		// setOnDismissListener replaces any dismiss listener a caller set before onCreate ran.
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (needChangeSoftInput) {
					TZLog.i(TAG, "after dismiss dialog, change soft input mode to SOFT_INPUT_ADJUST_RESIZE|SOFT_INPUT_STATE_ALWAYS_HIDDEN.");
					activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE|WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				}
			}
		});
	}
}
