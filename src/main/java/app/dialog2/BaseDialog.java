/*
 * Dialog subclass that adds nothing of its own: its constructor, show and onStop just call the
 * platform Dialog.
 */
package app.dialog2;

import android.app.Dialog;
import android.content.Context;

public class BaseDialog extends Dialog {

	public BaseDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	public void show() {
		super.show();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
