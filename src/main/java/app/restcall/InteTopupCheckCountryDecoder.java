package app.restcall;

import java.util.ArrayList;

import me.elrania.app.im.datatype.DTInteTopupCheckCountryResponse;
import me.elrania.app.im.intetopup.InteTopupPromotion;
import me.elrania.app.im.tp.TpClient;

import org.json.JSONArray;
import org.json.JSONObject;

public class InteTopupCheckCountryDecoder extends RestCallDecoder {
    
    public InteTopupCheckCountryDecoder(String strCmdName, int serviceId) {
        super(strCmdName, serviceId);
        mRestCallResponse = new DTInteTopupCheckCountryResponse();
    }

    @Override
    public void decodeResponseData(JSONObject jsonObj) {
        // Any exception is swallowed silently, and the response is still dispatched.
        try {
            if (mRestCallResponse.getErrCode() == 0) {
                // "promotions" is optional; a missing or empty array leaves promotionList as
                // created.
                JSONArray promotionsArr = jsonObj.optJSONArray("promotions");
                if (promotionsArr != null && promotionsArr.length() > 0) {
                    ArrayList<InteTopupPromotion> promotionList = new ArrayList<InteTopupPromotion>();
                    for (int i = 0; i < promotionsArr.length(); i++) {
                        JSONObject obj = promotionsArr.getJSONObject(i);
                        if (obj != null) {
                            // Null results from fromJSONObject are skipped; an entry that is not
                            // an object throws and drops the whole list.
                            InteTopupPromotion promo = InteTopupPromotion.fromJSONObject(obj);
                            if (promo != null) {
                                promotionList.add(promo);
                            }
                        }
                    }
                    // Only a non-empty list replaces the field, so callers never receive an empty
                    // list from here.
                    if (promotionList.size() > 0) {
                        ((DTInteTopupCheckCountryResponse) mRestCallResponse).promotionList = promotionList;
                    }
                }
            }
        } catch (Exception e) {
            
        }
    }
    
    @Override
    public void onRestCallResponse() {
        TpClient.getInstance().onInteTopupCheckCountryResponse((DTInteTopupCheckCountryResponse)mRestCallResponse);
    }

}
