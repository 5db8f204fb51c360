/*
 * Decodes a purchase reply into the response object created in the constructor, which
 * onRestCallResponse then hands to the TpClient singleton. The branch depends on the error code
 * already set on the response. Code 0 fills the balance, the exchange ratio, an optional purchase
 * with its optional product, an optional coupon, the pending time and the top-up type. Code 63
 * fills only the client-side card decline flag. Any other code reads nothing. Every read uses the
 * opt methods, so missing keys give defaults instead of exceptions.
 */
package app.restcall;

import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.datatype.DTBrainTreePurchaseResponse;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONObject;

public class BrainTreePurchaseDecoder extends RestCallDecoder {
    public BrainTreePurchaseDecoder(String baseURL, int port) {
        super(baseURL, port);
        mRestCallResponse = new DTBrainTreePurchaseResponse();
    }

    @Override
    public void decodeResponseData(JSONObject jsonResponse) {
        // Any exception inside the try is caught and dropped without logging, so fields after the
        // failing step keep their previous values.
        try {
            TZLog.i("BrainTreePurchaseDecoder", "decodeResponseData, errorCode:" + jsonResponse.toString());
            DTBrainTreePurchaseResponse rep = (DTBrainTreePurchaseResponse)mRestCallResponse;
            if (rep.getErrCode() == 0) {
                // A missing balance gives 0. A missing creditExchangeRatio gives NaN, because
                // optDouble without a fallback returns NaN and the float cast keeps it as
                // Float.NaN.
                float balance = (float)jsonResponse.optDouble("balance", 0);
                float creditExchangeRatio = (float)jsonResponse.optDouble("creditExchangeRatio");
                rep.balance = balance;
                rep.creditExchangeRatio = creditExchangeRatio;
                // rep.purchase stays unset when the reply has no "purchase" object. Inside it,
                // missing numbers read as 0 and missing strings read as an empty string.
                JSONObject purchaseObj = jsonResponse.optJSONObject("purchase");
                if (purchaseObj != null) {
                    int quantity = purchaseObj.optInt("quantity");
                    String transactionId = purchaseObj.optString("transaction_id");
                    // The "purchase_date_ms" value is stored in purchaseTimeMs.
                    long purchaseTimeMS = purchaseObj.optLong("purchase_date_ms");
                    DTBrainTreePurchaseResponse.Purchase purchase = new DTBrainTreePurchaseResponse.Purchase();
                    purchase.quantity = quantity;
                    purchase.purchaseTimeMs = purchaseTimeMS;
                    purchase.transactionId = transactionId;
                    // The product is nested in the purchase, so it is read only when a purchase
                    // object exists; otherwise purchase.product stays unset.
                    JSONObject productObj = purchaseObj.optJSONObject("product");
                    if (productObj != null) {
                        String id = productObj.optString("id");
                        String name = productObj.optString("name");
                        int type = productObj.optInt("type");
                        int amount = productObj.optInt("amount");
                        // The price is read as a double and narrowed to float, so precision beyond
                        // about seven significant digits is lost.
                        float price = (float)productObj.optDouble("price");
                        String currency = productObj.optString("currency");
                        DTBrainTreePurchaseResponse.Product product = new DTBrainTreePurchaseResponse.Product();
                        product.amount = amount;
                        product.currency = currency;
                        product.id = id;
                        product.name = name;
                        product.price = price;
                        product.type = type;
                        purchase.product = product;
                    }
                    rep.purchase = purchase;
                }
                // The coupon is read independently of the purchase, so a reply may carry either
                // one, both or neither.
                JSONObject couponObj = jsonResponse.optJSONObject("coupon");
                if (couponObj != null) {
                    int id = couponObj.optInt("id");
                    int resultStatus = couponObj.optInt("resultStatus");
                    int bonus = couponObj.optInt("bonus");
                    int type = couponObj.optInt("type");
                    DTBrainTreePurchaseResponse.Coupon coupon = new DTBrainTreePurchaseResponse.Coupon();
                    coupon.id = id;
                    coupon.bonus = bonus;
                    coupon.resultStatus = resultStatus;
                    coupon.type = type;
                    rep.coupon = coupon;
                }
                // -1 marks an absent pendingTime or topupType, which leaves 0 as a real value for
                // both.
                long pendingTime = jsonResponse.optLong("pendingTime", -1);
                int topupType = jsonResponse.optInt("topupType", -1);
                rep.pendingTime = pendingTime;
                rep.topupType = topupType;
            } else if (rep.getErrCode() == 63) {
                boolean declineCardAtClientSide = jsonResponse.optBoolean("declineCardAtClientSide", false);
                rep.declineCardAtClientSide = declineCardAtClientSide;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onRestCallResponse() {
        TpClient.getInstance().onBrainTreePurchaseResponse((DTBrainTreePurchaseResponse)mRestCallResponse);
    }
}
