/*
 * Builds the PSTN set-user-setting REST call under tag 653 from a SetUserSettingCmd. The client
 * user id and the setting content are sent as query parameters.
 */
package app.restcall;

import me.elrania.app.im.datatype.SetUserSettingCmd;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

public class SetUserSettingRequest extends RestCallEncoder{

	public SetUserSettingRequest(DTRestCallBase restCallReqeust) {
		super(restCallReqeust);
	}

	@Override
	public DTCommonRestCallCmd buildCommonCmd() {		
		DTCommonRestCallCmd cmd = super.buildCommonCmd();
		cmd.setCommandTag(653);
		cmd.setApiName("pstn/setUserSetting");
		SetUserSettingCmd req = (SetUserSettingCmd)this.getRestCallBase();
		StringBuffer params = new StringBuffer();
		params.append("&clientUserId=").append(req.clientUserId);
		// userSettingContent is appended without URL encoding, so its text goes into the parameter
		// string exactly as given.
		params.append("&userSettingContent=").append(req.userSettingContent);
		
		cmd.setApiParams(params.toString());
		return cmd;
	}
	
}
