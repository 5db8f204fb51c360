/*
 * Decodes the reply to the report data request into a plain DTRestCallBase, and onRestCallResponse
 * passes it to the TpClient singleton. The body is logged only when it is non-null.
 */
package app.restcall;

import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportDataOfKiipDecoder extends RestCallDecoder {
    public ReportDataOfKiipDecoder(String baseURL, int port) {
        super(baseURL, port);
        mRestCallResponse = new DTRestCallBase();
    }

    @Override
    public void decodeResponseData(JSONObject returnObj) {
        DTRestCallBase rep = (DTRestCallBase)mRestCallResponse;
        
        if(returnObj != null)
            TZLog.d("ReportDataOfKiipDecoder", returnObj.toString());
        try {
            // Both branches copy Result from the body; the error branch also copies ErrCode and
            // Reason. A missing key throws JSONException, which is only printed, so fields after
            // it keep their previous values.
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
        TpClient.getInstance().onReportDataOfKiipResponse((DTRestCallBase)mRestCallResponse);
    }

}
