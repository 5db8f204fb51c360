/*
 * Converts a priced product to and from a flat JSON string. It adds country, amount, subject,
 * description, currency and two prices to the id, name and type it inherits. toJsonRep and
 * createFromJsonRep use the same key names. Each method catches every exception, logs it, and
 * returns an empty string or null instead of throwing. The USD price is the only optional key.
 */
package me.elrania.app.im.datatype;

import java.io.Serializable;

import me.elrania.app.im.log.DTLog;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.json.JSONObject;

public class DTVirtualProduct extends DTProduct implements Serializable{
    private static final String TAG = "DTVirtualProduct";
    private static final String PRODUCT_ISO_COUNTYCODE = "isoCode";
    private static final String PRODUCT_AMOUNT = "amount";
    private static final String PRODUCT_SUBJECT = "subject";
    private static final String PRODUCT_DESCRIPTION = "description";
    private static final String PRODUCT_CURRENCY = "currency";
    private static final String PRODUCT_PRICE = "price";
    private static final String PRODUCT_PRICE_USD = "price_USD";

    /**
     * ISO country code
     */
    public String isoCountryCode;

    public long amount;

    public String subject;

    public String description;

    public String currency;

    public float price;

    public float priceUSD;

    public DTVirtualProduct() {
        super();
    }

    /**
     * A null String field makes org.json's put drop that key rather than store null. Any
     * JSONException, such as one from a NaN or infinite price, is logged and turned into an empty
     * string.
     */
    public String toJsonRep() {
        try {
            JSONObject json = new JSONObject();
            json.put("productId", this.getProductId());
            json.put("productName", this.getName());
            json.put("productType", this.getType());
            json.put(PRODUCT_ISO_COUNTYCODE, this.isoCountryCode);
            json.put(PRODUCT_AMOUNT, this.amount);
            json.put(PRODUCT_SUBJECT, this.subject);
            json.put(PRODUCT_DESCRIPTION, this.description);
            json.put(PRODUCT_CURRENCY, this.currency);
            // The float widens to double, so 0.99f is written as 0.9900000095367432; the cast back
            // to float in createFromJsonRep recovers 0.99f.
            json.put(PRODUCT_PRICE, price);
            // org.json rejects NaN and infinite doubles. A NaN priceUSD, which createFromJsonRep
            // sets when price_USD is absent, is left out, as it was in the source JSON.
            if (!Float.isNaN(priceUSD)) {
                json.put(PRODUCT_PRICE_USD, priceUSD);
            }
            return json.toString();
        } catch (Exception e) {
            DTLog.d(TAG, "toJsonRep exception = " + ExceptionUtils.getStackTrace(e));
        }
        return "";
    }

    public static DTVirtualProduct createFromJsonRep(String response) {
        try {
            // Every key read with a get method is required: a missing or mistyped one, or text
            // that is not a JSON object, throws, is logged at error level, and makes the method
            // return null.
            JSONObject json = new JSONObject(response);
            DTVirtualProduct product = new DTVirtualProduct();
            product.amount = json.getLong(PRODUCT_AMOUNT);
            product.currency = json.getString(PRODUCT_CURRENCY);
            product.description = json.getString(PRODUCT_DESCRIPTION);
            product.isoCountryCode = json.getString(PRODUCT_ISO_COUNTYCODE);
            product.setName(json.getString("productName"));
            product.price = (float) json.getDouble(PRODUCT_PRICE);
            product.setProductId(json.getString("productId"));
            product.subject = json.getString(PRODUCT_SUBJECT);
            product.setType(json.getInt("productType"));
            // A price_USD that is present but not numeric also reads as NaN.
            product.priceUSD = (float) json.optDouble(PRODUCT_PRICE_USD);
            return product;
        } catch (Exception e) {
            DTLog.e(TAG, "createFromJsonRep exception = " + ExceptionUtils.getStackTrace(e));
        }
        return null;
    }

    @Override
    public String toString() {
        // Used for log text; a product read without a USD price prints it as NaN.
        return " productId = " + this.getProductId() +
                " name = " + this.getName() +
                " type = " + this.getType() +
                " isoCountryCode = " + isoCountryCode +
                " amount = " + amount +
                " subject = " + subject +
                " description = " + description +
                " currency = " + currency +
                " price = " + price +
                " price_USD = " + priceUSD;
    }
}
