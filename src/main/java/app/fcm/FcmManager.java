/*
 * Obtains and caches the Firebase messaging token for this app. startRegistration first checks
 * Google Play Services and records the result code. It then reuses a token stored in preferences
 * under the same app version, or fetches a new one in the background. When the network is
 * unreachable, it waits for a reachable-network broadcast and fetches then. A non-empty token is
 * stored, passed to NotificationSettings and saved, and PushManager then runs its registration
 * check; the registering flag and the single networkReceiver keep fetches and receivers from
 * piling up.
 */
package app.fcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import app.analytics.AnalyticsLogger;
import app.core.NotificationSettings;
import app.push.PushManager;
import app.util.AndroidCompat;
import app.util.BroadcastActions;
import app.util.MoreSettingsStore;

import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.util.DtUtil;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.im.core.connect.NetworkMonitor;

public class FcmManager {
    public Context context;
    /**
     * Static, so every instance shares one token value.
     */
    public static String registrationId;
    public boolean registering;
    /**
     * The fallback code when the availability check throws, and the default when no code is
     * stored; a stored value equal to it counts as no earlier record.
     */
    public int playServicesResultCode = -100;
    /**
     * Non-null only while a reachable-network receiver is registered.
     */
    public BroadcastReceiver networkReceiver;

    public FcmManager(Context context) {
        this.context = context;
        this.registering = false;
    }

    public static String getRegistrationId() {
        return registrationId;
    }

    /**
     * Returns true on SUCCESS, and also when Play Services needs an update or is updating, so
     * registration still goes ahead; any other code returns false.
     */
    public final boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result;

        try {
            result = googleAPI.isGooglePlayServicesAvailable(DTApplication.getInstance());
        } catch (Throwable t) {
            //if error, just pass a default value
            result = this.playServicesResultCode;
        }

        // A change is logged only when an earlier real code exists. For example, stored 2 and now
        // 0 logs "2-->0", while the first run stores its code silently.
        int preRet = getSavedResultCode();
        if (result != preRet) {
            if (preRet != this.playServicesResultCode) {
                String report = preRet + "-->" + result;
                AnalyticsLogger.getInstance().logEventFull("fcm", "fcm_result_code_changed", report, 0);
            }
        }
        // Saved on every call, so the next run compares against this result.
        saveResultCode(result);

        if (result != ConnectionResult.SUCCESS) {
            // The failure event is logged, the vibrate setting is turned on and the push choice is
            // saved only while that setting is off. The event therefore repeats only after the
            // setting is turned off again.
            if (!NotificationSettings.getInstance().getVibrateEnabled()) {
                AnalyticsLogger.getInstance().logEventFull("push", "device_notsupport_fcm", "" + result, 0);
                NotificationSettings.getInstance().setVibrateEnabled(true);
                MoreSettingsStore.savePushChoice();
            }

            if (result == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
                return true;
            } else if (result == ConnectionResult.SERVICE_UPDATING) {
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads the "Gcm" preferences that saveResultCode writes; the token is kept in the separate
     * "gcm" preferences.
     */
    public final int getSavedResultCode() {
        SharedPreferences prefs = context.getSharedPreferences("Gcm", Context.MODE_PRIVATE);
        int result = prefs.getInt("gmc_result_code", this.playServicesResultCode);
        return result;
    }

    public final SharedPreferences getGcmPreferences(Context context) {
        return context.getSharedPreferences("gcm", Context.MODE_PRIVATE);
    }

    public String getCachedRegistrationId() {
        return registrationId;
    }

    /**
     * Never returns null: a missing or empty token and a version mismatch both give an empty
     * string, which startRegistration treats as a need to fetch.
     */
    public final String getStoredRegistrationId(Context context) {
        final SharedPreferences prefs = getGcmPreferences(context);

        String registrationId = prefs.getString("registration_id", "");
        if (registrationId.isEmpty()) {
            TZLog.i("FCM", "Registration not found.");
            return "";
        }

        // A stored id saved under another app version is not used
        int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
        int currentVersion = DtUtil.getAppVersion();
        if (registeredVersion != currentVersion) {
            TZLog.i("FCM", "App version changed.");
            return "";
        }

        return registrationId;
    }

    /**
     * Both listeners clear registering. The success path stores whatever token arrives, even an
     * empty one, before it decides what to do next.
     */
    public final void registerInBackground() {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        String newToken = instanceIdResult.getToken();
                        TZLog.i("FCM", newToken);
                        registrationId = newToken;
                        storeRegistrationId(context, FcmManager.getRegistrationId());
                        TZLog.i("FCM", "registerInBackground FCM OnSuccessListener get regid = " + FcmManager.getRegistrationId());
                        // An empty token with no network arms the receiver to retry. With network
                        // it just ends, and the next startRegistration fetches again because the
                        // stored value is empty.
                        if(FcmManager.getRegistrationId() == null
                                || "".equals(FcmManager.getRegistrationId())) {
                            NetworkMonitor networkMonitor = NetworkMonitor.Companion.getInstance();
                            if(!networkMonitor.isReachable()) {
                                TZLog.i("FCM", "registerInBackground FCM OnSuccessListener new token is not avalible");
                                registerNetworkReceiver();
                            }
                        } else {
                            // A usable token removes the retry receiver, saves the token through
                            // the settings store and lets PushManager check its registration.
                            unregisterNetworkReceiver();
                            NotificationSettings.getInstance().setRingtoneName(FcmManager.getRegistrationId());
                            MoreSettingsStore.saveSettings(DTApplication.getInstance());
                            PushManager.getInstance().checkRegistration();
                        }
                        registering = false;
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                TZLog.i("FCM", "registerInBackground FCM OnFailureListener " + e.getMessage());
                e.printStackTrace();
                registering = false;
            }
        });
    }

    public final void saveResultCode(int result) {
        SharedPreferences prefs = context.getSharedPreferences("Gcm", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("gmc_result_code", result);
        editor.apply();
    }

    /**
     * Saves the token together with the current app version, so getStoredRegistrationId can reject
     * it after an upgrade.
     */
    public final void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGcmPreferences(context);
        int appVersion = DtUtil.getAppVersion();
        TZLog.i("FCM", "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("registration_id", regId);
        editor.putInt("appVersion", appVersion);
        editor.apply();
    }

    /**
     * Keeps at most one receiver. Each reachable broadcast calls registerInBackground, and the
     * receiver stays registered until a non-empty token arrives.
     */
    public final void registerNetworkReceiver() {
        if (networkReceiver != null) {
            return;
        }
        TZLog.i("FCM", "subscribeNetworkBecomeReachableEvent");
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                TZLog.d("FCM", "onReceiver action = " + intent.getAction());
                if (intent.getAction().equals(BroadcastActions.NETWORK_BECOME_REACHABLE)) {
                    registerInBackground();
                }
            }
        };
        AndroidCompat.registerReceiverCompat(this.context, networkReceiver,
                new IntentFilter(BroadcastActions.NETWORK_BECOME_REACHABLE));
    }

    /**
     * The static registrationId is replaced by the stored value, so a token held only in memory is
     * dropped here.
     */
    public void startRegistration() {
        TZLog.i("FCM", "start register FCM ");
        if (checkPlayServices()) {
            registrationId = getStoredRegistrationId(context);
            if (registrationId.isEmpty()) {
                // registering blocks overlapping fetches and is reset in the success and
                // failure listeners.
                if (registering) {
                    TZLog.i("FCM", "FCM is registering returned");
                    return;
                }
                registering = true;

                // With no stored token, any earlier push registration is cleared before a new
                // token is fetched.
                if (PushManager.getInstance().isRegistered()) {
                    PushManager.getInstance().clearRegisteredInfo();
                }

                try {
                    NetworkMonitor networkMonitor = NetworkMonitor.Companion.getInstance();
                    // Returning here leaves registering true, so further calls return early until
                    // the receiver's fetch finishes and resets it.
                    if (!networkMonitor.isReachable()) {
                        registerNetworkReceiver();
                        return;
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                registerInBackground();
            } else {
                TZLog.i("FCM", "get register token from SP : " + registrationId);
            }
        } else {
            TZLog.i("FCM", "No valid Google Play Services APK found.");
        }
    }

    /**
     * Any exception from unregistering is ignored and the reference is dropped either way, so a
     * later registerNetworkReceiver can add a fresh one.
     */
    public final void unregisterNetworkReceiver() {
        TZLog.i("FCM", "unscribeNetworkBecomeReachableEvent mReciever = " + (networkReceiver));
        if (networkReceiver != null) {
            try {
                context.unregisterReceiver(networkReceiver);
            } catch (Exception e) {
            }
            networkReceiver = null;
        }
    }

}
