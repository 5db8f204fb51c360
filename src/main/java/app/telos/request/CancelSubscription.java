/*
 * Decodes the reply to a subscription-cancel REST call. The body is only logged, and the plain
 * base response, carrying just its error state, is dispatched to chat event listeners under event
 * id 1203.
 */
package app.telos.request;

import app.restcall.RestCallDecoder;
import app.core.ChatEventDispatcher;

import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONObject;

public class CancelSubscription extends RestCallDecoder {

    public CancelSubscription(String apiUrl, int reqId) {
        super(apiUrl, reqId);
        mRestCallResponse = new DTRestCallBase();
    }

    @Override
    public void decodeResponseData(JSONObject jsonObject) {
        TZLog.d("Telos", "Cance Sub Result: " + jsonObject);
    }

    @Override
    public void onRestCallResponse() {
        ChatEventDispatcher.getInstance().dispatchToListener(
                1203, mRestCallResponse);
    }
}
