/*
 * Persists per-user flags and counters as static getters and setters over one Android
 * SharedPreferences file, opened through DTApplication.getInstance() on every call. The class
 * keeps no state of its own. Each setter opens an editor, stores one key and commits it before
 * returning. Each getter reads one key and falls back to a hard-coded default when the key is
 * absent. Getter and setter for the same flag are not adjacent, so they are paired only by their
 * identical key literal, and clearAll resets every flag to its getter's default at once.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import me.elrania.app.im.manager.DTApplication;

/**
 * Flat store for assorted per-user flags, all kept in one private preferences file,
 * "elrania_various_status". Each getter and setter pair must use the same key string and the same
 * value type. Reading a key with a different getX than the one that wrote it throws
 * ClassCastException.
 */
public class VariousStatusPrefs {
    /**
     * Stored with putLong. getNewUserElraniaId reads this key back and returns 0 until this method
     * has run.
     */
    public static void setNewUserElraniaId(long newUserElraniaId) {
        SharedPreferences.Editor pref = DTApplication.getInstance().getSharedPreferences("elrania_various_status", Context.MODE_PRIVATE).edit();
        pref.putLong("newUserElraniaId", newUserElraniaId);
        // commit() writes synchronously on the calling thread, so a getter called right after this
        // returns sees the new value. Its boolean result is not checked here, nor in any other
        // setter.
        pref.commit();
    }

    /**
     * Read back by isSendHighQualityPhotos, whose default is false, so the flag stays off until
     * this stores true.
     */
    public static void setSendHighQualityPhotos(boolean sendHighQualityPhotos) {
        SharedPreferences.Editor pref = DTApplication.getInstance().getSharedPreferences("elrania_various_status", Context.MODE_PRIVATE).edit();
        pref.putBoolean("send_high_quality_photos", sendHighQualityPhotos);
        pref.commit();
    }

    /**
     * isSendReadAlert defaults to true, so storing true gives the same result as never calling
     * this; only false changes behaviour.
     */
    public static void setSendReadAlert(boolean sendReadAlert) {
        SharedPreferences.Editor pref = DTApplication.getInstance().getSharedPreferences("elrania_various_status", Context.MODE_PRIVATE).edit();
        pref.putBoolean("send_read_alert", sendReadAlert);
        pref.commit();
    }

    /**
     * Like send_read_alert, this key defaults to true in isShareOnlineStatus, so only a stored
     * false turns it off.
     */
    public static void setShareOnlineStatus(boolean shareOnlineStatus) {
        SharedPreferences.Editor pref = DTApplication.getInstance().getSharedPreferences("elrania_various_status", Context.MODE_PRIVATE).edit();
        pref.putBoolean("share_online_status", shareOnlineStatus);
        pref.commit();
    }

    /**
     * The key is spelled "standar_call_quality_button_status" here and in
     * isStandardCallQualityButtonStatus. Changing the spelling in one place only would make that
     * getter always return its default of true and would orphan values already saved.
     */
    public static void setStandardCallQualityButtonStatus(boolean standardCallQualityButtonStatus) {
        SharedPreferences.Editor pref = DTApplication.getInstance().getSharedPreferences("elrania_various_status", Context.MODE_PRIVATE).edit();
        pref.putBoolean("standar_call_quality_button_status", standardCallQualityButtonStatus);
        pref.commit();
    }

    /**
     * getBanInAppPurchase returns 0 for an absent key, so storing 0 cannot be told apart from
     * never having stored a status.
     */
    public static void setBanInAppPurchase(int status) {
        SharedPreferences.Editor pref = DTApplication.getInstance().getSharedPreferences("elrania_various_status", Context.MODE_PRIVATE).edit();
        pref.putInt("banInAppPurchase", status);
        pref.commit();
    }

    /**
     * Removes every key in this file, not just the flags, so user_setting_version and
     * newUserElraniaId go too. Afterwards getUserSettingVersion and getNewUserElraniaId return 0,
     * and isSendReadAlert and isShareOnlineStatus return true.
     */
    public static void clearAll() {
        SharedPreferences.Editor pref = DTApplication.getInstance().getSharedPreferences("elrania_various_status", Context.MODE_PRIVATE).edit();
        pref.clear();
        pref.commit();
    }

    /**
     * Returns 0 both before the first setUserSettingVersion call and after clearAll.
     */
    public static int getUserSettingVersion() {
        SharedPreferences pref = DTApplication.getInstance().getSharedPreferences("elrania_various_status", Context.MODE_PRIVATE);
        return pref.getInt("user_setting_version", 0);
    }

    public static void setUserSettingVersion(int settingVersion) {
        SharedPreferences.Editor pref = DTApplication.getInstance().getSharedPreferences("elrania_various_status", Context.MODE_PRIVATE).edit();
        pref.putInt("user_setting_version", settingVersion);
        pref.commit();
    }

    /**
     * The key carries an "is_" prefix but holds a long written by setAutoDeleteVideoVoiceDone, so
     * it has to be read with getLong. The result is 0 when nothing has been stored.
     */
    public static long getAutoDeleteVideoVoiceDone() {
        SharedPreferences pref = DTApplication.getInstance().getSharedPreferences("elrania_various_status", Context.MODE_PRIVATE);
        return pref.getLong("is_auto_delete_video_voice_done", 0);
    }

    /**
     * Defaults to true, so this reports enabled until setAutoDeleteVideoVoice(false) has been
     * committed.
     */
    public static boolean isAutoDeleteVideoVoice() {
        SharedPreferences pref = DTApplication.getInstance().getSharedPreferences("elrania_various_status", Context.MODE_PRIVATE);
        return pref.getBoolean("auto_delete_video_voice", true);
    }

    /**
     * Reads the "auto_download_video_on_3g" key that setAutoDownloadVideoOn3g writes, with a
     * default of false. No other getter reads that key.
     */
    public static boolean isReserved() {
        SharedPreferences pref = DTApplication.getInstance().getSharedPreferences("elrania_various_status", Context.MODE_PRIVATE);
        return pref.getBoolean("auto_download_video_on_3g", false);
    }

    /**
     * Defaults to false until setAutoSaveIncomingMedia stores true.
     */
    public static boolean isAutoSaveIncomingMedia() {
        SharedPreferences pref = DTApplication.getInstance().getSharedPreferences("elrania_various_status", Context.MODE_PRIVATE);
        return pref.getBoolean("auto_save_incoming_media", false);
    }

    /**
     * Defaults to true, so the flag is on for a fresh file or after clearAll.
     */
    public static boolean isFindMeByTelEmail() {
        SharedPreferences pref = DTApplication.getInstance().getSharedPreferences("elrania_various_status", Context.MODE_PRIVATE);
        return pref.getBoolean("find_me_by_tel_email", true);
    }

    /**
     * False until setFirstShowNewRegisterEmptyMessageItem stores a value; clearAll returns it to
     * false.
     */
    public static boolean isFirstShowNewRegisterEmptyMessageItem() {
        SharedPreferences pref = DTApplication.getInstance().getSharedPreferences("elrania_various_status", Context.MODE_PRIVATE);
        return pref.getBoolean("first_show_new_register_empty_message_item", false);
    }

    /**
     * False until setFirstShowWelcomeSecretary stores a value; clearAll returns it to false.
     */
    public static boolean isFirstShowWelcomeSecretary() {
        SharedPreferences pref = DTApplication.getInstance().getSharedPreferences("elrania_various_status", Context.MODE_PRIVATE);
        return pref.getBoolean("first_show_welcome_secretary", false);
    }

    public static boolean isSendHighQualityPhotos() {
        SharedPreferences pref = DTApplication.getInstance().getSharedPreferences("elrania_various_status", Context.MODE_PRIVATE);
        return pref.getBoolean("send_high_quality_photos", false);
    }

    /**
     * Defaults to false, so a fresh install or a cleared file reads as not newly registered.
     */
    public static boolean isUserNewRegister() {
        SharedPreferences pref = DTApplication.getInstance().getSharedPreferences("elrania_various_status", Context.MODE_PRIVATE);
        return pref.getBoolean("is_user_new_register", false);
    }

    /**
     * Defaults to false until setUserVerifyEmail stores true.
     */
    public static boolean isUserVerifyEmail() {
        SharedPreferences pref = DTApplication.getInstance().getSharedPreferences("elrania_various_status", Context.MODE_PRIVATE);
        return pref.getBoolean("is_user_verify_email", false);
    }

    /**
     * Returns 0 when no id has been stored, for example after clearAll.
     */
    public static long getNewUserElraniaId() {
        SharedPreferences pref = DTApplication.getInstance().getSharedPreferences("elrania_various_status", Context.MODE_PRIVATE);
        return pref.getLong("newUserElraniaId", 0);
    }

    public static boolean isSendReadAlert() {
        SharedPreferences pref = DTApplication.getInstance().getSharedPreferences("elrania_various_status", Context.MODE_PRIVATE);
        return pref.getBoolean("send_read_alert", true);
    }

    public static boolean isShareOnlineStatus() {
        SharedPreferences pref = DTApplication.getInstance().getSharedPreferences("elrania_various_status", Context.MODE_PRIVATE);
        return pref.getBoolean("share_online_status", true);
    }

    /**
     * Reads the same misspelled key that setStandardCallQualityButtonStatus writes, with a default
     * of true.
     */
    public static boolean isStandardCallQualityButtonStatus() {
        SharedPreferences pref = DTApplication.getInstance().getSharedPreferences("elrania_various_status", Context.MODE_PRIVATE);
        return pref.getBoolean("standar_call_quality_button_status", true);
    }

    /**
     * Stored as an int, so it must not be read with getLong or getBoolean.
     */
    public static int getBanInAppPurchase() {
        SharedPreferences pref = DTApplication.getInstance().getSharedPreferences("elrania_various_status", Context.MODE_PRIVATE);
        return pref.getInt("banInAppPurchase", 0);
    }

    /**
     * Written with putLong to match getAutoDeleteVideoVoiceDone; storing the same key with
     * putBoolean would make that getter throw.
     */
    public static void setAutoDeleteVideoVoiceDone(long isAutoDeleteVideoVoiceDone) {
        SharedPreferences.Editor pref = DTApplication.getInstance().getSharedPreferences("elrania_various_status", Context.MODE_PRIVATE).edit();
        pref.putLong("is_auto_delete_video_voice_done", isAutoDeleteVideoVoiceDone);
        pref.commit();
    }

    public static void setAutoDeleteVideoVoice(boolean autoDeleteVideoVoice) {
        SharedPreferences.Editor pref = DTApplication.getInstance().getSharedPreferences("elrania_various_status", Context.MODE_PRIVATE).edit();
        pref.putBoolean("auto_delete_video_voice", autoDeleteVideoVoice);
        pref.commit();
    }

    /**
     * The only reader of this key is isReserved.
     */
    public static void setAutoDownloadVideoOn3g(boolean autoDownloadVideoOn3g) {
        SharedPreferences.Editor pref = DTApplication.getInstance().getSharedPreferences("elrania_various_status", Context.MODE_PRIVATE).edit();
        pref.putBoolean("auto_download_video_on_3g", autoDownloadVideoOn3g);
        pref.commit();
    }

    public static void setAutoSaveIncomingMedia(boolean isAutoSaveIncomingMedia) {
        SharedPreferences.Editor pref = DTApplication.getInstance().getSharedPreferences("elrania_various_status", Context.MODE_PRIVATE).edit();
        pref.putBoolean("auto_save_incoming_media", isAutoSaveIncomingMedia);
        pref.commit();
    }

    public static void setFindMeByTelEmail(boolean isFindMeByTelEmail) {
        SharedPreferences.Editor pref = DTApplication.getInstance().getSharedPreferences("elrania_various_status", Context.MODE_PRIVATE).edit();
        pref.putBoolean("find_me_by_tel_email", isFindMeByTelEmail);
        pref.commit();
    }

    public static void setFirstShowNewRegisterEmptyMessageItem(boolean isFirstShowNewRegisterEmptyMessageItem) {
        SharedPreferences.Editor pref = DTApplication.getInstance().getSharedPreferences("elrania_various_status", Context.MODE_PRIVATE).edit();
        pref.putBoolean("first_show_new_register_empty_message_item", isFirstShowNewRegisterEmptyMessageItem);
        pref.commit();
    }

    public static void setFirstShowWelcomeSecretary(boolean isFirstShowWelcomeSecretary) {
        SharedPreferences.Editor pref = DTApplication.getInstance().getSharedPreferences("elrania_various_status", Context.MODE_PRIVATE).edit();
        pref.putBoolean("first_show_welcome_secretary", isFirstShowWelcomeSecretary);
        pref.commit();
    }

    /**
     * Read back by isUserNewRegister, which defaults to false.
     */
    public static void setUserNewRegister(boolean isNewRegister) {
        SharedPreferences.Editor pref = DTApplication.getInstance().getSharedPreferences("elrania_various_status", Context.MODE_PRIVATE).edit();
        pref.putBoolean("is_user_new_register", isNewRegister);
        pref.commit();
    }

    /**
     * Read back by isUserVerifyEmail, which defaults to false.
     */
    public static void setUserVerifyEmail(boolean isUserVerifyEmail) {
        SharedPreferences.Editor pref = DTApplication.getInstance().getSharedPreferences("elrania_various_status", Context.MODE_PRIVATE).edit();
        pref.putBoolean("is_user_verify_email", isUserVerifyEmail);
        pref.commit();
    }

}
