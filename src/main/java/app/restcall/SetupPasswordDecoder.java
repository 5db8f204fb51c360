/*
 * Decodes the set-password reply into the DTSetupPasswordResponse made in the constructor and
 * delivers that object to TpClient.onSetupPassword.
 */
package app.restcall;

import me.elrania.app.im.datatype.DTSetupPasswordResponse;
import me.elrania.app.im.tp.TpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class SetupPasswordDecoder extends RestCallDecoder {
    public SetupPasswordDecoder(String cmdUrl, int cmdTag) {
        super(cmdUrl, cmdTag);
        mRestCallResponse = new DTSetupPasswordResponse();
    }
    
    @Override
	public void decodeResponseData(JSONObject response) {
    	DTSetupPasswordResponse resp = (DTSetupPasswordResponse)mRestCallResponse;
    	try {
        	// Result is read on both paths, and an error reply must also carry ErrCode and Reason.
        	// A missing key stops parsing, and the exception is only printed.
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
		TpClient.getInstance().onSetupPassword((DTSetupPasswordResponse)mRestCallResponse);
	}
    

}
