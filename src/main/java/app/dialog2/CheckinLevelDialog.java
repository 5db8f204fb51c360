/*
 * Shows the user's check-in level as up to three stars with matching texts, plus buttons to close
 * the dialog or open the check-in history. onCreate inflates the layout. initViews then binds the
 * views, reads the level from CheckinManager, sets the button backgrounds and attaches the
 * listeners. Finally refreshLevel paints the stars and texts for that level. The level is read
 * once per creation, and refreshLevel only repaints the stored value.
 */
package app.dialog2;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.checkin.CheckinManager;

import me.elrania.app.im.activity.CheckinHistoryActivity;
import app.resources.AppResources;

public class CheckinLevelDialog extends BaseDialog implements View.OnClickListener{

	public Button closeButton;
	public LinearLayout leftButtonLayout;
	public LinearLayout historyButtonLayout;
	public Button closeAllButton;
	
	public ImageView starOne;
	public ImageView starTwo;
	public ImageView starThree;
	public TextView conditionsText;
	public TextView starText;
	public TextView messageText;
	public LinearLayout buttonLayout;
	public LinearLayout closeAllLayout;
	
	public Context context;
	/**
	 * Check-in level taken from CheckinManager; applyLevel handles 0 to 3.
	 */
	public int level;
	
    public CheckinLevelDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }
	
    public void initViews() {
    	closeButton = (Button)findViewById(AppResources.IdRes.button_close);
    	leftButtonLayout = (LinearLayout)findViewById(AppResources.IdRes.button_left);
    	historyButtonLayout = (LinearLayout)findViewById(AppResources.IdRes.button_history);
    	closeAllButton = (Button)findViewById(AppResources.IdRes.button_close_all);
    	
    	starOne = (ImageView)findViewById(AppResources.IdRes.star_one);
    	starTwo = (ImageView)findViewById(AppResources.IdRes.star_two);
    	starThree = (ImageView)findViewById(AppResources.IdRes.star_three);
    	conditionsText = (TextView)findViewById(AppResources.IdRes.checkin_message_conditions);
    	starText = (TextView)findViewById(AppResources.IdRes.checkin_message_star);
    	messageText = (TextView)findViewById(AppResources.IdRes.checkin_message);
    	
    	buttonLayout = (LinearLayout)findViewById(AppResources.IdRes.linearlayout_button);
    	closeAllLayout = (LinearLayout)findViewById(AppResources.IdRes.linearlayout_close_all);

    	// Read after the view lookups and before refreshLevel, which only repaints this stored
    	// value.
    	level = CheckinManager.getLevel();

    	updateButtonBackgrounds();
    	
    	closeButton.setOnClickListener(this);
    	closeAllButton.setOnClickListener(this);
    	historyButtonLayout.setOnClickListener(this);
    }

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// Both close buttons simply dismiss the dialog.
		if (viewId == AppResources.IdRes.button_close || viewId == AppResources.IdRes.button_close_all) {
			dismiss();
			return;
		}
		if (viewId == AppResources.IdRes.button_history) {
			Intent intent = new Intent();
            // NEW_TASK lets the activity start from a context that may not be an Activity. The
            // dialog closes right after the start call.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClass(context, CheckinHistoryActivity.class);
			context.startActivity(intent);
			dismiss();
			return;
		}
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(AppResources.LayoutRes2.activity_checkin_level);
        // initViews must follow setContentView so its lookups find the views. It must also run
        // before refreshLevel, which needs both level and the views.
        initViews();
        refreshLevel();
    }
    
    public void refreshLevel() {
    	applyLevel(level);
    }
    
    /**
     * Each case sets only the stars and texts it changes and leaves the rest as the layout defines
     * them. Level 0 swaps the button row for the single close-all row. Level 2 fills two stars and
     * sets the title. Level 3 fills all three stars and adds the full-benefits text. Values
     * outside 0 to 3 change nothing.
     */
    public void applyLevel(int checkinLevel) {
    	switch (checkinLevel){
    	case 0:
			conditionsText.setText(AppResources.StringIds.checkin_level_message_one);   
			closeAllLayout.setVisibility(View.VISIBLE);
			buttonLayout.setVisibility(View.GONE);
			break;			
		case 1:
			conditionsText.setText(AppResources.StringIds.checkin_level_message_one);   
			starOne.setImageResource(AppResources.DrawableRes.icon_star_tip);			
			break;
		case 2:
			conditionsText.setText(AppResources.StringIds.checkin_level_message_two);   
			starOne.setImageResource(AppResources.DrawableRes.icon_star_tip);
			starTwo.setImageResource(AppResources.DrawableRes.icon_star_tip);		
			messageText.setText(AppResources.StringIds.checkin_level_title_two);
			break;
		case 3:
			starOne.setImageResource(AppResources.DrawableRes.icon_star_tip);
			starTwo.setImageResource(AppResources.DrawableRes.icon_star_tip);
			starThree.setImageResource(AppResources.DrawableRes.icon_star_tip);	
			conditionsText.setText(AppResources.StringIds.checkin_level_message_three);   
			messageText.setText(AppResources.StringIds.checkin_level_title_full);
			starText.setText(AppResources.StringIds.checkin_level_benefits_full);
			break;
		}
    }
   
    /**
     * Returns early if either layout is missing. Below API 12 the left and history layouts get
     * each other's backgrounds, which swaps the side each one appears styled as.
     */
    public final void updateButtonBackgrounds() {
        if (leftButtonLayout == null || historyButtonLayout == null) {
            return;
        }
        
        if(Build.VERSION.SDK_INT < 12) {
        	leftButtonLayout.setBackgroundResource(AppResources.DrawableRes.bg_dialog_bottom_button_right);
            historyButtonLayout.setBackgroundResource(AppResources.DrawableRes.bg_dialog_bottom_button_left);
        } else {
        	leftButtonLayout.setBackgroundResource(AppResources.DrawableRes.bg_dialog_bottom_button_left);
            historyButtonLayout.setBackgroundResource(AppResources.DrawableRes.bg_dialog_bottom_button_right);
        }
    }
}
