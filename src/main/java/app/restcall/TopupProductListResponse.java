/*
 * Decodes the top-up product list and links promotions to products. Promotions are parsed first
 * into a local list. Each product is then built and given the promotion whose id matches its
 * promotionId. Only the product list is stored on the response, which is then handed to TpClient.
 */
package app.restcall;

import java.util.ArrayList;

import me.elrania.app.im.datatype.DTInteTopupGetProductListResponse;
import me.elrania.app.im.datatype.InteTopupProduct;
import me.elrania.app.im.intetopup.InteTopupPromotion;
import me.elrania.app.im.tp.TpClient;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopupProductListResponse extends RestCallDecoder{
    public TopupProductListResponse(String name, int tag) {
        super(name, tag);
        mRestCallResponse = new DTInteTopupGetProductListResponse();
    }

    @Override
    public void decodeResponseData(JSONObject jsonObject) {
        // A non-zero error code skips all parsing and leaves productList unset.
        if(mRestCallResponse.getErrCode() != 0) {
            return;
        }

        try {
            JSONArray pmArray = jsonObject.optJSONArray("promotions");
            // The promotion list always exists, even when empty, so the product loop can scan it
            // without a null check.
            ArrayList<InteTopupPromotion> promotionList = new ArrayList<>();
            if (pmArray != null) {
                for(int i = 0; i<pmArray.length(); i++) {
                    JSONObject pmJson = pmArray.getJSONObject(i);
                    if (pmJson != null) {
                        // Entries for which fromJSONObject returns null are left out and so can
                        // never be matched to a product.
                        InteTopupPromotion pm = InteTopupPromotion.fromJSONObject(pmJson);
                        if (pm != null) {
                            promotionList.add(pm);
                        }
                    }
                }
            }

            // parse products
            JSONArray array = jsonObject.optJSONArray("Product");
            if(array != null) {
                ArrayList<InteTopupProduct> productList = new ArrayList<>();
                for(int i = 0; i< array.length(); i++) {
                    JSONObject product = array.getJSONObject(i);
                    if (product != null) {
                        InteTopupProduct p = InteTopupProduct.fromJSONObject(product);
                        if(p != null) {
                            // optString gives an empty string for a missing key, which leaves
                            // p.promotion untouched. Matching scans the list and takes the first
                            // equal id, so with duplicates the earlier one wins. For example, "P2"
                            // checked against [P1, P2, P2] links the first P2.
                            String promotionId = product.optString("promotionId");
                            if(promotionId != null && !promotionId.isEmpty()) {
                                for(InteTopupPromotion pm : promotionList) {
                                    if(promotionId.equals(pm.getPromotionId())) {
                                        p.promotion = pm;
                                        break;
                                    }
                                }
                            }

                            productList.add(p);
                        }
                    }
                }

                // Because this assignment comes after the loop, an exception anywhere in the array
                // leaves productList unset. Otherwise it is set only when at least one product was
                // built.
                if(productList.size() > 0) {
                    ((DTInteTopupGetProductListResponse) mRestCallResponse).productList = productList;
                }
            }

        } catch (Exception e) {}

    }

    @Override
    public void onRestCallResponse() {
        TpClient.getInstance().onInteTopupGetProductListResponse((DTInteTopupGetProductListResponse) mRestCallResponse);
    }
}
