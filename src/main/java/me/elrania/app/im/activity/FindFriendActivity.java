/*
 * Find-friends hub: it binds the contact-finding entries and routes each tap in onClick to another
 * screen or dialog. Sections are shown or hidden from a feature flag and from manager counts.
 * initViews and setListeners run in onCreate after the layout is set. onStart rechecks the
 * follower count each time the screen becomes visible, while the unblock entry is checked only
 * once, in initViews.
 */
package me.elrania.app.im.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.analytics.AnalyticsLogger;
import app.core.AppInfo;
import app.core.MyProfileManager;
import app.core.UnblockUserManager;
import app.dialog2.CustomDialog;
import i.a.a.a.r.contacts.ContactsDialogHelper;
import app.followlist.FollowListManager;
import app.history.ui.DoneCallback;
import app.invite.InviteFriendUtil;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.util.BroadcastActions;
import app.util.LocalInfoPrefs;

import me.elrania.app.im.layouts.LayoutContacts;
import me.elrania.app.im.manager.DTApplication;

public class FindFriendActivity extends DTActivity implements View.OnClickListener{
	public LinearLayout backButton;
	public RelativeLayout addLayout;
	public RelativeLayout inviteLayout;
	public RelativeLayout elraniaLayout;
	public RelativeLayout unblockLayout;
	public LinearLayout followLayout;
	public LinearLayout elraniaLayoutSuper;
	public RelativeLayout followSubLayout;
	public LinearLayout unblockLlayout;
	
	/**
	 * The Elrania-friends section is hidden whenever the feature flag is on. The unblock entry
	 * appears only while at least one user is blocked. That count is read once here, so it does
	 * not refresh on return to this screen.
	 */
	public final void initViews()
	{
		backButton = (LinearLayout)findViewById(IdRes.contacts_find_back);
		addLayout = (RelativeLayout)findViewById(IdRes.contacts_find_add_layout);
		inviteLayout = (RelativeLayout)findViewById(IdRes.contacts_find_invite_layout);
		unblockLayout = (RelativeLayout)findViewById(IdRes.contacts_find_unblock);
		elraniaLayout = (RelativeLayout)findViewById(IdRes.contacts_find_elrania_layout);
		elraniaLayoutSuper = (LinearLayout)findViewById(IdRes.contacts_find_elrania_layout_super);
		followLayout = (LinearLayout)findViewById(IdRes.find_follow_layout);
		followSubLayout = (RelativeLayout)findViewById(IdRes.find_follow_sub_layout);
		
		if(AppInfo.getInstance().isFeatureEnabled()){
			elraniaLayoutSuper.setVisibility(View.GONE);
		}
		unblockLlayout = (LinearLayout)findViewById(IdRes.contacts_find_unblock_llayout);
		if (UnblockUserManager.getInstance().getBlockUserCount() > 0) {
			unblockLlayout.setVisibility(View.VISIBLE);
		} else {
			unblockLlayout.setVisibility(View.GONE);
		}
	}
	public final void setListeners()
	{
		backButton.setOnClickListener(this);
		addLayout.setOnClickListener(this);
		inviteLayout.setOnClickListener(this);
		elraniaLayout.setOnClickListener(this);
		unblockLayout.setOnClickListener(this);
		followSubLayout.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {

		int id = v.getId();
		
		if(id == IdRes.contacts_find_back){
			finish();
		}else if(id == IdRes.contacts_find_add_layout){
			AnalyticsLogger.getInstance().logEventWithValue("contactTabView","addElraniaUser",0);
			Intent findIntent = new Intent(FindFriendActivity.this,ContactsFindFriends.class);
			startActivity(findIntent);
		}else if(id == IdRes.contacts_find_invite_layout){
			AnalyticsLogger.getInstance().logEventWithValue("contactTabView","inviteFriends",0);
			// A profile name is needed before inviting. With a non-empty full name the invite
			// screen opens directly. Otherwise the name dialog runs first and opens it only from
			// onConfirmed.
			if(MyProfileManager.getMyProfile().getFullName() != null && !MyProfileManager.getMyProfile().getFullName().isEmpty()) {				
				InviteFirstActivity.launch(this);
			} else {
				InviteFriendUtil.showNameInputDialog(this, new DoneCallback() {
					@Override
					public void onConfirmed() {
						InviteFirstActivity.launch(FindFriendActivity.this);				
					}					
				});		
			}	
		}else if(id == IdRes.contacts_find_unblock){
			Intent intent = new Intent();
			intent.setClass(this, UnblockUserActivity.class);
			startActivity(intent);
		}else if(id == IdRes.contacts_find_elrania_layout){
			AnalyticsLogger.getInstance().logEventWithValue("contactTabView","findFriends",0);
			String voipNum = AppInfo.getInstance().getVoipNumber();
			// When a VoIP number is already set and the feature flag is off, only the contacts
			// permission dialog is shown and the linking flow below is skipped.
			if(voipNum != null && !voipNum.isEmpty() && !AppInfo.getInstance().isFeatureEnabled()) {
				ContactsDialogHelper.showContactsPermissionDialog(FindFriendActivity.this, null);
				return;
			}
			
			// The warning dialog is shown only while the app is in the foreground. In the
			// background this tap does nothing further.
			boolean isApplicationBroughtToBackground = DTApplication.getInstance().isInBackground();
			if (!isApplicationBroughtToBackground) {
				CustomDialog.createWithNoteAndTwoButtons(
						FindFriendActivity.this, this.getResources().getString(StringIds.link_phone_number_warning_title),
						this.getResources().getString(StringIds.link_phone_number_warning_content),
						null, this.getResources().getString(StringIds.cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}, this.getResources().getString(StringIds.btn_continue),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// The number is read again at confirm time instead of reusing
								// voipNum. If a number is present by then, Continue only closes
								// the dialog.
								if(AppInfo.getInstance().getVoipNumber() == null || AppInfo.getInstance().getVoipNumber().isEmpty()) {
									Bundle bundle = new Bundle();
									bundle.putInt("TypeLinkPhone", 1);
									bundle.putInt("layoutcontact_find", 1);
									Intent intent = new Intent(FindFriendActivity.this, LinkSecondPhoneActivity.class);
									intent.putExtras(bundle);
									// Started for a result with request code 4020, so any handling
									// of the result must match that code.
									FindFriendActivity.this.startActivityForResult(intent, 4020);
								}
							}
						});
			}
		}else if (id == IdRes.find_follow_sub_layout) {
			Intent findIntent = new Intent(FindFriendActivity.this, PeopleYouMayKnowActivity.class);
			startActivity(findIntent);
			// Clearing the red-tip flag and broadcasting FOLLOW_LIST_CHANGED lets listeners of
			// that action refresh, such as the receiver in FollowUsersActivity.
			LocalInfoPrefs.saveBooleanByKey(LayoutContacts.peopleYouMayKnowRedTipKey, false);
			sendBroadcast(new Intent(BroadcastActions.FOLLOW_LIST_CHANGED));
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes2.contacts_find);
		
		initViews();
		setListeners();
	}
	@Override
	public void onStart() {
		super.onStart();
		// Runs in onStart so the follow section is rechecked each time the screen returns to view.
		// A count of zero hides it.
		int count = FollowListManager.getInstance().getFollowerCount();
		if (count > 0) {
			followLayout.setVisibility(View.VISIBLE);
		} else {
			followLayout.setVisibility(View.GONE);
		}
	}
	
	

}
