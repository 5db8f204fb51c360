/*
 * Decodes the anti-fraud upload reply into the DTAntiFraudResponse made in the constructor, then
 * hands that same object to TpClient. decodeResponseData fills it and onRestCallResponse delivers
 * it, so that shared object is the only state between the two calls.
 */
package app.restcall;

import me.elrania.app.im.datatype.DTAntiFraudResponse;
import me.elrania.app.im.tp.TpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class AntiFraudResponseDecoder extends RestCallDecoder {

    public AntiFraudResponseDecoder(String apiName, int commandTag) {
        super(apiName, commandTag);
        mRestCallResponse = new DTAntiFraudResponse();
    }

    @Override
    public void decodeResponseData(JSONObject jsonObject) {
        DTAntiFraudResponse antiFraudResponse = (DTAntiFraudResponse) mRestCallResponse;
        try {
            // The error code already held by the response picks the branch. Zero reads only
            // Result. Otherwise Result, ErrCode and Reason are all read before any setter runs, so
            // one missing key leaves all three unset.
            if (antiFraudResponse.getErrCode() == 0) {
                int result = jsonObject.getInt("Result");
                antiFraudResponse.setResult(result);
            } else {
                int result = jsonObject.getInt("Result");
                int errorCode = jsonObject.getInt("ErrCode");
                String reason = jsonObject.getString("Reason");
                antiFraudResponse.setResult(result);
                antiFraudResponse.setErrorCode(errorCode);
                antiFraudResponse.setReason(reason);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRestCallResponse() {
        TpClient.getInstance().onUploadAntiFraudData((DTAntiFraudResponse) mRestCallResponse);

    }

}
