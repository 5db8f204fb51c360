/*
 * Decodes a phone price reply. On error code 0 the body's price is stored in the status field of a
 * CommandStatusResponse. The response is dispatched under event id 1103 in every case.
 */
package app.telos.request;

import app.restcall.RestCallDecoder;
import app.core.ChatEventDispatcher;
import app.telos.numberlist.model.CommandStatusResponse;

import me.syvovik.app.im.log.TZLog;

import org.json.JSONObject;

public class RequestPhonePrice extends RestCallDecoder {

    public RequestPhonePrice(String apiUrl, int reqId) {
        super(apiUrl, reqId);
        mRestCallResponse = new CommandStatusResponse();
    }

    @Override
    public void decodeResponseData(JSONObject jsonObject) {
        TZLog.d("Telos", "RequestPhonePrice Response: " + jsonObject);

        try {
            int errCode = mRestCallResponse.getErrCode();
            if (errCode == 0) {
                // A missing price key yields 0 through optInt. On a non-zero error code, status
                // keeps whatever value the response object started with.
                int price = jsonObject.optInt("price");
                ((CommandStatusResponse) mRestCallResponse).status = price;
            }
        } catch (Throwable e) {

        }
    }

    @Override
    public void onRestCallResponse() {
        ChatEventDispatcher.getInstance().dispatchToListener(
                1103, mRestCallResponse);
    }
}
