/*
 * Stores inbound SMS messages in the BlockedInboundSms table under a blockType of 1, 2 or 3, lets
 * the user retrieve them, and keeps per-conversation count tips in dt_message matched to those
 * rows. onReceiveBlockedMessage classifies and stores a new message, and after each insert the
 * rows of its blockType are cut to the newest 50; queryBlockedSms and countBlockedSms only see
 * rows from the last 30 days. A retrieval runs in stages: a gateway check, or a gateway query that
 * a FlagHolder event later resumes; a credit-limited selection in calculateAndReceive; a report
 * built by reportBlockedSmsCredits; then onSmsReportResponse delivers pendingMessages, deletes
 * their rows and syncs them. Database work is posted to DbWriteThread, selection runs on
 * TaskExecutor and UI updates are posted to the main thread, while handlingRetrieve,
 * refreshPending, smsType and reportTimer tie the stages together. One instance, registered with
 * the default EventBus, is reached through getInstance.
 */
package app.core;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import app.analytics.AnalyticsLogger;
import app.callhistory.db.DatabaseHelper;
import app.callhistory.db.DbMessageManager;
import app.callhistory.db.DbWriteThread;
import app.conversation.Conversation;
import app.conversation.ConversationManager;
import app.conversation.ConversationUtil;
import app.conversation.GroupConversation;
import app.data.setting.BalanceRefreshEvent;
import app.data.setting.BlockedSmsChangeEvent;
import app.data.setting.FlagHolder;
import app.data.setting.SmsMessageHolder;
import app.data.setting.TokenHolder;
import dialog.action.ExtendGaldeRiaAction;
import app.galderia.GaldeRiaDataManager;
import app.galderia.GaldeRiaNumberManager;
import app.resources.StringIds;
import i.a.a.a.sms.SmsManager;
import app.util.CallRatesUtil;
import app.util.DialogUtil;
import app.util.TaskExecutor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import me.elrania.app.im.activity.DTActivity;
import me.elrania.app.im.activity.MessageChatActivity;
import me.elrania.app.im.datatype.DTSMSReportCmd;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.DTTimer;
import me.elrania.app.im.util.DtUtil;
import me.syvovik.app.im.datatype.DTOrderPrivateNumberResponse;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.elrania.app.im.datatype.GaldeRiaItemOfMine;
import me.elrania.app.im.datatype.SMSGatewayItem;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtSmsToAppMessage;
import me.syvovik.app.im.log.TZLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State lives in public fields that callbacks on DbWriteThread, TaskExecutor and the main thread
 * read and write; handlingRetrieve and refreshPending together decide whether a new retrieval may
 * start.
 */
public class BlockInboundSmsManager {

    /**
     * Busy flag for a retrieval: set when one starts and kept set after delivery. It is cleared by
     * the report timer, clearPendingState, showNetworkPoorAndReset, a false FlagHolder, or a
     * BalanceRefreshEvent that arrives while refreshPending is set.
     */
    public boolean handlingRetrieve;
    /**
     * Set 5 seconds after messages are shown, when the balance is requested; only while it is set
     * does a BalanceRefreshEvent end the held retrieval.
     */
    public boolean refreshPending;
    /**
     * List handed to retrieveBlockedSmsForConversation, kept so the FlagHolder handler can run
     * calculateAndReceive on it once a gateway query finishes.
     */
    public ArrayList<DtSmsToAppMessage> blockedMessages;
    /**
     * Main-thread copy of the unexpired blockType 1 rows; its contents are replaced in place by
     * setBlockedMessagesCache.
     */
    public ArrayList<DtSmsToAppMessage> blockedMessagesCache;
    /**
     * Set when a retrieval had to query its gateway first; the FlagHolder handler clears it before
     * resuming.
     */
    public boolean gatewayQueryPending;
    /**
     * Conversation that showSensitiveSmsToUser may open and whose unread count it lowers.
     */
    public String sensitiveConversationId;

    /**
     * Kind of the current retrieval: 1 from retrieveBlockedSmsForConversation, or the msgType
     * passed to receiveInboundSmsForConversation. It chooses how onSmsReportResponse shows
     * pendingMessages, and 0 makes the FlagHolder handler do nothing.
     */
    public int smsType;

    /**
     * Conversation whose gateway query is outstanding; receiveBlockedSms reloads it for smsType 2
     * when the query succeeds.
     */
    public String pendingConversationId;

    /**
     * Numbers whose extra-charge order returned error code 0; only appended to here.
     */
    public ArrayList<String> orderedPhoneNumbers;
    /**
     * Timer from startReportTimer; null when no timer is running.
     */
    public DTTimer reportTimer;
    /**
     * Messages accepted by calculateAndReceive, in reversed order, waiting for onSmsReportResponse
     * to show them; created on first use and cleared before each refill.
     */
    public ArrayList<DtSmsToAppMessage> pendingMessages;


    public BlockInboundSmsManager() {
        handlingRetrieve = false;
        refreshPending = false;
        gatewayQueryPending = false;
        orderedPhoneNumbers = new ArrayList<>();
        blockedMessages = new ArrayList<>();
        blockedMessagesCache = new ArrayList<>();
        EventBus.getDefault().register(this);
    }

    /**
     * Returns the instance held by InstanceHolder; the JVM creates it, and so runs the constructor
     * and its EventBus registration, the first time InstanceHolder is initialized.
     */
    public static BlockInboundSmsManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Reads rows of one blockType, newest timeStamp first, turning each row into a message through
     * cursorToMessage. A null or empty conversationId or targetNumber drops that filter. Returns
     * null rather than an empty list when no row matches, so callers check for null.
     */
    public ArrayList<DtSmsToAppMessage> queryBlockedSms(String conversationId, int blockType, String targetNumber) {
        long currentTime = System.currentTimeMillis();
        // 30 days in milliseconds: 30 × 24 × 60 × 60 × 1000 = 2,592,000,000, which is larger than
        // Integer.MAX_VALUE (2,147,483,647). The first factor is cast to long so the product is
        // computed in long arithmetic and does not overflow.
        long DUE_TIME = (long)30 * 24 * 60 * 60 * 1000;
        // currentTime becomes the cutoff: only rows whose timeStamp is later than now minus 30
        // days are returned. For rows stored through onReceiveBlockedMessage, timeStamp is the
        // local arrival time that method set.
        currentTime -= DUE_TIME;
        String sql = "select * from BlockedInboundSms where blockType=" + blockType;
        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        ArrayList<String> args = new ArrayList<>();
        // Placeholders and args are appended in step so their order matches: conversationId first,
        // then targetNumber. Example: with both given the query ends '... and conversationId=? and
        // targetNumber=?' and args are [conversationId, targetNumber].
        if (!org.apache.commons.lang.StringUtils.isEmpty(conversationId)) {
            sql += " and conversationId=?";
            args.add(conversationId);
        }
        if (!org.apache.commons.lang.StringUtils.isEmpty(targetNumber)) {
            sql += " and targetNumber=?";
            args.add(targetNumber);
        }
        sql += " and timeStamp>" + currentTime;
        sql += " order by timeStamp desc";
        Cursor cursor = db.rawQuery(sql, args.toArray(new String[0]));
        ArrayList<DtSmsToAppMessage> blockSmsMessages = null;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                blockSmsMessages = new ArrayList<>();
                while (cursor.moveToNext()) {
                    DtSmsToAppMessage msg = cursorToMessage(cursor);
                    blockSmsMessages.add(msg);
                }
            }
            cursor.close();
        }
        TZLog.i("BlockInboundSMSManager", "getBlockedSMS conversationId = " + conversationId + ", blockType = " + blockType
                + ", size = " + (blockSmsMessages != null ? blockSmsMessages.size() : 0));
        return blockSmsMessages;
    }

    /**
     * Fetches one sender's rows whose msgId is in msgIds, with no age or blockType filter. The %s
     * becomes one placeholder per id: ids [a, b, c] give 'msgId in (?, ?, ?)' with args [senderId,
     * a, b, c]. msgIds must hold at least one id, because args[1] is filled before the loop.
     * Returns null when nothing matches.
     */
    public ArrayList<DtSmsToAppMessage> queryBlockedSmsByMsgIds(String senderId, ArrayList<String> msgIds) {
        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        String sql = "select * from BlockedInboundSms where senderId=? and msgId in %s";
        Object[] msgIdList = msgIds.toArray();
        String[] args = new String[msgIdList.length + 1];
        args[0] = senderId;
        StringBuilder idlist = new StringBuilder();
        idlist.append('(');
        idlist.append('?');
        // args[0] holds the sender, so the first id goes to args[1] and each later id i goes to
        // args[i + 1].
        args[1] = String.valueOf(msgIdList[0]);
        for (int i = 1; i < msgIdList.length; i++) {
            idlist.append(", ").append('?');
            args[i + 1] = String.valueOf(msgIdList[i]);
        }
        idlist.append(')');
        sql = String.format(sql, idlist.toString());
        TZLog.i("BlockInboundSMSManager", "getBlockedSMS sql: " + sql);
        Cursor cursor = db.rawQuery(sql, args);
        ArrayList<DtSmsToAppMessage> smsList = null;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                smsList = new ArrayList<>();
                while (cursor.moveToNext()) {
                    DtSmsToAppMessage message = cursorToMessage(cursor);
                    smsList.add(message);
                }
            }
            cursor.close();
        }
        return smsList;
    }

    /**
     * Counts unexpired rows of a blockType in one conversation, using the same 30-day cutoff as
     * queryBlockedSms. Only _id is selected because only the cursor's row count is used; a null
     * cursor gives 0.
     */
    public int countBlockedSms(String conversationId, int blockType) {
        long currentTime = System.currentTimeMillis();
        long DUE_TIME = (long)30 * 24 * 60 * 60 * 1000;
        currentTime -= DUE_TIME;
        String sql = "select _id from BlockedInboundSms where blockType=" + blockType
                + " and conversationId=? and timeStamp>" + currentTime;
        sql += " order by timeStamp desc";
        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(conversationId)});
        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    /**
     * Returns the inbound-count tip for a conversation: the dt_message row of type 1048608,
     * checked by findTipMessage against that conversation's blockType 2 rows.
     */
    public DTMessage getInboundCountTipMessage(String conversationId) {
        int key = 1048608;
        return findTipMessage(conversationId, 2, key);
    }

    /**
     * Finds the first dt_message row of type key in the conversation and keeps its text count
     * equal to countBlockedSms for blockType type. Example: content '4' with 3 unexpired rows
     * becomes '3' and is saved through saveDtMessageAsync. With no unexpired rows the tip row is
     * deleted at once and null is returned; null is also returned when no tip row exists.
     */
    public DTMessage findTipMessage(String conversationId, int type, int key) {
        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        String sql = "select * from dt_message where conversationId=?" + " and type=" + key;
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(conversationId)});
        DTMessage message = null;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    DTMessage tipMessage = DbMessageManager.createMessageFromCursor(cursor);
                    int tempCount = countBlockedSms(conversationId, type);
                    if (tempCount > 0) {
                        String realCount = tipMessage.getContent();
                        String temp = String.valueOf(tempCount);
                        // The count is compared as text, so the save is queued only when the text
                        // differs; the returned object already holds the corrected count before
                        // the asynchronous save runs.
                        if (!realCount.equals(temp)) {
                            tipMessage.setContent(temp);
                            saveDtMessageAsync(tipMessage);
                        }
                        message = tipMessage;
                    } else {
                        TZLog.i("BlockInboundSMSManager", "block sms is null, but tip message is exsits, so"
                                + " delete tip message, conversation: " + conversationId);
                        // The delete runs on the caller's thread and matches the tip's own
                        // conversation, msgId and senderId, so only this tip row is removed.
                        db.execSQL("delete from dt_message where conversationId = ?"
                                        + " and msgId = ? and senderId = ?;",
                                new String[]{conversationId, tipMessage.getMsgId(), tipMessage.getSenderId()});
                    }
                }
            }
            cursor.close();
        }
        if (message != null) {
            TZLog.i("BlockInboundSMSManager", "get inbound sms message count: " + message.getContent());
        }
        return message;
    }

    /**
     * On DbWriteThread, loads the conversation's unexpired rows of msgType and passes them to
     * calculateAndReceive. With none, clearPendingState ends the retrieval and, for msgType 1 or
     * 3, the wait dialog is closed on the main thread.
     */
    public final void receiveBlockedSms(final String conversationId, final int msgType) {
        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                ArrayList<DtSmsToAppMessage> blockedSms = queryBlockedSms(conversationId, msgType, null);
                if (blockedSms == null || blockedSms.isEmpty()) {
                    TZLog.i("BlockInboundSMSManager", "getReceveInboundSMS block sms is empty, "
                            + "conversation id: " + conversationId + ", msgType:" + msgType);
                    clearPendingState();
                    if (msgType == 1 || msgType == 3) {
                        DTApplication.getInstance().postOnMain(new Runnable() {
                            public void run() {
                                hideActivityWait();
                            }
                        });
                    }
                    return;
                }
                calculateAndReceive(blockedSms);
            }
        });
    }

    /**
     * Returns the live list last set by setBlockedMessages, not a copy.
     */
    public ArrayList<DtSmsToAppMessage> getBlockedMessages() {
        return blockedMessages;
    }

    /**
     * Converts a message fee into credits by dividing by AppInfo's getBrightness value. Values
     * below 1e-5, zero included, are replaced by 0.02 so the division never uses zero; for example
     * a fee of 0.05 with 0.02 gives 2.5 credits.
     */
    public float convertFeeToCredits(float fee) {
        float brightness = AppInfo.getInstance().getBrightness();
        if (brightness < 1e-05) {
            brightness = 0.02f;
        }
        return fee / brightness;
    }

    /**
     * On DbWriteThread, loads the unexpired blockType 3 rows for targetNumber across all
     * conversations. It deletes the dt_message rows of type 1048629 that share their msgIds, then
     * hands the rows to showSensitiveSmsToUser on the main thread. An empty result only closes the
     * wait dialog.
     */
    public final void loadSensitiveMessages(final String targetNumber) {
        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                final ArrayList<DtSmsToAppMessage> result = queryBlockedSms(null, 3, targetNumber);

                if (result == null || result.isEmpty()) {
                    TZLog.i("BlockInboundSMSManager", "getSensitiveMessagesByTargetNumber block sms is empty");
                    DTApplication.getInstance().postOnMain(new Runnable() {
                        @Override
                        public void run() {
                            hideActivityWait();
                        }
                    });
                    return;
                }

                TZLog.d("BlockInboundSMSManager", "getSensitiveMessagesByTargetNumber, message size:" + result.size());

                // Every msgId is collected so the matching dt_message rows can be found with a
                // single IN query.
                ArrayList<String> msgIds = new ArrayList<>();
                for (DtSmsToAppMessage message : result) {
                    msgIds.add(message.getMsgId());
                }
                final ArrayList<DTMessage> encodedMessages = querySensitiveMessagesByMsgIds(msgIds);

                TZLog.i("BlockInboundSMSManager", "getSensitiveMessagesByTargetNumber encodedMessages size:"
                        + encodedMessages.size());

                if (encodedMessages != null) {
                    // Each row is deleted through DatabaseHelper.deleteMessage using its own
                    // conversation, msgId and senderId.
                    for (DTMessage message : encodedMessages) {
                        DatabaseHelper.getInstance().deleteMessage(message.getConversationId(),
                                message.getMsgId(), message.getSenderId());
                    }
                }

                // Showing is posted to the main thread because showSensitiveSmsToUser works with
                // activities, conversation objects and chat lists.
                DTApplication.getInstance().postOnMain(new Runnable() {
                    @Override
                    public void run() {
                        showSensitiveSmsToUser(result);
                    }
                });
            }
        });
    }

    /**
     * Returns the sensitive-message tip: the dt_message row of type 1048626, checked by
     * findTipMessage against unexpired blockType 3 rows.
     */
    public DTMessage getSensitiveTipMessage(String conversationId) {
        int key = 1048626;
        return findTipMessage(conversationId, 3, key);
    }

    /**
     * Returns dt_message rows of type 1048629 whose msgId is in msgIds, skipping rows that
     * createMessageFromCursor turns into null. A null or empty msgIds returns null; no match
     * returns an empty list.
     */
    public ArrayList<DTMessage> querySensitiveMessagesByMsgIds(ArrayList<String> msgIds) {
        if (msgIds == null || msgIds.isEmpty()) {
            TZLog.d("BlockInboundSMSManager", "getSensitivedInfoSmsByMsgId, messageIds is empay.");
            return null;
        }

        TZLog.i("BlockInboundSMSManager", "getSensitivedInfoSmsByMsgId, messageIds size:" + msgIds.size());

        ArrayList<DTMessage> result = new ArrayList<>();
        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();

        StringBuilder msgBuilder = new StringBuilder("(");
        String[] args = new String[msgIds.size()];
        for (int i = 0; i < msgIds.size(); i++) {
            String msgId = msgIds.get(i);
            TZLog.d("BlockInboundSMSManager", "getSensitivedInfoSmsByMsgId, message id\uff1a" + msgId);
            args[i] = msgId;
            // Every id adds '?,' and the last adds '?)' to close the list; three ids give
            // '(?,?,?)'.
            if (i == (msgIds.size() - 1)) {
                msgBuilder.append("?)");
            } else {
                msgBuilder.append("?,");
            }
        }
        String sql = "select * from dt_message where msgId in " + msgBuilder.toString() +
                " and type=1048629";
        TZLog.d("BlockInboundSMSManager", "getSensitivedInfoSmsByMsgId, sql\uff1a" + sql);
        Cursor cursor = db.rawQuery(sql, args);

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    DTMessage message = DbMessageManager.createMessageFromCursor(cursor);
                    if (message != null) {
                        result.add(message);
                    }
                }
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Splits the body on a literal '|' (escaped because split takes a regular expression) and
     * returns the first part only when there are exactly two parts. '123|456' gives '123'; 'a|b|c'
     * or a body with no '|' gives null. '123|' also gives null, because split drops trailing empty
     * strings and leaves a single part.
     */
    public String extractNumberPrefix(String smsBody) {
        if (smsBody != null) {
            String[] numbersInSMS = smsBody.split("\\|");
            if (numbersInSMS.length == 2) {
                return numbersInSMS[0];
            }
        }

        return null;
    }

    /**
     * Orders extra months for a number the user holds. If computeRatio is below the price from
     * OrderPriceManager, a low-balance dialog showing computeVolume, formatted by CallRatesUtil,
     * is shown and nothing is ordered. Otherwise a wait dialog with an empty timeout handler is
     * shown, and GaldeRiaNumberManager places the order with the month count, the price and the
     * value 1048627.
     */
    public void handleApplyExtendPhoneNumber(GaldeRiaItemOfMine galdeRiaItemOfMine) {
        TZLog.i("BlockInboundSMSManager", "handleApplyExtendPhoneNumber, apply extend private phone:"
                + galdeRiaItemOfMine.getPhoneNumber());
        int price = OrderPriceManager.getInstance().getExtraChargeMonthsPriceForItem(galdeRiaItemOfMine);
        int monthsCount = OrderPriceManager.getInstance().getExtraChargeMonthsCountForItem(galdeRiaItemOfMine);
        DTActivity activity = DTApplication.getInstance().getDtActivity();
        if (AppInfo.getInstance().computeRatio() < price) {
            TZLog.i("BlockInboundSMSManager", "onEventMainThread, apply extend private phone, low balance.");
            DialogUtil.showLowBalanceDialog(activity, CallRatesUtil.formatUnits(AppInfo.getInstance().computeVolume()));
            return;
        }

        activity.showDialogWithCallback(StringIds.wait,
                new DTActivity.TimeoutListener() {
                    public void onTimeout() {
                    }
                });
        GaldeRiaNumberManager.getInstance().orderNumberWithExtraCharge(
                galdeRiaItemOfMine, monthsCount, price, 1048627);
    }

    /**
     * Handles the order result. Error code 0 logs success, adds the number to orderedPhoneNumbers
     * and loads its blockType 3 messages through receiveSensitiveSms. Any other code logs failure
     * and shows a short toast.
     */
    public void handleApplyExtendPhoneNumberResponse(DTOrderPrivateNumberResponse response) {
        TZLog.i("BlockInboundSMSManager", "handleApplyExtendPhoneNumberResponse, errorCode:"
                + response.getErrCode());
        if (response.getErrCode() == 0) {
            AnalyticsLogger.getInstance().logEventFull("blocked_sensitive_sms",
                    "blocked_sensitive_sms_order_success", null, 0L);
            String phoneNumber = response.getPhoneNumber();
            orderedPhoneNumbers.add(phoneNumber);
            receiveSensitiveSms(phoneNumber);
        } else {
            AnalyticsLogger.getInstance().logEventFull("blocked_sensitive_sms",
                    "blocked_sensitive_sms_order_failed", null, 0L);
            Toast.makeText(DTApplication.getInstance().getApplicationContext(),
                    StringIds.order_private_phone_failed,
                    Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * On DbWriteThread, stores one message unless a row with the same senderId and msgId exists,
     * so a message delivered twice is inserted once. senderId is set to fromNumber, the value the
     * delete methods match as senderId, and conversationId is built from the target and from
     * numbers. After the insert, rows of that blockType are cut to the newest 50.
     */
    public final void saveBlockedSms(final DtSmsToAppMessage message) {
        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                boolean isExists = queryBlockedSmsExists(message.getFromNumber(), message.getMsgId());
                if (!isExists) {
                    String conversationId = ConversationUtil.joinPhoneNumbers(message.getTargetNumber(), message.getFromNumber());
                    ContentValues values = new ContentValues();
                    values.put("conversationId", conversationId);
                    values.put("blockType", message.getBlockType());
                    // Content is stored encrypted with DtUtil.encryptText, and cursorToMessage
                    // reverses it with decryptText, so anything that writes this column must use
                    // the same pair.
                    String content = DtUtil.encryptText(message.getContent());
                    values.put("content", content);
                    values.put("flag", message.getFlag());
                    values.put("fromNumber", message.getFromNumber());
                    values.put("hopeNumber", message.getHopNumber());
                    values.put("isGroupChat", message.isGroupChat() ? 1 : 0);
                    values.put("msgId", message.getMsgId());
                    values.put("smsType", message.getSmsType());
                    values.put("targetNumber", message.getTargetNumber());
                    values.put("time", message.getMsgTime());
                    values.put("type", message.getMsgType());
                    values.put("version", message.getVersion());
                    values.put("senderId", message.getFromNumber());
                    values.put("extendInfo", message.getExtendInfo());
                    // timeStamp drives the 30-day filter, the newest-first order and the 50-row
                    // trim.
                    values.put("timeStamp", message.getMsgTimestamp());
                    values.put("mmsContent", message.getMmsContent());

                    SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
                    db.insert("BlockedInboundSms", null, values);

                    trimBlockedSms(message.getBlockType());
                }
            }
        });
    }

    /**
     * Checks for a row with this msgId and senderId, whatever its blockType or age; callers pass
     * fromNumber as senderId because that is how saveBlockedSms fills the column.
     */
    public final boolean queryBlockedSmsExists(String senderId, String msgId) {
        String sql = "select * from BlockedInboundSms where msgId=? and senderId=?";
        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(msgId), String.valueOf(senderId)});
        boolean isExists = false;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                isExists = true;
            }
            cursor.close();
        }
        return isExists;
    }

    /**
     * Low-balance messages go to onReceiveSensitiveInboundSms; only those that are not low-balance
     * but blocked are stored through onReceiveBlockedMessage, and all others are ignored.
     */
    public void handleIncomingSms(DtSmsToAppMessage message) {
        if (message.isLowBalance()) {
            onReceiveSensitiveInboundSms(message);
        } else if (message.isBlocked()) {
            onReceiveBlockedMessage(message);
        }
    }

    /**
     * Classifies and stores a blocked message, then updates the conversation with id '30000' that
     * holds blocked messages. The message timestamp is replaced with the local time, which later
     * drives the 30-day window and the trim. blockType is 3 for msgType 12547, 1 for msgType 12546
     * without low balance, and 2 in every other case; for example msgType 12546 with isLowBalance
     * true gets 2.
     */
    public final void onReceiveBlockedMessage(final DtSmsToAppMessage message) {
        if (message == null) {
            return;
        }
        message.setMsgTimestamp(System.currentTimeMillis());

        int blockType = 2;
        if (message.getMsgType() == 12547) {
            blockType = 3;
        } else if (message.getMsgType() == 12546 && !message.isLowBalance()) {
            blockType = 1;
        }
        message.setBlockType(blockType);

        final String fromNumber = message.getFromNumber();
        final String targetNumber = message.getTargetNumber();
        TZLog.i("BlockInboundSMSManager", "onReceiveBlockedMessage fromNumber: " + fromNumber + ", targetNumber: " + targetNumber
                + " blockType " + blockType);
        // On DbWriteThread, starts a gateway query when none is cached for this number pair; the
        // result is not waited for here.
        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                SMSGatewayItem gatewayItem = SmsManager.getInstance().getGatewayItem(fromNumber, targetNumber);
                if (gatewayItem == null) {
                    SmsManager.getInstance().querySMSGatewayOfPhoneNumber(fromNumber, targetNumber);
                    TZLog.i("BlockInboundSMSManager", "onReceiveBlockedMessage gateway item is null, query now. conversationId:"
                            + message.getConversationId());
                }
            }
        });

        // Insert and trim are queued on DbWriteThread before the cache refreshes below are queued.
        saveBlockedSms(message);

        // Looked up before the posted work, so the choice between creating a conversation and
        // updating the existing one is made here.
        final Conversation blockConversation = ConversationManager.getInstance().getConversationById("30000");
        refreshBlockedMessagesCache();

        final SmsMessageHolder holder = new SmsMessageHolder();
        holder.setKind(SmsMessageHolder.TYPE_FIRST);

        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                refreshBlockedMessagesCache();
                TZLog.i("BlockInboundSMSManager", "onReceiveBlockedMessage, blockedMsssagesCount:" + getBlockedMessagesCount());
                // With no '30000' conversation yet, one is created for the number pair through
                // ConversationUtil. In both branches the stored timestamp of '30000' is set to now
                // and a TYPE_FIRST SmsMessageHolder is posted on the main thread.
                if (blockConversation == null) {
                    TZLog.i("BlockInboundSMSManager", "onReceiveBlockedMessage, first received blocked message.");

                    DTApplication.getInstance().postOnMain(new Runnable() {
                        @Override
                        public void run() {
                            Conversation conversation = ConversationUtil.createSmsConversationWith(message.isBlocked(),
                                message.getTargetNumber(), message.getFromNumber());
                            conversation.setTimestamp(System.currentTimeMillis());

                            DTMessage blockedMessage = new DTMessage();
                            blockedMessage.setConversationId("30000");
                            blockedMessage.setConversationUserId("30000");
                            blockedMessage.setMsgTimestamp(conversation.getTimestamp());

                            DatabaseHelper.getInstance().updateConversationTimestampAsync(blockedMessage);

                            EventBus.getDefault().post(holder);
                        }
                    });
                } else {
                    TZLog.i("BlockInboundSMSManager", "onReceiveBlockedMessage, not first received blocked message.");

                    DTApplication.getInstance().postOnMain(new Runnable() {
                        @Override
                        public void run() {
                            blockConversation.setTimestamp(System.currentTimeMillis());

                            DTMessage blockedMessage = new DTMessage();
                            blockedMessage.setConversationId("30000");
                            blockedMessage.setConversationUserId("30000");
                            blockedMessage.setMsgTimestamp(blockConversation.getTimestamp());

                            DatabaseHelper.getInstance().updateConversationTimestampAsync(blockedMessage);

                            EventBus.getDefault().post(holder);
                        }
                    });
                }
            }
        });
    }

    /**
     * Only logs the target number; null input is ignored.
     */
    public void onReceiveSensitiveInboundSms(DtSmsToAppMessage message) {
        if (message == null) {
            return;
        }

        TZLog.i("BlockInboundSMSManager", "onReceiveSensitiveInboundSms, targetNumber:" + message.getTargetNumber());
    }

    /**
     * Stops the timer from startReportTimer, then shows pendingMessages according to smsType, with
     * sync on: 2 shows them as inbound SMS and 1 as blocked SMS. A non-zero error code ends a
     * smsType 1 retrieval through showNetworkPoorAndReset; for smsType 2 the messages are still
     * shown. Any other smsType only logs.
     */
    public void onSmsReportResponse(DTRestCallBase response) {
        if (response == null) {
            return;
        }
        TZLog.i("BlockInboundSMSManager", "onSMSReportResponse, response:" + response.toString());
        if (reportTimer != null) {
            reportTimer.stop();
            reportTimer = null;
        }
        if (response.getErrCode() != 0) {
            if (smsType == 1) {
                showNetworkPoorAndReset();
                return;
            }
        }

        TZLog.i("BlockInboundSMSManager", "onSMSReportResponse, currentSmsType:" + smsType);
        if (smsType == 2) {
            showInboundSmsToUser(pendingMessages, true);
        } else if (smsType == 1) {
            showBlockedSmsToUser(pendingMessages, true);
            AnalyticsLogger.getInstance().logEventFull("blocked_messages",
                    "blocked_messages_detail_retrieve_success", null, 0L);
        }
    }

    /**
     * Starts retrieving a conversation's held messages of msgType. It refuses while
     * handlingRetrieve is set or when computeRatio is below 5; otherwise it sets handlingRetrieve
     * and resets it on each early return, for an unknown conversation or one whose type is not 3.
     * With a cached gateway it calls receiveBlockedSms; without one it records
     * pendingConversationId, sets gatewayQueryPending and queries, and the FlagHolder handler
     * resumes. Both paths start the 20-second report timer.
     */
    public void receiveInboundSmsForConversation(String conversationId, int msgType) {
        AnalyticsLogger.getInstance().logEventFull("inbound_sms", "get_inbound_sms_enter_chat", null, 0L);

        float credits = AppInfo.getInstance().computeRatio();
        if (handlingRetrieve || credits < 5) {
            TZLog.i("BlockInboundSMSManager", "receiveInboundSMSForConversation is wait " +
                    "for refresh balance or credit is less "
                    + "than 5, credit: " + credits);
            return;
        }
        handlingRetrieve = true;

        final Conversation conversation = ConversationManager.getInstance().getConversationById(conversationId);
        if (conversation == null) {
            handlingRetrieve = false;
            return;
        }

        if (conversation.getConversationType() != 3) {
            handlingRetrieve = false;
            return;
        }

        smsType = msgType;

        // Type 3 conversations are cast to GroupConversation; the first target phone number and
        // the private number, in that order, form the gateway key, so getTargetPhoneNumbers must
        // not be empty.
        GroupConversation groupConversation = (GroupConversation) conversation;
        String privateNumber = groupConversation.getTargetPhoneNumbers().get(0);
        String targetNumber = groupConversation.getPrivateNumber();

        SMSGatewayItem gatewayItem = SmsManager.getInstance().getGatewayItem(privateNumber, targetNumber);
        if (gatewayItem == null) {
            gatewayQueryPending = true;
            pendingConversationId = conversationId;
            SmsManager.getInstance().querySMSGatewayOfPhoneNumber(privateNumber, targetNumber);

            startReportTimer();

            TZLog.i("BlockInboundSMSManager", "receiveInboundSMSForConversation gateway item is null, query now. conversationId: " + conversationId);
            return;
        }

        receiveBlockedSms(conversationId, msgType);
        startReportTimer();
    }

    /**
     * Loads the blockType 3 messages whose targetNumber equals the given number.
     */
    public void receiveSensitiveSms(String galdeRiaNumber) {
        TZLog.i("BlockInboundSMSManager", "receiveSensitiveSms, galdeRiaNumber:" + galdeRiaNumber);
        loadSensitiveMessages(galdeRiaNumber);
    }

    /**
     * Reloads the unexpired blockType 1 rows on DbWriteThread, then replaces blockedMessagesCache
     * on the main thread.
     */
    public void refreshBlockedMessagesCache() {
        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                final ArrayList<DtSmsToAppMessage> smsMessages = queryAllBlockedMessages();
                DTApplication.getInstance().postOnMain(new Runnable() {
                    @Override
                    public void run() {
                        setBlockedMessagesCache(smsMessages);
                    }
                });
            }
        });
    }

    /**
     * Retrieves a list of blocked messages chosen by the caller; the gateway key and conversation
     * id come from the first message. It ignores empty input or a retrieval already running.
     * Otherwise it stores the list for a later FlagHolder resume, shows a 60-second wait dialog
     * whose timeout calls showNetworkPoorAndReset, and sets smsType to 1. It checks no credit
     * minimum; calculateAndReceive limits the selection by credits.
     */
    public void retrieveBlockedSmsForConversation(ArrayList<DtSmsToAppMessage> blockedMessages) {
        if (blockedMessages == null || blockedMessages.size() == 0) {
            return;
        }

        if (handlingRetrieve) {
            TZLog.i("BlockInboundSMSManager", "retrieveBlockedSmsForConversation, is handling.");
            return;
        }

        setBlockedMessages(blockedMessages);

        showWaitDialog(StringIds.facebook_loading_xmpp,
                new DTActivity.TimeoutListener() {
                    @Override
                    public void onTimeout() {
                        showNetworkPoorAndReset();
                    }
                });

        AnalyticsLogger.getInstance().logEventFull("blocked_messages",
                "blocked_messages_detail_retrieve", null, 0L);

        handlingRetrieve = true;
        smsType = 1;

        DtSmsToAppMessage sms = blockedMessages.get(0);
        String conversationId = ConversationUtil.joinPhoneNumbers(sms.getTargetNumber(), sms.getFromNumber());
        String privateNumber = sms.getTargetNumber();
        String targetNumber = sms.getFromNumber();

        SMSGatewayItem gatewayItem = SmsManager.getInstance().getGatewayItem(privateNumber, targetNumber);
        TZLog.i("BlockInboundSMSManager", "retrieveBlockedSmsForConversation, conversationId:" + conversationId);
        // Without a cached gateway, the selection waits for the FlagHolder event; with one it runs
        // straight away after the timer starts.
        if (gatewayItem == null) {
            gatewayQueryPending = true;
            pendingConversationId = conversationId;
            SmsManager.getInstance().querySMSGatewayOfPhoneNumber(privateNumber, targetNumber);

            startReportTimer();

            TZLog.i("BlockInboundSMSManager", "retrieveBlockedSmsForConversation gateway item is null," +
                    " query now. conversationId: " + conversationId);
            return;
        }

        startReportTimer();

        calculateAndReceive(blockedMessages);
    }

    /**
     * Replaces the cache contents in place, so holders of getBlockedMessagesCache see the change;
     * null just empties it.
     */
    public void setBlockedMessagesCache(ArrayList<DtSmsToAppMessage> blockedMessages) {
        blockedMessagesCache.clear();

        if (blockedMessages != null) {
            blockedMessagesCache.addAll(blockedMessages);
        }
    }

    /**
     * Replaces the contents in place; null leaves the list empty.
     */
    public void setBlockedMessages(ArrayList<DtSmsToAppMessage> messages) {
        blockedMessages.clear();
        if (messages != null) {
            blockedMessages.addAll(messages);
        }
    }

    /**
     * Must be set before showSensitiveSmsToUser runs, because that method compares each message's
     * conversation with it.
     */
    public void setSensitiveConversationId(String conversationId) {
        sensitiveConversationId = conversationId;
    }

    /**
     * Delivers retrieved blocked messages one by one through SmsManager.onReceiveSmsMessage,
     * closes the wait dialog and deletes their rows; with sync on, they are also synced under the
     * first message's fromNumber. Empty input only closes the dialog.
     */
    public void showBlockedSmsToUser(ArrayList<DtSmsToAppMessage> smsMessages, boolean sync) {
        if (smsMessages == null || smsMessages.isEmpty()) {
            hideActivityWait();
            return;
        }

        TZLog.i("BlockInboundSMSManager", "showBlockedSmsToUser");
        String targetNumber = smsMessages.get(0).getFromNumber();
        for (DtSmsToAppMessage message : smsMessages) {
            TZLog.d("BlockInboundSMSManager", "showBlockedSmsToUser, content: " + message.getContent());
            SmsManager.getInstance().onReceiveSmsMessage(message);
        }
        hideActivityWait();

        deleteBlockedSmsAfterRetrieve(smsMessages, sync);

        if (sync) {
            MultipleDeviceSyncManager.getInstance().syncInboundSMS(targetNumber, smsMessages);
        }

        // handlingRetrieve is kept set after delivery, so no new retrieval starts. Five seconds
        // later refreshPending is set and a balance request goes out, and the next
        // BalanceRefreshEvent clears both flags.
        handlingRetrieve = true;
        DTApplication.getInstance().postDelayedOnMain(new Runnable() {
            @Override
            public void run() {
                refreshPending = true;
                TpClient.getInstance().getMyBalance();
            }
        }, 5000l);
    }

    /**
     * Delivers retrieved inbound messages whose number pair and conversation come from the first
     * message, lowers that conversation's tip count and posts a TokenHolder for it. The analytics
     * event is logged even when the input is empty.
     */
    public void showInboundSmsToUser(ArrayList<DtSmsToAppMessage> smsMessages, boolean sync) {
        AnalyticsLogger.getInstance().logEventFull("inbound_sms", "show_inbound_sms", null, 0L);

        if (smsMessages == null || smsMessages.isEmpty()) {
            return;
        }

        String targetNumber = smsMessages.get(0).getFromNumber();
        String conversationId = smsMessages.get(0).getTargetNumber();
        int receivedMessageCount = smsMessages.size();

        conversationId = ConversationUtil.joinPhoneNumbers(conversationId, targetNumber);
        for (DtSmsToAppMessage message : smsMessages) {
            TZLog.d("BlockInboundSMSManager", "get inbound sms, content: " + message.getContent());
            SmsManager.getInstance().onReceiveSmsMessage(message);
        }

        // The tip is updated before the rows are removed, and deleteBlockedSmsRecords only queues
        // the delete, so findTipMessage still counts these messages before the received count is
        // subtracted. Example: 5 unexpired rows including the 2 shown keep the tip at '5', which
        // then becomes '3'.
        updateTipCount(receivedMessageCount, conversationId);
        EventBus.getDefault().post(new TokenHolder(conversationId));

        deleteBlockedSmsRecords(smsMessages);

        if (sync) {
            MultipleDeviceSyncManager.getInstance().syncInboundSMS(targetNumber, smsMessages);
        }

        // Same hold as in showBlockedSmsToUser: handlingRetrieve stays set until the
        // BalanceRefreshEvent that follows the delayed balance request.
        handlingRetrieve = true;
        DTApplication.getInstance().postDelayedOnMain(new Runnable() {
            @Override
            public void run() {
                refreshPending = true;
                TpClient.getInstance().getMyBalance();
            }
        }, 5000l);
    }

    /**
     * Shows a 60-second timed dialog on the current DTActivity; with no activity nothing is shown
     * and the listener is never called.
     */
    public final void showWaitDialog(int message, DTActivity.TimeoutListener listener) {
        DTActivity activity = DTApplication.getInstance().getDtActivity();
        if (activity != null) {
            activity.showTimedDialogSimple(60 * 1000, message, listener);
        }
    }

    /**
     * Delivers sensitive messages oldest first by msgTime through SmsManager, clears the pending
     * message of each conversation they touch, and removes from the chat list messages of types
     * 1048626 and 1048629, the types used by getSensitiveTipMessage and
     * querySensitiveMessagesByMsgIds. It may then open the chat for sensitiveConversationId,
     * deletes the stored rows and tips and posts a TokenHolder. The sort reorders the caller's
     * list in place.
     */
    public void showSensitiveSmsToUser(ArrayList<DtSmsToAppMessage> smsMessages) {
        TZLog.d("BlockInboundSMSManager", "showSensitiveSmsToUser, sensitiveConversationId:" + sensitiveConversationId);
        if (smsMessages == null || smsMessages.isEmpty()) {
            return;
        }

        Collections.sort(smsMessages, new Comparator<DtSmsToAppMessage>() {
            @Override
            public int compare(DtSmsToAppMessage message1, DtSmsToAppMessage message2) {
                //old to new
                return Long.compare(message1.getMsgTime(), message2.getMsgTime());
            }
        });

        ArrayList<String> conversationIds = new ArrayList<>();
        DtSmsToAppMessage inbountMessage = null;
        // Because of the sort, inbountMessage ends as the newest message in
        // sensitiveConversationId; conversation ids are collected without duplicates, and empty
        // ids are skipped.
        for (DtSmsToAppMessage message : smsMessages) {
            TZLog.d("BlockInboundSMSManager", "showSensitiveSmsToUser, conversationId:" + message.getConversationId());
            String conversationId = message.getConversationId();
            if (!org.apache.commons.lang.StringUtils.isEmpty(conversationId)) {
                if (!conversationIds.contains(conversationId)) {
                    conversationIds.add(conversationId);
                }

                if (conversationId.equals(sensitiveConversationId)) {
                    inbountMessage = message;
                }
            }
            SmsManager.getInstance().onReceiveSmsMessage(message);
        }
        hideActivityWait();

        ArrayList<Conversation> conversationList = ConversationManager.getInstance().getConversationList();
        if (conversationList != null) {
            for (Conversation conversation : conversationList) {
                if (conversationIds.contains(conversation.getConversationId())) {
                    TZLog.d("BlockInboundSMSManager", "showSensitiveSmsToUser, setSensitiveSMS null.");
                    conversation.setPendingMessage(null);
                }
            }
        }

        // Matches are collected first and removed afterwards, because removing while a for-each
        // loop walks the list would throw ConcurrentModificationException.
        ArrayList<DTMessage> removeList = new ArrayList<>();
        ArrayList<DTMessage> messages = ChatManager.getInstance().getSortedMessages();
        if (messages != null) {
            for (DTMessage message : messages) {
                if (message.getMsgType() == 1048626 ||
                        message.getMsgType() == 1048629) {
                    removeList.add(message);
                }
            }
            messages.removeAll(removeList);
        }

        if (inbountMessage != null) {
            String fromNumber = inbountMessage.getFromNumber();
            String toNumber = inbountMessage.getTargetNumber();
            TZLog.d("BlockInboundSMSManager", "showSensitiveSmsToUser, find message, fromNumber:"
                    + fromNumber + ", toNumber:" + toNumber);

            if (!org.apache.commons.lang.StringUtils.isEmpty(fromNumber) && !org.apache.commons.lang.StringUtils.isEmpty(toNumber)) {
                Conversation curCon = ChatManager.getInstance().getCurrentConversation();
                TZLog.d("BlockInboundSMSManager", "showSensitiveSmsToUser, curCon:" + curCon);
                // The chat opens unless MessageChatActivity is in front and already showing
                // sensitiveConversationId. When it opens, that conversation's unread count is
                // lowered by the number of delivered messages, counted across all their
                // conversations.
                boolean shouldStart = true;
                if (DTApplication.getInstance().getDtActivity() instanceof MessageChatActivity) {
                    if (curCon != null) {
                        if (curCon.getConversationId().equals(sensitiveConversationId)) {
                            shouldStart = false;
                            TZLog.d("BlockInboundSMSManager", "showSensitiveSmsToUser, do nothing.");
                        }
                    }
                }
                if (shouldStart) {
                    TZLog.d("BlockInboundSMSManager", "showSensitiveSmsToUser, start sms chat");
                    DTActivity activity = DTApplication.getInstance().getDtActivity();
                    ChatManager.getInstance().startSmsChat(activity, toNumber, fromNumber);
                    UnreadManager.getInstance().deleteUnreadMsgNum(sensitiveConversationId, smsMessages.size());
                }
            }
        }

        // Rows and tips are removed only after delivery; deleteSensitiveSmsAfterRetrieve needs the
        // rows present when it looks up the tips.
        deleteSensitiveSmsAfterRetrieve(smsMessages);
        EventBus.getDefault().post(new TokenHolder(sensitiveConversationId));
    }

    /**
     * Shared failure exit: closes the wait dialog, shows a long toast and clears handlingRetrieve,
     * leaving refreshPending unchanged.
     */
    public final void showNetworkPoorAndReset() {
        hideActivityWait();
        Toast.makeText(DTApplication.getInstance().getApplicationContext(),
                StringIds.operation_not_allowed_network_poor,
                Toast.LENGTH_LONG).show();
        handlingRetrieve = false;
    }

    /**
     * Starts a 20-second DTTimer and keeps it in reportTimer. If it fires before
     * onSmsReportResponse, the FlagHolder handler or clearPendingState stops it, the retrieval is
     * dropped by clearing handlingRetrieve.
     */
    public final void startReportTimer() {
        reportTimer = new DTTimer(20 * 1000, false, new DTTimer.OnTimerListener() {
            @Override
            public void onTimer(DTTimer timer) {
                reportTimer = null;
                handlingRetrieve = false;
                TZLog.e("BlockInboundSMSManager", "send sms report time out");
            }
        });
        reportTimer.start();
    }

    /**
     * Stops any timer and clears both busy flags, which returns the manager to idle.
     */
    public final void clearPendingState() {
        if (reportTimer != null) {
            reportTimer.stop();
            reportTimer = null;
        }
        handlingRetrieve = false;
        refreshPending = false;
    }

    /**
     * Writes a message to dt_message as a replace: the row with the same conversationId, senderId
     * and msgId is deleted and a new one inserted, so repeated saves leave one row. Runs on the
     * caller's thread; saveDtMessageAsync moves it to DbWriteThread.
     */
    public final void saveDtMessage(DTMessage message) {
        ContentValues values = new ContentValues();
        values.put("conversationId", message.getConversationId());
        values.put("conversationUserId", message.getConversationUserId());
        values.put("type", message.getMsgType());
        values.put("isGroupChat", false);
        values.put("content", message.getContent());
        values.put("timestamp", message.getMsgTimestamp());
        values.put("isRead", message.getIsReadFlag());
        values.put("time", message.getMsgTime());
        values.put("senderId", message.getSenderId());
        values.put("msgId", message.getMsgId());

        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        db.delete("dt_message",
                "conversationId=? and senderId=? and msgId=?",
                new String[] {
                        message.getConversationId(),
                        message.getSenderId(),
                        message.getMsgId()
                });
        db.insert("dt_message", null, values);
    }

    /**
     * Subtracts count from the numeric content of the conversation's inbound tip. At zero or
     * below, the conversation's latest message is cleared and the tip is marked read and deleted;
     * otherwise content and timestamp are updated, saved, swapped into the chat list and set as
     * latest and last message. Examples: '5' minus 2 gives '3', and '2' minus 2 removes the tip.
     * Non-numeric content is left unchanged after the stack trace, and with no tip nothing
     * happens.
     */
    public final void updateTipCount(int count, String conversationId) {
        DTMessage tipMessage = getInboundCountTipMessage(conversationId);
        if (tipMessage != null) {
            String tempString = tipMessage.getContent();
            int totalcount = 0;
            try {
                totalcount = Integer.parseInt(tempString);
                int newCount = totalcount - count;
                if (newCount <= 0) {
                    Conversation conversation = ConversationManager.getInstance()
                            .getConversationById(conversationId);
                    if (conversation != null) {
                        conversation.setLatestMessage(null);
                    }
                    tipMessage.setIsRead(1);
                    ChatManager.getInstance().deleteMessageInternal(tipMessage, true);
                } else {
                    tipMessage.setContent(String.valueOf(newCount));
                    tipMessage.setMsgTimestamp(System.currentTimeMillis());
                    saveDtMessageAsync(tipMessage);

                    // The old object is swapped for the updated one only if the chat already holds
                    // that key, so a chat that is not showing the tip does not gain one.
                    DTMessage oldMessage = ChatManager.getInstance()
                            .getMessageByKey(ChatManager.messageKey(tipMessage));
                    if (oldMessage != null) {
                        ChatManager.getInstance().removeMessageFromChat(oldMessage, false);
                        ChatManager.getInstance().addMessageToChat(tipMessage, false);
                    }

                    Conversation conversation = ConversationManager.getInstance()
                            .getConversationById(conversationId);
                    if (conversation != null) {
                        conversation.setLatestMessage(tipMessage);
                        conversation.setLastMessage(tipMessage);
                    }
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * On TaskExecutor, takes messages from the start of the list while their fees, converted by
     * convertFeeToCredits, fit within computeRatio, and stops at the first that does not fit.
     * Example: 5 credits and fees worth 2, 2 and 2 accept two (used 4); the third would reach 6,
     * so it is undone and the loop ends. Accepted messages are reported and stored reversed in
     * pendingMessages; when none fit, clearPendingState ends the retrieval.
     */
    public void calculateAndReceive(final ArrayList<DtSmsToAppMessage> blockedSms) {
        if (blockedSms == null || blockedSms.isEmpty()) {
            return;
        }

        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                float totalCredits = AppInfo.getInstance().computeRatio();
                float usedCredits = 0;
                ArrayList<DtSmsToAppMessage> receivedSmsList = new ArrayList<>();
                for (DtSmsToAppMessage message : blockedSms) {
                    float smsCredits = convertFeeToCredits(message.getSmsFee());
                    usedCredits += smsCredits;
                    if (totalCredits - usedCredits >= 0) {
                        receivedSmsList.add(message);
                    } else {
                        // The rejected message's credits are taken back off, so the logged total
                        // covers accepted messages only.
                        usedCredits -= smsCredits;
                        break;
                    }
                }
                TZLog.i("BlockInboundSMSManager", "calculateReceiveInboundSMS total get sms count: "
                    + receivedSmsList.size() + ", used credits: " + usedCredits + ", total credits: " + totalCredits);
                if (!receivedSmsList.isEmpty()) {
                    DtSmsToAppMessage firstSms = receivedSmsList.get(0);
                    String targetNumber = firstSms.getFromNumber();
                    String conversationId = ConversationUtil.joinPhoneNumbers(firstSms.getTargetNumber(), targetNumber);

                    TZLog.i("BlockInboundSMSManager", "calculateReceiveInboundSMS there has some inbound sms for"
                               + " conversation: " + conversationId + ", blockType:" + firstSms.getBlockType()
                               + ", received sms count: " + receivedSmsList.size());

                    reportBlockedSmsCredits(receivedSmsList);

                    // Reversed copy: for lists from queryBlockedSms, which are newest first,
                    // pendingMessages becomes oldest first.
                    int index = receivedSmsList.size() - 1;
                    if (pendingMessages == null) {
                        pendingMessages = new ArrayList<>();

                    }
                    pendingMessages.clear();
                    while (index >= 0) {
                        pendingMessages.add(receivedSmsList.get(index));
                        index--;
                    }
                } else {
                    clearPendingState();
                }
            }
        });
    }

    /**
     * Queues saveDtMessage on DbWriteThread so the delete and insert run off the calling thread.
     */
    public final void saveDtMessageAsync(final DTMessage message) {
        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                saveDtMessage(message);
            }
        });
    }

    /**
     * Clears the blocked list. If the '30000' conversation exists, ConversationManager removes it
     * along with its messages; otherwise deleteAllBlockedSms deletes the blockType 1 rows. With
     * sync on, MultipleDeviceSyncManager is told as well.
     */
    public void clearAllBlockedMessages(boolean sync) {
        TZLog.i("BlockInboundSMSManager", "clearAllBlockedMessages");

        Conversation blockedMessagesCon = ConversationManager.getInstance().getConversationById("30000");
        if (blockedMessagesCon != null) {
            TZLog.i("BlockInboundSMSManager", "clearAllBlockedMessages, con is not null.");
            ConversationManager.getInstance().deleteConversationAndMessage(blockedMessagesCon);
        } else {
            TZLog.i("BlockInboundSMSManager", "clearAllBlockedMessages, con is null.");
            deleteAllBlockedSms();
        }

        if (sync) {
            MultipleDeviceSyncManager.getInstance().synClearBlockedMessages();
        }
    }

    /**
     * On DbWriteThread, copies the message's current read flag into its dt_message row, matched by
     * conversationId, senderId and msgId; the flag must be set on the object before the call.
     */
    public void markMessageRead(final DTMessage message) {
        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                int isread = message.getIsReadFlag();
                ContentValues values = new ContentValues();
                values.put("isRead", isread);
                SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
                String whereClause = "conversationId=? and senderId=? and msgId=?";
                String[] args = new String[] {
                        message.getConversationId(),
                        message.getSenderId(),
                        message.getMsgId()
                };
                db.update("dt_message", values, whereClause, args);
            }
        });
    }

    /**
     * On DbWriteThread, deletes all blockType 1 rows while blockType 2 and 3 rows stay. The cache
     * is then emptied on the main thread and a TYPE_FIRST SmsMessageHolder is posted.
     */
    public void deleteAllBlockedSms() {
        TZLog.i("BlockInboundSMSManager", "clearAllBlockedMessages");
        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();

                int deleteCount = db.delete("BlockedInboundSms", "blockType = ?", new String[]{"1"});
                TZLog.i("BlockInboundSMSManager", "clearAllBlockedMessages, deleteCount:" + deleteCount);

                DTApplication.getInstance().postOnMain(new Runnable() {
                    @Override
                    public void run() {
                        BlockInboundSmsManager.getInstance().setBlockedMessagesCache(null);
                        SmsMessageHolder holder = new SmsMessageHolder();
                        holder.setKind(SmsMessageHolder.TYPE_FIRST);
                        EventBus.getDefault().post(holder);
                    }
                });
            }
        });
    }

    /**
     * Resumes or ends a retrieval that was waiting for a gateway query, stopping the timer first
     * in every case. A false flag clears handlingRetrieve and shows the network toast only for
     * smsType 1. A true flag continues only when pendingConversationId is set, gatewayQueryPending
     * is true and smsType is non-zero: smsType 1 runs calculateAndReceive on the stored
     * blockedMessages, and smsType 2 reloads the conversation through receiveBlockedSms.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FlagHolder flagHolder) {
        if (reportTimer != null) {
            reportTimer.stop();
            reportTimer = null;
        }
        if (!flagHolder.getFlag()) {
            handlingRetrieve = false;
            if (smsType == 1) {
                showNetworkPoorAndReset();
            }
            return;
        }
        if (pendingConversationId == null || pendingConversationId.isEmpty()) {
            return;
        }
        if (!gatewayQueryPending || smsType == 0) {
            return;
        }
        // Cleared before resuming, so a second FlagHolder event does not start the same retrieval
        // again.
        gatewayQueryPending = false;
        TZLog.i("BlockInboundSMSManager", "onQuerySMSGateway query gateway success, receive inbound sms now.");
        if (smsType == 1) {
            calculateAndReceive(getBlockedMessages());
            return;
        }
        if (smsType == 2) {
            receiveBlockedSms(pendingConversationId, smsType);
            return;
        }
    }

    /**
     * Builds a message from the current row, so the cursor must include every column read here, as
     * 'select *' does. Content is decrypted and msgFlag is always 1. A non-empty extendInfo is
     * parsed as JSON for token (bft), fee and receive time (ts); with org.json a missing fee gives
     * NaN and a missing ts gives 0. Malformed JSON is printed and those fields stay unset.
     */
    public final DtSmsToAppMessage cursorToMessage(Cursor cursor) {
        String conversationId = cursor.getString(cursor.getColumnIndex("conversationId"));
        String msgId = cursor.getString(cursor.getColumnIndex("msgId"));
        int flag = cursor.getInt(cursor.getColumnIndex("flag"));
        int smsType = cursor.getInt(cursor.getColumnIndex("smsType"));
        String content = cursor.getString(cursor.getColumnIndex("content"));
        String fromNumber = cursor.getString(cursor.getColumnIndex("fromNumber"));
        String targetNumber = cursor.getString(cursor.getColumnIndex("targetNumber"));
        String hopNumber = cursor.getString(cursor.getColumnIndex("hopeNumber"));
        long msgTime = cursor.getLong(cursor.getColumnIndex("time"));
        int version = cursor.getInt(cursor.getColumnIndex("version"));
        int isGroupChat = cursor.getInt(cursor.getColumnIndex("isGroupChat"));
        String senderId = cursor.getString(cursor.getColumnIndex("senderId"));
        String extendInfo = cursor.getString(cursor.getColumnIndex("extendInfo"));
        long timestamp = cursor.getLong(cursor.getColumnIndex("timeStamp"));
        String mmsContent = cursor.getString(cursor.getColumnIndex("mmsContent"));
        int blockType = cursor.getInt(cursor.getColumnIndex("blockType"));
        DtSmsToAppMessage message = new DtSmsToAppMessage();
        message.setConversationId(conversationId);
        message.setFlag(flag);
        message.setFromNumber(fromNumber);
        message.setHopNumber(hopNumber);
        message.setContent(DtUtil.decryptText(content));
        message.setMmsContent(mmsContent);
        message.setSmsType(smsType);
        message.setMsgId(msgId);
        message.setMsgTime(msgTime);
        message.setGroupChat(isGroupChat > 0);
        message.setTargetNumber(targetNumber);
        message.setVersion(version);
        message.setSenderId(senderId);
        message.setMsgTimestamp(timestamp);
        message.setMsgFlag(1);
        message.setBlockType(blockType);

        if (extendInfo != null && !extendInfo.isEmpty()) {
            try {
                JSONObject json = new JSONObject(extendInfo);
                String token = json.optString("bft");
                float fee = (float)json.optDouble("fee");
                long receiveTime = json.optLong("ts");
                message.setToken(token);
                message.setSmsFee(fee);
                message.setInboundSmsReceiveTime(receiveTime);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return message;
    }

    /**
     * Builds and sends the report for delivered messages. Country code and package service id come
     * from the item for the first message's targetNumber, and one gateway pid comes from the
     * gateway for the first message's number pair, preferring primaryGatewayPids and falling back
     * to backupGatewayPids. These values are applied to every record. Without the item or the
     * gateway it returns without sending; JSON errors are printed and nothing is sent.
     */
    public final void reportBlockedSmsCredits(ArrayList<DtSmsToAppMessage> receivedSmsList) {
        if (receivedSmsList == null || receivedSmsList.isEmpty()) {
            return;
        }

        TZLog.i("BlockInboundSMSManager", "deductionCredits");
        DTSMSReportCmd tpCmd = new DTSMSReportCmd();
        tpCmd.setFromClient(1);
        try {
            GaldeRiaItemOfMine itemOfMine = GaldeRiaDataManager.getInstance().
                    getItemByPhoneNumber(receivedSmsList.get(0).getTargetNumber());
            if (itemOfMine == null) {
                TZLog.e("BlockInboundSMSManager", "deductionCredits pirvate phone number item is null "
                        + receivedSmsList.get(0).getTargetNumber());
                return;
            }
            int countryCode = itemOfMine.getCountryCode();
            String packageServiceId = itemOfMine.getPackageServiceId();

            JSONArray jsonArray = new JSONArray();

            // Payload shape: an array holding one object {uid, recs}, where recs has one record
            // per message.
            JSONObject rootJsonObject = new JSONObject();
            rootJsonObject.put("uid", AppInfo.getInstance().getUserNumber());

            JSONArray jsonArrayRecs = new JSONArray();
            SMSGatewayItem gatewayItem = SmsManager.getInstance().getGatewayItem(
                    receivedSmsList.get(0).getTargetNumber(), receivedSmsList.get(0).getFromNumber());
            if (gatewayItem == null) {
                TZLog.i("BlockInboundSMSManager", "deductionCredits, gatewayItem is null, return. privateNumber "
                        + receivedSmsList.get(0).getTargetNumber() + " targetNumber "
                        + receivedSmsList.get(0).getFromNumber());
                return;
            }
            for (DtSmsToAppMessage message : receivedSmsList) {
                String pid = gatewayItem.primaryGatewayPids;
                if (pid == null || pid.isEmpty()) {
                    pid = gatewayItem.backupGatewayPids;
                }

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("from", message.getFromNumber());
                jsonObject.put("to", message.getTargetNumber());
                // Receive time scaled by 1000, so 1700 becomes 1700000.
                jsonObject.put("ts", message.getInboundSmsReceiveTime() * 1000L);
                jsonObject.put("tp", 1);
                jsonObject.put("pid", pid);
                jsonObject.put("psId", packageServiceId);
                jsonObject.put("cc", countryCode);
                // mt is 1 for smsType 0 and 2 for any other value.
                if (message.getSmsType() == 0) {
                    jsonObject.put("mt", 1);
                } else {
                    jsonObject.put("mt", 2);
                }
                // ctg and tp are fixed at 1 for every record.
                jsonObject.put("ctg", 1);
                jsonObject.put("token", message.getToken());
                jsonArrayRecs.put(jsonObject);
            }

            rootJsonObject.put("recs", jsonArrayRecs);
            jsonArray.put(rootJsonObject);
            tpCmd.setRecords(jsonArray.toString());
            TZLog.i("BlockInboundSMSManager", "deductionCredits sms json: " + tpCmd.getRecords());
            // The analytics request event is logged only when the first message has blockType 2.
            if (receivedSmsList.get(0).getBlockType() == 2) {
                AnalyticsLogger.getInstance().logEventFull("inbound_sms",
                        "send_inbound_sms_request", null, 0L);
            }
            TpClient.getInstance().reportBlockInboundSMS(tpCmd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues a transaction on DbWriteThread that deletes each message's row, matched by senderId
     * (its fromNumber) and msgId; nothing else is changed.
     */
    public final void deleteBlockedSmsRecords(final ArrayList<DtSmsToAppMessage> smsMessages) {
        if (smsMessages == null || smsMessages.isEmpty()) {
            return;
        }

        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();

                db.beginTransaction();
                for (DtSmsToAppMessage smsMessage : smsMessages) {
                    db.delete("BlockedInboundSms", "senderId=? and msgId=?",
                            new String[]{smsMessage.getFromNumber(), smsMessage.getMsgId()});
                }
                db.setTransactionSuccessful();
                db.endTransaction();
            }
        });
    }

    /**
     * Keeps only the 50 rows of this blockType with the newest timeStamp: the subquery selects
     * their _ids and every other row of that type is deleted, so a 51st insert removes the oldest.
     * Runs on the caller's thread; saveBlockedSms calls it on DbWriteThread right after the
     * insert.
     */
    public final void trimBlockedSms(int blockType) {
        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        db.execSQL("delete from BlockedInboundSms where blockType=" + blockType +
                " and _id not in(select _id from BlockedInboundSms where blockType=" + blockType +
                " order by timeStamp desc limit 50)");
    }

    /**
     * Deletes retrieved rows in one transaction on DbWriteThread. If any row had blockType 1, it
     * refreshes the cache and deletes the '30000' conversation when no blockType 1 rows remain, or
     * else sets its timestamp to the msgTime of the newest remaining row. It then posts an
     * SmsMessageHolder: TYPE_SECOND carrying the first retrieved message when sync is true,
     * TYPE_FIRST otherwise.
     */
    public final void deleteBlockedSmsAfterRetrieve(final ArrayList<DtSmsToAppMessage> smsMessages, final boolean sync) {
        TZLog.i("BlockInboundSMSManager", "deleteBlockedSmsAfterRetrieve, sync:" + sync);
        if (smsMessages == null || smsMessages.isEmpty()) {
            return;
        }

        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                boolean needUpdate = false;
                final DtSmsToAppMessage firstMessage = smsMessages.get(0);

                SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
                db.beginTransaction();
                for (DtSmsToAppMessage smsMessage : smsMessages) {
                    if (!needUpdate) {
                        // Once true it stays true, so one blockType 1 message in the list is
                        // enough.
                        needUpdate = (smsMessage.getBlockType() == 1 ? true : false);
                    }
                    db.delete("BlockedInboundSms", "senderId=? and msgId=?",
                            new String[]{smsMessage.getFromNumber(), smsMessage.getMsgId()});
                }
                db.setTransactionSuccessful();
                db.endTransaction();

                if (needUpdate) {
                    final Conversation conversation = ConversationManager.getInstance().getConversationById("30000");
                    final ArrayList<DtSmsToAppMessage> remainingMessages = queryAllBlockedMessages();

                    DTApplication.getInstance().postOnMain(new Runnable() {
                        @Override
                        public void run() {
                            setBlockedMessagesCache(remainingMessages);
                        }
                    });

                    // queryBlockedSms returns null for no rows, so null and empty both mean the
                    // blocked list is now empty.
                    if (remainingMessages == null || remainingMessages.isEmpty()) {
                        ConversationManager.getInstance().deleteConversationAndMessage(conversation);
                    } else {
                        DtSmsToAppMessage message = remainingMessages.get(0);

                        DTMessage blockedMessage = new DTMessage();
                        blockedMessage.setConversationId("30000");
                        blockedMessage.setConversationUserId("30000");
                        blockedMessage.setMsgTimestamp(message.getMsgTime());

                        DatabaseHelper.getInstance().updateConversationTimestamp(blockedMessage);
                    }

                    DTApplication.getInstance().postOnMain(new Runnable() {
                        @Override
                        public void run() {
                            SmsMessageHolder holder = new SmsMessageHolder();
                            if (sync) {
                                holder.setKind(SmsMessageHolder.TYPE_SECOND);
                                holder.setMessage(firstMessage);
                            } else {
                                holder.setKind(SmsMessageHolder.TYPE_FIRST);
                            }
                            EventBus.getDefault().post(holder);
                        }
                    });
                }
            }
        });
    }

    /**
     * Deletes every row of the conversation on the caller's thread, whatever its blockType or age;
     * an empty or null id does nothing.
     */
    public void deleteBlockedSmsByConversationId(String conversationId) {
        if (org.apache.commons.lang.StringUtils.isEmpty(conversationId)) {
            return;
        }

        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        int deleteRaws = db.delete("BlockedInboundSms", "conversationId=?", new String[]{conversationId});
        TZLog.d("BlockInboundSMSManager", "deleteBlockedSmsByConversationId, deleteRaws:" + deleteRaws);
    }

    /**
     * Removes delivered sensitive rows and their conversations' tips on DbWriteThread. Tips are
     * looked up once per distinct non-empty conversation id before the rows are deleted, so
     * findTipMessage still counts rows and returns the tip instead of deleting it itself. After
     * the delete, the tips are marked read and removed through ChatManager on the main thread.
     */
    public final void deleteSensitiveSmsAfterRetrieve(final ArrayList<DtSmsToAppMessage> smsMessages) {
        if (smsMessages == null || smsMessages.isEmpty()) {
            return;
        }
        TZLog.i("BlockInboundSMSManager", "deleteSensitiveSmsAfterRetrieve");

        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                final ArrayList<DTMessage> messages = new ArrayList<>();

                ArrayList<String> conversationIds = new ArrayList<>();
                for (DtSmsToAppMessage message : smsMessages) {
                    String conversationId = message.getConversationId();
                    if (!org.apache.commons.lang.StringUtils.isEmpty(conversationId)) {
                        if (!conversationIds.contains(conversationId)) {
                            conversationIds.add(conversationId);

                            DTMessage tipMessage = getSensitiveTipMessage(conversationId);
                            if (tipMessage != null){
                                messages.add(tipMessage);
                            }
                        }
                    }
                }

                SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
                db.beginTransaction();
                for (DtSmsToAppMessage smsMessage : smsMessages) {
                    TZLog.d("BlockInboundSMSManager", "deleteSensitiveSmsAfterRetrieve, conversationId:"
                            + smsMessage.getConversationId());
                    db.delete("BlockedInboundSms", "senderId=? and msgId=?",
                            new String[]{smsMessage.getFromNumber(), smsMessage.getMsgId()});
                }
                db.setTransactionSuccessful();
                db.endTransaction();

                TZLog.i("BlockInboundSMSManager", "deleteSensitiveSmsAfterRetrieve, messages size:" + messages.size());
                DTApplication.getInstance().postOnMain(new Runnable() {
                    @Override
                    public void run() {
                        for (DTMessage message : messages) {
                            message.setIsRead(1);
                            ChatManager.getInstance().deleteMessageInternal(message, true);
                        }
                    }
                });
            }
        });
    }

    /**
     * Cancels the pending dialog of the current DTActivity if there is one; used on both the
     * success and failure paths of a retrieval.
     */
    public final void hideActivityWait() {
        DTActivity activity = DTApplication.getInstance().getDtActivity();
        if (activity != null) {
            activity.cancelPendingDialog();
        }
    }

    /**
     * All unexpired blockType 1 rows, newest first, or null when there are none.
     */
    public ArrayList<DtSmsToAppMessage> queryAllBlockedMessages() {
        return queryBlockedSms(null, 1, null);
    }

    /**
     * Size of the cache, capped at 50, the limit that trimBlockedSms keeps; the cache can hold
     * fewer rows because expired rows are not loaded.
     */
    public int getBlockedMessagesCount() {
        if (blockedMessagesCache == null || blockedMessagesCache.isEmpty()) {
            return 0;
        }
        int count = blockedMessagesCache.size();
        if (count <= 50) {
            return count;
        }
        return 50;
    }

    /**
     * Returns the live cache list, not a copy.
     */
    public ArrayList<DtSmsToAppMessage> getBlockedMessagesCache() {
        return blockedMessagesCache;
    }

    /**
     * Clears handlingRetrieve and refreshPending only when both are set, which happens after the
     * delayed balance request from a show method, so a balance refresh during a running retrieval
     * leaves it running. A BlockedSmsChangeEvent is posted on each refresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BalanceRefreshEvent event) {
        if (handlingRetrieve) {
            if (refreshPending) {
                handlingRetrieve = false;
                refreshPending = false;
            }
        }
        EventBus.getDefault().post(new BlockedSmsChangeEvent());
    }

    public void onHandleExtendPhoneAction(ExtendGaldeRiaAction action) {

    }

    /**
     * Holder idiom: the instance is created when InstanceHolder is first initialized, which the
     * JVM does only once.
     */
    public static class InstanceHolder {
        public static BlockInboundSmsManager instance = new BlockInboundSmsManager();
    }

}
