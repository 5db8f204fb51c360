/*
 * Decides once per process whether the user is in a European country. The static block loads the
 * country list from a string-array resource and takes a country code from the SIM, falling back to
 * the locale's country when the SIM gives none. The static block runs before instance is created,
 * so isEuropeanUser sees both values set.
 */
package app.billing;

import app.resources.ArrayResIds;
import app.util.SpannableTextUtil;
import app.util.TelephonyUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.log.TZLog;

public final class EuUserUtil {

    public static List<String> europeanCountries;
    public static String countryCode; // SIM country code, or the locale's country as fallback

    static {
        String[] stringArray = DTApplication.getInstance().getApplicationContext().getResources().getStringArray(ArrayResIds.european);
        europeanCountries = kotlin.collections.CollectionsKt.listOf(Arrays.copyOf(stringArray, stringArray.length));
        countryCode = TelephonyUtil.getSimCountryIso();
        TZLog.i("EUUserUtil", "SIM isoCountryCode: " + countryCode);
        if (countryCode == null || countryCode.length() == 0) {
            countryCode = DTApplication.getInstance().getResources().getConfiguration().locale.getCountry();
            TZLog.i("EUUserUtil", "Locale isoCountryCode: " + countryCode);
        }
    }

    public static final EuUserUtil instance = new EuUserUtil();

    public final boolean isEuropeanUser() {
        // Locale.ROOT keeps the upper-casing independent of the device language, so a code like de
        // becomes DE before the list lookup.
        return SpannableTextUtil.getListSize(europeanCountries) != 0
                && !(countryCode == null || countryCode.length() == 0)
                && europeanCountries.contains(countryCode.toUpperCase(Locale.ROOT));
    }

}
