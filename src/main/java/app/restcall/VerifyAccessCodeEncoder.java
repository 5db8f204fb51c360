/*
 * Builds the tag-203 command for verifyAccessCode from a DTVerifyAccessCodeCmd. The json text is
 * URI-encoded, while type and accessCode are appended as they are.
 */
package app.restcall;

import android.net.Uri;

import me.elrania.app.im.datatype.DTVerifyAccessCodeCmd;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

public class VerifyAccessCodeEncoder extends RestCallEncoder {

	public VerifyAccessCodeEncoder(DTRestCallBase restCall) {
		super(restCall);
	}
	@Override
	public DTCommonRestCallCmd buildCommonCmd() {
		DTCommonRestCallCmd commonRestCallCmd = super.buildCommonCmd();
		commonRestCallCmd.setCommandTag(203);
		commonRestCallCmd.setApiName("verifyAccessCode");
		DTVerifyAccessCodeCmd accessCodeCmd = (DTVerifyAccessCodeCmd)this.getRestCallBase();
		commonRestCallCmd.setApiParams(new StringBuffer().append("&json=").append(Uri.encode(accessCodeCmd.json))
				.append("&type=").append( accessCodeCmd.type)
				.append("&accessCode=").append(accessCodeCmd.accessCode)
				.toString());
		// A userId of 0 keeps the user id the base command already carries; any other value
		// replaces it.
		if (accessCodeCmd.userId != 0) {
			commonRestCallCmd.setUserId(accessCodeCmd.userId);
		}
		return commonRestCallCmd;
	}

}
