package app.util;

import android.app.Activity;
import android.content.Intent;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.LinkedHashSet;

import app.core.AppInfo;
import app.galderia.GaldeRiaDataManager;
import me.elrania.app.im.call.CallUtil;
import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.log.TZLog;
import me.elrania.app.im.datatype.GaldeRiaItemOfMine;

/**
 * The caller IDs a paid call can show and the choice of one per called number. The IDs are the
 * user's active private numbers, then the phone numbers the user verified; "anonymous" hides the
 * caller. A choice per number is kept in CallerIdStore (CallUtil.getCallerNumber reads it), a
 * choice per contact under the contact id.
 */
public class CallerIdSettingsHelper {
    private static final String TAG = "CallerIdSettingsHelper";
    public static final String ANONYMOUS = "anonymous";

    /** The user's active private numbers. */
    public static String[] getCallerIds() {
        LinkedHashSet<String> ids = new LinkedHashSet<>();
        ArrayList<GaldeRiaItemOfMine> numbers = GaldeRiaDataManager.getInstance().getSortedActiveList();
        if (numbers != null) {
            for (GaldeRiaItemOfMine item : numbers) {
                if (item != null && item.getPhoneNumber() != null && !item.getPhoneNumber().isEmpty()) {
                    ids.add(item.getPhoneNumber());
                }
            }
        }
        return ids.toArray(new String[0]);
    }

    /** The private numbers, then the verified phone numbers, each once. */
    public static String[] getCallerIdOptions() {
        LinkedHashSet<String> ids = new LinkedHashSet<>();
        for (String id : getCallerIds()) {
            ids.add(id);
        }
        AppInfo info = AppInfo.getInstance();
        addIfSet(ids, info.mainPhoneNumber);
        addIfSet(ids, info.secondPhoneNumber);
        return ids.toArray(new String[0]);
    }

    /** What the caller-ID chooser offers before a call. */
    public static String[] getSelectCallerIdSetting() {
        return getCallerIdOptions();
    }

    private static void addIfSet(LinkedHashSet<String> ids, String number) {
        if (number != null && !number.trim().isEmpty()) {
            ids.add(number.trim());
        }
    }

    /** Remembers the caller ID chosen for calls to the number. */
    public static void saveCallerId(String number, String callerId) {
        if (number == null || number.isEmpty()) {
            return;
        }
        TZLog.i(TAG, "saveCallerId number = " + number + " callerId = " + callerId);
        CallerIdStore.putCallerId(number, callerId == null ? ANONYMOUS : callerId);
    }

    /** The same, from the outgoing call flow. */
    public static void setCallerId(String number, String callerId) {
        saveCallerId(number, callerId);
    }

    /** The caller ID chosen for the number, "" when none. */
    public static String getCallerId(String number) {
        return number == null ? "" : CallerIdStore.getCallerId(number);
    }

    /**
     * Places the call once its caller ID is set: type CallUtil.CALL_TYPE_CALLBACK calls back,
     * CALL_TYPE_LOCAL_DIAL_IN dials in through message (the access number), anything else is an
     * internet call.
     */
    public static void proceedWithCall(Activity activity, String number, ContactListItemModel contact, String message, int type) {
        TZLog.i(TAG, "proceedWithCall number = " + number + " type = " + type);
        switch (type) {
            case CallUtil.CALL_TYPE_CALLBACK:
                CallUtil.callWithCallback(number, contact);
                break;
            case CallUtil.CALL_TYPE_LOCAL_DIAL_IN:
                CallUtil.callWithDin(number, contact, message);
                break;
            default:
                CallUtil.makeCall(activity, number, contact);
                break;
        }
    }

    /**
     * Tells the screens the caller ID changed (BroadcastActions.CALLER_ID_CHANGED with the number)
     * and places the call it was chosen for.
     */
    public static void notifyCallerIdChanged(Activity activity, String number, ContactListItemModel contact, String callBackNumber, int type) {
        Intent intent = new Intent(BroadcastActions.CALLER_ID_CHANGED);
        intent.putExtra("number", number);
        intent.putExtra("callerId", getCallerId(number));
        DTApplication.getInstance().sendBroadcast(intent);
        proceedWithCall(activity, number, contact, callBackNumber, type);
    }

    /**
     * True when there is no caller ID to pick for a call to the code: nothing but an optional "+"
     * was entered, or the user has no private or verified number to show (getCallerIdOptions).
     */
    public static boolean isEmptyCode(String code) {
        return isBlankCode(code) || getCallerIdOptions().length == 0;
    }

    /** True when nothing but an optional "+" was entered. */
    private static boolean isBlankCode(String code) {
        if (code == null) {
            return true;
        }
        String digits = code.trim();
        if (digits.startsWith("+")) {
            digits = digits.substring(1);
        }
        return digits.trim().isEmpty();
    }

    /** True for a calling code that belongs to a country, e.g. "1", "+44" or "86". */
    public static boolean isCountryCodeValid(String code) {
        if (isBlankCode(code)) {
            return false;
        }
        String digits = code.trim();
        if (digits.startsWith("+")) {
            digits = digits.substring(1);
        }
        if (!digits.matches("\\d{1,3}")) {
            return false;
        }
        String region = PhoneNumberUtil.getInstance().getRegionCodeForCountryCode(Integer.parseInt(digits));
        return !"ZZ".equals(region);
    }
}
