package me.elrania.app.im.datatype;

import java.io.Serializable;

import me.elrania.app.im.intetopup.InteTopupPromotion;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONObject;

/**
 * A top-up product offered for a carrier: what arrives (localAmount in localCurrency) and what it
 * costs (amount in currencyCode, plus a fee when takeCommission). toJsonString and fromJsonStr use
 * the same keys as the server's product list.
 */
public class InteTopupProduct implements Serializable {
    private static final long serialVersionUID = 1L;
    public static final String TAG = "InteTopupProduct";

    public String productId;
    public String platformId;
    public String isoCountryCode;
    public String carrier;
    public double amount;
    public String currencyCode;
    public double localAmount;
    public String localCurrency;
    public double creditCardFee;
    public double cashuCommission;
    public boolean takeCommission;
    /** the server's token for this product, sent back when it is chosen */
    public String productInfo;
    /** set from the promotion list of the same reply; not stored */
    public InteTopupPromotion promotion;

    public String getProductInfo() {
        return productInfo;
    }

    /**
     * Returns null only when jobj is null; absent keys give "" and 0.
     */
    public static InteTopupProduct fromJSONObject(JSONObject jobj) {
        if (jobj == null) {
            return null;
        }
        InteTopupProduct p = new InteTopupProduct();
        p.productId = jobj.optString("productId");
        p.platformId = jobj.optString("platformId");
        p.isoCountryCode = jobj.optString("isoCountryCode");
        p.carrier = jobj.optString("carrier");
        p.amount = jobj.optDouble("amount", 0);
        p.currencyCode = jobj.optString("currencyCode");
        p.localAmount = jobj.optDouble("localAmount", 0);
        p.localCurrency = jobj.optString("localCurrency");
        p.creditCardFee = jobj.optDouble("creditCardFee", 0);
        p.cashuCommission = jobj.optDouble("cashuCommission", 0);
        p.takeCommission = jobj.optBoolean("takeCommission");
        p.productInfo = jobj.optString("productInfo");
        return p;
    }

    /**
     * Returns null for null or empty text, or text that is not JSON.
     */
    public static InteTopupProduct fromJsonStr(String jsonStr) {
        if (jsonStr == null || jsonStr.isEmpty()) {
            return null;
        }
        try {
            return fromJSONObject(new JSONObject(jsonStr));
        } catch (Exception e) {
            TZLog.i(TAG, "fromJsonStr exception:" + e.toString() + ", jsonStr:" + jsonStr);
        }
        return null;
    }

    /**
     * Returns null if building the JSON fails. The promotion is not written.
     */
    public String toJsonString() {
        try {
            JSONObject jobj = new JSONObject();
            jobj.put("productId", productId);
            jobj.put("platformId", platformId);
            jobj.put("isoCountryCode", isoCountryCode);
            jobj.put("carrier", carrier);
            jobj.put("amount", amount);
            jobj.put("currencyCode", currencyCode);
            jobj.put("localAmount", localAmount);
            jobj.put("localCurrency", localCurrency);
            jobj.put("creditCardFee", creditCardFee);
            jobj.put("cashuCommission", cashuCommission);
            jobj.put("takeCommission", takeCommission);
            jobj.put("productInfo", productInfo);
            return jobj.toString();
        } catch (Exception e) {
            TZLog.i(TAG, "toJsonString exception:" + e.toString());
        }
        return null;
    }

    @Override
    public String toString() {
        return "productId=" + productId + " carrier=" + carrier + " amount=" + amount + " " + currencyCode
                + " localAmount=" + localAmount + " " + localCurrency;
    }
}
