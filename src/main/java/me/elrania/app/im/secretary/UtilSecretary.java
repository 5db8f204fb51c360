/*
 * Turns server push (web offline) messages and locally raised events into messages of the
 * secretary conversation, then renders them for display. handleGetWebofflineMessage maps each
 * fetched web message type to a local message type and triggers side effects such as balance or
 * number-list requests. It stores the web fields as JSON through encodeWebOfflineMsg and hands
 * each message to ConversationManager. The local post and secretary methods build messages through
 * createSecretaryMessage, often deleting an older message of the same type and number first.
 * getConversationContent later decodes that content by message type and returns a String or a
 * SpannableString whose ClickableSpan subclass opens a screen when tapped.
 */
package me.elrania.app.im.secretary;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.view.View;

import app.conversation.ConversationManager;
import app.core.AppInfo;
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
import android.text.TextUtils;
import android.widget.Toast;
import app.activation.ActivationUtil;
import app.analytics.AnalyticsLogger;
import app.billing3.InteTopupManager;
import me.elrania.app.im.manager.AccountManager;
import app.core.BossPushManager;
import app.core.ChatManager;
import app.core.ContactDataMgr;
import app.galderia.GaldeRiaNumberManager;
import app.settings.AppConstants;
import app.util.CallRatesUtil;
import app.util.CountryCodes;
import app.util.DialogUtil;
import app.util.TimeUtils;
import app.util.MessageTools;
import app.util.UrlConfig;
import java.util.Date;
import me.elrania.app.im.activity.ConferenceDetailActivity;
import me.elrania.app.im.activity.ConferenceRemindListActivity;
import me.elrania.app.im.activity.InteTopupSendMoneyActivity;
import me.elrania.app.im.activity.MoreMyAccountActivity;
import me.elrania.app.im.activity.SMSChargeTipActivity;
import me.elrania.app.im.activity.WebViewActivity;
import me.elrania.app.im.datatype.InteTopupChargeModel;
import me.elrania.app.im.datatype.conference.Conference;
import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.intetopup.InteTopupPromotion;
import me.elrania.app.im.util.DtUtil;
import me.syvovik.app.im.datatype.DTCreditBonus;
import me.elrania.app.im.datatype.GaldeRiaItemOfMine;
import org.json.JSONArray;
import android.text.Spannable;
import android.app.Activity;
import app.analytics.EventTracker;
import app.callhistory.db.DbWriteThread;
import app.conversation.Conversation;
import app.core.TransferGVManager;
import app.galderia.GaldeRiaDataManager;
import app.galderia.GaldeRiaDbUtil;
import app.lorvilor.AdTypeChecker;
import app.lorvilor.LorviLorManager;
import app.tips.TipsUtil;
import app.util.LocalInfoPrefs;
import me.elrania.app.im.datatype.BossPushInfo;
import me.elrania.app.im.datatype.DTDelWebOfflineMessageByTimeCmd;
import me.elrania.app.im.datatype.DTGetPrivateNumberListCmd;
import me.elrania.app.im.datatype.DTQueryBindedEmailCmd;
import me.elrania.app.im.datatype.DTQueryRegistedPhoneNumberCmd;
import me.elrania.app.im.datatype.conference.ConferenceNotifycation;
import me.elrania.app.im.util.VPNChecker;
import me.syvovik.app.im.datatype.DTGetWebOfflineMessageResponse;
import app.ads.NewOfferManager;
import app.util.ToolsForNotification;
import me.elrania.app.im.activity.GaldeRiaMgrActivity;
import me.elrania.app.im.activity.LorvilorActivity;
import me.elrania.app.im.lorvilor.DTLorviLorObject;
import app.ads.MediabrixManager;
import app.galderia.GaldeRiaUtil;
import app.telos.plan.PhonePlanManager;
import app.telos.plan.PlanDao;
import me.elrania.app.im.activity.ApplyPortoutNumberActivity;
import me.elrania.app.im.activity.ApplyUKGaldeRiaActivity;
import me.elrania.app.im.activity.CallRecordingsActivity;
import me.elrania.app.im.activity.GaldeRiaBuyActivity;
import me.elrania.app.im.activity.GaldeRiaChooseActivity;
import me.elrania.app.im.activity.GaldeRiaConditionsActivity;
import me.elrania.app.im.activity.GaldeRiaGetActivity;
import me.elrania.app.im.activity.GaldeRiaSettingActivity;
import me.elrania.app.im.activity.GaldeRiaVoiceMailActivity;
import me.elrania.app.im.activity.RenewFreeTwoWeaksPhoneActivity;
import me.elrania.app.im.activity.TransferGVNumberActivity;
import me.elrania.app.im.activity.TransferGVNumberStateActivity;
import me.elrania.app.im.telos.model.PhoneNumberPlan;

public class UtilSecretary {

    /**
     * Log tag for TZLog; many calls below pass the same text as a literal instead of this field.
     */
    public static final String tag = "UtilSecretary";

    /**
     * Id that createSecretaryMessage writes as conversation id, conversation user id and sender
     * id, which ties each locally built notice to one conversation; handleGetWebofflineMessage and
     * the gift case use the same value as the literal "10000".
     */
    public static final String SECRETARY_ID = "10000";
    /**
     * SECRETARY_ID held as a long value.
     */
    public static final long secretary_user_id = 10000;
    /**
     * Start and end markers that wrap the clickable words inside server-sent or localized text.
     * findLinkString reads what lies between them, and getSpannableString and several cases of
     * getConversationContent strip both markers before the text is shown.
     */
    public static final String TAG_INAPPLINK_START = "<inapplink>";
    /**
     * Length of the start marker, 11 characters, so findLinkString can skip past it: a marker
     * found at index 4 puts the link text at index 15.
     */
    public static final int LEN_TAG_INAPPLINK_START = UtilSecretary.TAG_INAPPLINK_START.length();
    public static final String TAG_INAPPLINK_END = "</inapplink>";

    public static BossPushAdvanceDialog bossPushdialog;
    /**
     * Guards the registered-phone query in handleGetWebofflineMessage. The first
     * bind-phone-changed message sets it and sends the query, and later ones in the same process
     * only log. Nothing in this class sets it back to false.
     */
    public static boolean isChangePhoneNotified;

    /**
     * Link on the bind-phone notice built by createBindPhoneContent. A tap opens the first-link
     * flow, LinkSecondPhoneActivity with TypeLinkPhone set to 1, when AppInfo holds no VoIP
     * number, and the manage screen for a bound number otherwise.
     */
    public static class SpanBindPhone extends ClickableSpan {
        /**
         * Private so only this class creates the span.
         */
        private SpanBindPhone() {}

        @Override
        public void onClick(View widget) {
            // The target screen is started from whatever activity DTApplication reports as
            // current.
            DTActivity activity = DTApplication.getInstance().getDtActivity();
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
        // Any exception from the query or from a deletion is caught below and only logged. The
        // caller never sees a failure, and deletion may stop part way through the list.
        try {
            ArrayList<DTMessage> messages = DatabaseHelper.getInstance().getExpiredWebMessages(voipNumber);

            // A null or empty list means there is nothing to delete for this number.
            if (messages != null && messages.size() > 0) {
                TZLog.d(tag, "delete expired message size = " + messages.size());
                // Each expired message goes through ChatManager.deleteMessageByUser one at a time,
                // in the order the database returned them; an exception on one stops the rest.
                for (DTMessage msg : messages) {
                    ChatManager.getInstance().deleteMessageByUser(msg);
                }
            }
        } catch (Exception e) {
            DebugLogger.logFlag("deleteExpiredMessagesOfPhoneNumber exception occured e = " + org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e), false);
        }
    }

    /**
     * Packs the three text fields of a web message into one JSON object with keys msgContent,
     * msgTitle and msgMeta; decodeWebOfflineMsg reads the same keys back into WebMessageInfo. For
     * content "12345", an empty title and meta "trilToGift", the result holds those three pairs. A
     * null field leaves its key out, because JSONObject.put with a null value removes the mapping.
     * Null is returned only when put throws.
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
     * Reverses encodeWebOfflineMsg with Gson, filling WebMessageInfo from the msgContent, msgTitle
     * and msgMeta keys. Null or empty content returns null, which most callers treat as nothing to
     * show. Content that is not a JSON object makes Gson throw, and that exception is not caught
     * here.
     */
    public static WebMessageInfo decodeWebOfflineMsg(String content) {

        if (content == null || content.isEmpty())
            return null;

        // The raw content is logged before parsing, so content that fails to parse still appears
        // in the log.
        TZLog.d(tag, content);
        Gson gson = new Gson();
        return gson.fromJson(content, WebMessageInfo.class);
    }

    /**
     * Parses the meta JSON of a credits or offer message into CompleteOfferData; null or empty
     * meta returns null. The credits, ex, adType and bc values that getConversationContent and
     * handleGetWebofflineMessage read all come from this object.
     */
    public static CompleteOfferData getCompleteOfferData(String metaData) {
        if (metaData == null || metaData.isEmpty()) {
            return null;
        }
        Gson gson = new Gson();
        return gson.fromJson(metaData, CompleteOfferData.class);
    }

    /**
     * Two-step decode for a stored message. The message content is first read as the web JSON
     * written by encodeWebOfflineMsg, and its msgMeta is then parsed as offer data. Null comes
     * back when either the content or the meta is null or empty.
     */
    public static CompleteOfferData getCompleteOfferDataOfMessage(DTMessage msg) {
        WebMessageInfo wmInfo = UtilSecretary.decodeWebOfflineMsg(msg.getContent());
        if (wmInfo != null) {
            return UtilSecretary.getCompleteOfferData(wmInfo.getMsgMeta());
        }
        return null;
    }

    /**
     * Generate a secretary message telling that the private number will be deleted.
	 */
    public static void generateDeletePrivateNumberNotify(String content) {
        TZLog.i(tag, "call recording will expire....");
        // The number text goes into msgContent with an empty title and meta, which is the layout
        // case 10006 of getConversationContent decodes to show the formatted number.
        DtWebMessage dtMessage = new DtWebMessage();
        dtMessage.msgTitle = "";
        dtMessage.msgMeta = "";
        dtMessage.msgContent = content;

        String dataString = UtilSecretary.encodeWebOfflineMsg(dtMessage);
        // Type 10006 is handed straight to ConversationManager, with no system notification and no
        // removal of an older copy.
        DTMessage message = UtilSecretary.createSecretaryMessage(10006, dataString);
        ConversationManager.getInstance().handleMessage(message);
    }

    /**
     * Create the bind phone number message content.
 	 */
    public static SpannableString createBindPhoneContent() {
        // The notice text and its link words both come from string resources; the link words must
        // appear inside the tip for the span to be placed.
        Context context =  DTApplication.getInstance();
        String msgContent = context.getString(StringIds.secretary_to_bind_phone_tip);
        String linkContent = context.getString(StringIds.secretary_to_bind_phone_link);
        // getNormalSpannableString links the last occurrence of the link words and returns the tip
        // without a span when they are missing, so the result is always the tip text.
        SpannableString spannableContent = getNormalSpannableString(
                new SpanBindPhone(),
                msgContent,
                linkContent
        );
        if (spannableContent == null) {
            spannableContent = new SpannableString(msgContent);
        }
        return spannableContent;
    }

    /**
     * Link used by the low-balance, level-lost and plan renew-failed notices. A tap opens the
     * screen reached through GaldeRiaHelper.openSecretaryWatch with -1 and no source. Nothing
     * happens while no activity is current.
     */
    public static class TopUpSpan extends ClickableSpan {
        /**
         * Private so only this class creates the span.
         */
        private TopUpSpan() {}

        @Override
        public void onClick(View widget) {
            DTActivity activity = DTApplication.getInstance().getDtActivity();
            if (activity != null) {
                GaldeRiaHelper.openSecretaryWatch(activity, -1, null);
            }
        }
    }

    /**
     * Create a receive sms message when balance is insufficient.
 	 */
    public static SpannableString createReceivedSmsWhenBalanceNotEnoughContent() {
        // Text and link words come from two string resources; the link words must be a substring
        // of the text.
        Context context =  DTApplication.getInstance();
        String msgContent = context.getString(StringIds.local_push_low_balance_receive_sms);
        String linkContent = context.getString(StringIds.top_up_account);
        // getEmojSpannableString returns null when the link words are not found in the text, so a
        // plain SpannableString of the text is built below as the fallback.
        SpannableString spannableContent = getEmojSpannableString(
                new TopUpSpan(),
                msgContent,
                linkContent
        );
        // A null result reaching this log means the localized message lacks the top-up link words.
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
        // Same construction as the received-SMS notice, with the missed-call text and the same
        // top-up link words and span.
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
     * Maps level 1, 2 or 3 to that many star characters (U+2B50) and fills them into the upgrade
     * string, so level 2 shows two stars. Any other value, including the -1 that getLevel returns
     * for unreadable content, gives the literal text "unknow".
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
     * Builds the level-lost text with its earn words linked to TopUpSpan; when the earn words are
     * not part of the lost text, the plain lost text is returned.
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
     * Builds an unsent local message in the secretary conversation: conversation id, user id and
     * sender are SECRETARY_ID, conversation type 4, not a group chat, state 11, unread, stamped
     * with the current time. Content is stored as given, either web JSON from encodeWebOfflineMsg
     * or a plain value, depending on the type. The caller must still pass the message to
     * ConversationManager.
     */
    public static DTMessage createSecretaryMessage(int msgType, String content) {
        DTMessage msg = new DTMessage();
        msg.setMsgType(msgType);
        // Device time in milliseconds; messages built by handleGetWebofflineMessage take the
        // server timestamp instead.
        msg.setMsgTimestamp(System.currentTimeMillis());
        msg.setContent(content);
        msg.setConversationId(SECRETARY_ID);
        msg.setConversationUserId(SECRETARY_ID);
        msg.setConversationType(4);
        msg.setGroupChat(false);
        msg.setMsgState(11);
        msg.setIsRead(0);
        msg.setSenderId(SECRETARY_ID);
        // The message id is whatever TpClient.allocMessageId returns, turned into a decimal
        // string.
        String randomId = String.valueOf(TpClient.getInstance().allocMessageId());
        msg.setMsgId(randomId);

        return msg;
    }

    /**
     * Builds the deducted-credits message now but only parks it in SecretaryDataMgr under
     * reasonCode; sendSecretaryForDeductedCredits posts it later when called with the same key.
     * The credits text becomes the content, which getSecretaryDeductedCreditsFormatStr formats by
     * type when the message is shown.
     */
    public static void createSecretaryForDeductedCredits(String reasonCode, String credits,int msgType) {
        TZLog.d(tag, "createSecretaryForDeductedCredits....mapKey=" + reasonCode+"; credits="+credits+"; messagetype="+msgType);
        DTMessage msg = UtilSecretary.createSecretaryMessage(msgType, credits);
        SecretaryDataMgr.getInstance().putMsgToDeductedCreditsSecretaryMap(reasonCode, msg);
    }

    /**
     * Returns the text between the first start marker and the first end marker, or "" when either
     * marker is missing. For "Tap <inapplink>here</inapplink> now" the start marker sits at 4, so
     * start becomes 15; the end marker is at 19, and the result is "here". Null content throws
     * NullPointerException at the first contains call.
     */
    public static String findLinkString(String content) {
        String linkContent = "";
        if (content.contains(TAG_INAPPLINK_START) && content.contains(TAG_INAPPLINK_END)) {
            int start = content.indexOf(TAG_INAPPLINK_START);
            start += UtilSecretary.LEN_TAG_INAPPLINK_START;
            int end = content.indexOf(TAG_INAPPLINK_END);
            // An end marker found before the start marker's text, or right after it as in
            // "<inapplink></inapplink>", gives end <= start and leaves the result empty.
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
        // Stays empty when the JSON lacks conferenceId, because optString returns "" for a missing
        // key.
        String conferenceId = "";
        try {
            // msgContent must be a JSON object. A parse failure or any later failure is swallowed
            // by the empty catch below, which skips the unread mark, the event and the detail
            // query; the type mapping after the catch still runs.
            JSONObject jObj = new JSONObject(webMsg.msgContent);
            conferenceId = jObj.optString("conferenceId");
            // Types 2503, 2505 and 2506 leave the unread mark alone; every other conference type
            // marks the conference unread in ConferenceStore.
            if (webMsg.msgType != 2503
                    && webMsg.msgType != 2505
                    && webMsg.msgType != 2506
                    ) {
                ConferenceStore.markUnread(conferenceId);
            }
            // The conference id is posted on the default EventBus inside a NameRecord, reaching
            // any subscriber registered for that type.
            NameRecord nameRecord = new NameRecord();
            nameRecord.name = conferenceId;
            if (webMsg.msgType != 2505&&webMsg.msgType != 2505) {
                org.greenrobot.eventbus.EventBus.getDefault().post(nameRecord);
            }

            // With an empty id no detail query is sent; otherwise TpClient is asked for the call
            // details of this conference.
            if(!conferenceId.isEmpty()){
                DTConferenceCallDetailCmd conferenceCallDetailCmd = new DTConferenceCallDetailCmd();
                conferenceCallDetailCmd.conferenceId = conferenceId;
                TpClient.getInstance().queryConferenceCallDetail(conferenceCallDetailCmd);
            }

        } catch (Exception e) {

        }
        // Runs even when the JSON failed. The ten conference web types map one to one onto local
        // types 1048615 to 1048624, which getConversationContent renders; any other type returns
        // 0. handleGetWebofflineMessage calls this only for those ten types.
        switch (webMsg.msgType) {
            case WebMessageType.CONFERENCE_CALL_CREATE:
                return 1048615;
            case WebMessageType.CONFERENCE_CALL_MODIFY:
                return 1048616;
            case WebMessageType.CONFERENCE_CALL_CANCEL:
                return 1048617;
            case WebMessageType.CONFERENCE_CALL_REMIND:
                return 1048618;
            case WebMessageType.CONFERENCE_CALL_COST_CREDIT:
                return 1048619;
            case WebMessageType.CONFERENCE_CALL_LOW_BALANCE:
                return 1048620;
            case WebMessageType.CONFERENCE_CALL_DATE_REMIND:
                return 1048621;
            case WebMessageType.CONFERENCE_CALL_ATTENDEES_REMIND:
                return 1048622;
            case WebMessageType.CONFERENCE_CALL_THEME_REMIND:
                return 1048623;
            case WebMessageType.CONFERENCE_CALL_OUTLINE_REMIND:
                return 1048624;
        }
        return 0;
    }

    /**
     * Opens WebViewActivity with the stored title and URL as the title_text and URL extras; used
     * for the fair-use link of the unlimited-text notice. Nothing happens when no activity is
     * current.
     */
    public static class WebViewSpan extends ClickableSpan {
        public String webUrl;
        public String webTitle;

        public WebViewSpan(String webUrl, String webTitle) {
            this.webUrl = webUrl;
            this.webTitle = webTitle;
        }

        @Override
        public void onClick(View widget) {
            DTActivity activity = DTApplication.getInstance().getDtActivity();
            if (activity != null) {
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("title_text", webTitle);
                intent.putExtra("URL", webUrl);
                activity.startActivity(intent);
            }
        }
    }


    /**
     * go to check out prom.
     */
    public static class SpanCheckOutProm extends ClickableSpan {


        /**
         * Promotion passed to the send-money screen as the pushedProm extra; since putExtra
         * accepts it, InteTopupPromotion is Parcelable or Serializable.
         */
        public InteTopupPromotion prom;

        public SpanCheckOutProm(InteTopupPromotion prom) {
            this.prom = prom;
        }

        @Override
        public void onClick(View view) {
            // With no current activity there is nothing to start the screen from.
            DTActivity activity = DTApplication.getInstance().getDtActivity();
            if (activity == null) {
                return;
            }


            // A true result stops the click before the send-money screen opens; the dialog helper
            // decides when that happens.
            if (DialogUtil.showTopUpMustBindDialog(activity)) {
                return;
            }

            Intent intent = new Intent(activity, InteTopupSendMoneyActivity.class);
            intent.putExtra("pushedProm", prom);
            activity.startActivity(intent);
        }
    }

    public static class SpanChargeDetail extends ClickableSpan {
        /**
         * Charge from a completed or failed top-up notice (1048611, 1048612), handed to the
         * send-money screen as the chargeModel extra.
         */
        public InteTopupChargeModel model;

        public SpanChargeDetail(InteTopupChargeModel model) {
            this.model = model;
        }

        @Override
        public void onClick(View widget) {
            DTActivity activity = DTApplication.getInstance().getDtActivity();
            if (activity == null) {
                return;
            }
            Intent intent = new Intent(activity, InteTopupSendMoneyActivity.class);
            intent.putExtra("chargeModel", model);
            activity.startActivity(intent);
        }
    }


    public static class SpanExpireCredit extends ClickableSpan {

        /**
         * Page address; the constructor sets it from its second argument.
         */
        public String url = "";
        public String title = "";

        /**
         * Argument order is title then URL; case 1048628 passes the link words as the title and
         * UrlConfig.creditsExpireUrl as the address.
         */
        public SpanExpireCredit(String ti, String temp) {
            title = ti;
            url = temp;
        }

        /**
         * Opens WebViewActivity with the title and address in a Bundle under title_text and URL,
         * the same keys WebViewSpan uses.
         */
        public void onClick(View view) {
            Bundle bundle = new Bundle();
            bundle.putString("title_text", title);
            bundle.putString("URL", url);

            Intent intent = new Intent(DTApplication.getInstance().getDtActivity(), WebViewActivity.class);
            intent.putExtras(bundle);
            DTApplication.getInstance().getDtActivity().startActivity(intent);
        }
    }

    /**
     * opens the conference reminders, unless the conference was cancelled
     */
    public static class SpanConferenceRemind extends ClickableSpan {

        /**
         * Id used to look up the stored conference JSON at tap time.
         */
        public String conferenceId;

        public SpanConferenceRemind(String conferenceId) {
            this.conferenceId = conferenceId;
        }

        @Override
        public void onClick(View view) {
            // The conference is read from ConferenceStore and parsed into a fresh Conference on
            // every tap, so the latest stored copy decides. Status 4 only shows the
            // conference_call_not_exist toast and returns.
            String conferenceStr = ConferenceStore.getConference(conferenceId);
            Conference conference = new Conference();
            conference.parseJson(conferenceStr);
            if (conference.status == 4) {
                Toast.makeText(DTApplication.getInstance().getDtActivity(), DTApplication.getInstance().getDtActivity().getString(StringIds.conference_call_not_exist),
                        Toast.LENGTH_SHORT).show();
                return ;
            }
            // Any other status opens the remind list for this conference id.
            Intent intent = new Intent(DTApplication.getInstance().getDtActivity(), ConferenceRemindListActivity.class);
            intent.putExtra("conference_id", conferenceId);
            DTApplication.getInstance().getDtActivity().startActivity(intent);
        }
    }

    /**
     * opens the conference details, unless the conference was cancelled
     */
    public static class SpanConferenceDetail extends ClickableSpan {

        /**
         * Id used to look up the stored conference JSON at tap time.
         */
        public String conferenceId;

        public SpanConferenceDetail(String conferenceId) {
            this.conferenceId = conferenceId;
        }

        @Override
        public void onClick(View view) {
            // Same status check as SpanConferenceRemind: status 4 shows the not-exist toast, and
            // anything else opens the detail screen.
            String conferenceStr = ConferenceStore.getConference(conferenceId);
            Conference conference = new Conference();
            conference.parseJson(conferenceStr);
            if (conference.status == 4) {
                Toast.makeText(DTApplication.getInstance().getDtActivity(), DTApplication.getInstance().getDtActivity().getString(StringIds.conference_call_not_exist),
                        Toast.LENGTH_SHORT).show();
                return ;
            }
            Intent intent = new Intent(DTApplication.getInstance().getDtActivity(), ConferenceDetailActivity.class);
            intent.putExtra("conference_id", conferenceId);
            // The detail screen also receives "need refresh" set to true, an extra the remind list
            // does not get.
            intent.putExtra("need refresh", true);
            DTApplication.getInstance().getDtActivity().startActivity(intent);
        }

    }

    /**
     * Link on the keep-active, low-balance, renewal and expiring number notices (1048580, 1048581,
     * 1048583, 1048584, 1048592, 1048595).
     */
    public static class SpanGetCredits extends ClickableSpan {
        /**
         * Private so only this class creates the span.
         */
        private SpanGetCredits() {

        }

        public void onClick(View view) {
            //get credits
            TZLog.d("UtilSecretary", "get credits...link");
            // The analytics event is logged before the activity check, so a tap with no current
            // activity is still counted.
            AnalyticsLogger.getInstance().logEventWithDetails("secretary", "get_balance", null, 0);
            DTActivity activity = DTApplication.getInstance().getDtActivity();
            if (activity == null) {
                return;
            }

            // The balance request is sent before the credits dialog opens.
            TpClient.getInstance().getMyBalance();
            GaldeRiaHelper.showCreditsDialog(activity);
        }
    }

    /**
     * Link on the gift and new-credits notices (14, 531). It follows the same steps as
     * SpanGetCredits, with the same analytics event name, but opens the credits page instead of
     * the dialog.
     */
    public static class SpanPurchaseBalance extends ClickableSpan {
        private SpanPurchaseBalance() {

        }

        public void onClick(View view) {
            //get credits
            TZLog.d("UtilSecretary", "purchase balance...link");
            // Logs get_balance, the same event name that SpanGetCredits and SpanCheckBalance use.
            AnalyticsLogger.getInstance().logEventWithDetails("secretary", "get_balance", null, 0);
            DTActivity activity = DTApplication.getInstance().getDtActivity();
            if (activity == null) {
                return;
            }


            TpClient.getInstance().getMyBalance();
            // Opens the credits page with no arguments beyond the activity.
            GaldeRiaHelper.openCreditsPage(activity, null, 0, null, null);
        }
    }

    // Builds the text shown for a secretary message; where the message has a link, the text is clickable.
    public static Object getConversationContent(DTMessage msg) {
        TZLog.i("UtilSecretary", "getConversationContent :msgtype=" + msg.getMsgType());
        // Starts as an empty String, so a case whose data is missing or does not parse usually
        // returns "". The result is a String, a SpannableString, or whatever
        // BossPushManager.getMessageDisplay returns, hence the Object type; getTextFromSpanText
        // turns it into plain text.
        Object content = "";
        // Shared by the cases that read web JSON; each such case decodes the message content
        // itself.
        WebMessageInfo webMsgInfo = null;
        switch (msg.getMsgType()) {
            // Boss push types are set from schemaType 1, 3 and 4 in handleGetWebofflineMessage,
            // and BossPushManager renders them entirely.
            case 1811:
            case 1813:
            case 1814:
                content = BossPushManager.getInstance().getMessageDisplay(msg);
                break;

            // Gift notice: an outgoing gift names the receiver and an incoming one names the
            // sender, and the link words open the credits page through SpanPurchaseBalance. Null
            // content leaves the result empty.
            case 14: {
                String giftContent = msg.getContent();
                if (giftContent == null) {
                    break;
                }
                String giftText = "";
                // Sent-or-received is judged against AccountManager's user id and account id.
                if (msg.isSentMsg(AccountManager.getInstance().getUserId(), AccountManager.getInstance().getElraniaId())) {
                    String conversationUserId = msg.getConversationUserId();
                    // A gift sent from the secretary conversation stores JSON with credit and
                    // receiverId. In any other conversation the content is the credit text itself
                    // and the conversation user is the receiver.
                    if (conversationUserId.equals("10000")) {
                        try {
                            JSONObject giftJson = new JSONObject(giftContent);
                            String credit = giftJson.optString("credit");
                            String receiverName = MessageTools.getTitleForUserId(Long.parseLong(giftJson.optString("receiverId")));
                            giftText = DTApplication.getInstance().getResources()
                                    .getString(StringIds.more_gift_chat_message_send, credit, receiverName);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        String receiverName = MessageTools.getTitleForUserId(Long.parseLong(conversationUserId));
                        giftText = DTApplication.getInstance().getResources()
                                .getString(StringIds.more_gift_chat_message_send, giftContent, receiverName);
                    }
                } else {
                    // A received gift names its sender, whose id must be a decimal number.
                    String senderName = MessageTools.getTitleForUserId(Long.parseLong(msg.getSenderId()));
                    giftText = DTApplication.getInstance().getResources()
                            .getString(StringIds.more_gift_chat_message_push, senderName, giftContent);
                }
                String giftLink = DTApplication.getInstance().getString(StringIds.more_gift_chat_message_send_link);
                // Links the first occurrence of the link words; when the gift text does not
                // contain them, the plain text is shown.
                SpannableString giftSpannable = getEmojSpannableString(new SpanPurchaseBalance(), giftText, giftLink);
                if (giftSpannable != null) {
                    content = giftSpannable;
                } else {
                    content = giftText;
                }
                break;
            }

            // Generic web text: msgContent is shown, or msgTitle when msgContent is null or empty.
            // Content that cannot be decoded leaves the result empty.
            case 199: {
                webMsgInfo = decodeWebOfflineMsg(msg.getContent());
                if (webMsgInfo != null) {
                    String msgContent = webMsgInfo.getMsgContent();
                    content = msgContent == null || msgContent.isEmpty() ? webMsgInfo.getMsgTitle() : msgContent;
                }
                break;
            }

            // Credits-expired notice: the credits value in the meta is shown with one decimal in
            // the app locale, so "2.456" becomes "2.5". A value that is not a number is shown as
            // received.
            case 315: {
                webMsgInfo = decodeWebOfflineMsg(msg.getContent());
                if (webMsgInfo != null) {
                    CompleteOfferData completeData = getCompleteOfferData(decodeWebOfflineMsg(msg.getContent()).getMsgMeta());
                    String creditsStr;
                    try {
                        float credits = Float.parseFloat(completeData.getCredits());
                        creditsStr = String.format(TimeUtils.getAppLocale(), "%.1f", credits);
                    } catch (NumberFormatException e) {
                        TZLog.i("UtilSecretary", "DTMESSAGE_TYPE.MSG_TYPE_CREDITS_EXPIRED parse credits error:"
                                + completeData.getCredits());
                        creditsStr = completeData.getCredits();
                    }
                    content = DTApplication.getInstance().getString(StringIds.notification_credit_expired, creditsStr);
                }
                break;
            }

            // Reactivation notice: the title holds the number, and msgContent is a JSON array
            // whose element at index 1 is the reactivation date. If the array cannot be read, the
            // date stays null and nothing is shown.
            case 324: {
                webMsgInfo = decodeWebOfflineMsg(msg.getContent());
                if (webMsgInfo != null) {
                    String msgContent = webMsgInfo.getMsgContent();
                    String phoneNumber = webMsgInfo.getMsgTitle();
                    String reactiveDate = null;
                    try {
                        reactiveDate = new JSONArray(msgContent).getString(1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (phoneNumber != null && reactiveDate != null) {
                        String reactiveText = DTApplication.getInstance().getString(StringIds.porting_gv_secretary_msg_reactive,
                                DtUtil.getFormatedGaldeRiaNumber(phoneNumber), reactiveDate);
                        String reactiveLink = DTApplication.getInstance().getString(StringIds.porting_gv_secretary_msg_reactive_link);
                        // The span carries the raw number and type 324, and SpanForgGoogleVoice
                        // uses that type to choose between the reactivate dialog and no action.
                        SpannableString spannable = getNormalSpannableString(new SpanForgGoogleVoice(phoneNumber, msg.getMsgType()),
                                reactiveText, reactiveLink);
                        if (spannable != null) {
                            content = spannable;
                        } else {
                            content = reactiveText;
                        }
                    }
                }
                break;
            }

            // Recording-ready notice built from string resources alone; the message content is not
            // read.
            case 528: {
                String voiceEnable = DTApplication.getInstance().getString(StringIds.secretary_record_ready);
                String voiceEnableLink = DTApplication.getInstance().getString(StringIds.secretary_record_ready_link);
                SpannableString spannableContentRecordReady = getNormalSpannableString(new SpanCallRecordPlay(), voiceEnable, voiceEnableLink);
                if (spannableContentRecordReady != null) {
                    content = spannableContentRecordReady;
                } else {
                    content = voiceEnable;
                }
                break;
            }

            // The delivery notice has no link, so it is a plain String.
            case 529: {
                String voiceDelivery = DTApplication.getInstance().getString(StringIds.secretary_record_delivery);
                content = voiceDelivery;
                break;
            }

            // Recording-expired notice; it uses the same span as the ready notice, which opens
            // CallRecordingsActivity.
            case 530: {
                String voiceExpire = DTApplication.getInstance().getString(StringIds.secretary_record_expire);
                String voiceExpireLink = DTApplication.getInstance().getString(StringIds.secretary_record_expire_link);
                SpannableString spannableContentRecordExpire = getNormalSpannableString(new SpanCallRecordPlay(), voiceExpire, voiceExpireLink);
                if (spannableContentRecordExpire != null) {
                    content = spannableContentRecordExpire;
                } else {
                    content = voiceExpire;
                }
                break;
            }

            // New credits arrived: the meta carries credits and ex, the days until they expire. An
            // ex of -1 picks the forever text, and any other value is shown in months. The link
            // opens the credits page.
            case 531: {
                webMsgInfo = decodeWebOfflineMsg(msg.getContent());
                if (webMsgInfo != null) {
                    CompleteOfferData completeData = getCompleteOfferData(webMsgInfo.getMsgMeta());
                    String creditsStr;
                    int expiredDays = completeData.getEx();
                    try {
                        float credits = Float.parseFloat(completeData.getCredits());
                        creditsStr = String.format(TimeUtils.getAppLocale(), "%.1f", credits);
                    } catch (Throwable e) {
                        TZLog.i("UtilSecretary", "DTMESSAGE_TYPE.MSG_TYPE_NEW_CREDITS_ARRIVED_NOTIFY parse credits error:"
                                + completeData.getCredits());
                        creditsStr = completeData.getCredits();
                    }

                    String newCreditTip;
                    if (expiredDays == -1) {    // Expired days == -1 means the credits never expire
                        newCreditTip = DTApplication.getInstance().getString(StringIds.notification_new_credit_arrived_forever, creditsStr);
                    } else {
                        // Integer division by 30: 90 days shows 3 months, 59 days shows 1, and
                        // anything under 30 shows 0.
                        int expiredMonth = expiredDays / 30;
                        newCreditTip = DTApplication.getInstance().getString(StringIds.notification_new_credit_arrived, creditsStr, expiredMonth);
                    }
                    String newCrediArrivedtLink = DTApplication.getInstance().getString(StringIds.notification_new_credit_arrived_link);
                    SpannableString creditSpannableString = getNormalSpannableString(new SpanPurchaseBalance(), newCreditTip, newCrediArrivedtLink);
                    if (creditSpannableString != null) {
                        content = creditSpannableString;
                    } else {
                        content = newCreditTip;
                    }
                }
                break;
            }

            // Completed-offer (532) and type 2001 notices share one layout; the ad type in the
            // meta decides between the watch-video link and the ad-task link. Nothing is shown
            // when the meta is missing.
            case 532:
            case 2001: {
                CompleteOfferData completeData = getCompleteOfferDataOfMessage(msg);
                if (completeData != null) {
                    int adType = completeData.getAdType();
                    String creditsStr = completeData.getCredits();
                    // credits stays 0 when parsing fails, so for ad type 6 an unreadable value
                    // counts as under 5 and picks the video text, while creditsStr keeps the raw
                    // text.
                    float credits = 0.0F;
                    try {
                        credits = Float.parseFloat(creditsStr);
                        creditsStr = String.format(TimeUtils.getAppLocale(), "%.1f", credits);
                    } catch (NumberFormatException e) {
                    }
                    // These ad types, and type 6 under 5 credits, get the watch-video text
                    if (adType == 4 || adType == 3 || adType == 7 || (adType == 6 && credits < 5.0F)
                            || adType == 24 || adType == 31 || adType == 32 || adType == 33 || adType == 36) {
                        // For example, ad type 6 with "4.5" credits lands here, while "5" goes to
                        // the ad-task branch.
                        String showIconString = DTApplication.getInstance().getString(StringIds.secretary_watch_vedio, creditsStr);
                        String showMe = DTApplication.getInstance().getString(StringIds.secretary_watch_vedio_link);
                        SpannableString spannableString = getEmojSpannableString(new SpanWatchVedio(), showIconString, showMe);
                        if (spannableString != null) {
                            content = spannableString;
                        } else {
                            content = showIconString;
                        }
                    } else {
                        // Every other ad type, including 6 at 5 credits or more, gets the ad-task
                        // text, and SpanNewTask carries the ad type so the tap can route by it.
                        String showIconString = DTApplication.getInstance().getString(StringIds.secretary_watch_ad, creditsStr);
                        String showMe = DTApplication.getInstance().getString(StringIds.secretary_watch_ad_link);
                        SpannableString addSpannableString = getEmojSpannableString(new SpanNewTask(adType), showIconString, showMe);
                        if (addSpannableString != null) {
                            content = addSpannableString;
                        } else {
                            content = showIconString;
                        }
                    }
                }
                break;
            }

            // Will-expire notice: the content is the bare number, not web JSON. The text follows
            // the owned number's pay type: 1 shows the days left in its two-week period with a
            // renew link, 3 shows the free-month text, and 5 and 6 show the price text. Other pay
            // types leave the result empty.
            case 533: {
                String phoneNumber = msg.getContent();
                String displayPhone = DtUtil.getFormatedGaldeRiaNumber(phoneNumber);
                GaldeRiaItemOfMine currentNumber = GaldeRiaNumberManager.getInstance().findMineByNumber(phoneNumber);
                if (currentNumber != null) {
                    if (currentNumber.getPayType() == 1) {
                        // Negative day counts are shown as 0, so -3 becomes 0.
                        int remainDays = GaldeRiaNumberManager.getInstance().getNextDaysForTwoWeekByNumber(phoneNumber);
                        if (remainDays <= 0) {
                            remainDays = 0;
                        }
                        String willExpireText = DTApplication.getInstance().getString(StringIds.private_num_will_expire, displayPhone,
                                GaldeRiaNumberManager.getInstance().formatDaysText(remainDays));
                        String willExpireLink = DTApplication.getInstance().getString(StringIds.private_num_will_expire_link);
                        SpannableString spannable = getNormalSpannableString(new SpanGetPrivateNumberWillExpire(msg.getContent()),
                                willExpireText, willExpireLink);
                        if (spannable != null) {
                            content = spannable;
                        } else {
                            content = willExpireText;
                        }
                    } else if (currentNumber.getPayType() == 3) {
                        int remainDays = GaldeRiaNumberManager.getInstance().getDaysUntilExpire(currentNumber);
                        content = DTApplication.getInstance().getString(StringIds.private_num_free_one_month_will_expire, displayPhone,
                                GaldeRiaNumberManager.getInstance().formatDaysText(remainDays));
                    } else if (currentNumber.getPayType() == 5 || currentNumber.getPayType() == 6) {
                        int remainDays = GaldeRiaNumberManager.getInstance().getDaysUntilExpire(currentNumber);
                        int orderPrice = currentNumber.getOrderPrice();
                        // The order price fills two placeholders of the string.
                        content = DTApplication.getInstance().getString(StringIds.private_phone_specific_will_expire, displayPhone,
                                GaldeRiaNumberManager.getInstance().formatDaysText(remainDays), orderPrice, orderPrice);
                    }
                } else {
                    // The number is no longer owned, so the stored will-expire message for it is
                    // deleted while rendering and the result stays empty.
                    DTMessage willExpireMessage = DatabaseHelper.getInstance().getExpiredMessage(533, phoneNumber);
                    if (willExpireMessage != null) {
                        ChatManager.getInstance().deleteMessageByUser(willExpireMessage);
                    }
                }
                break;
            }

            // Expired notice. For an owned number, the phone type of its package decides: 2 or 3
            // is not overseas, and anything else is. For an unknown number the prefix decides: 44
            // is not overseas, 32, 34, 46, 7 and 31 are, and any other prefix is not.
            case 534: {
                webMsgInfo = decodeWebOfflineMsg(msg.getContent());
                if (webMsgInfo != null) {
                    String msgContent = webMsgInfo.getMsgContent();
                    String displayPhone = DtUtil.getFormatedGaldeRiaNumber(msgContent);
                    GaldeRiaItemOfMine currentNumber = GaldeRiaNumberManager.getInstance().findMineByNumber(msgContent);
                    // Default kept for an unknown number, so the non-overseas branch below picks
                    // SpanUKPrivateNumberExpired for it.
                    int countryId = 44;
                    boolean isOversea;

                    if (currentNumber != null) {
                        countryId = GaldeRiaNumberManager.getInstance()
                                .getPhoneTypeForPackageId(currentNumber.getPackageServiceId());
                        if (countryId == 2 || countryId == 3) {
                            isOversea = false;
                        } else {
                            isOversea = true;
                        }
                    } else {
                        if (msgContent.startsWith("44")) {
                            countryId = 44;
                            isOversea = false;
                        } else if (msgContent.startsWith("32") || msgContent.startsWith("34") || msgContent.startsWith("46")
                                || msgContent.startsWith("7") || msgContent.startsWith("31")) {
                            isOversea = true;
                        } else {
                            isOversea = false;
                        }
                    }

                    String expireText;
                    SpannableString spannableContent;
                    // Overseas numbers get the plain expired text with SpanPrivateNumberExpired.
                    // The others get the get-a-new-number text, with CAPrivateNumberExpiredSpan
                    // when countryId is 2 and SpanUKPrivateNumberExpired otherwise.
                    if (isOversea) {
                        expireText = DTApplication.getInstance().getString(StringIds.private_num_expire, displayPhone);
                        String currentHeadClickIdentity = DTApplication.getInstance().getString(StringIds.private_num_expire_link);
                        spannableContent = getNormalSpannableString(new SpanPrivateNumberExpired(msgContent), expireText, currentHeadClickIdentity);
                    } else {
                        expireText = DTApplication.getInstance().getString(StringIds.private_num_expire_get_new_now, displayPhone);
                        String currentHeadClickIdentity = DTApplication.getInstance().getString(StringIds.private_num_expire_get_new_now_link);
                        if (countryId == 2) {
                            spannableContent = getNormalSpannableString(new CAPrivateNumberExpiredSpan(msgContent), expireText, currentHeadClickIdentity);
                        } else {
                            spannableContent = getNormalSpannableString(new SpanUKPrivateNumberExpired(msgContent), expireText, currentHeadClickIdentity);
                        }
                    }
                    if (spannableContent != null) {
                        content = spannableContent;
                    } else {
                        content = expireText;
                    }
                }
                break;
            }

            case 535: {
                webMsgInfo = decodeWebOfflineMsg(msg.getContent());
                // Granted-number notice: msgContent holds the number, and the link opens the
                // two-week renewal screen or the conditions screen through
                // SpanConditionOfPrivateNumber.
                if (webMsgInfo != null) {
                    String phoneNum = webMsgInfo.getMsgContent();
                    String formatNumber = DtUtil.getFormatedGaldeRiaNumber(phoneNum);
                    String headContentIdentity = DTApplication.getInstance().getString(StringIds.private_num_get, formatNumber);
                    String headContentIdentityLimited = headContentIdentity;

                    // The meta value "trilToGift" switches to the extended-to-reward text filled
                    // with GaldeRiaNumberManager.defaultLimit. Any other meta keeps the plain
                    // granted text; both use the same link.
                    if ("trilToGift".equals(webMsgInfo.getMsgMeta())) {
                        headContentIdentityLimited = DTApplication.getInstance().getString(StringIds.tril_number_extended_to_reward_number,
                                formatNumber, GaldeRiaNumberManager.defaultLimit);
                    }

                    TZLog.i("UtilSecretary", "get content=" + headContentIdentityLimited);
                    String headClickIdentity = DTApplication.getInstance().getString(StringIds.private_num_get_link);
                    SpannableString spannableContent = getNormalSpannableString(new SpanConditionOfPrivateNumber(phoneNum),
                            headContentIdentityLimited, headClickIdentity);
                    if (spannableContent != null) {
                        content = spannableContent;
                    } else {
                        content = headContentIdentityLimited;
                    }
                }
                break;
            }

            // msgContent is JSON with schemaType and body, where body is itself a JSON string.
            // Only schemaType 1 is shown: its display text, with the tagged words linked to
            // SpanWatchVedio.
            case 537: {
                webMsgInfo = decodeWebOfflineMsg(msg.getContent());
                if (webMsgInfo != null) {
                    String msgContent = webMsgInfo.getMsgContent();
                    TZLog.d("UtilSecretary", "MSG_TYPE_GET_PRIVATE_PHONE_NOTIFY " + msgContent);
                    try {
                        JSONObject wholeObject = new JSONObject(msgContent);
                        int showType = wholeObject.getInt("schemaType");
                        String type1Str = wholeObject.getString("body");
                        JSONObject bodyObject = new JSONObject(type1Str);
                        if (showType == 1) {
                            String display = bodyObject.getString("display");
                            // The stripped text is set first so that content still holds readable
                            // text when getSpannableString finds no tagged words and returns null.
                            content = display.replaceAll("<inapplink>", "").replaceAll("</inapplink>", "");
                            SpannableString spannableString = getSpannableString(new SpanWatchVedio(), display);
                            if (spannableString != null) {
                                content = spannableString;
                            }
                        }
                    } catch (JSONException e) {
                        TZLog.e("UtilSecretary", org.apache.commons.lang.exception.ExceptionUtils.getFullStackTrace(e));
                    } catch (Exception e) {
                        TZLog.e("UtilSecretary", org.apache.commons.lang.exception.ExceptionUtils.getFullStackTrace(e));
                    }
                }
                break;
            }

            // Voicemail renewal success shows the formatted number from msgContent, with no link.
            case 538: {
                webMsgInfo = decodeWebOfflineMsg(msg.getContent());
                if (webMsgInfo != null) {
                    content = DTApplication.getInstance().getString(StringIds.secretary_voicemail_renew_success,
                            DtUtil.getFormatedGaldeRiaNumber(webMsgInfo.getMsgContent()));
                }
                break;
            }

            // Voicemail renewal failure links to the number's voicemail settings through
            // RenewSpannVociemail; a null msgContent shows nothing.
            case 539: {
                webMsgInfo = decodeWebOfflineMsg(msg.getContent());
                if (webMsgInfo != null) {
                    String msgContent = webMsgInfo.getMsgContent();
                    if (msgContent != null) {
                        String renewFailText = DTApplication.getInstance().getString(StringIds.secretary_voicemail_renew_failure,
                                DtUtil.getFormatedGaldeRiaNumber(msgContent));
                        String renewFailLink = DTApplication.getInstance().getString(StringIds.secretary_voicemail_renew_failure_link);
                        SpannableString spannable = getNormalSpannableString(new RenewSpannVociemail(msgContent), renewFailText, renewFailLink);
                        if (spannable != null) {
                            content = spannable;
                        } else {
                            content = renewFailText;
                        }
                    }
                }
                break;
            }

            // Credits from the send-love flow: the text is built only when the meta's ex is -1,
            // and SpanCheckBalance is placed on the last occurrence of the link words inside it.
            case 540: {
                webMsgInfo = decodeWebOfflineMsg(msg.getContent());
                if (webMsgInfo != null) {
                    CompleteOfferData completeData = getCompleteOfferData(webMsgInfo.getMsgMeta());
                    String creditsStr;
                    int expiredDays = completeData.getEx();
                    try {
                        float credits = Float.parseFloat(completeData.getCredits());
                        creditsStr = String.format(TimeUtils.getAppLocale(), "%.1f", credits);
                    } catch (NumberFormatException e) {
                        TZLog.i("UtilSecretary", "DTMESSAGE_TYPE.MSG_TYPE_NEW_CREDITS_ARRIVED_NOTIFY parse credits error:"
                                + completeData.getCredits());
                        creditsStr = completeData.getCredits();
                    }

                    String loveText = "";
                    if (expiredDays == -1) {
                        loveText = DTApplication.getInstance().getString(StringIds.notify_send_love_get_credit, creditsStr);
                        content = loveText;
                    }
                    String linkTitle = DTApplication.getInstance().getString(StringIds.notification_new_credit_arrived_link);
                    SpannableString idSpannableString = getNormalSpannableString(new SpanCheckBalance(), loveText, linkTitle);
                    if (idSpannableString != null) {
                        content = idSpannableString;
                    }
                }
                break;
            }

            // Local reminder raised by secretaryCallRecordingWillExpire; the link opens
            // CallRecordingsActivity.
            case 542: {
                String localPushRecordWillExpire = DTApplication.getInstance().getString(StringIds.local_push_recording_will_expire);
                String localPushRecordWillExpireLink = DTApplication.getInstance().getString(StringIds.local_push_recording_will_expire_link);
                SpannableString recordWillExpireSpannable = getNormalSpannableString(new SpanRecordingWillExpire(),
                        localPushRecordWillExpire, localPushRecordWillExpireLink);
                if (recordWillExpireSpannable != null) {
                    content = recordWillExpireSpannable;
                } else {
                    content = localPushRecordWillExpire;
                }
                break;
            }

            // The three offer types share getNewOfferContent with different hint and link strings;
            // 597 is the local notice from postNewOffersAvailableSecretaryMessage.
            case 595:
                content = getNewDownloadAppOfferContent(msg);
                break;

            case 596:
                content = getNewOtherOfferContent(msg);
                break;

            case 597:
                content = getLocalNewOfferContent(msg);
                break;

            // Level changes: getLevel reads lvl from the msgContent JSON nested in the stored
            // content.
            case 2301:
                content = createReceivedUserLevelUpgradeContent(getLevel(msg.getContent()));
                break;

            case 2302:
                content = createReceivedUserLevelLostContent(getLevel(msg.getContent()));
                break;

            // Plan renewal success: the web message title fills the string.
            case 2303: {
                webMsgInfo = decodeWebOfflineMsg(msg.getContent());
                content = DTApplication.getInstance().getString(StringIds.renew_unlimited_text_plan_success, webMsgInfo.getMsgTitle());
                break;
            }

            // Plan renewal failure: the text carries inapplink markers, which are stripped for the
            // plain fallback; when tagged words exist, TopUpSpan is placed on them.
            case 2304: {
                webMsgInfo = decodeWebOfflineMsg(msg.getContent());
                String renewFailedText = DTApplication.getInstance().getString(StringIds.renew_unlimited_text_plan_failed,
                        webMsgInfo.getMsgTitle());
                SpannableString renewFailedSpannable = getSpannableString(new TopUpSpan(), renewFailedText);
                content = renewFailedText.replaceAll("<inapplink>", "").replaceAll("</inapplink>", "");
                if (renewFailedSpannable != null) {
                    content = renewFailedSpannable;
                }
                break;
            }

            // Conference read receipts: the reader is resolved to a contact display name from a
            // phone (2511), an email (2512) or a user id (2513), falling back to the raw value.
            // The link opens the remind list.
            case WebMessageType.MSG_TYPE_PUSH_CONFERENCE_CALL_PHONE_READ_NOTIFY:
            case WebMessageType.MSG_TYPE_PUSH_CONFERENCE_CALL_EMAIL_READ_NOTIFY:
            case WebMessageType.MSG_TYPE_PUSH_CONFERENCE_CALL_DT_READ_NOTIFY: {
                webMsgInfo = decodeWebOfflineMsg(msg.getContent());
                try {
                    JSONObject remindJson = new JSONObject(webMsgInfo.getMsgContent());
                    String confName = remindJson.optString("confName");
                    String conferenceId = remindJson.optString("conferenceId");
                    String readerName;
                    if (msg.getMsgType() == 2511) {
                        readerName = remindJson.optString("phoneNumber");
                        ContactListItemModel contact = ContactDataMgr.getInstance().findContactByPhone(readerName);
                        if (contact != null) {
                            readerName = contact.getDisplayName();
                        }
                    } else if (msg.getMsgType() == 2512) {
                        readerName = remindJson.optString("Email");
                        ContactListItemModel contact = ContactDataMgr.getInstance().findContactByEmail(readerName);
                        if (contact != null) {
                            readerName = contact.getDisplayName();
                        }
                    } else if (msg.getMsgType() == 2513) {
                        String userId = remindJson.optString("UserId");
                        ContactListItemModel contact = ContactDataMgr.getInstance().getElraniaContactByUserId(Long.parseLong(userId));
                        if (contact != null) {
                            readerName = contact.getDisplayName();
                        } else {
                            readerName = String.valueOf(userId);
                        }
                    } else {
                        readerName = "";
                    }
                    String hasReadText = DTApplication.getInstance().getString(StringIds.conference_notify_has_read, readerName, confName);
                    String viewDetail = DTApplication.getInstance().getString(StringIds.conference_call_view_detail);
                    // getNormalSpannableString never returns null, so this case yields a
                    // SpannableString whenever the JSON parses.
                    content = getNormalSpannableString(new SpanConferenceRemind(conferenceId), hasReadText, viewDetail);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }

            // Plan purchase success: msgContent is a JSON array [planId, number, createTime]. All
            // three must be present with createTime above 0, and the plan id is turned into a
            // display name.
            case 5000: {
                webMsgInfo = decodeWebOfflineMsg(msg.getContent());
                if (webMsgInfo != null) {
                    String planId = "";
                    String purchaseNumber = "";
                    long createData = 0;
                    JSONArray jsonArray;
                    try {
                        jsonArray = new JSONArray(webMsgInfo.getMsgContent());
                        planId = jsonArray.optString(0);
                        purchaseNumber = jsonArray.optString(1);
                        createData = jsonArray.optLong(2);
                    } catch (Exception e) {
                    }

                    // A malformed array leaves the defaults, which fail this check and keep the
                    // result empty.
                    if (!TextUtils.isEmpty(planId) && !TextUtils.isEmpty(purchaseNumber) && createData > 0) {
                        purchaseNumber = DtUtil.getFormatedPhoneNumber(purchaseNumber);
                        content = DTApplication.getInstance().getString(StringIds.telos_plan_purchase_success,
                                GaldeRiaHelper.getPlanDisplayName(DTApplication.getInstance(), planId),
                                purchaseNumber);
                    }
                }
                break;
            }

            // Plan purchase failure: [planId, number]. The pick-now link carries the raw,
            // unformatted number, while the text shows it formatted.
            case 5001: {
                webMsgInfo = decodeWebOfflineMsg(msg.getContent());
                if (webMsgInfo != null) {
                    String failedPlanId = "";
                    String failedPurchaseNumber = "";
                    JSONArray jsonArray;
                    try {
                        jsonArray = new JSONArray(webMsgInfo.getMsgContent());
                        failedPlanId = jsonArray.optString(0);
                        failedPurchaseNumber = jsonArray.optString(1);
                    } catch (Exception e) {
                    }

                    if (!TextUtils.isEmpty(failedPlanId) && !TextUtils.isEmpty(failedPurchaseNumber)) {
                        String phoneNumber = DtUtil.getFormatedPhoneNumber(failedPurchaseNumber);
                        String purchaseFailMessage = DTApplication.getInstance().getString(StringIds.telos_plan_purchase_fail_coupon,
                                GaldeRiaHelper.getPlanDisplayName(DTApplication.getInstance(), failedPlanId),
                                phoneNumber);
                        String spanText = DTApplication.getInstance().getString(StringIds.telos_plan_span_pick_now);
                        SpannableString spannable = UtilSecretary.getNormalSpannableString(new SpanPickNumberForPlan(failedPurchaseNumber),
                                purchaseFailMessage, spanText);
                        if (spannable != null) {
                            content = spannable;
                        } else {
                            content = purchaseFailMessage;
                        }
                    }
                }
                break;
            }

            // Plan renewal success: index 1 is the number and index 2 the expiry in seconds,
            // multiplied by 1000 for TimeUtils.format, so 1700000000 becomes 1700000000000 ms. A
            // missing index 2 makes parseLong throw inside the try and leaves 0, which hides the
            // text.
            case 5100: {
                webMsgInfo = decodeWebOfflineMsg(msg.getContent());
                if (webMsgInfo != null) {
                    String purchaseNumber = "";
                    long expireDate = 0;
                    JSONArray jsonArray;
                    try {
                        jsonArray = new JSONArray(webMsgInfo.getMsgContent());
                        purchaseNumber = jsonArray.optString(1);
                        expireDate = Long.parseLong(jsonArray.optString(2));
                    } catch (Exception e) {
                    }
                    if (!TextUtils.isEmpty(purchaseNumber) && expireDate > 0) {
                        purchaseNumber = DtUtil.getFormatedPhoneNumber(purchaseNumber);
                        content = DTApplication.getInstance().getString(StringIds.telos_plan_renew_success, purchaseNumber,
                                TimeUtils.format("yyyy-MM-dd", expireDate * 1000));
                    }
                }
                break;
            }

            // Plan renewal failure: index 1 is the number, and the renew link hands the raw number
            // to SpanChoosePlanForNumber.
            case 5101: {
                webMsgInfo = decodeWebOfflineMsg(msg.getContent());
                if (webMsgInfo != null) {
                    String purchaseNumber = "";
                    JSONArray jsonArray;
                    try {
                        jsonArray = new JSONArray(webMsgInfo.getMsgContent());
                        purchaseNumber = jsonArray.optString(1);
                    } catch (Exception e) {
                    }
                    if (!TextUtils.isEmpty(purchaseNumber)) {
                        String displayNumber = DtUtil.getFormatedPhoneNumber(purchaseNumber);
                        String renewFailMessage = DTApplication.getInstance().getString(StringIds.telos_plan_renew_fail, displayNumber);
                        String spanText = DTApplication.getInstance().getString(StringIds.telos_plan_span_renew_now);
                        SpannableString spannable = getNormalSpannableString(new SpanChoosePlanForNumber(purchaseNumber), renewFailMessage, spanText);
                        if (spannable != null) {
                            content = spannable;
                        } else {
                            content = renewFailMessage;
                        }
                    }
                }
                break;
            }

            // Renewal failed because the plan expired: only the formatted number at index 1 is
            // shown, with no link.
            case 5102: {
                webMsgInfo = decodeWebOfflineMsg(msg.getContent());
                if (webMsgInfo != null) {
                    String purchaseNumber = "";
                    JSONArray jsonArray;
                    try {
                        jsonArray = new JSONArray(webMsgInfo.getMsgContent());
                        purchaseNumber = jsonArray.optString(1);
                    } catch (Exception e) {
                    }
                    if (!TextUtils.isEmpty(purchaseNumber)) {
                        purchaseNumber = DtUtil.getFormatedPhoneNumber(purchaseNumber);
                        String renewFailMessage = DTApplication.getInstance().getString(StringIds.telos_plan_renew_fail_expire, purchaseNumber);
                        content = renewFailMessage;
                    }
                }
                break;
            }

            // Toll-free renewal failure: same layout and link as 5101, with its own text.
            case 5103: {
                webMsgInfo = decodeWebOfflineMsg(msg.getContent());
                if (webMsgInfo != null) {
                    String purchaseNumber = "";
                    JSONArray jsonArray;
                    try {
                        jsonArray = new JSONArray(webMsgInfo.getMsgContent());
                        purchaseNumber = jsonArray.optString(1);
                    } catch (Exception e) {
                    }
                    if (!TextUtils.isEmpty(purchaseNumber)) {
                        String displayNumber = DtUtil.getFormatedPhoneNumber(purchaseNumber);
                        String renewFailMessage = DTApplication.getInstance().getString(StringIds.telos_plan_renew_fail_toll_free, displayNumber);
                        String spanText = DTApplication.getInstance().getString(StringIds.telos_plan_span_renew_now);
                        SpannableString spannable = getNormalSpannableString(new SpanChoosePlanForNumber(purchaseNumber), renewFailMessage, spanText);
                        if (spannable != null) {
                            content = spannable;
                        } else {
                            content = renewFailMessage;
                        }
                    }
                }
                break;
            }

            // 5104 to 5106 read the number at index 0, unlike 5100 to 5103, which read index 1.
            case 5104: {
                webMsgInfo = decodeWebOfflineMsg(msg.getContent());
                if (webMsgInfo != null) {
                    String purchaseNumber = "";
                    JSONArray jsonArray;
                    try {
                        jsonArray = new JSONArray(webMsgInfo.getMsgContent());
                        purchaseNumber = jsonArray.optString(0);
                    } catch (Exception e) {
                    }
                    if (!TextUtils.isEmpty(purchaseNumber)) {
                        purchaseNumber = DtUtil.getFormatedPhoneNumber(purchaseNumber);
                        content = DTApplication.getInstance().getString(StringIds.telos_plan_will_expire, purchaseNumber);
                    }
                }
                break;
            }

            // Text-limit notice for the number at index 0.
            case 5105: {
                webMsgInfo = decodeWebOfflineMsg(msg.getContent());
                if (webMsgInfo != null) {
                    String purchaseNumber = "";
                    try {
                        JSONArray jsonArray = new JSONArray(webMsgInfo.getMsgContent());
                        purchaseNumber = jsonArray.optString(0);
                    } catch (Exception e) {
                    }
                    if (!TextUtils.isEmpty(purchaseNumber)) {
                        purchaseNumber = DtUtil.getFormatedPhoneNumber(purchaseNumber);
                        content = DTApplication.getInstance().getString(StringIds.telos_plan_texts_exceed, purchaseNumber);
                    }
                }
                break;
            }

            // Minutes-limit notice for the number at index 0.
            case 5106: {
                webMsgInfo = decodeWebOfflineMsg(msg.getContent());
                if (webMsgInfo != null) {
                    String purchaseNumber = "";
                    try {
                        JSONArray jsonArray = new JSONArray(webMsgInfo.getMsgContent());
                        purchaseNumber = jsonArray.optString(0);
                    } catch (Exception e) {
                    }
                    if (!TextUtils.isEmpty(purchaseNumber)) {
                        purchaseNumber = DtUtil.getFormatedPhoneNumber(purchaseNumber);
                        content = DTApplication.getInstance().getString(StringIds.telos_plan_minutes_exceed, purchaseNumber);
                    }
                }
                break;
            }

            // Switch to pay-as-you-go: [number, changeTime]. A parse failure resets changeTime to
            // 0, which hides the text; the time itself is not shown.
            case 5201: {
                webMsgInfo = decodeWebOfflineMsg(msg.getContent());
                if (webMsgInfo != null) {
                    String planNumber = "";
                    long changeTime = 0;
                    try {
                        JSONArray jsonArray = new JSONArray(webMsgInfo.getMsgContent());
                        planNumber = jsonArray.optString(0);
                        changeTime = Long.parseLong(jsonArray.optString(1));
                    } catch (Exception e) {
                        changeTime = 0;
                    }
                    if (!TextUtils.isEmpty(planNumber) && changeTime > 0) {
                        content = DTApplication.getInstance().getString(StringIds.telos_plan_change_to_pay_as_you_go,
                                DtUtil.getFormatedPhoneNumber(planNumber));
                    }
                }
                break;
            }

            // Plan change: [number, planId, changeTime]. All must be present with a positive time,
            // and the plan id is shown by its display name.
            case 5203: {
                webMsgInfo = decodeWebOfflineMsg(msg.getContent());
                if (webMsgInfo != null) {
                    String planNumber = "";
                    String planId = "";
                    long changeTime = 0;
                    try {
                        JSONArray jsonArray = new JSONArray(webMsgInfo.getMsgContent());
                        planNumber = jsonArray.optString(0);
                        planId = jsonArray.optString(1);
                        changeTime = Long.parseLong(jsonArray.optString(2));
                    } catch (Exception e) {
                    }
                    if (!TextUtils.isEmpty(planNumber) && !TextUtils.isEmpty(planId) && changeTime > 0) {
                        content = DTApplication.getInstance().getString(StringIds.telos_plan_change_to_plan,
                                DtUtil.getFormatedPhoneNumber(planNumber),
                                GaldeRiaHelper.getPlanDisplayName(DTApplication.getInstance(), planId));
                    }
                }
                break;
            }

            // International plan purchase: [price, currency]. optDouble gives NaN for a missing or
            // non-numeric price, and NaN > 0 is false, so the text is skipped.
            case 5300: {
                webMsgInfo = decodeWebOfflineMsg(msg.getContent());
                if (webMsgInfo != null) {
                    float planPrice = 0;
                    String currencyType;
                    try {
                        JSONArray jsonArray = new JSONArray(webMsgInfo.getMsgContent());
                        planPrice = (float) jsonArray.optDouble(0);
                        currencyType = jsonArray.optString(1);
                    } catch (Exception e) {
                        currencyType = "";
                    }
                    if (planPrice > 0 && !TextUtils.isEmpty(currencyType)) {
                        String priceWithCurrencyType = GaldeRiaHelper.formatPlanPrice(DTApplication.getInstance(), planPrice, currencyType);
                        content = DTApplication.getInstance().getString(StringIds.telos_inter_plan_purchase_success, priceWithCurrencyType);
                    }
                }
                break;
            }

            // International plan expired: same array as 5300, with the order-now link.
            case 5301: {
                webMsgInfo = decodeWebOfflineMsg(msg.getContent());
                if (webMsgInfo != null) {
                    float planPrice = 0;
                    String currencyType;
                    try {
                        JSONArray jsonArray = new JSONArray(webMsgInfo.getMsgContent());
                        planPrice = (float) jsonArray.optDouble(0);
                        currencyType = jsonArray.optString(1);
                    } catch (Exception e) {
                        currencyType = "";
                    }
                    if (planPrice > 0 && !TextUtils.isEmpty(currencyType)) {
                        String priceWithCurrencyType = GaldeRiaHelper.formatPlanPrice(DTApplication.getInstance(), planPrice, currencyType);
                        String planContent = DTApplication.getInstance().getString(StringIds.telos_inter_plan_expire, priceWithCurrencyType);
                        String spanText = DTApplication.getInstance().getString(StringIds.telos_plan_span_order_now);
                        SpannableString spannable = getNormalSpannableString(new SpanOrderInternationalPlan(), planContent, spanText);
                        if (spannable != null) {
                            content = spannable;
                        } else {
                            content = planContent;
                        }
                    }
                }
                break;
            }

            // International plan limit reached: same array and link as 5301.
            case 5302: {
                webMsgInfo = decodeWebOfflineMsg(msg.getContent());
                if (webMsgInfo != null) {
                    float planPrice = 0;
                    String currencyType;
                    try {
                        JSONArray jsonArray = new JSONArray(webMsgInfo.getMsgContent());
                        planPrice = (float) jsonArray.optDouble(0);
                        currencyType = jsonArray.optString(1);
                    } catch (Exception e) {
                        currencyType = "";
                    }
                    if (planPrice > 0 && !TextUtils.isEmpty(currencyType)) {
                        String priceWithCurrencyType = GaldeRiaHelper.formatPlanPrice(DTApplication.getInstance(), planPrice, currencyType);
                        String planContent = DTApplication.getInstance().getString(StringIds.telos_inter_plan_exceed, priceWithCurrencyType);
                        String spanText = DTApplication.getInstance().getString(StringIds.telos_plan_span_order_now);
                        SpannableString spannable = getNormalSpannableString(new SpanOrderInternationalPlan(), planContent, spanText);
                        if (spannable != null) {
                            content = spannable;
                        } else {
                            content = planContent;
                        }
                    }
                }
                break;
            }

            // Remove-ads notice taken from a string resource alone.
            case 5400:
                content = DTApplication.getInstance().getString(StringIds.telos_remove_ads);
                break;

            // China dial notice from secretaryChianDialChina; the link shows the caller-id dialog.
            case 8000: {
                String chinaText = DTApplication.getInstance().getString(StringIds.china_dial_china_content);
                String chinaLink = DTApplication.getInstance().getString(StringIds.china_dial_china_link);
                SpannableString spannableContent = getNormalSpannableString(new SpanCallEnableChina(), chinaText, chinaLink);
                if (spannableContent != null) {
                    content = spannableContent;
                } else {
                    content = chinaText;
                }
                break;
            }

            // Card payment success, taken from a string resource alone.
            case 10000:
                content = DTApplication.getInstance().getString(StringIds.pay_creditcard_success_message);
                break;

            // Welcome notice posted by secretaryWelcomeActivation.
            case 10001:
                content = DTApplication.getInstance().getString(StringIds.secretary_welcome_text_msg);
                break;

            // The content is the private number from secretaryToOpenVoicemailForFirstInboundCall.
            // SpanEnableVoicemail opens its voicemail settings if the number is owned and not
            // expired.
            case 10002: {
                String voicemailText = DTApplication.getInstance().getString(StringIds.secretary_voicemail_text);
                String voicemailLink = DTApplication.getInstance().getString(StringIds.secretary_voicemail_text_link);
                SpannableString spannable = getNormalSpannableString(new SpanEnableVoicemail(msg.getContent()), voicemailText, voicemailLink);
                if (spannable != null) {
                    content = spannable;
                } else {
                    content = voicemailText;
                }
                break;
            }

            // Both low-balance notices take their text only from string resources; the stored
            // content is not read.
            case 10003:
                content = createReceivedSmsWhenBalanceNotEnoughContent();
                break;

            case 10004:
                content = createReceivedMissedCallWhenBalanceNotEnoughContent();
                break;

            // The content is "<private number>&<caller>" as built by
            // secretaryToBlockForSencondInboundCall, and the span splits it back on "&".
            case 10005: {
                String blockText = DTApplication.getInstance().getString(StringIds.secretary_to_block_for_sencond_inbound_call);
                String showSendLink = DTApplication.getInstance().getString(StringIds.secretary_to_block_for_sencond_inbound_call_link);
                SpannableString spannableContent = getNormalSpannableString(new SpanToBlockForSencondInboundCall(msg.getContent()),
                        blockText, showSendLink);
                if (spannableContent != null) {
                    content = spannableContent;
                } else {
                    content = blockText;
                }
                break;
            }

            // The content is web JSON from generateDeletePrivateNumberNotify, with the number in
            // msgContent.
            case 10006: {
                webMsgInfo = decodeWebOfflineMsg(msg.getContent());
                if (webMsgInfo != null) {
                    content = DTApplication.getInstance().getString(StringIds.private_phone_secretary_text,
                            DtUtil.getFormatedGaldeRiaNumber(webMsgInfo.getMsgContent()));
                    TZLog.i("UtilSecretary", "delete content=" + content);
                }
                break;
            }

            // The content is filled straight into the string. The tagged words link to the
            // fair-use page through WebViewSpan, titled with the plan dialog title.
            case 10007: {
                String purchaseUnlimitedTextMessage = DTApplication.getInstance().getString(StringIds.purchase_unlimited_text_plan_message,
                        msg.getContent());
                String fairUseUrl = AppConstants.fairUseUrl;
                String purchaseUnlimitedTextLink = DTApplication.getInstance().getString(StringIds.dialog_purchase_unlimited_texts_plan_title);
                WebViewSpan purchaseUnlimitedTextSpan = new WebViewSpan(fairUseUrl, purchaseUnlimitedTextLink);
                SpannableString purchaseUnlimitedTextSpannableString = getSpannableString(purchaseUnlimitedTextSpan, purchaseUnlimitedTextMessage);
                content = purchaseUnlimitedTextMessage.replaceAll("<inapplink>", "").replaceAll("</inapplink>", "");
                if (purchaseUnlimitedTextSpannableString != null) {
                    content = purchaseUnlimitedTextSpannableString;
                }
                break;
            }

            // The content is an SMS rate as text. The anonymous span parses it only when tapped
            // and shows the rounded units on SMSChargeTipActivity.
            case 10009: {
                String smsRateStr = msg.getContent();
                String callTextMsg = DTApplication.getInstance().getString(StringIds.call_text_not_free_secretary);
                SpannableString callTextSpan = getSpannableString(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        DTActivity activity = DTApplication.getInstance().getDtActivity();
                        Intent intent = new Intent(activity, SMSChargeTipActivity.class);
                        // Rate used when the stored text is not a number.
                        float smsRate = 0.5f;
                        try {
                            smsRate = Float.parseFloat(smsRateStr);
                        } catch (Exception ignored) {
                        }

                        String displayRate = String.valueOf(CallRatesUtil.calcUnitsRounded(smsRate));
                        intent.putExtra("SMSRate", displayRate);
                        activity.startActivity(intent);
                    }
                }, callTextMsg);
                content = callTextMsg.replaceAll("<inapplink>", "").replaceAll("</inapplink>", "");
                if (callTextSpan != null) {
                    content = callTextSpan;
                }
                break;
            }

            // Deducted-credits notices are formatted by getSecretaryDeductedCreditsFormatStr from
            // their colon-separated content.
            case 10021:
            case 10022:
            case 10023:
            case 10024:
            case 1048578:
            case 1048579:
            case 1048609:
            case 1048610:
            case 1048627:
                content = getSecretaryDeductedCreditsFormatStr(msg.getMsgType(), msg.getContent());
                break;

            // Renewal notice from secretaryPrivatenumberRenew. The text is
            // secretary_transfer_tril_to_gift with the formatted number, and the link is the same
            // conditions span that 535 uses.
            case 10025: {
                TZLog.i("UtilSecretary", "10025.");
                webMsgInfo = decodeWebOfflineMsg(msg.getContent());
                if (webMsgInfo != null) {
                    String displayPhone = DtUtil.getFormatedGaldeRiaNumber(webMsgInfo.getMsgContent());
                    GaldeRiaItemOfMine currentNumber = GaldeRiaNumberManager.getInstance().findMineByNumber(webMsgInfo.getMsgContent());
                    String transferText;
                    if (currentNumber != null && currentNumber.getPackageServiceId() != null) {
                        String packageServiceId = currentNumber.getPackageServiceId();
                        int phoneType = GaldeRiaNumberManager.getInstance().getPhoneTypeForPackageId(packageServiceId);
                        TZLog.i("UtilSecretary", "10025, phoneType:" + phoneType);
                        if (phoneType == 3
                                || phoneType == 10
                                || phoneType == 2
                                || phoneType == 5
                                || phoneType == 7
                                || phoneType == 6
                                || phoneType == 9
                                || phoneType == 11) {
                            transferText = DTApplication.getInstance().getString(StringIds.secretary_transfer_tril_to_gift, displayPhone);
                        } else {
                            transferText = DTApplication.getInstance().getString(StringIds.secretary_transfer_tril_to_gift, displayPhone);
                        }
                    } else {
                        transferText = DTApplication.getInstance().getString(StringIds.secretary_transfer_tril_to_gift, displayPhone);
                    }

                    TZLog.i("UtilSecretary", "renew content=" + transferText);
                    String headClickIdentity = DTApplication.getInstance().getString(StringIds.private_num_get_link);
                    SpannableString spannableContent = getNormalSpannableString(new SpanConditionOfPrivateNumber(webMsgInfo.getMsgContent()),
                            transferText, headClickIdentity);
                    if (spannableContent != null) {
                        content = spannableContent;
                    } else {
                        content = transferText;
                    }
                }
                break;
            }

            // Deducted credits to keep a free number: both array elements must be present, and
            // they fill the string second element first.
            case 10026: {
                webMsgInfo = decodeWebOfflineMsg(msg.getContent());
                if (webMsgInfo != null) {
                    String firstValue = "", secondValue = "";
                    try {
                        JSONArray jsonArray = new JSONArray(webMsgInfo.getMsgContent());
                        firstValue = jsonArray.optString(0);
                        secondValue = jsonArray.optString(1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (!firstValue.isEmpty() && !secondValue.isEmpty()) {
                        content = String.format(DTApplication.getInstance().getString(StringIds.secretary_deducted_credits_keep_free_phonenum),
                                secondValue, firstValue);
                    }
                }
                break;
            }

            // Same string as 10026, but the elements fill it in array order.
            case 10027: {
                webMsgInfo = decodeWebOfflineMsg(msg.getContent());
                if (webMsgInfo != null) {
                    String firstValue = "", secondValue = "";
                    try {
                        JSONArray jsonArray = new JSONArray(webMsgInfo.getMsgContent());
                        firstValue = jsonArray.optString(0);
                        secondValue = jsonArray.optString(1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (!secondValue.isEmpty() && !firstValue.isEmpty()) {
                        content = String.format(DTApplication.getInstance().getString(StringIds.secretary_deducted_credits_keep_free_phonenum),
                                firstValue, secondValue);
                    }
                }
                break;
            }

            case 10100: {
                // The content is the bare number from secretaryApplyPortingGVNumber, not web JSON.
                String portingNumber = msg.getContent();
                if (portingNumber != null) {
                    String portingText = DTApplication.getInstance().getString(StringIds.porting_gv_secretary_msg_porting,
                            DtUtil.getFormatedGaldeRiaNumber(portingNumber));
                    String portingLink = DTApplication.getInstance().getString(StringIds.porting_gv_secretary_msg_porting_link);
                    SpannableString spannable = getNormalSpannableString(new SpanForgGoogleVoice(portingNumber, msg.getMsgType()),
                            portingText, portingLink);
                    if (spannable != null) {
                        content = spannable;
                    } else {
                        content = portingText;
                    }
                    break;
                }
            }
            // A 10100 message without a number falls through to the porting-succeeded text
            case 317: {
                webMsgInfo = decodeWebOfflineMsg(msg.getContent());
                if (webMsgInfo != null) {
                    String msgContent = webMsgInfo.getMsgContent();
                    if (msgContent != null) {
                        String succeedText = DTApplication.getInstance().getString(StringIds.porting_gv_secretary_msg_succeed,
                                DtUtil.getFormatedGaldeRiaNumber(msgContent));
                        String succeedLink = DTApplication.getInstance().getString(StringIds.porting_gv_secretary_msg_succeed_link);
                        SpannableString spannable = getNormalSpannableString(new SpanForgGoogleVoice(msgContent, msg.getMsgType()),
                                succeedText, succeedLink);
                        if (spannable != null) {
                            content = spannable;
                        } else {
                            content = succeedText;
                        }
                    }
                }
                break;
            }

            // Porting failed; a tap checks expiry, suspension and port status.
            case 318: {
                webMsgInfo = decodeWebOfflineMsg(msg.getContent());
                if (webMsgInfo != null) {
                    String msgContent = webMsgInfo.getMsgContent();
                    if (msgContent != null) {
                        String failText = DTApplication.getInstance().getString(StringIds.porting_gv_secretary_msg_fail,
                                DtUtil.getFormatedGaldeRiaNumber(msgContent));
                        String failLink = DTApplication.getInstance().getString(StringIds.porting_gv_secretary_msg_fail_link);
                        SpannableString spannable = getNormalSpannableString(new SpanForgGoogleVoice(msgContent, msg.getMsgType()),
                                failText, failLink);
                        if (spannable != null) {
                            content = spannable;
                        } else {
                            content = failText;
                        }
                    }
                }
                break;
            }

            // Number suspended; a tap opens the transfer page.
            case 319: {
                webMsgInfo = decodeWebOfflineMsg(msg.getContent());
                if (webMsgInfo != null) {
                    String msgContent = webMsgInfo.getMsgContent();
                    if (msgContent != null) {
                        String suspendText = DTApplication.getInstance().getString(StringIds.porting_gv_secretary_msg_suspend,
                                DtUtil.getFormatedGaldeRiaNumber(msgContent));
                        String suspendLink = DTApplication.getInstance().getString(StringIds.porting_gv_secretary_msg_suspend_link);
                        SpannableString spannable = getNormalSpannableString(new SpanForgGoogleVoice(msgContent, msg.getMsgType()),
                                suspendText, suspendLink);
                        if (spannable != null) {
                            content = spannable;
                        } else {
                            content = suspendText;
                        }
                    }
                }
                break;
            }

            // Porting cancelled; a tap opens the transfer page.
            case 320: {
                webMsgInfo = decodeWebOfflineMsg(msg.getContent());
                if (webMsgInfo != null) {
                    String msgContent = webMsgInfo.getMsgContent();
                    if (msgContent != null) {
                        String canceledText = DTApplication.getInstance().getString(StringIds.porting_gv_secretary_msg_canceled,
                                DtUtil.getFormatedGaldeRiaNumber(msgContent));
                        String canceledLink = DTApplication.getInstance().getString(StringIds.porting_gv_secretary_msg_canceled_link);
                        SpannableString spannable = getNormalSpannableString(new SpanForgGoogleVoice(msgContent, msg.getMsgType()),
                                canceledText, canceledLink);
                        if (spannable != null) {
                            content = spannable;
                        } else {
                            content = canceledText;
                        }
                    }
                }
                break;
            }

            // Credits deducted; a tap opens the transfer page.
            case 321: {
                webMsgInfo = decodeWebOfflineMsg(msg.getContent());
                if (webMsgInfo != null) {
                    String msgContent = webMsgInfo.getMsgContent();
                    if (msgContent != null) {
                        String deductText = DTApplication.getInstance().getString(StringIds.porting_gv_secretary_msg_deduct,
                                DtUtil.getFormatedGaldeRiaNumber(msgContent));
                        String deductLink = DTApplication.getInstance().getString(StringIds.porting_gv_secretary_msg_deduct_link);
                        SpannableString spannable = getNormalSpannableString(new SpanForgGoogleVoice(msgContent, msg.getMsgType()),
                                deductText, deductLink);
                        if (spannable != null) {
                            content = spannable;
                        } else {
                            content = deductText;
                        }
                    }
                }
                break;
            }

            // Keep-active tip: [number, days, counterpart], all three needed; the number is shown
            // as received, not formatted.
            case 1048580: {
                webMsgInfo = decodeWebOfflineMsg(msg.getContent());
                if (webMsgInfo != null) {
                    String galdeRiaNumber = "", days = "", activateCounterpart = "";
                    try {
                        JSONArray jsonArray = new JSONArray(webMsgInfo.getMsgContent());
                        galdeRiaNumber = jsonArray.optString(0);
                        days = jsonArray.optString(1);
                        activateCounterpart = jsonArray.optString(2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (!galdeRiaNumber.isEmpty() && !days.isEmpty() && !activateCounterpart.isEmpty()) {
                        String tmpstr = String.format(DTApplication.getInstance().getString(StringIds.private_number_uk_keep_active_tip),
                                galdeRiaNumber, days, activateCounterpart);
                        String spanString = DTApplication.getInstance().getString(StringIds.private_number_uk_keep_active_tip_link);
                        SpannableString spannableString = getNormalSpannableString(new SpanGetCredits(), tmpstr, spanString);
                        if (spannableString != null) {
                            content = spannableString;
                        } else {
                            content = tmpstr;
                        }
                    }
                }
                break;
            }

            // Low balance to keep the number active: [number, credits].
            case 1048581: {
                webMsgInfo = decodeWebOfflineMsg(msg.getContent());
                if (webMsgInfo != null) {
                    String galdeRiaNumber = "", credits = "";
                    try {
                        JSONArray jsonArray = new JSONArray(webMsgInfo.getMsgContent());
                        galdeRiaNumber = jsonArray.optString(0);
                        credits = jsonArray.optString(1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (!galdeRiaNumber.isEmpty() && !credits.isEmpty()) {
                        String tmpstr = String.format(DTApplication.getInstance().getString(StringIds.private_number_uk_active_low_balance),
                                galdeRiaNumber, credits);
                        String spanString = DTApplication.getInstance().getString(StringIds.private_number_uk_active_low_balance_link);
                        SpannableString spannableString = getNormalSpannableString(new SpanGetCredits(), tmpstr, spanString);
                        if (spannableString != null) {
                            content = spannableString;
                        } else {
                            content = tmpstr;
                        }
                    }
                }
                break;
            }

            // Renewed for some months: [number, months], shown with the months first and the
            // formatted number second.
            case 1048582: {
                webMsgInfo = decodeWebOfflineMsg(msg.getContent());
                if (webMsgInfo != null) {
                    String numberName = "", mdays = "";
                    try {
                        JSONArray jsonArray = new JSONArray(webMsgInfo.getMsgContent());
                        numberName = jsonArray.optString(0);
                        mdays = jsonArray.optString(1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (!numberName.isEmpty() && !mdays.isEmpty()) {
                        String displayPhoneNumber = DtUtil.getFormatedGaldeRiaNumber(numberName);
                        String tempContent = DTApplication.getInstance().getString(StringIds.private_num_renew_month, mdays, displayPhoneNumber);
                        content = tempContent;
                    }
                }
                break;
            }

            // Will renew: [number, seconds value, balance], all three needed and shown as
            // received.
            case 1048583: {
                webMsgInfo = decodeWebOfflineMsg(msg.getContent());
                if (webMsgInfo != null) {
                    String numberName = "", msecond = "", mbalance = "";
                    try {
                        JSONArray jsonArray = new JSONArray(webMsgInfo.getMsgContent());
                        numberName = jsonArray.optString(0);
                        msecond = jsonArray.optString(1);
                        mbalance = jsonArray.optString(2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (!numberName.isEmpty() && !msecond.isEmpty() && !mbalance.isEmpty()) {
                        String tempContent = String.format(DTApplication.getInstance().getString(StringIds.common_private_phone_will_renew_notify),
                                numberName, msecond, mbalance);
                        String spanString = DTApplication.getInstance().getString(StringIds.common_private_phone_will_renew_notify_link);
                        SpannableString spannableString = getNormalSpannableString(new SpanGetCredits(), tempContent, spanString);
                        if (spannableString != null) {
                            content = spannableString;
                        } else {
                            content = tempContent;
                        }
                    }
                }
                break;
            }

            // Low balance before renewal: [number, credits].
            case 1048584: {
                webMsgInfo = decodeWebOfflineMsg(msg.getContent());
                if (webMsgInfo != null) {
                    String galdeRiaNumber = "", credits = "";
                    try {
                        JSONArray jsonArray = new JSONArray(webMsgInfo.getMsgContent());
                        galdeRiaNumber = jsonArray.optString(0);
                        credits = jsonArray.optString(1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (!galdeRiaNumber.isEmpty() && !credits.isEmpty()) {
                        String tmpstr = String.format(DTApplication.getInstance().getString(StringIds.common_private_phone_lowbalance_renew_notify),
                                galdeRiaNumber, credits);
                        String spanString = DTApplication.getInstance().getString(StringIds.common_private_phone_lowbalance_renew_notify_link);
                        SpannableString spannableString = getNormalSpannableString(new SpanGetCredits(), tmpstr, spanString);
                        if (spannableString != null) {
                            content = spannableString;
                        } else {
                            content = tmpstr;
                        }
                    }
                }
                break;
            }

            // Same text and array as 1048582.
            case 1048585: {
                webMsgInfo = decodeWebOfflineMsg(msg.getContent());
                if (webMsgInfo != null) {
                    String numberName = "", mdays = "";
                    try {
                        JSONArray jsonArray = new JSONArray(webMsgInfo.getMsgContent());
                        numberName = jsonArray.optString(0);
                        mdays = jsonArray.optString(1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (!numberName.isEmpty() && !mdays.isEmpty()) {
                        String displayPhoneNumber = DtUtil.getFormatedGaldeRiaNumber(numberName);
                        content = String.format(DTApplication.getInstance().getString(StringIds.private_num_renew_month),
                                mdays, displayPhoneNumber);
                    }
                }
                break;
            }

            // Bind-phone prompt from secretaryBindPhone.
            case 1048591:
                content = createBindPhoneContent();
                break;

            case 1048592: {
                // Array [number, remainText, remainDays]. remainDays must be an integer string,
                // because Integer.valueOf parses it for formatDaysText.
                webMsgInfo = decodeWebOfflineMsg(msg.getContent());
                if (webMsgInfo != null) {
                    String phoneNumber = null, remainText = null, remainDays = null;
                    try {
                        JSONArray ukArray = new JSONArray(webMsgInfo.getMsgContent());
                        phoneNumber = ukArray.optString(0);
                        remainText = ukArray.optString(1);
                        remainDays = ukArray.optString(2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (!org.apache.commons.lang.StringUtils.isEmpty(phoneNumber) && !org.apache.commons.lang.StringUtils.isEmpty(remainText) && !org.apache.commons.lang.StringUtils.isEmpty(remainDays)) {
                        // US numbers are shown without the leading country code
                        String formatUkGaldeRiaNumber = "1".equals(DtUtil.getCountryCodeByPhoneNumber(phoneNumber))
                                ? ActivationUtil.formatUsaPhoneNumber(phoneNumber.substring(1)) : phoneNumber;
                        String tmpstr = DTApplication.getInstance().getString(StringIds.tril_number_expiring_last_7_tip,
                                formatUkGaldeRiaNumber, remainText,
                                GaldeRiaNumberManager.getInstance().formatDaysText(Integer.valueOf(remainDays).intValue()));
                        String spanString = DTApplication.getInstance().getString(StringIds.tril_number_expiring_last_7_tip_link);
                        SpannableString spannableString = getNormalSpannableString(new SpanGetCredits(), tmpstr, spanString);
                        if (spannableString != null) {
                            content = spannableString;
                        } else {
                            content = tmpstr;
                        }
                    }
                }
                break;
            }

            // Trial extended to a reward number: [number, days].
            case 1048593: {
                webMsgInfo = decodeWebOfflineMsg(msg.getContent());
                if (webMsgInfo != null) {
                    String phoneNumber = null;
                    String freeactiveForOneDays = null;
                    try {
                        JSONArray ukArray = new JSONArray(webMsgInfo.getMsgContent());
                        phoneNumber = ukArray.optString(0);
                        freeactiveForOneDays = ukArray.optString(1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (!org.apache.commons.lang.StringUtils.isEmpty(phoneNumber) && !org.apache.commons.lang.StringUtils.isEmpty(freeactiveForOneDays)) {
                        String formatUkGaldeRiaNumber = "1".equals(DtUtil.getCountryCodeByPhoneNumber(phoneNumber))
                                ? ActivationUtil.formatUsaPhoneNumber(phoneNumber.substring(1)) : phoneNumber;
                        content = DTApplication.getInstance().getString(StringIds.tril_number_extended_to_reward_number,
                                formatUkGaldeRiaNumber, freeactiveForOneDays);
                    }
                }
                break;
            }

            // Reward number expiring with more days left: [number, remainDays].
            case 1048594: {
                webMsgInfo = decodeWebOfflineMsg(msg.getContent());
                if (webMsgInfo != null) {
                    String phoneNumber = null;
                    String remainDays = null;
                    try {
                        JSONArray ukArray = new JSONArray(webMsgInfo.getMsgContent());
                        phoneNumber = ukArray.optString(0);
                        remainDays = ukArray.optString(1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (!org.apache.commons.lang.StringUtils.isEmpty(phoneNumber) && !org.apache.commons.lang.StringUtils.isEmpty(remainDays)) {
                        String formatUkGaldeRiaNumber = "1".equals(DtUtil.getCountryCodeByPhoneNumber(phoneNumber))
                                ? ActivationUtil.formatUsaPhoneNumber(phoneNumber.substring(1)) : phoneNumber;
                        content = DTApplication.getInstance().getString(StringIds.reward_number_expiring_greater_10,
                                formatUkGaldeRiaNumber,
                                GaldeRiaNumberManager.getInstance().formatDaysText(Integer.valueOf(remainDays).intValue()));
                    }
                }
                break;
            }

            // Reward number expiring soon: [number, remainDays, requiredCredits], linked to
            // SpanGetCredits.
            case 1048595: {
                webMsgInfo = decodeWebOfflineMsg(msg.getContent());
                if (webMsgInfo != null) {
                    String phoneNumber = null, remainDays = null, requiredCredits = null;
                    try {
                        JSONArray ukArray = new JSONArray(webMsgInfo.getMsgContent());
                        phoneNumber = ukArray.optString(0);
                        remainDays = ukArray.optString(1);
                        requiredCredits = ukArray.optString(2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (!org.apache.commons.lang.StringUtils.isEmpty(phoneNumber) && !org.apache.commons.lang.StringUtils.isEmpty(remainDays) && !org.apache.commons.lang.StringUtils.isEmpty(requiredCredits)) {
                        String formatUkGaldeRiaNumber = "1".equals(DtUtil.getCountryCodeByPhoneNumber(phoneNumber))
                                ? ActivationUtil.formatUsaPhoneNumber(phoneNumber.substring(1)) : phoneNumber;
                        String tmpstr = DTApplication.getInstance().getString(StringIds.reward_number_expiring_not_greater_10,
                                formatUkGaldeRiaNumber,
                                GaldeRiaNumberManager.getInstance().formatDaysText(Integer.valueOf(remainDays).intValue()),
                                requiredCredits);
                        String spanString = DTApplication.getInstance().getString(StringIds.reward_number_expiring_not_greater_10_link);
                        SpannableString spannableString = getNormalSpannableString(new SpanGetCredits(), tmpstr, spanString);
                        if (spannableString != null) {
                            content = spannableString;
                        } else {
                            content = tmpstr;
                        }
                    }
                }
                break;
            }

            // Toll-free and premium numbers expiring share one text; the renewal credits fill two
            // placeholders.
            case 1048596:
            case 1048597: {
                webMsgInfo = decodeWebOfflineMsg(msg.getContent());
                if (webMsgInfo != null) {
                    String phoneNumber = null, remainDays = null, renewCredits = null;
                    try {
                        JSONArray ukArray = new JSONArray(webMsgInfo.getMsgContent());
                        phoneNumber = ukArray.optString(0);
                        remainDays = ukArray.optString(1);
                        renewCredits = ukArray.optString(2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (!org.apache.commons.lang.StringUtils.isEmpty(phoneNumber) && !org.apache.commons.lang.StringUtils.isEmpty(renewCredits) && !org.apache.commons.lang.StringUtils.isEmpty(remainDays)) {
                        String formatUkGaldeRiaNumber = "1".equals(DtUtil.getCountryCodeByPhoneNumber(phoneNumber))
                                ? ActivationUtil.formatUsaPhoneNumber(phoneNumber.substring(1)) : phoneNumber;
                        content = DTApplication.getInstance().getString(StringIds.tollfree_premium_number_expiring,
                                formatUkGaldeRiaNumber,
                                GaldeRiaNumberManager.getInstance().formatDaysText(Integer.valueOf(remainDays).intValue()),
                                renewCredits, renewCredits);
                    }
                }
                break;
            }

            // The content is the bare number from secretaryPrivateNumberBuySucessForUnbindUser.
            case 1048598: {
                String unbindPhone = DtUtil.getFormatedGaldeRiaNumber(msg.getContent());
                String tempContent = DTApplication.getInstance().getString(StringIds.unbind_buy_privatenum_sucess_secretary, unbindPhone);
                content = tempContent;
                break;
            }

            // Follow-up reminder for an unbound account; an anonymous span opens the account
            // screen.
            case 1048599: {
                String displayGaldeRiaNumber = DtUtil.getFormatedGaldeRiaNumber(msg.getContent());
                String linkTip = DTApplication.getInstance().getString(StringIds.unbind_buy_privatenum_sucess_secretary_after24hour,
                        displayGaldeRiaNumber);
                String spanString = DTApplication.getInstance().getString(StringIds.unbind_buy_privatenum_sucess_secretary_after24hour_link);
                ClickableSpan span = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        DTActivity activity = DTApplication.getInstance().getDtActivity();
                        Intent intent = new Intent(activity, MoreMyAccountActivity.class);
                        activity.startActivity(intent);
                    }
                };
                SpannableString spannableString = getNormalSpannableString(span, linkTip, spanString);
                if (spannableString != null) {
                    content = spannableString;
                } else {
                    content = linkTip;
                }
                break;
            }

            // Recording renewed: msgContent is a JSON object with recordingRemoteNumber,
            // recordingRate and createTime. createTime goes to the formatters as given, with no
            // scaling.
            case 1048603: {
                webMsgInfo = decodeWebOfflineMsg(msg.getContent());
                if (webMsgInfo != null) {
                    String remoteNumber = null;
                    String recordingRate = null;
                    long beginTime = 0L;
                    try {
                        TZLog.d("UtilSecretary", "2111, mesData:" + webMsgInfo.getMsgContent());
                        JSONObject recordingEnabledContent = new JSONObject(webMsgInfo.getMsgContent());
                        remoteNumber = recordingEnabledContent.optString("recordingRemoteNumber");
                        recordingRate = recordingEnabledContent.optString("recordingRate");
                        beginTime = recordingEnabledContent.optLong("createTime");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (!org.apache.commons.lang.StringUtils.isEmpty(remoteNumber) && !org.apache.commons.lang.StringUtils.isEmpty(recordingRate) && beginTime != 0L) {
                        String recordNumber = "1".equals(DtUtil.getCountryCodeByPhoneNumber(remoteNumber))
                                ? ActivationUtil.formatUsaPhoneNumber(remoteNumber.substring(1)) : remoteNumber;
                        String dateStr = TimeUtils.formatLongDateLocale(beginTime) + " " + TimeUtils.formatTimeOfDay(beginTime);
                        content = DTApplication.getInstance().getString(
                                StringIds.call_recording_renewal_success_secretary, recordingRate, recordNumber, dateStr);
                    }
                }
                break;
            }

            // Recording renewal failed: same keys as 1048603, with a shorter date format.
            case 1048604: {
                webMsgInfo = decodeWebOfflineMsg(msg.getContent());
                if (webMsgInfo != null) {
                    String remoteNumber = null;
                    String recordingRate = null;
                    long beginTime = 0L;
                    try {
                        TZLog.d("UtilSecretary", "2112, mesData:" + webMsgInfo.getMsgContent());
                        JSONObject recordingEnabledContent = new JSONObject(webMsgInfo.getMsgContent());
                        remoteNumber = recordingEnabledContent.optString("recordingRemoteNumber");
                        recordingRate = recordingEnabledContent.optString("recordingRate");
                        beginTime = recordingEnabledContent.optLong("createTime");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (!org.apache.commons.lang.StringUtils.isEmpty(remoteNumber) && !org.apache.commons.lang.StringUtils.isEmpty(recordingRate) && beginTime != 0L) {
                        String recordNumber = "1".equals(DtUtil.getCountryCodeByPhoneNumber(remoteNumber))
                                ? ActivationUtil.formatUsaPhoneNumber(remoteNumber.substring(1)) : remoteNumber;
                        String dateStr = TimeUtils.formatDateShort(new Date(beginTime)) + " " + TimeUtils.formatTimeOfDay(beginTime);
                        content = DTApplication.getInstance().getString(
                                StringIds.call_recording_renewal_failed_secretary, recordingRate, recordNumber, dateStr);
                    }
                }
                break;
            }

            // Recording will renew: this case also needs a non-zero lifeTime, shown as the active
            // days.
            case 1048605: {
                webMsgInfo = decodeWebOfflineMsg(msg.getContent());
                if (webMsgInfo != null) {
                    String remoteNumber = null;
                    String recordingRate = null;
                    long beginTime = 0L;
                    long activeDays = 0L;
                    try {
                        TZLog.d("UtilSecretary", "2113, mesData:" + webMsgInfo.getMsgContent());
                        JSONObject recordingEnabledContent = new JSONObject(webMsgInfo.getMsgContent());
                        remoteNumber = recordingEnabledContent.optString("recordingRemoteNumber");
                        recordingRate = recordingEnabledContent.optString("recordingRate");
                        beginTime = recordingEnabledContent.optLong("createTime");
                        activeDays = recordingEnabledContent.optLong("lifeTime");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (!org.apache.commons.lang.StringUtils.isEmpty(remoteNumber) && !org.apache.commons.lang.StringUtils.isEmpty(recordingRate) && beginTime != 0L && activeDays != 0L) {
                        String recordNumber = "1".equals(DtUtil.getCountryCodeByPhoneNumber(remoteNumber))
                                ? ActivationUtil.formatUsaPhoneNumber(remoteNumber.substring(1)) : remoteNumber;
                        String dateStr = TimeUtils.formatDateShort(new Date(beginTime)) + " " + TimeUtils.formatTimeOfDay(beginTime);
                        content = DTApplication.getInstance().getString(
                                StringIds.call_recording_will_renewal_secretary, recordingRate, recordNumber, dateStr, activeDays);
                    }
                }
                break;
            }

            // Top-up completed: the transaction object in msgContent becomes an
            // InteTopupChargeModel. The number is shown as "+", the code, a space, then the target
            // number passed through removePrefix. Any exception leaves the result empty.
            case 1048611: {
                webMsgInfo = decodeWebOfflineMsg(msg.getContent());
                if (webMsgInfo != null) {
                    try {
                        String msgContent = webMsgInfo.getMsgContent();
                        TZLog.d("UtilSecretary", "getConversationContent 2211, msgContent:" + webMsgInfo.getMsgContent());
                        InteTopupChargeModel candidateModel = InteTopupChargeModel.fromJSONObject(new JSONObject(msgContent)
                                .optJSONObject("transaction"));
                        // A missing product skips the text, since the amount and currency come
                        // from it.
                        if (candidateModel != null && candidateModel.getProduct() != null) {
                            String callingCode = candidateModel.getCustomer().getCountryCode();
                            String phoneNumber = "+" + callingCode + " "
                                    + InteTopupManager.removePrefix(callingCode, candidateModel.getCustomer().getTargetPhoneNumber());
                            String completedText = DTApplication.getInstance().getString(StringIds.inte_topup_secretary_recharge_completed,
                                    phoneNumber,
                                    InteTopupManager.currencySymbol(candidateModel.getProduct().localCurrency),
                                    InteTopupManager.formatCurrency(candidateModel.getProduct().localCurrency,
                                            Double.valueOf(candidateModel.getProduct().localAmount).doubleValue(), 0));
                            content = completedText;
                            String showMe = DTApplication.getInstance().getString(StringIds.inte_topup_secretary_recharge_completed_link);
                            SpannableString spannableContent = getNormalSpannableString(new SpanChargeDetail(candidateModel), completedText, showMe);
                            if (spannableContent != null) {
                                content = spannableContent;
                            }
                        }
                    } catch (Exception e) {
                        TZLog.d("UtilSecretary", "getConversationContent 2212, exception e:" + e.toString());
                        e.printStackTrace();
                    }
                }
                break;
            }

            case 1048612: {
                webMsgInfo = decodeWebOfflineMsg(msg.getContent());
                if (webMsgInfo != null) {
                    try {
                        String msgContent = webMsgInfo.getMsgContent();
                        TZLog.d("UtilSecretary", "getConversationContent 2212, msgContent:" + webMsgInfo.getMsgContent());
                        InteTopupChargeModel candidateModel = InteTopupChargeModel.fromJSONObject(new JSONObject(msgContent)
                                .optJSONObject("transaction"));
                        // The failed notice needs only the customer, not the product.
                        if (candidateModel != null) {
                            String callingCode = candidateModel.getCustomer().getCountryCode();
                            String phoneNumber = "+" + callingCode + " "
                                    + InteTopupManager.removePrefix(callingCode, candidateModel.getCustomer().getTargetPhoneNumber());
                            String failedText = DTApplication.getInstance().getString(StringIds.inte_topup_secretary_recharge_failed, phoneNumber);
                            content = failedText;
                            String showMe = DTApplication.getInstance().getString(StringIds.inte_topup_secretary_recharge_failed_report);
                            SpannableString spannableContent = getNormalSpannableString(new SpanChargeDetail(candidateModel), failedText, showMe);
                            if (spannableContent != null) {
                                content = spannableContent;
                            }
                        }
                    } catch (Exception e) {
                        TZLog.d("UtilSecretary", "getConversationContent 2212, exception e:" + e.toString());
                        e.printStackTrace();
                    }
                }
                break;
            }

            // Promotion list: only the first entry of proms that parses is shown, and the loop
            // stops there. The country name comes from its ISO code.
            case 1048613: {
                webMsgInfo = decodeWebOfflineMsg(msg.getContent());
                if (webMsgInfo != null) {
                    JSONArray proms = null;
                    try {
                        String msgContent = webMsgInfo.getMsgContent();
                        proms = new JSONObject(msgContent).optJSONArray("proms");
                    } catch (Exception e) {
                    }
                    if (proms != null && proms.length() > 0) {
                        InteTopupPromotion promotion = null;
                        for (int i = 0; i < proms.length(); i++) {
                            try {
                                promotion = InteTopupPromotion.fromJSONObject(proms.getJSONObject(i));
                            } catch (Exception e) {
                            }
                            if (promotion != null) {
                                break;
                            }
                        }
                        if (promotion != null) {
                            String countryName = CountryCodes.getCountryNameForIso(promotion.getIsoCountryCode());
                            String promotionText = DTApplication.getInstance().getString(StringIds.inte_topup_secretary_promotion,
                                    countryName, promotion.getCarrier());
                            String promotionLink = DTApplication.getInstance().getString(StringIds.inte_topup_secretary_promotion_link);
                            SpannableString spannable = getNormalSpannableString(new SpanCheckOutProm(promotion), promotionText, promotionLink);
                            if (spannable != null) {
                                content = spannable;
                            } else {
                                content = promotionText;
                            }
                        }
                    }
                }
                break;
            }

            // The content is the promotion JSON stored by secretaryRemindPromotion.
            case 1048614: {
                String promotionContent = msg.getContent();
                if (promotionContent != null) {
                    InteTopupPromotion promotion = null;
                    try {
                        promotion = InteTopupPromotion.fromJSONObject(new JSONObject(promotionContent));
                    } catch (Exception e) {
                    }
                    if (promotion != null) {
                        String countryName = CountryCodes.getCountryNameForIso(promotion.getIsoCountryCode());
                        String promotionText = DTApplication.getInstance().getString(StringIds.inte_topup_secretary_promotion,
                                countryName, promotion.getCarrier());
                        String promotionLink = DTApplication.getInstance().getString(StringIds.inte_topup_secretary_promotion_link);
                        SpannableString spannable = getNormalSpannableString(new SpanCheckOutProm(promotion), promotionText, promotionLink);
                        if (spannable != null) {
                            content = spannable;
                        } else {
                            content = promotionText;
                        }
                    }
                }
                break;
            }

            // Conference created. The conference cases read the web JSON stored by
            // handleGetWebofflineMessage. A blank theme is replaced by the generic conference-call
            // words, and planTime is in seconds, scaled by 1000 before formatting.
            case 1048615: {
                webMsgInfo = decodeWebOfflineMsg(msg.getContent());
                try {
                    JSONObject conferenceJson = new JSONObject(webMsgInfo.getMsgContent());
                    String organizer = conferenceJson.optString("organizer");
                    String theme = conferenceJson.optString("theme");
                    String planTime = TimeUtils.formatLocalDateTime(new Date(conferenceJson.optLong("planTime") * 1000L), false);
                    String conferenceId = conferenceJson.optString("conferenceId");
                    String themeText = theme.trim().isEmpty()
                            ? DTApplication.getInstance().getString(StringIds.conference_call) : theme;
                    String conferenceText = DTApplication.getInstance().getString(StringIds.conference_call_create_secretary,
                            organizer, themeText, planTime);
                    String viewDetail = DTApplication.getInstance().getString(StringIds.conference_call_view_detail);
                    content = getNormalSpannableString(new SpanConferenceDetail(conferenceId), conferenceText, viewDetail);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }

            // Conference changed: organizer and theme only.
            case 1048616: {
                webMsgInfo = decodeWebOfflineMsg(msg.getContent());
                try {
                    JSONObject conferenceJson = new JSONObject(webMsgInfo.getMsgContent());
                    String organizer = conferenceJson.optString("organizer");
                    String theme = conferenceJson.optString("theme");
                    String conferenceId = conferenceJson.optString("conferenceId");
                    String themeText = theme.trim().isEmpty()
                            ? DTApplication.getInstance().getString(StringIds.conference_call) : theme;
                    String conferenceText = DTApplication.getInstance().getString(StringIds.conference_call_modify_secretary,
                            organizer, themeText);
                    String viewDetail = DTApplication.getInstance().getString(StringIds.conference_call_view_detail);
                    content = getNormalSpannableString(new SpanConferenceDetail(conferenceId), conferenceText, viewDetail);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }

            // Conference cancelled; the detail link still opens, and SpanConferenceDetail then
            // checks the stored status.
            case 1048617: {
                webMsgInfo = decodeWebOfflineMsg(msg.getContent());
                try {
                    JSONObject conferenceJson = new JSONObject(webMsgInfo.getMsgContent());
                    String organizer = conferenceJson.optString("organizer");
                    String theme = conferenceJson.optString("theme");
                    String conferenceId = conferenceJson.optString("conferenceId");
                    String themeText = theme.trim().isEmpty()
                            ? DTApplication.getInstance().getString(StringIds.conference_call) : theme;
                    String conferenceText = DTApplication.getInstance().getString(StringIds.conference_call_cancel_secretary,
                            organizer, themeText);
                    String viewDetail = DTApplication.getInstance().getString(StringIds.conference_call_view_detail);
                    content = getNormalSpannableString(new SpanConferenceDetail(conferenceId), conferenceText, viewDetail);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }

            // Conference about to begin: inMinutes fills the string as received.
            case 1048618: {
                webMsgInfo = decodeWebOfflineMsg(msg.getContent());
                try {
                    JSONObject conferenceJson = new JSONObject(webMsgInfo.getMsgContent());
                    String organizer = conferenceJson.optString("organizer");
                    String theme = conferenceJson.optString("theme");
                    String inMinutes = conferenceJson.optString("inMinutes");
                    String conferenceId = conferenceJson.optString("conferenceId");
                    String themeText = theme.trim().isEmpty()
                            ? DTApplication.getInstance().getString(StringIds.conference_call) : theme;
                    String conferenceText = DTApplication.getInstance().getString(StringIds.conference_call_ready_to_begin_secretary,
                            organizer, themeText, inMinutes);
                    String viewDetail = DTApplication.getInstance().getString(StringIds.conference_call_view_detail);
                    content = getNormalSpannableString(new SpanConferenceDetail(conferenceId), conferenceText, viewDetail);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }

            // Conference cost: the credits fill the string as received.
            case 1048619: {
                webMsgInfo = decodeWebOfflineMsg(msg.getContent());
                try {
                    JSONObject conferenceJson = new JSONObject(webMsgInfo.getMsgContent());
                    String theme = conferenceJson.optString("theme");
                    String credit = conferenceJson.optString("creadit");
                    String conferenceId = conferenceJson.optString("conferenceId");
                    String themeText = theme.trim().isEmpty()
                            ? DTApplication.getInstance().getString(StringIds.conference_call) : theme;
                    String conferenceText = DTApplication.getInstance().getString(StringIds.conference_call_cost_credit_secretary,
                            themeText, credit);
                    String viewDetail = DTApplication.getInstance().getString(StringIds.conference_call_view_detail);
                    content = getNormalSpannableString(new SpanConferenceDetail(conferenceId), conferenceText, viewDetail);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }

            // SMS sending failed for the conference: theme only.
            case 1048620: {
                webMsgInfo = decodeWebOfflineMsg(msg.getContent());
                try {
                    JSONObject conferenceJson = new JSONObject(webMsgInfo.getMsgContent());
                    String theme = conferenceJson.optString("theme");
                    String themeText = theme.trim().isEmpty()
                            ? DTApplication.getInstance().getString(StringIds.conference_call) : theme;
                    String conferenceId = conferenceJson.optString("conferenceId");
                    String conferenceText = DTApplication.getInstance().getString(StringIds.conference_call_send_sms_failed_secretary,
                            themeText);
                    String viewDetail = DTApplication.getInstance().getString(StringIds.conference_call_view_detail);
                    content = getNormalSpannableString(new SpanConferenceDetail(conferenceId), conferenceText, viewDetail);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }

            // Date changed: the new planTime, in seconds, is scaled and formatted.
            case 1048621: {
                webMsgInfo = decodeWebOfflineMsg(msg.getContent());
                try {
                    JSONObject conferenceJson = new JSONObject(webMsgInfo.getMsgContent());
                    String theme = conferenceJson.optString("theme");
                    String organizer = conferenceJson.optString("organizer");
                    String planTime = TimeUtils.formatLocalDateTime(new Date(conferenceJson.optLong("planTime") * 1000L), false);
                    String themeText = theme.trim().isEmpty()
                            ? DTApplication.getInstance().getString(StringIds.conference_call) : theme;
                    String conferenceId = conferenceJson.optString("conferenceId");
                    String conferenceText = DTApplication.getInstance().getString(StringIds.conference_call_modify_date_secretary,
                            organizer, themeText, planTime);
                    String viewDetail = DTApplication.getInstance().getString(StringIds.conference_call_view_detail);
                    content = getNormalSpannableString(new SpanConferenceDetail(conferenceId), conferenceText, viewDetail);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }

            // Attendees changed: newAttendees is shown as received.
            case 1048622: {
                webMsgInfo = decodeWebOfflineMsg(msg.getContent());
                try {
                    JSONObject conferenceJson = new JSONObject(webMsgInfo.getMsgContent());
                    String theme = conferenceJson.optString("theme");
                    String organizer = conferenceJson.optString("organizer");
                    String newAttendees = conferenceJson.optString("newAttendees");
                    String conferenceId = conferenceJson.optString("conferenceId");
                    String themeText = theme.trim().isEmpty()
                            ? DTApplication.getInstance().getString(StringIds.conference_call) : theme;
                    String conferenceText = DTApplication.getInstance().getString(StringIds.conference_call_modify_attendees_secretary,
                            organizer, themeText, newAttendees);
                    String viewDetail = DTApplication.getInstance().getString(StringIds.conference_call_view_detail);
                    content = getNormalSpannableString(new SpanConferenceDetail(conferenceId), conferenceText, viewDetail);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }

            // Theme changed: the old and new themes are shown as received, with no blank-theme
            // fallback.
            case 1048623: {
                webMsgInfo = decodeWebOfflineMsg(msg.getContent());
                try {
                    JSONObject conferenceJson = new JSONObject(webMsgInfo.getMsgContent());
                    String oldTheme = conferenceJson.optString("oldTheme");
                    String organizer = conferenceJson.optString("organizer");
                    String newTheme = conferenceJson.optString("newTheme");
                    String conferenceId = conferenceJson.optString("conferenceId");
                    String conferenceText = DTApplication.getInstance().getString(StringIds.conference_call_modify_theme_secretary,
                            organizer, oldTheme, newTheme);
                    String viewDetail = DTApplication.getInstance().getString(StringIds.conference_call_view_detail);
                    content = getNormalSpannableString(new SpanConferenceDetail(conferenceId), conferenceText, viewDetail);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }

            // Outline changed: organizer and theme only.
            case 1048624: {
                webMsgInfo = decodeWebOfflineMsg(msg.getContent());
                try {
                    JSONObject conferenceJson = new JSONObject(webMsgInfo.getMsgContent());
                    String theme = conferenceJson.optString("theme");
                    String organizer = conferenceJson.optString("organizer");
                    String conferenceId = conferenceJson.optString("conferenceId");
                    String themeText = theme.trim().isEmpty()
                            ? DTApplication.getInstance().getString(StringIds.conference_call) : theme;
                    String conferenceText = DTApplication.getInstance().getString(StringIds.conference_call_modify_outline_secretary,
                            organizer, themeText);
                    String viewDetail = DTApplication.getInstance().getString(StringIds.conference_call_view_detail);
                    content = getNormalSpannableString(new SpanConferenceDetail(conferenceId), conferenceText, viewDetail);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }

            // Credits expiry reminder: the content is the DTCreditBonus JSON from
            // sendSecretaryForExpiredCredits. expiredTime is in seconds and is scaled to
            // milliseconds, and remainCredits is formatted by CallRatesUtil.
            case 1048628: {
                String bonusContent = msg.getContent();
                if (bonusContent == null) {
                    break;
                }
                try {
                    JSONObject bonusJson = new JSONObject(bonusContent);
                    DTCreditBonus bonus = new DTCreditBonus();
                    bonus.fromJson(bonusJson);
                    String expireDate = TimeUtils.formatDateOnly(bonus.expiredTime * 1000L);
                    String remainCredits = CallRatesUtil.formatUnits(bonus.remainCredits);
                    String remindText = DTApplication.getInstance().getString(StringIds.credits_expire_remind, remainCredits, expireDate);
                    String remindLink = DTApplication.getInstance().getString(StringIds.credits_expire_remind_link);
                    content = getNormalSpannableString(new SpanExpireCredit(remindLink, UrlConfig.creditsExpireUrl), remindText, remindLink);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }

            // Port-out success: portoutNumber and credits come from the msgContent JSON and are
            // shown with no link.
            case 1048630: {
                webMsgInfo = decodeWebOfflineMsg(msg.getContent());
                TZLog.i("UtilSecretary", "MSG_TYPE_PORTOUT_NUMBER_CHECK_SUCCESS_NOTIFY content: " + msg.getContent() + ", webinfo: " + webMsgInfo);
                if (webMsgInfo != null) {
                    String galdeRiaNumber = "", credits = "";
                    try {
                        JSONObject jsonObject = new JSONObject(webMsgInfo.getMsgContent());
                        galdeRiaNumber = jsonObject.optString("portoutNumber");
                        credits = jsonObject.optString("credits");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    TZLog.i("UtilSecretary", "MSG_TYPE_PORTOUT_NUMBER_CHECK_SUCCESS_NOTIFY galdeRiaNumber: " + galdeRiaNumber
                            + ", credits: " + credits + ", content: " + webMsgInfo.getMsgContent());

                    if (!galdeRiaNumber.isEmpty() && !credits.isEmpty()) {
                        String displayGaldeRiaNumber = DtUtil.getFormatedGaldeRiaNumber(galdeRiaNumber);
                        String tmpstr = DTApplication.getInstance().getString(StringIds.portout_secretary_tip_succeed,
                                displayGaldeRiaNumber, credits);
                        content = String.format(tmpstr, galdeRiaNumber, credits);
                    }
                }
                break;
            }

            // Port-out failed for low balance; SpanCheckBalance opens the watch screen.
            case 1048631: {
                webMsgInfo = decodeWebOfflineMsg(msg.getContent());
                TZLog.i("UtilSecretary", "MSG_TYPE_PORTOUT_NUMBER_CHECK_NOBALANCE_NOTIFY content: " + msg.getContent() + ", webinfo: " + webMsgInfo);
                if (webMsgInfo != null) {
                    String galdeRiaNumber = "", credits = "";
                    try {
                        JSONObject jsonObject = new JSONObject(webMsgInfo.getMsgContent());
                        galdeRiaNumber = jsonObject.optString("portoutNumber");
                        credits = jsonObject.optString("credits");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    TZLog.i("UtilSecretary", "MSG_TYPE_PORTOUT_NUMBER_CHECK_NOBALANCE_NOTIFY galdeRiaNumber: " + galdeRiaNumber
                            + ", credits: " + credits + ", content: " + webMsgInfo.getMsgContent());

                    if (!galdeRiaNumber.isEmpty() && !credits.isEmpty()) {
                        String displayGaldeRiaNumber = DtUtil.getFormatedGaldeRiaNumber(galdeRiaNumber);
                        String tmpstr = DTApplication.getInstance().getString(StringIds.portout_secretary_tip_fail_low_balance,
                                displayGaldeRiaNumber, credits);
                        String spanString = DTApplication.getInstance().getString(StringIds.portout_secretary_tip_fail_low_balance_link);
                        content = getNormalSpannableString(new SpanCheckBalance(), tmpstr, spanString);
                    }
                }
                break;
            }

            // Port-out information invalid: portoutNumber only. SpanPortoutGuide with this type
            // decides what a tap checks.
            case 1048632: {
                webMsgInfo = decodeWebOfflineMsg(msg.getContent());
                TZLog.i("UtilSecretary", "MSG_TYPE_PORTOUT_NUMBER_CHECK_INFORMATION_FAIL_NOTIFY content: " + msg.getContent() + ", webinfo: " + webMsgInfo);
                if (webMsgInfo != null) {
                    String galdeRiaNumber = "";
                    try {
                        JSONObject jsonObject = new JSONObject(webMsgInfo.getMsgContent());
                        galdeRiaNumber = jsonObject.optString("portoutNumber");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    TZLog.i("UtilSecretary", "MSG_TYPE_PORTOUT_NUMBER_CHECK_INFORMATION_FAIL_NOTIFY galdeRiaNumber: " + galdeRiaNumber
                            + ", content: " + webMsgInfo.getMsgContent());

                    if (!galdeRiaNumber.isEmpty()) {
                        String displayGaldeRiaNumber = DtUtil.getFormatedGaldeRiaNumber(galdeRiaNumber);
                        String tmpstr = DTApplication.getInstance().getString(StringIds.portout_secretary_tip_fail_invalid_info,
                                displayGaldeRiaNumber);
                        String spanString = DTApplication.getInstance().getString(StringIds.portout_secretary_tip_fail_invalid_info_link);
                        content = getNormalSpannableString(new SpanPortoutGuide(galdeRiaNumber, msg.getMsgType()), tmpstr, spanString);
                    }
                }
                break;
            }

            // Port-out request received: same layout as 1048632.
            case 1048633: {
                webMsgInfo = decodeWebOfflineMsg(msg.getContent());
                TZLog.i("UtilSecretary", "MSG_TYPE_PORTOUT_NUMBER_CHECK_RECEIVED_NOTIFY content: " + msg.getContent() + ", webinfo: " + webMsgInfo);
                if (webMsgInfo != null) {
                    String galdeRiaNumber = "";
                    try {
                        JSONObject jsonObject = new JSONObject(webMsgInfo.getMsgContent());
                        galdeRiaNumber = jsonObject.optString("portoutNumber");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    TZLog.i("UtilSecretary", "MSG_TYPE_PORTOUT_NUMBER_CHECK_RECEIVED_NOTIFY galdeRiaNumber: " + galdeRiaNumber
                            + ", content: " + webMsgInfo.getMsgContent());

                    if (!galdeRiaNumber.isEmpty()) {
                        String displayGaldeRiaNumber = DtUtil.getFormatedGaldeRiaNumber(galdeRiaNumber);
                        String tmpstr = DTApplication.getInstance().getString(StringIds.portout_secretary_tip_received_request,
                                displayGaldeRiaNumber);
                        String spanString = DTApplication.getInstance().getString(StringIds.portout_secretary_tip_received_request_link);
                        content = getNormalSpannableString(new SpanPortoutGuide(galdeRiaNumber, msg.getMsgType()), tmpstr, spanString);
                    }
                }
                break;
            }

            // Port-out PIN expired: same layout; a tap reopens the form marked for resubmission.
            case 1048634: {
                webMsgInfo = decodeWebOfflineMsg(msg.getContent());
                TZLog.i("UtilSecretary", "MSG_TYPE_PORTOUT_NUMBER_CHECK_EXPIRED_NOTIFY content: " + msg.getContent() + ", webinfo: " + webMsgInfo);
                if (webMsgInfo != null) {
                    String galdeRiaNumber = "";
                    try {
                        JSONObject jsonObject = new JSONObject(webMsgInfo.getMsgContent());
                        galdeRiaNumber = jsonObject.optString("portoutNumber");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    TZLog.i("UtilSecretary", "MSG_TYPE_PORTOUT_NUMBER_CHECK_EXPIRED_NOTIFY galdeRiaNumber: " + galdeRiaNumber
                            + ", content: " + webMsgInfo.getMsgContent());

                    if (!galdeRiaNumber.isEmpty()) {
                        String displayGaldeRiaNumber = DtUtil.getFormatedGaldeRiaNumber(galdeRiaNumber);
                        String tmpstr = DTApplication.getInstance().getString(StringIds.portout_secretary_tip_pin_expired,
                                displayGaldeRiaNumber);
                        String spanString = DTApplication.getInstance().getString(StringIds.portout_secretary_tip_pin_expired_link);
                        content = getNormalSpannableString(new SpanPortoutGuide(galdeRiaNumber, msg.getMsgType()), tmpstr, spanString);
                    }
                }
                break;
            }

            // Unknown types show nothing.
            default:
                content = "";
                break;
        }

        return content;
    }
	
    /**
     * Splits a gift message's content, for type 14 only. A received gift returns the whole content
     * as one element. A sent gift whose content splits on "#" into exactly two parts returns them,
     * so "5#12345" gives ["5", "12345"]. Any other case returns null, including "5#", whose split
     * yields one element.
     */
    public static String[] getGiftSendQuantity(DTMessage m) {
        String content = null;

        if(m.getMsgType() != 14) {
            return null;
        }

        if (m.getContent() != null) {
            // Sent-or-received is judged against AppInfo's user id and account id here.
            if (!m.isSentMsg(AppInfo.getInstance().getUserId(), AppInfo.getInstance().getAccountId())) {
                return new String[] { m.getContent() };
            } else if (m.getContent().contains("#")) {
                content = m.getContent();
                String[] strings = content.split("#");
                if (strings.length != 2) {
                    return null;
                }
                return strings;
            }
        }
        return null;
    }
	
	/**
	 * Reads the level from content shaped like {"msgContent":"{\"lvl\":\"2\"}"}, as
	 * postUserLevelUpgradeSecretaryMessage stores it, giving 2. Null or empty content, a missing
	 * key, or content that is not JSON gives -1; one example is the "level" text stored by
	 * postUserLevelLostSecretaryMessage.
	 */
	public static int getLevel(String content){
		if(content == null || content.length() == 0){
			return -1;
		}
		int template = -1;
		try {
			JSONObject json = new JSONObject(content);
			Object dmsg = json.get("msgContent");
			// msgContent may be a nested object or a JSON string; toString turns either into text
			// that is parsed again.
			json = new JSONObject(dmsg.toString());
			String temp = json.getString("lvl");
			if (temp != null) {
				template = Integer.valueOf(temp);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return template;
	}
	
	/**
	 * Local offer notice (597): passes its hint and link strings to the three-argument
	 * getNewOfferContent.
	 */
	public static SpannableString getLocalNewOfferContent(DTMessage data) {
		return getNewOfferContent(data, StringIds.lorvilor_new_offer_hint, StringIds.lorvilor_get_now);
	}
	
	/**
	 * Download-app offer notice (595).
	 */
	public static SpannableString getNewDownloadAppOfferContent(DTMessage data) {
		return getNewOfferContent(data, StringIds.lorvilor_new_download_app_offer_hint, StringIds.lorvilor_start_now);
	}
	
	/**
	 * Other offer notice (596).
	 */
	public static SpannableString getNewOtherOfferContent(DTMessage data) {
		return getNewOfferContent(data, StringIds.lorvilor_new_other_offer_hint, StringIds.lorvilor_start_now);
	}
	
	/**
	 * Variant whose hint string takes credits, link words and offer name, with a separate yes
	 * string as the clickable words. When the yes words are not in the hint, the plain hint is
	 * returned; missing offer data gives the text "Error".
	 */
	public static SpannableString getNewOfferContent(DTMessage data, int hintStrId, int linkTextStrId, int yesStrId) {
	    OfferData offerData = getNewOfferInfoByWebMessage(data.getContent());
	    if (offerData != null) {
	        String linkTxt = DTApplication.getInstance().getString(linkTextStrId);
            String sourceStr = DTApplication.getInstance().getString(hintStrId, offerData.getCredits(), 
                    linkTxt, offerData.getOfferName());
            
            String yesStr = DTApplication.getInstance().getString(yesStrId);
            SpannableString spannableString = getEmojSpannableString(new StartOfferSpan(offerData), sourceStr, yesStr);
            DebugLogger.logObject("get new offer content spannable should not be null", spannableString);
            if (spannableString == null) {
                spannableString = new SpannableString(sourceStr);
            }
            return spannableString;    
	    } else {
	    	return new SpannableString("Error");
	    }
	}
	
	/**
	 * Offer details travel in the meta field, and OfferData is built from the raw meta string.
	 * Null comes back when the content does not decode or has no meta.
	 */
	public static OfferData getNewOfferInfoByWebMessage(String content) {
	    WebMessageInfo webMessageInfo = decodeWebOfflineMsg(content);
	    DebugLogger.logObject("webMsgInfo should not be null", webMessageInfo);
	    if (webMessageInfo != null) {
	        TZLog.d("UtilSecretary", "getNewOfferInfoByWebMessage title = " + webMessageInfo.getMsgTitle() + " content = " + 
	                webMessageInfo.getMsgContent() + " metaData = " + webMessageInfo.getMsgContent());
	        String metaData = webMessageInfo.getMsgMeta();
	        if (metaData != null) {
	            return new OfferData(metaData);
	        } else {
	            return null;
	        }
	    }
	    return null;
	}
	
	/**
	 * Plain-text form of the three offer notices, with no link; any other type logs a flag and
	 * returns "".
	 */
	public static String getNewOfferPlainTextContent(DTMessage data) {
	    OfferData offerData = getNewOfferInfoByWebMessage(data.getContent());
        String content = "";
	    if (data.getMsgType() == 595) {
	        content = DTApplication.getInstance().getString(
	                StringIds.lorvilor_new_download_app_offer_hint, offerData.getCredits(), offerData.getOfferName());
	    } else if (data.getMsgType() == 596) {
	        content = DTApplication.getInstance().getString(
                    StringIds.lorvilor_new_other_offer_hint, offerData.getCredits(), offerData.getOfferName());
	    } else if (data.getMsgType() == 597) {
	        content = DTApplication.getInstance().getString(
                    StringIds.lorvilor_new_offer_hint, offerData.getCredits(), offerData.getOfferName());
	    } else {
	        DebugLogger.logFlag("should not go here msgType = " + data.getMsgType(), false);
	    }
	    return content;
	}
	
	/**
	 * Wraps sourceStr and, when it contains linkStr, spans the last occurrence. For "Get credits,
	 * get credits now" and "get credits" the match is case-sensitive, so the span covers 13 to 24.
	 * It never returns null: without a match the text comes back with no span.
	 */
	public static SpannableString getNormalSpannableString(ClickableSpan clickableSpan, String sourceStr, String linkStr) {

		SpannableString spannableString = new SpannableString(sourceStr);

		int currentStart = -1;

		if (sourceStr.contains(linkStr)) {

			currentStart = sourceStr.lastIndexOf(linkStr);
			spannableString.setSpan(clickableSpan, currentStart, currentStart
					+ linkStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return spannableString;
	}
	
	/**
	 * Like getNormalSpannableString, but spans the first occurrence and returns null when linkStr
	 * is absent, so its callers keep a plain-text fallback. For "Tap here or here" and "here" the
	 * span covers 4 to 8.
	 */
	public static SpannableString getEmojSpannableString(ClickableSpan clickableSpan, String sourceStr, String linkStr) {

		if (!sourceStr.contains(linkStr)) {
			return null;
		}

		int start = sourceStr.indexOf(linkStr);
		int end = linkStr.length() + start;
		SpannableString spannableString = new SpannableString(sourceStr);
		spannableString.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannableString;
	}
	
	/**
	 * For text marked with inapplink: both markers are removed and the span is placed on the first
	 * occurrence of the tagged words in the cleaned text. "Renew <inapplink>now</inapplink>"
	 * becomes "Renew now" with the span on 6 to 9. Returns null when no tagged words are found.
	 */
	public static SpannableString getSpannableString(ClickableSpan clickableSpan, String msgContent) {
		String linkString = findLinkString(msgContent);

		String sourceStr = msgContent.replaceAll("<inapplink>", "").replaceAll("</inapplink>", "");

		if(linkString.isEmpty()){
			return null;
		}

		int start = sourceStr.indexOf(linkString);
		int end = linkString.length() + start;
		SpannableString spannableString = new SpannableString(sourceStr);
		spannableString.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannableString;	
	}
	
	/**
	 * Plain text of a secretary message: a SpannableString result becomes its toString, and
	 * anything else is cast to String. The check compares the exact runtime class rather than
	 * using instanceof.
	 */
	public static String getTextFromSpanText(final DTMessage message) {

		Object conversationContent = UtilSecretary.getConversationContent(message);
		if (conversationContent.getClass().equals(SpannableString.class)) {
			return ((SpannableString) conversationContent).toString();
		} else {
			return (String) conversationContent;
		}
	}
	
	/**
	 * Formats deducted-credit notices from colon-separated content. 10021 and 10022 fill (credit,
	 * number) with the number unformatted; 1048578, 1048579, 1048609 and 1048610 format the number
	 * first; 1048627 reads number, days and credit. With too few parts, those types return "".
	 * 10023 and 10024 pass the whole content as the one argument.
	 */
	public static String getSecretaryDeductedCreditsFormatStr(int msgType, String jsonContent) {
		TZLog.d("UtilSecretary", "getSecretaryDeductedCreditsFormatStr, msgContent:" + jsonContent);		
		int stringId = 0;
		String result = "";

		switch (msgType) {
		case 10021:
		case 10022:
			if (jsonContent != null && !jsonContent.isEmpty()) {
				stringId = StringIds.private_num_renew_month;
				// For "12345:2.5" the credit is "2.5" and the number "12345"; content without a
				// colon splits into one part and gives "".
				if (jsonContent.split(":").length > 1) {
					String credit = jsonContent.split(":")[1];
					String phoneNumber = jsonContent.split(":")[0];
					result = DTApplication.getInstance().getString(stringId, credit, phoneNumber);
				}
				return result;
			}
			break;
		case 10023:
			stringId = StringIds.secretary_deducted_credits_access_recording;
			break;
		case 10024:
			stringId = StringIds.secretary_deducted_credits_enable_voicemail;
			break;
		case 1048578:
		case 1048579:
		case 1048609:
		case 1048610:
			if (jsonContent != null && !jsonContent.isEmpty()) {
				stringId = StringIds.private_num_renew_month;
				if (jsonContent.split(":").length > 1) {
					String credit = jsonContent.split(":")[1];
					String phoneNumber = jsonContent.split(":")[0];
					phoneNumber = DtUtil.getFormatedGaldeRiaNumber(phoneNumber);
					result = DTApplication.getInstance().getString(stringId, credit, phoneNumber);
				}
				return result;
			}
			break;
			
		case 1048627:
			if (jsonContent != null && !jsonContent.isEmpty()) {
				stringId = StringIds.order_private_phone_succeed_secretary_message;
	
				// Three parts are needed: "12345:30:2.5" fills days 30, credit 2.5 and the
				// formatted number, in that order.
				if (jsonContent.split(":").length > 2) {
					String phoneNumber = jsonContent.split(":")[0];
					String expireDay = jsonContent.split(":")[1];
					String credit = jsonContent.split(":")[2];
					phoneNumber = DtUtil.getFormatedGaldeRiaNumber(phoneNumber);
					result = DTApplication.getInstance().getString(stringId, expireDay,credit, phoneNumber);
				}
				return result;
			}
			break;
		default:
			break;
		}

		// Reached by 10023 and 10024, and by the other listed types only when their content is
		// null or empty; those still have stringId 0, so "" is returned. A formatting error is
		// logged and also leaves "".
		if (stringId > 0) {
			try {
				result = DTApplication.getInstance().getString(stringId, jsonContent);
			} catch (Exception e) {
				TZLog.i("UtilSecretary", "getSecretaryDeductedCreditsFormatStr get content error resId:" + stringId + " error:" + e.toString());
			}
		}
		return result;
	}

    /**
     * Processes one batch of web offline messages. Each is mapped to a local type, with side
     * effects such as balance or number-list requests, then stored in the secretary conversation,
     * a tips conversation or a user's own conversation. Messages with no usable type are skipped
     * with continue. Last, TpClient is sent a delete command carrying the newest timestamp in the
     * batch.
     */
    public static void handleGetWebofflineMessage(DTGetWebOfflineMessageResponse response) {
        ArrayList<DtWebMessage> listWebOfflineMessage = response.aOfflineMessagse;

        // A null list returns before the delete request, so no delete command is sent for this
        // response.
        if (listWebOfflineMessage == null) {
            TZLog.i("UtilSecretary", "response.getaOfflineMessagse() ==null");
            return;
        }

        // Newest server timestamp in the batch. It is updated before any message can be skipped,
        // so skipped messages still count toward the delete command at the end.
        long timestamp = 0;
        for (DtWebMessage dtWebMessage : listWebOfflineMessage) {
            TZLog.i("UtilSecretary", "handleGetWebofflineMessage webMsgType = " + dtWebMessage.msgType + " senderId = " + dtWebMessage.msgSenderID + " msgId " + dtWebMessage.msgId);
            TZLog.i("UtilSecretary", "handleGetWebofflineMessage content = " + dtWebMessage.msgContent + " metaData = " + dtWebMessage.msgMeta);

            if (dtWebMessage.msgTimeStamp > timestamp) {
                timestamp = dtWebMessage.msgTimeStamp;
            }

            // The web id becomes the local id and flag 16 is set; several cases below set a type
            // only when their check passes.
            DTMessage dtMessage = new DTMessage();
            dtMessage.setMsgId("" + dtWebMessage.msgId);
            dtMessage.setMsgFlag(16);

            String msgContent = dtWebMessage.msgContent;

            switch (dtWebMessage.msgType) {
                // Number granted: shown as 535, and the private number list is requested again.
                case 180:
                    dtMessage.setMsgType(535);
                    TpClient.getInstance().GetPrivateNumberList(new DTGetPrivateNumberListCmd());
                    break;

                // Renewal results 182 and 183 become 538 and 539 only for a number among the owned
                // numbers.
                case 182:
                    if (GaldeRiaNumberManager.getInstance().findMineByNumber(dtWebMessage.msgContent) != null) {
                        dtMessage.setMsgType(538);
                    }
                    break;
                case 183:
                    if (GaldeRiaNumberManager.getInstance().findMineByNumber(dtWebMessage.msgContent) != null) {
                        dtMessage.setMsgType(539);
                    }
                    break;
                case 190:
                    //If private number is default phone number, then need reset to callerId
                    dtMessage.setMsgType(534);
                    TZLog.d("UtilSecretary", "phone number expired phone number = " + dtWebMessage.msgContent);
                    String number = dtWebMessage.msgContent;
                    // When the expired number is the caller id, resetDefaultNumber replaces it
                    // before the number list is refreshed.
                    if (AppInfo.getInstance().getCallerId().equals(number)) {
                        GaldeRiaDataManager.getInstance().resetDefaultNumber(number);
                    }

                    TpClient.getInstance().GetPrivateNumberList(new DTGetPrivateNumberListCmd());

                    break;
                // Boss push: info that cannot be read drops the message. schemaType 1, 3 and 4
                // become 1811, 1813 and 1814; type 1 with action 42 also starts the update flow,
                // and type 4 shows a promotion dialog at once. schemaType 5 becomes a tips message
                // for channel 1 or 2, with its content replaced by TipsUtil JSON.
                case WebMessageType.SYSTEM_ASSISTANT_WITH_INNER_LINK:
                    TZLog.d("UtilSecretary", "handleGetWebofflineMessage, 181");
                    AnalyticsLogger.getInstance().logEventWithDetails("boss_push_181", "boss_push_181_offline_msg", null, 0);
                    BossPushInfo bossPushInfo = BossPushManager.getInstance().getBossPushInfoByWebMessage(dtWebMessage);
                    if(bossPushInfo==null){
                        continue;
                    }
                    if (bossPushInfo.schemaType == 1) {
                        dtMessage.setMsgType(1811);
                        if (bossPushInfo.action == 42) { //update operation
                            BossPushManager.getInstance().handleAppUpdate(bossPushInfo);
                        }
                    } else if (bossPushInfo.schemaType == 3) {
                        dtMessage.setMsgType(1813);
                    } else if (bossPushInfo.schemaType == 4) {

                        dtMessage.setMsgType(1814);
                        BossPushManager.getInstance().showPromotionDialog(bossPushInfo);

                    } else if (bossPushInfo.schemaType == 5) {
                        if (bossPushInfo.channel == 1) {
                            dtMessage.setMsgType(1048607);
                            String gCData = TipsUtil.getInstance().toContentJson(bossPushInfo);
                            dtMessage.setContent(gCData);
                            TZLog.i("UtilSecretary", "schemaType 5 " + "channel how to earn " + "msgContent:" + gCData);
                        } else if (bossPushInfo.channel == 2) {
                            dtMessage.setMsgType(1048606);
                            String gCData = TipsUtil.getInstance().toContentJson(bossPushInfo);
                            dtMessage.setContent(gCData);
                            TZLog.i("UtilSecretary", "schemaType 5 " + "channel how to use " + "msgContent:" + gCData);

                        }
                    }
                    break;


                // Porting status types act only when the content number passes
                // isCurrentGoogleVoice; then the porting state is updated through
                // TransferGVManager and a local type is set.
                case WebMessageType.GOOGLE_VOICE_PORT_SUCCEED:
                    if (isCurrentGoogleVoice(msgContent)) {
                        TransferGVManager.getInstance().handlePortCompleted();
                        dtMessage.setMsgType(317);
                    }
                    break;
                case WebMessageType.GOOGLE_VOICE_PORT_FAIL:
                    if (isCurrentGoogleVoice(msgContent)) {
                        TransferGVManager.getInstance().handlePortFailed();
                        dtMessage.setMsgType(318);
                    }
                    break;
                case WebMessageType.GOOGLE_VOICE_SUSPEND:
                    if (isCurrentGoogleVoice(msgContent)) {
                        TransferGVManager.getInstance().handleSuspend();
                        dtMessage.setMsgType(319);
                    }

                    break;
                // A cancelled port also refreshes the number list and clears the banner URL.
                case WebMessageType.GOOGLE_VOICE_CANCELED:
                    if (isCurrentGoogleVoice(msgContent)) {
                        TpClient.getInstance().GetPrivateNumberList(new DTGetPrivateNumberListCmd());
                        AppInfo.getInstance().setBannerUrl(null);
                        dtMessage.setMsgType(320);
                    }
                    break;
                // Type 205 becomes 321 for the current number, with no other side effect.
                case 205:
                    if (isCurrentGoogleVoice(msgContent)) {
                        dtMessage.setMsgType(321);
                    }
                    break;
                case WebMessageType.GOOGLE_VOICE_PUSH_REACTIVE:
                    // the number is carried in the title when there is one
                    if (dtWebMessage.msgTitle != null) {
                        msgContent = dtWebMessage.msgTitle;
                    }

                    if (isCurrentGoogleVoice(msgContent)) {
                        TpClient.getInstance().GetPrivateNumberList(new DTGetPrivateNumberListCmd());

                        dtMessage.setMsgType(324);
                    }
                    break;
                // 207 to 210 are plain renames; their array payloads are read at display time.
                case 207:
                    dtMessage.setMsgType(1048580);
                    break;
                case 208:
                    dtMessage.setMsgType(1048581);
                    break;
                case 209:
                    dtMessage.setMsgType(10026);
                    break;
                case 210:
                    dtMessage.setMsgType(1048582);
                    break;
                case WebMessageType.NEW_DONWLOAD_APP_OFFER:
                    dtMessage.setMsgType(595);
                    break;
                case WebMessageType.NEW_OTHER_OFFER:
                    dtMessage.setMsgType(596);
                    break;
                // Send-love credits; the balance refresh happens after the switch.
                case 2009:
                    dtMessage.setMsgType(540);
                    break;
                case 2101:
                    dtMessage.setMsgType(1048583);
                    break;
                case 2102:
                    dtMessage.setMsgType(1048584);
                    break;
                case 2103:
                    dtMessage.setMsgType(1048585);
                    break;
                case 2104:
                    TZLog.d("UtilSecretary", "deducted credits keep free private phonenum: content = " + dtWebMessage.msgContent);
                    dtMessage.setMsgType(10027);
                    break;
                case 2105:
                    dtMessage.setMsgType(1048592);
                    break;
                case 2106:
                    dtMessage.setMsgType(1048593);
                    break;
                case 2107:
                    dtMessage.setMsgType(1048594);
                    break;
                case 2108:
                    dtMessage.setMsgType(1048595);
                    break;
                case 2109:
                    dtMessage.setMsgType(1048596);
                    break;
                case 2110:
                    dtMessage.setMsgType(1048597);
                    break;
                case 2111:
                    dtMessage.setMsgType(1048603);
                    break;
                case 2112:
                    dtMessage.setMsgType(1048604);
                    break;
                case 2113:
                    dtMessage.setMsgType(1048605);
                    break;

                // these keep the web message type as message type
                case WebMessageType.SYSTEM_ASSISTANT:
                case WebMessageType.CHECKIN_LEVEL_CHANGE_UPGRADE:
                case WebMessageType.CHECKIN_LEVEL_CHANGE_LOST:
                case 2303:
                case 2304:
                case 5000:
                case 5001:
                case 5100:
                case 5101:
                case 5102:
                case 5103:
                case 5104:
                case 5105:
                case 5106:
                case 5201:
                case 5203:
                case 5300:
                case 5301:
                case 5302:
                case 5400:
                    dtMessage.setMsgType(dtWebMessage.msgType);
                    break;

                // Top-up results also ask InteTopupManager for the charge history.
                case 2211:
                    dtMessage.setMsgType(1048611);
                    InteTopupManager.getInstance().requestChargeHistory();
                    break;
                case 2212:
                    dtMessage.setMsgType(1048612);
                    InteTopupManager.getInstance().requestChargeHistory();
                    break;
                // Promotion list: the message gets type 1048613 only when at least one entry of
                // proms parses; the parsed list is used only to count them.
                case 2213:
                    JSONArray proms = null;
                    try {
                        JSONObject contentObj = new JSONObject(msgContent);
                        proms = contentObj.optJSONArray("proms");
                    } catch (Exception e) {
                    }

                    if (proms != null && proms.length() > 0) {
                        ArrayList<InteTopupPromotion> promList = new ArrayList<InteTopupPromotion>();
                        for (int i = 0; i < proms.length(); i++) {
                            InteTopupPromotion prom = null;
                            try {
                                JSONObject promObj = proms.getJSONObject(i);
                                prom = InteTopupPromotion.fromJSONObject(promObj);
                            } catch (Exception e) {
                            }

                            if (prom != null) {
                                promList.add(prom);
                            }
                        }

                        if (promList.size() > 0) {
                            dtMessage.setMsgType(1048613);
                        }
                    }

                    break;

                // getConferenceMessageType also marks the conference unread, posts the EventBus
                // record and queries the call details.
                case WebMessageType.CONFERENCE_CALL_CREATE:
                case WebMessageType.CONFERENCE_CALL_MODIFY:
                case WebMessageType.CONFERENCE_CALL_CANCEL:
                case WebMessageType.CONFERENCE_CALL_REMIND:
                case WebMessageType.CONFERENCE_CALL_COST_CREDIT:
                case WebMessageType.CONFERENCE_CALL_LOW_BALANCE:
                case WebMessageType.CONFERENCE_CALL_DATE_REMIND:
                case WebMessageType.CONFERENCE_CALL_ATTENDEES_REMIND:
                case WebMessageType.CONFERENCE_CALL_THEME_REMIND:
                case WebMessageType.CONFERENCE_CALL_OUTLINE_REMIND:
                    dtMessage.setMsgType(getConferenceMessageType(dtWebMessage));
                    break;

                // Read receipts keep their web type. When the matching field is present, each is
                // also saved as a ConferenceNotifycation of type 2 for a phone, 3 for an email or
                // 1 for a user id. After the insert, any open remind list reloads.
                case WebMessageType.MSG_TYPE_PUSH_CONFERENCE_CALL_PHONE_READ_NOTIFY:
                case WebMessageType.MSG_TYPE_PUSH_CONFERENCE_CALL_EMAIL_READ_NOTIFY:
                case WebMessageType.MSG_TYPE_PUSH_CONFERENCE_CALL_DT_READ_NOTIFY:
                    dtMessage.setMsgType(dtWebMessage.msgType);
                    try {
                        ConferenceNotifycation notification = new ConferenceNotifycation();
                        JSONObject jsonObject = new JSONObject(dtWebMessage.msgContent);
                        notification.conferenceId = jsonObject.getString("conferenceId");
                        if (!jsonObject.isNull("phoneNumber") && dtWebMessage.msgType == 2511) {
                            notification.phoneNum = jsonObject.getString("phoneNumber");
                            notification.type = 2;
                        } else if (!jsonObject.isNull("Email") && dtWebMessage.msgType == 2512) {
                            notification.email = jsonObject.getString("Email");
                            notification.type = 3;
                        } else if (!jsonObject.isNull("UserId") && dtWebMessage.msgType == 2513) {
                            notification.userId = jsonObject.getString("UserId");
                            notification.type = 1;
                        }
                        DatabaseHelper.getInstance().insertConferenceNotification(notification, new DatabaseHelper.InsertCallback() {
                            @Override
                            public void onFinishInsert() {
                                for (Activity activity : DTActivity.getActivityList()) {
                                    if (activity instanceof ConferenceRemindListActivity) {
                                        ((ConferenceRemindListActivity) activity).loadNotificationsAsync();
                                    }
                                }
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                // Only the first change per process sends the registered-phone query.
                case WebMessageType.BIND_PHONE_CHANGED: {
                    TZLog.d("UtilSecretary", "receive bind phone changed message");
                    if (!isChangePhoneNotified) {
                        isChangePhoneNotified = true;
                        TpClient.getInstance().queryRegistedPhoneNumber(new DTQueryRegistedPhoneNumberCmd());
                    }

                }
                break;

                // Every bind-email change asks for the bound email again; there is no once-only
                // guard here.
                case WebMessageType.BIND_EMAIL_CHANGED: {
                    TZLog.d("UtilSecretary", "receive bind email changed message");
                    TpClient.getInstance().queryBindedEmail(new DTQueryBindedEmailCmd());
                }
                break;


                // Port-out types go through a nested switch; any other type falls back to a
                // numeric k1 type in the meta.
                default:
                    JSONObject metaObj;
                    int msgType = 0;
                    boolean isMsgTypeError = false;

                    switch (dtWebMessage.msgType) {
                        // Each port-out type logs its own analytics event before being renamed.
                        case WebMessageType.PORTOUT_NUMBER_CHECK_RECEIVED_NOTIFY:
                            AnalyticsLogger.getInstance().logEventFull("port_out", "received_port_out_request", null, 0);
                            dtMessage.setMsgType(1048633);
                            break;
                        // Success: the owned number is marked portouted and saved, and a
                        // number-list refresh is queued on DbWriteThread. A number already marked
                        // is not saved again. An empty or unknown number leaves no type set.
                        case WebMessageType.PORTOUT_NUMBER_CHECK_SUCCESS_NOTIFY:
                            String portOutNumber = null;
                            try {
                                metaObj = new JSONObject(dtWebMessage.msgContent);
                                portOutNumber = metaObj.optString("portoutNumber");
                            } catch (Exception e) {
                            }

                            if (!org.apache.commons.lang.StringUtils.isEmpty(portOutNumber)) {
                                AnalyticsLogger.getInstance().logEventFull("port_out", "number_port_out_success", portOutNumber, 0);

                                GaldeRiaItemOfMine galdeRiaNumber = GaldeRiaNumberManager.getInstance().findMineByNumber(portOutNumber);

                                if (galdeRiaNumber != null) {
                                    TZLog.i("UtilSecretary", "handleGetWebofflineMessage, 2601, number:" + galdeRiaNumber.phoneNumber + ", portedout:" + galdeRiaNumber.portouted);
                                    if (!galdeRiaNumber.portouted) {
                                        galdeRiaNumber.portouted = true;

                                        ArrayList<GaldeRiaItemOfMine> portOuts = new ArrayList<GaldeRiaItemOfMine>();

                                        portOuts.add(galdeRiaNumber);

                                        GaldeRiaDbUtil.saveGaldeRiaList(portOuts);

                                        DbWriteThread.getInstance().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                TpClient.getInstance().GetPrivateNumberList(new DTGetPrivateNumberListCmd());
                                            }
                                        });
                                    }

                                    dtMessage.setMsgType(1048630);
                                }
                            }

                            break;
                        case 2602:
                            AnalyticsLogger.getInstance().logEventFull("port_out", "port_out_failed_no_balance", null, 0);
                            dtMessage.setMsgType(1048631);
                            break;
                        case WebMessageType.PORTOUT_NUMBER_CHECK_INFORMATION_FAIL_NOTIFY:
                            AnalyticsLogger.getInstance().logEventFull("port_out", "port_out_failed_information_invalid", null, 0);
                            dtMessage.setMsgType(1048632);
                            break;
                        case 2605:
                            AnalyticsLogger.getInstance().logEventFull("port_out", "port_out_expired", null, 0);
                            dtMessage.setMsgType(1048634);
                            break;
                        default:
                            // the message type is taken from the "k1" field of the metadata
                            String metaData = dtWebMessage.msgMeta;
                            // Empty meta drops the message, though it still counts for the delete
                            // timestamp.
                            if (metaData.length() == 0) {
                                TZLog.w("UtilSecretary", "msg content format error.msg: " + dtMessage.getMsgId());
                                continue;
                            }

                            TZLog.d("UtilSecretary", "metadata=" + metaData);
                            isMsgTypeError = true;

                            try {
                                metaObj = new JSONObject(metaData);
                                // A missing or unreadable k1 leaves msgType 0, and so does a k1 of
                                // 0; both drop the message.
                                msgType = metaObj.getInt("k1");
                            } catch (JSONException e1) {
                                TZLog.e("UtilSecretary", org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e1));
                            }

                            if (msgType != 0) {
                                isMsgTypeError = false;
                                dtMessage.setMsgType(msgType);
                            }

                            if (isMsgTypeError) {
                                TZLog.w("UtilSecretary", "push msg type: " + dtWebMessage.msgType + " is not support.");
                                continue;
                            }
                    }
                    break;
            }

            // bind phone and bind email changes are not stored as messages
            if (dtWebMessage.msgType != 2202 &&
                    dtWebMessage.msgType != 2201) {

                // New credits (531), send-love credits (540) and recording renewal success
                // (1048603) request the balance before the message is stored.
                if (dtMessage.getMsgType() == 531) {
                    TZLog.i("UtilSecretary", "handleGetWebofflineMessage, receive new credits, msgType 531, request balance.");
                    TpClient.getInstance().getMyBalance();
                }else if (dtMessage.getMsgType() == 540) {
                    TZLog.i("UtilSecretary", "handleGetWebofflineMessage, receive new credits, msgType send love, request balance.");
                    TpClient.getInstance().getMyBalance();

                } else if (dtMessage.getMsgType() == 532) {
                    TZLog.i("UtilSecretary", "Completed offer notify " + "meta = " + dtWebMessage.msgMeta + " msgTimeStamp = " + dtWebMessage.msgTimeStamp);
                    // Completed offer: auto login is set, a poll interval below 1 is raised to 1,
                    // the earn event is logged with bc, and the ad type decides the follow-up.
                    AppInfo.getInstance().setAutoLogin(true);

                    //reset polling interval
                    if (AppInfo.getInstance().getPollInterval() < 1) {
                        AppInfo.getInstance().setPollInterval(1);
                        LocalInfoPrefs.saveFeeTypeKey();
                    }

                    CompleteOfferData completeOfferData = UtilSecretary.getCompleteOfferData(dtWebMessage.msgMeta);
                    if (completeOfferData != null) {
                        completeOfferData.setCompleteTime(dtWebMessage.msgTimeStamp);
                        EventTracker.getInstance().logFloatEvent("earn-credit", EventTracker.toRatio(completeOfferData.getBc()));
                        TZLog.i("AppFlyer", "EVENT_EARN_CREDITS_BY_OFFER price =" + EventTracker.toRatio(completeOfferData.getBc()));

                        Float reward = null;
                        try {
                            // A null credits text stays null and becomes 0 below; a non-numeric
                            // one is logged and also becomes 0.
                            reward = completeOfferData.getCredits() == null ? null : Float.valueOf(completeOfferData.getCredits());
                        } catch (NumberFormatException e) {
                            TZLog.e("UtilSecretary", "completed offer credits parse error: " + completeOfferData.getCredits());
                        }
                        Integer adType = completeOfferData.getAdType();

                        if (reward == null) {
                            reward = 0f;
                        }

                        if (adType == null) {
                            adType = 0;
                        }

                        // Supported ad types with more than 4 credits go to LorviLorManager: a
                        // reward of 5 passes, while 4 or an unreadable value does not.
                        if (AdTypeChecker.isSupportedAdType(adType) && reward > 4) {
                            TZLog.d("UtilSecretary", "is super offerwall offer adType " + adType);

                            // A failure while looking for a matching offer only loses the
                            // analytics event. The completion is still handed to
                            // LorviLorManager.
                            try {
                                boolean hasReward = LorviLorManager.getInstance().hasOfferWithReward(adType, completeOfferData.getBc());
                                if (hasReward) {
                                    AnalyticsLogger.getInstance().logEventWithDetails("super_offerwall", "auto_launch_offer_credit_received", null, (int) completeOfferData.getBc());
                                }
                            } catch (Exception e) {
                                TZLog.e("UtilSecretary", "exception = " + org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e));
                            }

                            LorviLorManager.getInstance().handleOfferCompleteNotification(completeOfferData);
                        } else if (adType == 4 || adType == 6 || adType == 31 || adType == 36 || adType == 1) {
                            String type = null;
                            switch (adType) {
                                case 1:
                                    type = "TapJoy";
                                    break;

                                case 4:
                                    type = "AdColony";
                                    break;

                                case 6:
                                    type = "Supersonic";
                                    break;

                                case 31:
                                    type = "Draratix";
                                    break;

                                case 36:
                                    type = "AppLovin";
                                    break;
                            }

                            if (VPNChecker.getInstance().isVpnConnectedAndConfigured()) {
                                AnalyticsLogger.getInstance().logEventFull("VPNTipV2", "vpn_earn_credti_from_video", type, 0);
                            }
                        }
                    }

                    // mark locked on completed offer
                    if (!AppInfo.getInstance().getLocked()) {
                        AppInfo.getInstance().setLocked(true);
                        LocalInfoPrefs.saveGotCTSW(true);
                    }

                } else if (dtMessage.getMsgType() == 595 || dtMessage.getMsgType() == 596) {
                    // New offer notices make LorviLorManager regenerate its offers.
                    LorviLorManager.getInstance().regenerateOffersNow();
                } else if (dtMessage.getMsgType() == 1048603) {
                    TZLog.i("UtilSecretary", "call recording renewal success request balance");
                    TpClient.getInstance().getMyBalance();

                }

                // Tip messages go to their own conversations and skip the secretary path: "20000"
                // with type 8 for 1048607, and "20001" with type 9 for 1048606. A tip of any other
                // type is dropped.
                if(TipsUtil.getInstance().isTipMessage(dtMessage)) {
                    String target = "";
                    int type = 0;
                    if(dtMessage.getMsgType() == 1048607) {
                        target = "20000";
                        type = 8;
                    } else if (dtMessage.getMsgType() == 1048606) {
                        target = "20001";
                        type = 9;
                    }

                    if (target.isEmpty()) {
                        continue;
                    }

                    Conversation conversation = ConversationManager.getInstance().getConversationOrLoad(target);
                    dtMessage.setMsgTimestamp(dtWebMessage.msgTimeStamp);
                    dtMessage.setSenderId(dtWebMessage.msgSenderID);
                    dtMessage.setConversationType(type);
                    dtMessage.setConversationUserId(target);
                    dtMessage.setConversationId(target);
                    dtMessage.setMsgState(11);
                    dtMessage.setIsRead(0);

                    conversation.setConversationType(type);
                    conversation.setLastMessage(dtMessage);
                    ConversationManager.getInstance().handleMessage(dtMessage);
                    continue;
                }

                //Not add offline message to domestic secretary
                if (dtWebMessage.msgType == 2513) {
                    String userId = null;
                    try {
                        JSONObject jsonObject = new JSONObject(dtWebMessage.msgContent);
                        userId = jsonObject.optString("UserId");
                        if (userId.isEmpty()) {
                            continue;
                        }

                        // Both the timestamp and the message time take the server value.
                        dtMessage.setMsgTimestamp(dtWebMessage.msgTimeStamp);
                        dtMessage.setMsgTime(dtWebMessage.msgTimeStamp);
                        dtMessage.setSenderId(userId);
                        dtMessage.setContent(encodeWebOfflineMsg(dtWebMessage));
                        dtMessage.setConversationType(0);
                        dtMessage.setConversationUserId(userId);
                        dtMessage.setConversationId(userId);
                        dtMessage.setMsgState(11);
                        dtMessage.setIsRead(0);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    // Everything else goes to the "10000" conversation, with the web fields
                    // re-encoded as content by encodeWebOfflineMsg.
                    Conversation domesticConversation = ConversationManager.getInstance().getConversationOrLoad("10000");
                    dtMessage.setMsgTimestamp(dtWebMessage.msgTimeStamp);
                    dtMessage.setSenderId(dtWebMessage.msgSenderID);
                    dtMessage.setContent(encodeWebOfflineMsg(dtWebMessage));
                    dtMessage.setConversationType(4);
                    dtMessage.setConversationUserId("10000");
                    dtMessage.setConversationId("10000");
                    dtMessage.setMsgState(11);
                    dtMessage.setIsRead(0);
                    if (!UtilSecretary.isSecretaryMsg(dtMessage)) {
                        continue;
                    }
                    domesticConversation.setConversationType(4);
                    domesticConversation.setLastMessage(dtMessage);
                }

                // Shared last step for the secretary and user-conversation paths.
                ConversationManager.getInstance().handleMessage(dtMessage);
            }
        }

        TZLog.d("UtilSecretary", "latestTimeStamp = " + timestamp);
        // The delete command carries the newest timestamp in the batch, or 0 for an empty list.
        DTDelWebOfflineMessageByTimeCmd delWebOfflineMessageByTimeCmd = new DTDelWebOfflineMessageByTimeCmd(timestamp);
        TpClient.getInstance().delWebOfflineMessageByTime(delWebOfflineMessageByTimeCmd);
    }

    /**
     * True only when the number equals the one GaldeRiaNumberManager returns from
     * getGoogleVoicePhoneNumber; a null argument is false.
     */
    public static boolean isCurrentGoogleVoice(String googleVoiceNumber) {
        String currentGV = GaldeRiaNumberManager.getInstance().getGoogleVoicePhoneNumber();
        TZLog.d("UtilSecretary", "isCurrentGoogleVoice, googleVoiceNumber:"+googleVoiceNumber+"; local googleVoiceNumber"+currentGV);
        return googleVoiceNumber != null && googleVoiceNumber.equals(currentGV);
    }
    
    /**
     * Works on push type codes, not local message types. It lists the web types handled by
     * handleGetWebofflineMessage along with some codes that method does not handle. Anything else
     * is false.
     */
    public static boolean isSecretaryLocalMsg(int msgType){
        TZLog.i("UtilSecretary", "secretary pushtype = " + msgType);
        // push types that are shown as local secretary messages
        switch (msgType) {
            case 28:
            case 29:
            case WebMessageType.NEW_DONWLOAD_APP_OFFER:
            case WebMessageType.NEW_OTHER_OFFER:
            case 19:
            case 32:
            case 190:
            case WebMessageType.SYSTEM_ASSISTANT:
            case 2001:
            case 2101:
            case 2102:
            case 2103:
            case 2104:
            case 2105:
            case 2106:
            case 2107:
            case 2108:
            case 2109:
            case 2110:
            case 2111:
            case 2112:
            case 2113:
            case 5000:
            case 5001:
            case 5100:
            case 5101:
            case 5102:
            case 5103:
            case 5104:
            case 5105:
            case 5106:
            case 5201:
            case 5203:
            case 5300:
            case 5301:
            case 5302:
            case 5400:
            case 8000:
            case 8003:
            case 22:
            case 23:
            case 24:
            case 180:
            case WebMessageType.SYSTEM_ASSISTANT_WITH_INNER_LINK:
            case 182:
            case 183:
            case WebMessageType.GOOGLE_VOICE_PORT_SUCCEED:
            case WebMessageType.GOOGLE_VOICE_PORT_FAIL:
            case WebMessageType.GOOGLE_VOICE_SUSPEND:
            case WebMessageType.GOOGLE_VOICE_CANCELED:
            case 205:
            case WebMessageType.GOOGLE_VOICE_PUSH_REACTIVE:
            case 207:
            case 208:
            case 209:
            case 210:
            case 2211:
            case 2212:
            case 2213:
            case WebMessageType.CHECKIN_LEVEL_CHANGE_UPGRADE:
            case WebMessageType.CHECKIN_LEVEL_CHANGE_LOST:
            case 2303:
            case 2304:
            case WebMessageType.CONFERENCE_CALL_CREATE:
            case WebMessageType.CONFERENCE_CALL_MODIFY:
            case WebMessageType.CONFERENCE_CALL_CANCEL:
            case WebMessageType.CONFERENCE_CALL_REMIND:
            case WebMessageType.CONFERENCE_CALL_COST_CREDIT:
            case WebMessageType.CONFERENCE_CALL_LOW_BALANCE:
            case WebMessageType.CONFERENCE_CALL_DATE_REMIND:
            case WebMessageType.CONFERENCE_CALL_ATTENDEES_REMIND:
            case WebMessageType.CONFERENCE_CALL_THEME_REMIND:
            case WebMessageType.CONFERENCE_CALL_OUTLINE_REMIND:
            case WebMessageType.MSG_TYPE_PUSH_CONFERENCE_CALL_PHONE_READ_NOTIFY:
            case WebMessageType.MSG_TYPE_PUSH_CONFERENCE_CALL_EMAIL_READ_NOTIFY:
            case WebMessageType.MSG_TYPE_PUSH_CONFERENCE_CALL_DT_READ_NOTIFY:
            case WebMessageType.PORTOUT_NUMBER_CHECK_SUCCESS_NOTIFY:
            case 2602:
            case WebMessageType.PORTOUT_NUMBER_CHECK_INFORMATION_FAIL_NOTIFY:
            case WebMessageType.PORTOUT_NUMBER_CHECK_RECEIVED_NOTIFY:
                return true;
 
        }
        
        return false;
    }
    
    /**
     * A message counts when its type is listed below or when it sits in conversation type 4, the
     * type createSecretaryMessage sets.
     */
    public static boolean isSecretaryMsg(DTMessage msg) {
        if (isSecretaryMsg(msg.getMsgType())) {
            return true;
        }
        
        return msg.getConversationType() == 4;
    }
    
    /**
     * Local message types treated as secretary messages, mostly the types getConversationContent
     * renders; anything else is false.
     */
    public static boolean isSecretaryMsg(int msgType) {
        switch (msgType) {
            case 532:
            case 531:
            case 315:
            case 533:
            case 14:
            case 528:
            case 529:
            case 540:
            case 530:
            case 542:
            case 199:
            case 1811:
            case 1813:
            case 1814:
            case 534:
            case 537:
            case 535:
            case 10025:
            case 10006:
            case 8000:
            case 538:
            case 539:
            case 595:
            case 596:
            case 597:
            case 10001:
            case 10002:
            case 10005:
            case 10021:
            case 1048578:
            case 1048609:
            case 1048579:
            case 1048610:
            case 10022:
            case 10026:
            case 10027:
            case 10023:
            case 10024:
            case 10100:
            case 10003:
            case 2301:
            case 2302:
            case 10000:
            case 10004:
            case 2001:
            case 317:
            case 318:
            case 319:
            case 320:
            case 321:
            case 324:
            case 1048580:
            case 1048581:
            case 1048582:
            case 1048583:
            case 1048584:
            case 1048585:
            case 2304:
            case 2303:
            case 10007:
            case 10009:
            case 1048592:
            case 1048593:
            case 1048594:
            case 1048595:
            case 1048596:
            case 1048597:
            case 1048591:
            case 1048598:
            case 1048599:
            case 1048603:
            case 1048604:
            case 1048605:
            case 1048611:
            case 1048612:
            case 1048613:
            case 1048614:
            case 1048615:
            case 1048616:
            case 1048617:
            case 1048618:
            case 1048619:
            case 1048620:
            case 1048621:
            case 1048622:
            case 1048623:
            case 1048624:
            case 1048627:
            case 1048628:
            case 1048630:
            case 1048631:
            case 1048632:
            case 1048633:
            case 1048634:
            case WebMessageType.MSG_TYPE_PUSH_CONFERENCE_CALL_PHONE_READ_NOTIFY:
            case WebMessageType.MSG_TYPE_PUSH_CONFERENCE_CALL_EMAIL_READ_NOTIFY:
            case 5000:
            case 5001:
            case 5100:
            case 5101:
            case 5102:
            case 5103:
            case 5104:
            case 5105:
            case 5106:
            case 5201:
            case 5203:
            case 5300:
            case 5301:
            case 5302:
            case 5400:
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * Posts a local 597 offer notice. The title is the credit total, the meta is JSON with
     * offerName, credits as text and adType 0, and the content is the offer name.
     * getNewOfferInfoByWebMessage later builds OfferData from that meta.
     */
    public static void postNewOffersAvailableSecretaryMessage(int totalCredit, String offerName) {
        TZLog.d("UtilSecretary", "postNewOffersAvailableSecretaryMessage totalCredit = " + totalCredit + " offerName = " + offerName);
        DtWebMessage item = new DtWebMessage();
        item.msgTitle = String.valueOf(totalCredit);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("offerName", offerName);
            jsonObject.put("credits", String.valueOf(totalCredit));
            jsonObject.put("adType", 0);
            item.msgMeta = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        item.msgContent = offerName;
        DTMessage msg = createSecretaryMessage(597, encodeWebOfflineMsg(item));
        ConversationManager.getInstance().handleMessage(msg);
    }

    /**
     * The content text is not read when type 10004 is rendered.
     */
    public static void postReceiveCallWhenBalanceNotEnoughSecretaryMessage() {
        DTMessage msg = createSecretaryMessage(10004, "web");
        ConversationManager.getInstance().handleMessage(msg);
    }

    /**
     * The content text is not read when type 10003 is rendered.
     */
    public static void postReceiveSmsWhenBalanceNotEnoughSecretaryMessage() {
        DTMessage msg = createSecretaryMessage(10003, "web");
        ConversationManager.getInstance().handleMessage(msg);
    }

    /**
     * getLevel returns -1 for the "level" content, since it is not JSON.
     */
    public static void postUserLevelLostSecretaryMessage() {
        DTMessage msg = createSecretaryMessage(2302, "level");
        ConversationManager.getInstance().handleMessage(msg);
    }

    /**
     * Stores {"lvl":"<level>"} as msgContent, the shape getLevel reads back; level 3 is stored as
     * "3".
     */
    public static void postUserLevelUpgradeSecretaryMessage(int level) {
        DtWebMessage item = new DtWebMessage();
        item.msgTitle = "upgradelevel";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("lvl", String.valueOf(level));
            item.msgMeta = "upgradelevel";
            item.msgContent = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DTMessage msg = createSecretaryMessage(2301, encodeWebOfflineMsg(item));
        ConversationManager.getInstance().handleMessage(msg);
    }
    
    /**
     * Bind-phone prompt with empty content, rendered by createBindPhoneContent.
     */
    public static void secretaryBindPhone(){
        TZLog.d("UtilSecretary", "local secretaryWelcomeActivation....");
        DTMessage msg =createSecretaryMessage(1048591, "");
        ConversationManager.getInstance().handleMessage(msg);
    }
    
    /**
     * Welcome notice with empty content.
     */
    public static void secretaryWelcomeActivation(){
        TZLog.d("UtilSecretary", "local secretaryWelcomeActivation....");
        DTMessage msg =createSecretaryMessage(10001, "");
        ConversationManager.getInstance().handleMessage(msg);
    }

    /**
     * Posts the reminder and also shows a system notification.
     */
    public static void secretaryCallRecordingWillExpire() {
        TZLog.d("UtilSecretary", "call recording will expire....");
        DTMessage msg = createSecretaryMessage(542, "");
        ConversationManager.getInstance().handleMessage(msg);
        ToolsForNotification.showCallRecordingWillExpire();
    }
    
    /**
     * Counts each call in AppInfo's voice level and saves the count; once the count passes 3, only
     * the count grows. Starting from 0, calls one to three post a notice with a notification, and
     * the fourth returns early.
     */
    public static void secretaryChianDialChina(){
        TZLog.d("UtilSecretary", "china to china secretary...");
        AppInfo.getInstance().setVoiceLevel(AppInfo.getInstance().getVoiceLevel() + 1);
        LocalInfoPrefs.saveCalleridChinaPostSecretaryTimes();
        
        if (AppInfo.getInstance().getVoiceLevel() > 3){
            TZLog.i("UtilSecretary", "china to china secretary...count gread than 3 ...");
            return;
        }
        DTMessage msg = createSecretaryMessage(8000, DTApplication.getInstance().getString(StringIds.china_dial_china_content));
        ConversationManager.getInstance().handleMessage(msg);
        ToolsForNotification.showNotification(DTApplication.getInstance(), 8000, "", msg);
    }
    
    /**
     * Replaces any stored 1048598 message found for the same number, then posts the new one and
     * shows a notification.
     */
    public static void secretaryPrivateNumberBuySucessForUnbindUser(String phoneNumber) {
        TZLog.i("UtilSecretary", "secretaryPrivateNumberBuySucessForUnbindUser phoneNumber = " + phoneNumber);
        DTMessage msg = createSecretaryMessage(1048598, phoneNumber);
        final DatabaseHelper dbHelper = DatabaseHelper.getInstance();
        // If expired message exists, update it
        DTMessage msgOld = dbHelper.getExpiredMessage(1048598, phoneNumber);
        if (null != msgOld) {
            ChatManager.getInstance().deleteMessageByUser(msgOld);
        }
        ConversationManager.getInstance().handleMessage(msg);
        ToolsForNotification.showUnbindPrivateNumSuccess(phoneNumber);
    }
    
    /**
     * Same replace-then-post flow, for 1048599.
     */
    public static void secretaryPrivateNumberBuySucessAfter24HourForUnbindUser(String phoneNumber) {
        TZLog.i("UtilSecretary", "secretaryPrivateNumberBuySucessAfter24HourForUnbindUser phoneNumber = " + phoneNumber);
        DTMessage msg = createSecretaryMessage(1048599, phoneNumber);
        final DatabaseHelper dbHelper = DatabaseHelper.getInstance();
        // If expired message exists, update it
        DTMessage msgOld = dbHelper.getExpiredMessage(1048599, phoneNumber);
        if (null != msgOld) {
            ChatManager.getInstance().deleteMessageByUser(msgOld);
        }
        ConversationManager.getInstance().handleMessage(msg);
        ToolsForNotification.showUnbindPrivateNumSuccessAfter24Hour(phoneNumber);
    }
    
    /**
     * A null bonus is ignored. Otherwise the bonus JSON becomes the content rendered by case
     * 1048628, and the secretary conversation notification is shown.
     */
    public static void sendSecretaryForExpiredCredits(DTCreditBonus bonus) {
        if (null == bonus) {
            return;
        }
        
        DTMessage msg = createSecretaryMessage(1048628, bonus.toJson());
        ConversationManager.getInstance().handleMessage(msg);
        ToolsForNotification.showSecretaryConversation(msg);
    }

    /**
     * Same replace-then-post flow as secretaryPrivatenumberWillExpire, with a different local push
     * helper and no day count.
     */
    public static void secretaryPrivateNumWillExpire(String number) {
        TZLog.i("UtilSecretary", "secretaryFreeOneMonthWillExpire....phonenumber=" + number);
        DTMessage msg = createSecretaryMessage(533, number);
        final DatabaseHelper dbHelper = DatabaseHelper.getInstance();
        // If expired message exists, update it
        DTMessage msgOld = dbHelper.getExpiredMessage(533, number);
        if (null != msgOld) {
            ChatManager.getInstance().deleteMessageByUser(msgOld);
        }
        ConversationManager.getInstance().handleMessage(msg);
        ToolsForNotification.generateLocalPushForPrivateNumWillExpire(number);
    }

    /**
     * The hint string takes credits and offer name. The link words are made clickable with
     * StartOfferSpan when they appear in the hint; otherwise the plain hint is returned. Missing
     * offer data gives the text "Error".
     */
    public static SpannableString getNewOfferContent(DTMessage msg, int contentResId, int linkResId) {
        OfferData offerData = getNewOfferInfoByWebMessage(msg.getContent());
        if (offerData != null) {
            String content = DTApplication.getInstance().getString(contentResId, offerData.getCredits(), offerData.getOfferName());
            String linkText = DTApplication.getInstance().getString(linkResId);
            SpannableString spannableString = getEmojSpannableString(new StartOfferSpan(offerData), content, linkText);
            DebugLogger.logObject("get new offer content spannable should not be null", spannableString);
            return spannableString == null ? new SpannableString(content) : spannableString;
        }
        return new SpannableString("Error");
    }
    
    /**
     * Opens GaldeRiaMgrActivity when an activity is current.
     */
    public static class GoToGVNumberManagerSpan extends ClickableSpan {

        @Override
        public void onClick(View widget) {
            DTActivity activity = DTApplication.getInstance().getDtActivity();
            if (activity != null) {
                Intent intent = new Intent(activity, GaldeRiaMgrActivity.class);
                activity.startActivity(intent);
            }
        }
    }
    
    public static class StartOfferSpan extends ClickableSpan {
        /**
         * Offer name and ad type, used to find the live offer at tap time.
         */
        public OfferData offerData;
        
        public StartOfferSpan(OfferData data) {
            offerData = data;
        }

        @Override
        public void onClick(View widget) {
            DTActivity activity = DTApplication.getInstance().getDtActivity();
            // A finishing activity is skipped as well as a missing one.
            if (activity != null && !activity.isFinishing()) {
                // In the China region the watch screen opens directly, without any offer lookup.
                if (AppInfo.getInstance().isChinaRegion()) {
                    GaldeRiaHelper.launchSecretaryWatch(activity, -1, "secretary_watch_vedio");
                } else {                 
                    DTLorviLorObject offer = LorviLorManager.getInstance().getOfferByNameAndAdType(offerData.getOfferName(), offerData.getAdType());
                    if (offer != null) {
                        boolean converationRateValid = NewOfferManager.getInstance().isConversationRateValid(offer.getConverationRate());
                        boolean rewardValide = NewOfferManager.getInstance().isRewardValid(Float.valueOf(offer.getReward()));
                        TZLog.d("UtilSecretary", "converationRate:" + offer.getConverationRate() + "; reward:" + offer.getReward());
                        TZLog.d("UtilSecretary", "validConRate:" + converationRateValid + "; validReward:" + rewardValide);
                        
                        // The offer opens directly only when both its conversion rate and its
                        // reward pass NewOfferManager's checks. Otherwise, and also when no offer
                        // matches, the offer list opens with launch_from set to
                        // launch_from_secretary.
                        if (converationRateValid && rewardValide) {
                            AnalyticsLogger.getInstance().logEventWithDetails("new_offer_push", "new_offer_push_click_secretary", offer.getName(), 0L);
                            LorviLorManager.getInstance().openClickedOffer(activity, offer);
                        } else {
                            Intent intent = new Intent(activity, LorvilorActivity.class);
                            intent.putExtra("launch_from", "launch_from_secretary");
                            activity.startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(activity, LorvilorActivity.class);
                        intent.putExtra("launch_from", "launch_from_secretary");
                        activity.startActivity(intent);
                    }
                }
            }
        }
    }
    
    /**
     * The content is the bare number, rendered by case 10100.
     */
    public static void secretaryApplyPortingGVNumber(String number) {
        TZLog.i("UtilSecretary","secretaryApplyPortingGVNumber, gvNumber="+number);
        
        DTMessage msg = createSecretaryMessage(10100, number);
        ConversationManager.getInstance().handleMessage(msg);
    }
    
    /**
     * Removes any stored 534 expired message for the number, posts a 535 notice with meta
     * trilToGift, then shows notification 180.
     */
    public static void secretaryTransferTrilToGift(String phonenumber) {
        TZLog.d("UtilSecretary","secretaryTransferTrilToGift, phonenumber:"+phonenumber);
        DtWebMessage item = new DtWebMessage();
        item.msgTitle="";
        item.msgMeta="trilToGift";
        item.msgContent=phonenumber;
        String encodeContent = encodeWebOfflineMsg(item);
        DTMessage msg = createSecretaryMessage(535, encodeContent);
        DTMessage expiredMessage = DatabaseHelper.getInstance().getExpiredMessage(534, phonenumber);
        
        if (null != expiredMessage) {
            TZLog.d("UtilSecretary", "secretaryPrivatenumberGet...msg1.msgId="+expiredMessage.getMsgId());
            ChatManager.getInstance().deleteMessageByUser(expiredMessage);
        }
        
        ConversationManager.getInstance().handleMessage(msg);
        ToolsForNotification.showNotification(DTApplication.getInstance(), 180, "", msg);
    }

    /**
     * Removes the 533 will-expire message before posting 534; notification code 190 matches the
     * web type that handleGetWebofflineMessage maps to 534.
     */
    public static void secretaryPrivatenumberExpire(String phonenumber) {
        TZLog.i("UtilSecretary", "secretaryPrivatenumberExpire, phonenumber:" + phonenumber);
        DtWebMessage item = new DtWebMessage();
        item.msgTitle="";
        item.msgMeta="";
        item.msgContent=phonenumber;
        String encodeContent = encodeWebOfflineMsg(item);

        TZLog.i("UtilSecretary", "secretaryPrivatenumberExpire, content:" + encodeContent);
        DTMessage msg = createSecretaryMessage(534, encodeContent);
        // Remove the old "will expire" message
        DTMessage willExpireMessage = DatabaseHelper.getInstance().getExpiredMessage(533, phonenumber);
        if (null != willExpireMessage) {
            ChatManager.getInstance().deleteMessageByUser(willExpireMessage);
        }

        ConversationManager.getInstance().handleMessage(msg);
        ToolsForNotification.showNotification(DTApplication.getInstance(), 190, "", msg);
    }
    
    /**
     * Renewal notice 10025: also removes a stored 534 expired message and shows notification 179.
     */
    public static void secretaryPrivatenumberRenew(String phonenumber) {

        TZLog.d("UtilSecretary", "local privatenumber renew....");
        DtWebMessage item = new DtWebMessage();
        item.msgTitle="";
        item.msgMeta="";
        item.msgContent=phonenumber;
        String encodeContent = encodeWebOfflineMsg(item);

        TZLog.d("UtilSecretary", "local content="+encodeContent);
        DTMessage msg =createSecretaryMessage(10025, encodeContent);
        DTMessage expiredMessage = DatabaseHelper.getInstance().getExpiredMessage(534, phonenumber);
        if (null != expiredMessage) {

            ChatManager.getInstance().deleteMessageByUser(expiredMessage);
        }
        
        ConversationManager.getInstance().handleMessage(msg);
        ToolsForNotification.showNotification(DTApplication.getInstance(), 179, "", msg);
    }
    
    /**
     * Replaces an earlier 535 notice, looked up by the encoded content, and a 534 expired notice,
     * looked up by the bare number, then posts 535 and shows notification 180.
     */
    public static void secretaryPrivatenumberGet(String phonenumber) {
        TZLog.d("UtilSecretary", "local privatenumber get....");
        DtWebMessage item = new DtWebMessage();
        item.msgTitle="";
        item.msgMeta="";
        item.msgContent=phonenumber;
        String encodeContent = encodeWebOfflineMsg(item);
        
        TZLog.d("UtilSecretary", "local content="+encodeContent);
        //Delete the old trail push
        DTMessage msg_old = DatabaseHelper.getInstance().getExpiredMessage(535, encodeContent);
        if (null != msg_old) {
            TZLog.d("UtilSecretary", "secretaryPrivatenumberGet...msgOld.msgId="+msg_old.getMsgId());
            ChatManager.getInstance().deleteMessageByUser(msg_old);
        }
        
        DTMessage msg =createSecretaryMessage(535, encodeContent);
        TZLog.d("UtilSecretary", "secretaryPrivatenumberGet...item.msgId="+msg.getMsgId());
        DTMessage expiredMessage = DatabaseHelper.getInstance().getExpiredMessage(534, phonenumber);
        if (null != expiredMessage) {
            TZLog.d("UtilSecretary", "secretaryPrivatenumberGet...msg1.msgId="+expiredMessage.getMsgId());
            ChatManager.getInstance().deleteMessageByUser(expiredMessage);
        }
        
        ConversationManager.getInstance().handleMessage(msg);
        ToolsForNotification.showNotification(DTApplication.getInstance(), 180, "", msg);
    }
    
    
    /**
     * Will-expire 533: the old copy is replaced, then the local push gets the days left in the
     * two-week period clamped at 0, so -2 becomes 0.
     */
    public static void secretaryPrivatenumberWillExpire(String phonenumber) {
        TZLog.i("UtilSecretary", "secretaryPrivatenumberWillExpire phoneNumber = " + phonenumber);
        DTMessage msg = createSecretaryMessage(533, phonenumber);
        final DatabaseHelper dbHelper = DatabaseHelper.getInstance();
        // If expired message exists, update it
        DTMessage msgOld = dbHelper.getExpiredMessage(533, phonenumber);
        if (null != msgOld) {
            ChatManager.getInstance().deleteMessageByUser(msgOld);
        }
        ConversationManager.getInstance().handleMessage(msg);
        int nextDays = GaldeRiaNumberManager.getInstance().getNextDaysForTwoWeekByNumber(phonenumber);
        if (nextDays <= 0) {
            nextDays = 0;
        }
        ToolsForNotification.generateLocalPushForPrivateNumWillExpireDays(phonenumber, nextDays);
    }
    
    /**
     * Posts the message parked by createSecretaryForDeductedCredits under key, if there is one,
     * shows it and refreshes the balance. Types 10021, 1048578 and 1048579 also post the granted
     * notice, and 10022, 1048609 and 1048610 the renewal notice, using key as the number. The
     * entry is removed last.
     */
    public static void sendSecretaryForDeductedCredits(String key) {
        TZLog.d("UtilSecretary", "sendSecretaryForDeductedCredits....mapKey="+key);
        DTMessage msg = SecretaryDataMgr.getInstance().getUnsentMsgFormDeductedCreditsSecretaryMap(key);
        if (null != msg) {
            ConversationManager.getInstance().handleMessage(msg);
            ToolsForNotification.showSecretaryDeductedCredits(msg);
            TpClient.getInstance().getMyBalance();
            if (msg.getMsgType() == 10021 
                    || msg.getMsgType() == 1048578
                    || msg.getMsgType() == 1048579) {
                secretaryPrivatenumberGet(key);
            } else if (msg.getMsgType() == 10022
                    || msg.getMsgType() == 1048609
                    || msg.getMsgType() == 1048610) {
                secretaryPrivatenumberRenew(key);
            }
            SecretaryDataMgr.getInstance().removeMsgFromDeductedCreditsSecretaryMap(key);
        }
    }
    
    /**
     * Ignores a null promotion or one without JSON. Otherwise it replaces any stored 1048614
     * notice with the same JSON, posts the new one, and raises a notification with the same
     * promotion text.
     */
    public static void secretaryRemindPromotion(InteTopupPromotion promotion) {
        if(promotion == null){
            return ;
        }
        
        TZLog.i("UtilSecretary", "secretaryRemindPromotion");
        JSONObject jsonObject = promotion.toJSONObject();
        if (jsonObject == null) {
            return ;
        }
        
        DTMessage msg = createSecretaryMessage(1048614, jsonObject.toString());
        final DatabaseHelper dbHelper = DatabaseHelper.getInstance();
        // If expired message exists, update it
        DTMessage msgOld = dbHelper.getExpiredMessage(1048614, jsonObject.toString());
        if (null != msgOld) {
            ChatManager.getInstance().deleteMessageByUser(msgOld);
        }
        
        ConversationManager.getInstance().handleMessage(msg);
        
        String countryName = CountryCodes.getCountryNameForIso(promotion.getIsoCountryCode());
        String carrier = promotion.getCarrier();
        String promo = DTApplication.getInstance().getString(StringIds.inte_topup_secretary_promotion, countryName, carrier);
        ToolsForNotification.generateNotification(DTApplication.getInstance(), promo, msg);
    }

    /**
     * The content is the private number, which SpanEnableVoicemail reads back.
     */
    public static void secretaryToOpenVoicemailForFirstInboundCall(String privateNum, GaldeRiaItemOfMine privateNumberItem){
        TZLog.d("UtilSecretary", "secretaryToOpenVoicemailForFirstInboundCall....privateNum=" + privateNum);
        DTMessage msg = createSecretaryMessage(10002, privateNum);
        ConversationManager.getInstance().handleMessage(msg);
        ToolsForNotification.showVoicemailPush(privateNumberItem);
    }

    /**
     * Joins both numbers with "&" for SpanToBlockForSencondInboundCall to split.
     */
    public static void secretaryToBlockForSencondInboundCall(String privateNum, GaldeRiaItemOfMine privateNumberItem, String callerphone){
        TZLog.d("UtilSecretary", "secretaryToBlockForSencondInboundCall....privateNum" + privateNum);
        DTMessage msg = createSecretaryMessage(10005, privateNum + "&" + callerphone);
        ConversationManager.getInstance().handleMessage(msg);
        ToolsForNotification.showSecretaryBlockSecondInboundCall(privateNumberItem, callerphone);
    }

    /**
     * Link on the send-love and port-out low-balance notices: logs get_balance, requests the
     * balance and opens the watch screen through launchSecretaryWatch.
     */
    public static class SpanCheckBalance extends ClickableSpan {
        private SpanCheckBalance() {

        }

        public void onClick(View view) {
            //get credits
            TZLog.d("UtilSecretary", "check balance...link");
            AnalyticsLogger.getInstance().logEventWithDetails("secretary", "get_balance", null, 0);
            DTActivity activity = DTApplication.getInstance().getDtActivity();
            if (activity == null) {
                return;
            }

            //get latest balance first
            TpClient.getInstance().getMyBalance();
            GaldeRiaHelper.launchSecretaryWatch(activity, -1, null);
        }
    }

    public static class SpanNewTask extends ClickableSpan {
        /**
         * Ad type of the completed offer, used to pick the screen on tap.
         */
        public int adType = 0;

        public SpanNewTask(int type) {
            adType = type;
        }

        public void onClick(View view) {
            TZLog.d("UtilSecretary", "NewTask... ad....link...adType=" + adType);
            AnalyticsLogger.getInstance().logEventWithDetails("secretary", "ad_task", null, 0);
            DTActivity activity = DTApplication.getInstance().getDtActivity();
            if (activity == null) {
                return;
            }

            // The AdTypeChecker test runs before the switch. A type it accepts always opens
            // LorvilorActivity, even if the same number is listed as a case below.
            if (AdTypeChecker.isSupportedAdType(adType)) {
                Intent experienceAdIntent = new Intent(activity, LorvilorActivity.class);
                activity.startActivity(experienceAdIntent);
            } else {
                // Ad types 1, 11, 12 and 15 open the watch screen for that type, and 17 calls
                // showViews on the shared manager. Other types open the generic watch screen
                // tagged secretary_watch_ad.
                switch (adType) {
                    case 11:
                    case 15:
                    case 12:
                    case 1:
                        GaldeRiaHelper.launchSecretaryWatch(activity, adType, null);
                        break;
                    case 17:
                        MediabrixManager.getSharedManager().showViews(activity, true);
                        break;
                    default:
                        GaldeRiaHelper.launchSecretaryWatch(activity, -1, "secretary_watch_ad");
                }
            }
        }
    }


    /**
     * Blocks the caller of a second inbound call. Content without "&" throws inside the try and is
     * only logged; an unowned number, or one whose isExpire is not 0, does nothing.
     */
    public static class SpanToBlockForSencondInboundCall extends ClickableSpan {
        public String content = "";

        public SpanToBlockForSencondInboundCall(String con) {
            content = con;
        }

        @Override
        public void onClick(View view) {
            TZLog.d("UtilSecretary", "SpanToBlockForSencondInboundCall...link" + "...content=" + content);
            DTActivity activity = DTApplication.getInstance().getDtActivity();
            if (activity == null) {
                return;
            }


            try {
                // content is "<private number>&<number to block>"
                String[] contentArray = content.split("&");
                String phoneNumber = contentArray[0];
                String blockPhone = contentArray[1];
                GaldeRiaItemOfMine priItem = GaldeRiaDataManager.getInstance().getItemByPhoneNumber(phoneNumber);
                if (priItem == null || priItem.getIsExpire() != 0) {
                    return;
                }
                Intent intent = GaldeRiaUtil.buildBlockNumberIntent(priItem, blockPhone);
                activity.startActivity(intent);
            } catch (Exception e) {
                TZLog.d("UtilSecretary", "SpanToBlockForSencondInboundCall...link" + "...Exception");
            }

        }
    }

    /**
     * Link on the recording will-expire reminder; opens CallRecordingsActivity.
     */
    public static class SpanRecordingWillExpire extends ClickableSpan {
        private SpanRecordingWillExpire() {

        }

        public void onClick(View view) {
            TZLog.d("UtilSecretary", "SpanRecordingWillExpire....link");
            DTActivity activity = DTApplication.getInstance().getDtActivity();
            if (activity == null) {
                return;
            }

            Intent intent = new Intent(activity, CallRecordingsActivity.class);
            activity.startActivity(intent);
        }
    }

    /**
     * Link on the recording ready and expired notices; logs record_play and opens
     * CallRecordingsActivity.
     */
    public static class SpanCallRecordPlay extends ClickableSpan {
        private SpanCallRecordPlay() {

        }

        public void onClick(View view) {
            TZLog.d("UtilSecretary", "toplay call record....link");
            AnalyticsLogger.getInstance().logEventWithDetails("secretary", "record_play", null, 0);
            DTActivity activity = DTApplication.getInstance().getDtActivity();
            if (activity == null) {
                return;
            }

            Intent intent = new Intent(activity, CallRecordingsActivity.class);
            activity.startActivity(intent);
        }
    }

    /**
     * Only an owned number with isExpire 0 opens its voicemail page, with VoicemailType 1.
     */
    public static class SpanEnableVoicemail extends ClickableSpan {
        public String phoneNumber;

        public SpanEnableVoicemail(String phone) {
            phoneNumber = phone;
        }

        public void onClick(View view) {
            TZLog.d("UtilSecretary", "SpanEnableVoicemail....link");
            AnalyticsLogger.getInstance().logEventWithDetails("secretary", "secretary_enable_voicemail", null, 0);
            DTActivity activity = DTApplication.getInstance().getDtActivity();
            if (activity == null) {
                return;
            }

            GaldeRiaItemOfMine priItem = GaldeRiaDataManager.getInstance().getItemByPhoneNumber(phoneNumber);
            if (priItem == null || priItem.getIsExpire() != 0) {
                return;
            }

            Intent intent = new Intent(activity, GaldeRiaVoiceMailActivity.class);
            intent.putExtra("GaldeRiaItemOfMine", priItem);
            intent.putExtra("VoicemailType", 1);
            activity.startActivity(intent);

        }
    }

    /**
     * For an owned number, the invalid-info, received and expired types first show the ported-out
     * dialog when the number is already ported out. Then an expired number shows the not-allowed
     * dialog; otherwise the port-out form opens, marked reSubmit for 1048634. For a number no
     * longer owned, those three types show the deleted dialog.
     */
    public static class SpanPortoutGuide extends ClickableSpan {
        public String phoneNumber;
        public int messageType;

        public SpanPortoutGuide(String phone, int msgType) {
            phoneNumber = phone;
            messageType = msgType;
        }

        public void onClick(View view) {
            GaldeRiaItemOfMine item = GaldeRiaNumberManager.getInstance().findMineByNumber(phoneNumber);
            if (null != item) {
                DTActivity activity = DTApplication.getInstance().getDtActivity();
                if (messageType == 1048632 || messageType == 1048634 || messageType == 1048633) {
                    if (item.portouted) {
                        DialogUtil.showPortedOutSucceedDialog(activity);
                        return;
                    }
                }

                if (item.getIsExpire() == 1) {
                    String phoneNumberForPort = DtUtil.getFormatedGaldeRiaNumber(phoneNumber);
                    //show port out in expire state dialog
                    DialogUtil.showPortedOutNotAllowedDialog(activity, phoneNumberForPort);
                    return;
                }

                Intent intent = new Intent(activity, ApplyPortoutNumberActivity.class);
                intent.putExtra("GaldeRiaItemOfMine", item);
                if (1048634 == messageType) {
                    intent.putExtra("reSubmit", true);
                }
                activity.startActivity(intent);
            } else {
                DTActivity activity = DTApplication.getInstance().getDtActivity();
                if (messageType == 1048632 || messageType == 1048634 || messageType == 1048633) {
                    String phoneNumberForPort = DtUtil.getFormatedGaldeRiaNumber(phoneNumber);
                    DialogUtil.showPortedOutNumberDeletedDialog(activity, phoneNumberForPort);
                }
            }

        }
    }

    /**
     * Pay type 1 opens the two-week renewal screen; other pay types open the buy screen only when
     * getPayTypeForUi gives a positive UI type.
     */
    public static class SpanGetPrivateNumberWillExpire extends ClickableSpan {
        public String phoneNumber;

        public SpanGetPrivateNumberWillExpire(String phone) {
            phoneNumber = phone;
        }

        public void onClick(View view) {
            AnalyticsLogger.getInstance().logEventWithDetails("secretary", "private_num_will_expire", null, 0);
            DTActivity activity = DTApplication.getInstance().getDtActivity();
            if (activity == null) {
                return;
            }


            GaldeRiaItemOfMine item = GaldeRiaNumberManager.getInstance().findMineByNumber(phoneNumber);
            if (null != item) {
                if (item.getPayType() == 1) {
                    Intent intent = new Intent(activity, RenewFreeTwoWeaksPhoneActivity.class);
                    intent.putExtra("GaldeRiaItemOfMine", item);
                    activity.startActivity(intent);
                } else {
                    int UIType = GaldeRiaUtil.getPayTypeForUi(item.getPayType());
                    if (UIType > 0) {
                        Intent intent = new Intent(DTApplication.getInstance(), GaldeRiaBuyActivity.class);
                        intent.putExtra("GaldeRiaItemOfMine", item);
                        intent.putExtra("TypeUI", UIType);
                        activity.startActivity(intent);
                    }
                }
            }
        }
    }

    /**
     * An owned expired number (isExpire 1) opens the buy screen with the UI type for its pay type,
     * and an owned number that is not expired does nothing. An unknown number opens the get-number
     * screen.
     */
    public static class SpanPrivateNumberExpired extends ClickableSpan {
        public String phoneNumber;

        public SpanPrivateNumberExpired(String phone) {
            phoneNumber = phone;
        }

        public void onClick(View view) {
            AnalyticsLogger.getInstance().logEventWithDetails("secretary", "private_num_expired", null, 0);
            DTActivity activity = DTApplication.getInstance().getDtActivity();
            if (activity == null) {
                return;
            }

            GaldeRiaItemOfMine item = GaldeRiaNumberManager.getInstance().findMineByNumber(phoneNumber);
            TZLog.d("UtilSecretary", "item:" + item);
            if (null != item) {
                Intent intent = new Intent(activity, GaldeRiaBuyActivity.class);
                TZLog.i("UtilSecretary", "SpanPrivateNumberExpired...click...payType=" + item.getPayType() + "; phoneNumber=" + phoneNumber);
                if (item.getIsExpire() == 1) {
                    int UIType = GaldeRiaUtil.getUiTypeForExpired(item.getPayType());
                    intent.putExtra("GaldeRiaItemOfMine", item);
                    intent.putExtra("TypeUI", UIType);
                    activity.startActivity(intent);
                }
            } else {
                Intent intent = new Intent(activity, GaldeRiaGetActivity.class);
                activity.startActivity(intent);
            }
        }
    }


    /**
     * Pay type 1 opens the two-week renewal screen and other pay types open the conditions screen;
     * an unknown number does nothing.
     */
    public static class SpanConditionOfPrivateNumber extends ClickableSpan {
        public String phonenumber;

        public SpanConditionOfPrivateNumber(String number) {
            phonenumber = number;
        }

        public void onClick(View view) {
            AnalyticsLogger.getInstance().logEventWithDetails("secretary", "private_num_condition", null, 0);
            DTActivity activity = DTApplication.getInstance().getDtActivity();
            if (activity == null) {
                return;
            }

            GaldeRiaItemOfMine item = GaldeRiaNumberManager.getInstance().findMineByNumber(phonenumber);
            if (null != item) {
                if (item.getPayType() == 1) {
                    Intent intent = new Intent(activity, RenewFreeTwoWeaksPhoneActivity.class);
                    intent.putExtra("GaldeRiaItemOfMine", item);
                    activity.startActivity(intent);
                } else {
                    GaldeRiaConditionsActivity.startWithPhoneItem(activity, item);
                }
            }
        }
    }

    //call enable for china
    public static class SpanCallEnableChina extends ClickableSpan {

        /**
         * Private so only this class creates the span.
         */
        private SpanCallEnableChina() {

        }

        @Override
        public void onClick(View view) {
            DialogUtil.showCallerIdChinaDialog(DTApplication.getInstance().getDtActivity());
        }
    }

    /**
     * the span for an expired private number
     *
     */
    public static class CAPrivateNumberExpiredSpan extends ClickableSpan {
        public String phoneNumber;

        public CAPrivateNumberExpiredSpan(String phone) {
            phoneNumber = phone;
        }

        public void onClick(View view) {
            DTActivity activity = DTApplication.getInstance().getDtActivity();
            Intent intent = new Intent(activity, GaldeRiaChooseActivity.class);
            // applyPhoneType 2 is the same value case 534 checks before choosing this span.
            intent.putExtra("applyPhoneType", 2);
            activity.startActivity(intent);
        }
    }

    /**
     * the span for an expired UK private number
     *
     */
    public static class SpanUKPrivateNumberExpired extends ClickableSpan {
        public String phoneNumber;

        public SpanUKPrivateNumberExpired(String phone) {
            phoneNumber = phone;
        }

        public void onClick(View view) {
            ApplyUKGaldeRiaActivity.launch(DTApplication.getInstance().getDtActivity(), 3);
        }
    }


    /**
     * Link on the porting notices (317 to 321, 324, 10100), built with the number and the message
     * type that the tap switches on.
     */
    public static class SpanForgGoogleVoice extends ClickableSpan {
        public String phoneNumber;
        public int msgType;

        public SpanForgGoogleVoice(String phone, int mType) {
            phoneNumber = phone;
            msgType = mType;
        }

        public void onClick(View view) {
            DTActivity activity = DTApplication.getInstance().getDtActivity();
            if (activity == null) {
                return;
            }


            GaldeRiaItemOfMine item = GaldeRiaNumberManager.getInstance().findMineByNumber(phoneNumber);

            if (null != item) {
                // The message type picks the action, and each case applies its own checks. Types
                // 319 to 321 open the transfer page with its condition page whatever the number's
                // expiry or suspend state. The other cases first stop on an expired number. An
                // unknown type does nothing, and so does a number not found in
                // GaldeRiaNumberManager.
                switch (msgType) {
                    case 319:
                    case 320:
                    case 321: {
                        Intent intent = new Intent(activity, TransferGVNumberActivity.class);
                        intent.putExtra("initConditionPage", true);
                        activity.startActivity(intent);
                    }
                    break;
                    case 318:
                    case 10100: {
                        if (item.getIsExpire() == 1) {
                            return;
                        }

                        if (item.isSuspendFlag()) {
                            return;
                        }

                        // Port status 0 or 2 opens the state screen; any other status does
                        // nothing.
                        if (item.getPortStatus() == 2 || item.getPortStatus() == 0)
                        {
                            Intent intent = new Intent(activity, TransferGVNumberStateActivity.class);
                            intent.putExtra("GaldeRiaItemOfMine", item);
                            activity.startActivity(intent);
                            return;
                        }
                    }
                    break;
                    case 324: {
                        TZLog.d("UtilSecretary", "isSuspend:" + item.isSuspendFlag() + "; isExpire:" + item.getIsExpire());
                        if (item.getIsExpire() == 1) {
                            return;
                        }

                        // A suspended number shows the reactivate dialog; otherwise the tap does
                        // nothing.
                        if (item.isSuspendFlag()) {
                            GaldeRiaNumberManager.getInstance().showGvSuspendedReactivateDialog();
                            return;
                        }
                    }
                    break;
                    case 317: {
                        if (item.getIsExpire() == 1) {
                            return;
                        }

                        if (item.isSuspendFlag()) {
                            return;
                        }

                        // Only port status 1 opens the settings screen.
                        if (item.getPortStatus() == 1)
                        {
                            Intent intent = new Intent(activity, GaldeRiaSettingActivity.class);
                            intent.putExtra("GaldeRiaItemOfMine", item);
                            activity.startActivity(intent);
                            return;
                        }
                    }
                    break;
                    default:
                        break;
                }
            } else {
                TZLog.i("UtilSecretary", "item is null");
            }
        }
    }


    /**
     * Link on the watch-video notices; logs watch_vedio and opens the watch screen tagged
     * secretary_watch_vedio.
     */
    public static class SpanWatchVedio extends ClickableSpan {
        private SpanWatchVedio() {
        }

        public void onClick(View view) {
            TZLog.d("UtilSecretary", "WatchVedioSpan....link");
            AnalyticsLogger.getInstance().logEventWithDetails("secretary", "watch_vedio", null, 0);
            DTActivity activity = DTApplication.getInstance().getDtActivity();
            if (activity == null) {
                return;
            }
            GaldeRiaHelper.launchSecretaryWatch(activity, -1, "secretary_watch_vedio");
        }
    }


    /**
     * go to the voicemail page of the number.
     */
    public static class RenewSpannVociemail extends ClickableSpan {

        public String _phonenumber;

        public RenewSpannVociemail(String numb) {
            _phonenumber = numb;
        }

        @Override
        public void onClick(View view) {
            // The number must be owned and not expired; this is checked before looking for an
            // activity.
            GaldeRiaItemOfMine priItem = GaldeRiaDataManager.getInstance().getItemByPhoneNumber(_phonenumber);
            if (priItem == null || priItem.getIsExpire() != 0) {
                return;
            }

            DTActivity activity = DTApplication.getInstance().getDtActivity();
            if (activity == null) {
                return;
            }

            Intent intent = new Intent(activity, GaldeRiaVoiceMailActivity.class);
            intent.putExtra("GaldeRiaItemOfMine", priItem);
            intent.putExtra("VoicemailType", 1);
            activity.startActivity(intent);
        }
    }


    /**
     * order international plan
     */
    public static class SpanOrderInternationalPlan extends ClickableSpan {
        private SpanOrderInternationalPlan() {
        }

        public void onClick(View view) {
            DTApplication.getInstance().getDtActivity();
        }
    }
    /**
     * pick number for plan
     */
    public static class SpanPickNumberForPlan extends ClickableSpan {
        public String phoneNumber;
        public SpanPickNumberForPlan(String phone) {
            phoneNumber = phone;
        }

        public void onClick(View view) {
            // PlanDao is given a new item holding only the number, and only plan status 4 opens
            // the plan screen.
            GaldeRiaItemOfMine privateNumber = new GaldeRiaItemOfMine();
            privateNumber.phoneNumber = phoneNumber;
            PhoneNumberPlan plan = PlanDao.getPlanForPhoneNumber(privateNumber);
            if (plan != null) {
                if (plan.getStatus() == 4) {
                    PhonePlanManager.openPlanActivity(DTApplication.getInstance().getDtActivity(), plan);
                }
            }
        }
    }


    /**
     * choose plan for number
     */
    public static class SpanChoosePlanForNumber extends ClickableSpan {
        public String phoneNumber;
        public SpanChoosePlanForNumber(String phone) {
            phoneNumber = phone;
        }

        public void onClick(View view) {
            // Unlike SpanPickNumberForPlan, the number must be owned. Any plan type except 2 opens
            // the number's page, and no plan means no action.
            GaldeRiaItemOfMine privateNumber = GaldeRiaDataManager.getInstance().findItemByPhoneNumber(phoneNumber);
            if (privateNumber == null) {
                return;
            }

            PhoneNumberPlan plan = PlanDao.getPlanForPhoneNumber(privateNumber);
            if (plan != null) {
                if (plan.getType() != 2) {
                    GaldeRiaHelper.openGaldeRiaFromMine(DTApplication.getInstance().getDtActivity(), privateNumber);
                }
            }
        }
    }
}
