package app.ads;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;

import app.lorvilor.LorviLorManager;
import app.util.ToolsForNotification;
import me.elrania.app.im.lorvilor.DTLorviLorObject;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.secretary.OfferData;
import me.syvovik.app.im.log.TZLog;

/**
 * New offers the server pushes ("a new offer for you"): an offer is told to the user only when
 * the offer wall holds it and it is worth it (a fair conversion rate and a reward); otherwise it is
 * kept (by NewOfferSaveManager) and looked at again when the app is connected or the daily alarm
 * fires.
 */
public class NewOfferManager {
    private static final String TAG = "NewOfferManager";
    /** The lowest conversion rate an offer must have to be pushed to the user. */
    private static final float MIN_CONVERSION_RATE = 0.01f;
    /** The hour of the day the cached offers are looked at again. */
    private static final int DAILY_ALARM_HOUR = 10;

    private static final NewOfferManager INSTANCE = new NewOfferManager();

    /** A pushed offer: its kind (1 or 2), name, credits and when it arrived. */
    public static class PushOfferData {
        public int adType;
        public String offerName;
        public String credits;
        public long receiveTime;

        /** When the offer was pushed to this device (the time it was received). */
        public long getPushTime() {
            return receiveTime;
        }

        public String toJsonString() {
            JSONObject json = new JSONObject();
            try {
                json.put("adType", adType);
                json.put("offerName", offerName);
                json.put("credits", credits);
                json.put("receiveTime", receiveTime);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            return json.toString();
        }
    }

    public static NewOfferManager getInstance() {
        return INSTANCE;
    }

    public PushOfferData createPushOffer(int adType, OfferData offerData, long receiveTime) {
        if (offerData == null || offerData.getOfferName() == null || offerData.getOfferName().isEmpty()) {
            return null;
        }
        PushOfferData data = new PushOfferData();
        data.adType = adType;
        data.offerName = offerData.getOfferName();
        data.credits = offerData.getCredits();
        data.receiveTime = receiveTime;
        return data;
    }

    /** A pushed offer read back from toJsonString's text; null for empty or broken text. */
    public PushOfferData createPushOfferFromJson(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject(json);
            PushOfferData data = new PushOfferData();
            data.adType = obj.optInt("adType");
            data.offerName = obj.optString("offerName", null);
            data.credits = obj.optString("credits", null);
            data.receiveTime = obj.optLong("receiveTime");
            return data.offerName == null ? null : data;
        } catch (JSONException e) {
            TZLog.e(TAG, "createPushOfferFromJson: " + e);
            return null;
        }
    }

    public boolean isConversationRateValid(float rate) {
        return rate >= MIN_CONVERSION_RATE;
    }

    public boolean isRewardValid(float reward) {
        return reward > 0;
    }

    private boolean isWorth(PushOfferData data) {
        DTLorviLorObject offer = LorviLorManager.getInstance().getOfferByNameAndAdType(data.offerName, 0);
        if (offer == null) {
            return false;
        }
        float reward;
        try {
            reward = Float.parseFloat(offer.getReward());
        } catch (NumberFormatException | NullPointerException e) {
            reward = 0;
        }
        return isConversationRateValid(offer.getConverationRate()) && isRewardValid(reward);
    }

    /** Tells the user about a pushed offer now when it is worth it, else keeps it for later. */
    public void postNewOfferPush(Context context, PushOfferData data) {
        if (data == null) {
            return;
        }
        if (isWorth(data)) {
            ToolsForNotification.createGoogleVoiceNotification(context, 186, data.offerName, data.credits);
        } else {
            NewOfferSaveManager.getInstance().updateHandlingNewOffer(data);
        }
    }

    public PushOfferData getPopupOffer() {
        return NewOfferSaveManager.getInstance().getHandlingNewOffer();
    }

    public PushOfferData getReactivateOffer() {
        return NewOfferSaveManager.getInstance().getReactivateNewOffer();
    }

    /** The kept offer is looked at again; when it is worth it now, the user is told. */
    public void handlePopupNewOfferValid() {
        PushOfferData data = getPopupOffer();
        if (data != null && isWorth(data)) {
            ToolsForNotification.createGoogleVoiceNotification(DTApplication.getInstance(), 186, data.offerName, data.credits);
            NewOfferSaveManager.getInstance().updateHandlingNewOffer(null);
        }
    }

    /** An offer of an earlier session is offered once more, then forgotten. */
    public void handleReactivateOffer() {
        PushOfferData data = getReactivateOffer();
        if (data != null) {
            ToolsForNotification.createGoogleVoiceNotification(DTApplication.getInstance(), 187, data.offerName, data.credits);
            NewOfferSaveManager.getInstance().setReactivateNewOffer(null);
        }
    }

    /** The server withdrew an offer: a kept one of that name is dropped. */
    public void cancelNewOfferInBackground(String offerName) {
        PushOfferData data = getPopupOffer();
        if (data != null && offerName != null && offerName.equals(data.offerName)) {
            NewOfferSaveManager.getInstance().updateHandlingNewOffer(null);
        }
    }

    /** Looks at every kept offer again; force also refreshes the offer wall first. */
    public void handleCachedNewOffer(boolean force) {
        if (force) {
            LorviLorManager.getInstance().refreshOfferCache();
        }
        ArrayList<PushOfferData> cached = NewOfferSaveManager.getInstance().getCachedNewOffers();
        if (cached != null) {
            for (PushOfferData data : cached) {
                if (data != null && isWorth(data)) {
                    ToolsForNotification.createGoogleVoiceNotification(DTApplication.getInstance(), 186, data.offerName, data.credits);
                }
            }
        }
        handlePopupNewOfferValid();
    }

    public void onConnectedWithServer() {
        handleCachedNewOffer(false);
    }

    public void refreshOffers() {
        LorviLorManager.getInstance().refreshOfferCache();
    }

    /** Fires intent every day at DAILY_ALARM_HOUR local time (the next one first). */
    public void startRepeatAlarmForTodayTimeZone(Context context, PendingIntent intent) {
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarm == null || intent == null) {
            return;
        }
        Calendar next = Calendar.getInstance();
        next.set(Calendar.HOUR_OF_DAY, DAILY_ALARM_HOUR);
        next.set(Calendar.MINUTE, 0);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        if (next.getTimeInMillis() <= System.currentTimeMillis()) {
            next.add(Calendar.DAY_OF_MONTH, 1);
        }
        alarm.setRepeating(AlarmManager.RTC, next.getTimeInMillis(), AlarmManager.INTERVAL_DAY, intent);
    }
}
