/*
 * Handles the reply to a change-plan REST call. A non-null body is logged, and the plain base
 * response, holding only its error state, is dispatched to chat event listeners under event id
 * 902.
 */
package app.telos.request;

import app.restcall.RestCallDecoder;
import app.core.ChatEventDispatcher;

import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONObject;

/**
 * request for change plan
 */
public class ChangePlan extends RestCallDecoder {
    public ChangePlan(String apiUrl, int reqId) {
        super(apiUrl, reqId);
        mRestCallResponse = new DTRestCallBase();
    }

    @Override
    public void decodeResponseData(JSONObject jsonObject) {
        // A null body is skipped, so nothing is parsed or logged in that case.
        if (jsonObject != null) {
            TZLog.d("Telos", "Change Plan Result: " + jsonObject);
        }
    }

    @Override
    public void onRestCallResponse() {
        ChatEventDispatcher.getInstance().dispatchToListener(
                902, mRestCallResponse);
    }
}
