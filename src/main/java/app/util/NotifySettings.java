/*
 * Process-wide holder of per-user notification switches, read from LocalInfoPrefs and cached in
 * memory. The single instance is created when the nested holder class is first used.
 */
package app.util;

import java.util.HashMap;
import java.util.Map;

public class NotifySettings {

    public static final NotifySettings getInstance() {
        return SettingsHolder.getInstance();
    }

    public static class SettingsHolder {
        private static final NotifySettings instance = new NotifySettings();
        public static final NotifySettings getInstance() {
            return instance;
        }
    }

    public Map<String, Boolean> cache = new HashMap<String, Boolean>();

    public final boolean getSettingCached(String type, String userId) {
        boolean ret = false;
        // The key is the setting type joined to the user id, such as "ENABLE" plus "42" giving
        // "ENABLE42". After the first read, the cached value is returned without rereading
        // preferences.
        if (cache.containsKey(type + userId)) {
            ret = cache.get(type + userId);
        } else {
            ret = LocalInfoPrefs.getLocalBoolean(type + userId);
            cache.put(type + userId, ret);
        }
        return ret;
    }

    public boolean isEnabled(String userId) {
        return getSettingCached("ENABLE", userId);
    }

    public boolean isInAppSoundEnabled(String userId) {
        return getSettingCached("INAPP_SOUND", userId);
    }

    public boolean isOfflineNotifyEnabled(String userId) {
        return getSettingCached("OFFLINE_NOTIFY", userId);
    }

    public boolean isOfflineSoundEnabled(String userId) {
        return getSettingCached("OFFLINE_SOUND", userId);
    }
}
