package me.elrania.app.im.secretary;

import org.json.JSONException;
import org.json.JSONObject;

import me.syvovik.app.im.log.TZLog;

/**
 * A new offer announced by a push or a secretary message, read from its JSON meta data:
 * {"offerName":..., "credits":"50", "adType":0}. Unreadable meta data leaves the fields empty.
 */
public class OfferData {
    public String offerName;
    public String credits;
    public int adType;

    public OfferData(String metaData) {
        if (metaData == null || metaData.isEmpty()) {
            return;
        }
        try {
            JSONObject json = new JSONObject(metaData);
            offerName = json.optString("offerName", null);
            credits = json.optString("credits", null);
            adType = json.optInt("adType", 0);
        } catch (JSONException e) {
            TZLog.e("OfferData", "parse offer meta data failed " + metaData);
        }
    }

    public String getOfferName() {
        return offerName;
    }

    public String getCredits() {
        return credits;
    }

    public int getAdType() {
        return adType;
    }
}
