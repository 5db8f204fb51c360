/*
 * Decodes the list of top-up promotion countries into a DTInteTopupGetPromotionCountryListResponse
 * and passes it to TpClient.
 */
package app.restcall;

import java.util.ArrayList;

import me.elrania.app.im.datatype.DTInteTopupGetPromotionCountryListResponse;
import me.elrania.app.im.tp.TpClient;

import org.json.JSONArray;
import org.json.JSONObject;

public class PromotionCountryListResponse extends RestCallDecoder{
    public PromotionCountryListResponse(String name, int tag) {
        super(name, tag);
        mRestCallResponse = new DTInteTopupGetPromotionCountryListResponse();
    }

    @Override
    public void decodeResponseData(JSONObject jsonObject) {
        try {
            if(mRestCallResponse.getErrCode() == 0) {
                // optJSONArray returns null when the key is absent or not an array, so a reply
                // without countryList is not treated as an error.
                JSONArray array = jsonObject.optJSONArray("countryList");
                if(array != null && array.length() > 0) {
                    ArrayList<String> countryList = new ArrayList<>();
                    for(int i = 0; i<array.length(); i++) {
                        // The fallback argument makes an index that cannot be read come back as an
                        // empty string, which the check below then skips along with names that are
                        // really empty.
                        String cname = array.optString(i, "");
                        if(!"".equals(cname)) {
                            countryList.add(cname);
                        }
                    }

                    // The field is assigned only when at least one name survives. An absent, empty
                    // or all-empty array leaves countryList at whatever value it already had, not
                    // an empty list.
                    if(countryList.size() > 0) {
                        ((DTInteTopupGetPromotionCountryListResponse) mRestCallResponse).countryList = countryList;
                    }
                }
            }
        } catch (Exception e) {}

    }

    @Override
    public void onRestCallResponse() {
        TpClient.getInstance().oninteTopupGetPromotionCountryListResponse((DTInteTopupGetPromotionCountryListResponse)mRestCallResponse);
    }
}
