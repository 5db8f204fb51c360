/*
 * Shows a pick list of contact field types for one category and returns the chosen one. The caller
 * sends a Type category and an optional preselected "Index". Each entry of the matching
 * PhoneTypeUtil array becomes a row whose label is that array's string resource. The current
 * choice is marked with a hook icon. Tapping a row moves the hook, then 500 ms later the row's
 * position and value are returned as RESULT_OK. Cancel returns RESULT_CANCELED.
 */
package me.elrania.app.im.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.PhoneTypeUtil;
import app.resources.IdRes;
import app.resources.LayoutRes;

import lib.util.ExceptionUtil;
import app.util.DebugLogger;

public class ContactsTypeActivity extends DTActivity implements
		View.OnClickListener {
	public LinearLayout cancelLayout;
	public LinearLayout typeLayout;
	/**
	 * Each value is used as a string resource id for a row label. Row position i maps to
	 * typeValues[i].
	 */
	public int[] typeValues;
	public enum Type {
		DEFAULT, EMAIL, PHONE, HOMEPAGE, EVENT, RELATIUON, SERVICE
	};

	public Type type;
	/**
	 * The preselected row position from the intent, or -1 for none. Clicks do not change it.
	 */
	public int index;
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// arg1 is the tapped row's child position, so it indexes typeValues directly.
			if (msg.what == 1) {
				Intent i = new Intent();
				i.putExtra("Index", msg.arg1);
				i.putExtra("Type", typeValues[msg.arg1]);
				setResult(RESULT_OK, i);
				finish();
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.activity_contacts_type);
		initViews();
		bindListeners();
		// This must run after initViews(), since building rows needs typeLayout.
		loadTypeFromIntent();
	}

	public final void initViews() {
		cancelLayout = (LinearLayout) findViewById(IdRes.contacts_type_cancle);
		typeLayout = (LinearLayout) findViewById(IdRes.contacts_type_type_layout);
	}

	public final void addTypeItem(int typeValue) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View v = inflater.inflate(LayoutRes.contacts_type_item, null);
		RelativeLayout typeItemLayout = (RelativeLayout) v
				.findViewById(IdRes.contacts_type_item_bg);
		TextView tv = (TextView) v.findViewById(IdRes.contacts_type_item_type);
		final ImageView hook = (ImageView) v
				.findViewById(IdRes.contacts_type_item_hook);
		tv.setText(typeValue);
		typeLayout.addView(v);
		typeItemLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Disables cancel during the 500 ms wait, so a cancel result cannot follow a pick.
				cancelLayout.setClickable(false);
				// Removes the hook only from the row given by the intent, then shows it on the
				// tapped row.
				if (index != -1 && typeLayout.getChildAt(index) != null)
					typeLayout.getChildAt(index)
							.findViewById(IdRes.contacts_type_item_hook)
							.setVisibility(View.GONE);
				hook.setVisibility(View.VISIBLE);
				Message msg = new Message();
				msg.what = 1;
				msg.arg1 = typeLayout.indexOfChild(v);
				mHandler.sendMessageDelayed(msg, 500);
			}
		});
	}

	public final void bindListeners() {
		cancelLayout.setOnClickListener(this);
	}

	public final void loadTypeFromIntent() {
		Intent data = getIntent();
		type = (Type) data.getSerializableExtra("Type");
		index = data.getIntExtra("Index", -1);

		// The "Type" extra must be a non-null Type. Otherwise the switch throws, and the default
		// case leaves typeValues unset.
		switch (type) {
		case DEFAULT:
			typeValues = PhoneTypeUtil.defaultTypes;
			break;
		case EMAIL:
			typeValues = PhoneTypeUtil.emailTypes;
			break;
		case PHONE:
			typeValues = PhoneTypeUtil.phoneTypes;
			break;
		case HOMEPAGE:
			typeValues = PhoneTypeUtil.homepageTypes;
			break;
		case EVENT:
			typeValues = PhoneTypeUtil.eventTypes;
			break;
		case RELATIUON:
			typeValues = PhoneTypeUtil.relationTypes;
			break;
		case SERVICE:
			typeValues = PhoneTypeUtil.serviceTypes;
			break;
		default:
			break;
		}

		for (int i = 0, l = typeValues.length; i < l; i++) {
			addTypeItem(typeValues[i]);
		}
		// An index past the last row makes getChildAt return null. The resulting exception is
		// caught and logged, so no row is marked.
		if (index != -1) {
			try {
				typeLayout.getChildAt(index)
						.findViewById(IdRes.contacts_type_item_hook)
						.setVisibility(View.VISIBLE);
			} catch (Throwable e) {
				DebugLogger.logFlag("exception occured e = "+ExceptionUtil.getStackTrace(e),false);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Only cancel is routed here. Row taps use their own listeners.
		if (v.getId() == IdRes.contacts_type_cancle) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}
}
