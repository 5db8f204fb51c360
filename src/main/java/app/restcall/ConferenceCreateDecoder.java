/*
 * Fills a DTConferenceCallCreateResponse from the tag 602 create-conference reply and forwards it
 * to TpClient.onCreateConferenceCall. On a zero error code it reads the conference, bridge,
 * dial-in, country and platform fields; otherwise it reads the result, error code and reason.
 */
package app.restcall;

import me.elrania.app.im.datatype.DTConferenceCallCreateResponse;
import me.elrania.app.im.tp.TpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class ConferenceCreateDecoder extends RestCallDecoder {

	public ConferenceCreateDecoder(String responseData, int requestCookie) {
		super(responseData, requestCookie);
		mRestCallResponse = new DTConferenceCallCreateResponse();
	}

	@Override
	public void decodeResponseData(JSONObject jsonResponseData) {
		DTConferenceCallCreateResponse createResponse = (DTConferenceCallCreateResponse) mRestCallResponse;
		try {
			if (createResponse.getErrCode() == 0) {
				createResponse.setResult(jsonResponseData.getInt("Result"));
				createResponse.conferenceId = jsonResponseData.getString("conferenceId");
				createResponse.bridgeId = jsonResponseData.getString("bridgeId");
				createResponse.dialInNumber = jsonResponseData.getString("dialInNumber");
				createResponse.countryCode = jsonResponseData.getString("countryCode");
				createResponse.platformType = jsonResponseData.getInt("platformType");
				// optInt yields 0 when maxAttendees is absent or not a number. This line is only
				// reached if every required key above was present, because getString and getInt
				// throw first.
				createResponse.maxAttendees = jsonResponseData.optInt("maxAttendees");
			} else {
				createResponse.setResult(jsonResponseData.getInt("Result"));
				createResponse.setErrorCode(jsonResponseData.getInt("ErrCode"));
				createResponse.setReason(jsonResponseData.getString("Reason"));
				// On the error path this is read after Reason, so a missing Reason also leaves
				// maxAttendees unread.
				createResponse.maxAttendees = jsonResponseData.optInt("maxAttendees");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRestCallResponse() {
		TpClient.getInstance().onCreateConferenceCall((DTConferenceCallCreateResponse)mRestCallResponse);
	}

}
