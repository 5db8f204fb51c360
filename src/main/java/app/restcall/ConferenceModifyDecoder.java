/*
 * Decodes the reply to a conference-call modify request and hands it to TpClient.
 * decodeResponseData fills the DTConferenceCallModifyResponse created in the constructor, and
 * onRestCallResponse then delivers that same object.
 */
package app.restcall;

import me.elrania.app.im.datatype.DTConferenceCallModifyResponse;
import me.elrania.app.im.tp.TpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class ConferenceModifyDecoder extends RestCallDecoder {
    public ConferenceModifyDecoder(String cmdUrl, int cmdTag) {
        super(cmdUrl, cmdTag);
        mRestCallResponse = new DTConferenceCallModifyResponse();
    }
    
    @Override
	public void decodeResponseData(JSONObject response) {
    	DTConferenceCallModifyResponse resp = (DTConferenceCallModifyResponse)mRestCallResponse;
    	try {
        	// Result is required in both branches, and on error ErrCode and Reason are required
        	// too. A missing key stops parsing at that point, and the JSONException is only
        	// printed. maxAttendees falls back to 0 when it is absent.
        	if (mRestCallResponse.getErrCode() == 0) {    		
        		resp.setResult(response.getInt("Result"));
        		resp.maxAttendees = response.optInt("maxAttendees");
        	} else {
        		resp.setResult(response.getInt("Result"));
        		resp.setErrorCode(response.getInt("ErrCode"));
        		resp.setReason(response.getString("Reason"));
        		resp.maxAttendees = response.optInt("maxAttendees");
        	}    	
    	}catch (JSONException e) {
    		e.printStackTrace();
    	}
	}

	@Override
	public void onRestCallResponse() {
		TpClient.getInstance().onModifyConferenceCall((DTConferenceCallModifyResponse)mRestCallResponse);
	}
    

}
