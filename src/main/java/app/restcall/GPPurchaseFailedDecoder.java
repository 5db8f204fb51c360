/*
 * Decodes the answer to billing/gpiab/purchaseFailed into a DTGPPurchaseFailedResponse and passes
 * it to TpClient.
 */
package app.restcall;

import me.elrania.app.im.datatype.DTGPPurchaseFailedResponse;
import me.elrania.app.im.tp.TpClient;

import org.json.JSONObject;

public class GPPurchaseFailedDecoder extends RestCallDecoder {

	public GPPurchaseFailedDecoder(String responseData, int commandCookie) {
		super(responseData, commandCookie);
		mRestCallResponse = new DTGPPurchaseFailedResponse();
	}

	@Override
	public void decodeResponseData(JSONObject rootDataObject) {
		// The payload is read only when the base result step set error code 0, meaning "Result"
		// was 1. A missing developerPayload throws, and the field stays unset.
		if (0 == mRestCallResponse.getErrCode()) {
			try {
				String developerPayload = rootDataObject.getString("developerPayload");
				((DTGPPurchaseFailedResponse)mRestCallResponse).developerPayload = developerPayload;
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onRestCallResponse() {
		TpClient.getInstance().onReportGPPurchaseFailedResponse((DTGPPurchaseFailedResponse)mRestCallResponse);
	}

}
