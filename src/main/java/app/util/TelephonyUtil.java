/*
 * Reads phone and SIM details from the system TelephonyManager, held in a static field set when
 * the class loads. Most getters return "" or -1, rather than failing, when that manager is null, a
 * required permission is missing or the call throws. The IMEI, SIM serial and subscriber id are
 * also withheld from Android Q on. getLocalPhoneNumber and getWholePhoneNumber clean the line-1
 * number using the ISO country from getIsoCountryCode; hasPhoneNumber and isRegisteredPhone build
 * on them, and getPhoneInfo gathers the getters into one record.
 */
package app.util;

import android.Manifest;

import app.permission.PermissionHelper;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import app.permission.PermissionHelper;

import java.util.Locale;

import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONException;
import org.json.JSONObject;

import app.analytics.AnalyticsLogger;
import app.permission.PermissionCheck;

public class TelephonyUtil {
    private static final String TAG = "TelephoneyUtil";

    /**
     * Fetched once from the application instance at class load; the getters below all read this
     * shared field.
     */
    public static TelephonyManager telephonyManager = (TelephonyManager)DTApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);

    public static String getNetworkOperatorName() {
        if (telephonyManager == null) {
            return "";
        }

        try {
            return telephonyManager.getNetworkOperatorName();
        } catch (Exception e) {
        }
        return "";
    }

    public static String getImei() {
        // Returns "" until the service policy is agreed; after that it returns the device id only
        // below Android Q and with READ_PHONE_STATE, and any exception also gives "".
        boolean isAgree = ServicePolicyPrefs.isPolicyAgreed();
        TZLog.d(TAG, "Violation Terms, get IMEI isAgree: " + isAgree);
        if (!isAgree) {
            return "";
        }

        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                boolean permissionFlag = PermissionHelper.hasPermissions(Manifest.permission.READ_PHONE_STATE);
                if (permissionFlag) {
                    return telephonyManager.getDeviceId();
                } else {
                    return "";
                }
            }
        } catch (Exception e) {
        }
        return "";

    }

    public static String getDeviceSoftwareVersion() {
        if (telephonyManager == null) {
            return "";
        }
        // Unlike the serial and subscriber getters, this checks only the permission, not the
        // Android version.
        final boolean flag = PermissionHelper.hasPermissions(Manifest.permission.READ_PHONE_STATE);
        if (flag) {
            return telephonyManager.getDeviceSoftwareVersion();
        }else{
            return "";
        }

    }

    public static String getLine1Number() {
        try {
            // A null manager throws inside the try, so this returns "" then, as for any other
            // exception; a null number from the manager is returned as it is.
            return telephonyManager.getLine1Number();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getLocalPhoneNumber() {
        String phoneNumber = "";

        boolean permissionFlag = PermissionHelper.hasPermissions(Manifest.permission.READ_PHONE_STATE);
        if (permissionFlag) {
            phoneNumber = getLine1Number();
        }
        TZLog.d(TAG, "phoneNumber = " + phoneNumber);

        // Numbers shorter than 7 characters are dropped before any cleaning and again after it.
        if (phoneNumber == null || phoneNumber.length() < 7) {
            return "";
        }
        try {
            if (phoneNumber != null && phoneNumber.length() >= 7) {
                // Strips a leading + and then the country code for the ISO from getIsoCountryCode.
                // If getCodeForIso gives "1", "+1 555-123-4567" becomes " 555-123-4567" and then
                // "5551234567". A null ISO throws at toUpperCase; that is swallowed, and the
                // number is then only digit-filtered.
                String isocountryCode = getIsoCountryCode();
                String countryCode = CountryCodes.getCodeForIso(isocountryCode.toUpperCase());

                if (phoneNumber.startsWith("+")) {
                    phoneNumber = phoneNumber.substring(1);
                }
                if (phoneNumber != null) {
                    if (countryCode != null) {
                        if (phoneNumber.startsWith(countryCode)) {
                            phoneNumber = phoneNumber.substring(countryCode.length());
                        }
                    } else {
                        // With no code for the ISO, the number keeps any prefix and an analytics
                        // event records the ISO.
                        AnalyticsLogger.getInstance().logBooleanEvent("getLocalPhoneNumber isocountryCode = " + isocountryCode + " countryCode = " + countryCode, false);
                    }
                }
            }
        } catch (Throwable t) {
        }
        if (phoneNumber != null) {
            // The pattern removes every non-digit character, including spaces, dashes and any +
            // still in place.
            phoneNumber = phoneNumber.replaceAll("[^\\d]*", "");
        }
        if (phoneNumber == null || phoneNumber.length() < 7) {
            return "";
        }
        return phoneNumber;
    }

    public static String getNetworkCountryIso() {
        if (telephonyManager == null) {
            return "";
        }
        return telephonyManager.getNetworkCountryIso();
    }

    /**
     * Any exception from the manager is printed and mapped to -1, the same value as a missing
     * manager.
     */
    public static int getNetworkType() {
        if (telephonyManager == null) {
            return -1;
        }
        try {
            return telephonyManager.getNetworkType();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    public static int getPhoneType() {
        if (telephonyManager == null) {
            return -1;
        }
        return telephonyManager.getPhoneType();
    }

    public static String getSimCountryIso() {
        if (telephonyManager == null) {
            return "";
        }
        String countryIso = "";

        countryIso = telephonyManager.getSimCountryIso();

        return countryIso;
    }

    public static SimInfo getPhoneInfo() {
        SimInfo simInfo = new SimInfo();
        // Each field comes from a getter of this class, so any unavailable value arrives as "" or
        // -1; the network-operator field receives the network country ISO.
        simInfo.setDeviceId(TelephonyUtil.getImei());
        simInfo.setOsVersion(TelephonyUtil.getDeviceSoftwareVersion());

        simInfo.setMsisdn(TelephonyUtil.getLocalPhoneNumber());

        simInfo.setNetworkOperator(TelephonyUtil.getNetworkCountryIso());
        simInfo.setSimCountryCode(TelephonyUtil.getSimCountryIso());
        simInfo.setCarrierName(TelephonyUtil.getSimOperatorName());
        simInfo.setNetworkType(TelephonyUtil.getNetworkType());
        simInfo.setMobileType(TelephonyUtil.getPhoneType());
        simInfo.setSimSerialNumber(TelephonyUtil.getSimSerialNumber());
        simInfo.setSubscriberId(TelephonyUtil.getSubscriberId());
        return simInfo;
    }

    public static JSONObject getPhoneInfoJson() {
        JSONObject jb = new JSONObject();
        SimInfo simInfo = TelephonyUtil.getPhoneInfo();

        try {
            // Keys map one-to-one to SimInfo fields: "netcc" carries the network country ISO and
            // "uuid" the subscriber id. On a JSONException the error is printed and the object
            // built so far is returned.
            jb.put("imei", simInfo.getDeviceId());
            jb.put("osversion", simInfo.getOsVersion());
            jb.put("msisdn", simInfo.getMsisdn());
            jb.put("netcc", simInfo.getNetworkOperator());
            jb.put("simcc", simInfo.getSimCountryCode());
            jb.put("carrier", simInfo.getCarrierName());
            jb.put("nettype", simInfo.getNetworkType());
            jb.put("mobiletype", simInfo.getMobileType());
            jb.put("serial", simInfo.getSimSerialNumber());
            jb.put("uuid", simInfo.getSubscriberId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jb;
    }

    public static String getIsoCountryCode() {
        String iso = null;
        try {
            // Prefers a two-letter SIM ISO, upper-cased; otherwise it uses the network ISO unless
            // the phone is CDMA, and returns null when neither gives two letters or anything
            // throws.
            iso = getSimCountryIso();
            if (iso != null && iso.length() == 2) {
                iso = iso.toUpperCase(Locale.US);
                return iso;
            }
            if (getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                iso = null;
            } else {
                iso = getNetworkCountryIso();
                if (iso != null && iso.length() == 2) {
                    iso = iso.toUpperCase(Locale.US);
                    return iso;
                }
            }

            // Reached only when no two-letter ISO was found, so the result here is null.
            if (iso == null || iso.length() != 2) {
                iso = null;
            } else {
                iso = iso.toUpperCase(Locale.US);
            }
        } catch (Throwable e) {
            TZLog.e("TelephoneyUtil", "getSimCountryIso e = " + e.getMessage());
            iso = null;
        }
        return iso;
    }

    public static String getSimOperatorName() {
        if (telephonyManager == null) {
            return "";
        }
        return telephonyManager.getSimOperatorName();
    }

    public static String getSimSerialNumber() {
        if (telephonyManager == null){
            return "";
        }
        // From Android Q on this returns "" without checking the permission; getSubscriberId does
        // the same.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            return "";
        }
        final boolean flag = PermissionHelper.hasPermissions(Manifest.permission.READ_PHONE_STATE);

        if (flag) {
            return telephonyManager.getSimSerialNumber();
        }else {
            return "";
        }
    }

    public static String getSubscriberId() {
        if (telephonyManager == null){
            return "";
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            return "";
        }

        final boolean flag = PermissionHelper.hasPermissions(Manifest.permission.READ_PHONE_STATE);
        if (flag) {
            return telephonyManager.getSubscriberId();
        }else{
            return "";
        }
    }


    public static String getWholePhoneNumber() {
        // Like getLocalPhoneNumber, but makes sure the country code is present instead of removing
        // it.
        String phoneNumber = "";
        boolean permissionFlag = PermissionHelper.hasPermissions(Manifest.permission.READ_PHONE_STATE);
        if (permissionFlag) {
            phoneNumber = getLine1Number();
        }
        TZLog.d(TAG, "getWholePhoneNumber line1Number phoneNumber = " + phoneNumber);

        if (phoneNumber == null || phoneNumber.length() < 7) {
            return "";
        }
        try {
            if (phoneNumber != null && phoneNumber.length() >= 7) {
                String isocountryCode = getIsoCountryCode();
                String countryCode = CountryCodes.getCodeForIso(isocountryCode.toUpperCase());

                if (phoneNumber.startsWith("+")) {
                    phoneNumber = phoneNumber.substring(1);
                }
                if (phoneNumber != null) {
                    if (countryCode != null) {
                        // The prefix test runs on the raw text after the + is removed. With code
                        // "1", "555-123-4567" becomes "1555-123-4567" and then "15551234567",
                        // while "1 555-123-4567" is left as it is.
                        if (!phoneNumber.startsWith(countryCode)) {
                            phoneNumber = countryCode + phoneNumber;
                        }
                    } else {
                        AnalyticsLogger.getInstance().logBooleanEvent("getLocalPhoneNumber isocountryCode = " + isocountryCode + " countryCode = " + countryCode, false);
                    }
                }
            }
        } catch (Throwable t) {
        }

        TZLog.d(TAG, "getWholePhoneNumber phoneNumber = " + phoneNumber);

        if (phoneNumber != null) {
            phoneNumber = phoneNumber.replaceAll("[^\\d]*", "");
        }

        if (phoneNumber == null || phoneNumber.length() < 7) {
            return "";
        }
        return phoneNumber;
    }

    public static boolean hasPhoneNumber() {
        if (telephonyManager == null) {
            return false;
        }
        // A device whose phone type is none reports no number.
        if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
            TZLog.i("TelephoneyUtil", "GetPhoneNumber hasPhonephone type is none");

            return false;
        }
        boolean permissionFlag = PermissionHelper.hasPermissions(Manifest.permission.READ_PHONE_STATE);
        // The empty-number check runs only with READ_PHONE_STATE, so without that permission the
        // method returns true for any device with a manager and a phone type.
        if (permissionFlag && (getLine1Number() == null || "".equals(getLine1Number()))) {
            TZLog.i("TelephoneyUtil", "GetPhoneNumber hasPhonelineNumer is null");

            return false;
        }
        TZLog.i("TelephoneyUtil", "GetPhoneNumber hasPhone number");

        return true;
    }

    /**
     * 判断本地号码和给定的号码是否一致
     * @param registerPhone 要比较的号码
     * @return 手机中获取的号码与给定号码一致返回true;否则返回false;
     */
    public static boolean isRegisteredPhone(String registerPhone) {
        if (registerPhone == null || "".equals(registerPhone)) {
            return false;
        }
        if (!hasPhoneNumber()) {
            return false;
        } else {
            String localNumber = getWholePhoneNumber();
            TZLog.i(TAG, "localNumber is " + localNumber + " registerPhone is " + registerPhone);
            // The local whole number, already digits only, must equal registerPhone exactly, so
            // registerPhone has to be digits including the country code; "+1 555-123-4567" never
            // matches.
            if ((localNumber == null || "".equals(localNumber) || !localNumber.replaceAll("[^\\d]*", "").equals(registerPhone))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNetworkRoaming() {
        if (telephonyManager == null) {
            return false;
        }
        return telephonyManager.isNetworkRoaming();
    }

    /**
     * 当前手机是否在通话中
     * @return true 如果当前手机有电话在通话中
     */
    public static boolean isInCall() {
        // Uses PermissionCheck rather than PermissionHelper; ringing and off-hook both count as in
        // a call, and only idle does not.
        if (!PermissionCheck.isGranted(DTApplication.getInstance(), Manifest.permission.READ_PHONE_STATE)) {
            return false;
        }

        int callState = telephonyManager.getCallState();
        if(callState!= TelephonyManager.CALL_STATE_IDLE) {
            return true;
        }
        return false;
    }
}
