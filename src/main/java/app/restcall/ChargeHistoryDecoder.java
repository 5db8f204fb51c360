/*
 * Turns the tag 505 JSON reply into a DTInteTopupGetChargeHistoryResponse that holds a list of
 * charge models, then hands that response to TpClient. The constructor creates the empty response
 * object, decodeResponseData fills its list, and onRestCallResponse delivers it.
 */
package app.restcall;

import java.util.ArrayList;

import me.elrania.app.im.datatype.DTInteTopupGetChargeHistoryResponse;
import me.elrania.app.im.datatype.InteTopupChargeModel;
import me.elrania.app.im.tp.TpClient;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChargeHistoryDecoder extends RestCallDecoder {

	public ChargeHistoryDecoder(String responseData, int requestCookie) {
		super(responseData, requestCookie);
		mRestCallResponse = new DTInteTopupGetChargeHistoryResponse();
	}

	@Override
	public void decodeResponseData(JSONObject jsonResponseData) {
		try {
			ArrayList<InteTopupChargeModel> modelList = new ArrayList<InteTopupChargeModel>();
			// An empty transaction array still assigns an empty list. Any exception here is
			// swallowed and skips the assignment below, for example a missing key, which makes
			// getJSONArray throw, or an entry that is not a JSON object.
			JSONArray array = jsonResponseData.getJSONArray("transaction");
			if (array != null && array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = (JSONObject)array.get(i);
					if (obj != null) {
						InteTopupChargeModel model = InteTopupChargeModel.fromJSONObject(obj);
						modelList.add(model);
					}
				}
			}
			((DTInteTopupGetChargeHistoryResponse)mRestCallResponse).chargeHistoryList = modelList;
		} catch(Exception e) {
			
		}
	}

	@Override
	public void onRestCallResponse() {
		TpClient.getInstance().onInteTopupGetChargeHistoryResponse((DTInteTopupGetChargeHistoryResponse)mRestCallResponse);
	}

}
