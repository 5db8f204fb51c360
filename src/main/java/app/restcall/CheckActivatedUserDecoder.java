/*
 * Turns the JSON answer of the checkActivatedUser call into a DTCheckActivatedUserResponse and
 * hands it to TpClient. The base decode() fills the error code from "Result" before
 * decodeResponseData runs, so the user list is read only when that code is 0.
 * CommonRestCallManager calls onRestCallResponse afterwards.
 */
package app.restcall;

import java.util.ArrayList;

import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.datatype.DTCheckActivatedUserResponse;
import me.syvovik.app.im.datatype.DTCheckActivatedUserResponse.ActivatedUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckActivatedUserDecoder extends RestCallDecoder {

	public CheckActivatedUserDecoder(String responseData, int commandCookie) {
		super(responseData, commandCookie);
		// The base constructor does not set mRestCallResponse, so it must be assigned here before
		// decode() writes the cookie and tag into it.
		this.mRestCallResponse = new DTCheckActivatedUserResponse();
	}

	@Override
	public void decodeResponseData(JSONObject rootDataObject) {
		DTCheckActivatedUserResponse resp = (DTCheckActivatedUserResponse)(this.mRestCallResponse);
		try {

			if(this.mRestCallResponse.getErrCode() == 0){
				resp.setResult(rootDataObject.getInt("Result"));
				ArrayList<ActivatedUser> userList = new ArrayList<ActivatedUser>();
				JSONArray userJsonList = rootDataObject.getJSONArray("User");
				// Each array entry becomes one ActivatedUser, in array order. A missing ElraniaId,
				// UserId or DisplayName throws JSONException, which ends the loop before
				// activatedUserList is set.
				for(int i = 0; i < userJsonList.length(); i++){
					ActivatedUser user = new ActivatedUser();
					JSONObject userJson =  (JSONObject)userJsonList.get(i);
					if(userJson != null){

						user.elraniaId = userJson.getLong("ElraniaId");
						user.userId = userJson.getLong("UserId");
						user.displayName = userJson.getString("DisplayName");
					}

					userList.add(user);
				}
				resp.activatedUserList = userList;
				resp.toString();

			}else{
				resp.setResult(rootDataObject.getInt("Result"));
				resp.setErrorCode(rootDataObject.getInt("ErrCode"));
				resp.setReason(rootDataObject.getString("Reason"));
			}
		} catch (JSONException e) {
			// A JSONException is only printed, so the response is still delivered with whatever
			// fields were set before it.
			e.printStackTrace();
		}
	}

	@Override
	public void onRestCallResponse() {
		TpClient.getInstance().onCheckUserActivate((DTCheckActivatedUserResponse)mRestCallResponse);
	}

}
