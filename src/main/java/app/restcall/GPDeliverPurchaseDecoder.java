package app.restcall;

import me.elrania.app.im.datatype.DTGPDeliverPurchaseResponse;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONObject;

/**
 * Unlike the other decoders here, the constructor creates no response object, and
 * onRestCallResponse passes nothing on.
 */
public class GPDeliverPurchaseDecoder extends RestCallDecoder {

    public GPDeliverPurchaseDecoder(String strCmdName, int serviceId) {
        super(strCmdName, serviceId);
    }

    // The parsed values are not stored in the response.
    @Override
    public void decodeResponseData(JSONObject jsonObj) {
        TZLog.d("GPDeliverPurchaseDecoder", "GPDeliverPurchaseDecoder, decodeResponseData:" + jsonObj.toString());

        if (mRestCallResponse.getErrCode() == 0) {
            try {
                // Fields are read with opt getters, so missing keys give defaults (false, 0, NaN,
                // empty string) instead of throwing.
                boolean duplicate = jsonObj.optBoolean("duplicate", false);
                int balance = jsonObj.optInt("balance");
                double creditExchangeRatio = jsonObj.optDouble("creditExchangeRatio");
                
                JSONObject productJson = null;
                // If "purchase" or its "product" is absent, optJSONObject returns null and the
                // next dereference throws into the catch below.
                JSONObject purchaseJson = jsonObj.optJSONObject("purchase");
                productJson =  purchaseJson.optJSONObject("product");
                JSONObject coupon = null;
                JSONObject actionResult = jsonObj.optJSONObject("actionResult");
                
                String productId = productJson.optString("id");
                String productName = productJson.optString("name");
                int amount = productJson.optInt("amount");
                int productType = productJson.optInt("type");
                
                DTGPDeliverPurchaseResponse.Product product = new DTGPDeliverPurchaseResponse.Product(productId, productName, productType, amount);
                
                int quantity = purchaseJson.optInt("quantity");
                String developerPayload = purchaseJson.optString("developerPayload");
                String orderId = purchaseJson.optString("orderId");
                int totalCredits = purchaseJson.optInt("totalCredits");
                
                DTGPDeliverPurchaseResponse.Purchase purchase = new DTGPDeliverPurchaseResponse.Purchase();
                
                purchase.developerPayload = developerPayload;
                purchase.orderId = orderId;
                purchase.product = product;
                purchase.quantity = quantity;
                purchase.totalCredits = totalCredits;
                
                DTGPDeliverPurchaseResponse.Coupon couponInner = null;
                
                // coupon is optional; couponInner stays null when it is absent.
                coupon = jsonObj.optJSONObject("coupon");
                if (coupon != null) {
                    int id = coupon.optInt("id");
                    int type = coupon.optInt("type");
                    int bonus = coupon.optInt("bonus");
                    int resultStatus = coupon.optInt("resultStatus");
                    couponInner = new DTGPDeliverPurchaseResponse.Coupon(id, type, bonus, resultStatus);
                }
                
                if (actionResult != null) {
                    // The -987 default keeps a missing Result from matching 0.
                    int resultId = actionResult.optInt("Result", -987);
                    if (resultId == 0) {
                        int errorCode = actionResult.optInt("ErrCode", -1);
                        // Only Result 0 together with ErrCode 637 reads the coupon string.
                        if (errorCode == 637) {
                            String coupons = actionResult.optString("coupon");
                        }
                    }
                }
            } catch (Exception e) {
                // Exceptions are only logged at debug level and end decoding.
                TZLog.d("GPDeliverPurchaseDecoder", "GPDeliverPurchaseDecoder, e:" + e.toString());
            }
        }
    }

    @Override
    public void onRestCallResponse() {
    }

}
