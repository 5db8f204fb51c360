/*
 * Shows a detail screen for a social contact that arrives in the launching intent as a serialized
 * DTSocialContactElement, which start() puts there. onCreate registers one receiver for
 * friend-info and user-deactivated broadcasts, reads the contact, binds and fills views in init,
 * and then initFBDetail picks one of two button sets. A contact with a positive userID gets call,
 * message and walkie-talkie buttons; any other contact gets invite and chat buttons. A friend-info
 * broadcast stores the new contact in updatedContact and posts message 1 to handler, which
 * rewrites the name, counts and about text. A deactivation broadcast for the shown user opens a
 * dialog whose button closes the screen.
 */
package me.elrania.app.im.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.call.CallManager;
import app.core.ChatManager;
import app.core.DeviceManager;
import app.dialog2.CustomDialog;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.util.BroadcastActions;
import app.util.ChatStatusText;
import app.util.DialogUtil;

import me.elrania.app.im.call.PreCallTestMgr;
import me.elrania.app.im.headimg.FacebookHeadImageFetcher;
import me.elrania.app.im.manager.AppConnectionManager;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.view.RecyclingImageView;
import me.syvovik.app.im.datatype.DTSocialContactElement;
import me.syvovik.app.im.log.TZLog;

public class FacebookDetailActivity extends DTActivity implements View.OnClickListener {
	/**
	 * Log tag used by the receiver and by onDestroy.
	 */
	public static String TAG = "FacebookDetailActivity";

    public String aboutMe;
    public DTSocialContactElement contact;
    /**
     * Written by the friend-info branch of receiver and read by handler case 1, so it must be set
     * before that message is sent. The refresh and invite taps replace it with a new empty element
     * but post no message.
     */
    public DTSocialContactElement updatedContact = null;
    public LinearLayout friendsLayout;
    public LinearLayout fullProfileLayout;
    public TextView friendsCountText;
    public TextView commonFriendsCountText;
    public LinearLayout recommendLayout;
    /**
     * Copied from contact.userID in onCreate. The receiver compares deactivated user ids against
     * it.
     */
    public long contactUserId = 0;
    public LinearLayout backLayout, refreshLayout, userButtonLayout, callButton, messageButton, inviteButton, chatButton, pttButton, facebookButtonLayout;
    public RecyclingImageView photoView;
    public TextView titleText, statusText, nameText, idText, inviteUserNameText, aboutMeText, idLabelText;
    
    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.contacts_facebook_detail);
        DTApplication.getInstance().setCurrentActivity(this);
        // The same receiver object is registered under two filters. The single unregisterReceiver
        // call in onDestroy removes both registrations.
        IntentFilter intentFilter = new IntentFilter(BroadcastActions.ACTION_FACEBOOK_FRIEND_INFO);
        registerReceiver(receiver, intentFilter);
        
        intentFilter = new IntentFilter(BroadcastActions.ACTION_USER_DEACTIVATED);
        registerReceiver(receiver, intentFilter);
        
        // Reads the extra that start() stores under this same key. The next line dereferences it,
        // so the extra must be present.
        this.contact = (DTSocialContactElement) this.getIntent().getSerializableExtra("me.elrania.app.im.facebook");
        this.contactUserId = this.contact.userID;
        this.aboutMe = contact.aboutMe;
        // A null value, the literal text "null" and an empty string are all treated as having no
        // about text, and all three fall back to the recommend string.
        if (this.aboutMe == null || "null".equals(this.aboutMe) || "".equals(this.aboutMe)) {
        	this.aboutMe = this.getString(StringIds.recommend_app_content).toString();
        }
        String aboutMeLog = "mAboutMe=" + this.aboutMe;
        // init must run first, because initFBDetail uses the views that init looks up.
        init();
        initFBDetail();

    }
    
    /**
     * Looks up every view, fills the friend counts and the about text, and starts a head image
     * fetch into photoView. It leaves visibility and click listeners to initFBDetail.
     */
    public final void init() {
    	this.backLayout = (LinearLayout) findViewById(IdRes.contacts_facebook_detail_back);
    	this.refreshLayout = (LinearLayout) findViewById(IdRes.contacts_facebook_detail_refresh);
    	this.titleText = (TextView) findViewById(IdRes.contacts_facebook_detail_title);
    	this.statusText = (TextView) findViewById(IdRes.contacts_facebook_detail_status);
    	
    	this.photoView = (RecyclingImageView) findViewById(IdRes.contacts_facebook_detail_photo);
    	this.nameText = (TextView) findViewById(IdRes.contacts_facebook_detail_name);
    	this.idLabelText = (TextView) findViewById(IdRes.contacts_facebook_detail_id_text);
    	this.idLabelText.setText(this.getString(StringIds.elrania_id));
    	this.idText = (TextView) findViewById(IdRes.contacts_facebook_detail_id);
    	this.userButtonLayout = (LinearLayout) findViewById(IdRes.contacts_elrania_btn_layout);
    	this.callButton = (LinearLayout) findViewById(IdRes.contacts_info_elrania_btn_call);
    	this.messageButton = (LinearLayout) findViewById(IdRes.contacts_info_elrania_btn_msg);
    	this.pttButton = (LinearLayout) findViewById(IdRes.contacts_info_elrania_btn_ptt);
    	this.facebookButtonLayout = (LinearLayout) findViewById(IdRes.contacts_facebook_btn_layout);
    	this.inviteButton = (LinearLayout) findViewById(IdRes.facebook_detail_btn_invite);
    	this.inviteUserNameText = (TextView) findViewById(IdRes.facebook_detail_invite_btn_username);

    	this.chatButton = (LinearLayout) findViewById(IdRes.contacts_facebook_detail_btn_chat);
    	this.recommendLayout = (LinearLayout) findViewById(IdRes.contacts_facebook_detail_btn_recommend);
    	this.friendsLayout = (LinearLayout) findViewById(IdRes.contacts_facebook_detail_btn_friends);
    	this.fullProfileLayout = (LinearLayout) findViewById(IdRes.contacts_facebook_detail_btn_full_profile);
    	this.friendsCountText = (TextView) findViewById(IdRes.facebook_detail_friends_count);
    	this.commonFriendsCountText = (TextView) findViewById(IdRes.facbook_detail_common_friends_count);
    	this.aboutMeText = (TextView) findViewById(IdRes.facebook_detail_about_me);
    	
    	this.friendsCountText.setText(this.contact.mFacebookFriendsCount);
    	this.commonFriendsCountText.setText(this.contact.mFacebookFriendsCommonCount);
    	this.aboutMeText.setText(aboutMe);
    	
    	// When photoUrl is null or empty, no fetch starts and photoView keeps whatever the layout
    	// gives it.
    	if (this.contact.photoUrl != null && !this.contact.photoUrl.isEmpty()) {
    		FacebookHeadImageFetcher.fetchHeadImage(this.contact.photoUrl, this.photoView);
    	}
    	
    }
    
    /**
     * A positive userID shows the status, the id label, the public id and the call, message and
     * walkie-talkie buttons. Zero or a negative userID hides those, shows the invite and chat
     * layout, and titles the screen with the info string. Click listeners are attached only to the
     * buttons of the set being shown. The listeners set at the end apply to both cases.
     */
    public final void initFBDetail() {
    	if (this.contact.userID > 0) {
    		this.statusText.setVisibility(View.VISIBLE);
    		this.idLabelText.setVisibility(View.VISIBLE);
    		this.userButtonLayout.setVisibility(View.VISIBLE);
			this.facebookButtonLayout.setVisibility(View.GONE);
    		this.titleText.setText(this.contact.displayName);
    		String presenceText = ChatStatusText.getPresenceText(this.contact.userID, false);
    		// Only an empty, non-null presence text hides the status. A null text leaves the
    		// status visible and then sets null as its text.
    		if (presenceText != null && presenceText.isEmpty()) {
    			this.statusText.setVisibility(View.GONE);
    		} else {
    			this.statusText.setVisibility(View.VISIBLE);
    		}
    		
    		this.statusText.setText(presenceText);
    		this.idText.setText(String.valueOf(this.contact.publicUserId));
    		this.callButton.setOnClickListener(this);
    		this.messageButton.setOnClickListener(this);
    		this.pttButton.setOnClickListener(this);
		} else {
			this.statusText.setVisibility(View.GONE);
    		this.idLabelText.setVisibility(View.GONE);
    		this.userButtonLayout.setVisibility(View.GONE);
			this.facebookButtonLayout.setVisibility(View.VISIBLE);
    		// This is the int overload of setText, so the resource id is resolved to its string.
    		this.titleText.setText(StringIds.info);
    		this.idText.setText("");
    		this.inviteUserNameText.setText(this.contact.displayName);
    		this.inviteButton.setOnClickListener(this);
    		this.chatButton.setOnClickListener(this);
		}
    	
    	this.nameText.setText(this.contact.displayName);
    	
    	
    	this.backLayout.setOnClickListener(this);
    	this.refreshLayout.setOnClickListener(this);
    	this.recommendLayout.setOnClickListener(this);
    	this.friendsLayout.setOnClickListener(this);
    	this.fullProfileLayout.setOnClickListener(this);
    	
    }
    
	/**
	 * Runs on the thread that built it, which for an activity field is the thread that constructs
	 * the activity. Only what == 1 is handled. An about text that is null, "null" or empty leaves
	 * the current text in place, unlike onCreate, which substitutes the fallback. A valid about
	 * text is shown on a single line with marquee ellipsizing.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				nameText.setText(updatedContact.displayName);
				inviteUserNameText.setText(updatedContact.displayName);
				friendsCountText.setText(updatedContact.mFacebookFriendsCount);
				commonFriendsCountText.setText(updatedContact.mFacebookFriendsCommonCount);
				System.out.println("find abme  "+updatedContact.aboutMe);
				if (updatedContact.aboutMe != null && !updatedContact.aboutMe.equals("") && !updatedContact.aboutMe.equals("null")) {
					aboutMeText.setText(updatedContact.aboutMe);
					aboutMeText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
					aboutMeText.setSingleLine(true);
				}
				Toast.makeText(FacebookDetailActivity.this, StringIds.Facebook_info_lastest, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};


	
	/**
	 * Returns without any feedback when CallManager refuses the user id. Otherwise it hands the
	 * call to PreCallTestMgr.checkNetworkQualityBeforeFreeCall.
	 */
	public final void callUser() {
		long userId = this.contact.userID;
		
		if (!CallManager.getInstance().canCallUser(userId)) {
			return;
		}
		PreCallTestMgr.checkNetworkQualityBeforeFreeCall(this, userId);
	}

	/**
	 * When not logged in, the network error dialog appears only if the app is in the foreground
	 * and a current activity exists. Either way the method then returns. After a successful open
	 * it finishes this screen.
	 */
	public final void startWalkieTalkie() {
		if (!AppConnectionManager.getInstance().isLogined()) {
			if (!DTApplication.getInstance().isInBackground() && DTApplication.getInstance().getDtActivity() != null) {
				DialogUtil.showNetworkErrorDialog(DTApplication.getInstance().getDtActivity());
			}

			return;
		}
		
		DeviceManager.getInstance().openWalkieTalkie(this.contact.userID, false, this);
		finish();
	}
	
	
	
	public enum PendingAction {
        NONE,
        PUBLISH_FEED_DIAlOG,
        GET_FRIEND_COUNT
    }
	
	/**
	 * Registered without a Handler, so onReceive runs on the main thread. It posts to handler
	 * instead of touching views directly.
	 */
	public BroadcastReceiver receiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(BroadcastActions.ACTION_FACEBOOK_FRIEND_INFO)) {
				updatedContact = (DTSocialContactElement) intent.getSerializableExtra("friendinfo");
				Message msg = new Message();
		    	msg.what = 1;
				handler.sendMessage(msg);
			} else if (intent.getAction().equals(BroadcastActions.ACTION_USER_DEACTIVATED)) {
				// A missing UserId extra defaults to 0, and the userId > 0 check keeps that
				// default from ever matching a contact.
				long userId = intent.getLongExtra("UserId", 0);
            	TZLog.d(TAG, "deactive...userId=" + userId);
            	if (userId > 0 && contactUserId == userId) {
            		showDeactivatedDialog();
            	}
			}
		}
	};
	
	/**
	 * Does nothing if the dialog factory returns null. The positive button dismisses the dialog
	 * and then closes this screen.
	 */
	public final void showDeactivatedDialog() {
		final CustomDialog dialog = DialogUtil.createDeactivatedUserDialog(FacebookDetailActivity.this);
		if (dialog == null) {
			return;
		}

		dialog.getBuilder().getPositiveButtonView().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});
	}
	
	@Override  
	    public void onDestroy() {  
	        // Unregistering here pairs with the two registrations made in onCreate, so the
	        // receiver cannot fire after the activity is gone.
	        super.onDestroy();  
	        unregisterReceiver(receiver);
	        TZLog.d(TAG, String.format("onDestroy"));
	 }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
	}
    
	@Override
	public void onClick(View v) {
		// Dispatches by view id. Only the ids whose listeners initFBDetail attached can reach
		// here.
		if (v.getId() == IdRes.contacts_facebook_detail_back) {
			this.finish();
		} else if (v.getId() == IdRes.contacts_facebook_detail_refresh) {
			this.updatedContact = new DTSocialContactElement();
		} else if (v.getId() == IdRes.facebook_detail_btn_invite) {
			this.updatedContact = new DTSocialContactElement();
		} else if (v.getId() == IdRes.contacts_facebook_detail_btn_chat) {
			// The chat branch identifies the contact by socialID, while the message branch below
			// uses userID. Both branches finish this screen after switching.
			ChatManager.getInstance().changeViewToChatForFacebook(String.valueOf(this.contact.socialID), this.contact.displayName,this);
			finish();
		} else if (v.getId() == IdRes.contacts_facebook_detail_btn_recommend) {
			// no action
		} else if (v.getId() == IdRes.contacts_facebook_detail_btn_full_profile) {
			Intent intent = FacebookDetailActivity.getProfileIntent(this,String.valueOf(this.contact.socialID));
			// Any exception from startActivity, for example when no app can handle the intent, is
			// swallowed, and the tap then does nothing.
			try {
				startActivity(intent);
			} catch (Exception e) {
			} 
		} else if (v.getId() == IdRes.contacts_info_elrania_btn_call) {
			this.callUser();
        } else if (v.getId() == IdRes.contacts_info_elrania_btn_msg) {
        	ChatManager.getInstance().changeViewToChat(String.valueOf(this.contact.userID), this);
        	finish();
        } else if (v.getId() == IdRes.contacts_info_elrania_btn_ptt) {
        	this.startWalkieTalkie();
        }
	}
	
	// Opens the profile in the Facebook app when installed, otherwise in the browser
	public static Intent getProfileIntent(Context context, String userId) { 
        // getPackageInfo throws when that package is not installed. The catch then builds the web
        // profile URL with the same id appended.
        try { 
            context.getPackageManager() 
                   .getPackageInfo("com.facebook.katana", 0); 
            return new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/"+userId)); 
        } catch (Exception e) { 
            return new Intent(Intent.ACTION_VIEW, 
                  Uri.parse("https://www.facebook.com/"+userId)); 
        } 
    } 
    
    /**
     * The cast requires a DTSocialContactElement. Any other object throws ClassCastException
     * before the activity starts. The extra key must match the one onCreate reads.
     */
    public static void start(final Activity activity, Object contact) {
		Intent i = new Intent(activity, FacebookDetailActivity.class);
    	Bundle b = new Bundle();
    	b.putSerializable("me.elrania.app.im.facebook", (DTSocialContactElement)contact);
    	i.putExtras(b);
    	activity.startActivity(i);
	}
}
