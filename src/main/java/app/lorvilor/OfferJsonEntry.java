/*
 * Flattens one DTLorviLorObject into string fields and writes them as a single JSON object for a
 * non-repeated offer. Flags become "1" or "0", the provider type becomes its decimal string, and
 * the store id comes from the offer's package name.
 */
package app.lorvilor;

import me.elrania.app.im.lorvilor.DTLorviLorObject;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单个广告 id相应的Json对象
 */
public class OfferJsonEntry {

    public String name;
    public String md5Name;
    public String completed;
    public String rewards;
    public String offerId;
    public String adProviderId;
    public String isOfferFree;
    public String storeId;
    /**
     * Stays "0" unless changed, marking a single offer; OfferListJson writes "1" for its paired
     * form.
     */
    public String repeat = "0";

    public OfferJsonEntry(DTLorviLorObject offer) {
        this.name = offer.name;
        this.md5Name = offer.md5Name;
        this.completed = "" + (offer.isCompletedOffer ? 1 : 0);
        this.rewards = offer.reward;
        this.offerId = offer.offerid;
        this.adProviderId = offer.adProviderType + "";
        this.isOfferFree = (offer.isOfferFree) ? "1" : "0";
        this.storeId = offer.getPackageName();
    }

    /**
     * Some keys differ from the field names: offerId is written as offerid, adProviderId as
     * adprovider_id and storeId as store_id. store_id is left out when null or empty. A
     * JSONException makes the method return null, so callers must handle null.
     */
    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", name);
            jsonObject.put("repeat", repeat);
            jsonObject.put("md5Name", md5Name);
            jsonObject.put("completed", completed);
            jsonObject.put("rewards", rewards);
            jsonObject.put("offerid", offerId);
            jsonObject.put("adprovider_id", adProviderId);
            jsonObject.put("isOfferFree", isOfferFree);
            if (storeId != null && !"".equals(storeId)) {
                jsonObject.put("store_id", storeId);
            }
        } catch (JSONException e) {
            TZLog.e("lorvilor", " toJsonObject error " + org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e));
            return null;
        }
        return jsonObject;
    }
}
