/*
 * Collects a four-level call-quality rating and reports it to analytics. Tapping a rating row sets
 * selectedPosition (0 excellent, 1 good, 2 poor, 3 bad). selectPosition then checks the matching
 * radio and enables submit. Submit dismisses the dialog, logs the rating, opens a result dialog
 * for poor or bad ratings, and finishes the host activity. Back and outside touches cannot close
 * it, so only the close icon or submit dismisses it.
 */
package app.dialog2;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import app.resources.AppResources;
import app.analytics.AnalyticsLogger;
import app.call.PstnCallInfo;
import app.util.DialogUtil;

import me.syvovik.app.im.log.TZLog;

public class CallTestFeedbackDialog extends BaseDialog implements View.OnClickListener{

	public Activity activity;
	public ImageView closeButton;
	public Button submitButton;
	
	public LinearLayout excellentLayout;
	public LinearLayout goodLayout;
	public LinearLayout poorLayout;
	public LinearLayout badLayout;
	
	public RadioButton excellentRadio;
	public RadioButton goodRadio;
	public RadioButton poorRadio;
	public RadioButton badRadio;
	
	/**
	 * -1 means no rating has been chosen yet. While it holds that value, onCreate keeps submit
	 * disabled and dimmed.
	 */
	public int selectedPosition = -1;
	public PstnCallInfo callInfo;
	
	public CallTestFeedbackDialog(Activity activity, PstnCallInfo callInfo) {
		super(activity, AppResources.StyleRes.dialog_new);
		this.activity = activity;
		this.callInfo = callInfo;
		// Together with the next line, this blocks both outside touches and the back key.
		this.setCanceledOnTouchOutside(false);
		this.setCancelable(false);
	}
	
	/**
	 * The radios are made non-clickable in onCreate, so their checked state changes only through
	 * this method and selectPosition. Clearing all four first keeps at most one checked.
	 */
	public final void clearRadioButtons() {
		excellentRadio.setChecked(false);
		goodRadio.setChecked(false);
		poorRadio.setChecked(false);
		badRadio.setChecked(false);
	}
	
	/**
	 * Positions 0 to 3 map to excellent, good, poor and bad. Any other value leaves every radio
	 * unchecked, and a negative value also leaves submit's state unchanged.
	 */
	public final void selectPosition(int position) {
		clearRadioButtons();
		switch (position) {
		case 0:
			excellentRadio.setChecked(true);
			break;
		case 1:
			goodRadio.setChecked(true);
			break;
			
		case 2:
			poorRadio.setChecked(true);
			break;
			
		case 3:
			badRadio.setChecked(true);
			break;

		default:
			break;
		}
		// Enables submit and restores full opacity (255), replacing the dimmed alpha of 100 set in
		// onCreate.
		if (position >= 0) {
			submitButton.setEnabled(true);
			submitButton.getBackground().setAlpha(255);
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Close only dismisses; it neither logs nor finishes the activity.
		if (id == AppResources.IdRes.iv_close) {
			dismiss();
		} else if (id == AppResources.IdRes.ll_excellent) {
			selectedPosition = 0;
			selectPosition(selectedPosition);
		} else if (id == AppResources.IdRes.ll_good) {
			selectedPosition = 1;
			selectPosition(selectedPosition);
		} else if (id == AppResources.IdRes.ll_poor) {
			selectedPosition = 2;
			selectPosition(selectedPosition);
		} else if (id == AppResources.IdRes.ll_bad) {
			selectedPosition = 3;
			selectPosition(selectedPosition);
		} else if (id == AppResources.IdRes.btn_submit) {
			dismiss();
			
			// Falls back to "call_quality_good" for any selectedPosition outside 0 to 3.
			String analyticItem = "call_quality_good";
			switch (selectedPosition) {
			case 0:
				analyticItem = "call_quality_excelent";
				break;
			case 1:
				analyticItem = "call_quality_good";
				break;
			case 2:
				analyticItem = "call_quality_poor";
				break;
			case 3:
				analyticItem = "call_quality_bad";
				break;
			default:
				break;
			}
			AnalyticsLogger.getInstance().logEventWithDetails("call_test", analyticItem, null, 0);
			// Positions 2 and 3 (poor and bad) also open the test result dialog for callInfo.
			// Excellent and good only log.
			if (selectedPosition >= 2) {
				TZLog.d("CallTestFeedbackDialog", "onClick...m_position=" + selectedPosition);
				DialogUtil.showCallTestResultDialog(callInfo);
			}
			// Runs for every rating, after the dialog has been dismissed.
			activity.finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResources.LayoutRes2.activity_call_test_feedback_dialog);
		closeButton = (ImageView) findViewById(AppResources.IdRes.iv_close);
		excellentLayout = (LinearLayout) findViewById(AppResources.IdRes.ll_excellent);
		goodLayout = (LinearLayout) findViewById(AppResources.IdRes.ll_good);
		poorLayout = (LinearLayout) findViewById(AppResources.IdRes.ll_poor);
		badLayout = (LinearLayout) findViewById(AppResources.IdRes.ll_bad);
		excellentRadio = (RadioButton) findViewById(AppResources.IdRes.rb_excellent);
		goodRadio = (RadioButton) findViewById(AppResources.IdRes.rb_good);
		poorRadio = (RadioButton) findViewById(AppResources.IdRes.rb_poor);
		badRadio = (RadioButton) findViewById(AppResources.IdRes.rb_bad);
		// The radios ignore taps themselves, so each click lands on the enclosing row layout and
		// onClick handles one id per row.
		excellentRadio.setClickable(false);
		goodRadio.setClickable(false);
		poorRadio.setClickable(false);
		badRadio.setClickable(false);
		submitButton = (Button) findViewById(AppResources.IdRes.btn_submit);
		clearRadioButtons();
		// Submit starts disabled at alpha 100 of 255 until a rating is picked.
		if (selectedPosition == -1) {
			submitButton.setEnabled(false);
			submitButton.getBackground().setAlpha(100);
		}
		
		closeButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		excellentLayout.setOnClickListener(this);
		goodLayout.setOnClickListener(this);
		poorLayout.setOnClickListener(this);
		badLayout.setOnClickListener(this);
	}
}
