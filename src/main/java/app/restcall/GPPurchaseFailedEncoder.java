/*
 * Builds the tag-5 command for billing/gpiab/purchaseFailed from a DTGPPurchaseFailedCmd.
 */
package app.restcall;

import me.elrania.app.im.datatype.DTGPPurchaseFailedCmd;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

public class GPPurchaseFailedEncoder extends RestCallEncoder {

	public GPPurchaseFailedEncoder(DTRestCallBase restCall) {
		super(restCall);
	}

	@Override
	public DTCommonRestCallCmd buildCommonCmd() {
		DTCommonRestCallCmd commonRestCallCmd = super.buildCommonCmd();
		commonRestCallCmd.setCommandTag(5);
		commonRestCallCmd.setApiName("billing/gpiab/purchaseFailed");
		
		DTGPPurchaseFailedCmd cmd = (DTGPPurchaseFailedCmd)this.getRestCallBase();
		// Both values are appended as they are, without the URI encoding used for json or receipt
		// fields elsewhere; payload abc and code 6 give &developerPayload=abc&response_code=6.
		commonRestCallCmd.setApiParams(new StringBuffer().append("&developerPayload=").append(cmd.developerPayload).
				append("&response_code=").append(cmd.responseCode).toString());
		
		return commonRestCallCmd;
	}

}
