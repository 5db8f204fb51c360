/*
 * Sends start and stop recording requests for PSTN and inbound calls, and reacts to the server's
 * recording messages. startRecording builds a start request from the call's session and
 * transaction ids, then either sends it through TpClient or parks it on the call until the call
 * connects; sendPendingStartRecord later sends that parked message and clears it. stopRecording
 * either drops a parked start message or sends a stop request and bumps the call record's
 * recording count. handleRecordingMessage copies the transaction id from message type 525 onto the
 * current call and turns types 525 and 527 into RECORDING_STARTED and RECORDING_STOPPED
 * broadcasts.
 */
package app.call.recording;

import android.content.Intent;

import app.call.PstnCallManager;
import app.call.CallManager;
import app.core.AppInfo;
import app.util.BroadcastActions;
import app.analytics.AnalyticsLogger;

import me.elrania.app.im.call.DTCall;
import me.elrania.app.im.call.PSTNCallBase;
import me.elrania.app.im.datatype.message.DTMessageFactory;
import me.elrania.app.im.history.CallRecord;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtPstnCallCommonMessage;
import me.syvovik.app.im.log.TZLog;

/**
 * 通话录音控制器
 *
 * 负责处理 PSTN 通话录音的开始、停止以及消息处理
 */
public class CallRecordingController {

    /**
     * 发送开始录音请求
     * @param call 通话对象
     */
    public static void startRecording(DTCall call) {
        // Returns unless AppInfo's dirty flag is set; showDisclaimerDialog sets that flag as soon
        // as it opens, so a start confirmed from that dialog passes this check.
        if (!AppInfo.getInstance().getDirty()) {
            TZLog.i("CallRecoring", "clickToStartRecord...!DtAppInfo.getInstance().isCanRecording() = true");
            return;
        }

        if (call == null) {
            TZLog.i("CallRecoring", "clickToStartRecord...dtCall == null");
            return;
        }

        // 检查通话是否正在录音
        if (!call.isRecording()) {
            TZLog.i("CallRecoring", "clickToStartRecord...dtCall.isRecording() = false");
            return;
        }

        // 仅支持 PSTN 或入站通话录音
        if (!call.isPstnCall() && !call.isInboundCall()) {
            TZLog.i("CallRecoring", "clickToStartRecord...dtCall not pstnCall and inboundCall");
            return;
        }

        // 记录开始录音事件
        AnalyticsLogger.getInstance().logEventFull("pstn_call", "calling_start_recording", null, 0L);

        // 构建开始录音请求消息
        final DtPstnCallCommonMessage msg = DTMessageFactory.createPstnCallStartRecordRequestMessage(
                Long.parseLong(call.getUserId()));
        msg.setSessionId(call.getCallSessionId());

        // 设置事务ID
        if (call.isInboundCall()) {
            msg.setTransactionId(0L);
        } else {
            // 获取 PSTN 通话事务ID
            PSTNCallBase pstnCall = PstnCallManager.getInstance().getInternetCall();
            if (pstnCall != null) {
                msg.setTransactionId(pstnCall.getTransactionId());
            } else {
                TZLog.i("CallRecoring", "clickToStartRecord...pstnCall == null");
                msg.setTransactionId(0L);
            }
        }

        TZLog.d("CallRecoring", "msgId = " + msg.getMsgId());

        // 根据通话状态决定是立即发送还是等待连接
        if (call.isCallConnected()) {
            TZLog.i("CallRecoring", "clickToStartRecord...isCallConnected = true");
            TpClient.getInstance().sendMessage(msg);
        } else {
            TZLog.i("CallRecoring", "clickToStartRecord...isCallConnected = false");
            // 保存消息，连接后发送
            call.setMsgStartRecord(msg);
        }
    }

    /**
     * 发送停止录音请求
     * @param call 通话对象
     */
    public static void stopRecording(DTCall call) {
        if (call == null) {
            TZLog.i("CallRecoring", "clickToStopRecord...dtCall == null");
            return;
        }

        // Goes on only after the call's recording flag has been cleared.
        if (call.isRecording()) {
            TZLog.i("CallRecoring", "clickToStopRecord...dtCall.isRecording() = true");
            return;
        }

        if (!call.isPstnCall() && !call.isInboundCall()) {
            TZLog.i("CallRecoring", "clickToStopRecord...dtCall not pstnCall and inboundCall");
            return;
        }

        // A parked start message has never reached the server, so stopping just discards it and
        // sends no stop request.
        if (call.getMsgStartRecord() == null) {
            TZLog.i("CallRecoring", "clickToStopRecord...msg == null");

            // 构建停止录音请求消息
            final DtPstnCallCommonMessage msg = DTMessageFactory.createPstnCallStopRecordRequestMessage(
                    Long.parseLong(call.getUserId()));
            msg.setSessionId(call.getCallSessionId());

            // 设置事务ID
            if (call.isInboundCall()) {
                msg.setTransactionId(0L);
            } else {
                PSTNCallBase pstnCall = PstnCallManager.getInstance().getInternetCall();
                if (pstnCall != null) {
                    msg.setTransactionId(pstnCall.getTransactionId());
                } else {
                    TZLog.i("CallRecoring", "clickToStopRecord...pstnCall == null");
                    msg.setTransactionId(0L);
                }
            }

            // 更新录音计数
            CallRecord callRecord = call.getCallRecord();
            if (callRecord != null) {
                int count = callRecord.getRecordingCount() + 1;
                callRecord.setRecordingCount(count);
                TZLog.d("CallRecoring", "add recording count: " + count);
            }

            // 发送停止录音请求
            TpClient.getInstance().sendMessage(msg);
            // The sequence is reset only on this path, not when a parked start message is dropped.
            AppInfo.getInstance().setSequence(0L);
        } else {
            TZLog.i("CallRecoring", "clickToStopRecord...msg != null");
            // 如果还有待发送的开始录音消息，直接取消
            call.setMsgStartRecord(null);
        }
    }

    /**
     * 处理收到的录音相关消息
     * @param msg 收到的消息
     */
    public static void handleRecordingMessage(DTMessage msg) {
        // msg must not be null; any type other than 527 or 525 is ignored.
        switch (msg.getMsgType()) {
            // PSTN 停止录音事件
            case 527:
                DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.RECORDING_STOPPED));
                break;

            // PSTN 开始录音事件
            case 525:
                // The cast requires type-525 messages to be DtPstnCallCommonMessage; the
                // transaction id stored on the call is the one sendPendingStartRecord puts into a
                // parked start message.
                final DtPstnCallCommonMessage startRecordMsg = (DtPstnCallCommonMessage) msg;
                DTCall call = CallManager.getInstance().getCurrentCall();
                if (call != null) {
                    call.setTransactionId(startRecordMsg.getTransactionId());
                }
                DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.RECORDING_STARTED));
                break;

            default:
                break;
        }
    }

    /**
     * 通话连接后发送待处理的开始录音消息
     * @param call 通话对象
     */
    public static void sendPendingStartRecord(DTCall call) {
        // call must not be null. The parked message gets fresh session, transaction and
        // conversation ids from the call, is sent once and is then cleared, so it cannot be sent
        // again.
        final DtPstnCallCommonMessage msgStartRecord = call.getMsgStartRecord();
        if (call.getMsgStartRecord() != null) {
            TZLog.i("CallRecoring", "sendStartRecordMessageForConnect...msg != null");

            // 设置通话相关信息
            msgStartRecord.setSessionId(call.getCallSessionId());
            msgStartRecord.setTransactionId(call.getTransactionId());
            msgStartRecord.setConversationUserId(String.valueOf(call.getUserId()));
            msgStartRecord.setConversationId(String.valueOf(call.getUserId()));

            // 发送开始录音消息
            TpClient.getInstance().sendMessage(call.getMsgStartRecord());
            call.setMsgStartRecord(null);
        } else {
            TZLog.i("CallRecoring", "sendStartRecordMessageForConnect...msg == null");
        }
    }
}
