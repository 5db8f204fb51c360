/*
 * Lets the user pick how early a conference reminder fires and returns the choice to the caller.
 * remindState encodes it as 3 for the one-hour option, 2 for half an hour, 1 for a quarter hour
 * and 0 for none. onCreate builds the views, reads the incoming state and marks it. The toggle
 * shows or hides the option rows, and the done button returns remind_state with RESULT_OK, while
 * back finishes without a result.
 */
package me.elrania.app.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import app.resources.DrawableRes;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.util.DialogUtil;

public class ConferenceRemindStateActivity extends DTActivity implements
		View.OnClickListener {

	public LinearLayout backButton;
	public LinearLayout doneButton;
	public ToggleButton remindToggle;
	public LinearLayout remindLayout;
	public LinearLayout oneHourLayout;
	public LinearLayout halfHourLayout;
	public LinearLayout quarterHourLayout;
	public ImageView oneHourIcon;
	public ImageView halfHourIcon;
	public ImageView quarterHourIcon;
	/**
	 * Current choice, 0 to 3 as mapped in onClick; this is the value returned by done.
	 */
	public int remindState = 0;

	public final void readRemindState() {
		remindState = getIntent().getIntExtra(
				"remind_state", 0);
	}

	public final void initViews() {
		remindToggle = (ToggleButton) findViewById(IdRes.conference_call_remind_state_remind_button);
		// The toggle is checked before the listener is attached, so this call neither opens the
		// dialog nor touches remindLayout, which is assigned further down.
		remindToggle.setChecked(true);
		remindToggle
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean b) {
						// Turning the toggle on shows a dialog and the options but leaves
						// remindState at 0 until an option is tapped. Turning it off resets the
						// state to 0.
						if (b) {
							DialogUtil
									.showScheduleRemindDialog(ConferenceRemindStateActivity.this);
							remindLayout.setVisibility(View.VISIBLE);
						} else {
							clearSelection();
							remindLayout.setVisibility(View.GONE);
						}
					}
				});
		backButton = (LinearLayout) findViewById(IdRes.conference_call_remind_state_back);
		backButton.setOnClickListener(this);

		doneButton = (LinearLayout) findViewById(IdRes.conference_call_remind_state_done);
		doneButton.setOnClickListener(this);

		remindLayout = (LinearLayout) findViewById(IdRes.conference_call_remind_state_remind_layout);
		remindLayout.setVisibility(View.VISIBLE);

		oneHourLayout = (LinearLayout) findViewById(IdRes.conference_call_remind_state_remind_one_hour);
		oneHourLayout.setOnClickListener(this);

		halfHourLayout = (LinearLayout) findViewById(IdRes.conference_call_remind_state_remind_half_hour);
		halfHourLayout.setOnClickListener(this);

		quarterHourLayout = (LinearLayout) findViewById(IdRes.conference_call_remind_state_remind_quarter_hour);
		quarterHourLayout.setOnClickListener(this);

		oneHourIcon = (ImageView) findViewById(IdRes.conference_call_remind_state_remind_one_hour_img);
		halfHourIcon = (ImageView) findViewById(IdRes.conference_call_remind_state_remind_half_hour_img);
		quarterHourIcon = (ImageView) findViewById(IdRes.conference_call_remind_state_remind_quarter_hour_img);
	}

	/**
	 * Unmarks all three options and resets the state to no reminder.
	 */
	public final void clearSelection() {
		oneHourIcon.setImageResource(DrawableRes.icon_sel_no);
		halfHourIcon.setImageResource(DrawableRes.icon_sel_no);
		quarterHourIcon.setImageResource(DrawableRes.icon_sel_no);
		remindState = 0;
	}

	/**
	 * Clears every icon and then marks the one matching the state. A state of 0 unchecks the
	 * toggle, which fires the listener and hides the option rows.
	 */
	public final void selectRemindOption(int remindState) {
		oneHourIcon.setImageResource(DrawableRes.icon_sel_no);
		halfHourIcon.setImageResource(DrawableRes.icon_sel_no);
		quarterHourIcon.setImageResource(DrawableRes.icon_sel_no);
		if (remindState == 3) {
			oneHourIcon.setImageResource(DrawableRes.icon_sel);
		} else if (remindState == 2) {
			halfHourIcon.setImageResource(DrawableRes.icon_sel);
		} else if (remindState == 1) {
			quarterHourIcon.setImageResource(DrawableRes.icon_sel);
		} else if (remindState == 0) {
			remindToggle.setChecked(false);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == IdRes.conference_call_remind_state_done) {
			Intent intent = new Intent();
			intent.putExtra("remind_state",
					remindState);
			setResult(RESULT_OK, intent);
			finish();
		} else if (id == IdRes.conference_call_remind_state_back) {
			finish();
		} else if (id == IdRes.conference_call_remind_state_remind_one_hour) {
			remindState = 3;
			selectRemindOption(remindState);
		} else if (id == IdRes.conference_call_remind_state_remind_half_hour) {
			remindState = 2;
			selectRemindOption(remindState);
		} else if (id == IdRes.conference_call_remind_state_remind_quarter_hour) {
			remindState = 1;
			selectRemindOption(remindState);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes2.activity_conference_call_remind_state);
		initViews();
		// Runs after initViews because selectRemindOption uses the icons and toggle that initViews
		// looks up.
		readRemindState();
		selectRemindOption(remindState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
