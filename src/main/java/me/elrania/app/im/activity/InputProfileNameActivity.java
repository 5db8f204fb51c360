/*
 * Asks for the user's display name and saves it. A delayed post brings up the keyboard, a text
 * watcher replaces names with special characters or over 64 bytes, and the continue button's
 * colors change once non-blank text is present. Continue stores the trimmed name in the profile
 * and the database, uploads it and sets local flags. It then sends a friend request and sets up a
 * buddy pair for the user given in the extras. The back key moves the whole task to the background
 * instead of closing this screen.
 */
package me.elrania.app.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.analytics.AnalyticsEvents;
import app.analytics.AnalyticsLogger;
import app.callhistory.db.DBContactManager;
import app.core.AppInfo;
import app.core.MyProfileManager;
import app.dialog2.CloseClickListener;
import app.invite.InviteFriendUtil;
import app.resources.ColorRes;
import app.resources.DrawableRes;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.task.UploadMyProfileTask;
import app.util.KeyboardUtil;
import app.util.LocalInfoPrefs;
import app.util.NameTextUtil;

import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.datatype.DTUserItem;
import me.syvovik.app.im.log.TZLog;

public class InputProfileNameActivity extends DTActivity implements View.OnClickListener
{

    /**
     * Shared by the delayed keyboard posts in focusNameInput and in the validation close callback.
     */
    public Handler handler = new Handler();

    public EditText nameEditText;

    public LinearLayout continueLayout;

    public Button continueButton;

    public long userId = 0;
    public long elraniaId = 0;
    public String userName;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent it = getIntent();
        // Missing extras leave userId and elraniaId at 0 and userName null, and submitProfile
        // still uses these values.
        userId = it.getLongExtra("userId", 0);
        elraniaId = it.getLongExtra("elraniaId", 0);
        userName = it.getStringExtra("userName");
        TZLog.d("InputProfileNameActivity", "onCreate userId=" + userId);
        setContentView(LayoutRes2.welcome_input_myname);
        initViews();
    }

    public final void initViews()
    {
        continueLayout = (LinearLayout) findViewById(IdRes.input_myname_continue);
        nameEditText = (EditText) findViewById(IdRes.welcome_myname_et);
        continueButton = (Button) findViewById(IdRes.input_myname_continue_btn);
        
        focusNameInput(nameEditText);
        continueButton.setTextColor(getResources().getColor(ColorRes.btn_top_blue_gray_text_color));
        
        continueLayout.setOnClickListener(this);
        nameEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Checks the trimmed text. Only when it has special characters or exceeds 64 bytes
				// is the text replaced with what validateName returns.
				String str = s.toString().trim();
				if(NameTextUtil.containsSpecialChars(str) || NameTextUtil.exceedsBytes(str, 64)) {
					CloseClickListener listener = new CloseClickListener() {
						
						@Override
						public void onCloseClick() {
							// This listener is passed to validateName; its close callback switches
							// to pan mode and shows the keyboard again after 200 ms.
							getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
							handler.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									KeyboardUtil.showKeyboard(InputProfileNameActivity.this);
								}
							}, 200);
						}
					};
					String toShow = NameTextUtil.validateName(str, InputProfileNameActivity.this, listener, start ,count);
					TZLog.d("InputProfileNameActivity", "onTextChanged...str="+s.toString() +"; toShow="+toShow);
					// setText fires this watcher again with the replaced text, and then the cursor
					// is put at the end of the trimmed text.
					nameEditText.setText(toShow);
					nameEditText.setSelection(nameEditText.getText().toString().trim().length());
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Blank or whitespace-only text puts the gray text color back.
				if(s.toString().trim().equals("")) {
					continueButton.setTextColor(getResources().getColor(ColorRes.btn_top_blue_gray_text_color));
				}else {
					continueButton.setTextColor(getResources().getColor(ColorRes.white));
					continueButton.setBackgroundResource(DrawableRes.bg_ellipse_blue);
				}
			}
		});
    }

    public final void submitProfile()
    {
        TZLog.d("InputProfileNameActivity", "onClickContinueButton ");
        // The event is logged before the empty check, so even taps with a blank name are counted.
        AnalyticsLogger.getInstance().logEventWithDetails("friend", AnalyticsEvents.INPUT_PROFILE_NAME_CONTINUE, null, 0);
        String name = nameEditText.getText().toString().trim();
        // A blank name returns without saving anything or closing the screen.
        if (name.length() == 0)
        {
            return;
        }
        // The name is set on the in-memory profile before it is saved to the database and the
        // upload task is submitted.
        MyProfileManager.getMyProfile().fullName = name;

        DBContactManager.saveUserProfile(MyProfileManager.getMyProfile());
        UploadMyProfileTask uploadTask = new UploadMyProfileTask();
        DTApplication.getInstance().getNetworkHelper().submitTask(uploadTask);
        AppInfo.getInstance().setLoaded(false);
        LocalInfoPrefs.saveIsInputMyName();
        
        AppInfo.getInstance().setMediaText("");
        LocalInfoPrefs.saveAutoInviteFailedUrl();
        // The friend request and buddy pair use the ids and name read in onCreate.
        InviteFriendUtil.sendFriendRequest(String.valueOf(userId), true, null);
        InviteFriendUtil.setupBuddyPair2(new DTUserItem(userId, elraniaId, userName));
        AnalyticsLogger.getInstance().logEventWithDetails("friend", "auto_add_frined", null, 0);
        finish();
    }

    public void focusNameInput(final EditText editText)
    {
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // Runs 300 ms after setup, showing the keyboard and then focusing the name field.
                KeyboardUtil.showKeyboard(InputProfileNameActivity.this);
                editText.requestFocus();
            }
        }, 300);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back sends the task to the background and never finishes this activity. super.onKeyDown
        // is not called for any key.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            moveTaskToBack(true);
        }
        return false;
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == IdRes.input_myname_continue)
        {
            submitProfile();
            
        }
    }

}
