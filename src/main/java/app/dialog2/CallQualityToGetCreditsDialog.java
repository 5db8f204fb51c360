/*
 * Shows a dialog whose main sentence combines the user's current balance, in red, with the dialed
 * phone number, and offers a way on to the credits screen. The text is built once in onCreate. It
 * is rebuilt each time a GET_BALANCE_SUCCESS broadcast arrives: the receiver posts message 5 to
 * the handler, and the handler recomputes the balance and redraws topText. The receiver is
 * registered on the host activity in onCreate and unregistered in onStop, so those two calls must
 * stay paired. A coupon row appears only when a usable basic coupon exists.
 */
package app.dialog2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.resources.AppResources;
import app.core.AppInfo;
import app.checkin.CouponManager;
import app.telos.galderia.GaldeRiaHelper;
import app.util.AndroidCompat;
import app.util.BroadcastActions;
import app.util.CallRatesUtil;

import me.syvovik.app.im.datatype.DTCouponType;
import me.syvovik.app.im.log.TZLog;

public class CallQualityToGetCreditsDialog extends BaseDialog implements View.OnClickListener {
	
	public ImageView closeImage;
	public Button continueButton;
	public Activity activity;
	public TextView topText;
	public String phoneNumber;
    public LinearLayout couponLayout;
	
	public CallQualityToGetCreditsDialog(Activity activity, int theme, String phoneNumber) {
		super(activity, theme);
		this.activity = activity;
		this.phoneNumber = phoneNumber;
	}

	/**
	 * Forwards only GET_BALANCE_SUCCESS to the handler as message 5 and ignores any other action
	 * that reaches it.
	 */
	public BroadcastReceiver balanceReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(BroadcastActions.GET_BALANCE_SUCCESS)) {
				TZLog.d("CallQualityToGetCreditsDialog", "mBroadcastReceiver...GET_BALANCE_SUCCESS");
				handler.sendEmptyMessage(5);
			}
		}
	};

	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that creates
	 * the dialog. Only what == 5 is handled; other message codes do nothing.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 5:
				String balanceStr = getBalanceText();
                setBalanceText(balanceStr);
				break;
			}
		}
	};
	
	/**
	 * Reads the balance value from AppInfo and formats it with CallRatesUtil.formatUnits. It
	 * touches no views, so it can run before topText is looked up.
	 */
	public String getBalanceText() {
        float myBalance = AppInfo.getInstance().computeVolume();
		TZLog.d("CallQualityToGetCreditsDialog", "setMyBalanceText...myBalance="
				+ myBalance);
		String balanceStr = CallRatesUtil.formatUnits(myBalance);
        return balanceStr;
	}
	
	@Override
	public void onClick(View v) {
		// Close only dismisses. Continue dismisses first and then opens the credits dialog on the
		// host activity.
		if (v.getId() == AppResources.IdRes.dialog_close_image) {
			dismiss();
		} else if (v.getId() == AppResources.IdRes.dialog_continue_button) {
			dismiss();
			GaldeRiaHelper.showCreditsDialog(activity);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResources.LayoutRes2.call_quality_to_get_credits_dialog);
		// Must run before any onStop, because onStop unregisters without checking. The text set
		// below uses the balance known now, and the receiver refreshes it later.
		AndroidCompat.registerReceiverCompat(activity, balanceReceiver, new IntentFilter(BroadcastActions.GET_BALANCE_SUCCESS));
		closeImage = (ImageView) findViewById(AppResources.IdRes.dialog_close_image);
		continueButton = (Button) findViewById(AppResources.IdRes.dialog_continue_button);
		closeImage.setOnClickListener(this);
		continueButton.setOnClickListener(this);
		topText = (TextView) findViewById(AppResources.IdRes.dialog_top_text);
        couponLayout = (LinearLayout) findViewById(AppResources.IdRes.dialog_coupon_layout);
		// topText is looked up above before this call, because setBalanceText writes into it.
		String balanceStr = getBalanceText();
        setBalanceText(balanceStr);
        updateCouponLayout();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Undoes the registration made in onCreate on the same activity.
		activity.unregisterReceiver(balanceReceiver);
	}
	
	/**
	 * Joins text1, the red-font balance and text2, with phoneNumber substituted into text2's
	 * format placeholder, and renders the result through Html.fromHtml. For example, a balance of
	 * "3.50" gives text1 + <font color="#ff0000">3.50</font> + text2.
	 */
	public void setBalanceText(String balanceStr) {
		String text1 = activity.getString(AppResources.StringIds.more_get_credits_dialog_fot_call_out_text1);
		String realBalanceStr = "<font color=\"#ff0000\">" + balanceStr + "</font>";
		String text2 = String.format(activity.getString(AppResources.StringIds.more_get_credits_dialog_fot_call_out_text2), phoneNumber);
		topText.setText(Html.fromHtml(text1 + realBalanceStr + text2));
	}

    public void updateCouponLayout() {
        // Hidden first so the row stays gone when no basic coupon exists or it cannot be used. It
        // becomes visible only when both checks pass.
        couponLayout.setVisibility(View.GONE);
        CouponManager manager = CouponManager.getInstance();
        DTCouponType basicCoupon = manager.findBasicCoupon();
        if (basicCoupon == null) {
            return;
        }

        if (basicCoupon.canUse()) {
            couponLayout.setVisibility(View.VISIBLE);
        }
    }
}
