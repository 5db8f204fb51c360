package app.restcall;

import me.elrania.app.im.datatype.DTFreeSMSInfoResponse;
import me.elrania.app.im.tp.TpClient;

import org.json.JSONObject;

/**
 * Fields are filled only when the error code is 0; otherwise the response goes out as created.
 */
public class FreeSMSInfoDecoder extends RestCallDecoder {

    public FreeSMSInfoDecoder(String strCmdName, int serviceId) {
        super(strCmdName, serviceId);
        mRestCallResponse = new DTFreeSMSInfoResponse();
    }

    @Override
    public void decodeResponseData(JSONObject jsonObj) {
        if (mRestCallResponse.getErrCode() == 0) {
            try {
                ((DTFreeSMSInfoResponse) mRestCallResponse).fromJson(jsonObj);
            } catch (Exception e) {
                // Parse failures are only printed, and the response is still dispatched.
                e.printStackTrace();
            }
        }
    }
    
    @Override
    public void onRestCallResponse() {
        TpClient.getInstance().onRequestFreeSMSInfoResponse((DTFreeSMSInfoResponse)mRestCallResponse);
    }
}
