/*
 * Sends REST calls and handles their responses: sendRestCall encodes a request through
 * CommandFactory and passes it to TpClient, while onResponse decodes a response through
 * ResponseFactory and runs its handler.
 */
package app.telos.restcall;

import app.restcall.RestCallDecoder;
import app.restcall.RestCallEncoder;
import app.telos.galderia.RateResponseCallback;

import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTCommonRestCallResponse;
import me.syvovik.app.im.datatype.DTRestCallBase;

public class RestCallSender implements RateResponseCallback {

	public static void sendRestCall(int commandTag, DTRestCallBase restCallbase) {
		RestCallEncoder encoder = CommandFactory.createRequest(commandTag, restCallbase);
		// An unknown tag leaves encoder null, and this call then throws.
		DTCommonRestCallCmd commonRestCallCmd = encoder.buildCommonCmd();
		TpClient.getInstance().commonRestCall(commonRestCallCmd);
	}

	@Override
	public void onResponse(DTCommonRestCallResponse commonRestCallResponse) {
		RestCallDecoder decoder = ResponseFactory.createResponse(commonRestCallResponse);
		if (decoder != null) {
			// Decode runs before the handler so the parsed fields exist when onRestCallResponse
			// uses them; a response with no decoder is ignored.
			decoder.decode();
			decoder.onRestCallResponse();
		}
	}
}
