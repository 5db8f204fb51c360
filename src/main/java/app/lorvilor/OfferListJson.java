/*
 * Builds the JSON for a repeated offer. Two DTLorviLorObject entries are reduced to OfferListItem
 * records and written under one md5Name with repeat set to "1". The result has the form
 * {"repeat":"1","md5Name":...,"offerList":[{...},{...}]}, with the items in constructor order.
 */
package app.lorvilor;

import java.util.ArrayList;

import me.elrania.app.im.lorvilor.DTLorviLorObject;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json object for a repeated offer and its two offer entries.
 */
public class OfferListJson {

    /**
     * Keeps fewer fields than OfferJsonEntry, with no md5Name and no isOfferFree; the outer object
     * carries the single md5Name.
     */
    public static class OfferListItem {
        public String name;
        public String completed;
        public String rewards;
        public String offerId;
        public String adProviderId;
        public String storeId;

        public OfferListItem(DTLorviLorObject offer) {
            this.name = offer.name;
            this.completed = "" + (offer.isCompletedOffer ? 1 : 0);
            this.rewards = offer.reward;
            this.offerId = offer.offerid;
            this.adProviderId = offer.adProviderType + "";
            this.storeId = offer.getPackageName();
        }
    }

    public String repeat = "1";
    public String md5Name;
    public ArrayList<OfferListItem> offers = new ArrayList<>();

    public OfferListJson(DTLorviLorObject offer1, DTLorviLorObject offer2) {
        // Only offer1's md5Name is stored; offer2's is neither compared nor kept, so any
        // difference in it is lost.
        this.md5Name = offer1.md5Name;
        OfferListItem item1 = new OfferListItem(offer1);
        OfferListItem item2 = new OfferListItem(offer2);
        offers.add(item1);
        offers.add(item2);
    }

    /**
     * Writes each item with the same key names OfferJsonEntry uses and omits store_id when it is
     * null or empty. On a JSONException it logs and returns null.
     */
    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("repeat", repeat);
            jsonObject.put("md5Name", md5Name);
            JSONArray jsonArray = new JSONArray();
            for (OfferListItem item : offers) {
                JSONObject object = new JSONObject();
                object.put("name", item.name);
                object.put("completed", item.completed);
                object.put("rewards", item.rewards);
                object.put("offerid", item.offerId);
                object.put("adprovider_id", item.adProviderId);
                if (item.storeId != null && !"".equals(item.storeId)) {
                    object.put("store_id", item.storeId);
                }
                jsonArray.put(object);
            }
            jsonObject.put("offerList", jsonArray);
        } catch (JSONException e) {
            TZLog.i("lorvilor", "toJsonObject exception e = " + org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e));
            return null;
        }
        return jsonObject;
    }

}
