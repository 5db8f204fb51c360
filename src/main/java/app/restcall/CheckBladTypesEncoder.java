/*
 * Builds the tag-106 command for gwebsvr/checkBLADTypes from a DTCheckBLADTypesCmd; the
 * DTRestCallBase given to the constructor must be of that type or the cast fails.
 */
package app.restcall;

import me.elrania.app.im.datatype.DTCheckBLADTypesCmd;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

public class CheckBladTypesEncoder extends RestCallEncoder {

	public CheckBladTypesEncoder(DTRestCallBase restCall) {
		super(restCall);
	}

	@Override
	public DTCommonRestCallCmd buildCommonCmd() {
		DTCommonRestCallCmd commonRestCallCmd = super.buildCommonCmd();
		
		commonRestCallCmd.setCommandTag(106);
		
		DTCheckBLADTypesCmd checkBLADTypesCmd = (DTCheckBLADTypesCmd)this.getRestCallBase();
		commonRestCallCmd.setApiName("gwebsvr/checkBLADTypes");
		// Longitude and latitude are appended unencoded as lng and lat, so 12.5 and 41.9 give
		// &lng=12.5&lat=41.9.
		commonRestCallCmd.setApiParams(new StringBuffer().append("&lng=").append(checkBLADTypesCmd.longitude).
				append("&lat=").append(checkBLADTypesCmd.latitude).toString());
		
		return commonRestCallCmd;
	}

}
