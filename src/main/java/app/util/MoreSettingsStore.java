/*
 * Saves the NotificationSettings singleton to the private "local_more_settings" preferences and
 * restores it. saveSettings writes each setting under a fixed key, and loadSettings reads the same
 * keys back into the matching setters. restoreRingtones then rebuilds the three ringtone choices
 * from either a stored path or a stored system position. saveWrongPasswordState writes only two of
 * those values and savePushChoice writes one extra flag. clearSettings empties the preferences, so
 * the next load falls back to the read defaults.
 */
package app.util;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;

import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.notification.AudioResourceForNotification;
import me.elrania.app.im.notification.MoreNotificationRingtoneMgr;
import me.syvovik.app.im.log.TZLog;

import app.core.NotificationSettings;
import app.permission.PermissionHelper;

public class MoreSettingsStore {
    /**
     * Key names do not say what is stored under them; that is set only by the pairing in
     * loadSettings and saveSettings. For example, LOCAL_PASSWORD holds the sound path and
     * PUSH_TOKEN holds the ringtone name.
     */
    public static String SHOW_MESSAGE_PREVIEW = "showMesssagePreview";
    public static String LOCAL_PASSWORD = "localPassword";
    public static String PROTECTION = "protection";
    public static String PASSWORD_WRONG_TIMES = "passwordWrongTimes";
    public static String PASSWORD_WRONG_TIMER_REMAINING_TIME = "passwordWrongTimerRemainingTime";

    /**
     * These six keys hold notification toggles, each read with getBoolean and written with
     * putBoolean, so changing a value's type on one side breaks the other.
     */
    public static String NOTIFICATION_VIBRATE = "oneAlertNotification";
    public static String NOTIFICATION_SOUND = "oneAlertSound";
    public static String MESSAGE_NOTIFICATION_SOUND = "oneAlertInAppSound";
    public static String MESSAGE_NOTIFICATION_VIBRATE = "groupAlertInAppSound";
    public static String GROUP_NOTIFICATION_VIBRATE = "groupAlertNotification";
    public static String GROUP_NOTIFICATION_SOUND = "groupAlertSound";

    /**
     * WALKIE_TALKIE_MODE and IS_REGEDIT_SUCCEED are booleans, and PUSH_TYPE and PUSH_TOKEN are
     * strings; they feed the notify-preview, show-content, ringtone-URI and ringtone-name
     * settings.
     */
    public static String WALKIE_TALKIE_MODE = "walkieTalkieMode";
    public static String PUSH_TYPE="Pushtype";
    public static String PUSH_TOKEN="PushToken";
    public static String IS_REGEDIT_SUCCEED="isRegeditSucceed";


    /**
     * Takes no context and always opens the preferences through the application instance.
     */
    public static void loadSettings() {
        SharedPreferences pref = DTApplication.getInstance().getSharedPreferences("local_more_settings", Context.MODE_PRIVATE);

        // These log lines default to false or the text "null", while the setters below use true
        // for several of the same keys. On a fresh store a logged false can therefore sit beside
        // an applied true, as for MESSAGE_NOTIFICATION_SOUND.
        TZLog.i("SharedPreferenceUtilMore", "oneAlertNotification:" + pref.getBoolean(NOTIFICATION_VIBRATE, false));
        TZLog.i("SharedPreferenceUtilMore", "oneAlertSound:" + pref.getBoolean(NOTIFICATION_SOUND, false));
        TZLog.i("SharedPreferenceUtilMore", "oneAlertInAppSound:" + pref.getBoolean(MESSAGE_NOTIFICATION_SOUND, false));
        TZLog.i("SharedPreferenceUtilMore", "groupAlertSound:" + pref.getBoolean(GROUP_NOTIFICATION_SOUND, false));
        TZLog.i("SharedPreferenceUtilMore", "groupAlertNotification:" + pref.getBoolean(GROUP_NOTIFICATION_VIBRATE, false));
        TZLog.i("SharedPreferenceUtilMore", "groupAlertInAppSound:" + pref.getBoolean(MESSAGE_NOTIFICATION_VIBRATE, false));
        TZLog.i("SharedPreferenceUtilMore", "isWalkieTalkieMode:" + pref.getBoolean(WALKIE_TALKIE_MODE, false));
        TZLog.i("SharedPreferenceUtilMore", "pushToken:" + pref.getString(PUSH_TOKEN, "null"));
        TZLog.i("SharedPreferenceUtilMore", "pushtype:" + pref.getString(PUSH_TYPE, "null"));
        TZLog.i("SharedPreferenceUtilMore", "isRegeditSucceed:" + pref.getBoolean(IS_REGEDIT_SUCCEED, false));

        // Each key here must match the one saveSettings writes for the same getter, with the same
        // type, or values stop round-tripping; missing keys take the defaults given here.
        NotificationSettings.getInstance().setOnlineNotify(pref.getBoolean(SHOW_MESSAGE_PREVIEW, true));
        NotificationSettings.getInstance().setSoundEnabled(pref.getBoolean(MESSAGE_NOTIFICATION_SOUND, true));
        NotificationSettings.getInstance().setRingOnSwitch(pref.getBoolean(NOTIFICATION_VIBRATE, true));
        NotificationSettings.getInstance().setSilentMode(pref.getBoolean(NOTIFICATION_SOUND, true));
        NotificationSettings.getInstance().setGroupVibrate(pref.getBoolean(MESSAGE_NOTIFICATION_VIBRATE, false));
        NotificationSettings.getInstance().setGroupSoundEnabled(pref.getBoolean(GROUP_NOTIFICATION_VIBRATE, true));
        NotificationSettings.getInstance().setGroupNotify(pref.getBoolean(GROUP_NOTIFICATION_SOUND, false));
        NotificationSettings.getInstance().setNotifyPreview(pref.getBoolean(WALKIE_TALKIE_MODE,false));
        NotificationSettings.getInstance().setRingtoneName(pref.getString(PUSH_TOKEN,"null"));
        NotificationSettings.getInstance().setRingtoneUri(pref.getString(PUSH_TYPE,"null"));
        NotificationSettings.getInstance().setShowContent(pref.getBoolean(IS_REGEDIT_SUCCEED,false));
        // This key is a literal in saveSettings too and is not one of the public constants.
        NotificationSettings.getInstance().setOfflineNotify(pref.getBoolean("incomingCallRingtone", true));
        // Ringtones are restored after the plain flags and before the sound path, badge, LED and
        // time values; this call returns without changing anything when audio permission is
        // missing.
        restoreRingtones(pref);

        NotificationSettings.getInstance().setSoundPath(pref.getString(LOCAL_PASSWORD, null));
        NotificationSettings.getInstance().setBadgeEnabled(pref.getBoolean(PROTECTION, false));
        // These are stored with putInt and putLong, so reading them back with a different getter
        // throws ClassCastException.
        NotificationSettings.getInstance().setLedMode(pref.getInt(PASSWORD_WRONG_TIMES, 0));
        NotificationSettings.getInstance().setLastNotifyTime(pref.getLong(PASSWORD_WRONG_TIMER_REMAINING_TIME, 0L));
    }

    /**
     * Writes every setting in one editor and commits synchronously, so the values are stored when
     * the method returns; the caller's context opens the same preferences that loadSettings reads.
     */
    public static void saveSettings(Context context) {
        SharedPreferences pref = context.getSharedPreferences("local_more_settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putBoolean(SHOW_MESSAGE_PREVIEW, NotificationSettings.getInstance().getOnlineNotify());

        editor.putBoolean(NOTIFICATION_VIBRATE, NotificationSettings.getInstance().getRingOnSwitch());
        editor.putBoolean(NOTIFICATION_SOUND, NotificationSettings.getInstance().getSilentMode());
        editor.putBoolean(MESSAGE_NOTIFICATION_SOUND, NotificationSettings.getInstance().getSoundEnabled());

        editor.putBoolean(GROUP_NOTIFICATION_SOUND, NotificationSettings.getInstance().getGroupNotify());
        editor.putBoolean(GROUP_NOTIFICATION_VIBRATE, NotificationSettings.getInstance().getGroupSoundEnabled());
        editor.putBoolean(MESSAGE_NOTIFICATION_VIBRATE, NotificationSettings.getInstance().getGroupVibrate());

        editor.putBoolean(WALKIE_TALKIE_MODE,NotificationSettings.getInstance().getNotifyPreview());

        editor.putString(PUSH_TYPE,NotificationSettings.getInstance().getRingtoneUri());
        editor.putString(PUSH_TOKEN,NotificationSettings.getInstance().getRingtoneName());
        editor.putBoolean(IS_REGEDIT_SUCCEED, NotificationSettings.getInstance().isShowContent());
        editor.putBoolean("incomingCallRingtone", NotificationSettings.getInstance().getOfflineNotify());

        // For each of the three ringtone items, a custom music or custom ringtone choice stores
        // its file path with position -1. Any other choice stores its system position with an
        // empty path. restoreRingtones uses -1 to tell the two apart.
        try {
            AudioResourceForNotification tempOneToOneRes = NotificationSettings.getInstance().getContactItem().audioResourceForNotification;
            if (tempOneToOneRes.mAudioResourcesType == AudioResourceForNotification.AudioResourcesType.CustomMusic ||
                    tempOneToOneRes.mAudioResourcesType == AudioResourceForNotification.AudioResourcesType.CustomRingtone) {
                editor.putString("oneToOneRingtoneSelectedPath", tempOneToOneRes.mCustomAudioMetaData.path);
                editor.putInt("oneToOneRingtoneSelected", -1);
            } else {
                editor.putInt("oneToOneRingtoneSelected", tempOneToOneRes.mSystemAudioMetaData.position);
                editor.putString("oneToOneRingtoneSelectedPath", "");
            }

            AudioResourceForNotification tempGroupRes = NotificationSettings.getInstance().getGroupItem().audioResourceForNotification;
            if (tempGroupRes.mAudioResourcesType == AudioResourceForNotification.AudioResourcesType.CustomMusic ||
                    tempGroupRes.mAudioResourcesType == AudioResourceForNotification.AudioResourcesType.CustomRingtone) {
                editor.putString("groupRingtoneSelectedPath", tempGroupRes.mCustomAudioMetaData.path);
                editor.putInt("groupRingtoneSelected", -1);
            } else {
                editor.putInt("groupRingtoneSelected", tempGroupRes.mSystemAudioMetaData.position);
                editor.putString("groupRingtoneSelectedPath", "");
            }

            // The item from getCustomItem is stored under the incomingCall keys, which
            // restoreRingtones reads back into setGroupCallRingtone.
            AudioResourceForNotification tempIncomingRes = NotificationSettings.getInstance().getCustomItem().audioResourceForNotification;
            if (tempIncomingRes.mAudioResourcesType == AudioResourceForNotification.AudioResourcesType.CustomMusic ||
                    tempIncomingRes.mAudioResourcesType == AudioResourceForNotification.AudioResourcesType.CustomRingtone) {
                editor.putString("incomingCallRingtoneSelectedPath", tempIncomingRes.mCustomAudioMetaData.path);
                editor.putInt("incomingCallRingtoneSelected", -1);
            } else {
                editor.putInt("incomingCallRingtoneSelected", tempIncomingRes.mSystemAudioMetaData.position);
                editor.putString("incomingCallRingtoneSelectedPath", "");
            }
        } catch (Exception e) {
            // ignored, the remaining settings are still saved
        }

        // Ringtone keys put before a failure in the block above stay in the editor and are
        // committed with these, so a partial ringtone set can be saved.
        editor.putString(LOCAL_PASSWORD, NotificationSettings.getInstance().getSoundPath());
        editor.putBoolean(PROTECTION, NotificationSettings.getInstance().getBadgeEnabled());

        editor.putInt(PASSWORD_WRONG_TIMES, NotificationSettings.getInstance().getLedMode());
        editor.putLong(PASSWORD_WRONG_TIMER_REMAINING_TIME, NotificationSettings.getInstance().getLastNotifyTime());

        editor.commit();
    }

    /**
     * Writes only the LED mode and last notify time under their two keys and commits
     * synchronously, leaving every other stored setting as it was.
     */
    public static void saveWrongPasswordState(Context context) {
        SharedPreferences pref = context.getSharedPreferences("local_more_settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(PASSWORD_WRONG_TIMES, NotificationSettings.getInstance().getLedMode());
        editor.putLong(PASSWORD_WRONG_TIMER_REMAINING_TIME, NotificationSettings.getInstance().getLastNotifyTime());
        editor.commit();
    }

    /**
     * Removes every key; a following loadSettings then applies its defaults, for example true for
     * the online-notify and sound flags.
     */
    public static void clearSettings() {
        SharedPreferences pref = DTApplication.getInstance().getSharedPreferences("local_more_settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Rebuilds the contact, group and group-call ringtones; without READ_MEDIA_AUDIO it returns
     * early and leaves the singleton's current ringtones in place.
     */
    public static void restoreRingtones(SharedPreferences pref) {

        if(!PermissionHelper.hasPermissions(Manifest.permission.READ_MEDIA_AUDIO)){
            return;
        }

        // A missing key also reads as -1, so a store never written by saveSettings takes the path
        // branch with an empty path.
        if (pref.getInt("oneToOneRingtoneSelected", -1) == -1) {
            String path = pref.getString("oneToOneRingtoneSelectedPath", "");
            AudioResourceForNotification audioResource = MoreNotificationRingtoneMgr.getInstance().findAudioResource(DTApplication.getInstance(), path);
            // If the stored path resolves to nothing, the ringtone falls back to the audio
            // resource of the item that getItemByType(1) returns; the group and call branches use
            // types 2 and 3 the same way.
            if (audioResource == null){
                AudioResourceForNotification audio = NotificationSettings.getInstance().getItemByType(1).audioResourceForNotification;

               audioResource = audio;
            }
            NotificationSettings.getInstance().setContactRingtone(audioResource);
        } else {
            // Any stored value other than -1 is treated as a system ringtone position.
            NotificationSettings.getInstance().setContactRingtone(MoreNotificationRingtoneMgr.getInstance().getSystemRingtone(pref.getInt("oneToOneRingtoneSelected", 0)));

        }

        if (pref.getInt("groupRingtoneSelected", -1) == -1) {
            String path = pref.getString("groupRingtoneSelectedPath", "");
            AudioResourceForNotification audioResource = MoreNotificationRingtoneMgr.getInstance().findAudioResource(DTApplication.getInstance(), path);
            if (audioResource == null){
                 AudioResourceForNotification audio = NotificationSettings.getInstance().getItemByType(2).audioResourceForNotification;
                audioResource = audio;
            }
            NotificationSettings.getInstance().setGroupRingtone(audioResource);

        } else {
            NotificationSettings.getInstance().setGroupRingtone(MoreNotificationRingtoneMgr.getInstance().getSystemRingtone(pref.getInt("groupRingtoneSelected", 0)));
        }

        if (pref.getInt("incomingCallRingtoneSelected", -1) == -1) {
            String path = pref.getString("incomingCallRingtoneSelectedPath", "");
            AudioResourceForNotification audioResource = MoreNotificationRingtoneMgr.getInstance().findAudioResource(DTApplication.getInstance(), path);
            if (audioResource == null){
                AudioResourceForNotification audio = NotificationSettings.getInstance().getItemByType(3).audioResourceForNotification;
                audioResource = audio;
            }
            NotificationSettings.getInstance().setGroupCallRingtone(audioResource);

        } else {
            NotificationSettings.getInstance().setGroupCallRingtone(MoreNotificationRingtoneMgr.getInstance().getSystemRingtone(pref.getInt("incomingCallRingtoneSelected", 0)));
        }
    }

    /**
     * Stores the vibrate-enabled setting under "pushChoosed" with apply, which writes
     * asynchronously, unlike the commit calls above; loadSettings does not read this key.
     */
    public static void savePushChoice() {
        SharedPreferences pref = DTApplication.getInstance().getSharedPreferences("local_more_settings", Context.MODE_PRIVATE);
        pref.edit().putBoolean("pushChoosed", NotificationSettings.getInstance().getVibrateEnabled()).apply();
    }


}
