package me.elrania.app.im.secretary;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.view.View;

import app.conversation.ConversationManager;
import app.core.AppInfo;
import im.client.app.lib.core.ChatManager;
import app.callhistory.db.DatabaseHelper;
import app.dialog2.BossPushAdvanceDialog;
import app.data.setting.NameRecord;
import app.telos.galderia.GaldeRiaHelper;
import app.resources.StringIds;
import app.util.ConferenceStore;
import app.util.DebugLogger;

import com.google.gson.Gson;

import java.util.ArrayList;
import me.elrania.app.im.activity.DTActivity;
import me.elrania.app.im.activity.LinkSecondPhoneActivity;
import me.elrania.app.im.activity.MoreBindSecondPhoneNumActivity;
import me.elrania.app.im.datatype.DTConferenceCallDetailCmd;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.datatype.DtWebMessage;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;
import org.json.JSONException;
import org.json.JSONObject;

public class UtilSecretary {

    public static final String tag = "UtilSecretary";

    /**
     * The string and long forms of the secretary id must stay equal.
     */
    public static final String SECRETARY_ID = "10000";
    public static final long secretary_user_id = 10000;
    public static final String TAG_INAPPLINK_START = "<inapplink>";
    /**
     * Length of "<inapplink>", which is 11 characters; used to step past the start tag.
     */
    public static final int LEN_TAG_INAPPLINK_START = UtilSecretary.TAG_INAPPLINK_START.length();
    public static final String TAG_INAPPLINK_END = "</inapplink>";

    public static BossPushAdvanceDialog bossPushdialog;
    public static boolean isChangePhoneNotified;

    /**
     * The private constructor means instances are made only inside UtilSecretary.
     */
    public static class SpanBindPhone extends ClickableSpan {
        private SpanBindPhone() {}

        @Override
        public void onClick(View widget) {
            DTActivity activity = DTApplication.getInstance().getDtActivity();
            // With no VoIP number, the link-phone screen opens with TypeLinkPhone = 1. Otherwise
            // the screen for more bound numbers opens.
            if (AppInfo.getInstance().getVoipNumber().isEmpty()) {
                Bundle bundle = new Bundle();
                bundle.putInt("TypeLinkPhone", 1);
                Intent intent = new Intent(activity, LinkSecondPhoneActivity.class);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            } else {
                activity.startActivity(new Intent(activity, MoreBindSecondPhoneNumActivity.class));
            }
        }
    }

    /**
     * Delete the expired messages of the given phone number.
	 */
    public static void deleteExpiredMessagesOfPhoneNumber(String voipNumber) {
        // Any failure is logged and swallowed. Messages deleted before the failure stay deleted. A
        // null or empty list deletes nothing.
        try {
            ArrayList<DTMessage> messages = DatabaseHelper.getInstance().getExpiredWebMessages(voipNumber);

            if (messages != null && messages.size() > 0) {
                TZLog.d(tag, "delete expired message size = " + messages.size());
                for (DTMessage msg : messages) {
                    ChatManager.getInstance().deleteMessageByUser(msg);
                }
            }
        } catch (Exception e) {
            DebugLogger.logFlag("deleteExpiredMessagesOfPhoneNumber exception occured e = " + org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e), false);
        }
    }

    /**
     * Returns null if JSON building fails, so callers may pass null on as content.
     */
    public static String encodeWebOfflineMsg(DtWebMessage msg) {
        JSONObject json = new JSONObject();
        try {
            json.put("msgContent", msg.msgContent);
            json.put("msgTitle", msg.msgTitle);
            json.put("msgMeta", msg.msgMeta);

            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            TZLog.e(tag, e.getMessage());
        }

        return null;
    }

    /**
     * Null or empty input returns null without calling Gson. Malformed JSON still makes Gson
     * throw.
     */
    public static WebMessageInfo decodeWebOfflineMsg(String content) {

        if (content == null || content.isEmpty())
            return null;

        TZLog.d(tag, content);
        Gson gson = new Gson();
        return gson.fromJson(content, WebMessageInfo.class);
    }

    public static CompleteOfferData getCompleteOfferData(String metaData) {
        if (metaData == null || metaData.isEmpty()) {
            return null;
        }
        Gson gson = new Gson();
        return gson.fromJson(metaData, CompleteOfferData.class);
    }

    /**
     * Two-level decode: the message content is JSON whose msgMeta field is itself JSON. Returns
     * null if either level is null or empty.
     */
    public static CompleteOfferData getCompleteOfferDataOfMessage(DTMessage msg) {
        WebMessageInfo wmInfo = UtilSecretary.decodeWebOfflineMsg(msg.getContent());
        if (wmInfo != null) {
            CompleteOfferData cwData = UtilSecretary.getCompleteOfferData(wmInfo.getMsgMeta());
            return cwData;
        }
        return null;
    }

    /**
     * Generate a secretary message telling that the private number will be deleted.
	 */
    public static void generateDeletePrivateNumberNotify(String content) {
        TZLog.i(tag, "call recording will expire....");
        DtWebMessage dtMessage = new DtWebMessage();
        // Empty strings rather than null keep msgTitle and msgMeta present in the encoded JSON,
        // because org.json drops keys put with null.
        dtMessage.msgTitle = "";
        dtMessage.msgMeta = "";
        dtMessage.msgContent = content;

        String dataString = UtilSecretary.encodeWebOfflineMsg(dtMessage);
        DTMessage message = UtilSecretary.createSecretaryMessage(10006, dataString);
        ConversationManager.getInstance().handleMessage(message);
    }

    /**
     * Create the bind phone number message content.
 	 */
    public static SpannableString createBindPhoneContent() {
        Context context =  DTApplication.getInstance();
        String msgContent = context.getString(StringIds.secretary_to_bind_phone_tip);
        String linkContent = context.getString(StringIds.secretary_to_bind_phone_link);
        SpannableString spannableContent = getNormalSpannableString(
                new SpanBindPhone(),
                msgContent,
                linkContent
        );
        // If no span could be built, the plain tip is shown without a link.
        if (spannableContent == null) {
            spannableContent = new SpannableString(msgContent);
        }
        return spannableContent;
    }

    public static class TopUpSpan extends ClickableSpan {
        private TopUpSpan() {}

        @Override
        public void onClick(View widget) {
            DTActivity activity = DTApplication.getInstance().getDtActivity();
            // When there is no current activity, the tap does nothing.
            if (activity != null) {
                GaldeRiaHelper.openSecretaryWatch(activity, -1, null);
            }
        }
    }

    /**
     * Create a receive sms message when balance is insufficient.
 	 */
    public static SpannableString createReceivedSmsWhenBalanceNotEnoughContent() {
        Context context =  DTApplication.getInstance();
        String msgContent = context.getString(StringIds.local_push_low_balance_receive_sms);
        String linkContent = context.getString(StringIds.top_up_account);
        SpannableString spannableContent = getEmojSpannableString(
                new TopUpSpan(),
                msgContent,
                linkContent
        );
        DebugLogger.logObject("createReceivedSmsWhenBalanceNotEnoughContent spannable should not be null", spannableContent);
        if (spannableContent == null) {
            spannableContent = new SpannableString(msgContent);
        }
        return spannableContent;
    }

    /**
     * Create a missed call message when balance is insufficient.
 	 */
    public static SpannableString createReceivedMissedCallWhenBalanceNotEnoughContent() {
        Context context =  DTApplication.getInstance();
        String msgContent = context.getString(StringIds.local_push_low_balance_receive_call);
        String linkContent = context.getString(StringIds.top_up_account);
        SpannableString spannableContent = getEmojSpannableString(
                new TopUpSpan(),
                msgContent,
                linkContent
        );
        DebugLogger.logObject("createReceivedMissedCallWhenBalanceNotEnoughContent spannable should not be null", spannableContent);
        if (spannableContent == null) {
            spannableContent = new SpannableString(msgContent);
        }
        return spannableContent;
    }

    /**
     * Levels 1 to 3 insert that many star characters. Any other level returns the literal
     * "unknow".
     */
    public static String createReceivedUserLevelUpgradeContent(int level) {
        Context context =  DTApplication.getInstance();

        String msg = "unknow";
        switch (level) {
            case 1: {
                    String star = "\u2B50";
                    msg = context.getString(StringIds.checkin_level_upgrade_secretary, star);
                }
            break;
            case 2: {
                String star = "\u2B50\u2B50";
                msg = context.getString(StringIds.checkin_level_upgrade_secretary, star);
            }
            break;
            case 3: {
                String star = "\u2B50\u2B50\u2B50";
                msg = context.getString(StringIds.checkin_level_upgrade_secretary, star);
            }
            break;

            default:
            break;
        }
        return msg;
    }

    /**
     * The link reuses TopUpSpan, so tapping it opens the same screen as the top-up link.
     */
    public static SpannableString createReceivedUserLevelLostContent(int level) {
        Context context =  DTApplication.getInstance();
        String normalPart = context.getString(StringIds.checkin_level_lost_secretary);
        String emojiPart = context.getString(StringIds.checkin_level_earn_secretary);

        SpannableString levelLostContent = getEmojSpannableString(
                new TopUpSpan(),
                normalPart,
                emojiPart);

        DebugLogger.logObject("createReceivedUserLevelLostContent spannable should not be null", levelLostContent);
        if (levelLostContent == null) {
            levelLostContent = new SpannableString(normalPart);
        }
        return levelLostContent;
    }

    /**
     * Builds a local, unread message in the secretary conversation, sent by SECRETARY_ID. The id
     * comes from TpClient's allocator, so each call gets a fresh message id.
     */
    public static DTMessage createSecretaryMessage(int msgType, String content) {
        DTMessage msg = new DTMessage();
        msg.setMsgType(msgType);
        msg.setMsgTimestamp(System.currentTimeMillis());
        msg.setContent(content);
        msg.setConversationId(SECRETARY_ID);
        msg.setConversationUserId(SECRETARY_ID);
        msg.setConversationType(4);
        msg.setGroupChat(false);
        msg.setMsgState(11);
        msg.setIsRead(0);
        msg.setSenderId(SECRETARY_ID);
        String randomId = String.valueOf(TpClient.getInstance().allocMessageId());
        msg.setMsgId(randomId);

        return msg;
    }

    /**
     * Only stores the message, keyed by reasonCode, with the credits text as its content. Nothing
     * is shown or sent here.
     */
    public static void createSecretaryForDeductedCredits(String reasonCode, String credits,int msgType) {
        TZLog.d(tag, "createSecretaryForDeductedCredits....mapKey=" + reasonCode+"; credits="+credits+"; messagetype="+msgType);
        DTMessage msg = UtilSecretary.createSecretaryMessage(msgType, credits);
        SecretaryDataMgr.getInstance().putMsgToDeductedCreditsSecretaryMap(reasonCode, msg);
    }

    /**
     * Returns the text between the first start tag and the first end tag, or an empty string if
     * either tag is missing or the end comes first. For "a<inapplink>xy</inapplink>", start is 1 +
     * 11 = 12 and end is 14, giving "xy". An empty pair gives end == start and so returns "".
     * content must not be null.
     */
    public static String findLinkString(String content) {
        String linkContent = "";
        if (content.contains(TAG_INAPPLINK_START) && content.contains(TAG_INAPPLINK_END)) {
            int start = content.indexOf(TAG_INAPPLINK_START);
            start += UtilSecretary.LEN_TAG_INAPPLINK_START;
            int end = content.indexOf(TAG_INAPPLINK_END);
            if (end > start) {
                linkContent = content.substring(start, end);
                TZLog.d(UtilSecretary.tag, "linkContent = " + linkContent);
            }
        }

        return linkContent;
    }

    /**
     * Map a web conference message type to its secretary message type,
     * requesting the conference call details on the way.
     */
    public static int getConferenceMessageType(DtWebMessage webMsg) {
        String conferenceId = "";
        try {
            JSONObject jObj = new JSONObject(webMsg.msgContent);
            // optString gives an empty string when the key is missing, which skips the detail
            // query further down.
            conferenceId = jObj.optString("conferenceId");
            // Types 2503, 2505 and 2506 do not mark the conference as unread.
            if (webMsg.msgType != 2503
                    && webMsg.msgType != 2505
                    && webMsg.msgType != 2506
                    ) {
                ConferenceStore.markUnread(conferenceId);
            }
            NameRecord nameRecord = new NameRecord();
            nameRecord.name = conferenceId;
            if (webMsg.msgType != 2505&&webMsg.msgType != 2505) {
                org.greenrobot.eventbus.EventBus.getDefault().post(nameRecord);
            }

            // A detail query is sent only for a real conference id, never for an empty one.
            if(!conferenceId.isEmpty()){
                DTConferenceCallDetailCmd conferenceCallDetailCmd = new DTConferenceCallDetailCmd();
                conferenceCallDetailCmd.conferenceId = conferenceId;
                TpClient.getInstance().queryConferenceCallDetail(conferenceCallDetailCmd);
            }

        } catch (Exception e) {

        }
        switch (webMsg.msgType) {
            case 2501:
                return 1048615;
            case 2502:
                return 1048616;
            case 2503:
                return 1048617;
            case 2504:
                return 1048618;
            case 2505:
                return 1048619;
            case 2506:
                return 1048620;
            case 2507:
                return 1048621;
            case 2508:
                return 1048622;
            case 2509:
                return 1048623;
            case 2510:
                return 1048624;
        }
        return 0;
    }
}
