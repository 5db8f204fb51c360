/*
 * Runs one outgoing PSTN call up to the PGS request. startPstnCall normalizes the dialed number.
 * Once logged in, or after a connected broadcast arrives within 30 seconds, applyPstnCall2 sends
 * the apply command and sets state PSTN_CALL_GETTING_PGS_INFO_FROM_GLOBAL. onApplyPstnCallResponse
 * accepts replies only in that state, stores a successful one in pstnCallData and may pause on an
 * antispam dialog. continueOnApplyResponse then either converts to a free call or sends to the
 * first PGS under a 10-second timer that falls back through tryNextPgs. End messages and errors
 * become dialogs, shown at once or queued, plus subclass finishCall codes.
 */
package me.elrania.app.im.call;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import app.analytics.AnalyticsLogger;
import app.call.CallManager;
import app.call.CallRateInfo;
import app.call.HttpStatusUtil;
import app.call.PhoneNumberInfo;
import app.call.PstnCallManager;
import app.call.RateManager;
import app.core.AppInfo;
import app.core.MultiRatesDialogConfigManager;
import app.core.MultiRatesRateLevelAreaManager;
import app.core.PhoneNumberInfoManager;
import app.core.UserSettingManager;
import dialog.action.DialogAction;
import dialog.action.DialogActionQueue;
import app.dialog2.CreditDialogUtil;
import app.dialog2.CustomDialog;
import app.telos.galderia.GaldeRiaHelper;
import app.galderia.GaldeRiaJson;
import app.galderia.GaldeRiaNumberManager;
import app.resources.StringIds;
import app.util.BroadcastActions;
import app.util.CallRatesUtil;
import app.util.CountryCodes;
import app.util.DebugLogger;
import app.util.DialogUtil;
import app.util.InputValidator;
import app.util.ToolsForEmail;
import app.util.VariousStatusPrefs;

import java.util.ArrayList;

import me.elrania.app.im.activity.CallActivity;
import me.elrania.app.im.activity.DTActivity;
import me.elrania.app.im.datatype.DTPstnCallRequestCmd;
import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.manager.AppConnectionManager;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.DTSystemContext;
import me.elrania.app.im.util.DTTimer;
import me.elrania.app.im.util.DtUtil;
import me.syvovik.app.im.datatype.DTPstnCallRequestResponse;
import me.syvovik.app.im.datatype.PGSInfo;
import me.elrania.app.im.datatype.GaldeRiaItemOfMine;
import me.syvovik.app.im.datatype.PstnPhoneNumber;
import me.syvovik.app.im.datatype.message.DtPstnCallEndMessage;
import me.syvovik.app.im.datatype.message.DtPstnCallRequestMessage;
import me.syvovik.app.im.datatype.message.DtPstnCallRequestResponseMessage;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply createRequestCmd, finishCall and handlePstnCallRequestResponse. The number
 * normalization, apply, PGS failover and error dialogs are shared here.
 */
public abstract class PSTNCallBase {
    public PSTNCallType callType;
    /**
     * Set only from an apply reply whose error code is 0. It is then read for the transaction id,
     * security token, balance and PGS list, and tryNextPgs and continueOnApplyResponse shrink that
     * list from the front.
     */
    public DTPstnCallRequestResponse pstnCallData;
    public long lastTransactionId;
    public PstnPhoneNumber phoneNumber;
    public ContactListItemModel contact;
    /**
     * Keeps the number exactly as given to the constructor, while fullPhoneNumber is rewritten by
     * startPstnCall. createCallerNumber passes this raw value to CallUtil.
     */
    public String originalPhoneNumber;
    public String callerNumber;
    /**
     * Raw input until startPstnCall runs. After that it is the country code plus the national
     * part, with no '+', no '#' suffix and no unneeded leading zeros, e.g. "447946000000".
     */
    public String fullPhoneNumber;
    public int callId;
    public PSTNCallState callState = PSTNCallState.PSTN_CALL_INIT;
    public String dialedNumber;
    /**
     * Digits parsed in startPstnCall. isDuplicateCountryCode, createWrongNumberDialog and
     * createDuplicateCountryCodeDialog slice fullPhoneNumber by its length. The multi-rate paths
     * pass it to Integer.valueOf.
     */
    public String countryCode;
    /**
     * PGS the latest request went to. handlePstnCallEndMessage ignores end messages whose PGS user
     * id does not equal its agentId.
     */
    public PGSInfo currentPgs;
    /**
     * Event codes gathered during the call, duplicates kept, e.g. 80001 when the primary PGS times
     * out. getCallEventsJson serializes them.
     */
    public ArrayList<Integer> eventIds = new ArrayList<Integer>();
    /**
     * Timeout timer for the current PGS request. It is null when none is running, and
     * startPgsRequestTimer keeps at most one alive.
     */
    public DTTimer pgsRequestTimer;
    /**
     * True while the request goes to the first PGS of the reply. tryNextPgs clears it, which sets
     * the failover flag on later messages and switches timeout analytics to the backup label.
     */
    public boolean primaryPgs = true;
    /**
     * When set, createCallerNumber returns the anonymous marker and createPstnCallRequestMessage
     * adds the DTMF pattern to the extra info.
     */
    public boolean conference;
    public String dtmfPattern;
    /**
     * Parsed from the text after the last '#' of the dialed number. It stays unchanged when that
     * text is not an integer.
     */
    public int preferredId;
    /**
     * Copied from an apply reply only when its rateLevelCount is 2 or more.
     */
    public int rateLevelId = 0;
    public int rateLevelCount = 0;
    /**
     * Command most recently sent by applyPstnCall2. getRequestCmd reuses it, and a successful
     * apply reply clears it.
     */
    public DTPstnCallRequestCmd pendingRequestCmd = null;
    /**
     * Bound to the main looper, so receiver cleanup runs on the main thread whether the timer or
     * the broadcast triggers it.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Both the login timeout and the connected receiver post this task. The null check turns a
     * second run into a no-op.
     */
    public Runnable cleanupReceiverTask = new Runnable() {
        @Override
        public void run() {
            if (endCallReceiver != null) {
                DTApplication.getInstance().unregisterReceiver(endCallReceiver);
                endCallReceiver = null;
            }
        }
    };
    /**
     * Registered only while waitForLoginThenStart is waiting for ACTION_CONNECTED.
     */
    public BroadcastReceiver endCallReceiver = null;

    /**
     * Started by waitForLoginThenStart. If no connected broadcast stops it within 30 seconds, the
     * receiver is removed and the call finishes with reason 0.
     */
    public final DTTimer requestTimeoutTimer = new DTTimer(30 * 1000, false, new DTTimer.OnTimerListener() {
        @Override
        public void onTimer(DTTimer timer) {
            mainHandler.post(cleanupReceiverTask);
            finishCall(0);
        }
    });

    /**
     * Both number fields start from the raw input. startPstnCall must run before anything that
     * reads countryCode or expects the normalized fullPhoneNumber.
     */
    public PSTNCallBase(ContactListItemModel contact, String phoneNumber) {
        this.contact = contact;
        this.fullPhoneNumber = phoneNumber;
        this.originalPhoneNumber = phoneNumber;
    }

    public PSTNCallType getCallType() {
        return callType;
    }

    /**
     * Splits a "destCode|rest" string: "44|7946000000" gives destCode "44", remainNum "7946000000"
     * and fullNumber "447946000000", with countryCode looked up from the full number. Returns null
     * for null, empty, the anonymous marker, text without '|', or text like "44|". For "44|",
     * String.split drops the trailing empty part and leaves one element.
     */
    public PstnPhoneNumber parsePhoneNumber(String rawNumber) {
        PstnPhoneNumber phoneNumber = new PstnPhoneNumber();
        // The null test comes last, but the two equals calls on literals cannot throw for null, so
        // null input still returns null here.
        if ("9|9999999999".equals(rawNumber) ||  "".equals(rawNumber) || rawNumber == null) {
            return null;
        }
        if (rawNumber.contains("|")) {
            String[] strings = rawNumber.split("\\|");
            if (strings != null && strings.length > 1) {
                phoneNumber.destCode = strings[0];
                phoneNumber.remainNum = strings[1];
                phoneNumber.fullNumber = strings[0]+strings[1];
                String country = DtUtil.getCountryCodeByPhoneNumber(phoneNumber.fullNumber);
                phoneNumber.countryCode = country;
            } else {
                TZLog.e("pstnCall", "getPstnPhoneNumberFromNumberString, param string is in wrong, can't retreive a length2 array");
                return null;
            }

        } else {
            TZLog.e("pstnCall", "getPstnPhoneNumberFromNumberString, param string is in wrong format");
            return null;
        }
        return phoneNumber;
    }

    /**
     * Returns 0 until a successful apply reply has been stored.
     */
    public long getTransactionId() {
        if (pstnCallData != null) {
            return pstnCallData.transactionId;
        }
        TZLog.e("PSTNCallBase", "pstnCallData is null");
        return 0;
    }

    public int getCallId() {
        return callId;
    }

    public PSTNCallState getCallState() {
        return callState;
    }

    public String getDialedNumber() {
        return dialedNumber;
    }

    public void handlePstnCallEndMessage(DtPstnCallEndMessage msg) {
        TZLog.i("PSTNCallBase", "handlePstnCallEndMessage msg=" + msg.toString() + " callState=" + getCallState());
        DebugLogger.logObject("currentPgs is null", currentPgs);
        // End messages are dropped before any PGS request has been sent, and when they come from a
        // PGS other than currentPgs. This way a late message from an abandoned PGS cannot end the
        // call.
        if (currentPgs == null) {
            TZLog.e("PSTNCallBase", "handlePstnCallEndMessage currentPgs is null");
            return;
        }
        if (!String.valueOf(msg.getPgsUserId()).equals(currentPgs.agentId)) {
            TZLog.e("PSTNCallBase", "handlePstnCallEndMessage pgsUser id is not equal from message");
            return;
        }
        AnalyticsLogger.getInstance().logEventWithDetails("pstn_call","pstn_call_end", msg.getReason() + "-" + msg.getSipErrorCode(), 0);
        // Among SIP error codes that HttpStatusUtil classes as failures, the doubled country code
        // is tested before 404 and 484. A number with a repeated code therefore gets the duplicate
        // dialog rather than the wrong-number dialog. Both branches finish with reason 0 and
        // return.
        if(HttpStatusUtil.isFailureStatus(msg.getSipErrorCode())) {
            TZLog.i("PSTNCallBase", " handlePstnCallEndMessage sipErrorCode = " + msg.getSipErrorCode());
            if(isDuplicateCountryCode()) {
                onErrorCode(addMsgTypeOffset(msg.getMsgType(), msg.getReason()));
                showDuplicateCountryCodeDialog();
                finishCall(0);
                return;
            }
            if (404 == msg.getSipErrorCode() || 484 == msg.getSipErrorCode()) {
                onErrorCode(addMsgTypeOffset(msg.getMsgType(), msg.getReason()));
                showWrongNumberDialog();
                finishCall(0);
                return;
            }
        }
        // Status 0 finishes quietly with reason 0. Any other status goes to endCallAndShowDialog,
        // which chooses the dialog and finish reason from the reason code. In every path
        // onErrorCode gets the reason offset by message type.
        if (msg.getSipStatusCode() == 0) {
            TZLog.i("PSTNCallBase", " handlePstnCallEndMessage SipStatusCode is 0 reasonCode:" + msg.getReason() + " sipErrorCode" + msg.getSipErrorCode());
            onErrorCode(addMsgTypeOffset(msg.getMsgType(), msg.getReason()));
            finishCall(0);
        } else {
            int reasonCode = msg.getReason();
            int sipErrorCode = msg.getSipErrorCode();
            TZLog.i("PSTNCallBase", " handlePstnCallEndMessage SipStatusCode is not 0 reasonCode:" + reasonCode + " sipErrorCode" + sipErrorCode);
            onErrorCode(addMsgTypeOffset(msg.getMsgType(), msg.getReason()));
            endCallAndShowDialog(fullPhoneNumber, msg.getSipStatusCode(),reasonCode, sipErrorCode);
        }
    }

    /**
     * Fired by pgsRequestTimer. Event 80001 is recorded only when the primary PGS timed out.
     * tryNextPgs sends to the next listed PGS and restarts the timer. When the list is empty or
     * that send fails, a failed dialog with code 9999 is queued, onErrorCode gets 9999 and the
     * call finishes with reason 0.
     */
    public final void handlePgsRequestTimeout() {
        TZLog.i("PSTNCallBase", "PstnCallRequestToPgs time out primaryPgs " + primaryPgs);
        if (primaryPgs) {
            addEventId(80001);
        }
        cancelPgsRequestTimer();
        if (primaryPgs) {
            AnalyticsLogger.getInstance().logEventWithDetails("pstn_call", "pstn_call_request_message_primary_result", "timeout", 0);
        } else {
            AnalyticsLogger.getInstance().logEventWithDetails("pstn_call", "pstn_call_request_message_backup_result", "timeout", 0);
        }
        if (!tryNextPgs()) {
            TZLog.e("PSTNCallBase", "handlePstnCallRequestToPgsTimeout pstn call timeout");
            showCallFailedDialogAsync(fullPhoneNumber, 9999, -1);
            onErrorCode(9999);
            finishCall(0);
        }
    }

    /**
     * True when the normalized number begins with the code twice. With countryCode "1",
     * "115551234567" starts with "11" and matches, while "15551234567" does not.
     */
    public boolean isDuplicateCountryCode() {
        return fullPhoneNumber.startsWith(countryCode + countryCode);
    }

    public boolean isPrimaryPgs() {
        return primaryPgs;
    }

    public boolean isConference() {
        return conference;
    }

    public void onApplyPstnCallResponse(final DTPstnCallRequestResponse response) {
        TZLog.i("PSTNCallBase", "onApplyPstnCallResponse response=" + response.toString());
        DebugLogger.logFlag("Current state " + getCallState().toString() + " != " + PSTNCallState.PSTN_CALL_GETTING_PGS_INFO_FROM_GLOBAL, getCallState() == PSTNCallState.PSTN_CALL_GETTING_PGS_INFO_FROM_GLOBAL);
        // Replies in any other state are ignored, so a reply that arrives before applyPstnCall2 or
        // after the call has moved past the apply step changes nothing.
        if (getCallState() != PSTNCallState.PSTN_CALL_GETTING_PGS_INFO_FROM_GLOBAL) {
            TZLog.e("PSTNCallBase", "Current state" + getCallState().toString() + " != " + PSTNCallState.PSTN_CALL_GETTING_PGS_INFO_FROM_GLOBAL);
            return;
        }
        AnalyticsLogger.getInstance().logEventWithDetails("pstn_call", "pstn_call_apply_response", "" + response.getErrCode(), 0);
        TZLog.i("PSTNCallBase", "ratelevel count is ----> " + response.rateLevelCount);
        // Rate level 1001 sets the in-app purchase ban flag and pushes the user setting once.
        // Later replies skip this because the flag already reads 1.
        if (response.rateLevelId == 1001) {
            if (VariousStatusPrefs.getBanInAppPurchase() != 1) {
                AnalyticsLogger.getInstance().logEventWithDetails("multi_rate", "call_ban_in_purchase", null, 0);
                VariousStatusPrefs.setBanInAppPurchase(1);
                UserSettingManager.getInstance().updateUserSetting(VariousStatusPrefs.isStandardCallQualityButtonStatus());
            }
        }

        // A count of 2 or more adds the country to the multi-rate areas, so applyPstnCall2 asks
        // for rate level 1001 or 1 on later calls there. A 420 reply at level 1001 also increments
        // the per-country failed-call count.
        if (response.rateLevelCount >= 2) {
            AnalyticsLogger.getInstance().logEventWithDetails("multi_rate", "response_is_multi", null, 0);
            rateLevelCount = response.rateLevelCount;
            rateLevelId = response.rateLevelId;
            if (!MultiRatesRateLevelAreaManager.getInstance().containsCountryCode(countryCode)) {
                MultiRatesRateLevelAreaManager.getInstance().addArea(countryCode);
            }
            if(response.getErrCode() == 420){
                if(response.rateLevelCount >= 2 && response.rateLevelId == 1001){
                    MultiRatesDialogConfigManager.getInstance().incrementCallFailedCount(Integer.valueOf(countryCode));
                    AnalyticsLogger.getInstance().logEventWithDetails("multi_rate", "response_420", null, 0);
                }
            }
        }
        /** anti spam**/
        if (response.getErrCode() == 0){
            // On success the pending command is cleared and this reply becomes pstnCallData, which
            // the PGS send path reads next.
            pendingRequestCmd = null;
            pstnCallData = response;
            lastTransactionId = response.transactionId;
            // When both antispam values are positive, the user has to pick in a dialog. The
            // 30-second timer finishes the call with reason 0 if no choice is made. Each choice
            // stops the timer first, so it cannot end a call that continued.
            if (response.antisapmWaitTime > 0 && response.antispamBlockTime > 0) {
                 final DTTimer antispamTimer = new DTTimer(30 * 1000, false, new DTTimer.OnTimerListener() {
                    @Override
                    public void onTimer(DTTimer timer) {
                        finishCall(0);
                    }
                });
                antispamTimer.startTimer();
                PstnCallManager.getInstance().showBalanceNotEnoughDialog(DTApplication.getInstance().getDtActivity(),
                        response.antisapmWaitTime, response.antispamBlockTime, new AntispamDialogCallback() {
                            @Override
                            public void onContinue() {
                                if (null != antispamTimer) {
                                    antispamTimer.stopTimer();
                                }
                                continueOnApplyResponse(response);
                                AnalyticsLogger.getInstance().logEventWithDetails("pstn_call", "pstn_call_antispam_dialog_continue", null, 0);
                            }

                            @Override
                            public void onWait() {
                                 if (null != antispamTimer) {
                                    antispamTimer.stopTimer();
                                }
                                finishCall(0);
                                AnalyticsLogger.getInstance().logEventWithDetails("pstn_call", "pstn_call_antispam_dialog_wait", null, 0);
                            }
                        });
            } else {
                continueOnApplyResponse(response);
            }
        } else {
            // Every failure ends in finishCall(3) and onErrorCode with the raw code, after at most
            // one dialog. 431 shows low balance and 4 shows the blocked-call action. 420 at
            // multi-rate level 1001, allowed for the country and with standard quality on, shows
            // call-again at the number's rate. Anything else shows the generic failed dialog,
            // which is skipped when there is no number.
            TZLog.w("PSTNCallBase", "PSTN call apply error, code is: " + response.getErrCode() + " reason:"+response.getReason());
            if(response.getErrCode() == 431){
                showLowBalanceDialog();
            }else if(response.getErrCode() == 4){
                DTActivity activity = DTApplication.getInstance().getDtActivity();
                // Routing used throughout: with no current activity, the app in the background or
                // a CallActivity in front, the action is queued in DialogActionQueue. Otherwise it
                // is shown on the current activity at once.
                if (activity == null || DTApplication.getInstance().isInBackground() || (activity!=null && activity instanceof CallActivity)){
                    DialogActionQueue.getInstance().enqueue(PstnCallManager.getInstance().createBlockedCallAction());
                }else {
                    PstnCallManager.getInstance().createBlockedCallAction().show(activity);
                }
            }else if (response.getErrCode() == 420
                    && response.rateLevelCount >= 2
                    && response.rateLevelId == 1001
                    && MultiRatesDialogConfigManager.getInstance().canShowCallFailedDialog(Integer.valueOf(countryCode)) && VariousStatusPrefs.isStandardCallQualityButtonStatus()) {
                    final CallRateInfo rateInfo = RateManager.getInstance().getCallRateOfPhoneNumber(fullPhoneNumber);
                    // Without a known rate for the number, no dialog appears and only an analytics
                    // event is logged.
                    if (rateInfo != null) {
                        TZLog.i("PSTNCallBase", "callrate is --->: " + rateInfo.getRate());
                        DTActivity activity = DTApplication.getInstance().getDtActivity();
                        if (activity == null || DTApplication.getInstance().isInBackground() || (activity!=null && activity instanceof CallActivity)){
                            DialogActionQueue.getInstance().enqueue(new DialogAction(){
                                @Override
                                public void show(Activity activity) {
                                    DialogUtil.showMultiRatesCallAgainDialog(DTApplication.getInstance().getDtActivity(), CallRatesUtil.formatUnits(rateInfo.getRate()));
                                }
                            });
                        }else {
                            DialogUtil.showMultiRatesCallAgainDialog(DTApplication.getInstance().getDtActivity(), CallRatesUtil.formatUnits(rateInfo.getRate()));
                        }
                    } else {
                        AnalyticsLogger.getInstance().logEventWithDetails("multi_rate", "rate is null", null, 0);
                    }
            } else {
                if (fullPhoneNumber != null && !fullPhoneNumber.isEmpty()) {
                    final DTActivity activity = DTApplication.getInstance().getDtActivity();
                    if (activity == null || DTApplication.getInstance().isInBackground() || (activity!=null && activity instanceof CallActivity)){
                        DialogAction dialogAction = new DialogAction(){
                            @Override
                            public void show(Activity activity) {
                                showCallFailedDialog(fullPhoneNumber, response.getErrCode(), -1, activity);
                            }
                        };
                        DialogActionQueue.getInstance().enqueue(dialogAction);
                    }else {
                        showCallFailedDialog(fullPhoneNumber, response.getErrCode(), -1, DTApplication.getInstance().getDtActivity());
                    }
                } else {
                    TZLog.e("PSTNCallBase", "onApplyPstnCallResponse calling phoneNumber is empty");
                }
            }
            finishCall(3);
            onErrorCode(response.getErrCode());
        }
    }
    /**
     * Sends only when a stored reply has a positive transaction id and the PGS has a non-empty
     * agentId. Otherwise it returns false and leaves the state untouched. On success the state
     * becomes PSTN_CAlL_REQUEST_TO_PGS. Callers start the timeout timer themselves.
     */
    public final boolean sendPstnCallRequestToPgs(PGSInfo pgs) {
        if (pstnCallData == null) {
            return false;
        }
        if (pstnCallData.transactionId <= 0 || pgs.agentId == null || pgs.agentId.isEmpty()) {
            return false;
        }

        DtPstnCallRequestMessage pstnCallRequestMessage = createPstnCallRequestMessage(pgs);
        TpClient.getInstance().sendMessage(pstnCallRequestMessage);
        setCallState(PSTNCallState.PSTN_CAlL_REQUEST_TO_PGS);
        TZLog.i("PSTNCallBase", "sendPstnCallRequestMessageToPgs msg=" + pstnCallRequestMessage.toString());
        return true;
    }

    /**
     * Receives the PGS answer to the request. Nothing in this class cancels pgsRequestTimer on
     * that answer: only startPgsRequestTimer, cleanUpCall and the timeout path do.
     */
    public abstract void handlePstnCallRequestResponse(DtPstnCallRequestResponseMessage msg);

    public void setCallId(int callId) {
        this.callId = callId;
    }

    public void setCallState(PSTNCallState callState) {
        this.callState = callState;
    }

    /**
     * Empty and overridable. It receives raw apply error codes, 9999 when every PGS timed out, or
     * end-message reasons shifted by addMsgTypeOffset.
     */
    public void onErrorCode(int errCode) {
    }

    /**
     * Used for apply error 431. The action is built first so the same object can be queued or
     * shown right away.
     */
    public void showLowBalanceDialog() {
        DialogAction dialogAction = new DialogAction(){
            @Override
            public void show(Activity activity) {
                        GaldeRiaHelper.createLowBalanceDialog(activity, activity.getString(StringIds.keypad_low_balance_dialog_content));
            }
        };
        DTActivity activity = DTApplication.getInstance().getDtActivity();
        if (activity == null || DTApplication.getInstance().isInBackground() || (activity!=null && activity instanceof CallActivity)){
            DialogActionQueue.getInstance().enqueue(dialogAction);
        }else {
            dialogAction.show(activity);
        }
    }

    /**
     * Builds a new dialog action in whichever branch runs. It needs fullPhoneNumber and
     * countryCode from startPstnCall.
     */
    public void showDuplicateCountryCodeDialog() {
        DTActivity activity = DTApplication.getInstance().getDtActivity();
        if (activity == null || DTApplication.getInstance().isInBackground() || (activity!=null && activity instanceof CallActivity)) {
            DialogActionQueue.getInstance().enqueue(createDuplicateCountryCodeDialog());
        } else {
            createDuplicateCountryCodeDialog().show(activity);
        }
    }

    /**
     * Always queues, whatever activity is in front, and the queued action receives its activity
     * only when it is shown.
     */
    public void showCallFailedDialogAsync(final String numberString, final int errorCode, final int sipErrorCode) {
        DialogAction dialogAction = new DialogAction() {
            @Override
            public void show(Activity activity) {
                showCallFailedDialog(numberString, errorCode, sipErrorCode, activity);
            }
        };
        DialogActionQueue.getInstance().enqueue(dialogAction);
    }

    /**
     * Same queue-only behaviour as showCallFailedDialogAsync, but for the reason-code texts of
     * showCallFailedDialogNew.
     */
    public void showCallFailedDialogNewAsync(final String numberString, final int reasonCode, final int sipErrorCode){
        DialogAction dialogAction = new DialogAction(){
                @Override
                public void show(Activity activity) {
                    showCallFailedDialogNew(numberString, reasonCode, sipErrorCode, activity);
                }
        };
        DialogActionQueue.getInstance().enqueue(dialogAction);
    }

    /**
     * The text is fixed at creation: countryCode "44" and fullPhoneNumber "447946000000" give
     * "(+44 7946000000)". Later changes to the fields do not alter a queued dialog.
     */
    public final DialogAction createWrongNumberDialog() {
        final String number = fullPhoneNumber.substring(countryCode.length());
        final String phoneNumber = "(+" + countryCode + " " + number + ")";
        DialogAction dialog = new DialogAction() {
            @Override
            public void show(Activity activity) {
                CustomDialog.createWithNoteAndPrimaryButton(
                    activity,
                    activity.getString(StringIds.keypad_wrong_number_dialog_title),
                    activity.getString(StringIds.pstn_call_wrong_phone_number, phoneNumber),
                    null,
                    activity.getString(StringIds.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int typ) {
                            dialogInterface.dismiss();
                        }
                    }
                );
            }
        };
        return dialog;
    }

    /**
     * ACTION_PSTN_CALL_DIALOG is broadcast whether the dialog was queued or shown.
     */
    public void showWrongNumberDialog() {
        DialogAction dialogAction = createWrongNumberDialog();
        DTActivity dtActivity = DTApplication.getInstance().getDtActivity();
        if(dtActivity == null || DTApplication.getInstance().isInBackground() || (dtActivity!=null && dtActivity instanceof CallActivity)){
            DialogActionQueue.getInstance().enqueue(dialogAction);
        }else {
            dialogAction.show(dtActivity);
        }
        DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.ACTION_PSTN_CALL_DIALOG));
    }

    /**
     * Returns true once the apply was sent or the login wait began, which says nothing about the
     * call connecting. It returns false in three cases. When AppInfo reports registered, the
     * callback detail dialog is shown instead. Numbers under three digits go to dialNumber, and so
     * do numbers with no detected country code.
     */
    public boolean startPstnCall() {
        if (AppInfo.getInstance().getRegistered()) {
            DTActivity activity = DTApplication.getInstance().getDtActivity();
            if (activity == null) {
                return false;
            }
            activity.cancelPendingDialog();
            DialogUtil.showCallbackDetailDialog(activity);
            return false;
        }
        TZLog.i("PSTNCallBase", "start callId " + callId +" pstnCallType = " + getCallType());

        String phoneNumber = fullPhoneNumber;
        // Only the last '#' splits: "447946000000#2" leaves "447946000000" and sets preferredId 2.
        int index = phoneNumber.lastIndexOf('#');
        if (index != -1) {
            phoneNumber = fullPhoneNumber.substring(0, index);
            String id = fullPhoneNumber.substring(index + 1);
            try {
                preferredId = Integer.valueOf(id);
            } catch (NumberFormatException e) {
                TZLog.e("PSTNCallBase", "Converrt preferedId=" + id + " to int exception");
            }
        }
        TZLog.d("PSTNCallBase", "pureNumber " + phoneNumber + " preferedId 0");

        // At most one '+' and then one '0' are removed: "+0447946000000" becomes "447946000000",
        // while "00447946000000" keeps one leading zero.
        if (phoneNumber.startsWith("+")) {
            phoneNumber = phoneNumber.substring(1);
        }

        if (phoneNumber.startsWith("0")) {
            phoneNumber = phoneNumber.substring(1);
        }
        // Example: "+12" becomes "12", which has fewer than three digits and is handed to
        // dialNumber without applying.
        if (phoneNumber.length() < 3) {
            PstnCallManager.getInstance().dialNumber(phoneNumber);
            return false;
        }
        String countryCode = DtUtil.getCountryCodeByPhoneNumber(phoneNumber);
        TZLog.d("PSTNCallBase", "country code parsed : " + countryCode);
        if (countryCode.isEmpty()) {
            TZLog.e("PSTNCallBase", "country code is empty does not support this phone number " + phoneNumber);
            DebugLogger.logFlag("country code is empty does not support this phone number " + phoneNumber, false);
            // This branch hands dialNumber the unmodified input, '+' and '#' suffix included,
            // unlike the short-number branch.
            PstnCallManager.getInstance().dialNumber(fullPhoneNumber);
            return false;
        }

        String phoneNumberWithoutContryCode = phoneNumber.substring(countryCode.length());
        TZLog.d("PhoneNumberInfoManager", "PSTNCallBase start country code parsed : " + countryCode + " phoneNumberWithoutContryCode:" + phoneNumberWithoutContryCode);
        // Zeros after the country code are logged, then removed unless PhoneNumberInfoManager says
        // the number needs them. The regex leaves at least one digit: "00123" becomes "123" and
        // "000" becomes "0".
        if (phoneNumberWithoutContryCode.startsWith("0")) {
            AnalyticsLogger.getInstance().logEventFull("pstn_call_phonenumber", "pstn_call_phonenumber_startwith_0", phoneNumber, 0);
        }
        if(phoneNumberWithoutContryCode.startsWith("0")) {
            if(!PhoneNumberInfoManager.getInstance().isNeedZero(countryCode, phoneNumberWithoutContryCode)) {
                phoneNumberWithoutContryCode = phoneNumberWithoutContryCode.replaceAll("^0+(?!$)", "");
            }
        }

        // From here on fullPhoneNumber and countryCode hold the normalized values that the
        // dialogs, rate lookup and apply step read.
        fullPhoneNumber = countryCode + phoneNumberWithoutContryCode;
        setCountryCode(countryCode);
        TZLog.d("PSTNCallBase", "Phone number " + fullPhoneNumber);

        // Callee description with destCode equal to the country code and phoneType 1.
        this.phoneNumber = new PstnPhoneNumber();
        this.phoneNumber.countryCode = countryCode;
        this.phoneNumber.destCode = countryCode;
        String remainNum = fullPhoneNumber.substring(countryCode.length());
        this.phoneNumber.remainNum = remainNum;
        this.phoneNumber.phoneType = 1;
        this.phoneNumber.fullNumber = fullPhoneNumber;
        AnalyticsLogger.getInstance().logEventWithDetails("pstn_call","start", null, 0);
        RateManager.getInstance().queryCallRateByNumberWithCallback(fullPhoneNumber, null);
        PhoneNumberInfo info = new PhoneNumberInfo(countryCode, phoneNumberWithoutContryCode, fullPhoneNumber);
        PstnCallManager.getInstance().setNumberInfo(info);

        // When logged in, the apply goes out now. Otherwise the connection state is logged and the
        // call waits up to 30 seconds for ACTION_CONNECTED.
        if (AppConnectionManager.getInstance().isLogined()) {
            applyPstnCall2();
        } else {
            if (AppConnectionManager.getInstance().isConnected()) {
                AnalyticsLogger.getInstance().logEventWithDetails("pstn_call", "notlogined", AppInfo.getInstance().getAccountId(), 0);
            } else {
                AnalyticsLogger.getInstance().logEventWithDetails("pstn_call", "notconnected", AppInfo.getInstance().getAccountId(), 0);
            }
            waitForLoginThenStart();
        }

        return true;
    }

    /**
     * Code 80002 also logs the session-creation-failed analytics event before being stored.
     */
    public void addEventId(int eventId) {
        TZLog.d("PSTNCallBase", "addEventId " + eventId);
        if (eventId == 80002) {
            AnalyticsLogger.getInstance().logEventWithDetails("pstn_call", "pstn_call_create_session_failed", null, 0);
        }
        eventIds.add(eventId);
    }

    /**
     * Takes the head of pstnCallData.pgsList, from which continueOnApplyResponse already removed
     * the primary. The entry is removed whether or not the send worked. With backups [B1, B2], the
     * first timeout sends to B1 leaving [B2], the second to B2 leaving [], and the third returns
     * false. Requires pstnCallData to be set.
     */
    public boolean tryNextPgs() {
        boolean sendSuccess = false;
        if (pstnCallData.pgsList.size() > 0) {
            currentPgs = pstnCallData.pgsList.get(0);
            TZLog.i("PSTNCallBase","try another pgs " + currentPgs.toString());
            primaryPgs = false;
            AnalyticsLogger.getInstance().logEventWithDetails("pstn_call", "pstn_call_request_message_backup", null, 0);
            if (sendPstnCallRequestToPgs(currentPgs)) {
                startPgsRequestTimer();
                sendSuccess = true;
            } else {
                TZLog.e("PSTNCallBase", "Fail to send pstn call request message");
                sendSuccess = false;
            }
            pstnCallData.pgsList.remove(0);
        }
        return sendSuccess;
    }

    /**
     * Only stops the PGS timer in this class.
     */
    public void cleanUpCall(int errCode) {
        TZLog.d("PSTNCallBase", "cleanUpCall errCode = " + errCode);
        cancelPgsRequestTimer();
    }

    /**
     * Runs after a successful apply, directly or from the antispam dialog's continue choice. It
     * returns early when pstnCallData is missing.
     */
    public final void continueOnApplyResponse(DTPstnCallRequestResponse response) {
        if (pstnCallData == null) {
            TZLog.e("PSTNCallBase", "continueOnApplyPstnCallResponse pstnCallData is null");
            return;
        }

        // Free calls are checked against the reply's filter settings. Bits 1 or 2 block outright.
        // Bit 4 compares the digits-only caller with the block list, and with bit 8 as well, an
        // anonymous caller is blocked. Example: setting 12 with a conference caller gives
        // "99999999999", which is blocked.
        if (response.usingFreeCall > 0) {
            TZLog.i("PSTNCallBase", "response isUsingFreeCall is true");
            boolean isBlock = false;
            String filterSettings = response.filterSetting;
            GaldeRiaItemOfMine phoneItem = new GaldeRiaItemOfMine();
            if (filterSettings != null && !filterSettings.isEmpty()) {
                GaldeRiaJson.parseFilterSetting(filterSettings, phoneItem);
            }

            int callBlockSetting = phoneItem.getCallBlockSetting();
            ArrayList<String> blockNumberList = phoneItem.getBlockNumberList();
            if (((callBlockSetting & 1) != 0)
                    || ((callBlockSetting & 2) != 0)) {
                isBlock = true;
            } else {
                if ((callBlockSetting & 4) != 0) {
                    String callerNumber = createCallerNumber();
                    if ( callerNumber != null) {
                        if ("9|9999999999".equals(callerNumber)) {
                            callerNumber = "99999999999";
                        } else {
                            // Strips every non-digit: "44|7946000000" becomes "447946000000", the
                            // form the block list is compared with.
                            callerNumber = callerNumber.replaceAll("[^\\d]*", "");
                        }
                    }
                    if (blockNumberList != null) {
                        for (String number : blockNumberList) {
                            if (number.equals(callerNumber)) {
                                isBlock = true;
                            }
                        }
                    }
                    if ((callBlockSetting & 8) != 0) {
                        if (callerNumber.equals("99999999999")) {
                            isBlock = true;
                        }
                    }
                }
            }
            // When the call is not blocked, the PSTN flow ends with onCallEnded(0). If the current
            // DTCall is still CALLING, it becomes a type 3 call to the reply's owner user with the
            // caller number attached. No PGS is contacted. Blocked free calls fall through to the
            // PGS path.
            if (!isBlock) {
                PstnCallManager.getInstance().onCallEnded(0);
                DTCall call = CallManager.getInstance().getCurrentCall();
                if (call != null && call.getCallState() == DTCall.CallState.CALLING) {
                    String callerNumber = createCallerNumber();
                    if ( callerNumber != null) {
                        if ("9|9999999999".equals(callerNumber)) {
                            callerNumber = "99999999999";
                        } else {
                            callerNumber = callerNumber.replaceAll("[^\\d]*","");
                        }
                    }
                    call.setCallerPhoneNumber(callerNumber);
                    call.setCallType(3);
                    call.createCall(response.ownerUserId);
                }
                return;
            }
        }

        // The test reads response.pgsList but the code uses pstnCallData.pgsList. On both calls
        // from onApplyPstnCallResponse, pstnCallData was just set to this response. Entry 0 is the
        // primary and is removed after the attempt, leaving only backups for tryNextPgs. A failed
        // send finishes with 1 and an empty list with 2.
        if (response.pgsList != null && response.pgsList.size() > 0) {
            currentPgs = pstnCallData.pgsList.get(0);
            TZLog.i("PSTNCallBase", "Pgs count=" + response.pgsList.size() + " call invite to pgs " + currentPgs.agentId);
            AnalyticsLogger.getInstance().logEventWithDetails("pstn_call", "pstn_call_request_message_primarr", null, 0);
            primaryPgs = true;
            if (sendPstnCallRequestToPgs(currentPgs)) {
                startPgsRequestTimer();
            } else {
                TZLog.e("PSTNCallBase", "send pstnCallRequestMessage failed");
                finishCall(1);
            }
            pstnCallData.pgsList.remove(0);

        } else {
            TZLog.e("PSTNCallBase", "onApplyPstnCallResponse no pgs info returned transactionId=" + lastTransactionId);
            finishCall(2);
        }
    }

    /**
     * Used by applyPstnCall2 and getRequestCmd. A non-null callerPhoneNumber on the result is
     * passed to PstnCallManager.
     */
    public abstract DTPstnCallRequestCmd createRequestCmd();

    /**
     * Reason values passed from this class: 0 on timeouts, antispam wait, handled end messages and
     * end reasons of 100 or more. 1 on a failed primary send and 2 when no PGS is returned. 3 on
     * apply errors and on end reason 1 or any unlisted reason. End reasons 2, 10, 11 and 4 give 4,
     * 5, 6 and 7.
     */
    public abstract void finishCall(int reason);

    /**
     * Returns a caller id in "destCode|rest" form, the anonymous marker, or "". A conference
     * always gets the marker. A CallUtil number equal to "anonymous" gets the marker too, and any
     * other is split at its detected code: "447946000000" becomes "44|7946000000". With no number,
     * it tries the usable private number, then the VoIP number, then the primary private number.
     */
    public String createCallerNumber() {
        if (conference) {
            return "9|9999999999";
        }
        String number = CallUtil.resolveCallerNumber(callerNumber, contact, originalPhoneNumber);

        if (number != null && !number.isEmpty()) {
            if (number.equals("anonymous")) {
                number = "9|9999999999";
            } else {
                String destCode = DtUtil.getCountryCodeByPhoneNumber(number);
                String reaminNum = number.substring(destCode.length());
                number = destCode + "|" + reaminNum;
            }
        } else {
            number = "";
            /* private phone */
            if (GaldeRiaNumberManager.getInstance().hasAnyNumber()) {
                GaldeRiaItemOfMine phoneItem = GaldeRiaNumberManager.getInstance().getUsableNumber();
                if (phoneItem != null) {
                    String phoneNumber = phoneItem.getPhoneNumber();
                    String destCode = String.valueOf(phoneItem.getCountryCode());
                    String reaminNum = phoneNumber.substring(destCode.length());
                    number = destCode + "|" + reaminNum;
                    TZLog.d("PSTNCallBase", "createFormatedCallerNumberForIdentify private phone destCode = " + destCode + " reaminNum = " + reaminNum);
                }
            }
            /* main phone number */
            if ("".equals(number) && (AppInfo.getInstance().getVoipNumber() != null)
                    && !AppInfo.getInstance().getVoipNumber().isEmpty()) {

                String country = DtUtil.getCountryCodeByPhoneNumber(AppInfo.getInstance().getVoipNumber());
                number = country + "|" + AppInfo.getInstance().getVoipNumber().substring(country.length());
                TZLog.d("PSTNCallBase", "createFormatedCallerNumberForIdentify have a main phone number " + number);
            }

            // The primary private number is tried only when both the usable private number and the
            // VoIP number gave nothing.
            if ("".equals(number) && GaldeRiaNumberManager.getInstance().hasAnyNumber()) {
                GaldeRiaItemOfMine phoneItem = GaldeRiaNumberManager.getInstance().getPrimaryNumber();
                if (phoneItem != null) {
                    String phoneNumber = phoneItem.getPhoneNumber();
                    String destCode = String.valueOf(phoneItem.getCountryCode());
                    String reaminNum = phoneNumber.substring(destCode.length());
                    number = destCode + "|" + reaminNum;
                    TZLog.d("PSTNCallBase", "createFormatedCallerNumberForIdentify private phone destCode = " + destCode + " reaminNum = " + reaminNum);
                }
            }
        }
        return number;
    }

    /**
     * Strips the code once for number1 and twice for number2. With countryCode "44" and
     * fullPhoneNumber "44447946000000", number1 is "447946000000" and number2 is "7946000000". The
     * country name is looked up from the code as a short.
     */
    public final DialogAction createDuplicateCountryCodeDialog() {
        TZLog.d("PSTNCallBase", "createDuplicateCountryCodeDialog phone number " + fullPhoneNumber + " countryCode " + countryCode);
        String number1 = fullPhoneNumber.substring(countryCode.length());
        String number2 = number1.substring(countryCode.length());
        String code = countryCode;
        String countryName = CountryCodes.getCountryNameForCode(Integer.valueOf(code).shortValue());
        return new DuplicateCountryCodeDialog(this, code, countryName, number1, number2);
    }

    /**
     * Needs pstnCallData. An empty caller falls back to the anonymous marker, which sets source
     * country 9. Otherwise the source country comes from parsing the caller id, and when it is
     * still 0 afterwards the system country code is used.
     */
    public DtPstnCallRequestMessage createPstnCallRequestMessage(PGSInfo pgs) {
        DtPstnCallRequestMessage msg = new DtPstnCallRequestMessage();
        msg.setMsgId(TpClient.getInstance().allocMessageId() + "");
        msg.setSenderId(AppInfo.getInstance().getUserNumber());
        msg.setConversationUserId(pgs.agentId);
        msg.setGroupChat(false);
        msg.setCallType(2); //pstn call

        String number = createCallerNumber();
        if (number == null || "".equals(number)) {
            TZLog.i("PSTNCallBase", "createPstnCallRequestMessage caller number is empty set anonymouse caller number");
            number = "9|9999999999";
        }
        msg.setCallerPhoneNumber(number);
        if ("9|9999999999".equals(number)) {
            msg.setSourceCountryCode(9);
        } else {
            PstnPhoneNumber phoneNumber = parsePhoneNumber(number);
            if(phoneNumber != null) {
                try{
                    msg.setSourceCountryCode(Integer.parseInt(phoneNumber.countryCode));
                }catch(Throwable e) {
                    TZLog.e("PSTNCallBase", "getPstnPhoneNumberFromNumberString in createPstnCallRequestMessage errors!"+e.toString());
                }
            }

        }
        msg.setCallerUserId(AppInfo.getInstance().getUserNumberLong());
        msg.setTransactionId(pstnCallData.transactionId);
        msg.setSecurityToken(pstnCallData.securityToken);
        // Balance is scaled by 10000 and truncated by the long cast: 1.23456 becomes 12345.
        msg.setBalance((long) (pstnCallData.balance * 10000)); //*10000, convert to 4 decimal places
        msg.setTimeToNotifyCharge(pstnCallData.pgsCfgTimeToNotifyCharge);
        msg.setTimeToBalanceExhaust(pstnCallData.pgsCfgTimeToNotifyBalanceExhausted);
        // Codec 1 is requested only when the token type is greater than 1.
        if (AppInfo.getInstance().getTokenType() > 1) {
            msg.setElraniaCodec(1);
        } else {
            msg.setElraniaCodec(0);
        }

        // System country code 86 selects language id 1; every other value selects 0.
        short systemCountryCode = DTSystemContext.getCountryCode();
        if (systemCountryCode == 86) {
            msg.setLanguageId(1);
        } else {
            msg.setLanguageId(0);
        }
        if (msg.getSourceCountryCode() == 0) {
            msg.setSourceCountryCode(systemCountryCode);
        }
        // The callee comes from the first SIP provider. destCode "44" with remainNum "7946000000"
        // gives "44|7946000000", an empty remainder gives "44", and an empty destCode sends the
        // remainder alone. With no providers, neither the callee nor the target country is set.
        if (pgs.sipProviderList.size() > 0) {
            PstnPhoneNumber phoneNumber = pgs.sipProviderList.get(0).phoneNumber;
            String destCode = phoneNumber.destCode;
            if (destCode != null && !destCode.isEmpty()) {
                String remainNum = phoneNumber.remainNum;
                if (remainNum != null && !remainNum.isEmpty()) {
                    msg.setCalleePhoneNumber(destCode + "|" + phoneNumber.remainNum);
                } else {
                    msg.setCalleePhoneNumber(destCode);
                }
            } else {
                msg.setCalleePhoneNumber(phoneNumber.remainNum);
            }
            msg.setTargetContryCode(Integer.valueOf(phoneNumber.countryCode));
            msg.setSipProviderList(pgs.sipProviderList);
        }
        // Every message sent after tryNextPgs has run is marked as failover.
        if (!primaryPgs) {
            TZLog.d("PSTNCallBase"," is fail over pgs");
            msg.setFailoverPgsFlag();
        }
        msg.setZoneId(AppInfo.getInstance().getPendingTasks());

        // Extra info carries xip and isSimCallerID 0, plus dtmf for a conference. A JSONException
        // is only printed, so whatever was already put is still sent.
        JSONObject root = new JSONObject();
        try {
            root.put("xip", TpClient.getInstance().getXipAddress());
            root.put("isSimCallerID", 0);

            if (conference) {
                root.put("dtmf", DTApplication.getInstance().getString(StringIds.conference_call_dtmf_patten, dtmfPattern));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        msg.extraInfo = root.toString();
        TZLog.d("PSTNCallBase", "createPstnCallRequestMessage extra info " + msg.extraInfo);
        return msg;
    }

    /**
     * The old timer is cancelled first, so at most one 10-second PGS timeout exists and restarting
     * on a backup PGS replaces the primary's.
     */
    public final void startPgsRequestTimer() {
        cancelPgsRequestTimer();
        pgsRequestTimer = new DTTimer(10 * 1000, false, new DTTimer.OnTimerListener() {
            @Override
            public void onTimer(DTTimer timer) {
                handlePgsRequestTimeout();
            }
        });
        pgsRequestTimer.startTimer();
    }

    /**
     * No-op when no timer exists. Nulling the field lets startPgsRequestTimer and later calls see
     * that none is pending.
     */
    public void cancelPgsRequestTimer() {
        if (pgsRequestTimer != null) {
            pgsRequestTimer.stopTimer();
            pgsRequestTimer = null;
        }
    }

    /**
     * Maps the end reason to a dialog and a finish code. 100 or more finishes with 0 and no
     * dialog. 1 finishes with 3 and 2 with 4, neither with a dialog. 4 queues a dialog and
     * finishes with 7. 10 queues a dialog, broadcasts ACTION_PSTN_CALL_DIALOG and finishes with 5.
     * 11 finishes with 6, and any other reason queues a dialog and finishes with 3.
     */
    public void endCallAndShowDialog(String phone, int sipStatusCode, int reasonCode,int sipErrorCode ) {
        TZLog.i("PSTNCallBase", "doEndCallAndShowPSTNDialog: phoneNumber:" + phone + " sipStatusCode:" + sipStatusCode + " reasonCode:" + reasonCode +" sipErrorCode:"+sipErrorCode);

        if (reasonCode >= 100) {
            finishCall(0);
        } else if (reasonCode == 1) {
            finishCall(3);
        } else if (reasonCode == 4) {
            showCallFailedDialogNewAsync(fullPhoneNumber, reasonCode,sipErrorCode);
            finishCall(7);
        } else if (reasonCode == 2) {
            finishCall(4);
        } else if (reasonCode == 10) {
            showCallFailedDialogNewAsync(fullPhoneNumber, reasonCode, sipErrorCode);
            DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.ACTION_PSTN_CALL_DIALOG));
            finishCall(5);
        } else if (reasonCode == 11) {
            finishCall(6);
        } else {
            showCallFailedDialogNewAsync(fullPhoneNumber, reasonCode, sipErrorCode);
            finishCall(3);
        }
    }

    public final void showCallFailedDialog(final String phoneNumber, final int errorCode, final int sipErrorCode, final Activity activity) {
        TZLog.d("PSTNCallBase", "doShowPSTNCallFailedDialog, errorCode:" + errorCode + "; sipErrorCode:" + sipErrorCode);

        if (activity == null) {
            return;
        }

        // Code 481 shows the wrong-number dialog with the formatted number. Every other code shows
        // OK and Report buttons, where Report emails the number, error code and SIP error code.
        if(errorCode == 481){
            CreditDialogUtil.showWrongNumberDialog(activity, InputValidator.formatPhoneNumber(phoneNumber));
        } else {
            CustomDialog.createWithNoteAndTwoButtons(
                activity,
                activity.getResources().getString(StringIds.call_failed),
                activity.getResources().getString(StringIds.pstn_call_failed_content, phoneNumber, errorCode),
                null,
                activity.getResources().getString(StringIds.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int typ) {
                        dialogInterface.dismiss();
                    }
                },
                activity.getResources().getString(StringIds.report),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int typ) {
                        dialogInterface.dismiss();
                        ToolsForEmail.sendNoSipEmail(activity, phoneNumber, errorCode, sipErrorCode);
                    }
                }
            );
        }
    }

    public final void showCallFailedDialogNew(String phoneNumber,int reasonCode ,int sipErrorCode, final Activity activity) {
        TZLog.i("PSTNCallBase", "doShowPSTNCallFailedDialogNew reasonErrorCode:" + reasonCode +" sipErrorCode:"+sipErrorCode);
        if (activity == null) {
            return;
        }

        // Reasons above 99 show nothing. endCallAndShowDialog likewise finishes silently for
        // reasons of 100 or more.
        if(reasonCode > 99){
            return;
        }

        String disPlayNum = DtUtil.getFormatedPhoneNumber(phoneNumber);
        String temp;
        // Reason 1 with SIP error 486 uses the busy text; any other SIP error under reason 1 uses
        // the unreachable text with the formatted number.
        if(reasonCode == 1){
            if(sipErrorCode == 486){
                temp = activity.getResources().getString(StringIds.call_failed_calling_busy);
            }else {
                temp = activity.getResources().getString(StringIds.call_failed_sip_failed_cannot_reach, disPlayNum);
            }
        }else if(reasonCode == 2){
            temp = activity.getResources().getString(StringIds.call_failed_calling_busy);
        }else if(reasonCode == 4){
            temp = activity.getResources().getString(StringIds.call_failed_balance_not_enough);
        }else if(reasonCode == 11){
            temp = activity.getResources().getString(StringIds.call_failed_calling_not_answer);
        }else if(reasonCode == 10){
            temp = activity.getResources().getString(StringIds.call_failed_invalid_number);
        }else{  //other reason code
            temp = activity.getResources().getString(StringIds.call_failed_other, disPlayNum);
        }
        CustomDialog.createWithNoteAndPrimaryButton(
            activity,
            activity.getResources().getString(StringIds.call_failed),
            temp,
            null,
            activity.getResources().getString(StringIds.ok),
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int typ) {
                    dialogInterface.dismiss();
                }
            }
        );
    }

    public boolean waitForLoginThenStart() {
        // The timer starts before the receiver exists. If it fires first, the posted cleanup
        // removes the receiver and the call finishes with reason 0.
        requestTimeoutTimer.startTimer();
        // Any earlier receiver is unregistered so at most one is registered, and a repeated wait
        // cannot apply twice from stale receivers.
        if (endCallReceiver != null) {
            DTApplication.getInstance().unregisterReceiver(endCallReceiver);
            endCallReceiver = null;
        }
        endCallReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The receiver stops the timeout, applies, then posts the unregister to the main
                // handler instead of unregistering inside onReceive.
                if (intent.getAction().equals(BroadcastActions.ACTION_CONNECTED)) {
                    requestTimeoutTimer.stopTimer();

                    applyPstnCall2();

                    mainHandler.post(cleanupReceiverTask);
                }
            }
        };

        DTApplication.getInstance().registerReceiver(endCallReceiver, new IntentFilter(BroadcastActions.ACTION_CONNECTED));

        return true;
    }

    public boolean applyPstnCall2() {
        DTPstnCallRequestCmd requestCmd = createRequestCmd();
        requestCmd.networkId = TpClient.getInstance().getNetworkID();
        if (requestCmd.callerPhoneNumber != null) {
            PstnCallManager.getInstance().setCallerNumber(requestCmd.callerPhoneNumber.fullNumber);
        }
        TZLog.i("PSTNCallBase", " start Pstn call requestCmd = " + requestCmd.toString());
        // add the client user type
        if (AppInfo.getInstance().hasNewerElraniaId()) {
            // Client user type is 2 for a newer id and 1 otherwise; it also gates the multi-rate
            // choice below.
            requestCmd.clientUserType = 2;
        } else {
            requestCmd.clientUserType = 1;
        }
        // set default ratelevelId value
        requestCmd.rateLevelId = 0;
        // Rate level stays 0 unless the country is a multi-rate area and the id is newer. Then the
        // standard-quality setting picks 1001 when on and 1 when off.
        if (MultiRatesRateLevelAreaManager.getInstance().containsCountryCode(countryCode) && AppInfo.getInstance().hasNewerElraniaId()) {
            if (VariousStatusPrefs.isStandardCallQualityButtonStatus()) {
                requestCmd.rateLevelId = 1001;
            } else {
                requestCmd.rateLevelId = 1;
            }
        }
        TZLog.i("PSTNCallBase", "doStartCall counstryCode:" + countryCode + " isSupportMultiRates:" + MultiRatesRateLevelAreaManager.getInstance().containsCountryCode(countryCode)
                 + " standardCallQualityStatus:" + VariousStatusPrefs.isStandardCallQualityButtonStatus() + " ratelevelId:" + requestCmd.rateLevelId + " usertype: " + requestCmd.clientUserType);
        AnalyticsLogger.getInstance().logEventWithDetails("pstn_call", "pstn_call_apply", AppInfo.getInstance().getAccountId(), 0);
        // The command is stored before sending so getRequestCmd returns the same one. The state is
        // set after the send, and onApplyPstnCallResponse rejects replies in any other state.
        pendingRequestCmd = requestCmd;
        if (requestCmd.clientUserType == 2
                && requestCmd.rateLevelId == 1) {
            AnalyticsLogger.getInstance().logEventWithDetails("multi_rate", "make_pstn_call", null, 0);
        }
        TpClient.getInstance().applyPstnCall(requestCmd);
        setCallState(PSTNCallState.PSTN_CALL_GETTING_PGS_INFO_FROM_GLOBAL);
        return true;
    }

    /**
     * Reuses the pending command when present. Otherwise it builds a fresh one with only the
     * network id set, without the user type or rate level applyPstnCall2 adds.
     */
    public DTPstnCallRequestCmd getRequestCmd() {
        DTPstnCallRequestCmd requestCmd = this.pendingRequestCmd;
        if (requestCmd == null) {
            requestCmd = createRequestCmd();
            requestCmd.networkId = TpClient.getInstance().getNetworkID();
        }
        if (requestCmd.callerPhoneNumber != null) {
            PstnCallManager.getInstance().setCallerNumber(requestCmd.callerPhoneNumber.fullNumber);
        }
        TZLog.i("PSTNCallBase", "start Pstn call requestCmd = " + requestCmd.toString());
        return requestCmd;
    }

    /**
     * With events 80001 and 80002 this gives {"callEvent":[80001,80002]}. With none it gives "{}",
     * and any exception is swallowed, leaving what was already put.
     */
    public String getCallEventsJson() {
        JSONObject root = new JSONObject();
        try {
            if (eventIds.size() > 0) {
                JSONArray array = new JSONArray();
                for (Integer eventid : eventIds) {
                    array.put(eventid.intValue());
                }
                root.put("callEvent", array);
            }
        } catch (Exception e) {
        }
        return root.toString();
    }

    public String getCountryCode() {
        return countryCode;
    }
    public void setCallerNumber(String callerNumber) {
        this.callerNumber = callerNumber;
    }
    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setDtmfPattern(String dmtfPattern) {
        this.dtmfPattern = dmtfPattern;
    }

    public void setCallType(PSTNCallType type) {
        this.callType = type;
    }

    public void setDialedNumber(String dialedNumber) {
        this.dialedNumber = dialedNumber;
    }

    public void setConference(boolean conference) {
        this.conference = conference;
    }
    public String getDtmfPattern() {
        return dtmfPattern;
    }

    /**
     * Adds an offset to the reason code depending on the type of the end message.
     */
    public int addMsgTypeOffset(int msgType,int reason){
        // Example: msgType 514 with reason 3 gives 20003. Other message types return the reason
        // unchanged.
        int reasonErrorCode = reason;
        if(msgType == 512){
            reasonErrorCode += 10000;
        }else if(msgType == 514){
            reasonErrorCode += 20000;
        }else if (msgType == 515){
            reasonErrorCode += 30000;
        }
        return reasonErrorCode;
    }

    /**
     * onContinue resumes with continueOnApplyResponse and onWait finishes with reason 0. Each
     * first stops the 30-second antispam timer.
     */
    public interface AntispamDialogCallback {
        void onContinue();
        void onWait();
    }

    public enum PSTNCallType{
        INTERNET_CALL, CALLBACK_CALL, POST_CALL
    }

    /**
     * This class itself sets only PSTN_CALL_INIT, PSTN_CALL_GETTING_PGS_INFO_FROM_GLOBAL and
     * PSTN_CAlL_REQUEST_TO_PGS.
     */
    public enum PSTNCallState{
        PSTN_CALL_INIT, PSTN_CALL_GETTING_PGS_INFO_FROM_GLOBAL, PSTN_CAlL_REQUEST_TO_PGS, PSTN_CALL_WAITTING_FOR_CALL_RESULT_OR_RINGTONE,
        PSTN_CALL_GET_RINGTONE, PSTN_CALL_GET_RESULT, PSTN_CALL_END
    }
}
