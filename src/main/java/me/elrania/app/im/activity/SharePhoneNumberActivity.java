/*
 * Shows the user's formatted number and offers ways to share it: back, SMS, email, Facebook and
 * WeChat rows, all routed through onClick. onCreate inflates the layout, fills the views, binds
 * clicks and registers inviteReceiver. onResume registers the receiver again only when
 * intentFilter is null. intentFilter acts as the registration flag and is shared by
 * registerInviteReceiver, the timer callback, onResume and onDestroy. An INVITE_CREDIT_START
 * broadcast arms a timeout timer, and a later success or failure broadcast cancels it; if the
 * timer fires first, the receiver is unregistered and a failure toast is shown.
 */
package me.elrania.app.im.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.analytics.AnalyticsLogger;
import app.core.AppConfig;
import app.core.AppInfo;
import app.facebook.FacebookManager;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.galderia.GaldeRiaNumberManager;
import app.util.BroadcastActions;
import app.util.DialogUtil;
import i.a.a.a.wechat.WxManager;

import me.elrania.app.im.manager.AppConnectionManager;
import me.elrania.app.im.util.DTTimer;
import me.elrania.app.im.util.DtUtil;
import me.elrania.app.im.datatype.GaldeRiaItemOfMine;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.im.core.connect.NetworkMonitor;

public class SharePhoneNumberActivity extends DTActivity implements View.OnClickListener {

    private static final String TAG = "SharePhoneNumberActivity";

    public LinearLayout inviteBackView;
    public LinearLayout inviteSmsView;
    public LinearLayout inviteEmailView;
    public LinearLayout inviteFacebookView;
    
    public TextView phoneNumberView;
    /**
     * Created lazily by initShareHelper and released in onDestroy through unregisterApp. initViews
     * and the WeChat click path both call initShareHelper before using it, so it is not null
     * there.
     */
    public WxManager shareHelper;
    public LinearLayout inviteWechatView;
    
    /**
     * Set when inviteReceiver is registered and cleared by the timer callback after it
     * unregisters. onResume and onDestroy check it to decide whether to register or unregister.
     */
    public IntentFilter intentFilter = null;
    /**
     * Timeout timer for a pending invite credit; null when none is running.
     */
    public DTTimer creditTimer = null;
    
    public static void start(Activity activity) {
        Intent i = new Intent(activity, SharePhoneNumberActivity.class);
        activity.startActivity(i);
    }
    
    public final void initShareHelper() {
        if (shareHelper == null) {
            shareHelper = WxManager.create(this);
        }
    }
    
    /**
     * Builds a fresh filter for the three invite actions on each call. Calling it while already
     * registered would register the receiver twice, so onCreate runs it once at start and onResume
     * only when intentFilter is null.
     */
    public final void registerInviteReceiver() {
        intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastActions.INVITE_USER_SUCCESS);
        intentFilter.addAction(BroadcastActions.INVITE_USER_FAILED);
        intentFilter.addAction(BroadcastActions.INVITE_CREDIT_START);
        registerReceiver(inviteReceiver, intentFilter);
    }
    
    public void initViews() {
        inviteBackView = findViewById(IdRes.invite_back);
        inviteSmsView = findViewById(IdRes.invite_sms);
        inviteEmailView = findViewById(IdRes.invite_email);
        inviteFacebookView = findViewById(IdRes.invite_facebook);
        inviteWechatView = findViewById(IdRes.invite_wechat_friends);
        phoneNumberView = findViewById(IdRes.phoneNumber);
        // getUsableNumber may return null, and so may the formatter. In either case the number
        // label keeps its existing text.
        GaldeRiaItemOfMine galdeRiaNumber = GaldeRiaNumberManager.getInstance().getUsableNumber();
        String myPhoneNumberInter = null;
        if (null != galdeRiaNumber) {
            myPhoneNumberInter = DtUtil.getFormatedGaldeRiaNumber(galdeRiaNumber.getPhoneNumber());
        }
        if(myPhoneNumberInter != null){
        	phoneNumberView.setText(myPhoneNumberInter);
        }
        
        // wechat
        initShareHelper();
        // The WeChat row is visible only when isNotCnLocale is false and WeChat is installed; in
        // every other case it is hidden.
        if (!AppInfo.getInstance().isNotCnLocale()) {
        	if (shareHelper.isWeChatInstalled()) {
        		inviteWechatView.setVisibility(View.VISIBLE);
        	} else {
        		inviteWechatView.setVisibility(View.GONE);
        	}
		} else {
			inviteWechatView.setVisibility(View.GONE);
		}
        
    }
    
    public void bindClickListeners() {
        inviteBackView.setOnClickListener(this);
        inviteSmsView.setOnClickListener(this);
        inviteEmailView.setOnClickListener(this);
        inviteFacebookView.setOnClickListener(this);
		inviteWechatView.setOnClickListener(this);
    }
    
    /**
     * Stopping first leaves creditTimer null at the check below, so each INVITE_CREDIT_START
     * replaces any running countdown with a new one.
     */
    public void startCreditTimer() {        
        TZLog.i(TAG, "invite creidt start timer");
        
        stopCreditTimer();
        
    	if (creditTimer == null) {
    	    // Built with an interval of 10 * 1000 and false as its second argument. When it fires,
    	    // it unregisters the receiver and nulls intentFilter so the next onResume registers it
    	    // again, then reports the invite as failed.
    	    creditTimer = new DTTimer(10 * 1000, false, new DTTimer.OnTimerListener() {

                @Override
                public void onTimer(DTTimer timer) {
                	if (null != intentFilter) {
                		unregisterReceiver(inviteReceiver);
                		intentFilter = null;
                	}
                    Toast.makeText(SharePhoneNumberActivity.this, getResources().getString(StringIds.invite_user_failed), Toast.LENGTH_SHORT).show();
                }
            });
    	}
    	creditTimer.start();
    }
    
    public void stopCreditTimer() {
        TZLog.i(TAG, "invite creidt stop timer");
    	if (creditTimer != null) {
    		creditTimer.stop();
    		creditTimer = null;
    	}
    }
    
    /**
     * Success and failure both show a toast and stop the timer, so the timeout toast does not
     * follow a real result. INVITE_CREDIT_START arms the timeout.
     */
    public BroadcastReceiver inviteReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BroadcastActions.INVITE_USER_SUCCESS)) {
                Toast.makeText(SharePhoneNumberActivity.this, context.getResources().getString(StringIds.invite_user_success), Toast.LENGTH_SHORT).show();
                stopCreditTimer();
            } else if (intent.getAction().equals(BroadcastActions.INVITE_USER_FAILED)) {
                Toast.makeText(SharePhoneNumberActivity.this, context.getResources().getString(StringIds.invite_user_failed), Toast.LENGTH_SHORT).show();
                stopCreditTimer();
            } else if (intent.getAction().equals(BroadcastActions.INVITE_CREDIT_START)) {
            	startCreditTimer();
            }
        }
    };

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results so that activities FacebookManager starts, such as the invite dialog
        // opened in onClick, reach it.
        FacebookManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
		if (null != shareHelper) {
			shareHelper.unregisterApp();
			shareHelper = null;
		}
		// Unregisters only while still registered; if the timer already fired, intentFilter is
		// null and this is skipped.
		if (null != intentFilter) {
			unregisterReceiver(inviteReceiver);
		}
		// Stopped after unregistering so a pending timeout cannot run its callback against a
		// destroyed activity.
		stopCreditTimer();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(LayoutRes2.activity_share_phonenumber);
		initViews();
		bindClickListeners();
		registerInviteReceiver();
	}

    @Override
    public void onResume() {
        super.onResume();
        TZLog.d(TAG, "inviteFirst onResume");
        if (intentFilter == null) {
            // set the receivers
            registerInviteReceiver();
        }        
    }
	
    @Override
    public void onClick(View v) {
        // Back, SMS and email are handled with no connectivity check. Every other id must first
        // pass the reachability and login test.
        int id = v.getId();
        if (id == IdRes.invite_back) {
            finish();
            
        } else if (id == IdRes.invite_sms) {
            InviteActivity.startShareInvite(this, InviteActivity.Type.SMS, true);
        } else if (id == IdRes.invite_email) {
            TZLog.d(TAG, "is invite all eamil" + AppConfig.getInstance().isInviteAllEmail());
            InviteActivity.startShareInvite(this, InviteActivity.Type.EMAIL, true);
        } else if (NetworkMonitor.Companion.getInstance().isReachable()
            && AppConnectionManager.getInstance().isLogined()) {
            if (v.getId() == IdRes.invite_facebook) {
                FacebookManager.getInstance().showInviteDialog(SharePhoneNumberActivity.this, false);
            } else if (id == IdRes.invite_wechat_friends) {
                AnalyticsLogger.getInstance().logEventWithValue("inviteFriends", "inviteWebChat", 0L);
                initShareHelper();
                // sharePhoneNumber(false) runs only if WeChat is installed; otherwise the click
                // does nothing beyond the analytics event.
                if (shareHelper.isWeChatInstalled()) {
                    shareHelper.sharePhoneNumber(false);
                }
            }
        } else {
            // Reached when the network is unreachable or the user is not logged in, for Facebook,
            // WeChat or any id not matched above.
            DialogUtil.showNetworkErrorDialog(SharePhoneNumberActivity.this);
        }
    }
}
