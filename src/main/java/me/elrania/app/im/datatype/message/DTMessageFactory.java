package me.elrania.app.im.datatype.message;

import app.core.AppInfo;

import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtPstnCallCommonMessage;
import me.syvovik.app.im.datatype.message.DtVoiceCancelMessage;
import me.syvovik.app.im.datatype.message.DtVoiceEndMessage;
import me.syvovik.app.im.datatype.message.DtVoiceMessage;

/**
 * Builds outgoing messages: the class that goes with the type, sent by this user to chatId, with
 * a fresh message id and the current time.
 */
public class DTMessageFactory {

    /** PSTN call recording requests; the gateway answers with 525 (started) and 527 (stopped). */
    public static final int MSG_TYPE_PSTN_CALL_START_RECORD_REQUEST = 524;
    public static final int MSG_TYPE_PSTN_CALL_STOP_RECORD_REQUEST = 526;

    public static DTMessage createMessage(int msgType, long chatId, boolean isGroup) {
        DTMessage message;
        switch (msgType) {
            case 9:
                message = new DtVoiceMessage();
                break;
            case 278:
                message = new DtVoiceCancelMessage();
                break;
            case 279:
                message = new DtVoiceEndMessage();
                break;
            default:
                message = new DTMessage();
                break;
        }
        fill(message, msgType, chatId, isGroup);
        return message;
    }

    /**
     * Asks the PSTN gateway (pacUserId) to start recording the call; the caller sets the session
     * and transaction ids.
     */
    public static DtPstnCallCommonMessage createPstnCallStartRecordRequestMessage(long pacUserId) {
        DtPstnCallCommonMessage message = new DtPstnCallCommonMessage();
        fill(message, MSG_TYPE_PSTN_CALL_START_RECORD_REQUEST, pacUserId, false);
        return message;
    }

    /**
     * Asks the PSTN gateway (pacUserId) to stop recording the call; the caller sets the session
     * and transaction ids.
     */
    public static DtPstnCallCommonMessage createPstnCallStopRecordRequestMessage(long pacUserId) {
        DtPstnCallCommonMessage message = new DtPstnCallCommonMessage();
        fill(message, MSG_TYPE_PSTN_CALL_STOP_RECORD_REQUEST, pacUserId, false);
        return message;
    }

    private static void fill(DTMessage message, int msgType, long chatId, boolean isGroup) {
        message.setMsgType(msgType);
        message.setSenderId(AppInfo.getInstance().getUserNumber());
        message.setConversationUserId(String.valueOf(chatId));
        message.setConversationId(String.valueOf(chatId));
        message.setGroupChat(isGroup);
        message.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));
        message.setMsgTimestamp(System.currentTimeMillis());
    }
}
