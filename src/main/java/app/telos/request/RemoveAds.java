/*
 * Decodes the reply to a remove-ads REST call by logging the body only. The base response, holding
 * just its error state, is then dispatched to chat event listeners under event id 1301.
 */
package app.telos.request;

import app.restcall.RestCallDecoder;
import app.core.ChatEventDispatcher;

import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONObject;

public class RemoveAds extends RestCallDecoder {

    public RemoveAds(String apiUrl, int reqId) {
        super(apiUrl, reqId);
        mRestCallResponse = new DTRestCallBase();
    }

    @Override
    public void decodeResponseData(JSONObject jsonObject) {
        TZLog.d("Telos", "RemoveAds Result: " + jsonObject);
    }

    @Override
    public void onRestCallResponse() {
        ChatEventDispatcher.getInstance().dispatchToListener(
                1301, mRestCallResponse);
    }
}
