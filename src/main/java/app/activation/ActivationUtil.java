/*
 * Static helpers for the activation and phone-binding screens. They check phone numbers and show a
 * warning dialog when a check fails, turn server error codes into dialogs or analytics events, and
 * leave activation for the main activity. A successful activation runs from onActivationSucceeded
 * into handleAlreadyActivatedDevices. That method either calls gotoMainElrania directly or shows
 * the devices dialog, whose two listeners both call enterMain. Several methods accept a null
 * activity and fall back to the application's current activity, but they give up first if the
 * application is in the background. No state is kept here; shared state lives in the AppInfo
 * singleton and the preference helpers.
 */
package app.activation;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import app.analytics.AnalyticsLogger;
import app.core.AppChannelConfig;
import app.core.PhoneBindHelper;
import app.core.AppInfo;
import app.dialog2.CustomDialog;
import app.resources.StringIds;
import app.settings.AppConstants;
import app.tips.TipsUtil;
import app.util.DialogUtil;
import app.util.InputValidator;
import app.util.LocalInfoPrefs;
import app.util.VariousStatusPrefs;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

import me.elrania.app.im.activity.DTActivity;
import me.elrania.app.im.manager.ActivationManager;
import me.elrania.app.im.manager.AppConnectionManager;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.secretary.UtilSecretary;
import me.syvovik.app.im.datatype.DTActivatedDevice;
import me.syvovik.app.im.datatype.DTActivationResponse;
import me.syvovik.app.im.log.TZLog;

public class ActivationUtil {

    /**
     * Used by both devices-dialog listeners; it runs the whole gotoMainElrania sequence, including
     * the caller-id default and the login.
     */
    public static void enterMain(DTActivity activity) {
        gotoMainElrania(activity);
    }

    /** Check if the phone number has a wrong prefix; if so, show a dialog. */
    public static boolean checkInterPrefix(Activity activity, String phoneNumber) {
        TZLog.d("ActivationUtil", "checkInterPrefix");
        // getWrongPrefix returns null when the number is acceptable. Otherwise the offending
        // prefix is passed to the dialog, so a true result means the number was rejected and the
        // caller should stop.
        String wrongPrefix = InputValidator.getWrongPrefix(phoneNumber);
        if (wrongPrefix == null) {
            return false;
        } else {
            PhoneBindHelper.showWrongPrefixDialog(activity, wrongPrefix);
            return true;
        }
    }

    /** Check If binding phone number is valid.  */
    public static boolean checkCanActivate(short countryCode, String number, Activity activity) {
        // Returns true only when activation may go on. It returns false when the app is in the
        // background, when no activity can host a dialog, or when the number fails the prefix rule
        // below.
        Activity activityForDialog = null;
        if(activity != null) {
            activityForDialog = activity;
        }

        // The background check runs before the activity fallback, so false is returned even when a
        // non-null activity was passed in.
        if (DTApplication.getInstance().isInBackground()) {
            return false;
        }

        if(activityForDialog == null) {
            activityForDialog = DTApplication.getInstance().getCurrentActivity();
            if (activityForDialog == null) {
                TZLog.e("ActivationUtil", "activity is null");
                return false;
            }
        }

        // Country code 54 with a leading 9 is refused. For example, countryCode 54 and number
        // "91123456789" show the wrong-prefix dialog with "9" and return false. number must be
        // non-null here, or startsWith throws.
        if (countryCode == 54 && number.startsWith("9")) {
            PhoneBindHelper.showWrongPrefixDialog(activityForDialog, "9");
            return false;
        }
        return true;
    }

    public static void handleAlreadyActivatedDevices(String checkingPoint, DTActivationResponse response, DTActivity activity) {
        // The response's list of devices already activated for the account; null and empty are
        // treated the same and lead straight to the main activity.
        ArrayList<DTActivatedDevice> list = response.aDevicesAlreadyActived;
        String deviceId = AppInfo.getInstance().getSessionId();
        if ((list != null) && list.size() > 0) {
            //show devices information
            TZLog.i("ActivationUtil", checkingPoint + " list.size()=" + list.size());
            String name = "";
            int count = 0;
            for (DTActivatedDevice device : list) {
                // Only devices whose id differs from this session's id are counted. With devices
                // [own, "Pad", "Phone"], name becomes "Pad,Phone" and count becomes 2, and every
                // device, own one included, is still logged.
                if (!deviceId.equals(device.deviceId)) {
                    if (name.isEmpty()) {
                        name = device.deviceName;
                    } else {
                        name += ("," + device.deviceName);
                    }
                    count++;
                }
                TZLog.d("ActivationUtil", "device : " + device.toString());
            }
            TZLog.i("ActivationUtil", checkingPoint + " name = " + name);
            // The joined names and the count are stored through these AppInfo setters and
            // persisted by saveDeviceInfo before any navigation, so they are saved on both
            // branches below.
            AppInfo.getInstance().setTheme(name);
            AppInfo.getInstance().setGender(count);
            LocalInfoPrefs.saveDeviceInfo(activity);
            // An empty name means the list held no device other than this session's, so no dialog
            // is needed.
            if (name.isEmpty()) {
                TZLog.i("ActivationUtil", checkingPoint + "...name.isEmpty() == true");
                gotoMainElrania(activity);
            } else {
                // list.size() includes this session's own device when it is listed, so it can be
                // one larger than count.
                showDevicesDialog(list.size(), activity);
            }
        } else {
            TZLog.i("ActivationUtil", checkingPoint + "...list == null || list.size() == 0");
            gotoMainElrania(activity);
        }
    }

    /** Check if number starts with the given prefix, if true, show Dialog with warning msg.*/
    public static boolean checkPhoneNumberCountryCode(Activity activity, String simCountry, String number) {
        TZLog.d("ActivationUtil", "checkPhoneNumberCountryCode");

        // A plain string prefix test. For example, simCountry "1" with number "12125550100" shows
        // the dialog and returns true. As with checkInterPrefix, true means the number was
        // rejected.
        if (number.startsWith(simCountry)) {
            TZLog.d("ActivationUtil", "checkPhoneNumberCountryCode, show dialog");
            Dialog noteDlg = CustomDialog.createWithNoteAndPrimaryButton(activity, activity.getString(StringIds.bind_phone_warning_wrong_title), activity.getString(StringIds.linkphone_invalid_usa_prefix),
                    null, activity.getResources().getString(StringIds.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            // The dialog factory may return null, hence the guard. Both flags leave the dialog's
            // own OK button as the only way to close it.
            if (noteDlg != null) {
                noteDlg.setCanceledOnTouchOutside(false);
                noteDlg.setCancelable(false);
            }
            return true;
        } else {
            return false;
        }
    }

    /** Check if phone number is all digits and doesn't start with "1"; otherwise show Dialog with warning msg. */
    public static boolean checkUsaPhoneNumberPrefix(String number, Activity activity) {
        TZLog.d("ActivationUtil", "checkUsaPhoneNumberPrefix");

        // Comparing lengths detects any non-digit character. For example, "212-5550" has 8
        // characters but only 7 digits, so it is rejected.
        String digitalNumber = InputValidator.getDigitsOnly(number);
        boolean isAllDigital = digitalNumber.length() == number.length();
        // Unlike the check methods above, true here means the number is acceptable, as with
        // "2125550100". A leading 1 or any non-digit shows the dialog and returns false.
        if (isAllDigital && !number.startsWith("1")) {
            return true;
        }

        Dialog noteDlg = CustomDialog.createWithNoteAndPrimaryButton(activity, activity.getString(StringIds.bind_phone_warning_wrong_title), activity.getString(StringIds.linkphone_invalid_usa_prefix),
                null, activity.getResources().getString(StringIds.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        if (noteDlg != null) {
            noteDlg.setCanceledOnTouchOutside(false);
            noteDlg.setCancelable(false);
        }

        return false;

    }

    /** Get language */
    public static int getLanguageCode() {
        // Maps the UI language to a numeric code: zh 1, es 2, de 3, fr 4, ru 5, ja 6, ko 7, it 8.
        // Any other language, or an exception while reading the configuration, leaves the default
        // of 0.
        int languageCode = 0;
        try {
            String currentLang = DTApplication.getInstance().getResources().getConfiguration().locale.getLanguage();
            if (StringUtils.equals(Locale.CHINESE.getLanguage(), currentLang)) {
                languageCode = 1;
            } else if (StringUtils.equals("es", currentLang)) {
                languageCode = 2;
            } else if (StringUtils.equals(Locale.GERMAN.getLanguage(), currentLang)) {
                languageCode = 3;
            } else if (StringUtils.equals(Locale.FRENCH.getLanguage(), currentLang)) {
                languageCode = 4;
            } else if (StringUtils.equals("ru", currentLang)) {
                languageCode = 5;
            } else if (StringUtils.equals(Locale.JAPANESE.getLanguage(), currentLang)) {
                languageCode = 6;
            } else if (StringUtils.equals(Locale.KOREAN.getLanguage(), currentLang)) {
                languageCode = 7;
            } else if (StringUtils.equals(Locale.ITALIAN.getLanguage(), currentLang)) {
                languageCode = 8;
            } else {
                TZLog.d("ActivationUtil", "unknown lang : " + currentLang);
            }
        } catch (Exception e) {

        }
        return languageCode;
    }

    /**
     * Strips every non-digit and groups the digits as a US-style number; three or fewer digits are
     * returned ungrouped. For example, "415.555.1234" becomes "(415) 555-1234", "41555" becomes
     * "(415) 55", and "41" stays "41". Digits beyond the tenth all go after the dash. An empty
     * input returns an empty string; a null input throws.
     */
    public static String formatUsaPhoneNumber(String number) {
        TZLog.d("ActivationUtil", "checkUsaPhoneNumber : " + number);
        String phoneNumber = "";

        if (number.isEmpty()) {
            return phoneNumber;
        }
        phoneNumber = number.replaceAll("[^\\d]*", "");
        if (phoneNumber.length() > 6) {
            phoneNumber = "(" + phoneNumber.substring(0, 3) + ") " + phoneNumber.substring(3, 6) + "-" + phoneNumber.substring(6, phoneNumber.length());
        } else if (phoneNumber.length() > 3) {
            phoneNumber = "(" + phoneNumber.substring(0, 3) + ") " + phoneNumber.substring(3, phoneNumber.length());
        }

        return phoneNumber;
    }

    public static void gotoMainElrania(DTActivity activity) {
        // When a VoIP number exists but no caller id is set yet, the VoIP number becomes the
        // caller id, the skipped flag is set, and the caller id is persisted before login starts.
        String phoneNumber = AppInfo.getInstance().getVoipNumber();
        if (phoneNumber != null && !phoneNumber.isEmpty()) {
            String callerId = AppInfo.getInstance().getCallerId();
            if (callerId == null || callerId.isEmpty()) {

                AppInfo.getInstance().setCallerId(phoneNumber);
                AppInfo.getInstance().setSkipped(true);

                LocalInfoPrefs.saveCalleridPhoneNumber();
            }
        }

        AppChannelConfig.reportActivateFromMarket();
        TZLog.d("ActivationUtil", "gotoMainElrania...enterMainDigntone");
        AnalyticsLogger.getInstance().logEvent("activate", "activate_to_main");
        // The login is started here, before the main activity is launched, so every path into main
        // triggers it.
        AppConnectionManager.getInstance().login2();
        Intent mainElrania = new Intent(activity, AppConstants.mainActivityClass);
        // finishAll is called before startActivity, while the passed activity still serves as the
        // context that launches the main activity class.
        DTActivity.finishAll();
        activity.startActivity(mainElrania);
    }

    /** Check if active error */
    public static boolean handleActivatedError(final int errorCode, Activity activity) {
        // Returns true when a dialog was shown for the error, which happens for 60208, 60231,
        // 60232 and 60096. It returns false in the background, when no activity is available, for
        // 60211, for 80301, 80204 and 80302, and for any other code, which only logs a generic
        // analytics event.
        TZLog.i("ActivationUtil", "handleActivatedError errorCode = " + errorCode);

        if (DTApplication.getInstance().isInBackground()) {
            return false;
        }

        if(activity == null) {
            activity = DTApplication.getInstance().getCurrentActivity();
            if (activity == null) {
                TZLog.e("ActivationUtil", "activity is null");
                return false;
            }
        }

        if (errorCode == 60208) {
            AnalyticsLogger.getInstance().logEvent("link_email", "link_email_access_code_send_activate_email_later_response_failed_60208");
            PhoneBindHelper.showError60208Dialog(activity);
        } else if (errorCode == 60231) {
            AnalyticsLogger.getInstance().logEvent("link_email", "link_email_access_code_send_activate_email_later_response_failed_60231");
            PhoneBindHelper.showError60231Dialog(activity);
        } else if (errorCode == 60232) {
            AnalyticsLogger.getInstance().logEvent("link_email", "link_email_access_code_send_activate_email_later_response_failed_60232");
            PhoneBindHelper.showError60232Dialog(activity);
        } else if (errorCode == 60211) {
            TZLog.i("ActivationUtil", "handleActivatedError ERROR_CONFIRM_PHONE_ALREADY_EXIST");
            AnalyticsLogger.getInstance().logEvent("link_email", "link_email_access_code_send_activate_email_later_response_failed_60211");
            return false;
        } else if (errorCode == 80301
                || errorCode == 80204
                || errorCode == 80302) {
            // Each of the three codes logs its own event. All three then share the same cleanup:
            // updatePushId is called with an empty string, and ActivationManager's post-activate
            // timer is stopped.
            if (errorCode == 80301) {
                AnalyticsLogger.getInstance().logEvent("link_email", "link_email_access_code_send_activate_email_later_response_failed_80301");
            } else if (errorCode == 80204) {
                AnalyticsLogger.getInstance().logEvent("link_email", "link_email_access_code_send_activate_email_later_response_failed_80204");
            } else if (errorCode == 80302) {
                AnalyticsLogger.getInstance().logEvent("link_email", "link_email_access_code_send_activate_email_later_response_failed_80302");
            }
            TZLog.i("ActivationUtil", "handleActivatedError LINK_EMAIL_ACTIVATED_IN_OTHER_ELRANIA");
            AppInfo.getInstance().updatePushId("");
            ActivationManager.getInstance().stopPostActivateTimer();
            return false;
        } else if (errorCode == 60096) {
            // This is the only branch here that shows a dialog without logging an analytics event
            // first.
            showActivateCodeLimitDialog(activity);
        } else {
            AnalyticsLogger.getInstance().logEvent("link_email", "link_email_access_code_send_activate_email_later_response_failed");
            return false;
        }

        return true;
    }

    /** Handle Success condition */
    public static void onActivationSucceeded(DTActivationResponse response, DTActivity activity) {
        // A new registrant gets the welcome message and first tip only once, guarded by the
        // persisted flag that is set before they run. Other users get the welcome message on every
        // successful activation.
        if (VariousStatusPrefs.isUserNewRegister()) {
            if (!VariousStatusPrefs.isFirstShowWelcomeSecretary()) {
                VariousStatusPrefs.setFirstShowWelcomeSecretary(true);
                UtilSecretary.secretaryWelcomeActivation();
                TipsUtil.getInstance().showFirstTip();
            }
        } else {
            UtilSecretary.secretaryWelcomeActivation();
        }

        // Device handling follows in every case and leads to the main activity, either directly or
        // through the devices dialog's listeners.
        handleAlreadyActivatedDevices("onActivatePassword", response, activity);
    }

    /** Handle Register error */
    public static void handleRegisterError(final int errorCode, Activity activity) {
        TZLog.i("ActivationUtil", "handleRegisterError errorCode = " + errorCode);

        if (DTApplication.getInstance().isInBackground()) {
            return;
        }

        if(activity == null) {
            activity = DTApplication.getInstance().getCurrentActivity();
            if (activity == null) {
                TZLog.e("ActivationUtil", "activity is null");
                return;
            }
        }

        // Only 60330 has a dialog; every other code is logged above and otherwise ignored.
        if (errorCode == 60330) {
            PhoneBindHelper.showError60330Dialog(activity);
        }
    }


    public static void showActivateCodeLimitDialog(Activity activity) {
        // Unlike the other note dialogs here, the cancel flags are left at the dialog's defaults,
        // and the created dialog is not kept.
        CustomDialog.createWithNoteAndPrimaryButton(activity, activity.getString(StringIds.warning), activity.getString(StringIds.activate_code_limit), null, activity.getString(StringIds.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Show the dialog about other activated devices.
     */
    public static void showDevicesDialog(int devicesCount,final DTActivity activity) {
        // The dialog receives AppInfo's device id. The two listeners differ only in the login type
        // stored (MODE_TWO or MODE_ONE) and the analytics event logged. Both persist that a choice
        // was made and then enter main.
        DialogUtil.showDeactivateDialog(activity, AppInfo.getInstance().getDeviceId(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppInfo.getInstance().setLoginType(AppInfo.MODE_TWO);
                LocalInfoPrefs.saveDevicesDialogAction();

                AnalyticsLogger.getInstance().logEvent("activate", "devices_dialog_deactive_others");
                enterMain(activity);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppInfo.getInstance().setLoginType(AppInfo.MODE_ONE);
                LocalInfoPrefs.saveDevicesDialogAction();

                AnalyticsLogger.getInstance().logEvent("activate", "devices_dialog_ok");

                enterMain(activity);
            }
        });
    }

    /**
     * Show incorrect access code dialog.
     */
    public static void showIncorrectAccessCodeDialog(Activity activity) {
        // Uses the same non-cancelable pattern as the prefix warnings, so only the OK button
        // closes it.
        Dialog noteDlg = CustomDialog.createWithNoteAndPrimaryButton(activity, activity.getString(StringIds.incorrect_access_code), activity.getString(StringIds.incorrect_acccess_code_text),
                null, activity.getString(StringIds.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        if (noteDlg != null) {
            noteDlg.setCanceledOnTouchOutside(false);
            noteDlg.setCancelable(false);
        }
    }

    public static void showBindPhoneWarningDialog(Activity activity) {
        Activity activityForDialog = null;
        if(activity != null) {
            activityForDialog = activity;
        }

        // Uses the same order as checkCanActivate: in the background nothing is shown, even with a
        // non-null activity.
        if (DTApplication.getInstance().isInBackground()) {
            return;
        }

        if(activityForDialog == null) {
            activityForDialog = DTApplication.getInstance().getCurrentActivity();
            if (activityForDialog == null) {
                TZLog.e("ActivationUtil", "activity is null");
                return;
            }
        }

        // Built on the resolved activity, which may be the current one rather than the argument.
        Dialog noteDlg = CustomDialog.createWithNoteAndPrimaryButton(activityForDialog, activityForDialog.getString(StringIds.warning), activityForDialog.getString(StringIds.welcom_bind_phone_great_3),
                null, activityForDialog.getString(StringIds.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        if (noteDlg != null) {
            noteDlg.setCanceledOnTouchOutside(false);
            noteDlg.setCancelable(false);
        }
    }

    public static void showSameEmailActivatingDialog(Activity activity) {
        Activity activityForDialog = null;
        if(activity != null) {
            activityForDialog = activity;
        }

        if (DTApplication.getInstance().isInBackground()) {
            return;
        }

        if(activityForDialog == null) {
            activityForDialog = DTApplication.getInstance().getCurrentActivity();
            if (activityForDialog == null) {
                TZLog.e("ActivationUtil", "activity is null");
                return;
            }
        }

        Dialog noteDlg = CustomDialog.createWithNoteAndPrimaryButton(activityForDialog, activityForDialog.getString(StringIds.warning), activityForDialog.getString(StringIds.error_same_email_activating_now),
                null, activityForDialog.getString(StringIds.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        // Only outside touches are blocked here; setCancelable keeps its default, so the back key
        // can still close this warning.
        if (noteDlg != null) {
            noteDlg.setCanceledOnTouchOutside(false);
        }
    }

}
