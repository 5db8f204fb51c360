/*
 * Builds the REST call that applies for a PSTN call under tag 10. It reads the
 * DTPstnCallRequestCmd held by the base encoder and appends its fields as query parameters. Each
 * phone number is turned into URL-encoded JSON through encodePhoneNumber. The finished parameter
 * string is also logged at debug level.
 */
package app.restcall;

import android.net.Uri;

import me.elrania.app.im.datatype.DTPstnCallRequestCmd;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.datatype.PstnPhoneNumber;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyPstnCallRequest extends RestCallEncoder {

	public ApplyPstnCallRequest(DTRestCallBase restCallReqeust) {
		super(restCallReqeust);
	}

	@Override
	public DTCommonRestCallCmd buildCommonCmd() {
		DTCommonRestCallCmd cmd = super.buildCommonCmd();
		cmd.setCommandTag(10);
		cmd.setApiName("pstn/callApply");
		// The base request must be a DTPstnCallRequestCmd, or this cast throws.
		DTPstnCallRequestCmd pstnCmd = (DTPstnCallRequestCmd) this
				.getRestCallBase();

		StringBuffer params = new StringBuffer();
		// Plain fields are appended without URL encoding. Only the phone numbers and clientInfo
		// are encoded.
		params.append("&callerId=").append(pstnCmd.callerId);
		params.append("&callType=").append(pstnCmd.callType);
		params.append("&callerESCloudId=").append(pstnCmd.callerESCloudId);
		params.append("&callerESId=").append(pstnCmd.callerESId);
		params.append("&networkId=").append(pstnCmd.networkId);
		params.append("&preferredPid=").append(pstnCmd.preferredPid);
		params.append("&version=").append(pstnCmd.version);
		params.append("&from=").append(pstnCmd.fromCountryCode);
		params.append("&preferredPGId=").append(pstnCmd.preferredPGId);
		params.append("&PGId=").append(pstnCmd.pgId);
		params.append("&targetPhoneNum=").append(encodePhoneNumber(pstnCmd.targetPhoneNumber));

		// The caller number is optional, and its parameter is left out entirely when it is null.
		// The target number is always sent.
		if (pstnCmd.callerPhoneNumber != null) {
			params.append("&callerPhoneNum=").append(
					encodePhoneNumber(pstnCmd.callerPhoneNumber));
		}

		params.append("&clientInfo=").append(Uri.encode(pstnCmd.clientInfo));

		cmd.setApiParams(params.toString());
		TZLog.d("ApplyPSTNCallEncoder", "params: " + params.toString());
		return cmd;
	}

	/**
	 * Puts the four parts of the phone number into a JSONObject and URL-encodes its text. If a put
	 * throws JSONException, the trace is printed and the partly filled object is still encoded. A
	 * null phoneNumber throws NullPointerException, which the catch does not handle.
	 */
	public final String encodePhoneNumber(PstnPhoneNumber phoneNumber) {
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("countryCode", phoneNumber.countryCode);
			jObject.put("destCode", phoneNumber.destCode);
			jObject.put("remainNum", phoneNumber.remainNum);
			jObject.put("phoneType", phoneNumber.phoneType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return Uri.encode(jObject.toString());
	}

}
