/*
 * Click listener for a contact's phone row. It opens the free message dialog and keeps the
 * activity, the parsed number and the raw number so the dialog's confirm handler can later pick
 * which number to text.
 */
package me.elrania.app.im.activity;

import android.view.View;

import app.util.DialogUtil;

/**
 * Shows the free message dialog for a contact's phone number.
 */
public class ContactActionListener implements View.OnClickListener {

	public final MessageComposeInfoActivity mActivity;
	public final String mParsedNumber;
	public final String mRawNumber;

	public ContactActionListener(MessageComposeInfoActivity activity, String parsedNumber, String rawNumber) {
		this.mActivity = activity;
		this.mParsedNumber = parsedNumber;
		this.mRawNumber = rawNumber;
	}

	@Override
	public void onClick(View view) {
		DialogUtil.showFreeMsgDialog(mActivity, new DialogConfirmListener(this));
	}

}
