/*
 * Decodes the billing key reply into a BillingKeyInfoResponse and forwards it to TpClient. On
 * error code 0 it copies the paypalInfo and braintreeInfo strings; on any other code it only logs
 * that code.
 */
package app.restcall;

import me.elrania.app.im.datatype.BillingKeyInfoResponse;
import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONObject;

public class BillingKeyInfoDecoder extends RestCallDecoder {

    public BillingKeyInfoDecoder(String cmd, int command_tag) {
        super(cmd, command_tag);
        mRestCallResponse = new BillingKeyInfoResponse();
    }

    @Override
    public void decodeResponseData(JSONObject json) {
        try {
            if (mRestCallResponse.getErrCode() == 0) {
                // optString returns an empty string for a missing key, so on success both fields
                // are set even when the reply lacks them.
                String paypalInfo = json.optString("paypalInfo");
                String braintreeInfo = json.optString("braintreeInfo");

                ((BillingKeyInfoResponse) mRestCallResponse).paypalInfo = paypalInfo;
                ((BillingKeyInfoResponse) mRestCallResponse).braintreeInfo = braintreeInfo;
            } else {
                TZLog.i("BrainTreePurchaseDecoder", "BillingKeyInfoDecoder, errorCode:" + mRestCallResponse.getErrCode());
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onRestCallResponse() {
        TpClient.getInstance().onBillingKeyInfoResponse((BillingKeyInfoResponse) mRestCallResponse);
    }
}
