/*
 * Confirm handler for the free message dialog. It prefers the parsed number, falls back to the raw
 * one, and starts an SMS intent only when the chosen number is non-null and non-empty.
 */
package me.elrania.app.im.activity;

import android.content.DialogInterface;

import app.util.SmsUtil;

/**
 * Handles the user's click in the free message dialog.
 */
public class DialogConfirmListener implements DialogInterface.OnClickListener {

	public final ContactActionListener listener;

	public DialogConfirmListener(ContactActionListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		final String number;
		if (listener.mParsedNumber != null) {
			number = listener.mParsedNumber;
		} else {
			number = listener.mRawNumber;
		}
		if ((number != null) && !number.isEmpty()) {
			SmsUtil.startSmsIntent(listener.mActivity, number);
		}
	}

}
