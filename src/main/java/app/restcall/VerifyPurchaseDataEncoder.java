/*
 * Builds the tag-4 command for billing/gpiab/verifyPurchaseData, with the receipt of a
 * DTGPVerifyPurchaseDataCmd as its only parameter.
 */
package app.restcall;

import android.net.Uri;

import me.elrania.app.im.datatype.DTGPVerifyPurchaseDataCmd;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

public class VerifyPurchaseDataEncoder extends RestCallEncoder {

	public VerifyPurchaseDataEncoder(DTRestCallBase restCall) {
		super(restCall);
	}

	@Override
	public DTCommonRestCallCmd buildCommonCmd() {
		DTCommonRestCallCmd commonRestCallCmd = super.buildCommonCmd();
		commonRestCallCmd.setCommandTag(4);
		commonRestCallCmd.setApiName("billing/gpiab/verifyPurchaseData");
		
		DTGPVerifyPurchaseDataCmd cmd = (DTGPVerifyPurchaseDataCmd)this.getRestCallBase();
		// The receipt is URI-encoded, so an & or = inside it stays part of the value instead of
		// starting a new parameter.
		commonRestCallCmd.setApiParams(new StringBuffer().append("&receipt=").append(Uri.encode(cmd.receipt)).toString());
		
		return commonRestCallCmd;
	}

}
