/*
 * Implements a callback-type PSTN call on top of PSTNCallBase, sending call type 5 with the user's
 * own number as the callback number. startPstnCall arms a timeout timer when the base start
 * succeeds. createRequestCmd and createPstnCallRequestMessage both take the caller number from
 * getCallerPhoneNumber and a pg id from RateManager when the lookup finds one.
 * handlePstnCallRequestResponse accepts only replies from the current PGS. On success it marks the
 * app registered, starts a wait timer that later clears that flag, notifies the listener and
 * cleans up. Error 8196 shows a low-balance dialog and finishes the call, and any other error
 * moves to the next PGS or finishes with code 3 when none remain.
 */
package app.call;

import app.core.AppInfo;
import app.util.DebugLogger;

import me.elrania.app.im.call.PSTNCallBase;
import me.elrania.app.im.datatype.DTPstnCallRequestCmd;
import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.util.DTTimer;
import me.elrania.app.im.util.DtUtil;
import me.syvovik.app.im.datatype.PGSInfo;
import me.syvovik.app.im.datatype.PstnPhoneNumber;
import me.syvovik.app.im.datatype.message.DtPstnCallRequestMessage;
import me.syvovik.app.im.datatype.message.DtPstnCallRequestResponseMessage;
import me.syvovik.app.im.log.TZLog;

public class PstnCallbackCall extends PSTNCallBase {
	private static final String TAG = "PSTNCallbackCall";
	public CallbackListener callbackListener;
    /**
     * Set by startCallbackTimeout and released by destroyTimeoutTimer, which cleanUpCall calls.
     */
    public DTTimer timeoutTimer;
    /**
     * Non-null while a wait is pending; cleanUpCall does not stop it, so it can outlive the call.
     */
    public DTTimer pgsWaitTimer;
    /**
     * Used as the caller number only when it equals the current or last voip number.
     */
    public String preferredNumber = null;
    
	public PstnCallbackCall(ContactListItemModel contact, String number, String preferredNumber) {
		super(contact, number);
		setCallType(PSTNCallType.CALLBACK_CALL);
		this.preferredNumber = preferredNumber;
	}
	
	@Override
	public void handlePstnCallRequestResponse(DtPstnCallRequestResponseMessage msg) {
		TZLog.i(TAG, "handlePstnCallRequestMessage errorCode=" + msg.getErrorCode() + " pacUserId=" + msg.getPacUserId()
				+ " transactionId=" + this.lastTransactionId);
		DebugLogger.logObject("currentPgs not null" , currentPgs);
		// currentPgs must be set before a response arrives, since its agentId is read here;
		// replies from any other PGS are logged and ignored.
		if (!msg.getSenderId().equals(currentPgs.agentId)) {
			TZLog.e(TAG, "handlePstnCallRequestMessage receive the msg from pgs=" + msg.getSenderId()
					+ " currentPgsUserId=" + currentPgs.agentId);
			return;
		}
		// The request timer is cancelled only after the sender matches, so a stray reply cannot
		// end the wait for the real one.
		cancelPgsRequestTimer();
		
		// Checks that the state is PSTN_CAlL_REQUEST_TO_PGS only for logging; a mismatch does not
		// change the flow.
		DebugLogger.logFlag(" current pstn state " + getCallState() + 
				" != " + PSTNCallBase.PSTNCallState.PSTN_CAlL_REQUEST_TO_PGS, getCallState() == PSTNCallBase.PSTNCallState.PSTN_CAlL_REQUEST_TO_PGS);
		if (msg.getErrorCode() == 0) {
			AppInfo.getInstance().setRegistered(true);
			startPgsWaitTimer();
			if (this.callbackListener != null) {
			    callbackListener.onCallbackSuccess();
			}
			// The success path uses cleanUpCall rather than finishCall, so the listener receives
			// onCallbackSuccess but not onCallbackEnd.
			cleanUpCall(0);
		} else if (msg.getErrorCode() == 8196) {
			showLowBalanceDialog();
			TZLog.e(TAG, "handlePstnCallRequestMessage balance is not enough");		
			finishCall(0);
		} else {
			// When tryNextPgs returns true, the request was passed to another PGS and the call
			// stays open.
			if (!tryNextPgs()) {
				TZLog.e(TAG, "Try next pgs failed");
				onErrorCode(addMsgTypeOffset(msg.getMsgType(), msg.getErrorCode()));
				showCallFailedDialogAsync(fullPhoneNumber, msg.getErrorCode(), -1);
				finishCall(3);
			}
		}
	}
	
	@Override
	public boolean startPstnCall() {
		
		// The timeout is armed only when the base class started the call.
		boolean succ = super.startPstnCall();
		if (succ) {
			this.startCallbackTimeout();
		}
		return succ;
	}

	/**
	 * Picks the caller number in this order: preferredNumber if it matches a known voip number,
	 * then the group name, then the voip number. It falls back to the pinned flag as the country
	 * code when the lookup returns "". For example, if "14155550100" resolves to "1", remainNum is
	 * "4155550100".
	 */
	public final PstnPhoneNumber getCallerPhoneNumber() {
		String voipNum = AppInfo.getInstance().getVoipNumber();
		String lastvoipNum = AppInfo.getInstance().getLastMessage();
		// Replaces null with "" so the equals comparison below has a non-null argument.
		if (lastvoipNum == null) {
			lastvoipNum = "";
		}
		String callerPhoneNumber=null;
		
		if (this.preferredNumber != null) {
			if (preferredNumber.equals(voipNum) || preferredNumber.equals(lastvoipNum)) {
				callerPhoneNumber = preferredNumber;
			} else {
				callerPhoneNumber = AppInfo.getInstance().getGroupName();
			}
		} else {
			callerPhoneNumber = AppInfo.getInstance().getGroupName();
		}
		
		String countryCode;
		PstnPhoneNumber phoneNumber = new PstnPhoneNumber();
		if (callerPhoneNumber == null || callerPhoneNumber.isEmpty()) {
			callerPhoneNumber = AppInfo.getInstance().getVoipNumber();
			countryCode = DtUtil.getCountryCodeByPhoneNumber(callerPhoneNumber);
			if ("".equals(countryCode)) {
				countryCode = String.valueOf(AppInfo.getInstance().getPinnedFlag());
			}
		} else {
			countryCode = DtUtil.getCountryCodeByPhoneNumber(callerPhoneNumber);
			// When the chosen number has no recognised country code, the number itself is replaced
			// by the voip number, not just the code.
			if ("".equals(countryCode)) {
				callerPhoneNumber = AppInfo.getInstance().getVoipNumber();
				countryCode = String.valueOf(AppInfo.getInstance().getPinnedFlag());
			}
		}
		phoneNumber.countryCode = countryCode;
		phoneNumber.fullNumber = callerPhoneNumber;
		phoneNumber.destCode = countryCode;
		// Strips as many leading characters as the code is long, even when the code came from the
		// pinned-flag fallback.
		phoneNumber.remainNum = callerPhoneNumber.substring(countryCode.length());
		return phoneNumber;
	}

    /**
     * Safe to call repeatedly; nulling the field lets startCallbackTimeout create a fresh timer.
     */
    public final void destroyTimeoutTimer() {
        TZLog.d(TAG, "destroy timer begin mTimer = " + this.timeoutTimer);
        if (this.timeoutTimer != null) {
            TZLog.d(TAG, "destroy timer");
            this.timeoutTimer.stopTimer();
            this.timeoutTimer = null;
        }
    }

	@Override
	public void cleanUpCall(int errCode) {
	    TZLog.d(TAG, "cleanUpCall errCode = " + errCode);
		super.cleanUpCall(errCode);
	    destroyTimeoutTimer();
	}

	public void setCallbackListener(CallbackListener callbackListener) {
		this.callbackListener = callbackListener;
	}
	
	
	/**
	 * Does nothing while a wait is pending, so repeated successes do not restart it; when it
	 * fires, it clears the registered flag set on success.
	 */
	public final void startPgsWaitTimer() {
	    if (this.pgsWaitTimer != null) {
	        return;
        }
        this.pgsWaitTimer = new DTTimer(20 * 1000, false, new DTTimer.OnTimerListener() {
            
            @Override
            public void onTimer(DTTimer timer) {
                PstnCallbackCall.this.pgsWaitTimer.stopTimer();
                PstnCallbackCall.this.pgsWaitTimer = null;
                AppInfo.getInstance().setRegistered(false);
            }
        });
        this.pgsWaitTimer.startTimer();
    }
	
	/**
	 * Any existing timer is destroyed first, so at most one timeout is pending. When it fires, the
	 * call is finished with 9997 only if a listener is set.
	 */
	public final void startCallbackTimeout() {
	    DebugLogger.logValue("mTimer should be null", this.timeoutTimer);
	    destroyTimeoutTimer();
        this.timeoutTimer = new DTTimer(10 * 1000, false, new DTTimer.OnTimerListener() {
            
            @Override
            public void onTimer(DTTimer timer) {
                TZLog.e(TAG, "callback call timeout pstn call id = " + PstnCallbackCall.this.getCallId());
                if (PstnCallbackCall.this.callbackListener != null) {
                    // 9997: callback call timed out
                    finishCall(9997);
                }
            }
        });
        this.timeoutTimer.startTimer();
    }

    @Override
    public DTPstnCallRequestCmd createRequestCmd() {
        DTPstnCallRequestCmd pstnCallRequest = new DTPstnCallRequestCmd();
        pstnCallRequest.setCommandCookie(getCallId());
        long myNumber = AppInfo.getInstance().getUserNumberLong();
        pstnCallRequest.callerId= myNumber;
        pstnCallRequest.preferredPid = this.preferredId;
        int appId = AppInfo.getInstance().getPendingTasks();
        // low 16 bits: ES id, high 16 bits: ES cloud id
        pstnCallRequest.callerESId = appId & 0xffff;
        // For example, 0x00030007 gives callerESId 7 and cloud id 3; the mask after the shift also
        // drops sign bits that a negative value would bring in.
        pstnCallRequest.callerESCloudId = (appId >> 16) & 0xffff;
        pstnCallRequest.callType = 5;
        pstnCallRequest.targetPhoneNumber = this.phoneNumber;
        
        PstnPhoneNumber callerPhoneNumber = this.getCallerPhoneNumber();
        TZLog.d(TAG, "createPstnCallRequestCmd callerPhoneNumber = " + callerPhoneNumber.toString());
        
        pstnCallRequest.callerPhoneNumber = callerPhoneNumber;
        // The caller number is set only for the duration of the getPgId lookup and then reset to
        // null; createPstnCallRequestMessage does the same.
        RateManager.setCallerPhoneNumber(callerPhoneNumber.fullNumber);
        int pgId = RateManager.getPgId(phoneNumber.fullNumber);
        RateManager.setCallerPhoneNumber(null);
        TZLog.i(TAG, "createPstnCallRequestCmd pgId = " + pgId);
        // A pg id is sent only when the lookup returns a positive value, and in that case
        // fromCountryCode is fixed to 86.
        if (pgId > 0) {
            pstnCallRequest.fromCountryCode = 86;
            pstnCallRequest.pgId = pgId;
        }
        return pstnCallRequest;
    }

    @Override
    public DtPstnCallRequestMessage createPstnCallRequestMessage(PGSInfo pgs) {
        TZLog.d(TAG, "createPstnCallRequestMessage ");
        
        DtPstnCallRequestMessage pstnCallRequest = super.createPstnCallRequestMessage(pgs);
        // Defaults to 0 and is overwritten below only when the lookup finds a positive pg id.
        pstnCallRequest.setCallbackPGId(0);
        
        PstnPhoneNumber callerPhoneNumber = this.getCallerPhoneNumber();
        pstnCallRequest.setCallbackNumber(callerPhoneNumber.fullNumber);
        pstnCallRequest.setCallType(5);
        
        String calleePhoneNumber = phoneNumber.destCode + "|" + phoneNumber.remainNum;
        pstnCallRequest.setCalleePhoneNumber(calleePhoneNumber);
        // The lookup runs on the joined "destCode|remainNum" text; "" maps to 0, and any other
        // result must parse as an integer or Integer.valueOf throws NumberFormatException.
        String countryCode = DtUtil.getCountryCodeByPhoneNumber(calleePhoneNumber);
        if ("".equals(countryCode)) {
        	pstnCallRequest.setTargetContryCode(0);
        } else {
        	pstnCallRequest.setTargetContryCode(Integer.valueOf(countryCode));
        }
        TZLog.d(TAG, "targetCounry code = " + countryCode);
        
        RateManager.setCallerPhoneNumber(callerPhoneNumber.fullNumber);
        int pgId = RateManager.getPgId(phoneNumber.fullNumber);
        RateManager.setCallerPhoneNumber(null);
        TZLog.i(TAG, "createPstnCallRequestMessage pgId = " + pgId);
        if (pgId > 0) {
            pstnCallRequest.setCallbackPGId(pgId);
        }
        return pstnCallRequest;
    }

    @Override
    public void finishCall(int errorCode) {
        TZLog.i(TAG, "endPSTNCall errorCode=" + errorCode + " pstnCallState=" + getCallState());
        cleanUpCall(errorCode);
        if (callbackListener != null) {
            callbackListener.onCallbackEnd();
        }
    }

    /**
     * onCallbackSuccess fires once the PGS accepts the request, and onCallbackEnd fires whenever
     * finishCall runs.
     */
    public interface CallbackListener {
		public void onCallbackSuccess();
		public void onCallbackEnd();
	}

    
}
