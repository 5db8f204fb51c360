/*
 * Wraps the Facebook SDK for login, link sharing and app invites, and keeps the signed-in user's
 * id, token, name and email on one shared instance. init must run first: it initializes the SDK
 * and creates the callback manager that loginCallback is registered on, and that share dialogs
 * later register shareCallback on. onActivityResult must forward results to that manager for
 * either callback to fire. A login reports to loginListener in two steps: once when the token
 * arrives, and again after an asynchronous Graph me request fills in the name and email. Share
 * outcomes go to shareListener.
 */
package app.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;

import app.analytics.AnalyticsLogger;
import app.settings.AppConstants;
import app.invite.InviteUtil;
import app.core.AppInfo;
import app.core.ContactManager;
import app.core.MyProfileManager;
import app.resources.StringIds;
import app.util.DialogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;

import me.elrania.app.im.activity.CheckinActivity;
import me.elrania.app.im.datatype.DTGetInviteLinkCmd;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Session state sits in public fields; clearSession resets the four user values but leaves
 * initialized, the callback manager and the listeners alone.
 */
public class FacebookManager {
    public CallbackManager callbackManager = null;
    /**
     * Receiver for the current login. It is replaced only when a non-null callback is passed in,
     * and it is kept through the token step so the me request can report to it.
     */
    public LoginCallback loginListener = null;
    /**
     * Receiver for the current share. It is replaced only when a non-null callback is passed, and
     * it is cleared by shareCallback once an outcome is reported.
     */
    public ShareCallback shareListener = null;
    public String accessToken = null;
    public String userId = null;
    public String userName = null;
    /**
     * Starts null and is set only from the Graph me response, so it stays null if that response
     * carries no email field.
     */
    public String email;
    /**
     * Guards init so the SDK and the callback manager are set up once; nothing in this class
     * resets it.
     */
    public boolean initialized = false;
    public FacebookCallback<LoginResult> loginCallback = new FacebookCallback<LoginResult>() {

        @Override
        public void onSuccess(LoginResult loginResult) {
            TZLog.i("FacebookManager", "onLoginSuccess ");
            final AccessToken token = loginResult.getAccessToken();
            if (token != null) {
                AnalyticsLogger.getInstance().logEventFull("facebook", "facebook_login_success", null, 0);
                // Starts the asynchronous Graph me request; its callback later reads userId and
                // accessToken from the fields assigned below.
                executeMeRequest(loginResult);
                String userId = token.getUserId();
                String accessToken = token.getToken();
                String userName;

                // With no current profile the name is empty, which keeps isLoggedIn false until
                // the me request supplies a name.
                Profile profile = Profile.getCurrentProfile();
                if (profile != null) {
                    userName = profile.getName();
                } else {
                    userName = "";
                }

                TZLog.i("FacebookManager", "facebook onLogin Success userId = " + userId + " userName = " + userName);
                FacebookManager.this.accessToken = accessToken;
                FacebookManager.this.userId = userId;
                FacebookManager.this.userName = userName;
                // The listener is not cleared here, because the me request callback later delivers
                // onLoginSuccess or onError2 to it and then clears it.
                if (FacebookManager.this.loginListener != null) {
                    FacebookManager.this.loginListener.onCancel2();
                }
            } else {
                // In this branch the listener gets error code 1 but stays set.
                TZLog.e("FacebookManager", "onSuccess token is null");
                AnalyticsLogger.getInstance().logEventFull("facebook", "facebook_login_fail", null, 0);
                if (FacebookManager.this.loginListener != null) {
                    FacebookManager.this.loginListener.onError2(1, "Token is null");
                }
            }
        }

        @Override
        public void onCancel() {
            AnalyticsLogger.getInstance().logEventFull("facebook", "facebook_login_cancel", null, 0);
            TZLog.i("FacebookManager", "onCancel");
            if (FacebookManager.this.loginListener != null) {
                FacebookManager.this.loginListener.onError2(2, "cancelled by user");
                // Clearing after the report keeps later SDK results from reaching this caller.
                FacebookManager.this.loginListener = null;
            }
        }

        @Override
        public void onError(FacebookException exception) {
            TZLog.i("FacebookManager", "onError exception  ");
            AnalyticsLogger.getInstance().logEventFull("facebook", "facebook_login_fail", null, 0);
            if (exception != null) {
                TZLog.i("FacebookManager", "onError exception = " + exception.toString());
            }
            if (FacebookManager.this.loginListener != null) {
                FacebookManager.this.loginListener.onError2(1, exception.getMessage());
                FacebookManager.this.loginListener = null;
            }

        }
    };
    /**
     * A success without a post id is reported to the listener as error 3, not as a success.
     */
    public FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {

        @Override
        public void onSuccess(Sharer.Result result) {
            if (result.getPostId() != null) {
                TZLog.i("FacebookManager", "Publish success postId " + result.getPostId());
                AnalyticsLogger.getInstance().logEventFull("facebook", "facebook_post_success", null, 0);
                if (FacebookManager.this.shareListener != null) {
                    String id = result.getPostId();
                    FacebookManager.this.shareListener.onSuccess(id);
                }
            } else {
                TZLog.i("FacebookManager", "Publish failed post id is null");
                if (FacebookManager.this.shareListener != null) {
                    // The missing-post-id event is logged only when a listener is present.
                    AnalyticsLogger.getInstance().logEventFull("facebook", "facebook_post_id_null", null, 0);
                    FacebookManager.this.shareListener.onError3(3, "Post id is null");
                }
            }
            // Cleared on both branches, so each success reaches the listener once at most.
            FacebookManager.this.shareListener = null;
        }

        @Override
        public void onCancel() {
            TZLog.i("FacebookManager", " Publish onCanceled");
            AnalyticsLogger.getInstance().logEventFull("facebook", "facebook_post_cancel", null, 0);
            if (FacebookManager.this.shareListener != null) {
                FacebookManager.this.shareListener.onError3(2, "cancelled by user");
                FacebookManager.this.shareListener = null;
            }
        }

        @Override
        public void onError(FacebookException error) {
            TZLog.i("FacebookManager", " Publish on error " + error.getMessage());
            AnalyticsLogger.getInstance().logEventFull("facebook", "facebook_post_fail", null, 0);
            if (FacebookManager.this.shareListener != null) {
                FacebookManager.this.shareListener.onError3(1, error.getMessage());
                FacebookManager.this.shareListener = null;
            }
        }
    };
    public boolean defaultNameRequested = false;


    /**
     * Logs out of the SDK and then wipes the cached user values; clearSession on its own leaves
     * the SDK login in place.
     */
    public void logOut2() {
        LoginManager.getInstance().logOut();
        clearSession();
    }

    /**
     * Asks only for public_profile; the result comes back through onActivityResult into
     * loginCallback. A null callback leaves any earlier listener in place.
     */
    public void loginWithFacebook(LoginCallback loginCallback, Activity activity) {
        AnalyticsLogger.getInstance().logEventFull("facebook", "facebook_login_start", null, 0);
        if (loginCallback != null) {
            this.loginListener = loginCallback;
        }
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));
    }

    /**
     * Before init the callback manager is null, so results are dropped and neither the login nor
     * the share callbacks fire.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager == null) {
            return;
        }
        TZLog.i("FacebookManager", "onActivityResult requestCode = " + requestCode + " resultCode = " + resultCode);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Picks a random base URL from AppInfo's contacts list, appends the temp path and shares it as
     * a link. With no URLs it asks TpClient for an invite link instead and returns without
     * sharing, so the listener set above stays pending.
     */
    public void shareInvite(ShareCallback callback, Activity activity) {
        if (activity instanceof CheckinActivity) {
            AnalyticsLogger.getInstance().logEventFull("facebook", "facebook_post_start_by_checkin", null, 0);
        } else {
            AnalyticsLogger.getInstance().logEventFull("facebook", "facebook_post_start_by_dialog", null, 0);
        }
        if (callback != null) {
            this.shareListener = callback;
        }
        String startUrl = null;

        ArrayList<String> list = AppInfo.getInstance().getContacts();
        if (list == null || list.isEmpty()) {
            TZLog.i("FacebookManager", "InviteFacebookRunnable invite facebook url list is null");
            TpClient.getInstance().getInviteLink(new DTGetInviteLinkCmd());
            return;
        } else {
            // Math.random is in [0,1), so the index runs from 0 to size-1; the list is not empty
            // here.
            int index = (int) (Math.random() * list.size());
            startUrl = list.get(index);
        }
        // The base and the temp path are joined directly, with no separator added.
        String url = startUrl + AppInfo.getInstance().getTempPath();
        String caption = DTApplication.getInstance().getString(StringIds.invite_fb_caption);
        // The URL fills the format argument of the content string.
        String content = DTApplication.getInstance().getString(StringIds.invite_fb_content, new Object[]{url});
        shareLink(caption, content, url, activity);
    }

    /**
     * Prefers the share dialog. Without it, this posts through ShareApi only when a profile exists
     * and the token holds publish_actions; otherwise nothing is shared and no callback fires.
     */
    public final void shareLink(String caption, String content, String url, Activity activity) {
        Uri tpLogoUri = Uri.parse(AppConstants.logoImageUrl);
        ShareLinkContent shareLinkContent = new ShareLinkContent.Builder().setContentTitle(caption).setContentDescription(content).setContentUrl(Uri.parse(url)).setImageUrl(tpLogoUri).build();
        Profile profile = Profile.getCurrentProfile();
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            TZLog.i("FacebookManager", "can share dialog");
            ShareDialog shareDialog = new ShareDialog(activity);
            // Registering on callbackManager routes the dialog's result through onActivityResult
            // to shareCallback.
            shareDialog.registerCallback(callbackManager, shareCallback);
            shareDialog.show(shareLinkContent);
        } else {
            if (profile != null && isPublishPermitted()) {
                ShareApi.share(shareLinkContent, shareCallback);
            }
        }
    }

    public final void clearSession() {
        this.accessToken = null;
        this.userId = null;
        this.userName = null;
        this.email = null;
    }

    /**
     * Passes 0 as the target user and an empty temp path.
     */
    public void showInviteDialog(Activity activity, boolean showBonus) {
        showAppInviteDialog(activity, showBonus, 0, "");
    }

    /**
     * Needs an activity and a temp path from AppInfo; if either is missing, it logs an error and
     * returns before any dialog is shown.
     */
    public void showAppInviteDialog(Activity activity, boolean showBonus, long toUserId, String tempPath) {
        AnalyticsLogger.getInstance().logEventFull("facebook", "facebook_invite", null, 0);
        if (activity == null) {
            TZLog.e("FacebookManager", "showAppInviteDialog activity is null");
            return;
        }

        String inviteKey = AppInfo.getInstance().getTempPath();
        if (inviteKey == null) {
            TZLog.e("FacebookManager", "showAppInviteDialog inviteKey is null");
            return;
        }

        TZLog.i("FacebookManager", "start app invite hasBonus = " + showBonus);
        String inviteLinkData = "";
        // The applink data is the JSON object carrying inviteKey, URL-encoded. For a key ab the
        // JSON is {"inviteKey":"ab"}, which becomes %7B%22inviteKey%22%3A%22ab%22%7D. If building
        // it throws, the link goes out with empty data.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("inviteKey", inviteKey);
            inviteLinkData = Uri.encode(jsonObject.toString());
            TZLog.i("FacebookManager", " applink data = " + inviteLinkData);
        } catch (Exception ex) {
        }
        String url;
        // Build type 1 selects the second link base; every other value uses the first.
        if (TpClient.getBuildType() == 1) {
            url = AppConstants.facebookLinkTwo + "al_applink_data=" + inviteLinkData;
        } else {
            url = AppConstants.facebookLinkOne + "al_applink_data=" + inviteLinkData;
        }
        String imgUrl = AppConstants.fbInviteImageUrl;
        if (AppInviteDialog.canShow()) {
            TZLog.i("FacebookManager", "show app ivnite dialog appLinkUrl = " + url);
            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl(url)
                    .setPreviewImageUrl(imgUrl)
                    .build();
            AppInviteDialog.show(activity, content);
            //send invite log
            InviteUtil.sendInviteToInvitee(0x03, 0x01, showBonus, toUserId);
            TpClient.getInstance().getInviteLink(new DTGetInviteLinkCmd());
        } else {
            TZLog.i("FacebookManager", "can't show app invite dialog");
            DialogUtil.showInviteFacebookFailedDialog(activity);
        }
    }

    /**
     * Drops both listeners so later SDK results reach no caller; the session values are kept.
     */
    public void release() {
        this.loginListener = null;
        this.shareListener = null;
    }

    /**
     * Fetches the user's fields with the login token and ends the login flow. With no Graph error
     * it reports onLoginSuccess with the cached id and token; on an error it reports code 1. In
     * both cases it clears loginListener.
     */
    public final void executeMeRequest(LoginResult loginResult) {
        TZLog.i("FacebookManager", "executeMeRequest begin");
        GraphRequest getInfoRequest = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {

                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        if (response.getError() == null) {
                            if (object != null) {
                                TZLog.i("FacebookManager", "executeMeRequest onComplete " + object.toString());
                                // getString throws when a key is missing, and name is read first.
                                // So a response without a name changes neither field, while one
                                // with a name but no email updates only userName.
                                try {
                                    FacebookManager.this.userName = object.getString("name");
                                    FacebookManager.this.email = object.getString("email");
                                } catch (JSONException e) {
                                }
                            }
                            TZLog.i("FacebookManager", " email = " + FacebookManager.this.email + " userName = " + FacebookManager.this.userName);
                            if (FacebookManager.this.loginListener != null) {
                                FacebookManager.this.loginListener.onLoginSuccess(FacebookManager.this.userId, FacebookManager.this.userName, FacebookManager.this.accessToken);
                            }
                        } else {
                            TZLog.e("FacebookManager", " execute me request failed " + response.getError());
                            if (FacebookManager.this.loginListener != null) {
                                FacebookManager.this.loginListener.onError2(1, "request me info failed");
                            }
                        }
                        FacebookManager.this.loginListener = null;
                    }
                });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,email,gender, birthday");
        getInfoRequest.setParameters(parameters);
        getInfoRequest.executeAsync();
    }

    /**
     * The SDK is initialized before the callback manager is created, and the flag keeps later
     * calls from registering loginCallback again.
     */
    public void init(Context context) {
        if (!initialized) {
            TZLog.i("FacebookManager", "Dtapplication isAgreeServiceAndPolicy init FB");
            FacebookSdk.sdkInitialize(context);
            initCallbackManager();
            initialized = true;
        } else {
            TZLog.i("FacebookManager", "Dtapplication isAgreeServiceAndPolicy have inited FB");
        }
    }

    /**
     * Each call creates a new manager and registers loginCallback on it; init calls this once.
     */
    public final void initCallbackManager() {
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, loginCallback);
    }

    /**
     * True only when the id, token and name are all non-empty; an empty name from a missing
     * profile keeps this false.
     */
    public boolean isLoggedIn() {
        if (userId == null || userId.length() == 0) {
            return false;
        }

        if (accessToken == null || accessToken.length() == 0) {
            return false;
        }

        if (userName == null || userName.length() == 0) {
            return false;
        }

        return true;
    }

    /**
     * Returns null when there is no id; otherwise builds the Graph picture path for that id with
     * the square type.
     */
    public String getProfilePictureUrl() {
        if (userId == null || userId.length() == 0) {
            return null;
        }
        String uri = "https://graph.facebook.com/" + userId + "/picture?type=square";
        return uri;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Tries the profile's facebookName first, then AppInfo's server note. When both are empty it
     * starts a profile download once per manager and returns an empty string; defaultNameRequested
     * is never reset here, so later empty calls don't download again.
     */
    public String getDisplayName() {
        String fbName = MyProfileManager.getMyProfile().facebookName;
        if (null != fbName && !fbName.isEmpty()) {
            return fbName;
        }
        fbName = AppInfo.getInstance().getServerNote();
        if (null != fbName && !fbName.isEmpty()) {
            return fbName;
        }

        if (!defaultNameRequested) {
            ContactManager.downloadMyProfile();
            defaultNameRequested = true;
        }
        return "";
    }

    public String getEmail() {
        return this.email;
    }

    /**
     * Maps a null name to an empty string and returns any other value as is.
     */
    public String getSafeUserName() {
        String name = getUserName();
        if (name == null || name.equals("")) {
            return "";
        }
        return name;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * Checks the SDK's current token, not the cached accessToken string.
     */
    public final boolean isPublishPermitted() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null) {
            return false;
        }
        Set<String> permissions = token.getPermissions();
        return permissions.contains("publish_actions");
    }

    public static FacebookManager getInstance() {
        return SingletonHolder.get();
    }

    /**
     * INSTANCE is created when this holder class is first initialized, which the JVM does once and
     * under its class-init lock.
     */
    public static final class SingletonHolder {
        public static final FacebookManager INSTANCE = new FacebookManager();

        public static FacebookManager get() {
            return INSTANCE;
        }
    }

    /**
     * For one login, onCancel2 fires when loginCallback receives a token, and onLoginSuccess or
     * onError2 follows from the me request.
     */
    public interface LoginCallback {

        /**
         * @param userId user id
         * @param name   display name
         * @param token  access token
         */
        void onLoginSuccess(String userId, String name, String token);

        /**
         * called when the login returns an access token
         */
        void onCancel2();

        /**
         * users error call back
         *
         * @param errorCode 1: failure; 2: The request is cancelled by user
         * @param errorMsg  message
         */
        void onError2(int errorCode, String errorMsg);
    }

    /**
     * Each share ends in at most one of these calls, after which shareListener is cleared.
     */
    public interface ShareCallback {
        void onSuccess(String postId);

        /**
         * @param errorCode 1: failure; 2: cancelled by user; 3: post id is null
         * @param errorMsg  message
         */
        void onError3(int errorCode, String errorMsg);
    }

    public FacebookManager() {
    }

}
