/*
 * Builds the set-password REST call under tag 200 from a DTSetupPasswordCmd.
 */
package app.restcall;

import android.net.Uri;

import me.elrania.app.im.datatype.DTSetupPasswordCmd;
import me.elrania.app.im.util.DtUtil;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

public class SetupPasswordRequest extends RestCallEncoder{

	public SetupPasswordRequest(DTRestCallBase restCallReqeust) {
		super(restCallReqeust);
	}

	@Override
	public DTCommonRestCallCmd buildCommonCmd() {		
		DTCommonRestCallCmd cmd = super.buildCommonCmd();
		cmd.setCommandTag(200);
		cmd.setApiName("setPassword");
		DTSetupPasswordCmd setPasswordCmd = (DTSetupPasswordCmd)this.getRestCallBase();
		StringBuffer params = new StringBuffer();
		// The password never goes out in plain form. It is sent as the MD5 hex digest from DtUtil,
		// then URL-encoded.
		params.append("&password=").append(Uri.encode(DtUtil.md5HexDigest(setPasswordCmd.password)));
		
		cmd.setApiParams(params.toString());
		return cmd;
	}
	
}
