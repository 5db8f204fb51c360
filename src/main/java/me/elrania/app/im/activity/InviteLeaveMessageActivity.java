/*
 * Shows an invite message prefilled with the account id and the invite URL for the chosen type,
 * with cancel, OK and edit controls. The type and bonus flag come from intent extras. Edit reopens
 * InviteActivity through startInvite with both values and closes this screen; cancel and OK just
 * close it. One broadcast receiver listens for three Facebook actions from onCreate until
 * onDestroy. The edit layout starts out non-clickable with gray text, and the receiver disables it
 * again on any of those broadcasts when the type is FACEBOOK.
 */
package me.elrania.app.im.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.core.AppInfo;
import app.invite.InviteUtil;
import app.resources.ColorRes;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.ui.guide.CountdownProgressDialog;
import app.util.BroadcastActions;
import app.util.DialogUtil;
import app.util.KeyboardUtil;

import me.syvovik.app.im.log.TZLog;

public class InviteLeaveMessageActivity extends DTActivity implements
		View.OnClickListener {

	public LinearLayout cancelLayout;
	public LinearLayout editLayout;
	public EditText contentEdit;
	public Button editButton;
	public Button okButton;


	public Handler handler = new Handler();
	public InviteActivity.Type type;
	public boolean isBonus;
	public CountdownProgressDialog progressDialog3;

	/**
	 * For the FACEBOOK type, any of the three registered actions disables editing, and only
	 * ALREADY_BOUND also shows a dialog; success and error do nothing more. Broadcasts are ignored
	 * for other types.
	 */
	public BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// facebook
			if (type == InviteActivity.Type.FACEBOOK) {
				disableEditLayout();
				if (! intent.getAction().equals(BroadcastActions.ACTION_FACEBOOK_SUCCESS)) {
					if (intent.getAction().equals(BroadcastActions.ACTION_FACEBOOK_ALREADY_BOUND)) {
						DialogUtil.showFacebookAlreadyBoundDialog(InviteLeaveMessageActivity.this);
					}
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(LayoutRes2.activity_invite_leave_message);

		Intent intent = getIntent();
		type = (InviteActivity.Type) intent.getSerializableExtra("type");
		// The bonus extra must be present as a Boolean, since it is unboxed directly.
		isBonus = (Boolean) intent.getSerializableExtra("bonus");
		TZLog.i("InviteLeaveMessageActivity", "invite type:" + type + " isBonus=" + isBonus);
		IntentFilter filter = new IntentFilter(BroadcastActions.ACTION_FACEBOOK_SUCCESS);
		// The same receiver is registered under three filters, one per action; the single
		// unregisterReceiver in onDestroy removes all of them.
		registerReceiver(receiver, filter);
		registerReceiver(receiver, new IntentFilter(BroadcastActions.ACTION_FACEBOOK_ALREADY_BOUND));
		registerReceiver(receiver, new IntentFilter(BroadcastActions.ACTION_FACEBOOK_ERROR));

		contentEdit = (EditText) findViewById(IdRes.editText_content);
		// getString fills the message template with the account id and the invite URL for this
		// type.
		contentEdit.setText(getString(StringIds.invite_facebook_message, AppInfo.getInstance()
				.getAccountId(), InviteUtil.getInviteUrl(type)));

		cancelLayout = (LinearLayout) findViewById(IdRes.ll_top_invite_cancel);
		editLayout = (LinearLayout) findViewById(IdRes.invite_edit_layout);

		editButton = (Button) findViewById(IdRes.invite_edit_btn);
		okButton = (Button) findViewById(IdRes.invite_leave_ok);

		cancelLayout.setOnClickListener(this);
		editLayout.setOnClickListener(this);
		okButton.setOnClickListener(this);

		progressDialog3 = new CountdownProgressDialog(this);
		progressDialog3.setMessage(this.getString(StringIds.facebook_loading_xmpp));
		progressDialog3.setCancelable(true);
		progressDialog3.setCanceledOnTouchOutside(true);

		// Must come after setOnClickListener above, which makes the view clickable again;
		// reversing the two would leave the edit layout tappable.
		disableEditLayout();

	}

	@Override
	public void onResume() {
		super.onResume();
		// Hides the keyboard 500 ms after every resume, posted through the handler rather than run
		// at once.
		scheduleHideKeyboard();
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
		// The dialog is dismissed and the field cleared only after the base teardown.
		if (progressDialog3 != null) {
			progressDialog3.dismiss();
			progressDialog3 = null;
		}
	}

	public final void disableEditLayout() {
		// The null checks let the receiver call this whether or not the views have been bound.
		if (editLayout != null) {
			editLayout.setClickable(false);
		}
		if (editButton != null) {
			editButton.setTextColor(getResources().getColor(ColorRes.btn_top_blue_gray_text_color));
		}
	}

	public final void scheduleHideKeyboard() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				KeyboardUtil.hideKeyboard(InviteLeaveMessageActivity.this);
			}
		}, 500);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == IdRes.invite_edit_layout) {
			// Passes on the same type and bonus flag that this screen received.
			InviteActivity.startInvite(this, type, isBonus);
			finish();
		} else if (id == IdRes.ll_top_invite_cancel) {
			finish();
		} else if (id == IdRes.invite_leave_ok) {
			finish();
		}
	}
}
