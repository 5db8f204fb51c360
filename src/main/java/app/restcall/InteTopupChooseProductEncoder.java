/*
 * Builds the tag-502 command for transfer/chooseProduct from a DTInteTopupChooseProductCmd, adding
 * client info from BillingManager and the timezone offset from InteTopupManager. Parameters are
 * appended in a fixed order, and the full string is logged before it is set on the command.
 */
package app.restcall;

import android.net.Uri;

import me.elrania.app.im.datatype.DTInteTopupChooseProductCmd;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;

import app.billing2.BillingManager;
import app.billing3.InteTopupManager;

public class InteTopupChooseProductEncoder extends RestCallEncoder {

	public InteTopupChooseProductEncoder(DTRestCallBase restCall) {
		super(restCall);
	}

	@Override
	public DTCommonRestCallCmd buildCommonCmd() {
		DTCommonRestCallCmd commonRestCallCmd = super.buildCommonCmd();
		
		commonRestCallCmd.setCommandTag(502);
		commonRestCallCmd.setApiName("transfer/chooseProduct");
		
		DTInteTopupChooseProductCmd cmd = (DTInteTopupChooseProductCmd)this.getRestCallBase();
		StringBuffer sb = new StringBuffer();
		
		sb.append("&deviceId=");
		sb.append(cmd.deviceId);
		sb.append("&countryCode=");
		sb.append(cmd.countryCode);
		sb.append("&isoCountryCode=");
		sb.append(cmd.isoCountryCode);
		// action is sent only when it is neither null nor empty. The other command fields are
		// appended even when null, and StringBuffer writes a null as the text null.
		if (null != cmd.action && !"".equals(cmd.action)) {
			sb.append("&action=");
			sb.append(cmd.action);
		}
		sb.append("&targetNumber=");
		sb.append(cmd.targetNumber);
		
		sb.append("&productInfo=");
		sb.append(cmd.productInfo);
		
		// clientInfo is the only value in this command that is URI-encoded, and it is left out
		// entirely when it is null or empty.
		String clientInfo = BillingManager.makeClientInfo();
		if (null != clientInfo && !clientInfo.isEmpty()) {
			sb.append("&clientInfo=");
			sb.append(Uri.encode(clientInfo));
		}
		
		int tzOffset = InteTopupManager.getInstance().getTimezoneOffsetSeconds();
		TZLog.d("InteTopupChooseProductEncoder", "tzOffset:" + tzOffset);
		sb.append("&tzOffset=");
		sb.append(tzOffset);
		
		TZLog.d("InteTopupChooseProductEncoder", "cmd info:" + sb.toString());
		
		commonRestCallCmd.setApiParams(sb.toString());
		
		return commonRestCallCmd;
	}


}
