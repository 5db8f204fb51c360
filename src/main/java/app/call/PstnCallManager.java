/*
 * Coordinates outgoing PSTN calls through one shared instance that tracks the active call in
 * currentCall. The start methods create that call, and it is cleared when the call ends, when a
 * callback finishes or when starting fails. Server messages arrive through handlePstnMessage and
 * handlePostCallMessage and are sorted by message type. Most of them reach the current call only
 * when its transaction id matches. Each new call takes the next callSerial value as its call id,
 * which onApplyPstnCallResponse compares with the response cookie. A callback number set
 * beforehand becomes the caller number of the next callback or internet call and is then cleared.
 */
package app.call;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;

import app.analytics.AnalyticsLogger;
import app.cache.store.CallHistoryManager;
import app.callhistory.db.DatabaseHelper;
import app.callhistory.db.HandledMessagesTable;
import app.core.AppInfo;
import app.core.MultipleDeviceSyncManager;
import dialog.action.DialogAction;
import app.dialog2.CustomDialog;
import app.dialog2.KeypadCallFailedDialogs;
import app.http.restcall.CommonHttpCallManager;
import app.resources.StringIds;
import app.util.DebugLogger;
import app.util.DialogUtil;
import app.util.KeyboardUtil;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.elrania.app.im.activity.DTActivity;
import me.elrania.app.im.call.DTCall;
import me.elrania.app.im.call.PSTNCallBase;
import me.elrania.app.im.call.PSTNCallPostCall;
import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.history.CallMotion;
import me.elrania.app.im.history.CallRecord;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.secretary.UtilSecretary;
import me.elrania.app.im.util.DtUtil;
import me.syvovik.app.im.datatype.DTPstnCallRequestResponse;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DTPostCallMessage;
import me.syvovik.app.im.datatype.message.DTPostCallRecordEndNotifyMessage;
import me.syvovik.app.im.datatype.message.DTPstnCallDurationNotifyMessage;
import me.syvovik.app.im.datatype.message.DtPstnCallBalanceWarningMessage;
import me.syvovik.app.im.datatype.message.DtPstnCallEndMessage;
import me.syvovik.app.im.datatype.message.DtPstnCallRequestResponseMessage;
import me.syvovik.app.im.datatype.message.DtPstnCallResultMessage;
import me.syvovik.app.im.datatype.message.DtPstnCallRingNotificationMessage;
import me.syvovik.app.im.datatype.message.DtSilenceMissedCallNotifyMessage;
import me.syvovik.app.im.log.TZLog;

public class PstnCallManager implements CallEndListener, PstnCallbackCall.CallbackListener {
    /**
     * Active call. The callback, internet and direct start methods refuse to start while it is
     * non-null, so it has to be reset by the end callbacks below or every later call is refused.
     */
    public PSTNCallBase currentCall;
    /**
     * Next call id. Each start attempt takes the current value and increments it, so ids run 1, 2,
     * 3 for the life of the instance, including attempts whose start then fails.
     */
    public int callSerial = 1;
    /**
     * Receives the outcome of a callback call: true from onCallbackSuccess, false from
     * onCallbackEnd. It is not cleared after use.
     */
    public ResultCallback resultCallback;

    /**
     * Request data kept from an earlier call; startPostCall returns null while it is null.
     */
    public PgsRequest lastCallData;

    public PhoneNumberInfo numberInfo;

    public String callerNumber;
    /**
     * Used once: the callback and internet start methods copy it into the new call's caller number
     * and then set it to null.
     */
    public String callbackNumber;

    /**
     * The JVM initializes this holder, and so creates INSTANCE, only on the first getInstance
     * call, and class initialization guarantees that creation happens once even across threads.
     */
    public static final class InstanceHolder {
        public static final PstnCallManager INSTANCE = new PstnCallManager();

        public static PstnCallManager get() {
            return INSTANCE;
        }
    }

    public static PstnCallManager getInstance() {
        return InstanceHolder.get();
    }

    public void setResultCallback(ResultCallback resultCallback) {
        this.resultCallback = resultCallback;
    }

    public void setNumberInfo(PhoneNumberInfo numberInfo) {
        this.numberInfo = numberInfo;
    }

    /**
     * Despite its name, it places no call: it shows the keypad call-failed dialog for the given
     * number on the current activity, and shows nothing when there is no current activity.
     */
    public void dialNumber(String wholeNumber) {
        DTActivity act = DTApplication.getInstance().getDtActivity();
        if (act == null) {
            return;
        }
        KeypadCallFailedDialogs.showCallFailed(act, wholeNumber);
    }

    /**
     * The returned action shows the blocked-call notice only when the app is in the foreground and
     * an activity is passed. Its single OK button just dismisses the dialog.
     */
    public DialogAction createBlockedCallAction() {
        return new DialogAction() {
            @Override
            public void show(Activity activity) {
                if (DTApplication.getInstance().isInBackground()) {
                    return;
                }
                if (activity == null) {
                    return;
                }
                Resources r = activity.getResources();
                CustomDialog.createWithNoteAndPrimaryButton(activity,
                        r.getString(StringIds.user_blocked_call_title),
                        r.getString(StringIds.user_blocked_call_detail),
                        null,
                        r.getString(StringIds.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
            }
        };
    }

    /**
     * Shows a two-button warning whose message contains both amounts, each formatted by
     * KeyboardUtil.getDisplayText. The wait button calls cb.onWait and the continue button calls
     * cb.onContinue, each after dismissing. A null callback is allowed. Nothing is shown without
     * an activity or while the app is in the background.
     */
    public void showBalanceNotEnoughDialog(Activity activity,
                                           int wdt,
                                           int needdt, final PSTNCallBase.AntispamDialogCallback cb) {
        if (activity == null) {
            TZLog.e("PSTNCallManager", "showBalanceNotEnoughBeforeCall activity is null");
            return;
        }
        String wdollarText = KeyboardUtil.getDisplayText(activity, wdt);
        String needdollarText = KeyboardUtil.getDisplayText(activity, needdt);
        if (DTApplication.getInstance().isInBackground()) {
            return;
        }
        Resources r = activity.getResources();
        CustomDialog.createWithNoteAndTwoButtons(activity,
                r.getString(StringIds.warning),
                String.format(r.getString(StringIds.user_blocked_call_once_more_detail),
                        wdollarText,
                        needdollarText),
                null,
                r.getString(StringIds.no_access_code_one_minute_wait_btn),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (cb != null) {
                            cb.onWait();
                        }
                    }
                },
                r.getString(StringIds.continue_boda),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (cb != null) {
                            cb.onContinue();
                        }
                    }
                });
    }

    public void startCallbackWithRecord(ContactListItemModel contact,
                                        String wholeNumber,
                                        ResultCallback resultCallback,
                                        String displayName) {
        // The history record is saved before the call starts, whatever startCallbackCall returns.
        // The result callback is set only after the start attempt.
        saveCallRecord(wholeNumber, displayName);
        startCallbackCall(contact, wholeNumber, displayName);
        setResultCallback(resultCallback);
    }

    /**
     * Returns true only when a callback call was created and its start succeeded. Checks run in
     * this order: the CallManager permission check, no active call, a valid number, then the
     * verify dialog. The first failing check returns false before any call id is used.
     */
    public boolean startCallbackCall(ContactListItemModel contact,
                                     String wholePhoneNumber,
                                     String displayName) {
        TZLog.i("PSTNCallManager", "startCallbackCall wholePhoneNumber = " + wholePhoneNumber);

        if (!CallManager.getInstance().canCallNumber(contact, wholePhoneNumber)) {
            return false;
        }

        if (null != currentCall) {
            TZLog.e("PSTNCallManager", "The previous pstn call is in progress");
            return false;
        }
        // An invalid number is not dialed. The country code found for it is cut from the front and
        // the rest is shown in the call-failed dialog. If the code is longer than the number,
        // substring throws and the unchanged number is shown.
        if (!isValidNumber(wholePhoneNumber)) {
            String code;
            code = DtUtil.getCountryCodeByPhoneNumber(wholePhoneNumber);
            if (!code.isEmpty()) {
                try {
                    wholePhoneNumber = wholePhoneNumber.substring(code.length());
                } catch (Exception e) {
                }
            }
            dialNumber(wholePhoneNumber);
            return false;
        }
        if (this.isCallBlocked()) {
            return false;
        }

        if (contact == null) {
            TZLog.i("PSTNCallManager", "startCallbackCall wholePhoneNumber " + wholePhoneNumber);
        } else {
            TZLog.i("PSTNCallManager", "startCallbackCall wholePhoneNumber " + wholePhoneNumber
                    + " contact =" + contact.toString());
        }

        currentCall = new PstnCallbackCall(contact, wholePhoneNumber, displayName);
        // The stored callback number becomes this call's caller number and is then cleared, so it
        // applies to this one call only.
        currentCall.setCallerNumber(this.getCallbackNumber());
        this.setCallbackNumber(null);
        ((PstnCallbackCall) currentCall).setCallbackListener(this);

        currentCall.setCallId(callSerial++);

        // On a failed start the slot is freed so the next attempt is not refused as "in progress".
        // The call id already taken is not given back.
        if (!currentCall.startPstnCall()) {
            currentCall = null;
            return false;
        }

        return true;
    }

    /**
     * Same flow as startCallbackCall but without the CallManager check. It creates an internet
     * PstnCall whose end is reported to onCallEnded.
     */
    public boolean startPstnCall(ContactListItemModel contact, String wholePhoneNumber) {

        if (null != currentCall) {
            TZLog.e("PSTNCallManager", "The previous pstn call is in progress");
            return false;
        }
        if (!isValidNumber(wholePhoneNumber)) {
            String code;
            code = DtUtil.getCountryCodeByPhoneNumber(wholePhoneNumber);
            if (!code.isEmpty()) {
                try {
                    wholePhoneNumber = wholePhoneNumber.substring(code.length());
                } catch (Exception e) {
                }
            }
            dialNumber(wholePhoneNumber);
            return false;
        }
        if (this.isCallBlocked()) {
            return false;
        }

        if (contact == null) {
            TZLog.i("PSTNCallManager", "startPSTNCall wholePhoneNumber " + wholePhoneNumber);
        } else {
            TZLog.i("PSTNCallManager", "startPSTNCall wholePhoneNumber " + wholePhoneNumber
                    + " contact =" + contact.toString());
        }

        currentCall = new PstnCall(contact, wholePhoneNumber);
        currentCall.setCallerNumber(this.getCallbackNumber());
        this.setCallbackNumber(null);
        ((PstnCall) currentCall).setEndListener(this);

        currentCall.setCallId(callSerial++);

        if (!currentCall.startPstnCall()) {
            currentCall = null;
            return false;
        }

        return true;
    }

    /**
     * Starts a conference PstnCall to galdeRiaNumber, with destPSTNNUmerber as its DTMF pattern
     * and displayName as the dialed number. The caller number is a fixed literal, and the stored
     * callback number is cleared without being used.
     */
    public boolean startPstnCallDirect(String destPSTNNUmerber,
                                       String galdeRiaNumber,
                                       String displayName) {

        if (null != currentCall) {
            TZLog.e("PSTNCallManager", "The previous pstn call is in progress");
            return false;
        }
        // Only galdeRiaNumber is validated; destPSTNNUmerber goes into the DTMF pattern unchecked.
        if (!isValidNumber(galdeRiaNumber)) {
            String code;
            code = DtUtil.getCountryCodeByPhoneNumber(galdeRiaNumber);
            if (!code.isEmpty()) {
                try {
                    galdeRiaNumber = galdeRiaNumber.substring(code.length());
                } catch (Exception e) {
                }
            }
            dialNumber(galdeRiaNumber);
            return false;
        }
        if (this.isCallBlocked()) {
            return false;
        }

        currentCall = new PstnCall(null, galdeRiaNumber);
        ((PstnCall) currentCall).setConference(true);
        currentCall.setDtmfPattern(destPSTNNUmerber);
        currentCall.setDialedNumber(displayName);
        currentCall.setCallerNumber("99999999999");

        this.setCallbackNumber(null);
        ((PstnCall) currentCall).setEndListener(this);

        currentCall.setCallId(callSerial++);

        if (!currentCall.startPstnCall()) {
            currentCall = null;
            return false;
        }
        return true;
    }

    /**
     * Builds a post call from lastCallData, named after it, and returns it once started. Returns
     * null when there is no saved data or the start fails. It does not look at currentCall before
     * replacing it.
     */
    public PSTNCallPostCall startPostCall(PSTNCallPostCall.PostCallListener listener) {
        TZLog.d("PSTNCallManager", "startPostCall");
        if (null == this.lastCallData) {
            TZLog.e("PSTNCallManager", "startPostCall last pstn call data is null");
            return null;
        }
        currentCall = new PSTNCallPostCall(null, this.lastCallData.getName(), this.lastCallData);
        ((PSTNCallPostCall) currentCall).setListener(listener);
        ((PSTNCallPostCall) currentCall).setEndListener(this);

        currentCall.setCallId(callSerial++);

        if (!currentCall.startPstnCall()) {
            currentCall = null;
            return null;
        }
        return (PSTNCallPostCall) currentCall;
    }

    /**
     * End notification from internet and post calls. It only frees the slot; the reason code is
     * just logged.
     */
    @Override
    public void onCallEnded(int reasonCode) {
        TZLog.i("PSTNCallManager", "onPSTNCallEnd reasonCode=" + reasonCode);
        currentCall = null;
    }

    /**
     * The callback call succeeded: frees the slot, then reports true to the result callback if one
     * is set.
     */
    @Override
    public void onCallbackSuccess() {
        TZLog.i("PSTNCallManager", "onCallbackReady ");
        currentCall = null;
        if (this.resultCallback != null) {
            resultCallback.onResult(true);
        }
    }

    /**
     * The callback call failed or ended: frees the slot, then reports false to the result callback
     * if one is set.
     */
    @Override
    public void onCallbackEnd() {
        TZLog.i("PSTNCallManager", "onCallbackCall Failed ");
        currentCall = null;
        if (this.resultCallback != null) {
            resultCallback.onResult(false);
        }
    }

    /**
     * Accepts an optional run of digits, then an optional run of '#', then an optional run of
     * digits. For example, "8613800138000" and "12#34" pass, while "+1234" fails on the '+' and
     * "1#2#3" fails on its second '#'. A null number makes matcher throw, which is caught and
     * gives false.
     */
    public boolean isValidNumber(String wholePhoneNumber) {
        boolean valid = false;
        try {
            Pattern p = Pattern.compile("[0-9]*[#]*[0-9]*");
            Matcher m = p.matcher(wholePhoneNumber);
            valid = m.matches();
        } catch (Exception e) {

        }
        return valid;
    }

    public String getCallbackNumber() {
        return callbackNumber;
    }

    public String getCallerNumber() {
        return callerNumber;
    }

    /**
     * Returns the current call only when its type is INTERNET_CALL, so the cast to PstnCall holds;
     * returns null otherwise.
     */
    public PstnCall getInternetCall() {
        if (null == currentCall) {
            return null;
        }
        if (currentCall.getCallType() == PSTNCallBase.PSTNCallType.INTERNET_CALL) {
            return (PstnCall) currentCall;
        } else {
            return null;
        }
    }

    /**
     * @return the lastCallData
     */
    public PgsRequest getLastCallData() {
        return lastCallData;
    }

    /**
     * @return the numberInfo
     */
    public PhoneNumberInfo getNumberInfo() {
        return numberInfo;
    }

    /**
     * Forwards an engine call end to the current internet call only when that call wraps the very
     * same DTCall object (reference equality); any other state is ignored.
     */
    public void handleElraniaCallEnded(DTCall call) {
        TZLog.i("PSTNCallManager", "handleElraniaCallEnded ");
        if (null == currentCall) {
            return;
        }
        if (currentCall.getCallType() != PSTNCallBase.PSTNCallType.INTERNET_CALL) {
            TZLog.d("PSTNCallManager", "Current call type is not internet call "
                    + currentCall.getCallType());
            return;
        }

        if (((PstnCall) currentCall).getCall() == call) {
            ((PstnCall) currentCall).handleEndCallNotification();
        }

    }

    public void handlePostCallMessage(DTPostCallMessage postCallMessage) {
        TZLog.i("PSTNCallManager", "handlePostCallMessage msgType = " + postCallMessage.getMsgType()
                + " transactionId = " + postCallMessage.getTransactionId());
        if (null == currentCall) {
            TZLog.e("PSTNCallManager", "handlePostCallMessage current pstn call object is null");
            return;
        }
        // A message for another transaction is dropped, so late messages from an earlier call
        // cannot reach the current one.
        if (currentCall.getTransactionId() != postCallMessage.getTransactionId()) {
            TZLog.e("PSTNCallManager", "handlePostCallMessage transactionId not equal");
            return;
        }

        // Treats the current call as a PSTNCallPostCall. Each of the four known message types goes
        // to one handler, and only 581 is cast to its record-end subtype. Any other type is logged
        // as unknown.
        PSTNCallPostCall postCall = ((PSTNCallPostCall) currentCall);
        if (postCallMessage.getMsgType() == 587) {
            postCall.handleRecordBeginNotifyMessage(postCallMessage);
        } else if (postCallMessage.getMsgType() == 581) {
            postCall.handleRecordEndNotifyMessage((DTPostCallRecordEndNotifyMessage) postCallMessage);
        } else if (postCallMessage.getMsgType() == 580) {
            postCall.handleReRecordRequestAckMessage(postCallMessage);
        } else if (postCallMessage.getMsgType() == 586) {
            postCall.handlePlayRequestAckMessage(postCallMessage);
        } else {
            DebugLogger.logBoolean("handlePostCallMessage can't go here", true);
            TZLog.e("PSTNCallManager", "handlePostCallMessage unknow message");
        }
    }

    /**
     * Only logs the warning; nothing reaches the call.
     */
    public final void handleBalanceWarning(DtPstnCallBalanceWarningMessage message) {
        TZLog.i("PSTNCallManager",
                "handlePstnCallBalanceWarningMessage msg=" + message.toString());
    }

    /**
     * Stores the reported duration against the transaction id in the local database and syncs it
     * to other devices. It does not check currentCall, so it also applies to calls no longer
     * active.
     */
    public final void handleDurationNotify(DTPstnCallDurationNotifyMessage message) {
        TZLog.i("PSTNCallManager",
                "handlePstnCallDurationNotifyMessage transactionId = " + message.transactionId
                        + " duration = " + message.duration);

        String callSessionId = String.valueOf(message.transactionId);
        // The duration is multiplied by 1000 and stored as text, e.g. 42 becomes "42000".
        String duration = String.valueOf(message.duration * 1000);
        if (callSessionId != null && !"".equals(callSessionId)) {
            DatabaseHelper.getInstance().updatePstnCallDurationTime(callSessionId, duration);
            MultipleDeviceSyncManager.getInstance().syncPstnDurationTime(callSessionId, duration);
        }
    }

    /**
     * Passes an end message to the current call of any type once its transaction id matches.
     */
    public final void handleCallEnd(DtPstnCallEndMessage msg) {
        TZLog.d("PSTNCallManager", "handlePstnCallEndMessage msg " + msg.toString());
        if (null == currentCall) {
            TZLog.e("PSTNCallManager", "handlePstnCallEndMessage current pstn call object is null");
            return;
        }
        if (currentCall.getTransactionId() != msg.getTransactionId()) {
            TZLog.e("PSTNCallManager", "handlePstnCallEndMessage transactionId not equal");
            return;
        }

        currentCall.handlePstnCallEndMessage(msg);
    }

    /**
     * Passes the invite response to the current call of any type once its transaction id matches.
     */
    public final void handleInviteResponse(DtPstnCallRequestResponseMessage msg) {
        TZLog.i("PSTNCallManager",
                "handlePstnCallInviteRequestResponseMessage msg = " + msg.toString());
        if (null == currentCall) {
            TZLog.e("PSTNCallManager",
                    "handlePstnCallInviteRequestResponseMessage current pstn call object is null");
            return;
        }
        if (currentCall.getTransactionId() != msg.getTransactionId()) {
            TZLog.e("PSTNCallManager",
                    "handlePstnCallInviteRequestResponseMessage transactionId not equal");
            return;
        }

        currentCall.handlePstnCallRequestResponse(msg);
    }

    /**
     * Routes a PSTN message by its numeric type to a handler, casting it to the subtype that
     * handler expects. An unknown type is only logged. Post-call messages go through
     * handlePostCallMessage instead.
     */
    public void handlePstnMessage(DTMessage message) {
        if (message.getMsgType() == 513) {
            handleInviteResponse((DtPstnCallRequestResponseMessage) message);
        } else if (message.getMsgType() == 514) {

            handleCallResult((DtPstnCallResultMessage) message);
        } else if (message.getMsgType() == 515) {

            handleCallEnd((DtPstnCallEndMessage) message);
        } else if (message.getMsgType() == 520) {

            handleRingNotification((DtPstnCallRingNotificationMessage) message);
        } else if (message.getMsgType() == 516) {
            handleBalanceWarning((DtPstnCallBalanceWarningMessage) message);
        } else if (message.getMsgType() == 584) {
            handleSilenceMissedCall((DtSilenceMissedCallNotifyMessage) message);
        } else if (message.getMsgType() == 598) {
            handleDurationNotify((DTPstnCallDurationNotifyMessage) message);
        } else {
            TZLog.e("PSTNCallManager", "handlePstnCallMessage unknown type "
                    + message.getMsgType());
        }

    }

    /**
     * Results reach only an internet call. Other call types and other transactions are logged and
     * ignored.
     */
    public final void handleCallResult(DtPstnCallResultMessage msg) {
        TZLog.d("PSTNCallManager", "handlePstnCallResultMessage msg " + msg.toString());

        if (null == currentCall) {
            TZLog.e("PSTNCallManager", "handlePstnCallResultMessage current pstn call object is null");
            return;
        }
        if (currentCall.getCallType() != PSTNCallBase.PSTNCallType.INTERNET_CALL) {
            TZLog.d("PSTNCallManager", "Current call type is not internet call "
                    + currentCall.getCallType());
            return;
        }

        if (((PstnCall) currentCall).getTransactionId() != msg.getTransactionId()) {
            TZLog.e("PSTNCallManager", "handlePstnCallResultMessage transactionId not equal");
            return;
        }

        ((PstnCall) currentCall).handlePstnCallResult(msg);
    }

    /**
     * Uses the same guard as handleCallResult: a ring notification reaches only an internet call
     * with the matching transaction id.
     */
    public final void handleRingNotification(DtPstnCallRingNotificationMessage msg) {
        TZLog.d("PSTNCallManager", "handlePstnCallRingNotificaitonMessage msg " + msg.toString());

        if (null == currentCall) {
            TZLog.e("PSTNCallManager",
                    "handlePstnCallRingNotificaitonMessage current pstn call object is null");
            return;
        }
        if (currentCall.getCallType() != PSTNCallBase.PSTNCallType.INTERNET_CALL) {
            TZLog.d("PSTNCallManager", "Current call type is not internet call "
                    + currentCall.getCallType());
            return;
        }

        if (((PstnCall) currentCall).getTransactionId() != msg.getTransactionId()) {
            TZLog.e("PSTNCallManager",
                    "handlePstnCallRingNotificaitonMessage transactionId not equal");
            return;
        }

        ((PstnCall) currentCall).handleRingNotification(msg);
    }

    /**
     * Records a missed call once per message. The async lookup first checks the handled-messages
     * table, and only an unhandled message is marked handled and turned into a history entry.
     */
    public final void handleSilenceMissedCall(final DtSilenceMissedCallNotifyMessage msg) {
        HandledMessagesTable.queryMessageIsHandledAsync(msg, new HandledMessagesTable.QueryCallback() {
            @Override
            public void onResult(boolean ret) {
                TZLog.d("PSTNCallManager", "onMessageQueryed handled = " + ret);
                if (ret) {
                    return;
                }

                // Marking the message as handled lets a later copy of it get ret true and return
                // early, so the record is not duplicated.
                HandledMessagesTable.insertMessageAsync(msg);

                // The record has type 4, CALL_MISSED motion, and start and end times both set to
                // now. The caller's number is stored as the call id, the target number as the
                // destination and the message id as the session id.
                CallRecord record = new CallRecord();
                record.setCallMotion(CallMotion.CALL_MISSED);
                Date date = new Date();
                record.setStartTime(date.getTime());
                record.setEndTime(date.getTime());
                record.setGroupCall(false);
                record.setCallType(4);

                TZLog.i("PSTNCallManager",
                        "handleSilenceMissedCallNotifyMessage caller phoneNumber = "
                                + msg.getCallerPhoneNumber()
                                + " targetPhoneNumber = " + msg.getGaldeRiaNumber()
                                + " reason = " + msg.getReason() + " msgId = " + msg.getMsgId());

                record.setCallId(msg.getCallerPhoneNumber());
                record.setToGaldeRiaNumber(msg.getGaldeRiaNumber());
                record.setCallSessionId(msg.getMsgId());
                CallHistoryManager.getInstance().saveRecord(record);

                // Reason 1 additionally triggers
                // UtilSecretary.postReceiveCallWhenBalanceNotEnoughSecretaryMessage.
                if (msg.getReason() == 1) {
                    UtilSecretary.postReceiveCallWhenBalanceNotEnoughSecretaryMessage();
                }

            }
        });
    }

    /**
     * A call counts as blocked only when there is a current activity and
     * DialogUtil.showKeypadVerifyDialog returns true for it. With no activity, the call is
     * allowed.
     */
    public boolean isCallBlocked() {
        DTActivity activity = DTApplication.getInstance().getDtActivity();
        if (activity == null) {
            return false;
        }
        if (DialogUtil.showKeypadVerifyDialog(activity)) {
            return true;
        }

        return false;
    }

    /**
     * Matches the response to the current call by comparing its command cookie with the call id.
     * Trace: a tag 1 request that fails with -2 is resent as tag 2, and the call is not told. If
     * the retry returns 0, the rate versions are checked, success is logged and the call gets the
     * response. If the retry fails again, there is no further retry: failure is logged and the
     * call gets the error.
     */
    public void onApplyPstnCallResponse(DTPstnCallRequestResponse response) {
        if (null == currentCall) {
            TZLog.e("PSTNCallManager", "onApplyPstnCallResponse pstn call object is null");
            return;
        }

        if (currentCall.getCallId() != response.getCommandCookie()) {
            TZLog.e("PSTNCallManager",
                    "onApplyPstnCallResponse the response's cookie is not equal to current pstn call");
            return;
        }
        if (response.getErrCode() == 0) {
            TZLog.i("PSTNCallManager", "onApplyPstnCallResponse callRateVersion = "
                    + response.callRateVer + " smsRateVer = " + response.smsRateVer);
            RateManager.getInstance().checkRateInfoVersion(response.callRateVer,
                    response.smsRateVer);

        } else if (response.getErrCode() == -2
                && response.getCommandTag() == 1) {
            TZLog.i("PSTNCallManager", "onApplyPstnCallResponse response error code = "
                    + response.getErrCode() + " retry from cloudfront");
            AnalyticsLogger.getInstance().logEventFull("cloud_front", "pstn_start_request", null,
                    0L);
            // Retry the same request through the cloud front route
            currentCall.getRequestCmd().setCommandTag(2);
            CommonHttpCallManager.sendRestCall(10,
                    currentCall.getRequestCmd());
            return;
        }

        // Tag 2 responses are the retries; their outcome is counted as success or failure before
        // the call sees it.
        if (response.getCommandTag() == 2) {
            if (response.getErrCode() == 0) {
                AnalyticsLogger.getInstance().logEventFull("cloud_front", "pstn_request_success",
                        null, 0L);
            } else {
                AnalyticsLogger.getInstance().logEventFull("cloud_front", "pstn_request_failed",
                        null, 0L);
            }
        }

        currentCall.onApplyPstnCallResponse(response);
    }

    /**
     * @param callbackNumber the callbackNumber to set
     */
    public void setCallbackNumber(String callbackNumber) {
        this.callbackNumber = callbackNumber;
    }

    public void setCallerNumber(String callerNumber) {
        this.callerNumber = callerNumber;
    }

    /**
     * @param lastCallData the lastCallData to set
     */
    public void setLastCallData(PgsRequest lastCallData) {
        this.lastCallData = lastCallData;
    }

    /**
     * Writes an outgoing history entry of type 3 with CALL_OUT motion, start and end both set to
     * now, and the number as the call id. The destination gets displayName only when it equals the
     * app's VoIP number or last message; a null or any other name is replaced by the group name.
     * The session id is the current time in milliseconds as text.
     */
    public static void saveCallRecord(String wholePhoneNumber, String displayName) {
        CallRecord record = new CallRecord();
        record.setCallType(3);
        record.setCallMotion(CallMotion.CALL_OUT);
        Date date = new Date();
        record.setStartTime(date.getTime());
        record.setEndTime(date.getTime());
        record.setGroupCall(false);
        record.setCallId(wholePhoneNumber);

        if (displayName == null) {
            record.setToGaldeRiaNumber(AppInfo.getInstance().getGroupName());
        } else if (displayName.equals(AppInfo.getInstance().getVoipNumber())
                || displayName.equals(AppInfo.getInstance().getLastMessage())) {
            record.setToGaldeRiaNumber(displayName);
        } else {
            record.setToGaldeRiaNumber(AppInfo.getInstance().getGroupName());
        }

        record.setCallSessionId(String.valueOf(System.currentTimeMillis()));
        CallHistoryManager.getInstance().saveRecord(record);
    }

    /**
     * Reports whether a callback call succeeded.
     */
    public interface ResultCallback {
        void onResult(boolean success);
    }
}
