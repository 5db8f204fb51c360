/*
 * Builds the tag-607 command for /pstn/share/requestPrivateNumber from a DTRequestPrivateNumberCmd
 * and adds the client version from AppInfo. Optional filters are sent only when set. countryCode,
 * providerList, isoCountryCode, clientversion, supportCA and useStateCity are appended on every
 * call.
 */
package app.restcall;

import me.elrania.app.im.datatype.DTRequestPrivateNumberCmd;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;

import android.net.Uri;

import app.core.AppInfo;

import java.util.Locale;

public class RequestPrivateNumberEncoder extends RestCallEncoder {

	public RequestPrivateNumberEncoder(DTRestCallBase restCall) {
		super(restCall);
	}

	@Override
	public DTCommonRestCallCmd buildCommonCmd() {
		DTCommonRestCallCmd commonRestCallCmd = super.buildCommonCmd();
		commonRestCallCmd.setCommandTag(607);
		commonRestCallCmd.setApiName("/pstn/share/requestPrivateNumber");
		
		DTRequestPrivateNumberCmd cmd = (DTRequestPrivateNumberCmd)this.getRestCallBase();
		StringBuffer sb = new StringBuffer();
		sb.append("&countryCode=").append(cmd.countryCode);
		// areaCode and npanxx count as set only when greater than 0, so 0 or a negative value
		// leaves them out.
		if (cmd.areaCode > 0) sb.append("&areaCode=").append(cmd.areaCode);
		if (cmd.npanxx > 0) sb.append("&npanxx=").append(cmd.npanxx);
		if (!org.apache.commons.lang.StringUtils.isEmpty(cmd.getNearByAreaCode())) sb.append("&nearByAreaCode=").append(cmd.getNearByAreaCode());
		sb.append("&providerList=").append(cmd.getProviderIdList());
		sb.append("&isoCountryCode=").append(cmd.isoCountryCode);
		String version = AppInfo.getInstance().getClientVersion();
		if (version != null) {
			// Dashes become dots, so version 1-2-3 is sent as 1.2.3. A null version is sent as an
			// empty value.
			version = version.replaceAll("-", ".");
		}else {
			version = "";
		}
		sb.append("&clientversion=").append(version);
		int sca = (cmd.supportCA ? 1 : 0);
		sb.append("&supportCA=").append(sca);
		// state and city are upper-cased with the US locale, whatever the device locale, and then
		// URI-encoded, so new york becomes NEW%20YORK.
		if (!org.apache.commons.lang.StringUtils.isEmpty(cmd.state)) sb.append("&state=").append(Uri.encode(cmd.state.toUpperCase(Locale.US)));
		if (!org.apache.commons.lang.StringUtils.isEmpty(cmd.city)) sb.append("&city=").append(Uri.encode(cmd.city.toUpperCase(Locale.US)));
		sb.append("&useStateCity=").append(cmd.useStateCity);
				
		commonRestCallCmd.setApiParams(sb.toString());
		TZLog.d("RequestPrivateNumberEncoder", "encode info:" + sb.toString());
		
		return commonRestCallCmd;
	}

}
