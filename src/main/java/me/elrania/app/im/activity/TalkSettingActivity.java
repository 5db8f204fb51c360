/*
 * Settings screen for the talk feature that reads the background-mode flag, the night-mode flag
 * and the night-mode start and end times from the TalkManager singleton, shows them, and writes
 * each change back as the user toggles or picks a time. The night-mode toggle is usable only while
 * background mode is on. Turning background mode off disables and unchecks the night-mode toggle
 * and hides the time row, but keeps the stored night-mode value. Tapping a time opens a popup
 * picker that is built on first use. editingTimeType records which of the two times the Done
 * button saves to.
 */
package me.elrania.app.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.talk.TalkManager;
import app.ui.datepicker.DateTimePicker;
import app.resources.IdRes;
import app.resources.LayoutRes2;

public class TalkSettingActivity extends DTActivity implements OnClickListener {
	public ToggleButton backgroundModeToggle;
	public ToggleButton nightModeToggle;
	public View nightModeTimeLayout;
	public TextView startTimeText;
	public TextView endTimeText;
	public PopupWindow timePickerPopup;
	public DateTimePicker timePicker;
	public View parentView;
	// 1 while the start time is being edited, 2 while the end time is being edited
	public int editingTimeType;

	/**
	 * Static bridges that let the anonymous listeners below reach this activity's methods and
	 * fields.
	 */
	public static void enableNightModeControls(TalkSettingActivity activity) {
		activity.enableNightMode();
	}

	public static void disableNightModeControls(TalkSettingActivity activity) {
		activity.disableNightMode();
	}

	public static View getNightModeTimeLayout(TalkSettingActivity activity) {
		return activity.nightModeTimeLayout;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(LayoutRes2.activity_talk_setting);
		this.initViews();
	}

	public final void initViews() {
		this.parentView = this.findViewById(IdRes.v_parent);
		this.backgroundModeToggle = (ToggleButton) this.findViewById(IdRes.btn_background_mode);
		this.nightModeToggle = (ToggleButton) this.findViewById(IdRes.btn_night_mode);
		this.nightModeTimeLayout = this.findViewById(IdRes.ll_night_mode_time);
		View v_ringtone = this.findViewById(IdRes.v_ringtone);
		this.startTimeText = (TextView) this.findViewById(IdRes.tv_time_start);
		this.endTimeText = (TextView) this.findViewById(IdRes.tv_time_end);
		View v_back = this.findViewById(IdRes.v_back);
		
		// The initial state is applied before any listener is attached, so these setChecked calls
		// only update the UI and do not write back to TalkManager.
		if(TalkManager.getInstance().isBackgroundModeEnabled()){
			backgroundModeToggle.setChecked(true);
			enableNightMode();
		}else{
			backgroundModeToggle.setChecked(false);
			disableNightMode();
		}
		
		backgroundModeToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				TalkManager.getInstance().setBackgroundModeEnabled(isChecked);
				if (isChecked) {
					enableNightModeControls(TalkSettingActivity.this);
				} else {
					disableNightModeControls(TalkSettingActivity.this);
				}
			}
		});

		nightModeToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// disableNightMode unchecks this toggle after disabling it, which fires this
				// callback with isChecked false. The isEnabled check keeps that programmatic
				// uncheck from clearing the stored night-mode setting, so the setting returns when
				// background mode is switched back on.
				if (buttonView.isEnabled()) {
					TalkManager.getInstance().setNightModeEnabled(isChecked);
				}
				if (isChecked) {
					getNightModeTimeLayout(TalkSettingActivity.this)
							.setVisibility(View.VISIBLE);
				} else {
					getNightModeTimeLayout(TalkSettingActivity.this)
							.setVisibility(View.GONE);
				}
			}
		});

		this.startTimeText.setText(TalkManager.getInstance().getNightModeStartTime());
		this.endTimeText.setText(TalkManager.getInstance().getNightModeEndTime());

		v_ringtone.setOnClickListener(this);
		startTimeText.setOnClickListener(this);
		endTimeText.setOnClickListener(this);
		v_back.setOnClickListener(this);
	}

	/**
	 * The order matters: the toggle is disabled before it is unchecked, so the night-mode listener
	 * sees a disabled button and skips the save.
	 */
	public final void disableNightMode() {
		this.nightModeToggle.setEnabled(false);
		this.nightModeToggle.setChecked(false);
		this.nightModeTimeLayout.setVisibility(View.GONE);
	}

	/**
	 * The toggle is enabled before setChecked, so any listener callback here stores only the value
	 * that was just read from TalkManager.
	 */
	public final void enableNightMode() {
		this.nightModeToggle.setEnabled(true);
		if(TalkManager.getInstance().isNightModeEnabled()){
			this.nightModeToggle.setChecked(true);
			this.nightModeTimeLayout.setVisibility(View.VISIBLE);
		}else{
			this.nightModeToggle.setChecked(false);
			this.nightModeTimeLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Inflates the picker layout with no parent and wraps it in a full-screen PopupWindow. Cancel
	 * and Done both go to onClick. It is called only from showTimePicker, and only while the popup
	 * is still null.
	 */
	public final void initTimePicker() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(
				LayoutRes2.talk_night_time_picker_layout, null);
		Button btn_cancel = (Button) v.findViewById(IdRes.btn_cancel);
		Button btn_done = (Button) v.findViewById(IdRes.btn_done);

		timePicker = new DateTimePicker(v, IdRes.hour, IdRes.minute);
		timePickerPopup = new PopupWindow(v, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		btn_cancel.setOnClickListener(this);
		btn_done.setOnClickListener(this);
	}

	public final void showTimePicker(String time) {
		if (timePickerPopup == null) {
			initTimePicker();
		}

		// Expects the time as colon-separated integers, for example "22:30" gives hour 22 and
		// minute 30. A string with no colon throws ArrayIndexOutOfBoundsException, and a
		// non-numeric part throws NumberFormatException.
		String[] split = time.split(":");
		int hour = Integer.parseInt(split[0]);
		int minute = Integer.parseInt(split[1]);
		timePicker.setHour(hour);
		timePicker.setMinute(minute);
		timePickerPopup.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void onDestroy() {
		// The popup exists only if the picker was opened at least once, and dismissing it here
		// keeps its window from outliving the activity.
		if (timePickerPopup != null) {
			timePickerPopup.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == IdRes.v_ringtone) {
			startActivity(new Intent(TalkSettingActivity.this,
					TalkRingtoneSettingActivity.class));
		} else if (id == IdRes.tv_time_start) {
			editingTimeType = 1;
			showTimePicker(TalkManager.getInstance().getNightModeStartTime());
		} else if (id == IdRes.tv_time_end) {
			editingTimeType = 2;
			showTimePicker(TalkManager.getInstance().getNightModeEndTime());
		} else if (id == IdRes.btn_cancel) {
			// btn_cancel and btn_done exist only inside the popup, so timePickerPopup is already
			// built whenever they are clicked.
			timePickerPopup.dismiss();
		} else if (id == IdRes.btn_done) {
			String formatSelection = timePicker.formatSelection();
			// Any value other than 1 saves to the end time. The value was set by the tap on a time
			// field that opened the picker.
			if (editingTimeType == 1) {
				startTimeText.setText(formatSelection);
				TalkManager.getInstance().setNightModeStartTime(formatSelection);
			} else {
				endTimeText.setText(formatSelection);
				TalkManager.getInstance().setNightModeEndTime(formatSelection);
			}
			timePickerPopup.dismiss();
		} else if (id == IdRes.v_back) {
			finish();
		}
	}
}
