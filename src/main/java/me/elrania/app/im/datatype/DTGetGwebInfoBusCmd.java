/*
 * Request of plain public fields: app and store IDs, a numeric country code, client version and a
 * latitude and longitude pair.
 */
package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTGetGwebInfoBusCmd extends DTRestCallBase {

	public String appId;
	public int storeId;
	public int countryCode;
	public String clientVersion;
	public double latitude;
	public double longitude;
}
