package client.app.core.lib.util;

import android.content.Context;
import android.content.SharedPreferences;

import app.core.AppInfo;
import app.util.CountryCodePrefs;
import app.util.CountryCodes;

import me.elrania.app.im.tp.TpClient;

/**
 * Refreshes the credit balance after a purchase, and keeps what the keypad needs between runs for
 * dialling out: whether the keypad is on, the country code last chosen there and, for code 1,
 * the region (ISO code) that was meant. The keypad values live in the country code preferences.
 */
public class CreditRefresher {
    private static final String KEY_KEYPAD_ENABLED = "keypad_enabled";
    private static final String KEY_COUNTRY_CODE = "keypad_country_code";
    private static final String KEY_REGION_CODE = "keypad_region_code";

    /**
     * Asks the server for the balance again; the answer updates the shown credits.
     */
    public static void refresh() {
        TpClient.getInstance().getMyBalance();
    }

    public static boolean isKeypadEnabled() {
        return CountryCodePrefs.getCountryCodePrefs().getBoolean(KEY_KEYPAD_ENABLED, true);
    }

    /**
     * The country code last chosen on the keypad, else the user's own country code.
     */
    public static int getDefaultCountryCode(Context context) {
        SharedPreferences prefs = CountryCodePrefs.getCountryCodePrefs();
        int saved = prefs.getInt(KEY_COUNTRY_CODE, 0);
        if (saved > 0) {
            return saved;
        }
        return AppInfo.getInstance().countryCode;
    }

    public static void saveCountryCode(short code) {
        CountryCodePrefs.getCountryCodeEditor().putInt(KEY_COUNTRY_CODE, code).apply();
    }

    public static void saveRegionCode(String regionCode) {
        CountryCodePrefs.getCountryCodeEditor().putString(KEY_REGION_CODE, regionCode).apply();
    }

    /**
     * The index in the country list of the saved region, or -1 when none was saved or it is not
     * in the list.
     */
    public static int getSavedCountryIndex(Context context) {
        String region = CountryCodePrefs.getCountryCodePrefs().getString(KEY_REGION_CODE, null);
        if (region == null || region.length() == 0) {
            return -1;
        }
        return CountryCodes.getCountryIndex(CountryCodes.getCountryNameForIso(region));
    }
}
