package me.elrania.app.im.secretary;

import android.content.Intent;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.view.View;
import app.ads.NewOfferManager;
import app.analytics.AnalyticsLogger;
import app.conversation.ConversationManager;
import app.core.AppInfo;
import app.dt.im.base.core.ChatManager;
import app.callhistory.db.DatabaseHelper;
import app.telos.galderia.GaldeRiaHelper;
import app.galderia.GaldeRiaNumberManager;
import app.resources.StringIds;
import app.lorvilor.LorviLorManager;
import app.dt.im.base.util.AssertUtils;
import app.util.CountryCodes;
import app.util.LocalInfoPrefs;
import app.util.ToolsForNotification;
import me.elrania.app.im.activity.DTActivity;
import me.elrania.app.im.activity.GaldeRiaMgrActivity;
import me.elrania.app.im.activity.LorvilorActivity;
import me.elrania.app.im.activity.WebViewActivity;
import me.elrania.app.im.intetopup.InteTopupPromotion;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.lorvilor.DTLorviLorObject;
import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.datatype.DTCreditBonus;
import me.syvovik.app.im.datatype.DtWebMessage;
import me.elrania.app.im.datatype.GaldeRiaItemOfMine;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers that build secretary messages, hand them to ConversationManager and, in most
 * cases, raise a matching notification.
 */
public class UtilSecretary {

    /**
     * Returns false for a null number. Otherwise the number must equal the stored Google Voice
     * number exactly, with no normalising of format.
     */
    public static boolean isCurrentGoogleVoice(String googleVoiceNumber) {
        String currentGV = GaldeRiaNumberManager.getInstance().getGoogleVoicePhoneNumber();
        TZLog.d("UtilSecretary", "isCurrentGoogleVoice, googleVoiceNumber:"+googleVoiceNumber+"; local googleVoiceNumber"+currentGV);
        return googleVoiceNumber != null && googleVoiceNumber.equals(currentGV);
    }
    
    /**
     * Checks a push type, not a message type. Several values also appear in isSecretaryMsg (for
     * example 199, 2001, 2301 to 2304, the 5000 range and 8000), so a change to one list may be
     * needed in the other. Any type not listed returns false.
     */
    public static boolean isSecretaryLocalMsg(int msgType){
        TZLog.i("UtilSecretary", "secretary pushtype = " + msgType);
        // push types that are shown as local secretary messages
        switch (msgType) {
            case 28:
            case 29:
            case 186:
            case 187:
            case 19:
            case 32:
            case 190:
            case 199:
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
            case 181:
            case 182:
            case 183:
            case 201:
            case 202:
            case 203:
            case 204:
            case 205:
            case 206:
            case 207:
            case 208:
            case 209:
            case 210:
            case 2211:
            case 2212:
            case 2213:
            case 2301:
            case 2302:
            case 2303:
            case 2304:
            case 2501:
            case 2502:
            case 2503:
            case 2504:
            case 2505:
            case 2506:
            case 2507:
            case 2508:
            case 2509:
            case 2510:
            case 2511:
            case 2512:
            case 2513:
            case 2601:
            case 2602:
            case 2603:
            case 2604:
                return true;
 
        }
        
        return false;
    }
    
    /**
     * A message counts if its type is listed or if its conversation type is 4, even when the type
     * is unknown. msg must not be null.
     */
    public static boolean isSecretaryMsg(DTMessage msg) {
        if (isSecretaryMsg(msg.getMsgType())) {
            return true;
        }
        
        // Conversation type 4 alone is enough, so a new message type sent into that conversation
        // is covered without being added below.
        return msg.getConversationType() == 4;
    }
    
    /**
     * Every type posted by the helpers in this class appears here (597, 10004, 10003, 2302, 2301,
     * 1048591, 10001, 542, 8000, 1048598, 1048599, 1048628, 533, 10100, 535, 534, 10025, 1048614,
     * 10002, 10005). A new helper type must be added here too.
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
            case 2511:
            case 2512:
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
     * Layout for type 597: the title is the credit count as text, the meta is JSON with offerName,
     * credits (as a string) and adType 0, and the content is the offer name. With totalCredit 50
     * and offer "X", the title is "50" and the meta is
     * {"offerName":"X","credits":"50","adType":0}.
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

    public static void postReceiveCallWhenBalanceNotEnoughSecretaryMessage() {
        DTMessage msg = createSecretaryMessage(10004, "web");
        ConversationManager.getInstance().handleMessage(msg);
    }

    public static void postReceiveSmsWhenBalanceNotEnoughSecretaryMessage() {
        DTMessage msg = createSecretaryMessage(10003, "web");
        ConversationManager.getInstance().handleMessage(msg);
    }

    public static void postUserLevelLostSecretaryMessage() {
        DTMessage msg = createSecretaryMessage(2302, "level");
        ConversationManager.getInstance().handleMessage(msg);
    }

    /**
     * This layout differs from type 597: the meta is the fixed tag "upgradelevel" and the level
     * JSON goes in the content. Level 3 gives a content of {"lvl":"3"}.
     */
    public static void postUserLevelUpgradeSecretaryMessage(int level) {
        DtWebMessage item = new DtWebMessage();
        item.msgTitle = "upgradelevel";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("lvl", String.valueOf(level));
            // Both fields are set only after the put succeeds. If it throws, neither field is set.
            item.msgMeta = "upgradelevel";
            item.msgContent = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DTMessage msg = createSecretaryMessage(2301, encodeWebOfflineMsg(item));
        ConversationManager.getInstance().handleMessage(msg);
    }
    
    public static void secretaryBindPhone(){
        TZLog.d("UtilSecretary", "local secretaryWelcomeActivation....");
        DTMessage msg =createSecretaryMessage(1048591, "");
        ConversationManager.getInstance().handleMessage(msg);
    }
    
    public static void secretaryWelcomeActivation(){
        TZLog.d("UtilSecretary", "local secretaryWelcomeActivation....");
        DTMessage msg =createSecretaryMessage(10001, "");
        ConversationManager.getInstance().handleMessage(msg);
    }

    public static void secretaryCallRecordingWillExpire() {
        TZLog.d("UtilSecretary", "call recording will expire....");
        DTMessage msg = createSecretaryMessage(542, "");
        ConversationManager.getInstance().handleMessage(msg);
        ToolsForNotification.showCallRecordingWillExpire();
    }
    
    public static void secretaryChianDialChina(){
        TZLog.d("UtilSecretary", "china to china secretary...");
        // The counter goes up and the times are saved on every call, before the limit check, so
        // suppressed calls are counted too.
        AppInfo.getInstance().setVoiceLevel(AppInfo.getInstance().getVoiceLevel() + 1);
        LocalInfoPrefs.saveCalleridChinaPostSecretaryTimes();
        
        // Only the first three calls post a message. The fourth raises the level to 4 and returns
        // before posting.
        if (AppInfo.getInstance().getVoiceLevel() > 3){
            TZLog.i("UtilSecretary", "china to china secretary...count gread than 3 ...");
            return;
        }
        DTMessage msg = createSecretaryMessage(8000, DTApplication.getInstance().getString(StringIds.china_dial_china_content));
        ConversationManager.getInstance().handleMessage(msg);
        ToolsForNotification.showNotification(DTApplication.getInstance(), 8000, "", msg);
    }
    
    public static void secretaryPrivateNumberBuySucessForUnbindUser(String phoneNumber) {
        TZLog.i("UtilSecretary", "secretaryPrivateNumberBuySucessForUnbindUser phoneNumber = " + phoneNumber);
        // The message is built before the old one is looked up, but it is posted only after the
        // old one is deleted. A number therefore keeps at most one message of this type.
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
    
    public static void sendSecretaryForExpiredCredits(DTCreditBonus bonus) {
        // A null bonus posts nothing and shows no notification.
        if (null == bonus) {
            return;
        }
        
        DTMessage msg = createSecretaryMessage(1048628, bonus.toJson());
        ConversationManager.getInstance().handleMessage(msg);
        ToolsForNotification.showSecretaryConversation(msg);
    }

    /**
     * Posts the same type 533 as secretaryPrivatenumberWillExpire. Only the notification differs:
     * this one has no day count.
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
     * Returns the literal "Error" when the offer data cannot be read from the content. The content
     * resource receives the credits first and the offer name second, so its placeholders must
     * follow that order.
     */
    public static SpannableString getNewOfferContent(DTMessage msg, int contentResId, int linkResId) {
        OfferData offerData = getNewOfferInfoByWebMessage(msg.getContent());
        if (offerData != null) {
            String content = DTApplication.getInstance().getString(contentResId, offerData.getCredits(), offerData.getOfferName());
            String linkText = DTApplication.getInstance().getString(linkResId);
            SpannableString spannableString = getEmojSpannableString(new StartOfferSpan(offerData), content, linkText);
            AssertUtils.assertNotNull("get new offer content spannable should not be null", spannableString);
            // Falls back to the unlinked text if the span could not be built.
            return spannableString == null ? new SpannableString(content) : spannableString;
        }
        return new SpannableString("Error");
    }
    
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
    
    public static class WebViewSpan extends ClickableSpan {
        public String webUrl;
        public String webTitle;
        
        public WebViewSpan(String url, String title) {
            this.webUrl = url;
            this.webTitle = title;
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
    
    public static class TopUpSpan extends ClickableSpan {
        /**
         * Private, so only this class can create the span.
         */
        private TopUpSpan(){
            super();
        }
        
        @Override
        public void onClick(View widget) {
            final DTActivity activity = DTApplication.getInstance().getDtActivity();
            if (activity != null) {
                GaldeRiaHelper.openSecretaryWatch(activity, -1, null);
            }
        }
    }
    
    /**
     * Opens the offer itself only when both its conversion rate and its reward pass validation.
     * Every other case outside the China region opens the offer wall, tagged as launched from the
     * secretary.
     */
    public static class StartOfferSpan extends ClickableSpan {
        public OfferData offerData;
        
        public StartOfferSpan(OfferData data) {
            offerData = data;
        }

        @Override
        public void onClick(View widget) {
            DTActivity activity = DTApplication.getInstance().getDtActivity();
            // Skips a finishing activity so that nothing is started from a screen that is closing.
            if (activity != null && !activity.isFinishing()) {
                if (AppInfo.getInstance().isChinaRegion()) {
                    GaldeRiaHelper.launchSecretaryWatch(activity, -1, "secretary_watch_vedio");
                } else {                 
                    // The lookup uses both the name and the ad type. Offers posted by
                    // postNewOffersAvailableSecretaryMessage carry adType 0.
                    DTLorviLorObject offer = LorviLorManager.getInstance().getOfferByNameAndAdType(offerData.getOfferName(), offerData.getAdType());
                    if (offer != null) {
                        boolean converationRateValid = NewOfferManager.getInstance().isConversationRateValid(offer.getConverationRate());
                        boolean rewardValide = NewOfferManager.getInstance().isRewardValid(Float.valueOf(offer.getReward()));
                        TZLog.d("UtilSecretary", "converationRate:" + offer.getConverationRate() + "; reward:" + offer.getReward());
                        TZLog.d("UtilSecretary", "validConRate:" + converationRateValid + "; validReward:" + rewardValide);
                        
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
    
    public static void secretaryApplyPortingGVNumber(String number) {
        TZLog.i("UtilSecretary","secretaryApplyPortingGVNumber, gvNumber="+number);
        
        DTMessage msg = createSecretaryMessage(10100, number);
        ConversationManager.getInstance().handleMessage(msg);
    }
    
    /**
     * Same type 535 as secretaryPrivatenumberGet, told apart by the meta "trilToGift". Both use
     * notification id 180.
     */
    public static void secretaryTransferTrilToGift(String phonenumber) {
        TZLog.d("UtilSecretary","secretaryTransferTrilToGift, phonenumber:"+phonenumber);
        DtWebMessage item = new DtWebMessage();
        item.msgTitle="";
        item.msgMeta="trilToGift";
        item.msgContent=phonenumber;
        String encodeContent = encodeWebOfflineMsg(item);
        DTMessage msg = createSecretaryMessage(535, encodeContent);
        // Removes the "expired" (534) message for this number before posting.
        DTMessage msg1 = DatabaseHelper.getInstance().getExpiredMessage(534, phonenumber);
        
        if (null != msg1) {
            TZLog.d("UtilSecretary", "secretaryPrivatenumberGet...msg1.msgId="+msg1.getMsgId());
            ChatManager.getInstance().deleteMessageByUser(msg1);
        }
        
        ConversationManager.getInstance().handleMessage(msg);
        ToolsForNotification.showNotification(DTApplication.getInstance(), 180, "", msg);
    }

    /**
     * Uses notification id 190. secretaryPrivatenumberRenew uses 179 and secretaryPrivatenumberGet
     * uses 180.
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
        DTMessage msg1 = DatabaseHelper.getInstance().getExpiredMessage(533, phonenumber);
        if (null != msg1) {
            ChatManager.getInstance().deleteMessageByUser(msg1);
        }

        ConversationManager.getInstance().handleMessage(msg);
        ToolsForNotification.showNotification(DTApplication.getInstance(), 190, "", msg);
    }
    
    public static void secretaryPrivatenumberRenew(String phonenumber) {

        TZLog.d("UtilSecretary", "local privatenumber renew....");
        DtWebMessage item = new DtWebMessage();
        item.msgTitle="";
        item.msgMeta="";
        item.msgContent=phonenumber;
        String encodeContent = encodeWebOfflineMsg(item);

        TZLog.d("UtilSecretary", "local content="+encodeContent);
        DTMessage msg =createSecretaryMessage(10025, encodeContent);
        // A renewal replaces any "expired" (534) message for the number.
        DTMessage msg1 = DatabaseHelper.getInstance().getExpiredMessage(534, phonenumber);
        if (null != msg1) {

            ChatManager.getInstance().deleteMessageByUser(msg1);
        }
        
        ConversationManager.getInstance().handleMessage(msg);
        ToolsForNotification.showNotification(DTApplication.getInstance(), 179, "", msg);
    }
    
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
        // Getting the number also clears any "expired" (534) message for it.
        DTMessage msg1 = DatabaseHelper.getInstance().getExpiredMessage(534, phonenumber);
        if (null != msg1) {
            TZLog.d("UtilSecretary", "secretaryPrivatenumberGet...msg1.msgId="+msg1.getMsgId());
            ChatManager.getInstance().deleteMessageByUser(msg1);
        }
        
        ConversationManager.getInstance().handleMessage(msg);
        ToolsForNotification.showNotification(DTApplication.getInstance(), 180, "", msg);
    }
    
    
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
        // A negative day count is clamped to 0. For example, -2 becomes 0 in the push.
        int nextDays = GaldeRiaNumberManager.getInstance().getNextDaysForTwoWeekByNumber(phonenumber);
        if (nextDays <= 0) {
            nextDays = 0;
        }
        ToolsForNotification.generateLocalPushForPrivateNumWillExpireDays(phonenumber, nextDays);
    }
    
    /**
     * The map key doubles as the phone number passed to the follow-up get or renew message.
     * Nothing happens when no unsent message is stored under the key.
     */
    public static void sendSecretaryForDeductedCredits(String key) {
        TZLog.d("UtilSecretary", "sendSecretaryForDeductedCredits....mapKey="+key);
        DTMessage msg = SecretaryDataMgr.getInstance().getUnsentMsgFormDeductedCreditsSecretaryMap(key);
        if (null != msg) {
            ConversationManager.getInstance().handleMessage(msg);
            ToolsForNotification.showSecretaryDeductedCredits(msg);
            // Refreshes the balance after the deducted-credit message is shown.
            TpClient.getInstance().getMyBalance();
            // Purchase types add the "got number" message and renewal types add the "renewed"
            // message. Any other type is posted on its own.
            if (msg.getMsgType() == 10021 
                    || msg.getMsgType() == 1048578
                    || msg.getMsgType() == 1048579) {
                secretaryPrivatenumberGet(key);
            } else if (msg.getMsgType() == 10022
                    || msg.getMsgType() == 1048609
                    || msg.getMsgType() == 1048610) {
                secretaryPrivatenumberRenew(key);
            }
            // The entry is removed only after everything is posted. A second call with the same
            // key then finds nothing and does nothing.
            SecretaryDataMgr.getInstance().removeMsgFromDeductedCreditsSecretaryMap(key);
        }
    }
    
    public static void secretaryRemindPromotion(InteTopupPromotion promotion) {
        // A null promotion, or one whose JSON is null, posts nothing.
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
        // The string resource takes the country name first and the carrier second.
        String promo = DTApplication.getInstance().getString(StringIds.inte_topup_secretary_promotion, countryName, carrier);
        ToolsForNotification.generateNotification(DTApplication.getInstance(), promo, msg);
    }

    public static void secretaryToOpenVoicemailForFirstInboundCall(String privateNum, GaldeRiaItemOfMine privateNumberItem){
        TZLog.d("UtilSecretary", "secretaryToOpenVoicemailForFirstInboundCall....privateNum=" + privateNum);
        DTMessage msg = createSecretaryMessage(10002, privateNum);
        ConversationManager.getInstance().handleMessage(msg);
        ToolsForNotification.showVoicemailPush(privateNumberItem);
    }

    public static void secretaryToBlockForSencondInboundCall(String privateNum, GaldeRiaItemOfMine privateNumberItem, String callerphone){
        TZLog.d("UtilSecretary", "secretaryToBlockForSencondInboundCall....privateNum" + privateNum);
        // Content is "<privateNum>&<callerphone>", for example "111&222". A '&' inside either
        // value would make the split ambiguous.
        DTMessage msg = createSecretaryMessage(10005, privateNum + "&" + callerphone);
        ConversationManager.getInstance().handleMessage(msg);
        ToolsForNotification.showSecretaryBlockSecondInboundCall(privateNumberItem, callerphone);
    }
}
