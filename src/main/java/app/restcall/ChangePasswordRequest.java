/*
 * Builds the change-password REST call under tag 204 from a DTModifyPasswordCmd. currentPassword
 * is sent URL-encoded as given, while currentPassword2 and newPassword are sent as URL-encoded MD5
 * hex digests.
 */
package app.restcall;

import android.net.Uri;

import me.elrania.app.im.datatype.DTModifyPasswordCmd;
import me.elrania.app.im.util.DtUtil;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

public class ChangePasswordRequest extends RestCallEncoder{

	public ChangePasswordRequest(DTRestCallBase restCallReqeust) {
		super(restCallReqeust);
	}

	@Override
	public DTCommonRestCallCmd buildCommonCmd() {		
		DTCommonRestCallCmd cmd = super.buildCommonCmd();
		cmd.setCommandTag(204);
		cmd.setApiName("changePassword");
		DTModifyPasswordCmd req = (DTModifyPasswordCmd)this.getRestCallBase();
		StringBuffer params = new StringBuffer();
		params.append("&currentPassword=").append(Uri.encode(req.currentPassword));
        params.append("&currentPwd2=").append(Uri.encode(DtUtil.md5HexDigest(req.currentPassword2)));
		params.append("&newPassword=").append(Uri.encode(DtUtil.md5HexDigest(req.newPassword)));
		
		// A userId of 0 leaves the command's user id untouched; any other value overrides it.
		long tmpuid = req.userId;
		if (tmpuid != 0) {
			cmd.setUserId(tmpuid);
		}
		
		cmd.setApiParams(params.toString());
		return cmd;
	}
	
}
