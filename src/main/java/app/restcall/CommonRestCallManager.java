/*
 * Routes rest calls both ways. sendCommonRestCall picks an encoder by restCallType, builds the
 * common command and hands it to TpClient. onCommonRestCallResponse picks a decoder from the
 * response, decodes it and lets that decoder deliver the typed result.
 */
package app.restcall;

import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTCommonRestCallResponse;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;

public class CommonRestCallManager {
	
	
	public static void sendCommonRestCall(int restCallType, DTRestCallBase restCall) {
		TZLog.i("CommonRestCallManager", "commonRestCall restCallType = " + restCallType);
		RestCallEncoder restCallEncoder = RestCallEncoderFactory.createEncoder(restCallType, restCall);
		DTCommonRestCallCmd commonCmd = restCallEncoder.buildCommonCmd();
		
		TpClient.getInstance().commonRestCall(commonCmd);
	}
	
	public static void onCommonRestCallResponse(DTCommonRestCallResponse commonRestCallResponse) {
		TZLog.i("CommonRestCallManager", "onCommonRestCallResponse " + commonRestCallResponse.toString() + " responseData " + commonRestCallResponse.responseData);
		RestCallDecoder decoder = RestCallDecoderFactory.createDecoder(commonRestCallResponse);
		if (decoder == null) {
			// A tag the factory has no decoder for: an edge HTTP request's answer, which Connector hands to DtHttpUtil.
			return;
		}
		
		// decode() must run first, because it fills the error code, cookie, tag and payload that
		// onRestCallResponse passes on.
		decoder.decode();
		
		decoder.onRestCallResponse();
	}

}
