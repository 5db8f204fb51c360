/*
 * Decodes the answer to billing/gpiab/verifyPurchaseData into a DTGPVerifyPurchaseDataResponse and
 * passes it to TpClient.
 */
package app.restcall;

import me.elrania.app.im.datatype.DTGPVerifyPurchaseDataResponse;
import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONObject;

public class VerifyPurchaseDataDecoder extends RestCallDecoder {

	public VerifyPurchaseDataDecoder(String responseData, int commandCookie) {
		super(responseData, commandCookie);
		mRestCallResponse = new DTGPVerifyPurchaseDataResponse();
	}

	@Override
	public void decodeResponseData(JSONObject rootDataObject) {
		TZLog.d("Telos", "Verify Purchase Data Result:: " + rootDataObject);
		
		try {
			// developerPayload is read whatever the error code, so a failed verification still
			// carries it when the server sends one. optString gives an empty string when it is
			// missing.
			String developerPayload = rootDataObject.optString("developerPayload");
			((DTGPVerifyPurchaseDataResponse)mRestCallResponse).developerPayload = developerPayload;
		}catch (Exception ex) {
		}
	}

	@Override
	public void onRestCallResponse() {
		TpClient.getInstance().onVerifyGPPurchaseDataResponse((DTGPVerifyPurchaseDataResponse)mRestCallResponse);
	}

}
