/*
 * Builds the GetInviteLink REST call under tag 2. The app's version name is sent as clientVersion,
 * without URL encoding.
 */
package app.restcall;

import me.elrania.app.im.util.DtUtil;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

public class InviteLinkRequest extends RestCallEncoder{

	public InviteLinkRequest(DTRestCallBase restCallReqeust) {
		super(restCallReqeust);
	}

	@Override
	public DTCommonRestCallCmd buildCommonCmd() {		
		DTCommonRestCallCmd cmd = super.buildCommonCmd();
		cmd.setCommandTag(2);
		cmd.setApiName("GetInviteLink");
		StringBuffer params = new StringBuffer();
		// No fields of the wrapped command are read; the client version is the only parameter.
		String clientVersion = DtUtil.getAppVersionName();
		params.append("&clientVersion=").append(clientVersion);
		
		cmd.setApiParams(params.toString());
		return cmd;
	}
	
}
