/*
 * Keeps one shared instance that picks a push provider, starts that provider's client, builds the
 * device push token and sends it to the server once the user is logged in. The provider is the
 * string read and written through NotificationSettings getRingtoneUri/setRingtoneUri ("1", "4" and
 * "5" each select a client), and the registered flag is the value read and written through
 * isShowContent/setShowContent; MoreSettingsStore saves both. initializePush forces type "1" and
 * starts its client, checkRegistration either restarts the client when there is no token yet or
 * sends the token, and onRegisterResult sets the flag when the server reports error code 0.
 */
package app.push;

import app.core.NotificationSettings;
import app.baidu.BaiduClient;
import app.fcm.FcmManager;
import app.pushy.PushyConfig;
import app.settings.AppConstants;
import app.util.MoreSettingsStore;

import me.elrania.app.im.datatype.DTRegisterPushToken;
import me.elrania.app.im.manager.AppConnectionManager;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;

/**
 * Controls the registration and deregistration of the push tokens for push notifications.
 */
public class PushManager {

    /**
     * Instance of the class.
     */
    public static volatile PushManager instance;

    /**
     * Whether push has been prepared.
     */
    public boolean initialized = false;

    /**
     * Counts registration requests sent by registerPushToken2, which stops sending at five. The
     * shown code only increments it, so on the same instance a sixth call returns without sending
     * even if every earlier request failed.
     */
    public int registerAttempts = 0;

    /**
     * FCM push client, used for push type "1".
     */
    public FcmManager fcmPusher = new FcmManager(DTApplication.getInstance().getApplicationContext());

    /**
     * Baidu push client, used for push type "4".
     */
    public BaiduClient baiduPusher = new BaiduClient(DTApplication.getInstance().getApplicationContext());

    /**
     * Push client whose token is used for push type "5".
     */
    public PushyConfig huaweiPusher = new PushyConfig(DTApplication.getInstance().getApplicationContext());

    /**
     * Get the instance of PushManager.
     */
    public static PushManager getInstance() {
        // The unlocked first check skips the lock once the instance exists; the second check
        // inside the lock keeps two threads that both saw null from each creating an instance, and
        // the volatile field makes the finished instance visible to other threads.
        if (instance == null) {
            synchronized (PushManager.class) {
                if (instance == null) {
                    instance = new PushManager();
                }
            }
        }
        return instance;
    }

    /**
     * Switches the push type to FCM if another one is set.
     */
    public void chooseFcmService() {
        // Any stored type other than "1", null included, lands here: the type becomes "1", the
        // registered flag is cleared so the token is sent again for the new provider, and both
        // values are saved.
        if (!"1".equals(NotificationSettings.getInstance().getRingtoneUri())) {
            TZLog.i("PushManager", "google service available choose FCM,and set pushtype into system");
            NotificationSettings.getInstance().setRingtoneUri("1");
            NotificationSettings.getInstance().setShowContent(false);
            MoreSettingsStore.saveSettings(DTApplication.getInstance());
        } else {
            if (!"1".equals(NotificationSettings.getInstance().getRingtoneUri())) {
                TZLog.i("PushManager", "google service available choose FCM,and set pushtype into system");
                NotificationSettings.getInstance().setRingtoneUri("1");
                NotificationSettings.getInstance().setShowContent(false);
                MoreSettingsStore.saveSettings(DTApplication.getInstance());
            }
        }
    }

    public void clearRegisteredInfo() {
        TZLog.i("PushManager", "clearRegisteredInfo");
        // With the flag false, isRegistered returns false, so the next checkRegistration call
        // starts the client or sends the token again.
        NotificationSettings.getInstance().setShowContent(false);
        MoreSettingsStore.saveSettings(DTApplication.getInstance());
    }

    public String getPushToken() {
        // The token source follows the stored type; for any type other than "1", "4" or "5" the
        // token stays empty.
        String pushtype = NotificationSettings.getInstance().getRingtoneUri();
        String pushtoken = "";
        if (pushtype.equals("1")) {
            pushtoken = fcmPusher.getCachedRegistrationId();
        } else if (pushtype.equals("4")) {
            pushtoken = baiduPusher.getClientId();
        } else if (pushtype.equals("5")) {
            pushtoken = huaweiPusher.getValue();
        }
        // A null from the client becomes the empty string, so callers only need an isEmpty check.
        if (pushtoken == null) {
            TZLog.e("PushManager", "Push token is null");
            pushtoken = "";
        }
        if (pushtoken.isEmpty()) {
            TZLog.e("PushManager", "getPushtoken token is empty");
        } else {
            // The suffix is appended only to a non-empty token, so an empty result stays exactly
            // "" for the checks in checkRegistration and registerPushToken2; an FCM id "abc"
            // becomes "abc" followed by AppConstants.PUSH_TOKEN_SUFFIX.
            pushtoken += AppConstants.PUSH_TOKEN_SUFFIX;
        }
        return pushtoken;
    }

    public boolean isRegistered() {
        // onRegisterResult sets this to true on error code 0; chooseFcmService and
        // clearRegisteredInfo set it back to false.
        return NotificationSettings.getInstance().isShowContent();
    }

    /**
     * Called when push token is registered.
     */
    public void onRegisterResult(DTRestCallBase restCallBase) {
        TZLog.i("PushManager", "onRegisterPushToken onRegister push token errCode=" + restCallBase.getErrCode());
        // A non-zero error code leaves the flag unchanged; checking the current value skips the
        // save when the flag is already true.
        if (restCallBase.getErrCode() == 0 && !NotificationSettings.getInstance().isShowContent()) {
            NotificationSettings.getInstance().setShowContent(true);
            MoreSettingsStore.saveSettings(DTApplication.getInstance());
        }
    }

    /**
     * Chooses FCM and starts the push service once.
     */
    public void initializePush() {
        TZLog.i("PushManager", "prepare push is called ,mIsInitialized??" + initialized);
        // The flag makes the sequence run once per instance; chooseFcmService must come first so
        // that startPushService reads type "1" and starts the FCM client.
        if (!initialized) {
            chooseFcmService();
            startPushService();
            initialized = true;
        }
    }

    public final void registerPushToken2() {
        // The token is read and logged before any check, so it is built even when the method
        // returns early.
        String pushToken = getPushToken();
        TZLog.d("PushManager", "registerPushToken pushToken = " + pushToken);

        // While not logged in nothing is sent and no attempt is counted.
        if (!AppConnectionManager.getInstance().isLogined()) {
            return;
        }

        if (registerAttempts >= 5) {
            return;
        }

        // An empty token means the client has not delivered one yet; returning here does not count
        // an attempt.
        if (pushToken == null || pushToken.isEmpty()) {
            // wait for token to be retrieved
            return;
        }

        DTRegisterPushToken dtRegisterPushToken = new DTRegisterPushToken();
        // The stored type maps to a server provider code: "1" to 2, "3" to 4, "4" to 5, "5" to 6;
        // any other value leaves pushServerProviderType as DTRegisterPushToken sets it.
        String pushType = NotificationSettings.getInstance().getRingtoneUri();
        if (pushType.equals("1")) {
            dtRegisterPushToken.pushServerProviderType = 2;
        } else if (pushType.equals("3")) {
            dtRegisterPushToken.pushServerProviderType = 4;
        } else if (pushType.equals("4")) {
            dtRegisterPushToken.pushServerProviderType = 5;
        } else if (pushType.equals("5")) {
            dtRegisterPushToken.pushServerProviderType = 6;
        }
        dtRegisterPushToken.pushToken = pushToken;
        TpClient.getInstance().registerPushToken(dtRegisterPushToken);
        // The attempt is counted when the request is sent, not when it succeeds; the result
        // arrives later through onRegisterResult.
        registerAttempts++;

        TZLog.i("PushManager", "Register push token = " + dtRegisterPushToken + " pushType =" + pushType);
    }

    public void checkRegistration() {
        boolean isRegisteredResult = isRegistered();
        TZLog.i("PushManager", "register push token isRegistered = " + isRegisteredResult + " token = " + getPushToken());
        // When not registered, getPushToken is read again here rather than reusing the logged
        // value: an empty token restarts the provider client so it can fetch one, otherwise the
        // token is sent, with registerPushToken2 still applying its login and five-attempt checks.
        if (!isRegisteredResult) {
            //prepare for new push token, re-try the whole service
            if ("".equals(getPushToken())) {
                startPushService();
            } else {
                registerPushToken2();
            }
        }
    }

    public void startPushService() {
        // Only types "1", "4" and "5" start a client, and other types start nothing; type "5"
        // calls fcmPusher.startRegistration(), while getPushToken reads that type's token from
        // huaweiPusher.
        String pushType = NotificationSettings.getInstance().getRingtoneUri();
        if (pushType.equals("1")) {
            TZLog.i("PushManager", " start FCM push");
            fcmPusher.startRegistration();
        } else if (pushType.equals("4")) {
            TZLog.i("PushManager", "start Baidu push");
            baiduPusher.start();
        } else if (pushType.equals("5")) {
            TZLog.i("PushManager", " start FCM push");
            fcmPusher.startRegistration();
        }
    }
}
