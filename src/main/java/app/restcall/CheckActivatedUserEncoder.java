/*
 * Builds the tag-201 command for checkActivatedUser, starting from the base command of
 * RestCallEncoder. The caller's JSON text is URI-encoded into a single json parameter, so the
 * DTRestCallBase passed in must be a DTCheckUserActivateCmd or the cast fails.
 */
package app.restcall;

import android.net.Uri;

import me.elrania.app.im.datatype.DTCheckUserActivateCmd;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

public class CheckActivatedUserEncoder extends RestCallEncoder {

	public CheckActivatedUserEncoder(DTRestCallBase restCall) {
		super(restCall);
	}

	@Override
	public DTCommonRestCallCmd buildCommonCmd() {
		DTCommonRestCallCmd commonRestCallCmd = super.buildCommonCmd();
		commonRestCallCmd.setCommandTag(201);
		commonRestCallCmd.setApiName("checkActivatedUser");
		DTCheckUserActivateCmd checkUserActivateCmd = (DTCheckUserActivateCmd)this.getRestCallBase();
		commonRestCallCmd.setApiParams(new StringBuffer().append("&json=").append(Uri.encode(checkUserActivateCmd.json))
				.toString());
		return commonRestCallCmd;
	}

}
