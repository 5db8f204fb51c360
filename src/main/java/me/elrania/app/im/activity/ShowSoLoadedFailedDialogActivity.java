/*
 * Shows a blocking error dialog when TpClient.isLoaded() is false, and finishes the activity when
 * the user presses OK. onCreate calls showLoadFailedDialog before super.onCreate; if the check
 * passes, nothing is shown. Each failure is also logged as an analytics event.
 */
package me.elrania.app.im.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;

import app.analytics.AnalyticsLogger;
import app.dialog2.CustomDialog;
import app.resources.StringIds;

import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.log.TZLog;

public class ShowSoLoadedFailedDialogActivity extends DTActivity {
	public static final String TAG = ShowSoLoadedFailedDialogActivity.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		showLoadFailedDialog(this);
		super.onCreate(savedInstanceState);
	}

	public final void showLoadFailedDialog(Context context) {
		if(TpClient.isLoaded()) {
			return;
		}
		
		AnalyticsLogger.getInstance().logEventWithDetails("so_file_load_failed", "so_file_load_failed", null, 0L);
		TZLog.i(TAG, "so is load failed.");
		Dialog loadFailedDialog = CustomDialog.createWithNoteAndPrimaryButton(context, getString(StringIds.tip), getString(StringIds.error_msg_load_so), null, getString(StringIds.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		
		// Neither the back key nor an outside tap can dismiss the dialog, so the OK button, which
		// calls finish, is the only way out.
		loadFailedDialog.setCancelable(false);
		loadFailedDialog.setCanceledOnTouchOutside(false);
		
		// The dialog is shown without blocking this call. Any Throwable escaping it is logged and
		// swallowed, so onCreate then goes on to super.onCreate.
		try {
		    Looper.getMainLooper();
		    loadFailedDialog.show();
		} catch(Throwable e) {
		    TZLog.e(TAG, e.toString());
		}
	}
}
