/*
 * Decodes the reply to an order creation request: it logs the raw body, then reads fields
 * according to the error code already on the response. onRestCallResponse has an empty body.
 */
package app.restcall;

import me.syvovik.app.im.log.TZLog;

import org.json.JSONObject;

public class CreateGpOrderDecoder extends RestCallDecoder {

    /**
     * Instantiates a new rest call decoder.
     *
     * @param baseURL the base url
     * @param port the port
     */
    public CreateGpOrderDecoder(String baseURL, int port) {
        super(baseURL, port);
    }

    @Override
    public void decodeResponseData(JSONObject jsonResponse) {
        TZLog.d("Telos", "Create GP Order Response: " + jsonResponse);
        try {
            // Code 0 reads the developer payload, the domain id and the bid. Code 64 reads the max
            // quota, the used quota and the currency. Every read uses the opt methods, so a
            // missing key gives 0 or an empty string.
            if (mRestCallResponse.getErrCode() == 0) {
                String developerPayload = jsonResponse.optString("developerPayload");
                String paymentProductId = jsonResponse.optString("domainId");
                String orderId = jsonResponse.optString("bid");
            } else if (mRestCallResponse.getErrCode() == 64) {
                int maxQuota = jsonResponse.optInt("MaxQuota");
                int usedQuota = jsonResponse.optInt("UsedQuota");
                String currency = jsonResponse.optString("currency");
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onRestCallResponse() {
    }
}
