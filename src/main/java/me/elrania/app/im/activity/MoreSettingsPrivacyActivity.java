/*
 * Lets the user switch three privacy preferences (share online status, send read alerts, be
 * findable by phone or email) and opens the blocked-user list and the privacy policy page. Each
 * toggle starts from VariousStatusPrefs, and its listener writes the preference and sends the
 * change through TpClient or StatusTools. The share-online and find-me listeners do this only
 * while a network is available and otherwise set the toggle back. A receiver registered in
 * onCreate and unregistered in onDestroy listens for status changes and re-reads all three toggles
 * through refreshToggles.
 */
package me.elrania.app.im.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import app.analytics.AnalyticsLogger;
import app.core.ResponseCallback;
import app.util.StatusTools;
import app.util.VariousStatusPrefs;
import app.util.BroadcastActions;
import app.util.NetworkUtil;
import app.resources.LayoutRes2;
import app.resources.IdRes;
import app.resources.StringIds;
import app.settings.AppConstants;

import me.elrania.app.im.tp.TpClient;

public class MoreSettingsPrivacyActivity extends DTActivity implements View.OnClickListener, ResponseCallback {
	
	public LinearLayout backLayout;
    public RelativeLayout blockedUserLayout;  
    public RelativeLayout privacyLayout;
    /**
     * These are assigned in onCreate. refreshToggles checks them for null because it can be
     * reached through the receiver.
     */
    public ToggleButton shareOnlineToggle = null;
    public ToggleButton readAlertToggle = null;
    public ToggleButton findMeToggle = null;
    public Activity activity = null;
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	AnalyticsLogger.getInstance().logScreenView("more_settings_chat_setting");
        setContentView(LayoutRes2.more_settings_privacy);
 
        backLayout = (LinearLayout) findViewById(IdRes.more_settings_chat_settings_back);
        blockedUserLayout = (RelativeLayout) findViewById(IdRes.more_settings_privacy_blockeduser);       
        privacyLayout = (RelativeLayout) findViewById(IdRes.more_settings_privacy_privacy);
        
        shareOnlineToggle = (ToggleButton) findViewById(IdRes.more_shareonline_toggleButton);
    	readAlertToggle = (ToggleButton) findViewById(IdRes.more_sendreadalert_toggleButton);    
    	findMeToggle = (ToggleButton) findViewById(IdRes.more_find_me_toggleButton);    	
  	    	
    	// The initial values are set before setupListeners runs, so loading them from prefs fires
    	// no listener.
    	shareOnlineToggle.setChecked(VariousStatusPrefs.isShareOnlineStatus());
    	readAlertToggle.setChecked(VariousStatusPrefs.isSendReadAlert());    	    
    	findMeToggle.setChecked(VariousStatusPrefs.isFindMeByTelEmail());
    	
        Context context = getBaseContext();
        activity = MoreSettingsPrivacyActivity.this;

        setupListeners();
        // Registered after the views and listeners exist, because the receiver's callback uses
        // them through refreshToggles.
        registerReceiver(statusReceiver, new IntentFilter(BroadcastActions.statusChangedAction));
    }
    
    public MoreSettingsPrivacyActivity() {
    	// The handler is created but never kept or used
    	new Handler() {
    		@Override
    		public void handleMessage(Message msg) {
    			super.handleMessage(msg);
    			int what = msg.what;
    		}
    	};
    }
    
    /**
     * Called from onCreate and again from refreshToggles. Each call attaches new listener objects
     * to all three toggles and the clickable rows.
     */
    public final void setupListeners() { 
        backLayout.setOnClickListener(this);
        blockedUserLayout.setOnClickListener(this);        
        privacyLayout.setOnClickListener(this);
  	
       	shareOnlineToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
    		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    			// When offline, the toggle is set back to its previous state and nothing is saved
    			// or sent.
    			if (NetworkUtil.isNetworkAvailable(activity)) {
    				shareOnlineToggle.setChecked(isChecked);    				
    				
    				VariousStatusPrefs.setShareOnlineStatus(isChecked);
    				String extra = StatusTools.buildStatusOffJson(isChecked);

    				// The presence code passed depends on the new state. The JSON extra from
    				// buildStatusOffJson is sent in both cases.
    				if (isChecked) {
    					TpClient.getInstance().setPresence(2, extra);
    				}else{
    					TpClient.getInstance().setPresence(6, extra);
    				}    			
    			}else{  				
    				shareOnlineToggle.setChecked(!isChecked);
    			}
    		}
    	});
    
    	readAlertToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
    		// This listener has no network check. The preference is saved and the notify message
    		// is sent whatever the connection state.
    		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {    			
    				readAlertToggle.setChecked(isChecked);
    				VariousStatusPrefs.setSendReadAlert(isChecked);
    				StatusTools.sendNotifyOffMessage(isChecked);
    		}
    	});
    	
    	findMeToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
    		
    		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {    			
    			if (NetworkUtil.isNetworkAvailable(activity)) {
    				findMeToggle.setChecked(isChecked);
    				
    				VariousStatusPrefs.setFindMeByTelEmail(isChecked);
    				
    				// The flag is inverted: turning find-me on passes false to blockSearchMe, and
    				// turning it off passes true.
    				TpClient.getInstance().blockSearchMe(!isChecked);
    			}else{  				
    				findMeToggle.setChecked(!isChecked);
    			}   			
    		}
    	});    	
    }
    
    /**
     * Opens WebViewActivity with the URL and the title under the keys "URL" and "Title". The title
     * is a string resource id, not text.
     */
    public final void openWebPage(String urlString, int title) {
        Intent intent;
        intent = new Intent(MoreSettingsPrivacyActivity.this, WebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("Title", title);
        bundle.putString("URL", urlString);
        intent.putExtras(bundle); 
        startActivity(intent);
    }
    
    @Override
    public void onClick(View v) {
        if (v.getId() == IdRes.more_settings_chat_settings_back) {
            finish();
        } else if (v.getId() == IdRes.more_settings_privacy_blockeduser) {
        	Intent intentBlockedUser = new Intent();
        	intentBlockedUser.setClass(MoreSettingsPrivacyActivity.this, UnblockUserActivity.class);
        	startActivity(intentBlockedUser);
        } else if (v.getId() == IdRes.more_settings_privacy_privacy) {
            // The privacy row opens the policy URL from AppConstants with the about-privacy title
            // resource.
            openWebPage(AppConstants.privacyPolicyUrl, StringIds.more_help_about_privacy);
        }
    }
    
    @Override
    public void onResultReceived(int requestId, Object datas) {
	 
    }
    
    @Override
    public void onErrorReceived(int errCode, Object userData) {
	 
    }
    @Override
    public void onStart() {
	super.onStart();
    }
    
    @Override
	public void onDestroy() {
		super.onDestroy();	
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(statusReceiver);
	}
    
    /**
     * The listeners above are detached while the toggles are set from prefs and attached again
     * afterwards, so a refreshed value is not saved or sent again.
     */
    public void refreshToggles() {
    	if (shareOnlineToggle != null) {
			shareOnlineToggle.setOnCheckedChangeListener(null);
			shareOnlineToggle.setChecked(VariousStatusPrefs.isShareOnlineStatus());
		}
		if (readAlertToggle != null) {
			readAlertToggle.setOnCheckedChangeListener(null);
			readAlertToggle.setChecked(VariousStatusPrefs.isSendReadAlert());
		}
		if (findMeToggle != null) {
			findMeToggle.setOnCheckedChangeListener(null);
			findMeToggle.setChecked(VariousStatusPrefs.isFindMeByTelEmail());
		}
		setupListeners();
    }
    
    public BroadcastReceiver statusReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The filter registers only this action, and the check repeats that condition before
			// refreshing.
			if (action.equals(BroadcastActions.statusChangedAction)) {
				refreshToggles();
			}
		}
	};
}
