/*
 * Drives the check, port and cancel requests for transferring a GV phone number, and updates the
 * local number records when the server reports the port's status. Each request method shows a
 * non-cancelable progress dialog on the registered activity, starts the shared check timer and
 * sends the command through TpClient. The matching response handler stops the timer, dismisses the
 * dialog, updates cached or stored number data and calls the registered TransferGVListeners. If
 * the timer fires first, the progress dialog gives way to a server-unreached dialog. Dialogs
 * appear only while an activity is set through setActivity and the app is in the foreground.
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

import app.analytics.AnalyticsLogger;
import app.dialog2.CustomDialog;
import app.galderia.GaldeRiaDataManager;
import app.galderia.GaldeRiaDbUtil;
import app.galderia.GaldeRiaNumberManager;
import app.resources.AppResources;
import app.ui.guide.CountdownProgressDialog;
import app.util.BroadcastActions;
import me.elrania.app.im.datatype.DTGetPrivateNumberListCmd;
import me.elrania.app.im.datatype.DTMarkGoogleVoiceNumberUsedCmd;
import me.elrania.app.im.datatype.DTPortGoogleVoiceNumberCmd;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.secretary.UtilSecretary;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.DTTimer;
import me.syvovik.app.im.datatype.DTCheckGoogleVoiceNumberPortStatusResponse;
import me.syvovik.app.im.datatype.DTCheckGoogleVoiceNumberResponse;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.elrania.app.im.datatype.GaldeRiaItemOfMine;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定GVNumber的操作封装
 */
public class TransferGVManager implements DTTimer.TimerListener {
    /**
     * Caches the latest check answer per phone number; only successful check responses fill it,
     * keyed by pendingPhoneNumber.
     */
    public HashMap<String, Boolean> transferableByNumber = new HashMap<String, Boolean>();
    /**
     * Listeners are called in insertion order. A listener that adds or removes listeners inside
     * its callback changes the list during the for-each loop and triggers
     * ConcurrentModificationException.
     */
    public ArrayList<TransferGVListener> listeners = new ArrayList<TransferGVListener>();
    /**
     * Holds the last port command sent; savePortedNumber builds the local number entry from it and
     * does nothing while it is null.
     */
    public DTPortGoogleVoiceNumberCmd portCmd = null;

    /**
     * At most one timer is live, because every start cancels the previous one; overlapping
     * requests therefore share one timeout.
     */
    public DTTimer checkTimer;
    /**
     * Current message dialog; each new message dialog dismisses the previous one first.
     */
    public Dialog dialog;

    // 最近一次检查的号码
    public String pendingPhoneNumber;

    /**
     * Progress dialog shown while a request waits for its response or the timeout.
     */
    public CountdownProgressDialog progressDialog;
    /**
     * Host for every dialog; it is set by setActivity and cleared by clearActivity.
     */
    public Activity activity;

    public static final class InstanceHolder {
        /**
         * The holder class is initialised on the first getInstance call, and class initialisation
         * runs once, which gives one lazily created instance without explicit locking.
         */
        public static final TransferGVManager instance = new TransferGVManager();
    }

    public static final TransferGVManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Always returns false.
     */
    public boolean isEnabled() {
        return false;
    }

    public void portGoogleVoiceNumber(String phoneNumber, String emailAddress, String firstName, String lastName,
                                      String houseNumber, String street, String stateCode, String location, String zipCode) {
        DTPortGoogleVoiceNumberCmd cmd = new DTPortGoogleVoiceNumberCmd();
        // The command is kept so that savePortedNumber can rebuild the local entry from these
        // fields after a successful response.
        portCmd = cmd;
        cmd.phoneNumber = phoneNumber;
        cmd.gmail = emailAddress;
        cmd.firstName = firstName;
        cmd.lastName = lastName;
        cmd.houseNumber = houseNumber;
        cmd.streetName = street;
        cmd.stateCode = stateCode;
        cmd.city = location;
        cmd.zipCode = zipCode;
        // resolveLoaName returns lastName as given, so the authorising person is the last name
        // alone.
        cmd.loaAuthPerson = resolveLoaName(firstName, lastName);
        showProgressDialog(AppResources.StringIds.wait);
        startCheckActivatedTimer();
        TpClient.getInstance().portGoogleVoiceNumber(portCmd);
    }

    public void checkGoogleVoiceNumber2(String phoneNumber) {
        // A null or empty number is ignored: no dialog, no timer and no request.
        if (phoneNumber != null && !phoneNumber.isEmpty()) {
            // onCheckResponse caches its answer under this field, so it is set before the request
            // goes out.
            pendingPhoneNumber = phoneNumber;
            showProgressDialog(AppResources.StringIds.wait);
            startCheckActivatedTimer();
            TpClient.getInstance().checkGoogleVoiceNumber(phoneNumber);
        }
    }

    public void cancelPortIn(String phoneNumber) {
        if (phoneNumber != null && !phoneNumber.isEmpty()) {
            TZLog.i("TransferGVManager", "cancelPortInNumber, phoneNumber:" + phoneNumber);
            showProgressDialog(AppResources.StringIds.wait);
            startCheckActivatedTimer();
            TpClient.getInstance().cancelPortGoogleVoiceNumber(phoneNumber);
        }
    }

    /**
     * Values are stored as keys of one JSON object serialised into AppInfo's portal URL field, and
     * a null or empty value is not stored. For example, saving key "a" with "x" over a stored
     * {"b":"y"} gives {"b":"y","a":"x"}. If the stored text is not valid JSON, the JSONException
     * is caught and nothing is saved.
     */
    public void saveStoredValue(String key, String value) {
        if (value != null && !value.isEmpty()) {
            String originUrl = AppInfo.getInstance().getPortalUrl();
            JSONObject baseJsonObj;
            try {
                if (originUrl != null && !originUrl.isEmpty()) {
                    baseJsonObj = new JSONObject(originUrl);
                } else {
                    baseJsonObj = new JSONObject();
                }

                baseJsonObj.put(key, value);
                // handlePortCompleted and clearPortState set this field to "", which removes every
                // stored value at once.
                AppInfo.getInstance().setPortalUrl(baseJsonObj.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns "" when nothing is stored, the key is absent or the stored text fails to parse.
     */
    public String getStoredValue(String key) {
        String originUrl = AppInfo.getInstance().getPortalUrl();
        if (originUrl != null && !originUrl.isEmpty()) {
            try {
                JSONObject baseJsonObj =new JSONObject(originUrl);
                if (baseJsonObj.has(key)) {
                    return baseJsonObj.getString(key);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return "";
    }

    /**
     * Whether a check answer for this number is cached (isTransferable can then be read).
     */
    public boolean isNumberAvailable(String phoneNumber) {
        return transferableByNumber.containsKey(phoneNumber);
    }

    /**
     * The cached Boolean is unboxed, so a number with no cached answer throws
     * NullPointerException; call isNumberAvailable first.
     */
    public boolean isTransferable(String phoneNumber) {
        return transferableByNumber.get(phoneNumber);
    }

    /**
     * Always returns false.
     */
    public boolean isNumberBindSuccessfully(String phoneNumber) {
        return false;
    }

    public void addListener(TransferGVListener listener) {
        // Duplicates by equals are skipped, so each listener gets one callback per event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(TransferGVListener listener) {
        listeners.remove(listener);
    }

    public void onCheckResponse(DTCheckGoogleVoiceNumberResponse resp) {
        TZLog.i("TransferGVManager", "handleCheckGoogleVoiceNumberReponse, errorCode:" + resp.getErrCode()
                + ", resultCode:" + resp.getResult() + ", reson:" + resp.getReason() + ", transferable:" + resp.transferable);
        // The timer is stopped first so that a late timeout cannot show the unreached dialog over
        // this result.
        cancelCheckTimer();
        dismissProgressDialog();
        boolean transferableResult = false;
        // Listeners hear only about successful checks. On an error they get no onCheckResult call,
        // and the user sees the unreached dialog instead.
        if (resp.getErrCode() == 0) {
            // Only a transferable value of exactly 1 counts as transferable.
            transferableResult = (resp.transferable == 1);
            // With no remembered number, the answer still reaches listeners but is not cached.
            if(!TextUtils.isEmpty(pendingPhoneNumber)) {
                transferableByNumber.put(pendingPhoneNumber, transferableResult);
            }
            for (TransferGVListener listener : listeners) {
                listener.onCheckResult(transferableResult);
            }
        } else {
            showResponseUnreachedDialog();
        }
    }

    public void onPortResponse(DTRestCallBase resp) {
        TZLog.i("TransferGVManager", "handlePortGoogleVoiceNumberResponse, errorCode:" + resp.getErrCode());
        cancelCheckTimer();
        dismissProgressDialog();

        boolean success = false;
        // Listeners below get onPortResult on both paths, with success true only for error code 0.
        if (resp.getErrCode() == 0) {
            success = true;
            savePortedNumber();
        } else {
            showPortError(resp);
        }

        for (TransferGVListener listener : listeners) {
            listener.onPortResult(success);
        }
    }

    public final void showPortError(DTRestCallBase resp) {
        int errorCode = resp.getErrCode();
        // The generic failure event is logged for every code. The four codes below also log their
        // own event and show a dialog with their own message string; any other code shows no
        // dialog.
        AnalyticsLogger.getInstance().logEventWithDetails("google_voice_number", "google_voice_number_port_gv_fail", "errorCode", errorCode);
        switch (errorCode) {
            case 691:
                AnalyticsLogger.getInstance().logEventWithDetails("google_voice_number", "google_voice_number_transfer_fail_illegal_info", null, 0);
                showPortIllegalInfoDialog(DTApplication.getInstance().getString(AppResources.StringIds.gv_number_port_failed_illegal_info));
                break;
            case 692:
                // 已存在一个正在转移的Google Number
                AnalyticsLogger.getInstance().logEventWithDetails("google_voice_number", "google_voice_number_transfer_fail_is_porting", null, 0);
                showPortIllegalInfoDialog(DTApplication.getInstance().getString(AppResources.StringIds.gv_number_port_failed_is_porting));
                break;
            case 7326:
                AnalyticsLogger.getInstance().logEventWithDetails("google_voice_number", "google_voice_number_transfer_fail_not_approved_porting", null, 0);
                showPortIllegalInfoDialog(DTApplication.getInstance().getString(AppResources.StringIds.gv_number_port_failed_unapproved_porting));
                break;

            case 7214:
                AnalyticsLogger.getInstance().logEventWithDetails("google_voice_number", "google_voice_number_transfer_fail_invalid_zipcode", null, 0);
                showPortIllegalInfoDialog(DTApplication.getInstance().getString(AppResources.StringIds.gv_number_port_failed_invalid_zipcode));
                break;
        }
    }

    public void handleSuspend() {
        // When no GV number is stored locally, this only writes a log line.
        GaldeRiaItemOfMine googleVoiceNumber = GaldeRiaNumberManager.getInstance().getGoogleVoiceNumber();
        if (googleVoiceNumber == null) {
            TZLog.i("TransferGVManager", "handleGoogleVoiceSuspend google voice number is null");
        } else {
            TZLog.i("TransferGVManager", "handleGoogleVoiceSuspend " + googleVoiceNumber.phoneNumber);
            // Refreshes the private number list from the server before broadcasting GV_SUSPENDED.
            TpClient.getInstance().GetPrivateNumberList(new DTGetPrivateNumberListCmd());

            Intent intent = new Intent(BroadcastActions.GV_SUSPENDED);
            DTApplication.getInstance().sendBroadcast(intent);
        }
    }

    public void handlePortFailed() {
        GaldeRiaItemOfMine googleVoiceNumber = GaldeRiaNumberManager.getInstance().getGoogleVoiceNumber();
        if (googleVoiceNumber != null) {
            TZLog.i("TransferGVManager", "handlePortGoogleVoiceFailed " + googleVoiceNumber.phoneNumber);
            // The same object is updated in memory through replaceItem and in the database through
            // saveGaldeRiaList before the broadcast.
            googleVoiceNumber.portStatus = 2;
            GaldeRiaDataManager.getInstance().replaceItem(googleVoiceNumber);
            ArrayList<GaldeRiaItemOfMine> numberList = new ArrayList();
            numberList.add(googleVoiceNumber);
            GaldeRiaDbUtil.saveGaldeRiaList(numberList);
            Intent intent = new Intent(BroadcastActions.GV_PORT_FAILED);
            DTApplication.getInstance().sendBroadcast(intent);
        }
    }

    public void handlePortCompleted() {
        TZLog.i("TransferGVManager", "handlePortGoogleVoiceCompleted");
        GaldeRiaItemOfMine googleVoiceNumber = GaldeRiaNumberManager.getInstance().getGoogleVoiceNumber();
        if (googleVoiceNumber != null) {
            TZLog.i("TransferGVManager", "handlePortGoogleVoiceCompleted googleVoiceNumber " + googleVoiceNumber.phoneNumber);
            googleVoiceNumber.portStatus = 1;
            GaldeRiaDataManager.getInstance().replaceItem(googleVoiceNumber);
            ArrayList<GaldeRiaItemOfMine> numberList = new ArrayList();
            numberList.add(googleVoiceNumber);
            GaldeRiaDbUtil.saveGaldeRiaList(numberList);
            TpClient.getInstance().GetPrivateNumberList(new DTGetPrivateNumberListCmd());
            // Resets the port-succeeded flag and empties the portal URL field, which also drops
            // every value kept by saveStoredValue.
            AppInfo.getInstance().setPortSucceeded(false);
            AppInfo.getInstance().setPortalUrl("");
            Intent intent = new Intent(BroadcastActions.GV_PORT_COMPLETED);
            DTApplication.getInstance().sendBroadcast(intent);
        } else {
            TZLog.e("TransferGVManager", "handlePortGoogleVoiceCompleted voice number is null");
        }
    }

    public void savePortedNumber() {
        if (portCmd == null) {
            return;
        }

        // Releases any existing GV number and clears its banner and portal data before the new
        // entry is built. Running this afterwards would wipe the banner URL set at the end of this
        // method.
        clearPortState();
        GaldeRiaItemOfMine phoneItem = new GaldeRiaItemOfMine();
        phoneItem.countryCode = 1;
        phoneItem.phoneNumber = portCmd.phoneNumber;
        phoneItem.payType = 7;
        phoneItem.gvSuspend = 0;
        phoneItem.suspendFlag = false;
        phoneItem.portStatus = 0;
        phoneItem.displayName = DTApplication.getInstance().getString(AppResources.StringIds.transfer_gv_bind_title);
        phoneItem.gainTime = 0L;
        phoneItem.payTime = 0L;
        phoneItem.expireTime = 0L;
        phoneItem.isExpire = 0;
        phoneItem.googleVoiceDetail = buildPortJson(portCmd);
        phoneItem.googleVoiceSetedPrimary = false;

        // Takes the three characters after the first one: "15551234567" gives "555", so areaCode
        // is 555. A number shorter than four characters throws StringIndexOutOfBoundsException,
        // and non-digits throw NumberFormatException.
        phoneItem.areaCode = Integer.valueOf(phoneItem.phoneNumber.substring(1, 4));
        // Adds the entry when the number is not yet among the user's numbers; otherwise the
        // existing entry is replaced.
        if (GaldeRiaNumberManager.getInstance().findMineByNumber(portCmd.phoneNumber) == null) {
            GaldeRiaDataManager.getInstance().addToLocalList(phoneItem);
        } else {
            GaldeRiaDataManager.getInstance().replaceItem(phoneItem);
        }

        ArrayList<GaldeRiaItemOfMine> numberList = new ArrayList();
        numberList.add(phoneItem);
        GaldeRiaDbUtil.saveGaldeRiaList(numberList);

        UtilSecretary.secretaryApplyPortingGVNumber(portCmd.phoneNumber);

        // On this path the banner URL field holds the ported number itself.
        AppInfo.getInstance().setBannerUrl(portCmd.phoneNumber);
        DTApplication.getInstance().getApplicationContext().sendBroadcast(new Intent(BroadcastActions.GV_NUMBER_BOUND));
    }

    public void clearPortState() {
        String googleVoiceNum = GaldeRiaNumberManager.getInstance().getGoogleVoicePhoneNumber();
        // Runs only when a GV number is currently stored; otherwise the portal, banner and
        // recording settings stay as they are.
        if (googleVoiceNum != null && !googleVoiceNum.isEmpty()) {
            GaldeRiaNumberManager.getInstance().releaseNumber(googleVoiceNum);
            AppInfo.getInstance().setPortalUrl("");
            AppInfo.getInstance().setBannerUrl("");
            AppInfo.getInstance().setRecording(false);
        }
    }

    public String buildPortJson(DTPortGoogleVoiceNumberCmd cmd) {
        // Returns null for a null command or after a JSONException, so googleVoiceDetail can end
        // up null.
        if(cmd == null) {
            return null;
        }

        JSONObject json = new JSONObject();

        try {
            json.put("phoneNumber", cmd.phoneNumber);
            json.put("gmail", cmd.gmail);
            json.put("firstName", cmd.firstName);
            json.put("lastName", cmd.lastName);
            json.put("houseNumber", cmd.houseNumber);
            json.put("streetName", cmd.streetName);
            json.put("stateCode", cmd.stateCode);
            json.put("city", cmd.city);
            json.put("zipCode", cmd.zipCode);
            json.put("loaAuthPerson", resolveLoaName(cmd.firstName, cmd.lastName));

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return json.toString();
    }

    public final String resolveLoaName(String firstName, String lastName) {
        // Returns lastName unchanged; firstName does not affect the result.
        return lastName;
    }

    public void markNumberUsed(String phoneNumber) {
        if (phoneNumber != null && !phoneNumber.isEmpty()) {
            TZLog.i("TransferGVManager", "googleVoiceNumberUsed, googleVoiceNumber:" + phoneNumber);
            DTMarkGoogleVoiceNumberUsedCmd cmd = new DTMarkGoogleVoiceNumberUsedCmd();
            cmd.phoneNumber = phoneNumber;
            TpClient.getInstance().markGoogleVoiceNumberUsed(cmd);
        }
    }

    public void onUnbindResponse(DTRestCallBase resp) {
        // On success only the private number list is refreshed; the timer and dialogs are left
        // alone.
        if (resp.getErrCode() == 0) {
            TpClient.getInstance().GetPrivateNumberList(new DTGetPrivateNumberListCmd());
        }
    }

    public void onCancelResponse(DTRestCallBase resp) {
        cancelCheckTimer();
        dismissProgressDialog();

        boolean success = false;
        // Only success clears the local port state. Error 694 also shows the cancel-failed dialog,
        // while other errors only report false to listeners.
        if (resp.getErrCode() == 0) {
            success = true;
            clearPortState();
        } else {
            if (resp.getErrCode() == 694) {
                showCancelRequestFailDialog();
            }
        }

        for (TransferGVListener listener : listeners) {
            listener.onCancelResult(success);
        }
    }

    public void onPortStatusResponse(DTCheckGoogleVoiceNumberPortStatusResponse resp) {
        cancelCheckTimer();
        dismissProgressDialog();
        // An error response shows the unreached dialog; listeners are not called on either path.
        if (resp.getErrCode() == 0) {
            int status = resp.status;
        } else {
            showResponseUnreachedDialog();
        }

    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Clears only when the caller is the activity currently registered, so a newer activity set by
     * setActivity is not dropped when an older one closes. The progress dialog and the message
     * dialog are dismissed here.
     */
    public void clearActivity(Activity activity) {
        if (this.activity == activity) {
            // This must run before the activity is nulled, because dismissProgressDialog only
            // calls dismiss while an activity is set.
            dismissProgressDialog();
            this.activity = null;
            dismissDialog();
        }
    }

    public final boolean canShowDialog() {
        if (activity == null) {
            return false;
        }
        // Dialogs are suppressed while the app is in the background, so a response that arrives
        // then shows nothing.
        if (DTApplication.getInstance().isInBackground()) {
            return false;
        }

        return true;
    }

    public final void showProgressDialog(int string) {
        TZLog.d("TransferGVManager", "showProgressDialog");
        if (!canShowDialog()) {
            return;
        }
        // Replaces any progress dialog still shown, so at most one exists.
        dismissProgressDialog();

        progressDialog = new CountdownProgressDialog(activity);
        progressDialog.setMessage(activity.getResources().getString(string));
        // Neither back nor outside taps close it, so it stays until a response, a timeout or
        // clearActivity dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    public final void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public final void dismissProgressDialog() {
        TZLog.d("TransferGVManager", "dismissProgressDialog");
        // With no activity, the reference is dropped without calling dismiss.
        if (activity == null) {
            progressDialog = null;
            return;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    public final void showPortIllegalInfoDialog(String message) {

        if (!canShowDialog()) {
            return;
        }
        TZLog.d("TransferGVManager", "showPortGoogleVoiceNumberErrorIllegalInfoDialog show");

        dismissDialog();
        dialog = CustomDialog.createWithNoteAndPrimaryButton(activity, activity.getResources().getString(AppResources.StringIds.transfer_gv_valid_dialog_title),
                message, null,
                activity.getResources().getString(AppResources.StringIds.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The OK button only closes this dialog.
                        dialog.dismiss();
                    }
                });
    }

    public final void showCancelRequestFailDialog() {
        if (!canShowDialog()) {
            return;
        }
        TZLog.d("TransferGVManager", "showCancelRequestFailDialog show");

        dismissDialog();
        dialog = CustomDialog.createWithNoteAndPrimaryButton(activity, activity.getResources().getString(AppResources.StringIds.warning),
                activity.getResources().getString(AppResources.StringIds.gv_number_cancel_portin_number_fail_message), null,
                activity.getResources().getString(AppResources.StringIds.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    public final void showResponseUnreachedDialog() {
        if (!canShowDialog()) {
            return;
        }
        TZLog.d("TransferGVManager", "showResponseUnReachedDialog show");

        dismissDialog();
        dialog = CustomDialog.createWithNoteAndPrimaryButton(activity, activity.getResources().getString(AppResources.StringIds.warning),
                activity.getResources().getString(AppResources.StringIds.server_response_unreached), null,
                activity.getResources().getString(AppResources.StringIds.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The analytics event is logged when the user confirms the unreached
                        // dialog.
                        AnalyticsLogger.getInstance().logEventWithDetails("google_voice_number", "google_voice_number_transfer_bind_check_not_gv", null, 0);
                    }
                });
    }

    public final void startCheckActivatedTimer() {
        cancelCheckTimer();
        TZLog.d("TransferGVManager", "startCheckActivatedUserTimer");
        // The interval is 25 * 1000 = 25000, and this manager receives onTimer when the timer
        // fires.
        checkTimer = new DTTimer(25 * 1000, false, this);
        checkTimer.start();
    }

    public final void cancelCheckTimer() {
        if (checkTimer != null) {
            checkTimer.stop();
            checkTimer = null;
        }
    }

    @Override
    public void onTimer(DTTimer timer) {
        // A timer that was already replaced or cancelled no longer equals checkTimer, so its late
        // callback is ignored.
        if (timer.equals(checkTimer)) {
            TZLog.i("TransferGVManager", "timer timeout: check is google voice number");
            // The timer is cleared before the timeout handling, so a response that arrives
            // afterwards finds no timer to stop.
            cancelCheckTimer();
            onCheckTimeout();
        }
    }

    public final void onCheckTimeout() {
        TZLog.d("TransferGVManager", "handleCheckGVNumberTimeOut");
        // The timeout path does not notify listeners, so they get no result for the timed-out
        // request.
        dismissProgressDialog();
        showResponseUnreachedDialog();
    }


}
