/*
 * Turns an anti-fraud data command into a REST call that sets the user's info. The command's JSON
 * text is sent URL-encoded.
 */
package app.restcall;

import android.net.Uri;

import me.elrania.app.im.datatype.DTAntiFraudDataCmd;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

public class AntiFraudRequest extends RestCallEncoder{
    public DTAntiFraudDataCmd antiFraudCmd;
    
    public AntiFraudRequest(DTRestCallBase restCallReqeust) {
        super(restCallReqeust);
        // The cast happens at construction, so passing any other request type fails here with a
        // ClassCastException rather than later, when the call is built.
        antiFraudCmd = (DTAntiFraudDataCmd)restCallReqeust;
    }

	@Override
	public DTCommonRestCallCmd buildCommonCmd() {		
		DTCommonRestCallCmd cmd = super.buildCommonCmd();
		cmd.setCommandTag(8);
		cmd.setApiName("glb/user/AFUserInfo");
		StringBuffer params = new StringBuffer();
		params.append("&action=").append("SET");
		params.append("&userInfo=").append(Uri.encode(antiFraudCmd.getJsonObject()));
		
		cmd.setApiParams(params.toString());
		return cmd;
	}

	
	
	
}
