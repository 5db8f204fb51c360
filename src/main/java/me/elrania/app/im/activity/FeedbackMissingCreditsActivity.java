/*
 * Walks the user through a missing-credits report with layouts inflated into one activity and
 * tracked on the shared TabSwitcher.detailLayoutStack. onCreate shows the choose layout, where two
 * radio choices lead to an invite layout, to a China layout for China-region accounts, or to a
 * separate offer list activity. Each added layout is pushed on the stack, its back button pops it
 * via showPreviousLayout, and onDestroy clears the stack. A help link opens a web page whose
 * returned URL is handed on in onActivityResult.
 */
package me.elrania.app.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.core.AppInfo;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.util.CallConfig;
import app.util.KeyboardUtil;
import app.util.TabSwitcher;

import me.syvovik.app.im.log.TZLog;

public class FeedbackMissingCreditsActivity extends DTActivity {
	private static String TAG = "FeedbackMissingCreditsActivity";
	/**
	 * Request code that ties the help web page's result back to onActivityResult.
	 */
	private static int REQUEST_HELP = 123;
	/**
	 * Root view of the layout currently shown; each show method and showPreviousLayout reassign
	 * it.
	 */
	private LinearLayout container;
	/**
	 * backButton and continueButton are reassigned by each show method to the buttons of the
	 * newest layout, so listeners have to be bound again after every show.
	 */
	private LinearLayout backButton;
	private RadioGroup choiceGroup;
	private RadioButton radio0;
	private RadioButton radio1;
	private TextView text0;
	private TextView text1;
	private Button continueButton;
	private TextView helpLink;

	protected void showPreviousLayout() {
		// popLayout returns the container now on top, and bindCurrentLayout rebinds clicks only
		// when that container is the choose layout.
		container = TabSwitcher.popLayout(TabSwitcher.detailLayoutStack, container, this);
		bindCurrentLayout();
	}

	protected void showChinaLayout() {
		// Inflates the China layout into its group, takes its root as container and pushes it so
		// its back button can pop it.
		TabSwitcher.inflateIntoGroup(this, IdRes.missing_credits_china, LayoutRes2.activity_feedback_missing_credits_china);
		container = (LinearLayout) findViewById(IdRes.missing_credits_china);
		TabSwitcher.pushLayout(TabSwitcher.detailLayoutStack, container);

		// China
		backButton = (LinearLayout) findViewById(IdRes.missing_credits_china_back);
		continueButton = (Button) findViewById(IdRes.missing_credits_china_continue_btn);
		bindChinaClicks();
	}

	protected void showChooseLayout() {
		TabSwitcher.inflateIntoGroup(this, IdRes.missing_credits_choose, LayoutRes2.activity_feedback_missing_credits_choose);
		container = (LinearLayout) findViewById(IdRes.missing_credits_choose);
		TabSwitcher.pushLayout(TabSwitcher.detailLayoutStack, container);

		// Choose
		backButton = (LinearLayout) findViewById(IdRes.missing_credits_choose_back);
		choiceGroup = (RadioGroup) findViewById(IdRes.missing_credits_choose_radio_group);
		radio0 = (RadioButton) findViewById(IdRes.missing_credits_choose_radio0);
		radio1 = (RadioButton) findViewById(IdRes.missing_credits_choose_radio1);
		text0 = (TextView) findViewById(IdRes.missing_credits_choose_text0);
		text1 = (TextView) findViewById(IdRes.missing_credits_choose_text1);
		continueButton = (Button) findViewById(IdRes.missing_credits_choose_continue_btn);
		helpLink = (TextView) findViewById(IdRes.missing_credits_choose_bottom_help);
		// setFlags replaces the paint's flags with underline alone, so anti-aliasing is switched
		// back on next.
		helpLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		helpLink.getPaint().setAntiAlias(true);

		// Only text0 and the help link get their text from string resources here; text1 keeps the
		// text set in its layout.
		text0.setText(getString(StringIds.more_feedback_missing_credits_choose_one));
		helpLink.setText(getString(StringIds.more_feedback_missing_credits_choose_bottom_help));

	}

	protected void showInviteLayout() {
		TabSwitcher.inflateIntoGroup(this, IdRes.missing_credits_invite, LayoutRes2.activity_feedback_missing_credits_invite);
		container = (LinearLayout) findViewById(IdRes.missing_credits_invite);
		TabSwitcher.pushLayout(TabSwitcher.detailLayoutStack, container);

		// Invite
		backButton = (LinearLayout) findViewById(IdRes.missing_credits_invite_back);
		continueButton = (Button) findViewById(IdRes.missing_credits_invite_continue_btn);

		bindInviteClicks();

	}

	private void openWebView(String url, int titleId) {
		Bundle bundle = new Bundle();
		bundle.putInt("Title", titleId);
		bundle.putString("URL", url);

		Intent intent = new Intent(this, WebViewHelpActivity.class);
		intent.putExtras(bundle);
		// The help page's reply arrives in onActivityResult under REQUEST_HELP.
		this.startActivityForResult(intent, REQUEST_HELP);
	}

	protected void bindChinaClicks() {
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPreviousLayout();
			}
		});

		continueButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	protected void bindChooseClicks() {
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		text0.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				radio0.setChecked(true);
			}
		});

		text1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				radio1.setChecked(true);
			}
		});

		continueButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int checkedId = choiceGroup.getCheckedRadioButtonId();
				// -1 means no radio button is checked, so continue does nothing until a choice is
				// made.
				if (checkedId == -1) {
					return;
				}
				// The first choice leads to the invite layout; any other checked id shows the
				// China layout in the China region, or else starts the offer list activity on top
				// of this screen.
				if (checkedId == IdRes.missing_credits_choose_radio0) {
					showInviteLayout();
				} else {
					if (AppInfo.getInstance().isChinaRegion()) {
						showChinaLayout();
					} else {
						Intent data = new Intent(FeedbackMissingCreditsActivity.this, FeedbackMissingCreditsOfferListActivity.class);
						startActivity(data);
					}
				}

			}
		});

		helpLink.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openWebView(CallConfig.baseDir, StringIds.help);
			}
		});
	}

	protected void bindInviteClicks() {
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPreviousLayout();
			}
		});

		continueButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	protected void bindCurrentLayout() {
		// A null container or any layout other than the choose one, such as the invite layout,
		// gets no choose listeners.
		if (container == null || container.getId() != IdRes.missing_credits_choose) {
			return;
		}

		bindChooseClicks();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		TZLog.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes2.activity_feedback_missing_credits);

		showChooseLayout();

		// Listeners for the choose layout are bound here, since showChooseLayout only finds its
		// views and sets text.
		bindChooseClicks();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		TZLog.d(TAG, "onActivityResult...start");
		if (REQUEST_HELP == requestCode) {
			if (Activity.RESULT_OK == resultCode) {
				// Only a RESULT_OK reply from the help page has its OPEN_URL_EXTRA string passed
				// to handleResultUrl; every other result is ignored.
				KeyboardUtil.handleResultUrl(this, data.getStringExtra(WebViewHelpActivity.OPEN_URL_EXTRA));
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		TZLog.i(TAG, "onDestory...");
		// The stack is shared, so clearing it keeps this finished activity's layouts from being
		// popped by a later instance.
		TabSwitcher.detailLayoutStack.clear();
	}

}
