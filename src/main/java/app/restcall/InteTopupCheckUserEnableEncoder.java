/*
 * Builds the tag-506 command for transfer/checkUserEnable from a DTInteTopupCheckUserEnableCmd.
 */
package app.restcall;

import me.elrania.app.im.datatype.DTInteTopupCheckUserEnableCmd;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

public class InteTopupCheckUserEnableEncoder extends RestCallEncoder {

	public InteTopupCheckUserEnableEncoder(DTRestCallBase restCall) {
		super(restCall);
	}

	@Override
	public DTCommonRestCallCmd buildCommonCmd() {
		DTCommonRestCallCmd commonRestCallCmd = super.buildCommonCmd();
		
		commonRestCallCmd.setCommandTag(506);
		commonRestCallCmd.setApiName("transfer/checkUserEnable");
		
		DTInteTopupCheckUserEnableCmd cmd = (DTInteTopupCheckUserEnableCmd)this.getRestCallBase();
		// countryCode is the only parameter and is appended unencoded, so 44 gives
		// &countryCode=44.
		commonRestCallCmd.setApiParams(new StringBuffer().append("&countryCode=").append(cmd.countryCode).toString());
		
		return commonRestCallCmd;
	}

}
