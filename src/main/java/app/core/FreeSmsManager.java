package app.core;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import app.codes.ResultCodes;
import app.conversation.Conversation;
import app.conversation.GroupConversation;
import app.util.BroadcastActions;
import me.elrania.app.im.datatype.DTChangeFreeSMSModeCmd;
import me.elrania.app.im.datatype.DTFreeSMSInfoResponse;
import me.elrania.app.im.datatype.DTRequestFreeSMSInfoCmd;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;

/**
 * The free SMS plan of US private numbers: in free mode a number sends a daily number of texts
 * for nothing (ads are shown), beyond that each costs the over rate; in payment mode every text is
 * paid and there are no ads. The server's settings (free-mode support, the daily limit, the rate,
 * whether banners may show, the current mode and the days until free mode can be chosen again)
 * arrive with the free SMS info response and are kept in preferences. Once the day's free texts
 * are used up the chat shows a "run out" tip until the next day.
 */
public class FreeSmsManager {
    private static final String TAG = "FreeSmsManager";
    private static final FreeSmsManager INSTANCE = new FreeSmsManager();

    public static final int MODE_PAYMENT = 0;
    public static final int MODE_FREE = 1;

    /** tip message types shown at the end of a chat */
    public static final int MSG_TYPE_FREE_SMS_RUNOUT = 1048586;
    public static final int MSG_TYPE_GROUP_FREE_SMS_RUNOUT = 1048587;
    public static final int MSG_TYPE_GROUP_SMS_OVER_LIMIT = 1048588;

    private static final String PREFS = "free_sms";

    private int supportFreeMode;
    private int currentMode;
    private int freeLimitPerDay;
    private String overRate = "";
    private int canShowAd;
    private int changeToFreeModeLeftTime;

    public static FreeSmsManager getInstance() {
        return INSTANCE;
    }

    private FreeSmsManager() {
        SharedPreferences p = prefs();
        supportFreeMode = p.getInt("supportFreeMode", 0);
        currentMode = p.getInt("currentMode", MODE_PAYMENT);
        freeLimitPerDay = p.getInt("freeLimitPerDay", 0);
        overRate = p.getString("overRate", "");
        canShowAd = p.getInt("canShowAd", 0);
        changeToFreeModeLeftTime = p.getInt("changeToFreeModeLeftTime", 0);
    }

    private static SharedPreferences prefs() {
        return DTApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    // ------------------------------------------------------------ server

    /** Asks the server for the current settings. */
    public void requestFreeSmsInfo() {
        TpClient.getInstance().requestFreeSMSInfo(new DTRequestFreeSMSInfoCmd());
    }

    /** After login. */
    public void refresh() {
        requestFreeSmsInfo();
    }

    /** Switches between free and payment mode; the answer comes back as a free SMS info. */
    public void toggleMode() {
        DTChangeFreeSMSModeCmd cmd = new DTChangeFreeSMSModeCmd();
        cmd.targetMode = isFreeMode() ? MODE_PAYMENT : MODE_FREE;
        TZLog.i(TAG, "toggleMode to " + cmd.targetMode);
        TpClient.getInstance().changeFreeSMSMode(cmd);
    }

    /** Takes the settings from a free SMS info or mode change response. */
    public synchronized void onFreeSmsInfoResponse(DTFreeSMSInfoResponse response) {
        if (response == null || response.getErrCode() != 0) {
            TZLog.w(TAG, "onFreeSmsInfoResponse failed " + (response == null ? "null" : response.getErrCode()));
            return;
        }
        supportFreeMode = response.supportFreeMode;
        currentMode = response.currentMode;
        freeLimitPerDay = response.freeLimitPerDay;
        overRate = response.overRate == null ? "" : response.overRate;
        canShowAd = response.canShowAd;
        changeToFreeModeLeftTime = response.changeToFreeModeLeftTime;
        prefs().edit()
                .putInt("supportFreeMode", supportFreeMode)
                .putInt("currentMode", currentMode)
                .putInt("freeLimitPerDay", freeLimitPerDay)
                .putString("overRate", overRate)
                .putInt("canShowAd", canShowAd)
                .putInt("changeToFreeModeLeftTime", changeToFreeModeLeftTime)
                .apply();
        TZLog.i(TAG, "free sms info mode = " + currentMode + " limit = " + freeLimitPerDay + " rate = " + overRate);
        DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.FREE_SMS_INFO_CHANGED));
    }

    // ------------------------------------------------------------ settings

    public boolean isFreeSmsEnabled() {
        return supportFreeMode == 1;
    }

    public int getCurrentMode() {
        return currentMode;
    }

    public boolean isFreeMode() {
        return isFreeSmsEnabled() && currentMode == MODE_FREE;
    }

    public int getFreeSmsLimitPerDay() {
        return freeLimitPerDay;
    }

    public String getOverRate() {
        return overRate;
    }

    /** Days until free mode can be chosen again. */
    public int getChangeToFreeModeLeftTime() {
        return changeToFreeModeLeftTime;
    }

    public boolean canShowAd() {
        return canShowAd == 1;
    }

    /** Free mode is paid for with ads. */
    public boolean isAdShownInFreeMode() {
        return isFreeMode() && canShowAd();
    }

    // ------------------------------------------------------------ conversations

    private static boolean isSmsConversation(Conversation conversation) {
        return conversation != null
                && (conversation.getConversationType() == 3 || ResultCodes.isTypeFiveToSeven(conversation.getConversationType()));
    }

    /** The private number of an SMS conversation is a US (+1) number. */
    private static boolean isUsNumberConversation(Conversation conversation) {
        if (!isSmsConversation(conversation)) {
            return false;
        }
        if (conversation instanceof GroupConversation) {
            String number = ((GroupConversation) conversation).getPrivateNumber();
            if (number != null && !number.isEmpty()) {
                String digits = number.replaceAll("\\D", "");
                return digits.length() == 11 && digits.startsWith("1");
            }
        }
        return true;
    }

    /** Free mode can apply to the conversation. */
    public boolean isFreeSmsSupported(Conversation conversation) {
        return isFreeSmsEnabled() && isUsNumberConversation(conversation);
    }

    /** The conversation's texts go out free right now. */
    public boolean isFreeSmsConversation(Conversation conversation) {
        return isFreeMode() && isFreeSmsSupported(conversation);
    }

    /** The conversation's number can use the bandwidth (SMS plan) route. */
    public boolean isBandwidthSupported(Conversation conversation) {
        return isUsNumberConversation(conversation);
    }

    public boolean needsFreeSmsOrBandwidth(Conversation conversation) {
        return isFreeSmsSupported(conversation) || isBandwidthSupported(conversation);
    }

    // ------------------------------------------------------------ daily run-out

    private static String today() {
        return new java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US).format(new java.util.Date());
    }

    private boolean flagToday(String key) {
        return today().equals(prefs().getString(key, ""));
    }

    private void setFlagToday(String key, boolean on) {
        prefs().edit().putString(key, on ? today() : "").apply();
    }

    public boolean isFreeSmsRunout() {
        return flagToday("runout");
    }

    public void setFreeSmsRunout(boolean runout) {
        setFlagToday("runout", runout);
    }

    public boolean isGroupFreeSmsRunout() {
        return flagToday("groupRunout");
    }

    public void setGroupFreeSmsRunout(boolean runout) {
        setFlagToday("groupRunout", runout);
    }

    public boolean isGroupSmsOverLimit() {
        return flagToday("groupOverLimit");
    }

    public void setGroupSmsOverLimit(boolean over) {
        setFlagToday("groupOverLimit", over);
    }

    public DTMessage createFreeSmsRunoutMsg(String conversationUserId) {
        return createTipMessage(MSG_TYPE_FREE_SMS_RUNOUT, conversationUserId);
    }

    public DTMessage createGroupFreeSmsRunoutMsg(String conversationUserId) {
        return createTipMessage(MSG_TYPE_GROUP_FREE_SMS_RUNOUT, conversationUserId);
    }

    public DTMessage createGroupSmsOverRunoutMsg(String conversationUserId) {
        return createTipMessage(MSG_TYPE_GROUP_SMS_OVER_LIMIT, conversationUserId);
    }

    /** A local tip shown at the end of the chat; it is never sent or saved. */
    private DTMessage createTipMessage(int type, String conversationUserId) {
        DTMessage message = new DTMessage();
        message.setMsgType(type);
        message.setConversationUserId(conversationUserId);
        message.setConversationId(conversationUserId);
        message.setSenderId(AppInfo.getInstance().getUserNumber());
        message.setMsgId(String.valueOf(System.currentTimeMillis()));
        message.setMsgTimestamp(System.currentTimeMillis());
        message.setContent("");
        return message;
    }
}
