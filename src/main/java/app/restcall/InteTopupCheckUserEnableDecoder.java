/*
 * Decodes the answer to transfer/checkUserEnable into a DTInteTopupCheckUserEnableResponse and
 * passes it to TpClient.
 */
package app.restcall;

import me.elrania.app.im.datatype.DTInteTopupCheckUserEnableResponse;
import me.elrania.app.im.tp.TpClient;

import org.json.JSONObject;

public class InteTopupCheckUserEnableDecoder extends RestCallDecoder {

	public InteTopupCheckUserEnableDecoder(String responseData, int commandCookie) {
		super(responseData, commandCookie);
		mRestCallResponse = new DTInteTopupCheckUserEnableResponse();
	}

	@Override
	public void decodeResponseData(JSONObject rootDataObject) {
		try {
			if (0 == mRestCallResponse.getErrCode()) {
				// optInt yields 0 when "enable" is missing or not a number, so only a value of
				// exactly 1 sets enable to true; both 2 and a missing field give false.
				int enableStatus = rootDataObject.optInt("enable");
				((DTInteTopupCheckUserEnableResponse)mRestCallResponse).enable = (enableStatus == 1);
			}
		}catch (Exception ex) {
		}
	}

	@Override
	public void onRestCallResponse() {
		TpClient.getInstance().onInteTopupCheckUserEnableResponse((DTInteTopupCheckUserEnableResponse)mRestCallResponse);
	}

}
