package me.elrania.app.im.secretary;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Toast;

import app.activation.ActivationUtil;
import app.analytics.AnalyticsLogger;
import app.billing3.InteTopupManager;
import app.conversation.ConversationManager;
import app.core.AccountManager;
import app.core.BossPushManager;
import app.core.ChatManager;
import app.core.ContactDataMgr;
import app.galderia.GaldeRiaNumberManager;
import app.resources.StringIds;
import app.settings.AppConstants;
import app.telos.galderia.GaldeRiaHelper;
import app.util.CallRatesUtil;
import app.util.ConferenceStore;
import app.util.CountryCodes;
import app.util.DateFormatUtil;
import app.util.DialogUtil;
import app.util.NameUtil;
import app.util.TimeUtils;
import app.util.UrlConfig;
import java.util.Date;
import me.elrania.app.im.activity.ConferenceDetailActivity;
import me.elrania.app.im.activity.ConferenceRemindListActivity;
import me.elrania.app.im.activity.DTActivity;
import me.elrania.app.im.activity.InteTopupSendMoneyActivity;
import me.elrania.app.im.activity.MoreMyAccountActivity;
import me.elrania.app.im.activity.SMSChargeTipActivity;
import me.elrania.app.im.activity.WebViewActivity;
import me.elrania.app.im.datatype.InteTopupChargeModel;
import me.elrania.app.im.datatype.conference.Conference;
import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.intetopup.InteTopupPromotion;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.DtUtil;
import me.syvovik.app.im.datatype.DTCreditBonus;
import me.elrania.app.im.datatype.GaldeRiaItemOfMine;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns secretary messages into display text, mostly a String or a SpannableString with one
 * clickable link. The nested spans below are the link targets those texts use.
 */
public class UtilSecretary {

    /**
     * Opens an in-app web page when its link text is tapped. The title and address are fixed when
     * the span is built.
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
            // The foreground activity is looked up at tap time, not when the span is built, so a
            // span kept in a list starts from whatever screen is current. If there is no activity,
            // the tap does nothing.
            DTActivity activity = DTApplication.getInstance().getDtActivity();
            if (activity != null) {
                Intent intent = new Intent(activity, WebViewActivity.class);
                // SpanExpireCredit uses the same "title_text" and "URL" keys through a Bundle, so
                // both spans pass the page the same way.
                intent.putExtra("title_text", webTitle);
                intent.putExtra("URL", webUrl);
                activity.startActivity(intent);
            }
        }
    }

    /**
     * Link that starts the top-up flow. The private constructor means only UtilSecretary creates
     * it; case 2304 uses it.
     */
    public static class TopUpSpan extends ClickableSpan {
        private TopUpSpan() {
        }

        @Override
        public void onClick(View widget) {
            DTActivity activity = DTApplication.getInstance().getDtActivity();
            if (activity != null) {
                GaldeRiaHelper.startTopUp(activity, -1, null);
            }
        }
    }

    /**
     * Carries one promotion into the send-money screen under the "pushedProm" extra. Used by the
     * promotion texts in 1048613 and 1048614.
     */
    public static class SpanCheckOutProm extends ClickableSpan {
        public InteTopupPromotion prom;

        public SpanCheckOutProm(InteTopupPromotion prom) {
            this.prom = prom;
        }

        @Override
        public void onClick(View widget) {
            DTActivity activity = DTApplication.getInstance().getDtActivity();
            if (activity == null) {
                return;
            }
            // If checkNetworkUnavailable reports true, the click ends here and no screen opens.
            // This is the only span that checks the network first.
            if (DialogUtil.checkNetworkUnavailable(activity)) {
                return;
            }
            Intent intent = new Intent(activity, InteTopupSendMoneyActivity.class);
            intent.putExtra("pushedProm", prom);
            activity.startActivity(intent);
        }
    }

    /**
     * Opens the send-money screen for one charge under the "chargeModel" extra. Both the completed
     * (1048611) and failed (1048612) recharge texts use it.
     */
    public static class SpanChargeDetail extends ClickableSpan {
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

    /**
     * Opens the credits-expiry page. The constructor takes the title first and the address second;
     * 1048628 passes the link text as the title.
     */
    public static class SpanExpireCredit extends ClickableSpan {
        public String title;
        public String url;

        public SpanExpireCredit(String title, String url) {
            this.title = title;
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            Bundle bundle = new Bundle();
            bundle.putString("title_text", title);
            bundle.putString("URL", url);
            Intent intent = new Intent(DTApplication.getInstance().getDtActivity(), WebViewActivity.class);
            intent.putExtras(bundle);
            DTApplication.getInstance().getDtActivity().startActivity(intent);
        }
    }

    /**
     * Opens the read-receipt list for a conference. The conference is re-read from ConferenceStore
     * when the link is tapped, not when the message was built.
     */
    public static class SpanConferenceRemind extends ClickableSpan {
        public String conferenceId;

        public SpanConferenceRemind(String conferenceId) {
            this.conferenceId = conferenceId;
        }

        @Override
        public void onClick(View widget) {
            // The stored JSON is parsed again on every tap, so a conference whose state changed
            // after the message arrived is caught here.
            String conferenceJson = ConferenceStore.getConferenceJson(conferenceId);
            Conference conference = new Conference();
            conference.parseJson(conferenceJson);
            // Status 4 is handled as a conference that no longer exists. The user gets the
            // not-exist toast and no screen opens.
            if (conference.status == 4) {
                Toast.makeText(DTApplication.getInstance().getDtActivity(),
                        DTApplication.getInstance().getDtActivity().getString(StringIds.conference_call_not_exist),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(DTApplication.getInstance().getDtActivity(), ConferenceRemindListActivity.class);
            intent.putExtra("conference_id", conferenceId);
            DTApplication.getInstance().getDtActivity().startActivity(intent);
        }
    }

    /**
     * Same status check as SpanConferenceRemind, but opens the detail screen. All the conference
     * notice types from 1048615 to 1048624 use it.
     */
    public static class SpanConferenceDetail extends ClickableSpan {
        public String conferenceId;

        public SpanConferenceDetail(String conferenceId) {
            this.conferenceId = conferenceId;
        }

        @Override
        public void onClick(View widget) {
            String conferenceJson = ConferenceStore.getConferenceJson(conferenceId);
            Conference conference = new Conference();
            conference.parseJson(conferenceJson);
            if (conference.status == 4) {
                Toast.makeText(DTApplication.getInstance().getDtActivity(),
                        DTApplication.getInstance().getDtActivity().getString(StringIds.conference_call_not_exist),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(DTApplication.getInstance().getDtActivity(), ConferenceDetailActivity.class);
            intent.putExtra("conference_id", conferenceId);
            // The extra key contains a space ("need refresh"); whoever reads it must use the same
            // string exactly.
            intent.putExtra("need refresh", true);
            DTApplication.getInstance().getDtActivity().startActivity(intent);
        }
    }

    /**
     * Link to the credits screen. The private constructor means only this class creates it; the UK
     * keep-active, low-balance, renew and reward-number texts use it.
     */
    public static class SpanGetCredits extends ClickableSpan {
        private SpanGetCredits() {
        }

        @Override
        public void onClick(View widget) {
            TZLog.d("UtilSecretary", "get credits...link");
            // The analytics event is logged before the activity check, so it is recorded even when
            // no screen can open. SpanPurchaseBalance logs the same "get_balance" event, so the
            // two links are not told apart in analytics.
            AnalyticsLogger.getInstance().logEvent("secretary", "get_balance", null, 0L);
            DTActivity activity = DTApplication.getInstance().getDtActivity();
            if (activity == null) {
                return;
            }
            // The balance request is only sent when there is an activity to open the credits
            // screen from.
            TpClient.getInstance().getMyBalance();
            GaldeRiaHelper.startGetCredits(activity);
        }
    }

    /**
     * Link to the purchase-credits screen. The gift text (14) and the new-credits text (531) use
     * it.
     */
    public static class SpanPurchaseBalance extends ClickableSpan {
        private SpanPurchaseBalance() {
        }

        @Override
        public void onClick(View widget) {
            TZLog.d("UtilSecretary", "purchase balance...link");
            AnalyticsLogger.getInstance().logEvent("secretary", "get_balance", null, 0L);
            DTActivity activity = DTApplication.getInstance().getDtActivity();
            if (activity == null) {
                return;
            }
            TpClient.getInstance().getMyBalance();
            GaldeRiaHelper.startPurchaseCredits(activity, null, 0, null, null);
        }
    }

    // Builds the text shown for a secretary message; where the message has a link, the text is clickable.
    public static Object getConversationContent(DTMessage msg) {
        // The result is a String or a SpannableString for almost every type. The delegated types
        // (BossPushManager, the offer helpers, the level and balance helpers) return whatever
        // those helpers build. Types not listed, and cases whose payload fails to parse or lacks a
        // required field, return the empty string.
        TZLog.i("UtilSecretary", "getConversationContent :msgtype=" + msg.getMsgType());
        // A case that bails out leaves this empty string as the result, not null.
        Object content = "";
        // Most cases decode the message content into webMsgInfo first. Its content, title and meta
        // fields carry the per-type payload.
        WebMessageInfo webMsgInfo = null;
        switch (msg.getMsgType()) {
            case 1811:
            case 1813:
            case 1814:
                // These three types are formatted entirely by BossPushManager; this method does
                // not read their content.
                content = BossPushManager.getInstance().getMessageDisplay(msg);
                break;

            // Gift messages. If the content is null, the empty string is returned.
            case 14: {
                String giftContent = msg.getContent();
                if (giftContent == null) {
                    break;
                }
                String giftText = "";
                // Sent and received gifts use different resource texts with different argument
                // order. The sent text takes the amount then the receiver; the received text takes
                // the sender then the amount.
                if (msg.isSentMsg(AccountManager.getInstance().getUserId(), AccountManager.getInstance().getElraniaId())) {
                    String conversationUserId = msg.getConversationUserId();
                    // In the conversation with user id "10000" the content is JSON carrying
                    // "credit" and "receiverId". In any other conversation the content is the
                    // amount itself and the receiver is the conversation user.
                    if (conversationUserId.equals("10000")) {
                        try {
                            JSONObject giftJson = new JSONObject(giftContent);
                            String credit = giftJson.optString("credit");
                            String receiverName = NameUtil.getNameByUserId(Long.parseLong(giftJson.optString("receiverId")));
                            giftText = DTApplication.getInstance().getResources()
                                    .getString(StringIds.more_gift_chat_message_send, credit, receiverName);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        String receiverName = NameUtil.getNameByUserId(Long.parseLong(conversationUserId));
                        giftText = DTApplication.getInstance().getResources()
                                .getString(StringIds.more_gift_chat_message_send, giftContent, receiverName);
                    }
                } else {
                    String senderName = NameUtil.getNameByUserId(Long.parseLong(msg.getSenderId()));
                    giftText = DTApplication.getInstance().getResources()
                            .getString(StringIds.more_gift_chat_message_push, senderName, giftContent);
                }
                String giftLink = DTApplication.getInstance().getString(StringIds.more_gift_chat_message_send_link);
                // Gift text uses the emoji-aware builder, unlike most cases, which use
                // getNormalSpannableString.
                SpannableString giftSpannable = getEmojSpannableString(new SpanPurchaseBalance(), giftText, giftLink);
                // If no span can be built, the plain text is shown without a link. This fallback
                // repeats in most cases below.
                if (giftSpannable != null) {
                    content = giftSpannable;
                } else {
                    content = giftText;
                }
                break;
            }

            // Shows the web message body. A null or empty body falls back to the message title.
            case 199: {
                webMsgInfo = decodeWebOfflineMsg(msg.getContent());
                if (webMsgInfo != null) {
                    String msgContent = webMsgInfo.getMsgContent();
                    content = msgContent == null || msgContent.isEmpty() ? webMsgInfo.getMsgTitle() : msgContent;
                }
                break;
            }

            case 315: {
                webMsgInfo = decodeWebOfflineMsg(msg.getContent());
                if (webMsgInfo != null) {
                    // Credits expired: the credit amount comes from the meta of the decoded
                    // message.
                    CompleteOfferData completeData = getCompleteOfferData(decodeWebOfflineMsg(msg.getContent()).getMsgMeta());
                    String creditsStr;
                    try {
                        // Credits are shown with one decimal in the app locale. For example, "12"
                        // becomes "12.0" and "7.04" becomes "7.0".
                        float credits = Float.parseFloat(completeData.getCredits());
                        creditsStr = String.format(DateFormatUtil.getAppLocale(), "%.1f", credits);
                    } catch (NumberFormatException e) {
                        TZLog.i("UtilSecretary", "DTMESSAGE_TYPE.MSG_TYPE_CREDITS_EXPIRED parse credits error:"
                                + completeData.getCredits());
                        creditsStr = completeData.getCredits();
                    }
                    content = DTApplication.getInstance().getString(StringIds.notification_credit_expired, creditsStr);
                }
                break;
            }

            // Number reactivation: the title carries the phone number and the body is a JSON array
            // whose element 1 is the reactive date.
            case 324: {
                webMsgInfo = decodeWebOfflineMsg(msg.getContent());
                if (webMsgInfo != null) {
                    String msgContent = webMsgInfo.getMsgContent();
                    String phoneNumber = webMsgInfo.getMsgTitle();
                    String reactiveDate = null;
                    try {
                        // Any failure here leaves reactiveDate null and the message empty,
                        // including a body that is not an array or has fewer than two elements.
                        reactiveDate = new JSONArray(msgContent).getString(1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (phoneNumber != null && reactiveDate != null) {
                        String reactiveText = DTApplication.getInstance().getString(StringIds.porting_gv_secretary_msg_reactive,
                                DtUtil.getFormatedGaldeRiaNumber(phoneNumber), reactiveDate);
                        String reactiveLink = DTApplication.getInstance().getString(StringIds.porting_gv_secretary_msg_reactive_link);
                        // The span gets the raw number and the message type; the text shows the
                        // formatted number.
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

            case 528: {
                // Types 528 and 530 both link to SpanCallRecordPlay; 529 is plain text with no
                // link.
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

            case 529: {
                String voiceDelivery = DTApplication.getInstance().getString(StringIds.secretary_record_delivery);
                content = voiceDelivery;
                break;
            }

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

            // New credits arrived: the amount and the expiry day count come from the meta of the
            // decoded message.
            case 531: {
                webMsgInfo = decodeWebOfflineMsg(msg.getContent());
                if (webMsgInfo != null) {
                    CompleteOfferData completeData = getCompleteOfferData(webMsgInfo.getMsgMeta());
                    String creditsStr;
                    // getEx is a day count; -1 is the never-expire value checked below.
                    int expiredDays = completeData.getEx();
                    try {
                        float credits = Float.parseFloat(completeData.getCredits());
                        creditsStr = String.format(DateFormatUtil.getAppLocale(), "%.1f", credits);
                    } catch (Throwable e) {
                        TZLog.i("UtilSecretary", "DTMESSAGE_TYPE.MSG_TYPE_NEW_CREDITS_ARRIVED_NOTIFY parse credits error:"
                                + completeData.getCredits());
                        creditsStr = completeData.getCredits();
                    }

                    String newCreditTip;
                    if (expiredDays == -1) {    // Expired days == -1 means the credits never expire
                        newCreditTip = DTApplication.getInstance().getString(StringIds.notification_new_credit_arrived_forever, creditsStr);
                    } else {
                        // Days become whole months by integer division by 30. For example, 90
                        // gives 3, 45 gives 1, and anything under 30 gives 0.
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

            // Offer notices. The credits string is reformatted to one decimal when it parses;
            // otherwise the raw string is shown and credits stays 0.
            case 532:
            case 2001: {
                CompleteOfferData completeData = getCompleteOfferDataOfMessage(msg);
                if (completeData != null) {
                    int adType = completeData.getAdType();
                    String creditsStr = completeData.getCredits();
                    // Because credits stays 0 on a parse failure, an ad type 6 message with
                    // unreadable credits takes the watch-video branch, since 0 is under 5.
                    float credits = 0.0F;
                    try {
                        credits = Float.parseFloat(creditsStr);
                        creditsStr = String.format(DateFormatUtil.getAppLocale(), "%.1f", credits);
                    } catch (NumberFormatException e) {
                    }
                    // These ad types, and type 6 under 5 credits, get the watch-video text
                    if (adType == 4 || adType == 3 || adType == 7 || (adType == 6 && credits < 5.0F)
                            || adType == 24 || adType == 31 || adType == 32 || adType == 33 || adType == 36) {
                        String showIconString = DTApplication.getInstance().getString(StringIds.secretary_watch_vedio, creditsStr);
                        String showMe = DTApplication.getInstance().getString(StringIds.secretary_watch_vedio_link);
                        // Watch-video types link to SpanWatchVedio with no ad type attached.
                        SpannableString spannableString = getEmojSpannableString(new SpanWatchVedio(), showIconString, showMe);
                        if (spannableString != null) {
                            content = spannableString;
                        } else {
                            content = showIconString;
                        }
                    } else {
                        String showIconString = DTApplication.getInstance().getString(StringIds.secretary_watch_ad, creditsStr);
                        String showMe = DTApplication.getInstance().getString(StringIds.secretary_watch_ad_link);
                        // Every ad type not listed above ends here, and its type is handed to
                        // SpanNewTask.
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

            // Number will expire: the content is the bare number. The text depends on the pay type
            // of the user's matching number; pay types other than 1, 3, 5 and 6 leave the message
            // empty.
            case 533: {
                String phoneNumber = msg.getContent();
                String displayPhone = DtUtil.getFormatedGaldeRiaNumber(phoneNumber);
                GaldeRiaItemOfMine currentNumber = GaldeRiaNumberManager.getInstance().getMineByNumber(phoneNumber);
                if (currentNumber != null) {
                    if (currentNumber.getPayType() == 1) {
                        int remainDays = GaldeRiaNumberManager.getInstance().getExpireDaysByNumber(phoneNumber);
                        // Only pay type 1 clamps the count, so a negative day count is shown as 0
                        // days. Types 3, 5 and 6 pass getExpireDays through unchanged.
                        if (remainDays <= 0) {
                            remainDays = 0;
                        }
                        String willExpireText = DTApplication.getInstance().getString(StringIds.private_num_will_expire, displayPhone,
                                GaldeRiaNumberManager.getInstance().formatDaysText(remainDays));
                        String willExpireLink = DTApplication.getInstance().getString(StringIds.private_num_will_expire_link);
                        // Only pay type 1 gets a link; types 3, 5 and 6 are plain text.
                        SpannableString spannable = getNormalSpannableString(new SpanGetPrivateNumberWillExpire(msg.getContent()),
                                willExpireText, willExpireLink);
                        if (spannable != null) {
                            content = spannable;
                        } else {
                            content = willExpireText;
                        }
                    } else if (currentNumber.getPayType() == 3) {
                        int remainDays = GaldeRiaNumberManager.getInstance().getExpireDays(currentNumber);
                        content = DTApplication.getInstance().getString(StringIds.private_num_free_one_month_will_expire, displayPhone,
                                GaldeRiaNumberManager.getInstance().formatDaysText(remainDays));
                    } else if (currentNumber.getPayType() == 5 || currentNumber.getPayType() == 6) {
                        int remainDays = GaldeRiaNumberManager.getInstance().getExpireDays(currentNumber);
                        // The order price fills two placeholders in the text.
                        int orderPrice = currentNumber.getOrderPrice();
                        content = DTApplication.getInstance().getString(StringIds.private_phone_specific_will_expire, displayPhone,
                                GaldeRiaNumberManager.getInstance().formatDaysText(remainDays), orderPrice, orderPrice);
                    }
                } else {
                    // If the number is no longer among the user's numbers, rendering deletes the
                    // stored 533 message for that number, and this call still returns the empty
                    // string. Showing this message therefore changes the message store.
                    DTMessage willExpireMessage = ConversationManager.getInstance().findMessage(533, phoneNumber);
                    if (willExpireMessage != null) {
                        ChatManager.getInstance().deleteMessage(willExpireMessage);
                    }
                }
                break;
            }

            // Number expired: the body of the decoded message is the raw number.
            case 534: {
                webMsgInfo = decodeWebOfflineMsg(msg.getContent());
                if (webMsgInfo != null) {
                    String msgContent = webMsgInfo.getMsgContent();
                    String displayPhone = DtUtil.getFormatedGaldeRiaNumber(msgContent);
                    GaldeRiaItemOfMine currentNumber = GaldeRiaNumberManager.getInstance().getMineByNumber(msgContent);
                    // 44 is the default kept when the number is unknown. Only a number found among
                    // the user's numbers can set countryId to 2.
                    int countryId = 44;
                    boolean isOversea;

                    if (currentNumber != null) {
                        // For a known number, the phone type of its package decides. Types 2 and 3
                        // get the get-a-new-number text; every other type gets the overseas
                        // expired text.
                        countryId = GaldeRiaNumberManager.getInstance()
                                .getPhoneTypeForPackageId(currentNumber.getPackageServiceId());
                        if (countryId == 2 || countryId == 3) {
                            isOversea = false;
                        } else {
                            isOversea = true;
                        }
                    } else {
                        // For an unknown number, the prefix of the raw content decides. "44" gets
                        // the get-a-new-number text; "32", "34", "46", "7" and "31" get the
                        // overseas text; any other prefix also gets the get-a-new-number text.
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
                    if (isOversea) {
                        expireText = DTApplication.getInstance().getString(StringIds.private_num_expire, displayPhone);
                        String currentHeadClickIdentity = DTApplication.getInstance().getString(StringIds.private_num_expire_link);
                        spannableContent = getNormalSpannableString(new SpanPrivateNumberExpired(msgContent), expireText, currentHeadClickIdentity);
                    } else {
                        expireText = DTApplication.getInstance().getString(StringIds.private_num_expire_get_new_now, displayPhone);
                        String currentHeadClickIdentity = DTApplication.getInstance().getString(StringIds.private_num_expire_get_new_now_link);
                        // Only countryId 2 uses the CA span. Type 3, the default 44 and every
                        // unknown number use the UK span.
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

            // Number granted: the body is the number. The span keeps it raw while the text shows
            // it formatted.
            case 535: {
                webMsgInfo = decodeWebOfflineMsg(msg.getContent());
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

            // Private phone notice: the body is JSON.
            case 537: {
                webMsgInfo = decodeWebOfflineMsg(msg.getContent());
                if (webMsgInfo != null) {
                    String msgContent = webMsgInfo.getMsgContent();
                    TZLog.d("UtilSecretary", "MSG_TYPE_GET_PRIVATE_PHONE_NOTIFY " + msgContent);
                    try {
                        JSONObject wholeObject = new JSONObject(msgContent);
                        // The JSON holds "schemaType" and a "body" string that is itself JSON.
                        // Only schemaType 1 produces content; other values leave the empty string.
                        int showType = wholeObject.getInt("schemaType");
                        String type1Str = wholeObject.getString("body");
                        JSONObject bodyObject = new JSONObject(type1Str);
                        if (showType == 1) {
                            String display = bodyObject.getString("display");
                            // The plain fallback has the <inapplink> markers removed, while
                            // getSpannableString gets the text with the markers still in. So the
                            // span builder sees the markers and the fallback does not.
                            content = display.replaceAll("<inapplink>", "").replaceAll("</inapplink>", "");
                            SpannableString spannableString = getSpannableString(new SpanWatchVedio(), display);
                            if (spannableString != null) {
                                content = spannableString;
                            }
                        }
                    } catch (JSONException e) {
                        // Both catch blocks only log; the message then stays empty or keeps the
                        // stripped text if it was already set.
                        TZLog.e("UtilSecretary", l.a.a.a.h.a.g(e));
                    } catch (Exception e) {
                        TZLog.e("UtilSecretary", l.a.a.a.h.a.g(e));
                    }
                }
                break;
            }

            case 538: {
                webMsgInfo = decodeWebOfflineMsg(msg.getContent());
                if (webMsgInfo != null) {
                    content = DTApplication.getInstance().getString(StringIds.secretary_voicemail_renew_success,
                            DtUtil.getFormatedGaldeRiaNumber(webMsgInfo.getMsgContent()));
                }
                break;
            }

            // Voicemail renewal failed: a null body shows nothing. The span gets the raw number.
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

            // Credits from sending love: the same meta layout as 531.
            case 540: {
                webMsgInfo = decodeWebOfflineMsg(msg.getContent());
                if (webMsgInfo != null) {
                    CompleteOfferData completeData = getCompleteOfferData(webMsgInfo.getMsgMeta());
                    String creditsStr;
                    int expiredDays = completeData.getEx();
                    try {
                        float credits = Float.parseFloat(completeData.getCredits());
                        creditsStr = String.format(DateFormatUtil.getAppLocale(), "%.1f", credits);
                    } catch (NumberFormatException e) {
                        TZLog.i("UtilSecretary", "DTMESSAGE_TYPE.MSG_TYPE_NEW_CREDITS_ARRIVED_NOTIFY parse credits error:"
                                + completeData.getCredits());
                        creditsStr = completeData.getCredits();
                    }

                    String loveText = "";
                    // Only credits that never expire (-1) set the send-love text.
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

            case 595:
                // The three offer types are built entirely by their helper methods from the
                // message.
                content = getNewDownloadAppOfferContent(msg);
                break;

            case 596:
                content = getNewOtherOfferContent(msg);
                break;

            case 597:
                content = getLocalNewOfferContent(msg);
                break;

            case 2301:
                // The level is read from the raw content by getLevel for both upgrade and loss.
                content = createReceivedUserLevelUpgradeContent(getLevel(msg.getContent()));
                break;

            case 2302:
                content = createReceivedUserLevelLostContent(getLevel(msg.getContent()));
                break;

            case 2303: {
                webMsgInfo = decodeWebOfflineMsg(msg.getContent());
                content = DTApplication.getInstance().getString(StringIds.renew_unlimited_text_plan_success, webMsgInfo.getMsgTitle());
                break;
            }

            case 2304: {
                webMsgInfo = decodeWebOfflineMsg(msg.getContent());
                String renewFailedText = DTApplication.getInstance().getString(StringIds.renew_unlimited_text_plan_failed,
                        webMsgInfo.getMsgTitle());
                SpannableString renewFailedSpannable = getSpannableString(new TopUpSpan(), renewFailedText);
                // The plain text with the markers removed is set first and replaced only if a span
                // was built. 10007 and 10009 follow the same order.
                content = renewFailedText.replaceAll("<inapplink>", "").replaceAll("</inapplink>", "");
                if (renewFailedSpannable != null) {
                    content = renewFailedSpannable;
                }
                break;
            }

            // Conference read receipts: the body is JSON naming the conference and the reader.
            // 2511 names the reader by phone number, 2512 by email and 2513 by user id.
            case 2511:
            case 2512:
            case 2513: {
                webMsgInfo = decodeWebOfflineMsg(msg.getContent());
                try {
                    JSONObject remindJson = new JSONObject(webMsgInfo.getMsgContent());
                    String confName = remindJson.optString("confName");
                    String conferenceId = remindJson.optString("conferenceId");
                    String readerName;
                    if (msg.getMsgType() == 2511) {
                        readerName = remindJson.optString("phoneNumber");
                        // A contact match replaces the raw phone number or email with the
                        // contact's display name; otherwise the raw value is shown.
                        ContactListItemModel contact = ContactDataMgr.getInstance().findContactByPhoneNumber(readerName);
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
                        ContactListItemModel contact = ContactDataMgr.getInstance().findContactByUserId(Long.parseLong(userId));
                        if (contact != null) {
                            readerName = contact.getDisplayName();
                        } else {
                            // With no matching contact, a 2513 reader is shown by raw user id.
                            readerName = String.valueOf(userId);
                        }
                    } else {
                        readerName = "";
                    }
                    String hasReadText = DTApplication.getInstance().getString(StringIds.conference_notify_has_read, readerName, confName);
                    String viewDetail = DTApplication.getInstance().getString(StringIds.conference_call_view_detail);
                    // The spannable result is used directly here, with no plain-text fallback; the
                    // conference cases and 1048628 to 1048634 do the same.
                    content = getNormalSpannableString(new SpanConferenceRemind(conferenceId), hasReadText, viewDetail);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }

            // Plan purchased: the body is a JSON array of plan id, number and creation time. All
            // three are required; the time must be positive but is not shown.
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

                    if (!TextUtils.isEmpty(planId) && !TextUtils.isEmpty(purchaseNumber) && createData > 0) {
                        // The plan cases from 5000 to 5106 format numbers with
                        // getFormatedPhoneNumber, not the private-number formatter used elsewhere.
                        purchaseNumber = DtUtil.getFormatedPhoneNumber(purchaseNumber);
                        content = DTApplication.getInstance().getString(StringIds.telos_plan_purchase_success,
                                GaldeRiaHelper.getPlanDisplayName(DTApplication.getInstance(), planId),
                                purchaseNumber);
                    }
                }
                break;
            }

            // Plan purchase failed: the body is an array of plan id and number. The span keeps the
            // raw number and the text shows the formatted one.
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

            // Plan renewed: element 0 is not read; element 1 is the number and element 2 the
            // expiry.
            case 5100: {
                webMsgInfo = decodeWebOfflineMsg(msg.getContent());
                if (webMsgInfo != null) {
                    String purchaseNumber = "";
                    long expireDate = 0;
                    JSONArray jsonArray;
                    try {
                        jsonArray = new JSONArray(webMsgInfo.getMsgContent());
                        purchaseNumber = jsonArray.optString(1);
                        // Long.parseLong on a missing or non-numeric element throws. The catch
                        // turns that into expireDate 0, which the check below rejects.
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

            // Renew failed: 5101, 5102 and 5103 all read the number from element 1. 5101 and 5103
            // link to the plan chooser with the raw number; 5102 has no link.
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

            // 5104, 5105 and 5106 read the number from element 0, unlike the renewal cases above.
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

            // Changed to pay-as-you-go: the body is an array of number and change time. The time
            // is only checked for being positive, and a non-numeric time is reset to 0.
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

            // Changed plan: the body is an array of number, plan id and change time. All three are
            // required, and the time is not shown.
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

            // International plan purchased: the body is an array of price and currency code.
            case 5300: {
                webMsgInfo = decodeWebOfflineMsg(msg.getContent());
                if (webMsgInfo != null) {
                    float planPrice = 0;
                    String currencyType;
                    try {
                        JSONArray jsonArray = new JSONArray(webMsgInfo.getMsgContent());
                        // optDouble gives NaN for a missing or non-numeric price, and NaN > 0 is
                        // false. So such a price shows nothing, the same as zero.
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

            // 5301 and 5302 share the 5300 layout and both link to SpanOrderInternationalPlan;
            // they differ only in the text.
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

            case 5400:
                content = DTApplication.getInstance().getString(StringIds.telos_remove_ads);
                break;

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

            case 10000:
                content = DTApplication.getInstance().getString(StringIds.pay_creditcard_success_message);
                break;

            case 10001:
                content = DTApplication.getInstance().getString(StringIds.secretary_welcome_text_msg);
                break;

            case 10002: {
                String voicemailText = DTApplication.getInstance().getString(StringIds.secretary_voicemail_text);
                String voicemailLink = DTApplication.getInstance().getString(StringIds.secretary_voicemail_text_link);
                // The span gets the raw message content.
                SpannableString spannable = getNormalSpannableString(new SpanEnableVoicemail(msg.getContent()), voicemailText, voicemailLink);
                if (spannable != null) {
                    content = spannable;
                } else {
                    content = voicemailText;
                }
                break;
            }

            case 10003:
                content = createReceivedSmsWhenBalanceNotEnoughContent();
                break;

            case 10004:
                content = createReceivedMissedCallWhenBalanceNotEnoughContent();
                break;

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

            case 10006: {
                webMsgInfo = decodeWebOfflineMsg(msg.getContent());
                if (webMsgInfo != null) {
                    content = DTApplication.getInstance().getString(StringIds.private_phone_secretary_text,
                            DtUtil.getFormatedGaldeRiaNumber(webMsgInfo.getMsgContent()));
                    TZLog.i("UtilSecretary", "delete content=" + content);
                }
                break;
            }

            case 10007: {
                String purchaseUnlimitedTextMessage = DTApplication.getInstance().getString(StringIds.purchase_unlimited_text_plan_message,
                        msg.getContent());
                // The link opens AppConstants.fairUseUrl in a web view titled with the
                // unlimited-texts plan title. The message content is inserted into the text.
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

            case 10009: {
                // The content is the SMS rate as a string. It is parsed only when the link is
                // tapped, not when the text is built.
                String smsRateStr = msg.getContent();
                String callTextMsg = DTApplication.getInstance().getString(StringIds.call_text_not_free_secretary);
                SpannableString callTextSpan = getSpannableString(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        DTActivity activity = DTApplication.getInstance().getDtActivity();
                        Intent intent = new Intent(activity, SMSChargeTipActivity.class);
                        // 0.5 is used when the stored rate is missing or not a number.
                        float smsRate = 0.5f;
                        try {
                            smsRate = Float.parseFloat(smsRateStr);
                        } catch (Exception ignored) {
                        }

                        // The rate is passed on already formatted by calcUnitsRounded, under the
                        // "SMSRate" extra.
                        String displayRate = CallRatesUtil.calcUnitsRounded(smsRate);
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

            case 10021:
            case 10022:
            case 10023:
            case 10024:
            case 1048578:
            case 1048579:
            case 1048609:
            case 1048610:
            case 1048627:
                // The type is passed through because one formatter serves all nine deduction
                // types.
                content = getSecretaryDeductedCreditsFormatStr(msg.getMsgType(), msg.getContent());
                break;

            case 10025: {
                TZLog.i("UtilSecretary", "10025.");
                webMsgInfo = decodeWebOfflineMsg(msg.getContent());
                if (webMsgInfo != null) {
                    String displayPhone = DtUtil.getFormatedGaldeRiaNumber(webMsgInfo.getMsgContent());
                    // Trial-to-gift transfer: the body is the number and findMineByNumber looks up
                    // the user's matching number; the text shows the formatted number.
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
                    // The span gets the raw number, like case 535, and uses the same link text.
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

            // Both 10026 and 10027 read a two-element array, need both elements and fill the same
            // text. 10026 passes element 1 before element 0, while 10027 keeps array order.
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
                // Porting in progress: the content is the bare number, not a web message.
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
                    // This break sits inside the null check. It is what stops a 10100 message that
                    // has a number from falling into case 317.
                    break;
                }
            }
            // A 10100 message without a number falls through to the porting-succeeded text
            case 317: {
                // This code runs for 317 and also for a 10100 message without a number; in that
                // case the content is decoded as a web message.
                webMsgInfo = decodeWebOfflineMsg(msg.getContent());
                if (webMsgInfo != null) {
                    String msgContent = webMsgInfo.getMsgContent();
                    if (msgContent != null) {
                        String succeedText = DTApplication.getInstance().getString(StringIds.porting_gv_secretary_msg_succeed,
                                DtUtil.getFormatedGaldeRiaNumber(msgContent));
                        String succeedLink = DTApplication.getInstance().getString(StringIds.porting_gv_secretary_msg_succeed_link);
                        // The span gets msg.getMsgType(), so a fall-through 10100 message builds a
                        // span with 10100, not 317.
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

            // 318 to 321 follow the 317 layout: the body is the number, a null body shows nothing,
            // and the span gets the message type.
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

            // UK keep-active tip: the body is an array of number, days and counterpart, and all
            // three are required. The number is shown as received, not formatted.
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
                        // String.format over the resource text fills its placeholders in array
                        // order.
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

            // UK low balance: the body is an array of number and credits, both required, and the
            // number is shown as received.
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

            // Number renewed: the body is an array of number and month count. The text takes the
            // month value before the formatted number.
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

            case 1048583: {
                webMsgInfo = decodeWebOfflineMsg(msg.getContent());
                if (webMsgInfo != null) {
                    // Will-renew notice: three array elements, all required. The number is shown
                    // as received, not formatted.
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

            // Same layout and same text as 1048582, filled through String.format instead.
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

            case 1048591:
                content = createBindPhoneContent();
                break;

            // Trial number expiring: the body is an array of number, remaining-time text and
            // remaining days.
            case 1048592: {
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
                    if (!l.a.a.a.e_2.g(phoneNumber) && !l.a.a.a.e_2.g(remainText) && !l.a.a.a.e_2.g(remainDays)) {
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

            // Trial extended to reward: the body is an array of number and day count, both
            // required.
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
                    if (!l.a.a.a.e_2.g(phoneNumber) && !l.a.a.a.e_2.g(freeactiveForOneDays)) {
                        String formatUkGaldeRiaNumber = "1".equals(DtUtil.getCountryCodeByPhoneNumber(phoneNumber))
                                ? ActivationUtil.formatUsaPhoneNumber(phoneNumber.substring(1)) : phoneNumber;
                        content = DTApplication.getInstance().getString(StringIds.tril_number_extended_to_reward_number,
                                formatUkGaldeRiaNumber, freeactiveForOneDays);
                    }
                }
                break;
            }

            // Reward number expiring: the body is an array of number and remaining days; it has no
            // link.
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
                    if (!l.a.a.a.e_2.g(phoneNumber) && !l.a.a.a.e_2.g(remainDays)) {
                        String formatUkGaldeRiaNumber = "1".equals(DtUtil.getCountryCodeByPhoneNumber(phoneNumber))
                                ? ActivationUtil.formatUsaPhoneNumber(phoneNumber.substring(1)) : phoneNumber;
                        content = DTApplication.getInstance().getString(StringIds.reward_number_expiring_greater_10,
                                formatUkGaldeRiaNumber,
                                GaldeRiaNumberManager.getInstance().formatDaysText(Integer.valueOf(remainDays).intValue()));
                    }
                }
                break;
            }

            // Reward number expiring: the body is an array of number, remaining days and required
            // credits, all required. The credits are shown as received.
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
                    if (!l.a.a.a.e_2.g(phoneNumber) && !l.a.a.a.e_2.g(remainDays) && !l.a.a.a.e_2.g(requiredCredits)) {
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

            // Both types share one text; the renewal credits fill two of its placeholders.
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
                    if (!l.a.a.a.e_2.g(phoneNumber) && !l.a.a.a.e_2.g(renewCredits) && !l.a.a.a.e_2.g(remainDays)) {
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

            case 1048598: {
                // The content is the bare number, not a web message.
                String unbindPhone = DtUtil.getFormatedGaldeRiaNumber(msg.getContent());
                String tempContent = DTApplication.getInstance().getString(StringIds.unbind_buy_privatenum_sucess_secretary, unbindPhone);
                content = tempContent;
                break;
            }

            case 1048599: {
                String displayGaldeRiaNumber = DtUtil.getFormatedGaldeRiaNumber(msg.getContent());
                String linkTip = DTApplication.getInstance().getString(StringIds.unbind_buy_privatenum_sucess_secretary_after24hour,
                        displayGaldeRiaNumber);
                String spanString = DTApplication.getInstance().getString(StringIds.unbind_buy_privatenum_sucess_secretary_after24hour_link);
                // The activity is resolved when the link is tapped, and the link opens the account
                // screen.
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

            // Recording renewed: the body is JSON with "recordingRemoteNumber", "recordingRate"
            // and "createTime". All are required, and createTime must be non-zero.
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

                    if (!l.a.a.a.e_2.g(remoteNumber) && !l.a.a.a.e_2.g(recordingRate) && beginTime != 0L) {
                        String recordNumber = "1".equals(DtUtil.getCountryCodeByPhoneNumber(remoteNumber))
                                ? ActivationUtil.formatUsaPhoneNumber(remoteNumber.substring(1)) : remoteNumber;
                        // createTime is given to Date unchanged, so it is treated as milliseconds,
                        // while the conference planTime below is multiplied by 1000. This case
                        // uses the long date format; 1048604 and 1048605 use the short one.
                        String dateStr = DateFormatUtil.formatLongDate(new Date(beginTime)) + " " + DateFormatUtil.formatTimeOfDay(beginTime);
                        content = DTApplication.getInstance().getString(
                                StringIds.call_recording_renewal_success_secretary, recordingRate, recordNumber, dateStr);
                    }
                }
                break;
            }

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

                    if (!l.a.a.a.e_2.g(remoteNumber) && !l.a.a.a.e_2.g(recordingRate) && beginTime != 0L) {
                        String recordNumber = "1".equals(DtUtil.getCountryCodeByPhoneNumber(remoteNumber))
                                ? ActivationUtil.formatUsaPhoneNumber(remoteNumber.substring(1)) : remoteNumber;
                        String dateStr = DateFormatUtil.formatDateShort(new Date(beginTime)) + " " + DateFormatUtil.formatTimeOfDay(beginTime);
                        content = DTApplication.getInstance().getString(
                                StringIds.call_recording_renewal_failed_secretary, recordingRate, recordNumber, dateStr);
                    }
                }
                break;
            }

            // Recording will renew: the same fields as 1048603, plus a non-zero "lifeTime" that
            // fills the day count in the text.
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

                    if (!l.a.a.a.e_2.g(remoteNumber) && !l.a.a.a.e_2.g(recordingRate) && beginTime != 0L && activeDays != 0L) {
                        String recordNumber = "1".equals(DtUtil.getCountryCodeByPhoneNumber(remoteNumber))
                                ? ActivationUtil.formatUsaPhoneNumber(remoteNumber.substring(1)) : remoteNumber;
                        String dateStr = DateFormatUtil.formatDateShort(new Date(beginTime)) + " " + DateFormatUtil.formatTimeOfDay(beginTime);
                        content = DTApplication.getInstance().getString(
                                StringIds.call_recording_will_renewal_secretary, recordingRate, recordNumber, dateStr, activeDays);
                    }
                }
                break;
            }

            // Recharge completed: the body is JSON whose "transaction" object becomes the charge
            // model. A model without a product shows nothing.
            case 1048611: {
                webMsgInfo = decodeWebOfflineMsg(msg.getContent());
                if (webMsgInfo != null) {
                    try {
                        String msgContent = webMsgInfo.getMsgContent();
                        TZLog.d("UtilSecretary", "getConversationContent 2211, msgContent:" + webMsgInfo.getMsgContent());
                        InteTopupChargeModel candidateModel = InteTopupChargeModel.fromJSONObject(new JSONObject(msgContent)
                                .optJSONObject("transaction"));
                        if (candidateModel != null && candidateModel.getProduct() != null) {
                            String callingCode = candidateModel.getCustomer().getCountryCode();
                            // The number is shown as "+", the calling code and a space, then the
                            // target number with the code removed by removePrefix.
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
                        // Unlike 1048611, the product is not required, because the failed text
                        // needs only the number.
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

            // Top-up promotion: the body is JSON with a "proms" array. A missing or empty array
            // shows nothing.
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
                        // The first entry that parses into a promotion is used. Entries that throw
                        // or return null are skipped, so later entries still get a chance.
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
                            String countryName = CountryCodes.getCountryName(promotion.getIsoCountryCode());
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

            case 1048614: {
                // Here the content itself is one promotion object, not a web message.
                String promotionContent = msg.getContent();
                if (promotionContent != null) {
                    InteTopupPromotion promotion = null;
                    try {
                        promotion = InteTopupPromotion.fromJSONObject(new JSONObject(promotionContent));
                    } catch (Exception e) {
                    }
                    if (promotion != null) {
                        String countryName = CountryCodes.getCountryName(promotion.getIsoCountryCode());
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

            // Conference created: the body is JSON with organizer, theme, planTime and
            // conferenceId.
            case 1048615: {
                webMsgInfo = decodeWebOfflineMsg(msg.getContent());
                try {
                    JSONObject conferenceJson = new JSONObject(webMsgInfo.getMsgContent());
                    String organizer = conferenceJson.optString("organizer");
                    String theme = conferenceJson.optString("theme");
                    // planTime is in seconds and multiplied by 1000 for Date. A missing planTime
                    // reads as 0.
                    String planTime = DateFormatUtil.formatDateTime(new Date(conferenceJson.optLong("planTime") * 1000L), false);
                    String conferenceId = conferenceJson.optString("conferenceId");
                    // A blank or whitespace-only theme is replaced by the generic conference call
                    // text. Only 1048623 shows its themes exactly as received.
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

            case 1048619: {
                webMsgInfo = decodeWebOfflineMsg(msg.getContent());
                try {
                    JSONObject conferenceJson = new JSONObject(webMsgInfo.getMsgContent());
                    String theme = conferenceJson.optString("theme");
                    // The credit amount is read under the key "creadit" as spelled; a payload
                    // without that key shows an empty amount.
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

            case 1048621: {
                webMsgInfo = decodeWebOfflineMsg(msg.getContent());
                try {
                    JSONObject conferenceJson = new JSONObject(webMsgInfo.getMsgContent());
                    String theme = conferenceJson.optString("theme");
                    String organizer = conferenceJson.optString("organizer");
                    String planTime = DateFormatUtil.formatDateTime(new Date(conferenceJson.optLong("planTime") * 1000L), false);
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

            case 1048623: {
                webMsgInfo = decodeWebOfflineMsg(msg.getContent());
                try {
                    JSONObject conferenceJson = new JSONObject(webMsgInfo.getMsgContent());
                    // Theme changed: the old and new themes are shown exactly as received, with no
                    // blank-theme replacement.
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

            case 1048628: {
                // Credits expiring: the content is bonus JSON, not a web message, and null content
                // shows nothing.
                String bonusContent = msg.getContent();
                if (bonusContent == null) {
                    break;
                }
                try {
                    JSONObject bonusJson = new JSONObject(bonusContent);
                    DTCreditBonus bonus = new DTCreditBonus();
                    bonus.fromJson(bonusJson);
                    // expiredTime is in seconds and multiplied by 1000 before formatting;
                    // remainCredits is formatted by CallRatesUtil.
                    String expireDate = DateFormatUtil.formatDay(bonus.expiredTime * 1000L);
                    String remainCredits = CallRatesUtil.formatCredits(bonus.remainCredits);
                    String remindText = DTApplication.getInstance().getString(StringIds.credits_expire_remind, remainCredits, expireDate);
                    String remindLink = DTApplication.getInstance().getString(StringIds.credits_expire_remind_link);
                    // The link text is also the web page title; the page address comes from
                    // UrlConfig.creditsExpireUrl.
                    content = getNormalSpannableString(new SpanExpireCredit(remindLink, UrlConfig.creditsExpireUrl), remindText, remindLink);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }

            // Port-out check succeeded: the body is JSON with "portoutNumber" and "credits", both
            // required. The raw content and the parsed values are logged for tracing.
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
                        // The resource text, already filled with the formatted number and credits,
                        // is passed through String.format again with the raw values.
                        content = String.format(tmpstr, galdeRiaNumber, credits);
                    }
                }
                break;
            }

            // Port-out failed on low balance: same fields as 1048630, with a link to
            // SpanCheckBalance.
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

            // 1048632, 1048633 and 1048634 need only "portoutNumber". SpanPortoutGuide gets the
            // raw number and the message type, while the text shows the formatted number.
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

            default:
                // Types not listed above show nothing.
                content = "";
                break;
        }

        return content;
    }
}
