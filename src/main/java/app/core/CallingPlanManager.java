/*
 * Holds the user's bought and purchasable calling plans, decides whether a conversation may offer
 * a plan purchase, formats SMS rates for group conversations, and handles the purchase exchange.
 * purchaseUnlimitedTextsPlan sends a command for the first available plan through TpClient.
 * onPurchaseResponse records the matching plan as bought, posts a secretary message, refreshes
 * free-SMS info, syncs devices, and posts the error code on EventBus. Both plan lists come in
 * through setters and stay null until set.
 */
package app.core;

import app.analytics.AnalyticsLogger;
import app.call.CallRateInfo;
import app.call.RateManager;
import app.codes.ResultCodes;
import app.conversation.Conversation;
import app.conversation.ConversationManager;
import app.conversation.GroupConversation;
import app.data.setting.IntHolder;
import app.galderia.GaldeRiaNumberManager;
import i.a.a.a.sms.SmsManager;
import app.util.CallRatesUtil;

import java.util.ArrayList;
import java.util.Locale;

import me.elrania.app.im.datatype.DTPurchaseAdvancedPlanProductCmd;
import me.elrania.app.im.datatype.DTPurchaseAdvancedPlanResponse;
import me.elrania.app.im.secretary.UtilSecretary;
import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.datatype.DTCallingPlanProduct;
import me.elrania.app.im.datatype.GaldeRiaItemOfMine;
import me.elrania.app.im.datatype.SMSGatewayItem;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;

public class CallingPlanManager {

    public ArrayList<DTCallingPlanProduct> boughtPlans;
    public ArrayList<DTCallingPlanProduct> availablePlans;

    public static CallingPlanManager getInstance() {
        return CallingPlanHolder.instance;
    }

    /**
     * The holder class is initialised on first access, so the single instance is created lazily,
     * and the JVM's class-initialisation rules make that creation thread-safe.
     */
    public static class CallingPlanHolder {
        public static CallingPlanManager instance = new CallingPlanManager();
    }

    /**
     * True only when all of these hold: the conversation is type 3 or passes
     * ResultCodes.isTypeFiveToSeven, the user owns at least one number, one of those numbers has
     * phone type 1, and FreeSmsManager supports bandwidth for the conversation. A null
     * conversation yields false.
     */
    public boolean canPurchaseProduct(Conversation conversation) {
        if (conversation != null && (conversation.getConversationType() == 3
                || ResultCodes.isTypeFiveToSeven(conversation.getConversationType()))) {
            if (!GaldeRiaNumberManager.getInstance().hasAnyNumber()) {
                return false;
            }

            ArrayList<GaldeRiaItemOfMine> myPrivateNumbers = GaldeRiaNumberManager.getInstance().getMyNumbers();
            boolean hasUSNumber = false;
            for (GaldeRiaItemOfMine tmpMine : myPrivateNumbers) {
                int countryID = GaldeRiaNumberManager.getInstance().getPhoneTypeForMine(tmpMine);
                if (countryID == 1) {
                    hasUSNumber = true;
                    break;
                }
            }
            TZLog.i("CallingPlanManager", "canPurchaseProduct hasUSPhone = " + hasUSNumber);

            if (hasUSNumber && FreeSmsManager.getInstance().isBandwidthSupported(conversation)) {
                return true;
            }
        }
        return false;
    }

    public DTCallingPlanProduct getFirstBoughtPlan() {
        return (null != boughtPlans && !boughtPlans.isEmpty()) ? boughtPlans.get(0) : null;
    }

    public ArrayList<DTCallingPlanProduct> getAvailablePlans() {
        return availablePlans;
    }

    /**
     * Expects at least one target number, since get(0) throws on an empty list. A gateway rate for
     * the first target and the private number wins. Otherwise, for a hop type above 0 with a
     * non-empty group name, the local rate from RateManager is used. With no rate found, the text
     * stays "0.5".
     */
    public String getSmsRateText(GroupConversation groupConversation) {
        String smsRate = "0.5";
        String toNumber = groupConversation.getTargetPhoneNumbers().get(0);
        String fromNumber = groupConversation.getPrivateNumber();
        SMSGatewayItem gatewayItem = SmsManager.getInstance().getGatewayItem(toNumber, fromNumber);
        if (gatewayItem != null) {
            float smsRateValue = CallRatesUtil.calcUnitsRounded(gatewayItem.smsRate);
            // Locale.US keeps the decimal separator a '.', and "%.1f" keeps one decimal, so a
            // rounded value of 2.0 becomes "2.0".
            smsRate = String.format(Locale.US, "%.1f", smsRateValue);
        } else if (groupConversation.getHopType() > 0 && groupConversation.getGroupName() != null && !"".equals(groupConversation.getGroupName())) {
            CallRateInfo rate = RateManager.getInstance().getLocalSmsRate(fromNumber, toNumber);
            if (rate != null) {
                float smsRateValue = CallRatesUtil.calcUnitsRounded(rate.getSmsRate());
                smsRate = String.format(Locale.US, "%.1f", smsRateValue);
            }
        }
        return smsRate;
    }

    public boolean hasBoughtPlans() {
        return null != boughtPlans && !boughtPlans.isEmpty();
    }

    /**
     * Only a zero error code with a non-empty plan list changes state. The plan whose id equals
     * purchasedPlanId is appended to boughtPlans, with its price overwritten by the purchased
     * product's price. If no id matches, nothing is appended, but the follow-up steps still run.
     */
    public void onPurchaseResponse(DTPurchaseAdvancedPlanResponse response) {
        TZLog.d("CallingPlanManager", "onPurchaseUnlimitedTextsPlanResponse response = " + response.toString());

        if (response.getErrCode() == 0 && null != response.callingPlans && !response.callingPlans.isEmpty()) {
            if (null == boughtPlans) {
                boughtPlans = new ArrayList<>();
            }
            ArrayList<DTCallingPlanProduct> callingPlans = response.callingPlans;
            if (null != callingPlans && !callingPlans.isEmpty()) {
                for (DTCallingPlanProduct tmpPlan : callingPlans) {
                    if (response.purchasedPlanId == tmpPlan.id) {
                        if (response.purchasedProduct != null) {
                            tmpPlan.price = response.purchasedProduct.price;
                        }
                        boughtPlans.add(tmpPlan);
                        break;
                    }
                }
            }
            
            String price = "";
            if (response.purchasedProduct != null) {
                price = String.valueOf(response.purchasedProduct.price);
                sendPurchaseSecretaryMessage(price);
            } else {
                TZLog.e("CallingPlanManager", "onPurchaseUnlimitedTextsPlanResponse purchased product is null");
            }
            AnalyticsLogger.getInstance().logEventWithDetails("free_sms",
                    "free_sms_purchase_unlimited_text_plan", null, 0L);
            FreeSmsManager.getInstance().requestFreeSmsInfo();
            MultipleDeviceSyncManager.getInstance().syncPSTNSMSModeChange();
        }
        // Posted for every response, failures included, so subscribers always learn the error
        // code.
        IntHolder ret = new IntHolder();
        ret.setValue(response.getErrCode());
        org.greenrobot.eventbus.EventBus.getDefault().post(ret);
    }

    /**
     * Always buys the first available plan; a null or empty list only logs a message.
     */
    public void purchaseUnlimitedTextsPlan() {
        TZLog.d("CallingPlanManager", "purchaseUnlimitedTextsPlan");
        if (null == availablePlans || availablePlans.isEmpty()) {
            TZLog.d("CallingPlanManager", "purchaseUnlimitedTextsPlan current plans is empty.");
            return;
        }
        DTPurchaseAdvancedPlanProductCmd cmd = new DTPurchaseAdvancedPlanProductCmd();
        DTCallingPlanProduct product = availablePlans.get(0);
        cmd.productId = product.getProductId();
        cmd.productType = product.getType();
        TpClient.getInstance().purchaseAdvancedPlanProduct(cmd);
    }

    public void sendPurchaseSecretaryMessage(String bonusCredit) {
        // The secretary message carries the purchased price as its argument and is fed through
        // ConversationManager as if it had arrived.
        DTMessage msg = UtilSecretary.createSecretaryMessage(10007, bonusCredit);
        ConversationManager.getInstance().handleMessage(msg);
    }

    /**
     * Stores the given list reference itself, so later changes to either side are shared.
     */
    public void setBoughtPlans(ArrayList<DTCallingPlanProduct> boughtPlans) {
        TZLog.d("CallingPlanManager", "setBoughtPlan plans = " + boughtPlans);
        this.boughtPlans = boughtPlans;
    }

    public void setAvailablePlans(ArrayList<DTCallingPlanProduct> availablePlans) {
        this.availablePlans = availablePlans;
    }
}
