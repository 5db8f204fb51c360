/*
 * A decoder that accepts any response and does nothing with it: decodeResponseData and
 * onRestCallResponse both have empty bodies, and no response object is created.
 */
package app.restcall;

import org.json.JSONObject;

public class EmptyDecoder extends RestCallDecoder {
    public EmptyDecoder(String baseURL, int port) {
        super(baseURL, port);
    }

    @Override
    public void decodeResponseData(JSONObject returnObj) {

    }

    @Override
    public void onRestCallResponse() {
    }
}
