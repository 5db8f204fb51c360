/*
 * Shows a callback-rate notice chosen by rateType, which only its cancel button can close. The
 * constructor fixes the style and rateType. onCreate inflates the layout, binds the two views,
 * wires cancel to dismiss and then fills in the message.
 */
package app.dialog2;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import me.syvovik.app.im.log.TZLog;
import app.resources.AppResources;

public class CallbackRateDialog extends BaseDialog{

    public Activity activity;
    
	public int rateType;
    
	public TextView detailText;
	
	public TextView cancelButton;
	
    public CallbackRateDialog(Activity activity, int rateType) {
        super(activity, AppResources.StyleRes.dialog_new);
        this.activity = activity;
        this.rateType = rateType;
    }

	/**
	 * Needs detailText bound, so it runs after the lookups in onCreate. rateType 1 and 2 each pick
	 * a message; any other value keeps the layout's own text.
	 */
	public final void updateRateMessage() {
		if (rateType == 1) {
			detailText.setText(AppResources.StringIds.check_callback_rate_message_rate);
		} else if (rateType == 2) {
			detailText.setText(AppResources.StringIds.check_callback_rate_message_cost);
		}
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TZLog.d("CallRecordsAdapter", "simple white dialog onCreate");
        setContentView(AppResources.LayoutRes2.ls_callback_rate_dialog);
        detailText = (TextView) findViewById(AppResources.IdRes.callback_rate_tv_detail);
        cancelButton = (TextView) findViewById(AppResources.IdRes.callback_rate_btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
        
        updateRateMessage();
    }
	
	/**
	 * Consumes every key, back included, so the keyboard never closes this dialog.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return true;
	}
}
