/*
 * Decodes the answer to transfer/chooseProduct into a DTInteTopupChooseProductResponse carrying
 * the transactionId, then passes it to TpClient.
 */
package app.restcall;

import me.elrania.app.im.datatype.DTInteTopupChooseProductResponse;
import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONObject;

public class InteTopupChooseProductDecoder extends RestCallDecoder {

	public InteTopupChooseProductDecoder(String responseData, int commandCookie) {
		super(responseData, commandCookie);
		mRestCallResponse = new DTInteTopupChooseProductResponse();
	}

	@Override
	public void decodeResponseData(JSONObject rootDataObject) {
		try {
			// transactionId is read whatever the error code. optString gives an empty string when
			// the field is absent, so a missing field does not reach the catch.
			TZLog.d("InteTopupChooseProductDecoder", "transactionId:" + rootDataObject.optString("transactionId"));
			((DTInteTopupChooseProductResponse)mRestCallResponse).transactionId = rootDataObject.optString("transactionId");
		}catch (Exception ex) {
		}
	}

	@Override
	public void onRestCallResponse() {
		TpClient.getInstance().onInteTopupChooseProductResponse((DTInteTopupChooseProductResponse)mRestCallResponse);
	}

}
