/*
 * Decodes the prices for changing a number. On error code 0 it reads changeNormalPrice and
 * changeTollFreePrice from the telOsPrice object and stores them in TelosPreferences.
 * onRestCallResponse dispatches nothing, so the stored preferences are the only result.
 */
package app.telos.request;

import app.restcall.RestCallDecoder;

import me.elrania.app.im.datatype.DTGetPhoneNumberPriceListResponse;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONObject;

import app.telos.convert.TelosPreferences;

public class RequestPriceList extends RestCallDecoder {

    public RequestPriceList(String apiUrl, int reqId) {
        super(apiUrl, reqId);
        mRestCallResponse = new DTGetPhoneNumberPriceListResponse();
    }

    @Override
    public void decodeResponseData(JSONObject jsonObject) {
        TZLog.d("Telos", "RequestPriceList Response: " + jsonObject);

        try {
            int errCode = mRestCallResponse.getErrCode();
            if (errCode == 0) {
                JSONObject priceObj = jsonObject.optJSONObject("telOsPrice");
                // If telOsPrice is absent, priceObj is null and the exception is swallowed,
                // leaving both stored prices unchanged. A missing price key inside it stores 0.
                int normalNumPrice = priceObj.optInt("changeNormalPrice");
                int tollFreeNumPrice = priceObj.optInt("changeTollFreePrice");

                TelosPreferences.getInstance().putValue("pref_change_normal_number_price", normalNumPrice);
                TelosPreferences.getInstance().putValue("pref_change_toll_free_number_price", tollFreeNumPrice);
            }
        } catch (Throwable e) {

        }

    }

    @Override
    public void onRestCallResponse() {

    }
}
