package app.util;

/**
 * Removes the values SecureStorage keeps, e.g. when the account is deactivated.
 */
public class SecurePrefs {

    public static void clearAllSecureValues() {
        SecureStorage.prefs().edit().clear().commit();
    }
}
