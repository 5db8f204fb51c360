/*
 * Shows a charge note whose text is filled in with an SMS rate taken from the launching Intent,
 * and closes the screen when the back area is tapped.
 */
package me.elrania.app.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;

public class SMSChargeTipActivity extends DTActivity {
	public Activity activity;
	public LinearLayout backLayout;
	public TextView noteView;
	public float smsRate;
	
	/**
	 * Returns the activity reference that onCreate stores, so it is null until onCreate has run.
	 */
	public static Activity getActivity(SMSChargeTipActivity activity) {
		return activity.activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes2.activity_sms_charge_tip);
		activity = this;
		backLayout = (LinearLayout) findViewById(IdRes.charge_tip_back);
		noteView = (TextView) findViewById(IdRes.charge_info_note2);
		Intent i = getIntent();
		if (i != null) {
			// A missing SMSRate extra gives 0.5; with no Intent at all, smsRate keeps its field
			// default of 0.
			smsRate = i.getFloatExtra("SMSRate", 0.5f);
		}
		// The rate is passed as the format argument of the string resource, so an absent extra
		// shows 0.5 in the note.
		noteView.setText(activity.getResources().getString(StringIds.sms_call_charge_info_note_2, smsRate));
		backLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
	}

}
