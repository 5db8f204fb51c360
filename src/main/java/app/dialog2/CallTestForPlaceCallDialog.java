/*
 * Lets the user choose how to proceed with a call to phoneNumber. The options depend on
 * CallUtil.getCallTestDialogType and on whether the number's country code matches the device's.
 * For type 2 or type 1 with a different country, the buttons offer internet versus callback or
 * local dial-in, with a help link. In every other case showPoorNetworkOptions gives a plain
 * call/cancel pair. The left button runs onContinue, and the right button goes through
 * placeCallDirectly. Every exit path first calls disableShowNext and logs a pstn_call analytics
 * event.
 */
package app.dialog2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import app.resources.AppResources;
import app.analytics.AnalyticsLogger;
import app.core.AppInfo;
import app.galderia.GaldeRiaUtil;

import me.elrania.app.im.activity.IntroducingLocalCallCallActivity;
import me.elrania.app.im.call.CallUtil;
import me.elrania.app.im.util.DTSystemContext;
import me.elrania.app.im.util.DtUtil;
import me.syvovik.app.im.log.TZLog;

public class CallTestForPlaceCallDialog extends BaseDialog implements
		View.OnClickListener {

	public Activity activity;
	public ImageView closeButton;
    public TextView chooseText;
    public LinearLayout showNextLayout;
    public RadioButton showNextRadio;
    public Button leftButton;
    public Button rightButton;
    /**
     * Run only from the left button, after the dialog has been dismissed; it must be non-null
     * whenever that button can be tapped.
     */
    public Runnable onContinue;
    public String phoneNumber;
    public String myCountryCode;
    public String callingCountryCode;
    /**
     * Stays false when phoneNumber is null or no country code can be derived from it.
     */
    public boolean sameCountry = false;
    /**
     * Set once in onCreate, then read by placeCallDirectly and the help link, so they act on the
     * same type the layout was built for.
     */
    public int dialogType;

	public CallTestForPlaceCallDialog(Context context, int theme, Runnable onContinue, String phoneNumber) {
		super(context, theme);
		this.activity = (Activity) context;
		this.onContinue = onContinue;
		this.phoneNumber = phoneNumber;
		if (this.phoneNumber != null) {
			myCountryCode = String.valueOf(DTSystemContext.getCountryCode());
			callingCountryCode = DtUtil.getCountryCodeByPhoneNumber(this.phoneNumber);
			TZLog.i("CallTestForPlaceCallDialog", "callingPhoneNumber=" + this.phoneNumber
					+ "; callingCountryCode=" + callingCountryCode
					+ "; myCountryCode=" + myCountryCode);
			// Compares string forms. For example, a device code of 1 becomes "1" and matches a
			// number whose derived code is "1", which selects the call/cancel layout.
			if (callingCountryCode != null && callingCountryCode.equals(myCountryCode)) {
				sameCountry = true;
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == AppResources.IdRes.btn_close) {
			AnalyticsLogger.getInstance().logEventWithDetails("pstn_call", "pstn_call_event_bad_pretest_dialog_close", null, 0);
			disableShowNext();
			dismiss();
		} else if (id == AppResources.IdRes.btn_left) {
			AnalyticsLogger.getInstance().logEventWithDetails("pstn_call", "pstn_call_event_bad_pretest_dialog_continue", null, 0);
			disableShowNext();
			dismiss();
			// Dismisses before running the callback, so the continuation starts with the dialog
			// already gone.
			onContinue.run();
		}  else if (id == AppResources.IdRes.btn_right) {
			AnalyticsLogger.getInstance().logEventWithDetails("pstn_call", "pstn_call_event_bad_pretest_dialog_cancel", null, 0);
			disableShowNext();
			dismiss();
			// In the call/cancel layout this button reads cancel. placeCallDirectly does nothing
			// in that case, because it acts only for types 1 and 2 with a different country.
			placeCallDirectly();
		} else if (id == AppResources.IdRes.text_choose) {
			openHelpActivity(activity, dialogType);
		} else if (id == AppResources.IdRes.layout_show_next) {
			// The row toggles both ways. A direct tap on a RadioButton can only check it, never
			// uncheck it.
			if (showNextRadio.isChecked()) {
				showNextRadio.setChecked(false);
			} else {
				showNextRadio.setChecked(true);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResources.LayoutRes2.call_test_for_place_call_dialog);
		closeButton = (ImageView) findViewById(AppResources.IdRes.btn_close);
		chooseText = (TextView) findViewById(AppResources.IdRes.text_choose);
		showNextLayout = (LinearLayout) findViewById(AppResources.IdRes.layout_show_next);
		showNextRadio = (RadioButton) findViewById(AppResources.IdRes.rb_show_next);
		leftButton = (Button) findViewById(AppResources.IdRes.btn_left);
		rightButton = (Button) findViewById(AppResources.IdRes.btn_right);
		
		// Decides which of the three layouts below is built.
		dialogType = CallUtil.getCallTestDialogType();
		TZLog.i("CallTestForPlaceCallDialog", "onCreate...dialogType=" + dialogType
				+ "; isSameCountryCode=" + sameCountry);
		// 2: callback, 1: local dial-in, anything else: no alternative offered
		if (dialogType == 2) {
			if (!sameCountry) {
				String choosePromptStr = activity.getString(AppResources.StringIds.call_test_for_place_call_choose_callback);
				chooseText.setText(choosePromptStr);
				setHelpLink(dialogType, choosePromptStr);
				
				// The close button is shown only in the two alternative-route layouts;
				// showPoorNetworkOptions hides it.
				closeButton.setVisibility(View.VISIBLE);
				leftButton.setText(AppResources.StringIds.call_test_for_place_call_internet);
				rightButton.setText(AppResources.StringIds.call_test_for_place_call_callback);
			} else {
				showPoorNetworkOptions();
			}
		} else if (dialogType == 1) {
			if (!sameCountry) {
				String choosePromptStr = activity.getString(AppResources.StringIds.call_test_for_place_call_choose_local_dial_in);
				chooseText.setText(choosePromptStr);
				setHelpLink(dialogType, choosePromptStr);
				
				closeButton.setVisibility(View.VISIBLE);
				leftButton.setText(AppResources.StringIds.call_test_for_place_call_internet);
				rightButton.setText(AppResources.StringIds.call_test_for_place_call_local);
			} else {
				showPoorNetworkOptions();
			}
		} else {
			chooseText.setText(AppResources.StringIds.call_test_for_place_call_other);
			showPoorNetworkOptions();
		}
		
		closeButton.setOnClickListener(this);
		showNextLayout.setOnClickListener(this);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
	}
	
	/**
	 * Logs the help event, applies the show-next choice, dismisses, and then starts
	 * IntroducingLocalCallCallActivity with callType as the "callType" extra. Both the text
	 * fallback and HelpLinkSpan reach it.
	 */
	public final void openHelpActivity(Activity activity, int callType) {
		AnalyticsLogger.getInstance().logEventWithDetails("pstn_call", "pstn_call_event_bad_pretest_dialog_help", null, 0);
		disableShowNext();
		dismiss();
		Intent intent = new Intent(this.activity,
				IntroducingLocalCallCallActivity.class);
		intent.putExtra("callType", callType);
		this.activity.startActivity(intent);
	}
	
	/**
	 * Acts only for type 1 or 2 with a different country, which matches the cases where onCreate
	 * labels the right button with the alternative route. The optional arguments are passed as
	 * null.
	 */
	public final void placeCallDirectly() {
		if (dialogType == 1) {
			if (!sameCountry) {
				CallUtil.callWithLocalDialIn(phoneNumber, null, null);
			}  
		} else if (dialogType == 2) {
			if (!sameCountry) {
				CallUtil.callWithCallback(phoneNumber, null);
			}  
		}
	}
	
	/**
	 * The null check covers calls made before onCreate has looked the radio up. When the radio is
	 * unchecked nothing happens; when it is checked, auto update is turned off in AppInfo and the
	 * choice is logged.
	 */
	public final void disableShowNext() {
		if (showNextRadio != null && showNextRadio.isChecked()) {
			AppInfo.getInstance().setAutoUpdate(false);
			AnalyticsLogger.getInstance().logEventWithDetails("pstn_call", "pstn_call_event_bad_pretest_dialog_not_show", null, 0);
		}
	}
	
	/**
	 * choosePromptStr is a format string whose first placeholder receives the link text.
	 * GaldeRiaUtil.setSpanOnText places the clickable span over that text in the formatted prompt.
	 * If it returns null, the link is rendered as blue underlined HTML and the whole TextView
	 * becomes clickable through onClick.
	 */
	public final void setHelpLink(int dialogType, String choosePromptStr) {
		String linkStr = activity.getString(AppResources.StringIds.call_test_for_place_call_help_link);
		String promptWithLink = String.format(choosePromptStr, linkStr);
		CallTestForPlaceCallDialog.HelpLinkSpan span = new CallTestForPlaceCallDialog.HelpLinkSpan(activity, dialogType);
		SpannableString spanStr = GaldeRiaUtil.setSpanOnText(span, promptWithLink, linkStr);
		if (spanStr == null) {
			TZLog.i("CallTestForPlaceCallDialog", "setLinkForHelp...spanStr == null");
			linkStr = String.format("<font color=\"#008ef0\" style=\"TEXT-DECORATION: underline\">%1$s</font>", linkStr);
			choosePromptStr = String.format(choosePromptStr, linkStr);
			chooseText.setText(Html.fromHtml(choosePromptStr));
			chooseText.setOnClickListener(this);
		} else {
			chooseText.setText(spanStr);
			// A transparent highlight suppresses the press tint. LinkMovementMethod is required
			// for a ClickableSpan to receive taps at all.
			chooseText.setHighlightColor(Color.TRANSPARENT);
	        chooseText.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}

	/**
	 * Kept non-static so onClick can call the outer openHelpActivity. It carries the dialogType
	 * captured when the span was built.
	 */
	public class HelpLinkSpan extends ClickableSpan {

		public Activity activity;
		public int dialogType;

		public HelpLinkSpan(Activity activity, int dialogType) {
			this.activity = activity;
			this.dialogType = dialogType;
		}

		@Override
		public void onClick(View widget) {
			openHelpActivity(activity, dialogType);
		}

	}
	
	
	/**
	 * Used for same-country numbers and for unknown types. The left button becomes a call button
	 * that still runs onContinue, and the right button becomes cancel.
	 */
	public final void showPoorNetworkOptions() {
		closeButton.setVisibility(View.GONE);		
		chooseText.setVisibility(View.GONE);
		leftButton.setText(AppResources.StringIds.call_test_poor_network_condition_btn_call);
		rightButton.setText(AppResources.StringIds.cancel);
	}
}
