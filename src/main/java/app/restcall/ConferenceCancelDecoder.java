/*
 * Reads the tag 603 cancel-conference reply into a DTConferenceCallCancelResponse and passes it to
 * TpClient.onCancelConferenceCall. Result is read in both branches, and only when the response's
 * error code is nonzero are ErrCode and Reason also read.
 */
package app.restcall;

import me.elrania.app.im.datatype.DTConferenceCallCancelResponse;
import me.elrania.app.im.tp.TpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class ConferenceCancelDecoder extends RestCallDecoder {
	
	public ConferenceCancelDecoder(String responseData, int requestCookie) {
		super(responseData, requestCookie);
		mRestCallResponse = new DTConferenceCallCancelResponse();
	}

	@Override
	public void decodeResponseData(JSONObject jsonResponseData) {
		DTConferenceCallCancelResponse cancelResponse = (DTConferenceCallCancelResponse) mRestCallResponse;
		try {
			if (cancelResponse.getErrCode() == 0) {
				cancelResponse.setResult(jsonResponseData.getInt("Result"));
			} else {
				cancelResponse.setResult(jsonResponseData.getInt("Result"));
				cancelResponse.setErrorCode(jsonResponseData.getInt("ErrCode"));
				cancelResponse.setReason(jsonResponseData.getString("Reason"));
			}
		} catch (JSONException e) {
			// A missing or mistyped key stops reading at that key, and fields set before it keep
			// their values, so Result may be set while the error code and reason are not.
			e.printStackTrace();
		}
	}

	@Override
	public void onRestCallResponse() {
		TpClient.getInstance().onCancelConferenceCall((DTConferenceCallCancelResponse) mRestCallResponse);
	}

	
}
