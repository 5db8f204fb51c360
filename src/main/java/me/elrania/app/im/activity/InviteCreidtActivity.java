/*
 * Offers invite channels (SMS, email, Facebook, WeChat, WhatsApp) and reacts to invite broadcasts.
 * INVITE_START arms a timeout timer; INVITE_SUCCESS or INVITE_FAILED cancel it and show the
 * outcome; if the timer fires first, the receiver is unregistered and a failure toast is shown.
 * receiverFilter doubles as the registration flag: non-null means the receiver is registered,
 * which onResume and onDestroy both rely on. The forSendMoney extra picks the header text and is
 * forwarded to InviteActivity for SMS and email.
 */
package me.elrania.app.im.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.analytics.AnalyticsLogger;
import app.callhistory.db.DBContactManager;
import app.core.AppConfig;
import app.core.AppInfo;
import app.core.InviteContactCache;
import app.facebook.FacebookManager;
import app.invite.InviteUtil;
import app.galderia.GaldeRiaNumberManager;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.util.AppseeRecorder;
import app.util.BroadcastActions;
import app.util.DialogUtil;
import i.a.a.a.wechat.WxManager;

import me.elrania.app.im.manager.AppConnectionManager;
import me.elrania.app.im.util.DTTimer;
import me.elrania.app.im.util.DtUtil;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.im.core.connect.NetworkMonitor;

public class InviteCreidtActivity extends DTActivity implements View.OnClickListener {
    
    

    public LinearLayout backButton;
    public LinearLayout smsButton;
    public LinearLayout emailButton;
    public LinearLayout facebookButton;
    
    public LinearLayout wechatButton;
	public LinearLayout whatsappButton;


    public boolean forSendMoney;
    /**
     * Non-null exactly while resultReceiver is registered; the timeout callback sets it back to
     * null after unregistering.
     */
    public IntentFilter receiverFilter = null;
    public WxManager wechatHelper;
   
    /**
     * Holds the pending timeout, or null when none is running.
     */
    public DTTimer timeoutTimer2 = null;


    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, InviteCreidtActivity.class);
        activity.startActivity(intent);
    }

    public BroadcastReceiver resultReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(BroadcastActions.INVITE_SUCCESS)) {
                DialogUtil.showInviteCreditSuccessDialog(InviteCreidtActivity.this);
                Toast.makeText(InviteCreidtActivity.this, context.getResources().getString(StringIds.invite_user_success), Toast.LENGTH_SHORT).show();
                // Both outcomes cancel the pending timeout so its failure toast cannot follow a
                // real result.
                stopTimeoutTimer();
            } else if (intent.getAction().equals(BroadcastActions.INVITE_FAILED)) {
                Toast.makeText(InviteCreidtActivity.this, context.getResources().getString(StringIds.invite_user_failed), Toast.LENGTH_SHORT).show();
                stopTimeoutTimer();
            } else if (intent.getAction().equals(BroadcastActions.INVITE_START)) {
                startTimeoutTimer();
            }
        }
    };

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Registration happens first, which sets receiverFilter, so the onResume that follows
        // onCreate does not register a second time.
        registerResultReceiver();
        setContentView(LayoutRes2.activity_invite_credit);
        // readIntentExtras must run before setupViews, which reads forSendMoney, and setupViews
        // must run before bindClickListeners, which uses the button fields it assigns.
        readIntentExtras();
        setupViews();
        bindClickListeners();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (wechatHelper != null) {
            wechatHelper.unregisterApp();
            wechatHelper = null;
        }
        // Unregistering only when receiverFilter is set avoids unregistering a receiver the
        // timeout already removed.
        if (receiverFilter != null) {
            unregisterReceiver(resultReceiver);
        }
        // Stopping the timer here keeps its callback from running after the activity is gone.
        stopTimeoutTimer();
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	TZLog.d("InviteCreidtActivity", "onResume filter is " + receiverFilter);
    	// Re-registers only when the timeout callback dropped the registration.
    	if(receiverFilter == null){
    		registerResultReceiver();
    	}
    }

    @Override
    public void onClick(View v) {
        int btnId = v.getId();
        if (btnId == IdRes.invite_back) {
            AnalyticsLogger.getInstance().logEventWithValue("inviteCredit", "backBtn", 0);
            finish();
        } else if (btnId == IdRes.invite_sms) {
            AppseeRecorder.logInviteSms();
            AnalyticsLogger.getInstance().logEventWithValue("inviteCredit", "inviteSMS", 0);
            InviteContactCache.getInstance().clearCandidateContacts();
            // The database reload runs only when the candidate list exists and is empty; a null
            // list skips it.
            if (InviteContactCache.getInstance().getCandidateContacts() != null && InviteContactCache.getInstance().getCandidateContacts().size() == 0) {
                DBContactManager.readPinyinSortedContacts();
            }
            InviteActivity.startInviteWithOptions(InviteCreidtActivity.this, InviteActivity.Type.SMS, true, forSendMoney);
        } else if (btnId == IdRes.invite_email) {
            AppseeRecorder.logInviteSms();
            AnalyticsLogger.getInstance().logEventWithValue("inviteCredit", "inviteEmail", 0);
            // This branch checks the selected contacts rather than the candidates, and reloads
            // emails only when that list is non-null and empty.
            if (InviteContactCache.getInstance().getSelectedContacts() != null && InviteContactCache.getInstance().getSelectedContacts().size() == 0) {
                DBContactManager.readEmailArrayAsync();
            }
            TZLog.d("InviteCreidtActivity", "is invite all eamil" + AppConfig.getInstance().isInviteAllEmail());
            InviteActivity.startInviteWithOptions(InviteCreidtActivity.this, InviteActivity.Type.EMAIL, true, forSendMoney);
        } else {
            // Every click other than back, SMS and email needs a reachable network and a logged-in
            // connection; otherwise only the network error dialog appears.
            if (!NetworkMonitor.Companion.getInstance().isReachable() || !AppConnectionManager.getInstance().isLogined()) {
                DialogUtil.showNetworkErrorDialog(this);
            } else {
                if (btnId == IdRes.invite_facebook) {
                    AppseeRecorder.logInviteFacebook();
                    AnalyticsLogger.getInstance().logEventWithValue("inviteCredit", "inviteFacebook", 0);
                    TZLog.d("InviteCreidtActivity", "is invite all facebook" + AppConfig.getInstance().isInviteAllFacebook());
                    FacebookManager.getInstance().showInviteDialog(this, true);
                } else if (btnId == IdRes.invite_wechat_friends) {
                    AppseeRecorder.logInviteWechat();
                    AnalyticsLogger.getInstance().logEventWithValue("inviteCredit", "inviteWebChat", 0);
                    ensureWechatHelper();
                    // If WeChat is not installed, the click does nothing beyond the logging above.
                    if (wechatHelper.isWeChatInstalled()) {
                        wechatHelper.inviteWeChatFriends(true);
                    }

                }else if (btnId == IdRes.invite_whatsapp_friend) {                 
                    AppseeRecorder.logInviteWhatsapp();
                    AnalyticsLogger.getInstance().logEventWithValue("inviteFriends", "InviteWhatsApp", 0);
                    InviteUtil.shareToWhatsApp(this,true);                
                }
            }
        }
    }

    /**
     * Creates the helper lazily, at most once per activity; setupViews and onClick share it, and
     * onDestroy unregisters and clears it.
     */
    public final void ensureWechatHelper() {
        if (wechatHelper == null) {
            wechatHelper = WxManager.create(this);
        }
    }

    public final void readIntentExtras() {
        Intent intent = getIntent();
        // With no intent, forSendMoney stays false and the default header is used.
        if (intent == null) {
            return;
        }
        forSendMoney = intent.getBooleanExtra("forSendMoney", false);
    }

    public void registerResultReceiver() {
        // Each call builds a new filter for the three invite actions; callers rely on
        // receiverFilter being null first to avoid a double registration.
        receiverFilter = new IntentFilter();
        receiverFilter.addAction(BroadcastActions.INVITE_SUCCESS);
        receiverFilter.addAction(BroadcastActions.INVITE_FAILED);
        receiverFilter.addAction(BroadcastActions.INVITE_START);
        registerReceiver(resultReceiver, receiverFilter);
    }

    @SuppressWarnings("deprecation")
	public void setupViews() {
        TextView tvHead = (TextView) findViewById(IdRes.tv_head);
        // The send-money header fills one string template with the highlighted credit text;
        // otherwise five strings are concatenated, with head2 and head4 highlighted between head1,
        // head3 and head5.
        if (forSendMoney) {
            String credit = "<font color=\"#FFA500\">" + getString(StringIds.invite_credit_head4) + "</font>";
            tvHead.setText(Html.fromHtml(getString(StringIds.inte_topup_invite_reward_tip, credit)));
        } else {
            String cashing_out = "<font color=\"#FFA500\">" + getString(StringIds.invite_credit_head2) + "</font>";
            String credit = "<font color=\"#FFA500\">" + getString(StringIds.invite_credit_head4) + "</font>";
            tvHead.setText(Html.fromHtml(getString(StringIds.invite_credit_head1) + cashing_out + getString(StringIds.invite_credit_head3) + credit + getString(StringIds.invite_credit_head5)));
        }

        backButton = (LinearLayout) findViewById(IdRes.invite_back);
        smsButton = (LinearLayout) findViewById(IdRes.invite_sms);
        emailButton = (LinearLayout) findViewById(IdRes.invite_email);
        facebookButton = (LinearLayout) findViewById(IdRes.invite_facebook);
        wechatButton = (LinearLayout) findViewById(IdRes.invite_wechat_friends);
        whatsappButton = (LinearLayout) findViewById(IdRes.invite_whatsapp_friend);

        
        AppInfo.getInstance().isNotCnLocale();
        facebookButton.setVisibility(View.GONE);
        
        // Whatsapp
        if (!DtUtil.isPackageInstalled("com.whatsapp",this)) {
        	whatsappButton.setVisibility(View.GONE);
        } else {
        	whatsappButton.setVisibility(View.VISIBLE);
        }
        
        ensureWechatHelper();
        if (!wechatHelper.isWeChatInstalled()) {
            wechatButton.setVisibility(View.GONE);
        } else {
            wechatButton.setVisibility(View.VISIBLE);
        }
        wechatButton.setVisibility(View.GONE);

        // SMS is hidden only when there is no ready SIM and also no usable number; either one
        // keeps it visible.
        if (!DtUtil.isSimReady(this) && GaldeRiaNumberManager.getInstance().getUsableNumber() == null) {
            smsButton.setVisibility(View.GONE);
        }
    }

    public void bindClickListeners() {
        // Every button gets this activity as its listener, and onClick tells them apart by view
        // id.
        backButton.setOnClickListener(this);
        smsButton.setOnClickListener(this);
        emailButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        wechatButton.setOnClickListener(this);
        whatsappButton.setOnClickListener(this);
    }

    public void startTimeoutTimer() {
        TZLog.i("InviteCreidtActivity", "invite creidt start timer");
        // Stopping first always leaves timeoutTimer2 null, so each INVITE_START gets a new timer
        // instead of reusing an old one.
        stopTimeoutTimer();
        if (timeoutTimer2 == null) {
            timeoutTimer2 = new DTTimer(10000, false, new DTTimer.OnTimerListener() {
                @Override
                public void onTimer(DTTimer timer) {
                    // Clearing receiverFilter after unregistering lets onResume register again and
                    // stops onDestroy from unregistering a second time.
                    if (receiverFilter != null) {
                        unregisterReceiver(resultReceiver);
                        receiverFilter = null;
                    }
                    Toast.makeText(InviteCreidtActivity.this, getResources().getString(StringIds.invite_user_failed), Toast.LENGTH_SHORT).show();
                }
            });
        }
        timeoutTimer2.startTimer();
    }

    public void stopTimeoutTimer() {
        TZLog.i("InviteCreidtActivity", "invite creidt stop timer");
        if (timeoutTimer2 != null) {
            timeoutTimer2.stopTimer();
            // Nulling the field lets startTimeoutTimer build a fresh timer and makes repeated
            // stops harmless.
            timeoutTimer2 = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result code of exactly 1 shows the success dialog; RESULT_OK (-1),
        // RESULT_CANCELED (0) and any other code show nothing.
        if (resultCode == 1) {
            DialogUtil.showInviteCreditSuccessDialog(InviteCreidtActivity.this);
        }
    }

}
