package me.elrania.app.im.call;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

import app.call.CallManager;
import app.call.PstnCallManager;
import app.call.ServerAddress;
import app.call.ServerInfo;
import app.core.AppInfo;
import app.util.CallerIdStore;
import app.util.TelephonyUtil;
import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.util.PhoneNumberParser;
import me.syvovik.app.im.log.TZLog;

/**
 * Starts calls the ways the app offers them: a free app-to-app call to a user, a paid call to a
 * phone number over the internet, a callback call (the server calls both phones), or a local call
 * dialled by the phone through the user's dial-in access number. It also answers which caller ID a
 * call shows and whether a number is the user's own.
 */
public class CallUtil {
    private static final String TAG = "CallUtil";

    /** Call types as the call settings keep them. */
    public static final int CALL_TYPE_INTERNET = 0;
    public static final int CALL_TYPE_LOCAL_DIAL_IN = 1;
    public static final int CALL_TYPE_CALLBACK = 2;

    // ---------------------------------------------------------------- call types

    /** The call type the user chose in the call settings. */
    public static int getCallType() {
        return AppInfo.getInstance().getCallState();
    }

    /**
     * Which other way to call the call test offers: 2 callback (when that is the user's call type),
     * 1 local dial-in (when a dial-in number is known), 0 none.
     */
    public static int getCallTestDialogType() {
        if (getCallType() == CALL_TYPE_CALLBACK) {
            return CALL_TYPE_CALLBACK;
        }
        if (AppInfo.getInstance().hasDialInNumber()) {
            return CALL_TYPE_LOCAL_DIAL_IN;
        }
        return CALL_TYPE_INTERNET;
    }

    /** The label of a call route shown in the route list: its port. */
    public static String getRouteTag(String port) {
        return port == null ? "" : port;
    }

    // ---------------------------------------------------------------- servers and routes

    private static final ArrayList<ServerInfo> serverList = new ArrayList<ServerInfo>();
    private static boolean serverListSorted = true;
    private static boolean routeSortEnabled = true;

    /** Keeps the servers the last ping round measured, best first. */
    public static synchronized void setServerList(ArrayList<ServerInfo> servers) {
        serverList.clear();
        if (servers != null) {
            serverList.addAll(servers);
        }
    }

    /**
     * A copy of the measured servers for the server screen; sorted says whether the screen shows
     * them in measured order (the sort index setting), otherwise they keep the order received.
     */
    public static synchronized ArrayList<ServerInfo> getServerList(boolean sorted) {
        serverListSorted = sorted;
        return new ArrayList<ServerInfo>(serverList);
    }

    public static synchronized boolean isServerListSorted() {
        return serverListSorted;
    }

    /** Whether the route screen orders routes by quality (off when the sort index setting is 1). */
    public static synchronized void setRouteSortEnabled(boolean enabled) {
        routeSortEnabled = enabled;
    }

    public static synchronized boolean isRouteSortEnabled() {
        return routeSortEnabled;
    }

    /**
     * The servers a call's media passes through, from the route path the engine reports: hops as
     * "host:port" (an IPv6 host in brackets), separated by "->", ";", ",", "|" or spaces. A hop
     * without a port keeps an empty port; empty hops are skipped.
     */
    public static ArrayList<ServerAddress> parseServerRoutePath(String routePath) {
        ArrayList<ServerAddress> list = new ArrayList<ServerAddress>();
        if (routePath == null) {
            return list;
        }
        for (String hop : routePath.split("->|[;,|\\s]+")) {
            hop = hop.trim();
            if (hop.isEmpty()) {
                continue;
            }
            String host = hop;
            String port = "";
            if (hop.startsWith("[")) {
                int end = hop.indexOf(']');
                if (end > 0) {
                    host = hop.substring(1, end);
                    if (end + 1 < hop.length() && hop.charAt(end + 1) == ':') {
                        port = hop.substring(end + 2);
                    }
                }
            } else {
                int colon = hop.lastIndexOf(':');
                if (colon > 0 && hop.indexOf(':') == colon) {
                    host = hop.substring(0, colon);
                    port = hop.substring(colon + 1);
                }
            }
            ServerAddress address = new ServerAddress();
            address.setHost(host);
            address.setPort(port);
            list.add(address);
        }
        return list;
    }

    // ---------------------------------------------------------------- numbers

    /** The phone's own number, as the SIM tells it, or "". */
    public static String getLocalNumber() {
        String number = TelephonyUtil.getWholePhoneNumber();
        return number == null ? "" : number;
    }

    /** The number the server calls first in a callback call. */
    public static String getCallbackNumber() {
        return PstnCallManager.getInstance().getCallbackNumber();
    }

    /** The id of the call in progress, or "" when there is none. */
    public static String getCurrentCallId() {
        DTCall call = CallManager.getInstance().getCurrentCall();
        return call == null || call.getCallId() == null ? "" : call.getCallId();
    }

    /** The whole number a tel: URI's number part stands for, or null when it is no number. */
    public static String parseCallNumber(String data) {
        if (data == null) {
            return null;
        }
        String decoded = Uri.decode(data).trim();
        if (decoded.startsWith("+")) {
            return PhoneNumberParser.getProcessedString(decoded);
        }
        return PhoneNumberParser.parserPhoneNumber(decoded);
    }

    /** Whether number is one of the user's own numbers (the account's or the bound phones). */
    public static boolean isMyOwnNumber(String number, int countryCode) {
        if (number == null || number.isEmpty()) {
            return false;
        }
        String digits = number.replaceAll("[^\\d]", "");
        AppInfo info = AppInfo.getInstance();
        String[] own = {info.mainPhoneNumber, info.secondPhoneNumber, getLocalNumber()};
        for (String mine : own) {
            if (mine != null && !mine.isEmpty() && mine.replaceAll("[^\\d]", "").equals(digits)) {
                return true;
            }
        }
        return false;
    }

    /** The caller ID chosen for calls to number, else the account's caller ID, else "". */
    public static String getCallerNumber(String number, ContactListItemModel contact) {
        String stored = number == null ? "" : CallerIdStore.getCallerId(number);
        if (stored != null && !stored.isEmpty()) {
            return stored;
        }
        String callerId = AppInfo.getInstance().callerId;
        return callerId == null ? "" : callerId;
    }

    /** callerNumber when one was given, else the caller ID chosen for the original number. */
    public static String resolveCallerNumber(String callerNumber, ContactListItemModel contact, String originalNumber) {
        if (callerNumber != null && !callerNumber.isEmpty()) {
            return callerNumber;
        }
        return getCallerNumber(originalNumber, contact);
    }

    /** Whether a call to the number may start now (allowed, nothing else in progress). */
    public static boolean checkCanStartPstnCall(String number, int callType, ContactListItemModel contact) {
        return number != null && !number.isEmpty() && CallManager.getInstance().canCallNumber(contact, number);
    }

    // ---------------------------------------------------------------- starting calls

    /** An app user gets a free call; anybody else a paid call to the contact's number. */
    public static void callContact(Activity activity, ContactListItemModel contact) {
        if (contact == null) {
            return;
        }
        if (contact.getUserId() > 0) {
            CallManager.getInstance().startDirectCall(contact.getUserId());
        } else {
            makeCall(activity, contact.getContactNum(), contact);
        }
    }

    /** A paid call to a whole number over the internet. */
    public static void makeCall(Activity activity, String number, ContactListItemModel contact) {
        if (number == null || number.isEmpty()) {
            TZLog.w(TAG, "makeCall without a number");
            return;
        }
        PstnCallManager.getInstance().startPstnCall(contact, number);
    }

    public static void callPhoneNumber(Activity activity, String number, ContactListItemModel contact) {
        makeCall(activity, number, contact);
    }

    public static void callFromActivity(Activity activity, String number) {
        makeCall(activity, number, null);
    }

    public static void callNumber(String number, ContactListItemModel contact) {
        makeCall(null, number, contact);
    }

    public static void startCall(String number, ContactListItemModel contact) {
        makeCall(null, number, contact);
    }

    /** A call back to a number from the history, from the private number the call was with. */
    public static void startCall(String number, ContactListItemModel contact, String privateNumber) {
        TZLog.i(TAG, "call " + number + " with private number " + privateNumber);
        PstnCallManager.getInstance().setCallbackNumber(privateNumber);
        makeCall(null, number, contact);
        PstnCallManager.getInstance().setCallbackNumber(null);
    }

    public static void makeCallbackCall(String number, String privateNumber) {
        callWithCallback(number, null);
    }

    public static void startCallbackCall(String number, String privateNumber) {
        callWithCallback(number, null);
    }

    public static void makeLocalCall(String number, ContactListItemModel contact, String dialInNumber) {
        callWithDin(number, contact, dialInNumber);
    }

    /** A callback call: the server rings the user's phone, then the number. */
    public static void callWithCallback(String number, ContactListItemModel contact) {
        PstnCallManager.getInstance().startCallbackCall(contact, number, contact == null ? null : contact.getContactNameForUI());
    }

    /**
     * A call the phone dials itself: the user's dial-in access number, then (after it answers) the
     * number to reach.
     */
    public static void callWithDin(String number, ContactListItemModel contact, String dialInNumber) {
        String access = dialInNumber;
        if (access == null || access.isEmpty()) {
            access = AppInfo.getInstance().getDialInInfo() == null ? null : AppInfo.getInstance().getDialInInfo().phoneNumber;
        }
        if (access == null || access.isEmpty()) {
            TZLog.w(TAG, "no dial-in number for " + number);
            return;
        }
        dialByPhone(null, "+" + access.replaceAll("[^\\d]", "") + ",," + number.replaceAll("[^\\d]", ""));
    }

    public static void startDinCall(String number, ContactListItemModel contact, String dialInNumber) {
        callWithDin(number, contact, dialInNumber);
    }

    public static void callWithLocalDialIn(String number, ContactListItemModel contact, String dialInNumber) {
        callWithDin(number, contact, dialInNumber);
    }

    /** A local number dialled straight by the phone. */
    public static void startLocalCall(String number, ContactListItemModel contact) {
        dialByPhone(null, number);
    }

    /** Hands the number to the phone's own dialler. */
    public static void dialInCall(Activity activity, String number) {
        dialByPhone(activity, number);
    }

    private static void dialByPhone(Activity activity, String number) {
        if (number == null || number.isEmpty()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(number)));
        try {
            if (activity != null) {
                activity.startActivity(intent);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                DTApplication.getInstance().startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            TZLog.e(TAG, "no dialler for " + number);
        }
    }
}
