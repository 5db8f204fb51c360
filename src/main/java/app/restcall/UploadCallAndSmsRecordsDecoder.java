package app.restcall;

import me.elrania.app.im.datatype.DTUploadCallAndSmsRecordsResponse;
import me.elrania.app.im.tp.TpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadCallAndSmsRecordsDecoder extends RestCallDecoder {
    
    public UploadCallAndSmsRecordsDecoder(String strCmdName, int serviceId) {
        super(strCmdName, serviceId);
        mRestCallResponse = new DTUploadCallAndSmsRecordsResponse();
    }
    
    @Override
    public void decodeResponseData(JSONObject jsonObj) {
         DTUploadCallAndSmsRecordsResponse res = ((DTUploadCallAndSmsRecordsResponse) mRestCallResponse);
         
         try
         {
             // Both branches read Result; only a nonzero error code also reads ErrCode and Reason.
             // On a JSONException the fields set so far remain and the response is still
             // dispatched.
             if (res.getErrCode() == 0)
             {
                 res.setResult(jsonObj.getInt("Result"));
             } else {
                 res.setResult(jsonObj.getInt("Result"));
                 res.setErrorCode(jsonObj.getInt("ErrCode"));
                 res.setReason(jsonObj.getString("Reason"));
             }
         } catch (JSONException e)
         {
             e.printStackTrace();
         }
    }
    
    @Override
    public void onRestCallResponse() {
        TpClient.getInstance().onUploadCallAndSmsRecords((DTUploadCallAndSmsRecordsResponse)mRestCallResponse);
    }
}
