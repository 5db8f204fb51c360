/*
 * Decodes a rate-level reply into a MultiRatesGetRateLevelResponse. On success, each entry of
 * fitAreas becomes a MultiRatesAreaItem in supportAreaList; on error, the result, code and reason
 * are copied. onRestCallResponse logs the list size and forwards the response to TpClient.
 */
package app.restcall;

import me.elrania.app.im.datatype.MultiRatesAreaItem;
import me.elrania.app.im.datatype.MultiRatesGetRateLevelResponse;
import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultiRatesRateLevelDecoder extends RestCallDecoder {

	public MultiRatesRateLevelDecoder(String cmdUrl, int cmdTag) {
		super(cmdUrl, cmdTag);
		mRestCallResponse = new MultiRatesGetRateLevelResponse();

	}

	@Override
	public void decodeResponseData(JSONObject response) {
		MultiRatesGetRateLevelResponse resp = (MultiRatesGetRateLevelResponse) mRestCallResponse;
		TZLog.d("MultiRateGetRateLevelAreaDecoder",
				"decodeResponseData json:" + response.toString());
		try {
			// Reading Result up front means a reply without it aborts before either branch runs.
			// The JSONException is only logged.
			response.getInt("Result");
			if (mRestCallResponse.getErrCode() == 0) {
				resp.setResult(response.getInt("Result"));
				JSONArray jsArray = response.optJSONArray("fitAreas");
				// fitAreas is optional, and a missing or empty array leaves supportAreaList as it
				// was.
				if (jsArray != null && jsArray.length() > 0) {
					TZLog.d("MultiRateGetRateLevelAreaDecoder",
							"jsArray length:" + jsArray.length());
					int len = jsArray.length();
					for (int jsonIndex = 0; jsonIndex < len; jsonIndex++) {
						MultiRatesAreaItem item = new MultiRatesAreaItem();
						JSONObject jsItem = jsArray.getJSONObject(jsonIndex);
						// countryName, countryCode and callRate are required for each entry. If
						// one is missing, items already added remain and the remaining entries are
						// skipped.
						String countryName = jsItem.getString("countryName");
						int countryCode = jsItem.getInt("countryCode");
						double avgCallRate = jsItem.getDouble("callRate");
						item.countryName = countryName;
						item.countryCode = countryCode;
						// The double rate is narrowed to float, so for example 0.0123456789
						// becomes about 0.012345679.
						item.avgRate = (float) avgCallRate;
						resp.supportAreaList.add(item);
						TZLog.d("MultiRateGetRateLevelAreaDecoder",
								"countryName:" + countryName + " countryCode:"
										+ countryCode);
					}
				}
			} else {
				resp.setResult(response.getInt("Result"));
				resp.setErrorCode(response.getInt("ErrCode"));
				resp.setReason(response.getString("Reason"));
			}
		} catch (JSONException jse) {
			TZLog.d("MultiRateGetRateLevelAreaDecoder",
					"parse json error:" + jse.toString());
		}
	}

	@Override
	public void onRestCallResponse() {
		TZLog.d("MultiRateGetRateLevelAreaDecoder", "onRestCallResponse size:"
				+ ((MultiRatesGetRateLevelResponse) mRestCallResponse).supportAreaList
						.size());
		TpClient.getInstance().onRequestMultiRatesRateLevelAreaResponse(
				(MultiRatesGetRateLevelResponse) mRestCallResponse);
	}

}
