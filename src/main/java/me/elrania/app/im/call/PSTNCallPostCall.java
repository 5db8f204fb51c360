/*
 * Drives a test PSTN call that records a message and plays it back, with PostCallState as its
 * state machine. The call is set up through the PstnCall base, using a PGS entry and SIP codec
 * index taken from an earlier request, and is marked as a test call. User actions (beginRecord,
 * endRecord, startPlay) send post-call messages through TpClient and move the state. The handle
 * methods react to incoming post-call messages. Each action and handler checks for its expected
 * state and ignores the event otherwise. Request timers fall back to RECORD_END after ten seconds
 * without an acknowledgement, and a one-second timer tracks playback.
 */
package me.elrania.app.im.call;

import app.call.CallManager;
import app.call.PgsRequest;
import app.call.PstnCall;
import app.core.AppInfo;
import app.util.DebugLogger;

import java.util.ArrayList;

import me.elrania.app.im.datatype.DTPstnCallRequestCmd;
import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.DTTimer;
import me.syvovik.app.im.datatype.DTPstnCallRequestResponse;
import me.syvovik.app.im.datatype.PGSInfo;
import me.syvovik.app.im.datatype.message.DTPostCallMessage;
import me.syvovik.app.im.datatype.message.DTPostCallRecordEndNotifyMessage;
import me.syvovik.app.im.datatype.message.DtPstnCallRequestMessage;
import me.syvovik.app.im.log.TZLog;

public class PSTNCallPostCall extends PstnCall {
    /**
     * Every call site checks for a null listener first, so setting none is allowed.
     */
    public interface PostCallListener {
        void onRecordStarted();

        void onRecordEnded();

        void onPlayStarted();

        void onPlayFinished();

        void onPlayTimeChanged(int time);
    }

    /**
     * Flow: INIT goes to RECORDING on the begin notification, then to RECORD_END on the end
     * notification. From RECORD_END, beginRecord goes through RECORD_REQUEST to RECORDING, and
     * startPlay goes through PLAY_REQUEST to PLAYING, which returns to RECORD_END when playback
     * ends.
     */
    public enum PostCallState {
        INIT,
        RECORD_REQUEST,
        RECORDING,
        RECORD_END,
        PLAY_REQUEST,
        PLAYING,
    };

    public PostCallListener listener;
    /**
     * Length reported by the record end notification; playback counts as finished once playTime
     * exceeds it.
     */
    public int recordTime;
    /**
     * Number of one-second playback ticks, reset to 0 when playback starts.
     */
    public int playTime;

    public PostCallState state = PostCallState.INIT;

    /**
     * PGS entry from the earlier request, reused as the only entry of a successful call response.
     */
    public PGSInfo mLastCallRequestResponse;
    public int mSipCodecIndex;

    public DTTimer playTimer;
    /**
     * One-shot ten-second timeout for a record or play request; null when none is pending.
     */
    public DTTimer requestTimer;

    public PSTNCallPostCall(ContactListItemModel item, String userType, PgsRequest request) {
        super(item, userType);

        mLastCallRequestResponse = request.getPgsInfo();
        mSipCodecIndex = request.getIndex();
    }

    /**
     * Accepted only in RECORD_END, so a new recording starts from a finished one. Any earlier
     * request timer is stopped before a new one is created, which leaves at most one timeout
     * pending. Without an acknowledgement within 10 s the state returns to RECORD_END.
     */
    public void beginRecord() {
        TZLog.i("PSTNCallPostCall","beginRecord current State = "+state);
        DebugLogger.logFlag("current state is not correct "+PostCallState.RECORD_END+" expected "+state+" given",state == PostCallState.RECORD_END);
        if (state != PostCallState.RECORD_END) {
            return ;
        }
        // record request
        sendPostCallMessage(579);
        setPostCallState(PostCallState.RECORD_REQUEST);
        stopRequestTimer();

        requestTimer = new DTTimer(10*1000, false, new DTTimer.OnTimerListener() {
            @Override
            public void onTimer(DTTimer timer) {
                stopRequestTimer();
                setPostCallState(PostCallState.RECORD_END);

                TZLog.d("PSTNCallPostCall", "record request timeout");
            }
        });

        requestTimer.startTimer();
    }

    public void hangUp() {
        if (getCall() != null) {
            getCall().endCallByUser(AppInfo.getInstance().getUserNumberLong());
        }
    }

    /**
     * Only sends the request; the state stays RECORDING until handleRecordEndNotifyMessage
     * arrives.
     */
    public void endRecord() {
        TZLog.i("PSTNCallPostCall","endRecord state = "+state);
        if (state != PostCallState.RECORDING) {
            TZLog.e("PSTNCallPostCall","endRecord incorrect state = "+state);
            return ;
        }
        // record end request
        sendPostCallMessage(588);
    }

    public int getRecordTime() {
        return this.recordTime;
    }

    /**
     * Before the base class handles the response, its PGS list is replaced by the single entry
     * saved from the earlier request. A nonzero error code, or no saved entry, stops here, and the
     * base class never sees the response.
     */
    @Override
    public void onApplyPstnCallResponse(DTPstnCallRequestResponse response) {
        TZLog.i("PSTNCallPostCall","onApplyPstnCallResponse resposne = "+response.toString());

        DebugLogger.logObject("mLastCallRequestResponse should not be null",mLastCallRequestResponse);
        int errCode = response.getErrCode();
        if (errCode == 0 && mLastCallRequestResponse != null) {
            ArrayList<PGSInfo> temList = new ArrayList<>();
            temList.add(mLastCallRequestResponse);
            response.pgsList = temList;
            super.onApplyPstnCallResponse(response);
        }
    }

    /**
     * Example: with recordTime 5 the ticks report 1 through 6, and on the sixth tick, since 6 > 5,
     * the timer stops, the listener hears the end and the state returns to RECORD_END.
     */
    public void handlePlayRequestAckMessage(DTPostCallMessage msg) {
        TZLog.i("PSTNCallPostCall","handlePlayRequestAckMessage transactionId ="
                +msg.getTransactionId()+" msgType = "+msg.getMsgType()+" state = "+state);
        DebugLogger.logFlag("handlePlayRequestAckMessage incorrect state = "+state,state == PostCallState.PLAY_REQUEST);
        if (state != PostCallState.PLAY_REQUEST) {
            TZLog.e("PSTNCallPostCall","handlePlayRequestAckMessage incorrect state = "+state);
            return;
        }
        stopRequestTimer();
        setPostCallState(PostCallState.PLAYING);
        if (listener != null) {
            listener.onPlayStarted();
        }

        stopPlayTimer();
        playTimer = new DTTimer(1*1000, true, new DTTimer.OnTimerListener() {
            @Override
            public void onTimer(DTTimer timer) {
                playTime++;
				TZLog.d("PSTNCallPostCall", "play time changed playTime = " + playTime);
                if (listener != null) {
                    listener.onPlayTimeChanged(playTime);
                }

                if (playTime > recordTime) {
                    TZLog.d("PSTNCallPostCall","play finished");
                    stopPlayTimer();
                    if (listener != null) {
                        listener.onPlayFinished();
                    }
                    setPostCallState(PostCallState.RECORD_END);
                }
            }
        });
        // Reset before starting, so every playback counts from zero.
        playTime = 0;
        playTimer.startTimer();
    }

    /**
     * Acknowledgement of a record request: cancels the timeout and enters RECORDING, where
     * endRecord is accepted.
     */
    public void handleReRecordRequestAckMessage(DTPostCallMessage msg) {
        TZLog.i("PSTNCallPostCall","handleReRecordRequestAckMessage transactionId ="
                +msg.getTransactionId()+" msgType = "+msg.getMsgType()+" state = "+state);
        DebugLogger.logFlag("handleReRecordRequestAckMessage incorrect state",state==PostCallState.RECORD_REQUEST);
        if (state != PostCallState.RECORD_REQUEST) {
            TZLog.e("PSTNCallPostCall","handleReRecordRequestAckMessage incorrect state = "+state);
            return;
        }
        stopRequestTimer();

        if (listener != null) {
            listener.onRecordStarted();
        }
        setPostCallState(PostCallState.RECORDING);
    }

    public void handleRecordBeginNotifyMessage(DTPostCallMessage msg) {
        TZLog.i("PSTNCallPostCall","handleRecordBeginNotifyMessage transactionId ="
                +msg.getTransactionId()+" msgType = "+msg.getMsgType()+" state = "+state);

        // Only the first recording starts from INIT; later recordings go through beginRecord and
        // its acknowledgement instead.
        if (state != PostCallState.INIT) {
            TZLog.e("PSTNCallPostCall","handleRecordBeginNotifyMessage state not correct");
            return ;
        }

        setPostCallState(PostCallState.RECORDING);
        if (listener != null) {
            listener.onRecordStarted();
        }

        return ;
    }

    public void handleRecordEndNotifyMessage(DTPostCallRecordEndNotifyMessage msg) {
        TZLog.i("PSTNCallPostCall","handleRecordEndNotifyMessage transactionId ="
                +msg.getTransactionId()+" msgType = "+msg.getMsgType()+" duration = "+msg.getRecordTime()+" state = "+state);

        if (state != PostCallState.RECORDING) {
            TZLog.e("PSTNCallPostCall","handleRecordEndNotifyMessage incorrect state");
            return;
        }
        // The length is stored before the state changes, so a later startPlay has it to compare
        // against.
        recordTime = msg.getRecordTime();
        setPostCallState(PostCallState.RECORD_END);
        if (listener != null) {
            listener.onRecordEnded();
        }
        sendRecordEndAck();

        return ;
    }

    public void startPlay() {
        TZLog.i("PSTNCallPostCall","Start Play state = "+state);
        DebugLogger.logFlag("state not correct "+state+" given",state == PostCallState.RECORD_END);
        // Accepted only once a recording has ended and its length is known; the state moves to
        // PLAY_REQUEST before the request is sent.
        if (state != PostCallState.RECORD_END) {
            TZLog.e("PSTNCallPostCall","play incorrect state "+state);
            return;
        }

        setPostCallState(PostCallState.PLAY_REQUEST);
        // play request
        sendPostCallMessage(583);

        requestTimer = new DTTimer(10*1000, false, new DTTimer.OnTimerListener() {
            @Override
            public void onTimer(DTTimer timer) {
                stopRequestTimer();
                setPostCallState(PostCallState.RECORD_END);

                TZLog.d("PSTNCallPostCall", "play request timeout");
            }
        });

        requestTimer.startTimer();
    }

    /**
     * Builds a one-to-one post-call message of the given type, tagged with a fresh message ID, the
     * local user as sender, the call's conversation user and the call's transaction ID.
     */
    public final void sendPostCallMessage(int msgType) {
        DTPostCallMessage postCallMessage= new DTPostCallMessage(msgType);
        postCallMessage.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));
        postCallMessage.setSenderId(AppInfo.getInstance().getUserNumber());
        postCallMessage.setConversationUserId(String.valueOf(getPacUserId()));
        postCallMessage.setGroupChat(false);

        postCallMessage.setTransactionId(getTransactionId());
        TZLog.i("PSTNCallPostCall","sendPostCallMessage transactionId = "+postCallMessage.getTransactionId()+" msgType = "+msgType);
        TpClient.getInstance().sendMessage(postCallMessage);
    }

    public final void sendRecordEndAck() {
        // record end ack
        sendPostCallMessage(582);
    }

    /**
     * Stops both timers after base cleanup, so no timeout or playback tick changes state once the
     * call is gone.
     */
    @Override
    public void cleanUpCall(int errorReason) {
        super.cleanUpCall(errorReason);
        stopRequestTimer();
        stopPlayTimer();
    }

    @Override
    public DTCall createDtCallObject() {
        TZLog.d("PSTNCallPostCall", "PSTNCallPostCall::createDTCallObject");
        DTCall call = CallManager.getInstance().createCall(0L,true);
        call.setIsTestCall(true);
        return call;
    }

    @Override
    public DTPstnCallRequestCmd createRequestCmd() {
        TZLog.d("PSTNCallPostCall", "DTPstnCallRequestCmd::createPstnCallRequestCmd");

        // Keeps the base command and overrides only its call type; createPstnCallRequestMessage
        // sets the same value on the message.
        DTPstnCallRequestCmd cmd = super.createRequestCmd();
        cmd.callType =  99;
        return cmd;
    }

    @Override
    public DtPstnCallRequestMessage createPstnCallRequestMessage(PGSInfo param) {
        TZLog.d("PSTNCallPostCall", "DtPstnCallRequestMessage::createPstnCallRequestMessage last sip codec = "+mSipCodecIndex);
        DtPstnCallRequestMessage msg = super.createPstnCallRequestMessage(param);
        // Reuses the SIP codec index saved from the earlier request.
        msg.setProxySipCodec(mSipCodecIndex);
        msg.setCallType(99);
        return msg;
    }

    public void setListener(PostCallListener l) {
        this.listener = l;
    }

    public void setPostCallState(PostCallState state) {
        this.state = state;
    }

    public final void stopPlayTimer() {
        if (playTimer != null) {
            TZLog.d("PSTNCallPostCall", "stopPlayTimer timer = " + playTimer);
            playTimer.stopTimer();
            // Nulling the field lets both stop methods be called again with no timer present.
            playTimer = null;
        }
    }

    public final void stopRequestTimer() {
        if (requestTimer != null) {
            TZLog.d("PSTNCallPostCall", "stopRequestTimer timer = " + requestTimer);
            requestTimer.stopTimer();
            requestTimer = null;
        }
    }
}
