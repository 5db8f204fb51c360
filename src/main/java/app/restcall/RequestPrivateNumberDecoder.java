/*
 * Decodes the answer to /pstn/share/requestPrivateNumber into a DTRequestPrivateNumberResponse
 * that holds the free chance count and the offered numbers, then passes it to TpClient.
 */
package app.restcall;

import java.util.ArrayList;

import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.datatype.DTRequestPrivateNumberResponse;
import me.elrania.app.im.datatype.GaldeRiaInfoCanApply;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestPrivateNumberDecoder extends RestCallDecoder {

	public RequestPrivateNumberDecoder(String responseData, int commandCookie) {
		super(responseData, commandCookie);
		mRestCallResponse = new DTRequestPrivateNumberResponse();
	}

	@Override
	public void decodeResponseData(JSONObject rootDataObject) {
		TZLog.d("Telos", "PrivateNumberList Response: " + rootDataObject);
		try {
			if (0 == mRestCallResponse.getErrCode()) {
				int freeChance = rootDataObject.optInt("freeChance");
				JSONArray phoneListArray = rootDataObject.optJSONArray("phoneList");
				// A missing or empty phoneList leaves the response without phones or freeChance.
				if (phoneListArray != null && phoneListArray.length() > 0) {
					ArrayList<GaldeRiaInfoCanApply> phones = new ArrayList<>();
					for (int i = 0; i < phoneListArray.length(); i++) {
						// getJSONObject throws on an entry that is not an object, and the empty
						// catch then leaves the response with no phones at all.
						JSONObject phoneJson = phoneListArray.getJSONObject(i);
						// Entries for which fromJSONObject returns null are skipped, and the rest
						// of the list is still kept.
						GaldeRiaInfoCanApply p = GaldeRiaInfoCanApply.fromJSONObject(phoneJson);
						if (null != p) {
							TZLog.d("RequestPrivateNumberDecoder", "promotion info:" + p.toString());
							phones.add(p);
						}
					}
					
					// freeChance is stored only together with at least one usable phone. With
					// three entries of which none parse, both fields stay unset.
					if (phones.size() > 0) {
						((DTRequestPrivateNumberResponse)mRestCallResponse). freeChance = freeChance;
						((DTRequestPrivateNumberResponse)mRestCallResponse).phones = phones;
					}
				}
			}
		}catch (Exception ex) {
		}
	}

	@Override
	public void onRestCallResponse() {
		TpClient.getInstance().onRequestPrivateNumberResponse((DTRequestPrivateNumberResponse)mRestCallResponse);
	}
}
