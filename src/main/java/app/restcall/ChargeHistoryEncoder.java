/*
 * Builds the request for tag 505, the charge-history call that RestCallDecoderFactory decodes with
 * ChargeHistoryDecoder. It adds the device id and status type to the common command.
 */
package app.restcall;

import me.elrania.app.im.datatype.DTInteTopupGetChargeHistoryCmd;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

public class ChargeHistoryEncoder extends RestCallEncoder {

	public ChargeHistoryEncoder(DTRestCallBase restCallBase) {
		super(restCallBase);
	}

	@Override
	public DTCommonRestCallCmd buildCommonCmd() {
		DTCommonRestCallCmd cmd = super.buildCommonCmd();
		cmd.setCommandTag(505);
		cmd.setApiName("transfer/getTransactionHistory");
		
		DTInteTopupGetChargeHistoryCmd historyCmd = (DTInteTopupGetChargeHistoryCmd)getRestCallBase();
		// With deviceId abc and statusType 1 this yields &deviceId=abc&statusType=1. The cast
		// above requires the stored base to be a DTInteTopupGetChargeHistoryCmd.
		cmd.setApiParams(new StringBuffer().append("&deviceId=").append(historyCmd.deviceId).append("&statusType=").append(historyCmd.statusType).toString());
		
		return cmd;
	}

}
