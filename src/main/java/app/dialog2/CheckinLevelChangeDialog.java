/*
 * Picks and fills one of three layouts from a daily check-in response. A star-upgrade view appears
 * when a triggered level change raised the level, and a star-lost view when a triggered change did
 * not. When no change was triggered, a reminder view appears on the last check-in of the window.
 * onCreate copies the response into plain fields through loadCheckinData before refreshContent
 * decides, so the layout methods read only those fields. Both change layouts record the direction
 * with CheckinManager and post a secretary message.
 */
package app.dialog2;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.data.setting.CheckinLevelEvent;
import app.resources.AppResources;
import app.checkin.CheckinManager;

import me.elrania.app.im.datatype.DTGetDoDailyCheckinResponse;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.secretary.UtilSecretary;
import me.syvovik.app.im.datatype.UserCheckinLevelInfo;
import me.elrania.app.im.datatype.UserCheckinWindow;

public class CheckinLevelChangeDialog extends BaseDialog implements View.OnClickListener 
{
    /**
     * Held from construction and read only in loadCheckinData; it and its checkinLevelInfo and
     * checkinWindow must be non-null before onCreate runs.
     */
    public DTGetDoDailyCheckinResponse response;
    
    public float earnedCredits;
    public float purchasedCredits;
    public float upgradeMinCredits;
    public int upgradeMinCheckinTimes;
    public int keepMinCheckinTimes;
    public boolean levelChangeTriggered;
    public boolean isLastCheckin;
    public int level;
    public int lastLevel;
    public int checkinTimes;

    public Button closeButton;
    
    public ImageView starOneView;
    public ImageView starTwoView;
    public ImageView starThreeView;
    
    
    public TextView oneStarView;
    public TextView oneStarMessageView;
    public TextView twoStarView;
    public TextView twoStarMessageView;
    public TextView oneStarTimesView;
    
    
    public CheckinLevelChangeDialog(Context context, int theme, DTGetDoDailyCheckinResponse checkinResponse) 
    {
        super(context, theme);
        this.response = checkinResponse;
    }
    
    /**
     * Earned and purchased credits are kept apart here and summed only where the reminder layout
     * compares them with upgradeMinCredits.
     */
    public void loadCheckinData()
    {
        UserCheckinLevelInfo levelInfo = response.checkinLevelInfo;
        UserCheckinWindow window = response.checkinWindow;
        this.earnedCredits = window.earnCredits;
        this.purchasedCredits = window.purchasedCredits;
        this.upgradeMinCredits = levelInfo.upgradeMinCreditsEarn;
        this.upgradeMinCheckinTimes = levelInfo.upgradeMinCheckinTimes;
        this.keepMinCheckinTimes = levelInfo.keepMinCheckinTimes;
        this.levelChangeTriggered = levelInfo.levelChangeTriggered;
        this.isLastCheckin = window.isLastCheckin;
        this.level = levelInfo.level;
        this.lastLevel = levelInfo.lastLevel;
        this.checkinTimes = window.checkinTimes;
    }
    
    /**
     * handle click response.
     */
    @Override
    public void onClick(View view) 
    {
        int id = view.getId();
        if (id == AppResources.IdRes.button_close_all) 
        {
            // Dismissed first, so the dialog closes even when the event below is skipped.
            dismiss();
            // The CheckinLevelEvent is posted on the default EventBus only when an activity is
            // current and the app is in the foreground; otherwise the click just closes the
            // dialog.
            if (DTApplication.getInstance().getCurrentActivity() == null || DTApplication.getInstance().isInBackground()) 
            {
                return;
            }
            
            org.greenrobot.eventbus.EventBus.getDefault().post(new CheckinLevelEvent());
        }
        
    }


    @Override
    public void onCreate(Bundle savedInstanceStateBundle) 
    {
        super.onCreate(savedInstanceStateBundle);
        loadCheckinData();
        refreshContent();
            
    }
    
    public void refreshContent()
    {
        updateLayout();
    }
    
    /**
     * Caches the reminder views so updateLayout can hide rows right after inflating; each call
     * replaces the content view and rebinds the close button.
     */
    public void showRemindLayout()
    {
        setContentView(AppResources.LayoutRes2.activity_checkin_level_change_remind);
        closeButton = (Button)findViewById(AppResources.IdRes.button_close_all);
        
        oneStarView = (TextView)findViewById(AppResources.IdRes.checkin_onestar);
        oneStarMessageView = (TextView)findViewById(AppResources.IdRes.checkin_onestar_message);
        twoStarView = (TextView)findViewById(AppResources.IdRes.checkin_twostar);
        twoStarMessageView = (TextView)findViewById(AppResources.IdRes.checkin_twostar_message);
        oneStarTimesView = (TextView)findViewById(AppResources.IdRes.checkin_onestar_times);
        closeButton.setOnClickListener(this);
    }
    
    /**
     * Marks the change as downward with direction -1 and posts the lost-level message each time
     * this layout is shown.
     */
    public void showStarLostLayout()
    {
        setContentView(AppResources.LayoutRes2.activity_checkin_level_change_starlost);
        closeButton = (Button)findViewById(AppResources.IdRes.button_close_all);
        closeButton.setOnClickListener(this);
        CheckinManager.setLevelChangeDirection(-1);
        UtilSecretary.postUserLevelLostSecretaryMessage();
    }
    
    /**
     * A triggered change shows the upgrade layout only when level exceeds lastLevel, so equal
     * levels also get star-lost. With no change and no last check-in, no content view is set at
     * all.
     */
    public void updateLayout()
    {
            if (this.levelChangeTriggered)
            {
                if (this.level > this.lastLevel)
                {
                    showLevelUpgrade();
                }
                else
                {
                    showStarLostLayout();
                }
            }
            else
            {
                if (this.isLastCheckin)
                {
                    showRemindLayout();
                    
                    // At level 1 with fewer check-ins than keepMinCheckinTimes, the two-star rows
                    // and the one-star message are hidden and the upgrade check is skipped; for
                    // example keepMinCheckinTimes 3 and checkinTimes 2 return here.
                    if (this.level == 1)
                    {
                        if (this.checkinTimes < this.keepMinCheckinTimes)
                        {
                            twoStarView.setVisibility(View.GONE);
                            twoStarMessageView.setVisibility(View.GONE);
                            oneStarMessageView.setVisibility(View.GONE);
                            return;
                        } 
                    }
                    // Rows are trimmed only when the count equals upgradeMinCheckinTimes exactly
                    // and total credits fall short; for example 5 earned plus 2 purchased against
                    // a minimum of 10 is short, so level 1 hides the two-star rows and times text
                    // and level 2 hides the one-star rows and times text.
                    if (this.checkinTimes == this.upgradeMinCheckinTimes)
                    {
                        if (this.earnedCredits
                              + this.purchasedCredits                             
                              < this.upgradeMinCredits) 
                        {
                            if (this.level == 1)
                            {
                                twoStarView.setVisibility(View.GONE);
                                twoStarMessageView.setVisibility(View.GONE);
                                oneStarTimesView.setVisibility(View.GONE);
                                
                            }
                            else if (this.level == 2)
                            {
                                oneStarView.setVisibility(View.GONE);
                                oneStarMessageView.setVisibility(View.GONE);
                                oneStarTimesView.setVisibility(View.GONE);
                            }
                        }
                    }  
                }
            }
    }

    
    public void showStarUpgradeLayout()
    { 
        setContentView(AppResources.LayoutRes2.activity_checkin_level_change_starupgrade);
        starOneView = (ImageView)findViewById(AppResources.IdRes.star_one);
        starTwoView = (ImageView)findViewById(AppResources.IdRes.star_two);
        starThreeView = (ImageView)findViewById(AppResources.IdRes.star_three);
        closeButton = (Button)findViewById(AppResources.IdRes.button_close_all);
        closeButton.setOnClickListener(this);
    }
    
    public void showLevelUpgrade()
    {
        showStarUpgradeLayout();
        
        // Shows one star per level up to three; any other level value changes no star visibility.
        // Level 1 also sets the first-star flag if it is not yet set.
        if (this.level == 1)
        {
            starOneView.setVisibility(View.VISIBLE);
            if (!CheckinManager.isFirstStarReached())
            {
                CheckinManager.setFirstStarReached(true);
            }
        }
        else if (this.level == 2)
        {
            starOneView.setVisibility(View.VISIBLE);
            starTwoView.setVisibility(View.VISIBLE);
        }
        else if (this.level == 3)
        {
            starOneView.setVisibility(View.VISIBLE);
            starTwoView.setVisibility(View.VISIBLE);
            starThreeView.setVisibility(View.VISIBLE);
        }
        
        // Direction 1 marks an upgrade and is set whatever the level value.
        CheckinManager.setLevelChangeDirection(1);
        UtilSecretary.postUserLevelUpgradeSecretaryMessage(this.level);
    }

    

    
}
