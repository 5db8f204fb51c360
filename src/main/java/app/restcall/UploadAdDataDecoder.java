/*
 * Decodes the reply to an ad data upload into the DTUploadAdDataResponse created in the
 * constructor. onRestCallResponse passes it to the TpClient singleton through onUploadAdData.
 * Unlike most decoders here, it logs nothing before decoding.
 */
package app.restcall;

import me.elrania.app.im.datatype.DTUploadAdDataResponse;
import me.elrania.app.im.tp.TpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadAdDataDecoder extends RestCallDecoder {
    public UploadAdDataDecoder(String baseURL, int port) {
        super(baseURL, port);
        mRestCallResponse = new DTUploadAdDataResponse();
    }

    @Override
    public void decodeResponseData(JSONObject returnObj) {
    	DTUploadAdDataResponse rep = (DTUploadAdDataResponse)mRestCallResponse;
        
        try {
            // Result is copied on both branches; the error branch also copies ErrCode and Reason.
            // A missing key throws JSONException, which is only printed, so fields after it keep
            // their previous values.
            if (rep.getErrCode() == 0) {
            	rep.setResult(returnObj.getInt("Result"));
            } else {
            	rep.setResult(returnObj.getInt("Result"));
            	rep.setErrorCode(returnObj.getInt("ErrCode"));
            	rep.setReason(returnObj.getString("Reason"));
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

    }

    @Override
    public void onRestCallResponse() {
        TpClient.getInstance().onUploadAdData((DTUploadAdDataResponse)mRestCallResponse);
    }

}
