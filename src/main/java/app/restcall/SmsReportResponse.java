/*
 * Handles the SMS report reply, which is read into a plain DTCommonRestCallResponse.
 * decodeResponseData reads no fields, and the common response is passed straight to TpClient.
 */
package app.restcall;

import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.datatype.DTCommonRestCallResponse;

import org.json.JSONObject;

public class SmsReportResponse extends RestCallDecoder {

    public SmsReportResponse(String name, int tag) {
        super(name, tag);
        mRestCallResponse = new DTCommonRestCallResponse();
    }

    @Override
    public void decodeResponseData(JSONObject jsonObject) {

    }

    @Override
    public void onRestCallResponse() {
        TpClient.getInstance().onSMSReportResponse(mRestCallResponse);
    }
}
