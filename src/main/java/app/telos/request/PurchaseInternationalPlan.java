/*
 * Handles the reply to an international-plan purchase. A non-null body is logged but nothing is
 * parsed, and the base response with its error state is dispatched to chat event listeners under
 * event id 1204.
 */
package app.telos.request;

import app.restcall.RestCallDecoder;
import app.core.ChatEventDispatcher;

import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONObject;

/**
 * request for purchase international plan
 */
public class PurchaseInternationalPlan extends RestCallDecoder {
    public PurchaseInternationalPlan(String apiUrl, int reqId) {
        super(apiUrl, reqId);
        mRestCallResponse = new DTRestCallBase();
    }

    @Override
    public void decodeResponseData(JSONObject jsonObject) {
        // The null check only controls the log line; it has no effect on what is dispatched.
        if (jsonObject != null) {
            TZLog.d("Telos", "Purchase International Plan Result: " +  jsonObject);
        }
    }

    @Override
    public void onRestCallResponse() {
        ChatEventDispatcher.getInstance().dispatchToListener(
                1204, mRestCallResponse);
    }

}
