/*
 * Asks the user, through five choice rows, why an offer's balance did not change, then sends them
 * on to a follow-up dialog. onCreate inflates the layout. findViews binds every view, setupTexts
 * fills the five choices according to offerType, and setupListeners disables the OK button and
 * wires up the rows. Tapping a row stores its index in selectedOption and checks the matching
 * radio. OK closes this dialog, shows a follow-up from OfferWallDialogs for some choices, and logs
 * the choice to AnalyticsLogger.
 */
package app.dialog2;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import app.util.OfferWallDialogs;
import app.analytics.AnalyticsLogger;
import me.elrania.app.im.lorvilor.DTLorviLorObject;
import app.resources.AppResources;

/**
 * Extends the platform Dialog directly rather than BaseDialog.
 */
public class SponsorPayOfferDialog extends Dialog implements android.view.View.OnClickListener {

	public RadioButton radioOne;
	public RadioButton radioTwo;
	public RadioButton radioThree;
	public RadioButton radioFour;
	public RadioButton radioFive;
	public LinearLayout optionOneLayout;
	public LinearLayout optionTwoLayout;
	public LinearLayout optionThreeLayout;
	public LinearLayout optionFourLayout;
	public LinearLayout optionFiveLayout;
	public Activity activity;
	/**
	 * Index 0 to 4 of the chosen row, or -1 while nothing has been chosen; only row taps change
	 * it.
	 */
	public int selectedOption = -1;
	public int offerType;
	public Button okButton;
	public DTLorviLorObject offer;
	public TextView dialogText;
	public TextView textOne;
	public TextView textTwo;
	public TextView textThree;
	public TextView textFour;
	public TextView textFive;

	public SponsorPayOfferDialog(Activity context, int offer_type,
			DTLorviLorObject offer, int credits) {
		super(context, AppResources.StyleRes.dialog_new);
		activity = context;
		offerType = offer_type;
		this.offer = offer;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResources.LayoutRes2.dialog_sponsorpay_offer_completed);
		// findViews must run first because the other two setup steps use its fields.
		findViews();
		setupTexts();
		setupListeners();
	}

	public final void findViews() {
		okButton = (Button) findViewById(AppResources.IdRes.btn_ok);
		optionOneLayout = (LinearLayout) findViewById(AppResources.IdRes.ll_one);
		optionTwoLayout = (LinearLayout) findViewById(AppResources.IdRes.ll_two);
		optionThreeLayout = (LinearLayout) findViewById(AppResources.IdRes.ll_three);
		optionFourLayout = (LinearLayout) findViewById(AppResources.IdRes.ll_four);
		optionFiveLayout = (LinearLayout) findViewById(AppResources.IdRes.ll_five);
		radioOne = (RadioButton) findViewById(AppResources.IdRes.rb_one);
		radioTwo = (RadioButton) findViewById(AppResources.IdRes.rb_two);
		radioThree = (RadioButton) findViewById(AppResources.IdRes.rb_three);
		radioFour = (RadioButton) findViewById(AppResources.IdRes.rb_four);
		radioFive = (RadioButton) findViewById(AppResources.IdRes.rb_five);
		dialogText = (TextView) findViewById(AppResources.IdRes.dialog_text);
		textOne = (TextView) findViewById(AppResources.IdRes.tv_one);
		textTwo = (TextView) findViewById(AppResources.IdRes.tv_two);
		textThree = (TextView) findViewById(AppResources.IdRes.tv_three);
		textFour = (TextView) findViewById(AppResources.IdRes.tv_four);
		textFive = (TextView) findViewById(AppResources.IdRes.tv_five);
	}

	public final void setupListeners() {
		// The radios are not clickable, so a row tap is the only way to make a choice, and
		// selectedOption stays in step with the checked radio.
		radioOne.setClickable(false);
		radioTwo.setClickable(false);
		radioThree.setClickable(false);
		radioFour.setClickable(false);
		radioFive.setClickable(false);

		// A new dialog starts at -1, so OK starts disabled and dimmed to alpha 100 of 255 until
		// selectOption enables it.
		if (selectedOption == -1) {
			okButton.setEnabled(false);
			okButton.getBackground().setAlpha(100);
		}

		okButton.setOnClickListener(this);
		optionOneLayout.setOnClickListener(this);
		optionTwoLayout.setOnClickListener(this);
		optionThreeLayout.setOnClickListener(this);
		optionFourLayout.setOnClickListener(this);
		optionFiveLayout.setOnClickListener(this);
	}

	public final void setupTexts() {
		dialogText
				.setText(AppResources.StringIds.sponsorpay_balance_no_changed_dialog_text);
		// offerType 1 gets one set of five texts, with the third coloured as poor. Any other type
		// gets the survey set, with the third in black.
		if (offerType == 1) {
			textOne.setText(AppResources.StringIds.sponsorpay_balance_no_changed_dialog_text1);
			textTwo.setText(AppResources.StringIds.sponsorpay_balance_no_changed_dialog_text2);
			textThree.setText(AppResources.StringIds.sponsorpay_balance_no_changed_dialog_text3);
			textThree.setTextColor(activity.getResources().getColor(AppResources.ColorRes.call_quality_feedback_poor));
			textFour.setText(AppResources.StringIds.sponsorpay_balance_no_changed_dialog_text4);
			textFive.setText(AppResources.StringIds.sponsorpay_balance_no_changed_dialog_text5);
		} else {
			textOne.setText(AppResources.StringIds.sponsorpay_balance_no_changed_survey_dialog_text1);
			textTwo.setText(AppResources.StringIds.sponsorpay_balance_no_changed_survey_dialog_text2);
			textThree.setText(AppResources.StringIds.sponsorpay_balance_no_changed_survey_dialog_text3);
			textThree.setTextColor(activity.getResources().getColor(AppResources.ColorRes.black));
			textFour.setText(AppResources.StringIds.sponsorpay_balance_no_changed_survey_dialog_text4);
			textFive.setText(AppResources.StringIds.sponsorpay_balance_no_changed_survey_dialog_text5);
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == AppResources.IdRes.iv_close) {
			AnalyticsLogger
					.getInstance()
					.logEventWithDetails("sponsorpay_offers",
							"sponsorpay_complete_dialog_close", "offer_type",
							offerType);
			this.dismiss();
			return;
		}

		// ll_one through ll_five map to indices 0 through 4. Each tap stores the index and
		// refreshes the radios and the OK button.
		if (viewId == AppResources.IdRes.ll_one) {
			selectedOption = 0;
			selectOption(selectedOption);
			return;
		}

		if (viewId == AppResources.IdRes.ll_two) {
			selectedOption = 1;
			selectOption(selectedOption);
			return;
		}

		if (viewId == AppResources.IdRes.ll_three) {
			selectedOption = 2;
			selectOption(selectedOption);
			return;
		}

		if (viewId == AppResources.IdRes.ll_four) {
			selectedOption = 3;
			selectOption(selectedOption);
			return;
		}

		if (viewId == AppResources.IdRes.ll_five) {
			selectedOption = 4;
			selectOption(selectedOption);
			return;
		}

		if (viewId == AppResources.IdRes.btn_ok) {
			// Dismisses first, then may open a follow-up. For offerType 1, index 0 shows the
			// no-change dialog, 1 or 2 the restart dialog, and 3 or 4 nothing. For other types, 0
			// shows no-change, 1 restart, and 2 to 4 nothing. E.g. type 1 with row three chosen
			// (index 2) opens the restart dialog and logs the select-three event.
			this.dismiss();
			if (offerType == 1) {
				if (selectedOption == 0) {
					OfferWallDialogs.showNoChangeDialog(activity, offerType);
				} else if (selectedOption == 1 || selectedOption == 2) {
					OfferWallDialogs.showRestartDialog(activity, offerType,
							offer);
				}
			} else {
				if (selectedOption == 0) {
					OfferWallDialogs.showNoChangeDialog(activity, offerType);
				} else if (selectedOption == 1) {
					OfferWallDialogs.showRestartDialog(activity, offerType,
							offer);
				}
			}
			// OK is enabled only after a row tap, but this check still keeps a -1 choice from
			// being logged.
			if (selectedOption > -1) {
				String logString = getSelectEventName(selectedOption);
				AnalyticsLogger.getInstance().logEventWithDetails(
						"sponsorpay_offers", logString, null, 0);
			}
			return;
		}
	}

	public final void selectOption(int option) {
		// Clearing all five radios first keeps exactly one checked.
		clearRadioChecks();
		switch (option) {
		case 0:
			radioOne.setChecked(true);
			break;
		case 1:
			radioTwo.setChecked(true);
			break;
		case 2:
			radioThree.setChecked(true);
			break;
		case 3:
			radioFour.setChecked(true);
			break;
		case 4:
			radioFive.setChecked(true);
			break;
		}
		// Any index of 0 or above enables OK and restores full opacity; -1 leaves the button as it
		// was.
		if (option > -1) {
			okButton.setEnabled(true);
			okButton.getBackground().setAlpha(255);
		}
	}

	public final void clearRadioChecks() {
		radioOne.setChecked(false);
		radioTwo.setChecked(false);
		radioThree.setChecked(false);
		radioFour.setChecked(false);
		radioFive.setChecked(false);
	}
	
	/**
	 * Maps an index from 0 to 4 to its analytics event name; any other value returns the initial
	 * value unchanged.
	 */
	public final String getSelectEventName(int option) {
		String logString = "";
		switch (option) {
		case 0:
			logString = "sponsorpay_complete_dialog_select_one";
			break;
		case 1:
			logString = "sponsorpay_complete_dialog_select_two";
			break;
		case 2:
			logString = "sponsorpay_complete_dialog_select_three";
			break;
		case 3:
			logString = "sponsorpay_complete_dialog_select_four";
			break;
		case 4:
			logString = "sponsorpay_complete_dialog_select_five";
			break;
		}
		return logString;
	}

}
