/*
 * Holds three parallel lists of calling codes, ISO codes and display names, where one index refers
 * to the same country in each list. It maps between them by finding an index in one list and
 * reading the same index in another. init must run first: codes and ISO codes come from fixed
 * tables, while names come from an array resource. Most name lookups first call reloadIfChanged,
 * which reloads the names when a reference name no longer matches.
 */
package app.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.resources.ArrayResIds;
import app.resources.StringIds;
import me.elrania.app.im.manager.DTApplication;

public class CountryCodes {
    public static List<String> countryCodes = null;
    public static List<String> countryIsoCodes = null;
    public static List<String> countryNames = null;

    public static void reloadIfChanged(String usaName) {
        // Compares the name stored at the index of code "86" with the given name. Any difference,
        // including a caller passing some other name, reloads all names from resources. The lists
        // must already be loaded.
        final int usIndex = countryCodes.indexOf(String.valueOf(86));
        if (usIndex > -1 && countryNames.size() > usIndex && !usaName.equals(countryNames.get(usIndex))) {
            loadCountryNames();
        }
    }

    /**
     * Uppercases the ISO code first. Returns null when the lists are not loaded or the code is
     * unknown.
     */
    public static String getCodeForIso(String isoCode) {
        isoCode = isoCode == null ? null : isoCode.toUpperCase();
        String code = null;
        if (countryCodes != null && countryIsoCodes != null && isoCode != null) {
            int index = countryIsoCodes.indexOf(isoCode);
            if (index > -1 && countryCodes.size() > index) {
                code = countryCodes.get(index);
            }
        }
        return code;
    }

    /**
     * Returns the resource default name when the lists are not loaded. An index outside the name
     * list throws IndexOutOfBoundsException.
     */
    public static String getCountryNameAt(int index) {
        String usaName = DTApplication.getInstance().getResources().getString(StringIds.default_country_name);
        if (countryCodes != null && countryNames != null) {
            reloadIfChanged(usaName);
            return countryNames.get(index);
        } else {
            return usaName;
        }
    }

    public static String getCountryNameForCode(short countryCode) {
        String countryName = DTApplication.getInstance().getResources().getString(StringIds.default_country_name);
        if (countryCodes != null && countryNames != null) {
            reloadIfChanged(countryName);

            int index = countryCodes.indexOf(String.valueOf(countryCode));
            if (index > -1 && countryNames.size() > index) {
                countryName = countryNames.get(index);
            }
        }
        return countryName;
    }

    public static String getCountryNameForIso(String isoCode) {
        if (isoCode == null) {
            return isoCode;
        }
        isoCode = isoCode.toUpperCase();
        String countryName = DTApplication.getInstance().getResources().getString(StringIds.default_country_name);
        if (countryIsoCodes != null && countryNames != null && isoCode != null) {
            reloadIfChanged(countryName);

            int index = countryIsoCodes.indexOf(isoCode);
            if (index > -1 && countryNames.size() > index) {
                countryName = countryNames.get(index);
            }
        }
        return countryName;
    }

    public static int getCountryIndex(String countryName) {
        if (countryCodes != null && countryNames != null) {
            // The name being looked up is also the reference passed to reloadIfChanged. Returns -1
            // when the lists are not loaded or the name is absent.
            reloadIfChanged(countryName);

            return countryNames.indexOf(countryName);
        } else {
            return -1;
        }
    }

    public static String getIsoForCode(String countryCode) {
        // Falls back to "US" when the lists are not loaded or the code is null or unknown.
        String code = "US";
        if (countryCodes != null && countryIsoCodes != null && countryCode != null) {
            int index = countryCodes.indexOf(countryCode);
            if (index > -1 && countryIsoCodes.size() > index) {
                code = countryIsoCodes.get(index);
            }
        }
        return code;
    }

    public static String getIsoForName(String countryName) {
        String code = "US";
        if (countryIsoCodes != null && countryNames != null && countryName != null) {
            reloadIfChanged(countryName);

            int index = countryNames.indexOf(countryName);
            if (index > -1 && countryIsoCodes.size() > index) {
                code = countryIsoCodes.get(index);
            }
        }
        return code;
    }

    public static String getCountryResource(String isoCode) {
        if (org.apache.commons.lang.StringUtils.isEmpty(isoCode)) return null;

        // Expects init to have run. Flag names are matched by the same index as the ISO list.
        int isoIndex = countryIsoCodes.indexOf(isoCode.toUpperCase());
        if (isoIndex > -1 && CountryFlagNames.flagIconNames.length > isoIndex) {
            return CountryFlagNames.flagIconNames[isoIndex];
        } else {
            return null;
        }
    }

    public static void init()
    {
        String[] tempArray = CountryDataTables.countryCodes;
        countryCodes = new ArrayList<String>();
        // Arrays.asList gives fixed-size lists backed by the tables, so adding or removing entries
        // throws UnsupportedOperationException.
        countryCodes = Arrays.asList(tempArray);

        tempArray = CountryDataTables.isoCodes;
        countryIsoCodes = new ArrayList<String>();
        countryIsoCodes = Arrays.asList(tempArray);

        loadCountryNames();
    }

    public static void loadCountryNames() {
        String[] tempArray = DTApplication.getInstance().getResources().getStringArray(ArrayResIds.countrycode_name);
        countryNames = new ArrayList<String>();
        countryNames = Arrays.asList(tempArray);
    }
}
