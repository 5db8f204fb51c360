/*
 * Decodes the change-password reply into the DTModifyPasswordResponse created in the constructor
 * and passes that object to TpClient.onModifyPassword.
 */
package app.restcall;

import me.elrania.app.im.datatype.DTModifyPasswordResponse;
import me.elrania.app.im.tp.TpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPasswordDecoder extends RestCallDecoder {
    public ModifyPasswordDecoder(String cmdUrl, int cmdTag) {
        super(cmdUrl, cmdTag);
        mRestCallResponse = new DTModifyPasswordResponse();
    }
    
    @Override
	public void decodeResponseData(JSONObject response) {
    	DTModifyPasswordResponse resp = (DTModifyPasswordResponse)mRestCallResponse;
    	try {
        	// Result is read in both branches. On a nonzero error code, ErrCode and Reason are
        	// also required, and a missing key ends parsing with only a printed stack trace.
        	if (mRestCallResponse.getErrCode() == 0) {    		
        		resp.setResult(response.getInt("Result"));
        	} else {
        		resp.setResult(response.getInt("Result"));
        		resp.setErrorCode(response.getInt("ErrCode"));
        		resp.setReason(response.getString("Reason"));
        	}    	
    	}catch (JSONException e) {
    		e.printStackTrace();
    	}
	}

	@Override
	public void onRestCallResponse() {
		TpClient.getInstance().onModifyPassword((DTModifyPasswordResponse)mRestCallResponse);
	}
    

}
