package app.core;

import android.app.Activity;
import android.content.DialogInterface;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import app.dialog2.CustomDialog;
import app.resources.StringIds;
import me.syvovik.app.im.log.TZLog;

/**
 * Phone numbers in the screens that bind a number (or email) to the account: checking what was
 * typed, formatting it for display with libphonenumber, and the warning dialogs of that flow,
 * including the server's activation errors.
 *
 * validateAndFormat leaves its verdict in the MessageFileInfo the screen passes (its status):
 * STATUS_REINPUT for a number that could exist but is not valid for the country, so the user is
 * asked to confirm it; STATUS_INVALID for a well-formed number not yet verified, which goes on to
 * registration; STATUS_ERROR for a number that cannot be one, after the invalid-number dialog.
 */
public class PhoneBindHelper {
    private static final String TAG = "PhoneBindHelper";

    public static final int STATUS_REINPUT = 1;
    public static final int STATUS_INVALID = 2;
    public static final int STATUS_ERROR = 3;

    /** Code sent by SMS; the code type registerPhoneByType reads from the info's path. */
    public static final String CODE_TYPE_SMS = "0";

    // ------------------------------------------------------------ checking

    /**
     * False, after a dialog, when nothing was typed or the number cannot exist for the country.
     */
    public static boolean validateInput(Activity activity, String countryCode, String phoneNumber) {
        String digits = phoneNumber == null ? "" : phoneNumber.replaceAll("\\D", "");
        if (digits.isEmpty()) {
            showPhoneNullDialog(activity);
            return false;
        }
        short code = parseCode(countryCode);
        Phonenumber.PhoneNumber number = parse(code, digits);
        if (number == null || !PhoneNumberUtil.getInstance().isPossibleNumber(number)) {
            showInvalidNumberDialog(activity, countryCode, formatNationalNumber(code, digits));
            return false;
        }
        return true;
    }

    /**
     * Puts the whole number, country code and national number (name), the SMS code type (path) and the number in E.164 (mime
     * type) into info, with its status.
     */
    public static void validateAndFormat(Activity activity, short countryCode, String phoneNumber, MessageFileInfo info) {
        String digits = phoneNumber == null ? "" : phoneNumber.replaceAll("\\D", "");
        Phonenumber.PhoneNumber number = parse(countryCode, digits);
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        if (number == null) {
            info.setAttributes(digits, CODE_TYPE_SMS, "+" + countryCode + digits, null);
            info.setStatus(STATUS_ERROR);
            showInvalidNumberDialog(activity, String.valueOf(countryCode), digits);
            return;
        }
        String national = util.getNationalSignificantNumber(number);
        info.setAttributes(countryCode + national, CODE_TYPE_SMS, util.format(number, PhoneNumberUtil.PhoneNumberFormat.E164), null);
        if (util.isValidNumber(number)) {
            info.setStatus(STATUS_INVALID);
        } else if (util.isPossibleNumber(number)) {
            info.setStatus(STATUS_REINPUT);
        } else {
            info.setStatus(STATUS_ERROR);
            showInvalidNumberDialog(activity, String.valueOf(countryCode), formatNationalNumber(countryCode, digits));
        }
        TZLog.d(TAG, "validateAndFormat " + countryCode + " " + digits + " status = " + info.getStatus());
    }

    // ------------------------------------------------------------ formatting

    /** "+44 7911 123456"; the digits as given when they do not parse. */
    public static String formatFullNumber(short countryCode, String phoneNumber) {
        Phonenumber.PhoneNumber number = parse(countryCode, digitsOf(phoneNumber));
        if (number == null) {
            return "+" + countryCode + " " + digitsOf(phoneNumber);
        }
        return PhoneNumberUtil.getInstance().format(number, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
    }

    /** "07911 123456"; the digits as given when they do not parse. */
    public static String formatNationalNumber(short countryCode, String phoneNumber) {
        Phonenumber.PhoneNumber number = parse(countryCode, digitsOf(phoneNumber));
        if (number == null) {
            return digitsOf(phoneNumber);
        }
        return PhoneNumberUtil.getInstance().format(number, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
    }

    public static String formatNationalNumber(Short countryCode, String phoneNumber) {
        return formatNationalNumber(countryCode == null ? (short) 0 : countryCode.shortValue(), phoneNumber);
    }

    /**
     * The international form of country code, area code (0 for none) and number.
     */
    public static String formatPhoneWithCode(short countryCode, short areaCode, String phoneNumber) {
        String digits = (areaCode > 0 ? String.valueOf(areaCode) : "") + digitsOf(phoneNumber);
        return formatFullNumber(countryCode, digits);
    }

    public static String formatPhoneWithCode(Short countryCode, short areaCode, String phoneNumber) {
        return formatPhoneWithCode(countryCode == null ? (short) 0 : countryCode.shortValue(), areaCode, phoneNumber);
    }

    private static String digitsOf(String s) {
        return s == null ? "" : s.replaceAll("\\D", "");
    }

    private static short parseCode(String countryCode) {
        try {
            return Short.parseShort(digitsOf(countryCode));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Phonenumber.PhoneNumber parse(int countryCode, String digits) {
        if (digits == null || digits.isEmpty() || countryCode <= 0) {
            return null;
        }
        try {
            return PhoneNumberUtil.getInstance().parse("+" + countryCode + digits, "ZZ");
        } catch (NumberParseException e) {
            return null;
        }
    }

    // ------------------------------------------------------------ dialogs

    private static void showMessage(Activity activity, int titleId, CharSequence message) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        CustomDialog.createWithButton(activity, activity.getString(titleId), message, 0,
                activity.getString(StringIds.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    public static void showPhoneNullDialog(Activity activity) {
        if (activity != null) {
            showMessage(activity, StringIds.warning, activity.getString(StringIds.linkphone_warning_phone_null));
        }
    }

    public static void showInvalidNumberDialog(Activity activity, String countryCode, String nationalNumber) {
        if (activity != null) {
            showMessage(activity, StringIds.invalid_number,
                    activity.getString(StringIds.invalid_number_content, "+" + countryCode + " " + nationalNumber));
        }
    }

    /** The number starts with an international call prefix (such as 00 or 011) it must not have. */
    public static void showWrongPrefixDialog(Activity activity, String wrongPrefix) {
        if (activity != null) {
            showMessage(activity, StringIds.bind_phone_warning_wrong_title,
                    activity.getString(StringIds.bind_phone_warning_wrong_text, wrongPrefix));
        }
    }

    /** The code sent to the number or email has not arrived: tells where it went. */
    public static void showNoAccessCodeDialog(Activity activity, String target) {
        if (activity != null) {
            showMessage(activity, StringIds.bind_phone_no_access_code,
                    activity.getString(StringIds.resend_access_code_prompt_content, target));
        }
    }

    /** 60208: the email is bound to another account already. */
    public static void showError60208Dialog(Activity activity) {
        if (activity != null) {
            showMessage(activity, StringIds.warning, activity.getString(StringIds.bind_email_alreay_content));
        }
    }

    /** 60231: too many code requests. */
    public static void showError60231Dialog(Activity activity) {
        if (activity != null) {
            showMessage(activity, StringIds.warning, activity.getString(StringIds.bind_phone_warning_more_times));
        }
    }

    /** 60232: the email address was refused. */
    public static void showError60232Dialog(Activity activity) {
        if (activity != null) {
            showMessage(activity, StringIds.warning, activity.getString(StringIds.bind_email_invalid_email));
        }
    }

    /** 60330: the number is bound already. */
    public static void showError60330Dialog(Activity activity) {
        if (activity != null) {
            showMessage(activity, StringIds.warning, activity.getString(StringIds.bind_phone_warning_already_been_text));
        }
    }
}
