/*
 * Decodes the reply to an advanced plan purchase. It reads the new balance, the plans the user now
 * holds, and the plan just bought, and stores them on a DTPurchaseAdvancedPlanResponse.
 * onRestCallResponse then passes that response to TpClient.
 */
package app.restcall;

import java.util.ArrayList;

import me.elrania.app.im.datatype.DTPurchaseAdvancedPlanResponse;
import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.datatype.DTCallingPlanProduct;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseAdvancedPlanDecoder extends RestCallDecoder {

    public PurchaseAdvancedPlanDecoder(String cmd, int command_tag) {
        super(cmd, command_tag);
        mRestCallResponse = new DTPurchaseAdvancedPlanResponse();
    }

    @Override
    public void decodeResponseData(JSONObject json) {
        // Nothing is parsed unless the error code is 0.
        if (mRestCallResponse.getErrCode() == 0) {
            try {
                DTPurchaseAdvancedPlanResponse response = (DTPurchaseAdvancedPlanResponse) mRestCallResponse;
                // The double is narrowed to float, so precision beyond float range is dropped.
                response.balance = (float) json.getDouble("balance");
                JSONArray bought = json.getJSONArray("callPlans");
                // An empty callPlans array leaves callingPlans untouched instead of assigning an
                // empty list.
                if (bought.length() > 0) {
                    ArrayList<DTCallingPlanProduct> boughtList = new ArrayList<DTCallingPlanProduct>();
                    for (int i = 0; i < bought.length(); i++) {
                        JSONObject obj = bought.getJSONObject(i);
                        DTCallingPlanProduct product = new DTCallingPlanProduct();
                        // Held plans use buildBoughtFromJson, while the purchased product below
                        // uses buildProductFromJson.
                        product.buildBoughtFromJson(obj);
                        boughtList.add(product);
                    }
                    response.callingPlans = boughtList;
                }

                // Steps run in order. A missing purchase or product throws after balance and
                // callingPlans are already set, leaving purchasedPlanId or purchasedProduct unset.
                JSONObject purchase = json.getJSONObject("purchase");
                response.purchasedPlanId = purchase.getInt("callPlanId");
                JSONObject product = purchase.getJSONObject("product");
                DTCallingPlanProduct purchasedProduct = new DTCallingPlanProduct();
                purchasedProduct.buildProductFromJson(product);
                response.purchasedProduct = purchasedProduct;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRestCallResponse() {
        TpClient.getInstance().onPurchaseAdvancedPlanProductResponse((DTPurchaseAdvancedPlanResponse) mRestCallResponse);
    }
}
