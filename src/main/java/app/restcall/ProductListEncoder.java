/*
 * Builds the tag 102 product-list request: the billing API name plus a query string of appId, bid,
 * storeType, isoCountryCode, type, appVersion and c fields. It also logs that string at debug
 * level.
 */
package app.restcall;

import android.net.Uri;

import me.elrania.app.im.datatype.DTGetElraniaProductListCmd;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;

public class ProductListEncoder extends RestCallEncoder {

	public ProductListEncoder(DTRestCallBase restCallBase) {
		super(restCallBase);
	}

	@Override
	public DTCommonRestCallCmd buildCommonCmd() {
		DTCommonRestCallCmd cmd = super.buildCommonCmd();
		cmd.setApiName("billing/product/v2/get");
		cmd.setCommandTag(102);
		DTGetElraniaProductListCmd productListCmd = (DTGetElraniaProductListCmd) getRestCallBase();
		StringBuilder builder = new StringBuilder();
		// Only clientInfo is URI-encoded, under the key c, so a value such as a b&c becomes
		// a%20b%26c and its ampersand cannot start a new parameter. productType is sent under the
		// key type.
		builder.append("&appId=").append(productListCmd.appId)
		.append("&bid=").append(productListCmd.bid)
		.append("&storeType=").append(productListCmd.storeType)
		.append("&isoCountryCode=").append(productListCmd.isoCountryCode)
		.append("&type=").append(productListCmd.productType)
		.append("&appVersion=").append(productListCmd.appVersion)
		.append("&c=").append(Uri.encode(productListCmd.clientInfo));
		cmd.setApiParams(builder.toString());
		
		TZLog.d("GetElraniaProductListEncoder", "api params: " + builder.toString());
		return cmd;
	}

	
}
