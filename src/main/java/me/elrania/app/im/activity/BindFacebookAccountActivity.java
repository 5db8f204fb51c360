/*
 * Lets the user link or unlink a Facebook account and shows the current link state. A tap on the
 * row starts a Facebook login when unlinked and offers to unlink when linked. After login,
 * ActivationManager looks up users tied to that Facebook id, and onActivatedUsersLoaded acts on
 * the result: it posts a bind-complete event, warns that the account belongs to someone else, or
 * sends a bind command through TpClient. Outcomes arrive as EventBus Name events in
 * onEventMainThread, and broadcasts trigger a refresh of the state. These paths share and update
 * the linkState and loginState fields.
 */
package me.elrania.app.im.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.core.ActivationListener;
import app.core.AppInfo;
import app.core.ContactManager;
import app.core.MyProfileManager;
import app.callhistory.db.DBContactManager;
import app.data.setting.Name;
import app.dialog2.CustomDialog;
import app.facebook.FacebookManager;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.util.BroadcastActions;
import app.util.DialogUtil;
import app.util.ModeConstants;
import app.util.NetworkUtil;
import app.util.PreferenceStore;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import me.elrania.app.im.datatype.DTBindSocialAccountCmd;
import me.elrania.app.im.manager.ActivationManager;
import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.datatype.DTActivateFacebookResponse;
import me.syvovik.app.im.datatype.DTActivationResponse;
import me.syvovik.app.im.datatype.DTCheckActivatedUserResponse;
import me.syvovik.app.im.datatype.DTRegisterPhoneNumberResponse;
import me.syvovik.app.im.datatype.DTReplaceRegisterPrimaryPhoneNumberResponse;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;

public class BindFacebookAccountActivity extends DTActivity implements View.OnClickListener, ActivationListener{

    public static final String TAG = BindFacebookAccountActivity.class.getSimpleName();

    public RelativeLayout bindFacebookLayout;
    public LinearLayout backButton;
    public TextView facebookNameView, bindFacebookTitleView, bindTitleView;

    /**
     * linkState drives updateViews and the branch in onClick: Link leads to the unlink path,
     * UnLink to a new Facebook login.
     */
    public enum FacebookLinkState {Link, UnLink}

    /**
     * This name is shown in facebookNameView while linked. refreshLinkState and the bind-complete
     * event fill it from FacebookManager.
     */
    public String facebookUserName;
    /**
     * Counts profile re-uploads after FACEBOOK_BIND_UPLOAD_MYPROFILE_FAILED. An upload success
     * resets it to 0, and onEventMainThread caps it at 3.
     */
    public int uploadRetryCount = 0;
    public FacebookLinkState linkState = FacebookLinkState.UnLink;


    /**
     * While IsLogining, onBackPressed ignores back. It is set when login starts and cleared on
     * login cancel or error, bind complete, bind failed and the already-linked notice.
     */
    public enum CustomKeyEventState {IsLogining, NotLogining}
    public CustomKeyEventState loginState = CustomKeyEventState.NotLogining;

    /**
     * onCreate registers this one receiver twice, once for each action. An already-bound notice
     * only shows a dialog, while a link-state change re-reads the Facebook id and redraws the row.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            TZLog.i(TAG, "mBroadcastReceiver..." + intent.getAction());

            if (intent.getAction().equals(BroadcastActions.ACTION_FACEBOOK_ALREADY_BOUND)) {
                DialogUtil.showFacebookAlreadyBoundDialog(BindFacebookAccountActivity.this);
            }else if (intent.getAction().equals(BroadcastActions.ACTION_FACEBOOK_LINK_STATE_CHANGED)) {
                refreshLinkState();
                updateViews();
            }
        }
    };

    /**
     * These two flags hold the results of the last lookup with request type 4.
     * onActivatedUsersLoaded resets them to false at the start of each such lookup.
     */
    public boolean foundActivatedUser = false;
    public boolean isOwnAccount = false;

    public final void setNotLogining() {
        loginState = CustomKeyEventState.NotLogining;
    }
    
    public final void setLogining() {
        loginState = CustomKeyEventState.IsLogining;
    }

    /**
     * Redraws the row only from linkState and facebookUserName, so callers must set those first,
     * as refreshLinkState and the event handlers do.
     */
    public final void updateViews() {
        if (linkState == FacebookLinkState.Link) {
            bindFacebookTitleView.setVisibility(View.VISIBLE);
            facebookNameView.setText(facebookUserName);
            bindTitleView.setText(StringIds.more_change_facebook_account);

        } else {
            bindFacebookTitleView.setVisibility(View.GONE);
            facebookNameView.setText(getString(StringIds.more_link_facebook_account));
            bindTitleView.setText(StringIds.more_link_facebook_account_title);

        }

    }

    /**
     * Without a connection only a warning is logged, and loginState stays unchanged. Otherwise
     * IsLogining is set before the login starts, so back is ignored until a callback or a later
     * event clears it.
     */
    public void startFacebookLogin() {
        if (NetworkUtil.isConnected(this)) {
            TZLog.i(TAG, "start login facebook");
            setLogining();
            FacebookManager.getInstance().loginWithFacebook(new FacebookManager.LoginCallback() {
                @Override
                public void onLoginSuccess(final String userId, String userName,final  String accessToken) {
                    // A null or empty userId is dropped with nothing further done, and loginState
                    // stays IsLogining. For a valid id, the waiting dialog stays up until
                    // onActivatedUsersLoaded cancels it for request type 4.
                    if (userId != null && userId.length() > 0) {
                        TZLog.i(TAG, String.format("facebook login onSuccess, userId = %s, userName = %s", userId,
                                userName));
                        showWaitingDialog(StringIds.welcome_access_code_to_activation);
                        ActivationManager.getInstance().checkActivatedUserByFacebook(userId);
                    }
                }

                @Override
                public void onCancel2() {
                    TZLog.i(TAG, "facebook login onLoginSuccess");
                    setNotLogining();
                }

                @Override
                public void onError2(final int errCode, final String errMsg) {
                    TZLog.w(TAG, String.format("Failed to login with facebook account, errCode = %d, errMsg = %s", errCode,
                            errMsg == null ? "errMsg is null" : errMsg));
                    // The Facebook session is logged out before back is re-enabled.
                    FacebookManager.getInstance().logOut2();
                    setNotLogining();
                }
            }, this);
        } else {
            TZLog.w(TAG, "can't connect elrania");
        }
    }
    
    public final void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    /**
     * Runs when the lookup finds no user holding this Facebook id. The user id must be numeric
     * text: Long.parseLong throws NumberFormatException for anything else, null included. If
     * FacebookManager reports no login, no command is sent, and linkState falls back to UnLink
     * without a redraw.
     */
    public void bindFacebookAccount() {
        String userId = FacebookManager.getInstance().getUserId();
        String userName = facebookUserName;
        TZLog.i(TAG, "toBindFacebookAccountWithJustLoginFacebookAccount userId = " + userId + " userName = " + userName);

        if (FacebookManager.getInstance().isLoggedIn()) {
            DTBindSocialAccountCmd cmd = new DTBindSocialAccountCmd();
            cmd.mySocialID = Long.parseLong(userId);
            cmd.socialType = 1;
            TpClient.getInstance().bindSocialAccount(cmd);
        } else {
            TZLog.e(TAG, "toBindFacebookAccountWithJustLoginFacebookAccount facebook account is not ready");
            linkState = FacebookLinkState.UnLink;
        }
    }
    /**
     * Local half of unlinking, run on FACEBOOK_UNBIND_SUCCESS. It logs out of Facebook, blanks the
     * profile's Facebook name, then saves and uploads the profile.
     */
    public final void unbindFacebookAccount() {
        FacebookManager.getInstance().logOut2();
        MyProfileManager.getMyProfile().facebookName = "";
        MyProfileManager.saveAndUploadMyProfile();
    }
    
    public final void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    public final void refreshLinkState() {
        // Any non-empty Facebook id in AppInfo counts as linked. Only the title text is set here,
        // so updateViews must follow to update the other two views and the name.
        if (!"".equals(AppInfo.getInstance().getFacebookId())) {
            linkState = FacebookLinkState.Link;
            bindTitleView.setText(StringIds.more_change_facebook_account);
            facebookUserName = FacebookManager.getInstance().getDisplayName();
        } else {
            linkState = FacebookLinkState.UnLink;
            bindTitleView.setText(StringIds.more_link_facebook_account_title);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        FacebookManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed while a login is in progress. The page stays open until a login or
        // bind outcome resets loginState.
        if (loginState == CustomKeyEventState.IsLogining) {
            TZLog.i(TAG, "now is logining, can't press back button.");
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == IdRes.rl_bind_facebook_layout) {
            if (linkState == FacebookLinkState.Link) {
                // Unlinking is refused with a notice when AppInfo has neither a VoIP number nor a
                // device id. The isEmpty calls need both getters to return non-null.
                if (AppInfo.getInstance().getVoipNumber().isEmpty()
                        && AppInfo.getInstance().getDeviceId().isEmpty()) {
                    CustomDialog.createWithNoteAndPrimaryButton(this, getString(StringIds.tip), getString(StringIds.more_link_facebook_cannot_unlink_account), null,
                            getString(StringIds.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    dialog.dismiss();
                                }
                            });
                } else {
                    CustomDialog.createWithNoteAndTwoButtons(this, getString(StringIds.tip),
                            getString(StringIds.more_link_facebook_unlink_comfirm_text, FacebookManager.getInstance().getDisplayName()),
                            null, getString(StringIds.more_change_facebook_account_unlink), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    dialog.dismiss();
                                    // The waiting dialog shown next is cancelled by the
                                    // FACEBOOK_UNBIND_SUCCESS or FACEBOOK_UNBIND_FAILED handler in
                                    // onEventMainThread.
                                    ActivationManager.getInstance().unbindFacebook();
                                    showWaitingDialog(StringIds.more_link_facebook_logging_out);
                                }
                            }, getString(StringIds.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    dialog.dismiss();
                                }
                            });
                }
            } else {
                startFacebookLogin();
            }
        } else if (id == IdRes.bind_facebook_back) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.activity_link_facebook_account);

        bindFacebookLayout = (RelativeLayout) findViewById(IdRes.rl_bind_facebook_layout);
        backButton = (LinearLayout) findViewById(IdRes.bind_facebook_back);
        facebookNameView = (TextView) findViewById(IdRes.tv_bind_facebook);
        bindFacebookTitleView = (TextView) findViewById(IdRes.bind_facebook_title);
        bindTitleView = (TextView) findViewById(IdRes.bind_title);

        bindFacebookLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // Of the ActivationListener callbacks, only onActivatedUsersLoaded does any work here.
        // onDestroy removes the listener again.
        ActivationManager.getInstance().addListener(this);

        // The link state is read from AppInfo before updateViews, because updateViews only renders
        // linkState and facebookUserName.
        refreshLinkState();
        updateViews();
        
        registerEventBus();
        
        // Each registerReceiver call adds one filter for the same receiver. The single
        // unregisterReceiver in onDestroy removes both registrations.
        registerReceiver(receiver, new IntentFilter(BroadcastActions.ACTION_FACEBOOK_ALREADY_BOUND));
        registerReceiver(receiver, new IntentFilter(BroadcastActions.ACTION_FACEBOOK_LINK_STATE_CHANGED));
    }

    @Override
    public void onDestroy() {

        // Teardown mirrors onCreate: the ActivationManager listener, the EventBus subscription and
        // the receiver are each removed once. FacebookManager.release runs on every destroy.
        ActivationManager.getInstance().removeListener(this);

        FacebookManager.getInstance().release();
        
        unregisterEventBus();
        
        unregisterReceiver(receiver);

        super.onDestroy();
    }
    
    /**
     * Runs on the main thread, so the handlers can change views directly. It dispatches on the
     * Name string, and unknown names are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Name event) {
        String action = event.getName();
        if (action.equals("FACEBOOK_BIND_ACCOUNT_COMPELTE")) {
            // On bind complete, the quota mode is set and the Facebook user id is stored through
            // setAccessToken and the name through setServerNote. The profile is then written to
            // the database, uploaded and saved with the id in preferences, and the row is redrawn
            // last.
            AppInfo.getInstance().setQuota(ModeConstants.modeOne);
            TZLog.i(TAG, "Facebook account bind complete.");
            setNotLogining();
            linkState = FacebookLinkState.Link;
            facebookUserName = FacebookManager.getInstance().getSafeUserName();
            String FbUserId = FacebookManager.getInstance().getUserId();
            AppInfo.getInstance().setAccessToken(FbUserId);
            AppInfo.getInstance().setServerNote(facebookUserName);
            MyProfileManager.getMyProfile().facebookName = facebookUserName;
            TZLog.i(TAG, "begin save my profile to db.");
            DBContactManager.saveUserProfile(MyProfileManager.getMyProfile());
            TZLog.i(TAG, "begin update my profile to server.");
            ContactManager.uploadMyProfile2();
            TZLog.i(TAG, "save facebook name to sharedPreferences.");
            PreferenceStore.saveNameAndFbId(facebookUserName, String.valueOf(FbUserId));
            updateViews();
        } else if (action.equals("FACEBOOK_BIND_FAILED")) {
            TZLog.i(TAG, "Facebook account bind failed.");
            // On bind failure, the login flag is cleared and Facebook is logged out. The row is
            // not redrawn here.
            setNotLogining();
            linkState = FacebookLinkState.UnLink;
            FacebookManager.getInstance().logOut2();
        } else if (action.equals("FACEBOOK_UNBIND_SUCCESS")) {
            TZLog.i(TAG, "Facebook account unbind success.");
            cancelPendingDialog();
            unbindFacebookAccount();
            linkState = FacebookLinkState.UnLink;
            updateViews();
        } else if (action.equals("FACEBOOK_UNBIND_FAILED")) {
            TZLog.i(TAG, "Facebook account unbind failed.");
            cancelPendingDialog();
            // linkState is kept, so the row still shows the linked account.
            Toast.makeText(this, StringIds.logout_facebook_account_fail, Toast.LENGTH_SHORT).show();
        } else if (action.equals("FACEBOOK_BIND_UPLOAD_MYPROFILE_SUCCESS")) {
            TZLog.i(TAG, "Facebook property upload to my profile complete.");
            uploadRetryCount = 0;
        } else if (action.equals("FACEBOOK_BIND_UPLOAD_MYPROFILE_FAILED")) {
            TZLog.i(TAG, "Facebook property upload to my profile failed. do it again.");
            // Each failure re-uploads once and increments the count. From 0, the third failure
            // uploads, raises the count to 3 and sets the preference flag. Any further failure
            // returns at once until a success resets the count.
            if (uploadRetryCount == 3) {
                return;
            }
            ContactManager.uploadMyProfile2();
            ++uploadRetryCount;
            if (uploadRetryCount == 3) {
                PreferenceStore.saveMyProfileUploadFailed(true);
            }
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Both branches call super.onKeyDown, so key handling is the same during a login; the
        // login check only adds a log line.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (loginState == CustomKeyEventState.IsLogining) {
                TZLog.i(TAG, "now is logining, can't press back button.");

                return super.onKeyDown(keyCode, event);
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * The remaining ActivationListener callbacks in this class have empty bodies.
     */
    @Override
    public void onVerifyResult(boolean success) {

    }

    @Override
    public void onVerifyFailed(DTRestCallBase request) {

    }

    @Override
    public void onRegisterFailed(DTRestCallBase request) {

    }

    @Override
    public void onActivationFailed(DTRestCallBase request) {

    }

    @Override
    public void onActivationResponse(DTActivationResponse response) {

    }

    @Override
    public void onNetworkError(DTRestCallBase request) {

    }

    @Override
    public void onActivatedUsersLoaded(int req, ArrayList<DTCheckActivatedUserResponse.ActivatedUser> users) {
        TZLog.i(TAG, "onCheckActivatedUserResult, searchType =  " + req);
        
        // Only lookups with request type 4 are handled; other request types are ignored. The
        // waiting dialog from onLoginSuccess is cancelled first.
        if (req == 4) {
            cancelPendingDialog();

            foundActivatedUser = false;
            isOwnAccount = false;
            if (users != null && users.size() > 0) {
                foundActivatedUser = true;
                // accountId is compared as text with each entry's elraniaId. A null accountId
                // would throw on equals.
                String accountId = AppInfo.getInstance().getAccountId();
                for (DTCheckActivatedUserResponse.ActivatedUser mactivatedUser : users) {
                    // With several users in the list, any matching entry sets isOwnAccount.
                    if (accountId.equals("" + mactivatedUser.elraniaId)) {
                        isOwnAccount = true;
                    }
                    String  userName = mactivatedUser.displayName;
                }
            }

            if (foundActivatedUser) {
                if (isOwnAccount) {
                    //This Link Facebook belongs to curr user.
                    Name name = new Name();
                    // This posts the same Name event that the bind-complete handler reacts to. A
                    // Facebook id already tied to this account is thus treated as bound without
                    // sending a bind command.
                    name.setName("FACEBOOK_BIND_ACCOUNT_COMPELTE");
                    EventBus.getDefault().post(name);
                } else {
                    //Show message:This facebook account has be binded into other account.
                    CustomDialog.createWithNoteAndPrimaryButton(this, getString(StringIds.tip),
                        getString(StringIds.more_link_facebook_already_link_another_account, FacebookManager.getInstance().getSafeUserName()),
                        null, getString(StringIds.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                // Dismissing the notice logs out of Facebook and clears the login
                                // flag. linkState becomes UnLink, but the row is not redrawn.
                                dialog.dismiss();
                                FacebookManager.getInstance().logOut2();
                                linkState = FacebookLinkState.UnLink;
                                setNotLogining();
                            }
                        });
                }
            } else {
                    // No user holds this Facebook id, so a bind command is sent for it.
                    this.bindFacebookAccount();
            }
        }
    }

    @Override
    public void onActivationCodeSent(DTActivationResponse response) {

    }

    @Override
    public void onActivated(DTActivationResponse response) {

    }

    @Override
    public void onPrimaryNumberReplaced(DTReplaceRegisterPrimaryPhoneNumberResponse response) {

    }

    @Override
    public void onPhoneNumberRegistered(DTRegisterPhoneNumberResponse response) {

    }

    @Override
    public void onCheckFailed(DTRestCallBase request) {

    }

    @Override
    public void onFacebookActivated(DTActivateFacebookResponse response) {

    }

    @Override
    public void onStatusChanged(boolean status) {

    }
}
