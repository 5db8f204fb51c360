/*
 * Small level pop-up with a single close-all button. onCreate records in CheckinManager that the
 * level dialog is not showing and that this pop-up is. It then inflates the layout and binds the
 * button to dismiss.
 */
package app.dialog2;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import app.checkin.CheckinManager;
import app.resources.AppResources;

public class CheckinLevelPopDialog extends BaseDialog implements View.OnClickListener{

	public Button closeAllButton;
	
    public CheckinLevelPopDialog(Context context, int theme) {
        super(context, theme);

    }
	
    public void initViews() {
    	closeAllButton = (Button)findViewById(AppResources.IdRes.button_close_all);
    	closeAllButton.setOnClickListener(this);
    }

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == AppResources.IdRes.button_close_all) {
			dismiss();
			return;
		}
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These flags are updated each time the dialog is created, before its views exist.
        CheckinManager.setLevelDialogShowing(false);
        CheckinManager.setLevelPopupShowing(true);
        
        setContentView(AppResources.LayoutRes2.activity_checkin_level_pop);
        initViews();
    }
   
}
