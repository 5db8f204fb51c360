package me.elrania.app.im.util;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.Locale;

import app.core.AppInfo;
import me.syvovik.app.im.log.TZLog;

/**
 * Phone number helpers on top of Google's libphonenumber. A "whole" number, as the app stores
 * it, is the country code followed by the national number, digits only (e.g. "8613812345678").
 * Numbers typed without a country code are read in the user's own country.
 */
public class PhoneNumberParser {
    private static final String TAG = "PhoneNumberParser";
    private static final PhoneNumberParser INSTANCE = new PhoneNumberParser();

    public static PhoneNumberParser getInstance() {
        return INSTANCE;
    }

    private static PhoneNumberUtil util() {
        return PhoneNumberUtil.getInstance();
    }

    /** The user's country (ISO 3166 code), for numbers typed without a country code. */
    private static String defaultRegion() {
        String iso = AppInfo.getInstance().isoCountryCode;
        if (iso == null || iso.isEmpty()) {
            iso = Locale.getDefault().getCountry();
        }
        return iso == null || iso.isEmpty() ? "US" : iso.toUpperCase(Locale.US);
    }

    /** Digits only, with a leading "+" kept; a "00" international prefix becomes "+". */
    public static String getProcessedString(String number) {
        if (number == null) {
            return null;
        }
        String trimmed = number.trim();
        boolean plus = trimmed.startsWith("+");
        String digits = trimmed.replaceAll("[^\\d]", "");
        if (!plus && digits.startsWith("00")) {
            plus = true;
            digits = digits.substring(2);
        }
        return plus ? "+" + digits : digits;
    }

    private static Phonenumber.PhoneNumber parse(String number) {
        String processed = getProcessedString(number);
        if (processed == null || processed.replace("+", "").isEmpty()) {
            return null;
        }
        try {
            return util().parse(processed, defaultRegion());
        } catch (NumberParseException e) {
            TZLog.d(TAG, "parse " + number + ": " + e.getMessage());
            return null;
        }
    }

    /** The whole number (country code and national number) of a typed or stored number, or null. */
    public static String parserPhoneNumber(String number) {
        Phonenumber.PhoneNumber parsed = parse(number);
        if (parsed == null || !util().isPossibleNumber(parsed)) {
            parsed = parseWhole(number);
        }
        if (parsed == null || !util().isPossibleNumber(parsed)) {
            return null;
        }
        return parsed.getCountryCode() + util().getNationalSignificantNumber(parsed);
    }

    private static Phonenumber.PhoneNumber parseWhole(String wholeNumber) {
        String processed = getProcessedString(wholeNumber);
        if (processed == null || processed.replace("+", "").isEmpty()) {
            return null;
        }
        try {
            return util().parse(processed.startsWith("+") ? processed : "+" + processed, null);
        } catch (NumberParseException e) {
            return null;
        }
    }

    /** The area code of a whole number, 0 when the number has none or is not understood. */
    public static int getAreaCodeByPhoneNumber(String wholeNumber) {
        Phonenumber.PhoneNumber parsed = parseWhole(wholeNumber);
        if (parsed == null) {
            return 0;
        }
        int length = util().getLengthOfGeographicalAreaCode(parsed);
        String national = util().getNationalSignificantNumber(parsed);
        if (length <= 0 || national.length() < length) {
            return 0;
        }
        try {
            return Integer.parseInt(national.substring(0, length));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The number itself when it is a North American (+1) number, else null. */
    public static String isAmericaNumber(String number) {
        Phonenumber.PhoneNumber parsed = parseWhole(number);
        if (parsed != null && parsed.getCountryCode() == 1 && util().isPossibleNumber(parsed)) {
            return number;
        }
        return null;
    }

    /** "52" when the whole number is a Mexican one, else null. */
    public static String isMexicoNumber(String number) {
        String processed = getProcessedString(number);
        if (processed == null) {
            return null;
        }
        String digits = processed.startsWith("+") ? processed.substring(1) : processed;
        return digits.startsWith("52") && digits.length() >= 12 ? "52" : null;
    }

    /**
     * Folds a Mexican whole number written with the old mobile "1" or the "01" prefix after the
     * country code into the plain "52" form; any other number comes back unchanged.
     */
    public static String parseMexicoPhoneNumber(String number) {
        if (isMexicoNumber(number) == null) {
            return number;
        }
        if (number.startsWith("521")) {
            return "52" + number.substring(3);
        } else if (number.startsWith("+521")) {
            return "+52" + number.substring(4);
        } else if (number.startsWith("5201")) {
            return "52" + number.substring(4);
        } else if (number.startsWith("+5201")) {
            return "+52" + number.substring(5);
        }
        return number;
    }

    /** The country code of a whole number, 0 when it is not understood. */
    public int getCountryCode(String wholeNumber) {
        Phonenumber.PhoneNumber parsed = parseWhole(wholeNumber);
        return parsed == null ? 0 : parsed.getCountryCode();
    }

    /** Whether number, read in the country of countryCode, is a valid phone number. */
    public boolean googleLibIsValidPhoneNumber(String number, int countryCode) {
        String processed = getProcessedString(number);
        if (processed == null || processed.isEmpty()) {
            return false;
        }
        try {
            Phonenumber.PhoneNumber parsed = processed.startsWith("+")
                    ? util().parse(processed, null)
                    : util().parse(processed, util().getRegionCodeForCountryCode(countryCode));
            return util().isValidNumber(parsed);
        } catch (NumberParseException e) {
            return false;
        }
    }

    /**
     * The country (ISO code) a national number belongs to, among those sharing countryCode (such
     * as the +1 countries); null when it fits none.
     */
    public String googleLibPhoneNumberGetRegionForSpecialCountryCode(String number, short countryCode) {
        String processed = getProcessedString(number);
        if (processed == null || processed.isEmpty()) {
            return null;
        }
        String digits = processed.startsWith("+") ? processed.substring(1) : processed;
        String prefix = String.valueOf(countryCode);
        if (!processed.startsWith("+") || !digits.startsWith(prefix)) {
            digits = prefix + digits;
        }
        Phonenumber.PhoneNumber parsed = parseWhole(digits);
        if (parsed == null) {
            return null;
        }
        String region = util().getRegionCodeForNumber(parsed);
        return region == null || "ZZ".equals(region) ? null : region;
    }
}
