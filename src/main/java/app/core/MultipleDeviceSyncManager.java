/*
 * Keeps a user's devices in step by sending and applying small JSON sync messages. Each sync
 * method builds a JSON object whose "type" field is one of the action codes. It wraps that object
 * with createSyncMessage into a message addressed to the user's own number and sends it through
 * TpClient. On the other side, onReceiveSyncMessage parses the message content, switches on "type"
 * and calls the matching handler, which updates local managers and the database and sends
 * broadcasts. Several handlers post database work to DbWriteThread and follow-up work back to the
 * main thread, so they return before that work finishes.
 */
package app.core;

import android.content.Intent;
import android.util.Pair;

import java.util.ArrayList;

import me.elrania.app.im.datatype.DTBlockUser;
import me.elrania.app.im.history.CallRecord;
import me.elrania.app.im.invite.InviteFriendMgr;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtSmsToAppMessage;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.conversation.Conversation;
import app.conversation.ConversationManager;
import app.conversation.ConversationUtil;
import app.conversation.GroupConversation;
import app.cache.store.CallHistoryManager;
import app.callhistory.db.CallHistoryDb;
import app.callhistory.db.DatabaseHelper;
import app.callhistory.db.DbWriteThread;
import app.followlist.FollowListManager;
import app.util.BroadcastActions;
import app.util.DebugLogger;

public class MultipleDeviceSyncManager {
    /**
     * Values of the "type" field in every sync payload. A sender and the switch in
     * onReceiveSyncMessage must use the same number for an action; changing a value on one side
     * only leaves that action unhandled by the receiver. The codes are not contiguous: 2, 5, 7 to
     * 9, 11 and 12 have no action here, and a message carrying them falls to the default branch
     * and is ignored.
     */
    public static final int ACTION_READ_MISSED_CALL = 1;
    public static final int ACTION_FRIEND_REQUEST = 3;
    public static final int ACTION_FOLLOW_LIST = 4;
    public static final int ACTION_DELETE_CALL_HISTORY_SYNC = 6;
    public static final int ACTION_DELETE_CONVERSATION = 10;
    public static final int ACTION_DELETE_FRIEND = 18;
    public static final int ACTION_BLOCK_UNBLOCK_USER = 19;
    public static final int ACTION_STICK_ON_TOP = 20;   //置顶
    public static final int ACTION_CLEAR_BLOCKED_CALLS = 21;
    public static final int ACTION_CLEAR_BLOCKED_MESSAGES = 22;
    public static final int ACTION_DEL_BLOCK_INBOUND_SMS = 23;
    public static final int ACTION_SURE_BILL_BALANCE = 14;  // pstn计费

    /**
     * Codes used only inside this class, by the send methods and the receive switch. 15 is routed
     * to handleReadMissedCallSync and 17 to handleVoiceMailDurationSync.
     */
    private static final int ACTION_DELETE_CHAT_MESSAGE_LIST = 13;
    private static final int ACTION_SURE_VOICEMAIL_DURATION = 17;
    private static final int ACTION_READ_ONE_MISSED_VOICEMAIL = 15;
    private static final int ACTION_SYNC_SIGNATURE = 16;

    private static final String TAG = "MultipleDeviceSyncManager";

    /**
     * Holder idiom: INSTANCE is created when InstanceHolder is first initialised, which the JVM
     * does once, so every getInstance call returns the same manager.
     */
    public static final class InstanceHolder {
        public static final MultipleDeviceSyncManager INSTANCE = new MultipleDeviceSyncManager();

        public static MultipleDeviceSyncManager get() {
            return INSTANCE;
        }
    }

    public static MultipleDeviceSyncManager getInstance() {
        return InstanceHolder.get();
    }

    /**
     * Entry point for an incoming sync message; its whole content must be a JSON object with an
     * integer "type". Malformed JSON, a missing type and any exception a handler lets escape all
     * end in the catch below, which only logs, so a bad message is dropped without retry. For
     * example, content {"type":19,...} goes to handleBlockUnBlockUser, while {"type":2} matches no
     * case and does nothing.
     */
    public void onReceiveSyncMessage(DTMessage message) {
        try {
            JSONObject obj = new JSONObject(message.getContent());
            int syncType = obj.getInt("type");
            TZLog.i(TAG, "onReceiveUniversalDeviceSysncMessage syncType = " + syncType);
            switch (syncType) {
                case ACTION_READ_MISSED_CALL:
                    handleReadAllMissedCallRecordSync();
                    break;
                case ACTION_READ_ONE_MISSED_VOICEMAIL:
                    handleReadMissedCallSync(obj);
                    break;
                case ACTION_SURE_VOICEMAIL_DURATION:
                    handleVoiceMailDurationSync(obj);
                    break;

                case ACTION_DELETE_CALL_HISTORY_SYNC:
                    handleDeleteCallHistoryItem(obj);
                    break;

                case ACTION_FRIEND_REQUEST:
                    handleFriendRequestSync(obj);
                    break;
                case ACTION_FOLLOW_LIST:
                    // Follow list messages delivered offline are skipped entirely, not kept for
                    // later.
                    if (!message.isOffline()) { // follow list sync only happen online.
                        handleFollowListSync(obj);
                    }
                    break;
                case ACTION_DELETE_CHAT_MESSAGE_LIST:
                    handleDeleteChatMessageListSync(obj);
                    break;
                case ACTION_SYNC_SIGNATURE:
                    handleSyncSignature(obj);
                    break;
                case ACTION_STICK_ON_TOP:
                    handleSyncStickOnTop(obj);
                    break;
                case ACTION_DELETE_CONVERSATION:
                    handleDeleteChatSessionSync(obj);
                    break;
                case ACTION_DELETE_FRIEND:
                    handleDeleteFriend(obj);
                    break;
                case ACTION_SURE_BILL_BALANCE:
                    handleRefreshBalance();
                    break;
                case ACTION_BLOCK_UNBLOCK_USER:
                    handleBlockUnBlockUser(obj);
                    break;
                case ACTION_CLEAR_BLOCKED_CALLS:
                    // Codes 21 and 22 carry no extra fields, so the managers are called directly
                    // with a false argument.
                    BlockCallManager.getInstance().clearBlockCalls(false);
                    break;
                case ACTION_CLEAR_BLOCKED_MESSAGES:
                    BlockInboundSmsManager.getInstance().clearAllBlockedMessages(false);
                    break;
                case ACTION_DEL_BLOCK_INBOUND_SMS:
                    handleSyncInboundSMS(obj);
                    break;
                default:
                    break;

            }
        } catch (Exception e) {
            DebugLogger.logFlag("shoule not be here exception " + org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e), false);
        }
    }

    /**
     * Sends a conversation's signature setting. handleSyncSignature reads the same three keys
     * "session", "bOpenSingature" and "messageSingature", so their spelling must stay matched on
     * both sides. A null conversation sends nothing.
     */
    public void syncSignature(Conversation conversation) {
        if (conversation == null) {
            return;
        }
        TZLog.i(TAG, "sync signature, conversation: " + conversation.getConversationId() + ", is signature open: " + conversation.isSignatureFlag()
                + ", signature: " + conversation.getSignature());

        JSONObject obj = new JSONObject();
        try {
            obj.put("type", ACTION_SYNC_SIGNATURE);
            obj.put("session",conversation.getConversationId());
            obj.put("bOpenSingature", conversation.isSignatureFlag());
            obj.put("messageSingature", conversation.getSignature());
            String jsonRep = obj.toString();
            TZLog.d(TAG, "sync signature: " + jsonRep);
            DTMessage message = createSyncMessage(jsonRep);
            TpClient.getInstance().sendMessage(message);
        } catch (JSONException e) {
            e.printStackTrace();
            String exDesc = org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e);
            DebugLogger.logFlag(" syncSignature exception " + exDesc, false);
            TZLog.e(TAG, "syncSignature desc = " + exDesc);
        }
    }

    /**
     * Sends a conversation's pinned state as the string "1" or "0". The local conversation type is
     * mapped to a wire sessionType as 0→0, 5→2, 6→3, 7→4, 1→5 and 3→1, the same mapping
     * syncDeleteConversation uses. Any other type sends no sessionId or sessionType; the
     * receiver's getInt then throws and its catch only logs.
     */
    public void syncStickOnTop (Conversation conversation) {
        if (conversation == null) {
            return;
        }
        TZLog.i(TAG, "sync StickOnTop, conversation: " + conversation.getConversationId() + ", is StickOnTop open: "
                + conversation.isStickyOnTop());

        JSONObject obj = new JSONObject();
        try {
            obj.put("type", ACTION_STICK_ON_TOP);
            obj.put("onTop", conversation.isStickyOnTop() ? "1" : "0");
            if ( conversation.getConversationType() == 0){
                obj.put("sessionId" , conversation.getUserId());
                obj.put("sessionType" , String.valueOf(0));
            } else if (conversation.getConversationType() == 5) {
                obj.put("sessionId" , conversation.getUserId());
                obj.put("sessionType" , String.valueOf(2));
            } else if (conversation.getConversationType() == 6) {
                obj.put("sessionId" , conversation.getUserId());
                obj.put("sessionType" , String.valueOf(3));
            } else if (conversation.getConversationType() == 7) {
                obj.put("sessionId" , conversation.getUserId());
                obj.put("sessionType" , String.valueOf(4));
            } else if (conversation.getConversationType() == 1) {
                obj.put("sessionId" , conversation.getUserId());
                obj.put("sessionType" , String.valueOf(5));
            }else if (conversation.getConversationType() == 3) {
                // Group conversations are identified by the first target phone number plus the
                // private number in "pn". The receiver joins these back into the conversation id
                // with ConversationUtil.joinPhoneNumbers. An empty target list makes get(0) throw
                // an exception that the JSONException catch below does not handle.
                GroupConversation groupConversation = (GroupConversation) conversation;
                obj.put("sessionId", groupConversation.getTargetPhoneNumbers().get(0));
                obj.put("pn", groupConversation.getPrivateNumber());
                obj.put("sessionType" , String.valueOf(1));
            }
            String jsonRep = obj.toString();
            TZLog.d(TAG, "sync StickyOnTop: " + jsonRep);
            DTMessage message = createSyncMessage(jsonRep);
            TpClient.getInstance().sendMessage(message);
        } catch (JSONException e) {
            e.printStackTrace();
            String exDesc = org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e);
            DebugLogger.logFlag(" syncSignature exception " + exDesc, false);
            TZLog.e(TAG, "syncSignature desc = " + exDesc);
        }
    }

    /**
     * Sends a duration for a transaction id as the given strings; handleVoiceMailDurationSync
     * passes both straight to DatabaseHelper.updatePstnCallDurationTime. Any failure while
     * building or sending is swallowed without a log.
     */
    public void syncPstnDurationTime(String transactionId, String durationTime) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("type", ACTION_SURE_VOICEMAIL_DURATION);
            obj.put("transactionId", transactionId);
            obj.put("durationTime", durationTime);
            String jsonRep = obj.toString();
            TZLog.i(TAG, "syncPstnDurationTime jsonRep = " + jsonRep);
            DTMessage message = createSyncMessage(jsonRep);
            TpClient.getInstance().sendMessage(message);
        } catch (Exception e) {

        }
    }


    /**
     * Sends a bare code-14 message. Receivers respond in handleRefreshBalance by issuing fresh
     * requests, so no amounts need to be carried.
     */
    public void syncPSTNSMSModeChange() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("type", ACTION_SURE_BILL_BALANCE);
            String jsonRep = obj.toString();
            TZLog.i(TAG, "syncPSTNSMSModeChange jsonRep = " + jsonRep);
            DTMessage message = createSyncMessage(jsonRep);
            TpClient.getInstance().sendMessage(message);
        } catch (JSONException e) {
            String exDesc = org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e);
            DebugLogger.logFlag(" syncPSTNSMSModeChange exception " + exDesc, false);
            TZLog.e(TAG, "syncPSTNSMSModeChange desc = " + exDesc);
        }

    }
    /**
     * Sends a bare code-1 message; the receiver clears all missed calls, so no call ids are
     * included.
     */
    public void syncReadAllMissedCall() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("type", ACTION_READ_MISSED_CALL);
            String jsonRep = obj.toString();
            TZLog.i(TAG, "syncReadAllMissedCall jsonRep = " + jsonRep);
            DTMessage message = createSyncMessage(jsonRep);
            TpClient.getInstance().sendMessage(message);
        } catch (Exception e) {

        }
    }

    /**
     * isAccept goes out as a JSON boolean, while handleFriendRequestSync also accepts a positive
     * number for it. The uid must be a decimal number, because the receiver parses it with
     * Long.valueOf.
     */
    public void syncFriendRequestOperate(String uid, boolean isAccept) {
        TZLog.i(TAG, "syn friend request operate.");

        JSONObject obj = new JSONObject();
        try {
            obj.put("type", ACTION_FRIEND_REQUEST);
            obj.put("uid", uid);
            obj.put("isAccept", isAccept);

            DTMessage message = createSyncMessage(obj.toString());
            TZLog.i(TAG, "syncFriendRequestOperate msgId:" + message.getMsgId());
            TpClient.getInstance().sendMessage(message);
        } catch (Exception e) {
            TZLog.e(TAG, "syncFriendRequestOperate desc = " + org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * isInvite is encoded as 1 or 0, and the receiver treats any value above 0 as true. The
     * receiver ignores this message when it arrives offline.
     */
    public void syncFollowListOperate(String uid, boolean isInvite) {
        TZLog.i(TAG, "syn follow list operate.");

        JSONObject obj = new JSONObject();
        try {
            obj.put("type", ACTION_FOLLOW_LIST);
            obj.put("uid", uid);
            obj.put("isInvite", isInvite ? 1 : 0);

            DTMessage message = createSyncMessage(obj.toString());
            TZLog.i(TAG, "syncFollowListOperate msgId:" + message.getMsgId());
            TpClient.getInstance().sendMessage(message);
        } catch (Exception e) {
            TZLog.e(TAG, "syncFollowListOperate desc = " + org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e));
        }
    }


    /**
     * Marks one missed call as read on other devices by call id. A null privateNumber is dropped
     * by put, and the receiver's optString then yields an empty string.
     */
    public void syncOneMissedVoiceMailCall(String callId, String privateNumber) {

        JSONObject obj = new JSONObject();
        try {
            obj.put("type", ACTION_READ_ONE_MISSED_VOICEMAIL);
            obj.put("callId", callId);
            obj.put("privateNumber", privateNumber);
            String jsonRep = obj.toString();
            TZLog.i(TAG, "syncOneMissedVoiceMailCall jsonRep = " + jsonRep);
            DTMessage message = createSyncMessage(jsonRep);
            TpClient.getInstance().sendMessage(message);
        } catch (Exception e) {

        }
    }

    /**
     * Describes the deleted call by its attributes rather than by id alone, so the receiver can
     * match its own records: direction, a day window, session ids, call id, optional caller id,
     * missed flag and call type.
     */
    public void syncDeleteCallHistoryItem(CallRecord record, ArrayList<String> sessionId, boolean isMissedCall) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("type", ACTION_DELETE_CALL_HISTORY_SYNC);
            boolean incoming = CallHistoryDb.isIncomingMotion(record.getCallMotion());
            int value = incoming ? 1 : 0;
            obj.put("in", value);
            // Times go out in whole seconds, and handleDeleteCallHistoryItem multiplies them back
            // by 1000, so sub-second parts are lost: a value of 86,399,999 ms is sent as 86,399
            // and restored as 86,399,000.
            long start = CallHistoryDb.getStartOfDayMillis(record.getStartTime());
            //unit is second
            start = start/1000;

            long end = CallHistoryDb.getEndOfDayMillis(record.getStartTime());
            //unit is second
            end = end/1000;

            obj.put("start", start);
            obj.put("end", end);
            JSONArray array = new JSONArray();
            // A null sessionId list throws here and the catch below only logs, so nothing is sent.
            // An empty list sends an empty array.
            for (String tmp : sessionId) {
                array.put(tmp);
            }
            obj.put("sessionId", array);
            obj.put("callId", record.getCallId());
            // callerId is sent only when it is non-empty; the receiver's optString turns its
            // absence into an empty string.
            if (record.getToGaldeRiaNumber() != null && !("").equals(record.getToGaldeRiaNumber())) {
                obj.put("callerId", record.getToGaldeRiaNumber());
            }
            int missedValue = isMissedCall ? 1 : 0;
            obj.put("isMiss", missedValue);
            obj.put("callType", record.getCallType());
            String jsonRep = obj.toString();
            TZLog.i(TAG, "syncDeleteCallHistoryItem jsonRep = " + jsonRep);
            DTMessage message = createSyncMessage(jsonRep);
            TpClient.getInstance().sendMessage(message);
        } catch (Exception e) {
            String exDesc = org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e);
            DebugLogger.logFlag(" syncDeleteCallHistoryItem exception " + exDesc, false);
            TZLog.e(TAG, "syncDeleteCallHistoryItem desc = " + exDesc);
        }

    }

    /**
     * Null or empty input returns before anything is built, so no empty delete message is ever
     * sent. Each message is identified by its id together with its sender id, the pair the
     * receiver looks up in the database.
     */
    public void syncDeleteChatMessages(ArrayList<DTMessage> messageArrayList) {
        if ( messageArrayList == null || messageArrayList.size() == 0 ){
            return;
        }
        JSONObject obj = new JSONObject();
        try {
            obj.put("type", ACTION_DELETE_CHAT_MESSAGE_LIST);
            JSONArray array = new JSONArray();
            for (DTMessage message : messageArrayList) {
                JSONObject message_json = new JSONObject();
                message_json.put("msg", message.getMsgId());
                message_json.put("sender", message.getSenderId());
                array.put(message_json);
            }
            obj.put("list", array);
            String jsonRep = obj.toString();
            TZLog.i(TAG, "syncDeleteChateMessages jsonRep = " + jsonRep);
            DTMessage message = createSyncMessage(jsonRep);
            TpClient.getInstance().sendMessage(message);
        } catch (Exception e) {

        }
    }

    /**
     * Uses the same type-to-sessionType mapping as syncStickOnTop but sends sessionType as a
     * number; the receiver's getInt accepts both forms. A null conversation throws on the first
     * getter, and the exception is only logged.
     */
    public void syncDeleteConversation(Conversation conversation) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("type", ACTION_DELETE_CONVERSATION);
            if ( conversation.getConversationType() == 0){
                obj.put("sessionId" , conversation.getUserId());
                obj.put("sessionType" , 0);
            } else if (conversation.getConversationType() == 5) {
                obj.put("sessionId" , conversation.getUserId());
                obj.put("sessionType" , 2);
            } else if (conversation.getConversationType() == 6) {
                obj.put("sessionId" , conversation.getUserId());
                obj.put("sessionType" , 3);
            } else if (conversation.getConversationType() == 7) {
                obj.put("sessionId" , conversation.getUserId());
                obj.put("sessionType" , 4);
            } else if (conversation.getConversationType() == 1) {
                obj.put("sessionId" , conversation.getUserId());
                obj.put("sessionType" , 5);
            }else if (conversation.getConversationType() == 3) {
                GroupConversation groupConversation = (GroupConversation) conversation;
                obj.put("sessionId", groupConversation.getTargetPhoneNumbers().get(0));
                obj.put("pn", groupConversation.getPrivateNumber());
                obj.put("sessionType" , 1);
            }else if (conversation.getConversationType() == 10) {
                // this conversation type is synced as clearing the blocked messages
                obj.put("type", ACTION_CLEAR_BLOCKED_MESSAGES);
            }

            // For a type outside the listed ones only the delete code is sent, and the receiver's
            // handleDeleteChatSessionSync then fails reading sessionType and logs.
            String jsonRep = obj.toString();
            TZLog.i(TAG, "syncDeleteConversation jsonRep = " + jsonRep);
            DTMessage message = createSyncMessage(jsonRep);
            TpClient.getInstance().sendMessage(message);
        } catch (Exception e) {
            TZLog.e(TAG, " syncDeleteConversation exception e = " + org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e));
        }

    }

    /**
     * The friend id is sent as a JSON number, and handleDeleteFriend reads it back with getLong.
     */
    public void syncDeleteFriend(long userId) {
        TZLog.i(TAG, "syncDeleteFriend " + userId);

        JSONObject obj = new JSONObject();
        try {
            obj.put("type", ACTION_DELETE_FRIEND);
            obj.put("friendId", userId);

            DTMessage message = createSyncMessage(obj.toString());
            TpClient.getInstance().sendMessage(message);
        } catch (Exception e) {
            String exDesc = org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e);
            DebugLogger.logFlag(" syncDeleteFriend exception " + exDesc, false);
            TZLog.e(TAG, "syncDeleteFriend desc = " + exDesc);
        }
    }

    /**
     * Sends the block change together with the block list version, so the receiver can store the
     * same version via saveBlockListVersion. A null user sends nothing. A null displayName is
     * dropped by put, and because the receiver reads it with getString, that receiver then
     * discards the whole message.
     */
    public void syncBlockUser(DTBlockUser blockedUser, boolean isBlock, long blockListVersion) {
        if (blockedUser == null) {
            return;
        }
        TZLog.i(TAG, "syncBlockUser " + blockedUser.userID + " name " + blockedUser.displayName + " isBlock "
                + isBlock +" blockListVersion "+ blockListVersion);
        JSONObject obj = new JSONObject();
        try {
            obj.put("type", ACTION_BLOCK_UNBLOCK_USER);
            obj.put("friendId", blockedUser.userID);
            obj.put("displayName", blockedUser.displayName);
            obj.put("isBlock", isBlock ? 1 : 0);
            obj.put("blockListVersion" , blockListVersion);
            DTMessage message = createSyncMessage(obj.toString());
            TpClient.getInstance().sendMessage(message);
        } catch (Exception e) {
            String exDesc = org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e);
            DebugLogger.logFlag(" syncBlockUser exception " + exDesc, false);
            TZLog.e(TAG, "syncBlockUser desc = " + exDesc);
        }
    }

    /**
     * Sends a bare code-21 message; the receiver clears its blocked calls directly in the switch.
     */
    public void synDelBlockCallHistory() {
        TZLog.i(TAG, "synDelBlockCallHistory");
        JSONObject obj = new JSONObject();
        try {
            obj.put("type", ACTION_CLEAR_BLOCKED_CALLS);
            DTMessage message = createSyncMessage(obj.toString());
            TZLog.i(TAG, "synDelBlockCallHistory, clear block call, send mutiple device, notif msgId:" + message.getMsgId());
            TpClient.getInstance().sendMessage(message);
        }catch(Exception e) {
            TZLog.e(TAG, "synDelBlockCallHistory desc = " + org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * Sends a bare code-22 message, the same code syncDeleteConversation emits for conversation
     * type 10.
     */
    public void synClearBlockedMessages() {
        TZLog.i(TAG, "synClearBlockedMessages");
        JSONObject obj = new JSONObject();
        try {
            obj.put("type", ACTION_CLEAR_BLOCKED_MESSAGES);
            DTMessage message = createSyncMessage(obj.toString());
            TZLog.i(TAG, "synClearBlockedMessages, clear block call, send mutiple device, notif msgId:" + message.getMsgId());
            TpClient.getInstance().sendMessage(message);
        }catch(Exception e) {
            TZLog.e(TAG, "synClearBlockedMessages desc = " + org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e));
        }
    }


    /**
     * Sends the ids of blocked inbound SMS messages from one sender; null or empty input sends
     * nothing. Only JSONException is caught, so other runtime failures, such as a null element in
     * the list, reach the caller.
     */
    public void syncInboundSMS (String senderId, ArrayList<DtSmsToAppMessage> messageArrayList) {
        if ( messageArrayList == null || messageArrayList.isEmpty()){
            return;
        }
        JSONObject obj = new JSONObject();
        try {
            obj.put("type", ACTION_DEL_BLOCK_INBOUND_SMS);
            obj.put("sendUserId", senderId);

            JSONArray array = new JSONArray();
            for (DtSmsToAppMessage message : messageArrayList) {
                array.put(message.getMsgId());
            }
            obj.put("delBlockMessage", array);

            DTMessage message = createSyncMessage(obj.toString());
            TpClient.getInstance().sendMessage(message);
            TZLog.i(TAG, "syncInboundSMS sender id: " + senderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies an inbound SMS sync in two hops. The id list is parsed here on the calling thread,
     * the lookup by sender and ids runs on DbWriteThread, and showing the result runs on the main
     * thread. A missing "delBlockMessage" array makes getJSONArray throw, which is printed and
     * ignored; a missing sender id becomes an empty string.
     */
    public void handleSyncInboundSMS (JSONObject obj) {
        if ( obj == null ) {
            return;
        }
        final String sendUserId;
        JSONArray jsonArray;
        try {
            sendUserId = obj.optString("sendUserId");
            jsonArray = obj.getJSONArray("delBlockMessage");
            if ( jsonArray == null ) {
                return;
            }
            // Collected into a final list so both nested runnables can capture it after this
            // method returns.
            final ArrayList<String> msgIds = new ArrayList<String>();

            for (int i = 0; i < jsonArray.length(); i++) {
                String msgId = jsonArray.getString(i);
                msgIds.add(msgId);
            }

            final Runnable action = new Runnable() {

                @Override
                public void run() {
                    // Runs on DbWriteThread. A null or empty result ends here, so the main thread
                    // is only used when there is something to show.
                    final ArrayList<DtSmsToAppMessage> messagesList = BlockInboundSmsManager.getInstance().queryBlockedSmsByMsgIds(sendUserId, msgIds);
                    TZLog.i(TAG , "handleSyncInboundSMS received message size: " + (messagesList==null?0:messagesList.size()));
                    if ( messagesList == null || messagesList.isEmpty()) {
                        return;
                    }

                    DTApplication.getInstance().postOnMain(new Runnable() {
                        @Override
                        public void run() {
                            // The block type of the first message decides the action for the whole
                            // list: 2 calls showInboundSmsToUser, 1 calls showBlockedSmsToUser,
                            // and any other value does nothing.
                            DtSmsToAppMessage message = messagesList.get(0);
                            if (message == null) {
                                return;
                            }
                            if (message.getBlockType() == 2) {
                                BlockInboundSmsManager.getInstance().showInboundSmsToUser(messagesList, false);
                            } else if (message.getBlockType() == 1) {
                                BlockInboundSmsManager.getInstance().showBlockedSmsToUser(messagesList, false);
                            }
                        }
                    });
                }
            };

            DbWriteThread.getInstance().post(action);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors syncBlockUser. All four fields are read before any state changes, so a missing or
     * malformed field aborts in the catch with nothing applied. Any non-zero isBlock means block:
     * for example, isBlock 1 with version 7 records the block, saves version 7 and broadcasts
     * extra_isblock true.
     */
    public final void handleBlockUnBlockUser(JSONObject obj) {
        TZLog.i(TAG, "handleBlockUnBlockUser " + obj);
        try {
            long friendId = obj.getLong("friendId");
            int oper = obj.getInt("isBlock");
            boolean isBlock = false;
            if (oper != 0) {
                isBlock = true;
            }
            long version = obj.getLong("blockListVersion");
            String displayName = obj.getString("displayName");
            if (isBlock) {
                TZLog.d(TAG, "sync block user " + friendId);
                UnblockUserManager.getInstance().blockUserSuccess(friendId, displayName, null);
                UnblockUserManager.getInstance().saveBlockListVersion(version);
                Intent intent = new Intent(BroadcastActions.ACTION_BLOCK_USER_CHANGED);
                intent.putExtra("extra_userid" , friendId);
                intent.putExtra("extra_isblock" , true);
                intent.putExtra("errorCode", 0);
                DTApplication.getInstance().sendBroadcast(intent);
            } else {
                TZLog.d(TAG, "sync unblock user " + friendId);
                UnblockUserManager.getInstance().onUnblockUserSuccess(friendId);
                UnblockUserManager.getInstance().saveBlockListVersion( version);
                // Only the unblock path refreshes the friend list after saving the version.
                ContactManager.requestFriendList();
                Intent intent = new Intent(BroadcastActions.ACTION_BLOCK_USER_CHANGED);
                intent.putExtra("extra_userid" , friendId);
                intent.putExtra("extra_isblock" , false);
                intent.putExtra("errorCode", 0);
                DTApplication.getInstance().sendBroadcast(intent);

            }
        } catch (Exception e) {
            String exDesc = org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e);
            DebugLogger.logFlag("handleBlockUnBlockUser exception e = " + exDesc, false);
        }

    }

    /**
     * Removes local data about a friend in a fixed order: contact, messages, call history, then
     * the unknown-user flag. A failure part-way leaves the earlier steps applied and skips the
     * broadcast.
     */
    public final void handleDeleteFriend(JSONObject obj) {
        TZLog.i(TAG, "handleDeleteFriend " + obj);
        try {

            long friendId = obj.getLong("friendId");
            ContactManager.deleteContact(friendId);

            ConversationManager.getInstance().deleteAllMessagesByUser(friendId);
            CallHistoryManager.getInstance().deleteHistoryById(friendId);
            UnknownUserManager.getInstance().setIsDeleteMaster(friendId,true);
            // The conversation is looked up by the decimal friend id. When it has unknown
            // messages, their count is set to 5 and written to the database; a count of 0 is left
            // alone.
            Conversation conversation = ConversationManager.getInstance().getConversationOrLoad(Long.toString(friendId));
            if (conversation != null) {
                if (conversation.getUnknownMsgCount() > 0) {
                    conversation.setUnknownMsgCount(5);
                    DatabaseHelper.getInstance().updateConversationUnknownCount(conversation);
                }
            }
            // Broadcast last, so listeners see the state after all the deletions.
            Intent intent = new Intent(BroadcastActions.ACTION_FRIEND_DELETED);
            intent.putExtra("errorCode" , 0);
            intent.putExtra("extra_userid" , friendId);
            DTApplication.getInstance().sendBroadcast(intent);
        } catch (Exception e) {
            String exDesc = org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e);
            DebugLogger.logFlag("handleDeleteCallHistoryItem exception e = " + exDesc, false);
        }

    }

    /**
     * Rebuilds the conversation id from the wire fields: sessionType 1 joins "pn" with the group's
     * target number, and every other type uses sessionId directly. A conversation not present
     * locally is skipped with no broadcast.
     */
    public final void handleDeleteChatSessionSync(JSONObject obj) {
        String conversationId = "";
        try {
            int sessionType = obj.getInt("sessionType");
            // Reading sessionId here for the log also makes a missing sessionId fail before any
            // deletion.
            TZLog.d(TAG, "handleDeleteChatSessionSync sessionType = " + sessionType + " conversationId = " +obj.getString("sessionId"));
            if (sessionType == 1) {
                String targetPhoneNumber = obj.getString("sessionId");
                String galdeRiaNumber = obj.getString("pn");
                TZLog.d(TAG, "handleDeleteChatSessionSync galdeRiaNumber " + galdeRiaNumber + " targetPhoneNumber = " + targetPhoneNumber);
                conversationId = ConversationUtil.joinPhoneNumbers(galdeRiaNumber, targetPhoneNumber);
            } else {
                conversationId = obj.getString("sessionId");
            }

            Conversation conversation = ConversationManager.getInstance().getConversationById(conversationId);
            if (conversation != null) {
                TZLog.i(TAG, "handleDeleteChatSessionSync delete the conversation id = " + conversationId);
                ConversationManager.getInstance().deleteConversationAndMessage(conversation);

                // When the deleted conversation id equals the open chat's user id, that chat's
                // in-memory message list is cleared too.
                String currentConversationUserId = ChatManager.getInstance().getCurrentConversationUserId();
                if (conversationId.equals(currentConversationUserId)) {
                    TZLog.i(TAG, " clear all messages from memory of current chat conversation");

                    ChatManager.getInstance().clearMessages();
                }
                DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.ACTION_CONVERSATION_LIST_CHANGED));
                ChatEventDispatcher.getInstance().dispatchEvent(288, null);
            }
        } catch (Exception e) {
            DebugLogger.logFlag("handleDeleteChatSessionSync exception e " + org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e), false);
        }
    }

    /**
     * Parses all (message id, sender id) pairs first. Then, on DbWriteThread, it loads the
     * matching stored messages and deletes them, and on the main thread it removes each one from
     * ChatManager with a false flag. Only JSONException is caught here; other exceptions reach
     * onReceiveSyncMessage's catch.
     */
    public final void handleDeleteChatMessageListSync(JSONObject obj) {
        TZLog.i(TAG, "handleDeleteChatMessageListSync");
        try {
            final ArrayList<Pair<String, String>> pairs = new ArrayList<Pair<String, String>>();

            JSONArray array = obj.getJSONArray("list");
            for(int i = 0 ; i < array.length() ;i ++ ) {
                JSONObject message = array.getJSONObject(i);
                String msgId = message.getString("msg");
                String senderId = message.getString("sender");
                TZLog.d(TAG, " handleDeleteChatMessageListSync msgId "+msgId +" senderId = " + senderId);
                pairs.add(new Pair<String, String>(msgId,senderId));
            }

            final Runnable action = new Runnable() {
                @Override
                public void run() {
                    TZLog.d(TAG, " delete message info size = " + pairs.size());
                    // The same messages list is used for the database delete and, through the
                    // captured final variable, for the in-memory removal, so both act on exactly
                    // the rows that were loaded.
                    final ArrayList<DTMessage> messages =  DatabaseHelper.getInstance().getMessagesFromPairs(pairs);
                    TZLog.d(TAG, " delete message size = " + messages.size());
                    DatabaseHelper.getInstance().deleteAndNotifyMessages(messages);
                    DTApplication.getInstance().postOnMain(new Runnable() {
                        @Override
                        public void run() {
                            for (DTMessage message: messages) {
                                ChatManager.getInstance().deleteMessageInternal( message ,  false);
                            }
                        }
                    });
                }
            };

            DbWriteThread.getInstance().post(action);
        } catch (JSONException e) {
        }
    }

    //SMS签名同步
    public final void handleSyncSignature (JSONObject obj) {
        // The fields are read only with opt methods, which do not throw on missing keys: a missing
        // flag becomes false and a missing signature an empty string. An empty or missing session
        // id ends the sync. An unknown conversation id is still persisted through a new
        // Conversation holding only that id and the signature fields.
        TZLog.i(TAG, "handleSyncSignature " + obj);
        if ( obj == null ) {
            return;
        }

        final String conversationId;
        final boolean isSignatureOpen;
        final String signature;
        conversationId = obj.optString("session");
        if (conversationId == null || conversationId.isEmpty()) {
            return;
        }
        isSignatureOpen = obj.optBoolean("bOpenSingature");
        signature = obj.optString("messageSingature");

        Conversation conversation = ConversationManager.getInstance().getConversationById(conversationId);

        if ( conversation == null ) {
            conversation = new Conversation();
            conversation.setConversationId(conversationId);
        }

        // The setters run on the calling thread and change the conversation object at once; only
        // the database save waits for DbWriteThread.
        conversation.setSignature(signature);
        conversation.setSignatureFlag(isSignatureOpen);

        final Conversation conversation2 = conversation;
        final Runnable action = new Runnable() {

            @Override
            public void run() {
                DatabaseHelper.getInstance().saveConversationSettingSignature(conversation2);

            }

        };

        DbWriteThread.getInstance().post(action);
    }
    //会话置顶同步
    public final void handleSyncStickOnTop (JSONObject obj) {
        // Follows the same lookup-or-create and save pattern as handleSyncSignature and persists
        // through saveConversationSettingSignature. onTop must be a numeric string: "1" pins, any
        // other number unpins, and a non-number throws NumberFormatException into the catch before
        // anything is saved.
        try {
            int sessionType = obj.getInt("sessionType");
            String conversationId = obj.getString("sessionId");
            final String onTop = obj.getString("onTop");
            TZLog.d(TAG, "handleSyncStickOnTop sessionType = " + sessionType + " conversationId = " + conversationId);
            // For sessionType 1 the group id is rebuilt as in handleDeleteChatSessionSync, from
            // "pn" and the target number in sessionId.
            if (sessionType == 1) {
                String targetPhoneNumber = obj.getString("sessionId");
                String galdeRiaNumber = obj.getString("pn");
                TZLog.d(TAG, "handleSyncStickOnTop galdeRiaNumber " + galdeRiaNumber + " targetPhoneNumber = " + targetPhoneNumber);
                conversationId = ConversationUtil.joinPhoneNumbers(galdeRiaNumber, targetPhoneNumber);
            } else {
                conversationId = obj.getString("sessionId");
            }

            Conversation conversation = ConversationManager.getInstance().getConversationById(conversationId);

            if ( conversation == null ) {
                conversation = new Conversation();
                conversation.setConversationId(conversationId);
            }

            conversation.setStickyOnTop(Integer.valueOf(onTop) == 1 ? true : false);

            final Conversation conversation2 = conversation;
            final Runnable action = new Runnable() {

                @Override
                public void run() {
                    DatabaseHelper.getInstance().saveConversationSettingSignature(conversation2);

                }

            };

            DbWriteThread.getInstance().post(action);
            // The broadcast and event 288 are sent right after the save is posted, so listeners
            // may run before the database write finishes.
            if ( conversation != null) {

                DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.ACTION_CONVERSATION_LIST_CHANGED));
                ChatEventDispatcher.getInstance().dispatchEvent(288, null);
            }
        } catch (Exception e) {
            DebugLogger.logFlag("handleDeleteChatSessionSync exception e " + org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e), false);
        }
    }

    /**
     * Both fields are required strings; any failure, including a missing field, is swallowed
     * silently.
     */
    public final void handleVoiceMailDurationSync(JSONObject obj) {
        try {
            TZLog.d(TAG , "handleReadOneMissedVoiceMailCallRecordSync");
            String transactionId = obj.getString("transactionId");
            String durationTime = obj.getString("durationTime");

            DatabaseHelper.getInstance().updatePstnCallDurationTime(transactionId,durationTime);

        } catch (Exception e) {

        }
    }

    /**
     * Handles code 15: callId is required, privateNumber falls back to an empty string, and both
     * go to UnreadManager.updateDraft. Failures are swallowed silently.
     */
    public final void handleReadMissedCallSync(JSONObject obj) {
        try {
            TZLog.d(TAG , "handleReadOneMissedVoiceMailCallRecordSync");
            String callId = obj.getString("callId");
            String privateNumber = obj.optString("privateNumber");

            UnreadManager.getInstance().updateDraft(callId, privateNumber);
        } catch (Exception e) {

        }
    }

    /**
     * Handles code 1, which carries no fields, by clearing all missed calls.
     */
    public final void handleReadAllMissedCallRecordSync() {
        TZLog.d(TAG , "handleReadAllMissedCallRecordSync");
        UnreadManager.getInstance().clearMissedCalls();
    }

    /**
     * Handles code 14 by issuing both requests; the message itself carries no amounts.
     */
    public final void handleRefreshBalance() {
        FreeSmsManager.getInstance().requestFreeSmsInfo();
        TpClient.getInstance().getMyBalance();
    }

    /**
     * The uid must parse as a long. A non-numeric value throws NumberFormatException, which is not
     * caught here and ends in onReceiveSyncMessage's catch. isAccept is true for JSON true or for
     * a number above 0, so {"uid":"42","isAccept":1} and {"uid":"42","isAccept":true} both accept
     * user 42.
     */
    public final void handleFriendRequestSync(JSONObject obj) {
        if(obj == null){
            return;
        }
        String uid = obj.optString("uid", "");
        if(uid.isEmpty()){
            return;
        }
        long userId = Long.valueOf(uid);
        boolean isAccept = obj.optBoolean("isAccept", false) || (obj.optInt("isAccept", 0) > 0);

        InviteFriendMgr.getInstance().handleMultiDeviceSynMsg(userId, isAccept);
    }

    /**
     * Uses the same uid rule as handleFriendRequestSync. Any isInvite above 0 means invited, and a
     * missing one means not invited.
     */
    public final void handleFollowListSync(JSONObject obj) {
        if(obj == null){
            return;
        }
        String uid = obj.optString("uid", "");
        if(uid.isEmpty()){
            return;
        }
        long userId = Long.valueOf(uid);

        boolean isInvite = obj.optInt("isInvite", 0) > 0;
        FollowListManager.getInstance().updateInviteStatus(userId, isInvite);
    }

    /**
     * Reverses syncDeleteCallHistoryItem: the flags are true for any non-zero value, and the
     * second-based window is scaled back to milliseconds, so start 1,000 becomes 1,000,000.
     * callerId may be absent and becomes an empty string. Every other field is required, and a
     * missing one skips the delete with only a log.
     */
    public final void handleDeleteCallHistoryItem(JSONObject obj) {
        try {
            boolean callIn = obj.getInt("in") == 0 ? false : true;
            boolean isMissedCall = obj.getInt("isMiss") == 0 ? false : true;
            long start = obj.getLong("start") * 1000 ;
            long end = obj.getLong("end")  * 1000;
            String callId = obj.getString("callId");
            String callerId = obj.optString("callerId");
            int callType = obj.getInt("callType");
            ArrayList<String> sessionId = new ArrayList<String>();
            JSONArray array = obj.getJSONArray("sessionId");
            for(int i = 0 ; i < array.length() ; i ++) {
                sessionId.add(array.getString(i));
            }

            TZLog.i(TAG , "handleDeleteCallHistoryItem isCallIn = " + callIn +" isMissedCall = " + isMissedCall +" callType = " + callType);
            CallHistoryManager.getInstance().deleteCallHistory(callIn , isMissedCall , start,end,sessionId,callId,callerId,callType);

        } catch (Exception e) {
            String exDesc = org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e);
            DebugLogger.logFlag("handleDeleteCallHistoryItem exception e = " + exDesc, false);
        }
    }

    /**
     * Wraps a JSON payload in a non-group message of type 335 whose conversation and sender are
     * both the user's own number, with a fresh id from TpClient.allocMessageId. Every sync method
     * sends through this, so each call takes one message id before sending is attempted.
     */
    public final DTMessage createSyncMessage(String content) {
        DTMessage message = new DTMessage();
        message.setMsgType(335);
        message.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));
        message.setConversationUserId(AppInfo.getInstance().getUserNumber());
        message.setGroupChat(false);
        message.setSenderId(AppInfo.getInstance().getUserNumber());
        message.setContent(content);
        return message;
    }
}
