/*
 * Decodes the reply to a port-out request into a DTApplyPortoutNumberResponse and passes it to
 * TpClient. The constructor installs the typed response. decodeResponseData copies fields from the
 * JSON into that response, and onRestCallResponse forwards the same object. Both casts depend on
 * the constructor's assignment.
 */
package app.restcall;

import me.elrania.app.im.datatype.DTApplyPortoutNumberResponse;
import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONObject;

import org.apache.commons.lang.StringUtils;

public class ApplyPortoutNumberDecoder extends RestCallDecoder {

    public ApplyPortoutNumberDecoder(String cmd, int command_tag) {
        super(cmd, command_tag);
        mRestCallResponse = new DTApplyPortoutNumberResponse();
    }

    @Override
    public void decodeResponseData(JSONObject json) {
        try {
            // the response carries port-out account data, so its content is not logged
            TZLog.d("ApplyPortoutNumberDecoder", "decodeResponseData");
            // The phone number is copied only when the result is 1. optString gives an empty
            // string for a missing key, and isEmpty filters that out, so the field then keeps its
            // prior value.
            if (mRestCallResponse.getResult() == 1) {
                String phoneNumber = json.optString("phoneNumber");
                if (!StringUtils.isEmpty(phoneNumber)) {
                    ((DTApplyPortoutNumberResponse) mRestCallResponse).phoneNumber = phoneNumber;
                }
            }
            // Port-out details depend only on the error code being 0, separately from the result
            // check above.
            if (mRestCallResponse.getErrCode() == 0) {
                String portoutInfo = json.optString("portoutInfo");
                if (!StringUtils.isEmpty(portoutInfo)) {
                    // portoutInfo is a JSON object carried as a string, so it is parsed a second
                    // time. Malformed text throws, and the catch below swallows it. The port-out
                    // fields then stay unset, while a phone number already copied remains.
                    JSONObject portoutJson = new JSONObject(portoutInfo);
                    String subscriberName = portoutJson.optString("subscriberName");
                    String zipCode = portoutJson.optString("zipCode");
                    String accountNumber = portoutJson.optString("accountNumber");
                    String orderPin = portoutJson.optString("pin");
                    // optLong returns 0 when the key is missing or not numeric.
                    long portoutExpireTime = portoutJson.optLong("portoutExpireTime");

                    ((DTApplyPortoutNumberResponse) mRestCallResponse).subscriberName = subscriberName;
                    ((DTApplyPortoutNumberResponse) mRestCallResponse).zipCode = zipCode;
                    ((DTApplyPortoutNumberResponse) mRestCallResponse).accountNumber = accountNumber;
                    ((DTApplyPortoutNumberResponse) mRestCallResponse).pin = orderPin;
                    ((DTApplyPortoutNumberResponse) mRestCallResponse).portoutExpireTime = portoutExpireTime;
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onRestCallResponse() {
        TpClient.getInstance().onApplyPortoutNumber((DTApplyPortoutNumberResponse) mRestCallResponse);
    }
}
