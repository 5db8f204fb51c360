package app.call;

import app.core.AppInfo;
import app.analytics.AnalyticsLogger;
import app.call.recording.CallRecordingController;
import app.resources.RawResIds;
import app.resources.StringIds;
import app.util.AudioPlayerManager;
import app.util.DebugLogger;

import me.elrania.app.im.call.DTCall;
import me.elrania.app.im.call.PSTNCallBase;
import me.elrania.app.im.datatype.DTPSTNEndCallReportCmd;
import me.elrania.app.im.datatype.DTPstnCallRequestCmd;
import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.DTTimer;
import me.syvovik.app.im.datatype.PstnPhoneNumber;
import me.syvovik.app.im.datatype.message.DtPstnCallRequestResponseMessage;
import me.syvovik.app.im.datatype.message.DtPstnCallResultAckMessage;
import me.syvovik.app.im.datatype.message.DtPstnCallResultMessage;
import me.syvovik.app.im.datatype.message.DtPstnCallRingNotificationAckMessage;
import me.syvovik.app.im.datatype.message.DtPstnCallRingNotificationMessage;
import me.syvovik.app.im.log.TZLog;

/**
 * PSTN call over the internet: tracks one call through request, ringtone and result from a PGS,
 * with one DTCall for the UI and audio. Messages are dropped unless they come from the PGS being
 * tried and match the expected call state. The ringtone and result timers end the call when a step
 * does not arrive in time.
 */
public class PstnCall extends PSTNCallBase {
    private static final String TAG = "PSTNCall";

    public DTCall call;
    public DTTimer ringtoneTimer;
    public DTTimer resultTimer;
    public PstnCallInfo callResult;
    public long pacUserId;
    public CallEndListener endListener;

    /**
     * The call type is fixed to INTERNET_CALL for every instance.
     */
    public PstnCall(ContactListItemModel contact, String destinationPhoneNumber) {
        super(contact, destinationPhoneNumber);
        this.setCallType(PSTNCallType.INTERNET_CALL);
    }

    /**
     * Set the instance of DTCall.
     * @param call An instance of DTCall.
     */
    public void setCall(DTCall call) {
        this.call = call;
    }

    public void setEndListener(CallEndListener endListener) {
        this.endListener = endListener;
    }

    public DTCall getCall() {
        return call;
    }

    public long getPacUserId() {
        return pacUserId;
    }

    public void setPacUserId(long id) {
        pacUserId = id;
    }

    /**
     * Handle the PSTN call request response from TpClient.
     * <p>
     * 1. If pstnCallState is not correct, ignore the message.</br>
     * 2. If PAC server indicates duplicate request, ignore the message.</br>
     * 3. If PAC server indicates user does not have enough balance, show low balance dialog
     *    and end the call.</br>
     * 4. In case of any other error code, try the next server.</br>
     * 5. If there're no PGS to try, report the error and end the call.</br>
     * 6. If no error code, delegate the connecting awaiting to the DTCall instance.
     * </p>
     */
    @Override
    public void handlePstnCallRequestResponse(DtPstnCallRequestResponseMessage msg) {
        // Handles the PGS reply to the call request. Only a reply from the PGS currently being
        // tried, in state PSTN_CAlL_REQUEST_TO_PGS, moves the call forward.
        TZLog.i(TAG, "handlePstnCallRequestMessage errorCode=" + msg.getErrorCode() +
                " pacUserId=" + msg.getPacUserId() + " transactionId=" + lastTransactionId);
        DebugLogger.logObject("currentPgs not null", currentPgs);

        // A reply from any other PGS, such as one left behind by tryNextPgs, is dropped so it
        // cannot change this call's state.
        if (!msg.getSenderId().equals(currentPgs.agentId)) {
            TZLog.e(TAG, "handlePstnCallRequestMessage receive the msg from pgs=" + msg.getSenderId() +
                    " currentPgsUserId=" + currentPgs.agentId);
            return;
        }

        boolean requestSucc = true;

        if (isPrimaryPgs()) {
            AnalyticsLogger.getInstance().logEventWithDetails("pstn_call", "pstn_call_request_message_primary_result", "" + msg.getErrorCode(), 0);
        } else {
            AnalyticsLogger.getInstance().logEventWithDetails("pstn_call", "pstn_call_request_message_backup_result", "" + msg.getErrorCode(), 0);
        }

        // The request timer is cancelled before the state check, so any reply from the current PGS
        // stops it, even one that is then ignored.
        cancelPgsRequestTimer();
        if (getCallState() != PSTNCallState.PSTN_CAlL_REQUEST_TO_PGS) {
            return;
        }

        String logTag = " current pstn state " + this.getCallState() + " != " +
                PSTNCallState.PSTN_CAlL_REQUEST_TO_PGS;
        DebugLogger.logFlag(logTag, getCallState() == PSTNCallState.PSTN_CAlL_REQUEST_TO_PGS);

        if (msg.getErrorCode() == 0) {

            long pacUserId = msg.getPacUserId();
            this.setPacUserId(pacUserId);
            // Success only counts if there is a DTCall to hand it to and at least one SIP
            // provider. Otherwise the call is ended with reason 0 and the state stays unchanged.
            if (call != null) {
                if (currentPgs.sipProviderList.size() == 1) {
                    call.setTransactionId(lastTransactionId);
                    call.handlePstnCallRequestSuccessful(pacUserId);
                    // With one SIP provider the call waits 90 s for the ringtone. With two or more
                    // it waits 100 s.
                    startRingtoneTimer(90 * 1000);
                } else if (currentPgs.sipProviderList.size() >= 2) {
                    call.setTransactionId(lastTransactionId);
                    call.handlePstnCallRequestSuccessful(pacUserId);
                    startRingtoneTimer(100 * 1000);
                } else {
                    TZLog.e(TAG, "handlePstnCallRequestMessage empty pgs list");
                    requestSucc = false;
                }
            } else {
                TZLog.e(TAG, "handlePstnCallRequestMessage dtCall object is null");
                requestSucc = false;
            }

            if (!requestSucc) {
                TZLog.e(TAG, "handlePstnCallRequestMessage session not started");
                finishCall(0);
            } else {
                setCallState(PSTNCallState.PSTN_CALL_WAITTING_FOR_CALL_RESULT_OR_RINGTONE);
            }
        } else if (msg.getErrorCode() == 8197) {
            TZLog.i(TAG, "handlePstnCallRequestMessage duplicate request client ignore it");
        } else if (msg.getErrorCode() == 8196) {
            showLowBalanceDialog();
            TZLog.e(TAG, "handlePstnCallRequestMessage balance is not enough");
            finishCall(0);
        } else {
            // Any other error moves to the next PGS. Only when none is left is the error reported
            // and the call ended with reason 3, which shows the "call failed" text.
            if (!tryNextPgs()) {
                onErrorCode(addMsgTypeOffset(msg.getMsgType(), msg.getErrorCode()));
                showCallFailedDialogAsync(fullPhoneNumber, msg.getErrorCode(), -1);
                finishCall(3);
            }
        }
    }

    @Override
    public void onErrorCode(int errorCode) {
        // Reports the end status of this call, with the transaction id and recorded events, to the
        // server through TpClient.
        DTPSTNEndCallReportCmd cmd = new DTPSTNEndCallReportCmd();
        cmd.setCommandCookie(getCallId());
        cmd.transactionId = lastTransactionId;
        cmd.statusCode = errorCode;
        cmd.targetPhoneNumber = fullPhoneNumber;
        cmd.clientReportDetail = getCallEventsJson();
        TpClient.getInstance().reportPstnCallEndStatusCode(cmd);
        String logTag = "reportEndCallStatusCode";
        TZLog.d(TAG, logTag + " " + cmd.toString());
    }

    @Override
    public boolean startPstnCall() {
        TZLog.i(TAG, "start internet call " + this.callId);
        // The DTCall is created only after the base class has started the call, so a failed start
        // leaves call unchanged.
        if (!super.startPstnCall()) {
            return false;
        }

        this.setCall(createDtCallObject());
        this.call.setCallingPhoneNumber(fullPhoneNumber);
        this.call.setCallingCotnact(this.contact);
        this.call.notifyCallingState();
        return true;
    }

    /**
     * Cleanup the infos of the call.
     * <p>
     * 1. Set the callstate to PSTN_CALL_END.</br>
     * 2. Cancel ringtone timer.</br>
     * 3. Cancel result timer.
     * </p>
     * @param errorCode The corresponding error code.
     */
    @Override
    public void cleanUpCall(int errorCode) {
        // The state is set to PSTN_CALL_END and both timers are stopped before the listener runs.
        // The listener therefore sees a finished call, and no timeout can fire afterwards.
        super.cleanUpCall(errorCode);
        setCallState(PSTNCallState.PSTN_CALL_END);
        cancelRingtoneTimer();
        cancelResultTimer();
        if (endListener != null) {
            endListener.onCallEnded(errorCode);
        }
    }

    public DTCall createDtCallObject() {
        TZLog.d(TAG, "PSTNCall::createDTCallObject");
        // A conference call passes its DTMF pattern and dialed number when the DTCall is created.
        if (this.isConference()) {
            return CallManager.getInstance().
                    startPstnCallForConference(this.getDtmfPattern(), this.getDialedNumber());
        } else {
            return CallManager.getInstance().startPstnCall();
        }
    }

    /**
     * Starts the 120 s wait for the call result, which follows the ringtone. A running result
     * timer is cancelled first, so only one is ever active.
     */
    public final void startResultTimer() {
        cancelResultTimer();
        int time = 120 * 1000;
        resultTimer = new DTTimer(time, false, new DTTimer.OnTimerListener() {
            @Override
            public void onTimer(DTTimer timer) {
                triggerResultTimeout(PstnCall.this);
            }
        });
        resultTimer.start();
    }

    /**
     * Creates and starts the timer for ringtone.
     * @param time The timer interval.
     */
    public final void startRingtoneTimer(long time) {
        // Only one ringtone timer is active at a time, because a running one is cancelled first.
        cancelRingtoneTimer();
        TZLog.i(TAG, "createPstnCallRingtoneTimer timeInterval=" + time + " transactionId=" + lastTransactionId);
        ringtoneTimer = new DTTimer(time, false, new DTTimer.OnTimerListener() {
            @Override
            public void onTimer(DTTimer timer) {
                triggerRingtoneTimeout(PstnCall.this);
            }
        });

        ringtoneTimer.start();
    }

    /**
     * Safe to call repeatedly: the field is cleared after stopping, so a second call does nothing.
     */
    public final void cancelResultTimer() {
        if (resultTimer != null) {
            resultTimer.stop();
            resultTimer = null;
        }
    }

    public final void cancelRingtoneTimer() {
        if (ringtoneTimer != null) {
            ringtoneTimer.stop();
            ringtoneTimer = null;
        }
    }

    // Creates an object of DTPstnCallRequestCmd using the internet call details.
    @Override
    public DTPstnCallRequestCmd createRequestCmd() {
        DTPstnCallRequestCmd cmd = new DTPstnCallRequestCmd();
        cmd.setCommandCookie(this.callId);
        cmd.callerId = AppInfo.getInstance().getUserNumberLong();
        cmd.preferredPid = preferredId;

        // The pending-task int is split into two 16-bit fields. For example, 0x00030005 gives
        // callerESId 5 and callerESCloudId 3. The mask keeps both fields in 0..65535 even when the
        // int is negative, since >> extends the sign.
        int clientESId = AppInfo.getInstance().getPendingTasks();
        int offset = 0xFFFF;
        cmd.callerESId = clientESId & offset;
        cmd.callerESCloudId = (clientESId >> 16) & offset;
        cmd.callType = 2;
        cmd.targetPhoneNumber = phoneNumber;
        String callerPhoneNumber = createCallerNumber();
        PstnPhoneNumber callerNumber = parsePhoneNumber(callerPhoneNumber);
        // If the caller number cannot be parsed, callerPhoneNumber is left at its default.
        if (callerNumber != null) {
            cmd.callerPhoneNumber = callerNumber;
        }

        // The caller number is set only for this getPgId lookup and cleared right after it.
        RateManager.setCallerPhoneNumber(callerPhoneNumber);
        int pgId = RateManager.getPgId(phoneNumber.fullNumber);
        RateManager.setCallerPhoneNumber(null);

        // pgId and fromCountryCode are sent only when the lookup returns a positive id. Otherwise
        // both keep their defaults.
        if (pgId > 0) {
            cmd.pgId = pgId;
            cmd.fromCountryCode = 86;
        }

        TZLog.i(TAG, "createPstnCallRequestCmd pgId = " + pgId);

        return cmd;
    }

    /**
     * Reason 4 maps to "busy" and 3 to "failed". Every other code, including 0 and 7, maps to the
     * plain "call ended" text.
     */
    public final String getEndReasonText(int reasonCode) {
        String endReason;
        if (reasonCode == 4) {
            endReason = DTApplication.getInstance().getResources()
                    .getString(StringIds.call_busy);
        } else if (reasonCode == 3) {
            endReason = DTApplication.getInstance().getResources()
                    .getString(StringIds.call_failed);
        } else {
            endReason = DTApplication.getInstance().getResources()
                    .getString(StringIds.call_msg_end);
        }

        return endReason;
    }

    public PstnCallInfo getCallResult() {
        return callResult;
    }

    /**
     * The trigger function for result timer.
     * @param pstnCall The call object to which the timer is associated with.
     */
    public static void triggerResultTimeout(PstnCall pstnCall) {
        pstnCall.handleResultTimeout();
    }

    /**
     * Called upon receiving the endCall notification from server.
     * <p>
     * 1. If the call is already ended, do nothing.</br>
     * 2. If the call is still waiting for the result or the ringtone, report status code 9996.</br>
     * 3. Otherwise report status code 9995 if any call events were recorded.</br>
     * 4. Cleanup the call infos.
     * </p>
     *
     */
    public void handleEndCallNotification() {
        TZLog.i(TAG, "handleEndCallNotificaiton pstnCallState=" + getCallState());

        // A repeated end notification after cleanup does nothing, so status codes are reported at
        // most once from here.
        if (getCallState() == PSTNCallState.PSTN_CALL_END) {
            return;
        }

        // Ended before any result arrived: report 9996. After that, 9995 is reported only if call
        // events were recorded.
        if (getCallState() == PSTNCallState.PSTN_CALL_WAITTING_FOR_CALL_RESULT_OR_RINGTONE
                ||  getCallState() == PSTNCallState.PSTN_CALL_GET_RINGTONE) {
            onErrorCode(9996);
        } else {
            if (eventIds.size() > 0) {
                onErrorCode(9995);
            }
        }

        cleanUpCall(0);
    }

    /**
     * Runs when no call result arrives within 120 s after the ringtone. It reports 9997 and ends
     * the call with reason 0.
     */
    public final void handleResultTimeout() {
        TZLog.e(TAG, "handleGetCallResultTimeout transactionId=" + lastTransactionId +
                " callingPhoneNumber=" + fullPhoneNumber + " pgsUserId=" + currentPgs.agentId +
                " reamianPgsCount=" + pstnCallData.pgsList.size() +
                " callState=" + getCallState());
        AnalyticsLogger.getInstance().logEventWithDetails("pstn_call", "pstn_call_result_timeout", null, 0);

        cancelResultTimer();
        onErrorCode(9997);
        finishCall(0);
    }

    /**
     * Handle the call result message from TpClient.
     * <p>
     *     1. return if the currentPGS is not equal to the PGS where the message is from.</br>
     *     2. return if the current call state is invalid.</br>
     *     3. Record the call info and the PGS request if the call is connected.</br>
     *     4. Otherwise try the next PGS, or show the reason to user and end the call.
     * </p>
     * @param msg The instance of DtPstnCallResultMessage.
     */
    public void handlePstnCallResult(DtPstnCallResultMessage msg) {
        TZLog.i(TAG, "handlePstnCallResultMessage " + msg.toString() + " currentState=" + getCallState());
        DebugLogger.logObject("currentPgs not null", currentPgs);

        if (currentPgs == null) {
            TZLog.e(TAG, "handlePstnCallResultMessage currentPgs is null");
            return;
        }

        // The message carries the PGS id as a number, while agentId is a string, so the number is
        // converted before comparing.
        if (!currentPgs.agentId.equals(String.valueOf(msg.getPgsUserId()))) {
            TZLog.e(TAG, "current pgsUserId=" + currentPgs.agentId +
                    " is not equal pgsUserId of msg=" + msg.getPgsUserId());
            return;
        }

        // Both timers are stopped as soon as the current PGS replies, before the state check.
        cancelRingtoneTimer();
        cancelResultTimer();

        // Only a call that is waiting for a result, or has had its ringtone, accepts a result.
        // Once the state is PSTN_CALL_GET_RESULT, later results are ignored.
        if (getCallState() != PSTNCallState.PSTN_CALL_GET_RINGTONE
                && getCallState() != PSTNCallState.PSTN_CALL_WAITTING_FOR_CALL_RESULT_OR_RINGTONE) {
            TZLog.e(TAG, "handlePstnCallResultMessage currentState=" + getCallState() + " is not correct");
            return;
        }

        DebugLogger.logObject("mCurrentPgs is null", currentPgs);
        if (currentPgs == null) {
            TZLog.e(TAG, "handlePstnCallResultMessage currentPgs object is null");
            return;
        }

        AnalyticsLogger.getInstance().logEventWithDetails("pstn_call", "pstn_call_result", msg.getErrorCode() + "-" + msg.getSipErrorCode(), 0);
        if (msg.getErrorCode() == 0) {
            setCallState(PSTNCallState.PSTN_CALL_GET_RESULT);
            callResult = new PstnCallInfo();
            callResult.setEdgeServerAddress(msg.getEdgeServerAddress());
            callResult.setMediaAddress(msg.getMediaServerAddress());
            callResult.setPgs(msg.getPgsName());
            callResult.setCodec(msg.getSipCodecName());
            callResult.setProviderId((int) msg.getVoipProviderId());
            callResult.setTransactionId(lastTransactionId);
            callResult.setCallingPhoneNumber(fullPhoneNumber);
            callResult.setAudioMethodMode(TpClient.getAudioMethodMode());
            // If the PGS sent no ringtone, the ringing step is handled here first, so the DTCall
            // still gets the expected codec before it joins.
            if (msg.isHasRingtone() == false) {
                call.handlePstnCallRingNotificaitonWithExpectedCodec(msg.getExpectedCodec());
            }
            callResult.setForceUseTcp(call.isForceUsingTcp());
            callResult.setSessionStatus(this.rateLevelCount);
            callResult.setRateLevelId(this.rateLevelId);

            CallRecordingController.sendPendingStartRecord(call);
            call.handlePstnCallJoined(msg.getExpectedCodec());

            // The result is acknowledged with the sender and session from the message, and this
            // PGS is kept as the last working call data.
            sendCallResultAck(msg.getSenderId(), msg.getSessionId());
            final PgsRequest request = new PgsRequest(currentPgs, msg.getSipCodec(), fullPhoneNumber, callResult);
            PstnCallManager.getInstance().setLastCallData(request);
            AnalyticsLogger.getInstance().logEventWithDetails("pstn_call", "connected", null, 0);
        } else {
            String attribute = "errorCode_" + msg.getErrorCode() + "#sipErrorCode_" + msg.getSipErrorCode();
            AnalyticsLogger.getInstance().logEventWithDetails("pstn_call", "connected_failed", attribute, 0);
            TZLog.e(TAG, "Get pstn call result errorCode=" + msg.getErrorCode() + " sipStatusCode=" + msg.getSipStatusCode() + " sipErrorCode " +msg.getSipErrorCode());
            // SIP 404 and 484 end the call right away with a dialog instead of moving to the next
            // PGS. With a duplicate country code, a 500 from a backup PGS is treated the same way.
            if (HttpStatusUtil.isFailureStatus(msg.getSipErrorCode())) {
                final boolean needShowDuplicateCC =
                        (msg.getSipErrorCode() == 404
                        || msg.getSipErrorCode() == 484
                        || (msg.getSipErrorCode() == 500 && !isPrimaryPgs()));
                TZLog.i(TAG, "handlePstnCallResultMessage sipErrorCode = " + msg.getSipErrorCode()
                        + " isPrimaryPgs " + isPrimaryPgs()
                        + " needShowDuplicateCC = " + needShowDuplicateCC);
                if (isDuplicateCountryCode()) {
                    if (needShowDuplicateCC) {
                        // The state is set to PSTN_CALL_GET_RESULT before ending, so any later
                        // result for this call fails the state check.
                        setCallState(PSTNCallState.PSTN_CALL_GET_RESULT);
                        onErrorCode(addMsgTypeOffset(msg.getMsgType(), msg.getErrorCode()));
                        showDuplicateCountryCodeDialog();
                        finishCall(0);
                        return;
                    }
                } else {
                    if (msg.getSipErrorCode() == 404
                            || msg.getSipErrorCode() == 484) {
                        setCallState(PSTNCallState.PSTN_CALL_GET_RESULT);
                        onErrorCode(addMsgTypeOffset(msg.getMsgType(), msg.getErrorCode()));
                        showWrongNumberDialog();
                        finishCall(0);
                        return;
                    }
                }
            }
            // Other failures try the next PGS first. The user is told only when no PGS is left.
            if (!tryNextPgs()) {
                setCallState(PSTNCallState.PSTN_CALL_GET_RESULT);
                if (msg.getSessionId() <= 0) {
                    TZLog.e(TAG, "pgs session id is 0");
                    finishCall(0);
                    return;
                }

                // errorCode is not zero and sipStatusCode is zero, report as a failed call
                if (msg.getSipStatusCode() == 0) {
                    onErrorCode(addMsgTypeOffset(msg.getMsgType(), msg.getErrorCode()));
                    finishCall(0);
                    return;
                }

                int errorCode = msg.getErrorCode();
                int sipErrorCode = msg.getSipErrorCode();
                String logTag = " handlePstnCallEndMessage reasonCode:"
                        + errorCode + " sipErrorCode" + sipErrorCode;
                TZLog.i(TAG, logTag);

                onErrorCode(addMsgTypeOffset(msg.getMsgType(), msg.getErrorCode()));
                endCallAndShowDialog(fullPhoneNumber, msg.getSipStatusCode(), errorCode, sipErrorCode);
            } else {
                if (call != null) {
                    // Another PGS is being tried, so the DTCall is only told this attempt failed,
                    // and the call stays open.
                    call.handlePstnCallResultFailed();
                }
            }
        }
    }

    /**
     * Handle the ringtone notificaiton from PAC server.
     * <p>
     *     1. Do nothing if there is no current PGS.</br>
     *     2. Delegate ringtone event to the dt call object.</br>
     *     3. Send the ringtone notification ack message to PAC server.</br>
     *     4. Start the timer waiting for the call result.
     * </p>
     * @param msg The ringtone notification message.
     */
    public void handleRingNotification(DtPstnCallRingNotificationMessage msg) {
        // Handles the ringtone from the PAC server. The ringtone wait is replaced by a 120 s wait
        // for the result.
        TZLog.i(TAG, "handlePstnCallRingNotificaitonMessage " + msg.toString());
        DebugLogger.logObject("currentPgs not null", currentPgs);
        if (currentPgs == null) {
            TZLog.e(TAG, "handlePstnCallRingNotificaitonMessage currentPgs is null");
            return;
        }

        if (getCallState() != PSTNCallState.PSTN_CALL_WAITTING_FOR_CALL_RESULT_OR_RINGTONE) {
            TZLog.e(TAG, "handlePstnCallRingNotificaitonMessage currentState=" + getCallState() + " is not correct");
            return;
        }

        AnalyticsLogger.getInstance().logEventWithDetails("pstn_call", "pstn_receive_ringtone", null, 0);
        cancelRingtoneTimer();
        // A session id of 0 or less cannot be acknowledged, so the call is ended with reason 0
        // instead.
        if (msg.getSessionId() > 0) {
            call.handlePstnCallRingNotificaitonWithExpectedCodec(msg.getExpectedCodec());
            sendRingNotificationAck(msg.getSenderId(), msg.getSessionId());
            this.setCallState(PSTNCallState.PSTN_CALL_GET_RINGTONE);
            startResultTimer();
        } else {
            TZLog.e(TAG, "handlePstnCallRingNotificaitonMessage pac sessionId = 0"
                    + "  transactionId=" + this.lastTransactionId);
            finishCall(0);
            return;
        }
    }

    /**
     * Called when ringtone event didn't occur within the specified timeout.
     * <p>
     *     1. Show the call failed dialog to the user.</br>
     *     2. Report the status code and end the call.
     * </p>
     */
    public final void handleRingtoneTimeout() {
        // statistics
        AnalyticsLogger.getInstance().
                logEventWithDetails("pstn_call", "pstn_ringtone_timeout", null, 0);

        // Runs when no ringtone arrives within 90 or 100 s of a successful request. It shows a
        // failure and reports 9998.
        cancelRingtoneTimer();
        TZLog.e(TAG, "handlePstnCallRingtoneTimeout transactionId=" +
                this.lastTransactionId);

        showCallFailedDialogAsync(fullPhoneNumber, 9998, -1);
        onErrorCode(9998);

        finishCall(0);
    }

    /**
     * The trigger function for ringtone timer.
     * @param pstnCall The call object to which the timer is associated with.
     */
    public static void triggerRingtoneTimeout(PstnCall pstnCall) {
        pstnCall.handleRingtoneTimeout();
    }

    @Override
    public void finishCall(int endReason) {
        TZLog.i(TAG, "endPSTNCall errorCode=" + endReason + " pstnCallState=" + getCallState());
        // Reason 7 plays the busy sound, but its text is still the plain "call ended" one.
        if (endReason == 7) {
            this.playBusySound();
        }

        // Without a DTCall there is nothing to end, so the reason is only logged.
        if (this.call != null) {
            String endReasonDesc = getEndReasonText(endReason);
            this.call.handlePstnCallEnded(endReasonDesc);
        }
    }

    public boolean isCallResultReceived() {
        return this.getCallState() == PSTNCallState.PSTN_CALL_GET_RESULT;
    }

    public final void playBusySound() {
        TZLog.d(TAG, "PstnCall playCallBusySound create MediaPlayer");
        AudioPlayerManager.getInstance().playSound(DTApplication.getInstance(), RawResIds.ctbusy);
    }

    /**
     * Redials to the same number so that a new call session can be established.
     * @return Whether the redialing succeed.
     */
    public boolean redial() {
        // The state is reset to PSTN_CALL_INIT and only the base start runs. The existing DTCall
        // is reused rather than a new one created.
        this.setCallState(PSTNCallState.PSTN_CALL_INIT);
        final boolean bRet = super.startPstnCall();
        if (!bRet) return false;
        TZLog.i(TAG, "redial started = " + bRet);
        return true;
    }

    /**
     * Send the result ack message to PAC server.
     * @param pacUserId The user id of PAC server.
     * @param sessionId The session id of the session established for current call.
     */
    public final void sendCallResultAck(String pacUserId, long sessionId) {
        // Send ack to PAC
        final DtPstnCallResultAckMessage message = new DtPstnCallResultAckMessage();
        // Acknowledges the call result. The ack names the PAC sender as the conversation user and
        // carries the session and transaction ids, so the server can match it to this call.
        message.setSenderId(AppInfo.getInstance().getUserNumber());
        message.setConversationUserId(pacUserId);
        message.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));
        message.setGroupChat(false);
        message.setSessionId(sessionId);
        message.setTransactionId(lastTransactionId);
        TpClient.getInstance().sendMessage(message);
        TZLog.i(TAG, "sendCallResultAckMessage " + message.toString());
    }

    /**
     * Send the ringtone ack message to PAC server.
     * @param pacUserId The user id of PAC server.
     * @param sessionId The session id of the session established for current call.
     */
    public final void sendRingNotificationAck(String pacUserId, long sessionId) {
        // Acknowledges the ringtone notification with the same session and transaction ids the PAC
        // server sent.
        final DtPstnCallRingNotificationAckMessage ackMsg = new DtPstnCallRingNotificationAckMessage();
        ackMsg.setSenderId(AppInfo.getInstance().getUserNumber());
        ackMsg.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));
        ackMsg.setConversationUserId(pacUserId);
        ackMsg.setGroupChat(false);
        ackMsg.setSessionId(sessionId);
        ackMsg.setTransactionId(lastTransactionId);
        TpClient.getInstance().sendMessage(ackMsg);

        TZLog.i(TAG, "sendRingNotificationAckMessage msg=" + ackMsg.toString());
    }
}
