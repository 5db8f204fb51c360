package app.restcall;

import me.elrania.app.im.datatype.DTFreeSMSInfoResponse;
import me.elrania.app.im.tp.TpClient;

import org.json.JSONObject;

/**
 * Uses the same response type as FreeSMSInfoDecoder, so both replies reach the client in one
 * shape.
 */
public class ChangeFreeSMSModeDecoder extends RestCallDecoder {
    
    public ChangeFreeSMSModeDecoder(String strCmdName, int serviceId) {
        super(strCmdName, serviceId);
        mRestCallResponse = new DTFreeSMSInfoResponse();
    }
    
    @Override
    public void decodeResponseData(JSONObject jsonObj) {
        DTFreeSMSInfoResponse res = ((DTFreeSMSInfoResponse) mRestCallResponse);
        if (res.getErrCode() == 0) {
            try {
                res.fromJson(jsonObj);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (mRestCallResponse.getErrCode() == 1402) {
            try {
                res.changeToFreeModeLeftTime = jsonObj.getInt("waitingDays");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    @Override
    public void onRestCallResponse() {
        TpClient.getInstance().onChangeFreeSMSMode((DTFreeSMSInfoResponse)mRestCallResponse);
    }
}
